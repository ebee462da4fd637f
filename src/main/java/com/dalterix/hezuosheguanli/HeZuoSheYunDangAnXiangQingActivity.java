/*
 * Shows one stored attachment as an image. The relative file path comes from the launching
 * intent's "path" extra, is appended to the server root plus "photos2/", and is downloaded on a
 * background thread. The worker reports back through two main-thread handlers: one sets the
 * decoded bitmap as the image view's background, the other shows a retry toast, and both hide the
 * dark overlay and the progress spinner. onCreate must build image_url and look up the views
 * before httpImage starts, because the worker and the handlers read those fields.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HeZuoSheYunDangAnXiangQingActivity extends Activity{
    private TextView biaotiText;
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private ImageView imageView;


    /**
     * Scheme and authority of fuwuqi_url with a trailing slash, built once in onCreate.
     */
    private String image_url;
    private String fuwuqi_url;
    /**
     * Relative path from the "path" extra, appended as it is after "photos2/".
     */
    private String chuan_path;

    /**
     * Created without a looper argument during activity construction on the main thread, so it
     * runs on the main thread and can touch views; the worker hands it the bitmap as msg.obj.
     */
    private Handler handler_succ=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Bitmap bb=(Bitmap)msg.obj;
            imageView.setBackground(new BitmapDrawable(bb));
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
        }
    };

    private Handler handler_fail=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheYunDangAnXiangQingActivity.this,"请求附件失败,请重试",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature requested after the content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yundanganxiangqing);

        Intent i =getIntent();
        chuan_path=i.getStringExtra("path");

        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.TDFUWUQI;

        String[] one=fuwuqi_url.split("//");
        String[] two=one[1].split("/");
        image_url=one[0]+"//"+two[0]+"/";


        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("详情");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        blackView=findViewById(R.id.nongjiguanlisyjl_blackview);
        proBar=(ProgressBar)findViewById(R.id.nongjiguanlisyjl_probar);

        imageView=(ImageView)findViewById(R.id.yundanganxiangqing_imageview);

        // Without a network the download is never started.
        if(!isNetConnected(HeZuoSheYunDangAnXiangQingActivity.this)){
            Toast.makeText(HeZuoSheYunDangAnXiangQingActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
            return;
        }

        httpImage();

    }

    private void httpImage(){
        Thread th=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url=image_url+"photos2/"+chuan_path;

                    MyLog.e("tag","--------"+url);

                    URL myUrl=new URL(url);
                    HttpURLConnection conn=(HttpURLConnection) myUrl.openConnection();

                    // Only the connect phase is bounded, at 8 seconds.
                    conn.setConnectTimeout(8000);
                    conn.setRequestMethod("GET");

                    MyLog.e("tag","状态码:"+conn.getResponseCode());

                    // Only 200 counts as success; any other status or an exception shows the retry
                    // toast.
                    if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                        InputStream ins=conn.getInputStream();
                        Bitmap bb=BitmapFactory.decodeStream(ins);

                        Message mess=new Message();
                        mess.obj=bb;
                        handler_succ.sendMessage(mess);
                    }
                    else{
                        handler_fail.sendEmptyMessage(0);
                    }

                }
                catch (Exception e){
                    handler_fail.sendEmptyMessage(0);
                }
            }
        });
        th.start();

    }

    /**
     * Returns true only for a non-null context whose active network exists, is connected and
     * reports itself available; every other case returns false.
     */
    public boolean isNetConnected(Context context) {//判断是不是有网络
        if (context != null)
        {
            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected())
            {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
