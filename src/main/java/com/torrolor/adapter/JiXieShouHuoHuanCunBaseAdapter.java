/*
 * Builds one row for each cached record in a list; each record is a single $-separated string, and
 * biaozhiList holds an upload status code at the same position. The biaozhi value "renwu" selects
 * a short layout that shows four fields and hides the rest. Any other value selects the longer
 * field set. A click on a row's button passes that row's position to MyJiXieShouHuoClickListener.
 * The adapter only reads the lists it is given, so the caller keeps dataList and biaozhiList the
 * same length and calls notifyDataSetChanged after changing them.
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

public class JiXieShouHuoHuanCunBaseAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> dataList;
	private List<String> biaozhiList;
	private String biaozhi;
	private MyJiXieShouHuoClickListener mListener;
	
	public JiXieShouHuoHuanCunBaseAdapter(Context context,List<String> dataList,List<String> biaozhiList,String biaozhi,MyJiXieShouHuoClickListener listener){
		this.mContext=context;
		this.dataList=dataList;
		this.biaozhiList=biaozhiList;
		this.biaozhi=biaozhi;
		this.mListener=listener;
	}
	
	/**
	 * Called with the clicked row's position, so the receiver can find the record at that index in
	 * its own lists.
	 */
	public interface MyJiXieShouHuoClickListener{
		public void myclickupload(int position);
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

		View view1=LayoutInflater.from(mContext).inflate(R.layout.item_huancun, null);
		
		TextView text_mushu=(TextView)view1.findViewById(R.id.item_huancun_mushu);
		TextView text_shendu=(TextView)view1.findViewById(R.id.item_huancun_shendu);
		TextView text_changdu=(TextView)view1.findViewById(R.id.item_huancun_changdu);
		
		TextView text_chanjianju=(TextView)view1.findViewById(R.id.item_huancun_chanjianju);
		TextView text_hangjianju=(TextView)view1.findViewById(R.id.item_huancun_hangjianju);
		TextView text_clff=(TextView)view1.findViewById(R.id.item_huancun_clff);
		TextView text_zjpj=(TextView)view1.findViewById(R.id.item_huancun_pjhg);
		TextView text_time=(TextView)view1.findViewById(R.id.item_huancun_time);
		
		TextView text_weizhi=(TextView)view1.findViewById(R.id.item_huancun_weizhi);
		LinearLayout linear=(LinearLayout)view1.findViewById(R.id.item_huancun_linear);
		ImageView imageview=(ImageView)view1.findViewById(R.id.item_huancun_image);
		ImageView imageview2=(ImageView)view1.findViewById(R.id.item_huancun_image2);
		
		TextView text_bcsm=(TextView)view1.findViewById(R.id.item_huancun_bcsm);
		Button button=(Button)view1.findViewById(R.id.item_huancun_button);
		
		text_changdu.setVisibility(View.VISIBLE);
		text_weizhi.setVisibility(View.GONE);
		linear.setVisibility(View.GONE);
		
		// Status "1" turns the button grey with its success label and blocks clicks. Status "2"
		// shows the retry label. Any other status keeps the layout's default text and background.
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
		// setOnClickListener makes a view clickable again, so the disabled state for status "1"
		// has to be applied after the listener is attached or the button would fire.
		button.setClickable(!biaozhiList.get(position).equals("1"));
		
		// The character class matches a literal dollar sign rather than the end-of-line anchor.
		// split drops trailing empty strings, so "a$b$c$d$e$" yields five parts, not six.
		String[] dataArr=dataList.get(position).split("[$]");
		
		// This layout reads fields 0, 1 and 4, so a record needs at least five parts or the
		// indexing throws ArrayIndexOutOfBoundsException.
		if(biaozhi.equals("renwu")){
			
			text_shendu.setVisibility(View.GONE);
			text_chanjianju.setVisibility(View.GONE);
			text_hangjianju.setVisibility(View.GONE);
			text_clff.setVisibility(View.GONE);
			text_zjpj.setVisibility(View.GONE);
			
			text_mushu.setText("损失率:"+dataArr[0]);
			text_changdu.setText("留茬高度:"+dataArr[1]);
			text_time.setText("质检时间:"+dataArr[4]);
			
			// A record whose note field is missing or empty ends up with fewer than six parts once
			// split has dropped trailing empties, so only the label is shown.
			if(dataArr.length<6){
				text_bcsm.setText("补充说明:");
			}else{
				text_bcsm.setText("补充说明:"+dataArr[5]);
			}
			
		}else{
			
			// This layout reads fields 0 to 6 and field 9 and skips 7 and 8, so a record needs at
			// least ten parts.
			text_mushu.setText("长度:"+dataArr[0]);
			text_shendu.setText("宽度:"+dataArr[1]);
			text_changdu.setText("手机号:"+dataArr[2]);
			text_chanjianju.setText("亩数:"+dataArr[3]);
			text_hangjianju.setText("作业时间:"+dataArr[4]);
			text_clff.setText("损失率:"+dataArr[5]);
			text_zjpj.setText("留茬高度:"+dataArr[6]);
			text_time.setText("质检时间:"+dataArr[9]);
			
			if(dataArr.length<11){
				text_bcsm.setText("补充说明:");
			}else{
				text_bcsm.setText("补充说明:"+dataArr[10]);
			}
		
		}
		
		return view1;
	}

}
