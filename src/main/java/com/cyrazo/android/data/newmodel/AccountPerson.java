package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Account Person from new REST API.  Basically FamilyMember + Email Settings.
 */
public class AccountPerson extends Model implements HouseholdMember
{
	private static final String FEATURE_CALENDAR_ITEM_REMINDER = "calendarItemReminder";
	private static final String FEATURE_CALENDAR_ITEM_NOTIFICATION = "calendarItemNotification";

	public static class Settings
	{
		public static class EmailCommunicationSetting
		{
			@JsonProperty("emailEnabled")    public boolean mEmailEnabled;
		}
		/**
		 * Currently using the "pushEnabled" feature as the device level notification setting...
		 */
		public static class CommunicationSetting
		{
			@JsonProperty("emailEnabled")    public boolean mEmailEnabled;
			@JsonProperty("pushEnabled")     public boolean mPushEnabled;
			@JsonProperty("sendByDefault") 	 public boolean mSendByDefault = true;			
		}
		@JsonProperty("weeklyAgenda")        @JsonInclude(JsonInclude.Include.NON_NULL) public EmailCommunicationSetting mWeeklyAgenda;
		@JsonProperty("dailyAgenda")         @JsonInclude(JsonInclude.Include.NON_NULL) public EmailCommunicationSetting mDailyAgenda;		
		@JsonProperty("calendarItemNotification")  @JsonInclude(JsonInclude.Include.NON_NULL) public CommunicationSetting mCalendarItemNotification;
		@JsonProperty("calendarItemReminder")  @JsonInclude(JsonInclude.Include.NON_NULL) public CommunicationSetting mCalendarItemReminder;		
	}
	
	/** Contact e-mail for this user. */
	@JsonProperty("email")        @JsonInclude(JsonInclude.Include.NON_NULL) public String mEmail ;	
	/** Contact e-mail Status for this user. */
	@JsonProperty("emailStatus")   @JsonInclude(JsonInclude.Include.NON_NULL) public String mEmailStatus ;
	/** Settings for this user (if available) */
	@JsonProperty("settings")   @JsonInclude(JsonInclude.Include.NON_NULL) public Settings mSettings ;
	
	/** Person id */
	@JsonProperty("accountPersonId")  @JsonInclude(JsonInclude.Include.NON_NULL) public String mPersonId;
	/** Person name */
	@JsonProperty("name")  @JsonInclude(JsonInclude.Include.NON_NULL) public String mName;
	/** Person color index */
	@JsonProperty("colorIndex")  @JsonInclude(JsonInclude.Include.NON_NULL) public int mColorIndex;
	/** Person type */
	@JsonProperty("accountPersonType")  @JsonInclude(JsonInclude.Include.NON_NULL) public String mPersonType;
	/** Person phone number associated with account */
	@JsonProperty("phoneNumberKey")  @JsonInclude(JsonInclude.Include.NON_NULL) public String mPhoneNumberKey;
	/** Person optional version field */
	@JsonProperty("version")  @JsonInclude(JsonInclude.Include.NON_NULL) public int mVersion;
	/** Is this person an adult? */
	@JsonProperty("isAdult")  public boolean mIsAdult;
	/** notifiable status */
	@JsonProperty("notifiable")  public boolean mNotifiable;
	/** notifiable feature */
	@JsonProperty("notifiableFeatures")  public String[] mNotifiableFeatures;

	/**
	 * Convenience method to make sure defaults are filled.
	 */
	public static AccountPerson getNewAccountPerson()
	{
		// Defaults come from getSettings(): a new person gets all four settings objects created,
		// with push on for notifications and reminders and sendByDefault left true.
		AccountPerson person = new AccountPerson();
		person.mPersonId = UUID_GENERATOR.getUUID().toString();
		// Calling a setter fills every missing settings block as a side effect, so a fresh person
		// always serializes a full settings object.
		person.setIsNotificationOnDeviceOn ( true ) ;
		person.setIsReminderOnDeviceOn ( true ) ;
		return person;
	}
	
	/**
	 * Get the globally unique ID for this person.
	 * 
	 * @return A globally unique ID.
	 */
	@Override
	public @JsonIgnore String getId()
	{
		return mPersonId;
	}
	
