/*
 * Shows the signed-in user's journal posts as a paged list, ten posts per batch, each with an
 * optional photo, HTML story text and a date line. The activity builds the views first and then
 * creates a JournalPosts helper, which loads the first batch and attaches its adapter.
 * JournalPosts and JournalPostsCache share one list: the adapter draws from it while loadPosts
 * fills it, so changes show up after notifyDataSetChanged. The list reloads on resume, on data
 * updates, after a successful create or edit, and after the update-error dialog is dismissed. A
 * footer row loads the next batch, and each row opens a quick-action window to edit or delete its
 * post.
 */
package com.cyrazo.androidfree.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.JournalProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.lib.ImageDownloader;
import com.cyrazo.androidfree.model.JournalPost;
import com.cyrazo.androidfree.model.JournalSettings;
import com.cyrazo.androidfree.model.Photo;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.QuickActionWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Main activity for the journal area of the app.
 */
public class ViewJournal extends CoziBaseListActivity {

	/** This is just the int that will always return in the onActivityResult field as the request code. * */
	private static final int ACTIVITY_CREATE_POST = 1;
	/** This is just the int that will always return in the onActivityResult field as the request code. * */
	private static final int ACTIVITY_EDIT_POST = 2;
	/** This is just the int that will always return in the onActivityResult field as the request code. * */
	private static final int ACTIVITY_DELETE_POST = 3;

	/**
	 * Extra key that carries the id of the post to open in EditJournalPost when editing.
	 */
	static final String JOURNAL_POST_ID_KEY = "postIdKey";

	/**
	 * Prefix handed to the ImageDownloader used for post photos; onDestroy cleans up the disk
	 * cache of that downloader.
	 */
	private static final String PHOTO_CACHE_PREFIX = "jp";
	/**
	 * Extra key for a list position, stored as a decimal string; onCreate applies it once after
	 * the first batch has loaded.
	 */
	public static final String SCROLL_INDEX = "scrollIndex";

