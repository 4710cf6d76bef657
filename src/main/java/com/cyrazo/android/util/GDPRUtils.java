/*
 * Runs the consent flow of Google's User Messaging Platform and stores a CCPA choice.
 * startGDPRDialog returns early when advertising is disabled, or when a CalendarActivity was
 * opened with a non-empty onboardingStartKey. Otherwise it requests a consent info update and
 * chains checkForm, loadForm and showForm through their callbacks. Each branch that ends the flow
 * after that request, whether by success or by failure, calls activity.updateAdVisibility().
 * clearStatus and consentAvailable reset or read the same ConsentInformation, and settingCCPAFlag
 * writes an int to the default preferences.
 */
package com.cyrazo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ConfigProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.data.util.LogUtils;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GDPRUtils
{
    private static final String LOG_TAG = "GDPRUtils";

    /**
     * clear GDPR consent status.
     */
    public static void clearStatus( @NonNull Activity activity )
    {
        LogUtils.d( LOG_TAG, "clearing the status" );
        ConsentInformation consentInformation = UserMessagingPlatform
                .getConsentInformation( activity );
        // After the reset the status reads UNKNOWN, so consentAvailable returns false until a new
        // update runs.
        consentInformation.reset();
    }

    /**
     * check if consent info is available. If yes, no need to fire GDPR.
     *
     * @return whether the info is available
     */
    public static boolean consentAvailable( @NonNull CoziBaseActivity activity )
    {
        boolean result = false;
        ConsentInformation consentInformation = UserMessagingPlatform
                .getConsentInformation( activity );
        // UNKNOWN keeps the false default; otherwise only NOT_REQUIRED gives false, so REQUIRED
        // and OBTAINED both count as available.
        if ( consentInformation.getConsentStatus()
             != ConsentInformation.ConsentStatus.UNKNOWN )
        {
            result = consentInformation.getConsentStatus()
                     != ConsentInformation.ConsentStatus.NOT_REQUIRED;
        }
        LogUtils.d( LOG_TAG, "consentAvailable returns " + result );
        return result;
    }

    /**
     * start GDPR dialog.
     */
    public static void startGDPRDialog( @NonNull final CoziBaseActivity activity )
    {
        LogUtils.d( LOG_TAG, "entering startGDPRDialog" );
        // Returns without any consent request, and without calling updateAdVisibility, when
        // advertising is off.
        if ( ! ConfigProvider.isAdvertisingEnabled( activity ) )
        {
            LogUtils.d( LOG_TAG, "do not fire GDPR for Gold accounts" );
            return;
        }
        else if ( activity instanceof CalendarActivity )
        {
            LogUtils.d( LOG_TAG, "in calendar item list" );
            // Inside CalendarActivity a non-empty onboardingStartKey extra also skips the flow; a
            // missing or empty extra lets it continue.
            String familySetupKey = activity.getIntent()
                                            .getStringExtra( "onboardingStartKey" );
            if ( familySetupKey != null && ! familySetupKey.isEmpty() )
            {
                LogUtils.d( LOG_TAG, "do not fire GDPR for family setup" );
                return;
            }
        }
        // Requests are sent with the user tagged as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent( false ).build();

        final ConsentInformation consentInformation = UserMessagingPlatform
                .getConsentInformation( activity );

        // The update is asynchronous: success continues in checkForm with the same
        // ConsentInformation, and failure logs and only updates ad visibility.
        consentInformation
                .requestConsentInfoUpdate( activity, params,
                                           new ConsentInformation.OnConsentInfoUpdateSuccessListener()
                                           {
                                               @Override
                                               public void onConsentInfoUpdateSuccess()
                                               {
                                                   checkForm( consentInformation,
                                                              activity );
                                               }
                                           },
                                           new ConsentInformation.OnConsentInfoUpdateFailureListener()
                                           {
                                               @Override
                                               public void onConsentInfoUpdateFailure(
                                                       FormError formError )
                                               {
                                                   LogUtils.d( LOG_TAG,
                                                               "consent info update failure " + formError.getMessage() );
                                                   activity.updateAdVisibility();
                                               }
                                           } );
    }

    /**
     * if form is available, load form. otherwise do not show ads.
     */
    private static void checkForm( @NonNull ConsentInformation consentInformation,
                                   @NonNull CoziBaseActivity activity )
    {
        LogUtils.d( LOG_TAG, "entering checkForm" );
        // With no form available there is nothing to load, so ad visibility is updated from
        // whatever status is stored.
        if ( consentInformation.isConsentFormAvailable() )
        {
            loadForm( consentInformation, activity );
        }
        else
        {
            LogUtils.d( LOG_TAG, "consent form is unavailable, consent status " +
                                 consentInformation.getConsentStatus() );
            activity.updateAdVisibility();
        }
    }

    /**
     * only load consent form. if error occurs, do not show ads.
     */
    private static void loadForm( @NonNull final ConsentInformation consentInformation,
                                  @NonNull final CoziBaseActivity activity )
    {
        LogUtils.d( LOG_TAG, "entering loadForm" );
        // The load is posted to the UI thread. Its success callback chains into showForm, and a
        // load failure ends the flow.
        activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                UserMessagingPlatform
                        .loadConsentForm( activity,
                                          new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
                                          {
                                              @Override
                                              public void onConsentFormLoadSuccess(
                                                      ConsentForm consentForm )
                                              {
                                                  showForm( consentForm,
                                                            consentInformation,
                                                            activity );
                                              }
                                          },
                                          new UserMessagingPlatform.OnConsentFormLoadFailureListener()
                                          {
                                              @Override
                                              public void onConsentFormLoadFailure(
                                                      FormError formError )
                                              {
                                                  LogUtils.d( LOG_TAG,
                                                              "consent form load failure " + formError.getMessage() );
                                                  // A load failure also ends the repeat loop started
                                                  // from the dismissal listener in showForm.
                                                  activity.updateAdVisibility();
                                              }
                                          } );
            }
        } );
    }

    /**
     * if consent is required, fire GDPR dialog.
     */
    private static void showForm( @NonNull final ConsentForm consentForm,
                                  @NonNull final ConsentInformation consentInformation,
                                  @NonNull final CoziBaseActivity activity )
    {
        LogUtils.d( LOG_TAG, "entering showForm" );
        // Only REQUIRED shows the form; any other status ends the flow.
        if ( consentInformation.getConsentStatus()
             == ConsentInformation.ConsentStatus.REQUIRED )
        {
            // The form is shown on this activity; the dismissal listener below decides whether to
            // load it again.
            consentForm.show( activity,
                              new ConsentForm.OnConsentFormDismissedListener()
                              {
                                  @Override
                                  public void onConsentFormDismissed(
                                          @Nullable FormError formError )
                                  {
                                      LogUtils.d( LOG_TAG,
                                                  "consent form is dismissed with error " + ( formError != null ? formError.getMessage() : "null" ) );
                                      // After dismissal a fresh form is loaded and the status is
                                      // checked again, so the form reappears until consent is no
                                      // longer REQUIRED. An error ends the flow instead.
                                      if ( formError != null )
                                      {
                                          activity.updateAdVisibility();
                                      }
                                      else
                                      {
                                          loadForm( consentInformation, activity );
                                      }
                                  }
                              } );
        }
        else
        {
            LogUtils.d( LOG_TAG, "consent status is " +
                                 consentInformation.getConsentStatus() + ", do not show" );
            // This is the normal exit of the repeat loop once the user's choice moves the status
            // away from REQUIRED.
            activity.updateAdVisibility();
        }
    }

    /**
     * if user agree to make ads personalized, set the flag to control admob behavior on ccpa.
     *
     * @param choice user's choice
     */
    public static void settingCCPAFlag( String choice, Context context )
    {
        // Writes to the app's default SharedPreferences under "gad_rdp". The value is 0 when
        // choice contains "true" anywhere, and 1 otherwise, for example for "false" or an empty
        // string. A null choice throws NullPointerException.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences( context );
        if ( choice.contains( "true" ) )
        {
            LogUtils.d( LOG_TAG, "User clicks 'ok' option" );
            prefs.edit().putInt( "gad_rdp", 0 ).apply();
        }
        else
        {
            LogUtils.d( LOG_TAG, "User clicks 'opt-out' option" );
            prefs.edit().putInt( "gad_rdp", 1 ).apply();
        }
    }

}
