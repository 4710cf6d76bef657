/*
 * Lets the user mark a journal post as shared or private through an accordion list of the two
 * options. `mIsShared` holds the current choice and updates the display as soon as an option is
 * picked. The value at show time is kept so that cancel can put it back, while save writes the
 * choice to the post. The whole display row is hidden when loaded journal settings report that
 * sharing is unavailable.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.JournalProvider;
import com.cyrazo.android.newmodel.JournalPost;
import com.cyrazo.android.newmodel.JournalSettings;

import java.util.ArrayList;
import java.util.List;

public class EditJournalSharedDialog extends EditDialog
{
    private boolean mIsShared;
    private boolean mIsSharedOnShow;
    private TextView mDisplayView;
    private String mSharedText;
    private String mPrivateText;

    private List<String> mOptions;

    private JournalPost mPost = null;

    public EditJournalSharedDialog(Activity activity, int dialogId, ScrollView scrollView,
                       ViewGroup displayViews, JournalPost post)
    {
        super(activity, dialogId, R.layout.edit_journal_shared, scrollView, displayViews);

        mPost = post;

        mSharedText = activity.getResources().getString(R.string.label_shared);
        mPrivateText = activity.getResources().getString(R.string.label_private);
        // The order of the list is relied on: index 0 means shared and index 1 means private, both
        // here and in `onShow`.
        mOptions = new ArrayList<String>();
        mOptions.add(mSharedText);
        mOptions.add(mPrivateText);
    }

    @Override
    protected void setupViews(int contentLayoutId)
    {
        super.setupViews(contentLayoutId);
        JournalSettings settings = JournalProvider.getInstance(getContext()).getJournalSettings();
        // The row is hidden only when settings exist and lack sharing; null settings leave it
        // visible.
        if (settings != null && !settings.hasCoziJournalSharing())
        {
            setDisplayViewsVisibility(View.GONE);
        }
        mDisplayView = (TextView) findDisplayViewById(R.id.story_shared_text);
    }

    @Override
    protected boolean onShow(View v)
    {
        // Snapshot taken on each show so cancel can undo picks made during this session.
        mIsSharedOnShow = mIsShared;
        showAccordionOptions(mOptions, mIsShared ? 0 : 1, false, new OnOptionSelectedListener()
        {
            public boolean onOptionSelected(int index)
            {
                // The choice and its text update right away, but the post changes only when saved.
                mIsShared = index == 0;
                mDisplayView.setText(mIsShared ? mSharedText : mPrivateText);
                return false;
            }
        });
        return true;
    }

    /**
     * Needs `setupViews` to have run first, because it writes to `mDisplayView`.
     */
    public void setIsShared(boolean isShared)
    {
        mIsShared = isShared;
        mDisplayView.setText(isShared ? mSharedText : mPrivateText);
    }

    @Override
    protected void closeEdit(boolean save)
    {
        if (save)
        {
            mPost.setIsShared(mIsShared);
        }
        else
        {
            // Restores both the flag and its display text to the snapshot taken when the dialog
            // was shown.
            setIsShared(mIsSharedOnShow);
        }

        super.closeEdit(save);
    }
}
