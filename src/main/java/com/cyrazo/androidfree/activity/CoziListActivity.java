/*
 * Shows the user's lists in a list view. One row can be marked selected with a radio button,
 * clicking a row opens its edit screen, long clicking offers edit or delete, and a picked-up row
 * can be moved with the D-pad. onCreate restores any saved selected list id, then runs setupVars
 * (where subclasses fill the provider, edit class and layout ids), setupViews, the bars and
 * setupData. setupData rebuilds the adapter from mProvider.getLists() and is rerun after edits,
 * deletes, data updates and error dialogs, carrying the selection forward by list id. Selection
 * lives in the adapter's SelectedListInfo items, and move state lives in mIsSelected and
 * mMovePosition.
 */
package com.cyrazo.androidfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.QuickActionWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for list screens
 *
 * @param <T> the type of list
 * @param <S> the type of list item
 */
public abstract class CoziListActivity<T extends ListModel<S>, S extends ListItem> extends CoziBaseListActivity {

    /**
     * Bundle key under which the selected row's list id is saved across recreation.
     */
    private static final String SELECTED_LIST_KEY = "selected_list_key";

    /**
     * One SelectedListInfo per list in provider order; their selected flags are what
     * onSaveInstanceState and setupData read back.
     */
    protected ArrayAdapter<SelectedListInfo> mAdapter;
    /**
     * Activity started by editList and createList; setupVars must set it before any row can be
     * clicked.
     */
    protected Class<? extends EditList<T, S>> mEditListClass;
    protected int mNavIconId;
    protected ListProvider<T, S> mProvider;
    /**
     * Inflated by the adapter's getView for each new row; setupVars fills it before setupViews
     * builds the adapter.
     */
    protected int mRowLayoutId;
    /**
     * Id of the list to mark selected when setupData next rebuilds rows; null or empty leaves
     * every row unselected.
     */
    private String mPreviouslySelectedList = null;
    /**
     * Zero selects the layout without a toolbar layout argument and hides any toolbar view; any
     * other value is passed as the toolbar layout.
     */
    protected int mToolbarLayoutId = 0;

