/*
 * Shows a contacts list screen in one of two modes, chosen by the EXTRA_LOCAL_CONTACTS intent
 * extra: a browse mode over contacts held by ContactsProvider, and an import mode that loads
 * device contacts on a background task and lets the user tick some to copy in. Contacts are sorted
 * by last name. recreateAdapter then filters them by the text filter and the selected category and
 * wraps each shown one in a ContactWrapper, recording the first adapter position of each header
 * letter so the alphabet side bar can jump to it. ContactWrapper.populate binds each recycled row.
 * In import mode it wires checkboxes into the shared mSelectedContacts set; in browse mode it
 * wires click, key and long-click handlers. While mContacts is null the screen stays shaded and
 * input is off; PutLocalContacts writes the chosen contacts and finishes with RESULT_OK, which the
 * browse instance handles in onActivityResult by reloading.
 */
package com.cyrazo.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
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

import com.cyrazo.android.R;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ContactsProvider;
import com.cyrazo.android.lib.ImageDownloader;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.android.newmodel.Contact;
import com.cyrazo.android.newmodel.ContactCategory;
import com.cyrazo.data.model.Photo;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.AdvertisingUtils;
import com.cyrazo.android.util.AnalyticsUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.FilterEditText;
import com.cyrazo.android.widget.ListWindow;
import com.cyrazo.android.widget.QuickActionWindow;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements FilterableActivity so FilterEditText can call doFilter, and
 * DeleteConfirmationListener so a confirmed delete from the quick-action dialog reaches
 * deleteConfirmed. The same class is started a second time, with EXTRA_LOCAL_CONTACTS set, to act
 * as its own import screen.
 */
public class ContactsList extends CoziBaseActivity implements FilterEditText.FilterableActivity, ActivityUtils.DeleteConfirmationListener {

    private static final String LOG_TAG = "ContactsList";

