/*
 * Adapter for a paged notice list. Every row but the last shows a title, a sender followed by an
 * arrow, a receiver and a time from one inner string list. The last row is a paging footer that
 * the caller must keep at the end of dataList. Rows are inflated fresh on each getView call, with
 * the layout chosen by whether the position is the last index.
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
 * 描述：作息报告通知列表
 */

public class ZSBGTongZhiBaseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Notice rows need four strings: title at 0, sender at 1, receiver at 2 and time at 3. The
     * final inner list only needs its footer flag at index 0.
     */
    private List<List<String>> dataList;

    public ZSBGTongZhiBaseAdapter(Context mContext, List<List<String>> dataList) {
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

        // For a size of 3, positions 0 and 1 are notices and position 2 is the footer.
        if (position != dataList.size()-1) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_zsbg_tongzhi, null);
            TextView btText = (TextView) itemView.findViewById(R.id.item_zsbg_tongzhi_biaoti);
            TextView fbRen = (TextView) itemView.findViewById(R.id.item_zsbg_tongzhi_textfbr);
            TextView jsRen = (TextView) itemView.findViewById(R.id.item_zsbg_tongzhi_textzxr);
            TextView fbTime = (TextView) itemView.findViewById(R.id.item_zsbg_tongzhi_textfqt);

            btText.setText(dataList.get(position).get(0));//标题
            // The " ->" suffix joins the sender to the receiver text that follows it. For "A" and
            // "B" the row reads "A ->" then "B".
            fbRen.setText(dataList.get(position).get(1) + " ->");//发布人
            jsRen.setText(dataList.get(position).get(2));//执行人
            fbTime.setText(dataList.get(position).get(3));//时间
        }else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
            // A footer element of "有" shows the load-more prompt; any other value shows that
            // everything is loaded.
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else {
                tt.setText("全部加载完成");
            }
        }

        return itemView;
    }
}
