/*
 * Adapter for a profile-style list with three kinds of row. Position 0 is a header built from a
 * ";"-joined name string, a stored avatar path and four tappable areas. Position 1 is a blank
 * spacer. Positions from 2 up show a title from wodeLsit, a second text from wodeZhanghaoList
 * offset by two, and an icon from imaArr. Taps in the header go to the WoDeViewListener passed in
 * as small integer codes, so the receiver tells the areas apart by that number alone.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

/**
 * 描述：我的view
 */

public class WoDeViewBaseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * wodeLsit drives the row count and supplies titles; wodeZhanghaoList is indexed from 0 for
     * list position 2, so its entry i belongs to row i + 2.
     */
    private List<String> wodeLsit,wodeZhanghaoList;
    private WoDeViewListener lisetner;
    private SharedPreferences sharePre;

    /**
     * Icons are indexed by list position. Index 0 is the default avatar, index 1 is an unused 0
     * for the spacer row, and indexes 2 to 10 are row icons. This caps wodeLsit at 11 entries.
     */
    private Integer[] imaArr={R.drawable.moren3,0,R.drawable.wdnew_hezuoshe,R.drawable.wdnew_nongji,R.drawable.wdnew_zuoye,
            R.drawable.wdnew_jianli,R.drawable.wdnew_bangong,R.drawable.wdnew_zhengfujianguan,R.drawable.wdnew_zuoye,
            R.drawable.wdnew_hezuoshe,R.drawable.wdnew_zuoye};
    public WoDeViewBaseAdapter(Context mContext, List<String> wodeLsit,List<String> wodeZhanghaoList,final WoDeViewListener lisetner) {
        this.mContext = mContext;
        this.wodeLsit = wodeLsit;
        this.wodeZhanghaoList = wodeZhanghaoList;
        this.lisetner = lisetner;
        // The avatar path is read from this private preferences file on every header render, so a
        // path saved elsewhere shows up the next time row 0 is drawn.
        sharePre = this.mContext.getSharedPreferences("txnstouxiang_path", mContext.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return wodeLsit.size();
    }

    @Override
    public Object getItem(int position) {
        return wodeLsit.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        if (position==1){
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_kong,null);
        }else if (position==0){
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wodeview_name,null);
            TextView text1 = (TextView) itemView.findViewById(R.id.item_wodeview_name_textView);
            TextView text2 = (TextView) itemView.findViewById(R.id.item_wodeview_name_textView2);
            ImageView imageV = (ImageView) itemView.findViewById(R.id.item_wodeview_name_imageview);//头像
            ImageView imagezh = (ImageView) itemView.findViewById(R.id.item_wodeview_zhsf_imageview);//帐号
            LinearLayout jwglLinear = (LinearLayout) itemView.findViewById(R.id.item_wodeview_name_jwgl);//警务管理
            LinearLayout ntbjLinear = (LinearLayout) itemView.findViewById(R.id.item_wodeview_name_ntbj);//拟投包建

            // Row 0 text must contain at least one ";"; for "Name;Role", arr[0] is "Name" and
            // arr[1] is "Role".
            String[] arr = wodeLsit.get(position).split(";");
            text1.setText(arr[0]);
            text2.setText(arr[1]);
            // An empty or absent "phone_path" means no custom avatar, so the default drawable at
            // imaArr[0] is used. Otherwise the file at that path is decoded into the background.
            String txpath = sharePre.getString("phone_path","");
            // Clearing the image drawable leaves only the background visible, which is where both
            // avatar branches draw.
            imageV.setImageBitmap(null);
            if (txpath.equals("")){
                imageV.setBackgroundResource(imaArr[position]);
            }else {
                Bitmap bitmap = BitmapFactory.decodeFile(txpath);
                imageV.setBackground(new BitmapDrawable(bitmap));
            }
            // Click codes sent to the listener: 0 for the account image, 1 and 2 for the two
            // header links, and 3 for the avatar.
            imagezh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lisetner.wodeclickButton(0);
                }
            });
            jwglLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lisetner.wodeclickButton(1);
                }
            });
            ntbjLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lisetner.wodeclickButton(2);
                }
            });
            imageV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lisetner.wodeclickButton(3);
                }
            });
        }else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wodeview_zhanghaolist,null);
            TextView textV1 = (TextView) itemView.findViewById(R.id.item_wodeview_zhanghaolist_textView1);
            TextView textV2 = (TextView) itemView.findViewById(R.id.item_wodeview_zhanghaolist_textView2);
            ImageView imageV = (ImageView) itemView.findViewById(R.id.item_wodeview_zhanghaolist_imageview);
            textV1.setText(wodeLsit.get(position));
            // Example: position 4 shows wodeLsit.get(4), wodeZhanghaoList.get(2) and imaArr[4].
            textV2.setText(wodeZhanghaoList.get(position-2));
            imageV.setImageResource(imaArr[position]);
        }

        return itemView;
    }
    /**
     * Callback supplied by the host; wodeclickButton receives the code of the header area that was
     * tapped, not a list position.
     */
    public interface WoDeViewListener{
        void wodeclickButton(int position);
    }
}
