/*
 * Edits one stored record: it loads the record by the id passed in the Intent, then fills a form
 * of three text fields, four radio groups, eleven problem checkboxes, a remark and six photo
 * slots, and posts the edited form back. Each edit is committed at once to a SharedPreferences
 * draft kept per xiang, cun and id, and on load a non-empty draft value wins over the server
 * value. Network calls run on plain threads and report to main-thread Handlers, which share index,
 * upindex and upimageindex. Loading runs httpYTBData, handler_hqsuc, then one httpImageBitMap per
 * stored photo ID; saving runs uploadImage and handler_psucc per pending local photo, then
 * upJiBenXinXi and handler_data.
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
 * Registered as the click listener for the back arrow, the six photo previews, their six delete
 * icons and the save button; onClick dispatches on the view id.
 */
public class WeiXianCeSuoTianBaoXiangQingActivity extends Activity implements View.OnClickListener{
	/**
	 * Path appended to fuwuqi_url for both the findInfo load and the save post; photo uploads go
	 * to FileUploadServlet on the same base instead.
	 */
	private String upload_url="wxCgXinxi.do";			//接口地址的结尾
	private ImageView blackImage;						//返回按钮
	private View blackView;								//透明背景色
	private ProgressBar proBar;							//进度条
	private EditText edit_sbh,edit_ddh,edit_yhbh,edit_bz;//设备号  打点号  用户编号    备注
	private RadioGroup cglxRadiogroup,gcqkRadiogroup,sfczRadiogroup,gcnfRadiogroup;//厕改类型，改厕情况，是否常住，改造年份
	private RadioButton cglx_bu1,cglx_bu2,cglx_bu3,cglx_bu4,cglx_bu5;//厕改类型
	private RadioButton gcqk_bu1,gcqk_bu2,gcqk_bu3,gcqk_bu4,gcqk_bu5;//改厕情况
	private RadioButton sfcz_bu1,sfcz_bu2;//是否常驻
	private RadioButton gcnf_bu1,gcnf_bu2,gcnf_bu3,gcnf_bu4,gcnf_bu5;//改造年份    2016年至2020年
	private CheckBox cbox1,cbox2,cbox3,cbox4,cbox5,cbox6,cbox7,cbox8,cbox9,cbox10,cbox11;//存在问题
	private ImageView imageV1,imageV2,imageV3,imageV4,imageV5,imageV6;//六张图片的预览图
	private ImageView imageS1,imageS2,imageS3,imageS4,imageS5,imageS6;//六张图片的删除图标
	private Button bu_save;											//保存按钮
	
	private PublicClass publicC;			//公共类
	private String fuwuqi_url;				//服务器地址
	private String xiang;					//乡
	private String cun;						//村
	private String code;					//地区编码
	private String cid;						//记录ID
	/**
	 * Built in onCreate from fuwuqi_url with its path dropped; httpImageBitMap appends
	 * publicC.SERVERPHOTO and a photo ID to it.
	 */
	private String gd_fuwuqi;				//读取照片用的服务器根地址
	
	/**
	 * Directory where camera shots are written and then recompressed in place; paizhaofun creates
	 * it when absent.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * Name of the most recent shot, set by paizhaofun and read back in onActivityResult; a second
	 * paizhaofun before the result arrives replaces it.
	 */
	private String photo_name;
	
	/**
	 * Draft store for this record; the editor below is shared by every listener and handler, and
	 * each write is followed directly by commit().
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	private String uid;
	/**
	 * Photo slot 0 to 5 chosen by the last preview tap; onActivityResult uses it to pick the array
	 * entry and the ImageView that receive the new shot.
	 */
	private int index;				
	
	/**
	 * These four codes stay "" until a button is chosen or restored, and save refuses to proceed
	 * while any of them is "". The listeners set cglxbz and gcqkbz to "1".."5", sfczbz to "1" or
	 * "2", and gcnfbz to a year string.
	 */
	private String cglxbz="";		//厕改类型的标志
	private String gcqkbz="";		//改厕情况的标志
	private String sfczbz="";		//是否常驻
	private String gcnfbz="";		//改造年份项
	/**
	 * Eleven "0"/"1" flags, joined in order with "$" into the existing_problem parameter and
	 * restored from the same string on load.
	 */
	private String cox1str="0";		//问题1的 0未选 1选中
	private String cox2str="0";		//问题2的 0未选 1选中
	private String cox3str="0";		//问题3的 0未选 1选中
	private String cox4str="0";		//问题4的 0未选 1选中
	private String cox5str="0";		//问题5的 0未选 1选中
	private String cox6str="0";		//问题6的 0未选 1选中
	private String cox7str="0";		//问题7的 0未选 1选中
	private String cox8str="0";		//问题8的 0未选 1选中
	private String cox9str="0";		//问题9的 0未选 1选中
	private String cox10str="0";	//问题10的 0未选 1选中
	private String cox11str="0";	//问题11的 0未选 1选中
	
	/**
	 * Local file paths of photos awaiting upload, one per slot, with "" for no local photo; once a
	 * file is uploaded the same slot of upImageArr receives its server ID.
	 */
	private String[] imageArr={"","","","","",""};		//存储六张图片的地址
	/**
	 * Filled from the server photos string on load and from upload replies; upJiBenXinXi sends it,
	 * with "0" for each empty slot.
	 */
	private String[] upImageArr={"","","","","",""};	//存储六张图片的ID唯一标示	若有则存储图片的唯一标示，若无则为空
	/**
	 * Ranges 0 to 6, where 6 means no photo is pending. The form handlers set it to 6 after each
	 * post, handler_pfail leaves it on the failed slot so the next save retries from there, and a
	 * new shot in a lower slot moves it down.
	 */
	private int upindex=0;								//当前上传图片的值//上一次点击保存时上传到哪里  upindex就上传到哪里
	
