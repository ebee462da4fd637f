/*
 * Lists a vehicle's usage records and lets the user add one. The server URL, user ID and vehicle
 * ID arrive in the launching Intent. onCreate binds an adapter to dataList and, if online,
 * httpData POSTs to ShiYongJiLu.do on a worker thread. Parsed rows return to the main thread
 * through handler_ztmzq, which appends them and refreshes the list; each error outcome hides the
 * loading overlay and shows a toast. The add button opens NongJiGuanSYJLXinZengActivity with
 * request code 10, and a result code of 10 clears the list and requests it again.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.NongJiGuanLiSYJLBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
农机管理:使用记录表
 */

public class NongJiGuanLiSYJLActivity extends Activity {
    // 数据
    private String chuan_fuwuqiurl; //从上一页传过来的,服务器地址
    /**
     * Sent as the POST field u and passed unchanged to the add screen.
     */
    private String chuan_uid; //传过来的uid
    /**
     * Sent as the POST field carid and passed unchanged to the add screen.
     */
    private String chuan_id; // 传过来的车ID

    /**
     * This same instance is handed to the adapter, so it is changed in place with clear and
     * addAll, never replaced. Each row holds six strings: vehicle name, operator, start time, end
     * time, job type, crop type.
     */
    private List<List<String>> dataList;//数据源

    // 页面控件
    private TextView biaotiText;//标题,自定义
    private ImageView blackImage;//黑色按钮
    private ImageView rightImage;// 右侧按钮，增加按钮
    private ListView mListView;//列表
    private NongJiGuanLiSYJLBaseAdapter mAdapter;//列表适配器

