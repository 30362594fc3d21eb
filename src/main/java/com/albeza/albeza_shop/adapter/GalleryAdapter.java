/*
 * A RecyclerView adapter that shows items with a name and an image, drawing the name in blue when
 * the item is selected. Each holder records the position it was last bound to, and it passes
 * clicks and long clicks to the optional listener with that position. The selected flag is read
 * only at bind time, so the caller must change it on the entity and then refresh.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AcqMerTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

	private Context mContext;
	/**
	 * This listener is optional; while it is null, taps and long presses do nothing.
	 */
	private OnRecyclerViewListener listener;
	private List<AcqMerTypeEntity> datas;

	public interface OnRecyclerViewListener {
		void onItemClick(int position);
		void onItemLongClick(int position);
	}

	public GalleryAdapter(Context mContext) {
		this.mContext = mContext;
		datas = new ArrayList<>();
	}

	public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the given list itself instead of copying it, so a later addDatas also adds to the
	 * caller's list, and a null list would fail in getItemCount.
	 */
	public void setList(List<AcqMerTypeEntity> list){
		datas = list;
		notifyDataSetChanged();
	}
	public void addDatas(AcqMerTypeEntity data){
		datas.add(data);
		notifyDataSetChanged();
	}

	public AcqMerTypeEntity getItem(int position){
		return datas.get(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		Log.d("TAG", "onCreateViewHolder, i: " + i);

		// Inflating with a null parent drops the layout params from the XML, so wrap-content
		// params are set by hand below.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_one_text_one_img, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);

		MyViewHolder viewHolder = new MyViewHolder(v);

		return viewHolder;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		Log.d("TAG", "onBindViewHolder, i: " + i + ", viewHolder: " + viewHolder);
		
		MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
		// Saved so the click handlers report the position this holder was last bound to;
		// notifyDataSetChanged rebinds the rows and updates it.
		myViewHolder.position = i;
		myViewHolder.tv_name.setText(datas.get(i).getSys_name());
		// A selected item's name is drawn in blue and any other in gray, and both branches are
		// needed because holders are reused.
		if(datas.get(i).isSelected()){
			myViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.blue));
		} else {
			myViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_3));
		}
		myViewHolder.iv.setImageResource(datas.get(i).getResId());

	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

		public TextView tv_name;
		public ImageView iv;
		public int position;
		public View rootView;

		public MyViewHolder(View itemView) {
			super(itemView);

			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			iv = (ImageView) itemView.findViewById(R.id.iv);
			rootView = itemView.findViewById(R.id.recycler_view_item_view);

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(listener != null){
				listener.onItemClick(position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if(listener != null){
				listener.onItemLongClick(position);
			}

			// Returning false leaves the long press unconsumed, so the view may still deliver
			// onClick when the finger lifts.
			return false;
		}
	}

}
