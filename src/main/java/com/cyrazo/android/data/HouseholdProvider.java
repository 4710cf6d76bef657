package com.cyrazo.android.data;

import android.content.Context;

import androidx.work.Data;

import com.cyrazo.android.R;
import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.model.old.Household;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.repository.cache.TransactionCache;

import java.io.File;
import java.util.List;

/**
 * The HouseholdProvider acts as the single place to access / store all household data for the app.
 */
public class HouseholdProvider extends DataProvider {
    /**
     * Prefix for the local file name of the household photo, also sent as the cobrand key with the
     * download request.
     */
    private static final String IMAGE_FILE_PREFIX = "mn";
    private static HouseholdProvider sInstance = null;

    /**
     * Time of the last image download request, shared by all images; limits requests to one every
     * 10 s.
     */
    private long mLastImageUpdate = 0;

    /**
     * Gets instance.
     *
     * @param c the context
     * @return the instance of the provider
     */
    public static HouseholdProvider getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new HouseholdProvider(c);
        }
        return sInstance;
    }

    private HouseholdProvider(Context c) {
        super(c);
    }

    /**
     * Subclasses built this way have no context, so any cache, resource or service call fails on
     * them.
     */
    protected HouseholdProvider() {
        super(null);
    }

    /**
     * Set an instance.
     *
     * @param newInstance the new instance
     */
    public static void setInstance(HouseholdProvider newInstance) {
        sInstance = newInstance;
    }

    /**
     * Returns the household for the user.
     */
    public Household getHousehold() {
        // Needs a context to read the label resource.
        String allLabel = mContext.getResources().getString(R.string.label_all_members);
        return getHousehold(allLabel);
    }

    /**
     * Returns the household for the user.
     */
    public Household getHousehold(String allLabel) {
        // Pending purchase flags are set on each returned copy, so they reflect the subscription
        // state at read time.
        Household household = getOldModel(CoziDataType.HOUSEHOLD, Household.class);
        if (household != null) {
            household.setAllMembersLabel(allLabel);
            SubscriptionProvider subProvider = SubscriptionProvider.getInstance(mContext);
            household.setIsPlusPurchasePending(subProvider.isMobileLifePlusPurchasePending());
            household.setIsGoldPurchasePending(subProvider.isGoldPurchasePending());
        }
        return household;
    }

    /**
     * The the household photo local filename.
     */
    public String getHouseholdPhotoFilename() {
        Household household = getHousehold();
        String localFilename = null;
        if (household != null) {
            String url = household.getHouseholdPhoto();
            localFilename = getImageFileName(url, IMAGE_FILE_PREFIX);
        }
        return localFilename;
    }

    /**
     * Returns the local file name for an image URL and requests a download
     * when the file is not present yet.
     *
     * @param url        the image URL
     * @param filePrefix the prefix for the local file name
     * @return the local file name, or null if the URL is null
     */
    private String getImageFileName(String url, String filePrefix) {
        String localFilename = null;
        if (url != null) {
            localFilename = StringUtils.urlToFileName(url, filePrefix);
            File f = mContext.getFileStreamPath(localFilename);
            // A missing file triggers at most one download request per 10 s across all images;
            // until the download finishes, the returned name points to a file that does not exist
            // yet.
            if ((f == null || !f.exists()) && (mLastImageUpdate + NULL_REFRESH_FREQUENCY) <
                    System.currentTimeMillis()) {
                mLastImageUpdate = System.currentTimeMillis();
                Data.Builder builder = new Data.Builder();
                builder.putString("Action", "com.cyrazo.android.actions.UPDATE_COBRAND_IMAGES");
                builder.putString("cobrandKey", filePrefix);
                builder.putStringArray("imageUrls", new String[]{url});
                CoziRestService.startServiceWorker(mContext, builder.build());
            }
        }
        return localFilename;
    }

    /**
     * Call the REST webservice to update the household.
     */
    public void refresh() {
        super.refresh(CoziDataType.HOUSEHOLD);
    }

    /**
     * Call the get the failed Household updates.
     */
    public List<UpdateError> getFailedHouseholdUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getUpdateErrors(new CoziDataType[]{CoziDataType.HOUSEHOLD});
    }

    /**
     * Clear the failed Household updates flag in the transaction cache.
     */
    public void clearFailedHouseholdUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.clearFailedErrorStatus(new CoziDataType[]{CoziDataType.HOUSEHOLD});
    }

    /**
     * Update the household object passed in.  Creates an "update()" call that is queued
     * to be executed when we sync to the server.
     *
     * @param household The Household object
     */
    public void updateHousehold(Household household) {
        super.updateModel(CoziDataType.HOUSEHOLD, household);
    }
}
