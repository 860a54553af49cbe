/*
 * Shows exchange-rate rows as a paged table under a fixed header row, flipping pages on a timer
 * and refreshing the data from a server. setArguments reads the settings and builds RateBiz,
 * prepare builds the RecyclerView on the player's handler, and handleStart makes RateBiz load a
 * list and post it over EventBus to onEventMain. The player keeps its own copy of the rates and
 * fills the shared showList, which the adapter renders, one page at a time. Handler message 108
 * flips the page every idleTime seconds, 106 asks the server again every refreshInterval seconds
 * and 103 applies the measured font size. Rows per page and the automatic font size come from the
 * measured header row and the size passed to setWH.
 */
package com.meltevan.playcore.player.exchangerate;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.player.exchangerate.infos.RateInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeRatePlayer extends Player implements RecycleViewAdapter.OnRecyclerViewListener{
	private String TAG = "ExchangeRatePlayer";
	/**
	 * The player's own copy of the latest full list; onEventMain refills it in place and each flip
	 * pages it into showList.
	 */
	private List<RateInfo> rateInfos = new ArrayList<>();

	com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo setting;
	/**
	 * Header row added first to showList on every fill, so adapter position 0 always shows it.
	 */
	RateInfo infotitle = new RateInfo("货币名称", "现汇买入价", "现汇卖出价", "现钞买入价", "现钞卖出价", "折算价", "发布时间");
	RateView rateView;
	/**
	 * Static so that RateBiz, built in setArguments, can copy the handler set in handleInit; each
	 * player's handleInit overwrites it, so the last one initialised wins.
	 */
	static Handler mHandler;
	LinearLayout linearLayout;
	RecycleViewAdapter adapter;
	/**
	 * The same list object the adapter renders; changes to it appear only after
	 * notifyDataSetChanged.
	 */
	List<RateInfo> showList = new ArrayList<>();

	private int mCurrentPager;
	/**
	 * Rows per page, not counting the header; stays 7 until getCounts measures a row.
	 */
	private int count = 7;
	/**
	 * Pages rounded up; 0 until the first measure, so the first flip resets to page 0.
	 */
	private int pageCounts;

	int screenHeight;
	int screenWidth;
	int fontSize;
	int fontSize_full;

	private int mItemHeight = 0;
	private int mItemWidth = 0;

	RecyclerView recyclerView;
	RateBiz rateBiz;
	int densitys;
	@Override
	protected void handleInit(Context context, String path) {
		Log.i(TAG, "handleInit()");
		this.context = context;
		this.path = path;
		linearLayout = new LinearLayout(context);
		// Truncated to int, e.g. a density of 1.5 becomes 1, and at least 1 (a density of 0.75 too);
		// it is used as a divisor for the font size.
		densitys = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
		mHandler = getHandler();
	}

	@Override
	public void setArguments(Arguments arg) {
		Log.i(TAG, "setArguments()");
		rateView = new RateView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.addView(rateView, params);
		setting = new com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo();
		// Each parseInt below throws if its attribute is not an integer, and Color.parseColor
		// throws on a colour it can't read, so bad arguments make setArguments fail.
		setting.setHttp_ip(arg.getAttribute().get("RTDAHttpIP"));
		setting.setHttp_port(arg.getAttribute().get("RTDAHttpPort"));
		setting.setGroupId(arg.getAttribute().get("g"));
		// Kept in seconds; the player multiplies it by 1000 when it schedules message 106.
		setting.setRefreshInterval(Integer.parseInt(arg.getAttribute().get("rt")));
		setting.setProtolcolNo("1155");
		setting.setIdleTime(Integer.parseInt(arg.getAttribute().get("idleTime")));
		setting.setDisp(Integer.parseInt(arg.getAttribute().get("disp")));
		setting.setFontColor(Color.parseColor(arg.getAttribute().get("color")));
		// With disp 1 the font size is fixed from fsize; otherwise measureChildViewHeight sets it
		// from the row width.
		if(setting.getDisp() == 1){
			fontSize_full = Integer.parseInt(arg.getAttribute().get("fsize"));
			setting.setFontSize(fontSize_full);
		}

		// Built last, after handleInit has set the static handler that RateBiz copies when it is
		// constructed.
		rateBiz = new RateBiz(setting);
	}

	@Override
	protected void handlePrepare() {
		// handlePrepare runs on a pool thread, and the views may already be on the screen: they
		// are set up on the player's thread, which created them.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				prepareViews();
			}
		});
	}

	private void prepareViews() {
		Log.i(TAG, "handlePrepare()");
		ready();
		EventBus.getDefault().register(this);
		// The RecyclerView is looked up inside rateView, added in setArguments, so setArguments
		// must run before prepare.
		recyclerView = (RecyclerView) linearLayout.findViewById(R.id.recycleview);
		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);

		// Starts with only the header, giving the RecyclerView one row to lay out and measure.
		showList.clear();
		showList.add(infotitle);
		// screenWidth must already be set by setWH, since each holder fixes its column widths from
		// it when created.
		adapter = new RecycleViewAdapter(showList, screenWidth, setting);
		adapter.setOnRecyclerViewListener(this);
		recyclerView.setAdapter(adapter);
		measureChildViewHeight();

	}

	private void measureChildViewHeight() {
		// Posted so it runs after layout, when child 0, the header row, has a real size; with no
		// child yet nothing is measured and count keeps its old value.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				View item = recyclerView.getChildAt(0);
				if (item != null) {
					mItemWidth = item.getWidth();
					// Width is divided by the truncated density, then by 6 and 10: a 1920-pixel
					// row at density 1 gives 1920.5/6 = 320, 320/10 = 32, plus 3 = 35; at density
					// 2 it gives 19.
					fontSize = (int)((mItemWidth/densitys + 0.5)/6)/10 + 3;
					// Holders read the font size only when created, so rows built before this runs
					// keep their earlier size.
					if(setting.getDisp() == 0){
						setting.setFontSize(fontSize);
					}
					mItemHeight = item.getHeight();
					getCounts(mItemHeight);
				}
			}
		});
	}

	/**
	 * E.g. height 1080 with 70-pixel rows: 1080/70 is 15 remainder 30, so count is 14, or 12 in
	 * landscape with disp 0; with 60-pixel rows the division is exact, giving 18, or 16.
	 */
	private void getCounts(int mItemHeight) {
		if (mItemHeight != 0) {
			if(screenWidth > screenHeight && setting.getDisp() == 0){
				count = (screenHeight % mItemHeight == 0 ? screenHeight / mItemHeight - 2 : screenHeight / mItemHeight - 3);
			} else {
				count = (screenHeight % mItemHeight == 0 ? screenHeight / mItemHeight : screenHeight / mItemHeight - 1);
			}

			// A row taller than the screen gives 0 or less; keeping at least one row stops the
			// page maths below from dividing by zero.
			if (count <= 0) {
				count = 1;
			}
			// Rounded up: 20 rates at 7 per page give 3 pages, the last holding 6.
			pageCounts = (rateInfos.size() % count == 0 ? rateInfos.size() / count : rateInfos.size() / count + 1);
		}
	}


	/**
	 * EventBus delivers this on the main thread; the measure it posts runs after this method
	 * returns, so getCounts counts pages from the new list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMain(EventBean.RateListEvent event) {

		// A null list leaves the current rows on screen.
		if (event.rateInfos == null) return;
		measureChildViewHeight();
		rateInfos.clear();
		rateInfos.addAll(event.rateInfos);
		adapter.notifyDataSetChanged();
		// Removing before sending keeps a single flip chain; the page at mCurrentPager shows at
		// once and its timer restarts, without going back to page 0.
		getHandler().removeMessages(108);
		getHandler().sendEmptyMessage(108);
	}


	@Override
	public View getView() {
		return linearLayout;
	}

	@Override
	public View getView2() {
		return null;
	}


	/**
	 * 显示第几页
	 */
	private void getShowRateInfo(int mCurrentPager) {
		Log.i("getShowRateInfo", "-------------");
		showList.clear();
		showList.add(infotitle);
		for (int i = count * mCurrentPager; i < count * (mCurrentPager + 1); i++) {
			if (i < rateInfos.size()) {
				showList.add(rateInfos.get(i));
			}
		}
	}

	private void getShowRateInfo1(int mCurrentPager) {
		Log.i("getShowRateInfo1", "-------------");
		showList.clear();
		showList.add(infotitle);
		if (setting.getWhichCountry().equals("所有")) {
			for (int i = count * mCurrentPager; i < count * (mCurrentPager + 1); i++) {
				if (i < rateInfos.size()) {
					showList.add(rateInfos.get(i));
				}
			}
		} else {
			for (int i = 0; i < rateInfos.size(); i++) {
				if (setting.getWhichCountry().equals(rateInfos.get(i).getName())) {
					showList.add(rateInfos.get(i));
					return;
				}
			}
		}
	}

	@Override
	protected void handleStart() {
		Log.i(TAG, "handleStart()");
		// Starts RateBiz's background load; its result reaches onEventMain as a RateListEvent.
		rateBiz.isSendmessage = true;
		rateBiz.startThread(true);
	}


	@Override
	protected void handleStop() {
		Log.i(TAG, "handleStop()");
		// Only page flipping stops; a queued 106 refresh stays scheduled.
		getHandler().removeMessages(108);
	}

	@Override
	protected long handlePause() {
		Log.i(TAG, "handlePause()");
		getHandler().removeMessages(108);
		return 0;
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height, int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
	}

	@Override
	protected void handleRelease() {
		Log.i(TAG, "handleRelease()");
		// Unregisters first so no RateListEvent reaches a released player, and asks the server no
		// more.
		EventBus.getDefault().unregister(this);
		getHandler().removeMessages(108);
		getHandler().removeMessages(106);
	}

	@Override
	public void setVolume(int vol) {
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void setLP(int lp) {

	}

	@Override
	public void setFrame(int frame) {

	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setWH(int w, int h) {
		Log.i(TAG, "setWH()" + w);
		super.setWH(w, h);
		// Used for the adapter's column widths when prepare runs and for rows per page in
		// getCounts.
		screenHeight = h;
		screenWidth = w;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		Log.i(TAG, "handleOtherMsg()");
		switch (msg.what) {

			// With 3 pages the shown page runs 0, 1, 2, then wraps to 0 once mCurrentPager reaches
			// 3.
			case 108:
				Log.d("handleOtherMsg","mCurrentPager = " + mCurrentPager + "\npageCounts = " + pageCounts);
				if(mCurrentPager >= pageCounts){
					mCurrentPager = 0;
				}
				getShowRateInfo(mCurrentPager);
				adapter.notifyDataSetChanged();
				mCurrentPager++;
				getHandler().removeMessages(108);
				// idleTime is in seconds; removing first keeps at most one flip pending.
				getHandler().sendEmptyMessageDelayed(108, setting.getIdleTime() * 1000);
				break;
			case 106:
				// A fetch under way at release may still ask for one (RateBiz on a failed reply);
				// a released player, whose context is gone, asks the server no more.
				if (context == null) {
					break;
				}
				// A successful reply posts a RateListEvent, whose handler restarts paging; a
				// failed or empty reply sends 106 again at once.
				rateBiz.getRateListFromNet();
				adapter.notifyDataSetChanged();
				getHandler().removeMessages(106);
				// Paging waits until the new list arrives and onEventMain sends 108 again.
				getHandler().removeMessages(108);
				getHandler().sendEmptyMessageDelayed(106, setting.getRefreshInterval() * 1000);
				break;
			// Copies the measured automatic font size into the settings that new holders read.
			case 103:
				setting.setFontSize(fontSize);
				break;
		}
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public boolean onItemLongClick(int position) {
		return false;
	}
}
