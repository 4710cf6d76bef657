/*
 * Reads branding settings from a nested JSON document and caches a few of them. Most lookups pass
 * a path of group names to the base class's getString. Colors, image paths, URLs and display
 * strings come from the client.android group, while the id and fallback booleans come from the
 * common group. Attendee colors are read from a palette keyed by index and shade, then cached per
 * shade in two maps that live as long as the object.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cobrand model class
 */
public class Cobrand extends Model {
    /**
     * Color keys for getColor, read from client.android/colors.
     */
    public static final String COLOR_BACKGROUND = "backgroundColor";
    public static final String COLOR_HIGHLIGHT = "highlightColor";
    public static final String COLOR_TEXT = "coloredText";
    public static final String COLOR_RULE = "ruleColor";
    public static final String COLOR_DAY_BACKGROUND = "dayBackgroundColor";

    public static final String COLOR_HEADER_GRADIENT_START = "headerGradientStart";
    public static final String COLOR_HEADER_GRADIENT_STOP = "headerGradientStop";

    public static final String COLOR_DATE_HEADER_GRADIENT_START = "dateHeaderGradientStart";
    public static final String COLOR_DATE_HEADER_GRADIENT_STOP = "dateHeaderGradientStop";

    public static final String COLOR_WIDGET_HEADER = "appWidgetHeader";

    /**
     * Image keys for getImagePath, read from client.android/images.
     */
    public static final String IMAGE_BACKGROUND_TILE_PATH_MDPI = "backgroundTileMDPIPath";
    public static final String IMAGE_BACKGROUND_TILE_PATH_HDPI = "backgroundTileHDPIPath";
    public static final String IMAGE_COBRAND_LOGO_PATH_MDPI = "cobrandLogoMDPIPath";
    public static final String IMAGE_COBRAND_LOGO_PATH_HDPI = "cobrandLogoHDPIPath";
    public static final String IMAGE_COBRAND_TAGLINE_PATH_MDPI = "cobrandTaglineMDPIPath";
    public static final String IMAGE_COBRAND_TAGLINE_PATH_HDPI = "cobrandTaglineHDPIPath";
    public static final String IMAGE_COZI_LOGO_PATH_MDPI = "coziLogoMDPIPath";
    public static final String IMAGE_COZI_LOGO_PATH_HDPI = "coziLogoHDPIPath";
    public static final String IMAGE_COZI_TAGLINE_PATH_MDPI = "coziTaglineMDPIPath";
    public static final String IMAGE_COZI_TAGLINE_PATH_HDPI = "coziTaglineHDPIPath";
    public static final String IMAGE_WIDGET_LOGO_SMALL_PATH_MDPI = "coziWidgetLogoSmallMDPIPath";
    public static final String IMAGE_WIDGET_LOGO_SMALL_PATH_HDPI = "coziWidgetLogoSmallHDPIPath";
    public static final String IMAGE_COBRAND_WIDGET_LOGO_SMALL_PATH_MDPI = "widgetCobrandLogoSmallMDPIPath";
    public static final String IMAGE_COBRAND_WIDGET_LOGO_SMALL_PATH_HDPI = "widgetCobrandLogoSmallHDPIPath";
    public static final String IMAGE_WIDGET_LOGO_LARGE_PATH_MDPI = "coziWidgetLogoLargeMDPIPath";
    public static final String IMAGE_WIDGET_LOGO_LARGE_PATH_HDPI = "coziWidgetLogoLargeHDPIPath";
    public static final String IMAGE_COBRAND_WIDGET_LOGO_LARGE_PATH_MDPI = "widgetCobrandLogoLargeMDPIPath";
    public static final String IMAGE_COBRAND_WIDGET_LOGO_LARGE_PATH_HDPI = "widgetCobrandLogoLargeHDPIPath";

    /**
     * URL keys for getUrl, read from client.android/urls.
     */
    public static final String URL_HOME_PAGE = "homePageUrl";
    public static final String URL_SETTINGS_PAGE = "settingsPageUrl";

    /**
     * Text keys for getDisplayString, read from client.android/strings/en_US.
     */
    public static final String DISPLAY_SETTINGS_PAGE_URL = "settingsPageUrlDisplay";
    public static final String DISPLAY_HOME_PAGE_URL = "homePageUrlDisplay";
    public static final String DISPLAY_COBRAND_TRADEMARK_LEGAL = "trademarkLegal";

    public static final String USE_ORANGE_NAV_ICONS = "useOrangeNavIcons";

