/*
 * Shows a fixed four-row menu for supplementary entry ("bulu") and sends each tapped row to
 * another screen. During creation it builds one batch id from Serial.generateSerial() followed by
 * the logged-in user's id, which is read from the "login_success" preferences. Rows 0 and 1 pass
 * that id as "dkid", with "biaozhi" set to "bulu", to the online and offline map screens. Rows 2
 * and 3 open DiKuaiBuLuXuanIDActivity with "data" set to "mushu" or "zhichi", and that value
 * decides which cache screen it opens later.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiLieBiaoOneBaseAdapter;
import com.torrolor.other.Serial;

import java.util.ArrayList;
import java.util.List;

public class DiKuaiBuLuShouYeActivity extends Activity implements OnItemClickListener
    {

        private TextView biaotiText;
        private ImageView blackImage;

        private ProgressBar proBar;
        private ListView mListView;
        private List<String> mList;
        private NongJiLieBiaoOneBaseAdapter mAdapter;

        /**
         * Batch id built once per onCreate, so every row 0 or row 1 tap during this screen's
         * lifetime passes the same value.
         */
        private String zhDkid;

        @Override
        protected void onCreate( Bundle savedInstanceState )
            {
                // requestWindowFeature has to run before setContentView or the platform throws;
                // the layout draws its own title bar instead.
                requestWindowFeature( Window.FEATURE_NO_TITLE );
                super.onCreate( savedInstanceState );
                setContentView( R.layout.fujindikuaidata );

                biaotiText = (TextView) findViewById( R.id.biaoti_title );
                biaotiText.setText( "地块补录功能" );

                blackImage = (ImageView) findViewById( R.id.biaoti_titleblack_image );
                // The back arrow only finishes this screen and returns to the previous one.
                blackImage.setOnClickListener( new OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                            {
                                finish();
                            }
                    } );

                proBar = (ProgressBar) findViewById( R.id.fujindikuaidata_probar );

                mListView = (ListView) findViewById( R.id.fujindikuaidata_listview );
                mListView.setOnItemClickListener( this );
                // The order of these adds fixes the positions the switch in onItemClick relies on:
                // 0 online, 1 offline, 2 mushu cache, 3 zhichi cache. Reordering the rows here
                // needs a matching change there.
                mList = new ArrayList<String>();
                mList.add( "在线补录质检" );
                mList.add( "离线补录质检" );
                mList.add( "亩数和剖面坑缓存列表" );
                mList.add( "直尺五区五点缓存列表" );

                mAdapter = new NongJiLieBiaoOneBaseAdapter( this, mList );
                mListView.setAdapter( mAdapter );

                // The rows are static, so the progress bar of the shared layout is hidden at once.
                proBar.setVisibility( View.GONE );
                mListView.setVisibility( View.VISIBLE );

                // 获取登陆用户的userid
                SharedPreferences share = getSharedPreferences( "login_success", Context.MODE_PRIVATE );
                // With no stored user id the empty default applies, and the batch id is just the
                // serial.
                String uStr = share.getString( "userid", "" );
                // 生成作业批次号
                String ss = Serial.generateSerial();
                // 最后的作业的批次号是 批次号+userid。
                zhDkid = ss + uStr;

            }

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // Positions map one-to-one onto mList entries; any position outside 0–3 falls
                // through with no action.
                switch ( position )
                    {
                    case 0:
                        Intent ii_zaixian = new Intent( this, WeiZhiJianDiTuActivity.class );
                        ii_zaixian.putExtra( "dkid", zhDkid );
                        ii_zaixian.putExtra( "biaozhi", "bulu" );
                        startActivity( ii_zaixian );
                        break;
                    case 1:
                        Intent ii_lixian = new Intent( this, LiXianZhiJianDiTuActivity.class );
                        ii_lixian.putExtra( "dkid", zhDkid );
                        ii_lixian.putExtra( "biaozhi", "bulu" );
                        startActivity( ii_lixian );
                        break;
                    case 2:

                        // Rows 2 and 3 send no dkid; the selection screen reads the stored parcel
                        // ids on its own.
                        Intent ii_huancun = new Intent( this, DiKuaiBuLuXuanIDActivity.class );
                        ii_huancun.putExtra( "data", "mushu" );
                        startActivity( ii_huancun );

                        break;
                    case 3:
                        Intent ii_zhichihuancun = new Intent( this, DiKuaiBuLuXuanIDActivity.class );
                        ii_zhichihuancun.putExtra( "data", "zhichi" );
                        startActivity( ii_zhichihuancun );

                        break;
                    }

            }

    }
