package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.Intent;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.service.CoziRestService;
import com.cyrazo.androidfree.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The DataProvider is a base class for all the DataProvider classes.
 */
public abstract class DataProvider {
    /**
     * Tag used for every log line written by this class and its subclasses.
     */
    protected static final String LOG_TAG = "DataProvider";
    /**
     * Per-type overrides of the refresh interval; any type not listed here falls back to
     * DEFAULT_REFRESH_FREQUENCY.
     */
    private static Map<CoziDataType, Long> REFRESH_FREQUENCIES = new HashMap<CoziDataType, Long>();
    protected static long DEFAULT_REFRESH_FREQUENCY = 10 * 60 * 1000; // 10 minutes
    /**
     * Shorter retry interval used when nothing has loaded yet, so empty data is re-requested
     * sooner than loaded data.
     */
    protected static long NULL_REFRESH_FREQUENCY = 10 * 1000; // 10 seconds
    protected static long CURATED_RECIPE_REFRESH_FREQUENCY = 60 * 60 * 1000; // 60 minutes

    /**
     * Last refresh request time per data type, kept per provider instance and in memory only; a
     * missing entry reads as 0, which makes the first check always stale.
     */
    private final Map<CoziDataType, Long> mLastUpdates = new HashMap<CoziDataType, Long>();
    protected final Context mContext;

