/*
 * Records why a change to one cached resource failed: the resource id, its data type, the kind of
 * change, an error status, a numeric status code and a message, all fixed at construction. Only
 * the dialog title and dialog message can be set later, and they stay null until set.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.repository.cache.ResourceState;

public class UpdateError {
    private final String mId;
    private final ResourceState.CoziDataType mDataType;
    private final ResourceState.ChangeType mChangeType;
    private final ResourceState.ErrorStatus mErrorStatus;
    private final String mErrorMsg;
    private final int mStatusCode;
    /**
     * Mutable, unlike the fields above, and filled in after construction.
     */
    private String mDialogTitle;
    private String mDialogMessage;

    /**
     * Arguments come in this order: id, data type, change type, error status, status code,
     * message. None is checked for null.
     */
    public UpdateError(String id, ResourceState.CoziDataType dataType, ResourceState.ChangeType changeType, ResourceState.ErrorStatus errorStatus, int statusCode, String errorMessage) {
        mId = id;
        mDataType = dataType;
        mChangeType = changeType;
        mErrorStatus = errorStatus;
        mErrorMsg = errorMessage;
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

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public void setDialogMessage(String message) {
        mDialogMessage = message;
    }

    public String getDialogMessage() {
        return mDialogMessage;
    }
}
