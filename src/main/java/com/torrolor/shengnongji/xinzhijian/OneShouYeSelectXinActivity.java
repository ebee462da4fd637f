/*
 * Offers a two-entry menu for a plot: the first entry opens WeiZhiJianDiTuXinActivity and the
 * second opens ZhiJianXinJiLuLieBiaoActivity. dkid, zjms and vhcid come from the starting intent.
 * mokuai comes from the "mokuai" SharedPreferences entry that XiaoxiNextWebActivity also reads.
 * onCreate rewrites a few stored mokuai keys into text labels, and onItemClick relies on that
 * rewrite when it picks the "zuoye" value for the record list. Unlike OneRenWuSelectXinActivity,
 * neither entry checks a quality-check login.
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

public class OneShouYeSelectXinActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private List<String> mList;
    private NongJiLieBiaoOneBaseAdapter mAdapter;
    private ProgressBar proBar;
    private TextView biaotiText;
    private ImageView blackImage;
    private String chuan_dkid,chuan_zjms,mokuai,chuan_vhcid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fujindikuaidata);
        //获取传过来的地块ID，地块名字，农机ID
        Intent ii = getIntent();
        chuan_dkid = ii.getStringExtra("dkid");
        chuan_zjms = ii.getStringExtra("zjms");
        chuan_vhcid = ii.getStringExtra("vhcid");
        SharedPreferences share = OneShouYeSelectXinActivity.this.getSharedPreferences(
                "mokuai", Context.MODE_PRIVATE);
        // With no stored value mokuai is "shensong", which becomes "深松管理" below and later yields
        // zuoye "1".
        mokuai = share.getString("mokuai","shensong");
        // Only these keys are rewritten. "shensong", "shengen" and the three spraying keys become
        // labels; for example "penyao" becomes "农田施药". Every other key, such as "yumibozhong",
        // stays as stored, which is why onItemClick compares against both labels and raw keys.
        if (mokuai.equals("shensong")){
            mokuai = "深松管理";
        }else if(mokuai.equals("shengen")){
            mokuai = "深耕管理";
        }else if(mokuai.equals("penyao")||mokuai.equals("yumifangzhi_shh")||mokuai.equals("gaoliangtftz_shh")){
            mokuai = "农田施药";
        }
        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("功能列表");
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
        mList.add("地块质检");
        mList.add("质检记录");
        mAdapter = new NongJiLieBiaoOneBaseAdapter(this,mList);
        mListView.setAdapter(mAdapter);
        proBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position){
            case 0:
                //地块质检
                Intent ii_zaixian = new Intent(OneShouYeSelectXinActivity.this,WeiZhiJianDiTuXinActivity.class);
                ii_zaixian.putExtra("dkid",chuan_dkid);
                ii_zaixian.putExtra("zjms",chuan_zjms);
                ii_zaixian.putExtra("biaozhi","shouye");
                ii_zaixian.putExtra("vhcid",chuan_vhcid);
                // The target receives either one of the three labels or the raw stored key,
                // depending on the rewrite in onCreate.
                ii_zaixian.putExtra("mokuai",mokuai);
                startActivity(ii_zaixian);
                break;
            case 1:
                //质检记录
                Intent ii_huancun = new Intent(OneShouYeSelectXinActivity.this,ZhiJianXinJiLuLieBiaoActivity.class);
                // As in OneRenWuSelectXinActivity, dkid travels under "alias" and lx is fixed at
                // "2".
                ii_huancun.putExtra("alias",chuan_dkid);
                ii_huancun.putExtra("biaozhi","shouye");
                ii_huancun.putExtra("lx","2");
                // Labels map to the literal codes "1", "8" and "2". The raw keys map, often two or
                // three to one, to ids from string resources. For example, "xiaomai_shh" and
                // "shouge" both give xiaomaishougeid, while "gaoliangjght_shh" is the only key
                // that gives gaoliangjieganhuantianid.
                if (mokuai.equals("深松管理")){
                    ii_huancun.putExtra("zuoye","1");
                }else if(mokuai.equals("深耕管理")){
                    ii_huancun.putExtra("zuoye","8");
                }else if(mokuai.equals("农田施药")){
                    ii_huancun.putExtra("zuoye","2");
                }else if(mokuai.equals("shouge")||mokuai.equals("xiaomai_shh")){
                    //收割或者小麦收割
                    ii_huancun.putExtra("zuoye",getString(R.string.xiaomaishougeid));
                }else if(mokuai.equals("yumibozhong")||mokuai.equals("yumibozhong_shh")){
                    //玉米播种
                    ii_huancun.putExtra("zuoye",getString(R.string.yumibozhongid));
                }else if(mokuai.equals("guwubozhong")||mokuai.equals("xiaomaisfbz_shh")||mokuai.equals("gaoliangsfbz_shh")){
                    //播种或者谷物播种
                    ii_huancun.putExtra("zuoye",getString(R.string.guwubozhongid));
                }else if(mokuai.equals("yumishouge")||mokuai.equals("yumishouhuo_shh")){
                    //玉米收割
                    ii_huancun.putExtra("zuoye",getString(R.string.yumishougeid));
                }else if(mokuai.equals("gaoliangshouge")||mokuai.equals("gaoliangshouhuo_shh")){
                    //高粱收割
                    ii_huancun.putExtra("zuoye",getString(R.string.gaoliangshougeid));
                }else if(mokuai.equals("yumijieganhuantian")||mokuai.equals("yumijght_shh")){
                    //玉米秸秆还田
                    ii_huancun.putExtra("zuoye",getString(R.string.yumijieganhuantianid));
                }else if(mokuai.equals("gaoliangjght_shh")){
                    //高粱秸秆还田
                    ii_huancun.putExtra("zuoye",getString(R.string.gaoliangjieganhuantianid));
                }else if(mokuai.equals("dakun")){
                    //大捆
                    ii_huancun.putExtra("zuoye",getString(R.string.jiegandakunid));
                }else if(mokuai.equals("xuangengguanli")||mokuai.equals("xuangengguanli_shh")){
                    //旋耕
                    ii_huancun.putExtra("zuoye",getString(R.string.xuangengid));
                }else if(mokuai.equals("youcai")){
                    //油菜
                    ii_huancun.putExtra("zuoye",getString(R.string.youcaijiboid));
                }else {
                    // A key with no match, for example "canmo", shows a toast and returns before
                    // startActivity, so the record list does not open.
                    Toast.makeText(OneShouYeSelectXinActivity.this,"选择的模块没有质检操作",Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(ii_huancun);
                break;
            default:
                break;
        }
    }
}
