package com.cyrazo.androidfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import com.cyrazo.androidfree.CoziApplication;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment.NavigationArea;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

/**
 * First activity on startup - determines which tab to open based on the user last activity
 */
public class DispatcherActivity extends ActionBarActivity {

    /** String used to identify this class context */
    private static final String LOG_TAG = "COZI";

    public static final String HERO_WIDGET_INTENT = "HeroWidgetIntent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start analytics
        AnalyticsUtils.startTracker(this);

        // Today is used when neither the launch intent nor the saved preference chooses a valid
        // area.
        NavigationArea navigationArea = NavigationArea.TODAY;

        boolean areaSet = false;

        if (useAmazonHomeSupport()) {
            // Use reflection to get the Amazon adaptation pieces, which may not be in this build
            String intentExtra = null;
            try {
                // Loaded by name so this class still compiles and runs when the platform-specific
                // class is not in the build.
                final Class<?> amazonHomeSupport = Class.forName("com.cyrazo.androidfree.platformspecific.amazon.AmazonHomeSupport");
                final Field field = amazonHomeSupport.getDeclaredField("INTENT_EXTRA");
                // The field is static, so the null instance argument is fine.
                intentExtra = (String) field.get(null);
            } catch (Exception iae) {
                // Amazon support not available - fall back to the saved area
            }

            // A launch extra from the home screen wins over the saved last area.
            if (!StringUtils.isNullOrEmpty(intentExtra) && !StringUtils.isNullOrEmpty(getIntent().getStringExtra(intentExtra))) {
                // valueOf throws IllegalArgumentException if the extra does not name a
                // NavigationArea; then the saved area is used instead.
                try {
                    navigationArea = NavigationArea.valueOf(getIntent().getStringExtra(intentExtra));

                    // Tag the analytics for today view variants on whether the click was for a hero widget or the app itself.
                    AnalyticsUtils.trackEventWithCreationContext(this, "Hero Widget Click", getIntent().getStringExtra(intentExtra), null);

                    areaSet = true;
                } catch (IllegalArgumentException ex) {
                    LogUtils.log(LOG_TAG, ex.getMessage(), ex);
                }
            }
        }

        if (!areaSet) {
            // get last tab name used by user
            String navigationAreaName = PreferencesUtils.getString(this,
                    PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                    NavigationArea.TODAY.name());

            // Are we a gold user?
            Household household = HouseholdProvider.getInstance(this).getHousehold();
            // The user is treated as gold when no household is loaded yet, so a fresh install
            // still gets the saved area.
            boolean isGold = true;
            if (household != null && !household.isCoziGold()) {
                isGold = false;
            }

            // Non-gold users always start on Today, whatever area they used last.
            if (isGold) {
                try {
                    // A stored name that no longer matches an enum value falls back to Today.
                    navigationArea = NavigationArea.valueOf(navigationAreaName);
                } catch (Exception ex) {
                    // If the name is changed between versions we run into errors w/ invalid enum's. Default to Today view
                    LogUtils.log(LOG_TAG, ex.getMessage(), ex);
                }
            }
        }

