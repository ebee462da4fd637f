/*
 * Shows the traceability record behind a QR code passed in by the previous screen. onCreate reads
 * the code, the user id and two parallel lookup lists, shows a progress overlay and, if a network
 * is up, starts httpYTBData on a worker thread. That thread posts the server's JSON and puts the
 * fields into ytbList, then messages one of four main-thread Handlers: success, unbound code,
 * other status, or empty or unparseable reply. On success the record is displayed and, if a photo
 * name came back, httpImageBitMap downloads it into the shared bitmap field, which a tap on the
 * thumbnail enlarges.
 */
package com.dalterix.mianbaosuyuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 功能描述:免包溯源——二维码查看
*/

public class MianBaoSuYuanErWeiMaChaKanActivity extends Activity
        implements View.OnClickListener{
   //返回按钮
private ImageView blackImage;
      //点击处理View
private View blackView;
    //进度条
private ProgressBar proBar;
   //大图
private ImageView bigImage;
   //二维码显示
private TextView erweimaText;
   //提示异常，二维码未被绑定
private LinearLayout tishiLinear;
   //二维码显示
private TextView tishierweimaText;
   //显示服务器返回错误
private TextView tishiText;
   //车牌号显示
private TextView cphTextView;
   //地号显示
private TextView dhTextView;
   //地块编号显示
private TextView dkbhTextView;
   //记录人显示
private TextView jlrTextView;
   //照片展示
private ImageView imageView;
   //免包型号
private ArrayList<String>  mhtypeList;
/**
 * Parallel to mhtypeList: the entry at the index where a type code sits in mhtypeList is the text
 * shown for that code.
 */
private ArrayList<String>  pinzhongList;
   //备注显示
private TextView bzTextView;
   // 类PublicClass对象
    private PublicClass publicC;
   //服务器地址
    private String fuwuqi_url;
    //部分地址
    private String bufen_url = "cMianapp.do";
   //服务器根地址
    private String gd_fuwuqi;
   //传入的二维码
    private String chuan_qrcode = "";
   //Bitmap图片保存
    private Bitmap bitmap = null;
   //照片名称
    private String[] upImageArr = {""};
  //照片名称索引
    private int upimageindex;
    private int upindex = 0;
  //保存用户id
    private String uid;
  //二维码查询结果
    private List<String> ytbList = new ArrayList<>();
    /**
     * Wires up every view before any network work starts, because the worker thread's handlers
     * write into these views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this call must stay ahead
        // of the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mianbaosuyuanerweimachakan);
        publicC = new PublicClass();
        fuwuqi_url = publicC.MBSYFUWUQI;
        String[]  one=fuwuqi_url.split("//");
        String[] two=one[1].split("/");
        gd_fuwuqi=one[0]+"//"+two[0] +"/";
        //用户id
        uid = getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", null);
        //获取上个activity传过来的二维码
        Intent intent = this.getIntent();
        // The "mhtype" and "pinzhong" extras are expected to be the same length and aligned, since
        // handler_hqsuc indexes one by the position found in the other.
        chuan_qrcode = intent.getStringExtra("qrcode");
        mhtypeList = intent.getStringArrayListExtra("mhtype");
        pinzhongList = intent.getStringArrayListExtra("pinzhong");
        blackImage = (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        //黑色背景，负责点击，和进度的展示
        blackView = findViewById(R.id.blackview);
        proBar = (ProgressBar) findViewById(R.id.probar);
        //提示异常，二维码未被绑定
        tishiLinear = (LinearLayout) findViewById(R.id.mianbaosuyuanerweimachakan_tishilinear);
        tishierweimaText = (TextView) findViewById(R.id.mianbaosuyuanerweimachakan_tishierweiamtextview);
        tishiText = (TextView) findViewById(R.id.mianbaosuyuanerweimachakan_tishitextview);
        //大图，二维码等的展示
        bigImage = (ImageView) findViewById(R.id.mianbaosuyuanerweimachakan_bigimage);
        bigImage.setOnClickListener(this);
        //二维码显示，车牌号，地号
        erweimaText = (TextView) findViewById(R.id.tianbaoshuju_erweimatext);
        cphTextView = (TextView)findViewById(R.id.mianbaosuyanerweimachakan_chepaihao);
        dhTextView = (TextView)findViewById(R.id.mianbaosuyanerweimachakan_dihao);
        dkbhTextView = (TextView)findViewById(R.id.mianbaosuyanerweimachakan_dikuaibianhao);
        jlrTextView = (TextView)findViewById(R.id.mianbaosuyanerweimachakan_jiluren);
        imageView = (ImageView)findViewById(R.id.mianbaosuyuanerweimachakan_imageview);
        imageView.setOnClickListener(this);
        bzTextView = (TextView)findViewById(R.id.mianbaosuyanerweimachakan_beizhu);
        //开启进度条
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        // With no network the request is never sent, and the progress overlay is hidden again.
        if (!isNetConnected(MianBaoSuYuanErWeiMaChaKanActivity.this)) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanErWeiMaChaKanActivity.this,
                    "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        //请求二维码信息
        httpYTBData();
    }

    /**
     * The back arrow closes the screen, a tap on the enlarged image dismisses it, and a tap on the
     * thumbnail enlarges it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.mianbaosuyuanerweimachakan_bigimage:
                // Detaches the bitmap from the enlarged view before hiding it; the bitmap field
                // itself is kept so the image can be reopened.
                bigImage.setImageBitmap(null);
                System.gc();
                bigImage.setVisibility(View.GONE);
                break;
            //显示大图
            case R.id.mianbaosuyuanerweimachakan_imageview:
                // The bitmap is null until the photo download has succeeded, so a tap before then
                // does nothing.
                if(bitmap!=null)
                {
                    bigImage.setVisibility(View.VISIBLE);
                    bigImage.setImageBitmap(bitmap);
                }
                break;
        }
    }

    //    通过二维码获取其余需要展示的几个信息
    private void httpYTBData() {
        // Runs the blocking POST off the main thread; every outcome reaches the UI only through
        // one of the Handler fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + bufen_url;
                MyLog.e("tag", "获取url:" + all_url);
                List<NameValuePair> params = new ArrayList<>();
                // Form fields sent to the service: method "findone", the scanned code, and the
                // stored user id, which is null if none was saved.
                params.add(new BasicNameValuePair("m",
                        "findone"));
                params.add(new BasicNameValuePair("qrcode",
                        chuan_qrcode));
                params.add(new BasicNameValuePair("u",
                        uid));
                HttpPostRequest postRe = new HttpPostRequest(
                        MianBaoSuYuanErWeiMaChaKanActivity.this);
                // 接受返回值
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "返回数据:" + result);
                // An empty or null reply is treated the same as a parse failure: the overlay is
                // hidden and a server-error toast is shown.
                if (result==null || result.length()==0) {
                    handler_hqnull.sendEmptyMessage(0);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only status "0" counts as success; the record is then taken from the first
                    // element of the "data" array and any further elements are ignored.
                    if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                        JSONObject obj2 = obj.getJSONArray("data").getJSONObject(0);
//                        二维码
                        ytbList.add(obj2.getString("xxqrcode"));
//                        车牌号
                        ytbList.add(obj2.getString("xxcphm"));
//                        地号
                        ytbList.add(obj2.getInt("xxmhtype") + "");
//                        记录人
                        ytbList.add(obj2.getString("xxjlr"));
//                        备注
                        ytbList.add(obj2.getString("xxremark"));
//                        地块编号
                        ytbList.add(obj2.getString("xxdkhid"));
//                        照片
                        if (!obj2.getString("xxphoto").equals("")) {
                            // Only one photo name is kept, in slot 0 of upImageArr; an empty
                            // "xxphoto" leaves the slot empty and no download is made later.
                            String photos = obj2.getString("xxphoto");
                            if (!photos.equals("")) {
                                upImageArr[0] = photos;
                            }
                        }
                        handler_hqsuc.sendEmptyMessage(2);
                    }
                    else if (obj.getString("ztm").equals("000102")) {
                        // Status "000102" is routed to the panel that says the code is not bound;
                        // any other status gets the generic toast.
                        handler_hqwbd.sendEmptyMessage(3);
                    }
                    else {
                        handler_hqztm.sendEmptyMessage(1);
                    }
                }
                catch (JSONException e) {
                    // getString and getInt also throw here when a key is absent, including "ztm"
                    // on the non-success branch, so a reply missing any field ends in the
                    // server-error toast.
                    e.printStackTrace();
                    handler_hqnull.sendEmptyMessage(0);
                }
            }
        }).start();

    }
    /**
     * Used both for an empty reply and for a JSON error; it only hides the overlay and shows a
     * toast, so the record fields stay blank.
     */
    private Handler handler_hqnull = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanErWeiMaChaKanActivity.this,"服务器异常,请稍后重新上传",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Reached when "ztm" is present but is neither "0" nor "000102".
     */
    private Handler handler_hqztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanErWeiMaChaKanActivity.this,"返回ztm不为0",Toast.LENGTH_LONG).show();
        }
    };
    //二维码未被绑定,其余展示板隐藏，二维码未被绑定展示板显示。
    private Handler handler_hqwbd = new Handler() {
        // Shows the scanned code and a fixed message in the warning panel; the record views are
        // left unfilled.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            tishiLinear.setVisibility(View.VISIBLE);
            tishierweimaText.setText(chuan_qrcode);
            tishiText.setText("此二维码未被绑定或并非天下农事App提供");
        }
    };
    /**
     * Reads ytbList by position, in the order the worker added them: 0 code, 1 plate, 2 type code,
     * 3 recorder, 4 remark, 5 plot id.
     */
    private Handler handler_hqsuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
