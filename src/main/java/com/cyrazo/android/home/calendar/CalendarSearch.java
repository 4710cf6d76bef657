/*
 * Lets the user search calendar items through a server endpoint, lists the hits and opens a tapped
 * hit in EditCalendarItemActivity. A search arrives as an ACTION_SEARCH intent, either at launch
 * or through onNewIntent. handleIntent cancels the previous request, and doSearch queues a Volley
 * StringRequest whose callbacks fill the adapter and switch among the results, empty and error
 * views. mLastRequestTag links doSearch to the cancels in handleIntent and onStop. mRestoreQuery
 * and mExecuteSearch carry a saved query from onCreate to onCreateOptionsMenu, the first point
 * where the SearchView exists.
 */
package com.cyrazo.android.home.calendar;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.home.calendar.EditCalendarItemActivity;
import com.cyrazo.android.data.rest.HeadersInterceptor;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.home.calendar.threeday.CalendarSearchRecyclerViewAdapter;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.model.CalendarSearchResponse;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarSearch extends CoziBaseActivity implements CalendarSearchRecyclerViewAdapter.OnCalendarSearchIteraction {

    /**
     * Bundle key for whether the restored query text was the one last searched, and so should be
     * submitted again.
     */
    private static final String EXTRA_EXECUTE_SEARCH = "extraExecuteSearch";
    private final int mColumnCount = 1;
    private RequestQueue mRequestQueue;
    private String mLastQuery;
    /**
     * Tag of the newest request; it is the query text itself, so cancelAll drops every queued
     * request for that same text.
     */
    private String mLastRequestTag;
    private CalendarSearchRecyclerViewAdapter mAdapter;
    /**
     * Query saved before recreation, held until onCreateOptionsMenu can put it into the
     * SearchView.
     */
    private String mRestoreQuery;
    private SearchView mSearchView;
    private boolean mExecuteSearch = false;
    private SwipeRefreshLayout mSwipeContainer;
    private RecyclerView mRecyclerView;

    public CalendarSearch() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up, R.layout.activity_calendar_search);
        setupActionBar(ActionBarManager.ActionBarType.UP);
        setActionBarTitle(getString(R.string.search), false);

        mSwipeContainer = findViewById(R.id.swiperefresh);
        // Pull-to-refresh is off; the container's spinner only serves as a loading indicator
        // driven through setRefreshing.
        mSwipeContainer.setEnabled(false);
        mRecyclerView = mSwipeContainer.findViewById(R.id.list);
        Context context = mRecyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new CalendarSearchRecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
        // One request queue per activity instance; every tag-based cancel below goes through it.
        mRequestQueue = Volley.newRequestQueue(this);
        // A launch intent that is a search runs once the views and the request queue are bound.
        handleIntent(getIntent());

        // The saved query is only stored here because the SearchView is created later, in
        // onCreateOptionsMenu. The execute flag is read only when a query was saved.
        if (null != savedInstanceState) {
            if (null != savedInstanceState.getString("query")) {
                mRestoreQuery = savedInstanceState.getString("query");
                mExecuteSearch = savedInstanceState.getBoolean(EXTRA_EXECUTE_SEARCH, false);
            }
        }

    }

    @Override
    public void setReloading(boolean isReloading) {
        // Ending a reload also stops the spinner; starting one leaves the spinner to doSearch.
        super.setReloading(isReloading);
        if (false == isReloading) {
            mSwipeContainer.setRefreshing(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Other intent actions are ignored. The previous request is cancelled before the query is
     * checked, so a blank search still stops a running one without starting another.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (null != mLastRequestTag) {
                mRequestQueue.cancelAll(mLastRequestTag);
            }
            final String query = intent.getStringExtra(SearchManager.QUERY);
            if (!StringUtils.isNullOrEmptyOrWhitespace(query)) {
                doSearch(query);
            }
        }
    }

    /**
     * Remembers the query for onSaveInstanceState, queues the request and shows the spinner. The
     * callbacks arrive later on the main thread and turn the spinner off.
     */
    private void doSearch(final String query) {
        mLastQuery = query;
        String url = RestCaller.REST_CALLER.getCalendarSearchUrl(this, query);
        LogUtils.d("CalendarSearch", "url for calendar search: " + url);
        StringRequest jsonRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                LogUtils.d(CalendarSearch.this, "Search results", response);
                // The adapter takes the query with the parsed response and supplies the day index
                // to scroll to. Its item count then picks the view: a response with no items shows
                // the empty view.
                final CalendarSearchResponse searchResp = Model.parseObject(response, CalendarSearchResponse.class);
                mAdapter.setSearchResponse(query, searchResp);
                mSwipeContainer.setRefreshing(false);
                mRecyclerView.scrollToPosition(mAdapter.getSelectedDayIndex());
                if (0 == mAdapter.getItemCount()) {
                    showEmptyView();
                } else {
                    showResultsView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                TextView errorView = findViewById(R.id.error_view);
                // A 404 reply gets the index-not-ready message; any other status, or no reply at
                // all such as a timeout, gets the generic error.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    errorView.setText(R.string.search_error_index_not_ready);
                }
                else {
                    errorView.setText(R.string.search_error);
                }
                showErrorView();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default empty header map, so the API key is the only header
                // this request sets.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-COZI-APIKEY", HeadersInterceptor.Companion.getApiKey());
                return headers;
            }
        };
        jsonRequest.setTag(query);
        // Each attempt waits up to 10000 ms; the retry count and backoff use Volley's defaults.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mLastRequestTag = query;

        mRequestQueue.add(jsonRequest);
        mSwipeContainer.setRefreshing(true);
    }

    /**
     * These three helpers each leave exactly one of the empty view, error view and result list
     * visible.
     */
    private void showEmptyView() {
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        mSwipeContainer.setVisibility(View.GONE);
        findViewById(R.id.error_view).setVisibility(View.GONE);
    }

    private void showErrorView() {
        mSwipeContainer.setRefreshing(false);
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        mSwipeContainer.setVisibility(View.GONE);
    }

    private void showResultsView() {
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        mSwipeContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.error_view).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Cancelling by tag keeps the callbacks from touching a stopped screen, because Volley
        // does not deliver responses for cancelled requests.
        if (null != mLastRequestTag) {
            mRequestQueue.cancelAll(mLastRequestTag);
            mSwipeContainer.setRefreshing(false);
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Only non-blank text is saved. The flag is true only when the text equals the last
        // searched query: after searching "dentist" and then typing "dent", "dent" is restored
        // without being run.
        CharSequence currentQuery = mSearchView.getQuery();
        if (null != currentQuery && !StringUtils.isNullOrEmptyOrWhitespace(currentQuery.toString())) {
            String query = currentQuery.toString();
            outState.putString("query", query);
            outState.putBoolean(EXTRA_EXECUTE_SEARCH, query.equals(mLastQuery));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_search_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        // Expanding the field at once opens the screen with the search box active.
        mSearchView.setIconified(false);
        // A restored query is applied once and then cleared, so a later menu rebuild does not
        // reapply it; with the flag set, setQuery also submits it.
        if (null != mRestoreQuery) {
            mSearchView.setQuery(mRestoreQuery, mExecuteSearch);
            mRestoreQuery = null;
            mExecuteSearch = false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code used when viewing a calendar item
        if (3 == requestCode) {
            // Returning from a viewed item gives focus to the container view.
            findViewById(R.id.container).requestFocus();
        }
    }

    @Override
    public void viewCalendarItem(final String calendarItemJson, final Date date) {
        // The extras carry the hit's JSON, its date keyed by Day's class name and the agenda view
        // ordinal. Request code 3 matches the check in onActivityResult.
        Intent viewIntent = new Intent(this, EditCalendarItemActivity.class);
        viewIntent.putExtra("calendarItemJson", calendarItemJson);
        viewIntent.putExtra(Day.class.getName(), date);
        viewIntent.putExtra("mSelectedCalView", CalendarActivity.SelectedCalViewEnum.AGENDA_VIEW.ordinal());
        startActivityForResult(viewIntent, 3);

    }

    @Override
    protected void updateErrorDialogDismissed() {

    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // An empty array, so this screen names no data types to the base activity.
        return new ResourceState.CoziDataType[0];
    }

    @Override
    public void checkForErrors() {

    }
}
