/*
 * A mutable time of day held as separate hour, minute and second ints, built from an "H:MM" or
 * "H:MM:SS" string, from explicit values, or from the current clock. Ordering goes through
 * after(), which compares hours, then minutes, then seconds, and through equals(); onOrAfter()
 * combines the two. The formatting methods turn the hour into 24-hour or 12-hour form with
 * getHoursDisplay and pad minutes and seconds to two digits. Minute differences ignore seconds,
 * and getDurationMinutes adds whole days on top of subtractMinutes. Setters and constructors do
 * not range-check their values.
 */
package com.cyrazo.androidfree.util;

import java.util.Calendar;
import java.util.Date;

public class Time {
  private static final String COLON = ":";
  private static final int MINUTES_PER_DAY = 24 * 60;

  private int mHours, mMinutes, mSeconds;

  /**
   * The string must contain at least one colon and numeric parts, or the array access or
   * Integer.parseInt throws; seconds stay 0 when absent, so "9:05" gives 9, 5, 0 and "14:30:15"
   * gives 14, 30, 15.
   */
  public Time(String timeStr) {
    String[] timeParts = timeStr.split(COLON);
    mHours = Integer.parseInt(timeParts[ 0 ]);
    mMinutes = Integer.parseInt(timeParts[ 1 ]);
    if (timeParts.length > 2) {
      mSeconds = Integer.parseInt(timeParts[ 2 ]);
    }
  }

  public Time(int hours, int minutes, int seconds) {
    mHours = hours;
    mMinutes = minutes;
    mSeconds = seconds;
  }

  public Time(int hours, int minutes) {
    this(hours, minutes, 0);
  }

  /**
   * Reads the current time through Calendar.getInstance, so hours follow the default time zone and
   * are taken in 0..23 form.
   */
  public Time() {
    Date now = new Date();

    Calendar c = Calendar.getInstance();
    c.setTime(now);

    mHours = c.get(Calendar.HOUR_OF_DAY);
    mMinutes = c.get(Calendar.MINUTE);
    mSeconds = c.get(Calendar.SECOND);
  }

  /**
   * The hour is kept, so 14:37:12 becomes 14:00:00.
   */
  public void truncToHour() {
    mMinutes = 0;
    mSeconds = 0;
  }

  /**
   * The remainder wraps the hour past 23 back to the start of the day, so 22 plus 3 gives 1;
   * minutes and seconds are untouched.
   */
  public void addHours(int delta) {
    mHours += delta;
    mHours %= 24;
  }

  /**
   * equals requires the same class and all three fields equal, so a time is on or after itself.
   */
  public boolean onOrAfter(Time otherTime) {
    return equals(otherTime) || after(otherTime);
  }

  /**
   * Returns false for null and for an equal time; seconds are compared only when hours and minutes
   * tie, so 10:00:05 is after 10:00:00.
   */
  public boolean after(Time otherTime) {
    boolean after = false;

    if (otherTime != null) {
      if (getHours() > otherTime.getHours()) {
        after = true;
      }
      else if (getHours() == otherTime.getHours()) {
        if (getMinutes() > otherTime.getMinutes()) {
          after = true;
        }
        else if (getMinutes() == otherTime.getMinutes()) {
          if (getSeconds() > otherTime.getSeconds()) {
            after = true;
          }
        }
      }
    }

    return after;
  }

  public boolean isAm() {
    return mHours < 12;
  }

  /**
   * In 12-hour form 0 shows as 12, 13..23 drop by 12, and 1..12 are unchanged, so 0 gives 12, 15
   * gives 3 and 12 stays 12.
   */
  public int getHoursDisplay(boolean covertTo24HourFormat) {
    if (covertTo24HourFormat) {
      return mHours;
    }
    else {
      if (mHours < 1) {
        return mHours + 12;
      }
      else if (mHours > 12) {
        return mHours - 12;
      }
      else {
        return mHours;
      }
    }
  }

  /**
   * Hours are not padded, so 9:05 gives "9:05:00", which the string constructor parses back into
   * the same fields.
   */
  public String getStorableString() {
    return mHours + COLON + StringUtils.padZeroes(mMinutes, 2) + COLON + StringUtils.padZeroes(mSeconds, 2);
  }

