/*
 * Lets the user edit one recipe's name, source, description, ingredients, instructions, notes and
 * photos, then writes the result back through RecipeProvider. onCreate loads the recipe in one of
 * three ways: from the JSON in saved state, from RecipeProvider by the id in the launching intent,
 * or as a new recipe. It then builds the form from that recipe. Photos are edited on a separate
 * working array, mTempRecipePhotoArray, which upload callbacks, removePhoto and setPrimaryPhoto
 * change; it reaches the recipe only when updateRecipeState copies the form and that array into
 * mRecipe. That copy runs on save and in onSaveInstanceState, so a recreated activity rebuilds
 * from the serialized recipe rather than the store. Ingredient rows sit in a DragLinearLayout that
 * ends with an untagged add row.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.cyrazo.android.CoziActivity;
import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.data.model.UploadedPhoto;
import com.cyrazo.data.model.UploadedRecipePhoto;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ArrayUtils;
import com.cyrazo.android.util.DialogUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.android.widget.CoziPhotoViewPager;
import com.cyrazo.android.widget.DragLinearLayout;
import com.cyrazo.android.widget.PhotoUploader;
import com.google.android.material.textfield.TextInputLayout;

import java.util.LinkedList;
import java.util.List;

public class RecipeDetailsEdit extends CoziBaseActivity
        implements PhotoUploader.PhotoUploadComplete, CoziPhotoViewPager.EditableCoziPhotoViewPager {

    private static final String TAG = "RecipeDetailsEdit";

    /**
     * Intent extra keys written by startRecipeDetailsEditActivity and read in onCreate.
     */
    private static final String EXTRA__RECIPE_ID = "EXTRA__RECIPE_ID";
    private static final String EXTRA__ADD_PHOTO_RIGHT_AWAY = "EXTRA__ADD_PHOTO_RIGHT_AWAY";

    /**
     * Saved-state flag recording that the add-photo request from the intent was already acted on,
     * so a recreated activity does not open the photo flow again even though its intent still
     * carries EXTRA__ADD_PHOTO_RIGHT_AWAY.
     */
    private static final 
    String BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED = "BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED";

    private static final String BUNDLE_KEY__SAVED_RECIPE = "BUNDLE_KEY__SAVED_RECIPE";
    private static final String BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED =
            "BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED";
    private static final String BUNDLE_KEY__IS_NEW = "BUNDLE_KEY__IS_NEW";

    /**
     * Context menu item ids added in onCreateContextMenu and dispatched in onContextItemSelected.
     */
    private static final int GALLERY_PHOTO = 1;
    private static final int CAMERA_PHOTO = 2;

    /**
     * Created in setupViews only when a recipe exists and stays null otherwise, which is why the
     * lifecycle callbacks check it before use.
     */
    private PhotoUploader mPhotoUploader;

    // The Id of the recipe we are viewing,
    // this is used to get the recipe from the data store
    private String mRecipeId = null;

    /**
     * Recipe being edited; null when the intent id no longer resolves, in which case the form is
     * hidden and the missing-recipe view is shown.
     */
    private Recipe mRecipe = null;

    private LayoutInflater mLayoutInflater = null;
    private TextInputLayout mNameTextInputLayout = null;

    private DragLinearLayout mIngredientsEditLayout = null;
    private EditText mInstructionsEdit = null;

    /**
     * True for a recipe created in setupData rather than loaded; carried through saved state.
     */
    private boolean mIsNew = false;
    /**
     * Set from the intent in onCreate and cleared in onPostResume once the add-photo step has been
     * posted.
     */
    private boolean mAddPhotoRightAway = false;
    private boolean mAddPhotoRightAwayConsumed = false;

    /**
     * Working list of the recipe's photos, changed by uploads, removal and reordering; it is
     * written into mRecipe only by updateRecipeState.
     */
    private Recipe.RecipePhoto[] mTempRecipePhotoArray = null;

    /**
     * Looked up again from the layout and re-initialised each time recreateCoziPhotoViewPager
     * runs.
     */
    private CoziPhotoViewPager mCoziPhotoViewPager = null;

    @Override
    protected void updateErrorDialogDismissed() {
        // no op
    }

    @Override
    public String getAdvertisingProductArea() {
        return "recipe_box";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The consumed flag is read before the intent extras, so a recreated activity ignores an
        // add-photo request it already handled.
        if (savedInstanceState != null) {
            mAddPhotoRightAwayConsumed =  savedInstanceState
                    .getBoolean(BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED, false);
        }

        mLayoutInflater = getLayoutInflater();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mRecipeId = bundle.getString(EXTRA__RECIPE_ID);
            if (!mAddPhotoRightAwayConsumed) {
                mAddPhotoRightAway = bundle.getBoolean(EXTRA__ADD_PHOTO_RIGHT_AWAY, false);
            }
            else {
                mAddPhotoRightAway = false;
            }
        }

        // Data must be set up before the views, because setupViews picks between the form and the
        // missing-recipe message by whether mRecipe is null.
        setupData(savedInstanceState);
        setupViews(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        try {
            // The uploader is absent when the recipe was missing; any exception from removal is
            // only printed, so super.onDestroy still runs.
            if (mPhotoUploader != null) {
                mPhotoUploader.removeReceiver();
            }
        }
        catch (Exception all) {
            all.printStackTrace();
        }

        super.onDestroy();
    }

    private void setupData(Bundle bundle) {
        // On restore the recipe comes from the JSON written in onSaveInstanceState, and its photo
        // array, which already holds any unsaved photo edits, becomes the working array.
        if (bundle != null) {
            mRecipe = Model.parseObject(bundle.getString(BUNDLE_KEY__SAVED_RECIPE), Recipe.class);
            mIsNew = bundle.getBoolean(BUNDLE_KEY__IS_NEW);

            mTempRecipePhotoArray = mRecipe.getRecipePhotos();
        }
        else {
            // On a fresh start mRecipe is still null here, so the branch depends on the intent id.
            // With an id the recipe is loaded from RecipeProvider; if that lookup returns null,
            // both mRecipe and the working photo array stay null. Without an id a new recipe is
            // made.
            if ((mRecipe == null) && mRecipeId != null) {
                mRecipe = RecipeProvider.getInstance(this).getRecipeById(mRecipeId);
                if (mRecipe != null) {
                    // The working photo array is taken from the result of copyMyself rather than
                    // from mRecipe.
                    Recipe tempRecipe = mRecipe.copyMyself();
                    mTempRecipePhotoArray = tempRecipe.getRecipePhotos();
                }
            }
            else {
                // A new recipe gets a freshly generated UUID as its recipe box id and is marked
                // not curated; setupViews later hands that id to PhotoUploader.
                mIsNew = true;
                mRecipe = new Recipe();

                String recipeBoxId = Model.UUID_GENERATOR.getUUID().toString();
                mRecipe.setRecipeBoxId(recipeBoxId);
                mRecipe.setIsCurated(false);
            }
        }
    }

    private void setupViews(Bundle bundle) {
        boolean isWindowshadeEnabled = false;

        // On restore, the recipe and the new flag are read again from the bundle, along with
        // whether the window shade was showing, so the shade state survives recreation.
        if (bundle != null) {
            mRecipe = Model.parseObject(bundle.getString(BUNDLE_KEY__SAVED_RECIPE), Recipe.class);
            mIsNew = bundle.getBoolean(BUNDLE_KEY__IS_NEW);

            isWindowshadeEnabled = bundle.getBoolean(BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED, false);
        }

        // The content view must be set before any of the findViewById calls below.
        setContentView(R.layout.recipe_view_edit, R.layout.recipe_view_edit_content);

        setupActionBar(ActionBarManager.ActionBarType.UP);
        setActionBarTitle(getString(R.string.header_edit_recipe), false);

        setupWindowShade();
        setWindowShade(isWindowshadeEnabled);

        // get references to UI elements
        mNameTextInputLayout = (TextInputLayout) findViewById(R.id.name_text_input_layout);
        mIngredientsEditLayout = (DragLinearLayout) findViewById(R.id.ingredients_edit_container);
        mInstructionsEdit = (EditText) findViewById(R.id.instructions_edit);

        // The form is only populated when a recipe exists; otherwise input is turned off and no
        // uploader is created further down.
        if (mRecipe != null) {
            findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
            setupRecipeViews(bundle);
        }
        else {
            // the recipe we are trying to view is no longer available
            // we must have deleted it, or it was deleted
            findViewById(R.id.recipe_details_no_recipe).setVisibility(View.VISIBLE);

            invalidateOptionsMenu();
            turnOffUserInput();
        }

        // PhotoUploader receives the saved bundle so it can read back what doOnSaveInstanceState
        // stored, together with this recipe's box id and menu flag.
        if (mRecipe != null) {
            mPhotoUploader = new PhotoUploader(this,
                                               bundle,
                                               null,
                                               R.id.cozi_photo_view_pager_wrapper,
                                               mRecipe.getRecipeBoxId(),
                                               mRecipe.isMenu(),
                                               false);
        }
    }

    private void setupRecipeViews(Bundle bundle) {
        editRecipe();

        // The photo pager opens on the first page unless the pager stored a position under this
        // key in saved state.
        int currentPhotoPosition = 0;
        if (bundle != null && bundle.containsKey("SAVED_STATE_KEY__PHOTO_CURRENT_POSITION")){
            currentPhotoPosition = bundle.getInt(
                    "SAVED_STATE_KEY__PHOTO_CURRENT_POSITION", 
                    0);
        }
        recreateCoziPhotoViewPager(currentPhotoPosition);

        // deal with the logo that presents the recipe brand
        View sourceLogoViewGroup = findViewById(R.id.brand_presents_recipe);
        // Exactly one of the brand logo group and the spacer view is made visible, depending on
        // whether a logo URL is present.
        if (!StringUtils.isNullOrEmpty(mRecipe.getSourceLogoUrl())) {
            // we have a source logo so display it
            String logoUrl = mRecipe.getSourceLogoUrl();
            ImageView recipeLogo = (ImageView) sourceLogoViewGroup.findViewById(R.id.recipe_brand_logo);

            // load the logo
            Glide
                    .with(this)
                    .load(logoUrl)
                    .into(recipeLogo);

            sourceLogoViewGroup.setVisibility(View.VISIBLE);

            // the view that provides "padding" for not having a logo
            findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.GONE);
        }
        else {
            // no logo so show the view that provides "padding"
            sourceLogoViewGroup.setVisibility(View.GONE);

            findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.VISIBLE);
        }
    }

    private void turnOffUserInput() {
        // Shows the reloading state and hides the form; INVISIBLE keeps the form's layout space
        // while hiding it.
        setReloading(true);

        View scrollView = findViewById(R.id.scroll_view);
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Data types this screen reports to the base activity: recipes, menus and their curated
        // variants.
        return new ResourceState.CoziDataType[] {
                ResourceState.CoziDataType.RECIPE,
                ResourceState.CoziDataType.MENU,
                ResourceState.CoziDataType.CURATED_RECIPE,
                ResourceState.CoziDataType.CURATED_MENU
        };
    }

    /**
     * Entry point for other activities; addPhotoRightAway makes the screen start the add-photo
     * flow once, after it first resumes.
     */
    public static void startRecipeDetailsEditActivity(Activity activity, String recipeId, boolean addPhotoRightAway) {
        Intent intent = new Intent(activity, RecipeDetailsEdit.class);
        intent.putExtra(EXTRA__RECIPE_ID, recipeId);

        intent.putExtra(EXTRA__ADD_PHOTO_RIGHT_AWAY, addPhotoRightAway);

        activity.startActivity(intent);
    }

    // OPTION MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_cancel_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // if the windowshade is visible do nothing,
        // the windowshade manager will handle the event
        if (mWindowShadeEnabled) {
            return super.onOptionsItemSelected(item);
        }

        // handle the menu options
        if (R.id.action_save == item.getItemId()) {
            saveRecipe();
            return true;
        }
        else if (R.id.action_cancel == item.getItemId()) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled as save, so leaving by back keeps edits; a blank name blocks leaving and
        // shows the required error instead.
        saveRecipe();
    }

    private void editRecipe() {
        invalidateOptionsMenu();

        mNameTextInputLayout.setHint(getString(R.string.header_name));

        final EditText nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.setText(mRecipe.getName());

        // Live validation shows the required error while the name is empty or whitespace only and
        // clears it otherwise; saveRecipe repeats the same check before saving.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no op
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNullOrEmptyOrWhitespace(s.toString())) {
                    mNameTextInputLayout.setError(getString(R.string.label_required));
                }
                else {
                    mNameTextInputLayout.setError(null);
                }
            }
        });

        TextInputLayout sourceEditTextInputLayout = (TextInputLayout) findViewById(R.id.source_text_input_layout);
        sourceEditTextInputLayout.setHint(getString(R.string.header_source));

        EditText sourceEdit = (EditText) findViewById(R.id.myrecipes_link_edit);
        sourceEdit.setText(mRecipe.getSourceRaw());

        TextInputLayout descriptionEditTextInputLayout =
                (TextInputLayout) findViewById(R.id.description_text_input_layout);
        descriptionEditTextInputLayout.setHint(getString(R.string.header_description));

        EditText descriptionEdit = (EditText) findViewById(R.id.description_edit);
        descriptionEdit.setText(mRecipe.getDescription());

        TextInputLayout instructionsEditTextInputLayout =
                (TextInputLayout) findViewById(R.id.instructions_text_input_layout);
        instructionsEditTextInputLayout.setHint(getString(R.string.header_instructions));

        EditText instructionsEdit = (EditText) findViewById(R.id.instructions_edit);
        instructionsEdit.setText(mRecipe.getInstructions());

        // Gives the drag container the scroll view that holds the whole form.
        mIngredientsEditLayout.setContainerScrollView((ScrollView) findViewById(R.id.scroll_view));
        mIngredientsEditLayout.setVisibility(View.VISIBLE);
        List<Recipe.Ingredient> ingredients = mRecipe.getIngredients();
        // Each existing ingredient becomes a draggable row whose drag handle is its grab_handle
        // view.
        if (ingredients != null && !ingredients.isEmpty()) {
            for (Recipe.Ingredient ingredient : ingredients) {
                ViewGroup ingredientViewGroup = (ViewGroup) mLayoutInflater.inflate(
                        R.layout.recipe_detail_ingredient_edit,
                        null
                );
                createIngredientEditText(ingredientViewGroup, ingredient);
                mIngredientsEditLayout.addDragView(
                        ingredientViewGroup,
                        ingredientViewGroup.findViewById(R.id.grab_handle)
                );
            }
        }

        // add the new element to add ingredients to the list of ingredients
        addIngredient(false);

        TextInputLayout notesEditTextInputLayout = (TextInputLayout) findViewById(R.id.notes_text_input_layout);
        notesEditTextInputLayout.setHint(getString(R.string.header_recipe_notes));

        EditText notesEdit = (EditText) findViewById(R.id.notes_edit);
        notesEdit.setText(mRecipe.getNotes());
    }

    /**
     * Wires a row to an ingredient. Enter moves focus to the next row, the ingredient is stored as
     * the EditText tag for updateRecipeState to read, and the clear button removes the row.
     */
    private void createIngredientEditText(final ViewGroup ingredientViewGroup,
                                          final Recipe.Ingredient ingredient) {

        // get the edit text for the ingredient
        final EditText edit = (EditText) ingredientViewGroup.findViewById(R.id.ingredient);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enter arrives as a trailing newline and is stripped here. The replace fires this
                // watcher again, but the text no longer ends in a newline, so the branch runs once
                // per Enter.
                if (s.toString().endsWith("\n")) {
                    s.replace(s.length() - 1, s.length(), "");
                    edit.clearFocus();

                    // Example: with rows at indexes 0 to 3, where 3 is the add row, Enter in row 1
                    // gives index 1 and childCount 4, so 4 > 2 and focus moves to the EditText of
                    // row 2.
                    int currentIngredientIndex
                            = mIngredientsEditLayout.indexOfChild(ingredientViewGroup);
                    int childCount = mIngredientsEditLayout.getChildCount();

                    if (childCount > (currentIngredientIndex + 1)) {
                        View view = mIngredientsEditLayout.getChildAt(currentIngredientIndex + 1);
                        EditText nextEdit = (EditText) view.findViewById(R.id.ingredient);
                        nextEdit.requestFocus();
                    }
                    else {
                        // Should never get here, always have another ingredient or
                        // the add new ingredients cell which has it's own textChanged listener
                        LogUtils.e(TAG, "Should never get here, always have another ingredient or " +
                                "the add new ingredients cell which has it's own textChanged " +
                                "listener");
                    }
                }
            }
        });

        // setText runs after the watcher is attached, so a name that ends in a newline would
        // trigger the Enter handling at once.
        edit.setText(ingredient.getName());
        // The tag marks this row as a real ingredient; rows without a tag are skipped when the
        // recipe is rebuilt in updateRecipeState.
        edit.setTag(ingredient);

        View clearXView = ingredientViewGroup.findViewById(R.id.clear_x);
        clearXView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ingredients that carry a sub-recipe id need confirmation through a dialog before
                // the row is removed; plain ones are removed at once.
                if(!StringUtils.isNullOrEmpty(ingredient.getSubRecipeId())) {
                    DialogUtils.deleteItem(R.string.message_confirm_delete_ingredient
                            , RecipeDetailsEdit.this, new Runnable() {
                                @Override
                                public void run() {
                                    mIngredientsEditLayout.removeDragView(ingredientViewGroup);
                                }
                            });
                }
                else {
                    mIngredientsEditLayout.removeDragView(ingredientViewGroup);
                }
            }
        });
    }

    /**
     * Appends the blank row used to type a new ingredient. It has no tag, an invisible grab
     * handle, and a plus icon whose click only focuses the field.
     */
    private void addIngredient(boolean shouldRequestFocus) {
        final ViewGroup addIngredientViewGroup
                = (ViewGroup) mLayoutInflater.inflate(R.layout.recipe_detail_ingredient_edit, null);
        final EditText addIngredient = (EditText) addIngredientViewGroup.findViewById(R.id.ingredient);
        addIngredient.setHint(getString(R.string.label_add_an_ingredient));

        addIngredientViewGroup.findViewById(R.id.grab_handle).setVisibility(View.INVISIBLE);
        ImageView clearXImageView = (ImageView) addIngredientViewGroup.findViewById(R.id.clear_x);
        clearXImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black_24dp));
        clearXImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addIngredient.requestFocus();
            }
        });

        addIngredient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enter on an empty add row moves focus on to the instructions instead of creating
                // an ingredient.
                if (s.toString().endsWith("\n")) {
                    s.replace(s.length() - 1, s.length(), "");
                    if (1 > s.length()) {
                        // didn't enter text so clear the focus
                        // and set the focus to the instructions
                        addIngredient.clearFocus();
                        mInstructionsEdit.requestFocus();
                    }
                    else {
                        // the user entered an ingredient so specialize this edit text
                        Recipe.Ingredient ingredient = new Recipe.Ingredient();
                        ingredient.setIngredientName(s.toString());

                        addIngredient.clearFocus();
                        addIngredientViewGroup.findViewById(R.id.grab_handle)
                                .setVisibility(View.VISIBLE);
                        ((ImageView) addIngredientViewGroup.findViewById(R.id.clear_x))
                                .setImageDrawable(
                                        getResources().getDrawable(R.drawable.ic_clear_black_24dp));

                        mIngredientsEditLayout.setViewDraggable(addIngredientViewGroup,
                                                                addIngredientViewGroup.findViewById(R.id.grab_handle)
                                                                );

                        // remove the textChangedListener
                        addIngredient.removeTextChangedListener(this);

                        createIngredientEditText(addIngredientViewGroup, ingredient);

                        // add a new ingredient to add
                        RecipeDetailsEdit.this.addIngredient(true);
                    }
                }
            }
        });

        // The add row is added with addView rather than addDragView, so it cannot be dragged until
        // it is converted.
        mIngredientsEditLayout.addView(addIngredientViewGroup);
        if (shouldRequestFocus) {
            addIngredient.requestFocus();
        }
    }

    private void saveRecipe() {
        EditText nameEdit = (EditText) findViewById(R.id.name_edit);
        // A blank or whitespace-only name stops the save and leaves the activity open with the
        // error shown.
        if (StringUtils.isNullOrEmptyOrWhitespace(nameEdit.getText().toString())){
            mNameTextInputLayout.setError(getString(R.string.label_required));
            return;
        }


        invalidateOptionsMenu();

        // move the state of the views into the recipe
        updateRecipeState();

        // Form state is copied into mRecipe before it is written to RecipeProvider, and finish
        // runs only after the write call returns.
        saveEditedRecipe();

        finish();
    }

    /**
     * Rebuilds mRecipe's editable fields from the current views and the working photo array,
     * overwriting the values loaded earlier.
     */
    private void updateRecipeState() {
        mRecipe.setRecipePhotos(mTempRecipePhotoArray);

        // name
        EditText nameEdit = (EditText) findViewById(R.id.name_edit);
        mRecipe.setName(nameEdit.getText().toString());

        // source
        EditText sourceEdit = (EditText) findViewById(R.id.myrecipes_link_edit);
        mRecipe.setSourceRaw(sourceEdit.getText().toString());

        // description
        EditText descriptionEdit = (EditText) findViewById(R.id.description_edit);
        mRecipe.setDescription(descriptionEdit.getText().toString());

        // ingredients
        List<Recipe.Ingredient> ingredients = new LinkedList<>();
        DragLinearLayout ingredientInputContainer
                = (DragLinearLayout) findViewById(R.id.ingredients_edit_container);
        for (int i = 0; i < ingredientInputContainer.getChildCount(); i++) {
            ViewGroup ingredientViewGroup = (ViewGroup) ingredientInputContainer.getChildAt(i);
            EditText ingredientEdit = (EditText) ingredientViewGroup.findViewById(R.id.ingredient);
            Recipe.Ingredient ingredient = (Recipe.Ingredient) ingredientEdit.getTag();
            if (ingredient != null) {
                ingredient.setIngredientName(ingredientEdit.getText().toString());
                ingredients.add(ingredient);
            }
        }
        mRecipe.setIngredients(ingredients);

        // instructions
        EditText instructionsEdit = (EditText) findViewById(R.id.instructions_edit);
        mRecipe.setInstructions(instructionsEdit.getText().toString());

        // notes
        EditText notesEdit = (EditText) findViewById(R.id.notes_edit);
        mRecipe.setNotes(notesEdit.getText().toString());
    }

    private void saveEditedRecipe() {
        // New and existing recipes both go through updateRecipe; mIsNew is not consulted here.
        RecipeProvider.getInstance(this).updateRecipe(mRecipe);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The form is copied into mRecipe first, so the JSON holds unsaved edits and the working
        // photo array; setupData restores the working array from that JSON.
        updateRecipeState();
        outState.putString(BUNDLE_KEY__SAVED_RECIPE, mRecipe.getJSONString());
        outState.putBoolean(BUNDLE_KEY__IS_NEW, mIsNew);
        outState.putBoolean(BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED, mWindowShadeEnabled);
        outState.putBoolean(BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED, mAddPhotoRightAwayConsumed);

        // The pager and the uploader add their own keys to the same bundle, which setupRecipeViews
        // and the PhotoUploader constructor read back.
        if (mCoziPhotoViewPager != null) {
            mCoziPhotoViewPager.onSaveInstanceState(outState);
        }

        if (mPhotoUploader != null) {
            mPhotoUploader.doOnSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed captures and picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The camera capture case has no break and falls through to the picked-photo case, so both
        // results are handed to PhotoUploader.
        switch(CoziActivity.getCoziActivity(requestCode)) {

            case ACTIVITY_CAPTURE_IMAGE:
                LogUtils.d("GEORGE", "onActivityResult: ACTIVITY_CAPTURE_IMAGE");
            case ACTIVITY_PHOTO_PICKED_WITH_DATA:
                LogUtils.d("GEORGE", "onActivityResult: ACTIVITY_PHOTO_PICKED_WITH_DATA");
                mPhotoUploader.doOnActivityResult(requestCode, intent);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The camera item is offered only when the device reports a camera; the gallery item is
        // always added.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            menu.add(0, CAMERA_PHOTO, 0, R.string.menu_camera_photo);
        }
        menu.add(0, GALLERY_PHOTO, 0, R.string.menu_gallery_photo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case GALLERY_PHOTO:
                // Both actions run only when checkIsConnectedAndShowDialogIfNot returns true.
                if (checkIsConnectedAndShowDialogIfNot()) {
                    mPhotoUploader.doGalleryActionWithPermissionCheck();
                }
                return true;
            case CAMERA_PHOTO:
                if (checkIsConnectedAndShowDialogIfNot()) {
                    // Below Android R the uploader's permission-checking camera path is used; from
                    // R on, the static doCameraAction is called directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        mPhotoUploader.doCameraActionWithPermissionCheck();
                    }
                    else {
                        PhotoUploader.doCameraAction();
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void photoUploadComplete(UploadedPhoto uploadedPhoto) {
        // A null photo means the upload failed and dialog 123 is shown; in either case the window
        // shade is turned off afterwards.
        if (uploadedPhoto != null) {
            // The cast expects uploads started from this screen to deliver an UploadedRecipePhoto.
            UploadedRecipePhoto uploadedRecipePhoto = (UploadedRecipePhoto) uploadedPhoto;
            Recipe.RecipePhoto recipePhoto = new Recipe.RecipePhoto();

            recipePhoto.setOriginalUrl(uploadedRecipePhoto.getOriginalUrl());
            recipePhoto.setThumbUrl(uploadedRecipePhoto.getThumbUrl());
            recipePhoto.setViewUrl(uploadedRecipePhoto.getViewUrl());
            recipePhoto.setPhotoId(uploadedRecipePhoto.getPhotoId());
            recipePhoto.setPhotoId(uploadedRecipePhoto.getId());

            // The new photo is appended to the working array rather than to mRecipe, and the pager
            // is then rebuilt from that array.
            mTempRecipePhotoArray = ArrayUtils.addItemToArray(mTempRecipePhotoArray,
                                                                recipePhoto,
                                                                Recipe.RecipePhoto[].class);

            updateConfirmState();
            
            recreateCoziPhotoViewPager(Integer.MAX_VALUE);
        }
        else {
            // photo upload failed dialog
            doDialogShow(123);
        }
        setWindowShade(false);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Ids 123 and 124 are the ones passed to doDialogShow by photoUploadComplete and
        // addNewPhoto; any other id goes to the base class.
        if (id == 123){
            // photo upload failed
            dialog = mPhotoUploader.dialogPhotoUploadFailed();
        }
        else if (id == 124) {
            // max number of photos reached
            CoziAlertDialog dialogMaxNumberOfPhotos = new CoziAlertDialog(this, false, false);
            dialogMaxNumberOfPhotos.setTitle(R.string.message_error_max_photos);
            dialogMaxNumberOfPhotos.setMessage(R.string.message_max_photos);
            dialogMaxNumberOfPhotos.setOkButtonText(R.string.button_ok);
            dialogMaxNumberOfPhotos.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
                @Override
                public void onButtonClick() {
                    // no op
                }
            });
            dialog = dialogMaxNumberOfPhotos;
        }
        else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void updateConfirmState() {
        // Confirm counts as enabled only while no upload is in progress; the private overload only
        // logs the value.
        updateConfirmState(!mPhotoUploader.isPhotoUploading()); 
    }
    
    private void updateConfirmState(boolean isConfirmEnabled){
        LogUtils.d("GEORGE", "updateConfirmState: " + isConfirmEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing the receiver before adding it keeps the uploader from holding two registrations
        // after repeated resumes; onPause removes it again.
        if (mPhotoUploader != null) {
            mPhotoUploader.removeReceiver();
            mPhotoUploader.addReceiver();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Both flags are set before posting, so a later resume cannot post again, and
        // onSaveInstanceState keeps the consumed flag. The post runs addNewPhoto later on the main
        // looper, after the resume callbacks return.
        if (mAddPhotoRightAway) {
            mAddPhotoRightAway = false;
            mAddPhotoRightAwayConsumed = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    addNewPhoto();
                }
            });
        }
    }

    @Override
    public void onPause() {
        if (mPhotoUploader != null) {
            mPhotoUploader.removeReceiver();
        }

        super.onPause();
    }

    @Override
    public void addNewPhoto() {
        // A new upload starts only while Recipe.isAtMaxNumberOfPhotos is false for the working
        // array; at the limit, dialog 124 is shown instead.
        if(!Recipe.isAtMaxNumberOfPhotos(mTempRecipePhotoArray)) {
            if(mPhotoUploader != null) {
                mPhotoUploader.addNewPhoto();
            }
        }
        else {
            // max number of photos dialog
            doDialogShow(124);
        }
    }

    @Override
    public void removePhoto(final int position){
        // Removal waits for confirmation. The photo is then taken out of the working array and the
        // pager is rebuilt at the same position.
        DialogUtils.deleteItem(R.string.message_confirm_delete_recipe_photo, this
                , new Runnable() {
                    @Override public void run() {
                        mTempRecipePhotoArray = ArrayUtils.removeObjectAt(
                                position
                                , mTempRecipePhotoArray
                                , Recipe.RecipePhoto[].class);
                        recreateCoziPhotoViewPager(position);
                    }
                });
        
    }

    /**
     * Public View-argument form of addNewPhoto, for use as a click handler.
     */
    public void clickAddNewPhotoButton(View v){
        addNewPhoto();
    }
    
    /**
     * Re-initialises the layout's pager with the view URLs of the working array. It shows the
     * pager or the add-photo button depending on whether the array holds any photos, with a null
     * or empty array counting as none, and then moves to the given position.
     */
    private void recreateCoziPhotoViewPager(int position) {
        mCoziPhotoViewPager = null;
        mCoziPhotoViewPager = (CoziPhotoViewPager) findViewById(R.id.cozi_photo_view_pager);
        mCoziPhotoViewPager.init(this, Recipe.getUrlsForViewUrlFromArray(mTempRecipePhotoArray)
                , true
                , true
                , false
                , true);

        mCoziPhotoViewPager.rebalanceLandscapeTabletPhotoPagerViews();
        mCoziPhotoViewPager.updateVisibilityOfPhotoPagerAndAddRecipePhotoButton(mTempRecipePhotoArray != null
                                                                                        && mTempRecipePhotoArray.length > 0);
        mCoziPhotoViewPager.changePhotoViewerToPosition(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also passed on to PhotoUploader.
        mPhotoUploader.doOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setPrimaryPhoto(final int position) {
        // The chosen photo is reordered within the working array through ArrayUtils, and the pager
        // is rebuilt at page 0.
        mTempRecipePhotoArray = ArrayUtils.moveItemAtPositionToBeginningOfArray(
                position
                , mTempRecipePhotoArray
                , Recipe.RecipePhoto[].class);
        recreateCoziPhotoViewPager(0);
    }


    @Override
    public void checkForErrors() {
        // no op
    }
}
