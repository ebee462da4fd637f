/*
 * Shows paged string rows as machine items with an optional picture. The last row is a paging
 * footer. A separate bitmap list is matched to records by position and may be shorter than the
 * data list or contain nulls. Both lists are the caller's own references, so bitmaps added later
 * appear on the next bind.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class NongJiGuanLiBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<String>> dataList;
    /**
     * Bitmaps are indexed by the same position as dataList. A missing or null entry leaves that
     * row without a picture.
     */
    private List<Bitmap> imageBitList;

    public NongJiGuanLiBaseAdapter(Context context, List<List<String>> list, List<Bitmap> list2){
        mContext = context;
        dataList = list;
        imageBitList = list2;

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
        // The last position is the footer, and every other position is a record with at least six
        // fields (indexes 0-5).
        if (position != dataList.size() - 1){
            // 普通item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_nongjiguanli, null);
            TextView textV2 = (TextView)itemView.findViewById(R.id.item_nongjiguanli_text2);  // 机械名称
            TextView textV3 = (TextView)itemView.findViewById(R.id.item_nongjiguanli_text3);  // 机械号
            TextView textV4 = (TextView)itemView.findViewById(R.id.item_nongjiguanli_text4);  // 挖深米数
            TextView textV5 = (TextView)itemView.findViewById(R.id.item_nongjiguanli_text5);  // 套数
            TextView textV6 = (TextView)itemView.findViewById(R.id.item_nongjiguanli_text6);  // 操作人员
            ImageView imageView = (ImageView)itemView.findViewById(R.id.item_nongjiguanli_image);


            // Field 0 is not shown on record rows. Fields 1, 2, 5, 3 and 4 fill text views 2-6 in
            // that order.
            textV2.setText(dataList.get(position).get(1));
            textV3.setText(dataList.get(position).get(2));
            textV4.setText(dataList.get(position).get(5));
            textV5.setText(dataList.get(position).get(3));
            textV6.setText(dataList.get(position).get(4));

            // The bounds check allows the bitmap list to be shorter. For example, with 3 bitmaps,
            // row 4 keeps the layout's default background.
            if (position < imageBitList.size() && imageBitList.get(position) != null){
                imageView.setBackground(new BitmapDrawable(imageBitList.get(position)));
            }



        }else{
            // 加载更多item项
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
            TextView tt = (TextView)itemView.findViewById(R.id.item_fenyejiazai_text);
            // Only exactly "有" in field 0 shows the load-more prompt.
            if (dataList.get(position).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }
        }

        return itemView;

    }
}
