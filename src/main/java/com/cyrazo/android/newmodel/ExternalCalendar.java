/*
 * Tracks one calendar imported from an outside provider: its status string, import counts, failure
 * dates and which household members it is shared with. The status predicates each compare
 * getStatus against fixed strings, and getStatusDisplayString picks localized text from them in a
 * set order. Default attendees are stored as member IDs, with an empty list meaning everyone.
 * getAttendeeSet resolves those IDs against an AccountPersonProvider, and addAttendee, hasAttendee
 * and hasAttendeeOrIsAll all rely on the same empty-means-everyone rule.
 * getExternalCalendarForImport creates the starting record for a new import request.
 */
package com.cyrazo.android.newmodel;

import android.content.Context;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExternalCalendar extends Model implements EditAttendeesItem
{
	// Fields
    private String mId = null;
    
	private String mDisplayName = null;
	
    private String mStatus = null;
    
    private String mErrorMessage = null;
    
    private String mErrorAction = null;
    
    private String mProviderCalendarId = null;
    
    private String mProvider = null;
    
    private String mAuthId = null;
    
    private Date mImportedDate = null;
    
    private int mImportedAppointments = 0;

    /**
     * Starts as an empty list; getStatusDisplayString also tolerates null here, since
     * setFailureDates can store one.
     */
    private ArrayList<Date> mFailureDates = new ArrayList<Date>();
    
    /** IF this array is empty it means EVERYONE, which should include the "all" Member */
    private ArrayList<String> mDefaultAttendees = new ArrayList<String>();
    
    // Methods ------------------------------------------------------------------------------------
    
    public static ExternalCalendar getExternalCalendarForImport()
    {
    	ExternalCalendar externalCal = new ExternalCalendar();
    	externalCal.setProvider( "google" );
    	externalCal.setStatus( "import_requested" );
    	// A fresh ID from UUID_GENERATOR and status "import_requested", so isImporting is true at
    	// once.
    	externalCal.mId = UUID_GENERATOR.getUUID().toString();
    	return externalCal; 
    }
    
    /**
     * Explicitly opts the id into JSON, and NON_NULL drops it while unset.
     */
    @Override
    @JsonIgnore(false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getId() 
    { 
    	return mId; 
    }
    public void setId(String id) {mId = id;}
    
    public String getDisplayName() { return mDisplayName; }
    public void setDisplayName( String displayName ) { mDisplayName = displayName; }
    
    public String getStatus() {return mStatus;}
    public void setStatus(String status) {mStatus = status;}
    
    public String getErrorMessage() {return mErrorMessage;}
    public void setErrorMessage(String message) {mErrorMessage = message;}
    
    public String getErrorAction() {return mErrorAction;}
    public void setErrorAction(String action) {mErrorAction = action;}
    
    public String getProviderCalendarId() {return mProviderCalendarId;}
    public void setProviderCalendarId(String providerCalendarId) {mProviderCalendarId = providerCalendarId;}
    
    public String getAuthId() {return mAuthId;}
    public void setAuthId(String authId) {mAuthId = authId;}
    
    public String getProvider() {return mProvider;}
    public void setProvider(String mProvider) {this.mProvider = mProvider;}
    
    public int getImportedAppointments() {return mImportedAppointments;}
    public void setImportedAppointments(int mImportedAppointments) {this.mImportedAppointments = mImportedAppointments;}

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<Date> getFailureDates() {return mFailureDates;}
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public void setFailureDates(ArrayList<Date> failureDates) {this.mFailureDates = failureDates;}
    
    @JsonIgnore
    public boolean isImporting()  
    {
    	return "import_requested".equals( getStatus() ) || "import_processing".equals( getStatus() );
    }
    
    @JsonIgnore
    public boolean isImported() 
    {
    	return "imported".equals( getStatus() );
    }
    
    @JsonIgnore
    public boolean isImportFailed() 
    {
    	return "import_failed".equals( getStatus() );
    }
    
    @JsonIgnore
    public boolean isDeleting()
    {
    	return "delete_requested".equals( getStatus() ) || "delete_processing".equals( getStatus() );
    }
    
    @JsonIgnore
    public boolean isDeleted()
    {
    	return "deleted".equals( getStatus() );
    }
    
    @JsonIgnore
    public String getStatusDisplayString(Context context)
    {
    	String str = "";
    	// Checks run in a fixed order and the first match wins; a status matching none of them,
    	// such as "deleted" or null, yields an empty string.
    	if ( isImporting() )
    	{
    		str = context.getString(R.string.message_google_import_processing);
    	}
    	else if ( isImportFailed() )
    	{
    		// Partial failure needs both recorded failure dates and at least one imported
    		// appointment: 2 dates with 5 imported gives the partial message, and 2 dates with 0
    		// imported gives the plain failure.
    		if ( getFailureDates() != null && getFailureDates().size() > 0 && getImportedAppointments() > 0 )
    		{
    			str = context.getString(R.string.message_google_import_partial_failure);
    		}
    		else
    		{
    			str = context.getString(R.string.message_google_import_failed);
    		}
    	}
    	else if ( isImported() )
    	{
    		// With no imported date the suffix is empty, leaving the label followed by a single
    		// space.
    		str = context.getString(R.string.label_imported) + " " + getImportedDateDisplayString(context);
    	}
    	else if ( isDeleting() )
    	{
    		str = context.getString(R.string.message_google_import_delete_processing);
    	}
    	return str;
    }
    
    @JsonIgnore
    public String getImportedDateDisplayString(Context context)
    {
    	String importDate = "";
    	if ( getImportedDate() != null )
    	{
    		importDate = DateFormats.formatDateBrief( context, getImportedDate() );
    	}
    	return importDate;
    }
    
    /**
     * Paired with the custom deserializer on setImportedDate; both are nested classes of Model.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using=Model.DateTimeSerializer.class)
    public Date getImportedDate()
    {
        return mImportedDate;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using=Model.DateTimeDeserializer.class)
    public void setImportedDate(Date date) { mImportedDate = date; }
    
    // Attendees
    public List<String> getDefaultAttendees() { return mDefaultAttendees; }
    /**
     * Keeps the given list itself; it must not be null, because the attendee methods call size and
     * contains on it.
     */
    public void setDefaultAttendees(ArrayList<String> value) { mDefaultAttendees = value; }
    @Override
    public void addAttendee( HouseholdMember person )
    {
    	// Duplicates are skipped. Adding the all member to an empty list is a no-op because
    	// hasAttendee already reports it, which keeps the shared-to-everyone state.
    	if ( !hasAttendee(person) )
    		mDefaultAttendees.add( person.getId() );
    }
    
    @Override
    @JsonIgnore(true)
    public List<HouseholdMember> getAttendeeSet(AccountPersonProvider provider, boolean includeAllIfEmpty)
    {
        List<HouseholdMember> attendees = new ArrayList<HouseholdMember>();

        // Empty means everyone: with includeAllIfEmpty the result is just the provider's all
        // member, otherwise an empty list.
        if (mDefaultAttendees.size()==0)
        {
            if (includeAllIfEmpty)
                attendees.add(provider.getAllHouseholdMember());
            else
                attendees = new ArrayList<HouseholdMember>(0); // Leave "attendees" as empty
        }
        else
        {
            // Result order follows the provider's member list, not the stored IDs, and IDs
            // matching no current member are dropped.
            ArrayList<HouseholdMember> households = provider.getMembers(false);
            int houseLength = households.size();
            for(int i=0; i<houseLength; i++)
            {
                HouseholdMember member = households.get(i);
                String memberId = member.getId();
                
                int attendeeLength = mDefaultAttendees.size();
                for(int j=0; j<attendeeLength; j++)
                {
                    String attendeeId = mDefaultAttendees.get(j);
                    if (memberId.equals(attendeeId))
                    {
                        attendees.add(member);
                        break;
                    }
                }
            }
        }
    
        return attendees;
    }
    
    @Override
    @JsonIgnore
    public boolean hasAttendee(HouseholdMember checkMember)
    {
        // Support the "shared to everyone" type
    	if ( checkMember.isAllMember() && mDefaultAttendees.size() == 0 )
    		return true;
    	// Apart from the empty case, the all member matches only if its own ID was stored.
    	return mDefaultAttendees.contains(checkMember.getId());
    }
    
    /**
     * Unlike hasAttendee, any member ID counts as present while the list is empty.
     */
    @JsonIgnore
    public boolean hasAttendeeOrIsAll(String memberId)
    {
        // Support the "shared to everyone" type
    	if ( mDefaultAttendees.size() == 0 )
    		return true;
    	
    	return mDefaultAttendees.contains(memberId);
    }
    
    @Override
    public void clearAttendees()
    {
        // Assigns a new list instead of clearing, so a list handed out by getDefaultAttendees or
        // passed to setDefaultAttendees keeps its contents.
        mDefaultAttendees = new ArrayList<String>();
    }
    
}
