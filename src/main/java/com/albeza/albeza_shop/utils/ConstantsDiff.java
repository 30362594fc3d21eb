package com.albeza.albeza_shop.utils;

/**
 * @desc 环境配置
 */
public class ConstantsDiff {

    /**
     * 广告通道地址：测试环境  验证广告签名认证
     */
    public static String adQuery_sign_test_url = "http://192.168.1.9:8107/adChannel/advAuth/adQuery" +
            "?code=162&secret=YOUR_AD_SECRET";
    /**
     * 广告通道地址：准生测试 验证广告签名认证
     */
    public static String adQuery_sign_zhun_url = "http://test-advagent.example/advAuth/adQuery" +
            "?code=145&secret=YOUR_AD_SECRET";
    /**
     * 广告通道 正式地址 验证广告签名认证
     */
    public static String adQuery_sign_online_url = "http://advagent.example/advAuth/adQuery" +
            "?code=141&secret=YOUR_AD_SECRET";

    /**
     * 广告通道地址：测试环境  链接广告查询
     */
    public static String adQuery_test_url = "http://192.168.1.9:8107/adChannel/advAuth/adQuery" +
            "?code=161&secret=YOUR_AD_SECRET";

    /**
     * 广告通道地址：准生测试 链接广告查询
     */
    public static String adQuery_zhun_url = "http://test-advagent.example/advAuth/adQuery" +
            "?code=144&secret=YOUR_AD_SECRET";
    /**
     * 广告通道 正式地址   链接广告查询
     */
    public static String adQuery_online_url = "http://advagent.example/advAuth/adQuery" +
            "?code=140&secret=YOUR_AD_SECRET";

    /**
     * 广告通道地址：测试环境  msg是否展示弹窗， adChannelId，是否跳转
     */
    public static String adQuery_confirm_test_url = "http://192.168.1.9:8107/adChannel/advAuth/adQuery?" +
            "code=133&secret=YOUR_AD_SECRET";
    /**
     * 广告通道 准生地址 链接广告查询  msg是否展示弹窗， adChannelId，是否跳转
     */
    public static String adQuery_confirm_zhun_url = "http://test-advagent.example/advAuth/adQuery" +
            "?code=131&secret=YOUR_AD_SECRET";

    /**
     * 广告通道 正式地址 链接广告查询   msg是否展示弹窗， adChannelId，是否跳转
     */
    public static String adQuery_confirm_online_url = "http://advagent.example/advAuth/adQuery" +
            "?code=138&secret=YOUR_AD_SECRET";

    /**
     * 广告通道地址：测试环境  刷卡失败结果页广告
     */
    public static String adQuery_swpier_fail_test_url = "http://192.168.1.9:8107/adChannel/advAuth/adQuery" +
            "?code=160&secret=YOUR_AD_SECRET";

    /**
     * 广告通道 准生地址  刷卡失败结果页广告
     */
    public static String adQuery_swpier_fail_zhun_url = "http://test-advagent.example/advAuth/adQuery" +
            "?code=143&secret=YOUR_AD_SECRET";

    /**
     * 广告通道 正式地址   刷卡失败结果页广告
     */
    public static String adQuery_swpier_fail_online_url = "http://advagent.example/advAuth/adQuery" +
            "?code=139&secret=YOUR_AD_SECRET";
}
