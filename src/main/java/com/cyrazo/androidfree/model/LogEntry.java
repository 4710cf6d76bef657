/*
 * Records a log message and stack trace. When built from values it is stamped with the current
 * time, while the JSON constructor keeps whatever timestamp the JSON holds.
 */
package com.cyrazo.androidfree.model;

import java.util.Date;

import org.json.JSONObject;

public class LogEntry extends Model {
	private static final String MESSAGE = "message";
	private static final String STACKTRACE = "stacktrace";
	private static final String ID = "id";
	private static final String TIMESTAMP = "timestamp";

	public LogEntry(String message, String stacktrace) {
		setCurrentTimestamp();
		setMessage(message);
		setStacktrace(stacktrace);
	}

	public LogEntry(JSONObject obj) {
		super(obj);
	}

	@Override
	public String getIdFieldName() {
		return ID;
	}

	public void setMessage(String message) {
		set(MESSAGE, message);
	}

	public void setStacktrace(String stacktrace) {
		set(STACKTRACE, stacktrace);
	}

	private void setCurrentTimestamp() {
		// The timestamp is taken once, at construction, and has no public setter.
		setDateTime(TIMESTAMP, new Date());
	}

	public String getMessage() {
		return getString(MESSAGE);
	}

	public String getStacktrace() {
		return getString(STACKTRACE);
	}
	
	public Date getTimestamp() {
		return getDateTime(TIMESTAMP);
	}

}
