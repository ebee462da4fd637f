/*
 * Binds seven-string rows to freshly inflated item_nongtianbiaoji rows, filling one text view per
 * inner-list index. When bz is "nyfabu" or "hzsfabu", the row's button is made visible and a click
 * sends the row position to the NongTianBiaoJiListener given to the constructor. For any other bz
 * the button is left untouched, so its visibility comes from the layout itself.
 */
package com.dalterix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class HeZuoSheNongTianBiaoJiBaseAdapter extends BaseAdapter {


    private Context mContext;
    private List<List<String>> dataList;
    private String bz;
    /**
     * Called only from the button set up in the two publishing modes, so in any other mode this
     * listener is never dereferenced.
     */
    private NongTianBiaoJiListener mListener;

    public HeZuoSheNongTianBiaoJiBaseAdapter(Context mContext, List<List<String>> dataList, String bz, NongTianBiaoJiListener mListener) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.bz = bz;
        this.mListener = mListener;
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

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so any visibility set on
        // the button never leaks into another row.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_nongtianbiaoji, null);
        TextView textV1 = itemView.findViewById(R.id.item_nongjiguanlisyjl_text1);
        TextView textV2 = itemView.findViewById(R.id.item_nongjiguanlisyjl_text2);
        TextView textV3 = itemView.findViewById(R.id.item_nongjiguanlisyjl_text3);
        TextView textV4 = itemView.findViewById(R.id.item_nongjiguanlisyjl_text4);
        TextView textV5 = itemView.findViewById(R.id.item_nongjiguanlisyjl_text5);
        TextView textV6 = itemView.findViewById(R.id.item_nongjiguanlisyjl_text6);
        TextView textV7 = itemView.findViewById(R.id.item_nongjiguanlisyjl_text7);

        Button xqButton = itemView.findViewById(R.id.item_nongtianbiaoji_button);

        // Inner-list index i fills textV(i+1), so each inner list needs at least seven strings.
        // With fewer, get throws IndexOutOfBoundsException.
        textV1.setText(dataList.get(position).get(0));
        textV2.setText(dataList.get(position).get(1));
        textV3.setText(dataList.get(position).get(2));
        textV4.setText(dataList.get(position).get(3));
        textV5.setText(dataList.get(position).get(4));
        textV6.setText(dataList.get(position).get(5));
        textV7.setText(dataList.get(position).get(6));

        // bz must be non-null, because equals is called on it. The click handler captures this
        // call's final position.
        if (bz.equals("nyfabu") || bz.equals("hzsfabu")) {
            xqButton.setVisibility(View.VISIBLE);
            xqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.xuanqudikuaiClick(position);
                }
            });
        }


        return itemView;
    }

    /**
     * Implemented by the host, which receives the dataList index of the row whose button was
     * clicked.
     */
    public interface NongTianBiaoJiListener {
        void xuanqudikuaiClick(int position);
    }
}
