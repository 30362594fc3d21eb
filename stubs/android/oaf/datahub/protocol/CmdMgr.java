package oaf.datahub.protocol;

import java.io.File;

import de.greenrobot.event.EventBus;
import oaf.datahub.DatahubInit;

/**
 * Stand-in for the data hub's over-the-air update manager (oaf.datahub, not in the project, not
 * served by any registry). The K205 behind the data hub stand-in takes firmware in packets, not
 * over the air, so each request is answered with the OtaResult a reader without OTA gives.
 */
public class CmdMgr {
    private static final CmdMgr instance = new CmdMgr();

    public static CmdMgr getInstance() {
        return instance;
    }

    public void onUpdateCore(String firmwarePath) {
        OtaEvent.ResultCode code;
        if (firmwarePath == null || !new File(firmwarePath).isFile()) {
            code = OtaEvent.ResultCode.ERR_FILE_NOT_EXIST;
        } else if (DatahubInit.getInstance().getAddress() == null) {
            code = OtaEvent.ResultCode.ERR_NOT_CONNECT;
        } else {
            code = OtaEvent.ResultCode.ERR_NOT_SUPPORT_OTA;
        }
        EventBus.getDefault().post(new OtaEvent.OtaResult(code, null));
    }
}
