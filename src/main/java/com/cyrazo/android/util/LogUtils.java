/*
 * Routes tagged log calls at five levels to the Android log through breakUpLogMessage, which folds
 * the caller's tag into the text as "(tag) msg", writes everything under one fixed log tag, and
 * splits long text into chunks. logEnabled gates every write and returns false, so
 * breakUpLogMessage and logWithTimeAndMethod return before anything reaches the log.
 * logWithTimeAndMethod keeps static timestamps between calls to report elapsed time and picks a
 * level from it. initializeUncaughtHandler installs a process-wide handler that passes each
 * uncaught exception to logUncaught and then to whatever handler was the default before it.
 */
package com.cyrazo.android.util;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple class with helper methods to make logging simpler
 * <p/>
 * Should keep the names of all public methods here as simple as possible ('e', 'w', 'd', 'i' ...)
 */
public class LogUtils {
    /**
     * Fixed Android log tag for every chunk; the per-call tag goes into the message text instead.
     */
    private static final String COZI_LOG_TAG = "Cozi";
    static private final String LOG_TAG = "LogUtils";
    static final private String[] RECIPIENTS = new String[]{ "crash-reports@mail.example" };
    /**
     * Maximum characters per Log call; longer messages are split into pieces of this size.
     */
    private static final int MESSAGE_LIMIT = 4000;

    /**
     * Cached version code; -1 means not yet read or the last lookup failed.
     */
    private static int mVersion = -1;
    /**
     * Shared timing state for logWithTimeAndMethod: the first call sets both timestamps, later
     * calls read and advance them.
     */
    private static boolean mLogWithTimeInitialized = false;
    private static long mLastLogWithTime;
    private static long mFirstLogWithTime;

    /**
     * Returns the cached value after the first success; on failure the value stays -1 and the
     * lookup is tried again next call.
     */
    public static int getAppVersion(Context context) {
        if (mVersion < 0) {
            try {
                mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception ex) {
                // A failed lookup is logged and swallowed, so callers get -1 rather than an
                // exception.
                LogUtils.breakUpLogMessage(Level.Error, prependTagToMessage(LOG_TAG, "problem retrieving package info"), ex);
            }
        }
        return mVersion;
    }

    /**
     * Log the exception
     */
    public static void log(String tag, String msg, Throwable tr) {
        logException(null, tag, msg, tr, /*upload*/false);
    }

    /**
     * Log the exception, flagged for upload
     */
    public static void logAndUpload(Context context, String tag, String msg, Throwable tr) {
        logException(context, tag, msg, tr, /*upload*/true);
    }

    public static void log(Context context, String tag, String msg, Throwable tr) {
        logException(context, tag, msg, tr, /*upload*/false);
    }

    public static void logUncaught(Context context, Throwable tr) {
        logException(context, null, null, tr, /*upload*/true);
    }

    /**
     * Log the exception as an error when both tag and message are given
     */
    private static void logException(Context context, String tag, String msg, Throwable tr, boolean upload) {
        // Only logs when both tag and message are non-null, at Error level, with the throwable
        // attached.
        if (tag != null && msg != null) {
            breakUpLogMessage(Level.Error, prependTagToMessage(tag, msg), tr);
        }
    }

    /**
     * Setup handler for dealing with uncaught exceptions in all threads.
     */
    public static void initializeUncaughtHandler(Context context) {
        // The handler's constructor runs before the setter, so it captures the previous default
        // handler to chain to; calling this twice wraps the first custom handler inside the
        // second.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(context.getApplicationContext()));
    }

    /**
     * Log an error with exception
     */
    public static void e(Context context, String tag, String text, Throwable tr) {
        breakUpLogMessage(Level.Error, prependTagToMessage(tag, text), tr);
    }

    /**
     * Log an error without exception
     */
    public static void e(Context context, String tag, String text) {
        breakUpLogMessage(Level.Error, prependTagToMessage(tag, text), null);
    }

