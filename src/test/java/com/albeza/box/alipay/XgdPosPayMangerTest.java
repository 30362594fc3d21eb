/*
 * Uses the code 21 reader manager the way the device dialog does. One case connects, signs up and
 * reads a swiped card; the other swipes with no connection and expects the no-device text.
 */
package com.albeza.box.alipay;

import static org.junit.Assert.assertEquals;

import com.albeza.albeza_shop.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stub.reader.ReaderCard;

/**
 * 新国都刷卡器 K205（XGDPOS_PayManger，IRequestPosImpl），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class XgdPosPayMangerTest {

	@Test
	public void k205ConnectsSignsUpAndReadsCardWithReaderPin() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(21);

		String ksn = events.connectAndSignUp(payManger, ReaderEvents.device("K205-0012345678", "00:11:22:33:44:99"));
		// ConnectDevice2Activity 签到成功后显示的设备名
		assertEquals("K205-0012345678", payManger.getTempBlueName());

		payManger.swiperCard(ReaderEvents.amount("0.5"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		assertEquals(ReaderCard.pan, cardInfo.get("cardNo"));
		assertEquals("K205", cardInfo.get("diviDevice"));
		assertEquals(ksn, cardInfo.get("divNo"));
		// readCardType is track for this read, and cardPwd must be exactly 16 characters long.
		assertEquals("track", cardInfo.get("readCardType"));
		assertEquals(16, cardInfo.get("cardPwd").length());
	}

	@Test
	public void swipeWithoutConnectionAnswersNoDevice() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(21);

		payManger.swiperCard(ReaderEvents.amount("0.5"));
		// The same code 21 is used, but with no connect first, so event 15 carries the no-device
		// text.
		assertEquals(MyApplication.getInstance().getString(R.string.no_device), events.await(15));
	}
}
