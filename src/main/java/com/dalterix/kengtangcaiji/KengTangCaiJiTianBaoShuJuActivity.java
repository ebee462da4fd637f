/*
 * Collects one record from a form of spinners, radio groups, check boxes and text fields, plus up
 * to six camera photos, and posts it to a server. Every edit is written at once into a
 * SharedPreferences draft named after the intent's "alias" extra, and onCreate restores that draft
 * into the widgets. Saving first uploads each photo slot that holds a path, in slot order, one
 * worker thread at a time: handler_psucc stores the returned server name and starts the next slot,
 * and when none are left it calls upJiBenXinXi to post the form. The reply handlers hide the
 * progress overlay, and a "0" status clears the draft and closes the screen. The photo state is
 * shared by paizhaofun, onActivityResult, the delete buttons and the upload chain: imageArr,
 * upImageArr, upindex and index.
 */
package com.dalterix.kengtangcaiji;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back image, the six photo slots, the six delete
 * icons and the save button. onClick tells them apart by view id.
 */
public class KengTangCaiJiTianBaoShuJuActivity extends Activity implements View.OnClickListener{

	private ImageView blackImage;
	/**
	 * blackView and proBar are shown together when saving starts, as an overlay over the form.
	 * Each upload result handler hides them again.
	 */
	private View blackView;
	private ProgressBar proBar;
	
	private Spinner xiangSpinner=null;
	private Spinner cunSpinner=null;
	private EditText edit_ktbh;
	private EditText edit_ktqs;
	private Spinner fxSpinner=null;
	private EditText edit_jl;
	
	private RadioGroup xsRadiogroup;
	private RadioButton xs_sbu;
	private RadioButton xs_fbu;
	
	private RadioGroup ysRadiogroup;
	private RadioButton ys_ybu;
	private RadioButton ys_wbu;
	
	private EditText edit_ktc;
	private EditText edit_ktk;
	private EditText edit_ktg;
	
	private RadioGroup gmRadiogroup;
	private RadioButton gm_ybu;
	private RadioButton gm_ebu;
	private RadioButton gm_sbu;
	
	private RadioGroup yjRadiogroup;
	private RadioButton yj_sbu;
	private RadioButton yj_fbu;
	private EditText edit_yjzzdw;
	
	private Spinner xcrSpinner;
	
	private CheckBox cbox1;
	private CheckBox cbox2;
	private CheckBox cbox3;
	private CheckBox cbox4;
	
	private EditText edit_ktdz;
	private EditText edit_ktnz;
	private EditText edit_ktxz;
	private EditText edit_ktbz;
	
	private ImageView imageV1;
	private ImageView imageV2;
	private ImageView imageV3;
	private ImageView imageV4;
	private ImageView imageV5;
	private ImageView imageV6;
	
	private ImageView imageS1;
	private ImageView imageS2;
	private ImageView imageS3;
	private ImageView imageS4;
	private ImageView imageS5;
	private ImageView imageS6;
	
	private EditText edit_bz;
	
	private Button  bu_save;
	/**
	 * Appended to fuwuqi_url in upJiBenXinXi to form the address the form is posted to.
	 */
	private String upload_url="Ktzj.do";
	private String fuwuqi_url;
	/**
	 * Draft store. Its file name is "kengtangtb" plus alias, so each alias keeps a separate draft.
	 * Every value is a string, and spinner choices are kept as their position written as decimal
	 * text.
	 */
	private SharedPreferences  hcShare;
	private SharedPreferences.Editor hcEditor;
	
	/**
	 * The adapter behind the village spinner. It is replaced whenever a township is picked, and
	 * onCreate reads the restored village label from whichever adapter is current.
	 */
	private ArrayAdapter<CharSequence> cunadapter;
	/**
	 * xiangStr and cunStr hold the selected labels. While either is empty the save button stops
	 * with a toast before any upload starts.
	 */
	private String xiangStr="";
	private String cunStr="";
	private String fangxStr="";
	private String xcrStr="";
	/**
	 * xsbz, ysbz and yjbz hold "0" when the first button of their group is checked and "1" for the
	 * second. They are stored in the draft and sent exactly like this.
	 */
	private String xsbz="0";
	private String ysbz="0";
	private String yjbz="0";
	/**
	 * Unlike the other radio flags, the size choice is kept as the checked button's label text,
	 * both in the draft and in the ktgm request field.
	 */
	private String gmbz="规模一";
	
	/**
	 * "1" when the matching check box is checked, otherwise "0". upJiBenXinXi joins the four with
	 * "$" into the hjws field.
	 */
	private String cox1str="0";
	private String cox2str="0";
	private String cox3str="0";
	private String cox4str="0";
	
