/*
 * Extends java.util.Date with calendar arithmetic, field accessors and conversions, worked out in
 * the JVM's default time zone through Calendar or the deprecated Date getters. Every arithmetic
 * method builds a new DSDate and leaves this one unchanged, and the private long constructor is
 * where the factories and calculations end.
 */
package jp.co.ralmelin.useful;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.ralmelin.util.Util;

public class DSDate extends Date {

	private static final long serialVersionUID = 5745749799693734767L;

	private DSDate() {
		super();
	}

	public static DSDate now() {
		return new DSDate();
	}

	/**
	 *
	 * @param year
	 * @param month 1-12
	 * @param day 1-28/30/31
	 */
	public DSDate(int year, int month, int day) {
		this(toLong(year, month, day));
	}

	public DSDate(Date date) {
		this(date.getTime());
	}

	public static DSDate wrap(Date date) {
		return (date instanceof DSDate) ? ((DSDate) date) : (new DSDate(date));
	}

	public static <CustomDate extends Date> CustomDate future(CustomDate d1, CustomDate d2, CustomDate... dx) {
		// Collections.max over all the arguments yields the latest date, and past does the same
		// with min for the earliest.
		return Collections.max(Util.joinToFront(dx, d1, d2));
	}

	public static <CustomDate extends Date> CustomDate past(CustomDate d1, CustomDate d2, CustomDate... dx) {
		return Collections.min(Util.joinToFront(dx, d1, d2));
	}

	private DSDate(long time) {
		super(time);
	}

	@Override
	public String toString() {
		return toString(this);
	}

	public static String toString(Date date) {
		// A new SimpleDateFormat is made on each call, since those objects hold mutable formatting
		// state.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 *
	 * @param month 1-12
	 * @param day 1-31
	 */
	private static long toLong(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes hour, minute, second and millisecond, so the result is local midnight;
		// without it the current time of day would remain.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		return calendar.getTimeInMillis();
	}

	public DSDate after(long time, TimeUnit timeUnit) {
		return new DSDate(super.getTime() + timeUnit.toMillis(time));
	}

	public DSDate after(int yearCount, int monthCount, int dayCount) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this);
		// Fields are added in year, month, day order and Calendar clamps the day, so Jan 31 plus
		// one month gives the last day of February.
		calendar.add(Calendar.YEAR, yearCount);
		calendar.add(Calendar.MONTH, monthCount);
		calendar.add(Calendar.DATE, dayCount);
		return new DSDate(calendar.getTimeInMillis());
	}

	public DSDate addYears(int yearCount) {
		return after(yearCount, 0, 0);
	}

	public DSDate addDays(int dayCount) {
		return after(0, 0, dayCount);
	}

	public DSDate addMonths(int monthCount) {
		return after(0, monthCount, 0);
	}

	public long timeFrom(Date date, TimeUnit timeUnit) {
		return timeUnit.convert(getTime() - date.getTime(), TimeUnit.MILLISECONDS);
	}

	public int monthFrom(Date date) {
		DSDate cursor = this;
		int month = 0;
		// Steps back a month at a time while date is earlier than cursor, so a partial month
		// counts as a whole one. For this Mar 15 and date Jan 20 the cursor goes Feb 15, then Jan
		// 15, giving 2. A date equal to or after this gives 0.
		while (date.before(cursor)) {
			cursor = cursor.addMonths(-1);
			++month;
		}
		return month;
	}

	public int yearFrom(Date date) {
		DSDate cursor = this;
		int year = 0;
		while (date.before(cursor)) {
			cursor = cursor.addYears(-1);
			++year;
		}
		return year;
	}

	/**
	 * この日から1か月後の同じ日までの日数 (28 - 31)
	 */
	public int dayOfMonth() {
		// The day count is truncated; from Jan 31, addMonths(1) gives Feb 28 in a common year, so
		// the result is 28.
		return (int) this.addMonths(1).timeFrom(this, TimeUnit.DAYS);
	}

	public DSDate before(long time, TimeUnit timeUnit) {
		return new DSDate(super.getTime() - timeUnit.toMillis(time));
	}

	public DSDate before(int yearCount, int monthCount, int dayCount) {
		return after(-yearCount, -monthCount, -dayCount);
	}

	public DSDate startOfYear() {
		return new DSDate(year(), 1, 1);
	}

	public DSDate startOfMonth() {
		return new DSDate(year(), month(), 1);
	}

	public DSDate startOfHour() {
		long time = getTime();
		return new DSDate(time - (time % TimeUnit.HOURS.toMillis(1)));
	}

	/**
	 * 日曜始まり　土曜終了
	 */
	public DSDate startOfWeek() {
		// getDay is 0 on Sunday, and a negative day rolls into the previous month through
		// Calendar's lenient fields. For example, Wednesday the 2nd gives day -1, which is the
		// Sunday two days before the 1st.
		return new DSDate(year(), month(), day() - super.getDay());
	}

	public DSDate startOfDay() {
		return new DSDate(year(), month(), day());
	}

	public Date toDate() {
		return this;
	}

	public boolean isSameDay(Date date) {
		return startOfDay().equals(new DSDate(date).startOfDay());
	}

	public int toUnixtime() {
		return (int) (super.getTime() / 1000);
	}

	public int year() {
		return 1900 + super.getYear();
	}

	public int month() {
		return super.getMonth() + 1;
	}

	public int day() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int hour() {
		return super.getHours();
	}

	public static DSDate fromUnixtime(int unixtime) {
		// The 1000L makes the product a long, so second counts above about 24 days do not overflow
		// int.
		return new DSDate(unixtime * 1000L);
	}

	public static DSDate fromTime(long time) {
		return new DSDate(time);
	}
}
