/*
 * Checks the conversion from yuan to fen for the amount sent to card readers.
 */
package com.albeza.box.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 读卡器收到的金额: 元转分
 */
public class MoneyToolsTest {

	@Test
	public void yuanToFenDropsSymbolsSeparatorsAndExtraDecimals() {
		assertEquals("1250", MoneyTools.changeY2F("12.5"));
		// The currency sign and the comma are dropped. 0.109 becomes 10 fen, so digits past the
		// second decimal are cut off, not rounded.
		assertEquals("123456", MoneyTools.changeY2F("￥1,234.56"));
		assertEquals("10", MoneyTools.changeY2F("0.109"));
	}
}
