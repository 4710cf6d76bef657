/*
 * Shows a one-time intro card on the Today list that explains swipe-to-dismiss. setUpData decides
 * visibility from a stored boolean preference, and onDismiss sets that preference so the card
 * stays hidden on later launches. getView inflates the layout on first request and then reuses it,
 * and the card has no click behaviour.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.util.PreferencesUtils;

public class SwipeToDismissCard extends AbstractCard
{
    private ViewGroup mView = null;

    public SwipeToDismissCard(CoziTodayListView activity, CoziTodayListAdapter adapter)
    {
        super(activity, adapter);
    }

    public boolean setUpData(ResourceState.CoziDataType updateTypeChanged)
    {
        // The card is shown only while the intro-dismissed flag is unset; the default of false
        // means a fresh install shows it. updateTypeChanged is not used here.
        return !PreferencesUtils.getBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO, false);
    }

    @SuppressLint({"InflateParams"})
    private void setUpView()
    {
        // Inflates with a null parent, which is why the InflateParams lint warning is suppressed.
        this.mView = ((ViewGroup)this.mActivity.getLayoutInflater().inflate(R.layout.cozi_today_swipe_to_dismiss_card, null));
    }

    public void onCardClick()
    {
    }

    public boolean onDismiss()
    {
        // Because this value is persisted, every later setUpData call returns false.
        PreferencesUtils.putBoolean(this.mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO, true);
        return true;
    }

    public void onUndoDismiss()
    {
    }

    public View getView()
    {
        if (this.mView == null) {
            setUpView();
        }
        return this.mView;
    }

    protected String getAnalyticsCardSlot()
    {
        return "Swipe To Dismiss";
    }

    protected String getAnalyticsCardClickAction()
    {
        // No click action or title is reported, since the card does nothing on click.
        return null;
    }

    protected String getAnalyticsCardTitle()
    {
        return null;
    }
}
