// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.BackendServer.Req;
import static server.BackendServer.amount;
import static server.BackendServer.check;
import static server.BackendServer.date;
import static server.BackendServer.money;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, integral, coupons and activities: the happy-send activity and
 * its withdrawal, the encouragement fund (daily sign-in bonus, its use against trade fees), and
 * the points packages bought by card (超级积分) and their use.
 */
class ActivityApi {

    /** points packages: id, name, price (yuan), days, points, gift points */
    static final Object[][] PACKAGES = {{"1", "100元积分包", "100.00", 30, 10000, 1000}, {"2", "500元积分包", "500.00", 90, 50000, 8000}};

    private final Store store;

    ActivityApi(BackendServer server) {
        this.store = server.store;
        for (Object[] p : PACKAGES) {
            store.stock.put((String) p[0], 100);
        }
        server.route("activity/happySendActivity", req -> ok(happy(store.merchant(req, "merchantNo"))));
        server.route("activity/happySendWithdrawals", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            Store.Happy h = reached(m, req.get("serviceId"));
            return ok(obj("bankName", m.bankName, "bankNo", m.accountNo, "serviceRate", Store.serviceRate(),
                    "frozenAmout", money(h.price)));
        });
        server.route("settle/hlsCash", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            Store.Happy h = reached(m, String.valueOf(m.happy == null ? "" : m.happy.cashServiceId));
            // the frozen amount is released and paid out to the settlement card, less the withdrawal fee
            m.balance = m.balance.add(h.price);
            store.withdraw(m, h.price, "2");
            h.status = "4";
            return ok("提取成功", null);
        });
        server.route("coupon/bonusCount", req -> ok(obj("money", store.bonusBalance(store.merchant(req, "mer_no")).doubleValue())));
        server.route("activity/signinReturn", this::signInfo);
        server.route("activity/superReturn", this::signInfo);
        server.route("coupon/sign", req -> {
            Store.Merchant m = store.approved(req, "mer_no");
            String today = date(System.currentTimeMillis(), "yyyy-MM-dd");
            check(!today.equals(m.lastSignDay), "已达到当日最大签到次数");
            m.lastSignDay = today;
            store.bonus(m, Store.SIGN_BONUS, "2");
            return ok("签到成功", obj("remaining", 0, "money", Store.SIGN_BONUS.doubleValue()));
        });
        server.route("coupon/giving_list", req -> {
            Store.Merchant m = store.merchant(req, "mer_no");
            List<Map<String, Object>> effective = new ArrayList<>(), invalid = new ArrayList<>();
            // cancel_verification_code "2": the bonus is used against trade fees ("1" would be withdrawal fees)
            for (Store.Coupon c : m.bonus) {
                Map<String, Object> row = obj("cid", c.cid, "balance", c.balance.doubleValue(), "cancel_verification_code", "2",
                        "coupon_code", c.couponCode, "create_time", date(c.createTime, "yyyy-MM-dd HH:mm:ss"),
                        "start_time", date(c.startTime, "yyyy-MM-dd HH:mm:ss"), "end_time", date(c.endTime, "yyyy-MM-dd HH:mm:ss"),
                        "rem", c.face.subtract(c.balance).doubleValue(), "face_value", c.face.doubleValue());
                (c.balance.signum() > 0 && c.endTime > System.currentTimeMillis() ? effective : invalid).add(row);
            }
            int page = req.page("page");
            return ok(obj("total_page", pages(Math.max(effective.size(), invalid.size())),
                    "effective", BackendServer.page(effective, page, 10), "invalid", BackendServer.page(invalid, page, 10)));
        });
        server.route("superFanClient/findCouponUsedDetail", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            return ok(obj("total_page", pages(m.bonusUses.size()), "details", BackendServer.page(m.bonusUses, req.page("page"), 10)));
        });
        server.route("superFanClient/transOrderCouponInfo", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            for (Store.Trade t : m.trades) {
                if (t.orderNo.equals(req.get("orderNo")) || t.id.equals(req.get("orderNo"))) {
                    return ok(obj("deductionFee", money(t.deductionFee), "verificationFee", money(t.verificationFee),
                            "deductionMerFee", money(t.fee.subtract(t.deductionFee).subtract(t.verificationFee)),
                            "settlement_method", t.settlementMethod));
                }
            }
            throw new BackendServer.Fail("交易不存在");
        });
        server.route("rechargeReturn/rechargeCount", req -> {
            BigDecimal points = BigDecimal.ZERO;
            for (Store.Coupon c : store.merchant(req, "mer_no").points) {
                if (c.endTime > System.currentTimeMillis()) {
                    points = points.add(c.balance);
                }
            }
            return ok(obj("money", points.intValue()));
        });
        server.route("rechargeReturn/rechargeCouponList", req -> {
            store.merchant(req, "mer_no");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] p : PACKAGES) {
                list.add(obj("id", p[0], "coupon_name", p[1], "coupon_amount", p[2], "effective_days", p[3], "count_recharge", p[4],
                        "gift_recharge", p[5], "coupon_sellout", store.stock.get((String) p[0]) > 0 ? "1" : "0"));
            }
            return ok(list);
        });
        server.route("coupon/checkCouponNum", req -> {
            store.approved(req, "merchantNo");
            pack(store, req.get("activityEntityId"));
            return ok(null);
        });
        server.route("mer/czfOrderShow", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            Object[] p = pack(store, req.get("activityEntityId"));
            check(amount(req, "amount").compareTo(new BigDecimal((String) p[2])) == 0, "充值金额有误");
            Store.Order o = store.newOrder(m, new BigDecimal((String) p[2]));
            o.czfOrderId = "C" + store.nextId();
            o.activityEntityId = (String) p[0];
            return ok(TradeApi.orderBody(m, o));
        });
        server.route("rechargeReturn/getCoupons", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> available = new ArrayList<>(), used = new ArrayList<>();
            for (Store.Coupon c : m.points) {
                Map<String, Object> row = obj("couponName", c.name, "couponNo", c.code, "balance", c.balance.intValue(),
                        "faceValue", c.face.intValue(), "usedCount", c.usedCount, "startTime", date(c.startTime, "yyyy-MM-dd HH:mm:ss"),
                        "endTime", date(c.endTime, "yyyy-MM-dd HH:mm:ss"));
                (c.balance.signum() > 0 && c.endTime > System.currentTimeMillis() ? available : used).add(row);
            }
            int page = req.page("page");
            return ok(obj("total_page", pages(Math.max(available.size(), used.size())),
                    "avaiCoupons", BackendServer.page(available, page, 10), "disCoupons", BackendServer.page(used, page, 10)));
        });
        server.route("rechargeReturn/getUsedCoupons", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            // the deductions, and the points that lapsed unused (couponStatus "4", at their end time), newest first
            List<Map<String, Object>> rows = new ArrayList<>(m.pointUses);
            for (Store.Coupon c : m.points) {
                if (c.balance.signum() > 0 && c.endTime <= System.currentTimeMillis()) {
                    rows.add(obj("orderNo", "", "verificationFee", money(c.balance.divide(new BigDecimal(100))),
                            "createTime", date(c.endTime, "yyyy-MM-dd HH:mm:ss"), "couponNos", c.code, "couponStatus", "4", "tid", ""));
                }
            }
            rows.sort((a, b) -> ((String) b.get("createTime")).compareTo((String) a.get("createTime")));
            return ok(obj("total_page", pages(rows.size()), "coupons", BackendServer.page(rows, req.page("page"), 10)));
        });
    }

    static int pages(int size) {
        return Math.max((size + 9) / 10, 1);
    }

    static Object[] pack(Store store, String id) {
        for (Object[] p : PACKAGES) {
            if (p[0].equals(id)) {
                check(store.stock.get(id) > 0, "该积分包已售罄");
                return p;
            }
        }
        throw new BackendServer.Fail("积分包不存在");
    }

    /** a bought points package: its points (and gift) become a coupon used against trade fees */
    static void buyPoints(Store store, Store.Merchant m, String id) {
        Object[] p = pack(store, id);
        store.stock.merge(id, -1, Integer::sum);
        Store.Coupon c = new Store.Coupon();
        c.cid = Integer.parseInt(store.nextId());
        c.code = "J" + c.cid;
        c.name = (String) p[1];
        c.face = new BigDecimal((Integer) p[4] + (Integer) p[5]);
        c.balance = c.face;
        c.createTime = System.currentTimeMillis();
        c.startTime = c.createTime;
        c.endTime = c.createTime + (Integer) p[3] * Store.DAY;
        m.points.add(0, c);
    }

    private Map<String, Object> happy(Store.Merchant m) {
        Store.Happy h = m.happy;
        if (h == null) {
            return obj("showHappySend", "0", "popUp", "1", "activityNo", "", "status", "0");
        }
        if ("2".equals(h.status) && System.currentTimeMillis() > h.endTime) {
            h.status = "5";
        }
        String price = money(h.price), target = money(h.target);
        return obj("showHappySend", "007".equals(h.activityNo) ? "1" : "0", "popUp", "1".equals(h.status) ? "0" : "1",
                "activityNo", h.activityNo, "status", h.status, "price", price,
                "targetAmout", target, "transTotal", h.transTotal.doubleValue(), "cashServiceId", h.cashServiceId,
                "activitiesText", "激活需冻结" + price + "元，90天内累计收款满" + target + "元即可提取冻结金额",
                "happyReturnsText", "刷卡" + target + "元激活欢乐返，激活后返还" + price + "元",
                "reachProgressText", "已累计收款" + money(h.transTotal) + "元，目标" + target + "元",
                "startTime", h.startTime == 0 ? "" : date(h.startTime, "yyyy-MM-dd"),
                "endTime", h.endTime == 0 ? "" : date(h.endTime, "yyyy-MM-dd"));
    }

    private static Store.Happy reached(Store.Merchant m, String serviceId) {
        Store.Happy h = m.happy;
        check(h != null && String.valueOf(h.cashServiceId).equals(serviceId), "活动不存在");
        check("3".equals(h.status), "未达到提取条件");
        return h;
    }

    private Object signInfo(Req req) {
        Store.Merchant m = store.merchant(req, "mer_no");
        boolean signed = date(System.currentTimeMillis(), "yyyy-MM-dd").equals(m.lastSignDay);
        boolean first = true;
        for (Store.Coupon c : m.bonus) {
            first &= !"2".equals(c.couponCode);
        }
        return ok(obj("signinReturn", "4".equals(store.merStatus(m)) ? "1" : "0", "money", money(Store.SIGN_BONUS),
                "effective_day", date(System.currentTimeMillis() + 30 * Store.DAY, "yyyy-MM-dd"), "first_sign_in", first ? 1 : 0,
                "remaining", signed ? 0 : 1, "advertising", obj("success", false, "payload", obj())));
    }
}
