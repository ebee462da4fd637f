/*
 * Records a vehicle start (开车, "1") or hand-over (交车, "2") for the scanned string passed in as
 * "saoresult". A tap on either button opens a confirmation dialog, which first checks the locally
 * stored state kcjczt against the request. If the action is allowed and there is no network, the
 * record is appended to a local cache and the state changes at once. Otherwise a background thread
 * posts it to the server and passes the parsed reply to the main-thread handler, which changes the
 * state only on code 0. flag and sctime are fields written before the upload thread starts, then
 * read by that thread and by the handler.
 */
package com.dalterix.hezuosheguanli;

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
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheGuanLiSaoYiSaoActivity extends Activity implements View.OnClickListener {

    /**
     * Scanned result from the launching intent; it is shown on screen and sent as the imei
     * parameter.
     */
    private String chuan_data;
    private TextView biaotiText, imeiText, wkcText, wjcText;
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private SharedPreferences share, sharebz;
    private SharedPreferences.Editor editor;
    private String fuwuqi_url, uid;
    /**
     * kcjczt is "0" when nothing is stored yet; "0" and "2" both mean no car is out, and "1" means
     * one is.
     */
    private String flag, sctime, kcjczt;  //1为开车，2为交车,flag为本次上传开车和交车的标识，kcjczt为本地开车标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hezuosheguanlisaoyisao);
        chuan_data = getIntent().getStringExtra("saoresult");

        // The login preferences supply the user id and the server base URL; both become an empty
        // string if nothing was saved under those keys.
        share = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
        uid = share.getString("userid", "");
        fuwuqi_url = share.getString("fuwuqi_url", "");
        sharebz = getSharedPreferences("hzssyskcjczt", Context.MODE_PRIVATE);
        editor = sharebz.edit();
        kcjczt = sharebz.getString("kcjczt", "0");

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("扫描结果");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        imeiText = (TextView) findViewById(R.id.hezuosheguanlisaoyisao_textresult);
        imeiText.setText(chuan_data);
        wkcText = (TextView) findViewById(R.id.hezuosheguanlisaoyisao_wokaiche);
        wjcText = (TextView) findViewById(R.id.hezuosheguanlisaoyisao_wojiaoche);
        blackView = findViewById(R.id.hezuosheguanlisaoyisao_blackview);
        proBar = (ProgressBar) findViewById(R.id.hezuosheguanlisaoyisao_probar);

        wkcText.setOnClickListener(this);
        wjcText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            case R.id.hezuosheguanlisaoyisao_wokaiche:
                showDialogmess("1");
                break;
            case R.id.hezuosheguanlisaoyisao_wojiaoche:
                showDialogmess("2");
                break;
        }
    }

    private void showDialogmess(String ss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        if (ss.equals("1")) builder.setTitle("确定要开车?");
        else builder.setTitle("确定要交车?");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The overlay and spinner are shown first and then hidden again in every branch
                // that does not start the upload; on the upload path the handler hides them.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                // A start is refused while kcjczt is "1", and a hand-over is refused unless kcjczt
                // is "1". For example, state "0" with request "2" gives the no-car message.
                if (ss.equals("1") && kcjczt.equals("1")) {
                    blackView.setVisibility(View.GONE);
                    proBar.setVisibility(View.GONE);
                    jiandanTiShiKuang("您有一辆车在开,请先交车");
                } else if (ss.equals("2") && (kcjczt.equals("2") || kcjczt.equals("0"))) {
                    blackView.setVisibility(View.GONE);
                    proBar.setVisibility(View.GONE);
                    jiandanTiShiKuang("您没有车在开,无需交车");
                } else {
                    // This pattern matches the time format that the server's time parameter
                    // expects.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    sctime = formatter.format(curDate);
                    if (!isNetConnected(HeZuoSheGuanLiSaoYiSaoActivity.this)) {
                        // Each cached entry has the form imei,time,flag,未上传, and entries are
                        // joined with ";". So two offline actions give "X,T1,1,未上传;X,T2,2,未上传".
                        String data = chuan_data + "," + sctime + "," + ss + ",未上传";
                        String bcstr = sharebz.getString("hcdata", "");
                        if (bcstr.equals("")) {
                            editor.putString("hcdata", data);//如果没有保存就只存入当前的一条数据
                        } else {
                            bcstr = bcstr + ";" + data;
                            editor.putString("hcdata", bcstr);
                        }
                        // When offline, the state is updated right away, so the next start or
                        // hand-over check already counts this cached action.
                        editor.putString("kcjczt", ss);//1表示开车，2表示交车
                        editor.putString("scimei", chuan_data);//保存imei
                        editor.commit();
                        kcjczt = ss;
                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        jiandanTiShiKuang("已缓存");
                    } else {
                        // flag is kept in a field because the handler reads it after the reply to
                        // decide which state to store.
                        flag = ss;
                        httpUploadData();
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.create().show();
    }

    private void httpUploadData() {
        // Network work runs off the main thread, and its results come back only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "NUserVhcHistory.do";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("imei", chuan_data));
                params.add(new BasicNameValuePair("flag", flag));//flag,1表示开车，2表示交车
                params.add(new BasicNameValuePair("time", sctime));//格式为：yyyy-MM-dd HH:mm:ss
                params.add(new BasicNameValuePair("u", uid));

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheGuanLiSaoYiSaoActivity.this);
                String result = postRe.httpPostRequest(all_url, params);//执行请求
                MyLog.e("tag", "结果:" + result);
                // A null or empty reply becomes code -1, which the handler shows but never treats
                // as success.
                if (result == null || result.length() == 0) {
                    Message mess = new Message();
                    mess.arg1 = -1;//-1等于失败
                    mess.obj = "上传失败,返回数据为null";
                    handler.sendMessage(mess);
                    return;
                }
                if (result != null && result.length() != 0) {
                    String msg;
                    // If the JSON cannot be parsed, "ztm" or "msg" is missing, or ztm is not a
                    // number, a failure message with arg1 -1 is sent instead.
                    try {
                        JSONObject obj = new JSONObject(result);
                        String ztm = obj.getString("ztm");
                        msg = obj.getString("msg");
                        Message mess = new Message();
                        // ztm becomes arg1. For example, {"ztm":"0","msg":"..."} gives arg1 0, the
                        // only value the handler treats as success.
                        mess.arg1 = Integer.parseInt(ztm);
                        mess.obj = msg;
                        handler.sendMessage(mess);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        Message mess = new Message();
                        mess.arg1 = -1;//-1等于失败
                        mess.obj = "上传失败,返回数据格式错误";
                        handler.sendMessage(mess);
                    }
                }
            }
        }).start();
    }

    /**
     * Shows a non-cancellable info dialog titled with the prompt prefix plus the given text. It is
     * used for the local refusal messages and the cache notice.
     */
    private void jiandanTiShiKuang(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HeZuoSheGuanLiSaoYiSaoActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示:" + mess);
        builder.setCancelable(false);//是否允许按返回键取消dialog
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.create().show();
    }

    /**
     * The handler is created during activity construction on the main thread, so handleMessage
     * runs there and may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String mss = (String) msg.obj;
            int ztm = msg.arg1;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(HeZuoSheGuanLiSaoYiSaoActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("提示:" + mss);
            builder.setCancelable(false);
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.create().show();
            // Only ztm 0 commits the new state. Any other code, including -1, leaves kcjczt
            // unchanged, so the same action can be retried.
            if (ztm == 0) {
                editor.putString("kcjczt", flag);//1表示开车，2表示交车
                editor.putString("scimei", chuan_data);//保存imei
                editor.commit();
                kcjczt = flag;
            }
        }
    };

    /**
     * Returns true only when there is an active network that is both connected and available; a
     * null context gives false.
     */
    public boolean isNetConnected(Context context) {
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
