/*
 * Shows one recipe on a scrolling detail screen: either a stored recipe that RecipeProvider finds
 * by id, or a preview recipe parsed from JSON carried in the launching intent. onCreate reads the
 * intent, setupData resolves mRecipe, and setupViews then does one of two things: it fills every
 * section through the addTextToView, addIngredientsToView and addTagsToView helpers, or it shows
 * the no-recipe message and blocks input. The same setupData and setupViews pair runs again from
 * dataUpdated when recipe data changes, so each builder resets the views it fills. The fields
 * mIsErrorMessageShowing, mIsPreview, mRecipeAlreadySaved and mScreenOn are shared with
 * onPrepareOptionsMenu, which uses them to decide which actions the menu offers. The menu actions
 * copy, share, edit or delete the recipe, send its ingredients to a shopping list, schedule it as
 * a meal, or keep the screen awake.
 */
package com.cyrazo.android.home.recipes;

import static com.cyrazo.android.util.StringUtils.isNullOrEmpty;
import static com.cyrazo.android.util.StringUtils.isNullOrEmptyOrWhitespace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.home.lists.edit.SelectShoppingList;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.DialogUtils;
import com.cyrazo.android.util.extension.RecipeViewExtensionKt;
import com.cyrazo.android.widget.AddToMealFragment;
import com.cyrazo.android.widget.AlertDialogFragment;
import com.cyrazo.android.widget.CoziPhotoViewPager;
import com.cyrazo.data.model.CalendarItemDetails;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The RecipeDetailsActivity displays recipe detail information.
 */
public class RecipeDetailsActivity extends CoziBaseActivity {

    /**
     * Intent extra keys. EXTRA__RECIPE_ID carries a stored recipe id, PREVIEW_RECIPE carries a
     * recipe as JSON text, and RECIPE_ALREADY_SAVED says whether that preview already has a saved
     * copy. The two static start methods at the end write these keys and onCreate reads them.
     */
    private static final String EXTRA__RECIPE_ID = "EXTRA__RECIPE_ID";
    private static final String PREVIEW_RECIPE = "PREVIEW_RECIPE";
    private static final String RECIPE_ALREADY_SAVED = "RECIPE_ALREADY_SAVED";
    /**
     * Bullet character followed by a space, which addSegment puts before a qualifying line.
     */
    private static final String BULLET = "\u2022 ";

    /**
     * Created anew by each shareRecipe call and used only for the share request.
     */
    private RequestQueue mRequestQueue;

    /**
     * Id of the stored recipe to show, read from the intent; it stays null in preview mode.
     */
    private String mRecipeId = null;

    /**
     * Recipe being shown; null means no recipe could be found, and setupViews treats that as the
     * error state.
     */
    private Recipe mRecipe = null;

    /** Layout inflater. */
    private LayoutInflater mLayoutInflater = null;

    /** Keep Screen On when viewing a recipe **/
    private boolean mScreenOn = false;

    /**
     * True when the recipe came from the PREVIEW_RECIPE extra rather than the provider. Preview
     * recipes are never reloaded by dataUpdated, and they hide edit, delete and share.
     */
    private boolean mIsPreview = false;

    /**
     * In preview mode this starts from the intent. It becomes true after onAddRecipeClick, so
     * displayAddButtons stops offering the add buttons on later rebuilds.
     */
    private boolean mRecipeAlreadySaved = false;

    /**
     * Set by setupViews according to whether a recipe exists; onPrepareOptionsMenu reads it to
     * hide the recipe actions.
     */
    private boolean mIsErrorMessageShowing = false;

    /**
     * Photo pager found in the content layout by recreateCoziPhotoViewPager. It stays null until
     * the recipe views have been built, which is why onSaveInstanceState checks it.
     */
    private CoziPhotoViewPager mCoziPhotoViewPager = null;

    // LIFECYCLE METHODS

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutInflater = getLayoutInflater();

