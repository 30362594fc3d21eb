/*
 * Uses two reader managers the way the device dialog does. Code 8 connects to a shadowed YPOS_10
 * device, signs up and reads a card carrying a MAC. Code 4 swipes without any connection and
 * expects the no-device text.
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
 * 天翼刷卡器 YPOS_10/TY711/MP46（YLST_TY_PayManger）与 TY63250/TY633（CJS3_TY_PayManger），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TyPayMangerTest {

	@Test
	public void ypos10ConnectsSignsUpAndReadsCardWithReaderMac() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(8);

		String ksn = events.connectAndSignUp(payManger, ReaderEvents.device("YPOS_10-0012345678", "00:11:22:33:44:88"));

		payManger.swiperCard(ReaderEvents.amount("0.5"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		assertEquals(ReaderCard.pan, cardInfo.get("cardNo"));
		// The YPOS_10 device is reported with the model tag TY, and its card map must include
		// transMac.
		assertEquals("TY", cardInfo.get("diviDevice"));
		assertEquals(ksn, cardInfo.get("divNo"));
		assertNotNull(cardInfo.get("transMac"));
	}

	@Test
	public void ty63250SwipeWithoutConnectionAnswersNoDevice() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(4);

		payManger.swiperCard(ReaderEvents.amount("0.5"));
		// With no connectionDevice call, code 4 answers the swipe with event 15 and the plain
		// no-device text.
		assertEquals(MyApplication.getInstance().getString(R.string.no_device), events.await(15));
	}
}
