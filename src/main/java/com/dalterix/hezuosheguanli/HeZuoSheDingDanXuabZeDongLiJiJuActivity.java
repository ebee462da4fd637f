/*
 * Lets the user pick power units and implements for one order and sends the choice to the server,
 * then returns a result to the caller. onCreate reads url, uid and ddbh from the starting Intent
 * and binds two list views to adapters over parallel name and flag lists. When a network is up, it
 * loads the names with httpData. Taps on rows toggle flags. The confirm button joins the checked
 * names into dljjStr, and httpQieHuanZhuangTai posts them. Both requests run on plain worker
 * threads and report back through the Handler fields, which hide the blackView/proBar overlay.
 * Success sets result 10 and finishes; cancel, the back image and the back key set
 * RESULT_CANCELED.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.HeZuoSheDingDanXuanZeDongLiBaseAdapter;
import com.dalterix.adapter.HeZuoSheDingDanXuanZeJiJuBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheDingDanXuabZeDongLiJiJuActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener  {
    private ImageView blackImage ;
    private TextView biaotiText ;

    private HeZuoSheDingDanXuanZeDongLiBaseAdapter dlAdapter ;
    private HeZuoSheDingDanXuanZeJiJuBaseAdapter jjAdapter ;

    private View blackView ;
    private ProgressBar proBar ;
    private ListView dlListView ;
    private ListView jjListView ;
    private Button qxButton ;
    private Button qdButton ;
    /**
     * Endpoint names are appended straight onto this value with no separator. If the "url" extra
     * is missing, string concatenation yields a URL beginning with "null".
     */
    private String fuwuqi_url ;
    private String uid ;
    /**
     * Order number, sent to the server as the orderno parameter.
     */
    private String ddbh ;

    /**
     * dlbzList holds the checked flag for the name at the same index in dlDataList. The two lists
     * grow only together, inside the runnable posted from httpData, so index i names the same row
     * in both. The jj pair follows the same rule.
     */
    private List<String> dlDataList ;
    private List<Boolean> dlbzList ;

    private List<String> jjDataList ;
    private List<Boolean> jjbzList ;

    /**选中的动力或机具 用“，”隔开。**/
    private String dljjStr = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hezuoshedingdanxuanzedonglijulu) ;

        Intent ii = getIntent() ;
        fuwuqi_url = ii.getStringExtra("url") ;
        uid = ii.getStringExtra("uid") ;
        ddbh = ii.getStringExtra("ddbh") ;

        biaotiText = findViewById(R.id.biaoti_title);
        biaotiText.setText("选择动力、机具");
        blackImage = findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);


        blackView = findViewById(R.id.hezuoshedingdanxuanzedonglijiju_blackview) ;
        proBar =findViewById(R.id.hezuoshedingdanxuanzedonglijiju_probar) ;
        dlListView = findViewById(R.id.hezuoshedingdanxuanzedonglijiju_donglilistview) ;
        jjListView = findViewById(R.id.hezuoshedingdanxuanzedonglijiju_jijulistview) ;
        qxButton = findViewById(R.id.hezuoshedingdanxuanzedonglijiju_quxiaobu) ;
        qdButton = findViewById(R.id.hezuoshedingdanxuanzedonglijiju_quedingbu) ;
        qxButton.setOnClickListener(this);
        qdButton.setOnClickListener(this);

        // These lists start empty and are handed to the adapters before any data exists. Later
        // code changes them in place and then calls notifyDataSetChanged, rather than replacing
        // them.
        dlDataList = new ArrayList<String>() ;
        dlbzList = new ArrayList<Boolean>() ;
        jjDataList = new ArrayList<String>() ;
        jjbzList = new ArrayList<Boolean>() ;
        dlAdapter = new HeZuoSheDingDanXuanZeDongLiBaseAdapter(this,dlDataList,dlbzList) ;
        jjAdapter = new HeZuoSheDingDanXuanZeJiJuBaseAdapter(this,jjDataList,jjbzList) ;
        dlListView.setAdapter(dlAdapter);
        jjListView.setAdapter(jjAdapter);
        dlListView.setOnItemClickListener(this);
        jjListView.setOnItemClickListener(this);
        // Without a network, the toast is the only effect and both lists stay empty.
        if(!isNetConnected(this)){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show() ;
        }else{
            httpData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back image and the cancel button behave the same: an empty Intent with
            // RESULT_CANCELED goes to the caller's onActivityResult.
            case R.id.biaoti_titleblack_image:
                Intent ii = new Intent() ;
                setResult(RESULT_CANCELED,ii);
                finish();
                break;
            case R.id.hezuoshedingdanxuanzedonglijiju_quxiaobu:
                Intent ii2 = new Intent() ;
                setResult(RESULT_CANCELED,ii2);
                finish();
                break;
            case R.id.hezuoshedingdanxuanzedonglijiju_quedingbu:
                // Shows the overlay while the state post runs. Each handler that
                // httpQieHuanZhuangTai messages hides it again.
                blackView.setVisibility(View.VISIBLE) ;
                proBar.setVisibility(View.VISIBLE);
                // Joins the selected names with commas, power units first and then implements. For
                // example, power "A" selected with implements "B" and "C" gives "A,B,C". With
                // nothing selected the string stays "". It is rebuilt from "" on every tap, so a
                // second tap while the first is sent does not add the names again.
                dljjStr = "" ;
                for(int i=0;i<dlbzList.size();i++){
                    if(dlbzList.get(i)){
                        if(dljjStr.equals("")){
                            dljjStr = dlDataList.get(i) ;
                        }else{
                            dljjStr += ","+dlDataList.get(i) ;
                        }
                    }
                }

                for(int j=0;j<jjbzList.size();j++){
                    if(jjbzList.get(j)){
                        if(dljjStr.equals("")){
                            dljjStr = jjDataList.get(j) ;
                        }else{
                            dljjStr += ","+jjDataList.get(j) ;
                        }
                    }
                }

                // Starts the post only after dljjStr is fully built, because the worker thread
                // reads the field when it builds its parameters.
                httpQieHuanZhuangTai();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // One listener serves both lists. Comparing the AdapterView reference decides which flag
        // list to toggle.
        ListView ll = (ListView) adapterView ;
        if(ll==dlListView){
            // Flips the flag at the tapped index. For example, an unchecked row 2 becomes true,
            // and a second tap sets it back to false.
            if(dlbzList.get(i)){
                dlbzList.set(i,false);
            }else{
                dlbzList.set(i,true);
            }
            // Redraws the list so the changed check state shows.
            dlAdapter.notifyDataSetChanged();
        }else if(ll==jjListView){
            if(jjbzList.get(i)){
                jjbzList.set(i,false);
            }else{
                jjbzList.set(i,true);
            }
            jjAdapter.notifyDataSetChanged();
        }
    }

    private void httpQieHuanZhuangTai(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds the target URL as the url extra followed by this endpoint name.
                String all_url =fuwuqi_url + "XNongJiZuoYe.do";

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m","hoState"));
                params.add(new BasicNameValuePair("orderno",ddbh));
                params.add(new BasicNameValuePair("state","5"));
                params.add(new BasicNameValuePair("u",uid));
                // Carries the joined selection, which is "" when no row is checked.
                params.add(new BasicNameValuePair("jiju",dljjStr));

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanXuabZeDongLiJiJuActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag","结果---"+result);
                // A null or empty reply goes to handler_null2. A reply whose ztm is "0" goes to
                // handler_czsucc. Any other reply, also one that isn't JSON, goes to
                // handler_czfail.
                if(result==null||result.length()==0){
                    handler_null2.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The has check keeps a reply without ztm from throwing, so that reply
                        // counts as a failure rather than reaching the catch.
                        if(obj.has("ztm")&&obj.getString("ztm").equals("0")){
                            handler_czsucc.sendEmptyMessage(1);
                        }else{
                            handler_czfail.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_czfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    /**获取动力机具信息**/
    private void httpData(){
        // Loads the cooperative's power units and implements for user uid on a worker thread. It
        // fills the lists on the main thread, right before the adapters are notified.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds the load URL as the url extra followed by this endpoint name.
                String all_url =fuwuqi_url + "HzsVehicle.do";

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m","getAllByHzsid"));
                params.add(new BasicNameValuePair("u",uid));

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanXuabZeDongLiJiJuActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag","动力机具---"+result);
                // A null or empty reply only hides the overlay and shows a toast, and the lists
                // stay empty.
                if(result==null||result.length()==0){
                    handler_null.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject obj = new JSONObject(result);
                        // getString throws when ztm is absent. The catch below then hides the
                        // overlay through handler_null.
                        String ztm = obj.getString("ztm");
                        if(ztm.equals("0")){
                            // getJSONArray and getString throw when "dongli", "jiju" or a
                            // "mingcheng" is missing. That sends the flow to the catch and
                            // handler_null, and nothing is added.
                            JSONArray dlArr = obj.getJSONArray("dongli");
                            JSONArray jjArr = obj.getJSONArray("jiju");
                            // Names are gathered into local lists on the worker thread, so the
                            // adapter-backed lists are changed only on the main thread.
                            final List<String> dlNames = new ArrayList<String>();
                            final List<String> jjNames = new ArrayList<String>();
                            for(int i=0;i<dlArr.length();i++){
                                JSONObject dlobj = dlArr.getJSONObject(i);
                                dlNames.add(dlobj.getString("mingcheng")) ;
                            }
                            for(int j=0;j<jjArr.length();j++){
                                JSONObject jjobj = jjArr.getJSONObject(j);
                                jjNames.add(jjobj.getString("mingcheng")) ;
                            }
                            // The runnable and the following message go to the same handler's
                            // queue in order. The lists are therefore filled, each new row
                            // unchecked, before handleMessage notifies the adapters.
                            handler_ztmzq.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (String n : dlNames) {
                                        dlDataList.add(n) ;
                                        dlbzList.add(false);
                                    }
                                    for (String n : jjNames) {
                                        jjDataList.add(n) ;
                                        jjbzList.add(false);
                                    }
                                }
                            });
                            handler_ztmzq.sendEmptyMessage(1);
                        }else{
                            // The non-"0" ztm travels in Message.obj and is cast back to String in
                            // handler_ztmother.
                            Message mes = new Message() ;
                            mes.obj = ztm ;
                            handler_ztmother.sendMessage(mes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    /**点返回键**/
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returning true consumes the back key, so the default handling does not run as well, and
        // the caller gets RESULT_CANCELED.
        if(i== KeyEvent.KEYCODE_BACK){
            Intent ii = new Intent() ;
            setResult(RESULT_CANCELED,ii);
            finish();
            return true ;
        }else{
            return super.onKeyDown(i, keyEvent);
        }
    }

    /**网络是否连接**/
    public boolean isNetConnected(Context context) {
        // A null context, no active network or a network that is not connected all give false.
        // Otherwise the result is isAvailable().
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * The Handler fields use the no-argument constructor while the activity is constructed, so
     * they bind to the main thread's Looper and may touch views in handleMessage.
     */
    private Handler handler_czsucc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheDingDanXuabZeDongLiJiJuActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
            Intent ii = new Intent() ;
            // Result code 10 with an empty Intent tells the caller the state post succeeded.
            setResult(10,ii);
            finish();
        }
    } ;

    private Handler handler_czfail = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE);
            // Clears the joined names after a failed post; the next confirm tap rebuilds them
            // anyway.
            dljjStr = "" ;
            Toast.makeText(HeZuoSheDingDanXuabZeDongLiJiJuActivity.this,"ztm不为0,操作失败",Toast.LENGTH_SHORT).show();
        }
    } ;

    /**
     * Handles a null or empty reply from the state post. Unlike handler_null, it also clears
     * dljjStr.
     */
    private Handler handler_null2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE);
            dljjStr = "" ;
            Toast.makeText(HeZuoSheDingDanXuabZeDongLiJiJuActivity.this,"返回数据为null,请重试",Toast.LENGTH_SHORT).show();
        }
    } ;

    /**
     * The message's what value is ignored. Only the order relative to the posted runnable matters.
     */
    private Handler handler_ztmzq = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE);
            dlAdapter.notifyDataSetChanged();
            jjAdapter.notifyDataSetChanged();
        }
    } ;

    private Handler handler_ztmother = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Carries the non-"0" ztm from httpData.
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE);
            String ztm = (String) msg.obj ;
            Toast.makeText(HeZuoSheDingDanXuabZeDongLiJiJuActivity.this,"ztm为"+ztm,Toast.LENGTH_SHORT).show();
        }
    } ;

    /**
     * Handles load failures from httpData, both empty replies and JSON parse errors. It does not
     * change the lists.
     */
    private Handler handler_null = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheDingDanXuabZeDongLiJiJuActivity.this,"返回数据为null",Toast.LENGTH_SHORT).show();
        }
    } ;
}
