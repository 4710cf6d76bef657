/*
 * Shows the user's recipe box as a filterable list, grouping the recipe provider's map into a
 * family box, the curated categories from the client configuration and then the user's folders,
 * all held in mRecipeGroups. One selected category lives in mCurrentCategory (null stands for the
 * family box), and the last applied filter lives in mCurrentFilter; both decide which
 * RecipeWrapper rows recreateAdapter puts into the ArrayAdapter. onCreate must run setupData
 * before setupViews, because the views bind the adapter and look categories up in the groups.
 * onResume, dataUpdated and deletes reload the groups and refill the view through
 * fillDataIntoView. The chosen category is stored in preferences as the last view, and the
 * subtitle dropdown switches between categories.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrazo.android.R;
import com.cyrazo.android.home.recipes.RecipeAddActivity;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DialogUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.FilterEditText;
import com.cyrazo.android.widget.ListWindow;
import com.cyrazo.android.widget.ListWindowItem;
import com.cyrazo.android.widget.QuickActionWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements FilterableActivity so that the FilterEditText can hand its text to doFilter, which
 * rebuilds the list.
 */
public class RecipeBoxList extends CoziBaseActivity implements FilterEditText.FilterableActivity {

    private static final String LOG_TAG = "RecipeBoxList";

    /**
     * Bundle key for the filter text, saved in onSaveInstanceState and restored by setupViews.
     */
    private static final String SAVED_SELECTED_FILTER_BUNDLE_KEY = "savedSelectedFilterBundleKey";
    /**
     * Comparator shared by every group sort and by the per-category list built in
     * getRecipeListForRecipeCategory.
     */
    private static final Comparator<Recipe> RECIPE_COMPARATOR = new Recipe.RecipeComparator();
    /**
     * The extra holds a category name that getRecipePack compares with mCategory, the display
     * name, and not with mTag.
     */
    private static final String EXTRA_RECIPE_PACK_NAME = "EXTRA_PACK_NAME";

    /**
     * Rebuilt by getRecipesFromProvider in this order: family box, curated categories, then user
     * folders. It is null before the first load and empty when the provider map is null or empty.
     */
    private List<Recipe.RecipeGroup> mRecipeGroups = null;
    private boolean mIsLargeScreen = false;

    private FilterEditText mFilterEditText = null;
    private View mFilterCancelButton = null;
    private ArrayAdapter<RecipeWrapper> mAdapter = null;
    private ListView mListView = null;

    private ClientConfigurationProvider mClientConfigProvider = null;
    private TextView mTip = null;
    /**
     * Filter text last applied by recreateAdapter. An empty string means not searching, and
     * isSearching, createRecipeWrapper and row highlighting all read it.
     */
    private String mCurrentFilter = "";
    /**
     * Null means the family recipe box, because updateSelectedCategory turns a category with tag
     * "" into null.
     */
    private ClientConfiguration.MealsFeature.Curated.RecipeCategory mCurrentCategory = null;

    /**
     * Opens the list on the category whose display name matches recipeCategoryTag. When nothing
     * matches, getRecipePack returns null and the family box is shown.
     */
    public static void startRecipeBoxListActivity(Activity previousActivity,
                                                  String recipeCategoryTag) {
        Intent i = new Intent(previousActivity, RecipeBoxList.class);
        i.putExtra(EXTRA_RECIPE_PACK_NAME, recipeCategoryTag);
        previousActivity.startActivity(i);
    }

