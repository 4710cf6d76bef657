/*
 * Builds the Today screen's card list for a list view. Every possible card is created once and
 * stored by its analytics slot name. Each refresh picks cards from that map in the order the
 * client configuration gives, keeping only cards whose data can be set up, and adds today's
 * birthday cards at the "Happy Bday" slot. On the first run after the activity is created, a
 * refresh also advances a stored count of Today views that wraps at the configured ad interval.
 * setLargeAdCard must come before setItems for the ad card to appear, and remove and insert edit
 * the shown list only until the next refresh.
 */
package com.cyrazo.android.home.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.home.card.BirthdayDayOfCard;
import com.cyrazo.android.home.home.card.BirthdaysThisWeekCard;
import com.cyrazo.android.home.home.card.BirthdaysUpcomingCard;
import com.cyrazo.android.home.home.card.CalendarCard;
import com.cyrazo.android.home.home.card.Card;
import com.cyrazo.android.home.home.card.DinnerTonightCard;
import com.cyrazo.android.home.home.card.GetStartedIueCard;
import com.cyrazo.android.home.home.card.LargeAdCard;
import com.cyrazo.android.home.home.card.ShoppingCard;
import com.cyrazo.android.home.home.card.SwipeToDismissCard;
import com.cyrazo.android.home.home.card.TimelyMarketingCard;
import com.cyrazo.android.home.home.card.TodoCard;
import com.cyrazo.android.home.home.card.UpsellCard;
import com.cyrazo.android.home.home.card.WelcomeIueCard;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Today List adapter */
public class CoziTodayListAdapter extends BaseAdapter {
    public static final String TAG = "CoziTodayListAdapter";

    /**
     * Every created card keyed by its analytics slot; a later put with the same slot replaces the
     * earlier card, and keys are never removed.
     */
    private final Map<String, Card> mAllItems = new HashMap<>();
    /**
     * Cards currently shown, in display order; each refresh that finds a card order replaces the
     * whole list.
     */
    private List<Card> mItems = new ArrayList<>();
    /**
     * Optional; it joins the map only if it is set before setItems runs.
     */
    private LargeAdCard mLargeAdCard = null;

    /**
     * refreshItems wraps the stored view count back to 1 once the count passes this configured
     * value.
     */
    public static int getNumberOfViewsBeforeLargeAdCard(Activity activity) {
        return ClientConfigurationProvider.getInstance(activity)
            .showAdvertisingCardEveryNthView();
    }

    void setLargeAdCard(LargeAdCard largeAdCard) {
        mLargeAdCard = largeAdCard;
    }

    /**
     * coziDataType names the data that changed, or is null when none did; with null and
     * firstRunAfterOnCreate false, cards are set up but no shown analytics fire.
     */
    void refreshItems(TodayActivity context, CoziDataType coziDataType, boolean firstRunAfterOnCreate) {
        if (firstRunAfterOnCreate) {
            // A missing count reads as 1, so the very first Today view stores 2.
            int numberOfTodayViewsSinceLargeAdCard = PreferencesUtils.getInt(
                context, CoziPreferenceKey.COZI_TODAY_NUMBER_OF_TODAY_VIEWS_SINCE_LARGE_AD_CARD, 1);

            ++numberOfTodayViewsSinceLargeAdCard;
            // With an interval of 3 the stored values run 2, 3, then 4 exceeds 3 and becomes 1,
            // giving the cycle 2, 3, 1; with an interval of 1 or less the value stays 1.
            if (numberOfTodayViewsSinceLargeAdCard
                    > getNumberOfViewsBeforeLargeAdCard(context)) {
                numberOfTodayViewsSinceLargeAdCard = 1;
            }

            PreferencesUtils.putInt(context,
                CoziPreferenceKey.COZI_TODAY_NUMBER_OF_TODAY_VIEWS_SINCE_LARGE_AD_CARD,
                numberOfTodayViewsSinceLargeAdCard);
        }

        String[] currentPosOrder = ClientConfigurationProvider.getInstance(context)
            .getCoziTodayCardOrder();

        // With no configured order, the shown list and its views are left unchanged.
        if (currentPosOrder != null) {
            List<Card> tmpCards = new ArrayList<>();

            for (int i = 0; i < currentPosOrder.length; ++i) {
                String analyticsCardSlot = currentPosOrder[i];
                // Slots matched by neither this branch nor the birthday branch are skipped; a slot
                // present in the map takes this branch even if it is named "Happy Bday".
                if (mAllItems.get(analyticsCardSlot) != null) {
                    Card card = mAllItems.get(analyticsCardSlot);

                    // A slot listed twice in the order still yields one card, at its first
                    // position.
                    if (!tmpCards.contains(card)) {
                        if (firstRunAfterOnCreate) {
                            // onResume runs only for cards reached through the order, so cards
                            // absent from it are not resumed.
                            card.onResume();
                        }

                        if (card.setUpData(coziDataType)) {
                            // only cards whose data could be set up are shown
                            if (firstRunAfterOnCreate
                                    || coziDataType != null) {
                                card.callAnalyticsCardShown();
                            }

                            tmpCards.add(card);
                        }
                    }
                } else if ("Happy Bday"
                        .equals(analyticsCardSlot)) {
                    // Birthday cards are fetched afresh on each refresh and added without
                    // setUpData or a duplicate check.
                    List<? extends Card> birthdayDayOfCards
                        = BirthdayDayOfCard.getTodayBirthdayCards(context, this);

                    for (Card card : birthdayDayOfCards) {
                        tmpCards.add(card);

                        // Apart from the first run, only a birthday data change makes these cards
                        // report being shown again.
                        if (firstRunAfterOnCreate
                                || CoziDataType.BIRTHDAY_ITEM
                                        .equals(coziDataType)) {
                            card.callAnalyticsCardShown();
                        }
                    }
                }
            }

            // Any remove or insert done since the last refresh is discarded here.
            mItems = tmpCards;
            notifyDataSetChanged();
        }
    }

