/*
 * Holds the journal's settings as one model whose id is the fixed string journalSettingsId. It
 * covers the journal name and a suggested name, an internet name and suggestions for it, a map of
 * sharing switches and a map of keyword replacements, all mapped to JSON. Empty maps and null
 * suggestions are left out when serialized. The name getter falls back to the suggestion, and the
 * sharing check reads two keys from the sharing map.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class JournalSettings extends Model
{
    public static final String SHARING_COZI = "cozi";
    public static final String SHARING_NEWSLETTER = "newsletter";
    public static final String ID_JOURNAL_SETTINGS = "journalSettingsId";

    private String mJournalName;
    private String mNameSuggestion;
    private String mInternetName;
    private String[] mInternetNameSuggestions;

    /**
     * Sharing switches keyed by the two sharing constants above; a key that is absent counts as
     * off in the check at the end.
     */
    @JsonInclude(Include.NON_EMPTY)
    @JsonProperty("sharing")
    public Map<String, Boolean> sharing = new HashMap<String, Boolean>();

    /**
     * Keyword replacement pairs, left out of the JSON when the map is empty.
     */
    @JsonInclude(Include.NON_EMPTY)
    @JsonProperty("keywordReplacements")
    public Map<String, String> mKeywordReplacements = new HashMap<String, String>();

    @Override
    public String getId()
    {
        // Every instance reports this same constant id.
        return ID_JOURNAL_SETTINGS;
    }

    @JsonProperty("journalName")
    public String getJournalName()
    {
        // When no name is set but a suggestion exists, the suggestion is copied into the name, so
        // it is returned now and serialized from then on. For example, name "" and suggestion "Our
        // Journal" give "Our Journal".
        if (StringUtils.isNullOrEmpty(mJournalName) && !StringUtils.isNullOrEmpty(mNameSuggestion))
        {
            mJournalName = mNameSuggestion;
        }
        return mJournalName;
    }

    @JsonProperty("journalName")
    public void setJournalName(String journalName)
    {
        mJournalName = journalName;
    }

    /**
     * Left out of the JSON when null, like the internet name suggestions below.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty("nameSuggestion")
    public String getNameSuggestion()
    {
        return mNameSuggestion;
    }

    @JsonProperty("nameSuggestion")
    public void setNameSuggestion(String nameSuggestion)
    {
        mNameSuggestion = nameSuggestion;
    }

    @JsonProperty("internetName")
    public String getInternetName()
    {
        return mInternetName;
    }

    @JsonProperty("internetName")
    public void setInternetName(String internetName)
    {
        mInternetName = internetName;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("internetNameSuggestions ")
    public String[] getInternetNameSuggestions()
    {
        return mInternetNameSuggestions;
    }

    @JsonProperty("internetNameSuggestions ")
    public void setInternetNameSuggestions(String[] internetNameSuggestions)
    {
        mInternetNameSuggestions = internetNameSuggestions;
    }

    @JsonIgnore
    public boolean hasCoziJournalSharing()
    {
        // True when either sharing key is present and mapped to true. With only newsletter mapped
        // to true and the other key absent, the result is true; with both absent it is false.
        return (sharing.keySet().contains(SHARING_COZI) && sharing.get(SHARING_COZI)) ||
                (sharing.keySet().contains(SHARING_NEWSLETTER) && sharing.get(SHARING_NEWSLETTER));
    }
}
