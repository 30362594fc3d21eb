// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.BackendServer.Req;
import static server.BackendServer.amount;
import static server.BackendServer.check;
import static server.BackendServer.money;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, records and wallet: collection records by day and their
 * details, the dashboard figures, the balance, settlement records, and withdrawals.
 */
class RecordApi {

    static final String[] PAY_METHODS = {"", "刷卡", "支付宝", "微信", "快捷", "银联二维码"};
    static final String[] SETTLE_STATUS = {"未结算", "已结算", "结算中"};

    private final BackendServer server;
    private final Store store;

    RecordApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        for (String path : new String[]{"selectCollectionRecordV22", "selectCollectionRecord", "selectCollectionRecordByParam"}) {
            server.route("collectionRecord/" + path, this::records);
        }
        for (String path : new String[]{"selectCollectionRecordDetailV22", "selectCollectionRecordDetail"}) {
            server.route("collectionRecord/" + path, req -> ok(detail(trade(store.merchant(req, "merchantNo"), req.get("orderNo")))));
        }
        server.route("collectionRecord/selectCollectionRecordStore", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> days = new ArrayList<>();
            for (Map.Entry<String, List<Store.Trade>> day : byDay(BackendServer.page(m.trades, req.page("p"), 10)).entrySet()) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Store.Trade t : day.getValue()) {
                    rows.add(obj("trans_time", String.valueOf(t.time), "trans_amount", money(t.amount), "pay_method", t.payMethod,
                            "pay_method_n", PAY_METHODS[Integer.parseInt(t.payMethod)], "nonce_str", t.nonce));
                }
                days.add(obj("trans_date", day.getKey(), "money", money(sum(m.trades, day.getKey(), null)), "listCount", rows));
            }
            return ok(days);
        });
        server.route("collectionRecord/selectAccountBalance", req -> ok(obj("balance", money(store.merchant(req, "userId").balance))));
        server.route("store/queryIndexInfo", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            return ok(obj("serviceNum", money(m.balance),
                    "money", money(sum(m.trades, BackendServer.date(System.currentTimeMillis(), "yyyy-MM-dd"), null)),
                    "bannerList", List.of(obj("banner_attachment", server.baseUrl() + "banner?id=1", "banner_link",
                            server.baseUrl() + "explanation", "banner_name", "帮助中心"))));
        });
        server.route("merchant/getTransAmount", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            String month = BackendServer.date(System.currentTimeMillis(), "yyyy-MM");
            BigDecimal total = BigDecimal.ZERO;
            for (Store.Trade t : m.trades) {
                if (BackendServer.date(t.time, "yyyy-MM").equals(month)) {
                    total = total.add(t.amount);
                }
            }
            return ok(obj("totalAmount", money(total)));
        });
        server.route("merchant/querySettle", this::settles);
        server.route("merchant/settleDetail", req -> ok(settleDetail(req)));
        server.route("settle/selectSettleInfoDetail", req -> ok(settleDetail(req)));
        server.route("settle/selectSettleMoney", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            check(m.balance.compareTo(Store.WITHDRAW_SINGLE_FEE) > 0, "暂无可提现金额");
            return ok(obj("money", money(m.balance), "serviceRate", Store.serviceRate()));
        });
        server.route("settle/valdataSettle", req -> {
            Store.Merchant m = checkWithdrawal(req);
            BigDecimal amount = amount(req, "settleAmount");
            check(amount.compareTo(m.balance) <= 0, "超出可提现金额");
            BigDecimal fee = Store.withdrawFee(amount);
            check(amount.compareTo(fee) > 0, "提现金额小于手续费");
            return ok(obj("fee", money(fee), "actualAmount", money(amount.subtract(fee))));
        });
        // the pay password was checked by valdataSettle just before; the app sends only the amount
        server.route("settle/commitSettleMoney", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            Store.Settle s = store.withdraw(m, amount(req, "settleAmount"), "2");
            return ok("提现申请已提交", obj("settleId", s.id, "fee", money(s.fee), "amount", money(s.amount)));
        });
        server.route("settle/selectSettleInfo", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            String to = "0".equals(req.get("endDate")) ? "" : req.get("endDate");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Settle s : m.settles) {
                if ("2".equals(s.settleType) && inRange(s.time, req.get("startDate"), to)
                        && (!req.has("status") || req.get("status").equals(s.status))) {
                    rows.add(obj("id", s.id, "amount", money(s.amount), "fee", money(s.fee), "status", s.status,
                            "createTime", s.time));
                }
            }
            int page = req.page("p");
            return ok(obj("nextPage", page * 10 < rows.size() ? String.valueOf(page + 1) : "0",
                    "cashDetail", BackendServer.page(rows, page, 10)));
        });
    }

    /** the merchant's withdrawal, checked with the pay password */
    private Store.Merchant checkWithdrawal(Req req) {
        Store.Merchant m = store.approved(req, "merchantNo");
        Store.User owner = store.owner(m);
        check(owner.payPwdHash != null, "您尚未设置支付密码");
        check(owner.payPwdHash.equals(Store.hash(server.decrypt(req.need("payPwd", "请输入支付密码")))), "支付密码错误");
        return m;
    }

    static boolean inRange(long time, String from, String to) {
        try {
            return (from.isEmpty() || time >= Long.parseLong(from)) && (to.isEmpty() || time <= Long.parseLong(to));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static Map<String, List<Store.Trade>> byDay(List<Store.Trade> trades) {
        Map<String, List<Store.Trade>> days = new LinkedHashMap<>();
        for (Store.Trade t : trades) {
            days.computeIfAbsent(BackendServer.date(t.time, "yyyy-MM-dd"), k -> new ArrayList<>()).add(t);
        }
        return days;
    }

    private static BigDecimal sum(List<Store.Trade> trades, String day, String settlementMethod) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Store.Trade t : trades) {
            if (BackendServer.date(t.time, "yyyy-MM-dd").equals(day) && (settlementMethod == null || settlementMethod.equals(t.settlementMethod))) {
                sum = sum.add(t.amount);
            }
        }
        return sum;
    }

    private Object records(Req req) {
        Store.Merchant m = store.merchant(req, "merchantNo");
        String status = req.get("settleSatatus");
        List<Store.Trade> found = new ArrayList<>();
        for (Store.Trade t : m.trades) {
            if ((!req.has("payMethod") || req.get("payMethod").equals(t.payMethod))
                    && (!req.has("settlementMethod") || req.get("settlementMethod").equals(t.settlementMethod))
                    && (status.isEmpty() || ("4".equals(status) ? "1".equals(t.settlementMethod) : status.equals(t.settleStatus)))
                    && inRange(t.time, req.get("sDate"), req.get("eDate"))) {
                found.add(t);
            }
        }
        List<Map<String, Object>> days = new ArrayList<>();
        for (Map.Entry<String, List<Store.Trade>> day : byDay(BackendServer.page(found, req.page("p"), 10)).entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Trade t : day.getValue()) {
                rows.add(obj("id", t.id, "order_no", t.orderNo, "trans_time", String.valueOf(t.time), "trans_amount", money(t.amount),
                        "pay_method", t.payMethod, "settlement_method", t.settlementMethod, "settle_status", t.settleStatus,
                        "settle_status_n", SETTLE_STATUS[Integer.parseInt(t.settleStatus)], "remark", t.remark));
            }
            days.add(obj("trans_date", day.getKey(), "t0Money", money(sum(found, day.getKey(), "0")),
                    "t1Money", money(sum(found, day.getKey(), "1")), "listCount", rows));
        }
        return ok(days);
    }

    /** a trade of the merchant by its id or its order number */
    private Store.Trade trade(Store.Merchant m, String orderNo) {
        for (Store.Trade t : m.trades) {
            if (t.id.equals(orderNo) || t.orderNo.equals(orderNo)) {
                return t;
            }
        }
        throw new BackendServer.Fail("交易不存在");
    }

    private Map<String, Object> detail(Store.Trade t) {
        Store.Merchant m = store.merchants.get(t.merchantNo);
        return obj("merchant_name", m.merchantName, "merchant_no", m.merchantNo, "device_sn", t.sn, "pay_method", t.payMethod,
                "account_no", Store.mask(t.cardNo), "bank_name", t.bankName, "acq_enname", "中国银联", "trans_type_n", "消费",
                "acq_serial_no", t.traceNo, "acq_batch_no", t.batchNo, "acq_reference_no", t.referenceNo,
                "acq_auth_no", t.authNo, "nonce_str", t.nonce, "order_no", t.orderNo, "trans_status_n", "交易成功",
                "trans_time", t.time, "settlement_method", t.settlementMethod,
                "settle_status_n", SETTLE_STATUS[Integer.parseInt(t.settleStatus)], "bp_name", t.bpName,
                "trans_amount", money(t.amount), "merchant_fee", money(t.fee), "verification_fee", money(t.verificationFee),
                "actual_fee", money(t.fee.subtract(t.verificationFee).subtract(t.deductionFee)),
                "deduction_fee", money(t.deductionFee), "merchant_price", "",
                "sign_img", t.sign == null ? "" : server.baseUrl() + "mer/signImg?orderId=" + t.id,
                "acq_merchant_name", t.acqMerchantName, "acq_merchant_no", t.acqMerchantNo, "acq_terminal_no", t.acqTerminalNo);
    }

    private Object settles(Req req) {
        Store.Merchant m = store.merchant(req, "merchantNo");
        String type = req.get("settleType");
        List<Store.Settle> found = new ArrayList<>();
        for (Store.Settle s : m.settles) {
            if ((type.isEmpty() || type.equals(s.settleType)) && inRange(s.time, req.get("startTime"), req.get("endTime"))) {
                found.add(s);
            }
        }
        Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        for (Store.Settle s : BackendServer.page(found, req.page("p"), 10)) {
            String day = BackendServer.date(s.time, "yyyy-MM-dd");
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(obj("id", s.id, "pay_method", s.payMethod,
                    "settle_type", s.settleType, "create_time", s.time, "out_amount", money(s.amount.subtract(s.fee))));
            totals.merge(day, s.amount.subtract(s.fee), BigDecimal::add);
        }
        List<Map<String, Object>> body = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> day : days.entrySet()) {
            body.add(obj("trans_date", day.getKey(), "money", totals.get(day.getKey()).doubleValue(), "listCount", day.getValue()));
        }
        return ok(body);
    }

    private Map<String, Object> settleDetail(Req req) {
        Store.Merchant m = store.merchant(req, "merchantNo");
        for (Store.Settle s : m.settles) {
            if (s.id.equals(req.get("settleId"))) {
                String pay = s.payMethod.isEmpty() ? "" : PAY_METHODS[Integer.parseInt(s.payMethod)];
                return obj("in_acc_no", Store.mask(s.inAccNo), "bank_name", s.bankName, "order_no", s.orderNo, "create_time", s.time,
                        "settle_type_n", "2".equals(s.settleType) ? "提现" : "1".equals(s.settleType) ? "T0" : "T1",
                        "settle_status", s.status, "settle_type", s.settleType, "pay_method_n", pay, "amount", money(s.amount),
                        "actual_fee", money(s.fee), "out_amount", money(s.amount.subtract(s.fee)), "fee_amount", money(s.fee),
                        "verification_fee", "0.00");
            }
        }
        throw new BackendServer.Fail("结算记录不存在");
    }
}
