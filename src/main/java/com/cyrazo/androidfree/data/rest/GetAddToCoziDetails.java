/*
 * Fetches add-to-Cozi details for a URL on a background thread, parses the reply as JSON, then on
 * the UI thread stores it and runs the caller's Runnable. That Runnable is the only completion
 * signal, so it should read getResult, which is null before completion and also when the reply
 * could not be parsed.
 */
package com.cyrazo.androidfree.data.rest;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddToCoziDetails extends AsyncTask<Void, Void, JSONObject> {

    private static final String LOG_TAG = "GetAddToCoziDetails";

    private Context mContext = null;
    private String mHost = null;
    private String mUrl = null;

    private Runnable mRunnable = null;

    private JSONObject mResult = null;

    public GetAddToCoziDetails(Context context, String url, Runnable runnable, String host) {
        mContext = context;
        mHost = host;
        mUrl = url;
        mRunnable = runnable;
    }

    public GetAddToCoziDetails(Context context, String url, Runnable runnable) {
        this(context, url, runnable, null);
    }

    @Override
    protected JSONObject doInBackground(Void... notUsed) {
        JSONObject result = null;

        try {

            // The three-argument constructor passes a null host, so in that case the host is
            // looked up from RestCaller and kept in mHost for this task.
            if (StringUtils.isNullOrEmpty(mHost)) {
                mHost = RestCaller.REST_CALLER.getAdDetailsHost(mContext);
            }

            result = new JSONObject(RestCaller.REST_CALLER.getAddToCoziDetails(mContext, mUrl, mHost));

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", e);
        }

        return result;
    }

    public JSONObject getResult() {
        return mResult;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The result is stored before the Runnable runs so that getResult already returns it; a
        // null mRunnable would throw here.
        mResult = result;
        mRunnable.run();
    }    
}
