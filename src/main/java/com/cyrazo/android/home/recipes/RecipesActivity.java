/*
 * Shows the user's recipes grouped into categories, with a subtitle dropdown to switch category, a
 * text filter, a tap to open a recipe's details and a long-press to delete a non-curated recipe.
 * getRecipesFromProvider rebuilds mRecipeGroups from the provider's tag-to-recipes map in a fixed
 * order: the empty-tag family box, then curated categories from client configuration, then the
 * remaining tags. recreateAdapter refills one ArrayAdapter of RecipeWrapper rows from those
 * groups. It uses the shared state mCurrentCategory and mCurrentFilter, which createRecipeWrapper
 * and RecipeWrapper.populate read back. Groups must exist before views are bound, and onResume and
 * data-update callbacks rerun the same rebuild-then-bind path.
 */
package com.cyrazo.android.home.recipes;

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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.android.home.mealplanner.screen.shared.MealPlannerIntentHandlerKt;
import com.cyrazo.android.activity.fragment.NavigationFragment.NavigationArea;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.DialogUtils;
import com.cyrazo.android.util.extension.RecipeViewExtensionKt;
import com.cyrazo.android.widget.FilterEditText;
import com.cyrazo.android.widget.ListWindow;
import com.cyrazo.android.widget.ListWindowItem;
import com.cyrazo.android.widget.QuickActionWindow;
import com.cyrazo.data.model.ClientConfiguration.MealsFeature.Curated.RecipeCategory;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.data.model.Recipe.RecipeGroup;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that allows user to see list of recipes and view details of recipe
 */
public class RecipesActivity extends CoziBaseActivity implements FilterEditText.FilterableActivity {

    /**
     * Boolean intent extra. When it is true and meal planning is enabled by feature flag,
     * setupViews shows the top navigation bar, and both it and the back button finish this
     * activity.
     */
    public static final String CAME_FROM_MEAL_PLANNER = "cameFromMealPlanner";

    private static final String LOG_TAG = "RecipeBoxList";
    /**
     * Key under which onSaveInstanceState stores the filter text, so that setupViews can hand it
     * back to fillDataIntoView after recreation.
     */
    private static final String SAVED_SELECTED_FILTER_BUNDLE_KEY = "savedSelectedFilterBundleKey";
    /**
     * Extra written by startRecipeBoxListActivity. getRecipePack compares its value, ignoring
     * case, with each group's display name (mCategory), not with the tag.
     */
    private static final String EXTRA_RECIPE_PACK_NAME = "EXTRA_PACK_NAME";

    /**
     * Shared comparator used to sort each group's list in place and the merged per-category lists.
     */
    private static final Comparator<Recipe> RECIPE_COMPARATOR = new Recipe.RecipeComparator();

    /**
     * Ordered groups: family box first, then curated, then other tags. It is null only until
     * setupData runs. After that, each getRecipesFromProvider call replaces it with a new list,
     * which may be empty.
     */
    private List<RecipeGroup> mRecipeGroups = null;
    /**
     * Passed as flags to the ListWindow constructor, so the category dropdown is laid out
     * differently on large screens.
     */
    private boolean mIsLargeScreen = false;

    // UI elements
    private FilterEditText mFilterEditText = null;
    private View mFilterCancelButton = null;

    /**
     * Created once in constructAdapter. recreateAdapter clears and refills it; it is never
     * replaced.
     */
    private ArrayAdapter<RecipeWrapper> mAdapter = null;

    private ListView mListView = null;
    private ClientConfigurationProvider mClientConfigProvider = null;

    private TextView mTip = null;

    /**
     * Filter text last applied by recreateAdapter. An empty string means not searching
     * (isSearching). It only ever holds "" or non-empty field text, so equals calls on it cannot
     * hit null.
     */
    private String mCurrentFilter = "";

    /**
     * Currently browsed category. Null stands for the family recipe box, because
     * updateSelectedCategory maps the empty-tag category to null.
     */
    private RecipeCategory mCurrentCategory = null;

    /**
     * Only asks the provider to delete. The long-press handler refreshes the list afterwards
     * through dataUpdatedInternal.
     */
    private void deleteRecipe(final Recipe recipe) {
        RecipeProvider provider = RecipeProvider.getInstance(this);
        provider.deleteRecipe(recipe);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the credential check fails, setup is skipped entirely, so views and the adapter stay
        // null and no content layout is set.
        if (!ActivityUtils.verifyCredentials(this)) {
            return;
        }

        // Data comes first: setupViews attaches the adapter created here and looks up categories
        // in mRecipeGroups.
        setupData();
        setupViews(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored category first so the title and ad keywords follow it.
        // dataUpdatedInternal then rebuilds the groups from the provider and rebinds with the
        // field's current filter text.
        updateSelectedCategory(getLastViewedFromPreferences());
        recordAdvertisingKeywords();
        dataUpdatedInternal();
        PreferencesUtils.putString(this, CoziPreferenceKey.LAST_NAVIGATION_AREA, NavigationArea.MEALS.name());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is null when onCreate returned early after a failed credential check.
        if (mFilterEditText != null) {
            outState.putString(SAVED_SELECTED_FILTER_BUNDLE_KEY, mFilterEditText.getCurrentFilter());
        }
    }

    /**
     * Constructs list adapter for recipe list
     */
    private void constructAdapter() {
        // getView is overridden so each row is inflated or recycled and then filled by
        // RecipeWrapper.populate. Recycled rows keep their old listeners and visibility, so
        // populate must set every piece of row state each time.
        mAdapter = new ArrayAdapter<RecipeWrapper>(this, R.layout.recipe_box_item_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = (convertView != null) ? convertView :
                        getLayoutInflater().inflate(R.layout.recipe_box_item_row, parent, false);
                RecipeWrapper recipe = getItem(position);
                recipe.populate(view);
                return view;
            }
        };
    }

