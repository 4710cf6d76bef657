/*
 * Lists contacts in an alphabetical, filterable list in one of two modes, chosen by the
 * EXTRA_LOCAL_CONTACTS intent flag: browsing the account's contacts, with category selection, a
 * text filter, letter jumping and long-press view/delete actions, or picking device contacts with
 * checkboxes to import them. Contacts come from ContactsProvider and are sorted into mContacts.
 * recreateAdapter then rebuilds the ContactWrapper rows from mContacts after every data, category
 * or filter change, and records where each header letter first appears. In import mode the device
 * list loads on a GetLocalContacts background task, and the checked IDs are written by
 * PutLocalContacts, after which the activity finishes with RESULT_OK. While mContacts is null,
 * input stays turned off until loading completes.
 */
package com.cyrazo.androidfree.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ContactsProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.lib.ImageDownloader;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Contact;
import com.cyrazo.androidfree.newmodel.ContactCategory;
import com.cyrazo.androidfree.newmodel.Photo;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.FilterEditText;
import com.cyrazo.androidfree.widget.ListWindow;
import com.cyrazo.androidfree.widget.QuickActionWindow;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Shows the Cozi contacts list. The activity runs in one of two modes:
 * "normal" mode, the regular view/edit list of Cozi contacts, and "import"
 * mode, in which the device's local contacts are listed with checkboxes so
 * that several can be selected and imported.
 */
public class ContactsList extends CoziBaseActivity implements FilterEditText.FilterableActivity, ActivityUtils.DeleteConfirmationListener {

    @SuppressWarnings("UnusedDeclaration")
    private static final String LOG_TAG = "ContactsList";

    /**
     * Request code for ViewContact; a RESULT_OK under it makes onActivityResult reload the list.
     */
    protected static final int REQUEST_CODE_VIEW_CONTACT = 0;
    /**
     * Request code used when this activity starts a second copy of itself in import mode; a
     * RESULT_OK resets the category and filter and reloads.
     */
    protected static final int REQUEST_CODE_IMPORT = 1;

    /**
     * Upper bound for one import: buttonDone compares the selection size against it, so 50
     * selected contacts import, while 51 show dialog 116 instead.
     */
    private static final int MAX_CONTACTS_IMPORT = 50;

    /**
     * Sorted source list for the adapter; includes hidden contacts and family entries, which
     * createContactWrapper drops. Null means nothing has loaded yet, and fillDataIntoView then
     * disables input.
     */
    private List<Contact> mContacts = null;
    /**
     * Adapter position of the row last long-clicked, or -1 when none; deleteConfirmed reads it,
     * and recreateAdapter resets it.
     */
    private int mClickPosition = -1;
    /**
     * Maps each header character to the adapter position of the first row carrying it;
     * scrollToLetterHeaderBar uses it to jump to a letter.
     */
    private Map<Character, Integer> mLetterPositions = null;
    private ClientConfigurationProvider mClientConfigProvider = null;
    /**
     * True in import mode; it is read from the intent in setupData before the views are built, and
     * most methods branch on it.
     */
    private boolean mUseLocalContacts = false;

    /**
     * Instance-state keys: the selected IDs and the import flag are saved in both modes, while
     * category and filter are saved only in normal mode.
     */
    private static final String SAVED_SELECTED_CONTACTS_BUNDLE_KEY = "savedSelectedContactsBundleKey";
    private static final String SAVED_SELECTED_CATEGORY_ID_BUNDLE_KEY = "savedSelectedCategoryIdBundleKey";
    private static final String SAVED_SELECTED_CATEGORY_NAME_BUNDLE_KEY = "savedSelectedCategoryNameBundleKey";
    private static final String SAVED_SELECTED_FILTER_BUNDLE_KEY = "savedSelectedFilterBundleKey";
    private static final String SAVED_IMPORTING_STATE_BUNDLE_KEY = "savedImportingStateBundleKey";

    // Stores the set of selected local contact IDs.
    private HashSet<String> mSelectedContacts = new HashSet<String>();

    /**
     * Boolean intent extra; when true, the activity lists device contacts for import instead of
     * the account's contacts.
     */
    public static final String EXTRA_LOCAL_CONTACTS = "extraLocalContacts";

    /**
     * The currently selected category; both are null when "all" is selected.
     */
    private String mSelectedCategoryId = null;
    /**
     * Kept alongside the ID so the action-bar subtitle can be restored after recreation without
     * another category lookup.
     */
    private String mSelectedCategoryName = null;

    /**
     * Tip line above the list; recreateAdapter uses it for the empty-result messages.
     */
    private TextView mTip = null;
    /**
     * Decides how the category drop-down ListWindow is created.
     */
    private boolean mIsLargeScreen = false;

    private FilterEditText mFilterEditText = null;
    private View mFilterCancelButton = null;

    /**
     * Loads contact photo thumbnails into row icons in normal mode, caching them under
     * CONTACTS_PHOTO_THUMBNAILS_CACHE_PREFIX.
     */
    private ImageDownloader mImageDownloader = null;

    private static final Comparator<Contact> LAST_NAME_COMPARATOR = new Contact.LastNameComparator();

