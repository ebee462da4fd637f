/*
 * Collects one survey record per household and sends it to a server. The record holds three coded
 * text fields, four single-choice groups, eleven yes/no flags, a remark and up to six camera
 * photos. Every change is written at once to a SharedPreferences draft named after the xiang and
 * cun extras, and onCreate restores that draft, so an unfinished form survives leaving the screen.
 * Saving validates the form, then uploads the photos one per background thread, chained through
 * handlers by the shared cursor upindex. The form is then posted with the server paths the uploads
 * returned, and a success reply clears the draft and finishes with result 1.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the back image, the six photo slots, the six delete
 * icons and the save button, and onClick tells them apart by view id.
 */
public class ShangShuiCeCaiTianBaoShuJuActivity extends Activity implements View.OnClickListener {

    /**
     * Base server address taken from PublicClass.SSFUWUQI; uploadImage appends the file servlet
     * name and upJiBenXinXi appends upload_url to it.
     */
    private String fuwuqi_url;

    /**
     * Back control; a tap finishes the activity without saving anything beyond what the draft
     * already holds.
     */
    private ImageView blackImage;
    /**
     * Overlay shown together with proBar while an upload chain runs; only the failure,
     * empty-reply, missing-ztm and reply-message handlers hide them again.
     */
    private View blackView;
    private ProgressBar proBar;
    /**
     * Starts validation and the upload chain; pressing it again after a failure resumes from the
     * current upindex.
     */
    private Button bu_save;

    private EditText edit_sbh; //设备号
    /**
     * Must start with d or D to pass validation, and that first letter is removed before the value
     * is posted as dot.
     */
    private EditText edit_ddh; //打点号
    /**
     * Must start with h or H, and that first letter is removed before the value is posted as
     * user_id.
     */
    private EditText edit_yhbh;//户编号
    private EditText edit_bz; //备注

    /**
     * Each group writes the code of its checked button into one of the *bz fields below, and the
     * draft restore checks a button back from that code.
     */
    private RadioGroup sfczRadiogroup;
    private RadioGroup gcnfRadiogroup;
    private RadioGroup cglxRadiogroup;
    private RadioGroup gcqkRadiogroup;

    /**
     * Kept only so the draft restore can look up the button ids to check.
     */
    private RadioButton sfcz_bu1;
    private RadioButton sfcz_bu2;
    private RadioButton gcnf_bu1;
    private RadioButton gcnf_bu2;
    private RadioButton gcnf_bu3;
    private RadioButton gcnf_bu4;
    private RadioButton gcnf_bu5;
    private RadioButton cglx_bu1;
    private RadioButton cglx_bu2;
    private RadioButton cglx_bu3;
    private RadioButton cglx_bu4;
    private RadioButton cglx_bu5;

    private RadioButton gcqk_bu1;
    private RadioButton gcqk_bu2;
    private RadioButton gcqk_bu3;
    private RadioButton gcqk_bu4;
    private RadioButton gcqk_bu5;

    /**
     * Each box mirrors its state into the coxNstr field of the same number as "1" or "0".
     */
    private CheckBox cbox1;
    private CheckBox cbox2;
    private CheckBox cbox3;
    private CheckBox cbox4;
    private CheckBox cbox5;
    private CheckBox cbox6;
    private CheckBox cbox7;
    private CheckBox cbox8;
    private CheckBox cbox9;
    private CheckBox cbox10;
    private CheckBox cbox11;

    /**
     * Photo slots 0 to 5; a tap records the slot in index and opens the camera, and a taken photo
     * is shown here as a bitmap.
     */
    private ImageView imageV1;
    private ImageView imageV2;
    private ImageView imageV3;
    private ImageView imageV4;
    private ImageView imageV5;
    private ImageView imageV6;

    /**
     * A delete icon is visible only while its slot holds a photo; a tap empties the slot and
     * restores the placeholder drawable.
     */
    private ImageView imageS1;  //删除图标
    private ImageView imageS2;
    private ImageView imageS3;
    private ImageView imageS4;
    private ImageView imageS5;
    private ImageView imageS6;

    /**
     * File name of the most recent camera request, set by paizhaofun and read back by
     * onActivityResult, so only one capture can be pending at a time.
     */
    private String photo_name;

    /**
     * Relative path for the form post, joined to fuwuqi_url in upJiBenXinXi.
     */
    private String upload_url = "wxCgXinxi.do"; // 上传总接口地址
    //zj_image是拍照图片的文件夹
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
    /**
     * Intent extras; xiang and cun name the draft file and are also sent as form fields.
     */
    private String xiang;
    private String cun;
    /**
     * Sent as the area_code form field.
     */
    private String code;   //区号

    /**
     * These four codes stay empty until a button is chosen or restored, and save refuses to
     * continue while any of them is empty.
     */
    private String cglxbz="";  //改造类型标志
    private String gcqkbz="";  //改造情况标志
    private String sfczbz="";  //是否常住
    private String gcnfbz="";  //改造年份

    /**
     * Flags start at "0" and are joined with "$" in order 1 to 11 into the existing_problem field.
     */
    private String cox1str="0";
    private String cox2str="0";
    private String cox3str="0";
    private String cox4str="0";
    private String cox5str="0";
    private String cox6str="0";
    private String cox7str="0";
    private String cox8str="0";
    private String cox9str="0";
    private String cox10str="0";
    private String cox11str="0";

