package com.cyrazo.android.today;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Adapter used by the ListView for Cozi.Today. It holds all known cards and shows them
 *  in the server-driven order.
 */
public class CoziTodayListAdapter extends BaseAdapter {
    public static final String TAG = "CoziTodayListAdapter";

    private final Map<String, Card> mAllItems = new HashMap<String, Card>();
    private List<Card> mItems = new ArrayList<Card>();
    private LargeAdCard mLargeAdCard = null;

    public static int getNumberOfViewsBeforeLargeAdCard(Activity activity) {
        return ClientConfigurationProvider.getInstance(activity).showAdvertisingCardEveryNthView();
    }

    void setLargeAdCard(LargeAdCard adCard) {
        mLargeAdCard = adCard;
    }

    /**
     * Think of this method as a "reload" method. Given the latest model of settings, this will refresh the list of
     * items shown.
     *
     * @param activity The Cozi Today list view.
     */
    void refreshItems(CoziTodayListView activity, ResourceState.CoziDataType coziDataType,
                    boolean calledFromOnResume) {
        if (calledFromOnResume) {
            // The counter is 1-based and defaults to 1 when never stored.
            int numberOfTotalViewsSinceAdLastShown = PreferencesUtils.getInt
                            (activity, PreferencesUtils.CoziPreference.COZI_TODAY_NUMBER_OF_TODAY_VIEWS_SINCE_LARGE_AD_CARD, 1);

            // Add 1 because a view is being shown.
            numberOfTotalViewsSinceAdLastShown++;

            // Reset to 1 after reaching the threshold of views that don't show it.
            if (numberOfTotalViewsSinceAdLastShown > getNumberOfViewsBeforeLargeAdCard(activity)) {
                numberOfTotalViewsSinceAdLastShown = 1;
            }

            // Store number of views since last shown in Prefs.
            PreferencesUtils.putInt(activity, PreferencesUtils.CoziPreference.COZI_TODAY_NUMBER_OF_TODAY_VIEWS_SINCE_LARGE_AD_CARD,
                            numberOfTotalViewsSinceAdLastShown);
        }

        // Get the server-driven order and recreate the internal list.
        final String[] order = ClientConfigurationProvider.getInstance(activity).getCoziTodayCardOrder();
        // With no configured order the current list is kept unchanged.
        if (order != null) {
            List<Card> newItems = new ArrayList<Card>();
            for (int i = 0; i < order.length; i++) {
                // This bit of code is a little tricky. We are adding all the birthday day-of cards
                // in this loop and since they are not registered by slot name, we handle them
                // differently.
                if (mAllItems.get(order[i]) != null) {
                    Card card = mAllItems.get(order[i]);
                    // Guards against a slot name appearing twice in the order, which would add the
                    // same card twice.
                    if (!newItems.contains(card)) {
                        if (calledFromOnResume) {
                            // onResume runs before setUpData so the card can refresh state that
                            // decides whether it shows.
                            card.onResume();
                        }
                        if (card.setUpData(coziDataType)) {
                            // Analytics are counted on resume or data-driven refreshes, not the
                            // initial build from resetItems, which passes null.
                            if (calledFromOnResume || coziDataType != null) {
                                card.callAnalyticsCardShown();
                            }
                            newItems.add(card);
                        }
                    }
                } else if ("Happy Bday".equals(order[i])) {
                    List<Card> birthdayDayOfCards =
                                    BirthdayDayOfCard.getTodayBirthdayCards(activity, this);
                    for (Card dayOfCard : birthdayDayOfCards) {
                        newItems.add(dayOfCard);
                        if (calledFromOnResume
                                        || ResourceState.CoziDataType.BIRTHDAY_ITEM.equals(coziDataType)) {
                            dayOfCard.callAnalyticsCardShown();
                        }
                    }
                }
            }

            // The list is swapped whole and then reported, so the adapter never exposes a
            // half-built list.
            mItems = newItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Create all the items found in Cozi.Today. Think of this method like a "big bang" before returning
     * to the default layout.
     */
    void resetItems(CoziTodayListView activity) {
        // First create all the cards.
        Card c = new WelcomeIueCard(activity, this);
        // Cards are keyed by analytics slot; two cards with the same slot would overwrite each
        // other, so slot names must match the server order entries.
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new GetStartedIueCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new SwipeToDismissCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new BirthdaysUpcomingCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new BirthdaysThisWeekCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new CalendarCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new ShoppingCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new UpsellCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new TodoCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        c = new DinnerTonightCard(activity, this);
        mAllItems.put(c.getAnalyticsCardSlot(), c);

        // The large ad card is only registered if set beforehand via setLargeAdCard.
        if (mLargeAdCard != null) {
            mAllItems.put(mLargeAdCard.getAnalyticsCardSlot(), mLargeAdCard);
        }

        // The timely marketing cards use a different method to show the cards.
        List<Card> timelyMarketingCards = TimelyMarketingCard.getTimelyMarketingCards(
                        activity, this);

        // Timely marketing cards are registered by slot like the others, so the server order
        // controls where each appears.
        for (Card timelyCard : timelyMarketingCards) {
            mAllItems.put(timelyCard.getAnalyticsCardSlot(), timelyCard);
        }

        // Build the initial list of shown items.
        refreshItems(activity, null, false);
    }

    /**
     * Called when the content card has loaded; refreshes the shown items.
     *
     * @param activity The ListView.
     */
    public void contentCardLoaded(CoziTodayListView activity) {
        // Recreate the data without counting a new view.
        refreshItems(activity, ResourceState.CoziDataType.CARRIER_INFORMATION, false);
    }

    /** Remove an Item by position. */
    public void remove(int position) {
        // Positions come from the list as shown; an out-of-range position throws.
        mItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Insert an Item at the given position.
     * 
     * @param position The insertion position.
     * @param Item The Item to insert.
     */
    public void insert(int position, Card Item) {
        mItems.add(position, Item);
        notifyDataSetChanged();
    }

    /**
     * Gets an Item's index. Used to save its location when removed, and reinserted when the remove is
     * undone.
     */
    public int indexOf(Card item) {
        return mItems.indexOf(item);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Default adapter implementation
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        final int size = mItems == null ? 0 : mItems.size();
        if ((size <= position) || (position < 0)) {
            LogUtils.e(TAG, "getItem position (" + position + ") does not exist in array of size: "
                            + size);
            return null;
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is refreshed or edited.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each card owns one view, which is returned as is; convertView is never reused.
        return mItems.get(position).getView();
    }
}
