/*
 * Validates resident ID numbers and bank card numbers, and masks card, ID and phone numbers by
 * keeping a head and tail around ****. All logic is static, so the getInstance singleton carries
 * no state.
 */
package com.albeza.albeza_shop.utils;

import com.albeza.albeza_shop.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 银行卡号、身份证号的校验和隐藏显示
 */
public class CardTools {

    /**
     * 18位身份证号前17位的加权因子
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 加权和除以11的余数对应的校验码
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    private static CardTools mCardTools;

    public static CardTools getInstance() {
        if (mCardTools == null) {
            mCardTools = new CardTools();
        }
        return mCardTools;
    }

    /**
     * 检查身份证号
     *
     * @return 号码无效时为 true(有错误), 有效时为 false
     */
    public static boolean checkCard(String idNo) {
        if (idNo == null) {
            return true;
        }
        // Trimming and upper-casing lets a trailing lowercase x pass as the X check code.
        idNo = idNo.trim().toUpperCase(Locale.US);
        if (idNo.matches("\\d{15}")) {
            // 15-digit numbers have no check code. Their yyMMdd birth date at positions 6 to 11 is
            // read as 19yyMMdd, so 650101 becomes 19650101.
            return !isBirthday("19" + idNo.substring(6, 12));
        }
        if (!idNo.matches("\\d{17}[\\dX]") || !isBirthday(idNo.substring(6, 14))) {
            return true;
        }
        // Builds the weighted sum of the first 17 digits. Its remainder mod 11 indexes
        // ID_CHECK_CODES, so remainder 0 needs check code 1 and remainder 2 needs X.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return idNo.charAt(17) != ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * yyyyMMdd 是否为今天以前的真实日期
     */
    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects impossible dates, such as month 13 or day 30 of February, instead
        // of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Comparing the string with 1900 rejects years before 1900: 18991231 sorts below it
            // while 19000101 sorts above.
            return date.before(new Date()) && yyyyMMdd.compareTo("1900") > 0;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 银行卡号: 12到19位数字, 且通过 Luhn 校验
     */
    public static boolean isBankCardNo(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            // Luhn check: every second digit from the right is doubled, and 9 is subtracted if the
            // result is over 9. For example, 424242424242 sums to 60, so it is valid.
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * 卡号只显示前4位和后4位, 如 6222****1234
     */
    public static String hideCardNumWithStar(String cardNo) {
        return hide(cardNo, 4, 4);
    }

    /**
     * 身份证号只显示前3位和后4位
     */
    public static String hideIdCardNumWithStar(String idNo) {
        return hide(idNo, 3, 4);
    }

    /**
     * 手机号只显示前3位和后4位, 如 138****1234
     */
    public static String hidePhoneNumWithStar(String phone) {
        return hide(phone, 3, 4);
    }

    /**
     * 保留前 head 位和后 tail 位, 中间用****代替; 为空时为"", 太短时原样返回
     */
    private static String hide(String text, int head, int tail) {
        if (text == null) {
            return "";
        }
        // Text no longer than head + tail would hide nothing and is returned whole. A 7-digit
        // phone stays as it is, while an 11-digit one keeps 3 + 4 digits around ****.
        if (text.length() <= head + tail) {
            return text;
        }
        return text.substring(0, head) + "****" + text.substring(text.length() - tail);
    }

    /**
     * 银行图标(暂用统一图标)
     */
    public static int getBankIconById(String bankCode) {
        return R.drawable.bank_icon_default;
    }

    /**
     * 银行卡背景(暂用统一背景)
     *
     * @param isCard 卡包列表中的卡片背景
     */
    public static int getBankBackById(String bankCode, boolean isCard) {
        return R.drawable.bank_card_bg;
    }
}
