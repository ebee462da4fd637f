package com.dalterix.other;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本更新:从服务器取最新版本信息(GetServerUrl下的update.txt,内容为
 * {"version":"..","url":"安装包地址"}),与本机版本比较,下载并安装新包。
 */
public class UpdateInfoService {
	private Context context;
	private UpdateInfo updateInfo;
	private ProgressDialog progressDialog;
	private Handler handler;

	public UpdateInfoService(Context context) {
		this.context = context;
	}

	/** 在子线程中调用;取不到或解析不了时抛出异常 */
	public UpdateInfo getUpDateInfo() throws Exception {
		String result = new HttpGetRequest(context).httpGetRequest(GetServerUrl.getUrl() + "update.txt");
		JSONObject obj = new JSONObject(result);
		UpdateInfo info = new UpdateInfo();
		info.setVersion(obj.getString("version"));
		info.setUrl(obj.getString("url"));
		updateInfo = info;
		return info;
	}

	/** 服务器版本与本机versionName不同就需要更新 */
	public boolean isNeedUpdate() {
		String nowVersion = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			nowVersion = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateInfo != null && !updateInfo.getVersion().equals(nowVersion);
	}

	/** 下载安装包到SD卡,进度显示在pDialog上;下完后关闭对话框并打开安装界面 */
	public void downLoadFile(final String url, ProgressDialog pDialog, Handler h) {
		progressDialog = pDialog;
		handler = h;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					progressDialog.setMax(conn.getContentLength());
					InputStream is = conn.getInputStream();
					final File file = new File(Environment.getExternalStorageDirectory(), "dalterix.apk");
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int process = 0;
					for (int ch; (ch = is.read(buf)) != -1;) {
						fos.write(buf, 0, ch);
						process += ch;
						progressDialog.setProgress(process);
					}
					fos.close();
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
						}
					});
				}
			}
		}).start();
	}
}
