/*
 * Gates the app's screens on required account data. requiredAccountDataLoaded asks each provider
 * for its data, which makes them start loading, and sets a static flag once the client
 * configuration and a non-empty person list are present. Other activities call
 * verifyRequiredAccountDataLoaded, and while the flag is false they are replaced by
 * LoadingActivity, which carries the caller's class and extras. LoadingActivity polls in a
 * background task and rechecks on each data update, and startActivityIfLoaded launches the saved
 * class, or TodayActivity by default. onSignout clears the flag so the next check queries the
 * providers again.
 */
package com.cyrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.AgendaEmailSettingsProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ClientStatusProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.data.model.AccountPerson;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.LogUtils;

import java.util.List;

/**
 *
 * Activity that loads all the data required to get going
 *  
 */
public class LoadingActivity extends CoziBaseActivity
{
    public static final String CLASS_TO_START = "class_to_start";
    public static final String CLASS_TO_START_EXTRAS = "class_to_start_extras";
    private static final String TAG = "Loading";
    /**
     * Shared by all instances and set to true only in requiredAccountDataLoaded; once true, later
     * checks skip the provider requests entirely.
     */
    private static boolean sRequiredAccountDataLoaded;
    private Class<?> mClassToStart = null;
    private Bundle mClassToStartExtras = null;
    /**
     * Guards startActivityIfLoaded so the target is launched at most once, even if the wait task
     * and dataUpdated both find the data loaded.
     */
    private boolean mIsFinished = false;
    private AsyncTask<Void, Void, Boolean> mWaitTask = null;
    

    /** This can be more interesting. For now, if any data isn't loaded, just assume all isn't */
    public static boolean isRequiredAccountDataLoaded()
    {
        return sRequiredAccountDataLoaded;
    }
    
    /** This can be more interesting. For now, if any data isn't loaded, just assume all isn't
     * <br>If this fails and restartIfNotLoaded is set, then the activity is restarted with a
     * loading activity that is given the class to start after the data is loaded  
     */
    public static boolean verifyRequiredAccountDataLoaded(CoziBaseActivity activity, boolean restartIfNotLoaded)
    {
        boolean safeToContinue = requiredAccountDataLoaded(activity);
        
        if (!safeToContinue && restartIfNotLoaded)
        {
            // The caller's own class and extras travel in the intent so LoadingActivity can
            // relaunch it unchanged, and finishing the caller keeps it off the back stack.
            Intent i = new Intent(activity, LoadingActivity.class);
            i.putExtra(CLASS_TO_START, activity.getClass());
            i.putExtra(CLASS_TO_START_EXTRAS, activity.getIntent().getExtras());
            activity.startActivity(i);
            activity.finish();            
        }

        return safeToContinue;
    }


    public static boolean verifyRequiredAccountDataLoaded(CoziBaseActivity activity)
    {
        // Always restarts through LoadingActivity when the data is missing.
        return verifyRequiredAccountDataLoaded(activity, true);
    }


    /**
     * Called upon signout  
     */
    public static void onSignout()
    {
        // Forces the next check to request data from the providers again and wait for it.
        sRequiredAccountDataLoaded = false;
    }


    /** This can be more interesting. For now, if any data isn't loaded, just assume all isn't */
    private static boolean requiredAccountDataLoaded(Context context)
    {
        if (!sRequiredAccountDataLoaded)
        {
            // Requesting the data makes the providers start loading it
            ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(context);
            configProvider.getClientConfigurationAndRefresh();
            AgendaEmailSettingsProvider.getInstance(context).getAgendaEmailSettings();
            List<AccountPerson> persons = AccountPersonProvider.getInstance(context).getAccountPersons();
            SubscriptionProvider.getInstance(context).getSubscriptionOffering();
            ClientStatusProvider.getInstance(context).getStatus();

            // Only the configuration and the person list decide the result; the other requests
            // just start loading. A null or empty person list keeps the flag false, so an account
            // with zero persons waits here.
            if (configProvider.getClientConfiguration() == null)
            {
                LogUtils.d(TAG, "Waiting for Config");
            }
            else if (persons == null || persons.size() <= 0)
            {
                LogUtils.d(TAG, "Waiting for Persons");
            }
            else
            {
                sRequiredAccountDataLoaded = true;
            }
        }

        return sRequiredAccountDataLoaded;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Reset before anything else so a fresh instance can launch its target.
        mIsFinished = false;
        super.onCreate(savedInstanceState);

        // On failed authentication it returns before reading extras or starting the wait task, so
        // nothing is launched from here.
        if (!ActivityUtils.verifyAuthentication(this, null, null))
        {
            return;
        }

        setContentView(R.layout.loading, R.layout.loading_content);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // These keys are the ones written by verifyRequiredAccountDataLoaded; with no extras
            // the default TodayActivity is used.
            mClassToStart = (Class<?>) extras.getSerializable(CLASS_TO_START);
            mClassToStartExtras = (Bundle) extras.get(CLASS_TO_START_EXTRAS);
        }

