/*
 * Shows a fixed five-entry menu under a titled header and opens a detail screen for the chosen
 * entry. onCreate builds the labels in dataList, gives them to a list adapter and listens for item
 * taps itself, so onItemClick can map a tapped position back to its label. Tapping the back image
 * just finishes the activity.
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
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.HeZuoSheXiTongSheZhiLieBiaoAdapter;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

public class CaiWuGuanLiZhangMuMingXiZiCaiDanActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView mListView ;
    private HeZuoSheXiTongSheZhiLieBiaoAdapter mAdapter ;
    private List<String> dataList ;

    private ImageView blackImage  ;
    private TextView biaotiText ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongxuliebiao);
        // Adds this instance to the shared static list in CloseActivityClass. Nothing in this
        // class removes it.
        CloseActivityClass.activityList.add(this);


        biaotiText = findViewById(R.id.biaoti_title);
        biaotiText.setText("账目明细项");
        blackImage = findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // The order of these labels matters, because onItemClick uses the tapped position as the
        // index into dataList.
        dataList = new ArrayList<String>() ;
        dataList.add("库存表");
        dataList.add("应收款");
        dataList.add("应付款");
        dataList.add("钱款流水账");
        dataList.add("成本明细账");

        mListView = findViewById(R.id.gongxuliebiao_listView);
        mAdapter = new HeZuoSheXiTongSheZhiLieBiaoAdapter(this,dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 3 and 4 are the last two labels. They only show a toast. Positions 0 to 2 open
        // the detail screen.
        if(position==3||position==4){
            Toast.makeText(this, "暂不能查看", Toast.LENGTH_LONG).show();
        }else {
            Intent ii = new Intent(this, CaiWuGuanLiZhangMuMingXiFirstActivity.class);
            // The detail screen receives the tapped label under the "title" extra. For example,
            // position 1 sends the second label.
            ii.putExtra("title", dataList.get(position));
            startActivity(ii);
        }
    }
}
