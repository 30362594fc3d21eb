package com.albeza.shop_library;

public final class R {
    public static final class attr {
        public static final int background_Color = 2130772264;
        public static final int centerTitle = 2130772366;
        public static final int dividerColor = 2130772414;
        public static final int dividerWidth = 2130772415;
        public static final int editPaddingLft = 2130772258;
        public static final int editTxtColor = 2130772247;
        public static final int hintText = 2130772254;
        public static final int hintTextColor = 2130772246;
        public static final int iconLeft = 2130772239;
        public static final int iconRight = 2130772240;
        public static final int isEdit = 2130772250;
        public static final int isNumber = 2130772248;
        public static final int labelPaddingLeft = 2130772257;
        public static final int labelText = 2130772253;
        public static final int labelTextColor = 2130772245;
        public static final int leftDrawable = 2130772368;
        public static final int leftMinWid = 2130772259;
        public static final int leftText = 2130772237;
        public static final int left_Text = 2130772261;
        public static final int lrtLeftColor = 2130772263;
        public static final int lrtRightColor = 2130772260;
        public static final int maxLength = 2130772256;
        public static final int passwordLength = 2130772416;
        public static final int passwordTransformation = 2130772417;
        public static final int passwordType = 2130772418;
        public static final int rightBtnText = 2130772252;
        public static final int rightDrawable = 2130772369;
        public static final int rightText = 2130772238;
        public static final int rightTextColor = 2130772241;
        public static final int rightTextPadding = 2130772255;
        public static final int rightTitle = 2130772367;
        public static final int right_Text = 2130772262;
        public static final int right_text_size = 2130772266;
        public static final int showLeft = 2130772365;
        public static final int showLeftDraw = 2130772236;
        public static final int showLeftText = 2130772234;
        public static final int showRight = 2130772364;
        public static final int showRightBtn = 2130772251;
        public static final int showRightDraw = 2130772235;
        public static final int showRightText = 2130772233;
        public static final int textColor = 2130772412;
        public static final int textSize = 2130772413;
        public static final int titleBarBg = 2130772363;
        public static final int toLeftGravity = 2130772249;
        public static final int to_right = 2130772265;
    }

    public static final class id {
        public static final int tv_one_ok = 2131690145;

        public static final int textVisiblePassword = 2131689575;

        public static final int tv_hiv_rightText = 2131690524;
        public static final int iv_alert = 2131690525;

        public static final int tv_cancel = 2131690107;

        public static final int Verticalloading = 2131690140;
        public static final int bar = 2131690136;
        public static final int btnGroup = 2131690142;
        public static final int btn_one = 2131690144;
        public static final int custom_layout = 2131690114;
        public static final int et_input = 2131690529;
        public static final int horizontal_loadGroup = 2131690135;
        public static final int inputView = 2131690260;
        public static final int line_b_view = 2131690141;
        public static final int line_t_view = 2131690132;
        public static final int loading = 2131690137;
        public static final int message = 2131690134;
        public static final int messageGroup = 2131690133;
        public static final int numberPassword = 2131689573;
        public static final int rl_itemview = 2131690521;
        public static final int textPassword = 2131689574;
        public static final int textWebPassword = 2131689576;
        public static final int title = 2131689585;
        public static final int tv_back = 2131689817;
        public static final int tv_hiv_iconLeft = 2131690522;
        public static final int tv_hiv_iconRight = 2131690526;
        public static final int tv_hiv_leftText = 2131690523;
        public static final int tv_left = 2131690530;
        public static final int tv_let_label = 2131690527;
        public static final int tv_let_right = 2131690528;
        public static final int tv_ok = 2131690143;
        public static final int tv_right = 2131690531;
        public static final int tv_title = 2131689819;
        public static final int vertical_loadGroup = 2131690138;
        public static final int verticalbar = 2131690139;
    }

    public static final class style {
        public static final int AnimFade_Buttom = 2131427477;
        public static final int AnimFade_Top = 2131427478;
        public static final int GridPasswordView = 2131427532;
        public static final int GridPasswordView_Divider = 2131427533;
        public static final int GridPasswordView_EditText = 2131427534;
        public static final int GridPasswordView_TextView = 2131427535;
        public static final int RightIn_LeftOut = 2131427537;
        public static final int dialog_custom_buttom_enter_style = 2131427699;
        public static final int dialog_custom_style = 2131427700;
        public static final int dialog_custom_top_enter_style = 2131427701;
        public static final int dialog_sign_style = 2131427702;
    }

