// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.BackendServer.Req;
import static server.BackendServer.check;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, collection services (收款服务): the merchant's services and
 * their review state, applying for more, upgrading, correcting a rejected one, cancelling, and
 * binding readers to them.
 */
class ServiceApi {

    private final BackendServer server;
    private final Store store;

    ServiceApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.route("merchant/getProduct", this::myServices);
        server.route("merchant/upgradeProduct", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            String terminal = req.need("terminalNo", "请连接机具或扫码");
            Store.Device d = store.devices.get(terminal);
            check(d == null || d.merchantNo.isEmpty() || d.merchantNo.equals(m.merchantNo), "该机具已绑定其他商户");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Product p : store.products.values()) {
                if (p.bpType.equals(m.merchantType) && store.service(m, p.bpId) == null) {
                    list.add(product(server, p, null));
                }
            }
            return pageAnswer(list, req.page("p"), "");
        });
        server.route("merchant/fialMerCombo", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            Store.Service s = store.service(m, req.get("bpId"));
            check(s != null, "未申请该收款服务");
            return ok(detail(m, store.products.get(s.bpId), s.rejectedItems, s.fialCause, s.status));
        });
        server.route("merchant/onceMoreCombo", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            Store.Product p = store.products.get(req.get("bpId"));
            check(p != null, "产品不存在");
            Store.Service s = store.service(m, p.bpId);
            if (s != null && !"3".equals(s.status)) {
                return ok(obj("status", "1"));
            }
            Map<String, Object> detail = detail(m, p, List.of(), "", "0");
            if (complete(detail)) {
                apply(m, p, req);
                return ok("申请成功", obj("status", "1"));
            }
            return ok(detail);
        });
        server.route("merchant/onceMoreIntoPieces", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            Store.Product p = store.products.get(req.get("bpId"));
            check(p != null, "产品不存在");
            Store.Service s = store.service(m, p.bpId);
            check(s == null || "3".equals(s.status), "已申请该收款服务");
            fields(m, req);
            store.savePhotos(m, req.files, p);
            apply(m, p, req);
            return ok("申请成功", null);
        });
        server.route("merchant/updateMerInfo", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            Store.Service s = store.service(m, req.get("bpId"));
            check(s != null && "3".equals(s.status), "该收款服务不需要修改");
            fields(m, req);
            store.savePhotos(m, req.files, store.products.get(s.bpId));
            store.submit(m, s.bpId, s.sn, s.pasmNo);
            return ok("提交成功，等待审核", null);
        });
        server.route("merchant/awayApplication", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            Store.Service s = store.service(m, req.get("bpId"));
            check(s != null && !"4".equals(s.status), "该收款服务不能取消");
            m.services.remove(s);
            return ok("已取消申请", null);
        });
        server.route("merchant/terminalBinding", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            Store.Service s = store.service(m, req.get("bpId"));
            check(s != null && "4".equals(s.status), "该收款服务未开通");
            check("1".equals(store.products.get(s.bpId).relyHardware), "该收款服务无需绑定机具");
            store.bindDevice(m, req.need("sn", "请先连接机具"), s.bpId);
            return ok("绑定成功", null);
        });
        server.route("merchant/boundTerminal", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Device d : store.devices.values()) {
                if (d.merchantNo.equals(m.merchantNo) && (!req.has("bpId") || req.get("bpId").equals(d.bpId))) {
                    list.add(obj("image_url", "", "type_name", d.typeName, "sn", d.sn));
                }
            }
            return ok(obj("terList", list));
        });
        server.route("merchant/checkSuperCodeSn", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            check(!m.pasmNo.isEmpty() || !m.sn.isEmpty(), "请先激活超级激活码");
            return ok(null);
        });
    }

    /** a product as a list row (ContentBean / ServiceInfo content) */
    static Map<String, Object> product(BackendServer server, Store.Product p, Store.Service s) {
        return obj("bp_id", p.bpId, "bp_name", p.name, "bp_type", p.bpType, "remark", p.remark,
                "link", server.baseUrl() + "merchant/productDetail?bpId=" + p.bpId, "rely_hardware", p.relyHardware,
                "status", s == null ? "0" : s.status, "up_flag", "", "jh_code", s == null ? "" : s.jhCode, "using_flag", "");
    }

    private Object myServices(Req req) {
        Store.Merchant m = store.merchant(req, "merchantNo");
        List<Map<String, Object>> list = new ArrayList<>();
        String inUse = "";
        for (Store.Service s : m.services) {
            Store.Product p = store.products.get(s.bpId);
            Map<String, Object> row = product(server, p, s);
            if ("3".equals(s.status)) {
                row.put("remark", s.fialCause);
            }
            if ("4".equals(s.status)) {
                if (inUse.isEmpty()) {
                    inUse = s.bpId;
                    row.put("using_flag", "1");
                }
                for (Store.Product other : store.products.values()) {
                    if (other.bpType.equals(p.bpType) && store.service(m, other.bpId) == null) {
                        row.put("up_flag", "1");
                    }
                }
            }
            list.add(row);
        }
        return pageAnswer(list, req.page("p"), inUse);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> pageAnswer(List<Map<String, Object>> list, int page, String error) {
        Map<String, Object> answer = ok(BackendServer.pageBody(list, page, 10));
        ((Map<String, Object>) answer.get("header")).put("error", error);
        return answer;
    }

    private void apply(Store.Merchant m, Store.Product p, Req req) {
        if (req.has("sn")) {
            store.bindDevice(m, req.get("sn"), p.bpId);
        }
        Store.Service s = store.submit(m, p.bpId, req.get("sn"), req.get("pasmNo"));
        if ("1".equals(req.get("isUpgraded"))) {          //更换通道: 审核通过后用新服务收款
            m.services.remove(s);
            m.services.add(0, s);
        }
    }

    /** the changed items of a (re)submission */
    private static void fields(Store.Merchant m, Req req) {
        if (req.has("id_card_no")) {
            String error = Store.idCardError(req.get("id_card_no"));
            check(error == null, error);
            m.idCardNo = req.get("id_card_no");
        }
        if (req.has("account_no")) {
            String[] bank = MerchantApi.debitBank(req.get("account_no"));
            m.accountNo = req.get("account_no");
            m.bankName = bank[0];
        }
        m.accountType = req.get("account_type", m.accountType);
        m.accountName = req.get("account_name", m.accountName);
        m.zhName = req.get("zh_name", m.zhName);
        m.cnapsNo = req.get("cnaps_no", m.cnapsNo);
        m.zhAddress = req.get("zh_address", m.zhAddress);
        m.address = req.get("address", m.address);
        m.cardAccountNo = req.get("cardAccountNo", m.cardAccountNo);
    }

    /** true when no photo, business or account item of a detail has to be (re)submitted */
    @SuppressWarnings("unchecked")
    private static boolean complete(Map<String, Object> detail) {
        for (String section : new String[]{"itemPhoto", "management", "itemPrayer"}) {
            for (Map<String, Object> item : (List<Map<String, Object>>) detail.get(section)) {
                if ("2".equals(item.get("status"))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** ServerPhotoInfo.body: the items of a service, "2" where they must be (re)submitted */
    private Map<String, Object> detail(Store.Merchant m, Store.Product p, java.util.Collection<String> redo, String cause, String status) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (int item : p.photos) {
            String id = String.valueOf(item);
            boolean has = m.photos.containsKey(id);
            photos.add(obj("mri_id", id, "status", redo.contains(id) || !has ? "2" : "1", "item_name", store.photoItems.get(item),
                    "photo", item == 8 || item == 16 ? "1" : "0", "content", has ? store.photoUrl(m, id) : ""));
        }
        String[][] prayer = {{"1", "账户类型", m.accountType}, {"2", "开户名", m.accountName}, {"3", "结算账号", m.accountNo},
                {"4", "开户支行", m.zhName}, {"5", "联行号", m.cnapsNo}, {"6", "身份证号", m.idCardNo},
                {"7", "法人姓名", m.accountName}, {"15", "开户地区", m.zhAddress}};
        List<Map<String, Object>> prayers = new ArrayList<>();
        for (String[] row : prayer) {
            prayers.add(obj("mri_id", row[0], "status", redo.contains(row[0]) || row[2].isEmpty() ? "2" : "1",
                    "content", row[2], "item_name", row[1]));
        }
        return obj("itemPhoto", photos,
                "merInfo", obj("merchant_name", m.merchantName, "lawyer", m.accountName, "id_card_no", m.idCardNo, "sn", m.sn),
                "management", List.of(obj("mri_id", "7", "status", redo.contains("7") || m.address.isEmpty() ? "2" : "1",
                        "content", m.address, "item_name", "经营地址", "sys_name", "经营地址")),
                "itemPrayer", prayers,
                "rateList", List.of(obj("service_name", p.name, "card_type", "借记卡", "rate", p.debitRate + "%"),
                        obj("service_name", p.name, "card_type", "贷记卡", "rate", p.creditRate + "%")),
                "quotaList", List.of(obj("service_name", p.name, "card_type", "借记卡", "holidays_mark", "节假日可用",
                        "single_count_amount", "50000", "single_day_amount", "200000", "single_daycard_count", "5"),
                        obj("service_name", p.name, "card_type", "贷记卡", "holidays_mark", "节假日可用",
                        "single_count_amount", "20000", "single_day_amount", "100000", "single_daycard_count", "3")),
                "fialCause", cause, "remark", p.remark, "status", status);
    }
}
