/*
 * Wraps the journal settings JSON as a Model with a fixed id, exposing the sharing flag and the
 * journal name.
 */
package com.cyrazo.android.model;

import com.cyrazo.android.util.StringUtils;

import org.json.JSONObject;

/**
 * Settings for the journal.
 */

public class JournalSettings extends Model {

    public static final String ID_JOURNAL_SETTINGS = "journalSettingsId";
    private static final String COZI               = "cozi";

    private static final String JOURNAL_SHARING = "sharing";
    private static final String JOURNAL_NAME    = "journalName";
    private static final String NAME_SUGGESTION = "nameSuggestion";

    public JournalSettings(JSONObject obj) {
        super(obj);
    }

    public JournalSettings(String json) {
        super(json);
    }

    /**
     * The id is always this constant whatever the JSON holds; setId and setRandomId do nothing,
     * and no id field name is given.
     */
    @Override
    public String getId() {
        return ID_JOURNAL_SETTINGS;
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
    }

    @Override
    public void setId(String id) {
    }

    public boolean hasCoziJournalSharing() {
        // Returns false when the sharing value is absent; otherwise its cozi entry is read.
        return hasValue(JOURNAL_SHARING) ? getBoolean(JOURNAL_SHARING, COZI) : false;
    }

    // returns name suggestion if journal hasn't been renamed yet
    public String getJournalName() {
        String journalName = getString(JOURNAL_NAME);
        // The suggestion is used only when the stored name is null or empty and a suggestion
        // exists, so the result can still be null or empty.
        if ((StringUtils.isNullOrEmpty(journalName)) && (hasValue(NAME_SUGGESTION))) {
            journalName = getString(NAME_SUGGESTION);
        }

        return  journalName;
    }
}
