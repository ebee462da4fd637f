/*
 * Builds one publish screen that serves four sources, chosen by the "bz" intent extra: an
 * internal-training post, a post with chosen viewers, a notice, or a message-board entry. For the
 * first two, onCreate fetches a list of options on a worker thread, and the user picks from it in
 * a multi-select overlay, producing a comma-joined id string. The user may take one camera photo,
 * which is shrunk and saved back to its file. Submitting uploads that photo first, if there is
 * one; the success handler then posts the text fields with the returned path. Worker threads
 * report back only through the Handler fields, which run on the main thread and hide the progress
 * overlay.
 */
package com.dalterix.hezuosheguanli;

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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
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
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheNeiBuPeiXunFaBuActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText titleEdit;
	private LinearLayout tdLinear;
	private TextView tdText;
	private EditText tdEdit;
	private EditText textEdit;
	private ImageButton imageBu;
	private ImageView imageView1;
	private Button fbButton;
	private View blackView;
	private ProgressBar proBar;
	private ImageView bigImage;
	
	private LinearLayout duoxuanLayout;
	private ListView duoxuanListView;
	private Button quxiaoBu,quedingBu;
	
	/**
	 * Display labels for the multi-select overlay; jsridList holds the matching server ids at the
	 * same index. Both are filled only for nbpx and swgk.
	 */
	private List<String> jsrList;
	private List<String> jsridList;
	
	private String fuwuqi_url;
	
	/**
	 * Source flag from the "bz" extra; it decides the title, whether the selection row appears,
	 * which list is fetched and the "type" sent on submit.
	 */
	private String chuan_bz;
	
	private String uid;
	private String hzsid;
	
	/**
	 * Backing lists handed to the adapter, kept parallel: clickLsit.get(i) is the checked state of
	 * dataList.get(i).
	 */
	private List<String> dataList;
	private List<Boolean> clickLsit;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	/**
	 * Comma-joined ids of the confirmed choices, such as "5,9". While it is empty, submit is
	 * refused for nbpx and swgk.
	 */
	private String xzjsridStr="";
	
	//照相机相关
	private String camera_path=Environment.getExternalStorageDirectory()+"/hzs_image";		
	private List<String> imageList=new ArrayList<String>();//储存图片的路径
	private String photo_name;//要保存的图片的名字
	/**
	 * Decoded preview of the first photo, reused when the enlarged view is opened.
	 */
	private Bitmap bitmap1;
	
	/**
	 * Second comma field of the image upload response, sent as "photo"; it stays empty when no
	 * photo is taken.
	 */
	private String upImagePathStr="";
	
	/**
	 * Created with the activity on the main thread, so these handlers' handleMessage runs on the
	 * UI thread even when a worker thread sends the message.
	 */
	private Handler handler_jsrsucc=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		};
	};
	/**
	 * Shows the server status code carried in msg.obj. For empty or unparsable responses the
	 * message is sent empty, so the toast shows "null".
	 */
	private Handler handler_jsrfail=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm=(String) msg.obj;
			Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "请求失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * Shared failure path for a failed image upload and for an empty or unparsable save response.
	 */
	private Handler handler_pfail=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Runs after a successful image upload. Only arg1 == 1, the first photo, starts the text
	 * upload. For a response "a,b", upImagePathStr becomes "b" before httpUpJiBenData reads it.
	 */
	private Handler handler_psucc=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			String[] arr=((String)msg.obj).split(",");
			int daonum=msg.arg1;
			if (daonum==1) 
			{
				upImagePathStr=arr[1];
				httpUpJiBenData();
			}
		};
	};
	
	/**
	 * Server answered with a nonzero ztm. The overlay is hidden and the activity stays open, so
	 * the user can retry.
	 */
	private Handler handler_xxfail=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm=(String) msg.obj;
			Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "上传失败,ztm为"+ztm, Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Save succeeded (ztm "0"), so the screen closes.
	 */
	private Handler handler_xxsuccess=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "上传成功", Toast.LENGTH_LONG).show();
			finish();
		};
	};
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) 
	{
		// The title-bar flag must be requested before setContentView, so it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hezuoshetongyongfabu);
		//来源标识: nbpx内部培训, swgk, tzgg通知公告, lyb留言板
		chuan_bz=getIntent().getStringExtra("bz");
		// The user id and cooperative id come from the stored login; they default to "" when
		// absent.
		SharedPreferences share=getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
		uid=share.getString("userid2", "");
		hzsid=share.getString("hzsid", "");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		if (chuan_bz.equals("lyb")) 
		{
			biaotiText.setText("留言板");
		}else
		{
			biaotiText.setText("发布");
		}
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		titleEdit=(EditText) findViewById(R.id.hezuoshetongyongfabu_titleedit);
		tdLinear=(LinearLayout) findViewById(R.id.hezuoshetongyongfabu_linearlayout);
		tdText=(TextView) findViewById(R.id.hezuoshetongyongfabu_xuanzetext);
		tdEdit=(EditText) findViewById(R.id.hezuoshetongyongfabu_xuanzeedit);
		textEdit=(EditText) findViewById(R.id.hezuoshetongyongfabu_textedit);
		imageBu=(ImageButton) findViewById(R.id.hezuoshetongyongfabu_imagebutton);
		imageView1=(ImageView) findViewById(R.id.zhangshangbangongfabu_image1);
		fbButton=(Button) findViewById(R.id.nongjiguanlitianjia_tjbutton);
		blackView=findViewById(R.id.zsbgfabu_blackview);
		proBar=(ProgressBar) findViewById(R.id.zsbgfabu_probar);
		bigImage=(ImageView) findViewById(R.id.zsbgfabu_bigimageview);
		tdEdit.setOnClickListener(this);
		imageBu.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		bigImage.setOnClickListener(this);
		fbButton.setOnClickListener(this);
		
		// Only the two sources that need a choice build the overlay and its lists. For tzgg and
		// lyb these fields stay null, and the selection row is hidden so their click path is never
		// reached.
		if(!chuan_bz.equals("tzgg")&&!chuan_bz.equals("lyb"))
		{
			jsrList=new ArrayList<String>();
			jsridList=new ArrayList<String>();
			duoxuanLayout=(LinearLayout) findViewById(R.id.zsbgfabu_duoxuanlinearlayout);
			duoxuanListView=(ListView) findViewById(R.id.zsbgfabu_duoxuanlistView);
			quxiaoBu=(Button) findViewById(R.id.zsbgfabu_quxiaoBu);
			quedingBu=(Button) findViewById(R.id.zsbgfabu_quedingBu);
			quxiaoBu.setOnClickListener(this);
			quedingBu.setOnClickListener(this);
			
			dataList=new ArrayList<String>();
			clickLsit=new ArrayList<Boolean>();
			duoxuanAdapter=new DuoXuanKuangBaseAdapter(HeZuoSheNeiBuPeiXunFaBuActivity.this,dataList,clickLsit);
			duoxuanListView.setAdapter(duoxuanAdapter);
			duoxuanListView.setOnItemClickListener(this);
			
			if(!isNetConnected(HeZuoSheNeiBuPeiXunFaBuActivity.this))
			{
				Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "请连接网络",Toast.LENGTH_SHORT).show();
				// With no network the method returns here, so the selection-row setup below is
				// also skipped for this run.
				return;
			}
			// The overlay stays up until handler_jsrsucc or handler_jsrfail hides it.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			if (chuan_bz.equals("nbpx")) 
			{
				httpPXBKData();
			}else if (chuan_bz.equals("swgk")) 
			{
				httpJSRData();
			}	
		}
		if (chuan_bz.equals("nbpx")) 
		{
			tdLinear.setVisibility(View.VISIBLE);
			tdText.setText("培训板块");
			
		}else if (chuan_bz.equals("swgk")) 
		{
			tdLinear.setVisibility(View.VISIBLE);
			tdText.setText("指定谁看");
			
		}else if (chuan_bz.equals("tzgg")||chuan_bz.equals("lyb")) 
		{
			tdLinear.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.hezuoshetongyongfabu_xuanzeedit:
			// Opening the overlay rebuilds the adapter lists from jsrList with every box
			// unchecked, so earlier ticks are not shown again.
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<jsrList.size();i++)
			{
				dataList.add(jsrList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.zhangshangbangongfabu_image1:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap1);
			break;
		case R.id.zsbgfabu_bigimageview:
			// The drawable is cleared before hiding, and a collection is requested so the large
			// preview can be freed. bitmap1 itself is kept for the next open.
			bigImage.setImageDrawable(null);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		case R.id.hezuoshetongyongfabu_imagebutton:
			
			// Only one photo is allowed; once imageList holds a path, the camera is not started
			// again.
			if (imageList.size()==1) 
			{
				Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "暂时不需要多张照片",Toast.LENGTH_LONG).show();
				return;
			}
			Intent itent_pai=new Intent("android.media.action.IMAGE_CAPTURE");
			File path1=new File(camera_path);
			if (!path1.exists()) 
			{
				path1.mkdirs();
			}
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
			Date date=new Date(System.currentTimeMillis());
			 // The name is "MT" plus a 14-digit timestamp to the second, so two shots in the same
			 // second would share one file. The name is kept in the field because onActivityResult
			 // needs it to find the file.
			 photo_name="MT"+format.format(date)+".jpg";
			File file=new File(path1,photo_name);
			itent_pai.putExtra("orientation", 0);
			// The camera writes the full-size image straight to this file instead of returning it
			// in the intent.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 101);
			break;
		case R.id.nongjiguanlitianjia_tjbutton:
			if(!isNetConnected(HeZuoSheNeiBuPeiXunFaBuActivity.this))
			{
				Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "请连接网络",Toast.LENGTH_SHORT).show();
				return;
			}
			if(!chuan_bz.equals("lyb")&&!chuan_bz.equals("tzgg"))
			{
				// A choice is mandatory only for nbpx and swgk. For the other two sources
				// xzjsridStr stays "" and is never sent.
				if (xzjsridStr.equals("")) 
				{
					Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "请选择选项", Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (titleEdit.getText().toString().length()==0) 
			{
				Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "请填写标题", Toast.LENGTH_LONG).show();
				return;
			}
			if (textEdit.getText().toString().length()==0) 
			{
				Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "请填写内容", Toast.LENGTH_LONG).show();
				return;
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// With no photo the text is posted at once. Otherwise the post is chained:
			// uploadImage, then handler_psucc, then httpUpJiBenData.
			if (imageList.size()==0) 
			{
				httpUpJiBenData();
			}else
			{
				uploadImage(imageList.get(0));
			}
			break;
		case R.id.zsbgfabu_quedingBu:
			duoxuanLayout.setVisibility(View.GONE);
			// Pressing confirm with nothing ticked leaves the earlier xzjsridStr and field text
			// unchanged. Otherwise both strings are rebuilt in list order: with items 0 and 2
			// ticked (names "A","C", ids "5","9"), the field shows "A,C" and xzjsridStr becomes
			// "5,9".
			if (clickLsit.contains(true)) 
			{
				String str="";
				for(int i=0;i<clickLsit.size();i++)
				{
					if (clickLsit.get(i)) 
					{
						if (str.equals("")) 
						{
							str=dataList.get(i);
							xzjsridStr=jsridList.get(i);
						}else
						{
							str=str+","+dataList.get(i);
							xzjsridStr=xzjsridStr+","+jsridList.get(i);
						}
					}
				}
				tdEdit.setText(str);
			}
			break;
		case R.id.zsbgfabu_quxiaoBu:
			// Cancel only hides the overlay; the ticks in clickLsit are discarded on the next
			// open.
			duoxuanLayout.setVisibility(View.GONE);
			break;
		}
		
	}
	//上传图片
	private void uploadImage(final String zhaopianPath)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The upload helper returns either the literal retry text or a response that is
				// split on commas. Only a split into exactly two parts counts as success; any
				// other shape goes to handler_pfail.
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				File file=new File(zhaopianPath);
				String res=UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				if (res.equals("重新上传")) 
				{
					handler_pfail.sendEmptyMessage(2);
				}else
				{
					String[] arr=res.split(",");
					if (arr.length==2) 
					{
						Message mess=new Message();
						mess.obj=res;
						// The index in arg1 tells handler_psucc which photo finished. Only one
						// photo can be taken, so the first comparison is the one that matches.
						if (zhaopianPath.equals(imageList.get(0))) 
						{
							mess.arg1=1;
						}else if (zhaopianPath.equals(imageList.get(1))) 
						{
							mess.arg1=2;
						}else if (zhaopianPath.equals(imageList.get(2))) 
						{
							mess.arg1=3;
						}else if (zhaopianPath.equals(imageList.get(3))) 
						{
							mess.arg1=4;
						}
						handler_psucc.sendMessage(mess);
					}else
					{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK result is treated as the camera photo named
		// by photo_name.
		if (resultCode==RESULT_OK) 
		{
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //没有SD卡的情况下
			{
				Toast.makeText(HeZuoSheNeiBuPeiXunFaBuActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			// The photo is decoded downsampled. If decoding fails, nothing is added and the photo
			// counts as not taken.
			Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
			if (bit==null) 
			{
				return;
			}
			File dir=new File(camera_path);
			if (!dir.exists()) 
			{
				   dir.mkdir();
			}
			File file=new File(dir,photo_name);
			try 
			{
				BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
				// The downsampled bitmap overwrites the camera's original file as JPEG at quality
				// 70, so the upload sends the smaller file.
				bit.compress(Bitmap.CompressFormat.JPEG, 70, bos); 
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			// Only the first photo gets a preview; the path is added afterwards, so the size check
			// sees the list before this photo.
			if (imageList.size()==0) 
			{
				imageView1.setVisibility(View.VISIBLE);
				bitmap1=bit;
				imageView1.setImageBitmap(bitmap1);
			}
			imageList.add(camera_path+"/"+photo_name);			
		}
	}
	/**
	 * 上传基本数据到服务器
	 */
	private void httpUpJiBenData()
	{
		new Thread(new Runnable() 
		{		
			@Override
			public void run()
			{
				// The field values are read when the thread runs, after validation, so they match
				// what was checked.
				String all_url=fuwuqi_url+"XinWen.do";
				List <NameValuePair>  params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("hzsid", hzsid));
				params.add(new BasicNameValuePair("title", titleEdit.getText().toString()));
				params.add(new BasicNameValuePair("photo", upImagePathStr));
				params.add(new BasicNameValuePair("text", textEdit.getText().toString()));
				params.add(new BasicNameValuePair("u", uid));
				// Type codes: nbpx 1 with "train", swgk 2 with "zhiding", tzgg 3, lyb 4. The
				// chosen ids go under a different key for each of the first two.
				if (chuan_bz.equals("nbpx")) 
				{
					params.add(new BasicNameValuePair("type", "1"));
					params.add(new BasicNameValuePair("train", xzjsridStr));
					
				}else if (chuan_bz.equals("swgk")) 
				{
					params.add(new BasicNameValuePair("type", "2"));
					params.add(new BasicNameValuePair("zhiding", xzjsridStr));
					
				}else if (chuan_bz.equals("tzgg")) 
				{
					params.add(new BasicNameValuePair("type", "3"));
				}else if (chuan_bz.equals("lyb")) 
				{
					params.add(new BasicNameValuePair("type", "4"));
				}
				MyLog.e("tag", "-----"+upImagePathStr);
				HttpPostRequest postRe=new HttpPostRequest(HeZuoSheNeiBuPeiXunFaBuActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				// Null or empty responses and JSON errors both go to handler_pfail. Only a parsed
				// ztm decides between success and handler_xxfail.
				if(result!=null&&result.length()!=0)
				{
					try 
					{
						JSONObject obj=new JSONObject(result);
						String ztm=obj.getString("ztm");
						if (ztm.equals("0")) 
						{
							handler_xxsuccess.sendEmptyMessage(4);
						}else
						{
							Message mess=new Message();
							mess.obj=obj.getString("ztm");
							handler_xxfail.sendMessage(mess);
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
						handler_pfail.sendEmptyMessage(2);
					}
				}else
				{
					handler_pfail.sendEmptyMessage(2);
				}
				
			}
		}).start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Toggles one row; the choice is only committed to xzjsridStr when confirm is pressed.
		if (clickLsit.get(position)) 
		{
			clickLsit.set(position, false);
		}else
		{
			clickLsit.set(position, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取合作社用户列表
	 */
	private void httpJSRData()
	{
		new Thread(new Runnable() 
		{		
			@Override
			public void run()
			{
				// Fetches the cooperative's users. Each "name" becomes a label and each integer
				// "id" becomes its string id.
				String all_url=fuwuqi_url+"HzsUser.do?m=list&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheNeiBuPeiXunFaBuActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result!=null&&result.length()!=0)
				{
					JSONObject object;
					try 
					{
						object = new JSONObject(result);
						String ztm=object.getString("ztm");
						if (ztm.equals("0")) 
						{
							JSONArray arr=object.getJSONArray("data");
							// Items are appended without clearing, which relies on this running
							// once, from onCreate.
							for(int i=0;i<arr.length();i++)
							{
								JSONObject obj=arr.getJSONObject(i);
								jsrList.add(obj.getString("name"));
								jsridList.add(obj.getInt("id")+"");
							}
							handler_jsrsucc.sendEmptyMessage(0);
						}else
						{
							Message mess=new Message();
							mess.obj=ztm;
							handler_jsrfail.sendMessage(mess);
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						handler_jsrfail.sendEmptyMessage(0);
					}
				}else
				{
					handler_jsrfail.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * 访问培训版块
	 */
	private void httpPXBKData()
	{
		new Thread(new Runnable() 
		{		
			@Override
			public void run()
			{
				// Same flow as httpJSRData, except the label is taken from each item's "type"
				// field.
				String all_url=fuwuqi_url+"PeiXunBanKuai.do?m=list&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheNeiBuPeiXunFaBuActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result!=null&&result.length()!=0)
				{
					JSONObject object;
					try 
					{
						object = new JSONObject(result);
						String ztm=object.getString("ztm");
						if (ztm.equals("0")) 
						{
							JSONArray arr=object.getJSONArray("data");
							for(int i=0;i<arr.length();i++)
							{
								JSONObject obj=arr.getJSONObject(i);
								jsrList.add(obj.getString("type"));
								jsridList.add(obj.getInt("id")+"");
							}
							handler_jsrsucc.sendEmptyMessage(0);
						}else
						{
							Message mess=new Message();
							mess.obj=ztm;
							handler_jsrfail.sendMessage(mess);
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						handler_jsrfail.sendEmptyMessage(0);
					}
				}else
				{
					handler_jsrfail.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * True only when there is an active network that reports both connected and available. A null
	 * context or no active network gives false.
	 */
	public boolean isNetConnected(Context context) 
  	{
      	if (context != null) 
      	{
          	ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          	NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
          	if (mNetInfo != null && mNetInfo.isConnected()) 
          	{
              if (mNetInfo.isAvailable()) {
                  return true;
              }
          }
      	}
      	return false;
  	}
  	/**
  	 * Reads the image size first, without decoding pixels, then decodes again with a whole-number
  	 * sample size. The targets are 640×480 for portrait and 480×640 for landscape.
  	 */
  	private Bitmap compressImageFromFile(String srcPath)  
    {  
        try {  
            BitmapFactory.Options newOpts = new BitmapFactory.Options();

            newOpts.inJustDecodeBounds = true;//只读边,不读内容  
            BitmapFactory.decodeFile(srcPath, newOpts);

            int widthRatio = 0;
            int heightRatio = 0;
            // Example: a 2448×3264 portrait gives 3264/640 = 5 and 2448/480 = 5 in integer
            // division, so size 5 and a decode of about 490×653.
            if(newOpts.outHeight>newOpts.outWidth) // 竖
            {
            	heightRatio = (int)Math.ceil(newOpts.outHeight/640); 
            	widthRatio = (int)Math.ceil(newOpts.outWidth/480); 
			}else	// 横
			{
				heightRatio = (int)Math.ceil(newOpts.outHeight/480); 
            	widthRatio = (int)Math.ceil(newOpts.outWidth/640); 
			}
            // The smaller ratio is used, so the side closest to its target decides the shrink.
            int size = heightRatio>=widthRatio?widthRatio:heightRatio;
            // An image smaller than the target on either side gives a ratio of 0; it is then
            // decoded at a fixed sample size of 3.
            if (size >0) 
            {
            	newOpts.inSampleSize = size;
			}else 
			{
				newOpts.inSampleSize = 3;
			}
            // RGB_565 uses two bytes per pixel, half of the default ARGB_8888.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;// 同时设置才会有效  
            newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收 
            	
            newOpts.inJustDecodeBounds = false;  
            FileInputStream is = new FileInputStream(srcPath);  
            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);  
            is.close();  
            
            return bitmap1;
        } catch (FileNotFoundException e) 
        {  
            e.printStackTrace();  
        } catch (IOException e) 
        {  
            e.printStackTrace();  
        }  
        // A missing or unreadable file returns null, which onActivityResult treats as no photo.
        return null;
    }  
}
