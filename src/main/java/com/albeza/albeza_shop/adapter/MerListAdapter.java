/*
 * Backs an expandable list of merchants grouped by status. Group rows come from groupList, and
 * each group's children are looked up in the data map with that group's merStatus as the key, so
 * every group needs a matching key in data before the list is drawn. Headers show the group's
 * title and an arrow that follows the expansion state. Children are drawn from one of two layouts,
 * chosen by the child's status. The group setters fill the headers, setData and addData fill the
 * map, removeAll empties both, and each of these calls notifyDataSetChanged.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.SuperMerInfo;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.albeza_shop.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Maps a status string to the merchants shown under the group that has that status.
     */
    private Map<String, List<SuperMerInfo>> data;
    /**
     * Reassigned in getChildView to the current group's list, so it holds only the most recently
     * bound group's children.
     */
    private List<SuperMerInfo> childList;
    private List<SuperMerInfo> groupList;
    private LayoutInflater inflater;
    /**
     * Set by getChildView only when the current group's list is non-empty; otherwise it keeps the
     * value from an earlier call.
     */
    SuperMerInfo merInfo=null;


    public MerListAdapter(Context mContext) {
        this.mContext = mContext;
        this.data = new HashMap<>();
        this.childList = new ArrayList<>();
        this.groupList = new ArrayList<>();
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int position) {
        // The count comes from the map entry keyed by the group's status; for example, a group
        // with status "CREATE" reports the size of data.get("CREATE").
        return data.get(groupList.get(position).getMerStatus()).size();
    }

    @Override
    public Object getGroup(int position) {
        return groupList.get(position);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupList.get(groupPosition).getMerStatus()).get(childPosition);
    }

    /**
     * Group and child ids are simply their positions.
     */
    @Override
    public long getGroupId(int itemId) {
        return itemId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupholder;
        // Reuses a recycled header and its tagged holder when the list supplies one, and inflates
        // and tags a new header only otherwise.
        if (convertView != null) {
            groupholder = (GroupHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_income_title, null);
            groupholder = new GroupHolder();
            groupholder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            groupholder.icon = (TextView) convertView.findViewById(R.id.tv_arrow);
            convertView.setTag(groupholder);
        }
        groupholder.dateTv.setText(groupList.get(groupPosition).getTitle());
        // The arrow drawable is set on every bind, so a reused header does not keep the state of
        // the group it showed before.
        if (isExpanded) {
            groupholder.icon.setBackgroundResource(R.drawable.dropdown);
        } else {
            groupholder.icon.setBackgroundResource(R.drawable.pullarrow);
        }

        return convertView;
    }

    class GroupHolder {
        TextView dateTv;
        TextView icon;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Looks up this group's children by its status on every call, overwriting the shared
        // field.
        childList = data.get(groupList.get(groupPosition).getMerStatus());
        ChildHolder childHolder = null;
        if (childList != null && childList.size() > 0) {

            merInfo = childList.get(childPosition);
        }
        // Only "CREATE" and "CHECK_IN" inflate a row, and a fresh row is inflated on every call.
        // For any other status, an empty view is returned.
        switch (merInfo.getMerStatus()) {
            case "CREATE":
                convertView = inflater.inflate(R.layout.item_my_merchant, null);
                // Both row layouts get full width and a fixed height of 180; LayoutParams sizes
                // are in pixels.
                LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 180);
                convertView.setLayoutParams(checkLp);
                childHolder = new ChildHolder();
                childHolder.fromTv = (TextView) convertView.findViewById(R.id.tv_name);
                childHolder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
                childHolder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
                convertView.setTag(childHolder);
                break;
            case "CHECK_IN":
                convertView = inflater.inflate(R.layout.item_mer_list_create, null);
                LinearLayout.LayoutParams createLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 180);
                convertView.setLayoutParams(createLp);
                childHolder = new ChildHolder();
                childHolder.creatNameTv = (TextView) convertView.findViewById(R.id.tv_superMer_name);
                childHolder.creatDateTv = (TextView) convertView.findViewById(R.id.tv_superMer_date);
                convertView.setTag(childHolder);

                break;
            default:
                // A bare view is still returned, so the list always receives a non-null row for
                // other statuses.
                convertView = new View(mContext);
                break;
        }

        // Fills the holder created by the first switch. Both switches test the same status, so
        // childHolder is set in every case that reaches here.
        switch (merInfo.getMerStatus()) {
            case "CREATE":
                // Each field is written only when its value is non-empty; because the row was just
                // inflated, empty values leave the layout's default text.
                if (!TextUtils.isEmpty(merInfo.getMerchantName())) {
                    childHolder.fromTv.setText(merInfo.getMerchantName());
                }
                if (!TextUtils.isEmpty(merInfo.getPhone())) {
                    // The phone number goes through Util.getHideText before it is shown.
                    childHolder.phoneTv.setText(Util.getHideText(merInfo.getPhone()));
                }
                if (!TextUtils.isEmpty(merInfo.getCreateTime())) {
                    // The creation time is shown in the pattern MM-dd, such as 03-05 for the fifth
                    // day of the third month.
                    childHolder.dateTv.setText(TimeUtil.dateStrToString(merInfo.getCreateTime(), "MM-dd"));
                }
                break;
            case "CHECK_IN":

                if (!TextUtils.isEmpty(merInfo.getPhone())) {
                    // Check-in rows show no merchant name; instead they show the phone number,
                    // passed through getHideText, inside the label text.
                    childHolder.creatNameTv.setText("商户（" + Util.getHideText(merInfo.getPhone()) + ")");
                }
                if (!TextUtils.isEmpty(merInfo.getCreateTime())) {
                    childHolder.creatDateTv.setText(TimeUtil.dateStrToString(merInfo.getCreateTime(), "MM-dd"));
                }
                break;
        }

        return convertView;
    }

    class ChildHolder {

        TextView fromTv, dateTv, phoneTv, addTv, creatNameTv, creatDateTv;


    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Merges into the existing map. An incoming key replaces that status's whole list rather than
     * appending to it.
     */
    public void addData(Map<String, List<SuperMerInfo>> data) {
        this.data.putAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole map but leaves the groups unchanged, so groupList must still match the
     * new keys.
     */
    public void setData(Map<String, List<SuperMerInfo>> data) {
        this.data.clear();
        this.data.putAll(data);
        notifyDataSetChanged();
    }


    public void setGroupList(List<SuperMerInfo> list) {
        groupList.clear();
        groupList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends headers without clearing. A duplicate status gives two groups that show the same
     * children.
     */
    public void addAllGroup(List<SuperMerInfo> list) {
        groupList.addAll(list);
        notifyDataSetChanged();
    }

    public void addGroup(SuperMerInfo group) {
        groupList.add(group);
        notifyDataSetChanged();
    }

    /**
     * Clears both the headers and the children in one call, so the two lists stay consistent.
     */
    public void removeAll() {
        groupList.clear();
        data.clear();
        notifyDataSetChanged();

    }
}
