/*
 * Wraps Android logcat and the app's stored log. It also holds a few debug aids built on it. Every
 * logcat write goes through breakUpLogMessage, which splits long text into chunks under one fixed
 * tag; the caller's tag is folded into the text. Errors that carry a Context are also handed to
 * LogDataProvider, which emailLogEntries later reads back into a support email. Static caches hold
 * the version code, the debuggable flag and the timing baseline, each filled on first successful
 * use. initializeUncaughtHandler installs a handler that records crashes and then passes them on
 * to the previous handler.
 */
package com.cyrazo.androidfree.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.LogDataProvider;
import com.cyrazo.androidfree.model.LogEntry;
import com.cyrazo.androidfree.model.Model;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LogUtils
{
	private static final String LOG_TAG = "LogUtils";
	
	/**
	 * Fixed logcat tag for every write; the caller's tag is put into the message text by
	 * prependTagToMessage instead.
	 */
	private static final String COZI_LOG_TAG = "Cozi";
	
	private enum Level { Verbose, Debug, Informational, Warning, Error };
	
	private static final String[] RECIPIENTS = new String[] {"errorlogs@support.example"};
	
	/**
	 * Stays -1 until a package lookup succeeds; a failed lookup leaves it at -1, so the next call
	 * tries again.
	 */
	private static int mVersion = -1;
	
    /**
     * Largest number of characters passed to a single Log call; longer messages are split across
     * several entries.
     */
    private static final int MESSAGE_LIMIT = 4000;
    
    /**
     * Start of the current timing run in logWithTimeAndMethod; it is moved forward after a gap of
     * over 2000 ms.
     */
    private static long mFirstLogWithTime;
    
    private static long mLastLogWithTime;
    
    private static boolean mLogWithTimeInitialized = false;
	
	public static int getAppVersion(Context c)
	{
		// The version code is read from the package manager once and then served from mVersion.
		if (mVersion < 0)
		{
			try
			{
				final PackageInfo info = c.getPackageManager().getPackageInfo("com.cyrazo.androidfree", 0);
				mVersion = info.versionCode;
			}
			catch (Exception e)
			{
				breakUpLogMessage(Level.Error, prependTagToMessage(LOG_TAG, "problem retrieving package info"), e);
			}
		}

		return mVersion;
	}
	
	public static void log(String tag, String message, Throwable throwable)
	{
		logException(null, tag, message, throwable, false);
	}

	public static void logAndUpload(Context context, String tag, String message,
			Throwable throwable)
	{
		logException(context, tag, message, throwable, true);
	}
	
	public static void log(Context context, String tag, String message,
			Throwable throwable)
	{
		logException(context, tag, message, throwable, false);
	}

	public static void logUncaught(Context context, Throwable throwable)
	{
		logException(context, null, null, throwable, true);
	}

	/**
	 * Writes to logcat only when both tag and message are non-null, and stores the entry only when
	 * a context is given. This is why logUncaught, which passes null tag and message, only stores.
	 */
	private static void logException(Context context, String tag, String message,
			Throwable throwable, boolean uncaught)
	{
		if (tag != null && message != null)
		{
			breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), throwable);
		}
		
		if (context != null)
		{
			LogDataProvider.getInstance().log(context, message, throwable, uncaught);
		}
	}

	public static void initializeUncaughtHandler(final Context context)
	{
		// The handler is built before the setter runs, so its constructor still sees the previous
		// default handler and can chain to it. The application context is kept so the handler does
		// not hold the calling component.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(context.getApplicationContext()));
	}

	public static void emailLogEntries(final Activity activity)
	{
		// The message/rfc822 type limits the chooser to email apps. The body lists each stored
		// entry as timestamp, message and stack trace, then the version code, SDK level and device
		// model.
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, RECIPIENTS);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name_short) + ": Android Error Log File");
		sendIntent.setType("message/rfc822");
		
		final StringBuilder sb = new StringBuilder();
		sb.append("Please describe the trouble you are having:\n\n\n");
		sb.append("Log file\n\n");
		
		for (final Model model : LogDataProvider.getInstance().getLogEntries(activity))
		{
			// The cast assumes the provider returns only LogEntry items; any other Model type
			// would throw here.
			final LogEntry le = (LogEntry)model;
			sb.append(le.getTimestamp().toString());
			sb.append("\n");
			sb.append(le.getMessage());
			sb.append("\n");
			sb.append(le.getStacktrace());
			sb.append("\n\n");
		}
		
		sb.append("Version code: ");
		sb.append(getAppVersion(activity));
		sb.append("\n");
		sb.append("SDK: ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("\n");
		sb.append("Device: ");
		sb.append(Build.MODEL);
		sb.append("\n");
		
		sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString()); 
		activity.startActivity(sendIntent);
	}
	
	/**
	 * Cached result of the debuggable-flag check; false until logEnabled succeeds once.
	 */
	protected static boolean mLogEnabled = false;
	
	/**
	 * Set only after a successful lookup. Until then, each logEnabled call repeats the lookup and
	 * returns false if it fails.
	 */
	protected static boolean mInitialized = false;
	
	public static boolean logEnabled(Context c)
	{
		if (!mInitialized)
		{
			try
			{
				final PackageInfo info = c.getPackageManager().getPackageInfo("com.cyrazo.androidfree", PackageManager.GET_META_DATA);
				// Logging that is gated on a Context is turned on only when the installed package
				// is marked debuggable.
				mLogEnabled = (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
				mInitialized = true;
			}
			catch (Exception e)
			{
				breakUpLogMessage(Level.Error, prependTagToMessage(LOG_TAG, "problem retrieving package info"), e);
			}
		}

		return mLogEnabled;
	}
	
	/**
	 * The overloads that take a Context write only when logEnabled is true. Those without a
	 * Context always write.
	 */
	public static void e(Context c, String tag, String message, Throwable throwable)
	{
		if (logEnabled(c))
		{
			breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), throwable);
		}
	}

	public static void e(Context c, String tag, String message)
	{
		if (logEnabled(c))
		{
			breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), null);
		}
	}
	
	public static void e(String tag, String message, Throwable throwable)
	{
		breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), throwable);
	}
	
	public static void e(String tag, String message)
	{
		breakUpLogMessage(Level.Error, prependTagToMessage(tag, message), null);
	}
	
	public static void d(Context c, String tag, String message, Throwable throwable)
	{
		if (logEnabled(c))
		{
			breakUpLogMessage(Level.Debug, prependTagToMessage(tag, message), throwable);
		}
	}

	public static void d(Context c, String tag, String message)
	{
		if (logEnabled(c))
		{
			breakUpLogMessage(Level.Debug, prependTagToMessage(tag, message), null);
		}
	}
	
	public static void d(String tag, String message)
	{
		breakUpLogMessage(Level.Debug, prependTagToMessage(tag, message), null);
	}
	
	public static void w(Context c, String tag, String message, Throwable throwable)
	{
		if (logEnabled(c))
		{
			breakUpLogMessage(Level.Warning, prependTagToMessage(tag, message), throwable);
		}
	}
	
	public static void w(Context c, String tag, String message)
	{
		if (logEnabled(c))
		{
			breakUpLogMessage(Level.Warning, prependTagToMessage(tag, message), null);
		}
	}
	
	public static void w(String tag, String message)
	{
		breakUpLogMessage(Level.Warning, prependTagToMessage(tag, message), null);
	}

	public static void v(String tag, String message)
	{
		breakUpLogMessage(Level.Verbose, prependTagToMessage(tag, message), null);
	}
	
	public static void i(String tag, String message)
	{
		breakUpLogMessage(Level.Informational, prependTagToMessage(tag, message), null);
	}
	
	/**
	 * Walks the message in MESSAGE_LIMIT slices. For example, 9000 characters give sections
	 * 0–4000, 4000–8000 and 8000–9000. The do-while still writes once for an empty message. A
	 * non-null throwable is attached to every section.
	 */
	public static void breakUpLogMessage(Level level, String message, Throwable throwable)
	{
		int start = 0;
		
		do
		{
			final int end = Math.min(message.length(), start + MESSAGE_LIMIT);
			String section = message.substring(start, end);
			
			switch (level)
			{
				case Debug:
					if (throwable != null)
					{
						Log.d(COZI_LOG_TAG, section, throwable);
					}
					else
					{
						Log.d(COZI_LOG_TAG, section);
					}
					break;
				case Informational:
					if (throwable != null)
					{
						Log.i(COZI_LOG_TAG, section, throwable);
					}
					else
					{
						Log.i(COZI_LOG_TAG, section);
					}
					break;
				case Warning:
					if (throwable != null)
					{
						Log.w(COZI_LOG_TAG, section, throwable);
					}
					else
					{
						Log.w(COZI_LOG_TAG, section);
					}
					break;
				case Error:
					if (throwable != null)
					{
						Log.e(COZI_LOG_TAG, section, throwable);
					}
					else
					{
						Log.e(COZI_LOG_TAG, section);
					}
					break;
				// Verbose shares the default branch, so any level not matched above is logged as
				// verbose.
				case Verbose:
				default:
					if (throwable != null)
					{
						Log.v(COZI_LOG_TAG, section, throwable);
					}
					else
					{
						Log.v(COZI_LOG_TAG, section);
					}
					break;
			}
			
			start += MESSAGE_LIMIT;
		}
		while (start < message.length());
	}
	
	/**
	 * The first frames in the array belong to the lookup itself, so offset is shifted by a fixed
	 * 3. logWithTimeAndMethod passes 1 to reach one frame above itself.
	 */
	public static String getMethodName(int offset)
	{
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		return ste[offset + 3].getMethodName();
	}
	
	/**
	 * Prints elapsed ms since the run start and since the previous call, with the calling method's
	 * name. For example, a first call at T logs "0::0:name:msg". A call 120 ms later logs
	 * "120::120:..." at error level.
	 */
	public static void logWithTimeAndMethod(Context c, String message)
	{
		if (logEnabled(c))
		{
			long time = new Date().getTime();
			final String tag = "perf";
			
			if (!mLogWithTimeInitialized)
			{
				mFirstLogWithTime = time;
				mLastLogWithTime = time;
				mLogWithTimeInitialized = true;
			}
			
			long timeLast = time - mLastLogWithTime;
			
			String logMessage = String.valueOf(time - mFirstLogWithTime) + "::" +
								String.valueOf(timeLast) + ":" +
								getMethodName(1) + ":" +
								message;
			
			// After a gap above 2000 ms the run restarts here. The current line still shows the
			// old total, and the next call's total counts from this call.
			if (timeLast > 2000)
			{
				mFirstLogWithTime = time;
			}
			
			// Gaps over 100 ms log as error and gaps of 51–100 ms as warning. Anything shorter
			// logs as debug.
			if (timeLast > 100)
			{
				breakUpLogMessage(Level.Error, prependTagToMessage(tag, logMessage), null);
			}
			else if (timeLast > 50)
			{
				breakUpLogMessage(Level.Warning, prependTagToMessage(tag, logMessage), null);
			}
			else
			{
				breakUpLogMessage(Level.Debug, prependTagToMessage(tag, logMessage), null);			
			}
			
			// Updated after the message is built, so timeLast always measures from the previous
			// call.
			mLastLogWithTime = time;
		}
	}
	
	/**
	 * Logs verbose when tag and message are set and stores the message when a context is given.
	 * When logging is enabled it also writes the same text at debug level.
	 */
	public static void logActivity(Context c, String tag, String message)
	{
		if (tag != null && message != null)
		{
			breakUpLogMessage(Level.Verbose, prependTagToMessage(tag, message), null);
		}		
		
		if (c != null)
		{
			LogDataProvider.getInstance().log(c, message);
		}
		
		if (logEnabled(c))
		{
			breakUpLogMessage(Level.Debug, prependTagToMessage(tag, message), null);
		}
	}
	
	/**
	 * For example, tag "Sync" and message "done" give "(Sync) done".
	 */
	private static String prependTagToMessage(String tag, String message)
	{
		return "(" + tag + ") " + message;
	}
	
	/**
	 * Frames are joined with newline-tab. The list begins with the frames of this lookup itself.
	 */
	public static String getCurrentStackTrace()
	{
		final List<String> strs = new LinkedList<String>();
		
		for (final StackTraceElement se : Thread.currentThread().getStackTrace())
		{
			strs.add(se.toString());
		}
		
		return StringUtils.joinWithSeparator(strs, "\n\t");
	}

	private static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		private Thread.UncaughtExceptionHandler mDefaultUEH;
		private Context mContext;
	 
		private CustomExceptionHandler(Context context)
		{
			this.mContext = context;
			this.mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}
	 
		/**
		 * Records the crash as uncaught first, then hands it to the handler that was default
		 * before this one was installed.
		 */
		@Override 
		public void uncaughtException(Thread t, Throwable e)
		{
			logUncaught(mContext, e);
	 
			this.mDefaultUEH.uncaughtException(t, e);
		}
	}
}
