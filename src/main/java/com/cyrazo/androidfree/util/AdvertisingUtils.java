package com.cyrazo.androidfree.util;

import android.content.Context;

import com.apsalar.sdk.Apsalar;
import com.cyrazo.androidfree.R;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.Map;

public class AdvertisingUtils {

	public static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	public static final String APSALAR_KEY = "YOUR_APSALAR_KEY";
	public static final String APSALAR_USER = "YOUR_APSALAR_USER";
	
	public static final String AREA_CALENDAR = "calendar";
	public static final String AREA_DEFAULT = "default";
	public static final String AREA_EDIT_APPOINTMENT = "edit_appointment";
	public static final String AREA_INTERSTITAL = "interstitial";
	public static final String AREA_JOURNAL = "journal";
	public static final String AREA_NEW_APPOINTMENT = "new_appointment";
	public static final String AREA_SHOPPING = "shopping";
	public static final String AREA_TODAY = "today";
	public static final String AREA_TODO = "todo";
	public static final String AREA_VIEW_APPOINTMENT = "view_appointment";

	public static final String FB_APP_ID = "YOUR_FB_APP_ID";
	
	private static final String MAT_AD_ID = "YOUR_MAT_AD_ID";
	private static final String MAT_CONVERSION_KEY = "YOUR_MAT_CONVERSION_KEY";
	
	/**
	 * Site IDs are read from resources on first use and cached for the life of the process. Later
	 * locale or configuration changes do not refresh them.
	 */
	private static String MOBILE_APPOINTMENT_SITE_ID = null;
	private static String MOBILE_HOME_SITE_ID = null;
	private static String MOBILE_JOURNAL_SITE_ID = null;
	private static String MOBILE_SHOPPING_SITE_ID = null;
	private static String MOBILE_SIGNIN_SITE_ID = null;
	private static String MOBILE_TODO_SITE_ID = null;
	private static String MOBILE_TEST_SITE_ID = null;
	
	private static String TABLET_APPOINTMENT_SITE_ID = null;
	private static String TABLET_HOME_SITE_ID = null;
	private static String TABLET_JOURNAL_SITE_ID = null;
	private static String TABLET_SHOPPING_SITE_ID = null;
	private static String TABLET_SIGNIN_SITE_ID = null;
	private static String TABLET_TODO_SITE_ID = null;
	private static String TABLET_TEST_SITE_ID = null;
	
	/**
	 * The unsynchronized lazy load is tolerable because concurrent callers would just read the
	 * same resource twice. A null from getString would leave the cache empty and retry next time.
	 */
	public static String getAppointmentSiteID(Context context, boolean isLargeScreenDevice) {
		return (isLargeScreenDevice ? (TABLET_APPOINTMENT_SITE_ID == null ? (TABLET_APPOINTMENT_SITE_ID = context.getString(R.string.appointment_tablet_site_id)) : TABLET_APPOINTMENT_SITE_ID) :
									  (MOBILE_APPOINTMENT_SITE_ID == null ? (MOBILE_APPOINTMENT_SITE_ID = context.getString(R.string.appointment_mobile_site_id)) : MOBILE_APPOINTMENT_SITE_ID));
	}
	
	public static String getHomeSiteID(Context context, boolean isLargeScreenDevice) {
		return (isLargeScreenDevice ? (TABLET_HOME_SITE_ID == null ? (TABLET_HOME_SITE_ID = context.getString(R.string.home_tablet_site_id)) : TABLET_HOME_SITE_ID) :
									  (MOBILE_HOME_SITE_ID == null ? (MOBILE_HOME_SITE_ID = context.getString(R.string.home_mobile_site_id)) : MOBILE_HOME_SITE_ID));
	}
	
	public static String getJournalSiteID(Context context, boolean isLargeScreenDevice) {
		return (isLargeScreenDevice ? (TABLET_JOURNAL_SITE_ID == null ? (TABLET_JOURNAL_SITE_ID = context.getString(R.string.journal_tablet_site_id)) : TABLET_JOURNAL_SITE_ID) :
									  (MOBILE_JOURNAL_SITE_ID == null ? (MOBILE_JOURNAL_SITE_ID = context.getString(R.string.journal_mobile_site_id)) : MOBILE_JOURNAL_SITE_ID));
	}
	
