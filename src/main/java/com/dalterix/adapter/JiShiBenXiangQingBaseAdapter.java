/*
 * Builds the rows of an adapter-backed list that shows one record's details: a recipient section
 * always, then optional content, attachment and accounting sections. The constructor stores the
 * data and counts how many header or body rows the optional sections add. getCount adds that count
 * to one row per recipient, attachment and accounting entry, plus the first header. getView maps
 * each position back to a section and an index within the matching list, then inflates the layout
 * for that row. Tapping an attachment's image passes that attachment's index to the listener
 * supplied by the caller.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

// 记事本详情数据适配器
public class JiShiBenXiangQingBaseAdapter extends BaseAdapter {

    /**
     * Receives attachment image taps. Every attachment row calls it on click, so a null listener
     * throws NullPointerException as soon as such an image is tapped.
     */
    private MyJiZhangXiangQingListener mListener;

    /**
     * Callback for opening an attachment. The int is the zero-based index into the attachment
     * list, not the row position, and the same index is used for the bitmap list.
     */
    public interface MyJiZhangXiangQingListener {
        void chakanphotoFun(int position);
    }

    private Context mContext;
    /**
     * Each inner list holds the recipient name at index 0 and a status string at index 1. getView
     * reads both without checks, so every entry needs at least two elements.
     */
    private List<List<String>> jsrList; // 接收人集合
    /**
     * Must not be null, because the constructor and getView call equals on it. An empty string
     * drops both the content header row and the text row.
     */
    private String neirongStr; // 内容
    /**
     * Shown beside every recipient name; all recipient rows show the same text.
     */
    private String fbtime; // 接收状态时间
    /**
     * Each inner list holds the attachment name at index 0. The exact name "照片" selects image
     * display, and any other name selects the fixed shengyin icon.
     */
    private List<List<String>> fujianList; // 附件集合
    /**
     * Matched to the attachment list by index. It may be shorter than that list or hold nulls; a
     * photo attachment with no bitmap there falls back to the moren drawable.
     */
    private List<Bitmap> fujianZPList; // 附件照片列表
    /**
     * Each inner list holds text for the jizhangkemu view at index 0 and for the
     * jizhangjineshuliang view at index 1.
     */
    private List<List<String>> jizhangList; // 记账集合

    /**
     * Extra section rows beyond the per-item rows: 2 for content (header plus text), 1 for the
     * attachment header and 1 for the accounting header, so 0 to 4. It is only written in the
     * constructor.
     */
    private int num = 0;

    /**
     * The content string and all three lists are used right away, so a null among them throws
     * NullPointerException here. The references are stored, not copied, so later changes to the
     * lists change what getView reads, but num is not recounted.
     */
    public JiShiBenXiangQingBaseAdapter(Context mContext,
                                        List<List<String>> jsrList, String neirongStr, String fbtime,
                                        List<List<String>> fujianList, List<Bitmap> fujianZPList,
                                        List<List<String>> jizhangList,MyJiZhangXiangQingListener mListener) {
        super();
        this.mContext = mContext;
        this.jsrList = jsrList;
        this.neirongStr = neirongStr;
        this.fbtime = fbtime;
        this.fujianList = fujianList;
        this.fujianZPList = fujianZPList;
        this.jizhangList = jizhangList;
        this.mListener = mListener;

        // Content takes two rows, its header and the text itself; each non-empty list adds only
        // its header here, because its entries are counted in getCount.
        if (!neirongStr.equals("")) {
            num += 2;
        }
        if (fujianList.size() != 0) {
            num++;
        }
        if (jizhangList.size() != 0) {
            num++;
        }
    }

    /**
     * Example: 2 recipients, content present, 3 attachments and 1 accounting entry give num = 4
     * and 1 + 2 + 3 + 1 + 4 = 11 rows.
     */
    @Override
    public int getCount() {
        return 1 + jsrList.size() + fujianList.size() + jizhangList.size()
                + num;
    }

    /**
     * Rows are not backed by item objects, so every position returns an empty string.
     */
    @Override
    public Object getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 is the recipient header, and positions 1 to jsrList.size() are recipients. Every
     * later position is resolved by the branch that matches which optional sections exist, because
     * each combination shifts where the attachment and accounting sections start. Each branch
     * inflates a fresh row from its layout with no parent and assigns it to convertView.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // One title layout serves every section header; only the label differs.
        if (position == 0) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_jishibenxiangqing_biaoti, null);
            TextView textjsrbiaoti = convertView
                    .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
            textjsrbiaoti.setText("接收人");
        } else if (position > 0 && position < jsrList.size() + 1) {
            // Recipient rows are offset by one for the header, so position 1 reads jsrList index
            // 0.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_jishibenxiangqing_jsr, null);
            TextView textName = (TextView) convertView
                    .findViewById(R.id.item_jishibenxiangqing_jsrname);
            TextView textTimeZt = (TextView) convertView
                    .findViewById(R.id.item_jishibenxiangqing_jsrtimezt);
            textName.setText(jsrList.get(position - 1).get(0));
            textTimeZt.setText(fbtime);
            // The status picks the name's background: "已处理" gives yuanjiao_biankuang_qingse, "已审核"
            // gives yuanjiao_biankuang_juhuangs, and anything else gives
            // yuanjiao_biankuang_qianhuise. The comparison is exact, so a status with extra spaces
            // falls to the last case.
            if (jsrList.get(position - 1).get(1).equals("已处理")) {
                textName.setBackgroundResource(R.drawable.yuanjiao_biankuang_qingse);
            } else if (jsrList.get(position - 1).get(1).equals("已审核")) {
                textName.setBackgroundResource(R.drawable.yuanjiao_biankuang_juhuangs);
            } else {
                textName.setBackgroundResource(R.drawable.yuanjiao_biankuang_qianhuise);
            }
        } else {
            // The branches below test the same three conditions the constructor used to build num,
            // so the offsets here stay in step with getCount. Each combination has its own fixed
            // position for each section header.
            if (neirongStr.equals("") && fujianList.size() == 0
                    && jizhangList.size() == 0) {

            } else if (!neirongStr.equals("") && fujianList.size() == 0
                    && jizhangList.size() == 0) {
                // Content only: position jsrList.size() + 1 is the header, and the one remaining
                // position, jsrList.size() + 2, is the text.
                if (position == jsrList.size() + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("内容");
                } else {
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_jishibenxiangqing_neirong, null);
                    TextView textNeiRong = convertView
                            .findViewById(R.id.item_jishibenxiangqing_neirongtext);
                    textNeiRong.setText(neirongStr);
                }
            } else if (!neirongStr.equals("") && fujianList.size() != 0
                    && jizhangList.size() == 0) {
                // Content and attachments: the content header is at jsrList.size() + 1, the text
                // at + 2 and the attachment header at + 3, followed by one row per attachment.
                if (position == jsrList.size() + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("内容");
                } else if (position == jsrList.size() + 2) {
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_jishibenxiangqing_neirong, null);
                    TextView textNeiRong = convertView
                            .findViewById(R.id.item_jishibenxiangqing_neirongtext);
                    textNeiRong.setText(neirongStr);
                } else if (position == jsrList.size() + 3) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("附件");
                } else {
                    // The attachment index is position - jsrList.size() - 4. With 1 recipient, the
                    // first attachment row is at position 5 and reads index 0.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_fujian, null);

                    final TextView textfjname = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
                    ImageView imagefj = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
                    textfjname.setText(fujianList.get(
                            position - jsrList.size() - 3 - 1).get(0));

                    // A photo ("照片") with a non-null bitmap at the same index shows that bitmap. A
                    // photo whose bitmap is missing shows moren, whether the bitmap list is too
                    // short or the entry is null. Any other name shows shengyin, whatever the
                    // bitmap list holds. Each attachment branch below repeats this choice with its
                    // own index.
                    if ((position - jsrList.size() - 3 - 1) < fujianZPList
                            .size()) {
                        if (fujianZPList.get(position - jsrList.size() - 3 - 1) != null) {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj
                                        .setImageBitmap(fujianZPList
                                                .get(position - jsrList.size()
                                                        - 3 - 1));
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        } else {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj.setImageResource(R.drawable.moren);
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        }
                    } else {
                        if (textfjname.getText().toString().equals("照片")) {
                            imagefj.setImageResource(R.drawable.moren);
                        } else {
                            imagefj.setImageResource(R.drawable.shengyin);
                        }
                    }

                    // position is final so the click handler can work out the same attachment
                    // index later. The listener is also called for attachments that are not
                    // photos.
                    imagefj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.chakanphotoFun(position - jsrList.size() - 3 - 1);
                        }
                    });
                }
            } else if (!neirongStr.equals("") && fujianList.size() == 0
                    && jizhangList.size() != 0) {
                // Content and accounting: the first three offsets match the
                // content-with-attachments case, but the row at jsrList.size() + 3 is the
                // accounting header.
                if (position == jsrList.size() + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("内容");
                } else if (position == jsrList.size() + 2) {
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_jishibenxiangqing_neirong, null);
                    TextView textNeiRong = convertView
                            .findViewById(R.id.item_jishibenxiangqing_neirongtext);
                    textNeiRong.setText(neirongStr);
                } else if (position == jsrList.size() + 3) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("记账");
                } else {
                    // The accounting index is position - jsrList.size() - 4, the same arithmetic
                    // used for attachments when content comes before them.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_jizhang, null);
                    TextView textjzkemu = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
                    TextView textjzjine = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
                    textjzkemu.setText(jizhangList.get(
                            position - jsrList.size() - 3 - 1).get(0));
                    textjzjine.setText(jizhangList.get(
                            position - jsrList.size() - 3 - 1).get(1));
                }
            } else if (neirongStr.equals("") && fujianList.size() != 0
                    && jizhangList.size() == 0) {
                // Attachments only: the header comes right after the recipients, so the attachment
                // index is position - jsrList.size() - 2.
                if (position == jsrList.size() + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("附件");
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_fujian, null);
                    final TextView textfjname = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
                    ImageView imagefj = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
                    textfjname.setText(fujianList.get(
                            position - jsrList.size() - 1 - 1).get(0));
                    if ((position - jsrList.size() - 1 - 1) < fujianZPList
                            .size()) {
                        if (fujianZPList.get(position - jsrList.size() - 1 - 1) != null) {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj.setImageBitmap(fujianZPList
                                        .get(position - jsrList.size() - 1 - 1));
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        } else {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj.setImageResource(R.drawable.moren);
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        }
                    } else {
                        if (textfjname.getText().toString().equals("照片")) {
                            imagefj.setImageResource(R.drawable.moren);
                        } else {
                            imagefj.setImageResource(R.drawable.shengyin);
                        }
                    }

                    imagefj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.chakanphotoFun(position - jsrList.size() - 1 - 1);
                        }
                    });
                }
            } else if (neirongStr.equals("") && fujianList.size() != 0
                    && jizhangList.size() != 0) {
                // Attachments then accounting, with no content. Example with 2 recipients and 3
                // attachments: the attachment header is at 3, attachments are at 4 to 6 (indexes 0
                // to 2), the accounting header is at 7 and accounting rows start at 8.
                if (position == jsrList.size() + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("附件");
                } else if (position > jsrList.size() + 1
                        && position < jsrList.size() + 1 + fujianList.size()
                        + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_fujian, null);

                    final TextView textfjname = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
                    ImageView imagefj = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
                    textfjname.setText(fujianList.get(
                            position - jsrList.size() - 1 - 1).get(0));

                    if ((position - jsrList.size() - 1 - 1) < fujianZPList
                            .size()) {
                        if (fujianZPList.get(position - jsrList.size() - 1 - 1) != null) {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj.setImageBitmap(fujianZPList
                                        .get(position - jsrList.size() - 1 - 1));
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        } else {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj.setImageResource(R.drawable.moren);
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        }
                    } else {
                        if (textfjname.getText().toString().equals("照片")) {
                            imagefj.setImageResource(R.drawable.moren);
                        } else {
                            imagefj.setImageResource(R.drawable.shengyin);
                        }
                    }
                    imagefj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.chakanphotoFun(position - jsrList.size() - 1 - 1);
                        }
                    });
                } else if (position == jsrList.size() + 1 + fujianList.size()
                        + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("记账");
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_jizhang, null);
                    TextView textjzkemu = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
                    TextView textjzjine = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
                    // The accounting header is at jsrList.size() + fujianList.size() + 2, so
                    // subtracting that and one more gives index 0 for the first accounting row.
                    // Row 8 in the example reads index 0.
                    textjzkemu.setText(jizhangList.get(
                            position - (jsrList.size() + 1 + fujianList.size() + 1)
                                    - 1).get(0));
                    textjzjine.setText(jizhangList.get(
                            position - (jsrList.size() + 1 + fujianList.size() + 1)
                                    - 1).get(1));
                }
            } else if (!neirongStr.equals("") && fujianList.size() != 0
                    && jizhangList.size() != 0) {
                // All three sections: content header and text at + 1 and + 2, the attachment
                // header at + 3, attachments up to + 3 + fujianList.size(), the accounting header
                // one past that, then accounting rows. In the 11-row example from getCount,
                // attachments are at positions 6 to 8, the accounting header is at 9 and the
                // single entry is at 10.
                if (position == jsrList.size() + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("内容");
                } else if (position == jsrList.size() + 2) {
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_jishibenxiangqing_neirong, null);
                    TextView textNeiRong = convertView
                            .findViewById(R.id.item_jishibenxiangqing_neirongtext);
                    textNeiRong.setText(neirongStr);
                } else if (position == jsrList.size() + 3) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("附件");
                } else if (position > jsrList.size() + 3
                        && position < jsrList.size() + 3 + fujianList.size()
                        + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_fujian, null);
                    final TextView textfjname = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
                    ImageView imagefj = convertView
                            .findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
                    // The attachment index is position - (jsrList.size() + 3) - 1, so position 6
                    // in the 11-row example maps to index 0.
                    textfjname.setText(fujianList.get(
                            position - (jsrList.size() + 3) - 1).get(0));

                    if ((position - (jsrList.size() + 3) - 1) < fujianZPList
                            .size()) {
                        if (fujianZPList.get(position - (jsrList.size() + 3) - 1) != null) {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj.setImageBitmap(fujianZPList
                                        .get(position - (jsrList.size() + 3) - 1));
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        } else {
                            if (textfjname.getText().toString().equals("照片")) {
                                imagefj.setImageResource(R.drawable.moren);
                            } else {
                                imagefj.setImageResource(R.drawable.shengyin);
                            }
                        }
                    } else {
                        if (textfjname.getText().toString().equals("照片")) {
                            imagefj.setImageResource(R.drawable.moren);
                        } else {
                            imagefj.setImageResource(R.drawable.shengyin);
                        }
                    }
                    imagefj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.chakanphotoFun(position - (jsrList.size() + 3) - 1);
                        }
                    });
                } else if (position == jsrList.size() + 3 + fujianList.size()
                        + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("记账");
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_jizhang, null);
                    TextView textjzkemu = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
                    TextView textjzjine = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
                    // The index is position minus the accounting header position minus one, so
                    // position 10 in the 11-row example reads index 0.
                    textjzkemu.setText(jizhangList.get(
                            position - (jsrList.size() + 3 + fujianList.size() + 1)
                                    - 1).get(0));
                    textjzjine.setText(jizhangList.get(
                            position - (jsrList.size() + 3 + fujianList.size() + 1)
                                    - 1).get(1));
                }
            } else if (neirongStr.equals("") && fujianList.size() == 0
                    && jizhangList.size() != 0) {
                // Accounting only: the header comes right after the recipients, and the entry
                // index is position - jsrList.size() - 2.
                if (position == jsrList.size() + 1) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_biaoti, null);
                    TextView textjsrbiaoti = convertView
                            .findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
                    textjsrbiaoti.setText("记账");
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_jishibenxiangqing_jizhang, null);
                    TextView textjzkemu = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
                    TextView textjzjine = convertView
                            .findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
                    textjzkemu.setText(jizhangList.get(
                            position - jsrList.size() - 1 - 1).get(0));
                    textjzjine.setText(jizhangList.get(
                            position - jsrList.size() - 1 - 1).get(1));
                }
            }
        }
        // Every position below getCount reaches a branch that inflates a row, so the view returned
        // here is always a newly inflated one.
        return convertView;
    }

}
