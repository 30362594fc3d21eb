/*
 * Static, stateless helpers: number masking, digit-run extraction, tag-delimited text parsing into
 * maps, installed-package lookup, a device model check, color resource to hex, query-string
 * splitting, and picking an advertising endpoint from ConstantsDiff by a stored environment
 * setting. getAllMap builds on getNodeText, which builds on getMiddleText, and changeColor relies
 * on toHexString for two-digit padding.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * 保留前3位和后4位，中间用****隐藏
     *
     * @param amount
     * @return
     */
    public static String getHideText(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        } else {
            // Needs at least four characters: with length 3 the first substring passes, but the
            // second gets index -1 and throws. For "13812345678" the result is "138****5678"; for
            // "12345" the kept parts overlap, giving "123****2345".
            return amount.substring(0, 3) + "****" + amount.substring(amount.length() - 4, amount.length());
        }
    }

    /**
     * 获取字符串中指定长度的动态密码实现方法：
     * 首先：用正则表达式[0-9\\.]+提取出字符串中的全部数字型
     * 然后，设定密文长度找到密文。
     *
     * @param str
     */
    public static String getDynamicPassword(String str, int length) {
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+"); //数字
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword = "";
        // This is the same scan as JsonUtils.getDynamicPassword: the last run with exactly length
        // characters wins, otherwise the result is "".
        while (m.find()) {
            if (m.group().length() == length) {
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

    public static String getNodeText(String sourceText, String nodeName) {
        if (sourceText == null || nodeName == null) {
            return null;
        }
        // For nodeName "key" and text "<key>a</key>" the result is "a"; a tag carrying attributes
        // would not match these markers.
        String leftNode = "<" + nodeName + ">";
        String rightNode = "</" + nodeName + ">";
        return getMiddleText(sourceText, leftNode, rightNode);
    }

    /**
     * 取出左右解析式之间的文本
     *
     * @param src   短信全文
     * @param left  左解析式
     * @param right 右解析式
     * @return 中间文本，找不到时为null
     */
    public static String getMiddleText(String src, String left, String right) {
        // The last test catches a right marker that appears only before the left one. For "]x["
        // with "[" and "]", the left marker is at 2 and no "]" follows it, so indexOf gives -1,
        // which is below 2, and null is returned.
        if (src == null || src.indexOf(left) == -1 || src.indexOf(right) == -1 || src.indexOf(right, src.indexOf(left) + left.length()) < src.indexOf(left)) {
            return null;
        }
        // Only the first left marker and the first right marker after it are used, so "[a][b]"
        // gives "a".
        return src.substring(src.indexOf(left) + left.length(), src.indexOf(right, src.indexOf(left) + left.length()));
    }

    /**
     * 解析数据添加到Map中
     *
     * @param sourceText sourceText
     * @param restr      切割条件表达式
     * @return map
     */
    public static Map<String, String> getAllMap(String sourceText, String restr) {
        // restr must define capture group 1, or group(1) throws. Each match's group 1 is searched
        // for key and value tags; a missing tag puts null in the map, and a repeated key keeps the
        // last value.
        if (sourceText == null || restr == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Pattern p = Pattern.compile(restr);
        Matcher matcher = p.matcher(sourceText);
        while (matcher.find()) {
            String linkMsg = matcher.group(1);
            String key = getNodeText(linkMsg, "key");
            String value = getNodeText(linkMsg, "value");
            map.put(key, value);
        }
        return map;
    }

    /**
     * 判断当前手机是否存在指定包名对应的应用
     */
    public static boolean isMobile_spExist(Context ctx, String packagename) {
        boolean flag = false;
        final PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            // Compares each installed package name without regard to case and stops at the first
            // match.
            if (pI.packageName.equalsIgnoreCase(packagename)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
     public static boolean isHavePwdKey(String diviDevice) {
        // Exact, case-sensitive match against eleven model codes; null or any other value gives
        // false.
        return "TY".equals(diviDevice) || "ME30".equals(diviDevice)
                || "M368".equals(diviDevice) || "P84".equals(diviDevice)
                || "G30".equals(diviDevice) || "AF60".equals(diviDevice)
                || "K205".equals(diviDevice) || "M7".equals(diviDevice)
                ||"WM31".equals(diviDevice)||"M35".equals(diviDevice)||"ME32".equals(diviDevice);
    }

    /**
     * 将int类型转化成6位颜色码
     *
     * @param context
     * @param color
     * @return
     */
    public static String changeColor(Context context, int color) {
        StringBuffer stringBuffer = new StringBuffer();
        // color is a resource id resolved through getColor, not a color value. The masks drop
        // alpha: 0xFF3A07C0 gives red 58, green 7 and blue 192, so the result is "3a07c0" in lower
        // case.
        int value = context.getResources().getColor(color);
        int red = ((value & 0xFF0000) >> 16);
        int green = ((value & 0xFF00) >> 8);
        int blue = (value & 0xFF);
        stringBuffer.append(toHexString(red));
        stringBuffer.append(toHexString(green));
        stringBuffer.append(toHexString(blue));
        LogUtils.d("changecolor=" + stringBuffer.toString());
        return stringBuffer.toString();

    }

    private static String toHexString(int value) {
        // Each channel is 0 to 255, and values below 16 print as a single hex digit. The leading
        // zero keeps every channel at two digits.
        if (value < 16) {
            return "0" + Integer.toHexString(value);
        } else {
            return Integer.toHexString(value);
        }
    }

    /**
     * desc: 获取参数
     */
    public static Map<String, String> spliteURL(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        // Expects a bare query string with no "?" and does no decoding. "a=1&b=2" gives a=1 and
        // b=2. "a=" and "a=1=2" are dropped because their splits do not have exactly two parts,
        // and a repeated key keeps the last value.
        String[] pairs = url.split("&");
        for (String str : pairs) {
            String[] keyValue = str.split("=");
            if (keyValue.length == 2) {
                params.put(keyValue[0], keyValue[1]);
            }
        }
        return params;
    }

    /**
     * 选择广告链接地址
     * @param flag
     * @return
     */
    public static String changeADVURL(int flag){
        String url="";
        // The stored change_key picks the set: -1 (nothing stored) and 0 use the online URLs, 1
        // the zhun ones and 2 the test ones. flag 1 selects sign, 2 query, 3 confirm and 4
        // swipe-fail; any other key or flag returns "".
        switch (PreferenceUtils.getIntParam("change_key",-1)){
            case -1:
                if (flag==1){
                    url= ConstantsDiff.adQuery_sign_online_url;
                }else if(flag==2){
                    url= ConstantsDiff.adQuery_online_url;
                }else if (flag==3){
                    url= ConstantsDiff.adQuery_confirm_online_url;
                }else if (flag==4){
                    url= ConstantsDiff.adQuery_swpier_fail_online_url;
                }
                break;
            case 0:
                if (flag==1){
                    url= ConstantsDiff.adQuery_sign_online_url;
                }else if(flag==2){
                    url= ConstantsDiff.adQuery_online_url;
                }else if (flag==3){
                    url= ConstantsDiff.adQuery_confirm_online_url;
                }else if (flag==4){
                    url= ConstantsDiff.adQuery_swpier_fail_online_url;
                }
                break;
            case 1:
                if (flag==1){
                    url= ConstantsDiff.adQuery_sign_zhun_url;
                }else if(flag==2){
                    url= ConstantsDiff.adQuery_zhun_url;
                }else if (flag==3){
                    url= ConstantsDiff.adQuery_confirm_zhun_url;
                }else if (flag==4) {
                    url = ConstantsDiff.adQuery_swpier_fail_zhun_url;
                }
                break;
            case 2:
                if (flag==1){
                    url= ConstantsDiff.adQuery_sign_test_url;
                }else if(flag==2){
                    url= ConstantsDiff.adQuery_test_url;
                }else if (flag==3){
                    url= ConstantsDiff.adQuery_confirm_test_url;
                }else if (flag==4){
                    url= ConstantsDiff.adQuery_swpier_fail_test_url;
                }
                break;
        }
        return url;
    }
}
