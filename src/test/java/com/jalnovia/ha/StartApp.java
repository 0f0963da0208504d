/*
 * Starts the backend replacement, finds the launcher activity's class through the package
 * manager's launch intent instead of naming it, and lets Robolectric set that activity up with the
 * same intent before capturing its decor view. The class annotations fix a 360 by 640 dp screen
 * and NATIVE rendering for the image.
 */
package com.jalnovia.ha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test (outside surefire's includes): Robolectric is the host here. It launches the
 * manifest's launcher activity against the backend replacement and saves the screen to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startBackend();
		Context context = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no launcher activity, and the next line would
		// then throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so the views are attached
		// and laid out before the capture.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		AppTestSupport.waitUntil(() -> true);
		AppTestSupport.screenshot(activity.getWindow().getDecorView(), "target/start-screen.png");
		System.out.println("Started " + launcher.getSimpleName() + "; its screen is in target/start-screen.png");
	}
}
