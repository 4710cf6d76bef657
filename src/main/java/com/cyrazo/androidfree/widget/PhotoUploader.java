/*
 * Manages one photo slot in the host activity's layout: the user picks an image from the gallery
 * or takes one with the camera, the image's file path is resolved and handed to PhotoDataProvider
 * for upload, and the slot shows a spinner, the uploaded image or a placeholder text. The host
 * activity must implement PhotoUploadComplete, because several methods cast mActivity to it. The
 * flow is: a click opens the context menu, the chosen action starts an activity for a result, the
 * host forwards that result to doOnActivityResult, and doPhotoUpload starts the upload. Completion
 * arrives either as a broadcast in onReceive or through a lookup in checkForUploadComplete, and
 * both lead to setPhoto. The uploading flag, camera URI, file path and photo are written by
 * onSaveInstanceState and read back by the constructor.
 */
package com.cyrazo.androidfree.widget;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.CoziActivity;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.PhotoDataProvider;
import com.cyrazo.androidfree.lib.ImageDownloader;
import com.cyrazo.androidfree.model.JsonUtils;
import com.cyrazo.androidfree.model.Photo;
import com.cyrazo.androidfree.util.StringUtils;

public class PhotoUploader extends BroadcastReceiver
{
    /**
     * Callbacks the host activity must provide; the casts in doPhotoUpload and photoUploadComplete
     * fail if it does not implement them.
     */
    public interface PhotoUploadComplete
    {
        void photoUploadComplete(Photo photo);

        void updateConfirmState();
    }

    /**
     * Bundle keys shared by onSaveInstanceState and the constructor; both sides must use the same
     * names.
     */
    private static final String KEY_PHOTO_UPLOADING = "photo_up";
    private static final String KEY_PHOTO_URI = "photo_uri";
    private static final String KEY_PHOTO_JSON = "photo_json";
    private static final String KEY_FILE_PATH = "file_path";

    private CoziBaseActivity mActivity;
    /**
     * MediaStore row the camera writes into; it is kept across saved state so that the camera
     * result can still find it after the activity is recreated.
     */
    private Uri mImageUri;
    /**
     * Path of the image being uploaded, or the URI string when no path column exists;
     * checkForUploadComplete also uses it as the lookup key.
     */
    private String mFilePath;
    private Photo mPhoto;
    private boolean mPhotoUploading = false;
    private boolean mPhotoPresent = false;

    private ViewGroup mPhotoWrapper;
    private ImageView mPhotoImage;
    private TextView mPhotoText;

