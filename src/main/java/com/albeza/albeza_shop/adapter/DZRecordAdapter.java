/*
 * Shows account records in one list whose rows are either date header rows or single settlement
 * rows, chosen per item by its flag. getView inflates a layout and tags it with a holder only when
 * no recycled view is given; otherwise it takes the holder from the tag, and then fills the holder
 * that matches the row type. The adapter owns its backing list, and each mutator edits that list
 * and then calls notifyDataSetChanged so the list view redraws.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AccountInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录适配器
 * <p/>
 * 类型 1 为日期标题行，类型 2 为到账记录行
 */
public class DZRecordAdapter extends BaseAdapter {
    /**
     * Assigned only in the constructor; setList copies entries in instead of keeping the caller's
     * list.
     */
    private List<AccountInfo> list;
    private Context mContext;

    class ViewHold {
        private ImageView iv;
        private TextView tv_date, tv_name, tv_money;
    }

    class ViewHoldTitle {
        private TextView tv_date, tv_money, tv_t1;
    }

    public DZRecordAdapter(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<AccountInfo>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type gets set and the other stays null, so all three
        // switches below must agree on the same type.
        ViewHoldTitle vhTitle = null;
        ViewHold vh = null;
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 1:
                    vhTitle = new ViewHoldTitle();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_title, null);
                    vhTitle.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    vhTitle.tv_money = (TextView) convertView.findViewById(R.id.tv_t0);
                    vhTitle.tv_t1 = (TextView) convertView.findViewById(R.id.tv_t1);
                    convertView.setTag(vhTitle);
                    break;
                case 2:
                    vh = new ViewHold();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, null);
                    vh.iv = (ImageView) convertView.findViewById(R.id.iv_head);
                    vh.tv_name = (TextView) convertView.findViewById(R.id.tv_item_record_name);
                    vh.tv_date = (TextView) convertView.findViewById(R.id.tv_item_record_time);
                    vh.tv_money = (TextView) convertView.findViewById(R.id.tv_item_record_amount);
                    convertView.setTag(vh);
                    break;
            }
        } else {
            // The list view recycles views per view type, so a reused view's tag holds the holder
            // for this same row type and the cast matches.
            switch (getItemViewType(position)) {
                case 1:
                    vhTitle = (ViewHoldTitle) convertView.getTag();
                    break;
                case 2:
                    vh = (ViewHold) convertView.getTag();
                    break;
            }
        }
        // Each item's flag must be 1 or 2, because no other value matches a case in these
        // switches.
        switch (getItemViewType(position)) {
            case 1:
                vhTitle.tv_date.setText(list.get(position).getTrans_date());
                // Header rows always hide the third text view, including when a recycled header
                // view comes back.
                vhTitle.tv_t1.setVisibility(View.GONE);
                // The header shows the money field of its own item, so the caller must put the
                // total into the header item itself.
                vhTitle.tv_money.setText("到账总额¥" + MathUtil.twoNumber(list.get(position).getMoney()));
                break;
            case 2:
                // Settle type "1" gets the T0 label and icon and "2" gets the manual-withdrawal
                // label and icon. Any other value, null included, falls through to the T1 label.
                if ("1".equals(list.get(position).getSettle_type())) {
                    vh.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.t0_big_img));
                    vh.tv_name.setText("T0到账");
                } else if ("2".equals(list.get(position).getSettle_type())) {
                    vh.tv_name.setText("手工提现");
                    vh.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tx_big_img));
                } else {
                    vh.tv_name.setText("T1到账");
                    vh.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.t1_big_img));
                }
                // The creation time is formatted as year-month-day hour:minute, for example
                // 2-digit fields such as 09:05.
                vh.tv_date.setText(TimeUtil.longToString(list.get(position).getCreate_time(), "yyyy-MM-dd HH:mm"));
                // The inner fromHtml turns the yen entity into its currency sign, and the outer
                // call parses the joined sign-plus-amount string as HTML once more.
                vh.tv_money.setText(Html.fromHtml(Html.fromHtml("&yen") + MathUtil.twoNumber(list.get(position).getOut_amount())));
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The flag is returned unchanged as the view type, so it must lie between 0 and
        // getViewTypeCount() - 1, which is 0 to 2.
        return list.get(position).getFlag();
    }

    @Override
    public int getViewTypeCount() {
        // Three types cover flags 0, 1 and 2, although getView draws only types 1 and 2.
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
        return position;
    }

    public void add(AccountInfo data) {
        list.add(data);
        notifyDataSetChanged();
    }

    public void addAll(List<AccountInfo> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it don't call notifyDataSetChanged.
     */
    public List<AccountInfo> getDatas() {
        return list;
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Clearing first makes this a replace, and copying means later changes to the argument don't
     * reach the adapter.
     */
    public void setList(List<AccountInfo> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    private String getMethod(String end_method, String status) {
        String method = "";
        if ("0".equals(end_method)) {
            method += "T0-";
        } else if ("1".equals(end_method)) {
            method += "T1-";
        }
        method += status;
        return method;
    }
}
