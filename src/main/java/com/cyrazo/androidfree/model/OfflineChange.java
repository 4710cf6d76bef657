/*
 * Holds a pending HTTP request as a Model record under the keys path, json and httpMethod, so it
 * can be stored and rebuilt from a JSONObject later. The method is stored as an Apache HttpClient
 * request class name, and the isHttp checks compare against that name.
 */
package com.cyrazo.androidfree.model;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;

public class OfflineChange extends Model {

    private static final String ID = "id";
    private static final String PATH = "path";
    private static final String JSON = "json";
    private static final String HTTP_METHOD = "httpMethod";

    public OfflineChange(String httpMethod, String path, String json) {
        setHTTPMethod(httpMethod);
        setPath(path);
        // The body is optional: a null json is never passed to set, so the record then carries
        // only the method and path.
        if (json != null) {
            setJSON(json);
        }
    }

    public OfflineChange(JSONObject obj) {
        super(obj);
    }

    @Override
    public String getIdFieldName() {
        return ID;
    }

    public void setPath(String path) {
        set(PATH, path);
    }

    public void setJSON(String json) {
        set(JSON, json);
    }

    public void setHTTPMethod(String httpMethod) {
        set(HTTP_METHOD, httpMethod);
    }

    public String getPath() {
        return getString(PATH);
    }

    public String getJSON() {
        return getString(JSON);
    }

    public String getHTTPMethod() {
        return getString(HTTP_METHOD);
    }

    /**
     * Matches only the fully qualified class name, as produced by HttpPut.class.getName(); a
     * stored value such as PUT makes all three checks return false.
     */
    public boolean isHttpPut() {
        return getHTTPMethod().equals(HttpPut.class.getName());
    }

    public boolean isHttpPost() {
        return getHTTPMethod().equals(HttpPost.class.getName());
    }

    public boolean isHttpDelete() {
        return getHTTPMethod().equals(HttpDelete.class.getName());
    }

}
