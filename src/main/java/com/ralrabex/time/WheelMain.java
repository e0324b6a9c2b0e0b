/*
 * Fills five NumberPickers in the given view with a date and time and reads them back as a string.
 * The day picker's upper bound follows the chosen year and month through updateDays, which reruns
 * whenever either changes. Each formatter captures its title at init, so set the titles first.
 */
package com.ralrabex.time;

import android.view.View;
import android.widget.NumberPicker;

import com.example.liabarpersonal.R;

import java.util.Calendar;

/**
 * 日期时间选择：timepicker布局中的年、月、日、时、分滚轮
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;
	private View view = null;
	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private boolean hasTime = true;
	public int screenheight = 0;
	public String yearTitle = "", monthTitle = "", dayTitle = "",
			hoursTitle = "", minuteTitle = "";

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	// month从0开始(同Calendar.MONTH)
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = initPicker(R.id.year, START_YEAR, END_YEAR, year, yearTitle);
		// The picker shows months 1 to 12, so the 0-based month 0 appears as 1.
		wv_month = initPicker(R.id.month, 1, 12, month + 1, monthTitle);
		wv_day = initPicker(R.id.day, 1, 31, day, dayTitle);
		wv_hours = initPicker(R.id.hour, 0, 23, h, hoursTitle);
		wv_mins = initPicker(R.id.min, 0, 59, m, minuteTitle);
		// Runs once before the listeners exist so the first shown month already has its true
		// length.
		updateDays();
		// 年月改变时调整当月天数
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
		// The time pickers are only hidden; getTime leaves their values out when hasTime is false.
		if (!hasTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private NumberPicker initPicker(int id, int min, int max, int value, final String title) {
		NumberPicker picker = (NumberPicker) view.findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(new NumberPicker.Formatter() {
			public String format(int value) {
				return value + title;
			}
		});
		return picker;
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, and using day 1 keeps set() from rolling into the
		// next month. Example: year 2024 with picker month 2 becomes Calendar month 1, whose
		// maximum is 29.
		calendar.clear();
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	// 返回 yyyy-MM-dd HH:mm:ss (秒为00)
	public String getTime() {
		// Example: 2024, month 3, day 5, 9:07 gives "2024-03-05 09:07:00"; without time it gives
		// "2024-03-05".
		String time = String.format("%d-%02d-%02d", wv_year.getValue(),
				wv_month.getValue(), wv_day.getValue());
		if (hasTime) {
			time += String.format(" %02d:%02d:00", wv_hours.getValue(), wv_mins.getValue());
		}
		return time;
	}
}
