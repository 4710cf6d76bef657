/*
 * Offers one recipe as a dinner suggestion on the Today screen during a daytime window. setUpData
 * decides visibility from a feature flag, the time since the start of today and a per-day
 * dismissal timestamp in preferences, and it loads or reuses the recipe. getView then rebuilds the
 * card view from that recipe on every call. Tapping the card or its button opens the recipe
 * details screen and tells it whether the recipe was saved today. Dismissal stores today's
 * timestamp, which hides the card until the next day, and undo writes back the previous timestamp.
 */
package com.cyrazo.android.home.home.card;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.TimeOneBotProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.recipes.RecipeDetailsActivity;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.DinnerTonight;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class DinnerTonightCard extends AbstractCard {
    // Shown between 10:00 and 18:00
    private static final int START_TIME = 36000000;
    /**
     * Both bounds are milliseconds after the start of today and both comparisons are strict, so
     * exactly 10:00:00.000 does not show the card.
     */
    private static final int END_TIME = 64800000;

    private ViewGroup mView = null;
    /**
     * Cached between setUpData calls so unrelated data updates do not reload it.
     */
    private DinnerTonight mDinnerTonight;
    /**
     * True when the saved-recipe preference holds today's start timestamp, meaning the recipe was
     * saved today.
     */
    private boolean mRecipeAlreadySaved;
    /**
     * Dismissal timestamp as it was before the latest dismiss, kept for onUndoDismiss.
     */
    private long mPreviousDismissed;

    public DinnerTonightCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType updatedDataType) {
        if (!ClientConfigurationProvider.getInstance(mActivity)
                .shouldShowFeature(ClientConfiguration.Feature.MobileRecipeBox)) {
            return false;
        }
        // Should we show it?
        long todaysTime = DateUtils.getUncachedToday().getTime();
        // For example, at 12:30 the difference is 45000000 ms, which lies between 36000000 and
        // 64800000, so the card qualifies.
        long difference = (System.currentTimeMillis() - todaysTime);
        boolean showCard = difference > START_TIME && difference < END_TIME;

        mRecipeAlreadySaved = (DateUtils.getUncachedToday().getTime() == PreferencesUtils
                .getLong(mActivity,
                        CoziPreferenceKey.COZI_TODAY_SAVED_DINNER_TONIGHT_RECIPE,
                        0L));

        mPreviousDismissed = PreferencesUtils.getLong(mActivity,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_DINNER_TONIGHT, 0);
        // A stored dismissal earlier than today's start means the card was dismissed on an earlier
        // day. A value of today's start fails the less-than check and keeps the card hidden for
        // the rest of the day.
        if (!(showCard && mPreviousDismissed < DateUtils.getUncachedToday().getTime())) {
            return false; // Don't show it at this time.
        } else {
            // Reuse the cached recipe unless the dinner tonight data changed
            if (mDinnerTonight != null && updatedDataType != null
                    && !ResourceState.CoziDataType.DINNER_TONIGHT.equals(updatedDataType)) {
                // A null updatedDataType forces a fresh fetch, as does a dinner-tonight update.
                return mDinnerTonight.isValidRecipe();
            }
            // The fetched recipe replaces the cache; a missing or invalid one hides the card.
            mDinnerTonight = TimeOneBotProvider.getInstance(mActivity).getDinnerTonightData();
            if (mDinnerTonight == null || !mDinnerTonight.isValidRecipe()) {
                return false;
            }
            // Dropped so the next getView builds from the new recipe.
            mView = null;
        }
        return true;
    }

    /**
     * Builds a fresh view only when a recipe with a name is cached. Otherwise mView is left as it
     * was, which is null after a fresh fetch.
     */
    private void setUpView() {
        if (mDinnerTonight != null && !StringUtils.isNullOrEmpty(mDinnerTonight.name)) {
            // Card dot
            mView = (ViewGroup) mActivity.getLayoutInflater().inflate(
                    R.layout.cozi_today_dinner_tonight_card, null);
            TodayActivity.makeCardDot(
                    R.drawable.im_meals_white_16dp,
                    (ImageView) mView.findViewById(R.id.icon), null, mActivity);
            // Title
            ((TextView) mView.findViewById(R.id.dinner_tonight_title))
                    .setText(Html.fromHtml(mDinnerTonight.name));
            if (mView != null) {
                // Content description for accessibility
                TextView tv = (TextView) mView
                        .findViewById(R.id.dinner_tonight_title);
                if (tv != null) {
                    // The accessibility description is the rendered title text followed by the
                    // header string resource.
                    StringBuilder sb = new StringBuilder(tv.getText()
                            .toString());
                    sb.append(mActivity
                            .getString(R.string.cdesc_header));
                    tv.setContentDescription(sb.toString());
                }
            }
            if (mDinnerTonight.description != null) {
                // Description
                ((TextView) mView.findViewById(R.id.dinner_tonight_description))
                        .setText(Html.fromHtml(mDinnerTonight.description));
                ((TextView) mView.findViewById(R.id.dinner_tonight_description))
                        .setVisibility(View.VISIBLE);
            } else {
                // If no description, increase max lines to 5
                ((TextView) mView.findViewById(R.id.dinner_tonight_title))
                        .setMaxLines(5);
                ((TextView) mView.findViewById(R.id.dinner_tonight_description))
                        .setVisibility(View.GONE);
            }

            // Picture. Skip the default placeholder photo.
            if (!StringUtils.isNullOrEmpty(mDinnerTonight.photoUrl)
                    && !"http://www.myrecipes.com/"
                            .equals(mDinnerTonight.photoUrl)) {
                mActivity.getImageDownloader().download(
                        mDinnerTonight.photoUrl,
                        (ImageView) mView.findViewById(R.id.dinner_tonight_image),
                        null, true);
                mView.findViewById(R.id.dinner_tonight_image_wrapper).setVisibility(View.VISIBLE);
                // Set paddings back to 0
                mView.setPadding(0, 0, 0, 0);
            } else {
                // Don't show the image.
                mView.findViewById(R.id.dinner_tonight_image_wrapper).setVisibility(View.GONE);
                // Set top padding to keep gap under card title.
                mView.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.cozi_today_card_dot_margin_double), 0, 0);
                // Prevents not showing image on card, but displays when tapped.
                mDinnerTonight.photoUrl = null;
            }

            // Buttons
            int cta;
            // The button text reflects whether the recipe was saved today.
            if (mRecipeAlreadySaved) {
                cta = R.string.cozi_today_dinner_tonight_view_recipe;
            } else {
                cta = R.string.cozi_today_dinner_tonight_preview_recipe;
            }
            ((TextView) mView.findViewById(R.id.dinner_tonight_cta))
                    .setText(cta);

            // Click action
            mView.findViewById(R.id.dinner_tonight_cta)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDinnerTonightCardClick();
                        }
                    });
        }

    }

    @Override
    public void onCardClick() {
        onDinnerTonightCardClick();
    }

    private void onDinnerTonightCardClick() {
        if (mDinnerTonight != null) {
            // The recipe is passed as JSON along with the saved flag; nothing happens when no
            // recipe is cached.
            String recipeJSON = mDinnerTonight.getRecipe().getJSONString();
            mDinnerTonight.getRecipe().getName();
            mDinnerTonight.getRecipe().isMenu();
            RecipeDetailsActivity.startRecipeDetailsDinnerTonightActivity(mActivity, recipeJSON,
                    mRecipeAlreadySaved);
            // Clear out the data so it doesn't reprocess it on #onResume
            mActivity.getIntent().setData(null);
        }
    }

    @Override
    public boolean onDismiss() {
        // The old value is captured before it is overwritten so the dismissal can be undone.
        mPreviousDismissed = PreferencesUtils.getLong(mActivity,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_DINNER_TONIGHT, 0);
        // Stores the start of today from DateUtils.getToday, which setUpData compares with its own
        // start of today.
        PreferencesUtils.putLong(mActivity,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_DINNER_TONIGHT,
                DateUtils.getToday().getTime());
        return true;
    }

    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putLong(mActivity,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_DINNER_TONIGHT, mPreviousDismissed);
    }

    @Override
    public View getView() {
        // The view is rebuilt on each call, so changes made directly to a returned view do not
        // carry over to the next call.
        setUpView();
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Dinner Tonight";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Browser";
    }

    @Override
    protected String getAnalyticsCardTitle() {
        // Null before any recipe has been loaded.
        if (this.mDinnerTonight != null) {
            return this.mDinnerTonight.name;
        }
        else {
            return null;
        }
    }
}
