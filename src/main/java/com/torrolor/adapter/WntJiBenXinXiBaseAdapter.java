/*
 * Backs a ListView form whose row layout is chosen by position, keeping every row's current value
 * in one 22-slot string array that is saved to SharedPreferences as it changes, so rows survive
 * rebuilding and restarts. Rows 3–8 open a popup list, added to the host FrameLayout, filled from
 * the nested region map in SerMap, and picking a level clears the levels below it. Rows 16–20 are
 * photo rows: their button label comes from a stored per-photo state, and their image is either a
 * bitmap downloaded from the server in the constructor or a local file. The host activity receives
 * camera, upload, progress and zoom requests through MyClickListener. The password button on row
 * 21 validates the stored fields and photo paths, then POSTs everything on a worker thread and
 * reports the result through main-thread Handlers.
 */
package com.torrolor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.torrolor.other.SerMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own click listener for picker fields, photo buttons and the submit button,
 * and its own item-click listener for the popup list; onClick tells these apart by the view's
 * string tag.
 */
public class WntJiBenXinXiBaseAdapter extends BaseAdapter implements OnClickListener,OnItemClickListener{

	private Context mContext;
	/**
	 * Row titles; its length sets the row count, and its entries double as picker tags and as the
	 * keys matched against chooseItem.
	 */
	private String[] titleArr;
	private List<String> jbxxList;
	/**
	 * Holds "选择输入" or "手动输入"; it decides whether rows 3–8 are pickers or free-text fields and is
	 * flipped by shuruClick.
	 */
	private String shurumoshi;
	private MyClickListener mListener;
	private View bottom_view;//加载底部布局
	private ListView bottomListView;//底部布局listview
	private List<String> bottomList;//底部布局listview的list数据
	private BottomListViewBaseAdapter bottomAdapter;//底部布局listviewadapter
	private List<String> mushuList = new ArrayList<String>();//亩数显示方式集合
	private List<String> shengList = new ArrayList<String>();//省集合
	private List<String> shiList = new ArrayList<String>();//市集合
	private List<String> xianList = new ArrayList<String>();//县集合
	private List<String> xiangList = new ArrayList<String>();//乡集合
	private List<String> hezuosheList = new ArrayList<String>();//合作社集合
	private List<String> cunList = new ArrayList<String>();//村集合
	/**
	 * One slot per row position 0–21, starting as "" so equals() checks never meet null unless
	 * jbxxList supplies one; slot i is mirrored in the "JiBenXinXi" prefs under "jibenxinxi"+i.
	 */
	private String[] shuruArr = {"","","","","","","","","","","","","","","","","","","","","",""};//输入数据
	/**
	 * Host container that the popup picker list is added to and removed from.
	 */
	private FrameLayout layout;
	/**
	 * Nested map: province key to a map of city key to a list of county names.
	 */
	private SerMap sermap;
	/**
	 * Title of the picker field that opened the current popup; onItemClick matches it against
	 * titleArr to find which slot to write.
	 */
	private String chooseItem;
	/**
	 * Computed in the submit check from rows 11–13: "0", "1", or an interval of at least 10.
	 */
	private String takepic;//定时拍照分钟间隔
	private String showway;//亩数显示方式
	private String vhcid;
	/**
	 * Photo paths sent on submit, one per photo row 16–20; filled only when the submit button is
	 * handled.
	 */
	private String path1,path2,path3,path4,path5;
	/**
	 * Per-photo state read once in the constructor from keys "phone_sate116".."phone_sate120"; an
	 * empty value means no local photo is pending, so the server copy is downloaded.
	 */
	private String imaState1,imaState2,imaState3,imaState4,imaState5;
	/**
	 * Server copies of photos 1–5, written by download threads and read by getView once handler1
	 * triggers a refresh; each stays null until its download succeeds.
	 */
	private Bitmap bitmap1,bitmap2,bitmap3,bitmap4,bitmap5;
	private SharedPreferences jiben_share;
	private SharedPreferences.Editor jiben_editor;
	private SharedPreferences share_fuwuqi;
	/**
	 * Server base URL, used as a prefix for both photo downloads and the save request.
	 */
	private String fuwuqi_url;	
	/**
	 * Must run on a thread with a Looper, because the Handler fields are created with the
	 * no-argument constructor during field initialisation, before this body starts any download
	 * thread.
	 */
	public WntJiBenXinXiBaseAdapter(FrameLayout layout,SerMap sermap,Context mContext,String[] titleArr,String shurumoshi,
			List<String> jbxxList,MyClickListener mListener,String vhcid) {
		this.mContext = mContext;
		this.titleArr = titleArr;
		this.shurumoshi = shurumoshi;	
		this.jbxxList = jbxxList;
		this.layout = layout;
		this.mListener = mListener;
		this.sermap = sermap;
		this.vhcid = vhcid;
		// jbxxList may hold at most 22 entries; a longer list overflows shuruArr with an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < jbxxList.size(); i++) {
			shuruArr[i] = jbxxList.get(i);
		}
		SharedPreferences share = mContext.getSharedPreferences("wnt_phone_state", Context.MODE_PRIVATE); 
		// State keys are "phone_sate" plus 100 plus the row position, so row 16 maps to 116 and
		// row 20 to 120, the same scheme getView uses.
		imaState1 = share.getString("phone_sate"+(116), "");  
		imaState2 = share.getString("phone_sate"+(117), "");  
		imaState3 = share.getString("phone_sate"+(118), "");  
		imaState4 = share.getString("phone_sate"+(119), "");  
		imaState5 = share.getString("phone_sate"+(120), "");  
	
