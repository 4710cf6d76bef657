// Stand-in for google-http-client-android's AndroidHttp (not on the build's class path) and, through
// the transport it hands out, for the Google Calendar API v3 the calendar import reads: the app
// cannot reach Google here, so the transport answers the Calendar client's requests from the
// calendars and events a test gives (setCalendars / setEvents) and sends nothing anywhere.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AndroidHttp {

    private static final String CALENDAR_LIST = "/calendar/v3/users/me/calendarList";
    private static final String EVENTS = "/calendar/v3/calendars/";

    private static final Map<String, String> sCalendars = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, Object>>> sEvents = new LinkedHashMap<>();

    /** The account's calendars, id to summary, in the order given. */
    public static synchronized void setCalendars(Map<String, String> calendars) {
        sCalendars.clear();
        sCalendars.putAll(calendars);
        sEvents.clear();
    }

    /** The events of one calendar, each as its Calendar API fields (id, summary, start, end ...). */
    public static synchronized void setEvents(String calendarId, List<Map<String, Object>> events) {
        sEvents.put(calendarId, new ArrayList<>(events));
    }

    /**
     * The real method hands out a network transport (NetHttpTransport on current Android); this
     * one never opens a connection.
     */
    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport() {
            @Override
            protected LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws IOException {
                        return answer(method, URI.create(url).getRawPath());
                    }
                };
            }
        };
    }

    /**
     * Query parameters such as pageToken, timeMin or maxResults are ignored, and no nextPageToken
     * is sent. Each list therefore comes in one page, unlike the paged Calendar API.
     */
    private static synchronized LowLevelHttpResponse answer(String method, String path) throws IOException {
        GenericJson body = new GenericJson();
        body.setFactory(GsonFactory.getDefaultInstance());
        if ("GET".equals(method) && CALENDAR_LIST.equals(path)) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, String> calendar : sCalendars.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", calendar.getKey());
                item.put("summary", calendar.getValue());
                items.add(item);
            }
            body.set("kind", "calendar#calendarList").set("items", items);
            return json(200, body);
        }
        if ("GET".equals(method) && path.startsWith(EVENTS) && path.endsWith("/events")) {
            String calendarId = URLDecoder.decode(path.substring(EVENTS.length(), path.length() - "/events".length()), StandardCharsets.UTF_8.name());
            if (sCalendars.containsKey(calendarId)) {
                List<Map<String, Object>> events = sEvents.get(calendarId);
                body.set("kind", "calendar#events").set("summary", sCalendars.get(calendarId))
                        .set("items", events != null ? events : new ArrayList<>());
                return json(200, body);
            }
        }
        // Every other method or path, inserts and updates included, gets a 404 here, where the
        // Calendar API would serve it.
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", 404);
        error.put("message", "Not Found");
        body.set("error", error);
        return json(404, body);
    }

    private static LowLevelHttpResponse json(int status, GenericJson body) throws IOException {
        return new MockLowLevelHttpResponse().setStatusCode(status)
                .setContentType("application/json; charset=UTF-8").setContent(body.toString());
    }
}
