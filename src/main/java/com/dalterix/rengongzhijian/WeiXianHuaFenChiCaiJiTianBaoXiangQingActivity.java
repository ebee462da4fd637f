/*
 * Edits one collection record whose id arrives in the launching Intent. It fetches the record with
 * a findInfo post, fills the form, downloads the record's server photos one slot at a time, lets
 * the user photograph up to six slots, and saves by uploading each local photo and then posting
 * the form with a save request. Each network call runs on a new Thread and reports back through a
 * Handler created on the main thread, where the views are changed. Field edits and local photo
 * paths are written to a SharedPreferences file named after the record id as they change, and
 * non-empty cached text wins over server text when the form is filled. Two six-slot arrays, local
 * paths in imageArr and server names in upImageArr, plus the cursors upindex and upimageindex,
 * carry the photo state from one Handler callback to the next.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back image, the save button, the six photo images and the six delete
 * icons, all registered in onCreate.
 */
public class WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity extends Activity implements View.OnClickListener {
    /**
     * Read from the Intent extra "id". It is part of the cache file name and is sent as "id" with
     * both the findInfo and the save post.
     */
    private String cid;  //记录的id
    /**
     * Read in onCreate, but the qrcode shown and sent on save comes from the findInfo reply in
     * ytbList, not from this field.
     */
    private String chuan_code; //传过来的二维码

    /**
     * Must be non-empty to save. Its text is sent as "imei" and cached under "sbh".
     */
    private EditText edit_sbh;  //设备号
    /**
     * Must be non-empty and start with t or T to save. Its text is cached under "ddh", and on save
     * the first character is dropped before it is sent as "tanghao".
     */
    private EditText edit_ddh;  //塘号
    private EditText edit_ewmmc; //二维码名称
    private EditText edit_bz; //备注
    private TextView text_ewm; //二维码显示控件

    private ImageView blackImage; //返回图片
    /**
     * Shown together with proBar while the record loads or a save runs. The handlers that end
     * those chains hide both, and the photo download handlers leave them alone.
     */
    private View blackView; //等待调出的view
    private ProgressBar proBar; //加载的菊花


    /**
     * Slot index 0 to 5 maps to imageV1 to imageV6 in every switch below. A tap on a slot starts
     * the camera for that slot.
     */
    private ImageView imageV1, imageV2, imageV3, imageV4, imageV5, imageV6; //照片操作
    /**
     * Each delete icon is made visible when its slot gets a photo and hidden again when the slot
     * is cleared.
     */
    private ImageView imageS1, imageS2, imageS3, imageS4, imageS5, imageS6; //删除照片图标
    private Button bu_save; //保存按钮

    /**
     * Holds the draft for this record under the keys "sbh", "ddh", "ewmmc", "bz" and "photos";
     * hcEditor writes to it with commit.
     */
    private SharedPreferences hcShare; //缓存本界面信息
    private SharedPreferences.Editor hcEditor;

    private String uid; //登录的用户id
    /**
     * Both the findInfo load and the save post go to this endpoint under fuwuqi_url; only the "m"
     * parameter tells them apart.
     */
    private String upload_url = "hcfCode.do";
    /**
     * Base URL taken from PublicClass.TDFUWUQI in onCreate; endpoint names are appended to it
     * directly, so it is expected to end with a slash.
     */
    private String fuwuqi_url;

    /**
     * Built once when the activity object is constructed. Captured photos are written here and
     * later read back from the same folder.
     */
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image"; //照相机图片处理路径
    /**
     * Set in paizhaofun and read in onActivityResult, which rebuilds the photo path from this name
     * and camera_path rather than from the returned Intent.
     */
    private String photo_name; // 照相的图片名称
    /**
     * Slot the pending camera capture belongs to; set by onClick just before paizhaofun runs.
     */
    private int index; //当前操作的图片index

    /**
     * Local file path per slot, with "" meaning no local photo. A non-empty entry marks a photo
     * that the save chain still has to upload.
     */
    private String[] imageArr = {"", "", "", "", "", ""}; //图片数据的本地名称
    /**
     * Server photo name per slot, with "" meaning none. Filled from the findInfo reply and by each
     * successful upload, and joined into the "photos" parameter on save.
     */
    private String[] upImageArr = {"", "", "", "", "", ""}; //后台的图片数据

