/*
 * Adapter that lists the strings of a caller-supplied array, one per row, each with the same fixed
 * icon. Row count, item and id all follow the array index directly.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

/**
 * 描述：运输管理
 */

public class YunChuGuanLiBaseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The array is kept by reference, so replacing its contents and refreshing the list changes
     * what is shown without making a new adapter.
     */
    private String[] dataArr;

    public YunChuGuanLiBaseAdapter(Context mContext, String[] dataArr) {
        this.mContext = mContext;
        this.dataArr = dataArr;
    }

    @Override
    public int getCount() {
        return dataArr.length;
    }

    @Override
    public Object getItem(int position) {
        return dataArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list,null);
        ImageView imageV = (ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
        TextView textV = (TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
        // The icon does not depend on position; only the text varies between rows.
        imageV.setImageResource(R.drawable.yunshuguanli2);
        textV.setText(dataArr[position]);
        return itemView;
    }
}
