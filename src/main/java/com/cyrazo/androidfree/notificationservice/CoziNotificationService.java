package com.cyrazo.androidfree.notificationservice;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewCalendarItem;
import com.cyrazo.androidfree.activity.ViewCalendarItemList;
import com.cyrazo.androidfree.activity.ViewCalendarItemList.SelectedCalViewEnum;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.CalendarProvider.SelectedCalendarAPI;
import com.cyrazo.androidfree.data.PendingRemindersProvider;
import com.cyrazo.androidfree.model.PendingReminders;
import com.cyrazo.androidfree.model.PendingReminders.Reminder;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class manages the scheduling of and intent handling of notifications
 */
public class CoziNotificationService extends IntentService {
	private static final String LOG_TAG = "CoziNotificationService";
	
	public static final String ACTION_REFRESH_PENDING_NOTIFICATIONS = "com.cyrazo.androidfree.actions.REFRESH_PENDING_NOTIFICATIONS";
	public static final String ACTION_SHOW_NOTIFICATION = "com.cyrazo.androidfree.actions.SHOW_NOTIFICATION";
	public static final String ACTION_REFRESH_DATA = "com.cyrazo.androidfree.actions.REFRESH_DATA";
	public static final String ACTION_INIT_TIMER = "com.cyrazo.androidfree.actions.INIT_TIMER";
	public static final String KEY_APPOINTMENT_ID = "calDate";
	/**
	 * One hour in milliseconds: the default refresh period and the delay before the first refresh.
	 */
	private static final int INITIAL_INTERVAL = 60*60*1000;
	/**
	 * While true, every incoming intent is dropped before any other check.
	 */
	public static boolean sIgnoreIntents = false;
	
