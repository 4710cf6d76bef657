/*
 * Stand-in for the app's backend, written from the app's callers (RestCaller's notification,
 * messaging and calendar-import paths): the device notification registry and the reminders it
 * yields, the agenda e-mail settings, Google calendar imports with their auths, and internet (iCal)
 * calendar subscriptions. Stored per account; reminders come from the account's "calendarItems"
 * (the calendar routes' documents: day, startTime, householdMembers, reminders[minutesBefore]).
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class NotificationRoutes {

    /** The longest reminder lead the app offers is two weeks. */
    private static final int REMINDER_DAYS = 15;
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private NotificationRoutes() {
    }

    static void register(Routes routes) {
        routes.add("GET", "api/ext/1304/{accountId}/notification/registry/", NotificationRoutes::registry)
                .add("POST", "api/ext/1304/{accountId}/notification/registry/", NotificationRoutes::register)
                .add("GET", "api/ext/1304/{accountId}/notification/reminders/{deviceId}/{start}/{days}", NotificationRoutes::reminders)
                .add("GET", "api/ext/1606/{accountId}/messaging/settings", call -> Reply.ok(messaging(call)))
                .add("POST", "api/ext/1606/{accountId}/messaging/settings", NotificationRoutes::putMessaging)
                .add("GET", "api/ext/1308/{accountId}/auth/", call -> Reply.ok(all(call, "externalAuths")))
                .add("PUT", "api/ext/1308/{accountId}/auth/", NotificationRoutes::putAuth)
                .add("GET", "api/ext/1308/{accountId}/calendar/import/", call -> Reply.ok(all(call, "externalCalendars")))
                .add("POST", "api/ext/1308/{accountId}/calendar/import/", NotificationRoutes::postImports)
                .add("DELETE", "api/ext/1308/{accountId}/calendar/import/{id}", NotificationRoutes::deleteImport)
                .add("GET", "api/calendar/sharedcalendar/internetcalendar/", NotificationRoutes::internetCalendar)
                .add("GET", "api/calendar/sharedcalendar/{accountId}/", call -> Reply.ok(all(call, "icalSubscriptions")))
                .add("PUT", "api/calendar/sharedcalendar/{accountId}/{calendarId}/", NotificationRoutes::subscribe)
                .add("DELETE", "api/calendar/sharedcalendar/{accountId}/{calendarId}/", NotificationRoutes::unsubscribe);
    }

    private static ArrayNode all(Call call, String collection) {
        ArrayNode reply = Routes.JSON.createArrayNode();
        reply.addAll(call.account().collection(collection).values());
        return reply;
    }

    /** The registry: {"members": [{id, deviceId, pushType, pushId}]} for every registered device. */
    private static Reply registry(Call call) {
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.putArray("members").addAll(call.account().collection("deviceRegistry").values());
        return Reply.ok(reply);
    }

    /** Body {"members": [{id, deviceId, action: register|deregister, pushType, pushId}]}; one entry per device. */
    private static Reply register(Call call) {
        Map<String, ObjectNode> registry = call.account().collection("deviceRegistry");
        for (JsonNode setting : call.json().path("members")) {
            String deviceId = setting.path("deviceId").asText("");
            if (deviceId.isEmpty()) {
                throw new Failure(400, "BadRequestException");
            }
            if ("deregister".equals(setting.path("action").asText())) {
                ObjectNode stored = registry.get(deviceId);
                if (stored != null && stored.path("id").asText().equals(setting.path("id").asText())) {
                    registry.remove(deviceId);
                }
            } else {
                ObjectNode stored = ((ObjectNode) setting).deepCopy();
                stored.remove("action");
                registry.put(deviceId, stored);
            }
        }
        return registry(call);
    }

    /**
     * The reminders due from {start} (yyyyMMdd, UTC) for {days} days, for the member the device is
     * registered to: one per reminder of each calendar item the member attends, in time order.
     */
    private static Reply reminders(Call call) {
        Store.Account account = call.account();
        ObjectNode device = account.collection("deviceRegistry").get(call.path.get("deviceId"));
        ObjectNode reply = Routes.JSON.createObjectNode();
        ArrayNode list = reply.putArray("reminders");
        if (device == null) {
            return Reply.ok(reply);
        }
        String memberId = device.path("id").asText();
        LocalDateTime from = LocalDate.parse(call.path.get("start"), DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
        LocalDateTime to = from.plusDays(Integer.parseInt(call.path.get("days")));
        List<ObjectNode> due = new ArrayList<>();
        for (ObjectNode item : account.collection("calendarItems").values()) {
            if (!attends(item, memberId) || !item.hasNonNull("day")) {
                continue;
            }
            // "startTime" is H:mm:ss (no time: an all-day item, at midnight); times are taken as UTC.
            // A recurring item has reminders for each occurrence (events up to REMINDER_DAYS after the range).
            String[] start = item.path("startTime").asText("0:00").split(":");
            int seconds = start.length > 2 ? Integer.parseInt(start[2].substring(0, 2)) : 0;
            for (LocalDate day : CalendarRoutes.occurrences(item, from.toLocalDate(), to.toLocalDate().plusDays(REMINDER_DAYS))) {
                LocalDateTime eventTime = day.atTime(LocalTime.of(Integer.parseInt(start[0]), Integer.parseInt(start[1]), seconds));
                for (JsonNode reminder : item.path("reminders")) {
                    LocalDateTime time = eventTime.minusMinutes(reminder.path("minutesBefore").asInt());
                    if (!time.isBefore(from) && time.isBefore(to)) {
                        ObjectNode entry = Routes.JSON.createObjectNode();
                        entry.put("utcTime", UTC.format(time.atOffset(ZoneOffset.UTC)));
                        entry.put("utcEventTime", UTC.format(eventTime.atOffset(ZoneOffset.UTC)));
                        entry.put("calendarItemId", item.path("id").asText());
                        entry.put("calendarItemReminderId", item.path("id").asText() + "-" + day + "-" + reminder.path("minutesBefore").asInt());
                        due.add(entry);
                    }
                }
            }
        }
        due.sort(Comparator.comparing(entry -> entry.path("utcTime").asText()));
        list.addAll(due);
        return Reply.ok(reply);
    }

    /** An item with no household members is for everybody. */
    private static boolean attends(ObjectNode item, String memberId) {
        JsonNode members = item.path("householdMembers");
        if (members.size() == 0) {
            return true;
        }
        for (JsonNode member : members) {
            if (memberId.equals(member.asText())) {
                return true;
            }
        }
        return false;
    }

    /** The agenda e-mail settings: {"recipients": [{recipientId, periodicals: [{periodical, enabled}]}]}. */
    private static ObjectNode messaging(Call call) {
        ObjectNode settings = call.account().collection("messaging").get("settings");
        if (settings == null) {
            settings = Routes.JSON.createObjectNode();
            settings.putArray("recipients");
        }
        return settings;
    }

    /** Replaces the settings of each recipient the body names; the others keep theirs. */
    private static Reply putMessaging(Call call) {
        ObjectNode settings = messaging(call);
        ArrayNode recipients = (ArrayNode) settings.path("recipients");
        for (JsonNode recipient : call.json().path("recipients")) {
            String id = recipient.path("recipientId").asText();
            for (int i = recipients.size() - 1; i >= 0; i--) {
                if (id.equals(recipients.get(i).path("recipientId").asText())) {
                    recipients.remove(i);
                }
            }
            recipients.add(recipient);
        }
        call.account().collection("messaging").put("settings", settings);
        return Reply.ok(settings);
    }

    /** Body: one auth (the app PUTs it to the collection); the calendars waiting for it are imported. */
    private static Reply putAuth(Call call) {
        ObjectNode auth = call.json();
        String id = auth.path("authId").asText("");
        if (id.isEmpty()) {
            throw new Failure(400, "BadRequestException");
        }
        call.account().collection("externalAuths").put(id, auth);
        for (ObjectNode calendar : call.account().collection("externalCalendars").values()) {
            if (id.equals(calendar.path("authId").asText()) && !"imported".equals(calendar.path("status").asText())) {
                imported(calendar);
            }
        }
        return Reply.ok(auth);
    }

    private static void imported(ObjectNode calendar) {
        calendar.put("status", "imported");
        calendar.put("importedDate", LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
    }

    /**
     * Body: the calendars to import, each with its authId. A calendar whose auth is stored is
     * imported ("imported" with the date); one whose auth has not come yet keeps the status the
     * app sent until it does.
     */
    private static Reply postImports(Call call) throws IOException {
        JsonNode body = Routes.JSON.readTree(call.body);
        if (body == null || !body.isArray()) {
            throw new Failure(400, "BadRequestException");
        }
        Store.Account account = call.account();
        Map<String, ObjectNode> calendars = account.collection("externalCalendars");
        for (JsonNode node : body) {
            ObjectNode calendar = ((ObjectNode) node).deepCopy();
            String id = calendar.path("id").asText("");
            if (id.isEmpty()) {
                throw new Failure(400, "BadRequestException");
            }
            calendars.put(id, calendar);
            if (account.collection("externalAuths").containsKey(calendar.path("authId").asText())) {
                imported(calendar);
            }
        }
        return Reply.ok(all(call, "externalCalendars"));
    }

    private static Reply deleteImport(Call call) {
        if (call.account().collection("externalCalendars").remove(call.path.get("id")) == null) {
            throw new Failure(404, "NotFound");
        }
        return Reply.ok(Routes.JSON.createObjectNode());
    }

    /**
     * ?auth=&url=: reads the internet calendar at url (webcal:// is http://) and registers it for the
     * signed-in account; answers its {id, name}: the calendar's X-WR-CALNAME, else the url's last
     * path segment. The same url gives the same id; a url that gives no iCalendar is refused.
     */
    private static Reply internetCalendar(Call call) {
        Store.Account account = call.store().accountForToken(call.token());
        if (account == null) {
            throw new Failure(401, "UnauthorizedException");
        }
        String url = call.query.get("url");
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("webcal://"))) {
            throw new Failure(400, "BadRequestException");
        }
        Map<String, ObjectNode> known = account.collection("internetCalendars");
        ObjectNode calendar = known.get(url);
        if (calendar == null) {
            String name = calendarName(url);
            calendar = Routes.JSON.createObjectNode();
            calendar.put("id", UUID.randomUUID().toString());
            if (name == null) {
                String[] parts = url.replaceAll("/+$", "").split("/");
                name = parts[parts.length - 1].replaceAll("\\.ics$", "");
            }
            calendar.put("name", name);
            known.put(url, calendar);
        }
        return Reply.ok(calendar);
    }

    /** The X-WR-CALNAME of the iCalendar at url (null when it has none); 400 when url gives no iCalendar. */
    private static String calendarName(String url) {
        String text;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("^webcal://", "http://")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) {
                throw new Failure(400, "BadRequestException");
            }
            try (InputStream in = connection.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new Failure(400, "BadRequestException");
        }
        if (!text.trim().startsWith("BEGIN:VCALENDAR")) {
            throw new Failure(400, "BadRequestException");
        }
        for (String line : text.split("\\r?\\n")) {
            if (line.startsWith("X-WR-CALNAME:")) {
                return line.substring("X-WR-CALNAME:".length()).trim();
            }
        }
        return null;
    }

    /** Body: the attendee ids. Subscribes the account to a calendar it registered, or updates its attendees. */
    private static Reply subscribe(Call call) throws IOException {
        Store.Account account = call.account();
        String calendarId = call.path.get("calendarId");
        ObjectNode known = null;
        for (ObjectNode calendar : account.collection("internetCalendars").values()) {
            if (calendarId.equals(calendar.path("id").asText())) {
                known = calendar;
            }
        }
        JsonNode attendees = Routes.JSON.readTree(call.body);
        if (known == null) {
            throw new Failure(404, "NotFound");
        }
        if (attendees == null || !attendees.isArray()) {
            throw new Failure(400, "BadRequestException");
        }
        ObjectNode subscription = Routes.JSON.createObjectNode();
        subscription.set("calendar", known.deepCopy());
        subscription.set("attendees", attendees);
        account.collection("icalSubscriptions").put(calendarId, subscription);
        return Reply.ok(subscription);
    }

    private static Reply unsubscribe(Call call) {
        if (call.account().collection("icalSubscriptions").remove(call.path.get("calendarId")) == null) {
            throw new Failure(404, "NotFound");
        }
        return Reply.ok(Routes.JSON.createObjectNode());
    }
}
