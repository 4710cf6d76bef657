/*
 * Keeps a journal post's fields in its JSON and keeps its three date fields in step. The
 * Model-parent and no-arg constructors fill defaults through init. The JSONObject constructors
 * overwrite the post date with the absolute story date, and the String constructor keeps the
 * parsed fields as they are. The formatted story HTML is split into a title and a body by tag
 * markers.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.Date;

import org.json.JSONObject;

public class JournalPost extends Model.Child {
	static final String JOURNAL_POST_ID = "postId";
	private static final String POST_DATE = "postDate";
	private static final String STORY = "story";
	private static final String FORMATTED_STORY = "formattedStory";
	private static final String FLOATING_STORY_DATE = "floatingStoryDate";
	private static final String ABSOLUTE_STORY_DATE = "absoluteStoryDate";
	private static final String PHOTO = "photo";
	private static final String IS_SHARED = "isShared";

	public JournalPost(JSONObject obj) {
		super(obj);
		fixPostDate();
	}

	public JournalPost(Model parent, JSONObject obj) {
		super(parent, obj);
		fixPostDate();
	}

	public JournalPost(Model parent) {
		super(parent);
		init();
	}

	public JournalPost(String json) {
		super(json);
	}

	public JournalPost() {
		init();
	}

	private void init() {
		Date postDate = new Date();
		// Zeroes the seconds of the current time before it is stored as the default post date.
		postDate.setSeconds(0);
		setPostDate(postDate);
		set(IS_SHARED, true);
		setPhoto(null);
		setStory("");
	}

	/**
	 * Runs after JSON parsing, so any postDate value in the incoming JSON is replaced by
	 * absoluteStoryDate.
	 */
	private void fixPostDate() {
		// copy the absolute story date into the post date field
		String absDate = getString(ABSOLUTE_STORY_DATE);
		set(POST_DATE, absDate);
	}

	@Override
	protected String getIdFieldName() {
		return JOURNAL_POST_ID;
	}

	public void setPostDate(Date date) {
		// The floating date and the absolute/post dates are two different DateFormats conversions
		// of the same Date, and after this call the absolute and post fields always match.
		String dateStr = DateFormats.yearMonthTimeWithTToString(date);
		set(FLOATING_STORY_DATE, dateStr);
		// set both absolute and post date to the same value
		String dtZStr = DateFormats.yearMonthTimeWithTZRealToString(date);
		set(ABSOLUTE_STORY_DATE, dtZStr);
		set(POST_DATE, dtZStr);
	}

	public Date getFloatingStoryDate() {
		return getDateTime(FLOATING_STORY_DATE);
	}

	public void setStory(String story) {
		set(STORY, story);
		set(FORMATTED_STORY, (String) null); // always reset formatted story
	}

	public String getStory() {
		return getString(STORY);
	}

	public String getFormattedStory() {
		return getString(FORMATTED_STORY);
	}

	/**
	 * Example: '<b class='Title'>Trip</b><span class='Body'>Fun</span>' splits on '</b>' to give
	 * '<b class='Title'>Trip' first, and removing the opening tag leaves 'Trip'. If the formatted
	 * story is null, as setStory leaves it, the split throws NullPointerException.
	 */
	public String getStoryTitle() {
		return getFormattedStory().split("<\\/b>")[0].replaceFirst(
				"<b class='Title'>", "");
	}

	/**
	 * Index 1 needs the "</b><span class='Body'>" separator; without it the body is "".
	 */
	public String getStoryBody() {
		// With the same example, index 1 is 'Fun</span>', and removing the first closing span tag
		// leaves 'Fun'.
		String[] parts = getFormattedStory().split("<\\/b><span class='Body'>");
		return parts.length < 2 ? "" : parts[1].replaceFirst("<\\/span>", "");
	}

	public Photo getPhoto() {
		return hasValue(PHOTO) ? (Photo) getModel(PHOTO, Photo.class) : null;
	}

	public boolean hasPhoto() {
		Photo p = getPhoto();
		if (p != null) {
			String pUrl = p.getUrl();
			// A URL made only of whitespace counts as no photo.
			if (pUrl != null && !pUrl.trim().equals(""))
				return true;
		}
		return false;
	}

	public void setPhoto(Photo photo) {
		this.addModel(PHOTO, photo);
	}
	
	public boolean isShared() {
		return getBoolean(IS_SHARED);
	}
	
	public void setIsShared(boolean isShared) {
		set(IS_SHARED, isShared);
	}
	
	public boolean isEmpty() {
		return StringUtils.isNullOrEmpty(getStory()) && !hasPhoto();
	}
}
