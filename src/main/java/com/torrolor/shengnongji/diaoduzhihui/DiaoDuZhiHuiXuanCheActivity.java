/*
 * Shows vehicles from a server as a two-level checkable list and opens
 * DiaoDuZhiHuiSendXinXiActivity with the vids of the checked ones. onCreate reads the server URL
 * and the butie setting, wires the list listeners, and uses the "biaozhi" extra to start either
 * httpData1, which builds one group from a flat array, or httpData2, which builds one group per
 * top-level record. Both parse the response on a worker thread and pass a Runnable through
 * handler1, which appends to six index-aligned lists on the main thread and hides the loading
 * overlay. The adapter is given four of those lists, and the click listeners change them in place
 * before calling notifyDataSetChanged.
 */
package com.torrolor.shengnongji.diaoduzhihui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.DiaoDuZhiHuiXuanCheAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back image and the two send buttons through onClick.
 */
public class DiaoDuZhiHuiXuanCheActivity extends Activity implements View.OnClickListener{

    private DiaoDuZhiHuiXuanCheAdapter mAdapter;
    private ExpandableListView mListView;
    private List<String> groupList;
    /**
     * One list of child names per group, in the same order as groupList.
     */
    private List<List<String>> childList;
    private List<Boolean> groupListClick;//分组是否有选中的车辆
    /**
     * One flag per child, the same shape as childList; both click listeners flip these and
     * sendXinXi reads them.
     */
    private List<List<Boolean>> childListClick;
    /**
     * Only the group click listener changes these flags; child clicks leave them as they are.
     */
    private List<Boolean> isOpenList;//分组是否已全选

    private ImageView blackImage;
    private TextView biaotiText;
    private View blackView;
    private Button bu_gonggao,bu_diaodu;
    private ProgressBar proBar;

    /**
     * One vid per child, the same shape as childList; sendXinXi reads it by the same group and
     * child indexes.
     */
    private List<List<String>> duozuVidList;
    /**
     * Rebuilt on each sendXinXi call and passed as the "vidList" extra.
     */
    private ArrayList<String> xuanCheVidList;

