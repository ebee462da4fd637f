/*
 * Shows one quality-check record handed over as a ';'-separated Intent string: three text fields,
 * two pit photos and up to 25 grid photos downloaded from a server whose base is cut from a stored
 * URL. Downloads run one at a time. Each runs on a new thread that posts its decoded bitmap, or a
 * failure, to a main-thread Handler. That handler stores the bitmap, fills its thumbnail and
 * starts the next download: first the second pit photo, then the grid names in index order.
 * pmkindex and zhichiindex tell the worker which photo is in flight, and the bitmap fields tell
 * onClick whether a tapped thumbnail can be enlarged into the overlay view. isStop, raised in
 * onDestroy, keeps new downloads from starting.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 地块质检详情
 */
public class DiKuaiZhiJianXiangQingTwo extends Activity implements View.OnClickListener{
	/**
	 * Labels filled once in onCreate and never changed afterwards.
	 */
	private TextView biaotiText,text_pmkdeep,text_zjypj,text_beizhu;
	/**
	 * imagePMK1 and imagePMK2 hold the two pit photos, imageV1 to imageV25 the grid tiles, and
	 * bigImage is the overlay that shows one tapped photo at full size; all of them, overlay
	 * included, send taps to onClick.
	 */
	private ImageView blackImage,bigImage,imagePMK1,imagePMK2,imageV1,imageV2,imageV3,imageV4,imageV5,imageV6,imageV7,imageV8,imageV9,imageV10,imageV11,imageV12,imageV13,imageV14,
	imageV15,imageV16,imageV17,imageV18,imageV19,imageV20,imageV21,imageV22,imageV23,imageV24,imageV25;
	private String chuan_data,gd_fuwuqi;//上一个Activity传过来的数据，服务器
	/**
	 * Photo names split on '&'. Null means the record had no such list, which onClick reports as
	 * "没有质检". String.split drops trailing empty names, so a list can be shorter than the slots it
	 * was written for.
	 */
	private String[] pmkpicArr,zhichipicArr;
	private PublicClass publicC;
	/**
	 * pmkindex is 0 or 1 and names the pit photo being downloaded; zhichiindex is the index into
	 * zhichipicArr of the grid photo being downloaded. The handlers set them on the main thread
	 * before starting the next worker, and that worker reads them to build its URL.
	 */
	private int pmkindex,zhichiindex;
	/**
	 * Each stays null until its download arrives, and onClick uses null to answer "稍等,还没有请求完成". A
	 * failed or undecodable download also leaves its field null.
	 */
	private Bitmap bitmapPMK1=null,bitmapPMK2=null,bitmap1=null,bitmap2=null,bitmap3=null,bitmap4=null,bitmap5=null,bitmap6=null,bitmap7=null,bitmap8=null,
	bitmap9=null,bitmap10=null,bitmap11=null,bitmap12=null,bitmap13=null,bitmap14=null,bitmap15=null,bitmap16=null,bitmap17=null,bitmap18=null,bitmap19=null,
	bitmap20=null,bitmap21=null,bitmap22=null,bitmap23=null,bitmap24=null,bitmap25=null;//返回的图片
	/**
	 * Set in onDestroy and checked only before a new download thread is started, so a thread
	 * already running still posts its result.
	 */
	private boolean isStop=false;
	