    /**
     * Log an error with exception
     */
    public static void e(String tag, String text, Throwable tr) {
        breakUpLogMessage(Level.Error, prependTagToMessage(tag, text), tr);
    }

    /**
     * Log an error without exception
     */
    public static void e(String tag, String text) {
        breakUpLogMessage(Level.Error, prependTagToMessage(tag, text), null);
    }

    /**
     * Log a debug message with exception
     */
    public static void d(Context context, String tag, String text, Throwable tr) {
        breakUpLogMessage(Level.Debug, prependTagToMessage(tag, text), tr);
    }

    /**
     * Log a debug message without exception
     */
    public static void d(Context context, String tag, String text) {
        breakUpLogMessage(Level.Debug, prependTagToMessage(tag, text), null);
    }

    /**
     * Log a debug message without exception
     */
    public static void d(String tag, String text) {
        breakUpLogMessage(Level.Debug, prependTagToMessage(tag, text), null);
    }

    /**
     * Log a warning with exception
     */
    public static void w(Context context, String tag, String text, Throwable tr) {
        breakUpLogMessage(Level.Warning, prependTagToMessage(tag, text), tr);
    }

    /**
     * Log a warning without exception
     */
    public static void w(Context context, String tag, String text) {
        breakUpLogMessage(Level.Warning, prependTagToMessage(tag, text), null);
    }

    /**
     * Log a warning without exception
     */
    public static void w(String tag, String text) {
        breakUpLogMessage(Level.Warning, prependTagToMessage(tag, text), null);
    }

    /**
     * Log a verbose message without exception
     */
    public static void v(String tag, String text) {
        breakUpLogMessage(Level.Verbose, prependTagToMessage(tag, text), null);
    }


    /**
     * Log an informational
     */
    public static void i(String tag, String text) {
        breakUpLogMessage(Level.Informational, prependTagToMessage(tag, text), null);
    }

    public static void logActivity(Context context, String activityName, String text) {
    }

    private enum Level {
        Verbose,
        Debug,
        Informational,
        Warning,
        Error,
    }

    /**
     * Writes msg in MESSAGE_LIMIT-sized slices, one Log call per slice at the level l, passing the
     * same throwable to each slice. A null msg throws at msg.length().
     */
    public static void breakUpLogMessage(Level l, String msg, Throwable t)
    {
        // Returns at once, since logEnabled returns false.
        if (!logEnabled()) {
            return;
        }
        // The android log messages are length limited.  Break up the output.
        int length = msg.length();
        // lower and upper bound the current slice; upper moves forward by MESSAGE_LIMIT each pass.
        int lower = 0, upper = 0;
        String logTag = COZI_LOG_TAG;
        // Do-while runs at least once, so an empty message still produces one empty log call.
        // Example: 9500 chars gives slices [0,4000), [4000,8000) and [8000,9500), and the loop
        // stops when upper reaches 12000.
        do
        {
            lower = upper;
            upper += MESSAGE_LIMIT;
            // Math.min keeps the last slice from running past the end of the string.
            String message = msg.substring(lower, Math.min(length, upper));
            switch (l) {
                case Error:
                    if (t != null) {
                        Log.e(logTag, message, t);
                    } else {
                        Log.e(logTag, message);
                    }
                    break;
                case Warning:
                    if (t != null) {
                        Log.w(logTag, message, t);
                    } else {
                        Log.w(logTag, message);
                    }
                    break;
                case Informational:
                    if (t != null) {
                        Log.i(logTag, message, t);
                    } else {
                        Log.i(logTag, message);
                    }
                    break;
                case Debug:
                    if (t != null) {
                        Log.d(logTag, message, t);
                    } else {
                        Log.d(logTag, message);
                    }
                    break;
                // Verbose falls through to this branch.
                default:
                    if (t != null) {
                        Log.v(logTag, message, t);
                    } else {
                        Log.v(logTag, message);
                    }
                    break;
            }
        } while (upper < msg.length());
    }

