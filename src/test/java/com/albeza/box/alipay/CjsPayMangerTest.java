/*
 * Tests the audio-jack readers, which are read without a Bluetooth connect or sign-up. The
 * wired-headset flag of the shadowed AudioManager stands for a plugged-in reader. readKsnThenCard
 * plugs in, asks for the KSN (event 104), swipes and checks the masked card number and device tag.
 * Other cases read again with the same manager after a disconnect, and unplug the reader to get
 * each generation's own error text.
 */
package com.albeza.box.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.albeza.albeza_shop.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stub.reader.ReaderCard;

/**
 * 音频刷卡器：一代 spos（CJS_PayManger）与二代 spos2（CJS2_Itron_PayManger），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CjsPayMangerTest {

	/**
	 * Robolectric's AudioManager keeps this flag, and the tests switch it to make the reader
	 * appear plugged in or unplugged.
	 */
	private static void plugReader(boolean plugged) {
		((AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(plugged);
	}

	/** 音频设备 getSKN 直接给 104 和 KSN，刷卡得到卡号掩码 */
	private static void readKsnThenCard(int code, String diviDevice) throws Exception {
		plugReader(true);
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(code);

		payManger.getSKN();
		String ksn = (String) events.await(104);

		payManger.swiperCard(ReaderEvents.amount("12"));
		Map<String, String> cardInfo = (Map<String, String>) events.await(8);
		String pan = ReaderCard.pan;
		assertTrue(cardInfo.get("cardNo").startsWith(pan.substring(0, 6)));
		assertTrue(cardInfo.get("cardNo").endsWith(pan.substring(pan.length() - 4)));
		assertEquals(diviDevice, cardInfo.get("diviDevice"));
		assertEquals(ksn, cardInfo.get("divNo"));
	}

	@Test
	public void sposReadsKsnAndCard() throws Exception {
		readKsnThenCard(1, "spos");
	}

	@Test
	public void spos2ReadsKsnAndCard() throws Exception {
		readKsnThenCard(2, "spos2");
	}

	/** 断开 (如进入连接页或退出登录) 后同一个 spos2 再取 KSN、再刷卡 */
	@Test
	public void spos2ReadsAgainAfterDisconnect() throws Exception {
		plugReader(true);
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(2);
		payManger.getSKN();
		events.await(104);
		// After stopConnectionDevice the same manager instance must still serve a new getSKN and
		// swipe.
		payManger.stopConnectionDevice();

		payManger.getSKN();
		String ksn = (String) events.await(104);
		payManger.swiperCard(ReaderEvents.amount("12"));
		assertEquals(ksn, ((Map<String, String>) events.await(8)).get("divNo"));
	}

	@Test
	public void unpluggedReadersReportErrors() throws Exception {
		// The util is reset before unplugging. Each createPayManger call replaces the manager, so
		// the listener has to be added again to the new one.
		PayMangerUtil payMangerUtil = ReaderEvents.freshPayMangerUtil();
		plugReader(false);
		ReaderEvents events = new ReaderEvents();
		payMangerUtil.createPayManger(1);
		payMangerUtil.getPayManger().addUINotifyListener(events);
		payMangerUtil.getPayManger().getSKN();
		// With the same unplugged state, code 1 reports that the device did not answer, while code
		// 2 reports wrong device information.
		assertEquals("设备无应答", events.await(10));

		payMangerUtil.createPayManger(2);
		payMangerUtil.getPayManger().addUINotifyListener(events);
		payMangerUtil.getPayManger().getSKN();
		assertEquals("返回设备信息错误", events.await(10));
	}
}
