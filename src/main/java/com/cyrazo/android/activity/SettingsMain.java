/*
 * Shows and edits the household's settings, either as the full settings screen or as a shorter
 * household step during sign-up, chosen by a boolean intent extra. onCreate builds the views, then
 * displayActivity either asks the household provider to refresh and shows a shade, or copies the
 * household into mHousehold and sets up the visible sections, the edit dialogs and the member
 * rows. Edits from the inline dialogs, the member editor, the photo uploader and device settings
 * all land in mHousehold or in change flags. buttonDone, also reached by Back, hands mHousehold to
 * the provider, reports the flags to analytics and finishes. The flags, the member-added count and
 * the edited household survive through the saved instance state.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.CoziActivity;
import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.calendar.google.GoogleImport;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.CobrandProvider;
import com.cyrazo.android.data.HouseholdProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.old.Household;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Photo;
import com.cyrazo.data.model.Subscription;
import com.cyrazo.data.model.UploadedPhoto;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.AlertUtils;
import com.cyrazo.android.util.AnalyticsUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.android.widget.EditDialog;
import com.cyrazo.android.widget.EditTextDialog;
import com.cyrazo.android.widget.EditTimezoneDialog;
import com.cyrazo.android.widget.PhotoUploader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives dialog close events, member row clicks and photo upload results for the whole screen.
 * It also supplies the Done action for the action bar.
 */
public class SettingsMain extends CoziBaseActivity implements EditDialog.OnCloseEditListener, View.OnClickListener, PhotoUploader.PhotoUploadComplete, ActionBarDoneActivity {
    
    private static final String LOG_TAG = "SettingsMain";

    /**
     * Read in onCreate only when present. A missing extra leaves full settings mode on, because
     * the field defaults to true.
     */
    static final String EXTRA_FULL_SETTINGS = "fullSettings";

    /**
     * Saved instance state keys. Each one is written in onSaveInstanceState and read back in
     * setupData.
     */
    private static final String KEY_HOUSEHOLD_DATA = "household";
    private static final String KEY_DEVICE_SETTINGS_UPDATED = "deviceSettingsUpdated";
    private static final String KEY_TIME_ZONE_UPDATED = "timeZoneUpdated";
    private static final String KEY_POSTAL_CODE_UPDATED = "postalCodeUpdated";
    private static final String KEY_HOUSEHOLD_MEMBERS_ADDED= "householdMembersAdded";

    /**
     * Tags for the "add" rows. onClick sends the tag unchanged as the memberId extra to the member
     * editor.
     */
    static final String KEY_NEW_ADULT = "newAdult";
    static final String KEY_NEW_OTHER = "newOther";

    /**
     * Ids handled in onCreateDialog. The postal code id is also shown from the static postal
     * dialog through its activity.
     */
    private static final int DIALOG_ENTER_POSTAL_CODE = 204;
    private static final int DIALOG_LEARN_MORE = 203;

    /**
     * Context menu item ids, offset from Menu.FIRST and handled in onContextItemSelected.
     */
    private static final int GALLERY_PHOTO = Menu.FIRST;
    private static final int CAMERA_PHOTO = Menu.FIRST + 1;
    private static final int REMOVE_PHOTO = Menu.FIRST + 2;

    /**
     * Parallel resource arrays: the label at a given index belongs to the id at the same index.
     * mTimezoneIndex stays 0 when the household's zone id is not in the list, so the first label
     * is shown.
     */
    private String[] mTimezoneIds;
    private String[] mTimezoneLabels;
    private int mTimezoneIndex = 0;

    private ScrollView mScrollView;

    /**
     * Working copy that collects every edit. The provider only receives it in buttonDone.
     */
    private Household mHousehold;

    private boolean mIsFullSettings = true;

    private boolean mDeviceSettingsUpdated = false;
    private boolean mTimeZoneUpdated = false;
    private boolean mPostalCodeUpdated = false;
    /**
     * Counts only net growth in members seen after each return from the member editor; removals
     * never lower it.
     */
    private int mHouseholdMembersAdded= 0;

