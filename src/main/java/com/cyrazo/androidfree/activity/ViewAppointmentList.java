/*
 * Runs the calendar screen, showing calendar items either in an agenda list or, on layouts that
 * include one, a month list, with an optional sidebar holding a mini calendar and a short to-do
 * preview. mIsMonthView picks which list getCurrentListView returns, and the active date always
 * lives in that list, so every date read or write goes through it. Day objects are cached in
 * mDaysMap under a yyyy-MM-dd key, and that cache is handed to the next instance across
 * configuration changes. onCreate must run setupData before setupViews and before restoring saved
 * state. Typed phrases are resolved to a date locally first, or else by a network call whose reply
 * arrives on a Handler.
 */
package com.cyrazo.androidfree.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.CoziAndroid;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.AccountFacade;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.CalendarItem;
import com.cyrazo.androidfree.model.Day;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.ToDoDetails;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AdvertisingUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.IOUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CalendarListView;
import com.cyrazo.androidfree.widget.CalendarListViewAgenda;
import com.cyrazo.androidfree.widget.CalendarListViewMonth;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.CoziPopupWindow;
import com.cyrazo.androidfree.widget.MiniCalendar;
import com.cyrazo.androidfree.widget.PageLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ViewAppointmentList extends CoziBaseActivity implements ActivityUtils.DeleteConfirmationListener, MiniCalendar.MiniCalDatePicker
{
	/**
	 * Request codes checked in onActivityResult, with the values 1, 2 and 3.
	 */
	public static final int ACTIVITY_CREATE = 1;
	private static final int ACTIVITY_EDIT = ACTIVITY_CREATE + 1;
	private static final int ACTIVITY_VIEW = ACTIVITY_EDIT + 1;
	
	/**
	 * Menu.FIRST is 1, so these orders are 1 to 4; every item is added with the id Menu.NONE,
	 * which is why onMenuItemSelected tells items apart by order and not by id.
	 */
	private static final int TODAY_ORDER = Menu.FIRST;
	private static final int INSERT_ORDER = Menu.FIRST + 1;
	private static final int REFRESH_ORDER = Menu.FIRST + 2;
	private static final int HOME_ORDER = Menu.FIRST + 3;
	
	/**
	 * Length in milliseconds of the month-view fade in and fade out.
	 */
	private static final int mAnimateDuration = 200;
	/**
	 * Content width in dp that must be exceeded before the sidebar is built; for example 800 dp
	 * shows it, while exactly 600 dp does not.
	 */
	private static final float mSidebarWidthThreshold = 600;
	
	/**
	 * Cache of Day objects keyed by sDf text, so all times within one calendar day share a single
	 * entry.
	 */
	private HashMap<String,Day> mDaysMap;
	private Household mHousehold;
	private CalendarListViewAgenda mAgendaList;
    private CalendarListViewMonth mMonthList;
    private ViewGroup mMonthListHeader;
    private ViewGroup mMonthWrap;
    private MiniCalendarWindow mDropdownMiniCalWindow = null;
    /**
     * Stays null until initializeSidebar runs, and updateActiveRange skips sidebar updates while
     * it is null.
     */
    private MiniCalendar mSidebarMinical = null;
    private EditText mNaturalInput = null;
    private ViewGroup mNaturalButtons = null;
    private View mCancelNatural = null;
    private ViewGroup mSidebar = null;
    private TableLayout mMinicalTable = null;
    private boolean mIsMonthView = false;
    private boolean mSidebarInitialized = false;
    /**
     * Last subtitle text that was set, kept so the subtitle is only reset when the range text
     * changes.
     */
    private String mCurrentMonthRangeStr;
    /**
     * Account id seen on the last onResume; a different id on a later resume makes onResume
     * rebuild the data.
     */
    private String mAccountId;
    /**
     * Set while the month view fades on sidebar layouts, so that scroll-driven range updates wait
     * for the animation's end listener.
     */
    private boolean mDisableRangeUpdates = false;
    
    private final static String KEY_ACTIVE_DAY = "activeDay";
    private final static String KEY_IS_MONTH_VIEW = "mIsMonthView";
    private final static String KEY_NATURAL_TEXT = "naturalText";
 
    protected static final DateFormat sDf = new SimpleDateFormat("yyyy-MM-dd");
    private static final int JUMP_DATE_DIALOG_ID = 3;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
      	
    	// Authentication is checked before any provider data is loaded.
    	ActivityUtils.verifyAuthentication(this);
    	setupData();
    	setupViews();

    	if (savedInstanceState != null){
        	long ms = savedInstanceState.getLong(KEY_ACTIVE_DAY);
        	Date activeDate = null;
        	// getLong returns 0 when the key is absent, so only a positive value is treated as a
        	// saved date.
        	if (ms > 0){
        		activeDate = new Date(ms);
        	}
        	
        	boolean isMonthView = savedInstanceState.getBoolean(KEY_IS_MONTH_VIEW, false);
        	if (isMonthView){
        		// Restoring the month view skips the fade.
        		setMonthView(true, activeDate, false);
        	}else{
        		if (activeDate != null) {
    				final Date date = activeDate;
	        		// Posting defers setActiveDate until this queued message runs on the main
	        		// thread, after onCreate has returned.
	        		new Handler().post(new Runnable(){
						public void run() {
							setActiveDate(date);
						} });
        		}
        	}
        	
        	String naturalText = savedInstanceState.getString(KEY_NATURAL_TEXT);
        	if (!StringUtils.isNullOrEmpty(naturalText)){
        		mNaturalInput.setText(naturalText);
        	}
    	}
    	AnalyticsUtils.trackPage(this, tracker, "/calendar");
    }
    
    @Override
    protected String getAdvertisingSiteID(boolean largeScreen)
	{
		return AdvertisingUtils.getAppointmentSiteID(this, largeScreen);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores the active date as milliseconds, which onCreate turns back into a Date.
    	outState.putLong(KEY_ACTIVE_DAY, getActiveDate().getTime());
    	outState.putBoolean(KEY_IS_MONTH_VIEW, mIsMonthView);
    	if (mNaturalInput != null){
    		String naturalText = mNaturalInput.getText().toString();
    		// Only non-empty entry text is saved, which matches the check used when it is
    		// restored.
    		if (! StringUtils.isNullOrEmpty(naturalText) ){
    			outState.putString(KEY_NATURAL_TEXT, naturalText);
    		}
    	}
    }
    
    @Override
	public void onResume()
	{
		super.onResume();
		
		ViewAppointmentList activity = this;
		
		AccountFacade facade = new AccountFacade();
		AccountFacade.Credentials credentials = facade.checkCredentials(activity);
		
		if (credentials != null)
		{	        	
			// Either this is the first resume or the account is unchanged, so only the household
			// is reloaded; for a different account, setupData rebuilds the household and the day
			// cache.
			if (mAccountId == null || mAccountId.equals(credentials.getAccountId()))
			{
				HouseholdProvider hp = HouseholdProvider.getInstance(activity);
				mHousehold = hp.getHousehold();
			}
			else
			{
				setupData();
			}
			
			mAccountId = credentials.getAccountId();	    	
	    	// Passing true makes the sidebar rebuild on every resume, which picks up list changes
	    	// made on other screens.
	    	showHideSidebar(true);
		} 
	}
    
    @Override
    public ViewAppointmentList getActivity()
    {
    	return this;
    }

    public ListView getListView() {
    	// Uses the same selection as getCurrentListView.
    	return mIsMonthView ? mMonthList : mAgendaList;
    }
    
    /** Called when the user clicks the today button */
    public void scrollToToday(View v) {
    	getCurrentListView().scrollToToday();
    }

    private void setupViews()
    {
        CobrandProvider cobrandProvider = CobrandProvider.getInstance(this);
		
        mCurrentPage = PageLayout.CurrentPage.Calendar;
        setContentView(R.layout.calendar, R.layout.calendar_content, R.layout.calendar_toolbar);
 
        mAgendaList = (CalendarListViewAgenda) findViewById(R.id.agenda_list);
        
        ViewGroup header = (ViewGroup) findViewById(R.id.date_header);
        // A single gradient from the cobrand start and stop colours is shared by the agenda header
        // and the month header.
        int[] colors = new int[]{cobrandProvider.getDateHeaderStart(), cobrandProvider.getDateHeaderStop()};
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        header.setBackgroundDrawable(g);
        
        mAgendaList.setupHeaderView(header);

        mMonthWrap = (ViewGroup) findViewById(R.id.month_wrap);
        // The month view is wired up only when the layout contains month_wrap; otherwise
        // mMonthList stays null and the view switch button is not made visible here.
        if (mMonthWrap != null){
        	mMonthListHeader = (ViewGroup) mMonthWrap.findViewById(R.id.month_date_header);
        	mMonthListHeader.setBackgroundDrawable(g);
        	LayoutInflater li = getLayoutInflater();
        	li.inflate(R.layout.calendar_monthview_header, mMonthListHeader, true);
        	mMonthList = (CalendarListViewMonth) mMonthWrap.findViewById(R.id.month_list);
        	findViewById(R.id.btn_view_switch).setVisibility(View.VISIBLE);
        }
        
        // Any of these can be null on layouts that lack them, which is why later code checks
        // mSidebar, mNaturalInput, mNaturalButtons and mCancelNatural before using them.
        mSidebar = (ViewGroup) findViewById(R.id.sidebar_wrap);
        mNaturalButtons = (ViewGroup) findViewById(R.id.natural_buttons);
        mCancelNatural = findViewById(R.id.cancel_natural);
        mNaturalInput = (EditText) findViewById(R.id.natural_entry);
        if (mNaturalInput != null){
        	mNaturalInput.setOnKeyListener(new View.OnKeyListener(){
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// Submit the entered text when the enter key is released
	                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                		// The text is submitted only on ACTION_UP, so one press of enter gives one
                		// submission, and returning true consumes the key.
                		naturalLanguageCall(mNaturalInput);
                		closeKeyboard(mNaturalInput);
	                	result = true;
	                }
					
	                return result;
				} });
        }
    }//end setupViews()
    
    /**
     * Clears the natural-language field and hides the keyboard.
     */
    public void cancelNatural(View v){
    	mNaturalInput.setText(null);
        closeKeyboard(mNaturalInput);
    }
    
    @Override
    public void keyboardStateChanged(boolean isUp)
    {
    	super.keyboardStateChanged(isUp);

    	if (mNaturalButtons != null){
	    	// While the keyboard is up the natural buttons are hidden and the cancel control is
	    	// shown; when it goes down the two swap back.
	    	mNaturalButtons.setVisibility(isUp ? View.GONE : View.VISIBLE);
    	}
    	if (mCancelNatural != null){
    		mCancelNatural.setVisibility(isUp ? View.VISIBLE : View.GONE);
    	}
    }
    
    /**
     * Fades from half to full opacity; when it ends it clears mDisableRangeUpdates, which
     * setMonthView set, and recomputes the range for the newly shown list.
     */
    private AnimationSet getMontInAnimations(){
        AnimationSet anim = new AnimationSet(false);
        Animation a = new AlphaAnimation(0.5f, 1.0f); 
        a.setDuration(mAnimateDuration); 
        a.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				mDisableRangeUpdates = false;
				updateActiveRange();
			}
        });
        anim.addAnimation(a);
        return anim;
    }
	
    /**
     * The wrap is only set to GONE when the fade ends, so the fade stays visible; it then
     * re-enables range updates and recomputes them for the agenda list.
     */
    private AnimationSet getMontOutAnimations(){
    	AnimationSet anim = new AnimationSet(false);
        Animation a = new AlphaAnimation(1.0f, 0.5f); 
        a.setDuration(mAnimateDuration); 
        anim.addAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				mMonthWrap.setVisibility(View.GONE);
				mDisableRangeUpdates = false;
				updateActiveRange();
			}
        });
        return anim;
    }
    
	/**
	 * Switches the view with animation.
	 */
	public void setMonthView(boolean monthView, Date activeDate)
	{
		// keep active day align on switch
		setMonthView(monthView, activeDate, true);
	}
	
	public void setMonthView(boolean monthView, Date activeDate, boolean animate)
	{
		// keep active day align on switch
		if (activeDate == null){
			// The date is read before mIsMonthView flips, so it comes from the list being left,
			// and the setActiveDate below then carries it into the list being shown.
			activeDate = getActiveDate();
		}
		
		mIsMonthView = monthView;
		
		String text = getString(mIsMonthView ? R.string.set_agenda_view : R.string.set_month_view);
		Button b = (Button)findViewById(R.id.btn_view_switch);
		b.setText(text);
		
		if (activeDate != null){
			if(mSidebar != null){
				// Range updates are suppressed only when a sidebar exists, because only then is an
				// animation started whose end listener turns them back on.
				mDisableRangeUpdates = true;
			}
			// Since mIsMonthView has already flipped, this sets the date on the newly selected
			// list.
			setActiveDate(activeDate);
		}
		
		if (mIsMonthView){
    		if(mSidebar != null){
    		    mMonthWrap.startAnimation(getMontInAnimations());
    		}
    		mMonthWrap.setVisibility(View.VISIBLE);
		}else{
    		if(mSidebar != null){
    		    mMonthWrap.startAnimation(getMontOutAnimations());
    		}else{
    			mMonthWrap.setVisibility(View.GONE);
    		}
		}
	}
    
    /**
     * Popup that holds a MiniCalendar; the field initializer runs after the CoziPopupWindow
     * constructor returns, so it sees the fields that constructor set, including mContentView.
     */
    private class MiniCalendarWindow extends CoziPopupWindow
    {
    	/**
    	 * The calendar starts at the active date from when the popup is first built.
    	 */
    	private MiniCalendar mCal = new MiniCalendar(getActivity(), mContentView, this, getActiveDate());
    	
    	private MiniCalendarWindow(Activity context, View anchor, boolean isLargeScreen)
    	{
    		super(context, anchor, !isLargeScreen, isLargeScreen);

    		mCal.setNextPrevNavigatesActivity(false);
    	}
    	
    	public MiniCalendar getCalendar()
    	{
    		return mCal;
    	}
    }

    @Override
    public void onSubtitleClick(View view)
    {
		// The popup is built once and reused; on reuse its month is reset to the current active
		// date, because otherwise it would keep the month from its earlier showing.
		if (mDropdownMiniCalWindow == null)
		{
			mDropdownMiniCalWindow = new MiniCalendarWindow(this, view, mPageLayout.isLargeScreenDevice());
		}
		else
		{
    		mDropdownMiniCalWindow.getCalendar().setMonth(getActiveDate());
		}
		mDropdownMiniCalWindow.show();
    	AnalyticsUtils.trackEvent(this, getTracker(), "calendar", "minical_display");
    }
    
    private void showHideSidebar(boolean forceReload)
    {
    	// Nothing happens on layouts without a sidebar; with forceReload the width check and the
    	// build run again every time.
    	if (mSidebar != null && (forceReload || !mSidebarInitialized))
    	{
    		mSidebarInitialized = true;
    		float cwdp = mPageLayout.getContentViewWidthInDp();
    		// If the content is too narrow, initializeSidebar is not called and the sidebar's
    		// visibility is left as the layout set it.
    		if (cwdp > mSidebarWidthThreshold)
    		{
    			initializeSidebar();
    		}
    	}
    }
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	
    	if (hasFocus)
    	{
        	// Regaining focus rebuilds the sidebar, which re-checks the width and reloads the
        	// to-do preview.
        	showHideSidebar(true);
    	}
    }
    
    /** Called when the user clicks the set month button */
    public void onSetMonthClick(View view)
    {
    	// Passing null makes setMonthView keep the current active date across the switch.
    	setMonthView(!mIsMonthView, null);
    }
    
    public void onAddClick(View view)
    {
		// Non-empty trimmed text is handled as a natural-language phrase; otherwise a new
		// appointment starts on the active date.
		if (mNaturalInput != null && !StringUtils.isNullOrEmpty(mNaturalInput.getText().toString().trim())){
			naturalLanguageCall(mNaturalInput);
		}else{
			createAppointment(getActiveDate());
		}
		return;
    } 
      
    /**
     * Shows an offline dialog and returns false when there is no connection.
     */
    private boolean checkIsConnected(){
		boolean isconnected = IOUtils.isConnected(this);
		if(!isconnected){
			CoziAlertDialog alertDialog = new CoziAlertDialog(this);
			alertDialog.setTitle(getString(R.string.label_offline_1));
			alertDialog.setMessage(getString(R.string.label_offline_2));
			alertDialog.show();
			return false;
		}
		return true;
    }
    
    private void naturalLanguageCall(TextView entryField){
		String properties = entryField.getText().toString().trim();
		// Whitespace-only input does nothing; otherwise the field is cleared before the phrase is
		// processed.
		if (!"".equals(properties)) {
			entryField.setText("");
			
			// first check and see if the phrase contains a date
			Date naturalLanguageDate = DateUtils.naturalLanguageParse(properties);
			// A date parsed locally moves the calendar straight away, with no network call.
			if(naturalLanguageDate != null){
				setActiveDate(naturalLanguageDate);
			}else{
				
				if(!checkIsConnected()){
					return;
				}
				
				// needs the network to complete
				Handler.Callback reloadCallback = new Handler.Callback()
				{
					// Runs on the thread that created the Handler, which is the main thread here;
					// a Date reply moves the calendar, and the reloading indicator is cleared
					// whether or not a date came back.
					public boolean handleMessage(Message msg)
					{
						if (msg.obj != null && msg.obj instanceof Date) {
							setActiveDate((Date)msg.obj);
						}
						setReloading(false);
						return true;
					}
				};
				Handler handler = new Handler(reloadCallback);
				setReloading(true);
				AnalyticsUtils.trackEvent(this, tracker, "calendar", "naturallang");
				CalendarProvider cp = CalendarProvider.getInstance(getApplicationContext());
				// Sends the phrase and the current active date to the provider, which replies
				// through the handler.
				cp.naturalLanguage(handler, properties, getActiveDate());
			}
		}
    }
  
    /**
     * Syncs the active date, sidebar mini calendar and subtitle with the visible range. In month
     * view the active date only moves once it has scrolled out of view: before the first visible
     * day it becomes that day, and after the last it becomes the first day of the last visible
     * week. In agenda view it always follows the top visible day. Nothing happens while a switch
     * animation is running or when either end of the range is unknown.
     */
    public void updateActiveRange()
    {
    	if (!mDisableRangeUpdates){
	    	Day firstActiveDay = getCurrentListView().getFirstVisbleDay(); 
	    	Day lastActiveDay = getCurrentListView().getLastVisbleDay();
	    			
	    	if (firstActiveDay != null && lastActiveDay != null){
		    	Date dayinview = firstActiveDay.getDate();
		    	Date lastDate = lastActiveDay.getDate();
		    	if (mIsMonthView){
		    		Date activedate = getCurrentListView().getActiveDate();
		    		if (activedate.compareTo(firstActiveDay.getDate()) < 0){
		    			mMonthList.activeDateUpdatedByScrolling(dayinview);
		    		}else if (activedate.compareTo(lastActiveDay.getDate()) > 0){
		    			mMonthList.activeDateUpdatedByScrolling(mMonthList.getFirstDayForLastVisbleWeek().getDate());
		    		}
		    	}else{
		    		mAgendaList.activeDateUpdatedByScrolling(dayinview);
		    	}
		    	
		    	if (mSidebarMinical != null){
		    		Date newMonth = DateUtils.truncateToMonth(dayinview);
		    		// The mini calendar follows the month of the top visible day only in agenda
		    		// view, and only when that month differs from the one it is showing.
		    		if (!mIsMonthView && !newMonth.equals(mSidebarMinical.getCurrentMonthStart())){
		    			Log.d("ViewAppointmentList", "Udating minical month to: " + newMonth);
		    			mSidebarMinical.setMonthWithStartOfMonth(newMonth);
		    		}
		    		
		    		mSidebarMinical.setActiveRange(dayinview, lastDate);
		    	}
		
		    	String monthDisplay = firstActiveDay.getMonthDisplay();
		    	String lastMonth = lastActiveDay.getMonthDisplay();
		    	// On large screens a range spanning two months shows both names joined by a dash;
		    	// other screens show only the first month.
		    	if (mPageLayout.isLargeScreenDevice() && !monthDisplay.equals(lastMonth)){
		    		monthDisplay += getString(R.string.m_dash_spaced) + lastActiveDay.getMonthDisplay();
		    	}
		    	
		    	// Only reset the subtitle when the range text has changed
		    	if (mCurrentMonthRangeStr == null || !mCurrentMonthRangeStr.equals(monthDisplay))
		    	{
		    		mPageLayout.setSubtitle(monthDisplay);
		    		mCurrentMonthRangeStr = monthDisplay;
		    	}
	    	}
    	} // !mDisableRangeUpdates
    }
    
	/**
	 * Loads the household and takes back the day cache handed over by
	 * onRetainNonConfigurationInstance; on a fresh start that returns null, so an empty map is
	 * made.
	 */
	private void setupData()
	{
        HouseholdProvider hp = HouseholdProvider.getInstance(this);
        mHousehold = hp.getHousehold();
        Object obj = getLastNonConfigurationInstance();
        mDaysMap = (HashMap<String,Day>)obj;
		if(mDaysMap == null){
	        mDaysMap = new HashMap<String,Day>();
		}
	}
	
    /**
     * Rebuilds the sidebar table from scratch: a MiniCalendar, then the title of the first to-do
     * list, then rows for its incomplete items, or a single add-item row when the list has no
     * items.
     */
    private void initializeSidebar()
    {
    	mMinicalTable = (TableLayout)mSidebar.findViewById(R.id.sidebar_table);
    	if (mMinicalTable != null)
    	{
	    	mMinicalTable.removeAllViews();
	    	
	    	mSidebarMinical = new MiniCalendar(this, mMinicalTable, null);
	    	
			ListProvider<ToDoList, ToDoListItem> listProvider = ListProvider.getToDoListProvider(this);
			List<ListInfo> lists = listProvider.getLists();
			if (lists != null && lists.size() > 0)
			{
				ListProvider<ToDoList, ToDoListItem> domainProvider = listProvider;
				// Only the first list, in the order getLists returns them, is previewed.
				final ListModel<?> list = domainProvider.getList(lists.get(0).getId());
				
	    		TextView title = (TextView)getLayoutInflater().inflate(R.layout.to_do_title_sidebar, mMinicalTable, false);
	    		title.setText(list.getTitle().toUpperCase());
	    		title.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
	    				Intent i = new Intent(getActivity(), ViewListItemsToDo.class);
	    				i.putExtra("listId", list.getId());
	    				startActivity(i);
					}});
	    		mMinicalTable.addView(title);
	    		
	    		List<Model> items = list.getItems();
	    		int count = 0;
	    		if (items != null && items.size() > 0)
	    		{
		    		for (Model item : items)
					{
						final ListItem listItem = (ListItem)item;
						if (!listItem.isCompleted())
						{
		    				TextView child = (TextView)getLayoutInflater().inflate(R.layout.to_do_item_sidebar, mMinicalTable, false);
		    				child.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
				    				Intent i = new Intent(getActivity(), ViewListItemsToDo.class);
				    				i.putExtra("listId", list.getId());
				    				i.putExtra("itemId", listItem.getId());
				    				startActivity(i);
								}});
		    				mMinicalTable.addView(child);
		    				child.setText(listItem.getText());
		    				// The check uses the count before it is incremented, so the rows added
		    				// carry counts 0 to 6 and the loop stops after the seventh incomplete
		    				// item; a list whose items are all completed shows only its title.
		    				if (count++ > 5)
		    				{
		    					break;
		    				}
						}
					}				
	    		}
	    		else
	    		{
	    			// An empty list gets a row that opens the to-do screen with the ENABLE_ADD
	    			// action and the enableadd flag.
	    			TextView child = (TextView)getLayoutInflater().inflate(R.layout.to_do_add_item_sidebar, mMinicalTable, false);
	    			child.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
		    				Intent i = new Intent(getActivity(), ViewListItemsToDo.class);
		    				i.setAction("com.cyrazo.androidfree.ENABLE_ADD");
		    				i.putExtra("enableadd", true);
		    				i.putExtra("listId", list.getId());
		    				startActivity(i);
						}});
	    			mMinicalTable.addView(child);
	    			child.setText(R.string.add_new_item);
	    		}
			}
	    	// The mini calendar is set to the active date only after every row is in place.
	    	mSidebarMinical.setMonth(getActiveDate());
    	}
    	// The sidebar is made visible even when the layout has no sidebar table.
    	mSidebar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Hands the day cache to the next instance after a configuration change, and setupData picks
     * it up.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
	{
		return mDaysMap;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		super.onCreateOptionsMenu(menu);
		
		menu.add(Menu.NONE, Menu.NONE, TODAY_ORDER, R.string.menu_today);
		menu.add(Menu.NONE, Menu.NONE, INSERT_ORDER, R.string.menu_create_appointment);
		menu.add(Menu.NONE, Menu.NONE, REFRESH_ORDER, R.string.menu_refresh);
		menu.add(Menu.NONE, Menu.NONE, HOME_ORDER, R.string.menu_home);
		
		return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	boolean result;
    	// Items are matched by order because all of them share the id Menu.NONE.
    	switch (item.getOrder())
    	{
    	case TODAY_ORDER :
    		getCurrentListView().requestScrollToToday();
    		result = true;
    		break;
    	case INSERT_ORDER :
    		createAppointment(getActiveDate());
    		result = true;
    		break;
    	case REFRESH_ORDER :
        	CalendarProvider calendarProvider = CalendarProvider.getInstance(getApplicationContext());
        	// Refreshes the provider's data around the active date.
        	calendarProvider.refresh(getActiveDate());
    		result = true;
    		break;
    	case HOME_ORDER :
			startActivity(new Intent(getApplication(), CoziAndroid.class));
    		result = true;
    		break;
    	default :
    		result = super.onMenuItemSelected(featureId, item);
    		break;
    	}
    	return result;
    }
    
    public CalendarListView getCurrentListView()
    {
    	return mIsMonthView ? mMonthList : mAgendaList;
    }
    
    /**
     * Called when the user clicks New Appointment
     * @param date - start date of appt
     */
    public void createAppointment(Date date) {
        // The start date goes under the Day class name key, and the result comes back with
        // ACTIVITY_CREATE.
        Intent i = new Intent(this, EditAppointment.class);
        i.putExtra(Day.class.getName(), date);
        startActivityForResult(i, ACTIVITY_CREATE);
        AnalyticsUtils.trackPage(this, tracker, "/calendar/new");
    }
    
    public void editAppointment(CalendarItem appt, Day day) {
        // Editing a recurring item needs a connection; without one, dialog 102 is shown and the
        // editor is not opened.
        if(appt.isRecurring()){
        	if(!IOUtils.isConnected(this)){
        		showDialog(102);
        		return;
        	}
        }
    	
        Intent i = new Intent(this, EditAppointment.class);
        // The editor receives both the item id and the date of the day it was picked from.
        i.putExtra(CalendarItem.class.getName(), appt.getId());
        i.putExtra(Day.class.getName(), day.getDate());
        startActivityForResult(i, ACTIVITY_EDIT);
        AnalyticsUtils.trackPage(this, tracker, "/calendar/edit");
    }
    
    public void viewAppointment(CalendarItem appt, Day day) {

    	if ("todo".equals(appt.getType())) {
    		ToDoDetails tddetails = appt.getTodoListItemDetails();
    		String listId = tddetails.getListId();
    		String toDoItemId = tddetails.getId();
    		
    		Intent i = new Intent(this, ViewListItemsToDo.class);
    		i.putExtra("itemId", toDoItemId);
    		i.putExtra("listId", listId);
    		 
    		startActivity(i);
    	} else {
    		Intent i = new Intent(this, ViewAppointment.class);
    		i.putExtra(CalendarItem.class.getName(), appt.getId());
    		i.putExtra(Day.class.getName(), day.getDate());
    		startActivityForResult(i, ACTIVITY_VIEW);
    	}
    }
    
    public void deleteAppointment(CalendarItem appt, Day day) {
        // The same connection rule as editing applies: a recurring item cannot be deleted offline.
        if(appt.isRecurring()){
        	if(!IOUtils.isConnected(this)){
        		showDialog(102);
        		return;
        	}
        }
    	
		Dialog deleteDialog = ActivityUtils.getDeleteAppointmentDialog(this, appt, this);
		deleteDialog.show();
    }
    
	/**
	 * Called by the delete dialog once a delete is confirmed; it clears the cache so the removed
	 * item is not served from it.
	 */
	public void deleteConfirmed()
    {
    	AnalyticsUtils.trackEvent(this, tracker, "calendar", "delete");
		notifyDataSetChanged(true);
    }

	/**
	 * Passing true empties the day cache so getDay fetches again; the month list is refreshed only
	 * when the layout has one.
	 */
	public void notifyDataSetChanged(boolean clearCache)
	{
		if (clearCache)
		{
			mDaysMap.clear();
		}
		mAgendaList.notifyDataSetChanged();
		
		if (mMonthList != null){
			mMonthList.notifyDataSetChanged();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // && binds tighter than ||, so create and edit refresh only with RESULT_OK, while
        // returning from the viewer always refreshes.
        if ((requestCode == ACTIVITY_CREATE || requestCode == ACTIVITY_EDIT) && resultCode == RESULT_OK
        		|| requestCode == ACTIVITY_VIEW)
        {
    		notifyDataSetChanged(true);

    		// A Day date returned by the child activity moves the calendar to that day.
    		if (intent != null && intent.hasExtra(Day.class.getName()))
    		{
        		Date date = (Date)intent.getExtras().get(Day.class.getName());
        		setActiveDate(date);
    		}
    	}        	
    }
    
	public void setActiveDate(Date date)
	{
		// Only the current list receives the date; the other list keeps its own, which is why
		// setMonthView passes the date across when switching.
		getCurrentListView().setActiveDate(date);
		Log.d("ViewAppointmentList", "setting active date to: " +  date);
	}
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case JUMP_DATE_DIALOG_ID:

	        DatePickerDialog.OnDateSetListener _startDateSetListener  = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					
					// The picker's month is zero-based, the same convention as the Calendar.MONTH
					// used to seed it, and it is passed through unchanged.
					Date date = DateUtils.getDate(year, monthOfYear, dayOfMonth);
	            	setActiveDate(date);
				}
	    	};
	    	
	    	// The picker opens on the current active date.
	    	Calendar dateCal = Calendar.getInstance();
	    	dateCal.setTime(getActiveDate());
			dialog = new DatePickerDialog(this, _startDateSetListener, 
					dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;

	}
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch(id) {

		case JUMP_DATE_DIALOG_ID:
	    	// The Activity reuses the created dialog, so each showing resets it to the current
	    	// active date.
	    	Calendar dateCal = Calendar.getInstance();
	    	dateCal.setTime(getActiveDate());
	    	((DatePickerDialog) dialog).updateDate(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}
    
	/**
	 * Reads the active date from whichever list is current.
	 */
	private Date getActiveDate()
	{
		return getCurrentListView().getActiveDate();
	}

	public Household getHousehold()
	{
		return mHousehold;
	}

	public ResourceState.CoziDataType[] getDataTypes()
	{
		return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.CALENDAR_ITEM};
	}
	
	/**
	 * Clears the cache, refreshes both lists and updates the agenda's active elements.
	 */
	public void dataUpdated()
	{
		notifyDataSetChanged(true);
		CalendarListViewAgenda lv = (CalendarListViewAgenda)mAgendaList;
		lv.updateActiveElements();
	}
	
	@Override
	public void checkForErrors()
	{
    	CalendarProvider cp = CalendarProvider.getInstance(getApplicationContext());
    	// Failed appointment updates are stored in mUpdateErrors, and dialog 101 is shown when
    	// there are any.
    	mUpdateErrors = cp.getFailedAppointmentUpdates();

    	if(mUpdateErrors != null && mUpdateErrors.size() > 0){
    		showDialog(101);
    	}
	}
	
	/**
	 * Clears the provider's failed updates first, then reloads, so the error dialog does not come
	 * back for the same failures.
	 */
	protected void updateErrorDialogDismissed(){
    	CalendarProvider cp = CalendarProvider.getInstance(getApplicationContext());
    	cp.clearFailedAppointmentUpdates();
    	notifyDataSetChanged(true);
		CalendarListViewAgenda lv = (CalendarListViewAgenda)mAgendaList;
		lv.updateActiveElements();
	}
	
	public Day getDay(Date d){
		// Cached by day: on a miss the provider is asked and its answer stored; a null answer is
		// stored too, but because get then returns null, the next call asks the provider again.
		String key = sDf.format(d);
		Day day = mDaysMap.get(key);
		if(day == null){
	    	CalendarProvider cp = CalendarProvider.getInstance(getApplicationContext());
			day = cp.getDay(d);
			mDaysMap.put(key, day);
		}
		return day;
	}

	@Override
	protected int[] getButtonsToCobrand()
	{
		// Ids of the toolbar buttons that take cobrand styling.
		return new int[]{R.id.today,R.id.btn_today,R.id.btn_view_switch,R.id.plus_button};
	}

}
