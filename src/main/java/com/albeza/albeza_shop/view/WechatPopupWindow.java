/*
 * Adds a settable pixel offset to the TextPopupWindow drop-down. setOff stores the offset and show
 * applies it, so setOff must come before show to take effect.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.view.View;

import com.albeza.albeza_shop.model.PopupItemInfo;
import com.albeza.shop_library.utils.ABPixelUtil;

import java.util.List;

/**
 * 可设置偏移的下拉选项列表(意见反馈的问题类型)
 */
public class WechatPopupWindow extends TextPopupWindow {

    private int offX;
    private int offY;

    public WechatPopupWindow(Context context, List<PopupItemInfo> items) {
        super(context, items);
    }

    /**
     * 弹出位置相对 anchor 左下角的偏移, 单位像素
     */
    public void setOff(int x, int y) {
        offX = x;
        offY = y;
    }

    /**
     * @param gapDp 除偏移外与 anchor 的间距, 单位 dp
     */
    public void show(View anchor, int gapDp) {
        // The width shrinks by offX, so the popup's right edge still lines up with the anchor's.
        // For example, a 400px anchor with offX 40 gives 360px. With an unmeasured anchor, the
        // current width is kept.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() - offX : getWidth());
        // The vertical offset is offY pixels plus the dp gap converted to pixels.
        showAsDropDown(anchor, offX, offY + ABPixelUtil.dp2px(gapDp, mContext));
    }
}
