/*
 * Lets a user photograph up to 25 check points of a field, stamps each photo with the coordinates
 * passed in, uploads the photos one at a time and finally posts the collected server names
 * together with two typed values. onCreate reads the server address and other settings from shared
 * preferences and the launching intent. The adapter calls paizhaoclickFun to start the camera for
 * a slot, and onActivityResult writes the stamped file path into imageArr at that slot. The upload
 * tap walks imageArr in order: each non-empty slot is sent on a background thread, handler_psucc
 * moves upindex to the next photo, and each empty slot adds "" to upImageList so its positions
 * match imageArr. After the last slot, upJiBenXinXi posts the form and handler_data shows the
 * returned ztm status.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.media.ExifInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.ZhiChiZhiJianZhaoPianBaseAdapter;
import com.torrolor.adapter.ZhiChiZhiJianZhaoPianBaseAdapter.MyZhiChiZhiJianZhaoPianListener;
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

public class ZhiChiZhiJianActivity extends Activity implements OnClickListener,MyZhiChiZhiJianZhaoPianListener{
	//服务器的地址
	private String fuwuqi_url;
	//用户的id
	private String uStr;
	private ProgressBar proBar;
	private View blackView;
	private ImageView blackImage,bigImage;
	private TextView biaotiText,rightText;
	//传递过来的地块id
	private String chuan_dkid;
	//传递过来的标志 bulu是补录
	private String chuan_biaozhi;
	//传递过来的纬度、经度和深度
	private String chuan_lat,chuan_lng,chuan_deep;
	//上传到服务器的地址
	private String upxinxi_url="DeepAreaCheck.do";
	//评价深度和达标率
	private EditText edit_pjsd,edit_dbl;
	//记录当前用户所选作业类型
	private String xZuoYeLeixing;
	//偏好文件中的zjf
	private String xZJF;
	//记录单张上传的下表
	private int upindex=0;
	//适配器
	private ZhiChiZhiJianZhaoPianBaseAdapter mAdapter;
	private ListView mListView;
	//上传的数据
	private List<String> upImageList;
	/**
	 * Holds 25 slots, one per photo position in the list; "" marks a slot without a photo,
	 * otherwise it holds the stamped file path. The adapter is given this same array, so a change
	 * here shows in the list after notifyDataSetChanged.
	 */
	private String[] imageArr = { "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"" };
	//哪张照片被点击用到的记录
	private int index;

	/**
	 * The camera writes here, and the stamped copy is saved back under the same file name,
	 * replacing the camera's file.
	 */
	private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
	//照相生成的文件名字
	private String photo_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhichizhijian);
		/***
		 * 获取偏好文件中的数据
		 */
		SharedPreferences sp1 = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		// 初始化服务器地址
		fuwuqi_url = sp1.getString("fuwuqi_url", "");
		SharedPreferences sp3 = getSharedPreferences("userid", Context.MODE_PRIVATE);
		// 获取用户id
		uStr = sp3.getString("userid", "");
		
		SharedPreferences sp4 = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
		// 获取当前选择作业
		xZuoYeLeixing = sp4.getString("mokuai", "");
		
		SharedPreferences sp5 = getSharedPreferences("xuanZJF", Context.MODE_PRIVATE);
		// 获取zjf
		xZJF = sp5.getString("zjf", "");
		
		MyLog.e("tag", "--"+xZuoYeLeixing+"--");
		// 获取传递过来的地块id
		Intent ii = getIntent();
		// 地块id
		chuan_dkid = ii.getStringExtra("dkid");
		// The intent must carry "biaozhi", because equals is called on it here and again in
		// upJiBenXinXi.
		chuan_biaozhi = ii.getStringExtra("biaozhi");
		chuan_lat = ii.getStringExtra("lat");
		chuan_lng = ii.getStringExtra("lng");
		if(chuan_biaozhi.equals("renwu")){
			chuan_deep = ii.getStringExtra("deep");
		}
	
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("直尺五区五点质检");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("上传");
		rightText.setOnClickListener(this);
		
		initZhngTi();
	}	
	
	
	//初始化中体部分
	private  void initZhngTi(){
		proBar = (ProgressBar) findViewById(R.id.zhichizhijian_probar);
		blackView = findViewById(R.id.zhichizhijian_blackview);
		
		edit_pjsd = (EditText) findViewById(R.id.zhichizhijian_pjsd_edit);
		edit_dbl = (EditText) findViewById(R.id.zhichizhijian_dbl_edit);
		
		bigImage = (ImageView) findViewById(R.id.zhichizhijian_bigimage);
		bigImage.setOnClickListener(this);
		
		// Filled during upload in step with imageArr: the server name for a photo slot, "" for an
		// empty one.
		upImageList = new ArrayList<String>();
		
		mListView = (ListView) findViewById(R.id.zhichizhijian_listview);
		// The adapter gets this activity as its listener, so its camera and thumbnail taps arrive
		// in paizhaoclickFun and imageclickFun.
		mAdapter = new ZhiChiZhiJianZhaoPianBaseAdapter(this, imageArr, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.zhichizhijian_bigimage) {
			// A placeholder is set before hiding, so the view no longer holds the enlarged bitmap.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		} else if (id == R.id.biaoti_title_right) {
			//判断有没有链接网络
			boolean f = isNetConnected(ZhiChiZhiJianActivity.this);
			if(!f){
				Toast.makeText(ZhiChiZhiJianActivity.this, "请连接网络才能上传", Toast.LENGTH_SHORT).show();
				return;
			}
			// The overlay and progress bar stay up until a handler hides them on failure or on the
			// final answer.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			
			//重新上传时清掉上一次的结果
			upImageList.clear();
			int i = 0;
			//找到第一张需要上传的照片，没有照片的位置记为空
			for(i=0;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex = i;
					break;
				}
				upImageList.add("");
			}
			if(i==25||upindex==25){
				upJiBenXinXi();
			}else{
				uploadImage();
			}
		}
	}
	
	/****************************
	 *生成图片，照片回传函数 
	 ****************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful capture is handled; a cancelled capture leaves the slot unchanged. The
		// request code is not checked.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(ZhiChiZhiJianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
			} else {
				
				// 拿到压缩后的照片
				Bitmap bitmap = compressImageFromFile(camera_path + "/" + photo_name);
				if (bitmap == null) {
					Toast.makeText(ZhiChiZhiJianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//复制一份可编辑的图片，在上面写坐标
				Bitmap mbitmap = bitmap.copy( Config.RGB_565, true);  
				Canvas mCanvas = new Canvas(mbitmap);  
				
				mCanvas.drawBitmap(bitmap, 0, 0, null);  
				
				Paint mPaint = new Paint(
						Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				mPaint.setColor(Color.RED);
				mPaint.setTextSize(26);
				String familyName = "宋体";
				Typeface font = Typeface
						.create(familyName, Typeface.BOLD);
				mPaint.setTypeface(font);
				// The text is drawn 20px from the left edge with its baseline 30px above the
				// bottom, longitude first and then latitude, each rounded to four decimals
				// (116.397428 becomes 116.3974). parseDouble throws if the "lng" or "lat" extra is
				// missing or not numeric.
				mPaint.setTextAlign(Align.LEFT);
				//小数点后面四位
				mCanvas.drawText(
						"坐标: "
								+ String.format("%.4f",Double.parseDouble(
										chuan_lng)) + ","
								+ String.format("%.4f",Double.parseDouble(
										chuan_lat)),
						20, bitmap.getHeight()-30, mPaint);
				 mCanvas.save( Canvas.ALL_SAVE_FLAG );  
	        	 mCanvas.restore();  
				
				//回收图片
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
						System.gc();
					}
				//*******************************把生成的图片保存到文件
				// 创建文件夹
				File dir = new File(camera_path);
				// mkdir creates only the last folder level; paizhaoclickFun has already created
				// the full path with mkdirs.
				if (!dir.exists()) {
					dir.mkdir();
				}
				// 文件
				File file = new File(dir, photo_name);
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					// Quality 70 JPEG; because the name matches, this overwrites the camera's
					// original with the smaller, stamped image.
					mbitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The slot chosen in paizhaoclickFun now points at the saved file, and the list is
				// redrawn.
				imageArr[index] = file.getPath();
				mAdapter.notifyDataSetChanged();
				MyLog.e("tag", "照片的路径:" + file.getPath());
				//回收图片
				if (!mbitmap.isRecycled()) {
					mbitmap.recycle();
					System.gc();
				}
				//回收图片
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
				
			}
		}
	}
	
	/**
	 * 图片压缩
	 * 
	 * @param srcPath
	 * @return
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels; decodeFile
		// returns null here.
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap = null;
		try {
			BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			int hh = 640; // 长边的目标尺寸
			int ww = 480;// 短边的目标尺寸
			// 缩放比，取高和宽两个比例中较小的一个
			int be = 1;

			// The long side is matched to 640 and the short side to 480, and the smaller ratio
			// wins. Example: w=3000, h=4000 gives 4000/640=6.25→6 and 3000/480=6.25→6, so be=6.
			// The decoder rounds a sample size down to a power of two, so 6 acts as 4.
			if (h > w) {
				be = (int) (newOpts.outHeight / ((float) hh));
				int le = (int) (newOpts.outWidth / ((float) ww));
				be = (be < le ? be : le);
			} else {
				be = (int) (newOpts.outHeight / ((float) ww));
				int le = (int) (newOpts.outWidth / ((float) hh));
				be = (be < le ? be : le);
			}
			// A ratio of 0 occurs when either side is below its target (e.g. 400x300 gives
			// 300/480=0). An unreadable file reports -1 sizes and gives a negative ratio. Both
			// cases fall back to 3.
			if (be <= 0)
				be = 3;
			newOpts.inSampleSize = be;// 设置采样率

			newOpts.inPreferredConfig = Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			newOpts.inJustDecodeBounds = false;
			// If the file is missing, the exception is caught and null is returned, and
			// onActivityResult then asks for a new photo.
			FileInputStream pIn = new FileInputStream(srcPath);
			bitmap = BitmapFactory.decodeStream(pIn, null, newOpts);
			pIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	//上传照片:
	private void uploadImage() {
		// The network call runs off the UI thread. Its result goes back through handlers created
		// on the main thread, because views may only be changed there.
		new Thread(new Runnable() {
			public void run() {
				//上传一张
				String RequestURL = fuwuqi_url
						+ "FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				// The literal marker means failure. Otherwise the response must split on commas
				// into exactly two parts, and it is passed whole to handler_psucc, which keeps the
				// second part.
				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					} else {
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * A failure stops the chain. upImageList keeps its partial entries until the next upload tap
	 * clears it.
	 */
	private Handler handler_pfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			blackView.setVisibility(View.GONE);
			Toast.makeText(ZhiChiZhiJianActivity.this,
					"照片上传失败,重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 单张照片上传成功
	 * 
	 */
	private Handler handler_psucc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Keeps the second comma part, then scans from the next slot the same way onClick
			// does. Example: upindex=2 with slots 3–24 empty adds 22 "" entries, i reaches 25, and
			// the form is sent with 25 entries in total.
			String obj = (String) msg.obj;
			String[] arr = obj.split(",");
			upImageList.add(arr[1]);
			//上传到了哪个位置
			int i;
			for(i=upindex+1;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex = i;
					break;
				}
				upImageList.add("");
			}
			// 25 is imageArr's length; setting upindex to 25 marks the pass as finished.
			if(i==25){
				upindex = 25;
				upJiBenXinXi();
			}else{
				uploadImage();
			}
		}
	};
	
										/****************************
										 * 上传基本信息
										 ****************************/
	private void upJiBenXinXi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Entries are joined with "&". For example, ["", "p2", ""] gives "&p2&", then the
				// two typed values are added as extra "&"-separated parts.
				String imageSs = "";
				for (int i = 0; i < upImageList.size(); i++) {
					if (i == 0) {
						imageSs = upImageList.get(i);
					} else {
						imageSs += "&" + upImageList.get(i);
					}
				}
				
				//将达标率和评价深度也拼到这里：
				imageSs +=  "&dabiaolv:"+edit_dbl.getText().toString()+"&wqpjdeep:"+edit_pjsd.getText().toString();
				String all_url = fuwuqi_url + upxinxi_url;
				// "m" is fixed to "check5", and the field id is sent as "alias".
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//添加作业类型:"zuoye"
				params.add(new BasicNameValuePair("zuoye", xZuoYeLeixing));
				//添加zjf参数
				params.add(new BasicNameValuePair("zjf", xZJF));
				//添加m参数
				params.add(new BasicNameValuePair("m", "check5"));
				//添加地块id
				params.add(new BasicNameValuePair("alias", chuan_dkid));
				//图片地址
				params.add(new BasicNameValuePair("check_content5",imageSs));
				// "bulu" sends biaozhi 1; any other flag sends 0.
				if(chuan_biaozhi.equals("bulu")){
					params.add(new BasicNameValuePair("biaozhi","1"));
				}else{
					params.add(new BasicNameValuePair("biaozhi","0"));
				}
				
				// This call blocks the background thread. A null reply goes to handler_null; a
				// reply that fails to parse or lacks ztm goes to handler_ztm; otherwise the ztm
				// string goes to handler_data.
				HttpPostRequest  postRe = new HttpPostRequest(ZhiChiZhiJianActivity.this);
				String result =postRe.httpPostRequest(all_url, params);
				
				MyLog.e("tag", "结果:"+result);
				if(result==null){
					//返回数据为 null
					handler_null.sendEmptyMessage(0);
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						if(!obj.has("ztm")){
							//返回数据无ztm
							handler_ztm.sendEmptyMessage(1);
						}else{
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

	
	private Handler handler_null = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhiChiZhiJianActivity.this, "返回数据为null,请重新上传",
					Toast.LENGTH_SHORT).show();
		}
	};

	private Handler handler_ztm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhiChiZhiJianActivity.this, "返回数据无ztm,请重新上传",
					Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			// Only "0" closes the activity. The four listed codes get their own messages, and any
			// other code is shown as it is.
			if (ztm.equals("099001")) {
				Toast.makeText(ZhiChiZhiJianActivity.this, "地块不存在",
						Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("001101")) {
				Toast.makeText(ZhiChiZhiJianActivity.this, "用户登录超时",
						Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000103")) {
				Toast.makeText(ZhiChiZhiJianActivity.this, "参数错误",
						Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000102")) {
				Toast.makeText(ZhiChiZhiJianActivity.this, "无效访问",
						Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("0")) {
				Toast.makeText(ZhiChiZhiJianActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ZhiChiZhiJianActivity.this,
						"ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 需要接口回调
	 */
	@Override
	public void paizhaoclickFun(int position) {
		// The slot is saved before the camera starts, because onActivityResult needs it to know
		// where to store the photo.
		index = position;
		Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 文件夹
		File photoDir = new File(camera_path);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		// 根据当前系统时间生成照片名字
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		String picname = format.format(date);
		photo_name = "MT" + picname + ".jpg";
		File file = new File(photoDir, photo_name);
		cameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED);
		// With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
		// reads the file and ignores the returned data.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(cameraIntent, 103);
	}
	
	@Override
	public void imageclickFun(Bitmap bitmap) {
		// The bitmap comes from the adapter's thumbnail tap; tapping the enlarged view hides it
		// again.
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true only when an active network exists and is both connected and available; a null
	 * context gives false.
	 */
	public boolean isNetConnected(Context context) {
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
