/*
 * Static helpers shared by the app's activities. They build and wire views: member rows with
 * colored dots or birthday icons, the subscription row, highlight backgrounds and link spans. They
 * also format durations and reminder text, build the calendar-item delete dialog and gate screens
 * on stored credentials. Most helpers take the calling Activity and read household, subscription,
 * phone-setting and client-configuration data from provider singletons obtained with getInstance.
 * The delete dialog gives each button its own DeleteDialogListener, which deletes through
 * CalendarProvider, optionally sends a change message, calls back the caller's
 * DeleteConfirmationListener and dismisses the dialog. Authentication checks all go through the
 * one shared ACCOUNT_FACADE, and the sign-up co-brand is resolved once and then remembered in
 * shared preferences.
 */
package com.cyrazo.androidfree.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.Authenticate;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.activity.CoziWebView;
import com.cyrazo.androidfree.activity.DualUpsell;
import com.cyrazo.androidfree.activity.LoadingActivity;
import com.cyrazo.androidfree.activity.SettingsMain;
import com.cyrazo.androidfree.activity.SignUp;
import com.cyrazo.androidfree.activity.UpsellWebView;
import com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider;
import com.cyrazo.androidfree.data.AccountFacade;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.CalendarProvider.SelectedCalendarAPI;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.PhoneSettingsProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.FamilyMessage;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.model.PhoneSettings;
import com.cyrazo.androidfree.model.Subscription;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.newmodel.AccountPhoneNumber;
import com.cyrazo.androidfree.newmodel.CalendarBatchUpdateDetails;
import com.cyrazo.androidfree.newmodel.CalendarBatchUpdateDetails.Extent;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.ClientConfiguration.Feature;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreferenceFile;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.CoziAlertDialog.AlertButtonHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Class to encapsulate lots of the common operations that must
 * be done by many different Activities.
 */
public class ActivityUtils {
	
	/**
	 * Equals the platform API level for KitKat, usable in comparisons with Build.VERSION.SDK_INT.
	 */
	public static final int BUILD_VERSION_CODE_KITKAT = 19;
	
	/** Used for storing position value in Bundles.*/
	public static final String POSITION_KEY = "position";
	
	/** Used for storing list type (Task or Shopping) value in Bundles.*/
	public static final String LIST_TYPE_KEY = "listType";
	
	/** Used for storing item id value in Bundles.*/
	public static final String ITEM_ID_KEY = "itemId";
	
	/** Used for storing isNew boolean value in Bundles.*/
	public static final String IS_NEW_KEY = "isNew";
	
	/** Used for storing list id value in Bundles.*/
	public static final String LIST_ID_KEY = "listId";
	
	/**
	 * Appended after every number and every unit word in getDurationDisplay, so a non-empty result
	 * always ends with a space.
	 */
	private static final String SPACE = " ";
	/**
	 * Upper bound on the trimmed length in validPostalCode; 10 characters still admits a form such
	 * as 98101-1234.
	 */
	private static final int MAX_POSTAL_CODE_LENGTH=10;
	/**
	 * geo URI with the 0,0 placeholder location and a q query; addMapListener appends the
	 * URL-encoded address so a maps app searches for it.
	 */
	private static final String MAPS_URI_APP = "geo:0,0?q=";
	/**
	 * Fallback prefix, used only when no app handles the geo URI; the same encoded address is
	 * appended and opened as a web page.
	 */
	private static final String MAPS_URI_WEB = "http://maps.google.com/?q=";
	/**
	 * Matches any string that contains at least one character other than a hyphen, a digit, an
	 * ASCII letter or a space, so a match means the postal code is rejected.
	 */
	private static final String POSTAL_CODE_VALIDATION = ".*[^\\-0-9a-zA-Z ].*";
	
	/** Directly tie the account facade to the ActivityUtils class.*/
	public static AccountFacade ACCOUNT_FACADE = new AccountFacade();

