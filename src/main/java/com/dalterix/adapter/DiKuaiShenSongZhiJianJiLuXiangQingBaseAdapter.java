/*
 * Fills a 13-row list of photo slots, one per label in nameArr, for a saved record that may hold
 * local photo paths in imageArr, uploaded server paths in upImageArr, or both. getView shows a
 * local thumbnail if one exists and otherwise a placeholder icon for an uploaded photo. The row
 * button always asks the listener for a retake of that position. Tapping the image previews either
 * the decoded local file or a photo downloaded on a worker thread, whose result returns through
 * handler_succ or handler_fail.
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
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 地块深松质检记录详情照片Adapter
 */
public class DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter extends BaseAdapter {

    private String gd_fuwuqi;       //服务器地址

    private Context mContext;
    /**
     * Fixes the row count at 13. imageArr and upImageArr must each have at least 13 non-null
     * entries, with an empty string meaning no photo.
     */
    private String[] nameArr = {"直尺1","直尺2","直尺3","直尺4","直尺5","刨面坑1","刨面坑2","邻间行距1","邻间行距2","邻间行距3","其他","其他","其他"};
    private String[] imageArr; //照片

    private String[] upImageArr;        //上传后的地址

    private PublicClass publicC;        //引用共有变量

    private String clickImagePath;  //点击图片的路径

    private boolean isStop = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter.
     * Constructing it on the UI thread makes imageclickFun and the toast run there after the
     * download finishes.
     */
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

    private MyDiKuaiSSJLXQZhaoPianListener mListener;

    /**
     * 重拍和预览图片的接口
     */
    public interface MyDiKuaiSSJLXQZhaoPianListener{

        void paizhaoclickFun(int position);

        void imageclickFun(Bitmap image);

    }

    /**
     * fuwuqi_url must contain "//", otherwise one[1] throws ArrayIndexOutOfBoundsException.
     */
    public DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter(Context mContext,String[] imageArr,String[] upImageArr,MyDiKuaiSSJLXQZhaoPianListener mListener,String fuwuqi_url) {
        super();
        this.mContext = mContext;
        this.imageArr = imageArr;
        this.upImageArr = upImageArr;
        this.mListener = mListener;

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

        // The recycled view argument is ignored, so each row is inflated fresh with its own
        // listeners.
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

        // A local path takes precedence over an uploaded path. With neither, the row keeps the
        // layout's default text and image.
        if (!imageArr[position].equals("")){    //照片路径不为空，加载出图片
            button.setText("重拍");
            imageV.setImageBitmap(compressImageFromFile(imageArr[position]));
        }else if (imageArr[position].equals("") && !upImageArr[position].equals("")){
            button.setText("重拍");
            imageV.setImageResource(R.drawable.zjicon);
        }

        button.setOnClickListener(new View.OnClickListener() {  //重拍的点击事件
            @Override
            public void onClick(View v) {
                mListener.paizhaoclickFun(position);        //回调接口
            }
        });

        imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes the local file again at half resolution for each tap instead of reusing
                // the thumbnail.
                if (!imageArr[position].equals("")){    //图片路径不为空，预览图片
                    mListener.imageclickFun(compressImageFromFile(imageArr[position]));        //回调接口
                }else if (imageArr[position].equals("") && !upImageArr[position].equals("")){
                    // The path goes through a field because the worker thread started next reads
                    // clickImagePath when it runs.
                    clickImagePath = upImageArr[position];
                    httpImageBitMap();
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
        // Returns null if the file is missing, and the caller passes that null straight on.
        try
        {
            InputStream is = new FileInputStream(srcPath);

            BitmapFactory.Options newOpts = new BitmapFactory.Options();

            // Every second pixel in each direction: 4000x3000 decodes to 2000x1500.
            newOpts.inSampleSize = 2;

            // RGB_565 uses two bytes per pixel, so 2000x1500 needs about 6,000,000 bytes. The
            // deprecated flags below are ignored from Lollipop on.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;

            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            try
            {
                // A failed close is only logged; the bitmap is still returned.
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

    /**
     * 联网获取Bitmap
     */
    private void httpImageBitMap(){

        if (!isStop) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any exception from building the URL, connecting or decoding is caught below,
                    // and then neither handler receives a message.
                    try {
                        // Joins the host root from the constructor, PublicClass.SERVERPHOTO and
                        // the uploaded path stored by the tap.
                        String url = gd_fuwuqi + publicC.SERVERPHOTO
                                + "/" + clickImagePath;

                        MyLog.e("tag", "照片url:" + url);

                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        // 8 * 1000 ms bounds connecting only, not reading the body.
                        conn.setConnectTimeout(8 * 1000);
                        conn.setRequestMethod("GET");
                        MyLog.e("tag", "状态码:" + conn.getResponseCode());

                        // Only status 200 leads to decoding. Any other status triggers
                        // handler_fail, which asks the user to tap again.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream ins = conn.getInputStream();
                            Bitmap bb = BitmapFactory.decodeStream(ins);
                            Message mess = new Message();
                            mess.obj = bb;
                            // Hands the bitmap to the Handler's thread so that the listener is
                            // called off this worker thread.
                            handler_succ.sendMessage(mess);
                        }else {
                            handler_fail.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }
}
