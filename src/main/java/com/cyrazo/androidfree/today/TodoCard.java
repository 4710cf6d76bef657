/*
 * Shows the user's most recent to-do list on the Today list, with an intro (IUE) variant for the
 * list. It reads the inherited fields mList, mUseIue, mEmptyList and mShownItems, which the
 * ListCard base works with using the to-do provider and preference keys passed from here.
 * setUpView builds whichever layout applies. The card tap, the intro button and the add action all
 * go through onAddToDoItemClick, which opens the specific list or falls back to the general to-do
 * screen. Dismiss and undo forward the same three to-do preference keys to ListCard so that each
 * can reverse the other.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewListItemsToDo;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

public class TodoCard extends ListCard<ToDoList, ToDoListItem>
        implements Card
{
    /**
     * Cap on items shown on the card, the same value as the 3 passed to setUpListCardView.
     */
    private static final int MAXIMUM_TODO_LIST_ITEMS = 3;

    public TodoCard(CoziTodayListView activity, CoziTodayListAdapter adapter)
    {
        super(activity, adapter);
    }

    public boolean setUpData(ResourceState.CoziDataType updateTypeChanged)
    {
        // Delegates to ListCard with the list-dismissed and intro-dismissed keys, passing
        // updateTypeChanged through unchanged.
        return super.setUpData(ListProvider.getToDoListProvider(this.mActivity), PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, updateTypeChanged);
    }

    public void onAddToDoItemClick(View source, boolean enableAdd)
    {
        // The intro-dismissed flag is written on every path, including a plain card tap, before
        // any navigation happens.
        PreferencesUtils.putBoolean(this.mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, true);
        if (this.mList != null)
        {
            Intent intent = new Intent(this.mActivity, ViewListItemsToDo.class);
            // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing list
            // screen forward instead of stacking a new one.
            intent.addFlags(131072);
            // The extras tell the list screen whether to open ready for adding, which list to
            // show, and where the request came from.
            intent.putExtra("enableadd", enableAdd);
            intent.putExtra("listId", this.mList.getId());
            intent.putExtra("ExtraCreationContext", "Cozi Today");
            this.mActivity.startActivity(intent);
        }
        else
        {
            // With no list available, the activity's general to-do navigation is used with the
            // same context label.
            this.mActivity.performToDoClick("Cozi Today");
        }
    }

    @SuppressLint({"InflateParams"})
    public void setUpView()
    {
        // The base class first builds the shared list layout, with the 3-item cap and the string
        // resources for the overflow message, the add prompt, the recent-list link and the item
        // description. The intro branch below then replaces that view.
        super.setUpListCardView(3, R.string.message_cozi_today_more_to_do, R.string.cozi_today_todo_add_item, R.string.cozi_today_view_recent_list, R.string.cdesc_todo_list_item);

        if (this.mUseIue)
        {
            // Overwrites the mView just built by the base call.
            this.mView = this.mActivity.getLayoutInflater().inflate(R.layout.cozi_today_todo_card_iue, null);

            CoziTodayListView.createIueCard(this.mActivity, (ViewGroup)this.mView, this.mActivity.getString(R.string.cozi_today_iue_todo_title), this.mActivity.getString(R.string.cozi_today_iue_todo_message), this.mActivity.getString(R.string.cozi_today_iue_todo_bullet1), null, this.mActivity.getString(R.string.cozi_today_iue_todo_button), R.drawable.nav_to_do)
                    .findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    TodoCard.this.callAnalyticsCardActionClick("Add Shopping Item");

                    // Passing enableAdd true opens the list screen ready to add an item.
                    TodoCard.this.onAddToDoItemClick(v, true);
                }
            });

            ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(this.mActivity);

            // Intro cards take the configured IUE background colour instead of the layout's
            // colour.
            this.mView.setBackgroundColor(clientConfigProvider.getCoziTodayIueBackgroundColor());
        }
        else
        {
            this.mView.setContentDescription(this.mActivity.getString(R.string.cdesc_cozi_today_todo));

            // Stays null unless the list belongs to a specific household member, and is passed to
            // makeCardDot as is.
            Integer colorToUse = null;

            if ((this.mList != null) && (!StringUtils.isNullOrEmpty(this.mList.getOwnerId())))
            {
                Household household = HouseholdProvider.getInstance(this.mActivity).getHousehold();

                if (household != null)
                {
                    HouseholdMember member = household.getMember(this.mList.getOwnerId());

                    // The all-members entry gets no personal colour, so only an individual owner
                    // tints the dot.
                    if ((member != null) && (!member.isAllMember()))
                    {
                        colorToUse = ClientConfigurationProvider.getInstance(this.mActivity).getAttendeeColor(member.getColorIndex());
                    }
                }

            }

            CoziTodayListView.makeCardDot(R.drawable.nav_to_do, (ImageView)this.mView.findViewById(R.id.icon), colorToUse, this.mActivity);

            this.mView.setContentDescription(this.mActivity.getString(R.string.cdesc_cozi_today_todo));

            View action = this.mView.findViewById(R.id.list_card_action);

            // For an empty list the action offers to add an item. Otherwise the action is hidden
            // and the hint text shows the checked-off message.
            if (this.mEmptyList)
            {
                action.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        TodoCard.this.callAnalyticsCardActionClick("Add Shopping Item");

                        TodoCard.this.onAddToDoItemClick(v, true);
                    }
                });
            }
            else
            {
                // 8 is View.GONE and 0 below is View.VISIBLE.
                action.setVisibility(8);

                TextView createListHint = (TextView)this.mView.findViewById(R.id.list_card_iue_body);

                createListHint.setText(this.mActivity.getString(R.string.cozi_today_todo_checked_off));

                createListHint.setContentDescription(this.mActivity.getString(R.string.cdesc_cozi_today_todo_checked_off));

                createListHint.setVisibility(0);
            }
        }
    }

    public void onCardClick()
    {
        // Base click handling runs first; enableAdd false then opens the list for viewing only.
        super.onCardClick();

        onAddToDoItemClick(this.mView, false);
    }

    public boolean onDismiss()
    {
        // Null and empty are treated alike: when the card showed no items, the card-dismissed flag
        // is also set before the base class handles the list and intro keys.
        if ((this.mShownItems == null) || (this.mShownItems.isEmpty())) {
            PreferencesUtils.putBoolean(this.mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_CARD, true);
        }

        return super.onDismiss(PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_CARD, ListProvider.getToDoListProvider(this.mActivity));
    }

    public void onUndoDismiss()
    {
        super.onUndoDismiss(PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_CARD);
    }

    protected String getAnalyticsCardSlot()
    {
        // The analytics slot name depends on which variant was built.
        return this.mUseIue ? "To Do IUE" : "To Do";
    }

    protected String getAnalyticsCardClickAction()
    {
        return "to To Do";
    }
}