	private View mFooter;
	/**
	 * Tracks whether the footer is currently shown, so updateFooterVisibility only changes the
	 * view when the state really flips.
	 */
	private boolean mFooterVisible = false;
	private JournalPosts mJournalPosts;
	/**
	 * Read from JournalSettings in setupData and again on every load; when true, each row's date
	 * line also gets a shared or private label.
	 */
	private boolean mJournalSharingOn = true;
	private View mNoStories;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Everything below runs only when authentication and required account data check out;
		// otherwise the fields stay null.
		if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(this, RestCaller.REST_CALLER)){
			// setupViews must run before setupData, because the JournalPosts constructor loads
			// posts straight away and that touches mFooter and mNoStories.
			setupViews();
			setupActionBar(R.drawable.navbar_journal, ActionBarManager.ActionBarType.NAVIGATION);
			setActionBarTitle(getString(R.string.header_journal), false);
			setupData();
			// Handle shared photo, if necessary
			Intent intent = getIntent();
			if (intent != null){
				String action = intent.getAction();
				String type = intent.getType();
				// An image shared from another app arrives as ACTION_SEND with an image MIME type;
				// it goes straight to the create-post screen with the image URI as data.
				if (Intent.ACTION_SEND.equals(action) && type != null){
					if (type.startsWith("image/")){
						Uri selectedImageUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
						createPost(selectedImageUri);
					}
				}
			}

			Bundle extras = getIntent().getExtras();
			if (extras != null && !StringUtils.isNullOrEmpty(extras.getString(SCROLL_INDEX))){
				// parseInt throws NumberFormatException if the extra is not a decimal integer;
				// there is no guard here.
				int scrollValue = Integer.parseInt(extras.getString(SCROLL_INDEX));
				mList.setSelection(scrollValue);
				// Replace the intent so the scroll index isn't applied again
				setIntent(new Intent(this, ViewJournal.class));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.activity.CoziBaseActivity#useSponsorshipBar()
	 */
	@Override
	protected boolean useSponsorshipBar(){
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.activity.CoziBaseActivity#getAdvertisingProductArea()
	 */
	@Override
	public String getAdvertisingProductArea(){
		return "journal";
	}

	@Override
	public void onResume(){
		super.onResume();
		// Also runs right after onCreate, so the first batch is fetched twice: once in the
		// JournalPosts constructor and once here with the same requested size.
		reloadPosts();
		PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA, NavigationFragment.NavigationArea.JOURNAL.name());
	}

	private void setupViews(){
		setContentView(R.layout.journal, R.layout.journal_content);
		ListView listView = getListView();
		listView.setItemsCanFocus(true);
		mFooter = getLayoutInflater().inflate(R.layout.journal_footer, listView, false);
		// Starts from the layout's own visibility so the first updateFooterVisibility call
		// compares against the footer's real state.
		mFooterVisible = mFooter.getVisibility() == View.VISIBLE;
		mFooter.setFocusable(true);
		mFooter.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				loadMorePosts();
			}
		});
		mFooter.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event){
				boolean handled = false;
				// Acts only on key-up, so a single press of center or enter loads one batch and
				// not two.
				if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
					&& event.getAction() == KeyEvent.ACTION_UP){
					handled = true;
					loadMorePosts();
				}
				return handled;
			}
		});
		// Added before any adapter is set, so the footer sits after the last post and stays
		// selectable.
		listView.addFooterView(mFooter, null, true);
		setupTitleBar();
		setupWindowShade();

		mNoStories = findViewById(R.id.no_stories);
		// Hides the second line of the empty-list message when that string resource is null or
		// empty.
		if (StringUtils.isNullOrEmpty(getString(R.string.label_no_journal_posts_2))){
			findViewById(R.id.second_line).setVisibility(View.GONE);
		}
	}

	private void setupData(){
		JournalSettings settings = JournalProvider.getInstance(this).getJournalSettings();
		if (settings != null){
			mJournalSharingOn = settings.hasCoziJournalSharing();
		}
		mJournalPosts = new JournalPosts(this);
	}

	// Called via XML
	public void onAddClick(View v){
		createPost();
	}

	private void loadMorePosts(){
		// No batch is requested offline; the base-class check shows a dialog and returns false
		// instead.
		if (checkIsConnectedAndShowDialogIfNot()){
			mJournalPosts.loadMorePosts(this);
		}
	}

	private void reloadPosts(){
		mJournalPosts.reloadPosts(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		boolean drawerOpen = isDrawerOpen();
		// The add action is hidden while the navigation drawer is open.
		menu.findItem(R.id.action_add).setVisible(!drawerOpen);

		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = false;
		switch (item.getItemId()){
			case R.id.action_add:{
				createPost();
				handled = true;
				break;
			}
			default:{
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	private void createPost(){
		createPost(null);
	}

	private void createPost(Uri selectedPhotoUri){
		Intent intent = new Intent(this, EditJournalPost.class);
		intent.setData(selectedPhotoUri);
		startActivityForResult(intent, ACTIVITY_CREATE_POST);
		AnalyticsUtils.trackEvent(this, "Journal New Story");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK reloads; a cancelled create or edit leaves the list as it is.
		if (requestCode == ACTIVITY_CREATE_POST && resultCode == RESULT_OK){
			reloadPosts();
		} else if (requestCode == ACTIVITY_EDIT_POST && resultCode == RESULT_OK){
			reloadPosts();
		}
	}

	private void editPost(int position){
		// The position comes from the row's listener, which captured it when the row was bound.
		JournalPost post = mJournalPosts.getPost(position);
		Intent intent = new Intent(this, EditJournalPost.class);
		intent.putExtra(JOURNAL_POST_ID_KEY, post.getId());
		startActivityForResult(intent, ACTIVITY_EDIT_POST);
		AnalyticsUtils.trackEvent(this, "Journal Edit Story");
	}

	private void deletePost(final int position){
		CoziAlertDialog deletePostDialog = new CoziAlertDialog(this, true);
		deletePostDialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler(){
			@Override
			public void onButtonClick(){
				// The post is read before removePost, because removal shifts the later items down
				// one position.
				JournalPost post = mJournalPosts.getPost(position);
				mJournalPosts.removePost(position);
				// The post is removed from the screen first, then the provider is asked to delete
				// it.
				JournalProvider.getInstance(getActivity()).deletePost(post);
			}
		});
		deletePostDialog.setTitle(R.string.message_confirm_delete_story);
		deletePostDialog.setOkButtonText(R.string.button_delete);
		deletePostDialog.setCancelButtonText(R.string.button_cancel);
		deletePostDialog.show();
	}

	/**
	 * One instance per row and per event type, each holding the row position from getView; click,
	 * long click and center/enter key-up all open the same edit/delete window.
	 */
	private class JournalPostClickListener implements OnClickListener, OnLongClickListener, OnKeyListener {
		private int mPosition;

		public JournalPostClickListener(int position){
			mPosition = position;
		}

		public void onAnyClick(View v){
			// getActivity is used because this refers to the listener, not the activity.
			final QuickActionWindow qa = new QuickActionWindow(getActivity(), v, false);
			qa.addEditItem(new OnClickListener(){

				@Override
				public void onClick(View v){
					editPost(mPosition);
					qa.delayedDismiss();
				}

			});
			qa.addDeleteItem(new OnClickListener(){

				@Override
				public void onClick(View v){
					deletePost(mPosition);
					qa.delayedDismiss();
				}

			});
			qa.show();
		}

		@Override
		public boolean onLongClick(View v){
			onAnyClick(v);
			// Returning true consumes the long click, so no plain click follows it.
			return true;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event){
			boolean handled = false;
			if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
				&& event.getAction() == KeyEvent.ACTION_UP){
				handled = true;
				onAnyClick(view);
			}
			return handled;
		}

		@Override
		public void onClick(View v){
			onAnyClick(v);
		}
	}

	/**
	 * Paging state for the list: mPostIndex is how many posts are loaded and is the offset of the
	 * next fetch, mRequestedSize is how many have been asked for so far, and mCanLoadMore drives
	 * the footer.
	 */
	private class JournalPostsCache {
		int mPostIndex = 0;
		int mRequestedSize = 0;
		boolean mCanLoadMore = true;
		/**
		 * The same list instance backs the ArrayAdapter, so clear and add here change what the
		 * adapter shows.
		 */
		List<JournalPost> mCache = new ArrayList<JournalPost>();
		ImageDownloader mImageDownloader = new com.cyrazo.androidfree.lib.ImageDownloader(ViewJournal.this, PHOTO_CACHE_PREFIX);
	}

	private class JournalPosts {
		private static final int POST_BATCH_SIZE = 10;
		private ArrayAdapter<JournalPost> mArrayAdapter;
		private JournalPostsCache mPostsCache = new JournalPostsCache();

		// This creates and loads the arrayAdapter
		JournalPosts(Context context){
			initArrayAdapter(context);
			loadMorePosts(context);
			// The adapter is set after the first load, so the list starts with the first batch
			// already in place.
			setListAdapter(mArrayAdapter);
		}

		private void initArrayAdapter(Context context){
			mArrayAdapter = new ArrayAdapter<JournalPost>(context, R.layout.journal_row, mPostsCache.mCache){

				@Override
				public View getView(int position, View convertView, ViewGroup parent){
					View row = convertView;
					if (row == null){
						row = getLayoutInflater().inflate(R.layout.journal_row, null);
					}
					ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(getContext());
					ActivityUtils.setBackgroundHighlight(clientConfigProvider, row);
					// New listeners are made on each bind because recycled rows can show a
					// different position than they did before.
					row.setOnLongClickListener(new JournalPostClickListener(position));
					row.setOnKeyListener(new JournalPostClickListener(position));
					row.setOnClickListener(new JournalPostClickListener(position));
					JournalPost post = getItem(position);

					// Add image to row
					ImageView image = (ImageView)row.findViewById(R.id.photo);
					View imageProgressDialog = row.findViewById(R.id.photo_progress);
					Photo photo = post.getPhoto();
					// The downloader fills the ImageView and handles the progress view; rows
					// without a photo URL hide both views, so a recycled row never keeps an old
					// image.
					if (photo != null && !StringUtils.isNullOrEmpty(photo.getUrl())){
						// Show spinner if downloading in background;
						mPostsCache.mImageDownloader.download(photo.getUrl(), image, imageProgressDialog, false);
					} else{ // Image is null
						imageProgressDialog.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
					}

					// Journal Post
					TextView text = (TextView)row.findViewById(R.id.story);
					// The formatted story is preferred; the plain story is the fallback, and
					// either one is rendered as HTML.
					String story = post.getFormattedStory();
					if (StringUtils.isNullOrEmpty(story)){
						// Fall back to the plain story when there is no formatted one
						story = post.getStory();
					}
					if (!StringUtils.isNullOrEmpty(story)){
						text.setText(Html.fromHtml(story));
					} else{
						text.setText(null);
					}
					// LinkMovementMethod makes links in the story tappable, but it also makes the
					// TextView take touches, so the two listeners below pass clicks on to the
					// parent row.
					text.setMovementMethod(LinkMovementMethod.getInstance());
					text.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v){
							((View)v.getParent()).performClick();
						}
					});
					text.setOnLongClickListener(new OnLongClickListener(){

						@Override
						public boolean onLongClick(View v){
							return ((View)v.getParent()).performLongClick();
						}
					});

					Date postDateTime = post.getFloatingStoryDate();
					Resources resources = getActivity().getResources();
					TextView dateText = (TextView)row.findViewById(R.id.postDate);

					String sharedString;
					if (post.isShared()){
						sharedString = resources.getString(R.string.label_shared);
					} else{
						sharedString = resources.getString(R.string.label_private);
					}

					String dateString;
					// The seconds field of the date picks between formats with a time and formats
					// without one; for example, a post from today gets the today label plus its
					// formatted time when that field equals 2, and only the today label otherwise.
					if (postDateTime.getSeconds() == 2){
						// Entry has a time
						if (DateUtils.isToday(postDateTime)){
							dateString = resources.getString(R.string.message_today) + ", " + DateUtils.formatTime(getContext(), postDateTime);
						} else if (DateUtils.isYesterday(postDateTime)){
							dateString = resources.getString(R.string.message_yesterday) + ", " + DateUtils.formatTime(getContext(), postDateTime);
						} else{
							dateString = DateFormats.formatDateTime(getContext(), postDateTime);
						}
					} else{
						// Entry doesn't have time
						if (DateUtils.isToday(postDateTime)){
							dateString = resources.getString(R.string.message_today);
						} else if (DateUtils.isYesterday(postDateTime)){
							dateString = resources.getString(R.string.message_yesterday);
						} else{
							dateString = DateFormats.formatDate(postDateTime);
						}
					}

					// Only display private/public if journal sharing is on
					if (mJournalSharingOn){
						// Adds a bullet and then the shared or private label after the date.
						dateString = dateString + " \u2022 " + sharedString;
					}
					dateText.setText(dateString);
					return row;
				}
			};
		}



		/**
		 * Reloads all visible posts
		 *
		 * @param context
		 */
		void reloadPosts(Context context){
			// Refetches from offset 0 with the size requested so far, so the user keeps the same
			// number of loaded posts; for example, after two batches it asks for 20 posts in a
			// single call.
			loadPosts(context, true);
		}

		void loadMorePosts(Context context){
			loadPosts(context, false);
		}

		// If we are not loading in all the posts, then we take care of the caching, because we are keeping track
		// of the post index to load from and update it when we are done
		private void loadPosts(Context context, boolean reload){
			JournalProvider provider = JournalProvider.getInstance(context);
			// A negative count keeps the window shade up; with no posts, the cache is emptied and
			// mRequestedSize is set to one batch so a later reload still asks for ten.
			int totalCount = provider.getPostCount();

			JournalSettings settings = JournalProvider.getInstance(getActivity()).getJournalSettings();
			if (settings != null){
				mJournalSharingOn = settings.hasCoziJournalSharing();
			}

			if (totalCount < 0){
				// Negative count: keep the window shade up
				setWindowShade(true);
			} else if (totalCount == 0){
				// 0 case, there aren't any entries
				mPostsCache.mCache.clear();
				mPostsCache.mRequestedSize = POST_BATCH_SIZE;
				setWindowShade(false);
			}
			// Show the no stories message when there are no post resources
			int postResourceCount = provider.getPostResourceCount();
			mNoStories.setVisibility((postResourceCount == 0) ? View.VISIBLE : View.GONE);

			int count = POST_BATCH_SIZE;
			// A load-more from offset 0 is treated as a full reload too.
			boolean reloadAll = mPostsCache.mPostIndex == 0 ? true : false;
			if (reload){
				mPostsCache.mPostIndex = 0;
				count = mPostsCache.mRequestedSize;
				reloadAll = true;
				mPostsCache.mCache.clear();
			}

			List<JournalPost> posts = provider.getPosts(mPostsCache.mPostIndex, count, reloadAll);

			// Remember how many posts have been requested so far
			mPostsCache.mRequestedSize = mPostsCache.mPostIndex + count;

			// When the provider returns null, the cache, footer and shade are left untouched, so a
			// negative count keeps the shade up.
			if (posts != null){

				for (JournalPost post : posts){
					mPostsCache.mCache.add(post);
				}
				mPostsCache.mPostIndex += posts.size();
				// Compared against the count taken at the start of this call; a negative count
				// makes this false and hides the footer.
				mPostsCache.mCanLoadMore = mPostsCache.mPostIndex < totalCount ? true : false;
				mArrayAdapter.notifyDataSetChanged();
				updateFooterVisibility();
				setWindowShade(false);
			}

		}

		private void updateFooterVisibility(){
			if (mPostsCache.mCanLoadMore != mFooterVisible){
				mFooterVisible = mPostsCache.mCanLoadMore;
				mFooter.setVisibility(mFooterVisible ? View.VISIBLE : View.GONE);
			}
		}

		void removePost(int location){
			mArrayAdapter.remove(mArrayAdapter.getItem(location));
			// Deleting a loaded post moves the next fetch back by one, so the post that slides
			// into the loaded range is not skipped.
			mPostsCache.mPostIndex--;
		}

		JournalPost getPost(int location){
			// Reads through the adapter, which is backed by the shared cache list, so the position
			// matches what the row showed.
			return mArrayAdapter.getItem(location);
		}
	}

	/**
	 * Lets the inner and anonymous classes reach the activity where this would be the inner
	 * object.
	 */
	private ViewJournal getActivity(){
		return this;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Null when onCreate skipped setup because authentication failed.
		if (mJournalPosts != null){
			mJournalPosts.mPostsCache.mImageDownloader.cleanUpDiskCache();
		}
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes(){
		// Journal posts are the only data type this screen follows; dataUpdated is called for it
		// and reloads the list.
		return new ResourceState.CoziDataType[] { ResourceState.CoziDataType.JOURNAL_POST };
	}

	@Override
	public void dataUpdated(){
		reloadPosts();
	}



	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.activity.CoziBaseListActivity#checkForErrors()
	 */
	@Override
	public void checkForErrors(){
		JournalProvider provider = JournalProvider.getInstance(getApplicationContext());
		// mUpdateErrors is a base-class field; the dialog shows only when the provider reports at
		// least one failed journal update.
		mUpdateErrors = provider.getFailedJournalUpdates();
		if (mUpdateErrors != null && mUpdateErrors.size() > 0){
			doDialogShow(101);
		}

	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.activity.CoziBaseListActivity#updateErrorDialogDismissed()
	 */
	@Override
	protected void updateErrorDialogDismissed(){
		JournalProvider provider = JournalProvider.getInstance(getApplicationContext());
		// The failures are cleared before reloading, so the dialog does not come back for the same
		// errors.
		provider.clearFailedJournalUpdates();
		reloadPosts();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cyrazo.androidfree.activity.CoziBaseActivity#getButtonsToCobrand()
	 */
	@Override
	protected int[] getButtonsToCobrand(){
		return new int[] { R.id.button_no_journal_posts, R.id.plus_button };
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cyrazo.androidfree.activity.CoziBaseActivity#getActiveArea()
	 */
	@Override
	public NavigationFragment.NavigationArea getActiveArea(){
		return NavigationFragment.NavigationArea.JOURNAL;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cyrazo.androidfree.activity.CoziBaseActivity#getAnalyticsBase()
	 */
	@Override
	protected String getAnalyticsBase(){
		return "";
	}
}
