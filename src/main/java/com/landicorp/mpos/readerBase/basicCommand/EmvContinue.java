/*
 * Resumes the transaction (command FF81, P1 0x13), sending the step from mPosCardHolderValidResult
 * under FF6F. The reply's one-byte FF71 code selects approve, deny or an online request; any other
 * code, or a missing or wrong-length FF71, goes to onErrorListener instead. FF56 data, if present,
 * is attached with and without its first byte before emvContinueTradeListener is called.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosEMVContinueTradeResult;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

import java.util.Hashtable;

/**
 * 交易继续
 * 
 */
public class EmvContinue extends BaseCommandCell {

	public EmvContinue(){
		super("FF81");
		this.ucP1 = 0x13;
		this.ucP2 = 0x00;
	}

	public MPosCardHolderValidResult mPosCardHolderValidResult = null;

	public BasicReaderListeners.EMVContinueTradeListener emvContinueTradeListener = null;
	@Override
	public byte[] toBytes() {
		// mPosCardHolderValidResult must be set before toBytes; a null step sends no FF6F entry.
		if (mPosCardHolderValidResult.getStep() != null) {
			map.put("FF6F", String.format("%02x", mPosCardHolderValidResult.getStep().value()));
		}
		return super.toBytes();
	}


	@Override
	protected void processResponseData() {
		MPosEMVContinueTradeResult emvContinueTradeResult = new MPosEMVContinueTradeResult();

        Hashtable<String, BERTLV> tlvHashtable = parseRespDataToMap();
        BERTLV BERTAG_EMV_TRADE_RESULT = tlvHashtable.get("FF71");

        if (BERTAG_EMV_TRADE_RESULT != null && BERTAG_EMV_TRADE_RESULT.getValueBytes() != null && BERTAG_EMV_TRADE_RESULT.getValueBytes().length == 1) {

			// Unlike EmvComplete, an unknown code here is an error rather than a result, and 02
			// adds ONLINE_REQUEST.
			if (BERTAG_EMV_TRADE_RESULT.getValueBytes()[0] == 0x00) {
				emvContinueTradeResult.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE);
			} else if (BERTAG_EMV_TRADE_RESULT.getValueBytes()[0] == 0x01) {
				emvContinueTradeResult.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL);
			} else if (BERTAG_EMV_TRADE_RESULT.getValueBytes()[0] == 0x02) {
				emvContinueTradeResult.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST);
			} else {
				onErrorListener.onError(0xffff, "EMV处理失败");
				return;
			}

			BERTLV BERTAG_DOL = tlvHashtable.get("FF56");
			if(BERTAG_DOL != null && BERTAG_DOL.getValueBytes() != null ){
				// dol omits the first byte of FF56 and dolWithTag keeps all of it; e.g. value 01
				// 9F 27 gives dol 9F 27.
				byte[] dol = new byte[BERTAG_DOL.getValueBytes().length -1];
				System.arraycopy(BERTAG_DOL.getValueBytes(),1,dol,0,BERTAG_DOL.getValueBytes().length -1);
				emvContinueTradeResult.setDolWithTag(BERTAG_DOL.getValueBytes());
				emvContinueTradeResult.setDol(dol);
			}

            emvContinueTradeListener.onEMVContinueTradeSucc(emvContinueTradeResult);
		} else {
			onErrorListener.onError(0xffff, "解析EMV结果码失败");
		}
	}
}
