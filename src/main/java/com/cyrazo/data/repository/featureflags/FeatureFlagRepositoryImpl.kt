/*
 * Wraps a DevCycle client so that feature flag values can be read for the signed-in account.
 * setupSdkWithUserInfo has to run first. It builds the client once from the account's user data,
 * and when the SDK reports that it has initialized, the names of all its variables go into a
 * synchronized set. getAllFeatureNames maps those names back to FeatureFlag objects. Reads go
 * through getFeatureFlagValue, which returns the flag's default when there is no client, when the
 * flag is gated behind the mobile debug flag, or when the service name is missing.
 * fetchFeatureFlagValue also delivers the value again on each update.
 */
package com.cyrazo.data.repository.featureflags

import com.cyrazo.analytics.AnalyticsEvent
import com.cyrazo.analytics.libs.CoziFirebaseAnalytics
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.util.DateFormats
import com.devcycle.sdk.android.api.DevCycleCallback
import com.devcycle.sdk.android.api.DevCycleClient
import com.devcycle.sdk.android.model.DevCycleUser
import com.devcycle.sdk.android.model.Variable
import java.util.Collections
import javax.inject.Inject
import org.json.JSONObject

class FeatureFlagRepositoryImpl @Inject constructor(
    private val devCycleBuilder: DevCycleClient.DevCycleClientBuilder,
    private val analytics: CoziFirebaseAnalytics
) : FeatureFlagRepository {
    /**
     * Null until setup succeeds; reads check it, so calls made before setup get defaults or no
     * callback at all.
     */
    private var devCycleClient: DevCycleClient? = null;
    /**
     * Written from the SDK callback and read by getAllFeatureNames, hence synchronized; being a
     * set, duplicate names collapse.
     */
    private val flagsNames: MutableSet<String> = Collections.synchronizedSet(HashSet());

    override fun setupSdkWithUserInfo(
        accountId: String,
        isGold: Boolean,
        accountCreationDate: String,
        accountPersonId: String
    ) {

        // Ensure that only one client is initialized
        if (devCycleClient == null) {
            // Custom data attached to the DevCycle user
            val customData: Map<String, Any> = mapOf(
                ACCOUNT_PERSON_ID to accountPersonId,
                ACCOUNT_IS_GOLD to isGold,
                ACCOUNT_CREATED to DateFormats.ymdTHMSDateStringToLong(accountCreationDate),
            );

            // Build the DevCycle user
            val user: DevCycleUser = DevCycleUser.builder()
                .withIsAnonymous(false)
                .withUserId(accountId)
                .withCustomData(customData)
                .build();

            try {
                // Initialize the DevCycle SDK with the user
                devCycleClient = devCycleBuilder.withUser(user).build()
                devCycleClient?.onInitialized(object : DevCycleCallback<String> {
                    override fun onSuccess(result: String) {
                        // Names are collected only after the SDK confirms initialization, so
                        // getAllFeatureNames returns an empty list until then.
                        onDevCycleSuccess();
                    }

                    // An initialization error leaves the name set empty, while the client stays
                    // assigned.
                    override fun onError(t: Throwable) {
                    }
                });
            } catch (ex: Exception) {
                // Resetting to null lets the null check above allow a later call to try again.
                devCycleClient = null;
                // The exception message becomes the event parameter key, and the string form of
                // the stack trace array becomes its value.
                analytics.logEvent(
                    AnalyticsEvent("DevCycleError", listOf(
                        AnalyticsEvent.Param(
                            key = "${ex.message}",
                            value = "${ex.stackTrace}"
                        )
                    ))
                )
            }
        }
    }

    private fun onDevCycleSuccess() {
        // Adds every variable key the SDK holds; a null client or a null map adds nothing.
        devCycleClient?.allVariables()?.keys?.let { flagsNames.addAll(it) }
    }

    override fun getAllFeatureNames(): List<FeatureFlag<*>> {

        // Copies the set before mapping, and drops names with no matching FeatureFlag. Each
        // matched flag is a shared object, so setting coziServiceType to None changes it for every
        // user of that object.
        return flagsNames.toList()
            .mapNotNull { flagName ->
                findFeatureFlagByName(flagName)?.apply { coziServiceType = ConfigFeaturesArrayType.None }
            }

    }


    /**
     * Calls onFetch at once with the current value, then again on each update of the SDK variable.
     * With no client, or no variable because of a missing service name or an unsupported default
     * type, onFetch never runs.
     */
    override fun <T : Any> fetchFeatureFlagValue(flag: FeatureFlag<*>, onFetch: (T) -> Unit) {
        devCycleClient?.let { devCycleClient ->
            getVariable(devCycleClient, flag)?.let { variable ->
                val currentValue: T = getFeatureFlagValue(devCycleClient, flag) as T
                onFetch(currentValue)
                // Each update re-reads through the gated path rather than using the variable
                // itself, so a flag still in development keeps yielding its default.
                variable.onUpdate {
                    val updatedValue: T = getFeatureFlagValue(devCycleClient, flag) as T
                    onFetch(updatedValue)
                }
            }
        }
    }

    override fun <T : Any> getFeatureFlagValue(flag: FeatureFlag<*>): T {
        // A null from the client path, such as a flag with no service name, also falls back to the
        // default; the cast to T is unchecked.
        return (devCycleClient?.let { getFeatureFlagValue(it, flag) } ?: flag.defaultValue) as T
    }

    // Returns the value from the feature flag service when the flag is enabled for mobile,
    // otherwise the flag's default value
    internal fun getFeatureFlagValue(devCycleClient: DevCycleClient, flag: FeatureFlag<*>): Any? {
        return if (enabledInMobileEnvironment(devCycleClient, flag)) {
            getVariableValue(devCycleClient, flag)
        } else {
            flag.defaultValue
        }
    }

    // Flags still in development are only enabled when the mobile debug flag is on
    private fun enabledInMobileEnvironment(
        devCycleClient: DevCycleClient,
        featureFlag: FeatureFlag<*>
    ): Boolean {
        // Example: a flag marked stillInDevelopment gives false unless the service's MobileDebug
        // variable is true; the !! throws if MobileDebug has no service name.
        if (featureFlag.stillInDevelopment &&
            !devCycleClient.variableValue(
                FeatureFlag.MobileDebug.nameInFeatureFlagService!!,
                FeatureFlag.MobileDebug.defaultValue
            )
        ) return false
        return true
    }

    private fun getVariable(
        devCycleClient: DevCycleClient,
        flag: FeatureFlag<*>
    ): Variable<*>? {

        // The smart cast in each branch passes a typed default to the matching SDK overload; any
        // other default type, or a null service name, ends at null.
        when (val flagValue = flag.defaultValue) {

            is JSONObject -> {
                flag.nameInFeatureFlagService?.let {
                    return devCycleClient.variable(it, flagValue)
                }

            }

            is String ->
                flag.nameInFeatureFlagService?.let {
                    return devCycleClient.variable(it, flagValue)
                }

            is Number ->
                flag.nameInFeatureFlagService?.let {
                    return devCycleClient.variable(it, flagValue)
                }

            is Boolean ->
                flag.nameInFeatureFlagService?.let {
                    return devCycleClient.variable(it, flagValue)
                }

        }

        return null

    }

    private fun getVariableValue(
        devCycleClient: DevCycleClient,
        flag: FeatureFlag<*>
    ): Any? {
        // Same type dispatch as getVariable, but a null service name returns null here, while an
        // unhandled default type returns the default.
        when (val flagValue = flag.defaultValue) {

            is JSONObject -> {
                return flag.nameInFeatureFlagService?.let { flagName ->
                    devCycleClient.variableValue(flagName, flagValue)
                }

            }

            is String ->
                return flag.nameInFeatureFlagService?.let { flagName ->
                    devCycleClient.variableValue(flagName, flagValue)
                }

            is Number ->
                return flag.nameInFeatureFlagService?.let { flagName ->
                    devCycleClient.variableValue(flagName, flagValue)
                }

            is Boolean ->
                return flag.nameInFeatureFlagService?.let { flagName ->
                    devCycleClient.variableValue(flagName, flagValue)
                }

        }

        return flag.defaultValue
    }

    private fun findFeatureFlagByName(name: String): FeatureFlag<*>? {
        // Reflects over every sealed subclass on each call; the cast throws if one is not an
        // object, and the first matching service name wins.
        return FeatureFlag::class.sealedSubclasses
            .map { it.objectInstance as FeatureFlag<*> }
            .firstOrNull { it.nameInFeatureFlagService == name }
    }

    /**
     * Keys of the custom data attached to the DevCycle user.
     */
    companion object {
        private const val ACCOUNT_PERSON_ID = "accountPersonId"
        private const val ACCOUNT_IS_GOLD = "isGold"
        private const val ACCOUNT_CREATED = "accountCreatedAt"
    }


}
