/*
 * Drives the leave workflow through the real screens: an account logs in, opens the leave form
 * from the home tab and fills it through the type list and the wheel time picker. It then confirms
 * a summary dialog, whose answer arrives later as a second dialog. Requests are found by their
 * reason text, in the record list or the approver's list, and opened in ShenpiActivity to be
 * withdrawn, approved or rejected through decide. Each screen is built by hand from the intent the
 * previous one started. Reasons carry a nanoTime suffix so rows left on the backend earlier are
 * not matched.
 */
package com.jalnovia.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.ha.comm.time.WheelView;
import com.ixtalix.ha.ylkq.entity.ShenpiInfo;
import com.jalnovia.ha.ylkq.activity.MainActivity;
import com.jalnovia.ha.ylkq.activity.QingjiaActivity;
import com.jalnovia.ha.ylkq.activity.QingjiaRecordActivity;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.activity.ShenpiActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Leave: request leave, my requests (withdraw), approvals (approve / reject). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LeaveTest {

	@Before
	public void backend() {
		// Runs before every test, since each test logs in and submits through the backend.
		AppTestSupport.startBackend();
	}

	// ---------------------------------------------------------------- screens

	@Test
	public void requestLeave() {
		QingjiaActivity form = openLeaveForm("zhangsan");
		// 空表单：每一项都有代码自己的提示
		for (int id : new int[] { R.id.qingjia_input_type, R.id.qingjia_input_shiyou, R.id.qingjia_input_starttime, R.id.qingjia_input_endtime }) {
			// All four fields are blanked first, so the check below sees empty input whatever the
			// form starts with.
			field(form, id).setText("");
		}
		// One tap validates every field at once: each of the four gets its own error instead of
		// stopping at the first.
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		assertEquals("请选择请假类别", String.valueOf(field(form, R.id.qingjia_input_type).getError()));
		assertEquals("请填写请假事由", String.valueOf(field(form, R.id.qingjia_input_shiyou).getError()));
		assertEquals("请选择开始时间", String.valueOf(field(form, R.id.qingjia_input_starttime).getError()));
		assertEquals("请选择结束时间", String.valueOf(field(form, R.id.qingjia_input_endtime).getError()));

		// Worked duration: from day 2 at 09:30 to day 3 at 18:00 is 32 hours 30 minutes, which the
		// summary shows as 1 day, 8 hours and 30 minutes; type index 1 is the type named in the
		// expected text.
		String start = day(2) + " 09:30", end = day(3) + " 18:00";
		fillForm(form, 1, "发烧看病", start, end);
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(" 病假(1天8小时30分钟)\n 从" + start + "\n 到" + end + "\n", shadowOf(summary).getMessage().toString());
		ok(summary);
		// The summary's confirm sends the request, and the answer dialog appears only after the
		// reply, so it is awaited as any dialog newer than the summary.
		AlertDialog answer = waitForDialog(summary);
		assertEquals("请假申请已提交,等待李四审批", shadowOf(answer).getMessage().toString());
		ok(answer);
		// A successful submit clears all four fields; a refused one keeps them, see
		// serverRefusalShowsItsDetail.
		for (int id : new int[] { R.id.qingjia_input_type, R.id.qingjia_input_shiyou, R.id.qingjia_input_starttime, R.id.qingjia_input_endtime }) {
			assertEquals("", field(form, id).getText().toString());
		}
	}

	@Test
	public void myRequestsWithdraw() {
		// The suffix keeps this reason unique, so rowOf matches this run's request and not one
		// already on the backend.
		String reason = "家里有事" + System.nanoTime() % 100000;
		// Type 0 from 08:00 to 12:00 on one day is listed with a duration of 4 hours.
		QingjiaActivity form = submitLeave("zhangsan", 0, reason, day(4) + " 08:00", day(4) + " 12:00");
		// The form's top-right button starts QingjiaRecordActivity, and next(form) takes that
		// intent from the form's own shadow.
		form.findViewById(R.id.top_right).performClick();
		QingjiaRecordActivity records = Robolectric.buildActivity(QingjiaRecordActivity.class, next(form)).setup().get();
		assertRow(list(records), reason, "张三", "事假", "(4小时)", "待审批");

		ShenpiActivity detail = openRow(records, reason);
		assertEquals("请假单详情", text(detail, R.id.top_title));
		assertEquals("当前状态:待审批", text(detail, R.id.shenpi_audit_state));
		// On the applicant's own pending request only the withdraw button shows; approve is GONE.
		assertEquals(View.GONE, detail.findViewById(R.id.qingjia_comfirm_button).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.qingjia_comfirm_button3).getVisibility());
		// 撤销原因留空：代码填“自己撤销”
		decide(detail, R.id.qingjia_comfirm_button3, "", "请假申请已撤销");

		// top_right reloads the record list, and the row's state text is polled because the new
		// state shows only after the reload finishes.
		records.findViewById(R.id.top_right).performClick();
		AppTestSupport.waitUntil(() -> state(list(records), reason).equals("撤销"));
		assertRow(list(records), reason, "张三", "事假", "(4小时)", "撤销");
		ShenpiActivity withdrawn = openRow(records, reason);
		// Once withdrawn, the withdraw button is INVISIBLE rather than GONE, and the third flow
		// step shows the withdrawal, the default note filled in for the empty one, and the cancel
		// icon.
		assertEquals(View.INVISIBLE, withdrawn.findViewById(R.id.qingjia_comfirm_button3).getVisibility());
		assertEquals("该事假申请已撤销\n自己撤销", text(withdrawn, R.id.shenpi_liucheng_desc3));
		assertEquals(R.drawable.shenpi_cancel, shadowOf(((android.widget.ImageView) withdrawn.findViewById(R.id.shenpi_liucheng_img3)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void approvals() {
		// Both requests go to lisi; the second reason holds an ampersand, so matching it whole
		// shows the full text reached the server rather than being cut at the ampersand.
		String reasonA = "回老家" + System.nanoTime() % 100000, reasonB = "交接&培训" + System.nanoTime() % 100000; // "&" is sent whole
		// Type 3 from 09:00 to 17:00 on one day is listed as 8 hours.
		submitLeave("zhangsan", 3, reasonA, day(5) + " 09:00", day(5) + " 17:00");
		submitLeave("wangwu", 0, reasonB, day(6) + " 09:00", day(6) + " 11:30");

		MainActivity lisi = AppTestSupport.logIn("lisi");
		// The approval tab lists requests waiting for lisi; list(lisi) finds it by the same
		// shenpi_listview id the record screen uses.
		lisi.findViewById(R.id.id_tab_bottom_shenpi).performClick();
		ListView list = list(lisi);
		assertRow(list, reasonA, "张三", "调休", "(8小时)", "待审批");
		ShenpiActivity detailA = openRow(lisi, reasonA);
		// Opened from the approval list, the same detail screen shows the approval title, the
		// applicant as name[account], approve and reject, and no withdraw.
		assertEquals("审批中心", text(detailA, R.id.top_title));
		assertEquals("张三[zhangsan]", text(detailA, R.id.shenpi_title_name));
		assertEquals(View.VISIBLE, detailA.findViewById(R.id.qingjia_comfirm_button).getVisibility());
		assertEquals(View.VISIBLE, detailA.findViewById(R.id.qingjia_comfirm_button2).getVisibility());
		assertEquals(View.GONE, detailA.findViewById(R.id.qingjia_comfirm_button3).getVisibility());
		decide(detailA, R.id.qingjia_comfirm_button, "路上注意安全", "审批通过");

		// 不通过且备注留空：代码填“不同意”
		ShenpiActivity detailB = openRow(lisi, reasonB);
		// The rejection is sent with an empty note; the applicant's detail later shows the default
		// note the code fills in.
		decide(detailB, R.id.qingjia_comfirm_button2, "", "审批不通过");
		// 审批页自己的“刷新”（其他标签页也有 top_right）
		((View) list.getParent()).findViewById(R.id.top_right).performClick();
		// Both states are polled together, as the list shows them only after the refresh
		// completes.
		AppTestSupport.waitUntil(() -> state(list, reasonA).equals("通过") && state(list, reasonB).equals("未通过"));

		// Each applicant's own record list is opened after a fresh login to read the result lisi
		// left.
		ShenpiActivity approved = openRow(myRecords("zhangsan"), reasonA);
		assertEquals("当前状态:通过", text(approved, R.id.shenpi_audit_state));
		// Only the start and the end of the step text are fixed; the part in parentheses between
		// them is not asserted.
		assertTrue(text(approved, R.id.shenpi_liucheng_desc2).startsWith("李四 审批通过("));
		assertTrue(text(approved, R.id.shenpi_liucheng_desc2).endsWith(")\n路上注意安全"));
		ShenpiActivity rejected = openRow(myRecords("wangwu"), reasonB);
		assertEquals("当前状态:未通过", text(rejected, R.id.shenpi_audit_state));
		assertTrue(text(rejected, R.id.shenpi_liucheng_desc2).endsWith(")\n不同意"));
		// A rejection also ends the flow, which the third step states.
		assertEquals("该事假申请未通过\n流程自动结束", text(rejected, R.id.shenpi_liucheng_desc3));
	}

	// ---------------------------------------------------------------- rules and error paths

	/** Reopening the picker on a picked 14:30 shows 14:30 (the field is read as yyyy-MM-dd HH:mm). */
	@Test
	public void pickerReopensOnThePickedTime() {
		QingjiaActivity form = openLeaveForm("zhangsan");
		// Reopening the picker must start its wheels at the value already in the field, so
		// confirming untouched wheels leaves the field unchanged.
		pick(form, R.id.qingjia_input_starttime, day(7) + " 14:30");
		form.findViewById(R.id.qingjia_input_starttime).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Hour and minute wheel items are the values themselves, counted from 0: item 14 is hour
		// 14 and item 30 is minute 30.
		assertEquals(14, ((WheelView) picker.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(30, ((WheelView) picker.findViewById(R.id.min)).getCurrentItem());
		ok(picker);
		assertEquals(day(7) + " 14:30", field(form, R.id.qingjia_input_starttime).getText().toString());
	}

	@Test
	public void timeAndLengthRules() {
		QingjiaActivity form = openLeaveForm("zhangsan");
		// Three rules fail at once: 41 characters against a limit of 40, a start one day in the
		// past, and an end 45 minutes later within the same hour.
		fillForm(form, 0, "假".repeat(41), day(-1) + " 09:00", day(-1) + " 09:45");
		// The field accepts all 41 characters, so the limit is enforced on submit and not by the
		// input.
		assertEquals(41, field(form, R.id.qingjia_input_shiyou).length());
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		assertEquals("请假事由不能超过40个字", String.valueOf(field(form, R.id.qingjia_input_shiyou).getError()));
		assertEquals("开始时间不能早于当前时间", String.valueOf(field(form, R.id.qingjia_input_starttime).getError()));
		assertEquals("结束时间不能与开始时间在同一小时", String.valueOf(field(form, R.id.qingjia_input_endtime).getError()));

		field(form, R.id.qingjia_input_shiyou).setText("出差回来调整");
		// With the end before the start, the start's error clears and only the end gets one.
		pick(form, R.id.qingjia_input_starttime, day(3) + " 09:00");
		pick(form, R.id.qingjia_input_endtime, day(2) + " 18:00");
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		assertNull(field(form, R.id.qingjia_input_starttime).getError());
		assertEquals("结束时间必须晚于开始时间", String.valueOf(field(form, R.id.qingjia_input_endtime).getError()));

		// 超过15天：事假不行，年假可以
		pick(form, R.id.qingjia_input_endtime, day(18) + " 09:01");
		// From day 3 09:00 to day 18 09:01 is 15 days and 1 minute, one minute over the limit for
		// type 0; the latest dialog is kept to prove no summary opens.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		assertEquals("请假天数不能超过15天", String.valueOf(field(form, R.id.qingjia_input_endtime).getError()));
		// Same instance as before the tap: the refused submit opened no dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
		form.findViewById(R.id.qingjia_input_type).performClick();
		// Item 5 of the type list is not held to 15 days, so the same times now reach the summary,
		// shown as 15 days and 1 minute.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		assertNull(field(form, R.id.qingjia_input_endtime).getError());
		assertEquals(" 年假(15天1分钟)\n 从" + day(3) + " 09:00\n 到" + day(18) + " 09:01\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** An end time alone (the form is empty after a request): the start's own error, and nothing is sent. */
	@Test
	public void anEndTimeAloneAsksForTheStart() {
		QingjiaActivity form = openLeaveForm("wangwu");
		fillForm(form, 0, "外出办事", day(2) + " 09:00", day(2) + " 18:00");
		// Clearing only the start leaves an end with no start; the start's own error must show,
		// not a rule comparing the two.
		field(form, R.id.qingjia_input_starttime).setText("");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		assertEquals("请选择开始时间", String.valueOf(field(form, R.id.qingjia_input_starttime).getError()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
	}

	/** The server refuses (lisi has no approver): its detail shows as a toast and the form stays. */
	@Test
	public void serverRefusalShowsItsDetail() {
		QingjiaActivity form = openLeaveForm("lisi");
		fillForm(form, 0, "外出办事", day(2) + " 09:00", day(2) + " 12:00");
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		// The toast shadow is reset just before the summary is confirmed, so any toast seen
		// afterwards comes from this submit.
		ShadowToast.reset();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有设置审批人,无法提交请假申请", ShadowToast.getTextOfLatestToast());
		// A refused request keeps the form filled.
		assertEquals("外出办事", field(form, R.id.qingjia_input_shiyou).getText().toString());
	}

	/** Approving a request the applicant withdrew meanwhile: the server's refusal shows as a toast. */
	@Test
	public void approvingAWithdrawnRequestIsRefused() {
		String reason = "临时有事" + System.nanoTime() % 100000;
		submitLeave("wangwu", 0, reason, day(8) + " 09:00", day(8) + " 10:30");
		MainActivity lisi = AppTestSupport.logIn("lisi");
		lisi.findViewById(R.id.id_tab_bottom_shenpi).performClick();
		// The approver's detail is opened while the request is still pending, so it still offers
		// approve after the applicant withdraws.
		ShenpiActivity approverView = openRow(lisi, reason);

		decide(openRow(myRecords("wangwu"), reason), R.id.qingjia_comfirm_button3, "不去了", "请假申请已撤销");
		// Tapping approve brings up the note dialog, and its confirm sends the approval that the
		// server refuses with the request's current state.
		approverView.findViewById(R.id.qingjia_comfirm_button).performClick();
		ShadowToast.reset();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该申请已处理,当前状态:撤销", ShadowToast.getTextOfLatestToast());
		// On refusal the approver's screen stays open, unlike the answers decide expects, which
		// finish it.
		assertTrue(!approverView.isFinishing());
	}

	// ---------------------------------------------------------------- helpers


	/** The home tab's leave icon opens the leave form. */
	private static QingjiaActivity openLeaveForm(String account) {
		MainActivity main = AppTestSupport.logIn(account);
		main.findViewById(R.id.daka_qingjia).performClick();
		// The form is built from the intent MainActivity started when the leave icon was clicked.
		return Robolectric.buildActivity(QingjiaActivity.class, next(main)).setup().get();
	}

	/** Fills the leave form and confirms the summary and the server's answer. */
	private static QingjiaActivity submitLeave(String account, int type, String reason, String start, String end) {
		QingjiaActivity form = openLeaveForm(account);
		fillForm(form, type, reason, start, end);
		form.findViewById(R.id.qingjia_comfirm_button).performClick();
		AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
		ok(summary);
		AlertDialog answer = waitForDialog(summary);
		// Only the prefix is checked; the rest of the answer names the approver and depends on the
		// account.
		assertTrue(shadowOf(answer).getMessage().toString().startsWith("请假申请已提交"));
		ok(answer);
		return form;
	}

	/** The account's own requests: the leave form's top-right button. */
	private static QingjiaRecordActivity myRecords(String account) {
		QingjiaActivity form = openLeaveForm(account);
		form.findViewById(R.id.top_right).performClick();
		return Robolectric.buildActivity(QingjiaRecordActivity.class, next(form)).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.shenpi_listview);
	}

	/** Taps the row of the request with this reason (once the list shows it); ShenpiActivity opens. */
	private static ShenpiActivity openRow(Activity from, String reason) {
		ListView list = list(from);
		int row = waitForRow(list, reason);
		// performItemClick needs a row view, so the adapter builds one for that position; the
		// click starts ShenpiActivity, taken from the shadow of the activity the list lives in.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return Robolectric.buildActivity(ShenpiActivity.class, next(from)).setup().get();
	}

	/** Position of the request with this reason, once the list shows it. */
	private static int waitForRow(ListView list, String reason) {
		// The list fills after the screen is built, so the row is polled for and its position read
		// again once it shows.
		AppTestSupport.waitUntil(() -> rowOf(list, reason) >= 0);
		return rowOf(list, reason);
	}

	private static int rowOf(ListView list, String reason) {
		// A null adapter counts as an empty list, so the loop returns -1 instead of failing while
		// the list is still loading.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Rows are matched on the item's apply description, so the reason must be unique among
			// the listed requests.
			if (((ShenpiInfo) list.getAdapter().getItem(i)).getApplyDesc().equals(reason)) {
				return i;
			}
		}
		return -1;
	}

	/** The state text the row of this request shows. */
	private static String state(ListView list, String reason) {
		int row = rowOf(list, reason);
		// An absent row yields an empty string, which equals no state, so a waitUntil on it keeps
		// polling.
		return row < 0 ? "" : ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.qingjia_audit_state)).getText().toString();
	}

	/** Name, type, duration and state as the row shows them. */
	private static void assertRow(ListView list, String reason, String... texts) {
		int row = waitForRow(list, reason);
		View v = list.getAdapter().getView(row, null, list);
		// texts must hold at least four entries, in this order; the duration is read from the
		// qingjia_start_time view.
		int[] ids = { R.id.qingjia_user_realname, R.id.qingjia_type_name, R.id.qingjia_start_time, R.id.qingjia_audit_state };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) v.findViewById(ids[i])).getText().toString());
		}
	}

	/** Taps approve / reject / withdraw, types the note, confirms; the server's answer closes the screen. */
	private static void decide(ShenpiActivity detail, int buttonId, String note, String answerText) {
		detail.findViewById(buttonId).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(note);
		ok(ask);
		AlertDialog answer = waitForDialog(ask);
		assertEquals(answerText, shadowOf(answer).getMessage().toString());
		ok(answer);
		// Each answer decide is used for closes the detail screen, so this fails if the server
		// refused instead.
		assertTrue(detail.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		return intent;
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** yyyy-MM-dd of today + n days. */
	private static String day(int n) {
		Calendar c = Calendar.getInstance();
		// n may be negative for a past day; the date uses the default calendar and time zone.
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The type from the list (index), the reason typed, start and end turned on the wheel picker. */
	private static void fillForm(QingjiaActivity form, int type, String reason, String start, String end) {
		form.findViewById(R.id.qingjia_input_type).performClick();
		// clickOnItem picks by position, so the type index means whatever type the list shows at
		// that place.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		field(form, R.id.qingjia_input_shiyou).setText(reason);
		pick(form, R.id.qingjia_input_starttime, start);
		pick(form, R.id.qingjia_input_endtime, end);
	}

	/** Opens the picker from the field, turns the five wheels to "yyyy-MM-dd HH:mm" and confirms. */
	private static void pick(Activity form, int fieldId, String time) {
		form.findViewById(fieldId).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		int[] wheels = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		// Wheel positions count from each wheel's first value: year minus 1990, month and day
		// minus 1, hour and minute as they are; month 3 and day 7 at 14:30 select month item 2,
		// day item 6, hour 14 and minute 30. The string must be exactly yyyy-MM-dd HH:mm for these
		// substrings.
		int[] items = { Integer.parseInt(time.substring(0, 4)) - 1990, Integer.parseInt(time.substring(5, 7)) - 1,
				Integer.parseInt(time.substring(8, 10)) - 1, Integer.parseInt(time.substring(11, 13)), Integer.parseInt(time.substring(14, 16)) };
		for (int i = 0; i < wheels.length; i++) {
			((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		ok(picker);
		// The picker writes the field back, so its text must match the requested time exactly.
		assertEquals(time, field(form, fieldId).getText().toString());
	}

	/** Taps the dialog's confirm button; the dialog calls back through the main looper. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted there before the caller goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static AlertDialog waitForDialog(AlertDialog previous) {
		// Waits for any dialog newer than previous, which is how the server's answer is told apart
		// from the dialog that asked.
		AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
