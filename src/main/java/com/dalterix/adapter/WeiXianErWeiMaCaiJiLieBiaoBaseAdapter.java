/*
 * Adapter that turns a list of string rows into list items: every row except the last becomes a
 * record item with a fixed QR icon and four text fields, and the last row becomes a paging footer.
 * The caller owns dataArr and must append the footer row after the records. getCount includes that
 * footer, so two records plus the footer give a count of 3.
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
 * 描述：采集列表
 */

public class WeiXianErWeiMaCaiJiLieBiaoBaseAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Record rows need at least four strings: index 0 is shown after the device-number label,
     * index 1 after the point-number label, and indexes 2 and 3 as they are. The final inner list
     * is the footer and is read only at index 0.
     */
    private List<List<String>> dataArr;

    public WeiXianErWeiMaCaiJiLieBiaoBaseAdapter(Context mContext, List<List<String>> dataArr) {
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
        // The position picks the layout. With size 5, positions 0 to 3 are records and position 4
        // is the footer. A new row is inflated on every call, and convertView is not reused.
        if (position!=dataArr.size()-1) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_weixiancesuozhijianliebiao, null);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_weixiancesuozhijian_image);
            TextView textV1 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text1);
            TextView textV2 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text2);
            TextView textV3 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text3);
            TextView textV4 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text4);

            imageView.setBackground(null);
            imageView.setBackgroundResource(R.drawable.erweimaicon);

            textV1.setText(dataArr.get(position).get(2));
            textV2.setText("打点号: " + dataArr.get(position).get(1));
            textV3.setText("设备号: " + dataArr.get(position).get(0));
            textV4.setText(dataArr.get(position).get(3));
        }else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
            // The footer text depends only on whether element 0 equals "有". If it does, the footer
            // offers a tap to load more; any other value shows that everything is loaded.
            if (dataArr.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else {
                tt.setText("全部加载完成");
            }
        }

        return itemView;
    }
}
