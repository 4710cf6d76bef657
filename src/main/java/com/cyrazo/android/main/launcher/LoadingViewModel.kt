/*
 * Prepares the launcher by loading the client configuration, account info, family members and
 * subscriptions, then routes the user through callbacks. `loadRequiredData` runs all four
 * repository calls one after another on the injected background dispatcher. When every call
 * succeeds, it copies the results into the shared in-memory providers, identifies the user to the
 * feature flag service and reports the device user. On failure it records which endpoints failed
 * and chooses one of three paths: magic-link expiry, logout or success with no user. The other
 * methods handle notification permissions, the account-switch prompt state and signing in from a
 * deep link.
 */
package com.cyrazo.android.main.launcher

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.AgendaEmailSettingsProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.ClientStatusProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.permission.notifications.NotificationsManager
import com.cyrazo.android.kotlin.AccountInfo
import com.cyrazo.data.model.AccountPerson
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.Subscription
import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.deeplink.DeepLinkEntity
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.repository.account.mapToOld
import com.cyrazo.data.repository.auth.AuthLocalDataSource
import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.repository.family.mapToOldDomain
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository
import com.cyrazo.data.repository.magiclink.MagicLinkRepository
import com.cyrazo.data.repository.products.ProductsRepository
import com.cyrazo.data.util.LogUtils
import com.newrelic.agent.android.NewRelic

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Takes two dispatchers: `coroutineDispatcher` for repository work and `mainDispatcher` for the
 * callbacks that must run on the UI side. Only some callbacks are switched to `mainDispatcher`;
 * the rest run on the background dispatcher.
 */
