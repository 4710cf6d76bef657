/*
 * A mutable wall-clock time of day held as separate hour, minute and second fields, with no date.
 * It converts to and from an "H:MM:SS" storage string and formats display strings in 12- or
 * 24-hour style with a short "a"/"p" suffix. It also compares times and computes differences in
 * minutes, seconds or hours, where a day-span argument adds whole days. Only the string
 * constructor and addHours change the raw numbers along the way; the setters store whatever they
 * are given.
 */
package com.cyrazo.data.util;

import com.cyrazo.android.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class Time {

  private static final String COLON = ":";
  private static final int MINUTES_PER_DAY = 60 * 24;
  private static final int HOURS_PER_DAY = 24;

  private int mHours;
  private int mMinutes;
  private int mSeconds;

  /**
   * Splits on colons. "07:30:15.000" keeps only the first two characters of the third chunk,
   * giving seconds 15. A third chunk shorter than two characters leaves seconds at 0. Fewer than
   * two chunks throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
   */
  public Time(String storableString) {
    String[] chunks = storableString.split(COLON);
    mHours = Integer.parseInt(chunks[0]);
    mMinutes = Integer.parseInt(chunks[1]);
    if (chunks.length > 2 && chunks[2].length() >= 2) {
      mSeconds = Integer.parseInt(chunks[2].substring(0, 2));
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
   * The current time in the default Calendar's time zone.
   */
  public Time() {
    final Calendar cal = Calendar.getInstance();
    final Date currentTime = new Date();
    cal.setTime(currentTime);
    mHours = cal.get(Calendar.HOUR_OF_DAY);
    mMinutes = cal.get(Calendar.MINUTE);
    mSeconds = cal.get(Calendar.SECOND);
  }
  
  public void truncToHour() {
	  mMinutes = 0;
	  mSeconds = 0;
  }
  
  /**
   * Wraps modulo 24, so 22 + 5 gives 3. Java's % keeps the sign, so 1 + -3 gives -2.
   */
  public void addHours(int hours) {
	  int sum = 0;
	  sum = mHours + hours;
	  mHours = sum % HOURS_PER_DAY;
  }
  
  public boolean onOrAfter(final Time time) {
    return equals(time) || after(time);
  }

  /**
   * Compares hours, then minutes, then seconds. A null argument counts as not after.
   */
  public boolean after(final Time time) {
    if (time == null) return false;
    if (getHours() > time.getHours()) {
      return true;
    } else if (getHours() == time.getHours()) {
      if (getMinutes() > time.getMinutes()) {
        return true;
      } else if (getMinutes() == time.getMinutes()) {
        return getSeconds() > time.getSeconds();
      }
    }
    return false;
  }

  public boolean isAm() {
    return mHours < 12;
  }

  /**
   * In 12-hour mode, hour 0 shows as 12, 13 to 23 show as 1 to 11, and 12 stays 12.
   */
  public int getHoursDisplay(boolean use24hFormat) {
    if (use24hFormat) {
      return mHours;
    } else if (mHours < 1) {
      return mHours + 12;
    } else if (mHours > 12) {
      return mHours - 12;
    }

    return mHours;
  }

  /**
   * Only minutes and seconds are padded, giving "7:05:00". The string constructor reads this form
   * back.
   */
  public String getStorableString() {
    return mHours + ":" + StringUtils.padZeroes(mMinutes, 2) + ":" + StringUtils.padZeroes(mSeconds, 2);
  }

  public String getDisplayString(final boolean use24hFormat, final boolean abbreviated, final boolean withSpaceAM) {
    if (abbreviated) {
      return getDisplayStringShort(use24hFormat);
    }
    return getDisplayString(use24hFormat, withSpaceAM);
  }

  /**
   * Examples: "7:05 a" with the space, "19:05" in 24-hour mode.
   */
  private String getDisplayString(final boolean use24hFormat, boolean withSpaceAM) {
    StringBuilder sb = new StringBuilder();

    sb.append(getHoursDisplay(use24hFormat));
    sb.append(COLON);
    sb.append(StringUtils.padZeroes(mMinutes, 2));
    if (!use24hFormat) {
      if (withSpaceAM) {
        sb.append(" ");
      }
      if (isAm()) {
        sb.append("a");
      } else {
        sb.append("p");
      }
    }

    return sb.toString();
  }

  /**
   * Drops ":00" minutes: 7:00 in the morning gives "7a", and 19:05 gives "7:05p".
   */
  private String getDisplayStringShort(boolean use24hFormat) {
    StringBuilder sb = new StringBuilder();

    sb.append(getHoursDisplay(use24hFormat));

    if (mMinutes != 0) {
      sb.append(COLON);
      sb.append(StringUtils.padZeroes(mMinutes, 2));
    }
    if (!use24hFormat) {
      if (isAm()) {
        sb.append("a");
      } else {
        sb.append("p");
      }
    }

    return sb.toString();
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
    return (mHours == 0 && mMinutes == 0 && mSeconds == 0);
  }

  /**
   * Signed difference, this minus other, ignoring seconds: 10:15 against 9:45 gives -30 + 60 = 30.
   */
  public int subtractMinutes(Time other) {
    return (getMinutes() - other.getMinutes()) + ((getHours() - other.getHours()) * 60);
  }

  // Returns the absolute difference in seconds between the two times
  public int subtractSeconds(Time other) {
    int s1 = 0;
    int s2 = 0;

    // Subtracts the earlier time from the later one so the result is never negative. Example:
    // 10:00:05 against 9:59:50 gives s1 = 3600 - 3540 + 5 = 65 and s2 = 50, so the result is 15. A
    // null other fails onOrAfter and returns 0.
    if (onOrAfter(other)) {
      s1 = (getHours() - other.getHours()) * 3600 + (getMinutes() - other.getMinutes()) * 60 + getSeconds();
      s2 = other.getSeconds();
    } else if (other == null) return 0;
    else {
      s1 = (other.getHours() - getHours()) * 3600 + (other.getMinutes() - getMinutes()) * 60 + other.getSeconds();
      s2 = getSeconds();
    }
    return s1 - s2;
  }

  /**
   * A negative daySpan counts as 0. From 23:00 to 01:00 the next day (this 01:00, other 23:00,
   * span 1), the result is -1320 + 1440 = 120.
   */
  public int getDurationMinutes(Time other, int daySpan) {
    int ds = Math.max(0, daySpan);
    return subtractMinutes(other) + (ds * MINUTES_PER_DAY);
  }

  /**
   * Ignores minutes, so 9:59 against 9:00 gives 0 hours.
   */
  public int getDurationHours(Time other, int daySpan) {
    return getHours() - other.getHours() + Math.max(0, daySpan) * HOURS_PER_DAY;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + mHours;
    result = prime * result + mMinutes;
    result = prime * result + mSeconds;
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Requires the exact same class, so a subclass instance never equals a plain Time.
    if (getClass() != obj.getClass()) return false;
    final Time other = (Time) obj;
    if (mHours != other.mHours) return false;
    if (mMinutes != other.mMinutes) return false;
    if (mSeconds != other.mSeconds) return false;
    return true;
  }

  public Time getCopy() {
    return new Time(mHours, mMinutes, mSeconds);
  }

}
