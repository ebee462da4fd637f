/*
 * Shows one inspection record for a farm machine, identified by the "id" and "vhcid" extras, and
 * lets the user edit it and submit it with up to 13 photos. On start it reads server addresses and
 * user ids from shared preferences and posts a "find" request to load the saved record. It then
 * merges that record with a per-record draft store, which every text watcher and every new photo
 * writes to. A GPS listener supplies the coordinates that photos and the submission need, and its
 * first fix triggers one reverse geocode for an address label. Photos are taken with the camera
 * app, stamped with the coordinates and kept as local paths in imageArr; on upload they are sent
 * one at a time from a background thread, each reply's second comma field going into upImageArr,
 * and the record post with m=check follows the last one. Background threads report only through
 * Handler fields, so view changes happen on the main thread, and upindex carries the upload
 * position between clicks and callbacks.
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
import android.graphics.Paint.Align;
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
import android.view.View.OnClickListener;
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
import com.dalterix.adapter.NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.adapter.NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter.MyNongJiTFTZJLXQZhaoPianListener;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the back arrow, the upload button and the preview image. It is also the
 * adapter's listener: the adapter calls paizhaoclickFun with a slot position and imageclickFun
 * with a bitmap to preview.
 */
public class NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity extends Activity
        implements OnClickListener, MyNongJiTFTZJLXQZhaoPianListener {

    private TextView biaotiText;
    private ImageView blackImage;
    private TextView rightText1;
    private TextView rightText2;
    private TextView text_riqi;
    private TextView text_weizhi;
    private TextView text_weizhi2;  // 反编码得到的详细位置
    private EditText edit_xiangmuqu;
    private EditText edit_hezuoshe;
    private EditText edit_name;
    private EditText edit_dianhua;
    private EditText edit_beizhu;
    /**
     * Built over imageArr and upImageArr; changes to either array here are followed by
     * notifyDataSetChanged so the list redraws the slots.
     */
    private NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter mAdapter;
    private ListView mListView;
    private View blackView;
    private ProgressBar proBar;
    private ImageView bigImage;

    // 缓存
    private SharedPreferences hcShare;
    /**
     * Draft editor shared by the five text watchers, the photo result and the success handler.
     * Each putString here is followed by commit, so a draft survives the activity being closed.
     */
    private SharedPreferences.Editor hcEditor;

    /**
     * uid_qi comes from the "userid" store and is sent as host_u; uid_rgzj comes from
     * "rgzjzhlogin_success" and is sent as u in both requests. Either is "" when its store lacks
     * the key.
     */
    private String uid_qi,uid_rgzj;
    /**
     * fuwuqi_qi_url is read from preferences and only forwarded as host_url. fuwuqi_url from
     * PublicClass is the base every request here is posted to, with the endpoint name appended.
     */
    private String fuwuqi_qi_url,fuwuqi_url;
    // 传过来的"id"
    private String chuan_id,chuan_vhcid,huoqu_url="NZhijian.do";


    /**
     * GPS的相关设置
     */
    private LocationManager locManager;
    private LocationListener gpsListener;
    /**
     * Empty until the first GPS fix. onClick and paizhaoclickFun test for "" to block uploading
     * and taking photos before a position exists.
     */
    private String loc_lat="",loc_lng="";

    // 定位反编码
    private GeoCoder geoCoder;
    private ReverseGeoCodeOption op;
    /**
     * Set on the first fix so the reverse geocode runs once per activity, while later fixes still
     * refresh the coordinate label.
     */
    private boolean isFanMa = false;


    /**
     * 关于上传的设置
     */
    private String[] imageArr = {"", "", "",
            "",  "",
            "", "", "", "",
            "", "", "", ""};
    // 存放上传成功后服务器的图片
    private String[] upImageArr = {"", "", "",
            "",  "",
            "", "", "", "",
            "", "", "", ""};
    /**
     * Same endpoint as huoqu_url; the two requests differ by the "m" parameter, "find" for loading
     * and "check" for submitting.
     */
    private String upload_url = "NZhijian.do";
    /**
     * Index into the 13-slot arrays: imageArr holds local photo paths, "" for an empty slot, and
     * upImageArr holds the names the server gave back. upindex is the slot being uploaded; 13
     * means no image is waiting, so the next upload press posts the record only.
     */
    private int upindex = 0;
    /**
     * Set in onDestroy. httpData and upJiBenXinXi check it before starting a thread, but a thread
     * already running is not stopped by it.
     */
    private Boolean isStop = false ;     //结束执行线程的标志

    /**
     * 相机
     */
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
    /**
     * photo_name and index are kept as fields because the camera result arrives later in
     * onActivityResult, which needs both the file name and the slot the photo belongs to.
     */
    private String photo_name;
    private int index;

    /**
     *  服务器返回
     */
    private String upXian,upHezuoshe,upXingming,upDianhua,upBeizhu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content was added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialised with the application context before fanbianmaFun uses
        // CoordinateConverter and GeoCoder.
        SDKInitializer.initialize(this.getApplicationContext());
        setContentView(R.layout.nongjicheshengengzhaopian);

        // 服务器的地址
        SharedPreferences sharedFUWU = this.getSharedPreferences("fuwuqi_name_url",
                Context.MODE_PRIVATE);
        fuwuqi_qi_url = sharedFUWU.getString("fuwuqi_url", "");
        // 拿到旗里的uid
        SharedPreferences user_info1 = this.getSharedPreferences("userid",
                Context.MODE_PRIVATE);
        uid_qi = user_info1.getString("userid", "");
        //读取公有类存储的服务器地址
        PublicClass olc=new PublicClass();
        fuwuqi_url=olc.TDFUWUQI;
        // 接口之间，所使用的uid
        SharedPreferences hh = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
        uid_rgzj = hh.getString("userid","");


        // 拿到前一个界面传过来的id和vhcid
        Intent ii = getIntent();
        chuan_id = ii.getStringExtra("id");
        chuan_vhcid = ii.getStringExtra("vhcid");

        MyLog.e("tag", "传过来的id----" + chuan_id);

        // 缓存
        hcShare = getSharedPreferences("pipingtainjtongfangtongzhizjhc" + chuan_id+chuan_vhcid, Context.MODE_PRIVATE);
        // The draft store name joins a fixed prefix with id and vhcid, so each record has its own
        // draft; a missing extra puts the text "null" into the name.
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

        TextView text_name = (TextView) findViewById(R.id.nongjichezhaopian_text_name);
        text_name.setText("操作员姓名");
        text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
        text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
        text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);

        edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
        edit_hezuoshe=(EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
        edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
        edit_dianhua=(EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
        edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
        mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);

        // The activity is passed twice, as context and as the listener for photo and preview
        // clicks; fuwuqi_url is handed to the adapter as well.
        mAdapter = new NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this,
                imageArr, upImageArr, NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, fuwuqi_url);
        mListView.setAdapter(mAdapter);

        blackView = findViewById(R.id.nongjichezhaopian_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);

        bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
        bigImage.setOnClickListener(this);

        /**
         * GPS的相关设置开始
         */
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only a warning: the listener is still registered on the GPS provider below, and fixes
        // start arriving once the user turns GPS on.
        if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
        }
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

            // 当位置变化时执行
            @Override
            public void onLocationChanged(Location loc) {
                // Coordinates are kept as strings with six decimals, e.g. 40.123456789 becomes
                // "40.123457"; these strings are what the lat and lng parameters send.
                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
                text_weizhi.setText("定位(GPS):" + loc_lat
                        + "---" + loc_lng);
                MyLog.e("tag", loc_lat + "--" + loc_lng);

                // The first fix starts the address lookup; the flag stays true, so later fixes
                // only update the coordinate label and the stored strings.
                if (!isFanMa) {
                    isFanMa = true;
                    fanbianmaFun();
                }
            }
        };
        // 判断是否已获得定位权限，没有则先申请
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission it is requested here and updates start once it
            // is granted. The date label, the record request, the loading overlay and the
            // draft-saving watchers below are set up either way.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        } else {
            // Asks for updates at most every 2000 ms with no distance threshold, so the stored
            // coordinates keep following the device.
            locManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }

        // The date label shows the device's current date and is display only; it is not among the
        // parameters sent with the record.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        text_riqi.setText("日期:" + date);
        /**
         * GPS的相关设置结束
         */
        blackView.setVisibility(View.VISIBLE);
        // The loading overlay stays up until one of the httpData handlers hides it, or is hidden
        // right away below when there is no network.
        proBar.setVisibility(View.VISIBLE);
        // Without a network the record is not loaded, so the fields start empty and no drafts are
        // restored into them, since restoring happens only in handler_hqsuc.
        if (!isNetConnected(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this)) {
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
        } else {
            // 请求服务器，并向图片框中加入图片
            httpData();
        }


        /**
         * 本地缓存操作
         */
        edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each keystroke commits the draft. The setText calls in handler_hqsuc also fire
                // these watchers, so values placed in the fields there are written into the draft
                // too.
                hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
                hcEditor.commit();
            }
        });
        edit_hezuoshe.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
                hcEditor.commit();
            }
        });
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                hcEditor.putString("name", edit_name.getText().toString());
                hcEditor.commit();
            }
        });
        edit_dianhua.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                hcEditor.putString("dianhua", edit_dianhua.getText().toString());
                hcEditor.commit();
            }
        });
        edit_beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                hcEditor.putString("beizhu", edit_beizhu.getText().toString());
                hcEditor.commit();
            }
        });
    }


    /**
     *  反编码
     */
    private void fanbianmaFun(){
        // loc_lat and loc_lng are "%.6f" strings. String.format uses Locale.US, so parseDouble
        // reads them back under any locale.
        LatLng gps_latlng=new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));

        // 百度坐标
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps_latlng);
        LatLng baidu_dkLatLng= converter.convert();

        // 反编码部分
        // 创建GeoCoder实例对象
        geoCoder = GeoCoder.newInstance();
        // 反地理编码结果监听(经纬度->地址信息)
        OnGetGeoCoderResultListener listener_gpsbabian = new OnGetGeoCoderResultListener() {
            // 反地理编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 详细地址获取失败
                    text_weizhi2.setText("反编码失败!");
                } else {
                    text_weizhi2.setText("位置描述:"
                            + result.getAddress());
                }
            }

            // 地理编码查询结果回调函数
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        };
        op = new ReverseGeoCodeOption();
        // 设置反地理编码位置坐标
        op.location(baidu_dkLatLng);
        // 设置地理编码检索监听者
        geoCoder.setOnGetGeoCodeResultListener(listener_gpsbabian);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
    }


    @Override
    public void onClick(View v) {
        // The upload branch checks in order: network, a GPS fix, the four required fields, then no
        // "$" in any field. The first failed check shows a toast and nothing is sent.
        int id = v.getId();
        if (id == R.id.biaoti_titleblack_image) {
            finish();
        } else if (id == R.id.biaoti_title_rightbutton2) {
            if (!isNetConnected(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this)) {
                Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            } else {
                if (loc_lat.equals("")) {
                    Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    if (edit_xiangmuqu.getText().toString().length() == 0
                            || edit_hezuoshe.getText().toString().length()==0
                            || edit_name.getText().toString().length()==0
                            || edit_dianhua.getText().toString().length()==0 ){
                        Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
                    }else {
                        if (edit_xiangmuqu.getText().toString().contains("$")
                                ||edit_hezuoshe.getText().toString().contains("$")
                                ||edit_name.getText().toString().contains("$")
                                ||edit_dianhua.getText().toString().contains("$")){
                            Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
                        }else {
                            // Remarks are optional, so the "$" check on them only applies when
                            // something is entered.
                            if (edit_beizhu.getText().toString().length()!=0){
                                if (edit_beizhu.getText().toString().contains("$")){
                                    Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            blackView.setVisibility(View.VISIBLE);
                            proBar.setVisibility(View.VISIBLE);
                            // 上传，从upindex开始找第一张待上传的图片
                            int j;
                            // Finds the first filled slot from upindex on. Example: slots 2 and 5
                            // filled and upindex 0 stops at j=2, so upindex becomes 2 and
                            // uploadImage runs; handler_psucc later moves on to 5.
                            for (j=upindex;j<imageArr.length;j++){
                                if (!imageArr[j].equals("")){
                                    upindex=j;
                                    break;
                                }
                            }
                            // All slots empty from upindex on leaves j at 13, and upindex already
                            // 13 skips the loop, which also leaves j at 13. In both cases no image
                            // is uploaded and the record is posted with the names already in
                            // upImageArr.
                            if (j==13 || upindex==13){
                                upJiBenXinXi();
                            }else {
                                uploadImage();
                            }
                        }
                    }
                }
            }
        } else if (id == R.id.nongjichezhaopian_bigimage) {
            // Closes the full-size preview opened by imageclickFun; the placeholder replaces the
            // shown bitmap before the view is hidden.
            bigImage.setImageResource(R.drawable.moren);
            System.gc();
            bigImage.setVisibility(View.GONE);
        }
    }

    /**
     * 上传开始
     */
    // 上传图片
    private void uploadImage() {
        // Network I/O runs on a new thread because the main thread must not block. The result
        // reaches the UI only through handler_pfail or handler_psucc.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url+"FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                // A reply equal to "重新上传", or one that does not split into exactly two comma
                // fields, counts as failure. For example "ok,p1.jpg" succeeds and its second field
                // becomes the slot's server name.
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    String[] arr = res.split(",");
                    if (arr.length == 2) {
                        Message mess = new Message();
                        mess.obj = res;
                        handler_psucc.sendMessage(mess); // 发送消息

                    } else {
                        handler_pfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    // 图片上传失败
    private Handler handler_pfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // upindex is left at the failed slot, so pressing upload again retries that image and
            // continues from there; images already uploaded keep their names in upImageArr.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    // 图片上传成功
    private Handler handler_psucc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String mess = (String) msg.obj;
            String[] arr = mess.split(",");
            // Runs on the main thread, like every Handler field here, since each is created along
            // with the activity on that thread. The reply's second comma field is stored as the
            // server name of the slot just uploaded.
            upImageArr[upindex] = arr[1];
            // 此次循环上传成功了一张图片，查找是否还有图片需要上传
            if (upindex < 12) {
                // Slot 12 is the last, so only below 12 is the next filled slot searched. Example:
                // after slot 5 with only slot 9 left, upindex becomes 9 and uploadImage runs
                // again; finding none leaves j at 13 and moves on to the record post.
                int j;
                for (j = upindex + 1; j < imageArr.length; j++) {
                    if (!imageArr[j].equals("")) {
                        upindex = j;
                        break;
                    }
                }
                if (j == 13) {
                    upindex = 13;
                    upJiBenXinXi();
                } else {
                    uploadImage();
                }
            } else {
                // The last slot has just been uploaded, so no search is needed before posting the
                // record.
                upindex = 13;
                upJiBenXinXi();
            }
        }

    };

    // 参数:
    //    * 用户登录的uid，参数名"u"
    //    * 传过来的id，用来标识农机与旗服务器的关系，参数名"id"
    //    * 作业种类，参数名"zuoye"
    //    * 项目县，参数名"xian"
    //    * 合作社名称，参数名"hezuoshe"
    //    * 合作社电话或者操作员电话，参数名"dianhua"
    //    * 经纬度(GPS设备返回数据)，参数名"lng","lat"
    //    * 车型编号,参数名"vhcid"
    //    * 备注，参数名"biezhu"
    //    * 照片地址，多个照片用$分开，'0'表示没照片，参数名"photos"
    //    * 旗里 服务器地址      "host_url"
    //    * 旗 里用户id        "host_u"
    private void upJiBenXinXi() {
        // The photos parameter is built from upImageArr only, so a slot is included only once its
        // image has a server name.
        if (!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all_url = fuwuqi_url + upload_url;
                    // upImageArr
                    String zhStr = "";
                    // Joins the 13 server names with "$", using "0" for an empty slot: with only
                    // slot 0 set to "a.jpg" the result is "a.jpg" followed by twelve "$0". Server
                    // photos loaded by httpData are already in upImageArr, so they are sent again
                    // without being uploaded again.
                    for (int i = 0; i < upImageArr.length; i++) {
                        if (i == 0) {
                            if (upImageArr[i].equals("")) {
                                zhStr = "0";
                            } else {
                                zhStr = upImageArr[i];
                            }
                        } else {
                            if (upImageArr[i].equals("")) {
                                zhStr += "$0";
                            } else {
                                zhStr += "$" + upImageArr[i];
                            }
                        }
                    }

                    // m=check marks this as the submit request. leixing and zuoye carry the same
                    // fixed values as in httpData, and the remarks go out under the name "biezhu".
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "check"));
                    params.add(new BasicNameValuePair("id", chuan_id));
                    params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
                    params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
                    params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
                    params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
                    params.add(new BasicNameValuePair("lng", loc_lng));
                    params.add(new BasicNameValuePair("lat", loc_lat));
                    params.add(new BasicNameValuePair("leixing", "1"));
                    params.add(new BasicNameValuePair("zuoye", "2"));
                    params.add(new BasicNameValuePair("vhcid", chuan_vhcid));
                    params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
                    params.add(new BasicNameValuePair("host_u", uid_qi));
                    params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
                    params.add(new BasicNameValuePair("photos", zhStr));
                    params.add(new BasicNameValuePair("u", uid_rgzj));

                    HttpPostRequest postRe = new HttpPostRequest(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this);
                    // Blocks this background thread until the reply arrives; the raw reply is
                    // logged before it is parsed.
                    String result = postRe.httpPostRequest(all_url, params);
                    MyLog.e("tag", "结果:" + result);
                    // A null or empty reply goes to handler_null. A reply without "ztm" goes to
                    // handler_ztm. A JSON parse error goes to handler_null.
                    if (result == null || result.length() == 0) {
                        handler_null.sendEmptyMessage(0);
                    } else {
                        JSONObject obj_json;
                        try {
                            obj_json = new JSONObject(result);
                            if (obj_json.has("ztm")) {
                                String ztm = obj_json.getString("ztm");
                                Message mess = new Message();
                                mess.obj = ztm;
                                // Only the ztm status string is passed to the main thread;
                                // handler_data decides what it means.
                                handler_data.sendMessage(mess);
                            } else {
                                handler_ztm.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler_null.sendEmptyMessage(0);
                        }
                    }
                }
            }).start();
        }
    }

    // 上传返回数据为null
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Setting upindex to 13 makes the next press post the record again without uploading
            // images, unless a photo is taken in a lower slot first.
            upindex = 13;
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    // 上传返回数据无ztm
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 13;
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    // 上传返回数据为ztm
    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Whatever the status, the overlay is hidden and upindex is set to 13, as in the other
            // record handlers. Only "0" counts as success; three other codes get their own
            // messages and any other value is shown with the failure text.
            upindex = 13;
            String ztm = (String) msg.obj;
            if (ztm.equals("001101")) {
                Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("0")) {
                // On success every draft key for this record is blanked, so the next visit starts
                // from the server data, and then the activity closes.
                hcEditor.putString("xian", "");
                hcEditor.putString("hezuoshe", "");
                hcEditor.putString("name", "");
                hcEditor.putString("dianhua", "");
                hcEditor.putString("beizhu", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     *  上传结束
     */


    /**
     * 拍照开始
     */
    @Override
    public void paizhaoclickFun(int position) {
        // Photos need a position because onActivityResult stamps the coordinates onto the image by
        // parsing loc_lng and loc_lat.
        if (loc_lat.equals("")){
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this,"定位成功后再拍照",Toast.LENGTH_SHORT).show();
        }else {
            index=position;
            Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path1 = new File(camera_path);
            if(!path1.exists()){
                path1.mkdirs();
            }
            SimpleDateFormat format_bb=new SimpleDateFormat("yyyyMMddHHmmss");
            java.util.Date date=new Date(System.currentTimeMillis());
            // The name is "MT" plus the time to the second with ".jpg", placed in camera_path,
            // which is created first if it does not exist.
            photo_name="MT"+format_bb.format(date)+".jpg";

            File file=new File(path1,photo_name);
            itent_pai.putExtra("orientation", 0);
            itent_pai.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
            // EXTRA_OUTPUT makes the camera app write the full image to that file, which
            // onActivityResult reads back by camera_path and photo_name; 102 is the request code.
            startActivityForResult(itent_pai, 102); // 拍照后有返回值
        }

    }

    @Override
    public void imageclickFun(Bitmap bitm) {
        // Called by the adapter with a slot's bitmap; the preview stays visible until it is
        // tapped, which runs the nongjichezhaopian_bigimage branch of onClick.
        bigImage.setImageBitmap(bitm);
        bigImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 为成功拍照
        if (resultCode == RESULT_OK) {
            // Only an OK result is processed, and only while external storage is mounted, since
            // the photo was written there; a cancelled capture leaves the slot unchanged.
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                // 根据路径压缩图片,此时的bit即是根据路径压缩过的图片
                Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
                // compressImageFromFile returns null when the file is missing or cannot be
                // decoded; the slot is then left unchanged.
                if (bit == null) {
                    Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "图片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 先绘制背景图，然后在绘制坐标信息
                Bitmap mBitmap = bit.copy(Bitmap.Config.RGB_565, true);
                // The decoded bitmap is copied into a mutable RGB_565 bitmap because a Canvas can
                // only draw onto a mutable one; the stamp is drawn onto that copy.
                Canvas mCanvas = new Canvas(mBitmap);
                mCanvas.drawBitmap(bit, 0, 0, null);
                Paint pNum = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                pNum.setColor(Color.RED);
                pNum.setTextSize(26);

                String familyName ="宋体";
                Typeface typeFace = Typeface.create(familyName,Typeface.BOLD);
                pNum.setTypeface(typeFace);
                pNum.setTextAlign(Align.LEFT);
                // Stamps longitude then latitude, four decimals each, in red 26-pixel bold text 20
                // px from the left and 30 px above the bottom edge; e.g. "116.397128" is drawn as
                // "116.3971".
                mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, pNum);
                mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存
                mCanvas.restore();


                // The source bitmap is freed right after stamping, as only the copy is written
                // out.
                if (bit!=null && !bit.isRecycled()) {
                    bit.recycle();  //回收图片所占的内存
                    System.gc();  //提醒系统及时回收
                    bit=null;
                }

                File dir = new File(camera_path);
                if( !dir.exists() ) {
                    dir.mkdir();
                }
                File file=new File(dir,photo_name);
                OutputStream os = null;
                BufferedOutputStream bos=null;
                try{
                    // 以JPEG质量70写入文件
                    os = new FileOutputStream(file);
                    bos = new BufferedOutputStream(os);
                    // Writes the stamped copy as JPEG quality 70 over the camera's file, so the
                    // slot's path now leads to the smaller, stamped image. On a write error only
                    // the stack trace is printed, and the path is still stored below.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);// 把数据写入文件
                    bos.flush();
                    bos.close();


                }catch(FileNotFoundException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }

                // 得到可以显示的图片，然后放进imageArr，然后在放到适配器里面
                imageArr[index]=camera_path+"/"+photo_name;
                // A new photo in a slot before upindex pulls upindex back to it, so the next
                // upload press sends that photo first; e.g. upindex 13 and a photo in slot 4 gives
                // upindex 4.
                if (index < upindex) {
                    upindex = index;
                }
                mAdapter.notifyDataSetChanged();

                MyLog.e("tag", "照片的路径:"+imageArr[index]);

                // Same "$" join with "0" for empty slots as upJiBenXinXi, but over local paths;
                // the draft keeps them so handler_hqsuc can restore the photos on the next visit.
                String zhStr="";
                for (int i=0;i<imageArr.length;i++){
                    if (i==0){
                        if (imageArr[i].equals("")){
                            zhStr="0";
                        }else {
                            zhStr=imageArr[i];
                        }
                    }else {
                        if (imageArr[i].equals("")){
                            zhStr+="$0" ;
                        }else {
                            zhStr+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();

                if (mBitmap!=null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();  //回收图片所占的内存
                    System.gc();  //提醒系统及时回收
                    mBitmap=null;
                }
                if (bit!=null && !bit.isRecycled()) {
                    bit.recycle();  //回收图片所占的内存
                    System.gc();  //提醒系统及时回收
                    bit=null;
                }

            } else {
                Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 根据路径压缩图片，返回压缩后的Bitmap
     */
    private Bitmap compressImageFromFile(String srcPath){
        // 获取解码位图的选项
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first decode only reads width and height into newOpts without allocating pixels, so
        // the sample size can be chosen before the real load.
        newOpts.inJustDecodeBounds = true;// 不生产位图，只取得原图尺寸
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int be=0;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // 取宽高两个方向缩放比中较小的一个
        if (h>w) {
            // Integer division sets each factor and the smaller one wins: a 3000×4000 portrait
            // gives 4000/640=6 and 3000/480=6, so 6, and a 4000×3000 landscape gives 6 the same
            // way. Images smaller than 640×480 yield 0.
            int be_h=(int) Math.ceil(h/640);
            int be_w=(int) Math.ceil(w/480);
            be = be_h<be_w ? be_h:be_w;
        }else{
            int be_h=(int) Math.ceil(h/480);
            int be_w=(int) Math.ceil(w/640);
            be = be_h<be_w ? be_h:be_w;
        }

        MyLog.e("tag", "压缩比率:"+be);
        // A factor of 0, from a small image or from bounds that could not be read, falls back to
        // sampling by 3.
        if (be<=0)be=3;
        // 压缩到原来的1/be
        newOpts.inSampleSize = be;
        // RGB_565 takes two bytes per pixel, half of ARGB_8888, and matches the format of the copy
        // made in onActivityResult.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        newOpts.inJustDecodeBounds = false;

        try {
            FileInputStream is = new FileInputStream(srcPath);
            // The result may be null if decoding fails. The caller checks for that.
            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     *  第一次进界面请求默认数据
     */
    private void httpData() {
        // Loads the saved record once on start; the first page of up to 30 entries is requested
        // and only its first entry is used below.
        if (!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all_url = fuwuqi_url + huoqu_url;
                    MyLog.e("tag", "获取url:" + all_url);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "find"));
                    params.add(new BasicNameValuePair("leixing", "1"));
                    params.add(new BasicNameValuePair("zuoye", "2"));
                    params.add(new BasicNameValuePair("id", chuan_id));
                    params.add(new BasicNameValuePair("vhcid", chuan_vhcid));
                    params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
                    params.add(new BasicNameValuePair("pageNo", "1"));
                    params.add(new BasicNameValuePair("pageSize", "30"));
                    params.add(new BasicNameValuePair("u", uid_rgzj));

                    HttpPostRequest postRe = new HttpPostRequest(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this);
                    String result = postRe.httpPostRequest(all_url, params);
                    MyLog.e("tag", "返回数据:" + result);
                    if (result == null || result.length() == 0) {
                        handler_hqnull.sendEmptyMessage(0);
                    } else {
                        JSONObject obj_json;
                        try {
                            obj_json = new JSONObject(result);
                            // Success needs ztm "0". The five text values are held in fields until
                            // handler_hqsuc chooses between them and the draft.
                            if (obj_json.has("ztm") && obj_json.getString("ztm").equals("0")) {
                                JSONArray arr = obj_json.getJSONArray("data");
                                JSONObject obj_data = arr.getJSONObject(0);
                                upXian=obj_data.getString("xian");
                                upHezuoshe=obj_data.getString("hezuoshe");
                                upXingming=obj_data.getString("xingming");
                                upDianhua=obj_data.getString("dianhua");
                                upBeizhu=obj_data.getString("biezhu");

                                // split takes a regex, so "$" is written as the class [$]. Entries
                                // map to slots by position and "0" is skipped, e.g.
                                // "a.jpg$0$b.jpg" fills upImageArr[0] and [2] and leaves [1] as it
                                // was.
                                String[] rr = obj_data.getString("photos").split("[$]");
                                for (int i = 0; i < rr.length; i++) {
                                    if (!rr[i].equals("0")) {
                                        upImageArr[i] = rr[i];
                                    }
                                }

                                handler_hqsuc.sendEmptyMessage(2);
                            } else {
                                handler_hqztm.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error still goes to handler_hqsuc, so the drafts are
                            // restored; up* fields not reached before the error keep their earlier
                            // value, null at first.
                            handler_hqsuc.sendEmptyMessage(2);
                        }
                    }
                }
            }).start();
        }
    }

    // 获取数据为null
    private Handler handler_hqnull = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
        }
    };

    // 获取数据返回ztm不为0
    private Handler handler_hqztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };

    // 获取数据为ztm等于0
    private Handler handler_hqsuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // For each field a non-empty draft wins over the server value, and an empty draft
            // falls back to it; e.g. draft name "" and server "X" shows "X".
            mAdapter.notifyDataSetChanged();

            // 将缓存里的数据放到相应的地方
            if (!hcShare.getString("xian", "").equals("")) {
                edit_xiangmuqu.setText(hcShare.getString("xian", ""));
            } else {
                edit_xiangmuqu.setText(upXian);
            }
            if (!hcShare.getString("hezuoshe", "").equals("")) {
                edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
            } else {
                edit_hezuoshe.setText(upHezuoshe);
            }
            if (!hcShare.getString("name", "").equals("")) {
                edit_name.setText(hcShare.getString("name", ""));
            } else {
                edit_name.setText(upXingming);
            }
            if (!hcShare.getString("dianhua", "").equals("")) {
                edit_dianhua.setText(hcShare.getString("dianhua", ""));
            } else {
                edit_dianhua.setText(upDianhua);
            }
            if (!hcShare.getString("beizhu", "").equals("")) {
                edit_beizhu.setText(hcShare.getString("beizhu", ""));
            } else {
                edit_beizhu.setText(upBeizhu);
            }

            // Draft photos are local paths from onActivityResult and go into imageArr, so they are
            // uploaded on the next submit, while server photos stay only in upImageArr.
            if (!hcShare.getString("photos", "").equals("")) {
                // 图片到适配器
                String[] aa = hcShare.getString("photos", "").split("[$]");
                // Entries map to slots by position, and "0" clears a slot.
                for (int i = 0; i < aa.length; i++) {
                    if (aa[i].equals("0")) {
                        imageArr[i] = "";
                    } else {
                        imageArr[i] = aa[i];
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    // 检测网络连接状态
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or no active network, otherwise whether the active
        // network is both connected and available.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the 103 request from onCreate and re-checks the permissions instead of reading
        // grantResults; either fine or coarse is enough to start the same GPS updates.
        if (requestCode == 103 && locManager != null
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
    }

    /**
     * 当activity退出时
     */
    @Override
    protected void onDestroy() {
        // Raising isStop first keeps httpData and upJiBenXinXi from starting new requests after
        // the screen is gone.
        isStop = true;
        // 当退出程序时要把你注册的listener取消注册
        if (locManager != null) {
            // Removing the listener stops GPS updates from calling back into this finished
            // activity.
            locManager.removeUpdates(gpsListener);
            locManager = null;
        }
        if (gpsListener != null) {
            gpsListener = null;
        }
        super.onDestroy();
    }

}
