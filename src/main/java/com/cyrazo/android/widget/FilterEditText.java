package com.cyrazo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cyrazo.data.util.LogUtils;

import java.util.Locale;

/**
 * Edit text that filters and de-bounces input.
 */
public class FilterEditText extends AppCompatEditText {
    // Used for debug logging
    private static final String LOG_TAG = "FilterEditText";

    // milliseconds to wait before performing an actual filter after user input
    private static final int FILTER_DELAY = 500;



    // Callback for the activities that receive the filter
    public interface FilterableActivity {
        void doFilter(String filterBy);
    }

    private FilterableActivity mFilterableActivity = null;

    private String mCurrentFilter = "";

    // Timestamp for the last time text change is detected
    private Long mLastScheduledUpdate = 0L;

    // Set to true when setCurrentFilter is called:
    // Lets the next performed update call the callback even if the filter is unchanged.
    // This will be reset to false after the update is performed.
    private boolean mForceNextUpdate = false;

    public FilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        addTextChangedListener(
            new TextWatcher() {
                /**
                 * De-bounce text updates based on timestamps. Every text change schedules a
                 * check FILTER_DELAY milliseconds later; the filter is performed only if no
                 * newer text change was recorded in the meantime.
                 *
                 * @param filter The filter string to call the callback function.
                 */
                private void scheduleUpdate(final String filter) {
                    // Schedule an update for every text change
                    synchronized (mLastScheduledUpdate) {
                        mLastScheduledUpdate = System.currentTimeMillis();
                    }
                    LogUtils.d(LOG_TAG, "update scheduled at " + mLastScheduledUpdate);
                    // Handler binds to the calling thread's looper, so the delayed check runs on
                    // the same thread as the text change.
                    Handler handler = new Handler();
                    handler.postDelayed(
                            new Runnable() {
                                /**
                                 * The runnable update function to do the actual update if
                                 * FILTER_DELAY milliseconds have passed.
                                 */
                                @Override
                                public void run() {
                                    // Exit if we have another update coming up
                                    long lastTimeStamp;
                                    synchronized (mLastScheduledUpdate) {
                                        lastTimeStamp = mLastScheduledUpdate;
                                    }
                                    // A newer change within FILTER_DELAY supersedes this one.
                                    // Example: changes at 0 and 300 ms; the check at 500 sees 300
                                    // + 500 > 500 and exits, the check at 800 runs.
                                    if (lastTimeStamp + FILTER_DELAY > System.currentTimeMillis()) {
                                        LogUtils.d(LOG_TAG, "update ignored at " + lastTimeStamp);
                                        return;
                                    }

                                    LogUtils.d(LOG_TAG, "update performed at " + lastTimeStamp);
                                    // Unchanged text triggers the callback only when
                                    // setCurrentFilter forced it.
                                    if (!filter.equals(mCurrentFilter) || mForceNextUpdate) {
                                        mForceNextUpdate = false;
                                        mCurrentFilter = filter;

                                        if (mFilterableActivity != null) {
                                            mFilterableActivity.doFilter(mCurrentFilter);
                                        }
                                    }
                                }
                            },
                            FILTER_DELAY);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String filter = editable.toString();
                    scheduleUpdate(filter);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            }
        );
    }

    // Generic function to process a passed in filter lowercasing and splitting it apart
    //  by all the alphanumeric chunks
    public static String[] preprocessFilter(String filterBy) {
        String[] split;

        if (filterBy != null) {
            filterBy = filterBy.toLowerCase(Locale.US);
            // Split on anything but alphanumerics and apostrophes
            split = filterBy.split("[^a-z0-9']+");
        }
        else {
            split = new String[] { "" };
        }

        return split;
    }

    /**
     * Sets the activity interface for the filter callback.
     *
     * @param filterableActivity Activity that implements the FilterableActivity interface
     *                           that FilterEditText will use as callback.
     */
    public void setFilterableActivity(FilterableActivity filterableActivity) {
        mFilterableActivity = filterableActivity;
    }

    /**
     * Sets the current filter string for this EditText.  This will be the filter string passed to
     * the callback.  Calling this function makes the next performed update call the callback
     * even if the filter string did not change.
     *
     * @param curFilter The filter string to set the edit text to.
     */
    public void setCurrentFilter(String curFilter) {
        // setText fires the watcher, so a debounced update follows; the force flag makes it reach
        // the callback even though mCurrentFilter already matches.
        setText(curFilter);
        mCurrentFilter = curFilter;
        mForceNextUpdate = true;
    }

    public String getCurrentFilter() {
        return mCurrentFilter;
    }

    public void clear() {
        setCurrentFilter("");
    }
}
