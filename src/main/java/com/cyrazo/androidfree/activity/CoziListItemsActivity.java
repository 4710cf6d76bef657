package com.cyrazo.androidfree.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.data.UpdateError;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.CoziListTextView;
import com.cyrazo.androidfree.widget.EditableListView;
import com.cyrazo.androidfree.widget.ListWindow;
import com.cyrazo.androidfree.widget.QuickActionWindow;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

/**
 * CoziListItemsActivity is a base activity that manages the list screens for ListModel type.
 * It's a Template Method abstract class that realize most of the list functionality and 
 * lets subclasses deal with the type specific details.
 * 
 *
 * @param <T> the type of ListModel (e.g. GroceryList)
 * @param <S> the type of ListItem associated with T (e.g. GroceryListItem)
 */
public abstract class CoziListItemsActivity<T extends ListModel<S>, S extends ListItem> extends
		CoziBaseListActivity {
    
	/**
	 * Saved-state key for the position of the row that is being edited.
	 */
	public static final String SAVED_EDIT_KEY = "savededit";
	
	/**
	 * Key for the flag that opens the add-item footer for input.
	 */
	public static final String ENABLE_ADD_KEY = "enableadd";
	public static final String ENABLE_ADD_ACTION = "com.cyrazo.androidfree.ENABLE_ADD";

	public static final String LIST_EDIT_ACTION = "com.cyrazo.androidfree.LIST_EDIT";
	
	protected static final int ACTIVITY_CREATE_ITEM = 1;
	protected static final int ACTIVITY_EDIT_ITEM = 2;
	protected static final int ACTIVITY_ORGANIZE_ITEMS = 3;
	public static final int ACTIVITY_ORGANIZE_LISTS = 4;
	
	protected static final int ACTIVITY_EDIT_LIST = 5;
	protected static final int ACTIVITY_SHOPPING_MODE = 6;

	private static final String LOG_TAG = "CoziListItemsActivity";

	private static final String SHOWN_OFFLINE_UPDATE_ERROR_Key = "offlineUpdateError";

	public static final String EXTRA_CREATION_CONTEXT = "ExtraCreationContext";
		
	/**
	 * A save value for restoring the state of any parent title bar.
	 */
	protected int mSavedTitleBarHeight = -1;
	
	/**
	 * The resource id for the list items layout; set by subclasses.
	 */
	protected int mListItemsLayoutId;
	
	/**
	 * The resource id for the main content layout; set by subclass.
	 */
	protected int mListContentLayoutId;

	/**
	 * The resource id for the toolbar layout; set by subclass.
	 */
	protected int mToolbarLayoutId;

	/**
	 * The layout of each row in the list; set by subclasses.
	 */
	protected int mRowLayoutId;
	
	/**
	 * The resource id for the layout for the footer of the list; its content is displayed at the end of the list.
	 */
	protected int mFooterLayoutId = 0;
	
	/**
	 * The add-item view that is displayed at the end of the list.
	 */
	protected View mFooterView = null;
	
	/**
	 * Whether the add-item footer should be opened for input on the next list setup.
	 */
	protected boolean mEnableFooter = false;
	
	/**
	 * Tracks whether the add-item footer has focus.
	 */
	protected boolean mFooterHasFocus = false;
		
	/**
	 * This flag is set if checked items go at the bottom of the list.
	 */
	protected boolean mCheckedAtBottom = false;

	/**
	 * The ListModel underlying this View.
	 */
	protected T mList;
	
	/**
	 * Whether to ban checking temporarily.
	 */
	protected boolean mBlockChecking = false;
	
	/**
	 * Resource for icon to use in action bar.
	 */
	protected int mNavIconId;

	/**
	 * The position for editing on re-initialization of the activity.
	 */
	protected int mInlineEditPosition = -1;
	
	/**
	 * The adapter for displaying the list.
	 */
	protected ArrayAdapter<ModelWrapper> mAdapter;
	
	protected Class<? extends EditList<T, S>> mEditClass;
	protected Class<? extends OrganizeLists<T, S>> mOrganizeListsClass;
	
	protected int mNoListLabel;
	protected int mNoListButtonCaption;

	/**
	 * Wrapper on ListModelProvider.
	 */
	protected ProviderWrapper mProviderWrapper;
	
	/**
	 * List of views that will be removed after animating rows.
	 */
	private List<View> mViewsToRemove = null;
	
	/**
	 * GUIDs of the items in the list when it was first shown, and in the last shown list.
	 */
	private Set<String> mListItemGuids = new HashSet<String>();
	private Set<String> mLastListItemGuids = new HashSet<String>();
	
	/**
	 * Newly added items waiting to be shown.
	 */
	List<ModelWrapper> mItemsToAdd = new LinkedList<ModelWrapper>();
	
	/**
	 * Initializes the subclass-specific fields.
	 */
	protected abstract void setupVars();

	protected void makeHeader(final S item, final Context context, final boolean makeHeader, String creationContext) {
		String action;
		if (makeHeader) {
			action = "Make Header";
		} else {
			action = "Remove Header";
		}
		AnalyticsUtils.trackEvent(this, getAnalyticsBase() + " Change Header", new String[] {"Context", "Action"},
				new String[] {AnalyticsUtils.makeCreationContext(creationContext), action});
 		
		if (makeHeader) {
			// Headers are marked by upper-case text; removing a header lower-cases the whole text,
			// so the original letter case is lost.
			updateText(item, item.getText().toUpperCase(Locale.US));
		} else {
			updateText(item, item.getText().toLowerCase(Locale.US));
		}
		mAdapter.notifyDataSetChanged();
	}
	
	protected void setProvider(ListProvider<T, S> provider) {
		mProviderWrapper = new ProviderWrapper(provider);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(this, RestCaller.REST_CALLER)) {

			String creationContext = getIntent().getStringExtra(EXTRA_CREATION_CONTEXT);
			if (!StringUtils.isNullOrEmpty(creationContext)) {
				AnalyticsUtils.trackEventWithOrientationAndContext(this, AnalyticsUtils.getListViewToken(getAnalyticsBase()), 
						creationContext, AnalyticsUtils.SAMPLE_RATE_ALL, getAnalyticsBase());
				// The context extra is removed once tracked so a later resume or recreation does
				// not count the view again.
				Intent newIntent = new Intent(getIntent());
				newIntent.removeExtra(EXTRA_CREATION_CONTEXT);
				setIntent(newIntent);
			}
			
			setupVars();
			setupViews(savedInstanceState);
    	}
	}
	
	/**
	 * Returns the position in the list representing an item that is being edited, or -1 if none.
	 */
	private int getEditingRow() {
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (mAdapter.getItem(i).isEditing()) return i;
			}
		}
		return -1;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		final int editingRow = getEditingRow();
		// An inline edit takes priority, so the add flag is saved only when no row is being
		// edited.
		if (-1 != editingRow) {
			outState.putInt(SAVED_EDIT_KEY, editingRow);
		} else if (newItemHasFocus()) {
			// Let the list know that it should have an open slot for adding an item
			outState.putBoolean(ENABLE_ADD_KEY, true);
		}
		outState.putBoolean(SHOWN_OFFLINE_UPDATE_ERROR_Key, mShownOfflineUpdateDialog);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Overlays and collapsed bars left by the shopping-mode animation are removed and restored
		// on return.
		if (mViewsToRemove != null && mViewsToRemove.size() > 0) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			for (View view : mViewsToRemove) {
				wm.removeView(view);
			}
			mViewsToRemove.clear();
			mViewsToRemove = null;
			
			// Restore the original layout params so that the rows will show up during
			// the return transition to this activity.
			View toolBar = mPageLayout.getToolbarWrapper();
			if (toolBar != null) {
				ViewGroup.LayoutParams toolBarParams = toolBar.getLayoutParams();
				// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, undoing the collapse to 0.
				toolBarParams.height = -2;
				toolBar.setLayoutParams(toolBarParams);
			}
			
			View adContainer = findViewById(R.id.ad_container);
			if (adContainer != null) {
				ViewGroup.LayoutParams adParams = adContainer.getLayoutParams();
				adParams.height = getResources().getDimensionPixelSize(R.dimen.ad_height);
				adContainer.setLayoutParams(adParams);
			}
			
			View sponsorshipBar = findViewById(R.id.sponsorship_bar_container);
			if (sponsorshipBar != null) {
				ViewGroup.LayoutParams sponsorParams = sponsorshipBar.getLayoutParams();
				sponsorParams.height = -2;
				sponsorshipBar.setLayoutParams(sponsorParams);
			}
		}
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String listId = null;
		String itemId = null;
		int position = -1;
		
		if (extras != null) {
			// get intent data
			listId = extras.getString("listId");
			itemId = extras.getString("itemId");
			// Open the add-item slot if requested
			mEnableFooter = extras.getBoolean(ENABLE_ADD_KEY, false);
			
			position = extras.getInt("position", -1);
		}
		
		setupData(listId, itemId);
		
		if (position > -1) {
			getListView().setSelection(position);
		}
	}

	public void commitEdits(boolean activityClosing) {
		completeInlineEdits();
		completeNewItem(!activityClosing);
	}

	/**
	 * Pessimistically attempt to hide the keyboard if it is in use.
	 */
	protected void hideKeyboard() {
		// The user may have put the activity into the background while editing an item.
		final ListView listView = getListView();
		if (listView != null) {
			for (int ii = 0; ii < listView.getCount(); ii++) {
				final View child = listView.getChildAt(ii);
				if (child != null) {
					final EditText edit = (EditText) child.findViewById(R.id.textview_edit);
					if (edit != null) {
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
					}
				}
			}
		}
		final EditText edit = (EditText)getListView().findViewById(R.id.list_item_add);
		if (edit != null) {
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onPause() {
		// The keyboard is hidden before edits are committed, while the edit fields are still
		// attached.
		hideKeyboard();
		commitEdits(true);
		super.onPause();
	}
		
	/**
	 * Determine whether there were failed updates that we need to inform the
	 * user about.
	 */
	@Override
	public void checkForErrors() {
		mUpdateErrors = mProviderWrapper.getFailedListUpdates();
		if ((mUpdateErrors != null) && (mUpdateErrors.size() > 0)) {
			final UpdateError ue = mUpdateErrors.get(0);
			
			boolean showDialog = true;
			// Status 599 with no connection counts as an offline failure; only the first one shows
			// a dialog, and later ones are cleared silently.
			if (!mIsConnected && 599 == ue.getStatusCode()) {
				if (mShownOfflineUpdateDialog) {
					// If we are offline then don't show multiple dialogs for offline errors.
					showDialog = false;
					mProviderWrapper.clearFailedListUpdates();
				} else {
					// We are showing the offline Dialog now so don't show it again if we do another action.
					mShownOfflineUpdateDialog = true;
				}
			}
			if (showDialog) {
				doDialogShow(101);
			}
		}
	}
		
	/**
	 * Clears any edits in the current list.
	 * 
	 * @return A boolean indicating if any editing was present.
	 */
	protected boolean clearAllEditing(boolean leaveKeyboard) {
		boolean anyEditsCleared = false;
		if (mAdapter != null) {
			for (int ii = 0; ii < mAdapter.getCount(); ii++) {
				final ModelWrapper item = mAdapter.getItem(ii);
				if (item.finishEdit(leaveKeyboard)) {
					anyEditsCleared = true;
				}
			}
		}
		if (null != mFooterView) {
			// A footer counts as edited if it has text or a started add; completeNewItem then
			// commits the text.
			anyEditsCleared |= ((EditText)mFooterView).getText().length() > 0 || newItemHasFocus();
			completeNewItem(leaveKeyboard);
		}
		return anyEditsCleared;
	}
	
	/**
	 * Creates the view and the adapter to display the list.
	 * 
	 * @param savedInstanceState the last known instance state of the activity.
	 */
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(mListItemsLayoutId, mListContentLayoutId, mToolbarLayoutId);
		
		if (null != mAdapter) {
			mAdapter = null;
		}
		
		setupTitleBar();
		setupWindowShade();
	
		if (savedInstanceState != null) {
			mInlineEditPosition = savedInstanceState.getInt(SAVED_EDIT_KEY, -1);
			mEnableFooter = savedInstanceState.getBoolean(ENABLE_ADD_KEY, false);
			mShownOfflineUpdateDialog = savedInstanceState.getBoolean(SHOWN_OFFLINE_UPDATE_ERROR_Key, false);
		}
		
		setupActionBar(mNavIconId, ActionBarManager.ActionBarType.NAVIGATION);
	}
	
	/**
	 * Reload data for the specified list. If listId is null then use the default value from mProviderWrapper.
	 * @param listId
	 */
	protected void setupData(String listId, String itemId) {
		
		setWindowShade(false);
		
		if (null == listId) {
			listId = mProviderWrapper.getDefaultListId();
		}
		
		T list = null;
		if (null != listId) {
			list = mProviderWrapper.getList(listId);
		}
		
		// A null list set from the provider means this type has no lists; an empty set shows the
		// no-list area.
		if (null == list) {
			List<ListInfo> lists = mProviderWrapper.getLists();
			if (null == lists) {
				// This list type doesn't have any lists for the users to show. Output the
				// typical empty result.
				if (mAdapter != null ) {
					mAdapter.clear();
				}
				
				setWindowShade(true);
				
				mPageLayout.setSubtitleVisibility(false);
				updateToolbarButtons();
				return;
			}
			else if (lists.size() != 0) {
				// When the default list is missing, the first available list is shown instead.
				list = mProviderWrapper.getList(lists.get(0).getId());
			}
		}
		
		if (null != list) {
			setList(list);
			
			setNoListAreaVisibility(false);
			
			// Ensure that inbound intent instructions are processed with this call
			if (itemId != null) {
				List<Model> items = list.getItems();
				
				// We search through the items and find matching id and scroll to it.
				if (items != null && items.size() > 0) {
					// Item indexes equal list positions only when checked items are not moved to
					// the bottom.
					for (int i = 0; i < items.size(); i++) {
						if (itemId.equals(items.get(i).getId())) {
							getListView().setSelection(i);
							break;
						}
					}
				}
		    }
		}
		else {
			mList = null;
			updateNoListAreaCaptions();
			setNoListAreaVisibility(true);
			
			// No list to show, so clear the default list
			mProviderWrapper.setDefaultListId(null);
		}
		
		updateToolbarButtons();
	}
	
	private void updateToolbarButtons() {
		final int[] ids = {R.id.button_shopping_mode};
		final boolean enabled = mList != null && mList.getItems() != null && mList.getItems().size() > 0;
		for (int i = 0; i < ids.length; i++) {
			View v = findViewById(ids[i]);
			if (v != null) {
				v.setEnabled(enabled);
			}
		}
	}
	
	protected void updateNoListAreaCaptions() {
		View noListArea = findViewById(R.id.no_list_area);
		if (null != noListArea) {
			((TextView)(noListArea.findViewById(R.id.no_list_label))).setText(getResources().getString(mNoListLabel));
			((Button)(noListArea.findViewById(R.id.no_list_button))).setText(getResources().getString(mNoListButtonCaption));
		}
	}
	
	protected void setNoListAreaVisibility(boolean visible) {
		final int noListVisibility = visible ? View.VISIBLE : View.GONE;
		final int otherVisibility = visible ? View.GONE : View.VISIBLE;
		if (null != findViewById(R.id.no_list_area)) {
			findViewById(R.id.no_list_area).setVisibility(noListVisibility);
			findViewById(android.R.id.list).setVisibility(otherVisibility);

			mPageLayout.setToolbarVisibility(!visible);
			if (mPageLayout.isLargeScreenDevice()) {
				mPageLayout.setSubtitleVisibility(false);
			} else {
				mPageLayout.setSubtitleVisibility(!visible);
			}
		}
	}

	/**
	 * @return The id for the color of the title bar that should be used for this list type.
	 */
	protected int getListTitleBarColor() {
		return ClientConfigurationProvider.getInstance(this).getTitleBarColor();
	}

	/**
	 * @return The id for the list header color that should be used for this list type.
	 */
    protected int getListHeaderColor() {
		return ClientConfigurationProvider.getInstance(this).getHeaderColor();
	}
    
	protected void setOwnerDot() {}
    
	
    /**
	 * Gets the adapter for the list and sets the current list to the passed list.
	 * @param list The list to use.
	 */
    private void setList(final T list) {
    	mList = list;
    	final String listId = mList.getId();
    	mProviderWrapper.setDefaultListId(listId);
		// The intent is replaced with an empty one so that onResume does not apply the same
		// listId, itemId, position and add flag again.
		setIntent(new Intent());
	
		// Read before the adapter changes, so scroll position survives a data refresh when no edit
		// is restored.
		final int firstVisible = getListView().getFirstVisiblePosition();
		getListView().setItemsCanFocus(true);
		
		List<Model> items = mList.getItems();
	
		final ArrayList<ModelWrapper> wrappedItems = new ArrayList<ModelWrapper>();
		boolean fillListItemGuids = false;
		
		// The first time a list is shown its GUIDs become the baseline; items not in that baseline
		// on later refreshes are marked as added by someone else.
		if (mListItemGuids.size() == 0) {
			fillListItemGuids = true;
		}
		
		if (mCheckedAtBottom) {
			
			final Set<String> listItemGuids = new HashSet<String>();
			final ArrayList<ModelWrapper> checkedItems = new ArrayList<ModelWrapper>();
			for (int ii = 0; ii < items.size(); ii++) {
				final ModelWrapper item = new ModelWrapper(items.get(ii), ii);
				
				String itemID = item.getModel().getId();
				listItemGuids.add(itemID);
				
				if (fillListItemGuids) {
					mListItemGuids.add(item.getModel().getId());
				} else {
					if (!mListItemGuids.contains(item.getModel().getId())) {
						item.mIsAdded = true;
					}
				}
				
				if (item.getModel().isCompleted()) {
					checkedItems.add(item);
				} else if (!mListItemGuids.contains(itemID) && mItemsToAdd.size() < 3 && !mLastListItemGuids.contains(itemID)) {
					
					// We are ready to animate this item in.
					item.mAddIndex = wrappedItems.size();
					mItemsToAdd.add(item);
				} else {
					wrappedItems.add(item);
				}
			}
			
			// Keep this refresh's GUIDs so that an item is treated as new only once.
			mLastListItemGuids = listItemGuids;
	
			final ListItem checkedHeader = new ListItem(mList, getString(R.string.label_checked));
			checkedHeader.setIsCheckedHeader(true);
			// The "Checked" header goes after the unchecked items and before the completed ones;
			// its item index is its own position.
			wrappedItems.add(new ModelWrapper(checkedHeader, wrappedItems.size()));
			wrappedItems.addAll(checkedItems);
		} else {
			for (int ii = 0; ii < items.size(); ii++) {
				wrappedItems.add(new ModelWrapper(items.get(ii), ii));
			}
		}
		
		if (mAdapter != null) {
			mAdapter.clear();
			for (ModelWrapper mod : wrappedItems) {
				mAdapter.add(mod);
			}
			
			// If we are keeping the list the same and just updating the contents we will
			// have to let the adapter know the data is changed.
			mAdapter.notifyDataSetChanged();
		}
		else {
			mAdapter = new ArrayAdapter<ModelWrapper>(this, mRowLayoutId, wrappedItems){
		    	@Override
		    	public View getView (int position, View convertView, ViewGroup parent){
		    		View row = convertView;
		            if (row == null) {
		                row = getLayoutInflater().inflate(mRowLayoutId, parent, false);
		            }
		            populateRow(row, position, this.getItem(position));
		            return row;
		    	}
			};
			
			// The footer is added once; a list view keeps its footers across adapter changes.
			if (mFooterLayoutId != 0 && getListView().getFooterViewsCount() == 0) {
				// We display the add item to this list entry widget
				mFooterView = getLayoutInflater().inflate(mFooterLayoutId, null);
				EditText edit = (EditText) mFooterView.findViewById(R.id.list_item_add);
				
				if (ActivityUtils.isKindleFire()) {
					edit.setImeOptions(EditorInfo.IME_ACTION_GO);
				} else {
					edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				edit.setOnEditorActionListener(new OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean consumed = true;
						switch (actionId) {
						case EditorInfo.IME_ACTION_GO:
						case EditorInfo.IME_ACTION_DONE:
							completeNewItem(true);
							break;
						default:
							consumed = false;
						}
						return consumed;
					}					
				});
				edit.setOnKeyListener(new OnKeyListener() {

					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean consumed = true;
						TextView textView = (TextView)v;
						switch (keyCode) {
						// Moving up off the field commits the new item, but lets the key through
						case KeyEvent.KEYCODE_DPAD_UP:
							// The item is committed on key down, but consumed is false so the list
							// still moves focus up.
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								completeNewItem(true);
							}
							consumed = false;
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							break;
						// Swallow the right arrow at the end of the text
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							// The right arrow is swallowed only when the cursor sits at the end of
							// the text with nothing selected, so focus does not leave the field.
							if (textView.getSelectionEnd() == textView.getText().length() && textView.getSelectionEnd() == textView.getSelectionStart()) {
								break;
							}
							consumed = false;
							break;
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							// Enter and centre commit only on key up, so one press adds one item;
							// the key down is still consumed.
							if (event.getAction() == KeyEvent.ACTION_UP) {
								completeNewItem(true);
							}
							break;
						default:
							consumed = false;
							break;
						}
						
						return consumed;
					}
					
				});
				((EditText) mFooterView.findViewById(R.id.list_item_add)).setOnTouchListener(new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						((EditableListView)getListView()).setScrollPosition(getListView().getCount() - 1);
						// An empty field means a new add is starting, so other edits are closed
						// first; tapping into existing text leaves them alone.
						if (((EditText)v).getText().length() == 0) {
							// If there is no text this is a request to begin editing. Close
							// all existing edits in this case.
							clearAllEditing(true);
							mFooterHasFocus = true;
						}
						return false;
					}
				
				});
				getListView().addFooterView(mFooterView);
			}
			
			setListAdapter(mAdapter);
		}
		
		// A saved inline edit wins over the add footer; both flags are cleared after use so they
		// are applied only once.
		if (-1 != mInlineEditPosition) {
			// The saved position must still be within the adapter, or getItem throws.
			mAdapter.getItem(mInlineEditPosition).forceEditing();
		} else if (mEnableFooter) {
			enableFooter();
		} else {
			// We have no edit, so restore screen from save.
			getListView().setSelection(firstVisible);
		}
		mInlineEditPosition = -1;
		mEnableFooter = false;
		
		updateListHeaderElements();
    }

	protected boolean newItemHasFocus() {
		final EditText edit = (EditText)getListView().findViewById(R.id.list_item_add);
		// mFooterHasFocus is needed as well, because the field can hold view focus without the
		// user having started an add.
		return edit != null && edit.hasFocus() && mFooterHasFocus;
	}
	
	protected void completeNewItem(boolean retainKeyboard) {
		final EditText editView = (EditText)getListView().findViewById(R.id.list_item_add);
		if (null != editView) {
			final String trimmedText = editView.getText().toString().trim();
			if (trimmedText.length() > 0) {
				// The field is cleared before the item is added, so the same text is never added
				// twice.
				editView.setText("");
				addListItem(trimmedText, !retainKeyboard);
				// When the keyboard is not kept, the footer is marked to reopen on the next list
				// setup.
				if (!retainKeyboard) {
					mEnableFooter = true;
				}
			}
			editView.clearFocus();
			if (!retainKeyboard) {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editView.getWindowToken(), 0);
				mFooterHasFocus = false;
			} else {
				// Re-establish focus if we committed
				editView.requestFocus();
			}
		}		
	}
	
	protected void addListItem(CharSequence listItemText, boolean reEnableFooter) {
		Model newModel = mProviderWrapper.addListItem(mList, listItemText.toString(), -1);
		if (null != newModel) {
			mAdapter.add(new ModelWrapper(newModel, mAdapter.getCount()));
			if (!reEnableFooter) {
				enableFooter();
			}
		}
		updateToolbarButtons();
	}
	
	protected ListItem createNewTempModel(Model parent, String newItemName) {
		return null;
	}
    
    protected void updateListHeaderElements() {
		// Set the title
		setActionBarTitle(mList.getTitle(), true);
		
		setOwnerDot();
		
	    if (mPageLayout.isLargeScreenDevice()) {
	    	getListView().setDividerHeight(0);
	    	if (!mCheckedAtBottom) {
	    	}
	    }
	    
		updateToolbarButtons();
    }
    
    protected void populateRow(View row, int position, ModelWrapper wrapper) {
		wrapper.populateRow(row, position, false);
    }

	public void onAddClick(View v) {
		if (findViewById(R.id.no_list_area).getVisibility() == View.VISIBLE) {
			// We are the "no list" slot for this list view.
			createList("No List Experience");
		} else {
			enableFooter();
		}
	}
	
	protected void completeInlineEdits() {
		if (mAdapter != null) {
			for (int ii = 0; ii < mAdapter.getCount(); ii++) {
				final ModelWrapper item = mAdapter.getItem(ii);
				item.commitChanges();
			}
		}
	}
    
    protected void enableFooter() {
    	clearAllEditing(true);
    	// Put this content at the end of the list and then allow the focus change handler
		// to trigger the edit.
		((EditableListView)getListView()).setScrollPosition(getListView().getCount() - 1);
		getListView().setSelection(getListView().getCount() - 1);
		final EditText edit = (EditText)getListView().findViewById(R.id.list_item_add);
		if (edit != null) {
			// Simulate a tap on the field so that it takes focus and shows the keyboard
			edit.post(new Runnable() {
				public void run() {
        			final long timeForEvent = SystemClock.uptimeMillis();
        			MotionEvent event;
					// Cause a "press"
					event = MotionEvent.obtain(timeForEvent, timeForEvent, MotionEvent.ACTION_DOWN, 0, 0, 0);
					edit.dispatchTouchEvent(event);
					event.recycle();
					// Release the "press"
					event = MotionEvent.obtain(timeForEvent + 1, timeForEvent + 1, MotionEvent.ACTION_UP, 0, 0, 0);
					edit.dispatchTouchEvent(event);
					event.recycle();
					// and request focus					
					edit.requestFocus();
					mFooterHasFocus = true;
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
					
					edit.postDelayed(new Runnable() {
						public void run() {
							((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
						}
					}, 1000);
				}
			});
		}
    }
    
    public void buttonCreateList(View v) {
    	createList("No List Experience");
    }
    
    public View getListRow(ListItem item) {
    	return null;
    }
    
    protected void refreshList() {
    	mProviderWrapper.refreshList();
    }
    
    public void createList(String creationContext) {
    	createList(mEditClass, creationContext);
    }
    
	/**
     * Starts editing the item in the list with the passed position.
     * 
     * @param position The position of the item to be edited.
     */
    
    protected void editItem(final int position) {
    	final ListView list = getListView();
    	list.setSelection(position);
    	// The row exists only if the position is on screen; otherwise editing does not start.
    	final View row = list.getChildAt(position - list.getFirstVisiblePosition());
    	if (row != null) {
	    	final EditText edit = (EditText) row.findViewById(R.id.textview_edit);
	    	mAdapter.getItem(position).startEditing(edit, position);
    	}
    }

    /**
     * Update the text of the passed item to the passed String.
     * 
     * @param item The item to update.
     * @param newText The new text.
     */
    protected void updateText(S item, String newText) {
    	item.setText(newText);
 		mProviderWrapper.updateListItem(item, false);
    }
    
    /**
     * Delete the given item.
     * 
     * @param item The object to be deleted.
     * @param position The position of the object to be deleted.
     */
    protected void deleteItem(S item, int position) {
		// The model list is changed by position before the provider delete, and the whole list is
		// then rebuilt from the provider.
		mList.removeItem(position);
		mProviderWrapper.deleteListItem(item, false, true);
    	setupData(null, null);
    }
    
    /**
     * Opens the editor for the properties of the current list.
     */
    protected void editList() {
    	if (mList != null) {
    		Intent i = new Intent(this, mEditClass);
    		i.putExtra("listId", mList.getId());
        	startActivityForResult(i, ACTIVITY_EDIT_LIST);
    	}
    }
    
    /**
     * Prompts the user to verify that they would like to delete all checked items from the list.
     * 
     * @param creationContext GA context to use in event
     */
    protected void deleteChecked(String creationContext) {
    	CoziAlertDialog dialog = new CoziAlertDialog(this, true);
    	final String context = creationContext;
    	dialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
    		public void onButtonClick() {
    			deleteCheckedItems(context);
    		}
    	});
    	dialog.setTitle(R.string.label_confirm_delete_list);
    	dialog.setMessage(R.string.message_confirm_delete_list_items);
    	dialog.setOkButtonText(R.string.button_delete);
    	dialog.setCancelButtonText(R.string.button_cancel);
    	dialog.show();

	}
    
	/**
	 * Delete all checked items.
	 * 
	 * @param creationContext GA context to use in event
	 */
    protected void deleteCheckedItems(String creationContext) {
		boolean removedItem = false;
		AnalyticsUtils.trackEventWithCreationContext(this, 
				getAnalyticsBase() + " Deleted Checked Items - 2% Sample", creationContext,
				AnalyticsUtils.SAMPLE_RATE_LOW, null);
		// Work backwards so that removals don't shift the indices still to be visited.
		for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
			final ModelWrapper item = mAdapter.getItem(i);
			if (item.getModel().isCompleted()) {
				removedItem = true;
				mList.removeItem(i);
				mAdapter.remove(item);
				// Each delete skips commits and the service start; updateComplete then commits
				// once after the loop.
				mProviderWrapper.deleteListItem(item.getModel(), true, false);
			}
		}
		if (removedItem) {
			mProviderWrapper.updateComplete();
			updateToolbarButtons();
		}
	}
    
    /**
     * Sends the contents of this list by e-mail.
     */
    protected void emailList() {
        AnalyticsUtils.trackEvent(this, getAnalyticsBase() + " Email");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_short) + ": " + mList.getTitle() + " list");
        sendIntent.setType("message/rfc822");

        SpannableStringBuilder sb = new SpannableStringBuilder();

        String listType = getResources().getString(mList.getListTypeId());
        sb.append(getResources().getString(R.string.email_list_welcome, listType));
        sb.append("\n\n");

        sb.append(Html.fromHtml("<b>" + mList.getTitle() + "</b>"));
        sb.append("\n");
        
		for (Model item : mList.getItems()) {
			ListItem listItem = (ListItem)item;
			sb.append("\n");
			sb.append(listItem.getEmailText(this));
		}
		
		sendIntent.putExtra(Intent.EXTRA_TEXT, sb.subSequence(0, sb.length()));
				
		try {
	        startActivity(sendIntent);
		}
		catch (ActivityNotFoundException e) {
			LogUtils.log(LOG_TAG, "Cannot find activity for email", e);
            CoziAlertDialog dlg = new CoziAlertDialog(this);
            dlg.setTitle(R.string.label_cannot_email_1);
            dlg.setMessage(R.string.label_cannot_email_2);
            dlg.show();
        }
    }
       
    /******************************************************************
     * The following classes support one of the types of items that is
     * show within dialogs, such as a list of users, or a list of lists.
     ******************************************************************/
    
    /**
     * This class implements the logic that is invoked when a user clicks on a
     * list in the ListWindow (i.e. it shows the new list and dismisses the window).
     */
    protected class ListClickHandler implements OnClickListener, OnKeyListener {
        ListInfo mList;
        ListWindow mListWindow;
        boolean mIsFirst;

        /**
         * Constructor
         * 
         * @param m the list
         * @param w ListWindow, for dismissal
         * @param isFirst if this list is the first in the list
         */
        public ListClickHandler(ListInfo m, ListWindow w, boolean isFirst) {
            mList = m;
            mListWindow = w;
            mIsFirst = isFirst;
        }

        public void onClick(final View v) {
        	final T list = mProviderWrapper.getList(mList.getId());
        	mListWindow.delayedDismiss(new Runnable() {
        		public void run() {
    				setList(list);
        		}
        	});
        }

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Left, right, or up from the first item dismisses the window
			boolean consumed = false;
			if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || (keyCode == KeyEvent.KEYCODE_DPAD_UP && mIsFirst)) && 
					event.getAction() == KeyEvent.ACTION_DOWN) {
				mListWindow.dismiss();
				consumed = true;
			}
			return consumed;
		}
    }
   
    protected class ListItemClickListener implements OnClickListener, OnLongClickListener, OnKeyListener {
		private View mRow;
		private ModelWrapper mItem;
		private int mPosition;
		private CheckBox mCheckBox;
		private CoziListTextView mTextView;
		
		public ListItemClickListener(ModelWrapper item, View row, CheckBox checkBox, CoziListTextView textView, int position) {
			mRow =  row;
			mItem = item;
			mPosition = position;
			mCheckBox = checkBox;
			mTextView = textView;
		}
		
		public void onClick(View v) {
			
			// Clicks are ignored while a move animation runs, on headers, and on the text of a row
			// being edited; the checkbox itself still toggles while editing.
			if (!mBlockChecking && !mItem.getModel().isHeader() && !(mItem.isEditing() && !(v instanceof CheckBox))) {
		    	clearAllEditing(false);
		    	if (!(v instanceof CheckBox)) {
		    		mCheckBox.setChecked(!mCheckBox.isChecked());
		    	}
	    		
	    		if (mCheckedAtBottom) {
		    		final int count = getListAdapter().getCount();
		    		int moveIndex = 0;
		    		int wantedExpandPosition = 0;
		    		
		    		if (mCheckBox.isChecked()) {
		    			// Move to the end, above the first checked item that came after it
		    			moveIndex = count - 1;
		    			wantedExpandPosition = count;
		    			// The first checked item whose original index is larger marks the place;
		    			// the item goes just above it, so checked items keep their original order.
		    			for (int i = mPosition; i < count; i++) {
		    				final ModelWrapper item = mAdapter.getItem(i);
		    				if ((item.getModel().isCompleted() && item.mItemIndex > mItem.mItemIndex)) {
		    					moveIndex = i - 1;
		    					wantedExpandPosition = i;
		    					break;
		    				}
		    			}
		    		} else {
		    			// Scanning upward, the item settles below the nearest unchecked item that
		    			// came before it; the "Checked" header is skipped so it cannot be chosen
		    			// as the anchor.
		    			for (int i = mPosition; i >= 0; i--) {
		    				final ModelWrapper item = mAdapter.getItem(i);
		    				// Move up, below the last unchecked item that came before it
		    				if ((!item.getModel().isCompleted() && item.mItemIndex < mItem.mItemIndex) && !item.getModel().isCheckedHeader()) {
		    					moveIndex = i + 1;
		    					wantedExpandPosition = i + 1;
		    					break;
		    				}
		    			}
		    		}
		    		
		    		animateRowMove(mItem, mRow, mPosition, moveIndex, wantedExpandPosition);
	    		}
	    		// The model is updated after the move starts, so the scan above sees the other
	    		// rows' completed states before this row changes.
	    		mItem.getModel().setCompleted(mCheckBox.isChecked());
		    	mTextView.setItemText(mItem.getModel(), mItem.getOverrideString());
                onItemChecked();
                
		    	mProviderWrapper.updateListItem(mItem.getModel(), false);
			}
		}

		public boolean onLongClick (View v){
	    	final QuickActionWindow qa = new QuickActionWindow(CoziListItemsActivity.this, v, false);
	    	// Actions are list specific
	    	populateQuickActions(mItem, mPosition, qa);
	    	clearAllEditing(false);
	    	qa.show();
	    	return true;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = false;
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
				consumed = onLongClick(v);
			}
			return consumed;
		}
    }

    protected abstract void populateQuickActions(final ModelWrapper item, final int position, final QuickActionWindow qa);

	/**
	 * This class is a wrapper for models that supply storage for the selected state of free-moving
	 * list items.
	 */
    protected class ModelWrapper implements OnKeyListener, TextWatcher, OnEditorActionListener {
    	private S mModel;
    	private boolean editing = false;
    	private boolean changed = false;
    	private String editedString = null;
    	private boolean forceKeyboard = false;
		private int mItemIndex = 0;
		private boolean mIsAdded = false;

		protected int mAddIndex = 0;
		
		
    	boolean mIsSelected = false;
    	int mMovePosition = -1;
    	
    	
    	public ModelWrapper(Model model, int itemIndex) {
    		mItemIndex = itemIndex;
    		mModel = (S) model;
    	}
    	public S getModel() {
    		return mModel;
    	}
    	
    	public boolean isEditing() {
    		return editing;
    	}
    	
    	public void forceEditing() {
    		editing = true;
    		forceKeyboard = true;
    		if (editedString == null) editedString = getModel().getText();
    	}
    	
    	/**
    	 * Enables the editText passed and uses it to edit this items text.
    	 * 
    	 * @param edit The EditText to use for editing.
    	 */
    	private void startEditing(final EditText edit, final int position) {
    		editing = true;
    		if (editedString == null) editedString = getModel().getText();
    		enableEditMode(edit, true, position);
    	}
    	
    	/**
    	 * Returns edited text only after a real change, so the row shows the model text otherwise.
    	 */
    	public String getOverrideString() {
    		return changed ? editedString : null;
    	}
    	
    	public void afterTextChanged(Editable s) {
    		// Do nothing
    	}
    	
    	public void beforeTextChanged(CharSequence s, int start, int count, int after){
    		// Do nothing
    	}
    	
    	/**
    	 * Text changes count only while editing, so filling the field in enableEditMode sets
    	 * editedString without marking the item changed.
    	 */
    	public void onTextChanged(CharSequence s, int start,int before, int count){
    		if (editing) {
    			editedString = s.toString();
    			changed = true;
    		}
    	}
    	
    	private void enableEditMode(final EditText edit, final boolean showKeyboard, final int position) {
    		edit.bringToFront();
	    	edit.setText(editedString);
	    	edit.setOnKeyListener(this);
			edit.setImeOptions(EditorInfo.IME_ACTION_GO);
			edit.setOnEditorActionListener(this);
	    	edit.addTextChangedListener(this);
	    	edit.setVisibility(View.VISIBLE);
    		if (showKeyboard) {
	    		((EditableListView)getListView()).setScrollPosition(position);
	    	}
    		// The cursor goes to the end of the text; editedString is never null here, because
    		// editing set it first.
    		edit.setSelection(editedString.length(), editedString.length());
    		((View)edit.getParent()).findViewById(R.id.textview).setVisibility(View.INVISIBLE);
    		edit.post(new Runnable() {
				public void run() {
					edit.requestFocus();
					if (showKeyboard) {
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
						edit.postDelayed(new Runnable() {
							public void run() {
								((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
							}
						}, 1000);
					}
				}
			});
    	}
    		
    	/**
    	 * Updates the view with the underlying ListItem's data, including changing the text
    	 * based on the selected and completed states of the item.
    	 * 
    	 * @param row The row in the list to update.
    	 * @param position The position of this item in the list.
    	 * @param isAnimating Whether the row is being drawn for an animation.
    	 */
    	public void populateRow(View row, final int position, boolean isAnimating) {
    		
    		final View touchArea = row.findViewById(R.id.list_item_touch_area);
    		final CoziListTextView tv = (CoziListTextView)touchArea.findViewById(R.id.textview);
    		final CheckBox cb = (CheckBox)touchArea.findViewById(R.id.checkbox);
    		
    		tv.setTextAppearance(CoziListItemsActivity.this, R.style.CoziText);
    		tv.setItemText(getModel(), getOverrideString());
    		tv.setVisibility(View.VISIBLE);
    		tv.setContentDescription(getResources().getString(R.string.cdesc_select_list_item));
	
	    	final EditText edit = (EditText)touchArea.findViewById(R.id.textview_edit);
	    	if (null != edit) {
		    	if (editing) {
		    		enableEditMode(edit, forceKeyboard, position);
		    		// The keyboard is forced once, on the first draw after a restored edit.
		    		forceKeyboard = false;
		    	}
		    	else {
		    		edit.setVisibility(View.INVISIBLE);
		    	}
	    	}

	    	if (mUseGrayNav) {
		    	cb.setButtonDrawable(R.drawable.list_checkbox_gray);
				final ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(CoziListItemsActivity.this);
	    		ActivityUtils.setBackgroundHighlight(clientConfigProvider, tv);
			}
	        
            final ListItemClickListener listener = new ListItemClickListener(this, row, cb, tv, position);
	        cb.setOnClickListener(listener);
	        
	        if (mCheckedAtBottom) {
	        	touchArea.setOnClickListener(listener);
	        }
	        
            touchArea.setOnLongClickListener(listener);
	    	tv.setOnKeyListener(listener);
	    	
	    	final View grabber = row.findViewById(R.id.grab_handle);
	    	if (grabber != null) {
		    	grabber.setVisibility(View.VISIBLE);
		    	if (mMovePosition == position && mIsSelected) {
		    		row.setBackgroundResource(R.drawable.dialog_bg_selected);
		    	} else {
		    		row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		    	}
		    	
		    	grabber.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean consumed = false;
						
						if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
							if (mIsSelected) {
								// Deselect the current item
								updateSequence();
								row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
							} else {
								// Select the item
								row.setBackgroundResource(R.drawable.dialog_bg_selected);
							}
							mIsSelected = !mIsSelected;
							consumed = true;
						} else if (mIsSelected && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
							// The item moves down only if a next row exists; at the bottom the
							// order is saved and the selection ends.
							if (mAdapter.getCount() > position + 1) {
								ModelWrapper item = mAdapter.getItem(position);
								mAdapter.remove(item);
								mAdapter.insert(item, position + 1);
								mMovePosition = position + 1;
							} else {
								updateSequence();
								mIsSelected = false;
								row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
							}
						} else if (mIsSelected && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
							if (position > 0) {
								ModelWrapper item = mAdapter.getItem(position);
								mAdapter.remove(item);
								mAdapter.insert(item, position - 1);
								mMovePosition = position - 1;
							} else {
								updateSequence();
								mIsSelected = false;
								row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
							}
						} else if (mIsSelected && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {
							// Just commit if we hit another arrow.
							updateSequence();
							mIsSelected = false;
							row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						}
						return consumed;
					}
				});
	    	}
	    	
	    	if (getModel().isHeader()) {
	    		tv.setTextAppearance(CoziListItemsActivity.this, R.style.CoziBoldText);
	    		cb.setVisibility(View.GONE);
	    		int headerColor = getListHeaderColor();
	    		
	    		// A header directly followed by another header, or the "Checked" header, is drawn
	    		// grey.
	    		if ((mCheckedAtBottom || mModel.isCheckedHeader())
	    				&& ((position + 1 < mAdapter.getCount() && mAdapter.getItem(position + 1).mModel.isHeader())
	    						|| mModel.isCheckedHeader())) {
	    			headerColor = getResources().getColor(R.color.checked_grey_top);
	    		}
		    	row.setBackgroundColor(headerColor);
	    	} else {
	    		if (getModel().isHeader()) {
		    		tv.setTextAppearance(CoziListItemsActivity.this, R.style.CoziBoldText);
		    	}
		    	cb.setVisibility(View.VISIBLE);
		    	cb.setChecked(getModel().isCompleted());
		        cb.setOnClickListener(new ListItemClickListener(this, row, cb, tv, position));
		        cb.setContentDescription(getResources().getString(R.string.cdesc_list_checkbox));
		        
		        if (mIsAdded) {
		        	Household household = HouseholdProvider.getInstance(CoziListItemsActivity.this).getHousehold();
		        	HouseholdMember otherAdult = household.getOtherAdultOrMember(CoziListItemsActivity.this);
		        	int otherAdultColor = household.getColorForMember(otherAdult, CoziListItemsActivity.this);
		        	// Alpha 25 of 255 gives a faint tint in the other adult's colour; alpha 200
		        	// makes the animated copy stand out.
		        	int highlightColor = Color.argb(25, Color.red(otherAdultColor), Color.green(otherAdultColor), Color.blue(otherAdultColor));
		        	
		        	if (isAnimating) {
		        		highlightColor = Color.argb(200, Color.red(otherAdultColor), Color.green(otherAdultColor), Color.blue(otherAdultColor));
		        	}
		        	row.setBackgroundColor(highlightColor);
		        } else {
		        	row.setBackgroundColor(getResources().getColor(R.color.white));
		        }
	    	}
    	}
    	
    	/**
    	 * Commits the edit and returns the row to its not-editing state. If the input text is
    	 * empty, the item is deleted.
		 * 
		 * @param leaveKeyboard Whether to leave the soft keyboard open.
		 * @return A boolean indicating whether there was editing to clear.
		 */
    	public boolean finishEdit(boolean leaveKeyboard) {
    		boolean editCleared = false;
    		if (editing) {
    			commitChanges();
        		// Use the position of the item in the adapter to determine it's position in the list.
        		final ListView list = getListView();
				// The adapter position is read after commitChanges, which may have removed this
				// item; getPosition then returns -1 and no row is found.
				int position = mAdapter.getPosition(this);
				final View row = list.getChildAt(position - list.getFirstVisiblePosition());
				if (row != null) {
					final View pairedTextView = row.findViewById(R.id.textview);
					final EditText edit = (EditText)row.findViewById(R.id.textview_edit);
					// The watcher is removed so later typing in a recycled row does not change
					// this item.
					edit.removeTextChangedListener(this);
					if (!leaveKeyboard) {
						edit.post(new Runnable() {
							public void run() {
								((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
							}
						});
					}
					pairedTextView.bringToFront();
					pairedTextView.setVisibility(View.VISIBLE);
					edit.setVisibility(View.INVISIBLE);
				}
				editCleared = true;
    		}
    		// Always cleared, so a second finishEdit returns false.
    		editing = false;
    		return editCleared;
    	}
    	
    	/**
    	 * Updates the text in the list and in the underlying ListItem. Delete the
		 * item if the new name is empty.
		 */
    	public void commitChanges() {
    		if (changed) {
        		final ListView list = getListView();
        		int position = mAdapter.getPosition(this);

    			// Committing empty text deletes the item instead of saving a blank name.
    			if (editedString.length() == 0) {
    				mList.removeItem(position);
    	    		mAdapter.remove(this);
    				mProviderWrapper.deleteListItem(getModel(), true, true);
    			} else {
    				getModel().setText(editedString);
    				mProviderWrapper.updateListItem(getModel(), true);
    				
    				final View row = list.getChildAt(position - list.getFirstVisiblePosition());
    				if (row != null) {
    					final CoziListTextView tv = (CoziListTextView)(CoziListTextView)row.findViewById(R.id.textview);
    					tv.setItemText(getModel(), getOverrideString());
    				}
    			}
    			changed = false;
    		}
    	}

		void updateSequence() {
			// The stored order is rebuilt from the adapter, so the adapter must hold only real
			// items here.
			mList.clearItems();
			for (int i = 0; i < mAdapter.getCount(); i++ ) {
				mList.addItem(mAdapter.getItem(i).getModel());
			}
			mProviderWrapper.updateListItemOrder(mList);
		}
		
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean consumed = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_DONE:
				finishEdit(false);
				consumed = true;
			}
			return consumed;
		}
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = true;
			EditText edit = (EditText)v;
			switch (keyCode) {
			// Up and down are consumed so the list cannot scroll while editing.
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				// Do not allow scrolling while editing.
				break;
			// Swallow the left and right arrows at the ends of the text
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// The left arrow is swallowed only at the start of the text with nothing selected,
				// so focus stays in the field.
				if (edit.getSelectionStart() == 0 && edit.getSelectionEnd() == edit.getSelectionStart()) {
					break;
				} else {
					consumed = false;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (edit.getSelectionEnd() == edit.getText().length() && edit.getSelectionEnd() == edit.getSelectionStart()) {
					break;
				} else {
					consumed = false;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					finishEdit(false);
				}
				break;
			default:
				consumed = false;
				break;
			}
			
			return consumed;
		}
    }
    
    /**
     * Switches the activity to the clicked list.
     */
    protected class HeaderListClickHandler implements OnClickListener {
        ListInfo mList;

        /**
         * Constructor
         * 
         * @param m the list
         */
        public HeaderListClickHandler(ListInfo m) {
            mList = m;
        }

        public void onClick(View v) {
        	final T list = mProviderWrapper.getList(mList.getId());
        	setList(list);
        }
    }
    
    protected class ProviderWrapper {
    	
    	protected ListProvider<T, S> mProvider;
    	
    	public ProviderWrapper(ListProvider<T, S> provider) {
    		mProvider = provider;
    	}
    	
    	/**
    	 * Unless told to skip, open edits are committed first so the provider gets the newest
    	 * text.
    	 */
    	public void updateListItem(S listItem, boolean skipCommits) {
    		if (!skipCommits) commitEdits(false);
    		mProvider.updateListItem(listItem);
    	}
    	
    	public List<UpdateError> getFailedListUpdates() {
    		return mProvider.getFailedListUpdates();
    	}
    	
    	public String getDefaultListId() {
    		return mProvider.getDefaultListId();
    	}
    	
    	public T getList(final String listId) {
    		return mProvider.getList(listId);
    	}
    	
    	public List<ListInfo> getLists() {
    		return mProvider.getLists();
    	}
    	
		public void setDefaultListId(final String defaultId) {
			mProvider.setDefaultListId(defaultId);
		}
		
		/**
		 * Pending edits are committed before adding, so the new item follows them in order.
		 */
		public S addListItem(T list, String label, int index) {
			commitEdits(false);
			return mProvider.addListItem(list, label, index);
		}
		
    	public void refreshList() {
    		commitEdits(false);
    		mProvider.refreshList();
    	}
    	
    	public void deleteListItem(S item, boolean skipCommits, boolean startService) {
    		if (!skipCommits) commitEdits(false);
    		mProvider.deleteListItem(item, startService);
    	}
    	
    	public void updateComplete() {
			commitEdits(false);
			mProvider.updateComplete();
    	}
    	
    	public ResourceState.CoziDataType getListType() {
    		return mProvider.getListType();
    	}
    	
    	public void clearFailedListUpdates() {
    		mProvider.clearFailedListUpdates();
    	}
    	
		public void updateListItemOrder(T list) {
			commitEdits(false);
			mProvider.updateListItemOrder(list);
		}
		
		public void deleteList(T list) {
			commitEdits(false);
			mProvider.deleteList(list);
		}
		
		public String getWidgetListId(int widgetId) {
			return mProvider.getWidgetListId(widgetId);
		}

    }
    
    protected void animateCheckedRows() {
    	
    	// Set up the view for animation
    	mViewsToRemove = new LinkedList<View>();
    	
		View titleBar = findViewById(R.id.title_bar_table);
		int titleBarHeight = 0;
		if (titleBar != null) {
			titleBarHeight = titleBar.getHeight();
		}
		View toolBar = mPageLayout.getToolbarWrapper();

		final int firstVisibleRow = getListView().getFirstVisiblePosition();
		final int firstViewPosition = firstVisibleRow - getListView().getHeaderViewsCount();
		int lastVisibleRow = getListView().getLastVisiblePosition();
		// getLastVisiblePosition counts the footer view, so a value equal to the adapter count
		// points one past the last item.
		if (lastVisibleRow == mAdapter.getCount()) {
			// The location is past the end of the list, so subtract 1.
			lastVisibleRow--;
		}
		
		// uncheckedItemsCount starts at -1 so that it can be used to track animation progress.
		int uncheckedItemsCount = -1;
		int checkedItemsCount = 0;
		int totalUncheckedItems = 0;
		int firstScreenLocationY = 0;
		int lastScreenLocationY = 0;
		
		int rowHeight = 0;
		final List<Animator> animators = new LinkedList<Animator>();
		
		// Always true here, because the count was just set to -1; it starts one below the real
		// number of unchecked items so that the last unchecked row brings it back to 0.
		if (uncheckedItemsCount == -1) {
			// Determine the count of unchecked items.
			for (int j = 0; j < mAdapter.getCount(); j++) {
				ModelWrapper itemToCheck = mAdapter.getItem(j);
				if (!itemToCheck.getModel().isCompleted()) {
					uncheckedItemsCount++;
				}
			}
			totalUncheckedItems = uncheckedItemsCount;
		}
		
		View rowView = getListView().getChildAt(getListView().getHeaderViewsCount());
		if (rowView != null) {
			rowHeight = rowView.getHeight() + getListView().getDividerHeight();
		}
		
		// getChildAt(0) is the first attached child, which may be a header view; its top is
		// negative when the list is scrolled part way through a row, so subtracting it lines up
		// the moving rows with the pixel scroll.
		firstScreenLocationY = getListView().getChildAt(0).getTop();
		
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final ModelWrapper item = mAdapter.getItem(i);
			
			if (item.getModel().isCompleted()) {
				
				// The number of rows we need to move is going to be equal to the
				// current checked item being animated plus the number of 
				// unchecked items.
				int rowsToMove = uncheckedItemsCount + 1;
				int newLocation = i + rowsToMove;
				// Example: with two unchecked items left (uncheckedItemsCount 1), rowHeight 60 and
				// firstScreenLocationY -10, a checked row moves down by 2 * 60 + 10 = 130 pixels.
				int moveBy = (rowsToMove * rowHeight) - firstScreenLocationY;
				final int wantedExpandChild = i - firstViewPosition;
				
				if (wantedExpandChild >= 0 && wantedExpandChild < getListView().getChildCount()) {
					
					ViewGroup expandView = (ViewGroup) getListView().getChildAt(wantedExpandChild);
					
					View grabHandle = expandView.findViewById(R.id.grab_handle);
					if (grabHandle != null) {
						grabHandle.setVisibility(View.GONE);
					}
					
					int screenLocation[] = new int[2];
					expandView.getLocationOnScreen(screenLocation);
					// getLocationOnScreen includes the status bar, but overlay window coordinates
					// used here start below it.
					screenLocation[1] -= getStatusBarHeight();
					lastScreenLocationY = screenLocation[1];
					Animator moveAnimator = getAnimatorForViewMove(expandView, expandView.getHeight(), screenLocation, moveBy, true);
					animators.add(moveAnimator);
				} else if (newLocation >= firstVisibleRow && 
						newLocation <= lastVisibleRow + 1) {
				
					// A checked row above the screen slides in from above the top edge; (i + 1 -
					// firstVisibleRow) is negative, which places the copy off screen.
					if (i < firstVisibleRow) {
						int screenLocation[] = new int[2];
						screenLocation[0] = 0;
						screenLocation[1] = ((i + 1 - firstVisibleRow) * rowHeight);
						Animator moveAnimator = getAnimatorForItemMove(item, i, rowHeight, screenLocation, moveBy + firstScreenLocationY);
						animators.add(moveAnimator);
					} else {
						int screenLocation[] = new int[2];
						screenLocation[0] = 0;
						// A row below the screen starts below the last row that was visible,
						// stacked one rowHeight lower for each row past lastVisibleRow.
						screenLocation[1] = ((i - lastVisibleRow) * rowHeight) + lastScreenLocationY;
						Animator moveAnimator = getAnimatorForItemMove(item, i, rowHeight, screenLocation, moveBy);
						animators.add(moveAnimator);
					}
				}
				checkedItemsCount++;
			} else if (uncheckedItemsCount >= 0) {
				uncheckedItemsCount--;
				
				// Move up by the number of checked items above this one
				final int rowsToMove = checkedItemsCount;
				final int wantedExpandChild = i - firstViewPosition;
				int newLocation = i - rowsToMove;
				// Unchecked rows move up past every checked row above them, and also by the title
				// bar height, because the title bar collapses while the animation runs.
				final int moveBy = -((rowsToMove * rowHeight) + titleBarHeight + firstScreenLocationY);
				
				if (wantedExpandChild >= 0 && wantedExpandChild < getListView().getChildCount()) {
					
					ViewGroup expandView = (ViewGroup) getListView().getChildAt(wantedExpandChild);
					
					View grabHandle = expandView.findViewById(R.id.grab_handle);
					if (grabHandle != null) {
						grabHandle.setVisibility(View.GONE);
					}
					
					int screenLocation[] = new int[2];
					expandView.getLocationOnScreen(screenLocation);
					screenLocation[1] -= getStatusBarHeight();
					lastScreenLocationY = screenLocation[1];
					Animator moveAnimator = getAnimatorForViewMove(expandView, expandView.getHeight(), screenLocation, moveBy, true);
					animators.add(moveAnimator);
				} else if (newLocation >= firstVisibleRow && 
						newLocation <= lastVisibleRow + 1) {
				
					if (i < firstVisibleRow) {
						int screenLocation[] = new int[2];
						screenLocation[0] = 0;
						screenLocation[1] = ((i - firstVisibleRow) * rowHeight);
						Animator moveAnimator = getAnimatorForItemMove(item, i, rowHeight, screenLocation, moveBy);
						animators.add(moveAnimator);
					} else {
						int screenLocation[] = new int[2];
						screenLocation[0] = 0;
						screenLocation[1] = ((i - lastVisibleRow) * rowHeight) + lastScreenLocationY;
						Animator moveAnimator = getAnimatorForItemMove(item, i, rowHeight, screenLocation, moveBy);
						animators.add(moveAnimator);
					}
				}
			}
		}
		
		int titleBarLocation[] = new int[2];
		titleBarLocation[0] = 0;
		titleBarLocation[1] = 0;
		
		if (titleBar != null) {
			titleBar.getLocationInWindow(titleBarLocation);
		}
		
		int startLocation[] = new int[2];
		startLocation[0] = 0;
		startLocation[1] = -getStatusBarHeight();
		
		// The "Checked" header travels from above the status bar down to the point where the
		// unchecked items end on screen.
		int moveRows = totalUncheckedItems - firstVisibleRow;
		int moveBy = (moveRows * rowHeight) + titleBarHeight + titleBarLocation[1];
		
		final ListItem checkedHeader = new ListItem(mList, getString(R.string.label_checked));
		checkedHeader.setIsCheckedHeader(true);
		ModelWrapper checkedHeaderWrapper = new ModelWrapper(checkedHeader, 0);
		
		Animator moveCheckedAnimator = getAnimatorForItemMove(checkedHeaderWrapper, 0, rowHeight, startLocation, moveBy);
		animators.add(moveCheckedAnimator);
		
		int toolBarLocation[] = new int[2];
		toolBarLocation[0] = 0;
		// Fallback position and width for the cart if the toolbar is missing; the cart then moves
		// from -50 to 1000 pixels.
		toolBarLocation[1] = 100;
		int toolBarWidth = 1000;
		if (toolBar != null) {
			toolBar.getLocationOnScreen(toolBarLocation);
			toolBarWidth = toolBar.getWidth();
		}
		// Starting 50 pixels left of the toolbar makes the cart slide in from off the toolbar
		// edge.
		final int xMoveStart = toolBarLocation[0] - 50;
		final int xMoveStop = toolBarLocation[0] + toolBarWidth;
		
		// Add the cart and animate it across the toolbar
		final ImageView cartView = new ImageView(this);
		cartView.setImageResource(R.drawable.shopping_cart);
		cartView.setColorFilter(ClientConfigurationProvider.getInstance(this).getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		cartView.setPadding(0, 15, 10, 0);
		
		final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = xMoveStart;
    	windowParams.y = toolBarLocation[1];
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.addView(cartView, windowParams);
		// The cart and the moved row copies are not removed when the animation ends; onResume
		// removes them after shopping mode returns, so the screen stays covered during the
		// transition.
		mViewsToRemove.add(cartView);
		
		ValueAnimator moveCartAnimator = ValueAnimator.ofInt(xMoveStart, xMoveStop);
		moveCartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				windowParams.x = (Integer)valueAnimator.getAnimatedValue();
				wm.updateViewLayout(cartView, windowParams);
			}
		});
		
		// Initiate the contraction of the toolbar and other margins that may exist.
		animators.add(moveCartAnimator);
		if (titleBar != null) {
			mSavedTitleBarHeight = titleBarHeight;
			Animator titleCollapse = createCollapseAnimatorForView(titleBar);
			animators.add(titleCollapse);
		}
		
		if (toolBar != null) {
			Animator toolBarCollapse = createCollapseAnimatorForView(toolBar);
			animators.add(toolBarCollapse);
		}
		
		View adContainer = findViewById(R.id.ad_container);
		if (adContainer != null) {
			Animator adCollapse = createCollapseAnimatorForView(adContainer);
			animators.add(adCollapse);
		}
		
		View sponsorshipBar = findViewById(R.id.sponsorship_bar_container);
		if (sponsorshipBar != null) {
			Animator sponsorBarCollapse = createCollapseAnimatorForView(sponsorshipBar);
			animators.add(sponsorBarCollapse);
		}
    	
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(1000);
		
		animatorSet.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				// The real list is hidden while copies of the rows, held in separate windows,
				// stand in for it.
				getListView().setVisibility(View.GONE);
			}
			
			public void onAnimationRepeat(Animator animation) {}
			
			public void onAnimationEnd(Animator animation) {
				// Shopping mode opens only when the animation ends; a cancelled set never opens
				// it, and the overlays stay in mViewsToRemove.
				launchShoppingModeActivity(firstVisibleRow);
			}
			
			public void onAnimationCancel(Animator animation) {}
		});
		animatorSet.start();
	}

	/**
	 * Launches shopping mode for the current list.
	 * 
	 * @param firstVisibleRow
	 */
	protected void launchShoppingModeActivity(int firstVisibleRow) {
		Intent i = new Intent(this, ViewListItemsShoppingMode.class);
		i.putExtra("listId", mList.getId());
		i.putExtra("position", firstVisibleRow);
		startActivityForResult(i, ACTIVITY_SHOPPING_MODE);
		overridePendingTransition(0, 0);
	}
	
	protected int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// A zero id means the platform has no such resource, and the height stays 0.
		if (resourceId > 0) {
		    result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Returns an animator to move a freshly drawn row for an item from a screen location by the given offset.
	 * @param item
	 * @param position
	 * @param viewHeight
	 * @param screenLocation
	 * @param moveBy
	 * @return
	 */
	protected Animator getAnimatorForItemMove(final ModelWrapper item, final int position, int viewHeight, int[] screenLocation, int moveBy) {
		View row = getLayoutInflater().inflate(mRowLayoutId, getListView(), false);
        item.populateRow(row, position, true);
        View grabHandle = row.findViewById(R.id.grab_handle);
		if (grabHandle != null) {
			grabHandle.setVisibility(View.GONE);
		}
		
		return getAnimatorForViewMove(row, viewHeight, screenLocation, moveBy, false);
	}
	
	private Animator getAnimatorForViewMove(View viewToMove, int viewHeight, int[] screenLocation, int moveBy, boolean copyView) {
		
		final int xMoveStart = screenLocation[0];
		final int yMoveStart = screenLocation[1];
		final int yMoveStop = yMoveStart + moveBy;
		
		// A live list row cannot be added to a second window, so a bitmap snapshot of it is moved
		// in its place.
		if (copyView) {
			viewToMove.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(viewToMove.getDrawingCache());
			viewToMove = new ImageView(this);
			((ImageView)viewToMove).setImageBitmap(bitmap);
		}
		
		final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = xMoveStart;
    	windowParams.y= yMoveStart;
		windowParams.height = viewHeight;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		final View moveView = viewToMove;
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.addView(moveView, windowParams);
		
		ValueAnimator moveAnimator = ValueAnimator.ofInt(yMoveStart, yMoveStop);
		moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				windowParams.y = (Integer)valueAnimator.getAnimatedValue();
				wm.updateViewLayout(moveView, windowParams);
			}
		});
		
		// During the checked-rows animation the window is kept for onResume to remove; otherwise
		// it is removed as soon as this move ends.
		if (mViewsToRemove != null) {
			mViewsToRemove.add(moveView);
		} else {
			moveAnimator.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {}
				
				public void onAnimationRepeat(Animator animation) {}
				
				public void onAnimationEnd(Animator animation) {
					wm.removeView(moveView);
				}
				
				public void onAnimationCancel(Animator animation) {}
			});
		}
		
		return moveAnimator;
	}
    
	private void animateRowMove(final ModelWrapper item, View rowToMove, final int rowIndex, final int moveToIndex, final int expandRowIndex) {
		mBlockChecking = true;
		
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(getAnimatorsForRowMove(item, rowToMove, rowIndex, moveToIndex, expandRowIndex));
		animatorSet.setDuration(500);
		animatorSet.start();
	}
	
	private List<Animator> getAnimatorsForRowMove(final ModelWrapper item, View rowToMove, final int rowIndex, final int moveToIndex, final int expandRowIndex) {
		
		final int moveBy = moveToIndex - rowIndex;
		final int addIndex = moveToIndex;
		final Animator collapse = createCollapseAnimatorForView(rowToMove);
		
		int screenLocation[] = new int[2];
		rowToMove.getLocationOnScreen(screenLocation);
		final int xMoveStart = screenLocation[0];
		final int yMoveStart = screenLocation[1];
		// Example: a 60-pixel row moving from index 2 to index 5 ends 3 * 60 = 180 pixels lower.
		final int yMoveStop = screenLocation[1] + (rowToMove.getHeight() * moveBy);
		
		rowToMove.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(rowToMove.getDrawingCache());
		
		final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = xMoveStart;
    	windowParams.y= yMoveStart;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		final ImageView moveView = new ImageView(this);
		moveView.setImageBitmap(bitmap);
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.addView(moveView, windowParams);
		
		// The row's checkbox and text are hidden so the empty row collapses while its bitmap copy
		// moves.
		rowToMove.findViewById(R.id.checkbox).setVisibility(View.GONE);
		View text = rowToMove.findViewById(R.id.textview);
		text.setVisibility(View.GONE);
		
		ValueAnimator moveAnimator = ValueAnimator.ofInt(yMoveStart, yMoveStop);
		moveAnimator.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {}
			
			public void onAnimationRepeat(Animator animation) {}
			
			// The adapter is reordered only after the copy reaches its place; until then
			// mBlockChecking keeps other clicks from starting a second move.
			public void onAnimationEnd(Animator animation) {
				wm.removeView(moveView);
				mAdapter.remove(item);
				// When moving to the end, addIndex can be past the last index once the item is
				// removed, so the item is appended instead.
				if (addIndex > mAdapter.getCount() - 1) {
					mAdapter.add(item);
				} else {
					mAdapter.insert(item, addIndex);
				}
				
				mBlockChecking = false;
			}
			
			public void onAnimationCancel(Animator animation) {}
		});
		moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				windowParams.y = (Integer)valueAnimator.getAnimatedValue();
				wm.updateViewLayout(moveView, windowParams);
			}
		});
		
		Animator expandAnimator = createExpandAnimatorForRow(expandRowIndex, 1);
		List<Animator> list = new LinkedList<Animator>();
		list.add(collapse);
		list.add(moveAnimator);
		if (expandAnimator != null) {
			list.add(expandAnimator);
		}
		return list;
	}
	
	protected Animator createExpandAnimatorForRow(int expandRowIndex, int rowsAdded) {
		// Child views start at the first visible position, so adapter index minus that position
		// (less headers) gives the child slot.
		int firstPosition = getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount();
		int wantedExpandChild = expandRowIndex - firstPosition;
		
		ValueAnimator expandAnimator = null;
		if (expandRowIndex >= 0 && wantedExpandChild >= 0 && wantedExpandChild < getListView().getChildCount()) {
			
			ViewGroup expandView = (ViewGroup) getListView().getChildAt(wantedExpandChild);
			final View spacer = expandView.findViewById(R.id.item_spacer);
			final ViewGroup.LayoutParams lp = spacer.getLayoutParams();
			final int originalHeight = expandView.getHeight();
			
			// The spacer grows by the height of the rows being inserted, opening a gap for them.
			expandAnimator = ValueAnimator.ofInt(0, rowsAdded * originalHeight);
			expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					lp.height = (Integer)valueAnimator.getAnimatedValue();
					spacer.setLayoutParams(lp);
				}
			});
			
			expandAnimator.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {}
				public void onAnimationRepeat(Animator animation) {}
				public void onAnimationEnd(Animator animation) {
					// The spacer is reset to zero height, because the row moved into that gap is
					// now in the adapter itself.
					lp.height = 0;
					spacer.setLayoutParams(lp);
				}
				public void onAnimationCancel(Animator animation) {}
			});
			
		}
		
		return expandAnimator;
	}
	/**
	 * Returns an Animator for animating the collapse of the height of a view to zero.
	 * @param view
	 */
	private Animator createCollapseAnimatorForView(final View view) {
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		final int originalHeight = view.getHeight();
		
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer)valueAnimator.getAnimatedValue();
				view.setLayoutParams(lp);
			}
		});
		return animator;
	}
	
	protected void onItemChecked() {
		updateToolbarButtons();
	}
	
    /**
     * Refreshes the list items when a child activity returns.
     * 
     * @param requestCode The activity code for the activity to get the result from.
     * @param resultCode The result of the child activity.
     * @param intent The data from the child activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	String listId = null;
    	String itemId = null;
    	
    	if ((intent != null) && (intent.getExtras() != null)) {
    		// The returned intent replaces the current one so later resumes use the returned list.
    		setIntent(intent);
    		listId = intent.getExtras().getString("listId");
    		itemId = intent.getExtras().getString("itemId");
    	}
    	
    	setupData(listId, itemId);
    	setupTitleBar();
    }
    
    protected void addItemForListWindow(ListWindow listWindow, ListInfo listInfo, Typeface tf, boolean isFirst) {
    	CoziListItemsActivity<T, S>.ListClickHandler lch = new ListClickHandler(listInfo, listWindow, isFirst);
    	listWindow.addItem(listInfo.getTitle(), lch, lch, tf);
    }
    
    @Override
    public void onSubtitleClick(View v) {
		if (!isDrawerOpen()) {
			// Clear edits in advance and do not save keyboard state.
			clearAllEditing(false);
			
			// Create a dialog that will display all of this user's lists.
	    	boolean isLargeScreen = mPageLayout.isLargeScreenDevice();
	    	ListWindow listSelector = new ListWindow(this, v, !isLargeScreen, isLargeScreen, false);
			final List<ListInfo> lists = mProviderWrapper.getLists();
			
			// In the case of a valid set of lists...
			if (lists != null) {
		    	boolean isFirst = true;
				final ListIterator<ListInfo> iter = lists.listIterator();
			    while (iter.hasNext()) {
			    	Typeface tf = Typeface.DEFAULT;
			    	ListInfo li = iter.next();
			    	// The current list is shown in bold.
			    	if (mList != null && mList.getId().equals(li.getId())) {
			    		tf = Typeface.DEFAULT_BOLD;
			    	}

			    	addItemForListWindow(listSelector, li, tf, isFirst);
			    	// Only the first entry gets the up-arrow dismiss behaviour.
			    	isFirst = false;
			    }
			}
			
			addAdditionalListWindowItems(listSelector);
			
			listSelector.show();
		}
    }
    
    /**
     * Subclasses override this to add actions to the window.
     * 
     * @param listWindow The window to add the items to.
     */
    protected void addAdditionalListWindowItems(ListWindow listWindow) {
    }
	
	@Override
	public ResourceState.CoziDataType[] getDataTypes() {
		return new ResourceState.CoziDataType[] {mProviderWrapper.getListType()};
	}
	
	@Override
	public void dataUpdated() {
		setupData(null, null);
		setWindowShade(false);
	}
	
	@Override
	protected void updateErrorDialogDismissed() {
		mProviderWrapper.clearFailedListUpdates();
		setupData(null, null);
	}
	
    @Override
    public String [] getAdvertisingKeywords() {
    	if (mList != null) {
	    	String listName = mList.getTitle();
	    	String [] ss = {listName};
	    	return ss;
    	}
    	return null;
    }
}
