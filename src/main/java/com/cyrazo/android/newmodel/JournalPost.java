/*
 * Represents one journal entry: a story, its formatted HTML form, an optional photo, a shared flag
 * and a post date, all mapped to JSON. A new post gets a fresh id, an empty story, no photo, no
 * share tag and the current time. A post date is stored only as three strings built by
 * DateFormats, and getFloatingStoryDate parses one of them back into a Date. The title and body
 * are cut out of the formatted story at fixed markup markers.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Photo;

import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JournalPost extends Model
{
    private String mPostId;
    private String mPostDate;
    private String mAbsoluteStoryDate;
    private String mFloatingStoryDate;
    private String mStory;
    private String mFormattedStory;
    private Photo mPhoto;
    boolean mIsShared;
    private Map<String, Boolean> tags = new HashMap<String, Boolean>();

    public JournalPost()
    {
        init();
    }

    @JsonIgnore
    private void init()
    {
        mPostId = UUID_GENERATOR.getUUID().toString();
        // Goes through setIsShared rather than the field, so the tag map starts empty.
        setIsShared(false); // initialize as false and resets tag map
        setPhoto(null);
        setStory("");
        Date postDate = new Date();
        // Clears the seconds field of the current time before it is stored; milliseconds are left
        // as they are.
        postDate.setSeconds(0);
        setPostDate(postDate);
    }

    @Override
    @JsonIgnore(false)
    @JsonProperty("postId")
    public String getId()
    {
        return mPostId;
    }

    @JsonProperty("postId")
    public void setPostId(String postId)
    {
        mPostId = postId;
    }

    @JsonProperty("tags")
    public Map<String, Boolean> getTags()
    {
        return tags;
    }

    @JsonProperty("postDate")
    public void setPostDate(String postDateString)
    {
        // Parses the JSON string and passes the result to the Date overload, so all three stored
        // forms are rebuilt from one value.
        Date postDate = DateFormats.yearMonthTimeWithTZUTCParserWithSpaceFormat(postDateString);
        setPostDate(postDate);
    }

    @JsonIgnore
    public void setPostDate(Date postDate)
    {
        // A null date is ignored, so the three strings only ever change together and otherwise
        // keep their previous values.
        if (postDate != null)
        {
            mPostDate = DateFormats.yearMonthTimeWithTZUTCParserWithSpaceFormatToString(postDate);
            mAbsoluteStoryDate = DateFormats.yearMonthTimeWithTZRealToStringWithColon(postDate);
            mFloatingStoryDate = DateFormats.yearMonthTimeWithTToString(postDate);
        }
    }

    @JsonIgnore
    public Date getFloatingStoryDate()
    {
        return DateFormats.yearMonthTimeWithTFromString(mFloatingStoryDate);
    }

    @JsonProperty("floatingStoryDate")
    public String getFloatingStoryDateString()
    {
        return mFloatingStoryDate;
    }

    @JsonProperty("postDate")
    public String getPostDateString()
    {
        return mPostDate;
    }

    @JsonProperty("absoluteStoryDate")
    public String getAbsoluteStoryDateString()
    {
        return mAbsoluteStoryDate;
    }

    @JsonProperty("story")
    public String getStory()
    {
        return mStory;
    }

    @JsonProperty("story")
    public void setStory(String story)
    {
        mStory = story;
    }

    @JsonProperty("formattedStory")
    public String getFormattedStory()
    {
        return mFormattedStory;
    }

    @JsonProperty("formattedStory")
    public void setFormattedStory(String story)
    {
        mFormattedStory = story;
    }

    @JsonIgnore
    public String getStoryTitle()
    {
        String formatted = getFormattedStory();
        // Takes the text before the first closing bold tag and strips the title opening tag. For
        // "<b class='Title'>Trip</b><span class='Body'>Fun</span>" this gives "Trip". Without a
        // closing bold tag, the whole string is returned minus any title tag.
        return StringUtils.isNullOrEmpty(formatted) ? "" : formatted.split("</b>")[0].replaceFirst("<b class='Title'>", "");
    }

    @JsonIgnore
    public String getStoryBody()
    {
        String formatted = getFormattedStory();
        if (StringUtils.isNullOrEmpty(formatted))
        {
            return "";
        }
        // Without the body marker there is no body, and "" is returned.
        String[] parts = formatted.split("</b><span class='Body'>");
        // For the same example, the split yields the title part and "Fun</span>", and removing the
        // first closing span tag gives "Fun".
        return parts.length < 2 ? "" : parts[1].replaceFirst("</span>", "");
    }

    @JsonProperty("photo")
    public Photo getPhoto()
    {
        return mPhoto;
    }

    @JsonProperty("photo")
    public void setPhoto(Photo photo)
    {
        mPhoto = photo;
    }

    @JsonIgnore
    public boolean hasPhoto()
    {
        boolean hasPhoto = false;
        Photo p = getPhoto();

        if (p != null)
        {
            String pUrl = p.getUrl();
            // A URL made only of spaces, such as "  ", counts as no photo.
            hasPhoto = (!StringUtils.isNullOrEmpty(pUrl) && !pUrl.trim().equals(""));
        }

        return hasPhoto;
    }

    @JsonProperty("isShared")
    public boolean isShared()
    {
        return mIsShared;
    }

    @JsonProperty("isShared")
    public void setIsShared(boolean isShared)
    {
        mIsShared = isShared;
        tags.clear(); // Assume only one tag

        // After this, the map is either empty or holds the single key journal.shared mapped to
        // true.
        if (isShared)
        {
            tags.put("journal.shared", true);
        }
    }

    @JsonIgnore
    public boolean isEmpty()
    {
        // Empty means no story text and no usable photo URL; formattedStory is not checked.
        return StringUtils.isNullOrEmpty(getStory()) && !hasPhoto();
    }
}
