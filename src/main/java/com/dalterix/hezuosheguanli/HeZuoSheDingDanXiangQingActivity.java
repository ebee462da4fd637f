/*
 * Shows one cooperative order fetched from the server and lets the user act on it according to its
 * status. onCreate reads the order number, uid and caller flag from the Intent, wires the views,
 * starts a one-shot device location and calls httpData on a worker thread. httpData fills the
 * string fields and fujianList, then posts to handler_data; that handler writes the views, labels
 * the two buttons by status and starts a sequential attachment download driven by imageIndex. Each
 * button action POSTs to XNongJiZuoYe.do with a different "m" value and reports back through a
 * Handler that clears the busy overlay. Success returns result 11 and finishes; the back arrow and
 * the back key return RESULT_CANCELED.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.JianKongDaoHangActivity;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.io.IOException;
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

/**
 * 合作社模块--订单详情
 */

public class HeZuoSheDingDanXiangQingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView biaotiText,ddztTextView,ddbhTextView,zysjTextView,zylxTextView,zwzlTextView,
            fzrTextView,zygmTextView,zywzTextView,zydkTextView,ddlyTextView,ddsmTextView,
            fpjsTextView,pjnrTextView;
    /**
     * handler_data relabels or hides zuoButton and youButton by order status, so their meaning
     * differs per status; quxiaoBu and quedingBu belong to the multi-select panel in
     * duoxuanLayout.
     */
    private Button zuoButton,youButton,quxiaoBu,quedingBu;
    /**
     * bigImageView is an enlarged overlay: a thumbnail click shows it with that slot's bitmap, and
     * a click on it hides it again.
     */
    private ImageView imageView1,imageView2,imageView3,imageView4,blackImage,bigImageView,daohangImageView,callImageView;
    /**
     * blackView and proBar together form the busy overlay: it is shown before each request starts
     * and hidden by the result handlers.
     */
    private View blackView;
    private ProgressBar proBar;

    /**
     * All three come from Intent extras. chuan_bz equal to "nonghuo" adds a login check on both
     * buttons and offers a dialog when accepting; chuan_uid is sent as "u" with every request.
     */
    private String chuan_uid,chuan_ddbh,chuan_bz;
    /**
     * fuwuqi_url is the base for every POST (endpoint XNongJiZuoYe.do is appended), while
     * imageFuwuqi_url keeps only scheme and host, to which imageUrl and the attachment file name
     * are added.
     */
    private String fuwuqi_url,imageFuwuqi_url,imageUrl="photos2";
    /**
     * Written on the httpData worker thread and read on the main thread once handler_data runs.
     * ddztStr starts empty, so before the details load a right-button click matches no named
     * status and falls to its last branch, which only hides the overlay.
     */
    private String ddztStr="",ddbhStr="",zysjStr="",zylxStr="",zwzlStr="",fzrStr="",fzrphonoStr="",zygmStr="",zywzStr="",
            zydkStr="",ddlyStr="",ddsmStr="",fjStr="",fpjsStr="",pjnrStr="";
    /**
     * Order position from the "lat" and "lng" fields of the details; a value of 0 in either is
     * treated as "no position" by the navigation click.
     */
    private double lat=0,lng=0;
    /**
     * Each entry holds two strings: a tag ("照片" for a picture, "声音" for a voice clip) and the file
     * name. Entries 0 to 3 map to imageView1 to imageView4.
     */
    private List<List<String>> fujianList=new ArrayList<>();
    /**
     * Index of the attachment currently being loaded. The handlers read it to choose the slot and
     * advance it before the next httpImage call, so only one download runs at a time.
     */
    private int imageIndex=0;
    /**
     * These four fields are read by the thumbnail clicks and are set when each photo finishes
     * downloading.
     */
    private Bitmap bitmap1=null,bitmap2=null,bitmap3=null,bitmap4=null;

    /**
     * Set to null after each dismiss, so each click on the evaluation button builds a new dialog.
     */
    private ZuoYeLeiBieAddDialog zylbDialog;

    //声音播放
    private MediaPlayer mp;

    /**
     * Multi-select panel for choosing machine operators; it stays hidden until handler_jsrsucc has
     * filled the list.
     */
    private LinearLayout duoxuanLayout;
    private ListView duoxuanListView;
    /**
     * dataList holds the display names and clickLsit the checked flags; both run parallel to
     * fpjsList, so index i in each refers to the same person.
     */
    private List<String> dataList;
    private List<Boolean> clickLsit;
    private DuoXuanKuangBaseAdapter duoxuanAdapter;
    /**
     * Each entry is [name, id as a string], filled by httpFPJSList or httpWFPJSList from the
     * "data" array.
     */
    private List<List<String>> fpjsList;
    /**
     * "add" after the left button and "fenpei" after the right button; quedingBu reads it to
     * choose between httpADDJiShouData and httpFenPeiJiShouData.
     */
    private String addJiShouBz;

    //定位
    private AMapLocationClient mLocationClient = null;
    /**
     * Device position from the one-shot location. It stays 0 until a fix succeeds, and navigation
     * refuses while the latitude is 0.
     */
    private double dingwei_lat=0,dingwei_lng=0;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or the platform throws when the
        // feature is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hezuoshedingdanxiangqing);

        Intent ii=getIntent();
        chuan_ddbh=ii.getStringExtra("ddbh");
        chuan_uid=ii.getStringExtra("uid");
        chuan_bz=ii.getStringExtra("bz");

        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.TDFUWUQI;
        String[] one=fuwuqi_url.split("//");
        String[] two=one[1].split("/");
        imageFuwuqi_url=one[0]+"//"+two[0]+"/";

        biaotiText= (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("详情");
        blackImage= (ImageView) findViewById(R.id.biaoti_titleblack_image);
        // The title back arrow finishes with RESULT_CANCELED, the same result as the hardware back
        // key in onKeyDown.
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                Intent ii=new Intent();
                setResult(RESULT_CANCELED, ii);
                finish();
            }
        });

        ddztTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text2);
        ddbhTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text7);
        zysjTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text3);
        zylxTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text4);
        zwzlTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text5);
        fzrTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text8);
        callImageView= (ImageView) findViewById(R.id.hezuoshedingdanxiangqing_dadianhua);
        zygmTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text9);
        zywzTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text10);
        daohangImageView= (ImageView) findViewById(R.id.hezuoshedingdanxiangqing_daohang);
        zydkTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text11);
        ddlyTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text12);
        ddsmTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text13);
        imageView1= (ImageView) findViewById(R.id.nongjiguanlitianjia_image1);
        imageView2= (ImageView) findViewById(R.id.nongjiguanlitianjia_image2);
        imageView3= (ImageView) findViewById(R.id.nongjiguanlitianjia_image3);
        imageView4= (ImageView) findViewById(R.id.nongjiguanlitianjia_image4);
        fpjsTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text14);
        pjnrTextView= (TextView) findViewById(R.id.item_nongjiguanliwxby_text15);

        zuoButton= (Button) findViewById(R.id.nongjiguanliwxbytianxie_bccgbutton);
        youButton= (Button) findViewById(R.id.nongjiguanliwxbytianxie_wxwcbutton);
        bigImageView= (ImageView) findViewById(R.id.nongjiguanlitianjia_bigimageview);
        blackView=findViewById(R.id.nongjiguanlitianjia_blackview);proBar= (ProgressBar) findViewById(R.id.nongjiguanlitianjia_probar);

        // Every clickable view here shares the onClick switch on view id, so a new button needs
        // its own case there.
        callImageView.setOnClickListener(this);
        daohangImageView.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        bigImageView.setOnClickListener(this);
        zuoButton.setOnClickListener(this);
        youButton.setOnClickListener(this);
        duoxuanLayout= (LinearLayout) findViewById(R.id.zsbgfabu_duoxuanlinearlayout);
        duoxuanListView= (ListView) findViewById(R.id.zsbgfabu_duoxuanlistView);
        quxiaoBu= (Button) findViewById(R.id.zsbgfabu_quxiaoBu);
        quedingBu= (Button) findViewById(R.id.zsbgfabu_quedingBu);
        quxiaoBu.setOnClickListener(this);
        quedingBu.setOnClickListener(this);
        dataList=new ArrayList<>();
        clickLsit=new ArrayList<>();
        // The adapter is given the same dataList and clickLsit instances. Later clear/add calls on
        // those lists only show on screen after notifyDataSetChanged.
        duoxuanAdapter=new DuoXuanKuangBaseAdapter(this,dataList,clickLsit);
        duoxuanListView.setAdapter(duoxuanAdapter);
        duoxuanListView.setOnItemClickListener(this);

        fpjsList=new ArrayList<>();

        //定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // Only a successful fix is stored, and the client is stopped after the first one; errors
        // and null results leave dingwei_lat and dingwei_lng at 0.
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        mLocationClient.stopLocation();
                        dingwei_lat=amapLocation.getLatitude();//获取纬度
                        dingwei_lng=amapLocation.getLongitude();//获取经度

                    }
                }
            }
        };
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Once mode delivers a single fix, which is why the coordinates are stored just once and
        // not tracked.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

        // The location request is already running, so it continues even when the network check
        // fails and the order details are never requested.
        if (!isNetConnected(this)) {
            Toast.makeText(this, "请连接网络",Toast.LENGTH_SHORT).show();
            return;
        }
        httpData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Shows a confirmation before dialing fzrphonoStr. The number is empty until the
            // details load. ACTION_CALL dials directly, which Android allows only with the
            // CALL_PHONE permission.
            case R.id.hezuoshedingdanxiangqing_dadianhua://打电话
                AlertDialog.Builder builderp=new AlertDialog.Builder(this);
                builderp.setIcon(android.R.drawable.ic_dialog_info);
                builderp.setTitle("是否拨打"+fzrphonoStr);
                builderp.setCancelable(false);//设置按钮是否可以按返回键取消,false则不可以取消
                builderp.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            Intent ii_call=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +fzrphonoStr));
                            startActivity(ii_call);

                    }
                });
                builderp.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertp=builderp.create();
                alertp.show();
                break;
            case R.id.hezuoshedingdanxiangqing_daohang://导航
                // Only the latitude is checked for a device fix; the order position, by contrast,
                // needs both values nonzero.
                if (dingwei_lat==0){
                    Toast.makeText(this, "未定位成功",Toast.LENGTH_LONG).show();
                    return;
                }
                // Navigation needs a nonzero order latitude and longitude.
                if (lat!=0&&lng!=0){
                    Intent ii=new Intent(this, JianKongDaoHangActivity.class);
                    ii.putExtra("startLat",dingwei_lat);
                    ii.putExtra("startLng",dingwei_lng);
                    ii.putExtra("endLat",lat);
                    ii.putExtra("endLng",lng);
                    startActivity(ii);
                }else {
                    Toast.makeText(this, "无作业位置",Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            // An attachment tagged "声音" is streamed from the image host through playSound. Any
            // other tag shows the slot's stored bitmap enlarged. The cases for image2 to image4 do
            // the same with indexes 1 to 3.
            case R.id.nongjiguanlitianjia_image1://图1
                if (fujianList.get(0).get(0).equals("声音")){
                    String path=imageFuwuqi_url+imageUrl+"/"+fujianList.get(0).get(1);
                    playSound(path);
                }else {
                    bigImageView.setVisibility(View.VISIBLE);
                    // bitmap1 to bitmap4 hold the downloaded photos for the enlarged view.
                    bigImageView.setBackground(new BitmapDrawable(bitmap1));
                }
                break;
            case R.id.nongjiguanlitianjia_image2://图2
                if (fujianList.get(1).get(0).equals("声音")){
                    String path=imageFuwuqi_url+imageUrl+"/"+fujianList.get(1).get(1);
                    playSound(path);
                }else {
                    bigImageView.setVisibility(View.VISIBLE);
                    bigImageView.setBackground(new BitmapDrawable(bitmap2));
                }
                break;
            case R.id.nongjiguanlitianjia_image3://图3
                if (fujianList.get(2).get(0).equals("声音")){
                    String path=imageFuwuqi_url+imageUrl+"/"+fujianList.get(2).get(1);
                    playSound(path);
                }else {
                    bigImageView.setVisibility(View.VISIBLE);
                    bigImageView.setBackground(new BitmapDrawable(bitmap3));
                }
                break;
            case R.id.nongjiguanlitianjia_image4://图4
                if (fujianList.get(3).get(0).equals("声音")){
                    String path=imageFuwuqi_url+imageUrl+"/"+fujianList.get(3).get(1);
                    playSound(path);
                }else {
                    bigImageView.setVisibility(View.VISIBLE);
                    bigImageView.setBackground(new BitmapDrawable(bitmap4));
                }
                break;
            case R.id.nongjiguanlitianjia_bigimageview://图片
                // Clears the image and hides the overlay. The enlarged picture was set as the
                // background, which is replaced on the next thumbnail click.
                bigImageView.setImageBitmap(null);
                bigImageView.setVisibility(View.GONE);
                break;
            case R.id.nongjiguanliwxbytianxie_bccgbutton://左边按钮
                // A caller flagged "nonghuo" with an empty uid must log in first. This check and
                // the network check come before the overlay is shown, so an early return leaves
                // nothing to hide.
                if (chuan_bz.equals("nonghuo")&&chuan_uid.equals("")){
                    Toast.makeText(this, "请登录农友账号",Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isNetConnected(this)) {
                    Toast.makeText(this, "请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);

                // fpjsList is cleared before the request because the worker appends to it; without
                // the clear, a second click would list each person twice.
                if (ddztStr.equals("未开始")||ddztStr.equals("进行中")){//未开始、进行中时为：增加机手
                    addJiShouBz="add";
                    fpjsList.clear();
                    httpWFPJSList();
                }else {
                    httpQieHuanZhuangTai1("8");//其他状态：切换为状态8
                }
                break;
            case R.id.nongjiguanliwxbytianxie_wxwcbutton://右边按钮
                // Same guards as the left button. After them, every branch below either starts a
                // request or a screen, opens a dialog, or hides the overlay again.
                if (chuan_bz.equals("nonghuo")&&chuan_uid.equals("")){
                    Toast.makeText(this, "请登录农友账号",Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isNetConnected(this)) {
                    Toast.makeText(this, "请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                if (ddztStr.equals("草稿")){//草稿，改为：立即发布
                    httpQieHuanZhuangTai1("2");
                }else if (ddztStr.equals("待接受")){//待接受，改为：接单
                    if (!isNetConnected(this)) {
                        Toast.makeText(this, "请连接网络",Toast.LENGTH_LONG).show();
                        return;
                    }
                    blackView.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.VISIBLE);
                    // Only "nonghuo" callers get the choice. "直接接单" calls jieDan and "进行转入" calls
                    // intoHzs; other callers always accept directly.
                    if (chuan_bz.equals("nonghuo")){
                        AlertDialog.Builder builder=new AlertDialog.Builder(HeZuoSheDingDanXiangQingActivity.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle("要转入到合作社吗?");
                        builder.setPositiveButton("直接接单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                httpJieDan();
                            }
                        });
                        builder.setNegativeButton("进行转入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                httpZhuanRu();
                            }
                        });
                        AlertDialog alert=builder.create();
                        alert.show();
                    }else {
                        httpJieDan();
                    }
                }else if (ddztStr.equals("待分配")){//待分配，改为：分配机手
                    addJiShouBz="fenpei";
                    fpjsList.clear();
                    httpFPJSList();
                }else if (ddztStr.equals("未开始")){//未开始，改为：选择动力机具
                    // Request code 10 is what onActivityResult checks for. The chosen screen
                    // finishing with result code 10 closes this screen with result 11.
                    Intent ii_dljj=new Intent(this, HeZuoSheDingDanXuabZeDongLiJiJuActivity.class);
                    ii_dljj.putExtra("url",fuwuqi_url);
                    ii_dljj.putExtra("uid",chuan_uid);
                    ii_dljj.putExtra("ddbh",chuan_ddbh);
                    startActivityForResult(ii_dljj,10);
                }else if (ddztStr.equals("进行中")){//进行中，改为：结束作业
                    httpQieHuanZhuangTai1("6");
                }else if (ddztStr.equals("待评价")){//待评价，改为：去评价
                    // An empty evaluation leaves the dialog open and the overlay visible. A
                    // non-empty text sends the evaluation and closes the dialog; cancel hides the
                    // overlay and closes it.
                    zylbDialog=new ZuoYeLeiBieAddDialog(this,"评价");
                    zylbDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText editT=zylbDialog.getEditKouLing();
                            if (editT.getText().toString().length()==0){
                                Toast.makeText(HeZuoSheDingDanXiangQingActivity.this,"评价内容不能为空",Toast.LENGTH_LONG).show();
                            }else {
                                httpPingJiaZhuangTai(editT.getText().toString());
                                zylbDialog.dismiss();
                                zylbDialog=null;
                            }
                        }
                    });
                    zylbDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blackView.setVisibility(View.GONE);
                            proBar.setVisibility(View.GONE);
                            zylbDialog.dismiss();
                            zylbDialog=null;
                        }
                    });
                    zylbDialog.show();
                }else if (ddztStr.equals("已取消")){//已取消，改为：一键恢复
                    httpQieHuanZhuangTai1("2");
                }else {//已完成
                    blackView.setVisibility(View.GONE);
                    proBar.setVisibility(View.GONE);
                }
                break;
            case R.id.zsbgfabu_quedingBu://分配机手，多选确定事件
                // Joins the checked names and ids with commas, keeping list order. With flags
                // [true,false,true], names A,B,C and ids 5,6,7, str2 becomes "A,C" and strid2
                // becomes "5,7". Only strid2 is sent.
                if (clickLsit.contains(true)){
                    String str2="",strid2="";
                    for (int i = 0; i <clickLsit.size() ; i++) {
                        if (clickLsit.get(i)){
                            if (str2.equals("")){
                                str2=dataList.get(i);
                                strid2=fpjsList.get(i).get(1);
                            }else {
                                str2=str2+","+dataList.get(i);
                                strid2=strid2+","+fpjsList.get(i).get(1);
                            }
                        }
                    }
                    blackView.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.VISIBLE);
                    // addJiShouBz was set by whichever button opened the panel: "add" from the
                    // left button, otherwise the id list goes to setJishou.
                    if (addJiShouBz.equals("add")){
                        httpADDJiShouData(strid2);
                    }else {
                        //选择接收人事件
                        httpFenPeiJiShouData(strid2);
                    }

                    // The panel is hidden once the request has started; its result arrives through
                    // handler_czsucc, handler_czfail or handler_null2.
                    duoxuanLayout.setVisibility(View.GONE);
                }else {
                    // With nothing checked, the panel stays open and no request is made.
                    Toast.makeText(this, "请至少选择一人", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.zsbgfabu_quxiaoBu://分配机手，多选取消事件
                // Cancel only hides the panel. The overlay was already hidden by handler_jsrsucc
                // when the panel opened.
                duoxuanLayout.setVisibility(View.GONE);
                break;
            default:break;
        }
    }

    //音频播放
    private void playSound(String path) {
        // Releases any earlier player before a new clip starts, so two clips never overlap. An
        // IllegalStateException from that release is ignored.
        try{
            if (mp!=null) {
                mp.release();
            }
        }catch (IllegalStateException e){

        }
        Uri uri = Uri.parse(path);
        try {
            mp = new MediaPlayer();
            // setDataSource takes the attachment URL. If it or prepareAsync throws, the exception
            // is only printed and no playback starts.
            mp.setDataSource(this, uri);
            // prepareAsync() loads the remote file off the main thread; playback starts once
            // the player is prepared.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            mp.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The completion listener releases the player when the clip ends. The mp field still
        // refers to it, and the next call releases it again inside the try above.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });

    }

    /**
     * 请求可分配机手列表
     */
    private void httpFPJSList(){
        // Runs on a new thread because a network call is not allowed on the main thread. Results
        // go to the UI only through the Handlers below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","getJishou"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                MyLog.e("tag","结果:"+result);
                // A null or empty body and any ztm other than "0" or "130015" end up in
                // handler_jsrfail; "130015" passes the server's "msg" text to handler_jsrwqx for
                // display.
                if(result==null||result.length()==0){
                    handler_jsrfail.sendEmptyMessage(1);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        String ztm=obj.getString("ztm");
                        if (ztm.equals("0")){
                            JSONArray arr=obj.getJSONArray("data");
                            for (int i=0;i<arr.length();i++){
                                JSONObject obj2=arr.getJSONObject(i);
                                List<String> ll=new ArrayList<>();
                                ll.add(obj2.getString("name"));
                                // The numeric id is stored as a string so that quedingBu can join
                                // ids with commas.
                                ll.add(""+obj2.getInt("id"));
                                fpjsList.add(ll);
                            }

                            // Sent only after every row has been appended, so handler_jsrsucc sees
                            // the whole list. A JSONException is printed and no message is sent.
                            handler_jsrsucc.sendEmptyMessage(0);
                        }else if (ztm.equals("130015")){
                            Message mes=new Message();
                            mes.obj=obj.getString("msg");
                            handler_jsrwqx.sendMessage(mes);
                        }else {
                            handler_jsrfail.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 请求未分配机手列表
     */
    private void httpWFPJSList(){
        // Same request and parsing as httpFPJSList, but with "getwfpJishou"; only the left button
        // calls it, for "未开始" and "进行中" orders.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","getwfpJishou"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                MyLog.e("tag","结果:"+result);
                if(result==null||result.length()==0){
                    handler_jsrfail.sendEmptyMessage(1);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        String ztm=obj.getString("ztm");
                        if (ztm.equals("0")){
                            JSONArray arr=obj.getJSONArray("data");
                            for (int i=0;i<arr.length();i++){
                                JSONObject obj2=arr.getJSONObject(i);
                                List<String> ll=new ArrayList<>();
                                ll.add(obj2.getString("name"));
                                ll.add(""+obj2.getInt("id"));
                                fpjsList.add(ll);
                            }

                            handler_jsrsucc.sendEmptyMessage(0);
                        }else if (ztm.equals("130015")){
                            Message mes=new Message();
                            mes.obj=obj.getString("msg");
                            handler_jsrwqx.sendMessage(mes);
                        }else {
                            handler_jsrfail.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 分配机手数据--ztm 返回0分配成功
     */
    private void httpFenPeiJiShouData(final String fpjsidstr){
        // Assigns the comma-joined ids to the order through "setJishou". Success is ztm "0"; a
        // response without ztm counts as failure. An empty body goes to handler_null2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","setJishou"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid
                params.add(new BasicNameValuePair("id",fpjsidstr));//机手ID，多个以,隔开

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                if(result==null||result.length()==0){
                    handler_null2.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        if (obj.has("ztm")){
                            String returnZtm=obj.getString("ztm");
                            if (returnZtm.equals("0")){
                                handler_czsucc.sendEmptyMessage(1);
                            }else {
                                handler_czfail.sendEmptyMessage(2);
                            }
                        }else {
                            handler_czfail.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 增加机手数据--ztm 返回0增加成功
     */
    private void httpADDJiShouData(final String fpjsidstr){
        // Same shape as httpFenPeiJiShouData but with "addJishou", used when operators are added
        // to an order that already started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","addJishou"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid
                params.add(new BasicNameValuePair("id",fpjsidstr));//机手ID，多个以,隔开

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                if(result==null||result.length()==0){
                    handler_null2.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        if (obj.has("ztm")){
                            String returnZtm=obj.getString("ztm");
                            if (returnZtm.equals("0")){
                                handler_czsucc.sendEmptyMessage(1);
                            }else {
                                handler_czfail.sendEmptyMessage(2);
                            }
                        }else {
                            handler_czfail.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 评价--ztm 返回0评价成功，返回130027时提示返回的msg
     */
    private void httpPingJiaZhuangTai(final String pjstr){
        // Sends the evaluation text as "content". ztm "0" closes the screen through
        // handler_czsucc; "130027" shows the server's msg; anything else is a failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","evaluation"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid
                params.add(new BasicNameValuePair("content",pjstr));//评价

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                if(result==null||result.length()==0){
                    handler_null2.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        // The has("ztm") check keeps getString from throwing on a response without
                        // that key; such a response goes to the final else.
                        if (obj.has("ztm")&&obj.getString("ztm").equals("0")){
                            handler_czsucc.sendEmptyMessage(1);
                        }else if(obj.has("ztm")&&obj.getString("ztm").equals("130027")) {
                            Message mes=new Message();
                            mes.obj=obj.getString("msg");
                            handler_czbnzr.sendMessage(mes);
                        }else {
                            handler_czfail.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 接单--ztm 返回0接单成功，返回130020时提示返回的msg
     */
    private void httpJieDan(){
        // Accepts the order with "jieDan". ztm "130020" shows the server's msg and leaves the
        // screen open; "0" finishes with result 11.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","jieDan"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                if(result==null||result.length()==0){
                    handler_null2.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        if (obj.has("ztm")&&obj.getString("ztm").equals("0")){
                            handler_czsucc.sendEmptyMessage(1);
                        }else if(obj.has("ztm")&&obj.getString("ztm").equals("130020")) {
                            Message mes=new Message();
                            mes.obj=obj.getString("msg");
                            handler_czbnzr.sendMessage(mes);
                        }else {
                            handler_czfail.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 转入--ztm 返回0转入合作社成功，返回130014时提示返回的msg
     */
    private void httpZhuanRu(){
        // Moves the order into the cooperative with "intoHzs". ztm "130014" shows the server's
        // message; "0" finishes like the other actions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","intoHzs"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                if(result==null||result.length()==0){
                    handler_null2.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        if (obj.has("ztm")&&obj.getString("ztm").equals("0")){
                            handler_czsucc.sendEmptyMessage(1);
                        }else if(obj.has("ztm")&&obj.getString("ztm").equals("130014")) {
                            Message mes=new Message();
                            mes.obj=obj.getString("msg");
                            handler_czbnzr.sendMessage(mes);
                        }else {
                            handler_czfail.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 状态切换--ztm 返回0切换成功
     */
    private void httpQieHuanZhuangTai1(final String state){
        // Sends the target status code as "state". Callers in this class pass "2" (publish or
        // restore), "6" (end work) and "8" (left button in other statuses).
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                List<NameValuePair> params=new ArrayList<>();
                params.add(new BasicNameValuePair("m","hoState"));//接口
                params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                params.add(new BasicNameValuePair("state",state));//目标状态
                params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid

                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                if(result==null||result.length()==0){
                    handler_null2.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        if (obj.has("ztm")&&obj.getString("ztm").equals("0")){
                            handler_czsucc.sendEmptyMessage(1);
                        }else {
                            handler_czfail.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 下载图片中
     */
    private void httpImage(){
        // Loads fujianList at imageIndex. Each result handler advances imageIndex and calls this
        // again, so attachments load one after another in list order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Voice entries are not downloaded here; handler_vocie only shows the speaker
                    // icon, and the clip is streamed when the thumbnail is tapped.
                    if (fujianList.get(imageIndex).get(0).equals("声音")){
                        handler_vocie.sendEmptyMessage(1);
                        return;
                    }
                    String url=imageFuwuqi_url+imageUrl+"/"+fujianList.get(imageIndex).get(1);
                    MyLog.e("tag","照片url:"+url);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Only the connect time is limited to 8000 ms; no read timeout is set on the
                    // connection.
                    conn.setConnectTimeout(8000);
                    conn.setRequestMethod("GET");
                    MyLog.e("tag","状态码:"+conn.getResponseCode());
                    // Any status other than 200, like any exception thrown below, goes to
                    // handler_zpfail, which skips to the next attachment.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream ins =conn.getInputStream();
                        Bitmap bb= BitmapFactory.decodeStream(ins);
                        Message mess=new Message();
                        mess.obj=bb;
                        handler_zpsucc.sendMessage(mess);
                    } else {
                        handler_zpfail.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    handler_zpfail.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 请求订单详情数据--ztm 返回0成功
     */
    private void httpData(){
        // Loads the order once from onCreate. It sets all the string fields, fujianList and the
        // coordinates, and only then tells handler_data to show them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    String all_url=fuwuqi_url+"XNongJiZuoYe.do";
                    List<NameValuePair> params=new ArrayList<>();
                    params.add(new BasicNameValuePair("m","orderDetails"));//接口
                    params.add(new BasicNameValuePair("orderno",chuan_ddbh));//订单编号
                    params.add(new BasicNameValuePair("u",chuan_uid));//登录者uid

                    HttpPostRequest postRe=new HttpPostRequest(HeZuoSheDingDanXiangQingActivity.this);
                    String result=postRe.httpPostRequest(all_url,params);
                    MyLog.e("tag","---"+result);
                    if(result==null||result.length()==0){
                        handler_null.sendEmptyMessage(1);
                    }else {
                        try {
                            JSONObject obj=new JSONObject(result);
                            // A missing ztm or any ztm other than "0" shows a toast through
                            // handler_ztmfail and leaves the fields at their initial values.
                            if (obj.has("ztm")&&obj.getString("ztm").equals("0")){
                                JSONObject obj2=obj.getJSONObject("data");
                                ddztStr=obj2.getString("orderstatus");
                                ddbhStr=obj2.getString("orderno");
                                zysjStr=obj2.getString("zydate");
                                zylxStr=obj2.getString("module");
                                zwzlStr=obj2.getString("zwlx");
                                fzrStr=obj2.getString("fzr");
                                fzrphonoStr=obj2.getString("fzrphone");
                                zygmStr=obj2.getString("zygm");
                                zywzStr=obj2.getString("zyposition");
                                zydkStr=obj2.getString("zydkName");
                                ddlyStr=obj2.getString("ordersource");
                                ddsmStr=obj2.getString("remark");
                                fjStr=obj2.getString("attachment");
                                // "attachment" holds a JSON array encoded as a string, so it is
                                // parsed a second time. "" and "[]" both mean no attachments and
                                // are skipped.
                                if (!fjStr.equals("")&&!fjStr.equals("[]")){
                                    JSONArray fjarr=new JSONArray(fjStr);
                                    for (int i=0;i<fjarr.length();i++){
                                        JSONObject obj3=fjarr.getJSONObject(i);
                                        List<String> fj=new ArrayList<>();
                                        // An element with a "pic" key is taken as a picture; any
                                        // other element must have a "voice" key, or getString
                                        // throws and the details are never shown.
                                        if (obj3.has("pic")){
                                            fj.add("照片");
                                            fj.add(obj3.getString("pic"));
                                        }else {
                                            fj.add("声音");
                                            fj.add(obj3.getString("voice"));
                                        }
                                        // Appended without clearing first, which works because
                                        // httpData runs only once for each screen.
                                        fujianList.add(fj);
                                    }
                                }
                                fpjsStr=obj2.getString("jishouname");
                                pjnrStr=obj2.getString("pjcontent");
                                // getDouble throws if either key is missing, in which case
                                // handler_data is never called.
                                lat=obj2.getDouble("lat");
                                lng=obj2.getDouble("lng");
                                handler_data.sendEmptyMessage(3);
                            }else {
                                handler_ztmfail.sendEmptyMessage(4);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }
        }).start();
    }

    /**
     * Runs for a voice attachment: it puts the speaker icon in the slot for imageIndex. Indexes
     * above 3 match no case, but the chain still moves on.
     */
    private Handler handler_vocie=new Handler(){
        public void handleMessage(Message msg) {
            switch (imageIndex){
                case 0:
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setBackgroundResource(R.drawable.shengyin);
                    break;
                case 1:
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setBackgroundResource(R.drawable.shengyin);
                    break;
                case 2:
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setBackgroundResource(R.drawable.shengyin);
                    break;
                case 3:
                    imageView4.setVisibility(View.VISIBLE);
                    imageView4.setBackgroundResource(R.drawable.shengyin);
                    break;
            }
            // Advances while entries remain. With 3 attachments: after index 0, 2>0 goes on to 1;
            // after 1, 2>1 goes on to 2; after 2, 2>2 is false and the chain stops.
            if ((fujianList.size()-1)>imageIndex){
                imageIndex++;
                httpImage();
            }
        }
    };

    private Handler handler_zpsucc=new Handler(){
        public void handleMessage(Message msg) {
            // The bitmap is shown in the slot and stored in bitmap1 to bitmap4 for the click
            // handlers.
            Bitmap bb= (Bitmap) msg.obj;
            // imageIndex is still the index the download was started for, because it only changes
            // here, in the other chain handlers and in handler_data.
            switch (imageIndex){
                case 0:
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setBackground(new BitmapDrawable(bb));
                    bitmap1=bb;
                    break;
                case 1:
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setBackground(new BitmapDrawable(bb));
                    bitmap2=bb;
                    break;
                case 2:
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setBackground(new BitmapDrawable(bb));
                    bitmap3=bb;
                    break;
                case 3:
                    imageView4.setVisibility(View.VISIBLE);
                    imageView4.setBackground(new BitmapDrawable(bb));
                    bitmap4=bb;
                    break;
            }
            // Same advance rule as handler_vocie, so the next download starts only after this
            // bitmap has been placed.
            if ((fujianList.size()-1)>imageIndex){
                imageIndex++;
                httpImage();
            }
        }
    };

    /**
     * Used only by httpData; it shows a toast and leaves the views and the overlay as they are.
     */
    private Handler handler_ztmfail=new Handler(){
        public void handleMessage(Message msg) {
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, "返回ztm不为0",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Also used only by httpData, for a null or empty body.
     */
    private Handler handler_null=new Handler(){
        public void handleMessage(Message msg) {
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, "返回数据为null",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A failed download leaves its slot as it is; the chain still advances so that later
     * attachments load.
     */
    private Handler handler_zpfail=new Handler(){
        public void handleMessage(Message msg) {
                if ((fujianList.size()-1)>imageIndex){
                    imageIndex++;
                    httpImage();
                }
        }
    };

    /**
     * Runs on the main thread after httpData has set every field, so reading them here sees the
     * complete order.
     */
    private Handler handler_data=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            ddztTextView.setText(ddztStr);
            ddbhTextView.setText(ddbhStr);
            zysjTextView.setText(zysjStr);
            zylxTextView.setText(zylxStr);
            zwzlTextView.setText(zwzlStr);
            fzrTextView.setText(fzrStr+" "+fzrphonoStr);
            zygmTextView.setText(zygmStr);
            zywzTextView.setText(zywzStr);
            zydkTextView.setText(zydkStr);
            ddlyTextView.setText(ddlyStr);
            ddsmTextView.setText(ddsmStr);
            fpjsTextView.setText(fpjsStr);
            pjnrTextView.setText(pjnrStr);
            // Button labels follow the order status, and onClick makes the same status comparisons
            // to pick the action. A status not listed here keeps the layout's labels.
            if (ddztStr.equals("草稿")){
                youButton.setText("立即发布");
            }else if (ddztStr.equals("待接受")){
                youButton.setText("待接单");
            }else if (ddztStr.equals("待分配")){
                youButton.setText("分配机手");
            }else if (ddztStr.equals("未开始")){
                youButton.setText("开始作业");
                zuoButton.setText("增加机手");
            }else if (ddztStr.equals("进行中")){
                youButton.setText("结束作业");
                zuoButton.setText("增加机手");
            }else if (ddztStr.equals("待评价")){
                youButton.setText("去评价");
                zuoButton.setVisibility(View.GONE);
            }else if (ddztStr.equals("已完成")){
                youButton.setVisibility(View.GONE);
                zuoButton.setVisibility(View.GONE);
            }else if (ddztStr.equals("已取消")){
                youButton.setText("一键恢复");
                zuoButton.setVisibility(View.GONE);
            }
            // Starts the attachment chain at slot 0 only when there is at least one attachment,
            // because httpImage reads fujianList.get(imageIndex).
            if (fujianList.size()>0){
                imageIndex=0;
                httpImage();
            }

        }
    };

    /**
     * Empty-response handler for the action requests; unlike handler_null it also hides the
     * overlay so the user can retry.
     */
    private Handler handler_null2=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, "返回数据为null,请重试", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows the server's own "msg" for the special ztm codes of jieDan, intoHzs and evaluation;
     * the screen stays open.
     */
    private Handler handler_czbnzr=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String str= (String) msg.obj;
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, str, Toast.LENGTH_SHORT).show();
        }
    };

    private Handler handler_czfail=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, "ztm不为0,操作失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every action success ends here: it returns result 11 and finishes, so the calling screen
     * learns the order changed.
     */
    private Handler handler_czsucc=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
            Intent ii=new Intent();
            setResult(11, ii);
            finish();
        }
    };

    /**
     * Rebuilds the parallel lists from fpjsList with every entry unchecked, clearing the previous
     * picks, then shows the panel.
     */
    private Handler handler_jsrsucc=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            duoxuanLayout.setVisibility(View.VISIBLE);
            dataList.clear();//清空上次多选的数据
            clickLsit.clear();
            // An empty "data" array opens an empty panel; quedingBu then finds no true flag and
            // asks for at least one pick.
            for (int i=0;i<fpjsList.size();i++){
                dataList.add(fpjsList.get(i).get(0));
                clickLsit.add(false);
            }
            duoxuanAdapter.notifyDataSetChanged();
        }
    };

    private Handler handler_jsrfail=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, "请求分配人失败", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shows the "msg" the server returned with ztm "130015".
     */
    private Handler handler_jsrwqx=new Handler(){
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String str= (String) msg.obj;
            Toast.makeText(HeZuoSheDingDanXiangQingActivity.this, str, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the flag for the tapped row. The row index matches dataList and fpjsList because
        // all three are filled in the same loop.
        if (clickLsit.get(position)){
            clickLsit.set(position,false);
        }else {
            clickLsit.set(position,true);
        }
        duoxuanAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The right button shows the overlay before starting the chooser, so a cancelled chooser
        // has to hide it here.
        if (resultCode==RESULT_CANCELED){
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            return;
        }
        // Only a result from the chooser started with request code 10, returning code 10, closes
        // this screen, and it passes on result 11 as the actions do.
        if (requestCode==10&&resultCode==10){
            Intent ii=new Intent();
            setResult(11, ii);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here so that the caller always gets RESULT_CANCELED, the same as
        // the title back arrow.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            Intent ii=new Intent();
            setResult(RESULT_CANCELED, ii);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查网络
     * @param context
     * @return
     */
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or no active network. Otherwise it requires the active
        // network to be both connected and available.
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
