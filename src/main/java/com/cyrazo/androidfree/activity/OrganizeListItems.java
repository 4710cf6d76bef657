/*
 * An edit screen for a single list, where the user can reorder items by dragging them, check or
 * uncheck every item at once, delete the checked items, all items or the whole list, and turn rows
 * into headers or back. Options menu choices pass through onMenuItemSelected either to
 * confirmation dialogs or to a refresh, unless the window shade is enabled. updateCheckAllCaption
 * recomputes mAllChecked after each check change; that flag sets the Check All button caption and
 * decides what the next press of the button does. A drop reorders the adapter, rebuilds mList in
 * the new order and saves that order through mProviderWrapper.
 */
package com.cyrazo.androidfree.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.CoziListTextView;
import com.cyrazo.androidfree.widget.QuickActionWindow;
import com.cyrazo.androidfree.widget.TouchListView;

abstract public class OrganizeListItems<T extends ListModel<S>, S extends ListItem> extends CoziListItemsActivity<T, S> {

    /**
     * The three ids run consecutively from Menu.FIRST, and onMenuItemSelected matches against
     * them.
     */
    protected static final int DELETE_LIST_ID = Menu.FIRST;
    protected static final int DELETE_ALL_ITEM_ID = Menu.FIRST + 1;
    protected static final int REFRESH_ITEM_ID = Menu.FIRST + 2;
    /**
     * The labels are instance fields rather than constants, so a subclass can change a caption
     * before onCreateOptionsMenu adds the items.
     */
    protected int menuDeleteListItemId = R.string.menu_delete_list;
    protected int menuDeleteAllItemId = R.string.menu_delete_all;
    protected int menuRefreshItemId = R.string.menu_refresh;

