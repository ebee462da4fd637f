/*
 * Adapter for a paged list of two-line items, where each row except the last shows two strings and
 * the last row is a footer that reports whether more pages exist. The caller keeps the footer row
 * at the end of shouyeList and replaces or extends the list before refreshing.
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
 * 描述：农业(新闻更多列表)
 */

public class XinWenGengDuoLieBiaoBaseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Item rows are read at indexes 0 and 1, into the first and second text lines. The last inner
     * list is the footer, with its flag at index 0.
     */
    private List<List<String>> shouyeList;

    public XinWenGengDuoLieBiaoBaseAdapter(Context mContext, List<List<String>> shouyeList) {
        this.mContext = mContext;
        this.shouyeList = shouyeList;
    }

    @Override
    public int getCount() {
        return shouyeList.size();
    }

    @Override
    public Object getItem(int position) {
        return shouyeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        // For a list of 4, positions 0 to 2 become two-line items and position 3 is the footer.
        // Each call inflates a new view.
        if (position!=shouyeList.size()-1) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_shouyexinwen_new, null);
            TextView text1 = (TextView) itemView.findViewById(R.id.item_shouyexinwen_new_text1);
            TextView text2 = (TextView) itemView.findViewById(R.id.item_shouyexinwen_new_text2);

            text1.setText(shouyeList.get(position).get(0));
            text2.setText(shouyeList.get(position).get(1));
        }else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai,null);
            TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
            // "有" in the footer's first element selects the load-more prompt; any other string
            // selects the all-loaded message.
            if (shouyeList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else {
                tt.setText("全部加载完成");
            }
        }
        return itemView;
    }
}
