/*
 * Stand-in for the app's backend, written from the app's callers (RestCaller's paths and the
 * Retrofit APIs in com.cyrazo.network.api). Tests and the start command run it on a loopback port;
 * pointApp sets the app's own server overrides to it. It keeps what the app sends in memory and
 * answers from that. Each part registers its routes from a file of its own (a register(Routes) like
 * AccountRoutes', called below) and keeps its documents in Store.Account.collection(name).
 */
package localserver;

import android.content.Context;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import localserver.Routes.Failure;
import localserver.Routes.Reply;

public final class LocalServer {

    /** The preference file RestCaller and DomainPreferences read their server overrides from. */
    private static final String PREFERENCE_FILE = "com.cyrazo.android.data.rest.RestCaller";

    private final Store store = new Store();
    private final Routes routes = new Routes();
    private final HttpServer server;

    private LocalServer() throws IOException {
        AccountRoutes.register(routes);
        ListRoutes.register(routes);
        ChoreRoutes.register(routes);
        FoodRoutes.register(routes);
        NotificationRoutes.register(routes);
        CalendarRoutes.register(routes);
        SyncRoutes.register(routes);
        SupportRoutes.register(routes);
        IterableRoutes.register(routes);
        PhotoRoutes.register(routes);
        DinnerTonightRoutes.register(routes);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a new, empty server on an ephemeral loopback port. */
    public static LocalServer start() throws IOException {
        LocalServer localServer = new LocalServer();
        localServer.server.start();
        return localServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Like http://127.0.0.1:PORT/ (RestCaller's paths have no leading slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points both of the app's HTTP stacks at this server, through the app's own preferences. */
    public void pointApp(Context context) {
        context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putString("servicesOverride", baseUrl())
                .putString("secureServicesOverride", baseUrl())
                .putString("subscriptionServicesOverride", baseUrl())
                .putString("photoUploadOverride", baseUrl())
                .commit();
    }

    /** For a test's own call: an account as the sign-up makes it, with one adult; returns its id. */
    public String createAccount(String email, String password, String name) {
        synchronized (store) {
            if (store.accountByEmail(email) != null) {
                throw new IllegalArgumentException("an account has " + email);
            }
            ObjectNode fields = Routes.JSON.createObjectNode().put("name", name);
            ObjectNode adult = Routes.JSON.createObjectNode().put("name", name).put("colorIndex", 0).put("email", email);
            return AccountRoutes.newAccount(store, email, password, fields, adult).id;
        }
    }

    /** For a test's own call: an active subscription for the account, e.g. entitlement "cozi_gold". */
    public void giveSubscription(String accountId, String entitlementId, String product) {
        synchronized (store) {
            ObjectNode subscription = Routes.JSON.createObjectNode();
            String id = UUID.randomUUID().toString();
            subscription.put("subscriptionId", id);
            subscription.put("subscriptionProduct", product);
            subscription.put("entitlementId", entitlementId);
            subscription.put("subscriptionStatus", "active");
            subscription.put("statusPendingConfirmation", false);
            existing(accountId).collection(AccountRoutes.SUBSCRIPTIONS).put(id, subscription);
        }
    }

    /** For a test's own call: a recipe the service curates for the account, in the curated pack [pack]. */
    public void addCuratedRecipe(String accountId, String name, String pack) {
        synchronized (store) {
            ObjectNode recipe = Routes.JSON.createObjectNode().put("name", name).put("curated", true);
            String id = UUID.randomUUID().toString();
            recipe.put("recipeId", id).put("recipeBoxId", id);
            recipe.putObject("tags").putArray("in-curated-pack").add(pack);
            existing(accountId).collection(FoodRoutes.CURATED_RECIPES).put(id, recipe);
        }
    }

    /** The contact requests (feedback tickets) the app sent, oldest first, as sent. */
    public List<ObjectNode> contactRequests() {
        synchronized (store) {
            return new ArrayList<>(store.contactRequests);
        }
    }

    /** For a test's own call: the country the geolocation check finds this device in, e.g. "DE". */
    public void setDeviceCountry(String countryCode) {
        synchronized (store) {
            store.deviceCountry = countryCode;
        }
    }

    /** The invitation token the service would mail to the person added with this e-mail, or null. */
    public String invitationToken(String accountId, String email) {
        synchronized (store) {
            for (Map.Entry<String, Store.Invitation> entry : store.invitations.entrySet()) {
                Store.Invitation invitation = entry.getValue();
                if (invitation.account.id.equals(accountId) && invitation.email.equals(email) && !invitation.used) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /**
     * For a test's own call: clients older than version are told appStatus (e.g. "criticalUpdate",
     * "unsupported") and where to get the update.
     */
    public void retireClientsBelow(int version, String appStatus, String updateUrl) {
        synchronized (store) {
            store.oldestSupportedClient = version;
            store.olderClientStatus = appStatus;
            store.updateUrl = updateUrl;
        }
    }

    /** Lets the account's access tokens run out: its next call gets a 401 until it reauthenticates. */
    public void expireAccessTokens(String accountId) {
        synchronized (store) {
            store.expireAccessTokens(existing(accountId));
        }
    }

    private Store.Account existing(String accountId) {
        Store.Account account = store.account(accountId);
        if (account == null) {
            throw new IllegalArgumentException("no account " + accountId);
        }
        return account;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<>();
            synchronized (store) {
                Routes.Handler handler = routes.find(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), params);
                if (handler == null) {
                    reply = Reply.error(404, "NotFoundException");
                } else {
                    reply = handler.handle(new Routes.Call(exchange.getRequestMethod(), params,
                            Routes.query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), body, store));
                }
            }
        } catch (Failure failure) {
            reply = failure.reply;
        } catch (RuntimeException e) {
            reply = Reply.error(500, e.toString());
        }
        send(exchange, reply);
    }

    /** Sends the reply; a GET's body carries an ETag, and a matching If-None-Match gets a 304. */
    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        boolean image = reply.body != null && reply.body.isBinary();
        byte[] bytes = reply.body == null ? new byte[0] : image ? reply.body.binaryValue() : Routes.JSON.writeValueAsBytes(reply.body);
        int status = reply.status;
        if ("GET".equals(exchange.getRequestMethod()) && status == 200) {
            String etag = etag(bytes);
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                status = 304;
                bytes = new byte[0];
            }
        }
        if (bytes.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", image ? "application/octet-stream" : "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String etag(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            return "\"" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
