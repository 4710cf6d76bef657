/*
 * Shows a Dinner Tonight recipe card between 10 am and 6 pm, but only when the recipe box feature
 * is enabled and the card has not been dismissed today. setUpData decides visibility and fetches
 * or reuses the recipe. getView rebuilds the view from that data on every call, and clicking the
 * card or its button opens the recipe details. A dismissal stores today's timestamp in
 * preferences, and undo writes back the value that was there before.
 */
package com.cyrazo.android.today;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.RecipeDetails;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.TimeOneBotProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.DinnerTonight;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

public class DinnerTonightCard extends AbstractCard {

    /**
     * Both bounds are exclusive in setUpData: 36,000,000 ms and 64,800,000 ms after midnight.
     */
    private static final int START_TIME = 10 * 60 * 60 * 1000; // 10 am (in milliseconds)
    private static final int END_TIME = 18 * 60 * 60 * 1000; // 6 pm (in milliseconds)

    private DinnerTonight mDinnerTonight;
    private ViewGroup mView = null;
    private boolean mRecipeAlreadySaved;
    /**
     * Dismiss timestamp read from preferences, kept so that onUndoDismiss can write it back.
     */
    private long mPreviousDismissed;

    public DinnerTonightCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType changedDataType) {
        if (!ClientConfigurationProvider.getInstance(mActivity).shouldShowFeature(ClientConfiguration.Feature.MobileRecipeBox)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long today = DateUtils.getUncachedToday().getTime();
        long timeSinceMidnight = now - today;

        // At 9:30 am timeSinceMidnight is 34,200,000 ms, which is below START_TIME, so the card is
        // hidden; exactly 10:00 am is excluded as well.
        boolean timeOfNow = timeSinceMidnight > START_TIME && timeSinceMidnight < END_TIME;
        // A saved recipe counts only if its stored timestamp equals today's midnight. Any
        // dismissal timestamp at or after today's midnight hides the card.
        mRecipeAlreadySaved = DateUtils.getUncachedToday().getTime() == PreferencesUtils.getLong(mActivity,
                PreferencesUtils.CoziPreference.COZI_TODAY_SAVED_DINNER_TONIGHT_RECIPE, 0);
        mPreviousDismissed = PreferencesUtils.getLong(mActivity,
                PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_DINNER_TONIGHT, 0);
        boolean previouslyDismissed = mPreviousDismissed >= DateUtils.getUncachedToday().getTime();

        if (timeOfNow && !previouslyDismissed) {
            // The recipe is refetched when nothing is loaded, on a full refresh (null type), or
            // when Dinner Tonight data changed; any other type reuses the cached recipe. A fresh
            // valid recipe clears mView.
            if (mDinnerTonight == null || changedDataType == null || ResourceState.CoziDataType.DINNER_TONIGHT.equals(changedDataType)) {
                mDinnerTonight = TimeOneBotProvider.getInstance(mActivity).getDinnerTonightData();
                if (mDinnerTonight != null && mDinnerTonight.isValidRecipe()) {
                    mView = null;
                    return true;
                }
            }
            else {
                return mDinnerTonight != null && mDinnerTonight.isValidRecipe();
            }
        }
        return false;
    }

    private void setUpView() {
        // Without a name nothing is built and mView keeps its current value, which is null after a
        // refetch.
        if (mDinnerTonight == null || StringUtils.isNullOrEmpty(mDinnerTonight.name)) {
            return;
        }

        mView = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.cozi_today_dinner_tonight_card, null);
        ImageView iconView = (ImageView) mView.findViewById(R.id.icon);
        CoziTodayListView.makeCardDot(R.drawable.im_meals_white_16dp, iconView, null, mActivity);

        // Title
        TextView title = (TextView) mView.findViewById(R.id.dinner_tonight_title);
        title.setText(Html.fromHtml(mDinnerTonight.name));

        // Content description for header
        if (mView != null) {
            //locate title by id
            TextView titleView = (TextView) mView.findViewById(R.id.dinner_tonight_title);
            if (titleView != null) {
                titleView.setContentDescription(titleView.getText().toString() + mActivity.getString(R.string.cdesc_header));
            }
        }

        // Description
        if (mDinnerTonight.description != null) {
            TextView description = (TextView) mView.findViewById(R.id.dinner_tonight_description);
            description.setText(Html.fromHtml(mDinnerTonight.description));
            description.setVisibility(View.VISIBLE);
        }
        else {
            // If there is no description to show, don't show it and allow the title to have more lines.
            TextView title1 = (TextView) mView.findViewById(R.id.dinner_tonight_title);
            title1.setMaxLines(5);
            TextView description = (TextView) mView.findViewById(R.id.dinner_tonight_description);
            description.setVisibility(View.GONE);
        }

        // Image
        if (!StringUtils.isNullOrEmpty(mDinnerTonight.photoUrl) && !"http://www.myrecipes.com/".equals(mDinnerTonight.photoUrl)) {
            ImageView image = (ImageView) mView.findViewById(R.id.dinner_tonight_image);
            mActivity.getImageDownloader().download(mDinnerTonight.photoUrl, image, null, true);
            mView.findViewById(R.id.dinner_tonight_image_wrapper).setVisibility(View.VISIBLE);
            mView.setPadding(0, 0, 0, 0);
        }
        else {
            // If there is no image, remove it from the layout and cleanup the padding
            mView.findViewById(R.id.dinner_tonight_image_wrapper).setVisibility(View.GONE);
            int padding = (int)mActivity.getResources().getDimension(R.dimen.cozi_today_card_dot_margin_double);
            mView.setPadding(0, padding, 0, 0);
            mDinnerTonight.photoUrl = null;
        }
        // Button
        int cta;
        // A recipe saved today gets the view label; otherwise the card shows the preview label.
        if (mRecipeAlreadySaved) {
            cta = R.string.cozi_today_dinner_tonight_view_recipe;
        } else {
            cta = R.string.cozi_today_dinner_tonight_preview_recipe;
        }
        TextView recipeButton = (TextView) mView.findViewById(R.id.dinner_tonight_cta);
        recipeButton.setText(cta);
        recipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDinnerTonightCardClick();
            }
        });
    }

    @Override
    public void onCardClick() {
        onDinnerTonightCardClick();
    }

    /**
     * Opens recipe details with the recipe as JSON and the saved flag, then clears the data on the
     * activity's intent.
     */
    private void onDinnerTonightCardClick() {
        if (mDinnerTonight != null) {

            String recipeJSON = mDinnerTonight.getRecipe().getJSONString();
            mDinnerTonight.getRecipe().getName();
            mDinnerTonight.getRecipe().isMenu();

            RecipeDetails.startRecipeDetailsDinnerTonightActivity(mActivity, recipeJSON, mRecipeAlreadySaved);
            mActivity.getIntent().setData(null);
        }
    }

    @Override
    protected String getAnalyticsCardTitle() {
        if (mDinnerTonight != null) {
            return mDinnerTonight.name;
        }
        else {
            return null;
        }
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Browser";
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Dinner Tonight";
    }

    @Override
    public boolean onDismiss() {
        // The current value is read first so that undo can restore it. Storing today's timestamp
        // then keeps setUpData hiding the card for the rest of the day, and returning true lets
        // the list remove it.
        mPreviousDismissed = PreferencesUtils.getLong(mActivity,
                PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_DINNER_TONIGHT, 0);
        PreferencesUtils.putLong(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_DINNER_TONIGHT,
                DateUtils.getToday().getTime());
        return true;
    }

    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putLong(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_DINNER_TONIGHT,
                mPreviousDismissed);
    }

    @Override
    public View getView() {
        // The view is rebuilt on every call, so a new recipe or a changed saved flag shows up the
        // next time the list asks for it.
        setUpView();
        return mView;
    }
}
