/*
 * Collects free-text feedback and posts it to a server address built from stored preferences, then
 * reports the outcome with a toast. A click on the right title button first checks connectivity.
 * sendyijian then validates the text and starts a worker thread, which builds the URL, posts the
 * content and parses the "ztm" field of the JSON reply. The result goes to one of two Handlers on
 * the main thread: "0" shows success and closes the screen, and any other value shows failure.
 */
package com.torrolor.shengnongji.wo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
 * 帮助与反馈
 */
public class BangZhuActivity extends Activity implements OnClickListener {

	private TextView biaoti_title, rightButton;
	private ImageView blackImage;
	private EditText myEdit;
	/**
	 * This is a relative path appended to the stored base URL, and because it already carries a
	 * query string, "&subsidy=" extends it.
	 */
	private String bangzhu_url = "User.do?m=yijian";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws, so it comes
		// first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_bangzhu);
		CloseActivityClass.activityList.add(this);
		myEdit = (EditText) BangZhuActivity.this
				.findViewById(R.id.wo_bangzhu_edit);
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		blackImage = (ImageView) this
				.findViewById(R.id.biaoti_titleblack_image);
		rightButton = (TextView) this.findViewById(R.id.biaoti_title_right);
		biaoti_title.setText("帮助与反馈");
		rightButton.setText("发送");
		blackImage.setOnClickListener(this);
		rightButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (i == R.id.biaoti_title_right) {
			// The connectivity check runs before any request, so an offline device gets a toast
			// and no thread is started.
			if (isNetConnected(BangZhuActivity.this) == false) {
				Toast.makeText(BangZhuActivity.this, "无法连接网络",
						Toast.LENGTH_SHORT).show();
			} else {
				sendyijian();
			}
		}
	}

	private void sendyijian() {
		// The trimmed check rejects whitespace-only input: "   " is not empty but trims to "", so
		// it gets the empty-message toast.
		if (!myEdit.getText().toString().isEmpty()
				&& !myEdit.getText().toString().trim().isEmpty()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences share_fuwuqi = getSharedPreferences(
							"butie", Context.MODE_PRIVATE);
					// The stored "butie" value defaults to "1" when nothing was saved, and it is
					// sent as the subsidy query parameter.
					String butie = share_fuwuqi.getString("butie", "1");
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("content", myEdit.getText()
							.toString()));

					SharedPreferences share_url = getSharedPreferences(
							"fuwuqi_name_url", Context.MODE_PRIVATE);

					// Example: a stored base B gives all_url = B + "User.do?m=yijian&subsidy=1"
					// when butie keeps its default.
					String fuwuqi_url = share_url.getString("fuwuqi_url", null);
					String all_url = fuwuqi_url + bangzhu_url + "&subsidy="
							+ butie;
					HttpPostRequest postRe = new HttpPostRequest(
							BangZhuActivity.this);
					String result = postRe.httpPostRequest(all_url, param);
					try {
						// When the reply is not JSON or lacks "ztm", a JSONException is thrown and
						// only printed, so neither handler runs and no toast appears.
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						Log.e("tag", "ztm:" + ztm);
						if (ztm.equals("0")) {
							// The worker thread cannot touch views, so it only sends an empty
							// message and the handler shows the toast on the main thread.
							hand_success.sendEmptyMessage(0);
						} else {
							hand_fasle.sendEmptyMessage(0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();
		} else {
			Toast.makeText(BangZhuActivity.this, "信息不能为空", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, which is the main
	 * thread here because fields are set when the activity is constructed.
	 */
	private Handler hand_success = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(BangZhuActivity.this, "发送成功", Toast.LENGTH_SHORT)
					.show();
			BangZhuActivity.this.finish();

		};
	};

	private Handler hand_fasle = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(BangZhuActivity.this, "发送失败", Toast.LENGTH_SHORT)
					.show();

		};
	};

	/*
	 * 判断网络是否连接成功
	 */
	public boolean isNetConnected(Context context) {
		// Returns true only when there is an active network that is both connected and available;
		// a null context or no active network gives false.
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
