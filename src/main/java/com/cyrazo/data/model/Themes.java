/*
 * Holds the theme list as a single resource under a fixed id. Each theme names its entitlement,
 * its feature and its app assets.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Themes extends Model {

    /**
     * getId returns this constant, so every Themes object reports the same id.
     */
    public static final String FIXED_ID = "75cedaf8-dc85-11e3-bc2a-c8bcc8975e33";

    @JsonProperty("themes")
    public Theme[] mThemes;

    @Override
    public String getId() {
        return FIXED_ID;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Theme {

        @JsonProperty("name")
        public String mName;

        @JsonProperty("entitlementId")
        public String mEntitlementId;

        @JsonProperty("feature")
        public String mFeature;

        @JsonProperty("assets")
        public Assets mAssets;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Assets {
            @JsonProperty("app")
            public ClientConfiguration.App mApp;
        }
    }
}
