/*
 * Starts photo uploads by sending an Intent to CoziRestService, and reads an upload's outcome back
 * from the TransactionCache, looked up by the same file path.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.Intent;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.model.JsonUtils;
import com.cyrazo.androidfree.model.Photo;
import com.cyrazo.androidfree.service.CoziRestService;

public class PhotoDataProvider {

    private static PhotoDataProvider sInstance;

    private final Context mContext;

    private PhotoDataProvider(Context context) {
        // Keeps the application Context so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static PhotoDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoDataProvider(context);
        }
        return sInstance;
    }

    public void uploadPhoto(String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.cyrazo.androidfree.actions.UPLOAD_PHOTO");
        intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
        intent.putExtra("photoFilePath", filePath);
        mContext.startService(intent);
    }

    public Photo getPhoto(String filePath) {
        Photo photo = null;
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource(filePath);
        // A photo is returned only when a resource exists for the path and its status is SUCCESS;
        // a missing resource or any other status gives null.
        if (r != null && ResourceState.ErrorStatus.SUCCESS.equals(r.getErrorStatus())) {
            photo = JsonUtils.jsonStringToModel(r.getJson(), Photo.class);
        }
        return photo;
    }

}
