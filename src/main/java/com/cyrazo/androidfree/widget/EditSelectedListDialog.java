/*
 * Lets the user pick which to-do list an item belongs to, from the lists loaded from ListProvider
 * when the views are set up. displayOwner draws the chosen list in two places, the form display
 * and the dialog header, and adds one tappable row per list to mOwnerWrapper. The rows carry their
 * list id as a tag, so onClick passes it through setListId, and the display is redrawn each time.
 * onShow records the id at opening, and closeEdit restores that id when editing is cancelled.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling edit dialog for selecting a to-do list
 */
public class EditSelectedListDialog extends EditDialog implements View.OnClickListener {

	private static final String STATE_ORIG_LIST = "origList";
	private LinearLayout mOwnerWrapper;
	private String mListId;
	/**
	 * The list id captured when the dialog opens; a cancelled edit reverts to it.
	 */
	private String mOriginalListId;
	private List<ListInfo> mLists;
	
	public EditSelectedListDialog(Activity activity, int id, ScrollView container,
			RelativeLayout displayContainer) {
		super(activity, id, R.layout.edit_selected_list, container, displayContainer);
	}
	
	@Override
	protected void onShow(View viewThatShowThisDialog) {
		mOriginalListId = mListId;		
	}
	
	@Override
	protected void setupViews(final int layoutId) {
    	super.setupViews(layoutId);
    	mOwnerWrapper = (LinearLayout) findViewById(R.id.owner_wrapper);
    	mLists = ListProvider.getToDoListProvider(getContext()).getLists(); 
	}
	
	public void setListId(String listId) {
		// A null id falls back to the first loaded list. It stays null only if there are no lists.
		mListId = listId == null && mLists != null && !mLists.isEmpty() ? mLists.get(0).getId() : listId;
		displayOwner();
	}
	
	public String getListId() {
		return mListId;
	}
	
	private ListInfo getListInfo() {
		// A linear search by id. It returns null when the id matches no loaded list, and then
		// displayOwner shows no chosen list.
		if (mLists != null && mListId != null) {
			for (ListInfo m : mLists) {
				if (mListId.equals(m.getId())) {
					return m;
				}
			}
		}
		return null;
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle ret = super.onSaveInstanceState();
    	ret.putString(STATE_ORIG_LIST, mOriginalListId);
    	return ret;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mOriginalListId = savedInstanceState.getString(STATE_ORIG_LIST);
	}
	
	private void displayOwner() {
        PredicateLayout display = (PredicateLayout) findDisplayViewById(R.id.owner);
        PredicateLayout dialogDisplay = (PredicateLayout) findViewById(R.id.owner);
        Activity activity = getActivity();
        Resources r = activity.getResources();
        // All three containers are emptied first, because each addListDisplay call only appends
        // rows.
        display.removeAllViews();
        dialogDisplay.removeAllViews();
        mOwnerWrapper.removeAllViews();
        List<ListInfo> l = new ArrayList<ListInfo>();
        if (getListInfo() != null) {
        	l.add(getListInfo());
        }
		addListDisplay(activity, l, null, r.getColor(R.color.cozi_dark_gray_text_v2),
				display, R.layout.member_large, null, false);
		addListDisplay(activity, l, null, r.getColor(R.color.cozi_dark_gray_text_v2),
        		dialogDisplay, R.layout.member_large, null, false);
		// Only this call passes the selected id, a click listener and separators, so only the
		// picker rows are bold-marked and tappable.
		addListDisplay(activity, mLists, mListId, r.getColor(R.color.cozi_dark_gray_text_v2),
				mOwnerWrapper, R.layout.member_owner, this, true);
	}
	
    public static void addListDisplay(Activity activity, List<ListInfo> lists, String selectedId, int textColor, 
    		ViewGroup v, int layoutId, View.OnClickListener listener, boolean separator) {
    	if (lists != null) {
            for (ListInfo m : lists) {
            	// The separator is inflated into v before each row, so every row sits below its
            	// own separator.
            	if (separator) {
            		activity.getLayoutInflater().inflate(R.layout.form_separator, v);
            	}
                View layout = activity.getLayoutInflater().inflate(layoutId, v, false);
                FrameLayout dot = (FrameLayout)layout.findViewById(R.id.icon);
                // Lists with no owner id get no coloured dot.
                if (m.getOwnerId() != null)
                	ActivityUtils.setupMemberAttendeeDot(dot, activity, m.getColorIndex(activity));
                TextView name = (TextView)layout.findViewById(R.id.name);
                name.setText(m.getTitle());
                name.setContentDescription(activity.getString(R.string.cdesc_list_owner));
                name.setTextColor(textColor);
                name.setTypeface(selectedId != null && selectedId.equals(m.getId()) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                v.addView(layout);
                if (listener != null) {
                	View b = layout.findViewById(R.id.member_button);
                	b.setOnClickListener(listener);
                	// The tag is the list id, which onClick reads back.
                	b.setTag(m.getId());
                }
            }
    	}
    }
    
	@Override
	protected void closeEdit(boolean save) {
		// Reverts only when an original id was captured; otherwise a cancel keeps the current
		// choice.
		if (!save && mOriginalListId != null) {
			mListId = mOriginalListId;
			displayOwner();
		}
		super.closeEdit(save);
	}

	public void onClick(View v) {
		// Each list button carries its list id as the tag
		String tagObj = (String)v.getTag();
		setListId(tagObj);
	}
}
