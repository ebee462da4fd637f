/*
 * Shows a fixed list of seven photo slots, one for each entry in nameArr, matched by position with
 * dataArr and imageArr. A non-empty dataArr entry is appended to a server path and downloaded, and
 * a non-empty imageArr entry is a local file that is decoded directly. When dataArr[0] is
 * non-empty, construction starts a chain of downloads: a background thread fetches slot index, a
 * handler on the thread that created the adapter refreshes the list, increments index and starts
 * the next fetch, stopping after slot 6. Because results, failures included, are appended in slot
 * order, bitmapList position k belongs to slot k, and getView and the image click both depend on
 * this.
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

public class NongJiQiTaLiJuZhaoPianBaseAdapter extends BaseAdapter {

	/**
	 * Seven entries, so dataArr and imageArr must have at least seven elements for getView to
	 * index them by position.
	 */
	private String[] nameArr;
	private Context mContext;
	private String[] dataArr;
	private String[] imageArr;
	private List<Bitmap> bitmapList;
	/**
	 * The slot currently being downloaded. Only handler_succ advances it, after the previous
	 * download has reported back, so one request runs at a time.
	 */
	private int index=0;
	private String gd_fuwuqi;
	private PublicClass publicC;
	/**
	 * Checked only before a new download thread is started, so a request already running still
	 * finishes and reports.
	 */
	private boolean isStop = false;
	private MyNongJiQiTaLiJuZhaoPianListener mListener;

	public interface MyNongJiQiTaLiJuZhaoPianListener {
		public void paizhaoclickFun(int position);

		public void imageclickFun(Bitmap bitmap);
	}

	public NongJiQiTaLiJuZhaoPianBaseAdapter(Context context, String[] dataArr,
			String[] imageArr, MyNongJiQiTaLiJuZhaoPianListener listener,String fuwuqi_url) {
		this.nameArr = new String[] { "机具识别器位置照", "铲间距", "拖拉机和深松机整体照",
				"铅封代表照", "机具铭牌", "作业机组与机手整体照", "翼铲宽度照" };
		this.mContext = context;
		this.dataArr = dataArr;
		this.imageArr = imageArr;
		this.mListener = listener;
		this.bitmapList=new ArrayList<Bitmap>();
		publicC=new PublicClass();
		String[]one=fuwuqi_url.split("//");
		String[]two=one[1].split("/");
		gd_fuwuqi=one[0]+"//"+two[0]+"/";
		MyLog.e("tag", "qqq:"+gd_fuwuqi);
		// Field initializers run before this constructor body, so handler_succ and handler_fail
		// already exist when the first download reports back.
		if(!dataArr[0].equals("")){
			httpImageBitMap();
		}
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
		View view1 = LayoutInflater.from(mContext).inflate(
				R.layout.item_nongjizhaopian, null);
		TextView textV = (TextView) view1
				.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) view1
				.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV = (ImageView) view1
				.findViewById(R.id.item_nongjizhaopian_imageview);

		textV.setText(nameArr[position] + ":");
		// Slots 0 to 3 get the marker_hongse colour and the rest get heise_color.
		if (position <= 3) {
			textV.setTextColor(mContext.getResources().getColor(
					R.color.marker_hongse));
		} else {
			textV.setTextColor(mContext.getResources().getColor(
					R.color.heise_color));
		}

		// A slot with a server entry is marked done and its button disabled. The image appears
		// only once the download chain has reached this position, and notifyDataSetChanged then
		// rebuilds the row.
		if (!dataArr[position].equals("")) {
			button.setText("完成");
			button.setBackgroundResource(R.drawable.button_selector2);
			button.setClickable(false);
			if (bitmapList.size() > position) {
				imageV.setImageBitmap(bitmapList.get(position));
			}
		} else {
			// If the slot has no server entry but a local file path, the button offers a retake
			// and the local file is shown.
			if (!imageArr[position].equals("")) {
				button.setText("重拍");
				imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
			}
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener re-enables the disabled button, so this check is what keeps a done
				// slot from asking for a new photo.
				if (dataArr[position].equals("")) {
					mListener.paizhaoclickFun(position);
				}
			}
		});

		imageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Falls back to decoding the local file. If imageArr holds an empty path, opening
				// it fails and the listener receives null.
				if (bitmapList.size() > position
						&& !dataArr[position].equals("")) {
					mListener.imageclickFun(bitmapList.get(position));
				} else {
					mListener
							.imageclickFun(compressImageFromFile(imageArr[position]));
				}
			}
		});

		return view1;
	}

	@SuppressWarnings("resource")
	private Bitmap compressImageFromFile(String srcPath) {
		InputStream is;
		try {
			is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = 2;
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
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
	
	/**
	 * Restarts the download sequence from row 0. bitmapList is cleared first, so the new downloads
	 * line up with the rows again.
	 */
	public void huiDiaoFun(){
		// isStop is not reset here, so after stopHttp this restart does not download anything.
		index=0;
		bitmapList.clear();
		if(!dataArr[0].equals("")){
			httpImageBitMap();
		}
	}
	
	public void stopHttp(){
		isStop=true;
	}

	private void httpImageBitMap() {  /****请求服务器上第index张图片*/
		if(!isStop){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// For an empty entry the bitmap of slot 0 is reused as a placeholder, so that
					// the list still grows by one per slot. If bitmapList is still empty, get(0)
					// throws and the failure path adds null instead.
					if(dataArr[index].equals("")){
						bitmapList.add(bitmapList.get(0));
						handler_succ.sendEmptyMessage(1);
					}else{
						String url=gd_fuwuqi+publicC.SERVERPHOTO+"/"+dataArr[index];
		                URL urll=new URL(url);
		                HttpURLConnection conn=(HttpURLConnection)urll.openConnection();
		                conn.setConnectTimeout(8000); //设置超时的时间，
		                conn.setRequestMethod("GET"); //设置获取数据的方式,应该是用HTTP的GET方式去获取
		                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){  //我们要判断HTTP的相应码,应该是200
		                	InputStream ins=conn.getInputStream(); //获取服务器返回给我们的数据流
		                	// The bitmap is added from the worker thread, before the success
		                	// message reaches handler_succ.
		                	Bitmap bitmap=BitmapFactory.decodeStream(ins);
		                	bitmapList.add(bitmap);
		                	handler_succ.sendEmptyMessage(1);
		                }else{
		                	handler_fail.sendEmptyMessage(0);
		                }
					}
	            }catch (Exception e){
	            	handler_fail.sendEmptyMessage(0);
	            }
			}
		}).start();
		}
	}
	
	private Handler handler_succ=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		// index 6 is the last of the seven slots, so the chain only refreshes the list and stops.
		// For lower values it refreshes, moves to the next slot and starts its download.
		if (index==6){  //导入了最后一张图片了
			notifyDataSetChanged();
		}else if (index<6){
			notifyDataSetChanged();
			index++;
			httpImageBitMap();
		}
		}
		};
	
		private Handler handler_fail=new Handler(){
			@Override
			public void handleMessage(Message msg) {
			// A non-200 reply or a download error leaves that row without a bitmap and moves on to
			// the next index.
			Toast.makeText(mContext, "请求图片有误,继续请求", Toast.LENGTH_SHORT).show();
			// Adding null keeps bitmapList's size equal to the next index, so later slots stay
			// aligned. A null slot shows no image in getView.
			bitmapList.add(null);
			handler_succ.sendEmptyMessage(1);
			}
			};
}
