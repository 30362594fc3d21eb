// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static server.BackendServer.check;

/**
 * Stand-in for the app's backend: the in-memory state of {@link BackendServer} (users, merchants
 * and their applications, devices, orders, trades, settlements, cards, coupons, notices) with the
 * rules shared by several areas (SMS codes, review, trade booking, card BINs, ID numbers).
 */
public class Store {

    //==================== 实体 ====================

    public static class User {
        public String userId, phone, passwordHash, userName = "", payPwdHash;
        public String merchantNo = "";
        public String manage = "1";          //"2" 店员
        public String referrerUserId = "";
        public long createTime;
    }

    public static class Merchant {
        public String merchantNo, userId, phone, merchantName = "", address = "", merchantType = "1";
        public String idCardNo = "", accountNo = "", bankName = "", accountName = "", accountType = "对私";
        public String zhName = "", zhAddress = "", cnapsNo = "", businessType = "", industryType = "";
        public String agentNo = "", parentNode = "", sn = "", pasmNo = "", cardAccountNo = "", reservedPhone = "";
        public String gatherCode;
        public boolean gatherCodeEnabled = true;
        public BigDecimal balance = BigDecimal.ZERO;
        public BigDecimal superBalance = BigDecimal.ZERO;
        public final Map<String, byte[]> photos = new HashMap<>();
        public final List<Service> services = new ArrayList<>();
        public final List<Trade> trades = new ArrayList<>();
        public final List<Settle> settles = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<Map<String, Object>> terminalApplies = new ArrayList<>();
        public final List<Coupon> bonus = new ArrayList<>();
        public final List<Map<String, Object>> bonusUses = new ArrayList<>();
        public final List<Coupon> points = new ArrayList<>();
        public final List<Map<String, Object>> pointUses = new ArrayList<>();
        public final List<Map<String, Object>> profits = new ArrayList<>();
        public final List<Map<String, Object>> cashes = new ArrayList<>();
        public final Set<String> verifiedCards = new HashSet<>();
        public Happy happy;
        public String lastSignDay = "";
        public long createTime;
    }

    /** a collection service (收款服务) of a merchant */
    public static class Service {
        public String bpId, status = "1", fialCause = "", jhCode = "", sn = "", pasmNo = "";
        public final Set<String> rejectedItems = new HashSet<>();
        public long submitTime, reviewAt;
    }

    public static class Product {
        public String bpId, name, bpType, relyHardware, remark;
        public BigDecimal debitRate, creditRate;
        public Set<String> caps = new HashSet<>();
        public int[] photos;
    }

    public static class Trade {
        public String id, orderNo, merchantNo, payMethod, settlementMethod, settleStatus = "0";
        public String cardNo = "", bankName = "", cardType = "", sn = "", bpName = "", nonce, remark = "";
        public String acqMerchantName, acqMerchantNo, acqTerminalNo, batchNo, traceNo, referenceNo, authNo;
        public BigDecimal amount, fee, verificationFee = BigDecimal.ZERO, deductionFee = BigDecimal.ZERO, rate;
        public byte[] sign;
        public long time;
    }

    public static class Settle {
        public String id, settleType, status = "1", payMethod = "", orderNo = "", inAccNo = "", bankName = "";
        public BigDecimal amount, fee;
        public long time;
    }

    public static class Card {
        public String accountNo, bankName, bankCode, cardType, effectiveDate = "", mobile, warnSwitch = "0";
        public String repaymentDate = "", warnDay = "";
    }

    /** a bonus (鼓励金) or points (超级积分) coupon */
    public static class Coupon {
        public int cid;
        public String code, name, couponCode;
        public BigDecimal face, balance;
        public int usedCount;
        public long createTime, startTime, endTime;
    }

    /** the happy-send / happy-return activity of a merchant */
    public static class Happy {
        public String activityNo, status = "1";          //1 待激活, 2 进行中, 3 达标, 4 已提取(欢乐返: 已返还), 5 过期
        public BigDecimal price, target, transTotal = BigDecimal.ZERO;
        public long startTime, endTime;
        public int cashServiceId;
    }

    public static class Order {
        public String orderId, merchantNo, czfOrderId = "", activityEntityId = "", mobile = "";
        public BigDecimal amount;
        public boolean paid;
        public long time;
    }