    private void deleteRecipe(Recipe recipe) {
        RecipeProvider.getInstance(this).deleteRecipe(recipe);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When this check fails, none of the data or view setup below runs.
        if (!ActivityUtils.verifyAuthenticationAndRequiredAccountData(this)) {
            return;
        }

        // Must come before setupViews, which binds mAdapter and searches mRecipeGroups to resolve
        // the starting category.
        setupData();
        setupViews(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored category on each resume, before reloading data, so the title and ad
        // keywords match it.
        updateSelectedCategory(getLastViewedFromPreferences());
        recordAdvertisingKeywords();
        dataUpdatedInternal();

        PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA,
                NavigationFragment.NavigationArea.MEALS.name());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFilterEditText != null) {
            // Keeps the typed filter so that setupViews can pass it back to fillDataIntoView after
            // recreation.
            outState.putString(SAVED_SELECTED_FILTER_BUNDLE_KEY, mFilterEditText
                    .getCurrentFilter());
        }
    }

    private void constructAdapter() {
        // Rows are reused. A row is inflated only when no recycled view is given, and populate
        // resets listeners, icon, header and highlight so a recycled row shows nothing from its
        // previous recipe.
        mAdapter = new ArrayAdapter<RecipeBoxList.RecipeWrapper>(this, R.layout.recipe_box_item_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView == null ? getLayoutInflater().inflate(R.layout.recipe_box_item_row, parent, false) : convertView;

                RecipeWrapper wrapper = getItem(position);
                wrapper.populate(row);

                return row;
            }
        };
    }

    /**
     * This function sets up the data, not view related
     */
    private void setupData() {

        // Must be set before getRecipesFromProvider, which reads the curated categories through
        // this provider.
        mClientConfigProvider = ClientConfigurationProvider.getInstance(this);

        getRecipesFromProvider();
        constructAdapter();
    }

    private void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drawer_nav, R.layout.recipe_box_content);
        setupActionBar(ActionBarManager.ActionBarType.NAVIGATION);

        mTip = (TextView) findViewById(R.id.tip);
        // Decides the layout flags passed to ListWindow when the subtitle dropdown opens.
        mIsLargeScreen = mPageLayout.isLargeScreenDevice();
        setupWindowShade();
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);

        mFilterEditText = (FilterEditText) findViewById(R.id.filter);
        mFilterEditText.requestFocus();
        if (mFilterEditText != null) {
            mFilterEditText.setFilterableActivity(this);
        }
        mFilterCancelButton = findViewById(R.id.cancel_filter);

        // An explicit category extra takes precedence, otherwise the last view stored in
        // preferences is used.
        Bundle b = getIntent().getExtras();
        ClientConfiguration.MealsFeature.Curated.RecipeCategory category = null;
        if (b != null && b.getString(EXTRA_RECIPE_PACK_NAME) != null) {
            String packName = b.getString(EXTRA_RECIPE_PACK_NAME);
            category = getRecipePack(packName);
        } else {
            category = getLastViewedFromPreferences();
        }

        updateSelectedCategory(category);

        // On recreation the saved filter is restored, and on a fresh start null makes
        // fillDataIntoView clear the filter box.
        if (savedInstanceState != null) {
            fillDataIntoView(savedInstanceState.getString(SAVED_SELECTED_FILTER_BUNDLE_KEY));
        } else {
            fillDataIntoView(null);
        }
    }

    /**
     * Compares display names case-insensitively, so "soups" matches a category named "Soups".
     * Returns null when no group matches.
     */
    private ClientConfiguration.MealsFeature.Curated.RecipeCategory getRecipePack(String packName) {
        for (Recipe.RecipeGroup group : mRecipeGroups) {
            ClientConfiguration.MealsFeature.Curated.RecipeCategory category = group.getRecipeCategory();
            if (category.mCategory.equalsIgnoreCase(packName)) {
                return category;
            }
        }
        return null;
    }

    /**
     * @return the RecipeCategory representing the previously viewed screen.
     */
    private ClientConfiguration.MealsFeature.Curated.RecipeCategory getLastViewedFromPreferences() {
        // The stored value is compared with each group's tag and URL key. If the default or stored
        // value matches neither, the result is null and the family box is shown.
        String lastViewed = PreferencesUtils.getString(this,
                PreferencesUtils.CoziPreference.RECIPE_BOX_LAST_VIEW, "Cozi Picks");

        ClientConfiguration.MealsFeature.Curated.RecipeCategory category = null;
        if (lastViewed != null) {
            for (Recipe.RecipeGroup group : mRecipeGroups) {
                ClientConfiguration.MealsFeature.Curated.RecipeCategory groupCategory = group.getRecipeCategory();
                if (lastViewed.equals(groupCategory.mTag) || lastViewed.equals(groupCategory.mUrlKey)) {
                    category = groupCategory;
                    break;
                }
            }
        }
        return category;
    }

    /**
     * Has three outcomes: null groups switch input off until data arrives, an empty group list
     * shows the no-recipe-box view, and otherwise the adapter is rebuilt. The filter text is
     * restored or cleared only after a rebuild that found items.
     */
    private void fillDataIntoView(String filterFromSavedbundle) {
        if (mRecipeGroups != null) {
            if (!mRecipeGroups.isEmpty()) {
                // False means no recipe passed the category test in createRecipeWrapper, so the
                // no-recipe-box view replaces the list.
                if (!recreateAdapter()) {
                    showIue(true);
                } else {
                    showIue(false);
                    if (mFilterEditText != null) {
                        if (filterFromSavedbundle != null) {
                            mFilterEditText.setCurrentFilter(filterFromSavedbundle);
                        } else {
                            mFilterEditText.clear();
                        }
                    }
                }
            } else {
                showIue(true);
            }

            // Data is present at this point, including the empty case, so the shade is lifted.
            setWindowShade(false); // show the page content
        } else {
            turnOffUserInput();
        }
    }

    /**
     * Disable user input until we get data from the server.
     */
    private void turnOffUserInput() {
        // The shade and the reloading state stay on until a later fillDataIntoView call finds
        // non-null groups.
        setWindowShade(true);
        setReloading(true);
    }

    /**
     * Called once when first displaying the page and each time we change filters.
     */
    private boolean recreateAdapter() {

        // Counts recipes that passed createRecipeWrapper even if the filter then hides them. A
        // search with no matches still returns true and shows the "no results" tip, while an empty
        // category returns false.
        boolean viewHasItems = false;
        mAdapter.clear();

        // Stays null when there is no filter, which selects the unfiltered branch below.
        String[] recipeFilter = null;
        if (mFilterEditText != null && !StringUtils.isNullOrEmpty(mFilterEditText.getCurrentFilter())) {
            mCurrentFilter = mFilterEditText.getCurrentFilter();
            recipeFilter = FilterEditText.preprocessFilter(mFilterEditText.getCurrentFilter());
        } else {
            mCurrentFilter = "";
        }

        mFilterEditText.clearFocus();
        mFilterEditText.requestFocus();
        if (mRecipeGroups != null && !mRecipeGroups.isEmpty()) {
            // Filtered mode searches every group. A recipe that belongs to several groups appears
            // once under each group's header.
            if (recipeFilter != null) {
                // Create a filtered list based on the Source and the current filter
                for (Recipe.RecipeGroup recipeGroup : mRecipeGroups) {
                    List<Recipe> recipeList = recipeGroup.getRecipeList();
                    if (recipeList != null) {
                        // Marks the first displayed match in each group so that only that row
                        // shows the group's category name as a header.
                        boolean isFirst = true;
                        for (Recipe recipe : recipeList) {
                            boolean displayMatch = true;
                            // A null result means the recipe does not match. The wrapper is still
                            // built so that viewHasItems counts it, and while searching
                            // createRecipeWrapper always returns a wrapper.
                            String matchingText = recipe.matchesFilter(recipeFilter);
                            if (matchingText == null) {
                                displayMatch = false;
                            }

                            RecipeWrapper recipeWrapper = createRecipeWrapper(recipe, matchingText);
                            if(recipeWrapper != null) {
                                viewHasItems = true;
                                if (displayMatch) {
                                    recipeWrapper.setUseHeaderChar(isFirst);
                                    recipeWrapper.setHeaderChar(recipeGroup.getRecipeCategory().mCategory);
                                    isFirst = false;
                                    mAdapter.add(recipeWrapper);
                                }
                            }
                        }
                    }
                }
            } else {
                // Unfiltered mode lists only the current category, sorted and de-duplicated, with
                // no headers.
                List<Recipe> recipes = getRecipeListForRecipeCategory(mCurrentCategory);
                if (recipes != null) {
                    // No filter, just use the Source
                    for (Recipe recipe : recipes) {
                        RecipeWrapper recipeWrapper = createRecipeWrapper(recipe, null);
                        if(recipeWrapper != null) {
                            viewHasItems = true;
                            mAdapter.add(recipeWrapper);
                        }
                    }
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        // An empty adapter shows the "no results" tip in place of rows.
        if (mAdapter.isEmpty()) {
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(getResources().getString(R.string.message_tip_no_results_found));
        } else {
            mTip.setVisibility(View.GONE);
            showIue(false);
        }
        return viewHasItems;
    }

    /**
     * A null category gives key "", which merges every non-curated group (family box and folders).
     * For example, a family box holding A and B plus a folder holding B and C yields A, B, C once
     * Recipe equality finds the second B. Any other key takes the group whose tag is equal to it.
     */
    private List<Recipe> getRecipeListForRecipeCategory(ClientConfiguration.MealsFeature.Curated.RecipeCategory recipeCategory) {
        List<Recipe> recipes = new ArrayList<Recipe>();
        if (mRecipeGroups != null) {
            String key = (recipeCategory != null) ? recipeCategory.mTag : "";
            for (Recipe.RecipeGroup recipeGroup : mRecipeGroups) {
                ClientConfiguration.MealsFeature.Curated.RecipeCategory groupCategory = recipeGroup.getRecipeCategory();
                if (groupCategory != null) {
                    String groupKey = groupCategory.mTag;
                    // Family recipe box
                    if (("".equals(key) && !recipeGroup.isCurated())
                        || (groupKey != null && groupKey.equals(key))) {
                        if (recipeGroup.getRecipeList() != null) {
                            for (Recipe recipe : recipeGroup.getRecipeList()) {
                                // Uses a linear contains, so duplicates across groups are dropped
                                // at quadratic cost in the number of recipes.
                                if (!recipes.contains(recipe)) {
                                    recipes.add(recipe);
                                }
                            }
                        }
                    }
                }
            }
        }

        // An empty result becomes null, so recreateAdapter skips its loop.
        if (recipes.isEmpty()) {
            recipes = null;
        } else {
            Collections.sort(recipes, RECIPE_COMPARATOR);
        }
        return recipes;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //add action bar buttons from menu xml
        this.getMenuInflater().inflate(R.menu.add_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the window shade is up, the add action is not handled here and goes to the
        // superclass.
        if (mWindowShadeEnabled) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.action_add:
                RecipeAddActivity.startRecipeAddActivity(this, null, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getRecipesFromProvider() {
        // The map is keyed by tag, and key "" holds the recipes that belong to the family box.
        Map<String, List<Recipe>> recipeMap = RecipeProvider.getInstance(this).getRecipeMap();

        // A new list each call, left empty when the provider has no recipes.
        mRecipeGroups = new ArrayList<Recipe.RecipeGroup>();
        if (recipeMap != null && !recipeMap.isEmpty()) {
            // Family Recipe Box
            ClientConfiguration.MealsFeature.Curated.RecipeCategory familyBox = new ClientConfiguration.MealsFeature.Curated.RecipeCategory();
            // Tag "" marks the family box in every other method here.
            familyBox.mTag = "";
            familyBox.mCategory = this.getString(R.string.family_recipe_box);
            Recipe.RecipeGroup familyBoxGroup = new Recipe.RecipeGroup();
            familyBoxGroup.setRecipeCategory(familyBox);
            familyBoxGroup.setRecipeList(recipeMap.get(""));
            if (familyBoxGroup.getRecipeList() != null) {
                Collections.sort(familyBoxGroup.getRecipeList(), RECIPE_COMPARATOR);
            }
            mRecipeGroups.add(familyBoxGroup);
            // Each consumed key is removed so that the keys left after the curated pass are
            // exactly the user folders.
            recipeMap.remove("");

            // Curated categories from the client configuration
            ClientConfiguration.MealsFeature.Curated.RecipeCategory[] categories = mClientConfigProvider.getCuratedRecipeTags();
            if (categories != null) {
                for (ClientConfiguration.MealsFeature.Curated.RecipeCategory category : categories) {
                    Recipe.RecipeGroup group = new Recipe.RecipeGroup();
                    group.setRecipeCategory(category);
                    if (category != null) {
                        group.setRecipeList(recipeMap.get(category.mTag));
                    }
                    // The curated flag separates these groups from folders in
                    // getRecipeListForRecipeCategory and in the dropdown.
                    group.setIsCurated(true);
                    if (group.getRecipeList() != null) {
                        Collections.sort(group.getRecipeList(), RECIPE_COMPARATOR);
                    }
                    mRecipeGroups.add(group);
                    if (category != null) {
                        recipeMap.remove(category.mTag);
                    }
                }
            }

            // User tagged folders
            List<String> folders = new ArrayList<String>(recipeMap.keySet());
            // Folders sort ignoring case, for example "apple", "Bread", "cake".
            Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
            for (String folder : folders) {
                ClientConfiguration.MealsFeature.Curated.RecipeCategory category = new ClientConfiguration.MealsFeature.Curated.RecipeCategory();
                // A folder's name serves as both its tag and its display name.
                category.mTag = folder;
                category.mCategory = folder;

                Recipe.RecipeGroup group = new Recipe.RecipeGroup();
                group.setRecipeCategory(category);
                group.setRecipeList(recipeMap.get(folder));
                if (group.getRecipeList() != null) {
                    Collections.sort(group.getRecipeList(), RECIPE_COMPARATOR);
                }
                mRecipeGroups.add(group);
            }

        }
    }

    private void dataUpdatedInternal() {
        LogUtils.d(this, LOG_TAG, "dataUpdated");

        // Taken before reloading, so that the stored category is applied only when no groups had
        // been shown yet.
        boolean isFirstLoad = mRecipeGroups == null || mRecipeGroups.isEmpty();
        getRecipesFromProvider();

        String savedFilter = null;
        if (mFilterEditText != null) {
            // Captures the current search so that the refill keeps the list filtered.
            savedFilter = mFilterEditText.getCurrentFilter();
        }

        if (isFirstLoad) {
            updateSelectedCategory(getLastViewedFromPreferences());
        }

        fillDataIntoView(savedFilter);
    }

    @Override
    public void dataUpdated(ResourceState.CoziDataType dataType, Intent args) {
        super.dataUpdated(dataType, args);
        dataUpdatedInternal();
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return new ResourceState.CoziDataType[]{
                ResourceState.CoziDataType.RECIPE,
                ResourceState.CoziDataType.MENU,
                ResourceState.CoziDataType.CURATED_RECIPE,
                ResourceState.CoziDataType.CURATED_MENU
        };
    }

    /**
     * Returns early when both the new and the current filter are empty, or when the filter is
     * unchanged. For example, "soup" after "soup" does nothing, while "" after "soup" rebuilds the
     * full category.
     */
    @Override
    public void doFilter(String filter) {
        // Filter clicked magnifying glass with empty filter edit text, do nothing
        if (StringUtils.isNullOrEmpty(filter) && StringUtils.isNullOrEmpty(mCurrentFilter)) {
            return;
        }

        if (mCurrentFilter.equals(filter)) {
            return;
        }

        // A non-empty filter shows the cancel button and the search-results title, and an empty
        // one restores both.
        updateFilterCancelButtonVisibility(!StringUtils.isNullOrEmpty(filter));

        recreateAdapter();
    }

    private void updateFilterCancelButtonVisibility(boolean isVisible) {
        if (mFilterCancelButton != null) {
            if (isVisible) {
                updateTitleBar(true);
                mFilterCancelButton.setVisibility(View.VISIBLE);
            } else {
                updateTitleBar(false);
                mFilterCancelButton.setVisibility(View.GONE);
            }
        }
    }

    public void cancelFilter(View v) {
        if (mFilterEditText != null) {
            // Change text in EditText
            mFilterEditText.clear();
            mFilterEditText.requestFocus();
        }
    }

    private boolean isSearching() {
        return !mCurrentFilter.equals("");
    }

    /**
     * Three cases decide membership. In a curated collection without a search, the recipe must be
     * curated and list the current tag among its curated packs. In other views without a search,
     * folder membership counts, or for the family box any non-curated recipe. During a search
     * every recipe passes. For example, with folder "Soups" current, a recipe whose folders are
     * ["Soups"] is included and one with no folders is not.
     */
    private RecipeWrapper createRecipeWrapper(Recipe recipe, String filterMatch) {
        boolean isInCategory = false;
        if (isViewingCuratedCollection() && !isSearching()) {
            if (recipe.isCurated()) {
                List<String> repoTags = recipe.getCuratedPacks();
                if (repoTags != null && mCurrentCategory != null) {
                    // See if the item is in the list of tags.
                    isInCategory = repoTags.contains(mCurrentCategory.mTag);
                }
            }
        } else if (!isViewingCuratedCollection() && !isSearching()) {
            List<String> folders = recipe.getFolders();
            if (folders != null && !folders.isEmpty()) {
                if (mCurrentCategory != null) {
                    if (folders.contains(mCurrentCategory.mTag)) {
                        isInCategory = true;
                    }
                } else if (!recipe.isCurated()) {
                    isInCategory = true;
                }
            } else if (mCurrentCategory == null && !recipe.isCurated()) {
                isInCategory = true;
            }
        } else {
            isInCategory = true;
        }

        if (isInCategory) {
            return new RecipeWrapper(recipe, filterMatch);
        } else {
            return null;
        }
    }


    /**
     * true hides the list wrapper and shows the no-recipe-box view, and false does the reverse.
     * The message text is set either way.
     */
    private void showIue(boolean show) {

        View mealContent = findViewById(R.id.recipe_box_content_wrapper);
        if (mealContent != null) {
            mealContent.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        View iueContent = findViewById(R.id.no_recipe_box);
        if (iueContent != null) {
            iueContent.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        TextView iueMessage = (TextView) findViewById(R.id.iue_text);
        iueMessage.setText(R.string.label_no_recipe_box);
    }


    /**
     * A new instance is attached on each populate, so clicks always act on the row's current
     * recipe.
     */
    private class RecipeClickListener implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
        private final Recipe mRecipe;

        public RecipeClickListener(Recipe recipe) {
            mRecipe = recipe;
        }

        @Override
        public boolean onLongClick(View v) {
            // Don't allow delete for curated recipes
            if (!mRecipe.isCurated()) {
                final QuickActionWindow qa = new QuickActionWindow(RecipeBoxList.this, v, false);
                qa.addDeleteItem(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.deleteItem(R.string.message_confirm_delete_recipe,
                                RecipeBoxList.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // After the delete the groups are reloaded from the
                                        // provider and the list is refilled, keeping the current
                                        // filter.
                                        deleteRecipe(mRecipe);
                                        dataUpdatedInternal();
                                    }
                                });
                        qa.delayedDismiss();
                    }
                });
                qa.show();
            }
            return true;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacts only on key up, so one press of Enter or the D-pad centre opens the details
            // once.
            if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                onAnyClick();
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            onAnyClick();
        }

        private void onAnyClick() {
            if (!isSearching() && isViewingCuratedCollection()) {
                String currentCollection = mCurrentCategory.mTag;
            }

            mRecipe.getName();
            mRecipe.isMenu();

            // Opens the details screen for this recipe by its id.
            RecipeDetails.startRecipeDetailsActivity(RecipeBoxList.this,
                    mRecipe.getId());
        }
    }

    /**
     * Row model holding the recipe, the optional text that matched the filter, and the group
     * header state set by recreateAdapter.
     */
    private class RecipeWrapper {
        private final Recipe mRecipe;
        private final String mFilterMatch;
        /**
         * Headers are off by default and are turned on only for the first displayed match of each
         * group while searching.
         */
        private String mHeaderChar = " ";
        private boolean mUseHeaderChar = false;

        private RecipeWrapper(Recipe recipe, String filterMatch) {
            mRecipe = recipe;
            mFilterMatch = filterMatch;
        }

        /**
         * Bolds and recolours each space-separated filter word wherever it occurs. The text is
         * uppercased one char at a time so its indices line up with the spannable, and populate
         * passes the filter already uppercased. For example, text "Chicken Soup" with filter
         * "SOUP" finds 8 and spans 8 to 12.
         */
        private void applyBoldToSearchTermsInResult(TextView view, String text, String filter) {
            if (StringUtils.isNullOrEmptyOrWhitespace(filter)) {
                view.setText(text);
            } else {
                String[] filters = filter.split(" ");
                Spannable wordToSpan = new SpannableStringBuilder(text);
                char[] upperChars = text.toCharArray();
                for (int k = 0; k < upperChars.length; k++) {
                    upperChars[k] = Character.toUpperCase(upperChars[k]);
                }
                String upper = new String(upperChars);
                for (String currentFilter : filters) {
                    int filterLength = currentFilter.length();
                    // Consecutive spaces produce empty pieces, which are skipped so indexOf cannot
                    // loop forever on an empty match.
                    if (filterLength <= 0) {
                        continue;
                    }
                    int startSearchIndex = 0;
                    int start = upper.indexOf(currentFilter, startSearchIndex);
                    while (start >= 0) {
                        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
                        int end = start + filterLength;
                        wordToSpan.setSpan(bss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cozi_dark_gray_text_v2, null)), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The search resumes after each match, so occurrences are marked without
                        // overlap.
                        startSearchIndex = end;
                        start = upper.indexOf(currentFilter, startSearchIndex);
                    }
                }
                view.setText(wordToSpan);
            }
        }

        private void populate(View convertView) {
            // Uppercased once per row to match the uppercased text inside
            // applyBoldToSearchTermsInResult.
            String filter = mCurrentFilter.toUpperCase(Locale.US);

            // Name
            TextView name = (TextView) convertView.findViewById(R.id.name);
            applyBoldToSearchTermsInResult(name, mRecipe.getNameWithMenu(RecipeBoxList.this), filter);

            ActivityUtils.setBackgroundHighlight(mClientConfigProvider, convertView);

            // Click Listener
            RecipeClickListener recipeClickListener = new RecipeClickListener(mRecipe);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setTag(null); // if the row view is reused, we need to make sure we don't set the photo it was used for previously.
            RelativeLayout nameWrapper = (RelativeLayout) convertView.findViewById(R.id.name_wrapper);
            // While searching, only the name area is clickable and the icon is hidden, and
            // otherwise the whole row is clickable. Each branch strips the listeners from the
            // other view because recycled rows may carry them.
            if (isSearching()) {
                convertView.setOnKeyListener(null);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setClickable(false);
                convertView.setLongClickable(false);
                nameWrapper.setOnKeyListener(recipeClickListener);
                nameWrapper.setOnClickListener(recipeClickListener);
                nameWrapper.setOnLongClickListener(recipeClickListener);

                icon.setVisibility(View.GONE);
            } else {
                nameWrapper.setOnKeyListener(null);
                nameWrapper.setOnClickListener(null);
                nameWrapper.setOnLongClickListener(null);
                nameWrapper.setClickable(false);
                nameWrapper.setLongClickable(false);
                convertView.setOnKeyListener(recipeClickListener);
                convertView.setOnClickListener(recipeClickListener);
                convertView.setOnLongClickListener(recipeClickListener);

                // INVISIBLE keeps the icon's space in the layout when there is no thumbnail.
                if (StringUtils.isNullOrEmpty(mRecipe.getThumbnailPhotoForListView())) {
                    icon.setVisibility(View.INVISIBLE);
                } else {
                    icon.setVisibility(View.VISIBLE);

                    Glide.with(RecipeBoxList.this).load(mRecipe.getThumbnailPhotoForListView()).into(icon);
                }
            }

            // Filter match
            TextView filterMatch = (TextView) convertView.findViewById(R.id.filter_match);
            // The matched-text line appears only for rows built with a match, that is, during a
            // search.
            if (StringUtils.isNullOrEmpty(mFilterMatch)) {
                filterMatch.setVisibility(View.GONE);
            } else {
                filterMatch.setVisibility(View.VISIBLE);
                applyBoldToSearchTermsInResult(filterMatch, mFilterMatch, filter);
            }
            ClientConfigurationProvider.getInstance(RecipeBoxList.this).applyHighContrastColor(filterMatch);

            // Accessibility data
            String label = mRecipe.getName();
            // The accessibility label and hint are set only when the recipe has a non-empty name.
            if (label != null && label.length() > 0) {
                String hint = getString(R.string.cdesc_recipebox_row);
                convertView.setAccessibilityDelegate(new AccessibilityUtils(label, hint));
            }

            // Set up the header
            TextView header = (TextView) convertView.findViewById(R.id.recipe_box_row_header);
            // Shows the group's category name as a header with the configured colour and a spoken
            // description.
            if (mUseHeaderChar) {
                header.setVisibility(View.VISIBLE);
                header.setText(getHeaderChar());
                header.setBackgroundColor(mClientConfigProvider.getHeaderColor());
                header.setContentDescription(getHeaderChar() + getString(R.string.cdesc_header));
            } else {
                header.setVisibility(View.GONE);
            }
        }

        private void setUseHeaderChar(boolean shouldUse) {
            mUseHeaderChar = shouldUse;
        }

        private String getHeaderChar() {
            return mHeaderChar;
        }

        public void setHeaderChar(String headerChar) {
            mHeaderChar = headerChar;
        }
    }

    /**
     * A null category or tag "" gives the family box label, and any other category gives its
     * display name.
     */
    private String getCategoryName(ClientConfiguration.MealsFeature.Curated.RecipeCategory category) {
        String name;
        if (category != null && !"".equals(category.mTag)) {
            name = category.mCategory;
        } else {
            name = this.getString(R.string.family_recipe_box);
        }
        return name;
    }

    /**
     * Switching categories clears any search, because fillDataIntoView(null) clears the filter
     * box, and resets its hint.
     */
    private void switchCategories(ClientConfiguration.MealsFeature.Curated.RecipeCategory category) {
        updateSelectedCategory(category);
        if (mFilterEditText != null) {
            mFilterEditText.setHint(R.string.label_recipe_box_filter_recipe_box);
        }
        fillDataIntoView(null);
    }

    /**
     * Returns the current tag only when it names a curated group, and a fixed label otherwise.
     */
    private String getCurrentAnalyticsContext() {
        if (mCurrentCategory != null) {
            for (Recipe.RecipeGroup group : mRecipeGroups) {
                if (mCurrentCategory.mTag.equals(group.getRecipeCategory().mTag)
                        && group.isCurated()) {
                    return mCurrentCategory.mTag;
                }
            }
        }
        return "Recipe Box";
    }

    /**
     * Shows the search-results label while filtering, otherwise the current category's name.
     */
    private void updateTitleBar(boolean isContextedSearch) {
        String actionBarTitle;
        if (isContextedSearch) {
            actionBarTitle = getString(R.string.label_recipe_box_search_results);

        } else {
            actionBarTitle = getCategoryName(mCurrentCategory);
        }
        setActionBarTitle(actionBarTitle, true);
    }

    @Override
    protected void onSubtitleClick(View v) {
        // Subtitle taps are ignored while the navigation drawer is open.
        if (isDrawerOpen()) {
            return;
        }
        updateSubtitleDropdownList(v);
    }

    /**
     * Adds one dropdown entry per group, bolding the current one (the family box when
     * mCurrentCategory is null). Groups are ordered family box, curated, folders, so the single
     * orange rule lands just before the first user folder.
     */
    private void updateSubtitleDropdownList(View v) {
        final ListWindow lw = new ListWindow(this, v, !mIsLargeScreen, mIsLargeScreen, false);

        if (mRecipeGroups == null) {
            // Loads the groups if they were never built, so the dropdown has entries.
            getRecipesFromProvider();
        }
        if (mRecipeGroups != null) {
            boolean showOrangeRuleBelowFamilyBox = false;
            for (Recipe.RecipeGroup group : mRecipeGroups) {
                ClientConfiguration.MealsFeature.Curated.RecipeCategory cat = group.getRecipeCategory();
                Typeface typeface = Typeface.DEFAULT;

                if (mCurrentCategory == null && "".equals(cat.mTag)) {
                    // Bolded
                    typeface = Typeface.DEFAULT_BOLD;
                } else {
                    if (mCurrentCategory != null && mCurrentCategory.mTag.equals(cat.mTag)) {
                        typeface = Typeface.DEFAULT_BOLD;
                    }
                }

                if (group.isCurated()) {
                    String prefix = "Meals ";
                    addCategoryToSubtitleMenu(prefix + cat.mTag, lw, typeface, cat);
                } else {
                    if (!showOrangeRuleBelowFamilyBox && !"".equals(cat.mTag)) {
                        lw.addOrangeRule();
                        showOrangeRuleBelowFamilyBox = true;
                    }
                    addCategoryToSubtitleMenu("Meals Recipe Box", lw, typeface, cat);
                }
            }
        }
        lw.show();
    }

    protected void addCategoryToSubtitleMenu(String text, final ListWindow lw, Typeface typeface,
                                             final ClientConfiguration.MealsFeature.Curated.RecipeCategory category) {
        // The visible label comes from getCategoryName(category).
        final String categoryLabel = getCategoryName(category);
        View.OnClickListener switchCuratedCollectionListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Compares references. The family box entry is never null, so choosing it while
                // mCurrentCategory is null still switches and reloads.
                if (mCurrentCategory != category) {
                    switchCategories(category);
                }
                // The list window closes after the choice, whether or not the category changed.
                lw.delayedDismiss();

            }
        };

        // Sponsored categories use a separately inflated item with highlight styling, while all
        // others use the plain list item.
        if (category.mIsSponsored) {

            ListWindowItem item = (ListWindowItem) this.getLayoutInflater().inflate(R.layout.list_window_sponsored_item,
                    lw.getListItemRoot(), false);
            ActivityUtils.setBackgroundHighlight(ClientConfigurationProvider.getInstance(this), item);
            item.setText(categoryLabel);
            item.setOnClickListener(switchCuratedCollectionListener);
            item.setTypeFace(typeface);
            lw.addItem(item);
        } else {
            lw.addItem(categoryLabel,
                    switchCuratedCollectionListener,
                    null,
                    typeface);
        }
    }


    /**
     * Static so callers can name the event without an instance. It uses the stored last view,
     * matched against curated tags or URL keys, and falls back to the recipe box event when
     * nothing is stored or nothing matches.
     */
    public static String getAnalyticsEventForViewToShow(Context context) {
        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(context);
        String event = "Meals Recipe Box";

        ClientConfiguration.MealsFeature.Curated.RecipeCategory[] categories = configProvider.getCuratedRecipeTags();
        String lastViewed = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.RECIPE_BOX_LAST_VIEW, null);

        if (lastViewed != null && categories != null) {
            for (ClientConfiguration.MealsFeature.Curated.RecipeCategory category : categories) {
                if (lastViewed.equals(category.mTag) || lastViewed.equals(category.mUrlKey)) {
                    event = "Meals " + category.mTag;
                    break;
                }
            }
        }
        return event;
    }

    /**
     * The family box stores "" as the last view but sets mCurrentCategory to null, while a null
     * argument leaves the stored preference untouched. Title and ad keywords are then refreshed
     * for the new selection.
     */
    private void updateSelectedCategory(ClientConfiguration.MealsFeature.Curated.RecipeCategory category) {
        String tagForSavedPreference = null;
        if (category != null) {
            tagForSavedPreference = category.mTag;
            if ("".equals(category.mTag)) { // Family recipe box
                category = null;
            }
        }
        mCurrentCategory = category;
        if (tagForSavedPreference != null) {
            PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.RECIPE_BOX_LAST_VIEW,
                    tagForSavedPreference);
        }

        updateTitleBar(false);
        recordAdvertisingKeywords();
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.MEALS;
    }

    /**
     * True only when the current tag equals a curated tag from the client configuration, so user
     * folders and the family box give false.
     */
    private boolean isViewingCuratedCollection() {
        if (mCurrentCategory != null) {
            ClientConfiguration.MealsFeature.Curated.RecipeCategory[] categories = mClientConfigProvider.getCuratedRecipeTags();
            if (categories != null) {
                for (ClientConfiguration.MealsFeature.Curated.RecipeCategory category : categories) {
                    if (mCurrentCategory != null && category.mTag.equals(mCurrentCategory.mTag)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keywords are replaced on each call: cleared first, then the current tag in lowercase is
     * added, so the family box leaves no keyword.
     */
    protected void recordAdvertisingKeywords() {
        // Set up the keywords
        if (mAdvertisingThread != null) {
            mAdvertisingThread.clearKeywords();
            if (mCurrentCategory != null && mCurrentCategory.mTag != null) {
                LinkedList<String> keywords = new LinkedList<String>();
                keywords.add(mCurrentCategory.mTag.toLowerCase(Locale.US));

                mAdvertisingThread.addKeywords(keywords, false);
            }
        }
    }

    @Override
    protected void scrollToTop() {
        if (mListView != null) {
            // Scrolls the recipe list smoothly back to its first row.
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void performMealsClick() {
        // A meals navigation tap reloads the last-viewed category and clears any search.
        switchCategories(getLastViewedFromPreferences());
    }

    @Override
    protected boolean isEligibleForRedirectToCoziToday() {
        // Always returns true for this screen.
        return true;
    }

    @Override
    protected boolean useSponsorshipBar() {
        // Always returns true, so this screen uses the sponsorship bar.
        return true;
    }

    @Override
    public String getAdvertisingProductArea() {
        // Names the advertising product area for this screen.
        return "recipe_box";
    }

    @Override
    public void checkForErrors() {
    }

    @Override
    protected void updateErrorDialogDismissed() {
    }
}
