/*
 * Collects the server endpoint addresses the app calls and builds the common request parameters.
 * Most fields are the host root plus a path, joined once when the class is initialized. A few are
 * absolute external pages, one is a bare path fragment, and several are texts read from string
 * resources. getParams returns a fresh map of client-identifying values. Loading the class touches
 * OkHttpClientManager, MyApplication and its resources, so those must be usable before ApiUtil is
 * first referenced.
 */
package com.albeza.albeza_shop.utils;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求地址
 */
public class ApiUtil {
    /**
     * Root that every relative endpoint below is appended to. The derived fields copy its value
     * once during class initialization, so assigning a new root later leaves them pointing at the
     * old one; only code that reads API_HOST_URL directly sees the change.
     */
    public static String API_HOST_URL = "https://core.merchant-api.example/core2/";    //服务端根地址
    /**
     * A trailing question mark, as here, lets a caller append a query string such as a=1&b=2
     * directly; entries without one carry no query separator.
     */
    public static String get_pub_data = API_HOST_URL + "pub/merPubData.do?";            //公共参数
    public static String get_mer_status_url = API_HOST_URL + "merchant/getMerStatus";            //商户状态
    public static String get_captcha_url = API_HOST_URL + "mer/user/mobileCode.do?";            //获取手机验证码
    public static String exam_captcha_url = API_HOST_URL + "mer/user/verifyMobileCode.do";            //验证手机验证码
    public static String register_url = API_HOST_URL + "mer/user/merRegist.do";            //商户注册
    public static String login_url = API_HOST_URL + "mer/user/merLoginMbs.do?";            //登录
    public static String update_pwd_url = API_HOST_URL + "mer/user/updatePwd.do?";            //修改密码
    /**
     * Unlike most fields, the root here first passes through OkHttpClientManager.changeUrl, so
     * this base can differ from API_HOST_URL, and merely loading ApiUtil calls
     * OkHttpClientManager.getInstance. The URL ends with key=, so the caller's key is appended
     * straight after it, giving for example ...createPicCode?key=abc.
     */
    public static String card_createpiccode_url = OkHttpClientManager.getInstance().changeUrl(API_HOST_URL)+ "card/createPicCode?key=";            //获取图片验证码
    public static String card_newcreatemobilecode_url = API_HOST_URL + "card/newCreateMobileCode?";            //获取短信验证码
    public static String shop_show_url = API_HOST_URL + "shopping/shopShow";            //小店显示页面
    public static String shop_search_url = API_HOST_URL + "shopping/searchShop";            //搜索信息
    public static String goods_show_url = API_HOST_URL + "shopping/shopGoods";            //商品
    public static String bill_no_url = API_HOST_URL + "mer/billNo";            //生成订单
    public static String shop_order_url = API_HOST_URL + "mer/shopOrderShow";            //商城支付业务
    public static String mer_product_url = API_HOST_URL + "shopping/merProduct";            //查询我的商品
    public static String shop_index_url = API_HOST_URL + "store/queryIndexInfo";            //查询首页信息
    public static String shop_list_url = API_HOST_URL + "shopping/goodsList";            //小店分类列表
    public static String my_order_url = API_HOST_URL + "shopping/myOrder";            //我的订单
    public static String get_gather_code_url = API_HOST_URL + "gather/getGatherCode";            //商户二维码
    public static String work_url = API_HOST_URL + "mer/workKey";            //获取秘钥信息
    public static String swipe_auth_url = API_HOST_URL + "card/auth";            //刷卡认证
    public static String ver_mobile_code_url = API_HOST_URL + "card/verifyMobileCode";            //刷卡验证手机验证码
    public static String ver_user_url = API_HOST_URL + "card/verifyUser";            //刷卡验证用户
    public static String swipe_card_url = API_HOST_URL + "mer/merGather";            //刷卡交易
    public static String sign_up_load_url = API_HOST_URL + "mer/signUpload";            //签购单上传
    public static String show_customer_url = API_HOST_URL + "customServiceOnline/initActivity?";            //客服中心
    public static String selectCollectionRecord_url = API_HOST_URL + "collectionRecord/selectCollectionRecord";            //交易记录
    public static String selectCollectionRecordByParam_url = API_HOST_URL + "collectionRecord/selectCollectionRecordByParam";            // 条件搜索
    public static String selectCollectionRecordDetail_url = API_HOST_URL + "collectionRecord/selectCollectionRecordDetail";            //交易详情
    public static String selectQuerySettle_url = API_HOST_URL + "merchant/querySettle";            //结算列表
    public static String selectQuerySettledDetail_url = API_HOST_URL + "merchant/settleDetail";            //结算详情
    public static String serverDetail_url = API_HOST_URL + "merchant/fialMerCombo";            //服务套餐升级信息显示
    public static String queryServerDetail_url = API_HOST_URL + "merchant/onceMoreCombo";            //最新服务套餐升级信息显示
    public static String upateServerMerInfo_url = API_HOST_URL + "merchant/updateMerInfo";            //服务套餐一次的升级服务套餐接口
    public static String upateServerMerInfoTwo_url = API_HOST_URL + "merchant/onceMoreIntoPieces";            //最新服务套餐一次的升级服务套餐接口
    public static String cancel_serverApply_url = API_HOST_URL + "merchant/awayApplication";            //取消服务套餐接口
    /**
     * Same path as get_mer_pro_url further down; both names lead to merchant/getMerProduct.
     */
    public static String server_getproduct_url = API_HOST_URL + "merchant/getProduct";//通过报名和审核通过返回的产品
    public static String server_upgradeProduct_url = API_HOST_URL + "merchant/upgradeProduct";//再升级审核通过后再升级产品的接口
    public static String server_getMerProduct_url = API_HOST_URL + "merchant/getMerProduct";//服务商升级根据营业执照识别获取产品接口
    public static String my_validation_pwd_url = API_HOST_URL + "userUpdateController/userValidationPwd";            //我的-验证-验证密码
    public static String my_update_pwd_url = API_HOST_URL + "userUpdateController/userUpdatePwd";             //我的-修改密码
    public static String my_update_phone_url = API_HOST_URL + "userUpdateController/userUpdateMobilephone";   //我的-修改手机号码
    /**
     * Another base passed through changeUrl, like card_createpiccode_url; this path has no query
     * separator.
     */
    public static String help_center_url = OkHttpClientManager.getInstance().changeUrl(API_HOST_URL) + "explanation";         //帮助中心
    public static String bind_device_qurey_url = API_HOST_URL + "merchant/boundTerminal";         //绑定设备查询
    public static String feedback_type_qurey_url = API_HOST_URL + "userUpdateController/queryFeedbackProblemType";//意见反馈类型查询
    public static String feedback_url = API_HOST_URL + "userUpdateController/addUserFeedback";    //意见反馈提交
    public static String mer_message_url = API_HOST_URL + "merchant/getMerchantNotice";    //商户消息
    public static String account_balance_url = API_HOST_URL + "collectionRecord/selectAccountBalance";  //账户余额
    /**
     * Holds only a path fragment with no scheme or host, so it is not a request target by itself;
     * it is text to look for or cut from scanned content.
     */
    public static String wechat_qrcode_content_url = "/gather/gatherProcess?";  //微信二维码截取内容
    /**
     * Absolute page address outside API_HOST_URL; changing the root moves neither this nor the
     * other fixed http and https pages in this class.
     */
    public static String onekey_moremoney = "http://www.shop-portal.example/amount/view-html/amount.html";  //更多赚钱微站页面
    /**
     * Third-party bank-card OCR endpoint, also independent of the root.
     */
    public static String linkface_url = "https://cloudapi.linkface.cn/ocr/parse_bankcard_ocr_result";
    public static String checkPassage_url = API_HOST_URL + "checkPassage";  //检查通道
    public static String preFastPayByFront_url = API_HOST_URL + "preFastPayByFront"; //后台算费接口
    public static String getServiceRate = API_HOST_URL + "getServiceRate";  //获取最新手续费
    public static String checkActivitySwitch_url = API_HOST_URL + "merchant/checkActivitySwitch"; //判断商户是否有创建快乐返活动的权限
    public static String hack_url = API_HOST_URL + "merchant/hack";
    public static String getShareInfo_url = API_HOST_URL + "superPushClient/getShareInfo";//获取分享信息
    public static String getAutoMbpChannel_url = API_HOST_URL + "autoCheck/getAutoMbpChannel";//判断快速认证按钮是否显示
    public static String get_mer_pro_url = API_HOST_URL + "merchant/getMerProduct";//获取商户服务商信息
    public static String get_require_item = API_HOST_URL + "merchant/getRequire";//交易信息 营业状态
    public static String upload_photo_url = API_HOST_URL + "merchant/merInfoAdd";//营业照片上传
    public static String get_mcc = API_HOST_URL + "merchant/mcc";//获取MCC信息
    public static String check_id_no = API_HOST_URL + "merchant/regAgeScope";//判断身份证是否是成年人
    public static String check_bank_card = API_HOST_URL + "merchant/checkSettleAccountNo";//校验银行卡
    public static String check_base_info = API_HOST_URL + "merchant/BaseInfoCheck";//基本信息校验
    public static String get_branch = API_HOST_URL + "merchant/getBankAndCnap";//获取银行及联行号
    /**
     * Same path as upload_photo_url; both fields resolve to merchant/merInfoAdd.
     */
    public static String save_into_info = API_HOST_URL + "merchant/merInfoAdd";//保存信息
    public static String service_info_url = API_HOST_URL + "store/getServices";//服务信息
    public static String month_money_url = API_HOST_URL + "merchant/getTransAmount";//当月信息

