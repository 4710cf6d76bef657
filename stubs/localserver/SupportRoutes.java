/*
 * Stand-in for the app's backend, written from the app's callers: the feedback form's contact
 * request (RatingAppService, a Zendesk ticket the service files) and the geolocation check
 * EULocationStatusProvider makes. Tickets are kept in the order they came; the geolocation answer
 * is the country the server was told the device's address is in (none: not in the EU).
 */
package localserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class SupportRoutes {

    /** ISO codes of the EU member states. */
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private SupportRoutes() {
    }

    static void register(Routes routes) {
        routes.add("POST", "api/ext/2110/zendesk/contact/", SupportRoutes::contact)
                .add("GET", "TestGeolocation", SupportRoutes::geolocation);
    }

    /** Files the ticket: it needs a requestor's e-mail and a comment; answers it with its id. */
    private static Reply contact(Call call) {
        ObjectNode sent = call.json();
        ObjectNode ticket = sent.path("ticket") instanceof ObjectNode ? (ObjectNode) sent.get("ticket") : null;
        if (ticket == null || ticket.path("requestor").path("email").asText().isEmpty()
                || ticket.path("comment").path("body").asText().isEmpty()) {
            throw new Failure(400, "BadRequestException");
        }
        Store store = call.store();
        ticket.put("id", store.contactRequests.size() + 1);
        store.contactRequests.add(sent);
        return Reply.ok(sent);
    }

    private static Reply geolocation(Call call) {
        String country = call.store().deviceCountry;
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.put("countryCode", country);
        reply.put("isEU", EU.contains(country));
        return Reply.ok(reply);
    }
}
