/*
 * Runs a camera preview and hands each decoded text to handleDecode, which routes it by bz. Camera
 * use follows the surface lifecycle. onResume creates a fresh CameraManager and opens it at once
 * if the preview surface still exists; otherwise it waits for surfaceCreated. onPause always
 * closes it. hasSurface keeps track of whether the surface is alive across pause and resume.
 */
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.dalterix.anquanjianli.SaoYiSaoActivity;
import com.dalterix.hezuosheguanli.HeZuoSheGuanLiSaoYiSaoActivity;
import com.dalterix.hezuosheguanli.NongJiGuanLiSaoYiSaoBangDingActivity;
import com.example.dalterix.R;
import com.example.dalterix.SaoYiSaoResultActivity;
import com.karics.library.zxing.camera.CameraManager;

import java.io.IOException;

/**
 * QR scanner. The starting screen names itself in the "bz" extra, which decides what a scan does:
 * 扫一扫, 合作社管理, 农机绑定 and 安全监理 open the matching result screen with the text as
 * "saoresult" (农机绑定 also passes on "njid"); every other caller gets the text back as "jg",
 * with the result code its onActivityResult checks.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private CameraManager cameraManager;
	private String bz;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		bz = getIntent().getStringExtra("bz");
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
		if (hasSurface) {
			surfaceCreated(surfaceView.getHolder());
		} else {
			surfaceView.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The driver is closed before super.onPause, so the camera is released whenever the
		// activity leaves the foreground, not only when it is destroyed.
		cameraManager.closeDriver();
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		try {
			cameraManager.openDriver(holder);
			cameraManager.startPreview();
		} catch (IOException e) {
			// If the camera cannot be opened, the scanner closes itself rather than showing a
			// blank preview.
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** The decoder hands each decoded text over here. */
	public void handleDecode(String resultString) {
		if (resultString == null || resultString.equals("")) {
			// An empty result only shows a toast. The activity stays open, so scanning can
			// continue.
			Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent ii = null;
		if ("扫一扫".equals(bz)) {
			ii = new Intent(this, SaoYiSaoResultActivity.class);
		} else if ("合作社管理".equals(bz)) {
			ii = new Intent(this, HeZuoSheGuanLiSaoYiSaoActivity.class);
		} else if ("农机绑定".equals(bz)) {
			ii = new Intent(this, NongJiGuanLiSaoYiSaoBangDingActivity.class);
			ii.putExtra("njid", getIntent().getStringExtra("njid"));
		} else if ("安全监理".equals(bz)) {
			ii = new Intent(this, SaoYiSaoActivity.class);
		}
		if (ii != null) {
			ii.putExtra("saoresult", resultString);
			startActivity(ii);
		} else {
			Intent data = new Intent();
			data.putExtra("jg", resultString);
			setResult(resultCode(bz), data);
		}
		// The scanner always finishes after a result, so it is not left in the back stack behind
		// the result screen or the caller.
		finish();
	}

	/** The result code each caller's onActivityResult checks. */
	private static int resultCode(String bz) {
		// For example, bz "化粪池采集" returns 10. A null or unknown bz, which also reaches this
		// method, returns RESULT_OK.
		if ("二维码采集".equals(bz)) {
			return 9;
		}
		if ("化粪池采集".equals(bz)) {
			return 10;
		}
		if ("棉包溯源cx".equals(bz)) {
			return 7;
		}
		return RESULT_OK;
	}
}
