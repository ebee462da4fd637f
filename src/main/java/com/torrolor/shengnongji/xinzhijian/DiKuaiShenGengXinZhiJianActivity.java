/*
 * Collects one quality-inspection record for a plot. The form is prefilled from a vehicle lookup
 * and a per-plot preferences cache, up to thirteen geotagged photos are taken, and the record is
 * then sent to the server. GPS fixes from LocationManager fill loc_lat and loc_lng, and the first
 * fix also starts a Baidu reverse geocode for an address line. Uploading runs as a chain: each
 * filled slot of imageArr is sent one at a time to FileUploadServlet on a background thread,
 * handler_psucc moves upindex to the next filled slot, and once upindex reaches 13, upJiBenXinXi
 * posts the form with the photo names the server returned. Background threads report by posting
 * Messages to Handler fields, which update the views on the main thread; a location fix is
 * required before photos can be taken or anything uploaded.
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
import com.dalterix.adapter.DiKuaiShenGengZhiJianBaseAdapter;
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

/**
 * 基础信息提交页面
 *
 */
public class DiKuaiShenGengXinZhiJianActivity extends Activity implements View.OnClickListener,
        DiKuaiShenGengZhiJianBaseAdapter.MyDiKuaiSGZhaoPianListener {
    private TextView biaotiText, rightText1, rightText2; //标题、 取消
    private TextView text_riqi, text_weizhi, text_weizhi2; //日期、位置
    private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua; //项目区、合作社、车主名字、电话
    private EditText edit_zjmj, edit_zjrq, edit_zysj, edit_beizhu; //质检面积、质检日期、作业时间、备注
    private View blackView; //半透明的view
    private ListView mListView;
    private ProgressBar proBar; //缓冲
    private DiKuaiShenGengZhiJianBaseAdapter mAdapter; //拍照
    private GeoCoder geoCoder; //百度地图地址反编码
    private ImageView bigImage, blackImage; //大图
    private LocationManager locManager; // gps 管理器
    private LocationListener gpsListener; //位置监听
    /**
     * Built in fanbianmaFun around the Baidu-converted position and passed to the geocoder's
     * reverse lookup.
     */
    private ReverseGeoCodeOption op;

    /**
     * Relative endpoint; upJiBenXinXi appends it to fuwuqi_url to form the POST address.
     */
    private String upload_url = "NZhijian.do";
    /**
     * Both coordinates stay "" until the first GPS fix, and that empty string is how onClick and
     * paizhaoclickFun tell that there is no position yet. photo_name is set just before the camera
     * starts and read back in onActivityResult, so it is also saved in the instance state.
     */
    private String loc_lat = "", loc_lng = "", photo_name;
    /**
     * Adapter slot (0 to 12) that the photo being taken will fill; set in paizhaoclickFun and used
     * in onActivityResult.
     */
    private int index;
    /**
     * Set on the first fix so that fanbianmaFun runs only once per activity instance; it is not
     * saved, so a recreated activity geocodes again.
     */
    private boolean isFanMa = false; //是否经过反编码
    /**
     * Cache file named from the "bz" and "dkid" extras, so each flag/plot pair keeps its own draft
     * of the form and photo paths.
     */
    private SharedPreferences hcShare; //数据缓存
    private SharedPreferences.Editor hcEditor;
    private String vhcid, dkid, zjms, biaozhi; //车辆id、地块id、默认质检面积、缓存标志
    /**
     * Local photo path per slot, with "" meaning empty. Its 13 slots make 13 the "nothing left"
     * value of upindex. The same array object is handed to the adapter and changed in place,
     * followed by notifyDataSetChanged.
     */
    private String[] imageArr = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Server-side name for each slot, filled from the second comma-separated part of the upload
     * reply; "" slots are sent as "0" in the photos parameter.
     */
    private String[] upImageArr = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Next slot to upload. It starts at 0, is set to 13 once a POST result of any kind arrives,
     * and is lowered by onActivityResult when a new photo lands in an earlier slot, so a later tap
     * resumes at the first slot not yet sent.
     */
    private int upindex = 0; //上传的位置
    /**
     * Set in onDestroy; upJiBenXinXi and httpCheData check it before starting their threads.
     */
    private Boolean isStop = false; //页面是否销毁
    /**
     * Photos are written here both by the camera app and again after stamping, under the same file
     * name.
     */
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image"; //照片保存目录
    /**
     * fuwuqi_url (from PublicClass) serves photo uploads and the form POST; fuwuqi_qi_url and
     * uid_qi come from other preference files and serve the vehicle lookup and the host_url/host_u
     * parameters, while uid_rgzj is sent as "u".
     */
    private String fuwuqi_url, fuwuqi_qi_url, uid_qi, uid_rgzj; //服务器地址、 用户id


    // 百度地址反编
    private void fanbianmaFun() {
        // Only called after onLocationChanged has filled both strings; they were formatted with
        // Locale.US, so the decimal point parses.
        LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
        //将gps坐标转换为百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        // Raw GPS coordinates are converted to Baidu's coordinate system before the lookup,
        // because the geocoder works in that system.
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps_latlng);
        LatLng baidu_dkLatLng = converter.convert();
        // A new GeoCoder is created on each call; the result arrives later through the listener,
        // not as a return value.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null result or any error code other than NO_ERROR shows the failure text
                // instead of an address.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    text_weizhi2.setText("位置描述:" + reverseGeoCodeResult.getAddress());
                } else {
                    text_weizhi2.setText("反编码失败!");
                }
            }
        });
        op = new ReverseGeoCodeOption();
        op.location(baidu_dkLatLng);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
    }

    /**
     * Sets up the form, GPS, the vehicle lookup and the per-field caching. The order matters: the
     * saved state is restored before the adapter is built, so a recreated activity shows its
     * earlier photo paths, and SDKInitializer runs before the layout is inflated and before any
     * Baidu class is used.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        // A window feature has to be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        // Restores what a recreation (for example while the camera app is in front) would
        // otherwise lose: the target slot, the pending file name, the last position and the photo
        // paths.
        if (arg0 != null) {
            index = arg0.getInt("index");
            photo_name = arg0.getString("photo_name");
            loc_lat = arg0.getString("loc_lat", "");
            loc_lng = arg0.getString("loc_lng", "");
            imageArr = arg0.getStringArray("imageArr");
        }
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.dikuaishengengzhaopian);
        fuwuqi_qi_url = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE).getString("fuwuqi_url", "");
        uid_qi = getSharedPreferences("userid", MODE_PRIVATE).getString("userid", "");
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        uid_rgzj = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE).getString("userid", "");
        // vhcid keys the vehicle lookup, dkid is sent as "alias" and names the cache, zjms is the
        // fallback inspection area, and bz is the cache-name prefix.
        Intent ii = getIntent();
        vhcid = ii.getStringExtra("vhcid");
        dkid = ii.getStringExtra("dkid");
        zjms = ii.getStringExtra("zjms");
        biaozhi = ii.getStringExtra("bz");
        // A missing extra is concatenated as "null"; for example bz "1" and dkid "55" give the
        // file "qipingtaidkshengengzjhc155".
        hcShare = getSharedPreferences("qipingtaidkshengengzjhc" + biaozhi + dkid, Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();
        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("质检地块");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
        // Only the right-hand button at rightbutton2 is used, as the upload action; rightbutton1
        // is hidden and does nothing in onClick.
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
        // Receives imageArr after the restore above and this activity as the listener for photo
        // and image taps.
        mAdapter = new DiKuaiShenGengZhiJianBaseAdapter(this, imageArr, this, fuwuqi_url);
        mListView.setAdapter(mAdapter);
        blackView = findViewById(R.id.nongjichezhaopian_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
        bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
        bigImage.setOnClickListener(this);
        // gps
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //判断gps是否可用
        boolean gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only a warning: the listener below is still built and registered when permission allows.
        if (!gpsEnabled) {
            Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
        }
        gpsListener = new LocationListener() {
            @Override
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
            }

            @Override
            public void onProviderEnabled(String arg0) {
            }

            @Override
            public void onProviderDisabled(String arg0) {
            }

            @Override
            public void onLocationChanged(Location loc) {
                // Six decimals with Locale.US keep a '.' separator. For example 39.9087654 becomes
                // "39.908765", which Double.parseDouble reads back in fanbianmaFun and
                // onActivityResult.
                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
                text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
                MyLog.e("tag", loc_lat + "--" + loc_lng);
                // Later fixes keep updating the coordinates and the label but do not geocode
                // again.
                if (!isFanMa) {
                    isFanMa = true;
                    fanbianmaFun();
                }
            }
        };
        if (ActivityCompat.checkSelfPermission(DiKuaiShenGengXinZhiJianActivity.this
                , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(DiKuaiShenGengXinZhiJianActivity.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            // With neither location permission granted, it is requested and updates start once it
            // is granted. The date, the network check, the vehicle data fetch and all the text
            // watchers below are set up either way.
            ActivityCompat.requestPermissions(DiKuaiShenGengXinZhiJianActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        } else {
            // At most one update every 2000 ms, with a minimum distance of 0 m, so any movement is
            // reported.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
        // 系统时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = format.format(curDate);
        text_riqi.setText("日期:" + str);
        // Without a network the overlay stays hidden and the vehicle lookup is skipped; the cached
        // draft is then not loaded into the form either, because only handler_chesuccess reads it
        // back.
        if (!isNetConnected(DiKuaiShenGengXinZhiJianActivity.this)) {
            Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
        } else {
            // The overlay and spinner stay up until handler_chesuccess or handler_chefail hides
            // them.
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);
            httpCheData();
        }
        // 文本框监听
        edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("dianhua", edit_dianhua.getText().toString());
                hcEditor.commit();
            }
        });
        edit_zjmj.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("zysj", edit_zysj.getText().toString());
                hcEditor.commit();
            }
        });
        // The inspection date, like the work time and the remark, is restored only from the cache;
        // handler_chesuccess has no server value for it.
        edit_zjrq.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("zjrq", edit_zjrq.getText().toString());
                hcEditor.commit();
            }
        });
        edit_beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("beizhu", edit_beizhu.getText().toString());
                hcEditor.commit();
            }
        });
    }

    //点击监听
    @Override
    public void onClick(View v) {
        // Dispatches the title-bar buttons and the enlarged image. The upload branch checks, in
        // order, the network, the position, the four required fields and the '$' rule, and only
        // then shows the overlay and starts sending.
        switch (v.getId()) {
            case R.id.biaoti_titleblack_image: // 返回
                this.finish();
                break;
            case R.id.biaoti_title_rightbutton1: // 取消
                break;
            case R.id.biaoti_title_rightbutton2: // 上传
                if (!isNetConnected(DiKuaiShenGengXinZhiJianActivity.this)) {
                    Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断是否有经纬度
                if (loc_lat.equals("")) {
                    Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断必填项
                if (edit_xiangmuqu.getText().toString().length() == 0 || edit_hezuoshe.getText().toString().length() == 0 ||
                        edit_name.getText().toString().length() == 0 || edit_dianhua.getText().toString().length() == 0) {
                    Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断是否有$符号
                if (edit_xiangmuqu.getText().toString().contains("$") ||
                        edit_hezuoshe.getText().toString().contains("$") ||
                        edit_name.getText().toString().contains("$") ||
                        edit_dianhua.getText().toString().contains("$")) {
                    Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The remark is checked separately because it is optional; the area, date and time
                // fields are not checked for '$'.
                if (edit_beizhu.getText().toString().length() != 0) {
                    if (edit_beizhu.getText().toString().contains("$")) {
                        Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The handlers that end the chain (handler_pfail, handler_null, handler_ztm,
                // handler_data) hide these again.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                // 是否上传图片,全部图片上传
                int i = upindex;
                for (; i < imageArr.length; i++) {
                    if (!imageArr[i].equals("")) {
                        upindex = i;
                        break;
                    }
                }
                // i is 13 when no filled slot lies at or after upindex.
                if (i == 13 || upindex == 13) { // 无图片上传
                    upJiBenXinXi();
                } else {
                    uploadImage();
                }
                break;
            case R.id.nongjichezhaopian_bigimage:
                // The default drawable replaces the shown bitmap before the view is hidden.
                bigImage.setImageResource(R.drawable.moren);
                System.gc();
                bigImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //上传图片
    private void uploadImage() {
        // Sends imageArr[upindex] on a worker thread; the caller ensures upindex is below 13 and
        // points at a filled slot. A reply of exactly two comma-separated parts counts as success
        // and is passed on whole; the literal retry text or any other shape goes to handler_pfail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    // For example, a reply "a,b" splits into two parts and goes to handler_psucc,
                    // which keeps "b"; "a,b,c" or a single value fails.
                    String[] arr = res.split(",");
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

    //照片上传失败
    private Handler handler_pfail = new Handler() {
        // upindex is left on the failed slot, so the next tap on upload retries from that slot and
        // keeps the names already in upImageArr.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    //照片上传成功
    private Handler handler_psucc = new Handler() {
        // Records the server name for the current slot, then looks for the next filled slot after
        // it. With photos in slots 2 and 5, a success at 2 moves upindex to 5 and uploads again; a
        // success at 5 runs the loop to 13, sets upindex to 13 and posts the form.
        @Override
        public void handleMessage(Message msg) {
            String[] arr = ((String) msg.obj).split(",");
            upImageArr[upindex] = arr[1];
            // 是否图片全部上传完
            int i = upindex + 1;
            for (; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }
            if (i == 13) {
                upindex = 13;
                upJiBenXinXi();
            } else {
                //继续上传图片
                uploadImage();
            }
        }
    };

    //返回数据为空
    private Handler handler_null = new Handler() {
        // Setting upindex to 13 makes the next tap skip the photo uploads and post again with the
        // names already collected.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 13;
            Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    //ztm异常
    private Handler handler_ztm = new Handler() {
        // Reached when the reply has no "ztm" and also when the reply is not valid JSON.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 13;
            Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    //提交地块质检数据的结果
    private Handler handler_data = new Handler() {
        // Each code shows its own message; only "0" counts as success.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 13;
            String ztm = (String) msg.obj;
            if (ztm.equals("001101")) {
                Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("0")) {
                // Empty strings count as "no cache" in handler_chesuccess, so the next visit to
                // this plot starts from the server data and the "bz"/"dkid" fallbacks.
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
                Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                // finish leads to onDestroy, which sets isStop and stops GPS updates.
                finish();
            } else {
                Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //上传基本信息
    private void upJiBenXinXi() {
        // Posts the form and the photo names on a worker thread, then reports the parsed "ztm"
        // through handler_data, or the failure cases through handler_null and handler_ztm.
        if (!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all_url = fuwuqi_url + upload_url;
                    String zhStr = "";
                    // Joins all 13 slots with '$', writing "0" for a slot with no name. For
                    // example, only slot 1 named "a" gives "0$a$0$0$0$0$0$0$0$0$0$0$0".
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
                    // Besides the form fields, the fixed values "check", "0", "2" and "8" are
                    // always sent as they are, dkid goes as "alias", and the two server/user pairs
                    // from onCreate go as host_url/host_u and u.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "check"));
                    params.add(new BasicNameValuePair("id", "0"));
                    params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
                    params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
                    params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
                    params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
                    params.add(new BasicNameValuePair("lng", loc_lng));
                    params.add(new BasicNameValuePair("lat", loc_lat));
                    params.add(new BasicNameValuePair("leixing", "2"));
                    params.add(new BasicNameValuePair("zuoye", "8"));
                    params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
                    params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
                    params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText().toString()));
                    params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
                    params.add(new BasicNameValuePair("photos", zhStr));
                    params.add(new BasicNameValuePair("alias", dkid));
                    params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
                    params.add(new BasicNameValuePair("host_u", uid_qi));
                    params.add(new BasicNameValuePair("u", uid_rgzj));
                    HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenGengXinZhiJianActivity.this);
                    String result = postRe.httpPostRequest(all_url, params);
                    MyLog.e("tag", "结果:" + result);
                    // A null or empty reply goes to handler_null. A JSON parse error is reported
                    // like a reply without "ztm".
                    if (result == null || result.length() == 0) {
                        handler_null.sendEmptyMessage(0);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (!obj.has("ztm")) {
                                handler_ztm.sendEmptyMessage(1);
                            } else {
                                String ztm = obj.getString("ztm");
                                Message mess = new Message();
                                mess.obj = ztm;
                                handler_data.sendMessage(mess);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler_ztm.sendEmptyMessage(1);
                        }
                    }
                }
            }).start();
        }
    }

    /**********DiKuaiShenGengZhiJianBaseAdapter接口回调***********/
    @Override
    //拍照
    public void paizhaoclickFun(int position) {
        // A position is required because onActivityResult parses loc_lat and loc_lng to stamp the
        // photo.
        if (loc_lat.equals("")) {
            Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
        } else {
            index = position;
            // The camera app writes the full-size image to the file given in EXTRA_OUTPUT;
            // onActivityResult then reads it back by camera_path and photo_name.
            Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path1 = new File(camera_path);
            if (!path1.exists()) {
                path1.mkdirs();
            }
            // 系统时间
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = format.format(curDate);
            // The name is "MT" plus a timestamp to the second, with a ".jpg" extension.
            photo_name = "MT" + str + ".jpg";
            File file = new File(path1, photo_name);
            itent_pai.putExtra("orientation", 0);
            itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // onActivityResult checks only for RESULT_OK and does not test this request code.
            startActivityForResult(itent_pai, 102);
        }
    }

    /**
     * Called by the adapter with the bitmap to enlarge; tapping bigImage hides it again in
     * onClick.
     */
    @Override
    //显示大图
    public void imageclickFun(Bitmap bitm) {
        bigImage.setImageBitmap(bitm);
        bigImage.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the camera's file into the stored photo: it reloads the file at reduced size, stamps
     * the coordinates on it, writes it back over the same file, records the path in
     * imageArr[index] and caches all paths.
     */
    @Override
    //拍完照片
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The captured file is reread at a reduced size. A null result from
                // compressImageFromFile returns before the copy below.
                Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
                if (bit == null) {
                    return;
                }
                // 给压缩后的图片加文字
                Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
                Canvas mCanvas = new Canvas(newBit);
                mCanvas.drawBitmap(bit, 0, 0, null);
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                textPaint.setColor(Color.RED);
                textPaint.setTextSize(26);
                String familyName = "宋体";
                Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
                textPaint.setTypeface(typeFace);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // Red 26-px text at x 20, with its baseline 30 px above the bottom edge and four
                // decimals; for example a loc_lng of "116.123456" is drawn as "116.1235".
                mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + "," +
                        String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight() - 30, textPaint);
                mCanvas.save(Canvas.ALL_SAVE_FLAG);
                mCanvas.restore();
                if (!bit.isRecycled()) {
                    bit.recycle();
                    System.gc();
                }
                // 存储图片
                File dir = new File(camera_path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // Writes over the camera's original, so the stored file is the reduced, stamped
                // JPEG at quality 70.
                File file = new File(dir, photo_name);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream
                            (file));
                    newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos); // 将位图信息压缩到指定的输出流
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageArr[index] = camera_path + "/" + photo_name;
                // Makes the next upload start no later than this slot. After a finished run
                // upindex is 13, and a new photo in slot 4 sets it to 4; a slot above upindex is
                // reached by the scan in onClick anyway.
                if (index < upindex) {
                    upindex = index;
                }
                mAdapter.notifyDataSetChanged();
                MyLog.e("tag", "照片的路径:" + imageArr[index]);
                // 缓存图片路径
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
                            zhStr += "$0";
                        } else {
                            zhStr += "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
                if (!newBit.isRecycled()) {
                    newBit.recycle();
                    System.gc();
                }
                if (!bit.isRecycled()) {
                    bit.recycle();
                    System.gc();
                }
            } else {
                // With external storage not mounted, the photo is neither processed nor recorded.
                Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 压缩照片
    private Bitmap compressImageFromFile(String srcPath) {
        // Reads only the image size first, then decodes again with a subsample factor aimed at
        // about 640 by 480 in the image's orientation. Each factor uses integer division, so ceil
        // has no effect: a 3264x2448 portrait gives 3264/640 = 5 and 2448/480 = 5, so a factor of
        // 5. The smaller factor of the two is used, and an image smaller than the target (both
        // factors 0) falls back to 3. A missing or unreadable file returns null.
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;//只读边,不读内容
            // With inJustDecodeBounds set, this call returns no bitmap and fills only outWidth and
            // outHeight.
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            int w, h;
            if (newOpts.outHeight > newOpts.outWidth) {
                h = (int) Math.ceil(newOpts.outHeight / 640); // 设置高度为640
                w = (int) Math.ceil(newOpts.outWidth / 480); // 设置宽度为480
            } else {
                h = (int) Math.ceil(newOpts.outHeight / 480);
                w = (int) Math.ceil(newOpts.outWidth / 640);
            }
            float hh = h;
            float ww = w;
            int be = 0; //缩放比例,取较小的一边
            if (hh >= ww) {
                be = (int) ww;
            } else {
                be = (int) hh;
            }
            MyLog.e("tag", "压缩比率:" + be);
            if (be > 0) {
                newOpts.inSampleSize = be;//设置缩放比例
            } else {
                newOpts.inSampleSize = 3;//设置缩放比例
            }
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
            newOpts.inJustDecodeBounds = false;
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

    /**********网络请求***********/
    //获取农机信息
    private void httpCheData() {
        // Fetches the vehicle's county, cooperative, owner and phone on a worker thread. Only a
        // reply with "ztm" equal to "0" and a "data" object holding "chezhu" reaches
        // handler_chesuccess; every other case goes to handler_chefail.
        if (!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all_url = fuwuqi_qi_url + "NongJiXinXi.do?m=getOne&vhcid=" + vhcid + "&u=" + uid_qi;
                    HttpGetRequest getRe = new HttpGetRequest(DiKuaiShenGengXinZhiJianActivity.this);
                    String result = getRe.httpGetRequest(all_url);
                    MyLog.e("tag", "结果:" + result);
                    // This assumes the GET helper returns a non-null string. On an empty reply, an
                    // error code, missing data or a JSON parse error, handler_chefail hides the
                    // overlay.
                    if (result == null || result.length() == 0) {
                        handler_chefail.sendEmptyMessage(5);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.has("ztm")) {
                                String ztm = obj.getString("ztm");
                                if (ztm.equals("0")) {
                                    if (obj.has("data")) {
                                        JSONObject obj2 = obj.getJSONObject("data");
                                        if (obj2.has("chezhu")) {
                                            String chezhu = obj2.getString("chezhu");
                                            // getString throws when "phone", "xian" or "hezuoshe"
                                            // is missing, which the catch below sends to
                                            // handler_chefail.
                                            String phone = obj2.getString("phone");
                                            String xian = obj2.getString("xian");
                                            String hezuoshe = obj2.getString("hezuoshe");
                                            Message mess = new Message();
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
                            } else {
                                handler_chefail.sendEmptyMessage(5);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler_chefail.sendEmptyMessage(5);
                        }
                    }
                }
            }).start();
        }
    }

    //获取农机信息失败
    private Handler handler_chefail = new Handler() {
        // Only hides the overlay and warns; the cached draft is not loaded into the form on this
        // path.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(DiKuaiShenGengXinZhiJianActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
        }
    };

    //获取农机信息成功
    private Handler handler_chesuccess = new Handler() {
        // For each field a non-empty cached value wins over the server value; the area falls back
        // to the "zjms" extra, and time, date and remark come only from the cache. setText fires
        // the watchers from onCreate, so the chosen values are written back to the cache.
        @Override
        public void handleMessage(Message msg) {
            // arr holds xian, hezuoshe, chezhu and phone, as httpCheData sends them.
            String[] arr = (String[]) msg.obj;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            //判断本地是否有缓存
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
            }
            if (!hcShare.getString("zjrq", "").equals("")) {
                edit_zjrq.setText(hcShare.getString("zjrq", ""));
            }
            if (!hcShare.getString("beizhu", "").equals("")) {
                edit_beizhu.setText(hcShare.getString("beizhu", ""));
            }
            if (!hcShare.getString("photos", "").equals("")) {
                // "[$]" matches a literal '$', since a bare "$" would be the regex end anchor. For
                // example "0$/p/a.jpg$0..." clears slot 0 and puts the path in slot 1; cached
                // slots overwrite any paths restored from the saved state.
                String[] aa = hcShare.getString("photos", "").split("[$]");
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

    //判断网络
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or no active connected network; otherwise returns the
        // network's isAvailable result.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 103 is the code used by the request in onCreate. Permission is re-checked rather than read
     * from grantResults, and either fine or coarse location is enough to start GPS updates. The
     * null check covers a result arriving after onDestroy.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(DiKuaiShenGengXinZhiJianActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(DiKuaiShenGengXinZhiJianActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
    }


    /**
     * Saves only index, photo_name, the position and imageArr; upImageArr, upindex and isFanMa
     * start over on recreation.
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

    //销毁gps监听
    @Override
    protected void onDestroy() {
        // isStop only prevents new threads from starting; threads already running still post to
        // the handlers.
        isStop = true;
        if (locManager != null) {
            // Removing the listener stops GPS callbacks after the activity is gone; locManager is
            // then cleared.
            locManager.removeUpdates(gpsListener);
            locManager = null;
        }
        if (gpsListener != null) {
            gpsListener = null;
        }
        super.onDestroy();
    }
}
