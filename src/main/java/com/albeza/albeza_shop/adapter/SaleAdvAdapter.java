/*
 * Feeds banner images to a ViewPager, one page per BannerInfo, each scaled to a fixed height and
 * opening the banner's link in WebViewActivity when tapped. The constructor computes that height
 * once from the screen width. instantiateItem inflates each page, adds it to the container and
 * returns the view as its key, and destroyItem removes it.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.BannerInfo;
import com.albeza.albeza_shop.utils.WindowInfo;
import com.albeza.shop_library.utils.ABPixelUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.utils.ScreenSwitch;

import java.util.ArrayList;
import java.util.List;

public class SaleAdvAdapter extends PagerAdapter {

    private List<BannerInfo> datas;
    private Context context;
    private int height;

    public SaleAdvAdapter(Context con) {
        this.context = con;
        // The field has no initializer, so the list is always created here.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // banner keeps a 720:280 aspect ratio
        int width = new WindowInfo(context).getWidth() - ABPixelUtil.dp2px(24, context);
        // Uses integer math; for example, a width of 1008 px gives 1008 * 280 / 720 = 392 px, with
        // any fraction dropped.
        height = width * 280 / (720);
    }

    /**
     * Clears the list, then appends through addDatas, which refreshes once.
     */
    public void setDatas(List<BannerInfo> datas) {
        this.datas.clear();
        addDatas(datas);
    }

    public void addData(BannerInfo data) {
        this.datas.add(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<BannerInfo> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page is keyed by its own view, which is the object instantiateItem returns.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false, since the view is added to the container explicitly
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.sale_viewpager_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_sale_adv);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        // A non-empty attachment URL is loaded through ImageLoaderUtils. Otherwise any resource id
        // other than -1 is shown, and with neither the layout's default image stays.
        if (!TextUtils.isEmpty(datas.get(position).getBanner_attachment())) {
            ImageLoaderUtils.loadBitmap(datas.get(position).getBanner_attachment(), imageView);
        } else {
            if (-1 != datas.get(position).getResID()) {
                imageView.setImageResource(datas.get(position).getResID());
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the banner at click time; a page without a link does nothing when tapped.
                String tempLink = datas.get(position).getBanner_link();
                if (!TextUtils.isEmpty(tempLink)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", datas.get(position).getBanner_name());
                    bundle.putString("url", datas.get(position).getBanner_link());
                    ScreenSwitch.switchActivity(context, WebViewActivity.class, bundle, -1);
                }
            }
        });
        container.addView(view);
        return view;
    }

}