    /**
     * Terminal-application group: query the terminal types, submit an application, then list the
     * merchant's own applications.
     */
    public static String get_terminal_type = API_HOST_URL + "terminalApply/queryTerminalType";//终端类型
    public static String apply_terminal_api  = API_HOST_URL + "terminalApply/addTerminalApply";//终端申请
    public static String terminal_apply_record  = API_HOST_URL + "terminalApply/terminalApplyRecord";//我申请的终端


    /**
     * By their labels, this and the next two fields form the payment-key flow: request an SMS
     * code, verify it, then submit the new key.
     */
    public static String validation_code_url = API_HOST_URL + "userUpdateController/validationCode";//支付秘钥-发送短信验证码
    public static String validation_pay_pwd_url = API_HOST_URL + "userUpdateController/userValidationPayPwd"; // 支付秘钥-验证验证码
    public static String commit_pay_pwd_url = API_HOST_URL + "userUpdateController/commitPayPwd";//支付秘钥-提交
    public static String tx_record_url = API_HOST_URL + "settle/selectSettleInfo";//提现列表
    public static String tx_details_url = API_HOST_URL + "settle/selectSettleInfoDetail";//提现详情
    public static String tx_settle_money_url = API_HOST_URL + "settle/selectSettleMoney"; //可提现金额
    /**
     * Withdrawal check, labelled to come before the actual withdrawal at tx_commit_url.
     */
    public static String tx_commit_val_url = API_HOST_URL + "settle/valdataSettle"; //提现验证
    public static String tx_commit_url = API_HOST_URL + "settle/commitSettleMoney"; //提现
    public static String update_gather_code_url = API_HOST_URL + "gather/updateGatherCode"; //启用禁用二维码
    public static String get_bank_card_url = API_HOST_URL + "creditCard/getAllCreditCard"; //获取全部信用卡
    public static String add_credit_card_url = API_HOST_URL + "creditCard/addCreditCard"; //添加信用卡
    public static String del_credit_card_url = API_HOST_URL + "creditCard/deleteCreditCard"; //删除信用卡
    public static String get_warn_credit_card = API_HOST_URL + "creditCard/getWarnCreditCard"; //预警信用卡
    public static String remove_credit_url = API_HOST_URL + "creditCard/removeCreditWarn";//取消预警
    public static String get_bank_name_url = API_HOST_URL + "creditCard/getBankName";//获取银行名称
    public static String update_credit_url = API_HOST_URL + "creditCard/updateCreditCard";//修改信用卡
    public static String get_credit_card_url = API_HOST_URL + "creditCard/getMerCreditCard";//获取信用卡
    /**
     * With the next two, by label, the fast-pay flow: confirm, verify, then query the transaction
     * status.
     */
    public static String quick_pay_url = API_HOST_URL + "preFastPay";//确认支付
    public static String val_quick_pay_url = API_HOST_URL + "valFastPay";//支付验证
    public static String query_quick_pay_url = API_HOST_URL + "queryFastPay";//查询交易状态接口
    public static String collection_record_url = API_HOST_URL + "collectionRecord/selectCollectionRecordV22";//交易记录
    public static String collection_record_detail_url = API_HOST_URL + "collectionRecord/selectCollectionRecordDetailV22";//交易记录详情
    public static String show_settlement_account = API_HOST_URL + "card/showSettlementAccount";//显示结算卡
    public static String update_settlement_account = API_HOST_URL + "card/updateSettlementAccount";//修改结算卡

