/*
 * Date helpers for a pregnancy and baby timeline and for chat timestamps. Day counts come from
 * daysBetween, which compares local midnights, so results are calendar days rather than elapsed
 * 24-hour spans. babyAge picks a phase by checking, in order: birth today, due within 280 days,
 * due further out, then age since birth.
 */
package com.zennelio.miya.uitls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：孕期判断、时间显示
 */
public final class DateUtil {

	private static final long DAY = 24L * 3600 * 1000;
	/** 孕期天数（40周） */
	private static final int PREGNANCY_DAYS = 280;

	/**
	 * 预产期在今后 280 天之内（怀孕中）
	 */
	public static boolean isWithinDueRange(Date date) {
		long now = System.currentTimeMillis();
		// The range is (now, now + 280 days]: a date exactly 280 days out still counts, and a
		// moment already past does not; 280 * DAY is computed as long.
		return date.getTime() > now && date.getTime() <= now + PREGNANCY_DAYS * DAY;
	}

	/**
	 * 日期已过（宝宝已出生）
	 */
	public static boolean isPast(Date date) {
		return date.getTime() <= System.currentTimeMillis();
	}

	/**
	 * 消息时间：今天显示时分，昨天显示"昨天"，其余显示日期
	 */
	public static String formatMessageTime(long millis) {
		int days = daysBetween(millis, System.currentTimeMillis());
		// Future times give a negative count and fall through to the date form.
		if (days == 0) {
			return new SimpleDateFormat("HH:mm").format(new Date(millis));
		} else if (days == 1) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(millis));
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/**
	 * 秒数转成 yyyy-MM-dd
	 */
	public static CharSequence formatDate(long seconds) {
		return android.text.format.DateFormat.format("yyyy-MM-dd", seconds * 1000);
	}

	/**
	 * 由预产期（秒）算出孕周，如"12周3天"
	 */
	public static String pregnancyWeeks(String expected) {
		long due = Long.parseLong(expected.trim()) * 1000;
		// Example: a due date 100 calendar days from today gives 280 - 100 = 180 days, shown as
		// '25周5天'.
		int days = PREGNANCY_DAYS - daysBetween(System.currentTimeMillis(), due);
		return days / 7 + "周" + days % 7 + "天";
	}

	/**
	 * 由预产期（秒）得到当前阶段，如"怀孕12周3天"、"宝宝今天出生"、"宝宝1岁2个月"
	 */
	public static String babyAge(Long expected) {
		long due = expected * 1000;
		long now = System.currentTimeMillis();
		int days = daysBetween(due, now);
		// Compared by calendar day, so any time on the due day counts as born today.
		if (days == 0) {
			return "宝宝今天出生";
		}
		if (isWithinDueRange(new Date(due))) {
			return "怀孕" + pregnancyWeeks(String.valueOf(expected));
		}
		// Reached only for due dates more than 280 days ahead.
		if (!isPast(new Date(due))) {
			return "备孕中";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(due);
		Calendar today = Calendar.getInstance();
		int months = (today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
				+ today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		// Example: birth on the 20th and today the 10th, three months later, gives 3, reduced to 2
		// because the 20th has not yet come round: '宝宝2个月'. 14 months gives '宝宝1岁2个月' and 24 gives
		// '宝宝2岁'.
		if (today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		if (months < 1) {
			return "宝宝" + days + "天";
		} else if (months < 12) {
			return "宝宝" + months + "个月";
		} else if (months % 12 == 0) {
			return "宝宝" + months / 12 + "岁";
		}
		return "宝宝" + months / 12 + "岁" + months % 12 + "个月";
	}

	/** 两个时间之间相隔的自然天数 */
	private static int daysBetween(long from, long to) {
		// Rounding absorbs 23- or 25-hour days around clock changes, e.g. 0.96 days becomes 1.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
	}

	private static long startOfDay(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
