/*
 * Builds one list row per cached sowing upload record. Each record is a '$'-separated string,
 * paired by position with a status flag in biaozhiList. getView splits the record, picks which
 * labelled fields to show from the mode string biaozhi ("renwu" or any other value), and styles
 * the upload button from the flag. Button taps go back through MyBoZhongClickListener with the row
 * position, and the upload itself is left to the listener. dataList and biaozhiList must stay the
 * same length, because getCount reads only dataList while getView indexes both.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

//播种面积上传信息的缓存数据显示
public class BoZhongHuanCunBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> dataList;
    /**
     * Receives the row position when a row's upload button is tapped.
     */
    private MyBoZhongClickListener mListener;
    /**
     * Holds the upload status of each row, read by position: "1" marks a finished upload and "2" a
     * row to retry. Any other value leaves the button as the layout defines it.
     */
    private List<String> biaozhiList;
    /**
     * Chooses the layout in getView: "renwu" shows the short record with at most five fields, and
     * every other value shows the longer record with up to ten.
     */
    private String biaozhi;

    public interface MyBoZhongClickListener{
        void myclickupload(int position);
    }

    public BoZhongHuanCunBaseAdapter(Context mContext,List<String> dataList,List<String> biaozhiList,String biaozhi,MyBoZhongClickListener myClickListener){
        this.mContext=mContext;
        this.dataList=dataList;
        this.biaozhiList=biaozhiList;
        this.biaozhi=biaozhi;
        this.mListener=myClickListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, so visibility and clickability set for one row
        // cannot carry over into another.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_huancun,null);
        TextView text_mushu = (TextView) itemView.findViewById(R.id.item_huancun_mushu);
        TextView text_shendu=(TextView) itemView.findViewById(R.id.item_huancun_shendu);
        TextView text_chanjianju=(TextView) itemView.findViewById(R.id.item_huancun_chanjianju);
        TextView text_hangjianju=(TextView) itemView.findViewById(R.id.item_huancun_hangjianju);
        TextView text_clff=(TextView) itemView.findViewById(R.id.item_huancun_clff);
        TextView text_zjpj=(TextView) itemView.findViewById(R.id.item_huancun_pjhg);
        TextView text_weizhi=(TextView) itemView.findViewById(R.id.item_huancun_weizhi);
        TextView text_time=(TextView) itemView.findViewById(R.id.item_huancun_time);
        LinearLayout linear=(LinearLayout)itemView.findViewById(R.id.item_huancun_linear);
        ImageView imageView=(ImageView) itemView.findViewById(R.id.item_huancun_image);
        ImageView imageView2=(ImageView) itemView.findViewById(R.id.item_huancun_image2);
        TextView text_bcsm=(TextView) itemView.findViewById(R.id.item_huancun_bcsm);
        Button button=(Button) itemView.findViewById(R.id.item_huancun_button);


        // The position text and the image container are hidden for every record shown by this
        // adapter.
        text_weizhi.setVisibility(View.GONE);
        linear.setVisibility(View.GONE);

        if (biaozhiList.get(position).equals("1")){
            button.setText("上传成功");
            button.setBackgroundColor(Color.GRAY);
            button.setClickable(false);
        }else if (biaozhiList.get(position).equals("2")){
            button.setText("重新上传");
            button.setBackgroundResource(R.drawable.button_selector3);
        }
        // Setting the listener makes the button clickable, so the greyed "1" button is made
        // unclickable again below; position is captured as final so the callback reports the row
        // this view was built for.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.myclickupload(position);
            }
        });
        if (biaozhiList.get(position).equals("1")){
            button.setClickable(false);
        }

        // The regex "[$]" matches a literal dollar sign. split also drops trailing empty fields,
        // so "15$a$b$t$" yields four parts, not five.
        String[] dataArr=dataList.get(position).split("[$]");
        if (biaozhi.equals("renwu")){
            text_shendu.setVisibility(View.GONE);
            text_chanjianju.setVisibility(View.GONE);
            text_hangjianju.setVisibility(View.GONE);
            text_clff.setVisibility(View.GONE);
            text_zjpj.setVisibility(View.GONE);

            // In this mode only fields 0 and 3 are shown, so the record needs at least four parts;
            // fields 1 and 2 are not displayed.
            text_mushu.setText("播种深度:"+dataArr[0]);
            text_time.setText("质检时间:"+dataArr[3]);
            // A missing or empty note field leaves fewer than five parts. For example, "15$a$b$t"
            // gives length 4, and the label is shown with no text.
            if (dataArr.length<5){
                text_bcsm.setText("补充说明:");
            }else {
                text_bcsm.setText("补充说明:"+dataArr[4]);
            }
        }else {
            // Fields 0 to 5 and field 8 are required here. Fields 6 and 7 are not displayed, and
            // field 9, the note, is optional.
            text_mushu.setText("长度:"+dataArr[0]);
            text_shendu.setText("宽度:"+dataArr[1]);
            text_chanjianju.setText("手机号:"+dataArr[2]);
            text_hangjianju.setText("亩数:"+dataArr[3]);
            text_clff.setText("作业时间:"+dataArr[4]);
            text_zjpj.setText("播种深度:"+dataArr[5]);
            text_time.setText("质检时间:"+dataArr[8]);

            if (dataArr.length<10){
                text_bcsm.setText("补充说明:");
            }else {
                text_bcsm.setText("补充说明:"+dataArr[9]);
            }
        }
        return itemView;
    }
}
