/*
 * A logging facade that turns every level into one Android log tag. The caller's tag moves into
 * the message text, and long messages are split into chunks of at most MESSAGE_LIMIT characters.
 * Each public method ends in breakUpLogMessage, which writes only while logEnabled returns true.
 * It also caches the app version code, installs an uncaught-exception handler that logs and then
 * defers to the earlier default handler, and writes timing lines that measure the gap since the
 * previous timing call. The version cache and the timing fields are static state shared by all
 * callers.
 */
package com.cyrazo.data.util;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.Date;

public class LogUtils {
  private static final String LOG_TAG = "LogUtils";
  private static final String COZI_LOG_TAG = "Cozi";

  private static final int MESSAGE_LIMIT = 4000;

  /**
   * Cached version code; -1 means not yet read or the last read failed.
   */
  private static int mVersion = -1;

  /**
   * The first logWithTimeAndMethod call sets both timestamps to its own time.
   */
  private static boolean mLogWithTimeInitialized = false;
  /**
   * Start of the current timing window, reset after a gap of more than 2000 ms.
   */
  private static long mFirstLogWithTime;
  private static long mLastLogWithTime;


  /**
   * Reads the current default handler when constructed, so it must be built before it replaces
   * that handler. Installing it twice wraps the first instance inside the second.
   */
  private static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultUEH;

