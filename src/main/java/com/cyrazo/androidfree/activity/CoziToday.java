/*
 * Builds a dashboard screen with a calendar card split into now, later and tomorrow sections,
 * shopping and to-do cards that show a few open items, and a sponsor card and a content card
 * filled from a remote offer. onCreate checks authentication, creates the image downloader and
 * inflates the layout. fillInData then rebuilds every list card on each resume and each data
 * update. Offers arrive asynchronously: each advertising rotation runs a GetContentCard task that
 * fetches and parses an offer off the main thread. Its onPostExecute fills one of the two offer
 * cards and stores that card's click targets in fields the click handlers read. A fill timestamp
 * stops the advertising thread from starting again for thirty minutes after any card is shown.
 */
package com.cyrazo.androidfree.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.lib.ImageDownloader;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AdvertisingThread;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CoziToday extends CoziBaseActivity {
    private static final String LOG_TAG = "CoziToday";

    /**
     * Cache prefix given to the ImageDownloader, so images downloaded for the offer cards are
     * stored under their own prefix.
     */
    private static final String COZI_TODAY_CACHE_PREFIX = "czt";

    /**
     * Shared cap across the now, later and tomorrow calendar sections together, not per section;
     * removeExtraItems carries the running count from one section to the next.
     */
    private static final int MAXIMUM_CALENDAR_ITEMS = 10;
    private static final int MAXIMUM_SHOPPING_LIST_ITEMS = 5;
    private static final int MAXIMUM_TODO_LIST_ITEMS = 3;
    /**
     * Four attendee dot slots per calendar row; the array length is the number of members shown
     * before the row switches to a plus marker.
     */
    private static final int[] DOT_IDS = {R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4};

    /**
     * Matches a JSON object wrapped in parentheses anywhere in the response and captures it with
     * its braces, so for example cb({"a":1}); becomes {"a":1}. Both .* are greedy, so the capture
     * runs from the last "({" that still has a later "})" to the last "})". If nothing matches,
     * replaceAll leaves the text unchanged.
     */
    private static final String FEATURED_OFFER_PATTERN = ".*\\((\\{.*\\})\\).*";

    private Random mRandom = new Random();
    private ImageDownloader mImageDownloader = null;

    /**
     * The four click fields are shared by the sponsor card and the content card;
     * populateContentCard overwrites them only when it actually shows a card, so they describe the
     * most recently filled card.
     */
    private String mCurrentContentImageClickTarget = null;
    private String mCurrentContentSponsorBarClickTarget = null;
    private String mCurrentContentTextClickTarget = null;
    private String mCurrentContentClickAnalyticsEvent = null;

    /**
     * Time in milliseconds of the last offer card fill; zero at start, so the first blackout check
     * in createAdvertisingThread always passes.
     */
    private long mLastCardFill = 0;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which fits in an int before it is widened to long.
     */
    private static final long AD_FILL_BLACKOUT_PERIOD = 1000 * 60 * 30;

    @Override protected int[] getButtonsToCobrand() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data and views are set up only when verification passes; otherwise the layout is never
        // inflated.
        if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(this, RestCaller.REST_CALLER)) {
            setupData();
            setupViews();
        }
    }

    // Populates an image view for a Downloadable content URL.
    private void addDownloadableContentImage(View contentCard, int imageId, String url) {
        // Shows the image only for a non-empty URL that is not the one fixed URL treated as having
        // no image. Otherwise it clears the drawable so a previous fill's picture does not linger,
        // and collapses the view.
        ImageView contentCardImage = (ImageView) contentCard.findViewById(imageId);

        if (!StringUtils.isNullOrEmpty(url) && !"http://content.aimatch.com/default.gif".equals(url)) {
            // Needs mImageDownloader, so setupData must have run before any offer card is filled.
            mImageDownloader.download(url, contentCardImage, null, false);
            contentCardImage.setVisibility(View.VISIBLE);
        }
        else {
            contentCardImage.setImageDrawable(null);
            contentCardImage.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the given card from the offer details and shows it, or hides it when the
     * details have nothing to show.
     *
     * @param layoutId id of the card to fill (sponsor card or content card)
     * @param details offer details, may be null
     * @return whether the card is shown
     */
    private boolean populateContentCard(int layoutId, FeaturedOfferDetails details,
                                        String analyticsClickEvent, String analyticsShownEvent) {

        boolean showCard = false;
        View contentCard = findViewById(layoutId);

        // A null details object, or one with no image, title or body, leaves showCard false and
        // only hides the card. The shared click fields keep their earlier values in that case.
        if (details != null) {
            if (!StringUtils.isNullOrEmpty(details.image)
                    || !StringUtils.isNullOrEmpty(details.adTitle)
                    || !StringUtils.isNullOrEmpty(details.bodyCopy)) {

                showCard = true;
                // Recording the fill time here is what keeps createAdvertisingThread from starting
                // a new thread within the blackout period.
                mLastCardFill = System.currentTimeMillis();
                AnalyticsUtils.trackEvent(this, analyticsShownEvent);

                addDownloadableContentImage(contentCard, R.id.content_card_picture, details.image);
                addDownloadableContentImage(contentCard, R.id.content_card_sponsor_bar, details.LogoImage);

                // The image, logo bar and text each get their own target, so one card can send the
                // user to three different URLs.
                mCurrentContentImageClickTarget = details.imageclickUrl;
                mCurrentContentSponsorBarClickTarget = details.LogoClick;
                mCurrentContentTextClickTarget = details.textclickUrl;
                mCurrentContentClickAnalyticsEvent = analyticsClickEvent;

                TextView textView = (TextView) contentCard.findViewById(R.id.content_card_header);
                if (!StringUtils.isNullOrEmpty(details.adTitle)) {
                    textView.setText(details.adTitle);
                } else {
                    // Explicitly cleared because the same card view is reused across rotations and
                    // would otherwise keep the previous offer's text.
                    textView.setText("");
                }

                textView = (TextView) contentCard.findViewById(R.id.content_card_text);
                if (!StringUtils.isNullOrEmpty(details.bodyCopy)) {
                    textView.setText(details.bodyCopy);
                } else {
                    textView.setText("");
                }

                // Each non-empty tracking URL is requested in the background once per fill; the
                // response is not used here.
                if (!StringUtils.isNullOrEmpty(details.pixelUrl1)) {
                    RestCaller.REST_CALLER.callBackgroundUri(this, details.pixelUrl1);
                }
                if (!StringUtils.isNullOrEmpty(details.pixelUrl2)) {
                    RestCaller.REST_CALLER.callBackgroundUri(this, details.pixelUrl2);
                }

                if (!StringUtils.isNullOrEmpty(details.LogoPixel)) {
                    RestCaller.REST_CALLER.callBackgroundUri(this, details.LogoPixel);
                }
            }
        }

        contentCard.setVisibility(showCard ? View.VISIBLE : View.GONE);

        return showCard;
    }

    private void gotToContentUrl(String url) {
        // An empty target opens nothing, yet the click event below is still tracked.
        if (!StringUtils.isNullOrEmpty(url)) {
            try {
                // Any failure to start the viewer, for example when no app handles the URI, is
                // caught and logged so a bad offer URL cannot crash the screen.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ex) {
                LogUtils.log(LOG_TAG, ex.getMessage(), ex);
            }
        }

        // Uses the event stored by the last populateContentCard fill, so a click is attributed to
        // whichever card was filled most recently.
        if (mCurrentContentClickAnalyticsEvent != null) {
            AnalyticsUtils.trackEvent(this, mCurrentContentClickAnalyticsEvent);
        }
    }

    public void onContentImageClick(View v) {
        gotToContentUrl(mCurrentContentImageClickTarget);
    }

    public void onContentSponsorBarClick(View v) {
        gotToContentUrl(mCurrentContentSponsorBarClickTarget);
    }

    public void onContentTextClick(View v) {
        gotToContentUrl(mCurrentContentTextClickTarget);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Saves this screen as the last navigation area on every resume, then rebuilds all cards
        // so edits made on other screens show up.
        PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                                   NavigationFragment.NavigationArea.TODAY.name());
        fillInData();
    }

    private void setupData() {
        mImageDownloader = new ImageDownloader(this, COZI_TODAY_CACHE_PREFIX);
    }

    private void setupViews() {
        // Inflates the inner content layout into the base activity's frame; every findViewById in
        // the fill methods depends on this having run.
        setContentView(R.layout.cozi_today, R.layout.cozi_today_content);
        setupActionBar(R.drawable.navbar_today, ActionBarManager.ActionBarType.NAVIGATION);
        setActionBarTitle(getString(R.string.header_cozi_today), false);
        setupWindowShade();
    }

    /**
     * Runs on every resume and data update, so each card setup clears its containers before adding
     * rows. Without that, rows would duplicate on each refresh.
     */
    private void fillInData() {
        // The two offer cards share one icon, tinted with the title bar colour because no colour
        // is passed.
        makeCardDot(R.drawable.nav_live_simply,
                    (ImageView) findViewById(R.id.content_card).findViewById(R.id.icon),
                    null);
        makeCardDot(R.drawable.nav_live_simply,
                    (ImageView) findViewById(R.id.sponsor_card).findViewById(R.id.icon),
                    null);

        setUpCalendarCard();
        setUpShoppingCard();
        setUpTodoCard();
        findViewById(R.id.cozi_today_content_wrapper).setBackgroundColor(ClientConfigurationProvider.getInstance(this).getHeaderColor());
    }

    /**
     * Returns one hour after from, but never later than the end of from's day. For example, 14:20
     * gives 15:20, while 23:30 would give 00:30 the next day, so the date check clamps it to
     * 23:59:59 on the same day instead.
     */
    private Date getEndOfNowWindow(Calendar from){
        Calendar to = Calendar.getInstance();

        to.setTime(from.getTime());
        to.add(Calendar.HOUR_OF_DAY, 1);

        if (to.get(Calendar.DATE) != from.get(Calendar.DATE)){
            to.setTime(from.getTime());
            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
            to.set(Calendar.SECOND, 59);
        }

        return to.getTime();
    }

    /**
     * Builds one calendar row with the description faded at its edge and the start time. Attendees
     * fill the DOT_IDS slots in order. With five attendees, icon_1 to icon_4 get member dots and
     * the fifth sets hasAnotherMember.
     */
    private View createCalendarCardRow(Household household, CalendarItem item){
        View v = getLayoutInflater().inflate(R.layout.cozi_today_calendar_card_row, null);

        TextView textView = (TextView) v.findViewById(R.id.description);
        textView.setText(item.description);
        textView.setSingleLine(true);
        textView.setHorizontalFadingEdgeEnabled(true);

        textView = (TextView) v.findViewById(R.id.time);
        textView.setText(item.getStartTimeDisplay(getResources(), false));

        boolean hasAnotherMember = false;
        int index = 0;
        for (HouseholdMember attendee : item.getAttendeeSet(household, true)){
            if (index < DOT_IDS.length){
                FrameLayout attendeeDot = (FrameLayout) v.findViewById(DOT_IDS[index++]);
                ActivityUtils.setupMemberAttendeeDot(attendeeDot, this, attendee.getColorIndex());
            } else {
                hasAnotherMember = true;
            }
        }

        // When there are more attendees than slots, the first slot's dot is removed and replaced
        // by a plus background, so the row shows a plus and three member dots.
        if (hasAnotherMember){
            FrameLayout frame = (FrameLayout) v.findViewById(R.id.icon_1);
            frame.removeAllViews();
            frame.setBackgroundResource(R.drawable.cozi_today_calendar_plus);
        }

        return v;
    }


    /**
     * removedItems is actually the running count of rows already shown in earlier sections. The
     * section may keep the rest of the ten-row cap and trims surplus rows from its end. Example:
     * with 4 rows shown and 8 here, maxCount is 6, two rows go, one plural "more" row with the
     * plus prefix and count 2 is added, and 4 + min(6, 7) = 10 is returned. A later section then
     * gets maxCount 0 and loses all its rows.
     */
    private int removeExtraItems(LayoutInflater inflater, int removedItems, ViewGroup parent){
        int maxCount = MAXIMUM_CALENDAR_ITEMS - removedItems;
        boolean addPlus = false;
        int removeCount = parent.getChildCount() - maxCount;
        if (removeCount > 0){
            for (int ii = 0; ii< removeCount; ii++){
                parent.removeViewAt(parent.getChildCount() -1 );
            }

            // The plus prefix is used only when some rows of this section remain above the more
            // row; if the whole section was trimmed, the message stands alone.
            if (parent.getChildCount() > 0){
                addPlus = true;
            }
            // Chooses the plural or singular resource by the number of rows removed.
            if (removeCount > 1){
                addSimpleTextRow(inflater, parent, R.layout.calendar_card_extra_line,
                                 getString(R.string.message_cozi_today_more_appointments,
                                           addPlus? getString(R.string.message_cozi_today_plus) + " " : "",
                                           removeCount));
            } else {
                addSimpleTextRow(inflater, parent, R.layout.calendar_card_extra_line,
                                 getString(R.string.message_cozi_today_more_appointment,
                                           addPlus? getString(R.string.message_cozi_today_plus) + " " : "",
                                           removeCount));
            }
        }
        // Uses min because childCount now includes the added more row, which must not count toward
        // the cap; the total therefore never exceeds MAXIMUM_CALENDAR_ITEMS.
        return removedItems + Math.min(maxCount, parent.getChildCount());
    }

    private void addNoAppointmentsMessage(LayoutInflater inflater, ViewGroup parent){
        // Called only after the counting in setUpCalendarCard, so this placeholder row never
        // counts toward the cap or the size that switches the data and empty views.
        if (parent.getChildCount() == 0) {
            addSimpleTextRow(inflater, parent, R.layout.calendar_card_extra_line,
                    getString(R.string.message_cozi_today_no_items));
        }
    }

    private void addSimpleTextRow(LayoutInflater inflater, ViewGroup parent, int layoutId, String text){
        View v = inflater.inflate(layoutId, null);
        TextView textView = (TextView) v.findViewById(R.id.text);
        textView.setText(text);
        textView.setSingleLine(true);
        textView.setHorizontalFadingEdgeEnabled(true);
        parent.addView(v);
    }

    /**
     * Fills a shopping or to-do card and returns the number of eligible items: not a header, not
     * completed, with non-empty text. That count can exceed the rows actually shown. A null list
     * hides the card and returns 0.
     */
    private <T extends ListItem> int setUpListCard(ListModel<T> list, int idOfListCard, int titleId,
                                                   int titleId2, int dataId, int iueId, int itemsToShow,
                                                   boolean isTodoList, int moreMessageResource) {
        LayoutInflater inflater = getLayoutInflater();

        boolean showCard = false;
        int itemShownCount = 0;

        if (list != null) {
            showCard = true;
            ViewGroup parent = (ViewGroup) findViewById(idOfListCard).findViewById(R.id.items);
            parent.removeAllViews();

            // The title is written to both the data view title and the empty-state title, so
            // whichever one becomes visible shows the list name.
            TextView textView = (TextView) findViewById(titleId);
            textView.setText(list.getTitle());

            textView = (TextView) findViewById(titleId2);
            textView.setText(list.getTitle());

            // walk the list from the top, or from the bottom when not isTodoList
            int size = list.getItems().size();
            // Shopping lists are walked from the last item back to the first; when size is 0 the
            // start equals the end (-1 for the reverse walk, 0 for the forward walk), so the loop
            // body never runs.
            int start = isTodoList ? 0 : size - 1;
            int end = isTodoList ? size : -1;
            int delta = isTodoList ? 1 : -1;

            ListItem extraItem = null;

            for (int ii = start; ii != end; ii += delta) {
                ListItem item = list.getItem(ii);
                if (!item.isHeader() && !item.isCompleted() && !StringUtils.isNullOrEmpty(item.getText())) {
                    if (itemShownCount < itemsToShow) {
                      addSimpleTextRow(inflater, parent, R.layout.list_card_line, item.getText());
                    } else if (itemShownCount == itemsToShow) {
                        // Keeps only the first item past the limit; it is used if it turns out to
                        // be the single extra item.
                        extraItem = item;
                    }
                    itemShownCount++;
                }
            }
            if (itemShownCount > itemsToShow){
                // Exactly one extra item is shown as a normal row, because a "more" row would take
                // the same space. With a limit of 5, six eligible items give six rows, while eight
                // give five rows plus a "plus 3 more" row.
                if (itemShownCount == (itemsToShow + 1) && extraItem != null){
                    addSimpleTextRow(inflater, parent, R.layout.list_card_line, extraItem.getText());
                } else {
                    addSimpleTextRow(inflater, parent, R.layout.calendar_card_extra_line,
                                     getString(moreMessageResource,
                                               getString(R.string.message_cozi_today_plus) + " ",
                                               itemShownCount - itemsToShow));
                }
            }
            // The data view and the empty-state view are exclusive: exactly one is visible, chosen
            // by whether any item was eligible.
            findViewById(dataId).setVisibility(itemShownCount == 0 ? View.GONE : View.VISIBLE);
            findViewById(iueId).setVisibility(itemShownCount == 0 ? View.VISIBLE : View.GONE);
        }
        findViewById(idOfListCard).setVisibility(showCard ? View.VISIBLE : View.GONE);
        return itemShownCount;
    }

    private void setUpShoppingCard() {
        makeCardDot(R.drawable.nav_shopping,
                    (ImageView) findViewById(R.id.shopping_card).findViewById(R.id.icon),
                    null);

        ShoppingList list = (ShoppingList) ListProvider.getShoppingListProvider(this).getDefaultList();
        int itemShownCount = setUpListCard(list, R.id.shopping_card, R.id.shopping_card_title,
                                           R.id.shopping_card_iue_title, R.id.cozi_today_shopping_data,
                                           R.id.cozi_today_shopping_iue, MAXIMUM_SHOPPING_LIST_ITEMS,
                                           false, R.string.message_cozi_today_more);

        // Hides the empty-state body when the list has items but none are eligible, for example
        // when every item is completed. An empty or missing list keeps it visible.
        if (itemShownCount == 0 && list != null && list.getItems().size() > 0) {
            findViewById(R.id.shopping_card_iue_body).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.shopping_card_iue_body).setVisibility(View.VISIBLE);
        }
    }

    private void setUpTodoCard() {
        ToDoList list = (ToDoList) ListProvider.getToDoListProvider(this).getDefaultList();

        Integer markerColor = null;

        // The to-do icon takes the owner's attendee colour only when an owner id is set and
        // matches a member that is not the all-members entry. Otherwise markerColor stays null and
        // makeCardDot uses the title bar colour.
        if (list != null) {
            Household household = HouseholdProvider.getInstance(this).getHousehold();
            String owner = list.getOwnerId();
            if (!StringUtils.isNullOrEmpty(owner)) {
                HouseholdMember member = household.getMember(owner);
                if (member != null && !member.isAllMember()) {
                    markerColor = ClientConfigurationProvider.getInstance(CoziToday.this).getAttendeeColor(member.getColorIndex());
                }
            }
        }

        makeCardDot(R.drawable.nav_to_do,
                    (ImageView) findViewById(R.id.todo_card).findViewById(R.id.icon),
                    markerColor);

        int itemShownCount = setUpListCard(list, R.id.todo_card, R.id.todo_card_title,
                                           R.id.todo_card_iue_title, R.id.cozi_today_todo_data,
                                           R.id.cozi_today_todo_iue, MAXIMUM_TODO_LIST_ITEMS, true,
                                           R.string.message_cozi_today_more_to_do);

        // only show add todo if the list is empty
        if (itemShownCount == 0 && list != null && list.getItems().size() == 0) {
            findViewById(R.id.todo_card_iue_body).setVisibility(View.GONE);
            findViewById(R.id.todo_card_iue_action).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.todo_card_iue_body).setVisibility(View.VISIBLE);
            findViewById(R.id.todo_card_iue_action).setVisibility(View.GONE);
        }
    }

    private void setUpCalendarCard() {
        makeCardDot(R.drawable.nav_calendar,
                    (ImageView) findViewById(R.id.calendar_card).findViewById(R.id.icon),
                    null);

        LayoutInflater inflater = getLayoutInflater();
        CalendarProvider provider = CalendarProvider.getInstance(this);
        View calendarCard = findViewById(R.id.calendar_card);

        Household household = HouseholdProvider.getInstance(this).getHousehold();
        Date todayDate = DateUtils.getUncachedToday();
        Day today = provider.getDay(todayDate, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API);
        Day tomorrow = provider.getDay(DateUtils.getDatePlusDays(todayDate,1),
                                       CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API);
        boolean showCard = false;

        // The card is shown only when both days have been loaded and tomorrow has an item list; in
        // any other case the whole calendar card is hidden.
        if (today != null && tomorrow != null && tomorrow.getCalendarItems() != null){
            showCard = true;

            // The now window starts at this instant and runs to getEndOfNowWindow, which never
            // passes midnight, so later and tomorrow never overlap it.
            Calendar now = Calendar.getInstance();
            Date nowStart = now.getTime();
            Date nowEnd = getEndOfNowWindow(now);

            ViewGroup parent = (ViewGroup) calendarCard.findViewById(R.id.now);
            parent.removeAllViews();

            parent = (ViewGroup) calendarCard.findViewById(R.id.later);
            parent.removeAllViews();

            parent = (ViewGroup) calendarCard.findViewById(R.id.tomorrow);
            parent.removeAllViews();

            // Today's items go to now when they overlap the window or are unfinished to-dos,
            // whatever their time. Items starting after the window go to later. Items that ended
            // before now fall through both tests and are not shown.
            if (today.getCalendarItems() != null) {
                for(CalendarItem item : today.getCalendarItems()){
                    if (DateUtils.dateRangeOverlaps(nowStart, nowEnd, item.getStartDateTime(), item.getEndDateTime()) ||
                         (item.isTodo() && !item.getTodoListItemDetails().mDetails.completed)) {
                        parent = (ViewGroup) calendarCard.findViewById(R.id.now);
                        parent.addView(createCalendarCardRow(household, item));
                    }
                    else if (item.getStartDateTime().after(nowEnd)){
                        parent = (ViewGroup) calendarCard.findViewById(R.id.later);
                        parent.addView(createCalendarCardRow(household, item));
                    }
                }
            }
            if (tomorrow.getCalendarItems() != null) {
                for (CalendarItem item : tomorrow.getCalendarItems()) {
                    // Tomorrow shows every item except completed to-dos.
                    if (!item.isTodo() || !item.getTodoListItemDetails().mDetails.completed) {
                        parent = (ViewGroup) calendarCard.findViewById(R.id.tomorrow);
                        parent.addView(createCalendarCardRow(household, item));
                    }
                }
            }

            // The three calls must run in display order, now then later then tomorrow, because
            // each one receives the rows already used and earlier sections get priority under the
            // shared cap.
            int size = 0;
            size = removeExtraItems(inflater, size, (ViewGroup) calendarCard.findViewById(R.id.now));
            size = removeExtraItems(inflater, size, (ViewGroup) calendarCard.findViewById(R.id.later));
            size = removeExtraItems(inflater, size, (ViewGroup) calendarCard.findViewById(R.id.tomorrow));

            // size counts only real appointment rows, so a day with no items shows the empty-state
            // view instead of the data view.
            findViewById(R.id.cozi_today_calendar_data).setVisibility(size == 0 ? View.GONE : View.VISIBLE);
            findViewById(R.id.cozi_today_calendar_iue).setVisibility(size == 0 ? View.VISIBLE : View.GONE);

            addNoAppointmentsMessage(inflater, (ViewGroup) calendarCard.findViewById(R.id.now));
            addNoAppointmentsMessage(inflater, (ViewGroup) calendarCard.findViewById(R.id.later));
            addNoAppointmentsMessage(inflater, (ViewGroup) calendarCard.findViewById(R.id.tomorrow));
        }
        findViewById(R.id.calendar_card).setVisibility(showCard ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the default to-do list with adding enabled; REORDER_TO_FRONT brings an existing
     * instance of that screen forward instead of stacking a new one. Without a default list it
     * falls back to the card's normal click.
     */
    public void onAddToDoItemClick(View view){
      ToDoList list = (ToDoList)ListProvider.getToDoListProvider(this).getDefaultList();
      if (list != null) {
              Intent intent = new Intent(this,ViewListItemsToDo.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("enableadd",  true);
            intent.putExtra("listId", list.getId());
            intent.putExtra("ExtraCreationContext", "Cozi Today") ;
            startActivity(intent);
      }
      else {
          onTodoCardClick(view);
      }

    }

    /**
     * Same flow as onAddToDoItemClick, for the default shopping list.
     */
    public void onAddShoppingItemClick(View view){
        ShoppingList list = (ShoppingList)ListProvider.getShoppingListProvider(this).getDefaultList();
        if (list != null) {
            Intent intent = new Intent(this,ViewListItemsShopping.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("enableadd",  true);
            intent.putExtra("listId", list.getId());
            intent.putExtra("ExtraCreationContext", "Cozi Today") ;
            startActivity(intent);
        }
        else {
            onShoppingCardClick(view);
        }

    }

    public void onAddApointmentClick(View view){
        onCalendarCardClick(view);
    }

    public void onCalendarCardClick(View view) {
        performCalendarClick("Cozi Today");
    }

    public void onShoppingCardClick(View view) {
        performShoppingClick("Cozi Today");
    }

    public void onTodoCardClick(View view) {
        performToDoClick("Cozi Today");
    }



    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // The data types this screen depends on, reported to the base activity through this
        // override; the refresh path in this class is dataUpdated, which rebuilds every card.
        return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.CALENDAR_DAY, ResourceState.CoziDataType.CALENDAR_ITEM,
                                                ResourceState.CoziDataType.SHOPPING_LIST, ResourceState.CoziDataType.SHOPPING_LIST_ITEM,
                                                ResourceState.CoziDataType.SHOPPING_LISTS_ORDER,
                                                ResourceState.CoziDataType.TODO_LIST, ResourceState.CoziDataType.TODO_LIST_ITEM,
                                                ResourceState.CoziDataType.TODO_LISTS_ORDER};
    }

    @Override
    public void checkForErrors() {
        // this activity does not check for errors
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // this activity does not check for errors
    }

    @Override
    public void dataUpdated() {
        // Rebuilds all cards from the providers instead of patching the one that changed.
        LogUtils.d(this, LOG_TAG, "dataUpdated");
        fillInData();
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.TODAY;
    }

    /**
     * Tints the icon white with SRC_ATOP, so only its opaque pixels take the colour, and places it
     * on an oval background sized to cozi_today_icon_size. The oval uses color when given, else
     * the client's title bar colour.
     */
    private void makeCardDot(int id, ImageView imageView, Integer color){
        Resources r = getResources();
        Drawable drawable = r.getDrawable(id);
        drawable.setColorFilter(r.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        imageView.setImageDrawable(drawable);

        ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(this);
        OvalShape myShape = new OvalShape();

        float dim = r.getDimension(R.dimen.cozi_today_icon_size);
        myShape.resize(dim, dim);

        ShapeDrawable sd = new ShapeDrawable(myShape);

        int myColor = (color != null) ? color.intValue() : clientConfigurationProvider.getTitleBarColor();
        sd.getPaint().setColor(myColor);

        imageView.setBackgroundDrawable(sd);
    }

    /**
     * Each advertising rotation starts a fresh fetch for the rotated view id. Overlapping tasks
     * are not cancelled, so the last one to finish decides which card is shown.
     */
    private class OnAdRotate implements AdvertisingThread.OnRotate {
        @Override
        public void onRotate(int viewId, boolean largeScreen) {

            new GetContentCard(viewId, largeScreen).execute();
        }
    }

    /**
     * Plain holder whose public fields are filled by Model.parseObject from the JSON text
     * extracted in doInBackground; any field can be null.
     */
    public static class FeaturedOfferDetails {
        public String image;
        public String bodyCopy;
        public String adTitle;
        public String adSponsored;
        public String imageclickUrl;
        public String textclickUrl;
        public String pixelUrl1;
        public String pixelUrl2;
        public String LogoClick;
        public String LogoImage;
        public String LogoPixel;
    }

    private class GetContentCard extends AsyncTask<Void, Void, FeaturedOfferDetails> {
        private int mViewId = 0;
        private boolean mIsLargeScreen;

        public GetContentCard(int viewId, boolean isLargeScreen) {
            mViewId = viewId;
            mIsLargeScreen = isLargeScreen;
        }

        private String assemblePathPart(String name, String value) {
            return name + "=" + value;
        }

        /**
         * Builds a slash-separated path of name=value parts from household, screen and device
         * data. The random part makes each request path differ, very likely even for identical
         * other parts.
         */
        private String constructContentCardUrl() {
            Household household = HouseholdProvider.getInstance(CoziToday.this).getHousehold();

            List<String> parts = new LinkedList<String>();

            // An empty first part gives the joined path a leading "/".
            parts.add("");

            parts.add("cozi");
            parts.add("hserver");
            parts.add(assemblePathPart("site", household.getAccountCobrand(CoziToday.this)));
            parts.add(assemblePathPart("area", getAdvertisingProductArea()));
            parts.add(assemblePathPart("deviceos", "android"));
            parts.add(assemblePathPart("cz_type", mIsLargeScreen ? "tablet" : "mobile"));
            parts.add(assemblePathPart("size", getString(R.string.cozi_today_sponsor_ad_size)));
            parts.add(assemblePathPart("viewid", String.valueOf(mViewId)));
            parts.add(assemblePathPart("random", String.valueOf(mRandom.nextInt())));

            // The advertising id and its type are added only when ad info has been loaded and the
            // user has not turned on limit ad tracking.
            if (AdvertisingThread.sAdInfo != null && AdvertisingThread.sAdInfo.isLimitAdTrackingEnabled() == false) {
              parts.add(assemblePathPart("udid", AdvertisingThread.sAdInfo.getId()));
              parts.add(assemblePathPart("udidtype", "3"));
            }

            parts.add(assemblePathPart("mid", household.getId()));

            return StringUtils.joinWithSeparator(parts, "/");
        }

        @Override
        protected FeaturedOfferDetails doInBackground(Void... params) {

            FeaturedOfferDetails details = null;

            try {
              String url = constructContentCardUrl();
              LogUtils.d(LOG_TAG, url);

                String result =
                        RestCaller.REST_CALLER.getAddToCoziDetails(CoziToday.this, url,
                                                                    "http://crtl.aimatch.com");
                LogUtils.d(LOG_TAG, result);

                // Line breaks are removed first because . in FEATURED_OFFER_PATTERN does not match
                // them, and a multi-line response would otherwise not match.
                result = result.replace("\n", "").replace("\r", "");
                result = result.replaceAll(FEATURED_OFFER_PATTERN, "$1");

                details = Model.parseObject(result, FeaturedOfferDetails.class);
            }
            catch (Exception e) {
                LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", e);
            }

            return details;
        }

        @Override
        protected void onPostExecute(FeaturedOfferDetails details) {

            if (details != null
                    && !StringUtils.isNullOrEmpty(details.adSponsored)
                    && details.adSponsored.equals("1")) {

                populateContentCard(R.id.sponsor_card, details, "Today Sponsor Click",
                                    "Today Sponsor Fill");
                populateContentCard(R.id.content_card, null, null, null);
            }
            else {
                populateContentCard(R.id.sponsor_card, null, null, null);
                populateContentCard(R.id.content_card, details, "Today Content Click",
                                    "Today Content Fill");
            }
        }
    }

    @Override
    protected AdvertisingThread.OnRotate getOnAdRotateHandler() {
        return new OnAdRotate();
    }

    @Override
    protected long getAdRotationInterval() {
        return 0;
    }

    @Override
    public String getAdvertisingProductArea() {
        return "today";
    }

    @Override
    protected void createAdvertisingThread() {
        // only start the advertising thread when no card was filled in the last 30 minutes
        if ((mLastCardFill + AD_FILL_BLACKOUT_PERIOD) < System.currentTimeMillis()) {
            super.createAdvertisingThread();
        }
    }

    @Override
    public int getActivityBackgroundColor(ClientConfigurationProvider clientConfigProvider) {
        return clientConfigProvider.getBackgroundColor();
    }
}
