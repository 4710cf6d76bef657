/*
 * Back action for the color screen: a function object that pops the given controller's back stack
 * through an instrumented navigation helper.
 */
package com.cyrazo.android.onboarding

import androidx.navigation.NavHostController

import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController

internal class PopBackStackFunction(private val controller: NavHostController): () -> Unit {
    override fun invoke() {
        NavigationController.popBackStack(controller)
    }
}