    private CustomExceptionHandler(Context context) {
      mContext = context;
      mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

      // Log first, then hand off, so the earlier default handler still runs its usual handling of
      // the crash.
      logUncaught(mContext, e);

      mDefaultUEH.uncaughtException(t, e);
    }

  }

  private enum Level {Verbose, Debug, Informational, Warning, Error}

  /**
   * The lookup runs only while mVersion is negative. On failure the value stays -1, that value is
   * returned, and the next call tries again.
   */
  public static int getAppVersion(Context c) {
    if (mVersion < 0) {
      try {
        mVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
      } catch (Exception e) {
        breakUpLogMessage(Level.Error, prependTagToMessage(LOG_TAG, "problem retrieving package info"), e);
      }
    }
    return mVersion;
  }

  public static void log(String tag, String message, Throwable throwable) {
    logException(null, tag, message, throwable, false);
  }

  public static void logAndUpload(Context c, String tag, String message, Throwable throwable) {
    logException(c, tag, message, throwable, true);
  }

  public static void log(Context c, String tag, String message, Throwable throwable) {
    logException(c, tag, message, throwable, false);
  }

  public static void logUncaught(Context c, Throwable throwable) {
    logException(c, null, null, throwable, true);
  }

  /**
   * Writes at Error level, and only when both tag and message are non-null.
   */
  private static void logException(Context c, String tag, String message, Throwable throwable, boolean upload) {
    if (tag != null && message != null) {
      breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), throwable);
    }
  }

  public static void initializeUncaughtHandler(Context c) {
    // Holds the application context rather than the given context, which may be an activity.
    Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(c.getApplicationContext()));
  }

  public static void e(Context c, String tag, String message, Throwable throwable) {
    breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), throwable);
  }

  public static void e(Context c, String tag, String message) {
    breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), null);
  }

  public static void e(String tag, String message, Throwable throwable) {
    breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), throwable);
  }

  public static void e(String tag, String message) {
    breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), null);
  }

  public static void d(Context c, String tag, String message, Throwable throwable) {
    breakUpLogMessage(Level.Debug, prependTagToMessage(tag, message), throwable);
  }

  public static void d(Context c, String tag, String message) {
    breakUpLogMessage(Level.Debug, prependTagToMessage(tag, message), null);
  }

  public static void d(String tag, String message) {
    breakUpLogMessage(Level.Debug, prependTagToMessage(tag, message), null);
  }

  public static void w(Context c, String tag, String message, Throwable throwable) {
    breakUpLogMessage(Level.Warning, prependTagToMessage(tag, message), throwable);
  }

  public static void w(Context c, String tag, String message) {
    breakUpLogMessage(Level.Warning, prependTagToMessage(tag, message), null);
  }

  public static void w(String tag, String message) {
    breakUpLogMessage(Level.Warning, prependTagToMessage(tag, message), null);
  }

  public static void v(String tag, String message) {
    breakUpLogMessage(Level.Verbose, prependTagToMessage(tag, message), null);
  }

  public static void i(String tag, String message) {
    breakUpLogMessage(Level.Informational, prependTagToMessage(tag, message), null);
  }

  /**
   * Every chunk is written under COZI_LOG_TAG, and the throwable, if any, goes with each chunk. A
   * 9000-character message becomes chunks [0,4000), [4000,8000) and [8000,9000). Because the
   * length check comes after the first write, an empty message still produces one empty entry.
   */
  public static void breakUpLogMessage(Level level, String message, Throwable throwable) {
    if (logEnabled()) {
      int start = 0;
      while (true) {
        final String outMessage = message.substring(start, Math.min(message.length(), start + MESSAGE_LIMIT));
        switch (level) {
          case Verbose:
            if (throwable != null) {
              LogInstrumentation.v(COZI_LOG_TAG, outMessage, throwable);
            } else {
              LogInstrumentation.v(COZI_LOG_TAG, outMessage);
            }
            break;
          case Debug:
            if (throwable != null) {
              LogInstrumentation.d(COZI_LOG_TAG, outMessage, throwable);
            } else {
              LogInstrumentation.d(COZI_LOG_TAG, outMessage);
            }
            break;
          case Informational:
            if (throwable != null) {
              LogInstrumentation.i(COZI_LOG_TAG, outMessage, throwable);
            } else {
              LogInstrumentation.i(COZI_LOG_TAG, outMessage);
            }
            break;
          case Warning:
            if (throwable != null) {
              LogInstrumentation.w(COZI_LOG_TAG, outMessage, throwable);
            } else {
              LogInstrumentation.w(COZI_LOG_TAG, outMessage);
            }
            break;
          case Error:
            if (throwable != null) {
              LogInstrumentation.e(COZI_LOG_TAG, outMessage, throwable);
            } else {
              LogInstrumentation.e(COZI_LOG_TAG, outMessage);
            }
            break;
          default:
            if (throwable != null) {
              LogInstrumentation.v(COZI_LOG_TAG, outMessage, throwable);
            } else {
              LogInstrumentation.v(COZI_LOG_TAG, outMessage);
            }
            break;
        }
        start += MESSAGE_LIMIT;

        // Stops once the next start index passes the end, so the last chunk may be shorter than
        // MESSAGE_LIMIT.
        if (start >= message.length()) {
          break;
        }

      }
    }
  }

  /**
   * Indexes the current thread's stack trace at 3 + depth; logWithTimeAndMethod passes 1. An index
   * past the end throws ArrayIndexOutOfBoundsException.
   */
  public static String getMethodName(final int depth) {
    final StackTraceElement[] ste = Thread.currentThread().getStackTrace();

    return ste[3 + depth].getMethodName();
  }

  /**
   * The output looks like "total::sinceLast:method:message", with both times in ms. Example: the
   * first call at 1000 gives 0::0. A call at 1080 gives 80::80 at Warning level. A call at 4000
   * gives 3000::2920 at Error level.
   */
  public static void logWithTimeAndMethod(Context c, String message) {
    if (logEnabled()) {
      final long time = new Date().getTime();
      if (!mLogWithTimeInitialized) {
        mFirstLogWithTime = time;
        mLastLogWithTime = time;
        mLogWithTimeInitialized = true;
      }
      final long sinceLast = time - mLastLogWithTime;
      final String outmessage = (time - mFirstLogWithTime) + "::" + sinceLast + ":" + getMethodName(1) + ":" + message;
      // The reset comes after outmessage is built, so this line still shows the old total and the
      // next call counts from here.
      if (sinceLast > 2000) {
        mFirstLogWithTime = time;
      }
      // Gaps over 100 ms log as Error, gaps over 50 ms as Warning, and shorter gaps as Debug.
      if (sinceLast > 100) {
        breakUpLogMessage(Level.Error, prependTagToMessage("perf", outmessage), null);
      } else if (sinceLast > 50) {
        breakUpLogMessage(Level.Warning, prependTagToMessage("perf", outmessage), null);
      } else {
        breakUpLogMessage(Level.Debug, prependTagToMessage("perf", outmessage), null);
      }
      // Updated last, so sinceLast on the next call measures from this call.
      mLastLogWithTime = time;
    }
  }

  /**
   * Produces "(tag) message"; this is how the caller's tag survives when everything is logged
   * under COZI_LOG_TAG.
   */
  private static String prependTagToMessage(String tag, String message) {
    return "(" + tag + ") " + message;
  }

  public static boolean logEnabled() {
    return false;
  }

}