		//查询存储的基本信息
		jiben_share = mContext.getSharedPreferences("JiBenXinXi", Context.MODE_PRIVATE); 
		jiben_editor = jiben_share.edit();
		share_fuwuqi = mContext.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE); 
		fuwuqi_url = share_fuwuqi.getString("fuwuqi_url", null);

		//判断第几个文件并且加载图片
		if((imaState1.equals("")) && (!shuruArr[16].equals("")))
		{
			getImageBitmap(shuruArr[16], 1);
		}
		if((imaState2.equals("")) && (!shuruArr[17].equals("")))
		{
			getImageBitmap(shuruArr[17], 2);
		}
		if((imaState3.equals("")) && (!shuruArr[18].equals("")))
		{
			getImageBitmap(shuruArr[18], 3);
		}
		if((imaState4.equals("")) && (!shuruArr[19].equals("")))
		{
			getImageBitmap(shuruArr[19], 4);
		}
		if((imaState5.equals("")) && (!shuruArr[20].equals("")))
		{
			getImageBitmap(shuruArr[20], 5);
		}
		// Runs after the downloads start; they finish later on their own threads.
		initData();
	}

	/**
	 * Fills the display-mode choices and the province list once; later lists are built on demand
	 * in onClick.
	 */
	private void initData()
	{
		mushuList.add("指示灯版");
		mushuList.add("数码版");
		
		//获取省
		Set<Map.Entry<String,Map<String,List<String>>>> set = sermap.getMap().entrySet();  
        // Collects the top-level keys of the SerMap map in its iteration order as the province
        // choices.
        @SuppressWarnings("rawtypes")
        
		Iterator ii = set.iterator();  
        while(ii.hasNext()) 
        {  
            Map.Entry<String,Map<String,List<String>>> mm = (Map.Entry<String,Map<String,List<String>>>)ii.next();  
            shengList.add(mm.getKey());
        } 
        // An empty map still gives the picker one row, "请切换输入"; choosing it in onItemClick clears
        // the fields instead of storing the text.
        if(shengList.size() == 0)
        {
        	shengList.add("请切换输入");
        }
	}
	@Override
	public int getCount() {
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

	/**
	 * Inflates a new layout on every call and ignores convertView, so all listeners are attached
	 * again each time the list is rebuilt.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		switch (position) {
		// Plain text rows.
		case 0:
		case 1:
		case 2:
		case 9:
		case 10:
		case 13:
		case 15:
			view = LayoutInflater.from(mContext).inflate(R.layout.item_wntshuru,null );
			TextView title1 = (TextView)view.findViewById(R.id.item_wntshurufirsttext);
			title1.setText(titleArr[position]);
			
			final EditText edit1 = (EditText)view.findViewById(R.id.item_wntshuruedit);
			if(shuruArr[position] != null)
			{
				edit1.setText(shuruArr[position]);
			}
			// Leaving the field saves its text; entering it closes any open popup so it does not
			// cover the keyboard input.
			edit1.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						if(bottom_view != null)
						{
							removeBottomview();
						}
					}
					else
					{
						if(edit1.getText().toString() != null)
						{
							shuruArr[position] = edit1.getText().toString();
							jiben_editor.putString("jibenxinxi"+position, edit1.getText().toString());
							jiben_editor.commit();
						}
					}
				}
			});
			//改变输入框时存储基本信息
			edit1.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable editable) {

					if(edit1.getText().toString() != null)
					{
						shuruArr[position] = edit1.getText().toString();
						jiben_editor.putString("jibenxinxi"+position, edit1.getText().toString());
						jiben_editor.commit();
					}
				}
			});
			break;
		// Region rows: their behaviour depends on shurumoshi.
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// In picker mode the field is tagged with its title, and onClick uses that tag to
			// choose which list to show.
			if(shurumoshi.equals("选择输入"))
			{
				view = LayoutInflater.from(mContext).inflate(R.layout.item_wntxuanze,null );
				TextView title2 = (TextView)view.findViewById(R.id.item_wntxuanzefirsttext);
				title2.setText(titleArr[position]);
				
				EditText edit2 = (EditText)view.findViewById(R.id.item_wntxuanzeedit);
				edit2.setOnClickListener(this);
				edit2.setTag(titleArr[position]);
				if(shuruArr[position] != null)
				{
					edit2.setText(shuruArr[position]);
				}	
			}
			else if(shurumoshi.equals("手动输入"))
			{
				final EditText edit2;
				view = LayoutInflater.from(mContext).inflate(R.layout.item_wntshuru, null);
				TextView title2 = (TextView)view.findViewById(R.id.item_wntshurufirsttext);
				title2.setText(titleArr[position]);
				
				edit2 = (EditText)view.findViewById(R.id.item_wntshuruedit);
				if(shuruArr[position] != null)
				{
					edit2.setText(shuruArr[position]);
				}
				
				// Manual mode uses the same save-on-blur and save-on-edit logic as the plain text
				// rows, writing to the same slot and pref key.
				edit2.setOnFocusChangeListener(new OnFocusChangeListener() {
					
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus)
							{
								if(bottom_view != null)
								{
									removeBottomview();
								}
							}
							else
							{
								if(edit2.getText().toString() != null)
								{
									shuruArr[position] = edit2.getText().toString();	
									jiben_editor.putString("jibenxinxi"+position, edit2.getText().toString());
									jiben_editor.commit();
								}
							}
						}
					});
				
				//改变输入框时存储基本信息
				edit2.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable editable) {

						if(edit2.getText().toString() != null)
						{
							shuruArr[position] = edit2.getText().toString();
							jiben_editor.putString("jibenxinxi"+position, edit2.getText().toString());
							jiben_editor.commit();
						}
					}
				});
			}

			break;
		// Enables timed photos; the stored value is "选中" or "无选中", and submit maps an unchecked
		// box to takepic "0".
		case 11:
			view = LayoutInflater.from(mContext).inflate(R.layout.item_wntgouxuan,null );
			TextView title3 = (TextView)view.findViewById(R.id.item_wntgouxuanfirsttext);
			title3.setText(titleArr[position]);
			
			final CheckBox box1 = (CheckBox)view.findViewById(R.id.item_wntgouxuanbox);
			box1.setText("(勾选此项后定时拍照才有效,否则无效)");
			if(shuruArr[position].equals("选中"))
			{
				box1.setChecked(true);
			}
			else if(shuruArr[position].equals("无选中"))
			{
				box1.setChecked(false);
			}
			// Saves the new state and rebuilds the list so the rows draw from the updated slot.
			box1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(bottom_view != null)
					{
						removeBottomview();
					}
					if(isChecked)
					{
						shuruArr[11] = "选中";
						jiben_editor.putString("jibenxinxi11", "选中");
						jiben_editor.commit();
					}
					else
					{
						shuruArr[11] = "无选中";
						jiben_editor.putString("jibenxinxi11", "无选中");
						jiben_editor.commit();
					}
					//重新布局
					notifyDataSetChanged();
				}
			});
			break;
		// When checked, submit requires the interval in row 13; when unchecked (with row 11
		// checked), takepic becomes "1".
		case 12:
			view = LayoutInflater.from(mContext).inflate(R.layout.item_wntgouxuan,null );
			TextView title4 = (TextView)view.findViewById(R.id.item_wntgouxuanfirsttext);
			title4.setText(titleArr[position]);
			
			final CheckBox box2 = (CheckBox)view.findViewById(R.id.item_wntgouxuanbox);
			box2.setText("(不勾选此项,上午下午各拍一张;勾选后按下方设置的时间间隔定时拍照)");
			if(shuruArr[position].equals("选中"))
			{
				box2.setChecked(true);
			}
			else if(shuruArr[position].equals("无选中"))
			{
				box2.setChecked(false);
			}
			box2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(bottom_view != null)
					{
						removeBottomview();
					}
					if(isChecked)
					{
						shuruArr[12] = "选中";
						jiben_editor.putString("jibenxinxi12", "选中");
						jiben_editor.commit();
					}
					else
					{
						shuruArr[12] = "无选中";
						jiben_editor.putString("jibenxinxi12", "无选中");
						jiben_editor.commit();
					}
					//重新布局
					notifyDataSetChanged();
				}
			});
			break;
		// Display-mode picker; its fixed tag leads onClick to offer mushuList.
		case 14:
			view = LayoutInflater.from(mContext).inflate(R.layout.item_wntxuanze,null );
			TextView title5 = (TextView)view.findViewById(R.id.item_wntxuanzefirsttext);
			title5.setText(titleArr[position]);
			
			EditText edit5 = (EditText)view.findViewById(R.id.item_wntxuanzeedit);
			edit5.setOnClickListener(this);
			edit5.setTag("亩数显示方式");
			if(shuruArr[position] != null)
			{
				edit5.setText(shuruArr[position]);
			}
			break;

		// Photo rows: the button reflects the stored upload state and the image shows the local or
		// server copy.
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:			
			view = LayoutInflater.from(mContext).inflate(R.layout.item_wntpaizhao,null );
			//显示文字
			TextView title8 = (TextView)view.findViewById(R.id.item_wntpaizhaofirsttext);
			title8.setText(titleArr[position]);
			//设置按钮
			Button huoquzhaopian8 = (Button)view.findViewById(R.id.item_wntpaizhaoButton);
			SharedPreferences share = mContext.getSharedPreferences("wnt_phone_state", Context.MODE_PRIVATE); 
			// Same key scheme as the constructor, for example position 18 reads "phone_sate118".
			String xinxi = share.getString("phone_sate"+(100+position), "");  
			// An empty state means "拍照" (take a photo); "上传"/"重新上传" allow uploading; "上传成功" and
			// "上传中..." disable the button.
			if(xinxi.equals(""))
			{
				huoquzhaopian8.setText("拍照");
				huoquzhaopian8.setEnabled(true);
				huoquzhaopian8.setBackgroundResource(R.drawable.login_button_selector);
			}
			else if((xinxi.equals("上传")) || (xinxi.equals("重新上传")))
			{
				huoquzhaopian8.setText(xinxi);
				huoquzhaopian8.setEnabled(true);
				huoquzhaopian8.setBackgroundResource(R.drawable.login_button_selector2);
			}
			else if(xinxi.equals("上传成功"))
			{
				huoquzhaopian8.setText(xinxi);
				huoquzhaopian8.setEnabled(false);
				huoquzhaopian8.setBackgroundResource(R.color.person_grey_6);
			}
			else if(xinxi.equals("上传中..."))
			{
				huoquzhaopian8.setText(xinxi);
				huoquzhaopian8.setEnabled(false);
				huoquzhaopian8.setBackgroundResource(R.color.person_red_tran_66);
			}
			huoquzhaopian8.setTag("paizhao"+position);
			huoquzhaopian8.setOnClickListener(this);
			
			//显示图片
			final ImageView imageView8 = (ImageView)view.findViewById(R.id.item_wntpaizhaoImage);
			// Reloads the slot from prefs, because the photo path can be stored there from outside
			// this adapter, for example after the camera returns.
			shuruArr[position] = jiben_share.getString("jibenxinxi"+position, "");
			// With no pending local photo, the path is a server name, so the downloaded bitmap is
			// shown; it may still be null while its download is in flight.
			if(huoquzhaopian8.getText().toString().equals("拍照"))
			{
				if(!shuruArr[position].equals(""))
				{
					switch (position) {
					case 16:
						imageView8.setImageBitmap(bitmap1);
						break;
					case 17:
						imageView8.setImageBitmap(bitmap2);
						break;
					case 18:
						imageView8.setImageBitmap(bitmap3);
						break;
					case 19:
						imageView8.setImageBitmap(bitmap4);
						break;
					case 20:
						imageView8.setImageBitmap(bitmap5);
						break;
					default:
						break;
					}
				}
				else
				{
					imageView8.setImageResource(R.drawable.moren);
				}
			}
			else
			{
				if(!shuruArr[position].equals(""))
				{
					// Otherwise the slot holds a local file path, decoded on the UI thread each
					// time the row is drawn.
					Bitmap bitmap = BitmapFactory.decodeFile(shuruArr[position]);
					imageView8.setImageBitmap(bitmap);
				}
				else
				{
					imageView8.setImageResource(R.drawable.moren);
				}
			}
			// Passes whatever drawable is currently shown to the host for enlarging.
			imageView8.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.fangDaImageView(imageView8.getDrawable());
				}
			});
			break;
		// Password row: the text is saved like other fields, and the button triggers validation
		// and submit.
		case 21:
			//加载底布局
			view = LayoutInflater.from(mContext).inflate(R.layout.wntbottom,null );
			Button button20 = (Button)view.findViewById(R.id.wntbottom_button);
			button20.setTag("queding"+position);
			button20.setOnClickListener(this);
			
			final EditText edit20 = (EditText)view.findViewById(R.id.wntbottom_edit);
			if(shuruArr[position] != null)
			{
				edit20.setText(shuruArr[position]);
			}
			edit20.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						if(bottom_view != null)
						{
							removeBottomview();
						}
					}
					else
					{
						if(edit20.getText().toString() != null)
						{
							shuruArr[position] = edit20.getText().toString();
							jiben_editor.putString("jibenxinxi"+position, edit20.getText().toString());
							jiben_editor.commit();
						}
					}
				}
			});
			//改变输入框时存储基本信息
			edit20.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable editable) {

					if(edit20.getText().toString() != null)
					{
						shuruArr[position] = edit20.getText().toString();
						jiben_editor.putString("jibenxinxi"+position, edit20.getText().toString());
						jiben_editor.commit();
					}
				}
			});
			break;
		default:
			break;
		}
		return view;
	}
	@Override
	public void onClick(View v) {
		// Any click closes an open popup first, so at most one picker is on screen when a new one
		// is built.
		if(bottom_view != null)
		{
			removeBottomview();
		}
		
		String tag = (String)v.getTag();
		// Photo buttons: "拍照" asks the host to open the camera for that row; "上传"/"重新上传" hands the
		// row and its stored path to the host for upload; other labels do nothing.
		if(tag.equals("paizhao16"))
		{
			Button bb = (Button)v;
			if(bb.getText().equals("拍照"))
			{
				mListener.clickListener(16);
			}
			else
			{
				if(bb.getText().equals("上传") || bb.getText().equals("重新上传"))
				{
					mListener.uploadImage(16, shuruArr[16]);
				}
			}
		}
		else if(tag.equals("paizhao17"))
		{
			Button bb = (Button)v;
			if(bb.getText().equals("拍照"))
			{
				mListener.clickListener(17);
			}
			else
			{
				if(bb.getText().equals("上传") || bb.getText().equals("重新上传"))
				{
					mListener.uploadImage(17, shuruArr[17]);
				}
			}
		}		
		else if(tag.equals("paizhao18"))
		{
			Button bb = (Button)v;
			if(bb.getText().equals("拍照"))
			{
				mListener.clickListener(18);
			}
			else
			{
				if(bb.getText().equals("上传") || bb.getText().equals("重新上传"))
				{
					mListener.uploadImage(18, shuruArr[18]);
				}
			}
		}
		else if(tag.equals("paizhao19"))
		{
			Button bb = (Button)v;	
			if(bb.getText().equals("拍照"))
			{
				mListener.clickListener(19);
			}
			else
			{
				if(bb.getText().equals("上传") || bb.getText().equals("重新上传"))
				{
					mListener.uploadImage(19, shuruArr[19]);
				}
			}
		}
		else if(tag.equals("paizhao20"))
		{
			Button bb = (Button)v;
			
			if(bb.getText().equals("拍照"))
			{
				mListener.clickListener(20);
			}
			else
			{
				if(bb.getText().equals("上传") || bb.getText().equals("重新上传"))
				{
					mListener.uploadImage(20, shuruArr[20]);
				}
			}
		}
		else if(tag.equals("queding21"))
		{
			// Every rejection below hides the progress bar before returning, so the bar stays
			// visible only while the request runs.
			mListener.showProgressBar();
			if(shuruArr[21].length() == 0)
			{
				mListener.hideProgressBar();
				Toast.makeText(mContext, "口令不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(shuruArr[21].contains(" "))
			{
				mListener.hideProgressBar();
				Toast.makeText(mContext, "口令不能有空格", Toast.LENGTH_SHORT).show();
				return;
			}
			if(shuruArr[21].contains("\n"))
			{
				mListener.hideProgressBar();
				Toast.makeText(mContext, "口令不能换行", Toast.LENGTH_SHORT).show();
				return;
			}
			SharedPreferences passwordShare = mContext.getSharedPreferences("wnt_kouling", Context.MODE_PRIVATE); 
			String res = passwordShare.getString("kouling", ""); 
			// The password must equal one whitespace-separated token of the stored list; for
			// example, a stored "abc def" accepts "def" but not "ab".
			if(!java.util.Arrays.asList(res.split("\\s+")).contains(shuruArr[21]))
			{
				mListener.hideProgressBar();
				Toast.makeText(mContext, "口令不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			//读取服务器上的图片路径
			SharedPreferences path_share = mContext.getSharedPreferences("server_photo_path", Context.MODE_PRIVATE); 
			path1 = path_share.getString("server_photo_path16", "");
			path2 = path_share.getString("server_photo_path17", "");
			path3 = path_share.getString("server_photo_path18", "");
			path4 = path_share.getString("server_photo_path19", "");
			path5 = path_share.getString("server_photo_path20", "");
			SharedPreferences share = mContext.getSharedPreferences("wnt_phone_state", Context.MODE_PRIVATE); 
			String xinxi1 = share.getString("phone_sate116", "");  
			String xinxi2 = share.getString("phone_sate117", "");  
			String xinxi3 = share.getString("phone_sate118", "");  
			String xinxi4 = share.getString("phone_sate119", "");  
			String xinxi5 = share.getString("phone_sate120", "");  
			// Photos 1–4 are required: a server path wins; otherwise a slot value with no local
			// state is reused as an already-uploaded server name; a pending local photo or an
			// empty slot rejects the submit.
			if(path1.equals(""))
			{
				//服务器路径为空时改用已保存的路径
				if((xinxi1.equals("")) && (!shuruArr[16].equals("")))
				{
					path1 = shuruArr[16];
				}
				else
				{
					mListener.hideProgressBar();
					Toast.makeText(mContext, "没有上传机手与机械合影照片", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(path2.equals(""))
			{
				//服务器路径为空时改用已保存的路径
				if((xinxi2.equals("")) && (!shuruArr[17].equals("")))
				{
					path2 = shuruArr[17];
				}
				else
				{
					mListener.hideProgressBar();
					Toast.makeText(mContext, "没有上传机具犁刀照片", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(path3.equals(""))
			{
				//服务器路径为空时改用已保存的路径
				if((xinxi3.equals("")) && (!shuruArr[18].equals("")))
				{
					path3 = shuruArr[18];
				}
				else
				{
					mListener.hideProgressBar();
					Toast.makeText(mContext, "没有上传铅封照片", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(path4.equals(""))
			{
				//服务器路径为空时改用已保存的路径
				if((xinxi4.equals("")) && (!shuruArr[19].equals("")))
				{
					path4 = shuruArr[19];
				}
				else
				{
					mListener.hideProgressBar();
					Toast.makeText(mContext, "没有上传传感器照片", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The fifth photo is optional and keeps "" when nothing qualifies.
			if((path5.equals("")) && (xinxi5.equals("")) && (!shuruArr[20].equals("")))
			{
				path5 = shuruArr[20];
			}			
			//判断是否可以发送
			for(int i=0;i<16;i++)
			{
				if((i != 7) && (i != 8) && (i != 12) && (i != 13) && (i != 15))
				{
					if(i == 6)
					{
						// Row 6 passes when either slot 6 or slot 7 has text.
						if((shuruArr[6].equals("")) && (shuruArr[7].equals("")))
						{
							mListener.hideProgressBar();
							Toast.makeText(mContext, "乡镇或合作社有一个不为空", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else if(i == 11)
					{
						if(shuruArr[11].equals("无选中"))
						{
							takepic = "0";	
						}
						else if(shuruArr[12].equals("无选中"))
						{
							takepic = "1";
						}
						else
						{
							if(shuruArr[13].equals(""))
							{
								mListener.hideProgressBar();
								Toast.makeText(mContext, "定时拍照间隔为空", Toast.LENGTH_SHORT).show();
								return;
							}
							else
							{
								// An interval such as "15" gives takepic "15", and "5" is
								// rejected; non-numeric text makes parseInt throw
								// NumberFormatException here.
								int tt = Integer.parseInt(shuruArr[13]);
								if(tt < 10)
								{
									mListener.hideProgressBar();
									Toast.makeText(mContext, "拍照间隔不能小于10", Toast.LENGTH_SHORT).show();
									return;
								}
								takepic = ""+tt;
							}
						}
					}
					else if(i == 14)
					{
						if(shuruArr[14].equals(""))
						{
							mListener.hideProgressBar();
							Toast.makeText(mContext, "亩数显示方式为空", Toast.LENGTH_SHORT).show();
							return;
						}
						else
						{
							// Maps the two mushuList choices to "0" and "1" for the request.
							if(shuruArr[14].equals("指示灯版"))
							{
								showway = "0";
							}
							else if(shuruArr[14].equals("数码版"))
							{
								showway = "1";
							}
						}
					}
					else
					{
						if(shuruArr[i].equals(""))
						{
							mListener.hideProgressBar();
							Toast.makeText(mContext, titleArr[i]+"为空", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}

			//发送
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = fuwuqi_url + "NongJiXinXi.do";
					HttpPostRequest postRe = new HttpPostRequest(mContext);		
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "save"));
					params.add(new BasicNameValuePair("vhcid", vhcid));
					params.add(new BasicNameValuePair("phone", shuruArr[0]));
					params.add(new BasicNameValuePair("chezhu", shuruArr[1]));
					params.add(new BasicNameValuePair("chehao", shuruArr[2]));
					params.add(new BasicNameValuePair("sheng", shuruArr[3]));
					params.add(new BasicNameValuePair("shi", shuruArr[4]));
					params.add(new BasicNameValuePair("xian", shuruArr[5]));
					params.add(new BasicNameValuePair("xiang", shuruArr[6]));
					params.add(new BasicNameValuePair("hezuoshe", shuruArr[7]));
					params.add(new BasicNameValuePair("cun", shuruArr[8]));
					params.add(new BasicNameValuePair("yanse", shuruArr[9]));
					params.add(new BasicNameValuePair("pinpai", shuruArr[10]));
					params.add(new BasicNameValuePair("takepic", takepic));
					params.add(new BasicNameValuePair("showway", showway));
					params.add(new BasicNameValuePair("beizhu", shuruArr[15]));
					params.add(new BasicNameValuePair("photo_jixie", path1));
					params.add(new BasicNameValuePair("photo_lidao", path2));
					params.add(new BasicNameValuePair("photo_qianfeng", path3));
					params.add(new BasicNameValuePair("photo_sensor", path4));
					params.add(new BasicNameValuePair("photo_other", path5));
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "上传返回来的数据:"+result);
					try 
					{
						JSONObject obj = new JSONObject(result);
						// Success only when the JSON has a non-null "ztm" equal to "0"; any other
						// code, a missing field or unparsable text reports failure.
						if((obj.has("ztm")) && (!obj.isNull("ztm")))
						{
							if(obj.getString("ztm").equals("0"))
							{
								loadHandler1.sendEmptyMessage(3);
							}
							else
							{
								loadHandler2.sendEmptyMessage(4);
							}
						}
						else
						{
							loadHandler2.sendEmptyMessage(4);
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						loadHandler2.sendEmptyMessage(4);
					}
				}
			}).start();
		}
		else if(tag.equals("亩数显示方式"))
		{
			chooseItem = "亩数显示方式:";
			makeBottomView(mushuList);
		}
		else if(tag.equals("省:"))
		{
			chooseItem = "省:";
			makeBottomView(shengList);
		}
		else if(tag.equals("市:"))
		{
			chooseItem = "市:";
			shiList.clear();
			// Cities need a chosen province that exists in the map; otherwise the user is asked to
			// pick the level above first.
			if(!shuruArr[3].equals("")&&sermap.getMap().get(shuruArr[3])!=null)
			{
				//获取市
				Set<Map.Entry<String,List<String>>> set = sermap.getMap().get(shuruArr[3]).entrySet();  
		        @SuppressWarnings("rawtypes")
				Iterator ii = set.iterator();  
		        while(ii.hasNext()) 
		        {  
		        	@SuppressWarnings("unchecked")
					Map.Entry<String,List<String>> mm = (Map.Entry<String,List<String>>)ii.next();  
		        	shiList.add(mm.getKey());
		        } 
		        if(shiList.size() == 0)
		        {
		        	shiList.add("请切换输入");
		        }
		        makeBottomView(shiList);
			}
			else
			{
				Toast.makeText(mContext, "请先选择上一级", Toast.LENGTH_SHORT).show();
			}
		}
		else if(tag.equals("县:"))
		{
			chooseItem = "县:";
			xianList.clear();
			// Counties need both the province and the city keys present in the nested map.
			if(!shuruArr[4].equals("")&&sermap.getMap().get(shuruArr[3])!=null&&sermap.getMap().get(shuruArr[3]).get(shuruArr[4])!=null)
			{
				for(int i=0;i<sermap.getMap().get(shuruArr[3]).get(shuruArr[4]).size();i++)
				{
					xianList.add(sermap.getMap().get(shuruArr[3]).get(shuruArr[4]).get(i));
				}
				if(xianList.size() == 0)
				{
					xianList.add("请切换输入");
				}
		        makeBottomView(xianList);
			}
			else
			{
				Toast.makeText(mContext, "请先选择上一级", Toast.LENGTH_SHORT).show();
			}
		}
		else if(tag.equals("乡镇:"))
		{
			chooseItem = "乡镇:";
			xiangList.clear();
			xiangList.add("请切换输入");
	        makeBottomView(xiangList);
		}
		else if(tag.equals("合作社:"))
		{
			chooseItem = "合作社:";
			hezuosheList.clear();
			hezuosheList.add("请切换输入");
	        makeBottomView(hezuosheList);
		}
		else if(tag.equals("村:"))
		{
			chooseItem = "村:";
			cunList.clear();
			cunList.add("请切换输入");
	        makeBottomView(cunList);
		}
	}
	@SuppressLint("InflateParams")
	private void makeBottomView(List<String> list)
	{
		bottom_view = LayoutInflater.from(mContext).inflate(R.layout.bottomlistview,null );
		bottomListView = (ListView)bottom_view.findViewById(R.id.bottomlistview);
		bottomList = new ArrayList<String>();
		// bottomList ends up as the caller's own list object, so onItemClick reads the same
		// entries that were displayed.
		bottomList = list;
		bottomAdapter = new BottomListViewBaseAdapter(mContext, bottomList);
		bottomListView.setAdapter(bottomAdapter);	
		bottomListView.setOnItemClickListener(this);
		
		//底布局位置
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layout.addView(bottom_view, params);
	}
	/**
	 * Detaches the popup and drops the references; callers check bottom_view first, since it is
	 * null whenever no popup is shown.
	 */
	private void removeBottomview()
	{
		layout.removeView(bottom_view);
		bottom_view = null;
		bottomListView = null;
		bottomList = null;
		bottomAdapter = null;
	}
	
	/**
	 * Relies on chooseItem having been set by the onClick that opened this popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		for(int i=0;i<titleArr.length;i++)
		{
			// Finds the row whose title matches the opened picker; for the display-mode picker
			// chooseItem is "亩数显示方式:", so it matches only if titleArr[14] carries that exact text.
			if(chooseItem.equals(titleArr[i]))
			{
				if(bottomList.get(position).equals("请切换输入"))
				{
					// The clearing entry empties this level and every level below it up to slot 8.
					for(int j=i;j<9;j++)
					{
						jiben_editor.putString("jibenxinxi"+j, "");
						shuruArr[j] = "";
					}
					jiben_editor.commit();
					notifyDataSetChanged();
				}
				else
				{
					shuruArr[i] = bottomList.get(position);
					jiben_editor.putString("jibenxinxi"+i, bottomList.get(position));
					// A real choice clears the dependent levels; for example, picking a province
					// at slot 3 empties slots 4–8, so a stale city or county cannot stay paired
					// with a new province. For slot 14 the loop does not run.
					for(int j=i+1;j<9;j++)
					{
						jiben_editor.putString("jibenxinxi"+j, "");
						shuruArr[j] = "";
					}
					jiben_editor.commit();
					notifyDataSetChanged();
				}
				break;
			}
		}
		
		removeBottomview();	
	}

	/**
	 * 切换选择输入与手动输入
	 */
	public void shuruClick() {

		if(bottom_view != null)
		{
			removeBottomview();
		}
		if(shurumoshi.equals("选择输入"))
		{
			shurumoshi = "手动输入";
		}
		else
		{
			shurumoshi = "选择输入";
		}
		notifyDataSetChanged();	
	}
	/**
	 * Host callbacks: open the camera for a row, upload a row's photo, show or hide progress, and
	 * enlarge a drawable.
	 */
	public interface MyClickListener{ 
		public void clickListener(int position);
		public void uploadImage(final int index,final String path);
		public void showProgressBar();
		public void hideProgressBar();
		public void fangDaImageView(Drawable jjImage);
	}
	/**
	 * Index 1–5 selects which bitmap field receives the result; the worker thread only writes the
	 * field and posts to a handler, which refreshes the list on the adapter's thread.
	 */
	private void getImageBitmap(final String path,final int index)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				URL url = null;
				try 
				{
					String fuwuqi_url_photo;
					fuwuqi_url_photo = fuwuqi_url + "photos/" + path;
					url = new URL(fuwuqi_url_photo);		
	    	   	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	    	   	    // 8000 ms limits only the connection phase; reading the body has no timeout
	    	   	    // set.
	    	   	    conn.setConnectTimeout(8000);
	    	   	    conn.setRequestMethod("GET");
	    	   	    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
	    	   	    {
	    	   	    	InputStream ins = conn.getInputStream();
	    	   	    	Bitmap bb = BitmapFactory.decodeStream(ins);	
	    	   	    	switch (index) {
	    	   	    	case 1:
	                    	bitmap1 = bb;
	                    	handler1.sendEmptyMessage(1);
							break;
	    	   	    	case 2:
	                    	bitmap2 = bb;
	                    	handler1.sendEmptyMessage(1);
							break;
	    	   	    	case 3:
	                    	bitmap3 = bb;
	                    	handler1.sendEmptyMessage(1);
							break;
	    	   	    	case 4:
	                    	bitmap4 = bb;
	                    	handler1.sendEmptyMessage(1);
							break;
	    	   	    	case 5:
						   	bitmap5 = bb;
						   	handler1.sendEmptyMessage(1);
							break;
						default:
							break;
						}
	    	   	    	
	    	   	    }
	    	   	    else
	    	   	    {
	    	   	    	// Non-200 replies show an error toast; IOExceptions are only printed, so a
	    	   	    	// failed connection leaves the image unchanged with no message.
	    	   	    	handler2.sendEmptyMessage(2);
	    	   	    }
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}				
			}
		}).start();
	}
	//上传结果的handler
	private Handler loadHandler1 = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			mListener.hideProgressBar();
			Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Submit failure from any cause: hides progress and asks the user to retry.
	 */
	private Handler loadHandler2 = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			mListener.hideProgressBar();
			Toast.makeText(mContext, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	//刷新图片的handler
	private Handler handler1 = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			notifyDataSetChanged();
	    };
	};
	//图片请求失败的handler
	private Handler handler2 = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			Toast.makeText(mContext, "图片请求有误", Toast.LENGTH_SHORT).show();
	    };
	};
}
