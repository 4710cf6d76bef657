/*
 * A one-time welcome card for new accounts, shown while the launch-count preference is still 1 and
 * the user hasn't dismissed it in this instance. Dismissal is held only in a field, so the card
 * tracks no dismissal preference of its own. Its layout is inflated once and reused.
 */
package com.cyrazo.android.home.home.card;

import static com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey.COZI_TODAY_LAUNCHES;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.android.R;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class WelcomeIueCard extends AbstractCard {

    private ViewGroup mView = null;
    /**
     * Kept in memory only; a new instance starts undismissed.
     */
    private boolean mDismissed = false;

    public WelcomeIueCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType coziDataType) {
        // A missing launch count defaults to 1, so a first launch with nothing stored still
        // qualifies.
        int launchCount = PreferencesUtils.getInt(mActivity, COZI_TODAY_LAUNCHES, 1);
        // All three must hold: not dismissed here, the activity's new-account flag set, and
        // exactly one recorded launch.
        return !mDismissed && mActivity.newAccountIUE && launchCount == 1;
    }

    private void setUpView() {
        mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_welcome_iue_card, null);
    }

    @Override
    public boolean onDismiss() {
        mDismissed = true;
        return true;
    }

    @Override
    public void onUndoDismiss() {
        mDismissed = false;
    }

    @Override
    public View getView() {
        // Inflated on first use and returned unchanged afterwards.
        if (mView == null) {
            setUpView();
        }
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Welcome IUE";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return null;
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    public void onCardClick() {
    }
}
