/*
 * A Today-screen upsell card that shows one of four promotions, chosen at random. setUpData picks
 * the promotion and its analytics title whenever no view exists yet or a null data type forces a
 * refresh. getView inflates a fresh layout for that choice each time. A tap on the card or its
 * button runs the matching activity action and then onDismiss. Dismiss and undo only write fixed
 * values to the shared launch-count preference.
 */
package com.cyrazo.android.home.home.card;

import static com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey.COZI_TODAY_LAUNCHES;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.Random;

public class UpsellCard extends AbstractCard {

    /**
     * The four constants double as indexes into mUpsellDetails, so they must stay 0 to 3.
     */
    public static final int UPGRADE_ACCOUNT = 0;

    public static final int COZI_THEMES = 1;

    public static final int MONTH_VIEW = 2;

    public static final int COZI_GOLD = 3;

    private View mView = null;
    /**
     * Holds one entry per promotion, indexed by the constants above.
     */
    private UpsellDetails[] mUpsellDetails = null;
    private String mAnalyticsTitle = null;
    /**
     * Index of the promotion shown; the switches below send any unknown value to the
     * upgrade-account case.
     */
    private int mChoice = UPGRADE_ACCOUNT;

    private static final String ANALYTICS_TITLE_UPGRADE = "Upgrade Account";
    private static final String ANALYTICS_TITLE_THEMES = "Cozi Themes";
    private static final String ANALYTICS_TITLE_MONTH_VIEW = "Month View";
    private static final String ANALYTICS_TITLE_GOLD = "Cozi Gold";

    /**
     * Also used as the length of mUpsellDetails, so it must match the number of promotions.
     */
    protected static final int SHOW_UPSELL_FREQUENCY = 4;

    /**
     * Background drawable, description, button label and analytics title for one promotion.
     */
    private class UpsellDetails {
        int backgroundImage;
        String desc;
        String buttonText;
        String analyticsTitle;

        public UpsellDetails(int image, String desc, String buttonText, String title) {
            this.backgroundImage = image;
            this.desc = desc;
            this.buttonText = buttonText;
            this.analyticsTitle = title;
        }
    }

    public UpsellCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);

        // Each slot is filled by its constant, so every index 0 to 3 holds an entry.
        mUpsellDetails = new UpsellDetails[SHOW_UPSELL_FREQUENCY];
        mUpsellDetails[UPGRADE_ACCOUNT] = new UpsellDetails(R.drawable.upsell_background_1, mActivity.getString(R.string.cozi_today_gold_upsell_upgrade_account), mActivity.getString(R.string.cozi_today_gold_upsell_upgrade_account_button), ANALYTICS_TITLE_UPGRADE);
        mUpsellDetails[COZI_THEMES] = new UpsellDetails(R.drawable.upsell_background_2, mActivity.getString(R.string.cozi_today_gold_upsell_cozi_themes), mActivity.getString(R.string.cozi_today_gold_upsell_cozi_themes_button), ANALYTICS_TITLE_THEMES);
        mUpsellDetails[MONTH_VIEW] = new UpsellDetails(R.drawable.upsell_background_1, mActivity.getString(R.string.cozi_today_gold_upsell_month_view), mActivity.getString(R.string.cozi_today_gold_upsell_month_view_button), ANALYTICS_TITLE_MONTH_VIEW);
        mUpsellDetails[COZI_GOLD] = new UpsellDetails(R.drawable.upsell_background_2, mActivity.getString(R.string.cozi_today_gold_upsell_cozi_gold), mActivity.getString(R.string.cozi_today_gold_upsell_cozi_gold_button), ANALYTICS_TITLE_GOLD);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType coziDataType) {
        // A null data type clears the view, forcing a fresh random pick below.
        if (coziDataType == null) {
            mView = null;
        }

        // While a view exists, the current choice is kept so the visible card doesn't switch
        // promotion on a data refresh.
        if (mView == null) {
            // nextInt(4) returns 0 to 3, one promotion with equal chance.
            mChoice = new Random().nextInt(mUpsellDetails.length);
            mAnalyticsTitle = mUpsellDetails[mChoice].analyticsTitle;
        }
        // Returns false in every case; this method only picks the promotion.
        return false;
    }

    private void setUpView() {
        // Inflates a new layout on every call, replacing any earlier view.
        mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_upsell_card, null);
        switch (mChoice) {
            case UPGRADE_ACCOUNT:
            default:
                // Each button listener repeats the card-click action for its promotion and then
                // runs onDismiss, just as onCardClick does.
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.performGoldUpsellClick();
                        onDismiss();
                    }
                });
                break;

            case MONTH_VIEW:
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.openMonthViewUpsell();
                        onDismiss();
                    }
                });
                break;

            case COZI_THEMES:
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.performThemesClick();
                        onDismiss();
                    }
                });
                break;

            case COZI_GOLD:
                mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.performAdFreeUpsellClick();
                        onDismiss();
                    }
                });
                break;
        }

        // Text and background are read from the chosen entry after the listener is set.
        String desc = mUpsellDetails[mChoice].desc;
        ((TextView) mView.findViewById(R.id.cozi_today_upsell_desc)).setText(desc);

        ((TextView) mView.findViewById(R.id.cozi_today_upsell_button)).setText(mUpsellDetails[mChoice].buttonText);
        ((ImageView) mView.findViewById(R.id.upsell_background)).setImageResource(mUpsellDetails[mChoice].backgroundImage);

        // The button background must be a GradientDrawable for this cast; it is tinted with the
        // configured title bar colour.
        GradientDrawable background = (GradientDrawable) mView.findViewById(R.id.cozi_today_upsell_button).getBackground();
        ClientConfigurationProvider configuration = ClientConfigurationProvider.getInstance(mActivity);
        background.setColor(configuration.getTitleBarColor());
    }

    @Override
    public void onCardClick() {
        // Same action mapping as the button listeners in setUpView.
        switch (mChoice) {
            case UPGRADE_ACCOUNT:
            default:
                mActivity.performGoldUpsellClick();
                break;

            case MONTH_VIEW:
                mActivity.openMonthViewUpsell();
                break;

            case COZI_THEMES:
                mActivity.performThemesClick();
                break;

            case COZI_GOLD:
                mActivity.performAdFreeUpsellClick();
                break;
        }

        // Every tap counts as a dismissal, so the launch-count preference is updated.
        onDismiss();
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return mAnalyticsTitle;
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        // Analytics click labels follow the same mapping as onCardClick.
        switch (mChoice) {
            case UPGRADE_ACCOUNT:
            default:
                return "to Gold Upsell";

            case MONTH_VIEW:
                return "to Month View Upsell";

            case COZI_THEMES:
                return "to Themes";

            case COZI_GOLD:
                return "to Ad Free Upsell";
        }
    }

    @Override
    public boolean onDismiss() {
        // Writes SHOW_UPSELL_FREQUENCY + 2, which is 6, no matter what the previous count was.
        PreferencesUtils.putInt(mActivity, COZI_TODAY_LAUNCHES, SHOW_UPSELL_FREQUENCY + 2);
        return true;
    }

    @Override
    public void onUndoDismiss() {
        // Undo writes 5, not the value held before dismissal.
        PreferencesUtils.putInt(mActivity, COZI_TODAY_LAUNCHES, SHOW_UPSELL_FREQUENCY + 1);
    }

    @Override
    public View getView() {
        // A new view is built on every call.
        setUpView();
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Gold Upsell";
    }
}
