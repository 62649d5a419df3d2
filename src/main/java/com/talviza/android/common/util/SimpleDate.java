/*
 * Formats and parses dates with SimpleDateFormat patterns, and shifts a Date by fixed numbers of
 * days, hours, minutes or seconds.
 */
package com.talviza.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleDate {
	
	public static synchronized String getDate () {
		// The default pattern gives 14 digits, for example 20120401090424.
		return getDate("yyyyMMddHHmmss");
	}
	
	public static String getDate(String patten) {
		return getDate(new Date(), patten);
	}
	
	/**
	 * 주어진 패턴으로 날짜 포맷
	 */
	public static String getDate(Date date, String patten) {
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(patten);
		sdf.format(date).toString();
		return sdf.format(date).toString();
	}
	
	public static Date getDate(String textDate, String patten) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(patten);
		// Throws ParseException when textDate does not match the pattern.
		return format.parse(textDate);
	}
	
	/**
	 * 날짜 더하기
	 */
	public static Date addDate(Date date, int day) {
		Date retDate = new Date();
		// Adds exact 24-hour spans in milliseconds. The 1000L makes the product a long so large
		// counts don't overflow int, and negative counts move back in time. The input Date is left
		// unchanged.
		retDate.setTime(date.getTime() + ( 1000L * 60 * 60 * 24 * day));
		return retDate;
	}
	
	/**
	 * 시간(hour) 더하기
	 */
	public static Date addTime(Date date, int time) {
		Date retDate = new Date();
		retDate.setTime(date.getTime() + ( 1000L * 60 * 60  * time));
		return retDate;
	}
	
	/**
	 * 시간(min) 더하기
	 */
	public static Date addMinute(Date date, int minute) {
		Date retDate = new Date();
		retDate.setTime(date.getTime() + ( 1000L * 60 * minute));
		return retDate;
	}
	
	
	/**
	 * 시간(sec) 더하기
	 */
	public static Date addSecond(Date date, int second) {
		Date retDate = new Date();
		retDate.setTime(date.getTime() + ( 1000L * second));
		return retDate;
	}
}
