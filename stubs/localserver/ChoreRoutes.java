/*
 * Stand-in for the app's backend, written from the app's callers: the chore endpoints of
 * com.cyrazo.network.api.ChoresApi (/api/ext/2412/{accountId}/chore/...). A chore is stored once,
 * with its recurrence; a month's GET answers one chore per day it falls on. The occurrences of a
 * repeating chore carry the id "{choreId}_{yyyyMMdd}", so replace, split and truncate know the day
 * they act on. Replace changes one day, split ends the chore before that day and starts a new one
 * there, truncate ends it before that day, delete removes it.
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

/**
 * Serves the chore routes from JSON objects held in the account's "chores" collection, keyed by
 * series id, and works out a month's occurrences on each request instead of storing them. days
 * steps one day at a time from the chore's start until it passes either the month's end or the
 * rule's untilDate. It counts matching days from the start, so an end count also limits the
 * series, and falls judges each day by the first rule alone. Per-day changes made by replace sit
 * in an "exceptions" object keyed by ISO date and are laid over that day's occurrence, which
 * otherwise always reports a repeating day as not complete. Edit, replace and a cut made by end
 * each raise version by one. end removes the chore outright when it has no rule or when no day
 * before the cut would remain.
 */
final class ChoreRoutes {

    static final String CHORES = "chores";
    private static final String BASE = "/api/ext/2412/{accountId}/chore/";
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.BASIC_ISO_DATE;
    private static final String[] DAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

    private ChoreRoutes() {
    }

    static void register(Routes routes) {
        routes.add("GET", BASE + "{year}/{month}", ChoreRoutes::month)
                .add("POST", BASE + "create", ChoreRoutes::create)
                .add("POST", BASE + "edit", ChoreRoutes::edit)
                .add("POST", BASE + "replace", ChoreRoutes::replace)
                .add("POST", BASE + "split", ChoreRoutes::split)
                .add("POST", BASE + "truncate", ChoreRoutes::truncate)
                .add("POST", BASE + "delete", ChoreRoutes::delete);
    }

    /** {chores: [...]}: every day of the month each stored chore falls on. */
    private static Reply month(Call call) {
        YearMonth month;
        try {
            month = YearMonth.of(Integer.parseInt(call.path.get("year")), Integer.parseInt(call.path.get("month")));
        } catch (RuntimeException e) {
            throw new Failure(400, "BadRequestException");
        }
        ArrayNode chores = Routes.JSON.createArrayNode();
        for (ObjectNode chore : call.account().collection(CHORES).values()) {
            for (LocalDate day : days(chore, month.atDay(1), month.atEndOfMonth())) {
                chores.add(occurrence(chore, day));
            }
        }
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.set("chores", chores);
        return Reply.ok(reply);
    }

