/*
 * Edits one recipe in a form. setupData loads the recipe from saved state, from RecipeProvider by
 * the intent's id, or creates a new one, and setupViews fills the fields and ingredient rows from
 * it. Photo edits go into mTempRecipePhotoArray, which upload, removal and primary-photo callbacks
 * replace, each followed by rebuilding the photo pager. The array is copied into the recipe only
 * by updateRecipeState. Saving requires a non-blank name, writes every field back, hands the
 * recipe to RecipeProvider.updateRecipe and finishes, while onSaveInstanceState serialises the
 * same updated recipe so unsaved edits survive recreation.
 */
package com.cyrazo.android.home.recipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.cyrazo.android.CoziActivity;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.DialogUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.android.widget.CoziPhotoViewPager;
import com.cyrazo.android.widget.DragLinearLayout;
import com.cyrazo.android.widget.PhotoUploader;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.data.model.Recipe.Ingredient;
import com.cyrazo.data.model.Recipe.RecipePhoto;
import com.cyrazo.data.model.UploadedPhoto;
import com.cyrazo.data.model.UploadedRecipePhoto;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.ArrayUtils;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements the uploader callback so finished uploads arrive in photoUploadComplete, and the
 * editable pager interface so the pager can call removePhoto, addNewPhoto and setPrimaryPhoto.
 */
public class RecipeDetailsEditActivity extends CoziBaseActivity implements PhotoUploader.PhotoUploadComplete, CoziPhotoViewPager.EditableCoziPhotoViewPager {
	private final static String TAG = "RecipeDetailsEdit";

	/**
	 * Read from the launching intent; when it is null and there is no saved state, a new recipe is
	 * created instead of loading one.
	 */
	private String mRecipeId = null;
	/**
	 * Stays null only when an id was given but the provider found no recipe, which makes
	 * setupViews show the no-recipe view and skip creating the uploader.
	 */
	private Recipe mRecipe = null;
	private LayoutInflater mLayoutInflater = null;
	private TextInputLayout mNameTextInputLayout = null;
	private DragLinearLayout mIngredientsEditLayout = null;
	private EditText mInstructionsEdit = null;
	private PhotoUploader mPhotoUploader;
	private boolean mIsNew = false;
	/**
	 * One-shot request to open the photo flow as soon as the menu is first prepared; the consumed
	 * flag is persisted so a recreated activity, which sees the same intent extras, does not open
	 * it again.
	 */
	private boolean mAddPhotoRightAway = false;
	private boolean mAddPhotoRightAwayConsumed = false;

	/**
	 * Working list of photos shown in the pager; it may be null, which the pager visibility check
	 * treats as no photos.
	 */
	private Recipe.RecipePhoto[] mTempRecipePhotoArray = null;
    private CoziPhotoViewPager mCoziPhotoViewPager = null;

	/**
	 * Item ids for the photo-source context menu, matched in onContextItemSelected.
	 */
	private static final int GALLERY_PHOTO = 1;
	private static final int CAMERA_PHOTO = 2;

	private static final String EXTRA__RECIPE_ID = "EXTRA__RECIPE_ID";
	private static final String EXTRA__ADD_PHOTO_RIGHT_AWAY = "EXTRA__ADD_PHOTO_RIGHT_AWAY";
	private static final String BUNDLE_KEY__SAVED_RECIPE = "BUNDLE_KEY__SAVED_RECIPE";
	private static final String BUNDLE_KEY__IS_NEW = "BUNDLE_KEY__IS_NEW";
	private static final String BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED = "BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED";
	private static final String BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED = "BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored before the extras are read, because after recreation the intent still carries
		// EXTRA__ADD_PHOTO_RIGHT_AWAY and would otherwise re-trigger the photo flow.
		if (savedInstanceState != null) {
			mAddPhotoRightAwayConsumed = savedInstanceState.getBoolean(BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED, false);
		}

		mLayoutInflater = getLayoutInflater();
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		if (extras != null) {
			mRecipeId = extras.getString(EXTRA__RECIPE_ID);
			if (!mAddPhotoRightAwayConsumed) {
				mAddPhotoRightAway = extras.getBoolean(EXTRA__ADD_PHOTO_RIGHT_AWAY, false);
			} else {
				mAddPhotoRightAway = false;
			}
		}