    /** Creates all cards and refreshes the shown list */
    void setItems(TodayActivity context) {
        Card card;

        // welcome-iue card
        card = new WelcomeIueCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // getting started card
        card = new GetStartedIueCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // swipe-to-dismiss card
        card = new SwipeToDismissCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // birthday upcoming card
        card = new BirthdaysUpcomingCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // birthday this week card
        card = new BirthdaysThisWeekCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // calendar card
        card = new CalendarCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // shopping list card
        card = new ShoppingCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // upsell card
        card = new UpsellCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // todo card
        card = new TodoCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // dinner tonight card
        card = new DinnerTonightCard(context, this);
        mAllItems.put(card.getAnalyticsCardSlot(), card);

        // large ad card
        if (mLargeAdCard != null) {
            mAllItems.put(mLargeAdCard.getAnalyticsCardSlot(), mLargeAdCard);
        }

        // The factory may return any number of cards, including none, and each is keyed by its own
        // slot.
        List<? extends Card> timelyMarketingCards = TimelyMarketingCard
                .getTimelyMarketingCards(context, this);
        for (Card timelyMarketingCard : timelyMarketingCards) {
            mAllItems.put(
                timelyMarketingCard.getAnalyticsCardSlot(), timelyMarketingCard);
        }

        // Passes no data type and no first-run flag, so cards are set up without onResume or shown
        // analytics.
        refreshItems(context, null, false);
    }

    /**
     * Treats loaded content cards as a CARRIER_INFORMATION change, so cards whose setup succeeds
     * report being shown again.
     */
    public void contentCardLoaded(TodayActivity context) {
        // Refresh the items when we receive updated content cards
        refreshItems(context, CoziDataType.CARRIER_INFORMATION, false);
    }

    /**
     * Edits only the shown list; the card stays in the map for the next refresh, and an
     * out-of-range position makes List.remove throw.
     */
    public void remove(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }

    public void insert(int position, Card card) {
        mItems.add(position, card);
        notifyDataSetChanged();
    }

    public int indexOf(Card cardToFind) {
        return mItems.indexOf(cardToFind);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        int listSize;
        if (mItems == null) {
            listSize = 0;
        } else {
            listSize = mItems.size();
        }

        // Out-of-range positions, including negative ones, are logged and return null instead of
        // throwing.
        if (listSize > position && position >= 0) {
            return mItems.get(position);
        } else {
            LogUtils.e(TAG, "getItem position (" + position
                + ") does not exist in array of size: " + listSize);
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever cards are inserted, removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each card supplies its own view.
        Card card = mItems.get(position);
        return card.getView();
    }
}