    public static class Device {
        public String sn, agentNo = DEFAULT_AGENT, merchantNo = "", bpId = "", typeName = "蓝牙刷卡器", workKey = "";
    }

    static final String DEFAULT_AGENT = "A10001";
    static final String PARENT_NODE = "0001";
    static final String HELP_PHONE = "400-800-8800";
    static final BigDecimal T0_DAY_LIMIT = new BigDecimal("50000");
    static final BigDecimal WITHDRAW_RATE = new BigDecimal("0.5");
    static final BigDecimal WITHDRAW_SINGLE_FEE = new BigDecimal("2");
    static final BigDecimal SIGN_BONUS = new BigDecimal("1.00");
    static final BigDecimal REGISTER_BONUS = new BigDecimal("5.00");
    static final BigDecimal PROFIT_RATE = new BigDecimal("0.0005");
    static final long DAY = 24L * 3600 * 1000;

    //==================== 状态 ====================

    final BackendServer server;
    final SecureRandom random = new SecureRandom();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Merchant> merchants = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, String> activationCodes = new HashMap<>();   //pasmNo -> agentNo
    public final Map<String, Order> orders = new HashMap<>();
    public final Map<String, String> bills = new HashMap<>();             //billNo -> merchantNo, "" once used
    public final Map<String, Trade> trades = new HashMap<>();
    public final Map<String, Map<String, Object>> quickPays = new HashMap<>();
    public final List<Map<String, Object>> notices = new ArrayList<>();
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    public final List<byte[]> appLogs = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String> picCodes = new HashMap<>();
    String lastPicKey;                                                 //key of the last captcha image served
    final Map<String, String> tokens = new HashMap<>();
    final Set<String> payPwdVerified = new HashSet<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    public final Map<String, Integer> stock = new HashMap<>();                //points package -> left
    final Map<Integer, String> photoItems = new LinkedHashMap<>();
    long reviewDelay;
    long quickPayDelay;                                                //till the bank answers a quick pay
    String version, lowestVersion, versionDesc = "";
    private long sequence = 100000;

    Store(BackendServer server) {
        this.server = server;
        photoItems.put(9, "身份证正面");
        photoItems.put(10, "身份证反面");
        photoItems.put(8, "手持身份证");
        photoItems.put(11, "银行卡正面");
        photoItems.put(12, "营业执照");
        photoItems.put(13, "门头照");
        photoItems.put(14, "店内照");
        photoItems.put(16, "真人认证");
        product("101", "刷卡收款(个人)", "1", "1", "0.50", "0.60", new int[]{9, 10, 8, 11}, "pos", "fast");
        product("102", "扫码收款(个人)", "1", "0", "0.38", "0.38", new int[]{9, 10, 8, 11}, "qr");
        product("103", "VIP收款(个人)", "1", "1", "0.60", "0.68", new int[]{9, 10, 8, 11, 16}, "pos", "zfpos");
        product("201", "收款服务(企业)", "2", "1", "0.50", "0.60", new int[]{9, 10, 8, 11, 12, 13, 14}, "pos", "qr", "fast");
        long now = System.currentTimeMillis();
        notices.add(BackendServer.obj("nt_id", "1", "title", "系统升级公告", "title_img", "", "message_img", "",
                "content", "<p>系统将于每日凌晨2:00-3:00进行例行维护，期间交易可能受影响。</p>", "link", "",
                "show_status", "0", "valid_begin_time", now, "valid_end_time", now + 365 * DAY, "issued_time", now,
                "create_time", now, "merchantNo", ""));
    }

    private void product(String bpId, String name, String bpType, String relyHardware, String debitRate,
                         String creditRate, int[] photos, String... caps) {
        Product p = new Product();
        p.bpId = bpId;
        p.name = name;
        p.bpType = bpType;
        p.relyHardware = relyHardware;
        p.debitRate = new BigDecimal(debitRate);
        p.creditRate = new BigDecimal(creditRate);
        p.photos = photos;
        p.caps.addAll(java.util.Arrays.asList(caps));
        p.remark = "借记卡" + debitRate + "%，贷记卡" + creditRate + "%";
        products.put(bpId, p);
    }

