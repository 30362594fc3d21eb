/*
 * Wraps a single CommandMachine, taken from CommandMachine.shareInstance, and exposes one call per
 * reader operation. Device search, open, close and disconnect calls pass straight through to that
 * machine. Almost every other call builds a command cell, copies its arguments into the cell's
 * fields, sets the caller's listener as both the error listener and the operation's own result
 * listener, and passes the cell to execCommand. The key-loading calls wrap the caller's listener
 * so that a generic key-load success turns into the callback for that key type. The audio adapter,
 * and opening a non-audio device, post their results to the main looper so that listeners run on
 * the UI thread.
 */
package com.landicorp.mpos.readerBase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.landicorp.landiMposAduioCheck.GetConfigAdapter;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.commonClass.EncryptPinData;
import com.landicorp.mpos.commonClass.LoadKeyParameter;
import com.landicorp.mpos.commonClass.M1CardAuthModel;
import com.landicorp.mpos.commonClass.MPosEMVStartParameter;
import com.landicorp.mpos.commonClass.MPosInputPinDataIn;
import com.landicorp.mpos.commonClass.MPosTrackParameter;
import com.landicorp.mpos.m1card.M1CardActive;
import com.landicorp.mpos.m1card.M1CardAuth;
import com.landicorp.mpos.m1card.M1CopyBlock;
import com.landicorp.mpos.m1card.M1Decrement;
import com.landicorp.mpos.m1card.M1Increment;
import com.landicorp.mpos.m1card.M1PowerDown;
import com.landicorp.mpos.m1card.M1ReadBlock;
import com.landicorp.mpos.m1card.M1WriteBlock;
import com.landicorp.mpos.readerBase.BasicReaderListeners.*;
import com.landicorp.mpos.readerBase.basicCommand.AddAid;
import com.landicorp.mpos.readerBase.basicCommand.AddPuk;
import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.CalculateMac;
import com.landicorp.mpos.readerBase.basicCommand.ClearAids;
import com.landicorp.mpos.readerBase.basicCommand.ClearPuks;
import com.landicorp.mpos.readerBase.basicCommand.ConfigDOL;
import com.landicorp.mpos.readerBase.basicCommand.CreateQrcodeImg;
import com.landicorp.mpos.readerBase.basicCommand.DOLType;
import com.landicorp.mpos.readerBase.basicCommand.DisplayTexts;
import com.landicorp.mpos.readerBase.basicCommand.EmvComplete;
import com.landicorp.mpos.readerBase.basicCommand.EmvContinue;
import com.landicorp.mpos.readerBase.basicCommand.EmvProcess;
import com.landicorp.mpos.readerBase.basicCommand.EmvStart;
import com.landicorp.mpos.readerBase.basicCommand.EmvStop;
import com.landicorp.mpos.readerBase.basicCommand.EncryptPin;
import com.landicorp.mpos.readerBase.basicCommand.EnterUpdateMode;
import com.landicorp.mpos.readerBase.basicCommand.GetBatteryLevel;
import com.landicorp.mpos.readerBase.basicCommand.GetDataTime;
import com.landicorp.mpos.readerBase.basicCommand.GetDeviceInfo;
import com.landicorp.mpos.readerBase.basicCommand.GetPanOperation;
import com.landicorp.mpos.readerBase.basicCommand.GetRandomNum;
import com.landicorp.mpos.readerBase.basicCommand.GetTerminalParam;
import com.landicorp.mpos.readerBase.basicCommand.GetTrackData;
import com.landicorp.mpos.readerBase.basicCommand.GetTusnInfo;
import com.landicorp.mpos.readerBase.basicCommand.InputPin;
import com.landicorp.mpos.readerBase.basicCommand.LoadKeyOperation;
import com.landicorp.mpos.readerBase.basicCommand.MPocCalculateMacDataIn;
import com.landicorp.mpos.readerBase.basicCommand.MPosCardHolderValidResult;
import com.landicorp.mpos.readerBase.basicCommand.MPosPBOCOnlineData;
import com.landicorp.mpos.readerBase.basicCommand.MPosPrintLine;
import com.landicorp.mpos.readerBase.basicCommand.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.readerBase.basicCommand.MPosTerminalInfo;
import com.landicorp.mpos.readerBase.basicCommand.PowerDownCard;
import com.landicorp.mpos.readerBase.basicCommand.PowerUpCard;
import com.landicorp.mpos.readerBase.basicCommand.PrintSlip;
import com.landicorp.mpos.readerBase.basicCommand.QuerryMkeyInfo;
import com.landicorp.mpos.readerBase.basicCommand.ReadAmount;
import com.landicorp.mpos.readerBase.basicCommand.RfAppSelect;
import com.landicorp.mpos.readerBase.basicCommand.SendApdu2Card;
import com.landicorp.mpos.readerBase.basicCommand.SetAidVersion;
import com.landicorp.mpos.readerBase.basicCommand.SetDataTime;
import com.landicorp.mpos.readerBase.basicCommand.SetPukVersion;
import com.landicorp.mpos.readerBase.basicCommand.SetTerminalParam;
import com.landicorp.mpos.readerBase.basicCommand.StartPaypassTrade;
import com.landicorp.mpos.readerBase.basicCommand.StartQpbocTrade;
import com.landicorp.mpos.readerBase.basicCommand.StartSignPad;
import com.landicorp.mpos.readerBase.basicCommand.WaitingCard;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BasicReader {
	/**
	 * The one channel to the reader for this object; it is set once in the constructor, and every
	 * method after that delegates to it.
	 */
	private CommandMachine mCommandMachine = null;
	  /**
	   * Returned by getLibVersion and written to the log at the start of each openDevice call.
	   */
	  public static final String DEF_LIB_VERSION = "Kernel_V2.0.1_20160712";

	  public BasicReader(Context context){
		  // The instance comes from the factory method shareInstance, not from a constructor call,
		  // and the context is handed to that factory.
		  mCommandMachine = CommandMachine.shareInstance(context);
	  }
	  
	  /**
	   * Synchronized on this BasicReader, like the other lifecycle calls, so two threads using the
	   * same instance cannot interleave a search, open, close or disconnect.
	   */
	  public synchronized void startSearchDev(CommunicationManagerBase.DeviceSearchListener dsl,boolean detectAudioDevice,boolean detectBluetoothDevice,long timeout){
		  mCommandMachine.startSearchDev(dsl, detectAudioDevice, detectBluetoothDevice, timeout);
	  }
	  
	  /**
	   * Runs the audio configuration adapter with three callbacks: progress, error and success.
	   * Each callback is re-posted to the main looper, so the listener always runs on the UI
	   * thread, whatever thread GetConfigAdapter reports from.
	   */
	  public synchronized void audioAdapter(final Context ctx,final AudioAdapterListener listener){
	     GetConfigAdapter audioAdapter = new GetConfigAdapter(ctx) {
			public void showMessage(final String msg) {
				// A new main-looper Handler is made on each callback; posting through it moves the
				// listener call onto the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onAudioAdapterProgress(msg);
					}
				});
				
			}
			
			public void onError(final int errCode, final String errDesc) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onError(errCode, errDesc);
					}
				});
				
			}
			
			// The success text is dropped, because onAduioAdapterSucc takes no arguments.
			public void onSuccess(final String msg) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onAduioAdapterSucc();
					}
				});
				
			}
		};
		// The listener is only reached through the overridden callbacks after this call starts the
		// adapter.
		audioAdapter.startAdapter();
	  }
	  /**
	   * Not synchronized, so logging can be switched while another thread holds this object's
	   * lock.
	   */
	  public void setLogCtrl(boolean isOpen){
	    this.mCommandMachine.setLogCtrl(isOpen);
	  }

	  public synchronized void stopSearchDev()
	  {
	    this.mCommandMachine.stopSearchDev();
	  }

	  /**
	   * Passes the cancel request to cancelCommand on the command machine. It is synchronized on
	   * this reader, but command calls such as getDeviceInfo are not, so it does not wait for them
	   * to return.
	   */
	  public synchronized void cancelExchange()
	  {
	    this.mCommandMachine.cancelCommand();
	  }

	  public synchronized void closeDevice()
	  {
	    this.mCommandMachine.closeDevice();
	  }

	  public synchronized void disconnectLink()
	  {
	    this.mCommandMachine.disconnectLink();
	  }
	  
	  /**
	   * The command-based disconnect is a separate entry point from disconnectLink; which one
	   * applies is decided by the caller.
	   */
	  public synchronized void disconnectLinkUseCmd(){
		  mCommandMachine.disconnectLinkUseCmd();
	  }

	  /**
	   * Not synchronized, so the connection state can be read even while openDeviceSync holds this
	   * object's lock on another thread.
	   */
	  public boolean isConnected()
	  {   	
	    return mCommandMachine.isConnected();
	  }

	  /**
	   * Static, so the version can be read before any reader is constructed.
	   */
	  public static String getLibVersion()
	  {
	    return DEF_LIB_VERSION;
	  }

	/**
	 * Not synchronized, so it can run while another thread is blocked inside the synchronized
	 * openDeviceSync on this same object.
	 */
	public void breakOpenProcess() {		
		mCommandMachine.breakOpenProcess();
	}
	
	  /**
	   * An audio-jack device is opened through openAudioDevice, which is handed the listener
	   * itself. Any other channel is opened on a new background thread, so this method returns at
	   * once and releases its lock. The result then arrives on the main looper as openSucc or
	   * openFail.
	   */
	  public synchronized void openDevice(final DeviceInfo devInfo,final OpenDeviceListener listener) {
	    Log.e(getClass().getSimpleName(), "lib ver = " + getLibVersion());
	    if (devInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK)
	    {
	      mCommandMachine.openAudioDevice(listener);
	    }else
	    {
	    	// The thread calls mCommandMachine.openDeviceSync directly, not this class's
	    	// synchronized openDeviceSync, so it does not take this BasicReader's lock while the
	    	// open blocks.
	    	new Thread(){
	    		public void run() {
	    			// A true result means the device opened; false sends openFail. Either outcome
	    			// is posted to the main thread, never delivered on this worker thread.
	    			if(mCommandMachine.openDeviceSync(devInfo)){
	    				new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.openSucc();
							}
						});
	    			}else{
	    				new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.openFail();
							}
						});
	    			}
	    		};
	    	}.start();
	      
	    }
	  }

	  /**
	   * Blocks the calling thread until the open finishes, and holds this object's lock the whole
	   * time. Other synchronized calls on this reader wait until then; isConnected and
	   * breakOpenProcess do not.
	   */
	  public synchronized boolean openDeviceSync(DeviceInfo devInfo){
		  return mCommandMachine.openDeviceSync(devInfo);
	  }

	  /**
	   * The generic entry point. The caller has already built the command cell and set its
	   * listeners, because nothing here adds any.
	   */
	  public void execCommand(BaseCommandCell commander){
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * The pattern the command methods below follow: one listener object serves as both
	   * onErrorListener and the command's own result listener, so it must implement both callback
	   * sets, which its listener type provides.
	   */
	  public void getDeviceInfo(GetDeviceInfoListener listener){
		  GetDeviceInfo commander = new GetDeviceInfo();
		  commander.onErrorListener = listener;
		  commander.onGetDeviceInfoListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  public void getDateTime(GetDateTimeListener listener){
		  GetDataTime commander = new GetDataTime();
		  commander.onErrorListener = listener;
		  commander.onGetDateTimeListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * The date-time string goes into the command unchanged; this method does not check its
	   * format.
	   */
	  public void setDateTime(String dateTime, SetDateTimeListener listener){
		  SetDataTime commander = new SetDataTime();
		  commander.dateTime = dateTime;
		  commander.onErrorListener = listener;
		  commander.onSetDateTimeListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * The terminal info object is stored by reference in the command; this method does not copy
	   * it.
	   */
	  public void setTerminalInfo(MPosTerminalInfo terminalInfo, SetTerminalInfoListener listener){
		  SetTerminalParam commander = new SetTerminalParam();
		  commander.mPosTerminalInfo = terminalInfo;
		  commander.onErrorListener = listener;
		  commander.setTerminalInfoListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  public void getTerminalInfo(GetTerminalInfoListener listener){
		  GetTerminalParam commander = new GetTerminalParam();
		  commander.onErrorListener = listener;
		  commander.getTerminalInfoListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * The cardType parameter ends up in the command's cardSlot field, so the byte picks the slot
	   * to power. powerDownICCard uses the same mapping.
	   */
	  public void powerUpICCard(byte cardType, PowerUpICCardListener listener){
		  PowerUpCard commander = new PowerUpCard();
		  commander.cardSlot = cardType;
		  commander.onErrorListener = listener;
		  commander.powerUpICCardListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  public void powerDownICCard(byte cardType, PowerDownICCardListener listener){
		  PowerDownCard commander = new PowerDownCard();
		  commander.cardSlot = cardType;
		  commander.onErrorListener = listener;
		  commander.powerDownICCardListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * The APDU array is stored as given and not copied here. Declaring it final stops the
	   * parameter from being reassigned, but the array contents can still change.
	   */
	  public void sendAPDU(byte cardSlot, final byte[] apdu, SendAPDUListener listener){
		  SendApdu2Card commander = new SendApdu2Card();
		  commander.cardSlot = cardSlot;
		  commander.apdu = apdu;
		  commander.onErrorListener = listener;
		  commander.sendAPDUListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Row, column, text, clear-screen flag and display timeout go into DisplayTexts as they are;
	   * their valid ranges are not checked here.
	   */
	  public void displayLines(int row, int col, String text, boolean isClearScreen, int displayTimeout, DisplayLinesListener listener){
		  DisplayTexts commander = new DisplayTexts();
		  commander.isClearScreen = isClearScreen;
		  commander.row = row;
		  commander.col = col;
		  commander.text = text;
		  commander.displayTimeout = displayTimeout;
		  commander.onErrorListener = listener;
		  commander.displayLinesListener = listener;
		  mCommandMachine.execCommand(commander);
	  }

	  /**
	   * @param type 读卡类型
	   * @param amount 金额
	   * @param displayData 显示数据
	   * @param timeout 超时
	   */
	  public void waitingCard(WaitCardType type, String amount, final String displayData, int timeout, WaitingCardListener listener){
		  // The timeout parameter becomes the command's readcardTimeout; amount and displayData
		  // pass through without change.
		  WaitingCard commander = new WaitingCard();
		  commander.readcardTimeout = timeout;
		  commander.displayData = displayData;
		  commander.amount = amount;
		  commander.type = type;
		  commander.onErrorListener = listener;
		  commander.waitingCardListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  public void querryKeyInfo(QuerryKeyInfoListener listener){
		  QuerryMkeyInfo commander = new QuerryMkeyInfo();
		  commander.onErrorListener = listener;
		  commander.querryKeyInfoListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * The master and work key indices are boxed Bytes. loadMasterKey passes a literal 0 for the
	   * work index, which is autoboxed here.
	   */
	  public void loadKey(KeyType keyType, Byte masterKeyIndex, Byte workKeyIndex,byte[] keyValue, LoadKeyListener listener){
		  LoadKeyOperation commander = new LoadKeyOperation();
		  commander.keyData = keyValue;
		  commander.masterKeyID = masterKeyIndex;
		  commander.workKeyID = workKeyIndex;
		  commander.keyType = keyType;
		  commander.onErrorListener = listener;
		  commander.loadKeyListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Loads a key as TDK_KEY, taking the key bytes, master index and key ID from keyParameter.
	   * The caller's listener is set directly as the error listener.
	   */
	  public void loadTrackKey(LoadKeyParameter keyParameter, final LoadTrackKeyListener listener){
		  LoadKeyOperation commander = new LoadKeyOperation();
		  commander.keyData = keyParameter.getKey();
		  commander.masterKeyID = keyParameter.getMasterKeyIndex();
		  commander.workKeyID = keyParameter.getKeyID();
		  commander.keyType = KeyType.TDK_KEY;
		  commander.onErrorListener = listener;
		  // The wrapper turns the generic onLoadKeySucc into onLoadTrackKeySucc and passes errors
		  // through, so the caller only sees track-key callbacks.
		  commander.loadKeyListener = new LoadKeyListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				listener.onError(errCode, errDesc);
			}
			@Override
			public void onLoadKeySucc() {
				listener.onLoadTrackKeySucc();
			}
		};
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Same steps as loadTrackKey, but with PIN_KEY, and success comes back as onLoadPinKeySucc.
	   */
	  public void loadPinKey(LoadKeyParameter keyPinParameter, final LoadPinKeyListener listener){
		  LoadKeyOperation commander = new LoadKeyOperation();
		  commander.keyData = keyPinParameter.getKey();
		  commander.masterKeyID = keyPinParameter.getMasterKeyIndex();
		  commander.workKeyID = keyPinParameter.getKeyID();
		  commander.keyType = KeyType.PIN_KEY;
		  commander.onErrorListener = listener;
		  commander.loadKeyListener = new LoadKeyListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				listener.onError(errCode, errDesc);
			}
			@Override
			public void onLoadKeySucc() {
				listener.onLoadPinKeySucc();
			}
		};
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Same steps with MAC_KEY. Unlike the track, PIN and session variants, this one is
	   * synchronized on the reader.
	   */
	  public synchronized void loadMacKey(LoadKeyParameter keyParameter, final LoadMacKeyListener listener){
		  LoadKeyOperation commander = new LoadKeyOperation();
		  commander.keyData = keyParameter.getKey();
		  commander.masterKeyID = keyParameter.getMasterKeyIndex();
		  commander.workKeyID = keyParameter.getKeyID();
		  commander.keyType = KeyType.MAC_KEY;
		  commander.onErrorListener = listener;
		  commander.loadKeyListener = new LoadKeyListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				listener.onError(errCode, errDesc);
			}
			@Override
			public void onLoadKeySucc() {
				listener.onLoadMacKeySucc();
			}
		};
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Same steps with Session_KEY; success comes back as onLoadSessionKeySucc.
	   */
	  public void loadSessionKey(LoadKeyParameter keyParameter, final LoadSessionKeyListener listener){
		  LoadKeyOperation commander = new LoadKeyOperation();
		  commander.keyData = keyParameter.getKey();
		  commander.masterKeyID = keyParameter.getMasterKeyIndex();
		  commander.workKeyID = keyParameter.getKeyID();
		  commander.keyType = KeyType.Session_KEY;
		  commander.onErrorListener = listener;
		  commander.loadKeyListener = new LoadKeyListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				listener.onError(errCode, errDesc);
			}
			@Override
			public void onLoadKeySucc() {
				listener.onLoadSessionKeySucc();
			}
		};
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * @param masterKeyIndex masterkey 索引
	   * @param masterKeyData 加密后的masterkey
	   */
	  public void loadMasterKey(Byte masterKeyIndex, byte[] masterKeyData, final LoadMasterKeyListener listener){
		  // Goes through loadKey instead of building the command here. The work key index is fixed
		  // at 0, and an anonymous listener maps success to onLoadMasterKeySucc.
		  loadKey(KeyType.MASTER_KEY, masterKeyIndex, (byte)0x00, masterKeyData, new LoadKeyListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				listener.onError(errCode, errDesc);
			}
			@Override
			public void onLoadKeySucc() {
				listener.onLoadMasterKeySucc();
			}
		});
	  }
	  
	  /**
	   * Sets needEncTrack to true. getTrackDataCipherRandom builds the same command and differs
	   * only in which listener field it fills.
	   */
	  public void getTrackDataCipher(MPosTrackParameter trackParameter, GetTrackDataCipherListener listener){
		  GetTrackData commander = new GetTrackData();
		  commander.needEncTrack = true;
		  commander.mPosTrackParameter = trackParameter;
		  commander.onErrorListener = listener;
		  commander.getTrackDataCipherListener = listener;
		  mCommandMachine.execCommand(commander);

	  }
	  /**
	   * Identical to getTrackDataCipher except that the listener goes into
	   * getTrackDataCipherRandomCodeListener.
	   */
	  public void getTrackDataCipherRandom(MPosTrackParameter trackParameter, GetTrackDataCipherRandomCodeListener listener){
		  GetTrackData commander = new GetTrackData();
		  commander.needEncTrack = true;
		  commander.mPosTrackParameter = trackParameter;
		  commander.onErrorListener = listener;
		  commander.getTrackDataCipherRandomCodeListener = listener;
		  mCommandMachine.execCommand(commander);

	  }
	  
	  /**
	   * Sets needEncTrack to false. getTrackDataPlain builds the same command with a different
	   * listener field.
	   */
	  public void getTrackData(MPosTrackParameter trackParameter, GetTrackDataListener listener){
		  GetTrackData commander = new GetTrackData();
		  commander.needEncTrack = false;
		  commander.mPosTrackParameter = trackParameter;
		  commander.onErrorListener = listener;
		  commander.getTrackDataListener = listener;
		  mCommandMachine.execCommand(commander);
	  }

	  /**
	   * Identical to getTrackData except that the listener goes into getTrackDataPlainListener.
	   */
	  public void getTrackDataPlain(MPosTrackParameter trackParameter, GetTrackDataPlainListener listener){
		  GetTrackData commander = new GetTrackData();
		  commander.needEncTrack = false;
		  commander.mPosTrackParameter = trackParameter;
		  commander.onErrorListener = listener;
		  commander.getTrackDataPlainListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Takes no input; the command's own result listener is getPANListener.
	   */
	  public void getPANPlain(final GetPANListener listener){
		  GetPanOperation commander = new GetPanOperation();
		  commander.onErrorListener = listener;
		  commander.getPANListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Does not call setMode, so CalculateMac keeps whatever mode it starts with.
	   * calculateMacRandomCode differs only in its listener field.
	   */
	  public void calculateMac(MPocCalculateMacDataIn macParameter, final CalcMacListener listener){
		  
		  CalculateMac commander = new CalculateMac();
		  commander.mPocCalculateMacDataIn = macParameter;
		  commander.onErrorListener = listener;
		  commander.calMacListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  /**
	   * Same command as calculateMac, with the listener set as calMacRandomListener.
	   */
	  public void calculateMacRandomCode(MPocCalculateMacDataIn macParameter, final CalcMacRandomCodeListener listener){
		  
		  CalculateMac commander = new CalculateMac();
		  commander.mPocCalculateMacDataIn = macParameter;
		  commander.onErrorListener = listener;
		  commander.calMacRandomListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Sets the command mode to 0x01 before filling the data. calculateMacCBC is identical apart
	   * from using 0x02.
	   */
	  public void calculateMacECB(MPocCalculateMacDataIn macParameter, CalcMacListener listener){
		  CalculateMac commander = new CalculateMac();
		  commander.setMode((byte) 0x01);
		  commander.mPocCalculateMacDataIn = macParameter;
		  commander.onErrorListener = listener;
		  commander.calMacListener = listener;
		  mCommandMachine.execCommand(commander);
	  }
	  
	  /**
	   * Same as calculateMacECB apart from the mode byte 0x02.
	   */
	  public void calculateMacCBC(MPocCalculateMacDataIn macParameter, CalcMacListener listener){
		  CalculateMac commander = new CalculateMac();
		  commander.setMode((byte) 0x02);
		  commander.mPocCalculateMacDataIn = macParameter;
		  commander.onErrorListener = listener;
		  commander.calMacListener = listener;
		  mCommandMachine.execCommand(commander);
	  }

	/**
	 * A normal command cell; its result arrives through enterFirmwareUpdateModeListener.
	 */
	public void enterFirmwareUpdateMode(EnterFirmwareUpdateModeListener listener){
		EnterUpdateMode commander = new EnterUpdateMode();
		commander.onErrorListener = listener;
		commander.enterFirmwareUpdateModeListener = listener;
		mCommandMachine.execCommand(commander);
	}

	/**
	 * Does not go through a command cell: the file path and DownloadCallback go straight to the
	 * command machine, and progress and results come back through that callback.
	 */
	public void updateFirmware(String filePath, DownloadCallback cb){
		mCommandMachine.updateFirmware(filePath,cb);
	}
	
	/**
	 * The EncryptPinData object is stored by reference and passed on unchanged.
	 */
	public void encryptPin(EncryptPinData encryptPinData, EncryptPinDataListener listener){
		EncryptPin commander = new EncryptPin();
		commander.encryptPinData = encryptPinData;
		commander.onErrorListener = listener;
		commander.encryptPinDataListener = listener;
		mCommandMachine.execCommand(commander);
	}

	/**
	 * The PIN input parameters are passed on by reference; the PIN is entered through the command,
	 * and its result arrives on inputPinListener.
	 */
	public void inputPin(MPosInputPinDataIn inputPinParameter, InputPinListener listener){
		InputPin commander = new InputPin();
		commander.mPosInputPinDataIn = inputPinParameter;
		commander.onErrorListener = listener;
		commander.inputPinListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The QR text and a one-byte timeout go into CreateQrcodeImg as they are.
	 */
	public void craeteQrcodImage(String qrcode, byte timeOut, CreateQrCodeImageListener listener){
		CreateQrcodeImg commander = new CreateQrcodeImg();
		commander.qrCode = qrcode;
		commander.timeOut = timeOut;
		commander.onErrorListener = listener;
		commander.createQrCodeImageListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The code array becomes the command's attributeCode, and the one-byte timeout is passed as it
	 * is.
	 */
	public void getSignImage(final byte[] code, final byte timeOut, GetSignImageListener listener){
		StartSignPad commander = new StartSignPad();
		commander.timeOut = timeOut;
		commander.attributeCode = code;
		commander.onErrorListener = listener;
		commander.getSignImageListener = listener;
		mCommandMachine.execCommand(commander);
	}
	/**
	 * Battery level is read by the GetBatteryLevel command; this method is synchronized, unlike
	 * most other command methods here.
	 */
	public synchronized void getDeviceElectricity(GetDeviceElectricityListener listener){
		GetBatteryLevel commander = new GetBatteryLevel();
		commander.onErrorListener = listener;
		commander.onGetDeviceElectricityListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The page count and the list of print lines are stored in PrintSlip. The list is held by
	 * reference, so changing it afterwards would change what the command holds.
	 */
	public void print(int pageCount, ArrayList<MPosPrintLine> printData, int timeout, PrintListener listener){
		PrintSlip commander = new PrintSlip();
		commander.pageCount = pageCount;
		commander.printData = printData;
		commander.onErrorListener = listener;
		commander.printListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The random-number parameter bytes are stored as given in GetRandomNum.
	 */
	public void getRandomCode(final byte[] randomParam, GetRandomCodeListener listener){
		GetRandomNum commander = new GetRandomNum();
		commander.inputParam = randomParam;
		commander.onErrorListener = listener;
		commander.getRandomCodeListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Adds one AID per call; build a list by calling this repeatedly, and clear it with clearAids.
	 */
	public void AddAid(byte[] aid, AddAidListener listener){
		AddAid commander = new AddAid();
		commander.aid = aid;
		commander.onErrorListener = listener;
		commander.addAidListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Here the result listener is set before the error listener; the order has no effect, because
	 * both fields simply hold the same object.
	 */
	public void clearAids(ClearAidsListener listener){
		ClearAids commander = new ClearAids();
		commander.clearAidsListener = listener;
		commander.onErrorListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Adds one public key per call, given as its byte form in the puk field.
	 */
	public void addPubKey(byte[] key, AddPubKeyListener listener){
		AddPuk commander = new AddPuk();
		commander.puk = key;
		commander.onErrorListener = listener;
		commander.addPubKeyListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	public void clearPubKey(byte type, ClearPubKeysListener listener){
		ClearPuks commander = new ClearPuks();
		commander.onErrorListener = listener;
		commander.clearPubKeysListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The version bytes go into SetAidVersion without being checked.
	 */
	public void setAidVersion(byte[] aidVersion, SetAidVersionListener listener){
		SetAidVersion commander = new SetAidVersion();
		commander.onErrorListener = listener;
		commander.aidVersion = aidVersion;
		commander.setAidVersionListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The version bytes go into SetPukVersion without being checked.
	 */
	public void setPubkeyVersion(byte[] pubVersion, SetPubKeyVersionListener listener){
		SetPukVersion commander = new SetPukVersion();
		commander.onErrorListener = listener;
		commander.pubKeyVersion = pubVersion;
		commander.setPubKeyVersionListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The DOL type chooses which list is configured, and the tag strings are passed as the list
	 * object itself, not a copy.
	 */
	public void configDOL(DOLType type, List<String> dols, ConfigDolListener listener){
		ConfigDOL commander = new ConfigDOL();
		commander.onErrorListener = listener;
		commander.type = type;
		commander.dols = dols;
		commander.configDolListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	public void getDOLData(DOLType type, GetDolDataListener listener){
		
	}

	/**
	 * Opens an EMV transaction with the given start parameters; the result arrives on
	 * startEmvTradeListener.
	 */
	public void startEMVTrade(MPosEMVStartParameter startEMVParameter, StartEmvTradeListener listener){
		EmvStart commander = new EmvStart();
		commander.startEMVParameter = startEMVParameter;
		commander.onErrorListener = listener;
		commander.startEmvTradeListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Turns each BERTLV into a data cell holding the hex-string forms of its tag bytes and value
	 * bytes, made by StringUtil.byte2HexStr. Cells are added in list order.
	 */
	public void EMVProcess(List<BERTLV> bertlvs,
			EMVProcessListener listener){
		EmvProcess commander = new EmvProcess();
		// A null list is allowed: the command is still sent, just with no data cells, as it is for
		// an empty list.
		if (bertlvs != null) {
			for (BERTLV tlv : bertlvs) {
				commander.addDataCell(StringUtil.byte2HexStr(tlv.getTagBytes()), StringUtil.byte2HexStr(tlv.getValueBytes()));
			}
		}
		commander.onErrorListener =listener;
		commander.eMVProcessListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Passes the cardholder-verification result into EmvContinue; the outcome is reported on
	 * emvContinueTradeListener.
	 */
	public void EMVContinueTrade( MPosCardHolderValidResult result,EMVContinueTradeListener listener){
		EmvContinue commander = new EmvContinue();
		commander.mPosCardHolderValidResult = result;
		commander.onErrorListener = listener;
		commander.emvContinueTradeListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Passes the online response data into EmvComplete as emvCompleteParam.
	 */
	public void EMVComplete( MPosPBOCOnlineData onlineData,EMVCompleteListener listener){
		EmvComplete commander = new EmvComplete();
		commander.emvCompleteParam = onlineData;
		commander.onErrorListener = listener;
		commander.eMVCompleteListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Sends EmvStop with no parameters; the result or error comes back on the single listener.
	 */
	public void EMVStop(EMVStopListener listener){
		EmvStop commander = new EmvStop();
		commander.onErrorListener = listener;
		commander.emvStopListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * qpbocStartRandomTrade builds the same StartQpbocTrade command with the same parameter; only
	 * the listener field differs.
	 */
	public void qpbocStartTrade(MPosQPBOCStartTradeParameter qpbocTradeData,QpbocStartListener listener){
		StartQpbocTrade commander = new StartQpbocTrade();
		commander.mPosQPBOCStartTradeParameter = qpbocTradeData;
		commander.onErrorListener = listener;
		commander.qpbocStartListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Same as qpbocStartTrade, except that the listener goes into qpbocStartRandomListener.
	 */
	public void qpbocStartRandomTrade(MPosQPBOCStartTradeParameter qpbocTradeData,QpbocStartRandomCodeListener listener){
		StartQpbocTrade commander = new StartQpbocTrade();
		commander.mPosQPBOCStartTradeParameter = qpbocTradeData;
		commander.onErrorListener = listener;
		commander.qpbocStartRandomListener = listener;
		mCommandMachine.execCommand(commander);
	}
	//M1卡指令	
	//M1 激活M1卡
	public synchronized void activeM1Card(ActiveM1CardListener listener){
		M1CardActive commander = new M1CardActive();
		commander.onErrorListener = listener;
		commander.activeM1Listener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * 认证M1卡
	 * @param authModel 认证的模式
	 */
	public synchronized void authM1Card(M1CardAuthModel authModel, AuthM1CardListener listener){
		// The authentication mode object is passed by reference into M1CardAuth.
		M1CardAuth commander = new M1CardAuth();
		commander.authM1CardListener = listener;
		commander.onErrorListener = listener;
		commander.authModel = authModel;
		mCommandMachine.execCommand(commander);
	}

	
	/**
	 * Reads one block; the block number is passed as an int and is not range-checked here.
	 */
	public synchronized void readDataFormM1Card(int blockNo ,ReadM1CardDataListener listener){
		M1ReadBlock commander = new M1ReadBlock();
		commander.readM1CardDataListener = listener;
		commander.onErrorListener = listener;
		commander.blockNo = blockNo;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Writes the given bytes to one block; the array is not copied and its length is not checked
	 * here.
	 */
	public synchronized void writeDataToM1Card(int blockNo, byte[] blockData, WriteM1CardDataListener listener){
		M1WriteBlock commander = new M1WriteBlock();
		commander.writeM1CardDataListener = listener;
		commander.onErrorListener = listener;
		commander.blockNo = blockNo;
		commander.blockData = blockData;
		mCommandMachine.execCommand(commander);
	}

	/**
	 * Sends an M1Increment for one block with the int amount; no overflow check is made here.
	 */
	public synchronized void addDataToM1Card(int blockNo,int data, AddDataToM1CardListener listener){
		M1Increment commander = new M1Increment();
		commander.addDataM1CardListener = listener;
		commander.onErrorListener = listener;
		commander.blockNo = blockNo;
		commander.data = data;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Sends an M1Decrement for one block with the int amount.
	 */
	public synchronized void subDataFromM1Card(int blockNo, int data, SubDataFromM1CardListener listener){
		M1Decrement commander = new M1Decrement();
		commander.subDataM1CardListener = listener;
		commander.onErrorListener = listener;
		commander.blockNo = blockNo;
		commander.data = data;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The source and target block numbers go into M1CopyBlock without checks.
	 */
	public synchronized void copyDataFromM1Card(int fromBlockNo, int toBlockNO,CopyDataFromM1CardListener listener){
		M1CopyBlock commander = new M1CopyBlock();
		commander.copyDataFromM1CardListener = listener;
		commander.onErrorListener = listener;
		commander.fromBlockNo = fromBlockNo;
		commander.toBlockNO = toBlockNO;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * Sends M1PowerDown with no arguments; the result arrives on powerOffW1CardListener.
	 */
	public synchronized void powerDownM1Card(PowerOffW1CardListener listener){
		M1PowerDown commander = new M1PowerDown();
		commander.powerOffW1CardListener = listener;
		commander.onErrorListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	/**
	 * The random string goes into randomNum. The result listener field on this command is named
	 * just listener.
	 */
	public synchronized void getTusnInfo(String randomNums, GetTusnInfoListener listener){
		GetTusnInfo commander = new GetTusnInfo();
		commander.randomNum= randomNums;
		commander.listener = listener;
		commander.onErrorListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	
	/**
	 * Only the low 8 bits of timeout are kept. For example, 60 is sent as 0x3C, and 300 & 0xff
	 * gives 44. Values from 128 to 255 become negative Java bytes with the same bit pattern.
	 */
	public synchronized void getInputAmount( int timeout,ReadAmountListener listerner){
		ReadAmount commander = new ReadAmount();
		commander.setTimeout((byte) (timeout & 0xff));
		// The read-amount listener is set through a setter, while the error listener is still set
		// as a plain field.
		commander.setReadAmountListener(listerner);
		commander.onErrorListener = listerner;
		mCommandMachine.execCommand(commander);
	}
	
	public synchronized void secureReadM1CardData(String encryptData, int blockNum, byte enctyptType, final SecureReadM1CardDataListener listener)
	{
	}
	
	public synchronized void secureWriteM1CardData(String encryptData, int blockNum, byte enctyptType, String blockData, final SecureWriteM1CardDataListener listener)
	{
	}
	
	
	/**
	 * 获取卡类型
	 */
	public void getCardKernType(GetCardKernTypeListener listener){
		// Sends RfAppSelect; the card kernel type comes back on the listener, which is stored in
		// the SelectAPPListener field.
		RfAppSelect commander = new RfAppSelect();
		commander.SelectAPPListener = listener;
		commander.onErrorListener = listener;
		mCommandMachine.execCommand(commander);
	}
	
	public void paypassStartTrade(MPosQPBOCStartTradeParameter qpbocTradeData,PayPassStartListener listener){
		// Takes the same parameter type as the qPBOC start, but sends it through a
		// StartPaypassTrade command.
		StartPaypassTrade commander = new StartPaypassTrade();
		commander.mPosQPBOCStartTradeParameter = qpbocTradeData;
		commander.onErrorListener = listener;
		commander.paypassStartListener = listener;
		mCommandMachine.execCommand(commander);
	}
}
