package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Represents the lists of shopping and to-do recommendations, indexed by keyword.
 *
 */
public class Recommends
{
    /**
     * Public so Jackson can fill it directly; the constructor starts both lists empty, so a fresh
     * object has lists rather than nulls.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("shopping")
    public List<Recommendation> mShopping;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("todo")
    public List<Recommendation> mTodo;
    /**
     * Lazy caches, null until a getter runs while its list is non-empty; they are never cleared.
     */
    private HashMap<String, Recommendation> mRecommendsShoppingMap = null;
    private HashMap<String, Recommendation> mRecommendsTodoMap = null;
    
    public Recommends()
    {
        super();

        mShopping = new LinkedList<Recommendation>();
        mTodo = new LinkedList<Recommendation>();
    }
    
    // ======================================================================================
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Recommendation
    {
        /**
         * Class-level NON_NULL means any field left null is omitted when serialized.
         */
        @JsonProperty("iconUrl")
        public String mIconUrl;
        @JsonProperty("text")
        public String mText;
        @JsonProperty("keywords")
        public String[] mKeywords;
        @JsonProperty("trackingUrl")
        public String mTrackingUrl;
        @JsonProperty("sponsorship")
        public String mSponsorship;
    }
    
    // ======================================================================================

    @JsonIgnore
    public HashMap<String, Recommendation> getShoppingRecommendationMap()
    {
        // While the list is null or empty, this returns null and tries to build the map again on
        // the next call.
        if ((mRecommendsShoppingMap == null) && (mShopping != null) && (!mShopping.isEmpty()))
        {
            mRecommendsShoppingMap = processRecommendationMapping(mShopping);
        }
        
        return mRecommendsShoppingMap;
    }
    
    // ======================================================================================
    
    @JsonIgnore
    public HashMap<String, Recommendation> getTodoRecommendationMap()
    {
        if ((mRecommendsTodoMap == null) && (mTodo != null) && (!mTodo.isEmpty()))
        {
            mRecommendsTodoMap = processRecommendationMapping(mTodo);
        }
        
        return mRecommendsTodoMap;
    }
    
    // ======================================================================================

    @JsonIgnore
    private HashMap<String, Recommendation> processRecommendationMapping(List<Recommendation> recommendationsList)
    {
        HashMap<String, Recommendation> returnValue;
        
        returnValue = new HashMap<String, Recommendation>();
        
        for (Recommendation currentRecommendation : recommendationsList)
        {
            // Recommendations without keywords are left out of the map, so they cannot be found by
            // lookup.
            if (currentRecommendation.mKeywords != null)
            {
                for (String currentKeyword : currentRecommendation.mKeywords)
                {
                    // Keys are lower-cased with Locale.US, so lookups must use lower-case keys.
                    // When two recommendations share a keyword, the later one in the list replaces
                    // the earlier: if both list "Milk", the second is stored under "milk".
                    returnValue.put(currentKeyword.toLowerCase(Locale.US), currentRecommendation);
                }
            }
        }
        
        return returnValue;
    }
    
    // ======================================================================================
}
