package com.zaldalia.p27.lib.util;

/**
 * 公共常量
 */
public class DcConstant {
    /** 刷卡时设备返回的MAC密钥（tag 02） */
    public static String MACKey = "";
}
