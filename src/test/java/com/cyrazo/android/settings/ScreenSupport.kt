package com.cyrazo.android.settings

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.cyrazo.android.AppTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** The device is on a network with internet access, as the app checks before its edits. */
internal fun online() {
    val connectivity = AppTest.app.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/**
 * The next activity the app starts whose class is [className], skipping others it starts on the way;
 * the main looper's clock runs on meanwhile, so starts the app posts with a delay happen too.
 */
internal fun started(className: String): Intent {
    repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val next = AppTest.nextStarted() ?: return@repeat
        if (next.component?.className == className) return next
    }
    throw AssertionError("$className not started")
}
