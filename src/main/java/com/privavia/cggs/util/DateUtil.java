/*
 * Turns Unix timestamps, given as decimal strings of seconds, into display strings in several
 * patterns, and formats the current day as yyMMdd.
 */
package com.privavia.cggs.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * Each converter returns "" for an empty string and otherwise multiplies the parsed seconds by
	 * 1000 for Date, formatting in the default time zone. A null argument throws
	 * NullPointerException and non-digit text throws NumberFormatException. Example: "86400"
	 * becomes 86400000 ms, one day after the epoch.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String TimeStampDate(String timestampString) {
		String date;
		if (timestampString.equals("")) {
			date = "";
		} else {
			Log.i("tag", "time==" + timestampString);
			Long timestamp = Long.parseLong(timestampString) * 1000;
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new java.util.Date(timestamp));
		}
		return date;
	}

	public static String transfromToDate(String timestampString) {
		String date;
		if (timestampString.equals("")) {
			date = "";
		} else {
			Long timestamp = Long.parseLong(timestampString) * 1000;
			date = new SimpleDateFormat("MM-dd").format(new java.util.Date(
					timestamp));
		}
		return date;
	}

	public static String transfromToTime(String timestampString) {

		String time;
		if (timestampString.equals("")) {
			time = "";
		} else {
			Long timestamp = Long.parseLong(timestampString) * 1000;
			time = new SimpleDateFormat("HH:mm").format(new java.util.Date(
					timestamp));
		}

		return time;
	}

	public static String transMatchTime(String timestampString) {
		String time;
		if (timestampString.equals("")) {
			time = "";
		} else {
			Long timestamp = Long.parseLong(timestampString) * 1000;
			// The pattern inserts literal Chinese year, month and day markers between the numbers.
			time = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(
					timestamp));
		}
		return time;
	}
	
	public static String getDateByYymmdd(){

		// Two-digit year, month and day of the current moment in the default zone, always six
		// digits.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

}
