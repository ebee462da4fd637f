/*
 * Shows a fixed page of operating rules under a title bar whose back image finishes the activity;
 * nothing is loaded or saved.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

public class ZhiJianCaoZuoGuiFanActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView textview;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhijiancaozuoguifan);
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("操作规范");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textview = (TextView) findViewById(R.id.caozuoguifan_text);
		// The rules are hard-coded: a plot needs at least 2 points to count as inspected, must
		// have both ruler and profile-pit checks, and tool photos must follow the set rules.
		textview.setText("1.质检地块点数必须大于等于2个点，才算质检完成\n2.质检地块必须有直尺和剖面坑两种质检\n3.农具照片质监必须按照规定质检");
	}
}
