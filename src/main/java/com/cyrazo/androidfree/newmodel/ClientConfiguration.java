/*
 * Holds client configuration read from JSON: arrays of feature keys, plus an App block of colors,
 * images, flags, strings, navigation links and overridden theme and locale parameters. Every field
 * is mapped to an explicit JSON name with @JsonProperty. NON_NULL keeps unset objects, arrays and
 * strings out of written output, while primitive booleans are always written. getId always returns
 * the constant FIXED_ID, so all instances report the same id. The Feature enum pairs each constant
 * with a string that equals its own name, read through getFeatureString.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

public class ClientConfiguration extends Model
{

    /**
     * The single id that getId returns for every instance.
     */
    public static final String FIXED_ID = "ab03798a-e172-45de-a199-52b119e1c64b";


    /**
     * Mapped to the JSON key "featureKeys". It stays null when the key is absent.
     */
    @JsonProperty("featureKeys")
    @JsonInclude(NON_NULL)
    public String[] mAllowedFeatures;

    /**
     * Mapped to "features". It is kept separate from featureKeys and is null when the key is
     * absent.
     */
    @JsonProperty("features")
    @JsonInclude(NON_NULL)
    public String[] mAvailableFeatures;

    /**
     * Optional nested block. Callers must check it and each of its parts for null, because any
     * level may be missing.
     */
    @JsonProperty("app")
    @JsonInclude(NON_NULL)
    public App mApp;



    /**
     * For every constant, getFeatureString returns the same text as name(). Changing a constant's
     * string would change the key it stands for without renaming the constant.
     */
    public enum Feature
    {
        MultipleReminders("MultipleReminders"),
        MobileMonthView("MobileMonthView"),
        Birthdays("Birthdays"),
        CalendarChangeNotifications("CalendarChangeNotifications"),
        ShoppingMode("ShoppingMode"),
        ContactsEdit("ContactsEdit"),
        ShoppingModeTrial("ShoppingModeTrial"),
        GoogleImport("GoogleImport"),
        MobileRecipeBox("MobileRecipeBox"),
        Themes("Themes");

        private String mFeatureString;
        Feature (String featureString) {
            this.mFeatureString = featureString;
        }

        public String getFeatureString() {
            return this.mFeatureString;
        }
    };

    /*******************************************************************************************************************
     * App
     */
    public static class App
    {

        @JsonProperty("overriddenParams")
        @JsonInclude(NON_NULL)
        public OverridenParams mOverriddenParams;

        @JsonProperty("links")
        @JsonInclude(NON_NULL)
        public Links mLinks;

        @JsonProperty("flags")
        @JsonInclude(NON_NULL)
        public Flags mFlags;

        @JsonProperty("strings")
        @JsonInclude(NON_NULL)
        public Strings mStrings;

        @JsonProperty("images")
        @JsonInclude(NON_NULL)
        public Images mImages;

        @JsonProperty("colors")
        @JsonInclude(NON_NULL)
        public Colors mColors;

        /**
         * Each color is kept as the raw string from the JSON, and any may be null.
         */
        public static class Colors
        {
            @JsonProperty("header")
            @JsonInclude(NON_NULL)
            public String mHeader;
            @JsonProperty("navBackground")
            @JsonInclude(NON_NULL)
            public String mNavBackground;
            @JsonProperty("background")
            @JsonInclude(NON_NULL)
            public String mBackground;
            @JsonProperty("accent")
            @JsonInclude(NON_NULL)
            public String mAccent;
            @JsonProperty("calMonthViewDayNum")
            @JsonInclude(NON_NULL)
            public String mCalMonthViewDayNum;
            @JsonProperty("navTextActive")
            @JsonInclude(NON_NULL)
            public String mNavTextActive;
            @JsonProperty("titleBar")
            @JsonInclude(NON_NULL)
            public String mTitleBar;
            @JsonProperty("titleBarText")
            @JsonInclude(NON_NULL)
            public String mTitleBarText;
            @JsonProperty("navTextPassive")
            @JsonInclude(NON_NULL)
            public String mNavTextPassive;

            /**
             * JSON object keys are strings, and Jackson converts them to Integer keys when
             * reading.
             */
            @JsonProperty("attendeePalette")
            @JsonInclude(NON_NULL)
            public HashMap<Integer, String> mAttendeePallete;



            @JsonIgnore
            public String getAttendeeColor(int memberId)
            {

                String colorString = mAttendeePallete != null ? mAttendeePallete.get(memberId) : null;
                return colorString;
            }
        }

        /**
         * The "thumbnail" key is stored in mThumbnailUrl.
         */
        public static class Images
        {
            @JsonProperty("navBackground")
            @JsonInclude(NON_NULL)
            public String mNavBackground;
            @JsonProperty("thumbnail")
            @JsonInclude(NON_NULL)
            public String mThumbnailUrl;
        }

        /**
         * Primitive booleans default to false when a key is missing and are always serialized,
         * because they carry no NON_NULL.
         */
        public static class Flags
        {
            @JsonProperty("orangeCheckboxes")
            public boolean mOrangeCheckboxes;
            @JsonProperty("centeredNav")
            public boolean mCenteredNav;
        }

        /**
         * Display strings and intro message fields, each null when absent.
         */
        public static class Strings
        {
            @JsonProperty("userFriendlyName")
            @JsonInclude(NON_NULL)
            public String mUserFriendlyName;
            @JsonProperty("appNameLong")
            @JsonInclude(NON_NULL)
            public String mAppNameLong;
            @JsonProperty("appNameShort")
            @JsonInclude(NON_NULL)
            public String mAppNameShort;
            @JsonProperty("trademarkText")
            @JsonInclude(NON_NULL)
            public String mTrademarkText;

            @JsonProperty("introMessageId")
            @JsonInclude(NON_NULL)
            public String mIntroMessageId;
            @JsonProperty("introMessageTitle")
            @JsonInclude(NON_NULL)
            public String mIntroMessageTitle;
            @JsonProperty("introMessageBody")
            @JsonInclude(NON_NULL)
            public String mIntroMessageBody;
        }

        /**
         * Named navigation and background slots, each holding an optional Link.
         */
        public static class Links
        {
            @JsonProperty("editorialNavItem")
            @JsonInclude(NON_NULL)
            public Link mEditorialNavItem;
            @JsonProperty("bizDevNavItem")
            @JsonInclude(NON_NULL)
            public Link mBizDevNavItem;
            @JsonProperty("marketingNavItem")
            @JsonInclude(NON_NULL)
            public Link mMarketingNavItem;
            @JsonProperty("partnerNavItem")
            @JsonInclude(NON_NULL)
            public Link mPartnerNavItem;
            @JsonProperty("backgroundTracking")
            @JsonInclude(NON_NULL)
            public Link mBackgroundTracking;
            @JsonProperty("backgroundButton")
            @JsonInclude(NON_NULL)
            public Link mBackgroundButton;
            @JsonProperty("introMessage")
            @JsonInclude(NON_NULL)
            public Link mIntroMessage;

            /**
             * A label and url pair, plus a flag that is false unless the JSON sets inApp.
             */
            public static class Link
            {
                @JsonProperty("label")
                @JsonInclude(NON_NULL)
                public String mLabel;
                @JsonProperty("url")
                @JsonInclude(NON_NULL)
                public String mUrl;
                @JsonProperty("inApp")
                public boolean mInApp;
            }
        }

        /**
         * Mapped under "overriddenParams" in App. Holds optional theme and locale strings.
         */
        public static class OverridenParams
        {
            @JsonProperty("theme")
            @JsonInclude(NON_NULL)
            public String mTheme;
            @JsonProperty("locale")
            @JsonInclude(NON_NULL)
            public String mLocale;
        }
    }



    /**
     * Returns the constant rather than stored state, so setting fields never changes the id.
     */
    @Override
    public String getId() {
        return FIXED_ID;
    }
}
