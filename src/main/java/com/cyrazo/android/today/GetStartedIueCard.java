/*
 * Shows a get-started card that sends the user to Settings. It appears only for accounts the
 * activity flags as new through NEW_ACCOUNT_IUE that have fewer than two members, and never again
 * once dismissed. The view is built through CoziTodayListView.createIueCard each time getView is
 * called.
 */
package com.cyrazo.android.today;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.PreferencesUtils;

public class GetStartedIueCard extends AbstractCard {

    private ViewGroup mView = null;

    public GetStartedIueCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType changedDataType) {
        // Check if this has been dismissed already.
        boolean previouslyDismissed = PreferencesUtils.getBoolean(mActivity,
                PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, false);
        if (previouslyDismissed) {
            return false;
        }

        // Read from the activity, which sets it in onResume before refreshing the adapter.
        boolean showCard = mActivity.NEW_ACCOUNT_IUE;
        // Check if the get started message is relevant? (account has less than 2 members?)
        if (showCard) {
            // Fewer than two means zero or one member; the false argument is passed to getMembers
            // as given.
            showCard = AccountPersonProvider.getInstance(mActivity).getMembers(false).size() < 2;
        }
        return showCard;
    }

    private void setUpView() {
        // mView is the outer container. createIueCard inflates the card into it with null bullets,
        // so both bullet wrappers are hidden.
        mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_get_started_iue_card, null);

        // Create the IUE card layout
        View iueCardView = CoziTodayListView.createIueCard(mActivity,
                mView,
                mActivity.getString(R.string.cozi_today_get_started_title),
                mActivity.getString(R.string.cozi_today_get_started_message),
                null,
                null,
                mActivity.getString(R.string.cozi_today_get_started_button),
                R.drawable.ic_settings_white_16dp);

        // Set the click listener for the CTA button
        iueCardView.findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSettings();
            }
        });

        // Apply the client configuration
        ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(mActivity);
        mView.setBackgroundColor(clientConfigurationProvider.getCoziTodayIueBackgroundColor());
    }

    @Override
    public void onCardClick() {
        goToSettings();
    }

    private void goToSettings() {
        mActivity.performSettingsClick("Cozi Today");
    }

    @Override
    protected String getAnalyticsCardTitle() {
        // No title on get started card
        return null;
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        // View loads Settings on get started card
        return "to Settings";
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Get Started IUE";
    }

    @Override
    public boolean onDismiss() {
        // Stored as a permanent flag, unlike Dinner Tonight's daily timestamp, so the card stays
        // hidden after a dismissal until undo sets it back to false.
        PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, true);
        return true;
    }

    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, false);
    }

    @Override
    public View getView() {
        setUpView();
        return mView;
    }
}