    /**
     * True only when no adapter item is uncompleted, so an empty list also counts as all checked.
     */
    protected boolean mAllChecked = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, DELETE_LIST_ID, 0, menuDeleteListItemId);
        menu.add(0, DELETE_ALL_ITEM_ID, 0, menuDeleteAllItemId);
        menu.add(0, REFRESH_ITEM_ID, 0, menuRefreshItemId);

        return true;
    }

    protected String getAdvertisingSiteID(boolean myLists) {
        return null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem relies on onCreateOptionsMenu having already added this id. Delete All is
        // disabled for an empty list, so its confirmation dialog never opens with nothing to
        // delete.
        MenuItem deleteItem = menu.findItem(DELETE_ALL_ITEM_ID);
        if (mList.getItems().size() == 0) {
            deleteItem.setEnabled(false);
        } else {
            deleteItem.setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // While the window shade is enabled, the three list entries are not handled here and every
        // selection goes to the parent.
        if (mWindowShadeEnabled) {
            return super.onMenuItemSelected(featureId, item);
        } else {
            switch (item.getItemId()) {
                case DELETE_LIST_ID:
                    deleteList();
                    return true;
                case DELETE_ALL_ITEM_ID:
                    deleteAllItems();
                    return true;
                case REFRESH_ITEM_ID:
                    refreshList();
                    return true;
            }

            return super.onMenuItemSelected(featureId, item);
        }
    }

    protected void deleteAllItems() {

        // Items are removed only from the OK handler, so Cancel leaves the list untouched. The
        // true argument selects every item, while buttonDeleteChecked passes false to delete only
        // the checked ones.
        CoziAlertDialog dialog = new CoziAlertDialog(this, true);
        dialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
            public void onButtonClick() {
                deleteCheckedOrAll(true);
            }
        });

        dialog.setTitle(R.string.label_confirm_delete_all);
        dialog.setMessage(getResources().getString(R.string.message_confirm_delete_all, mList.getTitle()));
        dialog.setOkButtonText(R.string.button_delete);
        dialog.setCancelButtonText(R.string.button_cancel);

        dialog.show();

    }

    protected void updateListHeaderElements() {
        super.updateListHeaderElements();

        mPageLayout.setTitle(getResources().getString(R.string.header_edit_list));
    }

    protected void setupData(String listId, String itemId) {
        super.setupData(listId, itemId);
        TouchListView tlv = (TouchListView) getListView();
        TouchListView.DropListener listener = new TouchListView.DropListener() {
            // "to" is applied after the removal. For example, dragging row 0 of [A,B,C] to 2
            // removes A to give [B,C], then inserts it to give [B,C,A].
            public void drop(int from, int to) {
                ModelWrapper item = mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);

                updateSequence();
            }
        };

        tlv.setDropListener(listener);

        //Set the checkall and other front end widgets
        updateCheckAllCaption();
    }

    @Override
    protected void setupTitleBar() {
        //Nothing to set up here
    }

    /**
     * Each item gets its model, its on-screen row if attached, and its stored copy updated, so
     * every item is persisted on its own.
     */
    private void checkUncheckAll(boolean doCheck) {
        if (doCheck) {
            AnalyticsUtils.trackEvent(this, tracker, getAnalyticsBase(), "check_all");
        } else {
            AnalyticsUtils.trackEvent(this, tracker, getAnalyticsBase(), "uncheck_all");
        }

        for (int i=0; i < mAdapter.getCount();i++) {
            S item = mAdapter.getItem(i).getModel();
            item.setCompleted(doCheck);
            // Because the caption is recomputed after each item, mAllChecked equals doCheck once a
            // non-empty loop finishes.
            onItemChecked();
            // getChildAt counts only rows currently attached, from the first visible row, so the
            // adapter position is offset by the first visible position; a null row is skipped and
            // redrawn from the model later.
            View row = getListView().getChildAt(i - getListView().getFirstVisiblePosition());
            if (row != null) {
                CheckBox cb = (CheckBox) row.findViewById(R.id.checkbox);
                cb.setChecked(doCheck);

                CoziListTextView mText = (CoziListTextView) row.findViewById(R.id.textview);
                mText.setItemText(item, null);
            }

            // Runs even for rows that are not attached, so items off screen are saved too.
            mProviderWrapper.updateListItem(item, false);
        }
    }

    protected void onItemChecked() {
        super.onItemChecked();
        updateCheckAllCaption();
    }

    protected void updateCheckAllCaption() {
        // Starts as true and turns false at the first uncompleted item. With zero items it stays
        // true, and the button reads Uncheck All.
        mAllChecked = true;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            S item = mAdapter.getItem(i).getModel();
            if (!item.isCompleted()) {
                mAllChecked = false;
                break;
            }
        }

        if (mAllChecked) {
            ((Button) findViewById(R.id.button_check_all)).setText(R.string.button_uncheck_all);
        } else {
            ((Button) findViewById(R.id.button_check_all)).setText(R.string.button_check_all);
        }
    }


    private void updateSequence() {
        // mList is emptied and refilled in adapter order so that its order matches the screen
        // before updateListItemOrder saves it.
        mList.clearItems();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            mList.addItem(mAdapter.getItem(i).getModel());
        }
        mProviderWrapper.updateListItemOrder(mList);
    }


    public void buttonDeleteChecked(View v) {
        deleteCheckedOrAll(false);
    }

    public void buttonCheckAll(View v) {
        // If every item is checked, all are unchecked; otherwise, including when only some are
        // checked, all are checked.
        checkUncheckAll(!mAllChecked);
    }

    protected void deleteList() {
        CoziAlertDialog dialog = new CoziAlertDialog(this, true);
        dialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
            public void onButtonClick() {
                // The screen closes after the delete because the list it shows no longer exists.
                mProviderWrapper.deleteList(mList);
                finish();
            }
        });

        dialog.setTitle(R.string.label_confirm_delete_list);
        dialog.setMessage(R.string.message_confirm_delete_list);
        dialog.setOkButtonText(R.string.button_delete);
        dialog.setCancelButtonText(R.string.button_cancel);

        dialog.show();
    }

    @Override
    protected void addListsToFrameHeader() {
        //don't have lists here.
    }

    // Quick Actions Code
    @Override
    protected void populateQuickActions(final ModelWrapper item, final int position, final QuickActionWindow qa) {
        // Header state is switched by changing the case of the text: make-header converts it to
        // upper case, remove-header to lower case. Both actions log the same "item_header" event.
        // Lowercasing loses the original capitalization, so "Milk" comes back as "milk".
        if (item.getModel().isHeader()) {
            qa.addRemoveHeader(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsUtils.trackEvent(OrganizeListItems.this, tracker, getAnalyticsBase(), "item_header");
                    updateText(item.getModel(), item.getModel().getText().toLowerCase());
                    mAdapter.notifyDataSetChanged();
                    qa.delayedDismiss(500);
                }
            });
        } else {
            qa.addMakeHeader(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsUtils.trackEvent(OrganizeListItems.this, tracker, getAnalyticsBase(), "item_header");
                    updateText(item.getModel(), item.getModel().getText().toUpperCase());
                    mAdapter.notifyDataSetChanged();
                    qa.delayedDismiss(500);
                }
            });
        }

        qa.addDeleteItem(new View.OnClickListener() {
            public void onClick(View v) {
                // The row position goes along with the model so that deleteItem knows which
                // adapter row is affected.
                deleteItem(item.getModel(), position);
                qa.delayedDismiss(200);
            }
        });
    }

    @Override
    void setTitle() {
        TextView listName = (TextView) findViewById(R.id.label_list_name);
        // The label may be missing from the inflated layout, in which case the title is left
        // unset.
        if (listName != null){
            String title = mList.getTitle();
            // On large screens the title gets a prefix and a color, so a list called "Groceries"
            // shows as "Edit Groceries".
            if (mPageLayout.isLargeScreenDevice()){
                title = "Edit "+title;
                listName.setTextColor(getResources().getColor(R.color.color_0));
            }
            listName.setText(title);
        }
    }

    @Override
    protected int[] getButtonsToCobrand() {
        // The ids name the toolbar buttons in this screen's layouts that get cobranded.
        return new int[] { R.id.button_check_all, R.id.button_delete_checked, R.id.change_button };
    }

}
