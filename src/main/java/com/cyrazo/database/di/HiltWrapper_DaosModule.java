package com.cyrazo.database.di;

/**
 * Pulls DaosModule into the Hilt component graph without adding bindings of its own.
 */
@dagger.Module(includes = {com.cyrazo.database.di.DaosModule.class})
public final class HiltWrapper_DaosModule {
}
