/*
 * Shows one inspection record for a machine, picked by the id, vhcid and zylx intent extras, and
 * lets the user edit five text fields and take up to 15 photos stamped with GPS coordinates before
 * sending them to the server. onCreate wires the views, starts GPS updates and calls httpData,
 * whose background thread posts to handler_hqsuc; that handler merges the server record with a
 * per-record SharedPreferences draft. Every text edit and every new photo is committed to that
 * draft at once, so leaving the screen keeps the work. The upload button runs uploadImage for each
 * filled slot from upindex on, chaining through handler_psucc, and then upJiBenXinXi posts the
 * fields and the server photo names. On status "0", handler_data clears the draft and finishes.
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
import com.dalterix.adapter.NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter;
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
 * Implements the adapter's listener so that each list row can call paizhaoclickFun to shoot a
 * photo for its slot and imageclickFun to show a photo enlarged.
 */
public class NongJiTongYongBanXinZhiJianJiLuXiangQingActivity extends Activity implements View.OnClickListener, NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter.MyNongJiTYBJLXQZhaoPianListener {
    /**
     * Base URL, set from PublicClass.TDFUWUQI in onCreate; the fetch, the record upload and the
     * image upload all append their own path to it.
     */
    private String fuwuqi_url;
    //服务器地址后部分
    private String huoqu_url = "NZhijian.do";
    /**
     * Both requests use the same path; the "m" parameter ("find" in httpData, "check" in
     * upJiBenXinXi) tells the server which one it is.
     */
    private String upload_url = "NZhijian.do";
    //整体传过来的数据
    private String chuan_id;
    private String chuan_zylx;
    private String chuan_vhcid;
    //标题栏右侧的上传按钮
    private TextView rightText1, rightText2;
    //返回按钮
    private ImageView blackImage;
    //中间的标题
    private TextView biaotiText;
    //保存上传及数据
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    //时间位置
    private TextView text_riqi, text_weizhi, text_weizhi2;
    /**
     * Both stay empty until the first GPS fix; onClick and paizhaoclickFun use an empty loc_lat to
     * mean there is no fix yet.
     */
    private String loc_lat = "", loc_lng = "";
    // 反向地理编码
    private GeoCoder geoCoder;
    private ReverseGeoCodeOption op;
    /**
     * Set on the first fix so fanbianmaFun runs once per activity, even though fixes keep arriving
     * every two seconds.
     */
    private boolean isFanMa = false;
    //信息编辑
    private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua, edit_beizhu;
    //拍照显示的列表
    private ListView mListView;
    private NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter mAdapter;
    //15张图片的地址 索引项
    private String[] imageArr = {"", "", "", "", "", "", "", "", "", "", "", "", "", "","",};
    //上传成功的图片地址
    private String[] upImageArr = {"", "", "", "", "", "", "", "", "", "", "", "", "", "","",};
    // 当前拍照的图片索引
    private int index;
    /**
     * Read from three preference files in onCreate and sent as host_url, host_u and u.
     */
    private String fuwuqi_qi_url, uid_qi, uid_rgzj;
    //获取到的数据
    private String upXian, upHezuoshe, upXingming, upDianhua, upBeizhu;
    //上传的时候等待
    private View blackView;
    private ProgressBar proBar;
    //显示大图片
    private ImageView bigImage;
    /**
     * Lowest slot that may still need uploading; 15 means nothing is left. Example: photos in
     * slots 2 and 7 with upindex 0: onClick settles on 2, handler_psucc moves it to 7, and then to
     * 15 before the fields are sent.
     */
    private int upindex = 0;
    //停止异步
    private Boolean isStop = false;
    //拍照的照片名称-------路径
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
    /**
     * Set just before the camera starts and read in onActivityResult to find the file, so only one
     * capture can be pending at a time.
     */
    private String photo_name;
    //GPS用到的所有变量
    private LocationManager locManager;
    private LocationListener gpsListener;

    /**
     * Converts the current fix from GPS coordinates to the map SDK's coordinate system and asks
     * the GeoCoder for an address; the listener writes the address or a failure text into
     * text_weizhi2. Only onLocationChanged calls it, after loc_lat and loc_lng hold numbers.
     */
    private void fanbianmaFun() {
        // The strings were written with Locale.US, so they use a decimal point and parseDouble can
        // read them.
        LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps_latlng);
        LatLng baidu_dkLatLng = converter.convert();

