/*
 * Backs a list of the photos a machinery quality-inspection record needs, one row per photo slot.
 * The constructor picks a 15-entry label array from the job-type id, the number of leading labels
 * drawn in red, and the server root that is taken from the given URL. Each row reads the same
 * position in imageArr (a local file path) and upImageArr (a path on the server) to decide what it
 * shows. Tapping the button reports the position to the listener. Tapping the image sends a Bitmap
 * to imageclickFun: a local file is decoded at once, while a server photo is fetched on a worker
 * thread and handed back through handler_succ.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//农机通用版质检记录上传详情
public class NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * gd_fuwuqi holds only the scheme and host root, built in the constructor. imageArr and
	 * upImageArr are indexed by row position, so each needs at least 15 non-null entries, and an
	 * empty string marks an empty slot.
	 */
	private String gd_fuwuqi,
	//传下来的图片路径
	imageArr[],
	//上传到服务器之后的路径
	upImageArr[];
	private PublicClass publicC;
	/**
	 * 不同类型的作业类型需要拍照的名称
	 */
	private String xiaomaishougeArr[] = {"收割机整体照","操作员+作业机组合照","主控机照片","收割机铭牌","传感器照片","操作员身份证","其他照片",
			"其他照片","其他照片","其他照片","其他照片","其他照片","其他照片","其他照片","其他照片"
	};
	/**
	 * Every label array has 15 entries, so getCount is always 15.
	 */
	private String qitashougeArr[] = {"收割机整体照","操作员+作业机组合照","主控机照片","收割机铭牌","秸秆切碎机照片","传感器照片","操作员身份证","其他照片",
			"其他照片","其他照片","其他照片","其他照片","其他照片","其他照片","其他照片"
	};
	private String bozhongArr[] = {"拖拉机和播种机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌","主控机照片","传感器照片","机具识别器照片",
			"播种机整体照","机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"
	};
	private String jieganhuantianArr[] = {"拖拉机和还田机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌","主控机照片","传感器照片","机具识别器照片",
			"还田机整体照","机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"
	};
	private String xuangengArr[] = {"拖拉机和旋耕机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌","主控机照片","传感器照片","机具识别器照片",
			"旋耕机整体照","机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"
	};
	private String dakunArr[] = {"拖拉机和打捆机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌","主控机照片","传感器照片","机具识别器照片",
			"打捆机整体照","机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"
	};
	/**
	 * 需要拍照的名字的数组
	 */
	private String nameArr[] = new String[15];
	/**
	 * 名称显示为红色的前几项的数量
	 */
	private int hssize;
	private MyNongJiTYBJLXQZhaoPianListener mListener;

	public NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter(Context mContext,String imageArr[],String upImageArr[],MyNongJiTYBJLXQZhaoPianListener mListener,String fuwuqi_url,String zylx)
	{
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.upImageArr = upImageArr;
		this.mListener = mListener;
		this.publicC = new PublicClass();
		// The checks run in order, and any id that matches none of them falls back to bozhongArr.
		// In every branch hssize equals the number of named labels that come before the trailing
		// "其他照片" entries. For example, wheat harvest has 6 named photos followed by 9 "其他照片", so
		// rows 0 to 5 are red.
		if (zylx.equals(mContext.getString(R.string.xiaomaishougeid)))
		{
			nameArr = xiaomaishougeArr;
			hssize = 6;
		}else
		{
			if (zylx.equals(mContext.getString(R.string.yumishougeid)) || zylx.equals(mContext.getString(R.string.gaoliangshougeid)))
			{
				nameArr = qitashougeArr;
				hssize = 7;
			}else 
			{
				if(zylx.equals(mContext.getString(R.string.yumijieganhuantianid)) || zylx.equals(mContext.getString(R.string.gaoliangjieganhuantianid)))
				{
					nameArr = jieganhuantianArr;
					hssize = 12;
				}else 
				{
					if(zylx.equals(mContext.getString(R.string.xuangengid)))
					{
						nameArr = xuangengArr;
						hssize = 12;
					}else 
					{
						if (zylx.equals(mContext.getString(R.string.jiegandakunid)))
						{
							nameArr = dakunArr;
							hssize = 12;
						}else 
						{
							nameArr = bozhongArr;
							hssize = 12;
						}
					}
				}
			}
		}
		String one[] = fuwuqi_url.split("//");
		String two[] = one[1].split("/");
		gd_fuwuqi = one[0] + "//" + two[0] + "/";
	}
	
	@Override
	public int getCount() 
	{
		return nameArr.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return nameArr[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		// A fresh row is inflated on every call and the recycled view is not reused.
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		TextView textV = (TextView)view1.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button)view1.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV = (ImageView)view1.findViewById(R.id.item_nongjizhaopian_imageview);
		textV.setText(nameArr[position] + ":");
		if (position<hssize) {
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else 
		{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		
		// There are three states. With a local path, the button reads "重拍" and the photo is
		// decoded. With only a server path, the button reads "重拍" and the zjicon placeholder is
		// shown. With both empty, the layout's default text and image stay.
		if (!imageArr[position].equals("")) 
		{
			button.setText("重拍");
			imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
		}else 
			if (imageArr[position].equals("") && !upImageArr[position].equals("")) 
		{
			button.setText("重拍");
			imageV.setImageResource(R.drawable.zjicon);
		}
		button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The final position captured here tells the listener which slot to retake, so it
				// can fill imageArr[position].
				mListener.paizhaoclickFun(position);
			}
		});
		imageV.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// This uses the same precedence as the display: a local file wins over a server
				// copy. The local file is decoded again on each tap.
				if (!imageArr[position].equals("")) 
				{
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
				}else
					if (imageArr[position].equals("") && !upImageArr[position].equals(""))
				{
					// The path goes through a shared field that the worker thread reads, so a
					// later tap replaces it before the URL is built.
					clickImagePath = upImageArr[position];
					httpImageBitMap();
				}
			}
		});
		return view1;
	}
	
	private String clickImagePath;
	
	/**
	 * 回调的接口
	 */
	public interface MyNongJiTYBJLXQZhaoPianListener
	{
		/**
		 * 点击拍照按钮的回调
		 * @param num 条目的位置
		 */
		void paizhaoclickFun(int num);
		
		void imageclickFun(Bitmap bitMap);
	}
	
	/**
	 * 根据路径压缩图片
	 */
	private Bitmap compressImageFromFile(String srcPath) 
	{
		
	    // inSampleSize 2 halves both dimensions, so a 4000x3000 photo decodes at 2000x1500.
	    // RGB_565 stores 2 bytes per pixel, which makes that about 6 MB. A missing file returns
	    // null.
	    try
	    {
	    	InputStream is = new FileInputStream(srcPath);
	    	BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	        newOpts.inSampleSize = 2;  
	        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;  
	  
	        newOpts.inPurgeable = true;// 同时设置才会有效  
	        newOpts.inInputShareable = true;// 。当系统内存不够时候图片自动被回收  
	  
	        Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);  
	        try
	        {
	            is.close();
	        } catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	        return bitmap;  
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();	
		}
	    return null;  
	}  

	private boolean isStop = false;
	
	/**
	 * 获取网络上的图片并转换成bitMap
	 */
	private Handler handler_succ = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// The bitmap is passed on unchecked, so it is null when decodeStream could not decode
			// the response body.
			Bitmap bb = (Bitmap)msg.obj;
			mListener.imageclickFun(bb);
		};
	};
	private Handler handler_fail = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// This toast appears only for a response other than HTTP 200.
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		};
	};
	private void httpImageBitMap()
	{
		if (!isStop) {
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					try 
					{
						String urlstr = gd_fuwuqi+publicC.SERVERPHOTO+"/"+clickImagePath;
						MyLog.e("tag", "照片url:"+urlstr);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						// Only the connect timeout is set, at 8 seconds. Reading the body has no
						// limit set here.
						conn.setConnectTimeout(8000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:"+conn.getResponseCode());
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
						{
							InputStream ins = conn.getInputStream();
							Bitmap bb = BitmapFactory.decodeStream(ins);
							Message mess = new Message();
							mess.obj = bb;
							handler_succ.sendMessage(mess);
						}else 
						{
							// Any exception thrown above, such as a bad URL or a timeout, reaches
							// the empty catch, so neither handler is told and no toast appears.
							handler_fail.sendEmptyMessage(0);
						}
					} catch (Exception e)
					{
						
					}
				}
			}).start();
		}
	}
	
}
