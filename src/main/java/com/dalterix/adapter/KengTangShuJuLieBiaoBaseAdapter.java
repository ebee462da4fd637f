/*
 * Shows paged string rows as three-column items, with the last row used as a paging footer. The
 * footer's first field selects the load-more or the all-loaded text. The caller's list is kept by
 * reference, so its changes show on the next bind.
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

public class KengTangShuJuLieBiaoBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<String>> dataList;

    public KengTangShuJuLieBiaoBaseAdapter(Context context, List<List<String>> list){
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
        // All rows except the last are records, and each needs at least three fields (indexes
        // 0-2).
        if (position != dataList.size() - 1){
            // 普通item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_ktsjliebiao, null);
            TextView textV1 = (TextView)itemView.findViewById(R.id.item_shouye_text1);
            TextView textV2 = (TextView)itemView.findViewById(R.id.item_shouye_text2);
            TextView textV3 = (TextView)itemView.findViewById(R.id.item_shouye_text3);

            textV1.setText(dataList.get(position).get(0));
            textV2.setText(dataList.get(position).get(1));
            // A percent sign is appended to field 2. For example, "35" displays as "35%". The
            // string is not parsed, so non-numeric text is shown unchanged.
            textV3.setText(dataList.get(position).get(2) + "%");

        }else{
            // 加载更多item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView)itemView.findViewById(R.id.item_fenyejiazai_text);
            // Only exactly "有" in the footer's field 0 shows the load-more prompt.
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }
        }

        return itemView;
    }
}
