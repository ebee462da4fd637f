/*
 * Shows the same photo-slot list as the adapter above, for a record where a slot may hold a local
 * file path in imageArr, a server-side path in upImageArr, or neither. A local path wins and shows
 * a half-size thumbnail, while a server path alone shows the zjicon placeholder. Tapping a
 * placeholder stores the server path and starts a background download. The download's result comes
 * back through handler_succ or handler_fail, so imageclickFun and the toast run on the thread
 * whose Looper the handlers bound to when the adapter was built. Both arrays are read by row
 * position and need as many entries as the label set.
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

public class DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter
{

	private Context mContext;
	private String[] imageArr;
	/**
	 * Server-side photo paths per row, read at the same positions as imageArr; an empty string
	 * means nothing is stored on the server for that slot.
	 */
	private String[] upImageArr;
	private PublicClass publicC;
	private MyDiKuaiTYBJLXQZhaoPianListener mListener;

	// 小麦、玉米、高粱收割条目名称
	private String[] shougeArr = new String[] { "留茬高度照", "留茬高度照", "籽粒称重照", "籽粒称重照", "籽粒称重照", "籽粒称重照", "地块作业后场景照", "地块作业后场景照", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片" };
	// 播种条目名称
	private String[] bozhongArr = new String[] { "播种深度照", "播种深度照", "籽粒裸露照", "有无堆土照", "地块作业后场景照", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片" };
	// 玉米、高粱秸秆还田照片条目名称
	private String[] jieganhuantianArr = new String[] { "秸秆切碎长度", "秸秆切碎长度", "留茬高度照", "留茬高度照", "地块作业后场景照", "地块作业后场景照", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片" };
	// 旋耕名称
	private String[] xuangengArr = new String[] { "旋耕深度", "旋耕深度", "旋耕深度", "旋耕深度", "地块作业后场景照", "地块作业后场景照", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", };
	// 秸秆打捆名称
	private String[] dakunArr = new String[] { "成捆照片", "成捆照片", "打捆近景照片", "打捆远景照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片", "其他照片" };

	private String[] nameArr = new String[13];
	// 前hssize项标红显示
	private int hssize;
	// 服务器根地址
	private String gd_fuwuqi;
	// 是否停止线程
	private boolean isStop = false;
	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that builds the
	 * adapter. That lets the download thread hand its bitmap to the listener on that thread.
	 */
	private Handler handler_succ = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			Bitmap bb = (Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		};
	};
	/**
	 * Reached when the server answers with any status other than 200; the toast asks the user to
	 * tap again.
	 */
	private Handler handler_fail = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		};
	};

	// zylx 作业类型，决定条目名称和标红条目数
	public DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter(Context mContext, String[] imageArr, String[] upImageArr, MyDiKuaiTYBJLXQZhaoPianListener mListener, String fuwuqi_url, String zylx)
	{
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.upImageArr = upImageArr;
		this.mListener = mListener;
		this.publicC = new PublicClass();

		// Selection mirrors the adapter above: zylx must be non-null, and unmatched ids get the
		// sowing labels with 5 red rows.
		if(zylx.equals(mContext.getString(R.string.xiaomaishougeid)) || zylx.equals(mContext.getString(R.string.yumishougeid)) || zylx.equals(mContext.getString(R.string.gaoliangshougeid)))
		{
			this.nameArr = shougeArr;
			this.hssize = 8;
		}
		else if(zylx.equals(mContext.getString(R.string.yumijieganhuantianid)) || zylx.equals(mContext.getString(R.string.gaoliangjieganhuantianid)))
		{
			this.nameArr = jieganhuantianArr;
			this.hssize = 6;
		}
		else if(zylx.equals(mContext.getString(R.string.xuangengid)))
		{
			this.nameArr = xuangengArr;
			this.hssize = 6;
		}
		else if(zylx.equals(mContext.getString(R.string.jiegandakunid)))
		{
			this.nameArr = dakunArr;
			this.hssize = 4;
		}
		else 
		{
			this.nameArr = bozhongArr;
			this.hssize = 5;
		}
		
		String[] one = fuwuqi_url.split("//");
		String[] two = one[1].split("/");
		gd_fuwuqi = one[0] + "//" + two[0] + "/";
	}

	@Override
	public int getCount()
	{
		return nameArr.length;
	}

	@Override
	public Object getItem(int position)
	{
		return nameArr[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		TextView textV = (TextView) itemView.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) itemView.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV = (ImageView) itemView.findViewById(R.id.item_nongjizhaopian_imageview);

		textV.setText(nameArr[position] + ":");
		if(position<hssize)
		{
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else {
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		// Cases are checked in order. A local file shows its thumbnail; otherwise a server path
		// shows the placeholder icon, and both set the retake label. If both are empty, the row
		// keeps its layout defaults.
		if (!imageArr[position].equals(""))
		{
			button.setText("重拍");
			imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
		}
		else if (imageArr[position].equals("") && !upImageArr[position].equals(""))
		{
			button.setText("重拍");
			imageV.setImageResource(R.drawable.zjicon);
		}

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.paizhaoclickFun(position);
			}
		});

		imageV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps follow the same precedence: a local file is decoded and passed straight to
				// the listener, a server path is fetched asynchronously, and a row with both empty
				// is ignored.
				if (!imageArr[position].equals(""))
				{
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
				}
				else if (imageArr[position].equals("") && !upImageArr[position].equals(""))
				{
					// The path goes through the clickImagePath field, which the download thread
					// reads when it builds the URL.
					clickImagePath = upImageArr[position];
					httpImageBitMap();
				}
			}
		});
		return itemView;
	}

	/*
	 * 按2倍采样压缩后读取图片
	 */
	private Bitmap compressImageFromFile(String srcPath)
	{
		// Same half-size RGB_565 decode as the adapter above; returns null when the file cannot be
		// opened.
		InputStream is;
		try {
			is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();

			// 压缩2倍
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
		}
		return null;
	}

	// 服务器上的图片路径
	private String clickImagePath;

	/**
	 * Downloads the tapped server photo on a new thread for each call. The URL joins the
	 * scheme-and-host root, publicC.SERVERPHOTO, a slash and clickImagePath.
	 */
	private void httpImageBitMap()
	{
		if (!isStop)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						String url = gd_fuwuqi + publicC.SERVERPHOTO + "/" + clickImagePath;
						MyLog.e("tag", "照片url:" + url);
						URL imageUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
						// The connect timeout is given in milliseconds, 8 * 1000 for 8 seconds.
						conn.setConnectTimeout(8 * 1000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:" + conn.getResponseCode());
						// Only status 200 decodes the body, at full size with no sampling, unlike
						// local thumbnails. The bitmap travels as the Message's obj and
						// handler_succ casts it back. A body that is not an image decodes to null,
						// which is still sent.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							InputStream ins = conn.getInputStream();
							Bitmap bb = BitmapFactory.decodeStream(ins);
							Message mess = new Message();
							mess.obj = bb;
							handler_succ.sendMessage(mess);
						}
						else
						{
							// Any other status sends an empty message with what 0, which
							// handler_fail answers with a toast.
							handler_fail.sendEmptyMessage(0);
						}
					} catch (Exception e)
					{
					}
				}

			}).start();
		}
	}

	/**
	 * 拍照及查看大图回调接口*/
	public interface MyDiKuaiTYBJLXQZhaoPianListener
	{
		/**
		 * 点击拍照按钮回调*/
		public void paizhaoclickFun(int position);

		/**
		 * 点击照片查看大图回调*/
		public void imageclickFun(Bitmap bitmap);
	}
}
