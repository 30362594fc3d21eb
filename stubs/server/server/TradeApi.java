// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static server.BackendServer.Raw;
import static server.BackendServer.Req;
import static server.BackendServer.amount;
import static server.BackendServer.check;
import static server.BackendServer.money;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, collection and trade: gather codes and what a merchant may
 * collect, reader work keys, shop orders and bill numbers, card authentication and real-name
 * check, the card trade itself (mer/merGather, mer/czfPayment), signatures, acquiring merchants,
 * quick pay, and the QR payment page.
 */
class TradeApi {

    private final BackendServer server;
    private final Store store;
    private final Map<String, List<Map<String, Object>>> acquirers = new HashMap<>();

    TradeApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.route("gather/getGatherCode", this::gatherCode);
        server.route("gather/gatherUserable", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            return ok(obj("zfpos", store.can(m, "zfpos"), "pos", store.can(m, "pos"), "fast", store.can(m, "fast"),
                    "qr", store.can(m, "qr")));
        });
        server.route("gather/updateGatherCode", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            m.gatherCodeEnabled = !"0".equals(req.get("status"));
            return ok(m.gatherCodeEnabled ? "收款码已启用" : "收款码已禁用", null);
        });
        server.route("gather/gatherProcess", this::payPage);
        server.route("gather/gatherPay", this::qrPay);
        server.route("mer/workKey", req -> {
            String sn = req.need("deviceSn", "机具号为空");
            Store.Device d = store.devices.get(sn);
            if (d == null) {
                d = new Store.Device();
                d.sn = sn;
                store.devices.put(sn, d);
            }
            d.typeName = req.get("deviceName", d.typeName);
            d.workKey = workKey() + workKey() + workKey();
            return ok(obj("deviceSn", sn, "workKey", d.workKey));
        });
        server.route("mer/shopOrderShow", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            return ok(orderBody(m, store.newOrder(m, amount(req, "amount"))));
        });
        server.route("mer/billNo", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            String billNo = BackendServer.date(System.currentTimeMillis(), "yyMMdd") + store.nextId();
            store.bills.put(billNo, m.merchantNo);
            return ok(obj("orderId", billNo));
        });
        server.route("card/auth", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            String cardNo = req.need("cardNo", "刷卡数据异常");
            String[] bank = Store.bank(cardNo);
            boolean mustValidate = !m.verifiedCards.contains(cardNo) && amount(req, "amount").compareTo(new BigDecimal(1000)) >= 0;
            // the full number: the app masks it for display and sends it back for the cardholder check
            return ok(obj("cardBin", obj("cardType", bank == null ? "借记卡" : bank[1], "cardNo", cardNo,
                    "bankName", bank == null ? "其他银行" : bank[0]), "mustValidate", mustValidate));
        });
        server.route("card/verifyMobileCode", req -> {
            store.approved(req, "merchantNo");
            String mobile = req.need("mobile", "请输入手机号");
            check(mobile.matches("1\\d{10}"), "请输入正确手机号");
            store.sendSms(mobile, "100031");
            return ok("验证码已发送", null);
        });
        server.route("card/verifyUser", req -> {
            Map<String, String> data = server.decryptData(req.get("data"));
            Store.Merchant m = store.merchants.get(data.get("merchantNo"));
            check(m != null, "商户不存在");
            String error = Store.idCardError(data.get("idCred"));
            check(error == null, "身份证号有误");
            check(data.get("name") != null && !data.get("name").isEmpty(), "请输入持卡人姓名");
            store.useSms(data.get("mobileNo"), "100031", String.valueOf(data.get("verifyCode")));
            m.verifiedCards.add(data.get("cardNo"));
            return ok("认证成功", null);
        });
        server.route("mer/merGather", req -> gather(req, false));
        server.route("mer/czfPayment", req -> gather(req, true));
        server.route("mer/signUpload", req -> {
            check(!req.files.isEmpty(), "签名图片为空");
            BackendServer.Part part = req.files.get(0);
            Store.Trade t = store.trades.get(part.name);
            check(t != null, "交易不存在");
            t.sign = part.data;
            return ok("上传成功", null);
        });
        server.route("mer/signImg", req -> {
            Store.Trade t = store.trades.get(req.get("orderId"));
            check(t != null && t.sign != null, "签名不存在");
            return new Raw(t.sign, "image/png");
        });
        server.route("mer/getZfZxMerTypeList", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            List<Map<String, Object>> list = new ArrayList<>();
            // the instant collection asks too: a merchant without VIP collection has no categories to pick
            for (String[] type : store.can(m, "zfpos") ? TYPES : new String[0][]) {
                list.add(obj("sys_name", type[1], "sys_value", type[0]));
            }
            return ok(list);
        });
        server.route("mer/getZfAcqMerchatTypeList", this::acquirers);
        server.route("mer/getAcqMerchatTypeList", this::acquirers);
        server.route("preFastPay", this::preFastPay);
        server.route("valFastPay", this::valFastPay);
        server.route("queryFastPay", req -> {
            Map<String, Object> pay = store.quickPays.get(req.get("orderNo"));
            check(pay != null, "订单不存在");
            confirm(pay);
            String status = (String) pay.get("status");
            return ok(obj("resultCode", "SUCCESS".equals(status) ? "0" : "FAIL".equals(status) ? "2" : "3",
                    "amount", pay.get("amount"), "resMsg", pay.get("resMsg")));
        });
        server.route("checkPassage", req -> ok(obj("passage", store.can(store.approved(req, "merchantNo"), "fast") ? "1" : "0")));
        server.route("preFastPayByFront", req -> {
            Store.Product p = store.inUse(store.approved(req, "merchantNo"));
            check(p != null, "商户尚未开通收款服务");
            return ok(obj("fee", money(amount(req, "amount").multiply(p.creditRate).divide(new BigDecimal(100)))));
        });
        server.route("getServiceRate", req -> ok(Store.serviceRate()));
    }

    static final String[][] TYPES = {{"5812", "餐饮"}, {"5311", "百货"}, {"5411", "超市"}, {"7011", "酒店"}, {"5541", "加油"}};

    private Object gatherCode(Req req) {
        Store.Merchant m = store.approved(req, "merchantNo");
        String source = req.get("source", "1");
        String cap = "2".equals(source) ? "fast" : "3".equals(source) ? "qr" : "5".equals(source) ? "zfpos" : "pos";
        check(store.can(m, cap), "未开通该收款方式");
        if ("1".equals(source) || "4".equals(source) || "5".equals(source)) {
            store.bindDevice(m, req.need("sn", "请先连接机具"), "");
        }
        if ("3".equals(source)) {
            check(m.gatherCodeEnabled, "收款码已禁用");
        }
        boolean t0Full = todayT0(m).compareTo(Store.T0_DAY_LIMIT) >= 0;
        Store.User owner = store.owner(m);
        return ok(obj("settleMent", "3", "t0_turn_t1", t0Full ? "1" : "0",
                "msg", t0Full ? "今日T0额度已用完，是否转为T1到账？" : "", "gatherCode", m.gatherCode,
                "ip", server.hostUrl().substring("http://".length()), "pay_pwd", owner != null && owner.payPwdHash != null ? "1" : "0"));
    }

    private static BigDecimal todayT0(Store.Merchant m) {
        BigDecimal sum = BigDecimal.ZERO;
        String today = BackendServer.date(System.currentTimeMillis(), "yyyyMMdd");
        for (Store.Trade t : m.trades) {
            if ("0".equals(t.settlementMethod) && today.equals(BackendServer.date(t.time, "yyyyMMdd"))) {
                sum = sum.add(t.amount);
            }
        }
        return sum;
    }

    static Map<String, Object> orderBody(Store.Merchant m, Store.Order o) {
        return obj("amount", money(o.amount), "accountName", m.accountName, "merchantNo", m.merchantName,
                "orderId", o.orderId, "mobile", o.mobile, "czfOrderId", o.czfOrderId);
    }

    /** a TDES key (32 hex) and its check value (8 hex) */
    private String workKey() throws Exception {
        byte[] key = new byte[16];
        store.random.nextBytes(key);
        byte[] full = new byte[24];
        System.arraycopy(key, 0, full, 0, 16);
        System.arraycopy(key, 0, full, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(full, "DESede"));
        byte[] check = cipher.doFinal(new byte[8]);
        StringBuilder sb = new StringBuilder();
        for (byte b : key) {
            sb.append(String.format("%02X", b & 0xff));
        }
        for (int i = 0; i < 4; i++) {
            sb.append(String.format("%02X", check[i] & 0xff));
        }
        return sb.toString();
    }

    /** the card trade of an order: checks order, bill number and PIN, then books it */
    private Object gather(Req req, boolean recharge) {
        Store.Merchant m = store.approved(req, "merchantNo");
        Store.Order o = store.orders.get(req.get("orderNo"));
        check(o != null && o.merchantNo.equals(m.merchantNo), "订单不存在");
        check(!o.paid, "订单已支付");
        check(amount(req, "amount").compareTo(o.amount) == 0, "交易金额与订单不符");
        check(m.merchantNo.equals(store.bills.get(req.get("billNo"))), "交易流水号无效");
        store.bills.put(req.get("billNo"), "");
        String cardNo = req.need("cardNo", "刷卡数据异常");
        String pwd = req.get("cardPwd");
        if (pwd.length() >= 256) {
            check(server.decrypt(pwd).matches("\\d{6}"), "密码格式错误");
        }
        if (recharge) {
            check(o.czfOrderId.equals(req.get("czfOrderNo")), "充值订单不存在");
        }
        String settle = "1".equals(req.get("fastGetMoney")) ? "1" : "0";
        check("1".equals(settle) || todayT0(m).add(o.amount).compareTo(Store.T0_DAY_LIMIT) <= 0, "今日T0额度不足，请选择T1到账");
        if (recharge) {
            ActivityApi.pack(store, o.activityEntityId);
        }
        Store.Trade t = store.book(m, o.amount, "1", settle, cardNo, req.get("divNo"), o);
        if (recharge) {
            ActivityApi.buyPoints(store, m, o.activityEntityId);
        }
        if ("1".equals(req.get("vipGather"))) {
            String acqNo = req.get("acqMerchantNo");
            List<Map<String, Object>> pool = acquirerPool(req.get("acqMerchantType", TYPES[0][0]));
            Map<String, Object> acq = pool.get(store.random.nextInt(pool.size()));
            for (Map<String, Object> a : pool) {
                if (a.get("zxMerNo").equals(acqNo)) {
                    acq = a;
                }
            }
            t.acqMerchantNo = (String) acq.get("zxMerNo");
            t.acqMerchantName = (String) acq.get("zxMerName");
        }
        return ok("交易成功", obj("orderId", t.id, "acqMerchantName", t.acqMerchantName, "acqMerchantNo", t.acqMerchantNo,
                "acqTerminalNo", t.acqTerminalNo, "cardNo", Store.mask(cardNo), "transType", "消费", "amount", money(t.amount),
                "transTime", BackendServer.date(t.time, "yyyy-MM-dd HH:mm:ss")));
    }

    /** the acquiring merchants of a category, made once: a batch of five is drawn per request */
    private List<Map<String, Object>> acquirerPool(String type) {
        return acquirers.computeIfAbsent(type, k -> {
            String name = TYPES[0][1];
            for (String[] t : TYPES) {
                if (t[0].equals(k)) {
                    name = t[1];
                }
            }
            List<Map<String, Object>> pool = new ArrayList<>();
            String[] cities = {"北京", "上海", "广州", "深圳", "杭州", "成都", "武汉", "南京"};
            for (int i = 0; i < cities.length * 3; i++) {
                pool.add(obj("zxMerNo", "898" + k + String.format("%08d", i + 1),
                        "zxMerName", cities[i % cities.length] + name + "商户" + (i / cities.length + 1) + "号店",
                        "zxPrice", "0.60", "price", "0.60"));
            }
            return pool;
        });
    }

    private Object acquirers(Req req) {
        Store.Merchant m = store.approved(req, "merchantNo");
        check(store.can(m, "zfpos"), "未开通VIP收款");
        List<Map<String, Object>> pool = new ArrayList<>(acquirerPool(req.need("merType", "请选择商户类型")));
        java.util.Collections.shuffle(pool, store.random);
        return ok(pool.subList(0, 5));
    }

    private Object preFastPay(Req req) {
        Store.Merchant m = null;
        for (Store.Merchant each : store.merchants.values()) {
            if (each.gatherCode.equals(req.get("gatherCode"))) {
                m = each;
            }
        }
        check(m != null && "4".equals(store.merStatus(m)), "收款码无效");
        check(store.can(m, "fast"), "未开通快捷收款");
        Store.User owner = store.owner(m);
        check(owner.payPwdHash != null, "您尚未设置支付密码");
        check(owner.payPwdHash.equals(Store.hash(server.decrypt(req.need("payPwd", "请输入支付密码")))), "支付密码错误");
        Store.Card card = null;
        for (Store.Card c : m.cards) {
            if (c.accountNo.equals(req.get("accountNo"))) {
                card = c;
            }
        }
        check(card != null, "请先绑定银行卡");
        check("贷记卡".equals(card.cardType), "快捷收款仅支持信用卡");
        check(req.get("cvv").matches("\\d{3}"), "请输入正确的CVV2码");
        check(card.effectiveDate.equals(req.get("expireDate")), "有效期不正确");
        String preMobile = req.get("preMobile", card.mobile);
        BigDecimal amount = amount(req, "amount");
        String orderId = "Q" + BackendServer.date(System.currentTimeMillis(), "yyyyMMdd") + store.nextId();
        store.quickPays.put(orderId, obj("merchantNo", m.merchantNo, "amount", money(amount), "accountNo", card.accountNo,
                "preMobile", preMobile, "settle", "2".equals(req.get("settlementMethod"))
                        || todayT0(m).add(amount).compareTo(Store.T0_DAY_LIMIT) > 0 ? "1" : "0", "status", "WAIT", "resMsg", ""));
        store.sendSms(preMobile, "");
        return ok(orderId);
    }

    private Object valFastPay(Req req) {
        Map<String, Object> pay = store.quickPays.get(req.get("orderId"));
        check(pay != null && "WAIT".equals(pay.get("status")), "订单不存在或已处理");
        store.useSms((String) pay.get("preMobile"), "", req.get("yzm"));
        pay.put("status", "LOADING");
        pay.put("paidAt", System.currentTimeMillis());
        confirm(pay);
        return ok(obj("trans_status", pay.get("status"), "amount", pay.get("amount")));
    }

    /** the bank answers a verified quick pay store.quickPayDelay after it: till then it is processing, then booked */
    private void confirm(Map<String, Object> pay) {
        if ("LOADING".equals(pay.get("status"))
                && System.currentTimeMillis() >= (Long) pay.get("paidAt") + store.quickPayDelay) {
            Store.Merchant m = store.merchants.get((String) pay.get("merchantNo"));
            Store.Trade t = store.book(m, new BigDecimal((String) pay.get("amount")), "4", (String) pay.get("settle"),
                    (String) pay.get("accountNo"), "", null);
            pay.put("status", "SUCCESS");
            pay.put("tradeId", t.id);
        }
    }

    /** the H5 page the QR code opens: the payer enters the amount and pays */
    private Object payPage(Req req) {
        Store.Merchant m = byGatherCode(req.get("gatherCode"));
        String amount = req.get("amount");
        return Raw.html("向" + m.merchantName + "付款", "<form method=\"post\" action=\"gatherPay\">"
                + "<input type=\"hidden\" name=\"gatherCode\" value=\"" + m.gatherCode + "\">"
                + "<input type=\"hidden\" name=\"orderNo\" value=\"" + req.get("orderNo") + "\">"
                + "<input type=\"hidden\" name=\"settleMent\" value=\"" + req.get("settleMent") + "\">"
                + "<p>金额(元)：<input name=\"amount\" value=\"" + amount + "\"" + (amount.isEmpty() ? "" : " readonly") + "></p>"
                + "<p><label><input type=\"radio\" name=\"payMethod\" value=\"3\" checked>微信</label>"
                + "<label><input type=\"radio\" name=\"payMethod\" value=\"2\">支付宝</label></p>"
                + "<button type=\"submit\">确认付款</button></form>");
    }

    private Object qrPay(Req req) {
        Store.Merchant m = byGatherCode(req.get("gatherCode"));
        Store.Order o = store.orders.get(req.get("orderNo"));
        check(o == null || (o.merchantNo.equals(m.merchantNo) && !o.paid), "订单已支付");
        BigDecimal amount = o == null ? amount(req, "amount") : o.amount;
        Store.Trade t = store.book(m, amount, "2".equals(req.get("payMethod")) ? "2" : "3",
                "1".equals(req.get("settleMent")) ? "1" : "0", "", "", o);
        return Raw.html("支付成功", "<p>已向" + m.merchantName + "付款" + money(amount) + "元</p><p>订单号：" + t.id + "</p>");
    }

    private Store.Merchant byGatherCode(String code) {
        for (Store.Merchant m : store.merchants.values()) {
            if (m.gatherCode.equals(code)) {
                check(m.gatherCodeEnabled && store.can(m, "qr"), "收款码已停用");
                return m;
            }
        }
        throw new BackendServer.Fail("收款码无效");
    }
}
