/*
 * Runs the home screen. On create it registers the uncaught exception handler and sets up the Home
 * page layout, and on resume displayMain builds the screen once authentication is verified.
 * displayMain first shows a cover view that blocks touches and hides the menu list. It then reads
 * phone settings, client status and the household from their providers, and swaps the two views
 * back only when both the household and phone settings are present. dataUpdated and a RESULT_OK
 * activity result also call displayMain. The Refresh menu item and dismissing the update error
 * dialog both refresh the providers.
 */
package com.cyrazo.androidfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.activity.DebuggingTools;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientStatusProvider;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.PhoneSettingsProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.PhoneSettings;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AdvertisingUtils;
import com.cyrazo.androidfree.util.AlertUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.ClientUpdateUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.PageLayout;

import java.util.Random;

/**
 * Main activity for the entire application.
 */
public class CoziAndroid extends CoziBaseActivity {

	/**
	 * Menu.FIRST serves as the item id, so onMenuItemSelected can match it in its switch.
	 */
	private static final int REFRESH = Menu.FIRST;

	@Override
	public void onResume() {
		super.onResume();

		// displayMain runs only when verifyAuthentication returns true.
		if (ActivityUtils.verifyAuthentication(this)) {
			displayMain();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		//Clean up unused resources
		ImageView photo = (ImageView) findViewById(R.id.household_photo_main);
		// The photo's bitmap, drawables and tag are released while the activity is paused; on
		// large screens displayMain sets the photo again after the next resume.
		if(photo != null) {
			photo.setImageBitmap(null);
			photo.setBackgroundDrawable(null);
			photo.setImageDrawable(null);
			photo.setTag(null);
			System.gc();
		}		
	}

	@Override
	protected String getAdvertisingSiteID(boolean isLargeScreen) {
		return AdvertisingUtils.getHomeSiteID(this, isLargeScreen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Register uncaught exception handler
		LogUtils.initializeUncaughtHandler(this);

		mCurrentPage = PageLayout.CurrentPage.Home;  // Let's set the current page identifier before we try to add it.
		setContentView(R.layout.main, R.layout.main_content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, for any request code, closes the activity.
		if (resultCode == Activity.RESULT_OK) {
			displayMain();
		} else {
			finish();
		}
	}

	private void displayMain() {

		AnalyticsUtils.trackPage(this, tracker, "/home");

		// hide_list covers the screen and takes all touches until the data has loaded, while
		// main_menu_list stays hidden.
		View view = findViewById(R.id.hide_list);
		View v = findViewById(R.id.main_menu_list);
		if(v != null) {
			v.setVisibility(View.GONE);
		}
		if(view != null) {
			view.setVisibility(View.VISIBLE);
			if (view != null) {
				// Returning true consumes every touch, so touches do not reach the views beneath
				// the cover.
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}

		PhoneSettingsProvider phoneProvider = PhoneSettingsProvider.getInstance(this);
		phoneProvider.getCarrierInformation();
		PhoneSettings ps = phoneProvider.getPhoneSettings();

    	ClientStatusProvider.getInstance(this).getStatus();

		Household household = HouseholdProvider.getInstance(this).getHousehold();

		// Only change the status of the view if the household exists.
		if((household != null) && (ps != null)) {
			// Large screens use the fixed home header; small screens use the household name in
			// upper case and keep the current title if the name is null or empty.
			if (mPageLayout.isLargeScreenDevice()) {
				mPageLayout.setTitle(getResources().getString(R.string.header_home));	
			}else if (!StringUtils.isNullOrEmpty(household.getHouseholdName())) {
				mPageLayout.setTitle(household.getHouseholdName().toUpperCase());
			}
			if(view != null) {
				view.setVisibility(View.GONE);
			}
			if(v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}

		// This runs whether or not the household has loaded.
		mPageLayout.setHouseholdData();

		// Display the household name for a large-screen device.
		// For small-screen, the household name is set by setTitle.
		if (mPageLayout.isLargeScreenDevice() && (household != null)) {

			mPageLayout.setHouseholdName(household, R.id.main_family_name, false);

			int color = CobrandProvider.getInstance(this).getTodayTextColor();
			TextView famName = (TextView)findViewById(R.id.main_family_name);
			if (famName != null) {
				famName.setTextColor(color);
			}
			TextView tt = (TextView)findViewById(R.id.main_tip_title);
			if(tt != null) {
				tt.setTextColor(color);
			}

			String textToSet = "";
			// A default photo shows the missing-photo tip and the default image; otherwise a
			// random tip is shown and the real photo is loaded with its progress spinner.
			if(household.isDefaultHouseholdPhoto()) {
				textToSet = getString(R.string.missing_photo_tip);
				ImageView iv = (ImageView) findViewById(R.id.household_photo_main);
				if(iv != null) {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.large_default_photo));
					iv.setVisibility(View.VISIBLE);
					// Remove the progress spinner
					View progress = findViewById(R.id.household_photo_progress_main);
					progress.setVisibility(View.GONE);
				}
			} else {		
				String[] tips = getResources().getStringArray(R.array.tips);
				// nextInt(tips.length) gives an index from 0 to length-1, so five tips yield an
				// index from 0 to 4; an empty array would throw.
				textToSet = tips[new Random().nextInt(tips.length)]; 
				mPageLayout.setHouseholdPhoto(household, R.id.household_photo_main, R.id.household_photo_progress_main);
			}
			TextView tv = (TextView) findViewById(R.id.main_tip);
			if(tv != null) {
				tv.setText(textToSet);
			}
		}

		// A long press on the logo opens DebuggingTools, and returning true marks the long click
		// as consumed.
		findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				onDebuggingToolsClick(v);
				return true;
			}
		});

	}

