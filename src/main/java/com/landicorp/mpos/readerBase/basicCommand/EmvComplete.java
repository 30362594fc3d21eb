/*
 * Sends the final transaction step (command FF81, P1 0x14) with the fields held in
 * emvCompleteParam, which must be set before toBytes. Tags 89, 8A, 91, 71 and 72 are each added
 * only when their value is non-null. The reply's FF71 byte is mapped to an outcome, and FF56 data,
 * if present, is attached both with and without its first byte before eMVCompleteListener is
 * called.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosEMVCompleteResult;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 完成PBOC的剩余流程
 * 
 */
public class EmvComplete extends BaseCommandCell {

	public BasicReaderListeners.EMVCompleteListener eMVCompleteListener = null;
	public MPosPBOCOnlineData emvCompleteParam = null;

	public EmvComplete(){
		super("FF81");
		this.ucP1 = 0x14;
		this.ucP2 = 0x00;
	}

	@Override
	public byte[] toBytes() {
		if (emvCompleteParam.getAuthorizationCode() != null) {
			map.put("89", StringUtil.byte2HexStr(emvCompleteParam.getAuthorizationCode()));
		}
		if (emvCompleteParam.getAuthorizationRespCode() != null) {
			map.put("8A", StringUtil.byte2HexStr(emvCompleteParam.getAuthorizationRespCode()));
		}
		if (emvCompleteParam.getIssuerAuthentication() != null) {
			map.put("91", StringUtil.byte2HexStr(emvCompleteParam.getIssuerAuthentication()));
		}
		if (emvCompleteParam.getScript71() != null) {
			map.put("71", StringUtil.byte2HexStr(emvCompleteParam.getScript71()));
		}
		if (emvCompleteParam.getScript72() != null) {
			map.put("72", StringUtil.byte2HexStr(emvCompleteParam.getScript72()));
		}

		return super.toBytes();
	}


	@Override
	protected void processResponseData() {
		MPosEMVCompleteResult emvCompleteResult = new MPosEMVCompleteResult();

		Hashtable<String, BERTLV> tlvHashtable = parseRespDataToMap();
		BERTLV BERTAG_EMV_TRADE_RESULT = tlvHashtable.get("FF71");

		// FF71 must be present with exactly one byte; 00 maps to approve, 01 to denial, and any
		// other byte to IC_TRADE_FAILED, which is still delivered as a result rather than an
		// error.
		if (BERTAG_EMV_TRADE_RESULT != null && BERTAG_EMV_TRADE_RESULT.getValueBytes() != null && BERTAG_EMV_TRADE_RESULT.getValueBytes().length == 1) {
			if (BERTAG_EMV_TRADE_RESULT.getValueBytes()[0] == 0x00) {
				emvCompleteResult.setAc(MPosEMVCompleteResult.AC.AC_APPROVE);
			} else if (BERTAG_EMV_TRADE_RESULT.getValueBytes()[0] ==  0x01) {
				emvCompleteResult.setAc(MPosEMVCompleteResult.AC.AC_DENIAL);
			} else {
				emvCompleteResult.setAc(MPosEMVCompleteResult.AC.IC_TRADE_FAILED);
			}
		} else {
			// A missing or wrong-length FF71 goes to onErrorListener and returns, so the listener
			// receives no partial result.
			onErrorListener.onError(0xffff, "解析EMV处理结果失败");
			return;
		}

		BERTLV BERTAG_DOL = tlvHashtable.get("FF56");
		if(BERTAG_DOL != null && BERTAG_DOL.getValueBytes() != null){
			// responDOL drops the first byte of FF56 while responDOLWithTag keeps the whole value;
			// e.g. value 02 9F 26 gives responDOL 9F 26.
			byte[] responDOL = new byte[BERTAG_DOL.getValueBytes().length -1];
			System.arraycopy(BERTAG_DOL.getValueBytes(),1,responDOL,0,BERTAG_DOL.getValueBytes().length -1);
			emvCompleteResult.setResponDOL(responDOL);
			emvCompleteResult.setResponDOLWithTag(BERTAG_DOL.getValueBytes());
		}

		if (eMVCompleteListener != null) {
			eMVCompleteListener.onEMVCompleteSucc(emvCompleteResult);
		}

	}
}
