/*
 * Stand-in for the app's backend, written from the app's callers: what the loopback server holds,
 * in memory. Accounts (e-mail and password as given), sessions (random access and refresh tokens),
 * invitation tokens, and per account JSON documents by collection, as the app sent them.
 */
package localserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** Seconds an access token lives, as the auth reply tells the app. */
    public static final int EXPIRES_IN = 3600;

    /** One household: its sign-in, its account document and its collections. */
    public static final class Account {
        public final String id;
        public final String email;
        final String password;
        public final String personId;
        public final ObjectNode info;
        private final Map<String, Map<String, ObjectNode>> collections = new HashMap<>();

        Account(String email, String password, String personId, ObjectNode info) {
            this.id = UUID.randomUUID().toString().replace("-", "");
            this.email = email;
            this.password = password;
            this.personId = personId;
            this.info = info;
            info.put("accountId", id);
        }

        /** The documents of one collection by id, in the order they were stored. */
        public Map<String, ObjectNode> collection(String name) {
            return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }
    }

    static final class Session {
        final Account account;
        final String personId;
        final String refreshToken;
        String accessToken;
        long expiresAt;

        Session(Account account, String personId) {
            this.account = account;
            this.personId = personId;
            this.refreshToken = UUID.randomUUID().toString();
        }
    }

    static final class Invitation {
        final Account account;
        final String personId;
        final String email;
        boolean used;

        Invitation(Account account, String personId, String email) {
            this.account = account;
            this.personId = personId;
            this.email = email;
        }
    }

    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Session> byAccessToken = new HashMap<>();
    private final Map<String, Session> byRefreshToken = new HashMap<>();
    final Map<String, Invitation> invitations = new HashMap<>();
    /** Contact requests (feedback tickets) as the app sent them, oldest first. */
    final List<ObjectNode> contactRequests = new ArrayList<>();
    /** The country code the geolocation check finds the device in; empty when unknown. */
    String deviceCountry = "";

    /** Client versions below this one get olderClientStatus (ClientStatus.appStatus) and updateUrl. */
    int oldestSupportedClient;
    String olderClientStatus;
    String updateUrl;

    Account account(String accountId) {
        return accountsById.get(accountId);
    }

    Account accountByEmail(String email) {
        return email == null ? null : accountsByEmail.get(email.toLowerCase());
    }

    Account addAccount(String email, String password, String personId, ObjectNode info) {
        Account account = new Account(email, password, personId, info);
        accountsById.put(account.id, account);
        accountsByEmail.put(email.toLowerCase(), account);
        return account;
    }

    boolean passwordMatches(Account account, String password) {
        return account.password.equals(password);
    }

    /** A new session with a fresh access and refresh token. */
    Session signIn(Account account, String personId) {
        Session session = new Session(account, personId);
        byRefreshToken.put(session.refreshToken, session);
        newAccessToken(session);
        return session;
    }

    /** Replaces the session's access token; the old one stops working. */
    void newAccessToken(Session session) {
        if (session.accessToken != null) {
            byAccessToken.remove(session.accessToken);
        }
        session.accessToken = UUID.randomUUID().toString();
        session.expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
        byAccessToken.put(session.accessToken, session);
    }

    Session sessionForRefreshToken(String refreshToken) {
        return refreshToken == null ? null : byRefreshToken.get(refreshToken);
    }

    /** The account an unexpired access token opens, or null. */
    Account accountForToken(String accessToken) {
        Session session = accessToken == null ? null : byAccessToken.get(accessToken);
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return session.account;
    }

    void endSession(Session session) {
        byRefreshToken.remove(session.refreshToken);
        byAccessToken.remove(session.accessToken);
    }

    /** Lets every access token of the account run out, so the next call needs a reauth. */
    void expireAccessTokens(Account account) {
        for (Session session : byAccessToken.values()) {
            if (session.account == account) {
                session.expiresAt = 0;
            }
        }
    }
}
