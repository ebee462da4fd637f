/*
 * Lists label rows, each pairing a label with an optional value and its unit. wzList sets the row
 * count and the labels, and dwList supplies a unit per row, so it must be at least as long.
 * dataList may be shorter; in that case the trailing rows show only the unit.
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

public class GongKuangChaXunBaseAdapter extends BaseAdapter {

    private List<String> wzList;
    private List<String> dwList;
    private List<String> dataList;
    private Context context;
    public GongKuangChaXunBaseAdapter(Context context, List<String> wzList,List<String>  dwList,List<String> dataList){
        this.wzList=wzList;
        this.dwList=dwList;
        this.dataList=dataList;
        this.context=context;
    }

    @Override
    public int getCount() {
        return wzList.size();
    }

    @Override
    public Object getItem(int position) {
        return wzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewH;
        if(true){
            viewH=new ViewHodler();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_gongkuangchaxun,null);
            viewH.texview1=(TextView)convertView.findViewById(R.id.item_wenzi);
            viewH.texview2=(TextView)convertView.findViewById(R.id.item_data);
            convertView.setTag(viewH);
        }else{
            viewH=(ViewHodler) convertView.getTag();
        }
        viewH.texview1.setText(wzList.get(position));
        // Example: with three labels and two values, rows 0 and 1 show "value unit" while row 2
        // shows just its unit.
        if(dataList.size()>position){
            viewH.texview2.setText(dataList.get(position)+" "+dwList.get(position));
        }else{
            viewH.texview2.setText(dwList.get(position));
        }


        return convertView;
    }
    /**
     * Holds the label and value views of one row, stored as the row's tag.
     */
    class ViewHodler{
        private TextView texview1;
        private TextView texview2;
    }
}
