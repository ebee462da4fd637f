/*
 * Adapter for an archive item list with two display modes chosen by the bz string given at
 * construction. Every row shows element 0 of its inner list. Only when bz equals "合同档案" does a
 * second, type line appear, taken from datalxArr at the same position.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

/**
 * 描述：云档案列表下一个界面
 */

public class YunDangAnLBNextBaseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Mode string checked on every getView call. It cannot be changed after construction because
     * no setter exists.
     */
    private String bz;
    private List<List<String>> dataArr;
    /**
     * Used only in the "合同档案" mode, where it must have at least as many entries as dataArr.
     */
    private List<String> datalxArr;

    public YunDangAnLBNextBaseAdapter(Context mContext, String bz,List<List<String>> dataArr,List<String> datalxArr) {
        this.mContext = mContext;
        this.bz = bz;
        this.dataArr = dataArr;
        this.datalxArr = datalxArr;
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_yundangannext_htdalist,null);

        TextView textV1 = (TextView) itemView.findViewById(R.id.item_yundangannext_textView1);
        TextView textV2 = (TextView) itemView.findViewById(R.id.item_yundangannext_textView2);

        textV2.setText(dataArr.get(position).get(0));
        // In any other mode the first text view is set to GONE, so its space collapses and
        // datalxArr is never read.
        if (bz.equals("合同档案")){
            textV1.setVisibility(View.VISIBLE);
            textV1.setText(datalxArr.get(position));
        }else {
            textV1.setVisibility(View.GONE);
        }
        return itemView;
    }
}
