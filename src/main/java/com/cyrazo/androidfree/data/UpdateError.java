/*
 * Value object for one failed cached update. The id, data type, change type, error status, status
 * code and message are fixed at construction, while a dialog title and message can be attached
 * later. TransactionCache.getUpdateErrors returns lists of these.
 */
package com.cyrazo.androidfree.data;

import com.cyrazo.androidfree.cache.ResourceState;

/**
 * Wrapper class around failed updates (due to down-chain error) in the transaction cache.
 *
 */
public class UpdateError {

    /**
     * Mutable and null until setDialogTitle is called.
     */
    private String mDialogTitle;
    
    /**
     * Null until setDialogMessage is called.
     */
    private String mDialogMessage;
    
    private final String mId;

    private final ResourceState.CoziDataType mDataType;

    private final ResourceState.ChangeType mChangeType;

    private final ResourceState.ErrorStatus mErrorStatus;

    private final String mErrorMsg;
    
    /**
     * Status code passed in at construction, kept apart from the error status.
     */
    private final int mStatusCode;

    public UpdateError(String id, ResourceState.CoziDataType dataType, ResourceState.ChangeType changeType,
            ResourceState.ErrorStatus errorStatus, int statusCode, String errorMsg) {
        this.mId = id;
        this.mDataType = dataType;
        this.mChangeType = changeType;
        this.mErrorStatus = errorStatus;
        this.mErrorMsg = errorMsg;
        this.mStatusCode = statusCode;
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

    public void setDialogTitle(String dialogTitle) {
        this.mDialogTitle = dialogTitle;
    }

    public void setDialogMessage(String dialogMessage) {
        this.mDialogMessage = dialogMessage;
    }

    public String getDialogMessage() {
        return mDialogMessage;
    }

}
