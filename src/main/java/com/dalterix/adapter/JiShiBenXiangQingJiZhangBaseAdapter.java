/*
 * Builds the rows of a list showing one record's detail in up to three sections: a content block
 * (title row plus text row), attachment rows under their own title, and ledger rows under their
 * own title. The constructor counts the header rows into num once, and getCount adds that to the
 * two list sizes. getView picks one of seven layouts by which sections are non-empty, turns each
 * position into an index into the matching list, and shows it. Taps on an attachment image or a
 * ledger row's delete icon go to the MyJiZhangXiangQingJiZhangListener with that list index, not
 * the adapter position.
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

public class JiShiBenXiangQingJiZhangBaseAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Worked value: with content, attachments and ledger entries all present, num is 2+1+1 = 4;
	 * with only attachments it is 1.
	 */
	private int num=0;//标题及内容所占的行数
	private String neirongStr;
	/**
	 * Each entry's first string is the attachment name shown in its row; a name equal to "照片"
	 * makes the row show a picture instead of the sound icon.
	 */
	private List<List<String>> fujianList;
	/**
	 * Matched to fujianList by index; it may be shorter than fujianList or hold nulls, and getView
	 * checks both before using a bitmap.
	 */
	private List<Bitmap> fujianZPList;
	/**
	 * Each entry must hold at least two strings: the first and second are shown in a ledger row.
	 */
	private List<List<String>> jizhangList;
	
	private MyJiZhangXiangQingJiZhangListener mListener;
	
	
	/**
	 * neirongStr and both string lists must be non-null, since equals and size are called on them
	 * here; num is computed only once, so whether each section is empty should not change while
	 * this adapter is in use.
	 */
	public JiShiBenXiangQingJiZhangBaseAdapter(Context context,
			String neirongStr, List<List<String>> fujianList,List<Bitmap> fujianZPList,
			List<List<String>> jizhangList,MyJiZhangXiangQingJiZhangListener mListen) {
		super();
		this.mContext = context;
		this.neirongStr = neirongStr;
		this.fujianList = fujianList;
		this.fujianZPList=fujianZPList;
		this.jizhangList = jizhangList;
		this.mListener=mListen;
		// An empty string counts as no content, so neither the "内容" title nor the text row is
		// added.
		if(!neirongStr.equals("")){
			num+=2;
		}
	
		if(fujianList.size()!=0){
			num+=1;
		}
		if(jizhangList.size()!=0){
			num+=1;
		}
	}

	@Override
	public int getCount() {
		// Example: content plus 2 attachments and 2 ledger entries gives 2+2+4 = 8 rows; with no
		// content and both lists empty it returns 0, so getView is never called for the case no
		// branch covers.
		return fujianList.size()+jizhangList.size()+num;
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified only by position, so every item is an empty string.
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView=convertView;
		final TextView textNeiRong;
		// Content only: position 0 is the "内容" title and position 1 is the text.
		if(!neirongStr.equals("") && fujianList.size()==0 && jizhangList.size()==0){
			if(position==0){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("内容");
			}else{
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_neirong, null);
				textNeiRong=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_neirongtext);
				textNeiRong.setText(neirongStr);
			}
		}else if(!neirongStr.equals("") && fujianList.size()!=0 && jizhangList.size()==0){
			if(position==0){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("内容");
			}else if(position==1){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_neirong, null);
				textNeiRong=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_neirongtext);
				textNeiRong.setText(neirongStr);
			}else if(position==2){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("附件");
			}else{
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_fujian, null);
				final TextView textfjname=(TextView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
				final ImageView imagefj=(ImageView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
				textfjname.setText(fujianList.get(position-3).get(0));
				// The size check comes before get so a shorter bitmap list gives the default icon
				// instead of an IndexOutOfBoundsException; any name other than "照片" gets the sound
				// icon whether or not a bitmap exists.
				if((position-3)<fujianZPList.size()&&fujianZPList.get(position-3)!=null){
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageBitmap(fujianZPList.get(position-3));
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}else{
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageResource(R.drawable.moren);
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}
				// Reports the attachment index (position 3 gives index 0), not the adapter
				// position.
				imagefj.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.chakanphotoFun(position-3);
					}
				});
			}
		}else if(!neirongStr.equals("") && fujianList.size()==0 && jizhangList.size()!=0){
			if(position==0){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("内容");
			}else if(position==1){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_neirong, null);
				textNeiRong=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_neirongtext);
				textNeiRong.setText(neirongStr);
			}else if(position==2){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("记账");
			}else{
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_jizhangshenhe, null);
				final TextView textjzkemu=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
				final TextView textjzjine=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
				final ImageView shanchuImage=(ImageView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangshenheimageview);
				textjzkemu.setText(jizhangList.get(position-3).get(0));
				textjzjine.setText(jizhangList.get(position-3).get(1));
				// The listener gets the ledger index, so the host can remove jizhangList entry
				// position-3 directly.
				shanchuImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.shanchujizhangFun(position-3);
					}
				});
			}
		}else if(neirongStr.equals("") && fujianList.size()!=0 && jizhangList.size()==0){
			if(position==0){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("附件");
			}else{
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_fujian, null);
				final TextView textfjname=(TextView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
				final ImageView imagefj=(ImageView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
				textfjname.setText(fujianList.get(position-1).get(0));
				if((position-1)<fujianZPList.size()&&fujianZPList.get(position-1)!=null){
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageBitmap(fujianZPList.get(position-1));
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}else{
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageResource(R.drawable.moren);
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}
				imagefj.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.chakanphotoFun(position-1);
					}
				});
			}
		}else if(neirongStr.equals("") && fujianList.size()!=0 && jizhangList.size()!=0){
			if(position==0){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("附件");
			}else if(position>0 && position<(fujianList.size()+1)){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_fujian, null);
				final TextView textfjname=(TextView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
				final ImageView imagefj=(ImageView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
				textfjname.setText(fujianList.get(position-1).get(0));
				if((position-1)<fujianZPList.size()&&fujianZPList.get(position-1)!=null){
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageBitmap(fujianZPList.get(position-1));
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}else{
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageResource(R.drawable.moren);
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}
				imagefj.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.chakanphotoFun(position-1);
					}
				});
			}else if(position==(fujianList.size()+1)){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("记账");
			}else{
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_jizhangshenhe, null);
				final TextView textjzkemu=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
				final TextView textjzjine=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
				final ImageView shanchuImage=(ImageView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangshenheimageview);
				// Continuing the example, position 4 gives 4-(2+1)-1 = 0, the first ledger entry.
				textjzkemu.setText(jizhangList.get(position-(fujianList.size()+1)-1).get(0));
				textjzjine.setText(jizhangList.get(position-(fujianList.size()+1)-1).get(1));
				shanchuImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.shanchujizhangFun(position-(fujianList.size()+1)-1);
					}
				});
			}
		}else if(neirongStr.equals("") && fujianList.size()==0 && jizhangList.size()!=0){
			if(position==0){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("记账");
			}else{
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_jizhangshenhe, null);
				final TextView textjzkemu=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
				final TextView textjzjine=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
				final ImageView shanchuImage=(ImageView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangshenheimageview);
				textjzkemu.setText(jizhangList.get(position-1).get(0));
				textjzjine.setText(jizhangList.get(position-1).get(1));
				shanchuImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.shanchujizhangFun(position-1);
					}
				});
			}
		}else if(!neirongStr.equals("") && fujianList.size()!=0 && jizhangList.size()!=0){
			if(position==0){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("内容");
			}else if(position==1){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_neirong, null);
				textNeiRong=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_neirongtext);
				textNeiRong.setText(neirongStr);
			}else if(position==2){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("附件");
			}else if(position>2 && position<(fujianList.size()+1+2)){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_fujian, null);
				final TextView textfjname=(TextView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
				final ImageView imagefj=(ImageView) itemView.findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
				textfjname.setText(fujianList.get(position-3).get(0));
				if((position-3)<fujianZPList.size()&&fujianZPList.get(position-3)!=null){
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageBitmap(fujianZPList.get(position-3));
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}else{
					if(textfjname.getText().toString().equals("照片")){
						imagefj.setImageResource(R.drawable.moren);
					}else{
						imagefj.setImageResource(R.drawable.shengyin);
					}
				}
				imagefj.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.chakanphotoFun(position-3);
					}
				});
			}else if(position==(fujianList.size()+1+2)){
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_biaoti, null);
				TextView textViewBiaoTi=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
				textViewBiaoTi.setText("记账");
			}else{
				itemView=LayoutInflater.from(mContext).inflate(R.layout.item_jishibenxiangqing_jizhangshenhe, null);
				final TextView textjzkemu=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
				final TextView textjzjine=(TextView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
				final ImageView shanchuImage=(ImageView) itemView.findViewById(R.id.item_jishibenxiangqing_jizhangshenheimageview);
				// Example with 2 attachments: position 6 gives 6-(2+3)-1 = 0, the first ledger
				// entry.
				textjzkemu.setText(jizhangList.get(position-(fujianList.size()+1+2)-1).get(0));
				textjzjine.setText(jizhangList.get(position-(fujianList.size()+1+2)-1).get(1));
				shanchuImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.shanchujizhangFun(position-(fujianList.size()+1+2)-1);
					}
				});
			}
		}
		
		
		return itemView;
	}
	
	
	/**
	 * Implemented by the host; both callbacks receive an index into jizhangList or fujianList,
	 * already adjusted for header rows.
	 */
	public interface MyJiZhangXiangQingJiZhangListener{
		void shanchujizhangFun(int position);
		void chakanphotoFun(int position);
	}

}
