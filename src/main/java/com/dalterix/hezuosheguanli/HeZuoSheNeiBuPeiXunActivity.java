/*
 * Shows the internal-training list fetched from the server, then downloads one photo per row, one
 * at a time. onCreate reads the saved user id, derives the image base address, wires the title bar
 * and the list, and calls httpData only when a network is up. httpData posts on a worker thread
 * and sends the parsed rows, or an error, to a main-thread Handler. handler_data appends the rows
 * and starts httpImage. Each photo reply, success or failure, adds one entry to imageList,
 * advances imgindex and starts the next download, so imageList stays aligned by index with
 * dataList and only one photo download runs at a time.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class HeZuoSheNeiBuPeiXunActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private TextView biaotiText;
    private ImageView blackImage, rightImage;
    /**
     * Rows of strings parsed by httpData and given to the adapter; only the main-thread handlers
     * add to it.
     */
    private List<List<String>> dataList;
    /**
     * Photos in the same order as dataList; a null entry marks a row whose photo path was empty or
     * whose download failed. It can be shorter than dataList while downloads are still running.
     */
    private List<Bitmap> imageList;
    private HeZuoSheNeiBuPeiXunBaseAdapter mAdapter;
    private View blackView;
    private ProgressBar proBar;
    private String fuwuqi_url;
    private String uid;
    /**
     * Scheme and host of fuwuqi_url followed by a slash; httpImage appends "photos2/" and the
     * row's photo path to it.
     */
    private String image_url;
    /**
     * Row whose photo is being downloaded; between replies it equals imageList.size(), because
     * each reply adds one entry before incrementing.
     */
    private int imgindex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nongjiguanlisyjl);

        SharedPreferences spf = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
        uid = spf.getString("userid2", "");

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        // scheme and host of the server address, used as the base for image paths
        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        image_url = one[0] + "//" + two[0] + "/";

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("内部培训");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                HeZuoSheNeiBuPeiXunActivity.this.finish();
            }
        });
        rightImage = (ImageView) findViewById(R.id.biaoti_title_right);
        rightImage.setImageResource(R.drawable.xialatu);
        // Opens the publish screen with bz "nbpx"; it is started with plain startActivity, so
        // nothing here reloads the list when it returns.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(HeZuoSheNeiBuPeiXunActivity.this, HeZuoSheNeiBuPeiXunFaBuActivity.class);
                ii.putExtra("bz", "nbpx");
                startActivity(ii);
            }
        });

        dataList = new ArrayList<List<String>>();
        imageList = new ArrayList<Bitmap>();
        blackView = findViewById(R.id.nongjiguanlisyjl_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjiguanlisyjl_probar);
        mListView = (ListView) findViewById(R.id.nongjiguanlisyjl_listView);
        // The handlers call notifyDataSetChanged on this adapter after every change to dataList or
        // imageList.
        mAdapter = new HeZuoSheNeiBuPeiXunBaseAdapter(HeZuoSheNeiBuPeiXunActivity.this, dataList, imageList, "nbpx");
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // With no network nothing is fetched, and the loading overlay stays visible because only
        // the reply handlers hide it.
        if (!isNetConnected(HeZuoSheNeiBuPeiXunActivity.this)) {
            Toast.makeText(HeZuoSheNeiBuPeiXunActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }


        httpData();
    }

    /**
     * Passes the row's title, text and release time (indexes 1 to 3) to the detail screen. The
     * photo is attached only once its download has finished with a bitmap, because imageList can
     * be no longer than position while later photos load, and failed or empty photos are stored as
     * null.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent ii = new Intent(HeZuoSheNeiBuPeiXunActivity.this, HeZuoSheTongYongXiangQingActivity.class);
        ii.putExtra("title", dataList.get(position).get(1));
        ii.putExtra("text", dataList.get(position).get(2));
        ii.putExtra("time", dataList.get(position).get(3));
        if (imageList.size() > position) {
            if (imageList.get(position) != null) {
                HeZuoSheTongYongXiangQingActivity.putPhoto(this, ii, imageList.get(position));
            }
        }
        startActivity(ii);
    }

    /**
     * Runs on a worker thread; handler_data fills dataList. Each row holds trainName, title,
     * text, releasetime and photo at indexes 0 to 4, and onItemClick and httpImage read those
     * indexes.
     */
    private void httpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XinWen.do";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("u", uid));
                params.add(new BasicNameValuePair("m", "list"));
                params.add(new BasicNameValuePair("type", "1"));

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheNeiBuPeiXunActivity.this);
                String result = postRe.httpPostRequest(all_url, params);

                // A null or empty reply and a JSON error both end in handler_null, which hides the
                // overlay and shows a toast.
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(1);
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                        JSONArray arr = obj.getJSONArray("data");
                        // Rows are collected off the main thread and handed over in one message,
                        // so dataList itself changes only on the main thread, where the list view
                        // reads it.
                        List<List<String>> newRows = new ArrayList<List<String>>();
                        // An empty array goes to handler_data0, so handler_data is only ever sent
                        // a non-empty list.
                        if (arr.length() == 0) {
                            handler_data0.sendEmptyMessage(2);
                            return;
                        }
                        for (int i = 0; i < arr.length(); i++) {
                            obj = arr.getJSONObject(i);
                            List<String> ll = new ArrayList<String>();
                            // getString throws JSONException when a field is missing, which
                            // discards the whole reply, not only that row.
                            ll.add(obj.getString("trainName"));
                            ll.add(obj.getString("title"));
                            ll.add(obj.getString("text"));
                            ll.add(obj.getString("releasetime"));
                            ll.add(obj.getString("photo"));
                            newRows.add(ll);
                        }
                        handler_data.obtainMessage(3, newRows).sendToTarget();

                    } else {
                        handler_ztmfail.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler_null.sendEmptyMessage(1);
                }

            }
        }).start();
    }

    /**
     * Every reply handler hides the loading overlay. This one, handler_ztmfail and handler_data0
     * only add a toast and leave the list as it was.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheNeiBuPeiXunActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();

        }

        ;
    };

    private Handler handler_ztmfail = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheNeiBuPeiXunActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();

        }

        ;
    };

    private Handler handler_data0 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheNeiBuPeiXunActivity.this, "没有数据", Toast.LENGTH_LONG).show();

        }

        ;
    };
    private Handler handler_data = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            dataList.addAll((List<List<String>>) msg.obj);
            mAdapter.notifyDataSetChanged();

            // Starts the photo chain at imgindex, which is 0 on the first load.
            if (dataList.size() > 0)
                httpImage();
        }

        ;
    };


    /**
     * A null bitmap from decodeStream is still added, which keeps imageList aligned with dataList.
     * The chain stops once imgindex reaches dataList.size(). For example, with 3 rows, the third
     * reply raises imgindex to 3 and no further download starts.
     */
    private Handler handler_succ = new Handler() {
        public void handleMessage(android.os.Message msg) {

            Bitmap bb = (Bitmap) msg.obj;
            imageList.add(bb);
            mAdapter.notifyDataSetChanged();

            imgindex++;
            if (imgindex < dataList.size()) {
                httpImage();
            }
        }

        ;
    };
    /**
     * Adds a null placeholder so that later photos keep their positions, then moves to the next
     * row just as a success does.
     */
    private Handler handler_fail = new Handler() {
        public void handleMessage(android.os.Message msg) {

            imageList.add(null);
            imgindex++;
            if (imgindex < dataList.size()) {
                httpImage();
            }

        }

        ;
    };

    /**
     * Downloads the photo of row imgindex on a new thread and reports through handler_succ or
     * handler_fail. It must only be called while imgindex < dataList.size().
     */
    private void httpImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty photo path counts as a failed download and yields a null entry without
                // any request.
                if (dataList.get(imgindex).get(4).equals("")) {
                    handler_fail.sendEmptyMessage(0);
                    return;
                }

                try {
                    String imagesurl = image_url + "photos2/" + dataList.get(imgindex).get(4);
                    MyLog.e("tag", "--------" + imagesurl);
                    URL url = new URL(imagesurl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The 8000 ms limit applies to opening the connection. Any status other than
                    // 200 goes to handler_fail.
                    conn.setConnectTimeout(8000);
                    conn.setRequestMethod("GET");

                    MyLog.e("tag", "状态码:" + conn.getResponseCode());

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream ins = conn.getInputStream();

                        Bitmap bb = BitmapFactory.decodeStream(ins);

                        Message mess = new Message();
                        mess.obj = bb;
                        handler_succ.sendMessage(mess);
                    } else {
                        handler_fail.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    // Any exception, such as a malformed URL or a connect timeout, is reported as
                    // a failure so the chain still moves on.
                    handler_fail.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    /**
     * True only when a context is given and there is an active network that is both connected and
     * available.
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
