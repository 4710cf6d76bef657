/*
 * Wraps a household JSON record and exposes its members, photo, color, name, timezone, postal code
 * and branding flags. Members live in two child arrays, adults and others, which are read through
 * getChildren and getChild. A synthetic All member is built lazily from this household. Two
 * pending-purchase flags are held only in memory and override stored data: while either is set,
 * the household counts as ad-free and the takeover look and feel is off, which also changes what
 * getCobrand returns.
 */
package com.cyrazo.data.model.old;

import android.content.Context;

import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Household extends OldModel {

    private static final String HOUSEHOLD_COLOR_INDEX = "householdColorIndex";
    private static final String HOUSEHOLD_PHOTO = "householdPhoto";
    private static final String HOUSEHOLD_PHOTO_URI = "url";
    private static final String ADULTS = "adults";
    private static final String OTHERS = "others";
    private static final String ACCOUNT_ID = "id";
    private static final String HOUSEHOLD_NAME = "householdName";
    private static final String HOUSEHOLD_TIMEZONE = "householdTimezone";
    private static final String HOUSEHOLD_POSTAL_CODE = "householdPostalCode";
    private static final String COBRAND = "cobrand";
    private static final String SKIN = "skin";
    private static final String SUPPRESS_MOBILE_ADS = "suppressMobileAds";
    private static final String LOOK_AND_FEEL = "lookAndFeel";
    private static final String INFINITI_TAKEOVER_FAUX_BRAND = "INFINITITAKEOVER";
    public static final String INFINITI_TAKEOVER_LOOK_AND_FEEL = "InfinitiTakeover";

    /**
     * Built on first use by getAllHouseholdMember and reused, so callers get the same All instance
     * each time.
     */
    private HouseholdMember.AllHouseholdMember mAllMember;
    // Only kept in memory, set from the subscription state each time the household is read.
    private boolean mIsGoldPurchasePending = false;
    private boolean mIsPlusPurchasePending = false;

    public Household(JSONObject json) {
        super(json);
    }

    public Household(String json) {
        super(json);
    }

    protected Household() {
    }

    @Override
    public String getIdFieldName() {
        return ACCOUNT_ID;
    }

    public HouseholdMember getAllHouseholdMember() {
        if (mAllMember == null) mAllMember = new HouseholdMember.AllHouseholdMember(this);
        return mAllMember;
    }

    /**
     * Order is fixed: the All member first when includeAll is true, then adults, then others, each
     * in array order.
     */
    public ArrayList<HouseholdMember> getMembers(boolean includeAll) {
        ArrayList<HouseholdMember> allMembers = new ArrayList<>();

        if (includeAll) {
            allMembers.add(this.getAllHouseholdMember());
        }

        for (OldModel model : this.getChildren(ADULTS, HouseholdMember.class)) {
            allMembers.add((HouseholdMember) model);
        }
        for (OldModel model : this.getChildren(OTHERS, HouseholdMember.class)) {
            allMembers.add((HouseholdMember) model);
        }

        return allMembers;
    }

    public HouseholdMember getMember(String personId) {
        // The fixed id compared here returns the All member without searching either array.
        if ("00000000-0000-0000-0000-000000000000".equals(personId)) {
            return getAllHouseholdMember();
        }
        // Adults are searched before others, so an id present in both arrays resolves to the
        // adult; null comes back when neither holds it.
        HouseholdMember member = (HouseholdMember) getChild(ADULTS, HouseholdMember.class, personId);
        if (member == null) {
            member = (HouseholdMember) this.getChild(OTHERS, HouseholdMember.class, personId);
        }
        return member;
    }

    public Photo getPhoto() {
        if (hasValue(HOUSEHOLD_PHOTO)) {
            return (Photo) this.getModel(HOUSEHOLD_PHOTO, Photo.class);
        }
        return null;
    }

    public String getHouseholdPhoto() {
        String photoUri = null;
        // The URL is nested inside the photo object, so null comes back when either the photo or
        // its url field is missing.
        if (hasValue(HOUSEHOLD_PHOTO, HOUSEHOLD_PHOTO_URI)) {
            photoUri = getString(HOUSEHOLD_PHOTO, HOUSEHOLD_PHOTO_URI);
        }
        return photoUri;
    }

    public void setPhoto(Photo photo) {
        this.addModel(HOUSEHOLD_PHOTO, photo);
    }

    protected int getHouseholdColorIndex() {
        return getInt(HOUSEHOLD_COLOR_INDEX);
    }

    /**
     * Return the calendar color for a person. If the person is null it
     * means you want the color for the "All" calendar entries.
     */
    public int getColorIndexForMember(HouseholdMember member) {
        // A member's own index wins; only a null member falls back to the household-wide index.
        if (member != null) {
            return member.getColorIndex();
        }
        return getHouseholdColorIndex();
    }

    /**
     * Label kept only in memory; it is not written to the JSON and stays null until set.
     */
    private String mAllMembersLabel;
    public void setAllMembersLabel(String allMembersLabel) {
        mAllMembersLabel = allMembersLabel;
    }

    public String getAllMembersLabel() {
        return mAllMembersLabel;
    }

    public void setIsGoldPurchasePending(boolean isGoldPurchasePending) {
        mIsGoldPurchasePending = isGoldPurchasePending;
    }

    public void setIsPlusPurchasePending(boolean isPlusPurchasePending) {
        mIsPlusPurchasePending = isPlusPurchasePending;
    }

    public String getHouseholdName() {
        return getString(HOUSEHOLD_NAME);
    }

    public void setHouseholdName(String householdName) {
        set(HOUSEHOLD_NAME, householdName);
    }

    public String getTimeZone() {
        return getString(HOUSEHOLD_TIMEZONE);
    }

    public String getPostalCode() {
        return getString(HOUSEHOLD_POSTAL_CODE);
    }

    public void setPostalCode(String postalCode) {
        set(HOUSEHOLD_POSTAL_CODE, postalCode);
    }

    public List<com.cyrazo.data.model.HouseholdMember> getAdults() {
        return getMemberList(ADULTS);
    }

    public List<com.cyrazo.data.model.HouseholdMember> getOthers() {
        return getMemberList(OTHERS);
    }

    /**
     * Builds a fresh list on each call, so adding or removing entries in the returned list leaves
     * the household's arrays unchanged.
     */
    private List<com.cyrazo.data.model.HouseholdMember> getMemberList(String arrayName) {
        List<com.cyrazo.data.model.HouseholdMember> members = new ArrayList<>();
        for (OldModel model : getChildren(arrayName, HouseholdMember.class)) {
            members.add((HouseholdMember) model);
        }
        return members;
    }

    /**
     * The member must be one read from a household (an old-model HouseholdMember).
     */
    public void addAdult(com.cyrazo.data.model.HouseholdMember member) {
        // The cast throws ClassCastException for any other implementation of the member type.
        addChild(ADULTS, (HouseholdMember) member);
    }

    public void addOther(com.cyrazo.data.model.HouseholdMember member) {
        addChild(OTHERS, (HouseholdMember) member);
    }

    public void clearAdults() {
        clearChildArray(ADULTS);
    }

    public void clearOthers() {
        clearChildArray(OTHERS);
    }

    /**
     * Counts only adults and others, never the All member, and rebuilds both lists on each call.
     */
    public int getHouseholdMemberCount() {
        return getAdults().size() + getOthers().size();
    }

    public boolean isAdFree() {
        // A pending purchase counts as ad-free before the stored suppress flag is consulted.
        if (mIsGoldPurchasePending || mIsPlusPurchasePending) {
            return true;
        }
        return getBoolean(SUPPRESS_MOBILE_ADS);
    }

    public String getCobrand(Context context) {
        // Precedence: a debug preference override wins, then the takeover look and feel, then a
        // non-empty skin, then the cobrand field.
        boolean useOverride = PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE, false);
        if (useOverride) {
            return PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, "COZI");
        } else {
            if (isInfinitiTakeoverLookAndFeel()) {
                return INFINITI_TAKEOVER_FAUX_BRAND;
            } else {
                String skin = getString(SKIN);
                return !StringUtils.isNullOrEmpty(skin) ? skin : getString(COBRAND);
            }
        }
    }

    /**
     * Pending purchases suppress the takeover look and feel.
     */
    public boolean isInfinitiTakeoverLookAndFeel() {
        if (mIsGoldPurchasePending || mIsPlusPurchasePending) {
            return false;
        }
        // Matching is exact and case-sensitive against each entry; a null array yields false.
        String[] lookAndFeels = getStringArray(LOOK_AND_FEEL);
        if (lookAndFeels != null) {
            for (String lookAndFeel : lookAndFeels) {
                if (INFINITI_TAKEOVER_LOOK_AND_FEEL.equals(lookAndFeel)) {
                    return true;
                }
            }
        }
        return false;
    }
}
