/*
 * Generic list-items screen built on CoziListItemsActivity that wires drag-to-reorder, the options
 * menu, a quick-action popup per row, extra list-window entries and a list-actions popup. A drop
 * moves a row's wrapper inside mAdapter, then updateSequence rebuilds mList from the adapter order
 * and passes it to mProviderWrapper, so the adapter order is what gets saved. The options menu,
 * the popup and the quick actions all route into the same check/uncheck-all, delete-checked,
 * rename and email calls. The inner handler classes keep the ListWindow they act for, so they can
 * dismiss it after a click or on a sideways D-pad press.
 */
package com.cyrazo.androidfree.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.widget.ListWindow;
import com.cyrazo.androidfree.widget.ListWindowItem;
import com.cyrazo.androidfree.widget.QuickActionWindow;
import com.cyrazo.androidfree.widget.TouchListView;

public abstract class ViewListItems<T extends ListModel<S>, S extends ListItem> extends CoziListItemsActivity<T, S>
{
   protected static final int DELETE_CHECKED_ITEM_ID = Menu.FIRST;

   protected static final int ADD_ITEM_ID = Menu.FIRST + 1;

   protected static final int REFRESH_ITEM_ID = Menu.FIRST + 2;

   protected static final int HOME_ITEM_ID = Menu.FIRST + 3;

   protected int menuAddItemId = R.string.menu_add_list_item;

   protected int menuDeleteCheckedId = R.string.menu_delete_checked;

   protected int menuRefreshId = R.string.menu_refresh;

   protected int menuHomeId = R.string.menu_home;

   /**
    * Layout inflated for each entry in addMenuItem; its root must be a ListWindowItem because the
    * result is cast to one.
    */
   protected int mMenuLayoutId = R.layout.list_window_item;

   @Override
   protected void setupData(String listId, String itemId)
   {
      super.setupData(listId, itemId);

      // Drag reordering is wired only when the list view is a TouchListView; other list views get
      // no drop listener.
      if (getListView() instanceof TouchListView) {
         TouchListView tlv = (TouchListView)getListView();
         TouchListView.DropListener listener = new TouchListView.DropListener() {
               @Override
               public void drop(int from, int to) {
                  // Example with rows [A,B,C,D], from=1, to=3: removing B leaves [A,C,D] with
                  // count 3, and 3 is not greater than 3, so B is inserted at 3, giving [A,C,D,B];
                  // a target past the shrunken count is appended instead.
                  CoziListItemsActivity<T, S>.ModelWrapper item = mAdapter.getItem(from);
                  mAdapter.remove(item);
                  if (to > mAdapter.getCount())
                  {
                     mAdapter.add(item);
                  }
                  else
                  {
                     mAdapter.insert(item, to);
                  }
                  // Runs after the adapter already shows the new order, because updateSequence
                  // reads that order back from the adapter.
                  updateSequence();
               }
            };
         tlv.setDropListener(listener);
      }
   }

