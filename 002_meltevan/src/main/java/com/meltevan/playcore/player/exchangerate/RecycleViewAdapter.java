/*
 * Renders a list of rate rows in a RecyclerView, one row per entry with seven text columns: name,
 * two rates, two prices, discount price and publish time. The list is held by reference, so the
 * owner changes it and calls notifyDataSetChanged to redraw. Each holder fixes text size, colour
 * and column widths from the settings and the width given at construction, and hands taps and long
 * presses, with the bound position, to the registered listener.
 */
package com.meltevan.playcore.player.exchangerate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltevan.playcore.R;
import com.meltevan.playcore.player.exchangerate.infos.RateInfo;

import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter {
	private String TAG = "RecycleViewAdapter";
	/**
	 * The caller's list object itself, not a copy.
	 */
	private List<RateInfo> rateInfos;
	private OnRecyclerViewListener clickListener;
	/**
	 * Total width in pixels that the column widths are cut from.
	 */
	private int width;
	com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo settingInfo;
	public RecycleViewAdapter(List<RateInfo> list, int width, com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo settingInfo) {
		rateInfos = list;
		this.width = width;
		this.settingInfo = settingInfo;
	}

	public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
		this.clickListener = onRecyclerViewListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so no layout params come from one; MATCH_PARENT width and
		// WRAP_CONTENT height are set here.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		return new RateItemHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RateItemHolder rateItemHolder = (RateItemHolder)holder;
		// Kept so the click handlers can report which row was touched; 0 until first bound.
		rateItemHolder.position = position;
		RateInfo info = rateInfos.get(position);
		rateItemHolder.Name.setText(info.getName());
		// String concatenation turns each value into its printed text form.
		rateItemHolder.BuyingRate.setText(info.getBuyingRate() + "");
		rateItemHolder.BuyingPrice.setText(info.getBuyingPrice() + "");
		rateItemHolder.SellingRate.setText(info.getSellingRate() + "");
		rateItemHolder.SellingPrice.setText(info.getSellingPrice() + "");
		rateItemHolder.DiscountPrice.setText(info.getDiscountPrice() + "");
		rateItemHolder.PublishTime.setText(info.getPublishTime());
	}

	@Override
	public int getItemCount() {
		return rateInfos.size();
	}



	class RateItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
		public TextView Name;
		public TextView BuyingRate;
		public TextView BuyingPrice;
		public TextView SellingRate;
		public TextView SellingPrice;
		public TextView DiscountPrice;
		public TextView PublishTime;

		/**
		 * Position this holder was last bound to, reported to the listener.
		 */
		public int position;

		public RateItemHolder(View itemView) {
			super(itemView);
			// The holder hears taps and long presses on its row and hands them to the adapter's listener.
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);

			Name = (TextView) itemView.findViewById(R.id.Name);
			BuyingRate =  (TextView) itemView.findViewById(R.id.BuyingRate);
			BuyingPrice =  (TextView) itemView.findViewById(R.id.BuyingPrice);
			SellingRate =  (TextView) itemView.findViewById(R.id.SellingRate);
			SellingPrice =  (TextView) itemView.findViewById(R.id.SellingPrice);
			DiscountPrice = (TextView) itemView.findViewById(R.id.DiscountPrice);
			PublishTime = (TextView) itemView.findViewById(R.id.PublishTime);

			// setTextSize with a bare number uses sp units; size and colour are read once here, so
			// later settings changes reach only holders created afterwards.
			Name.setTextSize(settingInfo.getFontSize());
			BuyingRate.setTextSize(settingInfo.getFontSize());
			BuyingPrice.setTextSize(settingInfo.getFontSize());
			SellingRate.setTextSize(settingInfo.getFontSize());
			SellingPrice.setTextSize(settingInfo.getFontSize());
			DiscountPrice.setTextSize(settingInfo.getFontSize());
			PublishTime.setTextSize(settingInfo.getFontSize());

			Name.setTextColor(settingInfo.getFontColor());
			BuyingRate.setTextColor(settingInfo.getFontColor());
			BuyingPrice.setTextColor(settingInfo.getFontColor());
			SellingRate.setTextColor(settingInfo.getFontColor());
			SellingPrice.setTextColor(settingInfo.getFontColor());
			DiscountPrice.setTextColor(settingInfo.getFontColor());
			PublishTime.setTextColor(settingInfo.getFontColor());

			// Fractions add up to 0.96 of width: with width 1000 the columns are 140, 130, 130,
			// 130, 130, 100 and 200 pixels.
			ViewGroup.LayoutParams params = Name.getLayoutParams();
			params.width = (int) (width*0.14);
			Name.requestLayout();

			ViewGroup.LayoutParams params1 = BuyingRate.getLayoutParams();
			params1.width = (int) (width*0.13);
			BuyingRate.requestLayout();
			
			ViewGroup.LayoutParams params2 = BuyingPrice.getLayoutParams();
			params2.width = (int) (width*0.13);
			BuyingPrice.requestLayout();
			
			ViewGroup.LayoutParams params3 = SellingRate.getLayoutParams();
			params3.width = (int) (width*0.13);
			SellingRate.requestLayout();
			
			ViewGroup.LayoutParams params4 = SellingPrice.getLayoutParams();
			params4.width = (int) (width*0.13);
			SellingPrice.requestLayout();
			
			ViewGroup.LayoutParams params5 = DiscountPrice.getLayoutParams();
			params5.width = (int) (width*0.1);
			DiscountPrice.requestLayout();

			ViewGroup.LayoutParams params6 = PublishTime.getLayoutParams();
			params6.width = (int) (width*0.2);
			PublishTime.requestLayout();
		}

		@Override
		public void onClick(View v) {
			// With no listener set, taps do nothing and long presses return false, leaving them
			// unconsumed.
			if (null != clickListener) {
				clickListener.onItemClick(position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (null != clickListener) {
				return clickListener.onItemLongClick(position);
			}
			return false;
		}
	}
	/**
	 * Row callbacks; onItemLongClick returns whether the long press was consumed.
	 */
	public interface OnRecyclerViewListener {
		void onItemClick(int position);
		boolean onItemLongClick(int position);
	}
}