        // route to the correct tab
        final CoziApplication coziApp = (CoziApplication) getApplication();
        // Today is the fallback intent if the switch below does not match any case.
        Intent intent = coziApp.getTodayIntent();
        switch (navigationArea) {
            case CALENDAR:
                intent = coziApp.getCalendarItemsIntent();
                ViewCalendarItemList.trackViewCalendarItemList(this,
                                                               ViewCalendarItemList.viewThatWillBeShown(this),
                                                               "App Start",
                                                               ViewCalendarItemList.daysOfWeekThatWillBeShown(this));
                break;
            case CONTACTS:
                intent = coziApp.getContactsIntent();
                AnalyticsUtils.trackEventWithCreationContext(this, "Contacts List View", "App Start", "Contacts");
                break;
            case SHOPPING:
                intent = coziApp.getShoppingListsIntent();
                AnalyticsUtils.trackEventWithOrientationAndContext(this, AnalyticsUtils.getListViewToken("Shopping"), "App Start",
                        AnalyticsUtils.SAMPLE_RATE_ALL, "Shopping");
                break;
            case TODO:
                intent = coziApp.getToDoListsIntent();
                AnalyticsUtils.trackEventWithOrientationAndContext(this, AnalyticsUtils.getListViewToken("To Do"), "App Start",
                        AnalyticsUtils.SAMPLE_RATE_ALL, "To Do");
                break;
            case MEALS: {
                intent = coziApp.getMealsIntent();
                AnalyticsUtils.trackEventWithCreationContext(this, RecipeBoxList.getAnalyticsEventForViewToShow(this), "App Start", "Meals");
                break;
            }
            case TODAY:
                intent = coziApp.getTodayIntent();
                // This call passes a sample rate that the other cases do not.
                AnalyticsUtils.trackEventWithCreationContext(this, "Today View - 2% Sample", "App Start", AnalyticsUtils.SAMPLE_RATE_LOW, "Cozi Today");
                break;
            case JOURNAL:
                intent = coziApp.getJournalIntent();
                AnalyticsUtils.trackEventWithCreationContext(this, "Journal View", "App Start", "Journal");
                break;
            case BIRTHDAYS:
                intent = coziApp.getBirthdaysIntent();
                AnalyticsUtils.trackEventWithCreationContext(this, "Cal Birthdays View", "App Start", null);
                break;
            case THEMES:
                intent = coziApp.getThemePickerIntent();
                AnalyticsUtils.trackEventWithCreationContext(this, "Themes View", "App Start", "Themes");
                break;
            default:
                break;
        }

        if (useAmazonHomeSupport()) {
            // Use reflection to create the Amazon adaptation pieces, which may not be in this build
            try {
                final Class<?> amazonHomeSupport = Class.forName("com.cyrazo.androidfree.platformspecific.amazon.AmazonHomeSupport");
                final Constructor<?>[] ctors = amazonHomeSupport.getConstructors();

                // Creating the support object is enough; the instance is not kept. Only the first
                // public constructor is used, and it must take this activity.
                ctors[0].newInstance(this);
            } catch (Exception iae) {
                iae.printStackTrace();
            }
        }

        // Special case - check if the basic tier has access to the recipe box screens here
        boolean canStartActivity = true;
        switch (navigationArea) {

            case CONTACTS:
                boolean canAccessFeature = ClientConfigurationProvider.getInstance(this)
                        .canAccessFeature(ClientConfiguration.Feature.MobileRecipeBox);
                if (!canAccessFeature) {
                    CoziBaseActivity.openContactsUpsell(this, "Dispatcher");
                    canStartActivity = false;
                }
                break;

            case MEALS:
                if (!ClientConfigurationProvider.getInstance(this)
                      .canAccessFeature(ClientConfiguration.Feature.MobileRecipeBox)) {
                    ActivityUtils.startRecipeBoxDualUpsell(this, "Dispatcher");
                    canStartActivity = false;
                }
                break;
            default:
                break;
        }

        if (canStartActivity) {
            startActivity(intent);
        }
        // The dispatcher always finishes so it does not stay in the back stack, whether or not a
        // screen was started.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the startTracker call in onCreate.
        AnalyticsUtils.stopTracker();
    }

    /**
     * Checks for hints that we are on an Amazon Fire Tablet. Both hints have to be
     * false before we say we aren't on a fire tablet
     * @return true if we *think* we are on an Amazon Fire Tablet
     */
    private boolean useAmazonHomeSupport() {
        // On a fire tablet, we should have one of these system features - either the
        // basic Home key, or the Hafnium widget screen support.
        return getPackageManager().hasSystemFeature("com.amazon.software.home") ||
               getPackageManager().hasSystemFeature("com.amazon.software.hafnium");
    }

}