        // Without extras, both mRecipe and mRecipeId stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The preview branch is taken whenever PREVIEW_RECIPE holds non-empty text. Only then
            // is RECIPE_ALREADY_SAVED read, and it defaults to false when absent.
            if (!isNullOrEmpty(extras.getString(PREVIEW_RECIPE))) {
                mRecipe = Model.parseObject(extras.getString(PREVIEW_RECIPE), Recipe.class);
                mIsPreview = true;
                mRecipeAlreadySaved = extras.getBoolean(RECIPE_ALREADY_SAVED);
            } else {
                mRecipeId = extras.getString(EXTRA__RECIPE_ID);
            }
        }

        // setupData must run before setupViews, because setupViews picks between the recipe layout
        // and the error message by whether mRecipe is null.
        setupData();
        setupViews(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mCoziPhotoViewPager != null) {
            // Lets the pager put its state into the bundle. setupRecipeViews later reads the photo
            // position from the SAVED_STATE_KEY__PHOTO_CURRENT_POSITION key when that key is
            // present.
            mCoziPhotoViewPager.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keywords are refreshed on every resume so they match the recipe shown now.
        recordAdvertisingKeywords();
    }

    /**
     * Setup the needed data.
     */
    private void setupData() {
        // A preview recipe came from the intent, and a provider lookup would replace it; the early
        // return keeps it. In every other case mRecipe is replaced by the provider's current copy,
        // or set to null when the provider returns none.
        if (mIsPreview && mRecipe != null) {
            return;
        }
        Recipe recipe = RecipeProvider.getInstance(this).getRecipeById(mRecipeId);
        if (recipe != null) {
            mRecipe = recipe;
        } else {
            mRecipe = null;
        }
    }

    // SETUP VIEWS

    /**
     * Setup all the views for the activity.
     * 
     * @param savedInstanceState the state to be restored
     */
    private void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.recipe_view, R.layout.recipe_view_content);

        setupActionBar(ActionBarManager.ActionBarType.UP);
        setActionBarTitle(getString(R.string.header_view_recipe), false);
        setupWindowShade();

        // This is not great form to be using 'null' as an indicator that
        // the recipe hasn't loaded.
        // but it is the most reliable condition to use at this point.
        if (mRecipe != null) {
            // Once a recipe exists, the shade is turned off and the scroll view is made visible
            // before its sections are filled.
            setWindowShade(false);

            View scrollView = findViewById(R.id.scroll_view);
            scrollView.setVisibility(View.VISIBLE);

            // Must run before the add-button logic. It hides add_separator when the recipe has no
            // source, and the lines below turn it back on when the add buttons are shown.
            setupRecipeViews(savedInstanceState);

            final View addToRecipeBox = findViewById(R.id.add_to_recipe_box);
            final View addToRecipeBox2 = findViewById(R.id.add_to_recipe_box_2);

            final boolean displayAddButton = displayAddButtons();

            if (displayAddButton) {
                // Both add buttons are tinted with the configured title bar color. The casts
                // require each button's background to be a GradientDrawable; any other drawable
                // throws ClassCastException.
                final int addToRecipeTextColor =
                        ClientConfigurationProvider.getInstance(this).getTitleBarColor();

                GradientDrawable gradient =
                        (GradientDrawable) addToRecipeBox.getBackground();
                gradient.setColor(addToRecipeTextColor);

                gradient = (GradientDrawable) addToRecipeBox2.getBackground();
                gradient.setColor(addToRecipeTextColor);

                // The top button also hides add_2_separator. Both buttons save the recipe and then
                // move focus to the confirmation text that belongs to the tapped button.
                addToRecipeBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddRecipeClick();
                        findViewById(R.id.add_2_separator).setVisibility(View.GONE);
                        requestFocusOnRecipeAdded(R.id.recipe_added_confirmation);
                    }
                });

                addToRecipeBox2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddRecipeClick();
                        requestFocusOnRecipeAdded(R.id.recipe_added_confirmation_2);
                    }
                });

                findViewById(R.id.add_separator).setVisibility(View.VISIBLE);
            }

            // The confirmations start hidden on every build and only a tap reveals them. A rebuild
            // after saving therefore shows neither the buttons, because displayAddButtons is now
            // false, nor the confirmations.
            findViewById(R.id.recipe_added_confirmation).setVisibility(View.GONE);
            findViewById(R.id.recipe_added_confirmation_2).setVisibility(View.GONE);

            findViewById(R.id.recipe_details_no_recipe).setVisibility(View.GONE);
            mIsErrorMessageShowing = false;
            // Refreshes the menu so that onPrepareOptionsMenu sees the cleared error flag and
            // shows the recipe actions again.
            invalidateOptionsMenu();

            // Final visibility of both add buttons and the lower separator follows
            // displayAddButton, whether or not listeners were attached above.
            addToRecipeBox.setVisibility(displayAddButton ? View.VISIBLE : View.GONE);
            addToRecipeBox2.setVisibility(displayAddButton ? View.VISIBLE : View.GONE);
            findViewById(R.id.add_2_separator).setVisibility(
                    displayAddButton ? View.VISIBLE : View.GONE);

        } else {
            // No recipe: the message is shown, the flag makes the menu hide its recipe actions,
            // and turnOffUserInput hides the content.
            findViewById(R.id.recipe_details_no_recipe).setVisibility(View.VISIBLE);
            mIsErrorMessageShowing = true;
            invalidateOptionsMenu();
            turnOffUserInput();
        }
    }

    private void setupRecipeViews(Bundle savedInstanceState) {
        // Starts on the first photo unless the saved state holds a position, for example after a
        // rotation.
        int currentPhotoDisplayPosition = 0;
        if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_STATE_KEY__PHOTO_CURRENT_POSITION")) {
            currentPhotoDisplayPosition = savedInstanceState.getInt("SAVED_STATE_KEY__PHOTO_CURRENT_POSITION", 0);
        }
        recreateCoziPhotoViewPager(currentPhotoDisplayPosition);

        findViewById(R.id.source_header).setVisibility(View.GONE);
        TextView linkView = findViewById(R.id.myrecipes_link);

        // Must set one of the fields with the last known non-blank value.
        String sourceRaw = mRecipe.getSourceRaw();
        String recipeSourceUrl = mRecipe.getSourceUrl();
        String sourceUrlText = mRecipe.getSourceUrlText();

        // The source line and its separator are hidden only when the raw source, the source URL
        // and the URL text are all empty.
        if (isNullOrEmpty(sourceRaw) && isNullOrEmpty(recipeSourceUrl)
                && isNullOrEmpty(sourceUrlText)) {
            linkView.setVisibility(View.GONE);
            findViewById(R.id.add_separator).setVisibility(View.GONE);
        } else {
            // The shown text prefers the URL text, then the URL itself, and falls back to the raw
            // source. Example: raw text 'Family cookbook' with no URL and no URL text keeps the
            // raw text and takes the plain gray branch. A URL with no URL text becomes the text as
            // well, and getSourceUrlLinkLabel then reduces it to its host or a known label.
            if (isNullOrEmpty(sourceUrlText)) {
                sourceUrlText = recipeSourceUrl;
            }
            if (!isNullOrEmpty(sourceUrlText)) {
                sourceRaw = sourceUrlText;
            }

            // Without a URL there is nothing to open, so the line is plain gray text with no click
            // listener.
            if (isNullOrEmpty(recipeSourceUrl)) {
                String label = getString(R.string.label_recipe_box_source, sourceRaw);
                linkView.setText(label);
                linkView.setTextColor(getResources().
                        getColor(R.color.cozi_dark_gray_text_v2));
            } else {
                linkView.setText(getString(R.string.label_recipe_box_view_on,
                        getSourceUrlLinkLabel(recipeSourceUrl, sourceRaw)));
                ClientConfigurationProvider.getInstance(this).applyHighContrastColor(linkView);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // URLs containing one specific host and recipe path get an extra 'm' path
                        // segment inserted before 'recipe'; every other URL passes through
                        // unchanged.
                        String url = recipeSourceUrl.replace("myrecipes.com/recipe",
                                "myrecipes.com/m/recipe");
                        Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles ACTION_VIEW for the URI; the tap then has no effect.
                        try {
                            startActivity(implicit);
                        } catch (ActivityNotFoundException ane) {
                            // No activity can open the link; ignore.
                        }
                    }
                });
            }
            linkView.setVisibility(View.VISIBLE);
            findViewById(R.id.add_separator).setVisibility(View.VISIBLE);
        }

        View sourceLogoAndRecipeName = findViewById(R.id.brand_presents_recipe);
        // When present, the brand logo is loaded asynchronously by Glide and replaces the spacer
        // view; without a logo the spacer is shown instead.
        if (!isNullOrEmpty(mRecipe.getSourceLogoUrl())) {
            String sourceLogoUrl = mRecipe.getSourceLogoUrl();

            ImageView brandLogoImageView = (ImageView) sourceLogoAndRecipeName
                    .findViewById(R.id.recipe_brand_logo);

            Glide.with(this).load(sourceLogoUrl).into(brandLogoImageView);
            sourceLogoAndRecipeName.setVisibility(View.VISIBLE);
            findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.GONE);
        } else {
            sourceLogoAndRecipeName.setVisibility(View.GONE);
            findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.VISIBLE);
        }

        // The name passes no separator, and the name and description both pass false, so neither
        // ever shows a divider above it. The name's result is ignored, so it does not count as a
        // shown section.
        addTextToView(R.id.name, -1, -1, RecipeViewExtensionKt.getNameWithMenu(mRecipe, this),
                false);
        findViewById(R.id.description_header).setVisibility(View.GONE);
        // haveSomethingToDisplay records whether any section so far was shown. Each later section
        // hides its own separator while this is still false, so the first visible section has no
        // divider above it. The add call is written before '|| haveSomethingToDisplay' so it
        // always runs; in the reverse order, short-circuiting would skip filling or hiding the
        // later sections once one had been shown. Example: with no description but some
        // ingredients, the ingredients receive false and hide their separator, then the
        // instructions receive true and keep theirs.
        boolean haveSomethingToDisplay = addTextToView(R.id.description, -1,
                R.id.description_header, mRecipe.getDescription(), false);

        haveSomethingToDisplay = addIngredientsToView(R.id.ingredients_separator,
                R.id.ingredients_header, mRecipe.getIngredients(), haveSomethingToDisplay)
                || haveSomethingToDisplay;

        haveSomethingToDisplay = addTextToView(R.id.instructions, R.id.instructions_separator,
                R.id.instructions_header, mRecipe.getInstructions(), haveSomethingToDisplay)
                || haveSomethingToDisplay;

        // Null notes still go through addTextToView with null, which hides the notes content,
        // separator and header left over from an earlier build.
        if (mRecipe.getNotes() != null) {
            haveSomethingToDisplay = addTextToView(R.id.notes, R.id.notes_separator,
                    R.id.notes_header, mRecipe.getNotes(), haveSomethingToDisplay)
                    || haveSomethingToDisplay;
        } else {
            addTextToView(R.id.notes, R.id.notes_separator,
                    R.id.notes_header, null, false);
        }

        haveSomethingToDisplay = addTagsToView(R.id.tags,
                R.id.tags_separator, R.id.tags_header, mRecipe.getKeywords(),
                haveSomethingToDisplay)
                || haveSomethingToDisplay;

        haveSomethingToDisplay = addTagsToView(R.id.folder,
                R.id.folder_separator, R.id.folder_header, mRecipe.getFolders(),
                haveSomethingToDisplay)
                || haveSomethingToDisplay;

        // Curated pack tags become display names by matching them against the configured
        // categories. The result follows the order of the configuration list, not the recipe's,
        // and a tag with no configured category is dropped.
        List<String> curatedPacks = mRecipe.getCuratedPacks();
        List<String> curatedPackDisplayNames = new ArrayList<>();

        if (curatedPacks != null && !curatedPacks.isEmpty()) {
            for (ClientConfiguration.MealsFeature.Curated.RecipeCategory recipeCategory
                    : ClientConfigurationProvider.getInstance(this).getCuratedRecipeTags()) {
                if (curatedPacks.contains(recipeCategory.mTag)) {
                    curatedPackDisplayNames.add(recipeCategory.mCategory);
                }
            }
        }

        // This is the last section, so its result is not needed; an empty name list hides it.
        addTagsToView(R.id.curated_pack,
                R.id.curated_pack_separator, R.id.curated_pack_header, curatedPackDisplayNames,
                haveSomethingToDisplay);

        // Runs after every section's visibility is settled, because only visible headers that hold
        // text receive a content description.
        setHeaderDescription(
                        R.id.name,
                        R.id.description_header,
                        R.id.ingredients_header,
                        R.id.instructions_header,
                        R.id.notes_header,
                        R.id.tags_header,
                        R.id.folder_header,
                        R.id.curated_pack_header
        );
    }

    /**
     * Offers adding when nothing has been saved yet and the recipe is either an unsaved preview or
     * a curated recipe whose id matches no recipe or menu in the user's data. Example: a curated
     * recipe the user already copied finds that copy and returns false. A stored recipe that is
     * not curated always returns false.
     */
    private boolean displayAddButtons() {
        if (mIsPreview && !mRecipeAlreadySaved) {
            return true;
        }

        if (mRecipe.isCurated() && !mRecipeAlreadySaved) {
            //Hide button if a recipe with that ID already exists
            Recipe existingRecipe = RecipeProvider.getInstance(this)
                    .userRecipeOrMenuWithRecipeId(mRecipe.getRecipeId());
            if (existingRecipe == null) {
                return true;
            }
        }

        return false;
    }

    /** Make the analytics context **/
    private String makeAnalyticsContext() {
        // Preview takes precedence over curated. A curated recipe reports its pack name, and
        // everything else, including a null recipe, reports 'Recipe Box'.
        String analyticsContext = "Recipe Box";

        if (mIsPreview) {
            analyticsContext = "Dinner Tonight";
        } else if (mRecipe != null && mRecipe.isCurated()) {
            analyticsContext = mRecipe.getCuratedPack();
        }
        return analyticsContext;
    }

    private void onAddRecipeClick() {
        // Saves a copy rather than the shown object. A new random recipe box id gives the copy its
        // own identity, and clearing the curated flag makes it a user recipe.
        Recipe recipe = mRecipe.copyMyself();
        recipe.setRecipeBoxId(Model.UUID_GENERATOR.getUUID().toString());
        recipe.setIsCurated(false);
        RecipeProvider.getInstance(RecipeDetailsActivity.this).createRecipe(recipe);

        findViewById(R.id.add_to_recipe_box).setVisibility(View.GONE);
        findViewById(R.id.add_to_recipe_box_2).setVisibility(View.GONE);

        // For a preview, the value of getTime for today's date is stored under the
        // saved-dinner-tonight preference key.
        if (mIsPreview) {
            PreferencesUtils.putLong(RecipeDetailsActivity.this,
                    CoziPreferenceKey.COZI_TODAY_SAVED_DINNER_TONIGHT_RECIPE,
                    DateUtils.getUncachedToday().getTime());
        }
        // Keeps the buttons from reappearing when setupViews runs again.
        mRecipeAlreadySaved = true;
    }

    private void showView(boolean on, int resId) {
        // Ids of zero or below are skipped, such as the -1 that callers pass for an absent
        // separator or header; ids not found in the layout are skipped too.
        if (resId > 0) {
            View view = findViewById(resId);
            if (view != null) {
                view.setVisibility(on ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void addRecipeTextToLayout(LinearLayout ingredientListLayout, String text) {
        // Each newline-separated line becomes its own inflated row, parsed as HTML and appended
        // after the existing rows. Example: 'a <b>b</b>\nc' yields two rows, the first with a bold
        // 'b'. String.split drops trailing empty strings, so a final newline adds no blank row.
        String[] lines = text.split("\n");

        for (String line : lines) {
            View lineView = mLayoutInflater.inflate(R.layout.recipe_detail_text_line, null);
            TextView tv = lineView.findViewById(R.id.text);
            tv.setText(Html.fromHtml(line));
            ingredientListLayout.addView(lineView, ingredientListLayout.getChildCount());
        }
    }

    private void addIngredientToLayout(LinearLayout ingredientListLayout,
            Recipe.Ingredient ingredient) {

        // Builds a link only when the ingredient names a sub-recipe that can still be resolved;
        // otherwise the ingredient is laid out as plain text lines.
        String foundIngredientRecipeBoxIdOrRecipeId =
                findRecipeBoxIdOrRecipeIdToUseAsSubRecipeLink(ingredient.getSubRecipeId());
        if (ingredient.getSubRecipeId() != null && foundIngredientRecipeBoxIdOrRecipeId != null) {
            View lineView = mLayoutInflater.inflate(R.layout.recipe_detail_text_line, null);
            TextView tv = lineView.findViewById(R.id.text);
            // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the
            // span would not react.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            final SpannableStringBuilder spannable = new SpannableStringBuilder();
            // The whole ingredient line links to the sub-recipe
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startRecipeDetailsActivity(RecipeDetailsActivity.this,
                            foundIngredientRecipeBoxIdOrRecipeId);
                }
            };
            // The span covers the whole rendered name. In this branch the name is not split on
            // newlines.
            final SpannableString clickableString = new SpannableString(Html.fromHtml(ingredient.getName()));
            clickableString.setSpan(clickableSpan, 0, clickableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(clickableString);
            tv.setText(spannable);
            ingredientListLayout.addView(lineView, ingredientListLayout.getChildCount());
        } else {
            addRecipeTextToLayout(ingredientListLayout, ingredient.getName());
        }
    }

    private void showRecipeSection(boolean on, int contentResId, int separatorResId, int headerResId) {
        // Content, separator and header always share one visibility; callers then hide the
        // separator on its own when needed.
        showView(on, contentResId);
        showView(on, separatorResId);
        showView(on, headerResId);
    }

    private boolean addTextToView(
            int contentResId,
            int separatorResId,
            int headerResId,
            String value,
            boolean previousRecipeSectionAdded) {

        // Returns whether the section is shown, which is whether value is non-empty. Text is only
        // set when the content view is a TextView, and null or empty input hides the section
        // without touching its old text.
        View contentView = findViewById(contentResId);
        boolean shouldDisplay = !isNullOrEmpty(value);
        showRecipeSection(shouldDisplay, contentResId, separatorResId, headerResId);
        if (shouldDisplay) {
            if (!previousRecipeSectionAdded) {
                showView(false, separatorResId);
            }

            if (contentView instanceof TextView) {
                TextView textView = (TextView) contentView;
                textView.setText(value);
            }
        }

        return shouldDisplay;
    }

    private boolean addIngredientsToView(
            int separatorResId,
            int headerResId,
            List<Recipe.Ingredient> ingredients,
            boolean previousRecipeSectionAdded) {

        // The list layout comes from a fixed id, so only the separator and header are parameters.
        final int ingredientsResId = R.id.ingredients;
        LinearLayout ingredientListLayout = (LinearLayout) findViewById(
                ingredientsResId);

        // Clears the rows of an earlier build before deciding visibility; otherwise rebuilds from
        // dataUpdated would append the ingredients a second time.
        ingredientListLayout.removeAllViews();

        boolean shouldDisplay =
                ingredients != null && !ingredients.isEmpty();
        showRecipeSection(shouldDisplay, ingredientsResId, separatorResId, headerResId);
        if (shouldDisplay) {
            if (!previousRecipeSectionAdded) {
                showView(false, separatorResId);
            }

            // Fill out the ingredient list
            for (Recipe.Ingredient ingredient : ingredients) {
                addIngredientToLayout(ingredientListLayout, ingredient);
            }
        }
        return shouldDisplay;
    }

    private boolean addTagsToView(
            int contentResId,
            int separatorResId,
            int headerResId,
            List<String> tags,
            boolean previousRecipeSectionAdded) {

        // Each tag becomes ' tag ' with a grey background span, and every tag after the first is
        // preceded by one uncolored space. Example for 'a' and 'bc': ' a ' spans 0 to 3, the space
        // goes at 3, then ' bc ' spans 4 to 8.
        boolean shouldDisplay = tags != null && !tags.isEmpty();
        showRecipeSection(shouldDisplay, contentResId, separatorResId, headerResId);
        if (shouldDisplay) {
            if (!previousRecipeSectionAdded) {
                showView(false, separatorResId);
            }

            TextView textView = findViewById(contentResId);
            SpannableStringBuilder textLabels = new SpannableStringBuilder();
            for (String tag : tags) {
                Resources res = getResources();
                int lengthBeforeAppend = textLabels.length();
                if (lengthBeforeAppend > 0) {
                    textLabels.append(" ");
                    // Moves the span start past the separating space so that the space stays
                    // uncolored.
                    lengthBeforeAppend++;
                }
                int color = res.getColor(R.color.grey_background);
                textLabels.append(" " + tag + " ");
                textLabels.setSpan(new BackgroundColorSpan(color), lengthBeforeAppend,
                        textLabels.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(textLabels);
        }

        return shouldDisplay;
    }

    private void addSegment(String segment, StringBuilder result) {
        // Adds a bullet only to segments whose first character StringUtils.isAlphaNumeric accepts;
        // empty segments and segments starting with any other character are kept unchanged.
        if (segment.length() > 0 && StringUtils.isAlphaNumeric(segment.charAt(0))) {
            result.append(BULLET);
        }
        result.append(segment);
    }

    private String addBullets(String text) {
        // Null or empty text is returned unchanged. Every segment except the last gets back the
        // newline that split removed, so the interior line breaks are kept.
        if (isNullOrEmpty(text)) {
            return text;
        }
        String[] parts = text.split("\n");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            String segment = parts[i];
            addSegment(segment, result);
            result.append("\n");
        }
        addSegment(parts[parts.length - 1], result);
        return result.toString();
    }

    private void requestFocusOnRecipeAdded(int confirmationViewId) {
        // Tints the confirmation with the high-contrast color and focuses it, so focus lands on
        // the confirmation of the tapped button.
        TextView recipeAdded = findViewById(confirmationViewId);
        if (recipeAdded != null) {
            ClientConfigurationProvider.getInstance(this).
                    applyHighContrastColor(recipeAdded);
            recipeAdded.setVisibility(View.VISIBLE);
            recipeAdded.requestFocus();
        }
    }

    private void setHeaderDescription(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            View view = findViewById(viewIds[i]);
            // Only visible TextViews with text get a description, made of their text plus the
            // cdesc_header suffix. Hidden sections are skipped, which is why callers run this
            // after the sections are laid out.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                TextView textView = (TextView) view;
                if (textView.getText().length() > 0)
                    view.setContentDescription(textView.getText() +
                            getString(R.string.cdesc_header));
            }
        }
    }

    // KEEP SCREEN ON & ADD TO SHOPPING

    public void addToShoppingList(View view) {
        // Does nothing while no recipe is loaded.
        if (mRecipe == null) {
            return;
        }

        List<String> shoppingListItems = new LinkedList<>();
        String recipeTitle = mRecipe.getName();

        // The first item is the recipe title in upper case. Locale.US makes the result independent
        // of the device language. Each ingredient name follows in recipe order.
        shoppingListItems.add(recipeTitle.toUpperCase(Locale.US));

        List<Recipe.Ingredient> ingredients = mRecipe.getIngredients();
        if (ingredients != null) {
            for (Recipe.Ingredient ingredient : ingredients) {
                shoppingListItems.add(ingredient.getName());
            }
        }

        // The items travel to SelectShoppingList as a String array under 'extra_items_to_add'.
        final String[] SHOPPING_LIST_ITEMS =
                shoppingListItems.toArray(new String[shoppingListItems.size()]);

        Intent selectShoppingList = new Intent(this, SelectShoppingList.class);
        selectShoppingList.putExtra("extra_items_to_add", SHOPPING_LIST_ITEMS);

        startActivity(selectShoppingList);
    }

    public void keepScreenOn(View view) {
        if (mRecipe == null) {
            return;
        }

        makeAnalyticsContext();

        // Toggles the window's keep-screen-on flag and mirrors it in mScreenOn, which
        // onPrepareOptionsMenu uses to pick the title and icon. Invalidating the menu makes that
        // change visible.
        if (mScreenOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mScreenOn = false;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mScreenOn = true;
        }
        supportInvalidateOptionsMenu();
    }

    // OPTION MENU METHODS

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the recipe actions before handing the menu to the base class.
        getMenuInflater().inflate(R.menu.recipe_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the navigation drawer is open, the loop hides each item first.
        final boolean isDrawerOpen = isDrawerOpen();

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!isDrawerOpen);
        }

        MenuItem keepScreenOnMenuItem = menu.findItem(R.id.action_keep_screen_on);
        // Keep-screen-on is hidden in the error state. Otherwise its title and icon reflect
        // mScreenOn, and the icon is tinted with the title bar text color; SRC_ATOP keeps the
        // icon's shape while replacing its color.
        if (mIsErrorMessageShowing) {
            keepScreenOnMenuItem.setVisible(false);
        } else {
            keepScreenOnMenuItem.setVisible(true);
            if (mScreenOn) {
                keepScreenOnMenuItem.setTitle(R.string.button_stop_keep_screen_on);
                keepScreenOnMenuItem.setIcon(R.drawable.action_screen_on_toggled);
            } else {
                keepScreenOnMenuItem.setTitle(R.string.button_keep_screen_on);
                keepScreenOnMenuItem.setIcon(R.drawable.action_screen_on);
            }
            keepScreenOnMenuItem.getIcon().setColorFilter(
                    ClientConfigurationProvider.getInstance(this).getTitleBarTextColor(),
                    PorterDuff.Mode.SRC_ATOP);
        }

        final MenuItem addToShoppingMenuItem = menu.findItem(R.id.action_add_to_shopping);
        addToShoppingMenuItem.setVisible(!mIsErrorMessageShowing);

        final MenuItem editMenuItem = menu.findItem(R.id.action_edit);
        final MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
        final MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        // Edit, delete and share apply only to the user's own stored recipe, so they are hidden in
        // the error state, for curated recipes and for previews. The error flag is tested first,
        // so mRecipe is not read when it is null.
        if (mIsErrorMessageShowing || mRecipe.isCurated() || mIsPreview) {
            editMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
            shareMenuItem.setVisible(false);
        } else {
            editMenuItem.setVisible(true);
            deleteMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the window shade is enabled, item handling is left entirely to the base class.
        if (mWindowShadeEnabled) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.action_edit: {
                // Opens the editor for mRecipeId with the final flag false; clickAddNewPhotoButton
                // passes true for the same flag.
                RecipeDetailsEditActivity.startRecipeDetailsEditActivity(this, mRecipeId, false);
                return true;
            }
            case R.id.action_delete: {
                // The recipe is deleted only after the confirmation dialog runs the callback.
                DialogUtils.deleteItem(
                        R.string.message_confirm_delete_recipe,
                        this, new Runnable() {
                            @Override
                            public void run() {
                                deleteRecipe();
                            }
                        });
                return true;
            }
            case R.id.action_keep_screen_on:
                keepScreenOn(null);
                return true;
            case R.id.action_share:
                shareRecipe();
                return true;
            case R.id.action_add_to_shopping:
                addToShoppingList(null);
                return true;
            case R.id.action_add_to_breakfast:
                addToMeal(CalendarItemDetails.MealItem.MealType.BREAKFAST);
                return true;
            case R.id.action_add_to_lunch:
                addToMeal(CalendarItemDetails.MealItem.MealType.LUNCH);
                return true;
            case R.id.action_add_to_dinner:
                addToMeal(CalendarItemDetails.MealItem.MealType.DINNER);
                return true;
            case R.id.action_add_to_snack:
                addToMeal(CalendarItemDetails.MealItem.MealType.SNACK);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void shareRecipe() {
        // Posts to the share URL built from the recipe box id, and the server's JSON reply
        // supplies the link. optString yields an empty string for a missing key, so a missing,
        // empty or whitespace recipeUrl ends in the same error dialog as a network or server
        // error.
        mRequestQueue = Volley.newRequestQueue(this);
        String tRecipeShareUrl = RestCaller.REST_CALLER.getRecipeShareUrl(this,
                mRecipe.getRecipeBoxId());
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(RecipeDetailsActivity.this, "Recipe share results", response.toString());

                final String recipeUrl = response.optString("recipeUrl");

                if (!isNullOrEmptyOrWhitespace(recipeUrl)) {
                    doShare(recipeUrl);
                } else {
                    showErrorSharing();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showErrorSharing();
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                tRecipeShareUrl, null, listener, errorListener);
        // Tagged with the recipe box id so the request can be found in the queue by that tag.
        jsObjRequest.setTag(mRecipe.getRecipeBoxId());
        mRequestQueue.add(jsObjRequest);
    }

    private void showErrorSharing() {
        // Both failure paths of shareRecipe end in this titleless message dialog.
        AlertDialogFragment.showAlertDialog(
                this,
                AlertDialogFragment.DialogType.MESSAGE,
                AlertDialogFragment.NO_TITLE,
                R.string.search_error,
                "Error connecting",
                null);
    }

    private void doShare(String recipeUrl) {
        // Sends a plain-text body and an HTML body; EXTRA_TEXT is the fallback for apps that
        // ignore EXTRA_HTML_TEXT.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_SUBJECT, mRecipe.getName());
        final StringBuilder shareInfo = new StringBuilder();

        String wantedToShare = getString(R.string.share_recipe_wanted_to_share);
        shareInfo.append(getString(R.string.share_recipe_wanted_to_share)).append("\n\n");
        // In the HTML body the recipe name links to the shared URL, while the plain body shows the
        // raw URL.
        final String subjectText = "<a href=\"" + recipeUrl + "\">" + mRecipe.getName() + "</a>";
        shareInfo.append(recipeUrl).append("\n\n");
        String enjoy = getString(R.string.share_recipe_enjoy);
        shareInfo.append(getString(R.string.share_recipe_enjoy)).append("\n\n\n\n");
        String whatIsCozi = getString(R.string.share_recipe_what_is_cozi);
        shareInfo.append(getString(R.string.share_recipe_what_is_cozi)).append("\n\n");
        String cozDescription = getString(R.string.share_recipe_cozi_description);
        shareInfo.append(getString(R.string.share_recipe_cozi_description));

        StringBuilder bodyText = new StringBuilder();

        bodyText.append("<html>").append(wantedToShare).append("<br/><br/> ")
                .append(subjectText)
                .append("<br><br>").append(enjoy).append("<br/><br/>")
                .append("<small><p><b>").append(whatIsCozi).append("</b>")
                .append("<br>").append(cozDescription).append(" ")
                .append(getString(R.string.share_recipe_cozi_link))
                .append("<p></small></html>");

        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.toString());
        intent.putExtra(Intent.EXTRA_HTML_TEXT, bodyText.toString());
        // The chooser lets the user pick the receiving app and is titled with the recipe name.
        startActivity(Intent.createChooser(intent, mRecipe.getName()));
    }

    private void addToMeal(CalendarItemDetails.MealItem.MealType mealType) {
        // Passes the meal type's enum name, the recipe id and the title to the fragment, which is
        // shown under the tag 'datePicker'.
        final AddToMealFragment fragment = new AddToMealFragment();
        final Bundle args = new Bundle();
        args.putString("MealType", mealType.name());
        args.putString("RecipeId", mRecipe.getId());
        args.putString("RecipeTitle", mRecipe.getName());
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), "datePicker");
    }

    private void deleteRecipe() {
        // After deletion the screen closes through buttonDone.
        RecipeProvider.getInstance(this).deleteRecipe(mRecipe);
        buttonDone(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back goes through buttonTitleBarDone, so the keep-screen-on flag is cleared before the
        // activity closes.
        buttonTitleBarDone(null);
    }

    public void buttonDone(View target) {
        buttonTitleBarDone(null);
    }

    /**
     * Clears the keep-screen-on flag and closes the activity.
     * 
     * @param view the Clicked view object
     */
    public void buttonTitleBarDone(View view) {
        // Clearing a flag that is not set has no effect, so callers need not check mScreenOn
        // first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
    }

    private void turnOffUserInput() {
        // INVISIBLE rather than GONE hides the scroll view but keeps its space in the layout.
        setReloading(true);

        View primaryView = findViewById(R.id.scroll_view);
        primaryView.setVisibility(View.INVISIBLE);
    }

    // UPDATE DATA ON CHANGES

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateErrorDialogDismissed() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dataUpdated(ResourceState.CoziDataType dataType, Intent data) {
        // Previews do not come from the provider, so they are left as they are. Otherwise the
        // recipe is looked up again and the screen is rebuilt with no saved state, which returns
        // the photo pager to its first photo.
        super.dataUpdated(dataType, data);
        if (mIsPreview) {
            return;
        }
        setupData();
        setupViews(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // The data types this screen declares for dataUpdated: user recipes and curated recipes.
        return new ResourceState.CoziDataType[] {ResourceState.CoziDataType.RECIPE,
                ResourceState.CoziDataType.CURATED_RECIPE};
    }

    @Override
    public void checkForErrors() {
    }

    @Override
    public String getAdvertisingProductArea() {
        // Product area name used for advertising on this screen.
        return "recipe_box";
    }

    // ROUTING

    /**
     * Start the recipe details activity with specified recipe.
     * 
     * @param activity the parent activity
     * @param recipeId the recipe id
     */
    public static void startRecipeDetailsActivity(Activity activity, String recipeId) {
        // Entry point for a stored recipe: only the id is passed, and onCreate looks the recipe
        // up.
        Intent intent = new Intent(activity, RecipeDetailsActivity.class);
        intent.putExtra(EXTRA__RECIPE_ID, recipeId);
        activity.startActivity(intent);
    }

    public static void startRecipeDetailsDinnerTonightActivity(Activity activity,
            String recipeJson, boolean recipeAlreadySaved) {
        // Entry point for a preview: the recipe travels as JSON and is parsed in onCreate, and
        // recipeAlreadySaved decides whether the add buttons start hidden.
        Intent intent = new Intent(activity, RecipeDetailsActivity.class);
        intent.putExtra(PREVIEW_RECIPE, recipeJson);
        intent.putExtra(RECIPE_ALREADY_SAVED, recipeAlreadySaved);
        activity.startActivity(intent);
    }

    private String findRecipeBoxIdOrRecipeIdToUseAsSubRecipeLink(final String subRecipeId) {
        // Returns the id the sub-recipe link should open, or null for no link; a null sub-recipe
        // id means the ingredient is plain text.
        if (subRecipeId == null) {
            return null;
        }
        // A copy in the user's recipe box is linked by its recipe box id.
        Recipe recipe = RecipeProvider.getInstance(this)
                .userRecipeOrMenuWithRecipeId(subRecipeId);
        if (recipe != null) {
            return recipe.getRecipeBoxId();
        }

        // Otherwise fall back to the recipe's own id.
        Recipe retrievedRecipe = RecipeProvider.getInstance(this)
                .getRecipeById(subRecipeId);
        if (retrievedRecipe != null) {
            return retrievedRecipe.getRecipeId();
        }

        // Ingredient is no longer accessible, so it is shown without a link.
        return null;
    }



    public String getSourceUrlLinkLabel(String sourceUrl, String sourceRawText) {
        // Maps known source hosts to readable point of origin labels.
        if (isNullOrEmpty(sourceRawText)) {
            return sourceUrl;
        }

        // Only the prefix is checked, so text such as 'httpx' reaches the URL parser, which
        // throws; the exception is caught and the raw text is returned.
        if (sourceRawText.startsWith("http")) {
            try {
                URL url = new URL(sourceRawText);
                String host = url.getHost();

                if (host != null) {
                    if (host.contains("realsimple.com")) {
                        return getString(R.string.recipe_box_real_simple);
                    } else if (host.contains("myrecipes.com")) {
                        return getString(R.string.recipe_box_my_recipes);
                    } else if (host.contains("health.com")) {
                        return getString(R.string.recipe_box_health);
                    } else if (host.contains("cookinglight.com")) {
                        return getString(R.string.recipe_box_cooking_light);
                    } else if (host.contains("cyrazo.com")) {
                        return getString(R.string.recipe_box_cozi);
                    }
                    return host;
                }
            } catch (MalformedURLException urlException) {
                urlException.printStackTrace();
            }
        }
        return sourceRawText;
    }

    protected void recordAdvertisingKeywords() {
        if (mAdvertisingThread == null) {
            return;
        }

        // Keywords are cleared before the recipe checks, so a recipe without a name leaves no
        // keywords from an earlier one.
        mAdvertisingThread.clearKeywords();

        if (mRecipe == null || mRecipe.getName() == null) {
            return;
        }

        LinkedList<String> advertisingKeywords = new LinkedList<>();
        String recipeTitle = mRecipe.getName();
        // The keywords are the lower-cased title plus the curated pack name when that is
        // non-empty, both lower-cased with Locale.US.
        advertisingKeywords.add(recipeTitle.toLowerCase(Locale.US));

        String curatedPack = mRecipe.getCuratedPack();
        if (!isNullOrEmpty(curatedPack)) {
            // Add the curated pack name as keyword
            advertisingKeywords.add(curatedPack.toLowerCase(Locale.US));
        }

        mAdvertisingThread.addKeywords(advertisingKeywords, false);
    }

    public void clickAddNewPhotoButton(View view) {
        // Opens the same editor as the edit action, but with its final flag set to true.
        RecipeDetailsEditActivity.startRecipeDetailsEditActivity(this, mRecipeId, true);
    }

    private void recreateCoziPhotoViewPager(int currentPhotoDisplayPosition) {
        mCoziPhotoViewPager = null;
        // The pager is looked up and re-initialized with the current photo URLs on every build, so
        // a rebuild after a data change shows the latest photos.
        mCoziPhotoViewPager = findViewById(R.id.cozi_photo_view_pager);
        mCoziPhotoViewPager.init(this, Recipe.getUrlsForViewUrlFromArray(mRecipe.getRecipePhotos()), true, true, false, false);
        mCoziPhotoViewPager.rebalanceLandscapeTabletPhotoPagerViews();
        Recipe.RecipePhoto[] recipePhotos = mRecipe.getRecipePhotos();
        // The visibility call receives true when there is at least one photo and false when the
        // array is null or empty.
        if (recipePhotos != null && recipePhotos.length > 0) {
            mCoziPhotoViewPager.updateVisibilityOfPhotoPagerAndAddRecipePhotoButton(true);
        } else {
            mCoziPhotoViewPager.updateVisibilityOfPhotoPagerAndAddRecipePhotoButton(false);
        }
        // Restores the requested position after init; the position is 0 when there was no saved
        // state.
        mCoziPhotoViewPager.changePhotoViewerToPosition(currentPhotoDisplayPosition);

        if (mRecipe != null) {
            String name = mRecipe.getName();
            // Accessibility text is set only for a non-empty name: the name plus the cdesc_photo
            // suffix, with cdesc_view_photos as the second text.
            if (name != null && name.length() > 0) {
                final AccessibilityUtils a11yDelegate =
                        new AccessibilityUtils(name +
                                getString(R.string.cdesc_photo),
                                getString(R.string.cdesc_view_photos));
                mCoziPhotoViewPager.setAccessibilityDelegate(a11yDelegate);
            }
        }
    }
}
