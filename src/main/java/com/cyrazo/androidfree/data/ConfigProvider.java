package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.Household;

/**
 * Brokers requests for global client configuration data which isn't yet
 * handled by the full-blown configuration provided by the server (for user-level
 * actions or values which have never been served from the server (version, etc.).
 *
 */
public class ConfigProvider {

	/**
	 * Null means not read yet; each value is parsed from resources once and kept for the life of
	 * the process.
	 */
	private static Boolean IS_ADVERTISING_ENABLED = null;
	private static Boolean IS_PHONE_SETTINGS_ENABLED = null;
	private static String ANALYTICS_SKU = null;

	public static boolean isAdvertisingEnabled(Context context) {
		if (IS_ADVERTISING_ENABLED == null) {
			// Boolean.valueOf is true only for "true", ignoring case; any other resource text
			// turns advertising off.
			IS_ADVERTISING_ENABLED = Boolean.valueOf(context.getResources()
					.getString(R.string.config_advertising_enabled));
		}
		// If advertising is disabled in this flavor, don't bother checking
		// any other values
		boolean isAdvertisingEnabled = IS_ADVERTISING_ENABLED;
		if (isAdvertisingEnabled) {
			// Ad enabled overall, we must check that the user is not an ad-free
			// subscriber before enabling ads
			Household household = HouseholdProvider.getInstance(context)
					.getHousehold();
			// With no household loaded, the user is treated as ad-free, so ads stay off until the
			// household is known.
			boolean isAdFree = (household != null) ? household.isAdFree()
					: true;
			isAdvertisingEnabled = !isAdFree;
		}

		return isAdvertisingEnabled;
	}

	public static String getAnalyticsSku(Context context) {
		if (ANALYTICS_SKU == null) {
			ANALYTICS_SKU = context.getResources().getString(
					R.string.analytics_sku);
		}
		return ANALYTICS_SKU;
	}

	public static boolean isPhoneSettingsEnabled(Context context) {
		if (IS_PHONE_SETTINGS_ENABLED == null) {
			IS_PHONE_SETTINGS_ENABLED = Boolean.valueOf(context.getString(R.string.config_phone_settings_enabled));
		}
		return IS_PHONE_SETTINGS_ENABLED;
	}

	public static String getApiKeyPublic(Context context) {
		return context.getString(R.string.api_key_public);
	}

	public static String getApiKeyPrivate(Context context) {
		return context.getString(R.string.api_key_private);
	}

	public static String getMarketUrl(Context context) {
		return context.getString(R.string.market_url);
	}
}
