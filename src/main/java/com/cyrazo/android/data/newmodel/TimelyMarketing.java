/*
 * A marketing card shown for a time window. The JSON supplies a slot, start and end times as
 * strings, icon keys, and nested text, image and link sections. The date methods convert between
 * those strings and Date through DateFormats on every call, and the icon methods map keys to
 * drawable ids through getResourceId, falling back to NO_RESOURCE_ID. The nested sections start
 * non-null so readers can reach their fields when the JSON omits a section.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.R;
import com.cyrazo.android.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class TimelyMarketing extends Model {

	@JsonProperty("cardSlot")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String mCardSlot;

	/**
	 * The string is the stored form; the Date methods below parse or format it on each call and
	 * keep no separate Date.
	 */
	@JsonProperty("startNaiveDatetime")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String mStartNaiveDatetime;

	@JsonProperty("endNaiveDatetime")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String mEndNaiveDatetime;

	@JsonProperty("cardIconKey")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String mCardIconKey;

	@JsonProperty("buttonIconKey")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String mButtonIconKey;

	/**
	 * Initialized so that mStrings.mCardTitle can be read without a null check when the JSON has
	 * no strings key, because Jackson leaves an absent property untouched.
	 */
	@JsonProperty("strings")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public TimelyMarketingStrings mStrings = new TimelyMarketingStrings();

	@JsonProperty("images")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public TimelyMarketingImages mImages = new TimelyMarketingImages();

	@JsonProperty("links")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public TimelyMarketingLinks mLinks = new TimelyMarketingLinks();

	@Override
	public String getId() {
		// This model has no id of its own
		return null;
	}

	/**
	 * Ignored so these derived Date views do not appear as extra JSON properties.
	 */
	@JsonIgnore
	public Date getStartNaiveDatetimeAsDate() {
		return DateFormats.yearMonthTimeWithTFromString(mStartNaiveDatetime);
	}

	@JsonIgnore
	public void setStartNaiveDatetimeFromDate(Date date) {
		mStartNaiveDatetime = DateFormats.yearMonthTimeWithTToString(date);
	}

	@JsonIgnore
	public Date getEndNaiveDatetimeAsDate() {
		return DateFormats.yearMonthTimeWithTFromString(mEndNaiveDatetime);
	}

	@JsonIgnore
	public void setEndNaiveDatetimeFromDate(Date date) {
		mEndNaiveDatetime = DateFormats.yearMonthTimeWithTToString(date);
	}

	@JsonIgnore
	public int getCardIconResourceId() {
		// No null check is needed here, because getResourceId calls equals on the literals and
		// maps null to NO_RESOURCE_ID, the same result the button method gets explicitly.
		return getResourceId(mCardIconKey);
	}

	@JsonIgnore
	public int getButtonIconResourceId() {
		return mButtonIconKey == null ? NO_RESOURCE_ID
				: getResourceId(mButtonIconKey);
	}

	@JsonIgnore
	private int getResourceId(String key) {
		int result = NO_RESOURCE_ID;
		// Each branch compares a literal with the key, so a null or unknown key such as "foo"
		// falls through and returns -1. Both link keys map to the same star icon.
		if ("birthdays_icon".equals(key))
			result = R.drawable.im_birthdays_white_16dp;
		else if ("calendar_icon".equals(key))
			result = R.drawable.im_calendar_white_16dp;
		else if ("help_icon".equals(key))
			result = R.drawable.nav_help;
		else if ("live_simply_icon".equals(key))
			result = R.drawable.ic_web_white_16dp;
		else if ("meals_icon".equals(key))
			result = R.drawable.im_meals_white_16dp;
		else if ("settings_icon".equals(key))
			result = R.drawable.ic_settings_white_16dp;
		else if ("share_icon".equals(key))
			result = R.drawable.ic_share_share_white_16dp;
		else if ("shopping_icon".equals(key))
			result = R.drawable.im_shopping_white_16dp;
		else if ("theme_icon".equals(key))
			result = R.drawable.im_themes_white_16dp;
		else if ("to_do_icon".equals(key))
			result = R.drawable.im_todo_white_16dp;
		else if ("marketing_link_external_icon".equals(key)
				|| "marketing_link_icon".equals(key))
			result = R.drawable.ic_star_white_16dp;
		else if ("cozi_logo_icon".equals(key))
			result = R.drawable.nav_cozi_gold;
		return result;
	}

	/**
	 * Sentinel returned for missing or unrecognized icon keys; callers compare against it before
	 * using a result as a drawable.
	 */
	public static final int NO_RESOURCE_ID = -1;

	public static class TimelyMarketingStrings {
		@JsonProperty("cardTitle")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public String mCardTitle;
		@JsonProperty("cardBody")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public String mCardBody;
	}

	public static class TimelyMarketingImages {
		@JsonProperty("marketingCardPhoto")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public String mPhotoUrl;
	}

	/**
	 * Both actions reuse the link type from ClientConfiguration, so a card's links deserialize the
	 * same way as app links.
	 */
	public static class TimelyMarketingLinks {
		@JsonProperty("cardAction")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public ClientConfiguration.App.Links.Link mCardAction;
		@JsonProperty("buttonAction")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public ClientConfiguration.App.Links.Link mButtonAction;
	}
}