    /**
     * True while a row is picked up for moving by key presses on its grab handle.
     */
    protected boolean mIsSelected = false;
    /**
     * Adapter position of the picked-up row, used by populateRow to give only that row the
     * highlighted background; -1 means none.
     */
    protected int mMovePosition = -1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // All setup below runs only when this check returns true.
        if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(this,
                RestCaller.REST_CALLER)) {
            // Restores the id written by onSaveInstanceState so setupData can mark that list
            // selected again.
            if (icicle != null && icicle.containsKey(SELECTED_LIST_KEY)) {
                mPreviouslySelectedList = icicle.getString(SELECTED_LIST_KEY);
            }
            // Runs first because setupViews and setupData read the layout ids, edit class and
            // provider it fills.
            setupVars();
            setupViews();
            setupActionBar(mNavIconId, ActionBarManager.ActionBarType.DONE);
            setupTitleBar();
            setupData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the first selected row's list id is saved; if no row is selected nothing is written
        // and no row is reselected on restore.
        for (int ii = 0; ii < mAdapter.getCount(); ii++) {
            if (mAdapter.getItem(ii).getSelected()) {
                outState.putString(SELECTED_LIST_KEY, mAdapter.getItem(ii)
                        .getListInfo().getId());
                break;
            }
        }
    }

    /**
     * Configures UI
     */
    protected void setupViews() {
        if (mToolbarLayoutId != 0) {
            this.setContentView(R.layout.organize_lists,
                    R.layout.organize_lists_content, mToolbarLayoutId);
        } else {
            this.setContentView(R.layout.organize_lists,
                    R.layout.organize_lists_content);
            View toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

        // Resource id 0 is passed because getView is overridden and inflates mRowLayoutId itself.
        mAdapter = new ArrayAdapter<SelectedListInfo>(this, 0,
                new ArrayList<SelectedListInfo>()) {
            @Override
            public View getView(final int position, View convertView,
                    ViewGroup parent) {
                SelectedListInfo list = getItem(position);

                // Recycled views are reused as is; populateRow rebinds their text, listeners,
                // radio state and background for the new item.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(mRowLayoutId,
                            parent, false);
                }

                populateRow(convertView, list, position);

                return convertView;
            }
        };
        setListAdapter(mAdapter);
        // Lets focusable children such as the radio button and grab handle take focus instead of
        // only the whole row.
        getListView().setItemsCanFocus(true);
    }

    protected abstract void setupVars();

    protected void setupData() {
        // A null result means the provider has no lists yet: the page is set reloading and the
        // adapter is left empty.
        List<ListInfo> lists = mProvider.getLists();

        // Remembers the currently selected row's id before clearing, so the selection survives the
        // rebuild; if no row is selected, the earlier id, such as one restored from the bundle, is
        // kept.
        for (int ii = 0; ii < mAdapter.getCount(); ii++) {
            if (mAdapter.getItem(ii).getSelected()) {
                mPreviouslySelectedList = mAdapter.getItem(ii).getListInfo().getId();
                break;
            }
        }

        mAdapter.clear();
        if (lists == null) {
            mPageLayout.setReloading(true);
        } else {
            for (ListInfo mod : lists) {
                boolean selected = false;
                // For example, with a saved id "a" and lists a and b, only a's row starts
                // selected; if list a was deleted, no row is selected.
                if (!StringUtils.isNullOrEmpty(mPreviouslySelectedList)) {
                    selected = mPreviouslySelectedList.equals(mod.getId());
                }

                mAdapter.add(new SelectedListInfo(mod, selected));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Click listener for Title Bar button.
     */
    public void buttonActionBarDone(View v) {
        finish();
    }

    /**
     * The string tells createList where the creation started.
     */
    public void onAddClick(View v) {
        createList("Add Button");
    }

    /**
     * Populates each row with title.
     *
     * @param row
     *            View holding row data
     * @param list
     *            a list
     */
    public void populateRow(final View row, final SelectedListInfo list,
            final int position) {
        // Title
        TextView text = (TextView) row.findViewById(R.id.title);

        text.setText(list.getListInfo().getTitle());
        text.setContentDescription(getResources().getString(
                R.string.cdesc_select_list));

        // A click opens editList for this row's list; a long click shows a quick action popup with
        // edit and delete.
        View touchArea = row.findViewById(R.id.list_item_touch_area);
        if (touchArea != null) {
            ListClickListener listener = new ListClickListener(this, list);
            touchArea.setOnClickListener(listener);
            touchArea.setOnLongClickListener(listener);
        }

        // Select button
        RadioButton rb = (RadioButton) row.findViewById(R.id.select);
        if (rb != null) {
            // A fresh listener is attached on every bind so it refers to the current item even
            // when the view is recycled.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Makes the buttons behave as one group across rows: checking one clears every
                    // other item's flag and refreshes the list so the other buttons redraw
                    // unchecked; unchecking only updates this item.
                    list.setSelected(isChecked);
                    if (isChecked) {
                        for (int ii = 0; ii < mAdapter.getCount(); ii++) {
                            SelectedListInfo item = mAdapter.getItem(ii);
                            if (!item.equals(list)) {
                                item.setSelected(false);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Called after the new listener is attached, so if the recycled button's state
            // differs, the listener runs for this row's item and only writes its own value back
            // (and, for true, clears other rows).
            rb.setChecked(list.getSelected());
        }

        View grabber = row.findViewById(R.id.grab_handle);
        if (grabber != null) {
            // Every bind resets the background because recycled views may still carry the
            // highlight of a previously moved row.
            if (mMovePosition == position && mIsSelected) {
                row.setBackgroundResource(R.drawable.dialog_bg_selected);
            } else {
                row.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
            }
            // Enter or D-pad center toggles pick-up; up and down move the picked row one place;
            // left, right or moving past either end drops it. Each drop calls updateLists on the
            // OrganizeLists subclass.
            grabber.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    // The toggle acts on key release, while the move keys below act on key press.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        // Dropping the row calls updateLists before the flag is cleared; picking
                        // it up only highlights the row.
                        if (mIsSelected) {
                            ((OrganizeLists) CoziListActivity.this).updateLists();
                            row.setBackgroundColor(getResources().getColor(
                                    android.R.color.transparent));
                        } else {
                            row.setBackgroundResource(R.drawable.dialog_bg_selected);
                        }
                        mIsSelected = !mIsSelected;
                        consumed = true;
                    } else if (mIsSelected && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // For example, with 3 items, moving position 1 down removes that item and
                        // inserts it at 2, and mMovePosition becomes 2 so the rebind highlights it
                        // there; at the last position the move ends instead.
                        if (mAdapter.getCount() > position + 1) {
                            SelectedListInfo item = mAdapter.getItem(position);
                            mAdapter.remove(item);
                            mAdapter.insert(item, position + 1);
                            mMovePosition = position + 1;
                        } else {
                            ((OrganizeLists) CoziListActivity.this).updateLists();
                            mIsSelected = false;
                            row.setBackgroundColor(getResources().getColor(
                                    android.R.color.transparent));
                        }
                    } else if (mIsSelected && keyCode == KeyEvent.KEYCODE_DPAD_UP
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Mirror of the down case; at position 0 the move ends instead.
                        if (position > 0) {
                            SelectedListInfo item = mAdapter.getItem(position);
                            mAdapter.remove(item);
                            mAdapter.insert(item, position - 1);
                            mMovePosition = position - 1;
                        } else {
                            ((OrganizeLists) CoziListActivity.this).updateLists();
                            mIsSelected = false;
                            row.setBackgroundColor(getResources().getColor(
                                    android.R.color.transparent));
                        }
                    } else if (mIsSelected
                            && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((OrganizeLists) CoziListActivity.this).updateLists();
                        mIsSelected = false;
                        row.setBackgroundColor(getResources().getColor(
                                android.R.color.transparent));
                    }
                    // Only the toggle reports consumed; the move keys return false, so they also
                    // reach the list view's default key handling.
                    return consumed;
                }
            });
        }
    }

    /**
     * Listener for a row's touch area, holding that row's item and the activity so it can call
     * editList, the provider and setupData.
     */
    protected static class ListClickListener implements View.OnClickListener,
            View.OnLongClickListener {
        private SelectedListInfo mList;
        private CoziListActivity<?, ?> mActivity;

        /**
         * Creates new click listener for row
         *
         * @param activity
         *            Our activity
         * @param list
         *            A List the clicks on this row refer to
         */
        public ListClickListener(CoziListActivity<?, ?> activity,
                SelectedListInfo list) {
            mList = list;
            mActivity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
            final QuickActionWindow qa = new QuickActionWindow(mActivity, v,
                    false);

            qa.addEditItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.editList(mList.getListInfo());
                    qa.delayedDismiss();
                }
            });
            qa.addDeleteItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion goes through ActivityUtils.deleteList with a Runnable that removes
                    // the list from the provider and then rebuilds the rows with setupData.
                    ActivityUtils.deleteList(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            mActivity.mProvider.deleteList(mList.getListInfo());
                            mActivity.setupData();
                        }
                    });
                    // The popup is dismissed right after deleteList returns, whether or not the
                    // Runnable has run yet.
                    qa.delayedDismiss();
                }
            });
            qa.show();
            return true;
        }

        @Override
        public void onClick(View v) {
            mActivity.editList(mList.getListInfo());
        }
    }

    public void createList(String creationContext) {
        createList(mEditListClass, creationContext);
    }

    public void editList(ListInfo list) {
        // The edit screen gets the list id under "listId"; the request code 2 does not matter here
        // because onActivityResult reloads for every code.
        Intent i = new Intent(this, mEditListClass);
        i.putExtra("listId", list.getId());
        startActivityForResult(i, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Rows are rebuilt after any returning activity, whatever the request or result code, so
        // changes made there show up.
        setupData();
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // The screen reports the single data type it depends on, taken from the provider.
        return new ResourceState.CoziDataType[] { mProvider.getListType() };
    }

    @Override
    public void dataUpdated() {
        setupData();
    }

    @Override
    public void checkForErrors() {
        // The dialog is shown only when the provider reports at least one failed update; null or
        // empty means nothing to show.
        mUpdateErrors = mProvider.getFailedListUpdates();
        if (mUpdateErrors != null && mUpdateErrors.size() > 0) {
            doDialogShow(101);
        }
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // Failures are cleared once the dialog closes, so checkForErrors does not show them again,
        // and then the rows are rebuilt.
        mProvider.clearFailedListUpdates();
        setupData();
    }

    /**
     * A List with select option
     */
    protected static class SelectedListInfo {
        private ListInfo mListInfo;
        private boolean mSelected;

        protected SelectedListInfo(ListInfo listInfo, boolean selected) {
            mListInfo = listInfo;
            mSelected = selected;
        }

        protected ListInfo getListInfo() {
            return mListInfo;
        }

        protected boolean getSelected() {
            return mSelected;
        }

        protected void setSelected(boolean newSelected) {
            mSelected = newSelected;
        }
    }

}
