/*
 * Shows a paged list in which every entry of dataList except the last is a record, and the last is
 * a footer marker. getView picks the layout by position: record rows show a creator line, a
 * status, a sender and a recipient. The footer row shows a load-more prompt or a finished message,
 * chosen by its first string. The caller must keep the footer entry at the end of the list, and a
 * fresh view is inflated on every call.
 */
package com.dalterix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class JiShiBenBaseAdapter extends BaseAdapter {


    private Context mContext;
    private List<List<String>> dataList;

    public JiShiBenBaseAdapter(Context mContext, List<List<String>> dataList) {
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
        // The position is the id, which also covers the footer slot.
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        View itemView;
        // With five entries, positions 0 to 3 are records and position 4 is the footer. A
        // one-entry list shows only the footer.
        if (position != dataList.size() - 1) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_jishiben, null);
            TextView cjrText = itemView.findViewById(R.id.item_jishiben_cjr);
            TextView ztText = itemView.findViewById(R.id.item_jishiben_biaozhi);
            TextView fsrText = itemView.findViewById(R.id.item_jishiben_fsr);
            TextView jsrText = itemView.findViewById(R.id.item_jishiben_jsr);

            // Index 0 is used twice, as the creator with a suffix and as the sender. Index 2 is
            // the recipient, so each record needs at least three strings.
            cjrText.setText(dataList.get(position).get(0) + " 创建");
            ztText.setText(dataList.get(position).get(1));
            fsrText.setText(dataList.get(position).get(0));
            jsrText.setText(dataList.get(position).get(2));
        } else {
            // The last row is the paging footer
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = itemView.findViewById(R.id.item_fenyejiazai_text);
            // The footer entry needs only index 0. Only an exact "有" gives the load-more prompt,
            // and any other value shows the all-loaded text.
            if (dataList.get(position).get(0).equals("有")) {
                tt.setText("点击加载更多");
            } else {
                tt.setText("全部加载完成");
            }

        }

        return itemView;
    }
}