    /**
     * xian is sent as the POST parameter "xian": "no" for "xianmo" and "chemo", or the "name"
     * extra for "xiantwo".
     */
    private String biaozhi,xian,fuwuqi_url;
    private String butie,mokuai;
    /**
     * Set in onDestroy and checked before each request thread starts, so no new request begins
     * once the activity is destroyed.
     */
    private boolean isStop=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.diaoduzhihuixuanche);

        SharedPreferences spf= this.getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
        // With no stored value this is null, and it is the prefix of both request URLs.
        fuwuqi_url=spf.getString("fuwuqi_url",null);

        SharedPreferences spf2= this.getSharedPreferences("butie", MODE_PRIVATE);
        // Defaults to "1" and is sent as the "subsidy" query parameter.
        butie=spf2.getString("butie","1");

        SharedPreferences spf3= this.getSharedPreferences("mokuai", MODE_PRIVATE);
        mokuai=spf3.getString("mokuai","shensong");

        biaotiText=(TextView) this.findViewById(R.id.biaoti_title);
        biaotiText.setText("调度指挥");
        blackImage=(ImageView) this.findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);


        // blackView and proBar make up the loading overlay that handler1 hides once data arrives.
        blackView=this.findViewById(R.id.diaoduzhihuixuanche_backview);
        proBar=(ProgressBar) this.findViewById(R.id.diaoduzhihuixuanche_progressbar);
        bu_gonggao=(Button) this.findViewById(R.id.diaoduzhihuixuanche_bu_gonggao);
        bu_gonggao.setOnClickListener(this);
        bu_diaodu=(Button) this.findViewById(R.id.diaoduzhihuixuanche_bu_diaodu);
        bu_diaodu.setOnClickListener(this);

        xuanCheVidList=new ArrayList<String>();
        isOpenList=new ArrayList<Boolean>();
        duozuVidList=new ArrayList<List<String>>();
        groupListClick=new ArrayList<Boolean>();
        childListClick=new ArrayList<List<Boolean>>();
        groupList=new ArrayList<String>();
        childList=new ArrayList<List<String>>();
        mListView=(ExpandableListView) this.findViewById(R.id.diaoduzhihuixuanche_listview);
        // The lists are created above so the adapter receives the same instances that later get
        // filled.
        mAdapter=new DiaoDuZhiHuiXuanCheAdapter(DiaoDuZhiHuiXuanCheActivity.this, groupList, childList,groupListClick,childListClick);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // A group tap checks every child in the group, or unchecks all of them if the last
                // tap checked them. For a group with three children, the first tap sets all three
                // to true and the second sets them back to false.
                if(isOpenList.get(groupPosition)==false) {
                    isOpenList.set(groupPosition, true);

                    groupListClick.set(groupPosition, true);

                    for (int i1 = 0; i1 < childListClick.get(groupPosition).size(); i1++) {
                        childListClick.get(groupPosition).set(i1, true);
                    }
                }else{
                    isOpenList.set(groupPosition, false);

                    groupListClick.set(groupPosition, false);

                    for (int i1 = 0; i1 < childListClick.get(groupPosition).size(); i1++) {
                        childListClick.get(groupPosition).set(i1, false);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Returning false leaves the normal expand and collapse behaviour in place.
                return false;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // A child tap flips only that child.
                if(childListClick.get(groupPosition).get(childPosition)==true){
                    childListClick.get(groupPosition).set(childPosition,false);
                }else{
                    childListClick.get(groupPosition).set(childPosition,true);
                }

                // The group flag becomes "any child checked". Children [true, false]: tapping the
                // first gives [false, false], so the group flag becomes false.
                if (childListClick.get(groupPosition).contains(true) == false){
                    groupListClick.set(groupPosition,false);
                }else{
                    groupListClick.set(groupPosition,true);
                }
                mAdapter.notifyDataSetChanged();
                // Returning true marks the child click as handled.
                return true;
            }
        });


        Intent ii=this.getIntent();
        biaozhi=ii.getStringExtra("biaozhi");
        // Picks the request and the xian value; any other value starts no request.
        if(biaozhi.equals("xianmo")) {
            xian = "no";
            httpData2();
        }else if(biaozhi.equals("xiantwo")){
            xian = ii.getStringExtra("name");
            httpData2();
        }else if(biaozhi.equals("chemo")){
            xian = "no";
            httpData1();
        }
    }

    @Override
    public void onClick(View vv) {
        int i=vv.getId();
        if(i==R.id.biaoti_titleblack_image)
        {
            finish();
        }  else if(i ==R.id.diaoduzhihuixuanche_bu_gonggao){
            // The button label is passed on as the "biaoti" extra.
            sendXinXi("发公告");
        }else if(i ==R.id.diaoduzhihuixuanche_bu_diaodu){
            sendXinXi("发调度");
        }
    }
    private void sendXinXi(String biaoti){
        xuanCheVidList.clear();

        // A group flag is true only while one of its children is checked, so all-false group flags
        // mean there is nothing to send.
        if (groupListClick.contains(true) == false) {
            Toast.makeText(DiaoDuZhiHuiXuanCheActivity.this, "请选择车辆", Toast.LENGTH_SHORT).show();
            return;
        }
        xuanCheVidList=new ArrayList<String>();
        // Only flagged groups are scanned. With groupListClick [false, true] and childListClick[1]
        // = [true, false, true], the vids at duozuVidList[1][0] and [1][2] are collected.
        for (int i = 0; i < groupListClick.size(); i++) {
            if (groupListClick.get(i) == true) {
                for (int i1 = 0; i1 < childListClick.get(i).size(); i1++) {
                    if (childListClick.get(i).get(i1) == true) {
                        xuanCheVidList.add(duozuVidList.get(i).get(i1));
                    }
                }
            }
        }
        Intent ii_send=new Intent(this,DiaoDuZhiHuiSendXinXiActivity.class);
        ii_send.putExtra("biaoti",biaoti);
        ii_send.putStringArrayListExtra("vidList",xuanCheVidList);
        startActivity(ii_send);
    }
    private void httpData1(){
        // The check happens before the thread starts, so a thread that is already running still
        // finishes.
        if(isStop==false){
            new Thread(new Runnable() {
                public void run() {
                    SharedPreferences spf=getSharedPreferences("userid", MODE_PRIVATE);
                    // Defaults to "" and is sent as the "u" query parameter.
                    String uu=spf.getString("userid","");
                    // The filters are fixed in the query string, while xian goes in the POST body.
                    String url=fuwuqi_url+"ReportAreaDeep.do?che=-1&che2=no&jiBie=all&jiBie2=all&sheng=no&shi=no&t=nongjinum&xiang=no&hezuoshe=no&cun=no&region=no&type=4"
                            +"&subsidy="
                            +butie
                            +"&m="
                            +"all"
                            +"&u="
                            +uu;
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    params.add(new BasicNameValuePair("xian",xian));

                    HttpPostRequest postRe=new HttpPostRequest(DiaoDuZhiHuiXuanCheActivity.this);
                    String result= postRe.httpPostRequest(url, params);
                    try {
                        // If parsing fails, the catch below prints the trace and ends the thread
                        // without messaging handler1.
                        JSONObject obj=new JSONObject(result);
                        if(obj.has("data")==true&&obj.isNull("data")==false){
                            JSONArray arr=obj.getJSONArray("data");
                            // An empty "data" array, and a missing or null "data", also re-issue
                            // the request.
                            if(arr.length()!=0){
                                // These three lists become a single group whose children are every
                                // record in the array.
                                final List<String> ll=new ArrayList<String>();
                                final List<Boolean> llC=new ArrayList<Boolean>();
                                final List<String> vidL=new ArrayList<String>();
                                for(int i=0;i<arr.length();i++){
                                    JSONObject obj2=arr.getJSONObject(i);
                                    if(obj2.has("name")==false){
                                        // A record without "name" discards this pass and issues
                                        // the whole request again on a new thread. Nothing from
                                        // this pass has been added to the lists yet.
                                        httpData1();
                                        return;
                                    }
                                    ll.add(obj2.getString("name"));
                                    llC.add(false);
                                    // Here vid is read as a string, while httpData2 reads an int
                                    // and converts it.
                                    vidL.add(obj2.getString("vid"));
                                }
                                // childList, childListClick and duozuVidList must gain exactly one
                                // entry per groupList entry, in the same order. sendXinXi looks up
                                // vids by the same group and child indexes.
                                // All six lists are appended through handler1 on the main thread,
                                // right before the adapter is told about it.
                                handler1.obtainMessage(1, new Runnable() {
                                    public void run() {
                                        // Each successful response adds one more group at the end
                                        // of the lists.
                                        groupList.add("全部");
                                        groupListClick.add(false);
                                        isOpenList.add(false);
                                        childList.add(ll);
                                        childListClick.add(llC);
                                        duozuVidList.add(vidL);
                                    }
                                }).sendToTarget();
                            }else{
                                httpData1();
                            }
                        }else{
                            httpData1();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    private void httpData2(){
        if(isStop==false){
            new Thread(new Runnable() {
                public void run() {
                    SharedPreferences spf=getSharedPreferences("userid", MODE_PRIVATE);
                    String uu=spf.getString("userid","");
                    // bt and et cover the device's current local day, from 00:00:00 to 23:59:59.
                    String today=new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                    String url=fuwuqi_url+"ReportAreaDeep.do?che=-1&che2=no&jiBie=all&jiBie2=all&sheng=no&shi=no&t=nongjinum&xiang=no&hezuoshe=no&cun=no&region=no&t2=cljk&tj=1&bt="+today+"T00:00:00&et="+today+"T23:59:59"
                            +"&subsidy="
                            +butie
                            +"&m="
                            +"all"
                            +"&u="
                            +uu;
                    MyLog.e("tag","url:"+url);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("xian",xian));

                    HttpPostRequest postRe=new HttpPostRequest(DiaoDuZhiHuiXuanCheActivity.this);
                    String result= postRe.httpPostRequest(url, params);
                    MyLog.e("tag","结果:"+result);
                    try {
                        JSONObject obj=new JSONObject(result);
                        if(obj.has("data")==true&&obj.isNull("data")==false){
                            JSONArray arr=obj.getJSONArray("data");
                            if(arr.length()!=0){
                                // Whole groups are built off the main thread and only appended in
                                // handler1.
                                final List<String> gL=new ArrayList<String>();
                                final List<List<String>> cL=new ArrayList<List<String>>();
                                final List<List<Boolean>> cCL=new ArrayList<List<Boolean>>();
                                final List<List<String>> vL=new ArrayList<List<String>>();
                                for(int i=0;i<arr.length();i++){
                                    JSONObject obj2=arr.getJSONObject(i);
                                    // The groups gathered so far in this pass are dropped and the
                                    // request runs again.
                                    if(obj2.has("name")==false){
                                        httpData2();
                                        return;
                                    }
                                    gL.add(obj2.getString("name"));
                                    // Each record's own "data" array holds its children; if it is
                                    // missing, an exception reaches the catch below.
                                    JSONArray arr2=obj2.getJSONArray("data");

                                    List<String> ll=new ArrayList<String>();
                                    List<Boolean> llC=new ArrayList<Boolean>();
                                    List<String> vidL=new ArrayList<String>();
                                    for(int i2=0;i2<arr2.length();i2++){
                                        JSONObject obj3=arr2.getJSONObject(i2);
                                        ll.add(obj3.getString("name"));
                                        llC.add(false);
                                        // Every vid is stored as a string so it can go into the
                                        // String extra list.
                                        vidL.add(""+obj3.getInt("vid"));
                                    }
                                    cL.add(ll);
                                    cCL.add(llC);
                                    vL.add(vidL);
                                }
                                handler1.obtainMessage(1, new Runnable() {
                                    public void run() {
                                        // One unchecked flag and one closed flag per new group
                                        // keep those lists aligned with groupList.
                                        for(int i3=0;i3<gL.size();i3++){
                                            groupListClick.add(false);
                                            isOpenList.add(false);
                                        }
                                        // addAll appends, so groups that are already shown keep
                                        // their indexes.
                                        groupList.addAll(gL);
                                        childList.addAll(cL);
                                        childListClick.addAll(cCL);
                                        duozuVidList.addAll(vL);
                                    }
                                }).sendToTarget();

                            }else{
                                httpData2();
                            }
                        }else{
                            httpData2();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    /**
     * Built with no Looper argument during activity construction, so it attaches to the main
     * thread's looper and handleMessage runs there.
     */
    private Handler handler1=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // This runs on the main thread. It appends the lists built by the worker, shows them
            // and removes the loading overlay.
            if(msg.obj instanceof Runnable){
                ((Runnable) msg.obj).run();
            }
            // These steps run whatever msg.obj is, so any message to this handler refreshes the
            // list and hides the overlay.
            mAdapter.notifyDataSetChanged();
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
        }
    };
    @Override
    protected void onDestroy() {
        // Stops later request restarts, because httpData1 and httpData2 check this flag before
        // starting a thread.
        isStop=true;
        super.onDestroy();
    }

}
