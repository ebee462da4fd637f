/*
 * Shows fifteen fixed photo slots, each with a label, a button and an image, backed by a path
 * array indexed by slot. An empty path leaves the slot at its layout defaults. A non-empty path is
 * decoded from the local file at reduced size and shown, and the button reads "重拍". Clicks go out
 * through the listener: the button reports the slot position, and the image reports a newly
 * decoded bitmap only when the slot has a path.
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

public class TongYongBanZhiJianBaseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Local file paths, one per slot. The array needs at least fifteen non-null entries, because
	 * getView indexes it by slot and calls equals on each entry.
	 */
	private String[] imageArr;
	private String[] nameArr = {"照片1","照片2","照片3","照片4","照片5","照片6","照片7",
			"照片8","照片9","照片10","照片11","照片12","照片13","照片14","照片15"};
	private List<Bitmap> bitmapList;
	private boolean isStop = false;
	private MyTYBZhaoPianListener mListener;
	private PublicClass publicC;
	private String gd_fuwuqi;
	
	public TongYongBanZhiJianBaseAdapter(Context mContext,String[] imageArr,MyTYBZhaoPianListener mListener,String fuwuqi_url){
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.mListener = mListener;
		bitmapList = new ArrayList<Bitmap>();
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
				// The path is read again at click time from the caller's array, so a path stored
				// after the row was drawn is used. The file is decoded again rather than reusing
				// the displayed bitmap.
				if(!imageArr[position].equals("")){
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
				}
			}
		});
		
		return itemView;
	}
	
	// 压缩照片
	private Bitmap compressImageFromFile(String srcPath) {
		// Decodes with inSampleSize 2 and RGB_565. A 4000×3000 photo becomes 2000×1500 at two
		// bytes per pixel, about 6 MB instead of 48 MB at full size in ARGB_8888. Returns null
		// when the file is missing.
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
	public interface MyTYBZhaoPianListener{
		void paizhaoclickFun(int position);
		void imageclickFun(Bitmap bitmap);
	}
}
