// Stand-in for ShareSDK's CustomPlatform: the base of platforms an app defines itself (this app has none).
package cn.sharesdk.framework;

public class CustomPlatform extends Platform {
	public CustomPlatform(String name) {
		super(name);
	}
}