class LoadingViewModel @Inject constructor(
    private val clientConfigurationProvider: ClientConfigurationProvider,
    private val subscriptionProvider: SubscriptionProvider,
    private val accountInfoProvider: AccountInfoProvider,
    private val accountPersonProvider: AccountPersonProvider,
    private val agendaEmailSettingsProvider: AgendaEmailSettingsProvider,
    private val clientStatusProvider: ClientStatusProvider,
    private val featureFlagRepository: FeatureFlagRepository,
    private val familyRepository: FamilyRepository,
    private val clientConfigRepository: ClientConfigRepository,
    private val accountRepository: AccountRepository,
    private val productsRepository: ProductsRepository,
    private val magicLinkRepository: MagicLinkRepository,
    private val notificationsManager: NotificationsManager,
    private val authLocalDataSource: AuthLocalDataSource,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : ViewModel() {

    companion object {
        private const val LOG_TAG = "LoadingViewModel"
    }

    /**
     * Set to true only by `promptSwitchDialog` when a refresh token is stored, and reset to false
     * by `dismissPromptDialog`; observers read it through `accountSwitchFlow`.
     */
    private val _accountSwitchFlow = MutableStateFlow(false)
    val accountSwitchFlow: StateFlow<Boolean> = _accountSwitchFlow.asStateFlow()

    /**
     * Asks the notifications manager which permissions are still missing. Only `askPermissions` is
     * switched to `mainDispatcher`; `nextTask` is invoked directly on `coroutineDispatcher`, so it
     * must not touch the UI itself.
     */
    fun checkPermissions(nextTask: () -> Unit, askPermissions: (List<String>) -> Unit) {
        viewModelScope.launch(coroutineDispatcher) {
            notificationsManager.permissionsToRequest().let {
                if (it.isNotEmpty()) {
                    withContext(mainDispatcher) {
                        askPermissions(it)
                    }
                } else {
                    nextTask()
                }
            }
        }
    }

    /**
     * `preLoadingTask`, `onSuccess`, `goToMagicLinkExpire` and `logoutUser` are all invoked on
     * `coroutineDispatcher`, not on `mainDispatcher`. The agenda email settings and client status
     * calls only warm their providers; their return values are ignored.
     */
    fun loadRequiredData(preLoadingTask: () -> Unit, onSuccess: (user: AccountPersonEntity?) -> Unit, goToMagicLinkExpire: () -> Unit, logoutUser: () -> Unit) {
        viewModelScope.launch(coroutineDispatcher) {
            preLoadingTask()
            agendaEmailSettingsProvider.getAgendaEmailSettings()
            clientStatusProvider.getStatus()

            // `deviceUser` stays null unless all four calls succeed, so the fallback `onSuccess`
            // path in the else branch passes null.
            var deviceUser: AccountPersonEntity? = null
            var hasError = false

            LogUtils.d(LOG_TAG, "loading required data")
            val clientConfigResult = clientConfigRepository.getOldClientConfiguration()
            LogUtils.d(LOG_TAG, "got client config result $clientConfigResult")
            val accountInfoResult = accountRepository.getAccountInfo()
            LogUtils.d(LOG_TAG, "got account info result $accountInfoResult")
            val familyMembersResult = familyRepository.getFamilyMembers()
            LogUtils.d(LOG_TAG, "got family members result $familyMembersResult")

            var subscriptionsResult = productsRepository.getSubscriptions()
            // A generic subscriptions failure is treated as having no subscriptions
            if (subscriptionsResult is BaseResponse.Error) {
                // Only `GENERIC` is turned into an empty list; any other subscription error code
                // still fails the whole load below.
                if (subscriptionsResult.code == ErrorType.GENERIC) {
                    subscriptionsResult = BaseResponse.Success(data = listOf())
                }
            }

            LogUtils.d(LOG_TAG, "got subscriptions result $subscriptionsResult")

            // The smart casts here let each `.data` be read directly. A single failed call sends
            // everything to the error branch, even if the other three succeeded.
            if (clientConfigResult is BaseResponse.Success && accountInfoResult is BaseResponse.Success && familyMembersResult is BaseResponse.Success && subscriptionsResult is BaseResponse.Success) {
                val newFamilyMembers = familyMembersResult.data.map { it.mapToOldDomain() }
                // Must run before the provider reads below, because `isGold()` and
                // `getAccountInfo()` are read from the providers populated here.
                setupMemoryValues(newFamilyMembers, clientConfigResult.data, accountInfoResult.data, subscriptionsResult.data)

                // If no family member matches the stored account person id, an empty
                // `AccountPersonEntity` is used instead, so `onSuccess` gets a non-null user on
                // this path.
                deviceUser = familyMembersResult.data.firstOrNull { it.accountPersonId == authLocalDataSource.getAccountPersonId() } ?: AccountPersonEntity()
                val isGold = subscriptionProvider.isGold()
                val accountInfo = accountInfoProvider.getAccountInfo()

                identifyUserForFeatureFlagService(isGold, deviceUser, accountInfo)

                onSuccess(deviceUser)
            } else {
                try {
                    // hasError is set when any failed call was unauthorized
                    val errorMap = mutableMapOf<String, String>()
                    // The first check assigns `hasError` and later checks OR into it. For example,
                    // account info failing with `GENERIC` and config failing with `UN_AUTHORIZED`
                    // gives false, then true.
                    if (accountInfoResult is BaseResponse.Error) {
                        errorMap["/account/"] = accountInfoResult.code.name
                        hasError = accountInfoResult.code == ErrorType.UN_AUTHORIZED
                    }
                    if (clientConfigResult is BaseResponse.Error) {
                        errorMap["/config/"] = clientConfigResult.code.name
                        hasError = hasError || clientConfigResult.code == ErrorType.UN_AUTHORIZED
                    }
                    if (familyMembersResult is BaseResponse.Error) {
                        errorMap["/account/person/"] = familyMembersResult.code.name
                        hasError = hasError || familyMembersResult.code == ErrorType.UN_AUTHORIZED
                    }
                    if (subscriptionsResult is BaseResponse.Error) {
                        errorMap["/subscription/"] = subscriptionsResult.code.name
                        hasError = hasError || subscriptionsResult.code == ErrorType.UN_AUTHORIZED
                    }

                    // The breadcrumb attributes map is keyed by endpoint path with the error code
                    // name as the value; a copy is passed via `toMap()`.
                    NewRelic.recordBreadcrumb("Login (Services, failed)", errorMap.toMap())
                } catch (e: Exception) {
                    LogUtils.e(LoadingViewModel::class.simpleName, e.toString())
                }
                // Precedence: magic-link users go to the expiry screen even when an unauthorized
                // error was seen; otherwise an unauthorized error logs out; any other failure
                // continues with a null user.
                if (authLocalDataSource.isMagicLinkUser()) {
                    goToMagicLinkExpire()
                } else if (hasError) {
                    logoutUser()
                } else {
                    onSuccess(deviceUser)
                }
            }
        }
    }

    fun dismissPromptDialog() {
        _accountSwitchFlow.value = false
    }

    /**
     * Publishes and returns the same value. An empty refresh token means false, so no prompt is
     * shown.
     */
    fun promptSwitchDialog(): Boolean {
        _accountSwitchFlow.value = authLocalDataSource.getRefreshToken().isNotEmpty()
        return _accountSwitchFlow.value
    }

    /**
     * When `logOutUser` is non-null, the repository logout runs before the callback and before
     * sign-in, so the new session is not mixed with the old one. Passing null skips logging out
     * entirely. Only the result callbacks are switched to `mainDispatcher`.
     */
    fun handleDeepLink(deepLinkEntity: DeepLinkEntity, logOutUser: (() -> Unit)?, onLoginSuccess: () -> Unit, onLoginError: () -> Unit) {
        viewModelScope.launch(coroutineDispatcher) {
            logOutUser?.let {
                magicLinkRepository.logOutUser()
                it.invoke()
            }
            val result = magicLinkRepository.signInUser(deepLinkEntity)
            if (result is BaseResponse.Success) {
                withContext(mainDispatcher) { onLoginSuccess() }
            } else {
                withContext(mainDispatcher) { onLoginError() }
            }
        }
    }

    /**
     * Each provider is reset before being set, except subscriptions, where the `true` flag is
     * passed to `setSubscriptions` instead. Account info is converted with `mapToOld()` before
     * storage.
     */
    private fun setupMemoryValues(familyMembers: List<AccountPerson>,
                                  clientConfiguration: ClientConfiguration,
                                  accountInfo: NewAccountInfo,
                                  subscriptions: List<Subscription>) {
        accountPersonProvider.reset()
        accountPersonProvider.setAccountPersons(familyMembers)
        clientConfigurationProvider.reset()
        clientConfigurationProvider.setClientConfiguration(clientConfiguration)
        accountInfoProvider.reset()
        accountInfoProvider.setAccountInfo(accountInfo.mapToOld())
        subscriptionProvider.setSubscriptions(subscriptions, true)
    }

    /**
     * Passes the account id, gold status, account creation date and the device user's person id to
     * the feature flag SDK. When no member matched earlier, the person id is that of an empty
     * entity.
     */
    private fun identifyUserForFeatureFlagService(isGold: Boolean, deviceUser: AccountPersonEntity, accountInfo: AccountInfo) {
        LogUtils.d(LOG_TAG, "identify ${accountInfo.id}, $isGold, ${accountInfo.creationDate}, ${deviceUser.accountPersonId} to devcycle")
        featureFlagRepository.setupSdkWithUserInfo(accountInfo.id, isGold, accountInfo.creationDate, deviceUser.accountPersonId)
    }
}
