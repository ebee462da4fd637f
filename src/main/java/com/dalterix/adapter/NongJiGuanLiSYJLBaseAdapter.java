/*
 * Shows usage-record rows as six-text items. Unlike the paged adapters, this adapter has no footer
 * row, so every position is a record. Each row must hold at least six string fields. The caller's
 * list is held by reference.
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

public class NongJiGuanLiSYJLBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<String>> dataList;

    public NongJiGuanLiSYJLBaseAdapter(Context context, List<List<String>> list){
        mContext = context;
        dataList = list;
    }


    @Override
    public int getCount() {
        // Every row is counted as a record, since there is no footer row here.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh item view is inflated on every call, and each row is bound from scratch.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_nongjiguanlisyjl, null);
        TextView textV1 = (TextView)view.findViewById(R.id.item_nongjiguanlisyjl_text1);   // 机械号
        TextView textV2 = (TextView)view.findViewById(R.id.item_nongjiguanlisyjl_text2);   // 操作人员
        TextView textV3 = (TextView)view.findViewById(R.id.item_nongjiguanlisyjl_text3);   // 套数
        TextView textV4 = (TextView)view.findViewById(R.id.item_nongjiguanlisyjl_text4);   // 当前设备深度
        TextView textV6 = (TextView)view.findViewById(R.id.item_nongjiguanlisyjl_text6);   // 时间
        TextView textV7 = (TextView)view.findViewById(R.id.item_nongjiguanlisyjl_text7);   // 设备类型

        // Fields 0-5 fill the text views in order. Field 4 goes to the view suffixed 6 and field 5
        // to the view suffixed 7.
        textV1.setText(dataList.get(position).get(0));
        textV2.setText(dataList.get(position).get(1));
        textV3.setText(dataList.get(position).get(2));
        textV4.setText(dataList.get(position).get(3));
        textV6.setText(dataList.get(position).get(4));
        textV7.setText(dataList.get(position).get(5));


        return view;
    }

}