    private static Reply create(Call call) {
        ObjectNode item = item(call);
        String id = item.path("choreItemId").asText("");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
        }
        Map<String, ObjectNode> chores = call.account().collection(CHORES);
        if (chores.containsKey(id)) {
            throw new Failure(409, "ConflictException");
        }
        ObjectNode chore = newChore(id, item);
        chores.put(id, chore);
        return Reply.ok(occurrence(chore, start(chore)));
    }

    /** A chore that does not repeat: its fields as sent. */
    private static Reply edit(Call call) {
        ObjectNode item = item(call);
        ObjectNode chore = existing(call, item.path("choreItemId").asText());
        for (String field : new String[]{"startDate", "description", "isComplete", "accountPersonId"}) {
            if (item.hasNonNull(field)) {
                chore.set(field, item.get(field));
            }
        }
        chore.set("recurrence", item.get("recurrence"));
        bump(chore);
        // The reply is the item the app edited, under the id it sent (a chore made repeating here
        // answers its first day).
        return Reply.ok(occurrence(chore, start(chore)).put("choreItemId", item.path("choreItemId").asText()));
    }

    /** One day of a repeating chore: that day's description, owner and check mark. */
    private static Reply replace(Call call) {
        ObjectNode item = item(call);
        ObjectNode chore = existing(call, item.path("choreItemId").asText());
        LocalDate day = day(item);
        ObjectNode changed = Routes.JSON.createObjectNode();
        for (String field : new String[]{"description", "isComplete", "accountPersonId"}) {
            if (item.hasNonNull(field)) {
                changed.set(field, item.get(field));
            }
        }
        ObjectNode exceptions = exceptions(chore);
        ObjectNode before = (ObjectNode) exceptions.get(day.toString());
        if (before != null) {
            before.setAll(changed);
        } else {
            exceptions.set(day.toString(), changed);
        }
        bump(chore);
        return Reply.ok(occurrence(chore, day));
    }

    /** "This and following": the chore ends the day before, a new one with the sent fields starts. */
    private static Reply split(Call call) {
        ObjectNode item = item(call);
        Map<String, ObjectNode> chores = call.account().collection(CHORES);
        ObjectNode chore = existing(call, item.path("choreItemId").asText());
        LocalDate day = day(item);
        end(chores, chore, day);
        String id = UUID.randomUUID().toString();
        ObjectNode next = newChore(id, item);
        next.put("startDate", day.toString());
        next.put("isComplete", false);
        chores.put(id, next);
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.put("id", id);
        reply.put("day", day.toString());
        reply.set("title", next.get("description"));
        reply.put("isComplete", false);
        reply.set("memberID", next.get("accountPersonId"));
        reply.set("recurrence", next.get("recurrence"));
        reply.set("version", next.get("version"));
        return Reply.ok(reply);
    }

    /** Deleting "this and following" days of a repeating chore. */
    private static Reply truncate(Call call) {
        String id = call.json().path("choreItemId").asText();
        Map<String, ObjectNode> chores = call.account().collection(CHORES);
        ObjectNode chore = existing(call, id);
        end(chores, chore, id.equals(seriesId(id)) ? start(chore) : LocalDate.parse(id.substring(id.lastIndexOf('_') + 1), DAY_ID));
        return Reply.ok(Routes.JSON.createObjectNode());
    }

    private static Reply delete(Call call) {
        String id = seriesId(call.json().path("choreItemId").asText());
        if (call.account().collection(CHORES).remove(id) == null) {
            throw new Failure(404, "NotFoundException");
        }
        return Reply.ok(Routes.JSON.createObjectNode());
    }

    private static ObjectNode item(Call call) {
        JsonNode item = call.json().get("item");
        if (!(item instanceof ObjectNode) || !item.hasNonNull("startDate")) {
            throw new Failure(400, "BadRequestException");
        }
        return (ObjectNode) item;
    }

    private static ObjectNode newChore(String id, ObjectNode item) {
        ObjectNode chore = Routes.JSON.createObjectNode();
        chore.put("choreItemId", id);
        chore.put("startDate", day(item).toString());
        chore.put("description", item.path("description").asText(""));
        chore.put("isComplete", item.path("isComplete").asBoolean(false));
        chore.set("accountPersonId", item.get("accountPersonId"));
        chore.set("recurrence", item.get("recurrence"));
        chore.put("version", 1);
        return chore;
    }

    /** Ends the chore before the day; a chore left with no day is removed. */
    private static void end(Map<String, ObjectNode> chores, ObjectNode chore, LocalDate day) {
        if (!day.isAfter(start(chore)) || rule(chore) == null) {
            chores.remove(chore.path("choreItemId").asText());
            return;
        }
        ObjectNode end = Routes.JSON.createObjectNode();
        end.put("untilDate", day.minusDays(1).toString());
        rule(chore).set("end", end);
        ObjectNode exceptions = exceptions(chore);
        List<String> later = new ArrayList<>();
        exceptions.fieldNames().forEachRemaining(name -> {
            if (!LocalDate.parse(name).isBefore(day)) {
                later.add(name);
            }
        });
        exceptions.remove(later);
        bump(chore);
    }

    private static ObjectNode exceptions(ObjectNode chore) {
        JsonNode exceptions = chore.get("exceptions");
        return exceptions instanceof ObjectNode ? (ObjectNode) exceptions : chore.putObject("exceptions");
    }

    private static ObjectNode existing(Call call, String id) {
        ObjectNode chore = call.account().collection(CHORES).get(seriesId(id));
        if (chore == null) {
            throw new Failure(404, "NotFoundException");
        }
        return chore;
    }

    /** The day of the occurrence an item names: from its id, else its startDate. */
    private static LocalDate day(ObjectNode item) {
        String id = item.path("choreItemId").asText("");
        if (!id.equals(seriesId(id))) {
            return LocalDate.parse(id.substring(id.lastIndexOf('_') + 1), DAY_ID);
        }
        try {
            return LocalDate.parse(item.path("startDate").asText().substring(0, 10));
        } catch (RuntimeException e) {
            throw new Failure(400, "BadRequestException");
        }
    }

    private static String seriesId(String id) {
        int cut = id.lastIndexOf('_');
        return cut > 0 && id.length() - cut == 9 && id.substring(cut + 1).chars().allMatch(Character::isDigit) ? id.substring(0, cut) : id;
    }

    private static LocalDate start(ObjectNode chore) {
        return LocalDate.parse(chore.path("startDate").asText());
    }

    private static ObjectNode rule(ObjectNode chore) {
        JsonNode rules = chore.path("recurrence").path("rules");
        return rules.isArray() && rules.size() > 0 && rules.get(0) instanceof ObjectNode ? (ObjectNode) rules.get(0) : null;
    }

    private static void bump(ObjectNode chore) {
        chore.put("version", chore.path("version").asInt() + 1);
    }

    /** The chore as the app reads it on one of its days. */
    private static ObjectNode occurrence(ObjectNode chore, LocalDate day) {
        boolean repeats = rule(chore) != null;
        ObjectNode dto = Routes.JSON.createObjectNode();
        String id = chore.path("choreItemId").asText();
        dto.put("choreItemId", repeats ? id + "_" + day.format(DAY_ID) : id);
        dto.put("startDate", day.toString());
        dto.set("description", chore.get("description"));
        dto.put("isComplete", !repeats && chore.path("isComplete").asBoolean());
        dto.set("accountPersonId", chore.get("accountPersonId"));
        dto.set("recurrence", chore.get("recurrence"));
        dto.set("version", chore.get("version"));
        JsonNode changed = chore.path("exceptions").get(day.toString());
        if (changed instanceof ObjectNode) {
            dto.setAll((ObjectNode) changed);
        }
        return dto;
    }

    /** The days from..to the chore falls on: its start, or its rule's days up to its end. */
    static List<LocalDate> days(ObjectNode chore, LocalDate from, LocalDate to) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate start = start(chore);
        ObjectNode rule = rule(chore);
        if (rule == null) {
            if (!start.isBefore(from) && !start.isAfter(to)) {
                days.add(start);
            }
            return days;
        }
        int interval = Math.max(1, rule.path("interval").asInt(1));
        JsonNode end = rule.path("end");
        LocalDate until = end.hasNonNull("untilDate") ? LocalDate.parse(end.get("untilDate").asText().substring(0, 10)) : null;
        int count = end.path("count").asInt(0);
        List<DayOfWeek> byDay = new ArrayList<>();
        for (JsonNode code : rule.path("byDay")) {
            for (int i = 0; i < DAYS.length; i++) {
                if (code.asText().endsWith(DAYS[i])) {
                    byDay.add(DayOfWeek.of(i + 1));
                }
            }
        }
        String frequency = rule.path("frequency").asText("");
        int found = 0;
        for (LocalDate day = start; !day.isAfter(to) && (until == null || !day.isAfter(until)); day = day.plusDays(1)) {
            if (falls(frequency, interval, byDay, start, day)) {
                found++;
                if (count > 0 && found > count) {
                    break;
                }
                if (!day.isBefore(from)) {
                    days.add(day);
                }
            }
        }
        return days;
    }

    private static boolean falls(String frequency, int interval, List<DayOfWeek> byDay, LocalDate start, LocalDate day) {
        switch (frequency) {
            case "Daily":
                return ChronoUnit.DAYS.between(start, day) % interval == 0;
            case "Weekly":
                long weeks = ChronoUnit.WEEKS.between(start.minusDays(start.getDayOfWeek().getValue() - 1), day);
                return weeks % interval == 0 && (byDay.isEmpty() ? day.getDayOfWeek() == start.getDayOfWeek() : byDay.contains(day.getDayOfWeek()));
            case "Monthly":
                return day.getDayOfMonth() == start.getDayOfMonth() && ChronoUnit.MONTHS.between(start.withDayOfMonth(1), day.withDayOfMonth(1)) % interval == 0;
            case "Yearly":
                return day.getDayOfMonth() == start.getDayOfMonth() && day.getMonth() == start.getMonth() && (day.getYear() - start.getYear()) % interval == 0;
            default:
                return day.equals(start);
        }
    }
}
