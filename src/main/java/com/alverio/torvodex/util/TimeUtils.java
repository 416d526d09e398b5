/*
 * Formats timestamps into short display strings for lists and chat views, comparing each date with
 * the current moment in the default time zone. String inputs are parsed with the DATE_FORMAT
 * formatter obtained from ThreadPools and then passed to the Date formatters. Those choose a label
 * by how close the date is to today and add the time according to the device's 12/24-hour setting
 * read by getHourFormat. Separate helpers format compact yyyyMMddHHmm stamps and durations given
 * in seconds.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * Return codes of getHourFormat, checked by both Date formatters.
	 */
	private static int HOUR_FORMAT_12 = 0;//12小时制
	private static int HOUR_FORMAT_24 = 1;//24小时制
	
	/**
	 * 解析日期字符串并格式化为显示时间
	 * @param dateStr
	 * @param context
	 * @return
	 */
	public static String formatDisplayTimeString(String dateStr, Context context) {
		// Returns "" for null or empty input, for a missing context, or for text the format cannot
		// parse.
		String result = "";
		if (TextUtils.isEmpty(dateStr) || context == null) {
			return result;
		}
		try {
			result = formatDisplayTime(ThreadPools.DATE_FORMAT.get().parse(dateStr), context);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 格式化日期
	 * @param date
	 * @param context
	 * @return
	 */
	public static String formatDisplayTime(Date date, Context context) {
		// Picks one form: the time only for today, the yesterday label, MM-dd within the current
		// year, and yy-MM-dd for any other year. Calendar fields are compared directly, not
		// elapsed milliseconds.
		String result = "";
		if (date == null || context == null) {
			return result;
		}
		
		Calendar calendar = Calendar.getInstance();
		
		//记录传入时间和当前时间
		
			calendar.setTime(date);
		
		int year = 0;
		int month = 0;
		int day = 0;
		int dayOfYear = 0;
		
		int newYear = 0;
		int newMonth = 0;
		int newDay = 0;
		int newDayOfYear = 0;
		
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		
//获取当前时间
		
		Calendar now = Calendar.getInstance();
		newYear = now.get(Calendar.YEAR);
		newMonth = now.get(Calendar.MONTH) + 1;
		newDay = now.get(Calendar.DATE);
		newDayOfYear = now.get(Calendar.DAY_OF_YEAR);
		try {
			//同一天显示时分
			if (newYear == year && month == newMonth && day == newDay) {
				// Matching year, month and day means today, so only the hour and minute are shown.
				int hourFormat = getHourFormat(context);
				if (hourFormat == HOUR_FORMAT_12) {//12小时制显示格式
					String amOrPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午";
					// Calendar.HOUR runs from 0 to 11, so noon to 12:59 PM reads 0; the check
					// below turns that into 12, while midnight stays 00 with the AM prefix. 15:07
					// becomes 03:07 with the PM prefix.
					String hour = padTwoDigits(calendar.get(Calendar.HOUR));
					if(TextUtils.equals(hour, "00")&&calendar.get(Calendar.AM_PM)== Calendar.PM){
						hour="12";
					}
					String minute = padTwoDigits(calendar.get(Calendar.MINUTE));
					result = amOrPm + hour + ":" + minute;
				} else {//24小时制显示格式
					String hour = padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
					String minute = padTwoDigits(calendar.get(Calendar.MINUTE));
					result = hour + ":" + minute;
				}
			} else if ((newYear == year && dayOfYear == newDayOfYear -1) ||
					   (newYear == year + 1 &&
					    month == 12 &&
					    day == 31 &&
					    newMonth == 1 &&
					    newDay == 1)) {//前一天显示
				
				// Reached for the day before today in the same year by day-of-year, or for
				// December 31 of the previous year when today is January 1, a case that
				// day-of-year alone cannot catch.
				result = "昨天";
			} else if (newYear == year) {//一年内显示月日
				
				// A date in the same year that is older than yesterday, or later than today, shows
				// the month and day only.
				result = padTwoDigits(month) + "-" + padTwoDigits(day);
			} else if (newYear > year){//往年显示年月日
				// A four-digit year keeps its last two digits. A year under 1000 pads to fewer
				// than four characters, so substring throws and the catch returns the still-empty
				// result.
				result = padTwoDigits(year).substring(2,4) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
			} else{//未来年份显示年月日
				// Years after the current one use the same yy-MM-dd form.
				result=padTwoDigits(year).substring(2,4) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
			}
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Builds the same date label as formatDisplayTime, then always appends a space and the time.
	 * For today the label is empty, so the result is the space followed by the time.
	 */
	public static String formatDisplayDateTime(Date date, Context context) {
		String result = "";
		if (date == null || context == null) {
			return result;
		}
		
		Calendar calendar = Calendar.getInstance();
		
		//记录传入时间和当前时间
		
			calendar.setTime(date);
		
		int year = 0;
		int month = 0;
		int day = 0;
		int dayOfYear = 0;
		
		int newYear = 0;
		int newMonth = 0;
		int newDay = 0;
		int newDayOfYear = 0;
		
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		
//获取当前时间
		
		Calendar now = Calendar.getInstance();
		newYear = now.get(Calendar.YEAR);
		newMonth = now.get(Calendar.MONTH) + 1;
		newDay = now.get(Calendar.DATE);
		newDayOfYear = now.get(Calendar.DAY_OF_YEAR);
		//同一天只显示时分
			if (newYear == year && month == newMonth && day == newDay) {
				result = "";

			} else if ((newYear == year && dayOfYear == newDayOfYear -1) ||
					   (newYear == year + 1 &&
					    month == 12 &&
					    day == 31 &&
					    newMonth == 1 &&
					    newDay == 1)) {//前一天显示
				
				result = "昨天";
			} else if (newYear == year) {//一年内显示月日
				
				result = padTwoDigits(month) + "-" + padTwoDigits(day);
			} else if (newYear > year){//往年显示年月日
				result = padTwoDigits(year).substring(2,4) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
			} else{//未来年份显示年月日
				result=padTwoDigits(year).substring(2,4) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
			}
		// The time part follows the same 12/24-hour rules as formatDisplayTime, including showing
		// the noon hour as 12.
		int hourFormat = getHourFormat(context);
		if (hourFormat == HOUR_FORMAT_12) {//12小时制显示格式
			String amOrPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午";
			String hour = padTwoDigits(calendar.get(Calendar.HOUR));
			if(TextUtils.equals(hour, "00")&&calendar.get(Calendar.AM_PM)== Calendar.PM){
				hour="12";
			}
			String minute = padTwoDigits(calendar.get(Calendar.MINUTE));
			result = result+" "+amOrPm + hour + ":" + minute;
		} else {//24小时制显示格式
			String hour = padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = padTwoDigits(calendar.get(Calendar.MINUTE));
			result = result+" "+hour + ":" + minute;
		}
		return result;
	}

	//将日期转换为短格式的显示
	public static String formatShortDateTime(String stamp) {
		// stamp must begin with yyyyMMddHHmm; a null or shorter stamp ends in the catch and
		// returns "".
		String result = "";
		try {
			String year = stamp.substring(0,4);
			String month = stamp.substring(4,6);
			String day = stamp.substring(6,8);
			String hour = stamp.substring(8,10);
			String minute = stamp.substring(10,12);
			SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
			
			Calendar calendar = Calendar.getInstance();
			
			String tody = dt.format(calendar.getTime()).substring(0,8);
			// From here on, calendar holds yesterday. The year check below uses today's
			// year.
			calendar.add(calendar.DATE, - 1);
			String yesterday = dt.format(calendar.getTime()).substring(0,8);
			
			// Days are matched by string prefix against today's and yesterday's yyyyMMdd, so the
			// year boundary needs no special case.
			if (stamp.startsWith(tody)) {
				result = "今天 "+hour+":"+minute;
			} else if (stamp.startsWith(yesterday)) {
				result = "昨天 "+hour+":"+minute;
			} else {
				
				if (year.equals(tody.substring(0, 4))) {//本年显示月、日
					result = month+"-"+day;
				} else {//非本年显示年，月，日
					// Other years keep the full four-digit year, unlike formatDisplayTime.
					result = year+"-"+month+"-"+day;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 1234 -> 20分34秒
	 * @param duration 单位s
	 */
	public static String formatDuration(int duration) {
		// Splits the seconds into the largest units that fit: 3725 s gives 3725 / 3600 = 1 hour,
		// 3725 % 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds. A full day (86400 s) or more
		// returns "".
		String result = "";
		
		if (duration < 60) {
			result = duration +"秒";
		} else if (duration < 3600) {
			result = (duration/60) + "分" + (duration%60) + "秒";
		} else if (duration < 86400) {
			result = (duration/3600) + "时" + (duration%3600/60) + "分" + (duration%60) + "秒";
		}

		return result;
	}
	
	public static String formatDisplayDateTimeString(String dateStr, Context context){
		String result="";
		if (TextUtils.isEmpty(dateStr) || context == null) {
			return result;
		}
		try {
			result = formatDisplayDateTime(ThreadPools.DATE_FORMAT.get().parse(dateStr), context);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static int getHourFormat(Context context){
		// Only the stored value "12" selects 12-hour display; "24", a missing setting or any other
		// value means 24-hour.
		String str = Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
		if(TextUtils.equals(str, "12"))//12小时制
			return HOUR_FORMAT_12;
		else//24小时制
			return HOUR_FORMAT_24;
	}
	
	/**
	 * Left-pads values below 10 with a single zero: 7 gives "07", and 12 stays "12".
	 */
	private static String padTwoDigits(int time) {
		return time < 10 ? "0"+time : ""+time;
	}
}
