/*
 * Uses the reader manager the way the device dialog does, through ReaderEvents. The happy path
 * builds the manager by model code, connects to a shadowed Bluetooth device, reads the KSN, signs
 * up, then swipes and waits for the card map. The second case swipes with no connection and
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
 * 安付刷卡器 ANF_01 与 mpos G30/AF60（ANFPOS_PayManger），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AnfPosPayMangerTest {

	@Test
	public void g30ConnectsSignsUpAndReadsCardWithReaderPin() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(20);

		// connectAndSignUp waits for the connect, KSN and sign-up events in that order and returns
		// the KSN, which the card data must repeat as divNo.
		String ksn = events.connectAndSignUp(payManger, ReaderEvents.device("G30-0012345678", "00:11:22:33:44:77"));
		// ConnectDevice2Activity 签到成功后显示的设备名
		assertEquals("G30-0012345678", payManger.getTempBlueName());

		payManger.swiperCard(ReaderEvents.amount("0.5"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		assertEquals(ReaderCard.pan, cardInfo.get("cardNo"));
		assertEquals("G30", cardInfo.get("diviDevice"));
		assertEquals(ksn, cardInfo.get("divNo"));
		assertEquals(ReaderCard.expiry, cardInfo.get("expiryDate"));
		assertNotNull(cardInfo.get("cardPwd"));
		assertNotNull(cardInfo.get("transMac"));
	}

	@Test
	public void swipeWithoutConnectionAnswersNoDevice() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(19);

		payManger.swiperCard(ReaderEvents.amount("0.5"));
		// For code 19 the no-device text is prefixed with the reader name ANF_01.
		assertEquals("ANF_01" + MyApplication.getInstance().getString(R.string.no_device), events.await(15));
	}
}
