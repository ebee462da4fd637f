/*
 * A menu screen whose twelve module tiles each open another screen. onCreate reads the current
 * server address from PublicClass, binds the title bar and the twelve RelativeLayout tiles, and
 * registers the activity as click listener for all of them. onClick dispatches on the view id.
 * Five tiles first read a "userid" from their own SharedPreferences file and show a toast instead
 * of opening when it is empty. Tile 2 picks one of two screens by comparing the server address
 * against fixed values.
 */
package com.example.dalterix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.karics.library.zxing.android.CaptureActivity;
import com.dalterix.anquanjianli.AnQuanJianLiLieBiaoActivity;
import com.dalterix.chagongxu.GongXuLieBiaoActivity;
import com.dalterix.chazhoubian.ChaZhouBianNewActivity;
import com.dalterix.chazhoubian.ZhouBianLieBiaoActivity;
import com.dalterix.hezuosheguanli.HeZuoSheGuanLiActivity;
import com.dalterix.jishoufuwu.JiShouFuWuLieBiaoActivity;
import com.dalterix.other.PublicClass;
import com.dalterix.wangshangbangong.WangShangBanGongActivity;
import com.dalterix.yaoyiyao.YaoYiYaoActivity;
import com.dalterix.zhangshangketang.ZhangShangKeTangLieBiaoActivity;
import com.dalterix.zuoyechaxun.ZuoYeChaXunActivity;

public class GongNengMoKuaiGengDuoActivity extends Activity implements View.OnClickListener{
	private ImageView blackImage;
	private TextView biaotiText;
	
	//功能模块
	private RelativeLayout mokuai1;
	private RelativeLayout mokuai2;
	private RelativeLayout mokuai3;
	private RelativeLayout mokuai4;
	private RelativeLayout mokuai5;
	private RelativeLayout mokuai6;
	private RelativeLayout mokuai7;
	private RelativeLayout mokuai8;
	private RelativeLayout mokuai9;
	private RelativeLayout mokuai10;
	private RelativeLayout mokuai11;
	private RelativeLayout mokuai12;
	
