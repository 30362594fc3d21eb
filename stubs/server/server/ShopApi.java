// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.BackendServer.Req;
import static server.BackendServer.check;
import static server.BackendServer.money;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, partner shops, goods, orders and devices: the shop list and
 * search, each shop's goods, the merchant's paid orders, its readers, and reader applications.
 * A shop belongs to the merchant who logs in with the shopkeeper's phone; its goods are that
 * merchant's goods list.
 */
class ShopApi {

    private final BackendServer server;
    private final Store store;
    private final List<Map<String, Object>> shops = new ArrayList<>();
    private final String[][] terminalTypes = {{"1", "蓝牙刷卡器"}, {"2", "音频刷卡器"}, {"3", "智能POS"}};

    ShopApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        shop("1", "惠民便利店", "王建国", "15800000001", "北京市朝阳区建国路88号",
                new String[][]{{"矿泉水", "2.00"}, {"方便面", "5.50"}, {"纯牛奶", "6.00"}});
        shop("2", "鲜果坊", "李秀英", "15800000002", "上海市浦东新区世纪大道100号",
                new String[][]{{"苹果(1斤)", "8.80"}, {"香蕉(1斤)", "5.00"}});
        server.route("shopping/shopShow", req -> {
            store.approved(req, "merchantNo");
            Map<String, Object> answer = ok(null);
            answer.put("shoplist", rows());
            answer.put("bannerList", List.of(obj("banner_attachment", server.baseUrl() + "banner?id=2", "banner_link",
                    server.baseUrl() + "explanation", "banner_name", "合作商家")));
            return answer;
        });
        server.route("shopping/searchShop", req -> {
            String key = req.get("phoneOrName");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : rows()) {
                if (!key.isEmpty() && (((String) row.get("phone")).contains(key) || ((String) row.get("shop_name")).contains(key))) {
                    found.add(row);
                }
            }
            return ok(obj("shoplist", found));
        });
        server.route("shopping/shopGoods", req -> {
            for (Map<String, Object> shop : shops) {
                if (shop.get("id").equals(req.get("shopId"))) {
                    return ok(obj("shoplist", obj("content", goods(shop))));
                }
            }
            throw new BackendServer.Fail("店铺不存在");
        });
        server.route("shopping/goodsList", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Object> goods = new ArrayList<>();
            for (Map<String, Object> shop : shops) {
                if (m.phone.equals(shop.get("phone"))) {
                    goods.addAll(goods(shop));
                }
            }
            return ok(BackendServer.pageBody(goods, req.page("p"), 10));
        });
        server.route("shopping/myOrder", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Store.Trade t : m.trades) {
                Store.Order o = store.orders.get(t.orderNo);
                if (o != null) {
                    orders.add(obj("order_no", o.orderId, "create_time", o.time, "mobile_no", o.mobile, "trans_amount", money(o.amount)));
                }
            }
            return ok(BackendServer.pageBody(orders, req.page("p"), 10));
        });
        server.route("shopping/merProduct", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Device d : store.devices.values()) {
                if (d.merchantNo.equals(m.merchantNo)) {
                    Store.Product p = store.products.get(d.bpId);
                    list.add(obj("type_name", d.typeName, "SN", d.sn, "bp_name", p == null ? "" : p.name));
                }
            }
            return ok(obj("prcductlist", list));
        });
        server.route("terminalApply/queryTerminalType", req -> {
            store.merchant(req, "merchantNo");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] type : terminalTypes) {
                list.add(obj("hp_id", type[0], "hp_name", type[1]));
            }
            return ok(list);
        });
        server.route("terminalApply/addTerminalApply", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            String name = null;
            for (String[] type : terminalTypes) {
                if (type[0].equals(req.get("productType"))) {
                    name = type[1];
                }
            }
            check(name != null, "请选择要申请的设备");
            String address = req.need("address", "请输入地址");
            store.useSms(req.get("mobile"), "100040", req.get("code"));
            m.terminalApplies.add(0, obj("hp_name", name, "status", "0", "mark", "", "create_time",
                    String.valueOf(System.currentTimeMillis()), "merchant_name", m.merchantName, "merchant_no", m.merchantNo,
                    "mobilephone", req.get("mobile"), "agent_name", "代理商" + m.agentNo, "address", address));
            return ok("申请已提交", null);
        });
        server.route("terminalApply/terminalApplyRecord", req ->
                ok(BackendServer.pageBody(store.merchant(req, "merchantNo").terminalApplies, req.page("p"), 10)));
    }

    private void shop(String id, String name, String keeper, String phone, String address, String[][] goods) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] g : goods) {
            list.add(obj("name", g[0], "shop_price", g[1], "goods_img", "banner?id=goods" + id));
        }
        shops.add(obj("id", id, "shop_name", name, "shopkeeper", keeper, "phone", phone, "shop_address", address,
                "goods", list));
    }

    /** the shop's goods with their image addresses on this server */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> goods(Map<String, Object> shop) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : (List<Map<String, Object>>) shop.get("goods")) {
            list.add(obj("name", g.get("name"), "shop_price", g.get("shop_price"), "goods_img", server.baseUrl() + g.get("goods_img")));
        }
        return list;
    }

    private List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> shop : shops) {
            rows.add(obj("id", shop.get("id"), "shop_name", shop.get("shop_name"), "shopkeeper", shop.get("shopkeeper"),
                    "phone", shop.get("phone"), "shop_address", shop.get("shop_address")));
        }
        return rows;
    }
}
