/*
 * Lets an activity pick a photo from the gallery or take one with the camera, rewrite it upright
 * according to its EXIF orientation, upload it through a data provider, and show the result inside
 * a wrapper view. A tap on the wrapper opens its context menu. The activity then calls a
 * permission-check method, and doOnRequestPermissionsResult launches the gallery or camera. The
 * picked image returns either through the photo-picker callback registered in the constructor (API
 * 34+) or through doOnActivityResult. Both paths resolve a file path, save a reoriented copy to
 * the cache and call doPhotoUpload. Completion arrives by local broadcast to onReceive, which
 * needs addReceiver/removeReceiver, or by polling in checkForUploadComplete. Both end in
 * photoUploadComplete, which updates the view, deletes the cache copy and calls back the activity.
 * The activity, the picker launcher and the camera URI are static, so the static actions work on
 * whichever instance was constructed last.
 */
package com.cyrazo.android.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrazo.android.CoziActivity;
import com.cyrazo.android.CoziApplication;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.PhotoDataProvider;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.android.lib.ImageDownloader;
import com.cyrazo.android.util.PermissionUtils;
import com.cyrazo.android.util.ViewUtils;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Photo;
import com.cyrazo.data.model.UploadedPhoto;
import com.cyrazo.data.model.UploadedRecipePhoto;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends BroadcastReceiver so that addReceiver can register it for the upload-finished and
 * upload-error actions handled in onReceive.
 */
public class PhotoUploader extends BroadcastReceiver {

    /**
     * The hosting activity must implement this interface. doPhotoUpload and photoUploadComplete
     * cast mActivity to it, so any other activity fails with a ClassCastException at those points.
     */
    public interface PhotoUploadComplete {
        public void photoUploadComplete(UploadedPhoto photo);
        public void updateConfirmState();
    }

    private static final String TAG = "PhotoUploader";

    /**
     * Bundle keys written by doOnSaveInstanceState and read back in the constructor.
     */
    private static final String KEY_PHOTO_UPLOADING = "photo_up";
    private static final String KEY_PHOTO_URI = "photo_uri";
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_PHOTO_JSON = "photo_json";

    /**
     * Static so that the static doGalleryAction can reach it; each constructor call replaces it
     * with a launcher registered on the newest activity.
     */
    private static ActivityResultLauncher<PickVisualMediaRequest> sMediaRequestLauncher;
    /**
     * Static so that doGalleryAction and doCameraAction can run without an instance; each
     * constructor overwrites it.
     */
    private static CoziBaseActivity mActivity;
    /**
     * Camera output URI created in doCameraAction and read back in doOnActivityResult for the
     * capture request; it is saved to and restored from the bundle.
     */
    private static Uri mImageUri;
    /**
     * Cache copy written by SaveModifiedBitmapLocallyAndPrepForSendToServer; photoUploadComplete
     * deletes it and clears this field.
     */
    private File mTmpCacheFile;

    private final ViewGroup mPhotoWrapper;
    private ImageView mPhotoImage;
    private View mPhotoText;
    /**
     * Photo currently held; doOnSaveInstanceState serializes it to JSON.
     */
    private UploadedPhoto mUploadedPhoto;
    /**
     * Set true by doPhotoUpload and cleared by setPhoto (when the photo has a URL), doRemovePhoto
     * or photoUploadFailed; every change also toggles the spinner.
     */
    private boolean mPhotoUploading = false;
    /**
     * Records the last visibility applied, so setPhotoPresent touches the views only on a change.
     */
    private boolean mPhotoPresent = false;
    /**
     * When false, no image view, text view or click listener is bound, and setPhoto skips
     * downloading.
     */
    private final boolean mManageUploadedImageDisplay;
    /**
     * Set only by the recipe constructor after the main constructor has finished. It selects
     * RecipeProvider over PhotoDataProvider and the recipe broadcast actions.
     */
    private boolean mIsRecipePhoto = false;
    private String mRecipeBoxId;
    private Boolean mIsMenu;
    /**
     * Path or URI string handed to the provider for upload; checkForUploadComplete also uses it as
     * the lookup key.
     */
    private String mFilePath;

