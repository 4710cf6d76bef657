/*
 * Builds one list widget's RemoteViews and pushes them to the AppWidgetManager. With no
 * credentials or no provider info for the id, it shows a sign-in view. Otherwise it picks a list
 * in this order: the widget's saved list id, then the default list id, then the first list the
 * provider returns, which then becomes the default. The chosen list supplies the title, the header
 * color, the click intents and one row per uncompleted item. Subclasses must set mProvider and
 * mViewListClass before this updateAppWidget runs, because every step reads them.
 */
package com.cyrazo.androidfree.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.LogUtils;

import java.util.List;

/**
 * Generic over the list model T and its item type S, so one rendering path serves any
 * ListProvider; the per-item cast to S expects the provider's lists to hold S items.
 */
public abstract class ListAppWidgetProvider <T extends ListModel<S>, S extends ListItem> extends CoziAppWidgetProvider {
	private static final int CREATE_REQUEST_CODE = 1;
	
	private static final String LOG_TAG = "ListAppWidgetProvider";
	
    /**
     * Layout used when a list is shown; subclass constructors may replace it before any update.
     */
    int mLayout = R.layout.list_widget;
	
	/**
	 * Activity started by the list, container, create, footer and no-list clicks; assigned in
	 * subclass constructors.
	 */
	Class mViewListClass;
	/**
	 * Supplies the lists and the per-widget and default list ids; the subclass override of
	 * updateAppWidget assigns it just before calling this one.
	 */
	ListProvider<T, S> mProvider;
	
    /* (non-Javadoc)
     * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#updateAppWidget(android.content.Context, android.appwidget.AppWidgetManager, int)
     */
    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    	LogUtils.d(context, LOG_TAG, "updateAppWidget appWidgetId=" + appWidgetId);
    	RemoteViews views;
    	
		final ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider
				.getInstance(context);
		
		// Decides below whether the no-list button gets the gray background.
		boolean gray = clientConfigProvider.useGrayAccentColor();

		AppWidgetProviderInfo providerInfo = null;
		
        // Don't show if we're logged out or the widget info is missing
        if ( ActivityUtils.ACCOUNT_FACADE.getCredentials( context ) == null
        		|| (providerInfo = appWidgetManager.getAppWidgetInfo( appWidgetId )) == null ) {
        	
			// Because the provider-info lookup sits inside the condition, providerInfo is assigned
			// only when credentials exist. The sign-in view falls through to the final update
			// call.
			views = cobrandSignIn(context, clientConfigProvider);
        } else {
            String packageName = context.getPackageName();
            views = new RemoteViews(packageName, mLayout);
            // Empties the list_items container, so the rows added later in this pass are the only
            // rows shown.
            views.removeAllViews( R.id.list_items );

            cobrandLogos(context, views, useLargeCoziLogo(), useLargeCobrandLogo());
            cobrandIcons(clientConfigProvider, views, true);

            // create the intent for the settings button
            Intent settings = new Intent(context, ListWidgetConfigure.class);
            // The widget id is appended to the action, and the next lines copy the intent's URI
            // into its data. Both make each widget's settings intent unequal under
            // Intent.filterEquals, so PendingIntent.getActivity gives every widget its own
            // PendingIntent instead of reusing one that carries another widget's extras.
            settings.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
            		+ String.valueOf(appWidgetId) );
            settings.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
            // ListWidgetConfigure compares this string with SHOPPING_LIST to choose its provider
            // and labels.
            settings.putExtra( "listType", mProvider.getListType().toString() );
            settings.setData(Uri.parse(settings.toUri(Intent.URI_INTENT_SCHEME)));
            views.setOnClickPendingIntent(R.id.settings, PendingIntent.getActivity(context, 0, settings, 0));

            // find the list for the app widget id
            String listId = mProvider.getWidgetListId(appWidgetId);
            T list = null;
            List<ListInfo> lists = null;

            // A widget with no list of its own falls back to the shared default id.
            if ( listId == null ) {
            	listId = mProvider.getDefaultListId();
            }
            if ( listId != null ) {
            	// look for specific list id
            	list = mProvider.getList(listId);
            }
            // Reached when no id was stored or the id no longer loads. Example: with no ids saved
            // and lists [A, B], A is loaded, the widget's own id is cleared and A becomes the
            // default, so later updates reach it through getDefaultListId.
            if ( list == null ) {
            	// get all lists
            	lists = mProvider.getLists();
            	if ( lists != null && lists.size() > 0 ) {
        			// lookup the first list
        			list = mProvider.getList( lists.get(0).getId() );
        			if ( list != null ) {
        				// found a list, set it to defaults
                    	mProvider.setWidgetListId(appWidgetId, null);
            			mProvider.setDefaultListId(list.getId());
        			}
            	}
            }
            
