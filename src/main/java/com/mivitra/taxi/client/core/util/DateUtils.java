/*
 * Parses date strings into Date and formats them for display. The format uses the default locale
 * and either a 24-hour or a 12-hour pattern, chosen by the is24h setting read from
 * SqlPersistentStore. There are two parse paths: parseDate reads the text in the device time zone,
 * and parseDateGTM reads it as GMT. Both try fixed patterns in order and return the current time
 * instead of throwing. The formatters show the instant in the device zone, or in a given zone.
 * formatDatePickUpTime writes the GMT pattern that parseDateGTM tries first, and getMin and
 * getOnlyMin turn a sum of seconds into localized duration strings.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	
	/**
	 * Unlike formatDate, this parses with parseDate, so the input is read as device local time,
	 * not GMT.
	 */
	public static String formatDateN(String dateStr, Context context)
	{
		SimpleDateFormat sdfFullDate;
		if(SqlPersistentStore.getInstance(context).is24h()) {
			sdfFullDate = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		} else {
			sdfFullDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		}
		sdfFullDate.setTimeZone(TimeZone.getDefault());
		return sdfFullDate.format(parseDate(dateStr));
	}
	
	/**
	 * Tries the full pattern, then the one with seconds, then the one with minutes only. In the
	 * first pattern the trailing 'Z' is matched as literal text, so no offset is applied.
	 */
	public static Date parseDate(String dateString) {
		SimpleDateFormat sdfFullDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		try {
			return sdfFullDate.parse(dateString);
		} catch (Exception e) {
			SimpleDateFormat sdfFullDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				return sdfFullDate2.parse(dateString);
			} catch (Exception ex) {
				SimpleDateFormat sdfFullDate3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				try {
					return sdfFullDate3.parse(dateString);
				} catch (Exception ex2) {
					// Input that no pattern reads, including null, yields the current time.
					// Callers always get a non-null Date.
					return new Date();
				}
			}
		}
	}
	
	/**
	 * Same order as parseDate, but read as GMT and with no minutes-only fallback.
	 */
	public static Date parseDateGTM(String dateString) {
		SimpleDateFormat sdfFullDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		sdfFullDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return sdfFullDate.parse(dateString);
		} catch (Exception e) {
			SimpleDateFormat sdfFullDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			sdfFullDate2.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return sdfFullDate2.parse(dateString);
			} catch (Exception ex) {
				return new Date();
			}
		}
	}
	
	/**
	 * isToday is checked against the device clock. A date from today shows as a time only, and any
	 * other date as month/day/year.
	 */
	public static String formatDateInBox(String dateStr, Context context)
	{
		SimpleDateFormat sdfFullDate;
		boolean is24h = SqlPersistentStore.getInstance(context).is24h(); 
		Date time = parseDateGTM(dateStr);
		if (android.text.format.DateUtils.isToday(time.getTime())) {
			if(is24h) {
				sdfFullDate = new SimpleDateFormat("HH:mm", Locale.getDefault());
			} else {
				sdfFullDate = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
			}
		}
		else
			sdfFullDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		sdfFullDate.setTimeZone(TimeZone.getDefault());
		return sdfFullDate.format(time);
	}
	
	public static String formatDate(String dateStr, Context context)
	{
		SimpleDateFormat sdfFullDate;
		if(SqlPersistentStore.getInstance(context).is24h()) {
			sdfFullDate = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		} else {
			sdfFullDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		}
		sdfFullDate.setTimeZone(TimeZone.getDefault());
		return sdfFullDate.format(parseDateGTM(dateStr));
	}
	
	/**
	 * A null or empty timezone means the device zone. An ID that TimeZone.getTimeZone does not
	 * know yields GMT.
	 */
	public static String formatDate(String dateStr, String timezone, Context context)
	{
		SimpleDateFormat sdfFullDate;
		if(SqlPersistentStore.getInstance(context).is24h()) {
			sdfFullDate = new SimpleDateFormat("EEE - MMM dd, yyyy HH:mm", Locale.getDefault());
		} else {
			sdfFullDate = new SimpleDateFormat("EEE - MMM dd, yyyy h:mm aa", Locale.getDefault());
		}
		if (TextUtils.isEmpty(timezone)) {
			sdfFullDate.setTimeZone(TimeZone.getDefault());
		} else {
			sdfFullDate.setTimeZone(TimeZone.getTimeZone(timezone));
		}
		return sdfFullDate.format(parseDateGTM(dateStr));
	}
	
	public static String formatDateYY(String dateStr)
	{
		SimpleDateFormat sdfFullDate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		sdfFullDate.setTimeZone(TimeZone.getDefault());
		return sdfFullDate.format(parseDateGTM(dateStr));
	}
	
    public static String formatDateGetTime(String dateStr, Context context)
    {
    	SimpleDateFormat sdfFullDate;
    	if(SqlPersistentStore.getInstance(context).is24h()) {
    		sdfFullDate = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			sdfFullDate = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		}
    	sdfFullDate.setTimeZone(TimeZone.getDefault());
    	return sdfFullDate.format(parseDateGTM(dateStr));
    }
    
	public static String formatDatePickUpTime(Date date)
	{
		// The result can be read back by the first pattern of parseDateGTM.
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		timeformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return timeformat.format(date);
	}
	
	public static String formatDatePickUpTimeN(Date date)
	{
		// Locale.US keeps the digits ASCII. No zone is set, so the device zone is used.
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		return timeformat.format(date);
	}
	
	/**
	 * value1 + value2 is treated as seconds. Whole hours come first, then whole minutes of the
	 * rest, and leftover seconds are dropped. For example, 3725 gives hr 1 and a remainder of 125,
	 * so min is 2 and format_hour_mins is used. Only counts above 1 take the plural strings, so 0
	 * and 1 use the singular ones.
	 */
	public static String getMin(long value1, long value2, Context context)
	{
		long temp1 = value1 + value2;
		long hr = temp1 / 3600;
		temp1 = temp1%3600;
		long min = temp1 / 60;

		if(hr > 0)
		{
			if(hr > 1 && min > 1)
			{
				return context.getString(R.string.format_hours_mins, hr, min);
			}
			else if(hr > 1 && min <=1)
			{
				return context.getString(R.string.format_hours_min, hr, min);
			}
			else if(hr <= 1 && min > 1)
			{
				return context.getString(R.string.format_hour_mins, hr, min);
			}
			else
			{
				return context.getString(R.string.format_hour_min, hr, min);
			}
		}
		else
		{
			if(min > 1)
			{
				return context.getString(R.string.format_mins, min);
			}
			else
			{
				return context.getString(R.string.format_min, min);
			}
		}
	}
	
	/**
	 * Counts total minutes with no hour split, so 3725 seconds gives 62 minutes.
	 */
	public static String getOnlyMin(long value1, long value2, Context context)
	{
		long temp1 = value1 + value2;
		long min = temp1/ 60;

		if(min > 1)
		{
			return context.getString(R.string.format_mins_closet, min);
		}
		else
		{
			return context.getString(R.string.format_min_closet, min);
		}
	}
}
