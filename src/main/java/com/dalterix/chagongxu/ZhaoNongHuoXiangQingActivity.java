/*
 * Shows one job posting passed in as the string list extra "xinxi", fills the labelled text views
 * from fixed positions in that list, and starts a single high-accuracy AMap location fix when
 * created. The fix callback stores the device coordinates in dingwei_lat and dingwei_lng, which
 * the navigate button later reads as the route start. The call button reads the contact number
 * from the same list. Navigation therefore works only after the asynchronous fix has succeeded.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.JianKongDaoHangActivity;

import java.util.ArrayList;

/**
 * 显示详细信息的Activity
 *
 */
public class ZhaoNongHuoXiangQingActivity extends Activity implements View.OnClickListener {

    private TextView biaotiText;
    private ImageView blackImage;
    /**
     * Positions used below: 0 publisher, 1 contact number, 2 job type, 3 crop type, 4 scale, 5
     * publish time, 6 work time, 7 description, 8 location text, 9 longitude, 10 latitude.
     * onCreate reads up to index 8, and the navigate button reads 9 and 10.
     */
    private ArrayList<String> itemList;
    //作业信息
    private TextView text_faburen;					//发布人
    private TextView text_zygm;						//作业规模
    private TextView text_zytime;					//作业时间
    private TextView text_zylx;						//作业类型
    private TextView text_zwzl;						//作物种类
    private TextView text_lxfs;						//联系方式
    private TextView text_fabutime;					//发布时间
    private TextView text_zywz;						//作业位置
    private TextView text_shuoming;					//说明
    private ImageView image_dianhua;
    private ImageView image_daohang;

    //定位相关
    private AMapLocationClient mLocationClient = null;
    /**
     * Both stay 0.0 until a successful fix, and onClick treats a zero latitude as the sign that no
     * fix has arrived; a failed fix leaves them at 0.0.
     */
    private double dingwei_lat=0.0;
    private double dingwei_lng=0.0;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhaononghuoxiangqing);
        // Registers this activity in the shared static list kept by CloseActivityClass.
        CloseActivityClass.activityList.add(this);

        // A null extra, or a list shorter than nine entries, makes the setText calls below throw,
        // so the sender must supply every field in the order listed on itemList.
        itemList = getIntent().getStringArrayListExtra("xinxi");
        //页面初始化
        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("找农活详情");
        blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);

        text_faburen = (TextView)findViewById(R.id.zhaononghuoxiangqing_faburen);
        text_zygm = (TextView)findViewById(R.id.zhaononghuoxiangqing_zygm);
        text_zytime = (TextView)findViewById(R.id.zhaononghuoxiangqing_zytime);
        text_zylx = (TextView)findViewById(R.id.zhaononghuoxiangqing_zylx);
        text_zwzl = (TextView)findViewById(R.id.zhaononghuoxiangqing_zwzl);
        text_lxfs = (TextView)findViewById(R.id.zhaononghuoxiangqing_lxfs);
        text_fabutime = (TextView)findViewById(R.id.zhaononghuoxiangqing_fbtime);
        text_zywz = (TextView)findViewById(R.id.zhaononghuoxiangqing_zywz);
        text_shuoming = (TextView)findViewById(R.id.zhaononghuoxiangqing_shuoming);
        image_dianhua = (ImageView)findViewById(R.id.zhaononghuoxiangqing_dadianhuaBu);
        image_daohang = (ImageView)findViewById(R.id.zhaononghuoxiangqing_daohangBu);

        text_faburen.setText(itemList.get(0));
        text_zygm.setText("作业规模:"+itemList.get(4));
        text_zytime.setText("作业时间:"+itemList.get(6));
        text_zylx.setText("作业类型:"+itemList.get(2));
        text_zwzl.setText("作物种类:"+itemList.get(3));
        text_lxfs.setText("联系方式:"+itemList.get(1));
        text_fabutime.setText("发布时间:"+itemList.get(5));
        text_zywz.setText("作业位置:"+itemList.get(8));
        text_shuoming.setText("说明:"+itemList.get(7));

        image_dianhua.setOnClickListener(this);
        image_daohang.setOnClickListener(this);

        //开始定位
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        AMapLocationListener mLocationListener = new AMapLocationListener(){
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // Stops the client once a good fix is stored; results with any other error
                        // code are ignored and leave the coordinates at zero.
                        mLocationClient.stopLocation();
                        dingwei_lat = amapLocation.getLatitude();
                        dingwei_lng = amapLocation.getLongitude();

                    }
                }
            }
        };
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mLocationOption.setOnceLocation(true);//设置为单次定位
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * Dispatches on view id for the back arrow, the call button and the navigate button, all
     * registered in onCreate.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.biaoti_titleblack_image:
                this.finish();
                break;
            case R.id.zhaononghuoxiangqing_dadianhuaBu:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    /*. 设置图标*/
                builder.setIcon(android.R.drawable.ic_dialog_info);
                    /* 设置标题 */
                builder.setTitle("是否拨打"+itemList.get(1));
                // The dialog can be closed only through its buttons; the negative button does
                // nothing beyond closing it.
                builder.setCancelable(false);
                    /* 设置一个PositiveButton */
                builder.setPositiveButton("拨打", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // ACTION_CALL dials at once without showing the dialer, so the
                        // confirmation dialog is the only step between the tap and the call; it
                        // needs the call-phone permission at run time.
                        Intent ii_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+itemList.get(1)));
                        startActivity(ii_call);
                    }
                });
                    /* 设置一个NegativeButton */
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.zhaononghuoxiangqing_daohangBu:
                // Zero latitude is the no-fix value set at field declaration; a fix exactly on the
                // equator would also read as unlocated.
                if (dingwei_lat==0) {
                    Toast.makeText(ZhaoNongHuoXiangQingActivity.this, "未定位成功", Toast.LENGTH_LONG).show();
                }else{
                    Intent ii = new Intent(ZhaoNongHuoXiangQingActivity.this,JianKongDaoHangActivity.class);
                    ii.putExtra("startLat", dingwei_lat);
                    ii.putExtra("startLng", dingwei_lng);
                    // The destination comes from the list as strings, index 10 as latitude and 9
                    // as longitude, for example "30.25" parsed to 30.25; a non-numeric entry
                    // throws NumberFormatException here.
                    ii.putExtra("endLat", Double.parseDouble(itemList.get(10)));
                    ii.putExtra("endLng", Double.parseDouble(itemList.get(9)));
                    startActivity(ii);
                }
                break;
            default:
                break;
        }
    }
}
