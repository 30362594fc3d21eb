/*
 * Shared constants: regular expressions for checking ID numbers, personal names, merchant names,
 * card numbers and letter-or-digit strings, plus string keys, status and message type codes,
 * payment source codes and small int codes. Interface fields are implicitly public static final.
 * These are compile-time constants, so their values are copied into each class that uses them;
 * after changing a value, every user must be recompiled to see it.
 */
package com.albeza.albeza_shop.utils;

public interface Constans {

  /**
   * The top bit of this hex literal is set, so as a Java int it is negative; only its bit pattern
   * matters when it is read as a packed ARGB color.
   */
  int GRAY_LUCENCY_COLOR = 0xB2000000;
  int QUICK_PAY_PWD_REQUEST = 4;
  int QUICK_PAY_ADD_REQUEST = 5;


  /**
   * Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by a digit or an upper- or
   * lower-case X. Each alternative is anchored on its own, so a 16-digit string matches none of
   * them.
   */
  String ID_REGEX = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";

  /**
   * Unanchored: with matches() the whole input must be 1 to 30 characters from the CJK range,
   * underscore, ASCII letters and the two dot characters, but with find() any such run inside a
   * longer string also counts.
   */
  String NAME_REGEX = "[\u4e00-\u9fa5_a-zA-Z\\·\\•]{1,30}";

  String MER_NAME_REGEX = "^[a-zA-Z0-9\\u4E00-\\u9FA5]+$";

  /**
   * Exactly 16 to 19 digits, with no spaces or separators.
   */
  String CARD_REGEX = "^\\d{16,19}$";

  /**
   * The ^ binds only to the letter branch and the $ only to the digit branch. So find() accepts
   * any string that starts with a letter or ends with a digit, while matches() passes only
   * all-letter or all-digit input.
   */
  String NUM_LET_REGEX = "^([A-Za-z]+)|([0-9]+)$";

  String QUICK_PAY = "quick_pay";

  String IS_CHECK = "isCheck";
  String QUICK_EXPLAIN = "quick_explain";
  String QUICK_AMOUNT = "quick_amount";
  String QUICK_STATUS = "quick_status";
  String BANK_NO = "bankNo";
  String ACQ_MERCHANT_NO = "acqMerchantNo";
  String ACQ_MER_NAME = "acqMerName";
  String CARD_CONTENT = "card_content";

  String SERVER_UPDATE = "update"; // 更新
  String SERVER_APPLY = "apply"; // 申请成功
  String SERVER_SUCCESS = "success"; //审核成功
  String SERVER_FAIL = "fail"; //审核失败
  String SERVER_CHECKING = "checking"; //审核中

  String MSG_SETTINT_PAY_PWD_TYPE = "100050"; // 设置支付密码
  String MSG_FORGET_TYPE = "100021";//忘记密码
  String MSG_UPDATE_MODIFY_PWD_TYPE = "100080";//修改密码
  String MSG_UPDATEPHONE_TYPE = "100030";//修改手机号
  String MSG_ADD_MODIFY_TYPE = "100070";//修改信息
  String MSG_REG_TYPE = "100010";//用户注册

  String MSG_APPLY_DEVICE_TYPE = "100040";//申请设备
  String MSG_UPDATE_SETTLEMENT_CARD_TYPE = "100060";//修改结算卡
  String MSG_LOGIN_FLAG = "1";//登录成功
  String MSG_LOGINOUT_FLAG = "0";//退出登录
  String MSG_VALIDATE = "validateyiliancore8853";
  String MSG_ACTIVATE_TYPE = "1001";//设备激活


  String ARILIST = "ariList";
  String PAY_SOURCE = "pay_source";
  String CONNECT_INTO = "connect_into";
  String CONNECT_GO_SWIPE = "connect_go_swipe";
  String CONNECT_DEVICE_QRCODE = "connect_device_qrcode";
  String CONNECT_HAPPY_SEND = "connect_happy_send";

   /*支付类型*/
  String PAY_SOURCE_SWIPER = "1";
  /**
   * Payment source codes are the digit strings "1" to "5", so compare them with equals rather than
   * ==.
   */
  String PAY_SOURCE_QUICK = "2";
  String PAY_SOURCE_WE_ALI = "3";
  String PAY_SOURCE_SUPER_SWIPER = "4";
  String PAY_SOURCE_VIP = "5";

  int SWIPE_DEVICE_REQUEST = 3;
  int COLLECTION_SERVE = 0;
  int REQUEST_SERVE = 1;
  int UPDATE_SERVE = 2;

  /*客户类型  */
  String ACQ_MERCHANT_TYPE = "acqMerchantType";

  /*服务ID */
  String CASH_SERVICE_ID = "cashServiceId";

  String STATUS_CHECK_IN = "CHECK_IN";

  String WIDTH = "width";
  String HEIGHT = "height";
  String HAS_HINT = "hasHint";
  String FILE_PATH = "filePath";
  String IMG_FILE = "imgFile";
  String PWD = "pwd";
  String MERCHANT_STUB = "merchant_stub";
  String INTO_INFO = "intoInfo";
  String TERMINAL_NO = "terminal_no";
  String MERCHANT_NO = "merchant_no";
  String PHOTO_LIST = "PhotoList";
  String PHOTO_REMARK = "remark";

  String STATUS_CREATE = "CREATE";
  String PHOTO = "photo";
  String TICKET_INFO = "ticket_info";
  String TRADE_CARD_NO = "trade_card_no";
  String TRADE_MONEY = "trade_money";
  String TRADE_TIME = "trade_time";


  String REGISTER = "register";
  String RESET_PWD = "reset_pwd";

  String CLERK_FLAG = "clerk";
  String MERCHANT_NAME = "merchant_name";

  String USER_ID = "uerId";
  String CARD_NO = "card_no";
  String KSN = "ksn";
  String PRAYER = "prayerList";
  String PHONE = "phone";
  String PAY_SUPER_SWIPER = "superGather";
  String VIP_GATHER = "vipGather";

  String PAPER_FILE = "PaperFile";
  String ACQ_MER_NO = "acqMerNo";
  String OPERATE = "operate";
  String FeedBack_Photo = "feedBackPhoto";
  String RECEIVE = "receive";

  String TRADE_TYPE = "trade_type";

  String LIVENESS_FILE_PATH = "livenessfilePath";

  String DEVICE_NAME = "device_name";

  String FROZEN_MONEY = "frozen_money";
  String DEL_CARD = "del_card";
  String INTENT_FLAG = "intent_flag";

  String CLERK_NAME = "name";

  String BLUE_NAME = "blue_name";

  String CODE = "code";

  String ITEM_ID = "itemId";

  String ITEM_NAME = "itemName";

  String CONNECT_SWIPE = "connect_swipe";

  String CONNECT_HAPPY_RETURNS = "connect_happy_returns";

  String FLAG_RECHARGE_RETURNS = "flag_recharge_returns";

  String BP_NAME = "bp_name";

  String IS_FAILED = "isFailed";



  String MERTYPE = "MerType";


  //活动 标记所属分页
  String LIFE_FRAGMENT = "life_fragment";
  String SHOPPING_FRAGMENT = "shopping_fragment";
  String SHOP_FRAGMENT = "shop_fragment";
  String MY_FRAGMENT = "my_fragment";

  String RECEIVE_FLAG = "receive_flag";

  String IS_CREDIT = "is_credit";

}
