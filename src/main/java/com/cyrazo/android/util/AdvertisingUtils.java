package com.cyrazo.android.util;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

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

	public static final String VIANT_CHANNEL_CONTACTS = "contacts";
	public static final String VIANT_CHANNEL_JOURNAL = "journal";

	/**
	 * Starts the Google Mobile Ads SDK once for the process; the ad views load their ads later.
	 */
	public static void initAdsAPI(Context context) {
		MobileAds.initialize(context.getApplicationContext());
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
}
