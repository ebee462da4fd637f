/*
 * Shows a vehicle's live engine readings as a list of 17 rows, each with a name, a unit and a
 * value fetched from the server. onCreate reads the server address from preferences and the vid
 * and imei from the starting intent, then builds the fixed name and unit lists and an empty value
 * list, all three passed to one adapter. httpData posts to the server on a background thread and
 * hands the results to Handler fields, which update the list or show a toast on the main thread.
 * The refresh button clears the values and runs the same request again.
 */
package com.torrolor.shengnongji.nongji;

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
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.GongKuangChaXunBaseAdapter;
import com.dalterix.other.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GongKuangChaXunActivity extends Activity implements View.OnClickListener{
    /**
     * Read once in onCreate from the "fuwuqi_name_url" preferences; it stays null if nothing was
     * stored there. httpData prefixes it to bufen_url.
     */
    private String fuwuqi_url;//服务器地址
    private String bufen_url="VehicleState.do";

    private TextView biaotiText;//标题
    private ImageView blackImage;//返回上一级
    private TextView rightText;//右边刷新
    private TextView imeiText;//IMEI

    /**
     * Both come from the starting intent's extras. imei is only displayed; vid is sent as the
     * "vhcid" request parameter.
     */
    private String vid,imei;//传过来的值
    private List<String> wzList;//名称列表
    private List<String> dwList;//单位列表
    private List<String> dataList;//数据列表
    private ListView listView;//listview
    private GongKuangChaXunBaseAdapter mAdapter;//自定义适配器
    /**
     * Handlers built in field initializers are created on the thread that constructs the activity,
     * the main thread, so handleMessage runs there even though the worker thread sends the
     * messages. This one handles a null or empty response.
     */
    private Handler handler_null=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(GongKuangChaXunActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Sent when the JSON response has no "canstate" key.
     */
    private Handler handler_wucanstate=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(GongKuangChaXunActivity.this,"没有canstate数据",Toast.LENGTH_LONG).show();
        }
    };

    //执行数据更新
    private Handler handler_succ=new Handler(){
        // The worker passes either a 17-item list or no object at all. An empty "canstate" string
        // sends no object, so the rows are only redrawn and no values are added.
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj!=null){
                // Appends rather than replaces, so the refresh path must clear dataList before it
                // requests new data.
                dataList.addAll((List<String>) msg.obj);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongkuangchaxun);

        SharedPreferences spf=getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
        fuwuqi_url=spf.getString("fuwuqi_url",null);
        Intent intent=getIntent();
        vid=intent.getStringExtra("vid");
        imei=intent.getStringExtra("imei");

        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("工况查询");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightText=(TextView)findViewById(R.id.biaoti_title_right);
        rightText.setText("刷新");
        rightText.setOnClickListener(this);

        imeiText=(TextView)findViewById(R.id.gongkuangchaxun_imei);
        imeiText.setText(imei);

        // The row order here must match the order in which httpData reads the JSON keys: "rpm"
        // first, "idlingconsume" seventeenth.
        wzList=new ArrayList<>();
        wzList.add("转速");
        wzList.add("实际转矩");
        wzList.add("轮速度");
        wzList.add("短里程");
        wzList.add("总里程");
        wzList.add("燃料压力");
        wzList.add("机油油位");
        wzList.add("机油压力");
        wzList.add("冷却压力");
        wzList.add("冷却液位");
        wzList.add("冷却温度");
        wzList.add("发动机工作时长");
        wzList.add("燃料消耗总量");
        wzList.add("燃油液位");
        wzList.add("运动油耗");
        wzList.add("停驶油耗");
        wzList.add("怠速油耗");

        // Seventeen units, at the same positions as the names above. For example, index 0 is "rpm"
        // for speed and index 11 is "h" for engine working time.
        dwList=new ArrayList<>();
        dwList.add("rpm");
        dwList.add("%");
        dwList.add("km/h");
        dwList.add("km");
        dwList.add("km");
        dwList.add("KPa");
        dwList.add("%");
        dwList.add("KPa");
        dwList.add("KPa");
        dwList.add("%");
        dwList.add("\u2103");
        dwList.add("h");
        dwList.add("L");
        dwList.add("%");
        dwList.add("L");
        dwList.add("L");
        dwList.add("L");

        // The adapter holds this same list instance, so clearing it or adding to it shows on
        // screen once notifyDataSetChanged runs.
        dataList=new ArrayList<>();

        listView=(ListView)findViewById(R.id.gongkuangchaxun_listView);
        mAdapter=new GongKuangChaXunBaseAdapter(GongKuangChaXunActivity.this,wzList,dwList,dataList);
        listView.setAdapter(mAdapter);

        // With no network, the list keeps its labels but has no values, and nothing is requested
        // until refresh is pressed.
        if (isNetConnected(GongKuangChaXunActivity.this)==false){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
        }else{
            httpData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.biaoti_titleblack_image) {
            finish();
        } else if (id == R.id.biaoti_title_right) {
            if (isNetConnected(GongKuangChaXunActivity.this) == false) {
                Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
            } else {
                // Clearing first makes the next response fill positions 0 to 16 again instead of
                // adding after the old values.
                dataList.clear();
                httpData();
            }
        }
    }

    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If no address was stored, this concatenation yields "nullVehicleState.do".
                String all_url = fuwuqi_url+bufen_url;
                List<NameValuePair> params=new ArrayList<>();
                // The server call is chosen by the "m" parameter, and "vhcid" selects the vehicle.
                params.add(new BasicNameValuePair("m","canstate"));
                params.add(new BasicNameValuePair("vhcid",vid));

                HttpPostRequest postRe=new HttpPostRequest(GongKuangChaXunActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                // An empty or null body is reported separately from a body that has no "canstate"
                // data.
                if (result==null||result.length()==0){
                    handler_null.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject resultObj=new JSONObject(result);
                        if (resultObj.has("canstate")){
                            String canstateStr=resultObj.getString("canstate");
                            // The "canstate" value is a JSON string that is parsed again below. An
                            // empty string means no readings and only triggers a redraw.
                            if (canstateStr.length()==0){
                                handler_succ.sendEmptyMessage(2);
                            }else {
                                JSONObject canstateObj=new JSONObject(canstateStr);
                                // This thread fills a set of its own; the handler adds it to the
                                // shown list on the main thread. A missing or non-numeric key
                                // throws JSONException here: nothing is shown and no refresh
                                // message is sent.
                                List<String> dataList=new ArrayList<>();
                                // Each double becomes text by string concatenation, so a speed of
                                // 1500 appears as "1500.0".
                                dataList.add(""+canstateObj.getDouble("rpm"));
                                dataList.add(""+canstateObj.getDouble("torque"));
                                dataList.add(""+canstateObj.getDouble("wheelspeed"));
                                dataList.add(""+canstateObj.getDouble("shortdis"));
                                dataList.add(""+canstateObj.getDouble("alldis"));
                                dataList.add(""+canstateObj.getDouble("fuelkpa"));
                                dataList.add(""+canstateObj.getDouble("motoroillevel"));
                                dataList.add(""+canstateObj.getDouble("motoroilkpa"));
                                dataList.add(""+canstateObj.getDouble("coolkpa"));
                                dataList.add(""+canstateObj.getDouble("coollevel"));
                                dataList.add(""+canstateObj.getDouble("cooltemp"));
                                dataList.add(""+canstateObj.getDouble("worktime"));
                                dataList.add(""+canstateObj.getDouble("oilconsume"));
                                dataList.add(""+canstateObj.getDouble("oillevel"));
                                dataList.add(""+canstateObj.getDouble("sportconsume"));
                                dataList.add(""+canstateObj.getDouble("runconsume"));
                                dataList.add(""+canstateObj.getDouble("idlingconsume"));

                                // The whole list goes to the main thread in one message, so the
                                // rows never show a partly filled set.
                                handler_succ.obtainMessage(2, dataList).sendToTarget();
                            }
                        }else{
                            // The toast reports that the response has no engine data.
                            handler_wucanstate.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 网络是否连接判断
     *
     * @param context 上下文
     * @return true：可用；false：不可用
     */
    public boolean isNetConnected(Context context) {

        // Gives false for a null context, when there is no active network, or when the network is
        // not connected. Otherwise it gives the network's isAvailable result.
        if (context != null) {
            ConnectivityManager mCnnManager= (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

}
