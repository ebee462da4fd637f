/*
 * Shows one machinery quality-check record and its photos. onCreate reads the record id and the
 * saved server address; when a network is up, httpData fetches the record on a background thread
 * and splits its check_content into the shared dataArr. handler2 then fills the text fields on the
 * main thread and starts a download chain: httpImageBitMap fetches the photo at dataArr[index],
 * and handler_succ puts it in the matching thumbnail, then moves index to the next ".jpg" entry,
 * so photos load one at a time in array order. Whether dataArr[0] holds a ".jpg" picks the layout:
 * photos from index 0, or five text fields at 0-4 with photos from 5.
 */
package com.torrolor.shengnongji.nongji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农机质检详情页
 *
 */
public class NongJiZhiJianJiLuOneXiangQing extends Activity implements View.OnClickListener{
	private TextView biaotiText;   //标题
	private TextView text_xmq;   //项目区
	private TextView text_hzs;   //合作社
	private TextView text_jzxm;   //机主姓名
	private TextView text_phone;   //电话号码
	private TextView text_beizhu;   //备注
	/**
	 * Thumbnails 1 to 16; thumbnail N shows the photo that handler_succ numbers as slot N.
	 */
	private ImageView imageV1;        //照片
	private ImageView imageV2;        //照片
	private ImageView imageV3;        //照片
	private ImageView imageV4;        //照片
	private ImageView imageV5;        //照片
	private ImageView imageV6;        //照片
	private ImageView imageV7;        //照片
	private ImageView imageV8;        //照片
	private ImageView imageV9;        //照片
	private ImageView imageV10;        //照片
	private ImageView imageV11;        //照片
	private ImageView imageV12;        //照片
	private ImageView imageV13;        //照片
	private ImageView imageV14;        //照片
	private ImageView imageV15;        //照片
	private ImageView imageV16;        //照片
	/**
	 * Full-screen viewer over the thumbnails, shown by a thumbnail click and hidden again by a
	 * click on itself.
	 */
	private ImageView bigImage;   //大图
	/**
	 * The overlay and spinner are hidden only by handler2; the error path through handler1 leaves
	 * them as they are.
	 */
	private View blackView;     //遮罩层
	private ProgressBar proBar;    //滚轮
	private ImageView blackImage;      //标题返回按钮
	
	private PublicClass publicC;
	private String vhcid;
	private String zjid;  //用来请求接口
	/**
	 * Record base URL from shared preferences; httpData appends bufen_url to it directly, with no
	 * separator added.
	 */
	private String fuwuqi_url;  //服务器地址
	/**
	 * Scheme and host of fuwuqi_url plus a trailing slash, built in onCreate; photo URLs are built
	 * from this root, not from fuwuqi_url.
	 */
	private String gd_fuwuqi;   //服务器根地址
	/**
	 * Query part of the record request; zjid is appended as the id value.
	 */
	private String bufen_url = "NNongjiCheck.do?m=getOneById&id=";  
	/**
	 * Remark text set only when check_content is JSON; empty means the '$' format was used.
	 */
	private String sfhybz = "";      //合影备注
	/**
	 * In the text layout, 0-4 hold project area, cooperative, owner name, phone and remark, and
	 * later entries hold photo file names; in the photo layout, file names start at 0. An empty
	 * entry means no photo, and entries not filled by the split stay empty.
	 */
	private String[] dataArr = {"","","","","","","","","","","","","","","","","","","","","","",
			"",""};    //数据数组 0-23
	/**
	 * dataArr position of the photo being downloaded; it is written on the main thread before each
	 * download thread starts and read by that thread, and only one download runs at a time.
	 */
	private int index;      //地址下标
	/**
	 * Decoded photos for thumbnails 1 to 16, kept for the big view; each stays null until
	 * handler_succ stores that slot's result.
	 */
	private Bitmap bitmap1 = null; 
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;
	private Bitmap bitmap4 = null; 
	private Bitmap bitmap5 = null;
	private Bitmap bitmap6 = null;
	private Bitmap bitmap7 = null;
	private Bitmap bitmap8 = null; 
	private Bitmap bitmap9 = null;
	private Bitmap bitmap10 = null;
	private Bitmap bitmap11 = null;
	private Bitmap bitmap12 = null; 
	private Bitmap bitmap13 = null;
	private Bitmap bitmap14 = null;
	private Bitmap bitmap15 = null;
	private Bitmap bitmap16 = null; 
	
