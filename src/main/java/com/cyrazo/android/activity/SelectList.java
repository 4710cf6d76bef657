package com.cyrazo.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.cyrazo.android.R;
import com.cyrazo.android.data.rest.GetAddToCoziDetails;
import com.cyrazo.android.home.lists.detail.ListDetailActivity;
import com.cyrazo.android.home.lists.edit.EditListShopping;
import com.cyrazo.android.home.lists.edit.EditListToDo;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.android.util.AnalyticsUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.CoziAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds items to a list the user picks. The items come either as a string array extra or from JSON
 * fetched from EXTRA_DETAILS_URL.
 */
public abstract class SelectList<T extends ListModel<S>, S extends ListItem> extends
		CoziListActivity<T, S>
{
	public static final String EXTRA_ITEMS_TO_ADD = "extra_items_to_add";

	/** {@link Intent} extra for details URL */
	public static final String EXTRA_DETAILS_URL = "extra_details_url";
	/** {@link org.json.JSONObject} tag for list items */
	protected static final String DETAILS_LIST_ITEMS = "items";

	/**
	 * If we have a new list NAME here then select this new list.  This intent extra should
	 * only be filled in if the user chose to 'add to cozi' on an 'item detail' screen (todo, shopping)
	 */
	public static final String NEW_LIST_NAME = "new_list_name";
	/** Also used by the 'add to cozi' - what list type (todo, shopping) to create for the 'new list name' field */
	public static final String LIST_TYPE = "list_type";

	protected boolean mSaved = false;

	/** the list area named in analytics events ("Shopping", "To Do") */
	protected abstract String getAnalyticsBase();

	protected String mDetailsUrl = null;
	/** the id 'title' for the header of this screen */
	protected int mHeaderTextId = 0;

	/** the url fetcher */
	protected GetAddToCoziDetails mDetails;

	/** if we are in the mode of adding these new items */
	protected String[] mItemsToAdd = null;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// The activity finishes when there is neither an item array nor a non-empty details URL.
		Bundle extras = getIntent().getExtras();
		if(extras == null)
		{
			finish();
		}
		else
		{
			mItemsToAdd = (String[])extras.getSerializable(EXTRA_ITEMS_TO_ADD);
			if(mItemsToAdd == null)
			{
				mDetailsUrl = extras.getString(EXTRA_DETAILS_URL);
				if(StringUtils.isNullOrEmpty(mDetailsUrl))
				{
					finish();
				}
				else
				{
					mPageLayout.setReloading(true);

					// Runs when the fetch ends. If Done was pressed while it was still loading,
					// completion is finished here.
					Runnable callback = new Runnable()
					{
						@Override
						public void run()
						{
							mPageLayout.setReloading(false);
							if(mSaved)
							{
								completeActivity();
							}
						}
					};

					mDetails = new GetAddToCoziDetails(this, mDetailsUrl, callback);
					mDetails.execute();

					String listName = extras.getString(NEW_LIST_NAME);
					String listType = extras.getString(LIST_TYPE);
					if (!StringUtils.isNullOrEmpty(listName) && !(StringUtils.isNullOrEmpty(listType)))
					{
						// start a new list creation screen for the user (shopping or to do)
						Intent newIntent;

						// Any list type other than "v1cozishopping" opens the to-do editor.
						if (listType.equals("v1cozishopping"))
						{
							newIntent = new Intent(this, EditListShopping.class);
						}
						else
						{
							newIntent = new Intent(this, EditListToDo.class);
						}

						newIntent.putExtra("position", -1);
						newIntent.putExtra("isNew", true);
						newIntent.putExtra("listName", listName);
						// Request code 5 is matched in onActivityResult to select the list that
						// was just created.
						startActivityForResult(newIntent, 5);

						AnalyticsUtils.trackEventWithCreationContext(this, AnalyticsUtils.getListNew(getAnalyticsBase()), "Add to Cozi", null);
					}
				}
			}
		}
	}

	@Override
	protected void setupViews()
	{
		super.setupViews();

		View header = findViewById(R.id.select_list_instructions);
		header.setVisibility(View.VISIBLE);
	}

	@Override
	public void setupData()
	{
		super.setupData();

		// if we are adding to a new list from an item detail (caused by 'add to cozi') then
		// select the default list (or else the first one if none)
		if (!StringUtils.isNullOrEmpty(getIntent().getExtras().getString(NEW_LIST_NAME)))
		{
			String defaultListId = mProvider.getDefaultListId();
			int index = 0;
			if (!StringUtils.isNullOrEmpty(defaultListId))
			{
				for (int ii = 0; ii < mAdapter.getCount(); ii++)
				{
					if (mAdapter.getItem(ii).getListInfo().getId().equals(defaultListId))
					{
						index = ii;
						break;
					}
				}
			}
			// Guards against an empty adapter, where index stays 0 but there is no item at that
			// position.
			if (index < mAdapter.getCount())
			{
				mAdapter.getItem(index).setSelected(true);
			}
		}

		setActionBarTitle(getString(mHeaderTextId), false);
	}

	/** iterate over the list adapter to find the selected list. Return its {@link ListInfo} object or NULL if none */
	protected ListInfo getSelectedList()
	{
		ListInfo retVal = null;

		for (int ii = 0; ii < mAdapter.getCount(); ii++)
		{
			if (mAdapter.getItem(ii).getSelected())
			{
				retVal = mAdapter.getItem(ii).getListInfo();
				break;
			}
		}

		return retVal;
	}

	@Override
	protected int[] getButtonsToCobrand()
	{
		return new int[]{ R.id.confirm, R.id.cancel };
	}

	/** add the items given either as a Bundle Intent extra or from the JSON details */
	protected boolean addItems(T selectedList)
	{
		boolean retVal = false;

		if(mItemsToAdd != null)
		{
			for(int i = 0; i < mItemsToAdd.length; i++)
			{
				mProvider.addListItem(selectedList, mItemsToAdd[i], -1);
				retVal = true;
			}
		}

		else
		{
			JSONObject details = mDetails.getResult();
			try
			{
				JSONArray items = details.getJSONArray(DETAILS_LIST_ITEMS);
				for (int ii = 0; ii < items.length(); ii++)
				{
					mProvider.addListItem(selectedList, items.getString(ii), -1);
					retVal = true;
				}
			}
			catch (Exception ignore) {}
		}

		return retVal;
	}

	/** actually fill the given items into the list */
	protected void completeActivity()
	{
		ListInfo selected = getSelectedList();
		T list = null;
		if(selected != null)
		{
			list = mProvider.getList(selected.getId());
		}
		// When nothing is selected, nothing is added and the failure message is shown.
		boolean addedSuccessfully = selected != null && addItems(list);

		// only take them to the next screen if we successfully added something
		if(addedSuccessfully)
		{
			Intent vew = new Intent(getApplication(), ListDetailActivity.class);
			vew.putExtra("listId", selected.getId());
			vew.putExtra("cozi-data-type", list.getChildType().name());
			vew.putExtra("ExtraCreationContext", "Add to Cozi");
			startActivity(vew);
			finish();
		}

		// else nothing was added
		else
		{
			CoziAlertDialog dialog = new CoziAlertDialog(this, false);
			dialog.setOkHandler(
					new CoziAlertDialog.AlertButtonHandler()
					{
						@Override
						public void onButtonClick()
						{
							finish();
						}
					});
			dialog.setTitle(R.string.message_title_failed_add_to_cozi);
			dialog.setMessage(R.string.message_failed_add_to_cozi);
			dialog.setOkButtonText(R.string.button_ok);
			dialog.show();
		}
	}

	public void buttonDone(View view)
	{
		mSaved = true;
		// With fetched items, completion waits until the task has finished. The callback picks it
		// up later because mSaved is now set.
		if(mItemsToAdd != null || mDetails.getStatus() == AsyncTask.Status.FINISHED)
		{
			completeActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			if (requestCode == 5)
			{
				// there should only ever be one selected
				for (int ii = 0; ii < mAdapter.getCount() - 1; ii++)
				{
					mAdapter.getItem(ii).setSelected(false);
				}
				// select the NEW list.  It will be the last item in the adapter.
				mAdapter.getItem(mAdapter.getCount() - 1).setSelected(true);

				// trigger the completion of the dialog to finish that up
				buttonDone(null);
			}
		}

	}
}