    /**
     * Clerk management group under store/, together with the per-clerk transaction search at
     * clerk_record_url.
     */
    public static String get_clerk_all_info = API_HOST_URL + "store/getStorAllInfo";//全部店员信息
    public static String add_clerk = API_HOST_URL + "store/insertInfo";//添加店员
    public static String update_clerk_Info = API_HOST_URL + "store/updateInfo";//修改店员信息
    public static String delete_clerk = API_HOST_URL + "store/delInfo";//删除店员
    public static String clerk_record_url = API_HOST_URL + "collectionRecord/selectCollectionRecordStore";//店员流水搜索
    public static String get_help_url = API_HOST_URL + "merchant/contactInformation";//帮助中心
    public static String app_log_url = API_HOST_URL  + "applog/log/file";//app 日志上传地址
    public static String show_happy_send = API_HOST_URL + "activity/happySendActivity";//快乐返活动概要情况
    public static String happy_send_withdrawals_info = API_HOST_URL + "activity/happySendWithdrawals";//快乐返提取前验证密码
    public static String happy_send_withdrawals = API_HOST_URL + "settle/hlsCash";//快乐返提取
    /**
     * Reads the string resource through MyApplication at class initialization, so the text is
     * fixed in the locale active at that moment and a later language switch does not refresh it;
     * if the application instance is not yet available, initializing ApiUtil fails.
     */
    public static String register_send_agreement = MyApplication.getInstance().getString(R.string.app_register_xieyi);//商户入网协议
    public static String happy_send_agreement = MyApplication.getInstance().getString(R.string.happy_send_agreement);//快乐返协议
    /**
     * super_integral_agreement below reads this same resource, so both fields hold identical text.
     */
    public static final String happy_returns_agreement = MyApplication.getInstance().getString(R.string.happy_returns_agreement);
    public static final String super_integral_agreement = MyApplication.getInstance().getString(R.string.happy_returns_agreement);

