/*
 * Fills a 13-row list of photo slots, one per label in nameArr, for taking inspection photos whose
 * local file paths are held in imageArr. A row with a non-empty path shows a half-resolution
 * thumbnail and relabels its button. Every row's button reports its position to the listener so a
 * photo can be taken or retaken. Tapping a loaded image decodes the file again and passes the
 * bitmap to the listener for preview.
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

/*
 地块深松质检照片Adapter
 */
public class DiKuaiShenSongZhiJianBaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Fixes the row count at 13. The last three labels repeat, and imageArr needs at least 13
     * non-null entries at the same indexes, with an empty string meaning no photo yet.
     */
    private String[] nameArr = {"直尺1","直尺2","直尺3","直尺4","直尺5","刨面坑1","刨面坑2","邻间行距1","邻间行距2","邻间行距3","其他","其他","其他"};
    private String[] imageArr; //照片

    private List<Bitmap> bitmapList;

    private boolean isStop = false;

    private Handler handler_succ = new Handler() {
        public void handleMessage(Message msg) {
            Bitmap bb = (Bitmap) msg.obj;

            mListener.imageclickFun(bb);
        }
    };

    private Handler handler_fail = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(mContext, "请重新点击", Toast.LENGTH_SHORT).show();
        }
    };

    private MyDiKuaiSSZhaoPianListener mListener;

    /**
     * 重拍和预览图片的接口
     */
    public interface MyDiKuaiSSZhaoPianListener{

        void paizhaoclickFun(int position);

        void imageclickFun(Bitmap image);

    }

    private PublicClass publicC;

    private String gd_fuwuqi;

    public DiKuaiShenSongZhiJianBaseAdapter(Context mContext, String[] imageArr, MyDiKuaiSSZhaoPianListener mListener,String fuwuqi_url) {
        super();
        this.mContext = mContext;
        this.imageArr = imageArr;
        this.mListener = mListener;

        bitmapList = new ArrayList<>();

        publicC = new PublicClass();

        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        gd_fuwuqi = one[0] + "//" + two[0] + "/";
    }

    public int getCount() {
        return nameArr.length;
    }

    public Object getItem(int position) {
        return nameArr[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        // The recycled view argument is not used, so each call inflates a fresh row and no image
        // or listener leaks in from another position.
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_nongjizhaopian, null);
        TextView textV = (TextView)view1.findViewById(R.id.item_nongjizhaopian_textView);
        Button button = (Button)view1.findViewById(R.id.item_nongjizhaopian_button);
        ImageView imageV = (ImageView)view1.findViewById(R.id.item_nongjizhaopian_imageview);

        textV.setText(nameArr[position]+":");
        // Positions 0 to 9 get the red label; rows 10 to 12 are black.
        if (position < 10){
            textV.setTextColor(mContext.getResources().getColor(R.color.marker_hongse));        //红色
        }else {
            textV.setTextColor(mContext.getResources().getColor(R.color.heise_color));      //黑色
        }

        // Only a non-empty path changes the row. Otherwise the button and image keep what the
        // layout defines.
        if (!imageArr[position].equals("")){    //照片路径不为空，加载出图片
            button.setText("重拍");
            imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
        }

        button.setOnClickListener(new View.OnClickListener() {  //重拍的点击事件
            @Override
            public void onClick(View v) {
                // position is final, so each listener keeps the index of the row it was built for;
                // the listener is responsible for storing the new path in imageArr.
                mListener.paizhaoclickFun(position);        //回调接口
            }
        });

        imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes the file anew on each tap, so the listener receives a fresh bitmap; an
                // empty path makes the tap do nothing.
                if (!imageArr[position].equals("")){    //图片路径不为空，预览图片
                    mListener.imageclickFun(compressImageFromFile(imageArr[position]));        //回调接口
                }
            }
        });

        return view1;
    }

    /**
     * 照片压缩
     * @param srcPath 文件路径
     * @return bitmap
     */
    @SuppressWarnings("deprecation")
    private Bitmap compressImageFromFile(String srcPath)
    {
        // Returns null if the file is missing.
        try
        {
            InputStream is = new FileInputStream(srcPath);

            BitmapFactory.Options newOpts = new BitmapFactory.Options();

            // Decodes every second pixel in each direction: a 4000x3000 photo becomes 2000x1500, a
            // quarter of the pixels.
            newOpts.inSampleSize = 2;

            // RGB_565 uses two bytes per pixel instead of four, so that 2000x1500 bitmap needs
            // about 6,000,000 bytes. Both flags below are deprecated and ignored from Lollipop on.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;

            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            try
            {
                // A failed close is only logged, and the decoded bitmap is still returned.
                is.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            return bitmap;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
