/*
 * Provides Singleton-scoped objects that the repositories share: a SecurePreferences over a
 * private SharedPreferences file, the TransactionCache, and the auth local and remote data sources
 * built from them, plus a Gson, a Calendar and the model's UUID generator. The auth local source
 * needs both the preferences store and the cache, so Dagger resolves those first.
 */
package com.cyrazo.data.di

import android.content.Context
import com.cyrazo.android.util.SecurePreferences
import com.cyrazo.data.model.Model
import com.cyrazo.data.repository.auth.AuthLocalDataSource
import com.cyrazo.data.repository.auth.AuthRemoteDataSource
import com.cyrazo.data.repository.cache.TransactionCache
import com.cyrazo.network.api.AuthApi
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The session store, the transaction cache and the helpers the repositories share.
 */
@Module
class RepositoriesModule {
    /**
     * The same store (file and key) the legacy AccountFacade keeps the signed-in session in.
     */
    @Provides
    @Singleton
    @JvmName("providesSecurePreferences\$data_release")
    internal fun providesSecurePreferences(@ApplicationContext context: Context): SecurePreferences =
        SecurePreferences(
            context,
            context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE),
            SECURE_KEY,
            true
        )

    /**
     * The cache is obtained through getInstance with the application context rather than
     * constructed.
     */
    @Provides
    @Singleton
    @JvmName("providesTransactionCache\$data_release")
    internal fun providesTransactionCache(@ApplicationContext context: Context): TransactionCache =
        TransactionCache.getInstance(context)

    /**
     * Both arguments are the Singleton bindings above, so this source shares the same preferences
     * store and cache as any other user of them.
     */
    @Provides
    @Singleton
    @JvmName("providesAuthLocalDataSource\$data_release")
    internal fun providesAuthLocalDataSource(
        securePreferences: SecurePreferences,
        transactionCache: TransactionCache
    ): AuthLocalDataSource = AuthLocalDataSource(securePreferences, transactionCache)

    @Provides
    @Singleton
    @JvmName("providesAuthRemoteDataSource\$data_release")
    internal fun providesAuthRemoteDataSource(authApi: AuthApi, dispatcher: CoroutineDispatcher): AuthRemoteDataSource =
        AuthRemoteDataSource(authApi, dispatcher)

    /**
     * Gson is built with default settings and shared as one instance.
     */
    @Provides
    @Singleton
    @JvmName("providesGson\$data_release")
    internal fun providesGson(): Gson = Gson()

    /**
     * Calendar.getInstance reads the default time zone, locale and current moment when this is
     * created; the scope then hands that same object to every injection.
     */
    @Provides
    @Singleton
    @JvmName("providesCalendar\$data_release")
    internal fun providesCalendar(): Calendar = Calendar.getInstance()

    /**
     * Reuses the UUID_GENERATOR kept on Model instead of creating a new generator.
     */
    @Provides
    @Singleton
    @JvmName("providesUuidGenerator\$data_release")
    internal fun providesUuidGenerator(): Model.UUIDGenerator = Model.UUID_GENERATOR

    companion object {
        /**
         * Name of the SharedPreferences file, opened in MODE_PRIVATE so only this app can read it.
         */
        private const val ACCOUNT_PREFS = "account_prefs_secure"
        private const val SECURE_KEY = "SECURE_PREFERENCES_KEY_PLACEHOLDER"
    }
}
