/*
 * Screen for choosing a command and sending it on after a passphrase check. The four top buttons
 * pick a category and relabel a shared radio group. onCheckedChanged then maps the checked radio
 * to the strings for that option. clickButton, nr and zl are the state shared by the two handlers.
 * The confirm button compares the typed passphrase with "kouling" in the "wnt_kouling" preferences
 * and, on a match, opens WntNongJiAndGengShenJieGuoActivity with the category as "biaoti" and a
 * command string as "xinxi".
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

public class WntNongJiZhiLingActivity extends Activity implements
		OnClickListener, OnCheckedChangeListener {
	private TextView biaoti_title;
	private ImageView blackImage;// 界面的返回箭头
	private EditText edit_kouling;
	private Button bu_nongjizhiling, bu_anzhuangfangxiang, bu_chuanshumoshi,
			bu_paizhaozhiling, bu_queding;
	private RadioGroup mRadioGroup;
	private RadioButton radio1, radio2, radio3, radio4;
	/**
	 * nr and zl start with the values for the default 农机指令 / K(标空) selection, so confirming
	 * without touching the screen sends "!K0000*".
	 */
	private String nr = "!K0000*";
	private String zl = "qt_901";
	private String xuanzeZhiLing = "K(标空)";// 勾选的指令内容
	/**
	 * Both handlers compare this with equals, so it must hold exactly one of the four category
	 * labels set in onClick.
	 */
	private String clickButton = "农机指令";// 点击了哪一个指令内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_nongjizhiling);
		// Registers this screen in CloseActivityClass.activityList.
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("wnt农机指令");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		initLayout();

	}

	/**
	 * Must run after setContentView; before that, findViewById finds none of these views.
	 */
	private void initLayout() {
		bu_nongjizhiling = (Button) findViewById(R.id.wnt_nongjizhiling_nongjizhiling);
		bu_anzhuangfangxiang = (Button) findViewById(R.id.wnt_nongjizhiling_anzhuangfangxiang);
		bu_chuanshumoshi = (Button) findViewById(R.id.wnt_nongjizhiling_chuanshumoshi);
		bu_paizhaozhiling = (Button) findViewById(R.id.wnt_nongjizhiling_paizhaozjiling);
		mRadioGroup = (RadioGroup) findViewById(R.id.wnt_nongjizhiling_radiogroup);
		radio1 = (RadioButton) findViewById(R.id.wnt_nongjizhiling_radio1);
		radio2 = (RadioButton) findViewById(R.id.wnt_nongjizhiling_radio2);
		radio3 = (RadioButton) findViewById(R.id.wnt_nongjizhiling_radio3);
		radio4 = (RadioButton) findViewById(R.id.wnt_nongjizhiling_radio4);
		edit_kouling = (EditText) findViewById(R.id.wntbottom_edit);
		bu_queding = (Button) findViewById(R.id.wntbottom_button);

		bu_nongjizhiling.setOnClickListener(this);
		bu_anzhuangfangxiang.setOnClickListener(this);
		bu_chuanshumoshi.setOnClickListener(this);
		bu_paizhaozhiling.setOnClickListener(this);
		bu_queding.setOnClickListener(this);
		// This activity is the single listener for the back arrow, the four category buttons and
		// the confirm button, and onClick tells them apart by view id.
		mRadioGroup.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (id == R.id.wnt_nongjizhiling_nongjizhiling) {
			// clickButton is set before radio1.setChecked, so any checked-change event this
			// triggers is mapped under the new category.
			clickButton = "农机指令";
			// The selected category button gets the light colour and the other three the dark one.
			bu_nongjizhiling.setBackgroundColor(Color.parseColor("#8ae0ff"));
			bu_anzhuangfangxiang.setBackgroundColor(Color.parseColor("#24282b"));
			bu_chuanshumoshi.setBackgroundColor(Color.parseColor("#24282b"));
			bu_paizhaozhiling.setBackgroundColor(Color.parseColor("#24282b"));
			radio1.setText("K(标空)");
			radio2.setText("F(反满)");
			radio3.setText("M(正满)");
			// Categories with only three options hide radio4. 拍照指令 and 安装方向 show it again.
			radio4.setVisibility(View.GONE);
			radio1.setChecked(true);
			// These explicit assignments are still needed because no change event fires when
			// radio1 was already checked, which would leave nr and zl from the previous category.
			xuanzeZhiLing = "K(标空)";
			nr = "!K0000*";
			zl = "qt_901";

		} else if (id == R.id.wnt_nongjizhiling_chuanshumoshi) {
			clickButton = "传输模式";
			bu_nongjizhiling.setBackgroundColor(Color.parseColor("#24282b"));
			bu_anzhuangfangxiang.setBackgroundColor(Color.parseColor("#24282b"));
			bu_chuanshumoshi.setBackgroundColor(Color.parseColor("#8ae0ff"));
			bu_paizhaozhiling.setBackgroundColor(Color.parseColor("#24282b"));
			radio1.setText("X模式");
			radio2.setText("Y模式");
			radio3.setText("Z模式");
			radio4.setVisibility(View.GONE);
			radio1.setChecked(true);
			xuanzeZhiLing = "X模式";
			// For 传输模式 only zl is sent, so nr is left empty.
			nr = "";
			zl = "qt_905";

		} else if (id == R.id.wnt_nongjizhiling_paizhaozjiling) {
			clickButton = "拍照指令";
			bu_nongjizhiling.setBackgroundColor(Color.parseColor("#24282b"));
			bu_anzhuangfangxiang.setBackgroundColor(Color.parseColor("#24282b"));
			bu_chuanshumoshi.setBackgroundColor(Color.parseColor("#24282b"));
			bu_paizhaozhiling.setBackgroundColor(Color.parseColor("#8ae0ff"));
			radio1.setText("0路");
			radio2.setText("1路");
			radio3.setText("2路");
			radio4.setVisibility(View.VISIBLE);
			radio4.setText("3路");
			radio1.setChecked(true);
			xuanzeZhiLing = "0路";
			nr = "1";
			zl = "qt_910";

		} else if (id == R.id.wnt_nongjizhiling_anzhuangfangxiang) {
			clickButton = "安装方向";
			bu_nongjizhiling.setBackgroundColor(Color.parseColor("#24282b"));
			bu_anzhuangfangxiang.setBackgroundColor(Color.parseColor("#8ae0ff"));
			bu_chuanshumoshi.setBackgroundColor(Color.parseColor("#24282b"));
			bu_paizhaozhiling.setBackgroundColor(Color.parseColor("#24282b"));
			radio1.setText("车头方向");
			radio2.setText("车尾方向");
			radio3.setText("向左方向");
			radio4.setVisibility(View.VISIBLE);
			radio4.setText("向右方向");
			radio1.setChecked(true);
			xuanzeZhiLing = "车头方向";
			nr = "!D0000*";
			zl = "qt_901";

		} else if (id == R.id.wntbottom_button) {
			String ss = edit_kouling.getText().toString();
			// Checks run in order: empty, then a space, then a newline. The first failure shows a
			// toast and stops.
			if (ss.length() == 0) {
				Toast.makeText(WntNongJiZhiLingActivity.this, "口令不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (ss.contains(" ")) {// 判断是否包含空格
				Toast.makeText(WntNongJiZhiLingActivity.this, "口令不能有空格",
						Toast.LENGTH_SHORT).show();
			} else if (ss.contains("\n")) {// 判断是否换行
				Toast.makeText(WntNongJiZhiLingActivity.this, "口令不能换行",
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences shared_wnt_kouling = this
						.getSharedPreferences("wnt_kouling", MODE_PRIVATE);
				String kl = shared_wnt_kouling.getString("kouling", "");
				// If no passphrase has been stored, the default "" makes every input fail this
				// test and show 口令不正确.
				if (kl.length() > 0 && kl.equals(ss)) {
					Intent intent_zhilingjieguo = new Intent(
							WntNongJiZhiLingActivity.this,
							WntNongJiAndGengShenJieGuoActivity.class);
					intent_zhilingjieguo.putExtra("biaoti", clickButton);
					// Example: with 传输模式 and Y模式 checked, "xinxi" is "qt_904". With 拍照指令 and 2路,
					// it is "3".
					if (clickButton.equals("传输模式")) {
						intent_zhilingjieguo.putExtra("xinxi", zl);
					} else {
						intent_zhilingjieguo.putExtra("xinxi", nr);
					}
					startActivity(intent_zhilingjieguo);
				} else {
					Toast.makeText(WntNongJiZhiLingActivity.this, "口令不正确",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// A checkedId matching no branch, such as -1 when the group is cleared, leaves all three
		// fields unchanged.
		if (clickButton.equals("农机指令")) {

			if (checkedId == R.id.wnt_nongjizhiling_radio1) {
				xuanzeZhiLing = "K(标空)";
				nr = "!K0000*";
				zl = "qt_901";
			} else {
				if (checkedId == R.id.wnt_nongjizhiling_radio2) {
					xuanzeZhiLing = "F(反满)";
					nr = "!F0000*";
					zl = "qt_901";
				} else {
					if (checkedId == R.id.wnt_nongjizhiling_radio3) {
						xuanzeZhiLing = "M(正满)";
						nr = "!M0000*";
						zl = "qt_901";
					}
				}
			}
		}
		// These are separate ifs, but only one can match because clickButton holds a single label.
		if (clickButton.equals("传输模式")) {
			if (checkedId == R.id.wnt_nongjizhiling_radio1) {
				xuanzeZhiLing = "X模式";
				nr = "";
				zl = "qt_905";
			} else {
				if (checkedId == R.id.wnt_nongjizhiling_radio2) {
					xuanzeZhiLing = "Y模式";
					nr = "";
					// In 传输模式 each option has its own zl: X is qt_905, Y is qt_904, Z is qt_906.
					zl = "qt_904";
				} else {
					if (checkedId == R.id.wnt_nongjizhiling_radio3) {
						xuanzeZhiLing = "Z模式";
						nr = "";
						zl = "qt_906";
					}
				}
			}
		}
		if (clickButton.equals("拍照指令")) {
			if (checkedId == R.id.wnt_nongjizhiling_radio1) {
				xuanzeZhiLing = "0路";
				// Every 拍照指令 option shares zl "qt_910". nr is the label's number plus one, so 0路
				// gives "1" and 3路 gives "4".
				nr = "1";
				zl = "qt_910";// 向0路发送拍照指令
			} else {
				if (checkedId == R.id.wnt_nongjizhiling_radio2) {
					xuanzeZhiLing = "1路";
					nr = "2";
					zl = "qt_910";
				} else {
					if (checkedId == R.id.wnt_nongjizhiling_radio3) {
						xuanzeZhiLing = "2路";
						nr = "3";
						zl = "qt_910";
					} else {
						if (checkedId == R.id.wnt_nongjizhiling_radio4) {
							xuanzeZhiLing = "3路";
							nr = "4";
							zl = "qt_910";
						}
					}
				}
			}
		}
		if (clickButton.equals("安装方向")) {
			// Every 安装方向 option shares zl "qt_901" with 农机指令, and only nr differs, for example
			// 车尾方向 gives "!D0180*".
			if (checkedId == R.id.wnt_nongjizhiling_radio1) {
				xuanzeZhiLing = "车头方向";
				nr = "!D0000*";
				zl = "qt_901";
			} else {
				if (checkedId == R.id.wnt_nongjizhiling_radio2) {
					xuanzeZhiLing = "车尾方向";
					nr = "!D0180*";
					zl = "qt_901";
				} else {
					if (checkedId == R.id.wnt_nongjizhiling_radio3) {
						xuanzeZhiLing = "向左方向";
						nr = "!D0270*";
						zl = "qt_901";
					} else {
						if (checkedId == R.id.wnt_nongjizhiling_radio4) {
							xuanzeZhiLing = "向右方向";
							nr = "!D0090*";
							zl = "qt_901";
						}
					}
				}
			}
		}

	}

}
