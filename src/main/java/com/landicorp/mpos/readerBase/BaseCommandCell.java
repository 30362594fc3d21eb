/*
 * Builds the outgoing command frame for a card-reader command and interprets its reply. Callers
 * fill a tag-to-value map with hex strings and set P1/P2; toBytes() then wraps the encoded TLV
 * data in a header, length and trailing byte. When a reply arrives, setReceiveData() stores it and
 * executeParseReceiveData() checks the two-byte status at its end. A 0x9000 status strips those
 * bytes and calls the subclass's processResponseData(); any other status goes to processOnError().
 * Progress frames are mapped to text descriptions and passed to the registered listener.
 */
package com.landicorp.mpos.readerBase;

import android.util.Log;

import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.TlvUtils;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseCommandCell implements CommandCellInterface {
	public OnErrorListener onErrorListener = null;
	protected String claIns;
	protected Byte ucP1, ucP2;
	/**
	 * Tag/value pairs, both hex strings, encoded in HashMap iteration order rather than insertion
	 * order.
	 */
	protected HashMap<String, String> map;
	/**
	 * Timeout in seconds; the command machine multiplies it by 1000 before sending.
	 */
	protected int communicationTimeOut;
	public final static String TAG_RAW_SEND_DATA = "RAW_SEND_DATA";
	/**
	 * Raw reply; once the status is checked it holds only the data part without the status bytes.
	 */
	protected byte[] respRawData;
	public static final String TAG = "BaseCommandCell";
	protected Hashtable<String, BERTLV> mapRespData;
	protected OnProgressMsgListener onProgressMsgListener = null;// 操作进度

	protected String mCharsetName = "GBK";// 接口接收数据编码
	public BaseCommandCell(String claIns) {
		this.claIns = claIns;
		communicationTimeOut = 120;// 默认120s
		map = new HashMap<String, String>();
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}
	public void setOnProgressMsgListener(OnProgressMsgListener listener){
		onProgressMsgListener = listener;		
	}
	@Override
	public byte[] toBytes() {
		byte[] len = new byte[2];
		String sendRawData = getRawData();
		len[0] = (byte) ((sendRawData.length() / 2 / 256) % 256);
		len[1] = (byte) ((sendRawData.length() / 2) % 256);
		return StringUtil.hexStr2Bytes(claIns
				+ String.format("%02x%02x", ucP1, ucP2)
				+ StringUtil.byte2HexStr(len) + sendRawData + "00");
	}
	public void setP1(Byte p1){
		this.ucP1 = p1;
	}
	public void setP2(Byte p2) {
		this.ucP2 = p2;
	}
	/**
	 * Each entry is encoded as tag, BER length, value, where the length is value.length()/2. For
	 * example, 130 bytes give "81" followed by "82", and 300 bytes give "82012C". A value of
	 * exactly 255 bytes takes the "82" form because the check is < 255. A TAG_RAW_SEND_DATA entry
	 * returns its value alone and drops everything built so far.
	 */
	private String getRawData() {
		String data = "";
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			if (key.equalsIgnoreCase(TAG_RAW_SEND_DATA)) {
				data = val;
				return data;
			}
			data += key;
			if (val.length() / 2 < 128) {
				data += String.format("%02X", (val.length() / 2));
			} else if (val.length() / 2 < 255) {
				data += "81";
				data += String.format("%02X", (val.length() / 2));
			} else if (val.length() / 2 < 65535) {
				data += "82";
				data += String.format("%02X%02X",
						(val.length() / 2 / 256) % 256, (val.length() / 2) % 256);
			}
			data += val;
		}
		return data;
	}
	/**
	 * 解释进度信息
	 * msgInfo String: 
	 */
	protected void processProgressMessage(String msgInfo){
	
	}
	/**
	 * Requires respRawData to hold the status-stripped reply, so call it only from
	 * processResponseData().
	 */
	protected Hashtable<String, BERTLV> parseRespDataToMap() {
		mapRespData = TlvUtils.parseTLV(respRawData);
		return mapRespData;
	}

	public void processOnSendOk() {

	}

	/**
	 * Known device status codes replace errorDes with a fixed description. Unlisted codes, such as
	 * -2 or -3 from the command machine, keep the caller's text. Nothing happens when no error
	 * listener is set.
	 */
	public void processOnError(int code, String errorDes) {
		if (onErrorListener != null) {
			switch (code) {
			case 0x8E00:
				errorDes = "读卡器错误";
				break;
			case 0x8E01:
				errorDes = "指令长度小于7";
				break;
			case 0x8E02:
				errorDes = "数据域和Lc不相符";
				break;
			case 0x8E03:
				errorDes = "不支持的指令";
				break;
			case 0x8E04:
				errorDes = "非法参数";
				break;
			case 0x8E05:
				errorDes = "Data域内容有误";
				break;
			case 0x8E06:
				errorDes = "Le不为0";
				break;
			case 0x8E10:
				errorDes = "用户操作超时";
				break;
			case 0x8E11:
				errorDes = "用户取消操作";
				break;
			case 0x8E12:
				errorDes = "APP取消操作";
				break;
			case 0x8E13:
				errorDes = "不支持的功能";
				break;
			case 0x8E20:
				errorDes = "文件系统出错";
				break;
			case 0x8E21:
				errorDes = "存取记录超限";
				break;
			case 0x8E22:
				errorDes = "不存在该文件(记录、流水)";
				break;
			case 0x8E23:
				errorDes = "存储满";
				break;
			case 0x8E30:
				errorDes = "打印机出错";
				break;
			case 0x8E31:
				errorDes = "打印机缺纸";
				break;
			case 0x8E40:
				errorDes = "磁条卡数据有误";
				break;
			case 0x8E50:
				errorDes = "卡片不在位";
				break;
			case 0x8E51:
				errorDes = "卡片上电失败";
				break;
			case 0x8E52:
				errorDes = "卡片下电失败";
				break;
			case 0x8E53:
				errorDes = "卡片未上电";
				break;
			case 0xC100:
				errorDes = "必须的EMV数据缺失";
				break;
			case 0xC101:
				errorDes = "EMV存储满";
				break;
			case 0xC102:
				errorDes = "无AID参数";
				break;
			case 0xC103:
				errorDes = "无匹配的卡片应用";
				break;
			case 0xC105:
				errorDes = "DOL未配置";
				break;
			case 0xCA01:
				errorDes = "密码键盘出错";
				break;
			case 0xCA02:
				errorDes = "密钥校验错";
				break;
			case 0xCA03:
				errorDes = "下装密钥失败";
				break;
			case 0xCA04:
				errorDes = "密钥不存在";
				break;
			case 0xFFFF:
				errorDes = "应答数据过短";
				break;
			}
			onErrorListener.onError(code, errorDes);
		}
	}

	public void processOnProgress(byte[] msg) {
		if (onProgressMsgListener != null) {
			if (msg == null || msg.length == 0) {
				Log.e(TAG, "msg data is null!");
			} else {
				// A single byte is reported as its unsigned value with a generic text.
				if (msg.length < 2) {
					onProgressMsgListener.onProgressMsg(msg[0] & 0xff,
							"Unknow msg data");
				} else {
					String msgDes = null;
					// Big-endian two-byte code, e.g. bytes CE 01 give 0xCE01. Codes missing from
					// the switch are passed on with a null description.
					int msgCode = (msg[0] & 0xff) * 256 + (msg[1] & 0xff);
					switch (msgCode) {
					case 0xCE01:
						msgDes = "请刷卡";
						break;
					case 0xCE02:
						msgDes = "请确认卡号";
						break;
					case 0xCE03:
						msgDes = "请输入密码";
						break;
					case 0xCE04:
						msgDes = "不支持的指令";
						break;
					case 0xCE05:
						msgDes = "非法参数";
						break;
					case 0xCE06:
						msgDes = "Data域内容有误";
						break;
					case 0xCE07:
						msgDes = "Le不为0";
						break;
					case 0xCE08:
						msgDes = "用户操作超时";
						break;
					case 0xCE09:
						msgDes = "用户取消操作";
						break;
					case 0xCE0A:
						msgDes = "请重刷";
						break;
					case 0xCE10:
						msgDes = "请插卡";
						break;
					case 0xCE11:
						msgDes = "请刷卡或插入IC卡";
						break;
					case 0xCE12:
						msgDes = "请插入IC卡";
						break;
					case 0xCE13:
						msgDes = "请刷卡或插入IC卡,设备电量低,请及时充电!";
						break;

					}
					onProgressMsgListener.onProgressMsg(msgCode, msgDes);
				}
			}
		}
	}

	public void addDataCell(String tag, String value) {
		map.put(tag, value);
	}

	public void setCommandTimeOut(int timeOut) {
		communicationTimeOut = timeOut;
	}

	public int getCommandTimeOut() {
		return communicationTimeOut;
	}

	@Override
	public void setReceiveData(byte[] receiveData) {
		this.respRawData = receiveData;
	}

	@Override
	public void processOnTimeOut() {

	}

	@Override
	public void processOnCancel() {

	}

	@Override
	public void executeParseReceiveData() {
		// A null reply or one shorter than two bytes cannot hold a status, so it is reported as
		// 0xFFFF.
		if (respRawData == null || respRawData.length < 2) {
			processOnError(0xFFFF, null);
			return;
		}
		// The last two bytes form the status word. For example, a reply ending 90 00 gives 0x9000.
		int errorCode = (respRawData[respRawData.length - 2] & 0xff) * 256
				+ (respRawData[respRawData.length - 1] & 0xff);
		if (errorCode != 0x9000) {
			processOnError(errorCode, null);
		} else {
			byte[] tempB = new byte[respRawData.length - 2];
			System.arraycopy(respRawData, 0, tempB, 0, respRawData.length - 2);
			this.respRawData = tempB;
			processResponseData();
		}
	}

	protected abstract void processResponseData();

}
