/*
 * Lists the land-parcel ids saved for supplementary entry, one row each, and opens the matching
 * cache screen for a tapped row. The ids come from the "dikuaibuluidarr" preferences under
 * "dikuaibuluid" as one semicolon-separated string. The "data" extra received from the menu picks
 * the target: "mushu" opens HuanCunLieBiaoActivity and any other value opens
 * ZhiChiWuQuHuanCunActivity. Both targets get the row's id as "dkid" and "biaozhi"="bulu". After a
 * confirmation dialog, the title's right button empties the stored string and clears the list on
 * screen.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import java.util.ArrayList;
import java.util.List;

//查看缓存的页面
//从缓存选择  shap中得到id地块
public class DiKuaiBuLuXuanIDActivity extends Activity implements OnClickListener, OnItemClickListener
    {

        private TextView biaotiText;
        private ImageView blackImage;

        private TextView rightText;

        private ProgressBar proBar;

        private ListView mListView;
        private NongJiLieBiaoOneBaseAdapter mAdapter;
        private List<String> mList;

        /**
         * Read once in onCreate and compared only in onItemClick.
         */
        private String chuan_data;// mushu zhichi

        @Override
        protected void onCreate( Bundle savedInstanceState )
            {
                requestWindowFeature( Window.FEATURE_NO_TITLE );
                super.onCreate( savedInstanceState );
                setContentView( R.layout.fujindikuaidata );

                chuan_data = getIntent().getStringExtra( "data" );

                biaotiText = (TextView) findViewById( R.id.biaoti_title );
                biaotiText.setText( "选离线补录的地块" );

                blackImage = (ImageView) findViewById( R.id.biaoti_titleblack_image );
                // The activity's own onClick tells the back arrow and the clear button apart by
                // view id.
                blackImage.setOnClickListener( this );

                rightText = (TextView) findViewById( R.id.biaoti_title_rightbutton2 );
                rightText.setText( "全部清除" );
                rightText.setOnClickListener( this );

                proBar = (ProgressBar) findViewById( R.id.fujindikuaidata_probar );

                mListView = (ListView) findViewById( R.id.fujindikuaidata_listview );

                mList = new ArrayList<String>();

                // dikuaibuluidarr shap 补录地块地块id
                SharedPreferences fenshare = getSharedPreferences( "dikuaibuluidarr", this.MODE_PRIVATE );
                // The stored format is "id;id;". split drops trailing empty strings, so "a;b;"
                // gives ["a","b"] and two rows labelled 第1个补录地块 and 第2个补录地块.
                String res = fenshare.getString( "dikuaibuluid", "" );// id;id;
                if ( !res.equals( "" ) )
                    {
                        // dkidArr index i matches list position i, which lets onItemClick fetch
                        // the id by position; it is assigned only when the stored string is
                        // non-empty.
                        dkidArr = res.split( ";" );

                        for ( int i = 0; i < dkidArr.length; i++ )
                            {
                                // The row label shows only the ordinal, not the id itself.
                                mList.add( "第" + ( i + 1 ) + "个补录地块" );
                            }
                    }

                mAdapter = new NongJiLieBiaoOneBaseAdapter( this, mList );
                mListView.setAdapter( mAdapter );

                mListView.setOnItemClickListener( this );

                proBar.setVisibility( View.GONE );
                mListView.setVisibility( View.VISIBLE );

            }

        @Override
        public void onClick( View v )
            {
                int i = v.getId();
                if ( i == R.id.biaoti_titleblack_image )
                    {
                        finish();

                    }
                else if ( i == R.id.biaoti_title_rightbutton2 )
                    {
                        showAlertDialog();

                    }

            }

        /**
         * The dialog cannot be cancelled by back or an outside tap, so the user has to choose one
         * of the two buttons.
         */
        private void showAlertDialog()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                // Set the dialog title
                builder.setTitle( "请确定亩数和直尺缓存数据全部上传完成再清除!" );
                // Set other dialog properties
                builder.setCancelable( false );
                // Add the buttons
                builder.setPositiveButton( "确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int id )
                            {
                                SharedPreferences share = getSharedPreferences( "dikuaibuluidarr",
                                    Context.MODE_PRIVATE );// shap存id地块
                                Editor edit = share.edit();
                                // Storing "" rather than removing the key makes the next onCreate
                                // skip the split and build an empty list; commit writes
                                // synchronously.
                                edit.putString( "dikuaibuluid", "" );
                                edit.commit();

                                // Clearing mList and notifying the adapter empties the visible
                                // list without reloading the screen; with no rows left, dkidArr
                                // can no longer be reached.
                                mList.clear();
                                mAdapter.notifyDataSetChanged();

                            }
                    } );
                // Cancel has no action beyond the dialog closing.
                builder.setNegativeButton( "取消", new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int id )
                            {
                            }
                    } );

                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();

            };

        /**
         * Declared after the methods but filled only in onCreate, from the stored id string.
         */
        private String[] dkidArr;

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The comparison is exact, so only "mushu" leads to the mushu cache; "zhichi" and
                // every other value take the else branch.
                if ( chuan_data.equals( "mushu" ) )
                    {
                        Intent ii_huancun = new Intent( DiKuaiBuLuXuanIDActivity.this, HuanCunLieBiaoActivity.class );
                        // The tapped position indexes dkidArr directly, relying on the row order
                        // built in onCreate.
                        ii_huancun.putExtra( "dkid", dkidArr[position] );
                        ii_huancun.putExtra( "biaozhi", "bulu" );
                        startActivity( ii_huancun );
                    }
                else
                    {
                        Intent ii_zhichihuancun = new Intent( DiKuaiBuLuXuanIDActivity.this,
                            ZhiChiWuQuHuanCunActivity.class );
                        ii_zhichihuancun.putExtra( "dkid", dkidArr[position] );
                        ii_zhichihuancun.putExtra( "biaozhi", "bulu" );
                        startActivity( ii_zhichihuancun );

                    }

            }

    }
