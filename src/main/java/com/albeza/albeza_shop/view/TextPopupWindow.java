/*
 * Drop-down list popup. The constructor inflates popup_list, fills its ListView through
 * PopupAdapter with the given items, and makes the window focusable and dismissable by outside
 * touches. Callers then attach an item click listener and call showView with an anchor.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.PopupAdapter;
import com.albeza.albeza_shop.model.PopupItemInfo;
import com.albeza.shop_library.utils.ABPixelUtil;

import java.util.List;

/**
 * 在某个 View 下方弹出的文字选项列表
 */
public class TextPopupWindow extends PopupWindow {

    /**
     * Kept for dp-to-pixel conversion here and in subclasses.
     */
    protected Context mContext;
    protected ListView listView;

    public TextPopupWindow(Context context, List<PopupItemInfo> items) {
        super(View.inflate(context, R.layout.popup_list, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        // Set together with setOutsideTouchable, since on older platform versions PopupWindow
        // dismisses on outside touch or back only when it has a background.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        setOutsideTouchable(true);
        listView = (ListView) getContentView().findViewById(R.id.lv_popup);
        PopupAdapter adapter = new PopupAdapter(context);
        adapter.setList(items);
        listView.setAdapter(adapter);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * 在 anchor 下方弹出, 与 anchor 同宽
     *
     * @param gapDp 与 anchor 的间距, 单位 dp
     */
    public void showView(View anchor, int gapDp) {
        // The anchor's width is 0 before layout, so in that case the popup falls back to wrapping
        // its content.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dp gap becomes the vertical pixel offset, and an x offset of 0 aligns the left
        // edges.
        showAsDropDown(anchor, 0, ABPixelUtil.dp2px(gapDp, mContext));
    }
}
