/*
 * Holds marketing email consent per email address, serialized as the "users" map. Lookups by email
 * ignore case by going through a lowercase-keyed copy of that map, which is built on the first
 * lookup.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * A container class to hold GDPR marketing email consent information
 * for all members of a household. Keyed to email address.
 *
 */
public class GDPRConsent extends Model {
	
	@JsonIgnore
	final private Map<String, EmailData> emailData = new HashMap<String, EmailData>();

	/**
	 * Built once from emailData on the first call to getEmailData and reused after that.
	 */
	@JsonIgnore
	private Map<String, EmailData> emailDataLowercase = null;

	@JsonIgnore
	private Map<String, EmailData> getEmailData(){
		if (emailDataLowercase==null){
			emailDataLowercase = new HashMap<String, EmailData>();
			for (Map.Entry<String, EmailData> entry: emailData.entrySet()){
				// Keys that differ only in case collapse into one entry here. Which value survives
				// depends on HashMap iteration order.
				emailDataLowercase.put(entry.getKey().toLowerCase(), entry.getValue());
			}
		}
		return emailDataLowercase;
	}

	@JsonIgnore
	public EmailData getEmailData(String email) {
		return getEmailData().get(email.toLowerCase());
	}
	
	@JsonIgnore
	public void addUser(String email, EmailData data) {
		// The stored data carries the lowercased email, while the map key keeps the caller's
		// casing.
		data.setEmail(email.toLowerCase());
		emailData.put(email, data);
	}

	@JsonIgnore
	private static final String GDPR_CONSENT = "gdprConsent";
	@Override
	public String getId() {
		return GDPR_CONSENT;
	}

	@JsonProperty("users")
	public Map<String, EmailData> getUsers() {
		return emailData;
	}
}
