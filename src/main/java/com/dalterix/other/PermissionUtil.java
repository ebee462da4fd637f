package com.dalterix.other;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限:申请应用用到而尚未授予的危险权限
 */
public class PermissionUtil {
	private static final String[] PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE",
			"android.permission.CALL_PHONE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
	private Activity activity;

	public PermissionUtil(Activity activity) {
		this.activity = activity;
	}

	public void applyPermission() {
		List<String> missing = new ArrayList<String>();
		for (String p : PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (missing.size() > 0) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
		}
	}
}
