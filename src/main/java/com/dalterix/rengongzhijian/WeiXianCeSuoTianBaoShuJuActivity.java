/*
 * Collects one inspection record for a location passed in through the Intent and posts it to a
 * server: a device number, a dot number, a user number, four single-choice codes, eleven yes/no
 * problem flags, a remark and up to six camera photos. Every change to a widget is committed at
 * once to a SharedPreferences draft named after the xiang and cun extras, and onCreate rebuilds
 * the form from that draft, so an unfinished record survives leaving the screen. Saving first
 * validates the form, then uploads the filled photo slots one at a time on worker threads; a
 * main-thread Handler takes each reply and starts the next upload, and after the last one
 * upJiBenXinXi posts the record with the photo names the server returned. A success reply clears
 * the draft except the device number and finishes with result code 1, while every failure hides
 * the progress overlay and keeps the draft for another try.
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
 * One listener serves the back arrow, the six photo slots, their six delete icons and the save
 * button; onClick dispatches on the view id. The radio groups, check boxes and text fields have
 * their own anonymous listeners, set up in onCreate.
 */
public class WeiXianCeSuoTianBaoShuJuActivity extends Activity implements View.OnClickListener{
    /**
     * Tapping it only finishes the activity. Whatever was entered is already in the draft, so
     * reopening the same location restores it.
     */
    private ImageView blackImage;
    /**
     * blackView and proBar are made visible together when a save passes validation, and are hidden
     * again by whichever reply handler ends the save.
     */
    private View blackView;
    private ProgressBar proBar;

    /**
     * Each text is written to the draft on every edit under the keys sbh, ddh and yhbh. ddh must
     * begin with d or D and yhbh with h or H; that first letter is stripped before posting.
     */
    private EditText edit_sbh, edit_ddh, edit_yhbh;//设备号,打点号,用户编号
    /**
     * Each group's listener turns the checked button into a code string and keeps it both in its
     * field and in the draft.
     */
    private RadioGroup cglxRadiogroup, gcqkRadiogroup,sfczRadiogroup,gcnfRadiogroup;//抄管类型,改造情况,是否常住,改造年份
    private RadioButton cglx_bu1,cglx_bu2,cglx_bu3,cglx_bu4,cglx_bu5;
    private RadioButton gcqk_bu1, gcqk_bu2, gcqk_bu3,gcqk_bu4, gcqk_bu5;
    private RadioButton sfcz_bu1, sfcz_bu2;
    private RadioButton gcnf_bu1, gcnf_bu2, gcnf_bu3,gcnf_bu4, gcnf_bu5;

    /**
     * Each box mirrors its state into the matching coxNstr field and into the draft key boxN, with
     * N from 1 to 11.
     */
    private CheckBox cbox1,cbox2,cbox3,cbox4,cbox5,cbox6,cbox7,cbox8,cbox9,cbox10,cbox11;//问题
    /**
     * imageV1 to imageV6 are the six photo slots: tapping one opens the camera for that slot.
     * imageS1 to imageS6 are their delete icons, made visible only once the slot holds a photo.
     */
    private ImageView imageV1,imageV2,imageV3,imageV4,imageV5,imageV6;
    private ImageView imageS1,imageS2,imageS3,imageS4,imageS5,imageS6;
    /**
     * The remark text is saved to the draft under the key bz and posted as remark.
     */
    private EditText edit_bz;
    private Button bu_save;//备注,保存

    /**
     * Read from the login preferences under the key userid; it is an empty string if that key is
     * absent, and it is sent as parameter u.
     */
    private String uid;
    /**
     * The draft store for this xiang and cun. Every listener writes through hcEditor with a
     * synchronous commit, so each value is on disk before the next event is handled.
     */
    private SharedPreferences hcShare;//储存
    private SharedPreferences.Editor hcEditor;
    /**
     * The server base. FileUploadServlet and upload_url are appended to it directly, with no
     * separator added in between.
     */
    private String fuwuqi_url;
    /**
     * The record endpoint, relative to fuwuqi_url.
     */
    private String upload_url = "wxCgXinxi.do";

    /**
     * Copied from the Intent extras. xiang and cun also name the draft file, and code is posted as
     * area_code.
     */
    private String xiang, cun, code;
    /**
     * Empty until the user picks an option. Save refuses to go on while any of these four codes is
     * still empty.
     */
    private String cglxbz = "";
    private String gcqkbz = "";//1-新建，2-自改，3-已改，4-销户，5-未建
    private String sfczbz = "";//1-是，2-否
    /**
     * The year is stored as its own text, e.g. "2018", and parsed back to an int when the draft is
     * restored.
     */
    private String gcnfbz = "";//2016-2020
    /**
     * Each flag is "0" or "1". All eleven are posted as one value, joined by $ in box order.
     */
    private String cox1str = "0";//1-有问题
    private String cox2str = "0";//1-有问题
    private String cox3str = "0";//1-有问题
    private String cox4str = "0";//1-有问题
    private String cox5str = "0";//1-有问题
    private String cox6str = "0";//1-有问题
    private String cox7str = "0";//1-有问题
    private String cox8str = "0";//1-有问题
    private String cox9str = "0";//1-有问题
    private String cox10str = "0";//1-有问题
    private String cox11str = "0";//1-有问题

