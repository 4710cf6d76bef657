package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.Subscription;

/**
 * Class that brokers all non-configurable cobrand interactions.
 *
 */
public class CobrandProvider {

	private static CobrandProvider sInstance = null;
	
	public static CobrandProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CobrandProvider(context);
		}
		return sInstance;
	}
	
	public static void setInstance(CobrandProvider newInstance) {
		sInstance = newInstance;
	}

	private final Context mContext;
	
	private CobrandProvider(Context context) {
		// Holds the application context rather than the caller's, so the singleton does not keep
		// an Activity alive.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Protected constructor for mocking.
	 */
	protected CobrandProvider() {
		// Leaves mContext null; the methods that use mContext would throw unless a subclass
		// overrides them.
		mContext = null;
	}

	/**
	 * Returns the caption for the upsell button. Cobrandable by the product name if desired.
	 * @param context
	 * @param productName The product name of the subscription.
	 * @return The monthly subscribe caption for monthly products, else the general subscribe caption.
	 */
	public String getUpsellButtonCaption(Context context, String productName) {
		String buttonText = null;
		// A case-sensitive substring match: "monthly" chooses the monthly caption, while "Monthly"
		// or null give the general one.
		if (productName != null && productName.contains("monthly")) {
			buttonText = context.getString(R.string.button_subscribe_monthly);
		} else {
			buttonText = context.getString(R.string.button_subscribe);
		}

		return buttonText;
	}
	
	public String getPremiumStatusText(Subscription subscription) {
		String premiumStatus = null;
        // Any status other than exactly "active", including a null subscription, counts as
        // unsubscribed; pending is checked only for active subscriptions.
        if ((subscription == null) || !"active".equals(subscription.getStatus())) {
            premiumStatus = mContext.getString(R.string.label_unsubscribed);
        } else {
            if (subscription.getStatusPendingConfirmation()) {
            	premiumStatus = mContext.getString(R.string.label_subscription_pending);
            } else {
            	premiumStatus = mContext.getString(R.string.label_subscribed);
            }
        }
        
        return premiumStatus;
	}

	/**
	 * Returns the subscription ticker text shown to the user when something about their subscription has changed. This can be cobranded
	 * with the product name if desired.
	 * @param productName The name of the product that has been subscribed, if applicable.
	 */
	public String getNotificationTickerText(String productName) {
		// productName is ignored; the ticker always uses the fixed product label.
		String productNameShort = mContext.getString(R.string.label_cozi_gold);
		
		return mContext.getString(R.string.notif_subscription_ticker, productNameShort);
	}
}
