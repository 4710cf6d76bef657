/*
 * Describes a calendar imported from an external provider: its identity, import or delete status,
 * error details, import statistics and the household members assigned to it by default. A status
 * string drives the isImporting, isImported, isDeleting style predicates, which are all hidden
 * from JSON. Default attendees are stored as member ids. The EditAttendeesItem methods translate
 * between those ids and HouseholdMember objects, and an empty id list means the calendar is
 * unassigned and is treated as covering everyone.
 */
package com.cyrazo.data.model;

import android.content.Context;

import com.cyrazo.data.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * With NON_NULL, fields left null, such as the error message or error action, are omitted from the
 * serialized object.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ExternalCalendar extends Model implements EditAttendeesItem {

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
    private ArrayList<Date> mFailureDates = new ArrayList<Date>();
    private ArrayList<String> mDefaultAttendees = new ArrayList<String>();

    /**
     * A calendar built here starts in import_requested with a fresh UUID, so isImporting is
     * already true before anything is sent.
     */
    public static ExternalCalendar getExternalCalendarForImport() {
        ExternalCalendar externalCalendar = new ExternalCalendar();
        externalCalendar.setProvider("google");
        externalCalendar.setStatus("import_requested");
        externalCalendar.mId = UUID_GENERATOR.getUUID().toString();
        return externalCalendar;
    }

    /**
     * JsonIgnore(false) explicitly keeps the id as a serialized property.
     */
    @Override
    @JsonIgnore(false)
    public String getId() {
        return this.mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getStatus() {
        return this.mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getErrorMessage() {
        return this.mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public String getErrorAction() {
        return this.mErrorAction;
    }

    public void setErrorAction(String errorAction) {
        this.mErrorAction = errorAction;
    }

    public String getProviderCalendarId() {
        return this.mProviderCalendarId;
    }

    public void setProviderCalendarId(String providerCalendarId) {
        this.mProviderCalendarId = providerCalendarId;
    }

    public String getAuthId() {
        return this.mAuthId;
    }

    public void setAuthId(String authId) {
        this.mAuthId = authId;
    }

    public String getProvider() {
        return this.mProvider;
    }

    public void setProvider(String provider) {
        this.mProvider = provider;
    }

    public int getImportedAppointments() {
        return this.mImportedAppointments;
    }

    public void setImportedAppointments(int appointmentCount) {
        this.mImportedAppointments = appointmentCount;
    }

    public ArrayList<Date> getFailureDates() {
        return this.mFailureDates;
    }

    public void setFailureDates(ArrayList<Date> failureDates) {
        this.mFailureDates = failureDates;
    }

    /**
     * Both the requested and processing stages count as importing; because equals is called on the
     * literal, a null status makes every predicate here return false.
     */
    @JsonIgnore
    public boolean isImporting() {
        return ("import_requested".equals(getStatus()) ||
                "import_processing".equals(getStatus()));
    }

    @JsonIgnore
    public boolean isImported() {
        return "imported".equals(getStatus());
    }

    @JsonIgnore
    public boolean isImportFailed() {
        return "import_failed".equals(getStatus());
    }

    @JsonIgnore
    public boolean isDeleting() {
        return ("delete_requested".equals(getStatus()) ||
                "delete_processing".equals(getStatus()));
    }

    @JsonIgnore
    public boolean isDeleted() {
        return "deleted".equals(getStatus());
    }

    @JsonIgnore
    public String getImportedDateDisplayString(Context context) {
        // Returns an empty string, never null, when no import date is set, so callers can display
        // the result directly.
        String dateDisplay = "";
        if (getImportedDate() != null) {
            dateDisplay = DateFormats.formatDateBrief(context, getImportedDate());
        }
        return dateDisplay;
    }

    /**
     * The getter and setter use a matching custom serializer and deserializer pair, so the date
     * format round-trips.
     */
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date getImportedDate() {
        return this.mImportedDate;
    }

    @JsonDeserialize(using = DateTimeDeserializer.class)
    public void setImportedDate(Date date) {
        this.mImportedDate = date;
    }

    public List<String> getDefaultAttendees() {
        return mDefaultAttendees;
    }

    public void setDefaultAttendees(ArrayList<String> defaultAttendees) {
        this.mDefaultAttendees = defaultAttendees;
    }

    /**
     * Duplicates are skipped through hasAttendee; an all-members entry on an empty list counts as
     * present, so it is never added and the list stays empty, meaning everyone.
     */
    @Override
    public void addAttendee(HouseholdMember member) {
        if (!hasAttendee(member)) {
            mDefaultAttendees.add(member.getId());
        }
    }

    @Override
    @JsonIgnore(true)
    public List<HouseholdMember> getAttendeeSet(HouseholdMember currentMember, ArrayList<HouseholdMember> allHouseholdMembers, boolean forceIncludeCurrentMember) {
        List<HouseholdMember> attendeeSet = new ArrayList<HouseholdMember>();
        // With no default attendees, the result holds only the current member when forced,
        // otherwise it is empty.
        if (mDefaultAttendees.isEmpty()) { // unassigned
            if (forceIncludeCurrentMember) {
                attendeeSet.add(currentMember);
            } else {
                attendeeSet = new ArrayList<HouseholdMember>(0);
            }
        } else {
            // because we're processing all household members once, we should
            // ensure that it's in the proper membership display and not rely on the order of attendees
            for (int i = 0; i < allHouseholdMembers.size(); i++) {
                HouseholdMember member = allHouseholdMembers.get(i);
                String memberId = member.getId();
                for (int j = 0; j < mDefaultAttendees.size(); j++) {
                    if (memberId.equals(mDefaultAttendees.get(j))) {
                        attendeeSet.add(member);
                        break;
                    }
                }
            }
        }
        return attendeeSet;
    }

    @Override
    @JsonIgnore()
    public boolean hasAttendee(HouseholdMember member) {
        // The all-members entry matches only while the list is empty; once specific ids exist, it
        // matches only if its own id is stored.
        if (member.isAllMember() && mDefaultAttendees.size() == 0) {
            return true;
        }

        return mDefaultAttendees.contains(member.getId());
    }

    @JsonIgnore()
    public boolean hasAttendeeOrIsAll(String memberId) {
        // An empty list means everyone is covered, so any id returns true.
        if (mDefaultAttendees.size() == 0) {
            return true;
        }

        return mDefaultAttendees.contains(memberId);
    }

    @Override
    public void clearAttendees() {
        // Replaces the list instead of clearing it, so a list obtained earlier from
        // getDefaultAttendees keeps its old contents.
        mDefaultAttendees = new ArrayList<String>();
    }
}
