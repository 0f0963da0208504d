/*
 * Exercises notices and the lottery through the app's screens, with some setup sent straight to
 * the backend through HttpCall. Navigation follows started intents: follow takes the next started
 * activity of a given class from the application shadow and builds it. loaded waits for a list
 * adapter to fill, and dialogAfter waits for a newly shown alert dialog. Notices get uniq()
 * suffixes and each lottery test registers its own account, so backend state from earlier runs
 * does not change what is asserted.
 */
package com.jalnovia.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.ylkq.activity.ActivityInfoActivity;
import com.jalnovia.ha.ylkq.activity.ActivityResultActivity;
import com.jalnovia.ha.ylkq.activity.ActivityStartActivity;
import com.jalnovia.ha.ylkq.activity.GonggaoActivity;
import com.jalnovia.ha.ylkq.activity.MainActivity;
import com.jalnovia.ha.ylkq.activity.MessageInfoActivity;
import com.jalnovia.ha.ylkq.activity.PublishMsgActivity;
import com.jalnovia.ha.ylkq.activity.R;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notices and the lottery, run through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Test
	public void noticesNewestFirstAndTapOpensTheNotice() throws Exception {
		// Both notices are posted directly as lisi with push off; the list must show the later one
		// first.
		String first = "通知" + uniq(), second = "会议" + uniq();
		post("ha.ylkq.publishMsg", "{account:\"lisi\",msgtitle:\"" + first + "\",isjpush:\"0\",msgtype:\"0\",msgcontent:\"先发的\"}");
		post("ha.ylkq.publishMsg", "{account:\"lisi\",msgtitle:\"" + second + "\",isjpush:\"0\",msgtype:\"0\",msgcontent:\"周五下午三点开会\"}");

		GonggaoActivity list = openNotices("zhangsan");
		assertEquals(View.GONE, list.findViewById(R.id.top_right).getVisibility()); // role "1": no publish button
		ListView rows = loaded(list, R.id.message_listview);
		assertEquals(second, rowText(rows, 0, R.id.meaage_style_title1));
		assertEquals(first, rowText(rows, 1, R.id.meaage_style_title1));
		// The row's time is kept to check that the detail repeats it after its label.
		String time = rowText(rows, 0, R.id.meaage_style_time1);

		// The view argument is null, which works only as long as the list's click handling uses
		// the position alone.
		rows.performItemClick(null, 0, 0);
		MessageInfoActivity info = follow(MessageInfoActivity.class);
		assertEquals(second, text(info, R.id.msginfo_title));
		assertEquals("发布时间：" + time, text(info, R.id.msginfo_time));
		assertEquals("周五下午三点开会", text(info, R.id.msginfo_contents));
	}

	@Test
	public void publisherPublishesANoticeAfterTheFormRules() throws Exception {
		GonggaoActivity list = openNotices("lisi");
		TextView publish = (TextView) list.findViewById(R.id.top_right);
		assertEquals(View.VISIBLE, publish.getVisibility());
		publish.performClick();
		PublishMsgActivity form = follow(PublishMsgActivity.class);
		EditText title = (EditText) form.findViewById(R.id.publish_msg_title);
		EditText content = (EditText) form.findViewById(R.id.publish_msg_content);
		View submit = form.findViewById(R.id.publish_msg_sumbit);

		// An empty submit sets both required errors together, with messages taken from the app's
		// string resources.
		submit.performClick();
		assertEquals(form.getString(R.string.vaild_publish_msg_title), String.valueOf(title.getError()));
		assertEquals(form.getString(R.string.vaild_publish_msg_content), String.valueOf(content.getError()));
		// 11 characters for the title and 101 for the content, one over each limit named by the
		// next errors.
		title.setText("一二三四五六七八九十一");
		content.setText(repeat("长", 101));
		submit.performClick();
		assertEquals(form.getString(R.string.vaild_publish_msg_title_max_length), String.valueOf(title.getError()));
		assertEquals(form.getString(R.string.vaild_publish_msg_content_max_length), String.valueOf(content.getError()));

		// uniq() is 8 digits, so substring(4) leaves 4, and 6 + 4 makes a 10-character title; the
		// content is 7 + 93 = 100 characters.
		String newTitle = "Q&A交流会" + uniq().substring(4); // 10 characters: the longest title allowed; "&" is sent whole
		String newContent = "研发R&D部=" + repeat("电", 93); // "=" is sent whole too
		title.setText(newTitle);
		content.setText(newContent);
		// Picks the second notice type before submitting.
		form.findViewById(R.id.radio_group_msgtype2).performClick();
		AlertDialog done = dialogAfter(submit::performClick);
		assertEquals("通知发布成功", String.valueOf(shadowOf(done).getMessage()));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// follow below then expects a newly started notice list.
		AppTestSupport.waitUntil(form::isFinishing);

		GonggaoActivity again = follow(GonggaoActivity.class);
		ListView rows = loaded(again, R.id.message_listview);
		// The new notice comes first, and title and content are compared whole, ampersand and
		// equals sign included.
		assertEquals(newTitle, rowText(rows, 0, R.id.meaage_style_title1));
		rows.performItemClick(null, 0, 0);
		MessageInfoActivity info = follow(MessageInfoActivity.class);
		assertEquals(newTitle, text(info, R.id.msginfo_title));
		assertEquals(newContent, text(info, R.id.msginfo_contents));
	}

	@Test
	public void aPushedNoticeShowsWhatThePushCarries() {
		// No backend call is involved: title, content and id come from the push extras, and the
		// time from msgTime inside the JSON extra.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MessageInfoActivity.class)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "2071")
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "放假通知")
				.putExtra(JPushInterface.EXTRA_ALERT, "国庆放假七天")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgTime\":\"2025-09-20 10:00:00\"}");
		MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, push).setup().get();
		assertEquals("放假通知", text(info, R.id.msginfo_title));
		assertEquals("发布时间：2025-09-20 10:00:00", text(info, R.id.msginfo_time));
		assertEquals("国庆放假七天", text(info, R.id.msginfo_contents));
	}

	@Test
	public void lotteryDrawKeepsThePointsAndResultsListEveryone() throws Exception {
		// A fresh account, so this is its first draw.
		String account = newAccount();
		ActivityInfoActivity lottery = openLottery(account);
		ListView rows = loaded(lottery, R.id.activity_listview);
		// The row order comes from backend data: row 0 is being drawn, row 1 has ended and row 2
		// is not set up yet.
		assertEquals("摇号中", rowText(rows, 0, R.id.activity_style_state));
		assertEquals("规则:最大点", rowText(rows, 0, R.id.activity_style_rule_type));
		assertEquals("已开奖", rowText(rows, 1, R.id.activity_style_state));
		assertEquals("待设定", rowText(rows, 2, R.id.activity_style_state));

		// Tapping a lottery that is not set up shows a dialog instead of starting a screen.
		AlertDialog notYet = dialogAfter(() -> rows.performItemClick(null, 2, 2)); // not started yet
		assertEquals("对不起,该奖项还没有设定!", String.valueOf(shadowOf(notYet).getMessage()));

		rows.performItemClick(null, 0, 0);
		ActivityStartActivity draw = follow(ActivityStartActivity.class);
		assertEquals("我的点数:还没有", text(draw, R.id.activity_start_type_user_result));
		// The draw result arrives as a dialog; the points read from the screen must lie in 1 to
		// 100 and match both the dialog and the own-points line.
		AlertDialog drawn = dialogAfter(draw.findViewById(R.id.activity_comfirm_button)::performClick);
		String points = text(draw, R.id.activity_start_type_curr_result);
		int p = Integer.parseInt(points);
		assertTrue(p >= 1 && p <= 100);
		assertEquals("抽奖成功,您的点数为" + points, String.valueOf(shadowOf(drawn).getMessage()));
		assertEquals("我的点数:【" + points + "】", text(draw, R.id.activity_start_type_user_result));
		drawn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// a second draw is refused, and the screen opened again still shows the kept points
		AlertDialog again = dialogAfter(draw.findViewById(R.id.activity_comfirm_button)::performClick);
		assertEquals("您已参加过本次抽奖", String.valueOf(shadowOf(again).getMessage()));
		rows.performItemClick(null, 0, 0);
		ActivityStartActivity reopened = follow(ActivityStartActivity.class);
		assertEquals("我的点数:【" + points + "】", text(reopened, R.id.activity_start_type_user_result));
		assertEquals(points, text(reopened, R.id.activity_start_type_curr_result));

		// top_right opens this lottery's results; the loop accepts a matching row anywhere, since
		// their order is not asserted here.
		reopened.findViewById(R.id.top_right).performClick();
		ListView results = loaded(follow(ActivityResultActivity.class), R.id.activity_result_listview);
		boolean mine = false;
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			mine |= rowText(results, i, R.id.activity_style_title).equals("抽奖者[" + account + "]")
					&& rowText(results, i, R.id.activity_style_state).equals("点数:" + points);
		}
		assertTrue(mine);

		// The ended lottery lists its three seeded draws lowest points first, so row 0 is numbered
		// 01 with 2 points.
		rows.performItemClick(null, 1, 1); // ended: everyone's points, lowest first (rule "最小点")
		ActivityResultActivity ended = follow(ActivityResultActivity.class);
		assertEquals("抽奖结果[中秋抽奖]", text(ended, R.id.top_title));
		ListView seeded = loaded(ended, R.id.activity_result_listview);
		assertEquals(3, seeded.getAdapter().getCount());
		assertEquals("01", rowText(seeded, 0, R.id.result_number_no));
		assertEquals("李四[lisi]", rowText(seeded, 0, R.id.activity_style_title));
		assertEquals("点数:2", rowText(seeded, 0, R.id.activity_style_state));
		assertEquals("抽奖时间:10:07:40", rowText(seeded, 0, R.id.activity_style_time));
		assertEquals("张三[zhangsan]", rowText(seeded, 2, R.id.activity_style_title));
	}

	@Test
	public void blankTitleAndTextCountAsEmptyAndTheTitleTakesFocus() {
		PublishMsgActivity form = Robolectric.buildActivity(PublishMsgActivity.class).setup().get();
		EditText title = (EditText) form.findViewById(R.id.publish_msg_title);
		EditText content = (EditText) form.findViewById(R.id.publish_msg_content);
		title.setText("   ");
		// Whitespace-only title and content count as empty, and the title, the first invalid
		// field, takes focus.
		content.setText(" \t ");
		form.findViewById(R.id.publish_msg_sumbit).performClick();
		assertEquals(form.getString(R.string.vaild_publish_msg_title), String.valueOf(title.getError()));
		assertEquals(form.getString(R.string.vaild_publish_msg_content), String.valueOf(content.getError()));
		assertTrue(title.hasFocus());
	}

	@Test
	public void keptPointsShowOnlyWhileTheActivityKeepsItsStartTime() throws Exception {
		ActivityInfoActivity lottery = openLottery(newAccount());
		ListView rows = loaded(lottery, R.id.activity_listview);
		rows.performItemClick(null, 0, 0);
		ActivityStartActivity draw = follow(ActivityStartActivity.class);
		// The intent the draw screen was opened with is kept so the screen can be rebuilt with one
		// extra changed.
		Intent opened = draw.getIntent();
		dialogAfter(draw.findViewById(R.id.activity_comfirm_button)::performClick).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> true);

		// Only start_time differs from the original intent, yet the kept points no longer show, so
		// they are tied to the start time the intent carries.
		Intent moved = new Intent(opened).putExtra("start_time", "2026-01-01 09:00:00");
		ActivityStartActivity later = Robolectric.buildActivity(ActivityStartActivity.class, moved).setup().get();
		assertEquals("我的点数:还没有", text(later, R.id.activity_start_type_user_result));
		assertEquals("", text(later, R.id.activity_start_type_curr_result));
	}

	// ------------------------------------------------------------------ helpers


	/** The home tab's notice icon. */
	private static GonggaoActivity openNotices(String account) {
		MainActivity main = AppTestSupport.logIn(account);
		// The home tab's icons appear later than MainActivity itself, so the view is polled for
		// before the click.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.daka_gonggao) != null);
		main.findViewById(R.id.daka_gonggao).performClick();
		return follow(GonggaoActivity.class);
	}

	/** The More tab, row 8. */
	private static ActivityInfoActivity openLottery(String account) {
		MainActivity main = AppTestSupport.logIn(account);
		main.findViewById(R.id.id_tab_bottom_setting).performClick();
		// The More tab's rows also appear after the tab is selected, so row 8 is polled for.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.more_page_row8) != null);
		main.findViewById(R.id.more_page_row8).performClick();
		return follow(ActivityInfoActivity.class);
	}

	/** Builds the next started activity of that class (others started meanwhile are passed over). */
	private static <T extends Activity> T follow(Class<T> type) {
		Intent[] next = new Intent[1];
		// Each getNextStartedActivity call consumes one intent, so intents of other classes are
		// dropped while waiting, and the wait ends at the first of the wanted class.
		AppTestSupport.waitUntil(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(type.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		});
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	private static ListView loaded(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// A list counts as loaded once its adapter has at least one row, so a list that stays
		// empty is never reported as loaded.
		AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Does the tap, then waits for the alert dialog it brings up. */
	private static AlertDialog dialogAfter(Runnable tap) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap.run();
		// The dialog must be non-null, differ from the one seen before the tap and be showing, so
		// a dialog left from an earlier step is not taken.
		AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A new account of its own, registered on the backend, so its draws start empty. */
	private static String newAccount() throws Exception {
		String account = "cj" + uniq();
		// Registers the account directly on the backend; post fails the test unless the call
		// succeeds.
		post("ha.ylkq.regist", "{user:\"" + account + "\",pass:\"123456\",realname:\"抽奖者\",mobile:\"13900000000\"}");
		return account;
	}

	private static void post(String method, String msg) throws Exception {
		// The backend is started here as well, since post can run before any screen or setup has
		// started it.
		AppTestSupport.startBackend();
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("msg", msg);
		Map<?, ?> ret = new HttpCall().execute(HttpBLEConf.BASE_URL, params);
		// returninfo is parsed as JSON and its code must be "0000", so any other code fails the
		// test at the setup call instead of later in the screens.
		assertEquals("0000", new JSONObject(ret.get("returninfo").toString()).getString("code"));
	}

	private static String uniq() {
		// The last eight decimal digits of nanoTime, zero-padded: a remainder of 1234567 formats
		// as 01234567.
		return String.format("%08d", System.nanoTime() % 100000000L);
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		// Any n of 0 or less gives an empty string.
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}
}
