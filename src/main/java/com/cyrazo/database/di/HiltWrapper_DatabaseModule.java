package com.cyrazo.database.di;

/**
 * Pulls DatabaseModule into the Hilt component graph without adding bindings of its own.
 */
@dagger.Module(includes = {com.cyrazo.database.di.DatabaseModule.class})
public final class HiltWrapper_DatabaseModule {
}