//            二维码显示
            erweimaText.setText("二维码:" + ytbList.get(0));
//            车牌号显示
            cphTextView.setText(ytbList.get(1));
//            地号显示
            int dh = mhtypeList.indexOf(ytbList.get(2));
            // Translates the numeric type code through the two parallel lists. For example, if
            // mhtypeList is ["1","2"] and the code is "2", dh is 1 and pinzhongList.get(1) is
            // shown.
            dhTextView.setText(pinzhongList.get(dh));
//            地块编号显示
            dkbhTextView.setText(ytbList.get(5));
//            记录人显示
            jlrTextView.setText(ytbList.get(3));
//            备注显示
            bzTextView.setText(ytbList.get(4));
            // The photo download starts only after the text fields are filled, and only when a
            // photo name was returned.
            if (!upImageArr[0].equals("")){
                upimageindex = 0;
                httpImageBitMap();
            }
        }
    };

    /**
     * Fetches the photo with a GET on its own thread. The URL is the host root plus the
     * SERVERPHOTO folder plus the name at upimageindex, which handler_hqsuc sets to 0 just before
     * calling.
     */
    private void httpImageBitMap() {

        // 开启一个新线程，在新线程里执行联网操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
//                  照片url
                    String url = gd_fuwuqi
                            + publicC.SERVERPHOTO+"/"
                            + upImageArr[upimageindex];
                    MyLog.e("tag", "照片url:" + url);
                    // 创建URL
                    URL url2 = new URL(url);
                    HttpURLConnection urlconn = (HttpURLConnection) url2
                            .openConnection();
                    // Gives up connecting after 8 seconds; the exception this raises is caught
                    // below without any toast.
                    urlconn.setConnectTimeout(8 * 1000);// 设置超时时间
                    urlconn.setRequestMethod("GET");// 设置请求方法

                    // 获取返回值
                    int reCode = urlconn.getResponseCode();
                    MyLog.e("tag", "状态码:" + reCode);
                    // Only HTTP 200 is decoded; any other status shows the failure toast.
                    if (reCode == HttpURLConnection.HTTP_OK) {
                        InputStream ins = urlconn.getInputStream();
                        // decodeStream returns null when the body is not a decodable image; that
                        // null is still posted and stored in bitmap.
                        Bitmap m_Bitmap = BitmapFactory.decodeStream(ins);
                        Message msg = new Message();
                        msg.obj = m_Bitmap;
                        handler_upimgaesuc.sendMessage(msg);
                    } else {
                        handler_upimgaefail.sendEmptyMessage(0);
                    }
                } catch (Exception m) {
                }
            }
        }).start();
    }
    /**
     * Shown only for a non-200 status; exceptions in the download thread show nothing.
     */
    private Handler handler_upimgaefail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(MianBaoSuYuanErWeiMaChaKanActivity.this,"请求照片失败",Toast.LENGTH_LONG).show();
        }
    };
    //    对获取的照片进行展示
    private Handler handler_upimgaesuc = new Handler() {
        // Runs on the main thread, so the bitmap field is written here and not by the download
        // thread; onClick reads it from the same thread.
        @Override
        public void handleMessage(Message msg) {
            bitmap = (Bitmap) msg.obj;
            imageView.setImageBitmap(bitmap);
        }
    };

    /**
     * Decodes a local image file at reduced size. A first pass reads only the dimensions, a
     * subsampling factor is derived from them, and a second pass decodes the pixels in RGB_565.
     */
    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
