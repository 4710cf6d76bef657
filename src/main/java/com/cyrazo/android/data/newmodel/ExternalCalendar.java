/*
 * Models an external calendar set up for import: its provider, a status string, import results,
 * and the household members who get imported appointments by default. The status string drives the
 * is* predicates, and getStatusDisplayString checks them in turn to pick a localized label. The
 * attendee methods implement EditAttendeesItem over a list of member ids, where an empty list
 * stands for all members. getExternalCalendarForImport builds a new Google import request with a
 * fresh random id.
 */
package com.cyrazo.android.data.newmodel;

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

/**
 * Class used to represent an external calendar configured for importing. This is the local
 * representation.
 */
public class ExternalCalendar extends Model implements EditAttendeesItem {

	private String mId = null;
	private String mDisplayName = null;
	private String mStatus = null;

	private String mErrorMessage = null;
	private String mErrorAction = null;

	private String mProviderCalendarId = null;

	// TODO: Define constants for this if this continues to be used
	private String mProvider = null;

	private String mAuthId = null;

	private Date mImportedDate = null;

	private int mImportedAppointments = 0;

	/**
	 * Dates of failed imports. When this list is non-empty and mImportedAppointments is above
	 * zero, a failed import is shown as a partial failure rather than a full one.
	 */
	private ArrayList<Date> mFailureDates = new ArrayList<Date>();

	/**
	 * Member ids, not member objects. An empty list means every member, as hasAttendee,
	 * hasAttendeeOrIsAll and getAttendeeSet all read it.
	 */
	private ArrayList<String> mDefaultAttendees = new ArrayList<String>();

	/**
	 * @return returns an instance for insertion of external calendar for Google calendar.
	 */
	public static ExternalCalendar getExternalCalendarForImport() {
		final ExternalCalendar item = new ExternalCalendar();
		item.setProvider("google");
		// "import_requested" makes isImporting true, so a new instance shows the processing label
		// until the status changes.
		item.setStatus("import_requested");
		item.setId(UUID_GENERATOR.getUUID().toString());
		return item;
	}
	
	/**
	 * With NON_NULL the id is left out of the JSON while it is still null.
	 */
	@Override
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	@JsonIgnore(value = false)
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorAction() {
		return mErrorAction;
	}

	public void setErrorAction(String errorAction) {
		mErrorAction = errorAction;
	}

	public String getProviderCalendarId() {
		return mProviderCalendarId;
	}

	public void setProviderCalendarId(String providerCalendarId) {
		mProviderCalendarId = providerCalendarId;
	}

	public String getAuthId() {
		return mAuthId;
	}

	public void setAuthId(String authId) {
		mAuthId = authId;
	}

	public String getProvider() {
		return mProvider;
	}

	public void setProvider(String provider) {
		mProvider = provider;
	}

	public int getImportedAppointments() {
		return mImportedAppointments;
	}

	public void setImportedAppointments(int importedAppointments) {
		mImportedAppointments = importedAppointments;
	}

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public ArrayList<Date> getFailureDates() {
		return mFailureDates;
	}

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public void setFailureDates(ArrayList<Date> failureDates) {
		mFailureDates = failureDates;
	}

	@JsonIgnore
	public boolean isImporting() {
		final String status = getStatus();
		// Both the requested and the processing status count as importing.
		return "import_requested".equals(status) || "import_processing".equals(status);
	}

	@JsonIgnore
	public boolean isImported() {
		final String status = getStatus();
		return "imported".equals(status);
	}

	@JsonIgnore
	public boolean isImportFailed() {
		final String status = getStatus();
		return "import_failed".equals(status);
	}

	@JsonIgnore
	public boolean isDeleting() {
		final String status = getStatus();
		return "delete_requested".equals(status) || "delete_processing".equals(status);
	}

	@JsonIgnore
	public boolean isDeleted() {
		final String status = getStatus();
		return "deleted".equals(status);
	}