	public @JsonIgnore boolean isCalendarItemChangeNotifiable()
	{
		return isFeatureNotifiable(FEATURE_CALENDAR_ITEM_NOTIFICATION);
	}

	public @JsonIgnore boolean isRemindable()
	{
		return isFeatureNotifiable(FEATURE_CALENDAR_ITEM_REMINDER);
	}

	/**
	 * Returns false when the feature list is null or empty; matching is exact and case-sensitive,
	 * and a null feature argument throws.
	 */
	private @JsonIgnore boolean isFeatureNotifiable(String feature)
	{
		if(mNotifiableFeatures != null && mNotifiableFeatures.length > 0)
		{
			for(int i = 0; i < mNotifiableFeatures.length; i++)
			{
				if(feature.equals(mNotifiableFeatures[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	// The following are all convenience properties for dealing with the hierarchical JSON object.
	
	public @JsonIgnore boolean isDailyAgendaOn()
	{
	    // The getters never create settings; a missing block reads as false, so reading a property
	    // does not change what gets serialized.
	    return mSettings != null && mSettings.mDailyAgenda != null ? mSettings.mDailyAgenda.mEmailEnabled : false ;
	}
	public @JsonIgnore void setIsDailyAgendaOn ( boolean emailEnabled  )
	{
	    // Setters go through getSettings(), which builds any missing blocks, so setting one flag
	    // can add all four blocks to the JSON.
	    getSettings().mDailyAgenda.mEmailEnabled = emailEnabled ;
	}
	
	public @JsonIgnore boolean isReminderOnDeviceOn()
	{
	    return mSettings != null && mSettings.mCalendarItemReminder != null ? mSettings.mCalendarItemReminder.mPushEnabled : false ;
	}
	public @JsonIgnore void setIsReminderOnDeviceOn ( boolean pushEnabled  )
	{
	    getSettings().mCalendarItemReminder.mPushEnabled = pushEnabled ;
	}
	
	public @JsonIgnore boolean isReminderEmailOn()
	{
	    return mSettings != null && mSettings.mCalendarItemReminder != null ? mSettings.mCalendarItemReminder.mEmailEnabled : false ; 
	}
	public @JsonIgnore void setIsReminderEmailOn ( boolean emailEnabled  )
	{
	    getSettings().mCalendarItemReminder.mEmailEnabled = emailEnabled ;
	}
	
	public @JsonIgnore boolean isNotificationOnDeviceOn()
	{
	    return mSettings != null && mSettings.mCalendarItemNotification != null ? mSettings.mCalendarItemNotification.mPushEnabled : false ;
	}
	public @JsonIgnore void setIsNotificationOnDeviceOn ( boolean pushEnabled  )
	{
	    getSettings().mCalendarItemNotification.mPushEnabled = pushEnabled ;
	}
	
	public @JsonIgnore boolean isNotificationEmailOn()
	{
	    return mSettings != null && mSettings.mCalendarItemNotification != null ? mSettings.mCalendarItemNotification.mEmailEnabled : false ; 
	}
	public @JsonIgnore void setIsNotificationEmailOn ( boolean emailEnabled  )
	{
	    getSettings().mCalendarItemNotification.mEmailEnabled = emailEnabled ;
	}	
	
	/**
	 * Unlike the other getters, this one creates missing settings, so a person with no settings
	 * reports true from the CommunicationSetting default.
	 */
	public @JsonIgnore boolean isSendNotificationByDefaultOn()
	{
	    return getSettings().mCalendarItemNotification.mSendByDefault;
	}
	public @JsonIgnore void setisSendNotificationByDefaultOn ( boolean sendByDefault  )
	{
	    getSettings().mCalendarItemNotification.mSendByDefault = sendByDefault;
	}	
	
	/**
	 * Lazily builds settings and every sub-block so setters can write without null checks; it
	 * never replaces a block that already exists.
	 */
	private @JsonIgnore Settings getSettings()
	{
	    if ( mSettings == null )
	    {
	        mSettings = new Settings() ;
	    }
	    if ( mSettings.mDailyAgenda == null )
	    {
	        mSettings.mDailyAgenda = new Settings.EmailCommunicationSetting() ;
	    }
        if ( mSettings.mWeeklyAgenda == null )
        {
            mSettings.mWeeklyAgenda = new Settings.EmailCommunicationSetting();
        }
        if ( mSettings.mCalendarItemNotification == null  )
        {
            mSettings.mCalendarItemNotification = new Settings.CommunicationSetting() ;
        }	
        if ( mSettings.mCalendarItemReminder == null )
        {
            mSettings.mCalendarItemReminder = new Settings.CommunicationSetting() ;
        }
        
        
	    return mSettings ;
	}
	
	
	// Helper methods.
	public @JsonIgnore boolean isWeeklyAgendaOn()
    {
        return mSettings != null && mSettings.mWeeklyAgenda != null ? mSettings.mWeeklyAgenda.mEmailEnabled : false ; 
    }
    public @JsonIgnore void setIsWeeklyAgendaOn ( boolean emailEnabled  )
    {
        getSettings().mWeeklyAgenda.mEmailEnabled = emailEnabled ;
    }
	
	/**
	 * Get the name of this person.
	 * 
	 * @return The person's name.
	 */
	@Override
	public @JsonIgnore String getName()
	{
        return mName;
	}
	
	/**
	 * Get the color index for this person.
	 * 
	 * @return This person's color index.
	 */
	@Override
	public @JsonIgnore int getColorIndex()
	{
		return mColorIndex;
	}

	@Override
	public @JsonIgnore void setColorIndex(int colorIndex)
	{
		mColorIndex = colorIndex;
	}

	/**
	 * Get the e-mail address of the person.
	 * 
	 * @return The e-mail address of this person, or null if the person has no e-mail address.
	 */
	@Override
	public @JsonIgnore String getEmail()
	{
		return mEmail;
	}
	
	/**
	 * Convenience utility to compare two fields of different types--strings, ints, bools etc. and see if they're equal.
	 * 
	 * @param lhs An object of an arbitrary type / data.
	 * @param rhs Another object of an arbitrary type / data.
	 * @return True if the two objects are both null or they're equal according to the built-in equals() method.
	 */
    private @JsonIgnore boolean checkFieldEquality(Object lhs, Object rhs)
	{
		// Null-safe equality: two nulls are equal, one null is not, otherwise the left side's
		// equals() decides.
		if ( lhs == null && rhs != null )
		{
			return false ;
		}
		else if ( lhs != null && rhs == null )
		{
			return false ;
		}
		else if ( lhs == null )
		{
			return true ;
		}
		else
		{
			return lhs.equals(rhs);
		}
	}
	
	/**
	 * Compare the given object to this AccountPerson.  For now, compare object identity, person ID, name, color and email address.
	 * 
	 * @return True if the specified object is a HouseholdMember and all relevant fields above are equal.
	 */
	@Override
    public @JsonIgnore boolean equals(Object o)
    {
    	if (o == null)
    	{
    		return false;
    	}
    	// faster since it's a same reference.
    	else if (o == this)
    	{
    		return true;
    	}
    	else if (!(o instanceof HouseholdMember))
    	{
    		return false;
    	}
    	else
    	{
    		// Field-by-field comparison.
    		boolean result = true ;	
    		
    		HouseholdMember person = (HouseholdMember ) o ;
    		
    		// Compares id, name, color index and email against any HouseholdMember, so an
    		// AccountPerson can equal another HouseholdMember type with the same values.
    		result = checkFieldEquality(getId(), person.getId() ) &&
    		         checkFieldEquality(getName(),   person.getName() ) &&
    		         getColorIndex() == person.getColorIndex() &&
    		         checkFieldEquality(getEmail(),  person.getEmail() ) ;
    				
    		if ( result ) 
    		{    			
    			return true ;
    		}
    		else
    		{
    			// When the fields differ, the result falls back to Model.equals.
    			return super.equals(o);
    		}
    	}
	}
	
	@Override
    public @JsonIgnore int hashCode()
	{
		// Hashes only the id, and throws if mPersonId is null; objects equal by the field check
		// share an id, so the hash agrees with them.
		return getId().hashCode();
	}
	
	/** A regular AccountPerson is never an "all" member. */
	@Override
	public boolean isAllMember() {
		return false;
	}
}
