package com.jalnovia.ha.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnovia.ha.AppTestSupport;
import com.jalnovia.ha.ylkq.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AccountShotsScratchTest {
	static void shot(Activity a, String n) throws Exception {
		AppTestSupport.screenshot(a.getWindow().getDecorView(), "/tmp/shots/" + n + ".png");
	}
	@Test
	public void shots() throws Exception {
		AppTestSupport.startBackend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shot(login, "login");
		((EditText) login.findViewById(R.id.login_input_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_input_password)).setText("123456");
		login.findViewById(R.id.login_comfirm_button).performClick();
		AppTestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		System.out.println("NEXT " + next);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shot(main, "main0");
		main.findViewById(R.id.id_tab_bottom_setting).performClick();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.more_page_row1) != null);
		Thread.sleep(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		shot(main, "more");
		System.out.println("ACC " + ((TextView) main.findViewById(R.id.more_login_user_account)).getText());
		Class<?>[] cs = {RegisterActivity.class, FindPasswdActivity.class, EditPasswdActivity.class, MyInfoActivity.class, FeedBackActivity.class, SoftShareActivity.class, AboutActivity.class};
		for (Class c : cs) {
			Activity a = (Activity) Robolectric.buildActivity(c).setup().get();
			shot(a, c.getSimpleName());
		}
		Activity u = Robolectric.buildActivity(UpdateApkAlertDelog.class, new Intent().putExtra("content", "1.修复若干问题\n2.新增抽奖")).setup().get();
		shot(u, "update");
	}
}
