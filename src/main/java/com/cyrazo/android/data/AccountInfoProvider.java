/*
 * Keeps one AccountInfo for the app in a lazily created singleton, loaded at construction from the
 * stored ACCOUNT_INFO model. Reads come in three forms: getAccount never returns null,
 * getsAccountInfoOrNull requests a refresh when nothing is cached, and getAccountInfo returns the
 * field as it is. getPhotoFilename maps the account photo URL to a local file name and queues a
 * background download worker at most once per NULL_REFRESH_FREQUENCY window. It also reads and
 * clears update errors for account info and account persons from TransactionCache.
 */
package com.cyrazo.android.data;

import android.content.Context;

import androidx.work.Data;

import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.android.kotlin.AccountInfo;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.util.StringUtils;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Pair;

public class AccountInfoProvider extends DataProvider {

    /**
     * Created by the first getInstance call; the context given to later calls is ignored.
     */
    private static AccountInfoProvider sInstance;
    private AccountInfo mAccountInfo = null;
    /**
     * Shared timestamp of the last photo download request; starting at 0 means the first check
     * always queues the worker.
     */
    private static long sLastImageUpdate = 0;

    protected AccountInfoProvider() {
        // Passes a null context and loads no stored model, so mAccountInfo starts null.
        super(null);
    }

    private AccountInfoProvider(Context context) {
        super(context);

        @SuppressWarnings("unchecked")
        Pair<String, AccountInfo> model = getModelWithId(ResourceState.CoziDataType.ACCOUNT_INFO, AccountInfo.class);
        // The stored model is used only when both parts are present and the ID is non-empty; the
        // ID is copied onto the model before caching it.
        if (model.getSecond() != null && model.getFirst() != null && !model.getFirst().isEmpty()) {
            model.getSecond().setId(model.getFirst());
            setAccountInfo(model.getSecond());
        }
    }

    public static AccountInfoProvider getInstance(Context context) {
        // lazy instantiation
        if (sInstance == null) {
            sInstance = new AccountInfoProvider(context);
        }
        return sInstance;
    }

    public void refresh() {
        super.refresh(ResourceState.CoziDataType.ACCOUNT_INFO);       
    }

    public synchronized void setAccountInfo(AccountInfo m) {
        // A null value is ignored
        if (m != null) {
            mAccountInfo = m;
        }
    }
    
    public synchronized void reset() {
        mAccountInfo = null;
    }

    @Nonnull
    public synchronized AccountInfo getAccount() {
        // The fresh AccountInfo is not cached, so changes a caller makes to it are not kept.
        if (mAccountInfo == null) {
            return new AccountInfo();
        } else {
            return mAccountInfo;
        }
    }
    
    @Nullable
    public AccountInfo getsAccountInfoOrNull() {
        // When nothing is cached this starts a refresh and returns null at once; the caller must
        // ask again after the data arrives.
        if (mAccountInfo != null) {
            return mAccountInfo;
        } else {
            this.refresh();
            return null;
        }
    }

    /**
     * Unlike getAccount this is unsynchronized and may return null.
     */
    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public void updateAccountInfo(AccountInfo model) {
        updateModel(ResourceState.CoziDataType.ACCOUNT_INFO, model, true);
    }
    
    public String getPhotoFilename()
    {
        // With no account or a null photo URL the URL is treated as empty before being mapped to a
        // file name with the "mn" key.
        String photoUrl = "";
        if (mAccountInfo != null)
        {
            photoUrl = mAccountInfo.getPhoto().getUrl(); 
        }

        if (photoUrl == null) {
            photoUrl = "";
        }
       
        String photoFilename = StringUtils.urlToFileName(photoUrl, "mn");
        File photoFile = mContext.getFileStreamPath(photoFilename);

        // For example, if the file exists and the last request was within NULL_REFRESH_FREQUENCY
        // milliseconds, the name is returned with no request; otherwise the time is stamped and a
        // worker is queued.
        if (photoFile.exists() && sLastImageUpdate + NULL_REFRESH_FREQUENCY >= System.currentTimeMillis()) 
        {
            return photoFilename;
        }

        // check the remote server
        sLastImageUpdate = System.currentTimeMillis();
        Data.Builder builder = new Data.Builder();
        builder.putString("Action", "com.cyrazo.android.actions.UPDATE_COBRAND_IMAGES");
        builder.putString("cobrandKey", "mn");
        builder.putStringArray("imageUrls", new String[] {photoUrl});
        CoziRestService.startServiceWorker(mContext, builder.build());
        // The name is returned even when the file is not yet on disk, since the worker fetches it
        // later.
        return photoFilename;
    }


    /**
     * Covers both ACCOUNT_INFO and ACCOUNT_PERSON, the same pair clearFailedHouseholdUpdates
     * resets.
     */
    public List<UpdateError> getFailedHouseholdUpdates() {
        return TransactionCache.getInstance(mContext).getUpdateErrors(new ResourceState.CoziDataType[] {
            ResourceState.CoziDataType.ACCOUNT_INFO, ResourceState.CoziDataType.ACCOUNT_PERSON});
    }
    
    public void clearFailedHouseholdUpdates() {
        TransactionCache.getInstance(mContext).clearFailedErrorStatus(new ResourceState.CoziDataType[] {
            ResourceState.CoziDataType.ACCOUNT_INFO, ResourceState.CoziDataType.ACCOUNT_PERSON});
    }

}
