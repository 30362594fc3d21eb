// Stand-in (stubs/): see the class comment below and the README.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's backend (the server behind ApiUtil.API_HOST_URL, which can't be had).
 * A plain JDK HTTP server on the loopback that keeps its state in memory ({@link Store}) and
 * answers every path the app calls, in the envelope the app reads:
 * {"header":{"succeed":..,"errMsg":"..","error":".."},"body":..}.
 * Paths are served under /core2/; any leading folders are dropped until a path matches, so the
 * ad channel (/advAuth/adQuery, /adChannel/advAuth/adQuery) and the OCR path are served here too.
 * Start: java -cp ... server.BackendServer [port] [phone password] — prints the base URL.
 */
public class BackendServer {

    public static final String PREFIX = "/core2/";

    /** one answer of a path; returns a JSON tree (Map/List/String/...) or a {@link Raw} */
    interface Route {
        Object handle(Req req) throws Exception;
    }

    /** a failed check: answered as {"header":{"succeed":false,"errMsg":message}} */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** a non-JSON answer (image, html, file) */
    static class Raw {
        final byte[] data;
        final String type;

        Raw(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }

        static Raw html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3>" + body + "</body></html>";
            return new Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
        }
    }

    /** one uploaded file of a multipart request */
    static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    /** a request: its path, form/query parameters and uploaded files */
    static class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        Req(String path) {
            this.path = path;
        }

        /** the parameter, "" when absent, empty or the text "null" */
        String get(String key) {
            String value = params.get(key);
            return value == null || "null".equals(value) ? "" : value.trim();
        }

        String get(String key, String def) {
            String value = get(key);
            return value.isEmpty() ? def : value;
        }

        boolean has(String key) {
            return !get(key).isEmpty();
        }

        String need(String key, String message) {
            String value = get(key);
            check(!value.isEmpty(), message);
            return value;
        }

        int page(String key) {
            try {
                return Math.max(Integer.parseInt(get(key, "1")), 1);
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    final Store store;
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final KeyPair keyPair;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, new SecureRandom());
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        store = new Store(this);
        new AccountApi(this);
        new MerchantApi(this);
        new ServiceApi(this);
        new TradeApi(this);
        new RecordApi(this);
        new CardApi(this);
        new ShopApi(this);
        new ActivityApi(this);
        new SuperPushApi(this);
        new MiscApi(this);
    }

    //==================== 启动、停止 ====================

    public synchronized BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** http://127.0.0.1:port */
    public String hostUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/core2/ , the value for ApiUtil.API_HOST_URL */
    public String baseUrl() {
        return hostUrl() + PREFIX;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            System.out.println("merchant " + server.createMerchant(args[1], args[2], "演示商户") + " for " + args[1]);
        }
        System.out.println(server.baseUrl());
    }

    //==================== 给测试读的状态 ====================

    /** the last SMS code sent to this phone (any purpose), or null */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** the picture code behind a captcha key (made now if the image was not fetched yet) */
    public String picCode(String key) {
        synchronized (store) {
            return store.picCode(key);
        }
    }

    /** the code drawn on the last captcha image served (what the user reads off the screen), or null */
    public String lastPicCode() {
        synchronized (store) {
            return store.lastPicKey == null ? null : store.picCode(store.lastPicKey);
        }
    }

    /** adds a clerk (店员, who logs in as "dy" + phone) to a merchant */
    public void createClerk(String merchantNo, String phone, String password, String name) {
        synchronized (store) {
            Store.User u = store.register("dy" + phone, password);
            u.manage = "2";
            u.merchantNo = merchantNo;
            u.userName = name;
        }
    }

    /** a new activation code (pasmNo) that registration and service applications accept */
    public String activationCode() {
        synchronized (store) {
            return store.issueCode();
        }
    }

    /** registers a user and an approved merchant with a settlement card; returns the merchantNo */
    public String createMerchant(String phone, String password, String merchantName) {
        synchronized (store) {
            return store.createMerchant(phone, password, merchantName);
        }
    }

    /** registers a user who has not filled in a merchant profile yet */
    public void createUser(String phone, String password) {
        synchronized (store) {
            store.register(phone, password);
        }
    }

    /** the user of phone registered with the user of referrerPhone as recommender (merRegist's recommendedUserId) */
    public void refer(String phone, String referrerPhone) {
        synchronized (store) {
            store.user(phone).referrerUserId = store.user(referrerPhone).userId;
        }
    }

    /** the review of a merchant's pending applications: pass, or fail with this cause */
    public void review(String merchantNo, boolean pass, String cause) {
        synchronized (store) {
            store.review(store.merchants.get(merchantNo), pass, cause);
        }
    }

    /** one more collection service (product bpId, e.g. "103" VIP) applied for and approved */
    public void openService(String merchantNo, String bpId) {
        synchronized (store) {
            Store.Merchant m = store.merchants.get(merchantNo);
            store.submit(m, bpId, "", "");
            store.review(m, true, "");
        }
    }

    /** how long a submitted application stays under review (0: reviewed at the next status query) */
    public void setReviewDelay(long millis) {
        synchronized (store) {
            store.reviewDelay = millis;
        }
    }

    /** how long the bank takes to answer a verified quick pay (0: at once; till then it is processing) */
    public void setQuickPayDelay(long millis) {
        synchronized (store) {
            store.quickPayDelay = millis;
        }
    }

    /** publishes a new app version: clients older than lowestVersion must update */
    public void publishVersion(String version, String lowestVersion, String description) {
        synchronized (store) {
            store.version = version;
            store.lowestVersion = lowestVersion;
            store.versionDesc = description;
        }
    }

    /** offers a marketing activity ("007" happy-send, "008"/"009" happy-return) to a merchant */
    public void offerHappySend(String merchantNo, String activityNo, String price, String targetAmount) {
        synchronized (store) {
            store.offerHappySend(store.merchants.get(merchantNo), activityNo, new BigDecimal(price), new BigDecimal(targetAmount));
        }
    }

    /**
     * publishes an announcement to one merchant ("" for all) for a week: showStatus "0" list only,
     * "1" pops up once, "2" pops up once a day; link may be ""
     */
    public void publishNotice(String merchantNo, String title, String content, String link, String showStatus) {
        synchronized (store) {
            long now = System.currentTimeMillis();
            store.notices.add(obj("nt_id", store.nextId(), "title", title, "title_img", "", "message_img", "",
                    "content", content, "link", link, "show_status", showStatus, "valid_begin_time", now - 1000,
                    "valid_end_time", now + 7 * Store.DAY, "issued_time", now, "create_time", now, "merchantNo", merchantNo));
        }
    }

    /** sets a user's pay password, as commitPayPwd does after the SMS check */
    public void setPayPassword(String phone, String payPassword) {
        synchronized (store) {
            store.user(phone).payPwdHash = Store.hash(payPassword);
        }
    }

    /**
     * books a successful collection daysAgo days back (payMethod "1" card, "2" Alipay, "3" WeChat,
     * "4" quick, "5" UnionPay QR; settlementMethod "0" T0, "1" T1); returns the trade id
     */
    public String bookTrade(String merchantNo, String amount, String payMethod, String settlementMethod,
                            String cardNo, int daysAgo) {
        synchronized (store) {
            Store.Trade t = store.book(store.merchants.get(merchantNo), new BigDecimal(amount), payMethod,
                    settlementMethod, cardNo, "", null);
            t.time -= daysAgo * Store.DAY;
            return t.id;
        }
    }

    /** a shop order (mer/shopOrderShow) of this amount, paid by card at once and booked as T0; returns its orderId */
    public String payShopOrder(String merchantNo, String amount, String cardNo) {
        synchronized (store) {
            Store.Merchant m = store.merchants.get(merchantNo);
            Store.Order o = store.newOrder(m, new BigDecimal(amount));
            store.book(m, o.amount, "1", "0", cardNo, "", o);
            return o.orderId;
        }
    }

    /** the withdrawable balance (待入账) of a merchant */
    public BigDecimal balance(String merchantNo) {
        synchronized (store) {
            return store.merchants.get(merchantNo).balance;
        }
    }

    /** the state itself, for reading */
    public Store store() {
        return store;
    }

    //==================== 路由与请求 ====================

    void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    private static String normalize(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith(".do")) {
            p = p.substring(0, p.length() - 3);
        }
        return p;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getPath();
        String path = normalize(rawPath.startsWith(PREFIX) ? rawPath.substring(PREFIX.length()) : rawPath);
        Route route = routes.get(path);
        while (route == null && path.contains("/")) {
            path = path.substring(path.indexOf('/') + 1);
            route = routes.get(path);
        }
        Object answer;
        int status = 200;
        try {
            Req req = parse(exchange, path);
            if (route == null) {
                status = 404;
                answer = fail("接口不存在: " + rawPath);
            } else {
                synchronized (store) {
                    answer = route.handle(req);
                }
            }
        } catch (Fail e) {
            answer = fail(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = fail("服务器异常: " + e);
        }
        byte[] data;
        String type;
        if (answer instanceof Raw) {
            data = ((Raw) answer).data;
            type = ((Raw) answer).type;
        } else {
            data = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private Req parse(HttpExchange exchange, String path) throws IOException {
        Req req = new Req(path);
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName == null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.name = name;
                part.fileName = fileName;
                part.data = data;
                req.files.add(part);
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    //==================== 应答 ====================

    static Map<String, Object> ok(Object body) {
        return ok("", body);
    }

    static Map<String, Object> ok(String message, Object body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("header", obj("succeed", true, "errMsg", message, "error", ""));
        answer.put("body", body);
        return answer;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("header", obj("succeed", false, "errMsg", message, "error", message));
        return answer;
    }

    static void check(boolean condition, String message) {
        if (!condition) {
            throw new Fail(message);
        }
    }

    /** a JSON object from key, value, key, value ... */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** one page (1-based) of a list */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min((page - 1) * size, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    /** {content, firstPage, lastPage, totalElements, totalPages} of one page */
    static Map<String, Object> pageBody(List<?> list, int page, int size) {
        int pages = Math.max((list.size() + size - 1) / size, 1);
        return obj("content", page(list, page, size), "firstPage", page == 1, "lastPage", page >= pages,
                "totalElements", list.size(), "totalPages", pages);
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** an amount parameter in yuan */
    static BigDecimal amount(Req req, String key) {
        try {
            BigDecimal value = new BigDecimal(req.get(key));
            check(value.signum() > 0, "请输入正确金额");
            return value.setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确金额");
        }
    }

    static String date(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    //==================== 加密 ====================

    /** loginPubkey: the X.509 public key in Base64 */
    String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** decrypts what EncRSA.EncPass made: hex of RSA/PKCS#1 blocks */
    String decrypt(String hex) {
        try {
            check(hex != null && !hex.isEmpty() && hex.length() % 256 == 0, "密文格式有误");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < hex.length(); i += 256) {
                byte[] block = new byte[128];
                for (int j = 0; j < 128; j++) {
                    block[j] = (byte) Integer.parseInt(hex.substring(i + 2 * j, i + 2 * j + 2), 16);
                }
                out.write(cipher.doFinal(block));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Fail e) {
            throw e;
        } catch (Exception e) {
            throw new Fail("密文无法解密，请重新获取公钥");
        }
    }

    /**
     * decrypts the "data" parameter of AllUtils.setReqParam: Base64 pieces joined by "&data=",
     * each an EncPass of 117 characters of "k=v&...&sign=md5", and checks the sign
     */
    Map<String, String> decryptData(String data) {
        check(data != null && !data.isEmpty(), "缺少加密参数");
        StringBuilder text = new StringBuilder();
        for (String piece : data.split("&data=")) {
            try {
                text.append(decrypt(new String(Base64.getDecoder().decode(piece), StandardCharsets.UTF_8)));
            } catch (IllegalArgumentException e) {
                throw new Fail("加密参数格式有误");
            }
        }
        int sign = text.lastIndexOf("sign=");
        check(sign > 0, "加密参数缺少签名");
        String signed = text.substring(0, sign);
        check(md5(signed.substring(0, signed.length() - 1)).equals(text.substring(sign + 5)), "签名校验失败");
        Map<String, String> values = new HashMap<>();
        for (String pair : signed.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return values;
    }

    static String md5(String text) {
        return digest("MD5", text);
    }

    static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
