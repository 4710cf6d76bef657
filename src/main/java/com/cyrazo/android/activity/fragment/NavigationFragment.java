/*
 * Builds and refreshes the side navigation drawer of the hosting activity. It reads links and
 * colors from the client configuration, shows the household name, member color dots and photo,
 * styles and wires the navigation rows, and sends row clicks to the activity, a web view or an
 * outside app. A host calls updateNavigation, or applySkin after the configuration changes; both
 * look up views in the activity, so the activity's layout must already be in place. The photo and
 * background bitmaps load from app files on an AsyncTask and are cached in static fields keyed by
 * file name, so later instances of the fragment reuse them.
 */
package com.cyrazo.android.activity.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.android.activity.MoziWebView;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.kotlin.AccountInfo;
import com.cyrazo.data.model.AccountPerson;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.ServicesSpinnerUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.NavigationRow;

import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import java.io.File;
import java.util.List;

public class NavigationFragment extends Fragment implements View.OnClickListener {
    public static final String LOG_TAG = "Nav";


    /**
     * Rows that configureRows styles and wires to this click listener. Each id must resolve in the
     * activity to a NavigationRow, since the loop casts and dereferences the result without a null
     * check.
     */
    private final static int[] sRowIds = new int[] {
            R.id.navRowBirthdays,
            R.id.navRowLiveSimply,
            R.id.navRowPremiumInfo,
            R.id.navRowBizDev,
            R.id.navRowMarketing,
            R.id.navRowPartner,
            R.id.navRowShare,
            R.id.navRowLegacySettings,
            R.id.navRowHelp
    };

    /**
     * Static caches shared by every instance in the process, each bitmap paired with the file name
     * it was loaded from. A cached bitmap is reused only when the requested name equals the stored
     * one.
     */
    private static BitmapDrawable sBackgroundDrawable = null;
    private static String sBackgroundFileName = null;
    private static BitmapDrawable sFamilyPhotoDrawable = null;
    private static String sFamilyPhotoFileName = null;
    /**
     * Set when any bitmap load throws, whether for the photo or the background. Only this class
     * can write it and it is only ever set true, so from then on setupBackgroundImage falls back
     * to the plain color.
     */
    private static boolean sExceptionLoadingBackground = false;

    /**
     * Starts true and is replaced by the configuration value in onActivityCreated; applySkin
     * forces it false, which drops the centered padding and table sizing.
     */
    private boolean mIsCenteredNav = true;
    /**
     * These links stay null when the configuration has none, except the editorial link, which
     * falls back to a built-in default.
     */
    private ClientConfiguration.App.Links.Link mEditorialLink = null;
    private ClientConfiguration.App.Links.Link mBizDevLink = null;
    private ClientConfiguration.App.Links.Link mMarketingLink = null;
    private ClientConfiguration.App.Links.Link mPartnerLink = null;
    private ClientConfiguration.App.Links.Link mHotspotLink = null;
    /**
     * While true, each onResume fires the background tracking request;
     * setTriggerBackgroundTrackingCall controls it.
     */
    private boolean mTriggerBackgroundTrackingCall = false;

    /**
     * Callback for SetBitmapTask. It runs on the main thread and only receives a non-null
     * drawable, so a failed or skipped load never calls it.
     */
    private interface ApplyBitmapDrawable {
        void applyBitmapDrawable(BitmapDrawable drawable);
    }

    /**
     * The app's areas; position is the area's item in the bottom bar, -1 for an area without one.
     */
    public enum NavigationArea {
        CALENDAR(1),
        SHOPPING(2),
        TODO(2),
        LISTS(2),
        MEALS(3),
        TODAY(0),
        BIRTHDAYS(-1),
        THEMES(-1);

        private final int mPosition;

        NavigationArea(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    /**
     * Gives code outside injection (CoziApplication's area intents) the feature flags.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface FeatureFlagEntryPoint {
        /**
         * Hilt builds this accessor on the singleton component, so code without field injection
         * can get the repository from the application context.
         */
        FeatureFlagRepository getFeatureFlagRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_fragment, container);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The links are read once here and kept in fields, so clicks use these values until
        // applySkin reloads them.
        super.onActivityCreated(savedInstanceState);

        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(getActivity());
        mIsCenteredNav = config.isCenteredNav();
        mBizDevLink = config.getBizDevLink();
        mEditorialLink = config.getEditorialLink();
        if(mEditorialLink == null) {
            mEditorialLink = makeDefaultEditorialLink();
        }
        mMarketingLink = config.getMarketingLink();
        mPartnerLink = config.getPartnerLink();
        mHotspotLink = config.getBackgroundLink();
        setHouseholdPhoto();
    }

