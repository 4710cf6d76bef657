/*
 * Shows a tappable family photo tile and a dialog for choosing a new photo from the gallery or the
 * camera, with state read from a Hilt view model. A tap on the image sends UploadPhotoDialog(show
 * = true), and the dialog's buttons send GalleryUpload or CameraUpload updates. Those updates
 * carry lambdas wrapping the activity result launchers declared here, so the view model can start
 * a permission request, the photo picker, a legacy gallery intent or the camera without holding
 * any launcher itself. Results return through the launcher callbacks to onGalleryPhotoSelected or
 * onCameraPhotoSelected, and the view model's new photoUrl makes AsyncImage reload.
 */
package com.cyrazo.android.onboarding.accountholder.picture

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.OnboardingFamilyBackground

@Composable
fun OnboardingPictureView() {
    val descriptionView  = stringResource(id = R.string.onboarding_family_photo)
    // Remembered so the clickable modifier keeps one interaction source across recompositions;
    // with indication = null the tap shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // hiltViewModel scopes the instance to the nearest ViewModelStoreOwner, so the launchers below
    // and the dialog all talk to the same view model.
    val viewModel: FamilyPhotoViewModel = hiltViewModel()
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // this function.
    val familyPhotoState by viewModel.getFamilyPhotoFlow().collectAsStateWithLifecycle()

    // TakePicture only reports whether the image was saved to the Uri given to launch, so
    // onCameraPhotoSelected takes no Uri. A false result, such as a cancelled capture, is ignored.
    val cameraLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicture())  {
            if (it) {
                viewModel.onCameraPhotoSelected()
            }
        }

    // PickVisualMedia yields null when the user backs out, and the let call skips that case.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let { viewModel.onGalleryPhotoSelected(it) }
    }
    // For the legacy gallery intent, the picked Uri is read from the result Intent's data. A
    // missing Intent or Uri leaves the state unchanged.
    val galleryLauncherActivity = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { it.data?.data?.let { uri -> viewModel.onGalleryPhotoSelected(uri) } }


    // The granted-permissions map is ignored. Instead the view model checks permissions again, and
    // only its success lambda launches the camera. The empty trailing lambda means nothing happens
    // here when permission is still missing.
    val requestCameraPermission =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            viewModel.hasCameraPermissions(withPermission = { uri ->
                cameraLauncher.launch(uri)
            }) { }
        }

    // Same re-check as for the camera. Here the view model receives two launch paths, the photo
    // picker and the legacy gallery intent, and the denied branch is empty.
    val pickMediaPermission =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            viewModel.hasGalleryPermissions(withPhotoPicker = { item ->
                galleryLauncher.launch(item)
            }, withLegacyGallery = {
                galleryLauncherActivity.launch(it)

            }) { }
        }

    // Coil accepts either a URL or a drawable resource id, so a null photoUrl falls back to the
    // bundled placeholder.
    val imageSource = familyPhotoState.photoUrl ?: R.drawable.family_photo
    // Children are stacked in order, so the edit badge and then the spinner draw on top of the
    // image.
    Box(modifier = Modifier.height(242.dp)) {
        AsyncImage(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        viewModel.updateState(
                            photoViewUpdate = FamilyPhotoUpdate.UploadPhotoDialog(show = true)
                        )
                    }),
            model = imageSource,
            contentDescription = descriptionView,
            onState = { state ->
                if (state is AsyncImagePainter.State.Success || state is AsyncImagePainter.State.Error) {
                    // The spinner is cleared once Coil reports a finished load, successful or not. The
                    // placeholder drawable also triggers this, so the spinner is cleared even when
                    // no photo is set.
                    viewModel.updateState(photoViewUpdate = FamilyPhotoUpdate.RemovePhotoLoading)
                }
            }
        )
        // The edit badge appears only once a photo URL exists, not over the placeholder.
        familyPhotoState.photoUrl?.let {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        end = dimensionResource(R.dimen.padding),
                        bottom = dimensionResource(R.dimen.padding)
                    )
                    .background(
                        OnboardingFamilyBackground.copy(alpha = 0.8f),
                        RoundedCornerShape(size = 12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    modifier = Modifier,
                    imageVector = Icons.Default.Edit,
                    contentDescription = stringResource(id = R.string.onboarding_family_photo_edit)
                )
            }
        }
        // Drawn last so the spinner overlays both the image and the badge. It stays visible until
        // the onState handler above reports a finished load.
        if (familyPhotoState.showPhotoSpinner) {
            CoziLoading()
        }
    }


    // One row is built per UploadType entry in declaration order. Because the when below must
    // cover every entry, adding an entry needs a new branch here.
    CoziDialog(
        showDialog = familyPhotoState.showPhotoDialog,
        onCancel = {
            viewModel.updateState(photoViewUpdate = FamilyPhotoUpdate.UploadPhotoDialog(show = false))
        },
        actionItems = {
            CoziRoundedColumn(itemCount = UploadType.entries.size) { index ->
                when (UploadType.entries[index]) {
                    // Wraps all three gallery launchers in lambdas; the view model picks which one
                    // to call. A permission request returns through pickMediaPermission, which
                    // asks the view model to check again.
                    UploadType.GALLERY -> CoziButton(
                        onClick = {
                            viewModel.updateState(
                                photoViewUpdate = FamilyPhotoUpdate.GalleryUpload(
                                    withPhotoPickerRequest = {
                                        galleryLauncher.launch(it)
                                    },
                                    withLegacyGalleryIntent = {
                                        galleryLauncherActivity.launch(it)
                                    },
                                    askPermission = {
                                        pickMediaPermission.launch(it)
                                    }
                                )
                            )
                        },
                        description = stringResource(R.string.menu_gallery_photo),
                        content = {
                            CoziText(
                                modifier = Modifier.fillMaxWidth(),
                                text = stringResource(R.string.menu_gallery_photo),
                                R.dimen.text_size_15
                            )
                        }
                    )

                    // The camera update carries only the capture and permission lambdas. A granted
                    // permission comes back through requestCameraPermission, which calls
                    // hasCameraPermissions to obtain the capture Uri.
                    UploadType.CAMERA -> CoziButton(
                        onClick = {
                            viewModel.updateState(
                                photoViewUpdate = FamilyPhotoUpdate.CameraUpload(
                                    withCameraPhotoUri = {
                                        cameraLauncher.launch(it)
                                    },
                                    askPermission = {
                                        requestCameraPermission.launch(it)
                                    }
                                )
                            )
                        },
                        description = stringResource(R.string.menu_camera_photo),
                        content = {
                            CoziText(
                                modifier = Modifier.fillMaxWidth(),
                                text = stringResource(R.string.menu_camera_photo),
                                R.dimen.text_size_15
                            )
                        }
                    )
                }
            }
        }
    )


}
