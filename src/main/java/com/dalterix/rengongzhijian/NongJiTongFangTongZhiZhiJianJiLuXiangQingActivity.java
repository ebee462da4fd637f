/*
 * Shows and edits one inspection record, chosen by the "id" intent extra. It fetches the record's
 * saved fields and photo names from the server, lets a locally saved draft override them, takes
 * GPS-stamped photos into 13 slots, and uploads everything. Upload is a chain: a click starts at
 * the first filled slot, and each image upload runs on a worker thread and posts to a main-thread
 * Handler, which picks the next slot. Once no slot remains, the text fields and the "$"-joined
 * photo names are posted. imageArr, upImageArr and upindex are the state this chain shares, and a
 * GPS fix must exist before a photo or an upload.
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
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's listener so that a list row can ask for a photo in its slot
 * (paizhaoclickFun) or show a bitmap enlarged (imageclickFun).
 */
public class NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity extends Activity implements View.OnClickListener,
	NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter.MyNongJiTFTZJLXQZhaoPianListener
{
    private TextView biaotiText;
    private TextView rightText1;
    private TextView rightText2;
    private ImageView blackImage;
    private ImageView bigImage;//点击图片的展示
    private TextView text_riqi;
    private TextView text_weizhi;
    private TextView text_weizhi2;
    private EditText edit_xiangmuqu;
    private EditText edit_hezuoshe;
    private EditText edit_name;
    private EditText edit_dianhua;
    private EditText edit_beizhu;
    private ListView mListView;
    private NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter mAdapter;
    private String huoqu_url = "NZhijian.do";
    private LocationManager locManager;//定位的内容
    private LocationListener gpsListener;
    private String upload_url = "NZhijian.do";
    /**
     * Stays "" until the first fix, and onClick and paizhaoclickFun treat "" as "no fix yet".
     * Fixes are formatted with Locale.US to six decimals, so Double.parseDouble can read them back
     * whatever the device locale.
     */
    private String loc_lat = "";
    private String loc_lng = "";
    private String fuwuqi_url;
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    private GeoCoder geoCoder;
    private ReverseGeoCodeOption op;
    /**
     * Kept between paizhaoclickFun and onActivityResult because the camera writes to this file
     * name and the result intent is never read for a path.
     */
    private String photo_name;
    /**
     * Makes the reverse lookup run once, on the first fix, rather than on every update that
     * arrives about every 2 seconds.
     */
    private boolean isFanMa = false;//是否已开始反编码
    /**
     * Local file path of the photo in each of the 13 slots, indexed by list row, with "" for an
     * empty slot. The loops below use both imageArr.length and the literal 13 as the end of the
     * slots.
     */
    private String[] imageArr = {"","","","","","","","","","","","",""};
    /**
     * Name the server holds for each slot, taken from an upload reply or from the record fetch,
     * with "" for none. Empty slots are sent as "0" when the record is posted.
     */
    private String[] upImageArr = {"","","","","","","","","","","","",""};
    /**
     * Slot now being uploaded, or 13 when no image upload is pending. A failed upload leaves it
     * unchanged, so the next click retries the same slot. A new photo in an earlier slot moves it
     * back.
     */
    private int upindex = 0;
    /**
     * Slot whose camera shot is pending; set in paizhaoclickFun and used in onActivityResult.
     */
    private int index;//当前点击拍照的位置
    private String uid;
    private String chuan_id;
    /**
     * Set in onDestroy and checked only before a network thread starts. A thread that is already
     * running still posts its result to the handlers.
     */
    private Boolean isStop = false;
    private String upXian;
    private String upHezuoshe;
    private String upXingming;
    private String upDianhua;
    private String upBeizhu;
    private View blackView;//蒙在上面一层
    private ProgressBar proBar;//显示进度的样子
    /**
     * Folder the camera writes into; onActivityResult later rewrites each file there with the
     * watermark.
     */
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";

    //处理点击"上传"之后，上传失败
    private Handler handler_pfail = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    // These handlers are created with the activity on the main thread, so handleMessage runs
	    // there and can touch views. On failure only the overlay is hidden; upindex is kept so a
	    // retry resumes at the failed slot.
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
	}
    };
    //处理点击"上传"之后，上传成功
    private Handler handler_psucc = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    // uploadImage forwards only replies with exactly two comma parts, and the second part is
	    // stored as the server name for the current slot. For example, "x,abc.jpg" stores
	    // "abc.jpg".
	    String[] arr = ((String) msg.obj).split(",");
	    upImageArr[upindex] = arr[1];
	    int i;
	    //查找下一张需要上传的图片
	    for (i = upindex+1; i < imageArr.length; i++)
	    {
		if (!imageArr[i].equals(""))
		{
		    upindex = i;
		    break;
		}
	    }
	    // i reaches 13 only when no later slot is filled. upindex is then parked at 13 so further
	    // clicks go straight to posting the fields.
	    if (i == 13)//没有找到说明可以上传了
	    {
		upindex = 13;
		upJiBenXinXi();
	    }
	    else
	    {
		uploadImage();
	    }
	}
    };
    //上传过程的接口中没有数据
    private Handler handler_null = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);
	    // Parking upindex at 13 makes the next click repost the fields with the names already in
	    // upImageArr, without uploading the images again, unless a newer photo has moved it back.
	    upindex = 13;
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
	}
    };
    //上传过程中data返回的数据没有ztm
    private Handler handler_ztm = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);
	    upindex = 13;
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
	}
    };
    //基础数据上传成功之后处理
    private Handler handler_data = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);
	    upindex = 13;
	    String ztm = (String) msg.obj;
	    // The status code is compared as a string and only "0" counts as success. The three listed
	    // codes get their own messages; any other code is shown raw.
	    if (ztm.equals("001101"))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
	    }
	    else if (ztm.equals("000103"))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
	    }
	    else if (ztm.equals("000102"))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
	    }
	    else if (ztm.equals("0"))//成功
	    {
		// Clears this record's draft before finishing, so the next opening shows the server values
		// instead of the old draft.
		hcEditor.putString("xian", "");
		hcEditor.putString("hezuoshe", "");
		hcEditor.putString("name", "");
		hcEditor.putString("dianhua", "");
		hcEditor.putString("beizhu", "");
		hcEditor.putString("photos", "");
		hcEditor.commit();
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
		NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this.finish();
	    }
	    else
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
	    }
	}
    };
    //获取 无数据
    private Handler handler_hqnull = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
	}
    };
    //获取 无ztm
    private Handler handler_hqztm = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
	}
    };
    //获取数据成功之后的处理
    private Handler handler_hqsuc = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    // For each field, a non-empty draft value wins over the value fetched from the server.
	    // Each setText fires that field's TextWatcher, which writes the shown value back into the
	    // draft.
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);

	    // The fetch thread fills upImageArr before it sends this message, so the rows are
	    // refreshed with the server photo names first.
	    mAdapter.notifyDataSetChanged();

	    if (!hcShare.getString("xian", "").equals(""))
	    {
		edit_xiangmuqu.setText(hcShare.getString("xian", ""));
	    }
	    else
	    {
		edit_xiangmuqu.setText(upXian);
	    }
	    if (!hcShare.getString("hezuoshe", "").equals(""))
	    {
		edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
	    }
	    else
	    {
		edit_hezuoshe.setText(upHezuoshe);
	    }
	    if (!hcShare.getString("name", "").equals(""))
	    {
		edit_name.setText(hcShare.getString("name", ""));
	    }
	    else
	    {
		edit_name.setText(upXingming);
	    }
	    if (!hcShare.getString("dianhua", "").equals(""))
	    {
		edit_dianhua.setText(hcShare.getString("dianhua", ""));
	    }
	    else
	    {
		edit_dianhua.setText(upDianhua);
	    }
	    if (!hcShare.getString("beizhu", "").equals(""))
	    {
		edit_beizhu.setText(hcShare.getString("beizhu", ""));
	    }
	    else
	    {
		edit_beizhu.setText(upBeizhu);
	    }
	    // The draft photo string holds 13 entries joined by "$", with "0" for an empty slot. For
	    // example, "/p/a.jpg$0$/p/c.jpg$0…" restores slots 0 and 2. The split uses "[$]" because a
	    // bare "$" is the regex end anchor.
	    if (!hcShare.getString("photos", "").equals(""))
	    {
		String[] aa = hcShare.getString("photos", "").split("[$]");
		for (int i = 0; i < aa.length; i++)
		{
		    if (aa[i].equals("0"))
		    {
			imageArr[i] = "";
		    }
		    else
		    {
			imageArr[i] = aa[i];
		    }
		}
		mAdapter.notifyDataSetChanged();
	    }
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	// Window features have to be requested before the content view is set, so this comes first.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	// The map SDK is initialized before the layout is inflated and before fanbianmaFun creates a
	// GeoCoder.
	SDKInitializer.initialize(getApplicationContext());
	setContentView(R.layout.nongjicheshengengzhaopian);
	PublicClass pc = new PublicClass();
	fuwuqi_url = pc.TDFUWUQI;
	// The user id comes from the login preferences and is sent as "u" with both the fetch and the
	// upload.
	SharedPreferences share = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
	uid = share.getString("userid", "");
	chuan_id = getIntent().getStringExtra("id");
	MyLog.e("tag", "传过来的id----" + chuan_id);
	// The record id is part of the preferences file name, so each record keeps its own draft.
	hcShare = getSharedPreferences("njtongfangtongzhizjhc" + chuan_id, MODE_PRIVATE);
	hcEditor = hcShare.edit();
	biaotiText = (TextView) findViewById(R.id.biaoti_title);
	biaotiText.setText("质检农机");
	blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
	blackImage.setOnClickListener(this);
	rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
	rightText1.setText("上传");
	rightText1.setOnClickListener(this);
	rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
	rightText2.setVisibility(View.GONE);
	TextView text1 = (TextView) findViewById(R.id.nongjichezhaopian_text_name);
	text1.setText("操作员姓名");

	text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
	text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);//显示位置的
	text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);
	edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
	edit_hezuoshe = (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
	edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
	edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
	edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
	mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
	// The adapter gets both slot arrays, this activity as its photo and image listener, and the
	// server base URL. Code below calls notifyDataSetChanged whenever the arrays change.
	mAdapter = new NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter(this, imageArr, upImageArr,
		this, fuwuqi_url);
	mListView.setAdapter(mAdapter);
	blackView = findViewById(R.id.nongjichezhaopian_blackview);
	proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
	bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
	bigImage.setOnClickListener(this);

	//判断GPS是否正常启动
	locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	// This only warns; location updates are still requested when the permission allows.
	if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
	{
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
	}
	//定义监听器，监听GPS定位信息
	gpsListener = new LocationListener()
	{
	    public void onStatusChanged(String provider, int status, Bundle extras) //位置状态发生改变
	    {
	    }

	    public void onProviderEnabled(String provider) //provider被用户打开时触发
	    {
	    }

	    public void onProviderDisabled(String provider) //provider被用户关闭时触发
	    {

	    }

	    // Each fix overwrites the coordinates, so later watermarks and uploads use the most recent
	    // one.
	    public void onLocationChanged(Location loc)
	    {
		//当GPS定位信息发生改变时，更新位置
		loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
		loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
		text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
		MyLog.e("tag", loc_lat + "--" + loc_lng);
		if (!isFanMa)
		{
		    isFanMa = true;
		    fanbianmaFun();
		}
	    }
	};
	//没有定位权限时先申请
	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
		.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission
		.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
	{
	    // Without a location permission it is requested here and updates start once it is
	    // granted; the date, the server fetch and the draft-saving text watchers are set up
	    // either way.
	    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
	}
	else
	{
	    // Uses the GPS provider only, with a 2000 ms minimum interval and 0 m minimum distance, so
	    // every fix is delivered.
	    locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
	    text_weizhi.setText("GPS定位中......");
	}
	//获取当前的时间
	SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
	Date date = new Date(System.currentTimeMillis());
	// The date comes from the device clock and is only displayed; it is not sent with the upload.
	text_riqi.setText("日期:" + format.format(date));
	// The overlay stays up until one of the fetch handlers hides it; with no network it is hidden
	// again at once.
	blackView.setVisibility(View.VISIBLE);
	proBar.setVisibility(View.VISIBLE);
	if (!isNetConnected(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this))
	{
	    blackView.setVisibility(View.GONE);
	    proBar.setVisibility(View.GONE);
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
	}
	else
	{
	    httpData();
	}
	// Every edit is committed to the draft at once, so typed values survive if the activity is
	// closed before an upload.
	edit_xiangmuqu.addTextChangedListener(new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void afterTextChanged(Editable editable)
	    {
		hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
		hcEditor.commit();
	    }
	});
	edit_hezuoshe.addTextChangedListener(new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void afterTextChanged(Editable editable)
	    {
		hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
		hcEditor.commit();
	    }
	});
	edit_name.addTextChangedListener(new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void afterTextChanged(Editable editable)
	    {
		hcEditor.putString("name", edit_name.getText().toString());
		hcEditor.commit();
	    }
	});
	edit_dianhua.addTextChangedListener(new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void afterTextChanged(Editable editable)
	    {
		hcEditor.putString("dianhua", edit_dianhua.getText().toString());
		hcEditor.commit();
	    }
	});
	edit_beizhu.addTextChangedListener(new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	    {

	    }

	    @Override
	    public void afterTextChanged(Editable editable)
	    {
		hcEditor.putString("beizhu", edit_beizhu.getText().toString());
		hcEditor.commit();
	    }
	});
    }

    private void fanbianmaFun()
    {
	// Parses the Locale.US strings back into numbers, then converts the raw GPS (WGS-84) fix into
	// the map SDK's own coordinate system before the address lookup.
	LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
	CoordinateConverter converter = new CoordinateConverter();
	converter.from(CoordinateConverter.CoordType.GPS);
	converter.coord(gps_latlng);
	LatLng baidu_dkLatLng = converter.convert();

	// 初始化geocoder实例
	geoCoder = GeoCoder.newInstance();
	// 设置geo搜索结果监听者
	geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
	{
	    @Override
	    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
	    {

	    }

	    @Override
	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult)
	    {
		// A null result or any error code shows a failure text in the second location line;
		// otherwise the looked-up address is shown.
		if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR)
		{
		    text_weizhi2.setText("反编码失败!");
		    return;
		}
		text_weizhi2.setText("位置描述:" + reverseGeoCodeResult.getAddress());
	    }
	});
	// 执行反编码
	op = new ReverseGeoCodeOption();
	op.location(baidu_dkLatLng);
	geoCoder.reverseGeoCode(op);
	geoCoder.reverseGeoCode(op);
	geoCoder.reverseGeoCode(op);
    }

    @Override
    public void onClick(View v)
    {
	// Dispatches on the id of the clicked view: back arrow, upload button, or the enlarged image.
	int i = v.getId();
	if (i == R.id.biaoti_titleblack_image)
	{
	    NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this.finish();

	}
	else if (i == R.id.biaoti_title_rightbutton1)//没用
	{

	}
	else if (i == R.id.biaoti_title_rightbutton2)//上传
	{
	    //检查网络是否连接
	    if (!isNetConnected(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast
			.LENGTH_SHORT).show();
		return;
	    }
	    // The posted record always carries a coordinate, so uploading waits for the first fix.
	    if (loc_lat.equals(""))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等",
			Toast.LENGTH_SHORT).show();
		return;
	    }
	    //输入框是否完全填入
	    if (edit_xiangmuqu.getText().toString().length() == 0 || edit_hezuoshe.getText().toString().length()
		    == 0 || edit_name.getText().toString().length() == 0 || edit_dianhua.getText().toString()
		    .length() == 0)
	    {
		// Four fields are required; the remark may be empty.
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填",
			Toast.LENGTH_SHORT).show();
		return;
	    }
	    // Checks that fail return before the overlay is shown, so the screen stays usable after
	    // the toast.
	    if (edit_xiangmuqu.getText().toString().contains("$") || edit_hezuoshe.getText().toString().contains
		    ("$") || edit_name.getText().toString().contains("$") || edit_dianhua.getText().toString()
		    .contains("$"))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "不能含有$符号", Toast
			.LENGTH_SHORT).show();
		return;
	    }
	    //备注不能含有$
	    if (edit_beizhu.getText().toString().length() != 0 && edit_beizhu.getText().toString().contains("$"))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast
			.LENGTH_SHORT).show();
		return;
	    }
	    //此处遮挡大圈圈菊花转
	    blackView.setVisibility(View.VISIBLE);
	    proBar.setVisibility(View.VISIBLE);
	    //先将图片上传，在将基础数据上传
	    for (i = upindex; i < imageArr.length; i++)
	    {
		// Searches forward from upindex for the first filled slot. With upindex 0 and only slot 3
		// filled, it sets upindex to 3 and uploads slot 3. With no filled slot, the loop ends with
		// i == 13.
		if (!imageArr[i].equals(""))
		{
		    upindex = i;
		    break;
		}
	    }
	    // upindex == 13 covers a finished chain, where the loop does not run at all.
	    if (i == 13 || upindex == 13)//上传基本信息
	    {
		upJiBenXinXi();
	    }
	    else//上传图片
	    {
		uploadImage();

	    }

	}
	else if (i == R.id.nongjichezhaopian_bigimage)
	{
	    // Swaps in the default drawable before hiding, so the view no longer holds the large
	    // bitmap.
	    bigImage.setImageResource(R.drawable.moren);
	    System.gc();
	    bigImage.setVisibility(View.GONE);
	}
    }

    private void uploadImage()
    {
	new Thread(new Runnable()
	{
	    @Override
	    public void run()
	    {
		// Runs on a worker thread. The upload utility's reply is either the retry text or a
		// comma-separated pair.
		String RequestURL = fuwuqi_url + "FileUploadServlet";
		// The slot is read from upindex when the thread starts, so the main thread must not move
		// upindex until the reply arrives.
		File file = new File(imageArr[upindex]);
		String res = UploadImageUtil.uploadFile(file, RequestURL);
		MyLog.e("tag", "res:" + res);
		if (res.equals("重新上传"))
		{
		    handler_pfail.sendEmptyMessage(2);
		}
		else
		{
		    String[] arr = res.split(",");
		    // Any reply that does not split into exactly two parts is treated as a failure.
		    if (arr.length == 2)
		    {
			Message mess = new Message();
			mess.obj = res;
			handler_psucc.sendMessage(mess);
		    }
		    else
		    {
			handler_pfail.sendEmptyMessage(2);
		    }
		}
	    }
	}).start();
    }

    private void upJiBenXinXi()
    {
	// isStop is checked once, before the thread starts; the thread itself does not check it again.
	if (!isStop)
	{
	    new Thread(new Runnable()
	    {
		@Override
		public void run()
		{
		    // Builds the photos parameter from upImageArr as 13 entries joined by "$", with "0"
		    // for an empty slot. If only slot 1 holds "n1", the result is
		    // "0$n1$0$0$0$0$0$0$0$0$0$0$0".
		    String all_url = fuwuqi_url + upload_url;
		    String zhStr = "";
		    for (int i = 0; i < upImageArr.length; i++)
		    {
			if (i == 0)
			{
			    if (upImageArr[i].equals(""))
			    {
				zhStr = "0";
			    }
			    else
			    {
				zhStr = upImageArr[i];
			    }
			}
			else
			{
			    if (upImageArr[i].equals(""))
			    {
				zhStr = zhStr + "$0";
			    }
			    else
			    {
				zhStr = zhStr + "$" + upImageArr[i];
			    }
			}
		    }
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    // Same endpoint as httpData: "m" is "check" here and "find" there, and both send the
		    // same "leixing" and "zuoye" values.
		    params.add(new BasicNameValuePair("m", "check"));
		    params.add(new BasicNameValuePair("id", chuan_id));//唯一表示
		    params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));//项目县
		    params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));//合作社
		    params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));//姓名
		    params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
		    params.add(new BasicNameValuePair("lng", loc_lng));
		    params.add(new BasicNameValuePair("lat", loc_lat));
		    params.add(new BasicNameValuePair("leixing", "1"));
		    params.add(new BasicNameValuePair("zuoye", "2"));
		    params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));//备注
		    params.add(new BasicNameValuePair("photos", zhStr));
		    params.add(new BasicNameValuePair("u", uid));
		    HttpPostRequest postRe = new HttpPostRequest(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity
			    .this);
		    String result = postRe.httpPostRequest(all_url, params);
		    MyLog.e("tag", "结果:" + result);
		    // A null or empty reply and unparsable JSON both go to handler_null, a reply without
		    // "ztm" goes to handler_ztm, and any "ztm" value is passed to handler_data to decide.
		    if (result == null || result.length() == 0)
		    {
			handler_null.sendEmptyMessage(0);
		    }
		    else
		    {
			try
			{
			    JSONObject obj = new JSONObject(result);
			    if (obj.has("ztm"))
			    {
				String ztm = obj.getString("ztm");
				Message mess = new Message();
				mess.obj = ztm;
				handler_data.sendMessage(mess);

			    }
			    else
			    {
				handler_ztm.sendEmptyMessage(1);
			    }
			}
			catch (JSONException e)
			{
			    e.printStackTrace();
			    handler_null.sendEmptyMessage(0);
			}
		    }
		}
	    }).start();
	}

    }

    @Override
    public void paizhaoclickFun(int a)
    {
	// A fix is required because onActivityResult parses loc_lat and loc_lng for the watermark, and
	// Double.parseDouble("") would throw.
	if (loc_lat.equals(""))
	{
	    Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast
		    .LENGTH_SHORT).show();
	    return;
	}
	index = a;
	Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	File path1 = new File(camera_path);
	if (!path1.exists())//创建文件
	{
	    path1.mkdirs();
	}
	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	Date date = new Date(System.currentTimeMillis());
	// File names are "MT" plus a timestamp to the second, so two shots taken within the same
	// second share a name and the second replaces the first.
	photo_name = "MT" + format.format(date) + ".jpg";
	File file = new File(path1, photo_name);
	itent_pai.putExtra("orientation", 0);
	// EXTRA_OUTPUT makes the camera write the full image to this file. onActivityResult checks
	// only resultCode, not this request code.
	itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	startActivityForResult(itent_pai, 102);
    }

    @Override
    public void imageclickFun(Bitmap bitm)
    {
	// Receives a bitmap from the adapter and shows it over the list; tapping it hides it again in
	// onClick.
	bigImage.setImageBitmap(bitm);
	bigImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled capture skips everything, so the slot keeps its previous photo.
	if (resultCode == RESULT_OK)
	{
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast
			.LENGTH_SHORT).show();
		return;
	    }
	    // Decodes a downsampled copy of the camera file, so the watermark is drawn on a small
	    // bitmap.
	    Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
	    if (bit == null)
	    {
		Toast.makeText(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this, "图片读取失败,请重新拍照", Toast
			.LENGTH_SHORT).show();
		return;
	    }
	    // A Canvas needs a mutable bitmap, and decoded bitmaps may not be mutable, so the text is
	    // drawn on a mutable RGB_565 copy.
	    Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
	    Canvas mCanvas = new Canvas(newBit);
	    mCanvas.drawBitmap(bit, 0, 0, null);

	    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	    textPaint.setColor(Color.RED);
	    textPaint.setTextSize(26);
	    String familyName = "宋体";
	    Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
	    textPaint.setTypeface(typeFace);
	    textPaint.setTextAlign(Paint.Align.LEFT);

	    // Stamps longitude, then latitude, to four decimals in red, 20 px from the left, with its
	    // baseline 30 px above the bottom edge.
	    mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + "," + String.format
		    ("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight() - 30, textPaint);
	    mCanvas.save(Canvas.ALL_SAVE_FLAG);
	    mCanvas.restore();
	    // The decoded source is released once it has been copied and drawn; only newBit is still
	    // used.
	    if (bit != null && !bit.isRecycled())
	    {
		bit.recycle();
		bit = null;
		System.gc();
	    }
	    File dir = new File(camera_path);
	    if (!dir.exists())
	    {
		dir.mkdir();
	    }
	    // Writes to the same path the camera used, so the smaller, watermarked JPEG at quality 70
	    // replaces the original shot.
	    File file = new File(dir, photo_name);
	    try
	    {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);

		bos.flush();
		bos.close();
	    }
	    catch (FileNotFoundException e)
	    {
		e.printStackTrace();
	    }
	    catch (IOException e)
	    {
		e.printStackTrace();
	    }
	    // The slot records the path and the row is refreshed.
	    imageArr[index] = camera_path + "/" + photo_name;
	    // Moves the resume point back so the new photo is uploaded. For example, after a finished
	    // chain (upindex 13), a new shot in slot 2 sets upindex to 2.
	    if (index < upindex)
	    {
		upindex = index;
	    }
	    mAdapter.notifyDataSetChanged();
	    MyLog.e("tag", "照片的路径:" + imageArr[index]);
	    // Rebuilds the draft photo string from the local paths, in the same "$"/"0" format
	    // handler_hqsuc reads back.
	    String zhStr = "";
	    for (int i = 0; i < imageArr.length; i++)
	    {
		if (i == 0)
		{
		    if (imageArr[i].equals(""))
		    {
			zhStr = "0";
		    }
		    else
		    {
			zhStr = imageArr[i];
		    }
		}
		else
		{
		    if (imageArr[i].equals(""))
		    {
			zhStr = zhStr + "$0";
		    }
		    else
		    {
			zhStr = zhStr + "$" + imageArr[i];
		    }
		}
	    }
	    hcEditor.putString("photos", zhStr);
	    hcEditor.commit();
	    if (newBit != null && !newBit.isRecycled())
	    {
		newBit.recycle();
		newBit = null;
		System.gc();
	    }
	    if (bit != null && !bit.isRecycled())
	    {
		bit.recycle();
		bit = null;
		System.gc();
	    }
	}
    }

    /**
     * 图片压缩处理，先放入FileInputStream中
     * @param srcPath 图片路径
     * @return 压缩后的图片，读取失败时为null
     */
    private Bitmap compressImageFromFile(String srcPath)
    {
	// Decodes in two passes: the first reads only the image size, the second decodes with the
	// sample size derived from it.
	BitmapFactory.Options newOpts = new BitmapFactory.Options();
	newOpts.inJustDecodeBounds = true;// 只读边,不读内容
	try
	{
	    BitmapFactory.decodeFile(srcPath, newOpts);
	    newOpts.inJustDecodeBounds = false;
	    int w = newOpts.outWidth;
	    int h = newOpts.outHeight;
	    float hh = 640f;
	    float ww = 480f;
	    int heightRatio = 0;
	    int widthRatio = 0;
	    if (h > w)
	    {
		// Integer division truncates before Math.ceil. A 2448x3264 portrait shot gives 3264/640 =
		// 5 and 2448/480 = 5; a 4000x3000 landscape shot gives 3000/480 = 6 and 4000/640 = 6.
		heightRatio = (int) Math.ceil(h / (int) hh);
		widthRatio = (int) Math.ceil(w / (int) ww);
	    }
	    else
	    {
		heightRatio = (int) Math.ceil(h / (int) ww);
		widthRatio = (int) Math.ceil(w / (int) hh);
	    }
	    // The smaller of the two ratios is used, so neither side is scaled below its target.
	    int ratio = heightRatio >= widthRatio ? widthRatio : heightRatio;
	    MyLog.e("tag", "压缩比率:" + ratio);
	    // The ratio is 0 when a side is shorter than its target (for example 400x300), and a fixed
	    // sample size of 3 is used then.
	    if (ratio > 0)
	    {
		//缩放比,表示缩小到原来的多少
		newOpts.inSampleSize = ratio;
	    }
	    else
	    {
		newOpts.inSampleSize = 3;
	    }
	    // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the memory of the
	    // decoded photo.
	    newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
	    newOpts.inPurgeable = true;// 同时设置才会有效
	    newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
	    newOpts.inJustDecodeBounds = false;

	    FileInputStream is;
	    is = new FileInputStream(srcPath);
	    Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
	    is.close();
	    return bitmap1;
	}
	catch (FileNotFoundException e)
	{
	    e.printStackTrace();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
	// Returns null when the file is missing or cannot be read; decodeStream also returns null for
	// data it cannot decode. The caller then asks for a new shot.
	return null;
    }
    //获取上次数据
    private void httpData()
    {
	if (!isStop)
	{
	    new Thread(new Runnable()
	    {
		@Override
		public void run()
		{
		    // Fetches the saved record on a worker thread and hands the result to the hq handlers.
		    String all_url = fuwuqi_url + huoqu_url;
		    MyLog.e("tag", "获取url:" + all_url);
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("m", "find"));
		    params.add(new BasicNameValuePair("leixing", "1"));
		    params.add(new BasicNameValuePair("zuoye", "2"));
		    params.add(new BasicNameValuePair("id", chuan_id));
		    params.add(new BasicNameValuePair("u", uid));
		    params.add(new BasicNameValuePair("pageNo", "1"));
		    params.add(new BasicNameValuePair("pageSize", "30"));
		    HttpPostRequest postRe = new HttpPostRequest(NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.this);
		    //请求httpPost
		    String result = postRe.httpPostRequest(all_url, params);
		    MyLog.e("tag", "返回数据:" + result);
		    if (result == null || result.length() == 0)
		    {
			handler_hqnull.sendEmptyMessage(0);
		    }
		    else
		    {
			try
			{
			    JSONObject obj = new JSONObject(result);
			    if (obj.has("ztm") && obj.getString("ztm").equals("0"))
			    {
				// Only the first element of "data" is read, even though the request asks for a
				// page of 30.
				JSONArray arr = obj.getJSONArray("data");
				JSONObject obj2 = arr.getJSONObject(0);
				upXian = obj2.getString("xian");//项目县
				upHezuoshe = obj2.getString("hezuoshe");//合作社
				upXingming = obj2.getString("xingming");//姓名
				upDianhua = obj2.getString("dianhua");//电话
				upBeizhu = obj2.getString("biezhu");//备注
				// Slot entries of "0" are skipped, so those slots keep "" in upImageArr.
				String[] rr = obj2.getString("photos").split("[$]");
				for (int i = 0; i < rr.length; i++)
				{
				    if (!rr[i].equals("0"))
				    {
					upImageArr[i] = rr[i];
				    }
				}
				handler_hqsuc.sendEmptyMessage(2);

			    }
			    else
			    {
				handler_hqztm.sendEmptyMessage(1);
			    }
			}
			catch (JSONException e)
			{
			    e.printStackTrace();
			    handler_hqsuc.sendEmptyMessage(2);
			}
		    }
		}
	    }).start();
	}
    }

    //检测时是否有网络
    public boolean isNetConnected(Context context)
    {
	// Returns false for a null context or when there is no active network; otherwise the network
	// must be both connected and available.
	if (context != null)
	{
	    ConnectivityManager mCnnManager = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
	    if (mNetInfo != null && mNetInfo.isConnected())
	    {
		return mNetInfo.isAvailable();
	    }
	}
	return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	// Either permission is enough to start updates. locManager is null after onDestroy, and then
	// no updates are requested.
	if (requestCode == 103 && locManager != null
		&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
		|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
	{
	    locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
	    text_weizhi.setText("GPS定位中......");
	}
    }

    @Override
    protected void onDestroy()
    {
	// isStop is set first, so a fetch or post requested after this point does not start a new
	// thread.
	isStop = true;
	if (locManager != null)
	{
	    // Removes the listener so GPS fixes stop arriving after the activity is gone.
	    locManager.removeUpdates(gpsListener);
	    locManager = null;
	}
	if (gpsListener != null)
	{
	    gpsListener = null;
	}
	super.onDestroy();
    }
}
