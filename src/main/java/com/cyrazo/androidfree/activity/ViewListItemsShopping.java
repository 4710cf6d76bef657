/*
 * Shopping-list version of the list-items screen: it sets the shopping layouts, provider, and edit
 * and organize classes, and adds a shopping-mode button driven by client configuration and a
 * stored use counter. On each resume the button is shown or hidden by the ShoppingMode feature,
 * and its label and badge are set. A press launches shopping mode when the feature is accessible;
 * otherwise it shows one of three trial dialogs picked by the use count, or opens the upsell.
 * Every launch raises SHOPPING_MODE_USE_COUNT, which moves the user from trial dialog 1 to 2 to 3
 * and then to the upsell.
 */
package com.cyrazo.androidfree.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ShoppingListItem;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;

public class ViewListItemsShopping extends ViewListItems<ShoppingList, ShoppingListItem>
{
   /**
    * Dialog ids for showDialog/onCreateDialog; the three trials line up with
    * MAX_SHOPPING_MODE_TRIALS of 3.
    */
   private static final int DIALOG_SHOPPING_MODE_TRIAL_1 = 201;
   private static final int DIALOG_SHOPPING_MODE_TRIAL_2 = 202;
   private static final int DIALOG_SHOPPING_MODE_TRIAL_3 = 203;
   private static final int MAX_SHOPPING_MODE_TRIALS = 3;
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void setupVars()
   {
      mListItemsLayoutId = R.layout.shopping;
      mListContentLayoutId = R.layout.list_content;
      mToolbarLayoutId = R.layout.list_items_toolbar_shopping;
      mRowLayoutId = R.layout.organize_list_item_row;
      mNavIconId = R.drawable.navbar_shopping;
      setProvider(ListProvider.getShoppingListProvider(this));
      mEditClass = EditListShopping.class;
      mOrganizeListsClass = OrganizeListsShopping.class;
      mNoListLabel = R.string.label_no_list_shopping;
      mNoListButtonCaption = R.string.button_no_list_shopping;
      mFooterLayoutId = R.layout.list_items_footer;
   }

   @Override
   protected void setOwnerDot()
   {
      // The icon view may be missing from the layout, so it is hidden only when found.
      View icon = findViewById(R.id.icon);
      if (null != icon)
      {
         icon.setVisibility(View.GONE);
      }
   }

   @Override
   protected String getAnalyticsBase()
   {
      return "Shopping";
   }

   @Override
   protected boolean useSponsorshipBar()
   {
      return true;
   }

   @Override
   public String getAdvertisingProductArea()
   {
      return "shopping";
   }

   @Override
   protected ListItem createNewTempModel(Model parent, String newItemName)
   {
      return new ShoppingListItem(parent, newItemName);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // The button is enabled and labelled only when the feature is shown; otherwise it is hidden.
      // The gold label is used when the feature can be accessed.
      if (ClientConfigurationProvider.getInstance(this).shouldShowFeature(ClientConfiguration.Feature.ShoppingMode))
      {
         Button launchButton = (Button)findViewById(R.id.button_shopping_mode);
         launchButton.setEnabled(true);
         if (ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.ShoppingMode))
         {
            launchButton.setText(R.string.button_shopping_mode_gold);
         }
         else
         {
            launchButton.setText(R.string.button_shopping_mode);
         }
         
         // Reset on every resume, so the badge reflects the use count after a launch.
         setShoppingModeButtonDrawable();
      }
      else
      {
         findViewById(R.id.button_shopping_mode).setVisibility(View.GONE);
      }
      
