/*
 * Wraps the server's client-status JSON under a constant id, since the document is singular and is
 * never given its own id. getStatus returns the raw appStatus string, which is meant to be
 * compared with the STATUS_ constants. The update URL, title and text are optional; each getter
 * checks hasValue first and returns null when the field is absent, so callers must handle null.
 */
package com.cyrazo.androidfree.model;

import org.json.JSONObject;

public class ClientStatus extends Model {

    public static final String STATUS_UNSUPPORTED           = "unsupported";
    public static final String STATUS_CLIENT_DEPRECATED     = "clientDeprecated";
    public static final String STATUS_CRITICAL_UPDATE       = "criticalUpdate";
    public static final String STATUS_IMPORTANT_UPDATE      = "importantUpdate";
    public static final String STATUS_UPDATE                = "update";
    public static final String STATUS_SUPPORTED             = "supported";
    
    private static final String APP_STATUS              = "appStatus";
    private static final String UPDATE_URL              = "updateUrl";
    private static final String UPDATE_MESSAGING        = "updateMessaging";
    private static final String TITLE                   = "title";
    private static final String TEXT                    = "text";
    
    private static final String ID_CLIENT_STATUS            = "clientStatusId";
       
    public ClientStatus(String value) {
        super(value);
    }    
    
    public ClientStatus(JSONObject obj) {
        super(obj);
    }
    
    @Override
    public String getId() {
        return ID_CLIENT_STATUS;
    }

    @Override
    public void setRandomId() {
    }

    @Override
    public void setId(String id) {
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }
    
    /**
     * Unlike the update getters, this reads appStatus without a hasValue check.
     */
    public String getStatus() {
        return getString(APP_STATUS);
    }
    
    public String getupdateUrl() {
        String updateUrl = null;
        if (hasValue(UPDATE_URL)) {
            updateUrl = getString(UPDATE_URL);
        }
        return updateUrl;
    }
    
    public String getUpdateTitle() {
        String title = null;
        // The title and text live inside the nested "updateMessaging" object, so both the check
        // and the read use the two-key path.
        if (hasValue(UPDATE_MESSAGING, TITLE)) {
            title = getString(UPDATE_MESSAGING, TITLE);
        }
        return title;
    }
    
    public String getUpdateMessage() {
        String msg = null;
        if (hasValue(UPDATE_MESSAGING, TEXT)) {
            msg = getString(UPDATE_MESSAGING, TEXT);
        }
        return msg;
    }
}
