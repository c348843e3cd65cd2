/*
 * Holds a schedule's repeat rule, read from and written back to JSON with fastjson, and computes
 * cycle times from it. getNextCycle(last, now) takes the cycle after last from getCurCycle, which
 * drops cycles beyond over, and recomputes from now if that cycle is already due. The one-argument
 * getNextCycle steps by rule type, reading only the fields that type uses.
 */
package com.evriren.schedule.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

import org.apphome.utils.lang.Dates;

public class ScheduleTaskInterval implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private String start;
	private int interval;

	private int[] month;
	private int[] week;
	private int[] day;
	private int[] order;
	private String over;

	public static ScheduleTaskInterval reverse(String strIntvl) {
		try {
			// Malformed or mismatched JSON gives null rather than an exception.
			return JSONObject.parseObject(strIntvl, ScheduleTaskInterval.class);
		} catch (Exception e) {
			return null;
		}
	}

	public Date getNextCycle(Date lastCycleDate, Date now) {
		Date curCycle = getCurCycle(lastCycleDate);
		// If the cycle after last is already at or before now, missed cycles are skipped by
		// stepping from now instead of returning a stale time.
		if (null != curCycle && curCycle.getTime() <= now.getTime()) {
			return getNextCycle(now, now);
		}
		return curCycle;
	}

	public Date getCurCycle(Date lastCycleDate) {
		Date nextCycle = getNextCycle(lastCycleDate);
		// With over set, null is returned when no cycle was found or the cycle falls after over; a
		// cycle exactly at over is kept.
		if (null != getOver() && (null == nextCycle || Dates.toDateTime(getOver()).getTime() < nextCycle.getTime())) {
			return null;
		}
		return nextCycle;
	}

	public Date getNextCycle(Date lastCycleDate) {
		ScheduleRuleType type = this.getScheduleType();
		if (null == lastCycleDate) {
			// With no previous cycle, the first cycle is the start time itself.
			return Dates.toDateTime(this.getStart());
		}
		if (ScheduleRuleType.MINUTE.equals(type)) {
			return Dates.nextMinute(lastCycleDate, interval, over);
		} else {
			// Non-minute rules keep the first eight characters of the formatted last cycle as its
			// date and take start's remaining characters as the time of day, so each cycle lands
			// at start's time. A start shorter than eight characters throws here.
			String dateTime = Dates.formatDateTime(lastCycleDate);
			String startTime = getStart().substring(8);
			String cycleDate = dateTime.substring(0, 8);
			// 某天周期性: 先根据周期日期拼接周期时间，再枚举计算
			lastCycleDate = Dates.toDateTime(cycleDate.concat(startTime));
			if (ScheduleRuleType.DAY.equals(type)) {
				return Dates.addDay(lastCycleDate, interval);
			} else if (ScheduleRuleType.WEEK.equals(type)) {
				return Dates.nextWeekDay(lastCycleDate, interval, week);
			} else if (ScheduleRuleType.MONTH.equals(type)) {
				// Month rules are tried in this order, and fields matching none of the three
				// combinations yield null.
				if (0 != interval && null != day) {// 每几个月几号
					return Dates.nextMonthDay(lastCycleDate, interval, day);
				} else if (null != month && null != day) {// 3月5月7月10号1 5 10
					return Dates.nextMonthDay(lastCycleDate, month, day);
				} else if (null != month && null != order && null != week) {// 3月5月10
																			// 倒数第三个星期六
					return Dates.nextMonthWeekDay(lastCycleDate, month, order, week);
				}
			}
		}
		return null;
	}

	/**
	 * Kept out of serialization because serializing this object would call this getter, which
	 * serializes the object again without end.
	 */
	@JSONField(serialize = false)
	public String getStrIntvl() {
		return JSON.toJSONString(this);
	}

	public ScheduleRuleType getScheduleType() {
		return ScheduleRuleType.getType(this.getType());
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int[] getMonth() {
		return month;
	}

	public void setMonth(int[] month) {
		this.month = month;
	}

	public int[] getWeek() {
		return week;
	}

	public void setWeek(int[] week) {
		this.week = week;
	}

	public int[] getDay() {
		return day;
	}

	public void setDay(int[] day) {
		this.day = day;
	}

	public int[] getOrder() {
		return order;
	}

	public void setOrder(int[] order) {
		this.order = order;
	}

	public String getOver() {
		return over;
	}

	public void setOver(String over) {
		this.over = over;
	}

}
