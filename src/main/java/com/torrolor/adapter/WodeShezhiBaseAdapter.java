/*
 * Backs a settings list with two on/off switches and a quit entry, saving each switch as "开" or
 * "关" in the shezhikaiguan preferences. getView sets a new row's switches from the stored strings,
 * treating a missing key as on. It registers this adapter as listener for both switches and the
 * quit text. switchToOn and switchToOff update the switch held in viewH and commit the new value.
 * onClick on the quit entry opens a confirm dialog whose positive button calls
 * CloseActivityClass.exitApp.
 */
package com.torrolor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.SwitchView;

import java.util.List;

/**
 * 我的设置listview适配器
 *
 */
public class WodeShezhiBaseAdapter extends BaseAdapter implements View.OnClickListener, SwitchView.OnClickSwitchListener {
    private Context context;
    private List<List<String>> list;
    /**
     * Holds the holder of the row most recently inflated or bound by getView; the switch callbacks
     * change switches through it, not through the view they receive.
     */
    private ViewHodler viewH = null;

    class ViewHodler{
        private TextView shengyinText;
        private TextView zhendongText;
        private TextView tuichuText;

        private SwitchView swithShengyin,swithZhendong;
    }

    /**
     * Opened once in the constructor; the same editor is reused by every switch callback.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor editor;

    /**
     * Unlike the other adapters the list comes first, and preferences are opened here, so the
     * context must be usable at construction.
     */
    public WodeShezhiBaseAdapter(List<List<String>> list,
                                 Context context) {
        super();
        this.list = list;
        this.context = context;

        share = context.getSharedPreferences("shezhikaiguan", context.MODE_PRIVATE);
        editor = share.edit();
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
        if(convertView == null){
            viewH = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wode_shezhilist, null);

            viewH.shengyinText = (TextView) convertView.findViewById(R.id.wo_shezhi_shengyin);
            viewH.zhendongText = (TextView) convertView.findViewById(R.id.wo_shezhi_zhendong);
            viewH.tuichuText = (TextView) convertView.findViewById(R.id.wo_shezhi_tuichu);

            viewH.swithShengyin = (SwitchView) convertView.findViewById(R.id.wo_shezhi_switchshengyin);
            viewH.swithZhendong = (SwitchView) convertView.findViewById(R.id.wo_shezhi_switchzhendong);

            //初始化开关状态
            if(share.getString("shengyin", "开").equals("开")){
                viewH.swithShengyin.setOpened(true);
            }else{
                viewH.swithShengyin.setOpened(false);
            }

            if(share.getString("zhendong", "开").equals("开")){
                viewH.swithZhendong.setOpened(true);
            }else{
                viewH.swithZhendong.setOpened(false);
            }

            convertView.setTag(viewH);
        }else{
            viewH = (ViewHodler) convertView.getTag();
        }
        viewH.shengyinText.setText(list.get(position).get(0));
        viewH.zhendongText.setText(list.get(position).get(1));
        viewH.tuichuText.setText(list.get(position).get(2));

        // Listeners are set on every bind; the callbacks tell the two switches apart by view id.
        viewH.swithShengyin.setOnClickSwitchListener(this);
        viewH.swithZhendong.setOnClickSwitchListener(this);
        viewH.tuichuText.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.wo_shezhi_tuichu){//退出按钮
            tuichuAlert();
        }
    }


    @Override
    public void switchToOn(View v) {
        if(v.getId() == R.id.wo_shezhi_switchshengyin){
            viewH.swithShengyin.setOpened(true);
            // commit writes synchronously, so the new value is stored before a later inflate reads
            // it.
            editor.putString("shengyin", "开");
            editor.commit();
        }else if(v.getId() == R.id.wo_shezhi_switchzhendong){
            viewH.swithZhendong.setOpened(true);
            editor.putString("zhendong", "开");
            editor.commit();
        }
    }

    @Override
    public void switchToOff(View v) {
        if(v.getId() == R.id.wo_shezhi_switchshengyin){
            viewH.swithShengyin.setOpened(false);
            editor.putString("shengyin", "关");
            editor.commit();
        }else if(v.getId() == R.id.wo_shezhi_switchzhendong){
            viewH.swithZhendong.setOpened(false);
            editor.putString("zhendong", "关");
            editor.commit();
        }
    }


    //退出确认对话框
    private void tuichuAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否要退出?");
        // Back and outside taps cannot close the dialog; only its two buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloseActivityClass.exitApp(context);
            }
        });
        // The handler does nothing; AlertDialog closes itself after the button is pressed.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog aler_tuichu = builder.create();
        aler_tuichu.show();
    }
}
