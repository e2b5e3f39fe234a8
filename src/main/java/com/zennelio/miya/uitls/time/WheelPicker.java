/*
 * Drives three NumberPickers for year, month and day. setDate fills their ranges and values.
 * Changing the year or the month recomputes how many days the day picker offers, and getTime
 * formats the current choice.
 */
package com.zennelio.miya.uitls.time;

import android.view.View;
import android.widget.NumberPicker;

import com.zennelio.miya.activity.mi.R;

import java.util.Calendar;

/**
 * 年月日滚轮选择
 */
public final class WheelPicker {

	public int screenHeight;

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;

	public WheelPicker(View view) {
		yearPicker = (NumberPicker) view.findViewById(R.id.year);
		monthPicker = (NumberPicker) view.findViewById(R.id.month);
		dayPicker = (NumberPicker) view.findViewById(R.id.day);
		// Only year and month change the number of days, so the day picker gets no listener.
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearPicker.setOnValueChangedListener(listener);
		monthPicker.setOnValueChangedListener(listener);
	}

	/**
	 * month 从 0 开始，与 Calendar.MONTH 相同
	 */
	public void setDate(int year, int month, int day) {
		yearPicker.setMinValue(1900);
		yearPicker.setMaxValue(2100);
		yearPicker.setValue(year);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// The month picker shows 1 to 12, one more than the Calendar month passed in.
		monthPicker.setValue(month + 1);
		dayPicker.setMinValue(1);
		// The days are bounded before the day is set, so the value set falls within the month's
		// range.
		updateDays();
		dayPicker.setValue(day);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear drops the current time fields first. February in a leap year then gives 29 days,
		// otherwise 28.
		calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * yyyy-MM-dd
	 */
	public String getTime() {
		// Zero-padded: month 3 and day 7 give "-03-07" after the four-digit year.
		return String.format("%04d-%02d-%02d", yearPicker.getValue(),
				monthPicker.getValue(), dayPicker.getValue());
	}
}
