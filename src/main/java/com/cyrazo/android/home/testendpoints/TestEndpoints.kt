/*
 * Serializable navigation destination known only by its route, with no icon or label.
 */
package com.cyrazo.android.home.testendpoints

import com.cyrazo.android.main.destinations.Destination
import kotlinx.serialization.Serializable

@Serializable
object TestEndpoints : Destination {
    override val route: String = "Test Endpoints"
}
