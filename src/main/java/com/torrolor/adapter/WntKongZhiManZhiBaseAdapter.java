/*
 * Shows a list of inner string lists in which row 0 is the current record (nine fields, with a
 * link to the history screen for weiyima) and every later row is a history record with a copy
 * action. The adapter is its own click listener and branches on the view id. A copy click checks
 * the two difference values at indices 2 and 5. It then converts the chosen pairs to four-digit
 * uppercase hex and saves them with the biaoZhiStr mode in fields. Next it opens a password
 * dialog. The dialog's confirm handler reads those fields later, so it always sends whatever the
 * most recent copy click stored. When the typed password matches one saved in SharedPreferences,
 * it starts WntKongManZhiJieGuoActivity with the mode and the matching values.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.other.IntShort;
import com.torrolor.other.WntKouLingDialog;
import com.torrolor.shengnongji.mokuai.wnt.WntKongManZhiJieGuoActivity;
import com.torrolor.shengnongji.mokuai.wnt.WntLiShiBiaoDingJiLuActivity;

import java.util.List;

public class WntKongZhiManZhiBaseAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mContext;
	private List<List<String>> mList;
	private String weiyima;
	private String konga,mana,kongb,manb,biaoZhiStr;
	
	
	public WntKongZhiManZhiBaseAdapter(Context mContext,List<List<String>> mList,String weiyima){
		this.mContext = mContext;
		this.mList = mList;
		this.weiyima = weiyima;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int posittion) {
		return mList.get(posittion);
	}

	@Override
	public long getItemId(int posittion) {
		return posittion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView;
		
		// Row 0 uses its own layout and reads indices 0–8; the other rows read only indices 0–6,
		// so every inner list must have at least that many entries.
		if(position == 0){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wntkongzhimanzhi, null);
			TextView text_xiafa = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_xiada);
			TextView text_dangqian_konga = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_kongadangqian);
			TextView text_dangqian_mana = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_manadangqian);
			TextView text_dangqian_kongmanchaa = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_kongmanchaadangqian);
			TextView text_dangqian_kongb = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_kongbdangqian);
			TextView text_dangqian_manb = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_manbdangqian);
			TextView text_dangqian_kongmanchab = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_kongmanchabdangqian);
			TextView text_shijian = (TextView) itemView.findViewById(R.id.item_wntkongmanzhi_shijian);
			TextView text_leixing = (TextView) itemView.findViewById(R.id.item_wntkongmanzhi_leixing);
			TextView text_weiyima = (TextView) itemView.findViewById(R.id.item_wntkongmanzhi_weiyima);
			
			// Only this row's link is routed to the history activity; onClick tells it apart by
			// its view id.
			text_xiafa.setOnClickListener(this);
			
			text_dangqian_konga.setText(mList.get(position).get(0));
			text_dangqian_mana.setText(mList.get(position).get(1));
			text_dangqian_kongmanchaa.setText(mList.get(position).get(2));
			text_dangqian_kongb.setText(mList.get(position).get(3));
			text_dangqian_manb.setText(mList.get(position).get(4));
			text_dangqian_kongmanchab.setText(mList.get(position).get(5));
			
			text_shijian.setText(mList.get(position).get(6));
			text_leixing.setText(mList.get(position).get(7));
			text_weiyima.setText(mList.get(position).get(8));
			
		}else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wntkongzhimanzhi_lishiliju, null);
			TextView text_fuzhidaodangqianliju = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_lishiliju_fuzhidaodangqianliju);
			TextView text_konga = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_lishiliju_kongacundang);
			TextView text_mana = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_lishiliju_manacundang);
			TextView text_kongmanchaa = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_lishiliju_kongmanchaacundang);
			TextView text_kongb = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_lishiliju_kongbcundang);
			TextView text_manb = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_lishiliju_manbcundang);
			TextView text_kongmanchab = (TextView) itemView.findViewById(R.id.item_wntkongzhimanzhi_lishiliju_kongmanchabcundang);
			TextView text_lishi_time = (TextView) itemView.findViewById(R.id.item_wntkongmanzhi_lishiliju_shijian);
			
			// The tag carries the row position into the shared onClick, which reads it back as an
			// Integer to find the record to copy.
			text_fuzhidaodangqianliju.setTag(position);
			text_fuzhidaodangqianliju.setOnClickListener(this);
			
			text_konga.setText(mList.get(position).get(0));
			text_mana.setText(mList.get(position).get(1));
			text_kongmanchaa.setText(mList.get(position).get(2));
			text_kongb.setText(mList.get(position).get(3));
			text_manb.setText(mList.get(position).get(4));
			text_kongmanchab.setText(mList.get(position).get(5));
			
			text_lishi_time.setText(mList.get(position).get(6));
		}

		return itemView;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.item_wntkongzhimanzhi_xiada:
				Intent intent = new Intent(mContext,WntLiShiBiaoDingJiLuActivity.class);
				intent.putExtra("weiyima", weiyima);
				mContext.startActivity(intent);
				break;
			case R.id.item_wntkongzhimanzhi_lishiliju_fuzhidaodangqianliju:
				int tt = (Integer) v.getTag();
				
				//当空满差的绝对值都小于20时给予提示。
				int chaa = Integer.parseInt(mList.get(tt).get(2));  //a的空满差
				int chab = Integer.parseInt(mList.get(tt).get(5));  //b的空满差
				int chaa_j = Math.abs(chaa);
				int chab_j = Math.abs(chab);
				if(chaa_j < 20 && chab_j < 20){
					Toast.makeText(mContext, "空满差绝对值不能小于20", Toast.LENGTH_SHORT).show();
					break;
				}
				// Example: -25 and 30 give mode "ab" and all four values. -25 and 5 give mode "a".
				// 5 and -25 give mode "b". Each value goes through IntShort.short2Int, then
				// Integer.toHexString, then padding.
				if(chaa_j >= 20 && chab_j >=20){
					biaoZhiStr = "ab";
					konga = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(0)))));
					mana = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(1)))));
					kongb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(3)))));
					manb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(4)))));
				}
				// Mode "a" leaves kongb and manb holding values from an earlier click; they are
				// not sent, because only the a extras are added for this mode.
				if(chaa_j >= 20 && chab_j < 20){
					biaoZhiStr = "a";
					konga = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(0)))));
					mana = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(1)))));
				}
				if(chaa_j < 20 && chab_j >= 20){
					biaoZhiStr = "b";
					kongb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(3)))));
					manb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(4)))));
				}
				showKouLingDialog();
				break;
		}
	}
	
	/**
	 * 显示口令对话框。
	 */
	private void showKouLingDialog(){
		final WntKouLingDialog dialog = new WntKouLingDialog(mContext);
		final EditText edit_kou = dialog.getEditKouLing();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String ss = edit_kou.getText().toString();
				if(ss.length() == 0){
					Toast.makeText(mContext, "口令不能为空", Toast.LENGTH_SHORT).show();
				}else if(ss.contains(" ")){
					Toast.makeText(mContext, "口令不能有空格", Toast.LENGTH_SHORT).show();
				}else if(ss.contains("\n")){
					Toast.makeText(mContext, "口令不能换行", Toast.LENGTH_SHORT).show();
				}else{
					SharedPreferences sharedPreferences = mContext.getSharedPreferences("wnt_kouling", Context.MODE_PRIVATE);
					// The stored value defaults to "" when nothing is saved, and matchesKouLing
					// returns false for that, so every input is rejected until a password list is
					// stored.
					String res = sharedPreferences.getString("kouling", "");
					if(matchesKouLing(res, ss)){
						Intent inte_jieguo = new Intent(mContext, WntKongManZhiJieGuoActivity.class);
						inte_jieguo.putExtra("biaozhistr", biaoZhiStr);
					    // Only the extras for the current mode are added, so the result screen
					    // must read biaozhistr first to know which keys are present.
					    if(biaoZhiStr.equals("ab")){
					    	inte_jieguo.putExtra("mana", mana);
					    	inte_jieguo.putExtra("manb", manb);
					    	inte_jieguo.putExtra("konga", konga);
					    	inte_jieguo.putExtra("kongb", kongb);
					    }else if(biaoZhiStr.equals("a")){
					    	inte_jieguo.putExtra("mana", mana);
					    	inte_jieguo.putExtra("konga", konga);
					    }else if(biaoZhiStr.equals("b")){
					    	inte_jieguo.putExtra("manb", manb);
					    	inte_jieguo.putExtra("kongb", kongb);
					    }
						mContext.startActivity(inte_jieguo);
						// The dialog closes only after a match; a wrong password shows a toast and
						// leaves it open for another try.
						dialog.dismiss();
					}else{
						Toast.makeText(mContext, "口令不正确", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		
		dialog.show();
		
	}
	
	
	/**
	 * 判断输入的口令是否与保存的某个口令完全一致。
	 */
	private boolean matchesKouLing(String stored, String input){
		for(String item : stored.split("\\s+")){
			if(item.length() > 0 && item.equals(input)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断16进制是否有四位，如果不够四位，则给补上。
	 */
	private String judgeHasSiWei(String hex){
		String retu = "0000";
		byte[] bytes = hex.getBytes();
		switch(bytes.length){
			case 1:
				retu = "000" + hex;
				break;
			case 2:
				retu = "00" + hex;
				break;
			case 3:
				retu = "0" + hex;
				break;
			case 4:
				retu = hex;
				break;
		}
		return retu.toUpperCase();
	}
}