    /**
     * Built when the configuration has no editorial link: labelled from a string resource and
     * opened outside the app, since mInApp is false. The fixed address gets extra query values
     * from CoziWebView.addQueryStringValues.
     */
    private ClientConfiguration.App.Links.Link makeDefaultEditorialLink(){
        ClientConfiguration.App.Links.Link editorialLink = new ClientConfiguration.App.Links.Link();
        editorialLink.mInApp = false;
        editorialLink.mLabel = getString(R.string.button_live_simply);
        editorialLink.mUrl = CoziWebView.addQueryStringValues("http://www.cyrazo.com/live-simply", getActivity());
        return editorialLink;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request goes out only if the configuration also supplies a tracking link with a
        // non-empty URL.
        if(mTriggerBackgroundTrackingCall) {
            final ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(getActivity());
            final ClientConfiguration.App.Links.Link bgTrackingLink = config.getBackgroundTrackingLink();
            if (bgTrackingLink != null && !StringUtils.isNullOrEmpty(bgTrackingLink.mUrl)) {
                RestCaller.REST_CALLER.callBackgroundUri(getActivity(), bgTrackingLink.mUrl);
            }
        }
    }

    public void setTriggerBackgroundTrackingCall(boolean triggerBackgroundTrackingCall) {
        mTriggerBackgroundTrackingCall = triggerBackgroundTrackingCall;
    }

    /**
     * The order matters: configureRows clears every row's active state, and updateActiveArea then
     * marks the current one. Reversing them would wipe out the highlight.
     */
    public void updateNavigation() {
        configureRows();
        updateActiveArea();
        doSkin();
    }

    public void applySkin() {
        // Reload the links from the current client configuration before refreshing the navigation.

        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(getActivity());
        // Forced off here, whatever the configuration says, so doSkin skips the centered table
        // layout and configureRows gives the rows zero padding.
        mIsCenteredNav = false;
        mBizDevLink = config.getBizDevLink();
        mEditorialLink = config.getEditorialLink();
        if(mEditorialLink == null) {
            mEditorialLink = makeDefaultEditorialLink();
        }
        mMarketingLink = config.getMarketingLink();
        mPartnerLink = config.getPartnerLink();
        mHotspotLink = config.getBackgroundLink();
        View familyPhotoBackground = getActivity().findViewById(R.id.family_photo_background);
        // The color is applied before the background image load starts, so the drawer shows a
        // plain color until an uncached bitmap arrives.
        familyPhotoBackground.setBackgroundColor(config.getNavBackgroundColor());
        setupBackgroundImage();
        setHouseholdPhoto();
        updateNavigation();
    }

    /**
     * Fills the household header: name, one color dot per account person, the settings button and
     * the photo. The photo comes from the static cache when the file name matches, and otherwise
     * loads in the background.
     */
    private void setHouseholdPhoto() {
        AccountInfoProvider infoProvider = AccountInfoProvider.getInstance(getCoziActivity());
        String fileName = infoProvider.getPhotoFilename();

        ImageView householdPhoto = getActivity().findViewById(R.id.nav_household_photo);
        final View progressView = getActivity().findViewById(R.id.nav_household_photo_progress);

        AccountInfo account = infoProvider.getAccount();

        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(getActivity());

        int titleBarColor = configProvider.getTitleBarColor();
        TextView tv = getActivity().findViewById(R.id.family_name);

        String name = account.getName();
        // A null, empty or whitespace-only name falls back to the our_family string.
        if(StringUtils.isNullOrEmptyOrWhitespace(name)){
            name = getString(R.string.our_family);
        }
        tv.setText(name);
        tv.setTextColor(titleBarColor);

        LinearLayout dots = getActivity().findViewById(R.id.family_dots);
        // Cleared first so repeated calls, such as from applySkin, rebuild the dots instead of
        // adding more.
        dots.removeAllViews();
        List<AccountPerson> persons = AccountPersonProvider.getInstance(getActivity()).getAccountPersons();
        for (AccountPerson person : persons) {
            // Each person's stored color index is turned into an attendee color and tinted onto a
            // freshly inflated dot, so dots follow the order of the persons list.
            int color = ClientConfigurationProvider.getInstance(getContext()).getAttendeeColor(person.mColorIndex);
            ImageView dot = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.attendee_dot_new, null);
            dot.setColorFilter(color);
            dots.addView(dot);
        }

