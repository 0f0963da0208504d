// Stand-in for the JPush SDK's JPushInterface: only the keys under which a push notification's
// fields travel in the extras of the Intent that opens the app.
package cn.jpush.android.api;

public class JPushInterface {
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
