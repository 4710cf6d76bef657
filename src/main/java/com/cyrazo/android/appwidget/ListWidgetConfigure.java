/*
 * Lets the user choose which list a list widget shows. onCreate marks the result cancelled, reads
 * the widget id and list type from the extras, then loads all lists of that type and picks the
 * initial selection from saved state or from the provider's stored mapping for this widget.
 * addListDisplay draws one row per list, bolding the selected one and tagging each row's button
 * with its list id. onClick reads that tag, stores it as the widget's list and returns the widget
 * id and list id with RESULT_OK.
 */
package com.cyrazo.android.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.util.extension.ListInfoViewExtensionKt;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ListWidgetConfigure extends Activity implements View.OnClickListener {
  private static final String KEY_SELECTED_LIST = "selectedList";

  /**
   * Stays -1 without extras; extras lacking the id give INVALID_APPWIDGET_ID instead.
   */
  private int mAppWidgetId = -1;

  private String mListType;

  private String mListId;
  private List<ListInfo> mLists;

  private LinearLayout mOwnerWrapper;


  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);

    // Set first so that leaving by any path before a list is clicked reports cancellation.
    setResult(RESULT_CANCELED);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      mListType = extras.getString("listType");
    }

    setupViews();
    setupData(savedInstance);
    updateConfirmState();
    setupCobrand();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the selection across recreation; setupData prefers this value over the stored widget
    // mapping.
    outState.putString(KEY_SELECTED_LIST, mListId);
  }

  private void setupViews() {
    setContentView(R.layout.edit_selected_list_widget);
    mOwnerWrapper = findViewById(R.id.owner_wrapper);
  }

  /**
   * Linear search by id; returns null when no lists are loaded, nothing is selected, or the id
   * matches no list.
   */
  private ListInfo getListInfo() {
    if (mLists != null && mListId != null) {
      for (ListInfo entry : mLists) {
        if (mListId.equals(entry.getId())) {
          return entry;
        }
      }
    }
    return null;
  }

  public void setListId(String listId) {
    // With no id, the first list is chosen; a new widget with no stored list opens with the first
    // list in bold.
    if (listId == null && mLists != null) {
      listId = mLists.get(0).getId();
    }
    mListId = listId;
    displayOwner();
  }

  /**
   * Finish this activity and set the result for the calling activity
   */
  @Override
  public void onClick(View v) {
    LogUtils.d("widget", "clicked");
    // The tag holds the row's list id, set in addListDisplay.
    String clickedListId = (String) v.getTag();
    setListId(clickedListId);

    if (ResourceState.CoziDataType.SHOPPING_LIST.toString().equals(mListType)) {
      ListProvider provider = ListProvider.getShoppingListProvider(this);
      provider.setWidgetListId(mAppWidgetId, mListId);
    } else {
      ListProvider provider = ListProvider.getToDoListProvider(this);
      provider.setWidgetListId(mAppWidgetId, mListId);
    }

    // Build the final callback intent that returns the widget id.
    Intent callbackIntent = new Intent();
    callbackIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    // This is the clicked tag; mListId equals it unless the tag was null, in which case setListId
    // substituted the first list's id.
    callbackIntent.putExtra("listId", clickedListId);

    setResult(RESULT_OK, callbackIntent);
    finish();
  }

  private void displayOwner() {
    mOwnerWrapper.removeAllViews();
    List<ListInfo> ownerList = new ArrayList<>();
    if (getListInfo() != null) {
      ownerList.add(getListInfo());
    }


    // Rows are rebuilt from scratch on each selection change; clearing the holder first keeps them
    // from piling up.
    addListDisplay(this, mLists, mListId, getResources().getColor(R.color.cozi_dark_gray_text_v2), mOwnerWrapper,
        R.layout.member_owner, this, true);
  }

  public static void addListDisplay(Activity activity, List<ListInfo> listMembers, String listId, int textColor,
                                      ViewGroup holder, int layout, View.OnClickListener onClickListener, boolean showSeparators) {

    if (listMembers != null) {
      int memberCount = 0;
      for (ListInfo member : listMembers) {
        // Add a separator between entries
        if (showSeparators && memberCount != 0) {
          activity.getLayoutInflater().inflate(R.layout.form_separator, holder);
        }
        memberCount++;

        // Add the view
        View view = activity.getLayoutInflater().inflate(layout, holder, false);
        FrameLayout icon = view.findViewById(R.id.icon);
        // Rows without an owner keep the icon exactly as the layout defines it.
        if (member.getOwnerId() != null) {
          // Lists with an owner are drawn with the member color
          ActivityUtils.setupMemberAttendeeDot(icon, activity, ListInfoViewExtensionKt.getColorIndex(member, activity));
        }

        TextView name = view.findViewById(R.id.name);
        name.setText(member.getTitle());
        name.setTextColor(textColor);

        // Matching is by id, so a null listId leaves every row in the normal typeface.
        boolean isCurrentList = (listId != null && listId.equals(member.getId()));
        name.setTypeface(isCurrentList ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        holder.addView(view);

        // Set up on click listener so lists can be selected
        if (onClickListener != null) {
          // Each row's button carries its list id as the tag, which onClick reads to know which
          // list was picked.
          View memberButton = view.findViewById(R.id.member_button);
          memberButton.setOnClickListener(onClickListener);
          memberButton.setTag(member.getId());
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void setupCobrand() {
    ClientConfigurationProvider configurationProvider = ClientConfigurationProvider.getInstance(this);
    ((TextView)findViewById(R.id.title_text)).setBackgroundColor(configurationProvider.getTitleBarColor());
  }

  private void setupData(Bundle savedInstanceState) {
    boolean isShoppingList = ResourceState.CoziDataType.SHOPPING_LIST.toString().equals(mListType);

    // Saved state takes priority over the stored widget mapping, so recreation keeps the user's
    // current pick.
    String listId = savedInstanceState != null ? savedInstanceState.getString(KEY_SELECTED_LIST) :
        isShoppingList ? ListProvider.getShoppingListProvider(this).getWidgetListId(mAppWidgetId) : ListProvider.getToDoListProvider(this).getWidgetListId(mAppWidgetId);


    // The lists are loaded after the id is chosen but before setListId, which needs them for the
    // first-list fallback and to draw the rows.
    if (isShoppingList) {
      mLists = ListProvider.getShoppingListProvider(this).getLists();
    } else {
      mLists = ListProvider.getToDoListProvider(this).getLists();

    }
    setListId(listId);
  }

  public void updateConfirmState() {
    View confirm = findViewById(R.id.confirm);
    if (confirm != null) {
      // fieldChanged returns true, so the confirm view is enabled whenever the layout contains
      // one.
      confirm.setEnabled(fieldChanged());
    }

  }

  private boolean fieldChanged() {
    return true;
  }
}
