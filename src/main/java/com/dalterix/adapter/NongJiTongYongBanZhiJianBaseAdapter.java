/*
 * Backs a list of photo rows, each with a title, a button and an optional thumbnail. The
 * constructor picks one of six fixed title arrays and a count of leading rows to show in red by
 * comparing zylx with string resources, and it trims the server URL down to scheme and host.
 * getView builds each row, decodes the photo whose file path sits at that position in imageArr,
 * and passes button and image taps to the listener. compressImageFromFile serves both the row
 * display and the image tap, so each tap reads the file again.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.PublicClass;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NongJiTongYongBanZhiJianBaseAdapter extends BaseAdapter {

    /**
     * Each title array holds 15 entries, and imageArr needs at least as many entries as the chosen
     * array, or getView throws.
     */
    private String[] xiaomaishougeArr={"收割机整体照","操作员+作业机组合照","主控机照片","收割机铭牌",
            "传感器照片","操作员身份证","其他照片","其他照片","其他照片","其他照片",
            "其他照片","其他照片","其他照片","其他照片","其他照片"};

    private String[] qitashougeArr={"收割机整体照","操作员+作业机组合照","主控机照片","收割机铭牌",
            "秸秆切碎机照片","传感器照片","操作员身份证","其他照片","其他照片","其他照片",
            "其他照片","其他照片","其他照片","其他照片","其他照片"};

    private String[] bozhongArr={"拖拉机和播种机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌",
            "主控机照片","传感器照片","机具识别器照片","播种机整体照",
            "机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"};

    private String[] jieganhuantianArr={"拖拉机和还田机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌",
            "主控机照片","传感器照片","机具识别器照片","还田机整体照",
            "机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"};

    private String[] xuangengArr={"拖拉机和旋耕机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌",
            "主控机照片","传感器照片","机具识别器照片","旋耕机整体照",
            "机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"};

    private String[] dakunArr={"拖拉机和打捆机整体照","操作员+作业机组合照","拖拉机品牌型号","拖拉机铭牌",
            "主控机照片","传感器照片","机具识别器照片","打捆机整体照",
            "机具铭牌","身份证","驾驶证","车牌号","其他照片","其他照片","其他照片"};


    private MyNongJiTYBZhaoPianListener mListener;
    private Context mContext;

    /**
     * The constructor replaces this array in every branch.
     */
    private String[] nameArr=new String[15];
    /**
     * Each entry is a file path, and an empty string means no photo yet; a null entry would throw
     * in getView.
     */
    private String[] imageArr;
    // 前 hssize 项的标题显示为红色
    private int hssize;

    private boolean isStop=false;
    private PublicClass publicC;

    private String gd_fuwuqi;
    private List<Bitmap> bitmapList;

    public NongJiTongYongBanZhiJianBaseAdapter(Context mContext,String[] imageArr,
                                            MyNongJiTYBZhaoPianListener mListener,
                                               String fuwuqi_url,String zylx){
        this.mContext=mContext;
        this.imageArr=imageArr;
        this.mListener=mListener;
        bitmapList=new ArrayList<>();
        publicC=new PublicClass();
        // Branches are tested top-down, and a zylx that matches none of the ids falls through to
        // bozhongArr.
        if (zylx.equals(mContext.getString(R.string.xiaomaishougeid))){
            nameArr=xiaomaishougeArr;
            hssize=6;
        }else if(zylx.equals(mContext.getString(R.string.yumishougeid))||
                zylx.equals(mContext.getString(R.string.gaoliangshougeid))){
            nameArr=qitashougeArr;
            hssize=7;
        }else if(zylx.equals(mContext.getString(R.string.yumijieganhuantianid))||
                zylx.equals(mContext.getString(R.string.gaoliangjieganhuantianid))){
            nameArr=jieganhuantianArr;
            hssize=12;
        }else if(zylx.equals(mContext.getString(R.string.xuangengid))){
            nameArr=xuangengArr;
            hssize=12;
        }else if(zylx.equals(mContext.getString(R.string.jiegandakunid))){
            nameArr=dakunArr;
            hssize=12;
        }else {
            nameArr=bozhongArr;
            hssize=12;
        }

        String[] one=fuwuqi_url.split("//");
        String[] two=one[1].split("/");

        gd_fuwuqi=one[0]+"//"+two[0]+"/";
    }

    @Override
    public int getCount() {
        // The row count comes from the title array, not from imageArr.
        return nameArr.length;
    }

    @Override
    public Object getItem(int position) {
        return nameArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored, so each scroll
        // decodes the photo again.
        View itemView=LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian,null);

        TextView textV=itemView.findViewById(R.id.item_nongjizhaopian_textView);
        Button button=itemView.findViewById(R.id.item_nongjizhaopian_button);
        ImageView imageV=itemView.findViewById(R.id.item_nongjizhaopian_imageview);

        textV.setText(nameArr[position]+":");

        // Example: with hssize 6, rows 0 to 5 are red and rows 6 to 14 are black.
        if (position<hssize){
            textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
        }else {
            textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
        }

        // With no path, the button keeps its layout text and the image view stays unset.
        if(!imageArr[position].equals("")){
            button.setText("重拍");
            imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the row index that was captured when this row was built.
                mListener.paizhaoclickFun(position);
            }
        });

        imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read again at tap time, so a photo added after the row was built is
                // still found; a file that has since vanished makes the listener receive null.
                if (!imageArr[position].equals("")){
                    mListener.imageclickFun(compressImageFromFile(imageArr[position]));
                }
            }
        });

        return itemView;
    }

    public interface MyNongJiTYBZhaoPianListener{
        void paizhaoclickFun(int position);
        void imageclickFun(Bitmap bitmap);
    }

    private Handler handler_succ=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The cast requires msg.obj to be a Bitmap.
            Bitmap bb=(Bitmap)msg.obj;
            mListener.imageclickFun(bb);
        }
    };

    private Handler handler_fail=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mContext,"请重新点击",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 通过文件路径获得压缩图
     */
    private Bitmap compressImageFromFile(String srcPath) {
        InputStream is;
        try {
            is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // A sample size of 2 halves width and height, so a 4000x3000 photo decodes to
            // 2000x1500, and RGB_565 at 2 bytes per pixel makes that about 6 MB.
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            try {
                // A failed close is only logged, and the decoded bitmap is still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file gives null, which leaves the image view empty.
            return null;
        }
    }

}
