/*
 * Intro card about swipe-to-dismiss, shown until it is dismissed once. setUpData reads a dismissal
 * flag, getView rebuilds the view on every call, and onDismiss sets the flag; undo does nothing,
 * so a single dismissal hides the card from then on.
 */
package com.cyrazo.android.home.home.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class SwipeToDismissCard extends AbstractCard {

    private ViewGroup mView = null;

    public SwipeToDismissCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType type) {
        // Shows the card while the flag is unset; a missing flag reads as false.
        return !PreferencesUtils.getBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO, false);
    }

    private void setUpView() {
        // inflate the swipe to dismiss intro layout
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        mView = (ViewGroup)layoutInflater.inflate(R.layout.cozi_today_swipe_to_dismiss_card, null);

        // For TalkBack purpose.
        if(mView!=null){
            // The header suffix is appended to the title's spoken text.
            TextView swipeToDismissView = mView.findViewById(R.id.swipe_to_dismiss_title);
            if(swipeToDismissView!=null)
                swipeToDismissView.setContentDescription(swipeToDismissView.getText().toString()+mActivity.getString(R.string.cdesc_header));

        }

        // The header color from the client configuration is applied to the background view named
        // for coloring.
        int headerColor = ClientConfigurationProvider.getInstance(mActivity).getHeaderColor();
        mView.findViewById(R.id.swipe_to_dismiss_background_to_color).setBackgroundColor(headerColor);
    }

    @Override
    public void onCardClick() {}

    @Override
    public boolean onDismiss() {
        // Sets the flag that setUpData reads, so the card stops appearing.
        PreferencesUtils.putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO, true);
        return true;
    }

    /**
     * Undo leaves the flag set, so the card stays hidden.
     */
    @Override
    public void onUndoDismiss() {}   // do nothing.

    @Override
    public View getView() {
        setUpView();
        return mView;
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Swipe To Dismiss";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return null;
    }
}
