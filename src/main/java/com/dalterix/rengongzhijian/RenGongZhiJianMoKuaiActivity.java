/*
 * Builds a grid menu of inspection modules and sends each tap to another screen. onCreate reads
 * the "zylx" extra into xuan_zuoyeleixing and a stored preference string into bmid. It fills
 * meumList from one of two label/icon array pairs, chosen by whether the job type is "0", and
 * binds the list through a SimpleAdapter. The grid click listener switches on the tapped position:
 * three entries open a choice dialog whose radio group writes a mode string and whose confirm
 * button starts an activity picked from that mode and the job type, while the others start an
 * activity directly, some gated on bmid. While a dialog is open the blackView overlay is visible,
 * and both dialog buttons hide it again.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.DiKuaiZhiJianXuanZeDialog;
import com.dalterix.other.NongJiZhiJianXuanZeDialog;
import com.dalterix.other.TongYongBanZhiJianXuanZeDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class RenGongZhiJianMoKuaiActivity extends Activity implements View.OnClickListener {
    // 标题栏
    private TextView biaotiText;
    /**
     * Back icon in the title bar; its clicks reach this activity's onClick, which finishes the
     * screen.
     */
    private ImageView blackImage;
    // 数据
    private static final String[] textArr = {
            "地块质检", "农机照片质检", "地块补录", "通用版质检", "质检记事", "旱厕改造质检", "威县厕改质检", "二维码采集", "化粪池采集"
    };
    /**
     * Menu shown when the job type is not "0": the first five labels of textArr in the same order,
     * so positions 0–4 mean the same thing in both menus and one click switch serves both.
     */
    private static final String[] textArrftyb = {
            "地块质检", "农机照片质检", "地块补录", "通用版质检", "质检记事"
    };
    /**
     * Icons paired by index with textArr; onCreate reads it with textArr's loop counter, so it
     * needs at least as many entries as textArr has labels.
     */
    private int[] caiseArr = {
            R.drawable.nongtian, R.drawable.shouge, R.drawable.shengeng, R.drawable.jiegan,
            R.drawable.turang, R.drawable.bozhong, R.drawable.malingshubozhong, R.drawable.turang,
            R.drawable.turang
    };
    /**
     * Icons paired by index with textArrftyb under the same length rule.
     */
    private int[] caiseArrftyb = {
            R.drawable.nongtian, R.drawable.shouge, R.drawable.shengeng, R.drawable.jiegan,
            R.drawable.turang
    };
    /**
     * Grid of menu items, one cell per map in meumList.
     */
    private GridView mGridView;
    /**
     * Each map holds "ItemImage" (a drawable id) and "ItemText" (a label), the two keys the
     * SimpleAdapter binds to R.id.ItemImage and R.id.ItemText.
     */
    private ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter mAdapter;
    // 参数
    private String xuan_zuoyeleixing; // 选中的作业种类
    /**
     * Compared with "11" to allow grid positions 6–8; when the preference is missing it is the
     * empty string, so those taps show the no-permission toast.
     */
    private String bmid;
    // 全局背景
    private View blackView;
    // 地块质检选择Dialog
    private DiKuaiZhiJianXuanZeDialog dkzjDialog;
    /**
     * Radio group taken from the current dkzjDialog; it exists only while that dialog is open and
     * is nulled when it closes.
     */
    private RadioGroup dkzjRadioGroup;
    /**
     * Reset to "1" each time the dialog opens, so confirming without touching the radio group
     * takes the first option.
     */
    private String xuan_dkfs = "1"; // 1:地块质检 2:质检记录
    // 农机质检选择Dialog
    private NongJiZhiJianXuanZeDialog njzjDialog;
    private RadioGroup njzjRadioGroup;
    /**
     * Same scheme as xuan_dkfs, but the record option here is "3", not "2", and confirm tests for
     * "3".
     */
    private String xuan_zjfs = "1"; // 1:作业机组质检 3:质检记录
    // 通用版质检选择Dialog
    private TongYongBanZhiJianXuanZeDialog tybzjDialog;
    private RadioGroup tybzjRadioGroup;
    /**
     * Reset to "1" on each opening of the general dialog; only "1" and "2" lead anywhere on
     * confirm.
     */
    private String xuan_tybfs = "1"; // 1:地块质检 2:质检记录

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rengongzhijianmokuai);
        // The job type decides both the menu contents and which inspection screen confirm opens;
        // equals is called on it directly, so the launching intent is expected to carry "zylx".
        xuan_zuoyeleixing = getIntent().getStringExtra("zylx");
        bmid = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE).getString("fuwuqi_url", "");
        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("功能模块");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.rengongzhijianmokuai_blackview);
        mGridView = (GridView) findViewById(R.id.rengongzhijianmokuai_gridView);
        // Job type "0" gets all nine entries, any other value five, so positions 5–8 can only be
        // tapped in the "0" menu.
        if (xuan_zuoyeleixing.equals("0")) { // 通用版
            for (int i = 0; i < textArr.length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", caiseArr[i]);
                map.put("ItemText", textArr[i]);
                meumList.add(map);
            }
        } else {
            for (int i = 0; i < textArrftyb.length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", caiseArrftyb[i]);
                map.put("ItemText", textArrftyb[i]);
                meumList.add(map);
            }
        }
        // The from/to arrays pair up by index: "ItemImage" fills R.id.ItemImage and "ItemText"
        // fills R.id.ItemText in each item_gridview cell.
        mAdapter = new SimpleAdapter(this, meumList,
                R.layout.item_gridview, new String[]{"ItemImage", "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText});
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index into meumList, which matches the index into whichever
                // label array built it.
                switch (position) {
                    case 0: // 地块质检
                        // For job type "0" this cell is shown but only toasts, pointing the user
                        // to the general module at position 3.
                        if (xuan_zuoyeleixing.equals("0")) {
                            Toast.makeText(RenGongZhiJianMoKuaiActivity.this, "请使用通用版质检模块", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Resetting here keeps a choice left over from an earlier opening from
                        // deciding this confirm.
                        xuan_dkfs = "1";
                        // The overlay stays visible until confirm or cancel hides it.
                        blackView.setVisibility(View.VISIBLE);
                        dkzjDialog = new DiKuaiZhiJianXuanZeDialog(RenGongZhiJianMoKuaiActivity.this, "请选择:");
                        // 单选框
                        dkzjRadioGroup = dkzjDialog.getRadioGroup();
                        // Choosing an option only records the mode; nothing starts until confirm
                        // is pressed.
                        dkzjRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                    case R.id.dikuaizhijianxuanzedialog_dikuaizhijian: // 地块质检
                                        xuan_dkfs = "1";
                                        break;
                                    case R.id.dikuaizhijianxuanzedialog_zjjl: // 质检记录
                                        xuan_dkfs = "2";
                                        break;
                                }
                            }
                        });
                        // 确定
                        dkzjDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: job type "8" with mode "1" opens
                                // DiKuaiShenGengZhiJianActivity; job type "5" falls through to the
                                // last branch, which opens DiKuaiTongYongBanZhiJianActivity and
                                // passes "5" on as "zylx". Only that generic screen receives the
                                // job type.
                                if (xuan_dkfs.equals("1")) { // 地块质检
                                    if (xuan_zuoyeleixing.equals("1")) { // 深松
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, DiKuaiShenSongZhiJianActivity.class);
                                        startActivity(ii1);
                                    } else if (xuan_zuoyeleixing.equals("8")) { // 深耕
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, DiKuaiShenGengZhiJianActivity.class);
                                        startActivity(ii1);
                                    } else if (xuan_zuoyeleixing.equals("2")) { // 农田施药
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, DiKuaiNongTianShiYaoZhiJianActivity.class);
                                        startActivity(ii1);
                                    } else {
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, DiKuaiTongYongBanZhiJianActivity.class);
                                        ii1.putExtra("zylx", xuan_zuoyeleixing);
                                        startActivity(ii1);
                                    }
                                } else if (xuan_dkfs.equals("2")) { // 质检记录
                                    // The record list learns which module sent it through "lx"
                                    // ("2" here, "1" from the machine dialog, "3" from the general
                                    // dialog) and gets the job type as "zuoye".
                                    Intent ii2 = new Intent(RenGongZhiJianMoKuaiActivity.this, ZhiJianJiLuLieBiaoActivity.class);
                                    ii2.putExtra("lx", "2");
                                    ii2.putExtra("zuoye", xuan_zuoyeleixing);
                                    startActivity(ii2);
                                }
                                // This cleanup runs after either branch, and also when the mode
                                // matches neither, so the dialog closes in every case.
                                blackView.setVisibility(View.GONE);
                                dkzjDialog.dismiss();
                                // Clearing the fields lets the next tap build a fresh dialog and
                                // radio group instead of reusing this one.
                                dkzjDialog = null;
                                dkzjRadioGroup = null;
                            }
                        });
                        // 取消
                        dkzjDialog.setOnNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel does the same cleanup without starting anything;
                                // xuan_dkfs keeps its value until the next opening resets it.
                                blackView.setVisibility(View.GONE);
                                dkzjDialog.dismiss();
                                dkzjDialog = null;
                                dkzjRadioGroup = null;
                            }
                        });
                        dkzjDialog.show();
                        break;
                    case 1: // 农机质检
                        // Same gate as position 0: with job type "0" the machine module only
                        // toasts.
                        if (xuan_zuoyeleixing.equals("0")) {
                            Toast.makeText(RenGongZhiJianMoKuaiActivity.this, "请使用通用版质检模块", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Reset so an earlier "3" choice cannot decide this confirm.
                        xuan_zjfs = "1";
                        blackView.setVisibility(View.VISIBLE);
                        njzjDialog = new NongJiZhiJianXuanZeDialog(RenGongZhiJianMoKuaiActivity.this, "请选择:");
                        // 单选框
                        njzjRadioGroup = njzjDialog.getRadioGroup();
                        // Maps the two radio ids to "1" and "3"; any other id leaves xuan_zjfs
                        // unchanged.
                        njzjRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                    case R.id.nongjizhijianxuanzedialog_zuoyejizu: // 作业机组质检
                                        xuan_zjfs = "1";
                                        break;
                                    case R.id.nongjizhijianxuanzedialog_zjjl: // 质检记录
                                        xuan_zjfs = "3";
                                        break;
                                }
                            }
                        });
                        // 确定
                        njzjDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: job type "2" with mode "1" opens
                                // NongJiTongFangTongZhiZhiJianActivity; any type other than "1",
                                // "8" or "2" opens NongJiTongYongBanZhiJianActivity with the type
                                // passed as "zylx".
                                if (xuan_zjfs.equals("1")) { // 作业机组质检
                                    if (xuan_zuoyeleixing.equals("1")) { // 深松
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, NongJiShenSongZhiJianActivity.class);
                                        startActivity(ii1);
                                    } else if (xuan_zuoyeleixing.equals("8")) { // 深耕
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, NongJiShenGengZhiJianActivity.class);
                                        startActivity(ii1);
                                    } else if (xuan_zuoyeleixing.equals("2")) { // 统防统治
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, NongJiTongFangTongZhiZhiJianActivity.class);
                                        startActivity(ii1);
                                    } else {
                                        Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, NongJiTongYongBanZhiJianActivity.class);
                                        ii1.putExtra("zylx", xuan_zuoyeleixing);
                                        startActivity(ii1);
                                    }
                                } else if (xuan_zjfs.equals("3")) { // 质检记录
                                    Intent ii2 = new Intent(RenGongZhiJianMoKuaiActivity.this, ZhiJianJiLuLieBiaoActivity.class);
                                    // "lx" is "1" for records opened from the machine dialog.
                                    ii2.putExtra("lx", "1");
                                    ii2.putExtra("zuoye", xuan_zuoyeleixing);
                                    startActivity(ii2);
                                }
                                // Runs after either branch, so the overlay is hidden and the
                                // dialog closed whatever mode was chosen.
                                blackView.setVisibility(View.GONE);
                                njzjDialog.dismiss();
                                njzjDialog = null;
                                njzjRadioGroup = null;
                            }
                        });
                        // 取消
                        njzjDialog.setOnNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel hides the overlay and drops the dialog without starting
                                // any screen.
                                blackView.setVisibility(View.GONE);
                                njzjDialog.dismiss();
                                njzjDialog = null;
                                njzjRadioGroup = null;
                            }
                        });
                        njzjDialog.show();
                        break;
                    // Unlike positions 0 and 1 this entry has no job-type gate, so it works in
                    // both menus.
                    case 3: // 通用版质检
                        xuan_tybfs = "1";
                        blackView.setVisibility(View.VISIBLE);
                        // Built anew on each tap; the confirm and cancel handlers below null it
                        // once it closes.
                        tybzjDialog = new TongYongBanZhiJianXuanZeDialog(RenGongZhiJianMoKuaiActivity.this, "请选择:");
                        // 单选框
                        tybzjRadioGroup = tybzjDialog.getRadioGroup();
                        // Maps the two radio ids to "1" and "2"; any other id leaves xuan_tybfs
                        // unchanged.
                        tybzjRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                    case R.id.tongyongbanzhijianxuanzedialog_dikuaizhijian: // 地块质检
                                        xuan_tybfs = "1";
                                        break;
                                    case R.id.tongyongbanzhijianxuanzedialog_zjjl: // 质检记录
                                        xuan_tybfs = "2";
                                        break;
                                }
                            }
                        });
                        // 确定
                        tybzjDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The general inspection screen is started without the job type,
                                // whatever xuan_zuoyeleixing holds.
                                if (xuan_tybfs.equals("1")) { // 通用版质检
                                    Intent ii1 = new Intent(RenGongZhiJianMoKuaiActivity.this, TongYongBanZhiJianActivity.class);
                                    startActivity(ii1);
                                } else if (xuan_tybfs.equals("2")) { // 质检记录
                                    Intent ii2 = new Intent(RenGongZhiJianMoKuaiActivity.this, ZhiJianJiLuLieBiaoActivity.class);
                                    ii2.putExtra("lx", "3");
                                    // The record list gets a fixed "zuoye" of "0" here rather than
                                    // the current job type, with "lx" set to "3".
                                    ii2.putExtra("zuoye", "0");
                                    startActivity(ii2);
                                }
                                // Same closing steps as the other dialogs, run after either
                                // branch.
                                blackView.setVisibility(View.GONE);
                                tybzjDialog.dismiss();
                                tybzjDialog = null;
                                tybzjRadioGroup = null;
                            }
                        });
                        // 取消
                        tybzjDialog.setOnNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog and overlay.
                                blackView.setVisibility(View.GONE);
                                tybzjDialog.dismiss();
                                tybzjDialog = null;
                                tybzjRadioGroup = null;
                            }
                        });
                        tybzjDialog.show();
                        break;
                    // Opens directly with no dialog and no gate, so it works in both menus.
                    case 4: // 质检记事
                        Intent iizjjs = new Intent(RenGongZhiJianMoKuaiActivity.this, ZhiJianJiShiActivity.class);
                        startActivity(iizjjs);
                        break;
                    // Reachable only in the nine-item menu built for job type "0", and has no bmid
                    // check.
                    case 5: // 旱厕改造
                        Intent iihcgz = new Intent(RenGongZhiJianMoKuaiActivity.this, HanCeGaiZaoXiangZhenLieBiaoActivity.class);
                        startActivity(iihcgz);
                        break;
                    case 6: // 威县厕所
                        // Positions 6–8 each need bmid to equal "11"; otherwise a toast is shown
                        // and nothing starts.
                        if (!bmid.equals("11")) {
                            Toast.makeText(RenGongZhiJianMoKuaiActivity.this, "无使用权限", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent iiwxcs = new Intent(RenGongZhiJianMoKuaiActivity.this, WeiXianCeSuoXiangZhenLieBiaoActivity.class);
                        // Positions 6 and 7 open the same list activity; the "bz" extra ("cesuo"
                        // here, "erweimacaiji" below) is what tells them apart.
                        iiwxcs.putExtra("bz", "cesuo");
                        startActivity(iiwxcs);
                        break;
                    case 7: // 二维码采集
                        if (!bmid.equals("11")) {
                            Toast.makeText(RenGongZhiJianMoKuaiActivity.this, "无使用权限", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Same target as position 6, told apart only by its "bz" value.
                        Intent iiewmcj = new Intent(RenGongZhiJianMoKuaiActivity.this, WeiXianCeSuoXiangZhenLieBiaoActivity.class);
                        iiewmcj.putExtra("bz", "erweimacaiji");
                        startActivity(iiewmcj);
                        break;
                    case 8: // 化粪池采集
                        // Same bmid gate as positions 6 and 7, but this one opens a different list
                        // activity with no extra.
                        if (!bmid.equals("11")) {
                            Toast.makeText(RenGongZhiJianMoKuaiActivity.this, "无使用权限", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent iihfccj = new Intent(RenGongZhiJianMoKuaiActivity.this, WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.class);
                        startActivity(iihfccj);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener; any other id falls through the
        // switch without effect.
        switch (view.getId()) {
            case R.id.biaoti_titleblack_image: // 返回键
                finish();
                break;
        }
    }
}
