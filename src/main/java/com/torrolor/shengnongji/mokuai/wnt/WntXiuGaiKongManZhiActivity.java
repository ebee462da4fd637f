/*
 * Lets the user enter empty and full values for two channels, a and b, and keeps only the pairs
 * whose difference is 20 or more. It turns each kept value into a four-digit uppercase hex string.
 * After a passcode dialog, it passes those strings to WntKongManZhiJieGuoActivity. onClick fills
 * the fields konga, mana, kongb, manb and biaoZhiStr, and the dialog's confirm listener reads them
 * later, so they must be set before showKouLingDialog runs.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.IntShort;
import com.torrolor.other.WntKouLingDialog;

/*
 * 手工修改空满值
 */

public class WntXiuGaiKongManZhiActivity extends Activity implements View.OnClickListener{
	private TextView biaoti_title, text_xiafa;
	private ImageView blackImage;
	private EditText edit_konga, edit_mana, edit_kongb, edit_manb;
	/**
	 * Hex strings built in onClick; only those of the pairs chosen on the current tap are
	 * rewritten, the others keep any earlier value.
	 */
	private String konga, mana, kongb, manb;
	/**
	 * Holds "ab", "a" or "b" to tell the result screen which pairs were sent; it stays null until
	 * a tap passes the threshold check.
	 */
	private String biaoZhiStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_xiugaikongmanzhi);
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("手动修改空满值(慎用)");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		initLayout();
	}

	private void initLayout() {
		text_xiafa = (TextView) findViewById(R.id.wnt_xiugaikongmanzhi_xiafa);
		text_xiafa.setOnClickListener(this);
		edit_konga = (EditText) findViewById(R.id.wnt_xiugaikongmanzhi_konga);
		edit_mana = (EditText) findViewById(R.id.wnt_xiugaikongmanzhi_mana);
		edit_kongb = (EditText) findViewById(R.id.wnt_xiugaikongmanzhi_kongb);
		edit_manb = (EditText) findViewById(R.id.wnt_xiugaikongmanzhi_manb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			this.finish();
			break;
		case R.id.wnt_xiugaikongmanzhi_xiafa:
			// A difference stays 0 when either field of its pair is empty or holds a space or
			// newline, so that pair then counts as below the threshold.
			int chaa = 0, chab = 0;
			if (edit_konga.getText().toString().length() != 0 && !edit_konga.getText().toString().contains(" ")
					&& !edit_konga.getText().toString().contains("\n")&& edit_mana.getText().toString().length()!=0
					&& !edit_mana.getText().toString().contains(" ") && !edit_mana.getText().toString().contains("\n") ) {
				// Example: konga 500 and mana 300 give chaa 200; the sign is dropped below, so 300
				// and 500 pass as well.
				chaa = Integer.parseInt(edit_konga.getText().toString())
						- Integer.parseInt(edit_mana.getText().toString());
			}
			if (edit_kongb.getText().toString().length() != 0 && !edit_kongb.getText().toString().contains(" ")
					&& !edit_kongb.getText().toString().contains("\n")&& edit_manb.getText().toString().length()!=0
					&& !edit_manb.getText().toString().contains(" ") && !edit_manb.getText().toString().contains("\n")) {
				chab = Integer.parseInt(edit_kongb.getText().toString())
						- Integer.parseInt(edit_manb.getText().toString());
			}
			int chaa_j = Math.abs(chaa);
			int chab_j = Math.abs(chab);
			// If both pairs are under 20, a message is shown and no dialog opens; otherwise one of
			// the three branches below picks the pairs to send.
			if (chaa_j< 20 && chab_j< 20) {
				Toast.makeText(this, "空满差绝对值不能小于20", Toast.LENGTH_SHORT).show();
				return;
			}else if(chaa_j>=20 && chab_j>=20){
				biaoZhiStr="ab";
				// Only the pairs that pass are parsed and converted, each value going through
				// IntShort.short2Int, then toHexString, then judgeHasSiWei.
				konga=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_konga
						.getText().toString()))));
				mana=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_mana
						.getText().toString()))));
				kongb=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_kongb
						.getText().toString()))));
				manb=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_manb
						.getText().toString()))));
			}else if(chaa_j>=20 && chab_j<20){
				biaoZhiStr="a";
				konga=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_konga
						.getText().toString()))));
				mana=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_mana
						.getText().toString()))));
			}else if(chaa_j<20 && chab_j>=20){
				biaoZhiStr="b";
				kongb=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_kongb
						.getText().toString()))));
				manb=judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(edit_manb
						.getText().toString()))));
			}
			// Nothing is sent until the passcode is accepted, so the values prepared above wait in
			// fields until then.
			showKouLingDialog();
			break;
		}
	}

	/*
	 * 显示口令对话框
	 */

	private void showKouLingDialog() {

		final WntKouLingDialog dialog = new WntKouLingDialog(this);
		final EditText edit_kou = dialog.getEditKouLing();
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String ss = edit_kou.getText().toString();
				// Input is checked in order: empty, then space, then newline, then a match against
				// the "kouling" entry of the private "wnt_kouling" preferences. Each failure shows
				// a toast and leaves the dialog open for another try.
				if (ss.length() == 0) {
					Toast.makeText(WntXiuGaiKongManZhiActivity.this, "口令不能为空", Toast.LENGTH_SHORT).show();
				} else if (ss.contains(" ")) {
					Toast.makeText(WntXiuGaiKongManZhiActivity.this, "口令不能有空格", Toast.LENGTH_SHORT).show();
				} else if (ss.contains("\n")) {
					Toast.makeText(WntXiuGaiKongManZhiActivity.this, "口令不能换行", Toast.LENGTH_SHORT).show();
				} else {
					/* 判断口令是否正确 */
					String res = getSharedPreferences("wnt_kouling", MODE_PRIVATE).getString("kouling", "");
					if (!res.equals(ss)) {
						Toast.makeText(WntXiuGaiKongManZhiActivity.this, "口令不正确", Toast.LENGTH_SHORT).show();
					} else {

						Intent inte_jieguo = new Intent(WntXiuGaiKongManZhiActivity.this,
								WntKongManZhiJieGuoActivity.class);
						inte_jieguo.putExtra("biaozhistr", biaoZhiStr);
						// Only the extras of the pairs chosen in onClick are added, matching the
						// biaoZhiStr value sent with them.
						if (biaoZhiStr.equals("ab")) {
							inte_jieguo.putExtra("mana", mana);
							inte_jieguo.putExtra("manb", manb);
							inte_jieguo.putExtra("konga", konga);
							inte_jieguo.putExtra("kongb", kongb);
						} else if (biaoZhiStr.equals("a")) {
							inte_jieguo.putExtra("mana", mana);
							inte_jieguo.putExtra("konga", konga);
						} else if (biaoZhiStr.equals("b")) {
							inte_jieguo.putExtra("manb", manb);
							inte_jieguo.putExtra("kongb", kongb);
						}

						startActivity(inte_jieguo);

						dialog.dismiss();
					}
				}
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Left-pads a hex string to four characters and upper-cases it, e.g. "1f" becomes "001F" and
	 * "abc" becomes "0ABC".
	 */
	private String judgeHasSiWei(String hexStr){
		String retu="0000";
		// getBytes counts bytes, which equals the character count for the ASCII digits that
		// toHexString returns.
		byte[]bytes =hexStr.getBytes();
		switch (bytes.length) {
		case 1:
			retu="000"+hexStr;
			break;
			case 2:
				retu="00"+hexStr;
				break;
				case 3:
					retu="0"+hexStr;
					break;
					case 4:
						retu=hexStr;
						break;
						// Empty input or more than four digits, such as the eight that toHexString
						// gives for a negative int, falls back to "0000".
						default:
							break;
		}
		return retu.toUpperCase();
	}
}