    static { // Initialize overrides
        REFRESH_FREQUENCIES.put(CoziDataType.SUBSCRIPTION, DEFAULT_REFRESH_FREQUENCY);
        REFRESH_FREQUENCIES.put(CoziDataType.SUBSCRIPTION_OFFERING, DEFAULT_REFRESH_FREQUENCY);
        REFRESH_FREQUENCIES.put(CoziDataType.CURATED_RECIPE, CURATED_RECIPE_REFRESH_FREQUENCY);
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton
     * providers do not hold on to an activity. A null context is allowed for subclasses built
     * without one, but any cache or service call will then fail.
     */
    protected DataProvider(Context c) {
        if (c != null) {
            mContext = c.getApplicationContext();
        } else {
            mContext = null;
        }
    }

    /**
     * Refresh if necessary.
     *
     * @param dataType      the data type
     * @param dataAvailable if data is available
     */
    protected void refreshIfNecessary(CoziDataType dataType, boolean dataAvailable) {
        // The data was stored in the TransactionCache, see if we need to refresh it.
        TransactionCache cache = TransactionCache.getInstance(mContext);
        long lastUpdate = getLastUpdate(dataType);
        // Refreshes when any of these holds: nothing loaded yet and 10 s have passed, a subclass
        // forces it, the type's interval has passed, or the caller found no data and 10 s have
        // passed. Example: with last update at t and the default interval, loaded data refreshes
        // after t+600000 ms and missing data after t+10000 ms.
        if ((!cache.hasLoadedData(dataType) && lastUpdate + NULL_REFRESH_FREQUENCY < System
                .currentTimeMillis()) ||
                forceRefresh() ||
                (lastUpdate + getRefreshFrequency(dataType) < System.currentTimeMillis()) ||
                (!dataAvailable && lastUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis
                        ())) {
            // refresh records the new timestamp before starting the service, so repeated reads
            // inside the interval do not queue more requests.
            refresh(dataType);
        }
    }

    /**
     * Returns the first object for an old data model.
     *
     * @param dataType the data type
     * @param model    the model to get
     * @param <T>      the type parameter  Old model
     * @return the old model
     */
    protected <T extends Model> T getOldModel(final CoziDataType dataType, final Class<T> model) {
        final TransactionCache cache = TransactionCache.getInstance(mContext);
        T resource = null;
        // Only the first id is read, so this suits types that cache a single resource.
        final List<String> ids = cache.getAllResourceIds(dataType);
        if (ids != null && ids.size() > 0) {
            ResourceState r = cache.getResource(ids.get(0));
            resource = r.getOldModel(model);
        }

        long lastUpdate = getLastUpdate(dataType);
        // Same staleness test as refreshIfNecessary, with a null resource counting as no data
        // available.
        if ((!cache.hasLoadedData(dataType) && lastUpdate + NULL_REFRESH_FREQUENCY < System
                .currentTimeMillis()) ||
                forceRefresh() ||
                (lastUpdate + getRefreshFrequency(dataType) < System.currentTimeMillis()) ||
                (resource == null && lastUpdate + NULL_REFRESH_FREQUENCY < System
                        .currentTimeMillis())) {
            refresh(dataType);
        }

        return resource;
    }

    /**
     * Get a list of old models.
     *
     * @param dataType the data type
     * @param model    the model to get
     * @param <T>      the model type parameter
     * @return the list
     */
    protected <T extends Model> List<T> getOldModels(final CoziDataType dataType, final Class<T> model) {
        final TransactionCache cache = TransactionCache.getInstance(mContext);
        final List<T> resources = new LinkedList<T>();
        final List<String> ids = cache.getAllResourceIds(dataType);
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                final ResourceState r = cache.getResource(id);
                // Each cached resource is added as returned, including any null result.
                resources.add(r.getOldModel(model));
            }
        }
        // An empty result counts as no data, so it is re-requested on the short 10 s interval.
        refreshIfNecessary(dataType, resources.size() > 0);
        return resources;
    }

    /**
     * Get a model for new data model.
     *
     * @param dataType the data type
     * @param model    the model to get
     * @param <T>      the model type parameter  New model
     * @return the model
     */
    protected <T extends com.cyrazo.androidfree.newmodel.Model> T getModel(
            final CoziDataType dataType, final Class<T> model) {
        final TransactionCache cache = TransactionCache.getInstance(mContext);
        T resource = null;
        final List<String> ids = cache.getAllResourceIds(dataType);
        if (ids != null && ids.size() > 0) {
            // Only the first id is read, so this suits types that cache a single resource.
            ResourceState r = cache.getResource(ids.get(0));
            resource = r.getModel(model);
        }

        refreshIfNecessary(dataType, resource != null);
        return resource;
    }

    /**
     * Get models for new data model.
     *
     * @param dataType the data type
     * @param model    the model to get
     * @param <T>      the model type parameter
     * @return list of models
     */
    protected <T extends com.cyrazo.androidfree.newmodel.Model> List<T> getModels(
            final CoziDataType dataType, final Class<T> model) {
        final TransactionCache cache = TransactionCache.getInstance(mContext);
        final List<T> resources = new LinkedList<T>();
        final List<String> ids = cache.getAllResourceIds(dataType);
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                final ResourceState r = cache.getResource(id);
                resources.add(r.getModel(model));
            }
        }
        refreshIfNecessary(dataType, resources.size() > 0);
        return resources;
    }

    /**
     * Gets models without deletes.
     *
     * @param dataType        data type
     * @param refreshType     data type for refresh
     * @param parseClass      class for parsing
     * @param skipUpdate      flag for update
     * @param <T>             model type
     * @return list of models
     */
    protected <T extends com.cyrazo.androidfree.newmodel.Model> List<T> getModelsWithoutDeletes(
            final CoziDataType dataType, final CoziDataType
            refreshType, Class<T> parseClass, boolean skipUpdate) {
        TransactionCache transactionCache = TransactionCache.getInstance(mContext);
        // A null array means nothing is cached; an empty list is returned only if the type has
        // been loaded before, otherwise null.
        ResourceState[] resources = transactionCache.getAllResources(dataType);
        List<T> dataList = null;
        boolean dataAvailable = false;
        if (resources != null) {
            dataList = new ArrayList<T>();
            for (ResourceState s : resources) {
                // Resources pending local deletion are hidden from callers.
                if (!ResourceState.ChangeType.DELETE.equals(s.getChangeType())) {
                    T dataObject = s.getModel(parseClass);
                    if (dataObject != null) {
                        dataList.add(dataObject);
                        dataAvailable = true;
                    }
                }
            }
        } else if (transactionCache.hasLoadedData(dataType)) {
            dataList = new ArrayList<T>();
            // Loaded but empty is treated as real data, so the short empty-data retry does not
            // fire.
            dataAvailable = true;
        }
        if (!skipUpdate) {
            // Staleness is checked against refreshType, which may differ from the type that was
            // read.
            refreshIfNecessary(refreshType, dataAvailable);
        }
        return dataList;
    }

    /**
     * Get a model.
     *
     * @param dataType      data type
     * @param model         the model to get
     * @param modelId       model id
     * @param performRefresh perform refresh or not
     * @param <T>           model type
     * @return the model
     */
    protected <T extends com.cyrazo.androidfree.newmodel.Model> T getModel(final CoziDataType dataType, final Class<T> model,
                                                                         final String modelId, final boolean performRefresh) {
        final TransactionCache cache = TransactionCache.getInstance(mContext);
        T resource = null;
        // A null id skips the lookup, but the refresh check below still runs when requested.
        if (modelId != null) {
            ResourceState r = cache.getResource(modelId);
            if (r != null) {
                resource = r.getModel(model);
            }
        }
        if (performRefresh) {
            refreshIfNecessary(dataType, resource != null);
        }
        return resource;
    }

    /**
     * Whether refresh is forced.
     *
     * @return true if refresh is forced, otherwise false
     */
    protected boolean forceRefresh() {
        // Subclasses override this to refresh on every read regardless of timestamps.
        return false;
    }

    /**
     * Refresh data.
     *
     * @param dataType data type to refresh
     */
    protected void refresh(CoziDataType dataType) {
        LogUtils.d(mContext, LOG_TAG, "refresh: dataType: [" + dataType + "]");
        setLastUpdate(dataType, System.currentTimeMillis());
        Intent intent = new Intent();
        // Each data type supplies its own service action, which tells CoziRestService what to
        // fetch.
        intent.setAction(dataType.getUpdateAction());
        intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
        startService(intent);
    }

    /**
     * Clear data for a certain data set.
     *
     * @param dataType the data type
     */
    protected void clear(CoziDataType dataType) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        // Also clears the loaded flag and the timestamp, so the next read treats the type as never
        // loaded and refreshes at once.
        cache.deleteAll(dataType);
        cache.setHasLoadedData(dataType, false);
        setLastUpdate(dataType, 0);
    }

    /**
     * Returns the refresh frequency
     *
     * @param dataType The dataType for the provider
     * @return The frequency in milliseconds that this data should be refreshed.
     */
    protected long getRefreshFrequency(CoziDataType dataType) {
        Long refreshFreq = REFRESH_FREQUENCIES.get(dataType);
        return refreshFreq != null ? refreshFreq : DEFAULT_REFRESH_FREQUENCY;
    }

    /**
     * Sets the last update time stamp for this type of data.
     *
     * @param dataType The CoziDataType that was updated.
     */
    protected void setLastUpdate(CoziDataType dataType, long lastUpdate) {
        mLastUpdates.put(dataType, lastUpdate);
    }

    /**
     * Returns the time of the last update.
     *
     * @param dataType The CoziDataType that was updated.
     */
    protected long getLastUpdate(CoziDataType dataType) {
        Long lastUpdate = mLastUpdates.get(dataType);
        return lastUpdate != null ? lastUpdate : 0;
    }

    /**
     * Reset the last update record time.
     *
     */
    protected void resetLastUpdateTime() {
        // Clears the timestamps for every type, so every next read is due for refresh.
        mLastUpdates.clear();
    }

    /**
     * Start service with intent.
     *
     * @param intent the intent
     */
    public void startService(Intent intent) {
        // Throws if this provider was built with a null context.
        mContext.startService(intent);
    }

    /**
     * Process local changes.
     *
     */
    protected void processLocalChanges() {
        Intent intent = new Intent();
        intent.setAction("com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES");
        intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
        startService(intent);
    }

    /**
     * Update model of a date set.
     *
     * @see DataProvider#updateModel(CoziDataType dataType,
     *                               com.cyrazo.androidfree.newmodel.Model model)
     * @param dataType data type
     * @param model    the model
     */
    protected void updateModel(final CoziDataType dataType, final Model model) {
        // Update the ResourceState object
        ResourceState update = new ResourceState(model.getId());
        // The change is recorded as UPDATE whether or not the resource already exists on the
        // server.
        update.setChangeType(ResourceState.ChangeType.UPDATE);
        update.setDataType(dataType);
        update.setJson(model.getJSONString());

        final TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.updateResource(update);

        // Starts syncing the queued change to the server right away.
        processLocalChanges();
    }

    /**
     * Update model of a date set.
     *
     * @param dataType data type
     * @param model    the model
     */
    protected void updateModel(final CoziDataType dataType,
                               final com.cyrazo.androidfree.newmodel.Model model) {
        updateModel(dataType, model, true);
    }

    /**
     * Update model of a date set.
     * This version allows skipping of update service.
     *
     * @param dataType data type
     * @param model    the model
     */
    protected void updateModel(final CoziDataType dataType,
                               final com.cyrazo.androidfree.newmodel.Model model,
                               boolean startUpdateService) {
        // Update the ResourceState object
        ResourceState update = new ResourceState(model.getId());
        update.setChangeType(ResourceState.ChangeType.UPDATE);
        update.setDataType(dataType);
        update.setJson(model.getJSONString());

        final TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.updateResource(update);

        // Passing false lets callers queue several changes and start a single sync afterwards.
        if (startUpdateService) {
            processLocalChanges();
        }
    }
}
