/*
 * Turns LineItem labels and values into display text according to their declared type. Currency
 * and string content passes through unchanged. DATE content is parsed as a date-time in UTC and
 * printed as MM/dd/yyyy, and COUNT_UP or COUNT_DOWN values become the time elapsed since now or
 * left until now. Parse failures are caught and replaced by a fixed invalid-date text, so callers
 * never see an exception from parsing.
 */
package com.tordevio.app.payroll;

import android.util.Log;

import com.tordevio.sdk.loads.dao.LineItem;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class PaycheckHelper {
  private static final String LOG_TAG = PaycheckHelper.class.getCanonicalName();
  private static final String OUT_DATE_FORMAT = "MM/dd/yyyy";
  private static final String INVALID_DATE = "(Invalid Date)";

  public static String formatDate(Date date) {
    // A new formatter is made on each call, since SimpleDateFormat keeps mutable state. UTC
    // matches the zone used when parsing, so the printed calendar day does not shift with the
    // device zone.
    SimpleDateFormat outformat = new SimpleDateFormat(OUT_DATE_FORMAT);
    outformat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return outformat.format(date);
  }

  public static String formatAmount(float amt) {
    // Uses the currency format of the default locale, so 12.5 prints with two decimals and that
    // locale's symbol.
    NumberFormat nf = NumberFormat.getCurrencyInstance();
    return nf.format(amt);
  }

  public static String formatPeriod(Period period) {
    if (period.getMillis() < 0) {
      period = new Period();
    }
    String s;
    try {
      // Normalising carries overflow into larger fields, so 90 minutes becomes 1 hour and 30
      // minutes before printing. The catch below turns an UnsupportedOperationException into the
      // invalid-date text.
      Period pr = period.normalizedStandard();
      // Days print only when nonzero, hours always print, and minutes always print with at least
      // two digits. So 1 day, 3 hours and 5 minutes gives "1d 3h 05m", and 45 minutes gives "0h
      // 45m".
      PeriodFormatter pf = new PeriodFormatterBuilder().printZeroNever()
              .appendDays()
              .appendSuffix("d ", "d ")
              .printZeroAlways()
              .appendHours()
              .appendSuffix("h ", "h ")
              .minimumPrintedDigits(2)
              .appendMinutes()
              .appendSuffix("m", "m")
              .printZeroNever()
              .toFormatter();
      s = pf.print(pr);
    } catch (UnsupportedOperationException usoe) {
        Log.w(LOG_TAG, "Unsupporrted Operation: " + usoe.getMessage(), usoe );
        s = INVALID_DATE;
    }
    return s;
  }

  public static String formatLabel(LineItem item) {
    String output = null;
    switch (item.getTypeForLabel()) {
      case CURRENCY:
        output = item.getLabel();
        break;
      case DATE:
        try {
            // The label is parsed as a date-time string in UTC; any parse exception falls to
            // INVALID_DATE below.
            DateTime dtUTC = new DateTime(item.getLabel(), DateTimeZone.UTC);
            Date date = dtUTC.toDate();
            output = formatDate(date);
        } catch (Exception pex) {
          Log.i(LOG_TAG, "Error parsing date: " + pex.getMessage(), pex);
          output = INVALID_DATE;
        }
        break;
      case STRING:
        output = item.getLabel();
        break;
      default:
        break;
    }
    return output;
  }

  public static String formatValue(LineItem item) {
    String output = null;
    switch (item.getTypeForValue()) {
      case CURRENCY:
        output = item.getValue();
        break;
      case DATE:
        try {
            DateTime dtUTC = new DateTime(item.getValue(), DateTimeZone.UTC);
            Date date = dtUTC.toDate();
            output = formatDate(date);
        } catch (Exception pex) {
          Log.i(LOG_TAG, "Error parsing date: " + pex.getMessage());
          output = INVALID_DATE;
        }
        break;
      case STRING:
        output = item.getValue();
        break;
      case COUNT_UP:
        try {
            // COUNT_UP measures from the stored time up to now; COUNT_DOWN below reverses the two
            // ends to measure from now to the stored time.
            DateTime dtUTC = new DateTime(item.getValue(), DateTimeZone.UTC);
            Date date = dtUTC.toDate();
            DateTime today = new DateTime();
  
            Period pr = new Period( new DateTime(date), today );
            output = formatPeriod(pr);
        } catch (Exception pex) {
          Log.i(LOG_TAG, "Error parsing date: " + pex.getMessage() );
          output = INVALID_DATE;
        }
        break;
      case COUNT_DOWN:
        try {
            DateTime dtUTC = new DateTime(item.getValue(), DateTimeZone.UTC);
            Date date = dtUTC.toDate();
            DateTime today = new DateTime();
  
            Period pr = new Period( today, new DateTime(date) );
            output = formatPeriod(pr);
        } catch (Exception pex) {
          Log.i(LOG_TAG, "Error parsing date: " + pex.getMessage() );
          output = INVALID_DATE;
        }
        break;
      default:
      break;
    }
    return output;
  }
}