	/**
	 * Set by onDestroy; once true, httpImageBitMap starts no new download.
	 */
	private boolean isStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, because the window feature can no longer be requested
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongjizhijianjiluonexiangqing);
		CloseActivityClass.activityList.add(this);
		Intent ii = getIntent();
		vhcid = ii.getStringExtra("vhcid");
		zjid = ii.getStringExtra("zjid");
		// getString falls back to null, so the split below needs this preference saved beforehand
		// and holding a URL with "//".
		fuwuqi_url = this.getSharedPreferences("fuwuqi_name_url",Context.MODE_PRIVATE).getString("fuwuqi_url",null);
		String one[] = fuwuqi_url.split("//");
		String two[] = one[1].split("/");
		gd_fuwuqi = one[0]+"//"+two[0]+"/";
		publicC = new PublicClass();
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检详情");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		text_xmq = (TextView)findViewById(R.id.nongjizhijianjiluonexiangqing_xmq);
		text_hzs = (TextView)findViewById(R.id.nongjizhijianjiluonexiangqing_hzs);
		text_jzxm = (TextView)findViewById(R.id.nongjizhijianjiluonexiangqing_jzxm);
		text_phone = (TextView)findViewById(R.id.nongjizhijianjiluonexiangqing_phone);
		text_beizhu = (TextView)findViewById(R.id.nongjizhijianjiluonexiangqing_beizhu);
		imageV1 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image1);
		imageV2 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image2);
		imageV3 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image3);
		imageV4 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image4);
		imageV5 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image5);
		imageV6 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image6);
		imageV7 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image7);
		imageV8 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image8);
		imageV9 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image9);
		imageV10 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image10);
		imageV11 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image11);
		imageV12 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image12);
		imageV13 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image13);
		imageV14 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image14);
		imageV15 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image15);
		imageV16 = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_image16);
		blackView = findViewById(R.id.nongjizhijianjiluonexiangqing_blackview);
		proBar = (ProgressBar)findViewById(R.id.nongjizhijianjiluonexiangqing_probar);
		bigImage = (ImageView)findViewById(R.id.nongjizhijianjiluonexiangqing_bigimage);
		
		imageV1.setOnClickListener(this);
		imageV2.setOnClickListener(this);
		imageV3.setOnClickListener(this);
		imageV4.setOnClickListener(this);
		imageV5.setOnClickListener(this);
		imageV6.setOnClickListener(this);
		imageV7.setOnClickListener(this);
		imageV8.setOnClickListener(this);
		imageV9.setOnClickListener(this);
		imageV10.setOnClickListener(this);
		imageV11.setOnClickListener(this);
		imageV12.setOnClickListener(this);
		imageV13.setOnClickListener(this);
		imageV14.setOnClickListener(this);
		imageV15.setOnClickListener(this);
		imageV16.setOnClickListener(this);
		bigImage.setOnClickListener(this);
		
		// Without a network, only a toast is shown and no request is made; the page does not retry
		// by itself.
		if(!isNetConnected(this))
		{
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
		else{
			httpData();
		}
	}
	
	private void httpData()
	{
		// The request blocks, so it runs off the main thread; results reach the views only through
		// handler1 and handler2.
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				String all_url = fuwuqi_url+bufen_url+zjid;
				HttpGetRequest getRe = new HttpGetRequest(NongJiZhiJianJiLuOneXiangQing.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "返回数据:" + result);
				// An empty body is treated as an error and shows the error toast.
				if(result.length() == 0)
				{
					handler1.sendEmptyMessage(1);
					return;
				}
				try
				{
					JSONObject obj = new JSONObject(result);
					// Success requires ztm "0" together with data.check_content; every other shape
					// sends the error message instead.
					if(obj.has("ztm"))
					{
						if(obj.getString("ztm").equals("0"))
						{
							if(obj.has("data"))
							{
								JSONObject obj2 = obj.getJSONObject("data");
								if(obj2.has("check_content"))
								{
									String dataStr = obj2.getString("check_content");
									// check_content comes in two forms: a '$'-separated list, or a
									// JSON object with sfhyimage and jzztimage.
									if(dataStr.contains("$"))
									{
										// The regex "[$]" splits on a literal dollar sign, since a
										// bare "$" is an end anchor. For "area$coop$0$a.jpg",
										// dataArr gets area, coop, "", a.jpg, and the rest keep
										// their empty start values.
										String rr[] = dataStr.split("[$]");
										for(int i = 0; i < rr.length; i++)
										{
											// A "0" piece marks an empty field and becomes "",
											// which the click and download code read as no photo.
											if(rr[i].equals("0"))
											{
												dataArr[i] = "";
											}
											else
											{
												dataArr[i] = rr[i];
											}
										}
									}
									else
									{
										// The two image names go to slots 0 and 1, so dataArr[0]
										// normally holds a ".jpg" and handler2 picks the photo
										// layout.
										JSONObject json = new JSONObject(dataStr);
										dataArr[0] = json.getString("sfhyimage");
										dataArr[1] = json.getString("jzztimage");
										sfhybz = "四方合影和机组整体照";
									}
									
									// dataArr is complete before this send, and handler2 reads it
									// on the main thread.
									handler2.sendEmptyMessage(2);
								}
								else
								{
									handler1.sendEmptyMessage(1);
								}
							}
							else
							{
								handler1.sendEmptyMessage(1);
							}
						}
						else
						{
							handler1.sendEmptyMessage(1);
						}
					}
					else
					{
						handler1.sendEmptyMessage(1);
					}
				} catch (JSONException e)
				{
					// A parse error only prints the trace; neither handler is told, so no toast
					// appears and no photos load.
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	@Override
	public void onClick(View vv)
	{
		switch (vv.getId())
		{
		case R.id.biaoti_titleblack_image:
			this.finish();
			break;
		case R.id.nongjizhijianjiluonexiangqing_image1:
			// Thumbnails 1 to 7 read dataArr[N-1] in the photo layout and dataArr[N+4] in the text
			// layout; thumbnail 1, for example, checks index 0 or 5.
			int itemindex;
			if(dataArr[0].contains(".jpg"))
			{
				itemindex = 0;
			}
			else
			{
				itemindex = 5;
			}
			// An empty entry means no photo was taken; a non-empty entry with a null bitmap means
			// its download has not yet reached handler_succ.
			if(dataArr[itemindex].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap1 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The big view shows the same bitmap object the thumbnail holds.
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap1);
				}
			}
			
			break;
		case R.id.nongjizhijianjiluonexiangqing_image2:
			int itemindex2;
			if(dataArr[0].contains(".jpg"))
			{
				itemindex2 = 1;
			}
			else
			{
				itemindex2 = 6;
			}
			if(dataArr[itemindex2].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap2 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap2);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image3:
			int itemindex3;
			if(dataArr[0].contains(".jpg"))
			{
				itemindex3 = 2;
			}
			else
			{
				itemindex3 = 7;
			}
			if(dataArr[itemindex3].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap3 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap3);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image4:
			int itemindex4;
			if(dataArr[0].contains(".jpg"))
			{
				itemindex4 = 3;
			}
			else
			{
				itemindex4 = 8;
			}
			if(dataArr[itemindex4].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap4 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap4);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image5:
			int itemindex5;
			if(dataArr[0].contains(".jpg"))
			{
				itemindex5 = 4;
			}
			else
			{
				itemindex5 = 9;
			}
			if(dataArr[itemindex5].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap5 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap5);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image6:
			int itemindex6;
			if(dataArr[0].contains(".jpg"))
			{
				itemindex6 = 5;
			}
			else
			{
				itemindex6 = 10;
			}
			if(dataArr[itemindex6].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap6 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap6);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image7:
			int itemindex7;
			if(dataArr[0].contains(".jpg"))
			{
				itemindex7 = 6;
			}
			else
			{
				itemindex7 = 11;
			}
			if(dataArr[itemindex7].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap7 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap7);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image8:
			// Thumbnail 8 is dataArr[7] in the photo layout and dataArr[12] = 8 + 4 in the text
			// layout. From thumbnail 9 on, the slot is fixed at the text-layout index.
			if(dataArr[dataArr[0].contains(".jpg")?7:12].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap8 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap8);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image9:
			if(dataArr[13].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap9 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap9);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image10:
			if(dataArr[14].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap10 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap10);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image11:
			if(dataArr[15].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap11 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap11);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image12:
			if(dataArr[16].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap12 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap12);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image13:
			if(dataArr[17].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{  
				if(bitmap13 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap13);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image14:
			if(dataArr[18].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap14 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap14);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image15:
			if(dataArr[19].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap15 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap15);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_image16:
			if(dataArr[20].equals(""))
			{
				Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "没有拍照", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(bitmap16 == null)
				{
					Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					bigImage.setVisibility(View.VISIBLE);
					bigImage.setImageBitmap(bitmap16);
				}
			}
			break;
		case R.id.nongjizhijianjiluonexiangqing_bigimage:
			// Resetting to the default drawable makes bigImage drop its reference to the photo
			// before it is hidden; System.gc() only requests a collection.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Created on the main thread with the activity, so this Handler binds to the main looper and
	 * its toast runs there.
	 */
	private Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Toast.makeText(NongJiZhiJianJiLuOneXiangQing.this, "数据错误,请重新获取", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Fills the text fields for the chosen layout and starts the first photo download; it must run
	 * only after dataArr is filled, since httpImageBitMap reads from it by index.
	 */
	private Handler handler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			if(dataArr[0].contains(".jpg"))    //第一项即为照片
			{
				text_xmq.setText("项目区:");
				text_hzs.setText("合作社:");
				text_jzxm.setText("机主姓名:");
				text_phone.setText("电话号码:");
				// With the '$' format in the photo layout, sfhybz is empty and the fixed remark is
				// shown instead.
				if(sfhybz.equals(""))
				{
					text_beizhu.setText("备注:其他机具质检");
				}
				else
				{
					text_beizhu.setText("备注:"+sfhybz);
				}
				index = 0;
				httpImageBitMap();
			}
			else  //前五项为文字信息,照片从下标5开始
			{
				text_xmq.setText("项目区:"+dataArr[0]);
				text_hzs.setText("合作社:"+dataArr[1]);
				text_jzxm.setText("机主姓名:"+dataArr[2]);
				text_phone.setText("电话号码:"+ dataArr[3]);
				text_beizhu.setText("备注:"+dataArr[4]);
				// The chain starts at index 5 directly; only the later steps in handler_succ
				// search for the next ".jpg" entry.
				index = 5;
				httpImageBitMap();
			}
		}
	};
	
	/**
	 * Runs on the main thread after each finished download, whether it succeeded or failed, and
	 * decides which photo comes next.
	 */
	private Handler handler_succ = new Handler(){
		public void handleMessage(Message msg){
			Bitmap bb = (Bitmap)msg.obj;
			// Turns the array index into a thumbnail slot: index+1 in the photo layout, index-4 in
			// the text layout. Index 5 in the text layout gives slot 1; index 15 in the photo
			// layout gives slot 16.
			switch (dataArr[0].contains(".jpg")?index+1:index-4) {
			case 1:
				imageV1.setImageBitmap(bb);
				bitmap1 = bb;
				break;
			case 2:
				imageV2.setImageBitmap(bb);
				bitmap2 = bb;
				break;
			case 3:
				imageV3.setImageBitmap(bb);
				bitmap3 = bb;
				break;
			case 4:
				imageV4.setImageBitmap(bb);
				bitmap4 = bb;
				break;
			case 5:
				imageV5.setImageBitmap(bb);
				bitmap5 = bb;
				break;
			case 6:
				imageV6.setImageBitmap(bb);
				bitmap6 = bb;
				break;
			case 7:
				imageV7.setImageBitmap(bb);
				bitmap7 = bb;
				break;
			case 8:
				imageV8.setImageBitmap(bb);
				bitmap8 = bb;
				break;
			case 9:
				imageV9.setImageBitmap(bb);
				bitmap9 = bb;
				break;	
			case 10:
				imageV10.setImageBitmap(bb);
				bitmap10 = bb;
				break;
			case 11:
				imageV11.setImageBitmap(bb);
				bitmap11 = bb;
				break;	
			case 12:
				imageV12.setImageBitmap(bb);
				bitmap12 = bb;
				break;	
			case 13:
				imageV13.setImageBitmap(bb);
				bitmap13 = bb;
				break;	
			case 14:
				imageV14.setImageBitmap(bb);
				bitmap14 = bb;
				break;	
			case 15:
				imageV15.setImageBitmap(bb);
				bitmap15 = bb;
				break;
			case 16:
				imageV16.setImageBitmap(bb);
				bitmap16 = bb;
				break;
				// Indexes past the 16 thumbnails (16-23 in the photo layout, 21-23 in the text
				// layout) land here and are dropped, while the search below still goes on.
				default:
					break;
			}
			
			//请求下一个
			for(int i = index + 1; i < dataArr.length; i++)
			{
				if(!dataArr[i].equals("") && dataArr[i].contains(".jpg"))
				{
					index = i;
					httpImageBitMap();
					break;
				}
			}
		}
	};
	
	/**
	 * A non-200 response or a download error leaves that photo empty and goes on to the next one,
	 * as handler_succ does with a null bitmap.
	 */
	private Handler handler_fail = new Handler(){
		public void handleMessage(Message msg){
			// The empty message carries a null obj, so handler_succ clears that slot and then
			// searches for the next photo in the same way as after a success.
			handler_succ.sendEmptyMessage(0);
		}
	};
	/**
	 * 联网下载图片
	 */
	private void httpImageBitMap()
	{
		// isStop is checked only here, before a thread starts; a download already under way runs
		// on and still posts its result.
		if(!isStop)
		{
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					try
					{
						// dataArr[index] is read on this thread, after the main thread set index;
						// the photo folder comes from PublicClass.
						String url = gd_fuwuqi+publicC.SERVERPHOTO+"/"+dataArr[index];
						MyLog.e("tag","照片url:"+url);
						final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						// Allows 8000 ms to connect; getResponseCode below sends the request and
						// waits for the status.
						conn.setConnectTimeout(8000);
						conn.setRequestMethod("GET");
						MyLog.e("tag","状态码:"+conn.getResponseCode());
						// Only status 200 is decoded; any other status, or any exception on the
						// way, goes to handler_fail.
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							InputStream ins = conn.getInputStream();
							// decodeStream returns null for data it cannot decode, and that null
							// reaches handler_succ as the slot's bitmap.
							Bitmap bb = BitmapFactory.decodeStream(ins);
							Message mess = new Message();
							mess.obj = bb;
							handler_succ.sendMessage(mess);
						}
						else
						{
							handler_fail.sendEmptyMessage(0);
						}
					} 
					catch (Exception e)
					{
						handler_fail.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}
	
	//判断是否有网络
		public boolean isNetConnected(Context context)
		{
			boolean result = false;
			// A null context gives false without querying the system.
			if(context != null)
			{
				final ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
				// True only when an active network exists, is connected and reports itself
				// available.
				if(mNetInfo != null && mNetInfo.isConnected())
				{
					result = mNetInfo.isAvailable();
				}
				else
				{
					result = false;
				}
			}
			return result;
		}
		
	/**
	 * Setting the flag before super.onDestroy() keeps any pending success or failure handler from
	 * starting another download.
	 */
	@Override
	protected void onDestroy()
	{
		isStop = true;
		super.onDestroy();
	}

}
