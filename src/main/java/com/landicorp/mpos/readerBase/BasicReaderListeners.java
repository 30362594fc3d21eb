/*
 * Gathers the callback contracts the reader commands report through, plus the enums those
 * callbacks use. Command classes such as M1CardAuth or AddAid each hold one listener field and
 * call its success method from processResponseData when the field is not null, while errors reach
 * the same object through the inherited onError. Several contracts come in pairs, where the second
 * adds a randomCode argument for replies that also return an encryption random.
 */
package com.landicorp.mpos.readerBase;

import com.landicorp.mpos.commonClass.MPosDeviceInfo;
import com.landicorp.mpos.commonClass.MPosEMVCompleteResult;
import com.landicorp.mpos.commonClass.MPosEMVContinueTradeResult;
import com.landicorp.mpos.commonClass.MPosEMVProcessResult;
import com.landicorp.mpos.commonClass.MPosSelectApplicationResult;
import com.landicorp.mpos.commonClass.MPosTusnInfo;
import com.landicorp.mpos.commonClass.MposTrackData;
import com.landicorp.mpos.readerBase.basicCommand.MPosTerminalInfo;

/**
 * BasicReader 各命令的结果回调及其用到的枚举。除 OpenDeviceListener 外，每个回调都继承
 * OnErrorListener，命令出错时走 onError。
 */
public class BasicReaderListeners {

	/** 等到的卡片介质，对应 FF4E 应答 01/02/04 */
	public enum CardType {
		MAGNETIC_CARD, IC_CARD, RF_CARD
	}

	/** 等待的卡片介质，对应 FF4E 请求 01/02/03/04/07 */
	public enum WaitCardType {
		MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD, RF_CARD, MAGNETIC_IC_CARD_RFCARD
	}

	/** 密钥类型，对应下载密钥命令的 P2 */
	public enum KeyType {
		MASTER_KEY, PIN_KEY, MAC_KEY, TDK_KEY, Session_KEY
	}

	/** 非接交易结果，对应 FF71 00/01/02/FD/FF */
	public enum QpbocStartTrade {
		OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF, FAILURE
	}

	/** 电量等级，对应 FF54 00~05 */
	public enum DeviceElectricity {
		BAD_BATTERY, NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY
	}

	/** 非接卡内核，对应 FFFF01 */
	public enum KernType {
		UNIONPAY, MASTERCARD, VISA
	}

	/** Paypass 交易模式，对应 FFFF02 */
	public enum PaypassMode {
		MAG_STRIPE_MODE, EMV_MODE
	}

	/**
	 * Because this contract has no onError, an open failure carries no code or description, only
	 * the openFail call.
	 */
	public interface OpenDeviceListener {
		void openSucc();

		void openFail();
	}

	/**
	 * Progress text arrives through onAudioAdapterProgress while adaptation runs, and
	 * onAduioAdapterSucc marks success; implementers must match that spelling exactly.
	 */
	public interface AudioAdapterListener extends OnErrorListener {
		void onAudioAdapterProgress(String msg);

		void onAduioAdapterSucc();
	}

	public interface GetDeviceInfoListener extends OnErrorListener {
		void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
	}

	public interface GetDateTimeListener extends OnErrorListener {
		void onGetDateTimeSucc(String dateTime);
	}

	public interface SetDateTimeListener extends OnErrorListener {
		void onSetDateTimeSucc();
	}

	public interface SetTerminalInfoListener extends OnErrorListener {
		void onSetTerminalInfoSucc();
	}

	public interface GetTerminalInfoListener extends OnErrorListener {
		void onGetTerminalInfoSucc(MPosTerminalInfo terminalInfo);
	}

	public interface PowerUpICCardListener extends OnErrorListener {
		void onPowerUpICCardSucc(String atr);
	}

	public interface PowerDownICCardListener extends OnErrorListener {
		void onPowerDownICCardSucc();
	}

	public interface SendAPDUListener extends OnErrorListener {
		void onSendAPDUSucc(byte[] response);
	}

	public interface DisplayLinesListener extends OnErrorListener {
		void onDisplayLinesSucc();
	}

	public interface ClearScreenListener extends OnErrorListener {
		void onClearScreenSucc();
	}

	/**
	 * Combines progress text with the final card type, so a UI can update before a card arrives;
	 * the reported CardType has three values, fewer than the five WaitCardType choices.
	 */
	public interface WaitingCardListener extends OnErrorListener {
		void onProgressMsg(String msg);

