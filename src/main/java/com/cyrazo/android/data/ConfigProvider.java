package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.android.R;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Subscription;

/**
 * A provider for configuration settings.
 */
public class ConfigProvider {
    /**
     * These statics are cached once per process; the resource-backed ones are not re-read after
     * the first call.
     */
    private static boolean suppressAdsOverride = false;
    private static String ANALYTICS_SKU = null;
    private static Boolean IS_PHONE_SETTINGS_ENABLED = null;

    /**
     * Getter for advertising enabled flag. Checks client config and Gold status to determine if ads should be shown.
     * 
     * @param context The context
     * @return true if ads should be shown to the user.
     */
    public static boolean isAdvertisingEnabled(final Context context) {
        // Start with base case of no override and disabled
        boolean shouldShow = false;
        final ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider
                .getInstance(context);

        // If client configuration checked, disable ads if GOLD or if server indicates that ads should be supressed
        if (clientConfigurationProvider != null) {
            final ClientConfiguration config = clientConfigurationProvider.getClientConfigurationAndRefresh();
            final SubscriptionProvider subscriptionProvider = SubscriptionProvider.getInstance(context);
            final Subscription subscription = subscriptionProvider.getGoldSubscription();

            // Ads are shown only when the user has no active Gold subscription and a config with
            // advertising features that does not suppress ads; a missing config hides ads.
            shouldShow = (subscription == null || !subscription.isGoldSubscription() || !subscription.isActive())
                    && (config != null) && (config.mAdvertisingFeatures != null)
                    && (!config.mAdvertisingFeatures.suppressAds);
        }

        // Apply any override
        return !suppressAdsOverride && shouldShow;
    }

    public static void suppressAdsOverride(final boolean suppress) {
        ConfigProvider.suppressAdsOverride = suppress;
    }

    public static String getAnalyticsSku(final Context context) {
        if (ANALYTICS_SKU == null) {
            ANALYTICS_SKU = context.getResources().getString(R.string.analytics_sku);
        }

        return ANALYTICS_SKU;
    }

    public static boolean isPhoneSettingsEnabled(final Context context) {
        if (IS_PHONE_SETTINGS_ENABLED == null) {
            // Boolean.valueOf gives true only for "true", ignoring case; any other resource value
            // disables it.
            IS_PHONE_SETTINGS_ENABLED = Boolean.valueOf(context.getString(R.string.config_phone_settings_enabled));
        }

        return IS_PHONE_SETTINGS_ENABLED;
    }

    /**
     * Returns the public API key.
     * 
     * @param context The context
     * @return The API public key.
     */
    public static String getApiKeyPublic(final Context context) {
        return context.getString(R.string.api_key_public);
    }

    /**
     * Returns the private API key.
     * 
     * @param context The context
     * @return The API private key.
     */
    public static String getApiKeyPrivate(final Context context) {
        return context.getString(R.string.api_key_private);
    }

    /**
     * Returns the market URL for the app
     * 
     * @param context The context
     * @return The market URL.
     */
    public static String getMarketUrl(final Context context) {
        return context.getString(R.string.market_url);
    }

}
