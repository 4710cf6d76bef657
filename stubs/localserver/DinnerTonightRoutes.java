/*
 * Stand-in for the app's backend, written from the app's callers: the "Dinner tonight" recipe feed
 * RestCaller.getData(DINNER_TONIGHT) reads (a JSON object: name, description, ingredients[],
 * preparation[], photoUrl, photoCredit, url, logoUrl, as com.cyrazo.data.model.DinnerTonight parses
 * it). The feed's publisher PUTs the day's recipe; the GET answers it, or 204 (no data) while none
 * has been published.
 */
package localserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import localserver.Routes.Call;
import localserver.Routes.Reply;

final class DinnerTonightRoutes {

    static final String FEED = "feeds/recipes/dinnertonight.json";

    /** The day's recipe as published; null while none is. */
    private ObjectNode recipe;

    private DinnerTonightRoutes() {
    }

    static void register(Routes routes) {
        DinnerTonightRoutes feed = new DinnerTonightRoutes();
        routes.add("GET", FEED, feed::get)
                .add("PUT", FEED, feed::publish);
    }

    private Reply get(Call call) {
        return recipe == null ? new Reply(204, null) : Reply.ok(recipe);
    }

    private Reply publish(Call call) {
        recipe = call.json();
        return Reply.ok(recipe);
    }
}
