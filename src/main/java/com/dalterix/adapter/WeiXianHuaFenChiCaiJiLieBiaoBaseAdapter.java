/*
 * Adapter that shows a list of string rows as record items with a fixed icon and four text fields,
 * ending in a paging footer row. The footer row is not a record; it is the last element of
 * dataArr, which the caller must keep at the end. Every getView call inflates a fresh row, chosen
 * by comparing the position with the last index.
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

/**
 * 描述：危险化粪池采集列表
 */

public class WeiXianHuaFenChiCaiJiLieBiaoBaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Each record row must have at least four strings: index 0 goes after the device-number label,
     * index 1 after the pond-number label, and indexes 2 and 3 are shown unlabelled. The last
     * inner list only needs element 0, which holds the footer flag.
     */
    private List<List<String>> dataArr;

    public WeiXianHuaFenChiCaiJiLieBiaoBaseAdapter(Context mContext, List<List<String>> dataArr) {
        this.mContext = mContext;
        this.dataArr = dataArr;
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
        View itemView;

        // Only the final position renders as the footer. For a size of 3, positions 0 and 1 are
        // records and position 2 is the footer. A list that holds only the footer renders just the
        // footer.
        if (position!=dataArr.size()-1){
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_weixiancesuozhijianliebiao,null);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_weixiancesuozhijian_image);
            TextView textV1 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text1);
            TextView textV2 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text2);
            TextView textV3 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text3);
            TextView textV4 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text4);

            imageView.setBackground(null);
            imageView.setBackgroundResource(R.drawable.weilan7);

            textV1.setText(dataArr.get(position).get(2));
            textV2.setText("塘号: "+dataArr.get(position).get(1));
            textV3.setText("设备号: "+dataArr.get(position).get(0));
            textV4.setText(dataArr.get(position).get(3));
        }else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
            // Element 0 of the footer row equal to "有" shows the load-more prompt; anything else
            // shows the all-loaded text.
            if (dataArr.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else {
                tt.setText("全部加载完成");
            }
        }
        return itemView;
    }
}