	/**
	 * Constructor, this is really just to give this service a name
	 */
	public CoziNotificationService() {
		super(CoziNotificationService.class.getName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {		
		// With no credentials the refresh alarm is also cancelled, so polling stops until a timer
		// is set up again.
		if (!sIgnoreIntents) {
			// If the user is logged out... just bail.
			if (ActivityUtils.ACCOUNT_FACADE.getCredentials(this) != null) {
				String action = intent.getAction();
				LogUtils.d(this, LOG_TAG, "Handling intent: "+action);
				if (ACTION_SHOW_NOTIFICATION.equals(action)) {
					showNotifications();
				} else if (ACTION_REFRESH_DATA.equals(action) || 
						ACTION_REFRESH_PENDING_NOTIFICATIONS.equals(action)) {
					// Turning notifications off cancels both the refresh and the pending show
					// alarms.
					if (!PreferencesUtils.getBoolean(this, CoziPreference.DEVICE_NOTIFICATIONS_ON, false)) {
						LogUtils.d(this, LOG_TAG, "User has notifications off, stopping intent");
						stopRefreshIntent();
					} else {
						// Refresh the calendar and reminders
						refreshData(ACTION_REFRESH_DATA.equals(action));
					}
				} else if (ACTION_INIT_TIMER.equals(action)) {
					LogUtils.d(this, LOG_TAG, "Initializing timer");
					initTimerAndRefresh();
				}
			} else {
				LogUtils.d(this, LOG_TAG, "User is logged out, stopping.");
				stopRefreshIntent();
			}
		}
	}
	
	/**
	 * Parses a UTC time string, returning null if it can't be converted
	 */
	private Date convertUTCTime(String utcTime) {
		Date reminderTime = DateFormats.yearMonthTimeWithTZUTCFromString(utcTime);
		return reminderTime;
	}
	
	/**
	 * Looks into the pending reminders and displays any that are needed.  Then schedules the next one it finds
	 */
	private void showNotifications() {
		// Get the currently scheduled times
		long lastDeliveryTime = PreferencesUtils.getLong(this, CoziPreference.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME, 0);
		LogUtils.d(this, LOG_TAG, "Displaying notifications and scheduling next show, lst reminder time: "+lastDeliveryTime);
		
		String memberId = PreferencesUtils.getString(this, CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
		LogUtils.d(this, LOG_TAG, "Member ID to deliver: "+memberId);
		if (StringUtils.isNullOrEmpty(memberId)) {
			// No member ID, give up
			LogUtils.d(this, LOG_TAG, "No member ID, giving up!");
		} else {
			// Get all pending reminders
			PendingRemindersProvider remindProvider = PendingRemindersProvider.getInstance(this);
			PendingReminders pendingReminders = remindProvider.getPendingReminders();
			
			if (pendingReminders != null) {
				// We have some
				List<Reminder> reminders = pendingReminders.getReminders();
				long currentTime = System.currentTimeMillis();
				long newDeliveryTime = lastDeliveryTime;
				// Go through each reminder, looking for the next time
				for (Reminder r : reminders) {
					// Look if this is after the last delivery time 
					Date reminderTime = convertUTCTime(r.getUtcTime());
					if (reminderTime == null) {
						// Date was probably in a format we didn't expect, skip it
						LogUtils.d(this, LOG_TAG, "Failed to convert date: "+r.getUtcTime());
					} else {
						long reminderDeliveryTime = reminderTime.getTime();
						// Reminders at or before the last delivery time were already shown and are
						// skipped, which prevents repeats.
						if (reminderDeliveryTime > lastDeliveryTime) {
							if (reminderDeliveryTime < currentTime) {
								// The delivery time is in the past, so show it and track its delivery time
								deliverNotification(r, reminderTime, memberId);
								// Advances only for reminders shown here, so the time saved is the
								// latest delivered one.
								newDeliveryTime = reminderDeliveryTime;
							} else {
								// This one is in the future, set alarm and be done!
								long offset = reminderDeliveryTime-currentTime;
								AlarmManager alarmMan = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
								// A later set() with the same show PendingIntent replaces this
								// alarm, so only one show alarm is pending at a time.
								alarmMan.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+offset, createShowIntent());
								LogUtils.d(this, LOG_TAG, "Before setting new wakeup time, offset: "+offset+", systemTime: "+SystemClock.elapsedRealtime());
								// String concatenation joins the offset digits onto the elapsed
								// time here instead of adding them, so this log line does not show
								// the real wakeup time.
								LogUtils.d(this, LOG_TAG, "Setting new wakeup time: "+SystemClock.elapsedRealtime()+offset);
								break;
							}
						}
					}
				}
				// Persist the new delivered time
				PreferencesUtils.putLong(this, CoziPreference.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME, newDeliveryTime);
			}
		}
	}

	/**
	 * This method is designed to handle delivery of a pending event to the Android OS
	 * @param reminder The data object that contains the time to show and event info
	 * @param reminderTime The time this reminder should fire
	 */
	private void deliverNotification(Reminder reminder, Date reminderTime, String memberId) {
		CalendarProvider calProvider = CalendarProvider.getInstance(getApplicationContext());
		
		// Grab the event start time, falling back to the reminder time
		Date eventTime = convertUTCTime(reminder.getUtcEventTime());
		// The event's own start time is preferred for finding its day; the reminder time is the
		// fallback when the event time fails to parse.
		Date dateToUse = eventTime != null ? eventTime : reminderTime;
		
		// Now get the day, so we can find the item and notify the user
		Day calendarDay = calProvider.getDay(dateToUse, SelectedCalendarAPI.ALL_ITEMS_API);
		List<CalendarItem> items = calendarDay.getCalendarItems();
		// Now go through looking for the event
		String title = getString(R.string.label_notification_title);
		String description = getString(R.string.label_default_notification_text);
		// If the item is not found, a generic notification is still sent, with default text that
		// does not open any item.
		String eventId = null;
		if (items != null) {
			for (CalendarItem item : items) {
				if (item.getId().equals(reminder.getCalendarItemId())) {
					// Found it
					if (item.hasAttendeeOrIsAll(memberId)) {
						if (android.text.format.DateFormat.is24HourFormat(this)) {
							title = DateFormats.notificationDate24HourToString(item.getStartDateTime());
						} else {
							title = DateFormats.notificationDateToString(item.getStartDateTime());
						}
						description = getString(R.string.label_reminder)+": "+item.description;
						eventId = item.getId();
					} else {
						LogUtils.d(this, LOG_TAG, "Item found, doesn't contain member ID: description: "+item.description);
						// Items that do not include this member (and are not for everyone) get no
						// notification at all.
						return;
					}
				}
			}
		}
		sendNotificationToAndroid(title, description, eventTime, eventId);
	}

	/**
	 * This method displays the notification based on what is passed in
	 * @param title The title string (is displayed in the ticker when first displayed)
	 * @param description The description string to display in the notification for the item
	 * @param eventDate The date of the event the user should go to.
	 * @param eventId The ID of the calendar item
	 */
	private void sendNotificationToAndroid(String title, String description, Date eventDate, String eventId) {
		NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, title,
				System.currentTimeMillis());
		notification.number = 0;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;

		Intent notifIntent;
		int action = 0;
		// The notification opens the item only when both a date and an id are known; otherwise it
		// opens the list.
		if (eventDate != null && !StringUtils.isNullOrEmpty(eventId)) {
			notifIntent = new Intent(getApplicationContext(), ViewCalendarItem.class);
			notifIntent.putExtra(CalendarItem.class.getName(), eventId);
			notifIntent.putExtra(Day.class.getName(), eventDate);
			notifIntent.putExtra("mSelectedCalView", SelectedCalViewEnum.WEEK_CAL_VIEW.ordinal());
			action = eventId.hashCode();
		} else {
            notifIntent = new Intent(getApplicationContext(), ViewCalendarItemList.class);
            notifIntent.putExtra("ExtraCreationContext", "Notification");

		}

        // The 'action' will be based on the hashcode of the id, so schedule those are different.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis()+action, notifIntent, 0);
        notification.setLatestEventInfo(getApplicationContext(), title, description, contentIntent);
        // The id comes from the description, so a second notification with the same text replaces
        // the first one.
        notifManager.notify(description.hashCode(), notification);
	}
	
	/**
	 * This method is designed to initialize the persisted last delivery time if it hasn't been initialized yet
	 */
	private void initializeLastDeliveryTime() {
		boolean initialized = PreferencesUtils.getBoolean(this, CoziPreference.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME_INITIALIZED, false);
		// Starting from now means reminders already in the past are not shown when notifications
		// are first switched on.
		if (!initialized) {
			PreferencesUtils.putLong(this, CoziPreference.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME, System.currentTimeMillis());
			PreferencesUtils.putBoolean(this, CoziPreference.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME_INITIALIZED, true);
		}
	}

	/**
	 * This method initializes the timer if the notifications are turned on in the prefs and refreshes the calendar data and reminders 
	 */
	private void initTimerAndRefresh() {		
		LogUtils.d(this, LOG_TAG, "Init timer stopping intent.");
		// Existing alarms are cancelled first so that starting again never stacks extra repeating
		// alarms.
		stopRefreshIntent();
		boolean deviceNot = PreferencesUtils.getBoolean(this, CoziPreference.DEVICE_NOTIFICATIONS_ON, false);
		if (deviceNot) {
			LogUtils.d(this, LOG_TAG, "Pref is enabled, scheduling intent.");
			initializeLastDeliveryTime();
			scheduleRefreshIntent();
			// Shows due reminders and arms the next show alarm before the slower calendar refresh.
			showNotifications();
			refreshData(true);
		} else {
			// Clearing the flag makes the next enable reset the last delivery time to that moment.
			PreferencesUtils.putBoolean(this, CoziPreference.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME_INITIALIZED, false);
		}
	}

	/**
	 * This method is used by other classes, so we don't have to duplicate code in getting the intent started properly
	 * @param context Needed to have the context of the current class to properly start the service
	 */
	public static void initTimer(Context context) {
		Intent startServiceIntent = new Intent(context, CoziNotificationService.class);
		startServiceIntent.setAction(ACTION_INIT_TIMER);
		context.startService(startServiceIntent);
	}
	
	/**
	 * This method is used by other classes, so we don't have to duplicate code in getting the intent started properly
	 * @param context Needed to have the context of the current class to properly start the service
	 */
	public static void sendShowNotificationIntent(Context context) {
		Intent showIntent = new Intent(context, CoziNotificationService.class);
		showIntent.setAction(ACTION_SHOW_NOTIFICATION);
		context.startService(showIntent);
	}

	/**
	 * This method is used by other classes, so we don't have to duplicate code in getting the intent started properly
	 * @param context Needed to have the context of the current class to properly start the service
	 */
	public static void sendCalendarChangedIntent(Context context) {
		Intent showIntent = new Intent(context, CoziNotificationService.class);
		showIntent.setAction(ACTION_REFRESH_PENDING_NOTIFICATIONS);
		context.startService(showIntent);
	}

	/**
	 * This method is designed to refresh the calendar data for 2 weeks from now
	 * (the current month, plus the month 14 days from now if it differs)
	 */
	private void refreshCalendar() {
		CalendarProvider calProvider = CalendarProvider.getInstance(getApplicationContext());
		
		// Refresh data
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		// Fourteen days ahead may fall in the next month; for example, from Jan 25 it reaches Feb
		// 8, so both months are refreshed.
		then.add(Calendar.DAY_OF_MONTH, 14);
		LogUtils.d(this, LOG_TAG, "Refreshing calendar for "+now.toString());
		calProvider.refresh(now.getTime(), SelectedCalendarAPI.ALL_ITEMS_API);
		if (now.get(Calendar.MONTH) != then.get(Calendar.MONTH)) {
			LogUtils.d(this, LOG_TAG, "Refreshing calendar for "+then.toString());
			calProvider.refresh(then.getTime(), SelectedCalendarAPI.ALL_ITEMS_API);
		}
	}
	
	/**
	 * This method is designed to stop any future refreshes from being displayed
	 */
	private void stopRefreshIntent() {		
		AlarmManager alarmMan = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		alarmMan.cancel(createRefreshIntent());
		cancelPendingNotificationAlarms();
	}

	/**
	 * This method will handle creation of the refresh intent so that it will continually repeat
	 * @return The intent that represents the data refresh method above
	 */
	private PendingIntent createRefreshIntent() {
		Intent alarmIntent = new Intent(this, CoziNotificationService.class);
		alarmIntent.setAction(ACTION_REFRESH_DATA);
		// Request code 0 with the same action gives the same PendingIntent each time, which lets
		// cancel() find the scheduled alarm.
		PendingIntent refreshIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);
		return refreshIntent;
	}

