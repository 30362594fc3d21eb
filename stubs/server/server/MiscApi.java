// Stand-in (stubs/): see the class comment below and the README.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static server.BackendServer.Raw;
import static server.BackendServer.check;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

/**
 * Stand-in for the app's backend, messages, help, feedback and the rest: merchant notices, help
 * page and phone, feedback, log upload, the life-tab services, banner images. Also plain
 * stand-ins for the outside services the app calls on other hosts: the ad channel (answers "no
 * ad"), the bank-card OCR (answers "not recognised") and the credit-card manager page at "/".
 */
class MiscApi {

    private final Store store;
    private final String[][] feedbackTypes = {{"1", "功能异常"}, {"2", "交易问题"}, {"3", "产品建议"}, {"4", "其他"}};

    MiscApi(BackendServer server) {
        this.store = server.store;
        server.route("merchant/getMerchantNotice", req -> {
            Store.Merchant m = store.merchants.get(req.get("merNo"));
            if (m != null) {
                store.refreshReview(m);
            }
            boolean popups = req.has("show_Status");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> n : store.notices) {
                if ((n.get("merchantNo").equals("") || n.get("merchantNo").equals(req.get("merNo")))
                        && (!popups || !"0".equals(n.get("show_status")))) {
                    found.add(0, n);
                }
            }
            return ok(BackendServer.pageBody(found, req.page("p"), 10));
        });
        server.route("merchant/contactInformation", req -> ok(obj("Information", Store.HELP_PHONE)));
        server.route("explanation", req -> Raw.html("帮助中心", "<p><b>如何开通收款？</b>登录后完善资料，审核通过即可收款。</p>"
                + "<p><b>如何提现？</b>在钱包中点击提现，资金到结算卡。</p><p>客服电话：" + Store.HELP_PHONE + "</p>"));
        server.route("userUpdateController/queryFeedbackProblemType", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] type : feedbackTypes) {
                list.add(obj("type_name", type[1], "problem_type", type[0]));
            }
            return ok(list);
        });
        server.route("userUpdateController/addUserFeedback", req -> {
            check(store.userById(req.get("userId")) != null, "用户不存在");
            boolean known = false;
            for (String[] type : feedbackTypes) {
                known |= type[0].equals(req.get("problemType"));
            }
            check(known, "请选择问题反馈类型");
            check(req.has("content"), "请输入反馈内容");
            store.feedbacks.add(obj("userId", req.get("userId"), "problemType", req.get("problemType"), "content", req.get("content"),
                    "pictures", req.files.size(), "time", System.currentTimeMillis()));
            return ok("提交成功", null);
        });
        server.route("applog/log/file", req -> {
            for (BackendServer.Part part : req.files) {
                store.appLogs.add(part.data);
            }
            return obj("success", !req.files.isEmpty());
        });
        server.route("store/getServices", req -> ok(obj(
                "services", List.of(obj("id", 1, "order_no", 1, "sys_key", "FIN_SERVICE_URL", "sys_value", "信用卡还款",
                        "remark", server.baseUrl() + "explanation"), obj("id", 2, "order_no", 2, "sys_key", "CITY_SERVICE_URL",
                        "sys_value", "生活缴费", "remark", server.baseUrl() + "explanation")),
                "banners", List.of(obj("banner_attachment", server.baseUrl() + "banner?id=3", "banner_link",
                        server.baseUrl() + "explanation", "banner_name", "金融服务")))));
        server.route("banner", req -> {
            BufferedImage image = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((req.get("id").hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
            g.fillRect(0, 0, 640, 240);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Raw(out.toByteArray(), "image/png");
        });
        server.route("", req -> Raw.html("超级卡管家", "<p>信用卡管理服务暂未开通</p>"));
        server.route("advAuth/adQuery", req -> obj("status", false));
        server.route("ocr/parse_bankcard_ocr_result", req -> obj("status", "NOT_RECOGNIZED"));
    }
}
