/*
 * Loads one existing record, lets the user edit it and posts it back. onCreate wires the widgets,
 * then a background findInfo request fills ytbList and upImageArr, and handler_hqsuc restores each
 * field, preferring a non-empty value cached in a per-record SharedPreferences file over the
 * server value. Each widget listener writes its value into that cache as soon as it changes (the
 * year group only once enabled), so unsent edits survive leaving the screen. On save, local photos
 * are uploaded one at a time through uploadImage and handler_psucc, with upindex marking progress,
 * and the form is posted once that chain passes the last slot. Worker threads only do network work
 * and hand results to Handlers, which are created with the activity and so run on its main thread.
 */
package com.dalterix.shangshuicecai;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

//商水 测采项目  填报 详情页面
public class ShangShuiCeCaiTianBaoXiangQingActivity extends Activity implements View.OnClickListener {

    /**
     * Back arrow; tapping it finishes the activity without sending anything, while the values
     * already written to the cache stay there for the next visit.
     */
    private ImageView blackImage;
    /**
     * Overlay shown together with proBar while a request runs; the handlers that end a load or a
     * save hide both again, and handler_psucc leaves them up because the chain continues.
     */
    private View blackView;
    private ProgressBar proBar;

    /**
     * Supplies SSFUWUQI, from which every request URL is built, and SERVERPHOTO, the folder part
     * of the photo download URL.
     */
    private PublicClass publicC;
    /**
     * The upload servlet, the form endpoint and the findInfo query are all formed by appending a
     * path to this base value.
     */
    private String fuwuqi_url;
    private String gd_fuwuqi;// 服务器根地址(协议+主机)
    /**
     * One endpoint serves both loading (m=findInfo) and saving (m=save); only the m parameter
     * tells them apart.
     */
    private String upload_url = "wxCgXinxi.do";// 上传接口
    /**
     * uid comes from the login preferences and xiang, cun, code and cid from the starting Intent;
     * all five are sent with both requests, and xiang, cun and cid also name the cache file.
     */
    private String uid, xiang, cun, cid,code;
    /**
     * Folder for camera output; paizhaofun and onActivityResult create it when missing, and the
     * full path under it is what imageArr stores.
     */
    private String camera_path = Environment.getExternalStorageDirectory()
            + "/zj_image";
    /**
     * Set by paizhaofun just before the camera starts and read back in onActivityResult to find
     * the file the camera wrote.
     */
    private String photo_name;

    /**
     * The dot number and user number are shown with a leading d or h, which save checks and then
     * strips before sending.
     */
    private EditText edit_sbh, edit_ddh, edit_yhbh;// 设备号,打点号,用户编号
    /**
     * The checked button of each group maps to the code string held in cglxbz, gcqkbz, sfczbz or
     * gcnfbz.
     */
    private RadioGroup cglxRadiogroup, gcqkRadiogroup, sfczRadiogroup, gcnfRadiogroup;// 厕改类型,改厕情况,是否常住，改造年份
    private RadioButton cglx_bu1, cglx_bu2, cglx_bu3, cglx_bu4, cglx_bu5,// 厕改类型
            gcqk_bu1, gcqk_bu2, gcqk_bu3, gcqk_bu4, gcqk_bu5,// 改厕情况
            sfcz_bu1, sfcz_bu2,// 是否常住
            gcnf_bu1, gcnf_bu2, gcnf_bu3, gcnf_bu4, gcnf_bu5;// 改造年份
    /**
     * Eleven flags; box n maps to coxNstr and the cache key boxN, and this order is the order of
     * the parts of the existing_problem string.
     */
    private CheckBox cbox1,cbox2,cbox3,cbox4,cbox5,cbox6,// 存在问题的checkbox
        cbox7,cbox8,cbox9,cbox10,cbox11;
    /**
     * An empty string means nothing chosen; save refuses to send while any of these is empty, and
     * only the group listeners and handler_hqsuc fill them.
     */
    private String cglxbz="",// 厕改类型
            gcqkbz="",// 改厕情况
            sfczbz="",// 是否常住
            gcnfbz="";// 改造年份
    /**
     * Each is 1 while its box is checked and 0 otherwise; save joins them with $ in box order.
     */
    private String cox1str="0",cox2str="0",cox3str="0",cox4str="0",cox5str="0",// checkbox转字符串
            cox6str="0",cox7str="0", cox8str="0",cox9str="0",cox10str="0",cox11str="0";
    /**
     * Slot i, counted from 0 to 5, shows its photo in imageV(i+1) and uses imageS(i+1) as its
     * delete button.
     */
    private ImageView imageV1, imageV2, imageV3, imageV4, imageV5, imageV6,// 上传图片展示
            imageS1, imageS2, imageS3, imageS4, imageS5, imageS6;// 删除imageview
    /**
     * Holds local file paths only; server photos never enter this array, so they are not uploaded
     * again and keep their server names on save.
     */
    private String[] imageArr={"","","","","",""};// 存储上传图片的路径
    /**
     * Starts with the names returned by findInfo and has a slot replaced when a local photo for
     * that slot is uploaded; empty entries are sent as 0.
     */
    private String[] upImageArr={"","","","","",""};// 后台返回的存储图片名称
    private Button bu_save;// 保存上传按钮
    private EditText edit_bz;// 备注
    /**
     * index is the slot the camera is filling; upimageindex is the slot whose server photo is
     * being downloaded.
     */
    private int index,upimageindex;
    /**
     * handler_pfail leaves it at the slot that failed, so the next tap on save resumes from that
     * photo instead of starting over.
     */
    private int upindex=0;// 当前上传图片的下标

    /**
     * Filled by httpYTBData in a fixed order: 0 device, 1 d plus dot, 2 h plus user id, 3 type, 4
     * case, 5 problem flags, 6 remark, 7 permanent flag, 8 year or empty; handler_hqsuc reads it
     * by these positions.
     */
    private List<String> ytbList;// 已填报基本信息列表    用来初始化页面控件

    /**
     * Keys used are sbh, ddh, yhbh, cglx, gcqk, sfcz, gcnf, box1 to box11, bz and photos; a
     * non-empty value here wins over the server value when the form is restored.
     */
    private SharedPreferences hcShare;// 基本信息存储
    /**
     * One editor shared by all listeners and handlers; each change is committed at once rather
     * than batched.
     */
    private SharedPreferences.Editor hcEditor;
    private boolean isRGCheckGcnf=true;// 为true时改造年份的listener不处理选中事件

