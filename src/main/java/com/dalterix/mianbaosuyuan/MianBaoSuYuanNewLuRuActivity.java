/*
 * Lets the user view and fill in a record tied to one QR code passed in the "qrcode" intent extra,
 * then upload it with the device location. onCreate reads the stored user id, opens a draft store
 * keyed by QR code and user id, starts a one-shot AMap location request and, if the network is up,
 * asks the server for the record already linked to that code. Every field edit is written into the
 * draft store at once. Background threads do the two POST calls and report through Handlers, which
 * update the views on the main thread. A successful save clears the draft, sets result code 6 and
 * finishes.
 */
package com.dalterix.mianbaosuyuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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

public class MianBaoSuYuanNewLuRuActivity extends Activity implements View.OnClickListener {
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private LinearLayout tishiLinear;
    private TextView tishierweimaText;
    private TextView tishiText;

    private TextView erweimaText;
    /**
     * The six inputs sent on save; each has a TextWatcher that copies its text into hcShare under
     * its own key after every change.
     */
    private EditText zzhnameEdit, pinzhongEdit, mianjiEdit, mianbaonumEdit, zongchanliangEdit, shuifenEdit;
    private Button button;
    /**
     * Read from the "userid" preferences and may be null if nothing was stored; it is sent as the
     * "u" parameter in both requests.
     */
    private String uid;
    private String fuwuqi_url;
    /**
     * Appended to fuwuqi_url to form the one endpoint both requests use; the "m" parameter picks
     * the operation.
     */
    private String bufen_url = "caiMian.do";
    private String chuan_qrcode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mianbaosuyuanluxinxinew);

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.MBSYFUWUQI;
        SharedPreferences share = getSharedPreferences("userid", Context.MODE_PRIVATE);
        uid = share.getString("userid", null);
        Intent intent = getIntent();
        chuan_qrcode = intent.getStringExtra("qrcode");

        // String concatenation turns a null code or id into the text "null", so a missing extra
        // still gives a valid store name, shared by all launches with the same missing value.
        hcShare = getSharedPreferences("mianbaosuyuannewtb" + chuan_qrcode + uid, Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();

        blackImage = findViewById(R.id.tianbaoshuju_fanhui);
        blackView = findViewById(R.id.blackview);
        proBar = findViewById(R.id.probar);
        tishiLinear = findViewById(R.id.tianbaoshuju_tishilinear);
        tishierweimaText = findViewById(R.id.tianbaoshuju_tishierweiamtextview);
        tishiText = findViewById(R.id.tianbaoshuju_tishitextview);
        erweimaText = findViewById(R.id.tianbaoshuju_erweimachuanmatext);
        zzhnameEdit = findViewById(R.id.tianbaoshuju_zzhnameedit);
        pinzhongEdit = findViewById(R.id.tianbaoshuju_pinzhongedit);
        mianjiEdit = findViewById(R.id.tianbaoshuju_mianjiedit);
        mianbaonumEdit = findViewById(R.id.tianbaoshuju_mianbaonumedit);
        zongchanliangEdit = findViewById(R.id.tianbaoshuju_zongchanliangedit);
        shuifenEdit = findViewById(R.id.tianbaoshuju_shuifenedit);
        button = findViewById(R.id.tianbaoshuju_savebutton);

        blackImage.setOnClickListener(this);
        button.setOnClickListener(this);

        erweimaText.setText("二维码串码: " + chuan_qrcode);

        // The listener only writes dwlat and dwlng, so a save that happens before the first fix
        // arrives sends the defaults of 0.0.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Failed fixes are ignored and leave the previous coordinates in place.
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // 定位成功，记录经纬度
                        dwlat = amapLocation.getLatitude();
                        dwlng = amapLocation.getLongitude();
                    }
                }
            }
        };
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();

        // setText calls in handler_hqsuc also fire these watchers, so values loaded from the
        // server are copied into the draft store as well.
        zzhnameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // commit writes to disk synchronously on each keystroke, so the draft survives
                // even if the activity is killed right after an edit.
                hcEditor.putString("zzhname", zzhnameEdit.getText().toString());
                hcEditor.commit();
            }
        });
        pinzhongEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("pinzhong", pinzhongEdit.getText().toString());
                hcEditor.commit();
            }
        });
        mianjiEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("mianji", mianjiEdit.getText().toString());
                hcEditor.commit();
            }
        });
        mianbaonumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("mianbaonum", mianbaonumEdit.getText().toString());
                hcEditor.commit();
            }
        });
        zongchanliangEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("zongchanliang", zongchanliangEdit.getText().toString());
                hcEditor.commit();
            }
        });
        shuifenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("shuifen", shuifenEdit.getText().toString());
                hcEditor.commit();
            }
        });

        // The overlay and spinner are shown before the network check. With no network they are
        // hidden again before the method returns.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        // Returning here skips the fetch, and drafts are only put back into the fields by
        // handler_hqsuc, so the form opens empty even if a draft exists.
        if (!isNetConnected(this)) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        } else {
            httpYTBData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_savebutton:
                // The network is checked again at save time because it may have dropped since
                // onCreate.
                if (!isNetConnected(this)) {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only name and variety are required; the other four fields may be sent as empty
                // strings.
                if (zzhnameEdit.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写种植户姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pinzhongEdit.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写品种", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay stays visible until one of handler_null, handler_msg or handler_data
                // hides it.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                upJiBenXinXi();
                break;
        }
    }

    //////////////////////////////////////////////定位用的//////////////////////////////////////////////////////////////////////////////////////////
    private AMapLocationClient mLocationClient = null;
    /**
     * Longitude of the last successful fix; 0.0 until one arrives.
     */
    private double dwlng = 0.0; // 经度
    private double dwlat = 0.0; // 纬度

    /**
     * Draft store for this QR code and user, created in onCreate before any watcher or handler can
     * use it.
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;

    /**
     * Runs on a new thread, so the result can only reach the views through the Handler fields,
     * which were created on the main thread and run there.
     */
    private void httpYTBData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + bufen_url;
                MyLog.e("tag", "获取url:" + all_url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "findewm"));
                params.add(new BasicNameValuePair("qrcode", chuan_qrcode));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanNewLuRuActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "返回数据:" + result);
                // A null or empty response is treated like a server error and goes to
                // handler_hqnull.
                if (result == null || result.length() == 0) {
                    handler_hqnull.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Status "0" means a record exists; only the keys present in "data"
                        // overwrite the cached strings, the rest stay as empty strings.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONObject obj2 = obj.getJSONObject("data");
                            if (obj2.has("name")) {
                                zzhnamestr = obj2.getString("name");
                            }
                            if (obj2.has("areacode")) {
                                pinzhongstr = obj2.getString("areacode");
                            }
                            if (obj2.has("area")) {
                                // Numbers are turned into text with Java's double format, so an
                                // area of 12 shows as "12.0"; mbsl is read as an int and shows as
                                // "12".
                                mianjistr = obj2.getDouble("area") + "";
                            }
                            if (obj2.has("mbsl")) {
                                mianbaonumstr = obj2.getInt("mbsl") + "";
                            }
                            if (obj2.has("zcl")) {
                                zongchanliangstr = obj2.getDouble("zcl") + "";
                            }
                            if (obj2.has("shuifen")) {
                                shuifenstr = obj2.getDouble("shuifen") + "";
                            }
                            handler_hqsuc.sendEmptyMessage(2);
                        } else if (obj.getString("ztm").equals("000102")) {
                            handler_hqwbd.sendEmptyMessage(3);
                        } else {
                            // Any other status shows the server's "msg" text; if "msg" is missing
                            // the JSONException path runs instead.
                            Message mes = new Message();
                            mes.obj = obj.getString("msg");
                            handler_hqztm.sendMessage(mes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_hqnull.sendEmptyMessage(0);
                    }
                }
            }

        }).start();
    }

    /**
     * Reads the current field texts and coordinates when the thread runs, not when the button was
     * pressed.
     */
    private void upJiBenXinXi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "saveXinXi"));
                params.add(new BasicNameValuePair("qrcode", chuan_qrcode));
                params.add(new BasicNameValuePair("name", zzhnameEdit.getText().toString()));
                // The variety input is sent under the "areacode" key, matching the key it was
                // loaded from in httpYTBData.
                params.add(new BasicNameValuePair("areacode", pinzhongEdit.getText().toString()));
                params.add(new BasicNameValuePair("area", mianjiEdit.getText().toString()));
                params.add(new BasicNameValuePair("mbsl", mianbaonumEdit.getText().toString()));
                params.add(new BasicNameValuePair("zcl", zongchanliangEdit.getText().toString()));
                params.add(new BasicNameValuePair("shuifen", shuifenEdit.getText().toString()));
                // Concatenation gives Java's double text, e.g. "0.0" when no fix was received.
                params.add(new BasicNameValuePair("lng", dwlng + ""));
                params.add(new BasicNameValuePair("lat", dwlat + ""));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanNewLuRuActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);

                        // Only status "0" counts as success; any other status shows the server's
                        // "msg" text and leaves the draft intact for another try.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_data.sendEmptyMessage(1);
                        } else {
                            String msg = obj.getString("msg");
                            Message mess = new Message();
                            mess.obj = msg;
                            handler_msg.sendMessage(mess);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }

            }
        }).start();
    }

    /**
     * Values parsed from the lookup response on the worker thread and read later by handler_hqsuc;
     * they stay empty for keys the server did not return.
     */
    private String zzhnamestr = "";
    private String pinzhongstr = "";
    private String mianjistr = "";
    private String mianbaonumstr = "";
    private String zongchanliangstr = "";
    private String shuifenstr = "";

    private Handler handler_hqnull = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler and handler_hqztm hide the overlay and spinner, so the form is usable
            // after these errors.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanNewLuRuActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_LONG).show();
        }
    };
    private Handler handler_hqztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String ss = (String) msg.obj;
            Toast.makeText(MianBaoSuYuanNewLuRuActivity.this, ss, Toast.LENGTH_LONG).show();

        }
    };
    /**
     * Status "000102" shows the tip panel with the scanned code instead of filling the form; the
     * overlay is hidden but the form fields stay empty.
     */
    private Handler handler_hqwbd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            tishiLinear.setVisibility(View.VISIBLE);
            tishierweimaText.setText(chuan_qrcode);
            tishiText.setText("此二维码非天下农事App提供");
        }
    };
    /**
     * For each field a non-empty draft wins over the server value, so unsaved edits from an
     * earlier visit are kept; an empty draft falls back to the server text.
     */
    private Handler handler_hqsuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // A draft that was cleared to "" is treated as absent, so the user cannot keep a field
            // blank over a non-empty server value.
            if (!hcShare.getString("zzhname", "").equals("")) {

                zzhnameEdit.setText(hcShare.getString("zzhname", ""));
            } else {
                zzhnameEdit.setText(zzhnamestr);
            }
            if (!hcShare.getString("pinzhong", "").equals("")) {

                pinzhongEdit.setText(hcShare.getString("pinzhong", ""));
            } else {
                pinzhongEdit.setText(pinzhongstr);
            }
            if (!hcShare.getString("mianji", "").equals("")) {

                mianjiEdit.setText(hcShare.getString("mianji", ""));
            } else {
                mianjiEdit.setText(mianjistr);
            }
            if (!hcShare.getString("mianbaonum", "").equals("")) {

                mianbaonumEdit.setText(hcShare.getString("mianbaonum", ""));
            } else {
                mianbaonumEdit.setText(mianbaonumstr);
            }
            if (!hcShare.getString("zongchanliang", "").equals("")) {

                zongchanliangEdit.setText(hcShare.getString("zongchanliang", ""));
            } else {
                zongchanliangEdit.setText(zongchanliangstr);
            }
            if (!hcShare.getString("shuifen", "").equals("")) {

                shuifenEdit.setText(hcShare.getString("shuifen", ""));
            } else {
                shuifenEdit.setText(shuifenstr);
            }
        }
    };
    /**
     * Same toast text as handler_hqnull, but shorter, and used for save failures rather than
     * lookup failures.
     */
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanNewLuRuActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();

        }
    };
    /**
     * Shows the server's own message when a save is rejected; the entered values stay in the
     * fields.
     */
    private Handler handler_msg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String ss = (String) msg.obj;
            Toast.makeText(MianBaoSuYuanNewLuRuActivity.this, ss, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Runs only after a save with status "0"; it hides the overlay, resets the draft and closes
     * the screen.
     */
    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Blanking the draft keys makes the next visit for this code show server values
            // instead of the values just uploaded.
            hcEditor.putString("zzhname", "");
            hcEditor.putString("pinzhong", "");
            hcEditor.putString("mianji", "");
            hcEditor.putString("mianbaonum", "");
            hcEditor.putString("zongchanliang", "");
            hcEditor.putString("shuifen", "");
            hcEditor.commit();
            Toast.makeText(MianBaoSuYuanNewLuRuActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            // Result code 6 with an empty intent tells the calling activity the upload succeeded.
            setResult(6, intent);
            finish();
        }
    };
    //----------------------------------------------------------网络----------------------------------------------------//

    /**
     * 检测当前的网络
     *
     * @param context
     * @return boolean
     */
    public boolean isNetConnected(Context context) {
        // Stays false for a null context or when there is no active network.
        boolean isConnect = false;

        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            // A network counts only if it is both connected and available; getActiveNetworkInfo
            // returns null when nothing is active.
            if (mNetInfo != null && mNetInfo.isConnected()) {
                isConnect = mNetInfo.isAvailable();
            }
        }

        return isConnect;
    }
}
