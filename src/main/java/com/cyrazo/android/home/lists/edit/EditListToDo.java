/*
 * Edit screen for to-do lists that adds an owner choice to the name. After the base setupData, the
 * owner id comes from saved state, then the list's owner, then the first entry of
 * getMembers(true). The owner dialog is appended after the name dialog. Its selection is copied
 * back into mOwnerId at save time and stored on recreation. The action bar takes the chosen
 * owner's color.
 */
package com.cyrazo.android.home.lists.edit;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.widget.EditListOwnerDialog;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.model.todo.ToDoListItem;

import java.util.ArrayList;

public class EditListToDo extends EditList<ToDoList, ToDoListItem> {

    private static final String KEY_OWNER = "owner";
    private EditListOwnerDialog mOwnerDialog;

    public void setupVars() {
        mDataProvider = ListProvider.getToDoListProvider(this);
        mViewLayout = R.layout.edit_to_do_list;
        mViewContentLayout = R.layout.edit_to_do_list_content;
        mHeaderNewText = R.string.header_new_to_do_list;
        mPosition = -1;
    }

    @Override
    protected String getAnalyticsBase() {
        return "To Do";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the dialog's current selection, so after recreation setupData prefers it over the
        // list's stored owner.
        outState.putString(KEY_OWNER, mOwnerDialog.getListId());
    }

    @Override
    protected void setupTitleBar() {
        // Runs after setupData in onCreate, so mOwnerId is already resolved when the color is
        // looked up.
        super.setupTitleBar();
        updateTitleBarColor();
    }

    private void updateTitleBarColor() {
        final int color = AccountPersonProvider.getInstance(this).getColorForMember(mOwnerId);
        setActionBarColor(color);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        
        if (savedInstanceState != null) {
            mOwnerId = savedInstanceState.getString(KEY_OWNER);
        } else if (mList != null) {
            mOwnerId = mList.getOwnerId();
        } else {
            mOwnerId = AccountPersonProvider.getInstance(this).getMembers(true).get(0).getId();
        }
        
        final HouseholdMember owner = AccountPersonProvider.getInstance(this).getMember(mOwnerId); 
        // A saved or list owner id that no longer matches a member is replaced by the first
        // member.
        if (owner == null) {
            mOwnerId = AccountPersonProvider.getInstance(this).getMembers(true).get(0).getId();
        }

        if (mDialogs == null) {
            mDialogs = new ArrayList<>();
        }
        // Placed after the name dialog, so its index is 1 when the base added only that one.
        mOwnerDialog = new EditListOwnerDialog(this, mDialogs.size(),
                (ScrollView) findViewById(R.id.edit_scroll),
                (RelativeLayout) findViewById(R.id.owner_wrapper));
        mOwnerDialog.setListId(mOwnerId);
        mDialogs.add(mOwnerDialog);
    }

    @Override
    protected String updateList() {
        // Takes the owner picked in the dialog before the base passes mOwnerId to create or
        // update.
        mOwnerId = mOwnerDialog.getListId();
        return super.updateList();
    }
}
