/*
 * Runs a form screen where the user fills text fields and takes up to thirteen photos stamped with
 * the GPS position, then sends everything to a server. On start it fetches a date value and then
 * record details, and fills each field from a SharedPreferences draft named after the bz and dkid
 * extras, falling back to the server values when the draft is empty. TextWatchers write every edit
 * back to that draft. The upload button sends the filled photo slots one per background thread;
 * each result comes back on a Handler, and each success starts the next slot. After the last slot
 * the form is posted with the collected photo ids, while upindex and the parallel arrays imageArr
 * and upImageArr carry the progress between these calls.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.Manifest;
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
import android.provider.MediaStore;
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
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.DiKuaiShenSongZhiJianBaseAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 地块深松质检页面
public class DiKuaiShenSongXinZhiJianActivity extends Activity implements View.OnClickListener,
        DiKuaiShenSongZhiJianBaseAdapter.MyDiKuaiSSZhaoPianListener {

    /**
     * Title bar view whose text is set to the screen title in onCreate.
     */
    private TextView biaotiText;
    /**
     * rightText1 (biaoti_title_rightbutton2) becomes the upload button; rightText2
     * (biaoti_title_rightbutton1) is hidden.
     */
    private TextView rightText1, rightText2;
    /**
     * Back arrow; onClick finishes the activity when it is tapped.
     */
    private ImageView blackImage;

    /**
     * fuwuqi_url comes from PublicClass.TDFUWUQI and is the base for the photo upload and the form
     * post. fuwuqi_qi_url is read from the fuwuqi_name_url preferences; it is the base for both
     * lookups and is also sent as host_url.
     */
    private String fuwuqi_url, fuwuqi_qi_url;
    /**
     * uid_qi is read from the userid preferences and uid_rgzj from the rgzjzhlogin_success
     * preferences. They are sent as u or host_u in the requests.
     */
    private String uid_qi, uid_rgzj;

    /**
     * Date line, raw GPS coordinates line, and reverse-geocoded address line.
     */
    private TextView text_riqi, text_weizhi, text_weizhi2;

    /**
     * Form fields. Each one has a TextWatcher that mirrors its text into hcShare under a fixed
     * key.
     */
    private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua,
            edit_zjmj, edit_zjrq, edit_zysj, edit_beizhu;

    /**
     * The list shows one row per photo slot; rows call paizhaoclickFun and imageclickFun through
     * the listener interface.
     */
    private ListView mListView;
    private DiKuaiShenSongZhiJianBaseAdapter mAdapter;

    /**
     * blackView and proBar are shown together while a request runs and hidden together by every
     * result handler.
     */
    private View blackView;
    private ProgressBar proBar;
    /**
     * Full-screen preview filled by imageclickFun; tapping it hides it again.
     */
    private ImageView bigImage;

    /**
     * GPS updates are requested here and removed in onDestroy.
     */
    private LocationManager locManager;
    private LocationListener gpsListener;

    /**
     * Created fresh in each fanbianmaFun call; op holds the converted point that is queried.
     */
    private GeoCoder geoCoder;
    private ReverseGeoCodeOption op;

    /**
     * Stay empty until the first GPS fix. An empty loc_lat blocks both uploading and taking
     * photos, because the stamp needs a number to parse.
     */
    private String loc_lat = "", loc_lng = "";
    /**
     * Set on the first fix so the reverse geocode runs only once per activity instance.
     */
    private boolean isFanMa = false;

    /**
     * Thirteen photo slots holding local file paths, with "" marking an empty slot. The same array
     * object is handed to the adapter in onCreate, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private String[] imageArr = {"", "", "", "", "", "", "", "", "", "", "",
            "", ""};
    /**
     * Server ids for the same thirteen slots, filled from the second comma part of each upload
     * reply. This array is not kept in the saved instance state.
     */
    private String[] upImageArr = {"", "", "", "", "", "", "", "", "", "", "",
            "", ""};

    /**
     * vhcid goes into the getOne lookup URL; dkid is sent as alias and also names the draft
     * preferences file.
     */
    private String dkid, vhcid;

    /**
     * Appended to fuwuqi_url to form the form-post endpoint.
     */
    private String upload_url = "NZhijian.do"; // 上传

    /**
     * Index of the next slot to upload; imageArr.length (13) means no photo is left to send. For
     * example, with slots 2 and 7 filled and upindex 0, a tap sets upindex to 2, and that success
     * moves it to 7.
     */
    private int upindex = 0;

    /**
     * Set in onDestroy; upJiBenXinXi, httpCheData and httpDiKuaiZuoYeTime check it before starting
     * a thread.
     */
    private Boolean isStop = false;

    /**
     * Draft storage keyed "xian", "hezuoshe", "name", "dianhua", "zjmj", "zysj", "zjrq", "beizhu"
     * and "photos". These keys must match the ones written by the TextWatchers, read in
     * handler_chesuccess and cleared in handler_data.
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;

    /**
     * Both come from intent extras; zjms is the default for the zjmj field when the draft has
     * none.
     */
    private String biaozhi, zjms;
    /**
     * photo_name and index describe the capture in progress between paizhaoclickFun and
     * onActivityResult. Both are saved in onSaveInstanceState.
     */
    private String photo_name;
    private int index;
    /**
     * Directory on external storage where captured photos are written and later overwritten with
     * the stamped copy.
     */
    private String camera_path = Environment.getExternalStorageDirectory()
            + "/zj_image";

    /**
     * Filled by httpDiKuaiZuoYeTime with each '-' turned into '.'. It stays "" when that request
     * fails, and handler_chesuccess uses it as the zysj default.
     */
    private String dkzysj = ""; // 地块作业时间

    /**
     * Upload failure leaves upindex on the failed slot, so the next tap retries from that slot
     * without resending the earlier ones.
     */
    private Handler handler_pfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                            "上传失败,请重新上传", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Runs on the main thread after a slot uploads. It stores the returned id, then either starts
     * the next filled slot or posts the form. Example: slots 0 and 4 filled; after slot 0 the loop
     * from 1 stops at 4, and after slot 4 the loop runs to 13 and the form is sent.
     */
    private Handler handler_psucc = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // uploadImage only posts replies that split into exactly two comma parts, so arr[1]
            // exists here.
            String result_s = (String) msg.obj;

            String[] arr = result_s.split(",");

            // 存储上传返回的图片标识
            upImageArr[upindex] = arr[1];

            // 判断上传完毕或者上传下一张

            int next = upindex + 1;

            int i;
            // Searches forward from the slot after the one just sent; empty slots are skipped.
            for (i = next; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }

            // No filled slot remains, so upindex is marked as finished before the form post
            // starts.
            if (i == imageArr.length) {
                upindex = imageArr.length;

                // 上传基本信息
                upJiBenXinXi();

            } else {
                uploadImage();
            }

        }

    };

    /**
     * Form post got a null or empty reply: hide the overlay and keep the uploaded ids for a retry.
     */
    private Handler handler_null = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // 13 equals imageArr.length; unless a photo is taken since, the next tap on upload skips
            // every photo and resends only the basic info with the ids already in upImageArr.
            upindex = 13;
            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                            "返回数据为null,请重新上传", Toast.LENGTH_SHORT)
                    .show();

        }

    };

    /**
     * Form post reply lacked ztm or was not JSON; upindex is moved past all slots so a retry
     * resends only the form.
     */
    private Handler handler_ztm = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // 13 equals imageArr.length, so the next upload tap goes straight to upJiBenXinXi
            // unless a new photo lowers upindex.
            upindex = 13;
            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                            "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT)
                    .show();

        }

    };

    /**
     * Handles a form-post reply that carried ztm. For every code, the photos already uploaded are
     * not resent on retry.
     */
    private Handler handler_data = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Set before the ztm check, so even a failed code leaves photo uploads marked done.
            upindex = 13;

            String ztm = (String) msg.obj;

            // Codes other than the listed ones, and other than "0", fall to the generic message
            // showing the raw ztm.
            if (ztm.equals("001101")) {
                Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                                "用户登录超时", Toast.LENGTH_SHORT)
                        .show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                                "参数错误", Toast.LENGTH_SHORT)
                        .show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                                "无效访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (ztm.equals("0")) {
                // On "0" each draft key is reset to "". handler_chesuccess treats "" as absent, so
                // reopening the same record starts from server values and no photos.
                hcEditor.putString("xian", "");
                hcEditor.putString("hezuoshe", "");
                hcEditor.putString("name", "");
                hcEditor.putString("dianhua", "");
                hcEditor.putString("zjmj", "");
                hcEditor.putString("zysj", "");
                hcEditor.putString("zjrq", "");
                hcEditor.putString("beizhu", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                                "上传成功", Toast.LENGTH_SHORT)
                        .show();

                // Closing only on "0" keeps the form and its photos on screen for any other code.
                finish();
            } else {
                Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                                "ztm为:" + ztm + ",上传失败",
                                Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     * Record lookup failed. Only handler_chesuccess copies the draft into the fields, so after
     * this path the fields keep whatever the layout gave them.
     */
    private Handler handler_chefail = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                            "获取信息失败", Toast.LENGTH_LONG).show();

        }

    };

    /**
     * Fills the form once the record lookup succeeds. For each field a non-empty draft value wins;
     * otherwise the server value, zjms or dkzysj is used. zjrq and beizhu come only from the
     * draft. Each setText fires that field's TextWatcher, which writes the shown value back into
     * the draft.
     */
    private Handler handler_chesuccess = new Handler() {

        public void handleMessage(Message msg) {

            // arr holds xian, hezuoshe, chezhu, phone in that order, as httpCheData sends them.
            String[] arr = (String[]) msg.obj;

            // The overlay was shown in onCreate before the request chain; it is hidden here at the
            // end of that chain.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

            if (!hcShare.getString("xian", "").equals("")) {
                edit_xiangmuqu.setText(hcShare.getString("xian", ""));
            } else {
                edit_xiangmuqu.setText(arr[0]);
            }

            if (!hcShare.getString("hezuoshe", "").equals("")) {
                edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
            } else {
                edit_hezuoshe.setText(arr[1]);
            }

            if (!hcShare.getString("name", "").equals("")) {
                edit_name.setText(hcShare.getString("name", ""));
            } else {
                edit_name.setText(arr[2]);
            }

            if (!hcShare.getString("dianhua", "").equals("")) {
                edit_dianhua.setText(hcShare.getString("dianhua", ""));
            } else {
                edit_dianhua.setText(arr[3]);
            }

            if (!hcShare.getString("zjmj", "").equals("")) {
                edit_zjmj.setText(hcShare.getString("zjmj", ""));
            } else {
                edit_zjmj.setText(zjms);
            }

            if (!hcShare.getString("zysj", "").equals("")) {
                edit_zysj.setText(hcShare.getString("zysj", ""));
            } else {
                edit_zysj.setText(dkzysj);
            }

            // zjrq and beizhu have no server default, so an empty draft leaves them as laid out.
            if (!hcShare.getString("zjrq", "").equals("")) {
                edit_zjrq.setText(hcShare.getString("zjrq", ""));
            }

            if (!hcShare.getString("beizhu", "").equals("")) {
                edit_beizhu.setText(hcShare.getString("beizhu", ""));
            }

            // The photos draft has the same shape onActivityResult writes: slot values joined by
            // '$', with "0" for an empty slot.
            if (!hcShare.getString("photos", "").equals("")) {

                // "[$]" is a regex character class matching a literal '$'. For example, "0$p$0"
                // splits into "0", "p", "0", and each part fills the slot at the same position.
                String[] photoArr = hcShare.getString("photos", "").split("[$]");

                // Slots beyond the number of parts keep their current value, which may have been
                // restored from the saved instance state.
                for (int i = 0; i < photoArr.length; i++) {
                    if (photoArr[i].equals("0")) {
                        imageArr[i] = "";
                    } else {
                        imageArr[i] = photoArr[i];
                    }
                }

                // The adapter shows imageArr, so it must be told the slots changed.
                mAdapter.notifyDataSetChanged();
            }

        }

    };
    /**
     * A failed date lookup still continues to the record lookup, with dkzysj left as "".
     */
    private Handler handler_dkfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                    "获取地块作业时间失败", Toast.LENGTH_LONG).show();

            httpCheData();

        }

    };

    /**
     * Second step of the start-up chain: httpDiKuaiZuoYeTime succeeds, then httpCheData runs.
     */
    private Handler handler_dksuccess = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            httpCheData();

        }
    };

    /**
     * Builds the screen, restores any pending capture, starts GPS and the start-up requests, and
     * attaches the draft-saving TextWatchers last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        // After a recreate, for example while the camera app was in front, the pending slot, file
        // name, coordinates and photo paths are restored. This happens before the adapter is
        // built, so the adapter receives the restored array.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index");
            photo_name = savedInstanceState.getString("photo_name");
            loc_lat = savedInstanceState.getString("loc_lat", "");
            loc_lng = savedInstanceState.getString("loc_lng", "");
            imageArr = savedInstanceState.getStringArray("imageArr");
        }

        // Initialises the map SDK that fanbianmaFun later uses through CoordinateConverter and
        // GeoCoder.
        SDKInitializer.initialize(this.getApplicationContext());

        setContentView(R.layout.dikuaishengengzhaopian);

        // The server base and user ids are read once here; a missing value becomes "".
        SharedPreferences fuwuqi_sh = getSharedPreferences("fuwuqi_name_url",
                Context.MODE_PRIVATE);
        fuwuqi_qi_url = fuwuqi_sh.getString("fuwuqi_url", "");

        SharedPreferences userid_shar = getSharedPreferences("userid",
                Context.MODE_PRIVATE);
        uid_qi = userid_shar.getString("userid", "");

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        SharedPreferences sh = getSharedPreferences(
                "rgzjzhlogin_success", Context.MODE_PRIVATE);
        uid_rgzj = sh.getString("userid", "");

        // Any missing extra is null; biaozhi and dkid are concatenated into the preferences name
        // below.
        Intent itent = getIntent();
        vhcid = itent.getStringExtra("vhcid");
        dkid = itent.getStringExtra("dkid");
        zjms = itent.getStringExtra("zjms");
        biaozhi = itent.getStringExtra("bz");

        // One draft file per bz and dkid pair, so drafts for different records do not mix.
        hcShare = getSharedPreferences("qipingtaidkshensongzjhc" + biaozhi
                + dkid, Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("质检地块");

        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);

        // The second right-hand title button becomes the upload button and the first is hidden, so
        // the empty biaoti_title_rightbutton1 case in onClick is never reached through it.
        rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
        rightText1.setText("上传");
        rightText1.setOnClickListener(this);
        rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
        rightText2.setVisibility(View.GONE);

        text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
        text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
        text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);

        edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
        edit_hezuoshe = (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
        edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
        edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);

        edit_zjmj = (EditText) findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
        edit_zjrq = (EditText) findViewById(R.id.nongjichezhaopian_edit_zhijianriqi);
        edit_zysj = (EditText) findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
        edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);

        mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
        // Passing this as the listener routes row taps to paizhaoclickFun and imageclickFun.
        mAdapter = new DiKuaiShenSongZhiJianBaseAdapter(DiKuaiShenSongXinZhiJianActivity.this,
                imageArr, this, fuwuqi_url);
        mListView.setAdapter(mAdapter);

        // Overlay and spinner used by every network step; hidden again only by the handlers.
        blackView = findViewById(R.id.nongjichezhaopian_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);

        bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
        bigImage.setOnClickListener(this);

        // A disabled GPS provider only produces a warning; updates are still requested below.
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // 判断GPS是否被打开

        if (!locManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this, "请打开GPS定位",
                    Toast.LENGTH_LONG).show();
        }

        // 实现GPS监听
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

            // Each fix replaces the coordinates, so the stamp and the form post use the latest
            // fix.
            @Override
            public void onLocationChanged(Location loc) {

                // Locale.US keeps '.' as the decimal separator, which Double.parseDouble in
                // fanbianmaFun and onActivityResult needs. For example, a latitude of 39.9087654
                // becomes "39.908765".
                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());

                text_weizhi.setText("定位(GPS):" + loc_lat
                        + "---" + loc_lng);

                MyLog.e("tag", loc_lat + "--" + loc_lng);

                // Only the first fix triggers fanbianmaFun; later fixes update just the coordinate
                // line.
                if (isFanMa == false) {
                    isFanMa = true;

                    fanbianmaFun();

                }

            }
        };

        // Without a location permission it is requested first and updates start once it is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 103 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        } else {
            // Asks for a GPS fix every 2000 ms with a 0 m minimum distance, so the listener fires
            // on each fix, even with no movement.
            locManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 2000, 0,
                    gpsListener);

            text_weizhi.setText("GPS定位中......");
        }

        // The date is only displayed; the zjrq field is not filled from it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);

        text_riqi.setText("日期:" + str);

        // Without a network neither start-up request runs, so no draft or server value reaches the
        // fields.
        if (!isNetConnected(DiKuaiShenSongXinZhiJianActivity.this)) {
            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this, "请连接网络",
                    Toast.LENGTH_LONG).show();
        } else {

            // The overlay stays up through the whole chain httpDiKuaiZuoYeTime, then httpCheData,
            // then handler_chesuccess or handler_chefail.
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);

            // httpCheData is started only from the two date-lookup handlers, so this call also
            // triggers the record lookup.
            httpDiKuaiZuoYeTime();
        }

        // 项目县
        edit_xiangmuqu.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the text commits the whole draft again, synchronously, on the
                // main thread.
                hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
                hcEditor.commit();
            }
        });

        // 合作社
        edit_hezuoshe.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Key "hezuoshe" is also read in handler_chesuccess and cleared in handler_data.
                hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
                hcEditor.commit();
            }
        });

        // 姓名
        edit_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Stored under "name" while the form post sends this field as xingming.
                hcEditor.putString("name", edit_name.getText().toString());
                hcEditor.commit();
            }
        });

        // 电话
        edit_dianhua.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Stored under "dianhua", the same name the form post uses.
                hcEditor.putString("dianhua", edit_dianhua.getText().toString());
                hcEditor.commit();
            }
        });

        // 质检面积
        edit_zjmj.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Changes here replace the zjms default on the next load, because a non-empty
                // draft wins.
                hcEditor.putString("zjmj", edit_zjmj.getText().toString());
                hcEditor.commit();
            }
        });

        // 作业时间
        edit_zysj.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Changes here replace the dkzysj default on the next load.
                hcEditor.putString("zysj", edit_zysj.getText().toString());
                hcEditor.commit();
            }
        });

        // 质检日期
        edit_zjrq.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The draft is the only source for this field when the form is reopened.
                hcEditor.putString("zjrq", edit_zjrq.getText().toString());
                hcEditor.commit();
            }
        });

        // 备注
        edit_beizhu.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The draft is the only source for this field when the form is reopened; the form
                // post sends it as biezhu.
                hcEditor.putString("beizhu", edit_beizhu.getText().toString());
                hcEditor.commit();
            }
        });

    }

    /**
     * Handles the back arrow, the upload button and the preview image; the upload case validates
     * the form before starting the photo chain.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.biaoti_titleblack_image:
                finish();
                break;
            // This button is hidden in onCreate, so the case does nothing.
            case R.id.biaoti_title_rightbutton1:

                break;
            // Checks run in this order: network, location fix, required fields, then '$' in text
            // fields. The first failure shows a message and stops before the overlay appears.
            case R.id.biaoti_title_rightbutton2:

                // 判断网络是否连接
                boolean isCon = isNetConnected(DiKuaiShenSongXinZhiJianActivity.this);

                // Returning here leaves upindex and all slots untouched.
                if (!isCon) {
                    Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The form sends loc_lat and loc_lng, so a fix is required before anything is
                // sent.
                if (loc_lat.equals("")) {
                    Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                            "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only these four fields are required; zjmj, zjrq, zysj and beizhu may be empty.
                if (edit_xiangmuqu.getText().toString().length() == 0
                        || edit_hezuoshe.getText().toString().length() == 0
                        || edit_name.getText().toString().length() == 0
                        || edit_dianhua.getText().toString().length() == 0) {

                    Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                                    "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT)
                            .show();

                    return;
                }

                // The four required fields and beizhu are rejected if they contain '$'; zjmj, zjrq
                // and zysj are not checked.
                boolean is_one = edit_xiangmuqu.getText().toString()
                        .contains("$");
                boolean is_two = edit_hezuoshe.getText().toString()
                        .contains("$");
                boolean is_three = edit_name.getText().toString()
                        .contains("$");
                boolean is_four = edit_dianhua.getText().toString()
                        .contains("$");

                if (is_one || is_two || is_three || is_four) {
                    Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this,
                                    "不能含有$符号", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (edit_beizhu.getText().toString().length() != 0) {
                    boolean is_fot = edit_beizhu.getText().toString()
                            .contains("$");
                    if (is_fot) {
                        Toast.makeText(
                                        DiKuaiShenSongXinZhiJianActivity.this,
                                        "备注不能含有$符号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // From here on, the overlay is hidden only by one of the result handlers.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);

                int i;
                // Starts from upindex, so slots already uploaded before an interruption are
                // skipped. Example: upindex 0 with only slot 5 filled sets upindex to 5.
                for (i = upindex; i < imageArr.length; i++) {
                    if (!imageArr[i].equals("")) {
                        upindex = i;
                        break;
                    }
                }
                // i reaches 13 when no filled slot exists at or after upindex; upindex is 13 after
                // the post-photo handlers. Either way only the form is posted.
                if (i == imageArr.length || upindex == imageArr.length) { // 上传基本信息
                    upJiBenXinXi();
                } else {
                    uploadImage();
                }

                break;

            // Closing the preview swaps in the placeholder drawable so the ImageView stops holding
            // the photo bitmap.
            case R.id.nongjichezhaopian_bigimage:
                bigImage.setImageResource(R.drawable.moren);
                System.gc();
                bigImage.setVisibility(View.GONE);
                break;

        }

    }

    // 上传图片
    private void uploadImage() {

        // The upload runs off the main thread and reports only through handler_pfail or
        // handler_psucc, both of which run back on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Photos go to FileUploadServlet under fuwuqi_url, not under fuwuqi_qi_url.
                String RequestURL = fuwuqi_url + "FileUploadServlet";

                // upindex is read when the thread runs; it points at a filled slot because both
                // callers set it just before.
                File file = new File(imageArr[upindex]);

                String res = UploadImageUtil.uploadFile(file, RequestURL);

                MyLog.e("tag", "res:" + res);

                // A reply of "重新上传" counts as a failure.
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    String[] arr = res.split(",");
                    // Any other reply counts as success only if it splits into exactly two comma
                    // parts; the second part becomes the slot's id.
                    if (arr.length == 2) {
                        Message mess = new Message();
                        mess.obj = res;
                        handler_psucc.sendMessage(mess);
                    } else {
                        handler_pfail.sendEmptyMessage(2);
                    }
                }

            }
        }).start();

    }

    // 上传基本信息
    private void upJiBenXinXi() {

        // After onDestroy no post is started, and the overlay stays as it is.
        if (!isStop) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // The form is posted to fuwuqi_url plus "NZhijian.do".
                    String all_url = fuwuqi_url + upload_url;

                    // Builds thirteen '$'-joined parts from upImageArr, with "0" for each slot
                    // without an id. For example, with only slot 1 uploaded as id k, the result is
                    // "0$k" followed by eleven "$0".
                    String zhStr = "";

                    for (int i = 0; i < upImageArr.length; i++) {

                        // 以$分隔,无图片的位置为0

                        if (i == 0) {
                            if (upImageArr[i].equals("")) {
                                zhStr = "0";
                            } else {
                                zhStr = upImageArr[i];
                            }
                        } else {
                            if (upImageArr[i].equals("")) {
                                zhStr = zhStr + "$0";
                            } else {
                                zhStr = zhStr + "$" + upImageArr[i];
                            }
                        }

                    }

                    // The constant fields are m=check, id=0, leixing=2 and zuoye=1; the rest come
                    // from the form, the location, the photo ids and the ids read in onCreate.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "check"));
                    params.add(new BasicNameValuePair("id", "0"));
                    params.add(new BasicNameValuePair("xian",edit_xiangmuqu
                                    .getText().toString()));
                    params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe
                                    .getText().toString()));
                    params.add(new BasicNameValuePair("xingming", edit_name
                            .getText().toString()));
                    params.add(new BasicNameValuePair("dianhua", edit_dianhua
                            .getText().toString()));
                    // These are the raw GPS strings with six decimals, not the map SDK coordinates
                    // used for reverse geocoding.
                    params.add(new BasicNameValuePair("lng", loc_lng));
                    params.add(new BasicNameValuePair("lat", loc_lat));
                    params.add(new BasicNameValuePair("leixing", "2"));
                    params.add(new BasicNameValuePair("zuoye", "1"));
                    params.add(new BasicNameValuePair("biezhu", edit_beizhu
                            .getText().toString()));
                    params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText()
                            .toString()));
                    params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText()
                            .toString()));
                    params.add(new BasicNameValuePair("zysj", edit_zysj.getText()
                            .toString()));
                    // A slot that had a photo but whose upload never succeeded is sent as "0"
                    // here, like an empty slot.
                    params.add(new BasicNameValuePair("photos", zhStr));
                    // dkid is sent as alias, the same value that names the draft file.
                    params.add(new BasicNameValuePair("alias", dkid));
                    params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
                    params.add(new BasicNameValuePair("host_u", uid_qi));
                    params.add(new BasicNameValuePair("u", uid_rgzj));

                    // The request runs on this worker thread; only the Handlers touch views.
                    HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenSongXinZhiJianActivity.this);

                    String result = postRe.httpPostRequest(all_url, params);

                    MyLog.e("tag", "结果:" + result);

                    // A null or empty reply is reported separately from a reply without ztm; a
                    // reply that is not JSON goes to handler_ztm.
                    if (result == null || result.length() == 0) {
                        handler_null.sendEmptyMessage(0);

                        return;
                    }
                    try {

                        // A reply that is not JSON throws and lands in handler_ztm.
                        JSONObject obj = new JSONObject(result);

                        // Only the presence of ztm is checked here; handler_data decides what each
                        // value means.
                        if (obj.has("ztm")) {
                            String ztm = obj.getString("ztm");

                            Message mess = new Message();
                            mess.obj = ztm;
                            handler_data.sendMessage(mess);

                        } else {

                            handler_ztm.sendEmptyMessage(1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_ztm.sendEmptyMessage(1);
                    }

                }
            }).start();
        }
    }

    /**
     * Adapter callback for the camera button of a row. It records the slot, creates the photo
     * directory, and asks the camera app to write a full-size image to a timestamped file.
     */
    @Override
    public void paizhaoclickFun(int position) {

        // The stamp in onActivityResult parses loc_lng and loc_lat, so a capture is refused until
        // the first fix.
        if (loc_lat.equals("")) {
            Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this, "定位成功后再拍照",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // index must survive until onActivityResult, so it is also saved in onSaveInstanceState.
        index = position;

        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // mkdirs creates any missing parent directories before the camera app is asked to write
        // into the folder.
        File path1 = new File(camera_path);
        if (!path1.exists()) {
            path1.mkdirs();
        }

        // File names have one-second resolution, for example MT followed by fourteen digits and
        // .jpg; two captures in the same second share a name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);

        photo_name = "MT" + str + ".jpg";

        File file = new File(path1, photo_name);

        // "orientation" is an extra passed as given; the result handling does not read it back.
        itent_pai.putExtra("orientation", 0);

        // With EXTRA_OUTPUT the camera writes its image to this file, and onActivityResult reads
        // that file by the same directory and photo_name.
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        // onActivityResult handles any RESULT_OK the same way and does not look at request code
        // 102.
        startActivityForResult(itent_pai, 102);

    }

    /**
     * Adapter callback that shows the given bitmap full-screen until the preview is tapped.
     */
    @Override
    public void imageclickFun(Bitmap bitmap) {
        bigImage.setImageBitmap(bitmap);
        bigImage.setVisibility(View.VISIBLE);
    }

    /**
     * For a finished capture, decodes a downsampled copy and draws the coordinates on it. It
     * overwrites the camera file with that copy, records the path in the slot, and saves the photo
     * list to the draft.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the slot unchanged.
        if (resultCode == RESULT_OK) {
            // Without mounted external storage the captured file cannot be read, so the slot stays
            // as it was.
            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                Toast.makeText(DiKuaiShenSongXinZhiJianActivity.this, "sd卡不存在",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // photo_name may have been restored from the saved instance state if the activity was
            // recreated while the camera was open.
            Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
            // A null result means the file could not be opened; nothing changes and no message is
            // shown.
            if (bit == null) {
                return;
            }

            // 在图片上写字
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);

            // Canvas needs a mutable bitmap, which is why the decoded image is copied with the
            // mutable flag before drawing.
            Canvas mCanvas = new Canvas(newBit);

            mCanvas.drawBitmap(bit, 0, 0, null);

            // The stamp is red, bold, 26 px text, left-aligned.
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setColor(Color.RED);

            int text_size = 26;

            textPaint.setTextSize(text_size);
            Typeface typeFace = Typeface.create("宋体", Typeface.BOLD);
            textPaint.setTypeface(typeFace);
            textPaint.setTextAlign(Paint.Align.LEFT);

            // The stamp shows longitude then latitude at four decimals, 20 px from the left and 30
            // px above the bottom edge. For example, 116.397128 is drawn as 116.3971.
            mCanvas.drawText("坐标: "
                            + String.format("%.4f", Double.parseDouble(loc_lng)) + ","
                            + String.format("%.4f", Double.parseDouble(loc_lat)), 20,
                    bit.getHeight() - 30, textPaint);

            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();

            // The source bitmap is no longer needed once the copy holds the stamped pixels.
            if (bit.isRecycled() == false) {
                bit.recycle();
                System.gc();
            }

            File dir = new File(camera_path);

            if (!dir.exists()) {
                dir.mkdir();
            }
            // Same path as the camera file, so the full-size original is replaced by the smaller
            // stamped JPEG.
            File file = new File(dir, photo_name);

            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                // JPEG quality 70; if writing fails, the exception is printed and the slot is
                // still set below.
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);

                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The slot now points at the stamped file, and the adapter shows it after the notify
            // below.
            imageArr[index] = camera_path + "/" + photo_name;
            // A new photo in an earlier slot pulls upindex back so the next tap uploads it. For
            // example, after a form failure set upindex to 13, retaking slot 3 sets it to 3. Every
            // later filled slot is then uploaded again and gets a new id.
            upindex = Math.min(upindex, index);

            mAdapter.notifyDataSetChanged();

            MyLog.e("tag", "照片的路径:" + imageArr[index]);

            // 保存路径
            String zhStr = "";
            // This uses the same '$'-joined format with "0" placeholders that handler_chesuccess
            // splits, but it stores local paths rather than server ids.
            for (int i = 0; i < imageArr.length; i++) {

                if (i == 0) {
                    if (imageArr[i].equals("")) {
                        zhStr = "0";
                    } else {
                        zhStr = imageArr[i];
                    }
                } else {
                    if (imageArr[i].equals("")) {
                        zhStr = zhStr + "$0";
                    } else {
                        zhStr = zhStr + "$" + imageArr[i];
                    }
                }
            }
            // Photos taken while offline or before an upload thus survive closing the screen,
            // through the draft.
            hcEditor.putString("photos", zhStr);
            hcEditor.commit();

            // newBit has been written to disk and is no longer referenced by any view.
            if (newBit.isRecycled() == false) {
                newBit.recycle();
                System.gc();
            }

            // bit was already recycled after drawing, so this check finds it recycled and does
            // nothing.
            if (bit.isRecycled() == false) {
                bit.recycle();
                System.gc();
            }

        }

    }

    // 进行图片压缩
    private Bitmap compressImageFromFile(String srcPath) {

        // Reads the image size first, picks a sample size against a 640×480 target, then decodes
        // the pixels with that sample size in RGB_565.
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels.
            newOpts.inJustDecodeBounds = true; // 只读边,不读内容
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

            // ow and oh stay -1 if the file cannot be decoded; the ratios below are then 0 and
            // sample size 3 is used.
            int ow, oh;
            ow = newOpts.outWidth;
            oh = newOpts.outHeight;

            // 比例
            int hb, wb;
            // The long side is measured against 640 and the short side against 480, whichever way
            // the photo is turned.
            if (oh > ow) {
                // These are int divisions, so each ratio is already whole before Math.ceil.
                // Example: portrait 3264×2448 gives hb = 3264/640 = 5 and wb = 2448/480 = 5.
                hb = (int) Math.ceil(oh / 640);
                wb = (int) Math.ceil(ow / 480);
            } else {
                // Example: landscape 4000×3000 gives hb = 3000/480 = 6 and wb = 4000/640 = 6.
                hb = (int) Math.ceil(oh / 480);
                wb = (int) Math.ceil(ow / 640);
            }

            // 取较小的比例
            int bb;
            // The smaller ratio is used, which keeps more pixels of the two choices.
            if (hb >= wb) {
                bb = wb;
            } else {
                bb = hb;
            }

            MyLog.e("tag", "压缩比率:" + bb);

            // The decoder treats sample sizes as powers of two, so 5 acts as 4 and 6 acts as 4.
            if (bb > 0) {
                newOpts.inSampleSize = bb;
            } else {
                // A ratio of 0 happens when one side is below 640 or 480; such small images are
                // still sampled by 3, which the decoder treats as 2.
                newOpts.inSampleSize = 3;
            }

            // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;

            // The pixels are decoded again from a fresh stream, because the bounds pass produced
            // no bitmap.
            FileInputStream is = new FileInputStream(srcPath);

            bitmap = BitmapFactory.decodeStream(is, null, newOpts);

            is.close();

            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when the file cannot be opened or closed; onActivityResult checks for it.
        return null;

    }

    /**
     * Fetches the record behind vhcid and passes xian, hezuoshe, chezhu and phone to
     * handler_chesuccess; any other outcome goes to handler_chefail.
     */
    private void httpCheData() {

        // After onDestroy the lookup is skipped and the overlay from onCreate is left as it is.
        if (!isStop) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // This is a GET with query parameters m=getOne, vhcid and u, built on
                    // fuwuqi_qi_url.
                    String all_url = fuwuqi_qi_url
                            + "NongJiXinXi.do?m=getOne&vhcid=" + vhcid + "&u="
                            + uid_qi;

                    HttpGetRequest getRe = new HttpGetRequest(DiKuaiShenSongXinZhiJianActivity.this);

                    String result = getRe.httpGetRequest(all_url);

                    MyLog.e("tag", "结果:" + result);

                    // A JSON error ends in handler_chefail too.
                    if (result == null || result.length() == 0) {
                        handler_chefail.sendEmptyMessage(5);
                        return;
                    }
                    try {

                        JSONObject obj = new JSONObject(result);

                        // Success needs ztm equal to "0", a data object, and a chezhu key inside
                        // it.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            if (obj.has("data")) {
                                JSONObject obj2 = obj.getJSONObject("data");
                                if (obj2.has("chezhu")) {
                                    String chezhu = obj2.getString("chezhu");
                                    // getString throws if phone, xian or hezuoshe is missing, and
                                    // the catch below turns that into handler_chefail.
                                    String phone = obj2.getString("phone");
                                    String xian = obj2.getString("xian");
                                    String hezuoshe = obj2.getString("hezuoshe");

                                    Message mess = new Message();

                                    // The order here must match the indexes 0 to 3 that
                                    // handler_chesuccess reads.
                                    mess.obj = new String[] {xian, hezuoshe, chezhu, phone};

                                    handler_chesuccess.sendMessage(mess);

                                } else {
                                    handler_chefail.sendEmptyMessage(5);
                                }
                            } else {
                                handler_chefail.sendEmptyMessage(5);
                            }
                        } else {
                            handler_chefail.sendEmptyMessage(5);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_chefail.sendEmptyMessage(5);
                    }

                }
            }).start();
        }
    }

    /**
     * Asks DeepAreaZone.do for the value tied to dkid. On success it stores it in dkzysj; both
     * outcomes then lead to httpCheData through their handlers.
     */
    private void httpDiKuaiZuoYeTime() {

        if (!isStop) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // This is a POST with m=getJobDateByAlias, alias and u, built on
                    // fuwuqi_qi_url.
                    String all_url = fuwuqi_qi_url + "DeepAreaZone.do";

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "getJobDateByAlias"));
                    params.add(new BasicNameValuePair("alias", dkid));
                    params.add(new BasicNameValuePair("u", uid_qi));

                    HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenSongXinZhiJianActivity.this);

                    String result = postRe.httpPostRequest(all_url, params);

                    MyLog.e("tag", "结果:" + result);

                    if (result == null || result.length() == 0) {
                        handler_dkfail.sendEmptyMessage(5);

                        return;
                    }
                    try {

                        JSONObject obj = new JSONObject(result);

                        // Any ztm other than "0", or no ztm at all, goes to handler_dkfail.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {

                            // isNull also rejects a JSON null, which getString would otherwise
                            // return as the text "null".
                            if (obj.has("data") && !obj.isNull("data")) {

                                String data = obj.getString("data");

                                // dkzysj is written on this worker thread and read in
                                // handler_chesuccess after handler_dksuccess has run on the main
                                // thread.
                                dkzysj = data.replace("-", ".");

                                MyLog.e("tag", "----" + dkzysj);

                                handler_dksuccess.sendEmptyMessage(6);
                            } else {
                                handler_dkfail.sendEmptyMessage(5);
                            }

                        } else {
                            handler_dkfail.sendEmptyMessage(5);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_dkfail.sendEmptyMessage(5);
                    }

                }
            }).start();

        }
    }

    /**
     * Returns true only when a context is given and its active network exists, is connected and is
     * available.
     */
    public boolean isNetConnected(Context context) {

        if (context != null) {

            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when no network is active, which the check below
            // covers.
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();

            if (mNetInfo != null && mNetInfo.isConnected()) {

                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Converts the GPS fix to the map SDK's coordinates and asks GeoCoder for an address, which
     * the listener shows in text_weizhi2.
     */
    private void fanbianmaFun() {

        // The strings were formatted with Locale.US, so they parse as plain decimals.
        LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),
                Double.parseDouble(loc_lng));

        LatLng baidu_dkLatLng;

        // CoordType.GPS declares the input as raw GPS coordinates; convert returns the point in
        // the SDK's own system, which the reverse geocode expects.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        converter.coord(gps_latlng);
        baidu_dkLatLng = converter.convert();

        geoCoder = GeoCoder.newInstance();

        // Only the reverse result is used; the forward geocode callback is left empty.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

                // A null result or any error code shows the failure text instead of an address.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    text_weizhi2.setText("反编码失败!");
                } else {

                    String add = result.getAddress();

                    text_weizhi2.setText("位置描述:" + add);
                }
            }
        });

        op = new ReverseGeoCodeOption();
        op.location(baidu_dkLatLng);
        // The same option is queried three times; each answer reaches the same listener, so the
        // text shows whichever answer arrives last.
        geoCoder.reverseGeoCode(op);

        geoCoder.reverseGeoCode(op);

        geoCoder.reverseGeoCode(op);

    }

    /**
     * Starts GPS updates once the permission dialog from onCreate ends with either location
     * permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // locManager is null after onDestroy, so a late result does not start updates.
        if (requestCode == 103 && locManager != null
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
    }

    /**
     * Saves what onActivityResult and the upload checks need if the activity is recreated.
     * upImageArr, upindex and dkzysj are not saved and restart at their defaults.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putString("photo_name", photo_name);
        outState.putString("loc_lat", loc_lat);
        outState.putString("loc_lng", loc_lng);
        outState.putStringArray("imageArr", imageArr);
    }

    /**
     * Stops GPS and blocks new request threads. Threads already running still deliver to their
     * Handlers.
     */
    @Override
    protected void onDestroy() {

        // Set first, so any handler that runs during teardown cannot start another request.
        isStop = true;

        // removeUpdates must get the same listener that was registered, so it runs before
        // gpsListener is cleared.
        if (locManager != null) {
            locManager.removeUpdates(gpsListener);
            locManager = null;
        }

        if (gpsListener != null) {
            gpsListener = null;
        }

        super.onDestroy();
    }

}
