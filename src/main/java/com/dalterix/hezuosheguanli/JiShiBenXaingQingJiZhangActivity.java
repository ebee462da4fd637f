/*
 * Lets the user build a list of bookkeeping records for one notebook item and upload them
 * together, while the item's text and attachments are shown in the same list. onCreate clears the
 * shared "kemuid" preferences and parses the attachment JSON from the Intent. When there are
 * attachments, it downloads them one at a time on background threads, and each result comes back
 * through a Handler that starts the next download. onResume picks up a subject stored in those
 * preferences, the dialogs fill the amount, quantity and price fields, and the add button turns
 * the form into a record. The run button posts every record in one request and finishes with
 * result code 4 on success.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.JiShiBenXiangQingJiZhangBaseAdapter;
import com.dalterix.adapter.JiShiBenXiangQingJiZhangBaseAdapter.MyJiZhangXiangQingJiZhangListener;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.RadioGroupDialog;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记账
 */
public class JiShiBenXaingQingJiZhangActivity extends Activity implements OnClickListener, MyJiZhangXiangQingJiZhangListener{

	/**
	 * Title view; its text is set to the bookkeeping title in onCreate.
	 */
	private TextView biaotiText;
	private ImageView blackImage;
	/**
	 * Dark overlay that, together with proBar, covers the screen while attachments download or
	 * records upload; each finishing handler hides both.
	 */
	private View blackView;
	private ProgressBar proBar;
	private LinearLayout danjiaLinear;
	private TextView danjiaTextView;
	private Button tianjiaBu;
	private ListView mListView;
	private Button zxjzBu;
	
	/**
	 * Item text passed to every adapter instance built in this class.
	 */
	private String chuan_neirong;
	/**
	 * JSON array of attachments; each element has a "pic" or a "voice" key holding a file name.
	 */
	private String chuan_fjstr;
	/**
	 * Item id, sent as the "jsid" parameter of the upload.
	 */
	private String chuan_jsid;
	
	/**
	 * Shown attachments, each a two-element list: a kind label ("照片" for photo, "声音文件" for voice)
	 * and the file name.
	 */
	private List<List<String>> fujianList;
	/**
	 * Bitmaps kept parallel to fujianList by index; a voice entry or a failed download holds null
	 * at its position.
	 */
	private List<Bitmap> fujianZPList;
	/**
	 * Records added with the add button, each a nine-element list of strings; the add case
	 * documents the index layout that the upload relies on.
	 */
	private List<List<String>> jizhangList;
	private JiShiBenXiangQingJiZhangBaseAdapter mAdapter;
	/**
	 * Staging lists filled while attachments download; their contents are moved into the shown
	 * lists, and the fields set to null, once the last attachment is handled.
	 */
	private List<List<String>> fujianList_copy;
	private List<Bitmap> fujianZPList_copy;
	private List<List<String>> jizhangList_copy;
	
	/**
	 * Preferences file "kemuid" used to receive the subject choice; its editor writes empty
	 * strings to clear it.
	 */
	private SharedPreferences sharekmid;
	private SharedPreferences.Editor editorkmid;
	/**
	 * User id read from the login preferences and sent as the "u" parameter.
	 */
	private String uid;
	
	// 控件
	private LinearLayout kemuLinear;
	private TextView kemuTextView;
	private LinearLayout jineLinear;
	private TextView jineTextView;
	private LinearLayout shuliangLinear;
	private TextView shuliangTextView;
	
	// 数据
	private String kemuname = "";
	/**
	 * Subject ids and related ids of the pending selection; they are copied into a record by the
	 * add button.
	 */
	private String kemuid1 = "";
	private String kemuid2 = "";
	private String kemuid3 = "";
	/**
	 * Filled from the "kemuid4" preference in onResume and sent as "kehuid" when not empty.
	 */
	private String kehuid = "";
	private String cheliangid = "";
	/**
	 * Sign prefixed to the entered amount, "+" or "-", set from the dialog's radio group.
	 */
	private String jineJiaOrShao = "+";
	/**
	 * Sign prefixed to the entered quantity, handled the same way as the amount sign.
	 */
	private String shuliangJiaOrShao = "+";
	
