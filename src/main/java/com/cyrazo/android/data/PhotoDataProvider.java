/*
 * Shared single instance that hands photo uploads to the rest service worker as an UPLOAD_PHOTO
 * action carrying the file path. It returns a Photo from the cache only when the cached record's
 * error status is SUCCESS.
 */
package com.cyrazo.android.data;

import android.content.Context;

import androidx.work.Data;

import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Photo;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;

public class PhotoDataProvider {

    private static PhotoDataProvider sInstance;

    private final Context mContext;

    private PhotoDataProvider(Context context) {
        // The application context is kept because the instance is held in a static field.
        mContext = context.getApplicationContext();
    }

    public static PhotoDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoDataProvider(context);
        }

        return sInstance;
    }

    public void uploadPhoto(String filePath) {
        Data.Builder builder = new Data.Builder();
        builder.putString("Action", "com.cyrazo.android.actions.UPLOAD_PHOTO");
        // The worker gets the file path under the "photoFilePath" key, next to the action name
        // under "Action".
        builder.putString("photoFilePath", filePath);
        CoziRestService.startServiceWorker(mContext, builder.build());
    }

    public Photo getPhoto(String id) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState resourceState = cache.getResource(id);
        // A missing record, or any status other than SUCCESS, gives null rather than a partly
        // synced photo.
        if (resourceState != null && ResourceState.ErrorStatus.SUCCESS.equals(resourceState.getErrorStatus())) {
            return Model.parseObject(resourceState.getJson(), Photo.class);
        } else {
            return null;
        }
    }

}
