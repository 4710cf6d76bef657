/*
 * Helpers for the REST layer. They turn an authentication JSON reply into Credentials and attach a
 * UTF-8 JSON body to outgoing requests. They also hold one lazily built HttpClient, and map a
 * RestResponse's status code to a ResponseStatus of SUCCESS, RETRY or FAILED. Requests prepared
 * with setJSONEntity can be sent with the shared client, and the resulting RestResponse can be
 * classified by processResponseStatus.
 */
package com.cyrazo.android.data.rest;

import com.cyrazo.data.model.Credentials;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBaseHC4;
import org.apache.http.client.methods.HttpPutHC4;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RestUtils {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    private static final String LOG_TAG = "RestCaller";
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 45000;
    /**
     * Shared client, built on the first getDefaultHttpClient call and returned unchanged by every
     * later call.
     */
    private static CloseableHttpClient sHttpClient;

    /**
     * Parses the token reply into Credentials, or returns null when a required value is missing.
     * optString gives an empty string and optInt gives 0 for an absent key, so a reply without
     * refreshToken, or with expiresIn 0, returns null rather than throwing. Only text that is not
     * a JSON object throws JSONException.
     */
    protected static Credentials parseAuthentication(String output, String userName) throws JSONException {
        /***
         * {"accountId": "<account-id>",
         * "accountPersonId": "<account-person-id>",
         * "expiresIn": 3600,
         * "accessToken": "<access-token>",
         * "refreshToken": "<refresh-token>"}
         */
        LogUtils.d("accountPersonId", "auth response received");

        JSONObject obj = new JSONObject(output);

        String accountId = obj.optString("accountId");
        String accountPersonId = obj.optString("accountPersonId");
        String accessToken = obj.optString("accessToken");
        int expiresIn = obj.optInt("expiresIn");
        String refreshToken = obj.optString("refreshToken");
        if (accountId.isEmpty() || accessToken.isEmpty() ||
                expiresIn == 0 || refreshToken.isEmpty() || accountPersonId.isEmpty()) {
            return null;
        } else {
            // The user name comes from the caller, not from the reply, and expiresIn is passed on
            // as the raw number from the JSON.
            return new Credentials(userName, accountId, accountPersonId, accessToken, expiresIn, refreshToken, false);
        }
    }

    /**
     * Sets a UTF-8 string body plus a Content-Type of application/json. An argument whose static
     * type is HttpPutHC4 resolves to the overload below instead, because Java picks the most
     * specific parameter type.
     */
    protected static void setJSONEntity(HttpEntityEnclosingRequestBaseHC4 request, String data) throws UnsupportedEncodingException {
        request.setEntity(new StringEntityHC4(data, HTTP.UTF_8));
        request.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
    }

    /**
     * A null data leaves the PUT with neither a body nor a Content-Type header.
     */
    protected static void setJSONEntity(HttpPutHC4 request, String data) throws UnsupportedEncodingException {
        if (data != null) {
            request.setEntity(new StringEntityHC4(data, HTTP.UTF_8));
            request.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
        }
    }

    /**
     * On first use, builds a client that ignores cookies and allows 15000 ms to connect and 45000
     * ms of socket inactivity. HeadersInterceptor is placed first, and NoConnectionReuseStrategy
     * means a connection is not kept alive after its response. These settings apply to every
     * caller, since the same instance is returned afterwards.
     */
    public static CloseableHttpClient getDefaultHttpClient() {
        if (sHttpClient == null) {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            RequestConfig requestConfig = RequestConfig.custom()
                    .setCookieSpec(CookieSpecs.IGNORE_COOKIES)
                    .setConnectTimeout(CONNECTION_TIMEOUT)
                    .setSocketTimeout(SOCKET_TIMEOUT)
                    .build();
            sHttpClient = HttpClients.custom()
                    .setConnectionManager(connectionManager)
                    .setDefaultRequestConfig(requestConfig)
                    .addInterceptorFirst(new HeadersInterceptor())
                    .setConnectionReuseStrategy(new NoConnectionReuseStrategy())
                    .build();
        }

        return sHttpClient;
    }

    /**
     * Classifies a response and carries the response and its status code in the result. Because &&
     * binds tighter than ||, success means a 2xx code, or 599 with a non-empty body. For example,
     * 204 succeeds whatever its body, while 599 with an empty body falls through to the retry
     * branch.
     */
    public static ResponseStatus processResponseStatus(RestResponse response) {
        ResponseStatus responseStatus = new ResponseStatus();
        responseStatus.setRestResponse(response);
        responseStatus.setErrorMessage(null);
        // Success values are set up front so the success path can return without further changes.
        responseStatus.setErrorStatus(ResourceState.ErrorStatus.SUCCESS);
        responseStatus.setStatusCode(response.getStatusCode());

        if ((responseStatus.getStatusCode() >= HttpURLConnection.HTTP_OK &&
                responseStatus.getStatusCode() < HttpURLConnection.HTTP_MULT_CHOICE) ||
                (responseStatus.getStatusCode() == 599) && !StringUtils.isNullOrEmpty(response.getOutput())) {
            return responseStatus;
        } else {
            // A 401 is marked RETRY, with the body kept as the error message.
            if (responseStatus.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseStatus.setErrorStatus(ResourceState.ErrorStatus.RETRY);
                responseStatus.setErrorMessage(response.getOutput());
            } else if (responseStatus.getStatusCode() == HttpURLConnection.HTTP_BAD_GATEWAY ||
                    responseStatus.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE ||
                    responseStatus.getStatusCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    responseStatus.getStatusCode() == 599) {
                // Gateway errors (including 599): retry
                responseStatus.setErrorStatus(ResourceState.ErrorStatus.RETRY);
                responseStatus.setErrorMessage(response.getOutput());
            } else {
                // Any other code, such as 300, 404 or 500, is FAILED, with the body kept as the
                // message.
                responseStatus.setErrorStatus(ResourceState.ErrorStatus.FAILED);
                responseStatus.setErrorMessage(response.getOutput());
            }
            return responseStatus;
        }
    }
}
