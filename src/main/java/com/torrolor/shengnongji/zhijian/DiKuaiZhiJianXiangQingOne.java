/*
 * Fetches one parcel's quality-check records from the server, lists the inspector and time of each
 * check, and opens DiKuaiZhiJianXiangQingTwo with one check's details for a tapped row. onCreate
 * reads the parcel id from the "dkid" extra, the server base URL from preferences, and the
 * inspector name and id lists. It then calls httpData, but only when a network is connected.
 * httpData runs on a new thread, parses the "checkinfo" array into three parallel lists, and
 * reports through handler1 (bad or missing response), handler2 (no checks) or handler3 (show the
 * list). onItemClick relies on index i of every list belonging to the same check.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiZhiJianJiLuBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地块质检详情 ---第一个页面
public class DiKuaiZhiJianXiangQingOne extends Activity implements OnItemClickListener
    {
        private TextView biaotiText;
        private ImageView blackImage;
        private TextView rightText1;
        private TextView rightText2;

        private ProgressBar proBar;
        private ListView mListView;
        /**
         * zjfList, zjtimeList and zjxqList each receive exactly one entry per check, in the same
         * iteration of the loop in httpData.
         */
        private List<String> zjfList;
        private List<String> zjtimeList;
        private List<String> zjxqList;
        /**
         * The adapter holds the zjfList and zjtimeList references, so items appended to them show
         * up once notifyDataSetChanged runs.
         */
        private NongJiZhiJianJiLuBaseAdapter mAdapter;

        private String dkid;
        private String fuwuqi_url;
        /**
         * Appended to fuwuqi_url and then dkid; for parcel id "D7" the request ends in
         * "DeepAreaCheck.do?m=getinfo&alias=D7".
         */
        private String bufen_url = "DeepAreaCheck.do?m=getinfo&alias=";

        /**
         * zhijianList and zhijianListid are parallel: the name at index k belongs to the id at
         * index k.
         */
        private List<String> zhijianList;
        private List<String> zhijianListid;

        @Override
        protected void onCreate( Bundle savedInstanceState )
            {
                requestWindowFeature( Window.FEATURE_NO_TITLE );
                super.onCreate( savedInstanceState );
                setContentView( R.layout.fujindikuaidata );

                // Registers this screen in the shared static CloseActivityClass.activityList.
                CloseActivityClass.activityList.add( this );

                dkid = getIntent().getStringExtra( "dkid" );

                SharedPreferences sharedPreferences = getSharedPreferences( "fuwuqi_name_url", Context.MODE_PRIVATE );
                // There is no default URL; when the key is absent this holds null.
                fuwuqi_url = sharedPreferences.getString( "fuwuqi_url", null );

                SharedPreferences share2 = getSharedPreferences( "shebeifandzhijianf", this.MODE_PRIVATE ); // 质检方的两个分开存的 id 和名字
                String zhijian = share2.getString( "zhijian", "" );
                String zhijianid = share2.getString( "zhijianid", "" );

                // Names and ids are stored as two comma-separated strings; "A,B" and "1,2" become
                // names [A,B] and ids [1,2]. An empty stored string splits into a single ""
                // element.
                String[] arr = zhijian.split( "," );
                String[] arrid = zhijianid.split( "," );

                // Arrays.asList returns fixed-size lists backed by the arrays, which is enough
                // here because they are only searched.
                zhijianList = Arrays.asList( arr );// 质检方的 所有名字
                zhijianListid = Arrays.asList( arrid );//所有id

                biaotiText = (TextView) findViewById( R.id.biaoti_title );
                biaotiText.setText( "质检记录列表" );
                rightText1 = (TextView) findViewById( R.id.biaoti_title_rightbutton1 );
                rightText1.setVisibility( View.GONE );
                rightText2 = (TextView) findViewById( R.id.biaoti_title_rightbutton2 );
                rightText2.setVisibility( View.GONE );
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
                zjfList = new ArrayList<String>();
                zjtimeList = new ArrayList<String>();
                zjxqList = new ArrayList<String>();

                mAdapter = new NongJiZhiJianJiLuBaseAdapter( this, zjfList, zjtimeList );
                mListView.setAdapter( mAdapter );

                mListView.setOnItemClickListener( this );

                // Without a connection only a toast appears; httpData never runs and the list
                // stays empty.
                if ( isNetConnected( this ) )
                    {
                        // 有网络
                        httpData();
                    }
                else
                    {
                        Toast.makeText( this, "请连接网络", Toast.LENGTH_SHORT ).show();
                        return;
                    }

            }

        private void httpData()
            {
                new Thread( new Runnable()
                    {
                        @Override
                        public void run()
                            {
                                // Runs on the worker thread because a network call on the main
                                // thread is not allowed.
                                String all_url = fuwuqi_url + bufen_url + dkid;

                                HttpGetRequest getRe = new HttpGetRequest( DiKuaiZhiJianXiangQingOne.this );
                                String result = getRe.httpGetRequest( all_url );
                                MyLog.e( "tag", "结果:" + result );
                                // A null or empty body sends message 1 and the error toast.
                                if ( result != null && !result.equals( "" ) )
                                    {
                                        try
                                            {
                                                JSONObject obj = new JSONObject( result );
                                                // A response with no "checkinfo" key is also treated
                                                // as bad data and sends message 1.
                                                if ( obj.has( "checkinfo" ) )
                                                    {
                                                        JSONArray arr = obj.getJSONArray( "checkinfo" );
                                                        // An empty array sends message 2 and returns early,
                                                        // so handler3 never runs and the list is not shown.
                                                        if ( arr.length() == 0 )
                                                            {
                                                                handler2.sendEmptyMessage( 2 );
                                                                //没有质检信息
                                                                return;
                                                            }
                                                        for ( int i = 0; i < arr.length(); i++ )
                                                            {
                                                                JSONObject obj2 = arr.getJSONObject( i );
                                                                String zjtime = obj2.getString( "check_time" );
                                                                String zjfid = obj2.getString( "zjf" );

                                                                // The check's "zjf" id is matched against the stored
                                                                // ids. With ids [1,2] and names [A,B], "2" lists B;
                                                                // an unknown id lists 局方 instead.
                                                                if ( zhijianListid.contains( zjfid ) )
                                                                    {
                                                                        int index = zhijianListid.indexOf( zjfid );
                                                                        zjfList.add( zhijianList.get( index ) );
                                                                    }
                                                                else
                                                                    {
                                                                        zjfList.add( "局方" );
                                                                    }

                                                                zjtimeList.add( zjtime );

                                                                // check_content5 is copied as-is into the last field
                                                                // of the detail string.
                                                                String zhichipic = obj2.getString( "check_content5" );

                                                                JSONArray pmkArr = obj2.getJSONArray( "check_content" );
                                                                String pmkdeep = "";
                                                                String pmkzjypj = "";
                                                                String pmkbcsm = "";
                                                                String pmkpic = "";
                                                                // Only the last element of check_content is used; an
                                                                // empty array leaves the first four detail fields
                                                                // empty.
                                                                if ( pmkArr.length() > 0 )
                                                                    {
                                                                        JSONObject pmkObj = pmkArr.getJSONObject( pmkArr
                                                                            .length() - 1 );
                                                                        pmkdeep = pmkObj.getString( "deep" );
                                                                        // A zjrpj of 0 reads 达标 and 1 reads 不达标; any other
                                                                        // value leaves the rating empty.
                                                                        if ( pmkObj.getInt( "zjrpj" ) == 0 )
                                                                            {
                                                                                pmkzjypj = "达标";
                                                                            }
                                                                        else if ( pmkObj.getInt( "zjrpj" ) == 1 )
                                                                            {
                                                                                pmkzjypj = "不达标";
                                                                            }
                                                                        pmkbcsm = pmkObj.getString( "bcsm" );
                                                                        pmkpic = pmkObj.getString( "pic" );

                                                                    }

                                                                // Detail format is
                                                                // deep;rating;bcsm;pic;check_content5. For example
                                                                // deep "25", zjrpj 0, bcsm "x", pic "p.jpg" and
                                                                // content5 "z.jpg" give "25;达标;x;p.jpg;z.jpg", and
                                                                // an empty check_content gives ";;;;z.jpg".
                                                                zjxqList.add( pmkdeep + ";" + pmkzjypj + ";" + pmkbcsm
                                                                    + ";" + pmkpic + ";" + zhichipic );

                                                            }

                                                        // Sent only after every check has been appended, so
                                                        // the adapter refreshes once with the complete
                                                        // lists.
                                                        handler3.sendEmptyMessage( 3 );
                                                    }
                                                else
                                                    {
                                                        // 数据错误，请重新获取
                                                        handler1.sendEmptyMessage( 1 );

                                                    }

                                            }
                                        catch ( JSONException e )
                                            {
                                                // A JSONException, such as a missing "check_time" or
                                                // a zjrpj that is not an integer, is only printed:
                                                // no message is sent, so there is no toast and no
                                                // refresh.
                                                e.printStackTrace();
                                            }

                                    }
                                else
                                    {
                                        // 数据错误，请重新获取
                                        handler1.sendEmptyMessage( 1 );
                                    }

                            }
                    } ).start();

            }

        /**
         * The handlers are created during field initialization on the main thread, so the
         * no-argument Handler binds to the main looper; messages from the worker therefore show
         * toasts and change views on the UI thread.
         */
        private Handler handler1 = new Handler()
            {
                @Override
                public void handleMessage( Message msg )
                    {
                        Toast.makeText( DiKuaiZhiJianXiangQingOne.this, "数据错误,请重新获取", Toast.LENGTH_SHORT ).show();

                    };
            };

        private Handler handler2 = new Handler()
            {
                @Override
                public void handleMessage( Message msg )
                    {
                        Toast.makeText( DiKuaiZhiJianXiangQingOne.this, "没有质检信息", Toast.LENGTH_SHORT ).show();
                    };
            };

        private Handler handler3 = new Handler()
            {
                @Override
                public void handleMessage( Message msg )
                    {
                        // Hides the progress bar, shows the list and tells the adapter that the
                        // lists were filled.
                        proBar.setVisibility( View.GONE );
                        mListView.setVisibility( View.VISIBLE );
                        mAdapter.notifyDataSetChanged();

                    };
            };

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The position indexes zjxqList, which lines up with the adapter rows because all
                // three lists are appended in step.
                Intent intent = new Intent( this, DiKuaiZhiJianXiangQingTwo.class );
                intent.putExtra( "data", zjxqList.get( position ) );
                startActivity( intent );
            }

        /**
         * Returns true only when context is non-null, an active network exists, and it is both
         * connected and available; every other case returns false.
         */
        public boolean isNetConnected( Context context )
            {
                if ( context != null )
                    {
                        ConnectivityManager mCnnManager = (ConnectivityManager) context
                            .getSystemService( Context.CONNECTIVITY_SERVICE );
                        NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
                        if ( mNetInfo != null )
                            {
                                if ( mNetInfo.isConnected() )
                                    {
                                        return mNetInfo.isAvailable();
                                    }
                            }
                    }
                return false;
            }

    }