	/**
	 * Read once in onCreate; only the btn_menu2 branch uses it.
	 */
	private String fuwuqi_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongnengmokuaigengduo);
		// The address is copied here once, and every later comparison in onClick uses this copy.
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("功能模块");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		mokuai1=(RelativeLayout)findViewById(R.id.btn_menu1);
		mokuai2=(RelativeLayout)findViewById(R.id.btn_menu2);
		mokuai3=(RelativeLayout)findViewById(R.id.btn_menu3);
		mokuai4=(RelativeLayout)findViewById(R.id.btn_menu4);
		mokuai5=(RelativeLayout)findViewById(R.id.btn_menu5);
		mokuai6=(RelativeLayout)findViewById(R.id.btn_menu6);
		mokuai7=(RelativeLayout)findViewById(R.id.btn_menu7);
		mokuai8=(RelativeLayout)findViewById(R.id.btn_menu8);
		mokuai9=(RelativeLayout)findViewById(R.id.btn_menu9);
		mokuai10=(RelativeLayout)findViewById(R.id.btn_menu10);
		mokuai11=(RelativeLayout)findViewById(R.id.btn_menu11);
		mokuai12=(RelativeLayout)findViewById(R.id.btn_menu12);
		
		// The twelve tiles and the back image share one listener, so onClick must branch on
		// getId(). Every view registered here has a case there.
		mokuai1.setOnClickListener(this);
		mokuai2.setOnClickListener(this);
		mokuai3.setOnClickListener(this);
		mokuai4.setOnClickListener(this);
		mokuai5.setOnClickListener(this);
		mokuai6.setOnClickListener(this);
		mokuai7.setOnClickListener(this);
		mokuai8.setOnClickListener(this);
		mokuai9.setOnClickListener(this);
		mokuai10.setOnClickListener(this);
		mokuai11.setOnClickListener(this);
		mokuai12.setOnClickListener(this);
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.btn_menu2:
			// Only an exact string match against one of three fixed addresses opens
			// ChaZhouBianNewActivity. Any other value opens ZhouBianLieBiaoActivity, including one
			// that differs only by a trailing slash.
			if(fuwuqi_url.equals("http://203.0.113.20:89/nj/")||
					fuwuqi_url.equals("http://192.168.7.171:8080/xxdz/") ||
					fuwuqi_url.equals("http://203.0.113.30:89/nj/")  ){
				Intent ii_czb=new Intent(GongNengMoKuaiGengDuoActivity.this, ChaZhouBianNewActivity.class);
				startActivity(ii_czb);
			}else{
				Intent ii_czb=new Intent(GongNengMoKuaiGengDuoActivity.this, ZhouBianLieBiaoActivity.class);
				startActivity(ii_czb);
			}
			break;
		case R.id.btn_menu1:
			Intent ii_cgx=new Intent(GongNengMoKuaiGengDuoActivity.this, GongXuLieBiaoActivity.class);
			startActivity(ii_cgx);
			break;
		case R.id.btn_menu3:
			// An empty or missing "userid" in "zhuce_nongyou" counts as not logged in. The method
			// returns early, so no screen opens.
			SharedPreferences pre_dlsf=getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
			String userid_dlsf=pre_dlsf.getString("userid", "");
			if(userid_dlsf.equals("")){
				Toast.makeText(GongNengMoKuaiGengDuoActivity.this, "请登陆农友账号", Toast.LENGTH_LONG).show();
				return;
			}
			Intent ii_jsfw=new Intent(GongNengMoKuaiGengDuoActivity.this, JiShouFuWuLieBiaoActivity.class);
			startActivity(ii_jsfw);
			break;
		case R.id.btn_menu4:
			Intent ii_zsht=new Intent(GongNengMoKuaiGengDuoActivity.this, ZhangShangKeTangLieBiaoActivity.class);
			startActivity(ii_zsht);
			break;
		case R.id.btn_menu5:
			// Same login gate, checked against "hzszhlogin_success". Each gated module reads its
			// own file, so a login saved for one module does not unlock another.
			SharedPreferences pre_hzszh=getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
			String userid_hzszh=pre_hzszh.getString("userid", "");
			if(userid_hzszh.equals("")){
				Toast.makeText(GongNengMoKuaiGengDuoActivity.this, "请登陆合作社管理账号", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent ii_hzsgl=new Intent(GongNengMoKuaiGengDuoActivity.this, HeZuoSheGuanLiActivity.class);
			startActivity(ii_hzsgl);
			break;
		case R.id.btn_menu10:
			// The gate for this tile reads "wsbgzhlogin_success".
			SharedPreferences pre_wsbgzh=getSharedPreferences("wsbgzhlogin_success", MODE_PRIVATE);
			String userid_wsbgzh=pre_wsbgzh.getString("userid", "");
			if(userid_wsbgzh.equals("")){
				Toast.makeText(GongNengMoKuaiGengDuoActivity.this, "请登陆网上办公账号", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent ii_wsbg=new Intent(GongNengMoKuaiGengDuoActivity.this, WangShangBanGongActivity.class);
			startActivity(ii_wsbg);
			break;
		case R.id.btn_menu6:
			// The "bz" extra is the only input this screen passes to CaptureActivity.
			Intent ii_sys=new Intent(GongNengMoKuaiGengDuoActivity.this, CaptureActivity.class);
			ii_sys.putExtra("bz", "扫一扫");
			startActivity(ii_sys);
			break;
		case R.id.btn_menu7:
			Intent ii_yyy=new Intent(GongNengMoKuaiGengDuoActivity.this, YaoYiYaoActivity.class);
			startActivity(ii_yyy);
			break;
		case R.id.btn_menu8:
			// The gate for this tile reads "aqjlzhlogin_success".
			SharedPreferences pre_aqjlzh=getSharedPreferences("aqjlzhlogin_success", MODE_PRIVATE);
			String userid_aqjlzh=pre_aqjlzh.getString("userid", "");
			if(userid_aqjlzh.equals("")){
				Toast.makeText(GongNengMoKuaiGengDuoActivity.this, "请登陆安全监理账号", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent ii_aqjl=new Intent(GongNengMoKuaiGengDuoActivity.this, AnQuanJianLiLieBiaoActivity.class);
			startActivity(ii_aqjl);
			break;
		case R.id.btn_menu9:
			// The gate for this tile reads "zhddzhlogin_success".
			SharedPreferences preferences=getSharedPreferences("zhddzhlogin_success", MODE_PRIVATE);
			String userid=preferences.getString("userid", "");
			if(userid.equals("")){
				Toast.makeText(GongNengMoKuaiGengDuoActivity.this, "请登陆作业查询账号", Toast.LENGTH_SHORT).show();
				return;
			}
			//作业查询
			Intent ii_zycx=new Intent(GongNengMoKuaiGengDuoActivity.this, ZuoYeChaXunActivity.class);
			startActivity(ii_zycx);
			break;
		case R.id.btn_menu11:
			// Tile 11 opens nothing; it only shows a toast.
			Toast.makeText(GongNengMoKuaiGengDuoActivity.this, "正在开发中", Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_menu12:
			// The page to show and its title travel as the "url" and "title" extras for
			// TianQiHouBaoActivity.
			Intent ii_tqhb=new Intent(GongNengMoKuaiGengDuoActivity.this, TianQiHouBaoActivity.class);
			ii_tqhb.putExtra("url", "http://www.tianqihoubao.com");
			ii_tqhb.putExtra("title", "天气后报");
			startActivity(ii_tqhb);
			break;
		}
	}

}