	/** Convenience method to update all installed instances of the Cozi widget.*/
	public static void notifyWidgets (Context activity) {
		// Walks every widget provider installed on the device, not only this app's, and broadcasts
		// an update only to those whose class is a CoziAppWidgetProvider subtype.
		AppWidgetManager widgetManager =
				AppWidgetManager.getInstance(activity);
		List<AppWidgetProviderInfo> installedWidgetList =
				widgetManager.getInstalledProviders();
		Iterator<AppWidgetProviderInfo> i = installedWidgetList.iterator();
		while (i.hasNext()) {
			AppWidgetProviderInfo info = i.next();
			try {
				// Class.forName loads the provider class through this app's class loader. Classes
				// from other apps cannot be found there and end in the ignored
				// ClassNotFoundException, which lets the loop continue.
				if (CoziAppWidgetProvider.class.isAssignableFrom(
						Class.forName(info.provider.getClassName()))) {
					// An explicit intent aimed at the provider class that carries every widget id
					// the provider currently has, so all of its instances refresh in one
					// broadcast.
					Intent intent = new Intent();
					intent.setClass(activity,
							Class.forName(info.provider.getClassName()));
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
							widgetManager.getAppWidgetIds(info.provider));
					activity.sendBroadcast(intent);
				}

			} catch (ClassNotFoundException e) {
			}
		}
	}

	/** Element of the interface to use for handling delete confirmations.*/
	public interface DeleteConfirmationListener {
		/** What the interface should do when the user confirms the deletion. */
		void deleteConfirmed ();
	};
	
	/*
	 * Don't allow a default constructor.
	 */
	private ActivityUtils () {
		// Don't allow construction.
	}
	
	/**
	 * Sets up the subscription information row: fills in the status label and value,
	 * and wires the row to show either the subscription details or the upsell.
	 *
	 * @param activity
	 * @param buttonRowId
	 * @param productTextId
	 * @param typefaceTextId
	 * @param typefaceValue
	 * @param analyticsEvent The analytics event to associate with the "Cozi Gold Content" button.
	 * @return Whether the sub block was set up (is being displayed)
	 */
	public static boolean setupSubscriptionInformationBlock (final CoziBaseActivity activity, 
							int buttonRowId, 
							int productTextId, 
							int typefaceTextId, 
							String typefaceValue,
							final String analyticsEvent) {

		// Both values are read once, at setup. The click listeners below capture what was true
		// then; only the upsell offering is fetched again on each click.
		Subscription sub = SubscriptionProvider.getInstance(activity).getGoldSubscription();
		Household household = HouseholdProvider.getInstance(activity).getHousehold();
		
		boolean isShown = true;
		// The row is hidden only when there is no active subscription and the household is not
		// flagged for upsell. An active subscription always shows it, and so does an upsell
		// household without one.
		if (sub == null || !sub.isActive()) {
			if (!household.isUpsell()) {
				activity.findViewById(buttonRowId).setVisibility(View.GONE);
				isShown = false;
			}
		}
		
		if (isShown) {
			
			// Prepare the view params
			
			// "Premium Subscription" or "Main Subscription Type" label
			if (productTextId != 0) {
				// An id of 0 means the caller's layout has no such label, so the lookup is
				// skipped; typefaceTextId follows the same rule below.
				TextView subscriptionStatusLabel = (TextView)activity.findViewById(productTextId);
				subscriptionStatusLabel.setText(
						activity.getString(R.string.label_gold_status));
			}
				
			// The actual subscription type string
			if (typefaceTextId != 0) {
				TextView subscriptionStatusValue = (TextView)activity.findViewById(typefaceTextId);
				subscriptionStatusValue.setText(typefaceValue);
			}
				
			// The same test as the hiding check, inverted. The active branch links to subscription
			// information and the other branch links to the upsell.
			if (sub != null && sub.isActive()) {
				
				// We have an active Gold subscription 
				
				final String subInfoUrl = sub.getInformationUrl(); 
				final String prodNameShort = activity.getString(R.string.label_cozi_gold);
				// The header resource is a format string that takes the short product name as its
				// argument.
				final String subInfoTitle = 
						activity.getString(
								R.string.header_about_subscription, 
								prodNameShort);
				
				activity.findViewById(buttonRowId).setOnClickListener(
					new OnClickListener() {
						
						public void onClick(View v) {
							// Drawers are closed first, so they do not stay open over the web view
							// or dialog that follows.
							activity.closeDrawers();
							// Analytics fire only when the caller passed a non-empty event name;
							// null skips tracking.
							if(!StringUtils.isNullOrEmpty(analyticsEvent)) {
								AnalyticsUtils.trackEvent(activity, analyticsEvent);
							}
							
							// In App Cozi Gold URL or no content avail message.
							if (subInfoUrl != null) { 
								// With an information URL, the page opens in CoziWebView under the
								// header title, and the trailing nulls pass no extras or classes.
								CoziWebView.showWebView(
									activity, 
									subInfoUrl,
									subInfoTitle, 
									null, 
									null, 
									null, 
									null); //No CallingActivityClass in this case
							} else {
								// Without a URL, the activity's managed dialog with id 112 is
								// shown, so the activity's dialog creation has to handle that id.
								activity.showDialog(112);
							} 
						}
					});
			} else {
				
				// Active subscription does not exist - click brings up 
				// Cozi Gold upsell in a web view.
				
				final String upsellTitle = activity.getString(R.string.label_get_cozi_gold);
				
				activity.findViewById(buttonRowId).setOnClickListener(
					new OnClickListener() {
						
						public void onClick(View v) {
							activity.closeDrawers();
							// Show the web view dialog if available...
							SubscriptionOffering offering = 
									SubscriptionProvider.getInstance(activity).getSubscriptionOffering();
							// A missing offering makes the click do nothing: no analytics, no web
							// view and no alert.
							if (offering != null) {
								String creationContext;
								// The creation context records where the upsell was opened:
								// "Settings" when the activity is SettingsMain and "Nav" for any
								// other screen.
								if(activity instanceof SettingsMain) {
									creationContext = "Settings";
								} else {
									creationContext = "Nav";
								}
								AnalyticsUtils.trackEventWithCreationContext(activity, "Premium Ad-Free Upsell View", creationContext, null);
								// Connectivity is checked only after the view event is tracked, so
								// taps made while offline are counted as views too.
								if (CoziIOUtils.isConnected(activity)) {
									// Add creationContext as extra analytics context for web view to pick up
									HashMap<String, String> extras = new HashMap<String, String>();
									extras.put("extraAnalyticsContext", creationContext);
									// UpsellWebView is passed as the follow-up class only when the
									// offering lists products; an empty product list passes null.
									CoziWebView.showWebView(
										activity, 
										offering.getOfferingUrl(), 
										upsellTitle, 
										extras, 
										offering.getProducts().isEmpty()?null: UpsellWebView.class,
										null, // No calling class in this case
										null); 
								} else { 
									// Offline, a plain alert built from the two offline strings is
									// shown and no web view opens.
									CoziAlertDialog dialog = new CoziAlertDialog(activity);
									dialog.setTitle(activity.getString(R.string.label_offline_1));
									dialog.setMessage(activity.getString(R.string.label_offline_2));
									dialog.show();
								}
							}
						}
					});
			}
			// Made visible at the end because an earlier call may have set the row to GONE. By
			// this point its click listener is already attached.
			activity.findViewById(buttonRowId).setVisibility(View.VISIBLE);
		}
		// True exactly when the row was not hidden by the check above.
		return isShown;
	}
	
	/**
	 * Helper function to add a list of HouseholdMembers to the screen 
	 * using a particular format.	Mainly used by the Compose form for 
	 * now, but should be good anywhere we need to do this.
	 * 
	 * @param activity The Activity instance
	 * @param householdMembers The list of HouseholdMembers to show
	 * @param selectedMember The ID of the currently selected HouseholdMember
	 * @param fontColor The font color for the name of the HouseholdMember
	 * @param rootView The root LinearLayout view for the group of HouseholdMembers
	 * @param rowLayout The layout to use for each set of elements in the group
	 * @param onClickListener The click listener to handle actions with
	 * @param hideNames Whether or not the member name Views should be hidden
	 * @param showRadioButtons Whether or not the member radio buttons should be shown
	 */
	public static void addPeopleDisplay (Activity activity, List<HouseholdMember> householdMembers, 
													String selectedMember, int fontColor, 
													ViewGroup rootView, int rowLayout, 
													final OnClickListener onClickListener, 
													boolean addSeparator, IconType iconType, 
													boolean hideNames, boolean showRadioButtons) {
		
		// A null member list adds nothing. An empty list also adds nothing, separators included.
		if (householdMembers != null) {
			for (HouseholdMember member : householdMembers) {
				LayoutInflater inflater = activity.getLayoutInflater();

				// Inflating with rootView as the parent attaches the separator at once, so every
				// member row, including the first, is preceded by a separator.
				if (addSeparator) {
					inflater.inflate(R.layout.form_separator, rootView);
				}

				// Inflated against rootView to get matching layout params but not attached yet;
				// the row is filled in first and added further down.
				View iconLayout = inflater.inflate(rowLayout, rootView, false);

				FrameLayout icon = (FrameLayout)iconLayout.findViewById(R.id.icon);
				// Any other iconType, null included, leaves the icon frame untouched.
				if (iconType == IconType.ATTENDEE) {
					setupMemberAttendeeDot(icon, activity, member.getColorIndex());
				} else if (iconType == IconType.BIRTHDAY) {
					setupMemberBirthdayIcon(icon, activity, member.getColorIndex());
				}
				String memberId = member.getId();

				// A null selectedMember means nothing is selected; otherwise the match is by exact
				// id string.
				boolean isSelected = selectedMember != null && selectedMember.equals(memberId);

				// Name
				TextView memberNameView = (TextView)iconLayout.findViewById(R.id.name);
				// The adults list is fetched again for each member, and list membership decides
				// which accessibility description the name gets.
				List<HouseholdMember> adults = HouseholdProvider.getInstance(activity).getHousehold().getAdults();
				// Layouts without a name view or radio view are accepted; each optional view is
				// configured only if it is found.
				if (memberNameView != null) {
					if (!hideNames) {
						memberNameView.setText(member.getName());
						memberNameView.setTextColor(fontColor);
						// The selected member's name is drawn bold and every other name plain.
						memberNameView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
						memberNameView.setVisibility(View.VISIBLE);
						if (adults.contains(member)) {
							memberNameView.setContentDescription(activity.getString(R.string.cdesc_household_adult_member));
						} else {
							memberNameView.setContentDescription(activity.getString(R.string.cdesc_household_other_member));
						}
					} else {
						memberNameView.setVisibility(View.GONE);
					}
				}

				// Radio Button
				RadioButton memberRadioButton = (RadioButton)iconLayout.findViewById(R.id.radio);
				if (memberRadioButton != null) {
					if (showRadioButtons) {
						ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(activity);
						// With the gray accent configuration the radio button switches to the gray
						// checkbox drawable; otherwise the layout's drawable stays.
						if (ccp.useGrayAccentColor()) {
							// Set gray checked/unchecked button drawable...
							memberRadioButton.setButtonDrawable(R.drawable.list_checkbox_gray);
						}
						// The checked state mirrors isSelected, so when ids are unique at most one
						// row is checked.
						memberRadioButton.setChecked(isSelected);
						memberRadioButton.setVisibility(View.VISIBLE);
					} else {
						memberRadioButton.setVisibility(View.GONE);
					}
				}

				// Add to the display
				rootView.addView(iconLayout);
				
				// We need to update a tag for each member and add a listener for all if listener not null...
				if (onClickListener != null) {
					// The member id is stored as the tag of the member_button view, so one shared
					// listener can read getTag() to tell which member was tapped. This view must
					// exist in rowLayout whenever a listener is given.
					View buttonRow = iconLayout.findViewById(R.id.member_button);
					buttonRow.setOnClickListener(onClickListener);
					buttonRow.setTag(memberId);
				}
			}

		}
	}
	
	/**
	 * Helper function to add a list of HouseholdMembers to the screen 
	 * using a particular format.	Mainly used by the Compose form for 
	 * now, but should be good anywhere we need to do this.
	 * 
	 * @param activity The Activity instance
	 * @param householdMembers The list of HouseholdMembers to show
	 * @param selectedMember The ID of the currently selected HouseholdMember
	 * @param fontColor The font color for the name of the HouseholdMember
	 * @param rootView The root LinearLayout view for the group of HouseholdMembers
	 * @param rowLayout The layout to use for each set of elements in the group
	 * @param onClickListener The click listener to handle actions with
	 */
	public static void addAttendeeDisplay (Activity activity, List<HouseholdMember> householdMembers, 
													String selectedMember, int fontColor, 
													ViewGroup rootView, int rowLayout, 
													final OnClickListener onClickListener, boolean addSeparator) {

		// Fixes the icon to attendee dots, with names shown and radio buttons hidden; selection
		// only makes one name bold.
		addPeopleDisplay(activity, householdMembers, selectedMember, fontColor, rootView, rowLayout, onClickListener, addSeparator, IconType.ATTENDEE, false, false);
		
	}
	
	/**
	 * Helper function to add a list of HouseholdMembers to the screen using the 
	 * standard Member item format.	Mainly used by the Home screen layout, but 
	 * should be good anywhere we need to do this.
	 * 
	 * @param activity The Activity instance
	 * @param householdMembers The list of HouseholdMembers to show
	 * @param fontColor The font color for the name of the HouseholdMember
	 * @param rootView The root LinearLayout view for the group of HouseholdMembers
	 * @param onClickListener The click listener to handle actions with
	 */
	public static void addAttendeeDisplay (Activity activity, List<HouseholdMember> householdMembers, 
											int fontColor, ViewGroup rootView, int rowLayout, final OnClickListener onClickListener) {
											
		// Same as the overload above, with nothing selected and no separators.
		addPeopleDisplay(activity, householdMembers, null, fontColor, rootView, rowLayout, onClickListener, false, IconType.ATTENDEE, false, false);

	}
	
	/**
	 * Helper function to add a list of HouseholdMembers to the screen using the 
	 * standard Member item format.	Mainly used by the Home screen layout, but 
	 * should be good anywhere we need to do this.
	 * 
	 * @param activity The Activity instance
	 * @param householdMembers The list of HouseholdMembers to show
	 * @param fontColor The font color for the name of the HouseholdMember
	 * @param rootView The root LinearLayout view for the group of HouseholdMembers
	 */
	public static void addAttendeeDisplay (Activity activity, List<HouseholdMember> householdMembers, 
											int fontColor, ViewGroup rootView) {
		
		// Uses the standard member row layout and attaches no click listener.
		addAttendeeDisplay(activity, householdMembers, fontColor, rootView, R.layout.member, null);

	}
	
	/**
	 * Helper function to add a list of HouseholdMembers to the screen
	 * using the large attendee item format with the names hidden.
	 * 
	 * @param activity The Activity instance
	 * @param householdMembers The list of HouseholdMembers to show
	 * @param fontColor The font color for the name of the HouseholdMember
	 * @param rootView The root LinearLayout view for the group of HouseholdMembers
	 */
	public static void addBirthdayAttendeeDisplay (Activity activity, List<HouseholdMember> householdMembers, 
										int fontColor, ViewGroup rootView) {

		// Large rows with attendee dots and names hidden, with no selection, listener or
		// separators.
		addPeopleDisplay(activity, householdMembers, null, fontColor, rootView,
				R.layout.member_large, null, false, IconType.ATTENDEE, true, false);
	}
	
	/**
	 * Helper function to add a list of Birthday HouseholdMembers to the screen 
	 * using a particular format.	Mainly used by the Compose form for 
	 * now, but should be good anywhere we need to do this.
	 * 
	 * @param activity The Activity instance
	 * @param householdMembers The list of HouseholdMembers to show
	 * @param selectedMember The ID of the currently selected HouseholdMember
	 * @param fontColor The font color for the name of the HouseholdMember
	 * @param rootView The root LinearLayout view for the group of HouseholdMembers
	 * @param rowLayout The layout to use for each set of elements in the group
	 * @param onClickListener The click listener to handle actions with
	 */
	public static void addBirthdayDisplay (Activity activity, List<HouseholdMember> householdMembers, 
													String selectedMember, int fontColor, 
													ViewGroup rootView, int rowLayout, 
													final OnClickListener onClickListener, 
													boolean addSeparator, boolean showRadioButtons) {

		// Birthday icons instead of dots; the caller chooses whether radio buttons appear.
		addPeopleDisplay(activity, householdMembers, selectedMember, fontColor, rootView, rowLayout, onClickListener, addSeparator, IconType.BIRTHDAY, false, showRadioButtons);
		
	}
	
	/**
	 * Helper function to add a list of HouseholdMembers to the screen
	 * using the birthday item format.	Mainly used by the Add/Edit Event
	 * screens.
	 * 
	 * @param activity The Activity instance
	 * @param householdMembers The list of HouseholdMembers to show
	 * @param fontColor The font color for the name of the HouseholdMember
	 * @param rootView The root LinearLayout view for the group of HouseholdMembers
	 * @param rowLayout The layout to use for each set of elements in the group
	 * @param onClickListener The click listener to handle actions with
	 */
	public static void addBirthdayDisplay (Activity activity, List<HouseholdMember> householdMembers, 
										int fontColor, ViewGroup rootView, int rowLayout, final OnClickListener onClickListener) {
		
		// Birthday icons with nothing selected, no separators and no radio buttons.
		addPeopleDisplay(activity, householdMembers, null, fontColor,
				rootView, rowLayout, onClickListener, false, IconType.BIRTHDAY, false, false);

	}
	
	/**
	 * Helper to set up the list of household members with checkboxes.
	 */
	public static void addMemberCheckBoxes(final CoziBaseActivity activity, 
											List<HouseholdMember> householdMembers, 
											ViewGroup memberRowContainer, 
											List<TextView> memberTextViewArray, 
											List<CheckBox> memberCheckBoxArray,
											boolean showFirstSeparator, 
											boolean useDeliveryMethod) {
		
		// Configuration, household and phone settings are read once before the loop and shared by
		// every row.
		ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(activity);
		boolean useGrayButtons = ccp.useGrayAccentColor();

		Household household = HouseholdProvider.getInstance(activity).getHousehold();
		PhoneSettings phoneSettings = PhoneSettingsProvider.getInstance(activity).getPhoneSettings();
		
		boolean isFirst = true;
		// householdMembers must not be null here, unlike in addPeopleDisplay; an empty list adds
		// nothing.
		for (HouseholdMember member : householdMembers) {
			
			// Separators go between rows; one appears before the first row only when
			// showFirstSeparator is set.
			if (!isFirst || showFirstSeparator) {
				activity.getLayoutInflater().inflate(R.layout.form_separator,
						memberRowContainer);
			}

			// Inflated without a parent, so the layout's root attributes do not become layout
			// params; addView below applies the container's default params.
			View memberElement = activity.getLayoutInflater().inflate(
					R.layout.member_checkbox, null);

			FrameLayout icon = (FrameLayout)memberElement.findViewById(R.id.icon);
			ActivityUtils.setupMemberAttendeeDot(icon,activity,member.getColorIndex());

			TextView name = (TextView) memberElement.findViewById(R.id.name);
			// With useDeliveryMethod the label names the member's delivery channel. That
			// description is null when the member has no verified phone and no email, which leaves
			// the label empty.
			if(useDeliveryMethod)
				name.setText(ActivityUtils.getDefaultDeliveryDescription(member, household, phoneSettings, activity.getResources()));
			else
				name.setText(member.getName());
			
			name.setContentDescription(activity.getString(R.string.cdesc_appointment_edit_household_member));

			memberRowContainer.addView(memberElement);
			final CheckBox cb = (CheckBox) memberElement.findViewById(R.id.attendee);
			cb.setContentDescription(activity.getString(R.string.cdesc_appointment_edit_select_attendee));

			if (useGrayButtons) {
				cb.setButtonDrawable(R.drawable.list_checkbox_gray);
			}

			// Only the first checkbox requests focus.
			if (isFirst) {
				cb.requestFocus();
				isFirst = false;
			}
			
			// Add click listener to toggle checkbox
			memberElement.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap anywhere on the row toggles the checkbox, not only a tap on the box
					// itself.
					cb.toggle();
				}
			});

			// Both output lists grow in member order, so the new entries line up with
			// householdMembers. Lists that already hold items get the new entries appended after
			// them.
			memberTextViewArray.add(name);
			memberCheckBoxArray.add(cb);
		}
	}

	/**
	 * Inflates a member_icon ImageView, sets maskImgRes as its image, adds it to the frame with
	 * the given layout params and makes the frame visible. The color comes from the frame
	 * background that the caller set.
	 */
	private static FrameLayout setupMaskedIcon(FrameLayout iconToReplace, Activity activity,
			int colorIndex, int maskImgRes, LayoutParams dimensionParams) {
		ImageView iconLayout = (ImageView) activity.getLayoutInflater().inflate(R.layout.member_icon, null);
		iconLayout.setImageResource(maskImgRes);
		
		iconToReplace.addView(iconLayout,dimensionParams);
        iconToReplace.setVisibility(View.VISIBLE);
		
		return iconToReplace;
	}
	
	/**
	 * Clears the frame, paints its background in the attendee color for colorIndex and layers the
	 * birthday mask image on top at the frame's own size. A null frame or activity returns the
	 * frame unchanged.
	 */
	public static FrameLayout setupMemberBirthdayIcon(FrameLayout iconToReplace, Activity activity, int colorIndex) {
		if (iconToReplace != null && activity != null) {
			LayoutParams dimensionParams = iconToReplace.getLayoutParams();
			iconToReplace.removeAllViews();
			ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(activity);
			iconToReplace.setBackgroundColor(ccp.getAttendeeColor(colorIndex));
			iconToReplace = setupMaskedIcon(iconToReplace, activity, colorIndex, R.drawable.birthday_dot_mask, dimensionParams);
		}
		return iconToReplace;
	}
	
	/**
	 * Looks up the color by member id in the household; a null household falls back to color index
	 * 0.
	 */
	public static FrameLayout setupMemberBirthdayIcon(FrameLayout iconToReplace, Household hh, Activity activity, String memberID) {
		int colorIndex = 0;
		
		if (hh != null) {
			colorIndex = hh.getColorIndexForMember(memberID);
		}
		
		return setupMemberBirthdayIcon(iconToReplace, activity, colorIndex);
	}
		
	
	
	/**
	 * Adds an AttendeeDot sized by the frame's layout params. Existing children are kept, so
	 * repeated calls stack dots unless the frame is cleared first, as fillAttendeeDot does.
	 */
	public static FrameLayout setupMemberAttendeeDot(FrameLayout iconToReplace, Activity activity, int colorIndex) {
		if (iconToReplace !=null && activity != null) {
			LayoutParams dimensionParams = iconToReplace.getLayoutParams();
			iconToReplace.addView(new AttendeeDot(activity, colorIndex, dimensionParams),dimensionParams);
		}
		
		return iconToReplace;
	}
	
	/**
	 * Finds the icon frame inside the given view, clears it and draws a new dot, so calling it
	 * again replaces the dot instead of stacking one.
	 */
	public static void fillAttendeeDot(Activity activity, int colorIndex, View icon) {
		FrameLayout layout = (FrameLayout)icon.findViewById(R.id.icon);
		layout.removeAllViews();
		ActivityUtils.setupMemberAttendeeDot(layout,activity,colorIndex);
	}
	
	/**
	 * A plain View that paints one filled, anti-aliased circle in the attendee color. The color is
	 * resolved once at construction, so a new color needs a new dot.
	 */
	public static class AttendeeDot extends View {
		private Paint mPaint;
		private int mColor;
		private LayoutParams mParams;
		
		public AttendeeDot(Context context, int colorIndex, LayoutParams params) {
			super(context);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mColor = ClientConfigurationProvider.getInstance(context).getAttendeeColor(colorIndex);
			mParams = params;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			mPaint.setColor(mColor);
			// The radius is half the layout height in integer arithmetic. A height of 25 gives 12,
			// so the circle is centered at (12,12) and touches the top and left edges; the width
			// is never read.
			float radius = mParams.height/2;
			canvas.drawCircle(radius, radius, radius, mPaint);
		}
		
	}
	
	/** Used to determine the type of icon placed int the icon frame. */
	public enum IconType {
		/** Attendee dot. */
		ATTENDEE,
		/** Birthday icon. */
		BIRTHDAY
	};
		
	// 
	// Strings for duration display
	// 
	
	private static final int MINUTES_WEEK = 10080;
	private static final int MINUTES_DAY = 1440;
	private static final int MINUTES_HOUR = 60;
	
	/**
	 * @param resources The Resources reference.
	 * @param durationMinutes The duration to prettify.
	 * @param minutesRequired Whether to show "0 minutes" when the duration is otherwise empty.
	 * @return A String representing the prettified duration.
	 */
	public static String getDurationDisplay(Resources resources,
											int durationMinutes, 
											boolean minutesRequired) {

		// 5 days 13 hours 53 minutes 
		// 1 day 1 hour 1 minute
		// 3 hours 59 minutes
		// 2 minutes ...

		StringBuilder snippet = new StringBuilder();

		// Each unit is counted from what the larger units leave over. For example, 11581 minutes
		// gives 1 week (10080), the remaining 1501 gives 1 day (1440), and the remaining 61 gives
		// 1 hour and 1 minute. The result is "1 week 1 day 1 hour 1 minute " in the resource
		// wording.
		int remainingMinutes = durationMinutes;

		int weeks = remainingMinutes / MINUTES_WEEK;
		// A unit with a count of zero is skipped entirely, so 60 gives only the hour part; a count
		// of exactly 1 takes the singular string.
		if (weeks > 0) {
			snippet.append(weeks);
			snippet.append(SPACE);
			if (weeks == 1) {
				snippet.append(resources.getString(R.string.message_week));
			} else {
				snippet.append(resources.getString(R.string.message_weeks));
			}
			snippet.append(SPACE);
		}
		
		remainingMinutes = remainingMinutes % MINUTES_WEEK;
		int days = remainingMinutes / MINUTES_DAY;
		
		if (days > 0) {
			snippet.append(days);
			snippet.append(SPACE);
			if (days == 1) {
				snippet.append(resources.getString(R.string.message_day));
			} else {
				snippet.append(resources.getString(R.string.message_days));
			}
			snippet.append(SPACE);
		}

		remainingMinutes = remainingMinutes % MINUTES_DAY;
		
		int hours = remainingMinutes / MINUTES_HOUR;

		if (hours > 0) {
			snippet.append(hours);
			snippet.append(SPACE);
			if (hours == 1) {
				snippet.append(resources.getString(R.string.message_hour));
			} else {
				snippet.append(resources.getString(R.string.message_hours));
			}
			snippet.append(SPACE);
		}

		remainingMinutes = remainingMinutes % MINUTES_HOUR;
		
		// Minutes are written when non-zero, or when minutesRequired is set and nothing has been
		// written yet. An input of 0 with the flag therefore gives "0" followed by the plural
		// string, and 0 without the flag gives an empty string. Negative inputs never write weeks,
		// days or hours.
		if (remainingMinutes > 0 || (minutesRequired && snippet.length() == 0)) {
			snippet.append(remainingMinutes);
			snippet.append(SPACE);
			if (remainingMinutes == 1) {
				snippet.append(resources.getString(R.string.message_minute));
			} else {
				snippet.append(resources.getString(R.string.message_minutes));
			}
			snippet.append(SPACE);
		}

		// A non-empty result always ends with the trailing SPACE, so callers that need exact text
		// must trim it.
		return snippet.toString();
	}
	
	/**
	 * Encapsulates confirming that a given Activity is authenticated, and if not,
	 * redirecting to the appropriate login Activity.
	 * 
	 * @param activity The Activity in question. 
	 * @param restCaller The rest caller. 
	 * @param classToLaunchPriorToLogin If this is null, controlling logic will determine this.
	 * 			  If it is not null, it is the Activity to load directly after successful login.
	 * 
	 * @return Whether the activity is authenticated. If it is not, the 
	 *			Activity passed in will be finished.
	 */
	public static boolean verifyAuthentication (Activity activity, RestCaller restCaller, 
												Class<?> classToLaunchPriorToLogin) {
		
		boolean authenticated = false;
		
		// The only test is whether credentials are stored through the shared ACCOUNT_FACADE.
		if (ACCOUNT_FACADE.getCredentials(activity) == null) {
			// An intent without extras counts as a normal launch and leads to SignUp.
			Bundle extras = activity.getIntent().getExtras();
			boolean isSignInIntent = 
					extras != null &&
					extras.getBoolean("EXTRA_SIGN_OUT_INTENT", false);
			
			Intent signUp;
			// The user lands on Authenticate only when the launching intent carries
			// EXTRA_SIGN_OUT_INTENT as true; every other case starts SignUp.
			if (isSignInIntent) {
				// Launch Sign In (Authenticate) Activity...
				signUp = new Intent(activity, Authenticate.class);
			} else {
				// Launch Signup Flow...
				signUp = new Intent(activity, SignUp.class);
			}
			
			// The class goes along as a Serializable extra under "class_to_start" for the login
			// flow to open afterwards.
			if(classToLaunchPriorToLogin != null) {
				// add intent extra for use by SignUp Activity post successful login/signup.
				signUp.putExtra("class_to_start", classToLaunchPriorToLogin);
			}

			// The login screen starts and then this activity finishes, so the caller must stop its
			// own setup whenever false comes back.
			activity.startActivity(signUp);
			activity.finish();
		} else {
			authenticated = true;
		}
		
		return authenticated;
	}
	
	public static boolean verifyAuthenticationAndRequiredAccountData (CoziBaseActivity activity, RestCaller restCaller) {
		// Passes the activity's own class so that login returns to this screen. The account-data
		// check runs only after authentication passes, and the result is true only when both
		// checks hold.
		boolean isAuth = verifyAuthentication(activity, restCaller, activity.getClass());
		boolean requiredAcctDataLoaded = true;
		if (isAuth) {
			requiredAcctDataLoaded = LoadingActivity.verifyRequiredAccountDataLoaded(activity);
		}
		return isAuth && requiredAcctDataLoaded;
	}
	
	/** Checks for the existence of a valid authentication token.*/
	public static boolean isAuthenticated (Activity activity, RestCaller restCaller) {
		// Checks credentials only; unlike verifyAuthentication, it neither redirects nor finishes
		// the activity.
		return ACCOUNT_FACADE.getCredentials(activity) != null; 
	}
	

	/** Returns the current user's email address/user name, or null if this is not currently known.*/
	public static String getCurrentUserName(Context context) {
		return ACCOUNT_FACADE.getUserName(context);
	}
	
	/**
	 * Set the strict mode for the application
	 * @param context the application context
	 */
	@SuppressLint("NewApi")
	public static void setStrictMode(Context context) {
		
		// Runs only on API levels above 9 and leaves older levels untouched.
		if (Build.VERSION.SDK_INT > 9) {
			
			String strictmodeEnabled = context.getString(R.string.enable_strict_mode);
			
			// Boolean.parseBoolean is true only for "true" in any letter case, so any other
			// resource value leads to permitAll.
			if (!(Boolean.parseBoolean(strictmodeEnabled))) {
				
				//If strict mode is not enabled, permit all violations
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		         .permitAll().build();
				StrictMode.setThreadPolicy(policy);
				
			} else {
			
				// detectAll turns on every detection the builder offers; setThreadPolicy applies
				// the policy to the calling thread only.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		         .detectAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		}
	}
	
	/**
	 * Get a non-cancelable loading dialog
	 * @param context
	 * @return the loading dialog
	 */
	public static ProgressDialog getLoadingDialog(Context context) {
		// Returned unshown, so the caller shows and dismisses it. Because it is non-cancelable,
		// the back key does not close it.
		ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(context.getResources().getString(R.string.message_loading));
		pd.setCancelable(false);
		return pd;
	}
	
	/**
	 * @param view The view to underline.
	 * @param text The text to underline.
	 */
	public static void  setUnderlinedText (TextView view, String text) {
		
		// Null text skips the span and is passed straight to setText.
		if (text != null) {
			SpannableString content = new SpannableString(text);
			// One UnderlineSpan covers the whole string, with flags 0.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			view.setText(content);	
		} else {
			view.setText(text); // No underline...
		}
	}
	
	/**
	 * Holds two groups of TextViews, plain and styled. Text, visibility and gravity apply to both
	 * groups, while the color and typeface calls each target one group. Views are registered
	 * through the add methods and never removed.
	 */
	public static class TextViewList {
		private List<TextView> mTextViews = new ArrayList<TextView>();
		private List<TextView> mStyledTextViews = new ArrayList<TextView>();
		
		public void addTextView(View view) {
			// The cast throws ClassCastException if the view is not a TextView; addStyledTextView
			// casts the same way.
			mTextViews.add((TextView)view);
		}
		
		public void addStyledTextView(View view) {
			mStyledTextViews.add((TextView)view);
		}
		
		/**
		 * Plain views always get the raw text; styled views get it underlined unless
		 * underlineStyled is false.
		 */
		public void setText(String text, boolean underlineStyled) {
			for (TextView view : mTextViews) {
				view.setText(text);
			}
			for (TextView view : mStyledTextViews) {
				if(underlineStyled) ActivityUtils.setUnderlinedText(view, text);
				else view.setText(text);
			}
		}
		
		/**
		 * Defaults to underlining the styled group.
		 */
		public void setText(String text) {
			setText(text, true);
		}
		
		public void setVisibility(int visibility) {
			for (TextView view : mTextViews) {
				view.setVisibility(visibility);
			}
			for(TextView view : mStyledTextViews) {
				view.setVisibility(visibility);
			}
		}
		
		/**
		 * Affects only the styled group; setTextColor below affects only the plain group.
		 */
		public void setStyledTextColor(int color) {
			for (TextView view : mStyledTextViews) {
				view.setTextColor(color);
			}
		}
		
		public void setTextColor(int color) {
			for (TextView view : mTextViews) {
				view.setTextColor(color);
			}
		}
		
		public void setStyledTypeface(Typeface tf) {
			for (TextView view : mStyledTextViews) {
				view.setTypeface(tf);
			}
		}
		
		public void setGravity(int gravity) {
			for (TextView view : mTextViews) {
				view.setGravity(gravity);
			}
			for(TextView view : mStyledTextViews) {
				view.setGravity(gravity);
			}
		}
	};
	
	/**
	 * Builds a description for a default recipient for appointments based on the available contact
	 * information:
	 * 
	 * Phone -- 'John's\tPhone' or 'Mary's\tPhone'
	 * Email -- 'John's\tEmail' or 'Carla's\tEmail'
	 * null -- Neither. Should be filtered, so a 'cannot add' dialog should be displayed
	 * 
	 * @param hhm The household member in question
	 * @param resources The resources with strings
	 * @return The description, or null if neither phone nor email is available.
	 */
	public static String getDefaultDeliveryDescription (HouseholdMember hhm, 
			Household household, 
			PhoneSettings phoneSettings, 
			Resources resources) {
		
		// A phone counts only if phoneSettings holds an AccountPhoneNumber for this member id
		// whose status equals "OK". A null phoneSettings skips the phone check altogether.
		boolean verifiedPhoneExists = false;
		if (phoneSettings != null) {
			AccountPhoneNumber accountPhone = phoneSettings.getAccountPhoneNumber(hhm.getId());
			verifiedPhoneExists = accountPhone != null && "OK".equals(accountPhone.getStatus());
		}
		
		String result = null;		
		// A verified phone wins over email, and with neither the result stays null. The text is
		// the name, the possessive string, a space and then the channel string.
		if (verifiedPhoneExists) {
			result = hhm.getName() + resources.getString(R.string.message_member_possessive) + " " + resources.getString(R.string.message_phone);
		} else if (hhm.hasEmail()){
			result = hhm.getName() + resources.getString(R.string.message_member_possessive) + " " + resources.getString(R.string.message_email); 
		}
		 
		return result;
	}

	/**
	 * Builds a string for notifying the recipients of a reminder for the calendar item, e.g.,
	 * "John and Carla."
	 * @param context 
	 * @param resources The resources with the strings
	 * @return A non-null list of recipients
	 */
	public static String getReminderRecipients(Context context, CalendarItem calendarItem, Resources resources) {
		// false asks for all attendees with valid contact info; their names are then joined using
		// the resource wording. Callers below treat a zero-length result as meaning there are no
		// recipients.
		List<HouseholdMember> reachableAttendees = 
				calendarItem.getAttendeesWithValidContactInfo(false /*delivery -- get all, but we need to filter*/, context);

		List<String> reminderRecipients = new ArrayList<String>();

		for(HouseholdMember hhm : reachableAttendees) {
			reminderRecipients.add(hhm.getName());
		}

		return StringUtils.join(resources, reminderRecipients);
	}

	
	/**
	 * Gets the text to show for a reminder-explanation area.
	 * 
	 * @param calendarItem The calendar item
	 * @param resources The resources with strings
	 * @return Explanation text
	 */
	public static Spanned getReminderExplanation(CalendarItem calendarItem, Household household, Resources resources, Context context) {
		StringBuilder sb = new StringBuilder();
		
		// Past items that are not birthdays get the past message. Birthdays skip the past test and
		// go on to the recipient checks.
		if(isCalendarItemInThePast(calendarItem) && !calendarItem.isBirthday()) {
			sb.append(resources.getString(R.string.message_reminder_explanation_past));
		} else  {
			String recipientInfo = getReminderRecipients(context, calendarItem, resources);
			// With no reachable recipients, only the contact message is shown.
			if(recipientInfo.length() == 0) {
				sb.append(resources.getString(R.string.message_reminder_explanation_contact));
			} else {
				
				// Exactly one unsent reminder selects the singular lead-in. Null, or any other
				// count including zero, selects the multiple form.
				int[] reminders = calendarItem.getRemindersMinutesBeforeNotSent();
				if(reminders != null && reminders.length == 1) {
					sb.append(resources.getString(R.string.message_reminder_explanation_0_single));
				} else {			
					sb.append(resources.getString(R.string.message_reminder_explanation_0_multiple));
				}
				// The sentence is the lead-in, a space, the recipient names, a space and the
				// closing string.
				sb.append(" ");
				sb.append(recipientInfo);
				sb.append(" ");
				sb.append(resources.getString(R.string.message_reminder_explanation_1));
			}
		}
		
		// The assembled text is parsed as HTML. Markup in the resource strings is rendered, and
		// markup-like characters in member names are interpreted too.
		return Html.fromHtml(sb.toString());
	}
	
	public static boolean isCalendarItemInThePast(CalendarItem calendarItem) {
		// An item counts as past as soon as its start time is before now, even while it is still
		// running.
		return calendarItem.getStartDateTime().getTime() < System.currentTimeMillis();
	}
	
	/**
	 * Whether reminders are supported in this screen at any time.
	 * 
	 * @param calendarItem The calendar item
	 * @param resources The resources with strings
	 * @return True if supported, false otherwise
	 */
	public static boolean remindersSupported(CalendarItem calendarItem, Household household, Resources resources, Context context) {
		// Applies the same two tests as getReminderExplanation, in the same order. A change to one
		// should be made in the other so that availability and explanation agree.
		boolean supported = true;
		
		if(isCalendarItemInThePast(calendarItem) && !calendarItem.isBirthday()) {
			supported = false;
		} else {
			String recipientInfo = getReminderRecipients(context, calendarItem, resources);
			if(recipientInfo.length() == 0) {
				supported = false;				
			}
		}
		
		return supported;
	}
	
	/**
	 * Whether a change notification option should be available on the delete dialog.
	 */
	private static boolean showCalendarNotificationOnDelete(Activity activity, Household household, CalendarItem calendarItem) {
		
		// The notify options need both the CalendarChangeNotifications feature and at least one
		// attendee with valid contact info.
		boolean isCalendarChangeNotificationFeatureAllowed = 
			ClientConfigurationProvider.getInstance(activity).canAccessFeature(Feature.CalendarChangeNotifications);
		
		List<HouseholdMember> notifyees = calendarItem.getAttendeesWithValidContactInfo(false /*see method doc*/, activity);
		
		return isCalendarChangeNotificationFeatureAllowed && notifyees.size() > 0;
	}
	
	/**
	 * Helper function to build a delete calendar item dialog, with per-day,
	 * forward and notify options for recurring items.
	 * 
	 * @param activity The Activity context for the dialog
	 * @return The dialog for display
	 */
	@SuppressWarnings("deprecation")
	public static Dialog getDeleteCalendarItemDialog(final Activity activity, 
					final Household household, final CalendarItem calendarItem,
					final DeleteConfirmationListener listener, SelectedCalendarAPI api) {
		
		final CalendarProvider provider = CalendarProvider.getInstance(activity);
		// Birthdays and appointments use different layouts, and every button looked up below must
		// exist in whichever layout is chosen.
		final Dialog dialog = new Dialog(activity, R.style.CoziDialogTheme);
		
		boolean isBday = calendarItem.isBirthday();
		
		if (isBday) {
			dialog.setContentView(R.layout.alert_delete_birthday);
		} else {
			dialog.setContentView(R.layout.alert_delete_appointment);
		}
		
		View deleteButton = dialog.findViewById(R.id.button_delete);
		View deleteAndNotifyButton = dialog.findViewById(R.id.button_delete_and_notify);
		
		// Computed once when the dialog is built, so the notify buttons reflect the attendees at
		// that moment.
		boolean showNotifyButtons = showCalendarNotificationOnDelete(activity, household, calendarItem);
		
		// Recurring birthdays offer only delete-all. Recurring appointments offer this day or this
		// and later, each optionally with notify. Non-recurring items use the plain delete and an
		// optional delete-and-notify.
		if (calendarItem.isRecurring()) {
			
			if (isBday) {
				// "All" delete button
				deleteButton.setOnClickListener(
						new DeleteDialogListener(dialog, 
												provider,
												household, 
												calendarItem, 
												CalendarBatchUpdateDetails.Extent.ALL, 
												listener, 
												api, 
												activity, 
												false));
												// Do not send change notifications for birthday edits.
			} else {

				// This is a recurring appt
			

				// Set up and handle the individual day button
				View dayButton = dialog.findViewById(R.id.button_delete_day);
				// Made visible explicitly here, like the other options that apply only to
				// recurring items.
				dayButton.setVisibility(View.VISIBLE);
				dayButton.setOnClickListener(
						new DeleteDialogListener(dialog, 
												provider,
												household, 
												calendarItem, 
												CalendarBatchUpdateDetails.Extent.DAY, 
												listener, 
												api, 
												activity, 
												false));
				// The notify variant uses the same extent with sendChangeNotification set to true.
				if(showNotifyButtons) {
					View dayWithNotifyButton = dialog.findViewById(R.id.button_delete_day_and_notify);
					dayWithNotifyButton.setVisibility(View.VISIBLE);
					dayWithNotifyButton.setOnClickListener(
							new DeleteDialogListener(dialog, 
													provider,
													household, 
													calendarItem, 
													CalendarBatchUpdateDetails.Extent.DAY, 
													listener, 
													api, 
													activity, 
													true));
				}
				
	
				// Set up and handle the forward button
				View forwardButton = dialog.findViewById(R.id.button_delete_forward);
				forwardButton.setVisibility(View.VISIBLE);
				forwardButton.setOnClickListener(
						new DeleteDialogListener(dialog, 
												provider,
												household, 
												calendarItem, 
												CalendarBatchUpdateDetails.Extent.FORWARD, 
												listener, 
												api, 
												activity, 
												false));
				if(showNotifyButtons) {
					View forwardWithNotifyButton = dialog.findViewById(R.id.button_delete_forward_and_notify);
					forwardWithNotifyButton.setVisibility(View.VISIBLE);
					forwardWithNotifyButton.setOnClickListener(
							new DeleteDialogListener(dialog, 
													provider,
													household, 
													calendarItem, 
													CalendarBatchUpdateDetails.Extent.FORWARD, 
													listener, 
													api, 
													activity, 
													true));
				}
				
				// Hide the regular delete options in this case.
				deleteButton.setVisibility(View.GONE);
				// The generic delete buttons are hidden, so only the extent-specific choices
				// remain.
				deleteAndNotifyButton.setVisibility(View.GONE);
			}
			
		} else {
			// Not a recurring item, just add the listeners and show the buttons...
			
			// Single appt...
			deleteButton.setOnClickListener(
					new DeleteDialogListener(dialog, 
											provider,
											household, 
											calendarItem, 
											null,	// No need for an extent for a single, non-recurring item...
											listener, 
											api, 
											activity, 
											false));
			// The non-recurring delete-and-notify button is made visible and wired only when
			// notifications apply.
			if(showNotifyButtons) {
				deleteAndNotifyButton.setVisibility(View.VISIBLE);
				deleteAndNotifyButton.setOnClickListener(
						new DeleteDialogListener(dialog, 
												provider,
												household, 
												calendarItem, 
												null, 
												listener, 
												api, 
												activity, 
												true));
				
			}
			
		}
		
		// Cancel button...
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so any cancel listener the caller set on the
				// dialog runs; nothing is deleted.
				dialog.cancel();
			}
		});
				
		return dialog;
	}
	
	/**
	 * Handle deleting an item
	 */
	private static class DeleteDialogListener implements View.OnClickListener {
		
		/**
		 * Everything the click needs is captured at construction. There is one instance per
		 * button, and the instances differ only in extent and the notify flag.
		 */
		private Dialog mDialog;
		private CalendarProvider mProvider;
		private Household mHousehold;
		private CalendarItem mCalendarItem;
		/**
		 * null for a non-recurring item; DAY, FORWARD or ALL otherwise.
		 */
		private Extent mExtent;
		private DeleteConfirmationListener mListener;
		private SelectedCalendarAPI mAPI;
		private Activity mActivity;
		
		/**
		 * Whether this button also sends a change message after deleting.
		 */
		private boolean mSendChangeNotification;
		
		private DeleteDialogListener(Dialog dialog, 
							CalendarProvider provider, 
							Household household, 
							CalendarItem calendarItem, 
							Extent extent, 
							DeleteConfirmationListener listener, 
							SelectedCalendarAPI api,
							Activity activity,
							boolean sendChangeNotification) {
			
			mDialog = dialog;
			mProvider = provider;
			mCalendarItem = calendarItem;
			mExtent = extent;
			mListener = listener;
			mAPI = api;
			mActivity = activity;
			mSendChangeNotification = sendChangeNotification;
			mHousehold = household;
		}

		@Override
		public void onClick(View view) {
			
			//Delete
			mProvider.deleteCalendarItem(mCalendarItem, mExtent, mAPI);
			
			// Attendees are read from the item after deleteCalendarItem has run, so the message
			// uses the item object as it stands at that point.
			if(mSendChangeNotification) {
				// Send delete notification.
				List<HouseholdMember> notifyees = mCalendarItem.getAttendeesWithValidContactInfo(false /*see method doc*/, mActivity);								
				// isDeleteFuture is true for every extent except DAY, so FORWARD, ALL and the null
				// extent of a single item all pass true.
				FamilyMessage.sendChangeNotificationFamilyMessage(mActivity, mCalendarItem, null /*no comments*/,
						notifyees, mExtent != Extent.DAY /*isDeleteFuture*/);
				
				// Analytics record a non-new appointment that was deleted, plus the recipient
				// group from getMetricsNotifyeesString.
				AnalyticsUtils.trackEvent(mActivity, "Cal Change Notify Send", new String[]{"New appointment", "Delete appointment", "Sent To"}, new String[] {String.valueOf(false), String.valueOf(true), String.valueOf(ActivityUtils.getMetricsNotifyeesString(mHousehold, notifyees))});
			}
			
			//Notify of deletion
			mListener.deleteConfirmed();
			
			//Close the dialog
			mDialog.dismiss();
		}
	}
	
	/**
	 * Sorts the recipients into one SentTo label. The all-household member wins outright.
	 * Otherwise only the first two adults are checked, and a match among household.getOthers()
	 * counts as a non-adult.
	 */
	public static String getMetricsNotifyeesString(Household household, List<HouseholdMember> notifyees) {
		if(notifyees.contains(household.getAllHouseholdMember())) {
			return ActivityUtils.SentTo.ALL.getValue();
		} else {
			// Do all of the non-adult members first.
			boolean anyNonAdults = false;
			// The non-adult scan stops at the first match; a null or empty others list leaves
			// anyNonAdults false.
			List<HouseholdMember> nonAdultsList = household.getOthers();
			if(nonAdultsList != null && !nonAdultsList.isEmpty()) {
				for(HouseholdMember nonadult : nonAdultsList) {
					if(notifyees.contains(nonadult)) {
						anyNonAdults = true;
						break;
					}
				}
			}
			
			// Two adults are not guaranteed
			boolean adult1 = false;
			boolean adult2 = false;
			boolean anyAdults = false;
			List<HouseholdMember> adultsList = household.getAdults();
			// household.getAdults() must hold at least one member, since get(0) is called without
			// a size check. A second adult is checked only when present.
			if(notifyees.contains(adultsList.get(0))) {
				adult1 = true;
				anyAdults = true;
			}
			
			if(adultsList.size() > 1) {
				if(notifyees.contains(adultsList.get(1))) {
					adult2 = true; 
					anyAdults = true;
				}
			}

			// Some traces: [adult 2] gives JUST_ADULT_2, [adult 1, a child] gives MIXED_RECIPIENTS
			// and [a child] gives JUST_NON_ADULT_HH_MEMBERS. A list with no adults returns that
			// last label even when it holds no non-adults either.
			if(!anyAdults) {
				return ActivityUtils.SentTo.JUST_NON_ADULT_HH_MEMBERS.getValue();
			} else if(!anyNonAdults) {
				if(adult1) {
					if(adult2) {
						return ActivityUtils.SentTo.ADULT_1_AND_ADULT_2.getValue();
					} else {
						return ActivityUtils.SentTo.JUST_ADULT_1.getValue();	
					}
				} else {
					return ActivityUtils.SentTo.JUST_ADULT_2.getValue();					
				}
			} else {
				// We have mixed sets of recipients.
				return ActivityUtils.SentTo.MIXED_RECIPIENTS.getValue();
			}
		}
	}
	
	/**
	 * Recipient groups reported to analytics. The package-private getValue returns the display
	 * string that is sent as the event value.
	 */
	public enum SentTo {
		ALL("All"),
		JUST_ADULT_1("Just Adult 1"),
		JUST_ADULT_2("Just Adult 2"),
		ADULT_1_AND_ADULT_2("Adult 1 and Adult 2"),
		JUST_NON_ADULT_HH_MEMBERS("Just non-Adult HH Members"),
		MIXED_RECIPIENTS("Mixed Recipients");
		
		private String value;
		SentTo(String value) {
			this.value = value;
		}
		
		String getValue() {
			return value;
		}
	};
	
	
	/**
	 * Determines if the soft keyboard is currently showing
	 */
	public static boolean isSoftkeyboardShowing(Context context, View layoutRoot) {
    	// Infers the keyboard from height: the root counts as squeezed when it is under 80% of the
    	// display height. On a 1000-pixel display, a 790-pixel root gives true and an 800-pixel
    	// root gives false. Before layout the root height is 0, which also reads as showing.
    	WindowManager winMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	int rootHeight = layoutRoot.getHeight();
    	int defaultHeight = winMgr.getDefaultDisplay().getHeight();
    	if(rootHeight < defaultHeight - (.2 * defaultHeight)){
    		//The height of the layout is significantly less than the height of the screen, so the soft keyboard must be showing
        	return true;
    	}
    	else{
    		//The height of the layout is approximately equal to the height of the screen, so the soft keyboard must not be showing
        	return false;
    	}
	}

    
    /**
     * Determines if passed in view is focused and EditText
     */
    private static boolean isViewControllingSoftkeyboard(View view) {
    	boolean result = false;
    	
    	// Only an EditText that currently has focus qualifies; other focused views do not.
    	if (view instanceof EditText) {
    		EditText et = (EditText)view;
    		result = et.hasFocus();
    	}
    	return result;
    }
	
    /**
     * Gets the view controlling soft keyboard
     */
    public static View getSoftkeyboardView(Context context, View layoutRoot) {
    	
    	View keyboardView = null;
    	// Returns null whenever the height test says the keyboard is hidden, even if an EditText
    	// has focus.
    	boolean showing = isSoftkeyboardShowing(context, layoutRoot);
    	if (showing) {
    		
    		// Breadth-first search from the root. Views are taken from the front of the queue and
    		// each group's non-null children are appended, so the shallowest focused EditText is
    		// found first.
    		LinkedList<View> viewsToCheck = new LinkedList<View>();
    		viewsToCheck.add(layoutRoot);
    		
        	while (!viewsToCheck.isEmpty()) {
        		View current = viewsToCheck.remove(0);
        		if (isViewControllingSoftkeyboard(current)) {
        			keyboardView = current;
        			break;
        		} else {
        			// Is current a view group... if so, scurry through children
        			if (current instanceof ViewGroup) {
        				ViewGroup group = (ViewGroup)current;
        				for (int ii = 0; ii < group.getChildCount(); ++ii) {
        					if (group.getChildAt(ii) != null) {
        						viewsToCheck.add(group.getChildAt(ii));
        					}
        				}
        			}
        		}
        	}
    		
    	}
    	return keyboardView;
    }
    
	/**
	 * Reads a preinstalled co-brand for sign-up from a properties file.
	 * 
	 * NOTE: This file should be located:  
	 *     <System>\etc\cozi_properties.json
	 * 
	 * If found, it should be readable and look like this:
	 * {
	 *     "signupCobrand":"theCobrand"
	 * }
	 * 
	 * @return the Cobrand to use, or null if none.
	 */
	private static String getSignupCobrandFromFile(final Context context) {
		String cobrand = null;

		try {
			// A fixed absolute path under /system/etc; a missing file means no co-brand and writes
			// no log entry.
			File preinstalledSettingsFile = 
					new File(
						File.separator + "system" + File.separator + "etc" + File.separator + "cozi_properties.json");
			if (preinstalledSettingsFile.exists()) {
				InputStream is = new FileInputStream(preinstalledSettingsFile);
				
				String propsJsonStr = CoziIOUtils.convertStreamToString(is);
				JSONObject propsJson = new JSONObject(propsJsonStr);
				// Returns null when the key is absent; the file must hold a JSON object.
				cobrand = propsJson.optString("signupCobrand", null);
			}
		} catch (Throwable tr) {
			// Any failure, from reading the stream to parsing the JSON, is logged and treated as
			// no co-brand.
			LogUtils.log("COZI", "Unable to load signup cobrand from file", tr);
		}

		return cobrand;
	}
	
	/**
	 * Returns the co-brand for sign-up: the one remembered in the shared preferences,
	 * otherwise the preinstalled one from file (if any) or the default, which is then remembered.
	 */
	public static String getSignupCobrand(final Context context) {
		
		// The resource co-brand is the default when neither a remembered value nor the file
		// supplies one.
		String cobrand = context.getString(R.string.cobrand);
		SharedPreferences signupPrefs = context.getSharedPreferences(CoziPreferenceFile.SIGNUP.getFileName(), Context.MODE_PRIVATE);
		// Once the key exists, the stored value is returned on every call and the file is never
		// read again.
		if (signupPrefs.contains(CoziPreference.SIGNUP_COBRAND.getPreferenceKey())) {
			cobrand = signupPrefs.getString(CoziPreference.SIGNUP_COBRAND.getPreferenceKey(), cobrand);
		} else {
			
			// See if file is available to get co-brand from.
			String preinstallCobrand = getSignupCobrandFromFile(context);
			// The file value replaces the default when present. Either way the result is saved, so
			// the first call fixes the co-brand for all later ones.
			if (preinstallCobrand != null) {
				cobrand = preinstallCobrand;
			}
			// Save off to prefs.
			PreferencesUtils.putString(context, CoziPreference.SIGNUP_COBRAND, cobrand);
		}

		return cobrand;
	}
	
	/**
	 * Changes the image resource of an ImageView but retains the
	 * padding, so callers can rely on the padding staying the same
	 * and not have to do it themselves.
	 *  
	 * @param imageView 
	 * @param resourceId 
	 */
	public static void setImageResource (ImageView imageView, int resourceId) {
		if (imageView != null) {
			// Padding is captured before the image changes and reapplied afterwards, so it keeps
			// its earlier values.
			int paddingLeft = imageView.getPaddingLeft();
			int paddingTop = imageView.getPaddingTop();
			int paddingRight = imageView.getPaddingRight();
			int paddingBottom = imageView.getPaddingBottom();
			imageView.setImageResource(resourceId);
			imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}
	
	/**
	 * Changes the resource for a button to make it look "Gray".
	 *  
	 * @param button
	 */
	public static void makeButtonGray (View button) {
		if (button != null) {
			int paddingLeft = button.getPaddingLeft();
			int paddingTop = button.getPaddingTop();
			int paddingRight = button.getPaddingRight();
			int paddingBottom = button.getPaddingBottom();
			// Setting a background resource can replace the view's padding with the drawable's own
			// padding, which is why the four values are captured before the change and restored
			// after it.
			button.setBackgroundResource(R.drawable.cozi_btn_gray);
			button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}
	
	/**
	 * Changes the resource for a check box to make it look "Gray".
	 *  
	 * @param button
	 */
	public static void makeCheckGray (CheckBox button) {
		if (button != null) {
			int paddingLeft = button.getPaddingLeft();
			int paddingTop = button.getPaddingTop();
			int paddingRight = button.getPaddingRight();
			int paddingBottom = button.getPaddingBottom();
			// The same padding capture and restore is done around the button drawable change.
			button.setButtonDrawable(R.drawable.list_checkbox_gray);
			button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	/**
	 * Sets the background for the pressed, focused and selected states to the header color.
	 *  
	 * @param clientConfigProvider 
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundHighlight (ClientConfigurationProvider clientConfigProvider, View v) {
		if (v != null) {
			StateListDrawable sld = new StateListDrawable();
			// Pressed, selected and focused each map to the header color. There is no catch-all
			// entry, so in any other state no entry matches and no background is drawn.
			sld.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(clientConfigProvider.getHeaderColor()));
			sld.addState(new int[] { android.R.attr.state_selected },
					new ColorDrawable(clientConfigProvider.getHeaderColor()));
			sld.addState(new int[] { android.R.attr.state_focused },
					new ColorDrawable(clientConfigProvider.getHeaderColor()));
			// setBackgroundDrawable is the older API, which is why the deprecation warning is
			// suppressed.
			v.setBackgroundDrawable(sld);
		}
	}

	/**
	 * Sets the background for cells within minicals: header color when pressed, disabled
	 * or focused, transparent otherwise.
	 *  
	 * @param clientConfigProvider
	 * @param v The view to set the background highlights for.
	 */
	public static void setMinicalBackgroundHighlight (Context context, ClientConfigurationProvider clientConfigProvider, View v) {
		if (v != null) {
			StateListDrawable sld = new StateListDrawable();
			// Entries are matched in order and the first match wins: pressed, then not-enabled,
			// then focused, with WILD_CARD last giving transparent for everything else. A negative
			// attribute means the state must be absent, so a disabled cell that is not pressed
			// takes the second entry.
			sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(clientConfigProvider.getHeaderColor()));
			sld.addState(new int[] { (-1 * (android.R.attr.state_enabled)) }, new ColorDrawable(clientConfigProvider.getHeaderColor()));
			sld.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(clientConfigProvider.getHeaderColor()));
			sld.addState(StateSet.WILD_CARD,  new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
			v.setBackgroundDrawable(sld);
		}
	}
	
	/**
	 * Validates that the the postal code that has been entered
	 * is of valid format...Can contain can dash and spaces, but nothing else.
	 * It is either valid or not, there is no error message
	 * @param postalCode
	 * @return
	 */
	public static boolean validPostalCode (String postalCode) {
		boolean result = true;
		// postalCode must not be null. Surrounding whitespace is trimmed before the checks, so "
		// 98101 " is judged as "98101".
		postalCode = postalCode.trim();
		//If it has anything other than a dash, number, space or a character a-z, or the length is out of range, invalid...
		if(postalCode.matches(POSTAL_CODE_VALIDATION) || postalCode.length()>MAX_POSTAL_CODE_LENGTH ||
				postalCode.length()<1)
				result = false;
		// Examples: "A1B 2C3" and "98101-1234" pass. "" and the 11-character "98101-12345" fail on
		// length, and "981#01" fails the character test.
		return result;
	}
	
	/**
	 * Removes any underlines from a SpannableString
	 *  
	 * @param text
	 */
	public static void stripUnderlines(Spannable text) {
		// Only URLSpans are replaced; UnderlineSpans and other spans are left as they are.
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);		
		// UrlSpanNoUnderline is a non-static inner class, so it needs an enclosing instance. The
		// private constructor can be called here because this code is inside the class.
		ActivityUtils activityUtils = new ActivityUtils();
		for (URLSpan span: spans) {
		    int start = text.getSpanStart(span);
		    int end = text.getSpanEnd(span);
		    // Each span is removed and a replacement with the same URL is set over the same range,
		    // with flags 0.
		    text.removeSpan(span);
		    span = activityUtils.new UrlSpanNoUnderline(span.getURL());
		    text.setSpan(span, start, end, 0);
		}
	}
	
	/**
	 * Keeps URLSpan's click behavior and the paint changes made by super.updateDrawState, then
	 * turns only the underline off.
	 */
	private class UrlSpanNoUnderline extends URLSpan {
	    public UrlSpanNoUnderline(String url) {
	        super(url);
	    }
	    @Override 
	    public void updateDrawState(TextPaint ds) {
	        super.updateDrawState(ds);
	        ds.setUnderlineText(false);
	    }
	}
	
	/**
	 * Adds a map call listener to the passed in TextView that opens up a default
	 * maps application.
	 * @param addressTextView TextView representing the address.  Address is embedded in the TextView
	 */
	public static void addMapListener(TextView addressTextView, final String address, final Activity activity) {
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The captured address is URL-encoded at click time, so spaces and punctuation
				// survive as the q query.
				Uri uri = Uri.parse(MAPS_URI_APP + URLEncoder.encode(address));
				Intent mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				// If no app handles the geo URI, startActivity throws ActivityNotFoundException
				// and the web maps URI is tried instead; a failure on that second attempt is not
				// caught.
				try {
					//If the Intent resolves, open it up with a maps application
					activity.startActivity(mapsIntent);
				} catch(ActivityNotFoundException e) {
					//If the Intent does not resolve, open up the maps website in the browser
					uri = Uri.parse(MAPS_URI_WEB + URLEncoder.encode(address));
					mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					activity.startActivity(mapsIntent);
				}
			}
		};
		
		addressTextView.setOnClickListener(listener);
	}
	
	/** Asks for confirmation before deleting a list.
	 * @param activity 
	 * @param onOK */
	public static void deleteList(final CoziBaseActivity activity, final Runnable onOK) {
		// onOK runs only from the OK handler; cancelling closes the dialog without calling it.
		final CoziAlertDialog dialog = new CoziAlertDialog(activity, true);
		dialog.setOkHandler(new AlertButtonHandler() {
			@Override
			public void onButtonClick() {
				onOK.run();
			}
		});
		dialog.setTitle(R.string.label_confirm_delete_list);
		dialog.setMessage(R.string.message_confirm_delete_list);
		dialog.setOkButtonText(R.string.button_delete);
		dialog.setCancelButtonText(R.string.button_cancel);
		dialog.show();
	}
	
	/**
	 * Decorate the part of the string with a link
	 * @param activity The activity to use to get the text for this guy.
	 * @param containerStringId
	 * @param targetSubStringId
	 * @param textViewId
	 */
	public static ColorStateList decoratePartOfStringWithLink(final CoziBaseActivity activity, int containerStringId, 
			                    int targetSubStringId, int textViewId, final Runnable clickResult) {
		
		String targetSubString = activity.getString(targetSubStringId);
		// containerStringId must be a format string that takes the target text as its argument.
		// For example, "Read our %1$s" with "terms" yields "Read our terms", and the span covers
		// indices 9 to 14.
		String containerString = activity.getString(containerStringId, targetSubString);
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(containerString);
		// The span starts at the first occurrence of the target. If the target does not appear,
		// indexOf returns -1 and setSpan rejects the range.
		spannable.setSpan(new ClickableSpan () {
			@Override
			public void onClick (View widget) {
				clickResult.run();
			}
			
			/**
			 * Don't underline strings!
			 */
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The link stays clickable without an underline, and the link color set by
				// super.updateDrawState still applies.
				ds.setUnderlineText(false);
			}
		}, 
		containerString.indexOf(targetSubString), 
		containerString.indexOf(targetSubString)+targetSubString.length(), 
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// textViewId must exist in the activity's current layout.
		TextView textView = (TextView)activity.findViewById(textViewId);
		
		// Remember link colors
		ColorStateList defaultLinkColors = textView.getLinkTextColors();
		
		// These two lines make the span work (Get and set spannable).
		textView.setText(spannable);
		// LinkMovementMethod routes touches to the ClickableSpan; without it the span is drawn but
		// does not respond to clicks.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// The returned colors were read before the new text was set, so a caller can restore or
		// compare them later.
		return defaultLinkColors;
	}
	
	public static void setupCancelTextButton(final CoziBaseActivity activity, final int buttonId, int textViewId) {
		// Acts only on devices that report a touchscreen; elsewhere the button keeps whatever
		// visibility the layout gives it.
		if (activity.getPackageManager().hasSystemFeature("android.hardware.touchscreen")) {
			final View button = activity.findViewById(buttonId);
			final View textView = activity.findViewById(textViewId);
			
			textView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// The button follows the text view's focus, visible while focused and GONE
					// otherwise. Before the first focus change it keeps its layout state.
					if (hasFocus) {
						button.setVisibility(View.VISIBLE);
					} else {
						button.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	public static void startRecipeBoxDualUpsell(Activity activity, String creationContext) {
		// The view-time and viewer properties are recorded first, then DualUpsell is launched.
		AnalyticsUtils.trackPeopleProperty(activity, "Meals Upsell View", new Date());
		AnalyticsUtils.trackPeoplePropertyViewer(activity, "Meals Upsell Viewer");
		// All screen text is resolved to strings here and passed as extras under literal keys,
		// along with the MobileRecipeBox feature string, the creation context and the analytics
		// event names. Renaming a key here changes what the launched activity receives under it.
		Intent dualUpsellIntent = new Intent(activity, DualUpsell.class);
		dualUpsellIntent.putExtra("title_string_key", activity.getString(R.string.header_recipe_box_upsell));
		dualUpsellIntent.putExtra("description_string_key", activity.getString(R.string.message_recipe_box_upsell_description));
		dualUpsellIntent.putExtra("alternate_description_string_key", activity.getString(R.string.message_recipe_box_upsell_description_no_breaks));
		dualUpsellIntent.putExtra("subscription_description_string_key", activity.getString(R.string.message_dual_upsell_subscription_description));
		dualUpsellIntent.putExtra("subscription_alternate_description_string_key", activity.getString(R.string.message_dual_upsell_subscription_description_no_breaks));
		dualUpsellIntent.putExtra("feature_key", ClientConfiguration.Feature.MobileRecipeBox.getFeatureString());
		dualUpsellIntent.putExtra("start_next_activity", true);
		dualUpsellIntent.putExtra("creation_context", creationContext);
		dualUpsellIntent.putExtra("analytics_event", "Premium Recipe Box Upsell View");
		dualUpsellIntent.putExtra("analytics_event_close", "Premium Recipe Box Upsell Close");
		dualUpsellIntent.putExtra("analytics_event_web_upsell", "Premium Recipe Box Web Upsell");
		dualUpsellIntent.putExtra("analytics_people_context", "Meals");
		activity.startActivity(dualUpsellIntent);
	}
	
	/** 
	 * Sniffs the Build variable Manufacturer.
	 * @return TRUE if this is a Kindle Fire.
	 */
	public static boolean isKindleFire() {
		// An exact, case-sensitive comparison against the manufacturer string that the device
		// reports in Build.MANUFACTURER.
		return Build.MANUFACTURER.equals("Amazon");
	}
}
