/*
 * Shows 13 labelled photo slots, each backed by either a local file (imageArr) or an uploaded
 * server file name (upImageArr) at the same index. A local path takes precedence: its thumbnail is
 * decoded from disk. If only a server name exists, a placeholder icon is shown, and a tap
 * downloads the image on a background thread. That download posts the Bitmap to handler_succ, or a
 * failure to handler_fail, and both hand results back on the adapter's Looper thread. Button taps
 * report the row position to the listener.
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

public class DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter {

	private Context mContext;
	private String[] imageArr;
	private MyDiKuaiNTSYJLXQZhaoPianListener mListener;
	
	private String gd_fuwuqi,clickImagePath;
	/**
	 * These are server-side file names indexed like imageArr. An empty string means nothing was
	 * uploaded. It also needs at least 13 non-null entries.
	 */
	private String[] upImageArr;
	private PublicClass publicC;
	
	/**
	 * Positions 0 to 3 are drawn in the marker_hongse colour.
	 */
	private String[] nameArr = new String[] { "作业前照片", "雾滴分析仪测试结果", "作业后照片","雾滴分析仪测试结果", "其他1", "其他2",
			"其他3", "其他4", "其他5", "其他6", "其他7", "其他8", "其他9" };
	private boolean isStop = false;
	
	public DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter(Context mContext,String[] imageArr,String[] upImageArr,MyDiKuaiNTSYJLXQZhaoPianListener mListener,String fuwuqi_url){
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.upImageArr = upImageArr;
		this.mListener = mListener;		
		publicC = new PublicClass();
		
		String[] one = fuwuqi_url.split("//");		
		String[] two = one[1].split("/");	
		gd_fuwuqi = one[0] + "//" + two[0] + "/";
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
		// A new row is inflated on every call, so images are decoded again whenever a row is
		// rebuilt.
		View	view = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		
		TextView textV = (TextView) view.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) view.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV = (ImageView) view.findViewById(R.id.item_nongjizhaopian_imageview);
		
		textV.setText(nameArr[position]+":");
		if(position < 4){
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		
		// The local file wins over the server copy. The zjicon placeholder appears only when the
		// local path is empty and a server name exists.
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
					clickImagePath = upImageArr[position];
					httpImageBitMap();
				}
			}
		});
		
		return view;
	}
	
	public interface MyDiKuaiNTSYJLXQZhaoPianListener{
		public void paizhaoclickFun(int position);
		public void imageclickFun(Bitmap bitmap);
	}
	
	/** 从文件中获取图片，并进行压缩 */
	private Bitmap compressImageFromFile(String srcPath) {
		InputStream is;
		try {
			is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();

			// inSampleSize 2 halves each dimension. With RGB_565, 4000x3000 becomes 2000x1500,
			// about 6 MB.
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
			
			// This is null if the stream is not a decodable image. A missing file also returns
			// null, via the catch block.
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Built without a Looper argument, this Handler runs on the thread that created the adapter,
	 * so the listener is called there rather than on the download thread.
	 */
	private Handler handler_succ = new Handler(){
		public void handleMessage(Message msg){
			Bitmap bb = (Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		};
	};
	
	private Handler handler_fail = new Handler(){
		public void handleMessage(Message msg){
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * It starts a new thread for each tap while isStop is false. Each thread makes a single GET
	 * request and reports the result through one of the two Handlers.
	 */
	private void httpImageBitMap() {
		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = gd_fuwuqi+publicC.SERVERPHOTO+"/"+clickImagePath;									
							MyLog.e("tag", "照片url:"+url);
						URL urll = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) urll
								.openConnection();
						// 8 * 1000 is an 8000 ms connect timeout. Failing to connect throws, and
						// the catch below ends the thread without messaging either Handler.
						conn.setConnectTimeout(8 * 1000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:"+conn.getResponseCode());
						// Only HTTP 200 is treated as success. Any other status triggers the retry
						// toast.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream ins = conn.getInputStream();
							// 将inputStram转化为bitmap
							Bitmap bb = BitmapFactory.decodeStream(ins);
							Message mess = new Message();
							mess.obj = bb;
							// If the body cannot be decoded, bb is null and the listener receives
							// null.
							handler_succ.sendMessage(mess);
						} else {
							// This sends only a signal, since handler_fail reads nothing from the
							// message.
							handler_fail.sendEmptyMessage(0);
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
}
