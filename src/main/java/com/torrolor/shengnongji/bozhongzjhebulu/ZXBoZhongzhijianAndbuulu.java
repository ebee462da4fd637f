/*
 * Lets the user upload a quality check of a sown plot, with an optional back-fill mode for extra
 * data. onCreate reads the server base address and work settings from shared preferences and the
 * plot id, coordinates and mode flag from the launching Intent, then shows the extra input rows
 * only in back-fill mode. Tapping the upload text checks the network, validates the fields, shows
 * a dark overlay with a progress bar and posts one JSON form on a background thread. The reply
 * comes back through three Handlers, each of which hides the overlay and shows a toast.
 */
package com.torrolor.shengnongji.bozhongzjhebulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both title views, the back image and the upload text, and tells them apart by
 * view id.
 */
public class ZXBoZhongzhijianAndbuulu extends Activity implements View.OnClickListener
{
	
	private TextView biaotiText,rightText; //标题和右侧的上传按钮
	private ImageView blackImage; //点击返回的图片
	/**
	 * The request address is fuwuqi_url followed directly by this path, with no separator added,
	 * so the stored base must already end where the path should begin.
	 */
	private String fuwuqi_url,upxinxi_url="DeepAreaCheck.do"; //服务器的地址和上传信息的地址
	private String uStr; //用户的编号
	private String xZuoYeLeixing; //选择的作业类型
	private String xZJF; //选中的zjf
	private EditText edit_mushu; //实际亩数
	private EditText edit_zuoyetime; //作业时间
	private EditText edit_bozhongshendu; //播种深度
	private String chuan_lat=null,chuan_lng=null; //传过来的经纬度
	private String chuan_dkid; //传过来的地块的编号
	private LinearLayout linearLay1,linearLay2,linearLay3,linearLay4; //补录时显示的布局
	private EditText edit_bcsm; //补充说明
	private TextView text_zuoyetime; //作业的时间
	private EditText edit_changdu; //测量的长度
	private EditText edit_kuandu; //测量的宽度
	private EditText edit_phone; //上报人的手机号码
	private View blackView; //上传信息的时候 黑色的背景
	private ProgressBar proBar; //上传过程的进度
	private String chuan_biaozhi; //传过来的标志
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before setContentView, or the window will not
		// accept it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bozhongzhijian);
		
