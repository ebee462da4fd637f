/*
 * Shows one record loaded from a server, either by record id or by scanned QR code, and lets the
 * user correct and resubmit it. onCreate builds two spinners from lists passed in the launching
 * Intent and makes every input write its value into a per-record SharedPreferences draft. It then
 * fetches the record on a background thread. Each background thread reports through its own
 * Handler, which hides the loading overlay, shows a toast or fills views; when the form is filled,
 * a non-empty draft value wins over the server value. Saving checks the form, posts all fields
 * plus ids looked up from the stored spinner positions, and on a ztm of "0" blanks most drafts and
 * returns result code 5.
 */
package com.dalterix.mianbaosuyuan;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network work runs on plain Threads that hand results to the Handler fields below. Those handlers
 * are built with the activity on the main thread, so their handleMessage bodies run there and may
 * touch views.
 */
public class MianBaoSuYuanXiangQingActivity extends Activity implements View.OnClickListener  {

    /**
     * Base URL for every request; the form endpoint name and the upload servlet name are appended
     * to it directly.
     */
    private String fuwuqi_url;
    /**
     * Derived in onCreate from fuwuqi_url and holds only scheme, host and a trailing slash; photo
     * downloads are built on it rather than on fuwuqi_url.
     */
    private String gd_fuwuqi;// 服务器根地址
    private String bufen_url = "cMianapp.do";
    /**
     * Record id from the Intent; stays empty when bz is "2", and is sent as "id" on load and on
     * save.
     */
    private String chuan_id = "";
    /**
     * A value of "2" means the screen came from a QR scan: the record is loaded by qrcode and
     * saving is refused. A value of "0" keeps the QR code label hidden after loading.
     */
    private String chuan_bz;
    /**
     * Empty unless bz is "2"; with chuan_id it forms the draft file name, and only one of the two
     * is ever non-empty.
     */
    private String chuan_qrcode = "";
    /**
     * cphmList, imeiList and vhcidList are read at one shared index, and so are mhtypeList and
     * pinzhongList, so each group must have equal length and the same order.
     */
    private ArrayList<String> cphmList;// 车牌号码
    private ArrayList<String> imeiList;// 车牌对应的imei
    private ArrayList<String> vhcidList;// 车牌对应的vhcid
    private ArrayList<String> mhtypeList;// 地号对应的mhtype
    private ArrayList<String> pinzhongList;// 品种
    // 控件
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private ImageView bigImage;

    private Spinner cheSpinner = null;
    private SimpleAdapter cheSpinnerAdapter = null;
    /**
     * Row 0 is the placeholder and row n holds cphmList[n-1], so spinner positions are one greater
     * than list indexes; dhSpinnerList follows the same layout over pinzhongList.
     */
    private List<Map<String, Object>> cheSpinnerList = new ArrayList<Map<String, Object>>();
    private Spinner dhSpinner = null;
    private SimpleAdapter dhSpinnerAdapter = null;
    private List<Map<String, Object>> dhSpinnerList = new ArrayList<Map<String, Object>>();
    private EditText edit_jlr;
    private EditText edit_ymmzj;// 圆棉模总计
    private EditText edit_ymmjsq;// 圆棉模计数器
    private EditText edit_rmsq;
    private EditText edit_rmzl;
    /**
     * Location and photo time are not editable here; handler_hqsuc copies them from the loaded
     * record and upJiBenXinXi sends them back unchanged.
     */
    private String loc_lat = "";
    private String loc_lng = "";
    private String pztime;
    private ImageView imageV1;
    private ImageView imageS1;
    /**
     * Camera output folder; paizhaofun points the camera at a file in it and onActivityResult
     * re-encodes that same file in place.
     */
    private String camera_path = Environment
            .getExternalStorageDirectory() + "/zj_image";
    private String photo_name;
    private EditText edit_bz;
    private Button bu_save;
    private ImageView mbwzImageView;
    private TextView erweimaText;
    private View lineView;
    private TextView tishiText;
    // 临时存储
    private String cheStr="";
    private String dhStr="";
    /**
     * Local path of the captured photo; there is only one slot, and index is never assigned here,
     * so slot 0 is always used.
     */
    private String[] imageArr ={""};
    /**
     * Server-side photo name for slot 0, filled from the loaded record's xxphoto or from an upload
     * reply, and sent as "photo" on save.
     */
    private String[] upImageArr ={""};
    private int index;// 拍照索引
    /**
     * Slot that uploadImage reads from imageArr and handler_psucc writes in upImageArr; each
     * handler that ends a save sets it to 1.
     */
    private int upindex =0;// 上传项目
    /**
     * Slot of upImageArr whose file httpImageBitMap downloads; handler_hqsuc sets it to 0 just
     * before a download.
     */
    private int upimageindex;// 上传照片的索引
    private String uid;
    private PublicClass publicC;
    /**
     * Loaded record as strings in the order httpYTBData adds them: 0 qrcode, 1 plate, 2 imei, 3
     * vhcid, 4 mhtype, 5 recorder, 6 photo time, 7 lng, 8 lat, 9 to 12 the four measurements, 13
     * remark, 14 record id. Empty until a load succeeds.
     */
    private List<String> ytbList = new ArrayList<>();
    // 临时保存
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;

