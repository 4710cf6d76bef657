/*
 * Adds one typed item to a chosen shopping or to-do list, using the "listType" and "listId" extras
 * of the current intent. onCreate sets the layout and tints the header and buttons with the title
 * bar color; onResume resolves the provider and list each time the activity comes forward and
 * shows the list title. Done inserts the text as a new item at index 0 and closes; cancel, back,
 * missing extras or an unknown list id close with RESULT_CANCELED.
 */
package com.cyrazo.android.appwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;

public class ListWidgetAddConfigure extends Activity {

  private ListProvider mProvider;
  private ListModel mList;
  private String mListType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_widget_add_configure);

    int titleBarColor = ClientConfigurationProvider.getInstance(this).getTitleBarColor();
    ((ImageView)findViewById(R.id.logo)).setColorFilter(titleBarColor);
    ((TextView) findViewById(R.id.title_text)).setTextColor(titleBarColor);
    ((TextView) findViewById(R.id.add_button)).setTextColor(titleBarColor);
    ((TextView) findViewById(R.id.cancel_button)).setTextColor(titleBarColor);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Read on every resume rather than once in onCreate, so an intent handed over through
    // onNewIntent is picked up.
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      buttonCancel(null);
      return;
    }
    mListType = extras.getString("listType");
    // Only the exact SHOPPING_LIST string selects the shopping provider; any other value, or no
    // value, uses the to-do provider.
    if (ResourceState.CoziDataType.SHOPPING_LIST.toString().equals(mListType)) {
      mProvider = ListProvider.getShoppingListProvider(this);
    } else {
      mProvider = ListProvider.getToDoListProvider(this);
    }

    String listId = extras.getString("listId");
    // A list id the provider cannot resolve closes the activity without adding anything.
    mList = mProvider.getList(listId);
    if (mList == null) {
      buttonCancel(null);
      return;
    }

    ((TextView)findViewById(R.id.title_text)).setText(mList.getTitle());
  }

  @Override
  public void onBackPressed() {
    buttonCancel(null);
  }

  public void buttonCancel(View v) {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void buttonDone(View v) {
    setResult(RESULT_OK);

    String text = getText();
    ListItem listItem = new ListItem(text);
    // The new item is inserted at index 0 of the list resolved in onResume.
    mProvider.addListItem(mList, listItem, 0);
    finish();
  }

  private String getText() {
    return ((EditText)findViewById(R.id.edit_text)).getText().toString();
  }

  @Override
  public void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    // Replaces the stored intent so the onResume that follows reads the new extras.
    setIntent(newIntent);
  }
}
