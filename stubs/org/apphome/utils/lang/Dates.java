/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.utils.lang;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Date;

/**
 * Date-time text is yyyyMMddHHmmss. Each next* function gives the first matching moment strictly
 * after the date given, at that date's time of day; weekdays are 1 = Monday .. 7 = Sunday.
 */
public class Dates {

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/**
	 * How many years ahead a month rule is searched: enough to reach the next 29 February.
	 */
	private static final int YEARS = 8;

	private static LocalDateTime local(Date date) {
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}

	private static Date date(LocalDateTime dateTime) {
		return null == dateTime ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
	}

	private static int[] sorted(int[] values) {
		int[] copy = values.clone();
		Arrays.sort(copy);
		return copy;
	}

	public static Date toDateTime(String text) {
		return null == text ? null : date(LocalDateTime.parse(text, DATE_TIME));
	}

	public static String formatDateTime(Date date) {
		return null == date ? null : local(date).format(DATE_TIME);
	}

	/**
	 * interval minutes later, or null when that is past over (when given).
	 */
	public static Date nextMinute(Date date, int interval, String over) {
		Date next = date(local(date).plusMinutes(interval));
		return null != over && next.after(toDateTime(over)) ? null : next;
	}

	public static Date addDay(Date date, int days) {
		return date(local(date).plusDays(days));
	}

	/**
	 * The next listed weekday of this week, else the first listed one of the week interval weeks on.
	 */
	public static Date nextWeekDay(Date date, int interval, int[] weekDays) {
		LocalDateTime dt = local(date);
		int today = dt.getDayOfWeek().getValue();
		int[] days = sorted(weekDays);
		for (int day : days) {
			if (day > today) {
				return date(dt.plusDays(day - today));
			}
		}
		return date(dt.minusDays(today - 1).plusWeeks(Math.max(interval, 1)).plusDays(days[0] - 1));
	}

	/**
	 * The next listed day of this month, else the first listed day that exists in the month
	 * interval months on (and so on).
	 */
	public static Date nextMonthDay(Date date, int interval, int[] monthDays) {
		LocalDateTime month = local(date);
		int after = month.getDayOfMonth();
		int[] days = sorted(monthDays);
		for (int i = 0; i <= 12 * YEARS; i++) {
			int length = month.toLocalDate().lengthOfMonth();
			for (int day : days) {
				if (day > after && day <= length) {
					return date(month.withDayOfMonth(day));
				}
			}
			month = month.withDayOfMonth(1).plusMonths(Math.max(interval, 1));
			after = 0;
		}
		return null;
	}

	/**
	 * The first listed day of a listed month after the date.
	 */
	public static Date nextMonthDay(Date date, int[] months, int[] monthDays) {
		LocalDateTime dt = local(date);
		for (int year = dt.getYear(); year <= dt.getYear() + YEARS; year++) {
			for (int month : sorted(months)) {
				LocalDateTime first = dt.withDayOfMonth(1).withYear(year).withMonth(month);
				for (int day : sorted(monthDays)) {
					if (day <= first.toLocalDate().lengthOfMonth() && first.withDayOfMonth(day).isAfter(dt)) {
						return date(first.withDayOfMonth(day));
					}
				}
			}
		}
		return null;
	}

	/**
	 * The first day after the date that is, in a listed month, the order-th of a listed weekday:
	 * order 1..5 counts from the month's start, -1..-5 from its end.
	 */
	public static Date nextMonthWeekDay(Date date, int[] months, int[] order, int[] week) {
		LocalDateTime dt = local(date);
		for (int year = dt.getYear(); year <= dt.getYear() + YEARS; year++) {
			for (int month : sorted(months)) {
				LocalDateTime first = dt.withDayOfMonth(1).withYear(year).withMonth(month);
				LocalDateTime best = null;
				for (int n : order) {
					for (int day : week) {
						LocalDateTime candidate = first.with(TemporalAdjusters.dayOfWeekInMonth(n, DayOfWeek.of(day)));
						if (candidate.getMonthValue() == month && candidate.isAfter(dt)
								&& (null == best || candidate.isBefore(best))) {
							best = candidate;
						}
					}
				}
				if (null != best) {
					return date(best);
				}
			}
		}
		return null;
	}
}
