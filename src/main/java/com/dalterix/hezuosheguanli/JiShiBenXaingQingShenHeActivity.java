/*
 * Shows a review screen for bookkeeping entries, fills a list with four sample entries and lets
 * the user set a signed amount and a signed quantity through pop-up dialogs. Each clicked row
 * builds a new RadioGroupDialog: its radio buttons pick a "+" or "-" sign, and its confirm button
 * writes that sign plus the typed text into the matching text view. The list adapter reports a
 * removal by calling shenheshanchuFun with a row position. That method removes the entry from
 * jizhangList and refreshes the list view.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.JiShiBenXiangQingShenHeBaseAdapter;
import com.dalterix.other.RadioGroupDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own views and as the adapter's removal callback, so the
 * adapter is given this activity twice in its constructor.
 */
public class JiShiBenXaingQingShenHeActivity extends Activity implements OnClickListener, JiShiBenXiangQingShenHeBaseAdapter.MyJiZhangShenHeListener {
    // 标题
    private TextView biaotiText;
    // 返回箭头
    private ImageView blackImage;
    private View blackView;
    // 进度条
    private ProgressBar proBar;
    // 科目视图
    private LinearLayout kemuLinear;
    // 科目文本视图
    private TextView kemuTextView;
    // 金额视图
    private LinearLayout jineLinear;
    // 金额文本视图
    private TextView jineTextView;
    // 数量视图
    private LinearLayout shuliangLinear;
    // 数量文本视图
    private TextView shuliangTextView;
    // 添加按钮
    private Button tianjiaBu;
    // 执行按钮
    private Button zxjzBu;
    // 列表视图
    private ListView mListView;

    // 适配器的数据
    private List<List<String>> jizhangList;
    // 适配器
    private JiShiBenXiangQingShenHeBaseAdapter mAdapter;
    // 选择对话框
    private RadioGroupDialog mRadioDialog;
    private RadioGroup mRadioGroup;

