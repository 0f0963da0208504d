/*
 * Drives the attendance screens end to end against the in-process backend. Each test registers a
 * fresh account over HTTP, logs in through the real form, moves the local clock with clock or
 * clockNearest, then taps the punch icons and checks the home tab, dialogs, toasts and record
 * lists. The host's location, geocoder and Bluetooth are faked through Robolectric shadows:
 * position sets the GPS fix together with the address HostGeocoder returns, and hear feeds beacon
 * advertisements to the scan callbacks the app registered. host resets shared static state before
 * each test, and restoreClock puts the saved zone back afterwards.
 */
package com.jalnovia.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.StaticPool;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.ylkq.activity.MainActivity;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.activity.RecordInfoActivity;
import com.jalnovia.ha.ylkq.query.RecordQuery;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Attendance: the home tab, clocking in and out by GPS and by beacon, the records tab and RecordQuery.
 * The code reads its clock as local "HH:mm:ss" text, so the tests set the JVM's time zone to put the local
 * clock (of the app and of the in-process backend alike) at the time a branch needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = AttendanceTest.HostGeocoder.class)
public class AttendanceTest {

	/**
	 * The address line the geocoder returns for the office fix; location rows and stored punches
	 * are compared against it.
	 */
	private static final String OFFICE = "上海市黄浦区人民大道200号";
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

