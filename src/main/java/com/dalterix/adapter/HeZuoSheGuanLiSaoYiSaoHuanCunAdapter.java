/*
 * Binds a list of comma-joined strings to list rows, each showing four fields and an upload
 * button. getView reuses recycled rows through a holder kept in the view tag, splits the entry,
 * and turns the action code "1" or "2" into text. Rows whose status field equals "已上传" hide the
 * button. Other rows show it, and a click passes the row position to the listener given to the
 * constructor, which does the actual upload.
 */
package com.dalterix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class HeZuoSheGuanLiSaoYiSaoHuanCunAdapter extends BaseAdapter {


    private Context mContext;
    private List<String> dataList;
    private MyHZSGLSYSHCLBListener mListener;

    public HeZuoSheGuanLiSaoYiSaoHuanCunAdapter(Context mContext, List<String> dataList, MyHZSGLSYSHCLBListener mListener) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows its slot, not its entry, when the list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewH;
        // The first bind of a row inflates it and caches its child lookups in a holder. Later
        // binds of the recycled row read the holder back from the tag instead of calling
        // findViewById again.
        if (convertView == null) {
            viewH = new ViewHodler();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_hzsglsyshuancunliebiao, null);
            viewH.imeiText = (TextView) convertView.findViewById(R.id.item_hzsglsyshuancunliebiao_smjg);
            viewH.sctimeText = (TextView) convertView.findViewById(R.id.item_hzsglsyshuancunliebiao_smsj);
            viewH.scnrText = (TextView) convertView.findViewById(R.id.item_hzsglsyshuancunliebiao_jxcz);
            viewH.scztText = (TextView) convertView.findViewById(R.id.item_hzsglsyshuancunliebiao_czjg);
            viewH.uploadBu = convertView.findViewById(R.id.item_hzsglsyshuancunliebiao_uploadBu);
            convertView.setTag(viewH);
        } else {
            viewH = (ViewHodler) convertView.getTag();
        }

        // Entry format: scan result, time, action code, upload status
        String[] arr = dataList.get(position).split(",");
        // Each entry needs at least four comma-separated fields, or arr[1] to arr[3] throws
        // ArrayIndexOutOfBoundsException. For example, "A1,10:00,2,x" shows A1, the 交车 action text
        // and a visible button.
        viewH.imeiText.setText(arr[0]);
        viewH.sctimeText.setText("操作时间:" + arr[1]);
        // Codes other than "1" or "2" set no text, so a recycled row keeps whatever action text it
        // showed before.
        if (arr[2].equals("1")) {
            viewH.scnrText.setText("操作动作:开车");
        } else if (arr[2].equals("2")) {
            viewH.scnrText.setText("操作动作:交车");
        }
        viewH.scztText.setText("上传状态:" + arr[3]);


        // The status must match exactly. Both branches set the visibility, so a recycled row never
        // carries over the button state of its previous entry.
        if (arr[3].equals("已上传")) {
            viewH.uploadBu.setVisibility(View.GONE);
        } else {
            viewH.uploadBu.setVisibility(View.VISIBLE);
            // Each bind installs a new listener that captures this call's final position,
            // replacing the one from the row's earlier position.
            viewH.uploadBu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.uploadData(position);
                }
            });
        }


        return convertView;
    }

    class ViewHodler {
        TextView imeiText, sctimeText, scnrText, scztText;
        Button uploadBu;
    }

    /**
     * Implemented by the host, which receives the index into dataList of the row whose upload
     * button was pressed.
     */
    public interface MyHZSGLSYSHCLBListener {
        void uploadData(int position);
    }
}
