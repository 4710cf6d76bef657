/*
 * Reads and writes the signed-in user's credentials as separate string entries in
 * SecurePreferences and rebuilds them into a Credentials object. storeCredentials writes them,
 * first clearing the transaction cache when the account changes. getCredentials and the
 * single-value getters read them back, with empty-string, zero or false defaults.
 * destroyCredentials and removeMagicLink delete them.
 */
package com.cyrazo.data.repository.auth

import com.cyrazo.data.model.Credentials
import com.cyrazo.data.repository.cache.TransactionCache
import com.cyrazo.data.util.LogUtils
import com.cyrazo.android.util.SecurePreferences
import javax.inject.Inject

class AuthLocalDataSource @Inject constructor(
    private val securePreferences: SecurePreferences,
    private val transactionCache: TransactionCache
) {

    /**
     * Needs an account id plus a token under either the current key or the older key, and the
     * current key wins when both exist. The older-key branch fills only username, account id,
     * token and the magic-link flag, leaving the other fields at their defaults. Without an
     * account id the result is null.
     */
    fun getCredentials(): Credentials? {
        val accountId = securePreferences.getString(HOUSE_HOLDER_ACCOUNT_ID)
        val accessToken = securePreferences.getString(AUTH_TOKEN)
        val deprecatedAccessToken = securePreferences.getString(OLD_AUTH_TOKEN)
        return when {
            accessToken != null && accountId != null -> Credentials(
                getUsername(),
                accountId,
                getAccountPersonId(),
                accessToken,
                getExpiresIn(),
                getRefreshToken(),
                isMagicLinkUser()
            ).also {
                LogUtils.d(LOG_TAG, "use non-deprecated credentials")
            }

            deprecatedAccessToken != null && accountId != null -> Credentials(
                username = getUsername(),
                accountId = accountId,
                authToken = deprecatedAccessToken,
                isMagicLinkUser = isMagicLinkUser()
            ).also {
                LogUtils.d(LOG_TAG, "use deprecated credentials")
            }

            else -> null.also {
                LogUtils.d(LOG_TAG, "use null credentials")
            }
        }

    }

    fun getRefreshToken(): String {
        return securePreferences.getString(REFRESH_TOKEN) ?: ""
    }

    fun getAuthToken(): String {
        return securePreferences.getString(AUTH_TOKEN) ?: ""
    }

    fun getAccountId(): String {
        return securePreferences.getString(HOUSE_HOLDER_ACCOUNT_ID) ?: ""
    }

    /**
     * A missing value gives 0, and a stored value that fails toInt, such as "abc" or a number
     * beyond Int range, is caught and also gives 0.
     */
    fun getExpiresIn() = try {
        securePreferences.getString(EXPIRES_IN_TOKEN)?.toInt() ?: 0
    } catch (e: Exception) {
        0
    }

    fun getAccountPersonId(): String {
        return securePreferences.getString(LOGGED_IN_ACCOUNT_ID) ?: ""
    }

    fun getUsername(): String {
        return securePreferences.getString(USERNAME) ?: ""
    }

    /**
     * Only the exact strings "true" and "false" parse, so anything else, including "TRUE" or a
     * missing entry, yields false.
     */
    fun isMagicLinkUser(): Boolean {
        return securePreferences.getString(IS_MAGIC_LINK_USER)?.toBooleanStrictOrNull() ?: false
    }

    fun storeCredentials(credentials: Credentials) {
        // Must run before the account id is written, because it compares against the id that is
        // already stored.
        clearCacheForDifferentAccount(credentials)
        // Empty strings are skipped and leave any earlier stored value in place; only expiresIn
        // and the magic-link flag are always written.
        if (credentials.username.isNotEmpty()) {
            securePreferences.put(USERNAME, credentials.username)
        }
        if (credentials.accountId.isNotEmpty()) {
            securePreferences.put(HOUSE_HOLDER_ACCOUNT_ID, credentials.accountId)
        }
        if (credentials.accountPersonId.isNotEmpty()) {
            securePreferences.put(LOGGED_IN_ACCOUNT_ID, credentials.accountPersonId)
        }
        if (credentials.authToken.isNotEmpty()) {
            securePreferences.put(AUTH_TOKEN, credentials.authToken)
        }
        securePreferences.put(EXPIRES_IN_TOKEN, credentials.expiresIn.toString())
        if (credentials.refreshToken.isNotEmpty()) {
            securePreferences.put(REFRESH_TOKEN, credentials.refreshToken)
        }
        securePreferences.put(IS_MAGIC_LINK_USER, credentials.isMagicLinkUser.toString())
    }

    /**
     * With no stored id, the null never equals the incoming id, so the cache is also cleared on
     * the first sign-in.
     */
    fun clearCacheForDifferentAccount(credentials: Credentials) {
        val storedAccountId = securePreferences.getString(HOUSE_HOLDER_ACCOUNT_ID)
        if (credentials.accountId != storedAccountId) {
            transactionCache.clearCache()
        }
    }

    /**
     * The account id and magic-link flag are kept, so a later storeCredentials for the same
     * account does not clear the transaction cache; passing false also keeps the username.
     */
    fun destroyCredentials(removeUsername: Boolean) {
        securePreferences.removeValue(AUTH_TOKEN)
        securePreferences.removeValue(OLD_AUTH_TOKEN)
        securePreferences.removeValue(LOGGED_IN_ACCOUNT_ID)
        if (removeUsername) {
            securePreferences.removeValue(USERNAME)
        }
        securePreferences.removeValue(REFRESH_TOKEN)
        securePreferences.removeValue(EXPIRES_IN_TOKEN)
    }

    fun removeMagicLink() {
        securePreferences.removeValue(IS_MAGIC_LINK_USER)
    }

    companion object {
        private const val LOG_TAG = "AuthLocalDataSource"
        const val AUTH_TOKEN = "accessToken"
        const val OLD_AUTH_TOKEN = "authToken"
        const val EXPIRES_IN_TOKEN = "expiresIn"
        const val HOUSE_HOLDER_ACCOUNT_ID = "accountId"
        const val LOGGED_IN_ACCOUNT_ID = "accountPersonId"
        const val USERNAME = "username"
        const val REFRESH_TOKEN = "refreshToken"
        const val IS_MAGIC_LINK_USER = "isMagicLinkuser"
    }
}
