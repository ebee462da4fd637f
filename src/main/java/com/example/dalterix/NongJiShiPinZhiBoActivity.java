/*
 * Plays a live FLV stream for the device named by the "imei" extra, but only after a command POST
 * to the server succeeds. onCreate sets up the Tencent player and, when a network is connected,
 * sends the first command; each line button shows the overlay, pauses playback, stores its nr
 * value and sends the command again. A worker thread posts the request, and one of three
 * main-thread handlers reacts: empty response, success when "ztm" is "0", or failure otherwise.
 * The success handler starts the stream the first time and resumes it after that, unless onDestroy
 * has set isXiaoHui.
 */
package com.example.dalterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NongJiShiPinZhiBoActivity extends Activity implements View.OnClickListener {

    private ImageView blackImage;
    private Button bu_xianlu1, bu_xianlu2, bu_xianlu3;
    private View blackView;
    private ProgressBar proBar;
    private TXCloudVideoView mView;
    private TXLivePlayer mLivePlayer;    ///腾讯云视频播放
    private TextView biaotiText;

    /**
     * Both come from the launching Intent; chuan_fuwuqiurl is joined directly to "ZhiLing2.do"
     * with no separator added.
     */
    private String chuan_imei, chuan_fuwuqiurl;
    private String flvUrl;
    /**
     * Becomes true once startPlay has been called, so later successful commands call resume
     * instead of starting the stream again.
     */
    private boolean isBoFang = false;
    /**
     * Set in onDestroy so that a success message arriving after the activity is gone does not
     * touch the player or views.
     */
    private boolean isXiaoHui = false;
    /**
     * Sent as the "nr" parameter; the default matches the first line button, so the request made
     * from onCreate uses it. It is read on the worker thread.
     */
    private String nr = "BFXLXZ_1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nongjishipinzhibo);

        Intent intent = getIntent();
        chuan_imei = intent.getStringExtra("imei");
        chuan_fuwuqiurl = intent.getStringExtra("url");
        MyLog.e("tag", "-----" + chuan_imei + "------" + chuan_fuwuqiurl);
        flvUrl = PublicClass.host("http://video.example/live/" + chuan_imei + ".flv");
        MyLog.e("tag", "直播链接:" + flvUrl);

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("视频直播");

        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        blackView = findViewById(R.id.nongjishipinzhibo_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjishipinzhibo_probar);
        bu_xianlu1 = (Button) findViewById(R.id.nongjishipinzhibo_xianlu1);
        bu_xianlu2 = (Button) findViewById(R.id.nongjishipinzhibo_xianlu2);
        bu_xianlu3 = (Button) findViewById(R.id.nongjishipinzhibo_xianlu3);
        mView = (TXCloudVideoView) findViewById(R.id.nongjishipinzhibo_video_view);
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setPlayerView(mView);
        // Minimum and maximum are both 1 second, so the automatic cache adjustment is fixed at 1
        // second.
        TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
        mPlayConfig.setAutoAdjustCacheTime(true);
        mPlayConfig.setMinAutoAdjustCacheTime(1f);
        mPlayConfig.setMaxAutoAdjustCacheTime(1f);
        mLivePlayer.setConfig(mPlayConfig);

        bu_xianlu1.setOnClickListener(this);
        bu_xianlu2.setOnClickListener(this);
        bu_xianlu3.setOnClickListener(this);

        // When offline only a toast is shown and no command is sent, so playback does not begin
        // until a line button is pressed.
        if (!isNetConnected(this)) {
            Toast.makeText(NongJiShiPinZhiBoActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
        } else {
            httpXiaFaZhiLing();
        }
    }

    @Override
    public void onClick(View v) {
        // The overlay and progress bar stay up until one of the three handlers hides them, and
        // pausing here pairs with the resume in handler_data.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        mLivePlayer.pause();
        // Any other view id leaves nr unchanged, and the previous line is requested again.
        switch (v.getId()) {
            case R.id.nongjishipinzhibo_xianlu1:
                nr = "BFXLXZ_1";
                break;
            case R.id.nongjishipinzhibo_xianlu2:
                nr = "BFXLXZ_2";
                break;
            case R.id.nongjishipinzhibo_xianlu3:
                nr = "BFXLXZ_3";
                break;
        }
        httpXiaFaZhiLing();
    }


    /**
     * Used when the POST returns null or an empty string.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(Message message) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiShiPinZhiBoActivity.this, "下发指令返回null,请重试", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Used when "ztm" is missing or not "0", and also when the response is not valid JSON.
     */
    private Handler handler_no = new Handler() {
        public void handleMessage(Message message) {
            Toast.makeText(NongJiShiPinZhiBoActivity.this, "下发指令失败", Toast.LENGTH_LONG).show();
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
        }
    };
    private Handler handler_data = new Handler() {
        public void handleMessage(Message message) {
            if (isXiaoHui) {
                return;
            }
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiShiPinZhiBoActivity.this, "下发指令成功,请稍等", Toast.LENGTH_LONG).show();
            if (!isBoFang) {
                isBoFang = true;
                mLivePlayer.startPlay(flvUrl, 1);
            } else {
                mLivePlayer.resume();
            }
        }
    };

    ///下发播放指令
    private void httpXiaFaZhiLing() {
        // The HTTP call runs off the main thread. The handlers are created during field
        // initialisation on the UI thread, so their messages are handled back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = chuan_fuwuqiurl + "ZhiLing2.do";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "fasong"));
                params.add(new BasicNameValuePair("nr", nr));
                params.add(new BasicNameValuePair("cache_sec", "300"));
                params.add(new BasicNameValuePair("zl", "qt_901"));
                params.add(new BasicNameValuePair("imei", chuan_imei));
                HttpPostRequest postRe = new HttpPostRequest(NongJiShiPinZhiBoActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only the string "0" under "ztm" counts as success; any other value goes
                        // to handler_no.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_data.sendEmptyMessage(1);
                        } else {
                            handler_no.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_no.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    ///判断网络链接
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise the
        // network must be both connected and available.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null) {
                return mNetInfo.isConnected() && mNetInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set and queued messages are removed before the player is stopped, so a
        // pending handler message cannot update views or restart playback afterwards.
        isXiaoHui = true;
        handler_null.removeCallbacksAndMessages(null);
        handler_no.removeCallbacksAndMessages(null);
        handler_data.removeCallbacksAndMessages(null);
        mLivePlayer.stopPlay(true);
        mView.onDestroy();
    }
}
