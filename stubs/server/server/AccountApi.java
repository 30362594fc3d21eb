/*
 * Serves the app's account requests from the shared Store: the constructor registers one handler
 * per route on the BackendServer, and each handler guards its input with check, then reads or
 * changes Store users, merchants, picture codes, tokens and pay-password flags in place.
 * Registration and password reset take two calls in order: verifyMobileCode checks the SMS code
 * through store.useSms and returns a token tied to phone and type, which merRegist or updatePwd
 * then removes, so each token works once. Password fields go through server.decrypt before they
 * are hashed or compared.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static server.BackendServer.Raw;
import static server.BackendServer.Req;
import static server.BackendServer.check;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, account area: public data (RSA public key, version), login,
 * SMS and picture codes, registration, passwords, pay password, online-service check.
 */
class AccountApi {

    private final BackendServer server;
    private final Store store;

    AccountApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.route("pub/merPubData", this::pubData);
        server.route("app/download", req -> new Raw(("APK " + store.version).getBytes(StandardCharsets.UTF_8),
                "application/vnd.android.package-archive"));
        server.route("mer/user/merLoginMbs", this::login);
        server.route("mer/user/zhfMerRegistCheck", req -> {
            check(store.user(req.need("mobile", "请输入手机号")) == null, "该手机号已注册");
            return ok(null);
        });
        server.route("card/createPicCode", req -> {
            store.lastPicKey = req.need("key", "缺少key");
            return new Raw(store.picImage(store.lastPicKey), "image/png");
        });
        server.route("card/newCreateMobileCode", this::smsCode);
        server.route("mer/user/mobileCode", this::smsCode);
        server.route("mer/user/verifyMobileCode", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            store.useSms(mobile, req.get("type"), req.get("code"));
            String token = BackendServer.md5(mobile + store.random.nextLong());
            store.tokens.put(token, mobile + "|" + req.get("type"));
            return ok(token);
        });
        server.route("mer/user/merRegist", req -> {
            String mobile = useToken(req, "100010");
            Store.User u = store.register(mobile, password(req, "password"));
            Store.User referrer = store.userById(req.get("recommendedUserId"));
            u.referrerUserId = referrer == null ? "" : referrer.userId;
            return ok("注册成功", obj("user_id", u.userId));
        });
        server.route("mer/user/updatePwd", req -> {
            Store.User u = store.user(useToken(req, "100021"));
            check(u != null, "该手机号未注册");
            u.passwordHash = Store.hash(password(req, "password"));
            return ok("密码重置成功", null);
        });
        server.route("userUpdateController/userValidationPwd", req -> {
            checkPassword(req);
            return ok(null);
        });
        server.route("userUpdateController/userUpdatePwd", req -> {
            Store.User u = checkPassword(req);
            u.passwordHash = Store.hash(password(req, "newPassword"));
            return ok("密码修改成功", null);
        });
        server.route("userUpdateController/userUpdateMobilephone", req -> {
            Store.User u = store.user(req.get("mobile"));
            check(u != null, "用户不存在");
            String newMobile = req.need("newMobile", "请输入新手机号");
            check(store.user(newMobile) == null, "该手机号已注册");
            store.useSms(newMobile, "100030", req.get("code"));
            store.users.remove(u.phone);
            u.phone = newMobile;
            store.users.put(newMobile, u);
            Store.Merchant m = store.merchants.get(u.merchantNo);
            if (m != null && "1".equals(u.manage)) {
                m.phone = newMobile;
            }
            return ok("手机号修改成功", null);
        });
        server.route("userUpdateController/validationCode", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            store.useSms(mobile, "100050", req.get("code"));
            store.payPwdVerified.add(mobile);
            return ok(null);
        });
        server.route("userUpdateController/userValidationPayPwd", req -> {
            Store.User u = store.user(req.get("mobile"));
            check(u != null && u.payPwdHash != null, "尚未设置支付密码");
            check(u.payPwdHash.equals(Store.hash(password(req, "payPwd"))), "支付密码错误");
            return ok(null);
        });
        server.route("userUpdateController/commitPayPwd", req -> {
            Store.User u = store.user(req.get("mobile"));
            check(u != null, "用户不存在");
            check(store.payPwdVerified.remove(u.phone), "请先验证手机验证码");
            String pwd = password(req, "payPwd");
            check(pwd.matches("\\d{6}"), "支付密码须为6位数字");
            u.payPwdHash = Store.hash(pwd);
            return ok("支付密码设置成功", null);
        });
        server.route("customServiceOnline/initActivity", req -> {
            Store.Merchant m = store.merchants.get(req.get("merchantNo"));
            check(m != null && "4".equals(store.merStatus(m)), "非核心商户");
            return ok(null);
        });
    }

    private Object pubData(Req req) {
        String client = req.get("clientVersion", "1.0.0");
        String version = store.version == null ? client : store.version;
        String lowest = store.lowestVersion == null ? client : store.lowestVersion;
        int downFlag = compare(client, lowest) < 0 ? 2 : compare(client, version) < 0 ? 1 : 0;
        Map<String, Object> answer = ok(null);
        answer.put("downFlag", downFlag);
        answer.put("downloadUrl", server.baseUrl() + "app/download?version=" + version);
        answer.put("verDesc", store.versionDesc);
        answer.put("loginPubkey", server.publicKey());
        answer.put("lowestVersion", lowest);
        answer.put("version", version);
        return answer;
    }

    /** compares dotted version numbers */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private Object login(Req req) {
        Store.User u = store.user(req.need("mobile", "请输入账号"));
        check(u != null && u.passwordHash.equals(Store.hash(password(req, "password"))), "账号或密码错误");
        Store.Merchant m = store.merchants.get(u.merchantNo);
        boolean clerk = "2".equals(u.manage);
        return ok(obj("user_id", u.userId, "user_name", u.userName,
                "merchantName", m == null ? "" : m.merchantName, "mobilephone", u.phone,
                "merStatus", store.merStatus(m), "entity_id", u.merchantNo, "manage", u.manage,
                "bp_type", m == null ? "" : m.merchantType,
                "pay_pwd", (clerk ? store.owner(m) : u).payPwdHash != null,
                "showSuperPush", "", "recommendedSource", u.referrerUserId.isEmpty() ? "" : "1",
                "superPushMsg", "", "showMyCard", "1", "superPushBpId", "101",
                "agentNo", m == null ? Store.DEFAULT_AGENT : m.agentNo, "parentNode", Store.PARENT_NODE,
                "cmAgentNo", Store.DEFAULT_AGENT, "agentControl", "1", "newFlag", "0",
                "perAgent", u.referrerUserId.isEmpty() ? "0" : "1", "hpId", "",           //推荐来的用户走推荐进件
                "userCode", u.userId, "ally", "4".equals(store.merStatus(m)) ? "1" : "0"));   //审核通过的商户可成为盟主
    }

    private Object smsCode(Req req) {
        String mobile = req.need("mobile_no", "请输入手机号");
        check(mobile.matches("1\\d{10}"), "手机号不正确");
        String type = req.get("type");
        if ("0".equals(req.get("service_type"))) {
            String code = store.picCodes.get(req.get("key"));
            check(code != null && code.equals(req.get("pic_code")), "图片验证码错误");
        }
        if ("100010".equals(type) || "100030".equals(type)) {
            check(store.user(mobile) == null, "该手机号已注册");
        } else if ("100021".equals(type) || "100050".equals(type)) {
            check(store.user(mobile) != null, "该手机号未注册");
        } else if ("100070".equals(type)) {
            check(store.user("dy" + mobile) == null, "该手机号已是店员");
        } else if ("100080".equals(type)) {
            check(store.user("dy" + mobile) != null, "店员不存在");
        }
        store.sendSms(mobile, type);
        return ok("验证码已发送", null);
    }

    /** the phone behind a token from verifyMobileCode, for this purpose; the token is used up */
    private String useToken(Req req, String type) {
        String owner = store.tokens.remove(req.get("code"));
        check(owner != null, "验证信息已失效，请重新获取验证码");
        check(owner.equals(req.get("mobile") + "|" + type), "验证信息与手机号不符");
        return req.get("mobile");
    }

    private String password(Req req, String key) {
        return server.decrypt(req.need(key, "请输入密码"));
    }

    private Store.User checkPassword(Req req) {
        Store.User u = store.user(req.get("mobile"));
        check(u != null && u.passwordHash.equals(Store.hash(password(req, "password"))), "密码错误");
        return u;
    }
}
