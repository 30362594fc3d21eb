/*
 * Lists Bluetooth devices by a display form of their names.
 */
package com.albeza.albeza_shop.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class BlueAdapter extends ABBaseAdapter<BluetoothDevice> {
    public BlueAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_list_item_dialog;
    }

    @Override
    public void convert(ABViewHolder holder, BluetoothDevice model) {
        // android.R.id.text1 is the platform's standard text id, so device_list_item_dialog must
        // contain a view with that id.
        holder.setText(android.R.id.text1, AllUtils.getShowDeviceName(model.getName()));
    }
}
