/*
 * Shows and edits one pond survey record fetched by id from the server, then posts it back with up
 * to six photos. onCreate binds the form and starts a background fetch. It also wires every input
 * to commit its value at once into a SharedPreferences draft keyed by township, village and record
 * id. The fetch result handler fills each field from the draft or the server value, then downloads
 * the server photos one slot at a time. Camera shots are shrunk and stored locally with their
 * paths in imageArr. Saving uploads local photos in slot order through a chain of handlers,
 * collects server paths in upImageArr and then posts the form; worker threads report back only
 * through Handler messages.
 */
package com.dalterix.kengtangcaiji;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 坑塘数据上传
 */

public class KengTangShuJuXiangQingActivity extends Activity implements View.OnClickListener {

    private ImageView blackImage;//退出
    /**
     * Dim overlay and the spinner below it are shown while a fetch or a save is running, and are
     * hidden by the handlers that end that request.
     */
    private View blackView;
    private ProgressBar proBar;

    private EditText edit_sbh;//设备号
    private EditText edit_ktbh;//坑塘编号
    private EditText edit_ktqsgr;//坑塘权属（个人）
    private EditText edit_ktqsjt;//坑塘权属（集体）
    private EditText edit_ktwz;//坑塘位置
    /**
     * Each RadioGroup pairs with two RadioButtons; the checked one is mirrored into xsbz, ysbz or
     * yjbz as "0" for the first listed button and "1" for the second.
     */
    private RadioGroup xsRadiogroup;
    private RadioButton xs_sbu;
    private RadioButton xs_fbu;
    private RadioGroup ysRadiogroup;
    private RadioButton ys_ybu;
    private RadioButton ys_wbu;
    private EditText edit_shuishen;//采集水深
    private EditText edit_ktc;//坑塘长
    private EditText edit_ktk;//坑塘宽
    private EditText edit_ktg;//坑塘高
    private RadioGroup yjRadiogroup;
    private RadioButton yj_sbu;
    private RadioButton yj_fbu;
    private EditText edit_yjzzdw;
    private EditText edit_ktdz;
    private EditText edit_ktnz;
    private EditText edit_ktxz;
    private EditText edit_ktbz;
    private EditText edit_bz;//备注
    /**
     * Six photo slots, positions 0 to 5; the same position is used in imageArr, upImageArr and the
     * draft photos string, and index, upindex and upimageindex pick a slot by it.
     */
    private ImageView imageV1;
    private ImageView imageV2;
    private ImageView imageV3;
    private ImageView imageV4;
    private ImageView imageV5;
    private ImageView imageV6;
    /**
     * Delete icons for the six slots; each becomes visible once its slot shows a picture and is
     * hidden again when the slot is cleared.
     */
    private ImageView imageS1;
    private ImageView imageS2;
    private ImageView imageS3;
    private ImageView imageS4;
    private ImageView imageS5;
    private ImageView imageS6;
    private Button bu_save;

    /**
     * Path appended to fuwuqi_url; the fetch and the save post to the same endpoint and differ
     * only in the m parameter, findOneById or save.
     */
    private String upload_url = "Ktzj.do";//上传地址
    /**
     * Scheme and host of fuwuqi_url with a trailing slash, set in onCreate; httpImageBitMap builds
     * photo URLs from it rather than from the full server address.
     */
    private String gd_fuwuqi;//自定义服务器地址（用来获取照片）
    private String fuwuqi_url;//获取的服务器地址

    /**
     * Folder on external storage where camera shots are written and later re-saved compressed;
     * paizhaofun creates it when absent.
     */
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
    /**
     * Set by paizhaofun before the camera starts and read back in onActivityResult, which rebuilds
     * the file path from it, so it must still name the capture being returned.
     */
    private String photo_name;//照片的名字
    /**
     * Slot the pending capture belongs to, set by the image click cases before paizhaofun;
     * onActivityResult files the new photo at this position.
     */
    private int index;

    /**
     * Flags are kept as the exact strings sent in the save request; these defaults stand until a
     * radio button is checked by the user or by handler_hqsuc restoring a value.
     */
    private String xsbz = "1";//是否需水 0.是 1.否
    private String ysbz = "0";//是否有水：0.有水 1.无水
    private String yjbz = "0";//是否移交：0.是 1.否
    /**
     * One flag per checkbox, "1" when checked and "0" when not; the four are joined with $ into
     * the hjws parameter and stored separately in the draft as box1 to box4.
     */
    private String cox1str = "0";
    private String cox2str = "0";
    private String cox3str = "0";
    private String cox4str = "0";

    private CheckBox cbox1;
    private CheckBox cbox2;
    private CheckBox cbox3;
    private CheckBox cbox4;

    /**
     * Supplies the server address TDFUWUQI read in onCreate and the photo folder SERVERPHOTO used
     * to build photo URLs.
     */
    private PublicClass publicC;
    /**
     * Logged-in user id read from the login preferences and sent as parameter u with each save; it
     * is "" when no id was stored.
     */
    private String uid;
    /**
     * Township, village, area code and record id come from the launching Intent; xiang, cun and
     * cid also name the draft file, and cid selects the record to fetch and save.
     */
    private  String xiang;
    private  String cun;
    private  String code;
    private  String cid;

    /**
     * Draft store for this record; every form change is committed here at once so an unsent form
     * survives leaving the screen, and a successful save blanks it.
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    /**
     * Local file paths of the six photos, "" for an empty slot; a non-empty entry means that slot
     * still has a local picture for the save chain to upload.
     */
    private String[] imageArr = {"", "", "", "", "", ""};
    /**
     * Server-side photo paths, filled from the fetched record's ktcontent or from each upload
     * reply; this array, not imageArr, is what the save request sends.
     */
    private String[] upImageArr = {"", "", "", "", "", ""};//上传服务器获取的地址
    /**
     * Fetched values in fixed order: 0 imei, 1 ktbh, 2 ktqsgr, 3 ktqs, 4 dkwz, 5 isxskt, 6 isys, 7
     * shuishen, 8 ktcd, 9 ktkd, 10 ktsd, 11 isyj, 12 ktzzdw, 13 hjws, 14 ktsz, 15 remark;
     * handler_hqsuc reads it by these positions.
     */
    private List<String> ytbList;//全局变量，用来保存列表数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // call has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kengtangxiangqing);
        publicC = new PublicClass();
        fuwuqi_url = publicC.TDFUWUQI;
        String[] one = fuwuqi_url.split("//");
        String[] two = one[1].split("/");
        gd_fuwuqi = one[0] + "//" + two[0] + "/";//获取自定义服务器地址
        // Login preferences written elsewhere; only the user id is read here, defaulting to "".
        SharedPreferences user = getSharedPreferences("ktcjzhlogin_success", Context.MODE_PRIVATE);
        uid = user.getString("userid", "");//获取用户id
        Intent ii=getIntent();
        xiang=ii.getStringExtra("xiang");
        cun=ii.getStringExtra("cun");
        code=ii.getStringExtra("code");
        cid=ii.getStringExtra("id");

