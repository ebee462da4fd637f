package com.example.lunbotu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可左右滑动切换子页的视图;每次切换告诉切换监听器和页码指示器(FlowIndicator)。
 */
public class ViewFlow extends ViewPager {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private ViewSwitchListener switchListener;
	private FlowIndicator indicator;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (indicator != null) {
					indicator.onScrolled(position * getWidth() + offsetPixels, 0, 0, 0);
				}
			}

			@Override
			public void onPageSelected(int position) {
				View view = getChildAt(position);
				if (switchListener != null) {
					switchListener.onSwitched(view, position);
				}
				if (indicator != null) {
					indicator.onSwitched(view, position);
				}
			}
		});
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}
}
