/*
 * Holds one household's account record, which Jackson reads from and writes to JSON: identity,
 * name, skin, time zone, postal code, photo, color index, cobrand, look-and-feel names, account
 * tags, ad flags, and two member lists, adults and others. Callers look up members by id, by
 * email, by name prefix or by the current user's name, and filter them against person-id sets that
 * AccountPersonProvider supplies for reminders and calendar-change notifications. A member's color
 * index is turned into a color through ClientConfigurationProvider. Two purchase-pending flags
 * live only in memory and take precedence over the stored look-and-feel names in the ad, upsell,
 * takeover and subscription checks, so setting them changes those answers at once without altering
 * stored data.
 */
package com.cyrazo.android.newmodel;

import android.content.Context;
import android.graphics.Color;

import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Household extends Model
{
    /**
     * These look-and-feel names are compared exactly and case-sensitively against the entries of
     * mLookAndFeel.
     */
    public static final String  COZI_GOLD_LOOK_AND_FEEL     = "CoziGold";
    public static final String  COZI_UPSELL_LOOK_AND_FEEL   = "CoziGoldUpsell";
    public static final String  MLFO_UPSELL_LOOK_AND_FEEL   = "MLFOPlusUpsell";
    public static final String  COZI_LEGACY_UPSELL_LOOK_AND_FEEL   = "CoziLegacyAdFreeUpsell";
    public static final String  INFINITI_TAKEOVER_LOOK_AND_FEEL = "InfinitiTakeover";
    /**
     * Private, and read only by hasInterstitialAds.
     */
    private static final String INTERSTITIAL_ADS            = "InterstitialAds";
    /**
     * getNextFreeColor returns this index when all 16 indexes are already taken.
     */
    public static final int     DEFAULT_COLOR_INDEX         = 0;

    /**
     * getCobrand(Context) returns this value in place of the skin or the stored cobrand whenever
     * the takeover look and feel applies.
     */
    private static final String INFINITI_TAKEOVER_FAUX_BRAND = "INFINITITAKEOVER";

    private String                      mId;
    private String                      mHouseholdName;
    private String                      mSkin;

    private String                      mCreationDate;
    private String                      mAllMembersLabel;
    /**
     * Created on first use by getAllHouseholdMember and reused after that; the all-members entry
     * is never part of the JSON.
     */
    private HouseholdMember.AllHouseholdMember  mAllMember;
    /**
     * Both lists start empty, so getters and loops never see null. setAdults refills this list in
     * place, but setOthers swaps in a new list, so a list obtained from getOthers before setOthers
     * stops reflecting the household.
     */
    private ArrayList<HouseholdMember>  mAdults = new ArrayList<HouseholdMember>();
    private ArrayList<HouseholdMember>  mOthers = new ArrayList<HouseholdMember>();

    private int                         mHouseholdColorIndex;
    private String                      mHouseholdTimezone;
    private String                      mHouseholdPostalCode;
    private Photo                       mPhoto;
    /**
     * Can hold several names at once. The boolean checks scan the whole array, while
     * getLookAndFeelString reports only the first entry.
     */
    private String[]                    mLookAndFeel;
    private String                      mCobrand;
    private AccountTag[]                mAccountTags;
    private boolean                     mEulaCoppaAccepted;
    private boolean                     mSuppressMobileAds;
    private boolean                     mSuppressAds;

    private boolean                     mIsGoldPurchasePending = false; // Only used in-memory. Not stored in the cloud.
    private boolean                     mIsPlusPurchasePending = false; // Only used in-memory. Not stored in the cloud.

    // When set, the adults and others arrays are left out of the serialized JSON.
    @JsonIgnore
    public boolean                      mHackReturnMembersNull = false;

    /**
     * JsonIgnore(false) keeps the id in the JSON even if an inherited declaration marks it as
     * ignored.
     */
    @Override
    @JsonProperty("id") @JsonIgnore(false)
    public String getId()
    {
        return mId;
    }

    @JsonProperty("id")
    public void setId(String id)
    {
        mId = id;
    }

    @JsonProperty("householdName")
    public String getHouseholdName()
    {
        return mHouseholdName;
    }

    @JsonProperty("householdName")
    public void setHouseholdName(String householdName)
    {
        mHouseholdName = householdName;
    }

    @JsonProperty("skin")
    public String getSkin()
    {
        return mSkin;
    }

    @JsonProperty("skin")
    public void setSkin(String skin)
    {
        mSkin = skin;
    }

    @JsonIgnore
    public HouseholdMember getAllHouseholdMember()
    {
        // The entry is built lazily and then cached, so every caller gets the same instance.
        if(mAllMember == null)
        {
            mAllMember = new HouseholdMember.AllHouseholdMember(this);
        }
        return mAllMember;
    }

    @JsonIgnore
    public ArrayList<HouseholdMember> getMembers(boolean withAll)
    {
        // Each call builds a fresh list in this order: the optional all-members entry, then
        // adults, then others. Adding to or removing from the result does not change the
        // household.
        ArrayList<HouseholdMember> allMembers = new ArrayList<HouseholdMember>();
        if(withAll)
        {
            allMembers.add(getAllHouseholdMember());
        }
        for (HouseholdMember adult : mAdults)
        {
            allMembers.add(adult);
        }

        for(HouseholdMember other: mOthers)
        {
            allMembers.add(other);
        }
        return allMembers;
    }

    @JsonIgnore
    public HouseholdMember getMember(String memberId)
    {
        // A fixed sentinel id returns the synthetic all-members entry instead of searching the two
        // lists.
        if("00000000-0000-0000-0000-000000000000".equals(memberId))
            return getAllHouseholdMember();
        // Adults are searched before others, so an id present in both lists returns the adult. If
        // neither list matches, the result is null.
        for(HouseholdMember h : mAdults)
        {
            if(h.getId().equals(memberId))
            {
                return h;
            }
        }

        for(HouseholdMember h : mOthers)
        {
            if(h.getId().equals(memberId))
            {
                return h;
            }
        }
        return null;
    }
    
    @JsonIgnore
    public HouseholdMember getMemberByEmail(String email)
    {
        HouseholdMember result = null;
        // A null or empty email, or no match, returns null. Both sides are lowercased with
        // Locale.US so the match does not depend on the device locale. The first match in
        // adults-then-others order wins.
        if (!StringUtils.isNullOrEmpty(email)) {
            String lowerEmail = email.toLowerCase(Locale.US);
            for (HouseholdMember member : getMembers(false)) {
                if (!StringUtils.isNullOrEmpty(member.getEmail())) {
                    if (member.getEmail().toLowerCase(Locale.US).equals(lowerEmail)) {
                        result = member;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * If the household was created in the current calendar year,
     * the number of days since its creation.
     * Otherwise -1
     */
    @JsonIgnore
    public int getTimeFromAccountCreation()
    {
    	// Only calendar years and day-of-year numbers are compared, not elapsed time. Created on
    	// day 10 with today being day 45 gives 35. Created late last year gives -1 even if that
    	// was only a week ago.
    	Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(new Date());
		cal1.setTime(getCreationDateAsDate());
		
		if (cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR))
	    {
	        return cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR);
	    }
		return -1;
    }

    /**
     * Returns the length of the common case-insensitive prefix of the two strings.
     * @param inputString
     * @return
     */
    @JsonIgnore
    private int howManyMatchingChars(String inputString, String knownString)
    {
        // Example: "Anna" and "Andrew" become "ANNA" and "ANDREW", so minLen is 4. The prefixes
        // "A" and "AN" match, but "ANN" differs from "AND", so the method returns 2. A null on
        // either side returns 0.
        int minLen = 0;
        int matches = 0;

        if (inputString != null && knownString != null)
        {
            String CIS = inputString.toUpperCase(Locale.US);
            String CKS = knownString.toUpperCase(Locale.US);

            minLen = Math.min(CIS.length(), CKS.length());

            // The loop compares one character longer prefix each time and stops at the first
            // mismatch or at the shorter length.
            while (matches < minLen && CIS.substring(0, matches + 1).equals(CKS.substring(0, matches + 1)))
            {
                matches++;
            }
        }

        return matches;
    }

    @JsonIgnore
    public HouseholdMember getClosestMemberForName(String memberName)
    {
        // Scores are always at least 0, so starting at -1 means the first member is picked even
        // with no common characters. Null comes back only when there are no members. Because the
        // comparison is strict, ties go to the earlier member in adults-then-others order.
        int bestScore = -1;
        HouseholdMember bestMember = null;

        List<HouseholdMember> members = getMembers(false);

        for(HouseholdMember h : members)
        {
            int score = howManyMatchingChars(memberName, h.getName());
            if(score > bestScore)
            {
                bestScore = score;
                bestMember = h;
            }
        }
        return bestMember;
    }

    /**
     * Returns a List of the All members who the client thinks can receive reminders.
     * @param context
     * @return
     */
    @JsonIgnore
    public List<HouseholdMember> getReminderableUsers(Context context)
    {
        // Members are matched by id. The result follows the adults-then-others order of
        // getMembers, not the order of the provider's set.
        Set<String> remindableUsers = AccountPersonProvider.getInstance(context).getReminderablePersons();

        List<HouseholdMember> allUsers = getMembers(false);
        List<HouseholdMember> remindables = new ArrayList<HouseholdMember>();

        for (HouseholdMember member : allUsers)
        {
            if (remindableUsers.contains(member.getId()))
            {
                remindables.add(member);
            }
        }

        return remindables;
    }

    /**
     * Returns a List of the All members who the client thinks can be notified about calendar changes.
     * @param context
     * @return
     */
    @JsonIgnore
    public List<HouseholdMember> getCalChangeNotifiableUsers(Context context)
    {
    	// Filtering works the same way as in getReminderableUsers, but against the list of
    	// notifiable person ids.
    	List<String> notifable = AccountPersonProvider.getInstance(context).getCalChangeNotifiablePersons(false);

        List<HouseholdMember> allUsers = getMembers(false);
        List<HouseholdMember> notifiables = new ArrayList<HouseholdMember>();

        for (HouseholdMember member : allUsers)
        {
            if (notifable.contains(member.getId()))
            {
            	notifiables.add(member);
            }
        }

        return notifiables;
    }
    
    /**
     * Returns a Hosehould Member object that represents the current user, or null if it doesn't find one matching this user
     * @param context
     * @return null or the HouseholdMember object of the current user.
     */
    @JsonIgnore
    public HouseholdMember getCurrentUser(Context context)
    {
        HouseholdMember ret = null;

        // Matching uses the name, ignoring case, not the id. getMembers(true) puts the all-members
        // entry first, so that entry is checked before any adult or other member.
        String myName = ActivityUtils.getCurrentUserName(context);
        if (myName != null)
        {
            ArrayList<HouseholdMember> members = getMembers(true);
            for (HouseholdMember member : members)
            {
                if (myName.equalsIgnoreCase(member.getName()))
                {
                    ret = member;
                    break;
                }
            }
        }

        return ret;
    }
    
    /**
     * Returns the first adult, or failing that the first other member,
     * whose name differs from the current user's name.
     * @param context
     * @return HouseholdMemeber object or null if couldn't find
     */
    @JsonIgnore
    public HouseholdMember getOtherAdultOrMember(Context context)
    {
    	HouseholdMember ret = null;
    	
    	// The result is null both when the current user's name is unknown and when every member's
    	// name equals it. A member whose name is null never equals myName, so that member is
    	// returned.
    	String myName = ActivityUtils.getCurrentUserName(context);
        if (myName != null)
        {
        	// loop through adults first
        	for(HouseholdMember adult: getAdults())
        	{
        		if(!myName.equalsIgnoreCase(adult.getName()))
        		{
        			return adult;
        		}
        	}
        	for(HouseholdMember member: getOthers())
        	{
        		if(!myName.equalsIgnoreCase(member.getName()))
        		{
        			return member;
        		}
        	}
        }
        return ret;
    }

    /**
     * Returns the live list, so changes made through it, such as HouseholdSignup adding its first
     * adult, change this household directly.
     */
    @JsonIgnore
    public ArrayList<HouseholdMember> getAdults()
    {
        return mAdults;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("adults")
    public HouseholdMember[] getAdultsArray()
    {
        if(mHackReturnMembersNull)
            return null;
        // Copies the list into a new array, so the serializer works from a snapshot of the list.
        return mAdults.toArray(new HouseholdMember[mAdults.size()]);
    }

    @JsonProperty("adults")
    public void setAdults(HouseholdMember[] adults)
    {
        // Clears and refills the existing list instead of replacing it, so references obtained
        // from getAdults stay current.
        mAdults.clear();
        for(int i = 0 ; i<adults.length ; i++)
        {
            mAdults.add(adults[i]);
        }
    }

    @JsonIgnore
    public HouseholdMember addAdult()
    {
        // The color is computed before the new member is added, so the new member gets the lowest
        // index that no existing member uses.
        HouseholdMember adult = new HouseholdMember(this, getNextFreeColor());
        mAdults.add(adult);
        return adult;
    }

    @JsonIgnore
    public void addAdult(HouseholdMember adult)
    {
        mAdults.add(adult);
    }

    @JsonIgnore
    public void clearAdults()
    {
        mAdults.clear();
    }

    @JsonIgnore
    public void deleteMember(HouseholdMember member)
    {
        // Removes the member from both lists, taking out every entry equal to it under
        // HouseholdMember.equals.
        deleteMember(mAdults, member);
        deleteMember(mOthers, member);
    }

    @JsonIgnore
    private void deleteMember(List<HouseholdMember> members, HouseholdMember toDelete)
    {
        // Removing through the iterator avoids the ConcurrentModificationException that a list
        // remove inside a for-each loop would raise.
        Iterator<HouseholdMember> it = members.iterator();
        while(it.hasNext())
        {
            HouseholdMember thisMember = it.next();
            if (thisMember.equals(toDelete))
            {
                it.remove();
            }
        }
    }

    @JsonIgnore
    public ArrayList<HouseholdMember> getOthers()
    {
        return mOthers;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("others")
    public HouseholdMember[] getOthersArray()
    {
        if(mHackReturnMembersNull)
            return null;
        return mOthers.toArray(new HouseholdMember[mOthers.size()]);
    }

    @JsonProperty("others")
    public void setOthers(HouseholdMember[] members)
    {
        // A null array leaves an empty list rather than null.
        mOthers = new ArrayList<HouseholdMember>();
        if(members != null)
        {
            for(int i = 0; i < members.length; i++)
            {
                mOthers.add(members[i]);
            }
        }
    }

    @JsonIgnore
    public HouseholdMember addOther()
    {
        HouseholdMember member = new HouseholdMember(this, getNextFreeColor());
        mOthers.add(member);
        return member;
    }

    @JsonIgnore
    public void addOther(HouseholdMember member)
    {
        mOthers.add(member);
    }

    @JsonIgnore
    public void clearOthers()
    {
        mOthers.clear();
    }

    @JsonIgnore // This is a fake, read-only parameter
    public int getHouseholdMemberCount()
    {
        // The synthetic all-members entry is not counted.
        return getAdults().size() + getOthers().size();
    }

    /**
     * Loops through all members and returns the next free color  (0 - 15) to use for a member.
     * @return
     */
    @JsonIgnore
    private int getNextFreeColor()
    {
        // Loop through everyone with colors, and keep track of which colors have been used.
        List<HouseholdMember> members = getMembers(true);

        boolean[] takenColors = new boolean[16];
        Arrays.fill(takenColors, false);
        for (HouseholdMember member : members)
        {
            int index = member.getColorIndex();
            if (index < 16)
            {
                takenColors[index] = true;
            }
        }

        // Find the first color that is not taken and return it.
        int freeColor = DEFAULT_COLOR_INDEX;
        for (int i = 0; i < 16; i++)
        {
            if (!takenColors[i])
            {
                freeColor = i;
                break;
            }
        }

        return freeColor;
    }

    @JsonProperty("householdTimezone")
    public String getTimeZone()
    {
        return mHouseholdTimezone;
    }

    @JsonProperty("householdTimezone")
    public void setTimeZone(String timezone)
    {
        mHouseholdTimezone = timezone;
    }

    /**
     * Returns the postal code for this household
     * 
     * @return Postal code for household.
     */
    @JsonProperty("householdPostalCode")
    public String getPostalCode()
    {
        return mHouseholdPostalCode;
    }

    @JsonProperty("householdPostalCode")
    public void setPostalCode(String mHouseholdPostalCode)
    {
        this.mHouseholdPostalCode = mHouseholdPostalCode;
    }

    @JsonProperty("householdPhoto")
    public Photo getHouseholdPhoto()
    {
        return mPhoto;
    }

    @JsonProperty("householdPhoto")
    public void setPhoto(Photo photo)
    {
        mPhoto = photo;
    }
    
    @JsonIgnore
    public boolean isDefaultHouseholdPhoto()
    {
    	return mPhoto.getIsDefault();
    }
    
    @JsonIgnore
    public boolean isPortraitHouseholdPhoto()
    {
    	// A width or height of -1 means the size is unknown and makes the result false. A square
    	// photo is not counted as portrait.
    	return 
    			(mPhoto.getWidth() != -1) 
    			&& (mPhoto.getHeight() != -1) 
    			&& (mPhoto.getHeight() > mPhoto.getWidth());
    }

    @JsonProperty("householdColorIndex")
    public int getHouseholdColorIndex()
    {
        return mHouseholdColorIndex;
    }

    @JsonProperty("householdColorIndex")
    public void setHouseholdColorIndex(int colorIndex)
    {
        this.mHouseholdColorIndex = colorIndex;
    }

    /**
     * Returns the color for the member with memberId.
     * If the member id is null, or if the user is not found, returns household color index.
     * @param memberId
     * @return
     */
    @JsonIgnore
    public int getColorIndexForMember(String memberId)
    {
        // A null or unknown id makes getMember return null, so the household color index is used
        // instead.
        HouseholdMember member = getMember(memberId);

        return getColorIndexForMember(member);
    }

    /**
     * Returns the color for the given member.
     * If the member is null, returns household color index.
     * @param member
     * @return
     */
    @JsonIgnore
    public int getColorIndexForMember(HouseholdMember member)
    {
        int ret;


        if (member != null)
        {
            ret = member.getColorIndex();
        }
        else
        {
            // Not a Member app user?
            ret = getHouseholdColorIndex();
        }

        return ret;
    }

    /**
     * Returns the color for the given member.
     * If the member is null, returns household color index.
     * @param memberId
     * @return The argb color value.
     */
    @JsonIgnore
    public int getColorForMember(String memberId, Context context)
    {
        HouseholdMember member = getMember(memberId);

        return getColorForMember(member, context, false);
    }

    /**
     * Returns the color for the given member.
     * If the member is null, returns household color index.
     * @param member
     * @return The argb color value.
     */
    @JsonIgnore
    public int getColorForMember(HouseholdMember member, Context context)
    {
        return getColorForMember(member, context, false);
    }

    /**
     * Returns the color for the member with memberId.
     * If the member id is null, or if the user is not found, returns household color index.
     * @param memberId
     * @return The argb color value.
     */
    @JsonIgnore
    public int getColorForMember(String memberId, Context context, boolean isAlternativeBackground)
    {
        HouseholdMember member = getMember(memberId);

        return getColorForMember(member, context, isAlternativeBackground);
    }

    /**
     * Returns the color for the given member.
     * If the member is null, returns household color index.
     * @param member
     * @return The argb color value.
     */
    @JsonIgnore
    public int getColorForMember(HouseholdMember member, Context context, boolean isAlternativeBackground)
    {
        // The index, whether the member's or the household's, is mapped to an actual color through
        // the client configuration.
        int colorIndex = getColorIndexForMember(member);

        return ClientConfigurationProvider.getInstance(context).getAttendeeColor(colorIndex);
    }

    /**
     * Return a lighter version of a member color
     *
     * @param member
     * @return
     */
    @JsonIgnore
    public int getLightColorForMember(HouseholdMember member, Context context)
    {
        // The member color's red, green and blue are kept, and alpha is set to 78 out of 255,
        // about 31% opacity, so the color draws as a translucent tint.
        int color = getColorForMember(member, context, false);

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int ret = Color.argb(78, red, green, blue);

        return ret;
    }
    
    @JsonIgnore
    public void setAllMembersLabel(String allMembersLabel)
    {
    	mAllMembersLabel = allMembersLabel;
    }
    
    @JsonIgnore
    public String getAllMembersLabel()
    {
    	return mAllMembersLabel;
    }

    @JsonIgnore
    public String getCobrand(Context context) {

        // A debugging preference takes precedence over everything else: when it is on, the stored
        // override value is returned, with a fixed default when none is stored.
        if (PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE, false))
        {
            return PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, "COZI");
        }

        // Users with the Infiniti Takeover look and feel get the faux cobrand 'INFINITITAKEOVER'.
        // A pending Gold or Plus purchase overrides that look and feel.
        if (isInfinitiTakeoverLookAndFeel())
        {
            return INFINITI_TAKEOVER_FAUX_BRAND;
        }

        // Prefer the skin when it is set.
        if (!StringUtils.isNullOrEmpty(getSkin()))
        {
            return getSkin();
        }

        // The stored cobrand may be null here.
        return mCobrand;
    }
    
    @JsonIgnore
    public String getAccountCobrand(Context context)
    {
        // Unlike getCobrand(Context), this ignores the takeover look and feel and the skin. It
        // returns either the debugging override or the stored cobrand.
        if (PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE, false))
        {
            return PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, "COZI");
        }

        return mCobrand;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("cobrand")
    public String getCobrand()
    {
        return mCobrand;
    }

    @JsonProperty("cobrand")
    public void setCobrand(String cobrand)
    {
        mCobrand = cobrand;
    }
    
    @JsonIgnore
    public Date getCreationDateAsDate()
    {
    	// The stored string is parsed again on every call; nothing is cached.
    	return DateFormats.yearMonthTimeWithTFromString(mCreationDate);
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("creationDate")
    public String getCreationDate()
    {
        return mCreationDate;
    }

    @JsonProperty("creationDate")
    public void setCreationDate(String creationDate)
    {
        this.mCreationDate = creationDate;
    }

    @JsonIgnore
    public boolean isAdFree()
    {
        // True if either purchase is pending or if either ad-suppression flag from the stored
        // record is set.
        return mIsGoldPurchasePending || mIsPlusPurchasePending || mSuppressAds || mSuppressMobileAds;
    }

    @JsonIgnore
    public boolean isInfinitiTakeoverLookAndFeel()
    {
        // A pending gold or Plus purchase switches off the takeover look and feel regardless of
        // the stored names.
        if (mIsGoldPurchasePending || mIsPlusPurchasePending)
        {
            return false;
        }

        // Could be multiple look and feels so get the one that applies to us
        return isChosenLookAndFeel(INFINITI_TAKEOVER_LOOK_AND_FEEL);
    }

    @JsonIgnore
    public boolean hasInterstitialAds()
    {
        if (mIsGoldPurchasePending || mIsPlusPurchasePending)
        {
            return false;
        }

        return isChosenLookAndFeel(INTERSTITIAL_ADS);
    }

    @JsonIgnore
    public boolean isCoziGold()
    {
        // A pending gold purchase counts as gold right away; otherwise the answer depends on
        // whether COZI_GOLD_LOOK_AND_FEEL is among the names.
        if (mIsGoldPurchasePending)
        {
            return true;
        }

        return isChosenLookAndFeel(COZI_GOLD_LOOK_AND_FEEL);
    }

    @JsonIgnore
    public boolean isMlfoPlus()
    {
        // A pending Plus purchase counts right away; otherwise the answer depends on whether
        // MLFO_UPSELL_LOOK_AND_FEEL is among the names.
        if (mIsPlusPurchasePending)
        {
            return true;
        }

        return isChosenLookAndFeel(MLFO_UPSELL_LOOK_AND_FEEL);
    }

    @JsonProperty("lookAndFeel")
    public void setLookAndFeel(String[] lookAndFeel)
    {
        this.mLookAndFeel = lookAndFeel;
    }

    @JsonProperty("lookAndFeel")
    public String[] getLookAndFeel()
    {
        return mLookAndFeel;
    }

    @JsonIgnore
    public String getLookAndFeelString()
    {
        // The pending gold flag beats the pending Plus flag, and both beat the stored list. If
        // both are pending, the gold name is returned. Without a pending purchase, the first
        // stored name is returned, or null when the list is absent or empty.
        if (mIsGoldPurchasePending)
        {
            return COZI_GOLD_LOOK_AND_FEEL;
        }
        else
        {
            if (mIsPlusPurchasePending) {
                return MLFO_UPSELL_LOOK_AND_FEEL;
            }
            else
            {
                if (mLookAndFeel != null && mLookAndFeel.length > 0)
                {
                    return mLookAndFeel[0];
                }
                else
                {
                    return null;
                }
            }
        }
    }

    @JsonIgnore
    public boolean isUpsell()
    {
        return getUpsellLookAndFeel() != null;
    }

    @JsonIgnore
    public String getUpsellLookAndFeel()
    {
        if (mIsGoldPurchasePending || mIsPlusPurchasePending)
        {
            // Don't offer the upsell while a Gold or Plus purchase is pending.
            return null;
        }

        // Returns the first of the three upsell names in array order, even if other names come
        // before it, or null when none is present.
        if (mLookAndFeel != null && mLookAndFeel.length > 0)
        {
            for (int i = 0; i < mLookAndFeel.length; i++)
            {
                if (COZI_UPSELL_LOOK_AND_FEEL.equals(mLookAndFeel[i]) ||
                    MLFO_UPSELL_LOOK_AND_FEEL.equals(mLookAndFeel[i]) ||
                    COZI_LEGACY_UPSELL_LOOK_AND_FEEL.equals(mLookAndFeel[i])) {
                    return mLookAndFeel[i];
                }
            }
        }

        return null;
    }

    @JsonIgnore
    private boolean isChosenLookAndFeel(String lookAndFeelName)
    {
        // Matching is exact and case-sensitive. equals is called on the argument, so null entries
        // in the array are simply skipped.
        if (lookAndFeelName == null)
        {
            return false;
        }

        // Could be multiple look and feels so get the one that applies to us
        if (mLookAndFeel != null && mLookAndFeel.length > 0)
        {
            for (int i = 0; i < mLookAndFeel.length; i++)
            {
                if (lookAndFeelName.equals(mLookAndFeel[i]))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @JsonIgnore
    public void setIsGoldPurchasePending(boolean isGoldPurchasePending)
    {
        // These flags are kept in memory only and excluded from the JSON. The next call to any
        // look-and-feel, ad or cobrand check reflects the new value.
        mIsGoldPurchasePending = isGoldPurchasePending;
    }

    @JsonIgnore
    public void setIsPlusPurchasePending(boolean isPlusPurchasePending)
    {
        mIsPlusPurchasePending = isPlusPurchasePending;
    }

    @JsonProperty("eulaCoppaAccepted")
    public boolean getEulaCoppaAccepted()
    {
        return mEulaCoppaAccepted;
    }

    @JsonProperty("eulaCoppaAccepted")
    public void setEulaCoppaAccepted(boolean eulaCoppaAccepted)
    {
        mEulaCoppaAccepted = eulaCoppaAccepted;
    }
    
    @JsonProperty("suppressMobileAds")
    public boolean getSupressMobileAds()
    {
        return mSuppressMobileAds;
    }

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("suppressMobileAds")
    public void setSupressMobileAds(boolean supressAds)
    {
        mSuppressMobileAds = supressAds;
    }
    
    @JsonProperty("suppressAds")
    public boolean getSupressAds()
    {
        return this.mSuppressAds;
    }

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("suppressAds")
    public void setSupressAds(boolean suppressAds)
    {
        this.mSuppressAds = suppressAds;
    }
    
    /**
     * A plain holder for one tag and its date-time string. Jackson fills it through the public
     * fields and the no-argument constructor.
     */
    public static class AccountTag
    {
        public String tag;
        public String tagDateTime;
        public AccountTag(String tag, String tagDateTime) {
        	this.tag = tag;
        	this.tagDateTime = tagDateTime;        	
        }
        public AccountTag()
        {
            // Required for Parsing with Jackson
        }
    }

    @JsonProperty("accountTags")
    public AccountTag[] getAccountTags()
    {
        return mAccountTags;

    }
    @JsonProperty("accountTags")
    public void setAccountTags(AccountTag accountTags[])
    {
        this.mAccountTags = accountTags;

    }
}
