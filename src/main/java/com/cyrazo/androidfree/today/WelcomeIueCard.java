/*
 * Shows a welcome intro card on the first Today launch of a new account. Visibility needs the
 * new-account flag, a stored launch count of exactly 1 and an in-memory dismissed flag that is
 * clear. Dismiss and undo only toggle that in-memory flag, so the dismissal is not persisted and
 * lasts only as long as this card object. The view is inflated on first request and reused.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.util.PreferencesUtils;

public class WelcomeIueCard extends AbstractCard
{
    private ViewGroup mView = null;
    private boolean mDismissed = false;

    public WelcomeIueCard(CoziTodayListView activity, CoziTodayListAdapter adapter)
    {
        super(activity, adapter);
    }

    public boolean setUpData(ResourceState.CoziDataType updateTypeChanged)
    {
        // A default of 1 means a missing launch count is treated as the first launch.
        int launches = PreferencesUtils.getInt(this.mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, 1);

        // All three conditions must hold; for example, a count of 2 hides the card even if it was
        // never dismissed.
        return (!this.mDismissed) && (CoziTodayListView.NEW_ACCOUNT_IUE) && (launches == 1);
    }

    @SuppressLint({"InflateParams"})
    private void setUpView()
    {
        this.mView = ((ViewGroup)this.mActivity.getLayoutInflater().inflate(R.layout.cozi_today_welcome_iue_card, null));
    }

    public void onCardClick()
    {
    }

    public boolean onDismiss()
    {
        this.mDismissed = true;

        return true;
    }

    public void onUndoDismiss()
    {
        this.mDismissed = false;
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
        return "Welcome IUE";
    }

    protected String getAnalyticsCardClickAction()
    {
        return null;
    }

    protected String getAnalyticsCardTitle()
    {
        return null;
    }
}