		// Data must be set up first, since setupViews decides what to show from whether mRecipe is
		// null.
		setupData(savedInstanceState);
		setupViews(savedInstanceState);
	}

	private void setupData(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the edited copy serialised in onSaveInstanceState rather than reloading
			// from the provider, so unsaved field and photo edits are kept; its photos already
			// hold the working array because updateRecipeState wrote them before saving.
			mRecipe = Model.parseObject(savedInstanceState.getString(BUNDLE_KEY__SAVED_RECIPE), Recipe.class);
			mIsNew = savedInstanceState.getBoolean(BUNDLE_KEY__IS_NEW);
			mTempRecipePhotoArray = mRecipe.getRecipePhotos();
		} else {
			if (mRecipe == null && mRecipeId != null) {
				mRecipe = RecipeProvider.getInstance(this).getRecipeById(mRecipeId);
				// If the provider returns null, mRecipe stays null and the no-recipe path in
				// setupViews runs.
				if (mRecipe != null) {
					mTempRecipePhotoArray = mRecipe.copyMyself().getRecipePhotos();
				}
			} else {
				// A new recipe gets a freshly generated UUID as its box id, which the
				// PhotoUploader receives when it is constructed.
				mIsNew = true;
				mRecipe = new Recipe();
				final String uuid = Model.UUID_GENERATOR.getUUID().toString();
				mRecipe.setRecipeBoxId(uuid);
				mRecipe.setIsCurated(false);
			}
		}
	}

	private void setupViews(final Bundle savedInstanceState) {
		boolean isWindowShadeEnabled = false;

		if (savedInstanceState != null) {
			mRecipe = Model.parseObject(savedInstanceState.getString(BUNDLE_KEY__SAVED_RECIPE), Recipe.class);
			mIsNew = savedInstanceState.getBoolean(BUNDLE_KEY__IS_NEW);
			// Window-shade state is only restored from saved state; a fresh start always begins
			// with it off.
			isWindowShadeEnabled = savedInstanceState.getBoolean(BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED, false);
		}

		setContentView(R.layout.recipe_view_edit, R.layout.recipe_view_edit_content);
		setupActionBar(ActionBarManager.ActionBarType.UP);
		setActionBarTitle(getString(R.string.header_edit_recipe), false);
		setupWindowShade();
		setWindowShade(isWindowShadeEnabled);

		mNameTextInputLayout = findViewById(R.id.name_text_input_layout);
		mIngredientsEditLayout = findViewById(R.id.ingredients_edit_container);
		mInstructionsEdit = findViewById(R.id.instructions_edit);

		if (mRecipe != null) {			
			findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
			setupRecipeViews(savedInstanceState);
		} else {
			// Without a recipe the form is hidden, the menu refreshed and input disabled through
			// turnOffUserInput.
			findViewById(R.id.recipe_details_no_recipe).setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
			turnOffUserInput();
		}

		// The uploader exists only when there is a recipe, so mPhotoUploader is null in the
		// no-recipe case and the null checks elsewhere depend on this.
		if (mRecipe != null) {
			setUpBroadcastReceiver(savedInstanceState);
		}
	}

	private void setUpBroadcastReceiver(final Bundle savedInstanceState) {
		// Receives the saved bundle so it can restore whatever it wrote through
		// doOnSaveInstanceState, plus the recipe box id and menu flag.
		mPhotoUploader = new PhotoUploader(this, savedInstanceState, null,R.id.cozi_photo_view_pager_wrapper,mRecipe.getRecipeBoxId(), mRecipe.isMenu(),false);
		mPhotoUploader.addReceiver(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPhotoUploader != null) {
			// Each return to the foreground asks the uploader to check for a completed upload.
			mPhotoUploader.checkForUploadComplete();
		}
	}

	private void setupRecipeViews(final Bundle savedInstanceState) {
		editRecipe();

        int photoCurrentPosition = 0;

		// The pager position is restored only when this key is present; otherwise the pager starts
		// at the first photo.
		if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_STATE_KEY__PHOTO_CURRENT_POSITION")) {
            photoCurrentPosition = savedInstanceState.getInt("SAVED_STATE_KEY__PHOTO_CURRENT_POSITION", 0);
		}

        recreateCoziPhotoViewPager(photoCurrentPosition);

		final View brandPresentsRecipe = findViewById(R.id.brand_presents_recipe);

		// With a source logo URL the logo is loaded by Glide and the spacer view is hidden;
		// without one the spacer is shown in the logo's place.
		if (!StringUtils.isNullOrEmpty(mRecipe.getSourceLogoUrl())) {
			final String sourceUrl = mRecipe.getSourceLogoUrl();
			final ImageView brandLogo = brandPresentsRecipe.findViewById(R.id.recipe_brand_logo);
			DrawableTypeRequest<String> newRequest = Glide.with(this).load(sourceUrl);
			newRequest.into(brandLogo);
			brandPresentsRecipe.setVisibility(View.VISIBLE);
			findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.GONE);
		} else {
			brandPresentsRecipe.setVisibility(View.GONE);
			findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.VISIBLE);
		}
	}

	private void turnOffUserInput() {
		// Puts the base activity into its reloading state and hides the form, keeping INVISIBLE so
		// the layout keeps its space.
		setReloading(true);
		findViewById(R.id.scroll_view).setVisibility(View.INVISIBLE);
	}

	/**
	 * A null recipeId makes the activity create a new recipe; addPhotoRightAway starts the
	 * add-photo flow once the options menu is prepared.
	 */
	public static void startRecipeDetailsEditActivity(final Activity activity, final String recipeId, final boolean addPhotoRightAway) {
		final Intent intent = new Intent(activity, RecipeDetailsEditActivity.class);
		intent.putExtra(EXTRA__RECIPE_ID, recipeId);
		intent.putExtra(EXTRA__ADD_PHOTO_RIGHT_AWAY, addPhotoRightAway);
		activity.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.save_cancel_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The flag is cleared before addNewPhoto runs, because invalidateOptionsMenu calls
		// elsewhere prepare the menu again and would otherwise restart the photo flow.
		if (mAddPhotoRightAway) {
			mAddPhotoRightAway = false;
			mAddPhotoRightAwayConsumed = true;
			addNewPhoto();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// While the window shade is enabled, save and cancel are not handled here and the item
		// goes straight to the base class.
		if (mWindowShadeEnabled) {
			return super.onOptionsItemSelected(item);
		}

		boolean handled = false;

		if (R.id.action_save == item.getItemId()) {
			handled = true;
			saveRecipe();
		} else if (R.id.action_cancel == item.getItemId()) {
			handled = true;
			// Cancel finishes without calling updateRecipe, so edits made in this screen are
			// dropped.
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		// Back saves instead of leaving; with a blank name saveRecipe returns early, so the
		// activity stays open showing the required error.
		saveRecipe();
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes() {
		return new ResourceState.CoziDataType[] {ResourceState.CoziDataType.RECIPE, ResourceState.CoziDataType.CURATED_RECIPE};
	}

	@Override
	public String getAdvertisingProductArea() {
		return "recipe_box";
	}
	
	private void editRecipe() {
		invalidateOptionsMenu();
		mNameTextInputLayout.setHint(getString(R.string.header_name));
		final EditText name = findViewById(R.id.name_edit);
		name.setText(mRecipe.getName());
		// Shows the required-field error live while the name is blank or whitespace, matching the
		// check saveRecipe makes.
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (StringUtils.isNullOrEmptyOrWhitespace(editable.toString())) {
					mNameTextInputLayout.setError(getString(R.string.label_required));
				} else {
					mNameTextInputLayout.setError(null);
				}
			}
		});

		final TextInputLayout textinputlayout = findViewById(R.id.source_text_input_layout);
		textinputlayout.setHint(getString(R.string.header_source));
		final EditText myRecipesLinkEdit = findViewById(R.id.myrecipes_link_edit);
		myRecipesLinkEdit.setText(mRecipe.getSourceRaw());

		final TextInputLayout descriptionTextInputLayout = findViewById(R.id.description_text_input_layout);
		descriptionTextInputLayout.setHint(getString(R.string.header_description));
		final EditText description = findViewById(R.id.description_edit);
		description.setText(mRecipe.getDescription());

		final TextInputLayout instructionsTextInputLayout = findViewById(R.id.instructions_text_input_layout);
		instructionsTextInputLayout.setHint(getString(R.string.header_instructions));
		final EditText instructions = findViewById(R.id.instructions_edit);
		instructions.setText(mRecipe.getInstructions());

		mIngredientsEditLayout.setContainerScrollView((ScrollView) findViewById(R.id.scroll_view));
		mIngredientsEditLayout.setVisibility(View.VISIBLE);

		// Each existing ingredient becomes a draggable row whose grab handle starts drags.
		List<Ingredient> list = mRecipe.getIngredients();
		if (list != null && !list.isEmpty()) {
			for (Ingredient ingredient : list) {
				ViewGroup dragView = (ViewGroup)mLayoutInflater.inflate(R.layout.recipe_detail_ingredient_edit, null);
				createIngredientEditText(dragView, ingredient);
				mIngredientsEditLayout.addDragView(dragView, dragView.findViewById(R.id.grab_handle));
			}
		}

		// The trailing add row is appended after the existing ingredients and does not take focus
		// on first display.
		addIngredient(false);

		final TextInputLayout notesTextInputLayout = findViewById(R.id.notes_text_input_layout);
		notesTextInputLayout.setHint(getString(R.string.header_recipe_notes));
		final EditText notes = findViewById(R.id.notes_edit);
		notes.setText(mRecipe.getNotes());
	}

	/**
	 * Wires one ingredient row; the Ingredient is stored as the edit text's tag, which
	 * updateRecipeState reads back to rebuild the list.
	 */
	private void createIngredientEditText(final ViewGroup row, final Ingredient ingredient) {
		final EditText edit = row.findViewById(R.id.ingredient);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
			}
			
			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
			}
			
			@Override
			public void afterTextChanged(final Editable editable) {
				// Enter inserts a newline, which is stripped and turned into moving focus down;
				// for example a row at index 2 of 4 children sends focus to child 3.
				if (editable.toString().endsWith("\n")) {
					editable.replace(editable.length() - 1, editable.length(), "");
					edit.clearFocus();
					final int rowIndex = mIngredientsEditLayout.indexOfChild(row);
					final int childCount = mIngredientsEditLayout.getChildCount();
					if (childCount > (rowIndex + 1)) {
						final int nextIndex = rowIndex + 1;
						mIngredientsEditLayout.getChildAt(nextIndex).findViewById(R.id.ingredient).requestFocus();
					} else {
						LogUtils.e(TAG, "Should never get here, always have another ingredient or the add new ingredients cell which has it's own textChanged listener");
					}
				}
			}
		});
		edit.setText(ingredient.getName());
		// The tag marks this row as a real ingredient; the untagged add row is skipped when
		// saving.
		edit.setTag(ingredient);

		row.findViewById(R.id.clear_x).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Rows without a sub-recipe id are removed at once, while rows linked to a
				// sub-recipe need confirmation first.
				if (StringUtils.isNullOrEmpty(ingredient.getSubRecipeId())) {
					mIngredientsEditLayout.removeDragView(row);
				} else {				
					DialogUtils.deleteItem(R.string.message_confirm_delete_ingredient, RecipeDetailsEditActivity.this, new Runnable() {
						@Override
						public void run() {
							mIngredientsEditLayout.removeDragView(row);
						}
					});
				}
			}
		});
	}

	/**
	 * Builds the untagged row used to type new ingredients; takeFocus is true only when it
	 * replaces a row that was just converted.
	 */
	private void addIngredient(boolean takeFocus) {
		// We are going to add a non drag-able row for adding new ingredients
		final ViewGroup addGroup = (ViewGroup)mLayoutInflater.inflate(R.layout.recipe_detail_ingredient_edit, null);
		final EditText addIngredient = addGroup.findViewById(R.id.ingredient);
		addIngredient.setHint(getString(R.string.label_add_an_ingredient));
		// The handle is made INVISIBLE rather than GONE so the row keeps the same layout as
		// ingredient rows.
		addGroup.findViewById(R.id.grab_handle).setVisibility(View.INVISIBLE);
		final ImageView v = addGroup.findViewById(R.id.clear_x);
		// The clear button becomes a plus icon that only focuses the field.
		v.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black_24dp));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				addIngredient.requestFocus();
			}
		});
		addIngredient.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
				// Noop
			}
			
			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
				// Noop
			}
			
			@Override
			public void afterTextChanged(final Editable editable) {
				if (editable.toString().endsWith("\n")) {
					editable.replace(editable.length() - 1, editable.length(), "");
					// For example typing "2 eggs" then Enter turns this row into the ingredient "2
					// eggs" and appends a new empty add row that takes focus.
					if (editable.length() > 0) {
						final Ingredient newIngredient = new Ingredient();
						newIngredient.setIngredientName(editable.toString());
						addIngredient.clearFocus();

						// Turn this row into a new ingredient
						addGroup.findViewById(R.id.grab_handle).setVisibility(View.VISIBLE);
						((ImageView) addGroup.findViewById(R.id.clear_x)).setImageDrawable(getResources().getDrawable(R.drawable.ic_clear_black_24dp));
						mIngredientsEditLayout.setViewDraggable(addGroup, addGroup.findViewById(R.id.grab_handle));
						// Removed so that later Enter presses in this row follow the
						// ingredient-row handler installed next, not this one, which would create
						// yet another ingredient.
						addIngredient.removeTextChangedListener(this);
						createIngredientEditText(addGroup, newIngredient);

						// Add another row for adding more ingredients
						addIngredient(true);
					} else { // edit field is empty, focus on next field
						// Enter on an empty add row moves on to the instructions field instead of
						// adding a blank ingredient.
						addIngredient.clearFocus();
						mInstructionsEdit.requestFocus();
					}
				}
			}
		});

		// Added with plain addView, so the row is not draggable until setViewDraggable is called
		// on conversion.
		mIngredientsEditLayout.addView(addGroup);

		if (takeFocus) {
			addIngredient.requestFocus();			
		}
	}

	private void saveRecipe() {
		final EditText name = findViewById(R.id.name_edit);
		// Validation comes before any state change, so a blank name leaves both mRecipe and the
		// stored recipe untouched.
		if (StringUtils.isNullOrEmptyOrWhitespace(name.getText().toString())) {
			mNameTextInputLayout.setError(getString(R.string.label_required));
			return;
		}

		invalidateOptionsMenu();
		updateRecipeState();
		saveEditedRecipe();
		finish();
	}

	private void updateRecipeState(){
		// The only place the working photo array reaches the recipe, so photo changes are stored
		// only through save or saved state.
		mRecipe.setRecipePhotos(mTempRecipePhotoArray);

		final EditText name = findViewById(R.id.name_edit);
		mRecipe.setName(name.getText().toString());

		final EditText myRecipesLinkEdit = findViewById(R.id.myrecipes_link_edit);
		mRecipe.setSourceRaw(myRecipesLinkEdit.getText().toString());

		final EditText description = findViewById(R.id.description_edit);
		mRecipe.setDescription(description.getText().toString());

		final List<Ingredient> ingredients = new LinkedList<Ingredient>();
		final DragLinearLayout ingredientsEditLayout = findViewById(R.id.ingredients_edit_container);
		// Children are read in their on-screen order, so the order after dragging becomes the
		// saved ingredient order; text typed into the add row but not confirmed with Enter is not
		// saved.
		for (int index = 0; index < ingredientsEditLayout.getChildCount(); index++) {
			final EditText ingredientEditView = ingredientsEditLayout.getChildAt(index).findViewById(R.id.ingredient);
			final Ingredient ingredient = (Ingredient)ingredientEditView.getTag();
			if (ingredient != null) {
				ingredient.setIngredientName(ingredientEditView.getText().toString());
				ingredients.add(ingredient);
			}
		}
		mRecipe.setIngredients(ingredients);

		final EditText instructions = findViewById(R.id.instructions_edit);
		mRecipe.setInstructions(instructions.getText().toString());

		final EditText notes = findViewById(R.id.notes_edit);
		mRecipe.setNotes(notes.getText().toString());
	}

	private void saveEditedRecipe() {
		RecipeProvider.getInstance(this).updateRecipe(mRecipe);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Field contents are copied into mRecipe first so the serialised JSON holds the current
		// edits, not the loaded values.
		updateRecipeState();
		outState.putString(BUNDLE_KEY__SAVED_RECIPE, mRecipe.getJSONString());
		outState.putBoolean(BUNDLE_KEY__IS_NEW, mIsNew);
		outState.putBoolean(BUNDLE_KEY__IS_WINDOW_SHADE_ENABLED, mWindowShadeEnabled);
		outState.putBoolean(BUNDLE_KEY__ADD_PHOTO_RIGHT_AWAY_CONSUMED, mAddPhotoRightAwayConsumed);

		// The pager and the uploader each store their own state in the same bundle.
		if (mCoziPhotoViewPager != null) {
			mCoziPhotoViewPager.onSaveInstanceState(outState);
		}

		if (mPhotoUploader != null) {
			mPhotoUploader.doOnSaveInstanceState(outState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; the request code is mapped to a CoziActivity value,
		// and unknown codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			final CoziActivity coziActivity = CoziActivity.getCoziActivity(requestCode);
			if (coziActivity != null) {
				switch (coziActivity) {
					case ACTIVITY_CAPTURE_IMAGE:
						LogUtils.d("PHOTO_DEBUG", "onActivityResult: ACTIVITY_CAPTURE_IMAGE");
						// fall through: both results are handed to the uploader
					case ACTIVITY_PHOTO_PICKED_WITH_DATA:
						LogUtils.d("PHOTO_DEBUG", "onActivityResult: ACTIVITY_PHOTO_PICKED_WITH_DATA");
						mPhotoUploader.doOnActivityResult(requestCode, data);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final PackageManager pm = getPackageManager();
		// The camera item is offered only on devices reporting a camera feature; the gallery item
		// is always added.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			menu.add(Menu.NONE, CAMERA_PHOTO, Menu.NONE, R.string.menu_camera_photo);
		}
		menu.add(Menu.NONE, GALLERY_PHOTO, Menu.NONE, R.string.menu_gallery_photo);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
            case GALLERY_PHOTO:

				// When offline the connectivity helper shows its dialog and the gallery action is
				// skipped, though the item still counts as handled.
				if (checkIsConnectedAndShowDialogIfNot()) {
					mPhotoUploader.doGalleryActionWithPermissionCheck();
				}
				
                handled = true;
                break;
            case CAMERA_PHOTO:
				if (checkIsConnectedAndShowDialogIfNot()) {
					// Below API level 30 the uploader's permission-checked camera action is used;
					// from 30 the static doCameraAction is called instead.
					if (Build.VERSION.SDK_INT < 30) {
						mPhotoUploader.doCameraActionWithPermissionCheck();
					} else {
						PhotoUploader.doCameraAction();
					}
				}
				handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

		return handled;
	}

	@Override
	public void photoUploadComplete(UploadedPhoto uploadedPhoto) {
		// A null photo means the upload failed, which shows the failure dialog instead of changing
		// the photo list.
		if (uploadedPhoto != null) {
			UploadedRecipePhoto uploadedRecipePhoto = (UploadedRecipePhoto) uploadedPhoto;

			Recipe.RecipePhoto recipePhoto = new Recipe.RecipePhoto();
			recipePhoto.setOriginalUrl(uploadedRecipePhoto.getOriginalUrl());
			recipePhoto.setThumbUrl(uploadedRecipePhoto.getThumbUrl());
			recipePhoto.setViewUrl(uploadedRecipePhoto.getViewUrl());
			recipePhoto.setPhotoId(uploadedRecipePhoto.getPhotoId());
			recipePhoto.setPhotoId(uploadedRecipePhoto.getId());

			// The new photo is appended last and the pager rebuilt with Integer.MAX_VALUE as the
			// position, a value beyond any index.
			mTempRecipePhotoArray = ArrayUtils.addItemToArray(mTempRecipePhotoArray, recipePhoto, RecipePhoto[].class);
			updateConfirmState();
			recreateCoziPhotoViewPager(Integer.MAX_VALUE);
		} else {
			// photo upload failed dialog
			doDialogShow(DIALOG__PHOTO_UPLOAD_FAILED);
		}
		// The window shade is turned off after both success and failure.
		setWindowShade(false);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
			case DIALOG__PHOTO_UPLOAD_FAILED: // photo upload failed
				return mPhotoUploader.dialogPhotoUploadFailed();
			case DIALOG__AT_MAX_PHOTOS: // maximum number of photos reached
				final CoziAlertDialog dialog = new CoziAlertDialog(this, false, false);
				dialog.setTitle(R.string.message_error_max_photos);
				dialog.setMessage(R.string.message_max_photos);
				dialog.setOkButtonText(R.string.button_ok);
				dialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
					@Override
					public void onButtonClick() {
						// Noop
					}
				});
				return dialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public void updateConfirmState() {
		// Confirmation is enabled only while no upload is in progress; the overload only logs the
		// value.
		updateConfirmState(!mPhotoUploader.isPhotoUploading());
	}

	private void updateConfirmState(boolean confirmEnabled) {
		LogUtils.d("PHOTO_DEBUG", "updateConfirmState: " + confirmEnabled);
	}

	@Override
	public void checkForErrors() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering the receiver is logged so onDestroy does not throw.
		try {
			if (this.mPhotoUploader != null) {
				this.mPhotoUploader.removeReceiver(getApplicationContext());
			}
		} catch (Exception ex) {
			LogUtils.e(TAG, ex.getMessage());
		}
	}

	@Override
	public void removePhoto(final int position) {
		// Removal happens only after the user confirms; for example removing index 1 of three
		// photos leaves two and reopens the pager at index 1, the photo that followed.
		DialogUtils.deleteItem(R.string.message_confirm_delete_recipe_photo, RecipeDetailsEditActivity.this,  new Runnable() {

			@Override
			public void run() {
				mTempRecipePhotoArray = ArrayUtils.removeObjectAt(position, mTempRecipePhotoArray, RecipePhoto[].class);
				recreateCoziPhotoViewPager(position);
			}
		});
	}

	@Override
	public void addNewPhoto() {
		// The limit is checked before starting an upload; at the limit the max-photos dialog is
		// shown instead.
		if (!Recipe.isAtMaxNumberOfPhotos(mTempRecipePhotoArray)) {
			if (mPhotoUploader != null) {
				mPhotoUploader.addNewPhoto();
			}
		} else {
			// maximum number of photos dialog
			doDialogShow(DIALOG__AT_MAX_PHOTOS);
		}
	}

	@Override
	protected void updateErrorDialogDismissed() {
		// Noop
	}

	/**
	 * Takes a View so it can be bound as a click handler in the layout.
	 */
	public void clickAddNewPhotoButton(final View view) {
		addNewPhoto();
	}

	/**
	 * The pager is rebuilt from scratch on every photo change: re-initialised with the view URLs,
	 * rebalanced, shown or hidden by whether any photo exists, then moved to the given position.
	 */
	private void recreateCoziPhotoViewPager(final int currentPosition) {
		mCoziPhotoViewPager = null;
		mCoziPhotoViewPager = findViewById(R.id.cozi_photo_view_pager);
		mCoziPhotoViewPager.init(this, Recipe.getUrlsForViewUrlFromArray(mTempRecipePhotoArray), true, true, false, true);
        mCoziPhotoViewPager.rebalanceLandscapeTabletPhotoPagerViews();
        mCoziPhotoViewPager.updateVisibilityOfPhotoPagerAndAddRecipePhotoButton(mTempRecipePhotoArray != null && mTempRecipePhotoArray.length > 0);
        mCoziPhotoViewPager.changePhotoViewerToPosition(currentPosition);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission requests are issued by the uploader, so their results are forwarded to it.
        mPhotoUploader.doOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setPrimaryPhoto(int newPrimaryPhotoIndex) {
    	// The chosen photo moves to index 0, which marks it as primary, and the pager is reopened
    	// at 0 to show it.
    	Recipe.RecipePhoto[] primaryPicked = ArrayUtils.moveItemAtPositionToBeginningOfArray(newPrimaryPhotoIndex, mTempRecipePhotoArray, RecipePhoto[].class);
    	mTempRecipePhotoArray = primaryPicked;
        recreateCoziPhotoViewPager(0);
    }
}