    /**
     * Scheme and host of fuwuqi_url with a trailing slash; photo downloads are built on it instead
     * of on the full base URL.
     */
    private String gd_fuwuqi; //服务器
    private PublicClass publicC;

    /**
     * After a successful findInfo this holds five values in this order: imei, tanghao with a "t"
     * prefix, qrcode, hfcmc, remark. It stays empty if the load fails.
     */
    private List<String> ytbList; //数据

    /**
     * Slot whose server photo is being downloaded. The download handlers read it to pick the view
     * and then move it to the next slot that has a server name.
     */
    private int upimageindex; //当前请求第几个图片
    /**
     * First slot the save chain will upload. It starts at 0, is set to 6 after every save reply to
     * mean nothing is pending, and onActivityResult lowers it when a new photo lands in an earlier
     * slot.
     */
    private int upindex = 0; //当前的上传照片

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds the content, which is
        // why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixianhuafenchicaijitianbaoshuju);


        publicC = new PublicClass();
        fuwuqi_url = publicC.TDFUWUQI;
        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        gd_fuwuqi = one[0] + "//" + two[0] + "/" ;


        // User id stored at login; an empty string is sent as "u" if none was saved.
        uid = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).getString("userid", "");

        Intent ii = getIntent();
        cid = ii.getStringExtra("id"); //记录的id
        chuan_code = ii.getStringExtra("code");


        // The cache file name includes cid, so each record keeps its own draft, and a save on one
        // record leaves the drafts of others untouched.
        hcShare = this.getSharedPreferences("weixianhuafenchicaiji" + cid, Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();

        blackImage = (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);

        blackView = findViewById(R.id.blackview);
        proBar = (ProgressBar) findViewById(R.id.probar);

        edit_sbh = (EditText) findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh = (EditText) findViewById(R.id.tianbaoshuju_dadinahao);
        text_ewm = (TextView) findViewById(R.id.tianbaoshuju_erweimatext);
        edit_ewmmc = (EditText) findViewById(R.id.tianbaoshuju_erweimamingcheng);

        imageV1 = (ImageView) findViewById(R.id.tianbaoshuju_image1);
        imageV2 = (ImageView) findViewById(R.id.tianbaoshuju_image2);
        imageV3 = (ImageView) findViewById(R.id.tianbaoshuju_image3);
        imageV4 = (ImageView) findViewById(R.id.tianbaoshuju_image4);
        imageV5 = (ImageView) findViewById(R.id.tianbaoshuju_image5);
        imageV6 = (ImageView) findViewById(R.id.tianbaoshuju_image6);

        imageS1 = (ImageView) findViewById(R.id.tianbaoshuju_image1_shan);
        imageS2 = (ImageView) findViewById(R.id.tianbaoshuju_image2_shan);
        imageS3 = (ImageView) findViewById(R.id.tianbaoshuju_image3_shan);
        imageS4 = (ImageView) findViewById(R.id.tianbaoshuju_image4_shan);
        imageS5 = (ImageView) findViewById(R.id.tianbaoshuju_image5_shan);
        imageS6 = (ImageView) findViewById(R.id.tianbaoshuju_image6_shan);

        edit_bz = (EditText) findViewById(R.id.tianbaoshuju_beizhuedit);

        bu_save = (Button) findViewById(R.id.tianbaoshuju_savebutton);


        imageV1.setOnClickListener(this);
        imageV2.setOnClickListener(this);
        imageV3.setOnClickListener(this);
        imageV4.setOnClickListener(this);
        imageV5.setOnClickListener(this);
        imageV6.setOnClickListener(this);

        imageS1.setOnClickListener(this);
        imageS2.setOnClickListener(this);
        imageS3.setOnClickListener(this);
        imageS4.setOnClickListener(this);
        imageS5.setOnClickListener(this);
        imageS6.setOnClickListener(this);
        bu_save.setOnClickListener(this);

        // Each change is committed at once, so the draft survives leaving the screen. These
        // watchers also fire when handler_hqsuc calls setText, which copies the loaded server
        // values into the cache.
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("sbh", edit_sbh.getText().toString());
                hcEditor.commit();
            }
        });
        // Same persistence as above, under the key "ddh".
        edit_ddh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ddh", edit_ddh.getText().toString());
                hcEditor.commit();
            }
        });
        // Same persistence as above, under the key "ewmmc".
        edit_ewmmc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ewmmc", edit_ewmmc.getText().toString());
                hcEditor.commit();
            }
        });
        // Same persistence as above, under the key "bz". The cached remark is cleared only after a
        // save succeeds.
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

        // Filled from the worker thread in httpYTBData. While it holds fewer than three entries,
        // onClick refuses to save, because the save post reads the qrcode at index 2.
        ytbList = new ArrayList<>();


        // The overlay stays until findInfo answers. Without a network it is hidden at once.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);


        // Without a network no load starts and ytbList stays empty, so a save attempt shows
        // "数据未加载" until the screen is opened again with a connection.
        if (!isNetConnected(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this)) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
        } else {
            httpYTBData();
        }
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id. Photo taps only set index before opening the camera, and
        // delete taps clear the slot and rewrite the cached photo list.
        switch (view.getId()) {
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_savebutton:
                // Checks run in this order: data loaded, network present, then the three required
                // fields. The first one that fails shows a toast and returns before the overlay
                // appears.
                if (ytbList.size() < 3) {
                    Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "数据未加载,无法保存", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isNetConnected(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this)) {
                    Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_sbh.getText().toString().length() == 0) {
                    Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "请输入设备号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (edit_ddh.getText().toString().length() == 0) {
                    Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "请输入塘号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The save post drops the first character of this field, so it has to be the t or
                // T prefix. Example: "T12" is sent as "12". A value of "12" is rejected here.
                if (!(edit_ddh.getText().toString().indexOf("t") == 0 || edit_ddh.getText().toString().indexOf("T") == 0)) {
                    Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "输入的塘号不对", Toast.LENGTH_LONG).show();
                    return;
                }
                if (edit_ewmmc.getText().toString().length() == 0) {
                    Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "请输入化粪池名称", Toast.LENGTH_LONG).show();
                    return;
                }

                //直接上传请求
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);


                // Searches from upindex for the first slot that still has a local path, and
                // upindex moves to that slot when one is found.
                int i1;
                for (i1 = upindex; i1 < imageArr.length; i1++) {
                    if (!imageArr[i1].equals("")) {
                        upindex = i1;
                        break;
                    }
                }
                // Example: upindex 0 with local photos only in slots 1 and 4 stops at i1 1, so
                // uploads start at slot 1. With no local photos the loop runs out at i1 6. After
                // an earlier save upindex is already 6 and the loop does not run, so the form is
                // posted without uploads.
                if (i1 == 6 || upindex == 6) {
                    upJiBenXinXi();
                } else {
                    uploadImage();
                }
                break;
            case R.id.tianbaoshuju_image1://第一个照片按钮
                index = 0;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image2://第二个照片按钮
                index = 1;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image3://第三个照片按钮
                index = 2;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image4://第四个照片按钮
                index = 3;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image5://第五个照片按钮
                index = 4;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image6://第六个照片按钮
                index = 5;
                paizhaofun();
                break;
            // Deleting clears both the local path and the server name, so neither is uploaded nor
            // listed on the next save. upindex is left unchanged.
            case R.id.tianbaoshuju_image1_shan://第一个照片删除按钮
                imageArr[0] = "";
                upImageArr[0] = "";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);

                // Encodes the six local paths joined by "$", with "0" for an empty slot. Example:
                // only slot 1 holding /p/a.jpg gives "0$/p/a.jpg$0$0$0$0". handler_hqsuc and the
                // download handlers split this string again to restore photos.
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
                            zhStr = zhStr + "$0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
                break;
            // Same steps as the slot one delete, for slot two.
            case R.id.tianbaoshuju_image2_shan://第二个照片删除按钮
                imageArr[1] = "";
                upImageArr[1] = "";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);

                String zhStr2 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr2 = "0";
                        } else {
                            zhStr2 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr2 = zhStr2 + "$0";
                        } else {
                            zhStr2 = zhStr2 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr2);
                hcEditor.commit();
                break;
            // Same steps as the slot one delete, for slot three.
            case R.id.tianbaoshuju_image3_shan://第三个照片删除按钮
                imageArr[2] = "";
                upImageArr[2] = "";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);

                String zhStr3 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr3 = "0";
                        } else {
                            zhStr3 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr3 = zhStr3 + "$0";
                        } else {
                            zhStr3 = zhStr3 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr3);
                hcEditor.commit();
                break;
            // Same steps as the slot one delete, for slot four.
            case R.id.tianbaoshuju_image4_shan://第四个照片删除按钮
                imageArr[3] = "";
                upImageArr[3] = "";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);

                String zhStr4 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr4 = "0";
                        } else {
                            zhStr4 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr4 = zhStr4 + "$0";
                        } else {
                            zhStr4 = zhStr4 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr4);
                hcEditor.commit();
                break;
            // Same steps as the slot one delete, for slot five.
            case R.id.tianbaoshuju_image5_shan://第五个照片删除按钮
                imageArr[4] = "";
                upImageArr[4] = "";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);

                String zhStr5 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr5 = "0";
                        } else {
                            zhStr5 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr5 = zhStr5 + "$0";
                        } else {
                            zhStr5 = zhStr5 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr5);
                hcEditor.commit();
                break;
            // Same steps as the slot one delete, for slot six.
            case R.id.tianbaoshuju_image6_shan://第6个照片删除按钮
                imageArr[5] = "";
                upImageArr[5] = "";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);

                String zhStr6 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr6 = "0";
                        } else {
                            zhStr6 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr6 = zhStr6 + "$0";
                        } else {
                            zhStr6 = zhStr6 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr6);
                hcEditor.commit();
                break;
        }
    }

    /**
     * 拍照的方法
     */
    private void paizhaofun() {
        // Opens the system camera with EXTRA_OUTPUT pointing at a new file, so the full-size image
        // goes to disk and onActivityResult reads it back by path.
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path = new File(camera_path); //创建文件夹对象
        if (!path.exists()) {    //判断新建的照片文件路径是否存在，不存在则新建
            path.mkdirs();
        }
        // The name has one-second resolution, for example MT20xx0101120000.jpg, so two captures
        // within the same second get the same file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name = "MT" + format.format(date) + ".jpg"; //照片名称
        File file = new File(path, photo_name); //创建文件
        itent_pai.putExtra("orientation", 0); //设置拍照方向
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); //设置图片路径到相机
        // onActivityResult does not check this request code. Any RESULT_OK reply is treated as a
        // capture for the current index.
        startActivityForResult(itent_pai, 102);//启动相机
    }



    /*
    ///////////////////////////////////////  图片上传  ////////////////////////////////////////////////////////////////////////////////////
     */

    private void uploadImage() {   //图片上传
        // Uploads the file at imageArr[upindex] on a worker thread. The outcome goes to
        // handler_psucc or handler_pfail, and handler_psucc starts the next upload, so only one
        // upload runs at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, all_url);
                MyLog.e("tag", "res:" + res);
                // UploadImageUtil reports failure with this text; any other reply has to split
                // into exactly two comma-separated parts to count as a success.
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    // Example: a reply "x,abc.jpg" gives two parts; handler_psucc splits it again
                    // and stores "abc.jpg" as the server name. A reply with no comma or with
                    // several commas goes to the failure handler.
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
     * Ends the save chain without posting the form. upindex still points at the slot that failed,
     * so the next save tap retries from that slot and keeps server names already stored for
     * earlier slots.
     */
    private Handler handler_pfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Stores the returned server name for the current slot, then either uploads the next slot that
     * has a local path or, when none is left, posts the form.
     */
    private Handler handler_psucc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            String[] arr = res.split(",");
            upImageArr[upindex] = arr[1];
            int i;
            // Example: with local photos in slots 1 and 4, after slot 1 the search from 2 stops at
            // 4 and uploads it. After slot 4 the search from 5 runs out at i 6, and the form is
            // posted.
            for (i = (upindex + 1); i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    upindex = i;
                    break;
                }
            }
            if (i != 6) {
                uploadImage();
            } else {
                // Marking the chain as finished lets a later save tap skip uploads, unless a new
                // capture lowers upindex again.
                upindex = 6;

                upJiBenXinXi();

            }
        }

    };

    /**
     * Posts the form with m=save on a worker thread and passes the outcome to handler_null,
     * handler_ztm or handler_data. The field texts are read from this worker thread.
     */
    private void upJiBenXinXi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + upload_url;

                // Same "$" and "0" encoding as the cached list, but built from server names.
                // Example: server names only in slots 0 and 2 give "a.jpg$0$c.jpg$0$0$0".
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
                            zhStr = zhStr + "$0";
                        } else {
                            zhStr = zhStr + "$" + upImageArr[i];
                        }
                    }
                }

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("imei", edit_sbh.getText().toString()));
                // Drops the t or T prefix that onClick required, so "T12" is sent as "12".
                params.add(new BasicNameValuePair("tanghao", edit_ddh.getText().toString().substring(1)));
                // ytbList is filled only after findInfo succeeds. onClick refuses to save until it
                // holds the qrcode.
                params.add(new BasicNameValuePair("qrcode", ytbList.get(2)));
                params.add(new BasicNameValuePair("hfcmc", edit_ewmmc.getText().toString()));
                params.add(new BasicNameValuePair("photos", zhStr));
                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
                params.add(new BasicNameValuePair("id", cid));
                params.add(new BasicNameValuePair("u", uid));

                HttpPostRequest postRe = new HttpPostRequest(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this);
                // A null or empty reply and an unparsable reply both end in handler_null.
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);

                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only the presence of "ztm" is checked here. Whether the save worked is
                        // decided in handler_data from the text of "msg", and getString throws if
                        // "msg" is missing, which also ends in handler_null.
                        if (obj.has("ztm")) {
                            String msg = obj.getString("msg");
                            Message mess = new Message();
                            mess.obj = msg;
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

    /**
     * Reply missing or not JSON. The overlay is hidden and upindex is set to 6, so a retry posts
     * the form again without uploading photos already named in upImageArr.
     */
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "后台错误,未知异常", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Reply without "ztm"; handled like handler_null apart from the toast text.
     */
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Receives the server's "msg". Only the exact text "操作成功!" counts as success; any other text
     * is shown as a long toast and the screen stays open.
     */
    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            String ztmmsg = (String) msg.obj;
            if (ztmmsg.equals("操作成功!")) {

                // The device number in "sbh" is not cleared, so it is kept in the cache for the
                // next time this record is opened, while the other fields and the photo list are
                // reset.
                hcEditor.putString("ddh", "");
                hcEditor.putString("ewmmc", "");
                hcEditor.putString("bz", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();


                Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, ztmmsg, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Result code 1 tells the calling activity that the save succeeded before this
                // screen closes.
                setResult(1, intent);//返回码
                finish();
            } else {
                Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, ztmmsg, Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Loads the record with m=findInfo on a worker thread. On success it fills ytbList and
     * upImageArr from the reply and signals handler_hqsuc; otherwise handler_hqnull or
     * handler_hqztm.
     */
    private void httpYTBData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = fuwuqi_url + upload_url;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m", "findInfo"));
                params.add(new BasicNameValuePair("lastID", "0"));
                params.add(new BasicNameValuePair("tiao", "0"));
                params.add(new BasicNameValuePair("id", cid));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag", "结果:" + result);
                if (result == null || result.length() == 0) {
                    handler_hqnull.sendEmptyMessage(0);
                } else {
                    //解析返回的数据
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only a "ztm" equal to "0" counts as success; a missing "ztm" or any
                        // other value goes to handler_hqztm.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONArray arr = obj.getJSONArray("data");
                            // Only the first element of "data" is read. An empty array throws
                            // JSONException and ends in handler_hqnull.
                            JSONObject obj2 = arr.getJSONObject(0);
                            ytbList.add(obj2.getString("imei"));
                            // The "t" prefix makes the loaded value pass the t or T check in
                            // onClick when it is saved unchanged.
                            ytbList.add("t" + obj2.getString("tanghao"));
                            ytbList.add(obj2.getString("qrcode"));
                            ytbList.add(obj2.getString("hfcmc"));
                            ytbList.add(obj2.getString("remark"));
                            // "$" is a regex anchor, so it is put in a character class to split on
                            // the literal character. Example: "a.jpg$0$c.jpg" gives a.jpg, 0 and
                            // c.jpg.
                            String[] rr = obj2.getString("photos").split("[$]");
                            for (int i = 0; i < rr.length; i++) {
                                // Position i maps to slot i, and "0" leaves the slot at "".
                                // Example: "0$b.jpg" fills only slot 1.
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
                        handler_hqnull.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    /**
     * Load failed with no usable reply. ytbList stays empty, so saving stays blocked.
     */
    private Handler handler_hqnull = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * The server answered without a success code; as with handler_hqnull, the form stays empty and
     * saving stays blocked.
     */
    private Handler handler_hqztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Fills the form from the draft cache or from ytbList, then starts the server photo downloads
     * or, when there are none, applies cached local photos.
     */
    private Handler handler_hqsuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);


            // A non-empty cached value wins over the server value. Example: cached "T7" and server
            // "t5" show "T7". The setText call also fires the watcher, which writes the shown text
            // back to the cache.
            if (!hcShare.getString("sbh", "").equals("")) {
                edit_sbh.setText(hcShare.getString("sbh", ""));
            } else {
                edit_sbh.setText(ytbList.get(0));
            }


            if (!hcShare.getString("ddh", "").equals("")) {
                edit_ddh.setText(hcShare.getString("ddh", ""));
            } else {
                edit_ddh.setText(ytbList.get(1));
            }


            // The qrcode has no cached copy and is shown read-only in a TextView. The save post
            // sends ytbList.get(2), not this view's text.
            text_ewm.setText(ytbList.get(2));


            if (!hcShare.getString("ewmmc", "").equals("")) {
                edit_ewmmc.setText(hcShare.getString("ewmmc", ""));
            } else {
                edit_ewmmc.setText(ytbList.get(3));
            }


            if (!hcShare.getString("bz", "").equals("")) {
                edit_bz.setText(hcShare.getString("bz", ""));
            } else {
                edit_bz.setText(ytbList.get(4));
            }



            // This downloads only the first server photo; its handlers then chain to the rest.
            // Here cached local photos are applied only when no server photo exists, because y reaches
            // the last index only after every earlier slot was empty. Otherwise the chain applies them.
            for (int y = 0; y < upImageArr.length; y++) {
                if (!upImageArr[y].equals("")) {
                    upimageindex = y;
                    httpImageBitMap();
                    break;
                }

                if (y == upImageArr.length - 1) {
                    if (!hcShare.getString("photos", "").equals("")) {
                        String[] aa = hcShare.getString("photos", "").split("[$]");
                        for (int i = 0; i < aa.length; i++) {
                            if (aa[i].equals("0")) {
                                imageArr[i] = "";
                            } else {
                                imageArr[i] = aa[i];
                                switch (i) {
                                    case 0:
                                        imageV1.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                        imageS1.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        imageV2.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                        imageS2.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        imageV3.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                        imageS3.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        imageV4.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                        imageS4.setVisibility(View.VISIBLE);
                                        break;
                                    case 4:
                                        imageV5.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                        imageS5.setVisibility(View.VISIBLE);
                                        break;
                                    case 5:
                                        imageV6.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                        imageS6.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };







    /*
    ///////////////////////////////////////  图片请求  ////////////////////////////////////////////////////////////////////////////////////
     */


    private void httpImageBitMap() {
        // Downloads the server photo named in upImageArr[upimageindex] on a worker thread and
        // passes the decoded bitmap to handler_upimgaesuc. A non-200 status or any exception goes
        // to handler_upimgaefail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url =gd_fuwuqi + publicC.SERVERPHOTO + "/" + upImageArr[upimageindex];
                    MyLog.e("tag", "照片url:" + url);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Only the connect timeout is set, to 8000 ms; the response code is read twice
                    // on the same connection.
                    conn.setConnectTimeout(8000);
                    conn.setRequestMethod("GET");
                    MyLog.e("tag", "状态码:" + conn.getResponseCode());
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream ins = conn.getInputStream();
                        // decodeStream returns null when the body is not an image, and that null
                        // is still sent on to handler_upimgaesuc.
                        Bitmap bb = BitmapFactory.decodeStream(ins);
                        Message mess = new Message();
                        mess.obj = bb;
                        handler_upimgaesuc.sendMessage(mess);
                    } else {
                        handler_upimgaefail.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler_upimgaefail.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * A failed download leaves the placeholder but still shows the delete icon, so the user can
     * clear the server name of that slot. The chain then goes on to the next slot.
     */
    private Handler handler_upimgaefail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "请求照片失败", Toast.LENGTH_LONG).show();

            switch (upimageindex) {
                case 0:
                    imageS1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageS2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageS3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageS4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imageS5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imageS6.setVisibility(View.VISIBLE);
                    break;
            }

            // prevIndex detects whether the loop below found a later slot. If upimageindex did not
            // move, no download was started and the chain is over.
            int prevIndex = upimageindex;
            for (int y = upimageindex + 1; y < upImageArr.length; y++) {
                if (!upImageArr[y].equals("")) {
                    upimageindex = y;
                    httpImageBitMap();
                    break;
                }
            }
            // Cached local photos load when the chain ends, that is when no later slot started a
            // download.
            if (upimageindex == prevIndex) {
                // Cached local paths are applied after all server photos, so a slot holding both
                // shows the local photo, and imageArr is rebuilt from the cache with "0" becoming
                // "".
                if (!hcShare.getString("photos", "").equals("")) {
                    String[] aa = hcShare.getString("photos", "").split("[$]");
                    for (int i = 0; i < aa.length; i++) {
                        if (aa[i].equals("0")) {
                            imageArr[i] = "";
                        } else {
                            imageArr[i] = aa[i];
                            switch (i) {
                                case 0:
                                    imageV1.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS1.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    imageV2.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS2.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    imageV3.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS3.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    imageV4.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS4.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    imageV5.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS5.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    imageV6.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS6.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows the downloaded bitmap in the slot given by upimageindex, then starts the next download
     * or ends the chain the same way as the failure handler.
     */
    private Handler handler_upimgaesuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bb = (Bitmap) msg.obj;
            // upimageindex still names the slot this bitmap belongs to, because the next download
            // is started only after this switch.
            switch (upimageindex) {
                case 0:
                    imageV1.setImageBitmap(bb);
                    imageS1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageV2.setImageBitmap(bb);
                    imageS2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageV3.setImageBitmap(bb);
                    imageS3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageV4.setImageBitmap(bb);
                    imageS4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imageV5.setImageBitmap(bb);
                    imageS5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imageV6.setImageBitmap(bb);
                    imageS6.setVisibility(View.VISIBLE);
                    break;
            }

            // Same chain step as in handler_upimgaefail: the search starts at the slot after the
            // current one, and an unchanged index means the chain is done.
            int prevIndex = upimageindex;
            for (int y = upimageindex + 1; y < upImageArr.length; y++) {
                if (!upImageArr[y].equals("")) {
                    upimageindex = y;
                    httpImageBitMap();
                    break;
                }
            }
            if (upimageindex == prevIndex) {
                // Same restore of cached local photos as in the failure handler; these calls
                // decode files on the main thread.
                if (!hcShare.getString("photos", "").equals("")) {
                    String[] aa = hcShare.getString("photos", "").split("[$]");
                    for (int i = 0; i < aa.length; i++) {
                        if (aa[i].equals("0")) {
                            imageArr[i] = "";
                        } else {
                            imageArr[i] = aa[i];
                            switch (i) {
                                case 0:
                                    imageV1.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS1.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    imageV2.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS2.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    imageV3.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS3.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    imageV4.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS4.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    imageV5.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS5.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    imageV6.setImageBitmap(compressImageFromFile2(imageArr[i]));
                                    imageS6.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Handles the camera result for the slot in index: downsamples the captured file, rewrites it
     * as a smaller JPEG, shows it, and records its path in imageArr and in the cache.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the slot unchanged.
        if (resultCode == RESULT_OK) {
            // Without mounted external storage the captured file under camera_path cannot be read,
            // so the slot is left unchanged.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断是否有sd卡
                Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // compressImageFromFile returns null when the file cannot be opened, for example when
            // the camera wrote nothing to the expected path.
            Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
            if (bit == null) {
                Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.this, "照片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // An RGB_565 copy is kept for display and saving so the decoded bitmap can be
            // recycled. bit is null when the file cannot be opened, and that case returns above.
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc();
            }

            // The folder normally already exists from paizhaofun; mkdir here creates only the last
            // level if it was removed.
            File dir = new File(camera_path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, photo_name);

            BufferedOutputStream fos = null;
            try {
                fos = new BufferedOutputStream(new FileOutputStream(file));
                // The downsampled bitmap overwrites the camera's full-size file at JPEG quality 70
                // under the same name, so the later upload sends this smaller file. Write errors
                // are only printed, and the path is still recorded below.
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //新图片路径存储到指定的数组中
            imageArr[index] = camera_path + "/" + photo_name;
            // Example: after a save upindex is 6; a new photo in slot 2 sets it to 2, so the next
            // save uploads from slot 2 onward.
            if (index < upindex) {
                upindex = index;
            }
            //将照片显示到界面上去
            switch (index) {
                case 0:
                    imageV1.setImageBitmap(null);
                    imageV1.setImageBitmap(newBit);
                    imageS1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageV2.setImageBitmap(null);
                    imageV2.setImageBitmap(newBit);
                    imageS2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageV3.setImageBitmap(null);
                    imageV3.setImageBitmap(newBit);
                    imageS3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageV4.setImageBitmap(null);
                    imageV4.setImageBitmap(newBit);
                    imageS4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imageV5.setImageBitmap(null);
                    imageV5.setImageBitmap(newBit);
                    imageS5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imageV6.setImageBitmap(null);
                    imageV6.setImageBitmap(newBit);
                    imageS6.setVisibility(View.VISIBLE);
                    break;
            }
            System.gc();

            MyLog.e("tag", "照片的路径:" + imageArr[index]);

            // Same "$" and "0" encoding as in the delete cases, written so a reopened screen can
            // restore the local photos.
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
                        zhStr = zhStr + "$0";
                    } else {
                        zhStr = zhStr + "$" + imageArr[i];
                    }
                }
            }
            hcEditor.putString("photos", zhStr);
            hcEditor.commit();

            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc();
            }
        }
    }

    /**
     * 图片按采样率压缩
     */
    private Bitmap compressImageFromFile(String srcPath) {
        // Reads the image size first, then decodes it downsampled in RGB_565. Returns null if the
        // file cannot be opened or read.
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();


            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no pixels.
            newOpts.inJustDecodeBounds = true;


            BitmapFactory.decodeFile(srcPath, newOpts);
            int hh = 480;
            int ww = 640;
            int wRatio = 0;
            int hRatio = 0;
            // The 480 by 640 target is swapped for portrait images. Example: portrait 3000x4000
            // gives hRatio 4000/640 = 6 and wRatio 3000/480 = 6. The divisions are integer, so
            // 6.25 is already truncated to 6 before Math.ceil runs.
            if (newOpts.outHeight > newOpts.outWidth) {  //如果照片是竖着照的，宽高反转
                hRatio = (int) Math.ceil(newOpts.outHeight / ww);
                wRatio = (int) Math.ceil(newOpts.outWidth / hh);
            } else {
                hRatio = (int) Math.ceil(newOpts.outHeight / hh);
                wRatio = (int) Math.ceil(newOpts.outWidth / ww);
            }
            int sampleS = 0;
            // The smaller ratio is used, so a large image is not shrunk below about 640x480 on its
            // short side. Example: landscape 1280x960 gives 960/480 = 2 and 1280/640 = 2, so the
            // sample size is 2.
            if (hRatio >= wRatio) {
                sampleS = wRatio;
            } else {
                sampleS = hRatio;
            }

            // 然后开始压缩了
            MyLog.e("tag", "压缩比率:" + sampleS);
            // Images smaller than the target give a ratio of 0, for example 600x400 gives 400/480
            // = 0, and then a fixed sample size of 3 is used.
            if (sampleS > 0) {
                newOpts.inSampleSize = sampleS;
            } else {
                newOpts.inSampleSize = 3;  //默认采样率
            }
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//修改缓冲数据类型
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;

            //下面才是真正的加载图片
            newOpts.inJustDecodeBounds = false;
            // The real decode reads the file again through a stream that is closed right after
            // decoding.
            FileInputStream is = new FileInputStream(srcPath);
            Bitmap bitmap = BitmapFactory.decodeStream(is,
                    null, newOpts);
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
     * 压缩图片用于显示
     */
    private Bitmap compressImageFromFile2(String srcPath) {
        // Decodes a cached local photo at half width and height in RGB_565 for display. A missing
        // file returns null, and the slot view then shows no image.
        FileInputStream is = null;
        try {
            is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//修改缓冲数据类型
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            return bitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
    公用的方法
     */
    public boolean isNetConnected(Context context) {
        // Returns false for a null context, for no active network, or for a network that is not
        // connected. Otherwise the answer is isAvailable of the active network.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

}
