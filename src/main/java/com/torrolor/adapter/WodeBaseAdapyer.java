/*
 * Backs a list in which each row shows six strings from its inner list and an avatar image, and
 * turns taps on four layouts and one text view into screen changes. getView inflates a row,
 * attaches this adapter as click listener, and reads an image path from the take_phone_path
 * preferences on every bind. onClick dispatches by view id alone, so one listener serves every row
 * and never needs the position.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.shengnongji.wo.BangZhuActivity;
import com.torrolor.shengnongji.wo.SheZhiActivity;
import com.torrolor.shengnongji.wo.TouXiangActivity;
import com.torrolor.shengnongji.wo.XiuGaiMiMaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面的ListView的适配器
 */
public class WodeBaseAdapyer extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<ArrayList<String>> list;

    class ViewHodler{
        private ImageView touxiangImage;
        private TextView yonghuming;
        private TextView dianhua;
        private TextView xiugaimima;
        private TextView shezhi;
        private TextView bangzhu;
        private TextView banben;
        private LinearLayout touxiangLayout,xiugaimimaLayout,shezhiLayout,bangzhuLayout;
        private TextView banbenText;
    }

    public WodeBaseAdapyer(Context context, List<ArrayList<String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if(convertView == null){
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wodelist, null);

            viewHodler.touxiangImage = (ImageView) convertView.findViewById(R.id.wode_item_imageView);
            viewHodler.yonghuming = (TextView) convertView.findViewById(R.id.wode_item_yonghuming);
            viewHodler.dianhua = (TextView) convertView.findViewById(R.id.wode_item_dianhua);
            viewHodler.xiugaimima = (TextView) convertView.findViewById(R.id.wode_item_xiugaimima);
            viewHodler.shezhi = (TextView) convertView.findViewById(R.id.wode_item_shezhi);
            viewHodler.bangzhu = (TextView) convertView.findViewById(R.id.wode_item_bangzhuyufankui);
            // banben and banbenText are found with the same id, so both point to the same text
            // view; one gets the text and the other the listener.
            viewHodler.banben = (TextView) convertView.findViewById(R.id.wode_item_banbengengxin);

            viewHodler.touxiangLayout = (LinearLayout) convertView.findViewById(R.id.wode_item_layout_yonghuming);
            viewHodler.xiugaimimaLayout = (LinearLayout) convertView.findViewById(R.id.wode_item_layout_xiugaimima);
            viewHodler.shezhiLayout = (LinearLayout) convertView.findViewById(R.id.wode_item_layout_shezhi);
            viewHodler.bangzhuLayout = (LinearLayout) convertView.findViewById(R.id.wode_item_layout_bangzu);
            viewHodler.banbenText = (TextView) convertView.findViewById(R.id.wode_item_banbengengxin);

            //点击监听事件

            viewHodler.touxiangLayout.setOnClickListener(this);
            // Listeners are attached only when a row is inflated; that is enough because onClick
            // looks at the view id, not at the row.
            viewHodler.xiugaimimaLayout.setOnClickListener(this);
            viewHodler.shezhiLayout.setOnClickListener(this);
            viewHodler.bangzhuLayout.setOnClickListener(this);
            viewHodler.banbenText.setOnClickListener(this);


            convertView.setTag(viewHodler);
        }else{
            viewHodler = (ViewHodler) convertView.getTag();
        }

        // Each inner list needs at least six strings, set in order on the six text views.
        viewHodler.yonghuming.setText(list.get(position).get(0));
        viewHodler.dianhua.setText(list.get(position).get(1));
        viewHodler.xiugaimima.setText(list.get(position).get(2));
        viewHodler.shezhi.setText(list.get(position).get(3));
        viewHodler.bangzhu.setText(list.get(position).get(4));
        viewHodler.banben.setText(list.get(position).get(5));


        //读取头像路径获取头像进行显示
        SharedPreferences share = context.getSharedPreferences("take_phone_path",context.MODE_PRIVATE);
        // The path is read again on every bind, so an avatar saved elsewhere shows the next time
        // the row is drawn.
        String path = share.getString("phone_path",null);
        if(path != null){
            // decodeFile returns null when the file cannot be decoded, which clears the image;
            // when no path is stored the view keeps whatever image it already had.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            viewHodler.touxiangImage.setImageBitmap(bitmap);
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Each branch starts an activity from the adapter's context, except the version entry,
        // which only shows a long toast.
        int id = v.getId();
        if(id == R.id.wode_item_layout_yonghuming){//头像点击
            Intent intent_touxiang = new Intent(context, TouXiangActivity.class);
            context.startActivity(intent_touxiang);
        }else if(id == R.id.wode_item_layout_xiugaimima){//密码修改

            Intent intent_mima = new Intent(context, XiuGaiMiMaActivity.class);
            context.startActivity(intent_mima);
        } else if(id == R.id.wode_item_layout_shezhi){//设置页面

            Intent intent_shezhi = new Intent(context, SheZhiActivity.class);
            context.startActivity(intent_shezhi);
        } else if(id == R.id.wode_item_layout_bangzu){//帮助页面

            Intent intent_bangzhu = new Intent(context, BangZhuActivity.class);
            context.startActivity(intent_bangzhu);
        } else if(id == R.id.wode_item_banbengengxin){//版本更新
            Toast.makeText(context,"暂停关闭此功能",Toast.LENGTH_LONG).show();
        }

    }
}
