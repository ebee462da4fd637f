/*
 * Shows the three cloud-archive categories as a list, each with an icon, and opens the file list
 * of the tapped category. The upload action in the title bar opens the upload screen. dataArr and
 * imageArr are paired by index and given together to the adapter, and onItemClick uses the same
 * index to pick the category title it forwards.
 */
package com.dalterix.hezuosheguanli;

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
import com.dalterix.adapter.HeZuoSheGuanLiBaseAdapter;

public class HeZuoSheYunDangAnLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener{
    private TextView biaotiText,rightText;
    private ImageView blackImage;
    /**
     * Keep in step with imageArr: entry i of each array belongs to row i. The next screen compares
     * against these exact strings to choose its request parameter, so renaming one changes which
     * category it asks for.
     */
    private String[] dataArr={"主管渠道档案","合同档案","其他档案"};
    private int[] imageArr={R.drawable.wenjianjia1,R.drawable.wenjianjia2,R.drawable.wenjianjia3};
    private ListView mListView;
    private HeZuoSheGuanLiBaseAdapter mAdapter;
    private View blackView;
    private ProgressBar proBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yundanganliebiao);
        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("云档案");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                finish();
            }
        });
        rightText=(TextView)findViewById(R.id.biaoti_title_right);
        rightText.setText("上传");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(HeZuoSheYunDangAnLieBiaoActivity.this,HeZuoSheYunDangAnShangChuanActivity.class);
                startActivity(ii);
            }
        });
        blackView=findViewById(R.id.nongjiguanlisyjl_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjiguanlisyjl_probar);
        // This screen loads nothing, so the dimming view and progress bar from the shared layout
        // are hidden straight away.
        blackView.setVisibility(View.GONE);
        proBar.setVisibility(View.GONE);
        mListView=(ListView)findViewById(R.id.yundanganliebiao_listview);
        mAdapter=new HeZuoSheGuanLiBaseAdapter(HeZuoSheYunDangAnLieBiaoActivity.this,dataArr,imageArr);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent ii=new Intent(HeZuoSheYunDangAnLieBiaoActivity.this,HeZuoSheYunDangAnLieBiaoNextActivity.class);
        // The category title is the only data passed on; the next screen uses it both as its
        // heading and to choose which archive list to request.
        ii.putExtra("title",dataArr[position]);
        startActivity(ii);
    }
}
