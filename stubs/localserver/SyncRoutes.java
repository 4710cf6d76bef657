/*
 * Stand-in for the app's backend, written from the app's callers: what the legacy sync loads besides
 * the data of the areas (RestCaller's theme and subscription-product paths, SubscriptionApi's product
 * list) and the subscription events and purchase reports it sends. Themes and products are the
 * service's catalogue; events and reports are kept per account. Nothing here makes an account paid:
 * only LocalServer.giveSubscription does.
 */
package localserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

import localserver.Routes.Call;
import localserver.Routes.Reply;

final class SyncRoutes {

    /** Theme name, its user-facing name, its title-bar colour; the first is free, the rest need the Themes feature. */
    private static final String[][] THEMES = {
            {"default", "Classic", "#2E7D8C"}, {"berry", "Berry", "#8E2C5A"}, {"forest", "Forest", "#2E6B3A"}};

    private SyncRoutes() {
    }

    static void register(Routes routes) {
        routes.add("GET", "api/ext/1405/{accountId}/theme/", SyncRoutes::themes)
                .add("GET", "api/ext/1402/{accountId}/subscription/product/", SyncRoutes::products)
                .add("GET", "api/ext/2004/{accountId}/subscription/product/", SyncRoutes::products)
                .add("POST", "api/ext/1402/{accountId}/subscription-event/", call -> keep(call, "subscriptionEvents"))
                .add("POST", "api/int/1112/{accountId}/subscription/", call -> keep(call, "purchaseReports"));
    }

    private static Reply themes(Call call) {
        call.account();
        ObjectNode reply = Routes.JSON.createObjectNode();
        ArrayNode themes = reply.putArray("themes");
        for (int i = 0; i < THEMES.length; i++) {
            ObjectNode theme = themes.addObject().put("name", THEMES[i][0]).put("feature", i == 0 ? "" : "Themes");
            ObjectNode app = theme.putObject("assets").putObject("app");
            app.putObject("strings").put("userFriendlyName", THEMES[i][1]);
            app.putObject("colors").put("titleBar", THEMES[i][2]);
        }
        return Reply.ok(reply);
    }

    /** The one product on offer: the paid entitlement with the paid features of the configuration. */
    private static Reply products(Call call) {
        call.account();
        ObjectNode reply = Routes.JSON.createObjectNode();
        ObjectNode product = reply.putArray("products").addObject()
                .put("productName", "cozi_gold_google_yearly").put("providerName", "google")
                .put("entitlementId", "cozi_gold").put("description", "All features, no ads")
                .put("trialDays", 0).put("displayPrice", "").put("baseAmount", 0.0);
        ArrayNode features = product.putArray("features");
        AccountRoutes.PAID_FEATURES.forEach(features::add);
        product.putObject("attributes");
        reply.put("premiumBundleId", "cozi_gold").put("offeringUrl", "").put("termsOfUseUrl", "");
        reply.putObject("couponData").put("queryStringParam", "coupon").put("validText", "")
                .put("invalidText", "").putObject("coupons");
        return Reply.ok(reply);
    }

    /** Keeps what the app reports (an upsell event, a store purchase to confirm) and answers it with its id. */
    private static Reply keep(Call call, String collection) {
        ObjectNode sent = call.json();
        String id = UUID.randomUUID().toString();
        sent.put("id", id);
        call.account().collection(collection).put(id, sent);
        return Reply.ok(sent);
    }
}