		void onWaitingCardSucc(CardType cardType);
	}

	/**
	 * QuerryMkeyInfo is the caller and passes respRawData as hex with no parsing, so the
	 * implementer decodes the key fields.
	 */
	public interface QuerryKeyInfoListener extends OnErrorListener {
		/** @param keyInfo 应答数据的十六进制串 */
		void onQuerryKeyInfoSucc(String keyInfo);
	}

	public interface LoadKeyListener extends OnErrorListener {
		void onLoadKeySucc();
	}

	public interface LoadMasterKeyListener extends OnErrorListener {
		void onLoadMasterKeySucc();
	}

	public interface LoadPinKeyListener extends OnErrorListener {
		void onLoadPinKeySucc();
	}

	public interface LoadMacKeyListener extends OnErrorListener {
		void onLoadMacKeySucc();
	}

	public interface LoadTrackKeyListener extends OnErrorListener {
		void onLoadTrackKeySucc();
	}

	public interface LoadSessionKeyListener extends OnErrorListener {
		void onLoadSessionKeySucc();
	}

	/**
	 * Structured form of the track result; the plain and cipher variants below pass the same
	 * pieces as separate strings.
	 */
	public interface GetTrackDataListener extends OnErrorListener {
		void onGetTrackDataSucc(MposTrackData trackData);
	}

	public interface GetTrackDataPlainListener extends OnErrorListener {
		void onGetTrackDataPlainSucc(String track1, String track2, String track3);
	}

	public interface GetTrackDataCipherListener extends OnErrorListener {
		void onGetTrackDataCipherSucc(String track1, String track2, String track3, String cardExpireData);
	}

	/**
	 * Same method name and first four parameters as GetTrackDataCipherListener, with randomCode
	 * added last, so a class implementing both has two overloads of onGetTrackDataCipherSucc.
	 */
	public interface GetTrackDataCipherRandomCodeListener extends OnErrorListener {
		void onGetTrackDataCipherSucc(String track1, String track2, String track3, String cardExpireData,
				String randomCode);
	}

	public interface GetPANListener extends OnErrorListener {
		void onGetPANSucc(String PAN);
	}

	public interface CalcMacListener extends OnErrorListener {
		void onCalcMacSucc(byte[] mac);
	}

	/**
	 * Like CalcMacListener but also returns randomCode; a class implementing both gets two
	 * onCalcMacSucc overloads.
	 */
	public interface CalcMacRandomCodeListener extends OnErrorListener {
		void onCalcMacSucc(byte[] mac, String randomCode);
	}

	public interface EnterFirmwareUpdateModeListener extends OnErrorListener {
		void onEnterFirmwareUpdateModeSucc();
	}

	/**
	 * The encrypt-PIN result is a String, while InputPinListener below returns the pinblock as
	 * byte[].
	 */
	public interface EncryptPinDataListener extends OnErrorListener {
		void onEncryptPinSucc(String pinblock);
	}

	public interface InputPinListener extends OnErrorListener {
		void onInputPinSucc(byte[] pinblock);
	}

	public interface CreateQrCodeImageListener extends OnErrorListener {
		void onCreateQrCodeImageSucc();
	}

	public interface GetSignImageListener extends OnErrorListener {
		void onGetSignImageSucc(byte[] image);
	}

	public interface GetDeviceElectricityListener extends OnErrorListener {
		void onGetDeviceElectricitySucc(DeviceElectricity electricity);
	}

	public interface PrintListener extends OnErrorListener {
		void onPrintSucc();
	}

	public interface GetRandomCodeListener extends OnErrorListener {
		void onGetRandomCodeSucc(String random);
	}

	/**
	 * AddAid calls onAddAidSucc; the AID, CA key and version contracts here are driven by AddAid,
	 * ClearAids, AddPuk, ClearPuks and SetAidVersion in the same way.
	 */
	public interface AddAidListener extends OnErrorListener {
		void onAddAidSucc();
	}

	public interface ClearAidsListener extends OnErrorListener {
		void onClearAidsSucc();
	}

	public interface AddPubKeyListener extends OnErrorListener {
		void onAddPubKeySucc();
	}

	public interface ClearPubKeysListener extends OnErrorListener {
		void onClearPubKeysSucc();
	}

