/*
 * Shows a list of inspection records fetched from a server for either a vehicle or a plot, lets
 * the user filter them by keyword, and opens a detail screen when a row is tapped. onCreate reads
 * the server addresses and user id from shared preferences and the lx and zuoye intent extras,
 * then loads data through httpData if a network is up. httpData posts the request on a background
 * thread and reports through one of three Handlers, which run on the main thread, hide the overlay
 * and progress bar, and on success replace dataList and refresh the adapter. Each row is a
 * three-string list of timemark, xingming and id, and onItemClick reads index 2 as the record id.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.adapter.ZhiJianJiLuLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiJianXinJiLuLieBiaoActivity extends Activity implements OnClickListener,OnItemClickListener {

    private ImageView blackImage;
    private TextView biaotiText;
    private Button bu_sousuo;
    private EditText edit_sousuo;
    private ListView listView;
    private String fuwuqi_url;
    /**
     * Appended to fuwuqi_url (taken from PublicClass) to form the endpoint URL in httpData.
     */
    private String bufen_url="NZhijian.do";

    private View blackView;
    private ProgressBar proBar;
    /**
     * Read from shared preferences and sent to the server as the host_url parameter, not used as
     * the request address.
     */
    private String fuwuqi_qi_url;
    private String uid_rgzj;

    /**
     * "1" selects vehicle mode, which uses vhcid; "2" selects plot mode, which uses alias and
     * biaozhi; any other value fills neither.
     */
    private String chuan_lx;
    /**
     * Work type code: "1", "8" and "2" each open a dedicated detail screen, and every other value
     * opens a generic one that also receives the code.
     */
    private String chuan_zuoye;

    private String chuan_vhcid;

    private String chuan_alias;
    private String chuan_bz;
    /**
     * Starts empty, so the first load sends an empty key; only the search button changes it.
     */
    private String sousuoStr = "";


    private ZhiJianJiLuLieBiaoBaseAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so it is only modified in place
     * (clear/addAll) and only on the main thread.
     */
    private List<List<String>> dataList;
    /**
     * Used when the response is null or empty, or when JSON parsing fails.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ZhiJianXinJiLuLieBiaoActivity.this,"返回数据为null",
                    Toast.LENGTH_LONG).show();}};

    /**
     * Used when the response has no ztm field or ztm is anything other than "0".
     */
    private Handler handler_ztm = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ZhiJianXinJiLuLieBiaoActivity.this,"返回ztm不为0",
                    Toast.LENGTH_LONG).show();}};
    /**
     * msg.obj holds the rows built on the worker thread; copying them into dataList keeps the
     * adapter's reference valid.
     */
    private Handler handler_suc = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            dataList.clear();
            dataList.addAll((List<List<String>>) msg.obj);
            mAdapter.notifyDataSetChanged();
            if (dataList.size() == 0) {
                Toast.makeText(ZhiJianXinJiLuLieBiaoActivity.this, "无质检记录",
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window. FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhijianjiluliebiao);

        SharedPreferences spzj=getSharedPreferences("fuwuqi_name_url",Activity.MODE_PRIVATE);
        fuwuqi_qi_url=spzj.getString("fuwuqi_url","");

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        SharedPreferences sp_login = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
        uid_rgzj = sp_login.getString("userid", "");

        Intent ii = getIntent();
        // The intent must carry lx and zuoye: both are compared with equals later, so a missing
        // extra throws NullPointerException.
        chuan_lx=ii.getStringExtra("lx");
        chuan_zuoye=ii.getStringExtra("zuoye");

        if(chuan_lx.equals("1")){
            chuan_vhcid=ii.getStringExtra("vhcid");
        }else if(chuan_lx.equals("2")){
            chuan_alias=ii.getStringExtra("alias");
            chuan_bz=ii.getStringExtra("biaozhi");
        }

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("质检记录");

        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);

        blackView=findViewById(R.id.zhijianjiluliebiao_blackview);
        proBar=(ProgressBar)findViewById(R.id.zhijianjiluliebiao_probar);

        edit_sousuo=(EditText)findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
        bu_sousuo=(Button)findViewById(R.id.zhijianjiluliebiao_button);
        bu_sousuo.setOnClickListener(this);

        listView=(ListView)findViewById(R.id.zhijianjiluliebiao_listview);
        listView.setOnItemClickListener(this);
        dataList = new ArrayList<List<String>>();
        mAdapter = new ZhiJianJiLuLieBiaoBaseAdapter(this,dataList);
        listView.setAdapter(mAdapter);

        // With no network no request is made and the list stays empty until the search button is
        // used.
        if(!isNetConnected(ZhiJianXinJiLuLieBiaoActivity.this)){
            Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
        }else{
            httpData();
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            case R.id.zhijianjiluliebiao_button:
                if(!isNetConnected(ZhiJianXinJiLuLieBiaoActivity.this)){
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
                }else{
                    // Only a zero-length entry is rejected; whitespace is not trimmed, so "  " is
                    // sent as the key.
                    if(edit_sousuo.getText().toString().length()==0){
                        Toast.makeText(this, "请输入关键信息", Toast.LENGTH_LONG).show();
                    }else{
                        blackView.setVisibility(View.VISIBLE);
                        proBar.setVisibility(View.VISIBLE);
                        sousuoStr = edit_sousuo.getText().toString();
                        // Clearing first empties the list while the search runs; the result
                        // replaces the rows when it arrives.
                        dataList.clear();
                        mAdapter.notifyDataSetChanged();
                        httpData();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Routes on zuoye first, then lx; an lx other than "1" or "2" opens nothing.
        if(chuan_zuoye.equals("1")){
            if(chuan_lx.equals("1")){
                Intent iinj=new Intent(ZhiJianXinJiLuLieBiaoActivity.this,NongJiShenSongXinZhiJianJiLuXiangQingActivity.class);
                // Index 2 is the record id stored as a string by httpData, e.g. an id of 57
                // arrives here as "57".
                iinj.putExtra("id",dataList.get(position).get(2));
                iinj.putExtra("vhcid", chuan_vhcid);
                startActivity(iinj);
            }else  if(chuan_lx.equals("2")){
                Intent	iidk = new    Intent(ZhiJianXinJiLuLieBiaoActivity.this, DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.class);
                iidk.putExtra("id",dataList.get(position).get(2));
                iidk.putExtra("dkid",chuan_alias);
                iidk.putExtra("bz",chuan_bz);
                startActivity(iidk);
            }
        }else if(chuan_zuoye.equals("8")){
            if(chuan_lx.equals("1")){
                Intent iinj=new Intent(ZhiJianXinJiLuLieBiaoActivity.this,NongJiShenGengXinZhiJianJiLuXiangQingActivity.class);
                iinj.putExtra("id",dataList.get(position).get(2));
                iinj.putExtra("vhcid", chuan_vhcid);
                startActivity(iinj);
            }else  if(chuan_lx.equals("2")){
                Intent	iidk = new    Intent(ZhiJianXinJiLuLieBiaoActivity.this, DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.class);
                iidk.putExtra("id",dataList.get(position).get(2));
                iidk.putExtra("dkid",chuan_alias);
                iidk.putExtra("bz",chuan_bz);
                startActivity(iidk);
            }
        }else if(chuan_zuoye.equals("2")){  //施药
            if(chuan_lx.equals("1")){
                Intent iinj=new Intent(ZhiJianXinJiLuLieBiaoActivity.this,NongJiTongFangTongZhiXinZhiJianJiLuXiangQingActivity.class);
                iinj.putExtra("id",dataList.get(position).get(2));
                iinj.putExtra("vhcid", chuan_vhcid);
                startActivity(iinj);
            }else  if(chuan_lx.equals("2")){
                Intent	iidk = new    Intent(ZhiJianXinJiLuLieBiaoActivity.this, DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.class);
                iidk.putExtra("id",dataList.get(position).get(2));
                iidk.putExtra("dkid",chuan_alias);
                iidk.putExtra("bz",chuan_bz);
                startActivity(iidk);
            }
        }else{
            // The generic screens are shared by several work types, so zylx tells them which one
            // this record belongs to.
            if(chuan_lx.equals("1")){
                Intent iinj=new Intent(ZhiJianXinJiLuLieBiaoActivity.this,NongJiTongYongBanXinZhiJianJiLuXiangQingActivity.class);
                iinj.putExtra("id",dataList.get(position).get(2));
                iinj.putExtra("vhcid", chuan_vhcid);
                iinj.putExtra("zylx", chuan_zuoye);
                startActivity(iinj);
            }else  if(chuan_lx.equals("2")){
                Intent	iidk = new    Intent(ZhiJianXinJiLuLieBiaoActivity.this, DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.class);
                iidk.putExtra("id",dataList.get(position).get(2));
                iidk.putExtra("dkid",chuan_alias);
                iidk.putExtra("bz",chuan_bz);
                iidk.putExtra("zylx",chuan_zuoye);
                startActivity(iidk);
            }
        }
    }

    /**
     * Reads sousuoStr, chuan_lx and the identifiers when the thread runs, so the key set in
     * onClick just before the call is the one sent.
     */
    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post is blocking, which is why the whole request runs on a new Thread rather
                // than the main thread.
                String url = fuwuqi_url+bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new  BasicNameValuePair("m", "find"));
                params.add(new  BasicNameValuePair("leixing",chuan_lx));
                params.add(new  BasicNameValuePair("zuoye",chuan_zuoye));
                params.add(new  BasicNameValuePair("key",sousuoStr));
                params.add(new  BasicNameValuePair("host_url",fuwuqi_qi_url));
                // Exactly one of vhcid or alias is sent, matching the mode chosen in onCreate;
                // other lx values send neither.
                if(chuan_lx.equals("1")){
                    params.add(new  BasicNameValuePair("vhcid",chuan_vhcid));
                }else  if(chuan_lx.equals("2")){
                    params.add(new  BasicNameValuePair("alias",chuan_alias));
                }
                // Only the first page of up to 30 records is requested; there is no paging beyond
                // it.
                params.add(new  BasicNameValuePair("pageNo","1"));
                params.add(new  BasicNameValuePair("pageSize","30"));
                params.add(new  BasicNameValuePair("u",uid_rgzj));
                HttpPostRequest postRe = new HttpPostRequest(ZhiJianXinJiLuLieBiaoActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag", "结果:"+result);
                // Both a null and an empty result take the same path, showing the "returned data
                // is null" toast.
                if(result == null ||result.length() == 0){
                    handler_null.sendEmptyMessage(0);
                }else{
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        // getString turns a numeric 0 into "0", so the server may send ztm as
                        // either a number or a string.
                        if(obj.has("ztm") && obj.getString("ztm").equals("0")){
                            JSONArray arr = obj.getJSONArray("data");
                            JSONObject obj2;
                            List<List<String>> rows = new ArrayList<List<String>>();
                            // A missing timemark, xingming or id throws JSONException, which
                            // discards every row and is reported through handler_null.
                            for(int i=0;i<arr.length();i++) {
                                obj2 = arr.getJSONObject(i);
                                List<String> ll = new ArrayList<String>();
                                ll.add(obj2.getString("timemark"));
                                ll.add(obj2.getString("xingming"));
                                // The integer id is converted to a string so each row stays a
                                // uniform List<String>.
                                ll.add(obj2.getInt("id")+"");
                                rows.add(ll);
                            }
                            // The rows travel in msg.obj; the what value is not read by
                            // handler_suc.
                            handler_suc.sendMessage(handler_suc.obtainMessage(2, rows));
                        }else{
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false for a null context; otherwise the active network must be both connected and
     * available.
     */
    public boolean isNetConnected(Context context) {
        if(context != null) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            return mNetInfo != null && mNetInfo.isConnected() && mNetInfo.isAvailable();
        } else {
            return false;
        }
    }
}
