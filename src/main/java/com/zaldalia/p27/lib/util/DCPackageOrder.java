/*
 * Builds a PIN block string without the card number from a plain PIN.
 */
package com.zaldalia.p27.lib.util;

/**
 * 报文组包
 */
public class DCPackageOrder {

    /**
     * 不带卡号的PIN块（ISO 9564 格式0的前半部分）：0 + 密码长度 + 密码，右补F到16位。
     * 例："123456" 得到 "06123456FFFFFFFF"
     */
    public static String getPinBlockNoPan(String pin) {
        StringBuilder sb = new StringBuilder();
        // Example: "1234" gives "04" + "1234", padded to "041234FFFFFFFFFF". A PIN longer than 14
        // digits gets no padding at all.
        sb.append(String.format("%02d", pin.length())).append(pin);
        while (sb.length() < 16) {
            sb.append('F');
        }
        return sb.toString();
    }
}
