/*
 * Shows a list of items fetched from the server's XinWen.do endpoint (m=list, type=2) and then
 * downloads each item's photo. onCreate reads the stored user id, derives the image host root from
 * the server URL and wires the views; if a network is up, httpData posts the request on a worker
 * thread and reports back through one of several main-thread handlers. handler_data appends the
 * parsed rows and starts a chain of httpImage calls, one row at a time, where each success or
 * failure appends exactly one entry to imageList and advances imgindex. Because of this, imageList
 * position i always belongs to dataList row i. Tapping a row opens the detail screen with that
 * row's fields and photo, if one has loaded.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.HeZuoSheNeiBuPeiXunBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheSheWuGongKaiActivity extends Activity implements AdapterView.OnItemClickListener {
    private String uid;
    private String fuwuqi_url;
    private String image_url;

    private ImageView blackImage,rightImage;
    private TextView biaotiText;

    private ListView mListView;
    private HeZuoSheNeiBuPeiXunBaseAdapter mAdapter;
    private List<List<String>> dataList;
    private List<Bitmap> imageList;
    private View blackView;
    private ProgressBar proBar;
    /**
     * Row in dataList whose photo is being fetched; only handler_succ and handler_fail advance it,
     * so at most one download runs at a time.
     */
    private int imgindex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nongjiguanlisyjl);

        // Falls back to "" when no id is stored; the value is sent as the "u" POST parameter.
        uid = getSharedPreferences("hzszhlogin_success",MODE_PRIVATE).getString("userid2","");;

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        image_url = one[0] + "//" + two[0] + "/";


        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("社务公开");

        blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImage = (ImageView)findViewById(R.id.biaoti_title_right);
        rightImage.setImageResource(R.drawable.xialatu);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(HeZuoSheSheWuGongKaiActivity.this,HeZuoSheNeiBuPeiXunFaBuActivity.class);
                ii.putExtra("bz","swgk");
                startActivity(ii);

            }
        });

        dataList = new ArrayList<List<String>>();
        imageList = new ArrayList<>();


        blackView = findViewById(R.id.nongjiguanlisyjl_blackview);
        proBar = (ProgressBar)findViewById(R.id.nongjiguanlisyjl_probar);

        mListView = (ListView)findViewById(R.id.nongjiguanlisyjl_listView);
        mAdapter = new HeZuoSheNeiBuPeiXunBaseAdapter(this,dataList,imageList,"swgk");
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Returns before httpData, so none of the handlers that hide blackView and proBar ever
        // run.
        if(!isNetConnected(this)){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
            return;
        }

        httpData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row layout is [0] empty placeholder, [1] title, [2] text, [3] releasetime, [4] photo
        // file name.
        Intent ii = new Intent(this, HeZuoSheTongYongXiangQingActivity.class);
        ii.putExtra("title",dataList.get(i).get(1));
        ii.putExtra("text",dataList.get(i).get(2));
        ii.putExtra("time",dataList.get(i).get(3));

        // imageList is shorter than dataList while downloads are still running, and holds null
        // where a photo failed, so a photo is passed only when one has loaded for this row.
        if(imageList.size()>i) {
            if (imageList.get(i) != null) {
                HeZuoSheTongYongXiangQingActivity.putPhoto(this, ii, imageList.get(i));
            }
        }

        startActivity(ii);
    }

    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XinWen.do";

                //post传值
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("u", uid));
                params.add(new BasicNameValuePair("m","list"));
                params.add(new BasicNameValuePair("type","2"));
                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheSheWuGongKaiActivity.this);
                String result = postRe.httpPostRequest(all_url, params);


                // A null or empty response hides the loading overlay and shows a toast.
                if (result ==  null || result.length() == 0) {
                    handler_null.sendEmptyMessage(1);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // "0" in ztm means success; a missing ztm or any other value goes to
                        // handler_ztmfail.
                        if(obj.has("ztm") && obj.getString("ztm").equals("0")){
                            JSONArray arr = obj.getJSONArray("data");
                            List<List<String>> newRows = new ArrayList<List<String>>();
                            // Returns before handler_data, so for an empty list no image download
                            // chain is started.
                            if(arr.length() == 0){
                                handler_data0.sendEmptyMessage(2);
                                return;
                            }
                            for(int i=0;i<arr.length();++i){
                                JSONObject obj2 = arr.getJSONObject(i);

                                List<String> ll = new ArrayList<String>();
                                ll.add("");
                                ll.add(obj2.getString("title"));
                                ll.add(obj2.getString("text"));
                                ll.add(obj2.getString("releasetime"));
                                ll.add(obj2.getString("photo"));

                                // Rows are collected here and added to dataList in handler_data
                                // on the main thread.
                                newRows.add(ll);
                            }
                            // The whole batch travels as the message object, so dataList is only
                            // touched on the main thread.
                            handler_data.obtainMessage(3, newRows).sendToTarget();
                        }
                        else handler_ztmfail.sendEmptyMessage(4);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body or a missing field in any row drops the whole batch and
                        // takes the same path as an empty response.
                        handler_null.sendEmptyMessage(1);
                    }
                }
            }
        }).start();
    }

    private void httpImage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty photo name is handled as a failure, so a null placeholder is still
                // added and the chain moves on to the next row.
                if(dataList.get(imgindex).get(4).equals("")){
                    handler_fail.sendEmptyMessage(0);
                    return;
                }
                try {
                    String url = image_url + "photos2/" + dataList.get(imgindex).get(4);
                    MyLog.e("tag", "--------"+url);

                    URL path = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) path.openConnection();
                    conn.setConnectTimeout(8000); //设置超时间为8秒
                    conn.setRequestMethod("GET");

                    MyLog.e("tag","状态码:"+conn.getResponseCode());
                    // Any status other than 200 is handled as a failure.
                    if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                        InputStream ins = conn.getInputStream();
                        // decodeStream returns null for bytes that aren't an image; that null is
                        // stored like a failed download.
                        Bitmap bb = BitmapFactory.decodeStream(ins);
                        Message mess = new Message();
                        mess.obj = bb;
                        handler_succ.sendMessage(mess);
                    }
                    else
                        handler_fail.sendEmptyMessage(0);

                } catch (Exception e) {
                    // Catches every exception, so a bad URL or an IO error still advances the
                    // chain instead of stopping it.
                    handler_fail.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    /**
     * Created as field initializers while the activity is built on the main thread, so these
     * handlers run their code on the main thread. handler_null serves both an empty response and a
     * JSON error.
     */
    private Handler handler_null = new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheSheWuGongKaiActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
        }
    };
    private Handler handler_ztmfail = new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheSheWuGongKaiActivity.this,"返回ztm不为0",Toast.LENGTH_LONG).show();
        }
    };
    private Handler handler_data0 = new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheSheWuGongKaiActivity.this,"没有数据",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Hides the loading overlay only when data actually arrived, then notifies the adapter so the
     * rows appear before any photo has loaded.
     */
    private Handler handler_data = new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

            dataList.addAll((List<List<String>>) msg.obj);
            mAdapter.notifyDataSetChanged();

            if(dataList.size()>0) httpImage();
        }
    };
    /**
     * Appends the bitmap at position imgindex, then requests the next row until every row has been
     * tried: with 3 rows, downloads run for 0, 1 and 2, and the chain stops when imgindex reaches
     * 3.
     */
    private Handler handler_succ = new Handler(){
        public void handleMessage(Message msg) {

            Bitmap bb = (Bitmap)msg.obj;
            imageList.add(bb);
            mAdapter.notifyDataSetChanged();

            ++imgindex;
            if(imgindex<dataList.size()){
                httpImage();
            }
        }
    };
    private Handler handler_fail = new Handler(){
        public void handleMessage(Message msg) {
            // The null keeps imageList aligned with dataList, so later photos stay on their own
            // rows.
            imageList.add(null);
            ++imgindex;
            if(imgindex<dataList.size()){
                httpImage();
            }
        }
    };

    //判断网路
    public boolean isNetConnected(Context context){
        // Returns true only for a non-null context whose active network is both connected and
        // available; every other case returns false.
        if(context != null){
            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if(mNetInfo != null && mNetInfo.isConnected()){
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
