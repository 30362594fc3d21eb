/*
 * Fills a photo-upload grid cell with the item's name and an image. The image is the sample
 * drawable matched to the item's id, replaced by a compressed preview of the user's file once a
 * file path is set.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.Bimp;

public class PhotoAdapter extends ABBaseAdapter<PhotoInfo.Body> {

    public PhotoAdapter(Context context){
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_upload_photos_gv ;
    }

    @Override
    public void convert(ABViewHolder holder, PhotoInfo.Body model) {

        if (model.getItem_name()!= null) {
            holder.setText(R.id.tv_photo_name,model.getItem_name());
        }
        // Stays 0 for ids without a sample, such as 15 or any id outside 8 to 16, and is still
        // passed to the image view.
        int example_photo = 0;
        // Each id from 8 to 14, and also 16, has its own sample drawable.
        switch (model.getItem_id()) {
            case 8:
                example_photo = R.drawable.scsfz;
                break;
            case 9:
                example_photo = R.drawable.sfzzm;
                break;
            case 10:
                example_photo = R.drawable.sfzfm;
                break;
            case 11:
                example_photo = R.drawable.yhkzm;
                break;
            case 12:
                example_photo = R.drawable.yyzz;
                break;
            case 13:
                example_photo = R.drawable.mtz;
                break;
            case 14:
                example_photo = R.drawable.dnz;
                break;
            case 16:
                example_photo = R.drawable.icon_auth_shoushi0;
                break;
            default:
                break;
        }
        holder.setImageResource(R.id.iv_demand,example_photo);
        // A chosen local file overrides the sample: it is decoded through Bimp.compressBitmap with
        // bounds of 140 by 140 and set on the same image view.
        if (model.getFilaPath() != null) {
            Bitmap bitmap = Bimp.compressBitmap(model.getFilaPath(), 140,140);
            holder.setBitmap(R.id.iv_demand,bitmap);
        }
    }




}