        Button settings = getActivity().findViewById(R.id.family_settings_button);
        ViewCompat.setBackgroundTintList(settings, ColorStateList.valueOf(titleBarColor));
        settings.setTextColor(titleBarColor);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoziSettingsClick("Nav");
            }
        });

        // With no photo file name nothing is loaded and the views keep their layout visibility;
        // the click listener below is still attached.
        if (householdPhoto != null && !StringUtils.isNullOrEmpty(fileName)) {

            if(account.isDefaultHouseholdPhoto()) {
                // account has selected a default photo, so there is no file to load.
                getActivity().findViewById(R.id.nav_household_photo_progress).setVisibility(View.GONE);
                householdPhoto.setVisibility(View.VISIBLE);

            } else {
                // load the photo file via bitmap drawable
                final boolean isPortrait = account.isPortraitHouseholdPhoto();
                if (sFamilyPhotoDrawable != null && fileName.equals(sFamilyPhotoFileName)) {
                    householdPhoto.setAdjustViewBounds(true);
                    householdPhoto.setImageDrawable(sFamilyPhotoDrawable);
                    householdPhoto.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    if(!isPortrait) {
                        householdPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                } else {
                    if (sFamilyPhotoDrawable != null) {
                        // A different photo was cached, so the view is hidden until the new bitmap
                        // arrives, rather than showing the old one.
                        householdPhoto.setVisibility(View.GONE);
                    }
                    getBitmapDrawable(fileName, new ApplyBitmapDrawable() {
                        @Override
                        public void applyBitmapDrawable(BitmapDrawable drawable) {
                            // The cache is updated even if the activity is gone by now, so a later
                            // instance can still reuse the bitmap.
                            sFamilyPhotoDrawable = drawable;
                            sFamilyPhotoFileName = fileName;
                            if (getActivity() != null) {
                                // Views are looked up again instead of captured, because the
                                // activity may have been replaced or detached while the task ran.
                                final ImageView image = getActivity().findViewById(R.id.nav_household_photo);
                                if (image != null) {
                                    image.setAdjustViewBounds(true);
                                    image.setImageDrawable(sFamilyPhotoDrawable);
                                    image.setVisibility(View.VISIBLE);
                                    getActivity().findViewById(R.id.nav_household_photo_progress).setVisibility(View.GONE);
                                    if(!isPortrait) {
                                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        if (householdPhoto != null) {
            householdPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMoziSettingsClick("Family Photo");
                }
            });
        }
    }

    /**
     * Centered mode makes column 2 of the menu table stretch, adds left padding and fixes the
     * table width from dimensions; the hotspot is set up in both modes.
     */
    private void doSkin() {
        if (mIsCenteredNav) {
            TableLayout table = getCoziActivity().findViewById(R.id.main_menu_list);
            table.setColumnStretchable(2, true);
            Resources res = getResources();
            int padding = res.getDimensionPixelSize(R.dimen.padding_for_centered_nav_table);
            table.setPadding(padding, 0, 0, 0);
            ViewGroup.LayoutParams params = table.getLayoutParams();
            params.width = res.getDimensionPixelSize(R.dimen.layout_width_for_centered_nav_table);
            table.setLayoutParams(params);
        }
        setupHotspot();
    }

    private void updateActiveArea() {
        CoziBaseActivity activity = getCoziActivity();
        NavigationArea area = activity.getActiveArea();
        setActiveArea(area);
    }

    /**
     * Only the birthdays area has a row here; every other area leaves all rows inactive after
     * configureRows reset them.
     */
    private void setActiveArea(NavigationArea area) {
        switch(area) {
            case BIRTHDAYS:
                setActive(R.id.navRowBirthdays);
                break;
        }
    }

    private void setActive(int id) {
        NavigationRow row = getCoziActivity().findViewById(id);
        row.setActive(true);
    }

    private void configureRows() {
        Resources res = this.getResources();
        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(getActivity());
        int passiveColor = configProvider.getNavTextPassiveColor();
        int activeColor = configProvider.getNavTextActiveColor();

        for (int id : sRowIds) {
            NavigationRow row = ((NavigationRow) getCoziActivity().findViewById(id));
            row.setOnClickListener(this);
            if (mIsCenteredNav) {
                int padding = res.getDimensionPixelSize(R.dimen.padding_for_centered_nav_row);
                row.setPadding(padding, 0, 0, 0);
            } else {
                row.setPadding(0, 0, 0, 0);
            }
            // Passive and active text colors come from the configuration, and every row starts
            // inactive so that only updateActiveArea sets the highlight.
            row.setColor(passiveColor);
            row.setActiveColor(activeColor);
            row.setActive(false);

            // The highlight keeps the passive color's RGB with alpha 51 of 255, about 20 percent
            // opacity: a passive 0xFF336699 gives 0x33336699.
            int darkPassiveColor = Color.argb(51,
                    Color.red(passiveColor),
                    Color.green(passiveColor),
                    Color.blue(passiveColor));

            ColorDrawable highlight = new ColorDrawable(darkPassiveColor);

            // One drawable serves the pressed, selected and focused states. No default state is
            // added, so a row in none of them has no background.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, highlight);
            states.addState(new int[]{android.R.attr.state_selected}, highlight);
            states.addState(new int[]{android.R.attr.state_focused}, highlight);

            row.setBackgroundDrawable(states);
        }

        ActivityUtils.setupSubscriptionInformationBlock(
                getCoziActivity(),
                R.id.navRowPremiumInfo,
                0,
                0,
                null,
                0);

        // Rows hidden here stay hidden; later calls never set them visible again.
        if (!configProvider.shouldShowFeature(ClientConfiguration.Feature.Birthdays)) {
            hideRow(R.id.navRowBirthdays);
        }

        // Marketing rows are only made visible and labelled; a link lacking a URL or label leaves
        // the row's visibility as the layout set it.
        if (mEditorialLink != null) {
            setUpMarketingRow(mEditorialLink, R.id.navRowLiveSimply);
        }

        setUpMarketingRow(mBizDevLink, R.id.navRowBizDev);

        setUpMarketingRow(mMarketingLink, R.id.navRowMarketing);

        setUpMarketingRow(mPartnerLink, R.id.navRowPartner);

        // With logging on, the legacy settings row appears and the services spinner is filled.
        if(LogUtils.logEnabled()) {
            getCoziActivity().findViewById(R.id.navRowLegacySettings).setVisibility(View.VISIBLE);
            ServicesSpinnerUtils.populateSpinner((Spinner)getCoziActivity().findViewById(R.id.services_selector), true);
        }
    }

    private void setUpMarketingRow(ClientConfiguration.App.Links.Link link, int id) {
        // Both URL and label must be non-empty, since the label becomes the row text and the URL
        // is what a click opens.
        if(link != null && !StringUtils.isNullOrEmpty(link.mUrl) && !StringUtils.isNullOrEmpty(link.mLabel)) {
            NavigationRow navRow = getCoziActivity().findViewById(id);
            navRow.setVisibility(View.VISIBLE);
            navRow.setText(link.mLabel);
        }
    }

    private void hideRow(int id) {
        getCoziActivity().findViewById(id).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The white cover is shown before the click is handled; the activity's drawers close
        // afterwards for any row, including ids not matched below.
        View whiteCover = getActivity().findViewById(R.id.white_cover);
        if (whiteCover != null) {
            whiteCover.setVisibility(View.VISIBLE);
        }
        int id = view.getId();
        switch (id) {
            case R.id.navRowBirthdays:
                onBirthdaysClick(view);
                break;
            case R.id.navRowLiveSimply:
                onLiveSimplyClick(view);
                break;
            case R.id.navRowBizDev:
                onMarketingLinkClick(mBizDevLink) ;
                break;
            case R.id.navRowMarketing:
                onMarketingLinkClick(mMarketingLink);
                break;
            case R.id.navRowPartner:
                // Partner links take the three-argument route with a different tracking name; the
                // other marketing rows use the one-argument overload.
                onPartnerLinkClick(mPartnerLink);
                break;
            case R.id.navRowShare:
                onShareClick(view);
                break;
            case R.id.navRowLegacySettings:
                onSettingsClick("Nav");
                break;
            case R.id.navRowHelp:
                onHelpClick(view);
                break;
        }
        getCoziActivity().closeDrawers();
    }

    /**
     * A plain cast of getActivity, so it returns null once the fragment is detached; the async
     * callbacks check for that.
     */
    private CoziBaseActivity getCoziActivity() {
        return (CoziBaseActivity) getActivity();
    }

    public void onBirthdaysClick(View view) {
        getCoziActivity().performBirthdaysClick();
    }

    public void onLiveSimplyClick(View view) {
        onMarketingLinkClick(mEditorialLink, "Nav Marketing Click", false);
    }

    public void onShareClick(View view) {
        getCoziActivity().onShareClick(view);
    }

    private void onPartnerLinkClick(ClientConfiguration.App.Links.Link partnerLink) {
        onMarketingLinkClick(partnerLink, "Nav Cobrand Click", true);
    }

    private void onMarketingLinkClick(ClientConfiguration.App.Links.Link bizDevLink) {
        onMarketingLinkClick(bizDevLink, "Nav Marketing Click", true);
    }

    /**
     * Handling order: a URL with the openapp prefix goes to launchArea; otherwise the activity may
     * take it as an app link; failing that, mInApp picks the in-app web view over an ACTION_VIEW
     * intent. A null link or empty URL does nothing.
     */
    private void onMarketingLinkClick(ClientConfiguration.App.Links.Link link, String flurryConstant, boolean showBackground) {

        if (link != null && !StringUtils.isNullOrEmpty(link.mUrl)) {

            if (link.mUrl.startsWith("cozi://openapp")) {
                getCoziActivity().launchArea(link.mUrl);
            } else {

                Uri appLink = Uri.parse(link.mUrl);
                boolean handledAsAppLink = getCoziActivity().handleAppLink(appLink);

                // Only a URL the activity did not handle as an app link is opened in the web view
                // or an external app.
                if (!handledAsAppLink) {
                    if (link.mInApp) {
                        CoziWebView.showWebView(
                                getCoziActivity(),
                                link.mUrl,
                                link.mLabel);
                    } else {
                        try {
                            Uri uri = Uri.parse(link.mUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            LogUtils.log(LOG_TAG, anfe.getMessage(), anfe);
                        }
                    }
                }
            }
        }
    }

    /**
     * The source string tells the settings page where the request came from, such as "Nav" or
     * "Family Photo".
     */
    public void onMoziSettingsClick(String source) {
        MoziWebView.showWebView(getActivity(), source);
        getCoziActivity().closeDrawers();
    }

    public void onSettingsClick(String source) {
        getCoziActivity().performSettingsClick(source);
        getCoziActivity().closeDrawers();
    }

    public void onHelpClick(View view) {
        CoziWebView.showWebView(
                getActivity(),
                getString(R.string.url_help),
                getResources().getString(R.string.header_help));
    }

    /**
     * An empty file name starts no task, so the callback never runs and any progress view stays as
     * it is.
     */
    protected void getBitmapDrawable(String fileName, ApplyBitmapDrawable apply) {
        if (!StringUtils.isNullOrEmpty(fileName)) {
            SetBitmapTask task = new SetBitmapTask(apply);
            task.execute(fileName);
        }
    }

    /**
     * Decodes a file from the app's private files directory off the main thread, then hands the
     * result to the callback on the main thread.
     */
    private class SetBitmapTask extends AsyncTask<String, Void, BitmapDrawable> {

        private final ApplyBitmapDrawable mApply;

        public SetBitmapTask(ApplyBitmapDrawable apply) {
            mApply = apply;
        }

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            String fileName = params[0];
            BitmapDrawable drawable = null;

            try {
                DisplayMetrics metrics = new DisplayMetrics();
                // The bitmap's target density is set to the screen's metrics so it draws at the
                // display density instead of the default.
                WindowManager windowManager = (WindowManager)getCoziActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                File file = getCoziActivity().getFileStreamPath(fileName);
                // A missing file gives a null result without setting the error flag; only a thrown
                // error sets it.
                if (file != null && file.exists()) {
                    String filePath = file.getAbsolutePath();
                    drawable = new BitmapDrawable(getResources(), filePath);
                    drawable.setTargetDensity(metrics);
                }
            }
            catch (Throwable t) {
                sExceptionLoadingBackground = true;
                LogUtils.log(LOG_TAG, "Error creating bitmap drawable", t);
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable bitmapDrawable) {
            if (bitmapDrawable != null) {
                mApply.applyBitmapDrawable(bitmapDrawable);
            }
        }
    }

    /**
     * Colors the drawer, then puts a bitmap behind the menu container when the configuration names
     * a background file, using the cache when the name matches; with no file, both views get the
     * plain navigation color.
     */
    private void setupBackgroundImage() {
        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(getCoziActivity());
        getCoziActivity().findViewById(R.id.left_drawer).setBackgroundColor(config.getNavBackgroundColor());
        if (sExceptionLoadingBackground) {
            getCoziActivity().findViewById(R.id.menu_container).setBackgroundColor(config.getNavBackgroundColor());
            return;
        }

        final String fileName = config.getNavBackgroundFileName();
        if (!StringUtils.isNullOrEmpty(fileName)) {

            // The container is at least as tall as the screen and never shorter than the nav
            // minimum plus the photo height: for a 1280 px screen with dimensions of 1200 and 600
            // px it gets 1800 px; a 1920 px screen gives 1920 px.
            final int height = Math.max(getResources().getDisplayMetrics().heightPixels,
                    getResources().getDimensionPixelSize(R.dimen.layout_min_height_nav) +
                            getResources().getDimensionPixelSize(R.dimen.layout_height_family_photo));

            if (sBackgroundDrawable != null && fileName.equals(sBackgroundFileName)) {
                // Top-right gravity makes the bitmap draw at its own size anchored to that corner,
                // so any overflow is cut from the left and bottom instead of being stretched.
                sBackgroundDrawable.setGravity(Gravity.RIGHT | Gravity.TOP);
                View backgroundView = getCoziActivity().findViewById(R.id.menu_container);
                ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
                params.height = height;
                backgroundView.setBackgroundDrawable(sBackgroundDrawable);
                backgroundView.setLayoutParams(params);
            } else {
                // A different file replaces the cached one: the cache is cleared, with a plain
                // color meanwhile. The old bitmap is not recycled, since other screens may still
                // be drawing it.
                if (sBackgroundDrawable != null) {
                    getCoziActivity().findViewById(R.id.menu_container).setBackgroundColor(config.getNavBackgroundColor());
                    sBackgroundDrawable = null;
                    sBackgroundFileName = null;
                }

                getBitmapDrawable(
                        config.getNavBackgroundFileName(),
                        new ApplyBitmapDrawable() {
                            @Override
                            public void applyBitmapDrawable(BitmapDrawable drawable) {
                                // The name stored is the one captured when the load began, which
                                // keys the cache for the next call.
                                sBackgroundDrawable = drawable;
                                sBackgroundFileName = fileName;
                                if (getCoziActivity() != null) {
                                    drawable.setGravity(Gravity.RIGHT | Gravity.TOP);
                                    View backgroundView = getCoziActivity().findViewById(R.id.menu_container);
                                    if (backgroundView != null) {
                                        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
                                        params.height = height;
                                        backgroundView.setBackgroundDrawable(sBackgroundDrawable);
                                        backgroundView.setLayoutParams(params);
                                    }
                                }
                            }
                        });
            }
        } else {
            getCoziActivity().findViewById(R.id.left_drawer).setBackgroundColor(config.getNavBackgroundColor());
            getCoziActivity().findViewById(R.id.menu_container).setBackgroundColor(config.getNavBackgroundColor());
        }
    }

    /**
     * Without a hotspot link the view keeps its current visibility; with one, a click opens the
     * link through the same route as marketing links, respecting its in-app flag.
     */
    private void setupHotspot() {
        if (mHotspotLink != null) {
            View hotspotView = getActivity().findViewById(R.id.takeoverHotspot);
            hotspotView.setVisibility(View.VISIBLE);
            hotspotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    onMarketingLinkClick(mHotspotLink);
                }
            });
        }
    }
}