	/** The host's geocoder: the address line the test puts there, none when null; held back while gate is shut. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Returned for every lookup and set by position; being static, it persists until the next
		 * assignment.
		 */
		static String line;
		/**
		 * When set, each lookup blocks until countDown or 15 s, so the app's first fix stays
		 * pending; after the timeout the lookup proceeds anyway.
		 */
		static CountDownLatch gate;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
			if (gate != null) {
				gate.await(15, TimeUnit.SECONDS);
			}
			// Null yields an empty list, which the home tab shows as its location-failure text.
			if (line == null) {
				return new ArrayList<Address>();
			}
			Address address = new Address(Locale.CHINA);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			address.setAddressLine(0, line);
			return Collections.singletonList(address);
		}
	}

	/**
	 * The zone in force before the test, restored by restoreClock because clock changes the
	 * JVM-wide default.
	 */
	private TimeZone zone;
	private Context context;

	@Before
	public void host() {
		AppTestSupport.startBackend();
		zone = TimeZone.getDefault();
		context = RuntimeEnvironment.getApplication();
		// The beacon tests assert on BLE_QIANDAO_TAG, so every test starts with all three static
		// flags false.
		StaticPool.BLE_QIANDAO_TAG = false;
		StaticPool.BLE_QIANTUI_TAG = false;
		StaticPool.BLE_ISEXISTS_TAG = false;
		// No gate, so geocoder lookups answer at once unless a test installs one.
		HostGeocoder.gate = null;
		// the host's GPS fix at the office (the backend's office point), and its Bluetooth adapter, off
		position(31.230416, 121.473701, OFFICE);
		// The adapter stays disabled: tests that need a scan enable it, and logging in with it off
		// yields the enable-request intent.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:1A:7D:DA:71:13");
	}

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	// ---------------------------------------------------------------- screens

	@Test
	public void homeTabShowsTheUserTodayAndTheAddress() throws Exception {
		String account = register("home", "赵六");
		clock(0, 10, 0);
		HostGeocoder.line = null; // a fix, but the geocoder knows no address for it
		MainActivity main = AppTestSupport.logIn(account);
		// Polled, not read once, since the lookup result is posted back through the main looper.
		waitText(main, R.id.curr_location, "获取位置信息失败");
		assertEquals("上午好,赵六[" + account + "]", text(main, R.id.kq_title));
		// SimpleDateFormat uses the default zone that clock just moved, so both sides agree on the
		// local day.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日  E").format(new Date()), text(main, R.id.right_datetime));
		assertEquals("姓名：赵六", text(main, R.id.curr_login_user));
		assertEquals("工号：" + account, text(main, R.id.curr_login_account));
		assertEquals(R.drawable.default_portrait, shadowOf(((android.widget.ImageView) main.findViewById(R.id.img_user_portrait)).getDrawable()).getCreatedFromResId());
		assertEquals("签到时间:暂无记录", text(main, R.id.dakatime));
		assertEquals("签退时间:暂无记录", text(main, R.id.qiantui_time));

		// the refresh icon asks for a new fix; tapping the row does the same after a move
		HostGeocoder.line = OFFICE;
		main.findViewById(R.id.map_refresh_img).performClick();
		// Read before any looper pass, the row shows the in-progress text; the new address arrives
		// only when waitText idles the looper.
		assertEquals("正在重新获取位置...", text(main, R.id.curr_location));
		waitText(main, R.id.curr_location, OFFICE);
		// Moving the fix also changes the geocoder's answer, so the second refresh must show the
		// new line.
		position(31.228, 121.455, "上海市静安区南京西路1266号");
		main.findViewById(R.id.map_address_tablerow).performClick();
		waitText(main, R.id.curr_location, "上海市静安区南京西路1266号");
		shot(main, "home");
	}

	@Test
	public void clockInAndOutByGps() throws Exception {
		String account = register("gps", "钱七");
		clock(0, 7, 0); // inside 06:00-08:30: the sign-in posts at once
		MainActivity main = AppTestSupport.logIn(account);
		waitText(main, R.id.curr_location, OFFICE);
		main.findViewById(R.id.daka_qiandao).performClick();
		// waitForDialog compares the title exactly, leading space included.
		Dialog answer = waitForDialog(" 签到提示");
		String in = text(main, R.id.dakatime);
		// clock fixes only the minute, and the punch may land seconds or minutes later, so the
		// pattern accepts 07:00:00 to 07:09:59.
		assertTrue(in, in.matches("签到时间:07:0\\d:\\d\\d\\[正常\\]"));
		// The label before the time is five characters, so substring(5, 13) takes the HH:mm:ss
		// part: from 签到时间:07:00:30[正常] it yields 07:00:30.
		assertEquals("签到成功,打卡时间" + in.substring(5, 13) + "[正常]", dialogText(answer, R.id.message));
		assertEquals("本周小计:迟到0次、早退0次、请假0次", text(main, R.id.kqmessage));
		answer.findViewById(R.id.btnAlertOk).performClick();

		clock(0, 12, 0); // outside 18:00-22:30: a reason first, an empty one refused
		main.findViewById(R.id.daka_qiantui).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(" 签退时间异常", dialogText(ask, R.id.title));
		assertTrue(dialogText(ask, R.id.message).startsWith("时间:12:0"));
		// Confirming with the reason box empty only shows a toast; the dialog stays up for another
		// try.
		ask.findViewById(R.id.btnAlertOk).performClick();
		assertEquals("请输入签退异常原因...", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isShowing());
		((EditText) ask.findViewById(R.id.editTextInfo)).setText("外出拜访客户");
		shot(ask.getWindow().getDecorView(), "gps-reason");
		ask.findViewById(R.id.btnAlertOk).performClick();
		answer = waitForDialog(" 签退提示");
		String out = text(main, R.id.qiantui_time);
		assertTrue(out, out.matches("签退时间:12:0\\d:\\d\\d\\[早退\\]"));
		assertEquals("签退成功,打卡时间" + out.substring(5, 13) + "[早退]", dialogText(answer, R.id.message));
		// The sign-out leaves the morning sign-in time on screen unchanged.
		assertEquals(in, text(main, R.id.dakatime));
		assertEquals("本周小计:迟到0次、早退1次、请假0次", text(main, R.id.kqmessage));
	}

	@Test
	public void clockInByBeacon() throws Exception {
		String account = register("ble", "孙八");
		clock(0, 7, 0); // the home tab's check picks a sign-in in the morning
		// Enabled before login so the main screen starts a beacon scan instead of asking to turn
		// Bluetooth on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainActivity main = AppTestSupport.logIn(account);
		BluetoothLeScanner scanner = scanner();
		// hear reaches only callbacks already registered, so the app's scan must have started
		// first.
		AppTestSupport.waitUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
		hear(scanner, 10, 11);
		AppTestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("系统已通过蓝牙基站"));
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.matches("系统已通过蓝牙基站11自动完成打卡,打卡时间为\\d{8} 07:0\\d:\\d\\d"));
		// The toast ends in HH:mm:ss, its last eight characters, which must equal the home tab's
		// sign-in time.
		assertEquals("签到时间:" + toast.substring(toast.length() - 8) + "[正常]", text(main, R.id.dakatime));
		assertEquals("本周小计:迟到0次、早退0次、请假0次", text(main, R.id.kqmessage));
		assertTrue(StaticPool.BLE_QIANDAO_TAG);
	}

	@Test
	public void recordsTabListsDaysNewestFirstAndOpensADay() throws Exception {
		String account = register("rec", "周九");
		// two sign-ins an hour apart across a midnight, both outside the window (so each with a reason)
		int day = System.currentTimeMillis() % DAY < 12 * HOUR ? 0 : 1;
		clock(day - 1, 23, 30);
		MainActivity main = AppTestSupport.logIn(account);
		waitText(main, R.id.curr_location, OFFICE);
		punchWithReason(main, R.id.daka_qiandao, "加班到深夜");
		clock(day, 0, 30);
		// Formatted after the second clock change, so it is the local date of the 00:30 sign-in,
		// the day listed first.
		String newer = new SimpleDateFormat("yyyyMMdd").format(new Date());
		punchWithReason(main, R.id.daka_qiandao, "通宵值班");

		main.findViewById(R.id.id_tab_bottom_friend).performClick();
		ListView days = (ListView) main.findViewById(R.id.record_listview);
		// The day list arrives from the backend after the tab opens, so the adapter is awaited.
		AppTestSupport.waitUntil(() -> days.getAdapter() != null);
		assertEquals(2, days.getAdapter().getCount());
		// Newest day first; the day labels carry a trailing space and are compared exactly.
		assertRow(days, 0, "周九", "签到 00:3", "今天 ");
		assertRow(days, 1, "周九", "签到 23:3", "昨天 ");
		shot(main, "records");

		days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordInfoActivity.class.getName(), open.getComponent().getClassName());
		// Position 0 is the newer day, so the started activity must carry that yyyyMMdd date as
		// createTime.
		assertEquals(newer, open.getStringExtra("createTime"));
		RecordInfoActivity info = Robolectric.buildActivity(RecordInfoActivity.class, open).setup().get();
		// Characters 4 to 6 and 6 to 8 of yyyyMMdd are the month and day shown in the title.
		assertEquals("考勤信息[" + newer.substring(4, 6) + "月" + newer.substring(6, 8) + "日]", text(info, R.id.top_title));
		ListView punches = (ListView) info.findViewById(R.id.record_info_listview);
		AppTestSupport.waitUntil(() -> punches.getAdapter() != null);
		assertEquals(1, punches.getAdapter().getCount());
		View row = punches.getAdapter().getView(0, null, punches);
		assertEquals("签到", rowText(row, R.id.record_info_opt_type));
		assertEquals("正常", rowText(row, R.id.record_info_opt_state));
		assertEquals(OFFICE, rowText(row, R.id.record_info_address));
		// The office fix lies at the backend's office point, so the distance is zero.
		assertEquals("距办公0m", rowText(row, R.id.record_info_distance));
		assertEquals("通宵值班", rowText(row, R.id.record_info_remark));
		shot(info, "record-info");

		// a sign-out on that day, then the refresh reloads the day's punches
		punchWithReason(main, R.id.daka_qiantui, "提前离开");
		// The open day does not change when main posts the sign-out; the day's punches reload only
		// when top_right is tapped.
		info.findViewById(R.id.top_right).performClick();
		AppTestSupport.waitUntil(() -> punches.getAdapter().getCount() == 2);
		row = punches.getAdapter().getView(1, null, punches);
		assertEquals("签退", rowText(row, R.id.record_info_opt_type));
		assertEquals("早退", rowText(row, R.id.record_info_opt_state));
		// the 早退 row, recycled for the 正常 one, no longer shows it in red
		row = punches.getAdapter().getView(0, row, punches);
		assertEquals("正常", rowText(row, R.id.record_info_opt_state));
		assertNotEquals(Color.RED, ((TextView) row.findViewById(R.id.record_info_opt_state)).getCurrentTextColor());

		// without a network the refresh says so and the list stays
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		info.findViewById(R.id.top_right).performClick();
		// The toast appears before any looper pass, and the adapter keeps its two rows.
		assertEquals("网络连接不存在，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, punches.getAdapter().getCount());
	}

	@Test
	public void recordQueryListsTheAccountsPunches() throws Exception {
		String account = register("qry", "吴十");
		MainActivity main = AppTestSupport.logIn(account);
		// Opened before any punch, RecordQuery must load an empty list for the fresh account.
		RecordQuery none = Robolectric.buildActivity(RecordQuery.class).setup().get();
		AppTestSupport.waitUntil(() -> none.getListAdapter() != null);
		assertEquals(0, none.getListAdapter().getCount());

		waitText(main, R.id.curr_location, OFFICE);
		// The clock moves only after the fix is in; 07:00 needs no reason.
		clock(0, 7, 0);
		main.findViewById(R.id.daka_qiandao).performClick();
		waitForDialog(" 签到提示").findViewById(R.id.btnAlertOk).performClick();
		clock(0, 12, 0);
		punchWithReason(main, R.id.daka_qiantui, "下午请假");
		// Taken after the 12:00 clock, so it is the local date of both punches.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		RecordQuery query = Robolectric.buildActivity(RecordQuery.class).setup().get();
		AppTestSupport.waitUntil(() -> query.getListAdapter() != null);
		ListAdapter rows = query.getListAdapter();
		assertEquals(2, rows.getCount());
		// Newest first: the 12:0x sign-out, then the 07:0x sign-in.
		assertRowTexts(rows.getView(0, null, query.getListView()), "吴十", "打卡时间：" + today + " 12:0");
		assertRowTexts(rows.getView(1, null, query.getListView()), "吴十", "打卡时间：" + today + " 07:0");
		shot(query, "record-query");
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void signInOutsideItsWindowCanBeCancelledAndSignOutInsideItsWindowPostsAtOnce() throws Exception {
		String account = register("win", "郑一");
		clock(0, 12, 0);
		MainActivity main = AppTestSupport.logIn(account);
		waitText(main, R.id.curr_location, OFFICE);
		main.findViewById(R.id.daka_qiandao).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(" 签到时间异常", dialogText(ask, R.id.title));
		ask.findViewById(R.id.btnAlertOk).performClick();
		assertEquals("请输入签到异常原因...", ShadowToast.getTextOfLatestToast());
		// Cancel closes the dialog without posting, so no sign-in time appears.
		ask.findViewById(R.id.btnAlertCencel).performClick();
		assertTrue(!ask.isShowing());
		assertEquals("签到时间:暂无记录", text(main, R.id.dakatime));

		// clockNearest, not clock(0, ...), chooses whichever day keeps the offset within twelve
		// hours: at 02:00 UTC it picks yesterday's 20:00, zone GMT-06:00.
		clockNearest(20, 0);
		main.findViewById(R.id.daka_qiantui).performClick();
		Dialog answer = waitForDialog(" 签退提示");
		assertTrue(dialogText(answer, R.id.message), dialogText(answer, R.id.message).matches("签退成功,打卡时间20:0\\d:\\d\\d\\[正常\\]"));
		// A sign-out alone leaves the sign-in line empty.
		assertEquals("签到时间:暂无记录", text(main, R.id.dakatime));
	}

	@Test
	public void aPunchBeforeTheFirstFixWaitsForTheFix() throws Exception {
		String account = register("fix", "褚四");
		clock(0, 7, 0);
		HostGeocoder.gate = new CountDownLatch(1); // the first fix is still on its way
		MainActivity main = AppTestSupport.logIn(account);
		main.findViewById(R.id.daka_qiandao).performClick();
		// While the first lookup is pending the punch is refused and nothing is posted.
		assertEquals("正在获取位置,请稍后再打卡", ShadowToast.getTextOfLatestToast());
		assertEquals("签到时间:暂无记录", text(main, R.id.dakatime));

		// Releasing the gate lets the held lookup return, and the address row fills in.
		HostGeocoder.gate.countDown();
		waitText(main, R.id.curr_location, OFFICE);
		main.findViewById(R.id.daka_qiandao).performClick();
		waitForDialog(" 签到提示").findViewById(R.id.btnAlertOk).performClick();
		Map<String, String> call = new HashMap<String, String>();
		call.put("method", "ha.ylkq.queryKaoqinInfo");
		// Asks the backend directly for the account's punches on today's yyyyMMdd date in the
		// current local zone.
		call.put("msg", "{account:" + account + ",createTime:" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "}");
		String punches = String.valueOf(new HttpCall().execute(HttpBLEConf.BASE_URL, call).get("returninfo"));
		// The stored punch must carry the office address, showing that it was taken after the fix
		// arrived.
		assertTrue(punches, punches.contains("\"address\":\"" + OFFICE + "\""));
	}

	@Test
	public void homeTabShowsTheCachedTimesOnlyOnTheirDay() throws Exception {
		String account = register("day", "冯二");
		// Same day choice as the records test, keeping both offsets within twelve hours.
		int day = System.currentTimeMillis() % DAY < 12 * HOUR ? 0 : 1;
		clock(day - 1, 23, 30);
		MainActivity main = AppTestSupport.logIn(account);
		waitText(main, R.id.curr_location, OFFICE);
		punchWithReason(main, R.id.daka_qiandao, "加班到深夜");
		String in = text(main, R.id.dakatime);
		// 23:3x lies outside the sign-in window, so the stored state is late.
		assertTrue(in, in.matches("签到时间:23:3\\d:\\d\\d\\[迟到\\]"));

		// A second main screen built without the login intent must still come to show the same
		// sign-in time.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitUntil(() -> in.equals(text(again, R.id.dakatime)));
		assertEquals("签退时间:暂无记录", text(again, R.id.qiantui_time));
		assertEquals("本周小计:迟到1次、早退0次、请假0次", text(again, R.id.kqmessage));

		clock(day, 0, 30); // past midnight: yesterday's times are not shown
		// The stored sign-in now belongs to yesterday, so a fresh screen shows no time and no
		// weekly tally.
		MainActivity nextDay = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitText(nextDay, R.id.curr_location, OFFICE);
		assertEquals("签到时间:暂无记录", text(nextDay, R.id.dakatime));
		assertEquals("本周小计:暂无记录", text(nextDay, R.id.kqmessage));
	}

	@Test
	public void noBeaconOfTheOfficeMeansNoPunchAndBluetoothOffAsksToTurnItOn() throws Exception {
		String account = register("nob", "陈三");
		clock(0, 7, 0);
		MainActivity off = AppTestSupport.logIn(account);
		// With the adapter off, the main screen started by the login asks the system to enable
		// Bluetooth.
		Intent prompt = shadowOf(off).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A fresh screen after enabling starts the scan instead of prompting.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BluetoothLeScanner scanner = scanner();
		AppTestSupport.waitUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
		// another beacon, not the office's, keeps advertising: the scan ends all the same
		AppTestSupport.waitUntil(() -> {
			// Each pass feeds one more advertisement from minor 13; the wait ends once the app has
			// dropped its callback, within the 15 s limit.
			hear(scanner, 10, 13);
			return shadowOf(scanner).getScanCallbacks().isEmpty();
		});
		ShadowLooper.idleMainLooper();
		// No toast at all, since a beacon that is not the office's leads to no punch.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("签到时间:暂无记录", text(main, R.id.dakatime));
		assertTrue(!StaticPool.BLE_QIANDAO_TAG);

		main.findViewById(R.id.id_tab_bottom_friend).performClick(); // and the server holds no day
		// The records tab's dialog closes once the empty answer is in; with no days the list never
		// receives an adapter.
		AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(((ListView) main.findViewById(R.id.record_listview)).getAdapter());
	}

	// ---------------------------------------------------------------- helpers

	private static void shot(Activity a, String name) throws Exception {
		shot(a.getWindow().getDecorView(), name);
	}

	/**
	 * Idles the looper first so pending layout and posted updates are drawn; files go under
	 * target/shots as attendance-<name>.png.
	 */
	private static void shot(View root, String name) throws Exception {
		new java.io.File("target/shots").mkdirs();
		ShadowLooper.idleMainLooper();
		AppTestSupport.screenshot(root, "target/shots/attendance-" + name + ".png");
	}

	/** A new account on the backend (the registration form has its own test), password 123456. */
	private static String register(String prefix, String realname) {
		// The suffix is base 36 of nanoTime mod 10^8, at most six characters because 36^6 exceeds
		// 10^8, so the account name changes from call to call.
		String account = prefix + Long.toString(System.nanoTime() % 100000000L, 36);
		Map<String, String> call = new HashMap<String, String>();
		call.put("method", "ha.ylkq.regist");
		call.put("msg", "{user:\"" + account + "\",pass:\"123456\",realname:\"" + realname + "\",mobile:\"13900000000\",sim:\"\"}");
		Map<?, ?> answer = new HttpCall().execute(HttpBLEConf.BASE_URL, call);
		// Stops the test unless returninfo contains the "0000" code, using the whole answer as the
		// failure message.
		assertTrue(String.valueOf(answer.get("returninfo")), String.valueOf(answer.get("returninfo")).contains("\"0000\""));
		return account;
	}


	/** Puts the host's local clock (the JVM's zone, whole minutes) at hh:mm on the UTC day + dayShift. */
	private static void clock(int dayShift, int hour, int minute) {
		long now = System.currentTimeMillis();
		// UTC midnight of today, shifted by dayShift days, plus hh:mm.
		long target = now - Math.floorMod(now, DAY) + dayShift * DAY + hour * HOUR + minute * MINUTE;
		// Rounded up to whole minutes, so local time lands on or just after hh:mm: at 03:20:30 UTC
		// a 07:00 target is 3h39m30s ahead, rounded to 3h40m, giving zone GMT+03:40 and local
		// 07:00:30.
		long offset = (long) Math.ceil((target - now) / (double) MINUTE) * MINUTE;
		// Stops the test if the zone offset would exceed 18 hours either way.
		assertTrue("offset out of range", Math.abs(offset) <= 18 * HOUR);
		long abs = Math.abs(offset);
		// The sign goes in front and the absolute offset splits into hours and minutes, so minus
		// 5h30m becomes GMT-05:30.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / HOUR, abs % HOUR / MINUTE)));
	}

	/** hh:mm on whichever day the offset stays within twelve hours. */
	private static void clockNearest(int hour, int minute) {
		// Both values are measured on the UTC day; the shift is -1 when hh:mm is more than twelve
		// hours ahead and +1 when it is twelve or more hours behind.
		long sinceMidnight = System.currentTimeMillis() % DAY, at = hour * HOUR + minute * MINUTE;
		clock(at - sinceMidnight > 12 * HOUR ? -1 : at - sinceMidnight <= -12 * HOUR ? 1 : 0, hour, minute);
	}

	private void position(double latitude, double longitude, String address) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The fix and the geocoder's address line always change together, so a refresh sees a
		// matching pair.
		HostGeocoder.line = address;
	}

	private BluetoothLeScanner scanner() {
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
	}

	/** One iBeacon advertisement (Apple 0x004C, 0x02 0x15, uuid, major, minor, tx power) heard by the scan. */
	private static void hear(BluetoothLeScanner scanner, int major, int minor) {
		// 9 header bytes, 16 uuid bytes, then major and minor as big-endian shorts and one tx
		// byte: 30 in all.
		ByteBuffer adv = ByteBuffer.allocate(30);
		adv.put(new byte[] { 0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 });
		adv.put(new byte[] { (byte) 0xFD, (byte) 0xA5, 0x06, (byte) 0x93, (byte) 0xA4, (byte) 0xE2, 0x4F, (byte) 0xB1,
				(byte) 0xAF, (byte) 0xCF, (byte) 0xC6, (byte) 0xEB, 0x07, 0x64, 0x78, 0x25 });
		adv.putShort((short) major).putShort((short) minor).put((byte) -59);
		// The device address ends in the minor, so beacons with different minors appear as
		// different devices.
		ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:BE:84:0A:00:" + minor),
				ScanRecord.parseFromBytes(adv.array()), -62, SystemClock.elapsedRealtimeNanos());
		// Iterates over a copy because a callback may stop the scan and unregister itself during
		// delivery, which the no-beacon test waits for.
		for (ScanCallback callback : new ArrayList<ScanCallback>(shadowOf(scanner).getScanCallbacks())) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/** Taps sign-in or sign-out outside its window, types the reason and confirms; waits for the answer. */
	private static void punchWithReason(MainActivity main, int icon, String reason) {
		main.findViewById(icon).performClick();
		// Assumes the click opened the reason dialog synchronously, so it is the latest dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.editTextInfo)).setText(reason);
		ask.findViewById(R.id.btnAlertOk).performClick();
		// The answer dialog is chosen by the icon and dismissed, so the next punch starts with no
		// dialog open.
		waitForDialog(icon == R.id.daka_qiandao ? " 签到提示" : " 签退提示").findViewById(R.id.btnAlertOk).performClick();
	}

	private static Dialog waitForDialog(String title) {
		AppTestSupport.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the latest dialog counts, and only while it is showing with a title view whose
			// text matches exactly.
			return d != null && d.isShowing() && d.findViewById(R.id.title) != null && title.equals(dialogText(d, R.id.title));
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void waitText(Activity a, int id, String expected) {
		// Polled through waitUntil, so text that a background answer posts later is seen.
		AppTestSupport.waitUntil(() -> expected.equals(text(a, id)));
	}

	private static void assertRow(ListView list, int position, String name, String signInStart, String day) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(name, rowText(row, R.id.record_user_realname));
		// Prefix match, since the seconds and the last minute digit depend on when the punch ran.
		assertTrue(rowText(row, R.id.record_qiandao_time), rowText(row, R.id.record_qiandao_time).startsWith(signInStart));
		assertEquals(day, rowText(row, R.id.record_create_time));
	}

	private static void assertRowTexts(View row, String name, String timeStart) {
		assertEquals(name, rowText(row, R.id.name));
		assertTrue(rowText(row, R.id.kqtime), rowText(row, R.id.kqtime).startsWith(timeStart));
	}
}
