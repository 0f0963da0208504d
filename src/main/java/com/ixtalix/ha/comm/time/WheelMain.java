/*
 * Sets up year, month, day and optional hour and minute wheels found in the given view, and reads
 * the choice back as text. Each wheel's index is an offset from its first value, e.g. year index 0
 * is 1990 and day index 0 is day 1. screenheight must be set before initDateTimePicker, which
 * reads it first to size the text.
 */
package com.ixtalix.ha.comm.time;

import android.view.View;

import com.jalnovia.ha.ylkq.activity.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期时间选择：布局 timepicker 的年、月、日、时、分五个滚轮。
 * 日的个数随年月变化（大小月、闰年二月）。
 */
public class WheelMain {

	/**
	 * The year wheel holds 2100 - 1990 + 1 = 111 entries; a year outside this range gives an index
	 * the non-cyclic wheel ignores, leaving a fresh wheel on index 0, i.e. 1990.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度（像素），决定滚轮文字大小 */
	public int screenheight;
	private boolean hasTime;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	/**
	 * 只选日期（月份从 0 开始）
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * 选日期和时间（月份从 0 开始）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		int textSize = screenheight / 30;

		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// The day count is read from the year and month wheels, so both must already hold the
		// initial selection here; the change listeners are attached only after all initial values,
		// so setup does not fire them.
		wv_day.setAdapter(new NumericWheelAdapter(1, getMaxDay(), "%02d"));
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		// 时、分
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasTime) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);

			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// 年或月变化时，日的个数跟着变
		OnWheelChangedListener dayCountListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Example: switching from January to February 2023 with day 31 selected (index 30)
				// gives maxDay 28, so the day is pulled back to index 27, the 28th.
				int maxDay = getMaxDay();
				wv_day.setAdapter(new NumericWheelAdapter(1, maxDay, "%02d"));
				if (wv_day.getCurrentItem() > maxDay - 1) {
					wv_day.setCurrentItem(maxDay - 1);
				}
			}
		};
		wv_year.addChangingListener(dayCountListener);
		wv_month.addChangingListener(dayCountListener);

		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
	}

	// 所选年月的天数
	private int getMaxDay() {
		// The month index 0 to 11 is passed as is, matching Calendar's 0-based months;
		// getActualMaximum then accounts for leap years, e.g. February 2024 gives 29.
		Calendar calendar = new GregorianCalendar(wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem(), 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 所选时间：yyyy-MM-dd HH:mm，只选日期时 yyyy-MM-dd
	 */
	public String getTime() {
		String date = String.format("%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasTime) {
			return date;
		}
		return date + String.format(" %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