      // Store the area as the most recent.
      PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                                 NavigationFragment.NavigationArea.SHOPPING.name());
      
      PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
   }
   
   private void setShoppingModeButtonDrawable()
   {
      Drawable newRightDrawable;
      Button shoppingButton = (Button)findViewById(R.id.button_shopping_mode);
      int useCount = PreferencesUtils.getInt(this, PreferencesUtils.CoziPreference.SHOPPING_MODE_USE_COUNT, 0);
      // Example: count 1, no access and the trial feature shown gives the new badge. Count 3, or
      // an accessible feature, gives the gold upsell drawable.
      if (useCount < MAX_SHOPPING_MODE_TRIALS
            && !(ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.ShoppingMode))
            && ClientConfigurationProvider.getInstance(this).shouldShowFeature(ClientConfiguration.Feature.ShoppingModeTrial))
      {
         newRightDrawable = getResources().getDrawable(R.drawable.inline_new_badge);
      }
      else
      {
         newRightDrawable = getResources().getDrawable(R.drawable.inline_gold_upsell);
      }
      
      shoppingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, newRightDrawable, null);
   }

   public void buttonEnterShoppingMode(View v)
   {
      // Without a current list the press does nothing.
      if (mList != null)
      {
         int useCount = PreferencesUtils.getInt(this, PreferencesUtils.CoziPreference.SHOPPING_MODE_USE_COUNT, 0);
         if (ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.ShoppingMode))
         {
            launchShoppingMode(v);
         }
         else
         {
            if (useCount < MAX_SHOPPING_MODE_TRIALS
                  && ClientConfigurationProvider.getInstance(this).shouldShowFeature(ClientConfiguration.Feature.ShoppingModeTrial))
            {
               // Count 0 shows trial 1, count 1 trial 2, and count 2 trial 3. Count 3 or more, or
               // the trial feature hidden, goes to the upsell.
               if (useCount == 0)
               {
                  showDialog(DIALOG_SHOPPING_MODE_TRIAL_1);
               }
               else if (useCount == 1)
               {
                  // Second trial
                  showDialog(DIALOG_SHOPPING_MODE_TRIAL_2);
               }
               else
               {
                  // Last trial
                  showDialog(DIALOG_SHOPPING_MODE_TRIAL_3);
               }
            }
            else
            {
               openShoppingModeUpsell("Shopping Mode Button");
            }
         }
      }
   }
   
   private void launchShoppingMode(View v)
   {
      // v is null when a dialog button calls this, so the button is looked up by id. It stays
      // disabled until onResume enables it again.
      Button b = (Button)(v==null?findViewById(R.id.button_shopping_mode):v);
      b.setEnabled(false);
      int useCount = PreferencesUtils.getInt(this, PreferencesUtils.CoziPreference.SHOPPING_MODE_USE_COUNT, 0);
      // Pre-increment stores count+1, e.g. 0 becomes 1, so the next press picks trial dialog 2.
      PreferencesUtils.putInt(this, PreferencesUtils.CoziPreference.SHOPPING_MODE_USE_COUNT, ++useCount);
      AnalyticsUtils.trackEvent(this, "Enter Shopping Mode");
      // Large screens start the shopping-mode activity at the first visible row; other devices
      // animate the checked rows.
      if (isLargeScreenDevice())
      {
         launchShoppingModeActivity(getListView().getFirstVisiblePosition());
      }
      else
      {
         animateCheckedRows();
      }
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      // Trial ids map to counts 0, 1 and 2. With Activity.showDialog, this runs only the first
      // time each id is shown, so each dialog keeps the count it was built with.
      switch (id)
      {
         case DIALOG_SHOPPING_MODE_TRIAL_1:
            dialog = getShoppingTrialDialog(this, 0);
            break;
         case DIALOG_SHOPPING_MODE_TRIAL_2:
            dialog = getShoppingTrialDialog(this, 1);
            break;
         case DIALOG_SHOPPING_MODE_TRIAL_3:
            dialog = getShoppingTrialDialog(this, 2);
            break;

         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }
   
   private CoziAlertDialog getShoppingTrialDialog(Context context, final int count)
   {
      CoziAlertDialog alert;
      // The first trial has a single button, and it launches shopping mode.
      if (count == 0)
      {
         // First use - no cancel.
         alert = new CoziAlertDialog(context, false, true);
         alert.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
            public void onButtonClick()
            {
               launchShoppingMode(null);
            }
         });
         alert.setTitle(R.string.dialog_shopping_trial_title_1);
         alert.setMessage(R.string.dialog_shopping_trial_text_1);
          alert.setOkButtonText(R.string.dialog_shopping_trial_try_now_button);
      }
      else
      {
         alert = new CoziAlertDialog(context, true, true);
         // In the later trials the cancel button is labelled continue and launches shopping mode,
         // while OK is labelled upgrade and opens the upsell.
         alert.setCancelHandler(new CoziAlertDialog.AlertButtonHandler() {
            public void onButtonClick()
            {
               launchShoppingMode(null);
            }
         });
         alert.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
            public void onButtonClick()
            {
               String analyticsName = "Shopping Mode Trial Dialog 3";
               // The upsell is tagged "Dialog 2" for count 1 and "Dialog 3" for any other count.
               if (count == 1)
               {
                  analyticsName = "Shopping Mode Trial Dialog 2";
               }
               openShoppingModeUpsell(analyticsName);
            }
         });
         if (count == 1)
         {
            alert.setTitle(R.string.dialog_shopping_trial_title_2);
            alert.setMessage(R.string.dialog_shopping_trial_text_2);
            alert.setCancelButtonText(R.string.dialog_shopping_trial_continue_button);
            alert.setOkButtonText(R.string.dialog_shopping_trial_upgrade_button);
         }
         else
         {
            // Last time.
            alert.setTitle(R.string.dialog_shopping_trial_title_3);
            alert.setMessage(R.string.dialog_shopping_trial_text_3);
            alert.setCancelButtonText(R.string.dialog_shopping_trial_continue_button);
            alert.setOkButtonText(R.string.dialog_shopping_trial_upgrade_button);
         }
      }
      return alert;
   }

   @Override
   public NavigationFragment.NavigationArea getActiveArea()
   {
      return NavigationFragment.NavigationArea.SHOPPING;
   }

   @Override
   protected void addListItem(CharSequence listItemText, boolean reEnableFooter)
   {
      // Only delegates to the base class; no shopping-specific behavior is added.
      super.addListItem(listItemText, reEnableFooter);
   }

}
