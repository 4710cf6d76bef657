/*
 * Stand-in for the app's backend, written from the app's callers: the account jobs. Sign-up
 * (RestCaller.createAccount, read back by AccountFacade.createAccount), sign-in and reauth
 * (RestUtils.parseAuthentication, AuthApi), magic-link invitations, logout, the account document
 * (AccountApi, AccountInfo), its persons (FamilyApi, AccountPerson), client status (ClientStatus),
 * client configuration (ClientConfiguration, ClientConfigResponseDto) and subscriptions
 * (Subscription, SubscriptionDto).
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class AccountRoutes {

    /** Feature strings of ClientConfiguration.Feature and the Chores feature key. */
    static final List<String> FEATURES = Arrays.asList("MultipleReminders", "MobileMonthView", "Birthdays",
            "CalendarChangeNotifications", "ShoppingMode", "ShoppingModeTrial", "GoogleImport", "MobileRecipeBox",
            "Themes", "AdFree", "Generic", "CalendarSearch", "SmartAdd", "3DayView", "FilterByAttendee", "CopyEvent",
            "CalendarEventCreationNotification", "CalendarWidget", "Suppress30DayTeaser", "Chores");

    /** Features the app upsells (DualUpsell's list, and Themes, which unlocks every theme): paid only. */
    static final List<String> PAID_FEATURES = Arrays.asList("MultipleReminders", "MobileMonthView", "Birthdays",
            "CalendarChangeNotifications", "ShoppingMode", "Themes", "AdFree", "Generic", "CalendarSearch", "SmartAdd",
            "3DayView", "FilterByAttendee", "CalendarEventCreationNotification", "CalendarWidget", "Suppress30DayTeaser");

    /** The app's attendee colours (res/values/arrays.xml attendee_colors), by colour index, with names. */
    static final String[][] ATTENDEE_COLORS = {{"Gray", "#7A7A7A"}, {"Red", "#E53935"}, {"Blue", "#1E88E5"},
            {"Green", "#43A047"}, {"Orange", "#FB8C00"}, {"Purple", "#8E24AA"}, {"Teal", "#00897B"},
            {"Deep orange", "#F4511E"}, {"Indigo", "#3949AB"}, {"Lime", "#C0CA33"}, {"Brown", "#6D4C41"},
            {"Pink", "#D81B60"}, {"Blue gray", "#546E7A"}};

    static final String PERSONS = "person";
    static final String SUBSCRIPTIONS = "subscription";

    private AccountRoutes() {
    }

    static void register(Routes routes) {
        routes.add("POST", "api/ext/1708/account/", AccountRoutes::createAccount)
                .add("POST", "api/ext/1707/auth/", AccountRoutes::authenticate)
                .add("POST", "api/ext/1707/reauth/", AccountRoutes::reAuthenticate)
                .add("POST", "api/ext/2402/token/invitation/use", AccountRoutes::useInvitation)
                .add("POST", "api/ext/2310/{accountId}/auth/logout", AccountRoutes::logOut)
                .add("GET", "api/ext/2004/{accountId}/account/", call -> Reply.ok(call.account().info))
                .add("PUT", "api/ext/2004/{accountId}/account/", AccountRoutes::updateAccount)
                .add("GET", "api/ext/2004/{accountId}/account/person/", AccountRoutes::persons)
                .add("POST", "api/ext/2004/{accountId}/account/person/", AccountRoutes::createPerson)
                .add("PUT", "api/ext/2004/{accountId}/account/person/{personId}", AccountRoutes::updatePerson)
                .add("DELETE", "api/ext/2004/{accountId}/account/person/{personId}", AccountRoutes::deletePerson)
                .add("POST", "api/ext/1104/client/status/", AccountRoutes::clientStatus)
                .add("GET", "api/ext/2004/{accountId}/config/", AccountRoutes::config)
                .add("GET", "api/ext/2409/{accountId}/config/", AccountRoutes::config)
                .add("GET", "api/ext/1402/{accountId}/subscription/", AccountRoutes::subscriptions)
                .add("GET", "api/ext/2004/{accountId}/subscription/", AccountRoutes::subscriptions);
    }

    /**
     * CreateAccount: {password, account: {name, timezone, languageDesignator, regionDesignator,
     * adults: [{name, colorIndex, email}], cobrand}, anonymousId}. The signed headers are not checked.
     */
    private static Reply createAccount(Call call) {
        ObjectNode body = call.json();
        JsonNode sent = body.path("account");
        JsonNode adult = sent.path("adults").path(0);
        String email = adult.path("email").asText("").trim();
        String password = body.path("password").asText("");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()) {
            return Reply.error(400, "BadEmailException");
        }
        Store store = call.store();
        if (store.accountByEmail(email) != null) {
            return Reply.error(409, "DuplicateEmailException");
        }
        Store.Account account = newAccount(store, email, password, sent, (ObjectNode) adult);
        ObjectNode creator = account.collection(PERSONS).get(account.personId);
        ObjectNode reply = authReply(store.signIn(account, account.personId));
        ObjectNode replyAccount = account.info.deepCopy();
        replyAccount.putArray("adults").add(creator);
        reply.set("account", replyAccount);
        return Reply.ok(reply);
    }

    /** The account document from the sign-up's fields, and its first adult as the account creator. */
    static Store.Account newAccount(Store store, String email, String password, JsonNode sent, ObjectNode adult) {
        ObjectNode info = Routes.JSON.createObjectNode();
        for (String key : new String[]{"name", "timezone", "languageDesignator", "regionDesignator", "cobrand"}) {
            if (sent.hasNonNull(key)) {
                info.set(key, sent.get(key));
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        info.put("creationDate", format.format(new Date()));
        String personId = UUID.randomUUID().toString();
        Store.Account account = store.addAccount(email, password, personId, info);
        ObjectNode creator = adult.deepCopy();
        creator.put("accountPersonId", personId);
        creator.put("isAdult", true);
        creator.put("accountCreator", true);
        creator.put("version", 1);
        if (!creator.has("settings")) {
            // As the app's AccountPerson.getNewAccountPerson: device pushes and reminders on.
            ObjectNode settings = creator.putObject("settings");
            settings.putObject("calendarItemReminder").put("pushEnabled", true);
            settings.putObject("calendarItemNotification").put("pushEnabled", true);
        }
        account.collection(PERSONS).put(personId, creator);
        return account;
    }

    /** {username, password}; a wrong pair is a 401. */
    private static Reply authenticate(Call call) {
        ObjectNode body = call.json();
        Store store = call.store();
        Store.Account account = store.accountByEmail(body.path("username").asText(null));
        if (account == null || !store.passwordMatches(account, body.path("password").asText(""))) {
            return Reply.error(401, "InvalidCredentialsException");
        }
        return Reply.ok(authReply(store.signIn(account, account.personId)));
    }

    /** {refreshToken} gives the session a new access token; an unknown refresh token is a 401. */
    private static Reply reAuthenticate(Call call) {
        Store.Session session = call.store().sessionForRefreshToken(call.json().path("refreshToken").asText(null));
        if (session == null) {
            return Reply.error(401, "InvalidRefreshTokenException");
        }
        call.store().newAccessToken(session);
        return Reply.ok(authReply(session));
    }

    /** {token}: an invitation made when a person was added with an e-mail; used once. */
    private static Reply useInvitation(Call call) {
        Store.Invitation invitation = call.store().invitations.get(call.json().path("token").asText(""));
        if (invitation == null || invitation.used) {
            return Reply.error(401, "InvalidTokenException");
        }
        invitation.used = true;
        ObjectNode reply = authReply(call.store().signIn(invitation.account, invitation.personId));
        reply.put("email", invitation.email);
        return Reply.ok(reply);
    }

    /** {refreshToken}: ends that session of the account. */
    private static Reply logOut(Call call) {
        Store.Session session = call.store().sessionForRefreshToken(call.json().path("refreshToken").asText(null));
        if (session == null || !session.account.id.equals(call.path.get("accountId"))) {
            return Reply.error(401, "InvalidRefreshTokenException");
        }
        call.store().endSession(session);
        return Reply.ok(Routes.JSON.createObjectNode());
    }

    /** The fields RestUtils.parseAuthentication, ReAuthResponseDto and AuthenticationDto read. */
    private static ObjectNode authReply(Store.Session session) {
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.put("accountId", session.account.id);
        reply.put("accountPersonId", session.personId);
        reply.put("accessToken", session.accessToken);
        reply.put("expiresIn", Store.EXPIRES_IN);
        reply.put("refreshToken", session.refreshToken);
        return reply;
    }

    /** AccountInfoRequestDto or the whole AccountInfo: the fields sent replace the stored ones. */
    private static Reply updateAccount(Call call) {
        Store.Account account = call.account();
        ObjectNode body = call.json();
        body.remove("accountId");
        merge(account.info, body);
        return Reply.ok(account.info);
    }

    /**
     * The persons, each with the notifications it can get: a person with contact information (an
     * e-mail or a phone) can be sent calendar reminders (AccountPerson.notifiableFeatures).
     */
    private static Reply persons(Call call) {
        ArrayNode list = Routes.JSON.createArrayNode();
        for (ObjectNode person : call.account().collection(PERSONS).values()) {
            ObjectNode answer = person.deepCopy();
            boolean contact = !person.path("email").asText("").isEmpty() || !person.path("phoneNumberKey").asText("").isEmpty();
            if (contact && !answer.has("notifiableFeatures")) {
                answer.putArray("notifiableFeatures").add("calendarItemReminder");
            }
            list.add(answer);
        }
        return Reply.ok(list);
    }

    /** AddFamilyMemberRequestDto {name, email, colorIndex, inviteLinkChannel}. */
    private static Reply createPerson(Call call) {
        Store.Account account = call.account();
        ObjectNode person = call.json();
        String personId = UUID.randomUUID().toString();
        person.put("accountPersonId", personId);
        person.put("version", 1);
        account.collection(PERSONS).put(personId, person);
        invite(call.store(), account, person);
        return Reply.ok(person);
    }

    /** AccountPersonDto; the legacy client also creates a person this way, under its own id. */
    private static Reply updatePerson(Call call) {
        Store.Account account = call.account();
        String personId = call.path.get("personId");
        Map<String, ObjectNode> persons = account.collection(PERSONS);
        ObjectNode person = persons.get(personId);
        boolean created = person == null;
        if (created) {
            person = Routes.JSON.createObjectNode();
            persons.put(personId, person);
        }
        String emailBefore = person.path("email").asText("");
        merge(person, call.json());
        person.put("accountPersonId", personId);
        person.put("version", person.path("version").asLong(0) + 1);
        if (!person.path("email").asText("").equals(emailBefore)) {
            invite(call.store(), account, person);
        }
        return Reply.ok(person);
    }

    private static Reply deletePerson(Call call) {
        Store.Account account = call.account();
        ObjectNode removed = account.collection(PERSONS).remove(call.path.get("personId"));
        if (removed == null) {
            return Reply.error(404, "NotFoundException");
        }
        return Reply.ok(Routes.JSON.createObjectNode());
    }

    /** A person given an e-mail gets an invitation token, which the service would mail. */
    private static void invite(Store store, Store.Account account, ObjectNode person) {
        String email = person.path("email").asText("");
        if (!email.isEmpty()) {
            store.invitations.put(UUID.randomUUID().toString(),
                    new Store.Invitation(account, person.path("accountPersonId").asText(), email));
        }
    }

    /**
     * ClientStatus for the sent clientVersion: supported, unless LocalServer.retireClientsBelow
     * set a newer oldest supported version; then that status and the update link.
     */
    private static Reply clientStatus(Call call) {
        int clientVersion = call.json().path("clientVersion").asInt(0);
        Store store = call.store();
        ObjectNode reply = Routes.JSON.createObjectNode();
        if (clientVersion < store.oldestSupportedClient) {
            reply.put("appStatus", store.olderClientStatus);
            reply.put("updateUrl", store.updateUrl);
        } else {
            reply.put("appStatus", "supported");
        }
        reply.putObject("updateMessaging");
        return Reply.ok(reply);
    }

    /** The Today cards in the order the app shows them (their analytics card slots). */
    private static final String[] TODAY_CARDS = {"Welcome IUE", "Get Started IUE", "Swipe To Dismiss", "Happy Bday",
            "Bdays This week", "Calendar", "Dinner Tonight", "Shopping", "To Do", "Bdays Month", "Gold Upsell", "Advertising"};

    /**
     * "features" lists every feature the app knows; "featureKeys" those the account may use: the
     * free ones, and the paid ones while the account holds an active subscription; then the ad and
     * rating settings, the seasonal campaign and, in "feature.CoziToday", the order of Today's cards.
     */
    private static Reply config(Call call) {
        Store.Account account = call.account();
        boolean paid = false;
        for (ObjectNode subscription : account.collection(SUBSCRIPTIONS).values()) {
            paid |= "active".equals(subscription.path("subscriptionStatus").asText());
        }
        ObjectNode reply = Routes.JSON.createObjectNode();
        ArrayNode keys = reply.putArray("featureKeys");
        ArrayNode features = reply.putArray("features");
        for (String feature : FEATURES) {
            features.add(feature);
            if (paid || !PAID_FEATURES.contains(feature)) {
                keys.add(feature);
            }
        }
        // The service's ad settings (the app itself turns ads off for Gold) and when the app asks
        // for a rating: after two launches, again after 90 days for a fan, 30 for the others.
        reply.putObject("feature.Advertising").put("suppressAds", false).put("adXClicksPerUpsellDefault", 3);
        reply.putObject("feature.Growth").putObject("loveDialog").put("initialOpens", 2).put("fanDays", 90).put("riskDays", 30);
        reply.set("feature.Marketing", ListRoutes.marketing(call));
        // The curated packs: a category for each pack tag of the curated recipes the account is
        // offered (RecipeProvider keeps curated recipes only under the tags named here).
        ArrayNode packs = reply.putObject("feature.Meals").putObject("curated").putArray("recipes");
        Set<String> tags = new LinkedHashSet<>();
        for (ObjectNode recipe : account.collection(FoodRoutes.CURATED_RECIPES).values()) {
            recipe.path("tags").path("in-curated-pack").forEach(tag -> tags.add(tag.asText()));
        }
        for (String tag : tags) {
            packs.addObject().put("category", tag).put("tag", tag).put("urlKey", tag);
        }
        ArrayNode cards = reply.putObject("feature.CoziToday").putArray("cardOrder");
        for (String card : TODAY_CARDS) {
            cards.add(card);
        }
        // The app's look: its names, the drawer's editorial link (shown in the app's web view), no
        // images, and the member colours (the app's own attendee colours, by colour index).
        ObjectNode app = reply.putObject("app");
        app.putObject("strings").put("appNameShort", "Family Organizer").put("appNameLong", "Family Organizer").put("userFriendlyName", "Family Organizer");
        app.putObject("links").putObject("editorialNavItem").put("label", "Live simply")
                .put("url", "https://www.planner.example/live-simply").put("inApp", true);
        app.putObject("images");
        app.putObject("flags");
        ArrayNode colors = app.putObject("colors").putArray("attendeeList");
        for (String[] color : ATTENDEE_COLORS) {
            colors.addObject().put("name", color[0]).put("color", color[1]).put("text", "#FFFFFF").put("opacity", 1.0);
        }
        return Reply.ok(reply);
    }

    /** Subscription list: empty (unpaid) unless LocalServer.giveSubscription added one. */
    private static Reply subscriptions(Call call) {
        ArrayNode list = Routes.JSON.createArrayNode();
        list.addAll(call.account().collection(SUBSCRIPTIONS).values());
        return Reply.ok(list);
    }

    /** Copies the non-null fields of from into to. */
    static void merge(ObjectNode to, ObjectNode from) {
        for (Iterator<Map.Entry<String, JsonNode>> it = from.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            if (!field.getValue().isNull()) {
                to.set(field.getKey(), field.getValue());
            }
        }
    }
}
