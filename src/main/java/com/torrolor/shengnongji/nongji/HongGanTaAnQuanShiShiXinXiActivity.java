/*
 * Shows the live temperature, current and voltage readings for one vehicle, fetched as JSON from
 * the server. onCreate reads the title and vid from the starting intent, binds the eight value
 * views and starts a request if the network is up. httpData runs a GET on a background thread,
 * stores the eight numbers in fields and signals handler2, which formats them on the main thread.
 * The refresh button requests again, and the alarm area opens the alarm list for the same vid.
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
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.torrolor.shengnongji.xiaoxi.HongGanTaAnQuanBaoJingLieBiaoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HongGanTaAnQuanShiShiXinXiActivity extends Activity implements View.OnClickListener {
    private TextView biaoti_title;//标题
    private ImageView blackImage;//返回上级页面
    private TextView rightButton;//刷新
    private TextView wenduText1;
    private TextView wenduText2;
    private TextView dianliuText1;
    private TextView dianliuText2;
    private TextView dianliuText3;
    private TextView dianyaText1;
    private TextView dianyaText2;
    private TextView dianyaText3;
    private TextView baojingBu;//报警部
    private String chuan_biaoti;//传递过来的标题
    private String chuan_vid;//传递过来的vid
    /**
     * Written by the worker thread in httpData before it messages handler2, which then reads them.
     * The 0.0 defaults never reach the screen, because handler2 only runs after all eight have
     * been parsed.
     */
    private double wendu1=0.0;
    private double wendu2=0.0;
    private double dianliu1=0.0;
    private double dianliu2=0.0;
    private double dianliu3=0.0;
    private double dianya1=0.0;
    private double dianya2=0.0;
    private double dianya3=0.0;

    /**
     * Created during construction on the main thread, so its toast runs there. It is sent when the
     * vehicle entry has no "params" key.
     */
    private Handler handler1=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(HongGanTaAnQuanShiShiXinXiActivity.this,"没有params参数",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Each value is shown with two decimals in the device's default locale. For example, 36.456
     * becomes "36.46" and 5 becomes "5.00".
     */
    private Handler handler2=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            wenduText1.setText(String.format("%.2f",wendu1));
            wenduText2.setText(String.format("%.2f",wendu2));
            dianliuText1.setText(String.format("%.2f",dianliu1));
            dianliuText2.setText(String.format("%.2f",dianliu2));
            dianliuText3.setText(String.format("%.2f",dianliu3));
            dianyaText1.setText(String.format("%.2f",dianya1));
            dianyaText2.setText(String.format("%.2f",dianya2));
            dianyaText3.setText(String.format("%.2f",dianya3));
            Toast.makeText(HongGanTaAnQuanShiShiXinXiActivity.this,"请求完成",Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honggantaanquan_shishixinxi);

        Intent intent=getIntent();
        // The title text comes from the caller, and the vid selects the vehicle in both the
        // request and the alarm list.
        chuan_biaoti=intent.getStringExtra("title_name");
        chuan_vid=intent.getStringExtra("vid");

        biaoti_title=(TextView)findViewById(R.id.biaoti_title);
        biaoti_title.setText(chuan_biaoti);
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightButton=(TextView)findViewById(R.id.biaoti_title_right);
        rightButton.setText("刷新");
        rightButton.setOnClickListener(this);

        wenduText1=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_wendu1);
        wenduText2=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_wendu2);

        dianliuText1=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_dianliu1);
        dianliuText2=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_dianliu2);
        dianliuText3=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_dianliu3);

        dianyaText1=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_dianya1);
        dianyaText2=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_dianya2);
        dianyaText3=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_dianya3);

        baojingBu=(TextView)findViewById(R.id.honggantaanquan_shishixinxi_baojingbu);
        baojingBu.setOnClickListener(this);

        // The toast tells the user a request has started. The values arrive later through
        // handler2.
        if (isNetConnected(this)==false){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this,"正请求数据",Toast.LENGTH_SHORT).show();
            httpData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.biaoti_titleblack_image) {
            finish();
        } else if (id == R.id.biaoti_title_right) {
            // This path starts the request without calling isNetConnected first.
            Toast.makeText(this,"正请求数据",Toast.LENGTH_SHORT).show();
            httpData();
        } else if (id == R.id.honggantaanquan_shishixinxi_baojingbu) {
            // The alarm list receives the fixed flag "one" together with this screen's vid.
            Intent intent=new Intent(HongGanTaAnQuanShiShiXinXiActivity.this, HongGanTaAnQuanBaoJingLieBiaoActivity.class);
            intent.putExtra("biaozhi","one");
            intent.putExtra("vid",chuan_vid);
            startActivity(intent);
        }
    }


    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Preferences are read again on every request, so a changed server address or
                // subsidy value takes effect on the next refresh.
                SharedPreferences spf=getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
                String fuwuqi_url=spf.getString("fuwuqi_url",null);//获得服务器地址

                SharedPreferences spfButie=getSharedPreferences("butie", Context.MODE_PRIVATE);
                // Falls back to "1" when nothing is stored. The value is sent as the "subsidy"
                // query parameter.
                String butie=spfButie.getString("butie","1");


                // With a vid of 12, this gives
                // "<server>VehicleState.do?vids=12&m=hongganta&subsidy=1". The vid is inserted as
                // is.
                String all_url =fuwuqi_url+ "VehicleState.do?vids=" +chuan_vid +"&m=hongganta&subsidy="+butie;
                MyLog.e("tag","车的动态url:"+all_url);
                HttpGetRequest getRe=new HttpGetRequest(HongGanTaAnQuanShiShiXinXiActivity.this);
                String result=getRe.httpGetRequest(all_url);
                MyLog.e("tag","结果:"+result);
                JSONObject jsonData = null;
                JSONObject jsondic = null;
                try {
                    // The response is expected to look like {"data":{"<vid>":{"params":{...}}}}. A
                    // missing level or a non-object value throws JSONException.
                    jsonData = new JSONObject(result).getJSONObject("data");
                    jsondic = jsonData.getJSONObject(chuan_vid);
                    if (jsondic.has("params")){
                        // An empty "params" string sends no message, so the screen and its old
                        // values stay unchanged with no toast.
                        if (!(jsondic.getString("params").equals(""))){
                            JSONObject paramsObj=jsondic.getJSONObject("params");
                            // Any of the eight keys that is missing or not a number throws before
                            // handler2 is signalled. Fields assigned before that point keep their
                            // new values anyway.
                            wendu1=paramsObj.getDouble("t_one");
                            wendu2=paramsObj.getDouble("t_two");

                            dianliu1=paramsObj.getDouble("liu1");
                            dianliu2=paramsObj.getDouble("liu2");
                            dianliu3=paramsObj.getDouble("liu3");

                            dianya1=paramsObj.getDouble("vol1");
                            dianya2=paramsObj.getDouble("vol2");
                            dianya3=paramsObj.getDouble("vol3");

                            // Sent only after all eight fields are assigned, so handler2 shows a
                            // complete set.
                            handler2.sendEmptyMessage(2);
                        }
                    }else {
                        handler1.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     *网络是否连接判断
     *
     * @param context 上下文
     * @return true：可用；false：不可用
     */
    public boolean isNetConnected(Context context) {

        // Gives true only for a non-null context with an active, connected network that also
        // reports itself available.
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
