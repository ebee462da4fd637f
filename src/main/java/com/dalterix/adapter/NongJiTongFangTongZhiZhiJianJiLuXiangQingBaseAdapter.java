/*
 * Shows the same thirteen photo slots, adding upImageArr, which holds per slot the name of a photo
 * already on the server. A slot with a local path shows its downsampled file; a slot with only a
 * server name shows the zjicon placeholder; both set the button to '重拍'. Tapping a server-only
 * image stores its name in clickImagePath and starts a background download, whose bitmap returns
 * through handler_succ to the listener, or handler_fail on a non-200 reply. Both arrays need at
 * least thirteen non-null entries.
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

/**
 * 农机通仿通知照片Adapter
 */
public class NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter {

	private Context mContext;
	private String[] imageArr;
	private String[] nameArr ={"植保机整体照","操作员+作业机组合照","植保机铭牌","主控机照片","传感器照片","操作员身份证","飞手证","其他1","其他2","其他3","其他4","其他5","其他6"};
	private PublicClass publicC;
	private String gd_fuwuqi;
	private MyNongJiTFTZJLXQZhaoPianListener mListener;
	private boolean isStop = false;
	/**
	 * Set on the UI thread just before the download thread starts, and read inside it to build the
	 * URL.
	 */
	private String clickImagePath;
	private String[] upImageArr;
		
	public NongJiTongFangTongZhiZhiJianJiLuXiangQingBaseAdapter(Context context,String[] imagearr,String[] upimagearr,MyNongJiTFTZJLXQZhaoPianListener mlistener,String fuwuqi_url) {
		mContext = context;
		imageArr = imagearr;
		upImageArr = upimagearr;
		mListener = mlistener;
		publicC = new PublicClass();
		String[] ones = fuwuqi_url.split("//");	
		String[] twos = ones[1].split("/");
		gd_fuwuqi = ones[0]+"//"+twos[0]+"/";
	}

	@Override
	public int getCount() {
		return nameArr.length;
	}

	@Override
	public Object getItem(int arg0) {
		return nameArr[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		TextView textV = (TextView) view.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) view.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV =(ImageView) view.findViewById(R.id.item_nongjizhaopian_imageview);
		
		textV.setText(nameArr[position]+":");
		if(position<6){
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		if(!imageArr[position].equals("")){
			button.setText("重拍");
			imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
		}else if(imageArr[position].equals("") && !upImageArr[position].equals("")){
			button.setText("重拍");
			imageV.setImageResource(R.drawable.zjicon);
		}
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mListener.paizhaoclickFun(position);
			}
		});
		
		imageV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
	
	/**
	 * 图片压缩
	 * @param srcPath
	 * @return
	 */
	private Bitmap compressImageFromFile(String srcPath) {  
	    try { 
	    	InputStream is = new FileInputStream(srcPath); // 获取输入流  
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	        newOpts.inSampleSize = 2;// 设置缩放比例  
	        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 降低图片从ARGB888到RGB565  
	        newOpts.inPurgeable = true;// 同时设置才会有效  
	        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收  
	        Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return bitmap;  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    }
	    return null;  
	}
		   
	public interface MyNongJiTFTZJLXQZhaoPianListener{
		void paizhaoclickFun(int pos);
		void imageclickFun(Bitmap bitmap);
	}
	
	
	/** 拿到返回的ImageBitmap */
	private void httpImageBitMap(){
		// isStop is only read in this class, so each qualifying tap starts a new thread.
		if(!isStop){
			new Thread(new Runnable() {	
				@Override
				public void run() {
					// Any exception in this block, such as a connect timeout, is caught and
					// dropped, so neither handler runs and the tap has no visible result.
					try {
						String photourl = gd_fuwuqi+publicC.SERVERPHOTO+"/"+clickImagePath;
						MyLog.e("tag", "照片url:"+photourl);
						URL url = new URL(photourl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// Only connecting is limited to 8 seconds; no read timeout is set here.
						conn.setConnectTimeout(8000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:"+conn.getResponseCode());
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){//连接成功
							InputStream ins = conn.getInputStream();//获得图片的数据流
							// Decoded at full size, without the sample-size reduction used for
							// local files; data that fails to decode yields null, which still goes
							// to handler_succ.
							Bitmap bb = BitmapFactory.decodeStream(ins);
							Message mess = new Message();
							mess.obj = bb;
							// Passing the bitmap through the handler moves the listener call off
							// this worker thread onto the thread that built the adapter.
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
	
	private Handler handler_succ = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bb = (Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		}
	};
	
	/**
	 * Shows the retry toast on the adapter's thread for any status other than 200.
	 */
	private Handler handler_fail = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		}
	};
}
