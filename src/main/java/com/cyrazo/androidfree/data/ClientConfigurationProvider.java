package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.ResourceState.ChangeType;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.ClientConfiguration.App;
import com.cyrazo.androidfree.newmodel.Themes;
import com.cyrazo.androidfree.newmodel.Themes.Theme;
import com.cyrazo.androidfree.service.CoziRestService;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference;
import com.cyrazo.androidfree.util.StringUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Class which brokers requests for app client configuration data from repositories,
 * currently the database.
 *
 */
public class ClientConfigurationProvider extends DataProvider {

	/**
	 * Prefix passed to StringUtils.urlToFileName for cached images and sent to the service as
	 * "cobrandKey", so both sides name the same files.
	 */
	private static final String IMAGE_FILE_PREFIX = "config";
	private static ClientConfigurationProvider sInstance = null;
	/**
	 * Amount added to or taken from each RGB channel for button gradients; for a base channel of
	 * 250 the top becomes 255 (clamped) and the bottom 240.
	 */
	private static final int GRADIENT_ADJUSTMENT = 10;

	/** Features on the client to override any server-provided ACLs. */
	private Set<String> mFeatureAccessOverrides = new HashSet<String>();

	/**
	 * Time in milliseconds of the last image download request; 0 means none yet, so the next
	 * missing-file check asks at once.
	 */
	private long mLastImageUpdate = 0;