	/**
	 * @param context an instance of Android context.
	 * @return returns the UI label from the status.
	 */
	@JsonIgnore
	public String getStatusDisplayString(Context context) {

		// Stays empty when the status matches no branch, for example a null status or an unknown
		// value.
		String displayString = "";

		if (isImporting()) {
			displayString = context.getString(R.string.message_google_import_processing);
		} else if (isImportFailed()) {
			// Example: status "import_failed" with 2 failure dates and 10 imported appointments
			// gives the partial-failure label. The same dates with 0 imported appointments give
			// the plain failed label.
			if (this.getFailureDates() != null && this.getFailureDates().size() > 0
					&& this.getImportedAppointments() > 0) {
				displayString = context.getString(R.string.message_google_import_partial_failure);
			} else {
				displayString = context.getString(R.string.message_google_import_failed);
			}
		} else if (isImported()) {
			// Label, a space, then the brief date. With no imported date the date part is empty,
			// so the label ends with a trailing space.
			displayString = context.getString(R.string.label_imported) + " "
					+ getImportedDateDisplayString(context);
		} else if (isDeleting()) {
			displayString = context.getString(R.string.message_google_import_delete_processing);
		}
		return displayString;
	}

	/**
	 * @param context an instance of Android context.
	 * @return returns the imported date status display string.
	 */
	@JsonIgnore
	public String getImportedDateDisplayString(Context context) {

		// Returns an empty string rather than null when no import date is set.
		return (this.getImportedDate() != null) ? DateFormats.formatDateBrief(context,
				this.getImportedDate()) : "";
	}

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = DateTimeSerializer.class)
	public Date getImportedDate() {
		return mImportedDate;
	}

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	@JsonDeserialize(using = DateTimeDeserializer.class)
	public void setImportedDate(Date importedDate) {
		mImportedDate = importedDate;
	}

	public List<String> getDefaultAttendees() {
		return mDefaultAttendees;
	}

	public void setDefaultAttendees(ArrayList<String> defaultAttendees) {
		this.mDefaultAttendees = defaultAttendees;
	}

	@Override
	public void addAttendee(HouseholdMember member) {
		// Duplicates are skipped through hasAttendee. Adding the all-members entry while the list
		// is empty is therefore a no-op, since an empty list already means everyone.
		if (!hasAttendee(member)) {
			mDefaultAttendees.add(member.getId());
		}
	}

	@Override
	@JsonIgnore(value = true)
	public List<HouseholdMember> getAttendeeSet(AccountPersonProvider provider,
			boolean canSelectAllMember) {
		List<HouseholdMember> attendees = null;
		// No default attendees: the result is a single all-members entry when the caller allows
		// selecting it, otherwise an empty list.
		if (mDefaultAttendees.size() == 0) {
			if (canSelectAllMember) {
				attendees = new ArrayList<HouseholdMember>();
				attendees.add(provider.getAllHouseholdMember());
			} else {
				attendees = new ArrayList<HouseholdMember>(0);
			}
		} else {
			// Walks the provider's members in the provider's order and keeps those whose id
			// appears in the default list. Stored ids that match no current member are dropped
			// from the result.
			ArrayList<HouseholdMember> members = provider.getMembers(false);
			String memId;
			attendees = new ArrayList<HouseholdMember>();
			for (int index = 0; index < members.size(); index++) {
				HouseholdMember mem = members.get(index);
				memId = mem.getId();
				for (int defIndex = 0; defIndex < mDefaultAttendees.size(); defIndex++) {
					if (memId.equals(mDefaultAttendees.get(defIndex))) {
						attendees.add(mem);
						break;
					}
				}
			}
		}
		return attendees;
	}

	@Override
	@JsonIgnore
	public boolean hasAttendee(HouseholdMember member) {
		boolean hasAttendee = false;
		// The all-members entry matches only while the list is empty. Otherwise a member matches
		// by id alone.
		if (member.isAllMember() && mDefaultAttendees.size() == 0) {
			hasAttendee = true;
		} else {
			hasAttendee = mDefaultAttendees.contains(member.getId());
		}
		return hasAttendee;
	}

	@JsonIgnore
	public boolean hasAttendeeOrIsAll(String memberId) {
		boolean hasAttendee = false;
		// Any id counts as present while the list is empty, because empty means all members.
		if (mDefaultAttendees.size() == 0) {
			hasAttendee = true;
		} else {
			hasAttendee = mDefaultAttendees.contains(memberId);
		}
		return hasAttendee;
	}

	@Override
	public void clearAttendees() {
		// Assigns a new list rather than clearing the old one, so a list obtained earlier from
		// getDefaultAttendees keeps its old contents.
		mDefaultAttendees = new ArrayList<String>();
	}
}
