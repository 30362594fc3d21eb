/*
 * Binds each service item into a list row whose labels, buttons and click targets depend on the
 * mode passed to the constructor: Constans.COLLECTION_SERVE, REQUEST_SERVE or UPDATE_SERVE.
 * convert first tints the name and divider line by row position. It then runs the branch for the
 * mode, which sets visibility and attaches handlers that open BindingMachineActivity,
 * UpdateServeActivity, WebViewActivity or ServeDetailActivity through ScreenSwitch, passing a
 * Bundle of the item's ids and codes. Only the COLLECTION_SERVE branch parses the item's status,
 * and only then does a second switch pick a status badge and, for status 3, an extra edit button.
 * Every click handler shares the bundle field.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.BindingMachineActivity;
import com.albeza.albeza_shop.activity.ServeDetailActivity;
import com.albeza.albeza_shop.activity.UpdateServeActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;

public class CollectServeAdapter extends ABBaseAdapter<ContentBean>implements View.OnClickListener {
    /**
     * Every click handler assigns a fresh Bundle here before putting extras, so no extras carry
     * over from one click to the next.
     */
    Bundle bundle;
    /**
     * Selects which mode branch convert runs; a value matching no case leaves only the colours and
     * remark bound.
     */
    private int come = -1;


    /**
     * The mode is fixed for the adapter's life, so every row of one adapter is bound the same way.
     */
    public CollectServeAdapter(Context context, int come) {
        super(context);
        this.come = come;
    }

    @Override
    public int getLayoutId() {
        return R.layout.collection_serve_item;
    }

    @Override
    public void convert(ABViewHolder holder, ContentBean model) {
        // Registers the adapter itself for the binding button; in each of the three known modes a
        // later setOnClickListener on the same view takes its place.
        holder.setTvOnClick(R.id.collect_serve_item_binding,this);

        // Colour cycles every three rows: positions 0, 3, 6 get red_2, positions 1, 4, 7 get
        // style_btn_color_nor, and positions 2, 5, 8 get green_2; for example, position 7 gives 7
        // % 3 = 1.
        int position = holder.getPosition();
        // Stays -1 unless the COLLECTION_SERVE branch parses the status, and that gates the badge
        // switch at the end of convert.
        int status = -1;

        switch (position % 3) {
            case 0:
                holder.setViewBackground(R.id.collect_serve_text_line, R.color.red_2);
                holder.setTextAndColor(R.id.collect_serve_item_name, model.getBp_name(), R.color.red_2);
                break;
            case 1:
                holder.setViewBackground(R.id.collect_serve_text_line, R.color.style_btn_color_nor);
                holder.setTextAndColor(R.id.collect_serve_item_name, model.getBp_name(), R.color.style_btn_color_nor);
                break;
            case 2:
                holder.setViewBackground(R.id.collect_serve_text_line, R.color.green_2);
                holder.setTextAndColor(R.id.collect_serve_item_name, model.getBp_name(), R.color.green_2);
                break;
        }

        // Assigned only in the COLLECTION_SERVE branch; the status-3 case that uses it is
        // reachable only after that branch has set status.
        TextView tv_detail = null;
        switch (come) {
            case Constans.COLLECTION_SERVE://已开通
                // Integer.parseInt throws NumberFormatException for a status that is not a plain
                // integer, and the exception propagates out of convert.
                status = Integer.parseInt(model.getStatus());
                TextView tv_vailDate = (TextView) holder.getView(R.id.collect_serve_item_time);
                tv_detail = (TextView) holder.getView(R.id.collect_serve_item_detail);
                // A recycled row may still show the edit button and handler from an earlier
                // status-3 item, so both are reset here; the status-3 case below restores them.
                tv_detail.setVisibility(View.INVISIBLE);
                tv_detail.setOnClickListener(null);
                TextView tv_binding = (TextView) holder.getView(R.id.collect_serve_item_binding);
                TextView tv_update = (TextView) holder.getView(R.id.collect_serve_item_update);
                tv_vailDate.setVisibility(View.VISIBLE);
                // Only status 4 can show the update button (when up_flag is non-empty) and the
                // in-use label (when jh_code or using_flag is non-empty); any other status blanks
                // the label and hides update.
                if (status == 4) {
                    if (!TextUtils.isEmpty(model.getUp_flag())) {
                        tv_update.setVisibility(View.VISIBLE);
                    } else {
                        tv_update.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(model.getJh_code())) {
                        tv_vailDate.setText("正在使用");
                    } else if (!TextUtils.isEmpty(model.getUsing_flag())) {
                        tv_vailDate.setText("正在使用");
                    } else {
                        tv_vailDate.setText("");
                    }
                } else {
                    tv_vailDate.setText("");
                    tv_update.setVisibility(View.INVISIBLE);
                }

                // String concatenation turns whatever types the bp_id and rely_hardware getters
                // return into the string extras that BindingMachineActivity receives.
                tv_binding.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle = new Bundle();
                        bundle.putString("bpid", "" + model.getBp_id());
                        bundle.putString("rely_hardware", "" + model.getRely_hardware());
                        ScreenSwitch.switchActivity(mContext, BindingMachineActivity.class, bundle, -1);
                    }
                });
                // With up_flag set, a non-empty jh_code sends tag scanCode plus the code as text;
                // otherwise only tag device is sent. An empty up_flag just logs, and in that case
                // the button was already hidden above.
                tv_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(model.getUp_flag())) {
                            if (!TextUtils.isEmpty(model.getJh_code())) {
                                bundle = new Bundle();
                                bundle.putString("tag", "scanCode");
                                bundle.putString("text", model.getJh_code());
                                ScreenSwitch.switchActivity(mContext, UpdateServeActivity.class, bundle, -1);
                            } else {
                                bundle = new Bundle();
                                bundle.putString("tag", "device");
                                ScreenSwitch.switchActivity(mContext, UpdateServeActivity.class, bundle, -1);
                            }
                        } else {
                            //不合逻辑
                            LogUtils.d("后台下发数据不合逻辑");
                        }
                    }
                });


                break;
            // In apply mode the detail button opens the item's link titled with its name, and the
            // relabelled binding button opens ServeDetailActivity with tag apply and the locally
            // held ksn and scan code. GONE removes the update button from layout.
            case Constans.REQUEST_SERVE://开通流程
                holder.setText(R.id.collect_serve_item_detail, "查看详情");
                holder.setText(R.id.collect_serve_item_binding, "申请");
                TextView tv_help = (TextView) holder.getView(R.id.collect_serve_item_detail);
                TextView tv_apply = (TextView) holder.getView(R.id.collect_serve_item_binding);
                TextView tv_update2 = (TextView) holder.getView(R.id.collect_serve_item_update);
                tv_update2.setVisibility(View.GONE);
                tv_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle = new Bundle();
                        bundle.putString("url", model.getLink());
                        bundle.putString("title", model.getBp_name());
                        ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
                    }
                });
                tv_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle = new Bundle();
                        bundle.putString("tag", "apply");
                        bundle.putString("ksn", model.getLocalKsn());
                        bundle.putString("scancode", model.getLocalScanCode());
                        bundle.putString("bpid", "" + model.getBp_id());
                        ScreenSwitch.switchActivity(mContext, ServeDetailActivity.class, bundle, -1);
                    }
                });
                break;
            // Change mode repeats the apply branch and differs only in the button label, which
            // comes from the change string resource, and in tag update.
            case Constans.UPDATE_SERVE://变更流程
                holder.setText(R.id.collect_serve_item_detail, "查看详情");
                holder.setText(R.id.collect_serve_item_binding, mContext.getString(R.string.change));
                TextView tv_help2 = (TextView) holder.getView(R.id.collect_serve_item_detail);
                TextView tv_apply2 = (TextView) holder.getView(R.id.collect_serve_item_binding);

                TextView tv_update3 = (TextView) holder.getView(R.id.collect_serve_item_update);
                tv_update3.setVisibility(View.GONE);
                tv_help2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle = new Bundle();
                        bundle.putString("url", model.getLink());
                        bundle.putString("title", model.getBp_name());
                        ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
                    }
                });
                tv_apply2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle = new Bundle();
                        bundle.putString("tag", "update");
                        bundle.putString("ksn", model.getLocalKsn());
                        bundle.putString("scancode", model.getLocalScanCode());
                        bundle.putString("bpid", "" + model.getBp_id());
                        ScreenSwitch.switchActivity(mContext, ServeDetailActivity.class, bundle, -1);
                    }
                });
                break;
        }
        // Set in every mode, including a mode value that matches no case.
        holder.setText(R.id.collect_serve_item_scribe, model.getRemark());
        // Only COLLECTION_SERVE rows get here; a status outside 1 to 4 leaves the badge view
        // untouched.
        if (status != -1) {
            ImageView imageView;
            // Parses the same status string already held in status, so it yields the same value.
            switch (Integer.parseInt(model.getStatus())) {
                case 1://待审核
                case 2://再次申请
                    imageView = (ImageView) holder.getView(R.id.collect_serve_item_status);
                    imageView.setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.collect_serve_item_status, R.drawable.audit_img);
                    break;
                case 3://审核失败
                    imageView = (ImageView) holder.getView(R.id.collect_serve_item_status);
                    imageView.setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.collect_serve_item_status, R.drawable.fail_img);
                    // Status 3 turns the detail button into a red edit button that opens
                    // ServeDetailActivity with tag fail and the bp_id, undoing the reset made in
                    // the COLLECTION_SERVE branch.
                    holder.setTextAndColor(R.id.collect_serve_item_detail, "修改", R.color.red);
                    tv_detail.setVisibility(View.VISIBLE);
                    tv_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bundle = new Bundle();
                            bundle.putString("tag", "fail");
                            bundle.putString("bpid", "" + model.getBp_id());
                            ScreenSwitch.switchActivity(mContext, ServeDetailActivity.class, bundle, -1);
                        }
                    });
                    break;
                case 4://正常使用
                    imageView = (ImageView) holder.getView(R.id.collect_serve_item_status);
                    imageView.setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.collect_serve_item_status, R.drawable.workable_img);
                    break;
            }
        }
    }


    /**
     * Handles only the binding button, through the inherited goActivity; it runs only where
     * convert's mode branch did not attach its own handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.collect_serve_item_binding:
                goActivity(BindingMachineActivity.class);
                break;
        }
    }
}
