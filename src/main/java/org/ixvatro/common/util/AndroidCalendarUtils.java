/*
 * Chooses the calendar provider content URIs that match the running SDK level. Each getter runs
 * three checks in order and a later match overwrites an earlier one: below FROYO the legacy
 * calendar authority, FROYO and up the com.android.calendar authority, and ICE_CREAM_SANDWICH and
 * up the CalendarContract constant. On SDK 10, for example, the second check sets the events URI
 * and the third does not apply.
 */
package org.ixvatro.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

public class AndroidCalendarUtils {
	
	/**
	 * TargetApi and InlinedApi suppression cover the CalendarContract reference, which only runs
	 * on the ICE_CREAM_SANDWICH branch.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("InlinedApi")
	public static Uri getCalendarURI() {
		Uri uri = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			uri = Uri.parse("content://calendar/calendars");
		}
		// The first two checks together cover every SDK level, so the returned URI is never null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			uri = Uri.parse("content://com.android.calendar/calendars");
		}
		// Kept last so the contract constant wins on newer platforms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			uri = CalendarContract.Calendars.CONTENT_URI;
		}
		
		return uri;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("InlinedApi")
	public static Uri getEventsURI() {
		Uri uri = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			uri = Uri.parse("content://calendar/events");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			uri = Uri.parse("content://com.android.calendar/events");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			uri = CalendarContract.Events.CONTENT_URI;
		}
		
		return uri;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("InlinedApi")
	public static Uri getRemindersURI() {
		Uri uri = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			uri = Uri.parse("content://calendar/reminders");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			uri = Uri.parse("content://com.android.calendar/reminders");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			uri = CalendarContract.Reminders.CONTENT_URI;
		}
		
		return uri;
	}
}
