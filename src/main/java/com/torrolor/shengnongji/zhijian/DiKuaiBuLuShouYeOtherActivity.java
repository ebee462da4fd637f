/*
 * Shows a three-row supplementary-entry menu for the other farm operations. Its onCreate builds
 * the same batch id as DiKuaiBuLuShouYeActivity: a serial followed by the user id from
 * "login_success". Rows 0 and 1 pass that id plus "biaozhi"="bulu" to the online and offline map
 * screens. Row 2 opens a cache-selection screen, and it picks that screen from the operation type
 * stored under "mokuai" in the "mokuai" preferences. This row sends no extras and does not use the
 * batch id.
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
import com.torrolor.shengnongji.bozhongzjhebulu.BoZhongBuLuXuanIDActivity;
import com.torrolor.shengnongji.jieganhuantianzjhebulu.JieGanHuanTianBuLuXuanIDActivity;
import com.torrolor.shengnongji.jixieshouhuozjhebulu.jiXieShouHuoBuLuXuanIDActivity;
import com.torrolor.shengnongji.tongzhizjhebulu.TongZhiBuLuXuanIDActivity;

import java.util.ArrayList;
import java.util.List;

//其他农事作业的的地块补录功能的页面
public class DiKuaiBuLuShouYeOtherActivity extends Activity implements OnItemClickListener
    {

        private TextView biaotiText;
        private ImageView blackImage;

        private ProgressBar proBar;
        private ListView mListView;
        private List<String> mList;
        private NongJiLieBiaoOneBaseAdapter mAdapter;

        /**
         * Fixed once in onCreate and shared by rows 0 and 1 for the whole lifetime of this screen.
         */
        private String zhDkid;

        @Override
        protected void onCreate( Bundle savedInstanceState )
            {
                // Has to come before setContentView; the layout brings its own title bar.
                requestWindowFeature( Window.FEATURE_NO_TITLE );
                super.onCreate( savedInstanceState );
                setContentView( R.layout.fujindikuaidata );

                biaotiText = (TextView) findViewById( R.id.biaoti_title );
                biaotiText.setText( "地块补录功能" );

                blackImage = (ImageView) findViewById( R.id.biaoti_titleblack_image );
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
                // Add order defines the positions handled in onItemClick: 0 online, 1 offline, 2
                // cache list.
                mList = new ArrayList<String>();
                mList.add( "在线补录质检" );
                mList.add( "离线补录质检" );
                mList.add( "缓存列表" );

                mAdapter = new NongJiLieBiaoOneBaseAdapter( this, mList );
                mListView.setAdapter( mAdapter );

                proBar.setVisibility( View.GONE );
                mListView.setVisibility( View.VISIBLE );

                // 获取登陆用户的userid
                SharedPreferences share = getSharedPreferences( "login_success", Context.MODE_PRIVATE );
                // An empty default when no user is logged in, which leaves the batch id as the
                // serial alone.
                String uStr = share.getString( "userid", "" );
                // 生成作业批次号
                String ss = Serial.generateSerial();
                // 最后的作业的批次号是 批次号+userid。
                zhDkid = ss + uStr;

            }

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // Positions above 2 match no case and do nothing.
                switch ( position )
                    {
                    case 0:
                        // Rows 0 and 1 target the same screens as the four-row menu and pass the
                        // same extras.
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
                        // 缓存列表 --。
                        String xZuoyeleixing = getSharedPreferences( "mokuai", Context.MODE_PRIVATE ).getString( "mokuai",
                            "" );

                        // Exact, case-sensitive matching on the stored type. "bozhong",
                        // "tudoubozhong" and "ganzhezhongzhi" go to BoZhongBuLuXuanIDActivity.
                        // "penyao" goes to TongZhiBuLuXuanIDActivity. The four harvest types go to
                        // jiXieShouHuoBuLuXuanIDActivity, and "jiegan" goes to
                        // JieGanHuanTianBuLuXuanIDActivity. Any other value, including the empty
                        // default when nothing is stored, matches no branch and the tap does
                        // nothing.
                        if ( xZuoyeleixing.equals( "bozhong" ) || xZuoyeleixing.equals( "tudoubozhong" )
                            || xZuoyeleixing.equals( "ganzhezhongzhi" ) )
                            {
                                // 播种 补录 地块选择
                                Intent ii_xuanid = new Intent( this, BoZhongBuLuXuanIDActivity.class );
                                // No extras are attached, so the target screen has to find its
                                // parcel ids on its own.
                                startActivity( ii_xuanid );

                            }
                        else if ( xZuoyeleixing.equals( "penyao" ) )
                            {
                                // 喷药 --
                                Intent ii_xuanid = new Intent( this, TongZhiBuLuXuanIDActivity.class );
                                startActivity( ii_xuanid );

                            }
                        else if ( xZuoyeleixing.equals( "shouge" ) || xZuoyeleixing.equals( "yumishouge" )
                            || xZuoyeleixing.equals( "ganzheshouhuo" ) || xZuoyeleixing.equals( "tudoushouhuo" ) )
                            {
                                // 收割 --
                                Intent ii_xuanid = new Intent( this, jiXieShouHuoBuLuXuanIDActivity.class );
                                startActivity( ii_xuanid );

                            }
                        else if ( xZuoyeleixing.equals( "jiegan" ) )
                            {
                                // 秸秆还田

                                Intent ii_xuanid = new Intent( this, JieGanHuanTianBuLuXuanIDActivity.class );
                                startActivity( ii_xuanid );

                            }
                        break;

                    }

            }

    }
