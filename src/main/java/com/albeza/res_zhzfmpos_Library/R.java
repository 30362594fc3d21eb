package com.albeza.res_zhzfmpos_Library;

/**
 * 使用资源库 Library里面的资源
 */
public final class R {
    public static final class mipmap {
        public static final int icon = 2130903046;
        public static final int logo = 2130903081;
        public static final int welcome = 2130903089;
    }

    public static final class drawable {
        public static final int add_icon = 2130837583;
        public static final int bg2_img = 2130837607;
        public static final int bg_img = 2130837608;
        public static final int btn_caution = 2130837626;
        public static final int btn_caution_nor = 2130837627;
        public static final int btn_device_reg_nor = 2130837632;
        public static final int btn_device_reg_nor_nosimple = 2130837633;
        public static final int btn_device_reg_sel = 2130837634;
        public static final int btn_device_reg_sel_nosimple = 2130837635;
        public static final int btn_scan = 2130837661;
        public static final int btn_scan_apply_sel = 2130837662;
        public static final int btn_scan_nor = 2130837663;
        public static final int btn_scan_reg_nor = 2130837664;
        public static final int btn_scan_reg_nor_nosimple = 2130837665;
        public static final int btn_scan_reg_sel = 2130837666;
        public static final int btn_scan_reg_sel_nosimple = 2130837667;
        public static final int btn_simple_reg_sel = 2130837671;
        public static final int cancel_btn_nor = 2130837692;
        public static final int cancel_btn_pre = 2130837693;
        public static final int caoshi_btn_pree = 2130837698;
        public static final int cb_happy_nor = 2130837708;
        public static final int cb_happy_sel = 2130837709;
        public static final int chefang_btn_pree = 2130837724;
        public static final int dianqi_btn_pree = 2130837805;
        public static final int dianzi_btn_pree = 2130837807;
        public static final int eye_sel = 2130837825;
        public static final int fuzhuang_btn_pree = 2130837933;
        public static final int guide_1 = 2130837942;
        public static final int guide_2 = 2130837943;
        public static final int guide_3 = 2130837944;
        public static final int guide_4 = 2130837945;
        public static final int jiayou_btn_pree = 2130837998;
        public static final int jiudian_btn_pree = 2130838000;
        public static final int location = 2130838070;
        public static final int meirong_btn_pree = 2130838077;
        public static final int my_sel = 2130838100;
        public static final int piao_btn_pree = 2130838128;
        public static final int quanbu_btn_pree = 2130838152;
        public static final int req_btn_device_reg_sel = 2130838176;
        public static final int req_btn_scan_reg_sel = 2130838178;
        public static final int selected_dev = 2130838203;
        public static final int service_sel = 2130838207;
        public static final int shop_sel = 2130838230;
        public static final int shopping_sel = 2130838232;
        public static final int sign_hint = 2130838235;
        public static final int tick_nor = 2130838276;
        public static final int tick_sel = 2130838277;
        public static final int tongyong_btn_nor = 2130838291;
        public static final int tongyong_btn_pree = 2130838292;
        public static final int yinshi_btn_pree = 2130838390;
        public static final int yule_btn_pree = 2130838393;
        public static final int zhubao_btn_pree = 2130838397;
        public static final int zixun_btn_pree = 2130838399;
    }

    public static final class color {
        public static final int clerk_bg = 2131623983;
        public static final int clerk_btn_bg_color = 2131623984;
        public static final int clerk_btn_text_color = 2131623985;
        public static final int style_btn_color_nor = 2131624164;
        public static final int style_btn_color_pre = 2131624165;
        public static final int titlebar_bg_color = 2131624177;
    }

    public static final class string {
        public static final int app_hostNum = 2131296297;

        public static final int app_name = 2131296298;
        public static final int app_no = 2131296299;
        public static final int app_old_name = 2131296300;
        public static final int app_register_xieyi = 2131296301;
        public static final int app_type = 2131296302;

        public static final int happy_returns_agreement = 2131296517;
        public static final int happy_send_agreement = 2131296518;
        public static final int xy_name = 2131297103;

        // lib 相关
        public static final int lib_app_name = 2131296572;         //app名字
        public static final int lib_phone = 2131296576;            //服务电话
        public static final int lib_team_id = 2131296577;          //团队id

        public static final int lib_umeng_key = 2131296578;             //友盟key
        public static final int lib_wechat_key = 2131296579;            //微信key
        public static final int lib_wechat_master_Secret = 2131296580;  //微信Master_Secret
        public static final int lib_baidu_key = 2131296573;            //baidu_key
        public static final int lib_jpush_key = 2131296574;            //极光推送

        public static final int lib_jpush_master_key = 2131296575;      //极光推送 master key
    }
}
