/*
 * A container for the theme list. Each theme carries a name, an entitlement, a feature and app
 * assets. Every section is marked NON_NULL, so absent values are left out of the output, and the
 * whole model always reports the constant FIXED_ID.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Themes extends Model {

    /**
     * getId returns this constant whatever the themes contain.
     */
    public static final String FIXED_ID = "75cedaf8-dc85-11e3-bc2a-c8bcc8975e33";

    @JsonProperty("themes")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Theme[] mThemes;

    @Override
    public String getId() {
        return FIXED_ID;
    }

    /**
     * Theme does not extend Model, so individual themes carry no id.
     */
    public static class Theme {
        @JsonProperty("name")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String mName;

        @JsonProperty("entitlementId")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String mEntitlementId;

        @JsonProperty("feature")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String mFeature;

        @JsonProperty("assets")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public Assets mAssets;

        /**
         * Wraps the app configuration under the assets key.
         */
        public static class Assets {
            @JsonProperty("app")
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public ClientConfiguration.App mApp;
        }

    }
}
