/*
 * Turns a paged list of second-hand machinery listings into rows. Each listing is a list of string
 * fields, and it is paired by index with a bitmap list. The final entry is a paging footer, not a
 * listing. A tap on a listing's photo goes back to the caller through the nested listener,
 * carrying the row position. Both lists are kept by reference, so changes the caller makes to them
 * take effect on the next refresh.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class CGXErShouNongJiBaseAdapter extends BaseAdapter {

	private Context mContext ;
	private List<List<String>> dataList ;
	private MyCGXErShouNongJiListener mListener ; 
	private List<Bitmap> dataImgList ;
	
	public CGXErShouNongJiBaseAdapter(Context mContext,MyCGXErShouNongJiListener mListener,List<List<String>> dataList,List<Bitmap> dataImgList) {
		super();
		this.mContext = mContext;
		this.mListener = mListener ;
		this.dataList = dataList;
		this.dataImgList = dataImgList ;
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
		View item = null ;
		// Every position except the last is a listing that reads fields 2, 10, 5 and 6. With five
		// entries, for example, positions 0 to 3 are listings and 4 is the footer. An empty list
		// never reaches either branch, because getCount returns 0.
		if(position != dataList.size()-1){
			item = LayoutInflater.from(mContext).inflate(R.layout.item_cgx_ershounongji, null) ;
			TextView text_njlx = (TextView) item.findViewById(R.id.item_cgx_ershounongji_njlx) ;
			TextView text_fabutime = (TextView) item.findViewById(R.id.item_cgx_ershounongji_fabutime) ;
			TextView text_csjg = (TextView) item.findViewById(R.id.item_cgx_ershounongji_csjg) ;
			TextView text_gmtime = (TextView) item.findViewById(R.id.item_cgx_ershounongji_gmtime) ;
			ImageView imageView = (ImageView) item.findViewById(R.id.item_cgx_ershounongji_imageview) ;
			text_njlx.setText(dataList.get(position).get(2));
			text_fabutime.setText(dataList.get(position).get(10));
			text_csjg.setText("出售价格:"+dataList.get(position).get(5));
			text_gmtime.setText("购买时间:"+dataList.get(position).get(6));
			// The bitmap list may be shorter than the data list or may hold nulls, and both cases
			// fall back to the default drawable.
			if(position < dataImgList.size()){
				if(dataImgList.get(position) == null){
					imageView.setImageResource(R.drawable.moren);
				}else {
					imageView.setImageBitmap(dataImgList.get(position));
				}
			}else {
				imageView .setImageResource(R.drawable.moren);
			}
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is final, so the listener captures the index of the row it was
					// bound to and reports that index on a tap.
					mListener.zhaopianclickFun(position);
				}
			});
		}else {
			item = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null) ;
			TextView tt = (TextView)item.findViewById(R.id.item_fenyejiazai_text);
			// The footer's first field says whether more pages exist: "有" shows the load-more
			// prompt, and any other value shows the all-loaded text.
			if(dataList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
			
		}
		return item;
	}

	/**
	 * Photo-tap callback that receives the tapped row's index into dataList.
	 */
	public interface MyCGXErShouNongJiListener{
		void zhaopianclickFun(int position);
	}
}
