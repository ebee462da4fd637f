/*
 * Shows the strings in fabuviewArr as a short menu in which positions 0 and 2 are empty spacer
 * rows. The other positions show their string beside an icon taken from imaArr at the same index.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

public class JiShouFuWuViewBaseAdapter extends BaseAdapter {

	private Context mContext;
	private String[] fabuviewArr;
	/**
	 * Indexed by position along with fabuviewArr; the zero entries at 0 and 2 are never read
	 * because those rows are spacers. getView reads imaArr[position] for every other row, so
	 * fabuviewArr should have at most four entries.
	 */
	private Integer[] imaArr={0,R.drawable.kefu1,0,R.drawable.nongjiguanli2};
	
	public JiShouFuWuViewBaseAdapter(Context context,String[] fabuviewArr) {
		this.mContext=context;
		this.fabuviewArr=fabuviewArr;
	}
	
	@Override
	public int getCount() {
		return fabuviewArr.length;
	}

	@Override
	public Object getItem(int position) {
		return this.fabuviewArr[position];
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView=null;
		// Spacer rows use a separate layout and show neither the array text nor an icon.
		if(position==0||position==2){
			itemView=LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_kong, null);
		}else{
			itemView=LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
			TextView textV=(TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
			ImageView imageV=(ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
			textV.setText(this.fabuviewArr[position]);
			imageV.setImageResource(this.imaArr[position]);
		}
		
		return itemView;
	}

}