   @Override
   protected void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);
      // Replaces the stored intent so later getIntent calls see this newest intent, not the one
      // that first started the activity.
      setIntent(intent);
   }

   /**
    * Empty hook, run from both onResume and onCreateOptionsMenu.
    */
   protected void setTitlebarSpacerVisibility()
   {

   }

   @Override
   public void onResume()
   {
      super.onResume();
      setTitlebarSpacerVisibility();
   }

   /**
    * Called when the order of the list model items changes.  Re-writes the list item sequence.
    */
   void updateSequence()
   {
      // Clearing first means the loop rebuilds the sequence from scratch with no duplicates;
      // adapter position i becomes the item's place in mList before the whole list is saved.
      mList.clearItems();

      for (int i = 0; i < mAdapter.getCount(); i++)
      {
         mList.addItem(mAdapter.getItem(i).getModel());
      }

      mProviderWrapper.updateListItemOrder(mList);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.add_menu, menu);
      inflater.inflate(R.menu.list_action_menu, menu);

      super.onCreateOptionsMenu(menu);

      // Applied again here as well as in onResume, so the spacer is also set once the menu exists.
      setTitlebarSpacerVisibility();
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // Every item present at this point is hidden while the drawer is open and shown again once
      // it closes.
      boolean drawerOpen = isDrawerOpen();
      for (int i=0; i < menu.size(); i++)
      {
         menu.getItem(i).setVisible(!drawerOpen);
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = true;
      // With the window shade enabled, every selection goes to the superclass and none of the
      // cases below run.
      if (mWindowShadeEnabled)
      {
         handled = super.onOptionsItemSelected(item);
      }
      else
      {
         switch (item.getItemId())
         {

            case R.id.action_add:
               // With no list yet, the add action creates a list instead of opening the footer for
               // a new item.
               if (mList == null)
               {
                  createList("No List Experience");
               }
               else
               {
                  enableFooter();
               }
               break;

            case R.id.action_check_all:
               checkUncheckAll(true);
               break;

            case R.id.action_uncheck_all:
               checkUncheckAll(false);
               break;

            case R.id.action_delete_checked:
               deleteChecked("List View");
               break;

            case R.id.action_rename:       // Renames the list
               editList();
               break;

            case R.id.action_email:
               emailList();
               break;

            // Unknown ids go to the superclass, and its answer becomes the return value.
            default:
               handled = super.onOptionsItemSelected(item);
               break;
         }
      }
      return handled;
   }

   @Override
   protected void populateQuickActions(final CoziListItemsActivity<T, S>.ModelWrapper item, final int position, final QuickActionWindow qa)
   {
      // Headers get a remove-header action that calls makeHeader with false, and other rows a
      // make-header action with true. The item and position are captured when the popup is built.
      boolean isHeader = item.getModel().isHeader();

      if (isHeader)
      {
         qa.addRemoveHeader(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               makeHeader(item.getModel(), ViewListItems.this, false, "List View");
               qa.delayedDismiss();
            }
         });
      }
      else
      {
         qa.addMakeHeader(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               makeHeader(item.getModel(), ViewListItems.this, true, "List View");
               qa.delayedDismiss();
            }
         });
      }

      qa.addEditItem(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            editItem(position);
            qa.delayedDismiss();
         }
      });
      qa.addDeleteItem(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            deleteItem(item.getModel(), position);
            qa.delayedDismiss();
         }
      });
   }

   protected void addMenuItem(ListWindow listWindow, View.OnClickListener listener, View.OnKeyListener keyListener, int labelId)
   {
      // The list window root is passed only for layout parameters (attachToRoot is false); addItem
      // below attaches the view.
      ListWindowItem view = (ListWindowItem)getLayoutInflater().inflate(mMenuLayoutId, listWindow.getListItemRoot(), false);

      ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(this);
      ActivityUtils.setBackgroundHighlight(ccp, view);

      view.setText(getResources().getString(labelId));
      view.setOnClickListener(listener);
      view.setOnKeyListener(keyListener);

      TextView content = (TextView)view.findViewById(R.id.list_item_label);
      // Needs a TextView with id list_item_label inside the inflated layout. The spoken
      // description is the select string, a space, then the label.
      content.setContentDescription(getResources().getString(R.string.cdesc_select) + " " + getResources().getString(labelId));

      listWindow.addItem(view);
   }

   @Override
   protected void addAdditionalListWindowItems(ListWindow listWindow)
   {
      // Each handler object is passed as both the click listener and the key listener of its
      // entry.
      listWindow.addOrangeRule();

      SubmenuNewClickHandler newClick = new SubmenuNewClickHandler(listWindow);
      addMenuItem(listWindow, newClick, newClick, R.string.menu_new_list);

      SubmenuOrganizeClickHandler orgClick = new SubmenuOrganizeClickHandler(listWindow);
      addMenuItem(listWindow, orgClick, orgClick, R.string.menu_organize_lists);
   }

   public void onListActionsClick(View v)
   {
      // Caption order must match the index switch in ListActionClickHandler.onClick: 0 check all,
      // 1 uncheck all, 2 delete checked, 3 rename, 4 email.
      int[] captions = new int[] { R.string.button_check_all, R.string.button_uncheck_all, R.string.button_delete_checked, R.string.button_rename_list, R.string.button_email_list };

      createPopupMenu(v, captions, new ListActionClickHandlerGenerator());
   }

   private void checkUncheckAll(boolean value)
   {
      // The event name starts with the subclass's analytics base, for example "Shopping Check All"
      // in the shopping screen.
      if (value)
      {
         AnalyticsUtils.trackEvent(this, getAnalyticsBase() + " Check All");
      }
      else
      {
         AnalyticsUtils.trackEvent(this, getAnalyticsBase() + " Uncheck All");
      }

      // Each item is marked and saved one at a time with false as the second argument; with an
      // empty adapter only the event and the final notify run.
      for (int i = 0; i < mAdapter.getCount(); i++)
      {
         S item = mAdapter.getItem(i).getModel();

         item.setCompleted(value);
         onItemChecked();
         mProviderWrapper.updateListItem(item, false);
      }

      // Notified once after the loop, so the list redraws a single time for the whole batch.
      mAdapter.notifyDataSetChanged();
   }

   @Override
   protected int[] getButtonsToCobrand()
   {
      return new int[] { R.id.button_shopping_mode, R.id.plus_button, R.id.no_list_button };
   }

   /**
    * A click creates a list and dismisses the window after a delay. A left or right D-pad key-down
    * closes it at once and consumes the key. Every other key, including key-ups, is left
    * unhandled.
    */
   protected class SubmenuNewClickHandler implements View.OnClickListener, View.OnKeyListener
   {
      ListWindow mListWindow;

      public SubmenuNewClickHandler(ListWindow w)
      {
         mListWindow = w;
      }

      @Override
      public void onClick(View v)
      {
         createList("Sub Nav");
         mListWindow.delayedDismiss();
      }

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
         boolean handled;
         if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN)
         {
            mListWindow.dismiss();
            handled = true;
         }
         else
         {
            handled = false;
         }
         return handled;
      }
   }

   /**
    * Same key handling as SubmenuNewClickHandler, but a click opens list organizing.
    */
   protected class SubmenuOrganizeClickHandler implements View.OnClickListener, View.OnKeyListener
   {
      ListWindow mListWindow;

      public SubmenuOrganizeClickHandler(ListWindow w)
      {
         mListWindow = w;
      }

      @Override
      public void onClick(View v)
      {
         organizeLists();
         mListWindow.delayedDismiss();
      }

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
         boolean handled;
         if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN)
         {
            mListWindow.dismiss();
            handled = true;
         }
         else
         {
            handled = false;
         }
         return handled;
      }
   }

   /**
    * mIndex is the entry's place in the captions array. mIsFirst lets D-pad up close the window
    * from the top entry, where there is nothing above to move to. An index outside 0..4 does
    * nothing but still dismisses the window.
    */
   protected class ListActionClickHandler extends PopupMenuClickHandler
   {
      int mIndex;

      ListWindow mListWindow;

      boolean mIsFirst;

      public ListActionClickHandler(int index, ListWindow w, boolean isFirst)
      {
         super();
         mIndex = index;
         mListWindow = w;
         mIsFirst = isFirst;
      }

      @Override
      public void onClick(View v)
      {
         switch (mIndex)
         {
            case 0:
               checkUncheckAll(true);
               break;
            case 1:
               checkUncheckAll(false);
               break;
            case 2:
               deleteChecked("List View");
               break;
            case 3:
               editList();
               break;
            case 4:
               emailList();
               break;
         }

         mListWindow.delayedDismiss();
      }

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
         boolean handled;
         if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || (keyCode == KeyEvent.KEYCODE_DPAD_UP && mIsFirst))
               && event.getAction() == KeyEvent.ACTION_DOWN)
         {
            mListWindow.dismiss();
            handled = true;
         }
         else
         {
            handled = false;
         }
         return handled;
      }
   }

   /**
    * Builds one ListActionClickHandler from the position, parent window and first-entry flag it
    * receives.
    */
   protected class ListActionClickHandlerGenerator implements PopupMenuClickHandlerGenerator
   {
      @Override
      public PopupMenuClickHandler createPopupMenuClickHandler(int position, ListWindow parent, boolean isFirst)
      {
         return new ListActionClickHandler(position, parent, isFirst);
      }
   }

}