	private List<String> ytbList;	//已填表的List   顺序有影响 在handler里面 格式特殊
	/*ytbList add顺序
	 * 0、设备号	1、打点号	2、用户编号			3、厕改类型				4、改厕情况		5、存在问题		6、备注
	 * 7、是否常驻	8、改造年份
	 * */
	private boolean isRGCheckGcnf=false;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The no-title feature requested above takes effect because it is requested before this
        // setContentView.
        setContentView(R.layout.weixiancesuotianbaoshuju);
        publicC=new PublicClass();
        fuwuqi_url=publicC.TDFUWUQI;
        String[] one=fuwuqi_url.split("//");
        String[] two=one[1].split("/");
        gd_fuwuqi=one[0]+"//"+two[0]+"/";
        // uid falls back to "" when the login preferences hold no userid; it is sent as parameter
        // u on both the load and the save.
        uid=getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).getString("userid", "");
        Intent ii=getIntent();
        xiang=ii.getStringExtra("xiang");
        cun=ii.getStringExtra("cun");
        code=ii.getStringExtra("code");
        // code and cid are sent to the server unchanged; xiang, cun and cid also name the draft
        // file below, so each record keeps its own draft.
        cid=ii.getStringExtra("id");
        //初始化数据
        hcShare=getSharedPreferences("weixiancesuo"+xiang+"-"+cun+"-"+cid, Context.MODE_PRIVATE);
        // One editor serves every listener; commit() writes the draft synchronously on the main
        // thread after each change.
        hcEditor=hcShare.edit();
        blackImage=(ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView=findViewById(R.id.blackview);
        proBar=(ProgressBar) findViewById(R.id.probar);
        edit_sbh=(EditText) findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh=(EditText) findViewById(R.id.tianbaoshuju_dadinahao);
        edit_yhbh=(EditText) findViewById(R.id.tianbaoshuju_yonghubianhao);
        cglxRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup);
        gcqkRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup2);
        sfczRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup3);
        gcnfRadiogroup=(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup4);
        cbox1=(CheckBox) findViewById(R.id.tianbaoshuju_wt1);
        cbox2=(CheckBox) findViewById(R.id.tianbaoshuju_wt2);
        cbox3=(CheckBox) findViewById(R.id.tianbaoshuju_wt3);
        cbox4=(CheckBox) findViewById(R.id.tianbaoshuju_wt4);
        cbox5=(CheckBox) findViewById(R.id.tianbaoshuju_wt5);
        cbox6=(CheckBox) findViewById(R.id.tianbaoshuju_wt6);
        cbox7=(CheckBox) findViewById(R.id.tianbaoshuju_wt7);
        cbox8=(CheckBox) findViewById(R.id.tianbaoshuju_wt8);
        cbox9=(CheckBox) findViewById(R.id.tianbaoshuju_wt9);
        cbox10=(CheckBox) findViewById(R.id.tianbaoshuju_wt10);
        cbox11=(CheckBox) findViewById(R.id.tianbaoshuju_wt11);
        //==================================================================== 厕改类型RadioButton
        cglx_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_cglx1);
        cglx_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_cglx2);
        cglx_bu3=(RadioButton) findViewById(R.id.tianbaoshuju_cglx3);
        cglx_bu4=(RadioButton) findViewById(R.id.tianbaoshuju_cglx4);
        cglx_bu5=(RadioButton) findViewById(R.id.tianbaoshuju_cglx5);
        //==================================================================== 改厕情况RadioButton
        gcqk_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_qk1);
        gcqk_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_qk2);
        gcqk_bu3=(RadioButton) findViewById(R.id.tianbaoshuju_qk3);
        gcqk_bu4=(RadioButton) findViewById(R.id.tianbaoshuju_qk4);
        gcqk_bu5=(RadioButton) findViewById(R.id.tianbaoshuju_qk5);
        //====================================================================是否常驻
        sfcz_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_sfcz1);
        sfcz_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_sfcz2);
        
        gcnf_bu1=(RadioButton) findViewById(R.id.tianbaoshuju_nf1);
        gcnf_bu2=(RadioButton) findViewById(R.id.tianbaoshuju_nf2);
        gcnf_bu3=(RadioButton) findViewById(R.id.tianbaoshuju_nf3);
        gcnf_bu4=(RadioButton) findViewById(R.id.tianbaoshuju_nf4);
        gcnf_bu5=(RadioButton) findViewById(R.id.tianbaoshuju_nf5);
        
        imageV1=(ImageView) findViewById(R.id.tianbaoshuju_image1);
        imageV2=(ImageView) findViewById(R.id.tianbaoshuju_image2);
        imageV3=(ImageView) findViewById(R.id.tianbaoshuju_image3);
        imageV4=(ImageView) findViewById(R.id.tianbaoshuju_image4);
        imageV5=(ImageView) findViewById(R.id.tianbaoshuju_image5);
        imageV6=(ImageView) findViewById(R.id.tianbaoshuju_image6);
        
        imageS1=(ImageView) findViewById(R.id.tianbaoshuju_image1_shan);
        imageS2=(ImageView) findViewById(R.id.tianbaoshuju_image2_shan);
        imageS3=(ImageView) findViewById(R.id.tianbaoshuju_image3_shan);
        imageS4=(ImageView) findViewById(R.id.tianbaoshuju_image4_shan);
        imageS5=(ImageView) findViewById(R.id.tianbaoshuju_image5_shan);
        imageS6=(ImageView) findViewById(R.id.tianbaoshuju_image6_shan);
        
        edit_bz=(EditText) findViewById(R.id.tianbaoshuju_beizhuedit);
        bu_save=(Button) findViewById(R.id.tianbaoshuju_savebutton);
        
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
        // Year choices are ignored while isRGCheckGcnf is true. It starts false, so taps update
        // gcnfbz and the draft.
        gcnfRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (isRGCheckGcnf) {
					return;
				}
				switch (checkedId) {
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
					gcnfbz="2019";
					break;
				case R.id.tianbaoshuju_nf5:
					gcnfbz="2020";
					break;

				default:
					break;
				}
				hcEditor.putString("gcnf", gcnfbz);
				hcEditor.commit();
			}});
        // This and the following listeners map the checked button to a code and commit it to the
        // draft at once. RadioGroup.check(), setChecked() and setText() fire them as well, so when
        // handler_hqsuc restores the form, the restored values also land in the draft. An
        // unmatched id, such as -1 from a cleared group, keeps the previous code and commits it
        // again.
        cglxRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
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
					cglxbz="4";
					break;
				case R.id.tianbaoshuju_cglx5:
					cglxbz="5";
					break;

				default:
					break;
				}
				hcEditor.putString("cglx", cglxbz);
				hcEditor.commit();
			}});
        sfczRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tianbaoshuju_sfcz1:
					sfczbz="1";
					break;
				case R.id.tianbaoshuju_sfcz2:
					sfczbz="2";
					break;

				default:
					break;
				}
				hcEditor.putString("sfcz", sfczbz);
				hcEditor.commit();
			}});
        gcqkRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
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
					gcqkbz="4";
					break;
				case R.id.tianbaoshuju_qk5:
					gcqkbz="5";
					break;

				default:
					break;
				}
				hcEditor.putString("gcqk", gcqkbz);
				hcEditor.commit();
			}});
        // Each checkbox mirrors its state into its flag and draft key boxN, "1" when checked and
        // "0" when not, so the draft can tell an unchecked box from a key never written ("").
        cbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox1str="1";
				}else{
					cox1str="0";
				}
				hcEditor.putString("box1", cox1str);
				hcEditor.commit();
			}});
        cbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox2str="1";
				}else{
					cox2str="0";
				}
				hcEditor.putString("box2", cox2str);
				hcEditor.commit();
			}});
        cbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox3str="1";
				}else{
					cox3str="0";
				}
				hcEditor.putString("box3", cox3str);
				hcEditor.commit();
			}});
        cbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox4str="1";
				}else{
					cox4str="0";
				}
				hcEditor.putString("box4", cox4str);
				hcEditor.commit();
			}});
        cbox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox5str="1";
				}else{
					cox5str="0";
				}
				hcEditor.putString("box5", cox5str);
				hcEditor.commit();
			}});
        cbox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox6str="1";
				}else{
					cox6str="0";
				}
				hcEditor.putString("box6", cox6str);
				hcEditor.commit();
			}});
        cbox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox7str="1";
				}else{
					cox7str="0";
				}
				hcEditor.putString("box7", cox7str);
				hcEditor.commit();
			}});
        cbox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox8str="1";
				}else{
					cox8str="0";
				}
				hcEditor.putString("box8", cox8str);
				hcEditor.commit();
			}});
        cbox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox9str="1";
				}else{
					cox9str="0";
				}
				hcEditor.putString("box9", cox9str);
				hcEditor.commit();
			}});
        cbox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox10str="1";
				}else{
					cox10str="0";
				}
				hcEditor.putString("box10", cox10str);
				hcEditor.commit();
			}});
        cbox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox11str="1";
				}else{
					cox11str="0";
				}
				hcEditor.putString("box11", cox11str);
				hcEditor.commit();
			}});
        // The watchers save the full text of their field after every change, one commit per
        // keystroke, under keys sbh, ddh, yhbh and bz.
        edit_sbh.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("sbh", edit_sbh.getText().toString());
				hcEditor.commit();
			}});
        edit_ddh.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s,int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s,int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ddh", edit_ddh.getText().toString());
				hcEditor.commit();
			}});
        edit_yhbh.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("yhbh", edit_yhbh.getText().toString());
				hcEditor.commit();
			}});
        edit_bz.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count){}
			@Override
			public void afterTextChanged(Editable s){
				hcEditor.putString("bz", edit_bz.getText().toString());
				hcEditor.commit();
			}});
        // ytbList must exist before httpYTBData fills it on the worker thread; handler_hqsuc reads
        // it only after the success message.
        ytbList=new ArrayList<>();
        // The overlay and spinner stay up until one of the fetch handlers hides them. Without a
        // network connection no fetch starts, so they are hidden again at once.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        if(!isNetConnected(this)){
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,"请连接网络", Toast.LENGTH_LONG).show();
        }else{
           httpYTBData();
        }
	}
	
	/**
	 * Slot taps come in pairs: a preview tap records the slot in index and opens the camera, while
	 * a delete tap clears both arrays for that slot, restores the placeholder and rewrites the
	 * photos draft.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tianbaoshuju_fanhui:
			WeiXianCeSuoTianBaoXiangQingActivity.this.finish();
			break;
		case R.id.tianbaoshuju_image1:
			index=0;
			paizhaofun();
			break;
		case R.id.tianbaoshuju_image1_shan:
			imageArr[0]="";			//之所以不用"0"  是为了判断是否有照片
			// Clearing upImageArr drops the server ID too, so the next form post sends "0" for
			// this slot.
			upImageArr[0]="";
			imageV1.setImageBitmap(null);
			System.gc();
			imageV1.setImageResource(R.drawable.tupianjia3);
			imageS1.setVisibility(View.GONE);
			// The photos draft joins six entries with "$", writing "0" for an empty slot: with a
			// photo only in slot 1 the string is 0$p$0$0$0$0, where p is that file's path. The
			// restore code splits it on "$" again.
			String aa1="";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						aa1="0";
					}else{
						aa1=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						aa1=aa1+"$0";
					}else{
						aa1=aa1+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", aa1);
			hcEditor.commit();
			break;
		case R.id.tianbaoshuju_image2:
			index=1;
			paizhaofun();
			break;
		case R.id.tianbaoshuju_image2_shan:
			imageArr[1]="";
			upImageArr[1]="";
			imageV2.setImageBitmap(null);
			System.gc();
			imageV2.setImageResource(R.drawable.tupianjia3);
			imageS2.setVisibility(View.GONE);
			String aa2="";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						aa2="0";
					}else{
						aa2=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						aa2=aa2+"$0";
					}else{
						aa2=aa2+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", aa2);
			hcEditor.commit();
			break;
		case R.id.tianbaoshuju_image3:
			index=2;
			paizhaofun();
			break;
		case R.id.tianbaoshuju_image3_shan:
			imageArr[2]="";
			upImageArr[2]="";
			imageV3.setImageBitmap(null);
			System.gc();
			imageV3.setImageResource(R.drawable.tupianjia3);
			imageS3.setVisibility(View.GONE);
			String aa3="";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						aa3="0";
					}else{
						aa3=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						aa3=aa3+"$0";
					}else{
						aa3=aa3+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", aa3);
			hcEditor.commit();
			break;
		case R.id.tianbaoshuju_image4:
			index=3;
			paizhaofun();
			break;
		case R.id.tianbaoshuju_image4_shan:
			imageArr[3]="";
			upImageArr[3]="";
			imageV4.setImageBitmap(null);
			System.gc();
			imageV4.setImageResource(R.drawable.tupianjia3);
			imageS4.setVisibility(View.GONE);
			String aa4="";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						aa4="0";
					}else{
						aa4=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						aa4=aa4+"$0";
					}else{
						aa4=aa4+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", aa4);
			hcEditor.commit();
			break;
		case R.id.tianbaoshuju_image5:
			index=4;
			paizhaofun();
			break;
		case R.id.tianbaoshuju_image5_shan:
			imageArr[4]="";
			upImageArr[4]="";
			imageV5.setImageBitmap(null);
			System.gc();
			imageV5.setImageResource(R.drawable.tupianjia3);
			imageS5.setVisibility(View.GONE);
			String aa5="";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						aa5="0";
					}else{
						aa5=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						aa5=aa5+"$0";
					}else{
						aa5=aa5+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", aa5);
			hcEditor.commit();
			break;
		case R.id.tianbaoshuju_image6:
			index=5;
			paizhaofun();
			break;
		case R.id.tianbaoshuju_image6_shan:
			imageArr[5]="";
			upImageArr[5]="";
			imageV6.setImageBitmap(null);
			System.gc();
			imageV6.setImageResource(R.drawable.tupianjia3);
			imageS6.setVisibility(View.GONE);
			String aa6="";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						aa6="0";
					}else{
						aa6=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						aa6=aa6+"$0";
					}else{
						aa6=aa6+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", aa6);
			hcEditor.commit();
			break;
		// Checks run in a fixed order, and the first failure shows a toast and returns before the
		// overlay is shown and before anything is sent.
		case R.id.tianbaoshuju_savebutton:
			if (!isNetConnected(this)) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_sbh.getText().toString().length()==0) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请输入设备号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_ddh.getText().toString().length()==0) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请输入打点号", Toast.LENGTH_SHORT).show();
				return;
			}
			// indexOf("d")!=0 rejects a dot number that does not start with "d"; upJiBenXinXi
			// strips that first character with substring(1), so "d17" is sent as "17" and a bare
			// "d" is sent as "".
			if (edit_ddh.getText().toString().indexOf("d")!=0) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"输入的打点号不对", Toast.LENGTH_LONG).show();
				return;
			}
			if (edit_yhbh.getText().toString().length()==0) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请输入用户户编号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Same rule for the user number with the prefix "h", matching the "h" that httpYTBData
			// puts in front of the server's user_id.
			if (edit_yhbh.getText().toString().indexOf("h")!=0) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"输入的用户编号不对", Toast.LENGTH_LONG).show();
				return;
			}
			if (sfczbz.equals("")) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请选择是否常住", Toast.LENGTH_LONG).show();
				return;
			}
			if (gcnfbz.equals("")) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请选择厕改年份", Toast.LENGTH_LONG).show();
				return;
			}
			if (gcqkbz.equals("")) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请选择改厕情况", Toast.LENGTH_LONG).show();
				return;
			}
			if (cglxbz.equals("")) {
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
						"请选择厕改类型", Toast.LENGTH_LONG).show();
				return;
			}
			// Case "2" requires type "3" or "5", and every other case forbids both: case "2" with
			// type "1" is rejected, case "1" with type "5" is rejected, case "1" with type "4"
			// passes.
			if (gcqkbz.equals("2")) {
				if (!cglxbz.equals("3") && !cglxbz.equals("5")) {
					Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
							"自改,厕改类型请选水冲式或其他", Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				if (cglxbz.equals("3") || cglxbz.equals("5")) {
					Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,
							"非自改,厕改类型请选双翁、三格型或三联通式",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// The overlay and spinner stay visible until handler_pfail, handler_null, handler_ztm
			// or handler_data hides them.
			blackView.setVisibility(View.VISIBLE);
	        proBar.setVisibility(View.VISIBLE);
	        int i;
	        // The scan starts at upindex, not 0, so slots already uploaded in an earlier attempt
	        // are skipped. Example: upindex 0 with photos only in slots 2 and 4 sets upindex to 2
	        // and stops; upindex 6 skips the loop and leaves i at 6.
	        for(i=upindex;i<imageArr.length;i++){		//从上次的位置开始查找要上传的图片
				if(!imageArr[i].equals("")){		//一旦有值就从这里上传
					upindex=i;
					break;
				}
			}
	        // i stays 6 only when no pending photo was found; the form is then posted at once with
	        // the IDs already in upImageArr.
	        if(i!=6&&upindex!=6){
	        	uploadImage();		//有图片就传图片
	        }else{
	        	upJiBenXinXi();		//没有要上传的图片，直接上传基本信息
	        }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Prepares a file in camera_path and asks the camera app to write the shot there under request
	 * code 102; onActivityResult later reads it back using index and photo_name.
	 */
	private void paizhaofun(){	//拍照
		Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File path=new File(camera_path);
			if(!path.exists()){
				path.mkdirs();
			}
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
			Date date=new Date(System.currentTimeMillis());
			// The name is MT followed by the fourteen digits of the current time to the second,
			// then .jpg.
			photo_name="MT"+format.format(date)+".jpg";
			File file=new File(path,photo_name);
		itent_pai.putExtra("orientation", 0);
		// With EXTRA_OUTPUT the image is read back from that file rather than from the returned
		// Intent, which is why the name is kept in a field.
		itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(itent_pai, 102);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);  
        if (resultCode == Activity.RESULT_OK) {
        	// Without mounted external storage the shot is dropped before it is decoded.
        	if(!Environment.getExternalStorageState().equals("mounted")){	//判断sd卡是否存在
        		Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);//压缩
        	if(bit==null){
        		return;
        	}
        	// The mutable RGB_565 copy is what is shown and saved; the decoded bitmap is recycled
        	// right after copying.
        	Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
        	if (!bit.isRecycled()) {
       	     bit.recycle();	//回收图片所占的内存
       	     System.gc();	//提醒系统及时回收内存
       	    }
        	File dir = new File(camera_path);
			 if(!dir.exists()){
			  	dir.mkdir();
			 }
        	// The reduced copy overwrites the camera's file at JPEG quality 70, so the file kept
        	// and later uploaded is the smaller one. A write failure is only printed, and the path
        	// is still recorded below.
        	File file=new File(dir, photo_name);
			try {
				BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);// (0-100)压缩文件
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	imageArr[index]=camera_path+"/"+photo_name;
        	// A new shot in a slot before upindex moves the start of the next upload scan back to
        	// it. Example: after a finished save upindex is 6; a new shot in slot 3 sets it to 3,
        	// so slots 3 to 5 are scanned on the next save.
        	if(index<upindex){
        		upindex=index;
        	}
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

			default:
				break;
			}
        	System.gc();
        	MyLog.e("tag", "照片的路径:"+imageArr[index]);
        	// Rebuilds the photos draft in the same $-joined format that the delete taps write.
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
						zhStr=zhStr+"$0";
					}else{
						zhStr=zhStr+"$"+imageArr[i];
					}
				}
			}
        	hcEditor.putString("photos", zhStr);
			hcEditor.commit();
        	if (!bit.isRecycled()) {
       	     bit.recycle();	//回收图片所占的内存
       	     System.gc();	//提醒系统及时回收内存
       	    }
        } 
	}
	
	/**
	 * Reads only the image size first, then decodes with a sample size chosen against a 640 by 480
	 * target in the image's own orientation. Returns null when the file cannot be opened or
	 * closed.
	 */
	private Bitmap compressImageFromFile(String srcPath) {// 根据指定的图像路径获取缩略图
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);
			int heightRatio = 0;
			int widthRatio = 0;
			// The ratios use integer division before Math.ceil, so they are rounded down. Example:
			// a shot 3264 high and 2448 wide gives 3264/640 = 5 and 2448/480 = 5; one 4000 wide
			// and 3000 high gives 3000/480 = 6 and 4000/640 = 6.
			if(newOpts.outHeight > newOpts.outWidth){
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio  = (int) Math.ceil(newOpts.outWidth / 480);
			}else{
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio  = (int) Math.ceil(newOpts.outWidth / 640);
			}
			// The smaller ratio is kept so neither side shrinks below its target: a portrait 3264
			// high and 1800 wide gives 5 and 3, and 3 is used.
			int re = heightRatio > widthRatio ?widthRatio : heightRatio;
			MyLog.e("tag", "压缩比率:"+re);
			// A ratio of 0, reached when a side is under its target, such as a portrait width
			// below 480, falls back to a sample size of 3.
			if (re > 0) {
				newOpts.inSampleSize = re;
			}else {
				newOpts.inSampleSize = 3;
			}
			// RGB_565 stores two bytes per pixel instead of four, with no alpha.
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
		// Returns null if the file cannot be opened or read. onActivityResult checks for null
		// before calling bit.copy.
		return null;
	}
	
	/**
	 * Decodes a draft photo at half width and half height without reading its size first. It
	 * returns null when the file is missing, and setImageBitmap(null) then leaves the slot blank
	 * while the restore code still shows its delete icon.
	 */
	private Bitmap compressImageFromFile2(String srcPath){
		try{
			InputStream is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options(); 
			newOpts.inSampleSize=2;//压四倍             	 
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565; 
		      newOpts.inPurgeable = true;
		      newOpts.inInputShareable = true;         
		      Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);  
			return bitmap;
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return null;
		}
	}	
	
	
	/**
	 * Loads the stored record on a worker thread and fills ytbList in a fixed order that
	 * handler_hqsuc reads by index. Only the first element of "data" is used. A JSON error goes
	 * to handler_hqnull, which hides the spinner.
	 */
	private void httpYTBData(){
		// Results reach the UI only through handler_hqnull, handler_hqztm and handler_hqsuc;
		// nothing on this thread touches views.
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url=fuwuqi_url+upload_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m","findInfo"));
				params.add(new BasicNameValuePair("xian","威县"));
				params.add(new BasicNameValuePair("xiang",xiang));
				params.add(new BasicNameValuePair("cun",cun));
				params.add(new BasicNameValuePair("area_code",code));
				// lastID 0 and tiao 15 are sent as fixed values alongside the record id.
				params.add(new BasicNameValuePair("lastID","0"));
				params.add(new BasicNameValuePair("tiao","15"));
				params.add(new BasicNameValuePair("id",cid));
				params.add(new BasicNameValuePair("u",uid));
				HttpPostRequest postRe=new HttpPostRequest(WeiXianCeSuoTianBaoXiangQingActivity.this);
				String result = postRe.httpPostRequest(url, params);
				MyLog.e("tag", "结果:"+result);
				// A null or empty reply and a JSON parse error both go to handler_hqnull; a reply
				// without ztm, or with ztm other than "0", goes to handler_hqztm.
				if(result==null||result.length()==0){
        			handler_hqnull.sendEmptyMessage(0);
        		}else{
        			try {
        				JSONObject obj=new JSONObject(result);
        				if(obj.has("ztm")){
        					if(obj.getString("ztm").equals("0")){	//0为获取成功  非0获取失败
	        					JSONArray arr=obj.getJSONArray("data");
	        					JSONObject obj2=arr.getJSONObject(0);
	        					// getString and getInt throw JSONException when a key is missing,
	        					// which also ends in handler_hqnull; gzsj is the only key checked
	        					// with has() first.
	        					ytbList.add(obj2.getString("imei"));	//0、设备号
	        					// The "d" and "h" prefixes are added here so loaded values pass
	        					// the prefix checks on save, which strip them again: dot 17
	        					// becomes "d17".
	        					ytbList.add("d"+obj2.getInt("dot"));	//1、打点号
	        					ytbList.add("h"+obj2.getInt("user_id"));//2、用户编号
	        					ytbList.add(obj2.getInt("cs_type")+"");	//3、厕改类型
	        					ytbList.add(obj2.getInt("cs_case")+"");	//4、改厕情况
	        					ytbList.add(obj2.getString("existing_problem"));//5、存在问题
	        					ytbList.add(obj2.getString("remark"));	//6、备注描述
	        					ytbList.add(obj2.getInt("is_permanent")+"");//7、是否常驻
	        					// A missing year is stored as "" at index 8, which handler_hqsuc
	        					// treats as no selection.
	        					if (obj2.has("gzsj")) {
	        						ytbList.add(obj2.getInt("gzsj")+"");//8、改造年份
								}else{
									ytbList.add("");
								}
	        					// The photos value is $-separated with "0" for an empty slot:
	        					// "0$a1$0$0$0$0" leaves every entry "" except upImageArr[1], which
	        					// becomes "a1". Only server IDs are stored; imageArr stays empty,
	        					// so these photos are not uploaded again on save.
	        					String[] dd=obj2.getString("photos").split("[$]");
	        					for (int i = 0; i < dd.length; i++) {
									if(!dd[i].equals("0")){
										upImageArr[i]=dd[i];
									}
								}
	        					// ytbList is complete before this message is sent, so the handler
	        					// can read it by index.
	        					handler_hqsuc.sendEmptyMessage(2);
        					}else{
	        					handler_hqztm.sendEmptyMessage(1);	//ztm非0  
        					}
        				}else{
        					handler_hqztm.sendEmptyMessage(1);	//返回参数无ztm
        				}
        			} catch (JSONException e) {
						e.printStackTrace();
						handler_hqnull.sendEmptyMessage(0);
					}
        		}
			}}).start();
	}
	
	/**
	 * Downloads the photo for upimageindex on a worker thread, using an 8 s connect timeout. Any
	 * exception goes to handler_upimgaefail, so the download chain continues.
	 */
	private void httpImageBitMap(){	//读取村打点的图片
		// The URL is built when the thread runs, from the upimageindex value at that moment; the
		// handlers change it only after this download has reported back.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String url=gd_fuwuqi+publicC.SERVERPHOTO+"/"+upImageArr[upimageindex];
					MyLog.e("tag", "照片url:"+url);
					URL myUrl=new URL(url);
					HttpURLConnection conn=(HttpURLConnection) myUrl.openConnection();
					conn.setConnectTimeout(8000);
					conn.setRequestMethod("GET");
					MyLog.e("tag", "状态码:"+conn.getResponseCode());
					// Any status other than 200, a timeout or any other exception goes to
					// handler_upimgaefail.
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
						InputStream ins = conn.getInputStream();
						// decodeStream returns null for data it cannot decode; the success handler
						// then sets a null bitmap for the slot.
						Bitmap bb=BitmapFactory.decodeStream(ins);	//获得图片
						Message mess=new Message();
						mess.obj=bb;
						handler_upimgaesuc.sendMessage(mess);
					}else{
						handler_upimgaefail.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler_upimgaefail.sendEmptyMessage(0);
				}
	}}).start();}

	/**
	 * Posts the whole form, reading fields and codes when the thread runs. Photos are sent as
	 * server IDs from upImageArr, so every local photo must already have gone through the
	 * uploadImage chain.
	 */
	private void upJiBenXinXi(){		//上传基本信息 包含图片的ID
		new Thread(new Runnable(){
			@Override
			public void run(){
				String all_url=fuwuqi_url+upload_url;
				String zhStr="";
	        	// Same $-joined format as the draft, but holding IDs: IDs only in slots 0 and 2
	        	// give "id0$0$id2$0$0$0".
	        	for(int i=0;i<upImageArr.length;i++){
					if(i==0){
						if(upImageArr[i].equals("")){
							zhStr="0";
						}else{
							zhStr=upImageArr[i];
						}
					}else{
						if(upImageArr[i].equals("")){
							zhStr=zhStr+"$0";
						}else{
							zhStr=zhStr+"$"+upImageArr[i];
						}
					}
				}
	        	List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("xian", "威县"));
				params.add(new BasicNameValuePair("xiang", xiang));
				params.add(new BasicNameValuePair("cun", cun));
				params.add(new BasicNameValuePair("area_code", code));
				params.add(new BasicNameValuePair("imei", edit_sbh.getText().toString()));
				// substring(1) drops the "d" or "h" prefix that the save checks required: "h305"
				// is sent as "305".
				params.add(new BasicNameValuePair("dot",edit_ddh.getText().toString().substring(1)));
				params.add(new BasicNameValuePair("user_id",edit_yhbh.getText().toString().substring(1)));
				params.add(new BasicNameValuePair("is_permanent", sfczbz));//是否常住
				params.add(new BasicNameValuePair("gzsj", gcnfbz));//改造年份
				params.add(new BasicNameValuePair("cs_type", cglxbz));//厕改类型
				params.add(new BasicNameValuePair("cs_case", gcqkbz));//改厕情况
				// Example: only problems 1 and 3 checked gives 1$0$1$0$0$0$0$0$0$0$0.
				params.add(new BasicNameValuePair("existing_problem",cox1str+"$"+cox2str+"$"+cox3str+"$"+cox4str+"$"+cox5str+"$"+cox6str+"$"+cox7str+"$"+cox8str+"$"+cox9str+"$"+cox10str+"$"+cox11str));//存在问题
				params.add(new BasicNameValuePair("photos", zhStr));
				params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
				params.add(new BasicNameValuePair("id",cid));
				params.add(new BasicNameValuePair("u",uid));
				HttpPostRequest postRe=new HttpPostRequest(WeiXianCeSuoTianBaoXiangQingActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0){
        			handler_null.sendEmptyMessage(0);
        		}else{
        			try {
        				JSONObject obj=new JSONObject(result);
        				// Any reply that has ztm is passed on with its msg text, whatever the ztm
        				// value, and handler_data decides success by that text. A reply with ztm
        				// but no msg throws JSONException and goes to handler_null.
        				if(obj.has("ztm")){
        					String msg=obj.getString("msg");
        					Message mess=new Message();
        					mess.obj=msg;
        					handler_data.sendMessage(mess);
        				}else{
        					handler_ztm.sendEmptyMessage(1);
        				}
        			} catch (JSONException e) {
						e.printStackTrace();
						handler_null.sendEmptyMessage(0);
					}
        		}
	}}).start();}

	/**
	 * Uploads the single file at imageArr[upindex]; handler_psucc starts the next upload, so files
	 * go up one at a time in slot order.
	 */
	private void uploadImage(){		//上传图片
		new Thread(new Runnable(){
		@Override
		public void run() 
		{
			String RequestURL =fuwuqi_url+"FileUploadServlet";		
			// This relies on upindex naming a non-empty slot, which the save scan and
			// handler_psucc both ensure before calling.
			File file = new File(imageArr[upindex]);
			String res = UploadImageUtil.uploadFile(file, RequestURL);
			MyLog.e("tag", "res:"+res);
			// The reply "重新上传" counts as failure; any other reply counts as success only when it
			// splits on "," into exactly two parts, the second of which handler_psucc stores as
			// the ID.
			if (res.equals("重新上传")) {
				handler_pfail.sendEmptyMessage(2);
			}else{
				String[] array1 = res.split(",");
				if (array1.length==2) {
					Message msgp = new Message();
					msgp.obj = res;
					handler_psucc.sendMessage(msgp);
				} else {
					handler_pfail.sendEmptyMessage(2);
				}
			}
	}}).start();}
	
	
	/**
	 * Slot whose server photo is being downloaded; set before each httpImageBitMap call and read
	 * by both download handlers.
	 */
	private int upimageindex;		//图片下载到哪里了
	/**
	 * A failed download still shows the slot's delete icon and keeps its ID in upImageArr, so that
	 * ID is posted again on save unless the slot is deleted. The chain then moves on exactly as
	 * after a success.
	 */
	private Handler handler_upimgaefail=new Handler(){		//下载照片失败
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this, "请求照片失败", Toast.LENGTH_LONG).show();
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
			// last records the current slot; if no later slot holds an ID, upimageindex stays
			// equal to it and the chain ends.
			int last=upimageindex;
			for(int i=upimageindex+1;i<upImageArr.length;i++){		//继续下载下一张照片
				if(!upImageArr[i].equals("")){
					upimageindex=i;
					httpImageBitMap();
					break;
				}
			}
			// Local draft photos are applied only when the chain stops, that is when no later slot
			// started a download.
			// They are drawn over any downloaded preview in the same slot, and they refill
			// imageArr so those files upload on save.
			if(upimageindex==last){
				if(!hcShare.getString("photos", "").equals("")){
					String[] aa=hcShare.getString("photos", "").split("[$]");
					for(int i=0;i<aa.length;i++){
						if(aa[i].equals("0")){
							imageArr[i] ="";
						}else{
							imageArr[i] =aa[i];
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

							default:
								break;
							}
						}
					}
				}
			}
	}};
	
	/**
	 * Shows the downloaded bitmap in the slot named by upimageindex, then advances the chain like
	 * the failure handler, applying the draft photos once no later ID remains.
	 */
	private Handler handler_upimgaesuc=new Handler(){			//下载照片成功
		@Override
		public void handleMessage(Message msg) {
			Bitmap bb=(Bitmap) msg.obj;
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
			int last=upimageindex;
			for(int i=upimageindex+1;i<upImageArr.length;i++){		//继续下载下一张照片
				if(!upImageArr[i].equals("")){
					upimageindex=i;
					httpImageBitMap();
					break;
				}
			}
			// Example: IDs in slots 1 and 4 give downloads for slot 1 and then slot 4; after slot
			// 4 no later ID exists, so the draft photos are applied.
			if(upimageindex==last){
				if(!hcShare.getString("photos", "").equals("")){
					String[] aa=hcShare.getString("photos", "").split("[$]");
					for(int i=0;i<aa.length;i++){
						if(aa[i].equals("0")){
							imageArr[i] ="";
						}else{
							imageArr[i] =aa[i];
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

							default:
								break;
							}
						}
					}
				}
			}
	}};
	
	/**
	 * Runs after each successful upload: stores the ID for the slot just sent, then either uploads
	 * the next pending slot or posts the form.
	 */
	private Handler handler_psucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String ssString = (String) msg.obj;
			String[] array1 = ssString.split(",");
			// A reply of "x,9f2" stores "9f2" in upImageArr[upindex]; the part before the comma is
			// not used.
			upImageArr[upindex]=array1[1];
			int i;
			// The search starts after the current slot, and when it finds nothing upindex is left
			// unchanged, which is why it is set to 6 explicitly below.
			for(i=upindex+1;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex=i;
					break;
				}
			}
			if(i==6){			//说明后面已没有要上传的图片
				upindex=6;
				upJiBenXinXi();
			}else{
				uploadImage();		//有图片就传图片
			}
	}};
	
	/**
	 * Hides the overlay but leaves upindex on the failed slot, so the next save restarts the
	 * upload there; IDs already stored for earlier slots are kept and those files are not uploaded
	 * again.
	 */
	private Handler handler_pfail=new Handler(){		//上传图片失败
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
	}};
	
	/**
	 * Setting upindex to 6 makes the next save post the form again without re-uploading photos,
	 * whose IDs are already in upImageArr; only a new shot moves it back.
	 */
	private Handler handler_null=new Handler(){		//上传基本信息返回为空
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
      		proBar.setVisibility(View.GONE);
      		upindex=6;
			Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,"服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
	}};
	
	/**
	 * Same reset as handler_null, for a reply that lacks ztm.
	 */
	private Handler handler_ztm=new Handler(){		//上传基本信息不包含ztm
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
      		proBar.setVisibility(View.GONE);
      		upindex=6;
			Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
	}};
	
	/**
	 * Reached for every reply that has ztm. Success is recognised only by the exact message text
	 * "操作成功!"; any other text is shown and the activity stays open with the form intact.
	 */
	private Handler handler_data=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
      		proBar.setVisibility(View.GONE);
      		upindex=6;
			String ztmmsg=(String) msg.obj;
			if(ztmmsg.equals("操作成功!")){
	    		// Clearing the draft keys to "" makes the next load fall back to server values.
	    		// sbh is not among these keys, so a draft device number is kept.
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
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this, ztmmsg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Result code 2 with an empty Intent is set only on this success path, right
				// before the activity closes.
				setResult(2, intent);	//返回结果码2
				WeiXianCeSuoTianBaoXiangQingActivity.this.finish();
			}else{
				Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this, ztmmsg, Toast.LENGTH_LONG).show();
			}
	}};
	
	/**
	 * Hides the overlay after an empty reply or a JSON error on load; no field, draft value or
	 * photo is restored, since only handler_hqsuc does that.
	 */
	private Handler handler_hqnull=new Handler(){				//获取历史记录返回为空
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
			Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,"服务器异常,请稍后重新上传", Toast.LENGTH_LONG).show();
	}};
	
	/**
	 * Same outcome as handler_hqnull, for a reply without ztm or with ztm other than "0".
	 */
	private Handler handler_hqztm=new Handler(){					//获取历史记录ztm不为0
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);	
			Toast.makeText(WeiXianCeSuoTianBaoXiangQingActivity.this,"返回ztm不为0", Toast.LENGTH_LONG).show();
	}};
	
	/**
	 * Restores each field from the draft when its key is non-empty, otherwise from ytbList, then
	 * starts the photo chain. Because setText, check() and setChecked() fire the listeners, every
	 * restored value is also committed to the draft.
	 */
	private Handler handler_hqsuc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		// An empty draft text counts as unset, so a field the user emptied comes back with the
    		// server value on the next load.
    		if(!hcShare.getString("sbh", "").equals("")){
    			edit_sbh.setText(hcShare.getString("sbh", ""));
			}else{
    			edit_sbh.setText(ytbList.get(0));
			}
    		if(!hcShare.getString("ddh", "").equals("")){
    			edit_ddh.setText(hcShare.getString("ddh", ""));
    		}else{
    			edit_ddh.setText(ytbList.get(1));
    		}
    		if(!hcShare.getString("yhbh", "").equals("")){
    			edit_yhbh.setText(hcShare.getString("yhbh", ""));
    		}else{
    			edit_yhbh.setText(ytbList.get(2));
    		}
    		// parseInt expects a numeric code. A code outside the handled cases leaves the group
    		// unchecked while sfczbz still holds it, so save does not ask for it again.
    		if (!hcShare.getString("sfcz", "").equals("")) {
				sfczbz = hcShare.getString("sfcz", "");
				Integer id = Integer.parseInt(sfczbz);
				switch (id) {
				case 1:
					sfczRadiogroup.check(sfcz_bu1.getId());
					break;
				case 2:
					sfczRadiogroup.check(sfcz_bu2.getId());
					break;

				default:
					break;
				}
			} else {
				sfczbz = ytbList.get(7);
				Integer id = Integer.parseInt(sfczbz);
				switch (id) {
				case 1:
					sfczRadiogroup.check(sfcz_bu1.getId());
					break;
				case 2:
					sfczRadiogroup.check(sfcz_bu2.getId());
					break;

				default:
					break;
				}
			}
			// 改造年份==================================================================
			if (!hcShare.getString("gcnf", "").equals("")) {
				// isRGCheckGcnf is false here, so the check() below also runs the year listener
				// and recommits the draft year.
				isRGCheckGcnf=false;
				gcnfbz = hcShare.getString("gcnf", "");
				Integer id = Integer.parseInt(gcnfbz);
				switch (id) {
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

				default:
					break;
				}
			} else {
				// An empty server year leaves every year button unchecked and gcnfbz "", so save
				// then asks for a year.
				if(!ytbList.get(8).equals("")){
					gcnfbz = ytbList.get(8);
					Integer id = Integer.parseInt(gcnfbz);
					switch (id) {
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

					default:
						break;
					}
				}
			}
			// 厕改类型==================================================================
			if (!hcShare.getString("cglx", "").equals("")) {
				// Same draft-first rule for type and case; the restored codes go straight into
				// cglxbz and gcqkbz, which save checks together.
				cglxbz = hcShare.getString("cglx", "");
				Integer id = Integer.parseInt(cglxbz);
				switch (id) {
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

				default:
					break;
				}
			} else {
				cglxbz = ytbList.get(3);
				Integer id = Integer.parseInt(cglxbz);
				switch (id) {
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

				default:
					break;
				}
			}
			// 改厕情况==================================================================
			if (!hcShare.getString("gcqk", "").equals("")) {
				gcqkbz = hcShare.getString("gcqk", "");
				Integer id = Integer.parseInt(gcqkbz);
				switch (id) {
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

				default:
					break;
				}
			} else {
				gcqkbz = ytbList.get(4);
				Integer id = Integer.parseInt(gcqkbz);
				switch (id) {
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

				default:
					break;
				}
			}
			// 存在问题==================================================================
			String czwtStr = ytbList.get(5);
			// The server string must split on "$" into at least eleven parts, since czwtArr[0] to
			// czwtArr[10] are read for each box whose draft key is empty.
			String[] czwtArr = czwtStr.split("[$]");
			// Boxes are only ever checked here, never unchecked; a "0" from the draft or the
			// server leaves the box in its initial unchecked state while the flag takes that
			// value.
			if (!hcShare.getString("box1", "").equals("")) {
				cox1str = hcShare.getString("box1", "");
				if (cox1str.equals("1")) {
					cbox1.setChecked(true);
				}
			} else {
				cox1str = czwtArr[0];
				if (cox1str.equals("1")) {
					cbox1.setChecked(true);
				}
			}
			if (!hcShare.getString("box2", "").equals("")) {
				cox2str = hcShare.getString("box2", "");
				if (cox2str.equals("1")) {
					cbox2.setChecked(true);
				}
			} else {
				cox2str = czwtArr[1];
				if (cox2str.equals("1")) {
					cbox2.setChecked(true);
				}
			}
			if (!hcShare.getString("box3", "").equals("")) {
				cox3str = hcShare.getString("box3", "");
				if (cox3str.equals("1")) {
					cbox3.setChecked(true);
				}
			} else {
				cox3str = czwtArr[2];
				if (cox3str.equals("1")) {
					cbox3.setChecked(true);
				}
			}
			if (!hcShare.getString("box4", "").equals("")) {
				cox4str = hcShare.getString("box4", "");
				if (cox4str.equals("1")) {
					cbox4.setChecked(true);
				}
			} else {
				cox4str = czwtArr[3];
				if (cox4str.equals("1")) {
					cbox4.setChecked(true);
				}
			}
			if (!hcShare.getString("box5", "").equals("")) {
				cox5str = hcShare.getString("box5", "");
				if (cox5str.equals("1")) {
					cbox5.setChecked(true);
				}
			} else {
				cox5str = czwtArr[4];
				if (cox5str.equals("1")) {
					cbox5.setChecked(true);
				}
			}
			if (!hcShare.getString("box6", "").equals("")) {
				cox6str = hcShare.getString("box6", "");
				if (cox6str.equals("1")) {
					cbox6.setChecked(true);
				}
			} else {
				cox6str = czwtArr[5];
				if (cox6str.equals("1")) {
					cbox6.setChecked(true);
				}
			}
			if (!hcShare.getString("box7", "").equals("")) {
				cox7str = hcShare.getString("box7", "");
				if (cox7str.equals("1")) {
					cbox7.setChecked(true);
				}
			} else {
				cox7str = czwtArr[6];
				if (cox7str.equals("1")) {
					cbox7.setChecked(true);
				}
			}
			if (!hcShare.getString("box8", "").equals("")) {
				cox8str = hcShare.getString("box8", "");
				if (cox8str.equals("1")) {
					cbox8.setChecked(true);
				}
			} else {
				cox8str = czwtArr[7];
				if (cox8str.equals("1")) {
					cbox8.setChecked(true);
				}
			}
			if (!hcShare.getString("box9", "").equals("")) {
				cox9str = hcShare.getString("box9", "");
				if (cox9str.equals("1")) {
					cbox9.setChecked(true);
				}
			} else {
				cox9str = czwtArr[8];
				if (cox9str.equals("1")) {
					cbox9.setChecked(true);
				}
			}
			if (!hcShare.getString("box10", "").equals("")) {
				cox10str = hcShare.getString("box10", "");
				if (cox10str.equals("1")) {
					cbox10.setChecked(true);
				}
			} else {
				cox10str = czwtArr[9];
				if (cox10str.equals("1")) {
					cbox10.setChecked(true);
				}
			}
			if (!hcShare.getString("box11", "").equals("")) {
				cox11str = hcShare.getString("box11", "");
				if (cox11str.equals("1")) {
					cbox11.setChecked(true);
				}
			} else {
				cox11str = czwtArr[10];
				if (cox11str.equals("1")) {
					cbox11.setChecked(true);
				}
			}
			// ==================================================================
			if (!hcShare.getString("bz", "").equals("")) {
				// An empty draft remark counts as unset, so a remark the user cleared is replaced
				// by the server remark on the next load.
				edit_bz.setText(hcShare.getString("bz", ""));
			} else {
				edit_bz.setText(ytbList.get(6));
			}
    		// Starts the download chain at the first slot holding a server ID. When none does, the
    		// loop reaches its last slot and applies the draft photos directly, the same step the
    		// download handlers run when the chain ends.
    		for(int y=0;y<upImageArr.length;y++){
    			if(!upImageArr[y].equals("")){
    				upimageindex=y;
    				httpImageBitMap();
    				break;
    			}else if(y==upImageArr.length-1){
    				if(!hcShare.getString("photos", "").equals("")){
    					String[] aa=hcShare.getString("photos", "").split("[$]");
    					// Draft paths are put back into imageArr, so they count as pending and are
    					// uploaded on the next save; a "0" entry clears that slot's path.
    					for(int i=0;i<aa.length;i++){
    						if(aa[i].equals("0")){
    							imageArr[i] ="";
    						}else{
    							imageArr[i] =aa[i];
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
	}};
	
	/**
	 * Returns true only when a context is given, an active network exists, and that network
	 * reports both connected and available; checked before the load and before each save.
	 */
	public boolean isNetConnected(Context context) {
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
