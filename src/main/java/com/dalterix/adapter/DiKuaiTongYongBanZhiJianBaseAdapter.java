/*
 * Shows a fixed list of photo slots for one work record. Each row has a label, a take-photo button
 * and a thumbnail read from a local file path. The work type passed to the constructor picks one
 * of five label sets and how many leading rows are drawn in red. The row count comes from that
 * label set, and imageArr is read at the same positions. Taps are not handled here: the button
 * reports its row position and the thumbnail reports a half-size bitmap through
 * MyDiKuaiTYBZhaoPianListener, so the caller takes photos and shows the large view.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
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

public class DiKuaiTongYongBanZhiJianBaseAdapter extends BaseAdapter
{

	private Context mContext;
	private String[] imageArr;
	private List<Bitmap> bitmapList;
	private MyDiKuaiTYBZhaoPianListener mListener;
	private PublicClass publicC;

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
	/**
	 * The 13 empty slots are always replaced in the constructor, since every branch assigns one of
	 * the 13-entry label arrays.
	 */
	private String[] nameArr = new String[13];
	// 前hssize项标红显示
	private int hssize;

	// 服务器根地址
	private String gd_fuwuqi;
	// 是否停止线程
	private boolean isStop = false;
	private Handler handler_succ = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			Bitmap bb = (Bitmap) msg.obj;
			mListener.imageclickFun(bb);
		};
	};
	private Handler handler_fail = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
		};
	};

	// zylx 作业类型，决定条目名称和标红条目数
	public DiKuaiTongYongBanZhiJianBaseAdapter(Context mContext, String[] imageArr, MyDiKuaiTYBZhaoPianListener mListener, String fuwuqi_url, String zylx)
	{
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.mListener = mListener;
		this.bitmapList = new ArrayList<Bitmap>();
		this.publicC = new PublicClass();
		// Matching uses string equality against ids from string resources, so zylx must be
		// non-null, and a value matching none of the listed ids falls through to the sowing
		// labels. Example: a harvest id gives shougeArr with hssize 8, so rows 0 to 7 are red and
		// rows 8 to 12 black.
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
		// Row count follows the chosen label array, 13 for every set, so imageArr needs at least
		// 13 non-null entries or getView throws.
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
		// A new row is inflated on each call and convertView is not reused, so each row's
		// listeners bind to their own final position.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
		TextView textV = (TextView) itemView.findViewById(R.id.item_nongjizhaopian_textView);
		Button button = (Button) itemView.findViewById(R.id.item_nongjizhaopian_button);
		ImageView imageV = (ImageView) itemView.findViewById(R.id.item_nongjizhaopian_imageview);

		textV.setText(nameArr[position] + ":");
		// Rows below hssize get the red marker colour and the rest get black; with dakunArr,
		// hssize is 4, so only the first four rows are red.
		if(position<hssize)
		{
			textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
		}else {
			textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
		}
		
		// An empty string marks a slot with no photo yet; then the button keeps its layout text
		// and the image view stays as inflated.
		if (!imageArr[position].equals(""))
		{
			button.setText("重拍");
			imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
		}
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button reports its position whether or not a photo exists, leaving capture
				// or retake to the listener.
				mListener.paizhaoclickFun(position);
			}
		});

		imageV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping an empty slot does nothing. Otherwise the file is decoded again rather
				// than reused from the thumbnail, and the listener gets null if the file can no
				// longer be opened.
				if (!imageArr[position].equals(""))
				{
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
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
		// Returns null when the path cannot be opened. The stream is closed right after decoding,
		// and a failed close is only printed, so the decoded bitmap is still returned.
		InputStream is;
		try {
			is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();

			// 压缩2倍
			newOpts.inSampleSize = 2;

			// inSampleSize 2 halves each side, so a 4000 by 3000 photo becomes 2000 by 1500, a
			// quarter of the pixels. RGB_565 stores each pixel in 2 bytes with no alpha, about 6
			// MB instead of 48 MB at full size in ARGB_8888.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			// inPurgeable and inInputShareable only take effect on older Android releases; newer
			// ones ignore them.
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

	/**
	 * 拍照及查看大图回调接口*/
	public interface MyDiKuaiTYBZhaoPianListener
	{
		/**
		 * 点击拍照按钮回调*/
		public void paizhaoclickFun(int position);

		/**
		 * 点击照片查看大图回调*/
		public void imageclickFun(Bitmap bitmap);
	}
}
