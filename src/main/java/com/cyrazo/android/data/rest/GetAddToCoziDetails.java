/*
 * Fetches a JSON object on a background thread and hands it to a caller-supplied Runnable on the
 * UI thread. The URL chooses the REST call: a value not starting with "http" is sent together with
 * a host from getAdDetailsHost, and any other value goes to the V3 call. The parsed object, or
 * null when the call returned nothing or the text was not valid JSON, is stored before the
 * Runnable runs, so the Runnable reads it through getResult.
 */
package com.cyrazo.android.data.rest;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrazo.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddToCoziDetails extends AsyncTask<Void, Void, JSONObject> {

	private String mUrl;

    private Context mContext;
    private JSONObject mResult = null;
    private Runnable mRunnable = null;

    private static final String LOG_TAG = "GetAddToCoziDetails";

    public GetAddToCoziDetails(Context context, String url, Runnable runnable) {
        mContext = context;
        mUrl = url;
        mRunnable = runnable;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        String dataString = null;
        try {
            // The check is a plain prefix test, so "https" URLs also take the V3 branch.
            if (!mUrl.startsWith("http")) {
                String host = RestCaller.REST_CALLER.getAdDetailsHost(mContext);
                dataString = RestCaller.REST_CALLER.getAddToCoziDetails(mUrl, host);
            } else {
                dataString = RestCaller.REST_CALLER.getAddToCoziDetailsV3(mUrl);
            }

            if (dataString != null) {
                JSONObject potentialJSONObject = new JSONObject(dataString);
                return potentialJSONObject;
            }
            else {
                LogUtils.d(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data - URL [" + mUrl + "] yielded a null potential JSON object.");
            }

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", e);
            LogUtils.d(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data - URL [" + mUrl + "] yielded an invalid potential JSON object [" + dataString + "].");
        }

        return null;
    } // end doInBackground

    public JSONObject getResult() {
        return mResult;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The result is stored before the callback runs so getResult inside the Runnable already
        // sees it; a null here covers both the empty-response and the parse-failure cases.
        mResult = result;
        mRunnable.run();
    }

}
