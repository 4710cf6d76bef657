/*
 * On Done it checks the typed address and sends one Volley GET to the lookup URL with the address
 * appended. On a JSON reply with an id and a name, it builds the subscription, hands it to
 * SubscribeICalProvider and finishes. Every failure (no lookup URL, empty input, network error or
 * bad JSON) only shows the error text and keeps the screen open.
 */
package com.cyrazo.android.activity.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.SubscribeICalProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.SubscribeICal;
import com.cyrazo.data.repository.cache.ResourceState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Subscribes the family calendar to an internet (iCal) calendar: the server looks up the calendar
 * at the address (given in the "url" extra or typed in), then the subscription is saved with the
 * whole family as its attendees.
 */
public class CalendarIntegrationAddICal extends CoziBaseActivity {

    private EditText mUrl;
    private TextView mError;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_integration_add_ical, R.layout.calendar_integration_add_ical_content, R.layout.done_toolbar);
        setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(getString(R.string.header_internet_calendars), false);
        mUrl = findViewById(R.id.ical_url);
        mError = findViewById(R.id.ical_error);
        mUrl.setText(getIntent().getStringExtra("url"));
        // One queue per screen instance; Volley delivers responses on the main thread, where the
        // views are touched.
        mRequestQueue = Volley.newRequestQueue(this);
        findViewById(R.id.confirm).setOnClickListener(this::buttonDone);
    }

    public void buttonDone(View v) {
        String loadUrl = RestCaller.REST_CALLER.getSubscribeICalLoadUrL(this);
        String url = mUrl.getText().toString().trim();
        // The input is checked after trimming, so an address of only spaces counts as empty.
        if (loadUrl == null || url.isEmpty()) {
            mError.setVisibility(View.VISIBLE);
            return;
        }
        mError.setVisibility(View.GONE);
        setWindowShade(true);
        // Uri.encode escapes the address so that its own ? and & characters cannot break the
        // lookup query. The lookup URL must already carry a query, because the address is appended
        // after an &.
        mRequestQueue.add(new StringRequest(loadUrl + "&url=" + Uri.encode(url), response -> {
            // The shade raised before queuing is lowered on both the success path and the error
            // path.
            setWindowShade(false);
            try {
                JSONObject calendar = new JSONObject(response);
                // getString throws JSONException when id or name is missing, which shows the error
                // the same way as an unparseable reply.
                subscribe(calendar.getString("id"), calendar.getString("name"));
            } catch (JSONException e) {
                mError.setVisibility(View.VISIBLE);
            }
        }, error -> {
            setWindowShade(false);
            mError.setVisibility(View.VISIBLE);
        }));
    }

    private void subscribe(String calendarId, String name) {
        SubscribeICal subscription = SubscribeICal.getNewSubscribeICal(calendarId, name);
        List<HouseholdMember> members = AccountPersonProvider.getInstance(this).getMembers(false);
        // Every member from getMembers(false) becomes an attendee by id; for example, three
        // members give a three-entry array in list order.
        subscription.mAttendees = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            subscription.mAttendees[i] = members.get(i).getId();
        }
        SubscribeICalProvider.getInstance(this).subscribeToIcal(subscription);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void checkForErrors() {
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return null;
    }

    @Override
    protected void updateErrorDialogDismissed() {
    }

    @Override
    protected int[] getButtonsToCobrand() {
        return new int[]{R.id.confirm};
    }
}
