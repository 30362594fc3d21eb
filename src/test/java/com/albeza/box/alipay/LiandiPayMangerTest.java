package com.albeza.box.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.albeza.albeza_shop.app.MyApplication;
import com.landicorp.robert.comm.api.StandInM35Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * 联迪 M35（LIANDI_PayManger，经 com.landicorp.android.mpos.customer.RequestPos），按 DeviceDialog 的方式使用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LiandiPayMangerTest {

	@Test
	public void m35ReadAfterAnIcCardCarriesNoChipData() throws Exception {
		ReaderEvents events = new ReaderEvents();
		PayManger payManger = events.createPayManger(24);
		String address = "00:11:22:33:44:98";
		events.connectAndSignUp(payManger, ReaderEvents.device("M35-0012345678", address));

		// StandInM35Reader keeps one reader per Bluetooth address, so presentCard must use the
		// address the device was connected with.
		StandInM35Reader.get(address).presentCard(StandInM35Reader.IC_CARD);
		payManger.swiperCard(ReaderEvents.amount("3"));
		Map<String, String> chip = (Map<String, String>) events.await(8);
		assertEquals("Yes", chip.get("isICcard"));

		StandInM35Reader.get(address).presentCard(StandInM35Reader.MAGNETIC_CARD);
		payManger.swiperCard(ReaderEvents.amount("2"));
		Map<String, String> magnetic = (Map<String, String>) events.await(8);
		assertEquals("No", magnetic.get("isICcard"));
		// The magnetic read has no icMsg key, and the map from the first read must still say Yes.
		// A single map reused across reads would fail that check.
		assertFalse(magnetic.containsKey("icMsg"));
		// 上一次读卡交出的数据不被这次改动
		assertEquals("Yes", chip.get("isICcard"));
	}
}
