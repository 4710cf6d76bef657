package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AdvertisingFeatures extends Model
{
	
	public static class SponsorContainer
	{
		/** {@link Sponsor} to use on 'birthdays' ads placement */
		@JsonProperty("birthdays")              @JsonInclude(JsonInclude.Include.NON_NULL)  public Sponsor mBirthdays;
	}
	public static class Sponsor
	{
		/** The tracking URL to use for Sponsor Call to Action by the client */
		@JsonProperty("trackingUrl")        @JsonInclude(JsonInclude.Include.NON_NULL)  public String mTrackingUrl;
		
		/** The logo image URL to use by the client  */
		@JsonProperty("logoUrl")       @JsonInclude(JsonInclude.Include.NON_NULL)  public String mLogoUrl;
		
		/** The link URL to use by when client's logo is clicked  */
		@JsonProperty("logoLinkUrl")       @JsonInclude(JsonInclude.Include.NON_NULL)  public String mLogoLinkUrl; 
	}
	
	public static class KeywordsContainer
	{
		@JsonProperty("shopping")      @JsonInclude(JsonInclude.Include.NON_NULL)  public String[] mShoppingKeywords;
		@JsonProperty("calendar")      @JsonInclude(JsonInclude.Include.NON_NULL)  public String[] mCalendarKeywords;
		@JsonProperty("todo")          @JsonInclude(JsonInclude.Include.NON_NULL)  public String[] mTodoKeywords;
	}
	
	public static class Recommends
	{
		/** When working with a List<> containing a POJO, always make sure the POJO has a no-arg constructor for Jackson to call back into. */
		public static class Recommendation
		{
			@JsonProperty("text")        @JsonInclude(JsonInclude.Include.NON_NULL)  public String mText;
			@JsonProperty("keywords")    @JsonInclude(JsonInclude.Include.NON_NULL)  public String[] mKeywords;
			@JsonProperty("iconUrl")     @JsonInclude(JsonInclude.Include.NON_NULL)  public String mIconUrl;
			@JsonProperty("sponsorship") @JsonInclude(JsonInclude.Include.NON_NULL)  public String mSponsorship;
			@JsonProperty("trackingUrl") @JsonInclude(JsonInclude.Include.NON_NULL)  public String mTrackingUrl;
		}
		
		// Lazily built keyword caches
		private HashMap<String, Recommendation> mRecommendsShoppingMap = null;  
		private HashMap<String, Recommendation> mRecommendsTodoMap = null;
		
		@JsonProperty("shopping")        @JsonInclude(JsonInclude.Include.NON_EMPTY)  public List<Recommendation> mShopping = new LinkedList<AdvertisingFeatures.Recommends.Recommendation>();
		@JsonProperty("todo")            @JsonInclude(JsonInclude.Include.NON_EMPTY)  public List<Recommendation> mTodo = new LinkedList<AdvertisingFeatures.Recommends.Recommendation>();

		/**
		 * Return a <String, Recommendation> map of canonical keyword to Recommendation -- if any.
		 * 
		 * @return The map, or null if there are no keywords.
		 */
		public @JsonIgnore HashMap<String, Recommendation> getShoppingRecommendationMap()
		{
			// An empty or null list leaves the cache null, so every call returns null and the
			// emptiness check runs again each time.
			if (mRecommendsShoppingMap == null && mShopping != null && !mShopping.isEmpty())
			{
				mRecommendsShoppingMap = processRecommendationMapping ( mShopping  ) ;
			}
			return mRecommendsShoppingMap;
		}
		
		/**
		 * Return a <String, Recommendation> map of canonical keyword to Recommendation -- if any.
		 * 
		 * @return The map, or null if there are no keywords.
		 */
		public @JsonIgnore HashMap<String, Recommendation> getTodoRecommendationMap()
		{
			if (mRecommendsTodoMap == null && mTodo != null && !mTodo.isEmpty())
			{
				mRecommendsTodoMap = processRecommendationMapping ( mTodo  ) ;
			}
			return mRecommendsTodoMap;
		}
		
		/**
		 * Keys are lowercased with Locale.US so lookups do not depend on the device locale;
		 * callers must lowercase the same way. When two recommendations share a keyword, the later
		 * one in the list wins.
		 */
		private @JsonIgnore HashMap<String, Recommendation> processRecommendationMapping(List<Recommendation> recommends )
		{
			HashMap<String, Recommendation> map = new HashMap<String, AdvertisingFeatures.Recommends.Recommendation>() ;
			for ( Recommendation recommend : recommends )
			{
				if ( recommend.mKeywords != null )
				{
					for ( String keyword : recommend.mKeywords )
					{
						// A null entry inside mKeywords throws here.
						map.put ( keyword.toLowerCase(Locale.US), recommend ) ;
					}
				}
			}
			return map ;
		}
		
	}
	

	/** Optional - for features which use it (e.g. birthday) - the client may choose to use this sponsor or a static icon */
	@JsonProperty("sponsor")     @JsonInclude(JsonInclude.Include.NON_NULL)  public SponsorContainer mSponsor;
	/** Optional */
	@JsonProperty("keywords")	 @JsonInclude(JsonInclude.Include.NON_NULL)	 public KeywordsContainer mKeywords;
	@JsonProperty("recommends")  @JsonInclude(JsonInclude.Include.NON_NULL)  public Recommends mRecommends;
	@JsonProperty("adXClicksPerUpsellDefault")   @JsonInclude(JsonInclude.Include.NON_NULL)  public Integer mAdXClicksPerUpsellDefault;
	@JsonProperty("suppressAds")  @JsonInclude(JsonInclude.Include.NON_NULL)  public boolean suppressAds;
	
	// Keyword Cache
	private HashSet<String>  mProcessedShoppingKeywords = null;
	private HashSet<String>  mProcessedCalendarKeywords = null;
	private HashSet<String>  mProcessedTodoKeywords = null;	
	
	@Override
	public String getId()
	{
		// Advertising features have no identity of their own, so there is no id.
		return null;
	}
	
	/**
	 * Builds a set that drops duplicate keywords. Unlike recommendation keys, these keep their
	 * original case.
	 */
	private HashSet<String>  processKeywords(String[] keywords)
	{
		HashSet<String> collection = new HashSet<String>();
		Collections.addAll(collection, keywords);
		return collection;
	}
	
	public @JsonIgnore HashSet<String>  getShoppingKeywords()
	{
	    // Cached on first non-null build and never rebuilt; while mKeywords is missing, the method
	    // returns null and checks again on the next call.
	    if ( this.mProcessedShoppingKeywords == null )
	    {
	        if ( this.mKeywords != null && this.mKeywords.mShoppingKeywords != null )
	        {
	           
	            this.mProcessedShoppingKeywords = processKeywords ( this.mKeywords.mShoppingKeywords  ) ;
	        }
	    }
	    return mProcessedShoppingKeywords ;
	}
	
	public @JsonIgnore HashSet<String>  getCalendarKeywords()
	{
		if (mProcessedCalendarKeywords == null)
		{
			if (mKeywords != null && mKeywords.mCalendarKeywords != null)
			{
				mProcessedCalendarKeywords = processKeywords(mKeywords.mCalendarKeywords);
			}
		}
		return mProcessedCalendarKeywords;
	}
	
	public @JsonIgnore HashSet<String>  getTodoKeywords()
	{
		if (mProcessedTodoKeywords == null)
		{
			if (mKeywords != null && mKeywords.mTodoKeywords != null)
			{
				mProcessedTodoKeywords = processKeywords(mKeywords.mTodoKeywords);
			}
		}
		return mProcessedTodoKeywords;
	}
}
