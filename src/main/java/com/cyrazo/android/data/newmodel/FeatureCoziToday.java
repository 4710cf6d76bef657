/*
 * Holds a feature record with a fixed id: the card order, timely-marketing cards by key, and how
 * often advertising is shown.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class FeatureCoziToday extends Model {
    
    /**
     * Not final, so it can be reassigned, and getId returns whatever value it holds at that
     * moment.
     */
    public static String FEATURE_COZI_TODAY_ID ="Feature Cozi Today";

    public String[] cardOrder;
    
    public Map<String, TimelyMarketing> timelyMarketingCards = new HashMap<>();
      
    public Advertising advertising;

    public static class Advertising{
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        @JsonProperty("showEveryNthView")
        public int mShowEveryNthView;
    }
    
    @Override
    public String getId() {
        return FEATURE_COZI_TODAY_ID;
    }

}
