/*
 * Shows the user's journal posts as a paged list and lets them add, edit and delete posts.
 * onCreate checks authentication, builds the list with a "load more" footer, then creates
 * JournalPosts. JournalPosts pulls batches of posts from JournalProvider into the list inside
 * JournalPostsCache, which backs the ArrayAdapter directly. Returning from the editor with
 * RESULT_OK, data-update callbacks, dismissing the error dialog and every onResume all rebuild the
 * list; the footer appends the next batch. Tapping, long-pressing or pressing a key on a row opens
 * a quick-action window whose edit and delete items act on that row's position.
 */
package com.cyrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.JournalProvider;
import com.cyrazo.android.lib.ImageDownloader;
import com.cyrazo.android.newmodel.JournalPost;
import com.cyrazo.android.newmodel.JournalSettings;
import com.cyrazo.data.model.Photo;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.AdvertisingUtils;
import com.cyrazo.android.util.AnalyticsUtils;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.android.widget.QuickActionWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewJournal extends CoziBaseListActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult reloads only for the create and
     * edit codes.
     */
    private static final int ACTIVITY_CREATE_POST = 1;
    private static final int ACTIVITY_EDIT_POST = 2;
    private static final int ACTIVITY_DELETE_POST = 3;

    /**
     * Extra key under which editPost passes the post id to EditJournalPost.
     */
    static final String JOURNAL_POST_ID_KEY = "postIdKey";

    /**
     * Prefix handed to the ImageDownloader that loads row photos.
     */
    private static final String PHOTO_CACHE_PREFIX = "jp";
    private View mFooter;
    /**
     * Mirrors the footer's visibility so updateFooterVisibility changes the view only when the
     * load-more state flips.
     */
    private boolean mFooterVisible = false;
    /**
     * Decides whether the date line gets the shared or private label; it is refreshed from
     * JournalSettings in setupData and again on every loadPosts.
     */
    private boolean mJournalSharingOn = true;
    /**
     * Intent extra holding a list index as a decimal string; onCreate scrolls the list to it.
     */
    public static final String SCROLL_INDEX = "scrollIndex";
    private View mNoStories;
    /**
     * Created in setupData, so it stays null when the authentication check in onCreate fails.
     */
    private JournalPosts mJournalPosts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views, data and the share handling below run only when this check passes.
        if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(this)) {
            setupViews();

            setupActionBar(ActionBarManager.ActionBarType.NAVIGATION);
            setActionBarTitle(getString(R.string.header_journal), false);
            // setupData must follow setupViews, because the JournalPosts constructor loads posts
            // and touches mNoStories, the footer and the list adapter.
            setupData();

            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                String type = intent.getType();
                // An ACTION_SEND whose type starts with "image/" (for example "image/jpeg") opens
                // the editor with the shared stream URI; other types such as "text/plain" are
                // ignored.
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if (type.startsWith("image/")) {
                        Uri selectedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                        createPost(selectedImageUri);
                    }
                }
            }


            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (!StringUtils.isNullOrEmpty(extras.getString(SCROLL_INDEX))) {
                    // A value that is not a decimal integer makes parseInt throw
                    // NumberFormatException here.
                    int index = Integer.parseInt(extras.getString(SCROLL_INDEX));
                    mList.setSelection(index);
                    // Replaces the intent so later getIntent calls in this instance no longer
                    // carry the scroll index or the share action.
                    setIntent(new Intent(this, ViewJournal.class));
                }
            }
        }
    }

    @Override
    protected boolean useSponsorshipBar() {
        return true;
    }

    @Override
    public String getAdvertisingProductArea() {
        return "journal";
    }

    @Override
    protected String getViantChannel() {
        return AdvertisingUtils.VIANT_CHANNEL_JOURNAL;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume brings back the same number of posts as before
        // (mRequestedSize), so the list keeps its length after returning from another screen.
        reloadPosts();

        PreferencesUtils.putString(ViewJournal.this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA, NavigationFragment.NavigationArea.JOURNAL.name());
    }

    private void setupViews() {
        setContentView(R.layout.activity_drawer_nav, R.layout.journal_content);

        ListView lv = getListView();
        lv.setItemsCanFocus(true);

        // Inflated against the list for layout params but not attached; addFooterView attaches it
        // below.
        mFooter = getLayoutInflater().inflate(R.layout.journal_footer, lv, false);
        // Seeds the flag from the layout's own visibility, so the first updateFooterVisibility
        // call corrects it if needed.
        mFooterVisible = mFooter.getVisibility() == View.VISIBLE;
        mFooter.setFocusable(true);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMorePosts();
            }
        });

        mFooter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retVal = false;

                // Only the key-up of center or enter loads a batch and is consumed, so one press
                // fetches one batch; other keys pass through.
                if (((KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                        || (KeyEvent.KEYCODE_ENTER == keyCode))
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    retVal = true;
                    loadMorePosts();
                }

                return retVal;
            }
        });


        // The footer is added as selectable so D-pad focus can reach it and its key listener.
        lv.addFooterView(mFooter, null, true);

        setupTitleBar();
        setupWindowShade();

        mNoStories = findViewById(R.id.no_stories);

        // When the second no-posts label is empty, its line is hidden rather than left blank.
        if (StringUtils.isNullOrEmpty(getString(R.string.label_no_journal_posts_2))) {
            findViewById(R.id.second_line).setVisibility(View.GONE);
        }
    }

    private void setupData() {
        JournalSettings js = JournalProvider.getInstance(this).getJournalSettings();
        if (js != null) {
            // If the settings are unavailable the flag keeps its earlier value, true by default.
            mJournalSharingOn = js.hasCoziJournalSharing();
        }

        // The constructor loads the first batch and installs the adapter.
        mJournalPosts = new JournalPosts(this);
    }

    public void onAddClick(View v) {
        createPost();
    }

    private void loadMorePosts() {
        if (checkIsConnectedAndShowDialogIfNot()) {
            // More posts are fetched only when the connectivity check returns true.
            mJournalPosts.loadMorePosts(this);
        }
    }

    private void reloadPosts() {
        mJournalPosts.reloadPosts(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = isDrawerOpen();
        // The add action is hidden while the navigation drawer is open.
        menu.findItem(R.id.action_add).setVisible(!drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean retVal = false;

        if (R.id.action_add == item.getItemId()) {
            createPost();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    private void createPost() {
        createPost(null);
    }

    private void createPost(Uri selectedPhotoUri) {
        Intent i = new Intent(this, EditJournalPost.class);
        // The data is null when the add button is used and the shared image URI when coming from a
        // share intent.
        i.setData(selectedPhotoUri);
        startActivityForResult(i, ACTIVITY_CREATE_POST);
        AnalyticsUtils.trackEvent(this, "Journal New Story");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Canceled or failed results do not reload here; onResume still reloads when the activity
        // comes back.
        if ((requestCode == ACTIVITY_CREATE_POST) && (resultCode == RESULT_OK)) {
            reloadPosts();
        } else if ((requestCode == ACTIVITY_EDIT_POST) && (resultCode == RESULT_OK)) {
            reloadPosts();
        }
    }

    private void editPost(int position) {
        // The position is the adapter index the row was bound with.
        JournalPost post = mJournalPosts.getPost(position);

        Intent i = new Intent(this, EditJournalPost.class);

        i.putExtra(JOURNAL_POST_ID_KEY, post.getId());
        startActivityForResult(i, ACTIVITY_EDIT_POST);
        AnalyticsUtils.trackEvent(this, "Journal Edit Story");
    }

    private void deletePost(int position) {
        CoziAlertDialog coziAlertDialog = new CoziAlertDialog(this, true);
        coziAlertDialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
            @Override
            public void onButtonClick() {
                // The post is looked up before removePost, so the provider receives the post that
                // was confirmed, not the one that shifts into its place.
                JournalPost post = mJournalPosts.getPost(position);

                // optimistically delete the post in the local view
                mJournalPosts.removePost(position);

                AnalyticsUtils.trackDailyEvent(ViewJournal.this, "Daily Journal Modifications");

                // delete the post through the journal provider
                JournalProvider.getInstance(getActivity()).deletePost(post);
            }
        });
        coziAlertDialog.setTitle(R.string.message_confirm_delete_story);
        coziAlertDialog.setOkButtonText(R.string.button_delete);
        coziAlertDialog.setCancelButtonText(R.string.button_cancel);
        coziAlertDialog.show();
    }

    /**
     * Returns this so inner and anonymous classes can reach the activity without a qualified this.
     */
    private ViewJournal getActivity() {
        return this;
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Registers interest in journal-post changes only; dataUpdated then reloads the list.
        return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.JOURNAL_POST};
    }

    @Override
    public void dataUpdated() {
        reloadPosts();
    }

    @Override
    public void checkForErrors() {
        JournalProvider provider = JournalProvider.getInstance(getApplicationContext());
        // The update-error dialog is shown only when the provider reports at least one failed
        // journal update.
        mUpdateErrors = provider.getFailedJournalUpdates();
        if (mUpdateErrors != null && mUpdateErrors.size() > 0) {
            doDialogShow(101);
        }
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // Failed updates are cleared once the user has seen the dialog, then the list is rebuilt
        // from the provider.
        JournalProvider.getInstance(getApplicationContext()).clearFailedJournalUpdates();
        reloadPosts();
    }

    @Override
    protected int[] getButtonsToCobrand() {
        // IDs of the add buttons, in the empty state and the plus button, handed to the base class
        // for cobranding.
        return new int[]{R.id.button_no_journal_posts, R.id.plus_button};
    }

    @Override
    protected String getAnalyticsBase() {
        return "";
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.JOURNAL;
    }

    @Override
    protected boolean isEligibleForRedirectToCoziToday() {
        return true;
    }

    @Override
    public void performJournalClick(final String creationContext) {
        AnalyticsUtils.trackEventWithCreationContext(this, "Journal View", creationContext, "Journal");
        super.performJournalClick(creationContext);
    }

    /**
     * Owns the adapter and the paging logic; since the adapter wraps mPostsCache.mCache, any
     * change to that list shows up after notifyDataSetChanged.
     */
    private class JournalPosts {
        /**
         * Number of posts requested per "load more" and the minimum size of a reload.
         */
        private static final int POST_BATCH_SIZE = 10;
        private ArrayAdapter<JournalPost> mArrayAdapter;
        private JournalPostsCache mPostsCache = new JournalPostsCache();

        JournalPosts(Context context) {
            initArrayAdapter(context);
            loadMorePosts(context);
            // The adapter is installed after the first batch is loaded into its backing list.
            setListAdapter(mArrayAdapter);
        }

        private void initArrayAdapter(Context context) {
            // The cache list is passed in itself, so ArrayAdapter.remove in removePost also
            // removes the post from mCache.
            mArrayAdapter = new ArrayAdapter<JournalPost>(context, R.layout.journal_row, mPostsCache.mCache) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses a recycled row when given one, so every view below is reset for the
                    // current post.
                    View row = convertView;

                    if (row == null) {
                        LayoutInflater inflater = getLayoutInflater();
                        row = inflater.inflate(R.layout.journal_row, null);
                    }

                    ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(getContext());
                    ActivityUtils.setBackgroundHighlight(clientConfigProvider, row);

                    // Fresh listeners capture this row's position on every bind, so the quick
                    // action always targets the post now shown in the row.
                    row.setOnLongClickListener(new JournalPostClickListener(position));
                    row.setOnKeyListener(new JournalPostClickListener(position));
                    row.setOnClickListener(new JournalPostClickListener(position));

                    JournalPost post = getItem(position);
                    ImageView image = row.findViewById(R.id.photo);


                    Photo photo = post.getPhoto();
                    // The photo is shown only when its URL is non-empty; otherwise it is hidden so
                    // a recycled row does not keep an earlier post's image.
                    if ((photo != null) && !StringUtils.isNullOrEmpty(photo.getUrl())) {
                        mPostsCache.mImageDownloader.downloadWithGlide(photo.getUrl(), image);
                        image.setVisibility(View.VISIBLE);
                    } else {
                        image.setVisibility(View.GONE);
                    }

                    TextView text = row.findViewById(R.id.story);
                    // The formatted story is preferred, with the plain story as fallback; both are
                    // rendered as HTML, and an empty result clears text left over from recycling.
                    String story = post.getFormattedStory();
                    if (StringUtils.isNullOrEmpty(story)) {
                        story = post.getStory();
                    }
                    if (!StringUtils.isNullOrEmpty(story)) {
                        text.setText(Html.fromHtml(story));
                    } else {
                        text.setText(null);
                    }
                    // LinkMovementMethod makes links tappable but consumes taps on the text, so
                    // the two listeners below forward clicks and long clicks to the row.
                    text.setMovementMethod(LinkMovementMethod.getInstance());

                    //ensure that click on storylink will be passed to its parent containter
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((View) v.getParent()).performClick();
                        }
                    });
                    text.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return ((View) v.getParent()).performLongClick();
                        }
                    });

                    Date postDateTime = post.getFloatingStoryDate();
                    Resources resources = getActivity().getResources();
                    TextView dateText = row.findViewById(R.id.postDate);
                    String sharedString;
                    if (post.isShared()) {
                        sharedString = resources.getString(R.string.label_shared);
                    } else {
                        sharedString = resources.getString(R.string.label_private);
                    }

                    String dateString;
                    // Example: a post dated today at 14:30:02 shows the today label plus the
                    // formatted time, while 14:30:00 three days ago shows only
                    // DateFormats.formatDate.
                    if (postDateTime.getSeconds() == 2) {
                        // a seconds value of 2 marks a post whose time is shown
                        if (DateUtils.isToday(postDateTime)) {
                            dateString = resources.getString(R.string.message_today) + ", "
                                    + DateUtils.formatTime(getContext(), postDateTime);
                        } else if (DateUtils.isYesterday(postDateTime)) {
                            dateString = resources.getString(R.string.message_yesterday) + ", "
                                    + DateUtils.formatTime(getContext(), postDateTime);
                        } else {
                            dateString = DateFormats.formatDateTime(getContext(), postDateTime);
                        }
                    } else {
                        if (DateUtils.isToday(postDateTime)) {
                            dateString = resources.getString(R.string.message_today);
                        } else if (DateUtils.isYesterday(postDateTime)) {
                            dateString = resources.getString(R.string.message_yesterday);
                        } else {
                            dateString = DateFormats.formatDate(postDateTime);
                        }
                    }

                    // With sharing on, a private post from yesterday reads as the yesterday label,
                    // a bullet, then the private label; with sharing off, the label is left out.
                    if (mJournalSharingOn) {
                        dateString += " \u2022 " + sharedString;
                    }

                    dateText.setText(dateString);
                    return row;
                }
            };
        }

        void reloadPosts(Context context) {
            loadPosts(context, true);
        }

        void loadMorePosts(Context context) {
            loadPosts(context, false);
        }

        private void loadPosts(Context context, boolean reload) {
            JournalProvider provider = JournalProvider.getInstance(context);

            // First off, see if the posts are even available
            int totalCount = provider.getPostCount();

            JournalSettings js = JournalProvider.getInstance(getActivity()).getJournalSettings();
            if (js != null) {
                mJournalSharingOn = js.hasCoziJournalSharing();
            }

            // If the posts aren't loaded yet, show the window shade
            if (totalCount < 0) {
                setWindowShade(true);
            }

            // If we have no posts, clear the cache and
            // set it up for next time
            else if (totalCount == 0) {
                // With no posts, the cache is emptied and the request size is reset to one batch,
                // so the next reload asks for 10.
                mPostsCache.mCache.clear();
                mPostsCache.mRequestedSize = POST_BATCH_SIZE;

                setWindowShade(false);
            }

            // The empty-state view follows getPostResourceCount, which is checked separately from
            // totalCount.
            if (provider.getPostResourceCount() == 0) {
                mNoStories.setVisibility(View.VISIBLE);
            } else {
                mNoStories.setVisibility(View.GONE);
            }

            // Determine the parameters for the call to load posts into the cache
            int requestSize = POST_BATCH_SIZE;
            // The provider is asked to trim only when a load starts from index 0.
            boolean trimCache = (mPostsCache.mPostIndex == 0);
            // A reload restarts at 0 but asks for everything requested so far; for example, a list
            // grown to 30 posts is refetched as 30 in one call.
            if (reload) {
                mPostsCache.mPostIndex = 0;
                requestSize = mPostsCache.mRequestedSize;
                trimCache = true;

                mPostsCache.mCache.clear();
            }

            // Request the posts to be loaded into the cache
            List<JournalPost> posts = provider.getPosts(
                    mPostsCache.mPostIndex, requestSize, trimCache);
            // Records how far the list reaches; for example, index 10 plus a batch of 10 gives 20.
            // This is updated even when the provider returns null.
            mPostsCache.mRequestedSize = mPostsCache.mPostIndex + requestSize;

            // Add the posts to the cache
            if (posts != null) {
                for (JournalPost post : posts) {
                    mPostsCache.mCache.add(post);
                }

                // The index advances by the number actually received; with index 20 and totalCount
                // 25, more can still load, so the footer stays visible.
                mPostsCache.mPostIndex += posts.size();
                mPostsCache.mCanLoadMore = (mPostsCache.mPostIndex < totalCount);

                // Refresh the view after adding the new posts to the cache
                mArrayAdapter.notifyDataSetChanged();
                updateFooterVisibility();
                // When posts is null, the adapter, footer and window shade are left as they were.
                setWindowShade(false);
            }
        }

        private void updateFooterVisibility() {
            // The footer is touched only when its state changes; mFooterVisible starts as the
            // inflated footer's own visibility, so the first load shows or hides it as needed.
            if (mPostsCache.mCanLoadMore != mFooterVisible) {
                // Update the flag
                mFooterVisible = mPostsCache.mCanLoadMore;

                // Turn on/off the view to match
                mFooter.setVisibility(mFooterVisible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * The adapter removal also drops the post from mCache; lowering mPostIndex keeps the next
         * "load more" offset in step with the provider after one post is gone.
         */
        void removePost(int location) {
            mArrayAdapter.remove(mArrayAdapter.getItem(location));
            --mPostsCache.mPostIndex;
        }

        JournalPost getPost(int location) {
            return mArrayAdapter.getItem(location);
        }
    }

    /**
     * State shared by JournalPosts and the row views: mPostIndex counts the posts loaded,
     * mRequestedSize is the extent reloads restore, mCanLoadMore drives the footer, mCache backs
     * the adapter, and one downloader serves all rows.
     */
    private class JournalPostsCache {
        int mPostIndex = 0;
        int mRequestedSize = 0;
        boolean mCanLoadMore = true;
        List<JournalPost> mCache = new ArrayList<>();
        ImageDownloader mImageDownloader = new ImageDownloader(ViewJournal.this, PHOTO_CACHE_PREFIX);
    }

    /**
     * Click and long click listener
     */
    private class JournalPostClickListener implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
        /**
         * The adapter position at bind time, passed to editPost and deletePost.
         */
        private int mPosition;

        public JournalPostClickListener(int position) {
            mPosition = position;
        }

        /**
         * All three input paths open the same quick-action window anchored on the tapped view,
         * with edit and delete items bound to mPosition.
         */
        public void onAnyClick(final View v) {
            final QuickActionWindow qa = new QuickActionWindow(getActivity(), v, false);
            qa.addEditItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPost(mPosition);
                    // The window is dismissed after the edit screen or delete dialog has been
                    // started.
                    qa.delayedDismiss();
                }
            });
            qa.addDeleteItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePost(mPosition);
                    qa.delayedDismiss();
                }
            });
            qa.show();
        }

        @Override
        public boolean onLongClick(View v) {
            onAnyClick(v);
            // Returning true marks the long press as handled.
            return true;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            // As with the footer, only the key-up of center or enter opens the window; other keys
            // return false.
            if (((KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                    || (KeyEvent.KEYCODE_ENTER == keyCode))
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                retVal = true;
                onAnyClick(v);
            }
            return retVal;
        }

        @Override
        public void onClick(View v) {
            onAnyClick(v);
        }
    }
}
