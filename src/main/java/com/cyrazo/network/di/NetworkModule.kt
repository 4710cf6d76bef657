/*
 * Wires the network layer for Dagger. Stored domain preferences feed a DomainResolver. The
 * resolver supplies the Retrofit base URL and also goes, with the app context, into
 * HeadersInterceptor. That interceptor goes into HttpClientModule, whose client backs the Retrofit
 * from which each API interface here is created. Every binding is @Reusable, so Dagger may cache
 * and share an instance but does not promise a single one app-wide.
 */
package com.cyrazo.network.di

import android.content.Context
import com.cyrazo.network.api.AccountApi
import com.cyrazo.network.api.AuthApi
import com.cyrazo.network.api.CalendarApi
import com.cyrazo.network.api.ChoresApi
import com.cyrazo.network.api.ConfigApi
import com.cyrazo.network.api.FamilyApi
import com.cyrazo.network.api.MarketingApi
import com.cyrazo.network.api.ProductsApi
import com.cyrazo.network.api.RecipesApi
import com.cyrazo.network.api.SubscriptionApi
import com.cyrazo.network.okhttp.HeadersInterceptor
import com.cyrazo.network.okhttp.HttpClientModule
import com.cyrazo.network.okhttp.domain.DomainPreferences
import com.cyrazo.network.okhttp.domain.DomainResolver
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.hilt.android.qualifiers.ApplicationContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {
    /**
     * Retrofit.create returns a runtime proxy that turns the interface's annotated methods into
     * HTTP calls through the given Retrofit. The other API providers below follow the same
     * pattern.
     */
    @Provides @Reusable
    @JvmName("providesAuthApi\$network_release")
    internal fun providesAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides @Reusable
    @JvmName("providesRecipesApi\$network_release")
    internal fun providesRecipesApi(retrofit: Retrofit): RecipesApi = retrofit.create(RecipesApi::class.java)

    @Provides @Reusable
    @JvmName("providesCalendarApi\$network_release")
    internal fun providesCalendarApi(retrofit: Retrofit): CalendarApi = retrofit.create(CalendarApi::class.java)

    @Provides @Reusable
    @JvmName("providesConfigApi\$network_release")
    internal fun providesConfigApi(retrofit: Retrofit): ConfigApi = retrofit.create(ConfigApi::class.java)

    @Provides @Reusable
    @JvmName("providesAccountApi\$network_release")
    internal fun providesAccountApi(retrofit: Retrofit): AccountApi = retrofit.create(AccountApi::class.java)

    @Provides @Reusable
    @JvmName("providesChoresApi\$network_release")
    internal fun providesChoresApi(retrofit: Retrofit): ChoresApi = retrofit.create(ChoresApi::class.java)

    @Provides @Reusable
    @JvmName("providesFamilyApi\$network_release")
    internal fun providesFamilyApi(retrofit: Retrofit): FamilyApi = retrofit.create(FamilyApi::class.java)

    @Provides @Reusable
    @JvmName("providesSubscriptionApi\$network_release")
    internal fun providesSubscriptionApi(retrofit: Retrofit): SubscriptionApi = retrofit.create(SubscriptionApi::class.java)

    @Provides @Reusable
    @JvmName("provideMarketingApi\$network_release")
    internal fun provideMarketingApi(retrofit: Retrofit): MarketingApi = retrofit.create(MarketingApi::class.java)

    @Provides @Reusable
    @JvmName("provideProductsApi\$network_release")
    internal fun provideProductsApi(retrofit: Retrofit): ProductsApi = retrofit.create(ProductsApi::class.java)

    /**
     * Takes the application Context, not an Activity's, so keeping it in a long-lived interceptor
     * does not tie it to a screen's lifecycle.
     */
    @Provides @Reusable
    @JvmName("providesInterceptor\$network_release")
    internal fun providesInterceptor(@ApplicationContext context: Context, domainResolver: DomainResolver): HeadersInterceptor =
        HeadersInterceptor(context, domainResolver)

    /**
     * Wraps the headers interceptor in the holder whose getHttpClient() becomes Retrofit's client
     * in provideRetrofit.
     */
    @Provides @Reusable
    @JvmName("httpClientModule\$network_release")
    internal fun httpClientModule(headersInterceptor: HeadersInterceptor): HttpClientModule =
        HttpClientModule(headersInterceptor)

    @Provides @Reusable
    @JvmName("providesDomainPreferences\$network_release")
    internal fun providesDomainPreferences(@ApplicationContext context: Context): DomainPreferences =
        DomainPreferences(context)

    /**
     * The resolver is built over DomainPreferences, which is itself backed by the application
     * Context.
     */
    @Provides @Reusable
    @JvmName("providesDomainResolver\$network_release")
    internal fun providesDomainResolver(domainPreferences: DomainPreferences): DomainResolver =
            DomainResolver(domainPreferences)

    /**
     * baseUrl is read once, when this Retrofit is built, and Retrofit keeps it for the instance's
     * life. A domain change therefore only reaches calls made through a Retrofit built afterwards.
     * Retrofit.Builder.baseUrl throws IllegalArgumentException on an unparsable URL or a path not
     * ending in "/". Gson converts request and response bodies.
     */
    @Provides @Reusable
    @JvmName("provideRetrofit\$network_release")
    internal fun provideRetrofit(
        httpClientModule: HttpClientModule,
        domainResolver: DomainResolver
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(domainResolver.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClientModule.getHttpClient())
            .build()

    companion object {
        private const val DEBUG = "debug"
        private const val RELEASE = "release"
        private const val STAGING = "staging"
    }
}
