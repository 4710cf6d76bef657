/*
 * Serves journal posts and journal settings from the local TransactionCache, and queues server
 * work by starting CoziRestService with action intents. The read methods return whatever is cached
 * straight away. They also start a background refresh when cached data is missing or short, or
 * when the last request is more than REFRESH_FREQUENCY old; mLastUpdate and mLastSettingsUpdate
 * hold those request times. Writes go through doUpdate, which records a ResourceState change in
 * the cache and then asks the service to process local changes. One shared instance serves all
 * callers, bound to the application context.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.Intent;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.model.JournalPost;
import com.cyrazo.androidfree.model.JournalSettings;
import com.cyrazo.androidfree.model.JsonUtils;
import com.cyrazo.androidfree.model.Photo;
import com.cyrazo.androidfree.service.CoziRestService;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JournalProvider {
    /**
     * Throttle window in milliseconds: a periodic refresh intent is sent at most once per 60000
     * ms, though a cache miss can force one sooner.
     */
    private static long REFRESH_FREQUENCY = 60000;
    private static JournalProvider sInstance = null;

    private final Context mContext;
    /**
     * Time of the last post refresh request; starting at 0 makes the first getPosts call always
     * request a refresh.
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
        // The application context is kept so the long-lived singleton does not hold on to a
        // caller's Activity.
        mContext = context.getApplicationContext();
    }

    public int getPostCount() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getTotalJournalPostCount();
    }

    public int getPostResourceCount() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        // Counts cached journal-post resource ids, rather than the total post count that
        // getPostCount reads from the cache.
        return cache.getAllResourceIds(ResourceState.CoziDataType.JOURNAL_POST).size();
    }

    public void forceRefreshOnNextGet() {
        // Zeroing the timestamp makes the time check in getPosts pass, so the next call sends a
        // refresh intent even if the page is fully cached.
        mLastUpdate = 0;
    }

    public List<JournalPost> getPosts(final int offset, final int count, boolean trimCache) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        ResourceState[] rs = cache.getResources(ResourceState.CoziDataType.JOURNAL_POST, offset,
                count);

        List<JournalPost> posts = null;
        boolean triggerUpdate = false;
        if (rs == null) {
            // Data was loaded before and the offset is at or past the total, e.g. 25 posts with
            // offset 30, so there is nothing more to fetch.
            if (cache.hasLoadedData(ResourceState.CoziDataType.JOURNAL_POST)
                    && getPostCount() <= offset) {
                // if the cache is up to date return an empty list
                posts = new ArrayList<JournalPost>(0);
            } else {
                // posts stays null here, so the caller gets null while the service fetches the
                // page.
                triggerUpdate = true;
            }
        } else {
            posts = new ArrayList<JournalPost>(rs.length);
            if (rs.length < count) {
                // A short page with more posts on the server fetches the rest, e.g. offset 10,
                // count 10, 4 cached, total 20: 20 > 14, so an update is triggered.
                if (getPostCount() > rs.length + offset) {
                    triggerUpdate = true;
                }
            }

            for (int i = 0; i < rs.length; i++) {
                JournalPost post = JsonUtils.jsonStringToModel(rs[i].getJson(), JournalPost.class);
                // Entries whose JSON fails to convert are skipped, so the list can be shorter than
                // rs.
                if (post != null) {
                    posts.add(post);
                }
            }
        }

        // A refresh is sent when this page needs data or when the throttle window has passed,
        // whichever comes first.
        if (triggerUpdate || mLastUpdate + REFRESH_FREQUENCY < System.currentTimeMillis()) {
            Intent intent = new Intent();
            intent.setAction("com.cyrazo.androidfree.actions.UPDATE_JOURNAL");
            intent.putExtra("journalOffset", offset);
            intent.putExtra("journalCount", count);
            intent.putExtra("trimCache", trimCache);

            intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
            mContext.startService(intent);
            // The timestamp is set only after the service is started, so the throttle counts from
            // this request.
            mLastUpdate = System.currentTimeMillis();
        }

        return posts;
    }

    public JournalPost getCurrentPost() {
        List<JournalPost> posts = getPosts(0, 1, false);
        // Returns null both when nothing is cached yet and when the cache holds no posts.
        return posts != null && posts.size() > 0 ? posts.get(0) : null;
    }

    public JournalPost getPost(String id) {
        ResourceState r = TransactionCache.getInstance(mContext).getResource(id);
        // Reads only the cache and never requests a refresh; returns null for an unknown id.
        return r != null ? JsonUtils.jsonStringToModel(r.getJson(), JournalPost.class)
                : null;
    }

    public List<UpdateError> getFailedJournalUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        return cache.getUpdateErrors(new ResourceState.CoziDataType[]{
                ResourceState.CoziDataType.JOURNAL_POST});
    }

    public void clearFailedJournalUpdates() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.clearFailedErrorStatus(new ResourceState.CoziDataType[]{
                ResourceState.CoziDataType.JOURNAL_POST});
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

    private void doUpdate(final JournalPost post, final ResourceState.ChangeType changeType) {
        Photo photo = post.getPhoto();
        if (photo != null && StringUtils.isNullOrEmpty(photo.getUrl())) {
            // reset the photo so it does not get written to the server
            post.setPhoto(null);
        }

        ResourceState update = new ResourceState(post.getId());
        update.setChangeType(changeType);
        update.setDataType(ResourceState.CoziDataType.JOURNAL_POST);
        update.setJson(post.getJSONString());

        // Posts sort by their floating story date in epoch milliseconds.
        update.setSort(post.getFloatingStoryDate().getTime());

        // The change is stored in the cache before the service starts, so the
        // PROCESS_LOCAL_CHANGES run can find it.
        TransactionCache.getInstance(mContext).updateResource(update);

        Intent intent = new Intent();
        intent.setAction("com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES");
        intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
        mContext.startService(intent);
    }

    public JournalSettings getJournalSettings() {
        final TransactionCache tc = TransactionCache.getInstance(mContext);
        // Settings live under the fixed resource id "journalSettingsId".
        ResourceState r = tc.getResource("journalSettingsId");
        JournalSettings post = null;

        if (r != null) {
            post = JsonUtils.jsonStringToModel(r.getJson(), JournalSettings.class);
        }
        // Missing settings bypass the throttle and request a fetch at once; the method still
        // returns null until the service has filled the cache.
        if (post == null || mLastSettingsUpdate + REFRESH_FREQUENCY < System.currentTimeMillis()) {
            Intent intent = new Intent();
            intent.setAction("com.cyrazo.androidfree.actions.UPDATE_JOURNAL_SETTINGS");

            intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
            mContext.startService(intent);
            mLastSettingsUpdate = System.currentTimeMillis();
        }

        return post;
    }
}
