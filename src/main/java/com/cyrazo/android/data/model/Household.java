package com.cyrazo.android.data.model;

import android.content.Context;

import com.cyrazo.android.data.ClientConfigurationProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Household model whose members sit in two child arrays, "adults" and "others".
 */
public class Household extends Model {
    private static final String ACCOUNT_ID = "id";
    private static final String ADULTS = "adults";
    private static final String OTHERS = "others";
    private static final String HOUSEHOLD_PHOTO = "householdPhoto";
    private static final String HOUSEHOLD_COLOR_INDEX = "householdColorIndex";

    private HouseholdMember.AllHouseholdMember mAllMember;
    private String mAllMembersLabel;

    public Household(JSONObject json) {
        super(json);
    }

    public Household(String jsonString) {
        super(jsonString);
    }

    protected Household() {
        super();
    }

    /**
     * Returns the all-members representation for this household.
     */
    public HouseholdMember getAllHouseholdMember() {
        // One AllHouseholdMember is created lazily per household, so getMember and getMembers
        // always hand out the same instance.
        if (mAllMember == null) {
            mAllMember = new HouseholdMember.AllHouseholdMember(this);
        }
        return mAllMember;
    }

    /**
     * Returns a list of all the HouseholdMembers for the household. Optionally includes
     * a representation of all family members.
     */
    public ArrayList<HouseholdMember> getMembers(boolean includeAll) {
        // The all-members entry comes first when requested, then adults, then others, in array
        // order.
        ArrayList<HouseholdMember> list = new ArrayList<HouseholdMember>();

        if (includeAll) {
            list.add(getAllHouseholdMember());
        }
        
		for (Model child : getChildren(ADULTS, HouseholdMember.class)) {
		    list.add((HouseholdMember)child);
		}
		for (Model child : getChildren(OTHERS, HouseholdMember.class)) {
            list.add((HouseholdMember)child);
        }
        return list;
    }

    public HouseholdMember getMember(String memberId) {
        //NOTE- DO NOT TRANSLATE THIS CONSTANT
        if ("00000000-0000-0000-0000-000000000000".equals(memberId)) {
            return getAllHouseholdMember();
        } else {
            // Adults are searched before others, so an id present in both arrays resolves to the
            // adult.
            HouseholdMember member = (HouseholdMember) getChild(ADULTS,
                       HouseholdMember.class, memberId);

            if (member == null) {
                member =  (HouseholdMember) getChild(OTHERS,
                        HouseholdMember.class, memberId);
            }
            // Null when the id matches no member in either array.
            return member;
        }
    }
        
    @Override
    public String getIdFieldName() {
        return ACCOUNT_ID;
    }

    public Photo getPhoto() {
        if (hasValue(HOUSEHOLD_PHOTO)) {
            return (Photo) getModel(HOUSEHOLD_PHOTO, Photo.class);
        } else {
            return null;
        }
    }

    public void setPhoto(Photo photo) {
        addModel(HOUSEHOLD_PHOTO, photo);
    }

    /**
     * Returns the color index of the household, which should be used
     * the the 'All Members' row of the family members list.
     * @return color index for the household
     */
    protected int getHouseholdColorIndex() {
        return getInt(HOUSEHOLD_COLOR_INDEX);
    }

    /**
     * A null member, such as an unknown id from getMember, falls back to the household color
     * index.
     */
    public int getColorIndexForMember(HouseholdMember member) {
		if (member != null) {
			return member.getColorIndex();
		} else {
			return getHouseholdColorIndex();
		}
	}

	/**
	 * Gets the color to use for the given member. Includes All Family Members.
	 * @param memberId member whose color is requested
	 * @param context Android context needed for access to resources.
	 * @return color to use for displaying particular member
	 */
	public int getColorForMember(String memberId, Context context) {
		// An unknown memberId gives a null member and so the household color.
		return getColorForMember(getMember(memberId), context, false);
	}

	/**
	 * Gets the color to use for the given member. Includes All Family Members.
	 * @param member member whose color is requested
	 * @param context Android context needed for access to resources.
	 * @return color to use for displaying particular member
	 */
	public int getColorForMember(HouseholdMember member, Context context) {
		return getColorForMember(member, context, false);
	}
	
	/**
	 * Gets the color to use for the given member.
	 * 
	 * @param memberId member whose color is requested
	 * @param context Android context needed for access to resources.
	 * @param contrastColor determines if text inside a color swatch should be
     *            displayed for contrast.
	 * @return color to use for displaying particular member
	 */
	public int getColorForMember(String memberId, 
								 Context context, 
								 boolean contrastColor) 
	{
		return getColorForMember(getMember(memberId), context, contrastColor);
	}

	/**
	 * Gets the color to use for the given member.
	 * 
	 * @param member member whose color is requested
	 * @param context Android context needed for access to resources.
	 * @param contrastColor determines if text inside a color swatch should be
     *            displayed for contrast.
	 * @return color to use for displaying particular member
	 */
	public int getColorForMember(HouseholdMember member, 
								 Context context, 
								 boolean contrastColor) 
	{
        // Every overload ends here; contrastColor does not change the result.
        int colorIndex = getColorIndexForMember(member);

		//TODO: We need to determine where the color should come from and if it 
		//should be contrasting, for now just get from the original resources.
		ClientConfigurationProvider cp = ClientConfigurationProvider.getInstance(context);
		return cp.getAttendeeColor(colorIndex);
	}

    public void setAllMembersLabel(String allMembersLabel) {
        mAllMembersLabel = allMembersLabel;
    }

    /**
     * Null until setAllMembersLabel is called, and AllHouseholdMember.getName returns this value.
     */
    public String getAllMembersLabel() {
        return mAllMembersLabel;
    }
}
