/*
 * Shows a two-column list where row i pairs firstTextArr[i] with secondTextArr.get(i). getCount
 * uses only the array's length, so the list must hold at least as many items or getView throws
 * IndexOutOfBoundsException. getItem likewise returns only the array entry.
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
 * 农机信息适配器
 */
public class WntNongjiXinxiBaseAdapter extends BaseAdapter{
    private Context mContext;
    private String[] firstTextArr;
    private List<String> secondTextArr;

    class ViewHodler{
        TextView firstText,secondText;
    }

    public WntNongjiXinxiBaseAdapter(Context mContext, String[] firstTextArr, List<String> secondTextArr) {
        this.mContext = mContext;
        this.firstTextArr = firstTextArr;
        this.secondTextArr = secondTextArr;
    }

    @Override
    public int getCount() {
        return firstTextArr.length;
    }

    @Override
    public Object getItem(int position) {
        return firstTextArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        // Both text views are looked up only when a row is inflated; recycled rows reuse the
        // holder kept in their tag.
        if(convertView == null){
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wnt_nongjixinxi, null);

            viewHodler.firstText = (TextView) convertView.findViewById(R.id.item_wnt_nongjixinxi_firsttext);
            viewHodler.secondText = (TextView) convertView.findViewById(R.id.item_wnt_nongjixinxi_secondtext);

            convertView.setTag(viewHodler);
        }else{
            viewHodler = (ViewHodler) convertView.getTag();
        }

        // Both texts are set on every bind, so a recycled row never shows the previous position's
        // values.
        viewHodler.firstText.setText(firstTextArr[position]);
        viewHodler.secondText.setText(secondTextArr.get(position));

        return convertView;
    }
}
