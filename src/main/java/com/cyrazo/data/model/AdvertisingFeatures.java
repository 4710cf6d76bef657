/*
 * Holds advertising configuration read from JSON: upsell click default, recommendations, sponsor
 * data, an ad-suppression flag, and keyword lists for shopping, calendar and to-do items. Each
 * keyword getter turns its JSON string array into a HashSet the first time it succeeds and caches
 * the set, so later calls skip the conversion.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashSet;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdvertisingFeatures extends Model {
	/**
	 * An Integer rather than an int so it can be absent; when null, NON_NULL leaves it out of the
	 * JSON.
	 */
	@JsonProperty("adXClicksPerUpsellDefault")
	public Integer mAdXClicksPerUpsellDefault;
	@JsonProperty("recommends")
	public Recommends mRecommends;
	@JsonProperty("keywords")
	public KeywordsContainer mKeywords;
	
	@JsonProperty("sponsor")
	public SponsorContainer mSponsor;
	
	@JsonProperty("suppressAds")
	public boolean suppressAds;
	
	private HashSet<String> mProcessedShoppingKeywords = null;
	private HashSet<String> mProcessedCalendarKeywords = null;
	private HashSet<String> mProcessedTodoKeywords = null;


	private HashSet<String> processKeywords(String[] keywords) {
		HashSet<String> result = new HashSet<String>();
    	// Duplicates collapse, so {"milk", "milk", "eggs"} gives a two-element set; callers check
    	// the array for null before calling.
    	Collections.addAll(result, keywords);
    	
    	return result;
	}

	@JsonIgnore
	public HashSet<String> getShoppingKeywords() {
		// The set is built only once, so replacing mKeywords afterwards still returns the old set.
		// When keywords are absent, null is returned and the build is tried again on the next
		// call. Callers get the cached set itself, so their edits persist.
		if (mProcessedShoppingKeywords == null) {
			if (mKeywords != null && mKeywords.mShoppingKeywords != null) {
				mProcessedShoppingKeywords = processKeywords(mKeywords.mShoppingKeywords);
			} 
		}
	
		return mProcessedShoppingKeywords;
	}

	@JsonIgnore
	public HashSet<String> getCalendarKeywords() {
		if (mProcessedCalendarKeywords == null) {
			if (mKeywords != null && mKeywords.mCalendarKeywords != null) {
				mProcessedCalendarKeywords = processKeywords(mKeywords.mCalendarKeywords);
			} 
		}
	
		return mProcessedCalendarKeywords;
	}

	@JsonIgnore
	public HashSet<String> getTodoKeywords() {
		if (mProcessedTodoKeywords == null) {
			if (mKeywords != null && mKeywords.mTodoKeywords != null) {
				mProcessedTodoKeywords = processKeywords(mKeywords.mTodoKeywords);
			} 
		}
	
		return mProcessedTodoKeywords;
	}

	@Override
	public String getId() {
		// Advertising features have no identity of their own, so the id is null.
		return null;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class KeywordsContainer {
		@JsonProperty("shopping")
		public String[] mShoppingKeywords;
	
		@JsonProperty("calendar")
		public String[] mCalendarKeywords;

		@JsonProperty("todo")
		public String[] mTodoKeywords;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class SponsorContainer {
		@JsonProperty("birthdays")
		public Sponsor mBirthdays;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Sponsor {
		@JsonProperty("trackingUrl")
		public String mTrackingUrl;
		@JsonProperty("logoUrl")
		public String mLogoUrl;
		@JsonProperty("logoLinkUrl")
		public String mLogoLinkUrl;
	}
}
