/*
 * Adapter for a selectable text list. Each row shows a string from dataArr and shows or hides a
 * marker image according to the Boolean at the same index in bzList. The two lists are parallel
 * and owned by the caller, which can change a flag and refresh the adapter to move the mark.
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

import java.util.List;

public class XuanZeKeMuListBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> dataArr;
    /**
     * Must have at least as many entries as dataArr, since every row reads bzList.get(position).
     */
    private List<Boolean> bzList;

    public XuanZeKeMuListBaseAdapter(Context mContext, List<String> dataArr,List<Boolean> bzList) {
        this.mContext = mContext;
        this.dataArr = dataArr;
        this.bzList = bzList;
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
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_xuanzekemu_list,null);
        ImageView imageV = (ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
        TextView textV = (TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
        // A true flag shows the marker; false removes it with GONE, so it takes up no space in the
        // row.
        if(bzList.get(position)==true){
            imageV.setVisibility(View.VISIBLE);
        }else {
            imageV.setVisibility(View.GONE);
        }
        textV.setText(dataArr.get(position));
        return itemView;
    }
}
