/*
 * Starts the app in Robolectric and prints each page it reaches, as a manual launcher rather than
 * an assertion test. The demo merchant is created on the backend first. The flow is fixed:
 * launcher page, the page it starts after a delay, then the page after login. Between steps,
 * `JobSupport.launch(JobSupport.nextIntent())` turns the intent the previous page started into the
 * next activity, and `settle()` lets pending work finish before printing.
 */
package com.albeza.albeza_shop.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * 启动程序 (不是测试, mvn test 不运行它; 见 README "启动"):
 * 在本机空闲端口启动后端替身, 在 Robolectric 中从清单的启动项 (闪屏页) 启动应用, 经登录页用演示商户登录,
 * 打印到达的每个页面及其显示的文字。
 * 演示账号由 -Dalbeza.phone / -Dalbeza.pwd 给出, 默认 13800000000 / 123456, 启动时在后端替身上建好。
 */
@RunWith(JobSupport.Runner.class)
public class StartProgram {

    @Test
    public void start() {
        // Both values can be overridden on the command line. The same pair creates the merchant
        // here and is later typed into the login form.
        String phone = System.getProperty("albeza.phone", "13800000000");
        String pwd = System.getProperty("albeza.pwd", "123456");
        System.out.println("后端替身: " + JobSupport.server().baseUrl());
        JobSupport.server().createMerchant(phone, pwd, "演示商户");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers `MAIN`/`LAUNCHER` in this package. The component
        // is then set explicitly so the intent launches exactly that activity.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo;
        Activity screen = JobSupport.launch(launcher.setComponent(new ComponentName(info.packageName, info.name)));
        JobSupport.settle();
        print(screen);

        // Advances the main looper clock by 1.5 s, so work the launcher page posted with a delay
        // up to that long runs and starts the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen = JobSupport.launch(JobSupport.nextIntent());
        JobSupport.settle();
        print(screen);
        if (!(screen instanceof LoginActivity) || ShadowDialog.getLatestDialog().isShowing()) {
            return;     // 引导页, 或登录页上有升级提示
        }

        // Reached only when the login page shows no dialog. The login then starts the page that is
        // launched and printed last.
        JobSupport.submitLogin((LoginActivity) screen, phone, pwd);
        screen = JobSupport.launch(JobSupport.nextIntent());
        JobSupport.settle();
        print(screen);
    }

    /** 打印页面 (及其上显示的对话框) 中可见的文字 */
    private static void print(Activity screen) {
        StringBuilder text = new StringBuilder();
        // Walks the whole window from the decor view, so the title bar and any other window
        // content are included, not just the content layout.
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==" + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Reuses the builder for the dialog's own text, so the page text is not printed twice.
            text.setLength(0);
            collect(dialog.getWindow().getDecorView(), text);
            System.out.println("  [对话框]" + text);
        }
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with its entire subtree, so hidden
        // children never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText();
            // An empty `EditText` prints its hint instead. The password field is masked only when
            // it has text; when empty, it falls into the hint branch.
            if (shown.length() == 0 && view instanceof EditText) {
                shown = textView.getHint();
            } else if (view.getId() == R.id.et_pwd) {
                shown = "******";
            }
            // Blank or whitespace-only texts are dropped. Each kept text goes on its own indented
            // line after the page name.
            if (shown != null && shown.toString().trim().length() > 0) {
                text.append("\n  ").append(shown.toString().trim());
            }
        }
        // Depth-first, in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
