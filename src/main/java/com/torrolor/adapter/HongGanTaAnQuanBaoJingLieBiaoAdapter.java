/*
 * Displays an alarm list in which each entry is a list of five strings, shown in fixed order
 * across the five text views of one row. Recycled rows keep their text views in a holder attached
 * as the view tag, so only newly inflated rows run findViewById.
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

public class HongGanTaAnQuanBaoJingLieBiaoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Each inner list needs at least five entries, read by index 0 to 4. A shorter list makes
     * getView throw IndexOutOfBoundsException.
     */
    private List<List<String>> dataList;
    public HongGanTaAnQuanBaoJingLieBiaoAdapter(Context mContext,List<List<String>> dataList){
        this.mContext=mContext;
        this.dataList=dataList;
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
        ViewHodler viewH;
        if(convertView==null){
            viewH=new ViewHodler();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_hgtaqbaojingliebiao, null);
            viewH.cphText=(TextView) convertView.findViewById(R.id.item_hgtaqbaojingliebiao_cph);
            viewH.bjlxText=(TextView) convertView.findViewById(R.id.item_hgtaqbaojingliebiao_bjlx);
            viewH.kssjText=(TextView) convertView.findViewById(R.id.item_hgtaqbaojingliebiao_bjkssj);
            viewH.jssjText=(TextView) convertView.findViewById(R.id.item_hgtaqbaojingliebiao_bjjssj);
            viewH.bjnrText=(TextView) convertView.findViewById(R.id.item_hgtaqbaojingliebiao_bjnr);
            convertView.setTag(viewH);
        }else{
            viewH=(ViewHodler) convertView.getTag();
        }
        // Every field is set on every bind, so a recycled row shows no text from the row it last
        // held.
        viewH.cphText.setText(dataList.get(position).get(0));
        viewH.bjlxText.setText(dataList.get(position).get(1));
        viewH.kssjText.setText(dataList.get(position).get(2));
        viewH.jssjText.setText(dataList.get(position).get(3));
        viewH.bjnrText.setText(dataList.get(position).get(4));
        return convertView;
    }
    /**
     * Holds the five text views of one row, in the order the record's fields are read.
     */
    class ViewHodler{
        TextView cphText;
        TextView bjlxText;
        TextView kssjText;
        TextView jssjText;
        TextView bjnrText;
    }
}
