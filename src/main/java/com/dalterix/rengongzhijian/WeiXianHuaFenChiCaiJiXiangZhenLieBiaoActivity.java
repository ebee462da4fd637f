/*
 * Fetches a list of area names and codes from the server, shows them in a list the user can filter
 * from the search box, and opens WeiXianHuaFenChiCaiJiLieBiaoActivity for the row tapped, passing
 * its name and code. onCreate reads the server base URL and the saved user id, wires the views,
 * and starts httpData on a background thread if a network is up. The parsed rows are appended on
 * the main thread to xiangList and xiangcodeList, the full index-aligned lists. The filter copies
 * matching rows into dataList and datacodeList, which the adapter and item clicks read. Each of
 * the three handlers hides the loading overlay and toasts the outcome.
 */
package com.dalterix.rengongzhijian;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.adapter.HanCeGaiZaoXiangCunLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView biaotiText;
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;

    private EditText edit_sousuo;
    private Button bu_sousuo;

    /**
     * Full name list from the server, with xiangcodeList holding the code at the same index; both
     * are only ever appended to.
     */
    private List<String> xiangList;
    private List<String> xiangcodeList;
    private List<String> dataList; //显示用
    /**
     * Code for each row of dataList at the same index; onItemClick relies on the two lists staying
     * aligned.
     */
    private List<String> datacodeList;
    private HanCeGaiZaoXiangCunLieBiaoBaseAdapter mAdapter;
    private ListView listView;

    private String fuwuqi_url;
    private String uid;
    /**
     * Path appended to fuwuqi_url to form the request URL.
     */
    private String bufen_url = "wxCgXinxi.do";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, because the platform only accepts window features before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhijianjiluliebiao);
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        SharedPreferences sp = getSharedPreferences("rgzjzhlogin_success",
                MODE_PRIVATE);
        // Falls back to an empty string when no user id was saved; the value is sent as parameter
        // u either way.
        uid = sp.getString("userid", "");
        biaotiText = findViewById(R.id.biaoti_title);
        biaotiText.setText("威县乡镇");
        blackImage = findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.zhijianjiluliebiao_blackview);
        proBar = findViewById(R.id.zhijianjiluliebiao_probar);
        edit_sousuo = findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
        bu_sousuo = findViewById(R.id.zhijianjiluliebiao_button);
        // The search button is not used; filtering runs live from the TextWatcher below.
        bu_sousuo.setVisibility(View.GONE);
        xiangList = new ArrayList<>();
        xiangcodeList = new ArrayList<>();
        dataList = new ArrayList<>();
        datacodeList = new ArrayList<>();
        listView = findViewById(R.id.zhijianjiluliebiao_listview);
        // The adapter wraps dataList itself, so changing that list and notifying the adapter
        // updates the rows.
        mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(this,dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        edit_sousuo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty query restores every row in the order the server sent them.
                if (edit_sousuo.getText().toString().length() == 0){
                    dataList.clear();
                    datacodeList.clear();
                    dataList.addAll(xiangList);
                    datacodeList.addAll(xiangcodeList);
                    mAdapter = null;
                    // A new adapter over the same dataList is set after each edit, so the view
                    // redraws without needing notifyDataSetChanged.
                    mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this,dataList);
                    listView.setAdapter(mAdapter);
                }else{
                    dataList.clear();
                    datacodeList.clear();
                    // A substring match keeps each name and its code together by index. For
                    // example, names [East, West Lake, West Hill] and the query "West" give
                    // dataList [West Lake, West Hill], with the codes taken from indexes 1 and 2.
                    for (int i = 0; i < xiangList.size(); i++) {
                        if (xiangList.get(i).contains(edit_sousuo.getText().toString())){
                            dataList.add(xiangList.get(i));
                            datacodeList.add(xiangcodeList.get(i));
                        }
                    }
                    mAdapter = null;
                    mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this,dataList);
                    listView.setAdapter(mAdapter);
                }
            }
        });
        // Without a connection only a toast is shown and no request is made, so the list stays
        // empty.
        boolean isNetConnected = isNetConnected(this);
        if (!isNetConnected){
            Toast.makeText(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this, "请连接网络",
                    Toast.LENGTH_LONG).show();
        }else {
            httpData();
        }

    }

    @Override
    public void onClick(View view) {
        // Only the title back image is handled, and it closes this screen.
        switch (view.getId()) {

            case R.id.biaoti_titleblack_image:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes the filtered dataList, not xiangList, so the extras match the row that
        // was tapped.
        Intent ii = new Intent(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this, WeiXianHuaFenChiCaiJiLieBiaoActivity.class);
        ii.putExtra("xiang", dataList.get(position));
        ii.putExtra("code", datacodeList.get(position));
        startActivity(ii);
    }

    /**
     * Reports an empty or null response body, or any JSONException raised while parsing on the
     * request thread.
     */
    private Handler handler_null = new Handler() {

        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this,
                    "返回数据为null", Toast.LENGTH_LONG).show();

        }
    };
    /**
     * Handles a ztm other than "0", or a missing ztm, by showing the server's msg text.
     */
    private Handler handler_ztm = new Handler() {

        public void handleMessage(Message msg) {
            String mm = (String) msg.obj;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this, mm,
                    Toast.LENGTH_LONG).show();

        }
    };
    /**
     * Like the other two handlers, it is created while the activity is constructed on the main
     * thread, so handleMessage runs there and may touch views.
     */
    private Handler handler_suc = new Handler() {

        public void handleMessage(Message msg) {
            String mm = (String) msg.obj;
            Toast.makeText(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this, mm,
                    Toast.LENGTH_LONG).show();
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // The rows were appended just before, on the main thread. The adapter sees them when
            // it is notified here.
            mAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Posts m=getArea and the user id on a new thread, then hands the outcome to one of the three
     * handlers. Only the network call and parsing run off the main thread.
     */
    public void httpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = fuwuqi_url
                        + bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("m", "getArea"));
                params.add(new BasicNameValuePair("code", ""));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.this);
                // This is a blocking network call, which is why it runs off the main thread.
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag", "结果:" + result);
                // A null or empty body skips parsing and goes straight to handler_null.
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only a ztm equal to the string "0" counts as success; a missing ztm
                        // takes the else branch.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {

                            JSONArray arr = obj.getJSONArray("data");
                            // Rows are first gathered in local lists so that the shared lists are
                            // changed only on the main thread.
                            final List<String> names = new ArrayList<String>();
                            final List<String> codes = new ArrayList<String>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                // Every item needs both name and code. If one is missing, the
                                // JSONException ends the loop, no rows are added, and handler_null
                                // is called.
                                names.add(obj2.getString("name"));
                                codes.add(obj2.getString("code"));
                            }
                            // The runnable and the message sent below go to the same main-thread
                            // queue in order, so the rows are added before handleMessage runs.
                            handler_suc.post(new Runnable() {
                                @Override
                                public void run() {
                                    xiangList.addAll(names);
                                    xiangcodeList.addAll(codes);
                                    for (int i = 0; i < names.size(); i++) {
                                        // The current search text is applied here, so rows that
                                        // arrive while the user is typing are filtered the same
                                        // way as in afterTextChanged.
                                        if (names.get(i).contains(edit_sousuo.getText().toString())) {
                                            dataList.add(names.get(i));
                                            datacodeList.add(codes.get(i));
                                        }
                                    }
                                }
                            });

                            Message mes = new Message();
                            mes.obj = obj.getString("msg");
                            handler_suc.sendMessage(mes);

                        } else {
                            Message mes = new Message();
                            // If msg is absent this throws JSONException, so handler_null reports it.
                            mes.obj = obj.getString("msg");
                            handler_ztm.sendMessage(mes);

                        }
                    } catch (JSONException e) {
                        // Also catches malformed JSON and a missing data array, besides the
                        // missing fields noted above.
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                } else {
                    handler_null.sendEmptyMessage(0);
                }

            }
        }).start();

    }
    /**
     * Returns true only when an active network exists, is connected and reports itself available;
     * a null context gives false.
     */
    public boolean isNetConnected(Context context) {
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
