/*
 * Shows one inspection record, chosen by the "id" intent extra, lets the user edit its text fields
 * and photo slots, and uploads the result. On create it fetches the record with a "find" POST on a
 * background thread. handler_hqsuc then fills the fields, preferring any non-empty draft kept in a
 * per-record SharedPreferences file that the text watchers and onActivityResult keep current. GPS
 * fixes set loc_lat and loc_lng, which must be non-empty before a photo or an upload is allowed,
 * and the first fix is reverse geocoded into an address label. On upload, photos are sent one at a
 * time through uploadImage and handler_psucc, advancing the shared upindex cursor over the 16
 * slots. Then upJiBenXinXi posts the form as a "check" request, and main-thread handlers report
 * every network result and hide the busy overlay.
 */
package com.dalterix.rengongzhijian;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.NongJiShenSongZhiJianJiLuXiangQingBaseAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into this Activity through paizhaoclickFun when a slot's capture is
 * requested and through imageclickFun when a thumbnail is tapped.
 */
public class NongJiShenSongZhiJianJiLuXiangQingActivity extends Activity implements
        View.OnClickListener, NongJiShenSongZhiJianJiLuXiangQingBaseAdapter.MyNongJiSSJLXQZhaoPianListener {
    // 返回
    private ImageView blackImage;
    private TextView biaotiText;
    private TextView rightText1, rightText2;

    /**
     * A new GeoCoder is created on each fanbianmaFun call, and op holds the reverse-geocode
     * request built from the converted first fix.
     */
    private GeoCoder geoCoder;
    private ReverseGeoCodeOption op;
    private TextView text_riqi, text_weizhi, text_weizhi2;
    private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua,
            edit_beizhu;
    private ListView mListView;
    private NongJiShenSongZhiJianJiLuXiangQingBaseAdapter mAdapter;

    /**
     * fuwuqi_url is the server base read from PublicClass. huoqu_url and upload_url are the same
     * path; the fetch and the upload are told apart only by the "m" parameter ("find" or "check").
     * loc_lat and loc_lng stay "" until the first GPS fix, and that empty value is the "no fix
     * yet" test used before photos and uploads.
     */
    private String fuwuqi_url, huoqu_url = "NZhijian.do", upload_url = "NZhijian.do",
            loc_lat = "", loc_lng = "";
    /**
     * uid comes from the login preferences and is "" if absent. chuan_id is sent as "id" in both
     * requests and is also part of the draft preferences file name.
     */
    private String uid, chuan_id;
    // 服务器返回的基本信息
    private String upXian, upHezuoshe, upXingming, upDianhua, upBeizhu;

    private LocationManager locManager;
    private LocationListener gpsListener;
    /**
     * Set on the first fix so that reverse geocoding runs once per Activity instance, even though
     * fixes keep arriving every two seconds.
     */
    private boolean isFanMa = false;
    /**
     * Local file paths of captured photos, one per slot, with "" meaning empty. Captures and the
     * draft restore fill it, and upload scans it. The literal 16 used as an end marker elsewhere
     * equals this array's length.
     */
    private String[] imageArr = {"", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""};
    /**
     * Per-slot values sent in the "photos" field. They come either from the server's record on
     * load (entries other than "0") or from the second comma-separated part of a photo upload
     * response. The same array objects are handed to the adapter.
     */
    private String[] upImageArr = {"", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""};
    /**
     * Cursor to the slot being uploaded, where 16 means nothing is pending. A failed photo upload
     * leaves it unchanged so the next tap resumes at that slot. Every finished form post sets it
     * to 16, and a new capture in a lower slot pulls it back down.
     */
    private int upindex = 0;

    /**
     * Set in onDestroy and checked only before starting the fetch or form-post thread. Threads
     * already running still finish and post to their handlers.
     */
    private Boolean isStop = false;

    private View blackView;
    private ProgressBar proBar;


    /**
     * Captures are written into this directory, and the watermarked JPEG later overwrites the
     * captured file under the same name.
     */
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
    private ImageView bigImage;
    /**
     * photo_name and index carry the pending capture's file name and slot from paizhaoclickFun to
     * onActivityResult.
     */
    private String photo_name;
    private int index;

    /**
     * Draft store per record, with keys "xian", "hezuoshe", "name", "dianhua", "beizhu" and
     * "photos". It is read only in handler_hqsuc, so a draft is restored only after a successful
     * fetch.
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;

    /**
     * The no-title feature must be requested before setContentView, and the Baidu SDK is
     * initialized before the geocoder and coordinate converter are used. The text watchers are
     * attached after the fetch thread starts, but the fetch result is applied later on the main
     * thread. The setText calls in handler_hqsuc therefore fire these watchers and write the shown
     * values into the draft.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 初始化地图
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.nongjicheshengengzhaopian);
        // PublicClass is used here only to read the server base address.
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        SharedPreferences share_id = getSharedPreferences(
                "rgzjzhlogin_success", Context.MODE_PRIVATE);
        uid = share_id.getString("userid", "");
        // If the extra is missing this is null, and the string concatenation below then names the
        // preferences file with the text "null".
        chuan_id = getIntent().getStringExtra("id");
        MyLog.e("tag", "传过来的id----" + chuan_id);

        // 创建本地缓存
        hcShare = getSharedPreferences("njshensongzjhc" + chuan_id,
                Context.MODE_PRIVATE);
        // A single editor is shared by all watchers and handlers, and each change is written with
        // a synchronous commit.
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

        text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
        text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
        text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);
        edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
        edit_hezuoshe = (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
        edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
        edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
        edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
        mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
        // The adapter receives both slot arrays, this Activity as its listener, and the server
        // base.
        mAdapter = new NongJiShenSongZhiJianJiLuXiangQingBaseAdapter(
                NongJiShenSongZhiJianJiLuXiangQingActivity.this, imageArr, upImageArr,
                this, fuwuqi_url);
        mListView.setAdapter(mAdapter);

        // blackView and proBar together form the busy overlay. Each result handler hides both.
        blackView = findViewById(R.id.nongjichezhaopian_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);

        // Full-size view for a tapped thumbnail; tapping it resets and hides it in onClick.
        bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
        bigImage.setOnClickListener(this);

        // 定位
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否开启
        if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            // Only a toast is shown; the listener below is still registered when permission
            // allows.
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG)
                    .show();
        }
        // 定位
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
                // Locale.US keeps a dot as the decimal separator, which Double.parseDouble in
                // fanbianmaFun and the watermark depend on.
                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
                text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
                MyLog.e("tag", loc_lat + "--" + loc_lng);
                // Only the first fix starts reverse geocoding; later fixes update the coordinates
                // label only.
                if (!isFanMa) {
                    isFanMa = true;
                    fanbianmaFun();
                }// end if 反编码
            }// end fun onLocationChanged
        };// end new LocationListener
        // Without location permission, it is requested here and location updates start once it is
        // granted. The date label, the server fetch and the draft-saving text watchers after this
        // point are set up either way.
        if ((ActivityCompat.checkSelfPermission(NongJiShenSongZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED
                && (ActivityCompat.checkSelfPermission(NongJiShenSongZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
            // Request code 103 is matched in onRequestPermissionsResult, which starts the same
            // two-second GPS updates.
            ActivityCompat.requestPermissions(NongJiShenSongZhiJianJiLuXiangQingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        } else {
            // 每两秒获取一下定位
            locManager.requestLocationUpdates(
                    android.location.LocationManager.GPS_PROVIDER, 2000, 0,
                    gpsListener);
            text_weizhi.setText("GPS定位中......");
        }

        // Today's date from the device clock is shown for display only and is not sent in either
        // request.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());
        text_riqi.setText("日期:" + sdf.format(curDate));


        // The overlay is shown before the network check so that it covers the fetch. Without a
        // network it is hidden at once and no fetch runs, so the saved draft is not loaded into
        // the fields.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        if (!isNetConnected(NongJiShenSongZhiJianJiLuXiangQingActivity.this)) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
        } else {
            // 获取数据
            httpData();
        }
        // 本地缓存部分,输入内容变化时保存到本地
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
                // 保存到本地
                hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
                // This runs on every edit and also on programmatic setText, so values loaded from
                // the server end up in the draft too.
                hcEditor.commit();
            }
        });
        // The remaining watchers follow the same pattern. Their keys must match the ones read in
        // handler_hqsuc and cleared in handler_data.
        edit_hezuoshe.addTextChangedListener(new TextWatcher() {
                                                 @Override
                                                 public void beforeTextChanged(CharSequence s,
                                                                               int start, int count,
                                                                               int after) {
                                                 }

                                                 @Override
                                                 public void onTextChanged(CharSequence s, int start,
                                                                           int before, int count) {
                                                 }

                                                 @Override
                                                 public void afterTextChanged(Editable s) {
                                                     // 保存到本地
                                                     hcEditor.putString("hezuoshe", edit_hezuoshe
                                                             .getText().toString());
                                                     hcEditor.commit();
                                                 }
                                             }

        );
        edit_name.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start,
                                                                           int count, int after) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start,
                                                                       int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 // 保存到本地
                                                 hcEditor.putString("name", edit_name.getText()
                                                         .toString());
                                                 hcEditor.commit();
                                             }
                                         }

        );
        edit_dianhua.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start,
                                                                              int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start,
                                                                          int before, int count) {
                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    // 保存到本地
                                                    hcEditor.putString("dianhua", edit_dianhua
                                                            .getText().toString());
                                                    hcEditor.commit();
                                                }
                                            }

        );
        edit_beizhu.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start,
                                                                             int count, int after) {
                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start,
                                                                         int before, int count) {
                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {
                                                   // 保存到本地
                                                   hcEditor.putString("beizhu", edit_beizhu.getText()
                                                           .toString());
                                                   hcEditor.commit();
                                               }
                                           }

        );
    }// end fun onCreate

    // 反编码位置
    private void fanbianmaFun() {
        // Called only after loc_lat and loc_lng have been set by a fix, so both strings parse as
        // six-decimal numbers.
        LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
        // 将GPS设备采集的原始GPS坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        // Raw GPS coordinates are converted into the Baidu coordinate system before being passed
        // to the Baidu reverse geocoder.
        converter.from(CoordType.GPS);
        // gps_latlng待转换坐标
        converter.coord(gps_latlng);
        LatLng baidu_dkLatLng = converter.convert();
        // 初始化搜索模块，注册事件监听
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result or any error code shows the failure label instead of an address.
                if (result != null
                        && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    text_weizhi2.setText("位置描述:" + result.getAddress());
                } else {
                    text_weizhi2.setText("反编码失败!");
                }
            }
        });
        op = new ReverseGeoCodeOption();
        op.location(baidu_dkLatLng);
        // The same request is sent three times. Each callback overwrites text_weizhi2, so the
        // label shows whichever answer arrives last.
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: back closes the screen, the title button starts an
        // upload, and the enlarged image is dismissed.
        int viewId = v.getId();
        if (viewId == R.id.biaoti_titleblack_image) {
            finish();
        } else if (viewId == R.id.biaoti_title_rightbutton2) {
            // 上传
            if (!isNetConnected(NongJiShenSongZhiJianJiLuXiangQingActivity.this)) {
                Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            } else {
                // The checks run in this order: network, then a GPS fix, then the four required
                // fields, then no "$" in them. "$" is also the separator used in the photos
                // string.
                if (loc_lat.equals("")) {
                    Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    // 项目县、合作社、姓名、电话必填
                    if (edit_xiangmuqu.getText().toString().length() == 0 || edit_hezuoshe.getText().toString().length() == 0
                            || edit_name.getText().toString().length() == 0 || edit_dianhua.getText().toString().length() == 0) {
                        Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断是否含有$符号
                        if (edit_xiangmuqu.getText().toString().contains("$") || edit_hezuoshe.getText().toString().contains("$") || edit_name.getText().toString().contains("$") || edit_dianhua.getText().toString().contains("$")) {
                            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
                        } else {
                            // The remark is optional, so it is checked for "$" only when
                            // non-empty. Both branches then start the upload with the same code.
                            if (edit_beizhu.getText().toString().length() != 0) {
                                if (edit_beizhu.getText().toString().contains("$")) {
                                    Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The overlay stays up across the whole photo-then-form chain
                                    // and is hidden by whichever handler ends it.
                                    blackView.setVisibility(View.VISIBLE);
                                    proBar.setVisibility(View.VISIBLE);
                                    // 计算出第一个数据
                                    int i;
                                    // Finds the first filled slot at or after upindex. Example:
                                    // with upindex 0 and slots 2 and 5 filled, upindex becomes 2
                                    // and slot 2 is uploaded; handler_psucc then moves to 5. If no
                                    // slot is filled, the loop ends at i = 16 with upindex
                                    // unchanged, and if upindex is already 16 the loop body never
                                    // runs.
                                    for (i = upindex; i < imageArr.length; i++) {
                                        if (!imageArr[i].equals("")) {
                                            upindex = i;
                                            break;
                                        }// end if
                                    }// end for
                                    // 如果从0--16都没有，就不传图片了
                                    if (i == 16 || upindex == 16) {
                                        upJiBenXinXi();
                                    } else {
                                        // 先传图片
                                        uploadImage();
                                    }
                                }
                            } else {
                                blackView.setVisibility(View.VISIBLE);
                                proBar.setVisibility(View.VISIBLE);
                                // 计算出第一个数据
                                int i;
                                for (i = upindex; i < imageArr.length; i++) {
                                    if (!imageArr[i].equals("")) {
                                        upindex = i;
                                        break;
                                    }// end if
                                }// end for
                                // 如果从0--16都没有，就不传图片了
                                if (i == 16 || upindex == 16) {
                                    upJiBenXinXi();
                                } else {
                                    // 先传图片
                                    uploadImage();
                                }
                            }
                        }
                    }
                }
            }
        } else if (viewId == R.id.nongjichezhaopian_bigimage) {
            // Swapping in the default drawable drops the view's reference to the enlarged bitmap
            // before it is hidden.
            bigImage.setImageResource(R.drawable.moren);
            System.gc();
            bigImage.setVisibility(View.GONE);
        }
    }// end fun onClick

    // 上传图片
    private void uploadImage() {
        // The upload runs on its own thread, and its outcome goes back through handlers because
        // the views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                // The response "重新上传", or any response that does not split into exactly two
                // comma-separated parts, is treated as failure. On success the whole string is
                // passed on.
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    String[] arr = res.split(",");
                    if (arr.length == 2) {
                        Message mess = new Message();
                        mess.obj = res;
                        handler_psucc.sendMessage(mess);
                    } else {
                        handler_pfail.sendEmptyMessage(2);
                    }
                }// end if
            }
        }).start();
    }// end fun

    // 上传图片失败
    private Handler handler_pfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // upindex is left unchanged, so the next upload tap retries this same slot. Slots
            // already uploaded keep their values in upImageArr and are not sent again.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }// end fun handleMessage
    };

    // 上传图片成功
    private Handler handler_psucc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stores the part after the comma: "a,b" gives "b" in upImageArr[upindex]. The next
            // filled slot is then searched from upindex + 1. Reaching 16 marks the photos done and
            // posts the form; otherwise the next photo is uploaded, which chains the slots one at
            // a time.
            String m = (String) msg.obj;
            String[] arr = m.split(",");
            // 把返回的字符串，放到对应的数组链接位置
            upImageArr[upindex] = arr[1];
            // 在判断，是否上传结束,upindex+1=>16
            int i = upindex + 1;
            for (; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }
            if (i == 16) {
                upindex = 16;
                upJiBenXinXi();
            } else {
                uploadImage();
            }
        }// end fun
    };

    // 上传基本信息
    private void upJiBenXinXi() {
        // Skipped after onDestroy. In that case the overlay shown by onClick is left visible, but
        // the Activity is already finishing.
        if (!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all_url = fuwuqi_url + upload_url;
                    // 拼接图片地址，空位用0表示
                    String zhStr = "";
                    // Joins all 16 slots with "$", using "0" for an empty slot. Example: slot 0 =
                    // "a" and slot 2 = "b" gives "a$0$b$0$…" with 16 fields. This is the same
                    // format handler_hqsuc and httpData parse.
                    for (int i = 0; i < upImageArr.length; i++) {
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
                    }// end for
                    // "leixing" and "zuoye" are fixed to "1", as in the fetch. The remark is sent
                    // under "biezhu", the same key httpData reads it back from.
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
                    params.add(new BasicNameValuePair("zuoye", "1"));
                    params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
                    params.add(new BasicNameValuePair("photos", zhStr));
                    params.add(new BasicNameValuePair("u", uid));
                    HttpPostRequest postRe = new HttpPostRequest(
                            NongJiShenSongZhiJianJiLuXiangQingActivity.this);
                    String result = postRe.httpPostRequest(all_url, params);
                    MyLog.e("tag", "结果:" + result);
                    // An empty or null reply goes to handler_null. A reply that is not JSON, or
                    // JSON without "ztm", goes to handler_ztm. Otherwise the ztm string goes to
                    // handler_data.
                    if (result == null || result.length() == 0) {
                        // 返回数据为空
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
                        }//end try
                    }// end if
                }
            }).start();
        }// end if
    }// end fun

    // 返回的数据为null
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Setting upindex to 16 means the next tap only re-posts the form unless a new photo
            // is taken, because uploaded values stay in upImageArr.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 16;
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
        }// end fun handleMessage
    };

    // 返回的数据无ztm
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Same reset as handler_null: the overlay is hidden and upindex is set to 16 so photos
            // are not resent.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 16;
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }// end fun handleMessage
    };

    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply with a ztm ends the chain here, so upindex is set to 16 whatever the
            // code.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 16;
            String ztm = (String) msg.obj;
            // Three specific codes each map to their own toast. Any other value other than "0" is
            // shown in the toast as is.
            if (ztm.equals("001101")) {
                Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
            } else {
                // On "0" the draft keys are overwritten with "" rather than removed. handler_hqsuc
                // treats "" as "no draft", so a later visit shows the server's values.
                if (ztm.equals("0")) {
                    // 上传成功，清除本地缓存
                    hcEditor.putString("xian", "");
                    hcEditor.putString("hezuoshe", "");
                    hcEditor.putString("name", "");
                    hcEditor.putString("dianhua", "");
                    hcEditor.putString("beizhu", "");
                    hcEditor.putString("photos", "");
                    hcEditor.commit();
                    Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
                }
            }// end if
        }// end fun handleMessage
    };


    // 点击拍照
    @Override
    public void paizhaoclickFun(final int position) {
        // A fix is required because onActivityResult draws the coordinates onto the photo.
        if (loc_lat.equals("")) {
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
        } else {
            // The target slot is remembered here and used when the camera result returns.
            index = position;
            // 启动原相机
            Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
            // 创建文件目录
            File path1 = new File(camera_path);
            // 如果不存在创建之
            if (!path1.exists()) {
                path1.mkdirs();
            }// end if
            // 用当前时间给取得的图片命名
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            // The name has one-second resolution, so two captures in the same second share a file
            // and the later one overwrites it.
            photo_name = "MT" + sdf.format(date) + ".jpg";
            File file1 = new File(path1, photo_name);
            itent_pai.putExtra("orientation", 0); // 拍照方向
            // With EXTRA_OUTPUT the camera writes the full image to this file. onActivityResult
            // reads the file rather than the returned intent.
            itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1)); // 存放文件路径
            // Request code 102 is not checked in onActivityResult, which handles every RESULT_OK
            // as this capture.
            startActivityForResult(itent_pai, 102);
        }
    }

    // 点击缩略图变成大图
    @Override
    public void imageclickFun(Bitmap bitm) {
        // Shows the bitmap supplied by the adapter over the form until the user taps it.
        bigImage.setImageBitmap(bitm);
        bigImage.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a finished capture into a watermarked, downsampled JPEG at the same path. It then
     * records that path in the slot and saves the slot list to the draft.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves imageArr and the cache unchanged.
        if (resultCode == RESULT_OK) {
            // The check runs after the camera returns, so a missing card aborts before the file is
            // decoded.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) // 检查sd卡是否存在
            {
                Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // Decodes a downsampled copy. A null result, such as a missing file, stops here with a
            // toast and leaves the slot unchanged.
            Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
            if (bit == null) {
                Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "照片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // 加水印
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            // bit.copy gives a mutable RGB_565 bitmap that Canvas can draw on. Drawing bit onto it
            // paints the same pixels again.
            Canvas mCanvas = new Canvas(newBit);
            mCanvas.drawBitmap(bit, 0, 0, null);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setColor(Color.RED);
            // The size is a fixed 26 px whatever the image size. The text starts 20 px from the
            // left, with its baseline 30 px above the bottom edge.
            float textSize = 26;
            textPaint.setTextSize(textSize);
            String familyName = "宋体";
            // Typeface.create falls back to a default face if this family is not installed.
            Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
            textPaint.setTypeface(typeFace);
            textPaint.setTextAlign(Align.LEFT);
            // The watermark prints longitude first, then latitude, to four decimals, using
            // String.format's default locale.
            mCanvas.drawText(
                    "坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + ","
                            + String.format("%.4f", Double.parseDouble(loc_lat)),
                    20, bit.getHeight() - 30, textPaint);
            // No drawing happens between save and restore, so this pair leaves the canvas state as
            // it was.
            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();
            // The source bitmap is freed once drawn, and only newBit holds the watermarked pixels
            // after this.
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc();
            }
            // 判断文件是否存在
            File dirs = new File(camera_path);
            if (!dirs.exists()) {
                dirs.mkdir();
            }// end if
            // The file is written under the captured name, replacing the original with a
            // quality-70 JPEG. A write failure is only logged, and the path is still recorded
            // below.
            File file2 = new File(dirs, photo_name);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file2));
                // 压缩格式为JPEG图像，从0-100压缩图像
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The slot now points at the local file, and the adapter is told to redraw.
            imageArr[index] = camera_path + "/" + photo_name;
            // Pulling the cursor back ensures the next upload starts at or before this slot.
            // Example: after a finished upload (upindex 16), a capture in slot 4 sets it to 4.
            if (index < upindex) {
                upindex = index;
            }
            mAdapter.notifyDataSetChanged();
            MyLog.e("tag", "照片的路径:" + imageArr[index]);

            // 把图片路径的存到本地

            String zhStr = "";
            // Builds the same 16-field "$"/"0" format as upJiBenXinXi, but from local paths.
            // handler_hqsuc splits it back into imageArr.
            for (int j = 0; j < imageArr.length; j++) {
                if (j == 0) {
                    if (imageArr[j].equals("")) {
                        zhStr = "0";
                    } else {
                        zhStr = imageArr[j];
                    }
                } else {
                    if (imageArr[j].equals("")) {
                        zhStr = zhStr + "$0";
                    } else {
                        zhStr = zhStr + "$" + imageArr[j];
                    }
                }// end if
            }// end for
            hcEditor.putString("photos", zhStr);
            hcEditor.commit();


            // 回收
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

    // 对拍照的照片进行压缩处理
    private Bitmap compressImageFromFile(String srcPath) {
        // Reads only the dimensions first, picks an integer sample factor against a 480 x 640 box
        // in the image's orientation, then decodes the file once with that factor.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        BitmapFactory.decodeFile(srcPath, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int hh = 640;// 这里设置高度为640
        int ww = 480;// 这里设置宽度为480
        int be = 1;
        int beh = 1;
        int bew = 1;
        // 按整数比例计算高宽的缩放倍数
        if (h > w) {
            // The division is integer division, so ceil has nothing to round. Example: a portrait
            // 2448 x 3264 image gives beh = 3264/640 = 5 and bew = 2448/480 = 5.
            beh = (int) Math.ceil(newOpts.outHeight / hh);
            bew = (int) Math.ceil(newOpts.outWidth / ww);
        } else {
            beh = (int) Math.ceil(newOpts.outHeight / ww);
            bew = (int) Math.ceil(newOpts.outWidth / hh);
        }
        // The smaller factor is kept, so the less-reduced dimension stays at or above its box size
        // when both factors are at least 1.
        if (beh >= bew) be = bew;
        else be = beh;

        MyLog.e("tag", "压缩比率:" + be);
        // be is 0 whenever either dimension is below its box size, for example a 1000 x 300
        // landscape image. The code then uses a fixed factor of 3. BitmapFactory rounds
        // non-power-of-two factors down to a power of two.
        if (be > 0) {
            newOpts.inSampleSize = be;// 设置比例
        } else {
            newOpts.inSampleSize = 3;
        }// end if
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds
        // 设为false
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap1;
        try {
            // decodeStream returns null for undecodable data. A missing file throws instead, and
            // the method then returns null from the end.
            FileInputStream is = new FileInputStream(srcPath);
            bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 请求数据
    private void httpData() {
        // Not started after onDestroy. The only caller, onCreate, runs before isStop can be set.
        if (!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all_url = fuwuqi_url + huoqu_url;
                    MyLog.e("tag", "获取url:" + all_url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Requests the first page of up to 30 records for this id and user, with the
                    // same fixed "leixing" and "zuoye" as the upload.
                    params.add(new BasicNameValuePair("m", "find"));
                    params.add(new BasicNameValuePair("leixing", "1"));
                    params.add(new BasicNameValuePair("zuoye", "1"));
                    params.add(new BasicNameValuePair("id", chuan_id));
                    params.add(new BasicNameValuePair("u", uid));
                    params.add(new BasicNameValuePair("pageNo", "1"));
                    params.add(new BasicNameValuePair("pageSize", "30"));
                    HttpPostRequest postRe = new HttpPostRequest(NongJiShenSongZhiJianJiLuXiangQingActivity.this);
                    String result = postRe.httpPostRequest(all_url, params);
                    MyLog.e("tag", "返回数据:" + result);
                    if (result == null || result.length() == 0) {
                        handler_hqnull.sendEmptyMessage(0);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Only a reply with "ztm" equal to "0" is parsed. A missing ztm or any
                            // other value goes to handler_hqztm.
                            if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                                JSONArray arr = obj.getJSONArray("data");
                                // Only the first record of the returned page is used. An empty
                                // data array throws JSONException, which is logged and handled
                                // like a success, so the spinner is hidden and the draft shown.
                                JSONObject obj2 = arr.getJSONObject(0);
                                upXian = obj2.getString("xian");
                                upHezuoshe = obj2.getString("hezuoshe");
                                upXingming = obj2.getString("xingming");
                                upDianhua = obj2.getString("dianhua");
                                upBeizhu = obj2.getString("biezhu");
                                // 图片地址，0表示空位
                                String[] rr = obj2.getString("photos").split(
                                        "[$]");
                                // Entries of "0" leave their slot as it was ("" on first load).
                                // The slot index follows the entry position.
                                for (int i = 0; i < rr.length; i++) {
                                    if (!rr[i].equals("0")) {
                                        upImageArr[i] = rr[i];
                                    }// end if
                                }// end for
                                handler_hqsuc.sendEmptyMessage(2);
                            } else {
                                // 无ztm或返回不为0
                                handler_hqztm.sendEmptyMessage(1);
                            }// end if
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler_hqsuc.sendEmptyMessage(2);
                        }// end try
                    }// end if
                }
            }).start();
        }// end if
    }// end fun

    // 获取的数据为null
    private Handler handler_hqnull = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden, and the fields stay empty; the draft is not restored on this
            // path.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
        }
    };
    // 获取到的ztm不为0
    private Handler handler_hqztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // As with handler_hqnull, the overlay is hidden and neither the server values nor the
            // draft are applied.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiShenSongZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    // 成功
    private Handler handler_hqsuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each field takes its draft value when that value is non-empty, and the server value
            // otherwise. Because setText fires the watchers, the chosen value is also written back
            // into the draft.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            // 判断本地缓存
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
            // 图片
            if(!hcShare.getString("photos", "").equals("")){
                String[] aa = hcShare.getString("photos", "").split("[$]");
                for(int i = 0;i<aa.length;i++){
                    if(aa[i].equals("0")){
                        imageArr[i] = "";
                    }else {
                        imageArr[i] = aa[i];
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }// end fun handleMessage
    };



    /**
     * 检查当前网络是否可用
     *
     * @return 网络已连接且可用时为true
     */
    public boolean isNetConnected(Context context) {
        // Returns true only when there is an active network that is both connected and available.
        // A null context or no active network gives false.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
        // Either permission is enough to start updates. The locManager check skips this when the
        // result arrives after onDestroy has cleared it.
        if (requestCode == 103 && locManager != null
                && (ActivityCompat.checkSelfPermission(NongJiShenSongZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(NongJiShenSongZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locManager.requestLocationUpdates(
                    android.location.LocationManager.GPS_PROVIDER, 2000, 0,
                    gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
    }

    @Override
    protected void onDestroy() {
        // isStop is set first so that no new fetch or form-post thread can be started during
        // teardown.
        isStop = true;
        if (locManager != null) {
            // 关闭GPS定位
            locManager.removeUpdates(gpsListener);
            locManager = null;
        }
        if (gpsListener != null) {
            gpsListener = null;
        }

        super.onDestroy();
    }

}