    /**
     * Created only in setUpFullSettings, so it stays null in sign-up mode. Every use in the
     * lifecycle methods checks for that.
     */
    private PhotoUploader mPhotoUploader;
    /**
     * Lets onPause unregister only a receiver that onResume actually registered.
     */
    private boolean mPhotoReceiverRegistered = false;
    private EditTimezoneDialog mTimezoneDialog;
    private EditPostalCodeDialog mNamePostal;

    @Override
    protected void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (getIntent().hasExtra(EXTRA_FULL_SETTINGS)) {
                mIsFullSettings  = getIntent().getBooleanExtra(EXTRA_FULL_SETTINGS, true);
            }
        }

        // The || short-circuits, so sign-up mode skips the authentication and account data check.
        // When the check fails in full mode, no views are built.
        if (!mIsFullSettings || ActivityUtils.verifyAuthenticationAndRequiredAccountData(this, RestCaller.REST_CALLER)) {
            setupViews();

            if (mIsFullSettings) {
                setupActionBar(ActionBarManager.ActionBarType.UP);
            } else {
                setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
            }

            displayActivity(savedState);
        }
    }

    private void displayActivity(Bundle savedState) {
        // With no household cached, a refresh is requested and the shade covers the screen.
        // dataUpdated later calls back in here once household data arrives.
        if (HouseholdProvider.getInstance(this).getHousehold() == null) {
        	HouseholdProvider.getInstance(this).refresh();
            setWindowShade(true);
        }
        else {
            setWindowShade(false);

            // Order matters here: setupData fills mHousehold and may create mPhotoUploader.
            // updateConfirmState and setUpMembers both read those.
            setupData(savedState);

            updateConfirmState();

            setUpMembers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both calls are made for their effect on the provider; the returned values are not used
        // here.
        SubscriptionProvider subProvider = SubscriptionProvider.getInstance(this);
        subProvider.getSubscriptionOffering();

        //Ensure that we have a subscription object if one exists
        subProvider.getGoldSubscription();

        if (mPhotoUploader != null) {
            // The uploader receives these two broadcast actions only between onResume and onPause.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cyrazo.android.actions.PHOTO_UPLOADED");
            intentFilter.addAction("com.cyrazo.android.actions.PHOTO_UPLOAD_ERROR");

            registerReceiver(mPhotoUploader, intentFilter);
            mPhotoReceiverRegistered = true;
            // Runs after registration, so a result that finished while no receiver was registered
            // is still handled.
            mPhotoUploader.checkForUploadComplete();
        }

        // make sure that the data that is displayed is up to date
        if (mIsFullSettings) {
            setupSubscriptionStatus();
        }
    }

    @Override
    public void onPause() {
        if (mPhotoUploader != null && mPhotoReceiverRegistered) {
            unregisterReceiver(mPhotoUploader);
            mPhotoReceiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stores the edited household as JSON so unsaved edits survive recreation. setupData
        // parses it back with Model.parseObject.
        if (mHousehold != null) {
            savedInstanceState.putString(KEY_HOUSEHOLD_DATA, mHousehold.getJSONString());
        }

        if (mPhotoUploader != null) {
            mPhotoUploader.doOnSaveInstanceState(savedInstanceState);
        }

        savedInstanceState.putBoolean(KEY_DEVICE_SETTINGS_UPDATED, mDeviceSettingsUpdated);
        savedInstanceState.putBoolean(KEY_TIME_ZONE_UPDATED, mTimeZoneUpdated);
        savedInstanceState.putBoolean(KEY_POSTAL_CODE_UPDATED, mPostalCodeUpdated);
        savedInstanceState.putInt(KEY_HOUSEHOLD_MEMBERS_ADDED, mHouseholdMembersAdded);
    }

    private void setupViews() {
        if (mIsFullSettings) {
            // Sign-up mode adds a third layout holding the done toolbar.
            setContentView(R.layout.settings_main, R.layout.settings_main_content);
        } else {
            setContentView(R.layout.settings_main, R.layout.settings_main_content, R.layout.done_toolbar);
        }

        if (!mIsFullSettings) {
            // In sign-up mode the confirm button advances the flow, so it is labelled Next.
            Button done = (Button) findViewById(R.id.confirm);
            done.setText(R.string.button_next);
        }

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        TextView lblVersionNumber = (TextView) findViewById(R.id.version_code);

        // The placeholder stays if the package lookup throws.
        String appVersion = "X.X";  //default
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            LogUtils.e(this, LOG_TAG, "problem retrieving package info", e);
        }

        // A non-empty services override replaces the service description in brackets, for example
        // "Version 3.1 (override value)".
        String servicesOverrideVal = PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE, "");
        if (StringUtils.isNullOrEmpty(servicesOverrideVal)) {
            lblVersionNumber.setText(getResources().getString(R.string.label_version)+ " " + appVersion + " ("+getResources().getString(R.string.service_description)+")");
        } else {
            lblVersionNumber.setText(getResources().getString(R.string.label_version)+ " " + appVersion + " ("+servicesOverrideVal+")");
        }
        // Long press on the version label opens the debugging tools. Returning true consumes the
        // press, so no normal click follows.
        lblVersionNumber.setOnLongClickListener(new View.OnLongClickListener() {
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
    	startActivity(new Intent(this, DebuggingTools.class));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, GALLERY_PHOTO, 0, R.string.menu_gallery_photo);
        // The camera option is only offered on devices that report a camera feature.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        	menu.add(0, CAMERA_PHOTO, 0, R.string.menu_camera_photo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
        case GALLERY_PHOTO:
            mPhotoUploader.doGalleryActionWithPermissionCheck();  
            break;
        case CAMERA_PHOTO:
            mPhotoUploader.doCameraActionWithPermissionCheck();
            break;
        // Clears the photo on the working household as well as in the uploader, so the removal is
        // saved with the rest in buttonDone.
        case REMOVE_PHOTO:
            mPhotoUploader.doRemovePhoto();
            mHousehold.setPhoto(null);
            updateConfirmState();
            break;
        default:
            retValue = super.onContextItemSelected(item);
        }

        return retValue;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results are forwarded so the uploader can continue a gallery or camera action
        // after the permission prompt.
        mPhotoUploader.doOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results are ignored entirely, including the confirm button refresh
        // below.
        if (resultCode == Activity.RESULT_OK) {
            CoziActivity coziActivity = CoziActivity.getCoziActivity(requestCode);

            switch (coziActivity) {          

            	// The member editor saves into the provider's household. The local copy is then
            	// brought in line with it, while keeping local edits to name, postal code and
            	// photo.
            	case ACTIVITY_EDIT_MEMBER: {
                    Household h = HouseholdProvider.getInstance(this).getHousehold();

                    // Check to see if any members were added...
                    int newCount = h.getHouseholdMemberCount();
                    int oldCount = mHousehold.getHouseholdMemberCount();
                    // Only growth is counted: 3 members before and 5 after adds 2, while 5 to 4
                    // adds nothing.
                    if (newCount > oldCount) {
                        mHouseholdMembersAdded += (newCount - oldCount);
                    }

                    // Update from the members
                    mHousehold.clearAdults();
                    List<HouseholdMember> adults = h.getAdults();
                    for (HouseholdMember a : adults) {
                        mHousehold.addAdult(a);
                    }
                    mHousehold.clearOthers();
                    List<HouseholdMember> others = h.getOthers();
                    for (HouseholdMember o : others) {
                        mHousehold.addOther(o);
                    }

                    setUpMembers();
                    break;
                }

                // Camera and gallery results both go to the uploader, which starts the upload.
                // photoUploadComplete receives its result.
                case ACTIVITY_CAPTURE_IMAGE:
                case ACTIVITY_PHOTO_PICKED_WITH_DATA:
                    mPhotoUploader.doOnActivityResult(requestCode, intent);
                    break;

                case ACTIVITY_UPDATE_DEVICE_SETTINGS:
                    mDeviceSettingsUpdated = true;
                    break;

                default:
                    break;
            }

            // Runs after any OK result, including codes that fall to the default case.
            updateConfirmState();
        }
    }

    @Override
    public void buttonActionBarDone(View view) {
        buttonDone(view);
    }

    public void buttonDone(View view) {
        if (mIsFullSettings) {
            // The three change values are sent as strings, for example "true", "false", "2".
            AnalyticsUtils.trackEvent(this, "Settings Saved",
                    new String[] {"Change Postal Code", "Change Time Zone", "Members Added"},
                    new String[] {String.valueOf(mPostalCodeUpdated), String.valueOf(mTimeZoneUpdated),
                    		String.valueOf(mHouseholdMembersAdded)});

            // Both branches push the whole working household to the provider before finishing.
            HouseholdProvider.getInstance(this).updateHousehold(mHousehold);
            setResult(RESULT_OK);
            finish();
        }
        else {
            AnalyticsUtils.trackEvent(this, "Sign Up Household Info",
                    new String[] {"Members Added"},
                    new String[] {String.valueOf(mHouseholdMembersAdded)});
        	HouseholdProvider.getInstance(this).updateHousehold(mHousehold);
            setResult(RESULT_OK);
            // finish only schedules the activity's end. The import screen started below still
            // opens, and it follows the sign-up step.
            finish();

            // Offer calendar import when Google Play services and the feature are available
            if ((GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) &&
            		ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.GoogleImport)) {
	            Intent intent = new Intent(this, GoogleImport.class);
	    		intent.putExtra("key_analytics_context", "Sign Up");
	    		startActivity(intent);
            }
        }
    }

    public void onLearnMoreClick(View v) {
        doDialogShow(DIALOG_LEARN_MORE);

        AnalyticsUtils.trackEvent(this, "Time Zone Learn More Click"); 
    }

    @Override
    public void onBackPressed() {
        // Back is handled like Done, with a null view, so leaving the screen always saves the
        // working household.
        buttonDone(null);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        CoziAlertDialog alert;
        switch (id) {
            // Raised from photoUploadComplete when the upload result is null; the uploader builds
            // the dialog itself.
            case 123:
                dialog = mPhotoUploader.dialogPhotoUploadFailed();
                break;

            case DIALOG_LEARN_MORE:
                alert = new CoziAlertDialog(this, false);
                alert.setTitle(com.cyrazo.android.R.string.message_time_zone_learn_more_title);
                alert.setMessage(com.cyrazo.android.R.string.message_time_zone_learn_more_message);
                alert.setOkButtonText(com.cyrazo.android.R.string.button_ok);
                dialog = alert;
                break;

            // Title-only alert shown by EditPostalCodeDialog.validate when a non-empty postal code
            // fails validation.
            case DIALOG_ENTER_POSTAL_CODE:
                alert = new CoziAlertDialog(this, false);
                alert.setTitle(com.cyrazo.android.R.string.message_incorrect_postal_code);
                alert.setOkButtonText(com.cyrazo.android.R.string.button_ok);
                dialog = alert;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    private void setUpMembers() {
        List<HouseholdMember> adults = mHousehold.getAdults();
        ViewGroup adultsPanel = (ViewGroup) findViewById(R.id.household_adults);
        // Both panels are emptied first, so each call rebuilds the rows instead of appending
        // duplicates after a member edit.
        adultsPanel.removeAllViews();

        Resources res = getResources();
    	int someColor = res.getColor(R.color.cozi_dark_gray_text_v2);
        if ((adults != null) && (adults.size() > 0)){
            ActivityUtils.addAttendeeDisplay(this, adults, null, someColor, adultsPanel, R.layout.settings_member, this, true);
            if (!mIsFullSettings) {
                // Only in sign-up mode, and only when at least one adult row was added, focus
                // moves to the panel's child at index 1.
                adultsPanel.getChildAt(1).requestFocus();
            }
        }

        // The "add adult" row appears while there are fewer than two adults. With two adults the
        // panel shows only the existing members.
        if ((adults == null) || (adults.size() < 2)) {
            getLayoutInflater().inflate(R.layout.form_separator, adultsPanel);
            View addAdultLayout = getLayoutInflater().inflate(R.layout.settings_member, adultsPanel, false);
            FrameLayout additiveBackground = (FrameLayout) addAdultLayout.findViewById(R.id.icon);
            // The add rows reuse the member layout but hide the icon frame, leaving only the label
            // and the button.
            additiveBackground.setVisibility(View.GONE);
            TextView addAdult = (TextView) addAdultLayout.findViewById(R.id.name);
            addAdult.setText(R.string.label_add_adult);
            addAdult.setContentDescription(getResources().getString(R.string.cdesc_settings_new_adult_2));
            adultsPanel.addView(addAdultLayout);

            View eb = addAdultLayout.findViewById(R.id.member_button);
            eb.setOnClickListener(this);
            // The tag is what onClick passes on as the memberId, which tells the member editor to
            // create a new adult.
            eb.setTag(KEY_NEW_ADULT);
        }

        List<HouseholdMember> others = mHousehold.getOthers();
        ViewGroup othersPanel = (ViewGroup) findViewById(R.id.household_others);
        othersPanel.removeAllViews();
        if ((others != null) && (others.size() > 0)) {
            ActivityUtils.addAttendeeDisplay(this, others, null, someColor, othersPanel, R.layout.settings_member, this, true);
        }

        // The same pattern for other members, capped at fewer than 10. With 10 others no add row
        // is shown.
        if ((others == null) || (others.size() < 10)) {
            getLayoutInflater().inflate(R.layout.form_separator, othersPanel);
            View addOtherLayout = getLayoutInflater().inflate(R.layout.settings_member, othersPanel, false);
            FrameLayout additiveBackground = (FrameLayout) addOtherLayout.findViewById(R.id.icon);
            additiveBackground.setVisibility(View.GONE);
            TextView addOther = (TextView) addOtherLayout.findViewById(R.id.name);

 			addOther.setText(R.string.label_add_family_member);
 			addOther.setContentDescription(getResources().getString(R.string.cdesc_settings_new_household_member));

            othersPanel.addView(addOtherLayout);

            View eb = addOtherLayout.findViewById(R.id.member_button);
            eb.setOnClickListener(this);
            eb.setTag(KEY_NEW_OTHER);
        }
    }

    private void setUpFullSettings(Bundle savedInstanceState) {

        // The uploader exists only in full settings. It receives the saved state so an upload in
        // progress can be restored after recreation.
        mPhotoUploader = new PhotoUploader(this, savedInstanceState, mHousehold.getHouseholdPhoto(), R.id.photo_wrapper, true);

        Resources res = getResources();

        mTimezoneIds = res.getStringArray(R.array.time_zone_ids);
        mTimezoneLabels = res.getStringArray(R.array.time_zone_labels);

        String timeZoneId = mHousehold.getTimeZone();

        // Linear search for the household's zone id. It breaks at the first match and leaves the
        // index unchanged when there is no match or the id is null.
        for (int i = 0; i < mTimezoneIds.length; i++) {
            if (mTimezoneIds[i].equals(timeZoneId)) {
                mTimezoneIndex = i;
                break;
            }
        }

        TextView tv = (TextView) findViewById(com.cyrazo.android.R.id.view_time_zone);

        tv.setText(mTimezoneLabels[mTimezoneIndex]);
               
        // Don't show the Google import option if Google Play services or the feature are unavailable
        if ((GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) ||
        		!ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.GoogleImport)) {
        	View v = findViewById(R.id.calendar_settings_title);
        	if (v != null) {
        		v.setVisibility(View.GONE);
        	}
        	v = findViewById(R.id.google_import);
        	if (v != null) {
        		v.setVisibility(View.GONE);
        	}
        }

        setActionBarTitle(getString(R.string.header_settings), false);

        // The time zone dialog is added after the postal dialog, so it takes the next index in
        // mDialogs.
        setupTimeZoneDialog();
        TextView partnerEdition = (TextView) findViewById(R.id.partner_edition);
        String cobrandName = mHousehold.getCobrand(this);
        // Any cobrand name without the prefix tested here is shown as a partner edition label;
        // otherwise the label is hidden.
        if (!cobrandName.startsWith("COZI")) {
            partnerEdition.setText(getString(R.string.label_partner_edition, cobrandName));
            partnerEdition.setVisibility(View.VISIBLE);
        } else {
            partnerEdition.setVisibility(View.GONE);
        }

        TextView lblTerms = (TextView) findViewById(R.id.view_terms);
        // LinkMovementMethod is needed for the ClickableSpans below to receive taps.
        lblTerms.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder linkText = new SpannableStringBuilder();

        ClickableSpan privacyPolicyClick = new ClickableSpan()
        {
            @Override
            public void onClick(View widget) {
                CoziWebView.showWebView(SettingsMain.this, "http://www.app-host.example/privacy-policy.htm", getResources().getString(R.string.header_privacy));
            }
        };

        SpannableString privacyText = new SpannableString(res.getString(com.cyrazo.android.R.string.header_privacy));
        // Each span covers its whole label, so the result reads "privacy | terms" with the
        // separator itself not clickable.
        privacyText.setSpan(privacyPolicyClick, 0, privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkText.append(privacyText);
        linkText.append(" | ");

        ClickableSpan termsOfUseClick = new ClickableSpan()
        {
            @Override
            public void onClick(View widget) {
                CoziWebView.showWebView(SettingsMain.this, "http://www.app-host.example/terms-of-use.htm", getResources().getString(R.string.header_terms));
            }
        };

        SpannableString termsText = new SpannableString(res.getString(com.cyrazo.android.R.string.header_terms));
        termsText.setSpan(termsOfUseClick, 0, termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkText.append(termsText);
        lblTerms.setText(linkText);

        // Initial focus goes to the photo area, not to the first text field.
        findViewById(R.id.photo_wrapper).requestFocus();
    }

    private void setupSubscriptionStatus() {
        Subscription sub = SubscriptionProvider.getInstance(this).getGoldSubscription();
        ActivityUtils.setupSubscriptionInformationBlock(this, R.id.subscription_status,
                R.id.label_subscription_status, R.id.view_subscription_status, CobrandProvider.getInstance(this).getPremiumStatusText(sub), null);
    }

    private void setupData(Bundle savedInstanceState) {
        String householdData = null;

        // A restored instance prefers the saved JSON household. If none was saved, it falls back
        // to the provider's current household, and the change flags are restored either way.
        if (savedInstanceState != null) {
            householdData = savedInstanceState.getString(KEY_HOUSEHOLD_DATA);
            mHousehold = householdData != null ? Model.parseObject(householdData, Household.class)
                    : HouseholdProvider.getInstance(this).getHousehold();
            mDeviceSettingsUpdated = savedInstanceState.getBoolean(KEY_DEVICE_SETTINGS_UPDATED);
            mTimeZoneUpdated = savedInstanceState.getBoolean(KEY_TIME_ZONE_UPDATED);
            mPostalCodeUpdated = savedInstanceState.getBoolean(KEY_POSTAL_CODE_UPDATED);
            mHouseholdMembersAdded= savedInstanceState.getInt(KEY_HOUSEHOLD_MEMBERS_ADDED);
        } else {
            mHousehold = HouseholdProvider.getInstance(this).getHousehold();
        }

        // The two visibility values are swapped in sign-up mode: the extra full-settings section
        // is hidden and the household setup section with its explanation is shown.
        int extraStuff = View.VISIBLE;
        int setupStuff = View.GONE;

        if (!mIsFullSettings) {
            extraStuff = View.GONE;
            setupStuff = View.VISIBLE;
        }

        ViewGroup firstLayout = (ViewGroup)findViewById(R.id.full_settings);

        // show every child of the full settings layout
        if (mIsFullSettings) {
            // Every child of the first section is forced visible in full mode.
            for (int ii = 0; ii < firstLayout.getChildCount(); ii++) {
                View child = firstLayout.getChildAt(ii);
                child.setVisibility(View.VISIBLE);
            }
        }

        View v = findViewById(R.id.full_settings_2);
        v.setVisibility(extraStuff);

        findViewById(R.id.setup_household).setVisibility(setupStuff);

        findViewById(R.id.account_settings_explanation).setVisibility(setupStuff);

        TextView txtName = (TextView) findViewById(R.id.view_name);
        txtName.setText(mHousehold.getHouseholdName());

        TextView txtPostal = (TextView) findViewById(R.id.view_postal);
        txtPostal.setText(mHousehold.getPostalCode());

        // The inherited dialog list is created only once. Each dialog's identifier is the list
        // size when it is created, so the postal dialog gets the lower index.
        if (mDialogs == null) {
            mDialogs = new ArrayList<EditDialog>();
        }

        setupPostalCodeDialog();

        if (mIsFullSettings) {
            setUpFullSettings(savedInstanceState);
        } else {
        	setActionBarTitle(getString(R.string.header_setup_household), false);
        }
    }

    private void setupPostalCodeDialog() {
        // The two setters are in the same order as the text fields: index 0 writes the household
        // name and index 1 writes the postal code.
        mNamePostal = new EditPostalCodeDialog(
                this,
                mDialogs.size(),
                R.layout.settings_name_postal,
                mScrollView,
                (RelativeLayout) findViewById(R.id.name_postal_time),
                new Model.TextFieldSetter[] {
                        new SetHouseholdNameSetter(),
                        new SetPostalCodeSetter()
                }
        );

        // The fields start from the working household, so a restored instance shows its saved
        // edits.
        mNamePostal.setText(0, mHousehold.getHouseholdName());
        mNamePostal.setText(1, mHousehold.getPostalCode());

        mDialogs.add(mNamePostal);
    }

    private void setupTimeZoneDialog() {
        mTimezoneDialog = new EditTimezoneDialog(this, mDialogs.size(), mScrollView,
                (RelativeLayout) findViewById(R.id.name_time_zone), mHousehold);

        mDialogs.add(mTimezoneDialog);
    }

    /**
     * Static nested class, so it reaches the activity only through getActivity and does not hold
     * the household directly.
     */
    private static class EditPostalCodeDialog extends EditTextDialog {

        public EditPostalCodeDialog(Activity activity, int dialogIdentifier, int layoutResourceId, ScrollView scrollView,
                ViewGroup displayViews, Model.TextFieldSetter[] setters) {
            super(activity, dialogIdentifier, layoutResourceId, scrollView, displayViews, setters);
        }

        @Override
        protected boolean validate() {
            boolean valid = true;

            // Field 1 is the postal code, matching the setter order given in
            // setupPostalCodeDialog.
            String postalCode = mEdits.get(1).getText().toString().trim();
            // An empty or blank postal code is accepted. A non-empty one must pass
            // validPostalCode, otherwise the alert is shown and false is returned.
            if (!StringUtils.isNullOrEmpty(postalCode)) {
                valid = ActivityUtils.validPostalCode(postalCode);
                if (!valid) {
                    getActivity().doDialogShow(DIALOG_ENTER_POSTAL_CODE);
                }
            }

            return valid;
        }
    }

    /**
     * Inner class, so setData writes straight into the enclosing activity's working household.
     */
    private class SetHouseholdNameSetter implements Model.TextFieldSetter {

        @Override
        public void setData(String newData) {
            mHousehold.setHouseholdName(newData);
        }
    }

    private class SetPostalCodeSetter implements Model.TextFieldSetter {

        @Override
        public void setData(String newData) {
            mHousehold.setPostalCode(newData);
        }
    }

    @Override
    public void photoUploadComplete(UploadedPhoto photo) {
        // A non-null result is stored as the household photo; a null result raises the
        // upload-failed dialog.
        if (photo != null) {
            mHousehold.setPhoto((Photo) photo);
            updateConfirmState();
        } else {
            doDialogShow(123);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is either one of the KEY_NEW_* values on an add row or whatever tag the shared
        // helper put on a member row. It is passed on unchanged as memberId.
        final String identifier = (String) v.getTag();

        Intent settingsIntent = new Intent(this, SettingsEditMember.class);
        settingsIntent.putExtra("memberId", identifier);
        // The result comes back to onActivityResult under ACTIVITY_EDIT_MEMBER.
        startActivityForResult(settingsIntent, CoziActivity.ACTIVITY_EDIT_MEMBER.getId());

        LogUtils.d(LOG_TAG, "CLICKED: " + identifier);
    }

    public void onClose() {
        // Returns the scroll view to the top after an inline edit dialog closes.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Only household updates are subscribed to, and those trigger dataUpdated.
        return new ResourceState.CoziDataType[] {ResourceState.CoziDataType.HOUSEHOLD};
    }

    @Override
    public void dataUpdated() {
        // If the household object is null, reload it and display the activity
        if (mHousehold == null) {
            mHousehold = HouseholdProvider.getInstance(this).getHousehold();
            displayActivity(null);
        }
    }

    @Override
    public void checkForErrors() {
        HouseholdProvider provider = HouseholdProvider.getInstance(getApplicationContext());
        mUpdateErrors = provider.getFailedHouseholdUpdates();
        // Only the first failed update is reported. A title equal to the duplicate email string
        // selects dialog 108; any other title selects 101.
        if ((mUpdateErrors != null) && (mUpdateErrors.size() > 0)) {
            AlertUtils.updateUpdateErrorMessaging(this, mUpdateErrors.get(0), mHousehold);

            if (getString(R.string.message_email_duplicate_title).equals(mUpdateErrors.get(0).getDialogTitle())) {
                doDialogShow(108);
            }
            else {
                doDialogShow(101);
            }
        }
    }

    @Override
    protected void updateErrorDialogDismissed() {
        HouseholdProvider provider = HouseholdProvider.getInstance(getApplicationContext());
        // Clears the failed updates once the error dialog is dismissed, so checkForErrors does not
        // raise them again.
        provider.clearFailedHouseholdUpdates();
    }

    @Override
    public void onCloseEdit(EditDialog dialog) {
        // Closing the name and postal dialog marks the postal code as updated, whichever of its
        // fields was edited.
        if (dialog == mNamePostal) {
            mPostalCodeUpdated = true;
        } else if (dialog == mTimezoneDialog) {
            mTimeZoneUpdated = true;
        }

        updateConfirmState();
    }

    @Override
    public void updateConfirmState() {
        View v = findViewById(R.id.confirm);
        if (null != v) {
            // In sign-up mode Next stays enabled.
            if (!mIsFullSettings) {
                v.setEnabled(true);
            } else {
                // The ternary has the lowest precedence, so the condition reads as
                // (!fieldChanged() && !mDeviceSettingsUpdated) || uploading. Because fieldChanged
                // returns true, the first part is false and the button is disabled only while a
                // photo is uploading.
                v.setEnabled(!fieldChanged() && !mDeviceSettingsUpdated || (mPhotoUploader != null && mPhotoUploader.isPhotoUploading()) ? false : true);
            }
        }
    }

    private boolean fieldChanged() {
        return true;
    }

    @Override
    protected int[] getButtonsToCobrand() {
        // The confirm and sign-out buttons get the cobrand styling from the base class.
        return new int[] {R.id.confirm, R.id.sign_out};
    }

    @Override
    public void setupCobrand() {
        super.setupCobrand();

        ClientConfigurationProvider cp = ClientConfigurationProvider.getInstance(this);
        String t = cp.getCobrandTrandmarkText();
        // The trademark text is shown only when it is non-empty and the layout has the matching
        // view.
        if (!StringUtils.isNullOrEmpty(t)) {
            TextView tv = (TextView) findViewById(R.id.cobrand_tradmark);
            if (tv != null) {
                tv.setText(t);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void buttonGoogleImport(View view) {
    	Intent intent = new Intent(this, GoogleImport.class);
    	// The analytics context extra marks this launch as coming from Settings; buttonDone sends
    	// "Sign Up" instead.
    	intent.putExtra("key_analytics_context", "Settings");
    	startActivity(intent);
    }

    public void buttonSetDeviceNotifications(View view) {
        setDeviceNotifications();
    }

    public void buttonSetEmailNotifications(View view) {
        setEmailNotifications();
    }

    private void setDeviceNotifications() {
        Intent intent = new Intent(this, SettingsEditDeviceNotifications.class);
        // The view event is tracked before the device notification screen opens. Its OK result
        // sets mDeviceSettingsUpdated.
        AnalyticsUtils.trackEventWithCreationContext(this, "ODN View", "Settings", null);
        startActivityForResult(intent, CoziActivity.ACTIVITY_UPDATE_DEVICE_SETTINGS.getId());
    }

    private void setEmailNotifications() {
        Intent intent = new Intent(this, SettingsEditEmailNotifications.class);
        // onActivityResult has no case for this request, so an OK result only refreshes the
        // confirm button.
        startActivityForResult(intent, CoziActivity.ACTIVITY_UPDATE_EMAIL_SETTINGS.getId());
    }


}