    /**
     * Read from the login preferences with an empty default, and posted as the u field.
     */
    private String uid;  //用户登录ID

    /**
     * A path in a slot means that slot holds a photo, and an empty string means it is empty. The
     * whole array is persisted as the draft "photos" string.
     */
    private String[] imageArr={"","","","","",""}; //选择的图片路径
    /**
     * Server-side path returned by the upload of the photo in the same slot. Deleting or retaking
     * that photo empties it again.
     */
    private String[] upImageArr={"","","","","",""}; //返回的图片路径
    /**
     * Save scans forward from here for the next filled slot, and onActivityResult lowers it when a
     * photo is retaken at an earlier slot. This way photos already uploaded are not resent after a
     * failure further on.
     */
    private int upindex = 0; //当前上传的图片序号,6表示图片已上传完毕

    /**
     * Draft store named "shangshuicecai"+xiang+"-"+cun, so each xiang/cun pair keeps its own
     * draft. A missing extra makes its part of the name the text "null".
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, or the platform rejects
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //取消标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixiancesuotianbaoshuju);

        PublicClass pc = new PublicClass();
        fuwuqi_url=pc.SSFUWUQI;
        // Login preferences supply the user id; an empty string is used when no login was stored.
        SharedPreferences sharedPreferences= this.getSharedPreferences("sscjzhlogin_success", Activity.MODE_PRIVATE);
        uid=sharedPreferences.getString("userid","");

        // Village context handed in by the calling screen. These values name the draft file and
        // fill form fields, so they are read before hcShare is opened.
        Intent ii=getIntent();
        xiang=ii.getStringExtra("xiang");
        cun=ii.getStringExtra("cun");
        code=ii.getStringExtra("code");

        // The editor is created once and reused by every listener, and each listener calls commit
        // right after putString.
        hcShare=getSharedPreferences("shangshuicecai"+xiang+"-"+cun,Activity.MODE_PRIVATE);
        hcEditor=hcShare.edit();

        // View lookups below assume the layout defines every id; a missing one leaves a null field
        // that fails on its first use.
        blackImage=(ImageView)findViewById(R.id.tianbaoshuju_fanhui) ;
        blackImage.setOnClickListener(this);

        blackView=findViewById(R.id.blackview) ;
        proBar=(ProgressBar)findViewById(R.id.probar);

        edit_sbh=(EditText)findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh=(EditText)findViewById(R.id.tianbaoshuju_dadinahao);
        edit_yhbh=(EditText)findViewById(R.id.tianbaoshuju_yonghubianhao);

        cglxRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup);
        gcqkRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup2);
        sfczRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup3);
        gcnfRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup4);

        cbox1=(CheckBox)findViewById(R.id.tianbaoshuju_wt1);
        cbox2=(CheckBox)findViewById(R.id.tianbaoshuju_wt2);
        cbox3=(CheckBox)findViewById(R.id.tianbaoshuju_wt3);
        cbox4=(CheckBox)findViewById(R.id.tianbaoshuju_wt4);
        cbox5=(CheckBox)findViewById(R.id.tianbaoshuju_wt5);

        cbox6=(CheckBox)findViewById(R.id.tianbaoshuju_wt6);
        cbox7=(CheckBox)findViewById(R.id.tianbaoshuju_wt7);
        cbox8=(CheckBox)findViewById(R.id.tianbaoshuju_wt8);
        cbox9=(CheckBox)findViewById(R.id.tianbaoshuju_wt9);
        cbox10=(CheckBox)findViewById(R.id.tianbaoshuju_wt10);

        cbox11=(CheckBox)findViewById(R.id.tianbaoshuju_wt11);

        cglx_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_cglx1);
        cglx_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_cglx2);
        cglx_bu3=(RadioButton) findViewById(R.id.tianbaoshuju_cglx3);
        cglx_bu4=(RadioButton) findViewById(R.id.tianbaoshuju_cglx4);
        cglx_bu5=(RadioButton) findViewById(R.id.tianbaoshuju_cglx5);

        gcqk_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_qk1);
        gcqk_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_qk2);
        gcqk_bu3=(RadioButton) findViewById(R.id.tianbaoshuju_qk3);
        gcqk_bu4=(RadioButton) findViewById(R.id.tianbaoshuju_qk4);
        gcqk_bu5=(RadioButton) findViewById(R.id.tianbaoshuju_qk5);

        sfcz_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_sfcz1);
        sfcz_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_sfcz2);

        gcnf_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_nf1);
        gcnf_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_nf2);
        gcnf_bu3=(RadioButton) findViewById(R.id.tianbaoshuju_nf3);
        gcnf_bu4=(RadioButton) findViewById(R.id.tianbaoshuju_nf4);
        gcnf_bu5=(RadioButton) findViewById(R.id.tianbaoshuju_nf5);

        imageV1=(ImageView)findViewById(R.id.tianbaoshuju_image1);
        imageV2=(ImageView)findViewById(R.id.tianbaoshuju_image2);
        imageV3=(ImageView)findViewById(R.id.tianbaoshuju_image3);
        imageV4=(ImageView)findViewById(R.id.tianbaoshuju_image4);
        imageV5=(ImageView)findViewById(R.id.tianbaoshuju_image5);
        imageV6=(ImageView)findViewById(R.id.tianbaoshuju_image6);

        imageS1=(ImageView)findViewById(R.id.tianbaoshuju_image1_shan);
        imageS2=(ImageView)findViewById(R.id.tianbaoshuju_image2_shan);
        imageS3=(ImageView)findViewById(R.id.tianbaoshuju_image3_shan);
        imageS4=(ImageView)findViewById(R.id.tianbaoshuju_image4_shan);
        imageS5=(ImageView)findViewById(R.id.tianbaoshuju_image5_shan);
        imageS6=(ImageView)findViewById(R.id.tianbaoshuju_image6_shan);

        edit_bz=(EditText)findViewById(R.id.tianbaoshuju_beizhuedit);
        bu_save=(Button)findViewById(R.id.tianbaoshuju_savebutton);

        // Photo slots, delete icons and the save button all route through onClick.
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

        // Maps the chosen button to its year string and commits the draft. An id not in the switch
        // keeps the previous value, which is then written again.
        gcnfRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.tianbaoshuju_nf1:
                        gcnfbz="2016";
                        break;
                    case R.id.tianbaoshuju_nf2:
                        gcnfbz="2017";
                        break;
                    case R.id.tianbaoshuju_nf3:
                        gcnfbz="2018";
                        break;
                    case R.id.tianbaoshuju_nf4:
                        gcnfbz ="2019";
                        break;
                    case R.id.tianbaoshuju_nf5:
                        gcnfbz ="2020";
                        break;
                }
                hcEditor.putString("gcnf",gcnfbz);
                hcEditor.commit();
            }
        });

        // Codes 1 to 5. At save, codes 3 and 5 are allowed only together with gcqk code "2", and
        // "2" only with them.
        cglxRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.tianbaoshuju_cglx1:
                        cglxbz="1";
                        break;
                    case R.id.tianbaoshuju_cglx2:
                        cglxbz="2";
                        break;
                    case R.id.tianbaoshuju_cglx3:
                        cglxbz="3";
                        break;
                    case R.id.tianbaoshuju_cglx4:
                        cglxbz ="4";
                        break;
                    case R.id.tianbaoshuju_cglx5:
                        cglxbz ="5";
                        break;
                }
                hcEditor.putString("cglx",cglxbz);
                hcEditor.commit();
            }
        });

        // Two codes, "1" and "2", committed to the draft as sfcz on every change.
        sfczRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.tianbaoshuju_sfcz1:
                        sfczbz="1";
                        break;
                    case R.id.tianbaoshuju_sfcz2:
                        sfczbz="2";
                        break;

                }
                hcEditor.putString("sfcz",sfczbz);
                hcEditor.commit();
            }
        });

        // Codes 1 to 5. At save, code "3" requires at least four photos and every other code at
        // least two.
        gcqkRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.tianbaoshuju_qk1:
                        gcqkbz="1";
                        break;
                    case R.id.tianbaoshuju_qk2:
                        gcqkbz="2";
                        break;
                    case R.id.tianbaoshuju_qk3:
                        gcqkbz="3";
                        break;
                    case R.id.tianbaoshuju_qk4:
                        gcqkbz ="4";
                        break;
                    case R.id.tianbaoshuju_qk5:
                        gcqkbz ="5";
                        break;
                }
                hcEditor.putString("gcqk",gcqkbz);
                hcEditor.commit();
            }
        });

        // The eleven checkbox listeners are alike: each turns the checked state into "1" or "0",
        // stores it in its field and commits it under boxN. A setChecked call during restore fires
        // them too and writes back the same value.
        cbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox1str="1";
                }else{
                    cox1str="0";
                }
                hcEditor.putString("box1",cox1str);
                hcEditor.commit();
            }
        });
        cbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox2str="1";
                }else{
                    cox2str="0";
                }
                hcEditor.putString("box2",cox2str);
                hcEditor.commit();
            }
        });
        cbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox3str="1";
                }else{
                    cox3str="0";
                }
                hcEditor.putString("box3",cox3str);
                hcEditor.commit();
            }
        });
        cbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox4str="1";
                }else{
                    cox4str="0";
                }
                hcEditor.putString("box4",cox4str);
                hcEditor.commit();
            }
        });
        cbox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox5str="1";
                }else{
                    cox5str="0";
                }
                hcEditor.putString("box5",cox5str);
                hcEditor.commit();
            }
        });
        cbox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox6str="1";
                }else{
                    cox6str="0";
                }
                hcEditor.putString("box6",cox6str);
                hcEditor.commit();
            }
        });
        cbox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox7str="1";
                }else{
                    cox7str="0";
                }
                hcEditor.putString("box7",cox7str);
                hcEditor.commit();
            }
        });
        cbox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox8str="1";
                }else{
                    cox8str="0";
                }
                hcEditor.putString("box8",cox8str);
                hcEditor.commit();
            }
        });
        cbox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox9str="1";
                }else{
                    cox9str="0";
                }
                hcEditor.putString("box9",cox9str);
                hcEditor.commit();
            }
        });
        cbox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox10str="1";
                }else{
                    cox10str="0";
                }
                hcEditor.putString("box10",cox10str);
                hcEditor.commit();
            }
        });
        cbox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cox11str="1";
                }else{
                    cox11str="0";
                }
                hcEditor.putString("box11",cox11str);
                hcEditor.commit();
            }
        });

        // Only afterTextChanged does work; it stores the whole current text under "sbh". The
        // setText calls of the restore also fire it and write the same text back.
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("sbh",edit_sbh.getText().toString());
                hcEditor.commit();
            }
        });

        // Stores the dot number text under "ddh" after each edit.
        edit_ddh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ddh",edit_ddh.getText().toString());
                hcEditor.commit();
            }
        });

        // Stores the household number text under "yhbh" after each edit.
        edit_yhbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("yhbh",edit_yhbh.getText().toString());
                hcEditor.commit();
            }
        });

        // Stores the remark under "bz" after each edit.
        edit_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("bz",edit_bz.getText().toString());
                hcEditor.commit();
            }
        });

        //从缓存中恢复已填写的数据
        if(!hcShare.getString("sbh","").equals("")){
            edit_sbh.setText(hcShare.getString("sbh",""));
        }
        if(!hcShare.getString("ddh","").equals("")){
            edit_ddh.setText(hcShare.getString("ddh",""));
        }
        if(!hcShare.getString("yhbh","").equals("")){
            edit_yhbh.setText(hcShare.getString("yhbh",""));
        }
        // Choice codes are restored by parsing the stored string and checking the matching button.
        // The check fires the group listener, which commits the same code again. A code with no
        // matching case leaves the group unchecked while sfczbz still holds it.
        if(!hcShare.getString("sfcz","").equals("")){
            sfczbz=hcShare.getString("sfcz","");
            Integer id=Integer.parseInt(sfczbz);
            switch (id){
                case 1:
                    sfczRadiogroup.check(sfcz_bu1.getId());
                    break;
                case 2:
                    sfczRadiogroup.check(sfcz_bu2.getId());
                    break;
            }
        }
        // Stored years 2016 to 2020 map to the five year buttons; any other number checks nothing.
        if(!hcShare.getString("gcnf","").equals("")){
            gcnfbz=hcShare.getString("gcnf","");
            Integer id=Integer.parseInt(gcnfbz);
            switch (id){
                case 2016:
                    gcnfRadiogroup.check(gcnf_bu1.getId());
                    break;
                case 2017:
                    gcnfRadiogroup.check(gcnf_bu2.getId());
                    break;
                case 2018:
                    gcnfRadiogroup.check(gcnf_bu3.getId());
                    break;
                case 2019:
                    gcnfRadiogroup.check(gcnf_bu4.getId());
                    break;
                case 2020:
                    gcnfRadiogroup.check(gcnf_bu5.getId());
                    break;
            }
        }

        if(!hcShare.getString("cglx","").equals("")){
            cglxbz=hcShare.getString("cglx","");
            Integer id=Integer.parseInt(cglxbz);
            switch (id){
                case 1:
                    cglxRadiogroup.check(cglx_bu1.getId());
                    break;
                case 2:
                    cglxRadiogroup.check(cglx_bu2.getId());
                    break;
                case 3:
                    cglxRadiogroup.check(cglx_bu3.getId());
                    break;
                case 4:
                    cglxRadiogroup.check(cglx_bu4.getId());
                    break;
                case 5:
                    cglxRadiogroup.check(cglx_bu5.getId());
                    break;
            }
        }

        if(!hcShare.getString("gcqk","").equals("")){
            gcqkbz=hcShare.getString("gcqk","");
            Integer id=Integer.parseInt(gcqkbz);
            switch (id){
                case 1:
                    gcqkRadiogroup.check(gcqk_bu1.getId());
                    break;
                case 2:
                    gcqkRadiogroup.check(gcqk_bu2.getId());
                    break;
                case 3:
                    gcqkRadiogroup.check(gcqk_bu3.getId());
                    break;
                case 4:
                    gcqkRadiogroup.check(gcqk_bu4.getId());
                    break;
                case 5:
                    gcqkRadiogroup.check(gcqk_bu5.getId());
                    break;
            }
        }

        // Only "1" checks a box. "0" leaves it in its default unchecked state, and the field keeps
        // the restored "0".
        if(!hcShare.getString("box1","").equals("")){
            cox1str=hcShare.getString("box1","");
            if(cox1str.equals("1")){
                cbox1.setChecked(true);
            }
        }
        if(!hcShare.getString("box2","").equals("")){
            cox2str=hcShare.getString("box2","");
            if(cox2str.equals("1")){
                cbox2.setChecked(true);
            }
        }
        if(!hcShare.getString("box3","").equals("")){
            cox3str=hcShare.getString("box3","");
            if(cox3str.equals("1")){
                cbox3.setChecked(true);
            }
        }
        if(!hcShare.getString("box4","").equals("")){
            cox4str=hcShare.getString("box4","");
            if(cox4str.equals("1")){
                cbox4.setChecked(true);
            }
        }
        if(!hcShare.getString("box5","").equals("")){
            cox5str=hcShare.getString("box5","");
            if(cox5str.equals("1")){
                cbox5.setChecked(true);
            }
        }
        if(!hcShare.getString("box6","").equals("")){
            cox6str=hcShare.getString("box6","");
            if(cox6str.equals("1")){
                cbox6.setChecked(true);
            }
        }
        if(!hcShare.getString("box7","").equals("")){
            cox7str=hcShare.getString("box7","");
            if(cox7str.equals("1")){
                cbox7.setChecked(true);
            }
        }
        if(!hcShare.getString("box8","").equals("")){
            cox8str=hcShare.getString("box8","");
            if(cox8str.equals("1")){
                cbox8.setChecked(true);
            }
        }
        if(!hcShare.getString("box9","").equals("")){
            cox9str=hcShare.getString("box9","");
            if(cox9str.equals("1")){
                cbox9.setChecked(true);
            }
        }
        if(!hcShare.getString("box10","").equals("")){
            cox10str=hcShare.getString("box10","");
            if(cox10str.equals("1")){
                cbox10.setChecked(true);
            }
        }
        if(!hcShare.getString("box11","").equals("")){
            cox11str=hcShare.getString("box11","");
            if(cox11str.equals("1")){
                cbox11.setChecked(true);
            }
        }
        if(!hcShare.getString("bz","").equals("")){
            edit_bz.setText(hcShare.getString("bz",""));
        }
        // The draft photo string holds six entries joined by "$", with "0" for an empty slot. It
        // is split with the regex "[$]" because a bare $ is a regex anchor. For example
        // "/p/a.jpg$0$0$/p/b.jpg$0$0" fills slots 0 and 3. Entries are never empty, so split keeps
        // all six, and thumbnails are decoded at half size.
        if(!hcShare.getString("photos","").equals("")){
            String[] paths=hcShare.getString("photos","").split("[$]");
            for(int i=0;i<paths.length;i++){
                if(!paths[i].equals("0")){
                    imageArr[i]=paths[i];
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
                }else{
                    imageArr[i]="";
                }
            }
        }
    }

    /**
     * Slot that the pending camera capture will fill; onClick sets it before paizhaofun, and
     * onActivityResult reads it.
     */
    private int index;
    /***
     * 监听
     */
    @Override
    public void onClick(View view) {
        // Cases come in three kinds: back, delete icons, photo slots, plus the save button.
        switch (view.getId()){
            case R.id.tianbaoshuju_fanhui:
                ShangShuiCeCaiTianBaoShuJuActivity.this.finish();
                break;
            // Clearing both the local path and the server path means the slot is neither counted
            // as a photo nor sent in the form's photo list. upindex is left alone because the save
            // scan skips empty slots.
            case R.id.tianbaoshuju_image1_shan:
                imageArr[0]="";
                upImageArr[0]="";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);

                // Rebuilds the draft string in the same format that onCreate splits. With photos
                // only in slots 0 and 2 it becomes "p0$0$p2$0$0$0".
                String zhStr="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr="0";
                        }else{
                            zhStr=imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr+="$0";
                        }else{
                            zhStr+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr);
                hcEditor.commit();
                break;
            // Same steps as the first delete icon, applied to slot 1.
            case R.id.tianbaoshuju_image2_shan:
                imageArr[1]="";
                upImageArr[1]="";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);

                String zhStr2="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr2="0";
                        }else{
                            zhStr2=imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr2+="$0";
                        }else{
                            zhStr2+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr2);
                hcEditor.commit();
                break;
            // Same steps as the first delete icon, applied to slot 2.
            case R.id.tianbaoshuju_image3_shan:
                imageArr[2]="";
                upImageArr[2]="";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);

                String zhStr3="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr3="0";
                        }else{
                            zhStr3=imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr3+="$0";
                        }else{
                            zhStr3+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr3);
                hcEditor.commit();
                break;
            // Same steps as the first delete icon, applied to slot 3.
            case R.id.tianbaoshuju_image4_shan:
                imageArr[3]="";
                upImageArr[3]="";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);

                String zhStr4="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr4="0";
                        }else{
                            zhStr4=imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr4+="$0";
                        }else{
                            zhStr4+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr4);
                hcEditor.commit();
                break;
            // Same steps as the first delete icon, applied to slot 4.
            case R.id.tianbaoshuju_image5_shan:
                imageArr[4]="";
                upImageArr[4]="";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);

                String zhStr5="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr5="0";
                        }else{
                            zhStr5=imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr5+="$0";
                        }else{
                            zhStr5+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr5);
                hcEditor.commit();
                break;
            // Same steps as the first delete icon, applied to slot 5.
            case R.id.tianbaoshuju_image6_shan:
                imageArr[5]="";
                upImageArr[5]="";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);

                String zhStr6="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr6="0";
                        }else{
                            zhStr6=imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr6+="$0";
                        }else{
                            zhStr6+="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos",zhStr6);
                hcEditor.commit();
                break;
            // index must be set before the camera opens, because onActivityResult uses it to
            // decide which slot receives the photo.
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
            // Checks run in a fixed order, and the first one that fails shows its message and
            // returns, so no upload starts until all of them pass.
            case R.id.tianbaoshuju_savebutton:  //提交信息和照片
                if(!isNetConnected(ShangShuiCeCaiTianBaoShuJuActivity.this)){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(edit_sbh.getText().toString().length()==0){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请输入设备号",Toast.LENGTH_LONG).show();
                    return;
                }

                if(edit_ddh.getText().toString().length()==0){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请输入打点号",Toast.LENGTH_LONG).show();
                    return;
                }
                // indexOf(...)!=0 for both letters means the first character is neither d nor D.
                // "D12" passes, and "12" or "xD12" is rejected.
                if((edit_ddh.getText().toString().indexOf("d")!=0)&&(edit_ddh.getText().toString().indexOf("D")!=0)){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"输入的打点号不对",Toast.LENGTH_LONG).show();
                    return;
                }
                if(edit_yhbh.getText().toString().length()==0){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请输入用户户编号",Toast.LENGTH_LONG).show();
                    return;
                }
                // Same first-letter rule with h or H. upJiBenXinXi relies on it when it drops the
                // first character.
                if((edit_yhbh.getText().toString().indexOf("h")!=0)&&(edit_yhbh.getText().toString().indexOf("H")!=0)){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"输入的用户编号不对",Toast.LENGTH_LONG).show();
                    return;
                }
                if(sfczbz.equals("")){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请选择是否常住",Toast.LENGTH_LONG).show();
                    return;
                }
                if(gcnfbz.equals("")){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请选择厕改年份",Toast.LENGTH_LONG).show();
                    return;
                }
                if(gcqkbz.equals("")){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请选择改厕情况",Toast.LENGTH_LONG).show();
                    return;
                }
                if(cglxbz.equals("")){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"请选择厕改类型",Toast.LENGTH_LONG).show();
                    return;
                }
                // Together with the next check, this enforces that gcqk code "2" goes with cglx
                // code 3 or 5 and with no other code. For example gcqk "2" with cglx "1" is
                // rejected here, and gcqk "1" with cglx "5" is rejected below.
                if(gcqkbz.equals("2")&&(!cglxbz.equals("3"))&&(!cglxbz.equals("5"))){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"自改,厕改类型请选水冲式或其他",Toast.LENGTH_LONG).show();
                    return;
                }
                if((!gcqkbz.equals("2"))&&((cglxbz.equals("3"))||(cglxbz.equals("5")))){
                    Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"非自改,厕改类型请选双瓮、三格型或三联通式",Toast.LENGTH_LONG).show();
                    return;
                }
                // Counts filled photo slots, whatever their positions.
                int zpnum=0;
                for(int i=0;i<imageArr.length;i++){
                    if(!imageArr[i].equals("")){
                        zpnum++;
                    }
                }
                // With gcqk "3", three photos are refused; with any other code, two photos are
                // enough.
                if(gcqkbz.equals("3")){  //已改
                    if(zpnum<4){
                        Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"已改,至少4张照片",Toast.LENGTH_LONG).show();
                        return;
                    }
                }else{  //自改和未入户
                    if(zpnum<2){
                        Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this,"自改和未入户,至少2张照片",Toast.LENGTH_LONG).show();
                        return;
                    }
                }



                // The overlay stays up across the whole chain; handler_psucc leaves it visible
                // between uploads.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);

                // Finds the first filled slot at or after upindex. When none is found, j ends at
                // 6. Example: upindex 0 with photos in slots 1 and 4 sets upindex to 1 and uploads
                // slot 1 first. When upindex is already 6 the loop does not run, and the form is
                // posted directly.
                int j;
                for(j=upindex;j<imageArr.length;j++){
                    if(!imageArr[j].equals("")){
                        upindex=j;
                        break;
                    }
                }
                if(j==6||upindex==6){  //上传图片完毕，则上传基本信息
                    upJiBenXinXi();
                }else{
                    uploadImage();
                }

                break;
            default:
                break;
        }
    }

    /***
     * 调用相机程序，打开相机，拍照。然后把照片通过onActivityResult()得到返回值,放到布局中的imageview控件上.
     */
    private void paizhaofun(){
// 启动相机进行拍照
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The capture directory on external storage is created if absent so the camera has
        // somewhere to write.
        File path1 = new File(camera_path);
        // 如果文件不存在
        if (!path1.exists()) {
            // 创建相应的目录
            path1.mkdirs();
        }
//设置日期的格式转换器yyyyMMddHHmmss为大写的HH是24小时制，如果是小写hh就表示12小时制。
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
//获取当前时间
        Date date = new Date(System.currentTimeMillis());
// 指定存放拍摄照片的位置，获取时间，以当前时间给图片命名，不然每张图片都是IMG.jpg，那样图片会自覆盖。
//利用SimpleDateFormat自带format来完成时间格式转换，换成yyyyMMddHHmmss字样

        photo_name = "MT" + format.format(date) + ".jpg";
        // The name is "MT" plus a 14-digit timestamp to the second, so two captures within the
        // same second share a name and the later file replaces the earlier one.
        File file = new File(path1, photo_name);

        // EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
        // reads it from disk rather than from the returned intent.
        itent_pai.putExtra("orientation", 0);
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        // onActivityResult does not compare the request code, so any RESULT_OK result is treated
        // as this capture.
        startActivityForResult(itent_pai, 102);
    }

    /**
     * Handlers created in field initializers bind to the main looper, so their handleMessage
     * bodies may touch views. This one ends the chain after a failed photo upload and leaves
     * upindex on the failed slot, so the next save retries from that slot.
     */
    private Handler handler_pfail = new Handler(){
        public void handleMessage (Message m) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs after a photo upload. uploadImage only sends a reply with exactly two comma parts, and
     * the second part is stored as the slot's server path; "x,y" stores "y". It then advances
     * upindex to the next filled slot and uploads it. When none remains it sets upindex to 6 and
     * posts the form.
     */
    private Handler handler_psucc = new Handler(){
        public void handleMessage (Message m) {
            String str = (String) m.obj;
            String[] strArr=str.split(",");
            upImageArr[upindex]=strArr[1];

            int i;
            for(i=upindex+1;i<imageArr.length;i++){
                if(!imageArr[i].equals("")){
                    upindex=i;
                    break;
                }
            }
            if(i==6){  //上传图片完毕，则上传基本信息
                upindex=6;
                upJiBenXinXi();
            }else{
                uploadImage();
            }
        }
    };

    /**
     * Empty or unusable reply on the info step. upindex stays 6, so a retry skips images and resends only the
     * form.
     */
    private Handler handler_null = new Handler(){
        public void handleMessage (Message m) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this, "后台错误,未知异常", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The reply parsed as JSON but had no ztm key; upindex is set to 6 so a retry posts only the
     * form.
     */
    private Handler handler_ztm = new Handler(){
        public void handleMessage (Message m) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The msg text from the reply decides the outcome, and only the exact text "操作成功!" counts as
     * success.
     */
    private Handler handler_data = new Handler(){
        @Override
        public void handleMessage(Message m) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            String ztmmsg = (String) m.obj;
            if(ztmmsg.equals("操作成功!")){
                // Clears every draft key except "sbh", so the device number carries over to the
                // next form, then returns result 1 and finishes.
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
                Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this, ztmmsg, Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                setResult(1,intent);
                finish();
            }else{
                // Any other msg is only shown, the draft is kept, and upindex stays 6 so pressing
                // save again reposts the form without re-uploading photos.
                Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this, ztmmsg, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * 上传图片文件方法
     */
    private void uploadImage(){
        // The upload runs off the main thread and reads imageArr[upindex] when the thread starts.
        // The result goes back through a handler so that the next step runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL =  fuwuqi_url+"FileUploadServlet";
                File file=new File(imageArr[upindex]);
                String res= UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag","res:"+res);
                // "重新上传" is the failure value checked here. Any other reply must split into
                // exactly two comma parts: "a,b" counts as success, and "a,b,c" or "a" as failure.
                if(!res.equals("重新上传")){
                    String[] arr=res.split(",");

                    if(arr.length==2){
                        Message mess = new Message();
                        mess.obj=res;
                        handler_psucc.sendMessage(mess);
                    }else{
                        handler_pfail.sendEmptyMessage(2);
                    }
                }else{
                    //上传照片失败,提示
                    handler_pfail.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Posts the form on a background thread once every filled slot has a server path, and reports
     * through handler_null, handler_ztm or handler_data.
     */
    private void upJiBenXinXi(){  //提交相关数据

        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + upload_url;

                // Uses the server paths from the uploads in the same six-entry "$" format as the
                // draft, with "0" for slots that have no uploaded photo.
                String zhStr="";
                for(int i=0;i<upImageArr.length;i++){
                    if(i==0){
                        if(upImageArr[i].equals("")){
                            zhStr="0";
                        }else{
                            zhStr=upImageArr[i];
                        }
                    }else{
                        if(upImageArr[i].equals("")){
                            zhStr+="$0";
                        }else{
                            zhStr+="$"+upImageArr[i];
                        }
                    }
                }

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m","save"));
                // The xian value is fixed; the remaining fields come from the intent extras, the
                // form and the login id.
                params.add(new BasicNameValuePair("xian","商水"));
                params.add(new BasicNameValuePair("xiang",xiang));
                params.add(new BasicNameValuePair("cun",cun));
                params.add(new BasicNameValuePair("area_code",code));
                params.add(new BasicNameValuePair("imei",edit_sbh.getText().toString()));

                // substring(1) drops the leading letter that validation required, so "D123" is
                // posted as "123" and "h45" as "45".
                params.add(new BasicNameValuePair("dot",edit_ddh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("user_id",edit_yhbh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("is_permanent",sfczbz));
                params.add(new BasicNameValuePair("gzsj",gcnfbz));
                params.add(new BasicNameValuePair("cs_type",cglxbz));
                params.add(new BasicNameValuePair("cs_case",gcqkbz));
                // Eleven flags in checkbox order, for example "1$0$0$0$0$0$0$0$0$0$1" when only
                // the first and last boxes are ticked.
                params.add(new BasicNameValuePair("existing_problem",cox1str+"$"+cox2str+"$"+cox3str+"$"+cox4str+"$"+cox5str+"$"+cox6str+"$"+cox7str+"$"+cox8str+"$"+cox9str+"$"+cox10str+"$"+cox11str));
                params.add(new BasicNameValuePair("photos",zhStr));
                params.add(new BasicNameValuePair("remark",edit_bz.getText().toString()));
                params.add(new BasicNameValuePair("id","0"));
                params.add(new BasicNameValuePair("u",uid));

                HttpPostRequest postRe = new HttpPostRequest(ShangShuiCeCaiTianBaoShuJuActivity.this);

                // The request blocks this worker thread until the server answers; a null or empty
                // result goes to handler_null.
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);
                if (result == null || result.length() == 0) {
                    //无返回数据,提示
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only the presence of ztm is checked, not its value; the msg text is what
                        // handler_data judges.
                        if(obj.has("ztm")){
                            String msg=obj.getString("msg");
                            Message mess = new Message();
                            mess.obj=msg;
                            handler_data.sendMessage(mess);
                        }else{
                            //返回数据无ztm,提示重新上传
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        // An unparsable reply or a missing msg is reported like an empty reply.
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }
        }).start();

    }

    /***
     * startActivityForResult方法之后，拍完照后返回一个Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture is handled; on cancel the slot and the draft stay as they
        // were.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Without mounted external storage the captured file cannot be read, so the slot is
            // not filled.
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(ShangShuiCeCaiTianBaoShuJuActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reads the file the camera wrote, downscaled by compressImageFromFile; a null bitmap
            // ends the method silently and leaves the slot empty.
            Bitmap  bit1 = compressImageFromFile(camera_path + "/" + photo_name);
            if (bit1 == null) {
                return;
            }
            // Takes a mutable RGB_565 copy for display and re-encoding, and recycles the decoded
            // original.
            Bitmap  bit= bit1.copy(Bitmap.Config.RGB_565, true);
            if (!bit1.isRecycled())
            {
                bit1.recycle();   //回收图片所占的内存
                System.gc();
            }

            File dir;
            dir = new File(camera_path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // Overwrites the camera file with the downscaled bitmap as JPEG quality 70, so the
            // stored and uploaded photo is the reduced one. A write error is only printed, and the
            // slot is still recorded below.
            File file = new File(dir, photo_name); // 指定存放文件的文件名
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A new photo invalidates any earlier server path for this slot.
            imageArr[index]=camera_path + "/" + photo_name;
            upImageArr[index]="";
            // Moves the cursor back so the next save uploads this slot. Example: after slots 0 to
            // 3 were uploaded and upindex is 6, retaking slot 2 sets it to 2. Slot 3 is then
            // uploaded again too, because handler_psucc advances by filled slots.
            if(upindex>index){
                upindex=index;
            }
            switch (index){
                case 0:
                    imageV1.setImageBitmap(null);
                    imageV1.setImageBitmap(bit);
                    imageS1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageV2.setImageBitmap(null);
                    imageV2.setImageBitmap(bit);
                    imageS2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageV3.setImageBitmap(null);
                    imageV3.setImageBitmap(bit);
                    imageS3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageV4.setImageBitmap(null);
                    imageV4.setImageBitmap(bit);
                    imageS4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imageV5.setImageBitmap(null);
                    imageV5.setImageBitmap(bit);
                    imageS5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imageV6.setImageBitmap(null);
                    imageV6.setImageBitmap(bit);
                    imageS6.setVisibility(View.VISIBLE);
                    break;
            }
            System.gc();
            MyLog.e("tag","照片的路径:"+imageArr[index]);

            // Persists the updated slots in the same "$"-joined draft format that onCreate
            // restores.
            String zhStr="";
            for(int i=0;i<imageArr.length;i++){
                if(i==0){
                    if(imageArr[i].equals("")){
                        zhStr="0";
                    }else{
                        zhStr=imageArr[i];
                    }
                }else{
                    if(imageArr[i].equals("")){
                        zhStr+="$0";
                    }else{
                        zhStr+="$"+imageArr[i];
                    }

                }
            }
            hcEditor.putString("photos",zhStr);
            hcEditor.commit();

            if (!bit1.isRecycled())
            {
                bit1.recycle();   //回收图片所占的内存
                System.gc();
            }

        }
    }

    /***
     * 压缩拍照的图片宽 和高 480*640
     * @param srcPath
     */

    private Bitmap compressImageFromFile(String srcPath) {
        // First decodes only the bounds, then requests a sample size comparing the image with
        // 640x480, in portrait or landscape by orientation, and uses the smaller of the two
        // ratios. Integer division means a 3000x4000 portrait gives 6 for both. Any side below its
        // target gives 0, and the fallback of 3 is used.
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
//开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
//计算缩放比
            BitmapFactory.decodeFile(srcPath, newOpts);
            int hRatio = 0;
            int wRatio = 0;
            if (newOpts.outHeight > newOpts.outWidth) {
                hRatio = (int) Math.ceil(newOpts.outHeight / 640);
                wRatio = (int) Math.ceil(newOpts.outWidth / 480);
            } else {
                hRatio = (int) Math.ceil(newOpts.outHeight / 480);
                wRatio = (int) Math.ceil(newOpts.outWidth / 640);
            }

            int sampleSize = (hRatio < wRatio ? hRatio : wRatio) ;
            MyLog.e("tag", "压缩比率:" + sampleSize);
            if (sampleSize > 0) {
                newOpts.inSampleSize = sampleSize;
            } else {
                newOpts.inSampleSize = 3;
            }

            // RGB_565 stores two bytes per pixel instead of four, which halves the memory of the
            // decoded bitmap.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            //表示16位位图 565代表对应三原色占的位数
            newOpts.inPurgeable = true;//设置图片可以被回收
            newOpts.inInputShareable = true;//设置图片当前引用已经不再使用了,可以被回收,创建新的位图
            newOpts.inJustDecodeBounds = false;
            // The real decode reuses the options with inJustDecodeBounds off; a missing file
            // returns null.
            InputStream is = new FileInputStream(srcPath);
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
     * 压缩图片
     * @param srcPath
     * @return
     */
    private Bitmap compressImageFromFile2(String srcPath) {
        // Used when the draft is restored; it decodes at half size in each dimension and returns
        // null when the file no longer exists, leaving the slot image blank.
        InputStream is = null;
        try {
            is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = 2;//缩放比例
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;//设置图片可以被回收
            newOpts.inInputShareable = true;//设置图片当前引用已经不再使用了,可以被回收,创建新的位图
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 检查网络是否可用
     *
     * @param context
     * @return
     */
    public boolean isNetConnected(Context context) {
        // A null context, no active network, or a network that is not connected all count as
        // offline.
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
