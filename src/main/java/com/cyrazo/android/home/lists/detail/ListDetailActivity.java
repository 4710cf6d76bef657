/*
 * Shows and edits the items of one shopping or to-do list, chosen by the "listId" and data-type
 * extras of the launching intent. onCreate picks a ListProvider for the data type and passes it to
 * ListDetailRecyclerViewAdapter. That adapter then backs pull-to-refresh, drag and swipe gestures,
 * the add-item field and the menu actions for checking, deleting and emailing items. Shopping mode
 * depends on a feature check and a use count kept in preferences. While it is on, mInShoppingMode
 * is set, editing gestures and the add field are off, and the back key leaves the mode. When the
 * base activity reports an update for the matching list type, the adapter reloads, a snackbar
 * counts new items, and advertising keywords are rebuilt from the list's title and item texts.
 */
package com.cyrazo.android.home.lists.detail;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.home.lists.adapter.ItemTouchHelperCallback;
import com.cyrazo.android.home.lists.detail.util.RedAnimationDecoration;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.AppsFlyerUtils;
import com.cyrazo.android.util.extension.ListItemViewExtensionKt;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Recommends;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Screen for one list's items. mPageLayout, mAdvertisingThread and mWindowShadeEnabled used below
 * are inherited from CoziBaseActivity.
 */
