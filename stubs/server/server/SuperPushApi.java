// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.BackendServer.Raw;
import static server.BackendServer.Req;
import static server.BackendServer.check;
import static server.BackendServer.date;
import static server.BackendServer.money;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, super push (超级推送): the merchants a user referred (three
 * levels, from merRegist's recommendedUserId), the profit their trades bring, its withdrawal,
 * and the share pages.
 */
class SuperPushApi {

    private final Store store;

    SuperPushApi(BackendServer server) {
        this.store = server.store;
        server.route("superPushClient/superPushProfit", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, Object> p : m.profits) {
                total = total.add(new BigDecimal((String) p.get("profit")));
            }
            int count = 0;
            for (int level = 1; level <= 3; level++) {
                count += referred(m, level).size();
            }
            return ok(obj("totalProfit", money(total), "totalMerchantNum", String.valueOf(count)));
        });
        server.route("superPushClient/superPushProfitDetail", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> p : m.profits) {
                if ((!req.has("mobile") || req.get("mobile").equals(p.get("mobile")))
                        && (!req.has("level") || req.get("level").equals(p.get("level")))
                        && RecordApi.inRange((Long) p.get("transDate"), millis(req.get("beginTime"), 0),
                        millis(req.get("endTime"), Store.DAY - 1))) {
                    found.add(p);
                }
            }
            int page = req.page("pageNum");
            return ok(obj("balance", money(m.superBalance), "nextPage", page * 10 < found.size() ? String.valueOf(page + 1) : "0",
                    "data", BackendServer.page(found, page, 10)));
        });
        server.route("superPushClient/merList", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> created = new ArrayList<>(), checkedIn = new ArrayList<>();
            for (int level = 1; level <= 3; level++) {
                if (req.has("level") && !req.get("level").equals(String.valueOf(level))) {
                    continue;       //level "" (筛选未选等级): 三级都列出
                }
                for (Store.User u : referred(m, level)) {
                    Store.Merchant um = store.merchants.get(u.merchantNo);
                    //CREATE 审核通过, CHECK_IN 待完善资料
                    String status = "4".equals(store.merStatus(um)) ? "CREATE" : "CHECK_IN";
                    long time = um == null ? u.createTime : um.createTime;
                    if ((!req.has("mobilephone") || req.get("mobilephone").equals(u.phone))
                            && RecordApi.inRange(time, millis(req.get("timeBegin"), 0), millis(req.get("timeEnd"), Store.DAY - 1))
                            && (!req.has("merStatus") || req.get("merStatus").equals(status))) {
                        ("CREATE".equals(status) ? created : checkedIn).add(obj("merchantName", um == null ? "" : um.merchantName,
                                "phone", u.phone, "createTime", date(time, "yyyy-MM-dd"), "merStatus", status));
                    }
                }
            }
            int page = req.page("pageNum");
            return ok(obj("data", obj("tatalPages", ActivityApi.pages(Math.max(created.size(), checkedIn.size())),
                    "createlist", BackendServer.page(created, page, 10), "checkInList", BackendServer.page(checkedIn, page, 10))));
        });
        server.route("superPushClient/happySendWithdrawals", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            return ok(obj("bankNo", m.accountNo, "bankName", m.bankName, "serviceRate", Store.serviceRate()));
        });
        server.route("superPushClient/superPushCash", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            BigDecimal amount = BackendServer.amount(req, "settleAmount");
            check(amount.compareTo(m.superBalance) <= 0, "超出本次可提现金额");
            BigDecimal fee = Store.withdrawFee(amount);
            check(amount.compareTo(fee) > 0, "提现金额小于手续费");
            m.superBalance = m.superBalance.subtract(amount);
            m.cashes.add(0, obj("amount", money(amount), "fee", money(fee), "status", "1", "createTime", System.currentTimeMillis()));
            return ok("提现申请已提交", null);
        });
        server.route("superPushClient/getCashList", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> c : m.cashes) {
                if ((!req.has("status") || req.get("status").equals(c.get("status")))
                        && RecordApi.inRange((Long) c.get("createTime"), millis(req.get("beginTime"), 0),
                        millis(req.get("endTime"), Store.DAY - 1))) {
                    found.add(c);
                }
            }
            int page = Integer.parseInt(req.get("pageNum", "0")) + 1;
            return ok(obj("nextPage", page * 10 < found.size() ? String.valueOf(page) : "0",
                    "cashDetail", BackendServer.page(found, page, 10)));
        });
        server.route("superPushClient/getShareInfo", req -> ok(obj("title", "邀请您开通收款服务", "desc", "注册即送鼓励金",
                "url", server.baseUrl() + "superPushClient/superPushShare?recommendedUserId=" + req.get("recommendedUserId"))));
        server.route("superPushClient/superPushShare", req -> {
            Store.User u = store.userById(req.get("recommendedUserId"));
            check(u != null, "推荐人不存在");
            return Raw.html("邀请注册", "<p>" + u.userName + "邀请您开通收款服务</p><p>注册时填写推荐码：" + u.userId + "</p>");
        });
        server.route("merchant/toMyAlly", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            return Raw.html("成为盟主", "<p>" + m.merchantName + "</p><p>已推荐商户：" + referred(m, 1).size() + "户</p>");
        });
    }

    /** epoch milliseconds as sent, or a yyyy-MM-dd day as epoch milliseconds plus offset; "" when absent */
    private static String millis(String day, long offset) {
        try {
            return day.isEmpty() || day.matches("\\d{10,}") ? day
                    : String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() + offset);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /** the users this merchant's owner referred, at this level of the referral chain */
    private List<Store.User> referred(Store.Merchant m, int level) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            Store.User up = u;
            for (int i = 0; i < level && up != null; i++) {
                up = up.referrerUserId.isEmpty() ? null : store.userById(up.referrerUserId);
            }
            if (up != null && up.userId.equals(m.userId)) {
                list.add(u);
            }
        }
        return list;
    }
}
