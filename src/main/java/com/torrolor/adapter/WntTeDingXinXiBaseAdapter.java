/*
 * Runs a nineteen-row form for a farm tool's details, where each row index is one field whose text
 * is kept in shuruArr and written to the TeDingXinXi preferences under "tedingxinxi" plus the
 * index on every edit. Region rows 3 to 8 and type rows 9 to 11 can open a list overlay at the
 * bottom of the given FrameLayout, fed from the region maps and the work-type map. Picking an
 * entry stores it and clears the rows that depend on it. The confirm button in row 18 checks the
 * kouling and the required rows, then posts every field on a background thread. Two Handlers
 * receive the result, and on success the command screen may be started with strings built by
 * tianlingFun.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.torrolor.other.SerMap;
import com.torrolor.other.SerMapThree;
import com.torrolor.other.SerMapTwo;
import com.torrolor.shengnongji.mokuai.wnt.WntNongJuZhiLingJieGuoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for selectable rows and the confirm button, and as the item
 * listener of the overlay list; bottom_view is non-null exactly while an overlay is attached.
 */
public class WntTeDingXinXiBaseAdapter extends BaseAdapter implements OnClickListener,OnItemClickListener{
	private FrameLayout layout;
	private View bottom_view;
	private ListView bottomListView;
	private List<String> bottomList;
	private Context mContext;
	private String[] titleArr;//每一项的标题
	private List<String>hasList;//存放数据的list
	/**
	 * Compared in getView against the select-input and manual-input values; only region rows 3 to
	 * 8 change layout with it.
	 */
	private String shurumoshi;
	private SerMap sermap;
	private String wybm;
	private String vhcid;
	/**
	 * Holds two fixed subsidy choices, added once in initData.
	 */
	private List<String> butieList = new ArrayList<String>();
	/**
	 * Filled once from the keys of serMapTwo, so its order is the map's iteration order.
	 */
	private List<String> zuoyeList = new ArrayList<String>();
	/**
	 * Rebuilt on every click of row 11 from the serMapTwo entry for the work type in row 10.
	 */
	private List<String>nongjuList = new ArrayList<String>();
	/**
	 * Only shengList is filled once; the lower region lists are cleared and refilled each time
	 * their row is clicked.
	 */
	private List<String>shengList = new ArrayList<String>();
	private List<String>shiList = new ArrayList<String>();
	private List<String>xianList = new ArrayList<String>();
	private List<String>xiangList = new ArrayList<String>();
	private List<String>hezuosheList = new ArrayList<String>();
	private List<String>cunList = new ArrayList<String>();
	private MyClickListener mListener;
	private SerMapTwo serMapTwo;
	private SerMapThree serMapThree;
	/**
	 * Three reference values compared after upload with rows 11, 12 and 15 to decide which plough
	 * commands changed.
	 */
	private String[]zhilingArr = {"","",""};
	/**
	 * Nineteen slots, indexes 0 to 18, one per row; they start as empty strings so equals checks
	 * on rows not given by hasList do not meet null.
	 */
	private String[] shuruArr = {"","","","","","","","","","","","","","","","","","","",};
	private String url_fuwuqi;
	/**
	 * Lets the host show and hide a progress indicator: the confirm path shows it, and every early
	 * return and both result handlers hide it again.
	 */
	public interface MyClickListener{
		public void showProgressBar();
		public void hideProgressBar();
	}
	private SharedPreferences teding_share;
	private SharedPreferences.Editor teding_editor;
	public WntTeDingXinXiBaseAdapter(FrameLayout layout,SerMap sermap,SerMapTwo serMapTwo,
			SerMapThree serMapThree,Context context,String[]handStr,List<String>hasList,String shurumoshi,String wybm,
			MyClickListener listener,String[]lingArr,String vhcid) {
		this.layout = layout;// 最底层的framelayout，为了在后面加新的蒙板
		this.mContext = context;//上下文环境
		this.titleArr = handStr;//每一项的标题
		this.hasList = hasList;//存放数据的list
		this.shurumoshi = shurumoshi;//输入模式
		this.sermap = sermap;
		this.serMapTwo=serMapTwo;
		this.wybm = wybm;
		this.mListener = listener;
		this.serMapThree = serMapThree;
		this.vhcid = vhcid;
		// lingArr needs at least three entries; only the first three are copied.
		for(int m = 0;m<3;m++){
			zhilingArr[m] = lingArr[m];
		}
		// hasList may hold at most nineteen entries, one for each slot of shuruArr.
		for(int z = 0;z<hasList.size();z++){
			shuruArr[z] = hasList.get(z);
		}
		//共享参数存入TeDingXinXi里面
		teding_share = mContext.getSharedPreferences("TeDingXinXi", Context.MODE_PRIVATE);
		teding_editor = teding_share.edit();
		// Server base URL, read once here; the upload appends the endpoint name to it.
		url_fuwuqi = mContext.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).getString("fuwuqi_url", null);
		// Must run after sermap and serMapTwo are set above, since initData reads both.
		initData();
	}

	/**
	 * Treats stored as several kouling separated by runs of whitespace and needs input to equal
	 * one of them exactly; stored " ab  cd " gives ab and cd, so "cd" matches and "c" does not;
	 * null or empty input never matches.
	 */
	private boolean matchesKouling(String stored, String input){
		if(stored == null || input == null || input.length() == 0){
			return false;
		}
		for(String item : stored.trim().split("\\s+")){
			if(item.equals(input)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives four digits for the plough command strings, zero-padded below 1000. For example, 7
	 * gives "0007", 25 gives "0025" and 0 gives "0000".
	 */
	private String tianlingFun(int n){
		// Four or more digits keep only the first four, so 2500 gives "2500" and 12345 gives
		// "1234".
		if(n/1000!=0){
			return ((n+"").substring(0, 4));
		}else if(n/100!=0){
			// Three digits get one leading zero, so 250 gives "0250".
			return "0"+n;
		}else if(n/10!=0){
			return "00"+n;
		}else if(n!=0){
			return "000"+n;
		}else{
			return "0000";
		}
	}
	
	/**
	 * Fills the subsidy choices, the work types from serMapTwo keys and the provinces from sermap
	 * keys; the lower region lists are left empty until their rows are clicked.
	 */
	private void initData() {
		butieList.add("政府补贴");
		butieList.add("非政府补贴");
		
		//遍历作业类型
		 Set<Entry<String,List<String>>> set_zn = serMapTwo.getMap().entrySet();
	   	 Iterator<Entry<String,List<String>>> ii_zn = set_zn.iterator();
	   	 while(ii_zn.hasNext()){
	   		Entry<String,List<String>>mm_zn = ii_zn.next();
	   		 zuoyeList.add(mm_zn.getKey());
	   	 }
		
		//遍历省
		   Set<Entry<String, Map<String,List<String>>>> set = sermap.getMap().entrySet();
	       	 Iterator<Entry<String, Map<String,List<String>>>> ii = set.iterator();
	       	 while(ii.hasNext()){
	       		Entry<String, Map<String,List<String>>>mm = ii.next();
	       		 shengList.add(mm.getKey());
	       	 }
	       	 // With no provinces the list shows only the switch-input entry, which onItemClick
	       	 // treats as a request to clear rows rather than as text to store.
	       	 if(shengList.size()==0){
	    		 shengList.add("请切换输入");
	    	 }
	}
	@Override
	public int getCount() {
		// getView builds rows only for positions 0 to 18; any other position returns the
		// convertView passed in.
		return titleArr.length;
	}

	@Override
	public Object getItem(int position) {
		return titleArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on every call, so listeners on a recycled view never carry
		// another row's position.
		switch(position){
		case 0://手机号
		case 1://车主姓名
		case 2://机具编号
		case 12:
		case 13:
		case 14:
		case 15://合格深度

		// Rows 0 to 2 and 12 to 16 fall through to here and share the plain text layout.
		case 16:
			//纯文字页面
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wntshuru, null);
			TextView title_shuru = (TextView) convertView.findViewById(R.id.item_wntshurufirsttext);
			title_shuru.setText(titleArr[position]);
			final EditText edit_shuru = (EditText) convertView.findViewById(R.id.item_wntshuruedit);
			// Slots copied from hasList may be null, so they are only shown when present.
			if(shuruArr[position]!=null){
				edit_shuru.setText(shuruArr[position]);
			}
			// Gaining focus closes any open overlay; losing focus stores the text in shuruArr and
			// the preferences.
			edit_shuru.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						if(bottom_view!=null){
							removeBottomview();
						}
					}else{
						if(edit_shuru.getText().toString()!=null){
							shuruArr[position] = edit_shuru.getText().toString();
							//共享参数存入tedingxinxi
							teding_editor.putString("tedingxinxi"+position, edit_shuru.getText().toString());
							teding_editor.commit();
						}
					}
				}
			});
			//这里用addtextChangedListener是为了保证每次组件数据发生变化的时候，都能获取到新的值，如果不用这种，不能及时发生变化
			edit_shuru.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(edit_shuru.getText().toString()!=null){
						shuruArr[position] = edit_shuru.getText().toString();
						//共享参数存入tedingxinxi
						teding_editor.putString("tedingxinxi"+position, edit_shuru.getText().toString());
						teding_editor.commit();
					}
				}
			});
			break;

		case 3://省
		case 4://市
		case 5://县
		case 6://乡镇
		case 7://合作社
		case 8://村
			// In select mode the row is a clickable field handled by onClick; in manual mode it is
			// typed text saved the same way as the plain rows.
			if(shurumoshi.equals("选择输入")){
				//选择页面
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wntxuanze,
						null);
				TextView title2 = (TextView) convertView.findViewById(R.id.item_wntxuanzefirsttext);
				title2.setText(titleArr[position]);
				EditText edit2 = (EditText) convertView.findViewById(R.id.item_wntxuanzeedit);
				edit2.setOnClickListener(this);
				// onClick dispatches on this tag, so the titles must differ from each other and
				// from the confirm button's tag.
				edit2.setTag(titleArr[position]);
				if(shuruArr[position]!=null){
					edit2.setText(shuruArr[position]);
				}
			}else if(shurumoshi.equals("手动输入")){
				//纯文字页面
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wntshuru, null);
				TextView title2 = (TextView) convertView.findViewById(R.id.item_wntshurufirsttext);
				title2.setText(titleArr[position]);
				final EditText edit2 = (EditText) convertView.findViewById(R.id.item_wntshuruedit);
				if(shuruArr[position]!=null){
					edit2.setText(shuruArr[position]);
				}
				edit2.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							if(bottom_view!=null){
								removeBottomview();
							}
						}else{
							if(edit2.getText().toString()!=null){
								shuruArr[position] = edit2.getText().toString();
								//共享参数存入tedingxinxi
								teding_editor.putString("tedingxinxi"+position, edit2.getText().toString());
								teding_editor.commit();
							}
						}
					}
				});
				edit2.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if(edit2.getText().toString()!=null){
							shuruArr[position] = edit2.getText().toString();
							//共享参数存入tedingxinxi
							teding_editor.putString("tedingxinxi"+position, edit2.getText().toString());
							teding_editor.commit();
						}
					}
				});
			}
			break;
		case 9://补贴类型
		case 10://作业类型
		case 11://农具类型
			
				//选择页面
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wntxuanze,
						null);
				TextView title_xuanze = (TextView) convertView.findViewById(R.id.item_wntxuanzefirsttext);
				title_xuanze.setText(titleArr[position]);
				EditText edit_xuanze = (EditText) convertView.findViewById(R.id.item_wntxuanzeedit);
				edit_xuanze.setOnClickListener(this);
				edit_xuanze.setTag(titleArr[position]);
				if(shuruArr[position]!=null){
					edit_xuanze.setText(shuruArr[position]);
					
				}
			break;
		case 17://是否同步到犁具
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wntgouxuan, null);
				TextView title_gouxuan = (TextView) convertView.findViewById(R.id.item_wntgouxuanfirsttext);
				title_gouxuan.setText(titleArr[position]);
				final CheckBox box = (CheckBox) convertView.findViewById(R.id.item_wntgouxuanbox);
				box.setText("(勾选后自动将类型、犁宽、合格深度同步到犁具,否则只有类型或犁宽或合格深度改变后才把改变的项同步到犁具)");
				// Unlike other rows, slot 17 is read without a null check; any value other than
				// the two states leaves the box as inflated.
				if(shuruArr[position].equals("选中")){
					box.setChecked(true);
				}else if(shuruArr[position].equals("无选中")){
					box.setChecked(false);
				}
				box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(bottom_view!=null){
							removeBottomview();
						}
						if(isChecked){
							shuruArr[position] = "选中";
							//共享参数存入tedingxinxi
							teding_editor.putString("tedingxinxi"+position, "选中");
							teding_editor.commit();
						}else{
							shuruArr[position] = "无选中";
							//共享参数存入tedingxinxi
							teding_editor.putString("tedingxinxi"+position, "无选中");
							teding_editor.commit();
						}
						// Rebuilds the rows so every view is redrawn from shuruArr.
						notifyDataSetChanged();
					}
				});
			break;
		case 18://口令
			// Row 18 holds the kouling field and the confirm button, whose tag is how onClick
			// recognises a submit.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wntbottom, null);
			Button button  = (Button) convertView.findViewById(R.id.wntbottom_button);
			button.setTag("确定按钮");
			button.setOnClickListener(this);
			final EditText edit20  = (EditText) convertView.findViewById(R.id.wntbottom_edit);
			if(shuruArr[position]!=null){
				edit20.setText(shuruArr[position]);
			}
			edit20.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						if(bottom_view!=null){
							removeBottomview();
						}
					}else{
						if(edit20.getText().toString()!=null){
							shuruArr[position] = edit20.getText().toString();
							//共享参数存入tedingxinxi
							teding_editor.putString("tedingxinxi"+position, edit20.getText().toString());
							teding_editor.commit();
						}
					}
				}
			});
			edit20.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(edit20.getText().toString()!=null){
						shuruArr[position] = edit20.getText().toString();
						//共享参数存入tedingxinxi
						teding_editor.putString("tedingxinxi"+position, edit20.getText().toString());
						teding_editor.commit();
					}
				}
			});
			break;
		}
		return convertView;
	}

	
	/**
	 * 生成底部蒙板，并给listview设置响应
	 */
	private void makeBottomView(List<String>list){
		// 设置蒙板
		bottom_view = LayoutInflater.from(mContext).inflate(R.layout.bottomlistview, null);
		bottomListView = (ListView) bottom_view.findViewById(R.id.bottomlistview);
    	bottomList = new ArrayList<String>();
    	// bottomList refers to the caller's own list, so onItemClick reads the same entries that
    	// the overlay shows.
    	bottomList = list;
    	// 设置滑块选项的adapter
    	bottomAdapter = new BottomListViewBaseAdapter(mContext, bottomList);
    	// 绑定滑块选项的adapter
    	bottomListView.setAdapter(bottomAdapter);
    	// 给每一项设置点击事件
    	bottomListView.setOnItemClickListener(this);
    	// 给布局添加蒙板，LayoutParams选择包裹内容，不然蒙板会填满父view，最后设置蒙板在父view中的位置，在正下方
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
    			LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    	// 向根view中添加下拉菜单
    	layout.addView(bottom_view, params);
	}
		
		/**
		 *  在基础布局中移除蒙板，并清除蒙板、滑块及其适配器对象
		 */
		private void removeBottomview() {
			// 清除蒙板
			layout.removeView(bottom_view);
			// Clearing these fields marks that no overlay is shown, which the bottom_view null
			// checks elsewhere rely on.
			bottom_view = null;
			bottomListView = null;
			bottomList = null;
			bottomAdapter = null;
		}
		private BottomListViewBaseAdapter bottomAdapter;
		/**
		 * Title of the row whose overlay is open; onItemClick finds the row index by matching it
		 * against titleArr.
		 */
		private String chooseItem;
		@Override
		public void onClick(View v) {
			if(bottom_view!=null){
				removeBottomview();
			}
			String tag = (String) v.getTag();
			if(tag.equals("确定按钮")){
				//提交按钮
				//加载进度
				mListener.showProgressBar();
				// Checks run in order empty, space, newline, then stored match; each failure hides
				// the progress indicator and stops before any upload.
				if(shuruArr[18].length()==0){
					mListener.hideProgressBar();
					Toast.makeText(mContext, "口令不能为空", Toast.LENGTH_SHORT).show();
					return;
				}else if(shuruArr[18].contains(" ")){
					mListener.hideProgressBar();
					Toast.makeText(mContext, "口令不能有空格", Toast.LENGTH_SHORT).show();
					return;
				}else if(shuruArr[18].contains("\n")){
					mListener.hideProgressBar();
					Toast.makeText(mContext, "口令不能换行", Toast.LENGTH_SHORT).show();
					return;
				}else{
					SharedPreferences shared = mContext.getSharedPreferences("wnt_kouling", mContext.MODE_PRIVATE);
					String res = shared.getString("kouling", "");
					if(!matchesKouling(res, shuruArr[18])){
						mListener.hideProgressBar();
						Toast.makeText(mContext, "口令不正确", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				//口令正确，检查必填项
				for(int a = 0;a<17;a++){
					if(a!=7&&a!=8){//除了合作社和村以外的都判断空
						if(a==6){//乡镇和合作社,一个不为空就可以
							if(shuruArr[6].equals("")&&shuruArr[7].equals("")){
								mListener.hideProgressBar();
								Toast.makeText(mContext, "乡镇或合作社有一个不为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}else{//其他的都不能为空
							if(shuruArr[a].equals("")){
								mListener.hideProgressBar();
								Toast.makeText(mContext, titleArr[a]+"为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
				//上传农具信息
				new Thread(new Runnable() {
					@Override
					public void run() {
							String all_url = url_fuwuqi+"NongJuXinXi.do";
							HttpPostRequest postRe = new HttpPostRequest(mContext);
							List<NameValuePair>params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "save"));
							params.add(new BasicNameValuePair("wybm", wybm));
							params.add(new BasicNameValuePair("vhcid", vhcid));
							params.add(new BasicNameValuePair("phone", shuruArr[0]));
							params.add(new BasicNameValuePair("chezhu", shuruArr[1]));
							params.add(new BasicNameValuePair("toolnum", shuruArr[2]));
							params.add(new BasicNameValuePair("sheng", shuruArr[3]));
							params.add(new BasicNameValuePair("shi", shuruArr[4]));
							params.add(new BasicNameValuePair("xian", shuruArr[5]));
							params.add(new BasicNameValuePair("xiang", shuruArr[6]));
							params.add(new BasicNameValuePair("hezuoshe", shuruArr[7]));
							params.add(new BasicNameValuePair("cun", shuruArr[8]));
							params.add(new BasicNameValuePair("type_butie", shuruArr[9]));
							params.add(new BasicNameValuePair("type_zuoye", shuruArr[10]));
							params.add(new BasicNameValuePair("type_nongju", shuruArr[11]));
							params.add(new BasicNameValuePair("toolwid", shuruArr[12]));
							params.add(new BasicNameValuePair("liwid", shuruArr[13]));
							params.add(new BasicNameValuePair("diwid", shuruArr[14]));
							params.add(new BasicNameValuePair("hegedeep", shuruArr[15]));
							params.add(new BasicNameValuePair("bihei", shuruArr[16]));
				            // Every row 0 to 16 is sent under its own parameter name along with
				            // wybm and vhcid.
				            String result = postRe.httpPostRequest(all_url, params);
							MyLog.e("tag", "上传返回来的数据:"+result);
							
							try {
								JSONObject obj = new JSONObject(result);
								//没有这项或者这项为空，就返回错误
								if(obj.has("ztm")&&!obj.isNull("ztm")){
									if(obj.getString("ztm").equals("0")){//0代表成功
										loadHandler1.sendEmptyMessage(3);
									}else{
										loadHandler2.sendEmptyMessage(4);
									}
								}else{
									loadHandler2.sendEmptyMessage(4);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								loadHandler2.sendEmptyMessage(4);
							}
					}
				}).start();
			}else if(tag.equals(titleArr[9])){
				//补贴类型,选择输入
				chooseItem = titleArr[9];
				makeBottomView(butieList);
			}else if(tag.equals(titleArr[10])){
				//作业类型,选择输入
				if(zuoyeList.size()==0){
					Toast.makeText(mContext, "请重新登录", Toast.LENGTH_SHORT).show();
				}else{
					chooseItem = titleArr[10];
					makeBottomView(zuoyeList);
				}
			}else if(tag.equals(titleArr[11])){
				//农具类型,选择输入
				chooseItem = titleArr[11];
				// Tool types come from the serMapTwo entry keyed by the work type in row 10, which
				// is only set by picking from that map's keys.
				nongjuList.clear();
				if(!shuruArr[10].equals("")){
					for(int i = 0;i<serMapTwo.getMap().get(shuruArr[10]).size();i++){
						nongjuList.add(serMapTwo.getMap().get(shuruArr[10]).get(i));
					}
					makeBottomView(nongjuList);
				}else{
					Toast.makeText(mContext, "请先选择作业类型", Toast.LENGTH_SHORT).show();
				}
			}else if(tag.equals(titleArr[3])){
				//省,选择输入
				chooseItem = titleArr[3];
				makeBottomView(shengList);
			}else if(tag.equals(titleArr[4])){
				//市,选择输入
				chooseItem = titleArr[4];
				shiList.clear();
				// Cities are the keys of the inner map for the province in row 3.
				if(!shuruArr[3].equals("")&&sermap.getMap().get(shuruArr[3])!=null){
					// Typed text from manual mode that is not a province key of sermap falls
					// to the toast below.
					Set<Entry<String, List<String>>> set = sermap.getMap().get(shuruArr[3]).entrySet();
			       	 Iterator<Entry<String, List<String>>> ii = set.iterator();
			       	 while(ii.hasNext()){
			       		 Entry<String, List<String>>mm = ii.next();
			       		shiList.add(mm.getKey());
			       	 }
			    	 if(shiList.size()==0){
			    		 shiList.add("请切换输入");
			    	 }
			    	 makeBottomView(shiList);
				}else{
					Toast.makeText(mContext, "请先选择上一级", Toast.LENGTH_SHORT).show();
				}
			}else if(tag.equals(titleArr[5])){
				//县,选择输入
				chooseItem = titleArr[5];
				xianList.clear();
				// Counties are the list stored under the city in row 4 within the province in row
				// 3.
				if(!shuruArr[4].equals("")&&sermap.getMap().get(shuruArr[3])!=null&&sermap.getMap().get(shuruArr[3]).get(shuruArr[4])!=null){
					// Looks up the county list through both the province and the city; typed
					// names that are not keys of sermap fall to the toast below.
					for(int i = 0;i<sermap.getMap().get(shuruArr[3]).get(shuruArr[4]).size();i++){
						xianList.add(sermap.getMap().get(shuruArr[3]).get(shuruArr[4]).get(i));
					}
					if(xianList.size()==0){
						xianList.add("请切换输入");
					}
					makeBottomView(xianList);
				}else{
					Toast.makeText(mContext, "请先选择上一级", Toast.LENGTH_SHORT).show();
				}
			}else if(tag.equals(titleArr[6])){
				//乡镇,选择输入
				chooseItem = titleArr[6];
				// Township, cooperative and village offer only the switch-input entry, so in
				// select mode picking it clears rows; text for them is entered in manual mode.
				xiangList.clear();
				xiangList.add("请切换输入");
				makeBottomView(xiangList);
			}else if(tag.equals(titleArr[7])){
				//合作社,选择输入
				chooseItem = titleArr[7];
				hezuosheList.clear();
				hezuosheList.add("请切换输入");
				makeBottomView(hezuosheList);
			}else if(tag.equals(titleArr[8])){
				//村,选择输入
				chooseItem = titleArr[8];
				cunList.clear();
				cunList.add("请切换输入");
				makeBottomView(cunList);
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Finds the row index of chooseItem, applies the pick to that row, and closes the
			// overlay in every case.
			for(int a = 0;a<titleArr.length;a++){
				if(chooseItem.equals(titleArr[a])){
					// The switch-input entry clears this row and all later region rows up to 8;
					// for rows 9 to 11 the loop does nothing.
					if(bottomList.get(position).equals("请切换输入")){
						for(int i = a;i<9;i++){
							//共享参数存入tedingxinxi
							teding_editor.putString("tedingxinxi"+i, "");
							shuruArr[i] = "";
						}
						teding_editor.commit();
						notifyDataSetChanged();
						}else{
							shuruArr[a] = bottomList.get(position);
							//共享参数存入tedingxinxi
							teding_editor.putString("tedingxinxi"+a, bottomList.get(position));
							// A new region value clears every lower level; picking a province at
							// row 3 clears rows 4 to 8, while for rows 9 to 11 nothing is cleared
							// here.
							for(int i = a+1;i<9;i++){//清空后面的地区级别
								teding_editor.putString("tedingxinxi"+i, "");
								shuruArr[i] = "";
							}
							//如果是作业类型改变了，需要将农具类型清空
							if(a == 10){
								teding_editor.putString("tedingxinxi"+11, "");
								shuruArr[11] = "";
							}
							
							teding_editor.commit();
							notifyDataSetChanged();
						}
					break;
				}
			}
			// The overlay is removed after any pick, so the next click opens a fresh one.
			removeBottomview();
		}
		/**
		 * 切换输入模式
		 */
		public void shuruClick() {
			// An open overlay is closed first, since its list may not fit the new mode.
			if(bottom_view!=null){
				removeBottomview();
			}
			if (shurumoshi.equals("选择输入")) {
				shurumoshi = "手动输入";
			} else {
				shurumoshi = "选择输入";
			}
			// Redraws so region rows switch layout; values already in shuruArr are kept.
			notifyDataSetChanged();
		}
		/**
		 * 上传成功后，按需跳转到同步犁具的页面
		 */
		private Handler loadHandler1 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mListener.hideProgressBar();
				Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
			//判断如果勾选，或者三个值有一个不一致，就要跳转，如果没勾选而且三个值相等执行不了if条件
				if (shuruArr[17].equals("") || shuruArr[17].equals("无选中")) {
					//没设置同步到犁具，判断3个的数据是否一致
					String litype = "";
					String liwid = "";
					String hegedeep = "";
					// Only fields that differ from zhilingArr get a command; equal fields stay as
					// empty strings.
					if(!shuruArr[11].equals(zhilingArr[0])){
						// Tool type code is looked up in serMapThree by the name in row 11; a code
						// of 3 gives "!T0003*".
						litype = "!T"+tianlingFun(serMapThree.getMap().get(shuruArr[11])) + "*";
					}
					if(!shuruArr[12].equals(zhilingArr[1])){
						// Row 12 must parse as a decimal; it is scaled by 100 and rounded, so
						// "1.25" gives 125 and "!W0125*".
						liwid = "!W"+	tianlingFun((int)Math.round(Double.parseDouble(shuruArr[12])*100))+"*";
					}
					if(!shuruArr[15].equals(zhilingArr[2])){
						// The depth must be a number; a fraction is dropped, as the record screens
						// read it back. For example, 25 or 25.5 is sent as "!S0025*".
						hegedeep = "!S"+	tianlingFun((int)Double.parseDouble(shuruArr[15]))+"*";
					}
					
					// The command screen starts only when at least one command was built;
					// unchanged ones are passed as empty extras.
					if(!litype.equals("")||!liwid.equals("")||!hegedeep.equals("")){//都一致就是空，只有不一致的时候才跳转
						Intent inten1 = new Intent(mContext, WntNongJuZhiLingJieGuoActivity.class);
						inten1.putExtra("litype", litype);
						inten1.putExtra("liwid", liwid);
						inten1.putExtra("hegedeep", hegedeep);
						mContext.startActivity(inten1);
					}
				}else if(shuruArr[17].equals("选中")){//选中时三个值都同步
					String litype = "!T"+tianlingFun(serMapThree.getMap().get(shuruArr[11])) + "*";
					String liwid = "!W"+	tianlingFun((int)Math.round(Double.parseDouble(shuruArr[12])*100))+"*";
					String hegedeep = "!S"+	tianlingFun((int)Double.parseDouble(shuruArr[15]))+"*";
					
					Intent inten2 = new Intent(mContext, WntNongJuZhiLingJieGuoActivity.class);
					inten2.putExtra("litype", litype);
					inten2.putExtra("liwid", liwid);
					inten2.putExtra("hegedeep", hegedeep);
					mContext.startActivity(inten2);
				}
			}
		};
		//上传失败
		private Handler loadHandler2 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mListener.hideProgressBar();
				Toast.makeText(mContext, "上传失败,请重新上传",Toast.LENGTH_SHORT).show();
			
			}
		};
}
