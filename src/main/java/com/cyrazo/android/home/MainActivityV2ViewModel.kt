/*
 * Holds the destination the main screen treats as selected and exposes it read-only as a
 * StateFlow; it starts at TestEndpoints, and nothing in this class changes it.
 */
package com.cyrazo.android.home

import androidx.lifecycle.ViewModel
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.testendpoints.TestEndpoints
import com.cyrazo.android.main.destinations.Destination
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MainActivityV2ViewModel @Inject constructor(val clientConfigurationProvider: ClientConfigurationProvider) :
    ViewModel() {
    private val _selectedBottomViewFlow = MutableStateFlow<Destination>(TestEndpoints)
    val selectedBottomViewFlow: StateFlow<Destination> = _selectedBottomViewFlow

}
