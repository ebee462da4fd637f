/*
 * Lists the current user's farm plots and lets the user add one, open one, or pick one for the
 * caller. The bz extra sets where uid comes from and how the screen ends. "hezuoshe" and "hzsfabu"
 * read the cooperative login and every other value reads the farmer registration, while "nyfabu"
 * and "hzsfabu" make back navigation return result code 8. httpData posts a list request on a
 * worker thread, and a main-thread Handler either appends the rows or hides the overlay with a
 * toast. Adding a plot is started for result 9, and a reply of 9 clears dataList and loads it
 * again.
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
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.HeZuoSheNongTianBiaoJiBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheNongTianBiaoJiActivity extends Activity implements AdapterView.OnItemClickListener, HeZuoSheNongTianBiaoJiBaseAdapter.NongTianBiaoJiListener {
    private TextView biaotiText;
    private ImageView blackImage, rightImage;
    private ListView mListView;
    private HeZuoSheNongTianBiaoJiBaseAdapter mAdapter;
    private List<List<String>> dataList;
    private View blackView;
    private ProgressBar proBar;
    private String fuwuqi_url;
    private String uid;
    /**
     * Mode from the bz extra. It is passed to the adapter and checked again on every back
     * navigation.
     */
    private String chuan_bz;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nongjiguanlisyjl);

        // getStringExtra returns null when bz is absent, and the equals call below would then
        // throw, so every caller must pass bz.
        chuan_bz = getIntent().getStringExtra("bz");
        if (chuan_bz.equals("hezuoshe") || chuan_bz.equals("hzsfabu")) {
            SharedPreferences spf = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
            uid = spf.getString("userid2", "");

        } else {
            SharedPreferences spf = getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE);
            uid = spf.getString("userid", "");
        }

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("农田标记");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // In the two picker modes the caller gets result 8 with no extras.
                // xuanqudikuaiClick, by contrast, adds the chosen plot.
                if (chuan_bz.equals("nyfabu") || chuan_bz.equals("hzsfabu")) {
                    Intent ii = new Intent();
                    setResult(8, ii);
                    HeZuoSheNongTianBiaoJiActivity.this.finish();

                } else {
                    HeZuoSheNongTianBiaoJiActivity.this.finish();
                }

            }
        });
        rightImage = (ImageView) findViewById(R.id.biaoti_title_right);
        rightImage.setImageResource(R.drawable.xialatu);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(HeZuoSheNongTianBiaoJiActivity.this, HeZuoSheNongTianBiaoJiAddActivity.class);
                ii.putExtra("u", uid);
                // Passes dkid "-1" where onItemClick passes a row id. Starting for request 9 lets
                // onActivityResult reload the list afterwards.
                ii.putExtra("dkid", "-1");
                startActivityForResult(ii, 9);
            }
        });


        blackView = findViewById(R.id.nongjiguanlisyjl_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjiguanlisyjl_probar);
        dataList = new ArrayList<List<String>>();
        mListView = (ListView) findViewById(R.id.nongjiguanlisyjl_listView);
        // This activity is passed as the adapter's listener and implements its xuanqudikuaiClick
        // callback.
        mAdapter = new HeZuoSheNongTianBiaoJiBaseAdapter(HeZuoSheNongTianBiaoJiActivity.this, dataList, chuan_bz, HeZuoSheNongTianBiaoJiActivity.this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);


        // Without a network nothing is requested, and the overlay stays up because only the reply
        // handlers hide it.
        if (!isNetConnected(HeZuoSheNongTianBiaoJiActivity.this)) {
            Toast.makeText(HeZuoSheNongTianBiaoJiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        httpData();
    }

    /**
     * Loads on a worker thread and appends to dataList on the main thread, and callers clear the list first when reloading.
     * Each row holds name, area, crop, state, owner, phone, remark and id at indexes 0 to 7.
     */
    private void httpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String allUrl = fuwuqi_url + "NNong.do";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "list"));
                params.add(new BasicNameValuePair("u", uid));

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheNongTianBiaoJiActivity.this);
                String result = postRe.httpPostRequest(allUrl, params);
                MyLog.e("tag", "---" + result);
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(result);
                    // getString throws when ztm is missing; like any other JSON error, that ends
                    // as an empty reply does.
                    String ztm = obj.getString("ztm");

                    if (ztm.equals("0")) {
                        JSONArray arr = obj.getJSONArray("data");
                        // Rows are built off the main thread and handed over whole, so dataList
                        // changes only on the main thread. An empty array simply yields no rows
                        // and sends no separate message.
                        List<List<String>> rows = new ArrayList<List<String>>();
                        for (int i = 0; i < arr.length(); i++) {
                            obj = arr.getJSONObject(i);
                            List<String> ll = new ArrayList<String>();

                            ll.add(obj.getString("name"));//地块名字  0
                            // Area is read as a double and turned into text, so 12.5 becomes
                            // "12.5" and a whole 3 becomes "3.0".
                            ll.add(obj.getDouble("area") + "");//面积 1
                            ll.add(obj.getString("NZWName"));//作物  2
                            ll.add(obj.getString("statename"));//状态  3
                            ll.add(obj.getString("ower"));//拥有人 4
                            ll.add(obj.getString("phone"));//手机 5
                            ll.add(obj.getString("remark"));//备注  6
                            // Id is read as an int, so 15 becomes "15"; onItemClick and
                            // xuanqudikuaiClick pass on this index-7 value.
                            ll.add(obj.getInt("id") + "");//农田id  7

                            rows.add(ll);
                        }
                        handler_ztmzq.obtainMessage(1, rows).sendToTarget();
                    } else if (ztm.equals("000103")) {
                        handler_ztmcanshu.sendEmptyMessage(2);
                    } else {
                        Message mess = new Message();
                        mess.obj = ztm;
                        handler_ztmother.sendMessage(mess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler_null.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Handles empty replies and JSON errors alike, and the list keeps whatever it already held.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheNongTianBiaoJiActivity.this, "返回数据为null,请重新查看", Toast.LENGTH_SHORT).show();

        }

        ;
    };

    private Handler handler_ztmother = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String ztm = (String) msg.obj;
            Toast.makeText(HeZuoSheNongTianBiaoJiActivity.this, "ztm为" + ztm, Toast.LENGTH_SHORT).show();

        }

        ;
    };

    private Handler handler_ztmcanshu = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheNongTianBiaoJiActivity.this, "参数错误", Toast.LENGTH_SHORT).show();

        }

        ;
    };

    /**
     * Appends instead of replacing, which is why onActivityResult clears dataList before it
     * reloads.
     */
    private Handler handler_ztmzq = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            dataList.addAll((List<List<String>>) msg.obj);
            mAdapter.notifyDataSetChanged();

        }

        ;
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9 && resultCode == 9) {
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);
            dataList.clear();
            httpData();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent ii = new Intent(HeZuoSheNongTianBiaoJiActivity.this, HeZuoSheNongTianBiaoJiAddActivity.class);
        ii.putExtra("u", uid);
        ii.putExtra("dkid", dataList.get(position).get(7));
        startActivity(ii);

    }

    @Override
    public void xuanqudikuaiClick(int position) {
        Intent ii = new Intent();
        ii.putExtra("xqzydk", dataList.get(position).get(0));
        ii.putExtra("zydkid", dataList.get(position).get(7));
        setResult(8, ii);
        HeZuoSheNongTianBiaoJiActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chuan_bz.equals("nyfabu") || chuan_bz.equals("hzsfabu")) {
                Intent ii = new Intent();
                setResult(8, ii);
                HeZuoSheNongTianBiaoJiActivity.this.finish();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false for a null context, or when no active network is both connected and available.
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
