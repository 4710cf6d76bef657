/*
 * Starts the app: on creation it stores the application context, localizes both date formatters
 * and wires AppsFlyer. AppsFlyer's conversion, attribution and deep-link callbacks all map their
 * data to a DeepLinkEntity and funnel into startLoadingActivity. That method keeps the last
 * started link in a static field, so the same link reported by several callbacks starts the
 * launcher once. Static helpers build the intents for the app's areas, mostly reordering an
 * existing instance to the front instead of stacking a new one.
 */
package com.cyrazo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkResult;
import com.cyrazo.android.deeplink.DeepLinkHandler;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.lists.ListsActivity;
import com.cyrazo.android.home.mealplanner.MealPlannerActivity;
import com.cyrazo.android.home.mealplanner.screen.shared.MealPlannerIntentHandlerKt;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.android.home.recipes.RecipesActivity;
import com.cyrazo.android.main.launcher.LoadingActivity;
import com.cyrazo.android.onboarding.OnboardingScreenType;
import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.model.deeplink.DeepLinkEntity;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;
import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.LogUtils;

import java.util.Map;

import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.android.HiltAndroidApp;

/**
 * The application: holds the Hilt singleton component, builds the intents of the app's areas and
 * hands AppsFlyer deep links on to the launcher's LoadingActivity.
 */
@HiltAndroidApp
public class CoziApplication extends Hilt_CoziApplication {
    private static final String LOG_TAG = "CoziApplication";
    private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Set in onCreate and read by the AppsFlyer callbacks and getCoziContext; it stays null until
     * onCreate runs.
     */
    private static Context sCoziContext;
    /**
     * The last deep link handed to LoadingActivity, compared with equals to drop repeats for the
     * life of the process.
     */
    private static DeepLinkEntity sStartedDeepLink;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before AppsFlyer is initialized, because its callbacks start activities with this
        // context.
        sCoziContext = getApplicationContext();
        // The date formatters follow the device's day/month order; until then the newer ones format nothing.
        DateFormats.localizeDateFormats(this);
        com.cyrazo.android.util.DateFormats.localizeDateFormats(this);
        // Install conversion data of an invitation link (the app was installed from it) maps as the
        // link itself does.
        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                startLoadingActivity(sCoziContext, DeepLinkHandler.Companion.getDeepLinkEntity(conversionData));
            }

            @Override
            public void onConversionDataFail(String error) {
                DeepLinkHandler.Companion.logUtilsDeepLink(LOG_TAG, "no conversion data: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                startLoadingActivity(sCoziContext, DeepLinkHandler.Companion.getDeepLinkEntity(attributionData));
            }

            @Override
            public void onAttributionFailure(String error) {
                DeepLinkHandler.Companion.logUtilsDeepLink(LOG_TAG, "no attribution: " + error);
            }
        }, this);
        // Deep links that AppsFlyer resolves (OneLink, invitation links) open the launcher's
        // LoadingActivity, which signs the user in or shows the expired-link screen.
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> {
            // Any status other than FOUND, or a FOUND result without link data, only logs and
            // starts nothing.
            if (deepLinkResult.getStatus() != DeepLinkResult.Status.FOUND || deepLinkResult.getDeepLink() == null) {
                DeepLinkHandler.Companion.logUtilsDeepLink(LOG_TAG, "no deep link: " + deepLinkResult.getStatus());
                return;
            }
            startLoadingActivity(sCoziContext, DeepLinkHandler.Companion.getDeepLinkEntity(deepLinkResult.getDeepLink()));
        });
        // start comes after init and the deep-link subscription, so the listeners are registered
        // before the SDK starts.
        AppsFlyerLib.getInstance().start(this);
    }

    public static Context getCoziContext() {
        return sCoziContext;
    }

    /**
     * A magic link that reaches a running app carries its sign-in in its own query; any other
     * deep-link intent goes to AppsFlyer, which reports the link to the listener set up in
     * onCreate.
     */
    public static void performOnDeepLinking(Intent intent, Context context) {
        // Parsing the data locally first means a link that maps to an entity is handled at once
        // and is not also passed to AppsFlyer.
        DeepLinkEntity deepLink = intent.getData() != null ? DeepLinkHandler.Companion.getDeepLinkEntity(intent.getData()) : null;
        if (deepLink != null) {
            startLoadingActivity(context, deepLink);
        } else {
            AppsFlyerLib.getInstance().performOnDeepLinking(intent, context);
        }
    }

    /**
     * Signs the invited member in with the link and then opens their onboarding on the calendar;
     * a link that is no magic link (null), or the one already started (AppsFlyer reports the link
     * the launcher maps too), starts nothing.
     */
    private static void startLoadingActivity(Context context, DeepLinkEntity deepLink) {
        // Example: the conversion callback and the deep-link callback both report link L. The
        // first call stores L and starts LoadingActivity; the second finds L equal to
        // sStartedDeepLink and returns.
        if (deepLink == null || deepLink.equals(sStartedDeepLink)) {
            return;
        }
        sStartedDeepLink = deepLink;
        LogUtils.d(LOG_TAG, "start LoadingActivity with deep link");
        Intent intent = new Intent(context, LoadingActivity.class);
        // NEW_TASK is needed because the context may be the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DeepLinkEntity.class.getName(), deepLink);
        Bundle onboarding = new Bundle();
        onboarding.putString("onboardingStartKey", OnboardingScreenType.MemberWelcome.INSTANCE.toString());
        // CLASS_TO_START and CLASS_TO_START_EXTRAS carry the follow-up screen and its extras: here
        // CalendarActivity, with the MemberWelcome value under onboardingStartKey.
        intent.putExtra(LoadingActivity.CLASS_TO_START, CalendarActivity.class);
        intent.putExtra(LoadingActivity.CLASS_TO_START_EXTRAS, onboarding);
        context.startActivity(intent);
    }

    public static Intent getTodayIntent(Context context) {
        Intent intent = new Intent(context, TodayActivity.class);
        // REORDER_TO_FRONT brings a running TodayActivity forward instead of stacking a second
        // copy; the calendar and meals intents do the same.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static Intent getCalendarItemsIntent(Context context) {
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static Intent getListsIntent(Context context, ListsActivity.ListTypeEnum listType) {
        return ListsActivity.Companion.getListsIntent(context, listType);
    }

    /**
     * The meal planner when its feature flag is on, else the recipe box.
     */
    public static Intent getMealsIntent(Context context) {
        // The repository is fetched through a Hilt entry point on the application, since this
        // static helper has no injected fields.
        FeatureFlagRepository featureFlagRepository = EntryPointAccessors.fromApplication(
                context.getApplicationContext(), NavigationFragment.FeatureFlagEntryPoint.class).getFeatureFlagRepository();
        Class<? extends Activity> area = MealPlannerIntentHandlerKt.isMealPlanningEnabled(featureFlagRepository)
                ? MealPlannerActivity.class : RecipesActivity.class;
        Intent intent = new Intent(context, area);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static Intent getBirthdaysIntent(Context context) {
        return TodayActivity.Companion.getBirthdaysIntent(context);
    }

    /**
     * Connects the billing client and asks it for the subscriptions on sale.
     */
    public void requestSubscription(Activity activity, BillingManager billingManager) {
        // Does nothing when billingManager is null; otherwise only onStart is called on it.
        if (billingManager != null) {
            billingManager.onStart();
        }
    }
}
