/*
 * Shows cached quality inspection records, one '$'-separated string per row, with a status flag
 * per row in biaozhiList and a mode string that decides which extra fields appear. getView decodes
 * the record into labels and loads two downsampled photos from file paths stored in the record. It
 * also tags each clickable view with its kind and position. The adapter registers itself as click
 * listener for all of these views. onClick decodes the tag and either forwards an upload or photo
 * path to MyClickListener or opens GuGeWeiXingActivity on the recorded coordinates.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.torrolor.shengnongji.GuGeWeiXingActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

//农机具质检上传
public class HuanCunBaseAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<String> mList;
    private List<String> biaozhiList;
    private String biaozhi;
    private MyClickListener mListener;
    /**
     * Upload taps report the row position; photo taps report the image file path taken from the
     * record.
     */
    public interface MyClickListener{
        void myclickupload(int i);
        void myclickImage(String path);
    }
    public HuanCunBaseAdapter(Context mContext,List<String> mList,List<String> biaozhiList,MyClickListener mListener,String biaozhi){
        this.mContext=mContext;
        this.mList=mList;
        this.biaozhiList=biaozhiList;
        this.mListener=mListener;
        this.biaozhi=biaozhi;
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
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_huancun,null);
        TextView text_mushu = (TextView) itemView.findViewById(R.id.item_huancun_mushu);
        TextView text_shendu=(TextView) itemView.findViewById(R.id.item_huancun_shendu);
        TextView text_changdu=itemView.findViewById(R.id.item_huancun_changdu);
        TextView text_kuandu=itemView.findViewById(R.id.item_huancun_kuandu);
        TextView text_dianhua=itemView.findViewById(R.id.item_huancun_dianhua);
        TextView text_zuoyetime=itemView.findViewById(R.id.item_huancun_zuoyetime);
        TextView text_chanjianju=(TextView) itemView.findViewById(R.id.item_huancun_chanjianju);
        TextView text_hangjianju=(TextView) itemView.findViewById(R.id.item_huancun_hangjianju);
        TextView text_clff=(TextView) itemView.findViewById(R.id.item_huancun_clff);
        TextView text_zjpj=(TextView) itemView.findViewById(R.id.item_huancun_pjhg);
        TextView text_weizhi=(TextView) itemView.findViewById(R.id.item_huancun_weizhi);
        TextView text_time=(TextView) itemView.findViewById(R.id.item_huancun_time);
        ImageView imageview=(ImageView) itemView.findViewById(R.id.item_huancun_image);
        ImageView imageview2=(ImageView)itemView.findViewById(R.id.item_huancun_image2);
        TextView text_bcsm=(TextView) itemView.findViewById(R.id.item_huancun_bcsm);
        Button button=(Button) itemView.findViewById(R.id.item_huancun_button);

        // Tags have the form "kind,position", for example "image2,3". They are the only way
        // onClick learns which row and view was tapped.
        imageview.setTag("image,"+position);
        imageview.setOnClickListener(this);
        imageview2.setTag("image2,"+position);
        imageview2.setOnClickListener(this);
        text_weizhi.setTag("weizhi,"+position);
        button.setTag("button,"+position);
        text_weizhi.setOnClickListener(this);
        button.setOnClickListener(this);

        // setOnClickListener above makes the button clickable, so the "1" case must clear
        // clickability after it, as this order does.
        if (biaozhiList.get(position).equals("1")){
            button.setText("上传成功");
            button.setBackgroundColor(Color.GRAY);
            button.setClickable(false);
        }else if (biaozhiList.get(position).equals("2")){
            button.setText("重新上传");
            button.setBackgroundResource(R.drawable.button_selector3);
        }

        // Fields used: 0 area, 1 and 9 depth, 2 method flag, 3 evaluation flag, 4 and 5
        // coordinates, 6 time, and 7 two photo paths joined by '&'. At least ten parts are needed
        // in every mode.
        String[] arr=mList.get(position).split("[$]");
        MyLog.e("tag","arr的数据:"+arr.length);
        // A value of "0" is shown as an empty area rather than as a zero.
        if (arr[0].equals("0")){
            text_mushu.setText("质检亩数:");
        }else {
            text_mushu.setText("质检亩数:"+arr[0]);
        }

        text_shendu.setText("质检深度:"+arr[1]+","+arr[9]);

        if (arr[2].equals("0")){
            text_clff.setText("测量深度方法:直尺");
        }else {
            text_clff.setText("测量深度方法:剖面坑");
        }
        if (arr[3].equals("0")){
            text_zjpj.setText("质检员评价:达标");
        }else {
            text_zjpj.setText("质检员评价:不达标");
        }
        // Coordinates are parsed as doubles and rounded to five decimals, so 39.9087654 is shown
        // as 39.90877. A non-numeric field throws NumberFormatException.
        text_weizhi.setText("质检位置(谷歌):"+String.format("%.5f", Double.parseDouble(arr[4]))+"--"+String.format("%.5f", Double.parseDouble(arr[5])));
        text_time.setText("质检时间:"+arr[6]);
        // Both photo paths must be present, because index 1 is read without a length check.
        String[] ssArr=arr[7].split("[&]");
        Bitmap bitmap=compressImageFromFile(ssArr[0]);
        imageview.setBackgroundDrawable(new BitmapDrawable(bitmap));
        text_chanjianju.setText("铲间距:");
        text_hangjianju.setText("邻接行距:");
        Bitmap bitmap2=compressImageFromFile(ssArr[1]);
        imageview2.setBackgroundDrawable(new BitmapDrawable(bitmap2));

        // In "renwu" mode only the optional note at index 11 is read. Other modes require fields
        // 11 to 14 and show the note at 15 when present. Because split drops trailing empty
        // fields, an empty note falls into the shorter-length branch.
        if (biaozhi.equals("renwu")){
            if (arr.length<12){
                text_bcsm.setText("补充说明:");
            }else {
                text_bcsm.setText("补充说明:"+arr[11]);
            }
        }else {
            // These four views are made visible only in this branch, so in "renwu" mode they keep
            // the visibility the layout gives them.
            text_changdu.setVisibility(View.VISIBLE);
            text_kuandu.setVisibility(View.VISIBLE);
            text_dianhua.setVisibility(View.VISIBLE);
            text_zuoyetime.setVisibility(View.VISIBLE);
            text_changdu.setText("长度:"+arr[11]);
            text_kuandu.setText("宽度:"+arr[12]);
            text_dianhua.setText("电话:"+arr[13]);
            text_zuoyetime.setText("作业时间:"+arr[14]);
            if (arr.length<16){
                text_bcsm.setText("补充说明:");
            }else {
                text_bcsm.setText("补充说明:"+arr[15]);
            }
        }
        return itemView;
    }

    /**
     * Decodes at half width and height with 16-bit pixels. A 4000x3000 photo becomes 2000x1500 at
     * 2 bytes each, about 6,000,000 bytes instead of 48,000,000 at full size with 32-bit colour.
     * Returns null when the file cannot be opened.
     */
    private Bitmap compressImageFromFile(String srcPath){
        InputStream is= null;
        // The stream is closed after the decode; FileNotFoundException gives a null result.
        try {
            is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts=new BitmapFactory.Options();
            newOpts.inSampleSize=2;
            newOpts.inPreferredConfig= Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap bitmap=BitmapFactory.decodeStream(is,null,newOpts);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Splitting "button,4" on the comma gives the kind "button" and position 4. Matching is
        // exact, so "image" and "image2" go to different branches.
        String[] arr=((String)v.getTag()).split(",");
        if (arr[0].equals("button")){
            mListener.myclickupload(Integer.parseInt(arr[1]));
        }else if (arr[0].equals("weizhi")){
            // The record is split again on each tap, so the coordinates sent are the ones in mList
            // at the time of the tap.
            String[] arrSp=mList.get(Integer.parseInt(arr[1])).split("[$]");
            Intent intt=new Intent(mContext, GuGeWeiXingActivity.class);
            // The activity receives the coordinates as doubles under the keys "gugelat" and
            // "gugelng".
            intt.putExtra("gugelat",Double.parseDouble(arrSp[4]));
            intt.putExtra("gugelng",Double.parseDouble(arrSp[5]));
            mContext.startActivity(intt);
        }else if (arr[0].equals("image")){
            String[] arrSp=mList.get(Integer.parseInt(arr[1])).split("[$]");
            String[] imagePaths=arrSp[7].split("[&]");
            // The first image view sends the first photo path to the listener, and the second view
            // sends the second path.
            mListener.myclickImage(imagePaths[0]);
        }else if (arr[0].equals("image2")){
            String[] arrSp=mList.get(Integer.parseInt(arr[1])).split("[$]");
            String[] imagePaths=arrSp[7].split("[&]");
            mListener.myclickImage(imagePaths[1]);
        }
    }
}
