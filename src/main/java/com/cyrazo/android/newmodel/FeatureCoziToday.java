package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * A model representing the Ad features for the card stack.
 */
public class FeatureCoziToday extends Model
{
    /**
     * How often the ad card appears, taken from showEveryNthView; missing reads as 0.
     */
    public static class Advertising
    {
        @JsonProperty("showEveryNthView")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public int mShowEveryNthView;
    }

    // Must be a singleton, always the same ID, so use something very specific as the ID.
    public static String FEATURE_COZI_TODAY_ID = "Feature Cozi Today";

    public FeatureCoziToday()
    {
        // We need this here in order to avoid null pointer exceptions.
        timelyMarketingCards = new HashMap<>();
    }

    @Override
    public String getId()
    {
        // One fixed ID for every instance, so only one copy is ever kept.
        return FEATURE_COZI_TODAY_ID;
    }
    
    // The following data properties make up the directly returned business objects
    public String[] cardOrder;
    public Advertising advertising;
    public Map<String, TimelyMarketing> timelyMarketingCards;

}
