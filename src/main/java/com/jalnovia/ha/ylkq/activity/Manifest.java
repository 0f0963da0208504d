/*
 * Holds the custom JPush message permission name as a compile-time string constant.
 */
package com.jalnovia.ha.ylkq.activity;

/**
 *和apk包有关系
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.jalnovia.ha.ylkq.activity.permission.JPUSH_MESSAGE";
	}

}
