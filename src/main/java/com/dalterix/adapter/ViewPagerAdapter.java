/*
 * Pages through a fixed list of prebuilt views. A page is shown by adding its view to the pager
 * container and dropped by removing it, so the same view objects are reused and never recreated.
 */
package com.dalterix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页模块的ViewPager:每页一个已填好的View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> viewsList;

	public ViewPagerAdapter(List<View> viewsList) {
		this.viewsList = viewsList;
	}

	@Override
	public int getCount() {
		return viewsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewsList.get(position));
		return viewsList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