    /**
     * The 27 letter slots in jump order, '#' first; scrollToLetterHeaderBar walks forward from the
     * requested slot.
     */
    private static final Character[] ALPHABET_ARRAY = {'#', 'A', 'B', 'C',
            'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * List view of ALPHABET_ARRAY so that indexOf and get can be used on it.
     */
    private static final List<Character> ALPHABET_LIST = Arrays.asList(ALPHABET_ARRAY);

    private static final String CONTACTS_PHOTO_THUMBNAILS_CACHE_PREFIX = "cpt";

    /**
     * The intro dialog appears on the first two creations in normal mode: a stored count of 0
     * shows it and stores 1, 1 shows it and stores 2, and 2 no longer shows it.
     */
    private static final int INTRO_DIALOG_COUNT = 2;

    /**
     * One factory and one bold span shared by every row; populate attaches the same span object to
     * each new Spannable it creates.
     */
    private static final Spannable.Factory SPANNABLE_FACTORY = Spannable.Factory.getInstance();
    private static final StyleSpan BOLD_STYLE_SPAN = new StyleSpan(Typeface.BOLD);

    /**
     * True while an import of local contacts is running.
     */
    private static volatile boolean mDontInterruptImporting = false;

    /**
     * Created in setupData and attached to the ListView in setupViews, so setupData must run
     * first.
     */
    private ArrayAdapter<ContactWrapper> mAdapter = null;
    /**
     * Label for the "all" category, used as the default subtitle and as the first drop-down entry.
     */
    private String mAllString = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When verification fails, the rest of setup is skipped and no views or data are created.
        super.onCreate(savedInstanceState);

        // setupData must come before setupViews, because setupViews needs mUseLocalContacts and
        // attaches the adapter that setupData creates.
        if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(this, RestCaller.REST_CALLER)) {
            setupData();
            setupViews(savedInstanceState);

            // The intro dialog applies only to accounts that can edit contacts and only to the
            // normal list, not to the import picker.
            if (ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.ContactsEdit) &&
                    !mUseLocalContacts) {
                int showDialogCount =
                        PreferencesUtils.getInt(this, PreferencesUtils.CoziPreference.CONTACTS_INTRO_COUNT, 0);

                if (showDialogCount < INTRO_DIALOG_COUNT) {
                    showDialog(119);
                    // The pre-increment stores the new count, so each creation that shows the
                    // dialog uses up one of the INTRO_DIALOG_COUNT showings.
                    PreferencesUtils.putInt(this, PreferencesUtils.CoziPreference.CONTACTS_INTRO_COUNT, ++showDialogCount);
                }
            }

            // Import mode gets an Up action bar with a fixed title, and home then acts as back;
            // normal mode gets the navigation bar.
            if (mUseLocalContacts) {
                setupActionBar(R.drawable.navbar_contacts, ActionBarManager.ActionBarType.UP);
                setActionBarTitle(getString(R.string.header_contacts_import), false);
            } else {
                setupActionBar(R.drawable.navbar_contacts, ActionBarManager.ActionBarType.NAVIGATION);
            }

            // Restores the category and filter saved in normal mode; in import mode these keys
            // were never written, so the saved values are null.
            if (savedInstanceState != null) {
                fillDataIntoView(savedInstanceState.getString(SAVED_SELECTED_CATEGORY_ID_BUNDLE_KEY),
                        savedInstanceState.getString(SAVED_SELECTED_CATEGORY_NAME_BUNDLE_KEY),
                        savedInstanceState.getString(SAVED_SELECTED_FILTER_BUNDLE_KEY));
            } else {
                fillDataIntoView(null, null, null);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the stored last navigation area points at contacts whenever
        // this screen is in front.
        super.onResume();
        PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                NavigationFragment.NavigationArea.CONTACTS.name());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saved in both modes, so checkboxes keep their state across recreation; setupViews reads
        // this value back.
        outState.putSerializable(SAVED_SELECTED_CONTACTS_BUNDLE_KEY, mSelectedContacts);
        // Stores the static import-running flag, which onRestoreInstanceState combines with the
        // live value.
        outState.putBoolean(SAVED_IMPORTING_STATE_BUNDLE_KEY, isDontInterrupt());

