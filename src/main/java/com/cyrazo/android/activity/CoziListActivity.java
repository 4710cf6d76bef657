package com.cyrazo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.lists.edit.EditList;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.extension.ListInfoViewExtensionKt;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen that shows the lists of one data type and lets the user pick exactly one of them.
 */
public abstract class CoziListActivity<T extends ListModel<S>, S extends ListItem> extends CoziBaseListActivity implements ActionBarCancelActivity {

    private static final String SELECTED_LIST_KEY = "selected_list_key";

    protected ListProvider<T, S> mProvider;

    protected Class<? extends EditList<T, S>> mEditListClass;
    // The row layout id.
    protected int mRowLayoutId;
    // Adapter that displays lists in the data set
    protected ArrayAdapter<SelectedListInfo> mAdapter;
    // Previously selected list if Activity gets paused
    private String mPreviouslySelectedList = null;

    // The layout id for the toolbar that will be placed automatically on this activity.
    protected int mToolbarLayoutId = 0;
    // Selected state to know whether to bold the list item row.
    protected boolean mIsSelected = false;
    // Position of a list that had been selected to be moved
    protected int mMovePosition = -1;

    /**
     * Restores the previously selected list and sets up the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup when credentials are missing, so mAdapter and mProvider stay unset on that
        // path.
        if (!ActivityUtils.verifyCredentials(this)) {
            return;
        }

        // Only the list id is saved; the selection is rebuilt from it once the data is loaded.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_LIST_KEY)) {
            mPreviouslySelectedList = savedInstanceState.getString(SELECTED_LIST_KEY);
        }

        // Subclasses fill mProvider, mEditListClass and mRowLayoutId here, which setupViews and
        // setupData need.
        setupVars();
        setupViews();
        setupActionBar(ActionBarManager.ActionBarType.CANCEL);
        setupTitleBar();
        setupData();
    }

    /**
     * Sets up variables
     */
    protected abstract void setupVars();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the first selected list; with none selected, nothing is stored.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getSelected()) {
                SelectedListInfo listInfo = mAdapter.getItem(i);
                outState.putString(SELECTED_LIST_KEY, listInfo.getListInfo().getId());
                break;
            }
        }
    }

    /**
     * Wires up the selection screen to display data
     */
    protected void setupViews() {
        // A zero toolbar layout id means no custom toolbar, so the default one is hidden.
        if (mToolbarLayoutId != 0) {
            setContentView(R.layout.organize_lists, R.layout.organize_lists_content, mToolbarLayoutId);
        } else {
            setContentView(R.layout.organize_lists, R.layout.organize_lists_content);
            View toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

        // Configure the list view
        setListAdapter(mAdapter = new ArrayAdapter<SelectedListInfo>(this, 0, new ArrayList<SelectedListInfo>()) {
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                SelectedListInfo list = getItem(position);
                if (v == null) {
                    // Reuses the recycled row view when one is given and inflates only on first
                    // use.
                    v = getLayoutInflater().inflate(mRowLayoutId, parent, false);
                }
                populateRow(v, list, position);
                return v;
            }
        });

        getListView().setItemsCanFocus(true);
    }

    /**
     * Wires up data into the list adapter
     */
    protected void setupData() {
        // A null result means the data is still loading, while an empty list is shown as no rows.
        List<ListInfo> listData = mProvider.getLists();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getSelected()) {
                mPreviouslySelectedList = mAdapter.getItem(i).getListInfo().getId();
                break;
            }
        }

        // Clear the adapter data
        mAdapter.clear();

        // If no data is available yet, show the reloading state
        if (listData != null) {
            for (ListInfo list : listData) {
                // A saved id that no longer matches any list leaves every row unselected.
                boolean isSelected = !StringUtils.isNullOrEmpty(mPreviouslySelectedList) &&
                        mPreviouslySelectedList.equals(list.getId());

                mAdapter.add(new SelectedListInfo(list, isSelected));
            }

            // With no saved selection, the first list is selected by default; an empty list
            // selects nothing.
            if (StringUtils.isNullOrEmpty(mPreviouslySelectedList) && mAdapter.getCount() > 0) {
                mAdapter.getItem(0).setSelected(true);
            }
        } else {
            mPageLayout.setReloading(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Cancel button click event handler.
     */
    public void buttonActionBarCancel(View view) {
        finish();
    }

    /**
     * Populates the view for the row in the list.
     *
     * @param v        View to fill in.
     * @param list     List to pull data from that will be used to fill view.
     * @param position Position of row in the list.
     */
    public void populateRow(View v, final SelectedListInfo list, int position) {
        TextView title = v.findViewById(R.id.title);

        title.setText(list.getListInfo().getTitle());
        title.setContentDescription(getResources().getString(R.string.cdesc_select_list));

        // This lookup's result is discarded, so it has no effect.
        v.findViewById(R.id.list_item_touch_area);

        // Makes the tapped list the only selected one, then redraws every row to move the check
        // mark.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.setSelected(true);

                for (int index = 0; index < mAdapter.getCount(); index++) {
                    SelectedListInfo otherList = mAdapter.getItem(index);

                    // Uses equals, which here means identity, so only the tapped object keeps its
                    // selection.
                    if (!otherList.equals(list)) {
                        otherList.setSelected(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        View check = v.findViewById(R.id.check);
        // Row layouts without a check view show no selection state.
        if (check != null) {
            if (list.getSelected()) {
                check.setVisibility(View.VISIBLE);
                title.setTextAppearance(this, R.style.CoziBoldText);
            } else {
                check.setVisibility(View.GONE);
                title.setTextAppearance(this, R.style.CoziText);
            }

        }

        // Shopping lists get a fixed icon, while other lists use a dot tinted by their color
        // index.
        if (ResourceState.CoziDataType.SHOPPING_LIST == mProvider.getListType()) {
            TodayActivity.makeCardDot(R.drawable.im_shopping_white_16dp, ((ImageView) v.findViewById(R.id.icon)), null, this);
        } else {
            int colorIndex = ListInfoViewExtensionKt.getColorIndex(list.getListInfo(), this);
            int color = ClientConfigurationProvider.getInstance(this).getAttendeeColor(colorIndex);
            TodayActivity.makeCardDot(R.drawable.im_todo_white_16dp, ((ImageView) v.findViewById(R.id.icon)), color, this);
        }
    }

    /**
     * Creates a new list with the given title using the configured edit list class.
     *
     * @param title       New list title
     * @param description New list description
     */
    public void createList(String title, String description) {
        Class<? extends EditList<T, S>> clazz = mEditListClass;
        createList(clazz, title, description);
    }

    /**
     * Reloads the list data when a started activity returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result, since the started screen may have changed the lists.
        setupData();

    }

    /**
     * Returns the data types in which this Activity would like to handle events.
     */
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Listens only for changes to this provider's list type.
        return new ResourceState.CoziDataType[]{mProvider.getListType()};
    }

    /**
     * Called whenever the cache is updated due to a sync; reloads the list data.
     *
     * @param cacheType Type of data cache that was updated
     * @param result    State result from which the update occured
     */
    @Override
    public void dataUpdated(ResourceState.CoziDataType cacheType, Intent result) {
        super.dataUpdated(cacheType, result);
        setupData();
    }

    /**
     * Checks to see if any error message should be displayed.  If there are
     * failed list updates, the update error dialog is shown.
     */
    @Override
    public void checkForErrors() {
        mUpdateErrors = mProvider.getFailedListUpdates();

        // Dialog 101 is the update error dialog, shown only when at least one list update failed.
        if (mUpdateErrors != null && mUpdateErrors.size() > 0) {
            this.doDialogShow(101);
        }
    }

    /**
     * Resets the error properties after the error dialog has been dismissed.
     */
    @Override
    protected void updateErrorDialogDismissed() {
        // Clears the failures first so reloading does not open the dialog again.
        mProvider.clearFailedListUpdates();
        setupData();
    }

    /**
     * Object to store the selected state of a list within the ListInfo object
     */
    protected static class SelectedListInfo {
        private final ListInfo mListInfo;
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

        protected void setSelected(boolean selected) {
            mSelected = selected;
        }
    }
}
