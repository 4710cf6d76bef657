/*
 * Shows and edits household settings in one of two modes chosen by an intent extra: the full
 * settings screen, or a shorter household setup step whose confirm button reads Next. onCreate
 * builds the views, then displayActivity either waits for the household (a provider refresh plus
 * the window shade, picked up later by dataUpdated) or loads a working copy into mHousehold, from
 * the saved-state bundle or from HouseholdProvider. Edits to name, postal code, time zone, photo,
 * members and device notifications change that copy or set flags, which drive updateConfirmState
 * and the analytics sent on exit. buttonDone, also reached through Back, passes the copy to
 * HouseholdProvider.updateHousehold and finishes. The photo uploader's broadcast receiver is
 * registered only between onResume and onPause.
 */
package com.cyrazo.androidfree.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.CoziActivity;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.calendar.google.GoogleImport;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.model.Photo;
import com.cyrazo.androidfree.model.Subscription;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AlertUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.EditDialog;
import com.cyrazo.androidfree.widget.EditTextDialog;
import com.cyrazo.androidfree.widget.EditTimezoneDialog;
import com.cyrazo.androidfree.widget.PhotoUploader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsMain extends CoziBaseActivity implements EditDialog.OnCloseEditListener, View.OnClickListener, PhotoUploader.PhotoUploadComplete {

    private static final String LOG_TAG = "SettingsMain";
    /**
     * Bundle keys written in onSaveInstanceState and read back in setupData, so unsaved edits and
     * change flags survive re-creation.
     */
    private static final String KEY_HOUSEHOLD_DATA = "household";
    private static final String KEY_DEVICE_SETTINGS_UPDATED = "deviceSettingsUpdated";
    private static final String KEY_TIME_ZONE_UPDATED = "timeZoneUpdated";
    private static final String KEY_POSTAL_CODE_UPDATED = "postalCodeUpdated";
    private static final String KEY_HOUSEHOLD_MEMBERS_ADDED = "householdMembersAdded";
    /**
     * Context menu item ids, matched against the selected item in onContextItemSelected.
     */
    private static final int GALLERY_PHOTO = 1;
    private static final int CAMERA_PHOTO = 2;
    private static final int REMOVE_PHOTO = 3;

    /**
     * Tags placed on the add-adult and add-member rows; onClick sends the tag as the memberId
     * extra, so the edit screen receives one of these strings instead of a member id.
     */
    static final String KEY_NEW_ADULT = "newAdult";
    static final String KEY_NEW_OTHER = "newOther";

    /**
     * Dialog ids built in onCreateDialog and shown through doDialogShow.
     */
    private static final int DIALOG_PHOTO_UPLOAD_FAILED = 201;
    private static final int DIALOG_LEARN_MORE = 203;
    private static final int DIALOG_ENTER_POSTAL_CODE = 204;

    /**
     * Working copy of the household that all edits on this screen change; it stays null until the
     * provider has a household, and buttonDone hands it to the provider.
     */
    private Household mHousehold;

    private EditPostalCodeDialog mNamePostal;
    private PhotoUploader mPhotoUploader;
    private ScrollView mScrollView;

    /**
     * Shared index into mTimezoneIds and mTimezoneLabels; it stays 0 when the household's zone id
     * is not in the array, so the first label is shown.
     */
    private int mTimezoneIndex = 0;
    private String[] mTimezoneLabels;
    private String[] mTimezoneIds;
    private EditTimezoneDialog mTimezoneDialog;

    /**
     * True unless the launching intent carries EXTRA_FULL_SETTINGS set to false; it picks the
     * layout, the action bar type and which sections are visible.
     */
    private boolean mIsFullSettings = true;
    /**
     * Change flags reported in analytics by buttonDone; mDeviceSettingsUpdated also enables the
     * confirm button.
     */
    private boolean mDeviceSettingsUpdated = false;
    private boolean mTimeZoneUpdated = false;
    private boolean mPostalCodeUpdated = false;
    /**
     * Counts only net growth seen after each member edit; removals never lower it.
     */
    private int mHouseholdMembersAdded = 0;
    private boolean mUploaderRegistered = false;
    static final String EXTRA_FULL_SETTINGS = "fullSettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // was this a partial or full setting
        if(getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_FULL_SETTINGS))
            mIsFullSettings = getIntent().getBooleanExtra(EXTRA_FULL_SETTINGS,true);
        // The mode must be known before setupViews, because it picks the layout, and the views
        // must exist before displayActivity looks them up by id.
        setupViews();

        if(mIsFullSettings) {
            setupActionBar(R.drawable.nav_settings, ActionBarManager.ActionBarType.DONE);
        } else {
            setupActionBar(R.drawable.nav_settings, ActionBarManager.ActionBarType.TITLE_ONLY);
        }

        displayActivity(savedInstanceState);
    }

    /**
     * With no household cached, asks the provider to refresh and covers the screen with the window
     * shade; dataUpdated later calls this again with a null bundle, so saved state is not restored
     * on that path.
     */
    private void displayActivity(Bundle savedInstanceState) {
        Household household = HouseholdProvider.getInstance(this).getHousehold();
        if(household == null) {
            HouseholdProvider.getInstance(this).refresh();
            setWindowShade(true);
        } else {
            setWindowShade(false);
            // setupData must run first, since it assigns mHousehold, which updateConfirmState and
            // setUpMembers both read.
            setupData(savedInstanceState);
            updateConfirmState();
            setUpMembers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The return values are discarded here; setupSubscriptionStatus below reads
        // getGoldSubscription again in full mode.
        SubscriptionProvider subProvider = SubscriptionProvider.getInstance(this);
        subProvider.getSubscriptionOffering();
        subProvider.getGoldSubscription();

        // mPhotoUploader is created only by setUpFullSettings, so it is null in setup mode and
        // while the household is still loading, and no receiver is registered then.
        if(mPhotoUploader != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cyrazo.androidfree.actions.PHOTO_UPLOADED");
            filter.addAction("com.cyrazo.androidfree.actions.PHOTO_UPLOAD_ERROR");

            registerReceiver(mPhotoUploader, filter);
            mUploaderRegistered = true;
            mPhotoUploader.checkForUploadComplete();
        }
        if(mIsFullSettings) {
            setupSubscriptionStatus();
        }
    }

    @Override
    public void onPause() {
        // Guarded by the registration flag set in onResume, so unregister never runs without a
        // matching register.
        if(mUploaderRegistered) {
            unregisterReceiver(mPhotoUploader);
            mUploaderRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // The household is stored as JSON so setupData can rebuild the edited copy instead of
        // reloading the provider's version and losing edits.
        if(mHousehold != null) icicle.putString(KEY_HOUSEHOLD_DATA, mHousehold.getJSONString());
        if(mPhotoUploader != null) mPhotoUploader.onSaveInstanceState(icicle);
        icicle.putBoolean(KEY_DEVICE_SETTINGS_UPDATED, mDeviceSettingsUpdated);
        icicle.putBoolean(KEY_TIME_ZONE_UPDATED, mTimeZoneUpdated);
        icicle.putBoolean(KEY_POSTAL_CODE_UPDATED, mPostalCodeUpdated);
        icicle.putInt(KEY_HOUSEHOLD_MEMBERS_ADDED, mHouseholdMembersAdded);
    }

    /**
     * Setup mode adds the done toolbar layout and relabels its confirm button as Next.
     */
    private void setupViews() {
        if(mIsFullSettings)
            setContentView(R.layout.settings_main, R.layout.settings_main_content);
        else
            setContentView(R.layout.settings_main, R.layout.settings_main_content,R.layout.done_toolbar);
        if(!mIsFullSettings)
        {
            Button confirmButton = (Button)findViewById(R.id.confirm);
            confirmButton.setText(R.string.button_next);
        }
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        TextView tv = (TextView) findViewById(R.id.version_code);
        // Shown as the version when the package lookup throws.
        String appVersion = "X.X";

        try{
            PackageInfo pinfo;
            pinfo = getPackageManager().getPackageInfo("com.cyrazo.androidfree", 0);
            appVersion = pinfo.versionName;
        } catch (Exception e) {
            LogUtils.e(this, LOG_TAG, "problem retrieving package info", e);
        }

        // The version label ends with the services override preference in parentheses when it is
        // set, otherwise with the service description string.
        String servicesOverride = PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE,"");
        if (StringUtils.isNullOrEmpty(servicesOverride)) {
            tv.setText(getResources().getString(R.string.label_version) + " " + appVersion + " (" + getResources().getString(R.string.service_description) + ")");
        } else {
            tv.setText(getResources().getString(R.string.label_version) + " " + appVersion + " (" + servicesOverride + ")");
        }
        // A long press on the version text opens DebuggingTools; returning true consumes the
        // press.
        tv.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                onDebuggingToolsClick(v);
                return true;
            }
        });
        setupTitleBar();
        setupWindowShade();
    }

    private void onDebuggingToolsClick(View v) {
        Intent i = new Intent(this, DebuggingTools.class);
        this.startActivity(i);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Gallery is always offered; the camera entry appears only when the package manager
        // reports a camera feature.
        menu.add(0, GALLERY_PHOTO, 0, R.string.menu_gallery_photo);

        PackageManager pm = getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            menu.add(0, CAMERA_PHOTO, 0, R.string.menu_camera_photo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem mi) {
        boolean result = true;

        switch(mi.getItemId()) {
        case GALLERY_PHOTO:
            mPhotoUploader.doGalleryAction();
            break;
        case CAMERA_PHOTO:
            mPhotoUploader.doCameraAction();
            break;
        case REMOVE_PHOTO:
            // Besides the uploader's removal, the photo is cleared on the working copy so the
            // change goes out with updateHousehold, then the confirm state is rechecked.
            mPhotoUploader.doRemovePhoto();
            // Remove the photo from the household object
            mHousehold.setPhoto(null);
            updateConfirmState();
            break;
        default:
            result = super.onContextItemSelected(mi);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            // Maps the request code back to the activity enum; only RESULT_OK results are handled
            // at all.
            CoziActivity coziActivity = CoziActivity.getCoziActivity(requestCode);
            switch (coziActivity) {
            case ACTIVITY_CAPTURE_IMAGE:
            case ACTIVITY_PHOTO_PICKED_WITH_DATA:
                mPhotoUploader.doOnActivityResult(requestCode, data);
                break;
            case ACTIVITY_EDIT_MEMBER:
                // The member edit screen's outcome is read from the provider's household, and only
                // the adults and others lists are copied into the working copy, so unsaved name,
                // postal code and photo edits stay. Example: old count 3, new count 5 adds 2 to
                // mHouseholdMembersAdded; going from 5 to 4 adds nothing.
                Household h = HouseholdProvider.getInstance(this).getHousehold();
                int newCount = h.getHouseholdMemberCount();
                int oldCount = mHousehold.getHouseholdMemberCount();
                if (newCount > oldCount) mHouseholdMembersAdded += newCount - oldCount;
                mHousehold.clearAdults();
                List<HouseholdMember> adults = h.getAdults();
                for (HouseholdMember adult : adults) mHousehold.addAdult(adult);
                mHousehold.clearOthers();
                List<HouseholdMember> others = h.getOthers();
                for(HouseholdMember other : others) mHousehold.addOther(other);
                setUpMembers();
                break;
            case ACTIVITY_UPDATE_DEVICE_SETTINGS:
                mDeviceSettingsUpdated = true;
            }

            // Runs for every OK result, including request codes no case matches.
            updateConfirmState();
        }
    }

    public void buttonActionBarDone(View v) { buttonDone(v); }

    /**
     * Both modes send analytics, push the working copy to the provider, set RESULT_OK and finish.
     * Setup mode then opens GoogleImport when Play services report SUCCESS and the configuration
     * allows the feature; finish only schedules the close, so the following startActivity still
     * runs.
     */
    public void buttonDone(View v) {
        if(mIsFullSettings)
        {
            AnalyticsUtils.trackEvent(this, "Settings Saved", new String[] {"Change Postal Code","Change Time Zone", "Members Added"},
                    new String[] {String.valueOf(mPostalCodeUpdated), String.valueOf(mTimeZoneUpdated), String.valueOf(mHouseholdMembersAdded)});
            HouseholdProvider.getInstance(this).updateHousehold(mHousehold);
            setResult(Activity.RESULT_OK);
            this.finish();
        }
        else
        {
            AnalyticsUtils.trackEvent(this, "Sign Up Household Info", new String[] {"Members Added"}, new String[] {String.valueOf(mHouseholdMembersAdded)});

            HouseholdProvider.getInstance(this).updateHousehold(mHousehold);
            setResult(Activity.RESULT_OK);
            this.finish();
            if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(this);
                if(ccp.canAccessFeature(ClientConfiguration.Feature.GoogleImport)) {
                    Intent i = new Intent(this, GoogleImport.class);
                    i.putExtra("key_analytics_context", "Sign Up");
                    startActivity(i);
                }
            }

        }

    }

    public void onLearnMoreClick(View v) {
        doDialogShow(DIALOG_LEARN_MORE);
        AnalyticsUtils.trackEvent(this, "Time Zone Learn More Click");
    }

    /**
     * Back saves exactly like Done, so this screen has no path that discards edits; the null view
     * is unused by buttonDone.
     */
    @Override
    public void onBackPressed() {
        buttonDone(null);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
        // Yes retries the upload through the uploader, while Cancel reports the failure to it.
        case DIALOG_PHOTO_UPLOAD_FAILED:
            CoziAlertDialog photoFailedDialog = new CoziAlertDialog(this, true, false);
            photoFailedDialog.setTitle(R.string.message_error_photo_upload);
            photoFailedDialog.setMessage(R.string.message_try_again);
            photoFailedDialog.setOkButtonText(R.string.button_yes);
            photoFailedDialog.setCancelButtonText(R.string.button_cancel);
            photoFailedDialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
                @Override
                public void onButtonClick() {
                    mPhotoUploader.doPhotoUpload();
                }
            });
            photoFailedDialog.setCancelHandler(new CoziAlertDialog.AlertButtonHandler() {
                @Override
                public void onButtonClick() {
                    mPhotoUploader.photoUploadFailed();
                }
            });
            dialog = photoFailedDialog;
            break;
        case DIALOG_LEARN_MORE:
            CoziAlertDialog dialogLearnMore = new CoziAlertDialog(this, false);
            dialogLearnMore.setTitle(R.string.message_time_zone_learn_more_title);
            dialogLearnMore.setMessage(R.string.message_time_zone_learn_more_message);
            dialogLearnMore.setOkButtonText(R.string.button_ok);
            dialog = dialogLearnMore;
            break;
        case DIALOG_ENTER_POSTAL_CODE:
            CoziAlertDialog dialogEnterPostal = new CoziAlertDialog(this, false);
            dialogEnterPostal.setTitle(R.string.message_incorrect_postal_code);
            dialogEnterPostal.setOkButtonText(R.string.button_ok);
            dialog = dialogEnterPostal;
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;

    }


    /**
     * Rebuilds both member containers from mHousehold on each call, clearing them first so
     * repeated calls do not stack rows. An add-adult row is appended while there are fewer than 2
     * adults and an add-member row while there are fewer than 10 others. Example: 1 adult shows
     * that adult plus the add row, 2 adults show no add row.
     */
    private void setUpMembers() {
        List<HouseholdMember> adults = mHousehold.getAdults();

        ViewGroup container = (ViewGroup) findViewById(R.id.household_adults);
        container.removeAllViews();

        if (adults != null && adults.size() > 0) {
            ActivityUtils.addAttendeeDisplay(
                    this,
                    adults,
                    null,
                    getResources().getColor(R.color.cozi_dark_gray_text_v2),
                    container,
                    R.layout.settings_member,
                    this,
                    true);
            // In setup mode focus goes to the view at index 1 of the adults container.
            if(!mIsFullSettings)
                container.getChildAt(1).requestFocus();
        }

        if (adults == null || adults.size() < 2) {
            View text;
            // The separator is attached straight to the container, while the row is inflated
            // unattached so its icon, text, listener and tag can be set before addView.
            getLayoutInflater().inflate(R.layout.form_separator, container);
            View layout = getLayoutInflater().inflate(R.layout.settings_member, container, false);
            ((FrameLayout) layout.findViewById(R.id.icon)).setVisibility(View.GONE);
            ((TextView) (text = layout.findViewById(R.id.name))).setText(R.string.label_add_adult);
            ((TextView) (text = layout.findViewById(R.id.name))).setContentDescription(getResources().getString(R.string.cdesc_settings_new_adult_2));

            container.addView(layout);
            View button = layout.findViewById(R.id.member_button);
            button.setOnClickListener(this);
            button.setTag(KEY_NEW_ADULT);
        }

        List<HouseholdMember> others = mHousehold.getOthers();

        container = (ViewGroup) findViewById(R.id.household_others);
        container.removeAllViews();

        if (others != null && others.size() > 0) {
            ActivityUtils.addAttendeeDisplay(
                    this,
                    others,
                    null,
                    getResources().getColor(R.color.cozi_dark_gray_text_v2),
                    container,
                    R.layout.settings_member,
                    this,
                    true);
        }

        if (others == null || others.size() < 10) {
            View text;
            getLayoutInflater().inflate(R.layout.form_separator, container);
            View layout = getLayoutInflater().inflate(R.layout.settings_member, container, false);
            ((FrameLayout) layout.findViewById(R.id.icon)).setVisibility(View.GONE);
            ((TextView) (text = layout.findViewById(R.id.name))).setText(R.string.label_add_family_member);
            ((TextView) (text = layout.findViewById(R.id.name))).setContentDescription(getResources().getString(R.string.cdesc_settings_new_household_member));

            container.addView(layout);
            View button = layout.findViewById(R.id.member_button);
            button.setOnClickListener(this);
            button.setTag(KEY_NEW_OTHER);
        }
    }

    private void setUpFullSettings(Bundle icicle) {
        // The uploader gets the saved bundle so an upload survives re-creation, plus the
        // household's current photo.
        mPhotoUploader = new PhotoUploader(this, icicle, mHousehold.getPhoto());
        Resources resources = getResources();
        // Time zone
        {
            mTimezoneIds = resources.getStringArray(R.array.time_zone_ids);
            mTimezoneLabels = resources.getStringArray(R.array.time_zone_labels);

            String timeZoneId = mHousehold.getTimeZone();
            // Linear search for the household's zone id; with no match the index keeps its earlier
            // value.
            for(int i = 0; i < mTimezoneIds.length; i++) {
                if(mTimezoneIds[i].equals(timeZoneId)) {
                    mTimezoneIndex = i;
                    break;
                }
            }

            TextView timeZoneText = (TextView)this.findViewById(R.id.view_time_zone);
            timeZoneText.setText(mTimezoneLabels[mTimezoneIndex]);
        }
        // Hide Google import when the device or configuration doesn't support it
        ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(this);
        // The Google import title and button stay visible only when Play services report SUCCESS
        // and the configuration allows the GoogleImport feature; each view is null-checked.
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS
                || !ccp.canAccessFeature(ClientConfiguration.Feature.GoogleImport)) {
            View googleImportTitle = findViewById(R.id.calendar_settings_title);
            if(googleImportTitle != null)
                googleImportTitle.setVisibility(View.GONE);
            View googleImportBtn = findViewById(R.id.google_import);
            if(googleImportBtn != null)
                googleImportBtn.setVisibility(View.GONE);
        }
        setActionBarTitle(getString(R.string.header_settings), false);
        // Must run after setupPostalCodeDialog in setupData, since each dialog takes
        // mDialogs.size() as its position when it is built.
        setupTimeZoneDialog();

        // Privacy and Terms
        {
            // Terms (privacy policy and terms of use)
            TextView tv = (TextView)this.findViewById(R.id.view_terms);
            // LinkMovementMethod is needed for the ClickableSpans below to receive taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // Builds the privacy label, a " | " separator and the terms label, each label fully
            // covered by a span that opens its page in CoziWebView.
            SpannableStringBuilder text = new SpannableStringBuilder();

            ClickableSpan privacyPolicy = new ClickableSpan()
            {
                public void onClick(View widget)
                {
                    CoziWebView.showWebView(SettingsMain.this, "http://www.family-organizer.example/privacy-policy.htm", getResources().getString(R.string.header_privacy));
                }
            };
            SpannableString toAppend = new SpannableString(resources.getString(R.string.header_privacy));
            toAppend.setSpan(privacyPolicy, 0, toAppend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(toAppend);

            text.append(" | ");

            ClickableSpan termsOfUse = new ClickableSpan()
            {
                public void onClick(View widget)
                {
                    CoziWebView.showWebView(SettingsMain.this, "http://www.family-organizer.example/terms-of-use.htm", getResources().getString(R.string.header_terms));
                }
            };

            toAppend = new SpannableString(resources.getString(R.string.header_terms));
            toAppend.setSpan(termsOfUse, 0, toAppend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(toAppend);

            tv.setText(text);
        }

        // So initial focus doesn't fall on name
        this.findViewById(R.id.photo_wrapper).requestFocus();
    }

    /**
     * Fills the subscription block with the premium status text that CobrandProvider derives from
     * the gold subscription.
     */
    private void setupSubscriptionStatus() {
        SubscriptionProvider sp = SubscriptionProvider.getInstance(this);
        Subscription sub = sp.getGoldSubscription();
        CobrandProvider cobrandProvider = CobrandProvider.getInstance(this);

        ActivityUtils.setupSubscriptionInformationBlock(this, R.id.subscription_status, R.id.label_subscription_status, R.id.view_subscription_status,
                cobrandProvider .getPremiumStatusText(sub), null);
    }

    /**
     * Restores the working copy and change flags from the bundle when it holds household JSON,
     * otherwise takes the provider's household. It then sets visibility per mode, fills the name
     * and postal fields and builds the edit dialogs, adding the full-mode parts last.
     */
    private void setupData(Bundle icicle) {
        // retrieves household object from the provider or from bundle
        if(icicle != null && icicle.getString(KEY_HOUSEHOLD_DATA) != null) {  // if we are re-creating a previous state
            String jsonString = icicle.getString(KEY_HOUSEHOLD_DATA);
            mHousehold = new Household(jsonString);
            mDeviceSettingsUpdated = icicle.getBoolean(KEY_DEVICE_SETTINGS_UPDATED);
            mTimeZoneUpdated = icicle.getBoolean(KEY_TIME_ZONE_UPDATED);
            mPostalCodeUpdated = icicle.getBoolean(KEY_POSTAL_CODE_UPDATED);
            mHouseholdMembersAdded = icicle.getInt(KEY_HOUSEHOLD_MEMBERS_ADDED);
        } else {
            mHousehold = HouseholdProvider.getInstance(this).getHousehold();
        }

        // Hide components for whichever mode we are in
        int fullV1 = View.VISIBLE;
        int fullV2 = View.GONE;

        if(!mIsFullSettings)
        {
            fullV1 = View.GONE;
            fullV2 = View.VISIBLE;
        }
        ViewGroup parent = (ViewGroup)findViewById(R.id.full_settings);
        if(mIsFullSettings)
        {
            for(int i = 0; i < parent.getChildCount();i++)
            {
                View child = parent.getChildAt(i);
                child.setVisibility(fullV1);
            }
        }

        findViewById(R.id.full_settings_2).setVisibility(fullV1);
        findViewById(R.id.setup_household).setVisibility(fullV2);

        findViewById(R.id.account_settings_explanation).setVisibility(fullV2);


        // Fill in shared members
        {

            TextView tv = (TextView) findViewById(R.id.view_name);
            tv.setText(mHousehold.getHouseholdName());

            tv = (TextView) findViewById(R.id.view_postal);
            tv.setText(mHousehold.getPostalCode());

        }

        // mDialogs comes from the base class and is created here if needed, because both dialog
        // setup methods add to it.
        if(mDialogs == null)
            mDialogs = new ArrayList<>();

        setupPostalCodeDialog();

        if(mIsFullSettings) {
            setUpFullSettings(icicle);
        }
        else {
            setActionBarTitle(getString(R.string.header_setup_household), false);
        }
    }

    private void setupPostalCodeDialog() {
        // The position is the dialog's index in mDialogs. Setter order matters: index 0 writes the
        // household name and index 1 the postal code, matching the setText calls below and the
        // mEdits.get(1) lookup in validate.
        mNamePostal = new EditPostalCodeDialog(
                this,
                mDialogs.size(),
                R.layout.settings_name_postal,
                mScrollView,
                (RelativeLayout) findViewById(R.id.name_postal_time),
                new Model.TextFieldSetter[] {new SetHouseholdNameSetter(),new SetPostalCodeSetter() });
        mNamePostal.setText(0, mHousehold.getHouseholdName());
        mNamePostal.setText(1, mHousehold.getPostalCode());
        mDialogs.add(mNamePostal);
    }

    private void setupTimeZoneDialog() { 
        mTimezoneDialog = new EditTimezoneDialog(
                this,
                mDialogs.size(),
                mScrollView,
                (RelativeLayout) findViewById(R.id.name_time_zone),
                mHousehold
        );


        mDialogs.add(mTimezoneDialog);
    }

    /**
     * A null photo means the upload failed, which shows the retry dialog; otherwise the photo is
     * set on the working copy.
     */
    public void photoUploadComplete(Photo photo) {
        if(photo != null) {
            mHousehold.setPhoto(photo);
            updateConfirmState();
        } else {
            doDialogShow(DIALOG_PHOTO_UPLOAD_FAILED);
        }
    }

    /**
     * The view tag must be a String; it is passed as the memberId extra, and the result comes back
     * through onActivityResult under ACTIVITY_EDIT_MEMBER.
     */
    public void onClick(View v) {
        String id = (String) v.getTag();
        Intent i = new Intent(this, SettingsEditMember.class);
        i.putExtra("memberId", id);
        startActivityForResult(i, CoziActivity.ACTIVITY_EDIT_MEMBER.getId());
        LogUtils.d(LOG_TAG, "CLICKED: " + id);
    }

    /**
     * Text field setters used by the name and postal dialog to write accepted text into the
     * working copy.
     */
    private class SetHouseholdNameSetter implements Model.TextFieldSetter {
        public void setData(String newData) {
            mHousehold.setHouseholdName(newData);
        }
    }

    private class SetPostalCodeSetter implements Model.TextFieldSetter {
        public void setData(String newData) {
            mHousehold.setPostalCode(newData);
        }
    }

    /**
     * Scrolls the settings list back to the top when an edit dialog closes.
     */
    public void onClose() {
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return new ResourceState.CoziDataType[] {
                ResourceState.CoziDataType.HOUSEHOLD
        };
    }

    /**
     * Acts only while mHousehold is still null, so this loads the first household, and later
     * household updates do not overwrite edits in progress; displayActivity reloads it through
     * setupData anyway.
     */
    @Override
    public void dataUpdated() {
        if(mHousehold == null) {
            mHousehold = HouseholdProvider.getInstance(this).getHousehold();
            displayActivity(null);
        }
    }

    /**
     * Reports only the first failed household update; the dialog id is chosen by comparing that
     * failure's title with the duplicate email title string.
     */
    @Override
    public void checkForErrors() {
        HouseholdProvider hp = com.cyrazo.androidfree.data.HouseholdProvider.getInstance(getApplicationContext());
        mUpdateErrors = hp.getFailedHouseholdUpdates();
        if(mUpdateErrors != null && mUpdateErrors.size() > 0) {
            AlertUtils.updateUpdateErrorMessaging(this, mUpdateErrors.get(0), mHousehold);
            if(getString(R.string.message_email_duplicate_title).equals(mUpdateErrors.get(0).getDialogTitle()))
                doDialogShow(108);
            else
                doDialogShow(101);

        }
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // Clears the provider's failures once the error dialog is dismissed, so checkForErrors
        // stops showing them.
        HouseholdProvider hp = com.cyrazo.androidfree.data.HouseholdProvider.getInstance(getApplicationContext());
        hp.clearFailedHouseholdUpdates();
    }

    /**
     * Records which edit dialog closed for the analytics flags, then rechecks the confirm button.
     */
    public void onCloseEdit(EditDialog dialog) {
        if(dialog == mNamePostal)
            mPostalCodeUpdated = true;
        else if(dialog == mTimezoneDialog)
            mTimeZoneUpdated = true;
        updateConfirmState();
    }

    /**
     * In setup mode the confirm button is always enabled. In full mode it is enabled only when a
     * field changed or device settings were updated, and no photo upload is running. Example: no
     * field change, device settings updated, no upload gives enabled; the same with an upload
     * running gives disabled.
     */
    public void updateConfirmState() {
        View view = this.findViewById(R.id.confirm);

        if(view != null) {
            if(!mIsFullSettings) {
                view.setEnabled(true);
            }
            else {
                view.setEnabled((!(fieldChanged() || mDeviceSettingsUpdated)
                                || (mPhotoUploader != null && mPhotoUploader.isPhotoUploading()))
                        ? false : true);
            }
        }
    }

    private boolean fieldChanged() {
        return mHousehold.fieldChanged();
    }

    /**
     * Postal dialog that rejects a non-empty postal code failing ActivityUtils.validPostalCode and
     * shows the incorrect postal code dialog; a blank postal code passes. It is static, so it
     * reaches the activity through getActivity.
     */
    private static class EditPostalCodeDialog extends EditTextDialog {
        public EditPostalCodeDialog(Activity context, int position,
                                    int layoutId, ScrollView scrollView,
                                    ViewGroup displayViews,
                                    Model.TextFieldSetter[] textFieldSetters) {
            super(context, position, layoutId, scrollView, displayViews,
                    textFieldSetters);
        }

        @Override
        protected boolean validate() {
            String postal = mEdits.get(1).getText().toString().trim();
            boolean result = true;

            if(!StringUtils.isNullOrEmpty(postal)) {
                result = ActivityUtils.validPostalCode(postal);
                if(!result) {
                    getActivity().doDialogShow(DIALOG_ENTER_POSTAL_CODE);
                }
            }
            return result;
        }
    }

    @Override
    protected int[] getButtonsToCobrand() {
        // The confirm and sign out buttons get cobrand styling from the base class.
        return new int[] {
                R.id.confirm,
                R.id.sign_out
        };
    }

    @Override
    public void setupCobrand() {
        super.setupCobrand();

        ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(this);
        String trademark = ccp.getCobrandTrandmarkText();
        // The trademark text is shown only when it is non-empty and the layout has the view.
        if(!StringUtils.isNullOrEmpty(trademark)) {
            TextView tv = (TextView) findViewById(R.id.cobrand_tradmark);
            if(tv != null) {
                tv.setText(trademark);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void buttonGoogleImport(View v) {
        Intent i = new Intent(this, GoogleImport.class);
        i.putExtra("key_analytics_context", "Settings");
        startActivity(i);
    }

    public void buttonSetNotifications(View v) {    	
        setNotifications();
    }

    /**
     * The request code makes onActivityResult set mDeviceSettingsUpdated when this screen returns
     * RESULT_OK.
     */
    private void setNotifications() {
        Intent i = new Intent(SettingsMain.this, SettingsEditDeviceNotifications.class);
        AnalyticsUtils.trackEventWithCreationContext(this, "ODN View", "Settings", null);
        startActivityForResult(i, CoziActivity.ACTIVITY_UPDATE_DEVICE_SETTINGS.getId());
    }
}
