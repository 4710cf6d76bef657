/*
 * An EditText that debounces typing and passes the settled text to a FilterableActivity. Each text
 * change records a timestamp and posts a check 500 ms later. That check runs the filter only if no
 * newer change came in meanwhile, and only if the text differs from mCurrentFilter or a forced
 * update is pending. preprocessFilter is a static helper that lowercases a query and splits it
 * into words.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cyrazo.androidfree.util.LogUtils;

import java.util.Locale;

public class FilterEditText extends EditText {
    private static final String LOG_TAG = "FilterEditText";
    
    /**
     * Debounce delay in milliseconds, used both as the post delay and as the quiet period to
     * check.
     */
    private static final int FILTER_DELAY = 500;
    
    public interface FilterableActivity {
        void doFilter(String filter);
    }
    
    /**
     * Example: "Bob's  Party-2" becomes "bob's  party-2" and splits into ["bob's", "party", "2"].
     * A leading separator gives an empty first word, so " hi" gives ["", "hi"], and null gives
     * [""].
     */
    public static String[] preprocessFilter(String mixedCaseFilterWithSpaces) {
        final String[] ret;
        if (mixedCaseFilterWithSpaces != null) {
            String processedFilter = mixedCaseFilterWithSpaces;
            // Locale.US keeps lowercasing the same on every device locale, such as a Turkish one.
            processedFilter = processedFilter.toLowerCase(Locale.US);
            ret = processedFilter.split("[^a-z0-9']+");
        } else {
            ret = new String[] {""};
        }
        
        return ret;
    }
    
    private FilterableActivity mFilterableActivity = null;
    
    private String mCurrentFilter = "";
    /**
     * Time of the latest text change in milliseconds; each posted check compares itself against
     * it.
     */
    private Long mLastScheduledUpdate = 0L;
    /**
     * Set by setCurrentFilter so the next settled check calls doFilter even if the text is
     * unchanged.
     */
    private boolean mForceNextUpdate = false;
    
    
    public FilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                scheduleUpdate(editable.toString());
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }
            
            private void scheduleUpdate(final String updatedFilter) {
                synchronized (mLastScheduledUpdate) {
                    mLastScheduledUpdate = Long.valueOf(System.currentTimeMillis());
                }
                LogUtils.d(LOG_TAG, "update scheduled at " + String.valueOf(mLastScheduledUpdate));
                
                // A Handler made with no arguments posts to the current thread's looper, which is
                // the thread that delivers the text changes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        final long scheduledUpdate;
                        synchronized (mLastScheduledUpdate) {
                            scheduledUpdate = mLastScheduledUpdate;
                        }
                        // Example: with changes at t=0 and t=300, the check from t=0 runs at 500
                        // and sees 300+500 > 500, so it is ignored; the check from t=300 runs at
                        // 800 and passes.
                        if (scheduledUpdate + FILTER_DELAY <= System.currentTimeMillis()) {
                            LogUtils.d(LOG_TAG, "update performed at " + String.valueOf(scheduledUpdate));
                            // updatedFilter was captured at the latest change, since no newer one
                            // arrived, so it matches the current text.
                            if (!updatedFilter.equals(mCurrentFilter) || mForceNextUpdate) {
                                mForceNextUpdate = false;
                                mCurrentFilter = updatedFilter;
                                
                                if (mFilterableActivity != null) {
                                    mFilterableActivity.doFilter(mCurrentFilter);
                                }
                            }
                        } else {
                            LogUtils.d(LOG_TAG, "update ignored at " + String.valueOf(scheduledUpdate));
                        }
                    }
                }, FILTER_DELAY);
            }
        });
    }
    
    public void setFilterableActivity(FilterableActivity filterableActivity) {
        mFilterableActivity = filterableActivity;
    }
    
    public void setCurrentFilter(String newFilter) {
        // setText fires the watcher and schedules a check. Because mCurrentFilter already equals
        // newFilter, only the force flag, set well before the check runs, makes that check call
        // doFilter.
        setText(newFilter);
        mCurrentFilter = newFilter;
        mForceNextUpdate = true;
    }
    
    public String getCurrentFilter() {
        return mCurrentFilter;
    }
    
    public void clear() {
        // Clearing re-runs the filter with an empty string once the delay passes.
        setCurrentFilter("");
    }
}
