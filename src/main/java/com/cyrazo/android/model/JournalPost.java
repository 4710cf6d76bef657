package com.cyrazo.android.model;

import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.StringUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Individual post.
 *
 */

public class JournalPost extends Model.Child {

    static final String JOURNAL_POST_ID         = "postId";

    private static final String POST_DATE             = "postDate";
    private static final String FLOATING_STORY_DATE   = "floatingStoryDate";
    private static final String ABSOLUTE_STORY_DATE   = "absoluteStoryDate";
    private static final String STORY                 = "story";
    private static final String FORMATTED_STORY       = "formattedStory";
    private static final String PHOTO                 = "photo";
    private static final String IS_SHARED             = "isShared";

    /**
     * Creates a new JournalPost, using json to populate the data.
     *
     * @param obj JSONObject containing journal post info.
     */
    public JournalPost(JSONObject obj) {
        super(obj);
        fixPostDate();
    }

    public JournalPost(Model parent, JSONObject obj) {
        super(parent, obj);
        fixPostDate();
    }
    /**
     * Creates a new JournalPost object with default params.
     *
     * @param parent parent metadata for the new item.
     */
    public JournalPost(Model parent) {
        super(parent);
        init();
    }

    public JournalPost(String json) {
        super(json);
    }

    public JournalPost() {
        super();
        init();
    }

    /**
     * Default posts are shared, have an empty story and no photo. The date is the current time
     * with seconds cleared.
     */
    private void init() {
        Date postDate = new Date();
        // don't care about seconds for post dates...
        postDate.setSeconds(0);
        setPostDate(postDate);
        set(IS_SHARED, true);
        setPhoto(null);
        setStory("");
    }

    /**
     * Constructors that parse JSON overwrite postDate with absoluteStoryDate, so the two always
     * agree after parsing. The JournalPost(String) constructor does not do this.
     */
    private void fixPostDate() {
        String absDate = getString(ABSOLUTE_STORY_DATE);
        set(POST_DATE, absDate);
    }

    @Override
    protected String getIdFieldName() {
        return JOURNAL_POST_ID;
    }

    /**
     * Floating date is stored without a zone so it displays on the same calendar day in any
     * timezone. The absolute date and postDate carry the real instant.
     */
    public void setPostDate(Date date) {
        String dateStr = DateFormats.yearMonthTimeWithTToString(date);
        set(FLOATING_STORY_DATE, dateStr);

        String dtZStr = DateFormats.yearMonthTimeWithTZRealToString(date);
        set(ABSOLUTE_STORY_DATE, dtZStr);
        set(POST_DATE, dtZStr);
    }

    /**
     * Journal posts are stamped with floating time.
     * Post needs to be interpreted in the current date timezone in order to make it display with the correct date.
     * @return the post date interpreted in the current timezone. Should be used for display and created posts.
     */
    public Date getFloatingStoryDate() {
        return getDateTime(FLOATING_STORY_DATE);
    }

    public void setStory(String story) {
        set(STORY, story);
    }

    public String getStory() {
        return getString(STORY);
    }

    public String getFormattedStory() {
        return getString(FORMATTED_STORY);
    }

    // Should probably split these out to their own view objects, or split the story apart server side and send more than a
    // single string.
    public String getStoryTitle() {
        String formatted = getFormattedStory();
        // Expects "<b class='Title'>title</b><span class='Body'>body</span>". Without a "</b>",
        // the whole string is returned minus any title tag.
        return StringUtils.isNullOrEmpty(formatted) ? null : formatted.split("</b>")[0].replaceFirst("<b class='Title'>", "");
    }

    public String getStoryBody() {
        String formatted = getFormattedStory();
        // Returns null if the body separator is missing from the formatted story.
        if (StringUtils.isNullOrEmpty(formatted)) {
            return null;
        }
        String[] parts = formatted.split("</b><span class='Body'>");
        return parts.length < 2 ? null : parts[1].replaceFirst("</span>", "");
    }

    public Photo getPhoto() {
        return hasValue(PHOTO) ? (Photo)getModel(PHOTO, Photo.class) : null;
    }

    public boolean hasPhoto() {
        Photo p = getPhoto();
        if (p != null) {
            String pUrl = p.getUrl();
            // A URL made only of whitespace counts as no photo.
            if (!StringUtils.isNullOrEmpty(pUrl) && !pUrl.trim().equals("")) {
                return true;
            }
        }
        return false;
    }

    public void setPhoto(Photo photo) {
        addModel(PHOTO, photo);
    }

    public boolean isShared() {
        return getBoolean(IS_SHARED);
    }

    public void setIsShared(boolean isShared) {
        set(IS_SHARED, isShared);
    }

    /**
     * A post is empty only when it has neither story text nor a photo with a URL.
     */
    public boolean isEmpty() {
        return StringUtils.isNullOrEmpty(getStory()) && !hasPhoto();
    }
}