	/**
	 * Base server URL; bufen_url is appended to it for the upload request.
	 */
	private String fuwuqi_url;
	private String bufen_url = "JzbJiZhang.do";
	/**
	 * Scheme and host part of fuwuqi_url with a trailing slash; attachment URLs are built as this
	 * + imageUrl + "/" + file name.
	 */
	private String imageFuwuqi_url;//发送图片的服务器地址 专供发送图片用
	private String imageUrl = "photos2";// 图片文件夹
	
	
	
	private ImageView bigImageView; // 放大图片的控件
	private MediaPlayer mp; // 播放音频的
	
	/**
	 * Index into fujianList_copy of the attachment being downloaded; each handler moves it forward
	 * by one.
	 */
	private int imageindex = 0;// 循环到那张图片的下标

	// 科目准备
	private ZuoYeLeiBieAddDialog zylbDialog;
	private RadioGroupDialog mRadioDialog;

	// 金额 数量 单选
	private RadioGroup mRadioGroup;
	/**
	 * Builds the screen, resets the subject hand-off preferences and, when attachments exist,
	 * starts the sequential download behind the overlay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishibenxiangqingjizhang);
		
		// Clearing every key here means onResume only reacts to a selection made after this screen
		// opened.
		sharekmid = getSharedPreferences("kemuid", Context.MODE_PRIVATE);
		editorkmid = sharekmid.edit();
		editorkmid.putString("kemuid1", "");
		editorkmid.putString("kemuid2", "");
		editorkmid.putString("kemuid3", "");
		editorkmid.putString("kemuid4", "");
		editorkmid.putString("cheliangid", "");
		editorkmid.putString("kmname", "");
		editorkmid.commit();
		
		SharedPreferences shareTuiSong = getSharedPreferences("hzszhlogin_success",Context.MODE_PRIVATE);
		uid = shareTuiSong.getString("userid2", "");
		
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		// 截取文字
		String[] one = fuwuqi_url.split("//");
		String[] two = one[1].split("/");
		imageFuwuqi_url = one[0] + "//" + two[0] + "/";
		
		// 获取穿过来的值
		Intent ii = getIntent();
		chuan_neirong = ii.getStringExtra("nr");//内容字符串
		chuan_fjstr = ii.getStringExtra("fjstr");
		chuan_jsid = ii.getStringExtra("jsid");
		
		// 找控件
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("记账");// 标题名称
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		// 黑色背景
		blackView = findViewById(R.id.jishibenxiangqingjizhang_blackview);
		// 进度条
		proBar = (ProgressBar) findViewById(R.id.jishibenxiangqingjizhang_probar);
		// 大图
		bigImageView = (ImageView) findViewById(R.id.jishibenxiangqingjizhang_bigimageview);
		
		// 科目
		kemuLinear = (LinearLayout) findViewById(R.id.jishibenxiangqingjizhang_kemulinear);
		kemuTextView = (TextView) findViewById(R.id.jishibenxiangqingjizhang_kemutextview);
		// 金额
		jineLinear = (LinearLayout) findViewById(R.id.jishibenxiangqingjizhang_jinelinear);
		jineTextView = (TextView) findViewById(R.id.jishibenxiangqingjizhang_jinetextview);
		// 数量
		shuliangLinear = (LinearLayout) findViewById(R.id.jishibenxiangqingjizhang_shulianglinear);
		shuliangTextView = (TextView) findViewById(R.id.jishibenxiangqingjizhang_shuliangtextview);
		// 单价
		danjiaLinear = (LinearLayout) findViewById(R.id.jishibenxiangqingjizhang_danjialinear);
		danjiaTextView = (TextView) findViewById(R.id.jishibenxiangqingjizhang_danjiatextview);
		
		tianjiaBu = (Button) findViewById(R.id.jishibenxiangqingjizhang_tianjiabutton);
		mListView = (ListView) findViewById(R.id.jishibenxiangqingjizhang_listview);
		// 执行 记账
		zxjzBu = (Button) findViewById(R.id.jishibenxiangqingjizhang_chulibutton);
		zxjzBu.setText("执行：记账");
		
		
		// 控件设置监听
		bigImageView.setOnClickListener(this);
		kemuLinear.setOnClickListener(this);
		jineLinear.setOnClickListener(this);
		shuliangLinear.setOnClickListener(this);
		danjiaLinear.setOnClickListener(this);
		tianjiaBu.setOnClickListener(this);
		zxjzBu.setOnClickListener(this);
		
		// 数据
		fujianList = new ArrayList<List<String>>();
		fujianZPList = new ArrayList<Bitmap>();
		jizhangList = new ArrayList<List<String>>();
		
		fujianList_copy = new ArrayList<List<String>>();
		fujianZPList_copy = new ArrayList<Bitmap>();
		jizhangList_copy = new ArrayList<List<String>>();
		
		// The first adapter shows the item text with empty lists; it is rebuilt once the downloads
		// finish.
		mAdapter = new JiShiBenXiangQingJiZhangBaseAdapter(JiShiBenXaingQingJiZhangActivity.this,chuan_neirong,fujianList,fujianZPList,jizhangList,JiShiBenXaingQingJiZhangActivity.this);
		
		mListView.setAdapter(mAdapter);
		
		// 判断网络
		if (!isNetConnected(this)) {
			// Returning here skips parsing and downloading the attachments.
			Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		// 网络请求  图片二进制流
		if (!chuan_fjstr.equals("")){// 如果不为空 就是有附件
			// 解析
			try {
				// 内容还有附件 [{"pic":"1426132905727.png"}] [{"voice":"1426131282761.mp3"}]
				JSONArray fjarr = new JSONArray(chuan_fjstr);
				// Each element becomes [kind, file name]; an element without "pic" is treated as
				// voice. On a parse error, the entries added before it are kept.
				for (int i = 0; i < fjarr.length(); i++) {
					JSONObject obj3 = fjarr.getJSONObject(i);
					List<String> fj = new ArrayList<String>();
					if (obj3.has("pic")) {// 有照片
						fj.add("照片");
						fj.add(obj3.getString("pic"));
					}else {// 声音文件
						fj.add("声音文件");
						fj.add(obj3.getString("voice"));
					}
					fujianList_copy.add(fj);
				}
			} catch (Exception e) {
			}
		}
		// With no attachments there is nothing to load, so the overlay is hidden at once.
		if (fujianList_copy.size() != 0) {// 有附件
			// 请求图片二进制流
			httpImageBitMap();
		}else {// 0 个附件
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Reads back a subject stored in the preferences by another screen. It needs both a name and a
	 * first id, otherwise the current fields stay as they are.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("tag", "1111111");
		if (sharekmid.getString("kmname", "").equals("")) {
			return;
		}
		if (sharekmid.getString("kemuid1", "").equals("")) {
			return;
		}
		kemuname = sharekmid.getString("kmname", "");
		kemuid1 = sharekmid.getString("kemuid1", "");
		kemuid2 = sharekmid.getString("kemuid2", "");
		kemuid3 = sharekmid.getString("kemuid3", "");
		// The "kemuid4" key holds the customer id.
		kehuid = sharekmid.getString("kemuid4", "");
		cheliangid = sharekmid.getString("cheliangid", "");
		kemuTextView.setText(kemuname);
		
		// 清零
		editorkmid.putString("kemuid1", "");
		editorkmid.putString("kemuid2", "");
		editorkmid.putString("kemuid3", "");
		editorkmid.putString("kemuid4", "");
		editorkmid.putString("cheliangid", "");
		editorkmid.putString("kmname", "");
		editorkmid.commit();
	}
	// 异步请求  图片二进制流
	private void httpImageBitMap(){
		// Downloads only the attachment at imageindex; the handlers call this method again for the
		// next index, so only one download runs at a time.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
						// A voice entry is never downloaded. It only posts a fail message so the
						// loop moves to the next index. An exception thrown here also posts a fail
						// message, so the loop goes on.
						if (fujianList_copy.get(imageindex).get(0).equals("照片")) {//  是照片 才会继续执行
							// 创建 url
							String url = imageFuwuqi_url + imageUrl + "/" + fujianList_copy.get(imageindex).get(1);
							MyLog.e("tag", "照片url:" + url);
							URL file_url = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) file_url.openConnection();
							conn.setConnectTimeout(8 * 1000);
							conn.setRequestMethod("GET");
							MyLog.e("tag", "状态码:" + conn.getResponseCode());
							// decodeStream returns null for data it can't decode, and that null is
							// still posted as a success.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream ins = conn.getInputStream();
								Bitmap bb = BitmapFactory.decodeStream(ins);
								Message mess = new Message();
								mess.obj = bb;
								handler_zpsucc.sendMessage(mess);
							}else {// 失败
								handler_zpfail.sendEmptyMessage(2);
							}
						}else {// 是声音文件
							handler_zpfail.sendEmptyMessage(2);
						}					
				} catch (Exception e) {
					handler_zpfail.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * Runs on the main thread, because the Handler is created with the activity. It stores the
	 * bitmap, and either starts the next download or publishes the results when imageindex is the
	 * last index.
	 */
	private Handler handler_zpsucc = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
				Bitmap bb = (Bitmap)msg.obj;
				fujianZPList_copy.add(bb);
			