	public interface SetAidVersionListener extends OnErrorListener {
		void onSetAidVersionSucc();
	}

	public interface SetPubKeyVersionListener extends OnErrorListener {
		void onSetPubKeyVersionSucc();
	}

	public interface ConfigDolListener extends OnErrorListener {
		void onConfigDolSucc();
	}

	/** BasicReader.getDOLData 尚未发命令，没有结果回调 */
	public interface GetDolDataListener extends OnErrorListener {
	}

	public interface StartEmvTradeListener extends OnErrorListener {
		void onStartEmvTradeSucc(MPosSelectApplicationResult result);
	}

	/**
	 * The process, continue and complete contracts each receive their own result class, one for
	 * each stage of the EMV flow.
	 */
	public interface EMVProcessListener extends OnErrorListener {
		void onEMVProcessSucc(MPosEMVProcessResult result);
	}

	public interface EMVContinueTradeListener extends OnErrorListener {
		void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result);
	}

	public interface EMVCompleteListener extends OnErrorListener {
		void onEMVCompleteSucc(MPosEMVCompleteResult result);
	}

	/**
	 * EmvStop calls this from processResponseData after the reader answers the stop.
	 */
	public interface EMVStopListener extends OnErrorListener {
		void onEMVStopSucc();
	}

	/**
	 * Seven arguments in a fixed order; QpbocStartRandomCodeListener repeats them and appends
	 * randomCode, and PayPassStartListener appends a PaypassMode instead.
	 */
	public interface QpbocStartListener extends OnErrorListener {
		void onQpbocStartSucc(QpbocStartTrade result, String onlineDol, String pan, String track2,
				String panSerial, String expireData, String encTrack2);
	}

	public interface QpbocStartRandomCodeListener extends OnErrorListener {
		void onQpbocStartSucc(QpbocStartTrade result, String onlineDol, String pan, String track2,
				String panSerial, String expireData, String encTrack2, String randomCode);
	}

	public interface PayPassStartListener extends OnErrorListener {
		void onPayPassStartSucc(QpbocStartTrade result, String onlineDol, String pan, String track2,
				String panSerial, String expireData, String encTrack2, PaypassMode mode);
	}

	/**
	 * Reports the kernel as one of UNIONPAY, MASTERCARD or VISA.
	 */
	public interface GetCardKernTypeListener extends OnErrorListener {
		void onGetCardKernType(KernType kernType);
	}

	public interface ReadAmountListener extends OnErrorListener {
		void onReadAmount(String amount);
	}

	public interface GetTusnInfoListener extends OnErrorListener {
		void onGetTusnInfoSucc(MPosTusnInfo tusnInfo);
	}

	public interface ActiveM1CardListener extends OnErrorListener {
		void onActiveM1CardSucc(String atq, String cardSerial, String cardType);
	}

	/**
	 * M1CardAuth calls this; M1WriteBlock, M1Increment, M1Decrement, M1CopyBlock and M1PowerDown
	 * call the write, add, sub, copy and power-off contracts below, none of which carries data.
	 */
	public interface AuthM1CardListener extends OnErrorListener {
		void onAuthM1CardSucc();
	}

	/**
	 * blockData arrives as a String, while M1WriteBlock takes its block data as byte[].
	 */
	public interface ReadM1CardDataListener extends OnErrorListener {
		void onReadM1CardDataSucc(String blockData);
	}

	public interface WriteM1CardDataListener extends OnErrorListener {
		void onWriteM1CardDataSucc();
	}

	public interface AddDataToM1CardListener extends OnErrorListener {
		void onAddDataToM1CardSucc();
	}

	public interface SubDataFromM1CardListener extends OnErrorListener {
		void onSubDataFromM1CardSucc();
	}

	public interface CopyDataFromM1CardListener extends OnErrorListener {
		void onCopyDataFromM1CardSucc();
	}

	public interface PowerOffW1CardListener extends OnErrorListener {
		void onPowerOffW1CardSucc();
	}

	/** BasicReader.secureReadM1CardData 尚未发命令，没有结果回调 */
	public interface SecureReadM1CardDataListener extends OnErrorListener {
	}

	/** BasicReader.secureWriteM1CardData 尚未发命令，没有结果回调 */
	public interface SecureWriteM1CardDataListener extends OnErrorListener {
	}
}
