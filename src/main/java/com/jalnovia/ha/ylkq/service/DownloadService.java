/*
 * Keeps one callback and one main-looper Handler. The binder sets the callback, and start runs
 * downloadApk on a new thread. Every result goes back through handler.post, so the callback, the
 * installer start and the cleanup run on the main thread in posting order. addCallback must come
 * before start, because report checks the callback only when its Runnable runs and drops results
 * while it is null. Whether the download succeeds or fails, the finally block clears the download
 * flag on MyApplication and stops the service.
 */
package com.jalnovia.ha.ylkq.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.MyApplication;
import com.jalnovia.ha.ylkq.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载服务
 *
 * 绑定后通过 DownloadBinder 添加回调并开始下载：在后台线程从 HttpBLEConf.apkUrl 下载安装包，
 * 回调在主线程收到 Integer 进度（0-100），下载完成后收到 "finish"，随后交给系统安装器安装。
 */
public class DownloadService extends Service {

	private static final String APK_NAME = "ylkq.apk";

	private DownloadBinder binder = new DownloadBinder();
	private LoginActivity.ICallbackResult callback;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {

		/**
		 * 添加下载进度回调
		 */
		public void addCallback(LoginActivity.ICallbackResult callback) {
			// Replaces any earlier callback, so only one receives results.
			DownloadService.this.callback = callback;
		}

		/**
		 * 开始下载
		 */
		public void start() {
			new Thread(new Runnable() {
				public void run() {
					downloadApk();
				}
			}).start();
		}
	}

	/**
	 * 下载安装包到应用的外部文件目录（没有外部存储时用缓存目录），完成后安装
	 */
	private void downloadApk() {
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		final File apkFile = new File(dir, APK_NAME);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpBLEConf.apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// HttpURLConnection gives -1 when the reply has no length, which turns off the
			// progress reports below.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int lastProgress = -1;
			int numread;
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// 进度变化时才通知，长度未知时只在结束时报 100
				if (length > 0) {
					// The 100L keeps the product in long arithmetic. Once count passes about 21
					// million bytes, count * 100 would overflow an int. Example: length 2,000,000
					// and count 50,000 give 2.
					int progress = (int) (count * 100L / length);
					if (progress != lastProgress) {
						lastProgress = progress;
						report(Integer.valueOf(progress));
					}
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// When the length was known and fully read, 100 has already been sent, so this only
			// covers the other cases.
			if (lastProgress != 100) {
				report(Integer.valueOf(100));
			}
			report("finish");
			// Posted after "finish" on the same handler, so the callback sees the end before the
			// installer opens and before the cleanup in finally.
			handler.post(new Runnable() {
				public void run() {
					installApk(apkFile);
				}
			});
		} catch (Exception e) {
			// On failure no "finish" is reported, but the finally block still runs.
			Log.d("mytag", "下载安装包失败：" + e.getMessage());
		} finally {
			handler.post(new Runnable() {
				public void run() {
					((MyApplication) getApplication()).setDownload(false);
					stopSelf();
				}
			});
		}
	}

	/**
	 * 在主线程把结果交给回调
	 */
	private void report(final Object result) {
		handler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.OnBackResult(result);
				}
			}
		});
	}

	/**
	 * 交给系统安装器安装下载好的安装包
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service context, not from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
