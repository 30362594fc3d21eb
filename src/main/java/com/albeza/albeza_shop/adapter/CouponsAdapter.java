/*
 * Shows a coupon list built from three row layouts chosen by each item's itemType, 0, 1 or 2,
 * where 2 is the divider row that setAllList inserts. Callers append items to two private buffers
 * with addEf_List and addIn_List, then call setAllList to rebuild the displayed list and refresh
 * it. getView inflates each layout and caches a holder per type itself, so the base adapter's
 * layout id and convert play no part. clearALL empties both buffers and the displayed list
 * together.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.CouponsMoney;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CouponsAdapter extends ABBaseAdapter<CouponsMoney>{
    //可用优惠券
    private ArrayList<CouponsMoney> ef_list = new ArrayList<>();

    //已经使用和非可用优惠券
    private ArrayList<CouponsMoney> in_list = new ArrayList<>();

    private LayoutInflater inflater = null;

    public CouponsAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getLayoutId() {
        // Returns -1 because getView is overridden here and inflates the per-type layouts itself.
        return -1;
    }

    @Override
    public void setList(List<CouponsMoney> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every itemType value, 0 to 2, so ListView keeps a separate recycling pool per
        // type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Divider rows of type 2 cannot be clicked or selected.
        return getItem(position).getItemType()!=2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final CouponsMoney notice = getItem(position);
        Holder1 holder1;
        Holder0 holder0;
        // Recycling is keyed on getItemViewType, so any convertView passed in was built for this
        // same type, and the cast of its tag to that type's holder holds.
        switch(getItemViewType(position)){
            case 0:
                if (v == null){
                    holder0 = new Holder0();
                    v = inflater.inflate(R.layout.item_tebate_0,null);
                    holder0.iv_rebate_head = (ImageView) v.findViewById(R.id.iv_rebate_head);
                    holder0.tv_rebate_name = (TextView) v.findViewById(R.id.tv_rebate_name);
                    holder0.tv_rebate_price = (TextView) v.findViewById(R.id.tv_rebate_price);
                    holder0.tv_rebate_date = (TextView) v.findViewById(R.id.tv_rebate_date);
                    holder0.tv_rebate_bz = (TextView) v.findViewById(R.id.tv_rebate_bz);
                    v.setTag(holder0);
                }else {
                    holder0 = (Holder0)v.getTag();
                }

                holder0.tv_rebate_name.setText(notice.getCouponName());
                holder0.iv_rebate_head.setImageResource(R.mipmap.icon_jfjyx_bg);
                holder0.tv_rebate_price.setText(notice.getBalance()+"");
                // substring(0,10) keeps the first ten characters, so a string that begins with a
                // ten-character date keeps only the date; a string shorter than ten characters
                // throws StringIndexOutOfBoundsException.
                String start0 = notice.getStartTime().substring(0,10);
                String end0 = notice.getEndTime().substring(0,10);
                holder0.tv_rebate_date.setText(start0+"-"+end0);
                // When face value equals balance, the note is hidden; otherwise it shows the used
                // count and the remaining balance.
                if (notice.getFaceValue()==notice.getBalance()){
                    holder0.tv_rebate_bz.setVisibility(View.INVISIBLE);
                }else {
                    String bz0 = "已用"+notice.getUsedCount()+",剩余"+notice.getBalance();
                    holder0.tv_rebate_bz.setText(bz0);
                    holder0.tv_rebate_bz.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (v == null){
                    holder1 = new Holder1();
                    v = inflater.inflate(R.layout.item_tebate_1,null);
                    holder1.iv_rebate_head = (ImageView) v.findViewById(R.id.iv_rebate_head);
                    holder1.tv_rebate_name = (TextView) v.findViewById(R.id.tv_rebate_name);
                    holder1.tv_rebate_price = (TextView) v.findViewById(R.id.tv_rebate_price);
                    holder1.tv_rebate_date = (TextView) v.findViewById(R.id.tv_rebate_date);
                    holder1.tv_rebate_bz = (TextView) v.findViewById(R.id.tv_rebate_bz);
                    v.setTag(holder1);
                }else {
                    holder1 = (Holder1)v.getTag();
                }
                holder1.tv_rebate_name.setText(notice.getCouponName());
                holder1.iv_rebate_head.setImageResource(R.mipmap.icon_ygqwyj_bg);
                holder1.tv_rebate_price.setText(notice.getBalance()+"");
                String start = notice.getStartTime().substring(0,10);
                String end = notice.getEndTime().substring(0,10);
                holder1.tv_rebate_date.setText(start+"-"+end);
                String bz1;
                // A zero balance gets the used-up label, and any other balance on a type-1 row
                // gets the expired label.
                if (notice.getBalance()== 0){
                    bz1 = "已用完";
                }else {
                    bz1 = "已过期";
                }
                holder1.tv_rebate_bz.setText(bz1);
                holder1.tv_rebate_bz.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (v == null){
                    // Divider rows have no views to bind, so the empty holder only serves as the
                    // tag.
                    Holder2 holder2 = new Holder2();
                    v = inflater.inflate(R.layout.item_tebate_2,null);
                    v.setTag(holder2);
                }else {
                    Holder2 holder2 = (Holder2)v.getTag();
                }
                break;
        }
        return v;
    }

    @Override
    public void convert(ABViewHolder holder, CouponsMoney model) {

    }

    /**
     * Appends without clearing, so repeated calls add up until clearALL; nothing appears until
     * setAllList runs.
     */
    public void addEf_List(List<CouponsMoney> list){
        ef_list.addAll(list);
    }

    public void addIn_List(List<CouponsMoney> list){
        in_list.addAll(list);
    }

    /**
     * Does not call notifyDataSetChanged, so the list on screen changes only at the next
     * setAllList or setList.
     */
    public void clearALL(){
        ef_list.clear();
        in_list.clear();
        list.clear();
    }

    /**
     * Example: 2 items in ef_list and 3 in in_list give 6 rows, with ef_list items at positions 0
     * and 1, the divider at 2, and in_list items at 3 to 5; an empty in_list adds no divider.
     */
    public void setAllList(){
        list.clear();
        list.addAll(ef_list);
        if (in_list.size()>0){
            CouponsMoney divider = new CouponsMoney();
            divider.setItemType(2);
            list.add(divider);
        }
        list.addAll(in_list);

        notifyDataSetChanged();
    }

    public static class Holder0{
        public ImageView iv_rebate_head;
        public TextView tv_rebate_name;
        public TextView tv_rebate_price;
        public TextView tv_rebate_date;
        public TextView tv_rebate_bz;
    }

    public static class Holder1{
        public ImageView iv_rebate_head;
        public TextView tv_rebate_name;
        public TextView tv_rebate_price;
        public TextView tv_rebate_date;
        public TextView tv_rebate_bz;
    }

    public static class Holder2{

    }
}
