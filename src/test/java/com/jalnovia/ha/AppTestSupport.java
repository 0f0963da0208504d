/*
 * Helpers the screen tests share: startBackend brings up the in-process backend, and logIn fills
 * in and submits the real login form against it and returns the main activity that the login
 * starts. waitUntil runs Robolectric's main looper until a condition holds. logIn depends on it,
 * because the login answer comes back through work posted to that looper. screenshot renders a
 * laid-out view to a PNG file.
 */
package com.jalnovia.ha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalnovia.ha.backend.BackendServer;
import com.jalnovia.ha.ylkq.activity.LoginActivity;
import com.jalnovia.ha.ylkq.activity.MainActivity;
import com.jalnovia.ha.ylkq.activity.R;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the screen tests share: the backend replacement, waiting for the app's background calls, screenshots. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	/** Logs in on the login form with the password 123456 and opens the main screen it starts. */
	public static MainActivity logIn(String account) {
		startBackend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_input_name)).setText(account);
		((EditText) login.findViewById(R.id.login_input_password)).setText("123456");
		login.findViewById(R.id.login_comfirm_button).performClick();
		// peek leaves the intent queued so the next line can consume it, and building MainActivity
		// from that intent hands over whatever extras the login put there.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper until cond holds: the app's AsyncTasks and threads post their results there. */
	public static void waitUntil(BooleanSupplier cond) {
		// One 15 s deadline covers every wait; the looper is idled and the condition checked
		// before the deadline test, so a condition met on the last pass still returns.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			try {
				// The short sleep lets the app's worker threads progress between looper passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Draws a view tree to a PNG; the test class needs @GraphicsMode(GraphicsMode.Mode.NATIVE). */
	public static void screenshot(View root, String path) throws Exception {
		// The root must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
