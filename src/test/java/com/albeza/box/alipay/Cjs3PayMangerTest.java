/*
 * Uses the code 16 reader manager the way the device dialog does: connect to a shadowed Bluetooth
 * device, read the KSN, sign up, then swipe and check the card map. A second case with code 3
 * swipes without any connection and expects the plain no-device text.
 */
package com.albeza.box.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothDevice;

import com.albeza.albeza_shop.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stub.reader.ReaderCard;

/**
 * 超级快 M188/M198/M368（CJS3_PayManger），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class Cjs3PayMangerTest {

	@Test
	public void m368ConnectsSignsUpAndReadsCardWithReaderPin() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(16);
		BluetoothDevice device = ReaderEvents.device("M368-0012345678", "00:11:22:33:44:55");

		String ksn = events.connectAndSignUp(payManger, device);
		// The manager keeps the KSN that connectAndSignUp passed to setKsn.
		assertEquals(ksn, payManger.getKsn());

		payManger.swiperCard(ReaderEvents.amount("12.50"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		assertEquals(ReaderCard.pan, cardInfo.get("cardNo"));
		assertEquals("M368", cardInfo.get("diviDevice"));
		assertEquals(ksn, cardInfo.get("divNo"));
		assertNotNull(cardInfo.get("cardPwd"));
	}

	@Test
	public void swipeWithoutConnectionAnswersNoDevice() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(3);

		payManger.swiperCard(ReaderEvents.amount("12.50"));
		// Code 3 answers with the no-device text alone, with no reader name before it.
		assertEquals(MyApplication.getInstance().getString(R.string.no_device), events.await(15));
	}
}