    String nextId() {
        return String.valueOf(++sequence);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** a new activation code (pasmNo), as printed on a QR card, of the default agent */
    String issueCode() {
        String code = "P" + digits(10);
        activationCodes.put(code, DEFAULT_AGENT);
        return code;
    }

    //==================== 用户 ====================

    User user(String login) {
        return users.get(login);
    }

    User userById(String userId) {
        for (User u : users.values()) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    User register(String phone, String password) {
        check(!users.containsKey(phone), "该手机号已注册");
        User u = new User();
        u.userId = nextId();
        u.phone = phone;
        u.userName = phone;
        u.passwordHash = hash(password);
        u.createTime = System.currentTimeMillis();
        users.put(phone, u);
        return u;
    }

    static String hash(String password) {
        return BackendServer.digest("SHA-256", "albeza-salt:" + password);
    }

    /** the merchant named by this parameter (merchantNo, mer_no, merNo, userId ...) */
    Merchant merchant(BackendServer.Req req, String key) {
        Merchant m = merchants.get(req.get(key));
        check(m != null, "商户不存在，请先完善资料");
        refreshReview(m);
        return m;
    }

    /** a merchant that may collect money */
    Merchant approved(BackendServer.Req req, String key) {
        Merchant m = merchant(req, key);
        check("4".equals(merStatus(m)), "商户尚未审核通过");
        return m;
    }

    User owner(Merchant m) {
        return users.get(m.phone);
    }

    //==================== 短信、图片验证码 ====================

    String sendSms(String phone, String type) {
        String code = digits(6);
        smsCodes.put(phone + "|" + type, code);
        lastSms.put(phone, code);
        System.out.println("[SMS] " + phone + " type=" + type + " code=" + code);
        return code;
    }

    /** checks and uses up the SMS code of this phone and purpose */
    void useSms(String phone, String type, String code) {
        check(!code.isEmpty(), "请输入验证码");
        String expected = smsCodes.get(phone + "|" + type);
        check(expected != null, "请先获取验证码");
        check(expected.equals(code), "验证码错误");
        smsCodes.remove(phone + "|" + type);
    }

    String picCode(String key) {
        String code = picCodes.get(key);
        if (code == null) {
            code = digits(4);
            picCodes.put(key, code);
        }
        return code;
    }

    /** the captcha as a PNG: its digits drawn as seven-segment figures (no fonts needed) */
    byte[] picImage(String key) throws IOException {
        String code = picCode(key);
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, 120, 44);
        int[][] segments = {{1, 1, 1, 0, 1, 1, 1}, {0, 0, 1, 0, 0, 1, 0}, {1, 0, 1, 1, 1, 0, 1}, {1, 0, 1, 1, 0, 1, 1},
                {0, 1, 1, 1, 0, 1, 0}, {1, 1, 0, 1, 0, 1, 1}, {1, 1, 0, 1, 1, 1, 1}, {1, 0, 1, 0, 0, 1, 0},
                {1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 0, 1, 1}};
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < code.length(); i++) {
            int[] s = segments[code.charAt(i) - '0'];
            int x = 10 + i * 27, y = 6;
            if (s[0] == 1) g.fillRect(x + 3, y, 14, 3);
            if (s[1] == 1) g.fillRect(x, y + 3, 3, 14);
            if (s[2] == 1) g.fillRect(x + 17, y + 3, 3, 14);
            if (s[3] == 1) g.fillRect(x + 3, y + 16, 14, 3);
            if (s[4] == 1) g.fillRect(x, y + 19, 3, 14);
            if (s[5] == 1) g.fillRect(x + 17, y + 19, 3, 14);
            if (s[6] == 1) g.fillRect(x + 3, y + 32, 14, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    //==================== 银行卡、身份证 ====================

    /** {bankName, cardType, bankCode} by the card's BIN, or null */
    static String[] bank(String cardNo) {
        String[][] bins = {{"6222", "中国工商银行", "借记卡", "ICBC"}, {"6228", "中国农业银行", "借记卡", "ABC"},
                {"6217", "中国建设银行", "借记卡", "CCB"}, {"6214", "招商银行", "借记卡", "CMB"},
                {"6216", "中国银行", "借记卡", "BOC"}, {"6225", "招商银行", "贷记卡", "CMB"},
                {"4367", "中国建设银行", "贷记卡", "CCB"}, {"5187", "中国银行", "贷记卡", "BOC"},
                {"6259", "中国银行", "贷记卡", "BOC"}, {"6226", "交通银行", "贷记卡", "COMM"}};
        if (cardNo != null) {
            for (String[] bin : bins) {
                if (cardNo.startsWith(bin[0])) {
                    return new String[]{bin[1], bin[2], bin[3]};
                }
            }
        }
        return null;
    }

    static boolean luhn(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int d = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String mask(String cardNo) {
        return cardNo == null || cardNo.length() < 10 ? cardNo
                : cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
    }

    /** null when the 18-digit ID number is valid and its holder is an adult, else the reason */
    static String idCardError(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return "请填写有效的身份证号";
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return "请填写有效的身份证号";
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        String birth = id.substring(6, 14);
        if (birth.compareTo(BackendServer.date(adult.getTimeInMillis(), "yyyyMMdd")) > 0) {
            return "未满18周岁，不能开通收款服务";
        }
        return null;
    }

    //==================== 商户、审核 ====================

    /** "4" approved, "3" rejected, "1" under review, "-1" no service */
    String merStatus(Merchant m) {
        if (m == null) {
            return "";
        }
        refreshReview(m);
        String status = "-1";
        for (Service s : m.services) {
            if ("4".equals(s.status)) {
                return "4";
            }
            if ("1".equals(s.status)) {
                status = "1";
            } else if ("3".equals(s.status) && !"1".equals(status)) {
                status = "3";
            }
        }
        return status;
    }

    Merchant newMerchant(User u) {
        Merchant m = new Merchant();
        m.merchantNo = "8886" + String.format("%011d", Long.parseLong(nextId()));
        m.userId = u.userId;
        m.phone = u.phone;
        m.gatherCode = "GC" + m.merchantNo.substring(4);
        m.createTime = System.currentTimeMillis();
        merchants.put(m.merchantNo, m);
        u.merchantNo = m.merchantNo;
        return m;
    }

    /** the application of a collection service, to be reviewed after reviewDelay */
    Service submit(Merchant m, String bpId, String sn, String pasmNo) {
        Service s = service(m, bpId);
        if (s == null) {
            s = new Service();
            s.bpId = bpId;
            m.services.add(s);
        }
        s.status = "1";
        s.fialCause = "";
        s.rejectedItems.clear();
        s.sn = sn;
        s.pasmNo = pasmNo;
        s.jhCode = pasmNo.isEmpty() ? sn : pasmNo;
        s.submitTime = System.currentTimeMillis();
        s.reviewAt = s.submitTime + reviewDelay;
        return s;
    }

    Service service(Merchant m, String bpId) {
        for (Service s : m.services) {
            if (s.bpId.equals(bpId)) {
                return s;
            }
        }
        return null;
    }

    /** reviews the applications whose time has come: every photo the product asks for must be there */
    void refreshReview(Merchant m) {
        for (Service s : m.services) {
            if ("1".equals(s.status) && System.currentTimeMillis() >= s.reviewAt) {
                Product p = products.get(s.bpId);
                List<String> missing = new ArrayList<>();
                for (int item : p.photos) {
                    if (!m.photos.containsKey(String.valueOf(item))) {
                        missing.add(String.valueOf(item));
                    }
                }
                if (missing.isEmpty() && idCardError(m.idCardNo) == null && luhn(m.accountNo)) {
                    decide(m, s, true, "");
                } else {
                    StringBuilder cause = new StringBuilder();
                    for (String item : missing) {
                        cause.append(cause.length() == 0 ? "缺少照片：" : "、").append(photoItems.get(Integer.parseInt(item)));
                    }
                    if (idCardError(m.idCardNo) != null) {
                        missing.add("6");
                        cause.append(cause.length() == 0 ? "" : "；").append("身份证号有误");
                    }
                    if (!luhn(m.accountNo)) {
                        missing.add("3");
                        cause.append(cause.length() == 0 ? "" : "；").append("结算卡号有误");
                    }
                    s.rejectedItems.addAll(missing);
                    decide(m, s, false, cause.toString());
                }
            }
        }
    }

    void review(Merchant m, boolean pass, String cause) {
        for (Service s : m.services) {
            if ("1".equals(s.status)) {
                decide(m, s, pass, cause);
            }
        }
    }

    private void decide(Merchant m, Service s, boolean pass, String cause) {
        boolean first = !"4".equals(merStatusPlain(m));
        s.status = pass ? "4" : "3";
        s.fialCause = cause;
        if (pass && first) {
            bonus(m, REGISTER_BONUS, "1");
        }
        long now = System.currentTimeMillis();
        notices.add(BackendServer.obj("nt_id", nextId(), "title", pass ? "收款服务审核通过" : "收款服务审核未通过",
                "title_img", "", "message_img", "", "content", "<p>" + products.get(s.bpId).name
                        + (pass ? "已开通，可以开始收款。" : "未通过审核：" + cause) + "</p>", "link", "",
                "show_status", "1", "valid_begin_time", now - 1000, "valid_end_time", now + 7 * DAY,
                "issued_time", now, "create_time", now, "merchantNo", m.merchantNo));
    }

    private String merStatusPlain(Merchant m) {
        for (Service s : m.services) {
            if ("4".equals(s.status)) {
                return "4";
            }
        }
        return "";
    }

    String createMerchant(String phone, String password, String merchantName) {
        User u = register(phone, password);
        u.userName = merchantName;
        Merchant m = newMerchant(u);
        m.merchantName = merchantName;
        m.accountName = "张三";
        m.idCardNo = "11010119900307123" + checkDigit("11010119900307123");
        m.accountNo = "6222021001122334458";
        m.bankName = "中国工商银行";
        m.zhName = "中国工商银行北京分行营业部";
        m.cnapsNo = "102100000011";
        m.zhAddress = "北京市-北京市-东城区";
        m.address = "北京市-北京市-东城区-建国门内大街1号";
        m.agentNo = DEFAULT_AGENT;
        m.parentNode = PARENT_NODE;
        for (int item : products.get("101").photos) {
            m.photos.put(String.valueOf(item), new byte[0]);
        }
        decide(m, submit(m, "101", "", ""), true, "");
        decide(m, submit(m, "102", "", ""), true, "");
        return m.merchantNo;
    }

    static char checkDigit(String id17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id17.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    Order newOrder(Merchant m, BigDecimal amount) {
        Order o = new Order();
        o.orderId = "D" + BackendServer.date(System.currentTimeMillis(), "yyyyMMdd") + nextId();
        o.merchantNo = m.merchantNo;
        o.amount = amount;
        o.mobile = m.reservedPhone.isEmpty() ? m.phone : m.reservedPhone;
        o.time = System.currentTimeMillis();
        orders.put(o.orderId, o);
        return o;
    }

    /** the product of the service in use (the first approved one) */
    Product inUse(Merchant m) {
        for (Service s : m.services) {
            if ("4".equals(s.status)) {
                return products.get(s.bpId);
            }
        }
        return null;
    }

    boolean can(Merchant m, String cap) {
        for (Service s : m.services) {
            if ("4".equals(s.status) && products.get(s.bpId).caps.contains(cap)) {
                return true;
            }
        }
        return false;
    }

    /** the reader with this KSN, bound to the merchant on first use; another merchant's reader is refused */
    Device bindDevice(Merchant m, String sn, String bpId) {
        Device d = devices.get(sn);
        if (d == null) {
            d = new Device();
            d.sn = sn;
            devices.put(sn, d);
        }
        check(d.merchantNo.isEmpty() || d.merchantNo.equals(m.merchantNo) || !"4".equals(merStatus(merchants.get(d.merchantNo))),
                "该机具已绑定其他商户");
        d.merchantNo = m.merchantNo;
        if (!bpId.isEmpty()) {
            d.bpId = bpId;
        }
        return d;
    }

    //==================== 交易入账 ====================

    /**
     * books a successful collection: fee by the service's rate, paid first with points then with
     * bonus, the rest credited to the balance; moves the happy-send activity and the referrers' profit
     */
    Trade book(Merchant m, BigDecimal amount, String payMethod, String settlementMethod, String cardNo,
               String sn, Order order) {
        Product p = inUse(m);
        check(p != null, "商户尚未开通收款服务");
        Trade t = new Trade();
        t.id = BackendServer.date(System.currentTimeMillis(), "yyyyMMdd") + nextId();
        t.orderNo = order == null ? t.id : order.orderId;
        t.merchantNo = m.merchantNo;
        t.payMethod = payMethod;
        t.settlementMethod = settlementMethod;
        t.amount = amount;
        t.cardNo = cardNo;
        String[] bank = bank(cardNo);
        t.bankName = bank == null ? (cardNo.isEmpty() ? "" : "其他银行") : bank[0];
        t.cardType = bank == null ? "借记卡" : bank[1];
        t.rate = "贷记卡".equals(t.cardType) ? p.creditRate : p.debitRate;
        t.fee = amount.multiply(t.rate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        t.sn = sn;
        t.bpName = p.name;
        t.nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        t.acqMerchantName = m.merchantName;
        t.acqMerchantNo = "898" + m.merchantNo.substring(4);
        t.acqTerminalNo = sn.isEmpty() ? "00000000" : String.format("%08d", Math.abs(sn.hashCode()) % 100000000);
        t.batchNo = "000001";
        t.traceNo = digits(6);
        t.referenceNo = digits(12);
        t.authNo = digits(6);
        t.time = System.currentTimeMillis();
        BigDecimal due = t.fee;
        for (Coupon c : m.points) {
            BigDecimal use = due.min(c.balance.divide(new BigDecimal(100), 2, RoundingMode.DOWN));
            if (use.signum() > 0 && c.endTime > t.time) {
                c.balance = c.balance.subtract(use.multiply(new BigDecimal(100)));
                c.usedCount += use.multiply(new BigDecimal(100)).intValue();
                due = due.subtract(use);
                t.verificationFee = t.verificationFee.add(use);
                m.pointUses.add(0, BackendServer.obj("orderNo", t.orderNo, "verificationFee", BackendServer.money(use),
                        "createTime", BackendServer.date(t.time, "yyyy-MM-dd HH:mm:ss"), "couponNos", c.code,
                        "couponStatus", "1", "tid", t.id));
            }
        }
        for (Coupon c : m.bonus) {
            BigDecimal use = due.min(c.balance);
            if (use.signum() > 0 && c.endTime > t.time) {
                c.balance = c.balance.subtract(use);
                due = due.subtract(use);
                t.deductionFee = t.deductionFee.add(use);
                m.bonusUses.add(0, BackendServer.obj("couponNo", c.code, "cancelVerificationType", "交易手续费抵扣",
                        "usedbalance", use.doubleValue(), "usedTime", BackendServer.date(t.time, "yyyy-MM-dd HH:mm:ss"),
                        "tid", t.id));
            }
        }
        BigDecimal credit = amount.subtract(due);
        Happy h = m.happy;
        if (h != null && "1".equals(h.status) && amount.compareTo(activation(h)) >= 0) {
            boolean send = "007".equals(h.activityNo);         //欢乐送冻结 price, 欢乐返激活即返还 price
            h.status = send ? "2" : "4";
            h.startTime = t.time;
            h.endTime = t.time + 90 * DAY;
            credit = send ? credit.subtract(h.price) : credit.add(h.price);
            t.remark = (send ? "激活冻结" : "激活返还") + BackendServer.money(h.price) + "元";
        } else if (h != null && "2".equals(h.status)) {
            h.transTotal = h.transTotal.add(amount);
            if (h.transTotal.compareTo(h.target) >= 0) {
                h.status = "3";
            }
        }
        m.balance = m.balance.add(credit);
        m.trades.add(0, t);
        trades.put(t.id, t);
        if (order != null) {
            order.paid = true;
        }
        User u = owner(m);
        for (int level = 1; level <= 3 && u != null && !u.referrerUserId.isEmpty(); level++) {
            User referrer = userById(u.referrerUserId);
            Merchant rm = referrer == null ? null : merchants.get(referrer.merchantNo);
            if (rm != null) {
                BigDecimal profit = amount.multiply(PROFIT_RATE).setScale(2, RoundingMode.HALF_UP);
                rm.superBalance = rm.superBalance.add(profit);
                rm.profits.add(0, BackendServer.obj("transDate", t.time, "profit", BackendServer.money(profit),
                        "transAmount", BackendServer.money(amount), "mobile", m.phone, "level", String.valueOf(level)));
            }
            u = referrer;
        }
        return t;
    }

    static BigDecimal activation(Happy h) {
        return "007".equals(h.activityNo) ? h.price : h.target;
    }

    void offerHappySend(Merchant m, String activityNo, BigDecimal price, BigDecimal target) {
        Happy h = new Happy();
        h.activityNo = activityNo;
        h.price = price;
        h.target = target;
        h.cashServiceId = Integer.parseInt(nextId());
        m.happy = h;
    }

    Coupon bonus(Merchant m, BigDecimal face, String couponCode) {
        Coupon c = new Coupon();
        c.cid = Integer.parseInt(nextId());
        c.code = "B" + c.cid;
        c.couponCode = couponCode;
        c.face = face;
        c.balance = face;
        c.createTime = System.currentTimeMillis();
        c.startTime = c.createTime;
        c.endTime = c.createTime + 30 * DAY;
        m.bonus.add(0, c);
        return c;
    }

    BigDecimal bonusBalance(Merchant m) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Coupon c : m.bonus) {
            if (c.endTime > System.currentTimeMillis()) {
                sum = sum.add(c.balance);
            }
        }
        return sum;
    }

    /** a withdrawal: fee rate% + single fee; the balance shrinks, the oldest trades count as settled */
    Settle withdraw(Merchant m, BigDecimal amount, String settleType) {
        check(amount.compareTo(m.balance) <= 0, "超出可提现金额");
        BigDecimal fee = withdrawFee(amount);
        check(amount.compareTo(fee) > 0, "提现金额小于手续费");
        m.balance = m.balance.subtract(amount);
        Settle s = new Settle();
        s.id = nextId();
        s.settleType = settleType;
        s.amount = amount;
        s.fee = fee;
        s.inAccNo = m.accountNo;
        s.bankName = m.bankName;
        s.orderNo = "S" + BackendServer.date(System.currentTimeMillis(), "yyyyMMddHHmmss") + s.id;
        s.time = System.currentTimeMillis();
        m.settles.add(0, s);
        BigDecimal left = BigDecimal.ZERO;
        for (Settle done : m.settles) {
            left = left.add(done.amount);
        }
        for (int i = m.trades.size() - 1; i >= 0; i--) {
            Trade t = m.trades.get(i);
            BigDecimal net = t.amount.subtract(t.fee).add(t.verificationFee).add(t.deductionFee);
            if (net.compareTo(left) > 0) {
                break;
            }
            left = left.subtract(net);
            t.settleStatus = "1";
            s.payMethod = t.payMethod;
        }
        return s;
    }

    static BigDecimal withdrawFee(BigDecimal amount) {
        return amount.multiply(WITHDRAW_RATE).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).add(WITHDRAW_SINGLE_FEE);
    }

    static Map<String, Object> serviceRate() {
        return BackendServer.obj("rate", WITHDRAW_RATE.toPlainString(), "singleFee", WITHDRAW_SINGLE_FEE.toPlainString());
    }

    String photoUrl(Merchant m, String item) {
        return server.baseUrl() + "merchant/photo?merchantNo=" + m.merchantNo + "&itemId=" + item;
    }

    /**
     * stores uploaded photos: the item is read from the file name ("9.jpg" -> item 9), or from the
     * part name "16.jpg" (the liveness photo), else by position in the product's photo list
     */
    void savePhotos(Merchant m, List<BackendServer.Part> files, Product p) {
        int position = 0;
        for (BackendServer.Part part : files) {
            String item = part.fileName.replaceAll("\\.\\w+$", "");
            if ("16.jpg".equals(part.name)) {
                item = "16";
            } else if (!item.matches("\\d+") || !photoItems.containsKey(Integer.parseInt(item))) {
                while (position < p.photos.length && (p.photos[position] == 16 || m.photos.containsKey(String.valueOf(p.photos[position])))) {
                    position++;
                }
                if (position >= p.photos.length) {
                    continue;
                }
                item = String.valueOf(p.photos[position]);
            }
            if (part.data.length > 0) {
                m.photos.put(item, part.data);
            }
        }
    }
}
