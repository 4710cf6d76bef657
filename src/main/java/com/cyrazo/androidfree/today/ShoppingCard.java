/*
 * Shopping-list card for the Today list, built on ListCard with the shopping list provider and
 * three shopping preference keys: dismissed lists, the intro card and the card itself. ListCard
 * chooses the list and its items and records dismissals. This class supplies the layout for either
 * the intro card or the item list, and sends taps to the shopping screen. setUpData has to run
 * before setUpView, since mUseIue, mList and the shown items come from it.
 */
package com.cyrazo.androidfree.today;

import static com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_CARD;
import static com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE;
import static com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_LIST;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewListItemsShopping;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ShoppingListItem;
import com.cyrazo.androidfree.util.PreferencesUtils;

public class ShoppingCard extends ListCard<ShoppingList, ShoppingListItem> implements Card {

    /**
     * Passed as maxItems, so up to six items fit without a "more" row. With eight items, the last
     * five are listed plus a row counting the other three.
     */
    private static final int MAXIMUM_SHOPPING_LIST_ITEMS = 5;

    public ShoppingCard(CoziTodayListView activity, CoziTodayListAdapter adapterArg) {
        super(activity, adapterArg);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType updateDataType) {
        return super.setUpData(ListProvider.getShoppingListProvider(mActivity), COZI_TODAY_DISMISSED_SHOPPING_LIST, COZI_TODAY_DISMISSED_SHOPPING_IUE, updateDataType);
    }

    /**
     * Any tap here marks the intro card as dismissed. With a chosen list, the shopping items
     * screen opens on that list, and the reorder flag brings an existing instance of it to the
     * front. autofocus is passed as "enableadd". Without a list, the activity's own shopping
     * navigation is used instead.
     */
    public void onAddShoppingItemClick(View v, boolean autofocus) {
        PreferencesUtils.putBoolean(mActivity, COZI_TODAY_DISMISSED_SHOPPING_IUE, true);

        if (mList  != null) {
            Intent intent = new Intent(mActivity, ViewListItemsShopping.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("enableadd", autofocus);
            intent.putExtra("listId", mList .getId());
            intent.putExtra("ExtraCreationContext", "Cozi Today");
            mActivity.startActivity(intent);
        } else {
            mActivity.performShoppingClick("Cozi Today");
        }
    }

	@SuppressLint("InflateParams")
	@Override
    public void setUpView() {
        // Both action labels are the same add-item string, so the empty and non-empty cases read
        // alike. The parent does nothing while mUseIue is set, so in that case mView is inflated
        // below; otherwise the parent has already built it.
        super.setUpListCardView(MAXIMUM_SHOPPING_LIST_ITEMS,  R.string.message_cozi_today_more, R.string.cozi_today_shopping_add_item, R.string.cozi_today_shopping_add_item, R.string.cdesc_shopping_list_item);
        if (mUseIue) {
            mView = (View)mActivity.getLayoutInflater().inflate(R.layout.cozi_today_shopping_card_iue, null);
            ViewGroup iueLayout = CoziTodayListView.createIueCard(mActivity, (ViewGroup)mView, mActivity.getString(R.string.cozi_today_iue_shopping_title),
                    mActivity.getString(R.string.cozi_today_iue_shopping_message),
                    mActivity.getString(R.string.cozi_today_iue_shopping_bullet1), null,
                    mActivity.getString(R.string.cozi_today_iue_shopping_button), R.drawable.nav_shopping);

            OnClickListener buttonListener = new OnClickListener() {
                public void onClick(View v) {
                    callAnalyticsCardActionClick("Add Shopping Item");
                        onAddShoppingItemClick(v, true);
                }
            };

            // Button taps log the action and open the list with autofocus on.
            iueLayout.findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(buttonListener);

            ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(mActivity);
            // The intro card's background color comes from client configuration.
            mView.setBackgroundColor(clientConfigProvider.getCoziTodayIueBackgroundColor());
        } else {
            mView.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_shopping));
            CoziTodayListView.makeCardDot(R.drawable.nav_shopping, (ImageView)mView.findViewById(R.id.icon), null, mActivity);

            OnClickListener buttonListener = new OnClickListener() {
                public void onClick(View v) {
                    callAnalyticsCardActionClick("Add Shopping Item");
                        PreferencesUtils.putBoolean(mActivity, COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
                        onAddShoppingItemClick(v, true);
                }
            };

            // In the list layout, the action row is what opens the list for adding items.
            View button = mView.findViewById(R.id.list_card_action);
            button.setOnClickListener(buttonListener);
        }
    }

    // when clicking on the full card, just open the shopping list regardless of where they click
    @Override
    public void onCardClick() {
        super.onCardClick();
        // A card tap passes autofocus false, so the list opens with "enableadd" off.
        onAddShoppingItemClick(mView, false);
    }

    @Override
    public boolean onDismiss() {
        // For the intro card, this marks it dismissed and re-runs data setup to see whether a
        // normal card should take its place. For a list card, it stores list versions so the card
        // stays hidden until a list changes.
        return super.onDismiss(COZI_TODAY_DISMISSED_SHOPPING_LIST, COZI_TODAY_DISMISSED_SHOPPING_IUE, COZI_TODAY_DISMISSED_SHOPPING_CARD, ListProvider.getShoppingListProvider(mActivity));
    }

    @Override
    public void onUndoDismiss() {
        // Undo re-enables the intro only if it was the card dismissed, restores the saved versions
        // and records whether items were shown.
        super.onUndoDismiss(COZI_TODAY_DISMISSED_SHOPPING_LIST, COZI_TODAY_DISMISSED_SHOPPING_IUE, COZI_TODAY_DISMISSED_SHOPPING_CARD);
    }

    @Override
    protected String getAnalyticsCardSlot() {
        // Intro and list cards are reported under separate slot names.
        return  mUseIue ? "Shopping IUE" : "Shopping";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Shopping";
    }
}
