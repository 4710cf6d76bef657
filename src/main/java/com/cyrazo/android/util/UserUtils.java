/*
 * Builds the user's account type label by passing the current gold subscription to the cobrand
 * provider, which turns it into premium status text.
 */
package com.cyrazo.android.util;

import android.content.Context;

import com.cyrazo.android.data.CobrandProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.data.model.Subscription;

public class UserUtils {
    public static String getUserAccountType(Context context) {
        Subscription goldSubscription = SubscriptionProvider.getInstance(context).getGoldSubscription();
        return CobrandProvider.getInstance(context).getPremiumStatusText(goldSubscription);
    }
}
