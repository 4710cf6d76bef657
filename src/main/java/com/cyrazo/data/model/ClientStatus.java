/*
 * Holds the server's answer about this app build: an appStatus string meant to match one of the
 * STATUS_ constants, an update URL, and a nested updateMessaging object whose title and text are
 * exposed through flat getters and setters. Nothing checks appStatus against the constants, so any
 * string is stored and returned as given. getId returns a constant and is kept out of the JSON.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

public class ClientStatus extends Model {

    private static final String ID_CLIENT_STATUS = "clientStatusId";

    /**
     * Supported client status.
     */
    public static final String STATUS_SUPPORTED = "supported";
    /**
     * Unsupported client status.
     */
    public static final String STATUS_UNSUPPORTED = "unsupported";
    /**
     * Update client status.
     */
    public static final String STATUS_UPDATE = "update";
    /**
     * Important update client status.
     */
    public static final String STATUS_IMPORTANT_UPDATE = "importantUpdate";
    /**
     * Critical update client status.
     */
    public static final String STATUS_CRITICAL_UPDATE = "criticalUpdate";
    /**
     * Client deprecated.
     */
    public static final String STATUS_CLIENT_DEPRECATED = "clientDeprecated";

    private String mAppStatus;
    private String mUpdateUrl;
    /**
     * Created once and never replaced by this class. Nulls.SKIP stops a JSON null for
     * "updateMessaging" from clearing it, so the four message accessors can dereference it without
     * a null check.
     */
    @JsonProperty("updateMessaging")
    @JsonSetter(nulls = Nulls.SKIP)
    private final UpdateMessaging mUpdateMessaging = new UpdateMessaging();

    /**
     * Private, so outside code reaches the title and text only through the flat accessors below.
     */
    private static class UpdateMessaging {
        @JsonProperty("title") public String mTitle;
        @JsonProperty("text") public String mText;
    }

    @JsonIgnore
    @Override
    public String getId() {
        return ID_CLIENT_STATUS;
    }

    @JsonProperty("appStatus")
    public String getStatus() {
        return mAppStatus;
    }

    @JsonProperty("appStatus")
    public void setStatus(String appStatus) {
        mAppStatus = appStatus;
    }

    @JsonIgnore
    public String getUpdateMessage() {
        return mUpdateMessaging.mText;
    }

    @JsonIgnore
    public void setUpdateMessage(String updateText) {
        mUpdateMessaging.mText = updateText;
    }

    @JsonIgnore
    public String getUpdateTitle() {
        return mUpdateMessaging.mTitle;
    }

    @JsonIgnore
    public void setUpdateTitle(String updateTitle) {
        mUpdateMessaging.mTitle = updateTitle;
    }

    @JsonProperty("updateUrl")
    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    @JsonProperty("updateUrl")
    public void setUpdateUrl(String updateUrl) {
        mUpdateUrl = updateUrl;
    }

}
