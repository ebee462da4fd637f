/*
 * Shows a list of bitmaps, one image per row, and recycles row views through a holder stored as
 * the view tag. A null entry shows a fixed placeholder drawable instead of a photo. The count and
 * items come straight from the list passed in.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.dalterix.R;

import java.util.List;

public class CGXErShouNongJiXiangQingBaseAdapter extends BaseAdapter {

	private Context mContext ;
	private List<Bitmap> zpList ;
	
	public CGXErShouNongJiXiangQingBaseAdapter(Context mContext,List<Bitmap> zpList) {
		super();
		this.mContext = mContext;
		this.zpList = zpList ;
	}
	
	@Override
	public int getCount() {
		return zpList.size();
	}

	@Override
	public Object getItem(int position) {
		return zpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHodler viewH = null ;
		// A new row is inflated and its ImageView cached in the tag, while a recycled row reuses
		// the cached holder. For that reason the image is set on every call below, or a recycled
		// row would keep its old picture.
		if(convertView == null){
			viewH = new ViewHodler() ;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cgxershounongjixiangqing, null) ;
			viewH.imageView = (ImageView)convertView.findViewById(R.id.item_cgxershounongjixiangqing_imageview);
			
			convertView.setTag(viewH);
		}else {
			viewH = (ViewHodler)convertView.getTag() ;
		}
		if(zpList.get(position) == null){
			viewH.imageView.setImageResource(R.drawable.lunbotu);
		}else {
			viewH.imageView.setImageBitmap(zpList.get(position));
		}
		return convertView;
	}

	/**
	 * Holds the row's ImageView so recycled rows skip the findViewById lookup.
	 */
	class ViewHodler {
		ImageView imageView ;
	}
	
}
