/*
 * Changes the user's password on the server. The send button first checks connectivity,
 * sendNewMiMa rejects blank input, and showAlertDialog asks for confirmation. Only the positive
 * button calls httpChangmima, which posts the new password and the stored old password from a
 * worker thread. A "ztm" of "0" writes the new password back to the "login_success" preferences
 * and closes the screen via handler_success, while any other value toasts failure via
 * handler_false.
 */
package com.torrolor.shengnongji.wo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改密码
 */
public class XiuGaiMiMaActivity extends Activity implements OnClickListener {

	private TextView biaoti_title, rightButton;
	private ImageView blackImage;
	private EditText xiugaimima_edit;
	/**
	 * This path is appended to the stored base URL, and "&subsidy=" extends its query string.
	 */
	private String mima_url = "User.do?m=mima2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_xiugaimima);
		CloseActivityClass.activityList.add(this);
		blackImage = (ImageView) this
				.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightButton = (TextView) this.findViewById(R.id.biaoti_title_right);
		rightButton.setText("发送");
		rightButton.setOnClickListener(this);
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		xiugaimima_edit = (EditText) this
				.findViewById(R.id.wode_xiugaimima_edit);
		biaoti_title.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (i == R.id.biaoti_title_right) {
			if (isNetConnected(XiuGaiMiMaActivity.this) == false) {
				Toast.makeText(XiuGaiMiMaActivity.this, "无法连接网络",
						Toast.LENGTH_SHORT).show();
			} else {
				sendNewMiMa();
			}
		}
	}

	private void sendNewMiMa() {
		// Blank or whitespace-only input such as "  " is rejected before any dialog appears.
		if (!xiugaimima_edit.getText().toString().isEmpty()
				&& !xiugaimima_edit.getText().toString().trim().isEmpty()) {
			showAlertDialog();
		} else {
			Toast.makeText(XiuGaiMiMaActivity.this, "密码不能为空",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void httpChangmima() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences share = getSharedPreferences(
						"login_success", Context.MODE_PRIVATE);
				// The old password is read from what was stored under "user_pwd" rather than typed
				// by the user, and it is null if nothing was stored.
				String jiumima = share.getString("user_pwd", null);
				SharedPreferences share_butie = getSharedPreferences("butie", Context.MODE_PRIVATE);
				String butie = share_butie.getString("butie", "1");
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("newpassword",
						xiugaimima_edit.getText().toString()));
				param.add(new BasicNameValuePair("password", jiumima));

				SharedPreferences share_url = getSharedPreferences(
						"fuwuqi_name_url", Context.MODE_PRIVATE);
				String fuwuqi_url = share_url.getString("fuwuqi_url", null);
				// Example: a base B with butie at its default gives B +
				// "User.do?m=mima2&subsidy=1".
				String all_url = fuwuqi_url + mima_url + "&subsidy=" + butie;
				HttpPostRequest postRe = new HttpPostRequest(
						XiuGaiMiMaActivity.this);
				String result = postRe.httpPostRequest(all_url, param);
				try {
					// A reply that is not JSON, or has no "ztm", only prints the exception, so no
					// toast appears and the screen stays open.
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					if (ztm.equals("0")) {
						// Saving the new password on success keeps the stored "user_pwd" equal to
						// what the server accepted, and the next change sends it as the old
						// password.
						share.edit().putString("user_pwd", xiugaimima_edit.getText().toString()).commit();
						handler_success.sendEmptyMessage(0);
					} else {
						handler_false.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Both handlers are created on the main thread, so messages sent from the worker let them show
	 * toasts and call finish safely.
	 */
	private Handler handler_success = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(XiuGaiMiMaActivity.this, "密码修改成功",
					Toast.LENGTH_SHORT).show();
			XiuGaiMiMaActivity.this.finish();
		};
	};

	private Handler handler_false = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(XiuGaiMiMaActivity.this, "密码修改失败",
					Toast.LENGTH_SHORT).show();
		};
	};

	private void showAlertDialog() {
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
		alertdialog.setTitle("确定要修改密码吗");
		// Because the dialog is not cancelable, back and outside taps do nothing and the user must
		// pick a button.
		alertdialog.setCancelable(false);
		alertdialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						httpChangmima();
					}
				});

		// The negative button runs no code beyond the dialog's default dismissal, so nothing is
		// sent.
		alertdialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = alertdialog.create();
		dialog.show();
	}

	/*
	 * 判断网络是否连接成功
	 */
	public boolean isNetConnected(Context context) {
		// This is the same check as on the feedback screen: true only for an active network that
		// is connected and available, and false for a null context.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				if (mNetInfo.isConnected()) {
					return mNetInfo.isAvailable();
				}
			}
		}
		return false;
	}

}