	/**
	 * This method is designed to schedule a repeating refresh (used for retrieving current calendar and reminders) with the Android OS
	 */
	private void scheduleRefreshIntent() {
		AlarmManager alarmMan = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		long interval = PreferencesUtils.getLong(this, CoziPreference.DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE, 0);
		// The debug interval is used only when its switch is on and the value is positive;
		// otherwise the one-hour default applies.
		if (PreferencesUtils.getBoolean(this, CoziPreference.DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE, false) && interval > 0) {
			alarmMan.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+interval, 
					interval, createRefreshIntent());
		} else {
			alarmMan.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+INITIAL_INTERVAL, 
					INITIAL_INTERVAL, createRefreshIntent());
		}
	}
	
	/**
	 * This method creates the intent used when scheduling a show of a reminder alert
	 * @return The figured out PendingIntent based on the current scheduled shows
	 */
	private PendingIntent createShowIntent() {
		Intent alarmIntent = new Intent(this, CoziNotificationService.class);
		alarmIntent.setAction(ACTION_SHOW_NOTIFICATION);
		// Shares request code 0 with createRefreshIntent, but the different action keeps the two
		// PendingIntents apart.
		PendingIntent showIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);
		return showIntent;
	}

	/**
	 * This method is used to cancel the pending notification show timer
	 */
	private void cancelPendingNotificationAlarms() {
		AlarmManager alarmMan = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		alarmMan.cancel(createShowIntent());
	}

	/**
	 * This method handles refreshing data for the calendar and for reminders
	 */
	private void refreshData(boolean refreshCal) {
		if (refreshCal) {
			refreshCalendar();
		}
		LogUtils.d(this, LOG_TAG, "Refreshing reminders");
		// Refresh pending data
		PendingRemindersProvider remindProvider = PendingRemindersProvider.getInstance(this);
		// The returned value is not used; the call is made only to trigger the provider's reload.
		remindProvider.getPendingReminders();
	}
}
