/*
 * Shows clerk payment records as one list that mixes date header rows with transaction rows,
 * extending BaseAdapter directly. Each RecordInfo's flag is its view type: 1 gives a header with
 * the date and a total, and 2 gives a transaction row with a pay-method icon, a name and code
 * line, the time and the amount. View holders are kept in each row view's tag, so reused views
 * skip findViewById. Every mutator changes the owned list and then calls notifyDataSetChanged so
 * the ListView reloads.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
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

public class ClerkRecordAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter; setList and addAll copy elements in, so this object never changes.
     */
    private List<RecordInfo> list;

    public ClerkRecordAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
    }

    /**
     * Holds the views of a transaction row (type 2).
     */
    class ViewHold {
        private ImageView iv;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_money;
    }

    /**
     * Holds the views of a header row (type 1); tv_t1 is hidden on every bind.
     */
    class ViewHoldTitle {
        private TextView tv_date;
        private TextView tv_t0;
        private TextView tv_t1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        ViewHoldTitle viewHoldTitle = null;
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 1:
                    viewHoldTitle = new ViewHoldTitle();
                    // Inflating with a null parent means the root's layout parameters from XML are
                    // not applied.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_title, null);
                    viewHoldTitle.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    viewHoldTitle.tv_t0 = (TextView) convertView.findViewById(R.id.tv_t0);
                    viewHoldTitle.tv_t1 = (TextView) convertView.findViewById(R.id.tv_t1);
                    convertView.setTag(viewHoldTitle);
                    break;
                case 2:
                    viewHold = new ViewHold();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, null);
                    viewHold.iv = (ImageView) convertView.findViewById(R.id.iv_head);
                    viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_item_record_name);
                    viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_item_record_time);
                    viewHold.tv_money = (TextView) convertView.findViewById(R.id.tv_item_record_amount);
                    convertView.setTag(viewHold);
                    break;
            }
        } else {
            // Casting the tag is correct because ListView only passes back a view created for the
            // same view type, and the type here comes from the same flag.
            switch (getItemViewType(position)) {
                case 1:
                    viewHoldTitle = (ViewHoldTitle) convertView.getTag();
                    break;
                case 2:
                    viewHold = (ViewHold) convertView.getTag();
                    break;
            }
        }
        switch (getItemViewType(position)) {
            case 1:
                viewHoldTitle.tv_date.setText(list.get(position).getTrans_date());
                viewHoldTitle.tv_t1.setVisibility(View.GONE);
                // The header total is the record's T0 money, formatted by MathUtil.twoNumber.
                viewHoldTitle.tv_t0.setText("总收款： ￥" + MathUtil.twoNumber(list.get(position).getT0Money()));
                break;
            case 2:


                // Only codes "1", "3" and "4" set an icon; other codes clear the recycled
                // view's icon.
                if ("1".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.shuaka_big_img);
                } else if ("3".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.weixin_big_img);
                } else if ("4".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.quick_img);
                } else {
                    viewHold.iv.setImageDrawable(null);
                }
                // Shows the pay-method name, then a confirmation-code label followed by nonce_str.
                viewHold.tv_name.setText(list.get(position).getPay_method_n() + " - 确认码:" + list.get(position).getNonce_str());


                // trans_time is parsed as a long number and shown to the minute.
                viewHold.tv_date.setText(TimeUtil.longToString(Long.parseLong(list.get(position).getTrans_time()), "yyyy-MM-dd HH:mm"));
                viewHold.tv_money.setText("￥" + MathUtil.twoNumber(list.get(position).getTrans_amount()));
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires view types in the range 0 to getViewTypeCount() - 1, so flags must be
        // 0, 1 or 2.
        return list.get(position).getFlag();
    }

    @Override
    public int getViewTypeCount() {
        // Allows types 0 to 2, although getView binds only types 1 and 2.
        return 3;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a record when the list changes.
        return position;
    }

    public void add(RecordInfo e) {
        list.add(e);
        notifyDataSetChanged();
    }

    public void addAll(List<RecordInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it do not call notifyDataSetChanged.
     */
    public List<RecordInfo> getDatas() {
        return list;
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void setList(List<RecordInfo> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * 拼接状态
     *
     * @param endMethod   T0 T1
     */
    private String getMethod(String endMethod, String orderStatus) {
        String method = "";
        // An endMethod of "0" adds "T0-", "1" adds "T1-" and any other value adds nothing, so
        // ("1", "Paid") gives "T1-Paid".
        if ("0".equals(endMethod)) {
            method = method + "T0-";
        } else if ("1".equals(endMethod)) {
            method = method + "T1-";
        }
        method = method + orderStatus;
        return method;
    }
}