		// Missing preference entries default to the empty string, so with no stored base the
		// request address is just the relative path.
		SharedPreferences urlSh=getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE);
		fuwuqi_url=urlSh.getString("fuwuqi_url", "");
    	SharedPreferences userShp=getSharedPreferences("userid", Activity.MODE_PRIVATE);
    	uStr=userShp.getString("userid", "");
    	
    	SharedPreferences zuoyeSh=getSharedPreferences("mokuai", Activity.MODE_PRIVATE);
    	xZuoYeLeixing=zuoyeSh.getString("mokuai", "");
    	SharedPreferences zjfShp=getSharedPreferences("xuanZJF", Activity.MODE_PRIVATE);
    	xZJF=zjfShp.getString("zjf", "");
    	
		// biaozhi sets the mode. With "renwu" the screen gets the check-only title. With "bulu" it
		// gets the back-fill title and extra rows. Any other value gets the back-fill title, no
		// extra rows and bulu "0" in the upload.
		Intent ii=getIntent();
		chuan_lat=ii.getStringExtra("lat");
		chuan_lng=ii.getStringExtra("lng");
		chuan_dkid=ii.getStringExtra("dkid");
		chuan_biaozhi=ii.getStringExtra("biaozhi");
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		if(chuan_biaozhi.equals("renwu"))
		{
			biaotiText.setText("播种地块质检");
		}else{
			biaotiText.setText("播种地块补录及质检");
		}

		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(ZXBoZhongzhijianAndbuulu.this);
		rightText=(TextView)findViewById(R.id.biaoti_title_right);
		rightText.setText("上传");
		rightText.setOnClickListener(ZXBoZhongzhijianAndbuulu.this);
		//如果是补录的情况
		if(chuan_biaozhi.equals("bulu"))
		{
			// These fields are looked up only in back-fill mode and stay null otherwise. That is
			// why each later read of them sits behind the same "bulu" check.
			linearLay1=(LinearLayout)findViewById(R.id.bozhongzhijian_layout_linear1);
			linearLay2=(LinearLayout)findViewById(R.id.bozhongzhijian_layout_linear2);
			linearLay3=(LinearLayout)findViewById(R.id.bozhongzhijian_layout_linear3);
			linearLay4=(LinearLayout)findViewById(R.id.bozhongzhijian_layout_linear4);		
			text_zuoyetime=(TextView)findViewById(R.id.bozhongzhijian_text_zuoyetime);
			edit_zuoyetime=(EditText)findViewById(R.id.bozhongzhijian_edit_zuoyetime);
			edit_changdu=(EditText)findViewById(R.id.bozhongzhijian_edit_changdu);
			edit_kuandu=(EditText)findViewById(R.id.bozhongzhijian_edit_kuandu);
			edit_phone=(EditText)findViewById(R.id.bozhongzhijian_edit_phone);
			edit_mushu=(EditText)findViewById(R.id.bozhongzhijian_edit_mushu);

			linearLay1.setVisibility(View.VISIBLE);
			linearLay2.setVisibility(View.VISIBLE);
			linearLay3.setVisibility(View.VISIBLE);
			linearLay4.setVisibility(View.VISIBLE);
			text_zuoyetime.setVisibility(View.VISIBLE);
			edit_zuoyetime.setVisibility(View.VISIBLE);
		}
		// Depth, remarks, overlay and progress bar are present in every mode.
		edit_bozhongshendu=(EditText)findViewById(R.id.bozhongzhijian_edit_shendu);
		edit_bcsm=(EditText)findViewById(R.id.bozhongzhijian_edit_bcsm);
		blackView=findViewById(R.id.bozhongzhijian_blackview);
		proBar=(ProgressBar)findViewById(R.id.bozhongzhijian_probar);		
	}

	/**
	 * Validation stops at the first bad field and shows one toast per tap. The order is network,
	 * then length, width, phone, area and time in back-fill mode, and finally depth.
	 */
	@Override
	public void onClick(View vv)
	{
		int id=vv.getId();
		if(id==R.id.biaoti_titleblack_image)
		{
			finish();
		}else if(id==R.id.biaoti_title_right)
		{
			//先判断网络
			if(!isNetConnected(ZXBoZhongzhijianAndbuulu.this))
			{
				Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}		
			//补录的情况
			if(chuan_biaozhi.equals("bulu"))
			{
				// Each back-fill field is rejected if it is empty or holds a space or a newline
				// anywhere. For example, "12 5" fails, while "12.5" passes, and a tab is not
				// checked.
				if(edit_changdu.getText().toString().length()==0||edit_changdu.getText().toString().contains(" ")||edit_changdu.getText().toString().contains("\n"))
				{
					Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_kuandu.getText().toString().length()==0||edit_kuandu.getText().toString().contains(" ")||edit_kuandu.getText().toString().contains("\n"))
				{
					Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_phone.getText().toString().length()==0||edit_phone.getText().toString().contains(" ")||edit_phone.getText().toString().contains("\n"))
				{
					Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_mushu.getText().toString().length()==0||edit_mushu.getText().toString().contains(" ")||edit_mushu.getText().toString().contains("\n"))
				{
					Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}	
				if(edit_zuoyetime.getText().toString().length()==0||edit_zuoyetime.getText().toString().contains(" ")||edit_zuoyetime.getText().toString().contains("\n"))
				{
					Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "作业时间不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}	
			}
			//判断播种深度
			if(edit_bozhongshendu.getText().toString().contains(" ")||edit_bozhongshendu.getText().toString().contains("\n"))
			{
				Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "播种深度不能有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}	
			
			// The overlay is shown before the thread starts, and each result handler hides it
			// again.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			uplodData();
		}	
	}

	//上传信息
	private void uplodData()
	{
		// The HTTP post runs off the UI thread. Results return through Handlers that were created
		// as fields while the activity was built on the main thread, so their handleMessage can
		// touch views.
		new Thread(new Runnable()
		{	
			@Override
			public void run()
			{
				String all_url=fuwuqi_url+upxinxi_url;
				// Top level holds the work type, the selected zjf, bulu as "1" or "0", the plot id
				// under alias, and the nested zhijian object.
				JSONObject obj=new JSONObject();
				try
				{
					obj.put("zuoye",xZuoYeLeixing);
					obj.put("zjf",xZJF);
					if(chuan_biaozhi.equals("bulu"))
					{
						obj.put("bulu","1");
					}else{
						obj.put("bulu","0");
					}
					obj.put("alias",chuan_dkid);
					
					JSONObject obj2=new JSONObject();
					obj2.put("bozhongdeep",edit_bozhongshendu.getText().toString());
					// The coordinates come from Intent extras and may be null. org.json drops a
					// key when put is given null, so the server then receives no lat or lng.
					obj2.put("lat", chuan_lat);
					obj2.put("lng", chuan_lng);
					obj2.put("bcsm", edit_bcsm.getText().toString());
					if(chuan_biaozhi.equals("bulu"))
					{
						obj2.put("bululength", edit_changdu.getText().toString());
						obj2.put("buluwidth", edit_kuandu.getText().toString());
						obj2.put("buluphone", edit_phone.getText().toString());
						obj2.put("buluarea", edit_mushu.getText().toString());
						obj2.put("buludotime",edit_zuoyetime.getText().toString());
					}
					
					obj.put("zhijian",obj2);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}		
		        // The server gets two form fields: the method name m=checkcommon and the whole
		        // JSON object as text under json.
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("m","checkcommon"));
		        params.add(new BasicNameValuePair("json",obj.toString()));
		        HttpPostRequest postRe=new HttpPostRequest(ZXBoZhongzhijianAndbuulu.this);
		        String result=postRe.httpPostRequest(all_url,params);
		        MyLog.e("tag", "结果:"+result);      
		        // A null result from HttpPostRequest is handled as its own case, with a retry
		        // message, before any parsing is tried.
		        if(result==null)
		        {
		        	handler_null.sendEmptyMessage(0);
		        	return;
		        }
		        try
				{
					JSONObject reobj=new JSONObject(result);
					// A JSON reply that lacks ztm is reported the same way as an unparseable one,
					// through handler_ztm.
					if(!reobj.has("ztm"))
					{
						handler_ztm.sendEmptyMessage(1);
						return;
					}
					String ztm=reobj.getString("ztm");
					// The status code travels to the UI thread as the Message obj and is cast back
					// to String in handler_data.
					Message mess=new Message();
					mess.obj=ztm;
					handler_data.sendMessage(mess);
				} catch (JSONException e)
				{
					// A reply that is not valid JSON is logged and treated like a reply without
					// ztm, so handler_ztm clears the overlay and tells the user.
					e.printStackTrace();
					handler_ztm.sendEmptyMessage(1);
				}

			}
		}).start();		
	}
	
    /**
     * Runs when the post returned null: it clears the overlay and asks the user to upload again,
     * leaving the screen open.
     */
    private Handler handler_null=new Handler()
    {
    	@Override
    	public void handleMessage(Message messss)
    	{
    		blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
    	}
    };	
    
    /**
     * Runs for a reply that has no ztm or is not valid JSON; the overlay is cleared and the inputs
     * stay for a retry.
     */
    private Handler handler_ztm=new Handler()
    {
    	@Override
    	public void handleMessage(Message messss)
    	{
    		blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
    	}
    };	
     
    /**
     * Compares ztm against four listed codes, and each shows its own message and keeps the screen.
     * "0" shows success and finishes the activity. Any other value is shown inside the failure
     * toast, e.g. "123" gives "ztm为:123,上传失败".
     */
    private Handler handler_data=new Handler()
    {
    	@Override
    	public void handleMessage(Message messss)
    	{
    		blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		String ztm=(String)messss.obj;
    		if(ztm.equals("099001"))
    		{
    			Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "地块不存在", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		if(ztm.equals("001101"))
    		{
    			Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "用户登录超时", Toast.LENGTH_SHORT).show();
    			return;
    		}	
    		if(ztm.equals("000103"))
    		{
    			Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "参数错误", Toast.LENGTH_SHORT).show();
    			return;
    		}	
    		if(ztm.equals("000102"))
    		{
    			Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "无效访问", Toast.LENGTH_SHORT).show();
    			return;
    		}	
    		if(ztm.equals("0"))
    		{
    			Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "上传成功", Toast.LENGTH_SHORT).show();
    			finish();
    		}else{
    			Toast.makeText(ZXBoZhongzhijianAndbuulu.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
    		}

    	}
    }; 
	
    //判断网络连接的状态
	public boolean isNetConnected(Context context) 
	{
		// Returns false for a null context, no active network, or a network that is not connected.
		// Only a connected network returns its isAvailable result.
		if (context != null) 
		{
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) 
			{
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
}
