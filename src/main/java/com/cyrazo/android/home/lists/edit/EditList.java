/*
 * Lets the user name a new list or rename an existing one, and returns the resulting list id to
 * the caller. onCreate calls setupVars first so that a subclass can supply the layouts and the
 * data provider. It then builds the views and action bar, restores state in setupData, and sets
 * the title, which depends on the mList that setupData loaded. Saving trims the typed name and
 * either cancels, or creates or updates the list through the provider and returns its id as the
 * "listId" extra with RESULT_OK.
 */
package com.cyrazo.android.home.lists.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ActionBarCancelActivity;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.widget.EditTextDialog;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;

@SuppressWarnings("HardCodedStringLiteral")
public abstract class EditList<T extends ListModel<S>, S extends ListItem> extends
		CoziBaseActivity implements ActionBarCancelActivity {

	private static final String KEY_TITLE = "title";

	/**
	 * Passed to the provider on create and update; the shown base code never assigns it, so it
	 * stays null unless a subclass sets it.
	 */
	protected String mOwnerId = null;
	/**
	 * Taken from extras or saved state; when true, a blank name makes save cancel, and the list
	 * library link may be shown.
	 */
	protected boolean mIsNew = false;
	protected ListProvider<T, S> mDataProvider;
	/**
	 * Null until setupData loads a list by id or updateList creates one; null at save time means a
	 * new list is created.
	 */
	protected T mList;
	protected int mViewLayout;
	protected int mViewContentLayout;
	protected int mHeaderNewText;
	protected TextView mTitleText;
	protected int mPosition;
	protected String mNewListDefaultName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mNewListDefaultName = getResources().getString(R.string.label_new_list_default);

		// Some stuff used by the Base Activity.
		setupVars();

		setupViews();
		setupActionBar(ActionBarManager.ActionBarType.CANCEL);
		setupData(savedInstanceState);
		setupTitleBar();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The typed name, position, new-list flag and list id are saved so setupData can restore
		// them after recreation instead of rereading the intent extras.
		outState.putString(KEY_TITLE, mTitleText.getText().toString());
		outState.putInt("position", mPosition);
		outState.putBoolean("isNew", mIsNew);
		if (mList != null) {
			outState.putString("listId", mList.getId());
		}
	}

	protected abstract String getAnalyticsBase();
	public abstract void setupVars();

	@Override
	public void checkForErrors() {
	}

	@Override
	public void buttonActionBarCancel(final View view) {

		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back follows the cancel path, so typed changes are discarded rather than saved.
		buttonActionBarCancel(null);
	}

	@Override
	protected void updateErrorDialogDismissed() {
	}

	protected void setupViews() {

		// Uses the layout ids that setupVars must have set before this runs.
		setContentView(mViewLayout, mViewContentLayout);

		mTitleText = findViewById(R.id.view_name);

		View v = findViewById(R.id.name_group);
		v.requestFocus();

	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();

		final String title;
		// Shows the new-list header when there is no list or its title is blank, even if the user
		// has typed a name.
		if ((mList == null) || StringUtils.isNullOrEmpty(mList.getTitle())) {
			title = getResources().getString(R.string.header_edit_list_details_new_list);
		} else {
			title = getResources().getString(R.string.header_edit_list_details);
		}

		setActionBarTitle(title, false);
	}

	public boolean onCreateOptionsMenu(final Menu menu) {

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.save_menu, menu);

		super.onCreateOptionsMenu(menu);

		return true;
	}

	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean returnVal = true;

		// While mWindowShadeEnabled is set, every item goes to the base class, so the save action
		// is only handled here otherwise.
		if (mWindowShadeEnabled) {
			returnVal = super.onOptionsItemSelected(item);
		} else {
			switch (item.getItemId()) {

				case R.id.action_save:
					save();
					break;

				default:
					returnVal = super.onOptionsItemSelected(item);
			}
		}

		return returnVal;
	}

	/**
	 * Example: a new list with "   " trims to "", so the result is cancelled and nothing is
	 * created; an existing list with a blank name is still saved, using the default name.
	 */
	public void save() {

		final Intent data = new Intent();
		final String name = mTitleText.getText().toString().trim();

		if (mIsNew && StringUtils.isNullOrEmpty(name)) {
			// New List without name - cancel the operation
			setResult(RESULT_CANCELED, data);
		} else {
			data.putExtra("listId", updateList());
			setResult(RESULT_OK, data);
		}

		finish();
	}

	protected String updateList() {

		final String name = mTitleText.getText().toString().trim();

		String nameToSave = name;

		// Blank names fall back to the default label, so the provider never receives an empty
		// title.
		if (StringUtils.isNullOrEmpty(name)) {
			nameToSave = mNewListDefaultName;
		}

		if (mList == null) {
			// The created list is kept in mList so its id can be returned below.
			mList = mDataProvider.createNewList(nameToSave, mOwnerId);

		} else {
			mDataProvider.updateList(mList.getId(), nameToSave, mOwnerId);
		}

		return mList.getId();
	}

	protected void setupData(final Bundle savedInstanceState) {

		if (mDialogs == null) {
			mDialogs = new ArrayList<>();
		}

		// The name dialog takes the next index, mDialogs.size(), which is 0 when the list was
		// empty.
		final EditTextDialog nameDialog = new EditTextDialog(this, mDialogs.size(),
				R.layout.edit_list_name, (ScrollView) findViewById(R.id.edit_scroll),
				(RelativeLayout) findViewById(R.id.name_group), null);
		mDialogs.add(nameDialog);

		final View listLibraryLink = findViewById(R.id.list_library_link);
		// Hidden by default; shown below only for a new list that arrives with neither a list id
		// nor a name.
		listLibraryLink.setVisibility(View.GONE);

		if (savedInstanceState != null) {
			final String title = savedInstanceState.getString(KEY_TITLE);
			final String listId = savedInstanceState.getString("listId");
			// listId is saved only when a list existed, so a new list stays null after recreation.
			if (listId != null) {
				mList = mDataProvider.getList(listId);
			}

			mTitleText.setText(title);
			nameDialog.setText(title);
			mPosition = savedInstanceState.getInt("position");
			mIsNew = savedInstanceState.getBoolean("isNew", false);
		} else {

			// Get the extras for data that was passed in.
			final Bundle extras = getIntent().getExtras();

			if (extras != null) {
				final String listId = extras.getString("listId");

				// Editing an existing list reads only its title, so mPosition and mIsNew keep the
				// values set before this.
				if (listId != null) {
					mList = mDataProvider.getList(listId);
					mTitleText.setText(mList.getTitle());
					nameDialog.setText(mList.getTitle());
				} else {

					mPosition = extras.getInt("position");
					mIsNew = extras.getBoolean("isNew", false);
					final String listName = extras.getString("listName");

					if (listName != null) {
						mTitleText.setText(listName);
						nameDialog.setText(listName);
					} else if (mIsNew) {
						listLibraryLink.setVisibility(View.VISIBLE);

						listLibraryLink.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View view) {
								// open the list library page
								CoziWebView.showWebView(EditList.this,
										"http://www.familyplanner.example/list-library",
										EditList.this.getResources()
												.getString(R.string.header_list_library));
								// The edit screen closes right after opening the library page,
								// without setting a result here.
								finish();
							}
						});
					}
				}
			}
		}

	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes() {
		return new ResourceState.CoziDataType[]{mDataProvider.getListType()};
	}
}
