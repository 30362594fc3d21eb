// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.BackendServer.Raw;
import static server.BackendServer.Req;
import static server.BackendServer.check;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, merchant registration (进件): products by reader or code, the
 * items a product asks for, the checks of name, ID number, bank card and branch, the submission
 * (which creates the merchant number) and the merchant status.
 */
class MerchantApi {

    private final BackendServer server;
    private final Store store;

    MerchantApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.route("merchant/getMerStatus", req -> ok(obj("status", store.merStatus(store.merchant(req, "merchantNo")))));
        server.route("merchant/getMerProduct", this::products);
        server.route("merchant/superJhCode", req -> ok(obj("pasmNo", store.issueCode())));
        server.route("merchant/getRequire", this::require);
        server.route("merchant/checkMerName", req -> {
            String name = req.need("merchantName", "请输入商户名称");
            for (String word : new String[]{"银行", "金融", "支付", "证券", "保险"}) {
                check(!name.contains(word), "商户名称不能含有\"" + word + "\"");
            }
            for (Store.Merchant m : store.merchants.values()) {
                check(!name.equals(m.merchantName) || !"4".equals(store.merStatus(m)), "商户名称已存在");
            }
            return ok(null);
        });
        server.route("merchant/regAgeScope", req -> {
            String error = Store.idCardError(req.get("id_card_no"));
            check(error == null, error);
            return ok(null);
        });
        server.route("merchant/checkSettleAccountNo", req -> ok(debitBank(req.get("settleAccountNo"))[0]));
        server.route("merchant/getBankAndCnap", this::branches);
        server.route("merchant/BaseInfoCheck", req -> {
            String error = Store.idCardError(req.get("id_card_no"));
            check(error == null, error);
            String[] bank = debitBank(req.get("account_no"));
            check(req.get("account_name").matches("[\\u4e00-\\u9fa5a-zA-Z·•]{1,30}"), "请输入正确的开户名");
            check(req.get("cnaps_no").matches("\\d{12}") && req.get("cnaps_no").startsWith(bankNumber(bank[2])),
                    "开户支行与结算卡不符");
            return ok(null);
        });
        server.route("merchant/merInfoAdd", this::merInfoAdd);
        server.route("autoCheck/getAutoMbpChannel", req -> ok(obj("autoMbpChannel", "LINKFACE")));
        server.route("merchant/checkActivitySwitch", req -> ok(obj("switch", "018".equals(req.get("activityNo")) ? "1" : "0")));
        server.route("merchant/hack", req -> {
            boolean live = !req.files.isEmpty() && req.files.get(0).data.length > 0;
            return ok(live ? "认证通过" : "未检测到活体", obj("hackFalg", live ? "1" : "0"));
        });
        server.route("merchant/mcc", req -> ok(List.of(
                obj("sys_value", "1101", "sys_name", "餐饮", "array", List.of(obj("sys_value", "5812", "sys_name", "餐馆"),
                        obj("sys_value", "5814", "sys_name", "快餐店"))),
                obj("sys_value", "1102", "sys_name", "零售", "array", List.of(obj("sys_value", "5311", "sys_name", "百货商店"),
                        obj("sys_value", "5411", "sys_name", "超市"))))));
        server.route("merchant/getAddressLimit", req -> ok(obj("addressLimit", "0")));
        server.route("merchant/photo", req -> {
            byte[] photo = store.merchant(req, "merchantNo").photos.get(req.get("itemId"));
            check(photo != null, "照片不存在");
            return new Raw(photo, "image/jpeg");
        });
        server.route("merchant/productDetail", req -> {
            Store.Product p = store.products.get(req.get("bpId"));
            check(p != null, "产品不存在");
            return Raw.html(p.name, "<p>" + p.remark + "</p><p>" + ("1".equals(p.relyHardware) ? "需要连接刷卡机具" : "无需机具")
                    + "</p>");
        });
    }

    /** products offered for a reader (sn) or an activation code (pasmNo), less those the merchant has */
    private Object products(Req req) {
        if ("simpleInlet".equals(req.get("simpleInlet"))) {
            return ok(obj("pasmNo", store.issueCode()));
        }
        String agentNo;
        if (req.has("sn")) {
            Store.Device d = store.devices.get(req.get("sn"));
            check(d == null || d.merchantNo.equals(req.get("merchantNo")) || !"4".equals(store.merStatus(store.merchants.get(d.merchantNo))),
                    "该机具已绑定其他商户");
            agentNo = d == null ? Store.DEFAULT_AGENT : d.agentNo;
        } else {
            agentNo = store.activationCodes.get(req.need("pasmNo", "请先连接机具或扫码"));
            check(agentNo != null, "无效的激活码");
        }
        Store.Merchant m = store.merchants.get(req.get("merchantNo"));
        String bpType = req.get("bpType", "0");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Product p : store.products.values()) {
            if (("0".equals(bpType) || bpType.equals(p.bpType)) && (m == null || store.service(m, p.bpId) == null)) {
                list.add(ServiceApi.product(server, p, null));
            }
        }
        return ok(obj("agentNo", agentNo, "parentNode", Store.PARENT_NODE, "res", BackendServer.pageBody(list, req.page("p"), 10)));
    }

    private Object require(Req req) {
        Store.Product p = store.products.get(req.get("bpId"));
        check(p != null, "请先选择业务产品");
        List<Map<String, Object>> photos = new ArrayList<>();
        for (int item : p.photos) {
            photos.add(obj("item_id", item, "item_name", store.photoItems.get(item), "photo", item == 8 || item == 16 ? "1" : "0",
                    "remark", "请上传清晰的" + store.photoItems.get(item)));
        }
        return ok(obj("ariList", photos, "prayerList", List.of(obj("item_id", 7, "item_name", "经营地址", "photo", "0", "remark", ""),
                obj("item_id", 4, "item_name", "结算银行卡", "photo", "0", "remark", ""))));
    }

    /** {bankName, cardType, bankCode} of a valid debit card */
    static String[] debitBank(String cardNo) {
        check(Store.luhn(cardNo), "请输入有效的银行卡号");
        String[] bank = Store.bank(cardNo);
        check(bank != null, "暂不支持该银行");
        check("借记卡".equals(bank[1]), "结算卡须为借记卡");
        return bank;
    }

    /** the first digits of a bank's CNAPS numbers */
    static String bankNumber(String bankCode) {
        switch (bankCode) {
            case "ICBC": return "102";
            case "ABC": return "103";
            case "BOC": return "104";
            case "CCB": return "105";
            case "COMM": return "301";
            default: return "308";
        }
    }

    private Object branches(Req req) {
        String city = req.need("cityName", "请选择开户地区").replace("市", "");
        String[] bank = Store.bank(req.get("account_no"));
        check(bank != null, "未查询到支行信息");
        String cityCode = String.format("%04d", Math.abs(city.hashCode()) % 10000);
        List<Map<String, Object>> list = new ArrayList<>();
        String[] names = {"分行营业部", "中心支行", "开发区支行"};
        for (int i = 0; i < names.length; i++) {
            list.add(obj("bank_name", bank[0] + city + names[i], "cnaps_no", bankNumber(bank[2]) + cityCode + String.format("%05d", i + 1)));
        }
        return ok(list);
    }

    /** the merchant's application: creates the merchant number; reviewed later (Store.refreshReview) */
    private Object merInfoAdd(Req req) {
        Store.User u = store.userById(req.get("userId"));
        check(u != null && "1".equals(u.manage), "用户不存在");
        Store.Merchant m = store.merchants.get(u.merchantNo);
        check(m == null || !"4".equals(store.merStatus(m)), "已开通收款服务");
        Store.Product p = store.products.get(req.get("bpId"));
        check(p != null, "请先选择业务产品");
        check(req.has("merchantName"), "请输入商户名称");
        String error = Store.idCardError(req.get("id_card_no"));
        check(error == null, error);
        String[] bank = debitBank(req.get("account_no"));
        check(req.has("sn") || req.has("pasmNo"), "请先连接机具或扫码");
        if (m == null) {
            m = store.newMerchant(u);
        }
        m.merchantName = req.get("merchantName");
        u.userName = m.merchantName;
        m.address = req.get("address");
        m.merchantType = req.get("merchantType", p.bpType);
        m.idCardNo = req.get("id_card_no");
        m.accountNo = req.get("account_no");
        m.bankName = req.get("bank_name", bank[0]);
        m.accountName = req.get("account_name");
        m.accountType = req.get("account_type", "对私");
        m.zhName = req.get("zh_name");
        m.zhAddress = req.get("zh_address");
        m.cnapsNo = req.get("cnaps_no");
        m.businessType = req.get("business_type");
        m.industryType = req.get("industryType");
        m.agentNo = req.get("agentNo", Store.DEFAULT_AGENT);
        m.parentNode = req.get("parentNode", Store.PARENT_NODE);
        m.sn = req.get("sn");
        m.pasmNo = "-1".equals(req.get("pasmNo")) ? "" : req.get("pasmNo");     //推荐进件不带激活码: -1
        m.cardAccountNo = req.get("cardAccountNo");
        store.savePhotos(m, req.files, p);
        if (!m.sn.isEmpty()) {
            store.bindDevice(m, m.sn, p.bpId);
        }
        store.submit(m, p.bpId, m.sn, m.pasmNo);
        return ok("资料提交成功，请等待审核", obj("merchantNo", m.merchantNo));
    }
}
