/*
 * Shows fifteen photo slots, each with two sources: a local path in imageArr and a server file
 * name in upImageArr. A local path takes priority and is decoded at half size. Otherwise a server
 * name shows a placeholder icon, and tapping the image downloads the photo on a background thread.
 * Results return through two Handlers: one passes the bitmap to the listener and the other shows a
 * retry toast. Slots with neither source stay at the layout defaults.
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

public class TongYongBanZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter {
	private Context mContext;
	private String[] imageArr;
	/**
	 * Server file names per slot, parallel to imageArr. Both arrays need at least fifteen non-null
	 * entries.
	 */
	private String[] upImageArr;
	private String[] nameArr = {"照片1","照片2","照片3","照片4","照片5","照片6","照片7",
			"照片8","照片9","照片10","照片11","照片12","照片13","照片14","照片15"};
	private boolean isStop = false;
	private MyTYBJLXQZhaoPianListener mListener;
	/**
	 * Holds the server name of the last tapped slot. It is written on the click thread before the
	 * download thread starts, and that thread reads it when building the URL.
	 */
	private String clickImagePath;
	private PublicClass publicC;
	private String gd_fuwuqi;
	
	public TongYongBanZhiJianJiLuXiangQingBaseAdapter(Context mContext,String[] imageArr,String[] upImageArr,MyTYBJLXQZhaoPianListener mListener,String fuwuqi_url){
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.upImageArr = upImageArr;
		this.mListener = mListener;
		publicC = new PublicClass();
		
		String[] one = fuwuqi_url.split("//");
		String[] two = one[1].split("/");
		gd_fuwuqi = one[0]+"//"+two[0]+"/";
	}

	@Override
	public int getCount() {
		return nameArr.length;
	}

	@Override
	public Object getItem(int position) {
		return nameArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		TextView textV = (TextView) itemView.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) itemView.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV = (ImageView) itemView.findViewById(R.id.item_nongjizhaopian_imageview);
		
		textV.setText(nameArr[position]+":");
		textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		if(!imageArr[position].equals("")){
			button.setText("重拍");
			imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
		}else if(imageArr[position].equals("") && !upImageArr[position].equals("")){
			button.setText("重拍");
			imageV.setImageResource(R.drawable.zjicon);
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.paizhaoclickFun(position);
			}
		});
		
		imageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!imageArr[position].equals("")){
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
				}else if(imageArr[position].equals("") && !upImageArr[position].equals("")){
					// The name is stored in the field before the thread starts, because the
					// Runnable reads it from there rather than taking a parameter.
					clickImagePath = upImageArr[position];
					httpImageBitMap();
				}
			}
		});
		
		return itemView;
	}
	
	// 压缩照片
	private Bitmap compressImageFromFile(String srcPath) {
		try{
			InputStream is = new FileInputStream(srcPath);  
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	        newOpts.inSampleSize = 2;//设置缩放比例(宽高都是原来的1/2)  
	        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;  
	        newOpts.inPurgeable = true;// 同时设置才会有效  
	        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收  
	        Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
	        try{
	            is.close();
	        }catch(IOException e){
	            e.printStackTrace();
	        }
	        return bitmap;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		return null;
	}
	
	// 从网络上获取图片
	private void httpImageBitMap(){
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						String url = gd_fuwuqi+publicC.SERVERPHOTO+"/"+clickImagePath;// 拼接照片url
						MyLog.e("tag", "照片url:"+url);
						URL ulr = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) ulr.openConnection();
						conn.setConnectTimeout(8000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:"+conn.getResponseCode());
						// Only HTTP 200 counts as success, and other codes trigger the retry
						// toast. An exception, including a connect timeout after 8000 ms, skips
						// both handlers.
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
							InputStream ins = conn.getInputStream();
							Bitmap bb = BitmapFactory.decodeStream(ins);
							Message mess = new Message();
							mess.obj = bb;
							// The decoded bitmap travels in msg.obj to handler_succ. The listener
							// call then runs on the handler's thread rather than on this worker
							// thread. The bitmap is null if the body is not an image.
							handler_succ.sendMessage(mess);
						}else{
							handler_fail.sendEmptyMessage(0);
						}
					}catch(Exception e){
						
					}
				}
			}).start();
		}
	}
	
	/**
	 * Each Handler is created with no Looper argument, so it binds to the Looper of the thread
	 * that builds the adapter, and handleMessage runs there.
	 */
	private Handler handler_succ = new Handler(){
		public void handleMessage(Message msg) {
			Bitmap bb = (Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		};
	};
	
	private Handler handler_fail = new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		};
	};
	
	// 定义接口
	public interface MyTYBJLXQZhaoPianListener{
		void paizhaoclickFun(int position);
		void imageclickFun(Bitmap bitmap);
	}
}
