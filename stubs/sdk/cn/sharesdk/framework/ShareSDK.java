// Stand-in for ShareSDK's ShareSDK: sharing goes through Android's share chooser, which needs no app key,
// so initSDK has nothing to set up; platform ids are the order in which platforms were created, from 1.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ShareSDK {
	private static final List<String> platformNames = new ArrayList<String>();

	public static void initSDK(Context context) {
	}

	// 未知平台返回 -1
	public static int platformNameToId(String name) {
		synchronized (platformNames) {
			int index = platformNames.indexOf(name);
			return index < 0 ? -1 : index + 1;
		}
	}

	static void register(String name) {
		synchronized (platformNames) {
			if (!platformNames.contains(name)) {
				platformNames.add(name);
			}
		}
	}
}
