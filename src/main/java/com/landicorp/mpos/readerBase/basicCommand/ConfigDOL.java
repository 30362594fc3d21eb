/*
 * Sends a DOL configuration request (command FF81, P1 7) that carries the list type under FF55 and
 * the list itself under FF56. type and dols must be set before toBytes. The reply carries no
 * parsed data, only a success callback.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.List;

public class ConfigDOL extends BaseCommandCell {

	public BasicReaderListeners.ConfigDolListener configDolListener = null;

    public List<String> dols;
    public DOLType type;

    public ConfigDOL() {
        super("FF81");
        this.ucP1 = 7;
        this.ucP2 = 0;
    }

    @Override
    public byte[] toBytes() {
        map.put("FF55", String.format("%02x", type.value()));

        StringBuilder sbDolsHexstr = new StringBuilder();
        for (int i = 0; i < dols.size(); i++) {
            sbDolsHexstr.append(dols.get(i));
        }
        byte[] dolLengthByte = new byte[1];
        // The count is the number of entries, not bytes, cut to its low eight bits; e.g. entries
        // 9F02, 9F03 and 9A give the FF56 value 03 9F 02 9F 03 9A.
        dolLengthByte[0] = (byte) (dols.size() & 0x000000ff);

        byte[] dolByte = StringUtil.hexStr2Bytes(sbDolsHexstr.toString());

        byte[] dolData = new byte[dolLengthByte.length + dolByte.length];
        System.arraycopy(dolLengthByte, 0, dolData, 0, dolLengthByte.length);
        System.arraycopy(dolByte, 0, dolData, dolLengthByte.length, dolByte.length);

        map.put("FF56", StringUtil.byte2HexStr(dolData));
        return super.toBytes();
    }

	@Override
	protected void processResponseData() {
		if (configDolListener != null) {
			configDolListener.onConfigDolSucc();
		}
	}
}
