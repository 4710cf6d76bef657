/*
 * Prompts a new account to visit settings during onboarding, shown as a card on the Today screen.
 * setUpData combines a dismissal flag in preferences, the activity's new-account flag and the
 * member count. getView builds the card from scratch each time with a configured background, and
 * both the card and its button open settings. Dismissal sets the flag and undo clears it.
 */
package com.cyrazo.android.home.home.card;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class GetStartedIueCard extends AbstractCard {
    private ViewGroup mView = null;

    public GetStartedIueCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType updatedDataType) {
        boolean showCard = !PreferencesUtils
                .getBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_GET_STARTED_IUE,
                        false);
        showCard = showCard && mActivity.newAccountIUE;
        // Do an extra check for members, and bail if we have another - we may have put this up
        // midway through onboarding.
        showCard = showCard && AccountPersonProvider.getInstance(mActivity).getMembers(false)
                .size() < 2;
        // All three checks must pass. For example, during new-account onboarding with one member
        // and the flag unset, this returns true, while a second member hides the card even if it
        // was never dismissed.
        return showCard;
    }

    private void setUpView() {
        // A fresh layout is inflated on every getView call, and createIueCard fills in its title,
        // message, button label and icon.
        mView = (ViewGroup) mActivity.getLayoutInflater().inflate(
                R.layout.cozi_today_get_started_iue_card, null);
        View vg = TodayActivity.createIueCard(mActivity, mView,
                mActivity.getString(R.string.cozi_today_get_started_title),
                mActivity.getString(R.string.cozi_today_get_started_message), null, null,
                mActivity.getString(R.string.cozi_today_get_started_button),
                R.drawable.ic_settings_white_16dp);
        vg.findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSettings();
                    }
                });
        ClientConfigurationProvider configurationProvider = ClientConfigurationProvider
                .getInstance(mActivity);
        // The background colour comes from the client configuration rather than from the layout.
        int color = configurationProvider.getCoziTodayIueBackgroundColor();
        mView.setBackgroundColor(color);
    }

    @Override
    public void onCardClick() {
        goToSettings();
    }

    private void goToSettings() {
        mActivity.performSettingsClick("Cozi Today");
    }

    @Override
    public boolean onDismiss() {
        // Once this flag is set, setUpData returns false for this card until onUndoDismiss clears
        // it.
        PreferencesUtils
                .putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_GET_STARTED_IUE, true);
        return true;
    }

    @Override
    public void onUndoDismiss() {
        PreferencesUtils
                .putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_GET_STARTED_IUE,
                        false);
    }

    @Override
    public View getView() {
        setUpView();
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Get Started IUE";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Settings";
    }

    @Override
    protected String getAnalyticsCardTitle() {
        // No title is reported to analytics for this card.
        return null;
    }
}
