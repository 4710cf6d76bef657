/*
 * A lazily created, shared provider for the household's agenda email settings. Reads, refreshes
 * and writes all go through the inherited DataProvider calls under the AGENDA_EMAIL_SETTINGS data
 * type. getAgendaEmailRecipients builds on getAgendaEmailSettings and reduces the stored
 * recipients to a list of IDs.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.AgendaEmailSettings;
import com.cyrazo.data.model.AgendaEmailSettings.Recipient;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;

import java.util.LinkedList;
import java.util.List;

public class AgendaEmailSettingsProvider extends DataProvider {

    private static AgendaEmailSettingsProvider sInstance;
    /**
     * The context from the first call builds the instance. Later calls return that same instance
     * and do not use their context.
     */
    public static AgendaEmailSettingsProvider getInstance(final Context context) {
        if(sInstance == null) {
            sInstance = new AgendaEmailSettingsProvider(context);
        }
        return sInstance;
    }

    private AgendaEmailSettingsProvider(final Context context) {
        super(context);
    }

    /**
     * Replaces the instance that getInstance returns. After passing null, the next getInstance
     * call builds a new provider.
     */
    public static void setInstance(final AgendaEmailSettingsProvider instance) {
        sInstance = instance;
    }

    public AgendaEmailSettings getAgendaEmailSettings() {
        return super.getModel(CoziDataType.AGENDA_EMAIL_SETTINGS, AgendaEmailSettings.class);
    }

    public void refresh() {
        refresh(CoziDataType.AGENDA_EMAIL_SETTINGS);
    }

    public void updateAgendaEmailSettings(AgendaEmailSettings agendaEmailSettings) {
        super.updateModel(CoziDataType.AGENDA_EMAIL_SETTINGS, agendaEmailSettings);
    }

    /**
     * Returns an empty list when there are no settings or no recipient list. Otherwise the
     * recipients keep their stored order, and only those whose isAgendaEmailRecipient is true are
     * added.
     */
    public List<String> getAgendaEmailRecipients() {
        final List<String> retval = new LinkedList<String>();
        final AgendaEmailSettings agendaEmailSettings = getAgendaEmailSettings();

        if ((agendaEmailSettings != null) && (agendaEmailSettings.mRecipients != null)) {
            for (final Recipient recipient : agendaEmailSettings.mRecipients) {
                if (recipient.isAgendaEmailRecipient()) {
                    retval.add(recipient.recipientId);
                }
            }
        }

        return retval;
    }
}
