/*
 * Drives the navigation drawer inside the hosting base activity. It styles the menu rows from the
 * client configuration, highlights the row for the activity's current area, shows the configured
 * link rows, and loads the household photo and the drawer background image off the UI thread.
 * applySkin re-reads the configuration, paints the background, loads the photo and then calls
 * updateNavigation, which configures the rows, marks the active one and applies layout skinning,
 * in that order. Decoded drawables are cached in static fields keyed by file name, so every
 * instance of the fragment shares them and a later skin pass reuses them without reading the file
 * again. Row clicks go through onClick, which passes them to the activity or to the link-opening
 * logic and then closes the drawers.
 */
package com.cyrazo.androidfree.activity.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.CoziApplication;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.activity.CoziWebView;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.Subscription;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.NavigationRow;

import java.io.File;

public class NavigationFragment  extends Fragment implements View.OnClickListener {
    /**
     * ID's are by position in the nav bar
     */
    private static int[] sRowIds = new int[]{R.id.navRowToday, R.id.navRowCalendar, R.id.navRowContacts, R.id.navRowShopping,
            R.id.navRowTodo, R.id.navRowMeals, R.id.navRowJournal, R.id.navRowBirthdays, R.id.navRowLiveSimply, R.id.navRowPremiumInfo,
            R.id.navRowThemePicker, R.id.navRowBizDev, R.id.navRowMarketing, R.id.navRowPartner, R.id.navRowShare, R.id.navRowSettings, R.id.navRowHelp
    };


    /**
     * Besides tagging log output, this value is the creation-context string passed to the
     * activity's perform calls and to analytics, so changing it changes the tracked values.
     */
    public static final String LOG_TAG = "Nav";
    /**
     * Cached drawer background bitmap shared by all fragment instances; it is reused only while
     * sBackgroundFileName equals the configured background file name.
     */
    private static BitmapDrawable sBackgroundDrawable = null;
    private static String sBackgroundFileName = null;
    /**
     * Cached household photo, reused only when sFamilyPhotoFileName equals the current household
     * photo file name.
     */
    private static BitmapDrawable sFamilyPhotoDrawable = null;
    private static String sFamilyPhotoFileName = null;
    /**
     * Set by any failed decode in SetBitmapTask, for the photo as well as the background; nothing
     * here resets it, so from then on setupBackgroundImage uses only the solid color for the life
     * of the process.
     */
    private static boolean sExceptionLoadingBackground = false;
    /**
     * Whether rows get the centered layout; it stays true until the configuration is read in
     * onActivityCreated or applySkin.
     */
    private boolean mIsCenteredNav = true;
    /**
     * The link fields are refreshed from the configuration together; the editorial one falls back
     * to a built-in default, while the others may stay null, which leaves their rows untouched and
     * their clicks ignored.
     */
    private ClientConfiguration.App.Links.Link mEditorialLink = null;
    private ClientConfiguration.App.Links.Link mBizDevLink = null;
    private ClientConfiguration.App.Links.Link mMarketingLink = null;
    private ClientConfiguration.App.Links.Link mPartnerLink = null;
    private ClientConfiguration.App.Links.Link mHotspotLink = null;
    /**
     * While true, every onResume fires the configured background tracking URL; the flag stays set
     * until the caller clears it.
     */
    private boolean mTriggerBackgroundTrackingCall = false;


