/*
 * Lists 16 labelled photo slots. Each row shows the local photo from imageArr when one exists, or
 * a placeholder icon when only an uploaded name exists in upImageArr. Both arrays are indexed by
 * row position, and "" means empty. The row button passes the position to the listener. An image
 * tap either decodes the local file or starts a worker thread that downloads the uploaded photo
 * from the server root cut from fuwuqi_url. That thread's result returns through handler_succ to
 * the listener or through handler_fail as a toast.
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

public class NongJiShenSongZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * getCount returns this array's length, 16, so both photo arrays must have at least 16
	 * non-null entries.
	 */
	private String[] nameArr={"四方合影","拖拉机和深松机整体照","机手+作业机组合照","拖拉机品牌型号(动力)","拖拉机铭牌",
			"主机位置","深度传感器位置","机具识别器位置照", "深松机整体照","犁间距","机具铭牌", "翼铲宽度照","身份证",
			"驾驶证","行驶证","车牌号"};
	private String[] imageArr,upImageArr;
	private MyNongJiSSJLXQZhaoPianListener mListener;
	
	/**
	 * Receives the tapped row's position, or the bitmap for a tapped image. A failed decode passes
	 * null.
	 */
	public interface MyNongJiSSJLXQZhaoPianListener{
		public void paizhaoclickFun(int position);
		public void imageclickFun(Bitmap bitmap);
	}
	
	public NongJiShenSongZhiJianJiLuXiangQingBaseAdapter(Context mContext,String[] imageArr,
			String[] upImageArr,MyNongJiSSJLXQZhaoPianListener mListener,String fuwuqi_url) {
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
		View view=LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian,null);
		TextView textV=(TextView)view.findViewById(R.id.item_nongjizhaopian_textView);
		Button button=(Button)view.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV=(ImageView)view.findViewById(R.id.item_nongjizhaopian_imageview);
		textV.setText(nameArr[position]+":");
		// Rows 0 to 9 show marker_hongse text and rows 10 to 15 show heise_color text.
		if(position<10){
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
		imageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!imageArr[position].equals("")){ //有拍照的图片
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
	 * Runs the GET on a new thread with an 8000 ms connect timeout. Only status 200 is decoded and
	 * sent to handler_succ, and any other status messages handler_fail. If an exception is thrown,
	 * neither handler is messaged and the tap has no visible effect.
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
	 * Because this Handler is created with no arguments, it runs on the constructing thread's
	 * looper, which lets the listener touch views when the adapter was built on the UI thread.
	 */
	private Handler handler_succ=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bitmap bb=(Bitmap)msg.obj;
			mListener.imageclickFun(bb); 
		}
	};
	/**
	 * Shows a short toast asking for another tap after a non-200 response.
	 */
	private Handler handler_fail=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		}
	};
	private String gd_fuwuqi;
	private PublicClass publicC;
	
	
}
