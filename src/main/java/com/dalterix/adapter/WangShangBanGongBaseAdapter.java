/*
 * Builds a list of alternating rows from a label array: positions 0, 2 and 4 inflate an empty
 * spacer layout. Every other position gets a labeled row with an icon taken from imaArr at the
 * same index.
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

public class WangShangBanGongBaseAdapter extends BaseAdapter {
	private Context mContext;
	private String[] fabuviewArr;
	/**
	 * Indexed by position, like fabuviewArr. The 0 entries sit at spacer positions and are never
	 * read. With six entries, a label array longer than six throws at index 6.
	 */
	private Integer[] imaArr = {0,R.drawable.third_color,0,
			R.drawable.third_color,0,R.drawable.third_color};
	
	public WangShangBanGongBaseAdapter(Context mContext,String[] fabuviewArr){
		this.mContext = mContext;
		this.fabuviewArr = fabuviewArr;
	}

	@Override
	public int getCount() {
		return fabuviewArr.length;
	}

	@Override
	public Object getItem(int position) {
		return fabuviewArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// Spacer rows ignore their label entry, but fabuviewArr still needs a placeholder at those
		// indices so that later labels stay aligned with imaArr.
		if(position==0 || position==2 || position==4){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_kong, null);
		}else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
			TextView textV = (TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
			ImageView imageV = (ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
			
			textV.setText(fabuviewArr[position]);
			imageV.setImageResource(imaArr[position]);
		}
		
		return itemView;
	}
}