    /**
     * The slot, 0 to 5, of the capture in progress. onClick sets it before paizhaofun, and
     * onActivityResult reads it to decide which slot receives the result.
     */
    private int index;
    /**
     * The file name of the capture in progress. onActivityResult rebuilds the full path from
     * camera_path and this name.
     */
    private String photo_name;
    /**
     * The folder the camera writes into, on external storage; paizhaofun creates it if it is
     * missing.
     */
    private String camera_path= Environment.getExternalStorageDirectory()+"/zj_image";
    /**
     * The local file path for each slot, or an empty string for an empty slot. The draft's photos
     * key stores this array, and the photo-count check counts its non-empty entries.
     */
    private String[] imageArr = {"","","","","",""};
    /**
     * The server-side name for each slot, taken from the second comma field of each upload reply
     * and posted in photos. It is cleared together with imageArr when a slot is deleted and is
     * never written to the draft, so after a restart every restored photo is uploaded again.
     */
    private String[] upImageArr = {"","","","","",""};
    /**
     * Next slot to upload. 6 means no upload is pending. After any server reply it stays at 6, so
     * a later save posts the record again with the names already in upImageArr and uploads only
     * photos taken since. A failed photo upload leaves it unchanged, so a retry resumes at that
     * slot.
     */
    private int upindex=0;