        geoCoder = GeoCoder.newInstance();// 初始化地理编码实例
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            // 地址转坐标
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            // 坐标转地址
            @Override
            public void onGetReverseGeoCodeResult(
                    ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null result or any error code shows the failure text; isFanMa stays true, so
                // no new lookup starts while the activity lives.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    text_weizhi2.setText("反编码失败!");
                    return;
                } else {

                    text_weizhi2.setText("位置描述:" + reverseGeoCodeResult.getAddress());// 获取反向地理编码结果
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
     * requestWindowFeature has to come before setContentView, and here it also runs before
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The map SDK is set up with the application context before the layout is set and before
        // fanbianmaFun can create a GeoCoder.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.nongjicheshengengzhaopian);

        // 获取服务器地址和用户id

        fuwuqi_qi_url = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).getString("fuwuqi_url", "");
        uid_qi = getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");

        // The base URL is a constant on PublicClass, while the other server address,
        // fuwuqi_qi_url, comes from preferences and is only passed on as a parameter.
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        uid_rgzj = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).getString("userid", "");

        Intent intent = getIntent();
        chuan_id = intent.getStringExtra("id");
        chuan_vhcid = intent.getStringExtra("vhcid");
        chuan_zylx = intent.getStringExtra("zylx");

        MyLog.e("tag", "传过来的id----" + chuan_id);
        // The file name joins the three extras with "and" before zylx; for example id 5, vhcid 12
        // and zylx 3 give "pipingtainjtongyongbanzjhc512and3".
        hcShare = getSharedPreferences("pipingtainjtongyongbanzjhc" + chuan_id + chuan_vhcid + "and" + chuan_zylx, Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("质检农机");

        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);

        // The second title button is the upload button; the first one is hidden.
        rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
        rightText1.setText("上传");
        rightText1.setOnClickListener(this);
        rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
        rightText2.setVisibility(View.GONE);

        // 时间 位置

        text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
        text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
        text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);

        // 编辑框
        edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
        edit_hezuoshe = (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
        edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
        edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
        edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);

        // 图片列表
        mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
        // The adapter is given the two slot arrays by reference, plus this activity as listener
        // and the base URL and zylx.
        mAdapter = new NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter(this, imageArr, upImageArr,
                this, fuwuqi_url, chuan_zylx);
        mListView.setAdapter(mAdapter);

        blackView = findViewById(R.id.nongjichezhaopian_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);

        bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
        bigImage.setOnClickListener(this);

        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // This only warns; the listener below is still registered, and no fix arrives until GPS is
        // on.
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
        }

        // Each fix rewrites loc_lat, loc_lng and the label; only the first one starts the address
        // lookup.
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
                // Six decimals with Locale.US, so 39.9042 becomes "39.904200" with a dot whatever
                // the device language.
                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
                text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);

                MyLog.e("tag", loc_lat + "--" + loc_lng);
                if (!isFanMa) {
                    isFanMa = true;
                    fanbianmaFun();
                }
            }
        };

        // 监视地理位置变化――通过三个参数来控制显示的频率，”GPS”是GPS，前者是设置时间的间隔，后者为距离间隔；
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        } else {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }

        // The date label uses the device clock at screen creation and is not refreshed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(System.currentTimeMillis());
        text_riqi.setText("日期:" + sdf.format(date));
        // The overlay stays up while the record loads. The httpData handlers hide it, and with no
        // network it is hidden again at once.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);

        if (!isNetConnected(this)) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
        } else {
            httpData();
        }

        // 对于项目区
        edit_xiangmuqu.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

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
        // 对于合作社
        edit_hezuoshe.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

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
        // 对于机主姓名
        edit_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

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
        // 对于电话
        edit_dianhua.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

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
        // 对于备注
        edit_beizhu.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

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
    }

    /**
     * Handles the back button, the upload button and a tap on the enlarged image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 回到上个界面
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            // 保存提交
            case R.id.biaoti_title_rightbutton2:

                // Upload needs a network, a GPS fix and the four required fields, in that order;
                // each failed check shows a toast and sends nothing.
                if (!isNetConnected(this)) {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();

                } else {
                    // 判断如果没有定位成功
                    if (loc_lat.equals("")) {
                        Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // 判断任务区,合作社,姓名,电话非空;
                    if (edit_xiangmuqu.getText().toString().length() == 0
                            || edit_hezuoshe.getText().toString().length() == 0
                            || edit_name.getText().toString().length() == 0
                            || edit_dianhua.getText().toString().length() == 0) {
                        Toast.makeText(this,
                                "项目县、合作社、姓名、电话必填",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 判断字符中是否有$
                    if (edit_xiangmuqu.getText().toString().contains("$")
                            || edit_hezuoshe.getText().toString().contains("$")
                            || edit_name.getText().toString().contains("$")
                            || edit_dianhua.getText().toString().contains("$")) {
                        Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {// 备注

                        // Remarks may be empty, but when present they face the same "$" check.
                        if (edit_beizhu.getText().toString().length() != 0) {
                            if (edit_beizhu.getText().toString().contains("$")) {
                                Toast.makeText(this, "备注不能含有$符号",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }
                    // 提交数据之前要判断是否图片已经上移完成,如果有图片没有上传完成，要上传图片
                    blackView.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.VISIBLE);
                    // 从upindex开始查找下一张未上传的图片
                    int i;
                    // Finds the first slot at or after upindex that has a local path; break leaves
                    // i below 15.
                    for (i = upindex; i < imageArr.length; i++) {
                        if (!imageArr[i].equals("")) {
                            upindex = i;
                            break;

                        }
                    }
                    // i reaches 15 when no slot from upindex on has a photo, and upindex is 15
                    // after an earlier round finished or failed at the field post; either way only
                    // the fields are sent. Slots below upindex are not sent again.
                    if (i == 15||upindex==15) {// 如果i等于15,说明没有找到有图片的,直接提交数据;
                        upJiBenXinXi();
                    } else {// 找到有图片的,先提交未上传成功的图片
                        uploadImage();
                    }

                }

                break;
            // 回到大图的列表
            case R.id.nongjichezhaopian_bigimage:
                bigImage.setImageResource(R.drawable.moren);
                System.gc();
                bigImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the file in slot upindex on a new thread. The reply "重新上传" means failure; any other
     * reply must split into exactly two comma parts, for example "a.jpg,b.jpg", or it is also
     * treated as failure. Results go to the handlers, since views may only be touched on the main
     * thread.
     */
    private void uploadImage() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                if (res.equals("重新上传")) {// 上传失败
                    handler_pfail.sendEmptyMessage(2);
                } else {// 上传成功，判断是否返回两个数组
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

    /**
     * Ends the chain at the failed slot: upindex is kept, so the next press resumes there and
     * skips slots already sent.
     */
    private Handler handler_pfail = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);// 隐藏
            proBar.setVisibility(View.GONE);// 隐藏
            Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT)
                    .show();
        }

        ;
    };

    /**
     * Runs on the main thread after each good upload: stores the second comma part as the slot's
     * server name, then either starts the next filled slot or sends the fields. Example: reply
     * "x.jpg,y.jpg" in slot 2 stores "y.jpg" in upImageArr[2].
     */
    private Handler handler_psucc = new Handler() {
        public void handleMessage(Message msg) {

            String res = (String) msg.obj;
            String[] arr = res.split(",");
            upImageArr[upindex] = arr[1];
            int i;
            // 下一张图片的upindex位置
            for (i = upindex + 1; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }
            // No filled slot after upindex; setting it to 15 makes a later press skip the image
            // step.
            if (i == 15) {// 如果等于15 说明upindex以后的图片已经全部上传完毕
                upindex=15;
                upJiBenXinXi();
            } else {
                uploadImage();
            }

        }

        ;
    };

    /**
     * Empty reply to the field post. upindex is set to 15, so the next press sends only the fields
     * again with the names already held in upImageArr.
     */
    private Handler handler_null = new Handler() {

        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=15;
            Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT)
                    .show();
        }
    };
    /**
     * Reply without a ztm, or one that is not JSON; as above, the next press resends only the
     * fields.
     */
    private Handler handler_ztm = new Handler() {

        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=15;
            Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    // 提交基本数据
    private Handler handler_data = new Handler() {
        // Ends every field post with a reply: "0" clears the draft and closes the screen, three
        // listed codes each get their own toast, and any other code is shown as is.
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=15;
            String ztm = (String) msg.obj;
            if (ztm.equals("001101")) {
                Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT)
                        .show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT)
                        .show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (ztm.equals("0")) {
                // 请空所有的历史
                hcEditor.putString("xian", "");
                // With the draft emptied, opening this record again fills the fields from the
                // server alone.
                hcEditor.putString("hezuoshe", "");
                hcEditor.putString("name", "");
                hcEditor.putString("dianhua", "");
                hcEditor.putString("beizhu", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT)
                        .show();

                finish();

            } else {
                Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "ztm为:" + ztm + ",上传失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 上传基本信息
    private void upJiBenXinXi() {
        if (!isStop) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    String all_url = fuwuqi_url + upload_url;
                    String zhStr = "";
                    // The first part is written without a leading "$", and each later part is
                    // added with one.
                    for (int i = 0; i < upImageArr.length; i++) {
                        String sss = "";
                        if (i == 0) {
                            if (upImageArr[i].equals("")) {
                                sss = "0";
                            } else {
                                sss = upImageArr[i];
                            }
                            zhStr = sss;
                        } else {
                            if (upImageArr[i].equals("")) {
                                sss = "0";
                            } else {
                                sss = upImageArr[i];
                            }
                            zhStr = zhStr + "$" + sss;
                        }
                    }

                    // leixing is always "1" and m is "check"; the remarks go under the key
                    // "biezhu", the same key httpData reads back.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "check"));
                    params.add(new BasicNameValuePair("id", chuan_id));
                    params.add(new BasicNameValuePair("xian", edit_xiangmuqu
                            .getText().toString()));
                    params.add(new BasicNameValuePair("hezuoshe",
                            edit_hezuoshe.getText().toString()));
                    params.add(new BasicNameValuePair("xingming",
                            edit_name.getText().toString()));
                    params.add(new BasicNameValuePair("dianhua", edit_dianhua
                            .getText().toString()));
                    params.add(new BasicNameValuePair("lng", loc_lng));
                    params.add(new BasicNameValuePair("lat", loc_lat));
                    params.add(new BasicNameValuePair("leixing", "1"));
                    params.add(new BasicNameValuePair("zuoye", chuan_zylx));
                    params.add(new BasicNameValuePair("vhcid", chuan_vhcid));
                    params.add(new BasicNameValuePair("host_url",
                            fuwuqi_qi_url));
                    params.add(new BasicNameValuePair("host_u", uid_qi));
                    params.add(new BasicNameValuePair("biezhu", edit_beizhu
                            .getText().toString()));
                    params.add(new BasicNameValuePair("photos", zhStr));

                    params.add(new BasicNameValuePair("u", uid_rgzj));
                    HttpPostRequest postRe = new HttpPostRequest(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this);
                    //网络请求
                    String result = postRe.httpPostRequest(all_url, params);
                    MyLog.e("tag", "结果:" + result);
                    // An empty reply goes to handler_null, a reply without ztm or a JSONException
                    // to handler_ztm, and a ztm to handler_data.
                    if (result != null && result.length() != 0) {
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
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } else {
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    }

    /**
     * A photo is allowed only after a fix, because onActivityResult parses loc_lat and loc_lng for
     * the watermark. The camera writes the full image to a file named "MT", fourteen time digits
     * and ".jpg" in camera_path; request code 102 is not checked when the result returns.
     */
    @Override
    public void paizhaoclickFun(int position) {
        // 如果定位成功了以后才能拍照
        if (loc_lat.equals("")) {
            Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
        } else {
            index = position;
            // 拍照的照片名称-------路径

            Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // mkdirs also creates any missing parent folders.
            File path1 = new File(camera_path);
            if (!path1.exists()) {
                path1.mkdirs();
            }
            // 动态的命名图片
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            photo_name = "MT" + sdf.format(date) + ".jpg";
            File file = new File(path1, photo_name);
            itent_pai.putExtra("orientation", 0);
            itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

            startActivityForResult(itent_pai, 102);

        }
    }

    /**
     * Called by the adapter with a row's bitmap; the image stays up until it is tapped, which
     * onClick handles.
     */
    @Override
    public void imageclickFun(Bitmap bitmap) {
        bigImage.setImageBitmap(bitmap);

        bigImage.setVisibility(View.VISIBLE);
    }

    // 拍照回来的地方,此处要为照片 添加文字水印
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 获取拍照后的图片
                Bitmap bit = compressImageFromFile(camera_path + "/"
                        + photo_name);// 压缩后的bitmap
                // compressImageFromFile returns null when the file is missing or cannot be
                // decoded.
                if (bit == null) {
                    Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The copy is made mutable because a Canvas can draw only into a mutable bitmap.
                Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);// 过度显示
                Canvas mCanvas = new Canvas(newBit);
                mCanvas.drawBitmap(bit, 0, 0, null);
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                        | Paint.DEV_KERN_TEXT_FLAG);
                // 上传用的水印
                textPaint.setColor(Color.RED);
                textPaint.setTextSize(26);
                Typeface typeFace = Typeface.create("宋体", Typeface.BOLD);
                textPaint.setTypeface(typeFace);

                textPaint.setTextAlign(Paint.Align.LEFT);
                // Red bold 26-pixel text, longitude then latitude to four decimals, 20 pixels from
                // the left and 30 above the bottom; for example 116.397128 is drawn as 116.3971.
                mCanvas.drawText("坐标: "
                                + String.format("%.4f", Double.parseDouble(loc_lng)) + ","
                                + String.format("%.4f", Double.parseDouble(loc_lat)), 20,
                        bit.getHeight() - 30, textPaint);
                mCanvas.save(Canvas.ALL_SAVE_FLAG);
                mCanvas.restore();
                // The source bitmap is no longer needed once newBit holds its pixels and the text.
                if (!bit.isRecycled()) {
                    bit.recycle();
                    System.gc();
                }
                // 把bitmap保存到本地上
                File dir = new File(camera_path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The smaller stamped JPEG (quality 70) replaces the camera's original, so this is
                // the file uploadImage later sends.
                File file = new File(dir, photo_name);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(file));
                    newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 对数组进行操作
                imageArr[index] = camera_path + "/" + photo_name;
                // Moves upindex down so the new slot is part of the next scan. Example: after a
                // full round upindex is 15; a new photo in slot 4 sets it to 4, and slots after 4
                // that have paths are sent again too.
                if (index < upindex) {
                    upindex = index;
                }
                mAdapter.notifyDataSetChanged();
                MyLog.e("tag", "照片的路径:" + imageArr[index]);

                // 保存历史
                String zhStr = "";
                // Same 15-part "$" format as the upload value, but holding local paths;
                // handler_hqsuc splits it back into imageArr.
                for (int i = 0; i < imageArr.length; i++) {
                    String sss = "";
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            sss = "0";
                        } else {
                            sss = imageArr[i];
                        }
                        zhStr = sss;
                    } else {
                        if (imageArr[i].equals("")) {
                            sss = "0";
                        } else {
                            sss = imageArr[i];
                        }
                        zhStr = zhStr + "$" + sss;
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();

                // 释放
                if (!newBit.isRecycled()) {
                    newBit.recycle();
                    newBit = null;
                    System.gc();
                }
                // bit was already recycled after drawing, so this check is false at this point.
                if (!bit.isRecycled()) {
                    bit.recycle();
                    bit = null;
                    System.gc();
                }

            } else {
                Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * 根据路径获得图片并压缩返回bitmap用于显示
     *
     * @param srcPath
     * @return
     */
    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(srcPath, newOpts);

        int heightRatio;
        int widthRatio;
        // 竖图按640x480计算缩放比, 横图按480x640计算
        if (newOpts.outHeight > newOpts.outWidth) {
            heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
            widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
        } else {
            heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
            widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
        }
        // 取较小的缩放比
        int be;
        if (heightRatio >= widthRatio) {
            be = widthRatio;
        } else {
            be = heightRatio;
        }
        MyLog.e("tag", "压缩比率:" + be);
        if (be <= 0)
            be = 3;
        newOpts.inSampleSize = be;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 该模式是默认的,可不设
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        // Switch back to a full decode so the second pass returns pixels.
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap1 = null;
        try {
            FileInputStream is = new FileInputStream(srcPath);
            bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when the stream cannot be opened or the data cannot be decoded.
        return bitmap1;
    }

    // 获取历史数据
    private Handler handler_hqnull = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
        }

        ;
    };

    /**
     * Also used when the reply has no ztm at all; the draft is not loaded here either.
     */
    private Handler handler_hqztm = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * For each field the draft wins when it is not empty, otherwise the server value is used. A
     * draft photos value replaces imageArr slot by slot, with "0" meaning empty; upImageArr was
     * already filled by httpData.
     */
    private Handler handler_hqsuc = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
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
            if (!hcShare.getString("photos", "").equals("")) {
                // The regex "[$]" matches a literal dollar, since a bare "$" would mean the end of
                // the input.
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

    /**
     * Fetches the record with m "find", page 1 and page size 30, and uses only the first element
     * of the data array. The server values land in fields, then handler_hqsuc applies them on the
     * main thread.
     */
    private void httpData() {
        if (!isStop) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String all_url = fuwuqi_url + huoqu_url;
                    MyLog.e("tag", "获取url:" + all_url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "find"));
                    params.add(new BasicNameValuePair("leixing", "1"));
                    params.add(new BasicNameValuePair("zuoye", chuan_zylx));
                    params.add(new BasicNameValuePair("id", chuan_id));
                    params.add(new BasicNameValuePair("vhcid", chuan_vhcid));
                    params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
                    params.add(new BasicNameValuePair("pageNo", "1"));
                    params.add(new BasicNameValuePair("pageSize", "30"));
                    params.add(new BasicNameValuePair("u", uid_rgzj));

                    HttpPostRequest postRe = new HttpPostRequest(NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.this);
                    String result = postRe.httpPostRequest(all_url, params);

                    MyLog.e("tag", "返回数据:" + result);
                    // A null or empty reply goes to handler_hqnull. A JSONException is handled
                    // like a success, so the overlay is hidden and the draft shown.
                    if (result != null && result.length() != 0) {
                        try {
                            JSONArray arr;
                            JSONObject obj = new JSONObject(result);
                            if (obj.has("ztm")) {
                                if (obj.getString("ztm").equals("0")) {

                                    arr = obj.getJSONArray("data");
                                    JSONObject obj2 = arr.getJSONObject(0);

                                    upXian = obj2.getString("xian");
                                    upHezuoshe = obj2.getString("hezuoshe");
                                    upXingming = obj2.getString("xingming");
                                    upDianhua = obj2.getString("dianhua");

                                    upBeizhu = obj2.getString("biezhu");

                                    // Server names go into the slot at the same position; "0"
                                    // parts are skipped, so those slots keep "".
                                    String[] rr = obj2.getString("photos").split("[$]");
                                    for (int i = 0; i < rr.length; i++) {

                                        if (!rr[i].equals("0")) {
                                            upImageArr[i] = rr[i];

                                        }
                                    }
                                    handler_hqsuc.sendEmptyMessage(2);

                                } else {
                                    handler_hqztm.sendEmptyMessage(1);
                                }
                            } else {
                                handler_hqztm.sendEmptyMessage(1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler_hqsuc.sendEmptyMessage(2);
                        }
                    } else {
                        handler_hqnull.sendEmptyMessage(0);
                    }
                }
            }).start();

        }
    }

    // 以下代码是 判断网络的函数
    public boolean isNetConnected(Context context) {
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager
                    .getActiveNetworkInfo();
            if ((mNetInfo != null) && (mNetInfo.isConnected())) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts GPS updates only for request 103 and only if either location permission is now
        // held; if both are refused, no fix ever comes, so photos and upload stay blocked.
        if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops httpData and upJiBenXinXi from starting new threads; threads already running still
        // post to their handlers.
        isStop = true;
        if (locManager != null) {
            // Removing the listener stops further fixes from reaching this activity after it is
            // destroyed.
            locManager.removeUpdates(gpsListener);
            locManager = null;
        }
        if (gpsListener != null) {
            gpsListener = null;
        }
        super.onDestroy();
    }

}
