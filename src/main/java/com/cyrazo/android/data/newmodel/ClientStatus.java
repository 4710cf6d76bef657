/*
 * Holds the server's verdict on this app version: an appStatus string, an optional update title
 * and text nested under "updateMessaging", and an update URL, all bound to JSON through annotated
 * accessors. The STATUS_ constants list the status strings, but setStatus stores whatever string
 * it receives without checking it against them. Every instance reports the same id.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ClientStatus extends Model {

    public static final String STATUS_CRITICAL_UPDATE = "criticalUpdate";
    public static final String STATUS_IMPORTANT_UPDATE = "importantUpdate";
    public static final String STATUS_UPDATE = "update";
    public static final String STATUS_CLIENT_DEPRECATED = "clientDeprecated";
    public static final String STATUS_UNSUPPORTED = "unsupported";
    public static final String STATUS_SUPPORTED = "supported";

    private String mAppStatus;

    private static class UpdateMessaging {

        @JsonProperty("title")
        public String mTitle;

        @JsonProperty("text")
        public String mText;

    }

    /**
     * Created once and final, so the update getters never hit a null holder; deserialization
     * copies into this existing instance through the setter below.
     */
    @JsonProperty("updateMessaging")
    private final UpdateMessaging mUpdateMessaging = new UpdateMessaging();

    /**
     * A null "updateMessaging" clears both title and text instead of replacing the holder, so
     * after reading {"updateMessaging": null}, getUpdateTitle and getUpdateMessage return null
     * rather than throwing.
     */
    @JsonProperty("updateMessaging")
    private void setUpdateMessaging(UpdateMessaging value) {
        mUpdateMessaging.mTitle = value == null ? null : value.mTitle;
        mUpdateMessaging.mText = value == null ? null : value.mText;
    }

    private String mUpdateUrl;

    private static final String ID_CLIENT_STATUS = "clientStatusId";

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
    public void setStatus(String status) {
        mAppStatus = status;
    }

    @JsonIgnore
    public String getUpdateMessage() {
        return mUpdateMessaging.mText;
    }

    @JsonIgnore
    public void setUpdateMessage(String value) {
        mUpdateMessaging.mText = value;
    }

    @JsonIgnore
    public String getUpdateTitle() {
        return mUpdateMessaging.mTitle;
    }

    @JsonIgnore
    public void setUpdateTitle(String value) {
        mUpdateMessaging.mTitle = value;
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
