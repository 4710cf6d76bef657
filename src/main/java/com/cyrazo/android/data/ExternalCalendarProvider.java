/*
 * Mirrors EXTERNAL_CALENDAR cache entries into a list sorted by display name, ignoring case. When
 * any calendar is importing or deleting, it moves the stored last-update time back so the next
 * refresh check comes sooner. Writes queue cache changes and start local-change processing.
 * Deletes send a DELETE record whose JSON carries a delete_requested status.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.ExternalCalendar;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps a sorted in-memory copy of the external calendars, filled from the cache when the
 * singleton is built and on each read.
 */
public class ExternalCalendarProvider extends DataProvider {
    private static ExternalCalendarProvider sInstance;
    private final List<ExternalCalendar> mExternalCalendars = new ArrayList<>();

    public static ExternalCalendarProvider getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ExternalCalendarProvider(context);
        }
        return sInstance;
    }

    public static void setInstance(ExternalCalendarProvider instance) {
        ExternalCalendarProvider.sInstance = instance;
    }

    private ExternalCalendarProvider(Context context) {
        super(context);

        // Loading here runs getModels, so building the singleton can already start a refresh.
        setAndSortCalendars(getModels(ResourceState.CoziDataType.EXTERNAL_CALENDAR, ExternalCalendar.class));
    }

    /**
     * Empties only the in-memory list; the cache and its timestamps are left as they are.
     */
    public synchronized void reset() {
        mExternalCalendars.clear();
    }

    public synchronized void setAndSortCalendars(List<ExternalCalendar> externalCalendars) {
        if(externalCalendars != null) {
            mExternalCalendars.clear();
            mExternalCalendars.addAll(externalCalendars);

            // sort calendars
            Collections.sort(mExternalCalendars, new Comparator<ExternalCalendar>() {
                @Override
                public int compare(ExternalCalendar externalCalendar, ExternalCalendar externalCalendar2) {
                    return externalCalendar.getDisplayName().compareToIgnoreCase(externalCalendar2.getDisplayName());
                }
            });

            for(ExternalCalendar calendar : mExternalCalendars) {
                if(calendar.isImporting() || calendar.isDeleting()) {
                    // force a refresh here
                    setLastUpdate(ResourceState.CoziDataType.EXTERNAL_CALENDAR, System.currentTimeMillis() - (DEFAULT_REFRESH_FREQUENCY - NULL_REFRESH_FREQUENCY));
                    break;
                }
            }
        }
    }

    /**
     * Fills the list from the cache again, which holds a calendar as soon as it is imported (and
     * may start a refresh, as getModels does); returns the live internal list, not a copy.
     */
    public synchronized List<ExternalCalendar> getExternalCalendars() {
        setAndSortCalendars(getModels(ResourceState.CoziDataType.EXTERNAL_CALENDAR, ExternalCalendar.class));
        return mExternalCalendars;
    }

    public ExternalCalendar getExternalCalendar(String calendarId) {
        // Passes true, so this lookup also runs the refresh check.
        return getModel(ResourceState.CoziDataType.EXTERNAL_CALENDAR, ExternalCalendar.class, calendarId, true);
    }

    /**
     * Each write skips processing so that the whole batch starts a single processLocalChanges run;
     * an empty list still starts one.
     */
    public void updateExternalCalendars(List<ExternalCalendar> externalCalendars) {
        if(externalCalendars != null) {
            for(ExternalCalendar calendar : externalCalendars) {
                updateModel(ResourceState.CoziDataType.EXTERNAL_CALENDAR, calendar, false);
            }

            processLocalChanges();
        }
    }

    public void deleteExternalCalendar(ExternalCalendar cal) {
        // The status is set before serializing, so the queued JSON carries it; this also changes
        // the caller's object.
        cal.setStatus("delete_requested");

        // queue the delete request for the server
        ResourceState update = new ResourceState(cal.getId());
        update.setChangeType(ResourceState.ChangeType.DELETE);
        update.setDataType(ResourceState.CoziDataType.EXTERNAL_CALENDAR);
        update.setJson(cal.getJSONString());

        TransactionCache.getInstance(mContext).updateResource(update);

        processLocalChanges();
    }

    /**
     * Reloads from the cache first, so this can also start a refresh.
     */
    public boolean isImporting() {
        List<ExternalCalendar> externalCalendars = getExternalCalendars();

        if(externalCalendars != null) {
            for(ExternalCalendar cal : externalCalendars) {
                if(cal.isImporting()) {
                    return true;
                }
            }
        }

        return false;
    }

    public void clearStatus() {
        clear(ResourceState.CoziDataType.EXTERNAL_CALENDAR);
    }

    public void refresh() {
        refresh(ResourceState.CoziDataType.EXTERNAL_CALENDAR);
    }
}
