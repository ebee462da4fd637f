/*
 * Builds an auto-scrolling image carousel from a list of ADBean. The constructor makes one
 * ImageView and one dot per bean, in the same order as links, and downloads each picture on its
 * own thread. A page-change listener keeps the caption and dots in step. startViewPager starts
 * timed page turns on handler and destroyView stops them; both share the stop flag and the next
 * runnable.
 */
package com.example.lunbotu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterix.adapter.ViewPagerAdapter;
import com.dalterix.other.MyLog;
import com.example.dalterix.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图:每条广告一页图片,下方文字显示当前广告名,小点标出当前页;点击图片打开它的跳转地址。
 */
public class TuTu {
	private ViewPager viewPager;
	private TextView tv_msg;
	private LinearLayout ll_dian;
	private Context context;
	private List<ADBean> listADbeans;
	private String[] links;
	private List<View> imageViews = new ArrayList<View>();
	/**
	 * The handler is bound to the thread that creates the TuTu. That thread needs a looper,
	 * normally the UI thread, so that image posts and page turns reach the views.
	 */
	private Handler handler = new Handler();
	private long time;
	private boolean stop = false;

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (stop || imageViews.size() == 0) {
				return;
			}
			// The modulo wraps around: with 3 pages and page 2 showing, (2 + 1) % 3 = 0 goes back
			// to the first page. The runnable reposts itself, so it keeps running until stop is
			// set or its callbacks are removed.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			handler.postDelayed(this, time);
		}
	};

	public TuTu(ViewPager viewPager, TextView tv_msg, LinearLayout ll_dian, Context context, List<ADBean> listADbeans,
			String[] links) {
		this.viewPager = viewPager;
		this.tv_msg = tv_msg;
		this.ll_dian = ll_dian;
		this.context = context;
		this.listADbeans = listADbeans;
		this.links = links;
		ll_dian.removeAllViews();
		for (int i = 0; i < listADbeans.size(); i++) {
			final int index = i;
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(index);
				}
			});
			imageViews.add(iv);
			loadImage(iv, listADbeans.get(i).getImgUrl());
			View dot = new View(context);
			dot.setBackgroundResource(R.drawable.vp_dot_normal);
			// The dots are 16 by 16 pixels, because LayoutParams sizes are in pixels.
			ll_dian.addView(dot, new LinearLayout.LayoutParams(16, 16));
		}
		viewPager.setAdapter(new ViewPagerAdapter(imageViews));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				show(position);
			}
		});
		// The page listener fires only on changes, so the caption and dot for page 0 are set here
		// directly.
		show(0);
	}

	private void show(int position) {
		if (position >= listADbeans.size()) {
			return;
		}
		tv_msg.setText(listADbeans.get(position).getAdName());
		for (int i = 0; i < ll_dian.getChildCount(); i++) {
			ll_dian.getChildAt(i).setBackgroundResource(i == position ? R.drawable.vp_dot_select : R.drawable.vp_dot_normal);
		}
	}

	private void openLink(int index) {
		// Page i opens links[i]. If the array is missing or too short, or the entry is empty, the
		// tap does nothing.
		if (links == null || index >= links.length || links[index] == null || links[index].length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[index]));
		// NEW_TASK is added because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void loadImage(final ImageView iv, final String imgUrl) {
		if (imgUrl == null || imgUrl.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// The bitmap is decoded off the UI thread and reaches the view only
						// through handler. If decoding fails, the image stays empty.
						handler.post(new Runnable() {
							@Override
							public void run() {
								iv.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					MyLog.e("tag", "轮播图片:" + e);
				}
			}
		}).start();
	}

	/** 每隔time毫秒翻到下一页 */
	public void startViewPager(long time) {
		this.time = time;
		stop = false;
		// The pending turn is removed first, so calling startViewPager again changes the period
		// and does not run two chains at once.
		handler.removeCallbacks(next);
		handler.postDelayed(next, time);
	}

	public void destroyView() {
		stop = true;
		handler.removeCallbacks(next);
	}
}
