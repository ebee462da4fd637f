/*
 * Lists 13 labelled photo slots and, for each row, shows either the locally taken photo from
 * imageArr or, when only an uploaded photo name exists in upImageArr, a placeholder icon. Both
 * arrays are read at the row's position alongside nameArr, and "" means no photo. Tapping a row's
 * button passes its position to the listener. Tapping the image decodes the local file, or else
 * downloads the uploaded photo on a worker thread and posts the result through handler_succ or
 * handler_fail. The constructor derives the download root from fuwuqi_url once.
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

public class NongJiShenGengZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * getCount returns this array's length, so imageArr and upImageArr need at least 13 non-null
	 * entries, or the equals calls in getView throw.
	 */
	private String[] nameArr={"四方合影","拖拉机和深耕机整体照","拖拉机品牌型号(动力)","拖拉机铭牌","主机位置","深度传感器位置",
			"机具识别器位置照", "深耕机整体照","机具铭牌","身份证","驾驶证","行驶证","车牌号"};
	private String[] imageArr,upImageArr;
	private MyNongJiSGJLXQZhaoPianListener mListener;
	
	/**
	 * The first callback gets the row position when that row's button is tapped. The second gets
	 * the bitmap to show after an image tap, which is null if the file was missing or could not be
	 * decoded.
	 */
	public interface MyNongJiSGJLXQZhaoPianListener{
		public void paizhaoclickFun(int position);
		public void imageclickFun(Bitmap bitmap);
	}
	
	public NongJiShenGengZhiJianJiLuXiangQingBaseAdapter(Context mContext,String[] imageArr,
			String[] upImageArr,MyNongJiSGJLXQZhaoPianListener mListener,String fuwuqi_url) {
		this.mContext=mContext;
		this.imageArr=imageArr;
		this.upImageArr=upImageArr;
		this.mListener=mListener;
		publicC=new PublicClass();
		String[] one=fuwuqi_url.split("//");
		String[] two=one[1].split("/");
		gd_fuwuqi=one[0]+"//"+two[0]+"/";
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
		// Each call inflates a new row, so its text, icon and listeners reflect the arrays at this
		// moment.
		View view=LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian,null);
		TextView textV=(TextView)view.findViewById(R.id.item_nongjizhaopian_textView);
		Button button=(Button)view.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV=(ImageView)view.findViewById(R.id.item_nongjizhaopian_imageview);
		textV.setText(nameArr[position]+":");
		// Positions 0 to 7 use marker_hongse and positions 8 to 12 use heise_color.
		if(position<8){
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		if(!imageArr[position].equals("")){  //有拍照的图片
			button.setText("重拍");
			imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
		}else if(imageArr[position].equals("") && !upImageArr[position].equals("")){  //只有上传成功的图片
			button.setText("重拍");
			imageV.setImageResource(R.drawable.zjicon);
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.paizhaoclickFun(position);
			}
		});
		//点击照片区域的事件
		imageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!imageArr[position].equals("")){  //有拍照的图片
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
				}else if(imageArr[position].equals("") && !upImageArr[position].equals("")){
					clickImagePath=upImageArr[position];
					httpImageBitMap();
				}
			}
		});
		return view;
	}
	//压缩图片位图
	private Bitmap compressImageFromFile(String srcPath) { 
		try {
			InputStream is=new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options(); 
			newOpts.inSampleSize = 2;
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	private boolean isStop=false;
	private String clickImagePath;
	/**
	 * Fetches gd_fuwuqi + SERVERPHOTO + "/" + clickImagePath off the UI thread with an 8000 ms
	 * connect timeout and decodes only a 200 response. Any exception ends the thread without
	 * messaging either handler.
	 */
	private void httpImageBitMap(){   //下载已上传的照片
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url=gd_fuwuqi+publicC.SERVERPHOTO+"/"+clickImagePath;
						MyLog.e("tag", "照片url:"+url);
						HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
						conn.setConnectTimeout(8000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:"+conn.getResponseCode());
						if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){  //如果连接成功。200
							InputStream ins=conn.getInputStream();
							Bitmap bb=BitmapFactory.decodeStream(ins);
							Message mess=new Message();
							mess.obj=bb;
							handler_succ.sendMessage(mess);
						}else{
							handler_fail.sendEmptyMessage(0);
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * building it on the UI thread runs the listener there.
	 */
	private Handler handler_succ=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bitmap bb=(Bitmap)msg.obj;
			mListener.imageclickFun(bb); 
		}
	};
	/**
	 * Handles any non-200 status by showing a short toast asking the user to tap again.
	 */
	private Handler handler_fail=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		}
	};
	private String gd_fuwuqi;
	private PublicClass publicC;
	
	
}
