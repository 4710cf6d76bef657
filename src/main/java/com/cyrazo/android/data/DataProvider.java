/*
 * Base for the singleton providers that read models from the shared TransactionCache and decide,
 * for each data type, when to ask a background worker for fresh server data. Each read helper
 * looks up resources by type or id, then calls refreshIfNecessary. That method compares a per-type
 * last-update time, kept in the LAST_UPDATE preference file, against a refresh window. refresh
 * records that time and starts CoziRestService with the type's update action. Writes go the other
 * way: updateModel stores a ResourceState change in the cache and by default starts a worker run
 * that processes local changes.
 */
package com.cyrazo.android.data;

import android.content.Context;

import androidx.work.Data;

import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.old.OldModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public abstract class DataProvider {
    protected static final String LOG_TAG = "DataProvider";
    /**
     * Per-type refresh windows in milliseconds, read through getRefreshFrequency; types missing
     * from the map fall back to DEFAULT_REFRESH_FREQUENCY. refreshIfNecessary handles SUBSCRIPTION
     * and PENDING_REMINDERS in their own branches with their own constants, so it reads this map
     * only for other types.
     */
    private static Map<ResourceState.CoziDataType, Long> REFRESH_FREQUENCIES = new HashMap<>();
    protected static long DEFAULT_REFRESH_FREQUENCY = (1000 * 60 * 10); // 10 minutes
    protected static long SUBSCRIPTION_REFRESH_FREQUENCY = 38400000L;
    /**
     * Short retry window for a type that is empty or was never loaded: refreshed at t with no
     * data, it refreshes again once the clock passes t + 10000 rather than waiting out the full
     * window.
     */
    protected static long NULL_REFRESH_FREQUENCY = (1000 * 10); // 10 seconds

    protected static long PENDING_REMINDERS_REFRESH_FREQUENCY = (1000 * 60 * 30); //30 minutes
    protected static long CURATED_RECIPE_REFRESH_FREQUENCY = (1000 * 60 * 60); // 1 hour

    static {
        REFRESH_FREQUENCIES.put(ResourceState.CoziDataType.SUBSCRIPTION, DEFAULT_REFRESH_FREQUENCY);
        REFRESH_FREQUENCIES.put(ResourceState.CoziDataType.SUBSCRIPTION_OFFERING, DEFAULT_REFRESH_FREQUENCY);
        REFRESH_FREQUENCIES.put(ResourceState.CoziDataType.CURATED_RECIPE, CURATED_RECIPE_REFRESH_FREQUENCY);
        REFRESH_FREQUENCIES.put(ResourceState.CoziDataType.PENDING_REMINDERS, PENDING_REMINDERS_REFRESH_FREQUENCY);
    }

    protected final Context mContext;

    /**
     * Keeps the application context, which lives as long as the process, so a provider held in a
     * static singleton does not keep a shorter-lived context alive; a null context stays null.
     */
    protected DataProvider(Context context) {
        if(context != null) {
            mContext = context.getApplicationContext();
        }
        else {
            mContext = null;
        }
    }

    /**
     * Requests at most one refresh, with the rule chosen by type name. SUBSCRIPTION refreshes when
     * there is no data or its own window has passed. PENDING_REMINDERS ignores hasData and looks
     * only at its 30-minute window. Every other type refreshes when it was never loaded and 10 s
     * have passed, when forceRefresh() is true, when its window has passed, or when there is no
     * data and 10 s have passed.
     */
    protected void refreshIfNecessary(ResourceState.CoziDataType dataType, boolean hasData) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        long lastUpdate             = getLastUpdate(dataType);

        if(dataType.name().equals(ResourceState.CoziDataType.SUBSCRIPTION.name())) {
            if(!hasData || (lastUpdate + SUBSCRIPTION_REFRESH_FREQUENCY) < System.currentTimeMillis()) {
                refresh(dataType);
            }
        } else if (dataType.name().equals(ResourceState.CoziDataType.PENDING_REMINDERS.name())) {
            LogUtils.d(LOG_TAG, "last update for pending reminders is " + lastUpdate);
            // A stored time of 0 (never set, or cleared) plus 1800000 is below any current clock
            // value, so the first check always refreshes.
            if((lastUpdate + PENDING_REMINDERS_REFRESH_FREQUENCY) < System.currentTimeMillis()) {
                LogUtils.d(LOG_TAG, "refresh in data provider");
                refresh(dataType);
            } else {
                LogUtils.d(LOG_TAG, "do not refresh in data provider");
            }
        }else if(!txCache.hasLoadedData(dataType) && (lastUpdate + NULL_REFRESH_FREQUENCY) < System.currentTimeMillis()
                || (forceRefresh())
                || (lastUpdate + getRefreshFrequency(dataType)) < System.currentTimeMillis()
                || (!hasData && (lastUpdate + NULL_REFRESH_FREQUENCY) < System.currentTimeMillis())) {
            // && binds tighter than ||, so the never-loaded clause is one pair. With the default
            // window and a refresh at t with no data, a check at t + 5000 does nothing and a check
            // at t + 11000 refreshes; with data, the next refresh waits until after t + 600000.
            refresh(dataType);
        }
    }

    /**
     * Returns the model of the first cached id, or null when there is none. It then runs the
     * refresh check with hasData taken from that result, so the returned model is always read
     * before any refresh is requested.
     */
    protected <T extends Model> T getModel(ResourceState.CoziDataType dataType, Class<T> clazz) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        List<String> ids            = txCache.getAllResourceIds(dataType);
        T model                     = null;

        if(ids != null && !ids.isEmpty()) {
            // for now, return the first object...
            ResourceState resource = txCache.getResource(ids.get(0));
            model = resource.getModel(clazz);
        }

        refreshIfNecessary(dataType, model != null);

        return model;
    }

    /**
     * Returns the first cached object of an old (JSON) data model, or null when none, and may
     * start a refresh as a side effect.
     */
    protected <T extends OldModel> T getOldModel(ResourceState.CoziDataType dataType, Class<T> clazz) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        List<String> ids            = txCache.getAllResourceIds(dataType);
        T model                     = null;

        if(ids != null && !ids.isEmpty()) {
            ResourceState resource = txCache.getResource(ids.get(0));
            model = resource.getOldModel(clazz);
        }

        refreshIfNecessary(dataType, model != null);

        return model;
    }

    protected <T extends Model> Pair<String, T> getModelWithId(ResourceState.CoziDataType dataType, Class<T> clazz) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        List<String> ids            = txCache.getAllResourceIds(dataType);
        T model                     = null;
        String firstId              = "";

        if(ids != null && !ids.isEmpty()) {
            // for now, return the first object...
            ResourceState resource = txCache.getResource(ids.get(0));
            model = resource.getModel(clazz);
            firstId = ids.get(0);
        }

        refreshIfNecessary(dataType, model != null);

        return new Pair<>(firstId, model);
    }

    /**
     * Always returns a list, empty when the type has nothing. hasData comes from the list size, so
     * an entry whose getModel gave null still counts as data.
     */
    protected <T extends Model> List<T> getModels(final ResourceState.CoziDataType dataType, final Class<T> clazz) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        List<T> resourceList        = new LinkedList<>();
        List<String> ids            = txCache.getAllResourceIds(dataType);

        if(ids != null && !ids.isEmpty()) {
            for(String id : ids) {
                ResourceState resource = txCache.getResource(id);
                T model = resource.getModel(clazz);
                resourceList.add(model);
            }
        }

        refreshIfNecessary(dataType, !resourceList.isEmpty());

        return resourceList;
    }

    /**
     * Same collection as getModels, but with no refresh check, so reading starts no background
     * work.
     */
    protected  <T extends Model> List<T> getInfoByCache(final ResourceState.CoziDataType dataType, final Class<T> clazz) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        List<T> resourceList        = new LinkedList<>();
        List<String> ids            = txCache.getAllResourceIds(dataType);
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                ResourceState resource = txCache.getResource(id);
                T model = resource.getModel(clazz);
                resourceList.add(model);
            }
        }
        return resourceList;
    }

    /**
     * Skips resources marked DELETE and null models, and checks refreshDataType, which may differ
     * from dataType, unless skipRefresh is set. It returns null when the cache has no resources
     * and the type was never loaded, and an empty list when the type was loaded but nothing is
     * live.
     */
    protected <T extends Model> List<T> getModelsWithoutDeletes(final ResourceState.CoziDataType dataType, ResourceState.CoziDataType refreshDataType, final Class<T> clazz, boolean skipRefresh) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        List<T> modelList           = null;
        ResourceState[] resources   = txCache.getAllResources(dataType);
        boolean hasData             = false;

        if(resources != null) {
            modelList = new ArrayList<>();
            for(ResourceState resource : resources) {
                if(!ResourceState.ChangeType.DELETE.equals(resource.getChangeType())) {
                    T model = resource.getModel(clazz);

                    if(model != null) {
                        modelList.add(model);
                        hasData = true;
                    }
                }
            }
        }
        else {
            if(txCache.hasLoadedData(dataType)) {
                modelList = new ArrayList<>();
            }
        }

        if(!skipRefresh) {
            refreshIfNecessary(refreshDataType, hasData);
        }

        return modelList;
    }

    /**
     * A null id or a missing resource gives null. The forceRefresh flag only decides whether the
     * usual refresh check runs; that check still applies its own rules.
     */
    protected <T extends Model> T getModel(ResourceState.CoziDataType dataType, Class<T> clazz, String resourceId, boolean forceRefresh) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        T model                     = null;

        if(resourceId != null) {
            ResourceState resource = txCache.getResource(resourceId);
            if(resource != null) {
                model = resource.getModel(clazz);
            }
        }

        if(forceRefresh) {
            refreshIfNecessary(dataType, model != null);
        }

        return model;
    }

    protected <T extends Model> T getModelBySecondaryId(ResourceState.CoziDataType dataType, Class<T> clazz, String secondaryId, boolean forceRefresh) {
        TransactionCache txCache    = TransactionCache.getInstance(mContext);
        T model                     = null;

        if(secondaryId != null) {
            ResourceState resource = txCache.getResourceBySecondaryId(secondaryId);
            if(resource != null) {
                model = resource.getModel(clazz);
            }
        }

        if(forceRefresh) {
            refreshIfNecessary(dataType, model != null);
        }

        return model;
    }

    /**
     * Records the request time before starting the worker, so refreshIfNecessary measures windows
     * from the request. The worker input carries only the type's updateAction under the key
     * Action.
     */
    protected void refresh(ResourceState.CoziDataType dataType) {
        LogUtils.d(mContext, LOG_TAG, "refresh: dataType: [" + dataType + "]");

        setLastUpdate(dataType, System.currentTimeMillis());

        Data.Builder input = new Data.Builder();
        input.putString("Action", dataType.updateAction);

        CoziRestService.startServiceWorker(mContext, input.build());
    }

    /**
     * Hook for subclasses: returning true makes every type other than subscription and pending
     * reminders refresh on each check.
     */
    protected boolean forceRefresh() {
        return false;
    }

    /**
     * Resets the loaded flag and the last-update time to 0 as well as deleting the data, so the
     * next refreshIfNecessary check for this type refreshes.
     */
    protected void clear(ResourceState.CoziDataType dataType) {
        TransactionCache txCache = TransactionCache.getInstance(mContext);
        txCache.deleteAll(dataType);
        txCache.setHasLoadedData(dataType, false);
        setLastUpdate(dataType, 0);
    }

    /**
     * For example, CURATED_RECIPE gives 3600000 ms and a type that is not in the map gives 600000
     * ms.
     */
    protected long getRefreshFrequency(ResourceState.CoziDataType dataType) {
        Long freq       = REFRESH_FREQUENCIES.get(dataType);
        long refreshRate;

        if(freq != null) {
            refreshRate = freq;
        }
        else {
            refreshRate = DEFAULT_REFRESH_FREQUENCY;
        }
        return refreshRate;
    }

    protected void setLastUpdate(ResourceState.CoziDataType dataType, long time) {
        PreferencesUtils.putLong(mContext, CoziPreferenceFile.LAST_UPDATE, dataType.toString(), time);
    }

    /**
     * Times are stored under the enum's toString value; a type that was never stored reads as 0,
     * which every window comparison treats as long expired.
     */
    protected long getLastUpdate(ResourceState.CoziDataType dataType) {
        return PreferencesUtils.getLong(mContext, CoziPreferenceFile.LAST_UPDATE, dataType.toString(), 0l);
    }

    /**
     * Clears the times for every type at once, while cached data and loaded flags stay as they
     * are.
     */
    protected void resetLastUpdateTime() {
        PreferencesUtils.clearPreferenceFile(mContext, CoziPreferenceFile.LAST_UPDATE);
    }

    /**
     * The input names no type or resource, only the action string.
     */
    protected void processLocalChanges() {
        Data.Builder input = new Data.Builder();
        input.putString("Action", "com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");
        CoziRestService.startServiceWorker(mContext, input.build());
    }

    protected void updateModel(ResourceState.CoziDataType dataType, OldModel model) {
        ResourceState update = new ResourceState(model.getId());
        update.setChangeType(ResourceState.ChangeType.UPDATE);
        update.setDataType(dataType);
        update.setJson(model.getJSONString());

        TransactionCache.getInstance(mContext).updateResource(update);

        processLocalChanges();
    }

    protected void updateModel(ResourceState.CoziDataType dataType, Model model) {
        updateModel(dataType, model, true, ResourceState.ChangeType.UPDATE);
    }

    protected void updateModel(ResourceState.CoziDataType dataType, Model model, boolean processChanges) {
        updateModel(dataType, model, processChanges, ResourceState.ChangeType.UPDATE);
    }

    protected void updateModel(ResourceState.CoziDataType dataType, Model model, boolean processChanges, ResourceState.ChangeType changeType) {
        updateModel(dataType, model, processChanges, changeType ,-1);
    }

    /**
     * A negative sortOrder, such as the -1 the shorter overloads pass, leaves the sort unset. With
     * processChanges false the record waits in the cache for a later processLocalChanges call,
     * which lets callers batch several writes into one worker run.
     */
    protected void updateModel(ResourceState.CoziDataType dataType, Model model, boolean processChanges, ResourceState.ChangeType changeType , int sortOrder) {
        ResourceState update = new ResourceState(model.getId());
        update.setChangeType(changeType);
        update.setDataType(dataType);
        update.setJson(model.getJSONString());

        if(sortOrder >= 0) {
            update.setSort(sortOrder);
        }

        TransactionCache.getInstance(mContext).updateResource(update);

        if(processChanges) {
            processLocalChanges();
        }
    }
}