    /**
     * Inflates the drawer layout; every later lookup goes through the activity's findViewById, so
     * it relies on this layout being part of the activity's view tree.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_fragment, container);
        return view;
    }

    /**
     * Runs once the activity exists, because the provider lookups and findViewById need
     * getActivity(). Only the link configuration and the household photo are loaded here; row
     * styling and the background wait for applySkin or updateNavigation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ClientConfigurationProvider clientProvider = ClientConfigurationProvider.getInstance(getActivity());
        mIsCenteredNav = clientProvider.isCenteredNav();
        mBizDevLink = clientProvider.getBizDevLink();
        mEditorialLink = clientProvider.getEditorialLink();
        if (mEditorialLink == null) {
            mEditorialLink = makeDefaultEditorialLink();
        }
        mMarketingLink = clientProvider.getMarketingLink();
        mPartnerLink = clientProvider.getPartnerLink();
        mHotspotLink = clientProvider.getBackgroundLink();

        setHouseholdPhoto();
    }


    /**
     * Fallback editorial link used when the configuration has none. It opens in an external
     * browser because mInApp is false, is labelled with the Live Simply string, and its URL
     * carries the query values that the web view helper appends for this activity.
     */
    private ClientConfiguration.App.Links.Link makeDefaultEditorialLink() {
        ClientConfiguration.App.Links.Link link = new ClientConfiguration.App.Links.Link();
        link.mInApp = false;
        link.mLabel = getString(R.string.button_live_simply);
        link.mUrl = CoziWebView.addQueryStringValues("http://www.cyrazo.com/live-simply", getActivity());
        return link;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTriggerBackgroundTrackingCall) {
            // Get the background tracking link from the provider and call it if exists
            ClientConfigurationProvider provider = ClientConfigurationProvider.getInstance(getActivity());
            ClientConfiguration.App.Links.Link link = provider.getBackgroundTrackingLink();
            // The call is skipped when the configuration has no tracking link or its URL is null
            // or empty.
            if ((link != null) && (!StringUtils.isNullOrEmpty(link.mUrl))){
                RestCaller.REST_CALLER.callBackgroundUri(getActivity(), link.mUrl);
            }
        }
    }

    /**
     * The host sets this before the fragment resumes; see mTriggerBackgroundTrackingCall.
     */
    public void setTriggerBackgroundTrackingCall(boolean callBackground){
        mTriggerBackgroundTrackingCall = callBackground;
    }



    /**
     * Order matters: configureRows resets every row to inactive, so updateActiveArea must run
     * after it or the highlight would be cleared. doSkin then adjusts the table and the hotspot.
     */
    public void updateNavigation(){
        configureRows();
        updateActiveArea();
        doSkin();
    }

    /**
     * Full re-skin after a configuration change. The link fields are re-read first because
     * configureRows and setupHotspot, reached through updateNavigation, read them.
     */
    public void applySkin(){
        ClientConfigurationProvider clientProvider = ClientConfigurationProvider.getInstance(getActivity());
        mIsCenteredNav = clientProvider.isCenteredNav();
        mBizDevLink = clientProvider.getBizDevLink();
        mEditorialLink = clientProvider.getEditorialLink();
        if (mEditorialLink == null) {
            mEditorialLink = makeDefaultEditorialLink();
        }
        mMarketingLink = clientProvider.getMarketingLink();
        mPartnerLink = clientProvider.getPartnerLink();
        mHotspotLink = clientProvider.getBackgroundLink();

        // The photo area gets the nav background color, which shows behind the image.
        View background = getActivity().findViewById(R.id.family_photo_background);
        background.setBackgroundColor(clientProvider.getNavBackgroundColor());
        setupBackgroundImage();

        setHouseholdPhoto();

        updateNavigation();
    }

    /**
     * Shows the household photo in the drawer header. A custom photo is taken from the static
     * cache when its file name matches and is otherwise decoded asynchronously. A null or default
     * photo only hides the spinner and shows the view as laid out. The image is left alone when
     * there is no household, no photo view or no file name. Whenever the view exists, tapping it
     * closes the drawers and opens settings with the "Family Photo" context.
     */
    private void setHouseholdPhoto(){
        String fileName = HouseholdProvider.getInstance(getActivity()).getHouseholdPhotoFilename();
        final ImageView photoView = (ImageView) getActivity().findViewById(R.id.nav_household_photo);
        final View spinner = getActivity().findViewById(R.id.nav_household_photo_progress);

        Household household = HouseholdProvider.getInstance(getActivity()).getHousehold();

        if (household != null && photoView != null &&
                !StringUtils.isNullOrEmpty(fileName)){
            String householdPhoto = household.getHouseholdPhoto();
            if ((householdPhoto != null) && !household.isDefaultHouseholdPhoto()) {
                // Landscape photos are center-cropped to fill the view; portrait ones keep their
                // current scale type.
                final boolean isPortrait = household.isPortraitHouseholdPhoto();

                // Cache hit: there is no file read, and the spinner is hidden at once.
                if (sFamilyPhotoDrawable != null && fileName.equals(sFamilyPhotoFileName)){
                    photoView.setAdjustViewBounds(true);
                    photoView.setImageDrawable(sFamilyPhotoDrawable);
                    photoView.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    if (!isPortrait) {
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                else {
                    // A different photo is cached, so the old image is hidden rather than shown
                    // while the new file loads.
                    if (sFamilyPhotoDrawable != null) {
                        photoView.setVisibility(View.GONE);
                    }
                    getBitmapDrawable(fileName, new ApplyBitmapDrawable() {

                        @Override
                        public void applyBitmapDrawable(BitmapDrawable bitmapDrawable) {
                            // The cache is updated even if the fragment has detached by now, so
                            // the next call can reuse the result.
                            sFamilyPhotoDrawable = bitmapDrawable;
                            sFamilyPhotoFileName = fileName;
                            // The callback runs later on the UI thread, and the activity may be
                            // gone by then, so the view is looked up again rather than captured.
                            if (getActivity() != null) {
                                ImageView photoView = (ImageView) getActivity()
                                        .findViewById(R.id.nav_household_photo);

                                if (photoView != null) {
                                    photoView.setAdjustViewBounds(true);
                                    photoView.setImageDrawable(sFamilyPhotoDrawable);
                                    photoView.setVisibility(View.VISIBLE);
                                    getActivity()
                                            .findViewById(R.id.nav_household_photo_progress)
                                            .setVisibility(View.GONE);
                                    if (!isPortrait) {
                                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            else {
                getActivity().findViewById(R.id.nav_household_photo_progress)
                        .setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
            }
        }

        if (photoView != null){
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCoziActivity().closeDrawers();
                    performSettingsClick("Family Photo");
                }
            });
        }
    }

    /**
     * With centered navigation, column 2 of the menu table stretches, and the table gets a left
     * padding and a fixed width from dimension resources. The hotspot is set up in either case.
     */
    private void doSkin() {
        if (mIsCenteredNav){
            TableLayout tableLayout = (TableLayout) getCoziActivity().findViewById(R.id.main_menu_list);
            tableLayout.setColumnStretchable(2, true);

            Resources res = getResources();
            tableLayout.setPadding(res.getDimensionPixelSize(R.dimen.padding_for_centered_nav_table), 0, 0, 0);
            ViewGroup.LayoutParams lp = tableLayout.getLayoutParams();
            lp.width = res.getDimensionPixelSize(R.dimen.layout_width_for_centered_nav_table);
            tableLayout.setLayoutParams(lp);
        }

        setupHotspot();
    }


    /**
     * Reads the activity's current area and highlights the matching row.
     */
    private void updateActiveArea() {
        NavigationArea area = getCoziActivity().getActiveArea();
        setActiveArea(area);
    }

    /**
     * Maps an area to its row id, where -1 means no row is highlighted. Each of the nine
     * NavigationArea values has a case, so rows such as Live Simply, share, settings and help are
     * never marked active here. Example: MEALS gives navRowMeals, which is then set active.
     */
    private void setActiveArea(NavigationArea area) {

        int rowId = -1;
        switch (area) {
            case CALENDAR:
                rowId = R.id.navRowCalendar;
                break;
            case CONTACTS:
                rowId = R.id.navRowContacts;
                break;
            case SHOPPING:
                rowId = R.id.navRowShopping;
                break;
            case TODO:
                rowId = R.id.navRowTodo;
                break;
            case MEALS:
                rowId = R.id.navRowMeals;
                break;
            case TODAY:
                rowId = R.id.navRowToday;
                break;
            case JOURNAL:
                rowId = R.id.navRowJournal;
                break;
            case BIRTHDAYS:
                rowId = R.id.navRowBirthdays;
                break;
            case THEMES:
                rowId = R.id.navRowThemePicker;
                break;
            default:
                break;
        }

        if (rowId != -1) {
            ((NavigationRow) getCoziActivity().findViewById(rowId)).setActive(true);
        }
    }

    /**
     * Sets up the rows to configure them with the current client configuration
     */
    private void configureRows() {
        // Every id in sRowIds must resolve to a NavigationRow in the activity, since each is cast
        // and used without a null check.
        Resources res = getResources();
        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(getActivity());
        int passiveColor = configProvider.getNavTextPassiveColor();
        int activeColor = configProvider.getNavTextActiveColor();

        // The meals row icon and text are set before the loop, which only changes the listener,
        // padding, colors and background, so those settings survive it.
        setUpMealsRow();

        for (int rowId : sRowIds){
            NavigationRow row = (NavigationRow) getCoziActivity().findViewById(rowId);
            // Every row sends its clicks to onClick, including rows whose visibility is decided
            // later in this method.
            row.setOnClickListener(this);

            if (mIsCenteredNav){
                row.setPadding(res.getDimensionPixelSize(R.dimen.padding_for_centered_nav_row), 0, 0, 0);
            }
            row.setColor(passiveColor);
            row.setActiveColor(activeColor);
            // Clears any earlier highlight; setActiveArea marks the current row afterwards.
            row.setActive(false);
            // The pressed, selected and focused background is the passive text color at alpha 51
            // of 255, about 20% opacity. Example: passive 0xFF336699 gives 0x33336699. The list
            // has no default state, so in any other state it draws nothing.
            int color = Color.argb(51, Color.red(passiveColor), Color.green(passiveColor), Color.blue(passiveColor));
            ColorDrawable cd = new ColorDrawable(color);
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed}, cd);
            sld.addState(new int[]{android.R.attr.state_selected}, cd);
            sld.addState(new int[]{android.R.attr.state_focused}, cd);
            row.setBackgroundDrawable(sld);
        }

        TextView moreFromCozi = (TextView) getActivity().findViewById(R.id.more_from_cozi);
        moreFromCozi.setTextColor(passiveColor);

        // The helper's boolean result decides whether the premium-info separator shows, which
        // keeps the separator in step with the block.
        if (ActivityUtils.setupSubscriptionInformationBlock((CoziBaseActivity) getCoziActivity(),
                R.id.navRowPremiumInfo, 0, 0, null, "Nav Premium Click")) {
            getActivity().findViewById(R.id.navRowPremiumInfoSeparator).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.navRowPremiumInfoSeparator).setVisibility(View.GONE);
        }

        // A disabled feature hides both its row and its separator; enabled ones keep their current
        // visibility rather than being made visible.
        if (!configProvider.shouldShowFeature(ClientConfiguration.Feature.Birthdays)) {
            hideRow(R.id.navRowBirthdays, R.id.navRowBirthdaySeparator);
        }

        if (!configProvider.shouldShowFeature(ClientConfiguration.Feature.ContactsEdit)) {
            hideRow(R.id.navRowContacts, R.id.navRowContactSeparator);
        }

        if (!configProvider.shouldShowFeature(ClientConfiguration.Feature.MobileRecipeBox)) {
            hideRow(R.id.navRowMeals, R.id.navRowMealsSeparator);
        }

         if (!configProvider.shouldShowFeature(ClientConfiguration.Feature.Themes)) {
             hideRow(R.id.navRowThemePicker, R.id.navRowThemPickerSeparator);
         }

        // Link rows are only ever made visible here; a row whose link is null or lacks a URL or
        // label keeps the visibility it already had.
        if (mEditorialLink != null){
            setUpMarketingRow(mEditorialLink, R.id.navRowLiveSimply, R.id.navRowLiveSimplySeparator);
        }
        setUpMarketingRow(mBizDevLink, R.id.navRowBizDev, R.id.navRowBizDevSeparator);
        setUpMarketingRow(mMarketingLink, R.id.navRowMarketing, R.id.navRowMarketingSeparator);
        setUpMarketingRow(mPartnerLink, R.id.navRowPartner, R.id.navRowPartnerSeparator);
    }

    /**
     * There are three icon states. An active Gold subscription shows the gold icon and leaves the
     * lock flag untouched. Recipe access without a subscription shows the unlocked icon, and
     * anything else shows the locked one. The label is reset each time.
     */
    private void setUpMealsRow() {
        NavigationRow row = (NavigationRow) getCoziActivity().findViewById(R.id.navRowMeals);

        Subscription sub = SubscriptionProvider.getInstance(getActivity()).getGoldSubscription();
        if (sub != null && sub.isActive()){
                row.setIsGold(true);
        } else if (ClientConfigurationProvider.getInstance(getActivity()).canAccessFeature(ClientConfiguration.Feature.MobileRecipeBox)) {
            // No subscription, but they have access to recipes. Show the unlocked icon
            row.setIsGold(false);
            row.setIsLocked(false);
        } else {
            // They don't have access to recipes and not a subscriber. Show the locked icon
            row.setIsGold(false);
            row.setIsLocked(true);
        }
        row.setText(getActivity().getString(R.string.button_main_meals));
    }

    /**
     * Shows the row and its separator only when the link has a non-empty URL and label, and sets
     * the row text to that label.
     */
    private void setUpMarketingRow(ClientConfiguration.App.Links.Link link, int rowID, int separatorID) {
        if ((link != null) &&
                (!StringUtils.isNullOrEmpty(link.mUrl)) &&
                (!StringUtils.isNullOrEmpty(link.mLabel))) {
            NavigationRow row = (NavigationRow) getCoziActivity().findViewById(rowID);
            row.setVisibility(View.VISIBLE);
            row.setText(link.mLabel);
            getCoziActivity().findViewById(separatorID).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both ids must exist in the activity, since neither lookup is null-checked.
     */
    private void hideRow(int rowID, int separatorID) {
        getCoziActivity().findViewById(rowID).setVisibility(View.GONE);
        getCoziActivity().findViewById(separatorID).setVisibility(View.GONE);
    }


    /**
     * Areas that have a dedicated nav row; setActiveArea maps each of them to its row.
     */
    public static enum NavigationArea {
        CALENDAR, CONTACTS, SHOPPING, TODO, MEALS, TODAY, JOURNAL, BIRTHDAYS, THEMES
    }
    /**
     * The white cover is shown before dispatch and the drawers close afterwards, for every click,
     * including ids with no case here. The link rows pass their current link field, so a click
     * uses whatever applySkin or onActivityCreated last loaded.
     */
    @Override
    public void onClick(View view) {
        View white = getActivity().findViewById(R.id.white_cover);
        if (white != null){
            white.setVisibility(View.VISIBLE);
        }


        switch (view.getId()) {
            case R.id.navRowThemePicker:
                onThemesClick();
                break;
            case R.id.navRowCalendar:
                onCalendarClick(view);
                break;
            case R.id.navRowContacts:
                onContactsClick(view);
                break;
            case R.id.navRowTodo:
                onToDoClick(view);
                break;
            case R.id.navRowShopping:
                onShoppingClick(view);
                break;
            case R.id.navRowMeals:
                onMealsClick(view);
                break;
            case R.id.navRowToday:
                onTodayClick(view);
                break;
            case R.id.navRowJournal:
                onJournalClick(view);
                break;
            case R.id.navRowBirthdays:
                onBirthdaysClick(view);
                break;
            case R.id.navRowLiveSimply:
                onLiveSimplyClick(view);
                break;
            case R.id.navRowBizDev:
                onMarketingLinkClick(mBizDevLink);
                break;
            case R.id.navRowMarketing:
                onMarketingLinkClick(mMarketingLink);
                break;
            case R.id.navRowPartner:
                onPartnerLinkClick(mPartnerLink);
                break;
            case R.id.navRowShare:
                onShareClick(view);
                break;
            case R.id.navRowHelp:
                onHelpClick(view);
                break;
            case R.id.navRowSettings:
                onSettingsClick(view);
                break;
        }

        getCoziActivity().closeDrawers();
    }

    /**
     * Callers depend on the fragment being attached to that base activity type; the cast fails for
     * any other activity, and getActivity() returns null once detached.
     */
    private CoziBaseActivity getCoziActivity() {
        return (CoziBaseActivity)getActivity();
    }

    /**
     * Passes the literal "Nav", which equals LOG_TAG, the value the other handlers pass.
     */
    public void onThemesClick(){
        getCoziActivity().performThemesClick("Nav");
    }

    public void onCalendarClick(View v) {
        getCoziActivity().performCalendarClick(LOG_TAG);
    }

    public void onContactsClick(View v) {
        getCoziActivity().performContactsClick(LOG_TAG);
    }

    public void onToDoClick(View v) {
        getCoziActivity().performToDoClick(LOG_TAG);
    }

    public void onShoppingClick(View v) {
        getCoziActivity().performShoppingClick(LOG_TAG);
    }

    public void onMealsClick(View v) {
        getCoziActivity().performMealsClick(LOG_TAG);
    }

    public void onTodayClick(View v) {
        getCoziActivity().performTodayClick(LOG_TAG);
    }

    public void onJournalClick(View v) {
        getCoziActivity().performJournalClick(LOG_TAG);
    }

    public void onBirthdaysClick(View v) {
        getCoziActivity().performBirthdaysClick(LOG_TAG);
    }

    /**
     * Opens the editorial (Live Simply) link
     */
    public void onLiveSimplyClick(View v) {
        // This handler tracks its own event, so the shared link handler is told not to track a
        // second one.
        AnalyticsUtils.trackEventWithCreationContext(getActivity(), "Live Simply Click", LOG_TAG, null);
        onMarketingLinkClick(mEditorialLink, "Nav Marketing Click", false);
    }

    public void onShareClick(View v) {
        getCoziActivity().onShareClick(v);
    }

    /**
     * Partner clicks differ from marketing clicks only in the analytics event name.
     */
    private void onPartnerLinkClick(ClientConfiguration.App.Links.Link link) {
        onMarketingLinkClick(link, "Nav Cobrand Click", true);
    }

    private void onMarketingLinkClick(ClientConfiguration.App.Links.Link link) {
        onMarketingLinkClick(link, "Nav Marketing Click", true);
    }


    /**
     * Does nothing for a null link or an empty URL. When trackEvent is set, it logs analyticsEvent
     * with the label and URL. A URL that starts with the app's own openapp prefix goes to the
     * activity's launchArea. Otherwise mInApp opens the in-app web view titled with the label, and
     * anything else becomes an ACTION_VIEW intent for an external app. Example: mInApp false with
     * an https URL reaches the browser intent.
     */
    private void onMarketingLinkClick(ClientConfiguration.App.Links.Link link, String analyticsEvent, boolean trackEvent) {
        if ((link != null) && (!StringUtils.isNullOrEmpty(link.mUrl))) {
            if (trackEvent) {
                AnalyticsUtils.trackEvent(getCoziActivity(), analyticsEvent,
                        new String[]{"Name", "URL"}, new String[]{link.mLabel, link.mUrl});
            }
            if (link.mUrl.startsWith("cozi://openapp")) {
                getCoziActivity().launchArea(link.mUrl);
            } else if (link.mInApp) {
                CoziWebView.showWebView(getCoziActivity(), link.mUrl, link.mLabel);
            } else {
                try {
                    // Intent for an external browser
                    Uri uri = Uri.parse(link.mUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException ex) {
                    // When no installed app can handle the URL, the failure is logged and the
                    // click has no further effect.
                    LogUtils.log(LOG_TAG, ex.getMessage(), ex);
                }
            }
        }

    }

    public void onSettingsClick(View v) {
        performSettingsClick(LOG_TAG);
    }

    /**
     * Shared by the settings row ("Nav") and the photo tap ("Family Photo"). It marks the Today
     * get-started prompt as dismissed, then tracks the view, then starts the settings intent that
     * the application class supplies.
     */
    public void performSettingsClick(String creationContext){
        PreferencesUtils.putBoolean(getActivity(), PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_GET_STARTED_IUE, true);
        AnalyticsUtils.trackEventWithCreationContext(getActivity(), "Settings View", creationContext, null);
        startActivity(((CoziApplication)getActivity().getApplication()).getSettingsIntent());
    }

    public void onHelpClick(View v) {
        AnalyticsUtils.trackEvent(getActivity(), "Nav Help Click");
        CoziWebView.showWebView(getActivity(), getString(R.string.url_help), getResources().getString(R.string.header_help));
    }

    /**
     * A null or empty file name starts no task, so the callback never runs and the caller's view
     * stays as it was.
     */
    protected void getBitmapDrawable(final String fileName, ApplyBitmapDrawable applyBitmapDrawable) {
        if (!StringUtils.isNullOrEmpty(fileName)) {
            // In case getting the background drawable takes a while, execute the task
            // When it completes, it will call the method to apply the background drawable
            new SetBitmapTask(applyBitmapDrawable).execute(fileName);
        }
    }

    /**
     * Called on the UI thread, and only with a non-null decoded drawable.
     */
    private static interface ApplyBitmapDrawable {
        void applyBitmapDrawable(BitmapDrawable bitmapDrawable);
    }

    /**
     * Decodes an image from the app's private file storage on a background thread and hands it to
     * the callback; a null result produces no callback.
     */
    private class SetBitmapTask extends AsyncTask<String, Void, BitmapDrawable> {
        private final ApplyBitmapDrawable mApply;

        public SetBitmapTask(ApplyBitmapDrawable applyBitmapDrawable) {
            mApply = applyBitmapDrawable;
        }

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            String imageFilePath = params[0];

            // Getting the drawable may return an exception. In case this occurs, we don't want to keep
            // trying frequently every time this method gets called
            BitmapDrawable bgDrawable = null;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                // Metrics come from the default display, so setTargetDensity scales the bitmap for
                // this screen.
                WindowManager wm = (WindowManager) getCoziActivity().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);

                // getFileStreamPath resolves the name inside the app's private files directory; a
                // missing file simply yields null without an error.
                File file = getCoziActivity().getFileStreamPath(imageFilePath);
                if (file != null && file.exists()) {
                    String absoluteFilePath = file.getAbsolutePath();
                    bgDrawable = new BitmapDrawable(getResources(), absoluteFilePath);
                    bgDrawable.setTargetDensity(metrics);
                }
            } catch (Throwable th) {
                // Catching Throwable also covers errors such as OutOfMemoryError while decoding;
                // the static flag then stops background image loads process-wide.
                sExceptionLoadingBackground = true;
                LogUtils.log(LOG_TAG, "Error creating bitmap drawable", th);
            }

            return bgDrawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable bgDrawable) {
            // onPostExecute runs on the UI thread, so the callback may touch views.
            if (bgDrawable != null) {
                mApply.applyBitmapDrawable(bgDrawable);
            }
        }
    }


    /**
     * Paints the drawer background. left_drawer always gets the nav color. menu_container gets the
     * configured image, from the cache or decoded, or the same color when there is no file name or
     * an earlier decode failed.
     */
    private void setupBackgroundImage() {
        ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(getCoziActivity());
        // First set the entire background color of the panel
        getCoziActivity().findViewById(R.id.left_drawer).setBackgroundColor(clientConfigProvider.getNavBackgroundColor());

        if (sExceptionLoadingBackground) {
            // Loading the background image failed before, so just use the background color
            getCoziActivity().findViewById(R.id.menu_container)
                    .setBackgroundColor(clientConfigProvider.getNavBackgroundColor());
        } else {
            final String fileName = clientConfigProvider.getNavBackgroundFileName();
            if (!StringUtils.isNullOrEmpty(fileName)) {
                DisplayMetrics dM = getResources().getDisplayMetrics();
                final int screenHeight = dM.heightPixels;

                // The container height is the larger of the screen height and the minimum nav
                // height plus the photo height, so the image covers the whole drawer. Example: a
                // 1920 px screen with dimensions 700 + 300 = 1000 gives 1920, while an 800 px
                // landscape screen gives 1000.
                int navHeight = getResources().getDimensionPixelSize(R.dimen.layout_min_height_nav) +
                        getResources().getDimensionPixelSize(R.dimen.layout_height_family_photo);
                final int height = Math.max(screenHeight, navHeight);


                if (sBackgroundDrawable != null && fileName.equals(sBackgroundFileName)){
                    // Top-right gravity draws the bitmap at its own size, anchored to the
                    // container's top-right corner, instead of stretching it to fill.
                    sBackgroundDrawable.setGravity(Gravity.TOP | Gravity.RIGHT);

                    View menuContainer = getCoziActivity().findViewById(R.id.menu_container);

                    ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
                    lp.height = height;

                    menuContainer.setBackgroundDrawable(sBackgroundDrawable);
                    menuContainer.setLayoutParams(lp);
                }
                 else {
                    // The view is switched to a solid colour and the cache is dropped. The bitmap
                    // is not recycled, since other screens may still be drawing it.
                    if (sBackgroundDrawable != null) {
                        // Set the background color back to color.
                        getCoziActivity().findViewById(R.id.menu_container)
                                .setBackgroundColor(clientConfigProvider.getNavBackgroundColor());

                        sBackgroundDrawable = null;
                        sBackgroundFileName = null;
                    }

                    // The decode reads the configured file name again, while the cache is keyed by
                    // the fileName captured above.
                    getBitmapDrawable(clientConfigProvider.getNavBackgroundFileName(), new ApplyBitmapDrawable() {
                        @Override
                        public void applyBitmapDrawable(BitmapDrawable bitmapDrawable) {
                            sBackgroundDrawable = bitmapDrawable;
                            sBackgroundFileName = fileName;
                            // The activity may be gone by the time the decode finishes; the cache
                            // is kept even then, and the views are updated only if it still
                            // exists.
                            if (getCoziActivity() != null) {
                                bitmapDrawable.setGravity(Gravity.TOP | Gravity.RIGHT);

                                View menuContainer = getCoziActivity().findViewById(R.id.menu_container);
                                if (menuContainer != null){
                                    ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
                                    lp.height = height;

                                    // Set the background
                                    menuContainer.setBackgroundDrawable(sBackgroundDrawable);
                                    menuContainer.setLayoutParams(lp);
                                }
                            }
                        }
                    });
                }
            } else {
                // No background file name, we use a solid color
                getCoziActivity().findViewById(R.id.left_drawer).setBackgroundColor(
                        clientConfigProvider.getNavBackgroundColor());
                getCoziActivity().findViewById(R.id.menu_container).setBackgroundColor(
                        clientConfigProvider.getNavBackgroundColor());
            }
        }
    }

    /**
     * A configured background link makes the takeover hotspot visible and clickable, and its
     * clicks are tracked as marketing clicks; with no link, the hotspot is left as it is.
     */
    private void setupHotspot() {
        if (mHotspotLink != null) {
            View v = getActivity().findViewById(R.id.takeoverHotspot);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onMarketingLinkClick(mHotspotLink);
                }
            });
        }
    }

}
