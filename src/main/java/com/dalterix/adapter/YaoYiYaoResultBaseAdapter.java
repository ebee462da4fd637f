/*
 * Adapter for query results shown as a paged list. Every row except the last shows a name, a type,
 * a phone number and an address from one inner string list. The last row is a footer whose first
 * element says whether more results can be loaded. The caller appends that footer row and keeps it
 * last.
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
 * 描述：查询结果
 */
public class YaoYiYaoResultBaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Result rows need four strings, in the order name, phone, type, address. They are displayed
     * in a different order: type before phone.
     */
    private List<List<String>> dataList;

    public YaoYiYaoResultBaseAdapter(Context mContext, List<List<String>> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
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
        View itemView;

        // For a size of 6, positions 0 to 4 are results and position 5 is the footer. An empty
        // list renders nothing because getCount is 0.
        if (position!=dataList.size()-1){
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_yaoyiyaoresult,null);
            TextView titleText = (TextView) itemView.findViewById(R.id.item_yaoyiyaoresult_nameandjuli);
            TextView lxText = (TextView) itemView.findViewById(R.id.item_yaoyiyaoresult_type);
            TextView dhText = (TextView) itemView.findViewById(R.id.item_yaoyiyaoresult_dianhua);
            TextView dzText = (TextView) itemView.findViewById(R.id.item_yaoyiyaoresult_adddress);

            titleText.setText(dataList.get(position).get(0));
            // Index 2 feeds the type label and index 1 the phone label, so the display order is
            // not the storage order.
            lxText.setText("类型:" + dataList.get(position).get(2));
            dhText.setText("电话:" + dataList.get(position).get(1));
            dzText.setText("地址:" + dataList.get(position).get(3));
        }else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
            // The footer checks only element 0: "有" offers to load more, and anything else reports
            // that all results are loaded.
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else {
                tt.setText("全部加载完成");
            }
        }

        return itemView;
    }
}
