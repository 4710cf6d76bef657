/*
 * Maps the server's client configuration JSON onto public fields through Jackson annotations:
 * feature lists, skin, app theming and content (colors, flags, strings, links, images, overridden
 * parameters), and blocks under "feature.*" keys for meals, marketing, advertising and growth.
 * Nested static classes mirror the JSON nesting, so "app" then "colors" then "accent" lands in
 * mApp.mColors.mAccent. Many fields carry NON_NULL, so a null value is left out when the object is
 * written back. Beyond field mapping, the behaviour is limited to the attendee color lookup, the
 * link emptiness test, the Feature wire strings and a constant id.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;

public class ClientConfiguration extends Model {

    public static final String FIXED_ID = "ab03798a-e172-45de-a199-52b119e1c64b";

    /**
     * Filled from "features"; it is left null when the key is absent, and NON_NULL then keeps it
     * out of serialized output.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("features")
    public String[] mAvailableFeatures;

    /**
     * Filled from "featureKeys", a separate array from "features"; nothing here merges or
     * cross-checks the two.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("featureKeys")
    public String[] mAllowedFeatures;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("skin")
    public Skin mSkin;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("app")
    public App mApp;

    /**
     * Starts as a default instance, so a missing key still leaves a non-null object; only an
     * explicit JSON null for the key replaces it with null.
     */
    @JsonProperty("feature.CoziToday")
    public FeatureCoziToday mFeatureCoziToday = new FeatureCoziToday();

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("feature.Meals")
    public MealsFeature mMealsFeature;

    @JsonProperty("feature.Marketing")
    public Marketing mMarketing;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("feature.Advertising")
    public AdvertisingFeatures mAdvertisingFeatures;

    @JsonProperty("feature.Growth")
    public Growth mGrowth;

    public static class MealsFeature {

        public static class Curated {

            public static class RecipeCategory {

                @JsonInclude(JsonInclude.Include.NON_NULL)
                @JsonProperty("category")
                public String mCategory;

                /**
                 * A primitive, so a missing "isSponsored" reads as false and NON_NULL never omits
                 * it.
                 */
                @JsonInclude(JsonInclude.Include.NON_NULL)
                @JsonProperty("isSponsored")
                public boolean mIsSponsored;

                @JsonInclude(JsonInclude.Include.NON_NULL)
                @JsonProperty("tag")
                public String mTag;

                @JsonInclude(JsonInclude.Include.NON_NULL)
                @JsonProperty("urlKey")
                public String mUrlKey;

            }

            /**
             * Categories keep their JSON order; the field is null, not empty, when "recipes" is
             * absent.
             */
            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("recipes")
            public RecipeCategory[] mRecipes;

        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("curated")
        public Curated mCurated;

    }

    public static class Marketing {
        /**
         * Neither campaign block carries a NON_NULL rule, unlike much of this class, so the
         * mapper's default inclusion decides whether nulls are written.
         */
        @JsonProperty("goldSale")
        public GoldSale goldSale;

        @JsonProperty("seasonalCampaign")
        public SeasonalCampaign seasonalCampaign;

        public static class SeasonalCampaign {

            @JsonProperty("cardName")
            public String cardName;

            /**
             * Bound to the JSON key "lists" even though the field is named urls; the annotation,
             * not the field name, decides which key fills it.
             */
            @JsonProperty("lists")
            public List<String> urls;
        }

        public static class GoldSale {
            @JsonProperty("buttonPriceText")
            public String buttonPriceText;

            @JsonProperty("headerText")
            public String headerText;

            @JsonProperty("subHeaderText")
            public String subHeaderText;

            @JsonProperty("footerText")
            public String footerText;

            @JsonProperty("offerCode")
            public String offerCode;

            @JsonProperty("offerCodeUrl")
            public String offerCodeUrl;
        }
    }

    public static class Growth {

        /**
         * Bound to the key "loveDialog"; the field and type names differ from the key.
         */
        @JsonProperty("loveDialog")
        public RatingFeature ratingFeature;

    }

    public static class RatingFeature {

        /**
         * Boxed, so a missing key stays null rather than 0; unboxing one of these fields without a
         * null check throws NullPointerException.
         */
        @JsonProperty("initialOpens")
        public Integer initialOpens;

        @JsonProperty("riskDays")
        public Integer riskDays;

        @JsonProperty("fanDays")
        public Integer fanDays;
    }

    /**
     * Pairs each constant with its wire string. Every string equals the constant name except
     * ThreeDayView, whose string "3DayView" cannot be a Java identifier because it starts with a
     * digit.
     */
    public enum Feature {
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
        ThreeDayView("3DayView"),
        FilterByAttendee("FilterByAttendee"),
        CopyEvent("CopyEvent"),
        CalendarEventCreationNotification("CalendarEventCreationNotification"),
        CalendarWidget("CalendarWidget"),
        Suppress30DayTeaser("Suppress30DayTeaser")
        ;

        private final String mFeatureString;

        Feature(String featureString) {
            mFeatureString = featureString;
        }

        /**
         * Use this rather than name() for the wire form: ThreeDayView.name() is "ThreeDayView",
         * but this returns "3DayView".
         */
        public String getFeatureString() {
            return mFeatureString;
        }
    }

    /**
     * Each section of App may be null independently; a nested object is created only when its key
     * is present in the JSON.
     */
    public static class App {
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("colors")
        public Colors mColors;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("flags")
        public Flags mFlags;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("strings")
        public Strings mStrings;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("links")
        public Links mLinks;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("images")
        public Images mImages;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("overriddenParams")
        public OverridenParams mOverriddenParams;

        public static class Colors {
            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("accent")
            public String mAccent;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("header")
            public String mHeader;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("background")
            public String mBackground;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("navTextActive")
            public String mNavTextActive;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("navTextPassive")
            public String mNavTextPassive;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("navBackground")
            public String mNavBackground;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("titleBarText")
            public String mTitleBarText;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("titleBar")
            public String mTitleBar;

            /**
             * Jackson turns the JSON object's string keys into Integer keys, so an entry under "2"
             * is found by getAttendeeColor(2).
             */
            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("attendeePalette")
            public HashMap<Integer, String> mAttendeePallete;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("calMonthViewDayNum")
            public String mCalMonthViewDayNum;

            /**
             * Returns null both when no palette was sent and when the index has no entry; with
             * keys 0 to 3, index 7 yields null. The int argument is boxed to Integer to match the
             * map's key type.
             */
            @JsonIgnore
            public String getAttendeeColor(int colorIndex) {
                if (mAttendeePallete != null) {
                    return mAttendeePallete.get(colorIndex);
                }

                return null;
            }
        }

        public static class Flags {

            /**
             * Both flags are primitives, so an absent key reads as false.
             */
            @JsonProperty("orangeCheckboxes")
            public boolean mOrangeCheckboxes;

            @JsonProperty("centeredNav")
            public boolean mCenteredNav;
        }

        public static class Strings {
            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("appNameShort")
            public String mAppNameShort;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("appNameLong")
            public String mAppNameLong;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("userFriendlyName")
            public String mUserFriendlyName;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("trademarkText")
            public String mTrademarkText;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("introMessageTitle")
            public String mIntroMessageTitle;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("introMessageBody")
            public String mIntroMessageBody;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("introMessageId")
            public String mIntroMessageId;
        }

        public static class Links {

            public static class Link {
                @JsonInclude(JsonInclude.Include.NON_NULL)
                @JsonProperty("label")
                public String mLabel;

                @JsonInclude(JsonInclude.Include.NON_NULL)
                @JsonProperty("url")
                public String mUrl;

                /**
                 * Primitive, so an absent "inApp" reads as false.
                 */
                @JsonProperty("inApp")
                public boolean mInApp;

                @JsonInclude(JsonInclude.Include.NON_NULL)
                @JsonProperty("dataJson")
                public AppointmentDetails mDataJson;

                /**
                 * Either test alone marks the link null: a usable label with a missing URL, or a
                 * URL with a null label, both return true. The URL uses the
                 * isNullOrEmptyOrWhitespace check, while the label uses only isNullOrEmpty.
                 */
                @JsonIgnore
                public boolean isNullLink() {
                    return StringUtils.isNullOrEmptyOrWhitespace(mUrl)
                        || StringUtils.isNullOrEmpty(mLabel);
                }
            }

            /**
             * Each Link here is null when its key is absent; isNullLink can only be called once
             * that null check passes.
             */
            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("bizDevNavItem")
            public Link mBizDevNavItem;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("editorialNavItem")
            public Link mEditorialNavItem;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("marketingNavItem")
            public Link mMarketingNavItem;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("partnerNavItem")
            public Link mPartnerNavItem;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("introMessage")
            public Link mIntroMessage;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("backgroundButton")
            public Link mBackgroundButton;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("backgroundTracking")
            public Link mBackgroundTracking;
        }

        /**
         * Image fields hold URL strings as sent. mNavBackground here is separate from
         * Colors.mNavBackground, which uses the same key "navBackground" under a different parent.
         */
        public static class Images {

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("thumbnail")
            public String mThumbnailUrl;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("navBackground")
            public String mNavBackground;
        }

        public static class OverridenParams {

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("theme")
            public String mTheme;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonProperty("locale")
            public String mLocale;
        }
    }

    public static class Skin {
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("type")
        public String mType;
    }

    /**
     * Ignores the instance's contents and returns FIXED_ID, so two configurations with different
     * data report the same id.
     */
    @Override
    public String getId() {
        return FIXED_ID;
    }
}
