/*
 * Lets a user photograph up to seven check items for an implement, stamp each photo with the
 * passed-in coordinates, upload the photos one at a time and then post a single '$'-joined check
 * record. On start it fetches any existing record for the vehicle id and fills dataArr, which the
 * list adapter receives together with imageArr. The upload click searches imageArr from upindex;
 * each successful upload stores the server name in upImageArr and chains to the next non-empty
 * path through handler_psucc, and after the last one upJiBenXinXi posts the record. Network work
 * runs on new threads that report back through Handler messages, and only those handlers touch the
 * views; isStop, set in onDestroy, keeps new request threads from starting.
 */
package com.torrolor.shengnongji.nongji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiQiTaLiJuZhaoPianBaseAdapter;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//农机质检--其他照片上传
public class NongJiQiTaLiJuZhaoPianActivity extends Activity implements View.OnClickListener, NongJiQiTaLiJuZhaoPianBaseAdapter.MyNongJiQiTaLiJuZhaoPianListener
{
	private TextView biaotiText; //标题
	/**
	 * bigImage is a full-size overlay that imageclickFun shows and a tap on it hides.
	 */
	private ImageView blackImage,bigImage; //标题栏返回按钮、照片放大显示
	private TextView rightText1,rightText2; //标题栏右边按钮
	private ProgressBar mProBar;
	private ListView mListView;
	
	/**
	 * Built with the same dataArr and imageArr objects used here, and those fields are never
	 * reassigned, only their elements change.
	 */
	private NongJiQiTaLiJuZhaoPianBaseAdapter mAdapter; //适配器
	
	/**
	 * fuwuqi_url is the base prefixed to every relative address below; chuan_lat and chuan_lng are
	 * parsed as numbers for the watermark; photo_name holds the file name of the most recent
	 * capture so onActivityResult can find it.
	 */
	private String fuwuqi_url,vhcid,chuan_lat,chuan_lng,sbcs,zjf,photo_name;
	/**
	 * vhcid is appended directly after this path to form the fetch address.
	 */
	private String huoqu_url = "NNongjiCheck.do?m=getOne&vhcid=", //获取服务器信息
			upload_url = "NNongjiCheck.do";  //上传服务器的地址
	
	/**
	 * Seven slots, one per check item, with slot i matching field i of the server's '$'-separated
	 * record; an empty string means no value or no new photo.
	 */
	private String[] dataArr = new String[]{"","","","","","",""}, //服务器返回的已有数据
			imageArr = new String[]{"","","","","","",""}; //上传前照片的图片路径，为空时表示没有照片
	/**
	 * Filled from the second comma-separated part of a successful upload response and used by
	 * upJiBenXinXi when the slot has no server value.
	 */
	private String[] upImageArr = new String[]{"","","","","","",""}; //已上传图片在服务器上的名字
	
	/**
	 * upindex runs from 0 to 7, where 7 means no photo is waiting to be uploaded; index is the
	 * slot being photographed, set before the camera starts and read when its result returns.
	 */
	private int upindex = 0,index; //上传图片的下标，拍摄图片的下标
	
	/**
	 * Set once in onDestroy; checked only before starting a new request thread, so a thread
	 * already running still finishes and posts to its handler.
	 */
	private Boolean isStop = false; //是否停止上传保存信息
	
