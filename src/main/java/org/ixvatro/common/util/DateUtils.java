/*
 * Counts calendar days between two dates in the default time zone, ignoring the time of day.
 */
package org.ixvatro.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static int betweenDays(Date date_1, Date date_2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date_1);
		cal2.setTime(date_2);
		int year1 = cal1.get(Calendar.YEAR);
		int year2 = cal2.get(Calendar.YEAR);
		// Within one year the result is signed: date_2 on day 69 and date_1 on day 60 give 9, and
		// swapping them gives -9.
		if (year1 == year2) {
			int day = cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR);
			return day;
		} else {
			if (cal1.getTimeInMillis() < cal2.getTimeInMillis()) {
				// Days left in the earlier year plus the day number in the later one, then whole
				// years in between are added: 30 December 2013 (day 364 of 365) to 2 January 2015
				// gives 365 - 364 + 2 = 3, plus 365 for 2014, so 368.
				int dayBegin = cal1.getActualMaximum(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR) + cal2.get(Calendar.DAY_OF_YEAR);
				for (int i = cal1.get(Calendar.YEAR) + 1; i < cal2.get(Calendar.YEAR); i++) {
					Calendar cal3 = Calendar.getInstance();
					// Only the year is set, which is enough for getActualMaximum to return 365 or
					// 366 for that year.
					cal3.set(Calendar.YEAR, i);
					int dayAdd = cal3.getActualMaximum(Calendar.DAY_OF_YEAR);
					dayBegin += dayAdd;
				}
				return dayBegin;
			} else {
				// Mirror of the branch above with the dates swapped, so across years the result is
				// never negative.
				int dayBegin = cal2.getActualMaximum(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR) + cal1.get(Calendar.DAY_OF_YEAR);
				for (int i = cal2.get(Calendar.YEAR) + 1; i < cal1.get(Calendar.YEAR); i++) {
					Calendar cal3 = Calendar.getInstance();
					cal3.set(Calendar.YEAR, i);
					int dayAdd = cal3.getActualMaximum(Calendar.DAY_OF_YEAR);
					dayBegin += dayAdd;
				}
				return dayBegin;
			}
		}
	}
}
