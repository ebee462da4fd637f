/*
 * Shows a shake screen where the user first picks one of two categories by tapping its row, then
 * shakes the phone. A shake plays an animation, vibrates and plays a sound, and 2.2 seconds later
 * opens YaoYiYaoResultActivity with the chosen category and closes this screen. onCreate binds the
 * views, loads the sound and registers the shake callback. onClick keeps bzdata and the highlight
 * of the two rows in step. setShark stops the shake listener for the length of the delay and
 * restarts it in the delayed task.
 */
package com.dalterix.yaoyiyao;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dalterix.R;

public class YaoYiYaoActivity extends Activity implements OnClickListener {
	private ShakeListener mShakeListener = null;
	private ImageView shark_img;
	private ImageView blackImage;
	private TextView biaotiText;
	private LinearLayout njLinear;
	private ImageView njImage;
	private TextView njText;
	private LinearLayout nhLinear;
	private ImageView nhImage;
	private TextView nhText;
	/**
	 * Sent to the result screen as the "bz" extra. It starts as "附近农机" and only taps on the two
	 * option rows change it.
	 */
	private String bzdata = "附近农机";// 表示是 附近农机 还是 附近农活
	
	private Vibrator mVibrator;
	/**
	 * Created with the activity on the main thread, so the delayed task in setShark runs on the UI
	 * thread and can touch views.
	 */
	private final Handler mHandler = new Handler();
	//声明SoundPool 
	private SoundPool soundPool;
	//摇动音效的id
	private int hitOkSfx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaoyiyao);
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("摇一摇");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		shark_img = (ImageView) findViewById(R.id.yaoyiyao_imageview);
		njLinear=(LinearLayout) findViewById(R.id.yaoyiyao_nongjilinear);
		njImage=(ImageView) findViewById(R.id.yaoyiyao_nongjiimage);
		njText=(TextView) findViewById(R.id.yaoyiyao_nongjitext);
		nhLinear=(LinearLayout) findViewById(R.id.yaoyiyao_nonghuolinear);
		nhImage=(ImageView) findViewById(R.id.yaoyiyao_nonghuoimage);
		nhText=(TextView) findViewById(R.id.yaoyiyao_nonghuotext);
		njLinear.setOnClickListener(this);
		nhLinear.setOnClickListener(this);
		mVibrator = (Vibrator) getApplication().getSystemService(  
	            Service.VIBRATOR_SERVICE); 
		// Allows up to 10 streams at once on the system stream. load is asynchronous and returns
		// the id that startVibrato later passes to play.
		soundPool = new SoundPool( 10, AudioManager.STREAM_SYSTEM, 5 ); 
	    hitOkSfx = soundPool.load(this, R.raw.shake, 0);
		mShakeListener = new ShakeListener(this);
		setListener();
	}

	// 设置摇动监听
	private void setListener() {
		// Each shake reported by the listener runs the whole animate, vibrate and open-results
		// sequence.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				setShark();
			}
		});
	}

	// 在这里设置摇动事件
	private void setShark() {
		setAnim();
		// 取消监听
		mShakeListener.stop();
		// 开启震动
		startVibrato();
		// This runs once after 2200 ms, which is longer than the 1400 ms vibration pattern.
		// finish() removes this screen, so Back from the results does not return to it.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// 停止震动
				mVibrator.cancel();
				// 监听
				mShakeListener.start();
				// 清除动画
				shark_img.clearAnimation();
				// 跳转到 摇一摇 结果界面
				Intent ii=new Intent(YaoYiYaoActivity.this, YaoYiYaoResultActivity.class);
				// bzdata is read when the task fires, so a tap during the 2.2 s delay changes the
				// category that is sent.
				ii.putExtra("bz", bzdata);
				startActivity(ii);
				finish();
			}
		}, 2200);
	}

	// 启动摇动动画
	private void setAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.shark_anim);
		shark_img.startAnimation(operatingAnim);
	}

	@Override
	public void onClick(View vv) {
		int id=vv.getId();
		switch (id) {
		case R.id.biaoti_titleblack_image:// 点击返回图标,关闭界面
			finish();
			break;
		case R.id.yaoyiyao_nongjilinear:
			// Each branch sets the category, then swaps text colours and images so that only the
			// chosen row is highlighted.
			bzdata="附近农机";
			njText.setTextColor(getResources().getColor(R.color.luse));
			nhText.setTextColor(getResources().getColor(R.color.huibaise));
			njImage.setImageResource(R.drawable.yyynngjicai);
			nhImage.setImageResource(R.drawable.yyynonghuohui);
			break;
		case R.id.yaoyiyao_nonghuolinear:
			bzdata="附近农活";
			nhText.setTextColor(getResources().getColor(R.color.luse));
			njText.setTextColor(getResources().getColor(R.color.huibaise));
			njImage.setImageResource(R.drawable.yyynongjihui);
			nhImage.setImageResource(R.drawable.yyynonghuocai);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed task, so a destroyed screen never opens the results or calls
		// finish.
		mHandler.removeCallbacksAndMessages(null);
		if(mShakeListener != null) {
			mShakeListener.stop();
		}
	}
	
	public void startVibrato(){ 
        // The pattern alternates off and on times: 500 ms off, 200 ms on, 500 ms off, 200 ms on,
        // for 1400 ms in all. The sound plays once at full left and right volume and normal rate.
        mVibrator.vibrate( new long[]{500,200,500,200}, -1);   
        //第一个｛｝里面是节奏数组， 第二个参数是重复次数，-1为不重复，0为一直震动 
        
        soundPool.play(hitOkSfx, 1.0f, 1.0f, 0, 0, 1);
      } 
}