    /**
     * Group names that form the path to each value; client.android holds platform-specific values
     * and common holds shared ones.
     */
    private static final String CLIENT_GROUP = "client.android";
    private static final String COLOR_GROUP = "colors";
    private static final String COMMON_GROUP = "common";
    private static final String DATA_GROUP = "data";
    private static final String IMAGE_GROUP = "images";
    private static final String URL_GROUP = "urls";
    private static final String STRINGS_GROUP = "strings";
    private static final String EN_US_GROUP = "en_US";

    private static final String ATTENDEE_PALETTE = "attendeePalette";

    /**
     * Attendee color caches keyed by palette index, one per shade; a null lookup result is stored
     * too, so containsKey stops a missing index from being searched again.
     */
    private Map<Integer, String> mAttendeeColorNormal = new HashMap<Integer, String>();
    private Map<Integer, String> mAttendeeColorLight = new HashMap<Integer, String>();

    /**
     * Cached id, filled on the first getId call.
     */
    private String mCobrandId = null;

    public Cobrand(String json) {
        super(json);
    }

    public Cobrand(JSONObject obj) {
        super(obj);
    }

    /**
     * There is no top-level id field; getId is overridden to read the name from common/data
     * instead.
     */
    @Override
    protected String getIdFieldName() {
        return null;
    }

    /**
     * Left empty, so no random id is ever assigned and the id always comes from the document.
     */
    @Override
    public void setRandomId() {
    }

    @Override
    public String getId() {
        // Only a non-null name stays cached; if common/data/name is absent the lookup runs again
        // on every call.
        if (mCobrandId == null) {
            mCobrandId = getString(COMMON_GROUP, DATA_GROUP, "name");
        }
        return mCobrandId;
    }

    /*
     * Colors and images
     */

    public String getColor(String key) {
        String color = getString(CLIENT_GROUP, COLOR_GROUP, key);
        return color;
    }

    /**
     * For example, index 3 with lightColor true checks mAttendeeColorLight first, otherwise reads
     * client.android/colors/attendeePalette/"3"/"light" and stores that result, null included,
     * under key 3.
     */
    public String getAttendeeColor(int index, boolean lightColor) {
        String rval = null;
        Map<Integer,String> map = mAttendeeColorNormal;
        String cobrandType = "normal";
        if (lightColor) {
            map = mAttendeeColorLight;
            cobrandType = "light";
        }

        if (map.containsKey(index)) {
            rval = map.get(index);
        }
        else {
            rval = getAttendeeColor(CLIENT_GROUP, cobrandType, index);
            map.put(index, rval);
        }
        return rval;
    }

    /**
     * Returns null when the colors group, the palette or the index entry is absent; a missing
     * cobrandGroup or shade key throws JSONException, which is logged before null is returned.
     */
    private String getAttendeeColor(String cobrandGroup, String cobrandType, int index) {
        JSONObject ob = getJSONObject();
        try {
            JSONObject attendeePalette;
            JSONObject cobrand = ob.getJSONObject(cobrandGroup);
            if (cobrand.has(COLOR_GROUP)) {
                JSONObject obj = cobrand.getJSONObject(COLOR_GROUP);
                if (obj.has(ATTENDEE_PALETTE)) {
                    attendeePalette = obj.getJSONObject(ATTENDEE_PALETTE);
                    if (attendeePalette.has(String.valueOf(index))) {
                        JSONObject cbCol = attendeePalette.getJSONObject(String.valueOf(index));
                        return cbCol.getString(cobrandType);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.log("model", "problem with JSON", e);
        }
        return null;
    }

    /*
     * Cobrand Data booleans
     */

    public boolean getCobrandBoolean(String key) {
        // A value under client.android/data takes precedence; common/data is read only when the
        // client key has no value.
        boolean val = (hasValue(CLIENT_GROUP, DATA_GROUP, key))?
                getBoolean(CLIENT_GROUP, DATA_GROUP, key) :
                getBoolean(COMMON_GROUP, DATA_GROUP, key);

        return val;
    }

    /*
     * Image paths
     */

    public String getImagePath(String key) {
        String path = getString(CLIENT_GROUP, IMAGE_GROUP, key);
        return path;
    }

    /*
     * URLs
     */

    public String getUrl(String key) {
        String url = getString(CLIENT_GROUP, URL_GROUP, key);
        return url;
    }


    public String getDisplayString(String key) {
        // Only the en_US strings group is read, whatever the device locale.
        String text = getString(CLIENT_GROUP, STRINGS_GROUP, EN_US_GROUP, key);
        return text;
    }
}
