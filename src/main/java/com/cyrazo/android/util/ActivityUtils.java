/*
 * Gathers static helpers that the app's screens share. They build rows of household members with
 * colored dots or birthday icons, wire up the subscription header, format minute counts, check and
 * renew stored credentials, write reminder text for calendar items, and style views. Most helpers
 * take an Activity or Context and read app-wide singletons such as ClientConfigurationProvider,
 * AccountPersonProvider and SubscriptionProvider. The account helpers all read the shared static
 * ACCOUNT_FACADE. The people-display overloads all feed into addPeopleDisplay, which draws one
 * icon per member through setupMemberAttendeeDot or setupMemberBirthdayIcon. verifyCredentials may
 * start another screen and finish the caller, so a caller that gets false should stop its own
 * setup.
 */
package com.cyrazo.android.util;

import android.app.Activity;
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
import android.text.style.UnderlineSpan;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.Authenticate;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.android.activity.LoadingActivity;
import com.cyrazo.android.activity.SignUp;
import com.cyrazo.android.data.AccountFacade;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.IAccountFacade;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.deeplink.magiclink.MagicLinkHandler;
import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.AccountPerson;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Subscription;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static members and nested types; the private constructor below stops anyone from
 * creating an instance.
 */
public class ActivityUtils {
    private static final String LOG_TAG = ActivityUtils.class.getSimpleName();
    /**
     * Matches any string that holds at least one character other than a hyphen, digit, ASCII
     * letter or space, so a match means the postal code is invalid: "98 101" does not match, while
     * "98101#" matches and is rejected.
     */
    private static final String POSTAL_CODE_VALIDATION = ".*[^\\-0-9a-zA-Z ].*";
    /**
     * Upper bound on the trimmed length: "12345-6789" has exactly 10 characters and passes, while
     * one more character fails.
     */
    private static final int MAX_POSTAL_CODE_LENGTH = 10;

    /**
     * Fallback prefix for a web maps page; the URL-encoded address is appended to it when no app
     * can handle the geo form.
     */
    private static final String MAPS_URI_WEB = "http://maps.google.com/?q=";
    /**
     * Geo URI prefix tried first so that an installed maps app can open the address; the 0,0
     * coordinates are followed by the query text.
     */
    private static final String MAPS_URI_APP = "geo:0,0?q=";
    /**
     * The minute counts used by getDurationDisplay: 60 per hour, 1440 per day and 10080 per week.
     */
    private static final int MINUTES_HOUR = 60;
    private static final int MINUTES_DAY = MINUTES_HOUR * 24;
    private static final int MINUTES_WEEK = MINUTES_DAY * 7;
    
    private static final String SPACE = " ";

    /**
     * Public keys for intent and bundle extras about lists and items; a sender and a reader must
     * use the same constant for a value to arrive.
     */
    public static final String LIST_TYPE_KEY = "listType";
    public static final String LIST_ID_KEY = "listId";
    public static final String LIST_NAME = "listName";
    public static final String ITEM_ID_KEY = "itemId";
    public static final String POSITION_KEY = "position";
    public static final String IS_NEW_KEY = "isNew";
    public static final String ENABLE_ADD_KEY = "enableadd";

    public static final String EXTRA_CREATION_CONTEXT = "ExtraCreationContext";

    /**
     * Public and not final, so assigning another IAccountFacade changes what every account helper
     * below uses, since each one reads this field at call time.
     */
    public static IAccountFacade ACCOUNT_FACADE = new AccountFacade();

    /**
     * Determines if the Talkback accessibility service is enabled 
     * 
     * @return True if the talkback service is being used.
     */
    public static boolean isTalkBack(Activity activity) {
        final AccessibilityManager mAccessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        mAccessibilityManager.isEnabled();
        // Touch exploration is the mode that TalkBack switches on, so its state stands in for
        // detecting TalkBack itself.
        return mAccessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Sends an update broadcast only to widget providers whose package starts with "com.cyrazo". It
     * addresses each one by its own class and includes all of its widget ids. A provider class
     * that cannot be loaded is skipped without stopping the loop.
     */
    public static void notifyWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();
        for (final AppWidgetProviderInfo widgetInfo : widgets) {
            try {
                if (widgetInfo.provider.getPackageName().startsWith("com.cyrazo")) {
                    final Intent intent = new Intent();
                    // Class.forName resolves the provider class through this app's class loader; a
                    // provider that fails to load throws ClassNotFoundException and is skipped by
                    // the catch below.
                    intent.setClass(context, Class.forName(widgetInfo.provider.getClassName()));
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    // Passes every widget id of this provider so that one broadcast updates all of
                    // its placed instances.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(widgetInfo.provider));
                    CoziRestService.filterBroadcast(context, intent);
                }
            } catch (ClassNotFoundException e) {
                // providers whose class can't be loaded are skipped
            }
        }
    }

    /**
     * Prevents instantiation, since the class holds only static helpers.
     */
    private ActivityUtils() {
    }

