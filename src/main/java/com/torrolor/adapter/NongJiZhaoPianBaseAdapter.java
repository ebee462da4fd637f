/*
 * Backs sixteen fixed photo rows, one per nameArr label, each showing whether its photo was
 * uploaded (a non-empty dataArr entry five slots on) or only taken locally (a non-empty imageArr
 * path). Button taps report the row through MyNongJiZhaoPianListener. Image taps either decode the
 * local file or fetch the uploaded photo on a background thread. The fetch result comes back
 * through two Handlers, which call the listener or show a toast.
 */
package com.torrolor.adapter;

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
import java.util.ArrayList;
import java.util.List;

/**
 * 紀錄拍照类adapter
 */
public class NongJiZhaoPianBaseAdapter  extends BaseAdapter{

	/**
	 * getView reads dataArr[position+5] and imageArr[position], so dataArr needs at least 21
	 * entries and imageArr at least 16.
	 */
	private String[] nameArr={"拖拉机品牌型号(动力)","拖拉机铭牌","主机位置","深度传感器位置","机具识别器位置照","铧间距",
			"拖拉机和深松机整体照","铅封代表照","机具铭牌","驾驶证","行车本","车牌号","作业机组与机手整体照","翼铧宽度照","深松机整体照","身份证照"};
	private Context mContext;
	private String[] dataArr,imageArr;
	private MyNongJiZhaoPianListener mListener;
	private List<Bitmap> bitmapList;
	private int index=5;//点击索引
	private boolean isStop=false;//点击查看图片
	private String gd_fuwuqi;
	private PublicClass publicC;//公共类
	public NongJiZhaoPianBaseAdapter(Context mContext, String[] dataArr, String[] imageArr,MyNongJiZhaoPianListener mListener,String fuwuqi_url) {
		super();
		this.mContext = mContext;
		this.dataArr = dataArr;
		this.imageArr = imageArr;
		this.mListener=mListener;
		//创建
		bitmapList=new ArrayList<Bitmap>();
		publicC=new PublicClass();
		//服务器根地址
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
	public View getView(final int position, View view, ViewGroup parent) {

		// Every call inflates a new row and ignores the recycled view, so the local thumbnail is
		// decoded from disk again on each bind.
		View view1=LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);

		TextView textV=(TextView) view1.findViewById(R.id.item_nongjizhaopian_textView);
		Button button=(Button) view1.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV=(ImageView) view1.findViewById(R.id.item_nongjizhaopian_imageview);

		textV.setText(nameArr[position]+":");
		// Positions 0 to 7 are drawn red, the rest black.
		if(position<=7){
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else{
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}

		// A non-empty entry at position+5 marks the photo as uploaded, so a done state and a fixed
		// icon replace the photo.
		if(!dataArr[position+5].equals("")){
			//已完成
			button.setText("完成");
			button.setBackgroundResource(R.drawable.button_selector2);
			button.setClickable(false);

			//图片
			imageV.setImageResource(R.drawable.zjicon);
		}else{//没有完成

			if(!imageArr[position].equals("")){
				button.setText("重拍");
				//获取本地图片
				imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
			}
		}


		//拍照
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				mListener.paizhaoclickFun(position);
			}
		});

		//查看图片
		imageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(!dataArr[position+5].equals("")){
					//从服务器获取
					index=position+5;//找到索引
					// index was just set; the thread reads dataArr[index] only once it runs, not
					// when it is started.
					httpImageBitMap();
				}else{//没有上传成功
					//调用图片
					if(!imageArr[position].equals("")){
						mListener.imageclickFun(compressImageFromFile(imageArr[position]));
					}
				}
			}
		});

		return view1;
	}



	/**
	 * 本地调用图片采样防止占用大地内存控制图片大小，实现图片压缩
	 * @param srcPath
	 * @return
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		Bitmap bitmap=null;
		try {
			InputStream is=new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// Halving each side quarters the pixels, and RGB_565 stores two bytes for each: a
			// 4000x3000 photo becomes 2000x1500, about 6 MB instead of 48 MB at ARGB_8888. A
			// missing file yields null.
			newOpts.inSampleSize = 2;//压缩比例是4
			newOpts.inPreferredConfig=Bitmap.Config.RGB_565;//字节是2
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
			bitmap =BitmapFactory.decodeStream(is, null, newOpts);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bitmap;
	}




	//handler
	private Handler handler_succ=new Handler(){
		// No-argument Handlers bind to the Looper of the thread that builds the adapter, so
		// listener calls and toasts run there, not on the download thread.
		public void handleMessage(android.os.Message msg) {
			Bitmap bb=(Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		};
	};
	//handler
	private Handler handler_fail=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * 异步获取图片
	 */
	private void httpImageBitMap(){
		if(!isStop){
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String urll=gd_fuwuqi+publicC.SERVERPHOTO+"/"+dataArr[index];
						MyLog.e("tag", "照片url:"+urll);

						URL url = new URL(urll);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(8000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:"+conn.getResponseCode());
						// Only HTTP 200 decodes the body, and a null decode result still reaches
						// imageclickFun. Other codes post the retry toast, while an exception ends
						// the thread with no feedback.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream ins=conn.getInputStream();
							Bitmap bb=BitmapFactory.decodeStream(ins);
							Message mess=new Message();
							mess.obj=bb;
							handler_succ.sendMessage(mess);
						} else {
							handler_fail.sendEmptyMessage(0);
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}


	//接口
	public interface MyNongJiZhaoPianListener{
		/**
		 * Gets the tapped row position, 0 to 15.
		 */
		public void paizhaoclickFun(int position);
		/**
		 * Gets the bitmap to show, which may be null if decoding failed.
		 */
		public void imageclickFun(Bitmap bitmapp);
	}

}
