/*
 * Keeps the flag on the application object, which lives as long as the process, so it outlasts any
 * one activity or service.
 */
package com.jalnovia.ha.comm;

import android.app.Application;

/**
 * 应用对象：记录新版本安装包是否正在下载。UpdateApkAlertDelog 开始下载时置为 true，
 * DownloadService 下载结束（成功或失败）后置回 false。
 */
public class MyApplication extends Application {

	private boolean isDownload = false;

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

}
