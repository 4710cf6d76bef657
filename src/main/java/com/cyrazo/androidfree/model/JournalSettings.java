/*
 * Exposes a single journal-settings record whose id is always the ID_JOURNAL_SETTINGS constant,
 * because setId and setRandomId do nothing.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.StringUtils;

import org.json.JSONObject;

public class JournalSettings extends Model {
	public static final String ID_JOURNAL_SETTINGS = "journalSettingsId";
	private static final String JOURNAL_SHARING = "sharing";
	private static final String JOURNAL_NAME = "journalName";
	private static final String COZI = "cozi";
	private static final String NAME_SUGGESTION = "nameSuggestion";

	public JournalSettings(JSONObject obj) {
		super(obj);
	}

	public JournalSettings(String json) {
		super(json);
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
	
	@Override
	public String getId() {
		return ID_JOURNAL_SETTINGS;
	}

	public boolean hasCoziJournalSharing() {
		// Returns false when the sharing field has no value, before the two-key getBoolean is
		// consulted.
		return hasValue(JOURNAL_SHARING) ? getBoolean(JOURNAL_SHARING, COZI)
				: false;
	}

	public String getJournalName() {
		String journalName = getString(JOURNAL_NAME);
		// Uses the suggested name only when the stored name is null or empty and a suggestion
		// exists; otherwise the stored value, possibly null, is returned.
		if (StringUtils.isNullOrEmpty(journalName) && hasValue(NAME_SUGGESTION)) {
			journalName = getString(NAME_SUGGESTION);
		}
		return journalName;
	}
}
