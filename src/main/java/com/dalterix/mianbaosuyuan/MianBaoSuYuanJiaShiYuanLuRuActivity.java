/*
 * Lets the user fill in one record: a vehicle, a field entry, a recorder, four measurements, an
 * optional remark and one photo, and submits it together with the latest GPS coordinates. Every
 * selection and text edit is saved at once to a per-user SharedPreferences draft, and onCreate
 * loads that draft back, so an unfinished form survives leaving the screen. Save checks the fields
 * in order, then a background thread uploads the photo and, on success, a second thread POSTs the
 * form with the returned server path. Handlers created on the main thread receive each outcome,
 * update the UI and set upindex, which decides whether the next save uploads the photo again or
 * only resends the record.
 */
package com.dalterix.mianbaosuyuan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick, keyed by view id, serves the back icon, the photo slot, the photo delete icon and
 * the save button.
 */
public class MianBaoSuYuanJiaShiYuanLuRuActivity extends Activity implements View.OnClickListener {
    //定义控件
    private ImageView blackImage;
    private Spinner cheSpinner;
    private Spinner dhSpinner;
    private  EditText edit_jlr, edit_ymmzj, edit_ymmjsq, edit_rmsq, edit_rmzl, edit_bz;
    private  Button bu_save;
    private ImageView imageV1,imageS1;
    //黑色透明
    private View blackView;
    private ProgressBar proBar;
    /**
     * The record POST goes to fuwuqi_url plus bufen_url, while the image upload appends
     * "FileUploadServlet" to the same base, which onCreate reads from PublicClass.
     */
    private String bufen_url="cMianapp.do",fuwuqi_url;
    private SimpleAdapter cheSpinnerAdapter = null;
    /**
     * Row 0 of each spinner list is the "请选择" placeholder, so spinner position i matches index i-1
     * of the list passed in the intent.
     */
    private List<Map<String, Object>> cheSpinnerList = new ArrayList<>();
    private SimpleAdapter dhSpinnerAdapter = null;
    private List<Map<String, Object>> dhSpinnerList = new ArrayList<>();
    //SharedPreferences
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    //gps定位
    private LocationManager locManager;
    private LocationListener gpsListener;
    /**
     * Both stay empty strings until the first GPS fix, and whatever they hold when save runs is
     * sent, empty if no fix has arrived.
     */
    private String loc_lat = "";
    private String loc_lng = "";
    //照相
    private String photo_name;
    private String uid;
    /**
     * Photos are written to a zj_image folder on external storage; cheStr and dhStr hold the
     * chosen names, and "" means nothing is chosen.
     */
    private  String camera_path = Environment.getExternalStorageDirectory() + "/zj_image", cheStr = "",dhStr="";
    //imageArr[0]代表图1
    private  String[] imageArr = {""};
    /**
     * Server-side path returned by the image upload, sent as the photo parameter of the record.
     */
    private  String[] upImageArr = {""};
    private  ArrayList<String> cphmList,imeiList,vhcidList,mhtypeList,pinzhongList;
    /**
     * index picks the imageArr slot a camera result fills and is only ever set to 0; uploadImage
     * reads imageArr[upindex] and runs only while upindex is 0.
     */
    private int index,upindex=0;//index是图片的序号
    /**
     * Time the photo button was pressed, as yyyy-MM-dd HH:mm:ss, sent as phototime and kept in the
     * draft.
     */
    private String pztime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mianbaosuyuanluxinxi);
        // The camera app can cause this activity to be destroyed and recreated, and without the
        // restored name onActivityResult would build the file path from null.
        if (savedInstanceState != null) {
            photo_name = savedInstanceState.getString("photo_name");
        }
        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.MBSYFUWUQI;
        SharedPreferences userSP = getSharedPreferences("userid", Context.MODE_PRIVATE);
        uid = userSP.getString("userid", null);
        Intent ii=getIntent();
        // cphmList, imeiList and vhcidList are read with the same index, and so are pinzhongList
        // and mhtypeList, so each group must be parallel lists of equal length.
        cphmList=ii.getStringArrayListExtra("cphm");
        imeiList=ii.getStringArrayListExtra("imei");
        vhcidList=ii.getStringArrayListExtra("vhcid");
        mhtypeList=ii.getStringArrayListExtra("mhtype");
        pinzhongList=ii.getStringArrayListExtra("pinzhong");
        //sharedpreferences设置草稿
        hcShare=getSharedPreferences("mianbaosuyuantb" + uid, Context.MODE_PRIVATE);
        hcEditor=hcShare.edit();
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This only warns; updates are still requested below, so fixes start arriving once the
        // user turns GPS on.
        if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this,"请打开GPS定位",Toast.LENGTH_LONG).show();
        }
        gpsListener = new LocationListener() {
            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }
            @Override
            public void onProviderEnabled(String s) {
            }
            @Override
            public void onProviderDisabled(String s) {
            }
            @Override
            public void onLocationChanged(Location loc) {
                // Locale.US keeps a dot as the decimal separator whatever the device locale, and
                // six decimals turn 39.9042 into "39.904200".
                loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
            }
        };
        // Updates are asked for every 1000 ms with no minimum distance, and only if a location
        // permission was already granted, because this screen never requests one.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
        }
        //定义组件与注册监听器
        blackImage= (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView=findViewById(R.id.blackview);
        proBar= (ProgressBar) findViewById(R.id.probar);

        cheSpinner = (Spinner) findViewById(R.id.tianbaoshuju_cphmspinner);
        //往车牌号SpinnerList里面添加默认选项"请选择"
        final Map<String, Object> map = new HashMap<>();
        map.put("title", "请选择");
        cheSpinnerList.add(map);
        for(int i=0;i<cphmList.size();i++){
            final Map<String, Object> map1 = new HashMap<>();
            map1.put("title", cphmList.get(i));
            cheSpinnerList.add(map1);
        }
        // The "title" key of each map is bound to the spinner_item text view.
        cheSpinnerAdapter = new SimpleAdapter(this, cheSpinnerList, R.layout.item_spinner_new, new String[]{"title"}, new int[]{R.id.spinner_item});
        cheSpinner.setAdapter(cheSpinnerAdapter);
        cheSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the placeholder clears cheStr but leaves the saved "che" position as it
                // was.
                if (i == 0){
                    cheStr = "";
                }else{
                    Spinner spinner = (Spinner) adapterView;
                    cheStr =cphmList.get(i -1);
                    // The spinner position is saved, not the name, so it can be restored with
                    // setSelection and used again as a list index at submit time; picking the
                    // second vehicle stores "2" and sets cheStr to cphmList.get(1).
                    hcEditor.putString("che",""+i);
                    hcEditor.commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //地号spinner
        dhSpinner = (Spinner) findViewById(R.id.tianbaoshuju_dhspinner);
        //往地号SpinnerList里面添加默认选项请选择
        final Map<String, Object> mapdh = new HashMap<>();
        mapdh.put("title", "请选择");
        dhSpinnerList.add(mapdh);
        for(int i=0;i<pinzhongList.size();i++){
            final Map<String, Object> map1 = new HashMap<>();
            map1.put("title", pinzhongList.get(i));
            dhSpinnerList.add(map1);
        }
        dhSpinnerAdapter = new SimpleAdapter(this, dhSpinnerList, R.layout.item_spinner_new, new String[]{"title"}, new int[]{R.id.spinner_item});
        dhSpinner.setAdapter(dhSpinnerAdapter);
        //地号spinner的监听器
        dhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0){
                    dhStr = "";
                }else{
                    Spinner spinner = (Spinner) adapterView;
                    // dhStr comes from pinzhongList, and at submit time the saved position picks
                    // mhtype from mhtypeList at the same index.
                    dhStr = pinzhongList.get(i-1);
                    hcEditor.putString("dh",""+i);
                    hcEditor.commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        edit_jlr= (EditText) findViewById(R.id.tianbaoshuju_jiluren);
        edit_ymmzj= (EditText) findViewById(R.id.tianbaoshuju_yuanmianmozongji);
        edit_ymmjsq= (EditText) findViewById(R.id.tianbaoshuju_yuanmianmojishuqi);
        edit_rmsq= (EditText) findViewById(R.id.tianbaoshuju_rmshiqi);
        edit_rmzl= (EditText) findViewById(R.id.tianbaoshuju_rmzhongliang);
        //图片image
        imageV1= (ImageView) findViewById(R.id.tianbaoshuju_image1);
        imageS1= (ImageView) findViewById(R.id.tianbaoshuju_image1_shan);

        //备注
        edit_bz= (EditText) findViewById(R.id.tianbaoshuju_beizhuedit);
        //保存按钮
        bu_save= (Button) findViewById(R.id.tianbaoshuju_savebutton);
        //给图片和保存按钮加监听器
        imageV1.setOnClickListener(this);
        imageS1.setOnClickListener(this);
        bu_save.setOnClickListener(this);
        // Each watcher writes the field's whole text to the draft after every change and commits
        // at once, so the draft is already on disk if the process is killed.
        edit_jlr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("jlr", edit_jlr.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ymmzj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ymmzj", edit_ymmzj.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ymmjsq.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ymmjsq", edit_ymmjsq.getText().toString());
                hcEditor.commit();
            }
        });
        edit_rmsq.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("rmsq", edit_rmsq.getText().toString());
                hcEditor.commit();
            }
        });
        edit_rmzl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("rmzl", edit_rmzl.getText().toString());
                hcEditor.commit();
            }
        });
        // The remark is optional for saving but drafted like the other fields; an empty text is
        // stored as "", which the restore below treats as no draft.
        edit_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("bz", edit_bz.getText().toString());
                hcEditor.commit();
            }
        });
        //开始获取草稿的值//草稿的回填
        if (!hcShare.getString("che","").equals("")) {
            // The saved value is the 1-based spinner position; it is checked against the list size
            // so that a shorter list from the intent can't select a row past its end.
            Integer id=Integer.parseInt(hcShare.getString("che",""));
            if (id <= cphmList.size() && cphmList.contains(cphmList.get(id - 1))) {
                cheSpinner.setSelection(id, false);
                cheStr = cphmList.get(id-1);
            }
        }
        if (!hcShare.getString("dh","").equals("")) {
            Integer id=Integer.parseInt(hcShare.getString("dh",""));
            if (id <= pinzhongList.size() && pinzhongList.contains(pinzhongList.get(id - 1))) {
                dhSpinner.setSelection(id, false);
                dhStr = pinzhongList.get(id-1);
            }
        }
        if (!hcShare.getString("jlr","").equals("")) {
            edit_jlr.setText(hcShare.getString("jlr",""));
        }
        if (!hcShare.getString("ymmzj","").equals("")) {
            edit_ymmzj.setText(hcShare.getString("ymmzj",""));
        }
        if (!hcShare.getString("ymmjsq","").equals("")) {
            edit_ymmjsq.setText(hcShare.getString("ymmjsq",""));
        }
        if (!hcShare.getString("rmsq","").equals("")) {
            edit_rmsq.setText(hcShare.getString("rmsq",""));
        }
        if (!hcShare.getString("rmzl","").equals("")) {
            edit_rmzl.setText(hcShare.getString("rmzl",""));
        }
        if (!hcShare.getString("bz","").equals("")) {
            edit_bz.setText(hcShare.getString("bz",""));
        }
        // Restoring the time keeps the original capture time for a photo that comes back from the
        // draft.
        if (!hcShare.getString("pztime","").equals("")) {
            pztime=hcShare.getString("pztime","");
        }
        //照片草稿
        if (!hcShare.getString("photos","").equals("")) {
            String photos=hcShare.getString("photos","");
            if (!photos.equals("")){
                imageArr[0]=photos;
                imageV1.setImageBitmap(compressImageFromFile2(photos));
                imageS1.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_image1:
                // The time is stored before the camera opens, so it reflects the button press and
                // stays in place even if the capture is cancelled.
                SimpleDateFormat semiaoshe = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date mianaoshedate = new Date(System.currentTimeMillis());
                pztime = semiaoshe.format(mianaoshedate);
                hcEditor.putString("pztime", pztime);
                hcEditor.commit();
                index=0;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image1_shan:
                // Deleting clears the path and the draft entry and puts the placeholder image
                // back.
                imageArr[0]="";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);
                hcEditor.putString("photos", "");
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_savebutton:
                //首先判断网络
                if (! isNetConnected(MianBaoSuYuanJiaShiYuanLuRuActivity.this)){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cheStr .equals("")) {
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请选择车辆",Toast.LENGTH_SHORT).show();
                    return;
                } else if (dhStr.equals("")){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请选择地号",Toast.LENGTH_SHORT).show();
                    return;
                } else if (edit_jlr.getText().toString().length() == 0){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请填写记录人",Toast.LENGTH_SHORT).show();
                    return;
                } else if (imageArr[0].equals("")){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请拍摄照片",Toast.LENGTH_SHORT).show();
                    return;
                }else if (edit_ymmzj.getText().toString().length() == 0){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请填写圆棉模总计",Toast.LENGTH_SHORT).show();
                    return;
                }else if (edit_ymmjsq.getText().toString().length() == 0){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请填写圆棉模计数器",Toast.LENGTH_SHORT).show();
                    return;
                }else if (edit_rmsq.getText().toString().length() == 0){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请填写RM湿气",Toast.LENGTH_SHORT).show();
                    return;
                }else if (edit_rmzl.getText().toString().length() == 0){
                    Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"请填写RM重量",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay and progress bar stay up until a result handler hides them, and the
                // image-success handler leaves them up while the record is sent.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                // upindex is 0 until an image upload succeeds or a data-upload attempt finishes;
                // after that, pressing save again skips the image upload and resends only the
                // record, reusing the server path already stored in upImageArr[0]. Taking a new
                // photo resets upindex so that photo is uploaded.
                if(upindex==0) {
                    uploadImage();
                }else{
                    upJiBenXinXi();
                }
                break;
        }
    }//onClick

    //调用相机拍照
    private void paizhaofun(){
        // The file name is "MT" plus the time as yyyyMMddHHmmss plus ".jpg", and EXTRA_OUTPUT
        // tells the camera app to write the full image to that file.
        Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path1=new File(camera_path);
        if (!path1.exists()){
            path1.mkdirs();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name=  "MT"+formatter.format(date) + ".jpg";
        File file=new File(path1,photo_name);
        itent_pai.putExtra("orientation", 0);
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(file));
        // Request code 102 is not checked in onActivityResult, which reacts only to RESULT_OK.
        startActivityForResult(itent_pai,102);
    }

    //向服务器传图片
    private void uploadImage(){
        // The upload runs on its own thread because it blocks on network I/O, and it reports back
        // only through the handlers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url+"FileUploadServlet";
                File file=new File(imageArr[upindex]);
                String res=UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:"+res);
                // The helper's failure marker means a failed upload, and otherwise the reply must
                // split on commas into exactly two parts: "a,b" succeeds with "b" as the server
                // path, while "a" or "a,b,c" fails.
                if(res.equals("重新上传")){
                    handler_pfail.sendEmptyMessage(2);
                }else{
                      String[] arr = res.split(",");
                      if(arr.length ==2){
                          Message mess=new Message();
                          mess.obj=res;
                          handler_psucc.sendMessage(mess);
                      }else{
                        handler_pfail.sendEmptyMessage(2);
                      }
                }
            }
        }).start();
    }

    private void upJiBenXinXi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each submit sends m=save and id=0 with the form fields.
                String all_url=fuwuqi_url+bufen_url;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("id", "0"));
                //取出车辆的imei号
                String chehc = hcShare.getString("che", "");
                Integer cheid=Integer.parseInt(chehc);
                params.add(new BasicNameValuePair("cphm", cheStr));
                params.add(new BasicNameValuePair("imei", imeiList.get(cheid-1)));
                params.add(new BasicNameValuePair("vhcid", vhcidList.get(cheid-1)));
                String dhhc = hcShare.getString("dh", "");
                Integer dhid=Integer.parseInt(dhhc);
                params.add(new BasicNameValuePair("mhtype", mhtypeList.get(dhid-1)));
                params.add(new BasicNameValuePair("jlr", edit_jlr.getText().toString()));
                params.add(new BasicNameValuePair("photo", upImageArr[0]));
                params.add(new BasicNameValuePair("phototime", pztime));
                params.add(new BasicNameValuePair("lng", loc_lng));
                params.add(new BasicNameValuePair("lat", loc_lat));
                params.add(new BasicNameValuePair("ymmzj", edit_ymmzj.getText().toString()));
                params.add(new BasicNameValuePair("ymmjsq", edit_ymmjsq.getText().toString()));
                params.add(new BasicNameValuePair("rmsq", edit_rmsq.getText().toString()));
                params.add(new BasicNameValuePair("rmzl", edit_rmzl.getText().toString()));
                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe=new HttpPostRequest(MianBaoSuYuanJiaShiYuanLuRuActivity.this);
                // The call blocks on this thread and returns the response body; a null or empty
                // body goes to handler_null.
                String result= postRe.httpPostRequest(all_url,params);
                MyLog.e("tag", "结果:"+result);
                //对result进行解析
                if(result==null||result.length()==0){
                    handler_null.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject obj=new JSONObject(result);
                        // A reply without a ztm key goes to handler_ztm, and a body that isn't
                        // valid JSON goes to handler_null, the same as an empty reply.
                        if (!obj.has("ztm")){
                            handler_ztm.sendEmptyMessage(1);
                        }else{
                            String ztm=obj.getString("ztm");
                            Message mess=new Message();
                            mess.obj=ztm;
                            handler_data.sendMessage(mess);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    //处理图片上传失败
    private Handler handler_pfail=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        };
    };

    //处理图片上传成功,继续上传基本信息
    private Handler handler_psucc=new Handler(){
        public void handleMessage(Message msg) {
            // The path is stored while upindex is still 0, so it lands in upImageArr[0]; setting
            // upindex to 1 afterwards means a later failed record send resends only the record.
            String[] arr =((String)msg.obj).split(",");//将"dghfg,dfgdf"转化为数组arr的方法
            upImageArr[upindex]=arr[1];
            upindex=1;
            upJiBenXinXi();
        }
    };

    //处理服务器无返回数据
    private Handler handler_null=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Setting upindex to 1 makes the next save skip the image upload, because the photo
            // was already uploaded before this reply.
            upindex=1;
            Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
        };
    };

    //处理ztm不存在
    private Handler handler_ztm=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=1;
            Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        };
    };

    //处理ztm信息
    private Handler handler_data=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=1;
            String ztm=(String)msg.obj;
            // Each of the known codes shows its own toast, "0" counts as success, and any other
            // code is shown with a failure message.
            if (ztm.equals("001101")){
                Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"用户登录超时",Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000103")){
                Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000102")){
                Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"无效访问",Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000002")){
                Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"服务器异常,请稍后重新上传",Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("0")){
                // On success the measurements, remark, photo time and photo are cleared from the
                // draft, but vehicle, field and recorder are kept, so the next entry starts with
                // them filled in.
                hcEditor.putString("ymmzj", "");
                hcEditor.putString("ymmjsq","");
                hcEditor.putString("rmsq","");
                hcEditor.putString("rmzl","");
                hcEditor.putString("bz", "");
                hcEditor.putString("pztime", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Result code 6 tells the calling screen that a record was saved.
                setResult(6, intent);
                finish();
            } else {
                Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this,"ztm为:"+ztm+",上传失败",Toast.LENGTH_LONG).show();
            }
        };
    };
    //处理从相机返回的事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果照片成功拍摄的处理
        if (resultCode==RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(MianBaoSuYuanJiaShiYuanLuRuActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // The camera wrote a full-size file; it is decoded scaled down here and then written
            // back as JPEG over the same file, so the stored and uploaded file is the smaller
            // version.
            Bitmap bit = compressImageFromFile(camera_path + '/' + photo_name);// 加载路径
            if (bit == null) {
                return;
            }
            // A mutable RGB_565 copy is kept for display before the decoded original is recycled.
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            // The original is recycled because only the copy is shown and saved.
            if (bit.isRecycled() == false) {
                bit.recycle();
                System.gc();
            }
            File dir = new File(camera_path);// 设定文件保存的目录
            if (!dir.exists()) {
                dir.mkdir();  // 新建目录
            }
            // Same directory and name as the camera output, so the file is overwritten in place.
            File file = new File(dir, photo_name);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));

                // Quality 70 trades some image detail for a smaller file to upload.
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);// 把位图的压缩信息写到一个指定的输出流中
                bos.flush();// 刷新此缓冲的输出流
                bos.close();// 关闭此输出流并释放与此流有关的所有系统资源
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Resetting upindex to 0 makes the next save upload this new photo before sending the
            // record.
            imageArr[index]=camera_path + '/' + photo_name;
            upindex=0;
            if (index==0){
                imageV1.setImageBitmap(null);

                imageV1.setImageBitmap(newBit);
                imageS1.setVisibility(View.VISIBLE);
            }
            System.gc();
            MyLog.e("tag", "照片的路径:"+imageArr[index]);
            // Only the path goes into the draft, and onCreate uses it to reload the image.
            hcEditor.putString("photos", imageArr[0]);
            hcEditor.commit();
            if (bit.isRecycled() == false) {
                bit.recycle();
                System.gc();
            }
        }
    }


    //压缩图片
    private Bitmap compressImageFromFile(String srcPath) {
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first pass reads only the width and height, without allocating pixel memory.
            newOpts.inJustDecodeBounds = true;//只读边,不读内容
            BitmapFactory.decodeFile(srcPath,newOpts);

            int originWidth = newOpts.outWidth;
            int originHeight = newOpts.outHeight;

            int be=0 ;//图片压缩比例
            int beheight;
            int bewidth;
            // The target is 640 by 480 in the image's own orientation; integer division rounds
            // each ratio down, and the smaller ratio is used so neither side falls below the
            // target. For a 4000x3000 landscape shot, 3000/480 and 4000/640 both give 6.
            if (originHeight>originWidth){
                beheight=(int)Math.ceil(originHeight/640);
                bewidth=(int)Math.ceil(originWidth/480);
            }else{
                beheight=(int)Math.ceil(originHeight/480);
                bewidth=(int)Math.ceil(originWidth/640);
            }
            if (beheight>=bewidth){
                be=bewidth;
            }else{
                be=beheight;
            }
            MyLog.e("tag","压缩比率:"+be);
            // A ratio of 0 occurs when either side is under its target size, such as 600x400, and
            // then a fixed sample size of 3 is used.
            if(be>0){
                // The decoder rounds the sample size down to a power of two, so 6 decodes a
                // 4000x3000 image at 1000x750.
                newOpts.inSampleSize = be;
            }else{
                newOpts.inSampleSize=3;
            }
            // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha channel, which a
            // camera photo doesn't need.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable=true;// 同时设置才会有效
            newOpts.inInputShareable=true;// 当系统内存不够时候图片自动被回收
            newOpts.inJustDecodeBounds = false;
            // The second pass decodes the real pixels with the chosen sample size.
            FileInputStream is = new FileInputStream(srcPath);
            Bitmap bitmap1=BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    //压缩图片
    private Bitmap compressImageFromFile2(String srcPath) {

        try {
            InputStream is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Used only for draft restore, this decode always halves each side, so it doesn't
            // depend on the image size.
            newOpts.inSampleSize=2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable=true;// 同时设置才会有效
            newOpts.inInputShareable=true;// 当系统内存不够时候图片自动被回收
            Bitmap bitmap=BitmapFactory.decodeStream(is, null, newOpts);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo name across the recreation that onCreate handles.
        outState.putString("photo_name", photo_name);
    }

    @Override
    protected void onDestroy() {
        // Stops GPS updates so the listener isn't called after the activity is gone.
        locManager.removeUpdates(gpsListener);
        super.onDestroy();
    }

    //测试网络
    public boolean isNetConnected(Context context) {
        // A null context or no active network gives false; otherwise the network must be both
        // connected and available.
        if (context != null) {
            ConnectivityManager mCnnManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
