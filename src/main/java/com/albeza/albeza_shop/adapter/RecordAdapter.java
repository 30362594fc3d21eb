/*
 * Shows a record list that mixes date header rows and individual record rows, chosen for each item
 * by its flag: 1 for a header with day totals, 2 for a record. The adapter owns its own list, and
 * each mutator changes it and then refreshes the view. getView inflates or reuses a row, takes its
 * holder from the tag, then binds fields by the same flag. getMethod joins the settlement code and
 * the status text into each record's title.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.RecordInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private List<RecordInfo> list;
    private Context mContext;


    public RecordAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
    }


    @Override
    public int getViewTypeCount() {
        // Must cover every flag, so flags have to stay within 0 to 2; only 1 and 2 get a layout in
        // getView.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Recycling is keyed on the flag, so a reused view always carries the holder type that
        // matches its flag.
        return list.get(position).getFlag();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change after inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold msg = null;
        ViewHoldTitle title = null;
        // New rows are inflated and get their holder as the tag; recycled rows have their holder
        // read back from the tag.
        if (null == convertView) {
            switch (getItemViewType(position)) {
                case 1:
                    title = new ViewHoldTitle();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_title, null);
                    title.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    title.tv_t0 = (TextView) convertView.findViewById(R.id.tv_t0);
                    title.tv_t1 = (TextView) convertView.findViewById(R.id.tv_t1);
                    convertView.setTag(title);
                    break;
                case 2:
                    msg = new ViewHold();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, null);
                    msg.iv = (ImageView) convertView.findViewById(R.id.iv_head);
                    msg.tv_name = (TextView) convertView.findViewById(R.id.tv_item_record_name);
                    msg.tv_date = (TextView) convertView.findViewById(R.id.tv_item_record_time);
                    msg.tv_money = (TextView) convertView.findViewById(R.id.tv_item_record_amount);
                    msg.tv_remark = (TextView) convertView.findViewById(R.id.tv_item_record_dealsources);
                    convertView.setTag(msg);
                    break;

            }
        } else {
            switch (getItemViewType(position)) {
                case 1:
                    title = (ViewHoldTitle) convertView.getTag();
                    break;
                case 2:
                    msg = (ViewHold) convertView.getTag();
                    break;
            }

        }

        switch (getItemViewType(position)) {
            case 1:
                title.tv_date.setText(list.get(position).getTrans_date());
                // Hides the T1 total when its amount parses to zero, but the text is still set
                // below. The amount must be numeric text, since parseDouble throws on null or
                // non-numeric values.
                if (Double.parseDouble(list.get(position).getT1Money()) == 0) {
                    title.tv_t1.setVisibility(View.GONE);
                } else {
                    title.tv_t1.setVisibility(View.VISIBLE);
                }
                title.tv_t1.setText("T1收款¥" + MathUtil.twoNumber(list.get(position).getT1Money()));
                title.tv_t0.setText("T0收款¥" + MathUtil.twoNumber(list.get(position).getT0Money()));
                break;
            case 2:

                // Each pay method code from "1" to "5" selects its own icon; any other value,
                // including null, gets the default image.
                if ("1".equals(list.get(position).getPay_method())) {
                    msg.iv.setImageResource(R.drawable.shuaka_big_img);
                } else if ("3".equals(list.get(position).getPay_method())) {
                    msg.iv.setImageResource(R.drawable.weixin_big_img);
                } else if ("4".equals(list.get(position).getPay_method())) {
                    msg.iv.setImageResource(R.drawable.quick_img);
                } else if ("2".equals(list.get(position).getPay_method())) {
                    msg.iv.setImageResource(R.drawable.alipay_120x120_icon);
                } else if ("5".equals(list.get(position).getPay_method())) {
                    msg.iv.setImageResource(R.drawable.yl_big_img);
                } else {
                    msg.iv.setImageResource(R.drawable.default_img);
                }

                // The title comes from getMethod; for example, settlement "1" with status text S
                // gives "T1-S".
                msg.tv_name.setText(getMethod(list.get(position).getSettlement_method(), list.get(position).getSettle_status_n()));
                // The transaction time is stored as text and must parse as a long, which TimeUtil
                // formats as year, month, day, hours and minutes.
                msg.tv_date.setText(TimeUtil.longToString(Long.parseLong(list.get(position).getTrans_time()), "yyyy-MM-dd HH:mm"));
                msg.tv_money.setText("¥" + MathUtil.twoNumber(list.get(position).getTrans_amount()));
                // The remark line is removed when the remark is empty, so a recycled row never
                // shows an earlier remark.
                if (!TextUtils.isEmpty(list.get(position).getRemark())) {
                    msg.tv_remark.setVisibility(View.VISIBLE);
                    msg.tv_remark.setText(list.get(position).getRemark());
                } else {
                    msg.tv_remark.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;

    }

    public void add(RecordInfo rm) {
        this.list.add(rm);
        notifyDataSetChanged();
    }

    public void addAll(List<RecordInfo> l) {
        this.list.addAll(l);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it are not shown until
     * notifyDataSetChanged is called.
     */
    public List<RecordInfo> getDatas() {
        return this.list;
    }

    /**
     * Throws for a position outside the list, as List.remove does.
     */
    public void remove(int location) {
        this.list.remove(location);
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the existing list, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setList(List<RecordInfo> tradeShops) {
        list.clear();
        list.addAll(tradeShops);
        notifyDataSetChanged();
    }

    public void removeAll() {
        this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the child views of a record row.
     */
    class ViewHold {
        private ImageView iv;
        private TextView tv_date;
        private TextView tv_money;
        private TextView tv_name;
        private TextView tv_remark;
    }

    /**
     * Holds the date and the two totals of a header row.
     */
    class ViewHoldTitle {
        private TextView tv_date;
        private TextView tv_t0;
        private TextView tv_t1;
    }

    /**
     * Prefixes the status with "T0-" for settlement "0" or "T1-" for "1"; other codes add no
     * prefix, and a null status is appended as the text null.
     */
    private String getMethod(String em, String status) {
        String result = "";
        if ("0".equals(em)) {
            result += "T0-";
        } else if ("1".equals(em)) {
            result += "T1-";
        }
        result += status;
        return result;
    }
}
