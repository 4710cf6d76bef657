/*
 * Builds the data layer by hand, calling each module factory in the order its dependencies need.
 * Domain preferences feed the resolver, the resolver and context feed the interceptor, the
 * interceptor feeds the HTTP client, and the client plus the resolver make Retrofit. Retrofit then
 * yields the auth, family, calendar and config APIs, while one DAO and one Gson back the local
 * sources. One AuthRepositoryImpl serves both the family and the config repositories, so the
 * credentials signIn stores are the session all their calls use.
 */
package com.cyrazo.data.repository

import android.content.Context
import com.cyrazo.analytics.di.`AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory`
import com.cyrazo.analytics.libs.FirebaseAnalyticsApi
import com.cyrazo.data.di.DispatcherModule_ProvidesIoDispatcherFactory
import com.cyrazo.data.di.RepositoriesModule
import com.cyrazo.data.di.`RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory`
import com.cyrazo.data.di.`RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory`
import com.cyrazo.data.di.`RepositoriesModule_ProvidesGson$data_releaseFactory`
import com.cyrazo.data.di.`RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory`
import com.cyrazo.data.di.`RepositoriesModule_ProvidesTransactionCache$data_releaseFactory`
import com.cyrazo.data.model.Credentials
import com.cyrazo.data.repository.auth.AuthLocalDataSource
import com.cyrazo.data.repository.auth.AuthRepositoryImpl
import com.cyrazo.data.repository.config.ClientConfigRepositoryImpl
import com.cyrazo.data.repository.config.local.ClientConfigLocalDataSourceImpl
import com.cyrazo.data.repository.config.remote.ClientConfigRemoteDataSourceImpl
import com.cyrazo.data.repository.family.FamilyRepositoryImpl
import com.cyrazo.data.repository.family.local.FamilyLocalDataSourceImpl
import com.cyrazo.database.di.DaosModule_ProvidesRestRowDaoFactory
import com.cyrazo.network.di.NetworkModule
import com.cyrazo.network.di.`NetworkModule_HttpClientModule$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvideRetrofit$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvidesAuthApi$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvidesCalendarApi$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvidesConfigApi$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvidesDomainPreferences$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvidesDomainResolver$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvidesFamilyApi$network_releaseFactory`
import com.cyrazo.network.di.`NetworkModule_ProvidesInterceptor$network_releaseFactory`
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import localserver.LocalServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The repositories wired as DaggerCoziApplication_HiltComponents_SingletonC wires them, through the
 * modules' factories (the component itself is not in the build yet).
 */
class DataGraph(private val context: DataTestApplication) {
    private val networkModule = NetworkModule()
    private val repositoriesModule = RepositoriesModule()
    /**
     * One IO dispatcher is handed to every remote source and repository.
     */
    private val io = DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher()

    /**
     * Property initializers run top to bottom, so the two module fields above must stay declared
     * before this block.
     */
    private val retrofit = run {
        // The domain in these preferences decides which server every call reaches. Tests set it
        // with pointApp before building the graph.
        val domainPreferences = `NetworkModule_ProvidesDomainPreferences$network_releaseFactory`
            .`providesDomainPreferences$network_release`(networkModule, context)
        val domainResolver = `NetworkModule_ProvidesDomainResolver$network_releaseFactory`
            .`providesDomainResolver$network_release`(networkModule, domainPreferences)
        // The same resolver instance goes to the interceptor here and to Retrofit below.
        val interceptor = `NetworkModule_ProvidesInterceptor$network_releaseFactory`
            .`providesInterceptor$network_release`(networkModule, context, domainResolver)
        val httpClient = `NetworkModule_HttpClientModule$network_releaseFactory`
            .`httpClientModule$network_release`(networkModule, interceptor)
        `NetworkModule_ProvideRetrofit$network_releaseFactory`
            .`provideRetrofit$network_release`(networkModule, httpClient, domainResolver)
    }

