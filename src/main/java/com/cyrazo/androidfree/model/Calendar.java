/*
 * Wraps a calendar range JSON holding a start date, an end date, appointment items and days. The
 * id is not read from the JSON: it is rebuilt right after construction as the formatted start and
 * end dates joined by "/", and setRandomId is overridden to do nothing so that this derived id is
 * kept. Appointments are keyed by their "id" and days by their date.
 */
package com.cyrazo.androidfree.model;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class Calendar extends Model {
    private static final String ID_DELIMITER = "/";

    /**
     * The id
     */
    private static final String ID = "id";
    /**
     * The start date
     */
    private static final String START_DATE = "startDate";
    /**
     * The end date
     */
    private static final String END_DATE = "endDate";
    /**
     * The appointments
     */
    private static final String ITEMS = "items";
    /**
     * The days
     */
    private static final String DAYS = "days";

    public Calendar(String json) {
        super(json);
        // This must run after super so that the start and end dates can be read from the parsed
        // JSON.
        setId();
    }

    public Calendar(JSONObject json) {
        super(json);
        setId();
    }

    @Override
    protected String getIdFieldName() {
        return ID;
    }
    
    /**
     * @see com.cyrazo.androidfree.model.Model#setRandomId()
     */
    @Override
    public void setRandomId() {
        // do nothing
    }
    
    public Date getStartDate() {
        return getDate(START_DATE);
    }

    private void setId() {
        setId(buildId(getStartDate(), getEndDate()));
    }

    public Date getEndDate() {
        return getDate(END_DATE);
    }

    public Map<String, Model> getAppointments() {
        return getChildMap(ITEMS, CalendarItem.class, "id");
    }

    public Map<String, Model> getCalendarDays() {
        return getChildMap(DAYS, CalendarDay.class, CalendarDay.DATE);
    }

    /**
     * Static, so the same "start/end" key can be built from two dates without an instance; both
     * dates are formatted with the shared sDf.
     */
    public static String buildId(Date startDate, Date endDate) {
        return sDf.format(startDate) + ID_DELIMITER + sDf.format(endDate);
    }
}
