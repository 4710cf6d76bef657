/*
 * Holds the account photo screen's state as a StateFlow and turns UI events into dialog changes,
 * permission checks or photo uploads. On creation it loads the account info, keeps it for later
 * uploads and seeds photoUrl from it. The gallery and camera checks read the needed permissions on
 * ioDispatcher, then switch to mainDispatcher to call back with either a launcher argument or the
 * permissions still to request. Once a photo is picked or captured, the screen calls
 * onGalleryPhotoSelected or onCameraPhotoSelected, which show the spinner, run the image through
 * photoManager.modifyImage and upload the result with the cached account info.
 */
package com.cyrazo.android.onboarding.accountholder.picture

import android.content.Intent
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.permission.photo.PhotoManager
import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.useIfValidUrl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class FamilyPhotoViewModel @Inject constructor(
    private val photoManager: PhotoManager,
    private val accountRepository: AccountRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Replaced only when the fetchAccountInfo callback in init runs; an upload that starts before
     * then sends this default-constructed NewAccountInfo.
     */
    private var accountInfo: NewAccountInfo = NewAccountInfo()

    private val _familyPhotoFlow: MutableStateFlow<FamilyPhotoUIState> = MutableStateFlow(FamilyPhotoUIState())
    private val familyPhotoFlow = _familyPhotoFlow.asStateFlow()

    init {
        viewModelScope.launch(ioDispatcher) {
            accountRepository.fetchAccountInfo { newAccountInfo ->
                accountInfo = newAccountInfo
                // copy keeps every other field, so a dialog or spinner flag set before the fetch
                // returns is not reset here.
                _familyPhotoFlow.value = familyPhotoFlow.value.copy(
                    photoUrl = newAccountInfo.photo.url.useIfValidUrl(),
                )
            }
        }
    }

    fun getFamilyPhotoFlow() = familyPhotoFlow

    /**
     * The gallery and camera branches close the dialog first, so it is already hidden when the
     * permission prompt or the launcher's screen opens.
     */
    fun updateState(photoViewUpdate: FamilyPhotoUpdate) {
        when (photoViewUpdate) {
            is FamilyPhotoUpdate.UploadPhotoDialog -> {
                _familyPhotoFlow.value = familyPhotoFlow.value.copy(
                    showPhotoDialog = photoViewUpdate.show,
                )
            }

            is FamilyPhotoUpdate.GalleryUpload -> {
                dismissPhotoDialog()
                hasGalleryPermissions(
                    photoViewUpdate.withPhotoPickerRequest,
                    photoViewUpdate.withLegacyGalleryIntent,
                    photoViewUpdate.askPermission,
                )
            }
            is FamilyPhotoUpdate.CameraUpload -> {
                dismissPhotoDialog()
                hasCameraPermissions(
                    photoViewUpdate.withCameraPhotoUri,
                    photoViewUpdate.askPermission,
                )
            }
            is FamilyPhotoUpdate.RemovePhotoLoading -> { dismissPhotoSpinner() }
        }
    }

    /**
     * The screen passes three callbacks, and exactly one of them is called. withPhotoPicker or
     * withLegacyGallery is called when no permission is missing. askPermission gets the missing
     * ones, and the screen must call this again after they are granted.
     */
    fun hasGalleryPermissions(
        withPhotoPicker: (PickVisualMediaRequest) -> Unit,
        withLegacyGallery: (Intent) -> Unit,
        askPermission: (Array<String>) -> Unit,
    ) {
        viewModelScope.launch(ioDispatcher) {
            val permissions = photoManager.galleryPermissionsToRequest()
                .toTypedArray()
            // The callbacks start UI launchers, so they run on mainDispatcher even though the
            // permission lookup ran on ioDispatcher.
            withContext(mainDispatcher) {
                // An empty array means nothing is left to request, so the launcher is chosen right
                // away.
                if (permissions.isEmpty()) {
                    chooseGalleryLauncher(withPhotoPicker, withLegacyGallery)
                } else {
                    askPermission(permissions)
                }
            }
        }
    }

    fun hasCameraPermissions(
        withPermission: (Uri) -> Unit,
        askPermission: (Array<String>) -> Unit,
    ) {
        viewModelScope.launch(ioDispatcher) {
            val permissions = photoManager.cameraPermissionsToRequest()
                .toTypedArray()
            withContext(mainDispatcher) {
                if (permissions.isEmpty()) {
                    // onCameraPhotoSelected reads photoManager.uriForCamera again, so the camera
                    // is expected to write its capture to the URI handed out here.
                    withPermission(photoManager.uriForCamera)
                } else {
                    askPermission(permissions)
                }
            }
        }
    }

    fun onGalleryPhotoSelected(uri: Uri) {
        viewModelScope.launch(ioDispatcher) {
            // The spinner is turned on before modifyImage, so it covers both the image processing
            // and the upload.
            _familyPhotoFlow.value = familyPhotoFlow.value.copy(
                showPhotoSpinner = true,
            )
            val modifiedUri = photoManager.modifyImage(uri)

            uploadPhoto(modifiedUri)
        }
    }

    fun onCameraPhotoSelected() {
        viewModelScope.launch(ioDispatcher) {
            _familyPhotoFlow.value = familyPhotoFlow.value.copy(
                showPhotoSpinner = true,
            )

            // Takes no argument because the capture is read back from the same uriForCamera given
            // to the camera in hasCameraPermissions.
            val uri = photoManager.modifyImage(photoManager.uriForCamera)
            uploadPhoto(uri)
        }
    }

    private fun chooseGalleryLauncher(
        launchPhotoPicker: (PickVisualMediaRequest) -> Unit,
        launchLegacyGallery: (Intent) -> Unit,
    ) {
        // Both paths ask for images only: the picker request through ImageOnly, the fallback
        // through ACTION_GET_CONTENT with an image MIME type.
        if (photoManager.isPhotoPickerAvailable()) {
            LogUtils.d(LOG_TAG, "use photo picker")
            launchPhotoPicker.invoke(
                PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build(),
            )
        } else {
            LogUtils.d(LOG_TAG, "use gallery")
            launchLegacyGallery.invoke(
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = GALLERY_CONTENT_TYPE
                },
            )
        }
    }

    private fun dismissPhotoDialog() {
        _familyPhotoFlow.value = familyPhotoFlow.value.copy(
            showPhotoDialog = false,
        )
    }

    private fun dismissPhotoSpinner() {
        _familyPhotoFlow.value = familyPhotoFlow.value.copy(
            showPhotoSpinner = false,
        )
    }

    private suspend fun uploadPhoto(uri: Uri) {
        // Only an Error response clears the spinner; any other result leaves showPhotoSpinner
        // true, so hiding it after success is left to a RemovePhotoLoading update.
        when (accountRepository.changeProfilePicture(accountInfo, photoManager.getFileFromUri(uri))) {
            is BaseResponse.Error -> dismissPhotoSpinner()
            else -> Unit
        }
    }

    companion object {

        private const val LOG_TAG = "FamilyPhotoViewModel"
        /**
         * A wildcard subtype, so the legacy gallery intent accepts an image of any format.
         */
        private const val GALLERY_CONTENT_TYPE = "image/*"
    }
}
