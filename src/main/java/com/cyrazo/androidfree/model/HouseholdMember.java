/*
 * Represents one person in a household as a child JSON record holding name, color index, id and
 * email, read and written through the Model accessors. Equality compares these fields and then
 * defers to the base class, while hashing uses the id alone. The nested AllHouseholdMember stands
 * for the whole household: its id is fixed, and its name and color index come from the parent
 * Household rather than from its own record.
 */
package com.cyrazo.androidfree.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseholdMember extends Model.Child {
    private static final String NAME = "name";
    private static final String COLOR_INDEX = "colorIndex";
    private static final String ID = "id";
    private static final String EMAIL = "email";
    private static final String ACCOUNT_ID = "accountId";

    public HouseholdMember(JSONObject object) {
        super(object);
    }

    protected HouseholdMember() {
    }

    public HouseholdMember(Model household, JSONObject object) {
        super(household, object);
    }

    public HouseholdMember(String members) {
        super(members);
    }

    /**
     * Used by Household when it adds a new adult or other. clearChanged runs right after the color
     * is set, so the new member starts with its change state cleared instead of carrying that
     * write.
     */
    public HouseholdMember(Model household, int colorIndex) {
        super(household);
        setColorIndex(colorIndex);
        clearChanged();
    }

    @Override
    public String getIdFieldName() {
        return ID;
    }

    public String getName() {
        return getString(NAME);
    }

    public void setName(String name) {
        set(NAME, name);
    }

    public int getColorIndex() {
        return getInt(COLOR_INDEX);
    }

    public void setColorIndex(int colorIndex) {
        set(COLOR_INDEX, colorIndex);
    }

    protected String getParentIdName() {
        return ACCOUNT_ID;
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getEmail() {
        return getString(EMAIL);
    }

    public void setEmail(String email) {
        set(EMAIL, email);
    }

    public boolean hasEmail() {
        String email = getEmail();
        // An empty string counts as having no email, the same as null.
        return (email != null && email.length() > 0);
    }

    public boolean isAllMember() {
        return false;
    }

    /**
     * Null-safe comparison: two nulls are equal, exactly one null is not, and otherwise the first
     * value's equals decides.
     */
    private boolean checkFieldEquality(final Object objectA, final Object objectB) {
        if (((objectA == null) && (objectB != null)) || ((objectA != null) && (objectB == null))) {
            return false;
        } else if ((objectA == null) && (objectB == null)) {
            return true;
        } else {
            return objectA.equals(objectB);
        }
    }

    @Override
    public boolean equals(final Object other) {
        boolean equals = false;
        if (other != null) {
            if (other == this) {
                equals = true;
            } else if (other instanceof HouseholdMember) {
                final HouseholdMember otherHouseholdMember = (HouseholdMember)other;
                // Id, name, email and the int color index must all match for the field comparison
                // to pass.
                equals = (checkFieldEquality(getId(), otherHouseholdMember.getId())
                        && checkFieldEquality(getName(), otherHouseholdMember.getName())
                        && (getColorIndex() == otherHouseholdMember.getColorIndex())
                        && checkFieldEquality(getEmail(), otherHouseholdMember.getEmail()));
                
                // If the field comparison fails, the base class equality gets the final say, so
                // two members can still be equal under Model's rule.
                equals = equals ? equals : super.equals(other);
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which the field comparison above requires to be equal.
        return getId().hashCode();
    }

    public static class AllHouseholdMember extends HouseholdMember {

        /**
         * True only for the fixed id that getId below returns, which is how Household.getMember
         * recognizes the whole-household member.
         */
        public static boolean isAllMemberId(String id) {
            return "00000000-0000-0000-0000-000000000000".equals(id);
        }

        protected AllHouseholdMember(Model household) {
            // Stores the default color index, but getColorIndex below reads the household's index
            // instead.
            super(household, Household.DEFAULT_COLOR_INDEX);
        }

        @Override
        public String getName() {
            // Name and color are read from the parent on every call, so they follow later changes
            // to the household's label and color index.
            return ((Household)getParent()).getAllMembersLabel();
        }

        @Override
        public int getColorIndex() {
            return ((Household)getParent()).getHouseholdColorIndex();
        }

        @Override
        public String getId() {
            return "00000000-0000-0000-0000-000000000000";
        }

        @Override
        public boolean belongsInParentArray(JSONArray parentArray) {
            // Also accepts an empty parent array, on top of whatever the base class accepts.
            return super.belongsInParentArray(parentArray) || parentArray.length() == 0;
        }

        @Override
        public boolean isAllMember() {
            return true;
        }
    }
}
