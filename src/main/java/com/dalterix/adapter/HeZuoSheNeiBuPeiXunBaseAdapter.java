/*
 * Renders rows from a list of four-string lists, along with a parallel list of bitmaps matched by
 * index. getView inflates a fresh row on every call, ignoring convertView, and fills the texts
 * from the row's inner list. Index 0 is shown only when bz equals "nbpx"; otherwise its view is
 * hidden. The bitmap at the same position becomes the image background, and the moren2 drawable is
 * used when the image list is shorter than the data.
 */
package com.dalterix.adapter;

import android.annotation.SuppressLint;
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

public class HeZuoSheNeiBuPeiXunBaseAdapter extends BaseAdapter {


    private Context mContext;
    private List<List<String>> dataList;
    private String bz;
    private List<Bitmap> imageList;

    public HeZuoSheNeiBuPeiXunBaseAdapter(Context mContext, List<List<String>> dataList, List<Bitmap> imageList, String bz) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.imageList = imageList;
        this.bz = bz;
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
        // A new row is inflated on every call and convertView is never reused, so no state from an
        // earlier row needs resetting.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hzsneibupeixun, null);
        TextView textV1 = itemView.findViewById(R.id.item_hzsneibupeixun_text1);
        TextView textV2 = itemView.findViewById(R.id.item_hzsneibupeixun_text2);
        TextView textV3 = itemView.findViewById(R.id.item_hzsneibupeixun_text3);
        TextView textV4 = itemView.findViewById(R.id.item_hzsneibupeixun_text4);
        ImageView imageV = itemView.findViewById(R.id.item_hzsneibupeixun_imageview);

        // bz must be non-null, because equals is called on it.
        if (bz.equals("nbpx")) {
            textV1.setVisibility(View.VISIBLE);
            textV1.setText(dataList.get(position).get(0));
        } else {
            textV1.setVisibility(View.GONE);
        }

        // Indices 1 to 3 are always read, so every inner list needs at least four entries, even
        // outside "nbpx" mode.
        textV2.setText(dataList.get(position).get(1));
        textV3.setText(dataList.get(position).get(2));
        textV4.setText(dataList.get(position).get(3));

        imageV.setBackground(null);
        // Images pair with rows by position. With three bitmaps and five rows, rows 0 to 2 get
        // bitmaps and rows 3 and 4 get moren2.
        if (imageList.size() > position) {
            imageV.setBackground(new BitmapDrawable(imageList.get(position)));
        } else {
            imageV.setBackgroundResource(R.drawable.moren2);
        }

        return itemView;
    }
}