    private View blackView;//黑色背景
    private ProgressBar proBar;//加载动画

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉头部
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nongjiguanlisyjl);

        Intent ii=getIntent();
        chuan_fuwuqiurl=ii.getStringExtra("url");
        chuan_uid=ii.getStringExtra("uid");
        chuan_id=ii.getStringExtra("id");

        biaotiText = (TextView) findViewById(R.id.biaoti_title);// 标题
        biaotiText.setText("使用记录");

        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);// 黑色按钮
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                finish();
            }
        });

        rightImage=(ImageView)findViewById(R.id.biaoti_title_right);// 增加按钮
        rightImage.setImageResource(R.drawable.xialatu);
        rightImage.setOnClickListener(new View.OnClickListener() {
//			增加按钮,点击事件
            @Override
            public void onClick(View view) {
                // Forwards the same three values. Request code 10 is the one onActivityResult
                // checks.
                Intent ii=new Intent(NongJiGuanLiSYJLActivity.this,NongJiGuanSYJLXinZengActivity.class);
                ii.putExtra("url",chuan_fuwuqiurl);
                ii.putExtra("uid",chuan_uid);
                ii.putExtra("id",chuan_id);
                startActivityForResult(ii,10);
            }
        });

        dataList=new ArrayList<List<String>>();

        blackView=findViewById(R.id.nongjiguanlisyjl_blackview);// 黑色背景
        proBar=(ProgressBar)findViewById(R.id.nongjiguanlisyjl_probar);// 加载动画

        mListView=(ListView)findViewById(R.id.nongjiguanlisyjl_listView);
        mAdapter=new NongJiGuanLiSYJLBaseAdapter(this,dataList);
        mListView.setAdapter(mAdapter);

        // When offline, only a toast is shown and no request is made.
        if(!isNetConnected(NongJiGuanLiSYJLActivity.this)){
            Toast.makeText(NongJiGuanLiSYJLActivity.this,"请连接网络",Toast.LENGTH_LONG).show();
            return;
        }

        httpData();
    }

    /* -----  网络请求方法,自定义  ----- */
    // 请求地址,POST请求
    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The POST body carries m=list, u=user ID and carid=vehicle ID.
                String allUrl=chuan_fuwuqiurl+"ShiYongJiLu.do";
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m","list"));
                params.add(new BasicNameValuePair("u",chuan_uid));
                params.add(new BasicNameValuePair("carid",chuan_id));
                HttpPostRequest postRe=new HttpPostRequest(NongJiGuanLiSYJLActivity.this);
                String result=postRe.httpPostRequest(allUrl,params);
                MyLog.e("tag","--"+result);
                // An empty result, like the ztm error branches below, hides the overlay and shows a
                // toast.
                if(result==null||result.length()==0){//页面加载时候
                    handler_null.sendEmptyMessage(0);return;
                }
                try {
                    JSONObject obj=new JSONObject(result);
                    String ztm=obj.getString("ztm");
                    // "000103" is checked before the general non-"0" test so it gets its own
                    // message. Any other non-"0" code travels in msg.obj and is shown after
                    // "ztm为".
                    if(ztm.equals("000103")){//参数错误
                        handler_ztmcanshu.sendEmptyMessage(2);return;
                    }
                    if(!ztm.equals("0")){//其他ztm
                        Message mess=new Message();
                        mess.obj=ztm;
                        handler_ztmother.sendMessage(mess);return;
                    }

                    // An empty data array yields zero rows. handler_ztmzq still hides the overlay,
                    // and the list stays empty without a toast.
                    JSONArray arr=obj.getJSONArray("data");
                    int arrLengh=arr.length();
                    List<List<String>> rows=new ArrayList<List<String>>();
                    for(int i=0;i<arrLengh;i++){
                        JSONObject obj2=arr.getJSONObject(i);
                        List<String> ll=new ArrayList<String>();
                        ll.add(obj2.getString("name"));//车名
                        ll.add(obj2.getString("syr"));//操作人
                        ll.add(obj2.getString("begintime"));//开始
                        ll.add(obj2.getString("endtime"));//停止
                        ll.add(obj2.getString("zylxName"));//作业类型
                        ll.add(obj2.getString("zwzlName"));//作物种类
                        // Rows are collected on the worker thread. They are appended to dataList
                        // and the adapter is notified on the main thread, by handler_ztmzq.
                        rows.add(ll);
                    }
                    // what is set to 1 but handler_ztmzq does not read it; the rows travel in obj.
                    Message okMess=new Message();
                    okMess.what=1;
                    okMess.obj=rows;
                    handler_ztmzq.sendMessage(okMess);return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error posts a Runnable to handler_null's queue, so the UI update
                    // runs on the main thread without going through handleMessage, and shows a
                    // format-error message.
                    handler_null.post(new Runnable() {
                        @Override
                        public void run() {
                            blackView.setVisibility(View.GONE);
                            proBar.setVisibility(View.GONE);
                            Toast.makeText(NongJiGuanLiSYJLActivity.this,"返回数据格式错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Handlers are created at field initialisation on the main thread, so their handleMessage runs
     * on the UI thread.
     */
    private Handler handler_null=new Handler(){//页面加载时候
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiGuanLiSYJLActivity.this,"返回数据为null,请重新查看",Toast.LENGTH_SHORT).show();
        }
    };
    private Handler handler_ztmzq=new Handler(){//ztm正确
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

            @SuppressWarnings("unchecked")
            List<List<String>> rows=(List<List<String>>)msg.obj;
            // Appends to the existing rows. A reload avoids duplicates only because
            // onActivityResult clears dataList before calling httpData.
            dataList.addAll(rows);
            mAdapter.notifyDataSetChanged();
        }
    };
    private Handler handler_ztmcanshu=new Handler(){//ztm为参数错误
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiGuanLiSYJLActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
        }
    };
    private Handler handler_ztmother=new Handler(){//ztm为其他,非参数错误,非一,二
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String ztm=(String)msg.obj;
            Toast.makeText(NongJiGuanLiSYJLActivity.this,"ztm为"+ztm,Toast.LENGTH_SHORT).show();
        }
    };

    // 增加结果监听函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 with result code 10 triggers a reload, so a cancelled add screen
        // leaves the list as it is. The overlay is shown and stale rows are cleared before the new
        // request.
        if(requestCode==10&&resultCode==(10)){
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);
            dataList.clear();
            mAdapter.notifyDataSetChanged();
            httpData();
        }
    }

    // 判断网络网络状态
    public boolean isNetConnected(Context context) {
        // True only when an active network exists and is both connected and available; a null
        // context gives false.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
