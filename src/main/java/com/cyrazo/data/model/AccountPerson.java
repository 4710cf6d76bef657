/*
 * Holds one household member's account record, read from and written to JSON by Jackson, with
 * notification and agenda preferences kept in a nested Settings object. Most preference readers
 * return false when the settings or the needed sub-setting is null, and they create nothing. Every
 * writer, and the send-by-default reader, goes through getSettings, which first fills in any
 * missing sub-settings, so one write can add settings blocks that are then serialized. Feature
 * flags are a separate list of names checked by linear search. Equality compares id, name, color
 * index and email against any HouseholdMember, while the hash uses only the id.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * With NON_NULL, null reference fields such as mEmail or mSettings are left out of the JSON;
 * primitive fields like mVersion are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountPerson extends Model implements HouseholdMember {
	/**
	 * Exact, case-sensitive names searched for in mNotifiableFeatures by isFeatureNotifiable.
	 */
	private static final String FEATURE_CALENDAR_ITEM_NOTIFICATION = "calendarItemNotification";
	private static final String FEATURE_CALENDAR_ITEM_REMINDER = "calendarItemReminder";

	@JsonProperty("accountCreator")
	public boolean mAccountCreator;
	@JsonProperty("colorIndex")
	public int mColorIndex;
	@JsonProperty("email")
	public String mEmail;
	@JsonProperty("isAdult")
	public boolean mIsAdult;
	@JsonProperty("name")
	public String mName;
	@JsonProperty("notifiable")
	public boolean mNotifiable;
	@JsonProperty("notifiableFeatures")
	public String[] mNotifiableFeatures;
	/**
	 * The account person id.
	 */
	@JsonProperty("accountPersonId")
	public String mPersonId;
	@JsonProperty("accountPersonType")
	public String mPersonType;
	@JsonProperty("settings")
	public Settings mSettings;
	
	@JsonProperty("version")
	public int mVersion;
	@JsonProperty("emailStatus")
	public String mEmailStatus;
	@JsonProperty("phoneNumberKey")
	public String mPhoneNumberKey;

	/**
	 * Creates a new AccountPerson with a fresh id and device notifications and reminders turned on.
	 * 
	 * @return AccountPerson object
	 */
	public static AccountPerson getNewAccountPerson() {
		AccountPerson result = new AccountPerson();
		// The new person's id is a freshly generated UUID in string form.
		result.mPersonId = UUID_GENERATOR.getUUID().toString();
		// Both setters go through getSettings, so a new person ends up with a Settings object
		// holding all four sub-settings, not only the two flags set here.
		result.setIsNotificationOnDeviceOn(true);
		result.setIsReminderOnDeviceOn(true);
		return result;
	}

	/**
	 * Implements Model.getId(), using mPersonId.
	 * @return the account person id
	 */
	@Override
	@JsonIgnore
	public String getId() {
		return mPersonId;
	}

	@JsonIgnore
	public boolean isCalendarItemChangeNotifiable() {
		return isFeatureNotifiable(FEATURE_CALENDAR_ITEM_NOTIFICATION);
	}

	@JsonIgnore
	public boolean isRemindable() {
		return isFeatureNotifiable(FEATURE_CALENDAR_ITEM_REMINDER);
	}

	@JsonIgnore
	private boolean isFeatureNotifiable(String feature) {
		// A null or empty array means no feature is notifiable; for example
		// {"calendarItemReminder"} makes isRemindable true and isCalendarItemChangeNotifiable
		// false.
		if ( mNotifiableFeatures != null && mNotifiableFeatures.length > 0 ) {
			for (int i = 0; i < mNotifiableFeatures.length; i++) {
				if ( feature.equals(mNotifiableFeatures[i]) ) {
					return true;
				}
			}
		}

		return false;
	}

	@JsonIgnore
	public boolean isDailyAgendaOn() {
		// This check never creates settings, so calling it on a person read without settings
		// leaves mSettings null.
		if ( mSettings == null || mSettings.mDailyAgenda == null ) {
			return false;
		}

		return mSettings.mDailyAgenda.mEmailEnabled;
	}

	@JsonIgnore
	public void setIsDailyAgendaOn(boolean value) {
		// getSettings guarantees mDailyAgenda is non-null before the flag is written.
		getSettings().mDailyAgenda.mEmailEnabled = value;
	}

	@JsonIgnore
	public boolean isReminderOnDeviceOn() {
		if ( mSettings == null || mSettings.mCalendarItemReminder == null ) {
			return false;
		}

		return mSettings.mCalendarItemReminder.mPushEnabled;
	}

	@JsonIgnore
	public void setIsReminderOnDeviceOn(boolean value) {
		getSettings().mCalendarItemReminder.mPushEnabled = value;
	}

	@JsonIgnore
	public boolean isReminderEmailOn() {
		if ( mSettings == null || mSettings.mCalendarItemReminder == null ) {
			return false;
		}

		return mSettings.mCalendarItemReminder.mEmailEnabled;
	}

	@JsonIgnore
	public void setIsReminderEmailOn(boolean value) {
		getSettings().mCalendarItemReminder.mEmailEnabled = value;
	}

	@JsonIgnore
	public boolean isNotificationOnDeviceOn() {
		if ( mSettings == null || mSettings.mCalendarItemNotification == null ) {
			return false;
		}

		return mSettings.mCalendarItemNotification.mPushEnabled;
	}

	@JsonIgnore
	public void setIsNotificationOnDeviceOn(boolean value) {
		getSettings().mCalendarItemNotification.mPushEnabled = value;
	}

	@JsonIgnore
	public boolean isNotificationEmailOn() {
		if ( mSettings == null || mSettings.mCalendarItemNotification == null ) {
			return false;
		}

		return mSettings.mCalendarItemNotification.mEmailEnabled;
	}

	@JsonIgnore
	public void setIsNotificationEmailOn(boolean value) {
		getSettings().mCalendarItemNotification.mEmailEnabled = value;
	}

	@JsonIgnore
	public boolean isSendNotificationByDefaultOn() {
		// Unlike the other readers, this one goes through getSettings, so calling it can create
		// the Settings object and its sub-settings, which are then serialized.
		return getSettings().mCalendarItemNotification.mSendByDefault;
	}

	@JsonIgnore
	public void setisSendNotificationByDefaultOn(boolean value) {
		getSettings().mCalendarItemNotification.mSendByDefault = value;
	}

	/**
	 * Each missing piece is created on its own and existing ones are kept, so partial settings
	 * from JSON keep their values. The returned object is the one held in mSettings, so callers
	 * change this person's settings directly.
	 */
	@JsonIgnore
	private Settings getSettings() {
		
		if (mSettings == null) {
			mSettings = new Settings();
		}
		if (mSettings.mDailyAgenda == null) {
			mSettings.mDailyAgenda = new Settings.EmailCommunicationSetting();
		}
		if (mSettings.mWeeklyAgenda == null) {
			mSettings.mWeeklyAgenda = new Settings.EmailCommunicationSetting();
		}
		if (mSettings.mCalendarItemNotification == null) {
			mSettings.mCalendarItemNotification = new Settings.CommunicationSetting();
		}
		if (mSettings.mCalendarItemReminder == null) {
			mSettings.mCalendarItemReminder = new Settings.CommunicationSetting();
		}
		return mSettings;
	}

	@JsonIgnore
	public boolean isWeeklyAgendaOn() {
		if ( mSettings == null || mSettings.mWeeklyAgenda == null ) {
			return false;
		}

		return mSettings.mWeeklyAgenda.mEmailEnabled;
	}

	@JsonIgnore
	public void setIsWeeklyAgendaOn(boolean value) {
		getSettings().mWeeklyAgenda.mEmailEnabled = value;
	}		
	
	@Override
	public boolean isAllMember() {
		// An account person is always one specific member, never the all-members entry.
		return false;
	}
	
	@Override
	@JsonIgnore
	public String getName() {
		return mName;
	}
	
	@Override
	@JsonIgnore
	public int getColorIndex() {
		return mColorIndex;
	}
	
	@Override
	@JsonIgnore
	public void setColorIndex(int colorIndex) {
		mColorIndex = colorIndex;
	}
	
	@Override
	@JsonIgnore
	public String getEmail() {
		return mEmail;
	}

	/**
	 * Gets whether this AccountPerson is the same household member, by comparing IDs
	 * @param memberId memberId to compare against
	 * @return true if the same member
	 */
	@Override
	public boolean matchesId(String memberId) {
		String accountPersonId = getId();
		// A null id never matches anything, not even a null memberId.
		return accountPersonId != null ? accountPersonId.equals(memberId) : false;
	}
	
	@JsonIgnore
	private boolean checkFieldEquality(Object f1, Object f2) {
		if (f1 == null && f2 != null) { 
			return false;
		} else if (f1 != null && f2 == null) {
			return false;
		} else if (f1 == null) {
			return true;
		} else {
			return f1.equals(f2); 
		}
	}
	
	@Override
	@JsonIgnore
	public boolean equals(Object o) {
 		if(o == null)
 			return false;
 		
 		if(o == this)
 			return true;

        // Any HouseholdMember implementation can compare equal, not only AccountPerson, because
        // the checks below use only interface getters.
        if (!( o instanceof HouseholdMember)) {
        	return false;
        }
        
        HouseholdMember pn = (HouseholdMember)o;

        // Equal data members mean equal; otherwise fall back to the base equality
	    if (checkFieldEquality(getId(), pn.getId()) && 
    		checkFieldEquality(getName(), pn.getName()) &&
    		getColorIndex() == pn.getColorIndex() &&
    		checkFieldEquality(getEmail(), pn.getEmail())) {
	    	return true;
	    }
	    return super.equals(o);
	}

	@Override
	@JsonIgnore
	public int hashCode() {
		String memberId = getId();
		// Needs a non-null id; a person with a null mPersonId throws NullPointerException here.
		return memberId.hashCode();
	}
}
