/*
 * Feature configuration model with a fixed id, holding a card order, an advertising frequency and
 * timely-marketing cards keyed by string.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class FeatureCoziToday extends Model {

    public static String FEATURE_COZI_TODAY_ID = "Feature Cozi Today";
    public String[] cardOrder;
    public Advertising advertising;

    public Map<String, TimelyMarketing> timelyMarketingCards = new HashMap<String, TimelyMarketing>();

    @Override
    public String getId() {
        return FEATURE_COZI_TODAY_ID;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public static class Advertising {
        /**
         * Maps the JSON key showEveryNthView onto the m-prefixed field.
         */
        @JsonProperty("showEveryNthView")
        public int mShowEveryNthView;
    }
}