    public static final class dimen {
        public static final int label_edittext_textSize = 2131230890;
        public static final int dialog_btn_textSize = 2131230869;
        public static final int dialog_loading_textSize = 2131230870;
        public static final int dialog_message_textSize = 2131230871;
        public static final int dialog_title_textSize = 2131230872;
        public static final int header_footer_left_right_padding = 2131230876;
        public static final int header_footer_top_bottom_padding = 2131230877;
        public static final int indicator_corner_radius = 2131230883;
        public static final int indicator_internal_padding = 2131230884;
        public static final int indicator_right_padding = 2131230885;
        public static final int label_bar_height = 2131230889;
        public static final int title_bar_height = 2131230919;
    }

    public static final class drawable {
        public static final int location = 2130838070;
        public static final int add_icon = 2130837583;
        public static final int back_nor = 2130837602;
        public static final int back_pre = 2130837603;
        public static final int bg2_img = 2130837607;
        public static final int bg_img = 2130837608;
        public static final int btn_blue_bg_select = 2130837625;
        public static final int btn_caution = 2130837626;
        public static final int btn_caution_nor = 2130837627;
        public static final int btn_device_reg_nor = 2130837632;
        public static final int btn_device_reg_nor_nosimple = 2130837633;
        public static final int btn_device_reg_sel = 2130837634;
        public static final int btn_device_reg_sel_nosimple = 2130837635;
        public static final int btn_get_code_select = 2130837640;
        public static final int btn_gray_bg_select = 2130837641;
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
        public static final int dialog_btn_select_bg = 2130837788;
        public static final int dialog_btn_text_selector_bg = 2130837789;
        public static final int dialog_cancel_btn_selector = 2130837790;
        public static final int dialog_cancel_text_color_selector = 2130837791;
        public static final int dialog_cancle = 2130837792;
        public static final int dialog_main_bg = 2130837798;
        public static final int dialog_progress_bg = 2130837799;
        public static final int dialog_progress_loading_bg = 2130837800;
        public static final int dialog_title_bg = 2130837803;
        public static final int dianqi_btn_pree = 2130837805;
        public static final int dianzi_btn_pree = 2130837807;
        public static final int eye_sel = 2130837825;
        public static final int fuzhuang_btn_pree = 2130837933;
        public static final int gridpassword_bg_default = 2130837941;
        public static final int guide_1 = 2130837942;
        public static final int guide_2 = 2130837943;
        public static final int guide_3 = 2130837944;
        public static final int guide_4 = 2130837945;
        public static final int horizontal_item_bg_select = 2130837954;
        public static final int imcc_server = 2130837978;
        public static final int imcc_server_hold = 2130837979;
        public static final int imcc_server_normal = 2130837980;
        public static final int item_list_select_bg = 2130837994;
        public static final int jiayou_btn_pree = 2130837998;
        public static final int jiudian_btn_pree = 2130838000;
        public static final int meirong_btn_pree = 2130838077;
        public static final int money_box = 2130838091;
        public static final int my_sel = 2130838100;
        public static final int piao_btn_pree = 2130838128;
        public static final int pulltorefresh_header_footer_bg = 2130838143;
        public static final int pulltorefresh_icon_loading = 2130838144;
        public static final int pulltorefresh_progress_loading_bg = 2130838145;
        public static final int quanbu_btn_pree = 2130838152;
        public static final int req_btn_device_reg_sel = 2130838176;
        public static final int req_btn_scan_reg_sel = 2130838178;
        public static final int right_arrow_nor = 2130838181;
        public static final int selected_dev = 2130838203;
        public static final int service_sel = 2130838207;
        public static final int shop_sel = 2130838230;
        public static final int shopping_sel = 2130838232;
        public static final int sign_hint = 2130838235;
        public static final int tick_nor = 2130838276;
        public static final int tick_sel = 2130838277;
        public static final int titlebar_back_bg_select = 2130838284;
        public static final int titlebar_text_color_select = 2130838285;
        public static final int tongyong_btn_nor = 2130838291;
        public static final int tongyong_btn_pree = 2130838292;
        public static final int wode_red_img = 2130838386;
        public static final int yinshi_btn_pree = 2130838390;
        public static final int yule_btn_pree = 2130838393;
        public static final int zhubao_btn_pree = 2130838397;
        public static final int zixun_btn_pree = 2130838399;
    }

