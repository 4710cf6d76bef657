/*
 * Stand-in for the app's backend, written from the app's callers: the calendar. RestCaller's range
 * read and batch update (api/ext/1508, CalendarResponse/CalendarBatchUpdate), birthdays (1301),
 * search (1612, CalendarSearchResponse) and Smart Add parse (2307, kotlin.CalendarParser), and
 * CalendarApi's month (2004), item (2412) and birthday (2406) calls. Both stacks share one store:
 * the account's "calendarItems", one document per item in the legacy CalendarItem shape
 * (id, itemType, day, dateSpan, startTime, endTime, description, itemVersion, householdMembers,
 * reminders[minutesBefore], itemDetails{location, notes, recurrence{rules, text, exdates}, mealSlot, mealItems, name,
 * birthYear, householdMember}). Meal plan items are calendar items of itemType "meal".
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class CalendarRoutes {

    static final String ITEMS = "calendarItems";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern TIME = Pattern.compile("\\b(?:at\\s+)?(\\d{1,2})(?::(\\d{2}))?\\s*(am|pm)\\b|\\b(?:at\\s+)?(\\d{1,2}):(\\d{2})\\b|\\b(?:at\\s+)?(noon)\\b");
    private static final Pattern MONTH_DAY = Pattern.compile("\\b(?:on\\s+)?(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)[a-z]*\\.?\\s+(\\d{1,2})(?:st|nd|rd|th)?\\b");
    private static final Pattern WEEKDAY = Pattern.compile("\\b(?:on\\s+)?(next\\s+)?(mon|tue|wed|thu|fri|sat|sun)[a-z]*day\\b");
    private static final Pattern RELATIVE = Pattern.compile("\\b(today|tonight|tomorrow)\\b");

    private CalendarRoutes() {
    }

    static void register(Routes routes) {
        routes.add("GET", "api/ext/1508/{accountId}/calendar/{date}/{days}", call -> Reply.ok(range(call, false)))
                .add("POST", "api/ext/1508/{accountId}/calendar/{date}/{days}", call -> batch(call, false))
                .add("GET", "api/ext/1301/{accountId}/calendar/appointment/birthday/{date}/{days}", call -> Reply.ok(range(call, true)))
                .add("POST", "api/ext/1301/{accountId}/calendar/appointment/birthday/{date}/{days}", call -> batch(call, true))
                .add("GET", "api/ext/1612/{accountId}/search/calendar/", CalendarRoutes::search)
                .add("POST", "api/ext/2307/{accountId}/calendar/parse/", CalendarRoutes::parse)
                .add("GET", "api/ext/2004/{accountId}/calendar/{year}/{month}", call -> Reply.ok(month(call)))
                .add("POST", "api/ext/2004/{accountId}/calendar/{year}/{month}", CalendarRoutes::postMonth)
                .add("POST", "api/ext/2412/{accountId}/calendar/item/create", call -> Reply.ok(toItemDto(save(call, null))))
                .add("POST", "api/ext/2412/{accountId}/calendar/item/edit", CalendarRoutes::edit)
                .add("POST", "api/ext/2412/{accountId}/calendar/item/delete", CalendarRoutes::delete)
                .add("GET", "api/ext/2406/{accountId}/calendar/birthdays", CalendarRoutes::birthdays);
    }

    // ---- range answers (CalendarResponse, CalendarMonthResponseDto) ----

    /** {date} is yyyyMMdd, {days} like "31days.json"; the days of the range with their items. */
    private static ObjectNode range(Call call, boolean birthdaysOnly) {
        LocalDate from = LocalDate.parse(call.path.get("date"), DateTimeFormatter.BASIC_ISO_DATE);
        int days = Integer.parseInt(call.path.get("days").replaceAll("\\D", ""));
        return answer(call.account(), from, from.plusDays(days), birthdaysOnly);
    }

    private static ObjectNode month(Call call) {
        LocalDate from = LocalDate.of(Integer.parseInt(call.path.get("year")), Integer.parseInt(call.path.get("month")), 1);
        return answer(call.account(), from, from.plusMonths(1), false);
    }

    /** {startDate, endDate, items: {id: item}, days: {yyyy-MM-dd: [{id, multiday?}]}, rejectedItems}. */
    private static ObjectNode answer(Store.Account account, LocalDate from, LocalDate to, boolean birthdaysOnly) {
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.put("startDate", DATE_TIME.format(from.atStartOfDay()));
        reply.put("endDate", DATE_TIME.format(to.atStartOfDay()));
        ObjectNode items = reply.putObject("items");
        ObjectNode days = reply.putObject("days");
        reply.putArray("rejectedItems");
        for (ObjectNode item : account.collection(ITEMS).values()) {
            if (birthdaysOnly && !"birthday".equals(item.path("itemType").asText())) {
                continue;
            }
            int covered = coveredDays(item);
            for (LocalDate start : occurrences(item, from.minusDays(covered - 1), to)) {
                for (int i = 0; i < covered; i++) {
                    LocalDate day = start.plusDays(i);
                    if (day.isBefore(from) || !day.isBefore(to)) {
                        continue;
                    }
                    ObjectNode entry = Routes.JSON.createObjectNode().put("id", item.path("id").asText());
                    if (covered > 1) {
                        entry.putObject("multiday").put("startDay", start.toString()).put("endDay", start.plusDays(covered - 1).toString());
                    }
                    ArrayNode list = days.has(day.toString()) ? (ArrayNode) days.get(day.toString()) : days.putArray(day.toString());
                    list.add(entry);
                    items.set(item.path("id").asText(), item);
                }
            }
        }
        return reply;
    }

    /** The days an occurrence shows on: an all-day item's span counts one day more than it covers. */
    private static int coveredDays(ObjectNode item) {
        int span = item.path("dateSpan").asInt();
        boolean allDay = span >= 1 && item.path("startTime").asText("0:00:00").startsWith("0:00")
                && item.path("endTime").asText("0:00:00").startsWith("0:00");
        return Math.max(1, allDay ? span : span + 1);
    }

    /** Start days of the item in [from, to): birthdays yearly, else as its first recurrence rule says. */
    static List<LocalDate> occurrences(ObjectNode item, LocalDate from, LocalDate to) {
        List<LocalDate> found = new ArrayList<>();
        LocalDate first = LocalDate.parse(item.path("day").asText().substring(0, 10));
        JsonNode recurrence = item.path("itemDetails").path("recurrence");
        JsonNode rule = recurrence.path("rules").path(0);
        String frequency = "birthday".equals(item.path("itemType").asText()) ? "yearly" : rule.path("frequency").asText("").toLowerCase(Locale.US);
        if (frequency.isEmpty()) {
            if (!first.isBefore(from) && first.isBefore(to)) {
                found.add(first);
            }
            return found;
        }
        int interval = Math.max(1, rule.path("interval").asInt(1));
        JsonNode end = rule.path("end");
        String until = end.path("untilDay").asText(end.path("untilDate").asText(""));
        LocalDate last = until.isEmpty() ? to : LocalDate.parse(until.substring(0, 10)).plusDays(1);
        int count = end.path("count").asInt(Integer.MAX_VALUE);
        List<String> byDay = new ArrayList<>();
        rule.path("byDay").forEach(d -> byDay.add(d.asText().replaceAll("^[-+\\d]+", "").toUpperCase(Locale.US)));
        int seen = 0;
        for (LocalDate day = first; day.isBefore(to) && day.isBefore(last) && seen < count; day = day.plusDays(1)) {
            if (matches(frequency, interval, byDay, first, day)) {
                seen++;
                if (!day.isBefore(from) && !excluded(recurrence, day)) {
                    found.add(day);
                }
            }
        }
        return found;
    }

    private static boolean matches(String frequency, int interval, List<String> byDay, LocalDate first, LocalDate day) {
        String weekday = day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US).substring(0, 2).toUpperCase(Locale.US);
        switch (frequency) {
            case "daily":
                return ChronoUnit.DAYS.between(first, day) % interval == 0;
            case "weekly":
                long weeks = ChronoUnit.WEEKS.between(first.with(DayOfWeek.MONDAY), day.with(DayOfWeek.MONDAY));
                return weeks % interval == 0 && (byDay.isEmpty() ? day.getDayOfWeek() == first.getDayOfWeek() : byDay.contains(weekday));
            case "monthly":
                return ChronoUnit.MONTHS.between(first.withDayOfMonth(1), day.withDayOfMonth(1)) % interval == 0
                        && day.getDayOfMonth() == first.getDayOfMonth();
            case "yearly":
                return (day.getYear() - first.getYear()) % interval == 0
                        && day.getMonth() == first.getMonth() && day.getDayOfMonth() == first.getDayOfMonth();
            default:
                return day.equals(first);
        }
    }

    private static boolean excluded(JsonNode recurrence, LocalDate day) {
        for (JsonNode exdate : recurrence.path("exdates")) {
            if (exdate.path("date").asText().startsWith(day.toString())) {
                return true;
            }
        }
        return false;
    }

    // ---- legacy batch update (List<CalendarBatchUpdate>) ----

    /**
     * Each entry is {create|edit|delete: CalendarItem, itemType, selectedDay?, extent?}. An edit
     * or delete of one day ("day") or of the days from selectedDay on ("forward") of a recurring
     * item splits the series; an unknown id is rejected. Answers the range as the GET does.
     */
    private static Reply batch(Call call, boolean birthdays) throws IOException {
        Map<String, ObjectNode> store = call.account().collection(ITEMS);
        JsonNode updates = Routes.JSON.readTree(call.body);
        ArrayNode rejected = Routes.JSON.createArrayNode();
        for (JsonNode update : updates) {
            for (String operation : new String[] {"create", "edit", "delete"}) {
                if (!(update.get(operation) instanceof ObjectNode)) {
                    continue;
                }
                ObjectNode sent = (ObjectNode) update.get(operation);
                String id = sent.path("id").asText();
                ObjectNode stored = store.get(id);
                if (!"create".equals(operation) && stored == null) {
                    rejected.addObject().put("itemType", update.path("itemType").asText("appointment"))
                            .put("operation", operation).put("id", id).put("error", "NotFound");
                    continue;
                }
                String extent = update.path("extent").asText("all");
                String selectedDay = update.path("selectedDay").asText("");
                boolean split = stored != null && !"all".equals(extent) && !selectedDay.isEmpty()
                        && stored.path("itemDetails").path("recurrence").path("rules").size() > 0;
                if (split) {
                    endSeries(stored, LocalDate.parse(selectedDay.substring(0, 10)), extent);
                    if ("edit".equals(operation)) {
                        sent.put("id", id + "-" + selectedDay.substring(0, 10));
                        sent.put("day", selectedDay.substring(0, 10));
                        if ("day".equals(extent)) {
                            sent.with("itemDetails").remove("recurrence");
                        }
                        store(store, sent, 0);
                    }
                } else if ("delete".equals(operation)) {
                    store.remove(id);
                } else {
                    store(store, sent, stored == null ? 0 : stored.path("itemVersion").asInt());
                }
            }
        }
        ObjectNode reply = range(call, birthdays);
        reply.set("rejectedItems", rejected);
        return Reply.ok(reply);
    }

    /** "day": the day drops out of the series; "forward": the series ends the day before. */
    private static void endSeries(ObjectNode item, LocalDate day, String extent) {
        ObjectNode recurrence = (ObjectNode) item.path("itemDetails").path("recurrence");
        if ("day".equals(extent)) {
            recurrence.withArray("exdates").addObject().put("date", DATE_TIME.format(day.atStartOfDay()));
        } else {
            ObjectNode rule = (ObjectNode) recurrence.path("rules").path(0);
            rule.with("end").put("untilDay", day.minusDays(1).toString());
            describe(item);
        }
        item.put("itemVersion", item.path("itemVersion").asInt() + 1);
    }

    private static ObjectNode store(Map<String, ObjectNode> store, ObjectNode item, int oldVersion) {
        if (item.path("id").asText("").isEmpty()) {
            // A new id in the form the app gives its own items (CalendarItem.setRandomId): the
            // calendar cache, reminders, pushes and links look an item up under "<uuid>-a".
            item.put("id", UUID.randomUUID() + "-a");
        }
        describe(item);
        item.put("itemVersion", oldVersion + 1);
        store.put(item.path("id").asText(), item);
        return item;
    }

    /**
     * The server's words for a repeating item's first rule, kept in recurrence.text (the app marks a
     * repeat without them as saved offline): "Every day", "Every 2 weeks on Monday, Wednesday",
     * "Every month on day 16", "Every month on the second Friday", "Every year on December 16",
     * with " until December 31, 2026" when the rule ends.
     */
    private static void describe(ObjectNode item) {
        JsonNode recurrence = item.path("itemDetails").path("recurrence");
        JsonNode rule = recurrence.path("rules").path(0);
        if (!rule.isObject()) {
            return;
        }
        LocalDate first = LocalDate.parse(item.path("day").asText().substring(0, 10));
        String frequency = rule.path("frequency").asText("").toLowerCase(Locale.US);
        String unit = frequency.startsWith("dai") ? "day" : frequency.startsWith("week") ? "week" : frequency.startsWith("month") ? "month" : "year";
        int interval = Math.max(1, rule.path("interval").asInt(1));
        StringBuilder text = new StringBuilder(interval == 1 ? "Every " + unit : "Every " + interval + " " + unit + "s");
        List<String> days = new ArrayList<>();
        String ordinal = "";
        for (JsonNode byDay : rule.path("byDay")) {
            Matcher m = Pattern.compile("([-+]?\\d*)([A-Za-z]{2})").matcher(byDay.asText());
            if (m.matches()) {
                ordinal = m.group(1).isEmpty() ? "" : m.group(1).startsWith("-") ? "last " : new String[] {"", "first ", "second ", "third ", "fourth ", "fifth "}[Math.min(5, Integer.parseInt(m.group(1).replace("+", "")))];
                days.add(weekday(m.group(2).toLowerCase(Locale.US)).getDisplayName(TextStyle.FULL, Locale.US));
            }
        }
        if ("week".equals(unit)) {
            text.append(" on ").append(days.isEmpty() ? first.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) : String.join(", ", days));
        } else if ("month".equals(unit)) {
            text.append(days.isEmpty() ? " on day " + first.getDayOfMonth() : " on the " + ordinal + String.join(", ", days));
        } else if ("year".equals(unit)) {
            text.append(" on ").append(first.format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)));
        }
        String until = rule.path("end").path("untilDay").asText("");
        if (!until.isEmpty()) {
            text.append(" until ").append(LocalDate.parse(until.substring(0, 10)).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)));
        }
        ((ObjectNode) recurrence).putArray("text").add(text.toString());
    }

    // ---- CalendarApi: month batch (CalendarRequestDto) and items (CalendarItemDto) ----

    /** Body [{itemType, create|edit|delete: {id, startDay, details, reminders, version}}]; answers the month. */
    private static Reply postMonth(Call call) throws IOException {
        Map<String, ObjectNode> store = call.account().collection(ITEMS);
        for (JsonNode update : Routes.JSON.readTree(call.body)) {
            JsonNode delete = update.path("delete");
            if (delete.has("id")) {
                store.remove(delete.path("id").asText());
            }
            for (String operation : new String[] {"create", "edit"}) {
                JsonNode action = update.path(operation);
                if (!action.isObject()) {
                    continue;
                }
                JsonNode details = action.path("details");
                if (!action.hasNonNull("startDay")) {
                    throw new Failure(400, "BadRequestException");
                }
                ObjectNode item = Routes.JSON.createObjectNode();
                item.put("id", action.path("id").asText(""));
                item.put("itemType", action.path("itemType").asText(update.path("itemType").asText("appointment")));
                item.put("day", action.path("startDay").asText());
                item.put("dateSpan", 0);
                copy(details, "startTime", item, "startTime");
                copy(details, "endTime", item, "endTime");
                copy(details, "subject", item, "description");
                copy(details, "attendeeSet", item, "householdMembers");
                copy(action, "reminders", item, "reminders");
                ObjectNode itemDetails = item.putObject("itemDetails");
                for (String field : new String[] {"location", "notes", "name", "birthYear", "householdMember", "mealSlot", "mealItems"}) {
                    copy(details, field, itemDetails, field);
                }
                ObjectNode stored = store.get(item.path("id").asText());
                store(store, item, stored == null ? 0 : stored.path("itemVersion").asInt());
            }
        }
        return Reply.ok(month(call));
    }

    /** Body {item: CalendarItemDto, notifyPersons}; stores it under its calendarItemId (new when absent). */
    private static ObjectNode save(Call call, ObjectNode existing) {
        JsonNode dto = call.json().path("item");
        Map<String, ObjectNode> store = call.account().collection(ITEMS);
        if (!dto.hasNonNull("datetimeStart")) {
            throw new Failure(400, "BadRequestException");
        }
        LocalDateTime start = LocalDateTime.parse(dto.path("datetimeStart").asText());
        LocalDateTime end = dto.hasNonNull("datetimeEnd") ? LocalDateTime.parse(dto.path("datetimeEnd").asText()) : start;
        ObjectNode item = Routes.JSON.createObjectNode();
        item.put("id", existing == null ? "" : existing.path("id").asText());
        item.put("itemType", dto.path("itemType").asText("appointment"));
        item.put("day", start.toLocalDate().toString());
        item.put("dateSpan", (int) ChronoUnit.DAYS.between(start.toLocalDate(), end.toLocalDate()));
        item.put("startTime", start.getHour() + String.format(Locale.US, ":%02d:%02d", start.getMinute(), start.getSecond()));
        item.put("endTime", end.getHour() + String.format(Locale.US, ":%02d:%02d", end.getMinute(), end.getSecond()));
        copy(dto, "description", item, "description");
        copy(dto, "sourceName", item, "itemSource");
        copy(dto, "attendees", item, "householdMembers");
        copy(dto, "reminders", item, "reminders");
        ObjectNode details = item.putObject("itemDetails");
        copy(dto, "location", details, "location");
        copy(dto, "notes", details, "notes");
        copy(dto.path("mealDetails"), "mealSlot", details, "mealSlot");
        copy(dto.path("mealDetails"), "mealItems", details, "mealItems");
        copy(dto.path("birthdayDetails"), "name", details, "name");
        copy(dto.path("birthdayDetails"), "birthYear", details, "birthYear");
        copy(dto.path("birthdayDetails"), "accountPersonId", details, "householdMember");
        JsonNode recurrence = dto.path("recurrence");
        if (recurrence.path("rules").size() > 0) {
            ObjectNode stored = details.putObject("recurrence");
            stored.set("rules", recurrence.get("rules").deepCopy());
            for (JsonNode exception : recurrence.path("exceptions")) {
                stored.withArray("exdates").addObject().put("date", exception.path("instanceDate").asText());
            }
        }
        return store(store, item, existing == null ? 0 : existing.path("itemVersion").asInt());
    }

    private static Reply edit(Call call) {
        ObjectNode existing = call.account().collection(ITEMS).get(call.json().path("item").path("calendarItemId").asText());
        if (existing == null) {
            throw new Failure(404, "NotFound");
        }
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.putArray("items").add(toItemDto(save(call, existing)));
        return Reply.ok(reply);
    }

    /** Body {calendarItemId, notifyPersons, version}; answers no body. */
    private static Reply delete(Call call) {
        if (call.account().collection(ITEMS).remove(call.json().path("calendarItemId").asText()) == null) {
            throw new Failure(404, "NotFound");
        }
        return new Reply(200, null);
    }

    private static Reply birthdays(Call call) {
        ObjectNode reply = Routes.JSON.createObjectNode();
        ArrayNode items = reply.putArray("items");
        for (ObjectNode item : call.account().collection(ITEMS).values()) {
            if ("birthday".equals(item.path("itemType").asText())) {
                items.add(toItemDto(item));
            }
        }
        return Reply.ok(reply);
    }

    /** A stored item as CalendarItemDto (datetimeStart/End, attendees, details flattened). */
    private static ObjectNode toItemDto(ObjectNode item) {
        LocalDate day = LocalDate.parse(item.path("day").asText().substring(0, 10));
        JsonNode details = item.path("itemDetails");
        ObjectNode dto = Routes.JSON.createObjectNode();
        dto.put("calendarItemId", item.path("id").asText());
        dto.put("itemType", item.path("itemType").asText());
        dto.put("datetimeStart", day + "T" + hms(item.path("startTime").asText("0:00:00")));
        dto.put("datetimeEnd", day.plusDays(item.path("dateSpan").asInt()) + "T" + hms(item.path("endTime").asText("0:00:00")));
        dto.put("version", item.path("itemVersion").asInt());
        dto.put("readOnly", details.path("readOnly").asBoolean(false));
        copy(item, "description", dto, "description");
        copy(item, "itemSource", dto, "sourceName");
        copy(item, "householdMembers", dto, "attendees");
        copy(item, "reminders", dto, "reminders");
        copy(details, "location", dto, "location");
        copy(details, "notes", dto, "notes");
        if (details.has("mealSlot") || details.has("mealItems")) {
            ObjectNode meal = dto.putObject("mealDetails");
            copy(details, "mealSlot", meal, "mealSlot");
            copy(details, "mealItems", meal, "mealItems");
        }
        if ("birthday".equals(item.path("itemType").asText())) {
            ObjectNode birthday = dto.putObject("birthdayDetails").put("day", day.getDayOfMonth()).put("month", day.getMonthValue());
            copy(details, "name", birthday, "name");
            copy(details, "birthYear", birthday, "birthYear");
            copy(details, "householdMember", birthday, "accountPersonId");
        }
        JsonNode recurrence = details.path("recurrence");
        if (recurrence.path("rules").size() > 0) {
            ObjectNode out = dto.putObject("recurrence");
            out.set("rules", recurrence.get("rules").deepCopy());
            List<String> text = new ArrayList<>();
            recurrence.path("text").forEach(line -> text.add(line.asText()));
            out.put("text", String.join(" ", text));
            for (JsonNode exdate : recurrence.path("exdates")) {
                out.withArray("exceptions").addObject().put("instanceDate", exdate.path("date").asText());
            }
        }
        return dto;
    }

    /** "9:05:00" to "09:05:00". */
    private static String hms(String time) {
        return time.length() == 7 ? "0" + time : time;
    }

    private static void copy(JsonNode from, String fromField, ObjectNode to, String toField) {
        if (from.hasNonNull(fromField)) {
            to.set(toField, from.get(fromField).deepCopy());
        }
    }

    // ---- search and Smart Add ----

    /**
     * ?q= over description, location and notes; matches are marked **like this** in the highlight;
     * selectedDay is the first matching day from today on, else the last one.
     */
    private static Reply search(Call call) {
        String query = call.query.getOrDefault("q", "").trim().toLowerCase(Locale.US);
        ObjectNode reply = Routes.JSON.createObjectNode();
        ObjectNode items = reply.putObject("items");
        ObjectNode days = reply.putObject("days");
        LocalDate first = null;
        LocalDate last = null;
        LocalDate next = null;
        for (ObjectNode item : call.account().collection(ITEMS).values()) {
            JsonNode details = item.path("itemDetails");
            String[] fields = {item.path("description").asText(), details.path("location").asText(), details.path("notes").asText()};
            if (query.isEmpty() || !String.join("\n", fields).toLowerCase(Locale.US).contains(query)) {
                continue;
            }
            ObjectNode found = items.putObject(item.path("id").asText());
            found.set("item", item);
            ObjectNode highlight = found.putObject("highlight");
            String[] names = {"description", "location", "notes"};
            for (int i = 0; i < names.length; i++) {
                if (fields[i].toLowerCase(Locale.US).contains(query)) {
                    highlight.put(names[i], fields[i].replaceAll("(?i)(" + Pattern.quote(query) + ")", "**$1**"));
                }
            }
            LocalDate day = LocalDate.parse(item.path("day").asText().substring(0, 10));
            days.withArray(day.toString()).addObject().put("id", item.path("id").asText());
            first = first == null || day.isBefore(first) ? day : first;
            last = last == null || day.isAfter(last) ? day : last;
            if (!day.isBefore(LocalDate.now()) && (next == null || day.isBefore(next))) {
                next = day;
            }
        }
        if (first != null) {
            reply.put("startDate", DATE_TIME.format(first.atStartOfDay()));
            reply.put("endDate", DATE_TIME.format(last.plusDays(1).atStartOfDay()));
            reply.put("selectedDay", (next != null ? next : last).toString());
        }
        return Reply.ok(reply);
    }

    /**
     * Body {text, now, locale}; answers {request, parsedEvent: CalendarItem}. Reads a day (today,
     * tonight, tomorrow, [next] weekday, "Dec 20") and a time ("7pm", "7:30 pm", "19:00", noon);
     * the rest is the title. No time gives an all-day item; a time gives one hour.
     */
    private static Reply parse(Call call) {
        call.account();
        ObjectNode request = call.json();
        LocalDate today;
        try {
            today = OffsetDateTime.parse(request.path("now").asText()).toLocalDate();
        } catch (RuntimeException e) {
            today = LocalDate.now();
        }
        String text = request.path("text").asText("");
        String lower = text.toLowerCase(Locale.US);
        LocalDate day = today;
        Integer hour = null;
        int minute = 0;
        List<int[]> used = new ArrayList<>();
        Matcher m = RELATIVE.matcher(lower);
        if (m.find()) {
            day = "tomorrow".equals(m.group(1)) ? today.plusDays(1) : today;
            hour = "tonight".equals(m.group(1)) ? 19 : null;
            used.add(new int[] {m.start(), m.end()});
        } else if ((m = WEEKDAY.matcher(lower)).find()) {
            DayOfWeek weekday = weekday(m.group(2));
            day = m.group(1) != null ? today.with(TemporalAdjusters.next(weekday)).plusWeeks(today.getDayOfWeek().getValue() < weekday.getValue() ? 1 : 0)
                    : today.with(TemporalAdjusters.nextOrSame(weekday));
            used.add(new int[] {m.start(), m.end()});
        } else if ((m = MONTH_DAY.matcher(lower)).find()) {
            int month = "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(m.group(1)) / 3 + 1;
            day = LocalDate.of(today.getYear(), month, Integer.parseInt(m.group(2)));
            day = day.isBefore(today) ? day.plusYears(1) : day;
            used.add(new int[] {m.start(), m.end()});
        }
        if ((m = TIME.matcher(lower)).find()) {
            if (m.group(6) != null) {
                hour = 12;
            } else if (m.group(3) != null) {
                hour = Integer.parseInt(m.group(1)) % 12 + ("pm".equals(m.group(3)) ? 12 : 0);
                minute = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            } else {
                hour = Integer.parseInt(m.group(4));
                minute = Integer.parseInt(m.group(5));
            }
            used.add(new int[] {m.start(), m.end()});
        }
        StringBuilder title = new StringBuilder(text);
        used.sort((a, b) -> b[0] - a[0]);
        for (int[] span : used) {
            title.replace(span[0], span[1], " ");
        }
        ObjectNode item = Routes.JSON.createObjectNode();
        item.put("id", UUID.randomUUID() + "-a");
        item.put("itemType", "appointment");
        item.put("day", day.toString());
        item.put("description", title.toString().replaceAll("\\s+", " ").trim());
        if (hour == null) {
            item.put("dateSpan", 1).put("startTime", "0:00:00").put("endTime", "0:00:00");
        } else {
            int endHour = Math.min(hour + 1, 23);
            item.put("dateSpan", 0).put("startTime", String.format(Locale.US, "%d:%02d:00", hour, minute))
                    .put("endTime", String.format(Locale.US, "%d:%02d:00", endHour, endHour == hour ? 59 : minute));
        }
        item.putObject("itemDetails");
        item.putArray("householdMembers");
        item.putArray("reminders");
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.set("request", request);
        reply.set("parsedEvent", item);
        return Reply.ok(reply);
    }

    private static DayOfWeek weekday(String prefix) {
        for (DayOfWeek day : DayOfWeek.values()) {
            if (day.name().toLowerCase(Locale.US).startsWith(prefix)) {
                return day;
            }
        }
        throw new Failure(400, "BadRequestException");
    }
}
