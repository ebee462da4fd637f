/*
 * Shows a fixed set of 25 labelled photo slots, each with a button and a thumbnail. imageArr holds
 * one file path per slot, with an empty string meaning no photo yet, and it must have at least 25
 * entries. The listener gets the slot position when the button is clicked. It gets a freshly
 * decoded bitmap when a filled thumbnail is clicked.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ZhiChiZhiJianZhaoPianBaseAdapter extends BaseAdapter {
	private Context mContext;
	private String[] imageArr;
	private MyZhiChiZhiJianZhaoPianListener mListener;

	/**
	 * The labels fix both the row count and the order of the slots, and imageArr is indexed by the
	 * same positions.
	 */
	private String[] nameArr = { "直尺1:", "直尺2:", "直尺3:", "直尺4:", "直尺5:", "邻接行距1:",
			"邻接行距2:", "邻接行距3:", "纸质单子:", "其他(直尺):", "其他(直尺):", "其他(直尺):",
			"其他(直尺):", "其他(直尺):", "其他(直尺):", "其他(直尺):", "其他(邻接行距):",
			"其他(邻接行距):", "其他(邻接行距):", "其他(邻接行距):", "其他(邻接行距):", "其他(邻接行距):",
			"其他(邻接行距):", "其他1:", "其他2:" };

	public ZhiChiZhiJianZhaoPianBaseAdapter(Context mContext,
			String[] imageArr, MyZhiChiZhiJianZhaoPianListener mListener) {
		this.mContext = mContext;
		this.imageArr = imageArr;
		this.mListener = mListener;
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
		View view_ad = LayoutInflater.from(mContext).inflate(
				R.layout.item_wuquwudianzhaopian, null);
		TextView textV = (TextView) view_ad
				.findViewById(R.id.item_wuquwudianzhaopian_textView);
		Button button = (Button) view_ad
				.findViewById(R.id.item_wuquwudianzhaopian_button);
		ImageView imageV = (ImageView) view_ad
				.findViewById(R.id.item_wuquwudianzhaopian_imageview);

		textV.setText(nameArr[position]);
		// A filled slot swaps the button label and decodes the photo each time the row is drawn,
		// since views are not reused.
		if (!imageArr[position].equals("")) {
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
				if (!imageArr[position].equals("")) {
					
					mListener.imageclickFun(compressImageFromFile(imageArr[position]));
				}
			}
		});

		return view_ad;
	}

	private Bitmap compressImageFromFile(String srcPath) {
		Bitmap bitmap;
		try {
			InputStream is = new FileInputStream(srcPath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// Decodes at half width and height with 2 bytes per pixel. A 4000x3000 photo becomes
			// 2000x1500, about 6,000,000 bytes instead of 48,000,000 at full size in ARGB_8888.
			newOpts.inSampleSize = 2;
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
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

	public interface MyZhiChiZhiJianZhaoPianListener {
		public void paizhaoclickFun(int position);
		
		public void imageclickFun(Bitmap bitmap);
	}
}