	/**
	 * Opens the debugging tools.
	 */
	public void onDebuggingToolsClick(View v) {
		startActivity(new Intent(this, DebuggingTools.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, REFRESH, Menu.NONE, R.string.menu_refresh)
		.setIcon(R.drawable.menu_refresh);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// Only REFRESH is handled here; every other item goes to the superclass.
		case REFRESH:
			refreshData();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	/**
	 * Refreshes the household, carrier information, phone settings and client status, the same
	 * sources displayMain reads.
	 */
	private void refreshData() {
		HouseholdProvider.getInstance(this).refresh();
		PhoneSettingsProvider phoneProvider = PhoneSettingsProvider.getInstance(this);
		phoneProvider.refreshCarrierInformation();
		phoneProvider.refreshPhoneSettings();
		ClientStatusProvider.getInstance(this).refresh();
	}

	@Override
	protected int[] getButtonsToCobrand(){
		return null;
	}

	@Override
	protected void checkClientStatus() {
		super.checkClientStatus();

		//status messaging for true homescreen
		if(null != mStatus) {
			View v = (View)findViewById(R.id.updateRow);
			if(null != v) {
				// The update row follows showHomePageMessaging; if mStatus is null or the row is
				// missing, its visibility stays unchanged.
				if(ClientUpdateUtils.showHomePageMessaging(mStatus)) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	public ResourceState.CoziDataType[] getDataTypes() {
		// These are the household and phone settings data that displayMain needs before it shows
		// the menu list.
		return new ResourceState.CoziDataType[] { ResourceState.CoziDataType.HOUSEHOLD, ResourceState.CoziDataType.PHONE_SETTINGS };
	}

	public void dataUpdated() {
		displayMain();
	}

	public void checkForErrors() {
		HouseholdProvider provider =  HouseholdProvider.getInstance(getApplicationContext());
		mUpdateErrors = provider.getFailedHouseholdUpdates();

		// Only the first failed update drives the message: dialog 108 opens when its title matches
		// the duplicate-email title, and 101 opens otherwise.
		if((mUpdateErrors != null) && (mUpdateErrors.size() > 0)) {
			AlertUtils.updateUpdateErrorMessaging(this, mUpdateErrors.get(0), provider.getHousehold());

			if (getString(R.string.message_email_duplicate_title).equals(mUpdateErrors.get(0).getDialogTitle())) {
				showDialog(108);
			} else {
				showDialog(101);
			}
		}
	}

	@Override
	protected void updateErrorDialogDismissed() {
		// The failures are cleared before the refresh, so checkForErrors no longer finds them in
		// the list.
		HouseholdProvider.getInstance(getApplicationContext()).clearFailedHouseholdUpdates();
		refreshData();
	}
}
