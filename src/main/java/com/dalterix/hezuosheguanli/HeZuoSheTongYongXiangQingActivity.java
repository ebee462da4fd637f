/*
 * Shows one item's detail: title, time, text and an optional photo, all read from the Intent that
 * started it. The list screen calls putPhoto before startActivity to pass the bitmap through a
 * cache file, and onCreate decodes that file again. When no photo path is given, or the file can't
 * be decoded, a default drawable is shown instead.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeZuoSheTongYongXiangQingActivity extends Activity {
    private String chuan_title,chuan_text,chuan_time;
    private Bitmap chuan_bitmap;

    private ImageView blackImage;
    private TextView biaotiText;

    private TextView titleText,timeText,textText;
    private ImageView imageView;

    /**
     * Puts photo in ii for this screen: it is written as a JPEG at quality 100 to a cache file and
     * only the file's path is passed, as the bytes can be too big for an Intent. If the file can't
     * be written, no photo is passed.
     */
    static void putPhoto(Context context, Intent ii, Bitmap photo) {
        // The file name is fixed, so each call overwrites the photo written by the previous call.
        File file = new File(context.getCacheDir(), "photo.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // Set only after the file is written and closed, so a failed write leaves the Intent
            // without a "photo" extra.
            ii.putExtra("photo", file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hezuoshetongyongxiangqing);

        Intent ii = this.getIntent();
        chuan_title = ii.getStringExtra("title");
        chuan_text = ii.getStringExtra("text");
        chuan_time = ii.getStringExtra("time");
        // decodeFile also yields null when the file is missing or isn't an image, which leads to
        // the same default image as having no extra at all.
        if(ii.hasExtra("photo")){
            // Rebuilds the bitmap from the JPEG file the list screen wrote.
            chuan_bitmap = BitmapFactory.decodeFile(ii.getStringExtra("photo"));
        }
        else chuan_bitmap = null;


        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("详情");

        blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        titleText = (TextView)findViewById(R.id.hezuoshetongyongxiangqing_title);
        timeText = (TextView)findViewById(R.id.hezuoshetongyongxiangqing_time);
        textText = (TextView)findViewById(R.id.hezuoshetongyongxiangqing_text);
        imageView = (ImageView)findViewById(R.id.hezuoshetongyongxiangqing_image);


        titleText.setText(chuan_title);
        timeText.setText(chuan_time);
        textText.setText(chuan_text);
        // A null bitmap falls back to the moren2 drawable, so the image area is never left empty.
        if(chuan_bitmap == null)
            imageView.setBackgroundResource(R.drawable.moren2);
        else
            imageView.setBackground(new BitmapDrawable(chuan_bitmap));
    }
}
