/*
 * Shows a fixed list of fifteen job types, each row drawn with its own background drawable, and
 * opens RenGongZhiJianMoKuaiActivity with the code of the tapped type. onCreate builds three lists
 * that share one index: dataList gives the labels and colorList the backgrounds to the adapter,
 * and zuoyeleixingList holds the code that is sent as the "zylx" extra. Tapping the title image
 * closes the screen.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.RenGongZhiJianXuanZeZuoYeLeiXingBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @TODO：人工智检模块，选择作业类型
 */
public class RenGongZhiJianXuanZeZuoYeLeiXingActivity extends Activity implements AdapterView.OnItemClickListener {

    private TextView biaotiText;
    private ImageView blackImage;

    private ListView listView;
    private RenGongZhiJianXuanZeZuoYeLeiXingBaseAdapter mAdapter;
    private List<String> dataList; // listView数据
    private List<Integer> colorList;
    private List<String>zuoyeleixingList;//作业类型接口代号
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rengongzhijianxuanzezuoyeleixing);
        biaotiText=findViewById(R.id.biaoti_title);
        biaotiText.setText("选择类型");
        blackImage=findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order here fixes each row's position, and entry i must match colorList entry i and
        // zuoyeleixingList entry i, so adding, removing or moving a type means changing all three
        // lists the same way.
        dataList=new ArrayList<>();
        dataList.add("通用版");
        dataList.add("深松管理");
        dataList.add("深耕管理");
        dataList.add("农田施药");
        dataList.add("小麦收割");
        dataList.add("玉米播种");
        dataList.add("谷物播种");
        dataList.add("玉米收割");
        dataList.add("高粱收割");
        dataList.add("玉米秸秆还田");
        dataList.add("高粱秸秆还田");
        dataList.add("秸秆打捆");
        dataList.add("旋耕管理");
        dataList.add("油菜机播");
        dataList.add("小麦播种");

        // One drawable per row, in the same order as dataList, and some drawables repeat; for
        // example, position 4 (小麦收割) uses corner_button_hongse, the same as position 0 (通用版).
        colorList=new ArrayList<>();
        colorList.add(R.drawable.corner_button_hongse);
        colorList.add(R.drawable.corner_button_b);
        colorList.add(R.drawable.corner_button_huang);
        colorList.add(R.drawable.corner_button_qianlv);
        colorList.add(R.drawable.corner_button_hongse);
        colorList.add(R.drawable.corner_button_lvse);
        colorList.add(R.drawable.corner_button_b);
        colorList.add(R.drawable.corner_button_huang);
        colorList.add(R.drawable.corner_button_qianlv);
        colorList.add(R.drawable.corner_button_hongse);
        colorList.add(R.drawable.corner_button_lvse);
        colorList.add(R.drawable.corner_button_b);
        colorList.add(R.drawable.corner_button_huang);
        colorList.add(R.drawable.corner_button_qianlv);
        colorList.add(R.drawable.corner_button_hongse);

        zuoyeleixingList=new ArrayList<>();
        // The first entry, for 通用版, is the literal "0". Every later code is read from string
        // resources when the activity is created.
        zuoyeleixingList.add("0");
        zuoyeleixingList.add(getString(R.string.shensongid));
        zuoyeleixingList.add(getString(R.string.shengengid));
        zuoyeleixingList.add(getString(R.string.nongtianshiyaoid));
        zuoyeleixingList.add(getString(R.string.xiaomaishougeid));
        zuoyeleixingList.add(getString(R.string.yumibozhongid));
        zuoyeleixingList.add(getString(R.string.guwubozhongid));
        zuoyeleixingList.add(getString(R.string.yumishougeid));
        zuoyeleixingList.add(getString(R.string.gaoliangshougeid));
        zuoyeleixingList.add(getString(R.string.yumijieganhuantianid));
        zuoyeleixingList.add(getString(R.string.gaoliangjieganhuantianid));
        zuoyeleixingList.add(getString(R.string.jiegandakunid));
        zuoyeleixingList.add(getString(R.string.xuangengid));
        zuoyeleixingList.add(getString(R.string.youcaijiboid));
        zuoyeleixingList.add(getString(R.string.xiaomaibozhongid));



        listView=findViewById(R.id.rengongzhijianxuanzezuoyeleixing_listView);
        // The adapter receives only labels and backgrounds. zuoyeleixingList stays in the activity
        // for onItemClick.
        mAdapter=new RenGongZhiJianXuanZeZuoYeLeiXingBaseAdapter(RenGongZhiJianXuanZeZuoYeLeiXingActivity.this, dataList, colorList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes zuoyeleixingList directly; for example, tapping the second row
        // (position 1, 深松管理) sends getString(R.string.shensongid). This screen is not finished, so
        // back returns to it.
        Intent ii=new Intent(RenGongZhiJianXuanZeZuoYeLeiXingActivity.this,RenGongZhiJianMoKuaiActivity.class);
        ii.putExtra("zylx",zuoyeleixingList.get(position));
        startActivity(ii);
    }
}
