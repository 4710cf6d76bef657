// Stand-in for the Iterable Android SDK (com.iterable:iterableapi), which Maven Central does not
// serve: the settings IterableApi.initialize takes, of which the app sets the auth handler.
package com.iterable.iterableapi;

public class IterableConfig {

    final IterableAuthHandler authHandler;

    private IterableConfig(Builder builder) {
        authHandler = builder.authHandler;
    }

    public static class Builder {
        private IterableAuthHandler authHandler;

        public Builder setAuthHandler(IterableAuthHandler authHandler) {
            this.authHandler = authHandler;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
