/*
 * Dagger module that pulls in every binding of ProvidersModule through includes and declares none
 * of its own.
 */
package com.cyrazo.android.data.di;

@dagger.Module(includes = {com.cyrazo.android.data.di.ProvidersModule.class})
public final class HiltWrapper_ProvidersModule {
}
