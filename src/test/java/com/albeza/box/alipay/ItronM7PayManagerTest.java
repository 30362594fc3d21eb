/*
 * Uses the code 22 reader manager the way the device dialog does. One case connects to a shadowed
 * M7 device, signs up and reads a card; the other swipes with no connection and expects the
 * no-device text.
 */
package com.albeza.box.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.albeza.albeza_shop.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stub.reader.ReaderCard;

/**
 * 艾创 M7（ITRON_M7_PayManager，经 com.jaltevo.pos.RequestPos），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ItronM7PayManagerTest {

	@Test
	public void m7ConnectsSignsUpAndReadsCard() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(22);

		String ksn = events.connectAndSignUp(payManger, ReaderEvents.device("M7-0012345678", "00:11:22:33:44:99"));

		payManger.swiperCard(ReaderEvents.amount("100"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		assertEquals(ReaderCard.pan, cardInfo.get("cardNo"));
		assertEquals("M7", cardInfo.get("diviDevice"));
		assertEquals(ksn, cardInfo.get("divNo"));
		assertNotNull(cardInfo.get("cardPwd"));
		assertNotNull(cardInfo.get("trackMsg"));
	}

	@Test
	public void swipeWithoutConnectionAnswersNoDevice() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(22);

		payManger.swiperCard(ReaderEvents.amount("100"));
		// The same code 22 is used again, but without connectionDevice the swipe ends in event 15
		// with the plain no-device text.
		assertEquals(MyApplication.getInstance().getString(R.string.no_device), events.await(15));
	}
}
