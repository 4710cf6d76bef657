package com.cyrazo.android.data

import android.app.Activity
import android.content.Context
import com.cyrazo.android.data.rest.ResponseStatus
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.data.analytics.SegmentAnalyticsImpl
import com.cyrazo.data.model.CreateAccount
import com.cyrazo.data.model.Credentials
import com.cyrazo.data.model.UpdateError
import com.cyrazo.data.repository.cache.TransactionCache
import com.cyrazo.android.util.SecurePreferences
import com.iterable.iterableapi.IterableApi

interface IAccountFacade {
    /**
     * Propagates any failure from the REST call or credential handling to the caller instead of
     * returning a failed status.
     */
    @Throws(java.io.IOException::class)
    fun authenticate(context: Context,
                     restCaller: RestCaller,
                     username: String,
                     password: String): Credentials

    fun getTransactionCache(context: Context): TransactionCache
    fun getAccountFacadeSecurePreferences(context: Context): SecurePreferences
    fun removePasswordAndAuth(context: Context)

    /**
     * Returns true only when re-authentication succeeded, so the caller can decide whether to
     * retry the request for the given uri.
     */
    fun reAuthenticate(context: Context,uri: String): Boolean

    /**
     * When removeUsername is false the stored username is kept, so sign-in can be prefilled
     * afterwards.
     */
    fun destroyCredentials(context: Context, removeUsername: Boolean)

    // \return Credentials if success, null if failure
    fun getCredentials(context: Context): Credentials?

    fun getLoggedInUserId(context: Context): String?

    fun getHouseHolderAccountId(context: Context): String?

    fun clearSignup(context: Context)
    /**
     * Magic-link users may have no stored password, so password-based re-authentication cannot be
     * assumed for them.
     */
    fun isMagicLinkUser(context: Context): Boolean

    fun getSignupError(context: Context): UpdateError?
    fun createAccount(context: Context, restCaller: RestCaller, signup: CreateAccount): ResponseStatus
    /**
     * Asynchronous variant; any failure is read back later through getSignupError rather than
     * returned.
     */
    fun createAccountAsynch(context: Context, signup: CreateAccount)
    fun getUserName(context: Context): String?
    fun getPassword(context: Context): String?
    fun getIterableApiInstance(): IterableApi
    fun getSegmentInstance(context: Context): SegmentAnalyticsImpl
    fun hasSignedIn(context: Context): Boolean
    fun resetIterableAndSegment(context: Context)
    /**
     * The variants differ in whether they navigate away after signing out; both take
     * removeUsername with the same meaning as destroyCredentials.
     */
    fun performSignOut(activity: Activity, restCaller: RestCaller, removeUsername: Boolean)
    fun performSignOutWithOutNavigation(activity: Activity, restCaller: RestCaller, removeUsername: Boolean)
    fun clearNonCredentialUserData(activity: Activity, restCaller: RestCaller)
}
