/*
 * Feeds raw reply bytes to a GetPanOperation and records what its listener receives. The checks
 * show that the reply's trailing status word decides between a PAN result and an error, and that
 * the error text follows from that status word.
 */
package com.landicorp.mpos.readerBase;

import static org.junit.Assert.assertEquals;

import com.landicorp.mpos.readerBase.basicCommand.GetPanOperation;
import com.landicorp.robert.comm.util.StringUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BaseCommandCellTest {

	private final List<String> results = new ArrayList<String>();

	/**
	 * A fresh operation is built for each reply, so earlier parses leave no state behind, and
	 * results keeps one entry per call in call order. Error codes are written as upper-case hex,
	 * so 0xCA04 becomes "CA04".
	 */
	private void receive(String replyHex) {
		GetPanOperation command = new GetPanOperation();
		BasicReaderListeners.GetPANListener listener = new BasicReaderListeners.GetPANListener() {
			@Override
			public void onGetPANSucc(String PAN) {
				results.add("PAN " + PAN);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				results.add(Integer.toHexString(errCode).toUpperCase() + " " + errDesc);
			}
		};
		command.onErrorListener = listener;
		command.getPANListener = listener;
		command.setReceiveData(StringUtil.hexStr2Bytes(replyHex));
		command.executeParseReceiveData();
	}

	@Test
	public void statusWordDecidesBetweenResultAndError() {
		// Only the reply ending in 9000 reaches onGetPANSucc. CA04 and 8E11 each give their own
		// message, and the single byte 90, too short to hold a status word, gives code FFFF.
		receive("FF0304363232319000");
		receive("CA04");
		receive("8E11");
		receive("90");

		assertEquals("PAN 6221", results.get(0));
		assertEquals("CA04 密钥不存在", results.get(1));
		assertEquals("8E11 用户取消操作", results.get(2));
		assertEquals("FFFF 应答数据过短", results.get(3));
	}
}
