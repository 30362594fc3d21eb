/*
 * Uses reader managers the way the device dialog does. Code 17 runs through connect, KSN, sign-up
 * and a card read that checks the model tag, KSN, expiry and PIN. Code 6 is sent a sign-up with a
 * short key and must report failure.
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
 * 刷卡器 P27/P84/WM31（CJS3_SaiFu_PayManger，CDCSwiperController），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SaiFuPayMangerTest {

	@Test
	public void p84ConnectsSignsUpAndReadsCardWithReaderPin() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(17);

		String ksn = events.connectAndSignUp(payManger, ReaderEvents.device("P84-0012345678", "00:11:22:33:44:66"));
		// ConnectDevice2Activity 签到成功后显示的设备名
		assertEquals("P84-0012345678", payManger.getTempBlueName());

		payManger.swiperCard(ReaderEvents.amount("0.5"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		assertEquals(ReaderCard.pan, cardInfo.get("cardNo"));
		assertEquals("P84", cardInfo.get("diviDevice"));
		assertEquals(ksn, cardInfo.get("divNo"));
		assertEquals(ReaderCard.expiry, cardInfo.get("expiryDate"));
		assertNotNull(cardInfo.get("cardPwd"));
	}

	@Test
	public void signUpWithShortWorkKeyFails() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(6);

		// This sign-up is sent without connecting first and with 80 of the 120 key characters. The
		// test passes once event 16 arrives, and await fails otherwise.
		payManger.requestPosSignUp(0, 1, "0000000000000001", ReaderEvents.WORK_KEY.substring(0, 80), 3000);
		events.await(16);
	}
}
