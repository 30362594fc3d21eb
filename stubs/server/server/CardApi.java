// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static server.BackendServer.Req;
import static server.BackendServer.check;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, cards and clerks: the merchant's bank cards with repayment
 * reminders, the settlement card, and the clerks (店员, who log in as "dy" + phone).
 */
class CardApi {

    private final BackendServer server;
    private final Store store;

    CardApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.route("creditCard/getAllCreditCard", req -> ok(cards(store.merchant(req, "merchantNo"), false)));
        server.route("creditCard/getMerCreditCard", req -> ok(cards(store.merchant(req, "merchantNo"), true)));
        server.route("creditCard/getWarnCreditCard", req -> {
            boolean warn = false;
            for (Store.Card c : store.merchant(req, "merchantNo").cards) {
                warn |= nextRepayment(c) != null;
            }
            return ok(warn);
        });
        server.route("creditCard/getBankName", req -> {
            String[] bank = Store.bank(req.get("accountNo"));
            check(bank != null, "未识别的卡号");
            return ok(obj("bankName", bank[0], "cardType", bank[1], "bankCode", bank[2]));
        });
        server.route("creditCard/addCreditCard", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            String accountNo = req.need("accountNo", "请输入卡号");
            check(Store.luhn(accountNo), "卡号有误");
            String[] bank = Store.bank(accountNo);
            check(bank != null, "未识别的卡号");
            check(find(m, accountNo) == null, "该卡已绑定");
            check(req.get("mobile").matches("1\\d{10}"), "请输入正确手机号");
            Store.Card c = new Store.Card();
            c.accountNo = accountNo;
            c.bankName = bank[0];
            c.cardType = bank[1];
            c.bankCode = bank[2];
            c.mobile = req.get("mobile");
            if ("贷记卡".equals(c.cardType)) {
                check(req.get("effectiveDate").matches("\\d{4}"), "有效期必须为4位数字");
                c.effectiveDate = req.get("effectiveDate");
                warn(c, req);
            }
            m.cards.add(c);
            return ok("添加成功", null);
        });
        server.route("creditCard/updateCreditCard", req -> {
            Store.Card c = find(store.merchant(req, "merchantNo"), req.get("accountNo"));
            check(c != null, "该卡未绑定");
            warn(c, req);
            return ok("修改成功", null);
        });
        server.route("creditCard/deleteCreditCard", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            check(m.cards.remove(find(m, req.get("accountNo"))), "该卡未绑定");
            return ok("删除成功", null);
        });
        server.route("creditCard/removeCreditWarn", req -> {
            Store.Card c = find(store.merchant(req, "merchantNo"), req.get("accountNo"));
            check(c != null, "该卡未绑定");
            c.warnSwitch = "0";
            return ok("已取消预警", null);
        });
        server.route("card/showSettlementAccount", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            return ok(obj("account_no", m.accountNo, "name", m.accountName, "id_card_no", m.idCardNo));
        });
        server.route("card/updateSettlementAccount", this::updateSettlement);
        server.route("store/getStorAllInfo", req -> {
            Store.Merchant m = store.merchant(req, "merchantNo");
            List<Map<String, Object>> clerks = new ArrayList<>();
            for (Store.User u : store.users.values()) {
                if ("2".equals(u.manage) && u.merchantNo.equals(m.merchantNo)) {
                    clerks.add(obj("user_id", u.userId, "user_name", u.userName, "mobilephone", u.phone));
                }
            }
            return ok(BackendServer.pageBody(clerks, req.page("p"), 20));
        });
        server.route("store/insertInfo", req -> {
            Store.Merchant m = store.approved(req, "merchantNo");
            check(m.phone.equals(req.get("mobile")), "只有商户本人可以添加店员");
            String phone = req.need("newMobile", "请输入店员手机号");
            check(phone.matches("1\\d{10}"), "请输入正确手机号");
            String name = req.need("storeName", "请输入店员姓名");
            String password = server.decrypt(req.need("pwd", "请输入密码"));
            store.useSms(phone, "100070", req.get("code"));
            Store.User u = store.register("dy" + phone, password);
            u.manage = "2";
            u.merchantNo = m.merchantNo;
            u.userName = name;
            return ok("添加成功", null);
        });
        server.route("store/updateInfo", req -> {
            Store.User u = store.user("dy" + req.get("mobile"));
            check(u != null && "2".equals(u.manage), "店员不存在");
            store.useSms(req.get("mobile"), "100080", req.get("code"));
            u.passwordHash = Store.hash(server.decrypt(req.need("pwd", "请输入密码")));
            return ok("修改成功", null);
        });
        server.route("store/delInfo", req -> {
            Store.User u = store.userById(req.get("userId"));
            check(u != null && "2".equals(u.manage), "店员不存在");
            store.users.remove(u.phone);
            return ok("删除成功", null);
        });
    }

    private static Store.Card find(Store.Merchant m, String accountNo) {
        for (Store.Card c : m.cards) {
            if (c.accountNo.equals(accountNo)) {
                return c;
            }
        }
        return null;
    }

    private static void warn(Store.Card c, Req req) {
        c.warnSwitch = "1".equals(req.get("warnSwitch")) ? "1" : "0";
        if ("1".equals(c.warnSwitch)) {
            check(req.get("repaymentDate").matches("\\d{1,2}") && Integer.parseInt(req.get("repaymentDate")) >= 1
                    && Integer.parseInt(req.get("repaymentDate")) <= 31, "请选择还款日期");
            check(req.get("warnDay").matches("\\d{1,2}") && Integer.parseInt(req.get("warnDay")) >= 1
                    && Integer.parseInt(req.get("warnDay")) <= 20, "请选择提前天数");
            c.repaymentDate = req.get("repaymentDate");
            c.warnDay = req.get("warnDay");
        }
    }

    /** the next repayment day when the reminder is on and it is due within warnDay days, else null */
    static Calendar nextRepayment(Store.Card c) {
        if (!"1".equals(c.warnSwitch) || c.repaymentDate.isEmpty()) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        Calendar due = (Calendar) today.clone();
        int day = Integer.parseInt(c.repaymentDate);
        due.set(Calendar.DAY_OF_MONTH, Math.min(day, due.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (due.get(Calendar.DAY_OF_MONTH) < today.get(Calendar.DAY_OF_MONTH)) {
            due.add(Calendar.MONTH, 1);
            due.set(Calendar.DAY_OF_MONTH, Math.min(day, due.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        long days = (due.getTimeInMillis() - today.getTimeInMillis()) / Store.DAY;
        return days <= Integer.parseInt(c.warnDay) ? due : null;
    }

    private static List<Map<String, Object>> cards(Store.Merchant m, boolean creditOnly) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Card c : m.cards) {
            if (!creditOnly || !c.effectiveDate.isEmpty()) {
                Calendar due = nextRepayment(c);
                list.add(obj("account_no", c.accountNo, "bank_name", c.bankName, "bank_code", c.bankCode,
                        "effective_date", c.effectiveDate, "mobile", c.mobile,
                        "repayment_date", due != null ? BackendServer.date(due.getTimeInMillis(), "yyyy年MM月dd日")
                                : c.repaymentDate.isEmpty() ? "" : c.repaymentDate + "日",
                        "warn_switch", c.warnSwitch, "warn_day", c.warnDay, "warn_status", due != null));
            }
        }
        return list;
    }

    /** the new settlement card: holder and ID must be the merchant's, the SMS code goes to the card's phone */
    private Object updateSettlement(Req req) {
        check("100060".equals(req.get("type")), "参数有误");
        Map<String, String> data = server.decryptData(req.get("data"));
        Store.Merchant m = store.merchants.get(data.get("merchantNo"));
        check(m != null && "4".equals(store.merStatus(m)), "商户尚未审核通过");
        check(m.idCardNo.equalsIgnoreCase(data.get("idCred")), "身份证号与商户信息不符");
        check(m.accountName.equals(data.get("name")), "持卡人须与商户法人一致");
        String[] bank = MerchantApi.debitBank(data.get("cardNo"));
        store.useSms(data.get("mobileNo"), "100060", String.valueOf(data.get("verifyCode")));
        m.accountNo = data.get("cardNo");
        m.bankName = bank[0];
        m.zhName = data.getOrDefault("bankName", "");
        m.zhAddress = data.getOrDefault("zhAddress", "");
        m.cnapsNo = data.getOrDefault("cnapsNo", "");
        m.cardAccountNo = data.getOrDefault("cardAccountNo", "");
        m.reservedPhone = data.get("mobileNo");
        if (!req.files.isEmpty()) {
            m.photos.put("11", req.files.get(0).data);
        }
        return ok("结算卡修改成功", null);
    }
}
