/*
 * Edits one server record: on start it posts an m=findInfo request, fills four text fields and six
 * photo slots from the reply, and lets the user change the fields and retake or clear photos
 * before saving. Every text edit and every local photo change is committed at once to a
 * SharedPreferences draft named after code and cid, and non-empty draft values win over the loaded
 * ones when the form is filled. Network work runs on plain threads that report back through the
 * Handler fields, which hide the overlay, show toasts and start the next step on the main thread.
 * Saving first uploads local photos one slot at a time through uploadImage and handler_psucc,
 * collecting server names in upImageArr, and then posts the whole record with m=save through
 * upJiBenXinXi. Remote photos are fetched one slot at a time in the same chained way, and the
 * draft photos are drawn over them once that chain ends.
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
 * Acts as its own click listener: onCreate registers this instance for the back image, the save
 * button and the twelve slot views, and onClick tells them apart by view id.
 */
public class WeiXianErWeiMaCaiJiTianBaoXiangQingActivity extends Activity implements View.OnClickListener{
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private EditText edit_sbh,edit_ddh,edit_ewmmc;
    private TextView text_ewm;
    /**
     * Six photo slots. imageV1 to imageV6 show the picture and open the camera when tapped.
     * imageS1 to imageS6 clear their slot; they are made visible when a slot is filled or its
     * remote fetch fails, and hidden again when the slot is cleared.
     */
    private ImageView imageV1,imageS1,imageV2,imageS2,imageV3,imageS3,imageV4,
            imageS4,imageV5,imageS5,imageV6,imageS6;
     private EditText edit_bz;
     private Button bu_save;

    /**
     * fuwuqi_url is the service base taken from PublicClass; gd_fuwuqi keeps only its scheme and
     * host part and is used to build photo download URLs.
     */
    private String gd_fuwuqi,fuwuqi_url;
    private PublicClass publicC;
    /**
     * Endpoint appended to fuwuqi_url for both the load and the save; the m parameter picks the
     * action.
     */
    private String upload_url = "hcgCode.do";
    /**
     * Slot, 0 to 5, that the next camera result is written into. onClick sets it just before
     * paizhaofun, and onActivityResult reads it.
     */
    private int index;
    /**
     * Folder on external storage that holds taken photos; paizhaofun and onActivityResult create
     * it if it is missing.
     */
    private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";
    /**
     * Name of the photo being taken, set by paizhaofun and read back in onActivityResult to find
     * the file; a later paizhaofun call replaces it.
     */
    private String photo_name;
    private String uid;
    private String xiang,cun,code,cid;
    /**
     * Local file path per slot, or an empty string when the slot has no new photo. These are the
     * files uploadImage sends and the paths kept in the draft photos key.
     */
    private String[] imageArr = {"","","","","",""};
    /**
     * Server-side photo name per slot, or empty when there is none. It is filled from the loaded
     * record and by handler_psucc after each upload, and joined into the photos parameter of the
     * save.
     */
    private String[] upImageArr = {"","","","","",""};

