/*
 * Takes a code typed by the user and, if it is not blank, starts SaoYiSaoActivity with it under
 * the extra "saoresult". The screen registers itself in CloseActivityClass.activityList and closes
 * when the title's back image is tapped.
 */
package com.dalterix.anquanjianli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

/**
 * 查一查: the code under a supervision QR is typed in instead of scanned, and opens the same page
 * as a scan (SaoYiSaoActivity with "saoresult").
 */
public class ChaYiChaActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText edit_bianhao;
	private Button bu_cha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chayicha);
		CloseActivityClass.activityList.add(this);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("\u67e5\u4e00\u67e5");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		edit_bianhao = (EditText) findViewById(R.id.chayicha_edit);
		bu_cha = (Button) findViewById(R.id.chayicha_bu);
		bu_cha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String bianhao = edit_bianhao.getText().toString().trim();
				// Leading and trailing spaces were trimmed first, so input made only of spaces
				// also counts as empty and shows the prompt instead of navigating.
				if (bianhao.length() == 0) {
					Toast.makeText(ChaYiChaActivity.this, "请输入二维码下方的编号", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent ii = new Intent(ChaYiChaActivity.this, SaoYiSaoActivity.class);
				// The code is passed after trimming only. This screen is not finished, so going
				// back from the result returns here with the text still entered.
				ii.putExtra("saoresult", bianhao);
				startActivity(ii);
			}
		});
	}
}