	private String alias;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kengtangcaijitianbaoshuju);
		PublicClass pc = new PublicClass();
		// Base server address. Both the form endpoint and "FileUploadServlet" are appended to it.
		fuwuqi_url = pc.KTFUWUQI;
		
		alias=getIntent().getStringExtra("alias");
		hcShare=getSharedPreferences("kengtangtb"+alias , MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
		blackImage=(ImageView)findViewById(R.id.tianbaoshuju_fanhui);
		blackImage.setOnClickListener(this);
		blackView=findViewById(R.id.blackview);
		proBar= (ProgressBar)findViewById(R.id.probar);
		
		xiangSpinner= (Spinner)findViewById(R.id.tianbaoshuju_xiangspinner);
		ArrayAdapter<CharSequence> xiangAdapter = ArrayAdapter.createFromResource(getApplicationContext(),
	    R.array.wx_xiang, R.layout.item_spinner_new);
		xiangAdapter.setDropDownViewResource(R.layout.item_spinner_new);
		xiangSpinner.setAdapter(xiangAdapter);
		
		cunSpinner= (Spinner)findViewById(R.id.tianbaoshuju_cunspinner);
		// The village list depends on the saved township position, so the saved village position
		// later indexes the same list it was picked from.
		String xidstr=hcShare.getString("xiang", "");
		// An empty value or "0" means no township was chosen, because position 0 is never saved by
		// xiangClickListen; the default list is then loaded.
		if(xidstr.equals("")||xidstr.equals("0")){
			cunadapter = ArrayAdapter.createFromResource( getApplicationContext(),R.array.def, R.layout.item_spinner_new);
		}else{
			Integer xid=Integer.parseInt(xidstr);
			// The saved text is a position in the township adapter, for example "3" gives the
			// label at index 3, and that label chooses which village array to load.
			String pro= (String) xiangAdapter.getItem(xid);
			 if(pro.equals("洺州镇")) {
				 cunadapter = ArrayAdapter.createFromResource(getApplicationContext(),R.array.mingzhouzhen,R.layout.item_spinner_new);
			}else if(pro.equals("梨元屯镇")) {
				cunadapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.liyuantun ,R.layout.item_spinner_new);
			}else if(pro.equals("章台镇")) {
				 cunadapter = ArrayAdapter.createFromResource( getApplicationContext(),R.array.zhangtaizhen,R.layout.item_spinner_new);
			}else if(pro.equals("贺营镇")) {
				 cunadapter = ArrayAdapter.createFromResource( getApplicationContext(),R.array.heyingzhen,  R.layout.item_spinner_new);
			}else if(pro.equals("侯贯镇")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.houguanzhen, R.layout.item_spinner_new);
			}else if(pro.equals("七级镇")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.qijizhen,  R.layout.item_spinner_new);
			}else if(pro.equals("张家营乡")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.zhangjiayingxiang,   R.layout.item_spinner_new);
			}else if(pro.equals("方家营镇")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.fangjiayingzhen,  R.layout.item_spinner_new);
			}else if(pro.equals("常庄镇")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.changzhuangzhen,R.layout.item_spinner_new);
			}else if(pro.equals("第什营镇")) {
				 cunadapter = ArrayAdapter.createFromResource( getApplicationContext(),R.array.dishenyingzhen, R.layout.item_spinner_new);
			}else if(pro.equals("枣园乡")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.zaoyuanxiang,R.layout.item_spinner_new);
			}else if(pro.equals("高公庄乡")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.gaogongzhuangxiang,R.layout.item_spinner_new);
			}else if(pro.equals("固献乡")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.guxianxiang,  R.layout.item_spinner_new);
			}else if(pro.equals("赵村镇")) {
				 cunadapter = ArrayAdapter.createFromResource( getApplicationContext(),R.array.zhaocunzhen, R.layout.item_spinner_new);
			}else if(pro.equals("常屯乡")) {
				 cunadapter = ArrayAdapter.createFromResource(  getApplicationContext(),R.array.changtunxiang,   R.layout.item_spinner_new);
			}else if(pro.equals("贺钊镇")) {
				 cunadapter = ArrayAdapter.createFromResource( getApplicationContext(),R.array.hezhaozhen, R.layout.item_spinner_new);
			}
		}
		cunadapter.setDropDownViewResource(R.layout.item_spinner_new);
		cunSpinner.setAdapter(cunadapter);
		
		edit_ktbh =(EditText) findViewById(R.id.tianbaoshuju_ktbianhao);
		edit_ktqs  =(EditText) findViewById(R.id.tianbaoshuju_ktquanshu);
		fxSpinner =(Spinner) findViewById(R.id.tianbaoshuju_wzspinner);		
		edit_jl  =(EditText) findViewById(R.id.tianbaoshuju_ktweizhi);		
				
		xsRadiogroup =(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup);	
		ysRadiogroup =(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup2);	
		
		edit_ktc  =(EditText) findViewById(R.id.tianbaoshuju_ktchang);
		edit_ktk  =(EditText) findViewById(R.id.tianbaoshuju_ktkuan);
		edit_ktg  =(EditText) findViewById(R.id.tianbaoshuju_ktgao);
		gmRadiogroup =(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup3);	
		yjRadiogroup =(RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup4);	
		edit_yjzzdw  =(EditText) findViewById(R.id.tianbaoshuju_ktyjzzdw);
		xcrSpinner =(Spinner) findViewById(R.id.tianbaoshuju_xcrspinner);
		
		cbox1=(CheckBox)findViewById(R.id.tianbaoshuju_hjwsbox1);
		cbox2=(CheckBox)findViewById(R.id.tianbaoshuju_hjwsbox2);
		cbox3=(CheckBox)findViewById(R.id.tianbaoshuju_hjwsbox3);
		cbox4=(CheckBox)findViewById(R.id.tianbaoshuju_hjwsbox4);

		edit_ktdz =(EditText) findViewById(R.id.tianbaoshuju_ktdongzhi);
		edit_ktnz =(EditText) findViewById(R.id.tianbaoshuju_ktnanzhi);
		edit_ktxz =(EditText) findViewById(R.id.tianbaoshuju_ktxizhi);
		edit_ktbz =(EditText) findViewById(R.id.tianbaoshuju_ktbeizhi);
		
		xs_sbu =(RadioButton) findViewById(R.id.tianbaoshuju_xushuishi);
		xs_fbu =(RadioButton) findViewById(R.id.tianbaoshuju_xushuifou);
		
		ys_ybu =(RadioButton) findViewById(R.id.tianbaoshuju_youshui);
		ys_wbu =(RadioButton) findViewById(R.id.tianbaoshuju_wushui);
		
		gm_ybu =(RadioButton) findViewById(R.id.tianbaoshuju_guimo1);
		gm_ebu =(RadioButton) findViewById(R.id.tianbaoshuju_guimo2);
		gm_sbu =(RadioButton) findViewById(R.id.tianbaoshuju_guimo3);
		
		yj_sbu =(RadioButton) findViewById(R.id.tianbaoshuju_yijiaoshi);
		yj_fbu =(RadioButton) findViewById(R.id.tianbaoshuju_yijiaofou);
		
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
		
		edit_bz=(EditText) findViewById(R.id.tianbaoshuju_beizhuedit);
		
		bu_save=(Button)findViewById(R.id.tianbaoshuju_savebutton);
		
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
		
		
		ArrayAdapter<CharSequence> fxAdapter = ArrayAdapter.createFromResource(getApplicationContext(),
			    R.array.fangxiang, R.layout.item_spinner_new);
		fxAdapter.setDropDownViewResource(R.layout.item_spinner_new);
		fxSpinner.setAdapter(fxAdapter);
		
		// Position 0 is treated as "nothing chosen": selecting it returns early and keeps the
		// earlier label and saved position.
		fxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if(position==0){
					return;
				}else{
					Spinner spinner=(Spinner)adapterView;

                    //获取选中项
                    fangxStr=(String)spinner.getItemAtPosition(position);
                    // The position is saved, not the label, because onCreate restores the spinner
                    // with setSelection and then reads the label back from the adapter.
                    hcEditor.putString("fx", ""+position);
					hcEditor.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		
		
		ArrayAdapter<CharSequence> xcrAdapter = ArrayAdapter.createFromResource(getApplicationContext(),
			    R.array.xuncharen, R.layout.item_spinner_new);
		xcrAdapter.setDropDownViewResource(R.layout.item_spinner_new);
		xcrSpinner.setAdapter(xcrAdapter);
		
		// Works like the direction spinner: it ignores position 0 and otherwise keeps the label in
		// xcrStr and the position under "xcr".
		xcrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if(position==0){
					return;
				}else{
					Spinner spinner=(Spinner)adapterView;

                    //获取选中项
                    xcrStr=(String)spinner.getItemAtPosition(position);
                    hcEditor.putString("xcr", ""+position);
					hcEditor.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		
		
		// Each radio group listener maps the checked button id to its flag and commits it to the
		// draft straight away, so the draft always matches the screen.
		xsRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.tianbaoshuju_xushuishi:
                	xsbz="0";
                    break;
                case R.id.tianbaoshuju_xushuifou:
                	xsbz="1";
                    break;
                }
                hcEditor.putString("xs", xsbz);
				hcEditor.commit();
            }
        });
		
		ysRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.tianbaoshuju_youshui:
                	ysbz="0";
                    break;
                case R.id.tianbaoshuju_wushui:
                	ysbz="1";
                    break;
                }
                hcEditor.putString("ys", ysbz);
				hcEditor.commit();
            }
        });
		
		
		yjRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.tianbaoshuju_yijiaoshi:
                	yjbz="0";
                    break;
                case R.id.tianbaoshuju_yijiaofou:
                	yjbz="1";
                    break;
                }
                hcEditor.putString("yj", yjbz);
				hcEditor.commit();
            }
        });

		// The size group stores the label of the checked button. On restore, anything other than
		// the second or third label selects the first button.
		gmRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.tianbaoshuju_guimo1:
                	gmbz="规模一";
                    break;
                case R.id.tianbaoshuju_guimo2:
                	gmbz="规模二";
                    break;
                case R.id.tianbaoshuju_guimo3:
                	gmbz="规模三";
                    break;
                }
                hcEditor.putString("gm", gmbz);
				hcEditor.commit();
            }
        });
		
		// Each check box keeps its flag string and its draft key in step with its checked state.
		cbox1.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox1str="1";
				}else{
					cox1str="0";
				}
				hcEditor.putString("box1", cox1str);
				hcEditor.commit();
			}
		});
		cbox2.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox2str="1";
				}else{
					cox2str="0";
				}
				hcEditor.putString("box2", cox2str);
				hcEditor.commit();
			}
		});
		cbox3.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox3str="1";
				}else{
					cox3str="0";
				}
				hcEditor.putString("box3", cox3str);
				hcEditor.commit();
			}
		});
		cbox4.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cox4str="1";
				}else{
					cox4str="0";
				}
				hcEditor.putString("box4", cox4str);
				hcEditor.commit();
			}
		});
		
		
		// Each text field writes its full text to the draft after every change. commit() writes to
		// storage before it returns, so the draft survives the activity being killed at any
		// moment.
		edit_ktbh.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktbh", edit_ktbh.getText().toString());
				hcEditor.commit();
			}
		});
		edit_ktqs.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktqs", edit_ktqs.getText().toString());
				hcEditor.commit();
			}
		});
		edit_jl.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("jl", edit_jl.getText().toString());
				hcEditor.commit();
			}
		});
		
		
		edit_ktc.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktc", edit_ktc.getText().toString());
				hcEditor.commit();
			}
		});
		edit_ktk.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktk", edit_ktk.getText().toString());
				hcEditor.commit();
			}
		});
		edit_ktg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktg", edit_ktg.getText().toString());
				hcEditor.commit();
			}
		});
		
