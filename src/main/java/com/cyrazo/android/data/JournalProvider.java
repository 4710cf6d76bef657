/*
 * Reads journal posts and settings from the shared TransactionCache and queues background work
 * through CoziRestService, either to refresh them or to push local edits. Reads return whatever
 * the cache holds right away, which may be null. They queue an update worker when the cache cannot
 * fill the request or when the last request is more than a minute old. Writes go into the cache
 * first as ResourceState changes, and then a worker is queued to process them. The single instance
 * holds both request timestamps, so throttling is shared by every caller.
 */
package com.cyrazo.android.data;

import android.content.Context;

import androidx.work.Data;

import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.newmodel.JournalPost;
import com.cyrazo.android.newmodel.JournalSettings;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Photo;
import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Provides a set of helpful methods for managing journal data.
 *
 */
public class JournalProvider {

    /**
     * 60 * 1000 * 1 ms is one minute, and it throttles both post and settings refreshes.
     */
    private static long REFRESH_FREQUENCY = 60 * 1000 * 1;

    /**
     * The first getInstance call creates this; later calls return it and ignore the context they
     * pass.
     */
    private static JournalProvider sInstance = null;

    private final Context mContext;

    /**
     * These hold the times, in epoch milliseconds, of the last queued post and settings refresh;
     * starting at 0 makes the first read always queue one.
     */
    private long mLastUpdate = 0;
    private long mLastSettingsUpdate = 0;

    public static JournalProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JournalProvider(context);
        }
        return sInstance;
    }

    private JournalProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public int getPostCount() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getTotalJournalPostCount();
    }

    public int getPostResourceCount() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getAllResourceIds(ResourceState.CoziDataType.JOURNAL_POST).size();
    }

    public List<JournalPost> getPosts(int offset, int count, boolean trimCache) {
        TransactionCache cache = TransactionCache.getInstance(mContext);

        ResourceState[] rs = cache.getResources(ResourceState.CoziDataType.JOURNAL_POST, offset, count);

        List<JournalPost> posts = null;
        boolean triggerUpdate = false;
        if (rs != null) {
            posts = new ArrayList<>(rs.length);
            // A short page triggers a refresh only when the cache count says more posts exist. For
            // example, offset 20, count 10, 4 returned and 30 in total gives 30 > 24, so an update
            // is queued.
            if (rs.length < count && getPostCount() > rs.length + offset) {
                triggerUpdate = true;                    // data range not satisfied, trigger update
            }
            for (int i = 0; i < rs.length; i++) {
                // Posts whose JSON does not parse are dropped, so the list can be shorter than rs.
                JournalPost post = Model.parseObject(rs[i].getJson(), JournalPost.class);
                if (post != null) {
                    posts.add(post);
                }
            }
        } else {
            // An empty list rather than null comes back only when data was loaded before and the
            // offset is at or past the end. Otherwise null is returned and a refresh is queued.
            if (cache.hasLoadedData(ResourceState.CoziDataType.JOURNAL_POST) && getPostCount() <= offset) {
                posts = new ArrayList<>(0);
            } else {
                triggerUpdate = true;
            }
        }

        // Even a fully satisfied page is refreshed once a minute has passed since the last
        // request, and the worker gets the same range and trim flag.
        if (triggerUpdate || mLastUpdate + REFRESH_FREQUENCY < System.currentTimeMillis()) {
            Data.Builder builder = new Data.Builder();
            builder.putString("Action", "com.cyrazo.android.actions.UPDATE_JOURNAL");
            builder.putInt("journalOffset", offset);
            builder.putInt("journalCount", count);
            builder.putBoolean("trimCache", trimCache);
            CoziRestService.startServiceWorker(mContext, builder.build());
            mLastUpdate = System.currentTimeMillis();
        }
        return posts;
    }

    public JournalPost getCurrentPost() {
        List<JournalPost> posts = getPosts(0, 1, false);
        // This is null when nothing is cached yet or when the newest post failed to parse.
        return (posts != null && posts.size() > 0) ? posts.get(0) : null;
    }

    public JournalPost getPost(String id) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource(id);
        return (r != null) ? Model.parseObject(r.getJson(), JournalPost.class) : null;
    }

    // returns a list of update errors for journal resources
    public List<UpdateError> getFailedJournalUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getUpdateErrors(new ResourceState.CoziDataType[]{ResourceState.CoziDataType.JOURNAL_POST});
    }

    public void clearFailedJournalUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.clearFailedErrorStatus(new ResourceState.CoziDataType[]{ResourceState.CoziDataType.JOURNAL_POST});
    }

    public void createPost(JournalPost post) {
        doUpdate(post, ResourceState.ChangeType.CREATE);
    }

    public void updatePost(JournalPost post) {
        doUpdate(post, ResourceState.ChangeType.UPDATE);
    }

    public void deletePost(JournalPost post) {
        doUpdate(post, ResourceState.ChangeType.DELETE);
    }

    /**
     * The change is written to the cache before the worker is started, so it is already stored
     * when the worker is asked to process local changes.
     */
    private void doUpdate(JournalPost post, ResourceState.ChangeType changeType) {

        Photo photo = post.getPhoto();
        if (photo != null && StringUtils.isNullOrEmpty(photo.getUrl())) {
            post.setPhoto(null); // null out local photo models. We don't have a url for them.
        }

        ResourceState update = new ResourceState(post.getId());
        update.setChangeType(changeType);
        update.setDataType(ResourceState.CoziDataType.JOURNAL_POST);
        update.setJson(post.getJSONString());
        // The floating story date in milliseconds is stored as the resource's sort key.
        update.setSort(post.getFloatingStoryDate().getTime());

        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.updateResource(update);

        Data.Builder builder = new Data.Builder();
        builder.putString("Action", "com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");
        CoziRestService.startServiceWorker(mContext, builder.build());
    }

    public JournalSettings getJournalSettings() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState r = cache.getResource("journalSettingsId");
        JournalSettings post = null;
        if (r != null) {
            post = Model.parseObject(r.getJson(), JournalSettings.class);
        }
        // A missing or unparseable settings record is returned as null and always triggers a
        // refresh; otherwise the cached record is refreshed at most once a minute.
        if (post == null || mLastSettingsUpdate + REFRESH_FREQUENCY < System.currentTimeMillis()) {
            Data.Builder builder = new Data.Builder();
            builder.putString("Action", "com.cyrazo.android.actions.UPDATE_JOURNAL_SETTINGS");
            CoziRestService.startServiceWorker(mContext, builder.build());
            mLastSettingsUpdate = System.currentTimeMillis();
        }
        return post;
    }
}
