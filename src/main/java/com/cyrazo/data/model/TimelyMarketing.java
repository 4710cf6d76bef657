package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TimelyMarketing extends Model {

    /**
     * Marker value for a missing resource id.
     */
    public static final int NO_RESOURCE_ID = -1;

    /**
     * A link object with the fields as defined in the ClientConfiguration object.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class TimelyMarketingLinks {
        @JsonProperty("cardAction")
        public ClientConfiguration.App.Links.Link mCardAction;

        @JsonProperty("buttonAction")
        public ClientConfiguration.App.Links.Link mButtonAction;
    }

    /**
     * The same principle as the links.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class TimelyMarketingStrings {
        @JsonProperty("cardTitle")
        public String mCardTitle;

        @JsonProperty("cardBody")
        public String mCardBody;
    }

    /**
     * The same principle as links, but for image URLs.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class TimelyMarketingImages {
        @JsonProperty("marketingCardPhoto")
        public String mPhotoUrl;
    }

    @JsonProperty("cardIconKey")
    public String mCardIconKey;

    @JsonProperty("buttonIconKey")
    public String mButtonIconKey;

    /**
     * The start and end times stay as strings in the JSON; the helpers below convert through the
     * year-month-time-with-T format.
     */
    @JsonProperty("startNaiveDatetime")
    public String mStartNaiveDatetime;

    @JsonProperty("endNaiveDatetime")
    public String mEndNaiveDatetime;

    @JsonProperty("cardSlot")
    public String mCardSlot;

    /**
     * The nested objects start non-null so callers can set their fields without checks; NON_NULL
     * still writes them even when their own fields are all null.
     */
    @JsonProperty("links")
    public TimelyMarketingLinks mLinks = new TimelyMarketingLinks();

    @JsonProperty("strings")
    public TimelyMarketingStrings mStrings = new TimelyMarketingStrings();

    @JsonProperty("images")
    public TimelyMarketingImages mImages = new TimelyMarketingImages();

    /**
     * There is no id, so these items cannot be looked up by id.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * Little helper to get the start date back out of the stored string.
     * @return a Date for the particular day
     */
    @JsonIgnore
    public Date getStartNaiveDatetimeAsDate() {
        // The result depends on how DateFormats handles a null or malformed stored string.
        return DateFormats.yearMonthTimeWithTFromString(mStartNaiveDatetime);
    }

    /**
     * Sets the start field from a date
     * @param day date for start
     */
    @JsonIgnore
    public void setStartNaiveDatetimeFromDate(Date day) {
        // Overwrites the stored string, so the date is kept only at the precision of that format.
        mStartNaiveDatetime = DateFormats.yearMonthTimeWithTToString(day);
    }

    /**
     * Little helper to get the end date back out of the stored string.
     * @return a Date for the particular day
     */
    @JsonIgnore
    public Date getEndNaiveDatetimeAsDate() {
        return DateFormats.yearMonthTimeWithTFromString(mEndNaiveDatetime);
    }

    /**
     * Sets the end field from a date
     * @param day date for end
     */
    @JsonIgnore
    public void setEndNaiveDatetimeFromDate(Date day) {
        mEndNaiveDatetime = DateFormats.yearMonthTimeWithTToString(day);
    }

}
