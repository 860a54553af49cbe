/*
 * A vertical LinearLayout that inflates the rate_view layout into itself at construction, so that
 * layout's views become its children.
 */
package com.meltevan.playcore.player.exchangerate;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.meltevan.playcore.R;

/**
 * 汇率表：装着 id 为 recycleview 的列表，表头与各行由 RecycleViewAdapter 填入
 */
public class RateView extends LinearLayout {

	public RateView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.rate_view, this, true);
	}
}