			// Example: with 3 attachments the last index is 2, so indices 0 and 1 continue, and
			// index 2 ends the loop.
			if (fujianList_copy.size() - 1 > imageindex) { //需要再次循环
				imageindex++;
				httpImageBitMap();
			}else {// 结束了
				// jizhangList_copy is not filled anywhere in this class, so this adds no records.
				fujianList.addAll(fujianList_copy);
				fujianZPList.addAll(fujianZPList_copy);
				jizhangList.addAll(jizhangList_copy);
				fujianList_copy = null;
				fujianZPList_copy = null;
				jizhangList_copy = null;

				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				// 给显示到主线程
				mAdapter = null;
				// A new adapter is built instead of a notify call, so the list reads the updated
				// lists from scratch.
				mAdapter = new JiShiBenXiangQingJiZhangBaseAdapter(JiShiBenXaingQingJiZhangActivity.this,chuan_neirong,fujianList,fujianZPList,jizhangList,JiShiBenXaingQingJiZhangActivity.this);
				mListView.setAdapter(mAdapter);
			}
		};
	};
	/**
	 * Adds null so fujianZPList_copy stays index-aligned with fujianList_copy, then continues or
	 * finishes exactly as handler_zpsucc does.
	 */
	private Handler handler_zpfail = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			fujianZPList_copy.add(null);
			if (fujianList_copy.size() - 1 > imageindex) { //需要再次循环
				imageindex++;
				httpImageBitMap();
			}else {// 结束了
				fujianList.addAll(fujianList_copy);
				fujianZPList.addAll(fujianZPList_copy);
				jizhangList.addAll(jizhangList_copy);
				fujianList_copy = null;
				fujianZPList_copy = null;
				jizhangList_copy = null;

				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				// 给显示到主线程
				mAdapter = null;
				mAdapter = new JiShiBenXiangQingJiZhangBaseAdapter(JiShiBenXaingQingJiZhangActivity.this,chuan_neirong,fujianList,fujianZPList,jizhangList,JiShiBenXaingQingJiZhangActivity.this);
				mListView.setAdapter(mAdapter);
			}
			
		};
	};	
	/**
	 * Dispatches every click registered in onCreate; the dialogs use their own listeners.
	 */
	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image: // 标题返回键的点击
			finish();
			break;
		// Tapping the enlarged photo clears and hides it.
		case R.id.jishibenxiangqingjizhang_bigimageview:// 照片局部放大的点击
			bigImageView.setImageBitmap(null);// 移除图片
			bigImageView.setVisibility(View.GONE); // 大图隐藏
			break;
		case R.id.jishibenxiangqingjizhang_kemulinear:// 科目的点击
			// 科目对话框的实现
			Intent ii = new Intent(JiShiBenXaingQingJiZhangActivity.this,JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.class);
			ii.putExtra("kemujibie", "1");// 一级
			ii.putExtra("kemubiaoti", "科目选择");
			ii.putExtra("kemujbStr","");// 空原数据
			startActivity(ii);
			
			
			break;
		case R.id.jishibenxiangqingjizhang_jinelinear:// 金额的点击
			// The sign is reset to "+" on each open, so a "-" from an earlier dialog doesn't carry
			// over unless chosen again.
			jineJiaOrShao = "+";
			mRadioDialog = null;
			mRadioDialog = new RadioGroupDialog(JiShiBenXaingQingJiZhangActivity.this,"金额");
			mRadioGroup = mRadioDialog.getRadioGroup();
			mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch (arg1) {
					case R.id.wntkoulingdialog_zengjia:// 增加
						jineJiaOrShao = "+";
						break;
					case R.id.wntkoulingdialog_jianshao:// 减少
						jineJiaOrShao = "-";
						break;
					}
				}
			});
			
			mRadioDialog.setOnPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					EditText editT = mRadioDialog.getEditKouLing();
					// Empty input only closes the dialog; the amount field keeps its previous
					// text.
					if (editT.getText().toString().length() == 0) {
						Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
						mRadioDialog.dismiss();
						return;
					}
					jineTextView.setText(jineJiaOrShao + editT.getText().toString());
					// 设置单价
					if (!shuliangTextView.getText().toString().equals("输入")) {
						//有数量值就可以直接计算
						// 金额
						double jine = Double.parseDouble(editT.getText().toString());
						// 数量
						double shuliang = Double.parseDouble(shuliangTextView.getText().toString());
						double danjia = jine/shuliang;
						danjiaTextView.setText(String.format("%.1f", Math.abs(danjia)));
					}
					mRadioDialog.dismiss();
				}
			});
			mRadioDialog.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mRadioDialog.dismiss();
				}
			});
			
			mRadioDialog.show();
			
			break;
		case R.id.jishibenxiangqingjizhang_shulianglinear:// 数量的点击
			// Same flow as the amount dialog, with the roles of amount and quantity swapped.
			shuliangJiaOrShao = "+";
			mRadioDialog = null;
			mRadioDialog = new RadioGroupDialog(JiShiBenXaingQingJiZhangActivity.this,"数量");
			mRadioGroup = mRadioDialog.getRadioGroup();
			mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch (arg1) {
					case R.id.wntkoulingdialog_zengjia:// 增加
						shuliangJiaOrShao = "+";
						break;
					case R.id.wntkoulingdialog_jianshao:// 减少
						shuliangJiaOrShao = "-";
						break;
					}
				}
			});
			
			mRadioDialog.setOnPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					EditText editT = mRadioDialog.getEditKouLing();
					if (editT.getText().toString().length() == 0) {
						Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
						mRadioDialog.dismiss();
						return;
					}
					shuliangTextView.setText(shuliangJiaOrShao + editT.getText().toString());
					// 设置单价
					if (!jineTextView.getText().toString().equals("输入")) {
						//有金额值就可以直接计算
						// 金额
						double jine = Double.parseDouble(jineTextView.getText().toString());
						// 数量
						double shuliang = Double.parseDouble(editT.getText().toString());
						double danjia = jine/shuliang;
						danjiaTextView.setText(String.format("%.1f", Math.abs(danjia)));
					}
					mRadioDialog.dismiss();
				}
			});
			mRadioDialog.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mRadioDialog.dismiss();
				}
			});
			
			mRadioDialog.show();
			
			break;
		// Lets the user type a unit price directly, overriding any derived value.
		case R.id.jishibenxiangqingjizhang_danjialinear:// 单价的点击 输入框
			 zylbDialog = null;
			 zylbDialog = new ZuoYeLeiBieAddDialog(JiShiBenXaingQingJiZhangActivity.this, "单价");
			 
			 zylbDialog.setOnPositiveListener(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					 EditText editT = zylbDialog.getEditKouLing();
					 if (editT.getText().toString().length() == 0) {
						 Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
						 zylbDialog.dismiss();
						 return;
					}
					 danjiaTextView.setText(editT.getText().toString());
					 zylbDialog.dismiss();
				}
			});
			zylbDialog.setOnNegativeListener(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					zylbDialog.dismiss();
				}
			});
			
			zylbDialog.show();
			
			break;
		case R.id.jishibenxiangqingjizhang_tianjiabutton:// 添加按钮的点击
			// 判断 科目和金额是否有值
			if (kemuTextView.getText().toString().equals("选择")) {
				Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "请选择科目", Toast.LENGTH_LONG).show();
				return;
			}
			if (jineTextView.getText().toString().equals("输入")) {
				Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "请填写金额", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Record layout: 0 subject name, 1 signed amount, 2–4 subject ids, 5 customer id, 6
			// quantity, 7 unit price, 8 vehicle id; httpUpJiZhangData reads these indices.
			List<String> ll = new ArrayList<String>();
			ll.add(kemuname); // 0 科目名称
			ll.add(jineTextView.getText().toString()); // 1 金额
			ll.add(kemuid1); //2 科目1
			ll.add(kemuid2);//3 科目2
			ll.add(kemuid3);//4科目3
			ll.add(kehuid);//5 客户id
			// A missing quantity or price is stored as "0".
			if (!shuliangTextView.getText().toString().equals("输入")) {
				ll.add(shuliangTextView.getText().toString());
			}else {
				ll.add("0");
			}//6 数量
			if (!danjiaTextView.getText().toString().equals("输入")) {
				ll.add(danjiaTextView.getText().toString());
			}else {
				ll.add("0");
			} //7 单价
			
			ll.add(cheliangid); // 8 车辆id
			jizhangList.add(ll);
			
			mAdapter = null;
			mAdapter = new JiShiBenXiangQingJiZhangBaseAdapter(JiShiBenXaingQingJiZhangActivity.this,chuan_neirong,fujianList,fujianZPList,jizhangList,JiShiBenXaingQingJiZhangActivity.this);
			mListView.setAdapter(mAdapter);
			// 清空这些选项
			kemuTextView.setText("选择");
			jineTextView.setText("输入");
			shuliangTextView.setText("输入");
			danjiaTextView.setText("输入");
			
			
			break;
			
		// Uploads only when the network is up and at least one record exists; the overlay stays
		// until a result handler hides it.
		case R.id.jishibenxiangqingjizhang_chulibutton:// 处理按钮的点击
			if (!isNetConnected(this)) {
				Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (jizhangList.size() == 0) {
				Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "没有填写记账数据", Toast.LENGTH_SHORT).show();
				return;
			}
			
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			
			// 发起http 请求
			httpUpJiZhangData();
			break;
		default:
			break;
		}
	}
	// 多个记账上传
	private void httpUpJiZhangData() {
		// Builds one JSON object per record, posts them all in a single request, and reports
		// through handler_xxsuccess or handler_xxfail.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// 1 组装m,jsid,zhangmu,u
				JSONArray zmjson = new JSONArray();
				for (int i = 0; i < jizhangList.size(); i++) {
					try {
						JSONObject obj = new JSONObject();
						// Maps record indices to request keys. Ids are sent as strings, and kehuid
						// and cheid are left out when empty.
						obj.put("kmid1", jizhangList.get(i).get(2));
						obj.put("kmid2", jizhangList.get(i).get(3));
						obj.put("kmid3", jizhangList.get(i).get(4));

						if (!jizhangList.get(i).get(5).equals("")) {// 客户id有值
							obj.put("kehuid", jizhangList.get(i).get(5));
						}
						// A record whose object fails to build is logged and left out of the
						// array, while the other records are still sent.
						if (!jizhangList.get(i).get(8).equals("")) {// 车辆id有值
							obj.put("cheid", jizhangList.get(i).get(8));
						}
						
						obj.put("money", jizhangList.get(i).get(1));
						obj.put("number", jizhangList.get(i).get(6));
						obj.put("danjia", jizhangList.get(i).get(7));
						
						zmjson.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 2 组装url
				String all_url = fuwuqi_url + bufen_url;
				// 3 参数准备 ("", "")
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "jizhang"));
				params.add(new BasicNameValuePair("jsid", chuan_jsid));
				params.add(new BasicNameValuePair("zhangmu", zmjson.toString().toString()));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(JiShiBenXaingQingJiZhangActivity.this);
				// 4 发送请求
				String result = postRe.httpPostRequest(all_url, params);
				// 5 把结果返回到主线程
				MyLog.e("tag", "结果:" + result);
				// An empty or null response, or unparsable JSON, posts the fail message, which
				// hides the progress overlay.
				if (result == null || result.length() == 0) {
					handler_xxfail.sendEmptyMessage(3);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// Only "ztm" equal to "0" counts as success; any other value, or a missing
					// key, which throws JSONException, takes the failure path.
					if (obj.getString("ztm").equals("0")) {// 成功
						handler_xxsuccess.sendEmptyMessage(4);
					}else {// 失败 
						handler_xxfail.sendEmptyMessage(3);;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_xxfail.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	
	// 接口的实现
	@Override
	public void chakanphotoFun(int position) {
		// The position indexes fujianList and fujianZPList together, so a photo shows its
		// downloaded bitmap (null if it failed), and a voice entry streams from the server URL.
		if (fujianList.get(position).get(0).equals("照片")) {// 照片
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(fujianZPList.get(position));
		}else {// 声音类型
			String path = imageFuwuqi_url + imageUrl + "/" + fujianList.get(position).get(1) ;
			playSound(path);
		}
	}
	@Override
	public void shanchujizhangFun(int position) {
		// Removes a record by list position. An empty list gets a fresh adapter; otherwise the
		// current adapter is notified.
		jizhangList.remove(position);
		if (jizhangList.size() == 0) {// 清空数据
			mAdapter = null;
			mAdapter = new JiShiBenXiangQingJiZhangBaseAdapter(JiShiBenXaingQingJiZhangActivity.this,chuan_neirong,fujianList,fujianZPList,jizhangList,JiShiBenXaingQingJiZhangActivity.this);
			mListView.setAdapter(mAdapter);
			
		}else {// 不用清空
			mAdapter.notifyDataSetChanged();
		}
		
		
	}
	// 播放声音方法
	private void playSound(String path) {

		// Releases the previous player first, so only one sound plays at a time.
		try {
			if (mp != null) {
				mp.release();
			}
		} catch (IllegalStateException e) {
		}
		Uri uri = Uri.parse(path);

		try {
			// prepareAsync() loads the remote file without blocking the main thread; playback
			// starts once it is prepared. If setup fails, the exception is logged.
			mp = new MediaPlayer();
			mp.setDataSource(JiShiBenXaingQingJiZhangActivity.this, uri);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mp.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Releases the player when playback ends.
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}
	
	// 判断网络是否连接
	public boolean isNetConnected(Context context) {
		// Returns true only for a non-null context with an active, connected and available
		// network.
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

	/**
	 * Upload success: hides the overlay and returns result code 4 to the caller before closing.
	 */
	private Handler handler_xxsuccess = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "上传成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			setResult(4, intent);
			finish();
		};
	};
	/**
	 * Upload failure: hides the overlay and keeps the records, so the user can press the run
	 * button again.
	 */
	private Handler handler_xxfail = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(JiShiBenXaingQingJiZhangActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	@Override
	protected void onDestroy() {
		// Releases any player still held when the screen is destroyed.
		try {
			if (mp != null) {
				mp.release();
			}
		} catch (IllegalStateException e) {
		}
		super.onDestroy();
	}

}
