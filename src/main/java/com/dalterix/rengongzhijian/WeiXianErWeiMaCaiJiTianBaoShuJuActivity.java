/*
 * Lets a user fill in a form for one scanned QR code, attach up to six camera photos, and submit
 * it all to a server. The scanned text and the area values arrive as Intent extras. Every text
 * field and photo path is saved as a draft in SharedPreferences keyed by that scanned text, so an
 * interrupted form is restored on reopening. On save, the photos are uploaded one at a time on
 * background threads, chained through main-thread Handlers, and each server reference goes into
 * upImageArr. A final form POST then sends the fields plus the joined references, and a success
 * reply clears the draft and finishes with result code 1.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXianErWeiMaCaiJiTianBaoShuJuActivity extends Activity implements View.OnClickListener{

    /**
     * Base server URL taken from PublicClass.TDFUWUQI; both the image upload endpoint and the form
     * endpoint are built by appending a path to it.
     */
    private String fuwuqi_url;
    private String uid;
    private String xiang;
    private String cun;
    private String code;
    /**
     * Scanned QR text from the "saoresult" extra; it is shown read-only, names the draft
     * preferences file and is sent as the qrcode parameter.
     */
    private String erweima;

    /**
     * Relative path of the form endpoint, appended to fuwuqi_url in upJiBenXinXi.
     */
    private String upload_url = "hcgCode.do";
    /**
     * Directory for captured photos on external storage; paizhaofun creates it and
     * onActivityResult rewrites the photo inside it.
     */
    private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";

    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;

    private EditText edit_sbh;
    private EditText edit_ddh;
    private TextView text_ewm;
    private EditText edit_ewmmc;

    private ImageView imageV1,imageV2,imageV3,imageV4,imageV5,imageV6;
    private ImageView imageS1,imageS2,imageS3,imageS4,imageS5,imageS6;
    private EditText edit_bz;

    private Button bu_save;


    /**
     * File name of the photo being taken; it is set by paizhaofun and read back by
     * onActivityResult, so only one capture can be pending at a time.
     */
    private String photo_name;

    /**
     * Local file paths of the six photo slots, with "" for an empty slot; the index matches
     * imageV1..imageV6.
     */
    private String[] imageArr = new String[]{"","","","","",""};
    /**
     * Server references returned by the image upload for each slot, with "" until that slot has
     * been uploaded; these, not local paths, are posted with the form.
     */
    private String[] upImageArr = new String[]{"","","","","",""};
    /**
     * Next slot to upload, from 0 to 6, where 6 means no photo uploads remain; a failed image
     * upload leaves it in place so the next save resumes from that slot.
     */
    private int upindex = 0;

    /**
     * Draft store for this QR code, holding keys sbh, ddh, ewmmc, bz and photos; hcEditor writes
     * to it synchronously with commit().
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixianerweimacaijitianbaoshuju);

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        // Logged-in user id from the login preferences, or "" if none is stored; it is posted as
        // parameter u.
        SharedPreferences userShare = getSharedPreferences("rgzjzhlogin_success",Context.MODE_PRIVATE);
        uid = userShare.getString("userid","");

        // Any of these extras can be null if the caller did not supply it.
        Intent ii = getIntent();
        xiang = ii.getStringExtra("xiang");
        cun = ii.getStringExtra("cun");
        code = ii.getStringExtra("code");
        erweima = ii.getStringExtra("saoresult");

        // One preferences file per QR code. The path separator is replaced because the name
        // becomes a file name, and String.valueOf turns a missing extra into "null" instead of
        // throwing.
        hcShare = getSharedPreferences("weixianerweimacaiji"+String.valueOf(erweima).replace(File.separatorChar,'_'),Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();

        blackImage = (ImageView)findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.blackview);
        proBar = (ProgressBar)findViewById(R.id.probar);

        edit_sbh = (EditText)findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh = (EditText)findViewById(R.id.tianbaoshuju_dadinahao);
        text_ewm = (TextView)findViewById(R.id.tianbaoshuju_erweimatext);
        edit_ewmmc = (EditText)findViewById(R.id.tianbaoshuju_erweimamingcheng);

        imageV1 = (ImageView)findViewById(R.id.tianbaoshuju_image1);
        imageV2 = (ImageView)findViewById(R.id.tianbaoshuju_image2);
        imageV3 = (ImageView)findViewById(R.id.tianbaoshuju_image3);
        imageV4 = (ImageView)findViewById(R.id.tianbaoshuju_image4);
        imageV5 = (ImageView)findViewById(R.id.tianbaoshuju_image5);
        imageV6 = (ImageView)findViewById(R.id.tianbaoshuju_image6);
        imageS1 = (ImageView)findViewById(R.id.tianbaoshuju_image1_shan);
        imageS2 = (ImageView)findViewById(R.id.tianbaoshuju_image2_shan);
        imageS3 = (ImageView)findViewById(R.id.tianbaoshuju_image3_shan);
        imageS4 = (ImageView)findViewById(R.id.tianbaoshuju_image4_shan);
        imageS5 = (ImageView)findViewById(R.id.tianbaoshuju_image5_shan);
        imageS6 = (ImageView)findViewById(R.id.tianbaoshuju_image6_shan);

        edit_bz = (EditText)findViewById(R.id.tianbaoshuju_beizhuedit);

        bu_save = (Button)findViewById(R.id.tianbaoshuju_savebutton);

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

        // The four watchers persist each field on every edit, so the draft survives leaving the
        // screen without an explicit save.
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("sbh",edit_sbh.getText().toString());
                hcEditor.commit();
            }
        });

        edit_ddh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ddh",edit_ddh.getText().toString());
                hcEditor.commit();
            }
        });

        edit_ewmmc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ewmmc",edit_ewmmc.getText().toString());
                hcEditor.commit();
            }
        });

        edit_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("bz",edit_bz.getText().toString());
                hcEditor.commit();
            }
        });

        // The watchers are already attached, so each setText below fires afterTextChanged and
        // commits the same value back; empty stored values are skipped.
        text_ewm.setText(erweima);
        if(!hcShare.getString("sbh","").equals("")){
            edit_sbh.setText(hcShare.getString("sbh",""));
        }
        if(!hcShare.getString("ddh","").equals("")){
            edit_ddh.setText(hcShare.getString("ddh",""));
        }
        if(!hcShare.getString("ewmmc","").equals("")){
            edit_ewmmc.setText(hcShare.getString("ewmmc",""));
        }
        if(!hcShare.getString("bz","").equals("")){
            edit_bz.setText(hcShare.getString("bz",""));
        }
        // The photos value holds six entries joined by "$", with "0" for an empty slot. For
        // example, "/p/a.jpg$0$0$/p/b.jpg$0$0" restores slots 0 and 3 and leaves the other slots
        // empty.
        if(!hcShare.getString("photos","").equals("")){
            String[] aa = hcShare.getString("photos","").split("[$]");
            for(int i=0;i<aa.length;i++){
                // "0" is the empty-slot placeholder written by the join loops; it maps back to ""
                // so the empty checks elsewhere work.
                if(aa[i].equals("0")){
                    imageArr[i] = "";
                }else{
                    imageArr[i] = aa[i];
                    switch (i){
                        case 0:
                            // Restored thumbnails are decoded at half size; if the file is gone,
                            // the decoder returns null and the view shows no bitmap.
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

    @Override
    public void onClick(View view) {
        // Thumbnail clicks start a capture for their slot, delete icons clear a slot, and the save
        // button validates the form and starts the upload chain.
        switch (view.getId()){
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_image1:
                // The slot number is kept in the index field because the capture result arrives
                // later in onActivityResult.
                index = 0;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image2:
                index = 1;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image3:
                index = 2;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image4:
                index = 3;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image5:
                index = 4;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image6:
                index = 5;
                paizhaofun();
                break;

            // Clearing a slot empties both its local path and any server reference, restores the
            // placeholder drawable and hides the delete icon. upindex is left unchanged; the save
            // loop skips empty slots anyway.
            case R.id.tianbaoshuju_image1_shan:
                imageArr[0] = "";
                upImageArr[0] = "";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);
                String zhStr = "";
                // The six slots are rejoined with "$" and "0" placeholders. For example, deleting
                // slot 1 of "a$b$c$0$0$0" stores "a$0$c$0$0$0".
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr = "0";
                        }else{
                            zhStr = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr = zhStr + "$0";
                        }else{
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                // The draft is rewritten immediately so a reopened form does not show the deleted
                // photo.
                hcEditor.putString("photos",zhStr);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image2_shan:
                imageArr[1] = "";
                upImageArr[1] = "";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);
                String zhStr2 = "";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr2 = "0";
                        }else{
                            zhStr2 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr2 = zhStr2 + "$0";
                        }else{
                            zhStr2 = zhStr2 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr2);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image3_shan:
                imageArr[2] = "";
                upImageArr[2] = "";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);
                String zhStr3 = "";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr3 = "0";
                        }else{
                            zhStr3 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr3 = zhStr3 + "$0";
                        }else{
                            zhStr3 = zhStr3 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr3);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image4_shan:
                imageArr[3] = "";
                upImageArr[3] = "";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);
                String zhStr4 = "";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr4 = "0";
                        }else{
                            zhStr4 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr4 = zhStr4 + "$0";
                        }else{
                            zhStr4 = zhStr4 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr4);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image5_shan:
                imageArr[4] = "";
                upImageArr[4] = "";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);
                String zhStr5 = "";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr5 = "0";
                        }else{
                            zhStr5 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr5 = zhStr5 + "$0";
                        }else{
                            zhStr5 = zhStr5 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr5);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image6_shan:
                imageArr[5] = "";
                upImageArr[5] = "";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);
                String zhStr6 = "";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr6 = "0";
                        }else{
                            zhStr6 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr6 = zhStr6 + "$0";
                        }else{
                            zhStr6 = zhStr6 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr6);
                hcEditor.commit();
                break;

            // Checks run in order: network, device number, point number, point-number prefix, then
            // code name. The first failure shows a toast and stops; remark and photos are
            // optional.
            case R.id.tianbaoshuju_savebutton:
                // Uses isNetConnected with this activity as the context, so the upload only starts
                // when an active network reports it is connected.
                if(!isNetConnected(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this)){
                    Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(edit_sbh.getText().toString().length() == 0){
                    Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"请输入设备号",Toast.LENGTH_LONG).show();
                    return;
                }
                if(edit_ddh.getText().toString().length() == 0){
                    Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"请输入打点号",Toast.LENGTH_LONG).show();
                    return;
                }
                // The point number must start with d or D, because upJiBenXinXi drops its first
                // character. "D12" passes and is sent as "12"; "12" fails here.
                if(edit_ddh.getText().toString().indexOf("d") != 0 && edit_ddh.getText().toString().indexOf("D") != 0){
                    Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"输入的打点号不对",Toast.LENGTH_LONG).show();
                    return;
                }
                if(edit_ewmmc.getText().toString().length() == 0){
                    Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"请输入二维码名称",Toast.LENGTH_LONG).show();
                    return;
                }
                // The overlay and progress bar stay visible until a terminal handler
                // (handler_pfail, handler_null, handler_ztm or handler_data) hides them.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);

                int i;
                // Scans from upindex for the first slot that has a local path. If none is found, i
                // ends at 6; if upindex is already 6, the loop does not run and i is 6.
                for(i=upindex; i<imageArr.length; i++){
                    if(!imageArr[i].equals("")){
                        upindex = i;
                        break;
                    }
                }

                // With no photo left to upload, the form is posted directly; otherwise the chain
                // starts at slot upindex and handler_psucc carries it on.
                if(i==6||upindex==6){
                    upJiBenXinXi();
                }else{
                    uploadImage();
                }

                break;
        }
    }

    /**
     * Slot number of the pending capture, written by onClick and read by onActivityResult.
     */
    private  int index;
    /**
     * Launches the camera to write a full-size photo to a timestamped file in camera_path. The
     * name is kept in photo_name so onActivityResult can find the file.
     */
    private void paizhaofun(){

        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path1 = new File(camera_path);
        if(!path1.exists()){
            path1.mkdirs();
        }
        // Names have one-second resolution, so two captures in the same second map to the same
        // file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name =  "MT" +format.format(date)+".jpg";
        File file = new File(path1,photo_name);
        itent_pai.putExtra("orientation", 0);
        // With EXTRA_OUTPUT, the camera writes the image to this file rather than returning it in
        // the result Intent, which is why onActivityResult reads from disk.
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(itent_pai, 102);
    }

    /**
     * Uploads the photo at slot upindex on a new thread and reports back through handler_psucc or
     * handler_pfail, because the UI may only be touched on the main thread.
     */
    private void uploadImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url+"FileUploadServlet";
                // upindex is read when the thread runs; no other upload is started until this one
                // reports back, so the slot cannot change meanwhile.
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag","res:"+res);
                // The upload utility returns this literal string as its failure signal.
                if(res.equals("重新上传")){
                    handler_pfail.sendEmptyMessage(2);
                }else{
                    String[] arr = res.split(",");
                    // A good reply has exactly two comma-separated parts, and the second part is
                    // the stored reference. "ok,abc" succeeds; "ok" or "a,b,c" is treated as a
                    // failure.
                    if(arr.length == 2){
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
     * Ends a failed chain by hiding the overlay. upindex still points at the failed slot, so
     * pressing save again resumes there, and earlier slots keep their references.
     */
    private Handler handler_pfail = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"上传失败,请重新上传",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Stores the reference for the current slot, then moves to the next non-empty slot or, after
     * the last one, posts the form. Each success starts the next upload, so uploads never overlap.
     */
    private Handler handler_psucc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String data = (String)msg.obj;
            String[] arr = data.split(",");
            // The reply was already checked to have two parts in uploadImage, so arr[1] exists.
            upImageArr[upindex] = arr[1];

            int i;
            // Example: with photos in slots 0 and 3, success on 0 finds 3 and uploads it; success
            // on 3 scans 4 and 5, ends with i at 6 and posts the form.
            for(i=upindex+1; i<imageArr.length; i++){
                if(!imageArr[i].equals("")){
                    upindex = i;
                    break;
                }
            }
            // Setting upindex to 6 marks the photos as done, so a later save goes straight to the
            // form unless a new capture lowers upindex.
            if(i==6){
                upindex = 6;
                upJiBenXinXi();
            }else{
                uploadImage();
            }
        }
    };

    /**
     * Posts the form fields with the joined photo references on a background thread, then routes
     * the reply to one of three handlers: missing or empty reply or bad JSON, JSON without ztm, or
     * a msg to show.
     */
    private void upJiBenXinXi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url+upload_url;

                // Uses the same "$" and "0" format as the draft but with server references. A slot
                // whose upload never succeeded is sent as "0".
                String zhStr = "";
                for(int i2=0;i2<upImageArr.length;i2++){
                    if(i2==0){
                        if(upImageArr[i2].equals("")){
                            zhStr = "0";
                        }else{
                            zhStr = upImageArr[i2];
                        }
                    }else{
                        if(upImageArr[i2].equals("")){
                            zhStr = zhStr + "$0";
                        }else{
                            zhStr = zhStr + "$" + upImageArr[i2];
                        }
                    }
                }

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m","save"));
                params.add(new BasicNameValuePair("xian","威县"));
                params.add(new BasicNameValuePair("xiang",xiang));
                params.add(new BasicNameValuePair("cun",cun));
                params.add(new BasicNameValuePair("areacode",code));
                params.add(new BasicNameValuePair("imei",edit_sbh.getText().toString()));
                // The leading d or D checked in onClick is stripped, so "d7" is sent as "7".
                params.add(new BasicNameValuePair("dot",edit_ddh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("qrcode", erweima));
                params.add(new BasicNameValuePair("codename",edit_ewmmc.getText().toString()));
                params.add(new BasicNameValuePair("photos",zhStr));
                params.add(new BasicNameValuePair("remark",edit_bz.getText().toString()));
                // The id is always sent as "0" from this screen.
                params.add(new BasicNameValuePair("id","0"));
                params.add(new BasicNameValuePair("u",uid));

                HttpPostRequest postRe = new HttpPostRequest(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this);
                // A null or empty result is handled as a backend error below.
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag","结果:"+result);
                if(result != null && result.length() != 0){
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        // A reply without a ztm key is reported separately and stops before msg is
                        // read.
                        if(!obj.has("ztm")){
                            handler_ztm.sendEmptyMessage(1);
                            return;
                        }
                        // getString throws JSONException when msg is missing, which lands in the
                        // catch and reports a backend error.
                        String msg = obj.getString("msg");
                        Message mess = new Message();
                        mess.obj = msg;
                        handler_data.sendMessage(mess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }else{
                    handler_null.sendEmptyMessage(0);
                    return;
                }
            }
        }).start();
    }

    /**
     * Handles a missing reply or a parse failure by hiding the overlay and showing an error toast.
     */
    private Handler handler_null = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Every terminal form handler sets upindex to 6, so a retry posts the form again
            // without uploading the photos again.
            upindex = 6;
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"后台错误,未知异常", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles a JSON reply that lacks ztm, with the same cleanup as handler_null.
     */
    private Handler handler_ztm = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows the server msg. Only the exact success text clears the draft and closes the screen;
     * any other msg leaves the form in place for another attempt.
     */
    private Handler handler_data = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            String ztmmsg = (String)msg.obj;
            // The comparison is exact, including the trailing exclamation mark; a reply that
            // differs only in punctuation counts as a failure.
            if(ztmmsg.equals("操作成功!")){
                // The device number key sbh is not cleared, so the next form for this QR code
                // opens with it prefilled.
                hcEditor.putString("ddh","");
                hcEditor.putString("ewmmc","");
                hcEditor.putString("bz","");
                hcEditor.putString("photos","");
                hcEditor.commit();
                Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,ztmmsg,Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Result code 1 tells the calling screen that the submission succeeded.
                WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this.setResult(1, intent);
                WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this.finish();
            }else{
                Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,ztmmsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shrinks the captured photo, overwrites the file with a smaller JPEG, shows it in the pending
     * slot and records the path in both the arrays and the draft.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so a cancelled capture leaves the slot unchanged.
        if(resultCode == RESULT_OK){
            //存在SD卡则读出图片
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                //压缩图片.
                Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);
                // A null decode, for example when the file is missing, leaves the slot untouched.
                if(bit == null){
                    return;
                }
                // A mutable RGB_565 copy is kept for display and re-encoding, so the decoded
                // original can be recycled at once.
                Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
                if(!bit.isRecycled()){
                    bit.recycle();
                    System.gc();
                }
                File dir = new File(camera_path);
                if(!dir.exists()){
                    dir.mkdir();
                }
                File file = new File(dir, photo_name);
                try {
                    // Overwrites the camera's full-size file at JPEG quality 70, so the file
                    // uploaded later is the reduced one. A write failure is only logged, and the
                    // slot still gets this path.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos); //压缩到70%的质量
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The slot now points at the new file, and its old server reference is dropped so
                // the new photo is uploaded.
                imageArr[index] = camera_path+"/"+photo_name;
                upImageArr[index] = "";
                // This moves the resume point back if needed. If slots 0 to 3 were already
                // uploaded (upindex 6) and slot 2 is retaken, upindex becomes 2; save then uploads
                // slot 2 and, because the scan continues to the end, slot 3 again.
                upindex = Math.min(upindex, index);
                switch (index){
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
                MyLog.e("tag","照片的路径:"+imageArr[index]);

                // The draft's photo list is rebuilt from all six slots so a reopened form shows
                // the new photo.
                String zhStr = "";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr = "0";
                        }else{
                            zhStr = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr = zhStr + "$0";
                        }else{
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr);
                hcEditor.commit();

                if(!bit.isRecycled()){
                    bit.recycle();
                    System.gc();
                }
            }else{
                Toast.makeText(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.this,"sd卡不存在",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 根据路径压缩图片
     */
    private Bitmap compressImageFromFile(String srcPath) {
        // Reads only the image size, then decodes with a sample size that brings the picture near
        // 640 by 480, oriented to match the picture, and returns null if the file cannot be
        // opened.
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //只读边,不读内容
            newOpts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight
            // are filled in.
            BitmapFactory.decodeFile(srcPath, newOpts);
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;

            int hh = 640;
            int ww = 480;
            int heightRatio = 0;
            int widthRatio = 0;
            // Portrait images are compared with 480 wide by 640 high, and landscape images with
            // 640 wide by 480 high.
            if (h > w) {
                // The division is integer, so ceil gets a value that is already truncated. A 3000
                // by 4000 portrait gives 4000/640 = 6 and 3000/480 = 6.
                heightRatio = (int)Math.ceil(h / hh);
                widthRatio = (int)Math.ceil(w / ww);
            } else {
                heightRatio = (int)Math.ceil(h / ww);
                widthRatio = (int)Math.ceil(w / hh);
            }
            // The smaller ratio is used so that neither side is reduced below the target.
            int sampleSize = 1;
            //找到较小的比率
            if (heightRatio >= widthRatio)
                sampleSize = widthRatio;
            else
                sampleSize = heightRatio;

            MyLog.e("tag","压缩比率:"+sampleSize);

            // An image smaller than the target gives a ratio of 0. For example, 400 by 300 gives
            // 300/480 = 0, which falls back to a sample size of 3. The decoder may round a sample
            // size down to a power of two, so 3 acts as 2 and 6 as 4.
            if (sampleSize > 0) {
                newOpts.inSampleSize = sampleSize;
            } else {
                newOpts.inSampleSize = 3;
            }
            // RGB_565 uses two bytes per pixel with no alpha, half the memory of ARGB_8888.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;
            //重新读入图片,读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
            InputStream is = new FileInputStream(srcPath);
            // The full decode reads through a stream that is closed before the bitmap is returned.
            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IO failure; callers treat null as having no image.
        return null;
    }

    /**
     * 根据路径压缩图片
     */
    private Bitmap compressImageFromFile2(String srcPath) {
        // Decodes a stored photo at a fixed half size in RGB_565 for the restored thumbnails, and
        // returns null if the file cannot be opened.
        try {
            InputStream is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Sample size 2 halves each side, so a 960 by 1280 saved photo is shown as 480 by 640.
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网络是否可用
     */
    public boolean isNetConnected(Context context) {
        // Returns false for a null context, when there is no active network or it is not
        // connected; otherwise it returns whether that network reports itself available.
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
}
