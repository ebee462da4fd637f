/*
 * Has no code of its own. Implementers receive the view just shown and its position.
 */
package com.example.lunbotu;

import android.view.View;

/**
 * 轮播视图的切换监听(页码指示器FlowIndicator即是一种)。
 */
public class ViewFlow {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