    public static final class string {
        public static final int app_hostNum = 2131296297;
        public static final int app_name = 2131296298;
        public static final int app_no = 2131296299;
        public static final int app_old_name = 2131296300;
        public static final int app_register_xieyi = 2131296301;
        public static final int app_type = 2131296302;
        public static final int cancel = 2131296357;
        public static final int happy_returns_agreement = 2131296517;
        public static final int happy_send_agreement = 2131296518;
        public static final int lib_app_name = 2131296572;
        public static final int lib_baidu_key = 2131296573;
        public static final int lib_jpush_key = 2131296574;
        public static final int lib_jpush_master_key = 2131296575;
        public static final int lib_phone = 2131296576;
        public static final int lib_team_id = 2131296577;
        public static final int lib_umeng_key = 2131296578;
        public static final int lib_wechat_key = 2131296579;
        public static final int lib_wechat_master_Secret = 2131296580;
        public static final int loading = 2131296600;
        public static final int ok = 2131296670;
        public static final int xy_name = 2131297103;
    }

    public static final class color {
        public static final int dialog_line_bg_Color = 2131624017;
        public static final int lrt_grey = 2131624086;
        public static final int style_btn_color_nor = 2131624164;
        public static final int dialog_btn_hold_bg = 2131624013;
        public static final int lrt_textColor = 2131624087;
        public static final int dialog_loading_textColor = 2131624019;
        public static final int huangse = 2131624061;
        public static final int red_2 = 2131624132;
        public static final int clerk_btn_bg_color = 2131623984;
        public static final int white = 2131624202;
        public static final int clerk_bg = 2131623983;
        public static final int clerk_btn_text_color = 2131623985;
        public static final int style_btn_color_pre = 2131624165;
        public static final int black = 2131623956;
        public static final int gray_text_color_2 = 2131624037;
        public static final int dialog_title_textColor = 2131624021;
        public static final int horizontal_item_bg_pre = 2131624060;

        public static final int left_text_color = 2131624076;
        public static final int right_text_color = 2131624135;

        public static final int titlebar_bg_color = 2131624177;
        public static final int titlebar_hold_textColor = 2131624178;
        public static final int titlebar_normal_textColor = 2131624179;

        public static final int dialog_btn_normal_bg = 2131624015;
        public static final int dialog_btn_normal_textColor = 2131624016;

        public static final int anhei = 2131623949;
        public static final int dialog_btn_hold_textColor = 2131624014;
        public static final int dialog_listview_item_textColor = 2131624018;
        public static final int dialog_message_textColor = 2131624020;
        public static final int green = 2131624044;
        public static final int style_color = 2131624166;
    }

    public static final class styleable {

        public static final int LeftRightText_right_Text = 2;
        public static final int LeftRightText_lrtRightColor = 0;
        public static final int LeftRightText_to_right = 5;
        public static final int LeftRightText_left_Text = 1;
        public static final int LeftRightText_background_Color = 4;
        public static final int LeftRightText_right_text_size = 6;
        public static final int LeftRightText_lrtLeftColor = 3;

        public static final int TitleBar_rightTitle = 4;
        public static final int TitleBar_centerTitle = 3;
        public static final int TitleBar_rightDrawable = 6;
        public static final int TitleBar_leftDrawable = 5;
        public static final int TitleBar_showRight = 1;
        public static final int TitleBar_showLeft = 2;

        public static final int TitleBar_titleBarBg = 0;

        public static final int gridPasswordView_passwordTransformation = 5;
        public static final int gridPasswordView_textColor = 0;
        public static final int gridPasswordView_passwordType = 6;
        public static final int gridPasswordView_passwordLength = 4;
        public static final int gridPasswordView_dividerWidth = 3;
        public static final int gridPasswordView_textSize = 1;
        public static final int gridPasswordView_dividerColor = 2;