    /**
     * Responsible for managing the uploaded photo and associated xml.
     * @param activity Activity
     * @param savedInstanceState Save instance state.
     * @param existingPhoto If photo had already been uploaded.
     * @param photoWrapper Id of the view that is the photo wrapper (contains both picture and spinner etc for clicking on it to upload a photo).
     */
    public PhotoUploader(CoziBaseActivity activity, Bundle savedInstanceState, UploadedPhoto existingPhoto, int photoWrapper, boolean manageUploadedImageDisplay) {
        mActivity = activity;
        mManageUploadedImageDisplay = manageUploadedImageDisplay;
        // Looked up on the activity, so its layout must already be set. An unknown id leaves the
        // wrapper null, and the context-menu and click setup are then skipped.
        mPhotoWrapper = mActivity.findViewById(photoWrapper);
        if (mPhotoWrapper != null) {
            // Lets addNewPhoto open the activity's context menu over the wrapper, where the
            // activity's own menu handling takes over.
            mActivity.registerForContextMenu(mPhotoWrapper);
        }

        if (manageUploadedImageDisplay && mPhotoWrapper != null) {
            mPhotoImage = mPhotoWrapper.findViewById(R.id.photo_image);
            mPhotoText = mPhotoWrapper.findViewById(R.id.photo_text);
            mPhotoWrapper.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addNewPhoto();
                }
            });
        }

        // On recreation, saved JSON replaces the caller's existingPhoto. An empty string, written
        // when no photo was held, clears it.
        if (savedInstanceState != null) {
            setPhotoUploading(savedInstanceState.getBoolean(KEY_PHOTO_UPLOADING, false));
            if (savedInstanceState.containsKey(KEY_PHOTO_URI)) {
                String photoUri = savedInstanceState.getString(KEY_PHOTO_URI);
                if (!StringUtils.isNullOrEmpty(photoUri)) {
                    mImageUri = Uri.parse(photoUri);
                }
            }
            if (savedInstanceState.containsKey(KEY_FILE_PATH)) {
                mFilePath = savedInstanceState.getString(KEY_FILE_PATH);
            }
            if (savedInstanceState.containsKey(KEY_PHOTO_JSON)) {
                String photoJson = savedInstanceState.getString(KEY_PHOTO_JSON);
                if (!StringUtils.isNullOrEmpty(photoJson)) {
                    if (mIsRecipePhoto) {
                        existingPhoto = Model.parseObject(photoJson, UploadedRecipePhoto.class);
                    } else {
                        existingPhoto = Model.parseObject(photoJson, Photo.class);
                    }
                } else {
                    existingPhoto = null;
                }
            }
        }

        // While an upload is pending, no photo is shown; the spinner stays on until a broadcast or
        // checkForUploadComplete delivers the result.
        if (!mPhotoUploading) {
            setPhoto(existingPhoto);
        }

        // Registration must happen before the activity is started, so the uploader has to be built
        // during activity creation. A null uri means the user left the picker without choosing,
        // and nothing happens. Otherwise the same steps run as in doOnActivityResult.
        sMediaRequestLauncher = mActivity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            uri -> {
                if (uri != null) {
                    mActivity.setWindowShade(true);
                    setImageFilePathUri(uri);
                    ModifyImageIfNeeded(uri);
                    doPhotoUpload();
                }
            });
    }

    public PhotoUploader(CoziBaseActivity activity, Bundle savedInstanceState, UploadedPhoto existingPhoto, int photoWrapper, String recipeBoxId, Boolean isMenu, boolean manageUploadedImageDisplay) {
        this(activity, savedInstanceState, existingPhoto, photoWrapper, manageUploadedImageDisplay);
        // Runs after the delegated constructor, including its restore of saved state.
        mIsRecipePhoto = true;
        mRecipeBoxId = recipeBoxId;
        mIsMenu = isMenu;
    }

    public void doOnSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_PHOTO_UPLOADING, mPhotoUploading);
        // The URI and path are written only when set. The JSON key is always written, with "" when
        // no photo is held, so a restore clears the photo rather than keeping the caller's.
        if (mImageUri != null) {
            outState.putString(KEY_PHOTO_URI, mImageUri.toString());
        }
        if (mFilePath != null) {
            outState.putString(KEY_FILE_PATH, mFilePath);
        }
        if (mUploadedPhoto != null) {
            String json = mUploadedPhoto.getJSONString();
            outState.putString(KEY_PHOTO_JSON, json);
        } else {
            outState.putString(KEY_PHOTO_JSON, "");
        }
    }

    /**
     *  To be called by the activity which creates this class in response to it's onResume method.
     */
    public void checkForUploadComplete() {
        // Only while an upload is pending does this ask the provider for a photo stored under
        // mFilePath. A non-null result goes through the same completion path as a success
        // broadcast.
        if (mPhotoUploading) {
            // Update the image if we have changed it.
            UploadedPhoto photo;
            if (mIsRecipePhoto) {
                photo = RecipeProvider.getInstance(mActivity).getPhoto(mFilePath);
            } else {
                photo = PhotoDataProvider.getInstance(mActivity).getPhoto(mFilePath);
            }
            if (photo != null) {
                photoUploadComplete(photo);
            }
        }
    }

    public boolean isPhotoUploading() {
        return mPhotoUploading;
    }

    /**
     * Each branch asks for the read permission that matches the platform level. API 34+ adds the
     * partial-access permission, passed as a string; API 33 uses the media-images permission;
     * older levels use external-storage read. The result reaches doOnRequestPermissionsResult with
     * the gallery request code.
     */
    public void doGalleryActionWithPermissionCheck() {
        // Request code 4: select photo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PermissionUtils.checkPermissions(mActivity, PermissionUtils.PERMISSIONS_REQUEST__GALLERY_ACTION, Manifest.permission.READ_MEDIA_IMAGES, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)  {
            PermissionUtils.checkPermissions(mActivity, PermissionUtils.PERMISSIONS_REQUEST__GALLERY_ACTION, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            PermissionUtils.checkPermissions(mActivity, PermissionUtils.PERMISSIONS_REQUEST__GALLERY_ACTION, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public static void doGalleryAction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            sMediaRequestLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, (Uri)null);
            intent.setType("image/*");
            try {
                mActivity.startActivityForResult(intent, CoziActivity.ACTIVITY_PHOTO_PICKED_WITH_DATA.getId());
            }
            catch (ActivityNotFoundException e) {
                CoziAlertDialog dialog = new CoziAlertDialog(mActivity);
                dialog.setTitle(mActivity.getString(R.string.header_error));
                dialog.setMessage(mActivity.getString(R.string.message_no_photo_picking));
                dialog.show();
            }
        }
    }

    public void doCameraActionWithPermissionCheck() {
        // Request code 2: camera
        PermissionUtils.checkPermissions(mActivity, PermissionUtils.PERMISSIONS_REQUEST__CAMERA_ACTION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void doCameraAction() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "coziPhoto.jpg");
            values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
            // Creates the MediaStore entry first so the camera writes to a known URI. That URI is
            // kept in mImageUri because doOnActivityResult does not read the capture result
            // intent. An insert that throws UnsupportedOperationException and a missing camera app
            // both end in the error dialog.
            mImageUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            LogUtils.d("PhotoManagerImpl", "photo uploader initializes uri to " + mImageUri);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            mActivity.startActivityForResult(intent, CoziActivity.ACTIVITY_CAPTURE_IMAGE.getId());

        } catch(UnsupportedOperationException | ActivityNotFoundException e)
        {
            CoziAlertDialog dialog = new CoziAlertDialog(mActivity);
            dialog.setTitle(mActivity.getString(R.string.header_error));
            dialog.setMessage(mActivity.getString(R.string.message_no_camera));
            dialog.show();
        }
    }

    /**
     * Returns true as soon as any entry is granted; an empty array gives false. Example:
     * {PERMISSION_DENIED, PERMISSION_GRANTED} returns true.
     */
    private boolean permissionGranted(int[] grantResults) {
        boolean granted = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }
        return granted;
    }
    /**
     * Builds comma-separated strings for the log, adding the separator only once the string is
     * non-empty; permissions {A, B} become "A, B".
     */
    private void logOnRequestPermissionsResult(String[] permissions, int[] grantResults){
        String permStr = "";
        for (String perm: permissions){
            permStr += (permStr.isEmpty()? "" : ", ") + perm;
        }
        String grantStr = "";
        for (int grant: grantResults){
            grantStr += (grantStr.isEmpty()? "" : ", ") + grant;
        }
        LogUtils.d(TAG, "onRequestPermissionsResult permStr " + permStr + ", grantStr " + grantStr);
    }

    /**
     * The activity must forward its own onRequestPermissionsResult here. Other request codes are
     * ignored, and a denial only logs, leaving the user on the current screen.
     */
    public void doOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logOnRequestPermissionsResult(permissions, grantResults);

        switch (requestCode) {
            case PermissionUtils.PERMISSIONS_REQUEST__CAMERA_ACTION: {
                if (permissionGranted(grantResults)) {
                    doCameraAction();
                } else {
                    LogUtils.d(TAG, "permission denied, boo!  Leave user where they are.");
                }
                break;
            }
            case PermissionUtils.PERMISSIONS_REQUEST__GALLERY_ACTION: {
                if (permissionGranted(grantResults)) {
                    doGalleryAction();
                } else {
                    LogUtils.d(TAG, "permission denied, boo!  Leave user where they are.");
                }
                break;
            }
        }
    }

    /**
     * Needs mPhotoImage, which is bound only when the display is managed and the wrapper exists.
     * Passing null to setPhoto records no photo but does not change the views, so the image is
     * blanked and hidden here.
     */
    public void doRemovePhoto() {
        setPhotoUploading(false);
        mImageUri = null;
        mFilePath = null;
        setPhoto(null);
        mPhotoImage.setImageBitmap(null);
        setPhotoPresent(false);
    }

    /**
     * The activity forwards its onActivityResult here. The gallery code reads the picked URI from
     * data, and the capture code reuses mImageUri from doCameraAction. Any other code leaves the
     * URI null, and nothing happens.
     */
    public void doOnActivityResult(int requestCode, Intent data) {
        Uri selectedImageUri = null;
        switch (CoziActivity.getCoziActivity(requestCode)) {
            case ACTIVITY_PHOTO_PICKED_WITH_DATA:
                selectedImageUri = data.getData();
                break;
            case ACTIVITY_CAPTURE_IMAGE:
                selectedImageUri = mImageUri;
                break;
            default:
                break;
        }

        if (selectedImageUri != null) {
            mActivity.setWindowShade(true);
            setImageFilePathUri(selectedImageUri);
            ModifyImageIfNeeded(selectedImageUri);
            doPhotoUpload();
        }

    }

    /**
     * A uri without a DATA column, such as a file uri or a picker uri, falls back to its string
     * form. A cursor with no rows falls back the same way.
     */
    private void setImageFilePathUri(Uri selectedImageUri) {
        // Resolve the file path from the uri's data column; fall back to the uri itself.
        mFilePath = null;
        // getColumnIndex returns -1 when the provider has no DATA column, which leaves mFilePath
        // null. The cursor is closed whether or not a row was found.
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(selectedImageUri, proj, null, null, null);
        if (cursor != null){
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                if (column_index >= 0) {
                    mFilePath = cursor.getString(column_index);
                }
            }
            cursor.close();
        }
        // Example: a row with a null DATA value keeps mFilePath null, so the uri's own string
        // becomes the path.
        if (StringUtils.isNullOrEmpty(mFilePath)) {
            mFilePath = selectedImageUri.toString();
        }
    }

    /**
     * Ths should be called from the activity to start the photo upload.  E.g. again the user picks the image
     * and this is called. If we rotate then photo uploader should have saved the image and we can
     * call this again with the photo options we set..
     */
    public void doPhotoUpload() {
        // Does nothing without a path. Otherwise it hides the current photo and shows the spinner
        // before handing off; the result returns later by broadcast or by polling. The retry
        // dialog calls this again with the same mFilePath.
        if (mFilePath != null) {
            setPhotoPresent(false);
            setPhotoUploading(true);
            if (mIsRecipePhoto) {
                RecipeProvider.getInstance(mActivity).uploadPhoto(mRecipeBoxId, mFilePath, mIsMenu);
            } else {
                PhotoDataProvider.getInstance(mActivity).uploadPhoto(mFilePath);
            }
            // After we have started the upload, activate the save button...
            ((PhotoUploadComplete)mActivity).updateConfirmState();
        }
    }

    /**
     * This takes the selected image and re-orients it according to its exif orientation flag,
     * then saves it locally.
     * This methods also sets mFilePath
     */
    private void ModifyImageIfNeeded(Uri selectedImageUri) {
        // Sets the path to the source first, so that if decoding fails or an IOException is
        // thrown, the upload still uses the original image.
        setImageFilePathUri(selectedImageUri);

        try
        {
            // The image is read twice: this stream supplies only the EXIF tags, and decoding opens
            // a fresh stream.
            InputStream in = CoziApplication.getCoziContext().getContentResolver().openInputStream(selectedImageUri);
            ExifInterface ei = new ExifInterface(in);

            // A missing orientation tag defaults to normal, which takes the no-transform branch.
            int result = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            boolean needsRotation = true;
            // Each case builds the matrix that undoes the stored orientation. Example: ROTATE_90
            // rotates clockwise by 90 degrees, so a 4000x3000 image becomes 3000x4000. The
            // mirrored cases combine a rotation with a horizontal flip.
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.postScale(-1, 1);
                    break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.postRotate(180);
                    matrix.postScale(-1, 1);
                    break;

                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.postRotate(90);
                    matrix.postScale(-1, 1);
                    break;

                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postRotate(270);
                    matrix.postScale(-1, 1);
                    break;
                // Normal or undefined orientation
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                default:
                    // needsRotation is only logged; the bitmap below is still decoded and
                    // re-encoded, using an identity matrix.
                    needsRotation = false;
                    break;
            }

            LogUtils.d(TAG, "Image needs re-oriented: " + needsRotation);

            // Decodes the whole image at full size. A null result skips the rewrite and keeps the
            // original path.
            Bitmap source = BitmapFactoryInstrumentation.decodeStream(CoziApplication.getCoziContext().getContentResolver().openInputStream(selectedImageUri));
            if (source != null) {
                // Applies the matrix with filtering; with an identity matrix the copy has the
                // original pixels.
                Bitmap modifiedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix,true);
                Uri rotatedImageUri = SaveModifiedBitmapLocallyAndPrepForSendToServer(modifiedBitmap);
                // Points mFilePath at the file URI of the cache copy, so the upload reads the
                // reoriented image.
                setImageFilePathUri(rotatedImageUri);
            }
        }
        catch (IOException ioe) {
            // IO errors are only printed, and mFilePath keeps whichever path was set last.
            ioe.printStackTrace();
        }
    }

    /**
     * Save the rotated version of the image to the applications cache directory.
     * Holds the uri to the temporary file.
     * @param modifiedBitmap
     * @return Uri Uri to the current file.
     *
     */
    private Uri SaveModifiedBitmapLocallyAndPrepForSendToServer(Bitmap modifiedBitmap) {
        Uri tmpActivityUri = null;
        try {
            // Each call creates a new uniquely named file in the cache directory and keeps the
            // newest one in mTmpCacheFile.
            mTmpCacheFile = File.createTempFile("family", ".jpg", CoziApplication.getCoziContext().getCacheDir());

            FileOutputStream fos = new FileOutputStream(mTmpCacheFile);

            // Keep transparency as PNG for images that are not too large, otherwise use JPEG
            if (modifiedBitmap.hasAlpha() && modifiedBitmap.getByteCount() <= 10100100) {
                modifiedBitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            } else {
                modifiedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            }

            fos.flush();

            // Returns the file URI of the copy, or null if creating or writing it threw.
            tmpActivityUri = Uri.fromFile(mTmpCacheFile);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return tmpActivityUri;
    }

    private void setPhoto(UploadedPhoto photo) {
        // The photo is stored even when null. Only a photo with a non-empty URL starts a download
        // or clears the uploading flag.
        mUploadedPhoto = photo;

        if (mManageUploadedImageDisplay && mPhotoImage != null) {
            mPhotoImage.setContentDescription(mActivity.getString(R.string.cdesc_settings_photo));
        }
        if (photo != null) {
            String photoUrl = photo.getUploadedPhotoUrl();
            if (!StringUtils.isNullOrEmpty(photoUrl)) {
                if (mManageUploadedImageDisplay) {
                    ImageDownloader downloader = new ImageDownloader(mActivity, "mn");
                    downloader.download(photoUrl, mPhotoImage, getSpinnerView(), false);
                    setPhotoPresent(true);
                }
                // Clearing the flag here is what stops the spinner after completion, even when the
                // display is not managed.
                setPhotoUploading(false);
            }
        }
    }

    /**
     * Called with a parsed photo on success and with null on an error broadcast. Null skips the
     * view update and cache cleanup, but the activity is still called back with null.
     */
    private void photoUploadComplete(UploadedPhoto photo) {
        if (photo != null) {
            setPhoto(photo);
            if (mIsRecipePhoto) {
                RecipeProvider.getInstance(mActivity).clearUploadedPhotos();
            }
            // Now try to delete the created file.
            if (mTmpCacheFile != null && mTmpCacheFile.exists()) {
                // Delete the file after the photo has been uploaded..
                try {
                    if (!mTmpCacheFile.delete()) {
                        LogUtils.w(TAG, "TmpCacheFile could not be deleted");
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "Problem deleting rotated photo from cache", ex);
                }
                // Cleared even when delete fails, so no later attempt to delete it is made.
                mTmpCacheFile = null;
            }
        }
        ((PhotoUploadComplete)mActivity).photoUploadComplete(photo);
    }

    /**
     * Called by the retry dialog's cancel button. It stops the spinner and shows the held photo
     * again if there is one.
     */
    public void photoUploadFailed() {
        setPhotoUploading(false);
        if (mUploadedPhoto != null) {
            setPhotoPresent(true);
        }
    }

    private void setPhotoUploading(boolean value) {
        mPhotoUploading = value;
        // Keeps the flag and the spinner visibility in step.
        setSpinnerVisibility(mPhotoUploading);
    }

    /**
     * Image and text are toggled in opposite directions: going from false to true shows the image
     * and hides the text, and repeating the same value does nothing.
     */
    private void setPhotoPresent(boolean photoPresent) {
        if (mManageUploadedImageDisplay) {
            if (mPhotoPresent != photoPresent) {
                // Manage visibility as well if photoURL has changed (it may have initially been null
                // in which case this method was previously not invoked)
                mPhotoImage.setVisibility(photoPresent ? View.VISIBLE : View.GONE);

                if (mPhotoText != null) {
                    mPhotoText.setVisibility(photoPresent ? View.GONE : View.VISIBLE);
                }
                mPhotoPresent = photoPresent;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Accepts both the plain and the recipe actions, although addReceiver subscribes this
        // instance to only one pair.
        if ("com.cyrazo.android.actions.PHOTO_UPLOADED".equals(intent.getAction()) || 
            "com.cyrazo.android.actions.RECIPE_PHOTO_UPLOADED".equals(intent.getAction())) {
            String photoJson = intent.getStringExtra("photoJson");
            if (!StringUtils.isNullOrEmpty(photoJson)) {
                if (mIsRecipePhoto) {
                    photoUploadComplete(Model.parseObject(photoJson, UploadedRecipePhoto.class));
                }
                else {
                    photoUploadComplete(Model.parseObject(photoJson, Photo.class));
                }
            }
            // Runs after completion, replacing mFilePath with the broadcast's path, or with null
            // if that extra is absent.
            mFilePath = intent.getStringExtra("photoFilePath");
        }
        else if ("com.cyrazo.android.actions.PHOTO_UPLOAD_ERROR".equals(intent.getAction()) ||
            "com.cyrazo.android.actions.RECIPE_PHOTO_UPLOAD_ERROR".equals(intent.getAction())) {
            // The uploading flag stays set here; photoUploadFailed or a retry through
            // dialogPhotoUploadFailed changes it later.
            photoUploadComplete(null);
        }
    }

    /**
     * Set up a dialog offering to retry the failed photo upload.
     * @return The configured dialog.
     */
    public Dialog dialogPhotoUploadFailed() {
        // Yes retries doPhotoUpload with the same mFilePath; Cancel runs photoUploadFailed.
        CoziAlertDialog dialog = new CoziAlertDialog(mActivity, true, false);
        dialog.setTitle(R.string.message_error_photo_upload);
        dialog.setMessage(R.string.message_try_again);
        dialog.setOkButtonText(R.string.button_yes);
        dialog.setCancelButtonText(R.string.button_cancel);
        dialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
            public void onButtonClick() {
                doPhotoUpload();
            }
        });
        dialog.setCancelHandler(new CoziAlertDialog.AlertButtonHandler() {
            public void onButtonClick() {
                photoUploadFailed();
            }
        });
        return dialog;
    }

    public void addNewPhoto() {
        // The context menu opens only when the activity's connectivity check returns true.
        if (mActivity.checkIsConnectedAndShowDialogIfNot()) {
            mActivity.openContextMenu(mPhotoWrapper);
        }
    }

    private View getSpinnerView() {
        // Looked up on the activity by id each time, not within the wrapper. The helper below
        // tolerates a null result.
        return mActivity.findViewById(R.id.photo_uploading);
    }

    private void setSpinnerVisibility(boolean spin) {
        ViewUtils.setViewVisibilityWithNullCheck(getSpinnerView(), spin);
    }

    /**
     * Subscribes to one pair of actions, chosen by mIsRecipePhoto when called, so it should run
     * after construction finishes. It must be paired with removeReceiver, and
     * LocalBroadcastManager delivers onReceive on the main thread.
     */
    public void addReceiver(Context mContext) {
        // Attach to the broadcast intent for when we complete, we can update the image...
        IntentFilter intentFilter = new IntentFilter();
        if (mIsRecipePhoto) {
            intentFilter.addAction("com.cyrazo.android.actions.RECIPE_PHOTO_UPLOADED");
            intentFilter.addAction("com.cyrazo.android.actions.RECIPE_PHOTO_UPLOAD_ERROR");
        }
        else {
            intentFilter.addAction("com.cyrazo.android.actions.PHOTO_UPLOADED");
            intentFilter.addAction("com.cyrazo.android.actions.PHOTO_UPLOAD_ERROR");
        }
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this,intentFilter);
    }

    public void removeReceiver(Context mContext) {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

}
