/*
 * Offers a three-entry menu for a single task and passes the task data it was started with (dkid,
 * zjms, lat, lng, vhcid, mokuai) on to the chosen screen. The "userid" stored under
 * "rgzjzhlogin_success" is read once in onCreate and acts as the login check for the second and
 * third entries. When it is empty, those entries show a toast and open nothing. The third entry
 * also turns mokuai into the "zuoye" value that the record list receives.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiLieBiaoOneBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OneRenWuSelectXinActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private List<String> mList;
    private NongJiLieBiaoOneBaseAdapter mAdapter;
    private ProgressBar proBar;
    private TextView biaotiText;
    private ImageView blackImage;
    private String chuan_dkid,chuan_zjms,chuan_lat,chuan_lng,chuan_vhcid,chuan_mokuai,uid_rgzj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fujindikuaidata);
        SharedPreferences shared_rgzj = OneRenWuSelectXinActivity.this.getSharedPreferences(
                "rgzjzhlogin_success", Context.MODE_PRIVATE);
        // The empty-string default means a missing entry and an empty stored id are both treated
        // as not logged in. The value is not read again, so a login made while this screen is open
        // is only seen once the screen is recreated.
        uid_rgzj = shared_rgzj.getString("userid", "");
        //获取传过来的地块ID，地块名字，纬度，经度
        Intent ii = getIntent();
        chuan_dkid = ii.getStringExtra("dkid");
        chuan_zjms = ii.getStringExtra("zjms");
        chuan_lat = ii.getStringExtra("lat");
        chuan_lng = ii.getStringExtra("lng");
        chuan_vhcid = ii.getStringExtra("vhcid");
        chuan_mokuai= ii.getStringExtra("mokuai");
        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("单任务功能列表");
        blackImage = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        proBar = (ProgressBar)findViewById(R.id.fujindikuaidata_probar);
        mListView = (ListView)findViewById(R.id.fujindikuaidata_listview);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList<String>();
        mList.add("地图导航");
        mList.add("地块质检");
        mList.add("质检记录");
        mAdapter = new NongJiLieBiaoOneBaseAdapter(this,mList);
        mListView.setAdapter(mAdapter);
        proBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position follows the mList order from onCreate: 0 is navigation, 1 is the plot check and
        // 2 is the record list.
        switch (position){
            case 0:
                //地图导航
                Intent ii_daohang = new Intent(OneRenWuSelectXinActivity.this,RenWuDiKuaiDaoHangActivity.class);
                ii_daohang.putExtra("dkid",chuan_dkid);
                ii_daohang.putExtra("zjms",chuan_zjms);
                // The coordinates arrive under "lat" and "lng" but are forwarded under the keys
                // "dklat" and "dklng".
                ii_daohang.putExtra("dklat",chuan_lat);
                ii_daohang.putExtra("dklng",chuan_lng);
                ii_daohang.putExtra("vhcid",chuan_vhcid);
                ii_daohang.putExtra("mokuai",chuan_mokuai);
                startActivity(ii_daohang);
                break;
            case 1:
                //地块质检
                //判断是否已登录人工质检账号
                if(uid_rgzj.equals("")){
                    Toast.makeText(OneRenWuSelectXinActivity.this,"请登录人工质检账号",Toast.LENGTH_LONG).show();
                    return;
                }
                Intent ii_zaixian = new Intent(OneRenWuSelectXinActivity.this,WeiZhiJianDiTuXinActivity.class);
                ii_zaixian.putExtra("dkid",chuan_dkid);
                ii_zaixian.putExtra("zjms",chuan_zjms);
                // "renwu" marks this caller; OneShouYeSelectXinActivity opens the same activity
                // with "shouye" instead.
                ii_zaixian.putExtra("biaozhi","renwu");
                ii_zaixian.putExtra("vhcid",chuan_vhcid);
                ii_zaixian.putExtra("mokuai",chuan_mokuai);
                startActivity(ii_zaixian);
                break;
            case 2:
                //质检记录
                //判断是否已登录人工质检账号
                if(uid_rgzj.equals("")){
                    Toast.makeText(OneRenWuSelectXinActivity.this,"请登录人工质检账号",Toast.LENGTH_LONG).show();
                    return;
                }
                Intent ii_huancun = new Intent(OneRenWuSelectXinActivity.this,ZhiJianXinJiLuLieBiaoActivity.class);
                // The dkid is sent under the key "alias", and lx is always "2" from this screen.
                ii_huancun.putExtra("alias",chuan_dkid);
                ii_huancun.putExtra("biaozhi","renwu");
                ii_huancun.putExtra("lx","2");
                // Three text labels map to the literal codes "1", "8" and "2". The numeric values
                // map to ids read from string resources, with "59" and "60" sharing one id.
                // Anything else is passed through unchanged. For example, mokuai "深耕管理" gives
                // zuoye "8", and mokuai "99" gives zuoye "99". The three text labels are the same
                // ones OneShouYeSelectXinActivity produces from its stored mokuai.
                if (chuan_mokuai.equals("深松管理")){
                    ii_huancun.putExtra("zuoye","1");
                }else if(chuan_mokuai.equals("深耕管理")){
                    ii_huancun.putExtra("zuoye","8");
                }else if(chuan_mokuai.equals("农田施药")){
                    ii_huancun.putExtra("zuoye","2");
                }else if(chuan_mokuai.equals("55")){
                    ii_huancun.putExtra("zuoye",getString(R.string.xiaomaishougeid));//小麦收割
                }else if(chuan_mokuai.equals("58")){
                    ii_huancun.putExtra("zuoye",getString(R.string.xuangengid));//旋耕
                }else if(chuan_mokuai.equals("62")){
                    ii_huancun.putExtra("zuoye",getString(R.string.yumishougeid));//玉米收割
                }else if(chuan_mokuai.equals("63")){
                    ii_huancun.putExtra("zuoye",getString(R.string.gaoliangshougeid));//高粱收割
                }else if(chuan_mokuai.equals("64")){
                    ii_huancun.putExtra("zuoye",getString(R.string.yumijieganhuantianid));//玉米秸秆还田
                }else if(chuan_mokuai.equals("65")){
                    ii_huancun.putExtra("zuoye",getString(R.string.gaoliangjieganhuantianid));//高粱秸秆还田
                }else if(chuan_mokuai.equals("56")){
                    ii_huancun.putExtra("zuoye",getString(R.string.yumibozhongid));//玉米播种
                }else if(chuan_mokuai.equals("59")||chuan_mokuai.equals("60")){
                    ii_huancun.putExtra("zuoye",getString(R.string.guwubozhongid));//谷物播种
                }else {
                    ii_huancun.putExtra("zuoye",chuan_mokuai);
                }
                startActivity(ii_huancun);
                break;
            default:
                break;
        }
    }
}
