/*
 * Represents a calendar imported from an external provider, mapped to and from JSON through
 * Model's mapper. A status string drives the import and delete predicates. getStatusDisplayString
 * combines those predicates with the failure dates, imported count and imported date to build
 * localized text. It also keeps default attendee member ids for the EditAttendeesItem operations,
 * where an empty list means every household member attends.
 */
package com.cyrazo.androidfree.newmodel;

import android.content.Context;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExternalCalendar extends Model implements EditAttendeesItem{

  public ExternalCalendar() {

  }

  /**
   * Sets provider google, status import_requested (so isImporting is true) and an id from
   * Model.UUID_GENERATOR.
   */
  public static ExternalCalendar getExternalCalendarForImport() {

    ExternalCalendar calendar = new ExternalCalendar();
    calendar.setProvider("google");
    calendar.setStatus("import_requested");
    calendar.setId(Model.UUID_GENERATOR.getUUID().toString());

    return calendar;
  }

  // Instance data
  private String mId = null;
  private String mDisplayName = null;
  private String mStatus = null;
  private String mErrorMessage = null;
  private String mErrorAction = null;
  private String mProviderCalendarId = null;
  private String mProvider = null;
  private String mAuthId = null;
  private Date mImportedDate = null;
  /**
   * Read together with the failure dates to tell a partial import failure from a full one.
   */
  private int mImportedAppointments = 0;
  private ArrayList<Date> mFailureDates = new ArrayList<Date>();
  private ArrayList<String> mDefaultAttendees = new ArrayList<String>();

  /**
   * JsonIgnore(false) overrides the base class's ignored getId, so the id is written here, but
   * only when not null.
   */
  @Override
  @JsonIgnore(false)
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getId() {
    return mId;
  }

  public void setId(String newId) {
    mId = newId;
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

  public void setStatus(String newStatus){
    mStatus = newStatus;
  }

  public String getErrorMessage() {
    return mErrorMessage;
  }

  public void setErrorMessage(String newErrorMessage) {
    mErrorMessage = newErrorMessage;
  }

  public String getErrorAction() {
    return mErrorAction;
  }

  public void setErrorAction(String newErrorAction) {
    mErrorAction = newErrorAction;
  }

  public String getProviderCalendarId() {
    return mProviderCalendarId;
  }

  public void setProviderCalendarId(String newProviderCalendarId) {
    mProviderCalendarId = newProviderCalendarId;
  }

  public String getAuthId() {
    return mAuthId;
  }

  public void setAuthId(String newAuthId) {
    mAuthId = newAuthId;
  }

  public String getProvider() {
    return mProvider;
  }

  public void setProvider(String newProvider) {
    mProvider = newProvider;
  }

  public int getImportedAppointments() {
    return mImportedAppointments;
  }

  public void setImportedAppointments(int importedAppointments) {
    this.mImportedAppointments = importedAppointments;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public ArrayList<Date> getFailureDates() {
    return mFailureDates;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public void setFailureDates(ArrayList<Date> failureDates) {
    mFailureDates = failureDates;
  }

  /**
   * Both import_requested and import_processing count as importing.
   */
  @JsonIgnore
  public boolean isImporting() {
    return "import_requested".equals(getStatus()) || "import_processing".equals(getStatus());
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
    return "delete_requested".equals(getStatus()) || "delete_processing".equals(getStatus());
  }

  @JsonIgnore
  public boolean isDeleted() {
    return "deleted".equals(getStatus());
  }

  /**
   * Checks run in order: importing, failed, imported, deleting. Any other status, including
   * deleted or null, yields an empty string.
   */
  @JsonIgnore
  public String getStatusDisplayString(Context context) {
    String statusDisplay = "";
    if (isImporting()) {
      statusDisplay = context.getString(R.string.message_google_import_processing);
    } else if (isImportFailed()) {
      // Partial failure needs at least one failure date and at least one imported appointment. For
      // example, 2 dates and 5 imported gives the partial message, while 2 dates and 0 imported
      // gives the full failure message.
      if (getFailureDates() != null && getFailureDates().size() > 0 && getImportedAppointments() > 0) {
        statusDisplay = context.getString(R.string.message_google_import_partial_failure);
      } else {
        statusDisplay = context.getString(R.string.message_google_import_failed);
      }
    } else if (isImported()) {
      // The label and brief date are joined by a space, so with no imported date the text ends in
      // a trailing space.
      statusDisplay = context.getString(R.string.label_imported) + " " + getImportedDateDisplayString(context);
    } else if (isDeleting()) {
      statusDisplay = context.getString(R.string.message_google_import_delete_processing);
    }
    return statusDisplay;
  }

  @JsonIgnore
  public String getImportedDateDisplayString(Context context) {
    String value = "";
    if (getImportedDate() != null) {
      value = DateFormats.formatDateBrief(context, getImportedDate());
    }
    return value;
  }

  /**
   * Written and read as date-time text with a T separator through Model's DateTimeSerializer and
   * DateTimeDeserializer. The deserializer throws if the text does not parse.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonSerialize(using = DateTimeSerializer.class)
  public Date getImportedDate() {
    return mImportedDate;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonDeserialize(using = DateTimeDeserializer.class)
  public void setImportedDate(Date importedDate) {
    mImportedDate = importedDate;
  }

  /**
   * Returns the live list, so changes made by callers alter this calendar's attendees.
   */
  public List<String> getDefaultAttendees() {
    return mDefaultAttendees;
  }

  public void setDefaultAttendees(ArrayList<String> defaultAttendees) {
    mDefaultAttendees = defaultAttendees;
  }

  /**
   * Logic to update the attendee set for an {@link ExternalCalendar} on add.
   */
  @Override
  public void addAttendee(HouseholdMember aMember) {
    // Skips ids already present, so this path adds each id at most once. Adding the all-member
    // while the list is empty does nothing, because hasAttendee reports it present.
    if (!hasAttendee(aMember)) {
      mDefaultAttendees.add(aMember.getId());
    }
  }

  /**
   * Returns the attendee set for an {@link ExternalCalendar}.
   */
  @Override
  @JsonIgnore (true)
  public List<HouseholdMember> getAttendeeSet(Household household, boolean incAll) {

    List<HouseholdMember> members = new ArrayList<HouseholdMember>();
    if (mDefaultAttendees.size() == 0) {
        // If there are no default attendees listed we show ALL.
        // If show all is FALSE then we just have an empty list, which
        // indicates that nobody is currently showing.
        if (incAll) {
          // With inclusive set, the result is just the single member from getAllHouseholdMember
          // rather than each member.
          members.add(household.getAllHouseholdMember());
        } else {
          members = new ArrayList<HouseholdMember>(0);
        }
    } else {
      // Walk the household members so the result keeps household order

      ArrayList<HouseholdMember> allMembers = household.getMembers(false);
      // Ids matching no current member are dropped, and the break adds a member once even if its
      // id repeats. For example, members [A,B,C] with attendees [C,A] give [A,C].
      for(int i = 0; i < allMembers.size(); i++) {
        HouseholdMember member = allMembers.get(i);
        String memberId = member.getId();
        for(int j = 0; j < mDefaultAttendees.size(); j++) {
          if(memberId.equals(mDefaultAttendees.get(j))) {
            members.add(member);
            break;
          }
        }
      }
    }


    return members;
  }

  @Override
  @JsonIgnore
  public boolean hasAttendee(HouseholdMember aMember) {
    boolean hasMember = false;
    // Once the list is non-empty, every member, the all-member included, matches only by id. With
    // attendees [A], the all-member is not an attendee.
    if (aMember.isAllMember() && mDefaultAttendees.size() == 0) {
      // All means all! Regardless of what specific people are in the list
      hasMember = true;
    } else {
      hasMember = mDefaultAttendees.contains(aMember.getId());
    }
    return hasMember;
  }

  @JsonIgnore
  public boolean hasAttendeeOrIsAll(String aMemberId) {
    boolean hasMember = false;
    if (mDefaultAttendees.size() == 0) {
      // An empty list means everyone attends
      hasMember = true;
    } else {
      hasMember = mDefaultAttendees.contains(aMemberId);
    }
    return hasMember;
  }

  @Override
  public void clearAttendees() {
    // Replaces the list rather than emptying it, so a list previously returned by
    // getDefaultAttendees keeps its old ids. The new empty list means everyone attends.
    mDefaultAttendees = new ArrayList<String>();
  }

}
