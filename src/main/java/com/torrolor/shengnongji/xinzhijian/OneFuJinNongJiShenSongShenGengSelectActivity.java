/*
 * Shows a fixed three-entry list of check types and opens the matching check activity for the
 * tapped entry. It forwards the "vhcid" extra this screen was started with. The list is built in
 * memory, so the progress bar is hidden right away and nothing is loaded.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiLieBiaoOneBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OneFuJinNongJiShenSongShenGengSelectActivity extends Activity implements AdapterView.OnItemClickListener {
    private List<String> mList;
    private NongJiLieBiaoOneBaseAdapter mAdapter;
    private ListView mListView;
    private ProgressBar proBar;
    private ImageView blackImage;
    private TextView biaotiText;
    private String chuan_vhcid;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fujindikuaidata);
        Intent ii = getIntent();
        // getStringExtra gives null when the caller sent no "vhcid", and that null is forwarded
        // unchanged to whichever activity is opened.
        chuan_vhcid = ii.getStringExtra("vhcid");
        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("选择作业类型");
        blackImage = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        proBar = (ProgressBar)findViewById(R.id.fujindikuaidata_probar);
        mListView = (ListView)findViewById(R.id.fujindikuaidata_listview);
        // Taps are handled by onItemClick below, because this activity is itself the listener.
        mListView.setOnItemClickListener(this);
        // The order of these entries must match onItemClick: positions 0, 1 and 2 open the three
        // activities in the same order, so reordering the entries here means reordering the cases
        // there.
        mList = new ArrayList<String>();
        mList.add("深松质检");
        mList.add("深耕质检");
        mList.add("农田施药质检");
        mAdapter = new NongJiLieBiaoOneBaseAdapter(this,mList);
        mListView.setAdapter(mAdapter);
        proBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is the row index in mList. For example, tapping the second row gives 1 and
        // opens NongJiShenGengXinZhiJianActivity, while any other position does nothing.
        switch (position){
            case 0:
                //深松质检
                Intent ii_ss = new Intent(OneFuJinNongJiShenSongShenGengSelectActivity.this,NongJiShenSongXinZhiJianActivity.class);
                ii_ss.putExtra("vhcid",chuan_vhcid);
                startActivity(ii_ss);
                break;
            case 1:
                //深耕质检
                Intent ii_sg = new Intent(OneFuJinNongJiShenSongShenGengSelectActivity.this,NongJiShenGengXinZhiJianActivity.class);
                ii_sg.putExtra("vhcid",chuan_vhcid);
                startActivity(ii_sg);
                break;
            case 2:
                //农田施药质检
                Intent ii_ntsy = new Intent(OneFuJinNongJiShenSongShenGengSelectActivity.this,NongJiTongFangTongZhiXinZhiJianActivity.class);
                ii_ntsy.putExtra("vhcid",chuan_vhcid);
                startActivity(ii_ntsy);
                break;
            default:
                break;
        }
    }
}
