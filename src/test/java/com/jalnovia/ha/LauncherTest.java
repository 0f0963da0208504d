/*
 * Checks that the launch intent the package manager resolves for this package points at
 * LoginActivity. It then builds that activity from the very same intent through its whole
 * lifecycle and checks for the name field, the password field and the confirm button's label.
 */
package com.jalnovia.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.jalnovia.ha.ylkq.activity.LoginActivity;
import com.jalnovia.ha.ylkq.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void theManifestLaunchesTheLoginForm() throws Exception {
		AppTestSupport.startBackend();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// getLaunchIntentForPackage returns null when the package has no launcher entry, so a
		// missing entry fails here with a NullPointerException rather than an assertion message.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.login_input_name));
		assertNotNull((EditText) login.findViewById(R.id.login_input_password));
		assertEquals("登录", ((Button) login.findViewById(R.id.login_comfirm_button)).getText().toString());
	}
}
