/*
 * Binds a single vehicle's static readings, live readings and optional spraying figures into one
 * card layout, and sends the card's buttons to map, inspection, supplementary-entry, record,
 * live-video and working-condition screens. The constructor reads the active module, server URL
 * and inspection user id from SharedPreferences and maps the module to a work-type id that onClick
 * passes on later. getView fills a ViewHodler from fixed index positions in the first entry of
 * each list-of-lists and registers this adapter as the click listener for every button. onClick
 * then dispatches by view id, reusing the same lists, module, vid and work type. When no address
 * is known, the location button hands control back to the host through MyNongJiCheXinXiListener.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.NongJiShiPinZhiBoActivity;
import com.example.dalterix.R;
import com.torrolor.shengnongji.nongji.GongKuangChaXunActivity;
import com.torrolor.shengnongji.nongji.NongjiCheDiTuActivity;
import com.torrolor.shengnongji.nongji.XuanZeSheBeiorZhiJianActivity;
import com.torrolor.shengnongji.xinzhijian.NongJiShenGengXinZhiJianActivity;
import com.torrolor.shengnongji.xinzhijian.NongJiShenSongXinZhiJianActivity;
import com.torrolor.shengnongji.xinzhijian.NongJiTongFangTongZhiXinZhiJianActivity;
import com.torrolor.shengnongji.xinzhijian.NongJiTongYongBanXinZhiJianActivity;
import com.torrolor.shengnongji.xinzhijian.ZhiJianXinJiLuLieBiaoActivity;

import java.util.List;
import java.util.Random;

public class NongjiCheXinXiBaseAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Static vehicle rows; only the entry at position 0 is ever read. Index 0 fills
     * lianxifangshiText, 1 hegeshenduText, 2 lijianjuText (and feeds the width sum), 3
     * dijianjuText, and 4 is sent as the IMEI extra to the video and working-condition screens.
     */
    private List<List<String>> jingtai_lists;
    /**
     * Live vehicle rows, also read only at position 0. getView uses indices 0 to 6 and 8 to 10,
     * and index 11 only for two flow-meter types. onClick reads index 6 again to decide whether a
     * location lookup is needed.
     */
    private List<List<String>> dongtai_lists;
    private Context context;
    /**
     * Six coordinate strings that the map button forwards in this order: lat, lat_off, lng,
     * lng_off, lat_off2, lng_off2. The list must hold at least six entries.
     */
    private List<String> che_latlng;
    /**
     * vid is sent as the "vhcid" or "vid" extra. A biaoZhi of "allnongji" blocks the
     * supplementary-entry button.
     */
    private String vid, sbcs, biaoZhi;
    /**
     * Chooses one of four colour pairs for the depth and area texts on every bind.
     */
    private Random rand;
    /**
     * Supplied by the host screen and called only when the location button is pressed while no
     * address is known.
     */
    private MyNongJiCheXinXiListener mListener;
    //获取保存的模块
    private String mokuai;
    //保存的服务器ip端口
    private String fuwuqi_url;
    //人工质检-用户id
    private String uid_rgzj;
    //作业类型
    private String zylx;
    //喷药数据
    private List<String> pyList;



    /**
     * Stores the lists as given, then reads preferences. mokuai must be loaded before the
     * work-type chain below, and before getView, which uses it to decide whether the spraying
     * views exist.
     */
    public NongjiCheXinXiBaseAdapter(List<List<String>> jingtai_lists, List<List<String>> dongtai_lists, List<String> che_latlng, Context context, String vid, String sbcs, String biaoZhi, MyNongJiCheXinXiListener mListener,List<String> pyList) {
        this.context = context;
        this.jingtai_lists = jingtai_lists;
        this.dongtai_lists = dongtai_lists;
        this.che_latlng = che_latlng;
        this.pyList=pyList;
        this.vid = vid;
        this.sbcs = sbcs;
        this.biaoZhi = biaoZhi;
        rand = new Random();
        this.mListener = mListener;
        SharedPreferences mo = this.context.getSharedPreferences("mokuai", Context.MODE_PRIVATE);
        // Falls back to "shensong" when no module has been saved; that module needs no work-type
        // id because its inspection screen receives only vhcid.
        mokuai = mo.getString("mokuai", "shensong");

        SharedPreferences fuwuqisp = this.context.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
        // Compared in getView against two fixed server URLs that switch the card's layout, and
        // forwarded to the video screen.
        fuwuqi_url = fuwuqisp.getString("fuwuqi_url", null);

        SharedPreferences share_userid = this.context.getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
        // An empty string means no inspection account is logged in, which the inspection and
        // record buttons reject.
        uid_rgzj = share_userid.getString("userid", "");

        //收割判断
        if (mokuai.equals("shouge") || mokuai.equals("xiaomai_shh")) {
            // Each branch pairs a base module key with its "_shh" variant or variants, so both
            // resolve to the same resource id; for example "yumishouhuo_shh" and "yumishouge" both
            // give yumishougeid. "dakun" and "youcai" have no variant.
            zylx = this.context.getString(R.string.xiaomaishougeid);
        } else if (mokuai.equals("yumibozhong") || mokuai.equals("yumibozhong_shh")) {
            //判断播种
            zylx = this.context.getString(R.string.yumibozhongid);
        } else if (mokuai.equals("guwubozhong") || mokuai.equals("xiaomaisfbz_shh") || mokuai.equals("gaoliangsfbz_shh")) {
            zylx = this.context.getString(R.string.guwubozhongid);
        } else if (mokuai.equals("yumishouge") || mokuai.equals("yumishouhuo_shh")) {
            //判断收获
            zylx = this.context.getString(R.string.yumishougeid);
        } else if (mokuai.equals("gaoliangshouge") || mokuai.equals("gaoliangshouhuo_shh")) {
            //判断收获
            zylx = this.context.getString(R.string.gaoliangshougeid);
        } else if (mokuai.equals("yumijieganhuantian") || mokuai.equals("yumijght_shh")) {
            //判断秸秆还田
            zylx = this.context.getString(R.string.yumijieganhuantianid);
        } else if (mokuai.equals("gaoliangjieganhuantian") || mokuai.equals("gaoliangjght_shh")) {
            zylx = this.context.getString(R.string.gaoliangjieganhuantianid);
        } else if (mokuai.equals("dakun")) {
            //打捆
            zylx = this.context.getString(R.string.jiegandakunid);
        } else if (mokuai.equals("xuangengguanli") || mokuai.equals("xuangengguanli_shh")) {
            //旋耕判断
            zylx = this.context.getString(R.string.xuangengid);
        } else if (mokuai.equals("youcai")) {
            //油菜机播
            zylx = this.context.getString(R.string.youcaijiboid);
        }
    }

    @Override
    public int getCount() {
        // The card always shows exactly one item, so both lists and the onClick lookups work only
        // with index 0 and need at least one entry.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the static row; the live row is reachable only inside getView and onClick.
        return jingtai_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewH;
        // Views are looked up once per inflation and cached in a ViewHodler tag; a recycled view
        // reuses the cached references.
        if (convertView == null) {
            viewH = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nongji_chexinxi, null);

            //获取动态数据控件
            viewH.dangqianshenduText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_dangqianshendu);
            viewH.jinrimushuText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_jinrimushu);
            viewH.zaixianText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_zaixian);
            viewH.lixianText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_lixian);
            viewH.dianliangImage = (ImageView) convertView.findViewById(R.id.item_nongji_chexinxi_dianliang);
            viewH.dianliangText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_dianliangtext);

            viewH.lianxifangshiText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_lianxifangshi);
            viewH.shijianText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_shijian);
            viewH.suduText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_sudu);
            viewH.accdianhuoText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_accdianhuo);
            viewH.accguanbiText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_accguanbi);
            viewH.weizhiText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_weizhi);
            viewH.bu_fbmwz = (Button) convertView.findViewById(R.id.item_nongji_chexinxi_fbmaddress);
            viewH.jimuText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_jimu);
            viewH.youliText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_youli);
            viewH.wuliText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_wuli);
            viewH.nongjuleixingText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_nongjuleixing);
            viewH.likuanText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_likuan);
            viewH.likuannameText=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_likuanname);
            viewH.hegeshenduText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_hegeshendu);
            viewH.lijianjuText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_lijianju);
            viewH.dbjLinear = (LinearLayout) convertView.findViewById(R.id.item_nongji_chexinxi_dbjlinear);
            viewH.dijianjuText = (TextView) convertView.findViewById(R.id.item_nongji_chexinxi_dijianju);

            //按钮
            viewH.button = (Button) convertView.findViewById(R.id.item_nongji_chexinxi_daohang);
            viewH.bu_njzl = (Button) convertView.findViewById(R.id.item_nongji_chexinxi_njzhijian);
            viewH.bu_dkbl = (Button) convertView.findViewById(R.id.item_nongji_chexinxi_dkbulu);
            viewH.bu_njzjjl = (Button) convertView.findViewById(R.id.item_nongji_chexinxi_njzhijianjilu);
            viewH.bu_spzb = (Button) convertView.findViewById(R.id.item_nongji_chexinxi_shipinzhibo);
            viewH.bu_gkcx = (Button) convertView.findViewById(R.id.item_nongji_chexinxi_gongkuangchaxun);

            //喷药
            viewH.linear=(LinearLayout)convertView.findViewById(R.id.item_nongji_chexinxi_pylinear);
            // The spraying views are looked up only in the "penyao" module. mokuai is fixed for
            // the adapter's lifetime, so the same condition later guards their use; in every other
            // module these holder fields stay null.
            if (mokuai.equals("penyao")) {
                viewH.linear.setVisibility(View.VISIBLE);
                viewH.pysd=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pysudu);
                viewH.pyyspl=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pyyspl);
                viewH.pysspl=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pyssdu);
                viewH.pysjpl=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pysjpl);
                viewH.pyzpl=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pyzpl);
                viewH.pyzykf=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pyzykf);
                viewH.pyclzj=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pyclzj);
                viewH.pymzmc=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pymzmc);
                viewH.pymsmc=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pymsmc);
                viewH.pyzymj=(TextView)convertView.findViewById(R.id.item_nongji_chexinxi_pyzymj);
            }
            convertView.setTag(viewH);
        } else {
            viewH = (ViewHodler) convertView.getTag();
        }

        //获取基础数据
        List<String> jingtailist = jingtai_lists.get(position);
        // Static values are shown as received, with a centimetre unit appended to indices 1 to 3.
        viewH.lianxifangshiText.setText(jingtailist.get(0));

        String jingtai_hgsd = jingtailist.get(1) + "厘米";
        viewH.hegeshenduText.setText(jingtai_hgsd);

        String jingtai_ljj = jingtailist.get(2) + "厘米";
        viewH.lijianjuText.setText(jingtai_ljj);

        // For these two servers the whole dbjLinear row is hidden and static index 3 is never
        // read; for other servers the row keeps its layout visibility.
        if (fuwuqi_url.equals("http://203.0.113.10:8180/xxdz/")||fuwuqi_url.equals("http://203.0.113.20:89/xxdz/")) {
            viewH.dbjLinear.setVisibility(View.GONE);
        } else {
            String jingtai_dbj = jingtailist.get(3) + "厘米";
            viewH.dijianjuText.setText(jingtai_dbj);
        }

        //获取动态数据
        List<String> dongtailist = dongtai_lists.get(position);

        // Live depth and area strings are shown unchanged; their colours are set later by the
        // random pair.
        String dongtai_dqsd = dongtailist.get(0);
        viewH.dangqianshenduText.setText(dongtai_dqsd);


        String dongtai_jrmg = dongtailist.get(1);
        viewH.jinrimushuText.setText(dongtai_jrmg);

        String dongtai_zxlx = dongtailist.get(2);
        // A substring test: any status containing the offline text shows lixianText, and anything
        // else, including an empty string, shows zaixianText. Both views are set explicitly so
        // that a recycled view never keeps the opposite state.
        if (dongtai_zxlx.contains("不在线")) {
            viewH.zaixianText.setVisibility(View.GONE);
            viewH.lixianText.setVisibility(View.VISIBLE);
            viewH.lixianText.setTextColor(context.getResources().getColor(R.color.nongjichexinxi_color));
        } else {
            viewH.lixianText.setVisibility(View.GONE);
            viewH.zaixianText.setVisibility(View.VISIBLE);
            viewH.zaixianText.setTextColor(context.getResources().getColor(R.color.nongjichexinxi_color));
        }

        String dongtai_time = dongtailist.get(3);
        viewH.shijianText.setText(dongtai_time);

        String dongtai_sudu = dongtailist.get(4);
        viewH.suduText.setText(dongtai_sudu);

        String dongtai_dohzt = dongtailist.get(5);
        // Unlike the online check, this is an exact match, so only that exact text shows the
        // closed state; every other value shows accdianhuoText.
        if (dongtai_dohzt.equals("ACC关闭")) {
            viewH.accdianhuoText.setVisibility(View.GONE);
            viewH.accguanbiText.setVisibility(View.VISIBLE);
            viewH.accguanbiText.setTextColor(context.getResources().getColor(R.color.nongjichexinxi_color));
        } else {
            viewH.accguanbiText.setVisibility(View.GONE);
            viewH.accdianhuoText.setVisibility(View.VISIBLE);
            viewH.accdianhuoText.setTextColor(context.getResources().getColor(R.color.nongjichexinxi_color));
        }
        String dongtai_weizhi = dongtailist.get(6);
        // The placeholder text is shown as an empty label. onClick runs the same check on the same
        // index to decide whether to ask the host for a reverse lookup.
        if (!dongtai_weizhi.equals("无")) {
            viewH.weizhiText.setText(dongtai_weizhi);
        } else {
            viewH.weizhiText.setText("");
        }

        // jimuText is always hidden, and live index 7 is never read.
        viewH.jimuText.setVisibility(View.GONE);

        String dongtai_youlizht = dongtailist.get(8);
        // Only the exact matching text shows youliText; every other value shows wuliText.
        if (dongtai_youlizht.equals("有犁")) {
            viewH.wuliText.setVisibility(View.GONE);
            viewH.youliText.setVisibility(View.VISIBLE);
            viewH.youliText.setTextColor(context.getResources().getColor(R.color.nongjichexinxi_color));
        } else {
            viewH.youliText.setVisibility(View.GONE);
            viewH.wuliText.setVisibility(View.VISIBLE);
            viewH.wuliText.setTextColor(context.getResources().getColor(R.color.nongjichexinxi_color));
        }

        String dongtai_nongjulx = dongtailist.get(9);
        viewH.nongjuleixingText.setText(dongtai_nongjulx);

        // For ordinary servers, live index 10 is shown as a width in metres. For the two fixed
        // servers the label changes and the shown width becomes index 10 plus static index 2
        // converted from centimetres. For example, "[1.5]" and "30" give 1.5 + 0.30 = 1.80, shown
        // as "1.80米".
        if (!(fuwuqi_url.equals("http://203.0.113.10:8180/xxdz/")||fuwuqi_url.equals("http://203.0.113.20:89/xxdz/"))) {
            //正常的显示
            String dongtai_likuan = dongtailist.get(10) + "米";
            viewH.likuanText.setText(dongtai_likuan);
        }else {
            //共用一个服务器显示
            viewH.likuannameText.setText("作业幅宽:");
            String lk=dongtailist.get(10);
            // The width may arrive wrapped in square brackets, which Double.parseDouble cannot
            // read, so the brackets are stripped first.
            if (lk.contains("[")) {
                 lk=lk.replace("[","").replace("]","");
            }
            // A value that is still not numeric after stripping makes parseDouble throw a
            // NumberFormatException out of getView.
            double lkdou=Double.parseDouble(lk);
            double ljjdou=Double.parseDouble(jingtailist.get(2))/100;
            double zykfdou=lkdou+ljjdou;
            viewH.likuanText.setText(String.format("%.2f",zykfdou)+"米");
        }

        //飞防流量计(计亩、多路)显示剩余电量
        if (dongtai_nongjulx.equals("飞防流量计(计亩)") || dongtai_nongjulx.equals("飞防流量计(多路)")) {
            // The battery image is made visible only for the two flow-meter types; in other cases
            // it keeps its layout visibility.
            viewH.dianliangImage.setVisibility(View.VISIBLE);
            //电量在传参数[11]---0-100
            String dianliang = dongtailist.get(11);
            // Maps live index 11, a 0 to 100 level, onto four icons with inclusive upper bounds: 1
            // to 25 shows dl1 with a charge prompt, 26 to 50 shows dl2, 51 to 75 shows dl3 and 76
            // to 100 shows dl4. For example, 60 shows dl3. A value of 0, a negative value or one
            // above 100 falls to dl1 with the charge prompt. Non-integer text throws
            // NumberFormatException.
            int dl = Integer.parseInt(dianliang);
            if (dl == 25 || (dl > 0 && dl < 25)) {
                viewH.dianliangImage.setImageResource(R.drawable.dl1);
                viewH.dianliangText.setText("(请充电)");
            } else if (dl == 50 || (dl > 25 && dl < 50)) {
                viewH.dianliangImage.setImageResource(R.drawable.dl2);
                viewH.dianliangText.setText("(可作业)");
            } else if (dl == 75 || (dl > 50 && dl < 75)) {
                viewH.dianliangImage.setImageResource(R.drawable.dl3);
                viewH.dianliangText.setText("(可作业)");
            } else if (dl == 100 || (dl > 75 && dl < 100)) {
                viewH.dianliangImage.setImageResource(R.drawable.dl4);
                viewH.dianliangText.setText("(可作业)");
            } else {
                viewH.dianliangImage.setImageResource(R.drawable.dl1);
                viewH.dianliangText.setText("(请充电)");
            }
        }

        // Every button shares this adapter as its listener, and onClick tells them apart by view
        // id. Listeners are reassigned on each bind, so recycled views stay wired.
        viewH.bu_fbmwz.setOnClickListener(this);
        viewH.button.setOnClickListener(this);
        viewH.bu_njzl.setOnClickListener(this);
        viewH.bu_dkbl.setOnClickListener(this);
        viewH.bu_njzjjl.setOnClickListener(this);
        viewH.bu_spzb.setOnClickListener(this);
        viewH.bu_gkcx.setOnClickListener(this);

        //处理随机颜色
        int i = rand.nextInt(4);
        switch (i) {
            case 0:
                viewH.dangqianshenduText.setTextColor(Color.CYAN);
                viewH.jinrimushuText.setTextColor(Color.WHITE);
                break;
            case 1:
                viewH.dangqianshenduText.setTextColor(Color.RED);
                viewH.jinrimushuText.setTextColor(Color.GREEN);
                break;
            case 2:
                viewH.dangqianshenduText.setTextColor(Color.GREEN);
                viewH.jinrimushuText.setTextColor(Color.RED);
                break;
            case 3:
                viewH.dangqianshenduText.setTextColor(Color.WHITE);
                viewH.jinrimushuText.setTextColor(Color.CYAN);
                break;
        }

        //喷药
        if (mokuai.equals("penyao")) {
            // pyList is read by fixed position with units appended and must hold at least ten
            // entries. Index 3 fills pysspl and index 2 fills pysjpl.
            viewH.pysd.setText(pyList.get(0)+"km/h");
            viewH.pyyspl.setText(pyList.get(1)+"L/亩");
            viewH.pysspl.setText(pyList.get(3)+"L/亩");
            viewH.pysjpl.setText(pyList.get(2)+"L/亩");
            viewH.pyzpl.setText(pyList.get(4)+"L");
            viewH.pyzykf.setText(pyList.get(5)+"米");
            viewH.pyclzj.setText(pyList.get(6)+"米");
            viewH.pymzmc.setText(pyList.get(7)+"个");
            viewH.pymsmc.setText(pyList.get(8)+"个");
            viewH.pyzymj.setText(pyList.get(9)+"亩");
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only the inspection, supplementary-entry and record
        // branches check the user's role; the map, video, location and working-condition branches
        // run for every user.
        int i = v.getId();
        if (i == R.id.item_nongji_chexinxi_daohang) {
            // che_latlng must hold six entries; they are passed through as strings without
            // parsing.
            String che_lat = che_latlng.get(0);
            String che_lat_off = che_latlng.get(1);
            String che_lng = che_latlng.get(2);
            String che_lng_off = che_latlng.get(3);

            String che_lat_off2 = che_latlng.get(4);
            String che_lng_off2 = che_latlng.get(5);

            Intent intent = new Intent(context, NongjiCheDiTuActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("che_lat", che_lat);
            bundle.putString("che_lng", che_lng);
            bundle.putString("che_lat_off", che_lat_off);
            bundle.putString("che_lng_off", che_lng_off);
            bundle.putString("che_lat_off2", che_lat_off2);
            bundle.putString("che_lng_off2", che_lng_off2);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (i == R.id.item_nongji_chexinxi_njzhijian) {
            //获取权限
            SharedPreferences sharedPreferences = context.getSharedPreferences("quanxian_xshgms", Context.MODE_PRIVATE);
            // The role comes from the "xzjb" key in "quanxian_xshgms". The same check is repeated
            // in the supplementary-entry and record branches, and the matching role gets only a
            // toast.
            String quanxian = sharedPreferences.getString("xzjb", null);
            if (quanxian.equals("农机手")) {
                Toast.makeText(context, "没有权限使用", Toast.LENGTH_LONG).show();
            } else {
                // Inspection also requires the inspection account id that the constructor loaded;
                // an empty id stops here.
                if (uid_rgzj.equals("")) {
                    Toast.makeText(context, "请登录人工质检账号", Toast.LENGTH_LONG).show();
                } else {
                    // Routes by module. "shensong" and "shengen" each go to a dedicated screen.
                    // "penyao" and its two variants share one screen and receive only vhcid. The
                    // long list below goes to the general screen together with zylx, and any other
                    // module gets a toast.
                    if (mokuai.equals("shensong")) {
                        Intent iiss = new Intent(context, NongJiShenSongXinZhiJianActivity.class);
                        iiss.putExtra("vhcid", vid);
                        context.startActivity(iiss);
                    } else if (mokuai.equals("shengen")) {
                        Intent iisg = new Intent(context, NongJiShenGengXinZhiJianActivity.class);
                        iisg.putExtra("vhcid", vid);
                        context.startActivity(iisg);
                    } else if (mokuai.equals("penyao") || mokuai.equals("yumifangzhi_shh") || mokuai.equals("gaoliangtftz_shh")) {
                        Intent iisg = new Intent(context, NongJiTongFangTongZhiXinZhiJianActivity.class);
                        iisg.putExtra("vhcid", vid);
                        context.startActivity(iisg);
                    } else if (mokuai.equals("shouge") ||
                            mokuai.equals("yumibozhong") ||
                            mokuai.equals("guwubozhong") ||
                            mokuai.equals("yumishouge") ||
                            mokuai.equals("gaoliangshouge") ||
                            mokuai.equals("yumijieganhuantian") ||
                            mokuai.equals("gaoliangjieganhuantian") ||
                            mokuai.equals("dakun") ||
                            mokuai.equals("xuangengguanli") ||
                            mokuai.equals("youcai") || mokuai.equals("xiaomai_shh") ||
                            mokuai.equals("yumishouhuo_shh") ||
                            mokuai.equals("gaoliangshouhuo_shh") ||
                            mokuai.equals("yumijght_shh") ||
                            mokuai.equals("xuangengguanli_shh") ||
                            mokuai.equals("gaoliangjght_shh") ||
                            mokuai.equals("yumibozhong_shh") ||
                            mokuai.equals("xiaomaisfbz_shh") ||
                            mokuai.equals("gaoliangsfbz_shh")
                            ){
                        Intent iityb = new Intent(context, NongJiTongYongBanXinZhiJianActivity.class);
                        iityb.putExtra("vhcid", vid);
                        // zylx stays null when the constructor matched no branch. Every module
                        // accepted here has a constructor branch, so a work type is passed.
                        iityb.putExtra("zylx", zylx);
                        context.startActivity(iityb);
                    } else {
                        Toast.makeText(context, "选择的模块没有质检操作", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (i == R.id.item_nongji_chexinxi_dkbulu) {
            //获取权限
            SharedPreferences sharedPreferences = context.getSharedPreferences("quanxian_xshgms", Context.MODE_PRIVATE);
            String quanxian = sharedPreferences.getString("xzjb", null);
            if (quanxian.equals("农机手")) {
                Toast.makeText(context, "没有权限使用", Toast.LENGTH_LONG).show();
            } else {
                // Supplementary entry is refused when the card was opened from the all-vehicles
                // view, as marked by biaoZhi.
                if (biaoZhi.equals("allnongji")) {
                    Toast.makeText(context, "全部农机里面不能使用补录功能", Toast.LENGTH_SHORT).show();
                } else {
                    //获取质检数据
                    SharedPreferences share2 = context.getSharedPreferences("shebeifandzhijianf", Context.MODE_PRIVATE);
                    // Reads the saved inspection name and id, which default to empty strings, and
                    // passes them to the selection screen together with the "zj-bl" mode marker.
                    String zhijian2 = share2.getString("zhijian", "");
                    String zhijianid2 = share2.getString("zhijianid", "");
                    Intent intentdk = new Intent(context, XuanZeSheBeiorZhiJianActivity.class);
                    intentdk.putExtra("biaozhi", "zj-bl");
                    intentdk.putExtra("str", zhijian2);
                    intentdk.putExtra("strid", zhijianid2);
                    context.startActivity(intentdk);
                }
            }
        } else if (i == R.id.item_nongji_chexinxi_njzhijianjilu) {
            //获取权限
            SharedPreferences sharedPreferences = context.getSharedPreferences("quanxian_xshgms", Context.MODE_PRIVATE);
            String quanxian = sharedPreferences.getString("xzjb", null);
            if (quanxian.equals("农机手")) {
                Toast.makeText(context, "没有权限使用", Toast.LENGTH_LONG).show();
            } else {
                if (uid_rgzj.equals("")) {
                    Toast.makeText(context, "请登录人工质检账号", Toast.LENGTH_LONG).show();
                } else {
                    //作业表ID的不同
                    Intent intentjl = new Intent(context, ZhiJianXinJiLuLieBiaoActivity.class);
                    if (mokuai.equals("shensong")) {
                        intentjl.putExtra("lx", "1");
                        intentjl.putExtra("zuoye", "1");
                    } else if (mokuai.equals("shengen")) {
                        intentjl.putExtra("lx", "1");
                        intentjl.putExtra("zuoye", "8");
                    } else if (mokuai.equals("penyao") || mokuai.equals("yumifangzhi_shh") || mokuai.equals("gaoliangtftz_shh")) {
                        intentjl.putExtra("lx", "1");
                        intentjl.putExtra("zuoye", "2");
                    } else if (mokuai.equals("shouge") ||
                            mokuai.equals("yumibozhong") ||
                            mokuai.equals("guwubozhong") ||
                            mokuai.equals("yumishouge") ||
                            mokuai.equals("gaoliangshouge") ||
                            mokuai.equals("yumijieganhuantian") ||
                            mokuai.equals("gaoliangjieganhuantian") ||
                            mokuai.equals("dakun") ||
                            mokuai.equals("xuangengguanli") ||
                            mokuai.equals("youcai")||mokuai.equals("xiaomai_shh") ||
                            mokuai.equals("yumishouhuo_shh") ||
                            mokuai.equals("gaoliangshouhuo_shh") ||
                            mokuai.equals("yumijght_shh") ||
                            mokuai.equals("xuangengguanli_shh") ||
                            mokuai.equals("gaoliangjght_shh") ||
                            mokuai.equals("yumibozhong_shh") ||
                            mokuai.equals("xiaomaisfbz_shh") ||
                            mokuai.equals("gaoliangsfbz_shh")) {
                        intentjl.putExtra("lx", "1");
                        intentjl.putExtra("zuoye",zylx);
                    } else {
                        Toast.makeText(context, "选择的模块没有质检操作", Toast.LENGTH_LONG).show();
                        // An unmatched module returns early, so neither vhcid is added nor the
                        // record screen started.
                        return;
                    }
                    //传递车辆标识
                    intentjl.putExtra("vhcid", vid);
                    context.startActivity(intentjl);
                }
            }
        } else if (i == R.id.item_nongji_chexinxi_shipinzhibo) {
            //视频直播
            Intent intentspzb = new Intent(context, NongJiShiPinZhiBoActivity.class);
            // The IMEI is taken from static index 4, and the server URL loaded in the constructor
            // is passed along so the video screen knows which server to use.
            intentspzb.putExtra("imei", jingtai_lists.get(0).get(4));
            intentspzb.putExtra("url", fuwuqi_url);
            context.startActivity(intentspzb);
        } else if (i == R.id.item_nongji_chexinxi_fbmaddress) {
            // Reads the same live index 6 that getView displays. If an address is already present,
            // only a toast is shown; if it holds the placeholder, the host is asked through the
            // listener to resolve the location.
            String weizhi = dongtai_lists.get(0).get(6);
            if (!weizhi.equals("无")) {
                Toast.makeText(context, "位置已显示出来了", Toast.LENGTH_SHORT).show();
            } else {
                mListener.fanbianmaFun();
            }
        } else if (i == R.id.item_nongji_chexinxi_gongkuangchaxun) {
            //跳转作业工况查询
            Intent iigkcx = new Intent(context, GongKuangChaXunActivity.class);
            // Passes the vehicle id and the IMEI from static index 4, the same source the video
            // button uses.
            iigkcx.putExtra("vid", vid);
            //传递imei
            iigkcx.putExtra("imei", jingtai_lists.get(0).get(4));
            context.startActivity(iigkcx);
        }
    }

    /**
     * Cached view references created once per inflated card and stored as its tag.
     */
    class ViewHodler {

        //动态数据
        TextView dangqianshenduText, jinrimushuText;
        TextView zaixianText, lixianText;
        ImageView dianliangImage;
        TextView dianliangText;
        TextView lianxifangshiText;
        TextView shijianText, suduText;

        TextView accdianhuoText, accguanbiText;
        TextView weizhiText;
        Button bu_fbmwz;
        TextView jimuText, youliText;
        TextView wuliText;
        TextView nongjuleixingText;
        TextView likuanText,likuannameText;

        //静态车辆基础数据
        TextView hegeshenduText, lijianjuText,dijianjuText;

        //操作按钮
        Button button, bu_njzl, bu_dkbl, bu_njzjjl, bu_spzb, bu_gkcx;

        //隐藏的布局
        LinearLayout dbjLinear;
        //喷药使用
        LinearLayout linear;
        /**
         * Assigned only in the "penyao" module; in every other module these fields remain null and
         * are never touched.
         */
        TextView pysd,pyyspl,pysspl,pysjpl,pyzpl,pyzykf,pyclzj,pymzmc,pymsmc,pyzymj;

    }


    //位置反编码监听接口
    public interface MyNongJiCheXinXiListener {
        /**
         * Implemented by the host screen. The adapter calls it only from the location button, when
         * the live location still holds the placeholder value.
         */
        void fanbianmaFun();
    }
}