    /**
     * Reads the user id and the Intent extras before anything else; "bz" and all five list extras
     * are used without null checks, so the caller must supply them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mianbaosuyuanxiangqing);
        // 需要赋值的
        publicC = new PublicClass();
        fuwuqi_url = publicC.MBSYFUWUQI;
        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        gd_fuwuqi = one[0]+"//" + two[0] + "/";
        SharedPreferences uidShare = getSharedPreferences("userid", Context.MODE_PRIVATE);
        // With no stored user id, uid is null; string concatenation then puts "null" in the draft
        // file name and the "u" parameter carries null.
        uid = uidShare.getString("userid", null);
        Intent ii = getIntent();
         cphmList = ii.getStringArrayListExtra("cphm");
         imeiList = ii.getStringArrayListExtra("imei");
         vhcidList = ii.getStringArrayListExtra("vhcid");
         mhtypeList = ii.getStringArrayListExtra("mhtype");
         pinzhongList = ii.getStringArrayListExtra("pinzhong");
         chuan_bz = ii.getStringExtra("bz");
        // Only "2" takes the qrcode extra; any other value, "0" included, takes the id extra.
        if(chuan_bz.equals("2")){
            chuan_qrcode = ii.getStringExtra("qrcode");
        }else{
            chuan_id = ii.getStringExtra("id");
        }
        // 临时保存控件赋值
        hcShare = getSharedPreferences("mianbaosuyuanxq"+uid+"-"+chuan_id+chuan_qrcode, MODE_PRIVATE);
        hcEditor = hcShare.edit();
        // 初始化控件
        blackImage = (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.blackview);
        proBar = (ProgressBar) findViewById(R.id.probar);
        bigImage = (ImageView) findViewById(R.id.mianbaosuyuanxiangqiang_bigimage);
        bigImage.setOnClickListener(this);
        cheSpinner = (Spinner) findViewById(R.id.tianbaoshuju_cphmspinner);
            // Placeholder row first, then one row per plate in cphmList order.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "请选择");
            cheSpinnerList.add(map);
            for (int i = 0;i<cphmList.size();i++){
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("title", cphmList.get(i));
                cheSpinnerList.add(map1);
            }
        cheSpinnerAdapter = new SimpleAdapter(this,
                cheSpinnerList, R.layout.item_spinner_new,new String[] {
                "title"}, new int[] {R.id.spinner_item});
        cheSpinner.setAdapter(cheSpinnerAdapter);
        cheSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Choosing the placeholder clears cheStr but leaves the stored "che"
                        // position as it was.
                        if(position == 0){
                            cheStr = "";
                        }else{
                            // 取得Spinner视图并转型
                            Spinner sp = (Spinner) parent;
                            // Position is offset by the placeholder row: position 3 selects
                            // cphmList[2] and stores "3".
                            cheStr = cphmList.get(position-1);// 选择的车牌号
                            // The stored position, not the plate text, is what upJiBenXinXi parses
                            // to pick imei and vhcid.
                            hcEditor.putString("che", ""+position);
                            hcEditor.commit();
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        dhSpinner = (Spinner) findViewById(R.id.tianbaoshuju_dhspinner);
        Map<String, Object> mapdh = new HashMap<String, Object>();
        mapdh.put("title", "请选择");
        dhSpinnerList.add(mapdh);
        // One row per pinzhong; positions line up with mhtypeList indexes plus one.
        for (int i = 0;i<pinzhongList.size();i++){
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("title", pinzhongList.get(i));
            dhSpinnerList.add(map1);
        }
        dhSpinnerAdapter = new SimpleAdapter(this,
                dhSpinnerList, R.layout.item_spinner_new,new String[] {
                "title"}, new int[] {R.id.spinner_item});
        dhSpinner.setAdapter(dhSpinnerAdapter);
        dhSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        if(position == 0){
                         dhStr ="";
                        }else{
                            // 取得Spinner视图并转型
                            Spinner sp = (Spinner) parent;
                            // Example: position 2 shows pinzhongList[1] and stores "2"; on save,
                            // mhtypeList[1] is sent as mhtype.
                            dhStr= pinzhongList.get(position-1);// 地号对应的品种
                            hcEditor.putString("dh", ""+position);
                            hcEditor.commit();
                        }
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
        edit_jlr = (EditText) findViewById(R.id.tianbaoshuju_jiluren);
        edit_ymmzj = (EditText) findViewById(R.id.tianbaoshuju_yuanmianmozongji);
        edit_ymmjsq = (EditText) findViewById(R.id.tianbaoshuju_yuanmianmojishuqi);
        edit_rmsq = (EditText) findViewById(R.id.tianbaoshuju_rmshiqi);
        edit_rmzl = (EditText) findViewById(R.id.tianbaoshuju_rmzhongliang);
        imageV1 = (ImageView) findViewById(R.id.tianbaoshuju_image1);
        imageS1 = (ImageView) findViewById(R.id.tianbaoshuju_image1_shan);
        edit_bz = (EditText) findViewById(R.id.tianbaoshuju_beizhuedit);
        bu_save = (Button) findViewById(R.id.tianbaoshuju_savebutton);
        mbwzImageView = (ImageView) findViewById(R.id.tianbaoshuju_mianbaoweizhiimageview);
        erweimaText = (TextView) findViewById(R.id.tianbaoshuju_erweimatext);
        lineView = findViewById(R.id.tianbaoshuju_line);
        tishiText = (TextView) findViewById(R.id.tianbaoshuju_tishitextview);
        //监听事件
        imageV1.setOnClickListener(this);
        imageS1.setOnClickListener(this);
        bu_save.setOnClickListener(this);
        mbwzImageView.setOnClickListener(this);
        edit_jlr.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            // Commits on every change, including text set by handler_hqsuc, so loaded server
            // values also end up in the draft store. The five watchers below do the same for their
            // own keys.
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("jlr",edit_jlr.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ymmzj.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ymmzj",edit_ymmzj.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ymmjsq.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ymmjsq",edit_ymmjsq.getText().toString());
                hcEditor.commit();
            }
        });
        edit_rmsq.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("rmsq",edit_rmsq.getText().toString());
                hcEditor.commit();
            }
        });
        edit_rmzl.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("rmzl",edit_rmzl.getText().toString());
                hcEditor.commit();
            }
        });
        edit_bz.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("bz",edit_bz.getText().toString());
                hcEditor.commit();
            }
        });
        // 主要执行
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        // Without a network the load is skipped, ytbList stays empty, and the form shows only
        // spinner placeholders and any drafts the user types.
        if (!isNetConnected(this)) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        httpYTBData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_savebutton:
                // Each check below stops at the first problem with its own toast, so only one
                // message is shown per tap.
                if (chuan_bz.equals("2")) {// Bz=2是扫码,不能更改数据
                    Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "扫二维码查看不能进行修改", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isNetConnected(this)) {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A non-empty cheStr means a position was stored under "che" in the same step,
                // which upJiBenXinXi needs to parse; dhStr and "dh" are set together in the same
                // way.
                if (cheStr.equals("")) {
                    Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dhStr.equals("")) {
                    Toast.makeText(this, "请选择地号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_jlr.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写记录人", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_ymmzj.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写圆棉模总计", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_ymmjsq.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写圆棉模计数器", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_rmsq.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写RM湿气", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_rmzl.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写RM重量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay stays up until handler_data, handler_null or handler_ztm hides it. A
                // JSON parse error in upJiBenXinXi goes to handler_null.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                upJiBenXinXi();
                break;
            case R.id.mianbaosuyuanxiangqiang_bigimage:
                // Clearing the view's image lets it drop the bitmap; the bitmap field still holds
                // it for the next tap.
                bigImage.setImageBitmap(null);
                System.gc();
                bigImage.setVisibility(View.GONE);
                break;
            case R.id.tianbaoshuju_image1:
                // Only handler_upimgaesuc sets bitmap, so only a photo downloaded from the server
                // can be enlarged, not one just taken.
                if (bitmap!= null){
                    bigImage.setVisibility(View.VISIBLE);
                    bigImage.setImageBitmap(bitmap);
                }
                break;
            case R.id.tianbaoshuju_image1_shan:
                Toast.makeText(this, "不能删除照片", Toast.LENGTH_LONG).show();
                break;
            case R.id.tianbaoshuju_mianbaoweizhiimageview:
                // The map needs the record id at ytbList[14]; with 14 or fewer entries no load has
                // succeeded and the tap does nothing.
                if (ytbList.size() <= 14) {
                    break;
                }
                Intent ii_mbwz = new Intent(this,MianBaoSuYuanMianBaoDiTuActivity.class);
                ii_mbwz.putExtra("xxid",ytbList.get(14));
                startActivity(ii_mbwz);
                break;
        }
    }

    /**
     * Ends a failed photo upload: hides the overlay and asks for a retry; upindex is left as it
     * was.
     */
    private Handler handler_pfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * The upload reply is split on commas and its second part kept as the server photo name; the
     * form is then posted so the new name is sent as "photo".
     */
    private Handler handler_psucc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String photosting = (String) msg.obj;
            String[] arr = photosting.split(",");
            // 获取上传服务器后的照片名称
            upImageArr[upindex] = arr[1];
            upindex =1;
            upJiBenXinXi();

        }
    };
    /**
     * Reached when the save post returns nothing, an empty string, or text that is not JSON.
     */
    private Handler handler_null = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex =1;
            Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Reached when the save reply is JSON but has no "ztm" key.
     */
    private Handler handler_ztm = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex =1;
            Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Turns the save reply's ztm into a toast; only "0" counts as success, and an unknown code is
     * shown as received.
     */
    private Handler handler_data = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex =1;
            String ztm = (String) msg.obj;
            if(ztm.equals("001101")){
                Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
            }else if(ztm.equals("000103")){
                Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            }else if(ztm.equals("000102")){
                Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
            }else if(ztm.equals("000002")){
                Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
            }else if(ztm.equals("0")){
                // On success the four measurement drafts, the remark, the photo time and the photo
                // path are blanked, while "che", "dh" and "jlr" are kept for this record; the
                // caller then receives result code 5.
                hcEditor.putString("ymmzj", "");
                hcEditor.putString("ymmjsq", "");
                hcEditor.putString("rmsq","");
                hcEditor.putString("rmzl", "");
                hcEditor.putString("bz", "");
                hcEditor.putString("pztime", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(5, intent);
                finish();
            }else{
                Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Load failed: no reply, an empty reply, text that is not JSON, or JSON with no "ztm" key,
     * since the else-if's getString then throws.
     */
    private Handler handler_hqnull =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Load answered with a ztm other than "0" and "000102"; the form stays empty.
     */
    private Handler handler_hqztm =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Load answered "000102"; the text shown says the QR code is not bound, and the form stays
     * unfilled.
     */
    private Handler handler_hqwbd =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            tishiText.setVisibility(View.VISIBLE);
            tishiText.setText("此二维码未被绑定");
        }
    };
    /**
     * Fills the form from ytbList after a successful load. For each field a non-empty draft takes
     * priority over the record's value.
     */
    private Handler handler_hqsuc =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Any bz except "0" shows the QR code line, so both scans and other openers see it.
            if (!chuan_bz.equals("0")) {
                erweimaText.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                erweimaText.setText("二维码:"+ytbList.get(0));
            }
            // A plate that is not in cphmList leaves the spinner on its placeholder and cheStr
            // empty, so the user must pick one before saving.
            if (cphmList.contains(ytbList.get(1))) {    // 判断车牌号
                // Example: a draft "che" of "3" selects position 3 and cphmList[2], even when the
                // record names another plate.
                if (!hcShare.getString("che","").equals("")){// 判断是否临时保存(选择的车牌)
                    String ss = hcShare.getString("che","");
                    Integer id = Integer.parseInt(ss);
                    cheSpinner.setSelection(id, false);
                    cheStr = cphmList.get(id-1);
                }else{
                    // With no draft the record's plate is located; found at index 1, the spinner
                    // moves to position 2 and "2" is stored.
                    int i = cphmList.indexOf(ytbList.get(1));// 车牌号是哪一个
                    cheSpinner.setSelection(i + 1, false);
                    cheStr = ytbList.get(1);
                    hcEditor.putString("che", ""+(i+1));
                    hcEditor.commit();
                }
            }
            // The record's mhtype at ytbList[4] is matched against mhtypeList, but the spinner
            // shows pinzhongList at the same index.
            if (mhtypeList.contains(ytbList.get(4))) {   // 判断地号
                if (!hcShare.getString("dh","").equals("")){// 判断是否临时保存(选择的地号)
                    String ss = hcShare.getString("dh","");
                    Integer id = Integer.parseInt(ss);
                    dhSpinner.setSelection(id, false);
                    // Position minus one maps back to the list index, as on the car spinner.
                    dhStr = pinzhongList.get(id-1);
                }else{
                    int i = mhtypeList.indexOf(ytbList.get(4));// 地号是哪一个
                    dhSpinner.setSelection(i + 1, false);
                    dhStr = pinzhongList.get(i );
                    hcEditor.putString("dh", ""+(i+1));
                    hcEditor.commit();
                }
            }
            // 记录人
            if (!hcShare.getString("jlr","").equals("")){
                edit_jlr.setText(hcShare.getString("jlr",""));
            }else{
                edit_jlr.setText(ytbList.get(5));
            }
            // 拍照时间
            pztime =  ytbList.get(6);
            loc_lng =  ytbList.get(7);
            loc_lat =  ytbList.get(8);
            // 圆棉模总计
            if (!hcShare.getString("ymmzj","").equals("")){
                edit_ymmzj.setText(hcShare.getString("ymmzj",""));
            }else{
                edit_ymmzj.setText(ytbList.get(9));
            }
            // 圆棉模计数器
            if (!hcShare.getString("ymmjsq","").equals("")){
                edit_ymmjsq.setText(hcShare.getString("ymmjsq",""));
            }else{
                edit_ymmjsq.setText(ytbList.get(10));
            }
            // RM湿气
            if (!hcShare.getString("rmsq","").equals("")){
                edit_rmsq.setText(hcShare.getString("rmsq",""));
            }else{
                edit_rmsq.setText(ytbList.get(11));
            }
            // RM重量
            if (!hcShare.getString("rmzl","").equals("")){
                edit_rmzl.setText(hcShare.getString("rmzl",""));
            }else{
                edit_rmzl.setText(ytbList.get(12));
            }
            // 备注栏
            if (!hcShare.getString("bz","").equals("")){
                edit_bz.setText(hcShare.getString("bz",""));
            }else{
                edit_bz.setText(ytbList.get(13));
            }
            // 照片
            if (!hcShare.getString("photos", "").equals("")) {
                String photos = hcShare.getString("photos","");
                if (!photos.equals("")){
                    imageArr[0] = photos;
                    imageV1.setImageBitmap(compressImageFromFile2(photos));
                    imageS1.setVisibility(View.VISIBLE);
                }
            }else{
                // httpYTBData fills upImageArr[0] before sending this handler, so an empty name
                // means the record has no photo.
                if(!upImageArr[0].equals("")){
                    upimageindex =0;
                    httpImageBitMap();
                }
            }
        }
    };

    //拍照
    private void paizhaofun() {
        // Starts the camera with an output file named "MT", a 14-digit timestamp and ".jpg". The
        // name stays in photo_name so onActivityResult can find the file, so this must run before
        // that callback. Request code 102.
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path1 = new File(camera_path);// 安置图片的路径设置
        if (!path1.exists()) {// 如果没有这个路径,创建路径,
            path1.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name = "MT" + format.format(date) + ".jpg";
        File file = new File(path1, photo_name);// 获取文件名
        itent_pai.putExtra("orientation",0);
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(itent_pai, 102);
    }

    //上传
    private void uploadImage() {
        // Uploads imageArr[upindex] in the background. A reply of "重新上传", or one that does not
        // split into exactly two comma parts, goes to handler_pfail; otherwise the whole reply
        // goes to handler_psucc.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file,
                        RequestURL);
                MyLog.e("tag", "res:" + res);
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    String[] arr = res.split(",");
                    if (arr.length == 2) {
                        // 返回照片的名称
                        Message mess = new Message();
                        mess.obj = res;
                        handler_psucc.sendMessage(mess);
                    } else {
                        handler_pfail.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    // 上传基本信息
    private void upJiBenXinXi() {
        // Posts the form with m=save. imei, vhcid and mhtype are looked up at the stored spinner
        // position minus one, so "che" and "dh" must hold positions of 1 or more, which the save
        // checks ensure; e.g. "che" = "2" sends imeiList[1] and vhcidList[1].
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url  = fuwuqi_url+bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("id", chuan_id));
                String chehc = hcShare.getString("che", "");// 车辆选择位置
                Integer cheid = Integer.parseInt(chehc);
                params.add(new BasicNameValuePair("cphm", cheStr));
                params.add(new BasicNameValuePair("imei", imeiList.get(cheid-1)));// 车辆对应的imei
                params.add(new BasicNameValuePair("vhcid", vhcidList.get(cheid-1)));// cheid对应的vhcid
                String dhhc = hcShare.getString("dh", "");// 地号选择位置
                Integer dhid = Integer.parseInt(dhhc);
                params.add(new BasicNameValuePair("mhtype", mhtypeList.get(dhid-1)));// 地号id对应的mhtype
                params.add(new BasicNameValuePair("jlr", edit_jlr.getText().toString()));// 记录人
                params.add(new BasicNameValuePair("photo", upImageArr[0]));// 名称
                params.add(new BasicNameValuePair("phototime", pztime));// 拍照时间
                params.add(new BasicNameValuePair("lng", loc_lng));// 经度
                params.add(new BasicNameValuePair("lat", loc_lat));// 纬度
                params.add(new BasicNameValuePair("ymmzj", edit_ymmzj.getText().toString()));
                params.add(new BasicNameValuePair("ymmjsq", edit_ymmjsq.getText().toString()));

                params.add(new BasicNameValuePair("rmsq", edit_rmsq.getText().toString()));
                params.add(new BasicNameValuePair("rmzl", edit_rmzl.getText().toString()));
                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanXiangQingActivity.this);
                String result = postRe.httpPostRequest(all_url,params);// 返回的结果
                MyLog.e("tag", "结果:"+result);
                // An empty or null reply, or one that is not JSON, is treated as a server error.
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject obj = new JSONObject(result);
                        if(!obj.has("ztm")){
                            handler_ztm.sendEmptyMessage(1);
                        }else{
                            String ztm = obj.getString("ztm");
                            Message mess = new Message();
                            mess.obj = ztm;
                            handler_data.sendMessage(mess);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    // 获取详情数据
    private void httpYTBData(){
        // Loads the record with m=findone, keyed by qrcode when bz is "2" and by id otherwise. On
        // ztm "0" it fills ytbList and upImageArr[0] from the first data entry and then sends
        // handler_hqsuc; "000102" and other codes go to their own handlers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url+ bufen_url;
                MyLog.e("tag", "获取url:"+all_url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "findone"));
                if (chuan_bz.equals("2")) {// 如果扫码,传扫码传过来的扫码id
                    params.add(new BasicNameValuePair("qrcode",chuan_qrcode));
                } else {
                    params.add(new BasicNameValuePair("id", chuan_id));
                }
                params.add(new BasicNameValuePair("u",uid));
                HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanXiangQingActivity.this);
                // 结果的返回
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "返回数据:" + result);
                if(result == null || result.length() == 0){
                    handler_hqnull.sendEmptyMessage(0);
                }else{
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        // Only data[0] is used. If a numeric field cannot be read as an int,
                        // JSONException is thrown, the list may be left partly filled, and
                        // handler_hqnull reports it.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONObject obj2 = obj.getJSONArray("data").getJSONObject(0);
                            // The add order fixes the indexes that handler_hqsuc and onClick read.
                            // Integer fields become text by concatenation, so xxmhtype 4 becomes
                            // "4" to compare with mhtypeList entries.
                            ytbList.add(obj2.getString("xxqrcode"));
                            ytbList.add(obj2.getString("xxcphm"));
                            ytbList.add(obj2.getString("xximei"));
                            ytbList.add(""+obj2.getInt("xxvhcid"));
                            ytbList.add(""+obj2.getInt("xxmhtype"));
                            ytbList.add(obj2.getString("xxjlr"));
                            ytbList.add(obj2.getString("xxphototime"));
                            ytbList.add(obj2.getString("xxlng"));
                            ytbList.add(obj2.getString("xxlat"));
                            ytbList.add(""+obj2.getInt("xxymmzj"));
                            ytbList.add(""+obj2.getInt("xxymmjsq"));
                            ytbList.add(obj2.getString("xxrmsq"));
                            ytbList.add(obj2.getString("xxrmzl"));
                            ytbList.add(obj2.getString("xxremark"));
                            ytbList.add(""+obj2.getInt("xxid"));
                            // An empty xxphoto leaves upImageArr[0] as "", so handler_hqsuc skips
                            // the download.
                            if (!obj2.getString("xxphoto").equals("")){
                                String photos = obj2.getString("xxphoto");
                                if (!photos.equals("")){
                                    upImageArr[0] = photos;
                                }
                            }
                            handler_hqsuc.sendEmptyMessage(2);
                        } else if(obj.getString("ztm").equals("000102")){
                            handler_hqwbd.sendEmptyMessage(3);
                        }else{
                            handler_hqztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler_hqnull.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }
    /**
     * Last photo decoded by httpImageBitMap; the enlarge tap shows it.
     */
    private Bitmap bitmap = null;
    // 请求照片
    private void httpImageBitMap(){
        // Downloads gd_fuwuqi + SERVERPHOTO + "/" + the photo name with an 8 second connect
        // timeout. HTTP 200 sends the decoded bitmap to handler_upimgaesuc and any other status
        // sends handler_upimgaefail; an exception ends the thread without calling either.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String url = gd_fuwuqi + publicC.SERVERPHOTO+ "/"+ upImageArr[upimageindex];
                    MyLog.e("tag", "照片url:"+url);
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setRequestMethod("GET");
                    MyLog.e("tag", "状态码:"+conn.getResponseCode());
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream ins = conn.getInputStream();
                        Bitmap bb = BitmapFactory.decodeStream(ins);
                        Message mess = new Message();
                        mess.obj = bb;
                        handler_upimgaesuc.sendMessage(mess);
                    }else{
                        handler_upimgaefail.sendEmptyMessage(0);
                    }
                }catch (Exception e){ }
            }
        }).start();
    }
    /**
     * Non-200 photo response: only a toast, and the image view keeps what it showed.
     */
    private Handler handler_upimgaefail =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(MianBaoSuYuanXiangQingActivity.this, "请求照片失败", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Keeps the downloaded bitmap for the enlarge tap and shows it as the thumbnail.
     */
    private Handler handler_upimgaesuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bitmap = (Bitmap) msg.obj;
            imageV1.setImageBitmap(bitmap);
        }
    };


    /**
     * After the camera returns OK, loads the shot downsampled, writes it back over the same file
     * as an RGB_565 JPEG at quality 70, shows it and saves the path as the "photos" draft.
     * requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera is ignored.
        if (resultCode == RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            // A null decode, from a missing or unreadable file, ends the handling with the draft
            // unchanged.
            Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
            if (bit == null) {
                return;
            }
            // A mutable RGB_565 copy is taken so the decoded original can be recycled before the
            // file is rewritten.
            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            if (!bit.isRecycled()) {
                bit.recycle();// 回收图片所占的内存
                System.gc();// 提醒系统及时回收
            }
            File dir = new File(camera_path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, photo_name);
            BufferedOutputStream bos;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // index is 0, so slot 0 and imageV1 are the ones updated.
            imageArr[index] = camera_path + "/" + photo_name;// 获取路径
            if (index == 0) {
                imageV1.setImageBitmap(null);
                imageV1.setImageBitmap(newBit);
                imageS1.setVisibility(View.VISIBLE);
            }
            System.gc();
            MyLog.e("tag", "照片的路径:" + imageArr[index]);
            hcEditor.putString("photos", imageArr[0]);
            hcEditor.commit();
            if (!bit.isRecycled()) { // 回收图片所占的内存
                bit.recycle();
                System.gc();// 提醒系统及时回收
            }
        }
    }

    /**
     * 从路径中获取Bitmap
     */
    private Bitmap compressImageFromFile(String srcPath) {
        // First pass reads only the size, which sets the sample size for the real decode. Example:
        // a landscape 4000 wide and 2000 high gives 2000/480 = 4 and 4000/640 = 6; the smaller, 4,
        // becomes inSampleSize. Portrait images swap the 640 and 480 divisors.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        try {
            BitmapFactory.decodeFile(srcPath, newOpts);
            // 计算宽高
            int heightRatio;
            int widthRatio;
            if (newOpts.outHeight > newOpts.outWidth) {// 是竖版
                heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
            }
            int be = 0;
            // 取较小的
            if (heightRatio >= widthRatio)
                be = widthRatio;
            else
                be = heightRatio;
            MyLog.e("tag", "压缩比率:" + be);
            if (be > 0) {
                newOpts.inSampleSize = be;
            } else {
                // A ratio of 0 means a side below its 480 or 640 divisor; such images are still
                // sampled by 3.
                newOpts.inSampleSize = 3;
            }
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 默认是Bitmap.Config.ARGB_8888
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
            newOpts.inJustDecodeBounds = false;
            FileInputStream is = new FileInputStream(srcPath);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从路径中获取Bitmap2
     */
    private Bitmap compressImageFromFile2(String srcPath)
    {
        // Decodes a stored photo at a fixed sample size of 2 without measuring it first; a missing
        // file returns null.
        InputStream is;
        try {
            is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//默认是Bitmap.Config.ARGB_8888
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only for a non-null context whose active network reports both connected and available;
     * no active network gives false.
     */
    public boolean isNetConnected(Context context)    {
        if (context != null)    {
            ConnectivityManager mCnnManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected())    {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