	//照片存放路径
	private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this call stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);
		
		//获取服务器的地址
		SharedPreferences sp_url = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		// An empty default leaves every request address as just its relative path.
		fuwuqi_url = sp_url.getString("fuwuqi_url", "");
		
		//上个页面传来的数据
		Intent ii = getIntent();
		vhcid = ii.getStringExtra("vhcid");
		chuan_lat = ii.getStringExtra("lat");
		chuan_lng = ii.getStringExtra("lng");
		sbcs = ii.getStringExtra("sbcs");
		zjf = ii.getStringExtra("zjf");
		
		//标题栏
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("其他机具质检");
		
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText1 = (TextView)findViewById(R.id.biaoti_title_rightbutton1);
		rightText1.setVisibility(View.GONE);
		
		rightText2 = (TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText2.setText("上传");
		rightText2.setOnClickListener(this);

		//主界面
		mProBar = (ProgressBar)findViewById(R.id.fujindikuaidata_probar);
		mProBar.setVisibility(View.GONE);
		
		mListView = (ListView)findViewById(R.id.fujindikuaidata_listview);
		mListView.setVisibility(View.VISIBLE);
		
		bigImage = (ImageView)findViewById(R.id.fujindikuai_bigimage);
		bigImage.setOnClickListener(this);
		
		mAdapter = new NongJiQiTaLiJuZhaoPianBaseAdapter(this, dataArr, imageArr, this, fuwuqi_url);
		
		mListView.setAdapter(mAdapter);
		
		// Without a connection nothing is fetched and the list shows all slots empty.
		if (!isNetConnected(this)) //判断是否有网络连接
		{
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else
		{
			httpData();
		}
		
	}
	
	//点击事件
	@Override
	public void onClick(View v)
	{
		int ids = v.getId();
		if (ids == R.id.biaoti_titleblack_image)
		{
			finish();
		} else if (ids == R.id.biaoti_title_rightbutton2) //上传按钮
		{
			if (!isNetConnected(this))
			{
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//上传时的验证
			if (dataArr[0].equals("") && imageArr[0].equals("")) {
				Toast.makeText(this, "机具识别器位置无照片",
						Toast.LENGTH_SHORT).show();
				return;
				
			} else if (dataArr[1].equals("") && imageArr[1].equals("")) {
				Toast.makeText(this, "铧间距无照片",
						Toast.LENGTH_SHORT).show();
				return;
				
			} else if (dataArr[2].equals("") && imageArr[2].equals("")) {
				Toast.makeText(this, "拖拉机和深松机整体照无照片",
						Toast.LENGTH_SHORT).show();
				return;
				
			} else if (dataArr[3].equals("") && imageArr[3].equals("")) {
				Toast.makeText(this, "铲封代表照无照片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The list stays hidden until one of the result handlers shows it again.
			mProBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			
			// The search starts at upindex, not 0. After a data post (success or failure) upindex
			// is 7, so this loop is skipped and only the text data is sent again, reusing the
			// names already in upImageArr, unless a photo taken since moved upindex back to its
			// slot. After a failed image upload upindex still points at that image, so uploading
			// resumes there.
			int i = upindex;
			for (; i < imageArr.length; i++)
			{
				if (!imageArr[i].equals(""))
				{
					upindex = i;
					break;
				}
			}
			
			// Example: upindex 0 and photos only in slot 2 stops the search at 2, so uploadImage
			// sends that photo; with no path from upindex onward i reaches 7 and only the record
			// is posted.
			if (i == 7 || upindex == 7) //没有待上传的照片
			{
				upJiBenXinXi();
				
			} else
			{
				uploadImage();
			}
			
		} else if (ids == R.id.fujindikuai_bigimage) //点击放大后图片的隐藏
		{
			//回收图片
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			
			// The placeholder drawable is set before hiding so the view no longer holds the large
			// bitmap.
			bigImage.setVisibility(View.GONE);
		}
		
	}
	
	//上传图片
	private void uploadImage()
	{
		//开启线程，上传图片
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// imageArr[upindex] is read when the thread runs, so upindex must not change
				// between the call and this line; the main thread changes it only in handlers and
				// onActivityResult.
				String RequestURL = fuwuqi_url + "FileUploadServlet"; //服务器端接收文件的地址
				File file = new File(imageArr[upindex]); //图片路径
				
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				
				// The result is compared with this fixed failure text; any other reply counts as
				// success only when splitting on commas gives exactly two parts, e.g. "a,b"
				// succeeds with server name "b". On failure upindex is unchanged, so the next
				// click retries this same photo.
				if (res.equals("重新上传")) //上传失败
				{
					handler_pfail.sendEmptyMessage(2);
				} else 
				{
					String[] arr = res.split(",");
					if (arr.length == 2) //成功
					{
						// The whole reply is passed on and split again on the main thread.
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
						
					} else
					{
						handler_pfail.sendEmptyMessage(2);
					}
				}
				
			}
		}).start();
		
	}
	
	//上传图片时的处理
	//图片上传失败
	private Handler handler_pfail = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// upindex is left on the failed slot so a later click resumes there.
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	//图片上传成功
	private Handler handler_psucc = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String[] arr = ((String)msg.obj).split(",");
			
			// Example: photos in slots 0 and 3; after slot 0 succeeds the search sets upindex to 3
			// and uploads it; after slot 3 succeeds nothing follows, i ends at 7 and the record is
			// posted.
			upImageArr[upindex] = arr[1];
			int i = upindex + 1;
			for (; i < imageArr.length; i++)
			{
				if (!imageArr[i].equals(""))
				{
					upindex = i;
					break;
				}
			}
			
			if (i == 7) //上传完毕
			{
				// Without this, upindex would stay on the last uploaded slot and the next click
				// would upload that photo again.
				upindex = 7;
				upJiBenXinXi();
				
			} else
			{
				uploadImage();
			}
			
		}
	};
	
	// 上传信息--数据请求
	private void upJiBenXinXi()
	{
		if (!isStop)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String all_url = fuwuqi_url + upload_url; // 拼接完整的url

					// Each slot contributes its server value first, else its uploaded name, else
					// "0" for slots after the first, joined by '$'. Example: dataArr slot 0 "a",
					// upImageArr slots 1 to 3 "b", "c", "d", rest empty gives "a$b$c$d$0$0$0", the
					// same format httpData splits.
					String zhStr = null;
					for (int i = 0; i < dataArr.length; i++) {
						if (i == 0) {
							if (!dataArr[i].equals("")) {
								zhStr = dataArr[i];
							} else {
								if (!upImageArr[i].equals("")) {
									zhStr = upImageArr[i];
								}
							}
						} else {
							if (!dataArr[i].equals("")) {
								zhStr = zhStr + "$" + dataArr[i];
							} else {
								if (!upImageArr[i].equals("")) {
									zhStr = zhStr + "$" + upImageArr[i];
								} else {
									zhStr = zhStr + "$" + "0";
								}
							}
						}
					}
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// m selects the action on the shared endpoint; the fetch uses m=getOne on the
					// same path.
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("vhcid", vhcid));
					params.add(new BasicNameValuePair("check_content", zhStr));
					params.add(new BasicNameValuePair("zjf", zjf));
					params.add(new BasicNameValuePair("sbcs", sbcs));
					HttpPostRequest postRe = new HttpPostRequest(NongJiQiTaLiJuZhaoPianActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:" + result); // 返回空，说明失败，重传

					// 解析返回的数据
					if (result == null) {
						handler_null.sendEmptyMessage(0);

					} else {
						try {
							JSONObject obj = new JSONObject(result);

							if (!obj.has("ztm")) {
								handler_ztm.sendEmptyMessage(1);

							} else {
								String ztm = obj.getString("ztm");

								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
	}

	//hanlder
	//页面返回的结果为空，说明失败，重新上传
	private Handler handler_null = new Handler()
	{
		// All three result handlers of the post restore the list and set upindex to 7, whatever
		// the outcome.
		public void handleMessage(Message msg) 
		{
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			upindex = 7;
			
			Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	// 返回的数据中没有ztm--返回数据格式错误，需要重新上传
	private Handler handler_ztm = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			upindex = 7;

			Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	// 返回数据有ztm--解析返回结果
	private Handler handler_data = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			upindex = 7;

			String ztm = (String) msg.obj;
			// Each listed status code shows its own message; only "0" counts as success and closes
			// the screen, and any other code shows its value.
			if (ztm.equals("001101")) {
				Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();

			} else if (ztm.equals("000103")) {
				Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();

			} else if (ztm.equals("000102")) {
				Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();

			} else if (ztm.equals("0")) {
				Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

				finish();
			} else {
				Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "ztm为:" + ztm + ",上传失败",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	// 返回结果的ztm不为0
	private Handler handler1 = new Handler()
	{
		// Sent by httpData when the fetch returns a non-"0" ztm; the progress bar is already
		// hidden during the fetch, so the views are left as they are.
		public void handleMessage(Message msg)
		{
			String ztm = (String) msg.obj;
			Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "ztm为" + ztm + ",返回有误", Toast.LENGTH_SHORT)
					.show();
		};
	};
	
	// 返回数据格式错误
	private Handler handler2 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Sent when the fetched record does not split into exactly seven fields; dataArr is
			// left unchanged.
			Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "填写的数据不合格", Toast.LENGTH_SHORT).show();
		};
	};
	
	// 数据完善
	private Handler handler3 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs after httpData has written the fetched fields into dataArr, so the list redraws
			// with them before the adapter's huiDiaoFun is called.
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			mAdapter.huiDiaoFun();
		};
	};
	
	// 获取数据为空
	private Handler handler4 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Reached when the record is empty or the reply is not valid JSON.
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			Toast.makeText(NongJiQiTaLiJuZhaoPianActivity.this, "没有上传信息", Toast.LENGTH_SHORT).show();
		};
	};

	//点击拍照的回调
	@Override
	public void paizhaoclickFun(int position)
	{
		// The slot must be kept in a field because the photo arrives later in onActivityResult,
		// not here.
		index = position; //获得下标
		
		//拍照
		Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
		//给文件生成新path,用于存放拍照后的照片
		File path1 = new File(camera_path);
		if (!path1.exists())
		{
			path1.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		// The name uses the time to the second, and it is saved in photo_name for onActivityResult
		// to read.
		photo_name = "MT" + format.format(date) + ".jpg";// 文件命名
		File file = new File(path1, photo_name);

		itent_pai.putExtra("orientation", 0); // 拍照方向
		// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
		// thumbnail in the result intent.
		itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(itent_pai, 103); // 控制摄像机
		
	}
	
	//点击图片，显示原图信息
	@Override
	public void imageclickFun(Bitmap bitmap) 
	{
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE); // 可见
	}
	
	@SuppressLint("SdCardPath") 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled capture leaves the slot and upindex unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断SD卡是否存在
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}

			// Reads the file the camera wrote, scaled down; a null result means the decode failed
			// or the file could not be read.
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if (bit == null) {
				Toast.makeText(this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			// 加载图片
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);// 防止在canvas上绘制报错，复制一个bitmap
			// 开始加载图片水印
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);

			// 图片绘制
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); // 设置抗锯齿
			textPaint.setColor(Color.RED);// 设置字体颜色
			textPaint.setTextSize(26);// 设置字体大小

			String familyName = "宋体";
			Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
			textPaint.setTypeface(typeFace); // 设置字体
			textPaint.setTextAlign(Paint.Align.LEFT); // 字体样式
			// Drawn 20 px from the left and 30 px above the bottom edge as longitude then latitude
			// to four places, e.g. 116.39748 becomes "116.3975"; both extras must be numeric
			// strings or parseDouble throws.
			mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(chuan_lng)) + ","
					+ String.format("%.4f", Double.parseDouble(chuan_lat)), 20 , bit.getHeight() - 30, textPaint); //定位坐标

			// 保存画布状态
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore(); // 恢复画布状态

			// The source is no longer needed once copied and drawn, so its pixels are freed before
			// the JPEG is written.
			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc(); // 释放this bitmap's pixels内存
			}

			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Overwrites the camera's file with the watermarked JPEG at quality 70; a write
			// failure is only printed and the path is still recorded below.
			File file = new File(dir, photo_name);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));

				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			imageArr[index] = camera_path + "/" + photo_name;
			// Moves the upload start back so this photo is not skipped. Example: after a post
			// upindex is 7; a new photo in slot 4 sets it to 4, so the next click uploads it.
			if (index < upindex) {
				upindex = index;
			}
			mAdapter.notifyDataSetChanged();

			MyLog.e("tag", "照片的路径:" + imageArr[index]);
			if (!newBit.isRecycled()) {
				newBit.recycle();
				System.gc();
			}
			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc();
			}

		}

	}

	// 图片压缩--根据图片路径，生成原比例图片
	@SuppressLint("SdCardPath")
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();

			// This first pass fills only outWidth and outHeight; no pixels are decoded.
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);

			int verunm, wideunm;

			if (newOpts.outHeight > newOpts.outWidth) // 竖屏
			{
				// The divisions are integer, so ceil gets whole numbers and each factor is the
				// floor. Example: 2448 wide by 3264 high gives 3264/640 = 5 and 2448/480 = 5.
				verunm = (int) Math.ceil(newOpts.outHeight / 640);
				wideunm = (int) Math.ceil(newOpts.outWidth / 480);
			} else // 横屏
			{
				verunm = (int) Math.ceil(newOpts.outHeight / 480);
				wideunm = (int) Math.ceil(newOpts.outWidth / 640);
			}

			int beisunm;
			// The smaller factor is used so neither side is reduced more than its own ratio
			// allows.
			if (verunm >= wideunm) {
				beisunm = wideunm;
			} else {
				beisunm = verunm;
			}

			// A factor of 0 comes from an image with a side below its target, e.g. 400 high in
			// landscape; such images are sampled by 3.
			if (beisunm > 0) {
				newOpts.inSampleSize = beisunm;
			} else {
				newOpts.inSampleSize = 3;
			}
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

			newOpts.inJustDecodeBounds = false;

			// Second pass decodes the pixels with the chosen options; an exception on open or
			// close is printed and the method returns null, which the caller reports.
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
	
	// 获取服务器上已有的质检信息
	private void httpData()
	{
		if (!isStop)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String all_url = fuwuqi_url + huoqu_url + vhcid; // 拼接完整的url
					MyLog.e("tag", "获取url:" + all_url);
					HttpGetRequest getRe = new HttpGetRequest(NongJiQiTaLiJuZhaoPianActivity.this);
					String result = getRe.httpGetRequest(all_url);
					MyLog.e("tag", "返回数据:" + result);

					// 返回为空时重新获取
					if (result == null || result.length() == 0) {
						httpData();
						return;
					}
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("ztm")) {
							String ztm = obj.getString("ztm");
							if (ztm.equals("0")) {
								if (obj.has("data")) {
									JSONObject obj2 = obj.getJSONObject("data");
									if (obj2.has("check_content")) {
										String dataStr = obj2.getString("check_content");
										// An empty record is reported through handler4 and dataArr
										// stays as it is.
										if (dataStr.equals("") || dataStr == null || dataStr.length() == 0) {
											handler4.sendEmptyMessage(4);
											return;
										}
										// "[$]" is a character class, so '$' is split literally
										// rather than as the end-of-input anchor. Example:
										// "a$0$b$0$0$0$0" gives dataArr ["a","","b","","","",""].
										String[] rr = dataStr.split("[$]");
										if (rr.length != dataArr.length) {
											handler2.sendEmptyMessage(2);
											return;
										}
										// "0" 表示该项没有数据
										for (int i1 = 0; i1 < rr.length; i1++) {
											if (rr[i1].equals("0")) {
												dataArr[i1] = "";
											} else {
												dataArr[i1] = rr[i1];
											}
										}
										// This string is built only for the log line below.
										StringBuilder sb = new StringBuilder();
										for (int i = 0; i < dataArr.length; i++) {
											if (i == dataArr.length - 1) {
												sb.append(dataArr[i]);
											} else {
												sb.append(dataArr[i] + "--");
											}
										}
										MyLog.e("tag", "获取的数据:" + sb.toString());
										handler3.sendEmptyMessage(3);
									} else {
										httpData();
									}
								} else {
									httpData();
								}
							} else {
								Message mess = new Message();
								mess.obj = ztm;
								handler1.sendMessage(mess);
							}
						} else {
							httpData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler4.sendEmptyMessage(4);
					}
				}
			}).start();
		}
	}
	
	// 判断==》判断当前是否可以用
	public boolean isNetConnected(Context context) {
		// A null context, no active network, or a network that is not connected all return false.
		if (context != null) {
			// 得到连接管理器对象
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();

			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy()
	{
		// 当页面关闭时，不再执行相关的线程
		isStop = true;
		mAdapter.stopHttp();
		super.onDestroy();
	}
	
}
