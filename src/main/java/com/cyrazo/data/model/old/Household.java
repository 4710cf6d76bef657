package com.cyrazo.data.model.old;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Household JSON whose members live in two arrays, adults and others, plus a synthetic "All"
 * member.
 */
public class Household extends OldModel {

    private static final String HOUSEHOLD_COLOR_INDEX = "householdColorIndex";
    private static final String HOUSEHOLD_PHOTO = "householdPhoto";
    private static final String HOUSEHOLD_PHOTO_URI = "url";
    private static final String ADULTS = "adults";
    private static final String OTHERS = "others";
    private static final String ACCOUNT_ID = "id";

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
        // Created lazily and reused, so repeated calls return the same object.
        if (mAllMember == null) mAllMember = new HouseholdMember.AllHouseholdMember(this);
        return mAllMember;
    }

    /**
     * Order is fixed: the "All" member first when requested, then adults, then others.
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
        // The all-zero id selects the synthetic "All" member, not a stored member.
        if ("00000000-0000-0000-0000-000000000000".equals(personId)) {
            return getAllHouseholdMember();
        }
        // Adults are searched before others, so an id present in both resolves to the adult.
        // Returns null when neither has it.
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
        if (member != null) {
            return member.getColorIndex();
        }
        return getHouseholdColorIndex();
    }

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
}