    /**
     * The DAO sits on the application's single lazily created database and is shared by the family
     * and config local sources.
     */
    private val restRowDao = DaosModule_ProvidesRestRowDaoFactory.providesRestRowDao(context.database)

    /**
     * One Gson instance serves both local data sources.
     */
    private val gson = `RepositoriesModule_ProvidesGson$data_releaseFactory`.`providesGson$data_release`(repositoriesModule)

    /**
     * Public so tests can read the stored token. signIn writes the credentials here, and the
     * renewal test reads the new token back from here.
     */
    val authLocalDataSource: AuthLocalDataSource =
        `RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory`.`providesAuthLocalDataSource$data_release`(
            repositoriesModule,
            `RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory`
                .`providesSecurePreferences$data_release`(repositoriesModule, context),
            `RepositoriesModule_ProvidesTransactionCache$data_releaseFactory`
                .`providesTransactionCache$data_release`(repositoriesModule, context),
        )

    /**
     * Kept as one private instance and passed to both the family and config repositories, so they
     * use the same session.
     */
    private val authRepository = AuthRepositoryImpl(
        `RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory`.`providesAuthRemoteDataSource$data_release`(
            repositoriesModule,
            `NetworkModule_ProvidesAuthApi$network_releaseFactory`.`providesAuthApi$network_release`(networkModule, retrofit),
            io,
        ),
        authLocalDataSource,
        FirebaseAnalyticsApi(firebaseAnalytics(context)),
        io,
    )

    val familyRepository = FamilyRepositoryImpl(
        authRepository,
        `NetworkModule_ProvidesFamilyApi$network_releaseFactory`.`providesFamilyApi$network_release`(networkModule, retrofit),
        FamilyLocalDataSourceImpl(gson, restRowDao),
        io,
    )

    /**
     * Exposed without a repository around it, so tests call the endpoints and inspect the Retrofit
     * responses directly.
     */
    val calendarApi = `NetworkModule_ProvidesCalendarApi$network_releaseFactory`.`providesCalendarApi$network_release`(networkModule, retrofit)

    /**
     * Configuration comes through a local source over the shared DAO and a remote source that
     * takes its session from the auth repository.
     */
    val clientConfigRepository = ClientConfigRepositoryImpl(
        ClientConfigLocalDataSourceImpl(restRowDao, gson),
        ClientConfigRemoteDataSourceImpl(
            `NetworkModule_ProvidesConfigApi$network_releaseFactory`.`providesConfigApi$network_release`(networkModule, retrofit),
            authRepository,
            io,
        ),
    )

    /** Signs in on the server as RestCaller.authenticate does and keeps the session as the app does. */
    fun signIn(server: LocalServer, email: String, password: String) {
        val body = JSONObject().put("username", email).put("password", password).toString()
        // A plain OkHttpClient posts straight to the server's auth path, without the interceptor
        // the Retrofit calls go through.
        val request = Request.Builder().url(server.baseUrl() + "api/ext/1707/auth/")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // execute blocks and use closes the response. A field missing from the reply makes
        // getString or getInt throw, so the test fails at sign-in.
        val auth = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        // Everything later repository calls need is stored at once: the account and person ids,
        // the access token, and the refresh token with its expiry.
        authLocalDataSource.storeCredentials(
            Credentials(
                username = email,
                accountId = auth.getString("accountId"),
                accountPersonId = auth.getString("accountPersonId"),
                authToken = auth.getString("accessToken"),
                expiresIn = auth.getInt("expiresIn"),
                refreshToken = auth.getString("refreshToken"),
            )
        )
    }

    private companion object {
        /**
         * The default FirebaseApp may be initialized only once per process. The apps-list check
         * keeps a second graph, or a later test in the same process, from initializing it again,
         * which would throw.
         */
        fun firebaseAnalytics(context: Context) = run {
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(
                    context,
                    FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build()
                )
            }
            // The analytics provider reads the default FirebaseApp, which is why the check above
            // runs first.
            `AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory`.`providesFirebaseAnalytics$analytics_release`()
        }
    }
}