	public static String getShoppingSiteID(Context context, boolean isLargeScreenDevice) {
		return (isLargeScreenDevice ? (TABLET_SHOPPING_SITE_ID == null ? (TABLET_SHOPPING_SITE_ID = context.getString(R.string.shopping_tablet_site_id)) : TABLET_SHOPPING_SITE_ID) :
									  (MOBILE_SHOPPING_SITE_ID == null ? (MOBILE_SHOPPING_SITE_ID = context.getString(R.string.shopping_mobile_site_id)) : MOBILE_SHOPPING_SITE_ID));
	}
	
	public static String getSignInSiteID(Context context, boolean isLargeScreenDevice) {
		return (isLargeScreenDevice ? (TABLET_SIGNIN_SITE_ID == null ? (TABLET_SIGNIN_SITE_ID = context.getString(R.string.signin_tablet_site_id)) : TABLET_SIGNIN_SITE_ID) :
									  (MOBILE_SIGNIN_SITE_ID == null ? (MOBILE_SIGNIN_SITE_ID = context.getString(R.string.signin_mobile_site_id)) : MOBILE_SIGNIN_SITE_ID));
	}
	
	public static String getToDoSiteID(Context context, boolean isLargeScreenDevice) {
		return (isLargeScreenDevice ? (TABLET_TODO_SITE_ID == null ? (TABLET_TODO_SITE_ID = context.getString(R.string.todo_tablet_site_id)) : TABLET_TODO_SITE_ID) :
			  						  (MOBILE_TODO_SITE_ID == null ? (MOBILE_TODO_SITE_ID = context.getString(R.string.todo_mobile_site_id)) : MOBILE_TODO_SITE_ID));
	}
	
	/**
	 * Both screen sizes read the same test_site_id resource; the two caches only keep the branches
	 * parallel with the other getters.
	 */
	public static String getTestSiteID(Context context, boolean isLargeScreenDevice) {
		return (isLargeScreenDevice ? (TABLET_TEST_SITE_ID == null ? (TABLET_TEST_SITE_ID = context.getString(R.string.test_site_id)) : TABLET_TEST_SITE_ID) :
									  (MOBILE_TEST_SITE_ID == null ? (MOBILE_TEST_SITE_ID = context.getString(R.string.test_site_id)) : MOBILE_TEST_SITE_ID));
	}
	
	/**
	 * Splits on the first '?' only, so the query may itself contain '?'. Returns an empty map,
	 * never null, when there is no query; a null url throws.
	 */
	public static Map<String, String> parseQueryString(String url) {
		Map<String, String> result = new HashMap<String, String>();
		String[] urlParts = url.split("\\?", 2);
		if(urlParts.length > 1) {
			String[] parameters = urlParts[1].split("&");
			for(String parameter : parameters) {
				// A value holding '=' keeps only the text before its second '='; "a=b=c" gives a →
				// b. Values are not URL-decoded, and a '#' fragment stays attached to the last
				// value.
				String[] keyValuePair = parameter.split("=");
				// Pairs with no value ("flag" or "flag=") are dropped. On duplicate keys the last
				// one wins, as put overwrites.
				if(keyValuePair.length > 1) {
					result.put(keyValuePair[0], keyValuePair[1]);
				}
			}
		}
		
		return result;
	}
	
	public static void trackInstall(Context context) {
		// The two false flags are passed positionally to the MobileAppTracker constructor; keep
		// their order if the signature changes.
		MobileAppTracker mobileAppTracker = new MobileAppTracker(context, MAT_AD_ID, MAT_CONVERSION_KEY, false, false);
		mobileAppTracker.setUserId(AnalyticsUtils.getUniqueID(context));
		
		// A stored SIGNUP_COBRAND preference is taken to mean the app ran before, so this launch
		// is reported as an update, not an install.
		boolean alreadyInstalled = (null != PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SIGNUP_COBRAND, null));
		if(alreadyInstalled) {
			mobileAppTracker.trackUpdate();
		} else {
			// Only a first install is also sent to Apsalar; updates go to MobileAppTracker alone.
			mobileAppTracker.trackInstall();
			Apsalar.event("[ACQ]Install", "uniqueID", AnalyticsUtils.getUniqueID(context));
		}
	}
	
	public static void trackPostInstallAction(Context context, String action) {
		// Builds a new tracker on every call with the same IDs and user ID as trackInstall, so
		// actions are attributed to the same user.
		MobileAppTracker mobileAppTracker = new MobileAppTracker(context, MAT_AD_ID, MAT_CONVERSION_KEY, false, false);
		mobileAppTracker.setUserId(AnalyticsUtils.getUniqueID(context));
		mobileAppTracker.trackAction(action);
	}
}
