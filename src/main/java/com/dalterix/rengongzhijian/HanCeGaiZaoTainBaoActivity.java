/*
 * Collects one household record (owner name, ID number, phone, contractor, numbers, status,
 * remarks and up to 15 photos) for the village named by the intent extras, and submits it to a
 * server. Every edit is committed at once to a per-village SharedPreferences draft, which onCreate
 * restores, so an unfinished form survives leaving the screen. Photos come from the camera app
 * only after a GPS fix; onActivityResult shrinks each one, stamps the coordinates on it and
 * records its path in imageArr. Submitting uploads the filled slots one at a time on background
 * threads, chaining each through handler_psucc, and then posts the fields with the returned file
 * names in upJiBenXinXi. Handlers bring each result back to the UI thread, and upindex records
 * where a failed run should resume.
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.TongYongBanZhiJianBaseAdapter;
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

/*
 * 旱厕改造填报
 * */
public class HanCeGaiZaoTainBaoActivity extends Activity implements View.OnClickListener, TongYongBanZhiJianBaseAdapter.MyTYBZhaoPianListener {
    private TextView rightText1, rightText2;
    private ImageView blackImage;
    private TextView biaotiText;
    /**
     * upload_url is appended to the server base fuwuqi_url to form the address of the form POST,
     * while photos go to a separate FileUploadServlet address.
     */
    private String uid, photo_name, fuwuqi_url, cun, xiang, upload_url = "Ncsgz.do";
    /**
     * Draft store whose name contains the xiang and cun extras, so each village keeps its own
     * unfinished form; every listener below writes into it through hcEditor and commits
     * immediately.
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    private EditText edit_hzxm, edit_sfzh, edit_lxdh, edit_sgfzr, edit_csbh, edit_beizhu;//户主姓名,身份证,联系电话,施工负责人,测所编号,备注
    private Spinner sgdwSpinner;//施工单位
    private RadioGroup mRadioGroup;
    private RadioButton rb_tg, rb_zg, rb_xxbq, rb_wr, rb_bhg;//测所状态,通过,整改,信息不全,无人,不合格
    private ListView mListView;
    private TongYongBanZhiJianBaseAdapter mAdapter;
    /**
     * yslx holds the status as "1" to "5" in radio button order and starts at "1". loc_lat and
     * loc_lng stay empty until the first GPS fix, and that emptiness blocks photo taking.
     */
    private String sgdw = "", loc_lat = "", loc_lng = "", yslx = "1";//施工单位,经纬度
    /**
     * imageArr holds the local file path of each of the 15 photo slots, empty when unused, and is
     * the same array the list adapter displays; upImageArr holds, per slot, the name the server
     * returned for that upload.
     */
    private String[] imageArr = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""}, upImageArr = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};//15张照片
    /**
     * index is the slot the camera is currently filling; upindex is the next slot to upload, and
     * 15 means no photo is pending, so the form is posted directly.
     */
    private int index, upindex = 0;//第几张照片
    private View blackView;
    private ProgressBar proBar;
    private Boolean isStop = false;//是否停止
    //大图
    private ImageView bigImage;
    //系统定位----------------------------------
    private LocationManager locManager;
    private LocationListener gpsListener;
    //捕获图片-----------------------
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";

    /**
     * Sets up the views, the draft store and GPS, and attaches the save-on-change listeners before
     * refilling the form from the draft, so every restored value is committed back once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hancegaizaotianbao);
        PublicClass mPublicFun = new PublicClass();
        fuwuqi_url = mPublicFun.TDFUWUQI;
        // The stored login id is sent as the u parameter with each form post.
        SharedPreferences share = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
        uid = share.getString("userid", "");
        Intent intt = getIntent();
        xiang = intt.getStringExtra("xiang");
        cun = intt.getStringExtra("cun");
        hcShare = getSharedPreferences("hancegaizao" + xiang + "-" + cun, MODE_PRIVATE);
        hcEditor = hcShare.edit();

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText(xiang + cun);
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
        // The right title button is the submit action handled in onClick; the other right button
        // is hidden.
        rightText1.setText("上报");
        rightText1.setOnClickListener(this);
        rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
        rightText2.setVisibility(View.GONE);

        //户主姓名,身份证,联系电话,施工单位,施工负责人,测所编号,测所状态,测所图片,备注
        edit_hzxm = (EditText) findViewById(R.id.hancegaizaotianbao_huzhuxingming);
        edit_sfzh = (EditText) findViewById(R.id.hancegaizaotianbao_shenfenxzhenghao);
        edit_lxdh = (EditText) findViewById(R.id.hancegaizaotianbao_lianxidianhua);
        edit_csbh = (EditText) findViewById(R.id.hancegaizaotianbao_cesuobianhao);
        sgdwSpinner = (Spinner) findViewById(R.id.hancegaizaotianbao_shigongdanwei);
        edit_sgfzr = (EditText) findViewById(R.id.hancegaizaotianbao_shigongfuzeren);

        mRadioGroup = (RadioGroup) findViewById(R.id.hancegaizaotianbao_radiogroup);
        rb_tg = (RadioButton) findViewById(R.id.hancegaizaotianbao_tongguo);
        rb_zg = (RadioButton) findViewById(R.id.hancegaizaotianbao_zhenggai);
        rb_xxbq = (RadioButton) findViewById(R.id.hancegaizaotianbao_xinxibuquan);
        rb_wr = (RadioButton) findViewById(R.id.hancegaizaotianbao_wuren);
        rb_bhg = (RadioButton) findViewById(R.id.hancegaizaotianbao_buhege);

        edit_beizhu = (EditText) findViewById(R.id.hancegaizaotianbao_beizhu);
        //---------------------------------------------------------------------------------------------
        ArrayAdapter<CharSequence> sgdwAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.shigongdanwei, R.layout.item_spinner_new);
        sgdwAdapter.setDropDownViewResource(R.layout.item_spinner_new);
        sgdwSpinner.setAdapter(sgdwAdapter);
        sgdwSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Spinner sp = (Spinner) adapterView;
                // The position, not the text, is saved, so onCreate can restore it with
                // setSelection; sgdw keeps the text that is posted.
                sgdw = (String) sp.getItemAtPosition(position);//施工单位 ,第几个
                hcEditor.putString("sgdw", position + "");
                hcEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to a code from 1 to 5; the restore code in onCreate
                // applies the same mapping in reverse.
                switch (checkedId) {
                    case R.id.hancegaizaotianbao_tongguo:
                        yslx = "1";
                        break;
                    case R.id.hancegaizaotianbao_zhenggai:
                        yslx = "2";
                        break;
                    case R.id.hancegaizaotianbao_xinxibuquan:
                        yslx = "3";
                        break;
                    case R.id.hancegaizaotianbao_wuren:
                        yslx = "4";
                        break;
                    case R.id.hancegaizaotianbao_buhege:
                        yslx = "5";
                        break;
                }
                hcEditor.putString("yslx", yslx);
                hcEditor.commit();
            }
        });

        //listview-----------------------------------------------------------------------------------
        mListView = (ListView) findViewById(R.id.hancegaizaotianbao_listview);
        mAdapter = new TongYongBanZhiJianBaseAdapter(HanCeGaiZaoTainBaoActivity.this, imageArr, HanCeGaiZaoTainBaoActivity.this, fuwuqi_url);
        mListView.setAdapter(mAdapter);
        //listview----------------------------------------------------------------------------------------

        blackView = findViewById(R.id.hancegaizaotianbao_blackview);
        proBar = (ProgressBar) findViewById(R.id.hancegaizaotianbao_probar);
        //大图
        bigImage = (ImageView) findViewById(R.id.hancegaizaotianbao_bigimage);
        bigImage.setOnClickListener(this);
        //定位---------------------------------
        //初始化gps开关
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则提示
        if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
        }
        gpsListener = new LocationListener() {
            //当定位信息改变时执行
            public void onLocationChanged(Location location) {
                // Locale.US keeps '.' as the decimal separator, which Double.parseDouble in
                // onActivityResult needs when drawing the coordinates; for example 38.1234567
                // becomes "38.123457".
                loc_lat = String.format(Locale.US, "%.6f", location.getLatitude());
                loc_lng = String.format(Locale.US, "%.6f", location.getLongitude());
                MyLog.e("tag", loc_lat + "--" + loc_lng);
            }

            //GPS状态变化时的处理
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            //GPS被启用时的处理
            public void onProviderEnabled(String provider) {
            }

            //GPS被禁用时的处理
            public void onProviderDisabled(String provider) {
            }
        };
        // 判断是否具有权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates are requested only when a location permission is already granted; without
            // one, loc_lat stays empty and paizhaoclickFun turns down every photo. Distance 0
            // means fixes arrive on the time interval alone.
            locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);//每相隔2s重新定位一次
        }
        //定位---------------------------------

        //户主姓名-----------------------------------------------------------------------------------
        edit_hzxm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each of the six text watchers follows this pattern: after every change, the
                // field's full text is committed under its own key (hzxm, sfzh, lxdh, sgfzr, csbh,
                // beizhu), so the draft matches the screen.
                hcEditor.putString("hzxm", edit_hzxm.getText().toString());
                hcEditor.commit();
            }
        });
        edit_sfzh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("sfzh", edit_sfzh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_lxdh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("lxdh", edit_lxdh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_sgfzr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("sgfzr", edit_sgfzr.getText().toString());
                hcEditor.commit();
            }
        });
        edit_csbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("csbh", edit_csbh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("beizhu", edit_beizhu.getText().toString());
                hcEditor.commit();
            }
        });

        // Empty keys are skipped and the field keeps its layout default; each setText here fires
        // the watcher above, which saves the same value again.
        if (!hcShare.getString("hzxm", "").equals("")) {
            edit_hzxm.setText(hcShare.getString("hzxm", ""));
        }
        if (!hcShare.getString("sfzh", "").equals("")) {
            edit_sfzh.setText(hcShare.getString("sfzh", ""));
        }
        if (!hcShare.getString("lxdh", "").equals("")) {
            edit_lxdh.setText(hcShare.getString("lxdh", ""));
        }
        if (!hcShare.getString("sgfzr", "").equals("")) {
            edit_sgfzr.setText(hcShare.getString("sgfzr", ""));
        }
        if (!hcShare.getString("csbh", "").equals("")) {
            edit_csbh.setText(hcShare.getString("csbh", ""));
        }
        if (!hcShare.getString("sgdw", "").equals("")) {
            String ss = hcShare.getString("sgdw", "");
            // The stored value is a spinner position written by onItemSelected; sgdw is also set
            // here so it holds the restored text before the spinner listener fires.
            Integer id = Integer.parseInt(ss);
            sgdwSpinner.setSelection(id);
            sgdw = (String) sgdwAdapter.getItem(id);
        }
        if (!hcShare.getString("yslx", "").equals("")) {
            String ss = hcShare.getString("yslx", "");
            // check() fires the radio listener, which commits the same code again; only codes 1 to
            // 5 select a button.
            yslx = ss;
            Integer id = Integer.parseInt(ss);
            switch (id) {
                case 1:
                    mRadioGroup.check(rb_tg.getId());
                    break;
                case 2:
                    mRadioGroup.check(rb_zg.getId());
                    break;
                case 3:
                    mRadioGroup.check(rb_xxbq.getId());
                    break;
                case 4:
                    mRadioGroup.check(rb_wr.getId());
                    break;
                case 5:
                    mRadioGroup.check(rb_bhg.getId());
                    break;
            }
        }
        if (!hcShare.getString("beizhu", "").equals("")) {
            edit_beizhu.setText(hcShare.getString("beizhu", ""));
        }

        if (!hcShare.getString("photos", "").equals("")) {
            // The photos key holds 15 entries joined by '$', with "0" for an empty slot, as
            // written in onActivityResult. The regex [$] is needed because a bare $ is an end
            // anchor in split. For example "/a.jpg$0$/c.jpg$0..." fills slots 0 and 2.
            String aarr[] = hcShare.getString("photos", "").split("[$]");
            for (int i = 0; i < aarr.length; i++) {
                if (aarr[i].equals("0")) {
                    imageArr[i] = "";
                } else {
                    imageArr[i] = aarr[i];
                }
            }
            // Refreshes the list so the restored paths appear in their slots.
            mAdapter.notifyDataSetChanged();
        }


    }

    //按钮监听---------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hancegaizaotianbao_bigimage:
                // Swapping in the default drawable before hiding drops the view's hold on the
                // large bitmap.
                bigImage.setImageResource(R.drawable.moren);
                System.gc();
                bigImage.setVisibility(View.GONE);
                break;
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            case R.id.biaoti_title_rightbutton2://上报
                // Checks run in this order: network, a non-empty owner name, then no '$' in any of
                // the six text fields; any failure shows a message and uploads nothing.
                if (!isNetConnected(HanCeGaiZaoTainBaoActivity.this)) {
                    Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_hzxm.getText().toString().length() == 0) {
                    Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "户主姓名必填", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_hzxm.getText().toString().contains("$") || edit_sfzh.getText().toString().contains("$") || edit_lxdh.getText().toString().contains("$") || edit_sgfzr.getText().toString().contains("$") || edit_csbh.getText().toString().contains("$") || edit_beizhu.getText().toString().contains("$")) {
                    Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shows the dimmed overlay and spinner; every result handler hides them again.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                int i;
                // The search starts at upindex, not 0, so slots sent in an earlier attempt are
                // skipped. Example: slots 0 and 3 filled, with slot 0 sent before a failure on
                // slot 3, leaves upindex at 3, and the search stops there.
                for (i = upindex; i < imageArr.length; i++) {
                    if (!imageArr[i].equals("")) {
                        upindex = i;
                        break;
                    }
                }
                // With no filled slot left, the loop ends with i at 15. An upindex of 15, set
                // after a form post attempt, skips the loop entirely, so the form is reposted with
                // the names already in upImageArr.
                if (i == 15 || upindex == 15) {//没有待上传的照片,直接上传基本信息
                    upJiBenXinXi();
                    return;
                }
                //先上传照片,再上传基本信息
                uploadImage();
                break;
        }
    }

    //拍照---------------------------------------------------------------------
    @Override
    public void paizhaoclickFun(int position) {
        // No photo is taken before the first fix, so onActivityResult always has coordinates to
        // stamp.
        if (loc_lat.equals("")) {
            Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        // index and photo_name are kept in fields because onActivityResult, which receives
        // neither, reads them back.
        index = position;
        //1,启动照片
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //2,在sd卡创建一文件夹，指定目录
        File path1 = new File(camera_path);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        //3,在指定的目录下为图片命名
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name = "MT" + format.format(date) + ".jpg";
        File file = new File(path1, photo_name);
        itent_pai.putExtra("orientation", 0);
        // EXTRA_OUTPUT makes the camera app write the full image to this file; 102 is the request
        // code for the capture.
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(itent_pai, 102);
    }

    //大图
    @Override
    public void imageclickFun(Bitmap bitm) {
        // Called by the adapter with a photo's bitmap; the overlay stays until tapped, which
        // onClick handles.
        bigImage.setImageBitmap(bitm);
        bigImage.setVisibility(View.VISIBLE);
    }

    //上传照片------------------------------------------------------------------------------------------
    private Handler handler_pfail = new Handler() {
        // These handlers are created with the activity on the main thread, so handleMessage runs
        // there and may touch views, while the upload threads only send messages. On a failed
        // photo upload upindex stays at that slot, so the next submit retries it first.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    private Handler handler_psucc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A successful reply has two comma-separated parts; the second is stored as the
            // server's name for this slot and later sent in cscontent.
            String ss = (String) msg.obj;
            String arr[] = ss.split(",");
            upImageArr[upindex] = arr[1];
            // Looks for the next filled slot after the one just sent. Example: slots 0 and 4
            // filled; after 0, i stops at 4 and uploadImage runs again; after 4, i reaches 15 and
            // the form is posted.
            int i = upindex + 1;
            for (; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }
            if (i == 15) {//上传基本信息
                upindex = 15;
                upJiBenXinXi();
            } else {
                uploadImage();
            }
        }
    };

    /**
     * Uploads imageArr[upindex] on a new thread. Uploads run one after another because the next
     * one is started only from handler_psucc.
     */
    private void uploadImage() {
        new Thread(new Runnable() {
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                // Both the retry text from UploadImageUtil and any reply that does not split into
                // exactly two parts count as failure.
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    String arr[] = res.split(",");
                    if (arr.length == 2) {
                        Message mess = new Message();
                        mess.obj = res;
                        handler_psucc.sendMessage(mess);
                    } else {//上传失败,重新上传
                        handler_pfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    //测所基本信息---------------------------------------------------------------------------------
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Each form-result handler sets upindex to 15, so a later submit skips photo uploads
            // and only reposts the form, unless a newly taken photo lowers upindex.
            upindex = 15;
            Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 15;
            Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 15;
            String ztm = (String) msg.obj;
            // ztm is the status field of the JSON reply: "0" is success, the listed codes get
            // their own messages, and any other value is shown as is.
            if (ztm.equals("001101")) {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000002")) {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("111105")) {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "身份证号已存在", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("0")) {//成功
                // Success clears every draft key, so reopening this village's form starts empty;
                // result code 1 tells the calling activity that a record was saved.
                hcEditor.putString("hzxm", "");
                hcEditor.putString("sfzh", "");
                hcEditor.putString("lxdh", "");
                hcEditor.putString("sgfzr", "");
                hcEditor.putString("csbh", "");
                hcEditor.putString("sgdw", "");
                hcEditor.putString("yslx", "");
                hcEditor.putString("beizhu", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                /*设置返回值*/
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            } else {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void upJiBenXinXi() {
        if (isStop) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                String all_url = fuwuqi_url + upload_url;
                String zhStr = "";
                // Builds the same 15-entry '$'-joined string as the photos draft, but from server
                // names, with "0" for slots that have none. Example: names only in slots 0 and 2
                // give "n0$0$n2$0$...$0".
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
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The thread reads the EditText contents directly while building the parameters,
                // so it sends what is on screen when it runs.
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("xian", "任丘市"));
                params.add(new BasicNameValuePair("xiang", xiang));
                params.add(new BasicNameValuePair("cun", cun));
                params.add(new BasicNameValuePair("hzxm", edit_hzxm.getText().toString()));//户主姓名
                params.add(new BasicNameValuePair("idcard", edit_sfzh.getText().toString()));//身份证号
                params.add(new BasicNameValuePair("lxfs", edit_lxdh.getText().toString()));//联系方式
                params.add(new BasicNameValuePair("sgdw", sgdw));//施工单位
                params.add(new BasicNameValuePair("sgfzr", edit_sgfzr.getText().toString()));//施工负责人
                params.add(new BasicNameValuePair("csbh", edit_csbh.getText().toString()));//测所编号
                params.add(new BasicNameValuePair("yslx", yslx));//验收类型
                params.add(new BasicNameValuePair("cscontent", zhStr));//测所图片
                params.add(new BasicNameValuePair("remark", edit_beizhu.getText().toString()));//备注
                params.add(new BasicNameValuePair("u", uid));

                HttpPostRequest postRe = new HttpPostRequest(HanCeGaiZaoTainBaoActivity.this);
                // The POST runs synchronously on this background thread; its reply decides which
                // handler receives a message.
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);
                // A null or empty reply from the POST goes to handler_null. A reply that is not
                // valid JSON reaches the catch block below, which also goes to handler_null.
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A JSON object without ztm goes to handler_ztm; otherwise its ztm string
                        // is handed to handler_data.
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
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    //压缩----------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled capture leaves the slot and the draft unchanged.
        if (resultCode == RESULT_OK) {
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reads back the full-size file the camera wrote, decoding it at a reduced size; null
            // means the file was missing or could not be decoded.
            Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
            if (bit == null) {
                Toast.makeText(HanCeGaiZaoTainBaoActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
                return;
            }
            // Canvas can only draw on a mutable bitmap, so a mutable RGB_565 copy receives the
            // image and the text.
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            Canvas mCanvas = new Canvas(newBit);
            mCanvas.drawBitmap(bit, 0, 0, null);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setColor(Color.RED);
            textPaint.setTextSize(26.0F);
            String familyName = "宋体";
            Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
            textPaint.setTypeface(typeFace);
            textPaint.setTextAlign(Paint.Align.LEFT);

            // Draws longitude then latitude at 4 decimals, 20 px from the left and 30 px above the
            // bottom; for example loc_lng "116.123456" prints as 116.1235.
            mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + "," + String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight() - 30, textPaint);
            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc();
            }

            File dir = new File(camera_path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, photo_name);
            try {
                // Overwrites the camera's file with the stamped JPEG at quality 70, so the stored
                // path points to the smaller, marked image. On a write error the exception is only
                // printed, and the path is still recorded below.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageArr[index] = camera_path + "/" + photo_name;
            // Lowering upindex to this slot makes the next submit upload it even if later slots
            // were already sent. A higher slot needs no change, because the search in onClick
            // starts at upindex and reaches it.
            upindex = Math.min(upindex, index);
            mAdapter.notifyDataSetChanged();
            MyLog.e("tag", "照片的路径:" + imageArr[index]);

            String zhStr = "";
            // Saves all 15 paths in the '$' format that onCreate splits when it restores the
            // draft.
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
        }
    }

    /**
     * A first pass decodes only the bounds to read width and height without allocating pixels; a
     * second pass decodes with the chosen inSampleSize.
     */
    private Bitmap compressImageFromFile(String srcPath) {
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;// 只读边,不读内容
            BitmapFactory.decodeFile(srcPath, newOpts);

            int widthRatio;
            int heightRatio;

            // Aims at 640x480 in the image's own orientation: the long side is divided by 640 and
            // the short side by 480, using integer division. Example: 4000x3000 gives 6 and 6, so
            // a sample size of 6 and roughly 666x500.
            if (newOpts.outHeight > newOpts.outWidth) {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
            }

            //取较小的比率
            if (heightRatio >= widthRatio) {
                heightRatio = widthRatio;
            } else {
                widthRatio = heightRatio;
            }

            // Keeping the smaller of the two ratios means neither side is reduced below its
            // target.
            MyLog.e("tag", "压缩比率:" + widthRatio);
            // A ratio of 0 means one side is already below its target; for example 500x400 gives
            // 400/480 = 0, and then a fixed sample size of 3 is used.
            if (widthRatio > 0) {
                newOpts.inSampleSize = widthRatio;
            } else {
                newOpts.inSampleSize = 3;
            }

            // RGB_565 uses two bytes per pixel, half of ARGB_8888.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;

            InputStream inputStream = new FileInputStream(srcPath);
            Bitmap bitmap1 = BitmapFactory.decodeStream(inputStream, null, newOpts);
            inputStream.close();

            return bitmap1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null here follows a file error; the decoder can also return null by itself, and
        // onActivityResult checks for both.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops GPS updates so the listener no longer runs against this finished activity.
        locManager.removeUpdates(gpsListener);
    }

    //是否有网
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise the
        // active network must be both connected and available.
        if (null != context) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (null != mNetInfo && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

}
