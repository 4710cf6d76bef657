/*
 * Carries a URL and a save flag as the JSON properties url and save. The save flag is read through
 * getName, not a getter named after it, and getId returns one fixed string, so every instance
 * shares the same id.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RecipeUrl extends Model {

    private String mUrl;

    private boolean mSave;

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        mUrl = url;
    }

    @JsonProperty("save")
    public boolean getName() {
        return mSave;
    }

    @JsonProperty("save")
    public void setSave(boolean save) {
        mSave = save;
    }

    @Override
    public String getId() {
        return "RecipeUrlUniqueId";
    }

}
