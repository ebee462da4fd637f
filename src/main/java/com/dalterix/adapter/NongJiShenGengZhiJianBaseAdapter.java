/*
 * Shows a fixed checklist of 13 photo slots, each with a label, a shoot button and a thumbnail.
 * The caller's path array is matched to the slots by index, and an empty string means no photo
 * yet. Taps on the button report the slot index to the listener. Taps on a filled thumbnail decode
 * the file again and pass that bitmap to the listener. The constructor also trims the given server
 * URL down to its scheme and host.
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

public class NongJiShenGengZhiJianBaseAdapter extends BaseAdapter {

    // 13个固定字段，前8个为设备照片，其余为机具铭牌及司机身份证、驾驶证、行驶证、车牌号
    private String[] nameArr = {"四方合影", "拖拉机和深耕机整体照","拖拉机品牌型号(动力)","拖拉机铭牌","主机位置",
            "深度传感器位置","机具识别器位置照","深耕机整体照", "机具铭牌","身份证","驾驶证","行驶证", "车牌号"};  // 文字说明顺序依次记住
    //默认未停止
    private boolean isStop = false;
    // 收到图片后交给图片点击回调
    private Handler handler_succ = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bitmap bb = (Bitmap) msg.obj;
            mListener.imageclickFun(bb);
        }
    };
    /**
     * Shows a prompt toast asking the user to tap again, using the stored context.
     */
    private Handler handler_fail = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
        }
    };
    private List<Bitmap> bitmapList;
    private Context mContext;
    // 必须让这个数组和nameArr数组长度一样
    private String[] imageArr;
    private MyNongJiSGZhaoPianListener mListener;
    /**
     * Holds the scheme and host of the server URL with a trailing slash.
     */
    private String gd_fuwuqi;
    private PublicClass publicC;

    public NongJiShenGengZhiJianBaseAdapter (Context context, String[] iarr, MyNongJiSGZhaoPianListener listener, String fuwuqi_url){
        mContext = context;
        imageArr = iarr;
        mListener = listener;
        // Starts as an empty list.
        bitmapList = new ArrayList<>();

        publicC = new PublicClass();
        // 截取服务器地址的协议和主机部分
        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        gd_fuwuqi = one[0] + "//" + two[0] + "/";


    }

    @Override
    public int getCount() {
        // Fixed at 13 regardless of imageArr's length.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
        TextView textV = (TextView) itemView.findViewById(R.id.item_nongjizhaopian_textView);
        Button button = (Button)itemView.findViewById(R.id.item_nongjizhaopian_button);
        ImageView imageV = (ImageView)itemView.findViewById(R.id.item_nongjizhaopian_imageview);
        textV.setText(nameArr[position] + ":");
        // 前8个照片标题为红色字体
        if (position < 8){
            textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));
        }else{
            textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));
        }
        // A filled slot relabels the button for reshooting and decodes the file on every bind. A
        // file that cannot be opened yields a null bitmap.
        if (!imageArr[position].equals("")){
            button.setText("重拍");
            imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
        }
        // The button is always wired, for both empty and filled slots, and reports only the slot
        // index.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.paizhaoclickFun(position);
            }
        });
        imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is checked again at tap time, so a photo filled in after this view was
                // bound becomes tappable without waiting for a rebind.
                if (!imageArr[position].equals("")){
                    // 此照片路径有值，点击之后可进入大图页面
                    mListener.imageclickFun(compressImageFromFile(imageArr[position]));
                }
            }
        });


        return itemView;
        
    }

    // 根据路径返回一个压缩图的方法
    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        try {
            InputStream is = new FileInputStream(srcPath);
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            try {
                // The stream is closed after decoding. A close failure is only logged, and the
                // decoded bitmap is still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Implemented by the owner. The first callback starts a shot for a slot index, and the second
     * receives a freshly decoded bitmap for full-size viewing.
     */
    public interface MyNongJiSGZhaoPianListener{
        // 拍照按键点击回调
        public void paizhaoclickFun(int position);
        // 图片点击回调
        public void imageclickFun(Bitmap bitmap);
    }

}
