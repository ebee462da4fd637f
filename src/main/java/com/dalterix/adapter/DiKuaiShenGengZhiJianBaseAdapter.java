/*
 * Shows a fixed list of 13 labelled photo slots backed by local file paths in imageArr, one row
 * per label. An empty path means the slot has no photo. Otherwise the row shows a downsampled
 * thumbnail and the button text changes. Button taps report the row position to the listener.
 * Thumbnail taps decode the file again and pass the Bitmap to the listener. The constructor
 * reduces the server URL to scheme and host in gd_fuwuqi.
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

public class DiKuaiShenGengZhiJianBaseAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Local file paths indexed by row. It needs at least 13 non-null entries, because every row
	 * reads its own index.
	 */
	private String[] imageArr;
	private MyDiKuaiSGZhaoPianListener mListener;
	
	private String gd_fuwuqi;
	private List<Bitmap> bitmapList;
	private PublicClass publicC;
	
	/**
	 * These labels fix the row count at 13.
	 */
	private String[] nameArr = new String[] { "直尺1", "直尺2", "直尺3","直尺4", "直尺5", "碎土坑",
			"分离土块场景", "碎土称重场景", "8cm坑", "沟底坑", "植被", "覆盖称重场景", "其他" };
	private boolean isStop = false;
	
	public DiKuaiShenGengZhiJianBaseAdapter(Context mContext,String[] imageArr,MyDiKuaiSGZhaoPianListener mListener,String fuwuqi_url){
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.mListener = mListener;
		bitmapList = new ArrayList<Bitmap>();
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
		// convertView is ignored, so every call inflates a fresh row and decodes its image again.
		View	view = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		
		TextView textV = (TextView) view.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) view.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV = (ImageView) view.findViewById(R.id.item_nongjizhaopian_imageview);
		
		textV.setText(nameArr[position]+":");
		// Rows 0 to 11 use the marker_hongse colour, and only the last row, index 12, uses
		// heise_color.
		if(position < 12){
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		// The thumbnail is decoded synchronously on the thread calling getView.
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
				// An empty path makes the tap do nothing. A path whose file has gone gives the
				// listener null.
				if(!imageArr[position].equals("")){
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
				}
			}
		});
		
		return view;
	}
	
	public interface MyDiKuaiSGZhaoPianListener{
		public void paizhaoclickFun(int position);
		public void imageclickFun(Bitmap bitmap);
	}
	
	/** 从文件中获取图片，并进行压缩 */
	private Bitmap compressImageFromFile(String srcPath) {
		InputStream is;
		try {
			is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();

			// inSampleSize 2 halves each dimension. With RGB_565, a 4000x3000 photo becomes
			// 2000x1500 at 2 bytes per pixel, about 6 MB.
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
			
			// This is null when the data is not a decodable image.
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * It runs on the Looper of the thread that built the adapter and passes msg.obj to the
	 * listener as a Bitmap.
	 */
	private Handler handler_succ = new Handler(){
		public void handleMessage(Message msg){
			Bitmap bb = (Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		};
	};
	
	/**
	 * It shows a short retry toast and ignores the message contents.
	 */
	private Handler handler_fail = new Handler(){
		public void handleMessage(Message msg){
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		};
	};

}