            // An empty list set shows the no-list layout. A null lists result, or a first list
            // that getList cannot load, keeps the main layout and shows loading text.
            if ( list == null ) {
            	// if the user has 0 lists, then show IUE screen
            	if ( lists != null && lists.size() == 0 ) {
            		// list is still null, show no list screen
                    views = new RemoteViews(packageName, R.layout.list_widget_iue);
                    
                    cobrandLogos(context, views, useLargeCoziLogo(), useLargeCobrandLogo());
                    doCobrand(context, clientConfigProvider, views, R.id.title);
            		// The gray background is applied only on API level 8 and above.
            		if ( gray && Build.VERSION.SDK_INT > 7) {
                        views.setInt(R.id.no_list_button, "setBackgroundResource",
                        		R.drawable.cozi_btn_gray);
            		}
            		// modify the button text if the type is todo
                    if ( ResourceState.CoziDataType.TODO_LIST.equals(mProvider.getListType()) ) {
                		views.setTextViewText( R.id.no_list_button, context.getString(R.string.button_no_list_to_do) );
                    }
                    
                    // add the button
                    Intent intentViewNoList = new Intent(context, mViewListClass);
                    // Unlike the list intents below, this intent carries no listId, only the
                    // widget id and the creation context.
                    intentViewNoList.putExtra("ExtraWidgetId", appWidgetId );
                    intentViewNoList.putExtra("ExtraCreationContext", "Widget");

                    views.setOnClickPendingIntent(R.id.no_list_button,
                    		PendingIntent.getActivity(context, 0, intentViewNoList, 0));
            		
                    appWidgetManager.updateAppWidget(appWidgetId, views);
            	} else {
            		// no list available yet
            		// show the loading text
                    views.setCharSequence( R.id.title, "setText", 
                    		context.getText(R.string.message_loading) );
                    appWidgetManager.updateAppWidget(appWidgetId, views);
            	}
            	// Both branches have already pushed their views, so the shared update at the end
            	// is skipped.
            	return;
            }

            // get the list items for the default list
            // create the intent for the view_more_items button
            Intent intentView = new Intent(context, mViewListClass);
            // The action carries the widget id so each widget gets its own PendingIntent;
            // FLAG_UPDATE_CURRENT then refreshes listId on it at each update.
            intentView.setAction("com.cyrazo.androidfree.LIST_EDIT"
            		+ String.valueOf(appWidgetId) );
            intentView.putExtra("listId", list.getId());
            intentView.putExtra("ExtraWidgetId", appWidgetId );
            intentView.putExtra("ExtraCreationContext", "Widget");

            // The same intent and request code back both the item area and the whole container, so
            // either click opens the same list.
            views.setOnClickPendingIntent(R.id.list_items, PendingIntent.getActivity(context, 0, intentView,
            		PendingIntent.FLAG_UPDATE_CURRENT));

            views.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getActivity(context, 0, intentView,
            		PendingIntent.FLAG_UPDATE_CURRENT));
            
            // Request code 1 and a separate action keep this add intent apart from the view
            // intent. The empty-list footer below reuses both, so it opens the same add screen.
            Intent intentCreate = new Intent(context, mViewListClass);
            intentCreate.setAction("com.cyrazo.androidfree.ENABLE_ADD"
            		+ String.valueOf(appWidgetId) );
            intentCreate.putExtra("enableadd", true);
            intentCreate.putExtra("listId", list.getId());
            intentCreate.putExtra("ExtraWidgetId", appWidgetId );
            intentCreate.putExtra("ExtraCreationContext", "Widget");

            views.setOnClickPendingIntent(R.id.create, 
            		PendingIntent.getActivity(context, 1, intentCreate, PendingIntent.FLAG_UPDATE_CURRENT));

            views.setCharSequence( R.id.title, "setText", list.getTitle() );

            // Set the background based on the color index
            if (list instanceof ToDoList) {
            	// ToDo's need the background color from the color assigned
            	int color =((ToDoList) list).getColor(context, false);
            	// The title's background color is set only on API level 8 and above.
            	if ( Build.VERSION.SDK_INT > 7 ) {
            		views.setInt(R.id.title, "setBackgroundColor", color );
            	}
            } else {
            	// (re)do branding for Shopping in case we're cobranded
            	doCobrand(context, clientConfigProvider, views, R.id.title);
            }
            
            // Inflate the list items and add them to the layout
            List<Model> items = list.getItems();
            
            // For an empty list the footer becomes an add-item link; otherwise the footer opens
            // the full list.
            if (items.size() == 0) {
                views.setTextViewText(R.id.view_more_items, context.getText(R.string.add_new_item));
                views.setOnClickPendingIntent(R.id.view_more_items_footer, 
                		PendingIntent.getActivity(context, 1, intentCreate, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                views.setTextViewText(R.id.view_more_items, context.getText(R.string.view_more_items));
                views.setOnClickPendingIntent(R.id.view_more_items_footer, 
                		PendingIntent.getActivity(context, 0, intentView, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // Rows are added in item order and completed items are skipped. A header item shows
            // its text in the header view and hides the checkbox.
            for(int ii = 0; ii < items.size(); ii++) {
                S listItem = (S)items.get(ii);
                if(!listItem.isCompleted()) {
                    RemoteViews row = new RemoteViews(packageName, R.layout.widget_list_row);
                    
                    if (listItem.isHeader()) {
                        row.setTextViewText(R.id.textview_header, listItem.getText());
                        row.setViewVisibility(R.id.checkbox, View.GONE);
                    } else {
                        SpannableString textToSet = new SpannableString(listItem.getText());
                        if (listItem.isCompleted()) {
                            row.setImageViewResource(R.id.checkbox, R.drawable.check_on);
                            textToSet.setSpan(new StrikethroughSpan(), 0, textToSet.length(), 0);
                            row.setTextColor(R.id.textview, context.getResources().getColor( android.R.color.darker_gray ));
                        }
                        row.setTextViewText(R.id.textview, textToSet);
                    }
                    
                    views.addView(R.id.list_items, row);
                }
            }
        }
        // Pushes either the sign-in view or the filled list view.
        appWidgetManager.updateAppWidget(appWidgetId, views);        
    }
}
