/*
 * Runs a single inspection form for pesticide spraying on a farm plot: the user fills text fields,
 * waits for a GPS fix, and photographs up to 13 slots, each photo being downsampled, stamped with
 * the coordinates and saved back over the camera file. Every field edit and every new photo path
 * is committed to the dknongtianshiyaozjhc preferences, and onCreate reads that draft back. On the
 * upload tap, photos go one at a time on worker threads, each success handler starting the next,
 * and the returned server names are then joined with '$' into the final form post. Main-thread
 * Handlers hide the overlay, move the upload cursor upindex and, on status "0", clear the draft
 * and close the screen.
 */
package com.dalterix.rengongzhijian;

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
import com.dalterix.adapter.DiKuaiNongTianShiYaoZhiJianBaseAdapter;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地块农田施药质检
 */

public class DiKuaiNongTianShiYaoZhiJianActivity extends Activity implements
        View.OnClickListener,DiKuaiNongTianShiYaoZhiJianBaseAdapter.MyDiKuaiNTSYZhaoPianListener {

    private TextView biaotiText;
    private ImageView blackImage;
    private TextView rightText1;
    private TextView rightText2;
    private String uid;
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    private TextView text_riqi;
    private TextView text_weizhi;
    private TextView text_weizhi2;

    private EditText edit_xiangmuqu;
    private EditText edit_hezuoshe;
    private EditText edit_name;
    private EditText edit_dianhua;
    private EditText edit_zysj;
    private EditText edit_beizhu;
    private EditText edit_fzdx;
    private EditText edit_zwlx;
    private EditText edit_psnymc;
    private EditText edit_zjmj;


    private ListView mListView;
    private DiKuaiNongTianShiYaoZhiJianBaseAdapter mAdapter;

    private View blackView;
    private ProgressBar proBar;
    private ImageView bigImage;

    /**
     * Path appended to fuwuqi_url for the form post in upJiBenXinXi; photos go to a separate
     * FileUploadServlet path on the same base.
     */
    private String upload_url = "NZhijian.do";
    private LocationManager locManager;
    private LocationListener gpsListener;
    /**
     * Base server address taken from PublicClass; it prefixes both upload URLs and is also handed
     * to the list adapter.
     */
    private String fuwuqi_url;
    /**
     * Empty until the first GPS fix. onClick and paizhaoclickFun both refuse to go on while
     * loc_lat is empty, and the pair survives recreation through the saved-instance bundle.
     */
    private String loc_lat = "";
    private String loc_lng = "";
    private GeoCoder geoCoder;
    private ReverseGeoCodeOption op;
    /**
     * Set on the first fix so that reverse geocoding starts only once per activity instance,
     * however many location updates follow.
     */
    private boolean isFanMa= false;

    /**
     * Thirteen photo slots holding local file paths, with an empty string for an unused slot. Slot
     * order is kept in the '$'-joined draft string and in the photos parameter, so slot i maps to
     * the i-th entry of both.
     */
    private String[] imageArr = { "", "", "", "", "", "","", "", "", "", "", "", "" };
    /**
     * Server-side name for each slot, taken from the second comma part of the upload reply; slots
     * never uploaded stay empty and are sent as "0".
     */
    private String[] upImageArr = { "", "", "", "", "", "","", "", "", "", "", "", "" };
    /**
     * Cursor into imageArr for the photo being uploaded. The value 13, one past the last slot,
     * means no photo remains, so a later tap only resends the form; taking a new photo in a lower
     * slot pulls it back down.
     */
    private int upindex = 0;
    /**
     * Set in onDestroy; once true, upJiBenXinXi starts no new form post.
     */
    private Boolean isStop = false;
    /**
     * Slot the camera result will be written into; kept in the instance state because the activity
     * can be recreated while the camera app is in front.
     */
    private int index;
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
    /**
     * Holds only the file name; the full path is camera_path plus '/' plus this name, rebuilt the
     * same way in onActivityResult.
     */
    private String photo_name;  //用于保存照片的名字
    /**
     * Builds the form, starts GPS or asks for permission, wires every text field to the draft
     * cache and finally refills fields and photo slots from that cache. The watchers are attached
     * before the refill, so each setText during the refill commits the same value back and leaves
     * the cache unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, and the
        // Baidu SDK is initialized before any GeoCoder is created in fanbianmaFun.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.dikuainongtianshiyaozhaopian);
        // Restores what the camera round trip needs: the target slot, the file name and the
        // coordinates used for the stamp. The photo slots themselves are not in the bundle; they
        // come back from the photos draft at the end of this method.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", 0);
            photo_name = savedInstanceState.getString("photo_name");
            loc_lat = savedInstanceState.getString("loc_lat", "");
            loc_lng = savedInstanceState.getString("loc_lng", "");
        }

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        SharedPreferences share = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
        // User id saved at login; it is sent as the u parameter of the form post, and an empty
        // string is sent if none was stored.
        uid = share.getString("userid", "");

        // Draft store with one key per text field plus photos. Each key is committed on every
        // edit, and all of them are blanked after a successful upload.
        hcShare = getSharedPreferences("dknongtianshiyaozjhc",Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();
        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("质检地块");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);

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
        edit_fzdx = (EditText) findViewById(R.id.nongjichezhaopian_edit_fangzhiduixiang);
        edit_zwlx = (EditText) findViewById(R.id.nongjichezhaopian_edit_zuowuleixing);
        edit_psnymc = (EditText) findViewById(R.id.nongjichezhaopian_edit_nongyaomingcheng);
        edit_zysj = (EditText) findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
        edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);

        mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
        // The adapter is built over imageArr; code that changes a slot calls notifyDataSetChanged
        // afterwards so the list redraws.
        mAdapter = new DiKuaiNongTianShiYaoZhiJianBaseAdapter(this, imageArr,this,fuwuqi_url);
        mListView.setAdapter(mAdapter);

        // blackView and proBar form the busy overlay shown from the upload tap until a result
        // handler hides it; bigImage is a full-size preview that a tap hides again.
        blackView = findViewById(R.id.nongjichezhaopian_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
        bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
        bigImage.setOnClickListener(this);

        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only a warning; the listener below is still created and registered whether or not GPS is
        // on.
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
        }
        // Each fix overwrites the coordinate strings and the on-screen text; the other three
        // callbacks are left empty.
        gpsListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location loc) {
                // Six decimals are kept for the values that are uploaded and shown; String.format
                // uses Locale.US here.
                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
                text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
                MyLog.e("tag",loc_lat+"--"+loc_lng);
                // Reverse geocoding runs from the first fix only; later fixes refresh the
                // coordinates but not the address line.
                if (!isFanMa) {
                    isFanMa = true;
                    fanbianmaFun();
                }
            }
        };

        // Without either location permission it is requested, and updates start once it is
        // granted. The date, the field caching and the cache restore below run either way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        } else {
            // Asks for a GPS update at most every 2000 ms with no minimum distance, so the
            // coordinates keep refreshing while the user stands still.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = simpleDateFormat.format(curDate);
        // The date is only shown; the form post does not send it.
        text_riqi.setText("日期:" + str);

        // Every edit commits the whole field text under the key xian; commit writes synchronously,
        // once per keystroke.
        edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
                hcEditor.commit();
            }
        });

        edit_hezuoshe.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
                hcEditor.commit();
            }
        });

        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("name", edit_name.getText().toString());
                hcEditor.commit();
            }
        });

        edit_dianhua.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("dianhua", edit_dianhua.getText().toString());
                hcEditor.commit();
            }
        });


        // Draft key zjmj; like the other optional fields apart from the remark, it is cached but
        // never checked for emptiness or '$' before upload.
        edit_zjmj.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("zjmj", edit_zjmj.getText().toString());
                hcEditor.commit();
            }
        });

        edit_zysj.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("zysj", edit_zysj.getText().toString());
                hcEditor.commit();
            }
        });


        edit_fzdx.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("fzdx", edit_fzdx.getText().toString());
                hcEditor.commit();
            }
        });

        edit_zwlx.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("zwlx", edit_zwlx.getText().toString());
                hcEditor.commit();
            }
        });

        edit_psnymc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("psnymc", edit_psnymc.getText().toString());
                hcEditor.commit();
            }
        });

        // Draft key beizhu; the remark is the one optional field that onClick checks for '$', and
        // it is sent as the biezhu parameter.
        edit_beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("beizhu", edit_beizhu.getText().toString());
                hcEditor.commit();
            }
        });

        //读取缓存
        if (!hcShare.getString("xian", "").equals("")) {
            // An empty cached value is skipped, which leaves the field as the layout defines it.
            edit_xiangmuqu.setText(hcShare.getString("xian",""));
        }

        if (!hcShare.getString("hezuoshe", "").equals("")) {
            edit_hezuoshe.setText(hcShare.getString("hezuoshe",""));
        }

        if (!hcShare.getString("name", "").equals("")) {
            edit_name.setText(hcShare.getString("name",""));
        }

        if (!hcShare.getString("dianhua", "").equals("")) {
            edit_dianhua.setText(hcShare.getString("dianhua",""));
        }

        if (!hcShare.getString("zjmj", "").equals("")) {
            edit_zjmj.setText(hcShare.getString("zjmj",""));
        }

        if (!hcShare.getString("zysj", "").equals("")) {
            edit_zysj.setText(hcShare.getString("zysj",""));
        }

        if (!hcShare.getString("fzdx", "").equals("")) {
            edit_fzdx.setText(hcShare.getString("fzdx",""));
        }

        if (!hcShare.getString("zwlx", "").equals("")) {
            edit_zwlx.setText(hcShare.getString("zwlx",""));
        }

        if (!hcShare.getString("psnymc", "").equals("")) {
            edit_psnymc.setText(hcShare.getString("psnymc",""));
        }

        if (!hcShare.getString("beizhu", "").equals("")) {
            edit_beizhu.setText(hcShare.getString("beizhu",""));
        }

        if (!hcShare.getString("photos", "").equals("")) {
            // The draft holds 13 entries joined by '$', with "0" for an empty slot; the bracketed
            // regex is needed because a bare $ is an end-of-input anchor. For "0$a.jpg$0" slot 0
            // stays empty and slot 1 gets a.jpg. The "0" placeholders keep trailing entries
            // non-empty, so split does not drop them.
            String[] ss = hcShare.getString("photos","").split("[$]");
            for (int i = 0; i < ss.length; i++) {
                if (ss[i].equals("0")) {
                    imageArr[i] = "";
                }else{
                    imageArr[i] = ss[i];
                }
            }
            // Refreshes the list once after all restored slots are written.
            mAdapter.notifyDataSetChanged();
        }
    }

    //反编码
    private void fanbianmaFun() {

        // Parses the stored fix strings, so a fix must exist first, converts the GPS coordinates
        // into Baidu's coordinate system and asks Baidu's GeoCoder for an address. The listener
        // runs later and writes either the address or a failure message into the second location
        // line.
        LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps_latlng);
        final LatLng baidu_dkLatLng = converter.convert();
        //创建一个地址解析对象
        geoCoder = GeoCoder.newInstance();
        //为解析对象设置监听器
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result or any error code counts as failure; the address text is written
                // only on NO_ERROR.
                if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    text_weizhi2.setText("反编码失败!");
                    return;
                }
                text_weizhi2.setText("位置描述:" + result.getAddress());
            }
        });
        op = new ReverseGeoCodeOption();
        op.location(baidu_dkLatLng);
        // The same option is sent three times on one GeoCoder; each result that comes back runs
        // the listener above and overwrites text_weizhi2 with the latest outcome.
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);

    }

    /**
     * Routes the three clickable views: back closes the screen, the upload button validates and
     * starts the upload chain, and the big preview closes itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.biaoti_titleblack_image) {
            finish();
        } else if (id == R.id.biaoti_title_rightbutton2) {
            // Checks run in order, and the first failure shows a toast and returns before the
            // overlay appears: network, a GPS fix, the four required fields, '$' in those four,
            // then '$' in the remark.
            if (!isNetConnected(this)) {
                Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                return;
            }

            if (loc_lat.equals("")) {
                Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
                return;
            }

            if (edit_xiangmuqu.getText().toString().length() == 0 || edit_hezuoshe.getText().toString().length() == 0 || edit_name.getText().toString().length() == 0 ||
                    edit_dianhua.getText().toString().length() == 0) {
                Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the four required fields are scanned here; the optional fields other than the
            // remark can hold '$' and are sent unchanged.
            if (edit_xiangmuqu.getText().toString().contains("$") || edit_hezuoshe.getText().toString().contains("$") || edit_name.getText().toString().contains("$") ||
                    edit_dianhua.getText().toString().contains("$")) {
                Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (edit_beizhu.getText().toString().length() != 0 && edit_beizhu.getText().toString().contains("$")) {
                Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
                return;
            }

            // From here the overlay stays up until a result handler hides it; a successful photo
            // upload does not hide it but starts the next step of the chain.
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);

            int i;
            // Finds the first filled slot at or after upindex. Example: slot 0 empty and slot 4
            // filled with upindex 0 gives upindex 4; with no filled slot the loop ends at i = 13
            // and upindex keeps its old value.
            for (i = upindex; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }

            // 没有待上传的照片时直接上传基本信息
            if (i == 13 || upindex == 13) {
                // Reached when the scan found nothing (i is 13) or upindex was already 13, as
                // after an earlier attempt that got as far as the form post; photos uploaded then
                // keep their names in upImageArr.
                upJiBenXinXi();
            }else{
                uploadImage();
            }
        } else if (id == R.id.nongjichezhaopian_bigimage) {
            // Swaps in the default drawable before hiding, so the preview no longer holds the
            // previous bitmap.
            bigImage.setImageResource(R.drawable.moren);
            System.gc();
            bigImage.setVisibility(View.GONE);
        }
    }

    /**
     * Failure path for a photo upload and for a form reply that is not JSON. It hides the overlay
     * but leaves upindex alone, so the next tap resumes from the same slot and earlier slots keep
     * their server names.
     */
    private Handler handler_pfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Takes a finished photo's two-part reply on the main thread, stores its second part for the
     * current slot and moves upindex to the next filled slot. Example: slots 1 and 5 filled,
     * upindex 1: after slot 1 the scan stops at 5 and uploadImage runs again; after slot 5 it runs
     * off the end, upindex becomes 13 and the form post starts.
     */
    private Handler handler_psucc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String ss = (String) msg.obj;
            // Only the second comma part is kept; the first is not used.
            String[] ssArr = ss.split(",");
            upImageArr[upindex] = ssArr[1];
            int i;
            for (i = upindex+1; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }
            if (i == 13) {
                upindex = 13;
                upJiBenXinXi();
            }else{
                uploadImage();
            }
        }
    };
    //上传照片
    private void uploadImage() {
        // Uploads the file in slot upindex to FileUploadServlet on a worker thread and reports
        // back through a handler that runs on the main thread. The reply text 重新上传, or any reply
        // that does not split into exactly two comma parts, goes to handler_pfail; otherwise the
        // whole reply goes to handler_psucc.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                }else{
                    String[] ss = res.split(",");
                    if (ss.length == 2) {
                        Message mess = new Message();
                        mess.obj = res;
                        handler_psucc.sendMessage(mess);
                    }else{
                        handler_pfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    /**
     * Null or empty form reply. upindex is set to 13 here and in the two handlers below, so a
     * retry skips the photos and posts the form again with the names already in upImageArr.
     */
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 13;
            Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this,
                    "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The reply parsed as JSON but had no ztm key.
     */
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 13;
            Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this,
                    "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Interprets the ztm status. The three listed codes get their own toasts, any other value
     * except "0" is shown as it is, and only "0" blanks every draft key, photos included, and
     * closes the screen; the photo files in camera_path stay on disk.
     */
    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 13;
            String ztm = (String) msg.obj;
            if (ztm.equals("001101")) {
                Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this, "用户登录超时",
                        Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this, "参数错误",
                        Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this, "无效访问",
                        Toast.LENGTH_SHORT).show();
            }else if (ztm.equals("0")) {
                //清除暂存
                hcEditor.putString("xian", "");
                hcEditor.putString("hezuoshe", "");
                hcEditor.putString("name", "");
                hcEditor.putString("dianhua", "");
                hcEditor.putString("zjmj", "");
                hcEditor.putString("zysj", "");
                hcEditor.putString("fzdx", "");
                hcEditor.putString("zwlx", "");
                hcEditor.putString("psnymc", "");
                hcEditor.putString("beizhu", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();

                Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this, "上传成功",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(DiKuaiNongTianShiYaoZhiJianActivity.this,"ztm为:"+ztm+",上传失败",Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Posts the form on a worker thread. The photos parameter joins the 13 server names with '$',
     * writing "0" for a slot without a name; names only in slots 0 and 2 give "a$0$b" followed by
     * ten more "$0". The reply goes to handler_null, handler_data or handler_ztm, or to
     * handler_pfail when the text is not JSON. Nothing is sent once isStop is set.
     */
    private void upJiBenXinXi() {
        if (!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all_url = fuwuqi_url + upload_url;
                    String zhStr = "";
                    for (int i = 0; i < upImageArr.length; i++) {
                        if (i == 0) {
                            if (upImageArr[i].equals("")) {
                                zhStr = "0";
                            } else {
                                zhStr = upImageArr[i];
                            }
                        } else {
                            if (upImageArr[i].equals("")) {
                                zhStr = zhStr + "$" + "0";
                            } else {
                                zhStr = zhStr + "$" + upImageArr[i];
                            }
                        }
                    }
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "check"));
                    params.add(new BasicNameValuePair("id", "0"));
                    params.add(new BasicNameValuePair("xian",edit_xiangmuqu.getText().toString()));
                    params.add(new BasicNameValuePair("hezuoshe",edit_hezuoshe.getText().toString()));
                    params.add(new BasicNameValuePair("xingming",edit_name.getText().toString()));
                    params.add(new BasicNameValuePair("dianhua",edit_dianhua.getText().toString()));
                    // The coordinates go out as the six-decimal strings from the listener, not the
                    // four-decimal form stamped on the photos.
                    params.add(new BasicNameValuePair("lng", loc_lng));
                    params.add(new BasicNameValuePair("lat", loc_lat));
                    params.add(new BasicNameValuePair("leixing","2"));
                    params.add(new BasicNameValuePair("zuoye","2"));
                    params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
                    params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
                    params.add(new BasicNameValuePair("fzdx", edit_fzdx.getText().toString()));
                    params.add(new BasicNameValuePair("zwlx", edit_zwlx.getText().toString()));
                    params.add(new BasicNameValuePair("psnymc", edit_psnymc.getText().toString()));
                    params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
                    params.add(new BasicNameValuePair("photos", zhStr));
                    params.add(new BasicNameValuePair("u", uid));

                    HttpPostRequest postRe = new HttpPostRequest(DiKuaiNongTianShiYaoZhiJianActivity.this);
                    String result = postRe.httpPostRequest(all_url, params);
                    MyLog.e("tag", "结果:" + result);
                    if (result == null || result.length() == 0) {
                        handler_null.sendEmptyMessage(0);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result);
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
                            handler_pfail.sendEmptyMessage(2);
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Called by the adapter when a slot's camera action is used. Without a fix it refuses, because
     * onActivityResult parses loc_lat and loc_lng for the stamp. Otherwise it remembers the slot
     * and a timestamped file name and asks the camera app to write the full image to camera_path,
     * with request code 102.
     */
    @Override
    public void paizhaoclickFun(int position) {
        if (loc_lat.equals("")) {
            Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        index = position;

        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //调用拍照设备
        File path = new File(camera_path);  //保存照片的文件夹路径
        if (!path.exists()) {  //判断文件夹是否存在，如果不存在则创建
            path.mkdirs();
        }

        //得到照片的名字
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Names are timestamped to the second: MT, fourteen digits and .jpg.
        photo_name = "MT"+simpleDateFormat.format(curDate) + ".jpg";
        File file = new File(path, photo_name);  //创建照片的路径
        itent_pai.putExtra("orientation", 0);  //设置旋转角度
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  //设置照片的保存路径
        startActivityForResult(itent_pai, 102);

    }

    /**
     * Shows a bitmap handed over by the adapter in the full-screen preview; tapping the preview
     * hides it again through onClick.
     */
    @Override
    public void imageclickFun(Bitmap bitm) {
        bigImage.setImageBitmap(bitm);
        bigImage.setVisibility(View.VISIBLE);
    }

    /**
     * Handles any OK result without checking the request code, relying on index and photo_name
     * from paizhaoclickFun. The photo is downsampled, stamped in red near its bottom-left corner,
     * written back over the same file as JPEG quality 70, stored in its slot and recorded in the
     * photos draft. A cancelled capture changes nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            //从文件中压缩得到位图
            Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);
            // null means the file could not be opened; the slot is left as it was.
            if (bit == null) {
                Toast.makeText(this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
                return;
            }

            //为位图添加文字并写到本地
            Bitmap  newBit = bit.copy(Bitmap.Config.RGB_565, true);
            Canvas mCanvas = new Canvas(newBit);
            mCanvas.drawBitmap(bit, 0, 0, null);  //将bit文件画进去
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setColor(Color.RED);
            textPaint.setTextSize(26);  //设置字体大小
            String familyName = "宋体";
            Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
            textPaint.setTypeface(typeFace);
            textPaint.setTextAlign(Paint.Align.LEFT);  //设置字体所在的位置
            // The stamp reads lng,lat to four decimals at 26 px text size, 20 px from the left
            // edge and 30 px above the bottom; it uses the coordinates current when the result is
            // handled.
            mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)), 20,
                    bit.getHeight() - 30, textPaint); // 绘制坐标  //设置照片的左下角
            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();

            // The source is released once drawn; only newBit is needed from here on.
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc(); // 通知系统回收
            }
            //根据路径保存图片
            File dir = new File(camera_path);  //保存照片的文件夹路径
            if (!dir.exists()) {  //判断文件夹是否存在，如果不存在则创建
                dir.mkdir();
            }
            File file = new File(dir, photo_name);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // This overwrites the camera's own file, so the stored photo is the downsampled,
                // stamped version.
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);  //设置照片的压缩率及保存格式
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageArr[index] = camera_path+"/"+photo_name;
            // A new photo in a slot below upindex pulls the cursor back. Example: upindex 13 after
            // an earlier attempt and a photo in slot 2 make the next tap start at slot 2, and the
            // chain then re-uploads every filled slot from there on.
            if (index < upindex) {
                upindex = index;
            }
            mAdapter.notifyDataSetChanged();
            MyLog.e("tag", "照片的路径:" + imageArr[index]);
            // Builds the same 13-entry '$' string that onCreate splits, but from local paths, so a
            // reopened screen gets its photos back.
            String zhStr = "";
            for (int i = 0; i < imageArr.length; i++) {
                if (i == 0) {
                    if (imageArr[i].equals("")) {
                        zhStr = "0";
                    } else {
                        zhStr = imageArr[i];
                    }
                } else {
                    if (imageArr[i].equals("")) {
                        zhStr = zhStr + "$" + "0";
                    } else {
                        zhStr = zhStr + "$" + imageArr[i];
                    }
                }
            }
            hcEditor.putString("photos", zhStr);
            hcEditor.commit();

            // newBit is released after it has been written to disk.
            if (!newBit.isRecycled()) {
                newBit.recycle();
                System.gc(); // 通知系统回收
            }
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc(); // 通知系统回收
            }
        }
    }

    /**
     * Reads only the image size first, then decodes with a sample size aimed at 480 x 640,
     * swapping the targets for landscape images. Integer division happens before Math.ceil, so
     * each ratio is rounded down, and the smaller one is used. Example: a 3000 x 4000 portrait
     * gives 4000/640 = 6 and 3000/480 = 6, so inSampleSize 6; when either ratio is 0, 3 is used.
     * Returns null when the file cannot be opened.
     */
    private Bitmap compressImageFromFile(String srcPath) {
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);
            int ww = 480;
            int hh = 640;
            int heightRatio;
            int widthRatio;
            if (newOpts.outHeight > newOpts.outWidth) {
                heightRatio = (int) Math.ceil(newOpts.outHeight / hh);
                widthRatio = (int) Math.ceil(newOpts.outWidth / ww);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / ww);
                widthRatio = (int) Math.ceil(newOpts.outWidth / hh);
            }
            int be;
            if (heightRatio >= widthRatio) {
                be = widthRatio;
            } else {
                be = heightRatio;
            }
            MyLog.e("tag", "压缩比率:" + be);

            if(be > 0){
                newOpts.inSampleSize = be;
            }else{
                newOpts.inSampleSize = 3;
            }

            // RGB_565 stores two bytes per pixel instead of four.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;
            InputStream inputStream = new FileInputStream(srcPath);
            Bitmap bitmap1 = BitmapFactory.decodeStream(inputStream, null,
                    newOpts);
            inputStream.close();
            return bitmap1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * True only for a non-null context with an active network that reports both connected and
     * available.
     */
    public boolean isNetConnected(Context context) {
        if(context != null){
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if(mNetInfo != null && mNetInfo.isConnected()){
                return mNetInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * Saves the camera round-trip state read back at the start of onCreate. upImageArr and upindex
     * are not saved, so a recreated screen starts its upload scan from slot 0 with no server
     * names.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putString("photo_name", photo_name);
        outState.putString("loc_lat", loc_lat);
        outState.putString("loc_lng", loc_lng);
    }

    /**
     * Matches request code 103 from onCreate; updates start when either location permission is
     * granted, the same condition onCreate uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
    }

    /**
     * Stops location updates and blocks new form posts through isStop; isStop guards only
     * upJiBenXinXi, so a photo upload already under way still replies to the handlers.
     */
    @Override
    protected void onDestroy() {
        isStop = true;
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
