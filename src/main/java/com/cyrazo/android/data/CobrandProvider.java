package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.android.R;
import com.cyrazo.data.model.Subscription;

/**
 * Holds the application context, so the singleton does not keep an Activity alive.
 */
public class CobrandProvider {

    private final Context mContext;

    private static CobrandProvider sInstance;
    public static CobrandProvider getInstance(final Context context) {
        if(sInstance == null) {
            sInstance = new CobrandProvider(context);
        }
        return sInstance;
    }

    private CobrandProvider(final Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Leaves mContext null, so methods that read mContext would throw on an instance built this
     * way.
     */
    protected CobrandProvider() {
        mContext = null;
    }

    public static void setInstance(final CobrandProvider instance) {
        sInstance = instance;
    }

    /**
     * Request the string that is used on the paywall upsell button
     * 
     * @param productId identifier for the Gold sku
     * @return The string to apply to the paywall upsell button
     */
    public String getUpsellButtonCaption(final Context context, final String productId) {
        // Any product id containing "monthly" gets the monthly caption; a null id gets the plain
        // subscribe caption.
        return productId != null && productId.contains("monthly") ? context.getString(R.string.button_subscribe_monthly) : context.getString(R.string.button_subscribe);
    }

    /**
     * Gets the text for premiumStatus
     * 
     * @param subscription The subscription to check the status of
     * @return the gold label if subscribed, the pending label if awaiting confirmation, the unsubscribed label if not
     */
    public String getPremiumStatusText(final Subscription subscription) {

        // default to free message
        String labelGold = mContext.getString(R.string.label_unsubscribed);

        // first see if user is still subscribed
        if (subscription != null && "active".equals(subscription.getStatus())) {
            // then see if the subscription is still pending
            if (subscription.getStatusPendingConfirmation()) {
                labelGold = mContext.getString(R.string.label_subscription_pending);
            } else {
                labelGold = mContext.getString(R.string.label_gold);
            }
        }

        return labelGold;
    }

    /**
     * Gets the text that should be displayed in the ticker area of the shade when Gold ends
     * 
     * @param productTitle The product title for GOLD (not used)
     * @return The localized ticker to display
     */
    public String getNotificationTickerText(final String productTitle) {

        // Result is discarded; only the ticker string is returned, and productTitle is ignored.
        mContext.getString(R.string.label_cozi_gold);
        final String tickerText = mContext.getString(R.string.notif_subscription_ticker);

        return tickerText;
    }
}