    /**
     * Used by both loading paths so the browse list and the import list are ordered the same way;
     * header letter positions depend on this ordering being applied before recreateAdapter runs.
     */
    private static final Comparator<Contact> LAST_NAME_COMPARATOR = new Contact.LastNameComparator();
    /**
     * The factory and the bold span are shared by every row; populate attaches BOLD_STYLE_SPAN to
     * each newly created name spannable.
     */
    private static final Spannable.Factory SPANNABLE_FACTORY = Spannable.Factory.getInstance();
    private static final StyleSpan BOLD_STYLE_SPAN = new StyleSpan(android.graphics.Typeface.BOLD);
    // letters of the right-side navigation, in list order; '#' collects names without a leading letter
    private static final Character [] ALPHABET_ARRAY = new Character [] {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * List view over ALPHABET_ARRAY so scrollToLetterHeaderBar can find a letter's index and walk
     * forward from it.
     */
    private final static List<Character> ALPHABET_LIST = Arrays.asList(ALPHABET_ARRAY);
    /**
     * Request code for viewing a single contact; a RESULT_OK reply triggers a full reload in
     * onActivityResult.
     */
    protected static final int REQUEST_CODE_VIEW_CONTACT = 0;
    /**
     * Used both as the activity request code for the import screen and as the permission request
     * code for READ_CONTACTS, so onActivityResult and onRequestPermissionsResult each switch on
     * it.
     */
    protected static final int REQUEST_CODE_IMPORT = 1;
    /**
     * Upper bound on ticked contacts per import; buttonDone shows dialog 116 instead of importing
     * when the selection is larger.
     */
    private static final int MAX_CONTACTS_IMPORT = 50;
    /**
     * onCreate shows the intro dialog on this many launches in browse mode, counted in a stored
     * preference.
     */
    private static final int INTRO_DIALOG_COUNT = 2;

    /**
     * Cache prefix handed to ImageDownloader for contact thumbnails.
     */
    private static final String CONTACTS_PHOTO_THUMBNAILS_CACHE_PREFIX = "cpt";
    /**
     * Bundle keys. The category and filter keys are written only in browse mode, while the
     * selection and import-state keys are written in both modes.
     */
    private static final String SAVED_SELECTED_CATEGORY_ID_BUNDLE_KEY = "savedSelectedCategoryIdBundleKey";
    private static final String SAVED_SELECTED_CATEGORY_NAME_BUNDLE_KEY = "savedSelectedCategoryNameBundleKey";
    private static final String SAVED_SELECTED_CONTACTS_BUNDLE_KEY = "savedSelectedContactsBundleKey";
    private static final String SAVED_SELECTED_FILTER_BUNDLE_KEY = "savedSelectedFilterBundleKey";
    private static final String SAVED_IMPORTING_STATE_BUNDLE_KEY = "savedImportingStateBundleKey";

    /**
     * Boolean intent extra; true starts this activity in import mode.
     */
    public static final String EXTRA_LOCAL_CONTACTS = "extraLocalContacts";

    /**
     * Sorted list of every contact, hidden ones and FAMILY entries included, which are dropped
     * only when wrapping. Null means still loading, which fillDataIntoView shows as a shaded,
     * reloading screen.
     */
    private List<Contact> mContacts = null;
    /**
     * Adapter position of the row whose quick-action window was last opened, or -1 when none;
     * deleteConfirmed reads it to know which row to remove.
     */
    private int mClickPosition = -1;
    /**
     * Maps each header letter to the adapter position of its first row and is rebuilt by
     * recreateAdapter. Example: rows Adams, Allen, Baker give A to 0 and B to 2.
     */
    private Map<Character, Integer> mLetterPositions = null;
    private ClientConfigurationProvider mClientConfigProvider = null;
    private boolean mUseLocalContacts = false;
    /**
     * Local IDs of ticked contacts in import mode; as a set, ticking the same contact twice keeps
     * one entry. Saved to and restored from the instance bundle.
     */
    private HashSet<String> mSelectedContacts = new HashSet<String>();
    /**
     * Null selects all contacts; the name, when present, becomes the action bar subtitle.
     */
    private String mSelectedCategoryId = null;
    private String mSelectedCategoryName = null;
    private TextView mTip = null;
    private boolean mIsLargeScreen = false;
    private FilterEditText mFilterEditText = null;
    private View mFilterCancelButton = null;
    private ImageDownloader mImageDownloader = null;
    /**
     * Static so the flag outlives recreation of the activity during an import; volatile because
     * PutLocalContacts writes it from its background thread while the UI thread reads it in
     * onBackPressed.
     */
    private static volatile boolean mDontInterruptImporting = false;

    /**
     * Holds the ContactWrapper rows left after filtering; created once in setupData and refilled
     * by recreateAdapter.
     */
    private ArrayAdapter<ContactWrapper> mAdapter = null;
    /**
     * Localized label used both as the subtitle and as the first dropdown entry for the
     * all-contacts choice.
     */
    private String mAllString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below is skipped when the authentication and account-data check returns
        // false.
        if (ActivityUtils.verifyAuthenticationAndRequiredAccountData(this)) {
            setupData();
            setupViews(savedInstanceState);

            // The intro dialog appears only in browse mode for users with the ContactsEdit
            // feature. The stored count is bumped each time, so with INTRO_DIALOG_COUNT of 2 it
            // shows while the count is 0 or 1 and never after.
            if (ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.ContactsEdit) && !mUseLocalContacts) {
                int count = PreferencesUtils.getInt(this, PreferencesUtils.CoziPreference.CONTACTS_INTRO_COUNT, 0);
                if (count < INTRO_DIALOG_COUNT) {
                    showDialog(119);
                    PreferencesUtils.putInt(this, PreferencesUtils.CoziPreference.CONTACTS_INTRO_COUNT, count + 1);
                }
            }

            // Import mode gets an up button and a fixed import title; browse mode gets the
            // navigation drawer.
            if (mUseLocalContacts) {
                setupActionBar(ActionBarManager.ActionBarType.UP);
                setActionBarTitle(getString(R.string.header_contacts_import), false);
            } else {
                setupActionBar(ActionBarManager.ActionBarType.NAVIGATION);
            }

            // On recreation the saved category and filter are reapplied; in import mode those keys
            // are never written, so they read back as null.
            if (savedInstanceState != null) {
                fillDataIntoView(savedInstanceState.getString(SAVED_SELECTED_CATEGORY_ID_BUNDLE_KEY), savedInstanceState.getString(SAVED_SELECTED_CATEGORY_NAME_BUNDLE_KEY), savedInstanceState.getString(SAVED_SELECTED_FILTER_BUNDLE_KEY));
            } else {
                fillDataIntoView(null, null, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records contacts as the last navigation area on every resume, in both modes.
        PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                NavigationFragment.NavigationArea.CONTACTS.name());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved in both modes so ticked contacts survive a rotation in import mode.
        outState.putSerializable(SAVED_SELECTED_CONTACTS_BUNDLE_KEY, this.mSelectedContacts);
        // Records whether an import was running; onRestoreInstanceState combines it with the
        // static flag.
        outState.putBoolean(SAVED_IMPORTING_STATE_BUNDLE_KEY, isDontInterrupt());
        if (!mUseLocalContacts) {
            outState.putString(SAVED_SELECTED_CATEGORY_ID_BUNDLE_KEY, this.mSelectedCategoryId);
            outState.putString(SAVED_SELECTED_CATEGORY_NAME_BUNDLE_KEY, this.mSelectedCategoryName);
            if (mFilterEditText != null) {
                outState.putString(SAVED_SELECTED_FILTER_BUNDLE_KEY, mFilterEditText.getCurrentFilter());
            }
        }
    }

    /**
     * Must run before setupViews, which attaches mAdapter to the list. In import mode
     * getContactsFromProvider only starts a task, and its onPostExecute runs on the UI thread
     * after onCreate returns, when the adapter and views already exist.
     */
    private void setupData() {
        mUseLocalContacts = this.getIntent().getBooleanExtra(EXTRA_LOCAL_CONTACTS, false);
        getContactsFromProvider();
        this.mLetterPositions = new HashMap<Character, Integer>();
        this.mClientConfigProvider = ClientConfigurationProvider.getInstance(this);
        this.mAllString = getResources().getString(R.string.label_contacts_category_all);
        this.mImageDownloader = new ImageDownloader(this, CONTACTS_PHOTO_THUMBNAILS_CACHE_PREFIX);
        // getView reuses convertView when given. The highlight background is applied only when a
        // row is first inflated, while populate rebinds every field each time because a recycled
        // row may have shown another contact.
        mAdapter = new ArrayAdapter<ContactWrapper>(this, R.layout.contacts_item_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = getLayoutInflater().inflate(R.layout.contacts_item_row, parent, false);
                    // Here's where we set the background color, but we don't have the data yet
                    View nameWrapper = row.findViewById(R.id.name_wrapper);
                    ActivityUtils.setBackgroundHighlight(mClientConfigProvider, nameWrapper);
                }

                // The position is passed on so the row's click listener remembers which adapter
                // row it belongs to.
                final ContactWrapper contactWrapper = getItem(position);
                contactWrapper.populate(row, position);

                return row;
            }
        };
    }

    /**
     * Import mode uses a layout with a toolbar holding Done and Uncheck All; browse mode uses the
     * drawer layout. Both share contacts_content.
     */
    private void setupViews(Bundle savedInstanceState) {
        if (mUseLocalContacts) {
            setContentView(R.layout.contacts_import, R.layout.contacts_content, R.layout.contacts_import_toolbar);
        } else {
            setContentView(R.layout.activity_drawer_nav, R.layout.contacts_content);
        }

        mTip = (TextView) findViewById(R.id.tip);
        // The large-screen flag decides how the category dropdown window is built.
        mIsLargeScreen = mPageLayout.isLargeScreenDevice();

        setupWindowShade();

        final ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        // Replaces the empty set created at field initialization with the saved selection.
        if (savedInstanceState != null) {
            this.mSelectedContacts = (HashSet<String>) savedInstanceState.getSerializable(SAVED_SELECTED_CONTACTS_BUNDLE_KEY);
        }

        cobrandAlphabetRightNav();

        final View filterContainer = findViewById(R.id.filter_row);
        // The filter row and FilterEditText are used only in browse mode, so mFilterEditText stays
        // null in import mode and every filter check guards on that.
        if (mUseLocalContacts) {
            filterContainer.setVisibility(View.GONE);
        } else {
            filterContainer.setVisibility(View.VISIBLE);

            mFilterEditText = (FilterEditText) findViewById(R.id.filter);
            if (mFilterEditText != null) {
                mFilterEditText.setFilterableActivity(this);
            }
        }
        // Looked up in both modes; updateFilterCancelButtonVisibility checks it for null before
        // use.
        mFilterCancelButton = findViewById(R.id.cancel_filter);
    }

    /**
     * Acts only in import mode. Done and Uncheck All are enabled when at least one contact is
     * ticked, unless forceDisable is set, as turnOffUserInput does while loading or importing.
     */
    private void setButtonEnabledState(boolean forceDisable) {
        if (mUseLocalContacts) {
            final boolean enabled = (getSelectedContactsCount() > 0) && !forceDisable;
            findViewById(R.id.done).setEnabled(enabled);
            findViewById(R.id.button_uncheck_all).setEnabled(enabled);
        }
    }

    // Returns true if the current list of contacts we're holding onto contains at least one contact
    // that is not hidden
    private boolean contactsContainsNonHiddenContact() {
        for (Contact contact : mContacts) {
            // FAMILY entries count as hidden here too, matching what createContactWrapper drops,
            // so a list holding only those shows the empty-state view.
            if (!contact.hidden && !Contact.ContactType.FAMILY.equals(contact.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the loading state when mContacts is null, the empty-state view when nothing is
     * visible, or else rebuilds the list and reapplies the given category and filter. The category
     * is first reset to all, then set again only when selectedCategoryId is non-null.
     */
    private void fillDataIntoView(String selectedCategoryId, String selectedCategoryName, String filter) {

        if (mContacts != null) {
            if (!mUseLocalContacts) {
                updateSelectedCategory(null, null);
            }

            // An empty list and a list of only hidden or FAMILY contacts both show the empty-state
            // view instead of the list.
            if ((mContacts.isEmpty()) || (!contactsContainsNonHiddenContact())) {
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

                // The adapter is rebuilt with the requested category before updateSelectedCategory
                // stores it, so the rows and the subtitle end up agreeing.
                recreateAdapter(selectedCategoryId);

                setButtonEnabledState(false);
                showIue(false); // OK, guess we had contacts, turn off the IUE
                if (selectedCategoryId != null) {
                    updateSelectedCategory(selectedCategoryId, selectedCategoryName);
                }
                if (mFilterEditText != null) {
                    if (filter != null) {
                        mFilterEditText.setCurrentFilter(filter);
                    } else {
                        mFilterEditText.clear();
                    }
                }
            }
            // The shade is lifted whether the list or the empty-state view was shown.
            setWindowShade(false);

        } else {
            // A null list means local contacts are still loading.
            turnOffUserInput();
        }

    }

    /**
     * Shades the window, shows the reloading indicator and force-disables the import buttons; used
     * while contacts load and just before PutLocalContacts starts.
     */
    private void turnOffUserInput() {
        setWindowShade(true);
        setReloading(true);
        setButtonEnabledState(true);
    }

    /**
     * Rebuilds the adapter from mContacts in sorted order, keeping contacts that match the current
     * filter text and, when selectedCategoryId is non-null, belong to that category. Header
     * letters are assigned as rows are added, which is why mLetterPositions must be cleared first.
     */
    private void recreateAdapter(String selectedCategoryId) {
        mAdapter.clear();
        // A remembered long-click position no longer refers to the same row once the list is rebuilt.
        mClickPosition = -1;
        mLetterPositions.clear();

        final String[] filterTokens;
        // The tokens come from the field's current text, not from an argument, so callers must
        // update the field before rebuilding.
        if ((mFilterEditText != null) && (!StringUtils.isNullOrEmpty(mFilterEditText.getCurrentFilter()))) {
            filterTokens = FilterEditText.preprocessFilter(mFilterEditText.getCurrentFilter());
        } else {
            filterTokens = null;
        }

        if (mContacts != null) {
            for (Contact contact : mContacts) {
                String filterMatch = null;
                boolean useContact = true;
                if (filterTokens != null) {
                    // matchesFilter gives the matched text to show under the name, or null when
                    // the contact does not match; the match text is carried into the row.
                    filterMatch = contact.matchesFilter(filterTokens);
                    if (filterMatch != null) {
                        useContact = true;
                    } else {
                        useContact = false;
                    }
                }

                // Only contacts in the selected category are shown
                if (selectedCategoryId != null) {
                    // A contact already excluded by the filter stays excluded whatever its
                    // category.
                    if (useContact && (contact.isInCategory(selectedCategoryId))) {
                        useContact = true;
                    } else {
                        useContact = false;
                    }
                }

                if (useContact) {
                    // Null comes back for hidden and FAMILY contacts, which are skipped.
                    ContactWrapper contactWrapper = createContactWrapper(contact, filterMatch);

                    if (null != contactWrapper) {
                        mAdapter.add(contactWrapper);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode() + "For Sam: [" + mAdapter.getCount() + "] contacts displayed, [" + mContacts.size() + "] contacts total (includes hidden contacts and households)");
        }

        // The search row shows in browse mode, except when the list is empty with no filter text.
        // So an empty category hides it, but a filter with no results keeps it visible for
        // editing.
        boolean showSearch;
        if (! mUseLocalContacts) {
            showSearch = true;
        } else {
            showSearch = false;
        }

        // Two empty cases: with filter text the tip says no results were found, without it the tip
        // says the category has no contacts.
        if (mAdapter.isEmpty()) {
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(getResources().getString(R.string.message_contacts_tip_no_contacts_in_this_category));

            if ((mFilterEditText != null) && (!StringUtils.isNullOrEmpty(mFilterEditText.getCurrentFilter()))) {
                mTip.setText(getResources().getString(R.string.message_tip_no_results_found));
            } else {
                showSearch = false;
            }
        }
        else {
            mTip.setVisibility(mUseLocalContacts ? View.VISIBLE : View.GONE);
        }
        View filterContainer = findViewById(R.id.filter_row);
        filterContainer.setVisibility(showSearch ?  View.VISIBLE : View.GONE);
    }

    /**
     * Browse mode reads the provider synchronously and sorts. Import mode starts GetLocalContacts
     * and sets mContacts to null, so fillDataIntoView shows the loading state until the task
     * replaces it.
     */
    private void getContactsFromProvider() {
        if (mUseLocalContacts) {
            new GetLocalContacts().execute();
            mContacts = null; // this list will be set in GetLocalContacts.onPostExecute
        } else {
            // get all contacts, even hidden ones.  We need to filter out the hidden contacts when adding items to the list adapter.
            mContacts = ContactsProvider.getInstance(this).getContactList(false);
            if (mContacts != null) {
                Collections.sort(mContacts, LAST_NAME_COMPARATOR);
            }
        }
    }

    /**
     * Browse mode reloads and redraws, keeping the current category and filter; import mode
     * restarts the background load and shows the loading state meanwhile.
     */
    @Override
    public void dataUpdated() {
        LogUtils.d(this, LOG_TAG, "dataUpdated");
        // local contacts will refresh contacts lists once fetched.
        getContactsFromProvider();
        if (! mUseLocalContacts) {
            final String currentFilter;
            if (mFilterEditText != null) {
                currentFilter = mFilterEditText.getCurrentFilter();
            } else {
                currentFilter = null;
            }
            fillDataIntoView(mSelectedCategoryId, mSelectedCategoryName, currentFilter);
        } else {
            fillDataIntoView(null, null, null); // shows the loading state until local contacts arrive
        }
    }

    /**
     * The data types this screen declares to the base activity: contacts, categories and local
     * contact photos.
     */
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return new ResourceState.CoziDataType[] {ResourceState.CoziDataType.CONTACT, ResourceState.CoziDataType.CONTACT_CATEGORY, ResourceState.CoziDataType.CONTACT_LOCAL_PHOTO};
    }

    /**
     * Failed contact updates from the provider are stored in mUpdateErrors, and dialog 101 is
     * shown when there is at least one.
     */
    @Override
    public void checkForErrors() {
        mUpdateErrors = ContactsProvider.getInstance(this).getFailedContactsUpdates();
        if ((mUpdateErrors != null) && (mUpdateErrors.size() > 0)) {
            doDialogShow(101);
        }
    }

    /**
     * Clears the recorded failures in the provider before reloading the list.
     */
    @Override
    protected void updateErrorDialogDismissed() {
        ContactsProvider.getInstance(this).clearFailedContactsUpdates();
        dataUpdated();
    }

    /**
     * Buttons to be tinted with the brand color.
     *
     * @return array of button ids to cobrand
     */
    @Override
    protected int[] getButtonsToCobrand() {
        return new int[] { R.id.done, R.id.button_uncheck_all, R.id.plus_button, R.id.button_no_contacts };
    }

    public void rightNavOnClick(View rightNavLetterTextView) {
        // find the text of what was clicked, scroll to the top of that item
        // by using the mLetterPositions map to determine where "#", "A", etc. exist

        TextView clickedLetterTv = (TextView) rightNavLetterTextView;
        String clickedLetterString = clickedLetterTv.getText().toString();
        // The side-bar letter text is reduced to its start letter, which is then looked up in
        // ALPHABET_LIST.
        Character startLetter = StringUtils.getStartLetter(clickedLetterString);

        scrollToLetterHeaderBar(startLetter);
    }

    /**
     * Scrolls to the first letter at or after the requested one that has rows. Example: with rows
     * only under A and D, tapping B checks B, then C, then D and selects D's first row; tapping E
     * when no later letter has rows selects the last row.
     */
    private void scrollToLetterHeaderBar(Character startLetter) {
        int sizeOfAlphabet = ALPHABET_LIST.size();
        int indexOfRequestedLetter = ALPHABET_LIST.indexOf(startLetter);

        final ListView listView = (ListView) findViewById(android.R.id.list);

        for (int i = indexOfRequestedLetter; i < sizeOfAlphabet; i++) {

            Character character = ALPHABET_LIST.get(i);
            Integer value = mLetterPositions.get(character);

            if (value != null) {
                listView.setSelection(value);
                return;
            }
        }

        // Nothing was found from the given letter through the rest of the alphabet, so go to the last list item
        listView.setSelection(mAdapter.getCount() - 1);
    }

    public void onAddClick(View v) {
        LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode() + "onAddClick: unimplemented");
    }

    /**
     * Applies the client highlight background to every letter view in the side bar.
     */
    private void cobrandAlphabetRightNav() {
        ViewGroup alphabetNav = (ViewGroup) findViewById(R.id.alphabet_nav);
        int childCount = alphabetNav.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View letter = alphabetNav.getChildAt(i);
            ActivityUtils.setBackgroundHighlight(mClientConfigProvider, letter);
        }
    }

    /**
     * Only rows now in the adapter are changed. setCheck edits mSelectedContacts, and
     * notifyDataSetChanged makes populate rebind each checkbox from that set before the button
     * state is recomputed.
     */
    private void setAllCheckStates(boolean valueToSet) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ContactWrapper contactWrapper = mAdapter.getItem(i);
            contactWrapper.setCheck(valueToSet);
        }
        mAdapter.notifyDataSetChanged();
        setButtonEnabledState(false);
    }

    public void buttonUncheckAll(View v) {
        setAllCheckStates(false);
    }

    /**
     * More than MAX_CONTACTS_IMPORT ticked shows dialog 116 instead: 51 selected shows it, 50
     * imports.
     */
    public void buttonDone(View v) {
        if (getSelectedContactsCount() > MAX_CONTACTS_IMPORT) {
            showDialog(116);
        } else {
            performImport();
        }
    }

    /**
     * Create the menu so that the import action will show up in the action bar.
     *
     * @return whether to continue displaying the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.import_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The import action is hidden while the drawer is open, and always in import mode itself.
        final boolean drawerOpen = isDrawerOpen();
        menu.findItem(R.id.action_import).setVisible(!drawerOpen && !mUseLocalContacts);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // In import mode the up button behaves like back, so the running-import check in
            // onBackPressed applies to it too.
            case android.R.id.home:
                if (mUseLocalContacts) {
                    onBackPressed();
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            // Goes through the feature and permission checks before opening the import screen.
            case R.id.action_import:
                startImportOrUpsellActivityForResult(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public int getSelectedContactsCount() {
        return mSelectedContacts.size();
    }

    /**
     * Count read straight from ContactsProvider.
     */
    public int getContactsAlreadyImportedCount() {
        return ContactsProvider.getInstance(this).getContactsImported();
    }

    /**
     * Collects the ticked contacts from mContacts by local ID, keeping list order, and hands them
     * to PutLocalContacts; with an empty selection nothing happens. RESULT_OK is set here and
     * again when the task finishes.
     */
    public void performImport() {
        if (!(mSelectedContacts.isEmpty())) {
            setResult(RESULT_OK);
            List<Contact> contactsToImport = new LinkedList<>();

            for (Contact contact : mContacts) {
                if (mSelectedContacts.contains(contact.getLocalId())) {
                    contactsToImport.add(contact);
                }
            }
            turnOffUserInput(); // do this before creating the async task
            // load into the cache
            new PutLocalContacts().execute(contactsToImport);
            AnalyticsUtils.trackEvent(this, "Contacts Import");
        }
    }

    /**
     * Removes the row remembered by mClickPosition from the adapter and deletes its contact
     * through the provider. The bounds check skips a position of -1, as left by recreateAdapter,
     * or one past the end of a shrunken list.
     */
    @Override
    public void deleteConfirmed() {
        if ((mClickPosition >= 0) && (mAdapter.getCount() > mClickPosition)) {
            ContactWrapper wrapper = mAdapter.getItem(mClickPosition);
            mAdapter.remove(wrapper);
            ContactsProvider.getInstance(this).deleteContact(wrapper.mContact);
            mAdapter.notifyDataSetChanged();
            mClickPosition = -1;
            AnalyticsUtils.trackEventWithCreationContext(this, "Contacts Delete Contact", "Quick Action", null);
        }
    }

    /**
     * The subtitle opens the category dropdown unless the navigation drawer is open.
     */
    @Override
    protected void onSubtitleClick(View view) {
        if (!isDrawerOpen()) {
            updateSubtitleDropdownListOfCategories(view);
        }
    }

    /**
     * Builds the dropdown with an all-contacts entry first, a rule, then one entry per provider
     * category. The entry matching mSelectedCategoryId is bold, or the all entry when it is null;
     * with no categories only the all entry appears.
     */
    private void updateSubtitleDropdownListOfCategories(View view) {
        final ListWindow categoriesSubtitleMenu = new ListWindow(this, view, !mIsLargeScreen, mIsLargeScreen, false);
        List<ContactCategory> contactCategories = ContactsProvider.getInstance(this).getContactCategories();
        // The "All" entry uses the null category, which is not saved in the database
        Typeface allTypeface = Typeface.DEFAULT;
        if (mSelectedCategoryId == null) {
            allTypeface = Typeface.DEFAULT_BOLD;
        }
        addCategoryToSubtitleMenu(categoriesSubtitleMenu, null, allTypeface, mAllString);

        categoriesSubtitleMenu.addOrangeRule();

        if ((contactCategories != null) && (!contactCategories.isEmpty())) {
            // One entry per category; the selected one is shown in bold
            for (ContactCategory contactCategory : contactCategories) {
                final Typeface typeface;
                if ((mSelectedCategoryId != null) && (mSelectedCategoryId.equals(contactCategory.getId()))) {
                    typeface = Typeface.DEFAULT_BOLD;
                } else {
                    typeface = Typeface.DEFAULT;
                }
                addCategoryToSubtitleMenu(categoriesSubtitleMenu, contactCategory.getId(), typeface, contactCategory.getName());
            }
        }
        categoriesSubtitleMenu.show();
    }

    /**
     * Each entry's listener stores the category, clears the filter text and rebuilds the adapter
     * for that category, so a category switch starts with an empty filter.
     */
    protected void addCategoryToSubtitleMenu(final ListWindow categoriesSubtitleMenu, final String categoryId, Typeface typeface, final String categoryName) {

        categoriesSubtitleMenu.addItem(categoryName, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (categoryId == null) {
                    // a null ID means all contacts are displayed
                    updateSelectedCategory(null, null);
                } else {
                    updateSelectedCategory(categoryId, categoryName);
                }
                cancelFilter(null);

                // Rebuilt with the chosen ID directly; mSelectedCategoryId was already updated
                // above.
                recreateAdapter(categoryId);

                categoriesSubtitleMenu.delayedDismiss();
                AnalyticsUtils.trackEvent(ContactsList.this, "Contacts Change Category");
            }

        }, null, typeface);
    }

    /**
     * Stores the selection and updates the title. In browse mode the subtitle shows the category
     * name, or the all label when the name is null; import mode keeps its fixed header.
     */
    private void updateSelectedCategory(String categoryId, String categoryName) {
        mSelectedCategoryId = categoryId;
        mSelectedCategoryName = categoryName;
        String newSubtitle = mAllString;
        if (categoryName != null) {
            // without a category name the subtitle stays "All"
            newSubtitle = categoryName;
        }
        if (mUseLocalContacts) {
            setActionBarTitle(getString(R.string.header_contacts_import), false);
        } else {
            setActionBarTitle(newSubtitle, true);
        }
    }

    /**
     * Reloads after a contact was edited or an import finished with RESULT_OK. After an import the
     * category and filter are reset first so all contacts show, and the provider is asked to
     * refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
                    updateSelectedCategory(null, null);
                    cancelFilter(null);
                    dataUpdated();
                    ContactsProvider.getInstance(this).refresh();
                }
            default:
                break;
        }

        // Runs for every request and result code.
        ContactsProvider.getInstance(this).processLocalChanges();
    }

    /**
     * Sets the company or person placeholder; populate then requests a thumbnail for the same view
     * when the contact has a photo.
     */
    private void setIcon(final Contact contact, final View contactRow) {
        final ImageView icon = (ImageView) contactRow.findViewById(R.id.icon);
        if (contact.isCompany()) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_placeholder_company_thumbnail));
        } else {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_placeholder_person));
        }
    }

    /**
     * Called by FilterEditText with the new text. Shows the cancel button for non-empty text and
     * rebuilds the list within the current category, reading the text back from the field.
     */
    @Override
    public void doFilter(String filterString) {
        if (StringUtils.isNullOrEmpty(filterString)) {
            updateFilterCancelButtonVisibility(false);
        } else {
            updateFilterCancelButtonVisibility(true);
        }
        recreateAdapter(mSelectedCategoryId);
    }

    /**
     * Does nothing when the cancel view was not found.
     */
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
     * Used by the cancel button and by category changes; it only clears the text field.
     */
    public void cancelFilter(View v) {
        if (mFilterEditText != null) {
            mFilterEditText.clear();
        }
    }

    /**
     * Returns null for hidden and FAMILY contacts. Otherwise the first wrapper seen with a given
     * header letter is flagged to draw the letter bar, and its position is the adapter count
     * before it is added, so the caller must add it right away for the map to stay correct.
     */
    private ContactWrapper createContactWrapper(Contact contact, String filterMatch) {
        final ContactWrapper contactWrapper;
        if (contact.hidden) {
            contactWrapper = null;
            LogUtils.d(this, LOG_TAG, "createContactWrapper: suppressing hidden contact: firstname [" + contact.firstName + "]");
        } else if (Contact.ContactType.FAMILY.equals(contact.type)){
            contactWrapper = null;
            LogUtils.d(this, LOG_TAG, "createContactWrapper: suppressing family organization: firstname [" + contact.organizationName + "]");
        } else {
            contactWrapper = new ContactWrapper(contact,  filterMatch);
            // if this letter is NOT in the map, add it.
            // otherwise do nothing.
            if (mLetterPositions.get(contactWrapper.getHeaderChar()) == null) {
                // if it wasn't in there, and we've maintained it properly, we are adding a brand new item to the list
                // so adapter position (0-based) should equal list position (also 0-based)
                mLetterPositions.put(contactWrapper.getHeaderChar(), mAdapter.getCount());
                contactWrapper.setUseHeaderChar(true);
            }
        }
        return contactWrapper;
    }

    /**
     * Shows or hides the view displayed when there are no contacts.
     *
     * @param show whether or not to show the IUE view
     */
    private void showIue(boolean show) {
        View normalContactsView = findViewById(R.id.contacts_content_wrapper);

        if (normalContactsView != null) {
            normalContactsView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        View iue = findViewById(R.id.no_contacts);
        if (iue != null) {
            iue.setVisibility(show ? View.VISIBLE : View.GONE);

            // In import mode the empty view's text and button are reused: the button reads Done,
            // and iueButton then closes the screen with RESULT_CANCELED.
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
     * The permission request reuses REQUEST_CODE_IMPORT. On grant the import screen opens; on
     * denial, or a cancelled request with an empty result array, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_IMPORT: {
                // the result array is empty when the request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startContactImportActivityForResult(this);
                }
                break;
            }
        }
    }

    /**
     * Starts another instance of this activity in import mode; its RESULT_OK comes back to
     * onActivityResult under REQUEST_CODE_IMPORT.
     */
    private static void startContactImportActivityForResult(ContactsList activity) {
        Intent importIntent = new Intent(activity, ContactsList.class);
        importIntent.putExtra(ContactsList.EXTRA_LOCAL_CONTACTS, true);
        activity.startActivityForResult(importIntent, REQUEST_CODE_IMPORT);
    }

    /**
     * Without the ContactsEdit feature the upsell opens. With it, READ_CONTACTS is checked and
     * either the import screen opens or the permission is requested, continuing in
     * onRequestPermissionsResult.
     */
    public static void startImportOrUpsellActivityForResult(ContactsList activity) {
        if (ClientConfigurationProvider.getInstance(activity).canAccessFeature(ClientConfiguration.Feature.ContactsEdit)) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                startContactImportActivityForResult(activity);
            } else {
                // No rationale is shown; the permission is requested either way
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_CONTACTS)) {
                } else {
                }
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_IMPORT);
            }
        } else {
            activity.openContactsImportUpsell("Import");
        }
    }

    /**
     * The empty-state button has two roles: in import mode it closes the screen as cancelled, in
     * browse mode it starts an import.
     */
    public void iueButton(View view) {
        if (mUseLocalContacts) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Try to import contacts
            startImportOrUpsellActivityForResult(this);
        }
    }

    /**
     * Only in import mode while contacts are being written does back show dialog 118 instead of
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (mUseLocalContacts && isDontInterrupt()) {
            LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode() + "User clicked back while importing");
            showDialog(118);
        } else {
            LogUtils.d(this, LOG_TAG, getTagForImportVsNormalMode() + "User clicked back viewing contacts, or wasn't in the 'don't interrupt state'");
            finish();
        }
    }

    /**
     * Writes the static flag shared by all instances of this activity.
     */
    private void setDontInterrupt(boolean newValue) {
        mDontInterruptImporting = newValue;
    }

    private boolean isDontInterrupt() {
        return mDontInterruptImporting;
    }

    /**
     * A restored instance keeps the flag only if it is set now and was set when state was saved;
     * if the import finished in between, the static flag already reads false and stays false.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        setDontInterrupt(isDontInterrupt() && savedInstanceState.getBoolean(SAVED_IMPORTING_STATE_BUNDLE_KEY));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Hides the alphabet side bar and its separator while the soft keyboard is up, and shows them
     * again when it goes down.
     */
    @Override
    public void keyboardStateChanged(boolean keyboardIsUp) {
        super.keyboardStateChanged(keyboardIsUp);
        ViewGroup alphabetNav = (ViewGroup) findViewById(R.id.alphabet_nav);
        if (alphabetNav != null) {
            alphabetNav.setVisibility(keyboardIsUp ? View.GONE : View.VISIBLE);
        }
        ViewGroup separator = (ViewGroup) findViewById(R.id.separator);
        if (separator != null) {
            separator.setVisibility(keyboardIsUp ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Prefix that tells the two modes apart in log messages.
     */
    private String getTagForImportVsNormalMode() {
        return mUseLocalContacts ? "@importing@: " : "@norm@: ";
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.CONTACTS;
    }

    @Override
    protected boolean isEligibleForRedirectToCoziToday() {
        return true;
    }

    @Override
    protected String getViantChannel() {
        return AdvertisingUtils.VIANT_CHANNEL_CONTACTS;
    }

    /**
     * Opens the contacts upsell only when the ContactsEdit feature is unavailable.
     */
    @Override
    public void goToContactsViaInterstitial(String creationContext) {
        if (!ClientConfigurationProvider.getInstance(this)
                .canAccessFeature(ClientConfiguration.Feature.ContactsEdit)) {
            openContactsUpsell(this, creationContext);
        }
    }

    /**
     * One instance per bound row, holding that row's contact and adapter position. A click, or
     * Enter or D-pad center, opens the contact view; a long click opens a quick-action window with
     * view and delete.
     */
    private class ContactClickListener implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
        private final Contact mContact;
        private final int mPosition;

        public ContactClickListener(Contact contact, int position) {
            mContact = contact;
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View view) {

            // Remembered so deleteConfirmed knows which row to remove once dialog 120 is
            // confirmed.
            mClickPosition = mPosition;
            final QuickActionWindow qa = new QuickActionWindow(ContactsList.this, view, false);

            // Contact quick actions
            qa.addViewItem(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAnyClick();
                    qa.delayedDismiss();
                }
            });
            qa.addDeleteItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(120);
                    qa.delayedDismiss();
                }
            });

            qa.show();
            return true; // this consumes the event according to the documentation. We "consume" it by drawing the window.
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = false;
            // Acts only on key-up so one press opens the contact once; key-down is left unhandled.
            if ((KeyEvent.KEYCODE_ENTER == keyCode) || (KeyEvent.KEYCODE_DPAD_CENTER == keyCode)) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    handled = true;
                    onAnyClick();
                }
            }
            return handled;
        }


        @Override
        public void onClick(View view) {
            onAnyClick();
        }

        private void onAnyClick() {
            // Opens the contact by its ID; a RESULT_OK reply under REQUEST_CODE_VIEW_CONTACT
            // reloads this list.
            ViewContact.startViewContactActivity(ContactsList.this, mContact.getId(), "List View", REQUEST_CODE_VIEW_CONTACT, false);
        }
    }

    /**
     * Loads device contacts off the UI thread; onPostExecute applies the result on the UI thread.
     */
    private class GetLocalContacts extends AsyncTask<Void, Void, List<Contact>> {

        @Override
        protected List<Contact> doInBackground(Void... params) {
            List<Contact> contacts = ContactsProvider.getInstance(ContactsList.this).getContactList(true);
            return contacts; //this gets "populated" into mContacts
        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            // Clears the reloading indicator set by turnOffUserInput before the list is drawn.
            setReloading(false);
            // we always want to populate the view, even if there's nothing
            // to populate it with
            mContacts = result;
            // Sorted before fillDataIntoView so header letters are assigned over alphabetical
            // runs.
            Collections.sort(mContacts, LAST_NAME_COMPARATOR);
            fillDataIntoView(null, null, null);
        }
    }

    /**
     * Writes the selected contacts on a background thread with the don't-interrupt flag set, then
     * finishes with RESULT_OK on the UI thread.
     */
    private class PutLocalContacts extends AsyncTask<List<Contact>, Void, Void> {
        @Override
        protected Void doInBackground(List<Contact>... params) {
            setDontInterrupt(true); // back navigation asks for confirmation while importing
            ContactsProvider.getInstance(ContactsList.this).resetContactsImportedCount();
            ContactsProvider.getInstance(ContactsList.this).putContactList(params[0]);
            setDontInterrupt(false); // the user may leave again
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The parent screen receives RESULT_OK under REQUEST_CODE_IMPORT and reloads.
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Model for one list row: the contact, its header letter, whether this row starts a letter
     * group, and the filter match text.
     */
    private class ContactWrapper {
        private Contact mContact = null;
        /**
         * A one-character string; blank until the constructor picks a letter.
         */
        private String mHeaderChar = " ";
        /**
         * Set only on the first row of each letter group, by createContactWrapper.
         */
        private boolean mUseHeaderChar = false;
        private String mFilterMatch = null;

        /**
         * The header letter comes from the organization name for companies, otherwise from the
         * first non-empty of last, first and middle name. Example: a person with no last name but
         * a first name is grouped by the first name's start letter.
         */
        private ContactWrapper(Contact contact, String filterMatch) {
            mContact = contact;
            mFilterMatch = filterMatch;
            // Company contacts take their header letter from the organization name,
            // others from the personal name (last, first, middle).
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
                    // With no name at all the row joins the '#' group, the first entry of
                    // ALPHABET_ARRAY.
                    mHeaderChar = String.valueOf(ContactsList.ALPHABET_ARRAY[0]);
                }
            }
        }

        /**
         * Rebinds every part of a possibly recycled row: name text, checkbox or click handlers by
         * mode, icon and thumbnail, filter match line and letter bar.
         */
        private void populate(View row, int position) {
            // Formatting rules:
            //      Last name: Bold
            //      First name: Regular
            //      Middle name: Regular
            //      If last name is not present, then if first name is present, it is formatted bold

            SpannableStringBuilder nameDisplaySpannableStringBuilder = new SpannableStringBuilder();
            String candidateString = "";
            Spannable candidateSpannable = null;

            if (mContact.isCompany()) {
                candidateString = mContact.organizationName;
                if (!StringUtils.isNullOrEmpty(candidateString)) {
                    candidateSpannable = SPANNABLE_FACTORY.newSpannable(candidateString);
                    candidateSpannable.setSpan(BOLD_STYLE_SPAN, 0, candidateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameDisplaySpannableStringBuilder.append(candidateSpannable);
                }
            } else {
                final String lastName = mContact.lastName;
                final String middleName = mContact.middleName;
                final String firstName = mContact.firstName;

                // Example: first John, middle Q, last Smith gives John Q Smith with only Smith in
                // bold.
                if (!StringUtils.isNullOrEmpty(lastName)) {
                    candidateString = lastName;

                    candidateSpannable = SPANNABLE_FACTORY.newSpannable(candidateString);
                    candidateSpannable.setSpan(BOLD_STYLE_SPAN, 0, candidateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (!StringUtils.isNullOrEmpty(firstName)) {
                        nameDisplaySpannableStringBuilder.append(firstName).append(" ");
                    }
                    if (!StringUtils.isNullOrEmpty(middleName)) {
                        nameDisplaySpannableStringBuilder.append(middleName).append(" ");
                    }

                    nameDisplaySpannableStringBuilder.append(candidateSpannable);
                } else if (!StringUtils.isNullOrEmpty(firstName)) {
                    candidateString = firstName;

                    candidateSpannable = SPANNABLE_FACTORY.newSpannable(candidateString);
                    candidateSpannable.setSpan(BOLD_STYLE_SPAN, 0, candidateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    nameDisplaySpannableStringBuilder.append(candidateSpannable);
                    if (!StringUtils.isNullOrEmpty(middleName)) {
                            nameDisplaySpannableStringBuilder.append(" ").append(middleName);
                    }
                } else if (!StringUtils.isNullOrEmpty(middleName)) {
                    candidateString = middleName;

                    candidateSpannable = SPANNABLE_FACTORY.newSpannable(candidateString);
                    candidateSpannable.setSpan(BOLD_STYLE_SPAN, 0, candidateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    nameDisplaySpannableStringBuilder.append(candidateSpannable);
                }
            }

            final TextView contactTextView = (TextView) row.findViewById(R.id.name);
            contactTextView.setText(nameDisplaySpannableStringBuilder);

            final View clickableArea = row.findViewById(R.id.name_wrapper);

            if (mUseLocalContacts) {
                CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
                checkBox.setVisibility(View.VISIBLE);
                // The old listener is detached before setChecked, so restoring the state of a
                // recycled row does not fire the previous contact's listener and change the
                // selection.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(mSelectedContacts.contains(mContact.getLocalId()));
                checkBox.setOnCheckedChangeListener(new ContactCheckedChanged(mContact.getLocalId()));

                // Toggles the row's checkbox when the name area is clicked.
                clickableArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks up from the clicked view, calling findViewById on each ancestor,
                        // until one contains a checkbox. Toggling it fires ContactCheckedChanged,
                        // which updates the selection and buttons.
                        boolean checkboxFound = false;
                        ViewParent parent = v.getParent();
                        while (parent != null && !checkboxFound) {
                            if (parent instanceof View) {
                                CheckBox checkBox = (CheckBox) (((View) parent).findViewById(R.id.checkbox));
                                if (checkBox != null) {
                                    checkboxFound = true;
                                    checkBox.toggle();
                                }
                            }
                            parent = parent.getParent();
                        }
                    }
                });
            }

            final ImageView imageView = (ImageView) row.findViewById(R.id.icon);
            if (!mUseLocalContacts) {
                imageView.setVisibility(View.VISIBLE);
                setIcon(mContact, row);

                imageView.setTag(null); // make sure there's nothing already pointing at this thing

                // A thumbnail is requested only when the contact has a photo with a non-empty URL;
                // the download targets this row's ImageView.
                if (mContact.mDetails != null && mContact.mDetails.mPhoto != null) {
                    final Photo photo = mContact.mDetails.mPhoto;
                    if ((photo != null) && !StringUtils.isNullOrEmpty(photo.getUrl())) {
                        mImageDownloader.download(photo.getThumbUrl(), imageView, null, false);
                    }
                }
            } else {
                imageView.setVisibility(View.GONE);
            }

            // only show this guy as a button if we're NOT in local contacts mode
            if (!mUseLocalContacts) {
                // The position is the adapter index given to getView, which the long-click handler
                // stores for deletion.
                ContactClickListener contactClickListener = new ContactClickListener(mContact, position);
                clickableArea.setOnLongClickListener(contactClickListener);
                clickableArea.setOnKeyListener(contactClickListener);
                clickableArea.setOnClickListener(contactClickListener);
            }

            TextView textView = (TextView) row.findViewById(R.id.filter_match);
            // Rows added while a filter is active show what matched; otherwise the line is hidden.
            if (StringUtils.isNullOrEmpty(mFilterMatch)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(mFilterMatch);
            }

            textView = (TextView) row.findViewById(R.id.letter);

            // Only the first row of each letter group shows the letter bar, tinted with the client
            // header color.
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

        /**
         * Returns the first character of mHeaderChar, the key used in mLetterPositions.
         */
        private char getHeaderChar() {
            return mHeaderChar.charAt(0);
        }

        /**
         * Adds or removes this contact's local ID in the shared selection; a contact with an empty
         * ID is never added.
         */
        private void setCheck(boolean newCheck) {
            final String id = mContact.getLocalId();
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
     * Per-row checkbox listener that mirrors the box into mSelectedContacts by local ID, then
     * refreshes the Done and Uncheck All enabled state.
     */
    private class ContactCheckedChanged implements CompoundButton.OnCheckedChangeListener {
        private String mId;

        private ContactCheckedChanged(String id) {
            mId = id;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!StringUtils.isNullOrEmpty(mId)) {
                if (isChecked) {
                    mSelectedContacts.add(mId);
                } else {
                    mSelectedContacts.remove(mId);
                }
            }
            // Runs even for an empty ID, so the buttons follow the current selection size.
            setButtonEnabledState(false);
        }
    }

}
