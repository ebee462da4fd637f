/*
 * Shows a fixed list of seven settings entries and opens a settings screen for the tapped one.
 * onCreate fills dataList, hands it to the adapter and registers itself as the item-click
 * listener. onItemClick then picks the target activity by row index, so the order of entries in
 * dataList decides what each row opens.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.HeZuoSheXiTongSheZhiLieBiaoAdapter;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

public class HeZuoSheXiTongSheZhiLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener{
    private TextView biaotiText;
    private ImageView blackImage;
    private HeZuoSheXiTongSheZhiLieBiaoAdapter mAdapter;
    private ListView mListView;
    private List<String> dataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongxuliebiao);
        CloseActivityClass.activityList.add(this);
        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("系统设置");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataList=new ArrayList<String>();
        dataList.add("往来客户");
        dataList.add("科目设置");
        dataList.add("查看人");
        dataList.add("项目设置");
        dataList.add("记账人");
        dataList.add("审核人");
        dataList.add("常用摘要");
        mListView=(ListView)findViewById(R.id.gongxuliebiao_listView);
        mAdapter=new HeZuoSheXiTongSheZhiLieBiaoAdapter(HeZuoSheXiTongSheZhiLieBiaoActivity.this,dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 1 is the only row that goes to the subject screen, with the level fixed at "1" and
        // its own title; every other row goes to the generic settings screen.
        if (position==1){
            Intent ii_km=new Intent(HeZuoSheXiTongSheZhiLieBiaoActivity.this,HeZuoSheXiTongSheZhiKeMuActivity.class);
            ii_km.putExtra("kemujibie","1");
            ii_km.putExtra("kemubiaoti","科目设置");
            startActivity(ii_km);
        }else {
            Intent ii=new Intent(HeZuoSheXiTongSheZhiLieBiaoActivity.this,HeZuoSheXiTongSheZhiActivity.class);
            // The flag is one-based: row 0 sends 1 and row 6 sends 7. The value 2 is never sent,
            // because row 1 is handled above.
            ii.putExtra("bz",position+1);
            startActivity(ii);
        }
    }
}
