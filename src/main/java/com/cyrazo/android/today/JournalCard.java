/*
 * Shows a recent journal post as a card on the today screen and handles its taps and dismissal.
 * setUpData picks, from the first five posts fetched from the provider, the first one dated today
 * or yesterday whose id is not in the dismissed set. getView then builds the card lazily from that
 * choice through setUpView. onCardClick opens the journal at the chosen post, onDismiss records
 * the fetched post ids and the day in preferences, and onUndoDismiss puts the earlier id string
 * back. The fields mViewPost, mView, mFetchedPosts and mIndex carry state between these calls, so
 * setUpData must run before getView can produce a card.
 */
package com.cyrazo.android.today;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ViewJournal;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.android.data.JournalProvider;
import com.cyrazo.android.newmodel.JournalPost;
import com.cyrazo.android.util.AnalyticsUtils;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.PreferencesUtils.CoziPreference;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.RobotoTextView;
import com.cyrazo.android.widget.RobotoTextView.RobotoTypeface;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class JournalCard extends AbstractCard {

	// Lines of story text shown before the card is tapped to expand it.
	private static final int PHOTO_JOURNAL_TEXT_LINES = 3;
	/**
	 * Line cap used once the card is tapped to expand, large enough to show the whole story.
	 */
	private static final int MAXIMUM_JOURNAL_TEXT_LINES = 1000;
	/**
	 * The dismissed-id string as it was before the last dismissal, kept so an undo can restore it.
	 */
	private String mPrevDismissedIds = null;
	private JournalPost mViewPost = null;
	/**
	 * Posts from the last fetch. The selected post comes from here, and all of them are marked
	 * dismissed by onDismiss.
	 */
	private List<JournalPost> mFetchedPosts;
	private View mView;
	/**
	 * Position of the selected post within mFetchedPosts, handed to the journal screen as its
	 * scroll index.
	 */
	private int mIndex;
	private static final int MAX_NUM_POSTS_TO_FETCH = 5;

	public JournalCard(CoziTodayListView context, CoziTodayListAdapter adapter)
	{
		super(context, adapter);
	}

	@Override
	public boolean setUpData(CoziDataType updateDataType)
	{
		boolean populated = false;
			
		// onDismiss stores the time of DateUtils.getToday(), and 0 means no dismissal was stored,
		// so a dismissal today hides the card until that value moves on.
		long lastDismissedDay = PreferencesUtils.getLong(mActivity, CoziPreference.COZI_TODAY_DISMISSED_JOURNAL, 0);
		boolean recentlyDismissed = (lastDismissedDay >= DateUtils.getToday().getTime());

		if (recentlyDismissed)
		{
			mView = null;
		}
		else
		{
			// A null update type or a journal-post update forces a refetch; any other update type
			// keeps an already built view.
			if ((mView != null) && (updateDataType != null) && (!CoziDataType.JOURNAL_POST.equals(updateDataType)))
			{
				// We already have a good view, so we'll skip updating it.
				populated = true;
			}
			else
			{
				mFetchedPosts = JournalProvider.getInstance(mActivity).getPosts(0, MAX_NUM_POSTS_TO_FETCH, false);

				if (mFetchedPosts != null && mFetchedPosts.size() > 0)
				{		
					Calendar recent = Calendar.getInstance();
					recent.add(Calendar.YEAR, -1);
					Set<String> previouslyDismissedPosts =
						PreferencesUtils.delimitedStringtoSet(PreferencesUtils.getString(mActivity,
							CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS,
							""));
					
					for (int iPost = 0; iPost < mFetchedPosts.size(); iPost++) 
					{	           
						JournalPost post = mFetchedPosts.get(iPost);
						Date postDate = post.getFloatingStoryDate();
				           
						// Only posts dated today or yesterday qualify. The loop stops at the first
						// match, so mIndex is the earliest qualifying position.
						if ((DateUtils.isToday(postDate) || DateUtils.isYesterday(postDate)) &&
							!(previouslyDismissedPosts.contains(post.getId())))
						{
							// The built view is kept only when the same post object is chosen
							// again; otherwise it is cleared so getView rebuilds it.
							mView = (mViewPost == post) ? mView : null;

							populated = true;
							mViewPost = post;
							mIndex = iPost;
							break;
						}
					}
				}
			}
		}
		
		return populated;
	}

	@SuppressLint("InflateParams")
	public void setUpView()
	{
		if (mViewPost != null)
		{
			// Each call inflates a new layout and replaces mView.
			mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_journal_card, null);
			ImageView picture = (ImageView) mView.findViewById(R.id.journal_card_picture);
			final TextView text = (TextView) mView.findViewById(R.id.journal_card_text);
			CoziTodayListView.makeCardDot(R.drawable.im_journal_white_16dp, (ImageView) mView.findViewById(R.id.icon), null, mActivity);

			Date postDate = mViewPost.getFloatingStoryDate();
			String title = mViewPost.getStoryTitle().trim();
			String caption = mViewPost.getStoryBody().trim();
			String timestamp = "";

			// The empty check uses the plain story, while the title and caption come from the
			// formatted story.
			if (StringUtils.isNullOrEmpty(mViewPost.getStory()))
			{
				// If no caption is entered, show a message instead
				title = mActivity.getString(R.string.header_cozi_today_journal_no_caption);
				mView.findViewById(R.id.journal_card_text).setVisibility(View.GONE);
			}

			if (DateUtils.isToday(postDate))
			{
				timestamp = mActivity.getString(R.string.message_today);
			}
			else
			{
				timestamp = mActivity.getString(R.string.message_yesterday);
			}

			// The clock time is appended only when the date differs from the exact values returned
			// by getUncachedToday and getUncachedYesterday.
			if (!(postDate.equals(DateUtils.getUncachedToday())) && !(postDate.equals(DateUtils.getUncachedYesterday())))
			{
				timestamp += ", " + DateUtils.formatTime(mActivity, postDate);
			}

			String photoUrl = mViewPost.getPhoto() != null ? mViewPost.getPhoto().getUrl() : null;

			if (!StringUtils.isNullOrEmpty(photoUrl))
			{
				// The photo is loaded from its URL into the picture view. Top padding is removed
				// in this branch and set to the doubled dot margin when there is no photo.
				mActivity.getImageDownloader().download(photoUrl, picture, null, true);
				picture.setVisibility(View.VISIBLE);

				// Remove top padding
				mView.setPadding(0, 0, 0, 0);
			}
			else
			{
				picture.setVisibility(View.GONE);

				// Add top padding
				mView.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.cozi_today_card_dot_margin_double), 0, 0);
			}

			if (!StringUtils.isNullOrEmpty(caption))
			{
				Spanned captionText = Html.fromHtml(caption);
				text.setText(captionText);
				text.setEllipsize(TruncateAt.END);
			    // The line count is only known after layout, so the check is posted to run after
			    // the text is laid out. A caption longer than three lines is clamped to three with
			    // an ellipsis and becomes tappable to expand.
			    text.post(new Runnable() {					
					@Override
					public void run()
					{
						if (text.getLineCount() > PHOTO_JOURNAL_TEXT_LINES)
						{
							text.setMaxLines(PHOTO_JOURNAL_TEXT_LINES);
							text.setOnClickListener(new OnClickListener() {								
								@Override
								public void onClick(View v)
								{
									callAnalyticsCardActionClick("Expand Journal Story");
									((TextView) mView.findViewById(R.id.journal_card_text)).setMaxLines(MAXIMUM_JOURNAL_TEXT_LINES);
									((TextView) mView.findViewById(R.id.journal_card_text)).setEllipsize(null);
									// After expanding, the listener is removed so further taps on
									// the text do nothing.
									text.setOnClickListener(null);
									text.setClickable(false);
								}
							});
						}
					}
				});
				text.setVisibility(View.VISIBLE);
			}
			else
			{
				text.setVisibility(View.GONE);
			}
	
			((TextView) mView.findViewById(R.id.journal_card_header)).setText(Html.fromHtml(title));
			((TextView) mView.findViewById(R.id.journal_card_timestamp)).setText(timestamp);
			RobotoTextView.setRobotoTypeface(mActivity,
				(TextView) mView.findViewById(R.id.journal_card_timestamp),
				RobotoTypeface.BOLD);
		}
	}

	@Override
	public void onCardClick()
	{
		// Clicks do nothing until a view has been built.
		if (mView != null)
		{
			// Launch the Journal activity
			super.onCardClick();
			PreferencesUtils.putBoolean(mActivity, CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_IUE, true);
			AnalyticsUtils.trackEventWithCreationContext(mActivity, "Journal View", "Cozi Today", null);
			Intent intent = new Intent(mActivity, ViewJournal.class);
			// The index is passed as a string extra, for example "2" for the third fetched post.
			intent.putExtra("scrollIndex", "" + mIndex);
			mActivity.startActivity(intent);
		}
	}

	@Override
	public boolean onDismiss()
	{
		mPrevDismissedIds = PreferencesUtils.getString(mActivity,
			CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS,
			null);

		// Every fetched post id is written, not only the shown one, and each is followed by "%@",
		// so ids a and b give "a%@b%@". This string replaces the stored one rather than adding to
		// it.
		if (mFetchedPosts != null)
		{
			StringBuilder dismissedIds = new StringBuilder();

			for (JournalPost post : mFetchedPosts)
			{
				dismissedIds.append(post.getId());
				dismissedIds.append("%@");
			}

			PreferencesUtils.putString(mActivity,
				CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS,
				dismissedIds.toString());
		}

		// Storing this time makes setUpData treat the card as dismissed while it is not earlier
		// than the current value of getToday.
		PreferencesUtils.putLong(mActivity, CoziPreference.COZI_TODAY_DISMISSED_JOURNAL, DateUtils.getToday().getTime());
		return true;
	}

	@Override
	public void onUndoDismiss()
	{
		// Restores the id string captured at the start of onDismiss.
		PreferencesUtils.putString(mActivity,
			CoziPreference.COZI_TODAY_DISMISSED_JOURNAL_POSTS,
			mPrevDismissedIds);
	}

	@Override
	public View getView() {
		if (mView == null)
		{
			// Builds the view on first request. mView stays null when no post has been chosen.
			setUpView();		
		}
		return mView;
	}

	@Override
	protected String getAnalyticsCardTitle()
	{
		return null;
	}

	@Override
	public String getAnalyticsCardSlot()
	{
		return "Journal";
	}

	@Override
	protected String getAnalyticsCardClickAction()
	{
		return "to Journal";
	}
}