    /**
     * Signs prefixed to the amount and quantity text; both start as "+". They are changed only by
     * the radio group listeners and are never reset, so a sign chosen in one dialog carries over
     * to the next one opened for the same field.
     */
    private String jineJiaOrShao = "+";
    private String shuliangJiaOrShao = "+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jishibenxiangqingjizhang);
        // 标题
        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("审核");
        // 返回箭头
        blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.jishibenxiangqingjizhang_blackview);
        // 进度条
        proBar = (ProgressBar)findViewById(R.id.jishibenxiangqingjizhang_probar);
        // 科目视图
        kemuLinear = (LinearLayout)findViewById(R.id.jishibenxiangqingjizhang_kemulinear);
        // 科目文本视图
        kemuTextView = (TextView)findViewById(R.id.jishibenxiangqingjizhang_kemutextview);
        // 金额视图
        jineLinear = (LinearLayout)findViewById(R.id.jishibenxiangqingjizhang_jinelinear);
        // 金额文本视图
        jineTextView = (TextView)findViewById(R.id.jishibenxiangqingjizhang_jinetextview);
        // 数量视图
        shuliangLinear = (LinearLayout)findViewById(R.id.jishibenxiangqingjizhang_shulianglinear);
        // 数量文本视图
        shuliangTextView = (TextView)findViewById(R.id.jishibenxiangqingjizhang_shuliangtextview);
        // 添加按钮
        tianjiaBu = (Button)findViewById(R.id.jishibenxiangqingjizhang_tianjiabutton);
        // 列表视图
        mListView =(ListView)findViewById(R.id.jishibenxiangqingjizhang_listview);
        // 执行按钮
        zxjzBu = (Button)findViewById(R.id.jishibenxiangqingjizhang_chulibutton);
        zxjzBu.setText("执行：审核");
        // 科目视图点击
        kemuLinear.setOnClickListener(this);
        // 金额视图点击
        jineLinear.setOnClickListener(this);
        // 数量视图点击
        shuliangLinear.setOnClickListener(this);
        // 添加按钮点击
        tianjiaBu.setOnClickListener(this);
        // 执行按钮点击
        zxjzBu.setOnClickListener(this);
        // 适配器数据
        jizhangList = new ArrayList<List<String>>();
        // 整理记账数据
        zhengliData();
        // 初始化适配器
        mAdapter = new JiShiBenXiangQingShenHeBaseAdapter(this, jizhangList, this);
        mListView.setAdapter(mAdapter);
    }

    // 整理记账数据
    private void zhengliData(){
        // Each entry is a two-element list: a subject name, then a label holding a signed value,
        // such as "金额:+2000".
        List<String> jz1 = new ArrayList<String>();
        jz1.add("现金科目");
        jz1.add("金额:+2000");
        List<String> jz2 = new ArrayList<String>();
        jz2.add("化肥");
        jz2.add("数量:+50");
        List<String> jz3 = new ArrayList<String>();
        jz3.add("农药");
        jz3.add("数量:-10");
        List<String> jz4 = new ArrayList<String>();
        jz4.add("加油");
        jz4.add("金额:-300");
        jizhangList.add(jz1);
        jizhangList.add(jz2);
        jizhangList.add(jz3);
        jizhangList.add(jz4);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case below does nothing.
        switch (v.getId()) {
            // 返回
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            // 金额
            case R.id.jishibenxiangqingjizhang_jinelinear:
                // A new dialog is built on every click. The listeners below read the field
                // mRadioDialog rather than a local copy, so they always act on the most recently
                // created dialog.
                mRadioDialog = null;
                mRadioDialog = new RadioGroupDialog(this, "金额");
                mRadioGroup = mRadioDialog.getRadioGroup();
                // The sign is stored as soon as a radio button is checked, so it stays changed
                // even if the dialog is then cancelled.
                mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.wntkoulingdialog_jianshao:
                                jineJiaOrShao = "-";
                                break;
                            case R.id.wntkoulingdialog_zengjia:
                                jineJiaOrShao = "+";
                                break;
                        }
                    }
                });
                mRadioDialog.setOnPositiveListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the dialog's input field at confirm time, not when the dialog is
                        // created.
                        EditText editT = mRadioDialog.getEditKouLing();
                        // Only a zero-length string is rejected; text of spaces passes. On empty
                        // input the toast is shown and the dialog closes, leaving the amount text
                        // unchanged.
                        if (editT.getText().toString().length() == 0) {
                            Toast.makeText(JiShiBenXaingQingShenHeActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
                            mRadioDialog.dismiss();
                            return;
                        }
                        // The result is the sign, a space, then the typed text: with "-" checked
                        // and "300" typed, the view shows "- 300".
                        jineTextView.setText(jineJiaOrShao + " " + editT.getText().toString());
                        mRadioDialog.dismiss();
                    }
                });
                // Cancelling only closes the dialog; any sign already checked has been stored.
                mRadioDialog.setOnNegativeListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRadioDialog.dismiss();
                    }
                });
                mRadioDialog.show();
                break;
            // 数量
            case R.id.jishibenxiangqingjizhang_shulianglinear:
                // Same flow as the amount case, but it writes shuliangJiaOrShao and
                // shuliangTextView.
                mRadioDialog = null;
                mRadioDialog = new RadioGroupDialog(this, "数量");
                mRadioGroup = mRadioDialog.getRadioGroup();
                mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.wntkoulingdialog_jianshao:
                                shuliangJiaOrShao = "-";
                                break;
                            case R.id.wntkoulingdialog_zengjia:
                                shuliangJiaOrShao = "+";
                                break;
                        }
                    }
                });
                mRadioDialog.setOnPositiveListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditText editT = mRadioDialog.getEditKouLing();
                        if (editT.getText().toString().length() == 0) {
                            Toast.makeText(JiShiBenXaingQingShenHeActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
                            mRadioDialog.dismiss();
                            return;
                        }
                        shuliangTextView.setText(shuliangJiaOrShao + " " + editT.getText().toString());
                        mRadioDialog.dismiss();
                    }
                });
                mRadioDialog.setOnNegativeListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRadioDialog.dismiss();
                    }
                });
                mRadioDialog.show();
                break;
        }
    }

    // 审核删除记账条目
    @Override
    public void shenheshanchuFun(int position) {
        // Position must be a valid index into jizhangList, or remove throws
        // IndexOutOfBoundsException. Later entries shift down by one: removing position 1 from the
        // four sample entries drops "化肥" and moves "农药" to index 1.
        jizhangList.remove(position);
        // The ListView does not redraw on its own after the list is changed, so the adapter must
        // be notified after every removal.
        mAdapter.notifyDataSetChanged();
    }
}