	/**
	 * Lazily creates one shared instance; the check and assignment are not synchronized, so calls
	 * are expected from one thread.
	 */
	public static ClientConfigurationProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClientConfigurationProvider(context);
		}
		return sInstance;
	}
	
	/**
	 * Replaces the shared instance, for example with a test double; passing null makes the next
	 * getInstance build a new one.
	 */
	public static void setInstance(ClientConfigurationProvider newInstance) {
		sInstance = newInstance;
	}

	private ClientConfigurationProvider(Context context) {
		super(context);
	}

	/**
	 * Refresh the client configuration repository.
	 */
	public void refresh() {
		refresh(CoziDataType.CLIENT_CONFIGURATION);
	}

	/**
	 * Returns whether the client configuration data is loaded.
	 */
	public boolean isConfigLoaded() {
		return getClientConfiguration() != null;
	}
	
	/**
	 * Returns the client configuration from the repository.
	 * @return The client configuration, or null if it is not available.
	 */
	public ClientConfiguration getClientConfiguration() {
		// The id of the client configuration is always the same
		ClientConfiguration clientConfig = getModel(CoziDataType.CLIENT_CONFIGURATION, ClientConfiguration.class, "ab03798a-e172-45de-a199-52b119e1c64b", true);
		return clientConfig;
	}
	
	/**
	 * Returns the app configuration from the current client configuration.
	 */
	private App getAppConfig() {
		ClientConfiguration clientConfig = getClientConfiguration();
		return (clientConfig != null) ? clientConfig.mApp : null;
	}

	/**
	 * Convenience method to set the theme and fire a broadcast so all 
	 * interested objects know to reload.
	 * 
	 * @param theme The theme to apply.
	 */
	public void setTheme(Theme theme) {
		// Store our new theme so it's easy to get later
		PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.REQUESTED_THEME, theme.mName);

		// Skips the whole update when there is no loaded configuration or the theme carries no app
		// assets; the preference above is still written in that case.
		ClientConfiguration clientConfig = getClientConfiguration();
		if (clientConfig != null && clientConfig.mApp != null && theme.mAssets != null && theme.mAssets.mApp != null) {
			// Update relevant parts of the full client configuration
			clientConfig.mApp.mColors = theme.mAssets.mApp.mColors;
			clientConfig.mApp.mImages = theme.mAssets.mApp.mImages;
			clientConfig.mApp.mFlags = theme.mAssets.mApp.mFlags;
			
			// Persist the updated configuration in the database.
			ResourceState update = new ResourceState(clientConfig.getId());
			update.setDataType(CoziDataType.CLIENT_CONFIGURATION);
			update.setJson(clientConfig.getJSONString());
			// The change type is NONE, so the cache stores the themed JSON without marking it as a
			// change to send.
			update.setChangeType(ChangeType.NONE);
			TransactionCache.getInstance(mContext).updateResource(update);
			
			// Reset the last retrieved time and make sure we get into the correct "if" block
			mLastImageUpdate = 0;
			getNavBackgroundFileName();

			// Send the broadcasted intent which will trigger a rebuild of the UI.
			Intent broadcast = new Intent();
			broadcast.setAction(CoziDataType.CLIENT_CONFIGURATION.getBroadcastAction());
			mContext.sendBroadcast(broadcast);
		}
	}
	
	/**
	 * Returns an empty string if no theme is active, or the name of the theme.
	 */
	public static String getCurrentTheme(Context context) {
		// Theme names come from the REQUESTED_THEME preference that setTheme writes.
		return PreferencesUtils.getString(context, CoziPreference.REQUESTED_THEME,  "");
	}


	/**
	 * Returns the local file name for the nav background image, or null when the configuration has
	 * no such image. A missing file starts a download, but the name is returned anyway.
	 */
	public String getNavBackgroundFileName() {
		String imageFileName = null;
		App app = getAppConfig();
		if (app != null && app.mImages != null && app.mImages.mNavBackground != null) {
			String url = app.mImages.mNavBackground;
			imageFileName = getImageFileName(url, IMAGE_FILE_PREFIX);
		} 	
		return imageFileName;
	}

	private String[] getImageUrls() {
		String[] urls = null;
		App app = getAppConfig();
		if (app != null) {
			// Only the nav background URL is sent. This reads mImages without a null check, unlike
			// getNavBackgroundFileName.
			urls = new String[] { app.mImages.mNavBackground };
		} 	
		return urls;
	}

	/**
	 * Maps a URL to a file name under the app's private files directory. When the file is absent,
	 * starts CoziRestService at most once per NULL_REFRESH_FREQUENCY milliseconds.
	 */
	private String getImageFileName(String url, String filePrefix) {
		String fileName = null;
		
		if (url != null){
			fileName = StringUtils.urlToFileName(url, filePrefix);
			
			// If the file doesn't exist, fire off an intent to populate it.
			File file = mContext.getFileStreamPath(fileName);
			if (file == null || !file.exists()) {
				// Throttle: with mLastImageUpdate at 0, the sum is already in the past, so the
				// first missing-file check always sends a request.
				if (mLastImageUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis()) {
					// The timestamp is set before the service starts, so calls made while the
					// download is running do not queue more requests.
					mLastImageUpdate = System.currentTimeMillis();
					Intent intent = new Intent();
					intent.setAction("com.cyrazo.androidfree.actions.UPDATE_COBRAND_IMAGES");
					intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
					intent.putExtra("cobrandKey", filePrefix);
					intent.putExtra("imageUrls", getImageUrls());
					mContext.startService(intent);
				}
			}
		}
		
		return fileName;
	}

	/**
	 * Returns the appropriate client-configured attendee color for the given index.
	 * If there is no color associated with that index, falls back to the 
	 * int resource array of attendee colors.
	 */
	public int getAttendeeColor(int index) {
		// A configured value wins. Color.parseColor throws IllegalArgumentException on a string it
		// cannot parse, and that is not caught here.
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.getAttendeeColor(index);
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		} 
		// Fallback resource array. An index with no entry in the array resolves to color_0.
		TypedArray colors = mContext.getResources().obtainTypedArray(R.array.attendee_colors);
		int color = (index < colors.length())
				? colors.getColor(index, mContext.getResources().getColor(R.color.color_0))
				: mContext.getResources().getColor(R.color.color_0);
		// A TypedArray must be recycled after use; the color is read before this call.
		colors.recycle();
		return color;
	}


	/**
	 * Returns dynamic title bar color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. Applies to nav bar and general/global title bar. 
	 */
	public int getTitleBarColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mTitleBar;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.title_bar);
	}
	
	
	/** Adjust the individual color component by the value in direction. */
	private static int adjustColor(int original, int adjust) {
		// Clamps the adjusted channel to 0..255, so white and black stay valid; for example 5 - 10
		// gives 0.
		return Math.min(Math.max(original + adjust, 0), 255);
	}
	private static int getColoredButtonGradientTop(int color) {
		return Color.rgb(
				adjustColor(Color.red(color), GRADIENT_ADJUSTMENT),
				adjustColor(Color.green(color), GRADIENT_ADJUSTMENT),
				adjustColor(Color.blue(color), GRADIENT_ADJUSTMENT));
	}
	private static int getColoredButtonGradientBottom(int color) {
		return Color.rgb(
				adjustColor(Color.red(color), -GRADIENT_ADJUSTMENT),
				adjustColor(Color.green(color), -GRADIENT_ADJUSTMENT),
				adjustColor(Color.blue(color), -GRADIENT_ADJUSTMENT));
	}

	private static GradientDrawable getColoredGradient(int color) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { getColoredButtonGradientTop(color), getColoredButtonGradientBottom(color) });
	}

	/**
	 * Uses the same two colors as the normal state but from BOTTOM_TOP, so the gradient reverses
	 * when pressed.
	 */
	private static GradientDrawable getColoredGradientPressed(int color) {
		return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
				new int[] { getColoredButtonGradientTop(color), getColoredButtonGradientBottom(color) });
	}

	public static StateListDrawable getColoredButtonDrawable(int color) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// StateListDrawable takes the first state that matches, so the pressed state must be added
		// before the empty catch-all set.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, getColoredGradientPressed(color));
		stateListDrawable.addState(new int[] { }, getColoredGradient(color));

		return stateListDrawable;
	}
	
	/**
	 * Returns a gradient for the header button based off the title bar color.
	 */
	public StateListDrawable getTitlebarColoredButtonDrawable() {
		return getColoredButtonDrawable(getTitleBarColor());
	}
	
	/**
	 * Returns dynamic title bar text color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. Applies to nav bar, general/global title bar and title bar button text. 
	 */
	public int getTitleBarTextColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mTitleBarText;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.title_bar_text);
	}


	/**
	 * Returns dynamic nav text passive color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. 
	 */
	public int getNavTextPassiveColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mNavTextPassive;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.nav_text_passive);
	}
	
	/**
	 * Returns dynamic nav background color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. 
	 */
	public int getNavBackgroundColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mNavBackground;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.nav_background);
	}

	
	/**
	 * Returns dynamic Today item header text/button color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. 
	 */
	public int getCoziTodayIueBackgroundColor() {
		return getHeaderColor();
	}

	/**
	 * Returns dynamic header color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. Similar to title bar text color. 
	 */
	public int getHeaderColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mHeader;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.header);
	}
	

	/**
	 * Calendar day text color.
	 */
	public int getCalMonthViewDayNumColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mCalMonthViewDayNum;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.cal_month_view_day_num);
	}
	
	/**
	 * Returns dynamic background color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. Similar to title bar text color. 
	 */
	public int getBackgroundColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mBackground;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.background);
	}


	/**
	 * Returns dynamic accent color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. 
	 */
	public int getAccentColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mAccent;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.accent);
	}

	/**
	 * Returns dynamic nav text active color in order retrieve the 
	 * hex color string from the client configuration or the resources if not
	 * found. 
	 */
	public int getNavTextActiveColor() {
		App app = getAppConfig();
		if (app != null) {
			String colorValue = app.mColors.mNavTextActive;
			if (!StringUtils.isNullOrEmpty(colorValue)) {
				return Color.parseColor(colorValue);
			}
		}
		return mContext.getResources().getColor(R.color.nav_text_active);
	}


	/**
	 * Returns whether the nav should be centered or not.
	 */
	public boolean isCenteredNav() {
		App app = getAppConfig();
		// Without a configuration the nav is centered by default.
		return (app != null) ? app.mFlags.mCenteredNav : true;
	}

	/**
	 * Returns whether the client should use the gray color instead of the
	 * orange color for checkboxes, calendar events, y-axis labels, etc.
	 */
	public boolean useGrayAccentColor() {
		App app = getAppConfig();
		// The flag is inverted: gray is used only when a configuration exists and disables orange
		// checkboxes.
		return (app != null) ? !app.mFlags.mOrangeCheckboxes : false;
	}

	/**
	 * Returns link/uri and label for Biz Dev nav item from client config.
	 */
	public ClientConfiguration.App.Links.Link getBizDevLink() {
		App app = getAppConfig();
		return (app != null) ? app.mLinks.mBizDevNavItem : null;
	}
	
	/**
	 * Returns link/uri and label for Marketing nav item from client config.
	 */
	public ClientConfiguration.App.Links.Link getMarketingLink() {
		App app = getAppConfig();
		return (app != null) ? app.mLinks.mMarketingNavItem : null;
	}

	/**
	 * Returns link/uri and label for Partner nav item from client config. 
	 */
	public ClientConfiguration.App.Links.Link getPartnerLink() {
		App app = getAppConfig();
		return (app != null) ? app.mLinks.mPartnerNavItem : null;
	}

	/**
	 * Returns link/uri and label for Editorial nav item from client config. 
	 */
	public ClientConfiguration.App.Links.Link getEditorialLink() {
		App app = getAppConfig();
		return (app != null) ? app.mLinks.mEditorialNavItem : null;
	}

	/**
	 * Returns link/uri and label for Background Image nav item from client config. 
	 */
	public ClientConfiguration.App.Links.Link getBackgroundLink() {
		App app = getAppConfig();
		return (app != null) ? app.mLinks.mBackgroundButton : null;
	}
	
	/**
	 * Returns link/uri and label for tracking background image changes. 
	 */
	public ClientConfiguration.App.Links.Link getBackgroundTrackingLink() {
		App app = getAppConfig();
		return (app != null) ? app.mLinks.mBackgroundTracking : null;
	}
	
	/**
	 * Returns the long application name. Falls back on the string in the 
	 * resources/R.java if not given by the configuration.
	 */
	public String getAppNameLong() {
		App app = getAppConfig();
		// The resource fallback applies only when there is no app configuration. A configuration
		// with a null name still returns null.
		return (app != null) ? app.mStrings.mAppNameLong : mContext.getString(R.string.app_name_long);
	}

	/**
	 * Returns the short application name. Falls back on the string in the 
	 * resources/R.java if not given by the configuration.
	 */
	public String getAppNameShort() {
		App app = getAppConfig();
		return (app != null) ? app.mStrings.mAppNameShort : mContext.getString(R.string.app_name_short);
	}

	/**
	 * Returns any cobrand-specific trademark text from the client configuration.
	 */
	public String getCobrandTrandmarkText() {
		App app = getAppConfig();
		return (app != null) ? app.mStrings.mTrademarkText : null;
	} 
	
	/**
	 * Returns the intro message title from the client config.
	 * @return null if no configuration is present
	 */
	public String getIntroMessageTitle() {
		App app = getAppConfig();
		return (app != null) ? app.mStrings.mIntroMessageTitle : null;
	}
	
	/**
	 * Returns the intro message body from the client config.
	 * @return null if no configuration is present
	 */
	public String getIntroMessageBody() {
		App app = getAppConfig();
		return (app != null) ? app.mStrings.mIntroMessageBody : null;
	}
	
	/**
	 * Returns the intro message id from the client config.
	 * @return null if no configuration is present
	 */
	public String getIntroMessageId() {
		App app = getAppConfig();
		return (app != null) ? app.mStrings.mIntroMessageId : null;
	}

	/**
	 * Returns whether or not the give feature is available on the client configuration.
	 */
	public boolean shouldShowFeature(ClientConfiguration.Feature feature) {
		ClientConfiguration configuration = getClientConfiguration();
		return (configuration != null) ? 
				StringUtils.findStringInArray(configuration.mAvailableFeatures, feature.getFeatureString()) : false;
	}

	/** 
	 * Explicitly set an access feature as being allowed for the current item.
	 */ 
	public void setAccessFeatureOverride(String feature) {
		mFeatureAccessOverrides.add(feature);
	}

	/**
	 * Returns whether or not the given feature is available on the client configuration.
	 * @param feature An enum with feature information.
	 * @return True for features that the user has access to, false otherwise. 
	 */
	public boolean canAccessFeature(ClientConfiguration.Feature feature) {
		return canAccessFeature(feature.getFeatureString());
	}

	/**
	 * Returns whether or not the given feature is available on the client configuration.
	 * @return True for features that the user has access to, false otherwise. 
	 */
	private boolean canAccessFeature(String feature) {
		boolean canAccessFeature;
		// Overrides apply even when no configuration is loaded. The set only grows, because no
		// code removes entries.
		if (mFeatureAccessOverrides.contains(feature)) {
			canAccessFeature = true;
		} else {
			ClientConfiguration configuration = getClientConfiguration();
			canAccessFeature = (configuration != null) ? 
					StringUtils.findStringInArray(configuration.mAllowedFeatures, feature) : false;
		}
		return canAccessFeature;
	}

	/*
	 * Returns whether the signed in user has access to the given Theme.
	 */
	public boolean canAccessTheme(Themes.Theme theme) {
		// Without general theme access, a theme tied to a feature needs that feature
		return (!canAccessFeature(ClientConfiguration.Feature.Themes) && !"".equals(theme.mFeature))
				? canAccessFeature(theme.mFeature) : true;
	}
	
}
