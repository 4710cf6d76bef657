/*
 * Holds one contact as Jackson maps it to and from JSON: name fields, a server id, client ids, a
 * type, owner and category lists and a nested details block of phones, emails, addresses, events,
 * organizations, members and notes. isIdMatch and equals decide identity from the server id, and
 * isIdMatch also checks the client ids. matchesFilter tests search tokens against names, then
 * emails, addresses and notes, and returns a snippet of what matched. LastNameComparator orders
 * contacts by organization or personal names, using the server id as the final tie-break.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Photo;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Contact extends Model {

	@JsonInclude(Include.NON_NULL)
	public String firstName = null;
	@JsonInclude(Include.NON_NULL)
	public String middleName = null;
	@JsonInclude(Include.NON_NULL)
    public String lastName = null;
	@JsonInclude(Include.NON_NULL)
    public String organizationName = null;
	/**
	 * The field is a primitive, so it is never null and NON_NULL never drops it; hidden is written
	 * even when false.
	 */
	@JsonInclude(Include.NON_NULL)
    public boolean hidden = false;

	private String mId = null;
	/**
	 * NON_DEFAULT leaves version out of the JSON while it is 0.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	public int version = 0;
	@JsonInclude(Include.NON_DEFAULT)
    public List<ContactClientId> clientIds = new ArrayList<ContactClientId>();
	/**
	 * The custom serializer and deserializer carry the type as its lowercase string; a null type
	 * is omitted.
	 */
	@JsonInclude(Include.NON_NULL)
	@JsonDeserialize(using = ContactTypeDeserializer.class)
	@JsonSerialize(using = ContactTypeSerializer.class)
    public ContactType type = null;
	private Date mLastUpdatedDate = null;
	@JsonInclude(Include.NON_EMPTY)
	@JsonProperty("owners")
	public List<String> mOwners = new LinkedList<String>();
	@JsonInclude(Include.NON_EMPTY)
	@JsonProperty("categories")
	public List<String> mCategories = new LinkedList<String>();
	/**
	 * Starts non-null, but matchesFilter still checks for null in case deserialized JSON sets it
	 * to null.
	 */
	@JsonProperty("details")
	public ContactDetails mDetails = new ContactDetails();

	private boolean mHasLocalPhoto = false;
	
	@JsonIgnore
	public Date getLastUpdatedDate() {
		return mLastUpdatedDate;
	}
	
	/**
	 * Incoming date text is turned into a Date by DateTimeDeserializer before it reaches this
	 * setter.
	 */
	@JsonDeserialize(using = DateTimeDeserializer.class)
	public void setLastUpdatedDate(Date newDate) {
		mLastUpdatedDate = newDate;
	}

	@Override	
	@JsonIgnore(false)
	@JsonInclude(Include.NON_NULL)
	public String getId() {
		return mId;
	}
		
	public void setId(String newId) {
		mId = newId;
	}
	
	@JsonIgnore
	public String getLocalId() {
		// The first client id stands for the local id; a null or empty list gives null.
		return clientIds != null && clientIds.size() > 0 ? clientIds.get(0).id : null;
	}
	
	@JsonIgnore
	public boolean hasLocalPhoto() {
		return mHasLocalPhoto;
	}
	
	@JsonIgnore
	public void setHasLocalPhoto(boolean newValue) {
		mHasLocalPhoto = newValue;
	}

	@Override
	public String toString() {
		return "last: [" + lastName + "] first: [" + firstName + "] middle: [" + middleName + "] org: [" + organizationName +"] id: [" + mId + "]";
	}
		
	/**
	 * Matching ignores case. The server id is tried first; if it is null or differs, every client
	 * id is scanned, and each entry must have a non-null id. A null testId matches nothing, since
	 * equalsIgnoreCase(null) is false.
	 */
	public boolean isIdMatch(String testId) {
		boolean result = false;
		/* if the primary id matches, we're good */
		if(mId != null && mId.equalsIgnoreCase(testId)) {
			result = true;
		}
		/* otherwise, check for a client id match */
		else if(clientIds != null) {
			for(ContactClientId clientId: clientIds) {
				if(clientId.id.equalsIgnoreCase(testId)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Null-safe equality: two nulls are equal, one null is not, otherwise String or Object equals
	 * decides.
	 */
	private boolean checkFieldEquality(Object first, Object second) {
		boolean fieldsAreEqual = false;
		
		if(first == null && second != null ||
			first != null && second == null) {
			fieldsAreEqual = false;
		}
		else if(first == null && second == null) {
			fieldsAreEqual = true;
		}
		else {
			fieldsAreEqual = first.equals(second);
		}
			
		return fieldsAreEqual;
	}
	
	/**
	 * A non-null server id equal to the other contact's (case-sensitive) makes them equal.
	 * Otherwise, including when this contact has no id, the result comes from Model.equals.
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object != null
				&& object == this) {
			result = true;
		} else if (object instanceof Contact) {
			Contact testContact = (Contact) object;
			/* If matching ids, then they are equal no matter any other fields; contacts without a
			 * server id are equal only to themselves */
			result = getId() != null && checkFieldEquality(getId(), testContact.getId());
			if(!result) {
				result = super.equals(object);
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// All contacts with no id share one hash, which equals still tells apart by identity.
		return getId() != null ? getId().hashCode() : 0;
	}
	
	/**
	 * A null type counts as not a company.
	 */
	@JsonIgnore
	public boolean isCompany() {
		return ContactType.COMPANY == type;
	}
	
	/**
	 * A null categoryId matches every contact. Otherwise the id must be in mCategories, so a
	 * contact with a null or empty category list is in no category.
	 */
	@JsonIgnore
	public boolean isInCategory(String categoryId) {
		boolean result = true;
		if(categoryId != null) {
			if(mCategories == null || mCategories.isEmpty()) {
				result = false;
			}
			else if(!mCategories.contains(categoryId)) {
				result = false;
			}
		}
		return result;
	}
	
	public String matchesFilter(String[] preprocessedFilterTokens) {
		String matchedMode = "";
		// The label lets the email and address loops jump straight to the next token once one
		// field matches.
		outer:
		/* make sure each token is in at least one cell somewhere */
		for(int i = 0; i < preprocessedFilterTokens.length; i++) {
			/* check the names */
			if(firstName != null && firstName.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
				continue;
			}
			else if(middleName != null && middleName.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
				continue;				
			}
			else if(lastName != null && lastName.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
				continue;				
			}		
			else if(organizationName != null && organizationName.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
				// Only a person's or family's organization name becomes the snippet; a company's
				// match leaves it empty, as a name match does.
				if(matchedMode.equals("") && !isCompany()) {
					matchedMode = organizationName;
				}
				continue;				
			}
			
			/* check the emails */
			if(mDetails != null && mDetails.mEmailAddresses != null && !mDetails.mEmailAddresses.isEmpty()) {
				for (ContactDetailValue emailAddress : mDetails.mEmailAddresses) {
					// Each email value must be non-null here.
					if(emailAddress.mValue.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
						if(matchedMode.equals("")) {
							matchedMode = emailAddress.mValue;
						}
						continue outer;
					}
				}
			}
			
			/* check the addresses */
			if(mDetails != null && mDetails.mPostalAddresses != null && !mDetails.mPostalAddresses.isEmpty()) {
				for (ContactDetailPostalAddress postalAddress : mDetails.mPostalAddresses) {
					// Address fields are tried in this order: street1, street2, city, state,
					// country, postal code. The first hit records the whole formatted address, not
					// just that field.
					if(postalAddress.mValue.mStreet1 != null && postalAddress.mValue.mStreet1.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
						if(matchedMode.equals("")) {
							matchedMode = postalAddress.mValue.formatForSearchResult();
						}
						continue outer;
					}
					else if(postalAddress.mValue.mStreet2 != null && postalAddress.mValue.mStreet2.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
						if(matchedMode.equals("")) {
							matchedMode = postalAddress.mValue.formatForSearchResult();
						}
						continue outer;
					}
					else if(postalAddress.mValue.mCity != null && postalAddress.mValue.mCity.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
						if(matchedMode.equals("")) {
							matchedMode = postalAddress.mValue.formatForSearchResult();
						}
						continue outer;
					}
					else if(postalAddress.mValue.mState != null && postalAddress.mValue.mState.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
						if(matchedMode.equals("")) {
							matchedMode = postalAddress.mValue.formatForSearchResult();
						}
						continue outer;
					}
					else if(postalAddress.mValue.mCountry != null && postalAddress.mValue.mCountry.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
						if(matchedMode.equals("")) {
							matchedMode = postalAddress.mValue.formatForSearchResult();
						}
						continue outer;
					}
					else if(postalAddress.mValue.mPostalCode != null && postalAddress.mValue.mPostalCode.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
						if(matchedMode.equals("")) {
							matchedMode = postalAddress.mValue.formatForSearchResult();
						}
						continue outer;
					}
				}
			}
			/* check the notes */
			if(mDetails != null && mDetails.mNotes != null && mDetails.mNotes.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) {
				if(matchedMode.equals("")) {			
					matchedMode = mDetails.mNotes;
				}
			}
			else {
				matchedMode = null;
				break;
			}
		}
		return matchedMode;
	}	
		
	/**
	 * Every list starts empty and is left out of the JSON while it is empty; photo and notes are
	 * left out while null.
	 */
	public static class ContactDetails {
		@JsonInclude(Include.NON_NULL)
		@JsonProperty("photo")
		public Photo mPhoto;
		@JsonProperty("phoneNumbers")
		@JsonInclude(Include.NON_EMPTY)
		public List<ContactDetailValue> mPhoneNumbers = new LinkedList<ContactDetailValue>();
		@JsonProperty("emailAddresses")
		@JsonInclude(Include.NON_EMPTY)
		public List<ContactDetailValue> mEmailAddresses = new LinkedList<ContactDetailValue>();
		@JsonProperty("postalAddresses")
		@JsonInclude(Include.NON_EMPTY)
		public List<ContactDetailPostalAddress> mPostalAddresses = new LinkedList<ContactDetailPostalAddress>();
		@JsonProperty("events")
		@JsonInclude(Include.NON_EMPTY)
		public List<ContactDetailValue> mEvents = new LinkedList<ContactDetailValue>();
		@JsonProperty("organizations")
		@JsonInclude(Include.NON_EMPTY)
		public List<ContactDetailOrganization> mOrganizations = new LinkedList<ContactDetailOrganization>();
		@JsonProperty("members")
		@JsonInclude(Include.NON_EMPTY)
		public List<ContactDetailOrganizationMember> mMembers = new LinkedList<ContactDetailOrganizationMember>();
		@JsonProperty("notes")
		@JsonInclude(Include.NON_NULL)
		public String mNotes;
	}
	
	public abstract static class SortableDetail {
		@JsonIgnore
		public abstract int getSortOrder();
		@JsonIgnore
		public abstract void setSortOrder(int newSortOrder);
	}
	
	public static class ContactDetailValue extends SortableDetail {
		private int mSortOrder;
		@JsonProperty("label")
		@JsonInclude(Include.NON_NULL)
		public String mLabel;
		@JsonProperty("labelKey")
		@JsonInclude(Include.NON_NULL)
		public String mLabelKey;
		@JsonProperty("value")
		@JsonInclude(Include.NON_NULL)
		public String mValue;
		
		@Override
		@JsonIgnore
		public int getSortOrder() {
			return mSortOrder;
		}
		
		@Override
		@JsonIgnore
		public void setSortOrder(int newSortOrder) {
			mSortOrder = newSortOrder;
		}
	}

	public static class ContactDetailPostalAddress extends SortableDetail {
		private int mSortOrder;
		@JsonProperty("label")
		@JsonInclude(Include.NON_NULL)
		public String mLabel;
		@JsonProperty("labelKey")
		@JsonInclude(Include.NON_NULL)
		public String mLabelKey;
		@JsonProperty("value")
		@JsonInclude(Include.NON_NULL)
		public ContactDetailPostalAddressContents mValue = new ContactDetailPostalAddressContents();
		
		@Override
		@JsonIgnore
		public int getSortOrder() {
			return mSortOrder;
		}
		
		@Override
		@JsonIgnore
		public void setSortOrder(int newSortOrder) {
			mSortOrder = newSortOrder;
		}
	}
	
	public static class ContactDetailPostalAddressContents {
		@JsonProperty("street1")
		@JsonInclude(Include.NON_NULL)
		public String mStreet1;
		@JsonProperty("street2")
		@JsonInclude(Include.NON_NULL)
		public String mStreet2;
		@JsonProperty("city")
		@JsonInclude(Include.NON_NULL)
		public String mCity;
		@JsonProperty("state")
		@JsonInclude(Include.NON_NULL)
		public String mState;
		@JsonProperty("country")
		@JsonInclude(Include.NON_NULL)
		public String mCountry;
		@JsonProperty("postalCode")
		@JsonInclude(Include.NON_NULL)
		public String mPostalCode;
		@JsonProperty("lastUpdatedDate")
		@JsonInclude(Include.NON_NULL)
		public String mLastUpdatedDate;
		
		/**
		 * Collects the non-null parts in the order street1, street2, city, state, postal code,
		 * country, then joins them with ", " through StringUtils.joinWithSeparator. This order
		 * differs from the order matchesFilter checks the fields in.
		 */
		public String formatForSearchResult() {
			List<String> lines = new ArrayList<String>(6);
			if(mStreet1 != null) {
				lines.add(mStreet1);
			}
			if(mStreet2 != null) {
				lines.add(mStreet2);
			}
			if(mCity != null) {
				lines.add(mCity);
			}
			if(mState != null) {
				lines.add(mState);
			}
			if(mPostalCode != null) {
				lines.add(mPostalCode);
			}
			if(mCountry != null) {
				lines.add(mCountry);
			}
			return StringUtils.joinWithSeparator(lines, ", ");
		}
	}
		
	public static class ContactDetailOrganization {
		@JsonProperty("id")
		@JsonInclude(Include.NON_NULL)
		public String mId;
		@JsonProperty("type")
		@JsonInclude(Include.NON_NULL)
		public String mType;

		@JsonIgnore(false)
		@JsonInclude(Include.NON_NULL)
		public String getId() {
			return mId;
		}
	}
	
	public static class ContactDetailOrganizationMember {
		@JsonProperty("id")
		@JsonInclude(Include.NON_NULL)
		public String mId;
		@JsonProperty("label")
		@JsonInclude(Include.NON_NULL)
		public String mLabel;
		@JsonProperty("labelKey")
		@JsonInclude(Include.NON_NULL)
		public String mLabelKey;
	}
	
	public enum ContactType {
		PERSON("person"),
		FAMILY("family"),
		COMPANY("company");

		private String mType;

		ContactType(String type) {
			mType = type;
		}

		@Override
		public String toString() {
			return mType;
		}
		
		/**
		 * The match is exact and case-sensitive, and anything unrecognised, null included, becomes
		 * PERSON; for example "Company" gives PERSON.
		 */
		public static ContactType fromString(String type) {
			ContactType result = PERSON;
			if(PERSON.mType.equals(type)) {
				result = PERSON;
			}
			else if(FAMILY.mType.equals(type)) {
				result = FAMILY;
			}
			else if(COMPANY.mType.equals(type)) {
				result = COMPANY;
			}
			return result;
		}
	};

	public static class ContactTypeDeserializer extends JsonDeserializer<ContactType> {
		@Override
		public ContactType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			// Passes the current token's text to fromString, so an unknown string becomes PERSON
			// rather than an error.
			return ContactType.fromString(jp.getText());
		}
	}

	public static class ContactTypeSerializer extends JsonSerializer<ContactType> {
		@Override
		public void serialize(ContactType value, JsonGenerator jgen, SerializerProvider serializers) throws IOException, JsonProcessingException {
			// Writes the lowercase name from toString, for example "company".
			jgen.writeString(value.toString());
		}
	}

	public static class ContactClientId {
		public static final String ANDROID_SOURCE = "android";
		public String id;
		public String source;
		
		/**
		 * The no-argument constructor lets Jackson build entries from JSON, leaving id and source
		 * null.
		 */
		public ContactClientId() {
			
		}
		
		/**
		 * Tags the id as coming from the ANDROID_SOURCE source.
		 */
		public ContactClientId(String id) {
			this.id = id;
			this.source = ANDROID_SOURCE;
		}
	}

	
	/**
	 * Companies sort by organization name, people by last, first, middle name, case-insensitively;
	 * server id (a missing one as empty) breaks the final tie. Two companies need organization
	 * names.
	 */
	public static class LastNameComparator implements Comparator<Contact> {
		@Override
		public int compare(Contact lhs, Contact rhs) {
			int compareValue = 0;
			
			// Contacts that equals treats as the same compare as 0 before any name is read.
			if(lhs.equals(rhs)) {
				compareValue = 0;
			}
			else if(lhs.isCompany() && rhs.isCompany()) {
				// Two companies compare organization names with case-sensitive compareTo, so
				// "acme" and "Acme" do not tie. The server id breaks ties, ignoring case.
				compareValue = lhs.organizationName.compareTo(rhs.organizationName);
				if(compareValue == 0) {
					compareValue = caseInsensitiveAndNullInsensitiveCompare(lhs.mId, rhs.mId);
				}
			}
			else {
				// A company supplies only its organization name as the primary key; anyone else
				// supplies last name, then first and middle as tiebreakers.
				String ultimateComparisonString0 = null;
				String firstTiebreakerComparisonString0 = null;
				String secondTiebreakerComparisonString0 = null;
				
				if(lhs.isCompany()) {
					ultimateComparisonString0 = lhs.organizationName;
				}
				else {
					ultimateComparisonString0 = lhs.lastName;
					firstTiebreakerComparisonString0 = lhs.firstName;
					secondTiebreakerComparisonString0 = lhs.middleName; 
				}
							
				String ultimateComparisonString1 = null;
				String firstTiebreakerComparisonString1 = null;
				String secondTiebreakerComparisonString1 = null;
				
				if(rhs.isCompany()) {
					ultimateComparisonString1 = rhs.organizationName;
				}
				else {
					ultimateComparisonString1 = rhs.lastName;
					firstTiebreakerComparisonString1 = rhs.firstName;
					secondTiebreakerComparisonString1 = rhs.middleName; 
				}
							
				/* If the ultimate comparison strings are null, then let's have firstTiebreaker bubble up */
				if(StringUtils.isNullOrEmpty(ultimateComparisonString0)) {
					if(StringUtils.isNullOrEmpty(firstTiebreakerComparisonString0)) {
						ultimateComparisonString0 = secondTiebreakerComparisonString0;
						firstTiebreakerComparisonString0 = null;
						secondTiebreakerComparisonString0 = null;
					}
					else {
						ultimateComparisonString0 = firstTiebreakerComparisonString0;
						firstTiebreakerComparisonString0 = secondTiebreakerComparisonString0;
						secondTiebreakerComparisonString0 = null;
					}
				}
				
				/* If the ultimate comparison strings are null, then let's have firstTiebreaker bubble up */
				if(StringUtils.isNullOrEmpty(ultimateComparisonString1)) {
					if(StringUtils.isNullOrEmpty(firstTiebreakerComparisonString1)) {
						ultimateComparisonString1 = secondTiebreakerComparisonString1;
						firstTiebreakerComparisonString1 = null;
						secondTiebreakerComparisonString1 = null;
					}
					else {
						ultimateComparisonString1 = firstTiebreakerComparisonString1;
						firstTiebreakerComparisonString1 = secondTiebreakerComparisonString1;
						secondTiebreakerComparisonString1 = null;
					}
				}		
				
				// A null key counts as "", so a contact with no usable name sorts before any named
				// one.
				compareValue = caseInsensitiveAndNullInsensitiveCompare(ultimateComparisonString0, ultimateComparisonString1);
				
				/* if that tied, let's compare the new first tiebreaker value */
				if(compareValue == 0) {
					if(StringUtils.isNullOrEmpty(firstTiebreakerComparisonString0)) {
						firstTiebreakerComparisonString0 = secondTiebreakerComparisonString0;
						secondTiebreakerComparisonString0 = null;
					}
					
					if(StringUtils.isNullOrEmpty(firstTiebreakerComparisonString1)) {
						firstTiebreakerComparisonString1 = secondTiebreakerComparisonString1;
						secondTiebreakerComparisonString1 = null;
					}
					
					compareValue = caseInsensitiveAndNullInsensitiveCompare(firstTiebreakerComparisonString0, firstTiebreakerComparisonString1);
					
					/* if that still tied, let's check the new second tiebreaker value */
					if(compareValue == 0) {
						compareValue = caseInsensitiveAndNullInsensitiveCompare(secondTiebreakerComparisonString0, secondTiebreakerComparisonString1);
						
						/* no matter what, if we got here then it's tied so we must tie break by id */
						if(compareValue == 0) {
							// Two contacts with identical names and no server ids still compare as
							// 0.
							compareValue = caseInsensitiveAndNullInsensitiveCompare(lhs.mId, rhs.mId);
						}
					}
				}
			}
			
			return compareValue;
		}
		
		/**
		 * null and "" compare equal, and the comparison ignores case.
		 */
		private int caseInsensitiveAndNullInsensitiveCompare(String string0, String string1) {
			int compareValue = 0;
			if(string0 == null) {
				string0 = "";
			}
			if(string1 == null) {
				string1 = "";
			}
			compareValue = string0.compareToIgnoreCase(string1);
			return compareValue;
		}
	}
}
