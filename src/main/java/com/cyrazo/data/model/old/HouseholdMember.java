/*
 * Represents one household member as a JSON-backed child model with an id, name, color index and
 * email, and adds a special member that stands for the whole household. Equality compares the id,
 * name, color index and email with null-aware matching, and falls back to the parent class's
 * equals when any of them differ; the hash uses only the id. AllHouseholdMember always reports one
 * fixed id string and takes its name and color index from its parent, which it casts to Household,
 * so it must be created with a Household as parent.
 */
package com.cyrazo.data.model.old;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseholdMember extends OldModel.Child implements com.cyrazo.data.model.HouseholdMember {
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String COLOR_INDEX = "colorIndex";
    private static final String EMAIL = "email";
    
    private static final String ACCOUNT_ID = "accountId";
    
    public HouseholdMember(String jsonString) {
        super(jsonString);
    }

    public HouseholdMember(JSONObject json) {
        super(json);
    }

    protected HouseholdMember() {
        super();
    }
    
    public HouseholdMember(OldModel parentModel, JSONObject json) {
        super(parentModel, json);
    }

    public HouseholdMember(OldModel parentModel, int colorIndex) {
        super(parentModel);
        setColorIndex(colorIndex);
        // Clears the changed state after the color index is written, so a freshly built member
        // does not count the constructor's own write as a change.
        clearChanged();
    }
    
    /**
     * Returns the name of this HouseholdMember.
     */
    public String getName() {
        return getString(NAME);
    }

    /**
     * Sets the name of this HouseholdMember.
     */
    public void setName(String name) {
        set(NAME, name);
    }

    /**
     * Returns the color index of this HouseholdMember.
     */
    public int getColorIndex() {
        return getInt(COLOR_INDEX);
    }

    public void setColorIndex(int index) {
        set(COLOR_INDEX, index);
    }

    public String toString() {
        return getName();
    }

    public String getEmail() {
        return getString(EMAIL);
    }

    public void setEmail(String email) {
        set(EMAIL, email);
    }


    @Override
    public String getIdFieldName() {
        return ID;
    }

    public boolean matchesId(String memberId) {
        String id = getId();
        // A member without an id never matches, not even a null memberId.
        return id != null ? id.equals(memberId) : false;
    }

    public boolean isAllMember() {
        return false;
    }
    
    protected String getParentIdName() {
        return ACCOUNT_ID;
    }

    /*
     * Helper function to check the equality of two fields, handling
     * nulls.
     * 
     * Will return a comparison of the fields, true if they match, false
     * if they don't.
     */
    private boolean checkFieldEquality(Object obj1, Object obj2) {
        // Two nulls count as equal; exactly one null counts as unequal; otherwise the non-null
        // equals decides.
        if (obj1 == null && obj2 != null) {
            return false;
        }
        if (obj1 != null && obj2 == null) {
            return false;
        }
        if (obj1 == null && obj2 == null) {
            return true;
        }

        return obj1.equals(obj2);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        
        if (o == this) {
            return true;
        }
        
        if (!(o instanceof HouseholdMember)) {
            return false;
        }
        
        // cast the object to a HouseholdMember
        HouseholdMember householdMember = (HouseholdMember) o;
        
        // now check the fields
        if (    checkFieldEquality(this.getId(), householdMember.getId())
             && checkFieldEquality(this.getName(), householdMember.getName())
             && (this.getColorIndex() == householdMember.getColorIndex())
             && checkFieldEquality(this.getEmail(), householdMember.getEmail()) ) {
            return true;
        } else {
            // At least one field differs, so the result rests on the parent class's notion of
            // equality.
            return super.equals(o);
        }
    }
    
    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }
    
    public static class AllHouseholdMember extends HouseholdMember {
        protected AllHouseholdMember(OldModel parentModel) {
            // The color index 0 stored here is never read back, because getColorIndex is
            // overridden to ask the parent household.
            super(parentModel, 0);
        }

        public String getName() {
            return ((Household) getParent()).getAllMembersLabel();
        }

        public int getColorIndex() {
            return ((Household) getParent()).getHouseholdColorIndex();
        }
        
        @Override
        public boolean belongsInParentArray(JSONArray array) {
        	// Besides whatever the parent rule accepts, this member also belongs in any empty
        	// array.
        	return super.belongsInParentArray(array) || array.length() == 0;
        }

        @Override
        public boolean isAllMember() {
            return true;
        }

        @Override
        public String getId() {
            //NOTE- DO NOT TRANSLATE THIS CONSTANT
            return "00000000-0000-0000-0000-000000000000";
        }
    }
}
