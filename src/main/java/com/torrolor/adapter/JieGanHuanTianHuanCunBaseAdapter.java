/*
 * Builds one row for each cached record that carries a local photo path; each record is a single
 * $-separated string, and biaozhiList holds an upload status code at the same position. The
 * biaozhi value "renwu" selects the shorter field layout, with the photo path at index 8. Any
 * other value selects the longer layout, with the path at index 10. Each row decodes its photo
 * file at reduced size and uses it as the ImageView background. A button click passes the row
 * position to the listener, while an image click decodes the same file again and hands the
 * drawable to the listener.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import java.util.List;

public class JieGanHuanTianHuanCunBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> dataList;
	private List<String> biaozhiList;
	private String biaozhi;
	private MyJieGanHuanTianClickListener mListener;

	public JieGanHuanTianHuanCunBaseAdapter(Context context,
			List<String> dataList, List<String> biaozhiList, String biaozhi,
			MyJieGanHuanTianClickListener listener) {
		this.mContext = context;
		this.dataList = dataList;
		this.biaozhiList = biaozhiList;
		this.biaozhi = biaozhi;
		this.mListener = listener;
	}

	/**
	 * myclickupload gets the row position of a button click. myclickImageview gets a fresh
	 * drawable of that row's photo, which may wrap a null bitmap if the file could not be opened.
	 */
	public interface MyJieGanHuanTianClickListener {
		public void myclickupload(int position);

		public void myclickImageview(BitmapDrawable drawable);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		View view1 = LayoutInflater.from(mContext).inflate(
				R.layout.item_huancun, null);

		TextView text_mushu = (TextView) view1
				.findViewById(R.id.item_huancun_mushu);
		TextView text_shendu = (TextView) view1
				.findViewById(R.id.item_huancun_shendu);
		TextView text_changdu = (TextView) view1
				.findViewById(R.id.item_huancun_changdu);

		TextView text_chanjianju = (TextView) view1
				.findViewById(R.id.item_huancun_chanjianju);
		TextView text_hangjianju = (TextView) view1
				.findViewById(R.id.item_huancun_hangjianju);
		TextView text_clff = (TextView) view1
				.findViewById(R.id.item_huancun_clff);
		TextView text_zjpj = (TextView) view1
				.findViewById(R.id.item_huancun_pjhg);
		TextView text_time = (TextView) view1
				.findViewById(R.id.item_huancun_time);

		TextView text_weizhi = (TextView) view1
				.findViewById(R.id.item_huancun_weizhi);
		ImageView imageview = (ImageView) view1
				.findViewById(R.id.item_huancun_image);
		ImageView imageview2 = (ImageView) view1
				.findViewById(R.id.item_huancun_image2);

		TextView text_bcsm = (TextView) view1
				.findViewById(R.id.item_huancun_bcsm);
		Button button = (Button) view1.findViewById(R.id.item_huancun_button);

		// The second image and the location text are hidden for every record. The first image is
		// the only photo slot used.
		text_weizhi.setVisibility(View.GONE);
		imageview2.setVisibility(View.GONE);
		text_changdu.setVisibility(View.VISIBLE);

		// Status "1" shows the success label in grey and blocks clicks. Status "2" shows the retry
		// label. Other codes keep the layout defaults.
		if (biaozhiList.get(position).equals("1")) {
			button.setText("上传成功");
			button.setBackgroundColor(Color.GRAY);
			button.setClickable(false);
		} else if (biaozhiList.get(position).equals("2")) {
			button.setText("重新上传");
			button.setBackgroundResource(R.drawable.button_selector3);
		}

		// The bracketed dollar sign is matched literally. Trailing empty parts are dropped, so a
		// blank final note shortens the array instead of leaving an empty last element.
		String[] dataArr = dataList.get(position).split("[$]");

		// This layout reads fields 0 to 4, the time at 7 and the photo path at 8, so a record
		// needs at least nine parts. Fields 5 and 6 are not shown.
		if (biaozhi.equals("renwu")) {

			text_clff.setVisibility(View.GONE);
			text_zjpj.setVisibility(View.GONE);

			text_mushu.setText("长度:" + dataArr[0]);
			text_shendu.setText("宽度:" + dataArr[1]);
			text_changdu.setText("亩数:" + dataArr[2]);
			text_chanjianju.setText("秸秆切碎长度:" + dataArr[3]);
			text_hangjianju.setText("留茬高度:" + dataArr[4]);
			text_time.setText("质检时间:" + dataArr[7]);
			// If the file is missing, compressImageFromFile returns null and the row gets a
			// BitmapDrawable with no bitmap.
			Bitmap bitmap=compressImageFromFile(dataArr[8]);
			imageview.setBackgroundDrawable(new BitmapDrawable(bitmap));
			// With nine parts there is no note field. A tenth part is shown as the note.
			if (dataArr.length < 10) {
				text_bcsm.setText("补充说明:");
			} else {
				text_bcsm.setText("补充说明:" + dataArr[9]);
			}

		} else {
			
			// This layout reads fields 0 to 6, the time at 9 and the photo path at 10, so a record
			// needs at least eleven parts. Index 11 is the optional note.
			text_mushu.setText("长度:" + dataArr[0]);
			text_shendu.setText("宽度:" + dataArr[1]);
			text_changdu.setText("手机号:" + dataArr[2]);
			text_chanjianju.setText("亩数:" + dataArr[3]);
			text_hangjianju.setText("作业时间:" + dataArr[4]);
			text_clff.setText("秸秆切碎长度:" + dataArr[5]);
			text_zjpj.setText("留茬高度:" + dataArr[6]);
			text_time.setText("质检时间:" + dataArr[9]);
			Bitmap bitmap=compressImageFromFile(dataArr[10]);
			imageview.setBackgroundDrawable(new BitmapDrawable(bitmap));
			if (dataArr.length < 12) {
				text_bcsm.setText("补充说明:");
			} else {
				text_bcsm.setText("补充说明:" + dataArr[11]);
			}
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.myclickupload(position);
			}
		});
		// Attaching the click listener above makes the button clickable again, so status "1" is
		// disabled once more here.
		if (biaozhiList.get(position).equals("1")) {
			button.setClickable(false);
		}
		
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap bitmap=null;
				// The record is split again when the click happens rather than captured from
				// getView, so the path is taken from dataList as it is at click time.
				String[] dataArr=dataList.get(position).split("[$]");
				if(biaozhi.equals("renwu")){
					bitmap=compressImageFromFile(dataArr[8]);
				}else{
					bitmap=compressImageFromFile(dataArr[10]);
				}
				mListener.myclickImageview(new BitmapDrawable(bitmap));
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
		// Reached only when the file cannot be opened. A file that opens but does not decode
		// returns decodeStream's null through the return above.
		return null;
	}
}
