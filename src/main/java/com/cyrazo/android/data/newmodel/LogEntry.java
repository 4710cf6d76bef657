/*
 * Error log entry with an id, a message, a stack trace and a timestamp kept as a string,
 * serialized as id, message, stacktrace and timestamp. The two-argument constructor fills in a
 * random id and the current time. getTimestampAsDate parses the stored string back to a Date using
 * the matching DateFormats routine.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Class used to represent an error log entry for Cozi debugging help. This is the local
 * representation and not the JSON representation.
 */
public class LogEntry extends Model {

	private String mId;
	private String mMessage;
	private String mStacktrace;
	private String mTimestamp;
	
	/**
	 * Empty constructor.
	 * 
	 */
	public LogEntry() {
		// Leaves every field null, for deserialization, which fills them through the annotated
		// setters.
		super();
	}
	
	public LogEntry(String message, String stacktrace) {
		super();
		// Each new entry gets a fresh random id and is stamped with the time of construction.
		setId(UUID_GENERATOR.getUUID().toString());
		setCurrentTimestamp();
		setMessage(message);
		setStacktrace(stacktrace);
	}
	
	@Override
	@JsonProperty("id")
	@JsonIgnore(value = false)
	public String getId() {
		return mId;
	}
	
	@JsonProperty("id")
	public void setId(String id) {
		mId = id;
	}
	
	@JsonProperty("message")
	public String getMessage() {
		return mMessage;
	}
	
	@JsonProperty("message")
	public void setMessage(String message) {
		mMessage = message;
	}
	
	@JsonProperty("stacktrace")
	public String getStacktrace() {
		return mStacktrace;
	}
	
	@JsonProperty("stacktrace")
	public void setStacktrace(String stacktrace) {
		mStacktrace = stacktrace;
	}
	
	@JsonIgnore
	private void setCurrentTimestamp() {
		// Formats the current time into the same string form that getTimestampAsDate parses back.
		mTimestamp = DateFormats.yearMonthTimeWithTToString(new Date());
	}
	
	@JsonProperty("timestamp")
	public void setTimestamp(String timestamp) {
		mTimestamp = timestamp;
	}
	
	@JsonProperty("timestamp")
	public String getTimestamp() {
		return mTimestamp;
	}
	
	@JsonIgnore
	public Date getTimestampAsDate() {
		// Parses the stored string on every call. The result for a null or differently formatted
		// string is whatever DateFormats returns.
		return DateFormats.yearMonthTimeWithTFromString(mTimestamp);
	}
}
