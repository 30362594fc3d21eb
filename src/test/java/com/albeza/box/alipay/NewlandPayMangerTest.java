/*
 * Uses two reader managers the way the device dialog does. Code 9 runs through connect, KSN,
 * sign-up and a card read. Code 5 connects and reads the KSN, then signs up with a key that is too
 * short and expects failure.
 */
package com.albeza.box.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.albeza.albeza_shop.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stub.reader.ReaderCard;

/**
 * ME15（CJS3_Newland_PayManger）与 ME30/ME32（YLST_Newland_PayManger），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class NewlandPayMangerTest {

	@Test
	public void me30ConnectsSignsUpAndReadsCardWithReaderPin() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(9);

		String ksn = events.connectAndSignUp(payManger, ReaderEvents.device("YPOS_8-0012345678", "00:11:22:33:44:66"));

		payManger.swiperCard(ReaderEvents.amount("8"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		assertEquals(ReaderCard.pan, cardInfo.get("cardNo"));
		// A device named YPOS_8 under code 9 is reported as ME30 in diviDevice.
		assertEquals("ME30", cardInfo.get("diviDevice"));
		assertNotNull(cardInfo.get("cardPwd"));
	}

	@Test
	public void me15SignUpWithShortWorkKeyFails() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(5);

		payManger.connectionDevice(ReaderEvents.device("ME15-0012345678", "00:11:22:33:44:77"));
		events.await(13);
		payManger.getSKN();
		String ksn = (String) events.await(6);
		// Dropping the first 40 characters of the 120-character key leaves only 80.
		payManger.requestPosSignUp(0, 1, ksn, ReaderEvents.WORK_KEY.substring(40), 3000);
		// Event 16 carries null here. await also fails the test if that event never comes.
		assertNull(events.await(16));
	}
}
