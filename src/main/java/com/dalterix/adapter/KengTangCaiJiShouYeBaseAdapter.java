/*
 * Shows a paged list of string rows as two-line items. The last row is always treated as a paging
 * footer, not a record. Its first field decides between the load-more prompt and the all-loaded
 * text. The caller's list is held by reference.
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

public class KengTangCaiJiShouYeBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<String>> dataList;


    public KengTangCaiJiShouYeBaseAdapter(Context context, List<List<String>> list){
        mContext = context;
        dataList = list;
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
        // The last position is the footer. With size 4, positions 0-2 are records and 3 is the
        // footer. Each record needs at least two fields.
        if (position != dataList.size() - 1){
            // 普通item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_ktcjshouye, null);
            TextView textV1 = (TextView)itemView.findViewById(R.id.item_shouye_text1);
            TextView textV2 = (TextView)itemView.findViewById(R.id.item_shouye_text2);

            // Field 0 is shown with a fixed pond-number label; field 1 is shown as is.
            textV1.setText("塘号: " + dataList.get(position).get(0));
            textV2.setText(dataList.get(position).get(1));

        }else{
            // 加载更多item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView)itemView.findViewById(R.id.item_fenyejiazai_text);
            // Only the exact string "有" counts as more pages left.
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }
        }

        return itemView;

    }
}
