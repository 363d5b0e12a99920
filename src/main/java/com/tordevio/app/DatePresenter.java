/*
 * Static helpers that turn a Date into short display text. Days are compared by year and
 * day-of-year in the default Calendar time zone, and yesterday is found by subtracting one
 * calendar day from now, so a date on 31 December counts as yesterday on 1 January.
 * formatRelativeDueDate instead measures the gap from now with Joda-Time.
 */
package com.tordevio.app;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class DatePresenter {
  /**
   * Prefixes "Today, ", "Yesterday, " or the date formatted by yesterdayToday, then appends the
   * output of todayTime; with a time format of h:mm a, a time yesterday afternoon gives
   * "Yesterday, 3:15 PM".
   */
  public static String formatToYesterdayOrToday(
      DateFormat yesterdayToday, DateFormat todayTime, Date date) {
    String formattedTime;

    Calendar targetCal = Calendar.getInstance();
    targetCal.setTime(date);
    Calendar todayCal = Calendar.getInstance();
    Calendar yesterdayCal = Calendar.getInstance();
    yesterdayCal.add(Calendar.DATE, -1);
    String timeSlug = todayTime.format(date);
    String dateSlug;

    if (targetCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)
        && targetCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
      dateSlug = "Today, ";
    } else if (targetCal.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR)
        && targetCal.get(Calendar.DAY_OF_YEAR) == yesterdayCal.get(Calendar.DAY_OF_YEAR)) {
      dateSlug = "Yesterday, ";
    } else {
      dateSlug = yesterdayToday.format(date) + ", ";
    }
    formattedTime = dateSlug + timeSlug;

    return formattedTime;
  }

  /**
   * Uses the same day test as above but returns only the label, with no comma or time.
   */
  public static String formatToYesterdayOrToday(DateFormat yesterdayToday, Date date) {
    Calendar targetCal = Calendar.getInstance();
    targetCal.setTime(date);
    Calendar todayCal = Calendar.getInstance();
    Calendar yesterdayCal = Calendar.getInstance();
    yesterdayCal.add(Calendar.DATE, -1);
    String dateSlug;

    if (targetCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)
        && targetCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
      dateSlug = "Today";
    } else if (targetCal.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR)
        && targetCal.get(Calendar.DAY_OF_YEAR) == yesterdayCal.get(Calendar.DAY_OF_YEAR)) {
      dateSlug = "Yesterday";
    } else {
      dateSlug = yesterdayToday.format(date);
    }

    return dateSlug;
  }

  /**
   * Both arguments are android.text.format.DateFormat patterns: time is used for dates today, and
   * shortDate for every other date, yesterday included.
   */
  public static String formatDateAsTimeOrDate(
      String shortDate, String time, Date date) {
    String formattedTime;

    Calendar targetCal = Calendar.getInstance();
    targetCal.setTime(date);
    Calendar todayCal = Calendar.getInstance();
    Calendar yesterdayCal = Calendar.getInstance();
    yesterdayCal.add(Calendar.DATE, -1);

    if (targetCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)
        && targetCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
      formattedTime = android.text.format.DateFormat.format(time, date).toString();
    } else {
      formattedTime = android.text.format.DateFormat.format(shortDate, date).toString();
    }

    return formattedTime;
  }

  public static String formatRelativeDueDate(Date date) {
    String status;
    Period hours = new Period().withHours(1);
    Period day = new Period().withHours(24);
    Period week = new Period().withWeeks(1);

    DateTime dt = new DateTime(date);
    DateTime now = DateTime.now();

    // Anything due before one hour from now, past dates included, is "Due now".
    if (now.plus(hours).isAfter(dt)) {
      status = "Due now";
    } else if (now.plus(day).isAfter(dt)) {
      // Whole hours, rounded down: due in 5 hours 40 minutes gives "Due in 5 hours", and due in
      // exactly 1 hour gives "Due in 1 hour".
      long time = new Duration(now, dt).getStandardHours();
      status = "Due in " + time + " hour" + (time == 1 ? "" : "s");
    } else if (now.plus(week).isAfter(dt)) {
      // Within a week only the weekday name is shown, for example "Due Friday".
      DateTimeFormatter fmt = new DateTimeFormatterBuilder().appendDayOfWeekText().toFormatter();
      status = "Due " + fmt.print(dt);
    } else {
      // Style "S-" prints a short date with no time part.
      status = "Due " + DateTimeFormat.forStyle("S-").print(dt);
    }

    return status;
  }
}