	/**
	 * Reads the record and the server base, wires the views, fills the text, then starts the pit
	 * photo chain when there is a network and pit photos exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dikuaizhijianxiangqingtwo);
		CloseActivityClass.activityList.add(this);//管理这个Activity
		
		// The caller must put a String extra "data"; the split below needs it non-null.
		chuan_data=getIntent().getStringExtra("data");
		SharedPreferences sh=getSharedPreferences("fuwuqi_name_url",MODE_PRIVATE);
		// No default is given, so the preference must already have been stored, and it must
		// contain "//" for the split below to yield a second part.
		String fuwuqi_url_wangguan=sh.getString("fuwuqi_url",null);
		String [] sourceStrArray_wanggan = fuwuqi_url_wangguan.split("//");
		String [] sourceStrArray = sourceStrArray_wanggan[1].split("/");
		gd_fuwuqi=sourceStrArray_wanggan[0]+"//"+sourceStrArray[0]+"/";
		// Used only for its SERVERPHOTO path segment when building photo URLs.
		publicC=new PublicClass();
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检详情");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		// The back arrow closes the activity through onClick.
		blackImage.setOnClickListener(this);
		
		text_pmkdeep=(TextView) findViewById(R.id.nongjizhijianjiluonexiangqing_pmkdeep);
		text_zjypj=(TextView) findViewById(R.id.nongjizhijianjiluonexiangqing_zjypj);
		text_beizhu=(TextView) findViewById(R.id.nongjizhijianjiluonexiangqing_beizhu);
		imagePMK1=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_paomiankeng1);
		imagePMK2=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_paomiankeng2);
		imageV1=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image1);
		imageV2=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image2);
		imageV3=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image3);
		imageV4=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image4);
		imageV5=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image5);
		imageV6=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image6);
		imageV7=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image7);
		imageV8=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image8);
		imageV9=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image9);
		imageV10=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image10);
		imageV11=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image11);
		imageV12=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image12);
		imageV13=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image13);
		imageV14=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image14);
		imageV15=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image15);
		imageV16=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image16);
		imageV17=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image17);
		imageV18=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image18);
		imageV19=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image19);
		imageV20=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image20);
		imageV21=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image21);
		imageV22=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image22);
		imageV23=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image23);
		imageV24=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image24);
		imageV25=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_image25);
		bigImage=(ImageView) findViewById(R.id.nongjizhijianjiluonexiangqing_bigimage);
		
		imagePMK1.setOnClickListener(this);
		imagePMK2.setOnClickListener(this);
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
		imageV17.setOnClickListener(this);
		imageV18.setOnClickListener(this);
		imageV19.setOnClickListener(this);
		imageV20.setOnClickListener(this);
		imageV21.setOnClickListener(this);
		imageV22.setOnClickListener(this);
		imageV23.setOnClickListener(this);
		imageV24.setOnClickListener(this);
		imageV25.setOnClickListener(this);
		// Listening on the overlay too lets a tap on the enlarged photo close it again.
		bigImage.setOnClickListener(this);
		
		// The data string is ';'-separated: 0 pit depth, 1 inspector rating, 2 extra note, 3 pit
		// photo names, and an optional 4 with grid photo names. The split keeps trailing empty
		// fields, so indexes 0 to 3 are always there.
		String [] dataArr=chuan_data.split(";", -1);
		// Values are shown exactly as received, with no trimming or parsing.
		text_pmkdeep.setText("剖面坑深度:"+dataArr[0]);
		text_zjypj.setText("质检员评价:"+dataArr[1]);
		text_beizhu.setText("补充说明:"+dataArr[2]);
		
		// An empty field 3 means no pit photos. The grid downloads then never start either,
		// because they are only started once the second pit photo is done.
		if(dataArr[3].equals("")) pmkpicArr=null;
		else pmkpicArr=dataArr[3].split("[&]");
		
		// Field 4 is optional. Without it, or empty, every grid tile reports "没有质检".
		if(dataArr.length>4&&!dataArr[4].equals("")){
			MyLog.e("tag", "五区五点："+dataArr[4]);
			// The '&' inside a character class is matched literally. Names 0 to 24 or 25 to 49
			// feed the tiles. Which range is used depends on whether the last name holds the
			// marker "wqpjdeep" (see onClick).
			zhichipicArr=dataArr[4].split("[&]");
		}
		else zhichipicArr=null;
		
		// Offline, only a toast is shown and no download starts for the rest of this activity's
		// life, so a tap on any listed photo reports that loading hasn't finished.
		if (!isNetConnected(this)) Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		else{
			if(pmkpicArr!=null){
				// Starting at 0 makes the worker fetch the first pit photo; handler_pmk_succ then
				// moves to the second and on to the grid.
				pmkindex=0;
				httpPMKImageBitMap();
			}
		}
	}
	/**
	 * Every thumbnail goes through the same ladder. No list gives "没有质检", and an empty or absent
	 * name gives "没有拍照". A bitmap that is still null gives the wait toast; otherwise the bitmap is
	 * shown in the overlay. The overlay's own tap resets and hides it.
	 */
	public void onClick(View v) {
		int vid=v.getId();
		if(vid==R.id.biaoti_titleblack_image) finish();
		else if(vid==R.id.nongjizhijianjiluonexiangqing_paomiankeng1){
			if(pmkpicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Assumes at least one pit photo name. Index 1 below is checked against the length.
				if(pmkpicArr[0].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					// A download still in flight and one that failed both leave bitmapPMK1 null,
					// so either case shows the wait toast.
					if(bitmapPMK1==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						// Thumbnail and overlay then show the same Bitmap object.
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmapPMK1);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_paomiankeng2){
			if(pmkpicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// The length test covers a list with a single name, where the second pit slot is
				// simply absent.
				if(pmkpicArr.length<2||pmkpicArr[1].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmapPMK2==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmapPMK2);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image1){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile n reads index n+24 by default, or index n-1 when the list ends with a name
				// containing "wqpjdeep". For tile 1 here that is 25 without the marker and 0 with
				// it.
				int itemindex=25;
				// Without the marker the index is checked against the length first. A 20-name list
				// gives length 20 <= 25, so the tap reports no photo and returns before any array
				// access.
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=0;
				else if(zhichipicArr.length<=25){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap1==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap1);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image2){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=26;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=1;
				else if(zhichipicArr.length<=26){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap2==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap2);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image3){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile 3 maps to 27 or 2. A 28-name list without the marker ends at index 27, so
				// this is the last tile such a list can reach.
				int itemindex=27;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=2;
				else if(zhichipicArr.length<=27){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap3==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap3);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image4){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile 4 maps to 28 or 3; an unmarked list of exactly 28 names fails the length
				// test here, since index 28 needs 29 names.
				int itemindex=28;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=3;
				else if(zhichipicArr.length<=28){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap4==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap4);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image5){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile 5 maps to 29 or 4, the same plus 24 or minus 1 offset as tile 1.
				int itemindex=29;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=4;
				else if(zhichipicArr.length<=29){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap5==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap5);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image6){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=30;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=5;
				else if(zhichipicArr.length<=30){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap6==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap6);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image7){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=31;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=6;
				else if(zhichipicArr.length<=31){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap7==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap7);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image8){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=32;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=7;
				else if(zhichipicArr.length<=32){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap8==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap8);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image9){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile 9 maps to 33 or 8.
				int itemindex=33;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=8;
				else if(zhichipicArr.length<=33){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap9==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap9);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image10){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=34;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=9;
				else if(zhichipicArr.length<=34){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap10==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap10);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image11){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=35;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=10;
				else if(zhichipicArr.length<=35){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap11==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap11);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image12){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=36;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=11;
				else if(zhichipicArr.length<=36){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap12==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap12);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image13){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile 13 maps to 37 or 12. An unmarked list of exactly 37 names fails the length
				// test, since index 37 needs 38 names.
				int itemindex=37;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=12;
				else if(zhichipicArr.length<=37){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap13==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap13);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image14){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=38;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=13;
				else if(zhichipicArr.length<=38){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap14==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap14);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image15){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=39;
				// Tile 15 maps to 39 or 14.
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=14;
				else if(zhichipicArr.length<=39){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap15==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap15);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image16){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=40;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=15;
				else if(zhichipicArr.length<=40){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap16==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap16);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image17){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=41;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=16;
				else if(zhichipicArr.length<=41){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap17==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap17);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image18){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=42;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=17;
				else if(zhichipicArr.length<=42){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap18==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap18);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image19){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=43;
				// Tile 19 maps to 43 or 18.
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=18;
				else if(zhichipicArr.length<=43){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap19==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap19);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image20){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=44;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=19;
				else if(zhichipicArr.length<=44){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap20==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap20);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image21){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile 21 maps to 45 or 20.
				int itemindex=45;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=20;
				else if(zhichipicArr.length<=45){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap21==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap21);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image22){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=46;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=21;
				else if(zhichipicArr.length<=46){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap22==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap22);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image23){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=47;
				// Tile 23 maps to 47 or 22.
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=22;
				else if(zhichipicArr.length<=47){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap23==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap23);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image24){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				int itemindex=48;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=23;
				else if(zhichipicArr.length<=48){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap24==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap24);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_image25){
			if(zhichipicArr==null) Toast.makeText(this, "没有质检", Toast.LENGTH_SHORT).show();
			else{
				// Tile 25 reads the highest slot, 49 without the marker. An unmarked list
				// therefore needs 50 names with a non-empty last one, because split drops an empty
				// trailing name and the length then falls to 49 or less.
				int itemindex=49;
				if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) itemindex=24;
				else if(zhichipicArr.length<=49){
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				if(zhichipicArr[itemindex].equals("")) Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				else{
					if(bitmap25==null) Toast.makeText(this, "稍等,还没有请求完成", Toast.LENGTH_SHORT).show();
					else{
						bigImage.setVisibility(View.VISIBLE);
						bigImage.setImageBitmap(bitmap25);
					}
				}
			}
		}
		else if(vid==R.id.nongjizhijianjiluonexiangqing_bigimage){
			// Swaps in the moren drawable so the overlay no longer holds the photo, asks the VM
			// for a collection, then hides the overlay. The photo stays in its bitmap field, so
			// the thumbnail can be enlarged again.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
	}
	/**
	 * Downloads pmkpicArr[pmkindex] on a background thread and posts the bitmap to
	 * handler_pmk_succ. A non-200 response or an exception, such as a missing second name, posts
	 * to handler_pmk_fail, which moves on without that photo.
	 */
	private void httpPMKImageBitMap(){
		// After onDestroy no new thread is started, which ends the chain at this step.
		if(!isStop){
			new Thread(new Runnable(){
				public void run() {
					try{
						// pmkindex was set by the caller before this thread started and changes
						// only when this download's message is handled.
						String url=gd_fuwuqi+publicC.SERVERPHOTO+"/"+pmkpicArr[pmkindex];
						MyLog.e("tag","照片url:"+url);
						HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
						// The 8000 ms bound applies to connecting; a timeout throws and ends in
						// the catch below.
						conn.setConnectTimeout(8000);//连接超时
						conn.setRequestMethod("GET");
						MyLog.e("tag","状态码:"+conn.getResponseCode());
						// Only status 200 is decoded; any other status goes to the fail handler.
						if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
							InputStream ins=conn.getInputStream();
							// decodeStream returns null for data it cannot decode, and that null
							// is posted as a success, leaving the slot empty.
							Bitmap bb=BitmapFactory.decodeStream(ins);
							// The bitmap travels in the Message so the view update runs on the
							// handler's thread rather than on this worker.
							Message mess=new Message();
							mess.obj=bb;
							handler_pmk_succ.sendMessage(mess);
						}
						else handler_pmk_fail.sendEmptyMessage(0);
					}catch(Exception e){handler_pmk_fail.sendEmptyMessage(0);}
				}
			}).start();
		}
	}	
	/**
	 * Same download as httpPMKImageBitMap, but for zhichipicArr[zhichiindex]. It reports to
	 * handler_succ or handler_fail, which place the bitmap on its tile and continue the grid
	 * chain.
	 */
	private void httpZhiChiImageBitMap(){
		if(!isStop){
			new Thread(new Runnable(){
				public void run() {
					try{
						// zhichiindex was set by the handler that started this call, to an index
						// whose name is non-empty and contains ".jpg".
						String url=gd_fuwuqi+publicC.SERVERPHOTO+"/"+zhichipicArr[zhichiindex];
						MyLog.e("tag","照片url:"+url);
						HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
						conn.setConnectTimeout(8000);//连接超时
						conn.setRequestMethod("GET");
						MyLog.e("tag","状态码:"+conn.getResponseCode());
						if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
							InputStream ins=conn.getInputStream();
							Bitmap bb=BitmapFactory.decodeStream(ins);
							Message mess=new Message();
							mess.obj=bb;
							handler_succ.sendMessage(mess);
						}
						else handler_fail.sendEmptyMessage(0);
					}catch(Exception e){handler_fail.sendEmptyMessage(0);}
				}
			}).start();
		}
	}
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it runs there. It drives the pit chain by pmkindex and, after the second pit photo, starts
	 * the grid chain.
	 */
	private Handler handler_pmk_succ = new Handler(){
		public void handleMessage(Message mess){
			// Null when reached through handler_pmk_fail or an undecodable image; the thumbnail is
			// then cleared and the field stays null.
			Bitmap bb=(Bitmap)mess.obj;
			switch (pmkindex) {
			case 0:
				imagePMK1.setImageBitmap(bb);
				bitmapPMK1=bb;
				// Advances before requesting, so the worker reads index 1.
				pmkindex=1;
				httpPMKImageBitMap();
				break;
			case 1:
				imagePMK2.setImageBitmap(bb);
				bitmapPMK2=bb;
				// The grid chain starts only here, so it never runs unless this second pit step is
				// reached.
				if(zhichipicArr!=null){
					// The marker on the last name selects the layout. The scan starts from 0 when
					// it is present and from 25 otherwise, matching the slot offsets used by
					// onClick.
					if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")){
						for(int i=0;i<zhichipicArr.length;i++){
							// Names that are empty or lack ".jpg" are skipped; if none qualifies,
							// no grid download starts and every tile keeps a null bitmap. Example:
							// unmarked names with 25 empty and 26 ending in .jpg start at 26,
							// which is tile 2.
							if(!zhichipicArr[i].equals("")&&zhichipicArr[i].contains(".jpg")){
								zhichiindex=i;
								httpZhiChiImageBitMap();
								break;
							}
						}
					}
					else{
						for(int i=25;i<zhichipicArr.length;i++){
							if(!zhichipicArr[i].equals("")&&zhichipicArr[i].contains(".jpg")){
								zhichiindex=i;
								httpZhiChiImageBitMap();
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Non-200 answer or error: that pit photo is left empty and the chain goes on, as handler_pmk_succ
	 * does with a null bitmap.
	 */
	private Handler handler_pmk_fail = new Handler(){
		public void handleMessage(Message mess){
			handler_pmk_succ.sendEmptyMessage(0);
		}
	};	
	/**
	 * Main-thread side of each grid download. It places the bitmap on its tile and then starts the
	 * next qualifying name, so grid photos download one at a time in index order.
	 */
	private Handler handler_succ = new Handler(){
		public void handleMessage(Message mess){
			Bitmap bb=(Bitmap)mess.obj;
			int zzindex=0;
			// zzindex turns a list index into a tile number minus one. Unmarked index 30 gives 5,
			// so imageV6 and bitmap6; marked index 7 gives 7, so imageV8 and bitmap8.
			if(zhichipicArr[zhichipicArr.length-1].contains("wqpjdeep")) zzindex=zhichiindex;
			else zzindex=zhichiindex-25;
			switch (zzindex) {
			case 0:
				imageV1.setImageBitmap(bb);
				bitmap1=bb;
				break;
			case 1:
				imageV2.setImageBitmap(bb);
				bitmap2=bb;
				break;
			case 2:
				imageV3.setImageBitmap(bb);
				bitmap3=bb;
				break;
			case 3:
				imageV4.setImageBitmap(bb);
				bitmap4=bb;
				break;
			case 4:
				imageV5.setImageBitmap(bb);
				bitmap5=bb;
				break;
			case 5:
				imageV6.setImageBitmap(bb);
				bitmap6=bb;
				break;
			case 6:
				imageV7.setImageBitmap(bb);
				bitmap7=bb;
				break;
			case 7:
				imageV8.setImageBitmap(bb);
				bitmap8=bb;
				break;
			case 8:
				imageV9.setImageBitmap(bb);
				bitmap9=bb;
				break;
			case 9:
				imageV10.setImageBitmap(bb);
				bitmap10=bb;
				break;
			case 10:
				imageV11.setImageBitmap(bb);
				bitmap11=bb;
				break;
			case 11:
				imageV12.setImageBitmap(bb);
				bitmap12=bb;
				break;
			case 12:
				imageV13.setImageBitmap(bb);
				bitmap13=bb;
				break;
			case 13:
				imageV14.setImageBitmap(bb);
				bitmap14=bb;
				break;
			case 14:
				imageV15.setImageBitmap(bb);
				bitmap15=bb;
				break;
			case 15:
				imageV16.setImageBitmap(bb);
				bitmap16=bb;
				break;
			case 16:
				imageV17.setImageBitmap(bb);
				bitmap17=bb;
				break;
			case 17:
				imageV18.setImageBitmap(bb);
				bitmap18=bb;
				break;
			case 18:
				imageV19.setImageBitmap(bb);
				bitmap19=bb;
				break;
			case 19:
				imageV20.setImageBitmap(bb);
				bitmap20=bb;
				break;
			case 20:
				imageV21.setImageBitmap(bb);
				bitmap21=bb;
				break;
			case 21:
				imageV22.setImageBitmap(bb);
				bitmap22=bb;
				break;
			case 22:
				imageV23.setImageBitmap(bb);
				bitmap23=bb;
				break;
			case 23:
				imageV24.setImageBitmap(bb);
				bitmap24=bb;
				break;
			case 24:
				imageV25.setImageBitmap(bb);
				bitmap25=bb;
				break;
			// Indexes that map outside 0 to 24 set no tile, such as marked names past 24 or
			// unmarked ones past 49. The loop below still continues the chain after them.
			default:
				break;
			}
			
			// Searches only after the current index, with the same name filter as the first scan.
			// A failed download arrives here with a null bitmap and still moves on; when no later
			// name qualifies, the chain ends with nothing in flight.
			for(int i=zhichiindex+1;i<zhichipicArr.length;i++){
				if(!zhichipicArr[i].equals("")&&zhichipicArr[i].contains(".jpg")){
					zhichiindex=i;
					httpZhiChiImageBitMap();
					break;
				}
			}
		}
	};
	/**
	 * Non-200 answer or error: that grid photo is left empty and the chain goes on to the next one.
	 */
	private Handler handler_fail = new Handler(){
		public void handleMessage(Message mess){
			handler_succ.sendEmptyMessage(0);
		}
	};
	
	/**
	 * True only when a non-null context has an active network that reports both connected and
	 * available; a null context or no active network gives false.
	 */
	public boolean isNetConnected(Context context) {//检测网络
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) return mNetInfo.isAvailable();
		}
		return false;
	}
	
	protected void onDestroy() {
		// Raising the flag blocks the next download from starting; a result already on its way is
		// still handled by the handlers.
		isStop=true;
		super.onDestroy();
	}
}
