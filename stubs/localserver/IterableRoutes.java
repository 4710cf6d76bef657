/*
 * Stand-in for the app's backend, written from the app's callers: the messaging SDK's JWT
 * (RestCaller.PATH_ITERABLE, fetched by IterableHelper's auth handler). The service signs a JWT
 * for a member of the signed-in account (HS256, with a key of its own), naming the member as the
 * SDK's user and running out after a day.
 */
package localserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class IterableRoutes {

    /** Seconds a JWT lives. */
    private static final long EXPIRES_IN = 24 * 60 * 60;
    private static final byte[] SIGNING_KEY = new SecureRandom().generateSeed(32);

    private IterableRoutes() {
    }

    static void register(Routes routes) {
        routes.add("GET", "api/ext/2307/{accountId}/iterable/{userId}/token", IterableRoutes::token);
    }

    /** A JWT for the account's member the path names; 404 for anyone else. */
    private static Reply token(Call call) throws IOException {
        String userId = call.path.get("userId");
        if (!call.account().collection(AccountRoutes.PERSONS).containsKey(userId)) {
            throw new Failure(404, "NotFoundException");
        }
        Instant now = Instant.now();
        Instant expiresAt = now.plusSeconds(EXPIRES_IN);
        ObjectNode header = Routes.JSON.createObjectNode().put("alg", "HS256").put("typ", "JWT");
        ObjectNode claims = Routes.JSON.createObjectNode().put("userId", userId)
                .put("iat", now.getEpochSecond()).put("exp", expiresAt.getEpochSecond());
        String signed = base64(Routes.JSON.writeValueAsBytes(header)) + "." + base64(Routes.JSON.writeValueAsBytes(claims));
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.put("token", signed + "." + base64(sign(signed)));
        reply.put("expiresAt", expiresAt.toString());
        return Reply.ok(reply);
    }

    private static byte[] sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
            return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
