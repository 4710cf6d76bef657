package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.newmodel.ExternalCalendar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data provider for external calendar.
 * This class is a singleton.
 */
public class ExternalCalendarProvider extends DataProvider {
    /**
     * Lazily created singleton; getInstance is not synchronized.
     */
    private static ExternalCalendarProvider sInstance = null;

    /**
     * Gets instance.
     *
     * @param c the context
     * @return the instance of the provider
     */
    public static ExternalCalendarProvider getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new ExternalCalendarProvider(c);
        }
        return sInstance;
    }

    private ExternalCalendarProvider(Context c) {
        super(c);
    }

    /**
     * Set an instance.
     *
     * @param newInstance the new instance
     */
    public static void setInstance(ExternalCalendarProvider newInstance) {
        sInstance = newInstance;
    }

    /**
     * Gets external calendars.
     *
     * @return a sorted list of external calendars
     */
    public List<ExternalCalendar> getExternalCalendars() {
        // This read may itself start a refresh. The list is sorted in place, so a null display
        // name would throw.
        List<ExternalCalendar> cals = getModels(CoziDataType.EXTERNAL_CALENDAR,
                ExternalCalendar.class);
        Collections.sort(cals, new Comparator<ExternalCalendar>() {
            @Override
            public int compare(ExternalCalendar lhs, ExternalCalendar rhs) {
                return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
            }
        });
        for (ExternalCalendar cal : cals) {
            if (cal.isImporting() || cal.isDeleting()) {
                // Backdates the timestamp so the regular interval ends 10 s from now. Example: now
                // minus (600000 - 10000) plus 600000 equals now plus 10000 ms, so import or delete
                // progress is polled every 10 s.
                setLastUpdate(CoziDataType.EXTERNAL_CALENDAR, System
                        .currentTimeMillis() - (DEFAULT_REFRESH_FREQUENCY - NULL_REFRESH_FREQUENCY));
                break;
            }
        }
        return cals;
    }

    /**
     * Gets an external calendar.
     *
     * @param id the external calendar id
     * @return the external calendar if found, otherwise null
     */
    public ExternalCalendar getExternalCalendar(String id) {
        return getModel(CoziDataType.EXTERNAL_CALENDAR, ExternalCalendar.class, id, true);
    }


    /**
     * Update external calendars.
     *
     * @param cals the external calendar list
     */
    public void updateExternalCalendars(List<ExternalCalendar> cals) {
        if (cals != null) {
            for (final ExternalCalendar cal : cals) {
                // Queues every calendar without syncing, then starts one sync for the whole batch.
                updateModel(CoziDataType.EXTERNAL_CALENDAR, cal, false);
            }
            processLocalChanges();
        }
    }

    /**
     * Delete an external calendar.
     *
     * @param cal the external calendar
     */
    public void deleteExternalCalendar(ExternalCalendar cal) {
        // Consider deleted.
        cal.setStatus("delete_requested");

        // Update the ResourceState object
        ResourceState update = new ResourceState(cal.getId());
        // The DELETE change type hides this calendar from getModelsWithoutDeletes until the server
        // confirms.
        update.setChangeType(ResourceState.ChangeType.DELETE);
        update.setDataType(CoziDataType.EXTERNAL_CALENDAR);
        update.setJson(cal.getJSONString());

        final TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.updateResource(update);

        processLocalChanges();
    }

    /**
     * Check if importing is processing.
     *
     * @return true if any importing is processing, otherwise false.
     */
    public boolean isImporting() {
        // Goes through getExternalCalendars, so calling this also sorts the list and may start a
        // refresh or shorten the poll interval.
        List<ExternalCalendar> cals = getExternalCalendars();
        if (cals != null) {
            for (ExternalCalendar cal : cals) {
                if (cal.isImporting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clear the cache.
     */
    public void clearStatus() {
        clear(CoziDataType.EXTERNAL_CALENDAR);
    }

    /**
     * Refresh the data.
     */
    public void refresh() {
        refresh(CoziDataType.EXTERNAL_CALENDAR);
    }

}
