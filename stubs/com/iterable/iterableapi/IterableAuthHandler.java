// Stand-in for the Iterable Android SDK (com.iterable:iterableapi), which Maven Central does not
// serve: the app's source of JWTs for the signed-in user. The SDK asks for one on a background
// thread when a user is set, and reports whether it could use it.
package com.iterable.iterableapi;

public interface IterableAuthHandler {
    /** A JWT for the current user, or null when there is none. */
    String onAuthTokenRequested();

    void onTokenRegistrationSuccessful(String authToken);

    void onTokenRegistrationFailed(Throwable object);
}
