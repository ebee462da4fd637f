/*
 * A confirmation screen for a scanned value that arrives as the "saoresult" extra. onCreate shows
 * that value, reads the "njid" extra and the saved "userid2" preference, and wires up the cancel,
 * back and bind controls. Tapping bind checks connectivity, shows the overlay and spinner, and
 * runs httpBangDing on a worker thread, which posts to "HzsVehicle.do". The reply goes to one of
 * three main-thread handlers: success finishes the screen, and the other two hide the overlay and
 * show a toast.
 */
package com.dalterix.hezuosheguanli;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NongJiGuanLiSaoYiSaoBangDingActivity extends Activity implements View.OnClickListener{
    private TextView biaotiText;
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private TextView imeiText;
    private TextView quxiaoText;
    private TextView njbdText;
    /**
     * Holds the "saoresult" extra; it is both displayed in imeiText and sent as the "imei"
     * parameter.
     */
    private String chuan_data;
    private String chuan_id;
    private String uid;
    /**
     * Base server address; httpBangDing appends "HzsVehicle.do" to it, so it has to end where that
     * path can follow directly.
     */
    private String fuwuqi_url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hezuosheguanlisaoyisao);
        Intent intent=getIntent();
        chuan_data=intent.getStringExtra("saoresult");
        chuan_id=intent.getStringExtra("njid");
        SharedPreferences sharedPreferences=getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
        // Falls back to an empty string when no login preference has been saved, and that value is
        // still sent as "u".
        uid=sharedPreferences.getString("userid2","");
        PublicClass publicClass=new PublicClass();
        fuwuqi_url=publicClass.TDFUWUQI;

        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("扫描结果");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        blackView=findViewById(R.id.hezuosheguanlisaoyisao_blackview);
        proBar=(ProgressBar)findViewById(R.id.hezuosheguanlisaoyisao_probar);
        imeiText=(TextView)findViewById(R.id.hezuosheguanlisaoyisao_textresult);
        imeiText.setText(chuan_data);
        quxiaoText=(TextView)findViewById(R.id.hezuosheguanlisaoyisao_wokaiche);
        njbdText=(TextView)findViewById(R.id.hezuosheguanlisaoyisao_wojiaoche);
        quxiaoText.setText("取消");
        njbdText.setText("绑定");
        quxiaoText.setOnClickListener(this);
        njbdText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hezuosheguanlisaoyisao_wokaiche://取消
                finish();
                break;
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            case R.id.hezuosheguanlisaoyisao_wojiaoche://绑定
                // Without a connection only a toast appears; the overlay is never shown, so the
                // screen stays usable.
                if (!isNetConnected(this)){
                    Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
                }
                else {
                    // The overlay and spinner stay visible until a handler hides them or the
                    // screen finishes, which blocks repeat taps while the request runs.
                    blackView.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.VISIBLE);
                    httpBangDing();
                }

                break;
        }
    }

    private void httpBangDing(){
        // The POST runs off the main thread because Android forbids network calls there; results
        // come back only through the handler fields, which touch views on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"HzsVehicle.do";
                List<NameValuePair> pairList=new ArrayList<>();
                pairList.add(new BasicNameValuePair("m","setimei"));
                pairList.add(new BasicNameValuePair("imei",chuan_data));
                pairList.add(new BasicNameValuePair("id",chuan_id));
                pairList.add(new BasicNameValuePair("u",uid));
                HttpPostRequest postRe=new HttpPostRequest(NongJiGuanLiSaoYiSaoBangDingActivity.this);
                String httpResult=postRe.httpPostRequest(all_url,pairList);
                MyLog.e("tag","结果:"+httpResult);
                // A null or empty reply takes the same path as an unparseable one, a handler_null
                // message.
                if (httpResult==null || httpResult.length()==0) {
                    handler_null.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject jsonObject=new JSONObject(httpResult);
                        // getString throws JSONException when "ztm" is missing, which lands in the
                        // catch below; a numeric 0 is returned as "0". For example, {"ztm":"0"}
                        // goes to handler_bdsucc, while {"ztm":"7"} sends "7" to handler_otherztm.
                        String ccc=jsonObject.getString("ztm");
                        if (ccc.equals("0")){
                            handler_bdsucc.sendEmptyMessage(3);
                        }
                        else {
                            Message message=new Message();
                            message.obj=ccc;
                            handler_otherztm.sendMessage(message);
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
     * Handlers created as field initialisers bind to the main looper, so handleMessage runs on the
     * UI thread; the message's what value is ignored.
     */
    private Handler handler_null=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiGuanLiSaoYiSaoBangDingActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Does not hide the overlay, because finish() closes the screen right after the toast.
     */
    private Handler handler_bdsucc=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText( NongJiGuanLiSaoYiSaoBangDingActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    private Handler handler_otherztm=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String ztmResult=(String)msg.obj;
            Toast.makeText( NongJiGuanLiSaoYiSaoBangDingActivity.this,"操作失败,ztm为"+ztmResult,Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Returns true only when the context is non-null, an active network exists, and that network
     * reports both connected and available; in any other case it returns false.
     */
    public boolean isNetConnected(Context context) {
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