//		yjzzdw
		edit_yjzzdw.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("yjzzdw", edit_yjzzdw.getText().toString());
				hcEditor.commit();
			}
		});
//		ktdz.ktnz.ktxz.ktbz
		edit_ktdz.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktdz", edit_ktdz.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_ktnz.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktnz", edit_ktnz.getText().toString());
				hcEditor.commit();
			}
		});
		
		
		edit_ktxz.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktxz", edit_ktxz.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_ktbz.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("ktbz", edit_ktbz.getText().toString());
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
				hcEditor.putString("bz", edit_bz.getText().toString());
				hcEditor.commit();
			}
		});
		
		
		
		// Restoring runs after the field, radio and check box listeners are attached, so the
		// setText, check and setChecked calls below fire them and write the same values back. Only
		// the township and village spinner listeners are attached after the restore.
		if(!hcShare.getString("xiang", "").equals("")) {
			String ss=hcShare.getString("xiang", "");
			Integer id=Integer.parseInt(ss);
			// The label is read from the adapter here because xiangStr is otherwise set only by
			// xiangClickListen, which is attached at the end of onCreate.
			xiangSpinner.setSelection(id, false);
			xiangStr=(String)xiangAdapter.getItem(id);
		}
		
		// A saved village is restored only against the cunadapter picked above from the saved
		// township. xiangClickListen blanks this key whenever the township changes.
		if(!hcShare.getString("cun", "").equals("")) {
			String ss=hcShare.getString("cun", "");
			Integer id=Integer.parseInt(ss);
			cunSpinner.setSelection(id, false);
			cunStr=(String)cunadapter.getItem(id);
		}
		
		if(!hcShare.getString("ktbh", "").equals("")) {
			edit_ktbh.setText(hcShare.getString("ktbh", ""));
		}
		
		if(!hcShare.getString("ktqs", "").equals("")) {
			edit_ktqs.setText(hcShare.getString("ktqs", ""));
		}
		
		// Restores both the spinner position and fangxStr. fangxStr is what upJiBenXinXi sends,
		// not the spinner's current item.
		if(!hcShare.getString("fx", "").equals("")) {
			String ss=hcShare.getString("fx", "");
			Integer id=Integer.parseInt(ss);
			fxSpinner.setSelection(id, false);
			fangxStr=(String)fxAdapter.getItem(id);
		}
		
		if(!hcShare.getString("jl", "").equals("")) {
			edit_jl.setText(hcShare.getString("jl", ""));
		}
		
		// "0" checks the first button and "1" the second. Any other number leaves the group as it
		// is, while xsbz still takes the stored text.
		if(!hcShare.getString("xs", "").equals("")) {
			xsbz=hcShare.getString("xs", "");
			Integer id=Integer.parseInt(xsbz);
			switch (id) {
			case 0:
				xsRadiogroup.check(xs_sbu.getId());
				break;
			case 1:
				xsRadiogroup.check(xs_fbu.getId());
				break;
			}
		}
		
		if(!hcShare.getString("ys", "").equals("")) {
			ysbz=hcShare.getString("ys", "");
			Integer id=Integer.parseInt(ysbz);
			switch (id) {
			case 0:
				ysRadiogroup.check(ys_ybu.getId());
				break;
			case 1:
				ysRadiogroup.check(ys_wbu.getId());
				break;
			}
		}
		
		if(!hcShare.getString("ktc", "").equals("")) {
			edit_ktc.setText(hcShare.getString("ktc", ""));
		}
		
		if(!hcShare.getString("ktk", "").equals("")) {
			edit_ktk.setText(hcShare.getString("ktk", ""));
		}
		
		if(!hcShare.getString("ktg", "").equals("")) {
			edit_ktg.setText(hcShare.getString("ktg", ""));
		}
		
		if(!hcShare.getString("gm", "").equals("")) {
			gmbz=hcShare.getString("gm", "");
			
			if(gmbz.equals("规模二")){
				gmRadiogroup.check(gm_ebu.getId());
			}else if(gmbz.equals("规模三")){
				gmRadiogroup.check(gm_sbu.getId());
			}else{
				gmRadiogroup.check(gm_ybu.getId());
			}
		}
		if(!hcShare.getString("yj", "").equals("")) {
			yjbz=hcShare.getString("yj", "");
			Integer id=Integer.parseInt(yjbz);
			switch (id) {
			case 0:
				yjRadiogroup.check(yj_sbu.getId());
				break;
			case 1:
				yjRadiogroup.check(yj_fbu.getId());
				break;
			}
		}
		
		if(!hcShare.getString("yjzzdw", "").equals("")) {
			edit_yjzzdw.setText(hcShare.getString("yjzzdw", ""));
		}
		
		if(!hcShare.getString("xcr", "").equals("")) {
			String ss=hcShare.getString("xcr", "");
			Integer id=Integer.parseInt(ss);
			xcrSpinner.setSelection(id, false);
			xcrStr=(String)xcrAdapter.getItem(id);
		}
		

		// Only "1" changes the box. Either way the stored string is copied into cox1str, so the
		// value sent matches the draft.
		if(!hcShare.getString("box1", "").equals("")) {
			cox1str=hcShare.getString("box1", "");
			if(cox1str.equals("1")){
				cbox1.setChecked(true);
			}
		}
		
		if(!hcShare.getString("box2", "").equals("")) {
			cox2str=hcShare.getString("box2", "");
			if(cox2str.equals("1")){
				cbox2.setChecked(true);
			}
		}
		
		if(!hcShare.getString("box3", "").equals("")) {
			cox3str=hcShare.getString("box3", "");
			if(cox3str.equals("1")){
				cbox3.setChecked(true);
			}
		}
		
		if(!hcShare.getString("box4", "").equals("")) {
			cox4str=hcShare.getString("box4", "");
			if(cox4str.equals("1")){
				cbox4.setChecked(true);
			}
		}
		
		if(!hcShare.getString("ktdz", "").equals("")) {
			edit_ktdz.setText(hcShare.getString("ktdz", ""));
		}
		
		if(!hcShare.getString("ktnz", "").equals("")) {
			edit_ktnz.setText(hcShare.getString("ktnz", ""));
		}
		
		if(!hcShare.getString("ktxz", "").equals("")) {
			edit_ktxz.setText(hcShare.getString("ktxz", ""));
		}
		
		if(!hcShare.getString("ktbz", "").equals("")) {
			edit_ktbz.setText(hcShare.getString("ktbz", ""));
		}
		
		if(!hcShare.getString("bz", "").equals("")) {
			edit_bz.setText(hcShare.getString("bz", ""));
		}
		
		//照片路径以$分隔，"0"表示该位置没有照片
		if(!hcShare.getString("photos", "").equals("")) {
			// The split pattern is "[$]" because a bare "$" is an end-of-input anchor in a regular
			// expression. For example, "0$/p/a.jpg$0$0$0$0" restores only slot 1, and "0" entries
			// leave their slot empty.
			String[] aa=hcShare.getString("photos", "").split("[$]");
			for (int i = 0; i < aa.length; i++) {
				if(aa[i].equals("0")){
					imageArr[i]="";
				}else{
					imageArr[i]=aa[i];
					switch (i) {
					case 0:
						// The preview is decoded at half size by compressImageFromFile2. The file
						// at the stored path is what gets uploaded later.
						imageV1.setImageBitmap(compressImageFromFile2( imageArr[i]));
						imageS1.setVisibility(View.VISIBLE);
						break;
					case 1:
						imageV2.setImageBitmap(compressImageFromFile2( imageArr[i]));
						imageS2.setVisibility(View.VISIBLE);
						break;
					case 2:
						imageV3.setImageBitmap(compressImageFromFile2( imageArr[i]));
						imageS3.setVisibility(View.VISIBLE);
						break;
					case 3:
						imageV4.setImageBitmap(compressImageFromFile2( imageArr[i]));
						imageS4.setVisibility(View.VISIBLE);
						break;
					case 4:
						imageV5.setImageBitmap(compressImageFromFile2( imageArr[i]));
						imageS5.setVisibility(View.VISIBLE);
						break;
					case 5:
						imageV6.setImageBitmap(compressImageFromFile2( imageArr[i]));
						imageS6.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			}
			
		}

		// The township and village listeners are attached last, after both spinners have been set
		// to their restored positions.
		xiangSpinner.setOnItemSelectedListener(new xiangClickListen());
		cunSpinner.setOnItemSelectedListener(new cunClickListen());
	}
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * even though upJiBenXinXi sends from a worker thread. msg.obj carries the ztm string from the
	 * server reply.
	 */
	private Handler handler_data= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			// After any form reply, the next save skips photo uploads and posts again at once,
			// reusing the server names already in upImageArr.
			upindex=6;
			
			String ztm=(String)msg.obj;
			// Four known error codes each show their own message. The draft is kept, so the user
			// can fix the problem and save again.
			if(ztm.equals("001101")){
				Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "用户登录超时",
						Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")){
				Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "参数错误",
						Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")){
				Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "无效访问",
						Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000002")){
				Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "服务器异常,请稍后重新上传",
						Toast.LENGTH_SHORT).show();
			}else{
				// On "0", every draft key is set to an empty string, which onCreate treats the
				// same as an absent key, and then the screen closes.
				if(ztm.equals("0")){
					hcEditor.putString("xiang", "");
					hcEditor.putString("cun", "");
					hcEditor.putString("ktbh", "");
					hcEditor.putString("ktqs", "");
					hcEditor.putString("fx", "");
					hcEditor.putString("jl", "");
					hcEditor.putString("xs", "");
					hcEditor.putString("ys", "");
					hcEditor.putString("ktc", "");
					hcEditor.putString("ktk", "");
					hcEditor.putString("ktg", "");
					hcEditor.putString("gm", "");
					hcEditor.putString("yj", "");
					hcEditor.putString("yjzzdw", "");
					hcEditor.putString("xcr", "");
					hcEditor.putString("box1", "");
					hcEditor.putString("box2", "");
					hcEditor.putString("box3", "");
					hcEditor.putString("box4", "");
					hcEditor.putString("ktdz", "");
					hcEditor.putString("ktnz", "");
					hcEditor.putString("ktxz", "");
					hcEditor.putString("ktbz", "");
					hcEditor.putString("bz", "");
					hcEditor.putString("photos", "");
					hcEditor.commit();
					Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "上传成功",
							Toast.LENGTH_SHORT).show();
					finish();					
				}else{
					// Any other status code is shown to the user together with the code.
					Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "ztm为:"+ztm+",上传失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	};
	
	/**
	 * Sent when the reply parsed as JSON but had no ztm key. It resets the overlay and upindex the
	 * same way as the other form-level handlers.
	 */
	private Handler handler_ztm= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			upindex=6;
			
			Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "返回数据无ztm,请重新上传",
					Toast.LENGTH_SHORT).show();
			
		}
	};
	
	/**
	 * Sent for a null or empty reply and for a reply that is not valid JSON.
	 */
	private Handler handler_null= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			upindex=6;
			
			Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "服务器异常,请稍后重新上传",
					Toast.LENGTH_SHORT).show();
			
		}
	};
	
	/**
	 * Reports a failed photo upload. upindex is left on the failed slot, so the next save retries
	 * from that slot and keeps the names already stored for earlier slots.
	 */
	private Handler  handler_pfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "上传失败,请重新上传",
					Toast.LENGTH_SHORT).show();
		}
	};
	

	/**
	 * msg.obj is the upload reply, which uploadImage has already checked to have exactly two
	 * comma-separated parts. The second part is kept as the server name for the current slot, and
	 * the loop then looks for the next slot that holds a path.
	 */
	private Handler  handler_psucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String data=(String)msg.obj;
			String[] arr_data=data.split(",");
			upImageArr[upindex]=arr_data[1];
			
			int i=0;
			for (i = upindex+1; i < imageArr.length; i++) {
				if(!imageArr[i].equals("")){
					upindex=i;
					break;
				}
			}
			// i reaches 6 only when no later slot holds a path. For example, with paths only in
			// slots 0 and 2, success on 0 moves upindex to 2, and success on 2 runs the loop to 6
			// and posts the form.
			if(i==6){
				upindex=6;
				upJiBenXinXi();
			}else{
				uploadImage();
			}
			
		}
	};
	
	/**
	 * Dispatches on the clicked view's id. Photo slots set index and open the camera, delete icons
	 * empty one slot, and save starts the upload chain.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tianbaoshuju_fanhui:
			finish();
			break;
		case R.id.tianbaoshuju_image1:
			// index tells onActivityResult which slot the captured photo belongs to. It must be
			// set before paizhaofun launches the camera.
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
		case R.id.tianbaoshuju_savebutton:
			// Checks run in this order: network, then township, then village. Each failure shows a
			// toast and returns before the overlay appears.
			if(!isNetConnected(KengTangCaiJiTianBaoShuJuActivity.this)){
				Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(xiangStr.equals("")){
				Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "请选择乡镇",
						Toast.LENGTH_SHORT).show();
				return;
			}else if(cunStr.equals("")){
				Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "请选择村",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The overlay stays up until one of the result handlers hides it.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			
			
			// Upload resumes from upindex rather than 0, so photos uploaded by an earlier attempt
			// are not sent again. After a form-level failure the handlers set upindex to 6, and
			// the next save then skips photo uploads unless a photo was added since.
			int i=0;
			for (i = upindex; i < imageArr.length; i++) {
				if(!imageArr[i].equals("")){
					upindex=i;
					break;
				}
			}
			// With no photos at all and upindex at 0, the loop runs to 6 and the form is posted
			// with ktcontent "0$0$0$0$0$0".
			if(i==6||upindex==6){
				upJiBenXinXi();
			}else{
				uploadImage();
			}
			
			break;
		// Deleting a slot clears both its local path and its server name, restores the placeholder
		// drawable, hides the delete icon and rewrites the draft. upindex is not changed, because
		// the save loop skips empty slots.
		case R.id.tianbaoshuju_image1_shan:
			imageArr[0]="";
			upImageArr[0]="";
			// Clearing the bitmap before System.gc drops the view's reference to the decoded
			// image, so it can be collected before the placeholder is set.
			imageV1.setImageBitmap(null);
			System.gc();
			imageV1.setImageResource(R.drawable.tupianjia3);
			imageS1.setVisibility(View.GONE);
			
			// Rebuilds the "photos" draft value with one entry per slot, "0" for empty. For
			// example, paths only in slots 1 and 3 give "0$p1$0$p3$0$0".
			String zhStr="";
			for (int j = 0; j < imageArr.length; j++) {
				if(j==0){
					if(imageArr[j].equals("")){
						zhStr="0";
					}else{
						zhStr=imageArr[j];
					}
				}else{
					if(imageArr[j].equals("")){
						zhStr=zhStr+"$"+"0";
					}else{
						zhStr=zhStr+"$"+imageArr[j];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit();
			
			break;
		// Same steps as slot 0, applied to slot 1 and its views.
		case R.id.tianbaoshuju_image2_shan:
			imageArr[1]="";
			upImageArr[1]="";
			imageV2.setImageBitmap(null);
			System.gc();
			imageV2.setImageResource(R.drawable.tupianjia3);
			imageS2.setVisibility(View.GONE);
			
			String zhStr2="";
			for (int j = 0; j < imageArr.length; j++) {
				if(j==0){
					if(imageArr[j].equals("")){
						zhStr2="0";
					}else{
						zhStr2=imageArr[j];
					}
				}else{
					
					if(imageArr[j].equals("")){
						zhStr2=zhStr2+"$"+"0";
					}else{
						zhStr2=zhStr2+"$"+imageArr[j];
					}
				}
			}
			hcEditor.putString("photos", zhStr2);
			hcEditor.commit();
			
			break;
		// Same steps as slot 0, applied to slot 2 and its views.
		case R.id.tianbaoshuju_image3_shan:
			imageArr[2]="";
			upImageArr[2]="";
			imageV3.setImageBitmap(null);
			System.gc();
			imageV3.setImageResource(R.drawable.tupianjia3);
			imageS3.setVisibility(View.GONE);
			
			String zhStr3="";
			for (int j = 0; j < imageArr.length; j++) {
				if(j==0){
					if(imageArr[j].equals("")){
						zhStr3="0";
					}else{
						zhStr3=imageArr[j];
					}
				}else{
					if(imageArr[j].equals("")){
						zhStr3=zhStr3+"$"+"0";
					}else{
						zhStr3=zhStr3+"$"+imageArr[j];
					}
				}
			}
			hcEditor.putString("photos", zhStr3);
			hcEditor.commit();
			
			break;
			
		// Same steps as slot 0, applied to slot 3 and its views.
		case R.id.tianbaoshuju_image4_shan:
			imageArr[3]="";
			upImageArr[3]="";
			imageV4.setImageBitmap(null);
			System.gc();
			imageV4.setImageResource(R.drawable.tupianjia3);
			imageS4.setVisibility(View.GONE);
			
			String zhStr4="";
			for (int j = 0; j < imageArr.length; j++) {
				if(j==0){
					if(imageArr[j].equals("")){
						zhStr4="0";
					}else{
						zhStr4=imageArr[j];
					}
				}else{
					if(imageArr[j].equals("")){
						zhStr4=zhStr4+"$"+"0";
					}else{
						zhStr4=zhStr4+"$"+imageArr[j];
					}
				}
			}
			hcEditor.putString("photos", zhStr4);
			hcEditor.commit();
			
			break;
		// Same steps as slot 0, applied to slot 4 and its views.
		case R.id.tianbaoshuju_image5_shan:
			imageArr[4]="";
			upImageArr[4]="";
			imageV5.setImageBitmap(null);
			System.gc();
			imageV5.setImageResource(R.drawable.tupianjia3);
			imageS5.setVisibility(View.GONE);
			
			
			String zhStr5="";
			for (int j = 0; j < imageArr.length; j++) {
				if(j==0){
					if(imageArr[j].equals("")){
						zhStr5="0";
					}else{
						zhStr5=imageArr[j];
					}
				}else{
					if(imageArr[j].equals("")){
						zhStr5=zhStr5+"$"+"0";
					}else{
						zhStr5=zhStr5+"$"+imageArr[j];
					}
				}
			}
			hcEditor.putString("photos", zhStr5);
			hcEditor.commit();
			
			break;
		// Same steps as slot 0, applied to slot 5 and its views.
		case R.id.tianbaoshuju_image6_shan:
			
			
			imageArr[5]="";
			upImageArr[5]="";
			imageV6.setImageBitmap(null);
			//系统主动释放掉没有使用的资源
			System.gc();
			imageV6.setImageResource(R.drawable.tupianjia3);
			imageS6.setVisibility(View.GONE);
			
			String zhStr6="";
			for (int j = 0; j < imageArr.length; j++) {
				if(j==0){
					if(imageArr[j].equals("")){
						zhStr6="0";
					}else{
						zhStr6=imageArr[j];
					}
				}else{
					if(imageArr[j].equals("")){
						zhStr6=zhStr6+"$"+"0";
					}else{
						zhStr6=zhStr6+"$"+imageArr[j];
					}
				}
			}
			hcEditor.putString("photos", zhStr6);
			hcEditor.commit();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the whole form on a worker thread. It reads the EditTexts and the state fields from
	 * that thread and reports back through handler_null, handler_ztm or handler_data. A reply that
	 * is not JSON is printed and reported through handler_null.
	 */
	private void upJiBenXinXi(){
	 	new Thread(new Runnable() {
			@Override
			public void run() {

		    	String all_url=fuwuqi_url+upload_url;
		    	// Joins the server names, not the local paths, using "$" and "0" for slots with no
		    	// name. For example, ["n1","","n3","","",""] becomes "n1$0$n3$0$0$0".
		    	String zhStr="";
				for (int j = 0; j < upImageArr.length; j++) {
					if(j==0){
						if(upImageArr[j].equals("")){
							zhStr="0";
						}else{
							zhStr=upImageArr[j];
						}
					}else{
						if(upImageArr[j].equals("")){
							zhStr=zhStr+"$"+"0";
						}else{
							zhStr=zhStr+"$"+upImageArr[j];
						}
					}
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// "m" is fixed to "save", and the three region fields that follow are fixed
				// strings. Only township and village come from the form.
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("sheng", "河北省"));
				params.add(new BasicNameValuePair("shi", "邢台市"));
				params.add(new BasicNameValuePair("xian", "威县"));
				params.add(new BasicNameValuePair("xiang", xiangStr));
				params.add(new BasicNameValuePair("cun", cunStr));
				params.add(new BasicNameValuePair("ktbh", edit_ktbh.getText().toString()));
				params.add(new BasicNameValuePair("ktqs", edit_ktqs.getText().toString()));
				
				String fxstr;
				// dkwz is the direction label and the distance text joined by "$". The literal
				// "wu" stands in for either part when it is empty, so the field always has two
				// parts.
				if(fangxStr.equals("")){
					fxstr="wu";
				}else{
					fxstr=fangxStr;
				}
				String gpstr;
				if(edit_jl.getText().toString().length()==0){
					gpstr="wu";
				}else{
					gpstr=edit_jl.getText().toString();
				}
				params.add(new BasicNameValuePair("dkwz", fxstr+"$"+gpstr));

				params.add(new BasicNameValuePair("isxskt", xsbz));
				params.add(new BasicNameValuePair("isys", ysbz));
				params.add(new BasicNameValuePair("ktcd", edit_ktc.getText().toString()));
				params.add(new BasicNameValuePair("ktkd", edit_ktk.getText().toString()));
				params.add(new BasicNameValuePair("ktsd", edit_ktg.getText().toString()));
				params.add(new BasicNameValuePair("ktgm", gmbz));
				params.add(new BasicNameValuePair("isyj", yjbz));
				params.add(new BasicNameValuePair("ktzzdw", edit_yjzzdw.getText().toString()));
				
				if(xcrStr.equals("")){
					params.add(new BasicNameValuePair("xcfzr", ""));
					params.add(new BasicNameValuePair("xclxfs", ""));
				}else{
					// Each entry in this spinner's list is expected to hold two parts separated by
					// a space. The first part goes to xcfzr and the second to xclxfs.
					String[] xcrArr=xcrStr.split(" ");
					params.add(new BasicNameValuePair("xcfzr", xcrArr[0]));
					params.add(new BasicNameValuePair("xclxfs", xcrArr[1]));
				}
				
				// Four check box flags in box order, for example "1$0$0$1" when the first and last
				// are checked.
				params.add(new BasicNameValuePair("hjws", cox1str+"$"+cox2str+"$"+cox3str+"$"+cox4str));
				
				params.add(new BasicNameValuePair("ktcontent", zhStr));
				
				String ktdzstr;
				if(edit_ktdz.getText().toString().length()==0){
					ktdzstr="wu";
				}else{
					ktdzstr=edit_ktdz.getText().toString();
				}
				
				String ktnzstr;
				if(edit_ktnz.getText().toString().length()==0){
					ktnzstr="wu";
				}else{
					ktnzstr=edit_ktnz.getText().toString();
				}
				
				String ktxzstr;
				if(edit_ktxz.getText().toString().length()==0){
					ktxzstr="wu";
				}else{
					ktxzstr=edit_ktxz.getText().toString();
				}
				
				String ktbzstr;
				if(edit_ktbz.getText().toString().length()==0){
					ktbzstr="wu";
				}else{
					ktbzstr=edit_ktbz.getText().toString();
				}
				
				
				// The four side texts are joined in the order dz, nz, xz, bz, and "wu" stands in
				// for each empty one, so the value always has four parts.
				params.add(new BasicNameValuePair("ktsz", ktdzstr+"$"+ktnzstr+"$"+ktxzstr+"$"+ktbzstr));
				
				params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
				// This screen always sends id "0". wlalias carries the same alias that names the
				// draft file.
				params.add(new BasicNameValuePair("id", "0"));
				params.add(new BasicNameValuePair("wlalias", alias));//设备的ID
		    	
		    	HttpPostRequest postRe = new HttpPostRequest(KengTangCaiJiTianBaoShuJuActivity.this);

				// Runs on this worker thread. A null or empty result, a non-JSON body and a body
				// without ztm each go to a different handler.
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0){
					handler_null.sendEmptyMessage(0);
				}else{
					try {
						JSONObject obj = new JSONObject(result);

						if(obj.has("ztm")){	
							String ztm=obj.getString("ztm");
							// Only the ztm string is passed to handler_data; the rest of the JSON
							// reply is not used.
							Message mess = new Message();
							mess.obj = ztm;
							handler_data.sendMessage(mess);
						}else{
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
	 * Handles township choices. Position 0 is ignored, and any other choice saves the label and
	 * position, blanks the village in memory and in the draft, and loads the matching village
	 * list.
	 */
	class xiangClickListen implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			if(position==0){
				return;
			}else{
				Spinner spinner=(Spinner)adapterView;
                String pro=(String)spinner.getItemAtPosition(position);
                xiangStr= pro;
                cunStr="";
                hcEditor.putString("xiang", ""+position);
                hcEditor.putString("cun", "");
                
				hcEditor.commit();
				cunadapter=null;
				// The default list is assigned first, so a township label that matches none of the
				// branches still leaves the village spinner with an adapter.
				cunadapter = ArrayAdapter.createFromResource(
                    	KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.def,  R.layout.item_spinner_new);
                cunadapter.setDropDownViewResource(R.layout.item_spinner_new);
                
                 if(pro.equals("洺州镇")) {
         			cunadapter = ArrayAdapter.createFromResource( KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.mingzhouzhen,R.layout.item_spinner_new);
         		}else if(pro.equals("梨元屯镇")) {
         			cunadapter = ArrayAdapter.createFromResource( KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(), R.array.liyuantun ,R.layout.item_spinner_new);
         		}else if(pro.equals("章台镇")) {
         			cunadapter = ArrayAdapter.createFromResource(  KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.zhangtaizhen,R.layout.item_spinner_new);
         		}else if(pro.equals("贺营镇")) {
         			cunadapter = ArrayAdapter.createFromResource(  KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.heyingzhen,  R.layout.item_spinner_new);
         		}else if(pro.equals("侯贯镇")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.houguanzhen, R.layout.item_spinner_new);
         		}else if(pro.equals("七级镇")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.qijizhen,  R.layout.item_spinner_new);
         		}else if(pro.equals("张家营乡")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.zhangjiayingxiang,   R.layout.item_spinner_new);
         		}else if(pro.equals("方家营镇")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.fangjiayingzhen,  R.layout.item_spinner_new);
         		}else if(pro.equals("常庄镇")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.changzhuangzhen,R.layout.item_spinner_new);
         		}else if(pro.equals("第什营镇")) {
         			cunadapter = ArrayAdapter.createFromResource(  KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.dishenyingzhen, R.layout.item_spinner_new);
         		}else if(pro.equals("枣园乡")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.zaoyuanxiang,R.layout.item_spinner_new);
         		}else if(pro.equals("高公庄乡")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.gaogongzhuangxiang,R.layout.item_spinner_new);
         		}else if(pro.equals("固献乡")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.guxianxiang,  R.layout.item_spinner_new);
         		}else if(pro.equals("赵村镇")) {
         			cunadapter = ArrayAdapter.createFromResource(  KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.zhaocunzhen, R.layout.item_spinner_new);
         		}else if(pro.equals("常屯乡")) {
         			cunadapter = ArrayAdapter.createFromResource(   KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.changtunxiang,   R.layout.item_spinner_new);
         		}else if(pro.equals("贺钊镇")) {
         			cunadapter = ArrayAdapter.createFromResource(  KengTangCaiJiTianBaoShuJuActivity.this.getApplicationContext(),R.array.hezhaozhen, R.layout.item_spinner_new);
         		}
                 // Swapping the adapter resets the village spinner. cunStr stays empty until a
                 // village is picked, so saving is blocked until then.
                 cunSpinner.setAdapter(cunadapter);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			
		}
		
	}
	
	/**
	 * Keeps the village label and its position. Position 0 is ignored in the same way as in the
	 * other spinners.
	 */
	class cunClickListen implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			if(position==0){
				return;
			}else{
				Spinner spinner=(Spinner)adapterView;
				
                cunStr=(String)spinner.getItemAtPosition(position);
                hcEditor.putString("cun", ""+position);
				hcEditor.commit();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			
		}
		
	}
    /**
     * Creates the photo folder if needed and names the file "MT" plus a yyyyMMddHHmmss timestamp.
     * Because EXTRA_OUTPUT tells the camera where to write, the name is kept in photo_name for
     * onActivityResult to find the file.
     */
    private void paizhaofun(){
		 	
			Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
			
			File path1=new File(camera_path);
			//判断该对象是否存在
			if(!path1.exists()){
				path1.mkdirs();
			}
			
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
			Date date=new Date(System.currentTimeMillis());
			photo_name="MT"+format.format(date)+".jpg";
			File file = new File(path1,photo_name);
			itent_pai.putExtra("orientation", 0);
			itent_pai.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			// Request code 102. onActivityResult acts on any OK result without checking the
			// request code.
			startActivityForResult(itent_pai, 102);
	 }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){//resultCode是-1
            // Without mounted external storage the captured file cannot be read back, so the slot
            // is left unchanged.
            boolean sdExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if(!sdExist){
                Toast.makeText(KengTangCaiJiTianBaoShuJuActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Re-reads the camera's full-size file at a reduced sample size, then writes it back
            // to the same path as JPEG at quality 70. The stored and uploaded file is therefore
            // the smaller version. A failed decode returns null, and the photo is then skipped.
            Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
            if(bit==null){
                return;
            }
            // A mutable RGB_565 copy is used for the preview and for the write-back, so the
            // decoded original can be recycled straight away.
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            if (!bit.isRecycled()) {
				bit.recycle();
				// 系统主动释放掉没有使用的资源
				System.gc();
			}
            File dir=new File(camera_path);
            if(!dir.exists()){//判断文件夹是否存在
                dir.mkdir();//创建文件夹
            }
            File file = new File(dir, photo_name);
            // If the write fails, the error is only printed. The path is still recorded below, and
            // the camera's file is then uploaded as it is.
            try {
                FileOutputStream fos = new FileOutputStream(file);//输出流
                BufferedOutputStream bos = new BufferedOutputStream(fos);//把图片缓存起来
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);//压缩成jpeg格式，质量为70
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }

            //显示图片
			imageArr[index]=camera_path+"/"+photo_name;
			// A new photo invalidates the slot's earlier server name, and upindex is lowered so
			// the next save starts here. For example, after a form reply set upindex to 6, a new
			// photo in slot 2 moves it to 2, and every later slot that holds a path is uploaded
			// again as well.
			upImageArr[index]="";
			if(index<upindex){
				upindex=index;
			}
			switch (index) {
			case 0:
				//先重置
				imageV1.setImageBitmap(null);
				imageV1.setImageBitmap(newBit);
				imageS1.setVisibility(View.VISIBLE);
				break;
			case 1:
				//先重置
				imageV2.setImageBitmap(null);
				imageV2.setImageBitmap(newBit);
				imageS2.setVisibility(View.VISIBLE);
				break;
			case 2:
				//先重置
				imageV3.setImageBitmap(null);
				imageV3.setImageBitmap(newBit);
				imageS3.setVisibility(View.VISIBLE);
				break;
			case 3:
				//先重置
				imageV4.setImageBitmap(null);
				imageV4.setImageBitmap(newBit);
				imageS4.setVisibility(View.VISIBLE);
				break;
			case 4:
				//先重置
				imageV5.setImageBitmap(null);
				imageV5.setImageBitmap(newBit);
				imageS5.setVisibility(View.VISIBLE);
				break;
			case 5:
				//先重置
				imageV6.setImageBitmap(null);
				imageV6.setImageBitmap(newBit);
				imageS6.setVisibility(View.VISIBLE);
				break;
			}
			//系统主动释放掉没有使用的资源
			System.gc();
			MyLog.e("tag", "照片的路径:"+imageArr[index]);
			
			// Stores all six slots in the draft in the same "$" format that onCreate splits.
			String zhStr="";
			for (int i = 0; i < imageArr.length; i++) {
				if(i==0){
					if(imageArr[i].equals("")){
						zhStr="0";
					}else{
						zhStr=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						zhStr=zhStr+"$"+"0";
					}else{
						zhStr=zhStr+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit();

			if (!bit.isRecycled()) {
				bit.recycle();
				// 系统主动释放掉没有使用的资源
				System.gc();
			}

        }
    }
    /**
     * Local file paths per slot, with "" meaning empty. Indexes 0 to 5 match imageV1 to imageV6
     * and imageS1 to imageS6.
     */
    private String[] imageArr={"", "", "", "", "", ""};
	/**
	 * Server names returned by the upload endpoint, one per slot. "" means the slot has not been
	 * uploaded since its photo last changed.
	 */
	private String[] upImageArr={"", "", "", "", "", ""};
	/**
	 * Next slot to upload. It starts at 0, the result handlers set it to 6 to mean nothing is
	 * pending, and onActivityResult lowers it when a photo is added.
	 */
	private int upindex=0;
	/**
	 * The slot waiting for a camera result. It is set by onClick before paizhaofun runs.
	 */
	private int index;
	/**
	 * Evaluated once when the activity object is constructed. All captured photos are written to
	 * this folder on external storage.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * The file name of the pending capture. It is set in paizhaofun and read in onActivityResult.
	 */
	private String photo_name;
	/**
	 * Two passes: first only the image size is read, then the image is decoded with a sample size
	 * picked from it. It returns null if the file cannot be opened or read.
	 */
	private Bitmap compressImageFromFile(String srcPath){  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
		try {
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);
			 
	        int heightRatio;
	        int widthRatio;
	        // For a portrait image the height is compared with 640 and the width with 480; for a
	        // landscape image the other way round. Both divisions are integer divisions. For
	        // example, 2448 wide by 3264 high gives 3264/640 = 5 and 2448/480 = 5.
	        if(newOpts.outHeight>newOpts.outWidth){
	        	heightRatio = (int) Math.ceil((newOpts.outHeight/640));
	        	widthRatio = (int) Math.ceil((newOpts.outWidth/480));
	        }else{
	        	heightRatio = (int) Math.ceil((newOpts.outHeight/480));
	        	widthRatio = (int) Math.ceil((newOpts.outWidth/640));
            }
            
            // Takes the smaller ratio, so the decoded image stays at least about the target size
            // on both sides.
            int scale = heightRatio>=widthRatio ? widthRatio : heightRatio;
			
            MyLog.e("tag", "压缩比率:"+scale );
            
            // A ratio of 0 means the image is smaller than the target on one side, for example 400
            // by 300. Then a fixed sample size of 3 is used instead.
            if (scale>0) {
            	newOpts.inSampleSize = scale;
			}else{
				newOpts.inSampleSize = 3;
			}
			
			//inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3，则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9  
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;//inJustDecodeBounds重新设为false
			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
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
	 * Decodes at a fixed sample size of 2 to make the previews restored in onCreate; for example,
	 * 2448 by 3264 becomes 1224 by 1632. It returns null if the file is missing.
	 */
	private Bitmap compressImageFromFile2(String srcPath) {
		Bitmap bitmap = null;
		try {
			InputStream is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			//inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3，则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9  
			newOpts.inSampleSize = 2;

			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
    
    /**
     * Uploads the file at imageArr[upindex] on a worker thread. handler_pfail or handler_psucc
     * then handle the result on the UI thread, and handler_psucc continues the chain.
     */
    private void uploadImage() {
    	new Thread(new Runnable() {
 			@Override
 			public void run() {
 				String RequestURL = fuwuqi_url + "FileUploadServlet";
 				File file=new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:"+res);
                // The upload helper returns this literal string to signal failure. Any other reply
                // that does not split into exactly two comma-separated parts is also treated as a
                // failure.
                if(res.equals("重新上传")){
                	handler_pfail.sendEmptyMessage(2);
                }else{
                	String[] arr=res.split(",");
                    if(arr.length==2){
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
    
  /**
   * Returns true only when the context is not null, there is an active network, and that network
   * is both connected and available.
   */
  public boolean  isNetConnected(Context ctx){
        if(ctx!=null){
            ConnectivityManager  mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if(mNetworkInfo!=null){
                if(mNetworkInfo.isConnected()){
                    return mNetworkInfo.isAvailable();
                }
            }
        }
        return false;
    }
}
