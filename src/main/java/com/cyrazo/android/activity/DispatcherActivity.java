/*
 * Routes app start to a first screen and then removes itself. It sets up the analytics singleton
 * and ads, reads the last navigation area from preferences, and honours it only for users with a
 * gold subscription. Any other user, or a stored name that is not a valid NavigationArea, lands on
 * TODAY. The chosen screen's intent is started and this activity finishes at once.
 */
package com.cyrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrazo.android.CoziApplication;
import com.cyrazo.android.activity.fragment.NavigationFragment.NavigationArea;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.lists.ListsActivity;
import com.cyrazo.android.util.AdvertisingUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.Segment;

public class DispatcherActivity extends AppCompatActivity {
  public static final String HERO_WIDGET_INTENT = "HeroWidgetIntent";
  private static final String LOG_TAG = "COZI";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Context context = getApplicationContext();
    // Called for its side effect of creating the instance; the result is not kept.
    Segment.Companion.getInstance(context);

    AdvertisingUtils.initAdsAPI(this);

    // The NAV INTENTS BELOW CORRESPOND TO THE NAV AREAS DEFINED IN NavigationFragment.java
    Intent navIntent;
    NavigationArea navArea = NavigationArea.TODAY;
    processPotentialPushNotification(this.getIntent());
    // Falls back to TODAY's name when no area has been saved yet.
    String lastNavAreaString = PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                                                          NavigationArea.TODAY.name());

    // Attempt to redirect to last viewed screen if premium user, else go to today view for free users.
    boolean hasGoldSubscription = SubscriptionProvider.getInstance(this).getGoldSubscription() != null;
    if(hasGoldSubscription) {
      try {
        // valueOf throws for a name that is not an enum constant. The catch logs it and navArea
        // stays TODAY.
        navArea = NavigationArea.valueOf(lastNavAreaString);
      } catch (Exception e) {
        LogUtils.log(LOG_TAG, e.getMessage(), e);
      }
    }

    switch (navArea) {
      case TODAY:
        navIntent = CoziApplication.getTodayIntent(this);
        break;
      // Opening on the calendar also records a view event with the view type and days that will be
      // shown.
      case CALENDAR:
        navIntent = CoziApplication.getCalendarItemsIntent(this);
        CalendarActivity.trackViewCalendarItemList(this, CalendarActivity.viewThatWillBeShown(this),
                "App Start", CalendarActivity.daysOfWeekThatWillBeShown(this));
        break;
      case TODO:
      case LISTS:
      case SHOPPING:
        navIntent = CoziApplication.getListsIntent(this, ListsActivity.ListTypeEnum.SHOPPING);
        break;

      case MEALS:
        navIntent = CoziApplication.getMealsIntent(this);
        break;

      case BIRTHDAYS:
        navIntent = CoziApplication.getBirthdaysIntent(this);
        break;
      // Any other area opens the today screen.
      default:
        navIntent = CoziApplication.getTodayIntent(this);
        break;
    }

    // launch the new intent
    this.startActivity(navIntent);

    // end this dispatcher activity so it's removed from the activity stack
    finish();
  }

  /**
   * A new intent for an already-running instance goes through the same extras handling as the
   * launch intent.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    processPotentialPushNotification(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }


  /**
   * Reads the extras of the incoming intent, if there is one.
   *
   * @param intent
   */
  private void processPotentialPushNotification(Intent intent) {
    // A null intent is skipped.
    if (intent == null) {
      return;
    }

    intent.getExtras();
  }

}
