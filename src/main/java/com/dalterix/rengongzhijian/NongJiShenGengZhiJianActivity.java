package com.dalterix.rengongzhijian;

import android.widget.BaseAdapter;

import com.dalterix.adapter.NongJiShenGengZhiJianBaseAdapter;
import com.dalterix.adapter.NongJiShenGengZhiJianBaseAdapter.MyNongJiSGZhaoPianListener;

/**
 * 深耕 machine-unit inspection: the 深松 screen with the 深耕 photo list (13 slots), its own draft
 * and work type 8.
 */
public class NongJiShenGengZhiJianActivity extends NongJiShenSongZhiJianActivity implements MyNongJiSGZhaoPianListener {

	@Override
	protected String[] photoSlots() {
		return new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "" };
	}

	@Override
	protected BaseAdapter photoAdapter(String[] imageArr, String fuwuqi_url) {
		return new NongJiShenGengZhiJianBaseAdapter(this, imageArr, this, fuwuqi_url);
	}

	@Override
	protected String draftName() {
		return "njshengengzjhc";
	}

	@Override
	protected String zuoye() {
		return "8";
	}
}
