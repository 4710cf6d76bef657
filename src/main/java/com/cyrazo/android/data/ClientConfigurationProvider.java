/*
 * Keeps one process-wide copy of the server-supplied client configuration and answers theme,
 * color, string, link, feature and advertising questions from it, falling back to bundled
 * resources or null when nothing is loaded. The constructor seeds the configuration from the
 * locally cached model, and the refresh methods queue a background REST worker whose result comes
 * back through setClientConfiguration. Most getters go through getClientConfigurationAndRefresh,
 * so a read while nothing is held also asks for a refresh and then answers from the defaults.
 * setTheme overwrites the theme parts of the held configuration, stores it locally without marking
 * it for upload and broadcasts the change. Feature checks combine the configuration's feature
 * lists with per-session overrides held in memory.
 */
package com.cyrazo.android.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.work.Data;

import com.cyrazo.android.R;
import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.data.model.AdvertisingFeatures;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Recommends;
import com.cyrazo.data.model.Themes;
import com.cyrazo.data.model.TimelyMarketing;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class ClientConfigurationProvider extends DataProvider implements IClientConfigurationProvider {

    /**
     * Single shared instance, created on the first getInstance call and then kept for the life of
     * the process.
     */
    private static ClientConfigurationProvider sInstance;

    /**
     * Key passed both to the URL-to-file-name mapping and to the image download worker, so a
     * stored nav image is named and fetched under the same key.
     */
    private static final String IMAGE_FILE_PREFIX = "config";

    /**
     * Amount added to and subtracted from each RGB channel to build the light top and dark bottom
     * of button gradients; adjustColor clamps the results to 0..255.
     */
    private static final int GRADIENT_ADJUSTMENT = 10;

    public static int NUM_COLORS = 16;

    /**
     * Configuration currently held; null until a cached or fetched one is set, and again after
     * reset. The synchronized accessors read and write it under this object's lock.
     */
    private ClientConfiguration mClientConfiguration = null;
    /**
     * Feature names switched on for this session through setAccessFeatureOverride; kept only in
     * memory and checked before the configuration's allowed list.
     */
    private Set<String> mFeatureAccessOverrides = new HashSet<>();

    /**
     * Time in milliseconds of the last image download request; 0 means none, so the next check for
     * a missing file may queue a download at once.
     */
    private long mLastImageUpdate = 0;
    /**
     * Value getAdXClicksPerUpsellDefault returns when the configuration or its advertising section
     * does not supply one.
     */
    private static final int AD_X_CLICK_PER_UPSELL_DEFAULT = 1;


    /**
     * Loads the cached configuration model during construction; because setClientConfiguration
     * ignores null, an empty cache leaves the field null until a fetch completes.
     */
    private ClientConfigurationProvider(Context context) {
        super(context);
        setClientConfiguration(
                getModel(
                        ResourceState.CoziDataType.CLIENT_CONFIGURATION,
                        ClientConfiguration.class,
                        "ab03798a-e172-45de-a199-52b119e1c64b",
                        true
                )
        );
    }

    /**
     * Only the context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static ClientConfigurationProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ClientConfigurationProvider(context);
        }
        return sInstance;
    }

    /**
     * Delegates to the superclass refresh for the client configuration data type.
     */
    public void refresh() {
        refresh(ResourceState.CoziDataType.CLIENT_CONFIGURATION);
    }

    public void refreshWithNoEtag() {
        // Marks the configuration as updated now, then queues the REST worker with the type's
        // update action and the skipEtag flag set, so this request bypasses the usual etag
        // handling.
        setLastUpdate(ResourceState.CoziDataType.CLIENT_CONFIGURATION, System.currentTimeMillis());
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("Action", ResourceState.CoziDataType.CLIENT_CONFIGURATION.updateAction);
        dataBuilder.putBoolean("skipEtag", true);
        CoziRestService.startServiceWorker(mContext, dataBuilder.build());
    }

    /**
     * Drops the in-memory copy, clears the stored data for this type and then asks for a new
     * fetch; until it arrives every getter that falls back uses its bundled default.
     */
    public void restClientConfig() {
        reset();
        clear(ResourceState.CoziDataType.CLIENT_CONFIGURATION);
        refresh();
    }

    /**
     * Returns whether the client configuration data is loaded.
     */
    public boolean isConfigLoaded() {
        return getClientConfiguration() != null;
    }

    /**
     * A refresh is requested only when nothing is held, and the method does not wait for it: the
     * current value, possibly null, is returned at once.
     */
    public synchronized ClientConfiguration getClientConfigurationAndRefresh() {
        if (mClientConfiguration == null) {
            refreshIfNecessary(ResourceState.CoziDataType.CLIENT_CONFIGURATION, false);
        }
        return mClientConfiguration;
    }

    public synchronized ClientConfiguration getClientConfiguration() {
        return mClientConfiguration;
    }

    public synchronized void reset() {
        mClientConfiguration = null;
    }

    /**
     * Null is ignored, so a failed load or fetch never wipes a configuration already held; reset
     * is the only way to clear it.
     */
    public synchronized void setClientConfiguration(ClientConfiguration clientConfiguration) {

        if (clientConfiguration != null) {
            mClientConfiguration = clientConfiguration;
        }
    }

    /**
     * Null when no configuration is held; calling it may queue a refresh as a side effect.
     */
    private ClientConfiguration.App getAppConfig() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        return clientConfiguration != null ? clientConfiguration.mApp : null;
    }

    /**
     * The requested theme name is saved to preferences first, so it is recorded even when the
     * configuration or the theme assets are missing and nothing else is changed.
     */
    public void setTheme(Themes.Theme theme) {
        PreferencesUtils.putString(mContext, CoziPreferenceKey.REQUESTED_THEME, theme.mName);
        ClientConfiguration clientConfig = getClientConfigurationAndRefresh();
        if (clientConfig != null
                && clientConfig.mApp != null
                && theme.mAssets != null
                && theme.mAssets.mApp != null) {
            // Colors, images, flags and strings are replaced as whole objects with the theme's, so
            // any value the theme leaves out is lost rather than merged.
            clientConfig.mApp.mColors = theme.mAssets.mApp.mColors;
            clientConfig.mApp.mImages = theme.mAssets.mApp.mImages;
            clientConfig.mApp.mFlags = theme.mAssets.mApp.mFlags;
            clientConfig.mApp.mStrings = theme.mAssets.mApp.mStrings;
            // persist to the database with no change type so it isn't pushed to the server
            ResourceState clientConfiguration = new ResourceState(clientConfig.getId());
            clientConfiguration.setDataType(ResourceState.CoziDataType.CLIENT_CONFIGURATION);
            clientConfiguration.setJson(clientConfig.getJSONString());
            // ChangeType NONE stores the JSON locally as a resource that is not queued for upload.
            clientConfiguration.setChangeType(ResourceState.ChangeType.NONE);
            TransactionCache.getInstance(mContext).updateResource(clientConfiguration);

            // this will force a load
            mLastImageUpdate = 0;
            // With mLastImageUpdate at 0, getImageFileName queues a download whenever the new
            // theme's nav background file is missing; the returned name is not needed here.
            getNavBackgroundFileName();

            // Listeners for the configuration broadcast action are told to re-read colors, images
            // and strings after the theme switch.
            Intent intent = new Intent();
            intent.setAction(ResourceState.CoziDataType.CLIENT_CONFIGURATION.broadcastAction);
            CoziRestService.filterBroadcast(mContext, intent);
        }
    }

    /**
     * Returns the empty string when no theme has been requested.
     */
    public static String getCurrentTheme(Context context) {
        return PreferencesUtils.getString(context, CoziPreferenceKey.REQUESTED_THEME, "");
    }

    /**
     * Null when there is no configuration, image section or nav background URL; otherwise a local
     * file name whose file may not exist yet.
     */
    public String getNavBackgroundFileName() {
        String fileName = null;
        ClientConfiguration.App app = getAppConfig();
        if (app != null && app.mImages != null && app.mImages.mNavBackground != null) {
            fileName = getImageFileName(app.mImages.mNavBackground, IMAGE_FILE_PREFIX);
        }
        return fileName;
    }

    /**
     * Only the nav background URL is ever downloaded, so the result holds one element, or is null
     * when no app configuration is held.
     */
    private String[] getImageUrls() {
        String[] result = null;
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            result = new String[]{app.mImages.mNavBackground};
        }
        return result;
    }

    /**
     * Maps the URL and key to a file name in the app's private file area and returns it whether or
     * not the file exists. If the file is missing and NULL_REFRESH_FREQUENCY has passed since the
     * last request, a download worker is queued; for example, with a last request at time T, a
     * call before T + NULL_REFRESH_FREQUENCY only returns the name.
     */
    private String getImageFileName(String url, String cobrandKey) {
        String fileName = null;
        if (url != null) {
            fileName = StringUtils.urlToFileName(url, cobrandKey);
            File file = mContext.getFileStreamPath(fileName);

            if ((file == null || !file.exists())
                    && mLastImageUpdate + NULL_REFRESH_FREQUENCY < System.currentTimeMillis()) {
                // Stamped before queueing so repeated calls while a download is still running do
                // not queue duplicates.
                mLastImageUpdate = System.currentTimeMillis();
                Data.Builder dataBuilder = new Data.Builder();
                dataBuilder.putString("Action", "com.cyrazo.android.actions.UPDATE_COBRAND_IMAGES");
                dataBuilder.putString("cobrandKey", cobrandKey);
                dataBuilder.putStringArray("imageUrls", getImageUrls());
                CoziRestService.startServiceWorker(mContext, dataBuilder.build());
            }
        }
        return fileName;
    }

    /**
     * Uses the configured color string for this account when it is non-empty, parsed by
     * Color.parseColor; otherwise the bundled attendee_colors entry at that index, or color_0 when
     * the index is past the array end or the entry has no color. With eight bundled entries, for
     * example, account 9 gets color_0.
     */
    public int getAttendeeColor(int accountNum) {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.getAttendeeColor(accountNum);
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        TypedArray colors =
                mContext.getResources().obtainTypedArray(R.array.attendee_colors);
        int color = (accountNum < colors.length())
                ? colors.getColor(accountNum, mContext.getResources().getColor(R.color.color_0))
                : mContext.getResources().getColor(R.color.color_0);
        // A TypedArray has to be recycled after use, so this runs only after the color has been
        // read.
        colors.recycle();

        return color;
    }

    /**
     * Like the other color getters below: a non-empty configured string wins, and any missing app
     * configuration or empty value falls back to the matching bundled color resource.
     */
    public int getTitleBarColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mTitleBar;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.title_bar);
    }

    /**
     * Clamps to a valid channel value: 250 + 10 gives 255 and 5 - 10 gives 0.
     */
    private static int adjustColor(int colorComponent, int adjustment) {
        return Math.min(Math.max(colorComponent + adjustment, 0), 255);
    }

    /**
     * Lightens every channel by GRADIENT_ADJUSTMENT; for gray 128,128,128 the top is 138,138,138.
     * Color.rgb always yields an opaque color, so any alpha in the input is dropped.
     */
    private static int getColoredButtonGradientTop(int color) {
        return Color.rgb(adjustColor(Color.red(color), GRADIENT_ADJUSTMENT), adjustColor(Color.green(color), GRADIENT_ADJUSTMENT), adjustColor(Color.blue(color), GRADIENT_ADJUSTMENT));
    }

    /**
     * Darkens every channel by GRADIENT_ADJUSTMENT; gray 128,128,128 becomes 118,118,118.
     */
    private static int getColoredButtonGradientBottom(int color) {
        return Color.rgb(adjustColor(Color.red(color), -GRADIENT_ADJUSTMENT), adjustColor(Color.green(color), -GRADIENT_ADJUSTMENT), adjustColor(Color.blue(color), -GRADIENT_ADJUSTMENT));
    }

    private static GradientDrawable getColoredGradient(int color, Context context) {
        // Runs from the lighter top color down to the darker bottom color, with corners rounded to
        // the upsell button radius.
        GradientDrawable result = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getColoredButtonGradientTop(color), getColoredButtonGradientBottom(color)});
        result.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dual_upsell_button_corner_radius));
        return result;
    }

    private static GradientDrawable getColoredGradientPressed(int color, Context context) {
        // Uses the same two colors but BOTTOM_TOP, so the pressed state looks like the normal
        // gradient flipped, darker at the top.
        GradientDrawable result = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{getColoredButtonGradientTop(color), getColoredButtonGradientBottom(color)});
        result.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dual_upsell_button_corner_radius));
        return result;
    }

    /**
     * States are matched in insertion order, so pressed wins over disabled and the empty state set is the
     * catch-all; it has to be added last.
     */
    public static StateListDrawable getColoredButtonDrawable(int color, Context context) {
        StateListDrawable result = new StateListDrawable();

        result.addState(new int[]{android.R.attr.state_pressed}, getColoredGradientPressed(color, context));
        // The disabled state ignores the given color and always shows a light gray gradient.
        result.addState(new int[]{-android.R.attr.state_enabled}, getColoredGradient(context.getResources().getColor(R.color.light_gray), context));
        result.addState(new int[0], getColoredGradient(color, context));
        return result;
    }

    /**
     * Built fresh on each call, so it follows the title bar color of whichever theme is current.
     */
    public StateListDrawable getTitlebarColoredButtonDrawable() {
        return getColoredButtonDrawable(getTitleBarColor(), mContext);
    }

    /**
     * Title bar text color, configured or the bundled title_bar_text default.
     */
    public int getTitleBarTextColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mTitleBarText;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.title_bar_text);
    }

    public int getNavTextPassiveColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mNavTextPassive;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.nav_text_passive);
    }

    public int getNavBackgroundColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mNavBackground;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.nav_background);
    }

    /**
     * Uses the header color as the background color of the iue.
     */
    public int getCoziTodayIueBackgroundColor() {
        return getHeaderColor();
    }


    /**
     * Header color; getCoziTodayIueBackgroundColor also returns this value.
     */
    public int getHeaderColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mHeader;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.header);
    }

    public int getCalMonthViewDayNumColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mCalMonthViewDayNum;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.cal_month_view_day_num);
    }


    public int getBackgroundColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mBackground;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.background);
    }

    public int getAccentColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mAccent;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.accent);
    }

    public int getNavTextActiveColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            String keyStr = app.mColors.mNavTextActive;
            if (!StringUtils.isNullOrEmpty(keyStr)) {
                return Color.parseColor(keyStr);
            }
        }

        return mContext.getResources().getColor(R.color.nav_text_active);
    }

    /**
     * Recolors each given object by its type, and for text views by view id, using the bundled
     * dark palette; objects of any other type are skipped without error.
     */
    public void applyHighContrastColor(Object... viewObjects) {
        for (Object item : viewObjects) {
            // CheckBox is tested before TextView because a CheckBox is also a TextView; reversing
            // the order would send checkboxes to the text color branch and skip the tint.
            if (item instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) item;
                checkBox.setButtonTintList(ColorStateList.valueOf(checkBox.getContext().getResources().getColor(R.color.dark_gray, checkBox.getContext().getTheme())));
            } else {
                if (item instanceof TextView) {
                    TextView textView = (TextView) item;
                    if (textView.getId() == R.id.filter_match
                            || textView.getId() == R.id.no_appts
                            || textView.getId() == R.id.load_past_label
                            || textView.getId() == R.id.listitemtextview) {
                        textView.setTextColor(textView.getResources().getColor(R.color.dark_gray,
                                textView.getContext().getTheme()));
                    } else if (textView.getId() == R.id.smart_add_tv) {
                        textView.setTextColor(textView.getResources().getColor(R.color.dark_blue_link,
                                textView.getContext().getTheme()));
                    } else if (textView.getId() == R.id.authenticate_error) {
                        textView.setTextColor(textView.getResources().getColor(R.color.dark_red,
                                textView.getContext().getTheme()));
                    } else if (textView.getId() == R.id.myrecipes_link) {
                        int[] colors = new int[]{textView.getResources().getColor(R.color.link_text_pressed_v2,
                                textView.getContext().getTheme()), textView.getResources().getColor(R.color.dark_blue,
                                textView.getContext().getTheme())};
                        // A ColorStateList uses the first entry that matches, so pressed shows
                        // link_text_pressed_v2 and every other state shows dark_blue.
                        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_pressed}};

                        ColorStateList csl = new ColorStateList(states, colors);
                        textView.setTextColor(csl);
                    } else if (textView.getId() == R.id.appointment_row_start_time
                            || textView.getId() == R.id.appointment_row_subject
                            || textView.getId() == R.id.appointment_row_location
                            || textView.getId() == R.id.appointment_row_text) {
                        // A Boolean tag of true marks a past appointment row and turns it gray; a
                        // missing or non-Boolean tag counts as not past and gives black.
                        boolean isPast = false;
                        Object tag = textView.getTag();
                        if (tag instanceof Boolean) {
                            isPast = (Boolean) tag;
                        }

                        textView.setTextColor(textView.getResources().getColor(isPast ? R.color.dark_gray : R.color.dark_black,
                                textView.getContext().getTheme()));
                    } else {
                        // Any TextView whose id is not listed above gets dark_black.
                        textView.setTextColor(textView.getResources().getColor(R.color.dark_black,
                                textView.getContext().getTheme()));
                    }

                } else {
                    // Only the error text color of a TextInputLayout is changed.
                    if (item instanceof TextInputLayout) {
                        TextInputLayout inputLayout = (TextInputLayout) item;
                        inputLayout.setErrorTextColor(ColorStateList.valueOf(inputLayout.getResources().getColor(R.color.dark_red,
                                inputLayout.getContext().getTheme())));
                    } else if (item instanceof FloatingActionButton) {
                        FloatingActionButton fabButton = (FloatingActionButton) item;
                        // Only the floating button with this id is tinted; other floating buttons
                        // are left as they are.
                        if (fabButton.getId() == R.id.fab_smart_add_button) {
                            fabButton.setBackgroundTintList(ColorStateList.valueOf(fabButton.getResources().getColor(R.color.dark_orange,
                                    fabButton.getContext().getTheme())));
                        }
                    } else if (item instanceof TextPaint) {
                        // A TextPaint carries no context, so the provider's own context and theme
                        // supply the color, and nothing is done without a context.
                        if (mContext != null) {
                            TextPaint textPaint = (TextPaint) item;
                            textPaint.setColor(mContext.getResources().getColor(R.color.dark_blue_link,
                                    mContext.getTheme()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to true when no app configuration or flags are held.
     */
    public boolean isCenteredNav() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null && app.mFlags != null) {
            return app.mFlags.mCenteredNav;
        }
        return true;
    }

    /**
     * True when the configuration turns orange checkboxes off; false when no app configuration or
     * flags are held.
     */
    public boolean useGrayAccentColor() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null && app.mFlags != null) {
            return !app.mFlags.mOrangeCheckboxes;
        }
        return false;
    }

    /**
     * The link getters below return null when no app configuration is held.
     */
    public ClientConfiguration.App.Links.Link getBizDevLink() {
        ClientConfiguration.App app = getAppConfig();
        return app != null ? app.mLinks.mBizDevNavItem : null;
    }

    public ClientConfiguration.App.Links.Link getMarketingLink() {
        ClientConfiguration.App app = getAppConfig();
        return app != null ? app.mLinks.mMarketingNavItem : null;
    }

    /** The seasonal list campaign the configuration offers, or null. */
    public synchronized ClientConfiguration.Marketing.SeasonalCampaign getMarketingSeasonalCampaign() {
        // Reads the field directly under the lock, so unlike most getters it never queues a
        // refresh when nothing is loaded.
        return mClientConfiguration != null && mClientConfiguration.mMarketing != null
                ? mClientConfiguration.mMarketing.seasonalCampaign : null;
    }

    public ClientConfiguration.App.Links.Link getPartnerLink() {
        ClientConfiguration.App app = getAppConfig();
        return app != null ? app.mLinks.mPartnerNavItem : null;
    }

    public ClientConfiguration.App.Links.Link getEditorialLink() {
        ClientConfiguration.App app = getAppConfig();
        return app != null ? app.mLinks.mEditorialNavItem : null;
    }

    public ClientConfiguration.App.Links.Link getBackgroundLink() {
        ClientConfiguration.App app = getAppConfig();
        return app != null ? app.mLinks.mBackgroundButton : null;
    }

    public ClientConfiguration.App.Links.Link getBackgroundTrackingLink() {
        ClientConfiguration.App app = getAppConfig();
        return app != null ? app.mLinks.mBackgroundTracking : null;
    }

    /**
     * The bundled name is used only when no app configuration is held; when one is, its value is
     * returned as it stands.
     */
    public String getAppNameLong() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            return app.mStrings.mAppNameLong;
        }
        return mContext.getString(R.string.app_name_long);
    }

    public String getAppNameShort() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            return app.mStrings.mAppNameShort;
        }
        return mContext.getString(R.string.app_name_short);
    }

    /**
     * The text getters below return null when no app configuration is held, since they have no
     * bundled fallback.
     */
    public String getCobrandTrandmarkText() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            return app.mStrings.mTrademarkText;
        }
        return null;
    }

    public String getIntroMessageTitle() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            return app.mStrings.mIntroMessageTitle;
        }
        return null;
    }

    public String getIntroMessageBody() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            return app.mStrings.mIntroMessageBody;
        }
        return null;
    }

    public String getIntroMessageId() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            return app.mStrings.mIntroMessageId;
        }
        return null;
    }

    public String getThemeDisplayName() {
        ClientConfiguration.App app = getAppConfig();
        if (app != null) {
            return app.mStrings.mUserFriendlyName;
        }
        return null;
    }

    /**
     * True only when the skin type equals "Takeover" exactly, with the same case.
     */
    public boolean isTakeover() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        return clientConfiguration != null
                && clientConfiguration.mSkin != null
                && "Takeover".equals(clientConfiguration.mSkin.mType);
    }

    /**
     * Checks the available list, not the allowed list used by canAccessFeature, and session
     * overrides play no part here.
     */
    public boolean shouldShowFeature(ClientConfiguration.Feature feature) {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        return clientConfiguration != null
                && StringUtils.findStringInArray(clientConfiguration.mAvailableFeatures, feature.getFeatureString());
    }

    /**
     * Being a set, adding the same name twice changes nothing; no removal is provided, so an
     * override lasts as long as the singleton.
     */
    public void setAccessFeatureOverride(String feature) {
        mFeatureAccessOverrides.add(feature);
    }

    @Override
    public boolean canAccessFeature(ClientConfiguration.Feature feature) {
        // Goes through the feature's string so enum checks and theme feature strings share the
        // same overrides and allowed list.
        return canAccessFeature(feature.getFeatureString());
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean canAccessFeature(String feature) {
        //if this has been toggled on for the session
        if (mFeatureAccessOverrides.contains(feature)) {
            return true;
        }

        //otherwise check the client configuration.
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        return clientConfiguration != null
                && StringUtils.findStringInArray(clientConfiguration.mAllowedFeatures, feature);
    }

    /**
     * Access to the Themes feature opens every theme; otherwise a theme with an empty feature
     * string is open, and any other theme needs its own feature. A theme tied to feature "x", for
     * example, is open only when "x" is overridden or allowed.
     */
    public boolean canAccessTheme(Themes.Theme theme) {
        // If the user can access the themes feature, allow all themes
        if (canAccessFeature(ClientConfiguration.Feature.Themes)) {
            return true;
        }

        // A theme that requires no feature is always accessible
        if ("".equals(theme.mFeature)) {
            return true;
        } else {
            return canAccessFeature(theme.mFeature);
        }
    }

    /**
     * Null when no configuration is held.
     */
    public Map<String, TimelyMarketing> getTimelyMarketingData() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        return clientConfiguration != null ? clientConfiguration.mFeatureCoziToday.timelyMarketingCards : null;
    }

    public String[] getCoziTodayCardOrder() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        return clientConfiguration != null ? clientConfiguration.mFeatureCoziToday.cardOrder : null;
    }

    /**
     * Returns 0 when there is no configuration or advertising section.
     */
    public int showAdvertisingCardEveryNthView() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null && clientConfiguration.mFeatureCoziToday.advertising != null) {
            return clientConfiguration.mFeatureCoziToday.advertising.mShowEveryNthView;
        }
        return 0;
    }

    public HashSet<String> getAdvertisingKeywords(String feature) {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null && clientConfiguration.mAdvertisingFeatures != null) {
            if ("calendar".equals(feature)) {
                return clientConfiguration.mAdvertisingFeatures.getCalendarKeywords();
            } else if ("todo".equals(feature)) {
                return clientConfiguration.mAdvertisingFeatures.getTodoKeywords();
            } else if ("shopping".equals(feature)) {
                return clientConfiguration.mAdvertisingFeatures.getShoppingKeywords();
            }
        }
        return null;
    }

    public HashMap<String, Recommends.Recommendation> getAdvertisingRecommendations(String feature) {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null && clientConfiguration.mAdvertisingFeatures != null
                && clientConfiguration.mAdvertisingFeatures.mRecommends != null) {
            if ("todo".equals(feature)) {
                return clientConfiguration.mAdvertisingFeatures.mRecommends.getTodoRecommendationMap();
            } else if ("shopping".equals(feature)) {
                return clientConfiguration.mAdvertisingFeatures.mRecommends.getShoppingRecommendationMap();
            }
        }
        return null;
    }

    public AdvertisingFeatures.Sponsor getBirthdaySponsor() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null && clientConfiguration.mAdvertisingFeatures != null
                && clientConfiguration.mAdvertisingFeatures.mSponsor != null) {
            return clientConfiguration.mAdvertisingFeatures.mSponsor.mBirthdays;
        }
        return null;
    }

    /**
     * Null unless the meals feature, its curated section and its recipe list are all present.
     */
    public ClientConfiguration.MealsFeature.Curated.RecipeCategory[] getCuratedRecipeTags() {

        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null
                && clientConfiguration.mMealsFeature != null
                && clientConfiguration.mMealsFeature.mCurated != null
                && clientConfiguration.mMealsFeature.mCurated.mRecipes != null) {
            return clientConfiguration.mMealsFeature.mCurated.mRecipes;
        }
        return null;
    }

    /**
     * Builds a new map on each call, from tag to category name; entries with a null or empty tag
     * are skipped, and a repeated tag keeps the category that comes last. Returns an empty map,
     * not null, when there are no categories.
     */
    public Map<String, String> getCuratedRecipeTagsAsMap() {
        Map<String, String> result = new HashMap<>();

        ClientConfiguration.MealsFeature.Curated.RecipeCategory[] categories = getCuratedRecipeTags();
        if (categories != null) {
            for (ClientConfiguration.MealsFeature.Curated.RecipeCategory category : categories) {
                if (!StringUtils.isNullOrEmpty(category.mTag)) {
                    result.put(category.mTag, category.mCategory);
                }
            }
        }
        return result;
    }

    /**
     * A configured value wins even when it is 0; only a missing value falls back to the default of
     * 1.
     */
    public int getAdXClicksPerUpsellDefault() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null && clientConfiguration.mAdvertisingFeatures != null) {
            Integer adXClicksPerUpsellDefault = clientConfiguration.mAdvertisingFeatures.mAdXClicksPerUpsellDefault;
            if (adXClicksPerUpsellDefault != null) {
                return adXClicksPerUpsellDefault;
            }
        }
        return AD_X_CLICK_PER_UPSELL_DEFAULT;
    }

    /**
     * Returns the whole marketing section, and only when a gold sale is present in it.
     */
    @Nullable
    public ClientConfiguration.Marketing getBackToSchoolOffer() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if(clientConfiguration != null 
                && clientConfiguration.mMarketing != null
                && clientConfiguration.mMarketing.goldSale != null) {
            return clientConfiguration.mMarketing;
        }
        return null;
    }

    /**
     * String.isBlank treats whitespace-only codes as blank, so such a code gives null like a
     * missing gold sale does.
     */
    @Nullable
    public String getBillingOfferCode() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null
                && clientConfiguration.mMarketing != null
                && clientConfiguration.mMarketing.goldSale != null
                && !clientConfiguration.mMarketing.goldSale.offerCode.isBlank()) {
            return clientConfiguration.mMarketing.goldSale.offerCode;
        }
        return null;
    }

    /**
     * Null unless both the growth section and its rating feature are present.
     */
    @Nullable
    public ClientConfiguration.RatingFeature getRatingFeature() {
        ClientConfiguration clientConfiguration = getClientConfigurationAndRefresh();
        if (clientConfiguration != null
                && clientConfiguration.mGrowth != null
                && clientConfiguration.mGrowth.ratingFeature != null) {
            return clientConfiguration.mGrowth.ratingFeature;
        }
        return null;
    }
}
