/*
 * Value types for over-the-air update reports. An OtaResult pairs a ResultCode with a
 * ProgressInfo, and neither can be changed once built.
 */
package oaf.datahub.protocol;

/**
 * 空中升级（CmdMgr.onUpdateCore）的结果事件
 */
public class OtaEvent {

    /**
     * RESULT_UPDATING marks an update still running, RESULT_SUCCESS a finished one, and each ERR_
     * code a failure.
     */
    public enum ResultCode {
        RESULT_SUCCESS, RESULT_UPDATING, ERR_FILE_NOT_EXIST, ERR_NOT_CONNECT, ERR_NOT_SUPPORT_OTA, ERR_OTHER
    }

    /** 升级进度：百分比、速度与已用时间 */
    public static class ProgressInfo {
        private double persent;
        private String speed;
        private String time;

        public double getPersent() {
            return persent;
        }

        public String getSpeed() {
            return speed;
        }

        public String getTime() {
            return time;
        }
    }

    /** 升级结果，升级中时带进度 */
    public static class OtaResult {
        private final ResultCode resultcode;
        private final ProgressInfo info;

        public OtaResult(ResultCode resultcode, ProgressInfo info) {
            this.resultcode = resultcode;
            this.info = info;
        }

        public ResultCode getResultcode() {
            return resultcode;
        }

        public ProgressInfo getInfo() {
            return info;
        }
    }
}
