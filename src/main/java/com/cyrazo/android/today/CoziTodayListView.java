/*
 * Hosts the Today screen: a swipeable list of cards backed by CoziTodayListAdapter, plus static
 * helpers that card classes call to build rows, IUE layouts and icon dots. onCreate checks
 * authentication and, if the check passes, builds the list, the adapter and the large ad card.
 * onResume recomputes NEW_ACCOUNT_IUE and asks the adapter for a full refresh, while dataUpdated
 * asks for a refresh tied to the changed data type. Cards reach back into the activity for the
 * shared image downloader, the list view and fields such as NEW_ACCOUNT_IUE. Swipe-dismiss and
 * click events go to the Card at the touched position.
 */
package com.cyrazo.android.today;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.lib.ImageDownloader;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.EnhancedListView;

import in.uncod.android.bypass.Bypass;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CoziTodayListView extends CoziBaseActivity {

    private static final String LOG_TAG = "CoziTodayListView";
    /**
     * Cache prefix for the ImageDownloader that all cards on this screen share.
     */
    private static final String COZI_TODAY_CACHE_PREFIX = "czt";
    /**
     * Window length in days for onResume: an account counts as new only if its creation day falls
     * strictly after today's midnight minus this many days.
     */
    private static final int NEW_ACCOUNT_IUE_MAX_DAYS = 14;

    /** true if the user created their Cozi account within the last 14 days. */
    protected boolean NEW_ACCOUNT_IUE = false;

    private EnhancedListView mListView;
    private CoziTodayListAdapter mAdapter;
    private ImageDownloader mImageDownloader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the check fails, the method returns before setupViews, so the list, adapter and ad
        // card are never created for this instance.
        if (!ActivityUtils.verifyAuthenticationAndRequiredAccountData(this)) {
            return;
        }

        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferencesUtils.incrementInt(this,
                                      PreferencesUtils.CoziPreference.COZI_TODAY_LAUNCHES, 0);

        // An account counts as new if its creation day is after the day 14 days ago.
        Calendar cal = Calendar.getInstance();
        // first, let's truncate the time, and only compare on date
        DateUtils.truncateToDay(cal);

        // Both sides are truncated to midnight. If today is day 20, the cutoff is midnight of day
        // 6: an account created on day 7 is later and counts as new, while one created on day 6
        // equals the cutoff and does not, because the comparison is strict.
        cal.add(Calendar.DAY_OF_MONTH, -NEW_ACCOUNT_IUE_MAX_DAYS);
        final Date date = DateUtils.truncateToDay(AccountInfoProvider.getInstance(this).getAccount().getCreationDateAsDate());
        // Set before the refresh below so that any card reading NEW_ACCOUNT_IUE during the
        // refresh, such as GetStartedIueCard, sees today's value.
        NEW_ACCOUNT_IUE = (cal.getTimeInMillis() < date.getTime());
        // A null type with the true flag asks the adapter for a full refresh rather than one tied
        // to a changed data type.
        mAdapter.refreshItems(this, null, true);

        // Records Today as the last area visited, stored as the enum constant's name.
        PreferencesUtils.putString(this,
                                   PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                                   NavigationFragment.NavigationArea.TODAY.name());
    }

    private void setupViews() {
        setContentView(R.layout.activity_drawer_nav, R.layout.cozi_today_listview_content);
        setupActionBar(ActionBarManager.ActionBarType.NAVIGATION);
        setActionBarTitle(getString(R.string.header_cozi_today), false);
        setupWindowShade();

        mListView = (EnhancedListView) findViewById(R.id.today_list);
        // ListView shows this view whenever the adapter reports no items.
        mListView.setEmptyView(findViewById(R.id.empty));
        mListView.setRequireTouchBeforeDismiss(false);

        // The adapter and the large ad card refer to each other: the card is built with the
        // adapter and then handed to it, and resetItems fills the adapter before it is attached to
        // the list.
        mAdapter = new CoziTodayListAdapter();
        LargeAdCard largeAdCard = new LargeAdCard(this, mAdapter);
        mAdapter.setLargeAdCard(largeAdCard);
        mAdapter.resetItems(this);

        // set listview divider (space between cards)
        mListView.setDividerHeight((int) getResources().getDimension(R.dimen.cozi_today_card_divider_height));

        // add footer view to the list view
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, so the footer root's XML layout params are not applied. It
        // is added before setAdapter, which older ListView versions require.
        View listfooter = inflater.inflate(R.layout.cozi_today_listview_footer, null);
        mListView.addFooterView(listfooter);
        mListView.setFooterDividersEnabled(false);
        mListView.setAdapter(mAdapter);

        mListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            // The card decides through onDismiss whether the removal goes ahead. On success the
            // adapter drops it and an Undoable is returned; otherwise null is returned and the
            // list is redrawn so the swiped row comes back.
            @Override
            public EnhancedListView.Undoable onDismiss(final EnhancedListView listView, final int position) {
                // Get the card associated with the position being dismissed
                final Card item = (Card) mAdapter.getItem(position);
                // With no card at this position, the list is redrawn to restore the row and no
                // undo is offered.
                if (item == null) {
                    mAdapter.notifyDataSetChanged();
                    return null;
                }
                if (item.onDismiss()) {
                    // Remove the card from the view
                    mAdapter.remove(position);
                    // Return undoable object
                    return new EnhancedListView.Undoable() {
                        // Undo the dismiss
                        @Override
                        public void undo() {
                            // position and item are captured at swipe time, so undo puts the same
                            // card back at the same index, scrolls to it and then lets the card
                            // roll back what its onDismiss stored, such as DinnerTonightCard's
                            // previous dismiss timestamp.
                            mAdapter.insert(position, item);
                            mListView.smoothScrollToPosition(position);
                            item.onUndoDismiss();
                        }
                    };
                }
                else {
                    // Notify the view that the dismiss action was cancelled
                    mAdapter.notifyDataSetChanged();
                }

                return null;
            }
        });

        // Set fling-to-dismiss
        mListView.enableSwipeToDismiss();

        // Set undo style
        mListView.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);

        // Set swipe direction
        mListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);

        // Set card click action
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions where getItem returns null are ignored.
                final Card item = (Card) mAdapter.getItem(position);
                if (item != null) {
                    item.onCardClick();
                }
            }
        });
    }

    @Override
    protected boolean isEligibleForRedirectToCoziToday() {
        return true;
    }

    /**
     * Cards call this when their content has loaded. It does nothing while mAdapter is null,
     * either because setupViews never ran or because onDetachedFromWindow cleared it.
     */
    void contentCardLoaded() {
        if (mAdapter != null) {
            mAdapter.contentCardLoaded(this);
        }
    }

    /**
     * Created lazily on first use and then reused, so every card shares one downloader and its
     * COZI_TODAY_CACHE_PREFIX cache.
     */
    ImageDownloader getImageDownloader() {
        if (mImageDownloader == null) {
            mImageDownloader = new ImageDownloader(this, COZI_TODAY_CACHE_PREFIX);
        }
        return mImageDownloader;
    }

    ListView getListView() {
        return mListView;
    }

    @Override
    public void dataUpdated(ResourceState.CoziDataType type, Intent intent) {
        super.dataUpdated(type, intent);
        // Passes the changed type with false for a partial refresh. DinnerTonightCard uses this
        // type to decide whether to refetch or keep its cached recipe.
        mAdapter.refreshItems(this, type, false);
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // The data types this screen declares interest in. DINNER_TONIGHT is the one
        // DinnerTonightCard checks before refetching its recipe.
        return new ResourceState.CoziDataType[] {  ResourceState.CoziDataType.CALENDAR_DAY,
                                                   ResourceState.CoziDataType.CALENDAR_ITEM,
                                                   ResourceState.CoziDataType.SHOPPING_LIST,
                                                   ResourceState.CoziDataType.SHOPPING_LIST_ITEM,
                                                   ResourceState.CoziDataType.SHOPPING_LISTS_ORDER,
                                                   ResourceState.CoziDataType.TODO_LIST,
                                                   ResourceState.CoziDataType.TODO_LIST_ITEM,
                                                   ResourceState.CoziDataType.TODO_LISTS_ORDER,
                                                   ResourceState.CoziDataType.DINNER_TONIGHT};
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.TODAY;
    }

    @Override
    public boolean useCoziTodayAd() {
        return true;
    }

    @Override
    public String getAdvertisingProductArea() {
        return "today";
    }

    @Override
    public int getActivityBackgroundColor(ClientConfigurationProvider configProvider) {
        return configProvider.getHeaderColor();
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // do nothing
    }

    @Override
    public void checkForErrors() {
        // do nothing
    }

    @Override
    public void onCoziTodayCard(String analyticsCardAttribute) {
        // do nothing
    }

    @Override
    public void performTodayClick() {
        // do nothing
    }

    @Override
    public boolean hasInterstitialAd() {
        return false;
    }

    /**
     * Joins items with the localized "and" string. One item is returned as is, two become "A and
     * B", and three or more get commas with "and" before the last, so [A, B, C] becomes "A, B, and
     * C". Null or empty input returns null.
     */
    public static String formatListInEnglish(CoziBaseActivity context, List<String> items) {
        if (items != null && !items.isEmpty()) {
            if (items.size() == 1) {
                return items.get(0);
            } else if (items.size() == 2) {
                return items.get(0) + " " + context.getString(R.string.message_and) + " " + items.get(1);
            } else {
                String result = items.get(0);
                // The loop covers only the middle items, index 1 through size-2; the first item
                // seeds result and the last is appended after the loop together with "and".
                for (int index = 1; index < items.size() - 1; index++) {
                    result = result + ", " + items.get(index);
                }
                result = result + ", " + context.getString(R.string.message_and) + " " + items.get(items.size() - 1);
                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * Inflates one birthday row against parent without attaching it, so the caller must add the
     * returned view. Both text views fade at the horizontal edge when their text overflows.
     */
    public static View createBirthdayCardRow(CoziBaseActivity context,
                                             CalendarItem birthday,
                                             String day,
                                             String description,
                                             ViewGroup parent) {
        // Add a row item
        final View rowItem = context.getLayoutInflater().inflate(R.layout.cozi_today_birthday_card_row, parent, false);

        // Add day and description
        TextView dayRow = (TextView) rowItem.findViewById(R.id.description_day);
        dayRow.setText(day);
        dayRow.setHorizontalFadingEdgeEnabled(true);
        TextView nameRow = (TextView) rowItem.findViewById(R.id.description_name);
        nameRow.setText(description);
        nameRow.setHorizontalFadingEdgeEnabled(true);

        // Add the birthday icon if a birthday belongs to a household member
        String id = birthday.getBirthdayDetails().mDetails.householdMember;
        // A household member id adds that member's icon and makes the row visible; without one,
        // the row keeps the visibility its layout gives it.
        if (id != null) {
            FrameLayout iconView = (FrameLayout) rowItem.findViewById(R.id.birthday_icon);
            ActivityUtils.setupMemberBirthdayIcon(iconView, context, id);
            rowItem.setVisibility(View.VISIBLE);
        }

        return rowItem;
    }

    /**
     * Unlike the birthday row, the card is added to parent immediately, so the later
     * parent.findViewById lookups for the button and icon can reach it. A null or empty bullet
     * hides its wrapper, empty CTA text hides the button, and otherwise the button background is
     * tinted with the title bar color.
     */
    public static View createIueCard(CoziBaseActivity context,
                                     ViewGroup parent,
                                     String title,
                                     String message,
                                     String bullet1,
                                     String bullet2,
                                     String ctaButtonText,
                                     int iconImage) {
        // Inflate card
        View card = context.getLayoutInflater().inflate(R.layout.cozi_today_iue_card_content, parent, false);
        parent.addView(card);

        // Title
        TextView titleText = (TextView) card.findViewById(R.id.cozi_today_iue_title);
        titleText.setText(title);
        // Appends the localized header suffix so accessibility services announce the title as a
        // header.
        titleText.setContentDescription(title + context.getString(R.string.cdesc_header));

        // Message
        TextView messageText = (TextView) card.findViewById(R.id.cozi_today_iue_message);
        messageText.setText(message);

        // Bullets
        TextView bullet1Text = (TextView) card.findViewById(R.id.cozi_today_iue_bullet1);
        bullet1Text.setText(bullet1);
        TextView bullet2Text = (TextView) card.findViewById(R.id.cozi_today_iue_bullet2);
        bullet2Text.setText(bullet2);
        if (StringUtils.isNullOrEmpty(bullet1)) {
            card.findViewById(R.id.cozi_today_iue_bullet1_wrapper).setVisibility(View.GONE);
        }
        if (StringUtils.isNullOrEmpty(bullet2)) {
            card.findViewById(R.id.cozi_today_iue_bullet2_wrapper).setVisibility(View.GONE);
        }

        // CTA button
        if (StringUtils.isNullOrEmpty(ctaButtonText)) {
            card.findViewById(R.id.cozi_today_iue_card_button).setVisibility(View.GONE);
        }
        else {
            TextView ctaButton = (TextView) card.findViewById(R.id.cozi_today_iue_card_button);
            ctaButton.setText(ctaButtonText);

            // The cast requires the button's background in the layout to be a GradientDrawable;
            // setColor replaces its fill.
            GradientDrawable bg = (GradientDrawable) parent.findViewById(R.id.cozi_today_iue_card_button).getBackground();
            bg.setColor(ClientConfigurationProvider.getInstance(context).getTitleBarColor());
        }

        // Icon
        ImageView iconView = (ImageView) parent.findViewById(R.id.icon);
        // A null override keeps the title bar color for the dot; an iconImage of -1 leaves the
        // icon view untouched.
        makeCardDot(iconImage, iconView, null, context);

        return card;
    }

    /**
     * Renders text as Markdown through Bypass into the row, then appends the row to parent and
     * returns it. The third parameter is a layout resource id; inflating with a null root drops
     * the row root's XML layout params, so parent's defaults apply when it is added.
     */
    public static View addSimpleTextRow(LayoutInflater inflater,
                                        ViewGroup parent,
                                        int cozi_today_simple_list_row_layout,
                                        String text,
                                        String contentDescription,
                                        boolean singleLine) {
        View rowItem = inflater.inflate(cozi_today_simple_list_row_layout, null);
        TextView textView = (TextView) rowItem.findViewById(R.id.text);
        Bypass bypass = new Bypass(inflater.getContext());
        textView.setText(new SpannableString(bypass.markdownToSpannable(text)));
        textView.setSingleLine(singleLine);
        textView.setContentDescription(contentDescription);
        textView.setHorizontalFadingEdgeEnabled(true);
        parent.addView(rowItem);
        return rowItem;
    }

    /**
     * Same flow as addSimpleTextRow, but the text view is found by calendar_extra_line_no_events,
     * and changeTextColor applies the client configuration's high-contrast color to it.
     */
    public static View addSimpleTextRowCalendarView(LayoutInflater inflater,
                                        ViewGroup parent,
                                        int cozi_today_simple_list_row_layout,
                                        String text,
                                        String contentDescription,
                                        boolean singleLine,
                                        boolean changeTextColor) {
        View rowItem = inflater.inflate(cozi_today_simple_list_row_layout, null);
        TextView textView = (TextView) rowItem.findViewById(R.id.calendar_extra_line_no_events);

        if (changeTextColor) {
            ClientConfigurationProvider.getInstance(rowItem.getContext()).applyHighContrastColor(rowItem.findViewById(R.id.calendar_extra_line_no_events));
        }

        Bypass bypass = new Bypass(inflater.getContext());
        textView.setText(new SpannableString(bypass.markdownToSpannable(text)));
        textView.setSingleLine(singleLine);
        textView.setContentDescription(contentDescription);
        textView.setHorizontalFadingEdgeEnabled(true);
        parent.addView(rowItem);
        return rowItem;
    }

    /**
     * Draws a white icon on a filled circle: the drawable is tinted white with SRC_ATOP, and an
     * oval sized to cozi_today_icon_size becomes the view's background. A drawable id of -1
     * returns early with dotView unchanged; a non-null colorOverride replaces the title bar color.
     */
    public static void makeCardDot(int drawable, ImageView dotView, Integer colorOverride, Context context) {
        if (drawable == -1) {
            return;
        }
        // Set icon to be white
        Drawable icon = context.getResources().getDrawable(drawable);
        icon.setColorFilter(context.getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);

        dotView.setImageDrawable(icon);

        // Set background dot behind icon
        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(context);
        OvalShape oval = new OvalShape();
        float dimension = context.getResources().getDimension(R.dimen.cozi_today_icon_size);
        oval.resize(dimension, dimension);
        ShapeDrawable circle = new ShapeDrawable(oval);
        int color = colorOverride != null ? colorOverride : configProvider.getTitleBarColor();
        circle.getPaint().setColor(color);

        dotView.setBackgroundDrawable((circle));
    }

    @Override
    protected void scrollToTop() {
        // mListView is null when onCreate returned before setupViews.
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing mAdapter makes contentCardLoaded a no-op from here on, and the list releases
        // the adapter.
        mAdapter = null;
        mListView.setAdapter(null);

        super.onDetachedFromWindow();
    }
}
