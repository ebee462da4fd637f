/*
 * Lists 16 labelled photo slots. For each slot it shows the photo whose local file path sits at
 * the same index of imageArr, where "" means no photo yet. A row's button passes its position to
 * the listener so the host can act on it. Tapping a row's image decodes that file again and hands
 * the bitmap to the listener. Only local files are read here, but the constructor still derives a
 * server root from fuwuqi_url.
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

public class NongJiShenSongZhiJianBaseAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * The array has 16 entries, which fixes the row count, so imageArr must hold at least 16
	 * non-null strings.
	 */
	private String[] nameArr={"四方合影","拖拉机和深松机整体照","机手+作业机组合照","拖拉机品牌型号(动力)","拖拉机铭牌",
			"主机位置","深度传感器位置","机具识别器位置照", "深松机整体照","犁间距","机具铭牌", "翼铲宽度照","身份证",
			"驾驶证","行驶证","车牌号"};
	private String[] imageArr;
	private List<Bitmap> bitmapList;
	private MyNongJiSSZhaoPianListener mListener;
	
	/**
	 * The host receives a row position from button taps and a bitmap from image taps. The bitmap
	 * can be null when decoding fails.
	 */
	public interface MyNongJiSSZhaoPianListener{
		public void paizhaoclickFun(int position);
		public void imageclickFun(Bitmap bitmap);
	}
	
	public NongJiShenSongZhiJianBaseAdapter(Context mContext,String[] imageArr,
			MyNongJiSSZhaoPianListener mListener,String fuwuqi_url) {
		this.mContext=mContext;
		this.imageArr=imageArr;
		this.mListener=mListener;
		bitmapList=new ArrayList<Bitmap>();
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
		// Rows 0 to 9 get marker_hongse and rows 10 to 15 get heise_color.
		if(position<10){
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		// The button label and image change only for rows with a local path. Other rows keep the
		// layout defaults.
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
				// A tap on an empty slot does nothing.
				if(!imageArr[position].equals("")){
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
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
	/**
	 * Casts the message object to a Bitmap and passes it, possibly null, to the listener on the
	 * looper of the thread that created the adapter.
	 */
	private Handler handler_succ=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bitmap bb=(Bitmap)msg.obj;
			mListener.imageclickFun(bb); 
		}
	};
	private Handler handler_fail=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		}
	};
	private String gd_fuwuqi;
	private PublicClass publicC;
	
}
