/*
 * Shows paged string rows as labeled record items, each with a bind button. The last row is a
 * paging footer. A separate flag list, read only at its first element, decides for every record at
 * once whether the button is shown and wired. Tapping the button hands the row position to the
 * listener. Both lists are kept by reference, so the caller can change the flag and rebind.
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

public class MianBaoSuYuanShouYeBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<String>> dataList;
    /**
     * Only element 0 is read, as a single flag shared by all rows, so this list must not be empty
     * while record rows exist.
     */
    private List<String> bzList;
    private MyMianBaoSuYuanShouYeListener mListener;

    /**
     * The lists are stored without copying, so the caller's later writes, for example to the flag,
     * take effect on the next getView.
     */
    public MianBaoSuYuanShouYeBaseAdapter(Context context,  List<List<String>> list, List<String> list2, MyMianBaoSuYuanShouYeListener listener){
        mContext = context;
        dataList = list;
        bzList = list2;
        mListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        if (position != dataList.size() - 1){
            // 普通item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mianbaosuyuanshouye1, null);
            TextView textV1 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouye1_text1);
            TextView textV2 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouye1_text2);
            TextView textV3 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouye1_text3);
            TextView textV4 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouye1_text4);

            TextView textV5 = (TextView)itemView.findViewById(R.id.item_mianbaosuyuanshouye1_text5);
            Button button = (Button)itemView.findViewById(R.id.item_mianbaosuyuanshouye1_bdbutton);

            // Record rows need at least five fields. Fields 2, 3, 1, 4 and 0 go to text views 1-5
            // in that order.
            textV1.setText(dataList.get(position).get(2));  // 塘号
            textV2.setText("圆棉模总计: " + dataList.get(position).get(3)); //棉模总计
            textV3.setText("打包时间: " + dataList.get(position).get(1)); // 打包时间
            textV4.setText("录入人: " + dataList.get(position).get(4));
            textV5.setText("设备号: "+dataList.get(position).get(0));

            // "0" shows the button and wires it. "1" hides it. Any other value sets neither,
            // leaving the layout's default visibility with no click listener.
            if (bzList.get(0).equals("0")){
                // 未绑定，按钮显示，可绑定
                button.setVisibility(View.VISIBLE);
                button.setText("绑定");
                // The final position is captured so the callback identifies the row tapped.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.bangdingclick(position);
                    }
                });
            }else if (bzList.get(0).equals("1")){
                // 已绑定，按钮隐藏
                button.setVisibility(View.GONE);
            }




        }else{
            // 加载更多item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView)itemView.findViewById(R.id.item_fenyejiazai_text);
            // The footer shows the load-more prompt only when field 0 is exactly "有".
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }
        }

        return itemView;
    }

    /**
     * Implemented by the owner to carry out binding for the given row position.
     */
    public interface  MyMianBaoSuYuanShouYeListener{
        // 绑定按键点击回调
        public void bangdingclick(int position);
    }
}
