package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.android.R;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.kotlin.AccountAllMembers;
import com.cyrazo.data.model.AccountPerson;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.ResourceState.ChangeType;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Singleton provider of the household's account persons
 */
public class AccountPersonProvider extends DataProvider {

    /**
     * Lazily created on first getInstance and kept for the process; getInstance is not
     * synchronized.
     */
    private static AccountPersonProvider sInstance;

    private final ArrayList<AccountPerson> mAccountPeople;
    public static int MAX_PERSONS = 12;
    private String mAllMembersLabel = "";

    public static AccountPersonProvider getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AccountPersonProvider(context);
        }

        // The label is reset on every getInstance call, so the most recent caller's context
        // decides the "All Members" label; a null context falls back to "All".
        sInstance.setAllMembersLabel(context != null ? context.getString(R.string.label_all_members) : "All");

        return sInstance;
    }

    protected AccountPersonProvider(final Context context) {
        super(context);
        mAccountPeople = new ArrayList<AccountPerson>();

        // Load immediately if we have a household
        if (ActivityUtils.ACCOUNT_FACADE.getCredentials(context) != null) {
            // Loads the cached people, without deleted ones, only when credentials exist, so an
            // instance created before sign-in starts empty.
            setAccountPersons(getModelsWithoutDeletes(CoziDataType.ACCOUNT_PERSON, CoziDataType.ACCOUNT_PERSON, AccountPerson.class, false));
        } else {
            setAccountPersons(null);
        }
    }

    /**
     * A null or empty list is ignored and the current people are kept, so passing an empty list
     * never clears the cache; use reset for that.
     */
    public void setAccountPersons(final List<AccountPerson> reusedReference) {

        if (reusedReference != null && !reusedReference.isEmpty()) {
            // The list is swapped under the provider's lock so readers copying it never see a
            // half-filled list.
            synchronized (this) {
                mAccountPeople.clear();
                mAccountPeople.addAll(reusedReference);
            }
        }
    }

    public void reset() {
        synchronized (this) {
            mAccountPeople.clear();
        }
    }
    /**
     * Returns a snapshot copy, and when no people are cached it also requests a refresh; the list
     * returned in that case is still empty.
     */
    public List<AccountPerson> getAccountPersonsAndRefresh() {
        List<AccountPerson> retval;
        synchronized (this) {
            retval = new ArrayList<AccountPerson>(mAccountPeople);
        }
        if (retval.isEmpty()) {
            refresh();
        }
        return retval;
    }

    /**
     * Order matters: the in-memory list and the stored ACCOUNT_PERSON data are both cleared before
     * the refresh, so nothing stale is served while it runs.
     */
    public void resetAccountPersons() {
        reset();
        clear(ResourceState.CoziDataType.ACCOUNT_PERSON);
        refresh();
    }

    public List<AccountPerson> getAccountPersons() {
        synchronized (this) {
            return new ArrayList<AccountPerson>(mAccountPeople);
        }
    }

    public AccountPerson getAccountPerson(String id) {
        for (AccountPerson member : getAccountPersonsAndRefresh()) {
            if (member.matchesId(id)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Prefers the member id stored for device notifications, then falls back to matching the
     * account user name as an email; returns null if neither matches.
     */
    public HouseholdMember getDeviceUser() {
        HouseholdMember retval = null;
        String defaultAttendeeId = PreferencesUtils.getString(mContext, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
        if (defaultAttendeeId != null) {
            // get role based on stored AttendeeId
            retval = getMember(defaultAttendeeId);
        }
        if (retval == null) {
            // if no stored AttendeeId or deleted remote, get account id - email
            String email = ActivityUtils.ACCOUNT_FACADE.getUserName(mContext);
            retval = getMemberByEmail(email);
        }
        return retval;
    }

    /**
     * Get the primary account person to represent the account.
     *
     * @return the first AccountPerson with an email, or null if none has one
     */
    public AccountPerson getAdult1() {
        final List<AccountPerson> accountPeople = getAccountPersonsAndRefresh();

        if (accountPeople != null && !accountPeople.isEmpty()) {
            // Single criteria, when there is no email address it is a user created person
            for (AccountPerson account : accountPeople) {
                if (!StringUtils.isNullOrEmptyOrWhitespace(account.mEmail)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * AccountPerson.notifyByDefaultOn is set ON by default unless changed by user
     *
     * @return true if device user notifyByDefaultOn is ON, user is not found in account
     *         persons, or AttendeeId not set defaulted to true
     */
    public boolean changeNotificationsOnByDefault() {
        // Defaults to true when no device member id is stored or the id matches no account person.
        boolean retval = true;
        String defaultAttendeeId = PreferencesUtils.getString(mContext, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
        if (defaultAttendeeId != null) {
            AccountPerson accountPerson = getAccountPerson(defaultAttendeeId);
            if (accountPerson != null) {
                retval = accountPerson.isSendNotificationByDefaultOn();
            }
        }
        return retval;
    }

    /**
     * get reminders on/off setting for device user
     * 
     * @return true if reminders should be set
     */
    public boolean areRemindersOnDevice() {
        boolean retval = false;

        String deviceUserId = PreferencesUtils.getString(mContext, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
        if (deviceUserId != null) {
            // Goes through getInstance, which also resets the "All Members" label from mContext.
            AccountPerson accountPerson = AccountPersonProvider.getInstance(mContext).getAccountPerson(deviceUserId);

            if (accountPerson != null) {
                retval = accountPerson.isReminderOnDeviceOn();
            }
        }
        return retval;
    }

    /**
     * accumulate the Id of each AccountPerson notifiable of calendar item changes
     * 
     * @param excludeDevice whether to leave out the device user
     * @return list of AttendeeId of notifiable AccountPerson
     */
    public List<String> getCalChangeNotifiablePersons(boolean excludeDevice) {
        String defaultAttendeeId = PreferencesUtils.getString(mContext, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
        List<AccountPerson> accountPersons = getAccountPersonsAndRefresh();
        List<String> retval = new ArrayList<String>();
        if (accountPersons != null) {

            for (AccountPerson accountPerson : accountPersons) {
                if (accountPerson.isCalendarItemChangeNotifiable()) {
                    // if not excluding device or account is not device user
                    if (!excludeDevice || (!accountPerson.matchesId(defaultAttendeeId))) {
                        retval.add(accountPerson.getId());
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Looks at the currently known account people and returns the first indexed color not used by the people.
     * 
     * @return the first indexed free color
     */
    public int getNextFreeColor() {
        List<AccountPerson> people = getAccountPersonsAndRefresh();
        // Sized for at most 16 colors; any index at or above NUM_COLORS is skipped, and a
        // NUM_COLORS above 16 would overflow this array.
        boolean[] colors = new boolean[16];
        Arrays.fill(colors, false);
        for (AccountPerson person : people) {
            int index = person.mColorIndex;
            if (index < ClientConfigurationProvider.NUM_COLORS) {
                colors[index] = true;
            }
        }
        for (int ii = 0; ii < ClientConfigurationProvider.NUM_COLORS; ii++) {
            if (!colors[ii]) {
                return ii;
            }
        }
        // If every color is taken, index 0 is reused.
        return 0;
    }

    /**
     * Returns true only when no other person, matched by id, has a non-empty email, so the person
     * being checked must supply one.
     */
    public boolean isEmailRequired(final AccountPerson person) {

        for (final AccountPerson eachPerson : getAccountPersonsAndRefresh()) {
            if (!eachPerson.matchesId(person.getId()) && !StringUtils.isNullOrEmpty(eachPerson.mEmail)) {
                return false;
            }
        }

        return true;
    }

    public List<UpdateError> getFailedAccountPersonUpdates() {
        return TransactionCache.getInstance(mContext).getUpdateErrors(new CoziDataType[] { CoziDataType.ACCOUNT_PERSON });
    }

    public void clearFailedAccountPersonUpdates() {
        TransactionCache.getInstance(mContext).clearFailedErrorStatus(new CoziDataType[] { CoziDataType.ACCOUNT_PERSON });
    }

    /**
     * Writes the person's current JSON into the transaction cache with change type NONE, so it
     * counts as in sync and is not sent again.
     */
    public void resetLocalCache(final AccountPerson accountPerson) {
        final ResourceState resourceState = new ResourceState(accountPerson.getId());
        resourceState.setDataType(CoziDataType.ACCOUNT_PERSON);
        resourceState.setChangeType(ChangeType.NONE);
        resourceState.setJson(accountPerson.getJSONString());
        TransactionCache.getInstance(mContext).updateResource(resourceState);
    }

    public void createAccountPerson(final AccountPerson accountPerson) {
        // The current person count is passed along; it may be empty if the cache has not loaded
        // yet.
        super.updateModel(CoziDataType.ACCOUNT_PERSON, accountPerson, true, ChangeType.CREATE, getAccountPersonsAndRefresh().size());
    }

    public void updateAccountPerson(final AccountPerson accountPerson) {
        super.updateModel(CoziDataType.ACCOUNT_PERSON, accountPerson);
    }

    public void deleteAccountPerson(final AccountPerson accountPerson) {
        super.updateModel(CoziDataType.ACCOUNT_PERSON, accountPerson, true, ChangeType.DELETE);
    }

    /**
     * Requests a refresh of the account person data
     */
    public void refresh() {
        refresh(ResourceState.CoziDataType.ACCOUNT_PERSON);
    }

    public HouseholdMember getAllHouseholdMember() {
        return new AccountAllMembers(mAllMembersLabel, AccountInfoProvider.getInstance(mContext)
                .getAccount().getColorIndex());
    }

    /**
     * With prependAllMembers set, the "All Members" entry is at index 0, before the account
     * persons.
     */
    public ArrayList<HouseholdMember> getMembers(boolean prependAllMembers) {
        final ArrayList<HouseholdMember> members = new ArrayList<HouseholdMember>();

        if (prependAllMembers) {
            members.add(getAllHouseholdMember());
        }

        for (final AccountPerson person : getAccountPersonsAndRefresh()) {
            members.add(person);
        }


        return members;
    }

    /**
     * find member from the household with ID, first is 'All Members', rest are AccountPersons
     * 
     * @param id of member
     * @return HouseholdMember
     */
    public HouseholdMember getMember(String id) {
        for (HouseholdMember member : getMembers(true)) {
            if (member.matchesId(id)) {
                return member;
            }
        }
        return null;
    }

    public HouseholdMember getMemberByEmail(String email) {
        if (StringUtils.isNullOrEmpty(email)) {
            return null;
        }
        // Both sides are lower-cased with Locale.US, so the match ignores case without depending
        // on the device locale.
        String test = email.toLowerCase(Locale.US);
        for (HouseholdMember member : getMembers(false)) {
            if (!StringUtils.isNullOrEmpty(member.getEmail())) {
                if (member.getEmail().toLowerCase(Locale.US)
                        .equals(test)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * best match by matching characters at the start of the name
     * 
     * @param name search phrase
     * @return HouseholdMember with the most matching characters at the beginning of name
     */
    public HouseholdMember getClosestMemberForName(String name) {
        // Starting at -1 means the first member wins even with zero matching characters, so a
        // non-empty household always gets a result, and ties keep the earlier member.
        int guessScore = -1;

        HouseholdMember retval = null;

        for (HouseholdMember member : getMembers(false)) {
            int howManyCharsMatch = howManyMatchingChars(name, member.getName());
            if (howManyCharsMatch > guessScore) {
                guessScore = howManyCharsMatch;
                retval = member;
            }
        }
        return retval;
    }

    public List<HouseholdMember> getReminderableUsers() {
        final List<HouseholdMember> reminderableMembers = new ArrayList<HouseholdMember>();
        final List<AccountPerson> members = getAccountPersonsAndRefresh();
        for (final AccountPerson member : members) {
            if (member.isRemindable()) {
                reminderableMembers.add(member);
            }
        }
        return reminderableMembers;
    }

    /**
     * @see #getCalChangeNotifiablePersons(boolean excludeDevice)
     * @return list of HouseholdMember that will be notified of changes to calendar
     */
    public List<HouseholdMember> getCalChangeNotifiableUsers() {
        // Builds a HouseholdMember list in household order, keeping only members whose ids are in
        // the notifiable id list.
        List<String> personIds = getCalChangeNotifiablePersons(false);
        List<HouseholdMember> members = getMembers(false);
        List<HouseholdMember> retval = new ArrayList<HouseholdMember>();

        for (HouseholdMember member : members) {
            if (personIds.contains(member.getId())) {
                retval.add(member);
            }
        }
        return retval;
    }

    /**
     * search the household list for a member whose name is not the Context's current user name.
     * 
     * @param context to get the current username
     * @return someone in Household who is not the user, or null if none found
     */
    public HouseholdMember getOtherAdultOrMember(Context context) {
        String currentName = ActivityUtils.getCurrentUserName(context);
        if (currentName != null) {
            List<HouseholdMember> members = getMembers(false);

            for (HouseholdMember member : members) {
                // Compares display names, not ids; a null current user name returns null right
                // away.
                if (!currentName.equalsIgnoreCase(member.getName())) {
                    return member;
                }
            }

        }

        return null;
    }

    /**
     * Get all the account persons who are not adults
     * 
     * @return a collection of non-adult members
     */
    public ArrayList<HouseholdMember> getOthers() {
        final ArrayList<HouseholdMember> others = new ArrayList<HouseholdMember>();
        final List<AccountPerson> members = getAccountPersonsAndRefresh();
        for (final AccountPerson member : members) {
            if (!member.mIsAdult) {
                others.add(member);
            }
        }
        return others;
    }

    /**
     * Get all the AccountAdults
     * 
     * @return a collection of all AccountAdults
     */
    public ArrayList<HouseholdMember> getAdults() {
        ArrayList<HouseholdMember> adults = new ArrayList<HouseholdMember>();
        List<AccountPerson> members = getAccountPersonsAndRefresh();
        for (final AccountPerson member : members) {
            if (member.mIsAdult) {
                adults.add(member);
            }
        }
        return adults;
    }

    /**
     * find number of AccountAdults in the household
     * 
     * @return number of adults
     */
    public int getHouseholdMemberCount() {

        // Counts only adults, not every household member.
        return getAdults().size();

    }

    public int getColorIndexForMember(String attendeeId) {
        return getColorIndexForMember(getMember(attendeeId));
    }

    public int getColorIndexForMember(HouseholdMember member) {
        // A member that is null or not found falls back to the "All Members" color, which is the
        // account's color index.
        if (member == null) {
            member = getAllHouseholdMember();
        }
        return member.getColorIndex();
    }

    public int getColorForMember(String attendeeId) {
        return getColorForMember(getMember(attendeeId));
    }

    public int getColorForMember(HouseholdMember member) {
        int color = getColorIndexForMember(member);

        return ClientConfigurationProvider.getInstance(mContext).getAttendeeColor(color);
    }

    public void setAllMembersLabel(String allMembersLabel) {
        mAllMembersLabel = allMembersLabel;
    }


    /**
     * Counts the case-insensitive matching characters at the start of both strings
     * 
     * @param andr first string to compare
     * @param iphn second string to compare
     * @return an integer of matching characters, in the same order, starting from the beginning
     */
    private int howManyMatchingChars(String andr, String iphn) {
        int retval = 0;
        if (andr != null && iphn != null) {
            andr = andr.toUpperCase(Locale.US);
            iphn = iphn.toUpperCase(Locale.US);

            int length = Math.min(andr.length(), iphn.length());
            for (int i = 0; i < length; i++) {
                // Compares whole prefixes each step and stops at the first mismatch. Example:
                // "Anna" and "ANDY" give 2.
                if (andr.substring(0, i + 1).equals(iphn.substring(0, i + 1))) {
                    retval = i + 1;
                } else {
                    return retval;
                }
            }
        }
        return retval;
    }
}
