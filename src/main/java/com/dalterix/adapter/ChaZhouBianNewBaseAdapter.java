/*
 * Lists places, each a list of string fields, as numbered rows with the name, contact, phone and
 * location. Each row has two tappable areas. A tap is forwarded to the listener with a type code
 * and the row position. Row views are recycled through a holder kept as the view tag, and the text
 * and listeners are rebound on every call.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class ChaZhouBianNewBaseAdapter extends BaseAdapter {

	private Context mContext ;
	private List<List<String>> mListData ;
	private MyChaZhouBianListener mListener ;
	
	public ChaZhouBianNewBaseAdapter(Context mContext,List<List<String>> mListData,MyChaZhouBianListener mListener) {
		super();
		this.mContext = mContext;
		this.mListData = mListData ;
		this.mListener = mListener ;
	}
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewH = null ;
		// A first-time row is inflated and its six child views are cached in the holder. A
		// recycled row takes the holder back from its tag, so only the binding below runs.
		if(convertView == null){
			viewH = new ViewHodler() ;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chazhoubian, null) ;
			viewH.nameText = (TextView) convertView.findViewById(R.id.item_chazhoubian_name) ;
			viewH.lxrText = (TextView) convertView.findViewById(R.id.item_chazhoubian_lxr) ;
			viewH.lxfsText = (TextView) convertView.findViewById(R.id.item_chazhoubian_lxfs) ;
			viewH.positionText = (TextView) convertView.findViewById(R.id.item_chazhoubian_position) ;
			viewH.bhLinear = (LinearLayout) convertView.findViewById(R.id.item_chazhoubian_tellinear) ;
			viewH.dhLinear = (LinearLayout) convertView.findViewById(R.id.item_chazhoubian_dhlinear) ;
			convertView.setTag(viewH);
		}else{
			viewH = (ViewHodler) convertView.getTag() ;
		}
		// Numbering starts at 1: position 0 shows "1." followed by field 0.
		viewH.nameText.setText((position+1)+"."+mListData.get(position).get(0));
		viewH.lxrText.setText("联系人:"+mListData.get(position).get(1));
		viewH.lxfsText.setText("电话:"+mListData.get(position).get(2));
		viewH.positionText.setText("位置:"+mListData.get(position).get(3));
		
		// The listeners are replaced on every bind. A recycled view therefore reports the position
		// it currently shows, not the one it was first created for.
		viewH.bhLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 1 marks a tap on the bhLinear area.
				mListener.onClickTelOrDaoHangFun(1, position);
			}
		});
		viewH.dhLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 2 marks a tap on the dhLinear area.
				mListener.onClickTelOrDaoHangFun(2, position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the four text views and two tappable areas of a row, so rebinding skips findViewById.
	 */
	class ViewHodler {
		TextView nameText ;
		TextView lxrText ;
		TextView lxfsText ;
		TextView positionText ;
		
		LinearLayout bhLinear ;
		LinearLayout dhLinear ;
	}
	
	/**
	 * Callback for row taps. type is 1 or 2 depending on which area was tapped, and poistion is
	 * the index into mListData.
	 */
	public interface MyChaZhouBianListener {
		// 1 拨号 2 导航
		void onClickTelOrDaoHangFun(int type, int poistion) ;
	}

}
