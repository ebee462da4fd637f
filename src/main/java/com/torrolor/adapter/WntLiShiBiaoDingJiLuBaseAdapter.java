/*
 * Binds each inner list of strings to a row showing a time and, for channels a and b, an empty
 * value, a full value and their difference. Tapping a row's button runs onClick, which reads the
 * row position from the button's tag and checks both differences against 20. For the channels that
 * pass, it stores the values as four-digit uppercase hex in shared fields, with a flag of "ab",
 * "a" or "b". showKouLingDialog then asks for a passphrase and matches it against the list saved
 * in preferences. On a match it opens WntKongManZhiJieGuoActivity with the flag and the fields the
 * flag names.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.other.IntShort;
import com.torrolor.other.WntKouLingDialog;
import com.torrolor.shengnongji.mokuai.wnt.WntKongManZhiJieGuoActivity;

import java.util.List;

/**
 * 空满差值数据界面适配器类
 */
public class WntLiShiBiaoDingJiLuBaseAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<List<String>> mList;
    /**
     * Set by onClick to "ab", "a" or "b" before the dialog opens, and read by the confirm handler
     * to choose which extras go into the Intent.
     */
    private String biaoZhiStr;
    /**
     * Each click overwrites only the picked channel's pair, so the other pair may keep an older
     * value, but only the pair named by the flag is sent.
     */
    private String konga,mana,kongb,manb;//a空值,a满值,b空值,b满值

    class ViewHodler{
        TextView text_time,text_konga,text_mana,text_chaa;
        TextView text_kongb,text_manb,text_chab;
        TextView text_button;
    }

    public WntLiShiBiaoDingJiLuBaseAdapter(Context mContext, List<List<String>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        // A new row is inflated and its eight views looked up once; a recycled row reuses the
        // holder stored in its tag.
        if(convertView == null){
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wntlishibiaodingjilu, null);

            viewHodler.text_time = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_time);
            viewHodler.text_konga = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_kongacundang);
            viewHodler.text_mana = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_manacundang);
            viewHodler.text_chaa = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_kongmanchaacundang);
            viewHodler.text_kongb = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_kongbcundang);
            viewHodler.text_manb = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_manbcundang);
            viewHodler.text_chab = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_kongmanchabcundang);
            viewHodler.text_button = (TextView) convertView.findViewById(R.id.item_wntlishibiaodingjilu_fuzhidaodangqianliju);

            convertView.setTag(viewHodler);
        }else{
            viewHodler = (ViewHodler) convertView.getTag();
        }

        // The tag is reset on every bind because a recycled row may now show another position;
        // onClick reads it back as the row index.
        viewHodler.text_button.setTag(position);
        viewHodler.text_button.setOnClickListener(this);

        // Each inner list must hold at least seven strings: time, then empty, full and difference
        // for a, then the same three for b.
        viewHodler.text_time.setText(mList.get(position).get(0));
        viewHodler.text_konga.setText(mList.get(position).get(1));
        viewHodler.text_mana.setText(mList.get(position).get(2));
        viewHodler.text_chaa.setText(mList.get(position).get(3));
        viewHodler.text_kongb.setText(mList.get(position).get(4));
        viewHodler.text_manb.setText(mList.get(position).get(5));
        viewHodler.text_chab.setText(mList.get(position).get(6));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer boxed in getView, so unboxing gives the row index directly.
        int tt = (int) v.getTag();

        // Both differences must parse as decimal ints, or parseInt throws NumberFormatException
        // before any check runs.
        int chaa = Integer.parseInt(mList.get(tt).get(3));
        int chab = Integer.parseInt(mList.get(tt).get(6));

        int chaa_j = Math.abs(chaa);
        int chab_j = Math.abs(chab);

        // Only absolute values count, so -25 passes like 25; when both are under 20 nothing is
        // stored and no dialog is shown.
        if(chaa_j < 20 && chab_j < 20){
            Toast.makeText(mContext,"空满差绝对值不能小于20",Toast.LENGTH_SHORT).show();
            return;
        }
        // Once the both-under-20 case has returned, exactly one of the three branches runs; for
        // example differences -25 and 10 select "a".
        if((chaa_j >= 20) && (chab_j >= 20)){//a和b都不小于20
            biaoZhiStr = "ab";

            // Each value is parsed as a decimal int, passed through IntShort.short2Int, turned
            // into lowercase hex and padded to four uppercase digits.
            konga = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(1)))));
            mana = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(2)))));

            kongb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(4)))));
            manb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(5)))));
        }
        if((chaa_j >= 20) && (chab_j < 20)){//a不小于20,b小于20
            biaoZhiStr = "a";

            konga = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(1)))));
            mana = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(2)))));
        }
        if((chaa_j < 20) && (chab_j >= 20)){//a小于20,b不小于20
            biaoZhiStr = "b";

            kongb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(4)))));
            manb = judgeHasSiWei(Integer.toHexString(IntShort.short2Int(Integer.parseInt(mList.get(tt).get(5)))));
        }
        showKouLingDialog();
    }

    //显示口令对话框
    private void showKouLingDialog(){
        final WntKouLingDialog dialog = new WntKouLingDialog(mContext);
        // The EditText is fetched before the listeners are set so the confirm handler can read
        // what was typed.
        final EditText edit_kou = dialog.getEditKouLing();
        dialog.setOnPositiveListener(new View.OnClickListener() {//确定按钮
            @Override
            public void onClick(View v) {
                String ss = edit_kou.getText().toString();
                // Empty input, spaces and newlines are each rejected with their own message before
                // the stored list is read.
                if(ss.length() == 0){
                    Toast.makeText(mContext,"口令不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(ss.contains(" ")){
                    Toast.makeText(mContext,"口令不能有空格",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(ss.contains("\n")){
                    Toast.makeText(mContext,"口令不能换行",Toast.LENGTH_SHORT).show();
                    return;
                }
                //验证是否输入了正确的口令
                SharedPreferences share = mContext.getSharedPreferences("wnt_kouling",mContext.MODE_PRIVATE);
                // With nothing saved the default is an empty string, which matchesKouLing treats
                // as having no entries, so no input matches.
                String res = share.getString("kouling","");
                if(!matchesKouLing(res, ss)){
                    Toast.makeText(mContext,"口令不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                //跳转到结果界面
                Intent inte_jieguo = new Intent(mContext, WntKongManZhiJieGuoActivity.class);
                inte_jieguo.putExtra("biaozhistr",biaoZhiStr);
                // Only the channels named by the flag are added; the result screen can use
                // biaozhistr to know which extras exist.
                if(biaoZhiStr.equals("ab")){//a和b都有数据
                    inte_jieguo.putExtra("mana",mana);
                    inte_jieguo.putExtra("manb",manb);
                    inte_jieguo.putExtra("konga",konga);
                    inte_jieguo.putExtra("kongb",kongb);
                }else if(biaoZhiStr.equals("a")){//a有数据,b没有数据
                    inte_jieguo.putExtra("mana",mana);
                    inte_jieguo.putExtra("konga",konga);
                }else if(biaoZhiStr.equals("b")){
                    inte_jieguo.putExtra("manb",manb);
                    inte_jieguo.putExtra("kongb",kongb);
                }
                mContext.startActivity(inte_jieguo);
                // The dialog closes only after the activity is started; a failed check returns
                // early and leaves it open for another try.
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {//取消按钮
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //判断输入的口令是否与存储的某个口令完全一致
    private boolean matchesKouLing(String res, String ss){
        // Splits the stored string on runs of whitespace and looks for an exact, case-sensitive
        // token; the length check skips the empty first token that leading whitespace produces.
        // For example, stored "abc  def" with input "def" returns true.
        for(String k : res.split("\\s+")){
            if(k.length() > 0 && k.equals(ss)){
                return true;
            }
        }
        return false;
    }

    //给数值补四位
    private String judgeHasSiWei(String a){
        String bzString = "0000";
        // Hex digits are ASCII, so the byte count equals the character count; lengths 1 to 4 get
        // leading zeros, for example "1a" becomes "001A" and "ff00" becomes "FF00".
        byte[] bb = a.getBytes();
        switch(bb.length){
            case 1:
                bzString = "000"+a;
                break;
            case 2:
                bzString = "00"+a;
                break;
            case 3:
                bzString = "0"+a;
                break;
            case 4:
                bzString = a;
                break;
        }
        return bzString.toUpperCase();
    }
}
