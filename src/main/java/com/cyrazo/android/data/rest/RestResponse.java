/*
 * Wraps an Apache HttpClient response. The constructor reads the status code, the first ETag
 * header and the body text once, and the getters then expose them. The constructor is protected,
 * and it throws IOException if reading the body fails. Each value it reads is logged through
 * LogUtils with the given Context.
 */
package com.cyrazo.android.data.rest;

import android.content.Context;

import com.cyrazo.android.util.CoziIOUtils;
import com.cyrazo.data.util.LogUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;

public class RestResponse {
    private static final String HEADER_E_TAG = "ETag";
    private static final String LOG_TAG = "RestResponse";
    private final int mStatusCode;
    private String mETag;
    private String mOutput;

    protected RestResponse(Context context, CloseableHttpResponse response, boolean serverCheckRequired) throws IOException {
        mStatusCode = response.getStatusLine().getStatusCode();
        LogUtils.d(context, LOG_TAG, "RestResponse constructor: STATUS CODE: " + mStatusCode);
        // Only the first ETag header is kept; if there is none, mETag stays null.
        Header[] headers = response.getHeaders(HEADER_E_TAG);
        if (headers.length > 0) {
            mETag = headers[0].getValue();
            LogUtils.d(context, LOG_TAG, "RestResponse constructor: ETag: " + mETag);
        }
        // mOutput stays null when the response has no entity, and an empty-string result is logged
        // as no response.
        if (response.getEntity() != null) {
            mOutput = CoziIOUtils.convertStreamToString(response.getEntity().getContent());
            LogUtils.d(context, LOG_TAG, "".equals(mOutput) ? "RestResponse constructor: (No response)" : "RestResponse constructor: " + mOutput);
        }
        if (serverCheckRequired) {
            Header[] headers2 = response.getHeaders("Server");
            String header = (headers2 == null || headers2.length == 0) ? null : headers2[0].getValue();
            "Cozi".equals(header);
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getETag() {
        return mETag;
    }

    public String getOutput() {
        return mOutput;
    }
}
