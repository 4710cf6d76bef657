/*
 * Shopping-list card that passes the shopping provider and shopping preference keys to ListCard
 * for selection, dismissal and undo, and adds its own view setup and click handling. setUpView
 * lets ListCard build the data layout first, then either replaces it with an intro card or adds
 * the icon and the action button listener. Clicks open the chosen list's detail screen, or the
 * shopping lists screen when no list is set.
 */
package com.cyrazo.android.home.home.card;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.NavigationHandler;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.lists.ListsActivity;
import com.cyrazo.android.home.lists.detail.ListDetailActivity;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.shopping.ShoppingListItem;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class ShoppingCard extends ListCard<ShoppingList, ShoppingListItem> implements Card {
    /**
     * Passed as the visible item limit, so up to six items are listed before the card switches to
     * the last five plus a more row.
     */
    private final static int MAXIMUM_SHOPPING_LIST_ITEMS = 5;

    public ShoppingCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType type) {
        ListProvider<ShoppingList, ShoppingListItem> shoppingProvider = ListProvider.getShoppingListProvider(mActivity);
        return super.setUpData(shoppingProvider,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_LIST,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE, type);
    }

    @Override
    public void setUpView() {
        // The same string goes in for the add-item and view-list texts, so the action button reads
        // the same in both cases.
        super.setUpListCardView(MAXIMUM_SHOPPING_LIST_ITEMS,
                R.string.message_cozi_today_more,
                R.string.cozi_today_shopping_add_item,
                R.string.cozi_today_shopping_add_item,
                R.string.cdesc_shopping_list_item);
        // ListCard builds nothing for the intro case, so the intro layout is inflated here and
        // becomes mView.
        if (mUseIue) {
            // inflate the IUE card layout
            LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            mView = layoutInflater.inflate(R.layout.cozi_today_shopping_card_iue, null);

            // Create the item and text for the IUE card
            ViewGroup cardContents = (ViewGroup) mView;
            View buttons = TodayActivity.createIueCard(mActivity, cardContents,
                    mActivity.getString(R.string.cozi_today_iue_shopping_title),
                    mActivity.getString(R.string.cozi_today_iue_shopping_message),
                    mActivity.getString(R.string.cozi_today_iue_shopping_bullet1),
                    null,
                    mActivity.getString(R.string.cozi_today_iue_shopping_button), R.drawable.im_shopping_white_16dp);
            // The intro button opens the list with adding enabled.
            View iueButton = buttons.findViewById(R.id.cozi_today_iue_card_button);
            iueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddShoppingItemClick(view, true);
                }
            });
            ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(mActivity);
            // The intro background color comes from the client configuration.
            mView.setBackgroundColor(config.getCoziTodayIueBackgroundColor());

        } else {
            // Create the item for the data card
            ImageView card_dot = mView.findViewById(R.id.icon);
            // In this branch mView is the list layout inflated by setUpListCardView.
            TodayActivity.makeCardDot(R.drawable.im_shopping_white_16dp, card_dot, null, mActivity);

            // Tapping the action button opens the list with adding enabled.
            mView.findViewById(R.id.list_card_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remove IUE button, leave card in "data" mode for later.
                    PreferencesUtils.putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
                    onAddShoppingItemClick(view, true);
                }
            });
        }

    }

    /**
     * Every path first marks the shopping intro as dismissed. With a chosen list, the detail
     * screen opens with its id, child type name, a creation context and whether adding starts
     * enabled; without one, navigation goes to the shopping lists screen.
     */
    public void onAddShoppingItemClick(View v, boolean onAddSelected) {
        // Remove IUE button, leave card in "data" mode for later.
        PreferencesUtils.putBoolean(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
        if (null != mList) {
            Intent intent = new Intent(mActivity, ListDetailActivity.class);
            intent.putExtra("listId", mList.getId());
            intent.putExtra("enableadd", onAddSelected);
            intent.putExtra("cozi-data-type", mList.getChildType().name());
            intent.putExtra("ExtraCreationContext", "Cozi Today");

            mActivity.startActivity(intent);
        } else {
            new NavigationHandler().performListClick(mActivity, ListsActivity.ListTypeEnum.SHOPPING);
        }
    }

    @Override
    public void onCardClick() {
        // A tap on the card body opens the list without adding enabled.
        onAddShoppingItemClick(mView, false);
    }

    @Override
    public boolean onDismiss() {
        ListProvider<ShoppingList, ShoppingListItem> shoppingProvider = ListProvider.getShoppingListProvider(mActivity);
        // Dismissal uses the shopping list, intro and card keys; the provider supplies the lists
        // to record when no versions are stored yet.
        return super.onDismiss(CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_LIST,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_CARD,
                shoppingProvider);

    }

    @Override
    public void onUndoDismiss() {
        super.onUndoDismiss(
                CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_LIST,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_CARD);

    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Shopping";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Shopping";
    }
}
