/*
 * Java side of a native EMV/PBOC level-2 kernel. Native methods run the transaction and manage
 * AID, CAPK and terminal configuration, while each jni* method asks the app for one decision. A
 * jni* method wraps its data in an info object and passes it to the static OnEmvL2Listener. It
 * then blocks its thread on a one-shot CountDownLatch until the app answers through the matching
 * onSet*Response method, which writes the shared static response and releases the latch. Because
 * listener, latch and response are static, only one prompt can be pending at a time. A jni* method
 * returns "-1" without asking when no listener has been set.
 */
package com.dorvovan.libpboc;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.libpboc.fetchdata.FetchDataDeal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EmvL2 {
    private static EmvL2 instance = new EmvL2();
    /**
     * Holds the latest answer as a string. It is reset to null before each prompt, so a prompt
     * that gets no answer yields "-1".
     */
    private static String response = "";
    private static OnEmvL2Listener listener;
    /**
     * Non-null only while a jni* method is waiting. The onSet* methods do nothing when it is null,
     * so an answer that arrives with no prompt pending is dropped.
     */
    private static CountDownLatch responseLatch;

    private EmvL2() {

    }

    public static EmvL2 getInstance() {
        return instance;
    }

    /**
     * Stores the listener and the fetch-data handler before entering the native overload, so both
     * are already in place for the whole native run.
     */
    public byte[] startEmv(byte[] transPara, int emvProcessType, boolean isSupportThreeCardEC
            , byte[] tags, EmvFetchDataHandler handler, OnEmvL2Listener l) {
        listener = l;
        FetchDataDeal.getInstance().setEmvFetchDataHandler(handler);
        return startEmv(transPara, emvProcessType, isSupportThreeCardEC, tags);
    }

    /**
     * Replaces only the listener; the fetch-data handler stays whatever startEmv last set.
     */
    public int emvProcess(byte[] seltag, int processLevel, boolean isSupportThreeEc, OnEmvL2Listener l) {
        listener = l;
        return emvProcess(seltag, processLevel, isSupportThreeEc);
    }

    /**
     * The amount string is passed through unchanged and becomes jniInputAmount's return value.
     */
    public void onSetRequestAmountResponse(String data) {
        if (null != responseLatch) {
            response = data;
            responseLatch.countDown();
        }
    }

    /**
     * The index is turned into its decimal string, e.g. 2 becomes "2", which jniSelApp returns.
     */
    public void onSetSelAppResponse(int index) {
        if (null != responseLatch) {
            response = index + "";
            responseLatch.countDown();
        }
    }

    /**
     * Like the two confirm methods below, maps true to "1" and false to "-1".
     */
    public void onSetConfirmEcSwitchResponse(boolean confirm) {
        if (null != responseLatch) {
            response = confirm ? "1" : "-1";
            responseLatch.countDown();
        }
    }

    public void onSetConfirmCardNoResponse(boolean confirm) {
        if (null != responseLatch) {
            response = confirm ? "1" : "-1";
            responseLatch.countDown();
        }
    }

    public void onSetCertVerifyResponse(boolean confirm) {
        if (null != responseLatch) {
            response = confirm ? "1" : "-1";
            responseLatch.countDown();
        }
    }

    /**
     * When confirm is false, response is left null from the prompt, so jniInputPwd returns "-1".
     * Confirming gives "0" for bypass and "1" otherwise.
     */
    public void onSetPinInputResponse(boolean confirm, boolean isBypass) {
        if (null != responseLatch) {
            if (confirm) {
                response = isBypass ? "0" : "1";
            }
            responseLatch.countDown();
        }
    }

    public void onSetReadCardAgainResponse(boolean isAgain) {
        if (null != responseLatch) {
            response = isAgain ? "1" : "-1";
            responseLatch.countDown();
        }
    }


    /**
     * Each appList entry is a TLV blob. Tags 9f06, 50, 9f12, 87, 5f2d and 9f11 are pulled into a
     * CandidateAppInfo along with a display name, then the thread blocks for the app's choice,
     * which is returned as a string. A null appList or a missing listener gives "-1".
     */
    public String jniSelApp(boolean reSelect, byte[][] appList) {
        LogUtils.debug("call jniSelApp");
        String retStr = "-1";
        if (appList != null && null != listener) {
            List<CandidateAppInfo> candidateAppInfos = new ArrayList<CandidateAppInfo>();
            List<String> appInfos = new ArrayList<String>();
            AppInfo appInfo = new AppInfo();
            // The reSelect argument is stored as the isFirstSelect flag, exactly as it stands.
            appInfo.setIsFirstSelect(reSelect);

            for (byte[] appByteInfo : appList) {
                CandidateAppInfo candidateAppInfo = new CandidateAppInfo();
                // AID
                String str = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(appByteInfo), "9f06");
                if (!TextUtils.isEmpty(str)) {
                    candidateAppInfo.setAid(ByteUtils.hexString2ByteArray(str));
                }
                // AppLabel
                str = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(appByteInfo), "50");
                if (!TextUtils.isEmpty(str)) {
                    candidateAppInfo.setAppLabel(ByteUtils.hexString2ByteArray(str));
                }
                // appPreferedName
                str = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(appByteInfo), "9f12");
                if (!TextUtils.isEmpty(str)) {
                    candidateAppInfo.setPreferName(ByteUtils.hexString2ByteArray(str));
                }
                // appPriority
                str = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(appByteInfo), "87");
                if (!TextUtils.isEmpty(str)) {
                    // Only the first byte of the priority value is kept.
                    candidateAppInfo.setPriority(ByteUtils.hexString2ByteArray(str)[0]);
                }
                // cardHolderLangPreferences
                str = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(appByteInfo), "5f2d");
                if (!TextUtils.isEmpty(str)) {
                    candidateAppInfo.setLangPrefer(ByteUtils.hexString2ByteArray(str));
                }
                // ctiinIcc
                str = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(appByteInfo), "9f11");
                if (!TextUtils.isEmpty(str)) {
                    candidateAppInfo.setIcti(ByteUtils.hexString2ByteArray(str)[0]);
                }

                candidateAppInfos.add(candidateAppInfo);

                // if app name is null use aid
                appInfos.add((candidateAppInfo.getPreferName() != null) &&
                        (candidateAppInfo.getIcti() == 0x01) ? ByteUtils.asciiByteArray2String(candidateAppInfo.getPreferName())
                        : (candidateAppInfo.getAppLabel() != null ? ByteUtils.asciiByteArray2String(candidateAppInfo.getAppLabel())
                        : ByteUtils.asciiByteArray2String(candidateAppInfo.getAid())));
            }

            appInfo.setAppNameList(appInfos);
            appInfo.setAppInfoList(candidateAppInfos);

            // response is cleared and the latch created before the listener runs. An answer given
            // synchronously inside onSelApp therefore still counts down instead of being dropped.
            response = null;
            responseLatch = new CountDownLatch(1);
            listener.onSelApp(appInfo);
            try {
                // There is no timeout, so the thread waits until an onSet* method runs. On
                // interrupt, it prints the trace and returns whatever response holds.
                responseLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the latch makes any late answer a no-op.
            responseLatch = null;
            retStr = null == response ? "-1" : response + "";
        }
        return retStr;
    }

    public String jniCerVerify(int cerType, String cerNum) {
        LogUtils.debug("call jniCerVerify");
        String retStr = "-1";
        // Six names are indexed by cerType, so values outside 0 to 5 throw
        // ArrayIndexOutOfBoundsException.
        String cerName[] = {"身份证", "军官证", "护照", "入境证", "临时身份证", "其它"};
        if (null != listener) {
            CerInfo cerInfo = new CerInfo();
            cerInfo.setCerName(cerName[cerType]);
            cerInfo.setCerNo(cerNum);

            response = null;
            responseLatch = new CountDownLatch(1);
            listener.onCertVerify(cerInfo);
            try {
                responseLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseLatch = null;

            retStr = response == null ? "-1" : response + "";
        }
        return retStr;
    }

    /**
     * numType is passed on as the PIN try count and type as the encryption way. The result is "1"
     * for an entered PIN, "0" for bypass, or "-1".
     */
    public String jniInputPwd(String moneyStr, int numType, int type) {
        LogUtils.debug("call jniInputPwd");
        String retStr = "-1";
        if (null != listener) {
            InputPwdInfo inputPwdInfo = new InputPwdInfo();
            inputPwdInfo.setAmount(moneyStr);
            inputPwdInfo.setPinTryCount(numType);
            inputPwdInfo.setIccEncryptWay(type);

            response = null;
            responseLatch = new CountDownLatch(1);
            listener.onCardHolderInputPin(inputPwdInfo);
            try {
                responseLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseLatch = null;

            retStr = response == null ? "-1" : response + "";
        }
        return retStr;
    }

    /**
     * Returns "1" if the app confirms the card number, otherwise "-1".
     */
    public String jniConfirmCardNo(String cardNo) {
        LogUtils.debug("call jniConfirmCardNo");
        String retStr = "-1";
        if (null != listener) {
            ConfirmCardNoInfo confirmCardNoInfo = new ConfirmCardNoInfo();
            confirmCardNoInfo.setCardNo(cardNo);

            response = null;
            responseLatch = new CountDownLatch(1);
            listener.onConfirmCardNo(confirmCardNoInfo);
            try {
                responseLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseLatch = null;

            retStr = response == null ? "-1" : response + "";
        }
        return retStr;
    }

    /**
     * Nothing is passed to the listener; the answer is the amount string from
     * onSetRequestAmountResponse.
     */
    public String jniInputAmount() {
        LogUtils.debug("call jniInputAmount");
        String retStr = "-1";
        if (null != listener) {
            response = null;
            responseLatch = new CountDownLatch(1);
            listener.onRequestAmount();
            try {
                responseLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseLatch = null;
            retStr = response == null ? "-1" : response + "";
        }
        return retStr;
    }

    /**
     * Returns "1" when the app confirms the switch, otherwise "-1".
     */
    public String jniConfirmEcSwitch() {
        LogUtils.debug("call jniConfirmEcSwitch");
        String retStr = "-1";
        if (null != listener) {
            response = null;
            responseLatch = new CountDownLatch(1);
            listener.onConfirmEcSwitch();
            try {
                responseLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseLatch = null;
            retStr = response == null ? "-1" : response + "";
        }
        return retStr;
    }

    /**
     * The mode byte is passed on unchanged. The result is "1" to read again, otherwise "-1".
     */
    public String jniReadCardAgain(byte type) {
        LogUtils.debug("call jniReadCardAgain");
        String retStr = "-1";
        if (null != listener) {
            ReadCardAgainInfo readCardAgainInfo = new ReadCardAgainInfo();
            readCardAgainInfo.setMode(type);

            response = null;
            responseLatch = new CountDownLatch(1);
            listener.onReadCardAgain(readCardAgainInfo);
            try {
                responseLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseLatch = null;

            retStr = response == null ? "-1" : response + "";
        }
        return retStr;
    }

    /**
     * Private native entry point, reached only through the public startEmv, which sets the
     * listener and handler first.
     */
    private native byte[] startEmv(byte[] transPara, int emvProcessType, boolean isSupportThreeCardEC, byte[] tags);

    private static native int emvProcess(byte[] seltag, int processLevel, boolean isSupportThreeEc);

    public native void setAppId(String appId);

    public native int setAid(byte[] AidData, int appSelIndicator);

    public native void delAllAid();

    public native int delOneAid(byte[] AidData, int appSelIndicator);

    public native int getAidNum();

    public native List<byte[]> getAidList();

    public native int setCapk(byte[] capkTlv, int lenth);

    public native void delAllCapk();

    public native int delOneCapk(byte[] capkTlv, int lenth);

    public native int getCapkNum();

    public native List<byte[]> getCapkList();

    public native List<byte[]> readEcLoadLog(boolean isReselect, byte[] core);

    public native List<byte[]> readEcLog(boolean isReselect, byte[] core);

    public native byte[] getIccReadTLV(byte[] tag, boolean isRecommand);

    public native int getQPBOCErrCode();

    public native byte[] secondAuthorize(byte[] core, int isSupportThreeEc);

    public native int getEmvContectLessMode();

    public native void emvDebugLog(boolean enableLog);

    public native void clearLog();

    public native int setTerminalAttribute(byte[] tlv, int lenth);

    public native int setIccConfigTLV(byte[] tlv, byte[] dol, int lenth);

    public native int setDrl(DynamicReaderLimit[] drl);


    /**
     * Each method opens a prompt on a blocked thread. An implementation must eventually call the
     * matching onSet* response method, or that thread stays blocked indefinitely.
     */
    public interface OnEmvL2Listener {
        void onSelApp(AppInfo appInfo);

        void onCardHolderInputPin(InputPwdInfo inputPwdInfo);

        void onRequestAmount();

        void onConfirmEcSwitch();

        void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo);

        void onCertVerify(CerInfo cerInfo);

        void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo);
    }

    /**
     * Installed through FetchDataDeal by the public startEmv.
     */
    public interface EmvFetchDataHandler {
        byte[] sendApdu(byte[] core);

        byte[] fetchIcTrackInfo();
    }
}