    /**
     * Shows the header only when a gold subscription exists and is active; otherwise the header is
     * hidden. A labelId or detailId of 0 skips that view, and a headerDividerId of 0 or less
     * leaves the divider untouched. In the active case a header tap closes the drawers and opens
     * the subscription's information URL in a web view, but only when that URL is non-null.
     */
    public static void setupSubscriptionInformationBlock(
            final CoziBaseActivity activity, int headerId, int labelId, int detailId, String detailText, int headerDividerId) {

        SubscriptionProvider subProv = SubscriptionProvider.getInstance(activity);
        Subscription goldSub = subProv.getGoldSubscription();
        // A null subscription makes this false, so the header is hidden below and goldSub is never
        // dereferenced.
        boolean showGolds = (goldSub != null && goldSub.isActive());
        if (showGolds) {
            View goldDivider = null;
            if (headerDividerId > 0) {
                goldDivider = activity.findViewById(headerDividerId);
            }
            if (labelId != 0) {
                TextView label = activity.findViewById(labelId);
                label.setText(activity.getString(R.string.label_gold_status));
            }

            if (detailId != 0) {
                TextView goldValue = activity.findViewById(detailId);
                goldValue.setText(detailText);
            }

            if (goldSub.isActive()) {
                final String subInfoUrl = goldSub.getInformationUrl();
                // The title is the about-subscription format string filled in with the gold label,
                // so translations control where the product name sits.
                final String subInfoTitle = activity.getString(R.string.header_about_subscription, activity.getString(R.string.label_cozi_gold));

                activity.findViewById(headerId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.closeDrawers();

                        if (subInfoUrl != null) {
                            CoziWebView.showWebView(activity, subInfoUrl, subInfoTitle, null, null, null, null);
                        }
                    }
                });
                if (goldDivider != null) {
                    goldDivider.setVisibility(View.GONE);
                }
            } else { // not active
                // One listener is shared by the header and the divider. It acts only when an
                // offering exists, then starts the upsell flow when online or shows an offline
                // dialog when not.
                View.OnClickListener upsellClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.closeDrawers();

                        if (SubscriptionProvider.getInstance(activity).getSubscriptionOffering() != null) {
                            if (CoziIOUtils.isConnected(activity)) {
                                activity.performGoldUpsellClick();
                            } else {
                                CoziAlertDialog dialog = new CoziAlertDialog(activity);
                                dialog.setTitle(activity.getString(R.string.label_offline_1));
                                dialog.setMessage(activity.getString(R.string.label_offline_2));
                                dialog.show();
                            }
                        }

                    }
                };
                activity.findViewById(headerId).setOnClickListener(upsellClick);
                if (goldDivider != null) {
                    // The divider reuses the header's listener, so tapping either one does the
                    // same thing.
                    goldDivider.setOnClickListener(upsellClick);
                    goldDivider.setVisibility(View.VISIBLE);
                }

            }
            activity.findViewById(headerId).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(headerId).setVisibility(View.GONE);
        }
    }

    /**
     * Groups plain and styled text views so they can be updated together. Styled views get
     * underlined text through setUnderlinedText when enabled. Each add method casts its argument
     * to TextView, so adding any other view type throws ClassCastException at add time.
     */
    public static class TextViewList {
        private final List<TextView> mTextViews = new ArrayList<>();
        private final List<TextView> mStyledTextViews = new ArrayList<>();
        
        public void addTextView(final View textView) {
            mTextViews.add((TextView) textView);
        }
        
        public void addStyledTextView(final View textView) {
            mStyledTextViews.add((TextView) textView);
        }
        
        /**
         * isEnabled affects only the styled views: true underlines their text, false sets it
         * plain. Plain views always get plain text.
         */
        public void setText(final String text, final boolean isEnabled) {
            for (TextView textView : mTextViews) {
                textView.setText(text);
            }
            
            for (TextView textView : mStyledTextViews) {
                if (isEnabled) {
                    setUnderlinedText(textView, text);
                } else {
                    textView.setText(text);
                }
            }
        }
        
        /**
         * Defaults to enabled, so styled views are underlined.
         */
        public void setText(final String text) {
            setText(text, true);
        }
        
        public void setVisibility(final int visibility) {
            for (TextView textView : mTextViews) {
                textView.setVisibility(visibility);
            }
            
            for (TextView textView : mStyledTextViews) {
                textView.setVisibility(visibility);
            }     
        }
        
        /**
         * Recolors only the styled views; setTextColor below recolors only the plain ones, so both
         * are needed to change every view.
         */
        public void setStyledTextColor(final int color) {
            for (TextView textView : mStyledTextViews) {
                textView.setTextColor(color);
            }       
        }
        
        public void setTextColor(final int color) {
            for (TextView textView : mTextViews) {
                textView.setTextColor(color);
            }       
        }
        
        /**
         * Applies only to the styled views; plain views keep their typeface.
         */
        public void setStyledTypeface(final Typeface typeface) {
            for (TextView textView : mStyledTextViews) {
                textView.setTypeface(typeface);
            }       
        }
        
        public void setGravity(final int gravity) {
            for (TextView textView : mTextViews) {
                textView.setGravity(gravity);
            }
            
            for (TextView textView : mStyledTextViews) {
                textView.setGravity(gravity);
            }       
        }
    }

    /**
     * Chooses which icon addPeopleDisplay draws for each member; passing null draws no icon.
     */
    public static enum IconType {
        ATTENDEE, BIRTHDAY;
    }

    /**
     * For each member it inflates resource as a row, draws the icon chosen by iconType, shows or
     * hides the name and radio button, adds the row to holder, then wires the click.
     * currentAttendee is compared with each member id, and a match makes the name bold, checks the
     * radio button and prefixes the content description. A null list adds nothing. The name and
     * radio views are skipped when the layout lacks them, but member_button must exist whenever
     * onClickListener is non-null.
     */
    public static void addPeopleDisplay(final Activity activity, List<HouseholdMember> attendeeMembers, String currentAttendee,
            int memberTextColor, ViewGroup holder, int resource, View.OnClickListener onClickListener, 
            boolean includeSeparators, IconType iconType, boolean hideName, boolean showRadio) {
        
        // A null activity gives an empty prefix here, but a non-empty list still needs a non-null
        // activity because the inflater comes from it.
        final String attendeeSelectedText = (activity != null) ? activity.getString(R.string.cdesc_appointment_edit_emboldened_household_member) : "";
        
        if (attendeeMembers != null) {
            for (HouseholdMember attendeeMember : attendeeMembers) {
                final LayoutInflater layoutInflater = activity.getLayoutInflater();
                if (includeSeparators) {
                    // Inflating with holder as root attaches the separator at once, so it lands
                    // before the row; with includeSeparators every row, the first included, gets
                    // one.
                    layoutInflater.inflate(R.layout.form_separator, holder);
                }

                // attachToRoot is false so that holder's layout params are resolved for the row
                // while the row is added only after it is fully set up.
                View u = layoutInflater.inflate(resource, holder, false);
                FrameLayout icon = u.findViewById(R.id.icon);
                if (iconType == IconType.ATTENDEE) {
                    setupMemberAttendeeDot(icon, activity, attendeeMember.getColorIndex());
                } else if (iconType == IconType.BIRTHDAY) {
                    setupMemberBirthdayIcon(icon, activity, attendeeMember.getColorIndex());
                }

                final String id = attendeeMember.getId();
                // A null currentAttendee highlights nobody, so every name stays regular and every
                // radio button unchecked.
                boolean currentAssignee = (currentAttendee != null && currentAttendee.equals(id));
                TextView name = u.findViewById(R.id.name);

                if (name != null) {
                	if (!hideName) {
                        name.setText(attendeeMember.getName());
                        name.setTextColor(memberTextColor);
                        name.setTypeface(currentAssignee ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        name.setVisibility(View.VISIBLE);
                    } else {
                        name.setVisibility(View.GONE);
                    }
                }

                RadioButton radioButton = u.findViewById(R.id.radio);
                if (radioButton != null) {
                    if (showRadio) {
                        radioButton.setChecked(currentAssignee);
                        radioButton.setVisibility(View.VISIBLE);
                    } else {
                        radioButton.setVisibility(View.GONE);
                    }
                }

                holder.addView(u);
                if (onClickListener != null) {
                    View memberButton = u.findViewById(R.id.member_button);
                	// A selected member's description becomes the emboldened prefix string
                	// followed by the name; others get the bare name.
                	memberButton.setContentDescription(currentAssignee ? attendeeSelectedText + attendeeMember.getName() : attendeeMember.getName());
                    memberButton.setOnClickListener(onClickListener);
                    // The tag carries the member id, so a single listener shared by all rows can
                    // tell which member was tapped.
                    memberButton.setTag(id);
                }
            }
        }
    }
    
    // with highlight
    public static void addAttendeeDisplay(final Activity activity, List<HouseholdMember> attendeeMembers, String currentAttendee,
            int memberTextColor, ViewGroup holder, int resource, View.OnClickListener onClickListener, boolean includeSeparators) {
        // Attendee dots with names shown and no radio buttons; the given currentAttendee is
        // highlighted.
        addPeopleDisplay(activity, attendeeMembers, currentAttendee, memberTextColor, holder, resource, onClickListener, 
                includeSeparators, IconType.ATTENDEE, false, false);
    }
    
    public static void addAttendeeDisplay(final Activity activity, List<HouseholdMember> attendeeMembers,
            int memberTextColor, ViewGroup holder, int resource, View.OnClickListener onClickListener) {
        // Same as above but with no highlighted member and no separators.
        addPeopleDisplay(activity, attendeeMembers, null, memberTextColor, holder, resource, onClickListener, 
                false, IconType.ATTENDEE, false, false);
    }
    
    public static void addAttendeeDisplay(final Activity activity, List<HouseholdMember> attendeeMembers, int memberTextColor, ViewGroup holder) {
        // Uses the default member layout with no click handling, no separators and no highlight.
        addPeopleDisplay(activity, attendeeMembers, null, memberTextColor, holder, R.layout.member, null, 
                false, IconType.ATTENDEE, false, false);
    }
    
    public static void addBirthdayAttendeeDisplay(final Activity activity, List<HouseholdMember> attendeeMembers, int memberTextColor, ViewGroup holder) {
        // Uses the large member layout with names hidden, so only the attendee dots show.
        addPeopleDisplay(activity, attendeeMembers, null, memberTextColor, holder, R.layout.member_large, null, 
                false, IconType.ATTENDEE, true, false);
    }
    
    public static void addBirthdayDisplay(final Activity activity, List<HouseholdMember> attendeeMembers, String currentAttendee,
    		int memberTextColor, ViewGroup holder, int resource, View.OnClickListener onClickListener, boolean includeSeparators, boolean showRadio) {
        // Birthday icons, with radio buttons shown only when showRadio is true, checked for the
        // member matching currentAttendee.
        addPeopleDisplay(activity, attendeeMembers, currentAttendee, memberTextColor, holder, resource, onClickListener,
                    includeSeparators, IconType.BIRTHDAY, false, showRadio);
    }
    
    public static void addBirthdayDisplay(final Activity activity, List<HouseholdMember> attendeeMembers, int memberTextColor,
            ViewGroup holder, int resource, View.OnClickListener onClickListener) {

        // Birthday icons with no highlight, separators or radio buttons.
        addPeopleDisplay(activity, attendeeMembers, null, memberTextColor, holder, resource, onClickListener, 
                false, IconType.BIRTHDAY, false, false);
    }

    /**
     * Adds one checkbox row per account person. A separator goes before every row except the
     * first, and before the first too when needsSeparator is true. The caller's lists receive each
     * name view and checkbox in row order, so the same index refers to the same person in both.
     * Each checkbox is tagged with the person id and given onClick, so the listener can identify
     * the person from the button it receives.
     */
    public static void addAllMemberCheckBoxes(
            final CoziBaseActivity activity, List<AccountPerson> people, CompoundButton.OnCheckedChangeListener onClick,
            final ViewGroup layout, List<TextView> memberNameTextViews, List<CheckBox> memberCheckBoxes, boolean needsSeparator) {

        ClientConfigurationProvider.getInstance(activity);
        boolean first = true;
        for (AccountPerson member : people) {
            if ((!first || needsSeparator)) {
                activity.getLayoutInflater().inflate(R.layout.form_separator, layout);
            }

            // The row is inflated without a parent, so layout attributes on its root are not
            // resolved against layout; addView then gives it default params.
            View u = activity.getLayoutInflater().inflate(R.layout.member_checkbox, null);
            setupMemberAttendeeDot((FrameLayout) u.findViewById(R.id.icon), activity, member.mColorIndex);

            TextView name = u.findViewById(R.id.name);
            name.setText(member.mName);
            name.setContentDescription(activity.getString(R.string.cdesc_appointment_edit_household_member));

            layout.addView(u);

            CheckBox checkbox = u.findViewById(R.id.attendee);
            checkbox.setContentDescription(activity.getString(R.string.cdesc_appointment_edit_select_attendee));
            if (first) {
                // Only the first checkbox requests focus, which puts initial focus at the top of
                // the list.
                checkbox.requestFocus();
                first = false;
            }
            checkbox.setTag(member.getId());
            checkbox.setOnCheckedChangeListener(onClick);

            memberNameTextViews.add(name);
            memberCheckBoxes.add(checkbox);

        }

    }

    /**
     * Same row building as addAllMemberCheckBoxes but for household members. Checkboxes get no tag
     * and no listener, the content description is the member name, and a tap anywhere on the row
     * toggles its checkbox. The caller reads the state through memberCheckBoxes in row order.
     */
    public static void addMemberCheckBoxes(final CoziBaseActivity activity, List<HouseholdMember> people,
            final ViewGroup layout, List<TextView> memberNameTextViews, List<CheckBox> memberCheckBoxes, boolean needsSeparator) {

        ClientConfigurationProvider.getInstance(activity);
        boolean first = true;
        for (HouseholdMember member : people) {
            if ((!first || needsSeparator)) {
                activity.getLayoutInflater().inflate(R.layout.form_separator, layout);
            }

            View u = activity.getLayoutInflater().inflate(R.layout.member_checkbox, null);
            setupMemberAttendeeDot((FrameLayout) u.findViewById(R.id.icon), activity, member.getColorIndex());

            TextView name = u.findViewById(R.id.name);
            name.setText(member.getName());

            layout.addView(u);

            final CheckBox cb = u.findViewById(R.id.attendee);
            cb.setContentDescription(member.getName());
            if (first) {
                cb.requestFocus();
                first = false;
            }

            // The whole row toggles the checkbox, so the tap target is larger than the box; cb is
            // final so the inner class can capture it.
            u.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cb.toggle();
                }
            });

            memberNameTextViews.add(name);
            memberCheckBoxes.add(cb);
        }
    }

    /**
     * Inflates an ImageView holding the mask drawable and adds it to the frame with the given
     * params. The image is drawn above the frame's background, so the color set by the caller
     * shows wherever the image lets it through.
     */
    private static FrameLayout setupMaskedIcon(FrameLayout iconLayout, Activity activity, int index, int maskResourceId,
            ViewGroup.LayoutParams layoutParams) {
        ImageView icon = (ImageView) activity.getLayoutInflater().inflate(R.layout.member_icon, null);
        icon.setImageResource(maskResourceId);

        iconLayout.addView(icon, layoutParams);
        iconLayout.setVisibility(View.VISIBLE);
        return iconLayout;
    }

    public static FrameLayout setupMemberBirthdayIcon(FrameLayout iconLayout, Activity activity, int index) {
        if (iconLayout != null && activity != null) {
            // The params are read before the children are removed and are then reused to size the
            // mask image.
            ViewGroup.LayoutParams layoutParams = iconLayout.getLayoutParams();
            // Clears earlier children so that calling this again on the same frame does not stack
            // icons.
            iconLayout.removeAllViews();
            // The background color is the attendee color at this index from the client
            // configuration.
            iconLayout.setBackgroundColor(ClientConfigurationProvider.getInstance(activity).getAttendeeColor(index));
            return setupMaskedIcon(iconLayout, activity, index, R.drawable.birthday_dot_mask, layoutParams);

        }

        return iconLayout;
    }

    /**
     * Resolves the member's color index from the id, then draws the icon in the same way as the
     * index overload.
     */
    public static FrameLayout setupMemberBirthdayIcon(FrameLayout iconLayout, Activity activity, String memberId) {
        final int index = AccountPersonProvider.getInstance(activity).getColorIndexForMember(memberId);
        return setupMemberBirthdayIcon(iconLayout, activity, index);
    }

    /**
     * Adds a dot without clearing the frame, so each call stacks another child; a caller that
     * reuses a frame clears it first, as fillAttendeeDot does. A null frame or activity adds
     * nothing and returns the frame as given.
     */
    public static FrameLayout setupMemberAttendeeDot(FrameLayout iconLayout, Activity activity, int index) {
        if (iconLayout != null && activity != null) {
            ViewGroup.LayoutParams layoutParams = iconLayout.getLayoutParams();
            // The same params are given to the dot, which derives its radius from them, and to
            // addView, which sizes the dot.
            iconLayout.addView(new AttendeeDot(activity, index, layoutParams), layoutParams);
        }

        return iconLayout;
    }

    public static void fillAttendeeDot(final Activity activity, int index, final View view) {

        // view must contain a FrameLayout with the icon id; it is emptied before the new dot is
        // added.
        FrameLayout iconLayout = view.findViewById(R.id.icon);
        iconLayout.removeAllViews();
        setupMemberAttendeeDot(iconLayout, activity, index);
    }

    /**
     * Draws a filled circle in the attendee color for an index. The color is fixed when the view
     * is constructed and the size comes from the layout params it was given.
     */
    public static class AttendeeDot extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mColor;
        private final ViewGroup.LayoutParams mParams;

        public AttendeeDot(Context context, int index, ViewGroup.LayoutParams layoutParams) {
            super(context);
            mColor = ClientConfigurationProvider.getInstance(context).getAttendeeColor(index);
            mParams = layoutParams;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mPaint.setColor(mColor);
            // Integer division happens before the conversion to float: a height of 25 gives radius
            // 12.0. The params need an explicit pixel height, since match_parent (-1) gives 0 and
            // wrap_content (-2) gives -1.
            final float radius = mParams.height / 2;
            // Centering at (radius, radius) puts the circle in the view's top-left corner,
            // touching its top and left edges.
            canvas.drawCircle(radius, radius, radius, mPaint);
        }
    }

    /**
     * Splits minutes into weeks, days, hours and minutes, and writes each non-zero part as number,
     * space, unit, space, with singular units for 1. For example, 1500 minutes gives 0 weeks,
     * 1500/1440 = 1 day, 60/60 = 1 hour and 0 minutes, so the result is "1 <day> 1 <hour> ". Any
     * non-empty result ends in a space.
     */
    public static String getDurationDisplay(Resources resources, int minutes, boolean includeZeroMinute) {
        StringBuilder minuteDisplay = new StringBuilder();

        // any full periods of weeks
        int weeks = minutes / MINUTES_WEEK;
        if (weeks > 0) {
            minuteDisplay.append(weeks);
            minuteDisplay.append(SPACE);

            if (weeks == 1) {
                minuteDisplay.append(resources.getString(R.string.message_week));
            } else {
                minuteDisplay.append(resources.getString(R.string.message_weeks));
            }
            minuteDisplay.append(SPACE);
        }

        // any full periods of days
        int days = minutes % MINUTES_WEEK / MINUTES_DAY;
        if (days > 0) {
            minuteDisplay.append(days);
            minuteDisplay.append(SPACE);

            if (days == 1) {
                minuteDisplay.append(resources.getString(R.string.message_day));
            } else {
                minuteDisplay.append(resources.getString(R.string.message_days));
            }
            minuteDisplay.append(SPACE);
        }

        // any full periods of hours
        int hours = minutes % MINUTES_DAY / MINUTES_HOUR;
        if (hours > 0) {
            minuteDisplay.append(hours);
            minuteDisplay.append(SPACE);

            if (hours == 1) {
                minuteDisplay.append(resources.getString(R.string.message_hour));
            } else {
                minuteDisplay.append(resources.getString(R.string.message_hours));
            }
            minuteDisplay.append(SPACE);
        }

        // A zero minutes part is written only when includeZeroMinute is set and nothing else was
        // written: 0 gives "0 <minutes> ", but 60 gives just "1 <hour> ". With the flag off, 0
        // gives an empty string.
        int remainingMinutes = minutes % MINUTES_HOUR;
        if (remainingMinutes > 0 || (includeZeroMinute && minuteDisplay.length() == 0)) {
            minuteDisplay.append(remainingMinutes);
            minuteDisplay.append(SPACE);
            if (remainingMinutes == 1) {
                minuteDisplay.append(resources.getString(R.string.message_minute));
            } else {
                minuteDisplay.append(resources.getString(R.string.message_minutes));
            }
            minuteDisplay.append(SPACE);
        }

        return minuteDisplay.toString();
    }

    /**
     * Called by a screen when the user confirms a deletion.
     */
    public interface DeleteConfirmationListener {
        void deleteConfirmed();
    }

    /**
     * Sends the user to sign in or sign up when there are no credentials; true when signed in.
     */
    public static boolean verifyAuthentication(Activity activity, RestCaller restCaller, Class<?> classToLaunchPriorToLogin) {
        // Delegates entirely to verifyCredentials, which may launch a sign-in screen and finish
        // activity.
        return verifyCredentials(activity);
    }

    public static boolean verifyAuthenticationAndRequiredAccountData(CoziBaseActivity activity) {
        // The && short-circuits, so the account-data check runs only when credentials exist; after
        // a redirect it is skipped.
        return verifyCredentials(activity) && LoadingActivity.verifyRequiredAccountDataLoaded(activity);
    }

    public static boolean verifyAuthenticationAndRequiredAccountData(CoziBaseActivity activity, RestCaller restCaller) {
        // Same result as the single-argument overload.
        return verifyAuthenticationAndRequiredAccountData(activity);
    }

    /**
     * Captures the calling class and its extras, then, if a password is stored, tries to exchange
     * it for token-based credentials. The password and old auth are removed only when authenticate
     * returns non-null. Failures are only logged, and the method goes on to check credentials.
     * With no credentials, a magic-link user is logged out; anyone else is sent to Authenticate
     * when a user name is known, or to SignUp otherwise, and the caller is finished. The result is
     * true only when credentials are present.
     */
    public static boolean verifyCredentials(Activity activity) {
        Class<?> clazz = activity.getClass();
        // Captured first so that the redirect below can carry the caller's original extras.
        Bundle extras = activity.getIntent().getExtras();

        String email = ACCOUNT_FACADE.getUserName(activity);
        String password = ACCOUNT_FACADE.getPassword(activity);

        String tag = LOG_TAG;
        LogUtils.d(tag, "verify authentication");


        if (password != null) {
            try {
                // We got a password - move to using Auth tokens
                LogUtils.d(tag, "try getting a refresh token for " + email);
                if (ACCOUNT_FACADE.authenticate(activity, RestCaller.REST_CALLER, email, password) != null) {
                    LogUtils.d(tag, "removing the password and old auth");
                    ACCOUNT_FACADE.removePasswordAndAuth(activity);
                    LogUtils.d(tag, "removed the password and old auth");
                }
            } catch (IOException io) {
                // Both catches only record the failure against the user id and fall through to the
                // credential check below rather than returning early.
                FirebaseCrashlytics.getInstance().setUserId(email);
                FirebaseCrashlytics.getInstance().log("unable to switch to the refresh token");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setUserId(email);
                FirebaseCrashlytics.getInstance().log("Auth exception on verifyCredentials " + e.getMessage());
            }
        }

        if (ACCOUNT_FACADE.getCredentials(activity) == null) {
            LogUtils.d(LOG_TAG, "failed to get credentials");

            // Magic-link users are logged out through MagicLinkHandler instead of being sent to a
            // sign-in or sign-up screen.
            if (ACCOUNT_FACADE.isMagicLinkUser(activity)) {
                MagicLinkHandler.Companion.logOutMagicLinkUser(activity);
                return false;
            }

            Intent intent;
            // Re-read after the password step; a known user name leads to the sign-in screen, and
            // no name leads to sign-up.
            if (ACCOUNT_FACADE.getUserName(activity) != null) {
                intent = new Intent(activity, Authenticate.class);
            } else {
                intent = new Intent(activity, SignUp.class);
            }
            // The launched screen receives the caller's class and its original extras under these
            // two keys.
            intent.putExtra("class_to_start", clazz);
            intent.putExtra("class_to_start_extras", extras);
            activity.startActivity(intent);
            // Finishing removes the unauthenticated screen, so Back does not return to it.
            activity.finish();

            return false;
        } else {
            LogUtils.d(LOG_TAG, "got credentials");
            return true;
        }
    }

    public static boolean isAuthenticated(Activity activity, RestCaller caller) {
        // Checks only that credentials are present; unlike verifyCredentials it never renews them
        // or redirects.
        return ACCOUNT_FACADE.getCredentials(activity) != null;
    }

    public static String getCurrentUserName(Context context) {
        return ACCOUNT_FACADE.getUserName(context);
    }

    public static void setStrictMode(Context applicationContext) {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
        // resource value leads to the permitAll policy.
        boolean strictEnabled = Boolean.parseBoolean(applicationContext.getString(R.string.enable_strict_mode));
        if (strictEnabled) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
        } else {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
    }

    public static void setUnderlinedText(final TextView textView, final String text) {
        if (text != null) {
            final SpannableString content = new SpannableString(text);
            // A single UnderlineSpan covers the whole text, so every character is underlined.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);
        } else {
            // A null text is set as-is, without a span.
            textView.setText(text);
        }
    }

    /**
     * Returns the names of the attendees who can get reminders for this item,
     * joined with the localized "and" separator.
     * 
     * @return Separated string of names
     */
    public static String getReminderRecipients(Context context, CalendarItem item, Resources resources) {
        // The item filters the household down to attendees who can receive reminders, using the
        // provider's household members, reminderable users and member list; callers treat an empty
        // joined string as nobody to remind.
        AccountPersonProvider personProv = AccountPersonProvider.getInstance(context);
        List<HouseholdMember> remindeesWithNames =
                item.getReminderableAttendees(personProv.getAllHouseholdMember(), personProv.getReminderableUsers(), personProv.getMembers(false));
        ArrayList<String> names = new ArrayList<>();
        for (HouseholdMember remindeesWithName : remindeesWithNames) {
            names.add(remindeesWithName.getName());
        }

        String seperator = resources.getString(R.string.message_and);
        return StringUtils.join(seperator, names);
    }

    /**
     * Builds the html text explaining who will get reminders for this item, or why
     * no reminders will be sent.
     * 
     * @return The explanation as styled text
     */
    public static Spanned getReminderExplanation(CalendarItem item, Resources resources, Context context) {
        StringBuilder explanation = new StringBuilder();

        // past items, except if it's a birth day
        if (isCalendarItemInThePast(item) && !item.isBirthday()) {
            explanation.append(resources.getString(R.string.message_reminder_explanation_past));
        } else {
            String reminders = getReminderRecipients(context, item, resources);

            if (reminders.length() != 0) {
                int[] remindersNotSent = item.getRemindersMinutesBeforeNotSent();
                // One pending reminder, such as {15}, picks the singular intro; {15, 60} or null
                // picks the plural one.
                if (remindersNotSent != null && remindersNotSent.length == 1) {
                    explanation.append(resources.getString(R.string.message_reminder_explanation_0_single));
                } else {
                    explanation.append(resources.getString(R.string.message_reminder_explanation_0_multiple));
                }
                explanation.append(" ");

                explanation.append(reminders);
                explanation.append(" ");

                explanation.append(resources.getString(R.string.message_reminder_explanation_1));

            } else {

                explanation.append(resources.getString(R.string.message_reminder_explanation_contact));
            }
        }

        return Html.fromHtml(explanation.toString());
    }

    public static boolean isCalendarItemInThePast(CalendarItem calendarItem) {
        // The start time must be non-null; an item starting exactly now does not count as past,
        // since the comparison is strict.
        long startDate = calendarItem.getStartDateTime().getTime();
        long now = System.currentTimeMillis();
        return startDate < now;
    }

    /**
     * @param calendarItem
     *            The calendar item in question
     * @return If the given calendar item supports
     *         being sent or received via notifications
     */
    public static boolean remindersSupported(CalendarItem calendarItem, Resources resources, Context context) {
        // Uses the same past and birthday rule as getReminderExplanation, so the two stay
        // consistent.
        if (isCalendarItemInThePast(calendarItem) && !calendarItem.isBirthday()) {
            return false;
        }

        // Having no reminderable recipients, shown by an empty joined string, means reminders are
        // not supported.
        String reminders = getReminderRecipients(context, calendarItem, resources);
        if (reminders.length() == 0) {
            return false;
        }

        return true;
    }

    public static boolean showCalendarNotificationOnDelete(Activity activity, CalendarItem calendarItem) {
        
        // True only when the account can use calendar change notifications and at least one
        // attendee of the item can be notified.
        boolean canAccess = ClientConfigurationProvider.getInstance(activity)
                .canAccessFeature(ClientConfiguration.Feature.CalendarChangeNotifications);

        AccountPersonProvider personProv = AccountPersonProvider.getInstance(activity);
        List<String> personNames = calendarItem.getNotifiableAttendees(personProv.getCalChangeNotifiablePersons(true));

        return canAccess && personNames.size() > 0;
    }
    
    /**
     * There's no direct way to check if the softkeyboard is shown so we have to use a hack.
     * It uses the fact that the keyboard forces the screen size to reduce to the point where
     * a view changes height.  This is not fool proof, for instance if the app was started in 
     * landscape mode and then changes to portrait with the keyboard present then this check
     * will not work. 
     * 
     * @param context
     * @param currentView - which view is associated with the keyboard
     * @return true if the view is shorter than 80% of the display height
     */
    public static boolean isSoftkeyboardShowing(Context context, View currentView) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final double displayHeight = wm.getDefaultDisplay().getHeight();
        // For example, a display 2000 pixels tall gives a threshold of 1600, so a 1500-pixel view
        // counts as the keyboard showing.
        return currentView.getHeight() < displayHeight - (displayHeight * 0.2);
    }

    /**
     * Only a focused EditText counts; other focused views never claim the keyboard.
     */
    private static boolean isViewControllingSoftkeyboard(View view) {
        if (view instanceof EditText) {
            return ((EditText) view).hasFocus();
        } 
        return false;
    }
    
    /**
     * Gets the view that first activated the SoftKeyboard if it is shown.
     * 
     * @param context
     * @param parentView 
     * @return a view that is associated with the shown keyboard, if it is shown.
     */
    public static View getSoftkeyboardView(Context context, View parentView) {
        // Does a breadth-first search from parentView, checking each view before queuing its
        // children, so the focused EditText closest to the root is returned. It returns null when
        // the keyboard is not judged to be showing or no focused EditText is found.
        if (isSoftkeyboardShowing(context, parentView)) {
            final LinkedList<View> viewQueue = new LinkedList<>();
            viewQueue.add(parentView);

            while (!viewQueue.isEmpty()) {
                View v = viewQueue.remove(0);
                if (isViewControllingSoftkeyboard(v)) {
                    return v;
                }

                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        // Null children are skipped so the queue holds only real views.
                        if (vg.getChildAt(i) != null) {
                            viewQueue.add(vg.getChildAt(i));
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads a JSON file at a fixed system path and returns its signupCobrand value. It returns
     * null when the file is missing, the key is absent, or anything fails, since every Throwable
     * is caught and logged.
     */
    private static String getSignupCobrandFromFile(Context context) {
        try {
            File cozi_props = new File(File.separator + "system" + File.separator + "etc" + File.separator + "cozi_properties.json");
            if (cozi_props.exists()) {
                FileInputStream fis = new FileInputStream(cozi_props);
                String props = CoziIOUtils.convertStreamToString(fis);
                JSONObject propsJSON = new JSONObject(props);

                return propsJSON.optString("signupCobrand", null);
            }
        } catch (Throwable t) {
            LogUtils.log("COZI", "Unable to load signup cobrand from file", t);
        }

        return null;
    }

    /**
     * Stored preference first, then the system file, then the app's own cobrand resource. The
     * first resolved value is saved, so later calls return it even if the file changes.
     */
    public static String getSignupCobrand(Context context) {
        String result = null;
        String appCobrand = context.getString(R.string.cobrand);

        SharedPreferences prefs = context.getSharedPreferences(CoziPreferenceFile.SIGNUP.getFileName(), 0);
        if (prefs.contains(CoziPreferenceKey.SIGNUP_COBRAND.getPreferenceKey())) { // Signup cobrand already set
            // The key is known to exist here, so the stored value is what gets returned.
            result = prefs.getString(CoziPreferenceKey.SIGNUP_COBRAND.getPreferenceKey(), appCobrand);
        } else { // Load the signup cobrand from the file or use app cobrand
            result = getSignupCobrandFromFile(context);
            if (result == null) {
                // Falls back to the app cobrand when the file gives nothing; the result is then
                // stored so the lookup happens only once.
                result = appCobrand;
            }
            // save the selection for future retrieval.
            PreferencesUtils.putString(context, CoziPreferenceKey.SIGNUP_COBRAND, result);
        }

        return result;
    } 

    /**
     * Gives the button the gray background, keeping its padding.
     * @param btn 
     */
    public static void makeButtonGray(View btn) {
        if (btn != null) {
            int paddingLeft = btn.getPaddingLeft();
            int paddingTop = btn.getPaddingTop();
            int paddingRight = btn.getPaddingRight();
            int paddingBottom = btn.getPaddingBottom();
            
            btn.setBackgroundResource(R.drawable.cozi_btn_gray);
            
            btn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
    
    @SuppressWarnings("deprecation")
    public static void setBackgroundHighlight(ClientConfigurationProvider clientConfig, View view) {
        if(view != null){
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(clientConfig.getHeaderColor()));
            states.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(clientConfig.getHeaderColor()));
            states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(clientConfig.getHeaderColor()));

            view.setBackgroundDrawable(states);
        }
    }
    
    /**
     * Gives the view the header color as background when it is pressed, disabled
     * or focused, and a transparent background otherwise.
     * 
     * @param context
     * @param clientConfig
     * @param view - View that should be changed
     */
    @SuppressWarnings("deprecation")
    public static void setMinicalBackgroundHighlight(Context context, ClientConfigurationProvider clientConfig, View view) {

        if(view != null){
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(clientConfig.getHeaderColor()));
            // A negative attribute matches when that state is absent, so this entry covers
            // disabled views.
            states.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(clientConfig.getHeaderColor()));
            states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(clientConfig.getHeaderColor()));
            // The wildcard matches every state, so it must stay last or it would hide the entries
            // above it.
            states.addState(StateSet.WILD_CARD, new ColorDrawable(context.getResources().getColor(
                    android.R.color.transparent)));
            view.setBackgroundDrawable(states);
        }
    }
    
    /**
     * postalCode must be non-null. After trimming it must be 1 to 10 characters drawn from
     * letters, digits, hyphens and spaces: "  K1A 0B1 " becomes "K1A 0B1", 7 characters, and
     * passes, while an all-space input trims to "" and fails.
     */
    public static boolean validPostalCode(String postalCode) {
        postalCode = postalCode.trim();
        return !postalCode.matches(POSTAL_CODE_VALIDATION) 
                && postalCode.length() <= MAX_POSTAL_CODE_LENGTH && postalCode.length() >= 1;
    }
    
    public static void addMapListener(TextView v, final String address, final Activity activity) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The single-argument URLEncoder.encode turns spaces into '+', so "1 Main St"
                // becomes "1+Main+St".
                Uri uri = Uri.parse(MAPS_URI_APP + URLEncoder.encode(address));
                Intent mapAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(mapAppIntent);

                } catch (ActivityNotFoundException e) {
                    // When no app handles the geo URI, the same encoded address is opened as a web
                    // maps page instead.
                    Uri openWebURL = Uri.parse(MAPS_URI_WEB + URLEncoder.encode(address));
                    Intent mapWebIntent = new Intent(Intent.ACTION_VIEW, openWebURL);
                    activity.startActivity(mapWebIntent);
                }

            }

        });
    }

    /**
     * Shows the formatted text in the text view with the link text inside it
     * made clickable and not underlined.
     * 
     * @param activity
     * @param formatId - resource id for a format string that takes the link text
     * @param linkId - resource id for the text that will be clickable 
     * @param textViewId - resource id for the text view that will show the text
     * @param clickResult - the action to perform when the link is clicked
     * @return - the link text colors the text view had before
     */
    public static ColorStateList decoratePartOfStringWithLink(final CoziBaseActivity activity, int formatId, int linkId, int textViewId, final Runnable clickResult) {
        String link = activity.getString(linkId);
        String legalTextFormat = activity.getString(formatId, link);
        @SuppressWarnings("deprecation")
        Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(legalTextFormat);      
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                clickResult.run(); 
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };

        // The span covers the first occurrence of the link text in the formatted string, so the
        // format must contain it, or indexOf returns -1 and setSpan throws. For example, "Read the
        // %1$s now" with "Terms" gives "Read the Terms now" and a span from 9 to 14.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either boundary out of the link.
        WordtoSpan.setSpan(clickableSpan, legalTextFormat.indexOf(link),legalTextFormat.indexOf(link) + link.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
        TextView uiTextView = activity.findViewById(textViewId);
        // The colors are read before the new text is set and returned to the caller.
        ColorStateList textColors = uiTextView.getLinkTextColors();
        uiTextView.setText(WordtoSpan);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        uiTextView.setMovementMethod(LinkMovementMethod.getInstance());   

        return textColors;
    }

    public static boolean isKindleFire() {
        // An exact, case-sensitive comparison of the manufacturer name reported by Build against
        // one fixed value.
        return Build.MANUFACTURER.equals("Amazon");
    }
}