    public PhotoUploader(CoziBaseActivity activity, Bundle instanceState, Photo photo)
    {
        mActivity = activity;

        // All three views are looked up once, so the activity layout must contain photo_wrapper
        // with photo_image and photo_text inside it.
        mPhotoWrapper = (ViewGroup) mActivity.findViewById(R.id.photo_wrapper);
        mPhotoImage = (ImageView) mPhotoWrapper.findViewById(R.id.photo_image);
        mPhotoText = (TextView) mPhotoWrapper.findViewById(R.id.photo_text);

        // Register to make sure that context menu gets called
        mActivity.registerForContextMenu(mPhotoWrapper);

        // When a click listener is set, views become clickable
        mPhotoWrapper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu opens only when this check returns true.
                if (mActivity.checkIsConnectedAndShowDialogIfNot())
                {
                    mActivity.openContextMenu(mPhotoWrapper);
                }
            }
        });

        // The photo passed in is only a fallback; a photo stored in saved state replaces it, and
        // an empty stored string clears it.
        Photo photoToSet = photo;
        if (instanceState != null)
        {
            // The uploading flag is restored first because it decides below whether a photo is
            // drawn at all.
            setPhotoUploading(instanceState.getBoolean(KEY_PHOTO_UPLOADING, false));
            if (instanceState.containsKey(KEY_PHOTO_URI))
            {
                String imageUriString = instanceState.getString(KEY_PHOTO_URI);
                if (!StringUtils.isNullOrEmpty(imageUriString))
                {
                    mImageUri = Uri.parse(imageUriString);
                }
            }
            if (instanceState.containsKey(KEY_FILE_PATH))
            {
                mFilePath = instanceState.getString(KEY_FILE_PATH);
            }
            if (instanceState.containsKey(KEY_PHOTO_JSON))
            {
                String photoJson = instanceState.getString(KEY_PHOTO_JSON);
                if (!StringUtils.isNullOrEmpty(photoJson))
                {
                    photoToSet = JsonUtils.jsonStringToModel(photoJson, Photo.class);
                }
                else
                {
                    // An empty string is what onSaveInstanceState writes for a null photo, so "no
                    // photo" survives a restore instead of falling back to the argument.
                    photoToSet = null;
                }
            }
        }
        // Draw the currently uploaded image if we have one and we're not trying to upload a new one
        if (!mPhotoUploading)
        {
            // While an upload is pending, the spinner stays visible and the old photo is not
            // redrawn.
            setPhoto(photoToSet);
        }
    }

    /**
     * Must be called from the activity's own save step. It always writes the photo key, so the
     * constructor can tell an absent photo from a missing key.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        bundle.putBoolean(KEY_PHOTO_UPLOADING, mPhotoUploading);
        if (mImageUri != null)
        {
            bundle.putString(KEY_PHOTO_URI, mImageUri.toString());
        }
        if (mFilePath != null)
        {
            bundle.putString(KEY_FILE_PATH, mFilePath);
        }
        if (mPhoto != null)
        {
            bundle.putString(KEY_PHOTO_JSON, mPhoto.getJSONString());
        }
        else
        {
            bundle.putString(KEY_PHOTO_JSON, "");
        }
    }

    /**
     * Covers completions that happened while no broadcast was received: the provider is asked for
     * a photo stored under mFilePath, and nothing happens if it returns null.
     */
    public void checkForUploadComplete()
    {
        // If we were expecting a photo, check to see if it arrived in the meantime
        if (mPhotoUploading)
        {
            Photo photoToSet = PhotoDataProvider.getInstance(mActivity)
                    .getPhoto(mFilePath);
            if (photoToSet != null)
            {
                photoUploadComplete(photoToSet);
            }
        }
    }

    public boolean isPhotoPresent()
    {
        return mPhotoPresent;
    }

    public boolean isPhotoUploading()
    {
        return mPhotoUploading;
    }

    /**
     * The result comes back to the activity under ACTIVITY_PHOTO_PICKED_WITH_DATA, and the
     * activity must pass it to doOnActivityResult.
     */
    public void doGalleryAction()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        photoPickerIntent.setType("image/*");
        try
        {
            mActivity.startActivityForResult(photoPickerIntent,
                    CoziActivity.ACTIVITY_PHOTO_PICKED_WITH_DATA.getId());
        }
        catch (ActivityNotFoundException noMatchingAppsFound)
        {
            CoziAlertDialog alert = new CoziAlertDialog(mActivity);
            alert.setTitle(mActivity.getString(R.string.header_error));
            alert.setMessage(mActivity.getString(R.string.message_no_photo_picking));
            alert.show();
        }
    }

    /**
     * A MediaStore row is inserted first so that the camera has a URI to write into. That URI
     * stays in mImageUri, because the capture result is read from there rather than from the
     * returned intent. Each call inserts a new row.
     */
    public void doCameraAction()
    {
        try
        {
            String imageName = "coziJournalPhoto.jpg";
            ContentValues values = new ContentValues();

            // Put default name of image file
            values.put(MediaStore.Images.Media.TITLE, imageName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            mImageUri = mActivity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
            mActivity.startActivityForResult(intent, CoziActivity.ACTIVITY_CAPTURE_IMAGE.getId());
        }
        catch (UnsupportedOperationException e)
        {
            // The insert or the launch can fail; both failures show the same no-camera message.
            CoziAlertDialog alert = new CoziAlertDialog(mActivity);
            alert.setTitle(mActivity.getString(R.string.header_error));
            alert.setMessage(mActivity.getString(R.string.message_no_camera));
            alert.show();
        }
        catch (ActivityNotFoundException e)
        {
            CoziAlertDialog alert = new CoziAlertDialog(mActivity);
            alert.setTitle(mActivity.getString(R.string.header_error));
            alert.setMessage(mActivity.getString(R.string.message_no_camera));
            alert.show();
        }
    }

    /**
     * Clears the pending upload, the stored URI, the path and the photo. The image and flag are
     * reset here directly, because setPhoto(null) leaves the views untouched.
     */
    public void doRemovePhoto()
    {
        setPhotoUploading(false);
        mImageUri = null;
        mFilePath = null;
        setPhoto(null);
        mPhotoImage.setImageBitmap(null);
        setPhotoPresent(false);
    }

    /**
     * Request codes other than the two photo codes are ignored. For example, a camera result
     * uploads the URI saved by doCameraAction, whatever the intent holds.
     */
    public void doOnActivityResult(int requestCode, Intent intent)
    {
        Uri imageToUploadUri = null;
        CoziActivity activity = CoziActivity.getCoziActivity(requestCode);
        switch (activity)
        {
            // Gallery select result
            case ACTIVITY_PHOTO_PICKED_WITH_DATA:
                 imageToUploadUri = intent.getData();
                 break;
            // Camera capture result
            case ACTIVITY_CAPTURE_IMAGE:
                imageToUploadUri = mImageUri;
                break;
            default:
                // Do nothing
                break;
        }
        if (imageToUploadUri != null)
        {
            // get pathname of image to upload
            String[] filePathColumn =
                {
                    MediaStore.Images.Media.DATA
                };
            // Asks the content provider for the DATA column to get a file path. If the cursor is
            // null, empty or lacks that column, the URI string itself becomes mFilePath, for
            // example a content URI from a provider without file paths.
            Cursor cursor = mActivity.getContentResolver()
                    .query(imageToUploadUri, filePathColumn, null, null,
                            null);
            if (cursor != null)
            {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // moveToFirst returns false on an empty cursor, which yields null and triggers the
                // fallback below.
                mFilePath = cursor.moveToFirst() && columnIndex >= 0
                        ? cursor.getString(columnIndex) : null;
                cursor.close();
            }
            if (StringUtils.isNullOrEmpty(mFilePath))
            {
                mFilePath = imageToUploadUri.toString();
            }
            doPhotoUpload();
        }
    }

    /**
     * Does nothing without a path. Otherwise it hides the current image, shows the spinner, starts
     * the upload, and then lets the activity refresh whatever depends on isPhotoUploading.
     */
    public void doPhotoUpload()
    {
        if (mFilePath != null)
        {
            setPhotoPresent(false);
            setPhotoUploading(true);
            PhotoDataProvider.getInstance(mActivity).uploadPhoto(mFilePath);
            ((PhotoUploadComplete) mActivity).updateConfirmState();
        }
    }

    /**
     * mPhoto is stored even when it is null or has no URL. Only a photo with a non-empty URL
     * starts a download and switches the slot to "present, not uploading".
     */
    public void setPhoto(Photo photo)
    {
        ImageView photoView = (ImageView) mActivity.findViewById(R.id.photo_image);
        mPhoto = photo;
        photoView.setContentDescription(mActivity.getString(R.string.cdesc_settings_photo));
        if (photo != null)
        {
            String url = photo.getUrl();
            if (!StringUtils.isNullOrEmpty(url))
            {
                // The download target is photoView, and the photo_uploading view is passed along
                // with it.
                ImageDownloader photoDownloader = new ImageDownloader(mActivity, "mn");
                photoDownloader.download(url, photoView, mActivity.findViewById(
                        R.id.photo_uploading), false);
                setPhotoPresent(true);
                setPhotoUploading(false);
            }
        }
    }

    /**
     * A null photo reports failure: the slot is left as it is, but the activity is still told,
     * with null.
     */
    private void photoUploadComplete(Photo photo)
    {
        if (photo != null)
        {
            setPhoto(photo);
        }
        ((PhotoUploadComplete) mActivity).photoUploadComplete(photo);
    }

    /**
     * Hides the spinner and shows the previous photo again if there was one.
     */
    public void photoUploadFailed()
    {
        setPhotoUploading(false);
        if (mPhoto != null)
        {
            setPhotoPresent(true);
        }
    }

    private void setPhotoUploading(boolean uploading)
    {
        mPhotoUploading = uploading;
        mActivity.findViewById(R.id.photo_uploading).setVisibility(uploading ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Image and placeholder text are always shown in opposite states, and the views are touched
     * only when the flag actually changes.
     */
    private void setPhotoPresent(boolean present)
    {
        if (mPhotoPresent != present)
        {
            mPhotoImage.setVisibility(present ? View.VISIBLE : View.GONE);
            mPhotoText.setVisibility(!present ? View.VISIBLE : View.GONE);
            mPhotoPresent = present;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // An upload-success broadcast carries the photo as JSON; when that JSON is empty, no
        // completion is reported.
        if ("com.cyrazo.androidfree.actions.PHOTO_UPLOADED".equals(intent.getAction()))
        {
            String photoJson = intent.getStringExtra("photoJson");
            if (!StringUtils.isNullOrEmpty(photoJson))
            {
                photoUploadComplete(JsonUtils.jsonStringToModel(photoJson, Photo.class));
            }
            // The path from the broadcast replaces mFilePath in every success broadcast, even one
            // with empty JSON.
            mFilePath = intent.getStringExtra("photoFilePath");
        }
        else if ("com.cyrazo.androidfree.actions.PHOTO_UPLOAD_ERROR".equals(intent.getAction()))
        {
            // An error broadcast reaches the activity as a completion with a null photo.
            photoUploadComplete(null);
        }
    }
}
