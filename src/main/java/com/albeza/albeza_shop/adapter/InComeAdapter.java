/*
 * An expandable list of profit records grouped under title strings. groupList sets the group order
 * and titles, and data maps each title to its child records. Groups and children are set by
 * separate calls, so before the list draws, the caller must make sure each title in groupList has
 * an entry in data. A group row shows its title and an arrow for its expanded state, and a child
 * row shows the profit, the trade amount, the phone text and the time.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.SuperProfitInfo;
import com.albeza.albeza_shop.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InComeAdapter extends BaseExpandableListAdapter {

	/**
	 * Keyed by group title; it is a HashMap, so the order comes only from groupList.
	 */
	private Map<String, List<SuperProfitInfo>> data;
	/**
	 * After getChildView this points at a list held in data, so removeAll's clear() empties that
	 * list itself, which putAll may have shared with the caller.
	 */
	private List<SuperProfitInfo> childList;
	private List<String> groupList;

	private Context mContext;
	private LayoutInflater inflater;


	public InComeAdapter(Context mContext){
		this.mContext = mContext;
		data = new HashMap<>();
		childList = new ArrayList<>();
		groupList = new ArrayList<>();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A title with no entry in data makes get return null and fails here, so every group needs
		// a child list, even an empty one.
		return data.get(groupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, so they hold steady only while the groups and children keep
		// their order.
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {

		View view = convertView;
		final GroupHolder groupholder;
		if(null != view){
			groupholder = (GroupHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.item_income_title, null);
			groupholder = new GroupHolder();
			groupholder.dateTv = (TextView) view.findViewById(R.id.tv_date);
			groupholder.icon = (TextView) view.findViewById(R.id.tv_arrow);
			view.setTag(groupholder);
		}

		groupholder.dateTv.setText(groupList.get(groupPosition));
		// Both branches set the arrow because a recycled group view may still show the other
		// state.
		if (isExpanded) {//展开
			groupholder.icon.setBackgroundResource(R.drawable.dropdown);
		} else {//折叠
			groupholder.icon.setBackgroundResource(R.drawable.pullarrow);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {

		View view = convertView;
		ChildHolder childHolder;
		// Checks convertView, which is the same as view at this point, so reused rows keep their
		// holder.
		if(null != convertView){
			childHolder = (ChildHolder) convertView.getTag();
		} else {
			view = inflater.inflate(R.layout.item_income, null);
			// Inflating with a null parent drops the XML params, so each child row gets full width
			// and a fixed height of 180 pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 180);
			view.setLayoutParams(lp);

			childHolder = new ChildHolder();
			childHolder.addTv = (TextView) view.findViewById(R.id.tv_profit);
			childHolder.fromTv = (TextView) view.findViewById(R.id.tv_from);
			childHolder.dateTv = (TextView) view.findViewById(R.id.tv_date);
			childHolder.phoneTv = (TextView) view.findViewById(R.id.tv_phone);
			view.setTag(childHolder);
		}
		childList = data.get(groupList.get(groupPosition));
		// The profit is shown with a "+" in front, for example "+3.5".
		childHolder.addTv.setText("+" + childList.get(childPosition).getProfit());
		childHolder.fromTv.setText("来自交易 " + childList.get(childPosition).getTransAmount());
		// The mobile number goes through Util.getHideText before it is shown.
		childHolder.phoneTv.setText(Util.getHideText(childList.get(childPosition).getMobile()));
		childHolder.dateTv.setText(childList.get(childPosition).getDateStr());

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder{
		TextView dateTv;//日期
		TextView icon;//展开的箭头图标

	}

	class ChildHolder{
		TextView addTv;//加多少钱
		TextView fromTv;//来自交易多少
		TextView phoneTv;//电话
		TextView dateTv;//日期时间

	}

	/**
	 * Merges into the map, so a title that is already present has its child list replaced, and the
	 * groups don't change.
	 */
	public void addData(Map<String, List<SuperProfitInfo>> data) {
		this.data.putAll(data);
		notifyDataSetChanged();
	}

	public void setData(Map<String, List<SuperProfitInfo>> data){
		this.data.clear();
		this.data.putAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Copies the titles, so later changes to the argument don't reach the adapter.
	 */
	public void setGroupList(List<String> groupList) {
		this.groupList.clear();
		this.groupList.addAll(groupList);
		notifyDataSetChanged();
	}

	public void addAllGroup(List<String> groupList){
		this.groupList.addAll(groupList);
		notifyDataSetChanged();
	}

	public void addGroup(String data){
		groupList.add(data);
		notifyDataSetChanged();
	}

	public void removeAll(){
		groupList.clear();
		childList.clear();
		data.clear();
		notifyDataSetChanged();
	}
}
