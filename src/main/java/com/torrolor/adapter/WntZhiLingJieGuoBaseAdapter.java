/*
 * Shows result rows, each an inner list of strings spread over eight text views, and handles no
 * clicks. The views are looked up once per inflated row and kept in a ViewHolder set as the row's
 * tag. Later binds of a recycled row only set text. getItem returns the whole inner list for a
 * position.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

/**
 * 结果列表的适配器类
 */
public class WntZhiLingJieGuoBaseAdapter extends BaseAdapter{
    private Context mContext;
    private List<List<String>> mList;

    class ViewHolder{
        private TextView text1,text2,text3,text4,text5,text6,text7,text8;
    }

    public WntZhiLingJieGuoBaseAdapter(Context mContext, List<List<String>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the eight lookups happen only for a new row; a recycled row gets its
        // holder back from the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wntzhilingjieguo, null);
            viewHolder.text1 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text1);
            viewHolder.text2 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text2);
            viewHolder.text3 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text3);
            viewHolder.text4 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text4);
            viewHolder.text5 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text5);
            viewHolder.text6 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text6);
            viewHolder.text7 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text7);
            viewHolder.text8 = (TextView) convertView.findViewById(R.id.item_wntzhilingjieguo_text8);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each inner list must hold at least eight strings; element i goes to text view i+1, and a
        // shorter list makes get throw IndexOutOfBoundsException.
        viewHolder.text1.setText(mList.get(position).get(0));
        viewHolder.text2.setText(mList.get(position).get(1));
        viewHolder.text3.setText(mList.get(position).get(2));
        viewHolder.text4.setText(mList.get(position).get(3));
        viewHolder.text5.setText(mList.get(position).get(4));
        viewHolder.text6.setText(mList.get(position).get(5));
        viewHolder.text7.setText(mList.get(position).get(6));
        viewHolder.text8.setText(mList.get(position).get(7));
        return convertView;
    }
}
