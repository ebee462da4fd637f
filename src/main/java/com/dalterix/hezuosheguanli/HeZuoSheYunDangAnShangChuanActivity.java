/*
 * Shows a form for uploading one archive document. The user picks an upload location from a fixed
 * list of three and, for the contract archive, a contract type loaded from the server. They then
 * enter a title and take one camera photo, which is compressed and saved back to disk. Submitting
 * runs two background requests in a fixed order: the photo is uploaded first, and the server path
 * from that reply becomes the filepath of the form post. Handlers carry each worker-thread result
 * back to the UI thread, where the shared overlay and progress bar are hidden and a message is
 * shown.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.UploadImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//电子档案上传

public class HeZuoSheYunDangAnShangChuanActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private TextView biaotiText;
    private ImageView blackImage;
    private String uid;
    private String hzsid;
    private View blackView;
    private ProgressBar proBar;

    private Button tjButton;
    private String fuwuqi_url;
    private EditText scwzEdit;
    private EditText htlxEdit;
    private LinearLayout htlxLinear;
    /**
     * Tells the shared picker which list it is showing: 1 for upload location, 2 for contract
     * type. The confirm button reads it to decide which field and id to fill.
     */
    private int bzindex=1;
    private LinearLayout duoxuanLayout;
    private ListView duoxuanListView;
    /**
     * dataList and clickLsit are parallel lists owned by the picker adapter. Index i holds the
     * display name and the checked flag of the same row, so both are cleared and refilled
     * together.
     */
    private List<String> dataList;
    private List<Boolean> clickLsit;
    private DuoXuanKuangBaseAdapter duoxuanAdapter;
    /**
     * Each inner list is a [name, id] pair. The picker shows element 0, and element 1 is stored in
     * scwzidStr or htlxidStr when confirmed.
     */
    private List<List<String>>scwzList;
    private List<List<String>>htlxList;
    private Button quxiaoBu;
    private Button quedingBu;
    private String scwzidStr="";//上传位置id
    private String htlxidStr="";//合同类型id

    private ImageButton imageBu;//上传附件
    /**
     * The camera writes into this folder and onActivityResult reads the file back from the same
     * folder. photo_name must therefore stay unchanged between starting the camera and receiving
     * its result.
     */
    private String camera_path = Environment.getExternalStorageDirectory()+"/hzs_image";
    private String photo_name;
    private ImageView imageView1;
    private ImageView bigImageview;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;

    /**
     * Local paths of taken photos. The attach button refuses a second photo, so this holds at most
     * one entry and submit uploads entry 0.
     */
    private List<String> imageList=new ArrayList<>();
    private EditText titleEdit;
    /**
     * Server-side path returned by the photo upload, later sent as the filepath parameter.
     */
    private String upImagePathStr="";



    //合同类型请求成功
    private Handler handler_jsrsucc=new Handler(){
        // The contract types are already stored in htlxList by the worker thread, so success only
        // needs to remove the loading overlay.
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
        }
    };

    //合同类型请求失败
    private Handler handler_jsrfail=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"请求合同类型失败",Toast.LENGTH_LONG).show();
        }
    };

    //上传照片失败
    private Handler handler_pfail=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"上传失败,请重新上传",Toast.LENGTH_SHORT).show();
        }
    };
    //上传照片成功
    private Handler handler_psucc=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The upload reply has been checked to split into exactly two comma-separated parts.
            // The second part is the stored file path on the server.
            String obj=(String) msg.obj;
            String[] arr=obj.split(",");
            // Only the first photo slot continues to the form post. Because submit always uploads
            // imageList entry 0, arg1 is 1 in practice.
            if(msg.arg1==1){
                upImagePathStr=arr[1];
                httpUpJiBenData();
            }

        }
    };
    //信息上传未成功
    private Handler handler_xxfail=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // ztm is the non-zero status code from the server reply, shown so the user can report
            // it.
            String ztm=(String) msg.obj;

            Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"上传失败,ztm为"+ztm,Toast.LENGTH_SHORT).show();
        }
    };
    //信息上传成功
    private Handler handler_xxsuccess=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"上传成功",Toast.LENGTH_LONG).show();
            // Closing the screen after a successful save keeps the same document from being
            // submitted twice.
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hezuosheyundanganshangchuan);
        //取出保存的信息
        SharedPreferences share = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
        // Both values default to an empty string when no login data has been stored. They are
        // later sent as the u and hzsid request parameters.
        uid=share.getString("userid2","");
        hzsid=share.getString("hzsid","");
        //接口地址
        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.TDFUWUQI;

        biaotiText=findViewById(R.id.biaoti_title);
        biaotiText.setText("上传");


        blackImage=findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        blackView=findViewById(R.id.zsbgfabu_blackview);
        proBar=findViewById(R.id.zsbgfabu_probar);

        htlxLinear=findViewById(R.id.hezuosheyundanganshanghcuan_linearlayout);
        scwzEdit=findViewById(R.id.hezuosheyundanganshanghcuan_xuanzewzedit);
        htlxEdit=findViewById(R.id.hezuosheyundanganshanghcuan_xuanzehtlxedit);
        titleEdit=findViewById(R.id.hezuosheyundanganshanghcuan_titleedit);
        imageBu=findViewById(R.id.hezuosheyundanganshanghcuan_imagebutton);//上传附件
        imageView1=findViewById(R.id.zhangshangbangongfabu_image1);
        bigImageview=findViewById(R.id.zsbgfabu_bigimageview);

        tjButton=findViewById(R.id.nongjiguanlitianjia_tjbutton);

        scwzEdit.setOnClickListener(this);
        htlxEdit.setOnClickListener(this);
        imageBu.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        bigImageview.setOnClickListener(this);
        tjButton.setOnClickListener(this);




        duoxuanLayout=findViewById(R.id.zsbgfabu_duoxuanlinearlayout);
        duoxuanListView=findViewById(R.id.zsbgfabu_duoxuanlistView);
        quxiaoBu=findViewById(R.id.zsbgfabu_quxiaoBu);
        quedingBu=findViewById(R.id.zsbgfabu_quedingBu);
        quxiaoBu.setOnClickListener(this);
        quedingBu.setOnClickListener(this);
        dataList=new ArrayList<>();
        clickLsit=new ArrayList<>();
        duoxuanAdapter=new DuoXuanKuangBaseAdapter(this,dataList,clickLsit);
        duoxuanListView.setAdapter(duoxuanAdapter);
        duoxuanListView.setOnItemClickListener(this);

        // The upload locations are hard-coded with ids 1, 2 and 3. Id 2, the contract archive, is
        // the one that makes a contract type mandatory on submit.
        scwzList=new ArrayList<>();
        htlxList=new ArrayList<>();
        List<String>ll1=new ArrayList<>();
        ll1.add("主管渠道档案");
        ll1.add("1");
        List<String>ll2=new ArrayList<>();
        ll2.add("合同档案");
        ll2.add("2");
        List<String>ll3=new ArrayList<>();
        ll3.add("其他档案");
        ll3.add("3");

        scwzList.add(ll1);
        scwzList.add(ll2);
        scwzList.add(ll3);

        //看网络情况
        if (!isNetConnected(this)){
            Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
            // Returning here skips the contract type request, so htlxList stays empty and the
            // contract type picker shows no rows.
            return;
        }
        //请求合同类型数据
        httpHTLXData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nongjiguanlitianjia_tjbutton:
                //看网络情况
                if (!isNetConnected(this)){
                    Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checks run in a fixed order and each one stops at the first failure: network,
                // location, contract type (only when location id is 2), title, then attachment.
                if(scwzidStr.equals("")){
                    Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"请选择上传位置",Toast.LENGTH_LONG).show();
                    return;
                }
                if(scwzidStr.equals("2")&&htlxidStr.equals("")){
                    Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"请选择合同类型",Toast.LENGTH_LONG).show();
                    return;
                }
                if(titleEdit.getText().toString().length()==0){
                    Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"请填写标题",Toast.LENGTH_LONG).show();
                    return;

                }
                if(imageList.size()==0){
                    Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"请添加附件",Toast.LENGTH_LONG).show();
                    return;
                }

                // The overlay stays visible until a handler hides it. This covers the whole chain
                // of photo upload followed by form post.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                uploadImage(imageList.get(0));

                break;
            case R.id.hezuosheyundanganshanghcuan_xuanzewzedit:
                // Opening the picker rebuilds both parallel lists from scratch with every row
                // unchecked, so earlier ticks never carry over between the two lists.
                bzindex=1;
                duoxuanLayout.setVisibility(View.VISIBLE);
                dataList.clear();
                clickLsit.clear();
                for(int i=0;i<scwzList.size();i++){
                    dataList.add(scwzList.get(i).get(0));
                    clickLsit.add(false);
                }
                duoxuanAdapter.notifyDataSetChanged();
                break;
            case R.id.hezuosheyundanganshanghcuan_xuanzehtlxedit:
                bzindex=2;
                duoxuanLayout.setVisibility(View.VISIBLE);
                dataList.clear();
                clickLsit.clear();
                for(int i=0;i<htlxList.size();i++){
                    dataList.add(htlxList.get(i).get(0));
                    clickLsit.add(false);
                }
                duoxuanAdapter.notifyDataSetChanged();
                break;
            case R.id.hezuosheyundanganshanghcuan_imagebutton:
                // At most one attachment is allowed. After one photo is taken, the camera cannot
                // be opened again.
                if(imageList.size()==1){
                    Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"暂时不需要多张照片",Toast.LENGTH_LONG).show();
                    return;
                }

                Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File path1=new File(camera_path);
                if (!path1.exists()){
                    path1.mkdirs();
                }
                // A second-resolution timestamp makes the name unique per shot, with an MT prefix
                // and a .jpg suffix.
                SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
                Date date=new Date(System.currentTimeMillis());
                photo_name="MT"+format.format(date)+".jpg";
                //图片路径+图片名称
                File file=new File(path1,photo_name);
                itent_pai.putExtra("orientation", 0);
                // With EXTRA_OUTPUT the camera writes the full-size image to this file instead of
                // returning a thumbnail in the result intent.
                itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(itent_pai, 101);
                break;
            case R.id.zhangshangbangongfabu_image1:
                bigImageview.setVisibility(View.VISIBLE);
                // The preview shows the same bitmap held for the thumbnail, so no second decode is
                // needed.
                bigImageview.setImageBitmap(bitmap1);
                break;

            case R.id.zsbgfabu_quedingBu:
                // Exactly one ticked row is accepted. For example, with rows 0 and 2 ticked, the
                // loop reaches i=2 while str already holds row 0's name, shows the only-one
                // message and returns with the picker still open.
                if(clickLsit.contains(true)){
                    String str="";
                    int xzindex=0;
                    for(int i=0;i<clickLsit.size();i++){
                        if(clickLsit.get(i)){
                            if(!str.equals("")){
                                Toast.makeText(this,"只能选一个",Toast.LENGTH_LONG).show();
                                return;
                            }
                            str=dataList.get(i);
                            xzindex=i;
                        }
                    }

                    duoxuanLayout.setVisibility(View.GONE);
                    switch (bzindex){
                        case 1:
                            // For a location, the chosen name goes into the field and its id comes
                            // from the matching scwzList pair. Picking the contract archive
                            // reveals the contract type row and clears its text.
                            scwzEdit.setText(str);
                            scwzidStr=scwzList.get(xzindex).get(1);
                            if(str.equals("合同档案")){
                                htlxLinear.setVisibility(View.VISIBLE);
                                htlxEdit.setText(null);
                            }else{
                                htlxLinear.setVisibility(View.GONE);
                            }
                            break;

                        case 2:
                            htlxEdit.setText(str);
                            htlxidStr=htlxList.get(xzindex).get(1);
                            break;

                        default:
                            break;
                    }

                }else{
                    Toast.makeText(this,"请选择数据",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.zsbgfabu_quxiaoBu:
                duoxuanLayout.setVisibility(View.GONE);
                break;
            case R.id.zsbgfabu_bigimageview:
                // The image is dropped from the view before hiding it, so the large preview bitmap
                // is no longer referenced by the view.
                bigImageview.setImageDrawable(null);
                System.gc();
                bigImageview.setVisibility(View.GONE);
                break;
        }

    }

    //上传图片
    private void uploadImage(final String zhaopianPath){
        // The network call runs off the UI thread. Every outcome is reported back through a
        // Handler, because views can only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL=fuwuqi_url+"FileUploadServlet";
                File file=new File(zhaopianPath);
                String res= UploadImageUtil.uploadFile(file,RequestURL);

                MyLog.e("tag","res:"+res);

                // UploadImageUtil reports failure with this exact string. Any other reply counts
                // as success only if it splits into two comma-separated parts.
                if (res.equals("重新上传")){
                    //上传失败
                    handler_pfail.sendEmptyMessage(2);
                }else {
                    String[] arr=res.split(",");
                    if (arr.length==2){
                        Message mess=new Message();
                        mess.obj=res;
                        // arg1 records which imageList slot was uploaded (1 to 4) by comparing
                        // paths. handler_psucc only continues for slot 1.
                        if(zhaopianPath.equals(imageList.get(0))){
                            mess.arg1=1;
                        }else if(zhaopianPath.equals(imageList.get(1))){
                            mess.arg1=2;
                        }else if(zhaopianPath.equals(imageList.get(2))){
                            mess.arg1=3;
                        }else if(zhaopianPath.equals(imageList.get(3))){
                            mess.arg1=4;
                        }

                        handler_psucc.sendMessage(mess);
                    }else{
                        //上传失败
                        handler_pfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    //上传基本信息
    private void httpUpJiBenData(){
        // Runs after the photo upload succeeds, because filepath must already hold the server path
        // from that reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "YunDangAn.do";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("hzsid",hzsid));
                params.add(new BasicNameValuePair("title",titleEdit.getText().toString()));
                params.add(new BasicNameValuePair("filepath",upImagePathStr));
                params.add(new BasicNameValuePair("u",uid));
                // The name parameter carries the upload location id, not a title. htlxid is sent
                // even when empty, as it is for locations other than the contract archive.
                params.add(new BasicNameValuePair("name",scwzidStr));
                params.add(new BasicNameValuePair("htlxid",htlxidStr));

                MyLog.e("tag","-----"+upImagePathStr);
                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheYunDangAnShangChuanActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);

                // An empty or null reply is reported through handler_pfail, which hides the
                // progress overlay.
                if (result == null || result.length() == 0) {
                    handler_pfail.sendEmptyMessage(2);
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(result);
                    // A ztm of "0" means the save succeeded. Any other code is passed to
                    // handler_xxfail to be shown to the user.
                    if(obj.getString("ztm").equals("0")){
                        //成功
                        handler_xxsuccess.sendEmptyMessage(4);
                    }else{
                        //信息未上传成功
                        Message mess=new Message();
                        mess.obj=obj.getString("ztm");
                        handler_xxfail.sendMessage(mess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the camera gives a result other than RESULT_OK, so nothing is added and no
        // attachment is recorded.
        if (resultCode==RESULT_OK){
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"sd卡不存在",Toast.LENGTH_LONG).show();
                return;
            }
            //压缩照片
            Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
            if(bit==null){
                Toast.makeText(HeZuoSheYunDangAnShangChuanActivity.this,"照片读取失败,请重新拍照",Toast.LENGTH_LONG).show();
                return;
            }
            File dir=new File(camera_path);
            if(!dir.exists()){
                dir.mkdir();
            }
            File file=new File(dir,photo_name);
            try {
                //这里保存的是传过去压缩后的图片
                BufferedOutputStream bos=new BufferedOutputStream(
                        new FileOutputStream(file));
                // The compressed bitmap is re-encoded as JPEG at quality 70 and overwrites the
                // original file. The later upload therefore sends this smaller file from the same
                // path.
                bit.compress(Bitmap.CompressFormat.JPEG,70,bos);

                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only the first photo gets the thumbnail. bitmap1 is kept so the full preview can
            // reuse it.
            if(imageList.size()==0){
                imageView1.setVisibility(View.VISIBLE);
                bitmap1=bit;
                imageView1.setImageBitmap(bitmap1);
            }
            imageList.add(camera_path+"/"+photo_name);
        }
    }




    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping a row flips its flag, so several rows can be ticked. The confirm button enforces
        // the single choice afterwards.
        if(clickLsit.get(i)){
            clickLsit.set(i,false);
        }else{
            clickLsit.set(i,true);
        }
        duoxuanAdapter.notifyDataSetChanged();
    }

    private void httpHTLXData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user id is sent as the u query parameter. The reply is expected to hold ztm
                // and a data array of objects with type and id.
                String all_url = fuwuqi_url + "HeTongType.do?m=list&u="+uid;

                HttpGetRequest getRe = new HttpGetRequest(HeZuoSheYunDangAnShangChuanActivity.this);
                String result = getRe.httpGetRequest(all_url);

                MyLog.e("tag", "结果:" + result);

                if (result != null && result.length() != 0) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getString("ztm").equals("0")){

                            JSONArray arr=obj.getJSONArray("data");
                            for (int i=0;i<arr.length();i++){
                                JSONObject obj2=arr.getJSONObject(i);
                                List<String> ll=new ArrayList<>();
                                // Each entry is stored as a [type name, id as text] pair, the same
                                // shape as scwzList, so the shared picker code handles both lists.
                                ll.add(obj2.getString("type"));
                                ll.add(obj2.getInt("id")+"");
                                htlxList.add(ll);
                            }
                            // Success is signalled only after all rows are added to htlxList, so
                            // the list is complete by the time the overlay is removed.
                            handler_jsrsucc.sendEmptyMessage(0);
                        }else {
                            handler_jsrfail.sendEmptyMessage(1);
                        }




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler_jsrfail.sendEmptyMessage(1);
                }
            }
        }).start();

    }

    //按竖图640x480、横图480x640的比例取采样率后解码
    private  Bitmap compressImageFromFile(String srcPath) {
        try{
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this first decode fills only outWidth and outHeight,
            // with no pixel memory allocated.
            newOpts.inJustDecodeBounds = true;// 只读边,不读内容
            BitmapFactory.decodeFile(srcPath, newOpts);
            int heightRatio;
            int widthRatio;
            // Portrait images are measured against 640 high by 480 wide, and landscape images
            // against 480 high by 640 wide. For example, a 3000x4000 portrait gives 4000/640=6 and
            // 3000/480=6.
            if (newOpts.outHeight > newOpts.outWidth) {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
            }
            int sampleSize;
            // The smaller of the two ratios is chosen, so the image is reduced only as far as its
            // less-oversized side allows.
            if (heightRatio >= widthRatio) {
                sampleSize = widthRatio;
            } else {
                sampleSize = heightRatio;
            }
            // The sample size is 0 when a side is below the target. For example, a 300x400 image
            // gives 0 and falls back to 3. For example, a sample size of 6 turns 3000x4000 into
            // about 500x666.
            if (sampleSize > 0) {
                newOpts.inSampleSize = sampleSize;
            } else {
                newOpts.inSampleSize = 3;
            }
            // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the decoded
            // bitmap.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true; // 同时设置才会有效
            newOpts.inInputShareable = true; // 当系统内存不够时候图片自动被回收

            // Clearing the flag makes the second decode load pixels with the sample size chosen
            // above.
            newOpts.inJustDecodeBounds = false;
            FileInputStream is = new FileInputStream(srcPath);
            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;
        }catch(FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the file cannot be opened or closed. The caller treats null as a
        // failed read and asks for a new photo.
        return null;
    }


    public boolean isNetConnected(Context context) {
        // A null context gives false. Otherwise an active network must be both connected and
        // available.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
