/*
 * Floats a small CustomerView over the activity's window while it is in the foreground, but only
 * for subclasses that override isShowCustomView to return true. onCreate fetches the
 * WindowManager. onResume either adds a new view or repositions the existing one, and onPause
 * removes the view and clears the reference so the next resume builds a fresh one. The starting
 * position comes from ABConfig's shared screen size, which is measured once and then reused by
 * every such activity.
 */
package com.albeza.albeza_shop.application;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.albeza.albeza_shop.view.CustomerView;
import com.albeza.shop_library.utils.ABConfig;

public abstract class ABBaseActivity extends FragmentActivity {

    /**
     * Null whenever no overlay is attached; onResume and onPause use that null as their attached
     * test.
     */
    CustomerView smallWindow;
    WindowManager windowManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

    }

    /**
     * 是否显示顶层view监听,默认不显示;
     */
    public boolean isShowCustomView(){
        // Both onResume and onPause ask this, so a subclass should answer the same way across a
        // resume and pause pair, or a view is added and never removed.
        return false;
    }



    @Override
    protected void onResume() {
        super.onResume();
        if(isShowCustomView()) {
            if (smallWindow == null) {
                // -1 marks the shared size as not yet measured, so only the first overlay measures
                // it; height is stored as two-thirds of the display, e.g. 1920 px gives 1280.
                if (ABConfig.screenHeight == -1) {
                    ABConfig.screenHeight = windowManager.getDefaultDisplay().getHeight() * 2 / 3;
                    ABConfig.screenWidth = windowManager.getDefaultDisplay().getWidth();
                }
                smallWindow = new CustomerView(this);
                LayoutParams smallWindowParams = new LayoutParams();
                smallWindowParams.format = PixelFormat.RGBA_8888;
                // Not focusable and not touch-modal, so key events and touches outside the small
                // view still reach the activity underneath.
                smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = CustomerView.viewWidth;
                smallWindowParams.height = CustomerView.viewHeight;
                smallWindowParams.x = (int) ABConfig.screenWidth;
                smallWindowParams.y = (int) ABConfig.screenHeight;

                smallWindow.setParams(smallWindowParams);
                windowManager.addView(smallWindow, smallWindowParams);
            } else {
                smallWindow.updateViewPosition();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isShowCustomView()) {
            if (smallWindow != null) {
                // Removal and the null reset pair with onResume's null check, so each resume adds
                // one view and each pause takes it away.
                windowManager.removeView(smallWindow);
                smallWindow=null;
            }
        }
    }
}
