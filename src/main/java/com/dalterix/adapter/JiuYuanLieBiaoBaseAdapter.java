/*
 * Binds a caller-owned list of string rows to list item views. Every row except the last is a
 * record, and the last row is a paging footer whose first field tells whether more pages remain.
 * Record rows show fields read by fixed index. They also show a finish button unless field 13 is
 * "1", and tapping that button reports the row position to the listener. The adapter keeps the
 * caller's list rather than a copy, so the caller's later edits appear on the next bind.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class JiuYuanLieBiaoBaseAdapter extends BaseAdapter {

    private Context mContext;
    private MyJiuYuanLieBiaoListener mListener;
    /**
     * Each inner list is one row of string fields read by index. The final row is the footer
     * marker, not a record.
     */
    private List<List<String>> dataList;

    public JiuYuanLieBiaoBaseAdapter(Context context, MyJiuYuanLieBiaoListener listen, List<List<String>> list){
        mContext = context;
        mListener = listen;
        dataList = list;
    }

    @Override
    public int getCount() {
        // The footer row is counted, so a list holding only the footer gives 1 and shows just the
        // footer.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        // The footer is picked by position alone. For example, with size 6, positions 0-4 are
        // records and 5 is the footer. A record row needs at least 14 fields, since index 13 is
        // read.
        if (position != dataList.size() - 1){
            // 普通item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_jiuyuanliebiao, null);
            TextView text_name = (TextView)itemView.findViewById(R.id.item_jiuyuanliebiao_name);
            TextView text_fabutime = (TextView)itemView.findViewById(R.id.item_jiuyuanliebiao_fbtime);
            TextView text_sgwz = (TextView)itemView.findViewById(R.id.item_jiuyuanliebiao_sgwz);
            TextView text_zysm = (TextView)itemView.findViewById(R.id.item_jiuyuanliebiao_zysm);
            Button wcbu = (Button)itemView.findViewById(R.id.item_jiuyuanliebiao_wcbutton);

            // Only the exact string "1" hides the button; any other value, such as "0" or "",
            // shows it.
            if (dataList.get(position).get(13).equals("1")){
                // 已处理，隐藏按键
                wcbu.setVisibility(View.GONE);
            }else{
                // 未处理，显示按键
                wcbu.setVisibility(View.VISIBLE);
                // The final position is captured by the click listener, so the callback gets the
                // row index rather than the row data.
                wcbu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.wanchengclickFun(position);
                    }
                });
            }

            text_name.setText(dataList.get(position).get(4));
            text_fabutime.setText("发布时间:" + dataList.get(position).get(10));
            text_sgwz.setText("事故位置:" + dataList.get(position).get(6));
            text_zysm.setText("主要说明:" + dataList.get(position).get(5));

        }else{
            // 加载更多item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView)itemView.findViewById(R.id.item_fenyejiazai_text);
            // Only exactly "有" in field 0 shows the load-more prompt; any other value shows the
            // all-loaded text.
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }
        }

        return itemView;
    }

    /**
     * Implemented by the owner, which decides what finishing a row does, using the position it is
     * given.
     */
    public interface MyJiuYuanLieBiaoListener{
        // 完成按钮点击回调
        public void wanchengclickFun(int position);
    }
}
