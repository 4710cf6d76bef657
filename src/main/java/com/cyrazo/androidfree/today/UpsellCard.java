/*
 * Shows an upgrade promotion on the Today list to upsell households, on a repeating share of
 * launches. setUpData checks the household flag and the stored launch count. getView builds the
 * view on first request, picks one of the four UpsellDetails entries at random and wires the
 * button for that pick. It also records the pick in mIsThemes, mIsMonthview and mAnalyticsTitle,
 * which onCardClick and the analytics getters read. Dismissing or undoing rewrites the stored
 * launch count, and that count is what setUpData tests.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.util.PreferencesUtils;

import java.util.Random;

public class UpsellCard extends AbstractCard
{
    private static final String ANALYTICS_TITLE_UPGRADE = "Upgrade Account";
    private static final String ANALYTICS_TITLE_THEMES = "Cozi Themes";
    private static final String ANALYTICS_TITLE_MONTH_VIEW = "Month View";
    private static final String ANALYTICS_TITLE_GOLD = "Cozi Gold";
    /**
     * Indices into mUpsellDetails, in the order the constructor fills it.
     */
    public static final int UPGRADE_ACCOUNT = 0;
    public static final int COZI_THEMES = 1;
    public static final int MONTH_VIEW = 2;

    public static final int COZI_GOLD = 3;

    private View mView = null;
    private boolean mIsThemes = false;
    private boolean mIsMonthview = false;
    private String mAnalyticsTitle = null;
    private UpsellDetails[] mUpsellDetails = null;

    /**
     * The card is shown when the launch count mod 4 equals 1, e.g. counts 1, 5 and 9.
     */
    protected static final int SHOW_UPSELL_FREQUENCY = 4;

    public UpsellCard(CoziTodayListView activity, CoziTodayListAdapter adapter)
    {
        super(activity, adapter);

        // An array size of 4 makes the random pick in setUpView range from 0 to 3.
        mUpsellDetails = new UpsellDetails[4];

        mUpsellDetails[0] = new UpsellDetails(R.drawable.upsell_background_1, mActivity.getString(R.string.cozi_today_gold_upsell_upgrade_account), mActivity.getString(R.string.cozi_today_gold_upsell_upgrade_account_button), "Upgrade Account");
        mUpsellDetails[1] = new UpsellDetails(R.drawable.upsell_background_2, mActivity.getString(R.string.cozi_today_gold_upsell_cozi_themes), mActivity.getString(R.string.cozi_today_gold_upsell_cozi_themes_button), "Cozi Themes");
        mUpsellDetails[2] = new UpsellDetails(R.drawable.upsell_background_1, mActivity.getString(R.string.cozi_today_gold_upsell_month_view), mActivity.getString(R.string.cozi_today_gold_upsell_month_view_button), "Month View");
        mUpsellDetails[3] = new UpsellDetails(R.drawable.upsell_background_2, mActivity.getString(R.string.cozi_today_gold_upsell_cozi_gold), mActivity.getString(R.string.cozi_today_gold_upsell_cozi_gold_button), "Cozi Gold");
    }

    public boolean setUpData(ResourceState.CoziDataType updateTypeChanged)
    {
        // A null update type drops the cached view, so the next getView inflates again and picks a
        // new promotion.
        if (updateTypeChanged == null) {
            this.mView = null;
        }

        // Example: a count of 5 gives 5 % 4 = 1, so the card shows; a count of 6 gives 2, so it is
        // hidden.
        return (CoziTodayListView.HOUSEHOLD_IS_UPSELL) && ((PreferencesUtils.getInt(this.mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, 0) % SHOW_UPSELL_FREQUENCY) == 1);
    }

    @SuppressLint({"InflateParams"})
    private void setUpView()
    {
        this.mView = ((ViewGroup)this.mActivity.getLayoutInflater().inflate(R.layout.cozi_today_upsell_card, null));

        int chosen = new Random().nextInt(this.mUpsellDetails.length);

        // Resetting both flags keeps a new pick from inheriting the previous pick's route.
        this.mIsMonthview = false;
        this.mIsThemes = false;

        switch (chosen)
        {
            // There is no case 3, so index 3 falls to default and uses the gold upsell action;
            // only its text, background and title differ from index 0.
            case 0:
            default:
                this.mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        UpsellCard.this.callAnalyticsCardActionClick("to Gold Upsell");

                        UpsellCard.this.mActivity.onGoldUpsellClick(null);
                        // After navigating, the card dismisses itself, which rewrites the launch
                        // count.
                        UpsellCard.this.onDismiss();
                    }
                });
                break;
            case 1:
                this.mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        UpsellCard.this.callAnalyticsCardActionClick("to Themes");

                        UpsellCard.this.mActivity.performThemesClick("Cozi Today");
                        UpsellCard.this.onDismiss();
                    }
                });

                this.mIsThemes = true;
                break;
            case 2:
                this.mView.findViewById(R.id.cozi_today_upsell_button).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        UpsellCard.this.callAnalyticsCardActionClick("to Month View Upsell");

                        UpsellCard.this.mActivity.openMonthViewUpsell();
                        UpsellCard.this.onDismiss();
                    }
                });

                this.mIsMonthview = true;
        }

        // Text, button label, background and analytics title always come from the chosen entry,
        // including index 3.
        String desc = this.mUpsellDetails[chosen].desc;

        this.mAnalyticsTitle = this.mUpsellDetails[chosen].analyticsTitle;

        ((TextView)this.mView.findViewById(R.id.cozi_today_upsell_desc)).setText(desc);
        ((TextView)this.mView.findViewById(R.id.cozi_today_upsell_button)).setText(this.mUpsellDetails[chosen].buttonText);
        ((ImageView)this.mView.findViewById(R.id.upsell_background)).setImageResource(this.mUpsellDetails[chosen].backgroundImage);

        // The cast requires the button's background in the layout to be a GradientDrawable, which
        // is then tinted with the title bar colour.
        GradientDrawable bgShape = (GradientDrawable)this.mView.findViewById(R.id.cozi_today_upsell_button).getBackground();
        bgShape.setColor(ClientConfigurationProvider.getInstance(this.mActivity).getTitleBarColor());
    }

    public void onCardClick()
    {
        super.onCardClick();
        // A card tap follows the same route as the button for the current pick. With neither flag
        // set, for example before getView has run, it goes to the gold upsell.
        if (this.mIsMonthview)
        {
            this.mActivity.openMonthViewUpsell();
        }
        else if (this.mIsThemes)
        {
            this.mActivity.performThemesClick("Cozi Today");
        }
        else
        {
            this.mActivity.onGoldUpsellClick(null);
        }

        onDismiss();
    }

    protected String getAnalyticsCardClickAction()
    {
        // Uses the same branch order as onCardClick, so the reported action matches where the tap
        // leads.
        return (this.mIsMonthview) ? "to Month View Upsell" : (this.mIsThemes) ? "to Themes" : "to Gold Upsell";
    }

    public boolean onDismiss()
    {
        // Stores 6, and 6 % 4 = 2, so setUpData returns false for this stored value.
        PreferencesUtils.putInt(this.mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, SHOW_UPSELL_FREQUENCY + 2);
        return true;
    }

    public void onUndoDismiss()
    {
        // Stores 5, and 5 % 4 = 1, so setUpData returns true again. The cached view, and with it
        // the same promotion, is kept.
        PreferencesUtils.putInt(this.mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, SHOW_UPSELL_FREQUENCY + 1);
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
        return "Gold Upsell";
    }

    protected String getAnalyticsCardTitle()
    {
        // Null until setUpView has picked a promotion.
        return this.mAnalyticsTitle;
    }

    protected boolean unsampledCardShownAnalytics()
    {
        return true;
    }

    /**
     * Holds one promotion's description, button label, background drawable id and analytics title.
     */
    private class UpsellDetails
    {
        String desc;
        String buttonText;
        int backgroundImage;
        String analyticsTitle;

        public UpsellDetails(int backgroundImage, String desc, String buttonText, String analyticsTitle)
        {
            this.backgroundImage = backgroundImage;
            this.desc = desc;
            this.buttonText = buttonText;
            this.analyticsTitle = analyticsTitle;
        }
    }
}
