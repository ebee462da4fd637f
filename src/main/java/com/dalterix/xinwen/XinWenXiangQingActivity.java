package com.dalterix.xinwen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情：按列表传来的 xwid 向 XXinWenZiXun.do 请求一条资讯
 */
public class XinWenXiangQingActivity extends Activity {
	private TextView biaotiText, btText, nrText, fbtText;
	private ImageView blackImage;
	private View blackView;
	private ProgressBar proBar;
	private String fuwuqi_url, xinwenUrl = "XXinWenZiXun.do", xwid;
	private String btStr, nrStr, fbtStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsbgzhishidajiangtangxiangqing_new);

		xwid = getIntent().getStringExtra("xwid");
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("资讯详情");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		blackView = findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_blackview);
		proBar = (ProgressBar) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_probar);
		btText = (TextView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_title);
		nrText = (TextView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_neirong);
		fbtText = (TextView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_fbtime);

		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpData();
	}

	private void httpData() {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "get"));
				params.add(new BasicNameValuePair("id", xwid));
				HttpPostRequest postRe = new HttpPostRequest(XinWenXiangQingActivity.this);
				String result = postRe.httpPostRequest(fuwuqi_url + xinwenUrl, params);
				MyLog.e("tag", "结果:" + result);
				if (result == null || result.length() == 0) {
					handler_fail.sendMessage(handler_fail.obtainMessage(0, "返回数据为null"));
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					if (ztm.equals("0")) {
						JSONObject obj2 = obj.getJSONObject("data");
						btStr = obj2.getString("title");
						nrStr = obj2.getString("neirong");
						fbtStr = obj2.getString("author") + "  " + obj2.getString("time");
						handler_succ.sendEmptyMessage(1);
					} else {
						handler_fail.sendMessage(handler_fail.obtainMessage(0, "ztm为" + ztm));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_fail.sendMessage(handler_fail.obtainMessage(0, "数据解析失败"));
				}
			}
		}).start();
	}

	private Handler handler_succ = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			btText.setText(btStr);
			nrText.setText(nrStr);
			fbtText.setText(fbtStr);
		}
	};

	private Handler handler_fail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(XinWenXiangQingActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	};

	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
