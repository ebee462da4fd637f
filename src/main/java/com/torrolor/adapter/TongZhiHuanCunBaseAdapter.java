/*
 * Turns each '$'-separated record string in dataList into an inflated list row of labelled fields,
 * with an upload button. The button's look and clickability come from the status string at the
 * same index in biaozhiList, so both lists must be indexed alike. The biaozhi string picks one of
 * two field layouts: "renwu" reads up to 7 fields and hides the extra text views, and any other
 * value reads up to 12. Button clicks only pass the row position to MyTongZhiClickListener, which
 * does the upload. A fresh row view is inflated on every getView call.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class TongZhiHuanCunBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> dataList; 
	private List<String> biaozhiList;
	private String biaozhi;
	private MyTongZhiClickListener mListener;
	
	public TongZhiHuanCunBaseAdapter(Context mContext, List<String> dataList, List<String> biaozhiList ,String biaozhi,MyTongZhiClickListener mListener){
		this.mContext = mContext;
		this.dataList = dataList;
		this.biaozhiList = biaozhiList;
		this.biaozhi = biaozhi;
		this.mListener = mListener;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_huancun, null);
		
		TextView text_mushu = (TextView) itemView.findViewById(R.id.item_huancun_mushu);
		TextView text_shendu = (TextView) itemView.findViewById(R.id.item_huancun_shendu);
		TextView text_changdu = (TextView) itemView.findViewById(R.id.item_huancun_changdu);
		TextView text_kuandu = (TextView) itemView.findViewById(R.id.item_huancun_kuandu);
		
		TextView text_chanjianju = (TextView) itemView.findViewById(R.id.item_huancun_chanjianju);
		TextView text_hangjianju = (TextView) itemView.findViewById(R.id.item_huancun_hangjianju);
		TextView text_clff = (TextView) itemView.findViewById(R.id.item_huancun_clff);
		TextView text_zjpj = (TextView) itemView.findViewById(R.id.item_huancun_pjhg);
		TextView text_time = (TextView) itemView.findViewById(R.id.item_huancun_time);
		
		TextView text_weizhi = (TextView) itemView.findViewById(R.id.item_huancun_weizhi);
		LinearLayout linear = (LinearLayout) itemView.findViewById(R.id.item_huancun_linear);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.item_huancun_image);
		ImageView imageView2 = (ImageView) itemView.findViewById(R.id.item_huancun_image2);
		
		TextView text_bcsm = (TextView) itemView.findViewById(R.id.item_huancun_bcsm);
		Button button = (Button) itemView.findViewById(R.id.item_huancun_button);
		
		text_changdu.setVisibility(View.VISIBLE);
		text_kuandu.setVisibility(View.VISIBLE);
		text_weizhi.setVisibility(View.GONE);
		linear.setVisibility(View.GONE);
		
		
		// Status "1" greys the button, disables it and labels it as uploaded; "2" switches it to a
		// re-upload label and selector background; any other status leaves the layout's default
		// button.
		if(biaozhiList.get(position).equals("1")){
			button.setText("上传成功");
			button.setBackgroundColor(Color.GRAY);
			button.setClickable(false);
		}else if(biaozhiList.get(position).equals("2")){
			button.setText("重新上传");
			button.setBackgroundResource(R.drawable.button_selector3);
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.myclickupload(position);
			}
		});
		// View.setOnClickListener makes the view clickable again, so status "1" rows must be
		// disabled a second time after the listener is attached, or an uploaded row would fire
		// myclickupload.
		if(biaozhiList.get(position).equals("1")){
			button.setClickable(false);
		}
		
		
		// The regex "[$]" is a character class, so '$' is matched literally rather than as an end
		// anchor; "1$0$1$x$y$t$note" gives 7 parts. String.split drops trailing empty strings, so
		// a record whose last field is blank yields a shorter array.
		final String[] dataArr = dataList.get(position).split("["+"$"+"]");
		// In this layout only indices 0–2 (flags where "1" means yes), 5 (time) and the optional 6
		// (note) are shown; indices 3 and 4 are not read.
		if(biaozhi.equals("renwu")){
			text_shendu.setVisibility(View.GONE);
			text_chanjianju.setVisibility(View.GONE);
			text_hangjianju.setVisibility(View.GONE);
			text_clff.setVisibility(View.GONE);
			text_zjpj.setVisibility(View.GONE);
			
			if(dataArr[0].equals("1")){
				text_mushu.setText("喷药及时性:是");
			}else{
				text_mushu.setText("喷药及时性:否");
			}
			if(dataArr[1].equals("1")){
				text_changdu.setText("是否均匀:是");
			}else{
				text_changdu.setText("是否均匀:否");
			}
			if(dataArr[2].equals("1")){
				text_kuandu.setText("是否有漏喷:是");
			}else{
				text_kuandu.setText("是否有漏喷:否");
			}
			
			text_time.setText("质检时间:"+dataArr[5]);
			// With 6 parts, such as a record ending in an empty note, index 6 does not exist, so
			// only the label is shown.
			if(dataArr.length < 7){
				text_bcsm.setText("补充说明:");
			}else{
				text_bcsm.setText("补充说明:"+dataArr[6]);
			}
		}else{
			// Here indices 0–3 are shown as plain text, 4 is a time text, 5–7 are "1"/other flags,
			// 10 is the check time and 11 an optional note; 8 and 9 are not read.
			text_mushu.setText("长度:"+dataArr[0]);
			text_shendu.setText("宽度:"+dataArr[1]);
			text_changdu.setText("手机号:"+dataArr[2]);
			text_kuandu.setText("亩数:"+dataArr[3]);
			
			text_chanjianju.setText("作业时间:"+dataArr[4]);
			if(dataArr[5].equals("1")){
				text_hangjianju.setText("喷药及时性:是");
			}else{
				text_hangjianju.setText("喷药及时性:否");
			}
			if(dataArr[6].equals("1")){
				text_clff.setText("是否均匀:是");
			}else{
				text_clff.setText("是否均匀:否");
			}
			if(dataArr[7].equals("1")){
				text_zjpj.setText("是否有漏喷:是");
			}else{
				text_zjpj.setText("是否有漏喷:否");
			}
			
			text_time.setText("质检时间:"+dataArr[10]);
			// The same trailing-empty rule applies: an 11-part array means no note field.
			if(dataArr.length < 12){
				text_bcsm.setText("补充说明:");
			}else{
				text_bcsm.setText("补充说明:"+dataArr[11]);
			}

		}
		return itemView;
	}

	/**
	 * Callback for the row button; the position is the adapter index of dataList and biaozhiList.
	 */
	public interface MyTongZhiClickListener {
		public void myclickupload(int position);
	}
}
