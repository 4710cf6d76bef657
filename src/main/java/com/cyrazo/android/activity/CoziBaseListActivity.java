/*
 * Gives list screens ListActivity-style accessors over one ListView that is found by id and
 * cached. It also starts the list editor for a new list under a fixed request code.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the screens whose content is one list view (id {@code @android:id/list}), in the way of
 * the platform's ListActivity, with the app's action bar, drawer and data events.
 */
public abstract class CoziBaseListActivity extends CoziBaseActivity {

    /** Request code of the list editor started by {@link #createList}. */
    protected static final int ACTIVITY_CREATE_LIST = 1;

    private ListView mListView;

    /** The content's list view; the layout must have been set first. */
    public ListView getListView() {
        // Looked up once and cached. If called before setContentView, the lookup returns null,
        // nothing is cached and the next call tries again.
        if (mListView == null) {
            mListView = findViewById(android.R.id.list);
        }
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }

    /**
     * Opens the list editor for a new list; a title is offered as its name.
     */
    protected void createList(Class<? extends Activity> editListClass, String title, String description) {
        Intent intent = new Intent(this, editListClass);
        // A position of -1 together with isNew true marks that no existing list is being edited.
        intent.putExtra("position", -1);
        intent.putExtra("isNew", true);
        // A null title leaves the listName extra out of the intent.
        if (title != null) {
            intent.putExtra("listName", title);
        }
        startActivityForResult(intent, ACTIVITY_CREATE_LIST);
    }
}
