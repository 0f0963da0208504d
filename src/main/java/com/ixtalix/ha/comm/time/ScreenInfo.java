/*
 * Reads the default display's height in pixels once, at construction; getHeight returns that
 * stored value, so later display changes are not seen.
 */
package com.ixtalix.ha.comm.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class ScreenInfo {

	/** 屏幕高度（像素） */
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
