/*
 * JSON-backed log record holding a message, a stack trace and the time it was created, read back
 * through typed getters.
 */
package com.cyrazo.android.model;

import java.util.Date;

import org.json.JSONObject;

/**
 * This class represents cozi log entries
 *
 */
public class LogEntry extends Model {
    private static final String ID = "id";
    private static final String MESSAGE = "message";
    private static final String STACKTRACE = "stacktrace";
    private static final String TIMESTAMP = "timestamp";

    /**
     * Stamps the current time first, so each entry built here records its creation moment.
     * LogDataProvider passes the message as the stacktrace when there is no throwable.
     */
    public LogEntry(String message, String stacktrace) {
        setCurrentTimestamp();
        setMessage(message);
        setStacktrace(stacktrace);
    }

    /**
     * Rebuilds an entry from stored JSON without touching its timestamp.
     */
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
