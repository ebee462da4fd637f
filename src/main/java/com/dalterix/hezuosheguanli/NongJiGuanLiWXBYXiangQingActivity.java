/*
 * A screen that only inflates its layout, sets the title text and closes when the title bar's back
 * image is tapped; it reads no intent data and makes no request.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

public class NongJiGuanLiWXBYXiangQingActivity extends Activity {
    private TextView biaotiText;
    private ImageView blackImage;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This call has to come before setContentView, or Android throws once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nongjiguanliwxbyxiangqing);
        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("维修详情");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