    /**
     * Finds every view and registers every listener before restoring the draft. Because of that
     * order, the setText, check and setChecked calls made while restoring fire the listeners,
     * which write the same values straight back into the draft.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds the content; the
        // platform rejects the request after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixiancesuotianbaoshuju);

        PublicClass pc=new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        SharedPreferences share1 = getSharedPreferences("rgzjzhlogin_success",  Activity.MODE_PRIVATE);//保存的用户名
        uid =share1.getString("userid", "" );

        // A missing extra leaves its field null. String concatenation then puts the text null into
        // the draft name, and that text is also what gets posted.
        Intent ii = getIntent();
        xiang = ii.getStringExtra("xiang");
        cun = ii.getStringExtra("cun");
        code = ii.getStringExtra("code");

        // A separate draft file exists for each xiang and cun pair, so records in progress for
        // different locations do not overwrite each other.
        hcShare = getSharedPreferences("weixiancesuo"+xiang+"-"+cun, MODE_PRIVATE);//保存到本地文件
        hcEditor = hcShare.edit();

        blackImage = (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.blackview);
        proBar = (ProgressBar) findViewById(R.id.probar);
        edit_sbh = (EditText) findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh = (EditText) findViewById(R.id.tianbaoshuju_dadinahao);
        edit_yhbh = (EditText) findViewById(R.id.tianbaoshuju_yonghubianhao);
        cglxRadiogroup = (RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup);
        gcqkRadiogroup = (RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup2);
        sfczRadiogroup = (RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup3);
        gcnfRadiogroup = (RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup4);
        cbox1 = (CheckBox) findViewById(R.id.tianbaoshuju_wt1);
        cbox2 = (CheckBox) findViewById(R.id.tianbaoshuju_wt2);
        cbox3 = (CheckBox) findViewById(R.id.tianbaoshuju_wt3);
        cbox4 = (CheckBox) findViewById(R.id.tianbaoshuju_wt4);
        cbox5 = (CheckBox) findViewById(R.id.tianbaoshuju_wt5);
        cbox6 = (CheckBox) findViewById(R.id.tianbaoshuju_wt6);
        cbox7 = (CheckBox) findViewById(R.id.tianbaoshuju_wt7);
        cbox8 = (CheckBox) findViewById(R.id.tianbaoshuju_wt8);
        cbox9 = (CheckBox) findViewById(R.id.tianbaoshuju_wt9);
        cbox10 = (CheckBox) findViewById(R.id.tianbaoshuju_wt10);
        cbox11 = (CheckBox) findViewById(R.id.tianbaoshuju_wt11);
        cglx_bu1 = (RadioButton) findViewById(R.id.tianbaoshuju_cglx1);
        cglx_bu2 = (RadioButton) findViewById(R.id.tianbaoshuju_cglx2);
        cglx_bu3 = (RadioButton) findViewById(R.id.tianbaoshuju_cglx3);
        cglx_bu4 = (RadioButton) findViewById(R.id.tianbaoshuju_cglx4);
        cglx_bu5 = (RadioButton) findViewById(R.id.tianbaoshuju_cglx5);
        gcqk_bu1 = (RadioButton) findViewById(R.id.tianbaoshuju_qk1);
        gcqk_bu2 = (RadioButton) findViewById(R.id.tianbaoshuju_qk2);
        gcqk_bu3 = (RadioButton) findViewById(R.id.tianbaoshuju_qk3);
        gcqk_bu4 = (RadioButton) findViewById(R.id.tianbaoshuju_qk4);
        gcqk_bu5 = (RadioButton) findViewById(R.id.tianbaoshuju_qk5);
        sfcz_bu1 = (RadioButton) findViewById(R.id.tianbaoshuju_sfcz1);
        sfcz_bu2 = (RadioButton) findViewById(R.id.tianbaoshuju_sfcz2);
        gcnf_bu1 = (RadioButton) findViewById(R.id.tianbaoshuju_nf1);
        gcnf_bu2 = (RadioButton) findViewById(R.id.tianbaoshuju_nf2);
        gcnf_bu3 = (RadioButton) findViewById(R.id.tianbaoshuju_nf3);
        gcnf_bu4 = (RadioButton) findViewById(R.id.tianbaoshuju_nf4);
        gcnf_bu5 = (RadioButton) findViewById(R.id.tianbaoshuju_nf5);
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

        //改造年份
        gcnfRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.tianbaoshuju_nf1://2016
                        gcnfbz = "2016";
                        break;
                    case R.id.tianbaoshuju_nf2://2017
                        gcnfbz = "2017";
                        break;
                    case R.id.tianbaoshuju_nf3://2018
                        gcnfbz = "2018";
                        break;
                    case R.id.tianbaoshuju_nf4://2019
                        gcnfbz = "2019";
                        break;
                    case R.id.tianbaoshuju_nf5://2020
                        gcnfbz = "2020";
                        break;
                }
                hcEditor.putString("gcnf", gcnfbz);
                hcEditor.commit();
            }
        });
        //抄管类型
        cglxRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.tianbaoshuju_cglx1:
                        cglxbz = "1";
                        break;
                    case R.id.tianbaoshuju_cglx2:
                        cglxbz = "2";
                        break;
                    case R.id.tianbaoshuju_cglx3://水冲式
                        cglxbz = "3";
                        break;
                    case R.id.tianbaoshuju_cglx4://三联通
                        cglxbz = "4";
                        break;
                    case R.id.tianbaoshuju_cglx5://其它
                        cglxbz = "5";
                        break;
                }
                hcEditor.putString("cglx", cglxbz);
                hcEditor.commit();
            }
        });
        //是否常住
        sfczRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.tianbaoshuju_sfcz1://是
                        sfczbz = "1";
                        break;
                    case R.id.tianbaoshuju_sfcz2://否
                        sfczbz = "2";
                        break;
                }
                hcEditor.putString("sfcz", sfczbz);
                hcEditor.commit();
            }
        });
        //改造情况
        gcqkRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.tianbaoshuju_qk1://新建
                        gcqkbz = "1";
                        break;
                    case R.id.tianbaoshuju_qk2://自改
                        gcqkbz = "2";
                        break;
                    case R.id.tianbaoshuju_qk3://已改
                        gcqkbz = "3";
                        break;
                    case R.id.tianbaoshuju_qk4://销户
                        gcqkbz = "4";
                        break;
                    case R.id.tianbaoshuju_qk5://未建
                        gcqkbz = "5";
                        break;
                }
                hcEditor.putString("gcqk", gcqkbz);
                hcEditor.commit();
            }
        });

        //问题点
        cbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox1str = "1";
                }else{
                    cox1str = "0";
                }
                hcEditor.putString("box1", cox1str);
                hcEditor.commit();
            }
        });
        cbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox2str = "1";
                }else{
                    cox2str = "0";
                }
                hcEditor.putString("box2", cox2str);
                hcEditor.commit();
            }
        });
        cbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox3str = "1";
                }else{
                    cox3str = "0";
                }
                hcEditor.putString("box3", cox3str);
                hcEditor.commit();
            }
        });
        cbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox4str = "1";
                }else{
                    cox4str = "0";
                }
                hcEditor.putString("box4", cox4str);
                hcEditor.commit();
            }
        });
        cbox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox5str = "1";
                }else{
                    cox5str = "0";
                }
                hcEditor.putString("box5", cox5str);
                hcEditor.commit();
            }
        });
        cbox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox6str = "1";
                }else{
                    cox6str = "0";
                }
                hcEditor.putString("box6", cox6str);
                hcEditor.commit();
            }
        });
        cbox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox7str = "1";
                }else{
                    cox7str = "0";
                }
                hcEditor.putString("box7", cox7str);
                hcEditor.commit();
            }
        });
        cbox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox8str = "1";
                }else{
                    cox8str = "0";
                }
                hcEditor.putString("box8", cox8str);
                hcEditor.commit();
            }
        });
        cbox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox9str = "1";
                }else{
                    cox9str = "0";
                }
                hcEditor.putString("box9", cox9str);
                hcEditor.commit();
            }
        });
        cbox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox10str = "1";
                }else{
                    cox10str = "0";
                }
                hcEditor.putString("box10", cox10str);
                hcEditor.commit();
            }
        });
        cbox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cox11str = "1";
                }else{
                    cox11str = "0";
                }
                hcEditor.putString("box11", cox11str);
                hcEditor.commit();
            }
        });

        // afterTextChanged stores the whole current text after every keystroke. The three watchers
        // below do the same for ddh, yhbh and bz.
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("sbh", edit_sbh.getText().toString());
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
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ddh", edit_ddh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_yhbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("yhbh", edit_yhbh.getText().toString());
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
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("bz", edit_bz.getText().toString());
                hcEditor.commit();
            }
        });

        //缓存赋值处理
        if(!hcShare.getString("sbh","").equals("")){
            edit_sbh.setText(hcShare.getString("sbh",""));
        }
        if(!hcShare.getString("ddh","").equals("")){
            edit_ddh.setText(hcShare.getString("ddh",""));
        }
        if(!hcShare.getString("yhbh","").equals("")){
            edit_yhbh.setText(hcShare.getString("yhbh",""));
        }
        //是否常住
        if(!hcShare.getString("sfcz","").equals("")){
            sfczbz = hcShare.getString("sfcz","");
            // parseInt only receives codes that the listeners wrote. A stored value that matches
            // no case leaves the group unchecked, while sfczbz still holds that value and so
            // passes the empty check at save time.
            Integer id = Integer.parseInt(sfczbz);
            switch (id){
                case 1://是
                    sfczRadiogroup.check(sfcz_bu1.getId());
                    break;
                case 2://否
                    sfczRadiogroup.check(sfcz_bu2.getId());
                    break;
            }
        }
        //改造年份
        if(!hcShare.getString("gcnf","").equals("")){
            // The stored year is parsed as an int, so "2018" becomes 2018 and checks the third
            // button.
            gcnfbz = hcShare.getString("gcnf","");
            Integer id = Integer.parseInt(gcnfbz);
            switch (id){
                case 2016://2016
                    gcnfRadiogroup.check(gcnf_bu1.getId());
                    break;
                case 2017://2017
                    gcnfRadiogroup.check(gcnf_bu2.getId());
                    break;
                case 2018://2018
                    gcnfRadiogroup.check(gcnf_bu3.getId());
                    break;
                case 2019://2019
                    gcnfRadiogroup.check(gcnf_bu4.getId());
                    break;
                case 2020://2020
                    gcnfRadiogroup.check(gcnf_bu5.getId());
                    break;
            }
        }
        //抄管类型
        if(!hcShare.getString("cglx","").equals("")){
            // Restored the same way as the case codes below: the field takes the stored code, and
            // the matching button is checked.
            cglxbz= hcShare.getString("cglx","");
            Integer id = Integer.parseInt(cglxbz);
            switch (id){
                case 1:
                    cglxRadiogroup.check(cglx_bu1.getId());
                    break;
                case 2:
                    cglxRadiogroup.check(cglx_bu2.getId());
                    break;
                case 3://水冲式
                    cglxRadiogroup.check(cglx_bu3.getId());
                    break;
                case 4://三联通
                    cglxRadiogroup.check(cglx_bu4.getId());
                    break;
                case 5://其它
                    cglxRadiogroup.check(cglx_bu5.getId());
                    break;
            }
        }
        //改造情况
        if(!hcShare.getString("gcqk","").equals("")){
            gcqkbz= hcShare.getString("gcqk","");
            Integer id = Integer.parseInt(gcqkbz);
            switch (id){
                case 1://新建
                    gcqkRadiogroup.check(gcqk_bu1.getId());
                    break;
                case 2://自改
                    gcqkRadiogroup.check(gcqk_bu2.getId());
                    break;
                case 3://已改
                    gcqkRadiogroup.check(gcqk_bu3.getId());
                    break;
                case 4://销户
                    gcqkRadiogroup.check(gcqk_bu4.getId());
                    break;
                case 5://未建
                    gcqkRadiogroup.check(gcqk_bu5.getId());
                    break;
            }
        }

        //checkbox赋值
        if(!hcShare.getString("box1","").equals("")){
            cox1str= hcShare.getString("box1","");
            if(cox1str.equals("1")){
                cbox1.setChecked(true);
            }
        }
        if(!hcShare.getString("box2","").equals("")){
            cox2str= hcShare.getString("box2","");
            if(cox2str.equals("1")){
                cbox2.setChecked(true);
            }
        }
        if(!hcShare.getString("box3","").equals("")){
            cox3str= hcShare.getString("box3","");
            if(cox3str.equals("1")){
                cbox3.setChecked(true);
            }
        }
        if(!hcShare.getString("box4","").equals("")){
            cox4str= hcShare.getString("box4","");
            if(cox4str.equals("1")){
                cbox4.setChecked(true);
            }
        }
        if(!hcShare.getString("box5","").equals("")){
            cox5str= hcShare.getString("box5","");
            if(cox5str.equals("1")){
                cbox5.setChecked(true);
            }
        }
        if(!hcShare.getString("box6","").equals("")){
            cox6str= hcShare.getString("box6","");
            if(cox6str.equals("1")){
                cbox6.setChecked(true);
            }
        }
        if(!hcShare.getString("box7","").equals("")){
            cox7str= hcShare.getString("box7","");
            if(cox7str.equals("1")){
                cbox7.setChecked(true);
            }
        }
        if(!hcShare.getString("box8","").equals("")){
            cox8str= hcShare.getString("box8","");
            if(cox8str.equals("1")){
                cbox8.setChecked(true);
            }
        }
        if(!hcShare.getString("box9","").equals("")){
            cox9str= hcShare.getString("box9","");
            if(cox9str.equals("1")){
                cbox9.setChecked(true);
            }
        }
        if(!hcShare.getString("box10","").equals("")){
            cox10str= hcShare.getString("box10","");
            if(cox10str.equals("1")){
                cbox10.setChecked(true);
            }
        }
        if(!hcShare.getString("box11","").equals("")){
            cox11str= hcShare.getString("box11","");
            if(cox11str.equals("1")){
                cbox11.setChecked(true);
            }
        }

        // The remark is restored last among the text fields. Its watcher writes the same text back
        // into the draft.
        if(!hcShare.getString("bz","").equals("")){
            edit_bz.setText(hcShare.getString("bz",""));
        }

        //处理照片的问题
        if(!hcShare.getString("photos","").equals("")){
            String[] aa = hcShare.getString("photos","").split("[$]");
            // Only imageArr is refilled. upImageArr and upindex keep their initial values, so the
            // first save after a restore uploads every restored photo, starting from slot 0.
            for(int i=0;i<aa.length;i++){
                if(aa[i].equals("0")){
                    imageArr[i]="";
                }else{
                    imageArr[i]=aa[i];
                    switch (i){
                        case 0:
                            // compressImageFromFile2 decodes at half size. If the file is gone it
                            // returns null, yet the slot still shows its delete icon and keeps its
                            // path in imageArr.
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
        switch (view.getId()) {
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_image1:
                // index must be set before the camera starts, because the result arrives later in
                // onActivityResult and is placed by this field.
                index=0;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image1_shan:
                // Clearing a slot forgets the path and any uploaded name. The photo file on disk is
                // left in place.
                imageArr[0] = "";
                upImageArr[0] = "";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);

                // Rebuilds the draft's photos value from all six slots, in the same form onCreate
                // parses: $-joined, with "0" for an empty slot. Each of the other delete cases
                // repeats this for its own slot.
                String zhStr="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr = "0";
                        }else{
                            zhStr = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr +="$0";
                        }else{
                            zhStr +="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image2:
                index=1;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image2_shan:
                // Same handling as slot 0, applied to slot 1. upindex is left as it is; when a
                // save scans forward from it, empty slots are skipped.
                imageArr[1] = "";
                upImageArr[1] = "";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);

                String zhStr2="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr2 = "0";
                        }else{
                            zhStr2 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr2 +="$0";
                        }else{
                            zhStr2 +="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr2);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image3:
                index=2;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image3_shan:
                imageArr[2] = "";
                upImageArr[2] = "";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);

                String zhStr3="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr3 = "0";
                        }else{
                            zhStr3 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr3 +="$0";
                        }else{
                            zhStr3 +="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr3);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image4:
                index=3;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image4_shan:
                imageArr[3] = "";
                upImageArr[3] = "";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);

                String zhStr4="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr4 = "0";
                        }else{
                            zhStr4 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr4 +="$0";
                        }else{
                            zhStr4 +="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr4);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image5:
                index=4;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image5_shan:
                imageArr[4] = "";
                upImageArr[4] = "";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);

                String zhStr5="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr5 = "0";
                        }else{
                            zhStr5 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr5 +="$0";
                        }else{
                            zhStr5 +="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr5);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image6:
                index=5;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image6_shan:
                imageArr[5] = "";
                upImageArr[5] = "";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);

                String zhStr6="";
                for(int i=0;i<imageArr.length;i++){
                    if(i==0){
                        if(imageArr[i].equals("")){
                            zhStr6 = "0";
                        }else{
                            zhStr6 = imageArr[i];
                        }
                    }else{
                        if(imageArr[i].equals("")){
                            zhStr6 +="$0";
                        }else{
                            zhStr6 +="$"+imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr6);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_savebutton:
                // Checks run in a fixed order and stop at the first failure, showing a toast.
                // Nothing is uploaded unless every check passes, and the overlay only appears
                // after the last check.
                if(!isNetConnected(this)){
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edit_sbh.getText().toString().length()==0){
                    Toast.makeText(this, "请输入设备号", Toast.LENGTH_LONG).show();
                    return;
                }
                if(edit_ddh.getText().toString().length()==0){
                    Toast.makeText(this, "请输入打点号", Toast.LENGTH_LONG).show();
                    return;
                }
                // Both indexOf calls differing from 0 means the first character is neither d nor
                // D. For example, "D15" passes and is later posted as "15", while "15" is
                // rejected.
                if(edit_ddh.getText().toString().indexOf("d")!=0&&edit_ddh.getText().toString().indexOf("D")!=0){
                    Toast.makeText(this, "输入的打点号不对", Toast.LENGTH_LONG).show();
                    return;
                }
                if(edit_yhbh.getText().toString().length()==0){
                    Toast.makeText(this, "请输入用户户编号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The same first-letter rule applies to the user number, with h or H. For example,
                // "h207" is posted as "207".
                if(edit_yhbh.getText().toString().indexOf("h")!=0&&edit_yhbh.getText().toString().indexOf("H")!=0){
                    Toast.makeText(this, "输入的用户编号不对", Toast.LENGTH_LONG).show();
                    return;
                }
                if(sfczbz.equals("")){
                    Toast.makeText(this, "请选择是否常住", Toast.LENGTH_LONG).show();
                    return;
                }
                if(gcnfbz.equals("")){
                    Toast.makeText(this, "请选择厕改年份", Toast.LENGTH_LONG).show();
                    return;
                }
                if(gcqkbz.equals("")){
                    Toast.makeText(this, "请选择改厕情况", Toast.LENGTH_LONG).show();
                    return;
                }
                if(cglxbz.equals("")){
                    Toast.makeText(this, "请选择厕改类型", Toast.LENGTH_LONG).show();
                    return;
                }
                // Case code 2 must be paired with type 3 or 5, and every other case code must
                // avoid 3 and 5. For example, case 1 with type 3 is rejected, and so is case 2
                // with type 1.
                if(gcqkbz.equals("2")&&!cglxbz.equals("3")&&!cglxbz.equals("5")){
                    Toast.makeText(this, "自改,厕改类型请选水冲式或其他", Toast.LENGTH_LONG).show();
                    return;
                }
                if(!gcqkbz.equals("2")&&(cglxbz.equals("3")||cglxbz.equals("5"))){
                    Toast.makeText(this, "非自改,厕改类型请选双翁、三格型或三联通式", Toast.LENGTH_LONG).show();
                    return;
                }
                // Counts the slots that currently hold a local path, whether or not they have been
                // uploaded already.
                int zpnum=0;
                for(int k=0;k<imageArr.length;k++){
                    if(!imageArr[k].equals("")){
                        zpnum++;
                    }
                }
                // Case code 3 needs at least four photos; every other case code needs at least
                // two.
                if(gcqkbz.equals("3")){
                    if(zpnum<4){
                        Toast.makeText(this, "已改,至少4张照片", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else {
                    if(zpnum<2){
                        Toast.makeText(this, "自改和未入户,至少2张照片", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The overlay stays up until one of the reply handlers hides it.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                //判断当前是否有需要上传的照片
                int i;
                for(i=upindex;i<imageArr.length;i++){
                    if(!imageArr[i].equals("")){
                        upindex=i;
                        break;
                    }
                }
                if(i!=6&&upindex!=6){
                    uploadImage();
                }else{
                    upJiBenXinXi();
                }
                break;
        }
    }

    //图片的处理函数
    private void paizhaofun(){
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path1 = new File(camera_path);
        if(!path1.exists()){
            path1.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name = "MT"+format.format(date)+".jpg";
        File file = new File(path1, photo_name);
        itent_pai.putExtra("orientation", 0);
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        WeiXianCeSuoTianBaoShuJuActivity.this.startActivityForResult(itent_pai, 102);
    }
    //上传图片
    private void uploadImage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url+"FileUploadServlet";
                File file=new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:"+res);
                // A reply equal to this fixed literal counts as a failure, and so does a reply
                // that does not split into exactly two comma fields. For example, "x,abc.jpg" is
                // accepted, and abc.jpg becomes the slot's server name.
                if(res.equals("重新上传")){
                    handler_pfail.sendEmptyMessage(2);
                }else{
                    final String[] arr = res.split(",");
                    if(arr.length==2){
                        Message mess=new Message();
                        // The whole reply is passed on, and handler_psucc splits it again on the
                        // main thread.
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
     * Created in a field initializer, so it is bound to the main thread's looper, and its
     * handleMessage runs there. It leaves upindex at the failed slot, so the next save starts with
     * that same photo.
     */
    private Handler handler_pfail = new Handler(){
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianCeSuoTianBaoShuJuActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        };
    };
    //上传图片数据
    private Handler handler_psucc = new Handler(){
        public void handleMessage(android.os.Message msg) {
            String res = (String) msg.obj;
            String[] arr = res.split(",");
            upImageArr[upindex] = arr[1];
            int i=upindex+1;
            for(i=upindex+1;i<imageArr.length;i++){
                if(!imageArr[i].equals("")){
                    upindex=i;
                    break;
                }
            }
            if(i==6){
                upindex=6;
                upJiBenXinXi();
            }else{
                uploadImage();
            }
        };
    };

    //提交基本信息
    private void upJiBenXinXi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url+upload_url;

                // photos carries the server names from upImageArr, not local paths, in the same
                // six-field form with "0" for an empty slot. For example, names n0 and n3 in slots
                // 0 and 3 give "n0$0$0$n3$0$0".
                String zhStr="";
                for(int i=0;i<upImageArr.length;i++){
                    if(i==0){
                        if(upImageArr[i].equals("")){
                            zhStr = "0";
                        }else{
                            zhStr = upImageArr[i];
                        }
                    }else{
                        if(upImageArr[i].equals("")){
                            zhStr +="$0";
                        }else{
                            zhStr +="$"+upImageArr[i];
                        }
                    }
                }

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m","save"));
                params.add(new BasicNameValuePair("xian","威县"));
                params.add(new BasicNameValuePair("xiang", xiang));
                params.add(new BasicNameValuePair("cun", cun));
                params.add(new BasicNameValuePair("area_code", code));
                params.add(new BasicNameValuePair("imei", edit_sbh.getText().toString()));
                // substring(1) drops the d/D or h/H prefix that the save checks required, so "D15"
                // is sent as "15".
                params.add(new BasicNameValuePair("dot", edit_ddh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("user_id", edit_yhbh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("is_permanent", sfczbz));
                params.add(new BasicNameValuePair("gzsj", gcnfbz));
                params.add(new BasicNameValuePair("cs_type", cglxbz));
                params.add(new BasicNameValuePair("cs_case", gcqkbz));
                // With only box 3 ticked this yields "0$0$1$0$0$0$0$0$0$0$0": eleven flags in box
                // order.
                params.add(new BasicNameValuePair("existing_problem", cox1str+"$"+cox2str+"$"+cox3str+"$"+cox4str+"$"+cox5str+"$"+cox6str+"$"+cox7str+"$"+cox8str+"$"+cox9str+"$"+cox10str+"$"+cox11str));
                params.add(new BasicNameValuePair("photos", zhStr));
                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
                // The fixed values m=save and id=0 are sent with every record from this screen.
                params.add(new BasicNameValuePair("id", "0"));
                params.add(new BasicNameValuePair("u", uid));
                //发送http请求
                HttpPostRequest postRe = new HttpPostRequest(WeiXianCeSuoTianBaoShuJuActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:"+result);
                // A null or empty reply goes to handler_null, and so does JSON parsing failure.
                // That includes a reply that has ztm but no msg, because getString throws
                // JSONException when the key is missing.
                if(result==null || result.length()==0){
                    handler_null.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject obj=new JSONObject(result);
                        if(!obj.has("ztm")){//ztm是服务器返回数据正常的标志
                            handler_ztm.sendEmptyMessage(1);
                        }else{
                            String msg = obj.getString("msg");
                            Message mess =new Message();
                            mess.obj = msg;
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
    /**
     * Hides the overlay and keeps both the draft and the photo names already uploaded, so pressing
     * save again only resends the record.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            Toast.makeText(WeiXianCeSuoTianBaoShuJuActivity.this, "后台错误,未知异常", Toast.LENGTH_SHORT).show();
        };
    };
    /**
     * Reached when the reply is JSON without ztm. The handling is the same as handler_null apart
     * from the toast text.
     */
    private Handler handler_ztm = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            Toast.makeText(WeiXianCeSuoTianBaoShuJuActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        };
    };
    /**
     * Only a msg exactly equal to this success literal clears the draft and closes the screen. Any
     * other msg is shown as a long toast, and the form stays as it is.
     */
    private Handler handler_data = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex=6;
            String ztmmsg = (String) msg.obj;
            if(ztmmsg.equals("操作成功!")){
                // Every draft key except sbh is blanked, so the device number carries over to the
                // next record for this location while everything else starts empty. onCreate
                // treats the blank values as unset.
                hcEditor.putString("ddh", "");
                hcEditor.putString("yhbh", "");
                hcEditor.putString("cglx", "");
                hcEditor.putString("gcqk", "");
                hcEditor.putString("sfcz", "");
                hcEditor.putString("gcnf", "");
                hcEditor.putString("box1", "");
                hcEditor.putString("box2", "");
                hcEditor.putString("box3", "");
                hcEditor.putString("box4", "");
                hcEditor.putString("box5", "");
                hcEditor.putString("box6", "");
                hcEditor.putString("box7", "");
                hcEditor.putString("box8", "");
                hcEditor.putString("box9", "");
                hcEditor.putString("box10", "");
                hcEditor.putString("box11", "");
                hcEditor.putString("bz", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(WeiXianCeSuoTianBaoShuJuActivity.this, ztmmsg, Toast.LENGTH_SHORT).show();

                // Result code 1 with an empty Intent tells the caller that a record was stored,
                // and finish follows immediately.
                Intent intent=new Intent();
                setResult(1, intent);
                finish();
            }else{
                Toast.makeText(WeiXianCeSuoTianBaoShuJuActivity.this, ztmmsg, Toast.LENGTH_LONG).show();
            }
        };
    };


    /**
     * Acts on any RESULT_OK regardless of the request code; 102 is the only request this activity
     * starts. A cancelled capture changes neither the slot nor the draft. On success the capture
     * is read back downsampled, converted to RGB_565 and rewritten over the same file as a JPEG at
     * quality 70, and that path is recorded in the current slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//大拍照
            // Without mounted external storage the capture cannot be read from camera_path, so the
            // result is dropped with a toast.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // A null bitmap, whether from an unreadable or a missing file, leaves the slot
            // untouched.
            Bitmap bit=compressImageFromFile(camera_path + "/" + photo_name);
            if (bit == null) {
                return;
            }
            // A mutable RGB_565 copy is kept for display and re-encoding, which lets the decoded
            // original be recycled straight away.
            Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc();
            }
            File dir = new File(camera_path);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Overwrites the camera's file in place, so the stored photo and the later upload use
            // the reduced image instead of the camera's full-size one. If writing fails, only a
            // stack trace is printed and the path is still recorded below.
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

            // Lowering upindex to this slot makes the next save upload from here onward, which
            // also resends any filled slots after it. A slot above upindex needs no change,
            // because the forward scan reaches it anyway.
            imageArr[index] = camera_path + "/" + photo_name;
            if (index < upindex) {
                upindex = index;
            }
            switch (index) {
                case 0:
                    // The old bitmap is detached before the new one is shown.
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
            // Persists all six paths in the $-joined form, with "0" for empty, so the new photo
            // reappears if the screen is reopened.
            String zhStr="";
            for(int i=0;i<imageArr.length;i++){
                if(i==0){
                    if(imageArr[i].equals("")){
                        zhStr = "0";
                    }else{
                        zhStr = imageArr[i];
                    }
                }else{
                    if(imageArr[i].equals("")){
                        zhStr +="$0";
                    }else{
                        zhStr +="$"+imageArr[i];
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
    //图片压缩
    private Bitmap compressImageFromFile(String srcPath) {
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);
            int w = 640;
            int h =480;
            // A taller-than-wide image divides its height by 640 and its width by 480; otherwise
            // the height is divided by 480 and the width by 640.
            if(newOpts.outHeight>newOpts.outWidth){
                h = (int) Math.ceil(newOpts.outHeight / 640);
                w = (int) Math.ceil(newOpts.outWidth / 480);
            }else{
                h = (int) Math.ceil(newOpts.outHeight / 480);
                w = (int) Math.ceil(newOpts.outWidth / 640);
            }
            int be = 0;
            // The smaller of the two ratios wins, so neither side is reduced below its target by
            // more than that ratio allows.
            if (h >= w) {
                be = w;
            } else {
                be = h;
            }
            MyLog.e("tag","压缩比率:"+be);
            // A ratio of 0, as for a 400x300 image, where 300/480 and 400/640 are both 0, falls
            // back to a sample size of 3.
            if (be > 0) {
                newOpts.inSampleSize = be;
            } else {
                newOpts.inSampleSize = 3;
            }
            // RGB_565 stores two bytes per pixel, which is half the memory of the default
            // four-byte format.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;
            FileInputStream is = new FileInputStream(srcPath);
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
     * Decodes at a fixed sample size of 2 in RGB_565 for the thumbnails restored in onCreate.
     * Unlike compressImageFromFile, it does not look at the image size first. Returns null when
     * the file cannot be opened.
     */
    private Bitmap compressImageFromFile2(String srcPath) {
        try {
            InputStream is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is,null,newOpts);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * 判断当前网络是否已连接
     * @param context 上下文环境
     * @return
     */
    public boolean isNetConnected(Context context){
        if(context!=null){
            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if(mNetInfo!=null && mNetInfo.isConnected()){
                return mNetInfo.isAvailable();// 数据网络或WIFI网络
            }
        }

        return false;
    }
}