    /**
     * Listeners are attached before the findInfo request starts, so when handler_hqsuc later fills
     * the widgets their listeners fire and the restored values are written into the cache as well.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this call stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixiancesuotianbaoshuju);
        publicC=new PublicClass();
        fuwuqi_url=publicC.SSFUWUQI;
        String [] one=fuwuqi_url.split("//");
        String [] two=one[1].split("/");
        gd_fuwuqi=one[0]+"//"+two[0]+"/";
        // The user id stored at login; an empty string is used when none is stored, and it is sent
        // as parameter u.
        SharedPreferences zhengshiShare = getSharedPreferences("sscjzhlogin_success", Context.MODE_PRIVATE);
        uid = zhengshiShare.getString("userid", "");
        Intent ii=getIntent();
        xiang=ii.getStringExtra("xiang");
        cun=ii.getStringExtra("cun");
        code=ii.getStringExtra("code");
        cid=ii.getStringExtra("id");
        // Each record gets its own file: xiang X, cun Y and id 3 give the name
        // shangshuicecaiX-Y-3, so edits to one record never show up in another.
        hcShare=getSharedPreferences("shangshuicecai"+xiang+"-"+cun+"-"+cid,Context.MODE_PRIVATE);
        hcEditor=hcShare.edit();

        blackImage=findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView=findViewById(R.id.blackview);
        proBar=findViewById(R.id.probar);
        edit_sbh=findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh=findViewById(R.id.tianbaoshuju_dadinahao);
        edit_yhbh=findViewById(R.id.tianbaoshuju_yonghubianhao);
        cglxRadiogroup=findViewById(R.id.tianbaoshuju_radiogroup);
        gcqkRadiogroup=findViewById(R.id.tianbaoshuju_radiogroup2);
        sfczRadiogroup=findViewById(R.id.tianbaoshuju_radiogroup3);
        gcnfRadiogroup=findViewById(R.id.tianbaoshuju_radiogroup4);
        cbox1=findViewById(R.id.tianbaoshuju_wt1);
            cbox2=findViewById(R.id.tianbaoshuju_wt2);
            cbox3=findViewById(R.id.tianbaoshuju_wt3);
            cbox4=findViewById(R.id.tianbaoshuju_wt4);
            cbox5=findViewById(R.id.tianbaoshuju_wt5);
            cbox6=findViewById(R.id.tianbaoshuju_wt6);
            cbox7=findViewById(R.id.tianbaoshuju_wt7);
            cbox8=findViewById(R.id.tianbaoshuju_wt8);
            cbox9=findViewById(R.id.tianbaoshuju_wt9);
            cbox10=findViewById(R.id.tianbaoshuju_wt10);
            cbox11=findViewById(R.id.tianbaoshuju_wt11);
        cglx_bu1=findViewById(R.id.tianbaoshuju_cglx1);
        cglx_bu2=findViewById(R.id.tianbaoshuju_cglx2);
        cglx_bu3=findViewById(R.id.tianbaoshuju_cglx3);
        cglx_bu4=findViewById(R.id.tianbaoshuju_cglx4);
        cglx_bu5=findViewById(R.id.tianbaoshuju_cglx5);
        gcqk_bu1=findViewById(R.id.tianbaoshuju_qk1);
        gcqk_bu2=findViewById(R.id.tianbaoshuju_qk2);
        gcqk_bu3=findViewById(R.id.tianbaoshuju_qk3);
        gcqk_bu4=findViewById(R.id.tianbaoshuju_qk4);
        gcqk_bu5=findViewById(R.id.tianbaoshuju_qk5);
        sfcz_bu1=findViewById(R.id.tianbaoshuju_sfcz1);
        sfcz_bu2=findViewById(R.id.tianbaoshuju_sfcz2); 
        gcnf_bu1=findViewById(R.id.tianbaoshuju_nf1); 
        gcnf_bu2=findViewById(R.id.tianbaoshuju_nf2); 
        gcnf_bu3=findViewById(R.id.tianbaoshuju_nf3); 
        gcnf_bu4=findViewById(R.id.tianbaoshuju_nf4); 
        gcnf_bu5=findViewById(R.id.tianbaoshuju_nf5); 
        imageV1=findViewById(R.id.tianbaoshuju_image1);
            imageV2=findViewById(R.id.tianbaoshuju_image2);
            imageV3=findViewById(R.id.tianbaoshuju_image3);
            imageV4=findViewById(R.id.tianbaoshuju_image4);
            imageV5=findViewById(R.id.tianbaoshuju_image5);
            imageV6=findViewById(R.id.tianbaoshuju_image6);
        imageS1=findViewById(R.id.tianbaoshuju_image1_shan);
            imageS2=findViewById(R.id.tianbaoshuju_image2_shan);
            imageS3=findViewById(R.id.tianbaoshuju_image3_shan);
            imageS4=findViewById(R.id.tianbaoshuju_image4_shan);
            imageS5=findViewById(R.id.tianbaoshuju_image5_shan);
            imageS6=findViewById(R.id.tianbaoshuju_image6_shan);
        edit_bz=findViewById(R.id.tianbaoshuju_beizhuedit);
        bu_save=findViewById(R.id.tianbaoshuju_savebutton);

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

        // Unlike the other groups, this listener is muted by isRGCheckGcnf until handler_hqsuc has
        // applied the year.
        gcnfRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // While isRGCheckGcnf is true, a change to the year group updates neither gcnfbz
                // nor the cache. It starts true and becomes false when handler_hqsuc restores the
                // year.
                if (isRGCheckGcnf){return;}
                // The five year buttons map to 2016 to 2020; an unmatched id, such as -1 after the
                // group is cleared, keeps the old gcnfbz and still writes it to the cache.
                switch (i){
                    case R.id.tianbaoshuju_nf1:gcnfbz="2016";break;
                    case R.id.tianbaoshuju_nf2:gcnfbz="2017";break;
                    case R.id.tianbaoshuju_nf3:gcnfbz="2018";break;
                    case R.id.tianbaoshuju_nf4:gcnfbz="2019";break;
                    case R.id.tianbaoshuju_nf5:gcnfbz="2020";break;
                    default:break;
                }
                hcEditor.putString("gcnf",gcnfbz);
                hcEditor.commit();
            }
        });
        // The five type buttons map to codes 1 to 5, cached at once; this listener is never muted,
        // so restoring a checked button also rewrites the cache.
        cglxRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.tianbaoshuju_cglx1:cglxbz="1";break;
                    case R.id.tianbaoshuju_cglx2:cglxbz="2";break;
                    case R.id.tianbaoshuju_cglx3:cglxbz="3";break;
                    case R.id.tianbaoshuju_cglx4:cglxbz="4";break;
                    case R.id.tianbaoshuju_cglx5:cglxbz="5";break;
                    default:break;
                }
                hcEditor.putString("cglx",cglxbz);
                hcEditor.commit();
            }
        });
        // The two buttons map to codes 1 and 2; handler_hqsuc checks the matching button from the
        // cached or server code.
        sfczRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.tianbaoshuju_sfcz1:sfczbz="1";break;
                    case R.id.tianbaoshuju_sfcz2:sfczbz="2";break;
                    default:break;
                }
                hcEditor.putString("sfcz",sfczbz);
                hcEditor.commit();
            }
        });
        // Codes 1 to 5; the chosen case code also decides which type codes save accepts.
        gcqkRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.tianbaoshuju_qk1:gcqkbz="1";break;
                    case R.id.tianbaoshuju_qk2:gcqkbz="2";break;
                    case R.id.tianbaoshuju_qk3:gcqkbz="3";break;
                    case R.id.tianbaoshuju_qk4:gcqkbz="4";break;
                    case R.id.tianbaoshuju_qk5:gcqkbz="5";break;
                    default:break;
                }
                hcEditor.putString("gcqk",gcqkbz);
                hcEditor.commit();
            }
        });
        // Box 1 stores 1 or 0 and caches it under box1; the ten listeners below repeat this
        // pattern for their own box and key.
        cbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox1str="1";}else {cox1str="0";}
                hcEditor.putString("box1",cox1str);
                hcEditor.commit();
            }
        });
        cbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox2str="1";}else {cox2str="0";}
                hcEditor.putString("box2",cox2str);
                hcEditor.commit();
            }
        });
        cbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox3str="1";}else {cox3str="0";}
                hcEditor.putString("box3",cox3str);
                hcEditor.commit();
            }
        });
        cbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox4str="1";}else {cox4str="0";}
                hcEditor.putString("box4",cox4str);
                hcEditor.commit();
            }
        });
        cbox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox5str="1";}else {cox5str="0";}
                hcEditor.putString("box5",cox5str);
                hcEditor.commit();
            }
        });
        cbox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox6str="1";}else {cox6str="0";}
                hcEditor.putString("box6",cox6str);
                hcEditor.commit();
            }
        });
        cbox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox7str="1";}else {cox7str="0";}
                hcEditor.putString("box7",cox7str);
                hcEditor.commit();
            }
        });
        cbox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox8str="1";}else {cox8str="0";}
                hcEditor.putString("box8",cox8str);
                hcEditor.commit();
            }
        });
        cbox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox9str="1";}else {cox9str="0";}
                hcEditor.putString("box9",cox9str);
                hcEditor.commit();
            }
        });
        cbox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox10str="1";}else {cox10str="0";}
                hcEditor.putString("box10",cox10str);
                hcEditor.commit();
            }
        });
        cbox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){cox11str="1";}else {cox11str="0";}
                hcEditor.putString("box11",cox11str);
                hcEditor.commit();
            }
        });

        // 设备号 文本改变监听
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Only the after-change hook is used; it stores the whole text on every edit,
            // including text set by handler_hqsuc.
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("sbh",edit_sbh.getText().toString());
                hcEditor.commit();
            }
        });

        // 打点号 文本改变监听
        edit_ddh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The dot number text is cached with its leading d, the same form the field shows.
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ddh",edit_ddh.getText().toString());
                hcEditor.commit();
            }
        });

        // 用户编号 文本改变监听
        edit_yhbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The user number text is cached with its leading h, the same form the field shows.
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("yhbh",edit_yhbh.getText().toString());
                hcEditor.commit();
            }
        });

        // 备注 文本改变监听
        edit_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The remark is cached on every edit and sent as remark on save.
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("bz",edit_bz.getText().toString());
                hcEditor.commit();
            }
        });

        // Created empty here and filled on the worker thread before handler_hqsuc is posted, so
        // that handler finds every position it reads.
        ytbList=new ArrayList<>();
        // The overlay stays up until a findInfo handler hides it.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        // Without a network the findInfo request is not started, so handler_hqsuc never runs and
        // neither cached nor server values reach the widgets.
        if (!isNetConnected(this)){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
        }else {
            httpYTBData();
        }

    }

    /**
     * Back, save, the six camera slots and the six delete buttons all arrive here and are told
     * apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_savebutton:// 保存 按钮
                // Checks run in order and stop at the first failure with a toast; nothing is
                // uploaded or sent until all pass.
                if (!isNetConnected(this)){
                    Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_sbh.getText().toString().length()==0){
                    Toast.makeText(this,"请输入设备号",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_ddh.getText().toString().length()==0){
                    Toast.makeText(this,"请输入打点号",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dot number must start with d because upJiBenXinXi drops the first character;
                // d12 is sent as dot 12.
                if (edit_ddh.getText().toString().indexOf("d")!=0){
                    Toast.makeText(this,"输入的打点号不对",Toast.LENGTH_LONG).show();
                    return;
                }
                if (edit_yhbh.getText().toString().length()==0){
                    Toast.makeText(this,"请输入用户户编号",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The user number must start with h for the same reason; h7 is sent as user_id 7.
                if (edit_yhbh.getText().toString().indexOf("h")!=0){
                    Toast.makeText(this,"输入的用户编号不对",Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty code means the group was set neither by the user nor by handler_hqsuc.
                if (sfczbz.equals("")){
                    Toast.makeText(this,"请选择是否常住",Toast.LENGTH_LONG).show();
                    return;
                }
                if (gcnfbz.equals("")){
                    Toast.makeText(this,"请选择厕改年份",Toast.LENGTH_LONG).show();
                    return;
                }
                if (gcqkbz.equals("")){
                    Toast.makeText(this,"请选择改厕情况",Toast.LENGTH_LONG).show();
                    return;
                }
                if (cglxbz.equals("")){
                    Toast.makeText(this,"请选择厕改类型",Toast.LENGTH_LONG).show();
                    return;
                }
                // Case code 2 allows only type 3 or 5, and any other case code forbids 3 and 5:
                // case 2 with type 1 fails this check, case 1 with type 3 fails the next one.
                if (gcqkbz.equals("2")&&
                        !(cglxbz.equals("3")||cglxbz.equals("5"))){
                    Toast.makeText(this,"自改,厕改类型请选水冲式或其他",Toast.LENGTH_LONG).show();
                    return;
                }
                if (!gcqkbz.equals("2")&&
                        (cglxbz.equals("3")||cglxbz.equals("5"))){
                    Toast.makeText(this,"非自改,厕改类型请选双翁、三格型或三联通式",Toast.LENGTH_LONG).show();
                    return;
                }

                // From here the overlay stays up until the upload chain or the form post reports
                // back.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                int p;
                // Finds the first slot from upindex onward that holds a local photo; with only the
                // third slot filled and upindex 0, upindex becomes 2, and with none filled p ends
                // at 6.
                for (p = upindex; p <imageArr.length ; p++) {
                    if (!imageArr[p].equals("")){
                        upindex=p;
                        break;
                    }
                }
                // upindex equal to 6 means the photo stage is finished. After any attempt at
                // sending the form, the handlers set it to 6, so a later tap sends the form again
                // without uploading photos again, unless a new photo lowered it.
                if (p==6 ||upindex==6){
                    upJiBenXinXi();
                }else {
                    uploadImage();
                }
                break;
            // index tells onActivityResult which slot the new photo fills; the six camera cases
            // differ only in this value.
            case R.id.tianbaoshuju_image1:
                index=0;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image2:
                index=1;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image3:
                index=2;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image4:
                index=3;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image5:
                index=4;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image6:
                index=5;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image1_shan:
                // Clearing the slot also clears the server photo name, so it is no longer sent on
                // save.
                imageArr[0]="";
                upImageArr[0]="";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);
                // Rebuilds the cached photos string from all six slots, writing 0 for empty ones;
                // with only the second slot filled it reads 0$/p/b.jpg$0$0$0$0.
                String  zhStr="";
                for (int i=0;i<imageArr.length;i++){
                    if (i==0){
                        if (imageArr[i].equals("")){
                            zhStr="0";
                        }else {
                            zhStr=imageArr[i];
                        }
                    }else {
                        if (imageArr[i].equals("")){
                            zhStr+="$0";
                        }else {
                            zhStr+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr);
                hcEditor.commit();
                break;
            // Slots 2 to 6 repeat the first delete case with their own index, image view and
            // delete button.
            case R.id.tianbaoshuju_image2_shan:
                imageArr[1]="";
                upImageArr[1]="";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);
                String zhStr2="";
                for (int i=0;i<imageArr.length;i++){
                    if (i==0){
                        if (imageArr[i].equals("")){
                            zhStr2="0";
                        }else {
                            zhStr2=imageArr[i];
                        }
                    }else {
                        if (imageArr[i].equals("")){
                            zhStr2+="$0";
                        }else {
                            zhStr2+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr2);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image3_shan:
                imageArr[2]="";
                upImageArr[2]="";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);
                String zhStr3="";
                for (int i=0;i<imageArr.length;i++){
                    if (i==0){
                        if (imageArr[i].equals("")){
                            zhStr3="0";
                        }else {
                            zhStr3=imageArr[i];
                        }
                    }else {
                        if (imageArr[i].equals("")){
                            zhStr3+="$0";
                        }else {
                            zhStr3+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr3);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image4_shan:
                imageArr[3]="";
                upImageArr[3]="";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);
                String zhStr4="";
                for (int i=0;i<imageArr.length;i++){
                    if (i==0){
                        if (imageArr[i].equals("")){
                            zhStr4="0";
                        }else {
                            zhStr4=imageArr[i];
                        }
                    }else {
                        if (imageArr[i].equals("")){
                            zhStr4+="$0";
                        }else {
                            zhStr4+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr4);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image5_shan:
                imageArr[4]="";
                upImageArr[4]="";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);
                String zhStr5="";
                for (int i=0;i<imageArr.length;i++){
                    if (i==0){
                        if (imageArr[i].equals("")){
                            zhStr5="0";
                        }else {
                            zhStr5=imageArr[i];
                        }
                    }else {
                        if (imageArr[i].equals("")){
                            zhStr5+="$0";
                        }else {
                            zhStr5+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr5);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image6_shan:
                imageArr[5]="";
                upImageArr[5]="";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);
                String zhStr6="";
                for (int i=0;i<imageArr.length;i++){
                    if (i==0){
                        if (imageArr[i].equals("")){
                            zhStr6="0";
                        }else {
                            zhStr6=imageArr[i];
                        }
                    }else {
                        if (imageArr[i].equals("")){
                            zhStr6+="$0";
                        }else {
                            zhStr6+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr6);
                hcEditor.commit();
                break;
        }
    }

    // 拍照程序
    private void paizhaofun() {
        // The capture intent is given an output file, so the full-size photo lands at
        // camera_path/photo_name and onActivityResult reads it from there.
        Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
        File path = new File(camera_path);
        if (!path.exists()) {
            path.mkdirs();
        }
        // The file is named MT plus the current time to the second; two shots in the same second
        // get the same name and the later file replaces the earlier one.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name = "MT" + format.format(date) + ".jpg";
        File file = new File(path, photo_name);
        itent_pai.putExtra("orientation", 0);
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // onActivityResult checks only the result code; the slot comes from index and the file
        // from photo_name, both set before this call.
        startActivityForResult(itent_pai, 102);
    }

    // 图片上传接口
    private void uploadImage() {
        // Uploads imageArr[upindex] on a worker thread; onClick and handler_psucc only call it
        // after pointing upindex at a non-empty slot.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL=fuwuqi_url+"FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                // A reply equal to this fixed text, or one not made of exactly two comma-separated
                // parts, goes to handler_pfail; otherwise the whole reply goes to handler_psucc.
                if (res.equals("重新上传")){
                    handler_pfail.sendEmptyMessage(2);
                }else {
                    // a,b.jpg splits into two parts and is accepted, with b.jpg later kept as the
                    // server name; a,b,c splits into three and counts as a failure.
                    String[] arr=res.split(",");
                    if (arr.length==2){
                        Message mess=new Message();
                        mess.obj=res;
                        handler_psucc.sendMessage(mess);
                    }else {
                        handler_pfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    // 上传基本信息接口
    private void upJiBenXinXi() {
        // Posts the form on a worker thread and reads the widgets directly; the photos field is
        // built from upImageArr, so only server-side names are sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + upload_url;
                // upImageArr holding a.jpg in the first slot and nothing else gives
                // a.jpg$0$0$0$0$0; all slots empty give 0$0$0$0$0$0.
                String zhStr = "";
                for (int i=0;i<upImageArr.length;i++){
                    if (i==0){
                        if (upImageArr[i].equals("")){
                            zhStr="0";
                        }else {
                            zhStr=upImageArr[i];
                        }
                    }else {
                        if (upImageArr[i].equals("")){
                            zhStr+="$0";
                        }else {
                            zhStr+="$"+upImageArr[i];
                        }
                    }
                }
                List<NameValuePair> params = new ArrayList<>();
                // m=save selects saving on the shared endpoint; id and u tie the post to the
                // record that was loaded and to the logged-in user.
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("xian", "商水"));
                params.add(new BasicNameValuePair("xiang", xiang));
                params.add(new BasicNameValuePair("cun", cun));
                params.add(new BasicNameValuePair("area_code", code));
                params.add(new BasicNameValuePair("imei", edit_sbh.getText().toString()));
                // Save has already checked the leading d and h, so substring(1) keeps what follows
                // them; a field holding only d is sent as an empty value.
                params.add(new BasicNameValuePair("dot", edit_ddh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("user_id", edit_yhbh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("is_permanent", sfczbz));
                params.add(new BasicNameValuePair("gzsj", gcnfbz));
                params.add(new BasicNameValuePair("cs_type", cglxbz));
                params.add(new BasicNameValuePair("cs_case", gcqkbz));
                // Eleven flags joined in box order; boxes 1 and 11 checked give
                // 1$0$0$0$0$0$0$0$0$0$1.
                params.add(new BasicNameValuePair("existing_problem", cox1str+"$"+cox2str+"$"+
                        cox3str+"$"+cox4str+"$"+cox5str+"$"+cox6str+"$"+cox7str+"$"+cox8str+"$"+
                        cox9str+"$"+cox10str+"$"+cox11str));
                params.add(new BasicNameValuePair("photos", zhStr));
                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
                params.add(new BasicNameValuePair("id", cid));
                params.add(new BasicNameValuePair("u", uid));

                HttpPostRequest postRe = new HttpPostRequest(ShangShuiCeCaiTianBaoXiangQingActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);

                // A null or empty reply goes to handler_null; a JSON reply with ztm hands its msg
                // to handler_data, which judges success by that text alone; a reply without ztm
                // goes to handler_ztm.
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("ztm")) {
                            String msg = obj.getString("msg");
                            Message mess = new Message();
                            mess.obj = msg;
                            handler_data.sendMessage(mess);
                        }else {
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 上传基本信息接口 后台返回ztm为null
    private Handler handler_ztm=new Handler(){
        // The reply had no ztm; hiding the overlay lets the user tap save again, which goes
        // straight to the form post.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,
                    "返回数据无ztm,请重新上传",Toast.LENGTH_SHORT).show();
        }
    };

    // 上传基本信息接口 处理后台返回的msg
    private Handler handler_data=new Handler(){
        // Runs for any reply that carries ztm; the value of ztm is not read, and success depends
        // only on msg matching the fixed success text.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            String ztmmsg=(String) msg.obj;
            // On success the cached edits are blanked, so the next visit shows the server values;
            // sbh is not reset, so the last device number stays cached for this record.
            if (ztmmsg.equals("操作成功!")){
                hcEditor.putString("ddh","");
                hcEditor.putString("yhbh","");
                hcEditor.putString("cglx","");
                hcEditor.putString("gcqk","");
                hcEditor.putString("sfcz","");
                hcEditor.putString("gcnf","");
                hcEditor.putString("box1","");
                hcEditor.putString("box2","");
                hcEditor.putString("box3","");
                hcEditor.putString("box4","");
                hcEditor.putString("box5","");
                hcEditor.putString("box6","");
                hcEditor.putString("box7","");
                hcEditor.putString("box8","");
                hcEditor.putString("box9","");
                hcEditor.putString("box10","");
                hcEditor.putString("box11","");
                hcEditor.putString("bz","");
                hcEditor.putString("photos","");
                hcEditor.commit();
                Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,ztmmsg,Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                // Result code 2 with an empty Intent tells the caller that the record was saved.
                setResult(2, intent);
                finish();
            }else {
                Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,ztmmsg,Toast.LENGTH_LONG).show();
            }
        }
    };

    // 上传基本信息接口 后台返回为空
    private Handler handler_null=new Handler(){
        // An empty reply; the form stays as it is and the next save posts it again without
        // uploading photos.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,
                    "服务器异常,请稍后重新上传",Toast.LENGTH_SHORT).show();
        }
    };

    // 获取已填报基本信息接口 后台返回为空
    private Handler handler_hqnull=new Handler(){
        // The load failed or its reply could not be parsed; handler_hqsuc never runs, so the
        // widgets keep their layout defaults and save still requires all fields.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,
                    "服务器异常,请稍后重新上传",Toast.LENGTH_LONG).show();
        }
    };

    // 获取已填报基本信息接口 后台返回ztm不为0
    private Handler handler_hqztm=new Handler(){
        // Reached when ztm is missing or not 0; like handler_hqnull, it only hides the overlay and
        // shows a toast.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,
                    "返回ztm不为0",Toast.LENGTH_LONG).show();
        }
    };

    // 获取已填报基本信息成功 初始化页面控件
    private Handler handler_hqsuc=new Handler(){
        // Fills the widgets in a fixed order, taking each cached value when it is non-empty and
        // the ytbList value otherwise; setting a widget fires its listener, so server values are
        // written into the cache too, except the year while isRGCheckGcnf is true.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // With no cached sbh and a server imei present, the field shows the server imei, and
            // its text watcher then caches it.
            if (!hcShare.getString("sbh","").equals("")){
                edit_sbh.setText(hcShare.getString("sbh",""));
            }else {
                edit_sbh.setText(ytbList.get(0));
            }
            if (!hcShare.getString("ddh","").equals("")){
                edit_ddh.setText(hcShare.getString("ddh",""));
            }else {
                edit_ddh.setText(ytbList.get(1));
            }
            if (!hcShare.getString("yhbh","").equals("")){
                edit_yhbh.setText(hcShare.getString("yhbh",""));
            }else {
                edit_yhbh.setText(ytbList.get(2));
            }

            // The code is parsed to pick a button; a code other than 1 or 2 leaves the group
            // unchecked while sfczbz still holds that code.
            if (!hcShare.getString("sfcz","").equals("")){
                String ss=hcShare.getString("sfcz","");
                sfczbz=ss;
                Integer id=Integer.parseInt(ss);
                switch (id){
                    case 1:sfczRadiogroup.check(sfcz_bu1.getId());break;
                    case 2:sfczRadiogroup.check(sfcz_bu2.getId());break;
                    default:break;
                }
            }else {
                String ss=ytbList.get(7);
                sfczbz=ss;
                Integer id=Integer.parseInt(ss);
                switch (id){
                    case 1:sfczRadiogroup.check(sfcz_bu1.getId());break;
                    case 2:sfczRadiogroup.check(sfcz_bu2.getId());break;
                    default:break;
                }
                
            }
            if (!hcShare.getString("gcnf","").equals("")){
                // The listener is enabled here before the check, so the cached year is written
                // back as well.
                isRGCheckGcnf=false;// 打开改造年份的listener
                String ss=hcShare.getString("gcnf","");
                gcnfbz=ss;
                Integer id=Integer.parseInt(ss);
                switch (id){
                    case 2016:gcnfRadiogroup.check(gcnf_bu1.getId());break;
                    case 2017:gcnfRadiogroup.check(gcnf_bu2.getId());break;
                    case 2018:gcnfRadiogroup.check(gcnf_bu3.getId());break;
                    case 2019:gcnfRadiogroup.check(gcnf_bu4.getId());break;
                    case 2020:gcnfRadiogroup.check(gcnf_bu5.getId());break;
                    default:break;
                }
            }else {
                // The server year is empty when gzsj was absent; then no button is checked and
                // gcnfbz stays empty, so save asks for a year.
                if (!ytbList.get(8).equals("")){
                    String ss=ytbList.get(8);
                    gcnfbz=ss;
                    Integer id=Integer.parseInt(ss);
                    switch (id){
                        case 2016:gcnfRadiogroup.check(gcnf_bu1.getId());break;
                        case 2017:gcnfRadiogroup.check(gcnf_bu2.getId());break;
                        case 2018:gcnfRadiogroup.check(gcnf_bu3.getId());break;
                        case 2019:gcnfRadiogroup.check(gcnf_bu4.getId());break;
                        case 2020:gcnfRadiogroup.check(gcnf_bu5.getId());break;
                        default:break;
                    }
                }
                // Enabled only after the server year is applied, so that year is not copied into
                // the cache; the user's later choices are cached.
                isRGCheckGcnf=false;// 打开改造年份的listener
            }
            if (!hcShare.getString("cglx","").equals("")){
                String ss=hcShare.getString("cglx","");
                cglxbz=ss;
                Integer id=Integer.parseInt(ss);
                switch (id){
                    case 1:cglxRadiogroup.check(cglx_bu1.getId());break;
                    case 2:cglxRadiogroup.check(cglx_bu2.getId());break;
                    case 3:cglxRadiogroup.check(cglx_bu3.getId());break;
                    case 4:cglxRadiogroup.check(cglx_bu4.getId());break;
                    case 5:cglxRadiogroup.check(cglx_bu5.getId());break;
                    default:break;
                }
            }else {
                String ss=ytbList.get(3);
                cglxbz=ss;
                Integer id=Integer.parseInt(ss);
                switch (id){
                    case 1:cglxRadiogroup.check(cglx_bu1.getId());break;
                    case 2:cglxRadiogroup.check(cglx_bu2.getId());break;
                    case 3:cglxRadiogroup.check(cglx_bu3.getId());break;
                    case 4:cglxRadiogroup.check(cglx_bu4.getId());break;
                    case 5:cglxRadiogroup.check(cglx_bu5.getId());break;
                    default:break;
                }
            }
            if (!hcShare.getString("gcqk","").equals("")){
                String ss=hcShare.getString("gcqk","");
                gcqkbz=ss;
                Integer id=Integer.parseInt(ss);
                switch (id){
                    case 1:gcqkRadiogroup.check(gcqk_bu1.getId());break;
                    case 2:gcqkRadiogroup.check(gcqk_bu2.getId());break;
                    case 3:gcqkRadiogroup.check(gcqk_bu3.getId());break;
                    case 4:gcqkRadiogroup.check(gcqk_bu4.getId());break;
                    case 5:gcqkRadiogroup.check(gcqk_bu5.getId());break;
                    default:break;
                }
            }else {
                String ss=ytbList.get(4);
                gcqkbz=ss;
                Integer id=Integer.parseInt(ss);
                switch (id){
                    case 1:gcqkRadiogroup.check(gcqk_bu1.getId());break;
                    case 2:gcqkRadiogroup.check(gcqk_bu2.getId());break;
                    case 3:gcqkRadiogroup.check(gcqk_bu3.getId());break;
                    case 4:gcqkRadiogroup.check(gcqk_bu4.getId());break;
                    case 5:gcqkRadiogroup.check(gcqk_bu5.getId());break;
                    default:break;
                }
            }
            // Splits on a literal $, since the brackets keep it from acting as a regex anchor;
            // 0$1$0$0$0$0$0$0$0$0$0 checks only box 2, and the fallbacks below read all eleven
            // parts.
            String [] czwtArr=ytbList.get(5).split("[$]");
            // setChecked is called only for 1, so a 0 leaves the box as it is while cox1str still
            // takes 0; the same holds for the ten boxes that follow.
            if (!hcShare.getString("box1","").equals("")){
                String ss=hcShare.getString("box1","");
                cox1str=ss;
                if (ss.equals("1")){cbox1.setChecked(true);}
            }else {
                String ss=czwtArr[0];
                cox1str=ss;
                if (ss.equals("1")){cbox1.setChecked(true);}
            }
            if (!hcShare.getString("box2","").equals("")){
                String ss=hcShare.getString("box2","");
                cox2str=ss;
                if (ss.equals("1")){cbox2.setChecked(true);}
            }else {
                String ss=czwtArr[1];
                cox2str=ss;
                if (ss.equals("1")){cbox2.setChecked(true);}
            }
            if (!hcShare.getString("box3","").equals("")){
                String ss=hcShare.getString("box3","");
                cox3str=ss;
                if (ss.equals("1")){cbox3.setChecked(true);}
            }else {
                String ss=czwtArr[2];
                cox3str=ss;
                if (ss.equals("1")){cbox3.setChecked(true);}
            }
            if (!hcShare.getString("box4","").equals("")){
                String ss=hcShare.getString("box4","");
                cox4str=ss;
                if (ss.equals("1")){cbox4.setChecked(true);}
            }else {
                String ss=czwtArr[3];
                cox4str=ss;
                if (ss.equals("1")){cbox4.setChecked(true);}
            }
            if (!hcShare.getString("box5","").equals("")){
                String ss=hcShare.getString("box5","");
                cox5str=ss;
                if (ss.equals("1")){cbox5.setChecked(true);}
            }else {
                String ss=czwtArr[4];
                cox5str=ss;
                if (ss.equals("1")){cbox5.setChecked(true);}
            }
            if (!hcShare.getString("box6","").equals("")){
                String ss=hcShare.getString("box6","");
                cox6str=ss;
                if (ss.equals("1")){cbox6.setChecked(true);}
            }else {
                String ss=czwtArr[5];
                cox6str=ss;
                if (ss.equals("1")){cbox6.setChecked(true);}
            }
            if (!hcShare.getString("box7","").equals("")){
                String ss=hcShare.getString("box7","");
                cox7str=ss;
                if (ss.equals("1")){cbox7.setChecked(true);}
            }else {
                String ss=czwtArr[6];
                cox7str=ss;
                if (ss.equals("1")){cbox7.setChecked(true);}
            }
            if (!hcShare.getString("box8","").equals("")){
                String ss=hcShare.getString("box8","");
                cox8str=ss;
                if (ss.equals("1")){cbox8.setChecked(true);}
            }else {
                String ss=czwtArr[7];
                cox8str=ss;
                if (ss.equals("1")){cbox8.setChecked(true);}
            }
            if (!hcShare.getString("box9","").equals("")){
                String ss=hcShare.getString("box9","");
                cox9str=ss;
                if (ss.equals("1")){cbox9.setChecked(true);}
            }else {
                String ss=czwtArr[8];
                cox9str=ss;
                if (ss.equals("1")){cbox9.setChecked(true);}
            }
            if (!hcShare.getString("box10","").equals("")){
                String ss=hcShare.getString("box10","");
                cox10str=ss;
                if (ss.equals("1")){cbox10.setChecked(true);}
            }else {
                String ss=czwtArr[9];
                cox10str=ss;
                if (ss.equals("1")){cbox10.setChecked(true);}
            }
            if (!hcShare.getString("box11","").equals("")){
                String ss=hcShare.getString("box11","");
                cox11str=ss;
                if (ss.equals("1")){cbox11.setChecked(true);}
            }else {
                String ss=czwtArr[10];
                cox11str=ss;
                if (ss.equals("1")){cbox11.setChecked(true);}
            }
            // The remark is restored last among the text fields, and its text watcher caches the
            // server remark when that is used.
            if (!hcShare.getString("bz","").equals("")){
                edit_bz.setText(hcShare.getString("bz",""));
            }else {
                edit_bz.setText(ytbList.get(6));
            }

            // If any server photo name exists, downloads start at the first one and the cached
            // local photos wait for the end of that chain; otherwise the cached photos are applied
            // when the loop reaches the last slot.
            for (int i = 0; i < upImageArr.length; i++) {
                if (!upImageArr[i].equals("")){
                    upimageindex=i;
                    httpImageBitMap();
                    break;
                }else if (i==upImageArr.length-1) {
                    if (!hcShare.getString("photos","").equals("")){
                        // Each $-part fills the slot at its position: 0 clears it, and anything
                        // else is a local path decoded at half size with its delete button shown;
                        // 0$/p/b.jpg$0$0$0$0 restores only the second slot.
                        String [] aa=hcShare.getString("photos","").split("[$]");
                        for (int j=0;j<aa.length;j++){
                            if (aa[j].equals("0")){
                                imageArr[j]="";
                            }else {
                                imageArr[j]=aa[j];
                                switch (j){
                                    case 0:
                                        imageV1.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                        imageS1.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        imageV2.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                        imageS2.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        imageV3.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                        imageS3.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        imageV4.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                        imageS4.setVisibility(View.VISIBLE);
                                        break;
                                    case 4:
                                        imageV5.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                        imageS5.setVisibility(View.VISIBLE);
                                        break;
                                    case 5:
                                        imageV6.setImageBitmap(compressImageFromFile2(imageArr[j]));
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

    // 图片上传失败
    private Handler handler_pfail=new Handler(){
        // upindex is left at the failed slot and earlier results stay in upImageArr, so the next
        // save retries from this photo only.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,"上传失败,请重新上传",Toast.LENGTH_SHORT).show();
        }
    };

    //图片上传成功
    private Handler handler_psucc=new Handler(){
        // Stores the server name for the slot just uploaded, then looks for the next local photo
        // after it; at the end it marks the photo stage done and posts the form, otherwise it
        // uploads the next photo.
        @Override
        public void handleMessage(Message msg) {
            String str=(String) msg.obj;
            String [] arr=str.split(",");
            upImageArr[upindex]=arr[1];
            int i;
            // With local photos in slots 0 and 3, the pass after slot 0 finds 3 and uploads it;
            // the pass after slot 3 runs out with i at 6, so the form is posted.
            for (i = upindex+1; i <imageArr.length ; i++) {
                if (!imageArr[i].equals("")){
                    upindex=i;
                    break;
                }
            }
            if (i==6){
                upindex=6;
                upJiBenXinXi();
            }else {
                uploadImage();
            }
        }
    };

    // 获取已填报数据接口
    private void httpYTBData() {
        // Reads the existing record on a worker thread, using the first entry of data; ytbList and
        // upImageArr are filled here before handler_hqsuc is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url=fuwuqi_url+upload_url;
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","findInfo"));
                params.add(new BasicNameValuePair("xian","商水"));
                params.add(new BasicNameValuePair("xiang",xiang));
                params.add(new BasicNameValuePair("cun",cun));
                params.add(new BasicNameValuePair("area_code",code));
                params.add(new BasicNameValuePair("lastID","0"));
                params.add(new BasicNameValuePair("tiao","15"));
                params.add(new BasicNameValuePair("id",cid));
                params.add(new BasicNameValuePair("u",uid));
                HttpPostRequest postRe=new HttpPostRequest(ShangShuiCeCaiTianBaoXiangQingActivity.this);
                String result=postRe.httpPostRequest(url,params);
                MyLog.e("tag","结果:"+result);
                if (result==null ||result.length()==0){
                    handler_hqnull.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        if (obj.has("ztm")){
                            String ztm=obj.getString("ztm");
                            if (ztm.equals("0")){
                                JSONArray arr=obj.getJSONArray("data");
                                JSONObject obj2=arr.getJSONObject(0);
                                ytbList.add(obj2.getString("imei"));
                                // dot and user_id are read as integers and given the d and h
                                // prefixes that save checks and strips.
                                ytbList.add("d"+obj2.getInt("dot"));
                                ytbList.add("h"+obj2.getInt("user_id"));
                                ytbList.add(""+obj2.getInt("cs_type"));
                                ytbList.add(""+obj2.getInt("cs_case"));
                                ytbList.add(obj2.getString("existing_problem"));
                                ytbList.add(obj2.getString("remark"));
                                ytbList.add(""+obj2.getInt("is_permanent"));
                                // gzsj may be missing, and then an empty year takes position 8 so
                                // the later positions do not shift.
                                if (obj2.has("gzsj")){
                                    ytbList.add(""+obj2.getInt("gzsj"));
                                }else {
                                    ytbList.add("");
                                }

                                // Names are placed by position and 0 marks an empty slot;
                                // a.jpg$0$b.jpg fills slots 0 and 2 and leaves the rest empty.
                                String [] rr=obj2.getString("photos").split("[$]");
                                for (int i=0;i<rr.length;i++){
                                    if (!rr[i].equals("0")){
                                        upImageArr[i]=rr[i];
                                    }
                                }

                                handler_hqsuc.sendEmptyMessage(2);
                            }else {
                                handler_hqztm.sendEmptyMessage(1);
                            }
                        }else {
                            handler_hqztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing field or malformed JSON ends in handler_hqnull, so the widgets
                        // are not restored.
                        handler_hqnull.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    // 进入页面 获取已填报的图片
    private void httpImageBitMap() {
        // Downloads the server photo named by upimageindex and reports to handler_upimgaesuc or
        // handler_upimgaefail; each of those starts at most the next download, so the downloads
        // run one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = gd_fuwuqi + publicC.SERVERPHOTO + "/" + upImageArr[upimageindex];
                    MyLog.e("tag","照片url:"+url);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The connection attempt gives up after 8 seconds. Any exception is handled
                    // like a failed status, so the download chain moves on.
                    conn.setConnectTimeout(8 * 1000);
                    conn.setRequestMethod("GET");
                    MyLog.e("tag", "状态码:" + conn.getResponseCode());
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream ins = conn.getInputStream();
                        Bitmap bb = BitmapFactory.decodeStream(ins);
                        Message mess=new Message();
                        mess.obj=bb;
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

    // 根据地址解析图片后进行imageview的赋图
    private Handler handler_upimgaesuc=new Handler(){
        // Shows the downloaded bitmap in the slot named by upimageindex along with its delete
        // button, then moves the chain on.
        @Override
        public void handleMessage(Message msg) {
            Bitmap bb= (Bitmap) msg.obj;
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
            // lastindex shows whether another download started, because the loop changes
            // upimageindex only when it finds a later name.
            int lastindex=upimageindex;
            for (int i=upimageindex+1;i<upImageArr.length;i++){
                if (!upImageArr[i].equals("")){
                    upimageindex=i;
                    httpImageBitMap();
                    break;
                }
            }
            // The cached local photos are applied when the chain ends, that is when no further
            // server name was found above.
            if (upimageindex==lastindex){
                // Cached local photos are drawn after the server ones, so a slot that has both
                // shows the local photo, and that is the one uploaded on save.
                if (!hcShare.getString("photos","").equals("")){
                    String [] aa=hcShare.getString("photos","").split("[$]");
                    for (int j=0;j<aa.length;j++){
                        if (aa[j].equals("0")){
                            imageArr[j]="";
                        }else {
                            imageArr[j]=aa[j];
                            switch (j){
                                case 0:
                                    imageV1.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS1.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    imageV2.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS2.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    imageV3.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS3.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    imageV4.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS4.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    imageV5.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS5.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    imageV6.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS6.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    // 请求已填报图片失败
    private Handler handler_upimgaefail=new Handler(){
        // Shows the delete button of the failed slot even though no image loaded, so the user can
        // still clear that server name; the chain then continues the same way as on success.
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this,"请求照片失败",Toast.LENGTH_LONG).show();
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
            int lastindex=upimageindex;
            for (int i=upimageindex+1;i<upImageArr.length;i++){
                if (!upImageArr[i].equals("")){
                    upimageindex=i;
                    httpImageBitMap();
                    break;
                }
            }
            if (upimageindex==lastindex){
                if (!hcShare.getString("photos","").equals("")){
                    String [] aa=hcShare.getString("photos","").split("[$]");
                    for (int j=0;j<aa.length;j++){
                        if (aa[j].equals("0")){
                            imageArr[j]="";
                        }else {
                            imageArr[j]=aa[j];
                            switch (j){
                                case 0:
                                    imageV1.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS1.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    imageV2.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS2.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    imageV3.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS3.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    imageV4.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS4.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    imageV5.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS5.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    imageV6.setImageBitmap(compressImageFromFile2(imageArr[j]));
                                    imageS6.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    // 拍照的回调程序
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled shot leaves the slot, upindex and the cache as
        // they were.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String sdcardExit = Environment.getExternalStorageState();
            // Mounted external storage is required because the photo file lives under camera_path.
            if (!sdcardExit.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(ShangShuiCeCaiTianBaoXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Decodes the camera file at the reduced size chosen by compressImageFromFile; null
            // means the file could not be read, and the slot is left unchanged.
            Bitmap bit = compressImageFromFile(camera_path + "/"
                    + photo_name);
            if (bit == null) {
                return;
            }

            // Copies to a mutable RGB_565 bitmap and recycles the first decode; the copy is used
            // both for display and for writing the file back.
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            if (!bit.isRecycled()) {
                bit.recycle(); // 回收图片所占的内存
                System.gc(); // 提醒系统及时回收
            }

            // 保存在sd卡的公共文件夹中
            File file2 = null;
            File dir = new File(camera_path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            file2 = new File(dir, photo_name);
            // 压缩后的图片写回文件
            try {
                // Overwrites the camera file with the reduced JPEG at quality 70, so the file
                // uploaded later is the smaller one.
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file2));
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();// 刷新图片流
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The slot now holds a local path, so the next save uploads it and replaces any server
            // name in that slot.
            imageArr[index]=camera_path + "/" + photo_name;
            // With upindex 6 after a save attempt, a new photo in slot 2 sets upindex to 2, so
            // slot 2 and every later slot holding a local photo are uploaded again.
            if (index<upindex){upindex=index;}// 新照片需要重新上传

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

            MyLog.e("tag","照片的路径:"+imageArr[index]);

            // Rebuilds the cached photos string so the new path survives leaving the screen and is
            // restored by handler_hqsuc.
            String  zhStr="";
            for (int i=0;i<imageArr.length;i++){
                if (i==0){
                    if (imageArr[i].equals("")){
                        zhStr="0";
                    }else {
                        zhStr=imageArr[i];
                    }
                }else {
                    if (imageArr[i].equals("")){
                        zhStr+="$0";
                    }else {
                        zhStr+="$"+imageArr[i];
                    }
                }
            }
            hcEditor.putString("photos",zhStr);
            hcEditor.commit();

            if (!bit.isRecycled()) {
                bit.recycle(); // 回收图片所占的内存
                System.gc(); // 提醒系统及时回收
            }
        }
    }

    // 根据图片大小进行压缩
    private Bitmap compressImageFromFile(String srcPath) {
        // A first pass reads only the size; the second pass decodes with a sample size from the
        // smaller of the two ratios to a 640 by 480 frame, turned to match the photo's
        // orientation.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片尺寸
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try {

            BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

            int heightRatio;
            int widthRatio;
            if (newOpts.outHeight > newOpts.outWidth) {
                // Integer division truncates: a portrait of 3264 by 2448 gives 3264/640 = 5 and
                // 2448/480 = 5, so be is 5; a landscape of 4000 by 3000 gives 3000/480 = 6 and
                // 4000/640 = 6.
                heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
            }
            int be;// 取较小的比率
            if (heightRatio >= widthRatio) {
                be = widthRatio;
            } else {
                be = heightRatio;
            }
            MyLog.e("tag", "压缩比率:" + be);

            // The ratio is 0 when either side is below its target, for example a landscape only
            // 400 pixels tall; then a fixed sample size of 3 is used.
            if (be > 0) {
                newOpts.inSampleSize = be;// 设置缩放比例
            } else {
                newOpts.inSampleSize = 3;
            }

            // 重新读入图片，此时把options.inJustDecodeBounds 设回false
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
            newOpts.inJustDecodeBounds = false;
            FileInputStream is = new FileInputStream(srcPath);
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null comes back when the file cannot be opened or read, and onActivityResult then leaves
        // the slot unchanged.
        return bitmap;
    }

    // 根据源文件进行压缩 不改变其显示比率
    private Bitmap compressImageFromFile2(String srcPath){
        // Decodes at a fixed sample size of 2, roughly half width and half height with the aspect
        // ratio kept; a missing file gives null, which leaves the view empty.
        try {
            InputStream is=new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize=2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;
            Bitmap bb=BitmapFactory.decodeStream(is,null,newOpts);
            return bb;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验证网络是否可用
     * @param context   环境
     */
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // returns true only when the active network is both connected and available.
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