  public String getDisplayString(boolean covertTo24HourFormat, boolean leaveOutZeroMinutes) {
    return leaveOutZeroMinutes ? getDisplayStringShort(covertTo24HourFormat)
                               : getDisplayString(covertTo24HourFormat);
  }

  /**
   * Seconds are left out; in 12-hour mode a space and "a" or "p" follow, so 15:07 gives "3:07 p",
   * or "15:07" in 24-hour mode.
   */
  public String getDisplayString(boolean covertTo24HourFormat) {
    StringBuilder ret = new StringBuilder();
    ret.append(getHoursDisplay(covertTo24HourFormat));
    ret.append(":");
    ret.append(StringUtils.padZeroes(mMinutes, 2));
    if (!covertTo24HourFormat) {
      ret.append(" ");
      if (isAm()) {
        ret.append("a");
      }
      else {
        ret.append("p");
      }
    }
    return ret.toString();
  }

  /**
   * Whole hours drop ":MM", and the suffix follows with no space, so 15:00 gives "3p" and 9:30
   * gives "9:30a".
   */
  public String getDisplayStringShort(boolean covertTo24HourFormat) {
    StringBuilder ret = new StringBuilder();
    ret.append(getHoursDisplay(covertTo24HourFormat));
    if (mMinutes != 0) {
      ret.append(":");
      ret.append(StringUtils.padZeroes(mMinutes, 2));
    }
    if (!covertTo24HourFormat) {
      if (isAm()) {
        ret.append("a");
      }
      else {
        ret.append("p");
      }
    }
    return ret.toString();
  }

  public String toStringWithSeconds(boolean covertTo24HourFormat) {
    // Appends ":SS" to the result of getDisplayString, so 15:07:09 in 24-hour mode gives
    // "15:07:09".
    return getDisplayString(covertTo24HourFormat) + ":" + StringUtils.padZeroes(mSeconds, 2);
  }

  public void setHours(int hours) {
    mHours = hours;
  }

  public int getHours() {
    return mHours;
  }

  public void setMinutes(int minutes) {
    mMinutes = minutes;
  }

  public int getMinutes() {
    return mMinutes;
  }

  public void setSeconds(int seconds) {
    mSeconds = seconds;
  }

  public int getSeconds() {
    return mSeconds;
  }

  public boolean isMidnight() {
    return mHours == 0 && mMinutes == 0 && mSeconds == 0;
  }

  /**
   * Get the difference in minutes between this Time object and the other Time.
   *
   * @param otherTime <code>Time</code> to get the difference from
   *
   * @return the result can be negative if this Time occurs before the other
   */
  public int subtractMinutes(Time otherTime) {
    // Hour and minute differences are combined without borrowing, so 10:15 minus 8:45 gives 2 * 60
    // - 30 = 90.
    int minutesDiff = (getMinutes() - otherTime.getMinutes());
    int hoursDiff = (getHours() - otherTime.getHours());

    // seconds are ignored

    return (hoursDiff * 60) + minutesDiff;
  }

  /**
   * Get the total duration in minutes between this Time and the other Time plus some extra date span.
   *
   * @param otherTime <code>Time</code> to get the difference from
   * @param dateSpan extra days apart from this day and other day; negative values count as zero
   *
   * @return total number of minutes
   */
  public int getDurationMinutes(Time otherTime, int dateSpan) {
    // Whole days are added to the same-day difference, so 8:00 minus 22:00 with a span of 1 gives
    // 1440 - 840 = 600.
    int extraDatesInMinutes = Math.max(0, dateSpan) * MINUTES_PER_DAY;
    return extraDatesInMinutes + subtractMinutes(otherTime);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal times hash alike.
    final int prime = 31;
    int result = 1;

    result = prime * result + mHours;
    result = prime * result + mMinutes;
    result = prime * result + mSeconds;

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The exact class check means an instance of a subclass never equals a plain Time.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Time other = (Time)obj;
    if (mHours != other.mHours) {
      return false;
    }
    if (mMinutes != other.mMinutes) {
      return false;
    }
    if (mSeconds != other.mSeconds) {
      return false;
    }
    return true;
  }
}
