/*
 * Runs the family photo flow from the settings page through to the server. The members row opens
 * the web page, a bridge message opens the photo source menu, and a generated PNG is returned as
 * the gallery result. The test then polls the server for the stored photo and the account's photo
 * URL, then checks the script the page receives. Each test signs in fresh against its own server,
 * with account info refreshed and media read permission granted. Stopping the server before the
 * pick makes the upload fail.
 */
package com.cyrazo.android.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.R
import com.cyrazo.android.activity.MoziWebView
import com.cyrazo.android.activity.settings.FamilySettingActivity
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.widget.CoziAlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The family photo: the settings page asks for a photo ("choosePhoto"), the user picks one
 * from the gallery, the uploader sends it as a multipart POST to the photo service, which keeps it;
 * the account then names the new photo and the page is told its address; a failed upload offers to
 * try again.
 */
@RunWith(RobolectricTestRunner::class)
class FamilyPhotoUploadTest {
    private val server = AppTest.start().also { AppTest.testWorkManager() }
    private lateinit var accountId: String

    @After
    fun stop() = server.stop()

    @Before
    fun signIn() {
        AppTest.online()
        accountId = AppTest.signIn(server)
        // Refreshing account info and running the queued work loads the account before any screen
        // opens.
        AccountInfoProvider.getInstance(AppTest.app).refresh()
        AppTest.runQueuedWork()
        // The permission is granted up front, so choosing the gallery needs no permission prompt.
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** The settings menu's members page asks for a photo ("choosePhoto"); the user takes the gallery. */
    private fun choosePhotoFromGallery(): MoziWebView {
        val settings = AppTest.launch<FamilySettingActivity>(
            Intent(AppTest.app, FamilySettingActivity::class.java).putExtra("analyticsContext", "Nav")
        )
        val rows = ArrayList<View>()
        settings.window.decorView.findViewsWithText(rows, settings.getString(R.string.family_settings_members), View.FIND_VIEWS_WITH_TEXT)
        rows.single().performClick()
        // The members row starts the web view activity, which is launched from the intent the
        // settings screen started.
        val web = AppTest.launch<MoziWebView>(shadowOf(settings).nextStartedActivity)

        web.postMessage("{\"type\":\"choosePhoto\"}")
        // the photo source menu: gallery first
        val menu = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Item 0 of the menu is the gallery.
        shadowOf(menu.listView).performItemClick(0)
        return web
    }

    /** The gallery hands [web] the picked photo, garden.png. */
    private fun pick(web: MoziWebView) {
        // The gallery was started for a result, and its request intent is needed to deliver the
        // result to that same request.
        val picker = shadowOf(web).nextStartedActivityForResult
        val photo = File(AppTest.app.cacheDir, "garden.png")
        // A blank 40 by 30 RGB image written to the cache directory gives a real PNG file to
        // upload.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo)
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    @Test
    fun pickedPhotoIsUploadedKeptByTheServerAndSetAsTheFamilyPhoto() {
        val web = choosePhotoFromGallery()
        pick(web)

        // The upload runs in the background, so the test polls until exactly one photo is stored.
        AppTest.await { AppTest.serverGet(server, "api/ext/1003/$accountId/photo/").path("photos").size() == 1 }
        val stored = AppTest.serverGet(server, "api/ext/1003/$accountId/photo/").path("photos")[0]
        // This is the multipart part name the uploader sent.
        assertEquals("photopicker", stored.path("part").asText())
        assertTrue(stored.path("size").asInt() > 0)
        val url = stored.path("url").asText()
        // Next the account must point at the same URL, and finally the page must receive that URL
        // through a choosePhoto script call.
        AppTest.await { AppTest.serverGet(server, "api/ext/2004/$accountId/account/").path("photo").path("url").asText() == url }
        val webView = shadowOf(web.findViewById<WebView>(R.id.webview)!!)
        AppTest.await { webView.lastEvaluatedJavascript?.contains("choosePhoto:\"$url\"") == true }
    }

    @Test
    fun failedUploadOffersToTryAgain() {
        val web = choosePhotoFromGallery()
        // Stopping the server before the pick makes the upload request fail.
        server.stop()
        pick(web)

        // The retry dialog appears asynchronously, so the test waits for a dialog of the app's own
        // alert type.
        AppTest.await { ShadowDialog.getLatestDialog() is CoziAlertDialog }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title)!!
        assertEquals(web.getString(R.string.message_error_photo_upload), title.text.toString())
    }
}
