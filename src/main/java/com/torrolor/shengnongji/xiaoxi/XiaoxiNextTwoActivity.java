/*
 * Shows the full text of one announcement, which the calling screen passes as the "mess" string
 * extra, under a fixed title with a back arrow that finishes the screen.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

/**
 * 公告详情页面
 *
 */
public class XiaoxiNextTwoActivity extends Activity {
	private ImageView blackImage;
	private TextView biaoti_title;
	private TextView xiaoxi_next_two_textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_next_two);

		CloseActivityClass.activityList.add(this);

		// getExtras() returns null when the starting Intent carries no extras, so this screen must
		// be started with a Bundle holding "mess".
		String mess = getIntent().getExtras().getString("mess");
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		biaoti_title.setText("公告详情");
		//左上角返回键，点击返回
		blackImage = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xiaoxi_next_two_textView = (TextView) this.findViewById(R.id.xiaoxi_next_two_textView);
		// Two full-width spaces indent the first line, as in a Chinese paragraph.
		xiaoxi_next_two_textView.setText("　　"+mess);
	}
}
