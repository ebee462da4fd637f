/*
 * Screen for adding one machine record: it collects owner, name, a type chosen by radio button,
 * purchase and join dates, four category picks, price, dealer and up to four camera photos, then
 * sends them to the server. onCreate reads the user id, wires the views and starts httpLeiXingData
 * on a background thread, which fills eight [name, id] lists that a shared pick panel later shows.
 * Photos taken through the camera land in imageList and fill thumbnail slots in onActivityResult.
 * The add button validates the form, uploads each photo in turn through uploadImage and
 * handler_psucc, and then posts the form in httpUpJiBenData. Background threads report back only
 * through the Handler fields, which run on the UI thread.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.UploadImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every tapped view by switching on its id, and onItemClick handles ticks
 * in the pick panel's list.
 */
public class NongJiGuanLiTianJiaActivity extends Activity implements OnClickListener,OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText syrEdit,mcEdit;//所有人，名称
	private RadioGroup mRadioGroup;
	private RadioButton mRadio_dl , mRadio_jj;
	private Button gmTimeBu,rsTimeBu;//购买时间，入社时间
	private EditText ppEdit,xhEdit,dlEdit,qdfsEdit,jgEdit,jxsEdit;//品牌，型号，动力，驱动方式，价格,经销商
	private ImageButton pzButton;
	private ImageView imageView1,imageView2,imageView3,imageView4;//照片	
	private Button tjButton;
	private ImageView bigImageView;
	private View blackView;
	private ProgressBar proBar;
	
	private String chuan_bz;
	/**
	 * Written each time one of the four pick fields is tapped and read when the confirm button is
	 * pressed, so the one panel knows which field and which id string to fill.
	 */
	private int bzindex = 1;//选择标记1-品牌，2-型号，3-动力，4-驱动方式
	
    /**
     * Filled once by getDate in onCreate, so every date dialog opens at the day the screen was
     * opened, not at the last date picked.
     */
    int mYear,mMonth,mDay;//获取年月日
    private Calendar cal;  
	
	/**
	 * Chooses which list of each pair (the dl or jj list) the panel shows and reads, and is posted
	 * as leixing. Only the radio listener changes it.
	 */
	private int lb = 0;//0-动力，1-机具
	/**
	 * Hold column 1 (the id) of the row picked for each field. They start empty and are emptied
	 * again when lb changes; they are posted as they are, so an unpicked field sends an empty id.
	 */
	private String ppidStr = "",xhidStr = "",dlidStr = "",qdidStr = "";
    //照片
  	private String photo_name;//调用系统相机图片名称
  	private String camera_path = Environment.getExternalStorageDirectory() +  "/hzs_image" ;


  	private Bitmap bitmap1,bitmap2,bitmap3,bitmap4;//照片
  	/**
  	 * Paths in capture order. Its size picks the next thumbnail slot, caps captures at four and
  	 * sets the order of uploads.
  	 */
  	private List<String> imageList = new ArrayList<String>();//照片字符串集合
  	/**
  	 * Comma-joined server names of the uploaded photos, built by handler_psucc and posted as
  	 * photo.
  	 */
  	private String upImagePathStr="";//上传后照片路径
	//多选框
	private LinearLayout duoxuanLayout;
	private ListView duoxuanListView;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	/**
	 * dataList and clickLsit run in parallel: row i of the panel shows dataList[i] and is ticked
	 * when clickLsit[i] is true. Both are rebuilt each time the panel opens.
	 */
	private List<String> dataList;
	private List<Boolean> clickLsit;
	private Button quxiaoBu,quedingBu;
	/**
	 * Each inner list is [name, id] from one JSON item. The dl and jj lists of each pair hold the
	 * two arrays the server returns per category, and lb picks between them.
	 */
	private List<List<String>> ppdlList;//pinpai：品牌，dl:动力，jj:机具
	private List<List<String>> ppjjList;
	
	private List<List<String>> xhdlList;//xinghao
	private List<List<String>> xhjjList;
	
	private List<List<String>> dldlList;//dongli
	private List<List<String>> dljjList;
	
	private List<List<String>> qddlList;//qudong
	private List<List<String>> qdjjList;
	
	
	/**
	 * Sent with both the category request and the save request.
	 */
	private String uid;
	//主服务器路径
	private String fuwuqi_url ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongjiguanlitianjia);
		CloseActivityClass.activityList.add(this);
		chuan_bz = getIntent().getStringExtra("bz");
		// The "nongyou" extra reads userid from zhuce_nongyou; any other value reads userid2 from
		// hzszhlogin_success. A missing key leaves uid as "".
		if (chuan_bz.equals("nongyou")) {
			SharedPreferences nongyousettings = this.getSharedPreferences("zhuce_nongyou", Activity.MODE_PRIVATE);
			uid = nongyousettings.getString("userid", "");
		} else {
			SharedPreferences danweisettings = this.getSharedPreferences("hzszhlogin_success", Activity.MODE_PRIVATE);
			uid = danweisettings.getString("userid2", "");
		}
		PublicClass pc2 = new PublicClass();
		fuwuqi_url = pc2.TDFUWUQI;
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("添加");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		syrEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_editsyr);
		mcEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_editmc);
		mRadioGroup = (RadioGroup) findViewById(R.id.nongjiguanlitianjia_radiogroup);
		mRadio_dl = (RadioButton) findViewById(R.id.nongjiguanlitianjia_radio1);
		mRadio_jj = (RadioButton) findViewById(R.id.nongjiguanlitianjia_radio2);
		gmTimeBu = (Button) findViewById(R.id.nongjiguanlitianjia_gmtimeBu);
		rsTimeBu = (Button) findViewById(R.id.nongjiguanlitianjia_rstimeBu);
		ppEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_xuanzeppedit);
		xhEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_xuanzexhedit);
		dlEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_xuanzedledit);
		qdfsEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_xuanzeqdfsedit);
		jgEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_editjg);
		jxsEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_editjxs);
		pzButton = (ImageButton) findViewById(R.id.nongjiguanlitianjia_pzbutton);
		imageView1 = (ImageView) findViewById(R.id.nongjiguanlitianjia_image1);
		imageView2 = (ImageView) findViewById(R.id.nongjiguanlitianjia_image2);
		imageView3 = (ImageView) findViewById(R.id.nongjiguanlitianjia_image3);
		imageView4 = (ImageView) findViewById(R.id.nongjiguanlitianjia_image4);
		tjButton = (Button) findViewById(R.id.nongjiguanlitianjia_tjbutton);
		bigImageView = (ImageView) findViewById(R.id.nongjiguanlitianjia_bigimageview);
		blackView = findViewById(R.id.nongjiguanlitianjia_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjiguanlitianjia_probar);
		
		gmTimeBu.setOnClickListener(this);
		rsTimeBu.setOnClickListener(this);
		ppEdit.setOnClickListener(this);
		xhEdit.setOnClickListener(this);
		dlEdit.setOnClickListener(this);
		qdfsEdit.setOnClickListener(this);
		pzButton.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		tjButton.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		
		// Changing the type also resets every category pick, because the rows and ids of one lb's
		// lists do not belong to the other's.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.nongjiguanlitianjia_radio1:
					lb = 0;
					break;
				case R.id.nongjiguanlitianjia_radio2:
					lb = 1;
					break;
				default:
					break;
				}
				ppidStr = "";
				xhidStr = "";
				dlidStr = "";
				qdidStr = "";
				ppEdit.setText("");
				xhEdit.setText("");
				dlEdit.setText("");
				qdfsEdit.setText("");
			}
		});
		
		duoxuanLayout = (LinearLayout) findViewById(R.id.fabunongshi_linearlayout);
		duoxuanListView = (ListView)findViewById(R.id.fabunongshi_duoxuanlistView);
		quxiaoBu = (Button)findViewById(R.id.fabunongshi_quxiaoBu);
		quedingBu = (Button)findViewById(R.id.fabunongshi_quedingBu);	
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		//获取系统时间
		getDate();
		
		dataList = new ArrayList<String>();//复选集合
		clickLsit = new ArrayList<Boolean>();//复选勾勾集合
		// The adapter is given the same dataList and clickLsit objects, so onClick and onItemClick
		// refresh the panel by changing these lists and calling notifyDataSetChanged rather than
		// building a new adapter.
		duoxuanAdapter = new DuoXuanKuangBaseAdapter(this, dataList, clickLsit);//复选框适配器
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(NongJiGuanLiTianJiaActivity.this);
		ppdlList = new ArrayList<List<String>>();
		ppjjList = new ArrayList<List<String>>();
		
		xhdlList = new ArrayList<List<String>>();
		xhjjList = new ArrayList<List<String>>();
		
		dldlList = new ArrayList<List<String>>();
		dljjList = new ArrayList<List<String>>();
		
		qddlList = new ArrayList<List<String>>();
		qdjjList = new ArrayList<List<String>>();
			//没有网的情况
	if (!isNetConnected(NongJiGuanLiTianJiaActivity.this)) {
		Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		return ;
	}	
		httpLeiXingData();//请求数据
	}
	/**
	 * 获取系统时间
	 */
	private void getDate() {
		cal = Calendar.getInstance();  
        mYear = cal.get(Calendar.YEAR);  
        mMonth = cal.get(Calendar.MONTH);   
        mDay = cal.get(Calendar.DAY_OF_MONTH);  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			NongJiGuanLiTianJiaActivity.this.finish();
			break;
		case R.id.nongjiguanlitianjia_gmtimeBu://购买时间
			OnDateSetListener ondateSet = new OnDateSetListener() {  
		        // monthOfYear counts from 0, hence the +1. Parts are not zero-padded: month index
		        // 2 and day 5 show as "year-3-5".
		        public void onDateSet(DatePicker view, int year, int monthOfYear,  
		                int dayOfMonth) {  
		        	gmTimeBu.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		        }  
		    };  
		    // Theme 0 uses the default dialog theme, and the dialog opens at the date stored by
		    // getDate.
		    DatePickerDialog dialog = new DatePickerDialog(NongJiGuanLiTianJiaActivity.this, 0,ondateSet, mYear, mMonth, mDay);
		    dialog.show();
			break;
		case R.id.nongjiguanlitianjia_rstimeBu://入社时间
			OnDateSetListener ondateSet2 = new OnDateSetListener() {  
		        public void onDateSet(DatePicker view, int year, int monthOfYear,  
		                int dayOfMonth) {  
		        	rsTimeBu.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		        }  
		    };  
		    DatePickerDialog dialog2 = new DatePickerDialog(NongJiGuanLiTianJiaActivity.this, 0,ondateSet2, mYear, mMonth, mDay);
		    dialog2.show();
			break;
		case R.id.nongjiguanlitianjia_xuanzeppedit://品牌
			// Each of the four pick fields works the same way: set bzindex, show the panel, and
			// refill it with the names (column 0) of the list chosen by lb, all unticked.
			bzindex = 1;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			switch (lb) {
			case 0:
				// These lists are created before the network check in onCreate. If the
				// page opened offline, they are empty here.
				for (int i = 0; i < ppdlList.size(); i++) {
					dataList.add(ppdlList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			case 1:
				for (int i = 0; i < ppjjList.size(); i++) {
					dataList.add(ppjjList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			default:
				break;
			}		
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.nongjiguanlitianjia_xuanzexhedit://型号
			bzindex = 2;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			switch (lb) {
			case 0:
				for (int i = 0; i < xhdlList.size(); i++) {
					dataList.add(xhdlList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			case 1:
				for (int i = 0; i < xhjjList.size(); i++) {
					dataList.add(xhjjList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			default:
				break;
			}		
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.nongjiguanlitianjia_xuanzedledit://动力
			bzindex = 3;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			switch (lb) {
			case 0:
				for (int i = 0; i < dldlList.size(); i++) {
					dataList.add(dldlList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			case 1:
				for (int i = 0; i < dljjList.size(); i++) {
					dataList.add(dljjList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			default:
				break;
			}		
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.nongjiguanlitianjia_xuanzeqdfsedit://驱动方式
			bzindex = 4;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			switch (lb) {
			case 0:
				for (int i = 0; i < qddlList.size(); i++) {
					dataList.add(qddlList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			case 1:
				for (int i = 0; i < qdjjList.size(); i++) {
					dataList.add(qdjjList.get(i).get(0));
					clickLsit.add(false);
				}
				break;
			default:
				break;
			}		
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.nongjiguanlitianjia_pzbutton://拍照
			// imageList only grows here, so after the fourth successful capture the camera is no
			// longer started.
			if (imageList.size() == 4) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "照片已达上限", Toast.LENGTH_LONG).show();
				return ;
			}
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(camera_path);
			if (!path.exists()) {
				path.mkdirs();
			}
			// The name carries the time down to the second, for example MT plus fourteen digits
			// plus .jpg.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			photo_name = "MT" + simpleDateFormat.format(date) + ".jpg";
			File file = new File(path,photo_name);
			itent_pai.putExtra("orientation", 0);// 0|1
			// With EXTRA_OUTPUT the camera writes the full image to this file, and
			// onActivityResult reads it back from camera_path plus photo_name.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// onActivityResult does not check the request code, so any RESULT_OK reply is treated
			// as this capture.
			startActivityForResult(itent_pai, 102);
			break;
		case R.id.fabunongshi_quxiaoBu:
			duoxuanLayout.setVisibility(View.GONE);
			break;
		case R.id.fabunongshi_quedingBu:
			// onItemClick lets several rows be ticked, so the choice is checked here. For example,
			// ticks at rows 1 and 3: row 1 sets getdataStr, row 3 finds it non-empty, shows 不能多选
			// and returns with the panel still open.
			if (clickLsit.contains(true)) {
				String getdataStr = "";
				int xzindex = 0;
				for (int i = 0; i < clickLsit.size(); i++) {
					if (clickLsit.get(i)) {
						if (!getdataStr.equals("")) {
							Toast.makeText(NongJiGuanLiTianJiaActivity.this,
									"不能多选", Toast.LENGTH_LONG).show();
							return;
						}
						getdataStr = dataList.get(i);
						xzindex = i;
					}
				}	
				// The panel closes only after exactly one row was found ticked.
				duoxuanLayout.setVisibility(View.GONE);
				
				// xzindex indexes into the list chosen by the current lb. It matches only if lb
				// has not changed since the panel was filled. Switching the radio button clears
				// ppEdit, xhEdit, dlEdit and qdfsEdit, and the ids already picked.
				switch (bzindex) {
				case 1:
					ppEdit.setText(getdataStr);
					switch (lb) {
					case 0://动力
						// Column 1 of the chosen row is the id posted as ppid; column 0 is the
						// name already put in the field.
						ppidStr = ppdlList.get(xzindex).get(1);
						break;
					case 1://机具
						ppidStr = ppjjList.get(xzindex).get(1);
						break;
					default:
						break;
					}
					break;
				case 2:
					xhEdit.setText(getdataStr);
					switch (lb) {
					case 0://动力
						xhidStr = xhdlList.get(xzindex).get(1);
						break;
					case 1://机具
						xhidStr = xhjjList.get(xzindex).get(1);
						break;
					default:
						break;
					}
					break;
				case 3:
					dlEdit.setText(getdataStr);
					switch (lb) {
					case 0://动力
						dlidStr = dldlList.get(xzindex).get(1);
						break;
					case 1://机具
						dlidStr = dljjList.get(xzindex).get(1);
						break;
					default:
						break;
					}
					break;
				case 4:
					qdfsEdit.setText(getdataStr);
					switch (lb) {
					case 0://动力
						qdidStr = qddlList.get(xzindex).get(1);
						break;
					case 1://机具
						qdidStr = qdjjList.get(xzindex).get(1);
						break;
					default:
						break;
					}
					break;

				default:
					break;
				}
			} else {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请选择数据", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.nongjiguanlitianjia_image1:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap1);
			break;
		case R.id.nongjiguanlitianjia_image2:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap2);
			break;
		case R.id.nongjiguanlitianjia_image3:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap3);
			break;
		case R.id.nongjiguanlitianjia_image4:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap4);
			break;
		case R.id.nongjiguanlitianjia_bigimageview:
			// Clearing the drawable before hiding the enlarged view drops its reference to the
			// shown bitmap.
			bigImageView.setImageDrawable(null);
			System.gc();
			bigImageView.setVisibility(View.GONE);
			break;
		case R.id.nongjiguanlitianjia_tjbutton://添加按钮
			// Checks run in this order, and the first one that fails shows its message and returns
			// before the overlay is shown or anything is sent.
			if (!isNetConnected(NongJiGuanLiTianJiaActivity.this)) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (syrEdit.getText().toString().length() == 0) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请输入所有人", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (mcEdit.getText().toString().length() == 0) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请输入名称", Toast.LENGTH_SHORT).show();
				return ;
			}
			// A date counts as unchosen while the button text still equals 选择时间, since only a date
			// pick changes that text.
			if (gmTimeBu.getText().toString().equals("选择时间")) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请选择购买时间", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (rsTimeBu.getText().toString().equals("选择时间")) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请选择入社时间", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (jgEdit.getText().toString().length() == 0) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请输入价格", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (jxsEdit.getText().toString().length() == 0) {
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请输入经销商", Toast.LENGTH_SHORT).show();
				return ;
			}
			// The overlay and progress bar stay up until one of the result handlers hides them.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// With no photos the form is posted at once; otherwise the first photo starts the
			// upload chain, and handler_psucc posts the form after the last one.
			if (imageList.size() == 0) {
				httpUpJiBenData();
			} else {
				uploadImage(imageList.get(0));
			}				
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves imageList unchanged, although
		// photo_name has already been replaced.
		if (resultCode == RESULT_OK) {
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断sd卡是否可用
			{
				Toast.makeText(NongJiGuanLiTianJiaActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return ;
			}
			// Decoding first reads the camera file at reduced size. If that fails, the method
			// returns null and the capture is not recorded.
			Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);
			if (bit == null) {
				return;
			}
			File dir = new File(camera_path);
			if(!dir.exists())
			{
				dir.mkdir();
			}
			// Rewrites the camera file in place as JPEG at quality 70, so the file that is later
			// uploaded is the reduced one.
			File file = new File(dir, photo_name);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);// 把数据写入文件
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
			// The size before the add picks the slot: size 0 fills imageView1, size 3 fills
			// imageView4. The four-photo check at the shutter keeps the size at 3 or less here.
			switch (imageList.size()) {
			case 0:
				imageView1.setVisibility(View.VISIBLE);
				bitmap1 = bit;
				imageView1.setImageBitmap(bitmap1);
				break;
			case 1:
				imageView2.setVisibility(View.VISIBLE);
				bitmap2 = bit;
				imageView2.setImageBitmap(bitmap2);
				break;
			case 2:
				imageView3.setVisibility(View.VISIBLE);
				bitmap3 = bit;
				imageView3.setImageBitmap(bitmap3);
				break;
			case 3:
				imageView4.setVisibility(View.VISIBLE);
				bitmap4 = bit;
				imageView4.setImageBitmap(bitmap4);
				break;
			default:
				break;
			}
			// Added after the slot is chosen, so the switch above saw the count without this
			// photo.
			imageList.add(camera_path+"/"+photo_name);		
		}
	}
	
	/**
	 * These Handlers are created as fields while the activity is built on the UI thread, so their
	 * handleMessage runs there. Worker threads reach the views only through them, and the what
	 * codes they send are not read.
	 */
	private Handler handler_lxsucc = new Handler(){//请求种类数据成功
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);

		};
	};
	/**
	 * Shows the server's ztm code. Unlike the other handlers, it does not hide the overlay.
	 */
	private Handler handler_lxfail = new Handler(){//请求种类数据失败
		public void handleMessage(android.os.Message msg) {
			String ztm = (String) msg.obj;
			Toast.makeText(NongJiGuanLiTianJiaActivity.this, "请求失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
		};
	};
	private Handler handler_xxfail = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiTianJiaActivity.this,"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Reached when the save reply carries ztm 111105.
	 */
	private Handler handler_xxcf = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiTianJiaActivity.this,"已存在", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_xxsuccess = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiTianJiaActivity.this,"添加成功", Toast.LENGTH_LONG).show();
			// Only a save with ztm 0 closes the screen.
			NongJiGuanLiTianJiaActivity.this.finish();
		};
	};
	/**
	 * 请求添加的基本信息
	 */
	private void httpUpJiBenData(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Reads every field at send time. id "0" goes with m=save, photo carries
				// upImagePathStr, and u carries uid.
				String all_url = fuwuqi_url+"HzsVehicle.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("id", "0"));
				params.add(new BasicNameValuePair("suoyouren", syrEdit.getText().toString()));
				params.add(new BasicNameValuePair("mingcheng", mcEdit.getText().toString()));
				params.add(new BasicNameValuePair("leixing", ""+lb));
				params.add(new BasicNameValuePair("goumaishijian", gmTimeBu.getText().toString()));
				params.add(new BasicNameValuePair("rusheshijian", rsTimeBu.getText().toString()));
				params.add(new BasicNameValuePair("ppid", ppidStr));
				params.add(new BasicNameValuePair("xhid", xhidStr));
				params.add(new BasicNameValuePair("dlid", dlidStr));
				params.add(new BasicNameValuePair("qdid", qdidStr));
				params.add(new BasicNameValuePair("jiage", jgEdit.getText().toString()));
				params.add(new BasicNameValuePair("jingxiaoshang", jxsEdit.getText().toString()));
				
				params.add(new BasicNameValuePair("photo", upImagePathStr));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(NongJiGuanLiTianJiaActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag","结果:"+result);
				// An empty reply is reported as a failed upload, which hides the overlay
				// and progress bar.
				if (result == null || result.length() == 0) {
					handler_xxfail.sendEmptyMessage(3);
					return;
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						// ztm "0" means success and "111105" the already-exists message; any other
						// code shows the upload-failed message.
						if (obj.getString("ztm").equals("0")) {
							handler_xxsuccess.sendEmptyMessage(4);
						} else if (obj.getString("ztm").equals("111105")) {
							handler_xxcf.sendEmptyMessage(5);
						} else {
							handler_xxfail.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * 上传图片
	 * @param zhaopianPath
	 */
	private void uploadImage(final String zhaopianPath){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Sends one file to FileUploadServlet. The reply must split on commas into exactly
				// two parts, or the chain stops with handler_pfail.
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				File file=new File(zhaopianPath);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// This exact reply from UploadImageUtil is handled as a failed upload.
				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				} else {
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						// arg1 is the 1-based position of this path in imageList, found by
						// comparing strings, so handler_psucc knows which photo finished and which
						// to send next.
						if (zhaopianPath.equals(imageList.get(0))) {
							mess.arg1 = 1;
						} else if (zhaopianPath.equals(imageList.get(1))) {
							mess.arg1 = 2;
						} else if (zhaopianPath.equals(imageList.get(2))) {
							mess.arg1 = 3;
						} else if (zhaopianPath.equals(imageList.get(3))) {
							mess.arg1 = 4;
						}
						handler_psucc.sendMessage(mess);
					} else {
						handler_pfail.sendEmptyMessage(2);
					}
				}
				
			}
		}).start();
	}
	private Handler handler_pfail = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiTianJiaActivity.this,"上传失败,请重新上传", Toast.LENGTH_SHORT).show();		
		};
	};
	private Handler handler_psucc = new Handler(){
		// Continues the chain. With three photos: arg 1 uploads photo 2, arg 2 uploads photo 3,
		// and arg 3 finds size 3 and posts the form. Replies "a,p1", "a,p2" and "a,p3" leave
		// upImagePathStr as "p1,p2,p3".
		public void handleMessage(android.os.Message msg) {
			String resStr = (String) msg.obj;
			String[] file_name_arr = resStr.split(",");
			int arg = msg.arg1;
			if (arg == 1) {
				// The first photo assigns instead of appending, so pressing add again after a
				// failure rebuilds the list from scratch and does not keep names from the attempt
				// that failed.
				upImagePathStr = file_name_arr[1];
				if (imageList.size() > 1) {
					uploadImage(imageList.get(1));
				} else {
					httpUpJiBenData();
				}
			} else if (arg == 2) {
				upImagePathStr = upImagePathStr+","+file_name_arr[1];
				if (imageList.size() > 2) {
					uploadImage(imageList.get(2));
				} else {
					httpUpJiBenData();
				}
			} else if (arg == 3) {
				upImagePathStr = upImagePathStr+","+file_name_arr[1];
				if (imageList.size() > 3) {
					uploadImage(imageList.get(3));
				} else {
					httpUpJiBenData();
				}
			} else if (arg == 4) {
				upImagePathStr = upImagePathStr+","+file_name_arr[1];
				httpUpJiBenData();
			}
		};
	};
	/**
	 * Decodes in two passes. The first pass reads only the dimensions to pick a sample size, and
	 * the second decodes pixels at that size. It returns null if the file cannot be opened or
	 * read.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		  try {
		    BitmapFactory.Options newOpts = new BitmapFactory.Options();
		    newOpts.inJustDecodeBounds = true; // 只读边,不读内容
		    BitmapFactory.decodeFile(srcPath, newOpts);
		    int heightRatio;
		    int widthRatio;
		    // 竖图按640x480、横图按480x640计算缩放比
		    if (newOpts.outHeight > newOpts.outWidth) {
		        // The division is integer, so Math.ceil receives a whole number. A 3000x4000
		        // portrait gives 4000/640 = 6 and 3000/480 = 6, and the sample size is 6.
		        heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
		        widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
		    } else {
		        heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
		        widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
		    }
		    // 取较小的缩放比
		    int sampleSize;
		    if (heightRatio >= widthRatio) {
		        sampleSize = widthRatio;
		    } else {
		        sampleSize = heightRatio;
		    }
		    // An image smaller than the 640x480 frame gives ratio 0, for example 400x300, and is
		    // then decoded at a fixed 1/3 size.
		    if (sampleSize > 0) {
		        newOpts.inSampleSize = sampleSize; // 设置内层缩放
		    } else {
		        newOpts.inSampleSize = 3;
		    }
		    // 设置色彩模式
		    newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		    // 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
		     newOpts.inPurgeable = true;
		     newOpts.inInputShareable = true;
		     // Turning bounds-only mode off makes the second decode return real pixels with the
		     // sample size chosen above.
		     newOpts.inJustDecodeBounds = false;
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (clickLsit.get(arg2)) {
			clickLsit.set(arg2, false);
		} else {
			clickLsit.set(arg2, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}
	/**
	 * 请求种类数据
	 */
	private void httpLeiXingData(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
			// The category lists are fetched once per screen, with uid in the query.
			String all_url = fuwuqi_url+"HzsVehicle.do?m=leixing&u="+uid;
			HttpGetRequest getRe = new HttpGetRequest(NongJiGuanLiTianJiaActivity.this);
			String result  = getRe.httpGetRequest(all_url);
			MyLog.e("tag","结果:"+result);
			// An empty reply sends the same message as a success, which hides the overlay and
			// leaves all eight lists empty.
			if (result == null || result.length() == 0) {
				handler_lxsucc.sendEmptyMessage(1);
				return ;
			} else {
				try {
					
					JSONObject obj = new JSONObject(result);
					// A ztm of "0" requires all four category objects, each with dongli and jiju
					// arrays. A missing key throws JSONException, which is only printed.
					if (obj.getString("ztm").equals("0")) {
						JSONObject ppobj = obj.getJSONObject("pinpai");
						JSONObject xhobj = obj.getJSONObject("xinghao");
						JSONObject dlobj = obj.getJSONObject("dongli");
						JSONObject qdobj = obj.getJSONObject("qudong");
						
						JSONArray pparrdl = ppobj.getJSONArray("dongli");
						JSONArray pparrjj = ppobj.getJSONArray("jiju");
						
						JSONArray xharrdl = xhobj.getJSONArray("dongli");
						JSONArray xharrjj = xhobj.getJSONArray("jiju");
						
						JSONArray dlarrdl = dlobj.getJSONArray("dongli");
						JSONArray dlarrjj = dlobj.getJSONArray("jiju");
						
						JSONArray qdarrdl = qdobj.getJSONArray("dongli");
						JSONArray qdarrjj = qdobj.getJSONArray("jiju");
						
						// Each item becomes [name, id], with id read through getInt and stored as
						// text. Rows are appended, not replaced, so the lists keep whatever was
						// added before.
						for (int i = 0; i < pparrdl.length(); i++) {
							JSONObject itemobj = pparrdl.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							ppdlList.add(ll);
						}
						for (int i = 0; i < pparrjj.length(); i++) {
							JSONObject itemobj = pparrjj.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							ppjjList.add(ll);
						}
						for (int i = 0; i < xharrdl.length(); i++) {
							JSONObject itemobj = xharrdl.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							xhdlList.add(ll);
						}
						for (int i = 0; i < xharrjj.length(); i++) {
							JSONObject itemobj = xharrjj.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							xhjjList.add(ll);
						}
						for (int i = 0; i < dlarrdl.length(); i++) {
							JSONObject itemobj = dlarrdl.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							dldlList.add(ll);
						}
						for (int i = 0; i < dlarrjj.length(); i++) {
							JSONObject itemobj = dlarrjj.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							dljjList.add(ll);
						}
						for (int i = 0; i < qdarrdl.length(); i++) {
							JSONObject itemobj = qdarrdl.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							qddlList.add(ll);
						}
						for (int i = 0; i < qdarrjj.length(); i++) {
							JSONObject itemobj = qdarrjj.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(itemobj.getString("name"));
							ll.add(""+itemobj.getInt("id"));
							qdjjList.add(ll);
						}
						
						handler_lxsucc.sendEmptyMessage(1);
					} else {
						// Any other ztm is passed to handler_lxfail, which shows the code to the
						// user.
						Message mes = new Message();
						mes.obj = obj.getString("ztm");
						handler_lxfail.sendMessage(mes);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}
		}).start();
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * whether the active network is both connected and available.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) 
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
