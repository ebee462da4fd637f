/*
 * Collects a form for one scanned code with the fields sbh, ddh, ewmmc and bz and up to six camera
 * photos. It keeps a draft in per-code SharedPreferences, rewritten on every edit and reloaded in
 * onCreate. Saving validates the fields, then uploads the filled photo slots one at a time on
 * background threads. Each success runs through handler_psucc, which moves upindex to the next
 * filled slot. When no slot is left, upJiBenXinXi posts the fields with the photo names the server
 * returned. Handlers on the main thread hide the progress overlay and report the outcome.
 */
package com.dalterix.rengongzhijian;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXianHuaFenChiCaiJiTianBaoShuJuActivity extends Activity implements View.OnClickListener {

    private ImageView blackImage;
    /**
     * blackView and proBar together form the busy overlay shown while a save runs. Every handler
     * that ends a save hides both.
     */
    private View blackView;
    private ProgressBar proBar;

    /**
     * The four edit fields are mirrored into the draft under the keys sbh, ddh, ewmmc and bz.
     */
    private EditText edit_sbh, edit_ddh, edit_ewmmc, edit_bz;
    private TextView text_ewm;
    private Button bu_save;
    /**
     * imageV1 to imageV6 show the photos of slots 0 to 5 and open the camera when tapped. imageS1
     * to imageS6 are the matching clear buttons, visible only while their slot holds a photo.
     */
    private ImageView imageV1, imageV2, imageV3, imageV4, imageV5, imageV6;
    private ImageView imageS1, imageS2, imageS3, imageS4, imageS5, imageS6;

    /**
     * Base server address, prefixed to both FileUploadServlet and upload_url.
     */
    private String fuwuqi_url;
    private String upload_url = "hcfCode.do";    //上传化粪池采集信息
    /**
     * Set by paizhaofun just before the camera starts and read back in onActivityResult to locate
     * the captured file.
     */
    private String photo_name;
    /**
     * Directory on external storage where captures are written and later overwritten by their
     * compressed copy.
     */
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
    private int index;    //标记第几张照片
    /**
     * Local file path for each photo slot, or "" when the slot is empty. It always has six
     * entries, one per image view.
     */
    private String[] imageArr = {"", "", "", "", "", ""};
    /**
     * Name returned by the upload servlet for each slot. "" means the slot is not uploaded yet,
     * and an empty entry is sent as 0 in the photos field.
     */
    private String[] upImageArr = {"", "", "", "", "", ""};
    private String uid;
    /**
     * Slot the upload chain works on next. Values 0 to 5 name a slot. 6 means every filled slot
     * has been uploaded, so a further save only posts the form.
     */
    private int upindex = 0;
    /**
     * Scan result passed in as the extra saoresult. It is shown in text_ewm, sent as qrcode and
     * used in the name of the draft preferences file.
     */
    private String erweima;
    /**
     * Passed in as the extra code and sent unchanged as areacode.
     */
    private String chuan_code;
    /**
     * Draft store for this scanned code. hcEditor is committed after every change, so the draft
     * outlives leaving the screen.
     */
    private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixianhuafenchicaijitianbaoshuju);

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        SharedPreferences sharedPreferences = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
        // Logged-in user id, or "" if none was stored. It is sent as u with the form.
        uid = sharedPreferences.getString("userid", "");

        Intent ii = getIntent();
        erweima = ii.getStringExtra("saoresult");
        chuan_code = ii.getStringExtra("code");

        // The file name includes the scan result, so each scanned code keeps its own draft. A
        // missing extra makes the suffix the text null.
        hcShare = getSharedPreferences("weixianhuafenchicaiji" + erweima, Activity.MODE_PRIVATE);
        hcEditor = hcShare.edit();

        blackImage = (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.blackview);
        proBar = (ProgressBar) findViewById(R.id.probar);

        edit_sbh = (EditText) findViewById(R.id.tianbaoshuju_shebeihao);
        edit_ddh = (EditText) findViewById(R.id.tianbaoshuju_dadinahao);
        text_ewm = (TextView) findViewById(R.id.tianbaoshuju_erweimatext);
        edit_ewmmc = (EditText) findViewById(R.id.tianbaoshuju_erweimamingcheng);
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

        // Each watcher writes its field to the draft on every change. They are attached before the
        // saved values are restored below, so restoring fires them once and rewrites the same
        // value.
        edit_sbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // commit writes synchronously, so the draft is saved after every keystroke rather
                // than batched.
                hcEditor.putString("sbh", edit_sbh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ddh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ddh", edit_ddh.getText().toString());
                hcEditor.commit();
            }
        });
        edit_ewmmc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("ewmmc", edit_ewmmc.getText().toString());
                hcEditor.commit();
            }
        });
        edit_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hcEditor.putString("bz", edit_bz.getText().toString());
                hcEditor.commit();
            }
        });

        // Each field is restored only when a non-empty draft value exists; otherwise it keeps the
        // layout's initial text.
        text_ewm.setText(erweima);
        if (!hcShare.getString("sbh", "").equals("")) {
            edit_sbh.setText(hcShare.getString("sbh", ""));
        }
        if (!hcShare.getString("ddh", "").equals("")) {
            edit_ddh.setText(hcShare.getString("ddh", ""));
        }
        if (!hcShare.getString("ewmmc", "").equals("")) {
            edit_ewmmc.setText(hcShare.getString("ewmmc", ""));
        }
        if (!hcShare.getString("bz", "").equals("")) {
            edit_bz.setText(hcShare.getString("bz", ""));
        }
        // photos holds six entries joined by $, with 0 for an empty slot. For example,
        // "a.jpg$0$0$b.jpg$0$0" fills slots 0 and 3. The regex [$] is needed because a bare $ is
        // an end anchor. No entry is empty, so split keeps all six parts.
        if (!hcShare.getString("photos", "").equals("")) {
            String[] aa = hcShare.getString("photos", "").split("[$]");
            for (int i = 0; i < aa.length; i++) {
                if (aa[i].equals("0")) {
                    imageArr[i] = "";
                } else {
                    imageArr[i] = aa[i];
                    // Restored slots use the fixed half-scale decoder. A file that no longer
                    // exists yields a null bitmap, and its path stays in imageArr.
                    switch (i) {
                        case 0:
                            imageV1.setImageBitmap(compressImageFromFile2(imageArr[i]));
                            imageS1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            imageV2.setImageBitmap(compressImageFromFile2(imageArr[i]));
                            imageS2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            imageV3.setImageBitmap(compressImageFromFile2(imageArr[i]));
                            imageS3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            imageV4.setImageBitmap(compressImageFromFile2(imageArr[i]));
                            imageS4.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            imageV5.setImageBitmap(compressImageFromFile2(imageArr[i]));
                            imageS5.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            imageV6.setImageBitmap(compressImageFromFile2(imageArr[i]));
                            imageS6.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each photo view sets index before opening the camera, so onActivityResult knows which
        // slot the capture fills.
        switch (view.getId()) {
            case R.id.tianbaoshuju_fanhui:
                finish();
                break;
            case R.id.tianbaoshuju_image1:
                index = 0;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image2:
                index = 1;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image3:
                index = 2;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image4:
                index = 3;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image5:
                index = 4;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image6:
                index = 5;
                paizhaofun();
                break;
            case R.id.tianbaoshuju_image1_shan:
                // Clearing a slot drops the local path and any name already in upImageArr for
                // this slot.
                imageArr[0] = "";
                upImageArr[0] = "";
                imageV1.setImageBitmap(null);
                System.gc();
                imageV1.setImageResource(R.drawable.tupianjia3);
                imageS1.setVisibility(View.GONE);
                // Rebuilds the six-entry photos string from imageArr in the encoding onCreate
                // parses. Clearing slot 0 of "a.jpg$b.jpg$0$0$0$0" gives "0$b.jpg$0$0$0$0".
                // upindex is left unchanged.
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
                            zhStr = zhStr + "$0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
                break;
            // The remaining clear buttons repeat the slot 0 steps with their own index, view and
            // button.
            case R.id.tianbaoshuju_image2_shan:
                imageArr[1] = "";
                upImageArr[1] = "";
                imageV2.setImageBitmap(null);
                System.gc();
                imageV2.setImageResource(R.drawable.tupianjia3);
                imageS2.setVisibility(View.GONE);
                String zhStr2 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr2 = "0";
                        } else {
                            zhStr2 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr2 = zhStr2 + "$0";
                        } else {
                            zhStr2 = zhStr2 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr2);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image3_shan:
                imageArr[2] = "";
                upImageArr[2] = "";
                imageV3.setImageBitmap(null);
                System.gc();
                imageV3.setImageResource(R.drawable.tupianjia3);
                imageS3.setVisibility(View.GONE);
                String zhStr3 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr3 = "0";
                        } else {
                            zhStr3 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr3 = zhStr3 + "$0";
                        } else {
                            zhStr3 = zhStr3 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr3);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image4_shan:
                imageArr[3] = "";
                upImageArr[3] = "";
                imageV4.setImageBitmap(null);
                System.gc();
                imageV4.setImageResource(R.drawable.tupianjia3);
                imageS4.setVisibility(View.GONE);
                String zhStr4 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr4 = "0";
                        } else {
                            zhStr4 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr4 = zhStr4 + "$0";
                        } else {
                            zhStr4 = zhStr4 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr4);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image5_shan:
                imageArr[4] = "";
                upImageArr[4] = "";
                imageV5.setImageBitmap(null);
                System.gc();
                imageV5.setImageResource(R.drawable.tupianjia3);
                imageS5.setVisibility(View.GONE);
                String zhStr5 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr5 = "0";
                        } else {
                            zhStr5 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr5 = zhStr5 + "$0";
                        } else {
                            zhStr5 = zhStr5 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr5);
                hcEditor.commit();
                break;
            case R.id.tianbaoshuju_image6_shan:
                imageArr[5] = "";
                upImageArr[5] = "";
                imageV6.setImageBitmap(null);
                System.gc();
                imageV6.setImageResource(R.drawable.tupianjia3);
                imageS6.setVisibility(View.GONE);
                String zhStr6 = "";
                for (int i = 0; i < imageArr.length; i++) {
                    if (i == 0) {
                        if (imageArr[i].equals("")) {
                            zhStr6 = "0";
                        } else {
                            zhStr6 = imageArr[i];
                        }
                    } else {
                        if (imageArr[i].equals("")) {
                            zhStr6 = zhStr6 + "$0";
                        } else {
                            zhStr6 = zhStr6 + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr6);
                hcEditor.commit();
                break;
            // Checks run in this order: network, sbh, ddh, the t/T prefix, then ewmmc. The first
            // failure shows a toast and stops the save. The remark and the photos are optional.
            case R.id.tianbaoshuju_savebutton:
                if (!isNetConnected(this)) {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (edit_sbh.getText().toString().length() == 0) {
                    Toast.makeText(this, "请输入设备号", Toast.LENGTH_LONG).show();
                    break;
                }
                if (edit_ddh.getText().toString().length() == 0) {
                    Toast.makeText(this, "请输入塘号", Toast.LENGTH_LONG).show();
                    break;
                }
                // indexOf returns 0 only when the text starts with that letter, so "T12" passes
                // while "12" and "aT1" are rejected. upJiBenXinXi relies on this when it strips
                // the first character.
                if (edit_ddh.getText().toString().indexOf("t") != 0 && edit_ddh.getText().toString().indexOf("T") != 0) {
                    Toast.makeText(this, "输入的塘号不对", Toast.LENGTH_LONG).show();
                    break;
                }
                if (edit_ewmmc.getText().toString().length() == 0) {
                    Toast.makeText(this, "请输入化粪池名称", Toast.LENGTH_LONG).show();
                    break;
                }

                // The overlay stays up across the whole chain of uploads and the form post until
                // one of the handlers hides it.
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                // i is declared outside the loop, so reaching imageArr.length shows that no filled
                // slot remains from upindex on. Starting at upindex skips slots an earlier attempt
                // already uploaded. For example, if slot 2 failed before, a retry resumes at slot
                // 2.
                int i;
                for (i = upindex; i < imageArr.length; i++) {
                    if (imageArr[i].equals("")) {
                        continue;
                    } else {
                        upindex = i;
                        break;
                    }
                }
                // no photo left to upload: submit the form directly
                if (i == imageArr.length || upindex == 6) {
                    upJiBenXinXi();
                } else {
                    uploadImage();
                }
                break;
        }
    }

    /**
     * Prepares the capture target by creating camera_path if needed and naming the file MT plus a
     * yyyyMMddHHmmss timestamp plus .jpg. The camera writes the full image to that file through
     * EXTRA_OUTPUT. The result returns to onActivityResult under request code 102.
     */
    private void paizhaofun() {
        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path1 = new File(camera_path);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        photo_name = "MT" + format.format(date) + ".jpg";
        File file = new File(path1, photo_name);
        itent_pai.putExtra("orientation", 0);
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(itent_pai, 102);
    }

    /**
     * Uploads imageArr[upindex] on a new thread and passes the outcome to the main thread. A reply
     * of 重新上传, or any reply that does not split into exactly two comma-separated parts, counts as
     * failure. Otherwise, as with "p,q", the whole reply goes to handler_psucc.
     */
    private void uploadImage() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String RequestURL = fuwuqi_url + "FileUploadServlet";
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:" + res);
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

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so its UI
     * work runs on the main thread. This handler ends a failed upload. upindex stays on the failed
     * slot, so the next save retries from it.
     */
    private Handler handler_pfail = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
        }

        ;
    };

    /**
     * Stores the second comma-separated part of the reply as the slot's server name, then looks
     * for the next filled slot after upindex. With slots 1 and 4 filled, the first success moves
     * upindex to 4 and uploads again. The second success finds no slot, sets upindex to 6 and
     * posts the form.
     */
    private Handler handler_psucc = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String[] arr = ((String) msg.obj).split(",");
            upImageArr[upindex] = arr[1];

            int i = 0;
            for (i = upindex + 1; i < imageArr.length; i++) {
                if (imageArr[i].equals("")) {
                    continue;
                } else {
                    upindex = i;
                    break;
                }
            }
            if (i < imageArr.length) {
                uploadImage();
            } else {
                upindex = 6;
                upJiBenXinXi();

            }


        }

        ;
    };

    /**
     * Posts the form fields on a new thread. The photos parameter uses upImageArr in the same $
     * and 0 encoding as the draft, so it carries server names instead of local paths.
     */
    private void upJiBenXinXi() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String all_url = fuwuqi_url + upload_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "save"));
                params.add(new BasicNameValuePair("imei", edit_sbh.getText().toString()));
                // Drops the leading t or T checked in onClick, so "T12" is sent as "12".
                params.add(new BasicNameValuePair("tanghao", edit_ddh.getText().toString().substring(1)));
                params.add(new BasicNameValuePair("qrcode", erweima));
                params.add(new BasicNameValuePair("hfcmc", edit_ewmmc.getText().toString()));
                String zhStr = "";
                for (int i = 0; i < upImageArr.length; i++) {
                    if (i == 0) {
                        if (upImageArr[i].equals("")) {
                            zhStr = "0";
                        } else {
                            zhStr = upImageArr[i];
                        }
                    } else {
                        if (upImageArr[i].equals("")) {
                            zhStr = zhStr + "$0";
                        } else {
                            zhStr = zhStr + "$" + upImageArr[i];
                        }
                    }
                }

                params.add(new BasicNameValuePair("photos", zhStr));
                params.add(new BasicNameValuePair("remark", edit_bz.getText().toString()));
                // m=save and id=0 are sent as fixed values on every post.
                params.add(new BasicNameValuePair("id", "0"));
                params.add(new BasicNameValuePair("u", uid));
                params.add(new BasicNameValuePair("areacode", chuan_code));
                HttpPostRequest postRe = new HttpPostRequest(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.this);
                String result = postRe.httpPostRequest(all_url, params);
                MyLog.e("tag", "结果:" + result);
                // A null or empty reply is reported the same way as a parse failure, through
                // handler_null.
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The reply must contain "ztm". Only its "msg" is passed on, and "ztm"
                        // itself is not read. A JSON parse error is reported as a backend
                        // error.
                        if (!obj.has("ztm")) {
                            handler_ztm.sendEmptyMessage(1);
                            return;
                        } else {
                            // getString throws JSONException when msg is absent, and the catch
                            // below turns that into the handler_null report.
                            String msg = obj.getString("msg");
                            Message mess = new Message();
                            mess.obj = msg;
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

    /**
     * This handler and the two below set upindex to 6. A later save then skips photo uploads and
     * reposts with the names already in upImageArr, unless a new photo lowers upindex first.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.this, "后台错误,未知异常", Toast.LENGTH_SHORT).show();
        }

        ;
    };

    private Handler handler_ztm = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
        }

        ;
    };

    /**
     * Only the exact text 操作成功! counts as success. Success clears the draft's ddh, ewmmc, bz and
     * photos but keeps sbh, so the next visit for this code starts with sbh filled. It then
     * returns result code 1 to the caller. Any other msg is shown, and the form stays for another
     * save.
     */
    private Handler handler_data = new Handler() {
        public void handleMessage(android.os.Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            upindex = 6;
            String ztmmsg = (String) msg.obj;
            if (ztmmsg.equals("操作成功!")) {
                hcEditor.putString("ddh", "");
                hcEditor.putString("ewmmc", "");
                hcEditor.putString("bz", "");
                hcEditor.putString("photos", "");
                hcEditor.commit();
                Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.this, ztmmsg, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            } else {
                Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.this, ztmmsg, Toast.LENGTH_LONG).show();
            }
        }

        ;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Decodes a downsampled copy, converts it to a mutable RGB_565 bitmap and recycles
                // the first one. It then overwrites the camera's full-size file with a JPEG at
                // quality 70. That smaller file is what the preview shows and what uploadImage
                // later reads.
                Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
                if (bit == null) {
                    return;
                }
                Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
                if (!bit.isRecycled()) {    //先回收内存
                    bit.recycle();
                    System.gc();
                }
                File dir = new File(camera_path);
                if (!dir.exists())
                    dir.mkdir();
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
                // Storing the path and clearing upImageArr[index] marks a retaken photo for
                // upload. Lowering upindex to index makes the next save resume no later than this
                // slot. For example, with upindex at 6, a new photo in slot 2 restarts uploads at
                // slot 2.
                imageArr[index] = camera_path + "/" + photo_name;
                upImageArr[index] = "";
                if (index < upindex) {
                    upindex = index;
                }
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
                /***把当前各张照片的地址保存到本地**/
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
                            zhStr = zhStr + "$0";
                        } else {
                            zhStr = zhStr + "$" + imageArr[i];
                        }
                    }
                }
                hcEditor.putString("photos", zhStr);
                hcEditor.commit();
                if (!bit.isRecycled()) {    //先回收内存
                    bit.recycle();
                    System.gc();
                }
            } else {
                Toast.makeText(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first pass reads only the image size. The sample size is how many times the image
     * exceeds 640x480 in its own orientation, taking the smaller of the two ratios. The divisions
     * are on ints, so each ratio is already floored. A 3000x4000 portrait gives 4000/640=6 and
     * 3000/480=6, so s=6 and the decode is about 500x666. An image such as 400x300 gives s=0, so
     * the fallback of 3 applies. The method returns null if the file cannot be opened or read.
     */
    private Bitmap compressImageFromFile(String srcPath) {

        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);

            int heightRatio;
            int widthRatio;

            if (newOpts.outHeight > newOpts.outWidth) {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
            }
            int s;
            if (heightRatio >= widthRatio) {
                s = widthRatio;
            } else {
                s = heightRatio;
            }

            MyLog.e("tag", "压缩比率:" + s);
            if (s > 0) {
                newOpts.inSampleSize = s;
            } else
                newOpts.inSampleSize = 3;
            // RGB_565 uses two bytes per pixel, half the memory of the default ARGB_8888.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;
            FileInputStream is;

            is = new FileInputStream(srcPath);

            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap1;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes at a fixed half scale in RGB_565 for the thumbnails restored in onCreate. It returns
     * null when the file is missing.
     */
    private Bitmap compressImageFromFile2(String srcPath) {
        Bitmap bit = null;
        try {

            InputStream is = new FileInputStream(srcPath);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = 2;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            bit = BitmapFactory.decodeStream(is, null, newOpts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bit;
    }

    /**
     * 检测当前网络连接是否可用
     */
    public boolean isNetConnected(Context context) {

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
