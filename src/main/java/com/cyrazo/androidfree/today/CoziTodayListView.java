/*
 * An Android activity that shows the Today screen as a swipeable list of cards held by a
 * CoziTodayListAdapter. It also provides static helpers that cards such as GetStartedIueCard use
 * to build rows, intro cards and round icon dots. onCreate builds the list only when the
 * authentication check passes. Each onResume recomputes the static NEW_ACCOUNT_IUE and
 * HOUSEHOLD_IS_UPSELL flags before refreshing the adapter, because the cards read those flags
 * while refreshing. A swipe asks the card whether it may be removed, and an accepted removal
 * returns an undo that puts the card back at its old position.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.lib.ImageDownloader;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.EnhancedListView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CoziTodayListView extends CoziBaseActivity {
	
	// User is considered "new" to Cozi if it is within 14 days since the household was created.
	private static final int NEW_ACCOUNT_IUE_MAX_DAYS = 14;
	// prefix for cache files for this class
	private static final String COZI_TODAY_CACHE_PREFIX = "czt";
	
	// Household was created recently enough to show the new user experience
	protected static boolean NEW_ACCOUNT_IUE = false;
	// Household is an upsell/trial household.
	protected static boolean HOUSEHOLD_IS_UPSELL = false;
	
	private CoziTodayListAdapter mAdapter;
	private EnhancedListView mListView;
	
	// Stuff used to display images
    private ImageDownloader mImageDownloader = null;
    /**
     * Created in setupViews and shared with the adapter; createAdvertisingThread and
     * onCoziTodayCard both call into it, so they rely on setupViews having run.
     */
    private ContentCard mContentCard = null;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // When this check fails, setupViews is skipped and mAdapter, mListView and mContentCard
        // stay null.
        if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(CoziTodayListView.this, RestCaller.REST_CALLER)) {
	        this.setupViews();
	    }
    }
    
    @Override
    public void onResume() {
    	
    	super.onResume();

    	// Counts each resume of this screen as a launch in preferences.
    	PreferencesUtils.incrementInt(CoziTodayListView.this, PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, 0);
    	
    	// Determine if we should display the new user experience based on when the household
    	// was created.
    	final Calendar cal = Calendar.getInstance();
    	DateUtils.truncateToDay(cal);
    	// The cutoff is midnight today minus 14 days: on day 20 it is midnight of day 6, so a
    	// household created on day 7 qualifies and one created on day 6 does not, since the
    	// comparison below is strict.
    	cal.add(Calendar.DATE, -NEW_ACCOUNT_IUE_MAX_DAYS);
    	final Household household = HouseholdProvider.getInstance(this).getHousehold();
    	if (household != null) {
    		// The creation date is also truncated, so both sides are compared by whole days; a
    		// null creation date leaves the flag unchanged.
    		final Date creationDate = DateUtils.truncateToDay(household.getCreationDate());
    		if (creationDate != null && (cal.getTime().getTime() < creationDate.getTime())) {
    			NEW_ACCOUNT_IUE = true;
    		}
    		// When there is no household, both flags keep whatever values they held before.
    		HOUSEHOLD_IS_UPSELL = household.isUpsell();
    	}

    	// Refresh the list data to make sure we have the latest data to display; the cards read
    	// the flags set above.
    	this.mAdapter.refreshItems(CoziTodayListView.this, null, true);
    	
    	// Records Today as the last visited navigation area.
    	PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA, NavigationFragment.NavigationArea.TODAY.name());
    }

    @SuppressLint("InflateParams")
	private void setupViews() {

		// Two layouts are passed: the screen layout and its content layout.
		this.setContentView(R.layout.cozi_today_listview, R.layout.cozi_today_listview_content);
        this.setupActionBar(R.drawable.navbar_today, ActionBarManager.ActionBarType.NAVIGATION);
        
        this.setActionBarTitle(getString(R.string.header_cozi_today), false);

        this.setupWindowShade();
        
        // Grab the list view stuff
        this.mListView = (EnhancedListView)this.findViewById(R.id.today_list);
        // The empty view is shown whenever the adapter has no cards.
        this.mListView.setEmptyView(this.findViewById(R.id.empty));
        this.mListView.setRequireTouchBeforeDismiss(false);
        
        // Create the model for the list view.  The adapter contains all of the cards that can appear
        // in the "Cozi Today" screen.  resetItems() call will initialize the set of cards that apply
        // to the current screen.
        this.mAdapter = new CoziTodayListAdapter();
        // The adapter receives the content card before resetItems builds the first set of cards.
        mContentCard = new ContentCard(this, mAdapter);
        
        mAdapter.setContentCard(mContentCard);
        this.mAdapter.resetItems(CoziTodayListView.this);
        
        // Setup the List View divider
        this.mListView.setDividerHeight((int)this.getResources().getDimension(R.dimen.cozi_today_card_divider_height));
        
        // Added the footer which is used as the background for the lower portion of the screen.
        final View footer = this.getLayoutInflater().inflate(R.layout.cozi_today_listview_footer, null);
        // The footer is added before setAdapter, which older ListView versions require; false
        // makes it unselectable, and its divider is switched off on the next line.
        this.mListView.addFooterView(footer, null, false);
        this.mListView.setFooterDividersEnabled(false);
        
        // Setup the Adapter and Callbacks
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(final EnhancedListView listView, final int position) {

            	// This is called when a card is dismissed.
            	final Card item = (Card)mAdapter.getItem(position);
            	item.callAnalyticsCardSwipeDismiss();
            	EnhancedListView.Undoable undoable;
            	// When the card accepts, it is removed from the adapter and an undo is offered;
            	// when it refuses, the list is redrawn to restore the row, and null means no undo
            	// is shown.
            	if (item.onDismiss()) {
	                mAdapter.remove(position);
	                undoable = new CoziTodayUndoable(item, position);
            	}
            	else {
            		mAdapter.notifyDataSetChanged();
            		undoable = null;
            	}
                return undoable;
            }
        });
        this.mListView.enableSwipeToDismiss();
        // With SINGLE_POPUP, one undo popup is shown at a time.
        this.mListView.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
        // Only swipes toward the start edge dismiss cards.
        this.mListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
        
        // Called when a card is clicked.
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {

            	// The footer is unselectable, so clicks are expected only on card rows, which map
            	// directly to adapter positions.
            	final Card card = (Card)mAdapter.getItem(position);
            	card.onCardClick();
			}
        });
	}
    
    /**
     * Guards against a null adapter for the case where setupViews never ran.
     */
    void contentCardLoaded() {

    	if (mAdapter != null) {
    		this.mAdapter.contentCardLoaded(this);
    	}
    }

	/**
	 * Joins items with commas and a localized "and": [] or null gives null, [A] gives "A", [A, B]
	 * gives "A and B", and [A, B, C] gives "A, B, and C". The variable delim holds the whole
	 * result, not a separator.
	 */
	public static String formatListInEnglish(final CoziBaseActivity activity, final List<String> theList) {
		
        String delim;
		if (theList == null || theList.isEmpty()) {
			delim = null;
		}
		else if (theList.size() == 1) {
			delim = theList.get(0);
		}
		else if (theList.size() == 2) {
			delim = theList.get(0) + " " + activity.getString(R.string.message_and) + " " + theList.get(1);
		}
		else {
	        StringBuilder commaSepValueBuilder = new StringBuilder();
	        commaSepValueBuilder.append(theList.get(0));
	        // Appends the middle items only; the first and last are added outside the loop.
	        for (int i = 1; i < theList.size() - 1; i++) {
	        	commaSepValueBuilder.append(", ").append(theList.get(i));
	        }
	        commaSepValueBuilder.append(", ").append(activity.getString(R.string.message_and)).append(" ").append(theList.get(theList.size() - 1));
	        delim = commaSepValueBuilder.toString();
		}
		
		return delim;
	}
	
	@SuppressLint("InflateParams")
	public static View createBirthdayCardRow(final CoziBaseActivity activity, final Household household, final CalendarItem birthDayItem, final String birthdayDateStr, final String birthdayText, final ViewGroup container) {
	    
		// The row is inflated against the container so it gets layout params, but it is not
		// attached; the caller must add it.
		final View view = activity.getLayoutInflater().inflate(R.layout.cozi_today_birthday_card_row, container, false);
	    final TextView dayTextView = (TextView)view.findViewById(R.id.description_day);
	    dayTextView.setText(birthdayDateStr);
	    dayTextView.setHorizontalFadingEdgeEnabled(true);
	    final TextView nameDescTextView = (TextView)view.findViewById(R.id.description_name);
	    nameDescTextView.setText(birthdayText);
	    nameDescTextView.setHorizontalFadingEdgeEnabled(true);
	    
	    final String memberName = birthDayItem.getBirthdayDetails().mDetails.householdMember;
	    // The member icon is set up and the row made visible only when the birthday names a
	    // household member.
	    if (memberName != null) {
		    final FrameLayout icon = (FrameLayout)view.findViewById(R.id.birthday_icon);
            ActivityUtils.setupMemberBirthdayIcon(icon, household, activity, memberName);
            view.setVisibility(View.VISIBLE);
	    }
	    
    	return view;
	}
	
	/**
	 * Inflates the intro card and attaches it to iueWrapper, fills the title, message and bullets,
	 * and returns the card. Empty or null bullets and button text hide their parts. The button and
	 * the icon dot both take the client's title-bar color.
	 */
	public static View createIueCard(final CoziBaseActivity activity, final ViewGroup iueWrapper, final String title, final String message, final String bullet1, final String bullet2, final String buttonTxt, final int circleIconResourceId) {
	    
		final View iueCard = activity.getLayoutInflater().inflate(R.layout.cozi_today_iue_card_content, iueWrapper, false);
		iueWrapper.addView(iueCard);
	    final TextView iue_title = (TextView)iueCard.findViewById(R.id.cozi_today_iue_title);
	    iue_title.setText(title);
	    iue_title.setContentDescription(activity.getString(R.string.cdesc_cozi_today_iue_title));
	    final TextView iue_message = (TextView)iueCard.findViewById(R.id.cozi_today_iue_message);
	    iue_message.setText(message);
	    iue_message.setContentDescription(activity.getString(R.string.cdesc_cozi_today_iue_message));
	    final TextView iue_bullet1 = (TextView)iueCard.findViewById(R.id.cozi_today_iue_bullet1);
	    iue_bullet1.setText(bullet1);
	    iue_bullet1.setContentDescription(activity.getString(R.string.cdesc_cozi_today_iue_bullet1));
	    final TextView iue_bullet2 = (TextView)iueCard.findViewById(R.id.cozi_today_iue_bullet2);
	    iue_bullet2.setText(bullet2);
	    iue_bullet2.setContentDescription(activity.getString(R.string.cdesc_cozi_today_iue_bullet2));
	    
	    if (StringUtils.isNullOrEmpty(bullet1)) {
	    	iueCard.findViewById(R.id.cozi_today_iue_bullet1_wrapper).setVisibility(View.GONE);
	    }
	    if (StringUtils.isNullOrEmpty(bullet2)) {
	    	iueCard.findViewById(R.id.cozi_today_iue_bullet2_wrapper).setVisibility(View.GONE);
	    }

	    if (StringUtils.isNullOrEmpty(buttonTxt)) {
	    	iueCard.findViewById(R.id.cozi_today_iue_card_button).setVisibility(View.GONE);
	    }
	    else {
		    final TextView iue_button = (TextView)iueCard.findViewById(R.id.cozi_today_iue_card_button);
		    iue_button.setText(buttonTxt);
		    iue_button.setContentDescription(activity.getString(R.string.cdesc_cozi_today_iue_button));
	        // The lookup goes through iueWrapper, which now contains the card, and requires the
	        // button background to be a GradientDrawable.
	        final GradientDrawable bgShape = (GradientDrawable)iueWrapper.findViewById(R.id.cozi_today_iue_card_button).getBackground();
	        final Integer color = ClientConfigurationProvider.getInstance(activity).getTitleBarColor();
	        bgShape.setColor(color.intValue());
	    }
	    
	    
	    final ImageView target = (ImageView)iueWrapper.findViewById(R.id.icon);
	    // A null background makes makeCardDot use the title-bar color.
	    makeCardDot(circleIconResourceId, target, null, activity);
	    
	    return iueCard;
	}
	
	public static View addSimpleTextRow(final LayoutInflater layoutInflater, final ViewGroup container, final int layoutResourceId, final String textStr, final String contentDesc, final boolean singleLine) {
		
		// Inflated with no parent, so the root's layout attributes are not applied;
		// container.addView gives the row default layout params.
		final View view = layoutInflater.inflate(layoutResourceId, null);
        final TextView summary = (TextView)view.findViewById(R.id.text);
        summary.setText(textStr);
        summary.setSingleLine(singleLine);
        summary.setContentDescription(contentDesc);
        summary.setHorizontalFadingEdgeEnabled(true);
        container.addView(view);
        return view;
	}

	/**
	 * Tints the icon white with SRC_ATOP, which keeps the icon's shape, and places it on a circle
	 * whose diameter is cozi_today_icon_size. The circle uses the given background color, or the
	 * title-bar color when background is null.
	 */
	public static void makeCardDot(final int activityResourceId, final ImageView target, final Integer background, final Context mActivity) {
		
        // Set icon
        final Drawable icon = mActivity.getResources().getDrawable(activityResourceId);
        icon.setColorFilter(mActivity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        target.setImageDrawable(icon);
        
        // Set background
        final ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(mActivity);
        final OvalShape cirle = new OvalShape();
        float diam = mActivity.getResources().getDimension(R.dimen.cozi_today_icon_size);
        cirle.resize(diam, diam);
        final ShapeDrawable outerCircle = new ShapeDrawable(cirle);
        
        final int brgd;
        if (background != null) {
        	brgd = background.intValue();
        }
        else {
        	brgd = clientConfigurationProvider.getTitleBarColor();
        }
        outerCircle.getPaint().setColor(brgd);

        target.setBackgroundDrawable(outerCircle);
	}

    /**
     * Created on first use and reused afterwards; its cache files use the "czt" prefix.
     */
    ImageDownloader getImageDownloader() {
 
    	if (this.mImageDownloader == null) {
	    	this.mImageDownloader = new ImageDownloader(CoziTodayListView.this, COZI_TODAY_CACHE_PREFIX);
    	}
    	
    	return this.mImageDownloader;
    }
    
    ListView getListView() {
    	
    	return this.mListView;
    }
    
	@Override
    public void dataUpdated(final ResourceState.CoziDataType dataType) {

    	// Passes the changed type and false, whereas onResume passes null and true.
    	this.mAdapter.refreshItems(CoziTodayListView.this, dataType, false);
    }

    @Override
    public void dataUpdated() {
    	// Intentionally does nothing.
    }
    
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
    	
    	// A new array is returned on each call; these are the data types whose updates reach
    	// dataUpdated(dataType).
    	return new ResourceState.CoziDataType[] {
    			ResourceState.CoziDataType.CALENDAR_DAY,
    			ResourceState.CoziDataType.CALENDAR_ITEM,
    			ResourceState.CoziDataType.SHOPPING_LIST,
    			ResourceState.CoziDataType.SHOPPING_LIST_ITEM,
    			ResourceState.CoziDataType.SHOPPING_LISTS_ORDER,
    			ResourceState.CoziDataType.TODO_LIST,
    			ResourceState.CoziDataType.TODO_LIST_ITEM,
    			ResourceState.CoziDataType.TODO_LISTS_ORDER,
    			ResourceState.CoziDataType.JOURNAL_POST
    	};
    }
    
    @Override
    public void checkForErrors() {
    }

	@Override
	protected void updateErrorDialogDismissed() {
		/* intentional no-op */
	}
	
	@Override
	protected int[] getButtonsToCobrand() {
		return null;
	}
	
	@Override
	public NavigationFragment.NavigationArea getActiveArea() {
		return NavigationFragment.NavigationArea.TODAY;
	}

	@Override
	protected boolean hasInterstitialAd() {
		
		return false;
	}

	@Override
	public String getAdvertisingProductArea() {
		 
		return "today";
	}

	@Override
	protected long getAdRotationInterval() {

		return 0;
	}

	@Override
	public int getActivityBackgroundColor(final ClientConfigurationProvider clientConfigProvider) {

        return clientConfigProvider.getHeaderColor();
	}

	@Override
	protected void createAdvertisingThread() {

		// Don't create the ads thread until there is actually stuff to fill
		if (mContentCard.shouldFill()) {
			super.createAdvertisingThread();
		}
	}
	
	/**
	 * Keeps the dismissed card and its former position so a swipe can be reverted.
	 */
	private class CoziTodayUndoable extends EnhancedListView.Undoable {

		private Card mUndoCard;
		private int mUndoPosition;
		
		public CoziTodayUndoable(final Card card, final int position) {
			
			this.mUndoCard = card;
			this.mUndoPosition = position;
		}

		@Override
		public void undo() {

			// Reinserts the card at its old index and scrolls there, then tells the card its
			// dismissal was undone.
			mAdapter.insert(mUndoPosition, mUndoCard);
			mListView.smoothScrollToPosition(mUndoPosition);
			this.mUndoCard.onUndoDismiss();
		}
	}

	@Override
	protected boolean useCoziTodayCard() {
		
		return true;
	}
	
	@Override
	public void onCoziTodayCard(final String json) {

		// The JSON is handed unchanged to the content card.
		this.mContentCard.onCoziTodayCard(json);
	}

	@Override
	public boolean useCoziTodayAd() {
		
		return true;
	}
}
