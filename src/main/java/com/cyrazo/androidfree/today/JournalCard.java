/*
 * Picks one recent journal post for the Today list and shows it as a card. setUpData decides
 * whether the card appears. After a dismiss it stays hidden for the rest of that day. Otherwise
 * setUpData scans the first few posts from JournalProvider for one dated today or yesterday whose
 * id is not in the stored dismissed set. The chosen post, its index and the fetched batch are kept
 * in fields that setUpView, onCardClick and onDismiss read later, so setUpData must run before
 * them. getView builds the view lazily and reuses it until setUpData clears it.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewJournal;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.JournalProvider;
import com.cyrazo.androidfree.model.JournalPost;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.RobotoTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class JournalCard extends AbstractCard {

	/**
	 * Line cap applied when the story is tapped open; it is large enough to act as no cap.
	 */
	private static final int MAXIMUM_JOURNAL_TEXT_LINES = 1000;
	/**
	 * Collapsed caption height; text beyond three lines ends with an ellipsis.
	 */
	private static final int PHOTO_JOURNAL_TEXT_LINES   = 3;
	/**
	 * Only this many posts, from offset zero, are checked for a today or yesterday post. This same
	 * batch is what onDismiss records as dismissed.
	 */
	private static final int MAX_NUM_POSTS_TO_FETCH     = 5;

	/**
	 * Dismissed-ids string as it was before the last dismiss, kept for onUndoDismiss; it is null
	 * when nothing was stored yet.
	 */
	private String 		   mPrevDismissedIds = null;
	private View 		   mView = null;
	private int            mIndex;
	private JournalPost    mViewPost = null;
	private List<JournalPost> mFetchedPosts;

	public JournalCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
		super(activity, adapter);
	}

	@Override
	public boolean setUpData(ResourceState.CoziDataType updateDataType){

		// see if we've already dismissed a post from today or yesterday
		long lastDismissedJournal = PreferencesUtils.getLong(mActivity,  PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_JOURNAL, 0);
		// The stored value is the start-of-day time written by onDismiss, so any dismiss made
		// today hides the card until the day rolls over. The default of 0 never passes this check.
		if (lastDismissedJournal >= DateUtils.getToday().getTime()) {
			mView = null;
			return false;
		}

		// An update for some other data type leaves the built card as it is; a null type or a
		// journal update refetches.
		if (mView != null && updateDataType != null &&
				!ResourceState.CoziDataType.JOURNAL_POST.equals(updateDataType)) {
			return true;
		} else {
			JournalProvider provider = JournalProvider.getInstance(mActivity);
			mFetchedPosts = provider.getPosts(0, MAX_NUM_POSTS_TO_FETCH, false);

			if (mFetchedPosts != null && mFetchedPosts.size() > 0) {

				Calendar oneYearAgo = Calendar.getInstance();
				oneYearAgo.add(Calendar.YEAR, -1);

				String currentIds = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS, "");
				Set<String> dismissedPosts = PreferencesUtils.delimitedStringtoSet(currentIds);

				for (int i = 0 ; i < mFetchedPosts.size(); i++) {
					JournalPost post = mFetchedPosts.get(i);
					Date postDate = post.getFloatingStoryDate();
					// Only posts dated today or yesterday qualify; older ones are skipped even if
					// they were never dismissed.
					if (!(DateUtils.isToday(postDate) || DateUtils.isYesterday(postDate))) {
						// post is more than a day old and we don't care about it
						continue;
					} else if (!dismissedPosts.contains(post.getId())) {
						// The built view is kept only when the very same post object is chosen
						// again; otherwise it is cleared so getView rebuilds it for the new post.
						mView = (mViewPost == post) ? mView : null;
						mViewPost = post;
						// Position inside the fetched batch, later passed to ViewJournal as its
						// scroll index.
						mIndex = i;
						return true;
					}
				}
			}
		}
		// Reached when no post was fetched or every recent post is already dismissed.
		return false;
	}

	@SuppressLint("InflateParams")
	public void setUpView() {
		if (mViewPost != null) {
			mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_journal_card, null);

			ImageView picture = (ImageView)mView.findViewById(R.id.journal_card_picture);
			TextView  text    = (TextView)mView.findViewById(R.id.journal_card_text);

			CoziTodayListView.makeCardDot(R.drawable.nav_journal, (ImageView)mView.findViewById(R.id.icon), null, mActivity);

			String timestamp = "";
			Date   postDate  = mViewPost.getFloatingStoryDate();

			String title = mViewPost.getStoryTitle().trim();
			String caption = mViewPost.getStoryBody().trim();

			// handle journal posts with no captions
			if (StringUtils.isNullOrEmpty(mViewPost.getStory())) {
				// With no story text, a stock title replaces the post title and the text row is
				// hidden. The caption check below can still make the row visible if the body is
				// not empty.
				title = mActivity.getString(R.string.header_cozi_today_journal_no_caption);
				mView.findViewById(R.id.journal_card_text).setVisibility(View.GONE);
			}

			if (DateUtils.isToday(postDate)){
				timestamp = mActivity.getString(R.string.message_today);
			} else {
				timestamp = mActivity.getString(R.string.message_yesterday);
			}

			// A post at exactly midnight today or yesterday carries no time of day, so only the
			// day word is shown. Any other time adds the formatted clock time after a comma.
			if (postDate.equals(DateUtils.getUncachedToday()) || postDate.equals(DateUtils.getUncachedYesterday())) {
				// if the post date is at midnight, we don't have time data in it, so don't bother displaying it
			} else {
				timestamp = timestamp + ", " + DateUtils.formatTime(mActivity, postDate);
			}

			String imgUrl = mViewPost.getPhoto().getUrl();
			if (!StringUtils.isNullOrEmpty(imgUrl)) {
				mActivity.getImageDownloader().download(imgUrl, picture, null, true, true);
				picture.setVisibility(View.VISIBLE);
				// With a photo the card drops its padding; without one, a top padding of twice the
				// dot margin is set.
				mView.setPadding(0, 0, 0, 0);
			} else {
				picture.setVisibility(View.GONE);
				mView.setPadding(0, (int)mActivity.getResources().getDimension(R.dimen.cozi_today_card_dot_margin_double), 0, 0);
			}

			if (!StringUtils.isNullOrEmpty(caption)) {
				text.setText(Html.fromHtml(caption));
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}

			text.setMaxLines(PHOTO_JOURNAL_TEXT_LINES);
			text.setEllipsize(TextUtils.TruncateAt.END);			
			// Tapping the caption logs the action, then expands the text in place to the full line
			// cap and removes the ellipsis. The listener looks up the text view through mView, so
			// it acts on whatever view is current at tap time.
			text.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					callAnalyticsCardActionClick("Expand Journal Story");
					((TextView)mView.findViewById(R.id.journal_card_text)).setMaxLines(MAXIMUM_JOURNAL_TEXT_LINES);
					((TextView)mView.findViewById(R.id.journal_card_text)).setEllipsize(null);
				}
			});
			((TextView)mView.findViewById(R.id.journal_card_header)).setText(Html.fromHtml(title));
			((TextView)mView.findViewById(R.id.journal_card_timestamp)).setText(timestamp);

			RobotoTextView.setRobotoTypeface(mActivity,
					(TextView) mView.findViewById(R.id.journal_card_timestamp),
					RobotoTextView.RobotoTypeface.BOLD);
		}
	}

	@Override
	protected String getAnalyticsCardSlot() {
		return "Journal";
	}

	@Override
	protected String getAnalyticsCardTitle() {
		return null;
	}

	@Override
	protected String getAnalyticsCardClickAction() {
		return "to Journal";
	}

	@Override
	public void onCardClick() {
		// Nothing happens until a view exists.
		if (mView != null) {
			super.onCardClick();
			PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_IUE, true);

			// track the view navigation with the card as the creation context
			AnalyticsUtils.trackEventWithCreationContext(mActivity, "Journal View", "Cozi Today", null);

			Intent intent = new Intent(mActivity, ViewJournal.class);
			// The index is sent as a string, e.g. "2" for the third fetched post.
			intent.putExtra("scrollIndex", "" + mIndex);

			mActivity.startActivity(intent);
		}
	}

	@Override
	public boolean onDismiss() {
		mPrevDismissedIds = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS, null);

		if (mFetchedPosts != null) {
			StringBuilder dismissedIds = new StringBuilder();
			for (JournalPost p : mFetchedPosts) {
				// Every fetched post id is stored, not only the shown one, each followed by the
				// delimiter: ids a and b give "a%@b%@".
				dismissedIds.append(p.getId()).append("%@");
			}
			PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS, dismissedIds.toString());
		}
		// Writing today's start time makes setUpData return false for the rest of today.
		PreferencesUtils.putLong(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_JOURNAL, DateUtils.getToday().getTime());
		return true;
	}

	@Override
	public void onUndoDismiss() {
		// Puts back the earlier id string, including null when none was stored.
		PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS, mPrevDismissedIds);		
	}

	@Override
	public View getView() {
		// Builds the view on first request or after setUpData cleared it; setUpView leaves mView
		// null when no post was chosen.
		if (mView == null) {
			setUpView();
		}
		return mView;
	}
}
