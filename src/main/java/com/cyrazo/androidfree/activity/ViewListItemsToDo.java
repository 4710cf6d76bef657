/*
 * Configures the shared list-items screen for to-do lists. setupVars fills the fields inherited
 * from ViewListItems: the layouts, the to-do provider, the edit and organize classes, and the
 * empty-list labels. The other overrides adjust what the base class shows. onCreate lets the base
 * build the screen first and then hides the shopping mode button. The list-window hook adds one
 * tappable row per ListInfo, tinted by that list's color index. onResume records to-do as the last
 * navigation area on every resume.
 */
package com.cyrazo.androidfree.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.widget.ListWindow;
import com.cyrazo.androidfree.widget.ListWindowItem;

/**
 * Implementation of ViewListItems for To do's
 *
 */
public class ViewListItemsToDo extends ViewListItems<ToDoList, ToDoListItem> {
    /**
    * Override of CoziListItemsActivity onCreate for hiding shoppingmode button
    */
	@Override
	public void onCreate(Bundle icicle) {
		// The base onCreate runs before the button lookup, because the button is searched for in
		// whatever view the base has set up.
		super.onCreate(icicle);
        // Hide shopping mode button
        View shoppingModebutton = findViewById(R.id.button_shopping_mode);
        // The layout may not contain the button, so a null lookup just skips the hiding step.
        if (shoppingModebutton != null) {
            shoppingModebutton.setVisibility(View.GONE);
        }
	}

    /*
     * provides an implementation for providing the values in the list
     *
     */
    @Override
	protected void setupVars() {
        // define any vars we need here for layout
        mListItemsLayoutId = R.layout.to_do;
        mListContentLayoutId = R.layout.list_content;
        mToolbarLayoutId = 0;  // No toolbar for to do lists
        mRowLayoutId = R.layout.organize_list_item_row;
        mNavIconId =(R.drawable.navbar_todo);
        // The to-do list provider is passed to setProvider, so list data handled by the base class
        // comes from to-do lists.
        setProvider(ListProvider.getToDoListProvider(this));
        mEditClass = EditListToDo.class;
        mOrganizeListsClass = OrganizeListsToDo.class;
        // This is the same row layout that addItemForListWindow inflates for each entry in the
        // list window.
        mMenuLayoutId = R.layout.list_window_item_todo;
        mNoListLabel = R.string.label_no_list_to_do;
        mNoListButtonCaption = R.string.button_no_list_to_do;
    	mFooterLayoutId = R.layout.list_items_footer;
	}

    @Override
    protected boolean useSponsorshipBar() {
        return true;
    }

    @Override
    public String getAdvertisingProductArea() {
        return "todo";
    }

    @Override
    protected String getAnalyticsBase() {
        return "To Do";
    }

    @Override
    protected void setOwnerDot() {
        // To do lists show no owner dot
    }

    @Override
    protected int getListTitleBarColor() {
        // The title bar passes false as the second argument to getColor, while the header color
        // below passes true.
        return mList.getColor(this, false);
    }
    @Override
    protected int getListHeaderColor() { return mList.getColor(this, true); }

    @Override
    protected void updateListHeaderElements() {
        super.updateListHeaderElements();
        // After the base updates the header elements, the action bar is recolored with the title
        // bar color so the two match.
        setActionBarColor(getListTitleBarColor());
    }
    @Override
    protected void addItemForListWindow(final ListWindow listWindow, ListInfo li, final Typeface mainFont, boolean isFirst) {
        ViewGroup listItemRoot = listWindow.getListItemRoot();
        // The row is inflated with attachToRoot false and is added to the window only at the end,
        // through listWindow.addItem.
        ListWindowItem listLayout = (ListWindowItem)getLayoutInflater().inflate(R.layout.list_window_item_todo, listItemRoot, false);
        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(this);
        ActivityUtils.setBackgroundHighlight(configProvider, listLayout);
        ActivityUtils.fillAttendeeDot(this, li.getColorIndex(this), listLayout);
        listLayout.setText(li.getTitle());

        // One handler object serves both click and key events, so touch and keyboard selection
        // take the same path; isFirst is passed through to it.
        ListClickHandler clickHandler = new ListClickHandler(li, listWindow, isFirst);
        listLayout.setOnClickListener(clickHandler);
        listLayout.setOnKeyListener(clickHandler);
        listLayout.setTypeFace(mainFont);
        listWindow.addItem(listLayout);
    }

	@Override
	protected ListItem createNewTempModel(Model parent, String newItemName) {
        return new ToDoListItem(parent, newItemName);
	}

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.TODO;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores the enum constant's name as the last navigation area each time this screen
        // resumes.
        PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                NavigationFragment.NavigationArea.TODO.name());
        // Sets the dismissed flag to true on every resume, not only on the first one.
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, true);
    }

    @Override
    protected void addListItem(CharSequence listItemText, boolean reEnableFooter) {
        super.addListItem(listItemText, reEnableFooter);
    }
}