        // Draft file name joins a prefix with township, village and record id, so each record
        // keeps its own draft; it is opened before the listeners below, since all of them write
        // through hcEditor.
        hcShare = getSharedPreferences("ktxq"+xiang+cun+cid, Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();

        // Back arrow; its click only finishes the activity, leaving the draft in place.
        blackImage = (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.blackview);//黑色页面
        proBar = (ProgressBar) findViewById(R.id.probar);//加载圈圈

        edit_sbh = (EditText) findViewById(R.id.tianbaoshuju_shebeihao);//设备号
        edit_ktbh = (EditText) findViewById(R.id.tianbaoshuju_ktbianhao);//坑塘编号
        edit_ktqsgr = (EditText) findViewById(R.id.tianbaoshuju_ktquanshugeren);//坑塘权属（个人）
        edit_ktqsjt = (EditText) findViewById(R.id.tianbaoshuju_ktquanshujiti);//坑塘权属（集体）
        edit_ktwz = (EditText) findViewById(R.id.tianbaoshuju_ktweizhi);//坑塘位置
        xsRadiogroup = (RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup);
        ysRadiogroup = (RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup2);
        edit_shuishen = (EditText) findViewById(R.id.tianbaoshuju_ktshuishen);//采集水深
        edit_ktc = (EditText) findViewById(R.id.tianbaoshuju_ktchang);//坑塘长
        edit_ktk = (EditText) findViewById(R.id.tianbaoshuju_ktkuan);//坑塘宽
        edit_ktg = (EditText) findViewById(R.id.tianbaoshuju_ktgao);//坑塘高
        yjRadiogroup = (RadioGroup) findViewById(R.id.tianbaoshuju_radiogroup4);
        edit_yjzzdw = (EditText) findViewById(R.id.tianbaoshuju_ktyjzzdw);
        cbox1 = (CheckBox) findViewById(R.id.tianbaoshuju_hjwsbox1);
        cbox2 = (CheckBox) findViewById(R.id.tianbaoshuju_hjwsbox2);
        cbox3 = (CheckBox) findViewById(R.id.tianbaoshuju_hjwsbox3);
        cbox4 = (CheckBox) findViewById(R.id.tianbaoshuju_hjwsbox4);

        edit_ktdz = (EditText) findViewById(R.id.tianbaoshuju_ktdongzhi);
        edit_ktnz = (EditText) findViewById(R.id.tianbaoshuju_ktnanzhi);
        edit_ktxz = (EditText) findViewById(R.id.tianbaoshuju_ktxizhi);
        edit_ktbz = (EditText) findViewById(R.id.tianbaoshuju_ktbeizhi);

        xs_sbu = (RadioButton) findViewById(R.id.tianbaoshuju_xushuishi);
        xs_fbu = (RadioButton) findViewById(R.id.tianbaoshuju_xushuifou);
        ys_ybu = (RadioButton) findViewById(R.id.tianbaoshuju_youshui);
        ys_wbu = (RadioButton) findViewById(R.id.tianbaoshuju_wushui);
        yj_sbu = (RadioButton) findViewById(R.id.tianbaoshuju_yijiaoshi);
        yj_fbu = (RadioButton) findViewById(R.id.tianbaoshuju_yijiaofou);

        imageV1 = (ImageView) findViewById(R.id.tianbaoshuju_image1);
        imageV2 = (ImageView) findViewById(R.id.tianbaoshuju_image2);
        imageV3 = (ImageView) findViewById(R.id.tianbaoshuju_image3);
        imageV4 = (ImageView) findViewById(R.id.tianbaoshuju_image4);
        imageV5 = (ImageView) findViewById(R.id.tianbaoshuju_image5);
        imageV6 = (ImageView) findViewById(R.id.tianbaoshuju_image6);
        imageS1 = (ImageView) findViewById(R.id.tianbaoshuju_image1_shan);
        imageS2 = (ImageView) findViewById(R.id.tianbaoshuju_image2_shan);
        imageS3 = (ImageView) findViewById(R.id.tianbaoshuju_image3_shan);
        imageS4 = (ImageView) findViewById(R.id.tianbaoshuju_image4_shan);
        imageS5 = (ImageView) findViewById(R.id.tianbaoshuju_image5_shan);
        imageS6 = (ImageView) findViewById(R.id.tianbaoshuju_image6_shan);

        edit_bz = (EditText) findViewById(R.id.tianbaoshuju_beizhuedit);
        bu_save = (Button) findViewById(R.id.tianbaoshuju_savebutton);

        imageV1.setOnClickListener(this);
        imageV2.setOnClickListener(this);
        imageV3.setOnClickListener(this);
        imageV4.setOnClickListener(this);
        imageV5.setOnClickListener(this);
        imageV6.setOnClickListener(this);
        imageS1.setOnClickListener(this);
        imageS2.setOnClickListener(this);
        imageS3.setOnClickListener(this);
        imageS4.setOnClickListener(this);
        imageS5.setOnClickListener(this);
        imageS6.setOnClickListener(this);
        bu_save.setOnClickListener(this);

        // Each radio listener stores the new value in its flag and commits it to the draft at
        // once. RadioGroup.check in handler_hqsuc also fires these listeners, so a restored value
        // is written back to the draft too.
        xsRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tianbaoshuju_xushuishi:
                        xsbz = "0";
                        break;
                    case R.id.tianbaoshuju_xushuifou:
                        xsbz = "1";
                        break;
                }
                hcEditor.putString("xs", xsbz);
                hcEditor.commit();
            }
        });
        ysRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tianbaoshuju_youshui:
                        ysbz = "0";
                        break;
                    case R.id.tianbaoshuju_wushui:
                        ysbz = "1";
                        break;
                }
                hcEditor.putString("ys", ysbz);
                hcEditor.commit();
            }
        });
        yjRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tianbaoshuju_yijiaoshi:
                        yjbz = "0";
                        break;
                    case R.id.tianbaoshuju_yijiaofou:
                        yjbz = "1";
                        break;
                }
                hcEditor.putString("yj", yjbz);
                hcEditor.commit();
            }
        });
        // Checkbox listeners do the same for the four flags; setChecked(true) during restore fires
        // them, while a box restored as unchecked stays as it is and fires nothing.
        cbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cox1str = "1";
                } else {
                    cox1str = "0";
                }
                hcEditor.putString("box1", cox1str);
                hcEditor.commit();
            }
        });
        cbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cox2str = "1";
                } else {
                    cox2str = "0";
                }
                hcEditor.putString("box2", cox2str);
                hcEditor.commit();
            }
        });
        cbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cox3str = "1";
                } else {
                    cox3str = "0";
                }
                hcEditor.putString("box3", cox3str);
                hcEditor.commit();
            }
        });
        cbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cox4str = "1";
                } else {
                    cox4str = "0";
                }
                hcEditor.putString("box4", cox4str);
                hcEditor.commit();
            }
        });

        // Each text field commits its whole text to the draft under its own key after every edit.
        // handler_hqsuc fills fields with setText, which also runs these watchers, so loaded
        // server values land in the draft as well.
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("sbh", edit_sbh.getText().toString());
                hcEditor.commit();
            }
        });

        edit_ktbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktbh", edit_ktbh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktqsgr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktqsgr", edit_ktqsgr.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktqsjt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktqsjt", edit_ktqsjt.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktwz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("wz", edit_ktwz.getText().toString());
                hcEditor.commit();
            }
        });
        edit_shuishen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ss", edit_shuishen.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktc", edit_ktc.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktk.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktk", edit_ktk.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktg", edit_ktg.getText().toString());
                hcEditor.commit();
            }
        });
        edit_yjzzdw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("yjzzdw", edit_yjzzdw.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktdz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktdz", edit_ktdz.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktnz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktnz", edit_ktnz.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktxz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktxz", edit_ktxz.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ktbz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("ktbz", edit_ktbz.getText().toString());
                hcEditor.commit();
            }
        });
        edit_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //edit.getText() 改变后的输入框内容
                hcEditor.putString("bz", edit_bz.getText().toString());
                hcEditor.commit();
            }
        });

        // Created before the fetch thread starts, because that thread appends to it and
        // handler_hqsuc later reads it by position.
        ytbList = new ArrayList<>();//初始化列表
        // Overlay covers the form until a fetch result handler hides it.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        // Without a connection no fetch is started; the form keeps its layout defaults and nothing
        // is restored from the draft.
        boolean isnet = isNetConnected(this);
        if (isnet == false) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
            return;
        }
        httpYTBData();//获取网络数据
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id: the back arrow, six photo slots, six delete icons and
        // the save button.
        switch (v.getId()) {
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            // Tapping a slot records its position in index and opens the camera; the capture is
            // filed into that slot in onActivityResult.
            case R.id.tianbaoshuju_image1:
                index = 0;
                paizhaofun();
                break;
            // Deleting a slot clears both its local and its server path, so neither an upload nor
            // the saved ktcontent keeps it, and the placeholder image comes back.
            case R.id.tianbaoshuju_image1_shan:
                imageArr[0] = "";
                upImageArr[0] = "";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);
            {
                // Rebuilds the draft photos string from imageArr: six entries joined by $, with
                // "0" for an empty slot. With only slot 2 holding /d/b.jpg the result is
                // 0$/d/b.jpg$0$0$0$0.
                String zhStr = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr = zhStr + "$" + "0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
            }
            break;
            case R.id.tianbaoshuju_image2:
                index = 1;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image2_shan:
                imageArr[1] = "";
                upImageArr[1] = "";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);
            {
                String zhStr = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr = zhStr + "$" + "0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
            }
            break;
            case R.id.tianbaoshuju_image3:
                index = 2;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image3_shan:
                imageArr[2] = "";
                upImageArr[2] = "";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);
            {
                String zhStr = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr = zhStr + "$" + "0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
            }
            break;
            case R.id.tianbaoshuju_image4:
                index = 3;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image4_shan:
                imageArr[3] = "";
                upImageArr[3] = "";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);
            {
                String zhStr = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr = zhStr + "$" + "0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
            }
            break;
            case R.id.tianbaoshuju_image5:
                index = 4;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image5_shan:
                imageArr[4] = "";
                upImageArr[4] = "";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);
            {
                String zhStr = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr = zhStr + "$" + "0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
            }
            break;
            case R.id.tianbaoshuju_image6:
                index = 5;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image6_shan:
                imageArr[5] = "";
                upImageArr[5] = "";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);
            {
                String zhStr = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr = zhStr + "$" + "0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
            }
            break;
            // Save first checks connectivity and the three required fields, device number, pond
            // number and position; any miss shows a message and nothing is sent.
            case R.id.tianbaoshuju_savebutton:
                boolean isnet1 = isNetConnected(this);
                if (isnet1 == false) {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edit_sbh.getText().toString().length()==0){
                    Toast.makeText(this, "请输入设备号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edit_ktbh.getText().toString().length()==0){
                    Toast.makeText(this, "请输入塘号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edit_ktwz.getText().toString().length()==0){
                    Toast.makeText(this, "请输入坑塘位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Overlay stays up through the whole photo upload chain and the form post, and is
                // hidden by whichever handler ends the chain.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
            {
                // Finds the first slot at or after upindex that still has a local photo; this
                // local index shadows the field used by the camera. With upindex 0 and local
                // photos in slots 1 and 4 it picks slot 1 and sets upindex to 1; with no local
                // photo index stays 6.
                int index = 6;
                for (int i = upindex; i < imageArr.length; i++) {
                    if (!imageArr[i].equals("")) {
                        index = upindex = i;
                        break;
                    }
                }
                // upindex is 6 after a finished form post or a post failure, so a repeated save
                // goes straight to the form and keeps the server paths already collected, unless a
                // new capture has lowered it.
                if (index == 6 || upindex == 6) {
                    upJiBenXinXi();
                } else {
                    uploadImage();
                }
            }
            break;
        }
    }

    //调用相机
    private void paizhaofun() {
        // Starts the camera with an output file under camera_path; the result comes back to
        // onActivityResult with request code 102.
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path1 = new File(camera_path);
        // Creates the whole folder chain if needed, because the camera cannot write into a missing
        // directory.
        if (!path1.exists()) {
            path1.mkdirs();
        }
        //用当前时间给取得的图片命名，防止重复
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String name = format.format(date);

        // Name is MT, the yyyyMMddHHmmss timestamp and .jpg; only the name is kept, and
        // onActivityResult joins it with camera_path to find the file.
        photo_name = "MT" + name + ".jpg";
        File file = new File(path1, photo_name);
        itent_pai.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        // EXTRA_OUTPUT makes the camera app save the full-size picture into this file instead of
        // returning a small thumbnail.
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(itent_pai, 102);
    }

    /**
     * Slot the upload chain is working on, where 6 means past the last slot; new captures lower
     * it, handler_psucc advances it and the form post handlers set it to 6.
     */
    private int upindex = 0;//上传的索引下标
    /**
     * Upload failure leaves upindex on the failed slot, so the next save retries that slot first
     * and keeps the server paths gathered for earlier slots.
     */
    private Handler handler_pfail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(KengTangShuJuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Each upload success runs here on the main thread and either starts the next upload or, after
     * the last local photo, posts the form.
     */
    private Handler handler_psucc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            // Upload replies are comma-separated and the second part is stored as the server path;
            // uploadImage forwards only replies that split into exactly two parts.
            String[] arr = res.split(",");
            upImageArr[upindex] = arr[1];
            // Scans only slots after the one just uploaded. With local photos in slots 0 and 3:
            // after slot 0 it finds 3 and uploads it; after slot 3 nothing is found, upindex
            // becomes 6 and the form is posted.
            int index = 6;
            for (int i = upindex + 1; i < imageArr.length; i++) {
                if (!imageArr[i].equals("")) {
                    index = upindex = i;
                    break;
                }
            }
            if (index == 6) {
                upindex = 6;
                upJiBenXinXi();
            } else {
                uploadImage();
            }
        }
    };
    /**
     * Null or empty reply to the form post; upindex is set to 6, so a retry posts the form again
     * without re-uploading photos.
     */
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(KengTangShuJuXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Reply parsed as JSON but without a ztm key; handled like an empty reply.
     */
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(KengTangShuJuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Form post reply carrying a ztm. Every branch hides the overlay and sets upindex to 6, and
     * only ztm "0" counts as saved.
     */
    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            String ztm = (String) msg.obj;
            // Known non-zero codes each map to their own message; any other code is shown with its
            // value.
            if (ztm.equals("001101")) {
                Toast.makeText(KengTangShuJuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000103")) {
                Toast.makeText(KengTangShuJuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000102")) {
                Toast.makeText(KengTangShuJuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("000002")) {
                Toast.makeText(KengTangShuJuXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
            } else if (ztm.equals("0")) {
                // Blanks the draft keys so the next visit shows the stored server record; sbh is
                // not in this list and keeps its draft value.
                hcEditor.putString("ktbh", "");
                hcEditor.putString("ktqsgr", "");
                hcEditor.putString("ktqsjt", "");
                hcEditor.putString("wz", "");
                hcEditor.putString("xs", "");
                hcEditor.putString("ys", "");
                hcEditor.putString("ss", "");
                hcEditor.putString("ktc", "");
                hcEditor.putString("ktk", "");
                hcEditor.putString("ktg", "");
                hcEditor.putString("yj", "");
                hcEditor.putString("yjzzdw", "");
                hcEditor.putString("box1", "");
                hcEditor.putString("box2", "");
                hcEditor.putString("box3", "");
                hcEditor.putString("box4", "");
                hcEditor.putString("ktdz", "");
                hcEditor.putString("ktnz", "");
                hcEditor.putString("ktxz", "");
                hcEditor.putString("ktbz", "");
                hcEditor.putString("bz", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(KengTangShuJuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                // The blanked draft has been committed before the screen closes, so reopening this
                // record starts from the server values.
                finish();
            } else {
                Toast.makeText(KengTangShuJuXiangQingActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Fetch failures only hide the overlay and show a message; the form is left unfilled and no
     * draft value is restored.
     */
    private Handler handler_hqnull = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(KengTangShuJuXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_LONG).show();
        }
    };
    private Handler handler_hqztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(KengTangShuJuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Fills the form after a successful fetch. Device and pond numbers prefer the server value;
     * every other field prefers a non-empty draft value and falls back to the server. It ends by
     * starting the server photo downloads, or by loading draft photos when the record has none.
     */
    private Handler handler_hqsuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            //设置网络数据，本地缓存优先
            if (!ytbList.get(0).equals("")) {
                // setFocusableInTouchMode(false) keeps a server-assigned number from being edited;
                // without a server value the draft text is used and the field stays editable.
                edit_sbh.setText(ytbList.get(0));
                edit_sbh.setFocusableInTouchMode(false);
            } else {
                if(!hcShare.getString("sbh","").equals("")){
                    edit_sbh.setText(hcShare.getString("sbh",""));
                }
            }

            if (!ytbList.get(1).equals("")) {
                edit_ktbh.setText(ytbList.get(1));
                edit_ktbh.setFocusableInTouchMode(false);
            } else {
                if(!hcShare.getString("ktbh","").equals("")){
                    edit_ktbh.setText(hcShare.getString("ktbh",""));
                }
            }
            // Draft wins over server here so edits made before leaving the screen are not replaced
            // by the stored record.
            if (!hcShare.getString("ktqsgr","").equals("")) {
                edit_ktqsgr.setText(hcShare.getString("ktqsgr",""));
            } else {
                edit_ktqsgr.setText(ytbList.get(2));
            }

            if (!hcShare.getString("ktqsjt","").equals("")) {
                edit_ktqsjt.setText(hcShare.getString("ktqsjt",""));
            } else {
                edit_ktqsjt.setText(ytbList.get(3));
            }

            if (!hcShare.getString("wz","").equals("")) {
                edit_ktwz.setText(hcShare.getString("wz",""));
            } else {
                edit_ktwz.setText(ytbList.get(4));
            }
            // Draft or server flag is parsed as an int: 0 checks the first button, 1 the second,
            // and any other number checks nothing though xsbz still takes that value; a
            // non-numeric value makes parseInt throw.
            if (!hcShare.getString("xs","").equals("")) {
                xsbz = hcShare.getString("xs","");
                int fff = Integer.parseInt(xsbz);
                switch (fff) {
                    case 0:
                        xsRadiogroup.check(xs_sbu.getId());
                        break;
                    case 1:
                        xsRadiogroup.check(xs_fbu.getId());
                        break;
                }
            } else {
                xsbz = ytbList.get(5);
                int fff = Integer.parseInt(xsbz);
                switch (fff) {
                    case 0:
                        xsRadiogroup.check(xs_sbu.getId());
                        break;
                    case 1:
                        xsRadiogroup.check(xs_fbu.getId());
                        break;
                }
            }

            if (!hcShare.getString("ys","").equals("")) {
                ysbz = hcShare.getString("ys","");
                int ff = Integer.parseInt(ysbz);
                switch (ff) {
                    case 0:
                        ysRadiogroup.check(ys_ybu.getId());
                        break;
                    case 1:
                        ysRadiogroup.check(ys_wbu.getId());
                        break;
                }
            } else {
                ysbz = ytbList.get(6);
                int ff = Integer.parseInt(ysbz);
                switch (ff) {
                    case 0:
                        ysRadiogroup.check(ys_ybu.getId());
                        break;
                    case 1:
                        ysRadiogroup.check(ys_wbu.getId());
                        break;
                }
            }

            if (!hcShare.getString("ss","").equals("")) {
                edit_shuishen.setText(hcShare.getString("ss",""));
            } else {
                edit_shuishen.setText(ytbList.get(7));
            }

            if (!hcShare.getString("ktc","").equals("")) {
                edit_ktc.setText(hcShare.getString("ktc",""));
            } else {
                edit_ktc.setText(ytbList.get(8));
            }

            if (!hcShare.getString("ktk","").equals("")) {
                edit_ktk.setText(hcShare.getString("ktk",""));
            } else {
                edit_ktk.setText(ytbList.get(9));
            }

            if (!hcShare.getString("ktg","").equals("")) {
                edit_ktg.setText(hcShare.getString("ktg",""));
            } else {
                edit_ktg.setText(ytbList.get(10));
            }
            if (!hcShare.getString("yj","").equals("")) {
                yjbz = hcShare.getString("yj","");
                int kkk = Integer.parseInt(yjbz);
                switch (kkk) {
                    case 0:
                        yjRadiogroup.check(yj_sbu.getId());
                        break;
                    case 1:
                        yjRadiogroup.check(yj_fbu.getId());
                        break;
                }
            } else {
                yjbz = ytbList.get(11);
                int kkk = Integer.parseInt(yjbz);
                switch (kkk) {
                    case 0:
                        yjRadiogroup.check(yj_sbu.getId());
                        break;
                    case 1:
                        yjRadiogroup.check(yj_fbu.getId());
                        break;
                }
            }

            if (!hcShare.getString("yjzzdw","").equals("")) {
                edit_yjzzdw.setText(hcShare.getString("yjzzdw",""));
            } else {
                edit_yjzzdw.setText(ytbList.get(12));
            }
            // hjws holds four $-separated flags; the regex [$] matches a literal dollar sign,
            // since a bare $ would mean end of input. Boxes are restored only when the server
            // string is non-empty, and each one is only ever checked here, never unchecked.
            if (!ytbList.get(13).equals("")) {
                String[] hjwsArr = ytbList.get(13).split("[$]");
                if (!hcShare.getString("box1","").equals("")) {
                    cox1str = hcShare.getString("box1","");
                    if (cox1str.equals("1")) {
                        cbox1.setChecked(true);
                    }
                } else {
                    cox1str = hjwsArr[0];
                    if (cox1str.equals("1")) {
                        cbox1.setChecked(true);
                    }
                }
                if (!hcShare.getString("box2","").equals("")) {
                    cox2str = hcShare.getString("box2","");
                    if (cox2str.equals("1")) {
                        cbox2.setChecked(true);
                    }
                } else {
                    cox2str = hjwsArr[1];
                    if (cox2str.equals("1")) {
                        cbox2.setChecked(true);
                    }
                }
                if (!hcShare.getString("box3","").equals("")) {
                    cox3str = hcShare.getString("box3","");
                    if (cox3str.equals("1")) {
                        cbox3.setChecked(true);
                    }
                } else {
                    cox3str = hjwsArr[2];
                    if (cox3str.equals("1")) {
                        cbox3.setChecked(true);
                    }
                }
                if (!hcShare.getString("box4","").equals("")) {
                    cox4str = hcShare.getString("box4","");
                    if (cox4str.equals("1")) {
                        cbox4.setChecked(true);
                    }
                } else {
                    cox4str = hjwsArr[3];
                    if (cox4str.equals("1")) {
                        cbox4.setChecked(true);
                    }
                }
            }
            if (!ytbList.get(14).equals("")) {
                // ktsz holds the four boundary texts separated by $; the wu marker that
                // upJiBenXinXi sends for an empty side is not put into a field.
                String[] ktszArr = ytbList.get(14).split("[$]");
                if (!hcShare.getString("ktdz","").equals("")) {
                    edit_ktdz.setText(hcShare.getString("ktdz",""));
                } else {
                    if (!ktszArr[0].equals("wu")) {
                        edit_ktdz.setText(ktszArr[0]);
                    }
                }
                if (!hcShare.getString("ktnz","").equals("")) {
                    edit_ktnz.setText(hcShare.getString("ktnz",""));
                } else {
                    if (!ktszArr[1].equals("wu")) {
                        edit_ktnz.setText(ktszArr[1]);
                    }
                }
                if (!hcShare.getString("ktxz","").equals("")) {
                    edit_ktxz.setText(hcShare.getString("ktxz",""));
                } else {
                    if (!ktszArr[2].equals("wu")) {
                        edit_ktxz.setText(ktszArr[2]);
                    }
                }
                if (!hcShare.getString("ktbz","").equals("")) {
                    edit_ktbz.setText(hcShare.getString("ktbz",""));
                } else {
                    if (!ktszArr[3].equals("wu")) {
                        edit_ktbz.setText(ktszArr[3]);
                    }
                }
            }
            // Remark follows the draft-first rule; the server value is index 15 of ytbList.
            if (!hcShare.getString("bz","").equals("")) {
                edit_bz.setText(hcShare.getString("bz",""));
            } else {
                edit_bz.setText(ytbList.get(15));
            }
            // Starts downloading from the first slot with a server path; handler_upimgaesuc and
            // handler_upimgaefail carry on to later slots. When no slot has one, the pass at the
            // last position loads draft photos straight from local files.
            for (int ff = 0; ff < upImageArr.length; ff++) {
                if (!upImageArr[ff].equals("")) {
                    upimageindex = ff;
                    httpImageBitMap();
                    break;
                } else {
                    if(ff==(upImageArr.length-1)){
                        if(!hcShare.getString("photos","").equals("")){
                            // Splits the draft photos string back into six entries; "0" marks an
                            // empty slot, anything else is a local path shown at half size and
                            // queued for upload through imageArr.
                            String[] aa=hcShare.getString("photos","").split("[$]");
                            for (int hhh=0;hhh<aa.length;hhh++){
                                if(aa[hhh].equals("0")) {
                                    imageArr[hhh] = "";
                                }else{
                                    imageArr[hhh]=aa[hhh];
                                    switch (hhh) {
                                        case 0:
                                            imageV1.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                            imageS1.setVisibility(View.VISIBLE);
                                            break;
                                        case 1:
                                            imageV2.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                            imageS2.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            imageV3.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                            imageS3.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            imageV4.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                            imageS4.setVisibility(View.VISIBLE);
                                            break;
                                        case 4:
                                            imageV5.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                            imageS5.setVisibility(View.VISIBLE);
                                            break;
                                        case 5:
                                            imageV6.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                            imageS6.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Slot whose server photo is downloading; one download runs at a time, because each result
     * handler starts the next one.
     */
    private int upimageindex;//上传图片的索引下标
    /**
     * A failed download still shows the delete icon for its slot, so the user can clear that
     * server path, and the chain moves on to the next slot.
     */
    private Handler handler_upimgaefail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(KengTangShuJuXiangQingActivity.this, "请求照片失败", Toast.LENGTH_LONG).show();
            switch (upimageindex) {
                case 0:
                    imageS1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageS2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageS3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageS4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imageS5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imageS6.setVisibility(View.VISIBLE);
                    break;
            }
            // started tells whether another download was launched; if so, draft photos wait for
            // the end of the chain.
            boolean started = false;
            for (int i = upimageindex + 1; i < upImageArr.length; i++) {
                if (!upImageArr[i].equals("")) {
                    upimageindex = i;
                    started = true;
                    httpImageBitMap();
                    break;
                }
            }
            // Local cached photos are loaded only when no further server photo is left to fetch;
            // they overwrite the server picture in any slot that has a local path.
            if (!started) {
                if(!hcShare.getString("photos","").equals("")){
                    String[] aa=hcShare.getString("photos","").split("[$]");
                    for (int hhh=0;hhh<aa.length;hhh++){
                        if(aa[hhh].equals("0")) {
                            imageArr[hhh] = "";
                        }else{
                            imageArr[hhh]=aa[hhh];
                            switch (hhh) {
                                case 0:
                                    imageV1.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS1.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    imageV2.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS2.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    imageV3.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS3.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    imageV4.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS4.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    imageV5.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS5.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    imageV6.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS6.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Shows the downloaded bitmap in the current slot, then takes the same continue-or-load-draft
     * step as the failure handler.
     */
    private Handler handler_upimgaesuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bb = (Bitmap) msg.obj;
            switch (upimageindex) {
                case 0:
                    imageV1.setImageBitmap(bb);
                    imageS1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageV2.setImageBitmap(bb);
                    imageS2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageV3.setImageBitmap(bb);
                    imageS3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageV4.setImageBitmap(bb);
                    imageS4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imageV5.setImageBitmap(bb);
                    imageS5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imageV6.setImageBitmap(bb);
                    imageS6.setVisibility(View.VISIBLE);
                    break;
            }
            boolean started = false;
            for (int i = upimageindex + 1; i < upImageArr.length; i++) {
                if (!upImageArr[i].equals("")) {
                    upimageindex = i;
                    started = true;
                    httpImageBitMap();
                    break;
                }
            }
            // Draft photos are read only after the last download, so any local path saved in the
            // draft overrides the server picture in that slot.
            if (!started) {
                if(!hcShare.getString("photos","").equals("")){
                    String[] aa=hcShare.getString("photos","").split("[$]");
                    for (int hhh=0;hhh<aa.length;hhh++){
                        if(aa[hhh].equals("0")) {
                            imageArr[hhh] = "";
                        }else{
                            imageArr[hhh]=aa[hhh];
                            switch (hhh) {
                                case 0:
                                    imageV1.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS1.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    imageV2.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS2.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    imageV3.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS3.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    imageV4.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS4.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    imageV5.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS5.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    imageV6.setImageBitmap(compressImageFromFile2(imageArr[hhh]));
                                    imageS6.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    //上传图片
    private void uploadImage() {
        // Uploads the file at imageArr[upindex] on a worker thread; upindex must point at a
        // non-empty slot, which the save click and handler_psucc both ensure before calling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
                // The upload helper's retry text, or any reply that does not split into two comma
                // parts, counts as a failure and ends the chain in handler_pfail.
                if (res.equals("重新上传")) {
                    handler_pfail.sendEmptyMessage(2);
                } else {
                    String[] arr = res.split(",");
                    if (arr.length == 2) {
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

    //普通信息上传的方法
    private void upJiBenXinXi() {
        // Posts the form on a worker thread once photo uploads are done; photos are sent as server
        // paths from upImageArr, not as local files.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + upload_url;
                String zhStr = "";
                // ktcontent is the server paths joined by $, "0" for an empty slot; with only slot
                // 0 uploaded as p/a.jpg it is p/a.jpg$0$0$0$0$0, the same format httpYTBData
                // parses.
                for (int i = 0; i < upImageArr.length; i++) {
                    if (i == 0) {
                        if (upImageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = upImageArr[i];
                        }
                    } else {
                        if (upImageArr[i].equals("")) {
                            zhStr = zhStr + "$" + "0";
                        } else {
                            zhStr = zhStr + "$" + upImageArr[i];
                        }
                    }
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // m=save selects the save action on the shared endpoint; the region names are
                // fixed, while township, village, area code and id come from the launching Intent.
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("sheng", "河北省"));
                params.add(new BasicNameValuePair("shi", "邢台市"));
                params.add(new BasicNameValuePair("xian", "威县"));
                params.add(new BasicNameValuePair("xiang", xiang));
                params.add(new BasicNameValuePair("cun", cun));
                params.add(new BasicNameValuePair("area_code", code));
                params.add(new BasicNameValuePair("id", cid));
                params.add(new BasicNameValuePair("imei", edit_sbh.getText().toString()));
                params.add(new BasicNameValuePair("ktbh", edit_ktbh.getText().toString()));//塘号
                params.add(new BasicNameValuePair("ktqsgr", edit_ktqsgr.getText().toString()));//坑塘权属（个人）
                params.add(new BasicNameValuePair("ktqs", edit_ktqsjt.getText().toString()));//坑塘权属（集体）
                params.add(new BasicNameValuePair("dkwz", edit_ktwz.getText().toString()));//坑塘位置
                params.add(new BasicNameValuePair("isxskt", xsbz));//是否需水
                params.add(new BasicNameValuePair("isys", ysbz));//是否有水
                params.add(new BasicNameValuePair("shuishen", edit_shuishen.getText().toString()));//水深
                params.add(new BasicNameValuePair("ktcd", edit_ktc.getText().toString()));//坑塘长
                params.add(new BasicNameValuePair("ktkd", edit_ktk.getText().toString()));//坑塘宽
                params.add(new BasicNameValuePair("ktsd", edit_ktg.getText().toString()));//坑塘高
                params.add(new BasicNameValuePair("isyj", yjbz));//是否移交
                params.add(new BasicNameValuePair("ktzzdw", edit_yjzzdw.getText().toString()));
                // Checkbox flags in fixed order box1 to box4; handler_hqsuc reads this same string
                // back by position.
                params.add(new BasicNameValuePair("hjws", cox1str + "$" + cox2str + "$" + cox3str + "$" + cox4str));
                params.add(new BasicNameValuePair("ktcontent", zhStr));
                String ktdzstr;
                // Each empty boundary field is sent as wu, so ktsz keeps four $-separated parts
                // and handler_hqsuc can index all four.
                if (edit_ktdz.getText().toString().length() == 0) {
                    ktdzstr = "wu";
                } else {
                    ktdzstr = edit_ktdz.getText().toString();
                }
                String ktnzstr;
                if (edit_ktnz.getText().toString().length() == 0) {
                    ktnzstr = "wu";
                } else {
                    ktnzstr = edit_ktnz.getText().toString();
                }
                String ktxzstr;
                if (edit_ktxz.getText().toString().length() == 0) {
                    ktxzstr = "wu";
                } else {
                    ktxzstr = edit_ktxz.getText().toString();
                }
                String ktbzstr;
                if (edit_ktbz.getText().toString().length() == 0) {
                    ktbzstr = "wu";
                } else {
                    ktbzstr = edit_ktbz.getText().toString();
                }
                params.add(new BasicNameValuePair("ktsz", ktdzstr + "$" + ktnzstr + "$" + ktxzstr + "$" + ktbzstr));//坑塘四至

                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));//备注
                // u carries the logged-in user id read in onCreate.
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(KengTangShuJuXiangQingActivity.this);//网络请求
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);
                // A null or empty reply goes to handler_null; a JSON reply with ztm goes to
                // handler_data and one without it to handler_ztm.
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("ztm")) {
                            String ztm = obj.getString("ztm");
                            Message mess = new Message();
                            mess.obj = ztm;
                            handler_data.sendMessage(mess);
                        } else {
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //获取服务器上的基本信息
    private void httpYTBData() {
        // Fetches the record by cid on a worker thread, appends its values to ytbList in the order
        // handler_hqsuc expects and fills upImageArr from ktcontent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + upload_url;
                MyLog.e("tag", "获取url:" + all_url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "findOneById"));
                params.add(new BasicNameValuePair("id", cid));
                HttpPostRequest postRe = new HttpPostRequest(KengTangShuJuXiangQingActivity.this);//网络请求
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "返回数据:" + result);
                if (result == null || result.length() == 0) {
                    handler_hqnull.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only ztm "0" counts as success; another or missing ztm goes to
                        // handler_hqztm, and a JSON error, including a missing data object, goes
                        // to handler_hqnull.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONObject obj2 = obj.getJSONObject("data");
                            ytbList.add(obj2.getString("imei"));
                            ytbList.add(obj2.getString("ktbh"));
                            ytbList.add(obj2.getString("ktqsgr"));
                            ytbList.add(obj2.getString("ktqs"));
                            ytbList.add(obj2.getString("dkwz"));
                            // Numeric fields are read as numbers and turned into text: isxskt,
                            // isys, shuishen and isyj as ints, the three dimensions as doubles, so
                            // a length of 12 is shown as 12.0.
                            ytbList.add(obj2.getInt("isxskt") + "");
                            ytbList.add(obj2.getInt("isys") + "");
                            ytbList.add(obj2.getInt("shuishen") + "");
                            ytbList.add(obj2.getDouble("ktcd") + "");
                            ytbList.add(obj2.getDouble("ktkd") + "");
                            ytbList.add(obj2.getDouble("ktsd") + "");
                            ytbList.add(obj2.getInt("isyj") + "");
                            ytbList.add(obj2.getString("ktzzdw"));
                            ytbList.add(obj2.getString("hjws"));
                            ytbList.add(obj2.getString("ktsz"));
                            ytbList.add(obj2.getString("remark"));
                            // Slots marked "0" stay ""; other parts become server paths that the
                            // photo download chain will fetch.
                            if (!obj2.getString("ktcontent").equals("")) {
                                String[] rr = obj2.getString("ktcontent").split("[$]");
                                for (int i = 0; i < rr.length; i++) {
                                    if (!rr[i].equals("0")) {
                                        upImageArr[i] = rr[i];
                                    }
                                }
                            }
                            // Signals the main thread only after ytbList and upImageArr are
                            // complete, since handler_hqsuc reads both.
                            handler_hqsuc.sendEmptyMessage(2);
                        } else {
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

    //获取上传照片
    private void httpImageBitMap() {
        // Downloads upImageArr[upimageindex] and decodes it on a worker thread; the bitmap reaches
        // the main thread as the message object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Photo URL is the server's scheme and host, the photo folder, then the stored
                    // server path.
                    String url = gd_fuwuqi + publicC.SERVERPHOTO + "/" + upImageArr[upimageindex];
                    MyLog.e("tag", "照片url:" + url);
                    URL imageurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
                    // Connect timeout of 8000 ms; a timeout throws and lands in the catch, which
                    // reports a failed download.
                    conn.setConnectTimeout(8000);
                    conn.setRequestMethod("GET");
                    MyLog.e("tag", "状态码:" + conn.getResponseCode());
                    // Only status 200 is decoded; any other status or an exception goes to the
                    // failure handler, which moves the download chain on.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream ins = conn.getInputStream();
                        Bitmap bb = BitmapFactory.decodeStream(ins);
                        Message mess = new Message();
                        mess.obj = bb;
                        handler_upimgaesuc.sendMessage(mess);
                    } else {
                        handler_upimgaefail.sendEmptyMessage(0);
                    }
                } catch (Exception ew) {
                    handler_upimgaefail.sendEmptyMessage(0);

                }
            }
        }).start();
    }

    /**
     * Handles a finished capture: shrinks the file, re-saves it under the same name, files the
     * path into slot index and records it in the draft. Any result other than RESULT_OK, such as a
     * cancelled capture, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // External storage must be mounted, since both the capture and the re-saved file live
            // under camera_path.
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //检查是否有存储卡
            if (!sdCardExist) {
                Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // Returns when decoding fails, for example when the camera wrote no file, leaving the
            // slot as it was.
            Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
            if (bit == null) {
                return;
            }
            // A mutable RGB_565 copy is kept for display so the decoded bitmap can be recycled
            // right away.
            final Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
            // Original is recycled right after copying to free its pixel memory; only newBit is
            // used from here on.
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc();
            }
            File dir = new File(camera_path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, photo_name);
            BufferedOutputStream bos;
            try {
                // Overwrites the full-size capture with a JPEG at quality 70, so the file later
                // uploaded is the smaller one; a write error is only printed and the slot is still
                // filled.
                bos = new BufferedOutputStream(new FileOutputStream(file));
                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stored path is what uploadImage opens and what the draft photos string records.
            imageArr[index] = camera_path + "/" + photo_name;
            // Lowers upindex to this slot so the next save uploads it. After a finished save
            // upindex is 6; a new photo in slot 2 makes it 2, and a slot 1 capture while it is 4
            // makes it 1.
            upindex = Math.min(upindex, index);
            switch (index) {
                case 0:
                    imageV1.setImageBitmap(null);
                    imageV1.setImageBitmap(newBit);
                    imageS1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageV2.setImageBitmap(null);
                    imageV2.setImageBitmap(newBit);
                    imageS2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageV3.setImageBitmap(null);
                    imageV3.setImageBitmap(newBit);
                    imageS3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageV4.setImageBitmap(null);
                    imageV4.setImageBitmap(newBit);
                    imageS4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imageV5.setImageBitmap(null);
                    imageV5.setImageBitmap(newBit);
                    imageS5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imageV6.setImageBitmap(null);
                    imageV6.setImageBitmap(newBit);
                    imageS6.setVisibility(View.VISIBLE);
                    break;
            }
            System.gc();
            MyLog.e("tag", "照片的路径:" + imageArr[index]);
            // Rewrites the draft photos string, including the new path, in the same six-entry $
            // format as the delete cases.
            String zhStr = "";
            for (int i = 0; i < imageArr.length; i++) {
                if (i == 0) {
                    if (imageArr[i].equals("")) {
                        zhStr = "0";
                    } else {
                        zhStr = imageArr[i];
                    }
                } else {
                    if (imageArr[i].equals("")) {
                        zhStr = zhStr + "$" + "0";
                    } else {
                        zhStr = zhStr + "$" + imageArr[i];
                    }
                }
            }
            hcEditor.putString("photos", zhStr);
            hcEditor.commit();
            if (!bit.isRecycled()) {
                bit.recycle();
                System.gc();
            }
        }
    }

    //图片的压缩使用本地图片路径来获取压缩图片
    private Bitmap compressImageFromFile(String srcPath) {
        // Two-pass decode: the first pass with inJustDecodeBounds reads only the size, the second
        // decodes with inSampleSize so the bitmap lands near 640 by 480.
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 开始读入图片，此时把options.inJustDecodeBounds设为true
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);
            int be = 1;
            int ww = 0;
            int hh = 0;

            //对图片进行压缩
            if (newOpts.outHeight > newOpts.outWidth) {
                //如果高大于宽
                hh = (int) Math.ceil(newOpts.outHeight / 640);//设置高度为640
                ww = (int) Math.ceil(newOpts.outWidth / 480);//设置宽度为480
            } else {
                //否则
                hh = (int) Math.ceil(newOpts.outHeight / 480);
                ww = (int) Math.ceil(newOpts.outWidth / 640);
            }
            // Picks the smaller of the two ratios; the division is integer and runs before
            // Math.ceil. A 3000 by 4000 portrait gives hh = 4000/640 = 6 and ww = 3000/480 = 6, so
            // be is 6; a 1000 by 700 landscape gives 1 and 1, so be is 1.
            if (hh >= ww) {
                be = ww;
            } else {
                be = hh;
            }
            MyLog.e("tag", "压缩比率:" + be);
            // A ratio of 0, when a side is below its target such as 600 by 400, falls back to a
            // sample size of 3.
            if (be > 0) {
                newOpts.inSampleSize = be;//设置采样率
            } else {
                newOpts.inSampleSize = 3;
            }
            // RGB_565 uses 2 bytes per pixel, half of the default ARGB_8888.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
            newOpts.inJustDecodeBounds = false;
            // Second pass reads from a new stream on the same path, because the bounds pass
            // already consumed its own read.
            FileInputStream is = new FileInputStream(srcPath);
            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;//压缩好比例大小后再进行质量压缩
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file is missing or cannot be read; onActivityResult then returns without
        // filling the slot.
        return null;
    }

    //读取本地图片,采样率为2
    private Bitmap compressImageFromFile2(String srcPath) {
        // Fixed sample size 2 halves each side; used for draft photos that were already compressed
        // at capture. Returns null when the file is missing, which leaves the ImageView empty.
        try {
            InputStream is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
            Bitmap bitmap2 = BitmapFactory.decodeStream(is, null, newOpts);
            return bitmap2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断网络是否连接
     */
    public boolean isNetConnected(Context context) {
        // Needs a non-null context and an active network that reports connected; the result is
        // then its isAvailable flag, otherwise false.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