    /**
     * Draft store for this record with keys sbh, ddh, ewmmc, bz and photos; hcEditor writes each
     * change with a synchronous commit.
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    /**
     * Five values from the loaded record in a fixed order: imei, d plus dot, qrcode, codename,
     * remark. It stays empty until a load succeeds, and the save check in onClick relies on that.
     */
    private List<String> ytbList;
    /**
     * upindex is the next slot to upload during a save, and 6 means no upload is pending;
     * upimageindex is the slot whose remote photo is being fetched. Both are shared with the
     * handlers that continue each chain.
     */
    private int upindex = 0,upimageindex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);       //隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixianerweimacaijitianbaoshuju);
        publicC = new PublicClass();
        fuwuqi_url = publicC.TDFUWUQI;
        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        gd_fuwuqi = one[0]+"//"+two[0]+"/";

        // The user id from the login preferences, or an empty string if none was stored; it is
        // sent as u with both requests.
        SharedPreferences uidShare = getSharedPreferences("rgzjzhlogin_success",Context.MODE_PRIVATE);
        uid = uidShare.getString("userid","");
        Intent ii = getIntent();
        // xiang, cun, code and the id extra from the starting Intent identify the record and go
        // into both requests; getStringExtra gives null for an extra the caller did not put.
        xiang = ii.getStringExtra("xiang");
        cun = ii.getStringExtra("cun");
        code = ii.getStringExtra("code");
        cid = ii.getStringExtra("id");
        // The draft file name appends code and cid, so a draft is tied to the code and id the
        // screen was opened with and is read back on the next opening.
        hcShare = getSharedPreferences("weixianerweimacaiji"+code+cid,Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();
        blackImage  = findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView  = findViewById(R.id.blackview);
        proBar  = findViewById(R.id.probar);
        edit_sbh =findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh =findViewById(R.id.tianbaoshuju_dadinahao);
        text_ewm  =findViewById(R.id.tianbaoshuju_erweimatext);
        edit_ewmmc =findViewById(R.id.tianbaoshuju_erweimamingcheng);
        imageV1 =findViewById(R.id.tianbaoshuju_image1);
        imageV2 =findViewById(R.id.tianbaoshuju_image2);
        imageV3 =findViewById(R.id.tianbaoshuju_image3);
        imageV4 =findViewById(R.id.tianbaoshuju_image4);
        imageV5 =findViewById(R.id.tianbaoshuju_image5);
        imageV6 =findViewById(R.id.tianbaoshuju_image6);
        imageS1 =findViewById(R.id.tianbaoshuju_image1_shan);
        imageS2 =findViewById(R.id.tianbaoshuju_image2_shan);
        imageS3 =findViewById(R.id.tianbaoshuju_image3_shan);
        imageS4 =findViewById(R.id.tianbaoshuju_image4_shan);
        imageS5 =findViewById(R.id.tianbaoshuju_image5_shan);
        imageS6 =findViewById(R.id.tianbaoshuju_image6_shan);
        edit_bz  =findViewById(R.id.tianbaoshuju_beizhuedit);
        bu_save =findViewById(R.id.tianbaoshuju_savebutton);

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

        // Each of the four watchers copies its field into the draft on every change. The setText
        // calls in handler_hqsuc fire them too, so loaded values are also written into the draft.
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Committed on each keystroke, so a draft survives leaving the screen without
                // saving.
                hcEditor.putString("sbh",edit_sbh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ddh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("ddh",edit_ddh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ewmmc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("ewmmc",edit_ewmmc.getText().toString());
                hcEditor.commit();
            }
        });
        edit_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hcEditor.putString("bz",edit_bz.getText().toString());
                hcEditor.commit();
            }
        });

        // Created before the load thread starts, because that thread appends to it.
        ytbList = new ArrayList<>();
        // The overlay stays up until one of the load handlers hides it. With no network it is
        // hidden again at once.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        // With no connection no load is attempted, so ytbList stays empty and the save button is
        // refused until the screen is opened again online.
        if(!isNetConnected(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this)){
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"请连接网络",Toast.LENGTH_LONG).show();
        }else {
            httpYTBData();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the back image, the save button, the six slot images and the six delete icons
        // by id.
        switch (view.getId()){
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_savebutton:
                 if(!isNetConnected(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this)){
                    Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                }else {
                     // The checks run in order and the first failing one shows its toast and
                     // stops: loaded data, edit_sbh, edit_ddh, the first letter of edit_ddh, then
                     // edit_ewmmc. Fewer than five entries means the load has not finished or has
                     // failed.
                     if(ytbList.size()<5){
                         Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"数据未加载,请稍后重试",Toast.LENGTH_LONG).show();
                     }else if(edit_sbh.getText().toString().length()==0){
                         Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"请输入设备号",Toast.LENGTH_LONG).show();
                     }else if(edit_ddh.getText().toString().length()==0){
                         Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"请输入打点号",Toast.LENGTH_LONG).show();
                     }else if(edit_ddh.getText().toString().indexOf("d")!=0&&edit_ddh.getText().toString().indexOf("D")!=0){
                         Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"输入的打点号不对",Toast.LENGTH_LONG).show();
                     }else if(edit_ewmmc.getText().toString().length()==0){
                         Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"请输入二维码名称",Toast.LENGTH_LONG).show();
                     }else {
                         // The overlay covers the form until a result or failure handler of the
                         // upload chain hides it.
                         blackView.setVisibility(View.VISIBLE);
                         proBar.setVisibility(View.VISIBLE);
                         // The scan starts at upindex and looks for the first slot holding a local
                         // photo. If none is found, y ends at 6 and the record is posted straight
                         // away. Once upindex is 6 after an earlier attempt, the loop never runs
                         // until a new photo moves upindex back, so such saves post only the metadata.
                         int y;
                         for(y = upindex;y<imageArr.length;y++){
                             if(!imageArr[y].equals("")){
                                 upindex = y;
                                 break;
                             }
                         }
                         // When a local photo was found, upindex now names it and uploadImage
                         // reads that slot; the rest of the chain is driven by handler_psucc.
                         if(y == 6||upindex ==6){
                             upJiBenXinXi();
                         }else {
                             uploadImage();
                         }
                     }
                }
               break;
            // Marks slot 0 as the camera target before launching it; the other image cases do the
            // same for slots 1 to 5.
            case R.id.tianbaoshuju_image1:
                  index = 0;
                  paizhaofun();
                break;
            // Clears slot 0 in both arrays, so neither a local upload nor a server name is sent
            // for it, shows the placeholder and hides the delete icon. upindex is not changed.
            case R.id.tianbaoshuju_image1_shan:
                imageArr[0] = "";
                upImageArr[0] = "";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);
                // Rebuilds the draft photos value from imageArr: six entries joined by $, with 0
                // for an empty slot. With only slot 2 holding /s/b.jpg the result is
                // 0$0$/s/b.jpg$0$0$0.
                String zhStr = "";
                for(int k = 0;k<imageArr.length;k++){
                    if(k == 0){
                        if(imageArr[k].equals("")){
                            zhStr = "0";
                        }else {
                            zhStr = imageArr[k];
                        }
                    }else {
                        if(imageArr[k].equals("")){
                            zhStr = zhStr+"$0";
                        }else {
                            zhStr = zhStr +"$"+imageArr[k];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image2:
                index = 1;
                paizhaofun();
                break;
            // Repeats the slot 0 delete steps for slot 1; the delete cases for slots 2 to 5 follow
            // the same pattern with their own views and index.
            case R.id.tianbaoshuju_image2_shan:
                imageArr[1] = "";
                upImageArr[1] = "";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);
                String zhStr2 = "";
                for(int k = 0;k<imageArr.length;k++){
                    if(k == 0){
                        if(imageArr[k].equals("")){
                            zhStr2 = "0";
                        }else {
                            zhStr2 = imageArr[k];
                        }
                    }else {
                        if(imageArr[k].equals("")){
                            zhStr2 = zhStr2+"$0";
                        }else {
                            zhStr2 = zhStr2 +"$"+imageArr[k];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr2);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image3:
                index = 2;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image3_shan:
                imageArr[2] = "";
                upImageArr[2] = "";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);
                String zhStr3 = "";
                for(int k = 0;k<imageArr.length;k++){
                    if(k == 0){
                        if(imageArr[k].equals("")){
                            zhStr3 = "0";
                        }else {
                            zhStr3 = imageArr[k];
                        }
                    }else {
                        if(imageArr[k].equals("")){
                            zhStr3 = zhStr3+"$0";
                        }else {
                            zhStr3 = zhStr3 +"$"+imageArr[k];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr3);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image4:
                index = 3;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image4_shan:
                imageArr[3] = "";
                upImageArr[3] = "";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);
                String zhStr4 = "";
                for(int k = 0;k<imageArr.length;k++){
                    if(k == 0){
                        if(imageArr[k].equals("")){
                            zhStr4 = "0";
                        }else {
                            zhStr4 = imageArr[k];
                        }
                    }else {
                        if(imageArr[k].equals("")){
                            zhStr4 = zhStr4+"$0";
                        }else {
                            zhStr4 = zhStr4 +"$"+imageArr[k];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr4);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image5:
                index = 4;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image5_shan:
                imageArr[4] = "";
                upImageArr[4] = "";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);
                String zhStr5 = "";
                for(int k = 0;k<imageArr.length;k++){
                    if(k == 0){
                        if(imageArr[k].equals("")){
                            zhStr5 = "0";
                        }else {
                            zhStr5 = imageArr[k];
                        }
                    }else {
                        if(imageArr[k].equals("")){
                            zhStr5 = zhStr5+"$0";
                        }else {
                            zhStr5 = zhStr5 +"$"+imageArr[k];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr5);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image6:
                index = 5;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image6_shan:
                imageArr[5] = "";
                upImageArr[5] = "";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);
                String zhStr6 = "";
                for(int k = 0;k<imageArr.length;k++){
                    if(k == 0){
                        if(imageArr[k].equals("")){
                            zhStr6 = "0";
                        }else {
                            zhStr6 = imageArr[k];
                        }
                    }else {
                        if(imageArr[k].equals("")){
                            zhStr6 = zhStr6+"$0";
                        }else {
                            zhStr6 = zhStr6 +"$"+imageArr[k];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr6);
                hcEditor.commit();
                break;
        }
    }

    /**
     * 调用系统相机拍照
     */
    private void paizhaofun(){
        // Asks the system camera to write a full-size photo to a file under camera_path; the
        // result comes back to onActivityResult with request code 102.
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   //跳转到相机
        File path1 = new File(camera_path);
        if(!path1.exists()){
            path1.mkdirs();
        }
        // The name is MT, then the time as year to second digits, then .jpg, so two captures
        // within the same second reuse one file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name = "MT"+format.format(date)+".jpg";
        File file = new File(path1,photo_name);
        itent_pai.putExtra("orientation", 0);
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));//设定拍摄的照片存放路径
        startActivityForResult(itent_pai,102);
    }

    /**
     * 上传图片
     */
    private void uploadImage(){
        // Uploads one local photo, imageArr[upindex], on a worker thread; the outcome goes to
        // handler_psucc or handler_pfail, which decide whether the chain continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url +"FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag","res:"+res);
                // A reply equal to the fixed retry text, or one that does not split into exactly
                // two comma-separated parts, counts as a failure. For a reply a,b the whole string
                // goes to handler_psucc, which keeps b.
                if(res.equals("重新上传")){
                    handler_pfail.sendEmptyMessage(2);
                }else {
                    String[] arr = res.split(",");
                    if(arr.length == 2){
                        Message mess = new Message();
                        mess.obj = res;
                        handler_psucc.sendMessage(mess);
                    }else {
                        handler_pfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }


    /**
     * 上传基本数据
     */
    private void upJiBenXinXi(){
        // Posts the whole record with m=save on a worker thread and reports through handler_data,
        // handler_ztm or handler_null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url+upload_url;
                String zhStr = "";
                // Same $-joined six-entry format as the draft, but built from upImageArr, so the
                // server receives photo names rather than local paths; an untouched slot is sent
                // as 0.
                for(int k = 0;k<upImageArr.length;k++){
                    if(k == 0){
                        if(upImageArr[k].equals("")){
                            zhStr = "0";
                        }else {
                            zhStr = upImageArr[k];
                        }
                    }else {
                        if(upImageArr[k].equals("")){
                            zhStr = zhStr+"$0";
                        }else {
                            zhStr = zhStr +"$"+upImageArr[k];
                        }
                    }
                }
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("xian", "威县"));
                params.add(new BasicNameValuePair("xiang", xiang));
                params.add(new BasicNameValuePair("cun", cun));
                params.add(new BasicNameValuePair("areacode", code));
                params.add(new BasicNameValuePair("imei", edit_sbh.getText().toString()));
                // Drops the first character, which onClick checked to be d or D, so D12 is sent as
                // 12.
                params.add(new BasicNameValuePair("dot", edit_ddh.getText().toString().substring(1)));
                // ytbList index 2 is the QR code from the loaded record. A save is refused
                // until the load has filled the list.
                params.add(new BasicNameValuePair("qrcode", ytbList.get(2)));
                params.add(new BasicNameValuePair("codename", edit_ewmmc.getText().toString()));
                params.add(new BasicNameValuePair("photos", zhStr));
                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
                params.add(new BasicNameValuePair("id", cid));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this);
                // HttpPostRequest is given this activity as its context; a null or empty result is
                // treated as a failed request.
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag","结果:"+result);
                // An empty reply and unparsable JSON both end in handler_null.
                if(result == null||result.length() == 0){
                    handler_null.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only the presence of ztm is checked here; the msg text goes to
                        // handler_data, which compares it with the success message.
                        if(obj.has("ztm")){
                            String msg = obj.getString("msg");
                            Message mess = new Message();
                            mess.obj = msg;
                            handler_data.sendMessage(mess);
                        }else {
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
     * 获取详情数据
     */
    private void httpYTBData(){
        // Loads the record with m=findInfo for the current xiang, cun, code and id; lastID and
        // tiao are both sent as 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = fuwuqi_url+upload_url;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m", "findInfo"));
                params.add(new BasicNameValuePair("xian", "威县"));
                params.add(new BasicNameValuePair("xiang", xiang));
                params.add(new BasicNameValuePair("cun", cun));
                params.add(new BasicNameValuePair("areacode", code));
                params.add(new BasicNameValuePair("lastID", "0"));
                params.add(new BasicNameValuePair("tiao", "0"));
                params.add(new BasicNameValuePair("id", cid));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag","结果:"+result);
                if(result == null||result.length() == 0){
                    handler_hqnull.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Success needs ztm equal to the string 0; the first element of data is
                        // then read as the record.
                        if(obj.has("ztm")&&obj.getString("ztm").equals("0")){
                            JSONArray arr = obj.getJSONArray("data");
                            JSONObject obj2 = arr.getJSONObject(0);
                            // The order of these adds fixes the ytbList positions read by
                            // handler_hqsuc and upJiBenXinXi. The dot integer gets a d prefix, so
                            // 12 becomes d12, which passes the first-letter check in onClick.
                            ytbList.add(obj2.getString("imei"));
                            ytbList.add("d"+obj2.getInt("dot"));
                            ytbList.add(obj2.getString("qrcode"));
                            ytbList.add(obj2.getString("codename"));
                            ytbList.add(obj2.getString("remark"));
                            // photos is split on a literal $, since the brackets make it a plain
                            // character in the regex. Entries equal to 0 are skipped, so
                            // 0$n1.jpg$0 fills upImageArr[1] and leaves the other slots empty.
                            String[] rr = obj2.getString("photos").split("[$]");
                            for(int k = 0;k<rr.length;k++){
                                if(!rr[k].equals("0")){
                                    upImageArr[k] = rr[k];
                                }
                            }
                            // Reached once ytbList holds its five entries, which lets the save
                            // check pass.
                            handler_hqsuc.sendEmptyMessage(2);
                        }else {
                            handler_hqztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error part-way through may already have added some entries;
                        // clearing keeps the list below five so saving stays refused.
                        ytbList.clear();
                        handler_hqnull.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    /**
     * 根据字符串请求网络图片
     */
    private void httpImageBitMap(){
        // Fetches the remote photo for upimageindex on a worker thread and hands the decoded
        // Bitmap to handler_upimgaesuc; a status other than 200 or any exception goes to
        // handler_upimgaefail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is gd_fuwuqi, then PublicClass.SERVERPHOTO, a slash and the server
                    // name stored for the slot.
                    String url = gd_fuwuqi+publicC.SERVERPHOTO+"/"+upImageArr[upimageindex];
                    MyLog.e("tag","照片url:"+url);
                    HttpURLConnection conn =(HttpURLConnection) new URL(url).openConnection();
                    // Connect timeout of eight seconds before the request counts as failed through
                    // the catch below.
                    conn.setConnectTimeout(8000);
                    conn.setRequestMethod("GET");
                    MyLog.e("tag","状态码:"+conn.getResponseCode());
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        InputStream ins = conn.getInputStream();
                        Bitmap bb = BitmapFactory.decodeStream(ins);
                        Message mess = new Message();
                        mess.obj = bb;
                        handler_upimgaesuc.sendMessage(mess);
                    }else {
                        handler_upimgaefail.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    handler_upimgaefail.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * 上传图片失败
     */
    private Handler handler_pfail = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // upindex is left as it was, so pressing save again resumes at the slot that failed;
            // earlier slots already hold their server names in upImageArr.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"上传失败,请重新上传",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 上传图片成功
     */
    private Handler handler_psucc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Stores the part after the comma as the server name of the slot just uploaded, then
            // looks for the next slot that has a local photo.
            String s = (String) msg.obj;
            String[] arr = s.split(",");
            upImageArr[upindex] = arr[1];
            int y;
             for(y = upindex+1;y<imageArr.length;y++){
                 if(!imageArr[y].equals("")){
                     upindex = y;
                     break;
                 }
             }
             // With no further local photo the chain ends: upindex becomes 6 and the record is
             // posted; otherwise uploadImage runs for the new upindex. With photos in slots 1 and
             // 4, the uploads go 1, then 4, then the post.
             if(y ==6){
                 upindex = 6;
                 upJiBenXinXi();
             }else {
                 uploadImage();
             }
        }
    };

    /**
     * 后台错误
     */
    private Handler handler_null = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Hides the overlay that the save button showed.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Every finished post sets upindex to 6, whatever the result. After that, a later save
            // skips the photo uploads unless a new photo has been taken since.
            upindex = 6;
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"后台错误,未知异常",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 返回数据无ztm
     */
    private Handler handler_ztm = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Reached when the save reply parsed as JSON but had no ztm key.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"返回数据无ztm,请重新上传",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 返回数据
     */
    private Handler handler_data = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The server's msg text is shown in both branches; the toast is shorter on success
            // because the screen closes.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            String ztmmsg = (String) msg.obj;
            // This exact message is the one treated as success.
            if(ztmmsg.equals("操作成功!")){
                // Clears the draft except sbh, so on the next opening the cleared fields fall back
                // to the loaded values while a drafted sbh is kept.
                hcEditor.putString("ddh","");
                hcEditor.putString("ewmmc","");
                hcEditor.putString("bz","");
                hcEditor.putString("photos","");
                hcEditor.commit();
                Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,ztmmsg,Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Result code 1 with an empty Intent tells the caller the save went through before
                // the activity closes.
                setResult(1,intent);
                finish();
            }else {
                Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,ztmmsg,Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * 获取详情数据返回为空
     */
    private Handler handler_hqnull = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The load failed with an empty or unparsable reply; ytbList is empty, so saving stays
            // refused.
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"服务器异常,请稍后重新上传",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handles a load reply that had no ztm or a ztm other than 0.
     */
    private Handler handler_hqztm = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"返回ztm不为0",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Runs after a successful load, hides the overlay and fills the form, then starts the photo
     * steps.
     */
    private Handler handler_hqsuc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // For each text field a non-empty draft value wins over the loaded one; text_ewm is
            // set from the loaded qrcode unconditionally because it has no draft key.
            if(hcShare.getString("sbh","").equals("")){
                edit_sbh.setText(ytbList.get(0));
            }else {
                edit_sbh.setText(hcShare.getString("sbh",""));
            }
            if(hcShare.getString("ddh","").equals("")){
                edit_ddh.setText(ytbList.get(1));
            }else {
                edit_ddh.setText(hcShare.getString("ddh",""));
            }
            text_ewm.setText(ytbList.get(2));
            if(hcShare.getString("ewmmc","").equals("")){
                edit_ewmmc.setText(ytbList.get(3));
            }else {
                edit_ewmmc.setText(hcShare.getString("ewmmc",""));
            }
            if(hcShare.getString("bz","").equals("")){
                edit_bz.setText(ytbList.get(4));
            }else {
                edit_bz.setText(hcShare.getString("bz",""));
            }
            // Starts the remote photo chain at the first slot that has a server name. When no slot
            // has one, the last pass of the loop loads the draft photos directly, since no fetch
            // handler will run to do it.
            for(int y = 0;y<upImageArr.length;y++){
                if(!upImageArr[y].equals("")){
                    upimageindex = y;
                    httpImageBitMap();
                    break;
                }else {
                    if(y==upImageArr.length-1){
                        if(!hcShare.getString("photos","").equals("")){
                            // Each draft entry other than 0 becomes a local path in imageArr and
                            // is decoded at half scale into its slot; an entry of 0 clears that
                            // slot in imageArr.
                            String[] aa = hcShare.getString("photos","").split("[$]");
                            for(int i=0;i<aa.length;i++){
                                if(aa[i].equals("0")){
                                    imageArr[i] = "";
                                }else {
                                    imageArr[i] = aa[i];
                                    switch (i){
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
        }
    };

    /**
     * 请求网络照片成功
     */
    private Handler handler_upimgaesuc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Puts the fetched Bitmap into the slot being fetched and shows its delete icon.
            Bitmap bb = (Bitmap) msg.obj;
            switch (upimageindex){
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
            int y;
            // Moves on to the next slot with a server name. The fetches run one after another
            // because upimageindex is a single shared field.
            for(y = upimageindex+1;y<upImageArr.length;y++){
                if(!upImageArr[y].equals("")){
                    upimageindex = y;
                    httpImageBitMap();
                    break;
                }
            }
            // Local draft photos are applied once no later remote slot is left to fetch.
            if(y == upImageArr.length){
                // Draft photos drawn here replace the remote picture in the same slot and put
                // their paths into imageArr, so the next save uploads them.
                if(!hcShare.getString("photos","").equals("")){
                    String[] aa = hcShare.getString("photos","").split("[$]");
                    for(int i=0;i<aa.length;i++){
                        if(aa[i].equals("0")){
                            imageArr[i] = "";
                        }else {
                            imageArr[i] = aa[i];
                            switch (i){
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
     * 请求网络图片失败
     */
    private Handler handler_upimgaefail = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A failed fetch still shows the delete icon for its slot, so the server name there
            // can be cleared.
            Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this,"请求照片失败",Toast.LENGTH_LONG).show();
            switch (upimageindex){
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
            // Continues with the next remote slot in the same way as handler_upimgaesuc, so one
            // failed fetch does not stop the remaining fetches or the draft photos.
            int y;
            for(y = upimageindex+1;y<upImageArr.length;y++){
                if(!upImageArr[y].equals("")){
                    upimageindex = y;
                    httpImageBitMap();
                    break;
                }
            }
            if(y == upImageArr.length){
                if(!hcShare.getString("photos","").equals("")){
                    String[] aa = hcShare.getString("photos","").split("[$]");
                    for(int i=0;i<aa.length;i++){
                        if(aa[i].equals("0")){
                            imageArr[i] = "";
                        }else {
                            imageArr[i] = aa[i];
                            switch (i){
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
     * Handles the camera result for slot index; any RESULT_OK is treated as a capture, whatever
     * the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Needs mounted external storage because the photo file lives under camera_path.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            //创建缩略图变量
            Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);
            // A null decode, for example when the file cannot be opened, returns and leaves the
            // slot unchanged.
            if(bit == null){
                return;
            }
            // Keeps a mutable RGB_565 copy for display and rewriting, and releases the decoded
            // original.
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            if(!bit.isRecycled()){
                bit.recycle();
                System.gc();
            }
            BufferedOutputStream bos;
            File dir = new File(camera_path);
            if(!dir.exists()){
                dir.mkdir();
            }
            File file = new File(dir, photo_name);//将要保存图片的路径
            try {
                 // Overwrites the camera's file with the downsampled copy as JPEG at quality 70,
                 // so the file that later gets uploaded is this smaller version. A write error is
                 // only logged and the slot is still filled.
                 bos = new BufferedOutputStream(new FileOutputStream(file));
                 newBit.compress(Bitmap.CompressFormat.JPEG,70 ,bos);
                 bos.flush();
                 bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageArr[index] = camera_path+"/"+photo_name;
            // Moving upindex back lets the next save reach this slot even after an earlier chain
            // set upindex to 6. A slot above a lower upindex is found by the scan in onClick
            // anyway.
            if(index < upindex){
                upindex = index;
            }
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
            // Saves the updated slot list to the draft in the same $-joined format used by the
            // delete cases.
            String zhStr = "";
            for(int k = 0;k<imageArr.length;k++){
                if(k == 0){
                    if(imageArr[k].equals("")){
                        zhStr = "0";
                    }else {
                        zhStr = imageArr[k];
                    }
                }else {
                    if(imageArr[k].equals("")){
                        zhStr = zhStr+"$0";
                    }else {
                        zhStr = zhStr +"$"+imageArr[k];
                    }
                }
            }
            hcEditor.putString("photos",zhStr);
            hcEditor.commit();
            if(!bit.isRecycled()){
                bit.recycle();
                System.gc();
            }
        }
    }

    /**
     * 通过文件路径创建Bitmap
     */
    private Bitmap compressImageFromFile(String srcPath) {
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight, without allocating
            // pixels.
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
            // Target size of 480 by 640, turned to match the photo's orientation in the branch
            // below.
            int w = 480, h = 640;
            int heightRatio = 0;
            int widthRatio = 0;
            if (newOpts.outHeight > newOpts.outWidth) {
                // Both operands are ints, so each ratio is the truncated quotient. A 3000 by 4000
                // portrait photo gives 4000/640 = 6 and 3000/480 = 6.
                heightRatio = (int) Math.ceil(newOpts.outHeight / h);
                widthRatio = (int) Math.ceil(newOpts.outWidth / w);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / w);
                widthRatio = (int) Math.ceil(newOpts.outWidth / h);
            }
            int sampleSize;
            // The smaller ratio is chosen: for a height ratio of 7 and a width ratio of 6 the
            // sample size is 6.
            if (heightRatio >= widthRatio) {
                sampleSize = widthRatio;
            } else {
                sampleSize = heightRatio;
            }
            MyLog.e("tag","压缩比率:"+sampleSize);
            // A ratio of 0 happens when a side is smaller than the target, and it falls back to 3.
            // A 400 by 300 landscape photo gives 300/480 = 0 and 400/640 = 0, so 3 is used.
            if (sampleSize > 0) {
                newOpts.inSampleSize = sampleSize;
            } else {
                newOpts.inSampleSize = 3;
            }
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            // The second pass decodes the pixels at the chosen sample size in RGB_565.
            newOpts.inJustDecodeBounds = false;
            FileInputStream is = new FileInputStream(srcPath);
            bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file cannot be opened or closed; onActivityResult then leaves the slot
        // unchanged.
        return null;
    }

    /**
     * Decodes a draft photo from its path at half width and half height in RGB_565, and returns
     * null when the file no longer exists.
     */
    private Bitmap compressImageFromFile2(String srcPath) {
        InputStream is;
        try {
            is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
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
     * 判断网络是否连接
     */
    public boolean isNetConnected(Context context) {
        // A null context counts as offline.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            // True when an active network exists, is connected and also reports itself available;
            // any other state gives false.
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

}
