/*
 * Reads the saved environment key into the radio group when the page opens. On confirm it writes
 * the checked choice back and closes the page.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.utils.PreferenceUtils;

/**
 * 版本环境切换(登录页密码框输入"#*apptype*#"进入)
 * 选择保存在 change_key: 0 线上, 1 准生产, 2 测试
 */
public class TestUpdateIPAct extends BaseActivity {

    private RadioGroup rg_env;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_update_ip;
    }

    @Override
    protected void initView() {
        rg_env = (RadioGroup) getViewById(R.id.rg_env);
        switch (PreferenceUtils.getIntParam("change_key")) {
            case 1:
                rg_env.check(R.id.rb_env_zhun);
                break;
            case 2:
                rg_env.check(R.id.rb_env_test);
                break;
            // Any stored value other than 1 or 2 shows the online option as checked.
            default:
                rg_env.check(R.id.rb_env_online);
                break;
        }
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 0, so when neither the zhun nor the test option is checked, the saved
                // key is 0, the online value.
                int key = 0;
                if (rg_env.getCheckedRadioButtonId() == R.id.rb_env_zhun) {
                    key = 1;
                } else if (rg_env.getCheckedRadioButtonId() == R.id.rb_env_test) {
                    key = 2;
                }
                PreferenceUtils.saveParam("change_key", key);
                showToast("环境已切换");
                finish();
            }
        });
    }
}
