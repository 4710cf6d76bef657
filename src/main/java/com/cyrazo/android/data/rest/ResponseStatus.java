/*
 * A mutable bean with no logic: each setter stores its value as given, and each getter returns it.
 * Until set, the error status, message and response read null and the status code reads 0. Callers
 * should not take that 0 for a real HTTP code.
 */
package com.cyrazo.android.data.rest;

import com.cyrazo.data.repository.cache.ResourceState;

/**
 * Outcome of one REST call as the sync code sees it: the error status it maps to, the HTTP status
 * code, the error message (the response body on failure) and the response itself.
 */
public class ResponseStatus {

    private ResourceState.ErrorStatus mErrorStatus;
    private String mErrorMessage;
    /**
     * A plain int, so an unset code and 0 look the same.
     */
    private int mStatusCode;
    private RestResponse mRestResponse;

    public ResourceState.ErrorStatus getErrorStatus() {
        return mErrorStatus;
    }

    public void setErrorStatus(ResourceState.ErrorStatus errorStatus) {
        mErrorStatus = errorStatus;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public RestResponse getRestResponse() {
        return mRestResponse;
    }

    public void setRestResponse(RestResponse restResponse) {
        mRestResponse = restResponse;
    }
}