public class ListDetailActivity extends CoziBaseActivity
{
    /**
     * Intent extra key whose value must be the exact name of a ResourceState.CoziDataType
     * constant; valueOf throws on an unknown name and on null.
     */
    public static final String  ARG_COZI_DATA_TYPE      = "cozi-data-type";
    public static final String LIST_EDIT_ACTION = "com.cyrazo.android.LIST_EDIT";
    private final int mColumnCount = 1;
    private ListDetailRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mSwipeContainer;
    private RecyclerView mRecyclerView;
    /**
     * Set by enterShoppingMode and cleared by exitShoppingMode; onBackPressed reads it to leave
     * shopping mode instead of handling back normally.
     */
    private boolean mInShoppingMode = false;
    private ResourceState.CoziDataType mCoziDataType;
    private ListProvider mListProvider;
    private static final boolean SWIPE_TO_DELETE_ENABLED = true;
    /**
     * Kept as a field so enterShoppingMode and exitShoppingMode can turn long-press drag and swipe
     * off and back on.
     */
    private ItemTouchHelperCallback         mItemTouchHelperCallback;
    /**
     * Number of shopping-mode uses offered through the trial dialog: stored counts 0, 1 and 2 show
     * the dialog, and count 3 goes straight to the upsell.
     */
    private static final int                MAX_SHOPPING_MODE_TRIALS    = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are required and are read before super.onCreate; a missing extras bundle or
        // data type makes onCreate throw.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String listId = extras.getString( "listId" );
        mCoziDataType = ResourceState.CoziDataType.valueOf(extras.getString(ARG_COZI_DATA_TYPE));

        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_up, R.layout.activity_list_items );
        setupActionBar(ActionBarManager.ActionBarType.UP);
        // Generic header until a list model is available; it is replaced by the list title further
        // down when the adapter already has one.
        setActionBarTitle(getString(R.string.header_lists), false );

        // A non-empty creation context logs the daily shopping event for shopping lists only. The
        // extra is then removed, so later getIntent calls in this instance no longer see it.
        String extraCreationContext = getIntent().getStringExtra("ExtraCreationContext");
        if ( !StringUtils.isNullOrEmpty( extraCreationContext ) )
        {
            if (Objects.equals(getAnalyticsBase(), "Shopping")) {
                AppsFlyerUtils.Companion.logEvent(this, "daily_shopping_view");
            }

            // Remove the creation context extra from the intent.
            Intent refreshedIntent = new Intent( getIntent() );
            refreshedIntent.removeExtra("ExtraCreationContext");
            setIntent(refreshedIntent);
        }

        // Pick the list provider for the data type
        switch (mCoziDataType)
        {
            case SHOPPING_LIST_ITEM:
                mListProvider = ListProvider.getShoppingListProvider( this );
                break;

            case TODO_LIST_ITEM:
                mListProvider = ListProvider.getToDoListProvider( this );
                break;
        }

        mSwipeContainer = findViewById( R.id.swiperefresh );
        mSwipeContainer.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The spinner started by this gesture is stopped in setReloading once reloading
                // turns false.
                mListProvider.refreshList();
            }
        } );

        mRecyclerView = mSwipeContainer.findViewById(R.id.list);

        Context context = mRecyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.addItemDecoration(new RedAnimationDecoration());

        // Stays null when ads are disabled, and the adapter then receives null recommendations.
        HashMap<String, Recommends.Recommendation> advertisingRecommendations = null;
        if (getAdsEnabled())
            advertisingRecommendations = ClientConfigurationProvider.getInstance(this).getAdvertisingRecommendations(getAdvertisingProductArea());
        mAdapter = new ListDetailRecyclerViewAdapter( mListProvider, listId, advertisingRecommendations );
        mAdapter.mRecyclerView = mRecyclerView;
        mRecyclerView.setAdapter(mAdapter);

        // Set the activity title from the list name
        if (mAdapter.getListModel() != null) {
            setActionBarTitle(mAdapter.getListModel().getTitle(), false );
        }

        // Swipe-to-delete is passed as enabled; shopping mode later turns swipe and drag off
        // through this callback.
        mItemTouchHelperCallback = new ItemTouchHelperCallback(this, mAdapter, false, SWIPE_TO_DELETE_ENABLED);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        EditText addItemEditText = findViewById(R.id.add_item);
        // Kindle Fire gets a GO action and other devices get DONE; the editor listener below
        // accepts both.
        if (ActivityUtils.isKindleFire()) {
            addItemEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else {
            addItemEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

         addItemEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for DONE and GO so no default editor handling runs, and false for
                // any other action. For example, "  milk " is trimmed to "milk", added at position
                // 0, scrolled into view and the field cleared. "   " trims to empty, so only focus
                // and the keyboard are dropped.
                boolean rc = false;
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)) {
                    String newItemText = v.getText().toString().trim();
                    if (!newItemText.isEmpty()) {
                        mAdapter.addItem(newItemText, 0);
                        mRecyclerView.scrollToPosition(0);
                        v.setText("");
                    }
                    else {
                        v.clearFocus();
                        // Hide the onscreen keyboard when the caller taps 'Done' with no data.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    rc = true;
                }
                return rc;
            }
        });
        // Consume Enter key-up events from the add-item field.
        addItemEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-up is consumed; Enter key-down and every other key still get the
                // field's normal handling.
                return (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP);
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so keywords follow the list content as it stands each time the
        // screen returns.
        recordAdvertisingKeywords();
    }

    //region [ Shopping Mode ]
    private void userTapShoppingMode() {
        // The stored use count is read up front but only matters in the trial branch.
        int nbTimes = PreferencesUtils.getInt(this, CoziPreferenceKey.SHOPPING_MODE_USE_COUNT, 0);
        // Full access enters directly; enterShoppingMode still increments the stored count.
        if (ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.ShoppingMode)) {
            this.enterShoppingMode();
        }
        else {
            // Trace: count 2 with the trial feature shown opens the third trial dialog; count 3,
            // or a hidden trial feature, opens the upsell.
            if ( (nbTimes < MAX_SHOPPING_MODE_TRIALS ) && ClientConfigurationProvider.getInstance(this).shouldShowFeature(ClientConfiguration.Feature.ShoppingModeTrial)) {
                showShoppingTrialDialog(nbTimes);
            }
            else {
                this.openShoppingModeUpsell();
            }
        }
    }

    /**
     * Count 0 shows a first-time dialog offering try-now or cancel. Count 1 and any higher count
     * show the second and third texts, each with upgrade and continue buttons. Continue enters
     * shopping mode, which raises the count again, so each trial use moves the user one step
     * toward the upsell.
     */
    private void showShoppingTrialDialog(int nbTimes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (nbTimes == 0) {
            builder.setTitle(R.string.dialog_shopping_trial_title_1);
            builder.setMessage(R.string.dialog_shopping_trial_text_1);

            builder.setPositiveButton(R.string.dialog_shopping_trial_try_now_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enterShoppingMode();
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        else {
            if (nbTimes == 1) {
                builder.setTitle(R.string.dialog_shopping_trial_title_2);
                builder.setMessage(R.string.dialog_shopping_trial_text_2);
            }
            else {
                builder.setTitle(R.string.dialog_shopping_trial_title_3);
                builder.setMessage(R.string.dialog_shopping_trial_text_3);
            }

            builder.setPositiveButton(R.string.dialog_shopping_trial_upgrade_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openShoppingModeUpsell();
                }
            });

            builder.setNegativeButton(R.string.dialog_shopping_trial_continue_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enterShoppingMode();
                }
            });

        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void enterShoppingMode() {
        // The persisted count goes up on every entry, whichever path led here.
        int nbTimes = PreferencesUtils.getInt(this, CoziPreferenceKey.SHOPPING_MODE_USE_COUNT, 0) + 1;
        PreferencesUtils.putInt(this, CoziPreferenceKey.SHOPPING_MODE_USE_COUNT, nbTimes);

        mInShoppingMode = true;
        // Drag and swipe are off and the add field is hidden, so items cannot be reordered, swiped
        // or added while shopping.
        mItemTouchHelperCallback.setIsLongPressDragEnabled(false);
        mItemTouchHelperCallback.setIsSwipeEnabled(false);
        findViewById(R.id.add_item).setVisibility(View.GONE);

        if (getAdsEnabled())
            mPageLayout.showAdvertising(false);

        hideActionBar();

        HouseholdMember selMember = AccountPersonProvider.getInstance(this).getOtherAdultOrMember(this);
        int color = AccountPersonProvider.getInstance(this).getColorForMember(selMember);
        // Uses the member's colour at alpha 25 of 255, about 10% opacity; for example, colour
        // 0xFF3366CC becomes argb(25, 0x33, 0x66, 0xCC) before it goes to the adapter.
        int shoppingModeEvenColor = Color.argb(25, Color.red(color), Color.green(color), Color.blue(color));

        mAdapter.enterShoppingMode(shoppingModeEvenColor);

        // The floating button is reused as the exit control: its icon is set to a clear (X) and it
        // is shown, and a tap calls exitShoppingMode.
        FloatingActionButton exitShoppingModeBtn = findViewById(R.id.fab_event_button);
        exitShoppingModeBtn.setImageDrawable(getResources().getDrawable( R.drawable.ic_clear_white_24dp));
        exitShoppingModeBtn.setVisibility(View.VISIBLE);
        exitShoppingModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitShoppingMode();
            }
        });
        // Keeps the display awake while shopping; exitShoppingMode clears this flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    }

    /**
     * Undoes each step of enterShoppingMode in turn but leaves the stored use count as it is.
     */
    private void exitShoppingMode() {
        mInShoppingMode = false;
        mItemTouchHelperCallback.setIsLongPressDragEnabled(true);
        mItemTouchHelperCallback.setIsSwipeEnabled(true);
        findViewById(R.id.add_item).setVisibility(View.VISIBLE);

        if (getAdsEnabled()){
            mPageLayout.showAdvertising( true );
        }

        showActionBar();
        mAdapter.exitShoppingMode();
        findViewById(R.id.fab_event_button).setVisibility(View.GONE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //endregion

    //region [ Actions ]
    private void checkUncheckAll(boolean check) {
        mAdapter.checkUncheckAll(check);
    }

    /**
     * Does nothing when the adapter has no model. The subject is "<short app name>: <title> list".
     * The body is the welcome text naming the list type, a blank line, the bold title, then one
     * line per item from getEmailText.
     */
    private void emailList()
    {
        ListModel<?> listModel = mAdapter.getListModel();
        if ( listModel != null )
        {
            Intent emailIntent = new Intent( Intent.ACTION_SEND );
            // Makes the launched email activity open as its own document in the recent-apps list.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            emailIntent.putExtra( Intent.EXTRA_SUBJECT, getResources().getString( R.string.app_name_short ) + ": " + listModel.getTitle() + " list" );
            emailIntent.setType( "message/rfc822" );

            SpannableStringBuilder message = new SpannableStringBuilder();

            // Stays empty for a model that is neither a shopping nor a to-do list, so the welcome
            // text gets an empty type.
            String listType = "";
            if (listModel instanceof ShoppingList)
                listType = getResources().getString( R.string.label_list_type_shopping );
            else if (listModel instanceof ToDoList)
                listType = getResources().getString( R.string.label_list_type_to_do );
            message.append(getResources().getString( R.string.email_list_welcome, listType ));
            message.append( "\n\n" );
            message.append( Html.fromHtml("<b>" + listModel.getTitle() + "</b>") );
            message.append( "\n" );

            for ( ListItem item : listModel.getItems() )
            {
                message.append( "\n" );
                message.append( ListItemViewExtensionKt.getEmailText( item, this) );
            }

            // Passes the builder's content as a CharSequence, which keeps the bold span; toString
            // would drop it.
            emailIntent.putExtra( Intent.EXTRA_TEXT, message.subSequence( 0, message.length() ) );

            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                CoziAlertDialog builder = new CoziAlertDialog(this);
                builder.setTitle(R.string.label_cannot_email_1);
                builder.setMessage(R.string.label_cannot_email_2);
                builder.show();
            }

        }
    }

    /**
     * Only the Delete button runs deleteChecked; Cancel just closes the dialog.
     */
    private void deletedCheckedWithConfirm()
    {
        // Ask the user for confirmation
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( R.string.label_confirm_delete );
        builder.setMessage( R.string.message_confirm_delete_list_items );
        builder.setPositiveButton( R.string.button_delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
                deleteChecked();
            }
        } );
        builder.setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
            }
        } );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteChecked()
    {
        // The adapter returns how many items it removed. With 0 no snackbar appears, with 1 the
        // singular text shows, and with 3 the plural text is formatted with 3.
        int count = mAdapter.deletedChecked();
        if ( count > 0 )
        {
            String message = getString( R.string.message_list_item_deleted );
            if ( count > 1 )
            {
                message = getString(R.string.message_list_items_deleted, count);
            }

            Snackbar.make( mSwipeContainer, message, Snackbar.LENGTH_LONG )
                    .setAction( "Action", null ).show();
        }
    }
    //endregion

    //region [ support methods ]
    private String getAnalyticsBase()
    {
        if ( ResourceState.CoziDataType.SHOPPING_LIST_ITEM == mCoziDataType )
        {
            return "Shopping";
        }
        else
        {
            return "To Do";
        }
    }

    private void addStringToKeywords( LinkedList<String> keywords, String string )
    {
        // Null and empty strings are dropped so they never become keywords.
        if ( !StringUtils.isNullOrEmpty( string ) )
        {
            keywords.add( string );
        }
    }

    /**
     * Does nothing without an advertising thread. Keywords are cleared first, so a null model
     * leaves them empty. The title comes first, then item texts in list order; for example, title
     * "Groceries" with items "milk", "" and "eggs" gives [Groceries, milk, eggs].
     */
    protected void recordAdvertisingKeywords()
    {
        if ( mAdvertisingThread != null )
        {
            mAdvertisingThread.clearKeywords();

            ListModel listModel = mAdapter.getListModel();
            if ( listModel != null )
            {
                List<? extends ListItem> listItems = listModel.getItems();
                LinkedList<String> keywords = new LinkedList<>();
                addStringToKeywords( keywords, listModel.getTitle() );
                for ( ListItem listItem : listItems )
                {
                    addStringToKeywords( keywords, listItem.getText() );
                }
                mAdvertisingThread.addKeywords( keywords, true );
            }
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        // In shopping mode, back only leaves the mode. Otherwise the adapter may consume it by
        // returning true, and only if it doesn't does the default back handling run.
        if ( mInShoppingMode ) {
            this.exitShoppingMode();
        }
        else if ( !mAdapter.onBackPressed() ) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // For shopping lists, add the shopping mode toggle button
        if (ResourceState.CoziDataType.SHOPPING_LIST_ITEM == mCoziDataType &&
                ClientConfigurationProvider.getInstance(this).shouldShowFeature(ClientConfiguration.Feature.ShoppingMode)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.shopping_mode_menu, menu);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_action_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // While the window shade is enabled, every item goes to the base handler and none of the
        // list actions below run.
        if (mWindowShadeEnabled) {
            return super.onOptionsItemSelected( item );
        }
        // Handle item selection
        switch ( item.getItemId() )
        {
            // Each handled action returns true so the selection is not passed on to the base
            // class.
            case R.id.action_shopping_mode:
                userTapShoppingMode();
                return true;

            case R.id.action_check_all:
                checkUncheckAll(true);
                return true;

            case R.id.action_uncheck_all:
                checkUncheckAll(false);
                return true;

            case R.id.action_delete_checked:
                deletedCheckedWithConfirm();
                return true;

            case R.id.action_email:
                emailList();
                return true;

            default:
                return super.onOptionsItemSelected( item );
        }
    }

    //region [ CoziBaseActivity ]
    @Override
    protected boolean useSponsorshipBar()
    {
        return true;
    }

    @Override
    public String getAdvertisingProductArea()
    {
        // Maps the item type to the ad product area used for the recommendations in onCreate;
        // other types give null.
        switch ( mCoziDataType )
        {
            case SHOPPING_LIST_ITEM:
                return "shopping";

            case TODO_LIST_ITEM:
                return "todo";
        }
        return null;
    }

    @Override
    protected void updateErrorDialogDismissed()
    {

    }

    @Override
    public void checkForErrors()
    {
    }

    @Override
    public void setReloading( boolean reloading )
    {
        super.setReloading( reloading );
        // Only the end of a reload stops the swipe spinner; passing true leaves it as it is.
        if ( !reloading )
        {
            mSwipeContainer.setRefreshing( false );
        }
    }
    //endregion

    //region [ CoziDataHelper ]
    @Override
    public ResourceState.CoziDataType[] getDataTypes()
    {
        // Subscribes to list-level types, not the item types held in mCoziDataType; dataUpdated
        // pairs them up.
        return new ResourceState.CoziDataType[]{
                ResourceState.CoziDataType.SHOPPING_LIST, ResourceState.CoziDataType.TODO_LIST
        };
    }

    @Override
    public void dataUpdated(ResourceState.CoziDataType coziDataType, Intent intent )
    {
        super.dataUpdated( coziDataType, intent );

        if ( ( ResourceState.CoziDataType.SHOPPING_LIST == coziDataType && ResourceState.CoziDataType.SHOPPING_LIST_ITEM == mCoziDataType ) ||
                ( ResourceState.CoziDataType.TODO_LIST == coziDataType && ResourceState.CoziDataType.TODO_LIST_ITEM == mCoziDataType ) )
        {
            // The adapter returns how many items are new since its last data; for example, 2 shows
            // the plural message formatted with 2, and 0 shows nothing.
            int newListItemCount = mAdapter.dataUpdated();
            if ( newListItemCount > 0 )
            {
                String message = getString( R.string.message_list_item_added );
                if ( newListItemCount > 1 )
                {
                    message = getString(R.string.message_list_items_added, newListItemCount );
                }

                Snackbar.make( mSwipeContainer, message, Snackbar.LENGTH_LONG )
                        .setAction( "Action", null ).show();
            }

            // Update advertising.
            recordAdvertisingKeywords();
        }
    }

    //endregion

}
