/*
 * Builds a list of bonus records in which each row uses one of three layouts, chosen by its item
 * type: 0 and 1 are two card styles and 2 is an empty separator row. Callers fill two staging
 * lists with addEf_List and addIn_List. setAllList then copies both into the inherited adapter
 * list with a separator between them and refreshes the view, while clearALL empties all three
 * lists. getView builds every row itself and keeps each row's child views in a per-type holder
 * stored as the row's tag, so convert and getLayoutId play no part in drawing.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.GiveMoney;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：返利列表adapter
 */

public class RebateAdapter extends ABBaseAdapter<GiveMoney> {

    /**
     * Staging list for the group shown first; it is not displayed until setAllList copies it.
     */
    private ArrayList<GiveMoney> ef_list = new ArrayList<>();
    /**
     * Staging list for the group shown after the separator row.
     */
    private ArrayList<GiveMoney> in_list = new ArrayList<>();
    /**
     * Created once in the constructor and reused for every row inflated in getView.
     */
    private LayoutInflater inflater = null;

    public RebateAdapter(Context mContext) {
        super(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the displayed rows directly and leaves both staging lists as they are, so their
     * contents come back on the next setAllList.
     */
    @Override
    public void setList(List<GiveMoney> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Appends without refreshing the view; duplicates are kept as given.
     */
    public void addEf_List(List<GiveMoney> list) {
        ef_list.addAll(list);
    }

    public void addIn_List(List<GiveMoney> list) {
        in_list.addAll(list);
    }

    /**
     * Does not notify the view, so the old rows stay on screen until setList or setAllList
     * refreshes it.
     */
    public void clearALL() {
        ef_list.clear();
        in_list.clear();
        this.list.clear();
    }

    /**
     * Rebuilds the displayed list in a fixed order: all of ef_list, then one separator if in_list
     * has items, then in_list. For example, 3 and 2 items give 6 rows with the separator at
     * position 3. When in_list is empty no separator is added, even if ef_list is empty too.
     */
    public void setAllList() {
        this.list.clear();
        this.list.addAll(ef_list);
        if (in_list.size() > 0) {
            // separator row between the two groups
            GiveMoney giveMoney = new GiveMoney();
            // Type 2 makes getView draw the empty separator layout and makes isEnabled report the
            // row as not clickable.
            giveMoney.setItemType(2);
            list.add(giveMoney);
        }
        this.list.addAll(in_list);
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        // No single layout fits; getView below inflates one of three layouts itself.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, so item types have to stay in the range
        // 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type decides both the layout and view recycling, so a recycled view
        // always comes from a row of the same type and carries the matching holder.
        return getItem(position).getItemType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be selected or clicked.
        return getItem(position).getItemType() == 2 ? false : true;
    }

    /**
     * Left empty because getView is overridden and does all the binding.
     */
    @Override
    public void convert(ABViewHolder holder, GiveMoney model) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiveMoney notice = getItem(position);
        View ItemView = convertView;
        // Each case either inflates a new row and attaches its holder, or reads the holder back
        // from the recycled view's tag, and then binds the data.
        switch (getItemViewType(position)) {
            case 0:
                Holder0 holder0;
                if (ItemView == null) {
                    holder0 = new Holder0();
                    ItemView = inflater.inflate(R.layout.item_tebate_0, null);
                    holder0.iv_rebate_head = (ImageView) ItemView.findViewById(R.id.iv_rebate_head);
                    holder0.tv_rebate_name = (TextView) ItemView.findViewById(R.id.tv_rebate_name);
                    holder0.tv_rebate_price = (TextView) ItemView.findViewById(R.id.tv_rebate_price);
                    holder0.tv_rebate_date = (TextView) ItemView.findViewById(R.id.tv_rebate_date);
                    holder0.tv_rebate_bz = (TextView) ItemView.findViewById(R.id.tv_rebate_bz);
                    ItemView.setTag(holder0);
                } else {
                    holder0 = (Holder0) ItemView.getTag();
                }

                // A coupon code of "1" gets the registration title and icon. Any other value,
                // including null, gets the sign-in title and icon.
                if ("1".equals(notice.getCoupon_code())) {
                    holder0.tv_rebate_name.setText("注册送鼓励金");
                    holder0.iv_rebate_head.setImageResource(R.mipmap.icon_zcglj_hold);
                } else {
                    holder0.tv_rebate_name.setText("签到送鼓励金");
                    holder0.iv_rebate_head.setImageResource(R.mipmap.icon_qdglj_hold);
                }

                // Type 0 rows show the balance as the price, while type 1 rows show the face
                // value.
                holder0.tv_rebate_price.setText(MathUtil.twoNumber(notice.getBalance()));
                // Keeps the first ten characters of each time string, so both times must be at
                // least ten characters long or substring throws.
                String start0 = notice.getStart_time().substring(0, 10);
                String end0 = notice.getEnd_time().substring(0, 10);
                holder0.tv_rebate_date.setText(start0 + "-" + end0);
                // The note is hidden when rem is zero, and INVISIBLE keeps its space so the row
                // height does not change. Otherwise it shows rem and balance, each formatted by
                // MathUtil.twoNumber.
                if (0 == notice.getRem()) {
                    holder0.tv_rebate_bz.setVisibility(View.INVISIBLE);
                } else {
                    String bz0 = "已用" + MathUtil.twoNumber(notice.getRem()) + ",剩余" + MathUtil
                        .twoNumber(notice.getBalance());
                    holder0.tv_rebate_bz.setText(bz0);
                    holder0.tv_rebate_bz.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                Holder1 holder1;
                if (ItemView == null) {
                    holder1 = new Holder1();
                    ItemView = inflater.inflate(R.layout.item_tebate_1, null);
                    holder1.iv_rebate_head = (ImageView) ItemView.findViewById(R.id.iv_rebate_head);
                    holder1.tv_rebate_name = (TextView) ItemView.findViewById(R.id.tv_rebate_name);
                    holder1.tv_rebate_price = (TextView) ItemView.findViewById(R.id.tv_rebate_price);
                    holder1.tv_rebate_date = (TextView) ItemView.findViewById(R.id.tv_rebate_date);
                    holder1.tv_rebate_bz = (TextView) ItemView.findViewById(R.id.tv_rebate_bz);
                    ItemView.setTag(holder1);
                } else {
                    holder1 = (Holder1) ItemView.getTag();
                }

                // Uses the same coupon code rule as type 0, with this style's title text and
                // background icons.
                if ("1".equals(notice.getCoupon_code())) {
                    holder1.tv_rebate_name.setText("注册鼓励金");
                    holder1.iv_rebate_head.setImageResource(R.mipmap.icon_zzglj_bg);
                } else {
                    holder1.tv_rebate_name.setText("签到送鼓励金");
                    holder1.iv_rebate_head.setImageResource(R.mipmap.icon_qdglj_bg);
                }

                // Uses the face value, unlike type 0 rows, which show the balance.
                holder1.tv_rebate_price.setText(MathUtil.twoNumber(notice.getFace_value()));
                String start = notice.getStart_time().substring(0, 10);
                String end = notice.getEnd_time().substring(0, 10);
                holder1.tv_rebate_date.setText(start + "-" + end);
                if (0 == notice.getRem()) {
                    holder1.tv_rebate_bz.setVisibility(View.INVISIBLE);
                } else {
                    String bz0 = "已用" + MathUtil.twoNumber(notice.getRem()) + ",剩余" + MathUtil
                        .twoNumber(notice.getBalance());
                    holder1.tv_rebate_bz.setText(bz0);
                    holder1.tv_rebate_bz.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                Holder2 holder2;
                // The separator has no views to bind; its empty holder only marks a recycled view
                // as belonging to a separator.
                if (ItemView == null) {
                    holder2 = new Holder2();
                    ItemView = inflater.inflate(R.layout.item_tebate_2, null);
                    ItemView.setTag(holder2);
                } else {
                    holder2 = (Holder2) ItemView.getTag();
                }
                break;
        }
        return ItemView;
    }

    /**
     * Keeps the child views of a type 0 row, so findViewById runs only when the row is first
     * inflated.
     */
    public static class Holder0 {
        public ImageView iv_rebate_head;  //条目头像
        public TextView tv_rebate_name;  //条目标题
        public TextView tv_rebate_price;  //价格
        public TextView tv_rebate_date;   //有效期
        public TextView tv_rebate_bz;   //备注--已用
    }

    /**
     * Has the same fields as Holder0, for rows inflated from the type 1 layout.
     */
    public static class Holder1 {
        public ImageView iv_rebate_head;  //条目头像
        public TextView tv_rebate_name;  //条目标题
        public TextView tv_rebate_price;  //价格
        public TextView tv_rebate_date;   //有效期
        public TextView tv_rebate_bz;   //备注--已用
    }

    public static class Holder2 {
    }
}
