/*
 * Lists bank names and narrows them by substring as the user types. alllist holds the full set
 * supplied through setAllList, while the base adapter's list holds only the rows shown. The Filter
 * from getFilter matches against alllist and swaps its result into the shown list.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.BankInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends ABBaseAdapter<BankInfo.Body> implements Filterable {
   /**
    * Full source for filtering; nothing here clears it.
    */
   List<BankInfo.Body> alllist = new ArrayList<>();
    public BankAdapter(Context context) {
        super(context);
    }

    public void setAllList(List<BankInfo.Body> alllist){
        // Appends rather than replaces, so calling this twice with the same banks doubles every
        // match.
        this.alllist.addAll(alllist);
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_select_branch_listview;
    }

    @Override
    public void convert(ABViewHolder holder, BankInfo.Body model) {
        holder.setText(R.id.tv_select_branch,model.getBank_name());
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<BankInfo.Body> c_list = new ArrayList<>();
                // An empty or null constraint restores every bank.
                if(TextUtils.isEmpty(constraint)){
                    c_list.addAll(alllist);
                }else {
                    for (BankInfo.Body p : alllist) {
                        String filterType =p.getBank_name();
                        // The match is case-sensitive: "Agri" matches "Agricultural Bank" but
                        // "agri" does not.
                        if (filterType.contains(constraint.toString())) {
                            c_list.add(p);
                        }
                    }
                }

                filterResults.values = c_list;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs publishResults on the UI thread, so the shown list is replaced and
                // redrawn there, while performFiltering runs on a worker thread.
                setList((List<BankInfo.Body>)results.values);
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
