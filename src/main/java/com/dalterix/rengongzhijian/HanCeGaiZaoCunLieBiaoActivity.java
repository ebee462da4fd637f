/*
 * Shows a searchable list of entries loaded from a string-array resource chosen by the "xiang"
 * intent extra. cunList keeps the full set, and dataList holds the rows currently shown, which is
 * the list handed to the adapter. Each edit to the search field rebuilds dataList from cunList and
 * sets a fresh adapter. Tapping a row opens HanCeGaiZaoCunZhiJianLieBiaoActivity with the same
 * "xiang" value and the tapped entry.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.HanCeGaiZaoXiangCunLieBiaoBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class HanCeGaiZaoCunLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView biaotiText;
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private EditText edit_sousuo;
    private Button bu_sousuo;
    private ListView listView;

    /**
     * Rows currently displayed; it is rebuilt in place on every search edit, and onItemClick
     * indexes it by row position.
     */
    private List<String> dataList;
    private HanCeGaiZaoXiangCunLieBiaoBaseAdapter mAdapter;

    /**
     * Full, unfiltered entry list, loaded once in onCreate; it is the source for every filter
     * pass.
     */
    private List<String> cunList;
    /**
     * Value of the "xiang" extra; it selects the array, forms the title, and is forwarded on item
     * click.
     */
    private String chuan_xiang;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhijianjiluliebiao);
        // The caller must supply this extra, since the comparisons below call equals on it
        // directly.
        chuan_xiang = getIntent().getStringExtra("xiang");
        biaotiText = findViewById(R.id.biaoti_title);
        biaotiText.setText("任丘市"+chuan_xiang);
        blackImage = findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.zhijianjiluliebiao_blackview);
        proBar = findViewById(R.id.zhijianjiluliebiao_probar);
        // The overlay and progress bar are hidden here, and nothing in this activity shows them
        // again, because the entries load synchronously from resources.
        blackView.setVisibility(View.GONE);
        proBar.setVisibility(View.GONE);
        edit_sousuo = findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
        bu_sousuo = findViewById(R.id.zhijianjiluliebiao_button);
        // The search button stays hidden because filtering runs on every text change instead.
        bu_sousuo.setVisibility(View.GONE);
        listView = findViewById(R.id.zhijianjiluliebiao_listview);
        listView.setOnItemClickListener(this);
        cunList = new ArrayList<>();
        dataList = new ArrayList<>();

        String[] cunArr;
        // Matching is by exact string equality; any value not listed, including an unexpected one,
        // falls through to the final else and gets the rq_于村乡 array.
        if(chuan_xiang.equals("新华路办事处")){
            cunArr = getResources().getStringArray(R.array.rq_新华路);
        }else if(chuan_xiang.equals("西环路办事处")){
            cunArr = getResources().getStringArray(R.array.rq_西环路);
        }else if(chuan_xiang.equals("中华路办事处")){
            cunArr = getResources().getStringArray(R.array.rq_中华路);
        }else if(chuan_xiang.equals("永丰路办事处")){
            cunArr = getResources().getStringArray(R.array.rq_永丰路);
        }else if(chuan_xiang.equals("开发区")){
            cunArr = getResources().getStringArray(R.array.rq_开发区);
        }else if(chuan_xiang.equals("出岸镇")){
            cunArr = getResources().getStringArray(R.array.rq_出岸镇);
        }else if(chuan_xiang.equals("石门桥镇")){
            cunArr = getResources().getStringArray(R.array.rq_石门桥镇);
        }else if(chuan_xiang.equals("吕公堡镇")){
            cunArr = getResources().getStringArray(R.array.rq_吕公堡镇);
        }else if(chuan_xiang.equals("长丰镇")){
            cunArr = getResources().getStringArray(R.array.rq_长丰镇);
        }else if(chuan_xiang.equals("梁召镇")){
            cunArr = getResources().getStringArray(R.array.rq_梁召镇);
        }else if(chuan_xiang.equals("辛中驿镇")){
            cunArr = getResources().getStringArray(R.array.rq_辛中驿镇);
        }else if(chuan_xiang.equals("麻家坞镇")){
            cunArr = getResources().getStringArray(R.array.rq_麻家坞镇);
        }else if(chuan_xiang.equals("议论堡乡")){
            cunArr = getResources().getStringArray(R.array.rq_议论堡乡);
        }else if(chuan_xiang.equals("青塔乡")){
            cunArr = getResources().getStringArray(R.array.rq_青塔乡);
        }else if(chuan_xiang.equals("北辛庄乡")){
            cunArr = getResources().getStringArray(R.array.rq_北辛庄乡);
        }else if(chuan_xiang.equals("北汉乡")){
            cunArr = getResources().getStringArray(R.array.rq_北汉乡);
        }else {
            cunArr = getResources().getStringArray(R.array.rq_于村乡);
        }

        // Each entry is copied into both lists so that filtering can shrink dataList while cunList
        // keeps the complete set.
        for (int i = 0; i < cunArr.length; i++) {
            cunList.add(cunArr[i]);
            dataList.add(cunArr[i]);
        }
        mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(this, dataList);
        listView.setAdapter(mAdapter);


        edit_sousuo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field restores the full list, for example after the user deletes the
                // last typed character.
                if (edit_sousuo.getText().toString().length() == 0) {
                    dataList.clear();
                    dataList.addAll(cunList);
                    mAdapter = null;
                    mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(HanCeGaiZaoCunLieBiaoActivity.this, dataList);
                    listView.setAdapter(mAdapter);
                } else {
                    // For non-empty text, entries are kept when they contain the typed text as a
                    // substring, in their original order. If no entry matches, the list becomes
                    // empty.
                    dataList.clear();
                    for (int i = 0; i < cunList.size(); i++) {
                        if (cunList.get(i).contains(edit_sousuo.getText().toString())) {
                            dataList.add(cunList.get(i));
                        }
                    }
                    mAdapter = null;
                    // A new adapter is built and set on each edit rather than notifying the
                    // existing one of the change.
                    mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(HanCeGaiZaoCunLieBiaoActivity.this, dataList);
                    listView.setAdapter(mAdapter);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back image is the only view registered with this listener, and tapping it closes
            // the screen.
            case R.id.biaoti_titleblack_image:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the filtered dataList, so the forwarded "cun" value is the entry
        // shown in the tapped row, not the entry at that index of the full list.
        Intent intent = new Intent(HanCeGaiZaoCunLieBiaoActivity.this, HanCeGaiZaoCunZhiJianLieBiaoActivity.class);
        intent.putExtra("xiang", chuan_xiang);
        intent.putExtra("cun", dataList.get(i));
        startActivity(intent);
    }
}
