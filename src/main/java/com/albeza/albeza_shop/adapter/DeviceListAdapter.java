/*
 * Lists swipe devices and ticks the row whose type name, SN and bp name all equal the values saved
 * in preferences under keys prefixed by the current user's phone. Those saved values are read once
 * in the constructor, so a later change shows only in a new adapter.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.SwipeDeviceInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.PreferenceUtils;

public class DeviceListAdapter extends ABBaseAdapter<SwipeDeviceInfo> {

    private String deviceName;
    private String ksn;
    private String bpName;

    public DeviceListAdapter(Context mContext) {
        super(mContext);
        // Each phone number has its own keys, for example the phone followed by "device_name".
        deviceName = PreferenceUtils.getStringParam(UserData.getUserDataInSP().getPhone() + "device_name");
        ksn = PreferenceUtils.getStringParam(UserData.getUserDataInSP().getPhone() + "ksn");
        bpName = PreferenceUtils.getStringParam(UserData.getUserDataInSP().getPhone() + "bp_name");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_device_list;
    }

    @Override
    public void convert(ABViewHolder holder, SwipeDeviceInfo model) {
        holder.setText(R.id.tv_device_name, model.getType_name() + ": " + model.getSN());
        holder.setText(R.id.tv_serve_name, model.getBp_name());

        ImageView iv = (ImageView) holder.getView(R.id.iv_tick);

        // All three fields must match for the tick, and because equals is called on the model's
        // getters, those values must be non-null.
        if (model.getType_name().equals(deviceName) && model.getSN().equals(ksn) && model.getBp_name().equals(bpName)) {
            iv.setSelected(true);
        } else {
            // Clearing the state here matters because a recycled row may still carry a tick from
            // its earlier item.
            iv.setSelected(false);
        }

    }
}
