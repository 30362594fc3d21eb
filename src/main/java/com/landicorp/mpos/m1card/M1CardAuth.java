/*
 * Frames M1 card key authentication from authModel and tells authM1CardListener when the reader
 * accepts it.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.commonClass.M1CardAuthModel;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 
 * @Description:接触式M1卡密钥认证，命令头 FF10/01
 */

public class M1CardAuth extends BaseCommandCell {
	
	public BasicReaderListeners.AuthM1CardListener authM1CardListener = null;
	
	public M1CardAuth()
	{
		super("FF10");
		ucP1 = 1;
		ucP2 = 0;
	}

	/**
	 * authModel must be assigned before this runs, because keyType, key and blockNo are all read
	 * from it; keyType and blockNo go out as two uppercase hex digits, so 4 becomes 04.
	 */
	@Override
	public byte[] toBytes()
	{
		// DF3C 密钥类型，DF3B 密钥，DF37 块号
		map.put("DF3C", String.format("%02X", authModel.keyType));
		map.put("DF3B", StringUtil.byte2HexStr(authModel.key));
		map.put("DF37", String.format("%02X", authModel.blockNo));
		return super.toBytes();
	}
	
	@Override
    protected void processResponseData()
	{
		if(authM1CardListener !=null)
			authM1CardListener.onAuthM1CardSucc();
	}

	//认证参数
	public M1CardAuthModel authModel;
}