        public static final int LabelEditText_maxLength = 11;
        public static final int LabelEditText_leftMinWid = 14;  //输入左边文字长度
        public static final int LabelEditText_isEdit = 5;
        public static final int LabelEditText_hintTextColor = 1;   //输入提示文本颜色
        public static final int LabelEditText_editPaddingLft = 13; //编辑框左边padding
        public static final int LabelEditText_labelPaddingLeft = 12;  //标签左边padding
        public static final int LabelEditText_hintText = 9;
        public static final int LabelEditText_labelText = 8;
        public static final int LabelEditText_isNumber = 3;
        public static final int LabelEditText_editTxtColor = 2;
        public static final int LabelEditText_labelTextColor = 0;
        public static final int LabelEditText_showRightBtn = 6;
        public static final int LabelEditText_rightBtnText = 7;
        public static final int LabelEditText_toLeftGravity = 4;

        public static final int LabelEditText_rightTextPadding = 10;
        public static final int[] LabelEditText = {
                R.attr.labelTextColor,
                R.attr.hintTextColor,
                R.attr.editTxtColor,
                R.attr.isNumber,
                R.attr.toLeftGravity,
                R.attr.isEdit,
                R.attr.showRightBtn,
                R.attr.rightBtnText,
                R.attr.labelText,
                R.attr.hintText,
                R.attr.rightTextPadding,
                R.attr.maxLength,
                R.attr.labelPaddingLeft,
                R.attr.editPaddingLft,
                R.attr.leftMinWid
        };
        /**
         * @see #gridPasswordView_textColor
         * @see #gridPasswordView_textSize
         * @see #gridPasswordView_dividerColor
         * @see #gridPasswordView_dividerWidth
         * @see #gridPasswordView_passwordLength
         * @see #gridPasswordView_passwordTransformation
         * @see #gridPasswordView_passwordType
         */
        public static final int[] gridPasswordView = {
                R.attr.textColor, R.attr.textSize, R.attr.dividerColor, R.attr.dividerWidth, R.attr.passwordLength,
                R.attr.passwordTransformation, R.attr.passwordType
        };


        public static final int HorizontalItemView_showLeftDraw = 3;
        public static final int HorizontalItemView_showLeftText = 1;
        public static final int HorizontalItemView_rightText = 5;
        public static final int HorizontalItemView_leftText = 4;
        public static final int HorizontalItemView_rightTextColor = 8;
        public static final int HorizontalItemView_showRightDraw = 2;
        public static final int HorizontalItemView_iconLeft = 6;
        public static final int HorizontalItemView_iconRight = 7;
        public static final int HorizontalItemView_showRightText = 0;
        public static final int[] HorizontalItemView = {
                R.attr.showRightText,
                R.attr.showLeftText,
                R.attr.showRightDraw,
                R.attr.showLeftDraw,
                R.attr.leftText,
                R.attr.rightText,
                R.attr.iconLeft,
                R.attr.iconRight,
                R.attr.rightTextColor
        };

        public static final int[] LeftRightText = {
                R.attr.lrtRightColor,
                R.attr.left_Text,
                R.attr.right_Text,
                R.attr.lrtLeftColor,
                R.attr.background_Color,
                R.attr.to_right,
                R.attr.right_text_size

        };
        public static final int[] TitleBar = {
                R.attr.titleBarBg,
                R.attr.showRight,
                R.attr.showLeft,
                R.attr.centerTitle,
                R.attr.rightTitle,
                R.attr.leftDrawable,
                R.attr.rightDrawable
        };
    }

    public static final class layout {

        public static final int customer_view = 2130968723;
        public static final int dialog_custom_layout = 2130968739;
        public static final int divider = 2130968754;
        public static final int gridpasswordview = 2130968772;
        public static final int textview = 2130968866;
        public static final int view_horizontal_itemview = 2130968883;
        public static final int view_label_edittext = 2130968884;
        public static final int view_left_right_text = 2130968885;
        public static final int view_titlebar = 2130968888;

    }

    public static final class mipmap {
        public static final int icon = 2130903046;
        public static final int logo = 2130903081;
        public static final int welcome = 2130903089;
    }

    public static final class anim {
        public static final int dialog_buttom_enter = 2131034135;
        public static final int dialog_buttom_exit = 2131034136;
        public static final int dialog_top_enter = 2131034137;
        public static final int dialog_top_exit = 2131034138;
        public static final int push_left_in = 2131034141;
        public static final int push_left_out = 2131034142;
        public static final int push_right_in = 2131034143;
        public static final int push_right_out = 2131034144;
    }
}
