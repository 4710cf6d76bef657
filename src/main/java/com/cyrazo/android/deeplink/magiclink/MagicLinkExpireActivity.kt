/*
 * Shows the expired-magic-link screen and removes the stored magic link as soon as the activity is
 * created. Leaving the screen opens Authenticate and finishes this activity.
 */
package com.cyrazo.android.deeplink.magiclink

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.cyrazo.android.activity.Authenticate
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.data.repository.auth.AuthLocalDataSource
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MagicLinkExpireActivity : Hilt_MagicLinkExpireActivity() {
    @Inject
    lateinit var authLocalDataSource: AuthLocalDataSource

    /**
     * The injected field is only used after super.onCreate, which is where Hilt fills it in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                MagicLinkExpireScreen(exitScreen = ::goToAuthenticate)
            }
        }
        // This runs on every onCreate, including recreation after a configuration change, so
        // removeMagicLink may be called more than once.
        authLocalDataSource.removeMagicLink()
    }

    private fun goToAuthenticate() {
        val intent =
            Intent(this, Authenticate::class.java).apply {
                // If Authenticate is already in the task, CLEAR_TOP drops the activities above it.
                // The finish() below also removes this one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        startActivity(intent)
        finish()
    }
}
