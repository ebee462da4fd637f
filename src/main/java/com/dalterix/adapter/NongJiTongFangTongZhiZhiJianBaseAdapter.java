/*
 * Backs a list of thirteen fixed photo slots, each row showing the slot label, a take-photo button
 * and a thumbnail. imageArr is indexed by row position and holds a local file path per slot, with
 * an empty string meaning no photo yet. A filled slot's button reads '重拍' and the row shows a
 * downsampled thumbnail. Button taps hand the row position to the listener, and image taps decode
 * the file again and pass that bitmap on.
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
import com.dalterix.other.PublicClass;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 农机通仿通知植检界面照片Adapter
 */
public class NongJiTongFangTongZhiZhiJianBaseAdapter extends BaseAdapter {

	private Context mContext;
	private String[] imageArr;
	private List<Bitmap> bitmapList;
	/**
	 * The label count drives getCount, so imageArr needs at least this many non-null entries or
	 * getView fails with an index or null-pointer error.
	 */
	private String[] nameArr ={"植保机整体照","操作员+作业机组合照","植保机铭牌","主控机照片","传感器照片","操作员身份证","飞手证","其他1","其他2","其他3","其他4","其他5","其他6"};
	private PublicClass publicC;
	private String gd_fuwuqi;
	private MyNongJiTFTZZhaoPianListener mListener;
	private boolean isStop = false;
		
	public NongJiTongFangTongZhiZhiJianBaseAdapter(Context context,String[] imagearr,MyNongJiTFTZZhaoPianListener mlistener,String fuwuqi_url) {
		mContext = context;
		imageArr = imagearr;
		mListener = mlistener;
		bitmapList = new ArrayList<Bitmap>();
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
		// A fresh row is inflated on every call, so each filled slot decodes its file again
		// whenever it is shown.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		TextView textV = (TextView) view.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) view.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV =(ImageView) view.findViewById(R.id.item_nongjizhaopian_imageview);
		
		textV.setText(nameArr[position]+":");
		// Positions 0 to 5, the first six slots, get marker_hongse, and later ones get
		// heise_color.
		if(position<6){
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		if(!imageArr[position].equals("")){
			button.setText("重拍");
			imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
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
				// Decodes anew instead of reusing the thumbnail; if the file has gone, the
				// listener receives null.
				if(!imageArr[position].equals("")){
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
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
	        // With a sample size of 2, a 4000x3000 photo decodes as 2000x1500, which at two bytes
	        // per RGB_565 pixel is 6,000,000 bytes instead of 48,000,000 at full size in
	        // ARGB_8888.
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
		   
	public interface MyNongJiTFTZZhaoPianListener{
		void paizhaoclickFun(int pos);
		void imageclickFun(Bitmap bitmap);
	}
	
	
	/**
	 * Built while the adapter is constructed, so it runs on that thread's looper; it passes a
	 * bitmap from msg.obj to the listener, while handler_fail shows a retry toast.
	 */
	private Handler handler_succ = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bb = (Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		}
	};
	
	private Handler handler_fail = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		}
	};
}
