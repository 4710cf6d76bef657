/*
 * Gathers signup form values (first adult's name and email, family name, postal code, time zone,
 * cobrand) into one Household, plus a list of accepted legal-policy names, and exposes that
 * household as "householdData" in the JSON. Both fields are static, so every instance reads and
 * writes the same household and the same acceptances.
 */
package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class HouseholdSignup extends Model
{
	public static final String ID = "householdSignup";
	public static final String POLICY_ALL = "privacy_policy_all_family_members";
	public static final String POLICY_OVER_13 = "privacy_policy_13_over_only";

	/**
	 * This list is either empty or holds both policy names; setAcceptTerms rewrites it each time.
	 */
	private static List<String> mLegalAcceptances = new ArrayList<String>();
	private static Household mHousehold = new Household();
	
	@JsonIgnore
	public void setCobrand(String cobrand)
	{
		mHousehold.setCobrand(cobrand);
	}
	@JsonIgnore
	public String getCobrand()
	{
		return mHousehold.getCobrand();
	}
	
	@JsonIgnore
	public void setPostalCode(String postalCode)
	{
		mHousehold.setPostalCode(postalCode);
	}
	@JsonIgnore
	public String getPostalCode()
	{
		return mHousehold.getPostalCode();
	}

	@JsonIgnore
	public void setTimezone(String timezone)
	{
		mHousehold.setTimeZone(timezone);
	}
	@JsonIgnore
	public String getTimezone()
	{
		return mHousehold.getTimeZone();
	}

	@JsonProperty("householdData")
	public void setHousehold(Household household)
	{
		// A null household is ignored, and the current one is kept.
		if(household != null)
		{
			mHousehold = household;
		}
	}
	@JsonProperty("householdData")
	public Household getHousehold()
	{
		return mHousehold;
	}

	@JsonIgnore
	public void setAdult1Name(String name)
	{
		// The getters and setters alike create the first adult when the list is empty, so even
		// reading the name or email adds a member to the shared household.
		List<HouseholdMember> adults = mHousehold.getAdults();
		if(adults.isEmpty())
		{
			adults.add(new HouseholdMember(this));
		}
		adults.get(0).setName(name);
	}
	@JsonIgnore
	public String getAdult1Name()
	{
		List<HouseholdMember> adults = mHousehold.getAdults();
		if(adults.isEmpty())
		{
			adults.add(new HouseholdMember(this));
		}
		return adults.get(0).getName();
	}

	@JsonIgnore
	public void setAdult1Email(String email)
	{
		List<HouseholdMember> adults = mHousehold.getAdults();
		if(adults.isEmpty())
		{
			adults.add(new HouseholdMember(this));
		}
		adults.get(0).setEmail(email);
	}
	@JsonIgnore
	public String getAdult1Email()
	{
		List<HouseholdMember> adults = mHousehold.getAdults();
		if(adults.isEmpty())
		{
			adults.add(new HouseholdMember(this));
		}
		return adults.get(0).getEmail();
	}

	@JsonIgnore
	public void setFamilyName(String name)
	{
		mHousehold.setHouseholdName(name);
	}
	@JsonIgnore
	public String getFamilyName()
	{
		return mHousehold.getHouseholdName();
	}
	
	@JsonIgnore
	public void setAcceptTerms(boolean accepted)
	{
		// Clearing first means repeated calls never add duplicate entries, and passing false
		// leaves the list empty.
		mLegalAcceptances.clear();
		if(accepted)
		{
			mLegalAcceptances.add(POLICY_ALL);
			mLegalAcceptances.add(POLICY_OVER_13);
		}
	}
	@JsonIgnore
	public boolean acceptedTerms()
	{
		return !mLegalAcceptances.isEmpty();
	}

	@Override
	public String getId()
	{
		// Returns the fixed ID constant, whatever id the wrapped household has.
		return ID;
	}
}