        // If the data is already loaded the target starts at once and no wait task is created.
        if (!startActivityIfLoaded())
        {
            mWaitTask = new WaitForAccountDataTask().execute();
        }
    }


    @Override
    protected void onDestroy()
    {
        if (mWaitTask != null)
        {
            // Cancelling makes the polling loop return false at its next check or interrupts the
            // sleep; onPostExecute then only logs.
            mWaitTask.cancel(true);
            mWaitTask = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed()
    {
        // Do nothing -- we aren't ready for home yet
        requiredAccountDataLoaded(this);
    }

    private class WaitForAccountDataTask extends AsyncTask<Void, Void, Boolean>
    {        
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // Checks every 250 ms until loaded or cancelled, so four failed checks take about
                // a second.
                while (!requiredAccountDataLoaded(null))
                {
                    Thread.sleep(250);

                    if (isCancelled())
                    {
                        return false;
                    }
                }
            }
            catch (InterruptedException e)
            {
                return false;
            }
            catch (Exception e)
            {
                // Any other failure ends the wait with false; after that only dataUpdated can
                // still move the activity on.
                LogUtils.d(getApplicationContext(), TAG, "Account data not loaded", e);
                return false;
            }
            
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean params)
        {
            if (params == false)
            {
                LogUtils.d(TAG, "onPostExecute() Interrupted, Account data not loaded");
            }
            else
            {
                // Runs on the UI thread and repeats the check with this activity as context before
                // launching.
                startActivityIfLoaded();
            }
        }
    }    
    
    
    private boolean startActivityIfLoaded()
    {        
        if (requiredAccountDataLoaded(this))
        {
            // Do the callback to the activity that was originally going to be called
            if (!mIsFinished)
            {
                mIsFinished = true;
                
                // With no requested class the user lands on TodayActivity; a requested class
                // replaces it and keeps its original intent extras.
                Intent intent = new Intent(this, TodayActivity.class);
                if (mClassToStart != null)
                {
                    intent = new Intent(this, mClassToStart);
                    if (mClassToStartExtras != null)
                    {
                        intent.putExtras(mClassToStartExtras);
                    }
                }

                startActivity(intent);

                // Finishing removes the loading screen so back does not return to it.
                finish();
            }
            
            return true;
        }
        
        return false;
    }

    
    @Override
    public ResourceState.CoziDataType[] getDataTypes()
    {
        return new ResourceState.CoziDataType[] {
                ResourceState.CoziDataType.ACCOUNT_INFO,
                ResourceState.CoziDataType.ACCOUNT_PERSON,
                ResourceState.CoziDataType.CLIENT_CONFIGURATION,
                ResourceState.CoziDataType.SUBSCRIPTION_OFFERING };
    }
    

    @Override
    public void dataUpdated(ResourceState.CoziDataType updatedType, Intent intent)
    {
        super.dataUpdated(updatedType, intent);

        // Each data update reruns the check, so the activity can proceed before the next poll.
        startActivityIfLoaded();
    }

    /**
     * Both hooks are overridden to do nothing on this screen.
     */
    @Override
    public void checkForErrors()
    {
    }

    @Override
    protected void updateErrorDialogDismissed()
    {
    }
}
