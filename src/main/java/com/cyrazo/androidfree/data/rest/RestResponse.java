package com.cyrazo.androidfree.data.rest;

import android.content.Context;

import com.cyrazo.androidfree.util.CoziIOUtils;
import com.cyrazo.androidfree.util.LogUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * An object that stores the results of a REST call.
 *
 */
public class RestResponse {

    private static final String LOG_TAG = "RestResponse";
    private static final String HEADER_E_TAG = "ETag";

    // The HTTP status code
    private int mStatusCode;
   
    // The eTag
    private String mETag;

    // Captured output (may be null)
    private String mOutput;

   
    /**
     * Reads the status, first ETag header and body. The body stays null when the response has no
     * entity.
     */
    protected RestResponse(Context context, CloseableHttpResponse response) throws IOException {
        
        mStatusCode = response.getStatusLine().getStatusCode();
        LogUtils.d(context, LOG_TAG, "RestResponse constructor: STATUS CODE: " +  mStatusCode);       
        
        Header[] headers = response.getHeaders(HEADER_E_TAG);
        // Only the first ETag header is kept when several are present.
        if (headers.length > 0) {
	        mETag = headers[0].getValue();
	        LogUtils.d(context, LOG_TAG, "RestResponse constructor: ETag: " + mETag);
        }

        if (response.getEntity() != null) {
            mOutput = CoziIOUtils
                    .convertStreamToString(response.getEntity().getContent());
            // An empty body is logged with a placeholder so the log line is never blank.
            String logOutput = "".equals(mOutput) ? "RestResponse constructor: (No response)" : 
            						"RestResponse constructor: " + mOutput;
            LogUtils.d(context, LOG_TAG, logOutput);           
        }

        // Verify the source of the response.  Responses can be intercepted if Internet connection is provided 
        // by a third party (such as the hotel or airport).
        Header[] serverHeaders = response.getHeaders("Server");
        // Anything not marked as coming from the Cozi server is reported as status 599. Callers
        // therefore see a failure status rather than the intercepted content, even though mOutput
        // still holds that body.
        if (serverHeaders == null ||
            serverHeaders.length == 0 ||
            !"Cozi".equals(serverHeaders[0].getValue())) {
            mStatusCode = 599;
        }
    }

    /**
     * Retrieve the HTTP status code.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    public String getETag() {
        return mETag;
    }

    /**
     * Return the captured output from this response (may be null).
     * 
     * @return The captured output from this response (may be null)
     */
    public String getOutput() {
        return mOutput;
    }
}
