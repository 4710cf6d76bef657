package com.cyrazo.androidfree.today;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrazo.androidfree.cache.ResourceState;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************
 * Holds all the items of the cozi TODAY List view. There are properly unique objects (like WelcomeIueCard) and
 * dynamically added birthday cards for today.
 *
 *****************************************************************
 */
public class CoziTodayListAdapter extends BaseAdapter {

  /**
   * The list of all items possibly in the view.
   */
  private List<Card> mAllItems = new ArrayList<>();


  /**
   * The currently visible list of items.
   */
  private List<Card> mItems = new ArrayList<>();

  /**
   * Content cards have a special place.
   */
  private ContentCard mContentCard = null;

  /**
   * Set the content card so it can be added at the end of the list.
   *
   * @param content the content card that sits in the cozi list
   */
  void setContentCard(ContentCard content) {
    // Must be set before resetItems; a card set later is not listed until the next reset.
    mContentCard = content;
  }

  /**
   * Clear and recreate all the cards in the view, then refresh the visible ones.
   *
   * @param activity the activity that owns the views.
   */
  void resetItems(CoziTodayListView activity) {

    // Every card is recreated on a reset, so per-card state is lost. The content card is the
    // exception: it is reused and keeps its fill state.
    mAllItems.clear();
    mAllItems.add(new WelcomeIueCard(activity, this));

    // Birthday cards for the day itself are added dynamically in refreshItems.
    mAllItems.add(new BirthdaysUpcomingCard(activity, this));
    mAllItems.add(new BirthdaysThisWeekCard(activity, this));

    mAllItems.add(new JournalCard(activity, this));

    mAllItems.add(new CalendarCard(activity, this));

    mAllItems.add(new GetStartedIueCard(activity, this));

    mAllItems.add(new ShoppingCard(activity, this));

    mAllItems.add(new SwipeToDismissCard(activity, this));

    mAllItems.add(new UpsellCard(activity, this));

    mAllItems.add(new TodoCard(activity, this));

    // The content card is added last so it stays at the bottom, after every fixed card.
    if (mContentCard != null) {
      mAllItems.add(mContentCard);
    }

    // A null update type asks every card to set up unconditionally.
    refreshItems(activity, null, false);
  }

  /**
   * Refresh items on the list of current cards. When this is called, it runs though ALL possible cards and puts up
   * the ones that are relevant to anyone calling into it.
   *
   * @param today the today card list.
   * @param updateDataType the data type that may cause the update.
   * @param onResume if on the resume cycle.
   */
  void refreshItems(CoziTodayListView today, ResourceState.CoziDataType updateDataType, boolean onResume) {
    List<Card> tempList = new ArrayList<>();
    for (int i = 0; i < mAllItems.size(); i++) {
      Card card = mAllItems.get(i);
      if (onResume) {
        card.onResume();
      }

      // Shown analytics fire on every refresh in which the card qualifies, not just the first.
      if (card.setUpData(updateDataType)) {
        card.callAnalyticsCardShown();
        tempList.add(card);
      }
    }

    // Today's birthday cards go at the top of the list.
    List<BirthdayDayOfCard> dayOfCards = BirthdayDayOfCard.getTodayBirthdayCards(today, this);
    for (BirthdayDayOfCard dayOfCard : dayOfCards) {
      // Each day-of card is inserted at index 0, so they end up in reverse of the returned order.
      tempList.add(0, dayOfCard);
      // Day-of cards are rebuilt on every refresh, but analytics fire only on resume or a birthday
      // update, so unrelated refreshes are not counted.
      if (onResume || ResourceState.CoziDataType.BIRTHDAY_ITEM.equals(updateDataType)) {
        dayOfCard.callAnalyticsCardShown();
      }
    }

    // The list is swapped in whole rather than edited in place, so the adapter never sees a
    // half-built list.
    mItems = tempList;
    notifyDataSetChanged();
  }

  /**
   * Remove the visible card at the given position.
   */
  public void remove(int position) {
    // Changes only the visible list; the next refresh rebuilds it from mAllItems and setUpData.
    mItems.remove(position);
    notifyDataSetChanged();
  }

  /**
   * Insert a card into the visible list at the given position.
   */
  public void insert(int position, Card card) {
    mItems.add(position, card);
    notifyDataSetChanged();
  }

  /**
   * Position of the card in the visible list, or -1.
   */
  public int indexOf(Card card) {
    return mItems.indexOf(card);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCount() {
    return mItems.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getItem(int position) {
    return mItems.get(position);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getItemId(int position) {
    // Ids are positions, so they are not stable when cards are removed or inserted.
    return position;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return mItems.get(position).getView();
  }

  /**
   * The content card calls this to deliver the data to put up on the screen.
   *
   * @param today the Cozi Today screen
   */
  public void contentCardLoaded(CoziTodayListView today) {
    // Passes CARRIER_INFORMATION as the update type, which cards see as the reason for the
    // refresh.
    refreshItems(today, ResourceState.CoziDataType.CARRIER_INFORMATION, false);
  }
}