//        只读取图片尺寸，不读内容
        newOpts.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(srcPath, newOpts);
//            按宽高各自的比例计算，取较小者作为缩放比
            int hase;
            int wase;
            // Portrait images are compared against 640 high by 480 wide, landscape ones against
            // 480 by 640. The divisions are integer divisions, so a 1280×960 portrait gives hase 2
            // and wase 2.
            if (newOpts.outHeight > newOpts.outWidth)
            {
                hase = (int) Math.ceil(newOpts.outHeight / 640);
                wase = (int) Math.ceil(newOpts.outWidth / 480);
            }
            else
            {
                hase = (int) Math.ceil(newOpts.outHeight / 480);
                wase = (int) Math.ceil(newOpts.outWidth / 640);
            }
             // Takes the smaller of the two ratios, so neither side is shrunk below its target. A
             // 1300×900 portrait gives hase 2, wase 1, and inSampleSize 1.
             int inSampleSize = hase >= wase ? wase : hase;
            MyLog.e("tag", "压缩比率:" + inSampleSize);

            // A ratio of 0 occurs when a side is under its target, for example 600×400 giving 0
            // and 0, and that case falls back to a factor of 3.
            if (inSampleSize > 0) {
                newOpts.inSampleSize = inSampleSize;
            } else {
                newOpts.inSampleSize = 3;
            }
            // 降低图片从ARGB888到RGB565
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            //  这里一定要将其设置回false，因为之前我们将其设置成了true
            newOpts.inJustDecodeBounds = false;
            // The second decode needs a fresh stream from the file, because the bounds pass read
            // the file by path.
            FileInputStream is = new FileInputStream(srcPath);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap;
        } catch (FileNotFoundException e){
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Decodes a local file at half width and half height in RGB_565 with a fixed factor of 2 and
     * no bounds pass; it returns null if the file is not found.
     */
    private Bitmap compressImageFromFile2(String srcPath) {
        Bitmap bitmap = null;
        try {
            InputStream is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();

            // 像素压缩比例，值越大，图片像素越小
            newOpts.inSampleSize = 2;
            // 降低图片从ARGB888到RGB565
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;

            // decodeStream also returns null for data it cannot decode, so callers get null both
            // for a missing file and for an unreadable one.
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    //    判断网络连接
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or when the system reports no active network.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            // A network that is active and connected still counts only if it also reports itself
            // as available.
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

}