    public static String bind_device_url = API_HOST_URL + "merchant/terminalBinding";//超级推送绑定设备
    public static String super_push_notice = "http://www.shop-portal.example/sqbczb/view-html/notice.html";//超级推送公告地址
    public static String super_jh_code = API_HOST_URL + "merchant/superJhCode";//超级激活码激活
    public static String check_super_sn = API_HOST_URL + "merchant/checkSuperCodeSn";//验证激活码SN是否可用
    public static String super_push_profit = API_HOST_URL + "superPushClient/superPushProfit";//超级推送代理商和会员
    public static String super_push_profit_details = API_HOST_URL + "superPushClient/superPushProfitDetail";//超级推送收益明细
    public static String get_merchant_list = API_HOST_URL + "superPushClient/merList";//超级推送商户列表
    public static String super_withdrawals = API_HOST_URL + "superPushClient/happySendWithdrawals";//超级推送前验证密码
    public static String super_push_cash = API_HOST_URL + "superPushClient/superPushCash";//超级推送提现
    public static String super_withdrawals_record = API_HOST_URL + "superPushClient/getCashList";//超级推送提现记录
    /**
     * Share link ending in recommendedUserId=, so the user id is appended directly, e.g.
     * ...recommendedUserId=123; teamId and recommendedSource are fixed inside the string.
     */
    public static String super_push_wechat_share = "http://www.shop-portal.example/sqbczb/view-html/share.html?teamId=200010&recommendedSource=1&recommendedUserId=";
    /**
     * Root-derived counterpart that also ends with recommendedUserId= for the id to be appended.
     */
    public static String super_push_qrcode = API_HOST_URL + "superPushClient/superPushShare?recommendedUserId=";//超级推送二维码
    public static String super_push_wechat_share_icon = "https://spp.share-assets.example/icon_weixinhaoyou.png";
    public static String super_push_wcy_details ="http://www.shop-portal.example/sqbczb/view-html/detail.html";

    public static String sign_in_url = API_HOST_URL + "coupon/sign?";  //签到接口

    public static String get_rebate_url = API_HOST_URL + "coupon/giving_list?";  //返利回馈红包

