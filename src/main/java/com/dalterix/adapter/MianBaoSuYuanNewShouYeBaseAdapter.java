/*
 * Shows paged string rows as three-text items, with fields 0-2 placed into three text views
 * without labels. The last row is a paging footer whose first field picks the load-more or the
 * all-loaded text. The caller's list is held by reference, not copied.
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

public class MianBaoSuYuanNewShouYeBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<String>> dataList;


    public MianBaoSuYuanNewShouYeBaseAdapter(Context context, List<List<String>> list){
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
        // The position equal to size minus one is the footer. For example, with size 1 no record
        // rows appear, only the footer.
        if (position != dataList.size() - 1){
            // 普通item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mianbaosuyuanshouyenew, null);
            TextView textV1 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouyenew_text1);
            TextView textV2 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouyenew_text2);
            TextView textV3 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouyenew_text3);

            // Record rows must hold at least three fields, or the reads below throw
            // IndexOutOfBoundsException.
            textV1.setText(dataList.get(position).get(0));
            textV2.setText(dataList.get(position).get(1));
            textV3.setText(dataList.get(position).get(2));


        }else{
            // 加载更多item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView)itemView.findViewById(R.id.item_fenyejiazai_text);
            // Any footer value other than exactly "有" shows the all-loaded text.
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }
        }

        return itemView;

    }
}