    /**
     * Initialize adapter list
     */
    private void setupData() {
        // Must be set before getRecipesFromProvider, which reads the curated categories from it.
        mClientConfigProvider = ClientConfigurationProvider.getInstance(this);
        getRecipesFromProvider();

        constructAdapter();
    }

    /**
     * Setup recipe views
     */
    private void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drawer_nav, R.layout.recipe_box_content);
        setupActionBar(ActionBarManager.ActionBarType.NAVIGATION);
        mTip = findViewById(R.id.tip);
        // Large-screen detection comes from the base activity's page layout.
        mIsLargeScreen = mPageLayout.isLargeScreenDevice();
        setupWindowShade();
        mListView = findViewById(android.R.id.list);

        // The adapter is still empty at this point; fillDataIntoView fills it later in this
        // method.
        mListView.setAdapter(mAdapter);

        /*
        * Note: setting focus to filter field
        */
        mFilterEditText = findViewById(R.id.filter);
        mFilterEditText.requestFocus();

        if (mFilterEditText != null) {
            // Registers this activity so the filter field can call back into doFilter.
            mFilterEditText.setFilterableActivity(this);
        }

        mFilterCancelButton = findViewById(R.id.cancel_filter);
        // set which category should be current
        RecipeCategory recipeCategory = null;
        // A pack name passed in the intent takes precedence over the last viewed category. If the
        // name matches no group's display name, the result is null, which selects the family box.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString(EXTRA_RECIPE_PACK_NAME) != null) {
            String extra = bundle.getString(EXTRA_RECIPE_PACK_NAME);
            recipeCategory = getRecipePack(extra);
        } else {
            recipeCategory = getLastViewedFromPreferences();
        }
        // Besides setting the category, this persists its tag, updates the title and records ad
        // keywords.
        updateSelectedCategory(recipeCategory);

        // After recreation the saved filter is passed on so the field is refilled rather than
        // cleared.
        if (savedInstanceState != null) {
            String savedSelectedFilter = savedInstanceState.getString(SAVED_SELECTED_FILTER_BUNDLE_KEY);
            fillDataIntoView(savedSelectedFilter);
        } else {
            fillDataIntoView(null);
        }

        // show the back navigation only when opened from the meal planner
        if (getIntent().getBooleanExtra(CAME_FROM_MEAL_PLANNER, false)
                && MealPlannerIntentHandlerKt.isMealPlanningEnabled(featureFlagRepository)) {
            findViewById(R.id.top_navigation).setVisibility(View.VISIBLE);
            findViewById(R.id.top_navigation).setOnClickListener(view -> finish());
            findViewById(R.id.back_button).setOnClickListener(view -> finish());
        } else {
            findViewById(R.id.top_navigation).setVisibility(View.GONE);
            findViewById(R.id.top_navigation).setOnClickListener(null);
            findViewById(R.id.back_button).setOnClickListener(null);
        }
    }

    /**
     * Given pack name finds pack and return RecipeCategory if found
     * or null if not found
     *
     * @param packName pack name as string
     *
     * @return RecipeCategory or null
     */
    private RecipeCategory getRecipePack(String packName) {
        // Linear scan in group order; the first group whose display name matches ignoring case
        // wins.
        for (RecipeGroup group : mRecipeGroups) {
            RecipeCategory category = group.getRecipeCategory();
            if (category.mCategory.equalsIgnoreCase(packName)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Given pack name forward current activity on RecipesActivity passing extra with packName
     *
     * @param activity current activity
     * @param packName pack name
     */
    public static void startRecipeBoxListActivity(Activity activity, String packName) {
        // Entry point used by other screens to open this list preselected to a pack by its display
        // name.
        Intent intent = new Intent(activity, RecipesActivity.class);
        intent.putExtra(EXTRA_RECIPE_PACK_NAME, packName);
        activity.startActivity(intent);
    }


    /**
     * Looks up the stored tag (with a literal default when none is stored) against each group's
     * tag or URL key. For example, a stored "" matches the family box's empty tag, which
     * updateSelectedCategory then maps to null. No match returns null, which also means the family
     * box.
     */
    private RecipeCategory getLastViewedFromPreferences() {
        String name = PreferencesUtils.getString(this, CoziPreferenceKey.RECIPE_BOX_LAST_VIEW, "Cozi Picks");
        RecipeCategory ret = null;

        if (name != null) {
            for (RecipeGroup group : mRecipeGroups) {
                RecipeCategory category = group.getRecipeCategory();
                if (name.equals(category.mTag) || name.equals(category.mUrlKey)) {
                    ret = category;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Bind data to recipe list
     *
     * @param preserveFilter filter to preserve
     */
    private void fillDataIntoView(String preserveFilter) {
        // With groups null, input is disabled. With groups empty, the empty-state view is shown.
        // Otherwise the adapter is rebuilt using whatever filter the field holds at this moment.
        // Only after a non-empty rebuild is the field set to preserveFilter or cleared.
        if (mRecipeGroups != null) {
            if (!mRecipeGroups.isEmpty()) {
                if (!recreateAdapter()) {
                    // if no data in mAdapter show IUE
                    showIue(true);
                } else {
                    showIue(false);
                    // re populate filter
                    if (mFilterEditText != null) {
                        if (preserveFilter != null) {
                            mFilterEditText.setCurrentFilter(preserveFilter);
                        } else {
                            mFilterEditText.clear();
                        }
                    }
                }
            } else {
                // no recipe groups yet
                showIue(true);
            }

            // Reset user input after redraw
            setWindowShade(false);
        } else {
            // Should turn off user input if no mRecipeGroups
            turnOffUserInput();
        }
    }

    /**
     * Used while groups have not been loaded: covers the screen and shows the reloading state.
     */
    private void turnOffUserInput() {
        // Turn off user input
        setWindowShade(true);
        setReloading(true);
    }

    /**
     * Returns true when any recipe produced a wrapper, even in filter mode where non-matching
     * wrappers are not added. So a filter that matches nothing still returns true: the adapter
     * stays empty and the no-results tip is shown instead of the empty-state view.
     */
    private boolean recreateAdapter() {
        mAdapter.clear();
        boolean non_empty = false;
        String[] filterString = null;
        // Filter mode applies only when the field has non-empty text. preprocessFilter turns it
        // into the terms passed to Recipe.matchesFilter.
        if (mFilterEditText != null && !StringUtils.isNullOrEmpty(mFilterEditText.getCurrentFilter())) {
            mCurrentFilter = mFilterEditText.getCurrentFilter();
            filterString = FilterEditText.preprocessFilter(mFilterEditText.getCurrentFilter());
        } else {
            mCurrentFilter = "";
        }

        // take care of focus
        mFilterEditText.clearFocus();
        mFilterEditText.requestFocus();


        if ((mRecipeGroups != null) && (!mRecipeGroups.isEmpty())) {

            // Filter mode walks every group, not just the current category, so a recipe stored
            // under two tags can appear once per group. The first added row of each group carries
            // that group's display name as a header.
            if (filterString != null) {
                boolean first;
                for (RecipeGroup group : mRecipeGroups) {
                    List<Recipe> recipes = group.getRecipeList();

                    if (recipes != null) {
                        first = true;

                        for (Recipe recipe : recipes) {
                            // A null result means no match. Otherwise the returned text is shown
                            // under the name as the match snippet.
                            String filterMatch = recipe.matchesFilter(filterString);
                            boolean filterMatches = filterMatch != null;
                            RecipeWrapper recipeWrapper = createRecipeWrapper(recipe, filterMatch);
                            if (recipeWrapper != null) {
                                non_empty = true;

                                if (filterMatches) {
                                    recipeWrapper.setUseHeaderChar(first);
                                    recipeWrapper.setHeaderChar(group.getRecipeCategory().mCategory);
                                    mAdapter.add(recipeWrapper);
                                    first = false;
                                }
                            }
                        }
                    }
                }

            } else {
                // Browse mode: only the merged, sorted list of the current category is shown.
                List<Recipe> recipeList = getRecipeListForRecipeCategory(mCurrentCategory);
                if (recipeList != null) {
                    for (Recipe recipe : recipeList) {
                        RecipeWrapper recipeWrapper = createRecipeWrapper(recipe, null);
                        if (recipeWrapper != null) {
                            non_empty = true;
                            mAdapter.add(recipeWrapper);
                        }
                    }
                }
            }
        }

        // The tip covers every empty result, for example a search with no hits or a category whose
        // recipes createRecipeWrapper all rejected.
        mAdapter.notifyDataSetChanged();
        if (mAdapter.isEmpty()) {
            // update based on search
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(getResources().getString(R.string.message_tip_no_results_found));
        } else {
            // update based on search
            mTip.setVisibility(View.GONE);

            // make sure the Recipe IUE isn't left over from the view all case
            showIue(false);
        }

        return non_empty;
    }

    /**
     * A null category gives search tag "", which selects every non-curated group (the family box
     * plus the extra tag groups). Any other category selects groups with an equal tag. Duplicates
     * are dropped by equals and the result is sorted. For example, family [A,B] and Soups [B,C]
     * give [A,B,C]. An empty result becomes null.
     */
    private List<Recipe> getRecipeListForRecipeCategory(RecipeCategory recipeCategory) {
        // get the "tag" for the group of recipes we want
        List<Recipe> retVal = new ArrayList<>();

        if (mRecipeGroups != null) {
            String searchTag = (recipeCategory != null) ? recipeCategory.mTag : "";
            for (RecipeGroup group : mRecipeGroups) {
                RecipeCategory category = group.getRecipeCategory();
                if (category != null) {
                    String tag = category.mTag;

                    if ((("".equals(searchTag) && !group.isCurated())) || (tag != null && tag.equals(searchTag))) {
                        List<Recipe> recipes = group.getRecipeList();

                        if (recipes != null) {
                            for (Recipe recipe : recipes) {
                                if (!retVal.contains(recipe)) {
                                    retVal.add(recipe);
                                }

                            }
                        }
                    }
                }
            }
        }


        if (!retVal.isEmpty()) {
            // sort the list by name
            Collections.sort(retVal, RECIPE_COMPARATOR);
        } else {
            retVal = null;
        }

        return retVal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the add-recipe action, then lets the base activity add its own items.
        getMenuInflater().inflate(R.menu.add_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the window shade blocks input, the add action is not handled here and goes to the
        // base activity.
        if (mWindowShadeEnabled)
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.action_add:
                // Opens the add screen with no preset values; the new recipe reaches this list
                // through the provider's data updates.
                RecipeAddActivity.startRecipeAddActivity(this, null, null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always replaces mRecipeGroups with a new list, which is left empty when the provider map is
     * null or empty. Map keys are tags, and the "" key holds family recipes. Keys are removed from
     * the returned map as groups consume them, so only unclaimed tags remain for the last step.
     */
    private void getRecipesFromProvider() {

        RecipeProvider provider = RecipeProvider.getInstance(this);
        Map<String, List<Recipe>> map = provider.getRecipeMap();
        mRecipeGroups = new ArrayList<>();

        if ((map != null) && (!map.isEmpty())) {
            // setup the Family Recipe Box
            RecipeCategory familyRecipeCategory = new RecipeCategory();
            familyRecipeCategory.mTag = "";
            familyRecipeCategory.mCategory = getString(R.string.family_recipe_box);
            RecipeGroup recipeListGroup = new RecipeGroup();
            recipeListGroup.setRecipeCategory(familyRecipeCategory);
            recipeListGroup.setRecipeList(map.get(""));
            if (recipeListGroup.getRecipeList() != null) {
                Collections.sort(recipeListGroup.getRecipeList(), RECIPE_COMPARATOR);
            }
            mRecipeGroups.add(recipeListGroup);
            map.remove("");

            // merge in the curated list groups
            RecipeCategory[] recipeCategories = mClientConfigProvider.getCuratedRecipeTags();
            if (recipeCategories != null) {
                for (RecipeCategory recipeCategory : recipeCategories) {
                    recipeListGroup = new RecipeGroup();
                    recipeListGroup.setRecipeCategory(recipeCategory);
                    if (recipeCategory != null) {
                        recipeListGroup.setRecipeList(map.get(recipeCategory.mTag));
                    }
                    recipeListGroup.setIsCurated(true);

                    if (recipeListGroup.getRecipeList() != null) {
                        Collections.sort(recipeListGroup.getRecipeList(), RECIPE_COMPARATOR);
                    }
                    mRecipeGroups.add(recipeListGroup);
                    if (recipeCategory != null) {
                        map.remove(recipeCategory.mTag);
                    }
                }

            }

            // merge in remaining tags as their own categories
            ArrayList<String> sortedNameList = new ArrayList<String>(map.keySet());
            Collections.sort(sortedNameList, String.CASE_INSENSITIVE_ORDER);

            for (String tag : sortedNameList) {
                RecipeCategory oldCategory = new RecipeCategory();
                oldCategory.mTag = tag;
                oldCategory.mCategory = tag;

                recipeListGroup = new RecipeGroup();
                recipeListGroup.setRecipeCategory(oldCategory);
                recipeListGroup.setRecipeList(map.get(tag));
                if (recipeListGroup.getRecipeList() != null) {
                    Collections.sort(recipeListGroup.getRecipeList(), RECIPE_COMPARATOR);
                }
                mRecipeGroups.add(recipeListGroup);
            }
        }
    }

    /**
     * wasEmpty is captured before the rebuild. If there were no groups, the earlier preference
     * lookup had nothing to match, so the category is recomputed once groups exist. The field's
     * current text is passed on as the filter to keep.
     */
    private void dataUpdatedInternal() {
        LogUtils.d(this, LOG_TAG, "dataUpdated");
        boolean wasEmpty = true;

        if ((mRecipeGroups != null) && !mRecipeGroups.isEmpty()) {
            wasEmpty = false;
        }

        getRecipesFromProvider();
        String filterString = null;
        if (mFilterEditText != null) {
            filterString = mFilterEditText.getCurrentFilter();
        }

        // if the first time data is updated, recompute the current category
        if (wasEmpty) {
            updateSelectedCategory(getLastViewedFromPreferences());
        }
        fillDataIntoView(filterString);
    }

    @Override
    public void dataUpdated(CoziDataType dataType, Intent intent) {
        super.dataUpdated(dataType, intent);
        dataUpdatedInternal();
    }

    @Override
    public CoziDataType[] getDataTypes() {
        // This screen refreshes on both user recipe and curated recipe updates.
        return new CoziDataType[]{CoziDataType.RECIPE, CoziDataType.CURATED_RECIPE};
    }

    @Override
    public void doFilter(String filter) {
        if (StringUtils.isNullOrEmpty(filter) && StringUtils.isNullOrEmpty(mCurrentFilter)) {
            return;
        }
        if (mCurrentFilter.equals(filter)) {
            return; // same string
        }
        updateFilterCancelButtonVisibility(!StringUtils.isNullOrEmpty(filter));
        recreateAdapter();
    }

    private void updateFilterCancelButtonVisibility(boolean showCancel) {
        // Showing the cancel button also switches the title to search results; hiding it restores
        // the category name.
        if (mFilterCancelButton == null) {
            return;
        }

        if (showCancel) {
            updateTitleBar(true);
            mFilterCancelButton.setVisibility(View.VISIBLE);
        } else {
            updateTitleBar(false);
            mFilterCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the field drives the filter back to empty; focus is returned so typing can resume.
     */
    public void cancelFilter(View v) {
        if (mFilterEditText != null) {
            mFilterEditText.clear();
            mFilterEditText.requestFocus();
        }
    }

    /**
     * Reads mCurrentFilter, which changes only in recreateAdapter, not on every keystroke in the
     * field.
     */
    private boolean isSearching() {
        return !mCurrentFilter.equals("");
    }

    /**
     * Decides row membership; null excludes the recipe. Browsing a curated pack keeps only curated
     * recipes whose pack list has the pack's tag. Searching keeps every recipe. Otherwise, the
     * family box (null category) keeps non-curated recipes, and a tag category keeps recipes whose
     * folders include the tag. For example, in Soups a recipe without folders is excluded.
     */
    private RecipeWrapper createRecipeWrapper(Recipe recipe, String filterMatch) {
        if (isViewingCuratedCollection() && !isSearching()) {
            if (recipe.isCurated()) {
                List<String> packTags = recipe.getCuratedPacks();
                if (packTags != null && mCurrentCategory != null) {
                    if (packTags.contains(mCurrentCategory.mTag)) {
                        return new RecipeWrapper(recipe, filterMatch);
                    }
                }
            }
        } else if (isViewingCuratedCollection() || isSearching()) {
            // return all recipes if we are searching
            return new RecipeWrapper(recipe, filterMatch);
        } else {
            List<String> folders = recipe.getFolders();

            if (folders == null || folders.isEmpty()) {
                if (mCurrentCategory == null && !recipe.isCurated()) {
                    // in recipe box, recipe is not in curated pack, add it
                    return new RecipeWrapper(recipe, filterMatch);
                }
            } else {
                if ((mCurrentCategory != null && folders.contains(mCurrentCategory.mTag)) || (mCurrentCategory == null
                        && !recipe.isCurated())) {
                    return new RecipeWrapper(recipe, filterMatch);
                }
            }
        }
        return null;
    }

    /**
     * Switches between the list content and the empty-state view. The empty-state text is set on
     * every call, whichever way it switches.
     */
    private void showIue(boolean show) {
        View contentWrapper = findViewById(R.id.recipe_box_content_wrapper);
        if (contentWrapper != null) {
            contentWrapper.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        View noRecipeBox = findViewById(R.id.no_recipe_box);
        if (noRecipeBox != null) {
            noRecipeBox.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        ((TextView) findViewById(R.id.iue_text)).setText(R.string.label_no_recipe_box);
    }

    /**
     * Handles recipe UI covering parameters of UI
     */
    private class RecipeWrapper {
        private final Recipe mRecipe;
        private final String mFilterMatch;
        private boolean mUseHeaderChar = false;
        /**
         * Holds the group display name in filter mode; it is shown only when mUseHeaderChar is
         * true.
         */
        private String mHeaderChar = " ";

        /**
         * Creates an object with specific recipe and filter.
         */
        private RecipeWrapper(Recipe recipe, String filterMatch) {
            mRecipe = recipe;
            mFilterMatch = filterMatch;
        }


        /**
         * The text is upper-cased one char at a time so match indices line up with the original
         * text. The filter is expected to be upper case already. Each space-separated word is
         * matched without overlap; empty words from double spaces are skipped. For example,
         * "Tomato Soup" with filter "TO" bolds indices 0-2 and 4-6 and colours them dark gray.
         */
        private void applyBoldToSearchTermsInResult(TextView textView, final String text, String filter) {
            if (StringUtils.isNullOrEmptyOrWhitespace(filter)) {
                textView.setText(text);
                return;
            }

            String[] filterKeywords = filter.split(" ");
            final SpannableStringBuilder span = new SpannableStringBuilder(text);

            // use upper case to match the filter string
            char[] upperChars = text.toCharArray();
            for (int k = 0; k < upperChars.length; k++) {
                upperChars[k] = Character.toUpperCase(upperChars[k]);
            }
            String upperCase = new String(upperChars);

            for (String filterWord : filterKeywords) {
                int filterWordLength = filterWord.length();
                if (filterWordLength > 0) {
                    for (int i = upperCase.indexOf(filterWord); i >= 0; i = upperCase
                            .indexOf(filterWord, i + filterWordLength)) {
                        span.setSpan(new StyleSpan(Typeface.BOLD), i, i + filterWordLength,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(
                                        getResources().getColor(R.color.cozi_dark_gray_text_v2, null)),
                                i, i + filterWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            }

            textView.setText(span);
        }

        /**
         * Populates item in the list with specific text filter matches and
         * click listeners
         */
        private void populate(final View view) {
            // use upper case to match the filter string
            String upperCase = mCurrentFilter.toUpperCase(Locale.US);

            TextView recipeText = view.findViewById(R.id.name);

            // Display name comes from a recipe extension that also receives this activity as
            // context.
            String text = RecipeViewExtensionKt.getNameWithMenu(mRecipe,RecipesActivity.this);

            applyBoldToSearchTermsInResult(recipeText, text, upperCase);

            ActivityUtils.setBackgroundHighlight(mClientConfigProvider, view);

            // One listener instance per bind serves click, long-click and key events for this
            // recipe.
            final RecipeClickListener recipeClickListener = new RecipeClickListener(mRecipe);

            ImageView photoView = view.findViewById(R.id.icon);
            // Clears any tag left on a recycled photo view.
            photoView.setTag(null);

            // modify list item according to whether we are searching or not
            RelativeLayout nameWrapper = (RelativeLayout) view.findViewById(R.id.name_wrapper);
            // When searching, the click targets move to the name wrapper, the row itself becomes
            // non-clickable and the photo is hidden. When browsing, the row gets the listeners and
            // the photo loads through Glide. A missing URL makes the photo INVISIBLE, which keeps
            // its space. Each branch clears what the other branch sets, because rows are recycled.
            if (isSearching()) {
                // searching, ignore photo
                view.setOnKeyListener(null);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setClickable(false);
                view.setLongClickable(false);
                nameWrapper.setOnKeyListener(recipeClickListener);
                nameWrapper.setOnClickListener(recipeClickListener);
                nameWrapper.setOnLongClickListener(recipeClickListener);
                photoView.setVisibility(View.GONE);
            } else {
                nameWrapper.setOnKeyListener(null);
                nameWrapper.setOnClickListener(null);
                nameWrapper.setOnLongClickListener(null);
                nameWrapper.setClickable(false);
                nameWrapper.setLongClickable(false);
                view.setOnKeyListener(recipeClickListener);
                view.setOnClickListener(recipeClickListener);
                view.setOnLongClickListener(recipeClickListener);
                String url = mRecipe.getThumbnailPhotoForListView();

                if (StringUtils.isNullOrEmpty(url)) {
                    photoView.setVisibility(View.INVISIBLE);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    Glide.with(RecipesActivity.this).load(url).into(photoView);
                }
            }

            TextView filterMatch = view.findViewById(R.id.filter_match);
            // The snippet row shows only when this recipe had filter-match text, bolded with the
            // same filter terms as the name.
            if (StringUtils.isNullOrEmpty(mFilterMatch)) {
                // no filter match text
                filterMatch.setVisibility(View.GONE);
            } else {
                // populate and apply bold based on filter match to text
                filterMatch.setVisibility(View.VISIBLE);

                applyBoldToSearchTermsInResult(filterMatch, mFilterMatch, upperCase);
            }
            // check for contrast
            ClientConfigurationProvider.getInstance(RecipesActivity.this).applyHighContrastColor(filterMatch);

            String name = mRecipe.getName();
            // An accessibility description is attached only when the recipe has a non-empty name.
            if (name != null && name.length() > 0) {
                view.setAccessibilityDelegate(new AccessibilityUtils(name,
                        getString(R.string.cdesc_recipebox_row)));
            }

            TextView header = view.findViewById(R.id.recipe_box_row_header);
            // Only the first matching row of each group in filter mode shows the group header,
            // with a content description built from the label.
            if (mUseHeaderChar) {
                header.setVisibility(View.VISIBLE);
                header.setText(getHeaderChar());
                header.setBackgroundColor(mClientConfigProvider.getHeaderColor());
                header.setContentDescription(getHeaderChar() + getString(R.string.cdesc_header));

            } else {
                header.setVisibility(View.GONE);
            }
        }

        private void setUseHeaderChar(boolean useHeaderChar) {
            mUseHeaderChar = useHeaderChar;
        }

        private String getHeaderChar() {
            return mHeaderChar;
        }

        public void setHeaderChar(String headerChar) {
            mHeaderChar = headerChar;
        }
    }

    /**
     * Routes taps and Enter or D-pad-center presses to the details screen; a long press offers
     * deletion.
     */
    private class RecipeClickListener implements OnClickListener, OnLongClickListener, OnKeyListener {
        private final Recipe mRecipe;

        public RecipeClickListener(Recipe recipe) {
            mRecipe = recipe;
        }

        @Override
        public boolean onLongClick(View v) {
            // curated recipes cannot be deleted
            if (mRecipe.isCurated()) {
                // Curated recipes cannot be deleted: the long press is consumed and no menu
                // appears.
                return true;
            }

            final QuickActionWindow qa = new QuickActionWindow(
                    RecipesActivity.this, v, false);

            qa.addDeleteItem(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion waits for the confirmation dialog, then deletes and rebuilds the
                    // list through dataUpdatedInternal. The quick-action window is dismissed as
                    // soon as the dialog is requested.
                    DialogUtils.deleteItem(R.string.message_confirm_delete_recipe,
                            RecipesActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    deleteRecipe(mRecipe);
                                    dataUpdatedInternal();
                                }
                            });

                    qa.delayedDismiss();
                }
            });
            qa.show();
            return true;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on ACTION_UP means one press opens the details once. Key-down events and
            // other keys return false so default handling continues.
            if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode)) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onAnyClick();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            onAnyClick();
        }

        private void onAnyClick() {
            if (!isSearching() && isViewingCuratedCollection()) {
                String packName = mCurrentCategory.mTag;
            }

            mRecipe.getName();
            mRecipe.isMenu();

            // Details are opened by recipe id.
            RecipeDetailsActivity.startRecipeDetailsActivity(RecipesActivity.this, mRecipe.getId());
        }
    }

    @Override
    protected void onSubtitleClick(View v) {
        // While the navigation drawer is open, taps on the subtitle are ignored.
        if (isDrawerOpen()) {
            return;
        }
        updateSubtitleDropdownList(v);
    }

    /**
     * Update the list of folders that shows up for the drop down menu for the subtitle.
     *
     * @param anchor Anchoring view for the popup window
     */
    private void updateSubtitleDropdownList(View anchor) {
        // Builds a fresh dropdown on every tap, with one entry per group in group order. The
        // current category is bold, and the family box is bold when no category is selected. A
        // rule goes before the first non-curated group with a non-empty tag, separating the family
        // box and curated packs from extra tags.
        ListWindow categoriesSubtitleMenu = new ListWindow(this, anchor
                , !mIsLargeScreen, mIsLargeScreen, false);

        if (mRecipeGroups == null) {
            getRecipesFromProvider();
        }
        if (mRecipeGroups != null) {

            boolean wasRuleAdded = false;

            for (RecipeGroup group : mRecipeGroups) {
                RecipeCategory category = group.getRecipeCategory();

                Typeface typeFace = Typeface.DEFAULT;

                if ((mCurrentCategory == null) && ("".equals(category.mTag))) {
                    // make the family recipe box bold when no category is selected
                    typeFace = Typeface.DEFAULT_BOLD;
                } else if ((mCurrentCategory != null) && mCurrentCategory.mTag.equals(category.mTag)) {
                    typeFace = Typeface.DEFAULT_BOLD;
                }

                if (group.isCurated()) {
                    // show display string in form "pack x"
                    String displayName = "Meals " + category.mTag;

                    addCategoryToSubtitleMenu(displayName, categoriesSubtitleMenu, typeFace, category);
                } else {
                    if (!wasRuleAdded && !"".equals(category.mTag)) {
                        categoriesSubtitleMenu.addOrangeRule();
                        wasRuleAdded = true;
                    }
                    addCategoryToSubtitleMenu("Meals Recipe Box", categoriesSubtitleMenu, typeFace, category);
                }
            }
        }
        categoriesSubtitleMenu.show();
    }

    /**
     * Given a recipe category returns name of category
     *
     * @param recipeCategory recipe category
     *
     * @return the family recipe box name if category is null or the family recipe box, otherwise the category name
     */
    private String getCategoryName(RecipeCategory recipeCategory) {
        // Null or the empty tag yields the localized family-box name; for example, a category with
        // tag "Soups" yields its mCategory.
        return ((recipeCategory != null) && !"".equals(recipeCategory.mTag)) ?
                recipeCategory.mCategory : getString(R.string.family_recipe_box);
    }

    /**
     * Selecting a category resets the filter hint. Passing null to fillDataIntoView clears the
     * filter field after the rebuild.
     */
    private void switchCategories(RecipeCategory category) {
        updateSelectedCategory(category);

        // fill in the data and update the filter
        if (mFilterEditText != null) {
            mFilterEditText.setHint(R.string.label_recipe_box_filter_recipe_box);
        }
        fillDataIntoView(null);
    }

    /**
     * Returns the current tag only when it belongs to a curated group; otherwise a fixed default
     * label.
     */
    private String getCurrentAnalyticsContext() {
        if (mCurrentCategory != null) {
            for (RecipeGroup group : mRecipeGroups) {
                if (mCurrentCategory.mTag.equals(group.getRecipeCategory().mTag) && group.isCurated()) {
                    return mCurrentCategory.mTag;
                }
            }
        }
        return "Recipe Box";
    }

    private void updateTitleBar(boolean startSearch) {
        if (startSearch) {
            // Changing title to the search results title
            setActionBarTitle(getString(R.string.label_recipe_box_search_results), true);
        } else {
            // Reverting to current category
            setActionBarTitle(getCategoryName(mCurrentCategory), true);
        }
    }

    /**
     * The label comes from getCategoryName. The click switches only when the category differs by
     * reference, then always dismisses the dropdown. Because the family box maps to a null
     * mCurrentCategory, picking it always re-runs switchCategories. Sponsored categories get a
     * custom inflated row with highlight background.
     */
    protected void addCategoryToSubtitleMenu(String displayName, final ListWindow categoriesSubtitleMenu,
                                             Typeface typeFace, final RecipeCategory category) {
        String displayString = getCategoryName(category);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentCategory != category) {
                    switchCategories(category);
                }
                categoriesSubtitleMenu.delayedDismiss();
            }
        };

        if (category.mIsSponsored) {
            ViewGroup parent = categoriesSubtitleMenu.getListItemRoot();
            ListWindowItem view = (ListWindowItem) getLayoutInflater().inflate(R.layout.list_window_sponsored_item, parent, false);
            ActivityUtils.setBackgroundHighlight(ClientConfigurationProvider.getInstance(this), view);
            view.setText(displayString);
            view.setOnClickListener(onClickListener);
            view.setTypeFace(typeFace);
            categoriesSubtitleMenu.addItem(view);
        } else {
            categoriesSubtitleMenu.addItem(displayString, onClickListener, null, typeFace);
        }
    }

    /**
     * Returns an analytics event for a view in this activity given a recipe category tag.
     */
    public static String getAnalyticsEventForViewToShow(Context context) {
        ClientConfigurationProvider mClientConfigProvider = ClientConfigurationProvider.getInstance(context);

        RecipeCategory[] recipeCategories = mClientConfigProvider.getCuratedRecipeTags();
        String name = PreferencesUtils.getString(context, CoziPreferenceKey.RECIPE_BOX_LAST_VIEW, null);
        String ret = "Meals Recipe Box";

        if ((name != null) && (recipeCategories != null)) {
            for (RecipeCategory recipeCategory : recipeCategories) {
                if (name.equals(recipeCategory.mTag) || name.equals(recipeCategory.mUrlKey)) {
                    ret = "Meals " + recipeCategory.mTag;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * A null category stores nothing, so the previous preference stays. The family box's "" tag is
     * stored, then the category becomes null. For example, selecting the family box saves "" and
     * sets mCurrentCategory to null. The title and ad keywords are refreshed each time.
     */
    private void updateSelectedCategory(RecipeCategory category) {
        String tag = null;
        if (category != null) {
            tag = category.mTag;
            if ("".equals(category.mTag)) {
                category = null;
            }
        }

        // track current category, note category would be null if "Recipe Box" is selected
        mCurrentCategory = category;
        if (tag != null) {
            PreferencesUtils.putString(this, CoziPreferenceKey.RECIPE_BOX_LAST_VIEW, tag);
        }

        updateTitleBar(false);
        recordAdvertisingKeywords();
    }

    @Override
    protected boolean isEligibleForRedirectToCoziToday() {
        return true;
    }

    @Override
    public NavigationArea getActiveArea() {
        return NavigationArea.MEALS;
    }

    @Override
    public String getAdvertisingProductArea() {
        return "recipe_box";
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // nothing
    }

    /**
     * The configuration is rescanned on every call, and createRecipeWrapper calls this once per
     * recipe. True only when the current tag equals some curated tag.
     */
    private boolean isViewingCuratedCollection() {
        boolean ret = false;
        if (mCurrentCategory != null) {
            RecipeCategory[] recipeCategories = mClientConfigProvider.getCuratedRecipeTags();
            if (recipeCategories != null) {
                for (RecipeCategory recipeCategory : recipeCategories) {
                    if (mCurrentCategory != null && recipeCategory.mTag.equals(mCurrentCategory.mTag)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Advertising override
     */
    protected void recordAdvertisingKeywords() {
        if (mAdvertisingThread != null) {
            // note: must always call clearKeywords() to clear previous content!
            mAdvertisingThread.clearKeywords();

            // match keyword (pack name)
            if ((mCurrentCategory != null) && (mCurrentCategory.mTag != null)) {
                LinkedList<String> keywords = new LinkedList<String>();
                keywords.add(mCurrentCategory.mTag.toLowerCase(Locale.US));
                mAdvertisingThread.addKeywords(keywords, false);
            }
        }
    }

    @Override
    protected void scrollToTop() {
        if (mListView != null) {
            // Scrolls the list back to its first row.
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void performMealsClick() {
        switchCategories(getLastViewedFromPreferences());
    }

    @Override
    protected boolean useSponsorshipBar() {
        return true;
    }

    @Override
    public void checkForErrors() {

    }
}
