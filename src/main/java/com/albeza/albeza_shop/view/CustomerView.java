/*
 * A floating customer-service button placed in a window through WindowManager. It can be dragged,
 * and a tap opens the chat screen. During a drag, the new window position is written into
 * ABConfig.screenWidth and ABConfig.screenHeight, and updateViewPosition moves the view to those
 * values. Any button that calls updateViewPosition later therefore appears at the last dragged
 * spot. setParams must be given the LayoutParams the view was added with, and the view must
 * already be in the window before it can move.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABConfig;
import com.albeza.shop_library.utils.PreferenceUtils;

/**
 * 悬浮在页面上的在线客服按钮: 可拖动, 点击进入在线客服。
 * 拖动后的位置存在 ABConfig, 下一个页面的按钮显示在同一位置。
 */
public class CustomerView extends FrameLayout {

    /**
     * These fields are static, so they hold the natural size of the most recently built button and
     * can be read without an instance.
     */
    public static int viewWidth;
    public static int viewHeight;

    private WindowManager windowManager;
    private WindowManager.LayoutParams mParams;
    private final int touchSlop;
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean isMoved;

    public CustomerView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.customer_view, this, true);
        // Measuring with UNSPECIFIED before the view is attached gives the size of the inflated
        // layout, with no parent constraint.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The touch slop is the distance a finger may drift before a touch counts as a drag rather
        // than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * 移到 ABConfig 中记录的位置
     */
    public void updateViewPosition() {
        if (mParams == null) {
            return;
        }
        // The window position comes from the shared ABConfig fields, not from a parameter. Calling
        // updateViewLayout on a view that has not been added to the window manager throws.
        mParams.x = ABConfig.screenWidth;
        mParams.y = ABConfig.screenHeight;
        windowManager.updateViewLayout(this, mParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The window's position at the start of the gesture is the base that later finger
                // movement is added to.
                downX = mParams == null ? 0 : mParams.x;
                downY = mParams == null ? 0 : mParams.y;
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves. Coordinates
                // relative to the view would shift under the finger.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once the slop is passed, isMoved stays true for the rest of the gesture, so
                // small movements after that still drag. For example, with a start of (100,200)
                // and a move of (+30,-12) past a slop of 24, the button goes to (130,188).
                if (isMoved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    isMoved = true;
                    ABConfig.screenWidth = downX + (int) dx;
                    ABConfig.screenHeight = downY + (int) dy;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // A release counts as a tap only when the finger never left the slop area.
                if (!isMoved) {
                    openOnlineService();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        // Every event is consumed, so this view keeps getting MOVE and UP after DOWN.
        return true;
    }

    /**
     * 进入在线客服, 有商户号时以商户号作客户标识, 否则用手机号
     */
    private void openOnlineService() {
        String phone = PreferenceUtils.getStringParam("customerphonekey");
        String merchantNo = PreferenceUtils.getStringParam("merchantnokey");
        Intent intent = new Intent(getContext(), SessionDetailsActivity.class);
        // NEW_TASK is needed because the view's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("hostNum", getContext().getString(R.string.app_hostNum));
        // The merchant number is preferred as the customer id, and the phone number is used when
        // it is empty. The nickname is always the phone number.
        intent.putExtra("custId", TextUtils.isEmpty(merchantNo) ? phone : merchantNo);
        intent.putExtra("imUserNick", phone);
        getContext().startActivity(intent);
    }
}
