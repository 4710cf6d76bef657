/*
 * Lets the user pick which list a widget shows. onCreate reads the widget id and the list-type
 * string from the launching intent, inflates the layout, and loads the lists for that type
 * together with the saved or stored choice. It then applies the title-bar and button colors.
 * Tapping a row calls setListId, which redraws the chosen list at the top and all lists below,
 * with the choice in bold. buttonDone stores the choice through the matching ListProvider and
 * returns RESULT_OK with the widget id; any other exit leaves RESULT_CANCELED.
 */
package com.cyrazo.androidfree.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.widget.PredicateLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration screen for the list widget.
 */
public class ListWidgetConfigure extends Activity implements View.OnClickListener {

    /**
     * Bundle key that keeps the chosen list id across recreation; setupData reads it back.
     */
    private static final String KEY_SELECTED_LIST = "selectedList";

    /**
     * Stays -1 when the intent has no extras; when extras exist but lack the id, it becomes
     * INVALID_APPWIDGET_ID.
     */
    private int mAppWidgetId = -1;
	private String mListId;
    /**
     * Only a match with SHOPPING_LIST switches to shopping text and providers. Any other value,
     * null included, is handled as to-do.
     */
    private String mListType;
    private LinearLayout mOwnerWrapper;
    /**
     * Lists offered for selection, filled by setupData; null if the provider returns none.
     */
    private List<ListInfo> mLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so every exit other than buttonDone, the back key included, reports
        // cancellation to the widget host.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            mListType = extras.getString( "listType" );
        }
        // setupViews must run first, because it binds mOwnerWrapper and the layout that
        // setupData's call to setListId draws into.
        setupViews();
        setupData(savedInstanceState);
        updateConfirmState();
        setupCobrand();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString( KEY_SELECTED_LIST, mListId );
    }

    private void setupViews() {
        setContentView( R.layout.edit_selected_list );
        mOwnerWrapper = (LinearLayout) findViewById( R.id.owner_wrapper );
        // Any other type keeps the layout's default texts.
        if ( ResourceState.CoziDataType.SHOPPING_LIST.toString().equals( mListType ) ) {
	        TextView titleText = (TextView) findViewById( R.id.title_text );
	        if ( titleText != null ) {
	        	titleText.setText( R.string.header_shopping_widget_settings );
	        }
	        TextView labelText = (TextView) findViewById(R.id.label_choose_list);
	        if ( labelText != null ) {
	        	labelText.setText( R.string.label_choose_list_shopping );
	        }
        }
    }

    /**
     * Searches mLists linearly for mListId. Returns null when either is unset or the id is not
     * among the lists.
     */
    private ListInfo getListInfo() {
        if ((mLists == null) || (mListId == null)) {
            return null;
        }
        for (ListInfo list : mLists) {
            if (mListId.equals(list.getId())) {
                return list;
            }
        }
        return null;
    }

    public void setListId( String listId ) {
	    // A null id falls back to the first list, so a new widget starts with a selection; for
	    // example, lists [A, B] with a null id select A. With no lists, the id stays null.
	    mListId = (listId == null && mLists != null && !mLists.isEmpty()) ? mLists.get(0).getId() : listId;
        displayOwner();
    }

    @Override
    public void onClick( View v ) {
        // Each row button's tag holds its list id, set in addListDisplay.
        setListId( (String) v.getTag() );
    }


    private void displayOwner() {
        PredicateLayout dialogLayout = (PredicateLayout) findViewById(R.id.owner);
        // Both containers are emptied first, because addListDisplay only appends.
        dialogLayout.removeAllViews();
        mOwnerWrapper.removeAllViews();
        List<ListInfo> currentList = new ArrayList<ListInfo>();

        if (getListInfo() != null) {
            currentList.add(getListInfo());
        }

        // Top area shows just the selected list, with no click listener and no bold, since
        // selectedList is null here.
        addListDisplay( this, currentList, null,
                getResources().getColor(R.color.cozi_dark_gray_text_v2),
                dialogLayout, R.layout.member_large, null, false );

        // Bottom area shows every list, with separators, bold on the current id, and each row
        // clickable.
        addListDisplay( this, mLists, mListId,
                getResources().getColor(R.color.cozi_dark_gray_text_v2),
                mOwnerWrapper, R.layout.member_owner, this, true );

    }

    /**
     * Inflates layoutId once per list into root. When requested, a separator goes before each row,
     * including the first. The attendee dot is drawn only for lists with an owner id. When a
     * listener is given, each row's member_button gets the listener and the list id as its tag.
     */
    public static void addListDisplay( Activity activity, List<ListInfo> lists,
                                       String selectedList, int textColor, ViewGroup root,
                                       int layoutId, View.OnClickListener listener, boolean addSeparator ) {
        if ( lists != null ) {
            for ( ListInfo member : lists ) {
                if ( addSeparator ) {
                    activity.getLayoutInflater().inflate( R.layout.form_separator, root );
                }
                View layout = activity.getLayoutInflater().inflate( layoutId, root, false);

                FrameLayout frame = (FrameLayout) layout.findViewById(R.id.icon);
                if (member.getOwnerId() != null) {
                    ActivityUtils.setupMemberAttendeeDot(frame, activity, member.getColorIndex(activity));
                }

                TextView text = ((TextView) layout.findViewById(R.id.name));
                text.setText(member.getTitle());
                text.setTextColor(textColor);
                text.setTypeface( selectedList != null && selectedList.equals( member.getId() ) ? 
                	Typeface.DEFAULT_BOLD : Typeface.DEFAULT );
                root.addView(layout);

                if ( listener != null ) {
                    View button = layout.findViewById( R.id.member_button );
                    button.setOnClickListener( listener );
                    button.setTag( member.getId() );
                }
            }
        }
    }

    /**
     * Stores the chosen id under this widget id in the provider that matches mListType, then
     * returns the widget id as the configure result.
     */
    public void buttonDone(View v) {
        if ( ResourceState.CoziDataType.SHOPPING_LIST.toString().equals( mListType ) ) {
        	ListProvider.getShoppingListProvider(this).setWidgetListId( mAppWidgetId, mListId );
        } else {
        	ListProvider.getToDoListProvider(this).setWidgetListId( mAppWidgetId, mListId );
        }

        Intent resultValue = new Intent();
        resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public void buttonCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        buttonCancel( null );
    }

    /**
     * Colors the title bar from client configuration. When the gray accent is on, it also grays
     * the confirm and cancel buttons.
     */
    public void setupCobrand() {
		final ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider
				.getInstance(this);

        TextView titleText = (TextView) findViewById( R.id.title_text );
        if (titleText != null) {
            titleText.setBackgroundColor( clientConfigProvider.getTitleBarColor() );
            titleText.setTextColor( clientConfigProvider.getTitleBarTextColor() );
        }

    	if ( clientConfigProvider.useGrayAccentColor() ) {
            int[] buttonIds = {
                    R.id.confirm
                    ,
                    R.id.cancel
            };

            if (buttonIds != null) {
                for (int i = 0; i < buttonIds.length; i++) {
                    Button button = (Button) findViewById( buttonIds[i] );
                    ActivityUtils.makeButtonGray( button );
                }
            }
    	}
    }

    /**
     * A saved instance state takes precedence over the stored widget id, so recreation keeps a
     * choice not yet confirmed. The type string picks the provider for both reads, and setListId
     * resolves a null id.
     */
    private void setupData(Bundle savedInstanceState) {
        boolean isShopping = false;
        String listId;
        if ( ResourceState.CoziDataType.SHOPPING_LIST.toString().equals( mListType ) ) {
        	isShopping = true;
        }
        if ( savedInstanceState != null ) {
            listId = savedInstanceState.getString(KEY_SELECTED_LIST);
        } else if ( isShopping ) {
        	listId = ListProvider.getShoppingListProvider(this).getWidgetListId(mAppWidgetId);
        } else {
        	listId = ListProvider.getToDoListProvider(this).getWidgetListId(mAppWidgetId);
        }
        if ( isShopping ) {
        	mLists = ListProvider.getShoppingListProvider(this).getLists();
        } else {
        	mLists = ListProvider.getToDoListProvider(this).getLists();
        }
        if ( mLists == null ) {
        }
        
        setListId( listId );
    }

    /**
     * Enables confirm according to fieldChanged.
     */
    public void updateConfirmState() {
        View confirm = findViewById( R.id.confirm );
        if ( confirm != null ) {
	        confirm.setEnabled( fieldChanged() );
        }
    }

    /**
     * Returns true, so confirm is enabled whenever it exists.
     */
    private boolean fieldChanged() {
        return true;
    }
}
