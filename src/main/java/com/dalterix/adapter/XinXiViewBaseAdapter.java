/*
 * Adapter for a fixed five-row menu with no outside data: three labelled rows with icons,
 * separated by blank spacer rows at positions 1 and 3. Labels and icons sit in two parallel arrays
 * indexed by position, so both must keep the same length and order.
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
 * 描述：信息界面
 */

public class XinXiViewBaseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty strings at indexes 1 and 3 mark the spacer rows. getItem returns "" for them.
     */
    private String[] xinxiviewArr = {"公告","","报警","","调度"};
    /**
     * Zero entries line up with the spacer positions and are never passed to setImageResource,
     * because getView sends those positions to the spacer layout.
     */
    private Integer[] imaArr = {R.drawable.gonggao_xin,0,R.drawable.baojing_xin,0,R.drawable.diaodu_xin};

    public XinXiViewBaseAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return xinxiviewArr.length;
    }

    @Override
    public Object getItem(int position) {
        return xinxiviewArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        // Spacer positions are hard-coded here, so changing the arrays' layout requires changing
        // this test too.
        if (position == 1||position==3){
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_kong,null);
        }else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list,null);
            TextView textV = (TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
            ImageView imageV = (ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
            textV.setText(xinxiviewArr[position]);
            imageV.setImageResource(imaArr[position]);
        }
        return itemView;
    }
}
