/*
 * Wraps a household account's JSON record and exposes its fields, its two member lists (adults and
 * others) and its look-and-feel entries through typed getters and setters built on the Model
 * accessors. Member lookups merge the adult and other child arrays. Those lists can start with a
 * synthetic whole-household member, which is created on first use and cached. A member's color is
 * first resolved to an index here and then mapped to a color by the client configuration provider.
 * Two in-memory purchase-pending flags take precedence over the stored look-and-feel list in the
 * ad, tier and upsell checks, so setting them changes those answers at once without touching the
 * JSON.
 */
package com.cyrazo.androidfree.model;

import android.content.Context;
import android.content.res.Resources;

import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.PhoneSettingsProvider;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Household extends Model {
    /**
     * Key of a string array whose entries are compared against fixed names by the tier, ad and
     * upsell checks below; an entry may match at any position except in getLookAndFeelString,
     * which reads only the first.
     */
    private static final String LOOK_AND_FEEL = "lookAndFeel";
    /**
     * Returned by getCobrand in place of the skin or stored cobrand whenever the takeover look and
     * feel is active.
     */
    private static final String INFINITI_TAKEOVER_FAUX_BRAND = "INFINITITAKEOVER";
    private static final String INTERSTITIAL_ADS = "InterstitialAds";
    public static final String INFINITI_TAKEOVER_LOOK_AND_FEEL = "InfinitiTakeover";

    protected Household() {
    }

    // Fake member standing for the whole household
    private HouseholdMember.AllHouseholdMember mAllMember;

    // Fields
    private static final String HOUSEHOLD_NAME = "householdName";
    private static final String HOUSEHOLD_TIMEZONE = "householdTimezone";
    private static final String HOUSEHOLD_POSTAL_CODE = "householdPostalCode";
    private static final String HOUSEHOLD_PHOTO = "householdPhoto";
    private static final String HOUSEHOLD_PHOTO_URI = "url";
    private static final String HOUSEHOLD_PHOTO_IS_DEFAULT = "isDefault";
    private static final String HOUSEHOLD_PHOTO_WIDTH = "width";
    private static final String HOUSEHOLD_PHOTO_HEIGHT = "height";
    private static final String HOUSEHOLD_CREATION_DATE = "creationDate";
    private static final String HOUSEHOLD_COLOR_INDEX = "householdColorIndex";

    // Children
    private static final String ADULTS = "adults";
    private static final String OTHERS = "others";

    // Account fields
    private static final String COBRAND = "cobrand";
    private static final String ACCOUNT_ID = "id";
    private static final String SUPPRESS_MOBILE_ADS = "suppressMobileAds";

    private static final String SKIN = "skin";

    /**
     * Used when all 16 color slots are taken, and as the index the whole-household member is
     * constructed with.
     */
    public static final int DEFAULT_COLOR_INDEX = 0;

    // Label for the fake all-members entry
    private String mAllMembersLabel;

    /**
     * Set only through the two setters at the end of the class; they live in this object rather
     * than in the JSON and are checked before the stored look-and-feel list.
     */
    private boolean mIsGoldPurchasePending = false;
    private boolean mIsPlusPurchasePending = false;

    public Date getCreationDate() {
        return getDateTime(HOUSEHOLD_CREATION_DATE);
    }

    public Household(String members) {
        super(members);
    }

    public Household(JSONObject object) {
        super(object);
    }

    @Override
    public String getIdFieldName() {
        return ACCOUNT_ID;
    }

    public String getHouseholdName() {
        return getString(HOUSEHOLD_NAME);
    }

    private String getSkin() {
        return getString(SKIN);
    }

    public void setHouseholdName(String householdName) {
        set(HOUSEHOLD_NAME, householdName);
    }

    public HouseholdMember getAllHouseholdMember() {
        // Created on first call and kept, so every later call returns the same instance bound to
        // this household.
        if(mAllMember == null) {
            mAllMember = new HouseholdMember.AllHouseholdMember(this);
        }
        return mAllMember;
    }

    /**
     * The result holds the whole-household member first when requested, then adults, then others,
     * each in child-array order.
     */
    public ArrayList<HouseholdMember> getMembers(boolean includeAllMember) {
        ArrayList<HouseholdMember> members = new ArrayList<HouseholdMember>();

        if (includeAllMember) {
            members.add(getAllHouseholdMember());
        }

        // Add the household members.
        for (Model m : getChildren(ADULTS, HouseholdMember.class)) {
            members.add((HouseholdMember) m);
        }

        // Add others
        for (Model m : getChildren(OTHERS, HouseholdMember.class)) {
        	members.add((HouseholdMember) m);
        }

        return members;
    }

    public HouseholdMember getMember(String memberId) {
        // Include the fake "everyone" member.
        HouseholdMember member;
        // The whole-household member is never stored in either child array, so its id is
        // recognized first; otherwise adults are searched before others, and null comes back if
        // neither array holds the id.
        if (HouseholdMember.AllHouseholdMember.isAllMemberId(memberId)) {
            member = getAllHouseholdMember();
        } else {
            member = (HouseholdMember) getChild(ADULTS, HouseholdMember.class, memberId);
            if (member == null) {
                member = (HouseholdMember) getChild(OTHERS, HouseholdMember.class, memberId);
            }
        }
        return member;
    }

    public HouseholdMember getMemberByEmail(String email) {
        if (!StringUtils.isNullOrEmpty(email)) {
            // Both sides are lowered with Locale.US, so the match ignores case and does not depend
            // on the device locale; null or empty input returns null without scanning, and members
            // without an email are skipped.
            String niceEmail = email.toLowerCase(Locale.US);

            for (HouseholdMember thisMember : getMembers(false)) {
                if (!StringUtils.isNullOrEmpty(thisMember.getEmail()) && (thisMember.getEmail().toLowerCase(Locale.US)
                        .equals(niceEmail))) {
                    return thisMember;
                }
            }
        }
        return null;
    }

    /**
     * Returns the length of the common prefix, ignoring case; for example "Jo" against "john"
     * matches "J", then "JO", stops at the shorter length 2, and gives 2. Either argument null
     * gives 0.
     */
    private int howManyMatchingChars(String l, String r) {
        int numMatchingChars = 0;
        if (l != null && r != null) {
            String upperL = l.toUpperCase(Locale.US);
            String upperR = r.toUpperCase(Locale.US);
            int strLen = Math.min(upperL.length(), upperR.length());

            while (numMatchingChars < strLen
                    && upperL.substring(0, numMatchingChars + 1)
                    .equals(upperR.substring(0, numMatchingChars + 1))) {
                numMatchingChars++;
            }
        }
        return numMatchingChars;
    }

    public HouseholdMember getClosestMemberForName(String name) {
        // Starting at -1 lets the first member win even with zero matching characters, so any
        // household with members never yields null. Ties keep the earlier member because the test
        // is strictly greater: for "Sa" with Sam listed before Sara, both score 2 and Sam is
        // returned.
        int bestNumMatchingChars = -1;
        HouseholdMember bestMember = null;
        for (HouseholdMember thisMember : getMembers(false)) {
            int numMatchingChars = howManyMatchingChars(name, thisMember.getName());
            if (numMatchingChars > bestNumMatchingChars) {
                bestNumMatchingChars = numMatchingChars;
                bestMember = thisMember;
            }
        }
        return bestMember;
    }

    /**
     * A member is added when a default delivery description exists for it. Otherwise it is added
     * only if includeDeviceNotifications is set, the device-notifications preference is on, and
     * its id equals the stored device-notification member id.
     */
    private void addToRecipientList(List<HouseholdMember> sourceList, List<HouseholdMember> receiveList, PhoneSettings settings, Resources resources, Context context, boolean includeDeviceNotifications) {
        for (HouseholdMember thisMember : sourceList) {
            if (ActivityUtils.getDefaultDeliveryDescription(thisMember, this, settings, resources) != null) {
                receiveList.add(thisMember);
            } else {
                if (includeDeviceNotifications && PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_ON, false)) {
                    String memberId = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
                    // The comparison starts from the member's id, so a missing stored id (default
                    // null) simply matches no member.
                    if (thisMember.getId().equals(memberId)) {
                        receiveList.add(thisMember);
                    }
                }
            }
        }
    }

    /**
     * Get all people in the household who might receive a message
     *
     * @return members Household members who can receive a message
     */
    public List<HouseholdMember> getDefaultMessageRecipients(Context context, boolean includeDeviceNotifications) {
        // Settings and resources are fetched once and shared by both passes; adults are processed
        // first, so they come before others in the result.
        PhoneSettings settings = PhoneSettingsProvider.getInstance(context).getPhoneSettings();

        List<HouseholdMember> recipients = new ArrayList<HouseholdMember>();
        Resources resources = context.getResources();

        // Add the household members.
        addToRecipientList(getAdults(), recipients, settings, resources, context, includeDeviceNotifications);

        // Add others
        addToRecipientList(getOthers(), recipients, settings, resources, context, includeDeviceNotifications);

        return recipients;
    }

    public HouseholdMember getCurrentUser(Context context) {
        String userName = ActivityUtils.getCurrentUserName(context);
        if (userName != null) {
            // getMembers(true) includes the whole-household member, so a user name equal to the
            // all-members label returns that member; names are compared ignoring case and the
            // first match wins.
            List<HouseholdMember> members = getMembers(true);
            for (HouseholdMember member : members) {
                if (userName.equalsIgnoreCase(member.getName())) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Returns an adult other than the current user, or else another member who is not the current user.
     * 
     * @param context The current context.
     * @return The other adult or another member if there is no other adult
     */
    public HouseholdMember getOtherAdultOrMember(Context context) {

        // Returns null when no current user name is known; all adults are scanned before any other
        // member is considered, and the first whose name differs, ignoring case, is returned.
        String userName = ActivityUtils.getCurrentUserName(context);
        if (userName != null) {

            List<HouseholdMember> members = getAdults();
            for (HouseholdMember member : members) {
                if (!userName.equalsIgnoreCase(member.getName())) {
                    return member;
                }
            }

            members = getOthers();
            for (HouseholdMember member : members) {
                if (!userName.equalsIgnoreCase(member.getName())) {
                    return member;
                }
            }
        }

        return null;
    }

    /**
     * Adults
     */
    public ArrayList<HouseholdMember> getAdults() {
        ArrayList<HouseholdMember> members = new ArrayList<HouseholdMember>();

        for (Model m : getChildren(ADULTS, HouseholdMember.class)) {
            members.add((HouseholdMember) m);
        }

        return members;
    }

    public HouseholdMember addAdult() {
        HouseholdMember newAdult = new HouseholdMember(this, getNextFreeColor());
        addChild(ADULTS, newAdult);
        return newAdult;
    }

    public void addAdult(HouseholdMember newMember) {
        newMember.setParent(this);
        addChild(ADULTS, newMember);
    }

    public void clearAdults() {
        clearChildArray(ADULTS);
    }

    /**
     * Delete a member
     *
     * @param member Member to delete
     */
    public void deleteMember(HouseholdMember member) {
        removeChild(ADULTS, member);
        removeChild(OTHERS, member);
    }

    /**
     * Others
     */

    public ArrayList<HouseholdMember> getOthers() {
        ArrayList<HouseholdMember> members = new ArrayList<HouseholdMember>();

        for (Model m : getChildren(OTHERS, HouseholdMember.class)) {
            members.add((HouseholdMember) m);
        }

        return members;
    }

    public HouseholdMember addOther() {
        HouseholdMember newOther = new HouseholdMember(this, getNextFreeColor());
        addChild(OTHERS, newOther);
        return newOther;
    }

    public void addOther(HouseholdMember newOther) {
        newOther.setParent(this);
        addChild(OTHERS, newOther);
    }

    public void clearOthers() {
        clearChildArray(OTHERS);
    }

    /**
     * Total number of people in household
     */
    public int getHouseholdMemberCount() {
        // Counts only stored adults and others; the whole-household member is not included.
        int memberCount = (getAdults().size() + getOthers().size());
        return memberCount;
    }

    private int getNextFreeColor() {

        // The whole-household member is included, so the household's own color index also counts
        // as taken.
        List<HouseholdMember> members = getMembers(true);

        // A true entry marks an index that some member already uses.
        final boolean[] unusedColors = new boolean[16];
        Arrays.fill(unusedColors, false);
        for (HouseholdMember mem : members) {
            int colorIndex = mem.getColorIndex();
            // Indexes of 16 and above are not recorded, since the table covers only 0 to 15.
            if (colorIndex < 16) {
                unusedColors[colorIndex] = true;
            }
        }

        // The lowest index not marked wins; with members on 0, 1 and 3 this returns 2.
        for (int i = 0; i < 16; ++i) {
            if (!unusedColors[i]) {
                return i;
            }
        }

        return DEFAULT_COLOR_INDEX; // give up, use color 0
    }

    /**
     * Timezone
     */
    public String getTimeZone() {
        return getString(HOUSEHOLD_TIMEZONE);
    }

    public void setTimeZone(String timeZoneName) {
        set(HOUSEHOLD_TIMEZONE, timeZoneName);
    }

    /**
     * Postal code
     */
    public String getPostalCode() {
        return getString(HOUSEHOLD_POSTAL_CODE);
    }

    public void setPostalCode(String postalCode) {
        set(HOUSEHOLD_POSTAL_CODE, postalCode);
    }

    public String getHouseholdPhoto() {
        String photoUri = null;
        // Returns null instead of reading the url when the photo object has no url value.
        if (hasValue(HOUSEHOLD_PHOTO, HOUSEHOLD_PHOTO_URI)) {
            photoUri = getString(HOUSEHOLD_PHOTO, HOUSEHOLD_PHOTO_URI);
        }
        return photoUri;
    }

    public boolean isDefaultHouseholdPhoto() {
        return getBoolean(HOUSEHOLD_PHOTO, HOUSEHOLD_PHOTO_IS_DEFAULT);
    }

    public boolean isPortraitHouseholdPhoto() {
        int width = getInt(HOUSEHOLD_PHOTO, HOUSEHOLD_PHOTO_WIDTH);
        int height = getInt(HOUSEHOLD_PHOTO, HOUSEHOLD_PHOTO_HEIGHT);

        // A -1 in either dimension is treated as unknown and reported as not portrait; otherwise,
        // for example, 600 wide by 800 high gives true.
        if ((width != -1) && (height != -1)) {
            return height > width;
        }
        return false;
    }

    public Photo getPhoto() {
        // Null when the record has no photo entry at all.
        return hasValue(HOUSEHOLD_PHOTO) ? (Photo) getModel(HOUSEHOLD_PHOTO, Photo.class) : null;
    }

    public void setPhoto(Photo photo) {
        addModel(HOUSEHOLD_PHOTO, photo);
    }

    protected int getHouseholdColorIndex() {
        return getInt(HOUSEHOLD_COLOR_INDEX);
    }

    public int getColorIndexForMember(String memberId) {
        return getColorIndexForMember(getMember(memberId));
    }

    public int getColorIndexForMember(HouseholdMember member) {
        // A null member, including an id that getMember could not resolve, falls back to the
        // household's own color index.
        return (member != null ? member.getColorIndex() : getHouseholdColorIndex());
    }

    public int getColorForMember(String memberId, Context context) {
        return getColorForMember(getMember(memberId), context, false);
    }

    public int getColorForMember(HouseholdMember member, Context context) {
        return getColorForMember(member, context, false);
    }

    public int getColorForMember(String memberId, Context context, boolean useAlternateColor) {
        return getColorForMember(getMember(memberId), context, useAlternateColor);
    }

    /**
     * Resolves the color index, with the household fallback for a null member, and maps it to a
     * color through ClientConfigurationProvider.
     */
    public int getColorForMember(HouseholdMember member, Context context, boolean useAlternateColor) {
        final int colorIndex = getColorIndexForMember(member);
        final ClientConfigurationProvider guides = ClientConfigurationProvider.getInstance(context);
        return guides.getAttendeeColor(colorIndex);
    }

    /**
     * Kept only in memory; the whole-household member reads its name from here, so that name is
     * null until this is set.
     */
    public void setAllMembersLabel(String allMembersLabel) {
        mAllMembersLabel = allMembersLabel;
    }

    public String getAllMembersLabel() {
        return mAllMembersLabel;
    }

    public String getCobrand(Context context) {
        // The debugging override takes precedence over everything else, and a fixed brand string
        // is used when no override value is stored. After that the order is: the takeover brand,
        // then a non-empty skin, then the stored cobrand.
        boolean useOverride = PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE, false);
        if (useOverride) {
            return PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, "COZI");
        } else {
            if (isInfinitiTakeoverLookAndFeel()) {
                    return INFINITI_TAKEOVER_FAUX_BRAND;
            } else {
                return !StringUtils.isNullOrEmpty(getSkin()) ? getSkin() : getString(COBRAND);
            }
        }
    }

    /**
     * Same debugging override as getCobrand, but otherwise it returns the stored cobrand as is,
     * ignoring the skin and the takeover look and feel.
     */
    public String getAccountCobrand(Context context) {
        boolean useOverride = PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE, false);
        if (useOverride) {
            return PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, "COZI");
        } else {
            return getString(COBRAND);
        }
    }

    public boolean isAdFree() {
        // Either pending purchase makes the household ad-free before the stored suppression flag
        // is consulted.
        if (mIsGoldPurchasePending || mIsPlusPurchasePending) {
            return true;
        }
        return getBoolean(SUPPRESS_MOBILE_ADS);
    }

    public boolean isInfinitiTakeoverLookAndFeel() {
        // A pending purchase hides the takeover look and feel even if the stored list contains it;
        // otherwise the takeover entry may appear at any position in the list.
        if (mIsGoldPurchasePending || mIsPlusPurchasePending) {
            return false;
        }

        String[] lookAndFeels = getStringArray(LOOK_AND_FEEL);
        if (lookAndFeels != null && lookAndFeels.length > 0) {
            for (int i = 0; i < lookAndFeels.length; ++i) {
                if (INFINITI_TAKEOVER_LOOK_AND_FEEL.equals(lookAndFeels[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasInterstitialAds() {
        // Same pattern as the takeover check: pending purchases give false, and otherwise the
        // interstitial-ads entry may appear anywhere in the list.
        if (mIsGoldPurchasePending || mIsPlusPurchasePending) {
            return false;
        }

        String[] lookAndFeels = getStringArray(LOOK_AND_FEEL);
        if (lookAndFeels != null && lookAndFeels.length > 0) {
            for (int i = 0; i < lookAndFeels.length; ++i) {
                if (INTERSTITIAL_ADS.equals(lookAndFeels[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getLookAndFeelString() {
        // Gold pending is checked before plus pending, so with both set the gold name is returned.
        // Otherwise the first stored entry is returned, or null for a missing or empty list.
        if (mIsGoldPurchasePending) {
            return "CoziGold";
        } else if (mIsPlusPurchasePending) {
            return "MLFOPlus";
        } else {
            String[] lookAndFeels = getStringArray(LOOK_AND_FEEL);
            return lookAndFeels != null && lookAndFeels.length > 0 ? lookAndFeels[0] : null;
        }
    }

    public boolean isCoziGold() {
        // A pending gold purchase gives true at once; otherwise the stored list is searched for
        // the gold entry at any position.
        if (mIsGoldPurchasePending) {
            return true;
        } else {
            String[] lookAndFeels = getStringArray(LOOK_AND_FEEL);
            if (lookAndFeels != null && lookAndFeels.length > 0) {
                for (int i = 0; i < lookAndFeels.length; ++i) {
                    if ("CoziGold".equals(lookAndFeels[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public boolean isMlfoPlus() {
        // A pending plus purchase gives true at once; otherwise the stored list is searched for
        // the plus entry at any position.
        if (mIsPlusPurchasePending) {
            return true;
        } else {
            String[] lookAndFeels = getStringArray(LOOK_AND_FEEL);
            if (lookAndFeels != null && lookAndFeels.length > 0) {
                for (int i = 0; i < lookAndFeels.length; ++i) {
                    if ("MLFOPlus".equals(lookAndFeels[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public boolean isUpsell() {
        // True exactly when getUpsellLookAndFeel finds an entry, so either pending purchase makes
        // it false.
        return getUpsellLookAndFeel() != null;
    }

    public String getUpsellLookAndFeel() {
        // Returns the first entry, in list order, that equals one of the three upsell names, or
        // null; a pending purchase suppresses upsells entirely.
        if (mIsGoldPurchasePending || mIsPlusPurchasePending) {
            return null;
        } else {
            String[] lookAndFeels = getStringArray(LOOK_AND_FEEL);
            if (lookAndFeels != null && lookAndFeels.length > 0) {
                for (int i = 0; i < lookAndFeels.length; ++i) {
                    if ("CoziGoldUpsell".equals(lookAndFeels[i])
                            || "MLFOPlusUpsell".equals(lookAndFeels[i])
                            || "CoziLegacyAdFreeUpsell".equals(lookAndFeels[i])) {
                        return lookAndFeels[i];
                    }
                }
            }
         }
        return null;
    }

    /**
     * Takes effect at once in isAdFree, the look-and-feel checks and getUpsellLookAndFeel; nothing
     * in this class clears it on its own.
     */
    public void setIsGoldPurchasePending(boolean isGoldPurchasePending) {
        mIsGoldPurchasePending = isGoldPurchasePending;
    }

    public void setIsPlusPurchasePending(boolean isPlusPurchasePending) {
        mIsPlusPurchasePending = isPlusPurchasePending;
    }
}
