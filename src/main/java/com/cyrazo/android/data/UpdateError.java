/*
 * Holds one failed data update: the item id, its data type, the kind of change, the error status,
 * a numeric status code and a message. These fields are fixed at construction. The dialog title
 * and message start as null and are filled in later through setters, so callers that show a dialog
 * must handle null until they are set.
 */
package com.cyrazo.android.data;

import com.cyrazo.data.repository.cache.ResourceState;

public class UpdateError {

    private final String mId;
    private final ResourceState.CoziDataType mDataType;
    private final ResourceState.ChangeType mChangeType;
    private final ResourceState.ErrorStatus mErrorStatus;
    private final String mErrorMsg;
    private final int mStatusCode;

    /**
     * These two fields are the only mutable state and stay null until their setters are called.
     */
    private String mDialogTitle;
    private String mDialogMessage;

    /**
     * statusCode comes before errorMsg in the argument list, which is not the order the fields are
     * declared in.
     */
    public UpdateError(String id, ResourceState.CoziDataType dataType, ResourceState.ChangeType changeType,
                       ResourceState.ErrorStatus errorStatus, int statusCode, String errorMsg) {
        mId = id;
        mDataType = dataType;
        mChangeType = changeType;
        mErrorStatus = errorStatus;
        mErrorMsg = errorMsg;
        mStatusCode = statusCode;
    }

    public String getId() {
        return mId;
    }

    public ResourceState.CoziDataType getDataType() {
        return mDataType;
    }

    public ResourceState.ChangeType getChangeType() {
        return mChangeType;
    }

    public ResourceState.ErrorStatus getErrorStatus() {
        return mErrorStatus;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getDialogTitle() {
        return mDialogTitle;
    }

    public void setDialogTitle(String dialogTitle) { this.mDialogTitle = dialogTitle; }

    public void setDialogMessage(String dialogMessage) { this.mDialogMessage = dialogMessage; }

    public String getDialogMessage() { return mDialogMessage; }
}
