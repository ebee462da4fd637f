/*
 * Shows a quality-check form for the vehicle named by the "vhcid" intent extra. The operator
 * photographs up to thirteen slots, each photo stamped with its GPS position, and the screen
 * uploads the photos first and the form after them. On start it reads server addresses and user
 * ids from shared preferences, starts GPS updates, and fetches the vehicle's details on a
 * background thread. That reply reaches a main-thread handler, which fills the form and prefers
 * values from a per-vehicle draft kept in preferences; each text change and each new photo is
 * written to that draft. The upload button starts a chain of thread-then-handler steps, tracked
 * through imageArr, upImageArr and upindex, that sends the photos one by one and then posts the
 * form. A success reply clears the draft and closes the screen.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.dalterix.R;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.NongJiTongFangTongZhiZhiJianBaseAdapter;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通放通知农机质检: 填写信息、拍照并上传到 NZhijian.do
 */
public class NongJiTongFangTongZhiXinZhiJianActivity extends Activity implements
                View.OnClickListener, NongJiTongFangTongZhiZhiJianBaseAdapter.MyNongJiTFTZZhaoPianListener {
        /**
         * The five form inputs. Each has a TextWatcher that commits its text to the draft
         * preferences, and the first four must be non-empty before an upload can start.
         */
        private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua,
                        edit_beizhu;
        private TextView biaotiText;
        private ImageView blackImage;
        private TextView text_riqi, text_weizhi, text_weizhi2;
        private TextView rightText1, rightText2;
        private ListView mListView;
        private NongJiTongFangTongZhiZhiJianBaseAdapter mAdapter;
        private View blackView;
        private ProgressBar proBar;
        /**
         * uid_qi and fuwuqi_qi_url come from preferences and feed the vehicle lookup and the
         * form's host_u and host_url fields. fuwuqi_url is the base for both uploads, uid_rgzj is
         * sent as u with the form, and vhcid names both the vehicle and its draft file.
         */
        private String uid_qi, fuwuqi_qi_url, fuwuqi_url, uid_rgzj, vhcid;
        /**
         * Relative path appended to fuwuqi_url when the form data is posted in upJiBenXinXi.
         */
        private String upload_url = "NZhijian.do";
        /**
         * Both stay empty until the first GPS fix arrives. An empty loc_lat blocks taking a photo
         * and starting an upload, and it is what keeps the later Double.parseDouble calls from
         * getting an empty string.
         */
        private String loc_lat = "", loc_lng = "";

        private ImageView bigImage;

        private LocationManager locManager;
        private LocationListener gpsListener;
        private ReverseGeoCodeOption op;
        private GeoCoder geoCoder;
        /**
         * Set on the first GPS fix, so reverse geocoding runs at most once per activity instance
         * even though fixes keep arriving.
         */
        private boolean isFanMa = false;

        /**
         * Draft store scoped to one vehicle: the file name ends with vhcid, so each vehicle keeps
         * its own unsent form and photo list. A null vhcid would be concatenated as the text
         * "null".
         */
        private SharedPreferences hcShare;
        private SharedPreferences.Editor hcEditor;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // Must come before setContentView, which is why it runs ahead of everything else
                // in onCreate.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                super.onCreate(savedInstanceState);
                // Restores what the camera round-trip needs (target slot and file name), the last
                // fix and the photo paths. This has to happen before the adapter is built below,
                // so the adapter receives the restored array. upImageArr is not saved, so after
                // recreation every stored photo counts as not yet uploaded.
                if (savedInstanceState != null) {
                        photo_name = savedInstanceState.getString("photo_name");
                        index = savedInstanceState.getInt("index");
                        loc_lat = savedInstanceState.getString("loc_lat", "");
                        loc_lng = savedInstanceState.getString("loc_lng", "");
                        imageArr = savedInstanceState.getStringArray("imageArr");
                }
                // The map SDK is initialised before the layout is inflated and before any geocoder
                // or coordinate converter is created.
                SDKInitializer.initialize(getApplicationContext());
                setContentView(R.layout.nongjicheshengengzhaopian);
                Intent intent1 = getIntent();

                // Server base for the vehicle lookup in httpCheData. It is also forwarded as
                // host_url in the form post; an empty default yields a relative lookup URL.
                SharedPreferences share = getSharedPreferences("fuwuqi_name_url",
                                Activity.MODE_PRIVATE);
                fuwuqi_qi_url = share.getString("fuwuqi_url", "");

                SharedPreferences shareuid = getSharedPreferences("userid",
                                Activity.MODE_PRIVATE);
                uid_qi = shareuid.getString("userid", "");

                // fuwuqi_url comes from a constant rather than preferences, so photo and form
                // uploads always go to that fixed host.
                PublicClass zhi = new PublicClass();
                fuwuqi_url = zhi.TDFUWUQI;

                // The user id sent as the u parameter of the form post, read from a separate login
                // preference file.
                SharedPreferences share_rgzj = getSharedPreferences(
                                "rgzjzhlogin_success", Activity.MODE_PRIVATE);
                uid_rgzj = share_rgzj.getString("userid", "");

                vhcid = intent1.getStringExtra("vhcid");
                hcShare = getSharedPreferences("qipingtainjtongfangtongzhizjhc"
                                + vhcid, Context.MODE_PRIVATE);
                hcEditor = hcShare.edit();

                biaotiText = (TextView) findViewById(R.id.biaoti_title);
                biaotiText.setText("质检农机");
                blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
                blackImage.setOnClickListener(this);
                rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
                rightText1.setText("上传");
                rightText1.setOnClickListener(this);
                rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
                rightText2.setVisibility(View.GONE);

                TextView text_00 = (TextView) findViewById(R.id.nongjichezhaopian_text_name);
                text_00.setText("操作员姓名");

                text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
                text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
                text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);
                edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
                edit_hezuoshe = (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
                edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
                edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
                edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
                mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
                // The adapter gets this activity twice: once as context and once as the listener
                // that receives paizhaoclickFun and imageclickFun calls for a slot.
                mAdapter = new NongJiTongFangTongZhiZhiJianBaseAdapter(this, imageArr,
                                this, fuwuqi_url);
                mListView.setAdapter(mAdapter);
                blackView = findViewById(R.id.nongjichezhaopian_blackview);
                proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
                bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
                bigImage.setOnClickListener(this);

                locManager = (LocationManager) this
                                .getSystemService(Context.LOCATION_SERVICE);
                // When GPS is off the code only shows a toast. The listener is still registered
                // below, so a fix can arrive once the user turns GPS on.
                if (locManager
                                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                } else {
                        Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
                }
                // Only onLocationChanged does work. Each fix overwrites loc_lat and loc_lng, so
                // the form and later photo stamps use the newest position.
                gpsListener = new LocationListener() {

                        @Override
                        public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onLocationChanged(Location loc) {
                                // For example, a latitude of 31.2 becomes "31.200000". Locale.US
                                // forces a dot as the decimal mark.
                                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
                                text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
                                MyLog.e("tag", loc_lat + "--" + loc_lng);
                                // Checked and set on the main thread, where location callbacks are
                                // delivered here, so the guard needs no locking.
                                if (isFanMa == false) {
                                        isFanMa = true;
                                        fanbianmaFun();
                                }
                        }
                };
                // Without either location permission no GPS updates are requested, but the date,
                // the vehicle data and the draft-saving listeners are still set up.
                if (ActivityCompat.checkSelfPermission(this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat
                                                .checkSelfPermission(
                                                                this,
                                                                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Asks for a GPS fix every 2000 ms with no minimum distance, so updates
                        // keep arriving while the device is still. They stop only in onDestroy.
                        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,
                                        gpsListener);
                        text_weizhi.setText("GPS定位中......");
                }

                // Display only. The date is not sent with the upload, since the server form has no
                // date field.
                SimpleDateFormat st = new SimpleDateFormat("yyyy.MM.dd");
                java.util.Date date2 = new java.util.Date(System.currentTimeMillis());
                text_riqi.setText("日期:" + st.format(date2));
                // Offline, the vehicle lookup is skipped entirely. Because the draft is applied
                // only inside handler_chesuccess, the form then starts empty even if a draft
                // exists.
                if (isNetConnected(this) == false) {
                        Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
                } else {
                        // The overlay and spinner shown here are hidden by handler_chesuccess or
                        // handler_chefail, whichever the lookup thread reaches.
                        blackView.setVisibility(View.VISIBLE);
                        proBar.setVisibility(View.VISIBLE);
                        httpCheData();
                }

                // Each watcher commits on every change. setText calls made in handler_chesuccess
                // also fire these watchers, so server-supplied values are written into the draft
                // as well.
                edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                hcEditor.putString("xian", edit_xiangmuqu.getText()
                                                .toString());
                                hcEditor.commit();
                        }
                });
                edit_hezuoshe.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                hcEditor.putString("hezuoshe", edit_hezuoshe.getText()
                                                .toString());
                                hcEditor.commit();
                        }
                });
                edit_name.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                hcEditor.putString("name", edit_name.getText().toString());
                                hcEditor.commit();
                        }
                });
                edit_dianhua.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                hcEditor.putString("dianhua", edit_dianhua.getText()
                                                .toString());
                                hcEditor.commit();
                        }
                });
                edit_beizhu.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                                hcEditor.putString("beizhu", edit_beizhu.getText()
                                                .toString());
                                hcEditor.commit();
                        }
                });

        }

        /**
         * Converts the raw GPS fix into the map SDK's coordinate system and asks for the address
         * of that point. The answer arrives asynchronously in the listener.
         */
        private void fanbianmaFun() {
                // loc_lat/loc_lng come from "%.6f" formatting in Locale.US.
                // They are parsed back here and again when stamping the photo.
                LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),
                                Double.parseDouble(loc_lng));
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(gps_latlng);
                LatLng baidu_dkLatLng = converter.convert();
                geoCoder = GeoCoder.newInstance();
                // Any null or failed result replaces the address line with a failure text. A later
                // successful result overwrites it again, since the same option is submitted more
                // than once below.
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        public void onGetReverseGeoCodeResult(
                                        ReverseGeoCodeResult result) {
                                if (result != null
                                                && result.error == SearchResult.ERRORNO.NO_ERROR) {
                                        text_weizhi2.setText("位置描述:"
                                                        + result.getAddress());
                                } else {
                                        text_weizhi2.setText("反编码失败!");
                                }

                        }

                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult arg0) {
                        }
                });
                // The option holds the converted coordinate, not the raw GPS one.
                op = new ReverseGeoCodeOption();
                op.location(baidu_dkLatLng);
                geoCoder.reverseGeoCode(op);
                geoCoder.reverseGeoCode(op);
                geoCoder.reverseGeoCode(op);
        }

        /**
         * Handles the back arrow, the upload button and taps on the enlarged photo. The hidden
         * second title button is also matched but does nothing.
         */
        @Override
        public void onClick(View view) {
                switch (view.getId()) {
                case R.id.biaoti_titleblack_image:
                        this.finish();
                        break;
                case R.id.biaoti_title_rightbutton2:
                        // The checks run in this order: network, GPS fix, required fields, "$" in
                        // required fields, then "$" in the optional remark. The first failing
                        // check shows a toast and stops the upload.
                        if (isNetConnected(this) == false) {
                                Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                                return;
                        }
                        if (loc_lat.equals("")) {
                                Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
                                return;
                        }
                        // Only emptiness is tested, so a field of spaces passes.
                        if (edit_xiangmuqu.getText().toString().length() == 0
                                        || edit_hezuoshe.getText().toString().length() == 0
                                        || edit_name.getText().toString().length() == 0
                                        || edit_dianhua.getText().toString().length() == 0) {
                                Toast.makeText(this, "项目县、合作社、姓名、电话必填",
                                                Toast.LENGTH_SHORT).show();
                                return;
                        }
                        if (edit_xiangmuqu.getText().toString().contains("$")
                                        || edit_hezuoshe.getText().toString().contains("$")
                                        || edit_name.getText().toString().contains("$")
                                        || edit_dianhua.getText().toString().contains("$")) {
                                Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT)
                                                .show();
                                return;
                        }
                        // The remark may be empty; only when it has text is it checked for "$".
                        if (edit_beizhu.getText().toString().length() != 0) {
                                if (edit_beizhu.getText().toString().contains("$")) {
                                        Toast.makeText(this, "备注不能含有$符号",
                                                        Toast.LENGTH_SHORT).show();
                                        return;
                                }
                        }
                        // From here every path ends in a handler that hides the overlay again.
                        // Those are handler_pfail, handler_ztm, handler_null or handler_data.
                        blackView.setVisibility(View.VISIBLE);
                        proBar.setVisibility(View.VISIBLE);
                        // 照片上传
                        int i;
                        // Resumes the scan at upindex, so after a failed photo upload the next tap
                        // restarts at that same photo instead of re-sending ones already done. The
                        // loop stops at the first path not yet uploaded; when none remain, i ends
                        // at 13.
                        for (i = upindex; i < imageArr.length; i++) {
                                if (imageArr[i].equals("") || !upImageArr[i].equals("")) {

                                } else {
                                        upindex = i;
                                        break;
                                }
                        }
                        // Example: slots 0 and 4 hold photos, slot 0 is already uploaded and
                        // upindex is 0. The scan skips slot 0 and the empty slots 1 to 3, stops at
                        // 4, and uploadImage sends slot 4. If slot 4 were also done, i would reach
                        // 13 and only the form would be posted. After any form reply upindex is
                        // 13, so a retap posts again without rescanning until a new photo resets
                        // upindex to 0.
                        if (i == 13 || upindex == 13) {
                                // 基本信息上传
                                upJiBenXinXi();
                        } else {
                                uploadImage();
                        }
                        break;
                case R.id.biaoti_title_rightbutton1:
                        break;
                case R.id.nongjichezhaopian_bigimage:
                        // Swapping in the default drawable drops the reference to the large bitmap
                        // before the view is hidden.
                        bigImage.setImageResource(R.drawable.moren);
                        System.gc();
                        bigImage.setVisibility(View.GONE);
                        break;
                }
        }

        /**
         * Relative path appended to fuwuqi_url for each single-photo upload.
         */
        private String upload_photo_url = "FileUploadServlet";
        /**
         * Local file paths of the thirteen photo slots; an empty string means no photo. The
         * adapter reads this array and it is saved across recreation.
         */
        private String[] imageArr = { "", "", "", "", "", "", "", "", "", "", "",
                        "", "" };
        /**
         * Server reply value for each slot, taken from the second comma-separated field of the
         * upload reply; an empty string means not uploaded yet. Slot i always pairs with
         * imageArr[i].
         */
        private String[] upImageArr = { "", "", "", "", "", "", "", "", "", "", "",
                        "", "" };
        /**
         * Slot currently being uploaded. The value 13 (the array length) marks "all photos done,
         * post the form". It is reset to 0 whenever a new photo is taken.
         */
        private int upindex = 0;
        /**
         * Leaves upindex untouched, so a retry resumes with the photo that failed. It is also used
         * when the form reply is not valid JSON.
         */
        private Handler handler_pfail = new Handler() {
                public void handleMessage(Message msg) {

                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "上传失败,请重新上传",
                                        Toast.LENGTH_SHORT).show();
                }
        };
        /**
         * Runs on the main thread after uploadImage saw a two-part reply. It is the only place a
         * photo is marked as uploaded, and it continues the chain.
         */
        private Handler handler_psucc = new Handler() {
                public void handleMessage(Message msg) {
                        String xx = (String) msg.obj;
                        String arr[] = xx.split(",");
                        // The second field of the reply is what gets sent back later in the photos
                        // parameter. For a reply "a,b", "b" is stored.
                        upImageArr[upindex] = arr[1];
                        int i = 0;
                        // Looks for the next photo not yet uploaded after the one just uploaded.
                        // Photos are sent one at a time in this chain: each success triggers the
                        // next upload, and after the last one the form data is posted.
                        for (i = upindex + 1; i < imageArr.length; i++) {
                                if (imageArr[i].equals("") || !upImageArr[i].equals("")) {

                                } else {
                                        upindex = i;
                                        break;
                                }
                        }
                        // Example: slot 4 just finished and slot 9 is the next photo not yet
                        // uploaded, so upindex becomes 9 and uploadImage is called again. If no
                        // such slot remains, i is 13, upindex is set to 13 and the form is posted.
                        if (i == 13) {
                                upindex = 13;
                                // 基本信息上传
                                upJiBenXinXi();
                        } else {
                                // 图片上传
                                uploadImage();
                        }
                }
        };

        /**
         * Uploads the photo at imageArr[upindex] on a new thread and reports back through a
         * handler, because the UI may only be touched on the main thread. Callers must set upindex
         * to a slot with a non-empty path first.
         */
        private void uploadImage() {
                final Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                                String RequestURL = fuwuqi_url + upload_photo_url;
                                // upindex is read when the thread runs, not when it is created.
                                // Nothing else changes upindex while the overlay blocks the
                                // buttons, so the two agree.
                                File file = new File(imageArr[upindex]);
                                String res = UploadImageUtil.uploadFile(file, RequestURL);
                                MyLog.e("tag", "res:" + res);
                                // The upload helper returns this text to signal failure. Any reply
                                // that does not split into exactly two comma-separated parts is
                                // treated as a failure too.
                                if (res.equals("重新上传")) {
                                        // 错误图片上传失败
                                        handler_pfail.sendEmptyMessage(2);
                                } else {
                                        String[] response = res.split(",");
                                        if (response.length == 2) {
                                                // 图片上传成功
                                                Message mess = new Message();
                                                mess.obj = res;
                                                handler_psucc.sendMessage(mess);
                                        } else {
                                                // 错误图片上传失败
                                                handler_pfail.sendEmptyMessage(2);
                                        }
                                }
                        }
                });
                th.start();
        }

        /**
         * Set in onDestroy. It stops new lookup or form-post threads from starting, but threads
         * already running still finish and post to their handlers.
         */
        private Boolean isStop = false;
        /**
         * Reached when the form reply is JSON but has no ztm key. upindex stays at 13, so the next
         * tap re-posts the form without re-sending photos.
         */
        private Handler handler_ztm = new Handler() {
                public void handleMessage(android.os.Message msg) {
                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        upindex = 13;
                        Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "返回数据无ztm,请重新上传",
                                        Toast.LENGTH_SHORT).show();
                };
        };

        /**
         * Interprets the ztm status of the form reply. Three known codes each get their own
         * message, "0" means success, and any other value is shown in the toast.
         */
        private Handler handler_data = new Handler() {
                public void handleMessage(android.os.Message msg) {
                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        upindex = 13;
                        String ztm = (String) msg.obj;
                        if (ztm.equals("001101")) {
                                Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "用户登录超时",
                                                Toast.LENGTH_SHORT).show();
                        } else if (ztm.equals("000103")) {
                                Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "参数错误",
                                                Toast.LENGTH_SHORT).show();
                        } else if (ztm.equals("000102")) {
                                Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "无效访问",
                                                Toast.LENGTH_SHORT).show();
                        } else if (ztm.equals("0")) {
                                // On success the whole draft for this vehicle is blanked, so
                                // reopening the same vehicle starts from server data and no
                                // photos.
                                hcEditor.putString("xian", "");
                                hcEditor.putString("hezuoshe", "");
                                hcEditor.putString("name", "");
                                hcEditor.putString("dianhua", "");
                                hcEditor.putString("beizhu", "");
                                hcEditor.putString("photos", "");
                                hcEditor.commit();

                                Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "上传成功",
                                                Toast.LENGTH_SHORT).show();
                                // Closing the screen also runs onDestroy, which stops GPS updates.
                                NongJiTongFangTongZhiXinZhiJianActivity.this.finish();
                        } else {
                                Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this,
                                                "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT)
                                                .show();
                        }
                }
        };
        /**
         * Reached when the form post returns null or an empty string. upindex stays at 13, so a
         * retry only re-posts the form.
         */
        private Handler handler_null = new Handler() {
                public void handleMessage(android.os.Message msg) {
                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        upindex = 13;
                        Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this,
                                        "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
                };
        };

        /**
         * Posts the form fields, GPS position and uploaded photo references on a background
         * thread, then hands the reply to one of the handlers. It does nothing once the activity
         * is being destroyed.
         */
        private void upJiBenXinXi() {
                if (isStop == true) {
                        return;
                }
                final Thread th = new Thread(new Runnable() {
                        public void run() {
                                String all_url = fuwuqi_url + upload_url;
                                String zhStr = "";
                                // Builds the same "$"-joined, thirteen-entry format used for the
                                // draft, but from server references instead of local paths.
                                // Example: only slot 2 uploaded as "r" gives
                                // "0$0$r$0$0$0$0$0$0$0$0$0$0".
                                for (int i = 0; i < upImageArr.length; i++) {
                                        if (i == 0) {
                                                if (upImageArr[i].equals(""))
                                                        zhStr = "0";
                                                else
                                                        zhStr = upImageArr[i];
                                        } else {
                                                if (upImageArr[i].equals(""))
                                                        zhStr = zhStr + "$0";
                                                else
                                                        zhStr = zhStr + "$"
                                                                        + upImageArr[i];
                                        }
                                }

                                // The text fields are read on this background thread at send time,
                                // so the values posted are those present when the thread runs.
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("m", "check"));
                                params.add(new BasicNameValuePair("id", "0"));
                                params.add(new BasicNameValuePair("xian",
                                                edit_xiangmuqu.getText().toString()));
                                params.add(new BasicNameValuePair("hezuoshe",
                                                edit_hezuoshe.getText().toString()));
                                params.add(new BasicNameValuePair("xingming",
                                                edit_name.getText().toString()));
                                params.add(new BasicNameValuePair("dianhua", edit_dianhua
                                                .getText().toString()));
                                params.add(new BasicNameValuePair("lng", loc_lng));
                                params.add(new BasicNameValuePair("lat", loc_lat));
                                params.add(new BasicNameValuePair("leixing", "1"));
                                params.add(new BasicNameValuePair("zuoye", "2"));
                                params.add(new BasicNameValuePair("vhcid", vhcid));
                                // Forwards the preference-based server address and its user id
                                // along with the form.
                                params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
                                params.add(new BasicNameValuePair("host_u", uid_qi));
                                params.add(new BasicNameValuePair("biezhu", edit_beizhu
                                                .getText().toString()));
                                params.add(new BasicNameValuePair("photos", zhStr));
                                params.add(new BasicNameValuePair("u", uid_rgzj));
                                // The activity is passed as the context for the request helper.
                                HttpPostRequest postRe = new HttpPostRequest(
                                                NongJiTongFangTongZhiXinZhiJianActivity.this);
                                final String result = postRe.httpPostRequest(all_url,
                                                params);
                                MyLog.e("tag", "结果:" + result);
                                // An empty or null reply leads to a "please upload again" toast. A
                                // reply that isn't JSON goes to the failure handler.
                                if (result == null || result.length() == 0) {

                                        handler_null.sendEmptyMessage(0);
                                        return;
                                }
                                try {
                                        JSONObject obj = new JSONObject(result);
                                        if (obj.has("ztm") == false) {
                                                handler_ztm.sendEmptyMessage(1);
                                                return;
                                        }
                                        String ztm = obj.getString("ztm");
                                        Message mess = new Message();
                                        mess.obj = ztm;
                                        handler_data.sendMessage(mess);
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler_pfail.sendEmptyMessage(2);
                                }
                        }
                });
                th.start();
        }

        /**
         * Called for a slot's take-photo action. It remembers the slot, builds a file name and
         * opens the camera app writing straight to that file. Without a GPS fix it refuses,
         * because onActivityResult stamps the photo with loc_lat and loc_lng.
         */
        @Override
        public void paizhaoclickFun(int position) {
                if (loc_lat.equals("")) {
                        Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
                        return;
                }
                // index and photo_name must survive until onActivityResult, which is why
                // onSaveInstanceState stores them in case the activity is recreated while the
                // camera is open.
                index = position;
                Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
                File path1 = new File(camera_path);
                if (!path1.exists()) {
                        path1.mkdirs();
                }
                SimpleDateFormat st = new SimpleDateFormat("yyyyMMddHHmmss");
                java.util.Date date2 = new java.util.Date(System.currentTimeMillis());
                // Names are second-resolution timestamps, so two photos taken within the same
                // second would share a file name.
                photo_name = "MT" + st.format(date2) + ".jpg";
                File file = new File(path1, photo_name);
                itent_pai.putExtra("orientation", 0);
                // "output" is the key the camera intent uses for the target URI, so the full-size
                // image is written to this file rather than returned as a thumbnail.
                itent_pai.putExtra("output", Uri.fromFile(file));
                startActivityForResult(itent_pai, 102);
        }

        /**
         * Shows the bitmap passed by the adapter full-screen. A tap on it is handled in onClick,
         * which hides it again.
         */
        @Override
        public void imageclickFun(Bitmap bitmap) {
                bigImage.setImageBitmap(bitmap);
                bigImage.setVisibility(View.VISIBLE);
        }

        /**
         * Slot index and file name of the photo currently being taken; both are set in
         * paizhaoclickFun and consumed in onActivityResult.
         */
        private int index;
        private String photo_name;
        /**
         * Shared directory on external storage for all photos. paizhaoclickFun creates it if
         * needed, and onActivityResult checks it again before writing.
         */
        private String camera_path = Environment.getExternalStorageDirectory()
                        + "/zj_image";

        /**
         * On a successful capture, shrinks the photo, draws the coordinates onto it, overwrites
         * the camera's file with the result and records the path in the slot. A cancelled capture
         * changes nothing.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {
                        String sdStatus = Environment.getExternalStorageState();
                        // Without mounted external storage the photo is dropped and the slot keeps
                        // its previous value.
                        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                                return;
                        }
                        // The camera wrote the full-size file; it is decoded downsampled here to
                        // keep memory low.
                        Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
                        if (bit == null) {
                                Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
                                return;
                        }
                        // A mutable copy is needed because text can only be drawn onto a mutable
                        // bitmap.
                        Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
                        Canvas mCanvas = new Canvas(newBit);
                        mCanvas.drawBitmap(bit, 0, 0, null);
                        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                                        | Paint.LINEAR_TEXT_FLAG);
                        textPaint.setColor(Color.RED);
                        textPaint.setTextSize(26);

                        String familyName = "宋体";
                        Typeface font = Typeface.create(familyName, Typeface.BOLD);
                        textPaint.setTypeface(font);

                        textPaint.setTextAlign(Paint.Align.LEFT);
                        // Coordinates are drawn longitude first with four decimals, 20 px from the
                        // left and with the baseline 30 px above the bottom. This format call uses
                        // the default locale, which only affects how the stamp looks.
                        mCanvas.drawText("坐标: "
                                        + String.format("%.4f",
                                                        Double.parseDouble(loc_lng))
                                        + ","
                                        + String.format("%.4f",
                                                        Double.parseDouble(loc_lat)),
                                        20, bit.getHeight() - 30, textPaint);
                        mCanvas.save(Canvas.ALL_SAVE_FLAG);

                        mCanvas.restore();
                        // The downsampled source is no longer needed once copied, so it is freed
                        // before the JPEG is encoded.
                        if (!bit.isRecycled()) {
                                bit.recycle();
                                System.gc();
                        }
                        File dir = new File(camera_path);
                        if (!dir.exists()) {
                                dir.mkdir();
                        }
                        // Same path the camera wrote to, so the stamped, smaller image replaces
                        // the original file.
                        File file = new File(dir, photo_name);
                        try {
                                BufferedOutputStream bos = new BufferedOutputStream(
                                                new FileOutputStream(file));
                                // JPEG quality 70. If the stream cannot be opened or written, the
                                // error is only printed and the slot below still records the path.
                                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                                bos.flush();
                                bos.close();
                        } catch (FileNotFoundException e) {
                                e.printStackTrace();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }

                        // Retaking a photo for a slot replaces its path and clears its server
                        // reference. Resetting upindex to 0 makes the next upload scan all slots
                        // again.
                        imageArr[index] = camera_path + "/" + photo_name;
                        upImageArr[index] = "";
                        upindex = 0;
                        mAdapter.notifyDataSetChanged();
                        MyLog.e("tag", "照片的路径:" + imageArr[index]);
                        // Builds the draft photo list: thirteen entries joined by "$", with "0"
                        // for empty slots. Example: only slot 0 set to "/p/a.jpg" gives
                        // "/p/a.jpg$0$0$0$0$0$0$0$0$0$0$0$0", which handler_chesuccess splits
                        // back.
                        String zhStr = "";
                        for (int i = 0; i < imageArr.length; i++) {
                                if (i == 0) {
                                        if (imageArr[i].equals(""))
                                                zhStr = "0";
                                        else
                                                zhStr = imageArr[i];
                                } else {
                                        if (imageArr[i].equals(""))
                                                zhStr = zhStr + "$0";
                                        else
                                                zhStr = zhStr + "$" + imageArr[i];
                                }
                        }
                        hcEditor.putString("photos", zhStr);
                        hcEditor.commit();
                        // newBit was already written to disk, so it is freed here. bit was
                        // recycled earlier, so its check below finds it already recycled.
                        if (!newBit.isRecycled()) {
                                newBit.recycle();
                                System.gc();
                        }
                        if (!bit.isRecycled()) {
                                bit.recycle();
                                System.gc();
                        }
                }
        }

        /**
         * Decodes an image at reduced size for the stamping step, or returns null when the file
         * cannot be opened.
         */
        @SuppressWarnings("deprecation")
        private Bitmap compressImageFromFile(String srcPath) {
                try {
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        // The first pass only reads the dimensions into newOpts; no pixels are
                        // loaded.
                        newOpts.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

                        int h = 0, dw = 0;
                        // The longer side is compared with 640 and the shorter with 480. For a
                        // 3000x4000 portrait photo, h = 4000/640 = 6 and dw = 3000/480 = 6, so the
                        // sample size is 6. For a 3264x2448 landscape photo both ratios are 5.
                        if (newOpts.outHeight > newOpts.outWidth) {
                                h = newOpts.outHeight / 640;
                                dw = newOpts.outWidth / 480;
                        } else {
                                h = newOpts.outHeight / 480;
                                dw = newOpts.outWidth / 640;
                        }
                        int be = 1;
                        // The smaller of the two ratios is used, so neither side is shrunk below
                        // its target.
                        if (h >= dw)
                                be = dw;
                        else
                                be = h;
                        be = (int) Math.ceil(be);
                        MyLog.e("tag", "压缩比率:" + be);
                        // An image smaller than the targets gives a ratio of 0; that case falls
                        // back to a fixed sample size of 3. Example: 400x300 gives 0, so it is
                        // decoded at 3.
                        if (be > 0) {
                                newOpts.inSampleSize = be;
                        } else {
                                newOpts.inSampleSize = 3;
                        }
                        // RGB_565 uses two bytes per pixel, which halves memory compared with the
                        // default config; the copy in onActivityResult uses the same config.
                        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                        newOpts.inPurgeable = true;
                        newOpts.inInputShareable = true;
                        newOpts.inJustDecodeBounds = false;
                        // The stream is closed only on the success path; an IOException while
                        // decoding skips the close.
                        FileInputStream is = new FileInputStream(srcPath);
                        bitmap = BitmapFactory.decodeStream(is, null, newOpts);
                        is.close();

                        return bitmap;
                } catch (FileNotFoundException e) {
                        e.printStackTrace();
                } catch (IOException e) {
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * Lookup failure of any kind only hides the overlay. The draft is not applied here, so
         * saved fields and photos are not shown.
         */
        private Handler handler_chefail = new Handler() {
                public void handleMessage(android.os.Message msg) {
                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        Toast.makeText(NongJiTongFangTongZhiXinZhiJianActivity.this, "获取信息失败",
                                        Toast.LENGTH_SHORT).show();
                };
        };
        /**
         * Fills the form after a successful vehicle lookup, merging it with the draft for this
         * vehicle.
         */
        private Handler handler_chesuccess = new Handler() {
                public void handleMessage(android.os.Message msg) {
                        String infoarr[] = (String[]) msg.obj;
                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        // A cached draft value wins over the server value for each field. The
                        // server fields arrive in the order xian, hezuoshe, chezhu, phone.
                        if (hcShare.getString("xian", "").equals("")) {
                                edit_xiangmuqu.setText(infoarr[0]);
                        } else {
                                edit_xiangmuqu.setText(hcShare.getString("xian", ""));
                        }
                        if (hcShare.getString("hezuoshe", "").equals("") == false) {
                                edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
                        } else {
                                edit_hezuoshe.setText(infoarr[1]);
                        }
                        if (hcShare.getString("name", "").equals("") == false) {
                                edit_name.setText(hcShare.getString("name", ""));
                        } else {
                                edit_name.setText(infoarr[2]);
                        }
                        if (hcShare.getString("dianhua", "").equals("") == false) {
                                edit_dianhua.setText(hcShare.getString("dianhua", ""));
                        } else {
                                edit_dianhua.setText(infoarr[3]);
                        }
                        if (hcShare.getString("beizhu", "").equals("") == false) {
                                edit_beizhu.setText(hcShare.getString("beizhu", ""));
                        }
                        // The stored photo list brings back the paths from a previous session; the
                        // server references are not stored, so those photos will be uploaded
                        // again.
                        if (hcShare.getString("photos", "").equals("") == false) {
                                String[] arr = hcShare.getString("photos", "").split(
                                                "[$]");
                                // The list always has thirteen entries because onActivityResult
                                // writes every slot, so the indexes stay within imageArr.
                                for (int i = 0; i < arr.length; i++) {
                                        if (arr[i].equals("0")) {
                                                imageArr[i] = "";
                                        } else {
                                                imageArr[i] = arr[i];
                                        }
                                }
                                mAdapter.notifyDataSetChanged();
                        }
                }
        };

        /**
         * Fetches the vehicle's owner, phone, county and cooperative on a background thread. Every
         * missing piece, bad JSON or non-zero ztm leads to handler_chefail, and a complete reply
         * leads to handler_chesuccess.
         */
        private void httpCheData() {
                if (isStop == true) {
                        return;
                }
                final Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                                // The lookup uses the preference-based server address and user id,
                                // not the fixed fuwuqi_url used for uploads.
                                String all_url = fuwuqi_qi_url
                                                + "NongJiXinXi.do?m=getOne&vhcid="
                                                + vhcid + "&u=" + uid_qi;
                                HttpGetRequest getRe = new HttpGetRequest(
                                                NongJiTongFangTongZhiXinZhiJianActivity.this);
                                // Runs off the main thread because it blocks on the network
                                // request.
                                String result = getRe.httpGetRequest(all_url);
                                MyLog.e("tag", "结果:" + result);
                                if (result == null || result.length() == 0) {
                                        handler_chefail.sendEmptyMessage(5);
                                        return;
                                }
                                try {
                                        JSONObject obj = new JSONObject(result);
                                        if (obj.has("ztm") == false) {
                                                handler_chefail.sendEmptyMessage(5);
                                                return;
                                        }
                                        String ztm = obj.getString("ztm");
                                        // Any status other than "0" is treated as failure here,
                                        // without the specific messages used for the form reply.
                                        if (ztm.equals("0") == false) {
                                                handler_chefail.sendEmptyMessage(5);
                                                return;
                                        }
                                        if (obj.has("data") == false) {
                                                handler_chefail.sendEmptyMessage(5);
                                                return;
                                        }
                                        JSONObject sobj2 = obj.getJSONObject("data");
                                        if (sobj2.has("chezhu") == false) {
                                                handler_chefail.sendEmptyMessage(5);
                                                return;
                                        }
                                        String chezhu = sobj2.getString("chezhu");
                                        // Only chezhu is checked for. If phone, xian or hezuoshe
                                        // is missing, getString throws and the catch reports it
                                        // like any other failure.
                                        String phone = sobj2.getString("phone");
                                        String xian = sobj2.getString("xian");
                                        String hezuoshe = sobj2.getString("hezuoshe");
                                        Message mess = new Message();
                                        // The array order must match the indexes read in
                                        // handler_chesuccess.
                                        mess.obj = new String[] { xian, hezuoshe, chezhu, phone };
                                        handler_chesuccess.sendMessage(mess);
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler_chefail.sendEmptyMessage(5);
                                }
                        }
                });
                th.start();
        }

        /**
         * Returns true only for a non-null context with an active network that reports both
         * connected and available.
         */
        public boolean isNetConnected(Context context) {
                if (context != null) {
                        ConnectivityManager mCnnManager = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                        // getActiveNetworkInfo is null when there is no default network, which
                        // leads to false.
                        NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
                        if (mNetInfo != null && mNetInfo.isConnected()) {
                                return mNetInfo.isAvailable();
                        }
                }
                return false;
        }

        /**
         * Lets the activity survive being recreated while the camera app is in front, so
         * onActivityResult still knows the target slot, file name, GPS position and photo paths.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // photo_name may still be null if no photo was ever started; a null string is
                // stored and restored as null.
                outState.putString("photo_name", photo_name);
                outState.putInt("index", index);
                outState.putString("loc_lat", loc_lat);
                outState.putString("loc_lng", loc_lng);
                outState.putStringArray("imageArr", imageArr);
        }

        /**
         * Stops location updates and blocks new network threads before the activity goes away.
         */
        @Override
        protected void onDestroy() {
                // Set first, so any lookup or form post requested from now on returns without
                // starting a thread.
                isStop = true;
                if (locManager != null) {
                        // Removing the listener stops further GPS callbacks that would touch this
                        // activity's views.
                        locManager.removeUpdates(gpsListener);
                        locManager = null;
                }
                if (gpsListener != null) {
                        gpsListener = null;
                }
                super.onDestroy();
        }
}