    /**
     * Reads the current thread's stack and returns the method name at index at + 3, so larger
     * values walk further out from the caller; an index past the end of the stack throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMethodName(int at) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        return ste[at + 3].getMethodName();
    }

    /**
     * Logs msg as "sinceBaseline::sinceLastCall:method:msg" with the level chosen by the gap since
     * the previous call. Example: calls at 1000, 1070 and 4000 ms log "0::0" at Debug, "70::70" at
     * Warning, then "3000::2930" at Error, and the baseline moves to 4000.
     */
    public static void logWithTimeAndMethod(Context context, String msg) {
        if (!logEnabled()) {
            return;
        }

        final String MARKER_LOG_STRING = "perf";
        Date curTime = new Date();
        long curTimeMillis = curTime.getTime();
        int maxElaspedWithoutCacheRefresh = 2000;
        int errorElapsedThresholdMillis = 100;
        int warningElapsedThresholdMillis = 50;
        // The first call sets both timestamps to now, so it reports zero for both times.
        if (!mLogWithTimeInitialized) {
            mFirstLogWithTime = curTimeMillis;
            mLastLogWithTime = curTimeMillis;
            mLogWithTimeInitialized = true;
        }
        long elapsedMillis = curTimeMillis - mLastLogWithTime;
        // Built before the baseline reset below, so the gap that triggers a reset still appears in
        // this message.
        String logString = (curTimeMillis - mFirstLogWithTime) + "::" + elapsedMillis + ":" + getMethodName(1) + ":" + msg;
        if (elapsedMillis > maxElaspedWithoutCacheRefresh) {
            /* The previous log message was most likely in a different processing loop.
                Quickly move back the "first" baseline time to avoid growing incremental
                differences in the later log messages
            */
            mFirstLogWithTime = curTimeMillis;
        }
        // Strict comparisons: a gap of exactly 100 ms logs at Warning and exactly 50 ms at Debug.
        if (elapsedMillis > errorElapsedThresholdMillis) {
            breakUpLogMessage(Level.Error, prependTagToMessage(MARKER_LOG_STRING, logString), null);
        } else if (elapsedMillis > warningElapsedThresholdMillis) {
            breakUpLogMessage(Level.Warning, prependTagToMessage(MARKER_LOG_STRING, logString), null);
        } else {
            breakUpLogMessage(Level.Debug, prependTagToMessage(MARKER_LOG_STRING, logString), null);
        }
        // Updated last, so the next call measures from this one.
        mLastLogWithTime = curTimeMillis;
    }

    /**
     * Wraps the tag in parentheses ahead of the text, e.g. tag "Sync" and text "done" become
     * "(Sync) done".
     */
    private static String prependTagToMessage(String tag, String msg) {
        return "(" + tag + ") " + msg;
    }

    /**
     * Returns every frame of the current thread's stack, this method's own frame included, one per
     * line, joined with a newline and a tab.
     */
    public static String getCurrentStackTrace() {
        List<String> stackTraceEntries = new LinkedList<>();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement traceElement : stackTrace) {
            stackTraceEntries.add(traceElement.toString());
        }
        return StringUtils.joinWithSeparator(stackTraceEntries, "\n\t");
    }

    /**
     * Chains to the handler that was the default when it was constructed, after logging through
     * logUncaught.
     */
    static private class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mDefaultUEH;
        private final Context mContext;

        private CustomExceptionHandler(Context context) {
            mContext = context;
            // Read here, before initializeUncaughtHandler replaces the default, so this is the
            // earlier handler.
            mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Logs first, then hands the exception on to the earlier default handler.
            logUncaught(mContext, ex);
            mDefaultUEH.uncaughtException(thread, ex); // kill our process with an exception
        }
    }

    /**
     * Returns false, which turns off every log write in this class.
     */
    public static boolean logEnabled() {
        return false;
    }
}
