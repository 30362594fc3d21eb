/*
 * Holds a promotion reply whose Body gives the activity texts, time range, a status code, the
 * target and traded amounts and a cash service id.
 */
package com.albeza.albeza_shop.model;

/**
 * 欢乐送活动
 */
public class HappySendInfo extends JsonHeader {

    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * status: "2" 进行中, "3" 已达标可提现, "4" 已完成, "5" 未达标已结束
     */
    public static class Body {
        private String activitiesText;
        private String reachProgressText;
        private String startTime;
        private String endTime;
        /**
         * Compare as text against the codes listed above; any other value has no meaning given
         * here.
         */
        private String status;
        /**
         * The field name stays exactly as written so the reply key maps to it; renaming it would
         * leave the value at 0.
         */
        private double targetAmout;
        private double price;
        /**
         * Stored as received; this class does not compare it with targetAmout, so any progress
         * figure is worked out elsewhere or taken from reachProgressText.
         */
        private double transTotal;
        /**
         * A primitive int, so 0 when absent.
         */
        private int cashServiceId;

        public String getActivitiesText() {
            return activitiesText;
        }

        public String getReachProgressText() {
            return reachProgressText;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStatus() {
            return status;
        }

        public double getTargetAmout() {
            return targetAmout;
        }

        public double getPrice() {
            return price;
        }

        public double getTransTotal() {
            return transTotal;
        }

        public int getCashServiceId() {
            return cashServiceId;
        }
    }
}
