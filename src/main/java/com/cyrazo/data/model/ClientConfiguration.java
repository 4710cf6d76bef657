package com.cyrazo.data.model;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Keys are case-sensitive.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClientConfiguration extends Model
{
    /**
     * Every instance reports this same id, so only one client configuration exists per store and a
     * newly parsed one replaces the old.
     */
    public static final String FIXED_ID = "ab03798a-e172-45de-a199-52b119e1c64b";

    @Override
    public String getId()
    {
        return FIXED_ID;
    }

    /**
     * Bound from the "feature.Growth" key; Jackson leaves the field null when the key is absent.
     */
    public static class Growth {
        @JsonProperty("loveDialog")
        public RatingFeature ratingFeature;
    }

    /**
     * Boxed Integers so a missing key stays null and is not mistaken for zero; callers must
     * null-check before unboxing.
     */
    public static class RatingFeature {
        @JsonProperty("initialOpens")
        public Integer initialOpens;
        @JsonProperty("riskDays")
        public Integer riskDays;
        @JsonProperty("fanDays")
        public Integer fanDays;
    }

    /**
     * Unlike most feature blocks, this one is created eagerly, so it is never null even when the
     * key is absent, unless the payload sends an explicit null.
     */
    @JsonProperty("feature.CoziToday")
    public FeatureCoziToday mFeatureCoziToday = new FeatureCoziToday();


    /**
     * Unlike FeatureCoziToday, this field is null when "feature.Marketing" is absent.
     */
    public static class Marketing
    {
        public static class GoldSale {
            @JsonProperty("headerText")
            public String headerText;

            @JsonProperty("subHeaderText")
            public String subHeaderText;

            @JsonProperty("buttonPriceText")
            public String buttonPriceText;

            @JsonProperty("footerText")
            public String footerText;

            @JsonProperty("offerCode")
            public String offerCode;

            @JsonProperty("offerCodeUrl")
            public String offerCodeUrl;
        }
        @JsonProperty("goldSale")
        public GoldSale goldSale;
    }
    @JsonProperty("feature.Marketing")
    public Marketing mMarketing;

    /**
     * "featureKeys" and "features" are separate arrays; this is not the same list as
     * mAvailableFeatures.
     */
    @JsonProperty("featureKeys")
    public String[] mAllowedFeatures;

    /**
     * Property: App.
     */
    @JsonProperty("app")
    public App mApp;

    /**
     * Property: Skin.
     */
    @JsonProperty("skin")
    public Skin mSkin;

    /**
     * May be null, and so may its ratingFeature, when the server omits either key.
     */
    @JsonProperty("feature.Growth")
    public Growth mGrowth;

    /**
     * Property: Advertising features.
     */
    @JsonProperty("feature.Advertising")
    public AdvertisingFeatures mAdvertisingFeatures;

    /**
     * Property: Features.
     */
    @JsonProperty("features")
    public String[] mAvailableFeatures;

    /**
     * Property: Meals.
     */
    @JsonProperty("feature.Meals")
    public MealsFeature mMealsFeature;

    /**
     * Features known to the client.
     */
    public enum Feature
    {
        /**
         * Each constant carries the exact server string; match on getFeatureString(), not name(),
         * because they can differ.
         */
        MultipleReminders("MultipleReminders"),
        MobileMonthView("MobileMonthView"),
        Birthdays("Birthdays"),
        CalendarChangeNotifications("CalendarChangeNotifications"),
        ShoppingMode("ShoppingMode"),
        ShoppingModeTrial("ShoppingModeTrial"),
        GoogleImport("GoogleImport"),
        MobileRecipeBox("MobileRecipeBox"),
        Themes("Themes"),
        AdFree("AdFree"),
        Generic("Generic"),
        CalendarSearch("CalendarSearch"),
        SmartAdd("SmartAdd"),
        /**
         * The Java name cannot start with a digit, so this constant's wire string differs from its
         * name.
         */
        ThreeDayView("3DayView"),
        FilterByAttendee("FilterByAttendee"),
        CopyEvent("CopyEvent"),
        CalendarEventCreationNotification("CalendarEventCreationNotification"),
        CalendarWidget("CalendarWidget"),
        Suppress30DayTeaser("Suppress30DayTeaser"),
        /**
         * Another constant whose wire string ("Chores") differs from its name.
         */
        ChoresFeature("Chores");

        private final String mFeatureString;

        private Feature(String featureString)
        {
            mFeatureString = featureString;
        }

        public String getFeatureString()
        {
            return mFeatureString;
        }
    }

    /**
     * Client configuration: App.
     *
     * Contains image, color, and links.
     * Optional: Overridden params.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class App
    {
        /**
         * Colors.
         */
        @JsonProperty("colors")
        public Colors mColors;

        /**
         * Flags.
         */
        @JsonProperty("flags")
        public Flags mFlags;

        /**
         * Images.
         */
        @JsonProperty("images")
        public Images mImages;

        /**
         * Links.
         */
        @JsonProperty("links")
        public Links mLinks;

        /**
         * Strings.
         */
        @JsonProperty("strings")
        public Strings mStrings;

        /**
         * Overriden params (optional).
         */
        @JsonProperty("overriddenParams")
        @Deprecated
        public OverridenParams mOverriddenParams;

        /**
         * NON_NULL drops null colors on serialization, so a round trip keeps absent keys absent.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Colors
        {
            /**
             * Partner accent color.
             */
            @JsonProperty("accent")
            public String mAccent;

            /**
             * Background color.
             */
            @JsonProperty("background")
            public String mBackground;

            /**
             * Calendar month view date number.
             */
            @JsonProperty("calMonthViewDayNum")
            public String mCalMonthViewDayNum;

            /**
             * Header.
             */
            @JsonProperty("header")
            public String mHeader;

            /**
             * Title bar.
             */
            @JsonProperty("titleBar")
            public String mTitleBar;

            /**
             * Title bar text color.
             */
            @JsonProperty("titleBarText")
            public String mTitleBarText;

            /**
             * Nav background.
             */
            @JsonProperty("navBackground")
            public String mNavBackground;

            /**
             * Nav text active.
             */
            @JsonProperty("navTextActive")
            public String mNavTextActive;

            /**
             * Nav text inactive.
             */
            @JsonProperty("navTextPassive")
            public String mNavTextPassive;

            /**
             * Attendee palette.
             */
            @JsonProperty("attendeePalette")
            public Map<Integer, String> mAttendeePallete;

            /**
             * Each AttendeeColor object represents a color for an attendee or the entire event.
             */
            public static class AttendeeColor {
                /**
                 * Opacity is a primitive double, so it reads 0.0 when the key is missing, not
                 * "unset".
                 */
                @JsonProperty("color")
                public String mBackgroundColor;

                @JsonProperty("opacity")
                public double mBackgroundOpacity;

                @JsonProperty("text")
                public String mForegroundColor;

                @JsonProperty("name")
                public String mBackgroundColorName;
            }
            /**
             * List of attendee color sets. Each hold the attendee's color, background, custom name, and opacity.
             */
            @JsonProperty("attendeeList")
            public AttendeeColor[] mAttendeeList;

            /**
             * Get the color from the attendee palette.
             *
             * @param attendeeNumber palette key
             * @return color, or null without a palette
             */
            @JsonIgnore
            public String getAttendeeColor(int attendeeNumber)
            {
                // A missing palette and a missing key both come back as null, so callers cannot
                // tell the two apart.
                if (mAttendeePallete != null)
                {
                    // The JSON object keys must parse as integers to bind into this map.
                    return mAttendeePallete.get(attendeeNumber);
                }
                else
                {
                    return null;
                }
            }
        }

        /**
         * Primitive booleans: a missing key reads as false, and NON_NULL never omits them on
         * output.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Flags
        {
            /**
             * Flag: Visible to user.
             */
            @JsonProperty("visibleToUser")
            public boolean mVisibleToUser;

            /**
             * Flag: Centered nav bar.
             */
            @JsonProperty("centeredNav")
            public boolean mCenteredNav;

            /**
             * Orange checkboxes: orangeCheckboxes.
             */
            @JsonProperty("orangeCheckboxes")
            public boolean mOrangeCheckboxes;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Images
        {
            /**
             * Background url.
             */
            @JsonProperty("background")
            public String mBackground;

            /**
             * Nav background url.
             */
            @JsonProperty("navBackground")
            public String mNavBackground;

            /**
             * Default thumbnail.
             */
            @JsonProperty("thumbnail")
            public String mThumbnailUrl;

            /**
             * Cobrand picker logo URL.
             */
            @JsonProperty("cobrandpickerlogo")
            public String mCobrandPickerLogoUrl;

            /**
             * Default thumbnail for recipe.
             */
            @JsonProperty("recipePlaceholderThumbnail")
            public String mRecipePlaceholderThumbnailUrl;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Links
        {
            /**
             * Background button.
             */
            @JsonProperty("backgroundButton")
            public Link mBackgroundButton;

            /**
             * Background tracking.
             */
            @JsonProperty("backgroundTracking")
            public Link mBackgroundTracking;

            /**
             * Editorial nav item.
             */
            @JsonProperty("editorialNavItem")
            public Link mEditorialNavItem;

            /**
             * Marketing nav item.
             */
            @JsonProperty("marketingNavItem")
            public Link mMarketingNavItem;

            /**
             * Partner nav link.
             */
            @JsonProperty("partnerNavItem")
            public Link mPartnerNavItem;

            /**
             * BizDev nav link.
             */
            @JsonProperty("bizDevNavItem")
            public Link mBizDevNavItem;

            /**
             * Introduction message link.
             */
            @JsonProperty("introMessage")
            public Link mIntroMessage;

            /**
             * Link. Has label, url, flag for in-app browser, and dataJson.
             */
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public static class Link
            {
                /**
                 * Label of the link.
                 */
                @JsonProperty("label")
                public String mLabel;

                /**
                 * Url of the link.
                 */
                @JsonProperty("url")
                public String mUrl;

                /**
                 * Flag determines if the link opens in in-app browser.
                 * Value true: open link in in-app browser.
                 */
                @JsonProperty("inApp")
                public boolean mInApp;

                /**
                 * Object defined by "dataJson".
                 */
                @JsonProperty("dataJson")
                public AppointmentDetails mDataJson;

                /**
                 * A link counts as empty when its url is blank or whitespace-only, or its label is
                 * null or empty. A whitespace-only label still counts as present.
                 */
                @JsonIgnore
                public boolean isNullLink()
                {
                    return StringUtils.isNullOrEmptyOrWhitespace(mUrl) || StringUtils.isNullOrEmpty(mLabel);
                }
            }
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Strings
        {
            /**
             * User friendly name.
             */
            @JsonProperty("userFriendlyName")
            public String mUserFriendlyName;

            /**
             * Short app name.
             */
            @JsonProperty("appNameShort")
            public String mAppNameShort;

            /**
             * Long app name.
             */
            @JsonProperty("appNameLong")
            public String mAppNameLong;

            /**
             * Trademark text.
             */
            @JsonProperty("trademarkText")
            public String mTrademarkText;

            /**
             * Description.
             */
            @JsonProperty("description")
            public String mDescription;

            /**
             * Comscore ID.
             */
            @JsonProperty("comScoreId")
            public String mComScoreId;

            /**
             * Intro Message ID.
             */
            @Deprecated
            @JsonProperty("introMessageId")
            public String mIntroMessageId;

            /**
             * Intro Message title.
             */
            @Deprecated
            @JsonProperty("introMessageTitle")
            public String mIntroMessageTitle;

            /**
             * Intro Message body.
             */
            @Deprecated
            @JsonProperty("introMessageBody")
            public String mIntroMessageBody;

            /**
             * Remove text.
             */
            @JsonProperty("removeText")
            public String mRemoveText;

            /**
             * Add text.
             */
            @JsonProperty("addText")
            public String mAddText;
        }

        /**
         * Overriden params.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class OverridenParams
        {
            /**
             * Both fields belong to a deprecated block; they are kept so the payload still binds.
             */
            @JsonProperty("locale")
            public String mLocale;

            @JsonProperty("theme")
            public String mTheme;
        }
    }

    /**
     * Bound from "skin"; absent keys leave the fields null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Skin
    {
        @JsonProperty("name")
        public String mName;

        @JsonProperty("type")
        public String mType;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class MealsFeature
    {
        /**
         * Featured recipes and collections.
         */
        @JsonProperty("curated")
        public Curated mCurated;

        /**
         * Featured recipe collection categories.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Curated
        {
            /**
             * Meal categories or any other type of the featured recipe collection.
             */
            @JsonProperty("recipes")
            public RecipeCategory[] mRecipes;

            /**
             * One featured collection entry; a missing flag reads as false.
             */
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public static class RecipeCategory
            {
                @JsonProperty("category")
                public String mCategory;

                @JsonProperty("urlKey")
                public String mUrlKey;

                @JsonProperty("tag")
                public String mTag;

                @JsonProperty("isSponsored")
                public boolean mIsSponsored;

                /**
                 * Flag defines if this meal is the upsell.
                 */
                @JsonProperty("isUpsell")
                public boolean mIsUpsell;
            }
        }
    }
}