        if (!mUseLocalContacts) {
            outState.putString(SAVED_SELECTED_CATEGORY_ID_BUNDLE_KEY, mSelectedCategoryId);
            outState.putString(SAVED_SELECTED_CATEGORY_NAME_BUNDLE_KEY, mSelectedCategoryName);

            // The filter field exists only in normal mode, so in import mode no filter is saved.
            if (mFilterEditText != null) {
                outState.putString(SAVED_SELECTED_FILTER_BUNDLE_KEY, mFilterEditText.getCurrentFilter());
            }
        }
    }

    private void setupData() {
        mUseLocalContacts = getIntent().getBooleanExtra(EXTRA_LOCAL_CONTACTS, false);

        // In import mode this starts the background load and leaves mContacts null; in normal mode
        // it fills mContacts synchronously.
        getContactsFromProvider();

        mLetterPositions = new HashMap<Character, Integer>();
        mClientConfigProvider = ClientConfigurationProvider.getInstance(this);

        mAllString = getResources().getString(R.string.label_contacts_category_all);

        mImageDownloader = new ImageDownloader(this, CONTACTS_PHOTO_THUMBNAILS_CACHE_PREFIX);

        // Row views are recycled: a row is inflated and highlighted only when there is no
        // convertView, and populate then rewrites every part of it that differs between contacts.
        mAdapter = new ArrayAdapter<ContactWrapper>(this, R.layout.contacts_item_row) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = convertView;

                if (row == null) {
                    LayoutInflater layoutInflater = getLayoutInflater();
                    row = layoutInflater.inflate(R.layout.contacts_item_row, parent, false);

                    View namWrapper = row.findViewById(R.id.name_wrapper);
                    // Applied once per inflated row, because a recycled row keeps its background.
                    ActivityUtils.setBackgroundHighlight(mClientConfigProvider, namWrapper);
                }

                final ContactWrapper contactWrapper = getItem(position);
                // populate receives the position so that ContactClickListener can remember which
                // row was long-clicked.
                contactWrapper.populate(row, position);

                return row;
            }
        };
    }

    private void setupViews(Bundle savedInstanceState) {
        if (mUseLocalContacts) {
            // Import mode adds the toolbar that holds the done and uncheck-all buttons that
            // setButtonEnabledState drives.
            setContentView(R.layout.contacts_import, R.layout.contacts_content, R.layout.contacts_import_toolbar);
        } else {
            setContentView(R.layout.contacts, R.layout.contacts_content);
        }

        mTip = (TextView) findViewById(R.id.tip);

        // setupWindowShade follows the content view so that the shade exists before
        // fillDataIntoView calls setWindowShade.
        mIsLargeScreen = mPageLayout.isLargeScreenDevice();
        setupWindowShade();

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        if (savedInstanceState != null) {
            // Replaces the empty set created at the field declaration with the set saved in
            // onSaveInstanceState.
            mSelectedContacts = (HashSet<String>) savedInstanceState.getSerializable(SAVED_SELECTED_CONTACTS_BUNDLE_KEY);
        }

        cobrandAlphabetRightNav();

        View filterContainer = findViewById(R.id.filter_row);

        if (mUseLocalContacts) {
            // No filter while importing local contacts.
            filterContainer.setVisibility(View.GONE);
        } else {
            filterContainer.setVisibility(View.VISIBLE);

            // The filter field is looked up only in normal mode, so mFilterEditText stays null in
            // import mode, and every filter step checks for that.
            mFilterEditText = (FilterEditText) findViewById(R.id.filter);

            if (mFilterEditText != null) {
                mFilterEditText.setFilterableActivity(this);
            }
        }

        mFilterCancelButton = findViewById(R.id.cancel_filter);
    }

    /**
     * Only import mode has these buttons; both are enabled only when at least one contact is
     * selected and forceDisable is false, so turnOffUserInput can switch them off during loading
     * or importing.
     */
    private void setButtonEnabledState(boolean forceDisable)
    {
        if (mUseLocalContacts) {
            boolean imp = getSelectedContactsCount() > 0 && !forceDisable;
            findViewById(R.id.done).setEnabled(imp);
            findViewById(R.id.button_uncheck_all).setEnabled(imp);
        }
    }

    /**
     * @return true if:
     * 1) There is any contact in the list, and
     * 2) That contact is not a hidden contact or family<br>
     * If that is true, then we can safely show the browse contacts screen. If
     * not, then we should show the IUE about no contacts.
     */
    private boolean contactsContainsNonHiddenContact()
    {
        // An empty mContacts returns false here; the test mirrors createContactWrapper, so false
        // means no row could be displayed.
        boolean retValue = false;

        for (Contact contact : mContacts) {
            if (!contact.hidden && !Contact.ContactType.FAMILY.equals(
                    contact.type)) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    /**
     * Drives the whole screen from mContacts: null disables input while data loads; a list with
     * nothing visible shows the no-contacts view; otherwise the rows are rebuilt and the saved
     * category and filter are restored.
     */
    private void fillDataIntoView(String selectedCategoryId, String selectedCategoryName, String filter) {
        if (mContacts != null) {
            if (!mUseLocalContacts) {
                // Resets the category fields and the subtitle to "all" before deciding what to
                // show; the selected category is put back further down.
                updateSelectedCategory(null, null);
            }

            if (mContacts.isEmpty() || !contactsContainsNonHiddenContact()) {
                // Show IUE for no contacts.
                showIue(true);
            } else {
                if (mTip != null) {
                    if (mUseLocalContacts) {
                        mTip.setVisibility(View.VISIBLE);
                        mTip.setText(getResources().getString(R.string.message_contacts_tip));
                    } else {
                        mTip.setVisibility(View.GONE);
                    }
                }

                // The adapter is rebuilt with the requested category before the filter field is
                // set, and the rebuild reads the filter currently in the field.
                recreateAdapter(selectedCategoryId);
                setButtonEnabledState(false);

                // Show normal contacts view.
                showIue(false);

                // Restore the selected category of the drop down list.
                if (selectedCategoryId != null) {
                    updateSelectedCategory(selectedCategoryId, selectedCategoryName);
                }

                if (mFilterEditText != null) {
                    // A null filter clears the field, so a fresh start or a reload in import mode
                    // begins unfiltered.
                    if (filter != null) {
                        mFilterEditText.setCurrentFilter(filter);
                    } else {
                        mFilterEditText.clear();
                    }
                }
            }

            // Reached both for the no-contacts view and for the list, so the shade is lifted once
            // data exists.
            setWindowShade(false);
        } else {
            turnOffUserInput();
        }
    }

    /**
     * Used while contacts load and while an import runs: shows the shade and the reloading state,
     * and disables the import buttons.
     */
    private void turnOffUserInput() {
        setWindowShade(true);
        setReloading(true);
        setButtonEnabledState(true);
    }

    /**
     * Rebuilds the rows from mContacts and resets the letter positions to match. A contact is kept
     * when it passes the filter, if one is set, and is in the category, if one is given. It is
     * then wrapped unless it is hidden or a family entry. Ends by choosing the tip text and
     * whether the filter row is shown.
     */
    private void recreateAdapter(String selectedCategoryId)
    {
        mAdapter.clear();
        mLetterPositions.clear();
        // A remembered long-click position no longer refers to the same row once the list is rebuilt.
        mClickPosition = -1;

        //preprocess filter
        String[] filterTokens = null;

        if (mFilterEditText != null
                && !StringUtils.isNullOrEmpty(mFilterEditText.getCurrentFilter()))
        {
            // Filter tokens are computed once per rebuild rather than once for each contact.
            filterTokens = FilterEditText.preprocessFilter(mFilterEditText.getCurrentFilter());
        }

        if (mContacts != null) {
            for (Contact contact : mContacts) {
                String filterMatch = null;
                boolean useContact = true;

                // If there is a filter, it takes first priority
                if (filterTokens != null) {
                    // A non-null result both admits the contact and becomes the text shown under
                    // its name in the filter_match view.
                    filterMatch = contact.matchesFilter(filterTokens);
                    useContact = (filterMatch != null);
                }

                // Then see if it matches the selected category
                if (selectedCategoryId != null) {
                    // The category test runs after the filter test; a contact needs to pass both,
                    // so the filter cannot bring in contacts from other categories.
                    useContact = useContact && contact.isInCategory(selectedCategoryId);
                }

                if (useContact) {
                    ContactWrapper contactWrapper = createContactWrapper(contact, filterMatch);

                    if (contactWrapper != null) {
                        // Adding happens in mContacts order, so the position stored in
                        // createContactWrapper is the position this wrapper takes.
                        mAdapter.add(contactWrapper);
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
            LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode() +
                    "For Jordan: [" + mAdapter.getCount() + "] contacts displayed, [" + mContacts
                    .size() + "] contacts total (includes hidden contacts and households)");
        }

        // With no matches and a non-empty filter, the filter row stays visible so the user can
        // change the text. With no matches and no filter, it is hidden along with the empty list.
        boolean displayFilterField = !mUseLocalContacts;
        if (mAdapter.isEmpty()) {
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(getResources().getString(R.string.message_contacts_tip_no_contacts_in_this_category));

            if (mFilterEditText != null && !StringUtils.isNullOrEmpty(
                    mFilterEditText.getCurrentFilter())) {
                mTip.setText(getResources().getString(R.string.message_tip_no_results_found));
            } else {
                displayFilterField = false;
            }
        } else {
            // When rows exist, import mode keeps its instructions tip, while normal mode hides the
            // tip.
            mTip.setVisibility(mUseLocalContacts ? View.VISIBLE : View.GONE);
        }

        View filterContainer = findViewById(R.id.filter_row);
        filterContainer.setVisibility(!displayFilterField ? View.GONE : View.VISIBLE);
    }

    private void getContactsFromProvider()
    {
        if (mUseLocalContacts) {
            // Get this on a background thread.
            new GetLocalContacts().execute();
            mContacts = null;
        } else {
            // Loads the account's contacts; the false argument is the opposite of the true passed
            // in GetLocalContacts, which loads the device list.
            mContacts = ContactsProvider.getInstance(this).getContactList(false);

            if (mContacts != null) {
                Collections.sort(mContacts, LAST_NAME_COMPARATOR);
            }
        }
    }

    @Override
    public void dataUpdated()
    {
        LogUtils.d(this, LOG_TAG, "dataUpdated");
        getContactsFromProvider();

        if (!mUseLocalContacts) {
            String currentFilter = null;

            if (mFilterEditText != null) {
                currentFilter = mFilterEditText.getCurrentFilter();
            }

            fillDataIntoView(mSelectedCategoryId, mSelectedCategoryName, currentFilter);
        } else {
            fillDataIntoView(null, null, null);
        }
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Contacts, their categories and local contact photos are the data kinds this screen works
        // with.
        return new ResourceState.CoziDataType[]{
                ResourceState.CoziDataType.CONTACT,
                ResourceState.CoziDataType.CONTACT_CATEGORY,
                ResourceState.CoziDataType.CONTACT_LOCAL_PHOTO
        };
    }

    @Override
    public void checkForErrors()
    {
        // mUpdateErrors is inherited; dialog 101 is shown only when the provider reports at least
        // one failed contact update.
        mUpdateErrors = ContactsProvider.getInstance(this).getFailedContactsUpdates();

        if (mUpdateErrors != null && mUpdateErrors.size() > 0) {
            doDialogShow(101);
        }
    }

    @Override
    protected void updateErrorDialogDismissed()
    {
        // Clears the recorded failures before reloading, so the same errors are not reported again
        // by the next check.
        ContactsProvider.getInstance(this).clearFailedContactsUpdates();
        dataUpdated();
    }

    @Override
    protected int[] getButtonsToCobrand() {
        return new int[]{
                R.id.done,
                R.id.button_uncheck_all,
                R.id.plus_button,
                R.id.button_no_contacts
        };
    }

    /**
     * Has the public (View) signature Android requires for a layout onClick handler, and takes the
     * start letter from the tapped letter's text.
     */
    public void rightNavOnClick(View rightNavLetterTextView)
    {
        TextView btn = (TextView) rightNavLetterTextView;
        String rightNavText = btn.getText().toString();
        Character startLetter = StringUtils.getStartLetter(rightNavText);

        scrollToLetterHeaderBar(startLetter);
    }

    /**
     * Scrolls the list to the first contact whose header letter is the given
     * letter or the next letter present in the list.
     */
    private void scrollToLetterHeaderBar(Character startLetter )
    {
        // Example: a tap on 'C' gives index 3. If mLetterPositions holds only 'A' at 0 and 'D' at
        // 5, the loop finds nothing at 'C' and selects position 5, at 'D'.
        int sizeOfAlphabet = ALPHABET_LIST.size();
        int indexOfRequestedLetter = ALPHABET_LIST.indexOf(startLetter);

        ListView listView = (ListView) findViewById(android.R.id.list);

        // Iterate the full list of letters until one is found that exists in the list of contacts
        for (int i = indexOfRequestedLetter; i < sizeOfAlphabet; i++) {
            Character foundLetter = ALPHABET_LIST.get(i);
            Integer position = mLetterPositions.get(foundLetter);

            if (position != null) {
                listView.setSelection(position.intValue());
                return;
            }
        }

        // The user selected a letter later in the alphabet than any entry in the contact list,
        // so just scroll to the last row
        listView.setSelection(mAdapter.getCount() - 1);
    }

    public void onAddClick(View v) {
        LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode()
                + "onAddClick: unimplemented");
    }

    /**
     * Gives every letter in the side alphabet strip the configured highlight background.
     */
    private void cobrandAlphabetRightNav()
    {
        ViewGroup alphabetNav = (ViewGroup) findViewById(R.id.alphabet_nav);
        int childCount = alphabetNav.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View letter = alphabetNav.getChildAt(i);
            ActivityUtils.setBackgroundHighlight(mClientConfigProvider, letter);
        }
    }

    /**
     * Changes only the selected-ID set, and only for rows now in the adapter, so contacts hidden
     * by filter or category keep their state. notifyDataSetChanged then makes populate redraw each
     * checkbox from the set.
     */
    private void setAllCheckStates(boolean valueToSet)
    {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ContactWrapper contactWrapper = mAdapter.getItem(i);
            contactWrapper.setCheck(valueToSet);
        }

        mAdapter.notifyDataSetChanged();
        setButtonEnabledState(false);
    }

    public void buttonUncheckAll(View v)
    {
        setAllCheckStates(false);
    }

    public void buttonDone(View v)
    {
        // Checks the size of the ID set, which can include IDs saved before a recreation, and not
        // the rows now shown.
        if (getSelectedContactsCount() > MAX_CONTACTS_IMPORT) {
            showDialog(116);
        } else {
            performImport();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.import_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = isDrawerOpen();
        // The import action appears only in normal mode and only while the navigation drawer is
        // closed.
        menu.findItem(R.id.action_import).setVisible(!drawerOpen && !mUseLocalContacts);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // In import mode home goes through onBackPressed, so a running import still
                // triggers the interrupt dialog instead of closing.
                if (mUseLocalContacts) {
                    onBackPressed();
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;

            case R.id.action_import:
                startImportActivityForResult(this);
                break;

            default:
                if (R.id.action_import != item.getItemId()) {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }

        return handled;
    }

    public int getSelectedContactsCount()
    {
        return mSelectedContacts.size();
    }

    public int getContactsAlreadyImportedCount()
    {
        return ContactsProvider.getInstance(this).getContactsImported();
    }

    public void performImport()
    {
        // Does nothing when no contact is selected. Otherwise it collects the selected contacts in
        // sorted list order, locks the screen and writes them on a background task.
        if (!mSelectedContacts.isEmpty()) {
            setResult(RESULT_OK);

            List<Contact> contactsToImport = new LinkedList<Contact>();

            // Matches on local ID, so only contacts in the loaded device list can be imported,
            // even if the set holds other IDs.
            for (Contact contact : mContacts) {
                if (mSelectedContacts.contains(contact.getLocalId())) {
                    contactsToImport.add(contact);
                }
            }

            turnOffUserInput();
            new PutLocalContacts().execute(contactsToImport);

            AnalyticsUtils.trackEvent(this, "Contacts Import");
        }
    }

    /**
     * Loads the device's native contacts in the background.
     */
    private class GetLocalContacts extends AsyncTask<Void, Void, List<Contact>>
    {
        @Override
        protected List<Contact> doInBackground(Void... params)
        {
            List<Contact> contacts =
                    ContactsProvider.getInstance(ContactsList.this).getContactList(true);
            return contacts;
        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            // Runs on the main thread after loading, so mContacts is replaced and the views are
            // refreshed there, without any locking.
            setReloading(false);
            mContacts = result;

            Collections.sort(mContacts, LAST_NAME_COMPARATOR);
            fillDataIntoView(null, null, null);
        }
    }

    /**
     * Imports the selected native contacts in the background, then finishes
     * the activity.
     */
    private class PutLocalContacts extends AsyncTask<List<Contact>, Void, Void>
    {
        @Override
        protected Void doInBackground(List<Contact>... params)
        {
            // The flag is true only while the provider calls run, and onBackPressed and
            // onSaveInstanceState check it. It is static, so every instance of this activity sees
            // it.
            setDontInterrupt(true);
            ContactsProvider.getInstance(ContactsList.this).resetContactsImportedCount();
            ContactsProvider.getInstance(ContactsList.this).putContactList(params[0]);
            setDontInterrupt(false);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Finishes with RESULT_OK, which the caller receives under REQUEST_CODE_IMPORT and
            // uses to reload its list.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void deleteConfirmed()
    {
        // The bounds check guards against a stale position; recreateAdapter resets it to -1, so a
        // rebuilt list cannot delete a different contact.
        if (mClickPosition >= 0 && mAdapter.getCount() > mClickPosition) {
            final ContactWrapper wrapper = mAdapter.getItem(mClickPosition);
            // The row leaves the adapter before the provider delete, so it disappears without
            // waiting for a reload.
            mAdapter.remove(wrapper);

            ContactsProvider.getInstance(this).deleteContact(wrapper.mContact);
            mAdapter.notifyDataSetChanged();
            mClickPosition = -1;

            AnalyticsUtils.trackEventWithCreationContext(this,
                        "Contacts Delete Contact",
                        "Quick Action", null);
        }
    }

    @Override
    protected void onSubtitleClick(View view) {
        // The category drop-down opens only while the navigation drawer is closed.
        if (!isDrawerOpen()) {
            updateSubtitleDropdownListOfCategories(view);
        }
    }

    /**
     * Builds a fresh drop-down on each tap: an "all" entry with a null ID, then a rule, then one
     * entry per category. The entry matching mSelectedCategoryId is bold, or "all" when none is
     * selected.
     */
    private void updateSubtitleDropdownListOfCategories(View view) {
        final ListWindow categoriesSubtitleMenu =
                new ListWindow(ContactsList.this, view, !mIsLargeScreen, mIsLargeScreen, false);

        List<ContactCategory> contactCategories = ContactsProvider.getInstance(ContactsList.this)
                .getContactCategories();

        Typeface typeface = Typeface.DEFAULT;

        String noSelectedCategoryId = null;

        if (mSelectedCategoryId == null) {
            typeface = Typeface.DEFAULT_BOLD;
        }

        addCategoryToSubtitleMenu(categoriesSubtitleMenu, noSelectedCategoryId, typeface, mAllString);
        categoriesSubtitleMenu.addOrangeRule();

        if (contactCategories != null && !contactCategories.isEmpty())
        {
            for (ContactCategory contactCategory : contactCategories) {
                // Reset for each category, so only the selected category's entry is bold.
                typeface = Typeface.DEFAULT;

                if (mSelectedCategoryId != null && mSelectedCategoryId.equals(contactCategory.getId())) {
                    typeface = Typeface.DEFAULT_BOLD;
                }

                addCategoryToSubtitleMenu(categoriesSubtitleMenu, contactCategory.getId(), typeface, contactCategory.getName());
            }
        }

        categoriesSubtitleMenu.show();
    }

    /**
     * Add the given category to the subtitle drop-down. The category
     * will appear in the dropdown and can be selected
     *
     * @param categoriesSubtitleMenu The ListWindow to add the category to
     * @param categoryName The actual name of the category
     */
    protected void addCategoryToSubtitleMenu(final ListWindow categoriesSubtitleMenu, final String categoryId, final Typeface typeface, final String categoryName) {
        categoriesSubtitleMenu.addItem(categoryName, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A null ID means the "all" entry, which clears both category fields.
                if (categoryId != null) {
                    updateSelectedCategory(categoryId, categoryName);
                } else {
                    updateSelectedCategory(null, null);
                }

                // Any typed filter is cleared when the category changes, and the list is rebuilt
                // for the new category.
                cancelFilter(null);
                recreateAdapter(categoryId);
                categoriesSubtitleMenu.delayedDismiss();

                AnalyticsUtils.trackEvent(ContactsList.this, "Contacts Change Category");
            }
        }, null, typeface);
    }

    /**
     * Changes the text in the subtitle field to the passed in category name,
     * and fills the correct category info into field variables.
     * @param categoryName
     */
    private void updateSelectedCategory(String categoryId, String categoryName)
    {
        // Both fields change together so that the saved state and the subtitle stay consistent.
        mSelectedCategoryId = categoryId;
        mSelectedCategoryName = categoryName;

        String newSubtitle = mAllString;

        if (categoryName != null) {
            newSubtitle = categoryName;
        }

        // In import mode the title stays the import header whatever category is passed; in normal
        // mode the subtitle shows the category name, or mAllString for null.
        if (mUseLocalContacts) {
            setActionBarTitle(getString(R.string.header_contacts_import), false);
        } else {
            setActionBarTitle(newSubtitle, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_VIEW_CONTACT:
                if (RESULT_OK == resultCode) {
                    LogUtils.d(this, LOG_TAG, "Contact was modified, refreshing data");
                    dataUpdated();
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case REQUEST_CODE_IMPORT:
                if (RESULT_OK == resultCode) {
                    // After an import, the category is reset to "all" and the filter is cleared,
                    // so the new contacts are not hidden, and then the data reloads and the
                    // provider refreshes.
                    updateSelectedCategory(null, null);
                    cancelFilter(null);
                    dataUpdated();
                    ContactsProvider.getInstance(this).refresh();
                }
                break;

            default:
                // Do nothing.
                break;
        }

        // Runs after every result, whatever its request code or result code.
        ContactsProvider.getInstance(this).processLocalChanges();
    }

    /**
     * Determine the appropriate icon to display for the contact.
     */
    private void setIcon(Contact contact, View contactRow)
    {
        ImageView icon = (ImageView)contactRow.findViewById(R.id.icon);

        // Sets a placeholder image (company or person) that stays visible unless a photo download
        // replaces it.
        if (contact.isCompany()) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_placeholder_company_thumbnail));
        } else {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_placeholder_person));
        }
    }

    @Override
    public void doFilter(String filterString) {
        // The cancel button shows only while there is filter text, and the rows are rebuilt for
        // the current category.
        if (StringUtils.isNullOrEmpty(filterString)) {
            updateFilterCancelButtonVisibility(false);
        } else {
            updateFilterCancelButtonVisibility(true);
        }

        recreateAdapter(mSelectedCategoryId);
    }

    private void updateFilterCancelButtonVisibility(boolean show) {
        if (mFilterCancelButton != null) {
            if (show) {
                mFilterCancelButton.setVisibility(View.VISIBLE);
            } else {
                mFilterCancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public (View) signature for use as a layout click handler; it is also called directly with
     * null.
     */
    public void cancelFilter(View v) {
        if (mFilterEditText != null) {
            mFilterEditText.clear();
        }
    }

    private ContactWrapper createContactWrapper(Contact contact, String filterMatch) {
        ContactWrapper contactWrapper;

        // Hidden contacts and family entries get no row but stay in mContacts, which is why the
        // log in recreateAdapter reports two different counts.
        if (contact.hidden) {
            LogUtils.d(this, LOG_TAG, "createContactWrapper: suppressing hidden contact: " + "firstname ["
                    + contact.firstName + "]");
            contactWrapper = null;
        } else if (Contact.ContactType.FAMILY.equals(contact.type)) {
            LogUtils.d(this, LOG_TAG,
                    "createContactWrapper: suppressing family organization: " + "firstname ["
                            + contact.organizationName + "]"
            );
            contactWrapper = null;
        } else {
            contactWrapper = new ContactWrapper(contact, filterMatch);

            // Set the position for this letter in the list if it's not used yet
            if (this.mLetterPositions.get(contactWrapper.getHeaderChar()) == null) {
                mLetterPositions.put(contactWrapper.getHeaderChar(), mAdapter.getCount());
                contactWrapper.setUseHeaderChar(true);
            }
        }

        return contactWrapper;
    }

    /**
     * Shows or hides the IUE for having no contacts, hiding the normal
     * contacts view while it is shown.
     *
     * @param show
     */
    private void showIue(boolean show) {
        // Exactly one of the list content and the no-contacts view is visible at a time.
        View normalContactsView = findViewById(R.id.contacts_content_wrapper);

        if (normalContactsView != null) {
            normalContactsView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        View iue = findViewById(R.id.no_contacts);

        if (iue != null) {
            iue.setVisibility(show ? View.VISIBLE : View.GONE);

            // In import mode the no-contacts view gets its own message and a done label, and
            // iueButton then closes the picker.
            if (show && mUseLocalContacts) {
                TextView textView = (TextView) iue.findViewById(R.id.iue_text);
                textView.setText(getString(R.string.label_no_local_contacts));

                Button button = (Button) iue.findViewById(R.id.button_no_contacts);
                button.setText(getString(R.string.button_done));

                setButtonEnabledState(false);
            }
        }
    }

    /**
     * Static so other activities can open the import picker; accounts without the ContactsEdit
     * feature get the upsell screen instead.
     */
    public static void startImportActivityForResult(CoziBaseActivity activity) {
        if (ClientConfigurationProvider.getInstance(activity).canAccessFeature(ClientConfiguration.Feature.ContactsEdit)) {
            Intent importIntent = new Intent(activity, ContactsList.class);
            importIntent.putExtra(ContactsList.EXTRA_LOCAL_CONTACTS, true);

            activity.startActivityForResult(importIntent, REQUEST_CODE_IMPORT);
        } else {
            activity.openContactsImportUpsell("Import");
        }
    }

    /**
     * In import mode closes the activity without a result; otherwise starts
     * the import.
     * @param view
     */
    public void iueButton(View view) {
        // Import mode finishes with RESULT_CANCELED, so the caller's onActivityResult does not
        // reload; normal mode starts an import.
        if (mUseLocalContacts) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            startImportActivityForResult(this);
        }
    }

    @Override
    public void onBackPressed() {
        // While an import runs, back shows dialog 118 instead of finishing; at any other time it
        // finishes.
        if (mUseLocalContacts && isDontInterrupt()) {
            LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode() + "User clicked back while importing");
            showDialog(118);
        } else {
            LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode() + "User clicked back viewing contacts, "
                    + "or wasn't in the 'don't interrupt state'");
            finish();
        }
    }

    /**
     * Tracks whether an import is running, so that it is kept across a
     * restore of the instance state.
     */
    private void setDontInterrupt(boolean newValue) {
        mDontInterruptImporting = newValue;
    }

    private boolean isDontInterrupt() {
        return mDontInterruptImporting;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the importing flag before the base class handles the state.
        setDontInterrupt(isDontInterrupt() && savedInstanceState.getBoolean(SAVED_IMPORTING_STATE_BUNDLE_KEY));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * When the keyboard is shown we need to hide a couple other views to make room
     * for the keyboard
     * @param keyboardIsUp
     */
    @Override
    public void keyboardStateChanged(boolean keyboardIsUp) {
        super.keyboardStateChanged(keyboardIsUp);

        // Hides the alphabet strip and its separator while the keyboard is up, and shows them
        // again when it goes down.
        View alphabetNav = (ViewGroup) findViewById(R.id.alphabet_nav);

        if (alphabetNav != null) {
            alphabetNav.setVisibility(keyboardIsUp ? View.GONE : View.VISIBLE);
        }

        View separator = (ViewGroup) findViewById(R.id.separator);

        if (separator != null) {
            separator.setVisibility(keyboardIsUp ? View.GONE : View.VISIBLE);
        }
    }

    private String getTagForImportVsNormalMode() {
        // Prefix added to log lines so the two modes can be told apart.
        return (mUseLocalContacts ? "@importing@: " : "@norm@: ");
    }

    /**
     * Pairs a contact with its row state: the header character, whether this row shows it, and the
     * filter match text. populate applies this state to a recycled row view.
     */
    private class ContactWrapper
    {
        private Contact mContact = null;
        private String mHeaderChar = " ";
        private boolean mUseHeaderChar = false;
        private String mFilterMatch = null;

        private ContactWrapper(Contact contact, String filterMatch)
        {
            mContact = contact;
            mFilterMatch = filterMatch;

            // The header character comes from the organization name for companies, otherwise from
            // the last, first or middle name in that order; with no names at all it is '#'.
            if (contact.isCompany()) {
                mHeaderChar = String.valueOf(StringUtils.getStartLetter(contact.organizationName));
            } else {
                String lastName = contact.lastName;
                String firstName = contact.firstName;
                String middleName = contact.middleName;

                if (!StringUtils.isNullOrEmpty(lastName)) {
                    mHeaderChar = String.valueOf(StringUtils.getStartLetter(lastName));
                } else if (!StringUtils.isNullOrEmpty(firstName)) {
                    mHeaderChar = String.valueOf(StringUtils.getStartLetter(firstName));
                } else if (!StringUtils.isNullOrEmpty(middleName)) {
                    mHeaderChar = String.valueOf(StringUtils.getStartLetter(middleName));
                } else {
                    mHeaderChar = String.valueOf('#');
                }
            }
        }

        /**
         * Builds the displayed name and sets up the row according to the mode. Every field is set
         * or hidden on each call, because the row view may have last shown a different contact.
         */
        private void populate(View row, int position) {
            SpannableStringBuilder nameDisplaySpannableStringBuilder = new SpannableStringBuilder();

            if (mContact.isCompany()) {
                // Display the company name in bold
                if (!StringUtils.isNullOrEmpty(mContact.organizationName)) {
                    Spannable companySpannable = SPANNABLE_FACTORY.newSpannable(mContact.organizationName);
                    companySpannable.setSpan(BOLD_STYLE_SPAN, 0, mContact.organizationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameDisplaySpannableStringBuilder.append(companySpannable);
                }
            } else {
                // Bold the last name, or the first available name if there is no last name
                String lastName = mContact.lastName;
                String middleName = mContact.middleName;
                String firstName = mContact.firstName;

                // Order of names: with a last name, "first middle LAST" with the last name bold;
                // without it, "FIRST middle" with the first name bold; with only a middle name,
                // that name bold.
                if (!StringUtils.isNullOrEmpty(lastName)) {
                    Spannable lastNameSpannable = SPANNABLE_FACTORY.newSpannable(lastName);
                    lastNameSpannable.setSpan(BOLD_STYLE_SPAN, 0, lastName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (!StringUtils.isNullOrEmpty(firstName)) {
                        nameDisplaySpannableStringBuilder.append(firstName).append(" ");
                    }

                    if (!StringUtils.isNullOrEmpty(middleName)) {
                        nameDisplaySpannableStringBuilder.append(middleName).append(" ");
                    }

                    nameDisplaySpannableStringBuilder.append(lastNameSpannable);
                } else if (!StringUtils.isNullOrEmpty(firstName)) {
                    Spannable firstNameSpannable = SPANNABLE_FACTORY.newSpannable(firstName);
                    firstNameSpannable.setSpan(BOLD_STYLE_SPAN, 0, firstName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameDisplaySpannableStringBuilder.append(firstNameSpannable);

                    if (!StringUtils.isNullOrEmpty(middleName)) {
                        nameDisplaySpannableStringBuilder.append(" ").append(middleName);
                    }
                } else if (!StringUtils.isNullOrEmpty(middleName)) {
                    Spannable middleNameSpannable = SPANNABLE_FACTORY.newSpannable(middleName);
                    middleNameSpannable.setSpan(BOLD_STYLE_SPAN, 0, middleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameDisplaySpannableStringBuilder.append(middleNameSpannable);
                }
            }

            TextView contactTextView = (TextView) row.findViewById(R.id.name);
            contactTextView.setText(nameDisplaySpannableStringBuilder);

            final View clickableArea = row.findViewById(R.id.name_wrapper);

            if (mUseLocalContacts) {
                CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
                checkBox.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked; a recycled row's listener belongs
                // to another contact and would otherwise change that contact's selection.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(mSelectedContacts.contains(mContact.getLocalId()));
                checkBox.setOnCheckedChangeListener(new ContactCheckedChanged(mContact
                        .getLocalId()));

                // Tapping the name walks up the view parents until one contains the checkbox, then
                // toggles it, and the checkbox listener updates the selection.
                clickableArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewParent parent = v.getParent();

                        while (parent != null) {
                            if (parent instanceof View) {
                                View rowView = (View) parent;
                                CheckBox checkBox =
                                        (CheckBox) rowView.findViewById(R.id.checkbox);

                                if (checkBox != null) {
                                    checkBox.toggle();
                                    break;
                                }
                            }

                            parent = parent.getParent();
                        }
                    }
                });
            }

            final ImageView imageView = (ImageView) row.findViewById(R.id.icon);

            // Normal mode resets the icon to a placeholder first, so a recycled row never keeps
            // the previous contact's image while the thumbnail download runs.
            if (!mUseLocalContacts) {
                imageView.setVisibility(View.VISIBLE);
                setIcon(mContact, row);
                imageView.setTag(null);

                if (mContact.mDetails != null && mContact.mDetails.mPhoto != null) {
                    Photo photo = mContact.mDetails.mPhoto;

                    // A download starts only when the photo has a non-empty thumbnail URL.
                    if (photo != null && photo.getThumbUrl() != null && !"".equals(photo.getThumbUrl())) {
                        mImageDownloader.download(photo.getThumbUrl(), imageView, null, false);
                    }
                }
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Set on long click to quick action
            if (!mUseLocalContacts) {
                ContactClickListener contactClickListener = new ContactClickListener(mContact, position);
                clickableArea.setOnLongClickListener(contactClickListener);
                clickableArea.setOnKeyListener(contactClickListener);
                clickableArea.setOnClickListener(contactClickListener);
            }

            TextView textView = (TextView) row.findViewById(R.id.filter_match);

            if (StringUtils.isNullOrEmpty(mFilterMatch)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(mFilterMatch);
            }

            textView = (TextView) row.findViewById(R.id.letter);

            // Only the first row of each letter shows the header, tinted with the configured
            // header color; every other row hides it.
            if (mUseHeaderChar) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(mHeaderChar);
                textView.setBackgroundColor(mClientConfigProvider.getHeaderColor());
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        private void setUseHeaderChar(boolean newUseHeaderChar) {
            mUseHeaderChar = newUseHeaderChar;
        }

        private char getHeaderChar() {
            // Returns the first character of mHeaderChar; the constructor assigns it on every
            // branch.
            return mHeaderChar.charAt(0);
        }

        /**
         * Adds or removes this contact's local ID in the set of selected
         * contacts, which is tracked separately from the checkboxes in the list.
         *
         * @param newCheck
         */
        private void setCheck(boolean newCheck)
        {
            String id = mContact.getLocalId();

            // Contacts with no local ID can never be selected.
            if (!StringUtils.isNullOrEmpty(id)) {
                if (newCheck) {
                    mSelectedContacts.add(id);
                } else {
                    mSelectedContacts.remove(id);
                }
            }
        }
    }

    /**
     * Opens the contact on click or on the Enter or D-pad center key, and opens quick actions on a
     * long click; it holds the row position for a later delete.
     */
    private class ContactClickListener implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener
    {
        private final Contact mContact;
        private final int mPosition;

        public ContactClickListener(Contact contact, int position)
        {
            mContact = contact;
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View view) {
            // Stored before the menu opens, so deleteConfirmed knows which row to remove once
            // dialog 120 is confirmed.
            mClickPosition = mPosition;

            //set up quick action menu
            final QuickActionWindow qa = new QuickActionWindow(ContactsList.this, view, false);
            qa.addViewItem(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onAnyClick();
                    qa.delayedDismiss();
                }
            });

            qa.addDeleteItem(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showDialog(120);
                    qa.delayedDismiss();
                }
            });

            qa.show();

            // Returns true to consume the long click, so no ordinary click follows it.
            return true;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {
            boolean ret = false;

            // Reacts only on key-up, so one press opens the contact once; other keys are left for
            // the view.
            if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) &&
                    (KeyEvent.ACTION_UP == event.getAction())) {
                onAnyClick();
                ret = true;
            }

            return ret;
        }

        @Override
        public void onClick(View view)
        {
            onAnyClick();
        }

        private void onAnyClick()
        {
            // Started for a result, so a RESULT_OK from the contact screen reloads this list.
            ViewContact.startViewContactActivity(ContactsList.this,
                    mContact.getId(),
                    "List View",
                    REQUEST_CODE_VIEW_CONTACT,
                    false);
        }
    }

    /**
     * Keeps mSelectedContacts in step with one row's checkbox, holding the local ID of the contact
     * that row showed when the listener was attached.
     */
    private class ContactCheckedChanged implements CompoundButton.OnCheckedChangeListener
    {
        private String mId;

        private ContactCheckedChanged(String id)
        {
            mId = id;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (!StringUtils.isNullOrEmpty(mId)) {
                if (isChecked) {
                    mSelectedContacts.add(mId);
                } else {
                    mSelectedContacts.remove(mId);
                }
            }

            // Refreshes the import buttons after every change, so they are enabled exactly when
            // the set has at least one ID.
            setButtonEnabledState(false);
        }
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea()
    {
        return NavigationFragment.NavigationArea.CONTACTS;
    }
}