    /**
     * Coupon and red-packet endpoints; most end with a question mark so a query string can follow
     * directly.
     */
    public static String get_usedetails_url = API_HOST_URL + "superFanClient/findCouponUsedDetail?";  //红包使用情况列表
    public static String get_bonusCount_url = API_HOST_URL + "coupon/bonusCount?";  //商户抢红包首页数据
    public static String get_super_rebate = API_HOST_URL + "activity/superReturn?";  //快乐返活动超后返现
    public static String get_super_rebate_2 = API_HOST_URL + "activity/signinReturn?";//超级返

    public static String get_trade_discount = API_HOST_URL + "superFanClient/transOrderCouponInfo?";//交易后后回访信息

    public static String get_rechargecount = API_HOST_URL + "rechargeReturn/rechargeCount?";//充值优惠总数
    public static String get_rechargeCouponList = API_HOST_URL + "rechargeReturn/rechargeCouponList?";//充值列表
    public static String get_getCoupons= API_HOST_URL + "rechargeReturn/getCoupons?";//领券
    public static String get_checkCouponNum= API_HOST_URL + "coupon/checkCouponNum?";//检查优惠券数量
    public static String get_getUsedCoupons= API_HOST_URL + "rechargeReturn/getUsedCoupons?";//已使用的优惠券列表

    /**
     * Credit-card top-up pair: show the order, then run the payment.
     */
    public static String czf_order_url = API_HOST_URL + "mer/czfOrderShow";            //信用卡充值业务
    public static String czf_payment_url = API_HOST_URL + "mer/czfPayment";    //信用卡支付交易
    public static String merchant_name_filter_url = API_HOST_URL + "merchant/checkMerName";//调用营业执照名称过滤
    /**
     * External loan page; the merchant number is appended after merchantNo=.
     */
    public static String loan_url = "http://loan.loan-partner.example/loan/wx/index!index.action?merchantNo="; //创业贷款入口
    public static String mer_type_list_url = API_HOST_URL + "mer/getZfAcqMerchatTypeList"; //获取商户类型
    public static String gatherUserable_url = API_HOST_URL + "gather/gatherUserable"; //判断是否是大商户
    public static String get_merchant_type_url = API_HOST_URL + "mer/getAcqMerchatTypeList.do"; //商户入网获取类型
    public static String get_vip_merchant_type_url = API_HOST_URL + "mer/getZfZxMerTypeList"; //VIP商户入网获取类型

    /**
     * Format template, not a ready URL: String.format(renrendaili_mengzhu, merchantNo, phone,
     * teamId) fills %1$s, %2$s and %3$s in that order, so M001, 555 and 200010 give
     * ...merchantNo=M001&mobilePhone=555&teamId=200010. Its base passes through changeUrl like the
     * two other such fields.
     */
    public static String renrendaili_mengzhu = OkHttpClientManager.getInstance().changeUrl(API_HOST_URL) + "merchant/toMyAlly?merchantNo=%1$s&mobilePhone=%2$s&teamId=%3$s";

    public static String zhfMerRegistCheck_url = API_HOST_URL + "mer/user/zhfMerRegistCheck";//检查注册的商户号或手机号是否存在

    public static String rrMeng_shopFrg_url = "https://download.agent-portal.example/package/rrm/index.html";//二级代理商页面
    public static String getAddressLimit_url = API_HOST_URL + "merchant/getAddressLimit"; //开通地址限制



    /**
     *  公共参数 getParams()
     * */
    public static Map<String, String> getParams() {
        // A new map is built on every call, so a caller can add or overwrite keys without
        // affecting other requests.
        Map<String, String> params = new HashMap<String, String>();
        params.put("superPushTag", "1"); //超级推送标识
        // Fixed value for the phone OS field; it is not read from the device.
        params.put("mbsc_phoneOS", "0");
        // Version name, app type and app number are read from ConfigPorperties on each call, and
        // the team id comes from the lib_team_id string resource, so changing that resource
        // changes every map built here.
        params.put("clientVersion", ConfigPorperties.getInstance().getVersionName());
        params.put("appType", ConfigPorperties.getInstance().getAppType());
        params.put("teamId", MyApplication.getInstance().getResources().getString(R.string.lib_team_id));
        // These six keys are always present with empty strings until a caller puts its own value,
        // so a map built here carries them empty rather than missing them.
        params.put("channel", "");
        params.put("mbsSeqNo", "");
        params.put("divNo", "");
        params.put("tradeId", "");
        params.put("merchantNo", "");
        params.put("posName", "");
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        return params;

    }

}
