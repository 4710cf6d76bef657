/*
 * Fetches and caches whether the device is in the EU, as an EULocation model, through a single
 * shared provider instance. refresh sends a Volley GET, stores the parsed answer in
 * TransactionCache as the EU_LOCATION_CHECK resource and broadcasts an update. On failure it
 * broadcasts a load error carrying the HTTP status. refreshIfNecessary decides from the
 * last-update time and the cache's loaded flag whether a new request is due.
 */
package com.cyrazo.android.data;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.newmodel.EULocation;
import com.cyrazo.data.model.Model;
import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;

public class EULocationStatusProvider extends DataProvider {
    private final static String REQUEST_TAG = "LOCATION_REQUEST_TAG";

    private static EULocationStatusProvider sInstance;
    private RequestQueue mRequestQueue;


    /**
     * Lazily creates the instance on first use; later calls ignore their context and return the
     * same object.
     */
    public static EULocationStatusProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EULocationStatusProvider(context);
        }
        return sInstance;
    }

    private EULocationStatusProvider(Context context) {
        super(context);

        // Uses the application context so the queue does not hold on to whichever activity first
        // created the provider.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Replaces the object that later getInstance calls return.
     */
    public static void setInstance(EULocationStatusProvider newInstance) {
        sInstance = newInstance;
    }

    public EULocation getStatus() {
        return getModel(ResourceState.CoziDataType.EU_LOCATION_CHECK, EULocation.class);
    }

    public void clearStatus() {
        clear(ResourceState.CoziDataType.EU_LOCATION_CHECK);
    }

    public void refresh() {
        LogUtils.d(mContext, "DataProvider", "refresh: dataType: [" + ResourceState.CoziDataType.EU_LOCATION_CHECK + "]");

        // The timestamp is recorded when the request is sent, not when it succeeds, so a failed
        // call still delays the next time-based refresh.
        setLastUpdate(ResourceState.CoziDataType.EU_LOCATION_CHECK, System.currentTimeMillis());
        // The app's services override (a test or debug server) answers the check too.
        String overrideHost = PreferencesUtils.getString(mContext, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE, "");
        // An empty override selects the default host; otherwise the override string is prefixed as
        // given, so it must end where "TestGeolocation" can be appended.
        String url = (overrideHost.isEmpty() ? "https://geolocation-api.example/" : overrideHost) + "TestGeolocation";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResourceState.CoziDataType dataType = ResourceState.CoziDataType.EU_LOCATION_CHECK;
                TransactionCache mTransactionCache = TransactionCache.getInstance(mContext);

                LogUtils.d(mContext, "EU Location response: ", response);
                EULocation euLocation = Model.parseObject(response, EULocation.class);

                // The parsed model's id becomes the resource key, and its re-serialized JSON is
                // what the cache stores.
                ResourceState locationResourceState = new ResourceState(euLocation.getId());
                locationResourceState.setDataType(ResourceState.CoziDataType.EU_LOCATION_CHECK);
                locationResourceState.setJson(euLocation.getJSONString());
                locationResourceState.setChangeType(ResourceState.ChangeType.NONE);
                mTransactionCache.updateResource(locationResourceState);
                // Marking the type as loaded stops the first condition in refreshIfNecessary from
                // firing again.
                mTransactionCache.setHasLoadedData(dataType, true);
                Intent intent = new Intent();
                intent.setAction("com.cyrazo.android.actions.ACTION_IS_IN_EU_UPDATED");
                CoziRestService.filterBroadcast(mContext, intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Notify dependent module about error
                int statusCode = 599;
                // 599 is used when Volley gives no HTTP response, such as a timeout or a lost
                // connection, so listeners always receive some status code.
                if (null != error && null != error.networkResponse)
                    statusCode = error.networkResponse.statusCode;

                Intent updateIntent = new Intent();
                updateIntent.setAction("com.cyrazo.android.actions.LOAD_ERROR");
                updateIntent.putExtra("dataType",
                        ResourceState.CoziDataType.EU_LOCATION_CHECK.toString());
                updateIntent.putExtra("statusCode", statusCode);
                CoziRestService.filterBroadcast(mContext, updateIntent);
            }
        });
        // The tag groups this provider's requests in the queue, so they can be found or cancelled
        // together.
        stringRequest.setTag(REQUEST_TAG);
        mRequestQueue.add(stringRequest);
    }


    @Override
    protected void refreshIfNecessary(ResourceState.CoziDataType dataType, boolean dataAvailable) {
        TransactionCache mTransactionCache = TransactionCache.getInstance(mContext);

        long lastUpdate = getLastUpdate(dataType);

        // Refreshes if any one of these holds: nothing has loaded yet and NULL_REFRESH_FREQUENCY
        // has passed; a forced refresh is requested; the type's normal refresh interval has
        // passed; or no data is available and NULL_REFRESH_FREQUENCY has passed. For example, with
        // an interval of one hour and a last update two hours ago, the third test alone triggers
        // refresh.
        if ((!mTransactionCache.hasLoadedData(dataType) && lastUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis()) ||
                forceRefresh() ||
                (lastUpdate + getRefreshFrequency(dataType)) < System.currentTimeMillis() ||
                (!dataAvailable && (lastUpdate + NULL_REFRESH_FREQUENCY) < System.currentTimeMillis())) {
            refresh();
        }
    }
}
