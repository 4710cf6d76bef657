/*
 * Shows one recipe on a scrolling detail screen. The recipe is either looked up in RecipeProvider
 * by id or parsed from a JSON preview string passed in the launch intent. onCreate reads the
 * extras, setupData resolves mRecipe, and setupViews builds either the recipe sections or a
 * no-recipe message. The mIsErrorMessageShowing flag then decides which options-menu items
 * onPrepareOptionsMenu shows. Each section helper toggles its container, separator and header, and
 * returns whether it added content, so the next section knows whether a separator above it is
 * needed. For non-preview recipes, dataUpdated reruns setupData and setupViews whenever the base
 * activity reports a data change.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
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
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.data.model.CalendarItemDetails;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.DialogUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.AddToMealFragment;
import com.cyrazo.android.widget.AlertDialogFragment;
import com.cyrazo.android.widget.CoziPhotoViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * mRecipe is null when neither the preview extra nor the provider lookup yields a recipe.
 * addToShoppingList and keepScreenOn return early in that case, and setupViews shows the no-recipe
 * message instead of the sections.
 */
public class RecipeDetails extends CoziBaseActivity {

	/**
	 * Intent extra holding the id passed to the provider lookup. It is not read when a non-empty
	 * PREVIEW_RECIPE extra is present.
	 */
	private static final String EXTRA__RECIPE_ID = "EXTRA__RECIPE_ID";
	private String mRecipeId = null;

	private Recipe mRecipe = null;
	/**
	 * Extra holding a serialized recipe shown as a preview. RECIPE_ALREADY_SAVED travels with it
	 * and, when true, keeps the add-to-recipe-box buttons hidden.
	 */
	private static final String PREVIEW_RECIPE = "PREVIEW_RECIPE";
	private static final String RECIPE_ALREADY_SAVED = "RECIPE_ALREADY_SAVED";
	/**
	 * Prefix that addSegment puts before a line whose first character is alphanumeric.
	 */
	private static final String BULLET = "\u2022 ";

	private LayoutInflater mLayoutInflater = null;
	/**
	 * Mirrors whether keepScreenOn last set or cleared FLAG_KEEP_SCREEN_ON. onPrepareOptionsMenu
	 * reads it to pick the title and icon of the toggle item.
	 */
	private boolean mScreenOn = false;
	/**
	 * Set only in onCreate. It stops dataUpdated from reloading, hides edit, delete and share, and
	 * changes the analytics context label.
	 */
	private boolean mIsPreview = false;
	private boolean mRecipeAlreadySaved = false;

	/**
	 * True while the no-recipe message is shown. setupViews sets it before invalidating the menu
	 * so that onPrepareOptionsMenu hides the recipe actions.
	 */
	private boolean mIsErrorMessageShowing = false;

	/**
	 * Replaced by a new Volley queue each time shareRecipe runs.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Rebound each time setupRecipeViews runs. onSaveInstanceState delegates to it so the photo
	 * position survives recreation.
	 */
	private CoziPhotoViewPager mCoziPhotoViewPager = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayoutInflater = getLayoutInflater();

		// A non-empty PREVIEW_RECIPE extra takes priority over EXTRA__RECIPE_ID. With no extras at
		// all, mRecipeId stays null and setupData passes null to the provider.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(!StringUtils.isNullOrEmpty(bundle.getString(PREVIEW_RECIPE))){
				mRecipe = Model.parseObject(bundle.getString(PREVIEW_RECIPE), Recipe.class);
				mIsPreview = true;
				mRecipeAlreadySaved = bundle.getBoolean(RECIPE_ALREADY_SAVED);
			} else {
				mRecipeId = bundle.getString(EXTRA__RECIPE_ID);
			}
		}
		
		// setupData must run first, because setupViews branches on whether mRecipe was resolved.
		setupData();
		setupViews(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Keywords are rebuilt on every resume, so they follow the recipe currently held in
		// mRecipe.
		recordAdvertisingKeywords();
	}

	private void setupData(){
		// The provider lookup also runs for a preview whose JSON parsed to null. In that case
		// mRecipeId was never set, so the lookup uses null.
		if(!mIsPreview || mRecipe == null){
			mRecipe = RecipeProvider.getInstance(this).getRecipeById(mRecipeId); 
		}
	}
	
	private void showView(boolean show, int id){
		// Callers pass -1 for a section that has no separator or header. Ids of zero or less are
		// skipped, so those sections can share the same helpers.
		if(id > 0){
			View view = this.findViewById(id);
			if(view != null){
				if(show){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	private void addRecipeTextToLayout(LinearLayout layout, String text){
		// Each newline-separated line gets its own inflated row, appended after the existing rows.
		// For example, "1 cup flour\n<b>2 eggs</b>" gives two rows, the second shown bold through
		// Html.fromHtml. An empty string still splits into one empty element, so it adds one blank
		// row.
		for (String string : text.split("\n")) {
			View v = mLayoutInflater.inflate(R.layout.recipe_detail_text_line, null);
			TextView t = (TextView) v.findViewById(R.id.text);
			t.setText(Html.fromHtml(string)); //utilize html in the text (e.g bold, etc)

			layout.addView(v, layout.getChildCount());
		}
	}

	private void addIngredientToLayout(LinearLayout layout, final Recipe.Ingredient ingredient){
		
		// Returns null when the ingredient has no sub-recipe id or no matching recipe exists. Such
		// ingredients fall to the plain-text else branch.
		final String foundIngredientRecipeBoxIdOrRecipeId = findRecipeBoxIdOrRecipeIdToUseAsSubRecipeLink(ingredient.getSubRecipeId());
		if(ingredient.getSubRecipeId() != null && foundIngredientRecipeBoxIdOrRecipeId != null){
			View v = mLayoutInflater.inflate(R.layout.recipe_detail_text_line, null);
			final TextView t = (TextView) v.findViewById(R.id.text);
			// A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
			t.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder linkText = new SpannableStringBuilder();
			
			//use a SpannableString to get the text from the ingredient object (i.e un-escaped text)
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					String text = ingredient.getName();
					
					//on click go to view-a-recipe page for sub-recipe
					startRecipeDetailsActivity(RecipeDetails.this, foundIngredientRecipeBoxIdOrRecipeId);
				}
			};
			// The span covers the whole HTML-decoded name, so the entire ingredient line is the
			// link. A tap opens another RecipeDetails screen using the resolved id.
			SpannableString coziSub = new SpannableString(Html.fromHtml(ingredient.getName()));
			coziSub.setSpan(clickableSpan, 0, coziSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			linkText.append(coziSub);
			t.setText(linkText);

			layout.addView(v, layout.getChildCount());	
		}else{
			addRecipeTextToLayout(layout, ingredient.getName());
		}
	}
	
	/**
	 * Shows or hides the container, separator and header together. A negative id is ignored by
	 * showView.
	 */
	private void showRecipeSection(boolean show, int textContainerId, int separatorId, int headerId){
		showView(show, textContainerId);
		showView(show, separatorId);
		showView(show, headerId);
	}
	
	/**
	 * Returns true only for non-null, non-empty text, and shows or hides the section to match. If
	 * no earlier section is visible, the separator is hidden again, so the first visible section
	 * never has a separator above it. The text is set only when the container is a TextView, and
	 * it is set as plain text rather than through Html.fromHtml.
	 */
	private boolean addTextToView(int textContainerId, int separatorId, int headerId, String text, boolean priorViewVisible){
		View view = findViewById(textContainerId);
		
		boolean addedSection = false;

		addedSection = !StringUtils.isNullOrEmpty(text);
		showRecipeSection(addedSection, textContainerId, separatorId, headerId);
		
		if(addedSection){
			//if not separator had been set to visible earlier, need to hide now
			if(!priorViewVisible){
				showView(false, separatorId);
			}

			if(view instanceof TextView){
				((TextView)view).setText(text);
			}
		}

		return addedSection;
	}
	
	/**
	 * Old rows are removed first, so a rebuild triggered by dataUpdated does not duplicate
	 * ingredients. A null or empty list hides the whole section.
	 */
	private boolean addIngredientsToView(int separatorId, int headerId, List<Recipe.Ingredient> list, boolean priorViewVisible){
		LinearLayout layout = (LinearLayout) findViewById(R.id.ingredients);

		layout.removeAllViews();

		boolean addedSection = false;
		addedSection = list != null && !list.isEmpty();

		showRecipeSection(addedSection, R.id.ingredients, separatorId, headerId);
		
		if(addedSection){
			//if not separator had been set to visible earlier, need to hide now
			if(!priorViewVisible){
				showView(false, separatorId);
			}

			for (Recipe.Ingredient ingredient : list) {
				addIngredientToLayout(layout, ingredient);
			}
		}
		
		return addedSection;
	}
	
	/**
	 * Joins the tags into one TextView. Each tag is padded with a space on both sides and given a
	 * grey background span; consecutive tags are separated by one uncoloured space.
	 */
	private boolean addTagsToView(int textContainerId, int separatorId, int headerId, List<String> list, boolean priorViewVisible){
		boolean addedSection = false;
		addedSection = list != null && !list.isEmpty();
		
		showRecipeSection(addedSection, textContainerId, separatorId, headerId);

		if(addedSection){
			//if not separator had been set to visible earlier, need to hide now
			if(!priorViewVisible){
				showView(false, separatorId);
			}

			TextView tv = (TextView)findViewById(textContainerId);
			SpannableStringBuilder tagContent = new SpannableStringBuilder();
	        for (String part : list) {
	        	// Worked example with ["Soup","Easy"]: the first tag " Soup " spans 0 to 6. For
	        	// the second, the length is 6, a gap space is appended and startIndex becomes 7,
	        	// then " Easy " is appended and its span covers 7 to 13, leaving index 6
	        	// uncoloured.
	        	int startIndex = tagContent.length();
	        	if (startIndex > 0) {
					tagContent.append(" ");
					startIndex++;
				}
	        	String tag = " " + part + " ";
	        	tagContent.append(tag);
	        	tagContent.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.grey_background)), startIndex, tagContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
	        tv.setText(tagContent);
		}

		return addedSection;
	}
	
	/**
	 * The bullet is added only when the first character passes StringUtils.isAlphaNumeric. Empty
	 * lines and lines starting with punctuation or a space are copied unchanged.
	 */
	private void addSegment(String line, StringBuilder builder) {
		if (line.length() > 0 && StringUtils.isAlphaNumeric(line.charAt(0))) {
			builder.append(BULLET);
		}
		builder.append(line);
	}
	
	/**
	 * Null or empty input is returned as is. Lines are rejoined with "\n" and no trailing newline,
	 * so "Salt\n- Pepper" becomes "• Salt\n- Pepper". String.split drops trailing empty strings,
	 * so "Salt\n\n" becomes "• Salt".
	 */
	private String addBullets(String text) {
		if (StringUtils.isNullOrEmpty(text)) {
			return text;
		}
		String[] lines = text.split("\n");
		StringBuilder builder = new StringBuilder();
		for (int i=0;i<lines.length-1;i++) {
			String line = lines[i];
			addSegment(line, builder);
			builder.append("\n");
		}
		addSegment(lines[lines.length-1], builder);
		return builder.toString();
	}

	/**
	 * Shows the confirmation text that belongs to the tapped add button, applies the high-contrast
	 * colour, and moves focus onto it. Nothing happens if the id does not resolve to a view.
	 */
	private void requestFocusOnRecipeAdded(int confirmationTextViewToLookFor) {
		TextView recipeAddedTextView  = (TextView) findViewById(confirmationTextViewToLookFor);
		if (recipeAddedTextView != null) {

			ClientConfigurationProvider.getInstance(this).applyHighContrastColor(recipeAddedTextView);

			recipeAddedTextView.setVisibility(View.VISIBLE);
			recipeAddedTextView.requestFocus();
		}
	}
	
	/**
	 * Appends the cdesc_header string to the content description of each listed TextView that is
	 * visible and non-empty. Hidden or empty views and views that are not TextViews keep their
	 * description. The method depends on visibility, so it must run after all sections are
	 * populated.
	 */
	private void setHeaderDescription(int... viewIds) {
		for (int i=0;i<viewIds.length; i++) {
			View view = findViewById(viewIds[i]);
			if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
				TextView textView = (TextView)view;
				if (textView.getText().length() > 0) {
					view.setContentDescription(textView.getText()+getString(R.string.cdesc_header));
				}
			}
		}
	}
	
	private void setupViews(final Bundle savedInstanceState) {
		setContentView(R.layout.recipe_view, R.layout.recipe_view_content);

		setupActionBar(ActionBarManager.ActionBarType.UP);
		setActionBarTitle(getString(R.string.header_view_recipe), false);

		setupWindowShade();

		// With a recipe, the window shade is turned off and the scroll view shown. Without one,
		// the no-recipe branch below shows the message and turns off input.
		if (mRecipe != null) {
			setWindowShade(false);
			findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
			
			setupRecipeViews(savedInstanceState);
			final View addToRecipeBox1 = findViewById(R.id.add_to_recipe_box);
			final View addToRecipeBox2 = findViewById(R.id.add_to_recipe_box_2);
			
			// Computed once and used both for wiring the listeners and for the final visibility of
			// both buttons and their separator.
			final boolean displayAddRecipeButton = displayAddButtons();
			if (displayAddRecipeButton) {
				// Both button backgrounds are cast to GradientDrawable and tinted with the
				// configured title bar colour.
				int titleBarColor = ClientConfigurationProvider.getInstance(RecipeDetails.this).getTitleBarColor();
				((GradientDrawable)(addToRecipeBox1.getBackground())).setColor(titleBarColor);
				((GradientDrawable)(addToRecipeBox2.getBackground())).setColor(titleBarColor);
				addToRecipeBox1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						onAddRecipeClick();
						// Only the first button also hides add_2_separator. The second button
						// leaves that separator as it is.
						findViewById(R.id.add_2_separator).setVisibility(View.GONE);
						requestFocusOnRecipeAdded(R.id.recipe_added_confirmation);
					}

				});
				addToRecipeBox2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						onAddRecipeClick();
						requestFocusOnRecipeAdded(R.id.recipe_added_confirmation_2);
					}

				});
				// setupRecipeViews ran earlier and may have hidden add_separator when the recipe
				// has no source. This line shows it again whenever the add buttons are displayed.
				findViewById(R.id.add_separator).setVisibility(View.VISIBLE);
			}
			
			// Confirmations are reset to hidden on every setupViews, including rebuilds triggered
			// by dataUpdated.
			findViewById(R.id.recipe_added_confirmation).setVisibility(View.GONE); 
			findViewById(R.id.recipe_added_confirmation_2).setVisibility(View.GONE);
			findViewById(R.id.recipe_details_no_recipe).setVisibility(View.GONE);
			
			mIsErrorMessageShowing = false;
			// Invalidating the menu makes onPrepareOptionsMenu run again with the updated
			// mIsErrorMessageShowing.
			this.invalidateOptionsMenu();
			
			addToRecipeBox1.setVisibility(displayAddRecipeButton ? View.VISIBLE : View.GONE);
			addToRecipeBox2.setVisibility(displayAddRecipeButton ? View.VISIBLE : View.GONE);
			findViewById(R.id.add_2_separator).setVisibility(displayAddRecipeButton ? View.VISIBLE : View.GONE);
		} else {
			findViewById(R.id.recipe_details_no_recipe).setVisibility(View.VISIBLE);
			mIsErrorMessageShowing = true;
			this.invalidateOptionsMenu();
			// turnOffUserInput sets the reloading state and hides the scroll view.
			turnOffUserInput();
		}
	}

	private void setupRecipeViews(final Bundle savedInstanceState){
		
		int currentPhotoPosition = 0;
		// The photo position comes from a restored state bundle when that bundle has the key.
		// Otherwise it starts at 0, which is always the case on rebuilds from dataUpdated, since
		// those pass null.
		if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_STATE_KEY__PHOTO_CURRENT_POSITION")) {
			currentPhotoPosition = savedInstanceState.getInt("SAVED_STATE_KEY__PHOTO_CURRENT_POSITION",0);
		}
		
		recreateCoziPhotoViewPager(currentPhotoPosition);
		
		findViewById(R.id.source_header).setVisibility(View.GONE);
		
		TextView myRecipesLink = (TextView)findViewById(R.id.myrecipes_link);
		String source = mRecipe.getSourceRaw();
		String sourceUrl = mRecipe.getSourceUrl();
		String resolvedSourceUrl = mRecipe.getSourceUrlText();
		// When source, URL and resolved URL text are all empty, the link line and add_separator
		// are hidden. Otherwise the displayed source prefers the resolved URL text, then the raw
		// URL, then the raw source. Without a sourceUrl the line is plain grey text; with one it
		// becomes a clickable "view on" link.
		if (StringUtils.isNullOrEmpty(source) && StringUtils.isNullOrEmpty(sourceUrl) && StringUtils.isNullOrEmpty(resolvedSourceUrl)) {
			myRecipesLink.setVisibility(View.GONE);
			findViewById(R.id.add_separator).setVisibility(View.GONE);
		} else {
			if (StringUtils.isNullOrEmpty(resolvedSourceUrl)) {
				resolvedSourceUrl = sourceUrl;
			}
			if (!StringUtils.isNullOrEmpty(resolvedSourceUrl)) {
				source = resolvedSourceUrl;
			}
			if (StringUtils.isNullOrEmpty(sourceUrl)) {
				myRecipesLink.setText(getString(R.string.label_recipe_box_source, source));
				myRecipesLink.setTextColor(getResources().getColor(R.color.cozi_dark_gray_text_v2));
			} else {
				// A final copy is needed so the anonymous listener can read the URL.
				final String lookedForSourceUrl = sourceUrl;
				myRecipesLink.setText(getString(R.string.label_recipe_box_view_on, getSourceUrlLinkLabel(sourceUrl, source)));
				ClientConfigurationProvider.getInstance(RecipeDetails.this).applyHighContrastColor(myRecipesLink);

				myRecipesLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// http://www.myrecipes.com/recipe/white-chocolate-passion-fruit-cheesecake-50400000125557/
						// http://www.myrecipes.com/m/recipe/white-chocolate-passion-fruit-cheesecake-50400000125557/
						String url = lookedForSourceUrl.replace("myrecipes.com/recipe", "myrecipes.com/m/recipe");
						// Opens the URL with ACTION_VIEW. If no app can handle it,
						// ActivityNotFoundException is caught and the tap does nothing.
						Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						try {
							startActivity(myIntent);
						} catch (ActivityNotFoundException e) {
						}
					}
				});
			}
			
			myRecipesLink.setVisibility(View.VISIBLE);
			findViewById(R.id.add_separator).setVisibility(View.VISIBLE);
		}

		// Glide loads the logo asynchronously into the brand view. When there is no logo URL, a
		// spacer view is shown instead.
		View brandPresentsRecipe = findViewById(R.id.brand_presents_recipe);
		if (!StringUtils.isNullOrEmpty(mRecipe.getSourceLogoUrl())) {
			String sourceLogoUrl = mRecipe.getSourceLogoUrl();
			ImageView brandPresentsRecipeLogo = (ImageView)brandPresentsRecipe.findViewById(R.id.recipe_brand_logo);
			Glide.with(this).load(sourceLogoUrl).into(brandPresentsRecipeLogo);
			brandPresentsRecipe.setVisibility(View.VISIBLE);
			findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.GONE);
		} else {
			brandPresentsRecipe.setVisibility(View.GONE);
			findViewById(R.id.recipe_no_logo_extra_space).setVisibility(View.VISIBLE);
		}
		
		// The name has no separator or header, so -1 is passed for both and only the name view
		// toggles.
		addTextToView(R.id.name, -1, -1, mRecipe.getNameWithMenu(RecipeDetails.this), false);

		findViewById(R.id.description_header).setVisibility(View.GONE);
		// The header is hidden first; addTextToView shows it again when a description exists. Each
		// later call sits to the left of "|| addedView", so it always runs and addedView stays
		// true once any section had content. For example, with no description but with
		// ingredients, the ingredients separator is hidden and the instructions separator is kept.
		boolean addedView = addTextToView(R.id.description, -1, R.id.description_header, mRecipe.getDescription(), false);
		
		addedView = addIngredientsToView(R.id.ingredients_separator, R.id.ingredients_header, mRecipe.getIngredients(), addedView) || addedView;
		addedView = addTextToView(R.id.instructions, R.id.instructions_separator, R.id.instructions_header, mRecipe.getInstructions(), addedView) || addedView;
		// Null notes take the else branch, which hides the notes section without changing
		// addedView. Empty non-null notes are hidden by addTextToView itself.
		if (mRecipe.getNotes() != null) {
			addedView = addTextToView(R.id.notes, R.id.notes_separator, R.id.notes_header, mRecipe.getNotes(), addedView) || addedView;
		} else {
			addTextToView(R.id.notes, R.id.notes_separator, R.id.notes_header, null, false);
		}
		addedView = addTagsToView(R.id.tags, R.id.tags_separator, R.id.tags_header, mRecipe.getKeywords(), addedView) || addedView;
		addedView = addTagsToView(R.id.folder, R.id.folder_separator, R.id.folder_header, mRecipe.getFolders(), addedView) || addedView;
		
		// Pack tags are turned into category names in the order of the client configuration's
		// category list. A tag with no matching category is dropped; an empty result hides the
		// section.
		List<String> curatedPacks = mRecipe.getCuratedPacks();
		List<String> packNames = new ArrayList<String>();
		if (curatedPacks != null && !curatedPacks.isEmpty()) {
			for (ClientConfiguration.MealsFeature.Curated.RecipeCategory cat : ClientConfigurationProvider.getInstance(this).getCuratedRecipeTags()) {
				if (curatedPacks.contains(cat.mTag)) {
					packNames.add(cat.mCategory);
				}
			}
		}
		addedView = addTagsToView(R.id.curated_pack, R.id.curated_pack_separator, R.id.curated_pack_header, packNames, addedView) || addedView;
		
		// Runs last so that its visibility checks see the final state of every section.
		setHeaderDescription(R.id.name, R.id.description_header, R.id.ingredients_header, R.id.instructions_header, 
				R.id.notes_header, R.id.tags_header, R.id.folder_header, R.id.curated_pack_header);
	}

	/**
	 * A preview not yet saved always shows the buttons. Otherwise they appear only for a curated,
	 * unsaved recipe that has no user recipe or menu with its recipe id in the provider.
	 */
	private boolean displayAddButtons() {
		if (mIsPreview && !mRecipeAlreadySaved) {
			return true;
		} else {
			return mRecipe.isCurated() && !mRecipeAlreadySaved && RecipeProvider.getInstance(this).userRecipeOrMenuWithRecipeId(mRecipe.getRecipeId()) == null;
		}
	}

	/**
	 * A preview returns a fixed label, a curated recipe returns its pack name, and anything else
	 * returns "Recipe Box".
	 */
	private String makeAnalyticsContext() {
		return mIsPreview ? "Dinner Tonight" : mRecipe != null && mRecipe.isCurated() ? mRecipe.getCuratedPack() : "Recipe Box";
	}

	/**
	 * Saves a non-curated copy of the shown recipe under a freshly generated recipe box id. It
	 * then hides both add buttons and sets mRecipeAlreadySaved, so displayAddButtons returns false
	 * on any later rebuild. For a preview, today's time is also stored in the saved dinner
	 * preference.
	 */
	private void onAddRecipeClick() {
		//create a copy of the recipe object
		Recipe clone = mRecipe.copyMyself();
		
		//assign a new UUID
		clone.setRecipeBoxId(Model.UUID_GENERATOR.getUUID().toString());
		
		//clone should be marked as a "user" rather than "curated" recipe
		clone.setIsCurated(false);
		
		RecipeProvider.getInstance(this).createRecipe(clone);

		findViewById(R.id.add_to_recipe_box).setVisibility(View.GONE);
		findViewById(R.id.add_to_recipe_box_2).setVisibility(View.GONE);

		if (mIsPreview) {
			PreferencesUtils.putLong(this, PreferencesUtils.CoziPreference.COZI_TODAY_SAVED_DINNER_TONIGHT_RECIPE, DateUtils.getUncachedToday().getTime());
		}
		
		mRecipeAlreadySaved = true;
	}
	
	/**
	 * INVISIBLE keeps the scroll view's layout space, unlike GONE.
	 */
	private void turnOffUserInput() {
		setReloading(true);
		findViewById(R.id.scroll_view).setVisibility(View.INVISIBLE);
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes() {
		return new ResourceState.CoziDataType[] { ResourceState.CoziDataType.RECIPE, ResourceState.CoziDataType.MENU, ResourceState.CoziDataType.CURATED_RECIPE, ResourceState.CoziDataType.CURATED_MENU};
	}

	@Override
	//for full data update notification
	public void dataUpdated(ResourceState.CoziDataType dataType, Intent intent) {
		super.dataUpdated(dataType, intent);
		if (!mIsPreview) {
			setupData();
			
			setupViews(null);
		}
	}
	

	/**
	 * Opens the screen by id. Sub-recipe ingredient links also use this.
	 */
	public static void startRecipeDetailsActivity(Activity fromActivity, String recipeId) {
		Intent intent = new Intent(fromActivity, RecipeDetails.class);
		intent.putExtra(EXTRA__RECIPE_ID, recipeId);
		fromActivity.startActivity(intent);
	}
	
	/**
	 * The recipe string must be JSON that Model.parseObject can read into a Recipe in onCreate.
	 */
	public static void startRecipeDetailsDinnerTonightActivity(Activity fromActivity, String recipe, boolean recipeAlreadySaved) {
		Intent intent = new Intent(fromActivity, RecipeDetails.class);
		intent.putExtra(PREVIEW_RECIPE, recipe);
		intent.putExtra(RECIPE_ALREADY_SAVED, recipeAlreadySaved);
		fromActivity.startActivity(intent);
	}

	/**
	 * The first item is the recipe name, uppercased with Locale.US so the result does not depend
	 * on the device locale. Each ingredient name follows as stored, without HTML decoding. All
	 * items go to SelectShoppingList as one string-array extra.
	 */
	public void addToShoppingList(View view) {
		if(mRecipe == null){
			return;
		}

		List<String> items = new LinkedList<String>();
		items.add(mRecipe.getName().toUpperCase(Locale.US));
		if(mRecipe.getIngredients() != null){
			for(Recipe.Ingredient ingredient : mRecipe.getIngredients()){
				items.add(ingredient.getName());
			}
		}

		String[] itemsArray = items.toArray(new String[items.size()]);
		Intent i = new Intent(this, SelectShoppingList.class);
		i.putExtra("extra_items_to_add", itemsArray);
		startActivity(i);
	}

	/**
	 * Toggles the window flag and mScreenOn together, then invalidates the menu so the toggle
	 * item's title and icon update.
	 */
	public void keepScreenOn(View view) {
		if(mRecipe == null){
			return;
		}
		
		final String analyticsContext = makeAnalyticsContext();
		if(mScreenOn){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mScreenOn = false;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mScreenOn = true;
		}

		this.supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recipe_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Every item is hidden while the navigation drawer is open; the rules below set individual
		// items.
		boolean drawerOpen = isDrawerOpen();
		for(int i = 0; i < menu.size(); i++){
			menu.getItem(i).setVisible(!drawerOpen);
		}

			MenuItem item = menu.findItem(R.id.action_keep_screen_on);
			// On the no-recipe screen the item is hidden. Otherwise its title and icon follow
			// mScreenOn, and the icon is tinted with the title bar text colour.
			if(mIsErrorMessageShowing){
				item.setVisible(false);
			} else {
				item.setVisible(true);
				if(mScreenOn){
					item.setTitle(R.string.button_stop_keep_screen_on);
					item.setIcon(R.drawable.action_screen_on_toggled);
				} else {
					item.setTitle(R.string.button_keep_screen_on);
					item.setIcon(R.drawable.action_screen_on);
				}
				item.getIcon().setColorFilter(ClientConfigurationProvider.getInstance(RecipeDetails.this).getTitleBarTextColor(), PorterDuff.Mode.SRC_ATOP);
			}

		menu.findItem(R.id.action_add_to_shopping).setVisible(!mIsErrorMessageShowing);

		MenuItem edit = menu.findItem(R.id.action_edit);
		MenuItem delete = menu.findItem(R.id.action_delete);
		MenuItem share = menu.findItem(R.id.action_share);
		// When the error flag is true, || short-circuits before mRecipe is dereferenced. Edit,
		// delete and share appear only for a displayed recipe that is neither curated nor a
		// preview.
		if (mIsErrorMessageShowing || mRecipe.isCurated() || mIsPreview){
			edit.setVisible(false);
			delete.setVisible(false);
			share.setVisible(false);
		} else {
			edit.setVisible(true);
			delete.setVisible(true);
			share.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		// if the window shade is up, we don't want to consume any menu selections other than those that come
		// from the window shade
		if (mWindowShadeEnabled) {
			return super.onOptionsItemSelected(item);
		}

		switch (item.getItemId()) {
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
		case R.id.action_add_to_shopping:
			addToShoppingList(null);
			return true;
		case R.id.action_keep_screen_on:
			keepScreenOn(null);
			return true;
		case R.id.action_edit:
			// Opens the editor by mRecipeId with the add-photo flag false; clickAddNewPhotoButton
			// passes true.
			RecipeDetailsEdit.startRecipeDetailsEditActivity(this, mRecipeId, false);
			return true;
		case R.id.action_delete:
			// Deletion waits for the confirmation dialog; its Runnable then calls deleteRecipe.
			DialogUtils.deleteItem(R.string.message_confirm_delete_recipe, RecipeDetails.this, new Runnable() {

				@Override
				public void run() {
					deleteRecipe();
				}
			});
			return true;
		case R.id.action_share:
			shareRecipe();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	/**
	 * POSTs with no body to the share URL for the recipe box id and reads recipeUrl from the JSON
	 * reply. optString yields an empty string when the field is absent, so a missing or blank
	 * value shows the same error dialog as a network failure.
	 */
	private void shareRecipe(){
		mRequestQueue = Volley.newRequestQueue(RecipeDetails.this);
		
		String shareUrl = RestCaller.REST_CALLER.getRecipeShareUrl(this, mRecipe.getRecipeBoxId());
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, shareUrl, null, 
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(RecipeDetails.this, "Recipe share results", response.toString());
						String sharePath = response.optString("recipeUrl");
						if(StringUtils.isNullOrEmptyOrWhitespace(sharePath)){
							showErrorSharing();
						}else{
							doShare(sharePath);
						}
					}
					
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorSharing();
					}
				});
		// The request is tagged with the recipe box id it was made for.
		jsObjRequest.setTag(mRecipe.getRecipeBoxId());
		mRequestQueue.add(jsObjRequest);
	}
	
	private void showErrorSharing(){
		AlertDialogFragment.showAlertDialog(RecipeDetails.this,
				AlertDialogFragment.DialogType.MESSAGE,
				AlertDialogFragment.NO_TITLE,
				R.string.search_error,
				"Error connecting",
				null/*listener*/);
	}
	
	/**
	 * Builds a plain-text body and an HTML body from the same strings and hands both to a chooser
	 * titled with the recipe name. In the HTML version, the recipe name is wrapped in a link to
	 * the share path.
	 */
	private void doShare(String sharePath){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/html");
        
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, mRecipe.getName());
        StringBuilder text = new StringBuilder()
        	.append(getString(R.string.share_recipe_wanted_to_share)).append("\n\n")
        	.append(sharePath).append("\n\n")
        	.append(getString(R.string.share_recipe_enjoy)).append("\n\n\n\n")
        	.append(getString(R.string.share_recipe_what_is_cozi)).append("\n\n")
        	.append(getString(R.string.share_recipe_cozi_description));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        
        String name = "<a href=\"" + sharePath + "\">" + mRecipe.getName() + "</a>";
        String checkOutRecipe = getString(R.string.share_recipe_wanted_to_share);
        String enjoy = getString(R.string.share_recipe_enjoy);
        String what_is_cozi = getString(R.string.share_recipe_what_is_cozi);
        String what_is_cozi_description = getString(R.string.share_recipe_cozi_description);
        String cozi_link = getString(R.string.share_recipe_cozi_link);
        String shareHtml = new StringBuilder()
        	.append("<html>")
        	.append(checkOutRecipe).append("<br/><br/> ").append(name)
        	.append("<br><br>")
        	.append(enjoy).append("<br/><br/><small>")
        	.append("<p><b>")
        	.append(what_is_cozi).append("</b><br>")
        	.append(what_is_cozi_description).append(" ").append(cozi_link)
        	.append("<p></small></html>")
        	.toString();
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, shareHtml);
        
		startActivity(Intent.createChooser(shareIntent, mRecipe.getName()));
	}

	/**
	 * The dialog receives the meal type enum name, the recipe id from getId and the recipe name as
	 * string arguments. It is shown under the "datePicker" tag.
	 */
	private void addToMeal(CalendarItemDetails.MealItem.MealType mealType) {
		AddToMealFragment dialog = new AddToMealFragment();
		Bundle args =  new Bundle();
		args.putString("MealType", mealType.name());
		args.putString("RecipeId", mRecipe.getId());
		args.putString("RecipeTitle", mRecipe.getName());
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "datePicker");
	}

	/**
	 * After the provider deletes the recipe, buttonDone leads to buttonTitleBarDone, which clears
	 * the keep-screen-on flag and finishes the activity.
	 */
	private void deleteRecipe(){
		RecipeProvider.getInstance(this).deleteRecipe(mRecipe);
		buttonDone(null);
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the done button, so the keep-screen-on flag is cleared before the
		// screen closes.
		buttonTitleBarDone(null);
	}

	public void buttonDone(View view) {
		buttonTitleBarDone(null);
	}
	
	public void buttonTitleBarDone(View view) {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	
	/**
	 * Prefers the user's own copy of the sub-recipe and returns its recipe box id. Failing that,
	 * it returns the recipe id of the provider's recipe with that id. Returns null for a null id
	 * or when neither lookup finds a recipe.
	 */
	private String findRecipeBoxIdOrRecipeIdToUseAsSubRecipeLink(String subRecipeId){
		if(subRecipeId == null){
			return null;
		}
		
		Recipe userRecipe = RecipeProvider.getInstance(this).userRecipeOrMenuWithRecipeId(subRecipeId);
		if(userRecipe != null){
			return userRecipe.getRecipeBoxId();
		}
		
		Recipe curatedRecipe = RecipeProvider.getInstance(this).getRecipeById(subRecipeId);
		if(curatedRecipe != null){
			return curatedRecipe.getRecipeId();
		}
		
		return null;
	}
	
	@Override
	public void checkForErrors() {
	}
	
	public String getSourceUrlLinkLabel(String sourceUrl, String sourceLabel) {
		if (StringUtils.isNullOrEmpty(sourceLabel)) {
			return sourceUrl;
		} else if (!sourceLabel.startsWith("http")) {
			return sourceLabel;
		}
		try {
			URL url = new URL(sourceLabel);
			String host = url.getHost();
			if (host != null) {
				if (host.contains("realsimple.com")) {
					host = getString(R.string.recipe_box_real_simple);
				} else if (host.contains("myrecipes.com")) {
					host = getString(R.string.recipe_box_my_recipes);
				} else if (host.contains("health.com")) {
					host = getString(R.string.recipe_box_health);
				} else if (host.contains("cookinglight.com")) {
					host = getString(R.string.recipe_box_cooking_light);
				} else if (host.contains("cyrazo.com")) {
					host = getString(R.string.recipe_box_cozi);
				}
				return host;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return sourceLabel;
	}

	@Override
	public String getAdvertisingProductArea(){
		return "recipe_box";
	}

	protected void updateErrorDialogDismissed() {
	}
	
	protected void recordAdvertisingKeywords() {
		// Keywords are cleared even when there is no recipe. Then the lowercased name and, if
		// present, the lowercased pack name are added.
		if(mAdvertisingThread!=null){
			mAdvertisingThread.clearKeywords();
			if(mRecipe!=null&&mRecipe.getName()!=null){
				List<String> keywords = new LinkedList<String>();
				keywords.add(mRecipe.getName().toLowerCase(Locale.US));//include just the recipe name
				String curatedPackName = mRecipe.getCuratedPack();
				if(!StringUtils.isNullOrEmpty(curatedPackName)){
					keywords.add(curatedPackName.toLowerCase(Locale.US));
				}
				mAdvertisingThread.addKeywords(keywords,false);
			}
		}		
	}
	
	//------------------------------------------------------------------------------------------------------
    // Gallery(CoziPhotoViewPager)
    //------------------------------------------------------------------------------------------------------	
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The pager writes its own state into outState. setupRecipeViews later reads
    	// SAVED_STATE_KEY__PHOTO_CURRENT_POSITION from the restored bundle.
    	if (mCoziPhotoViewPager != null) {
        	mCoziPhotoViewPager.onSaveInstanceState(outState);
    	}
    }

    /**
     * Opens the editor for this recipe id with the add-photo option enabled.
     */
    public void clickAddNewPhotoButton(View view) {
    	//open the recipe editor with the add photo option
		RecipeDetailsEdit.startRecipeDetailsEditActivity(this, mRecipeId, true);
    }
    
	/**
	 * Reinitialises the pager with the view URLs of the recipe photos. It shows the pager when at
	 * least one photo exists and the add-photo button otherwise, then moves to the requested
	 * position. An accessibility description is attached only when the recipe has a non-empty
	 * name.
	 */
	private void recreateCoziPhotoViewPager(int currentPhotoPosition) {
		mCoziPhotoViewPager = null;
		
		mCoziPhotoViewPager = (CoziPhotoViewPager) findViewById(R.id.cozi_photo_view_pager);
		
		mCoziPhotoViewPager.init(this,
				Recipe.getUrlsForViewUrlFromArray(mRecipe.getRecipePhotos()),
				true, true, false, false);
		mCoziPhotoViewPager.rebalanceLandscapeTabletPhotoPagerViews();
		
		
		Recipe.RecipePhoto[] photos = mRecipe.getRecipePhotos();
		mCoziPhotoViewPager.updateVisibilityOfPhotoPagerAndAddRecipePhotoButton((null != photos && photos.length>0));
		mCoziPhotoViewPager.changePhotoViewerToPosition(currentPhotoPosition);
		
		if (mRecipe != null) {
			String recipeTitle = mRecipe.getName();
			if (null != recipeTitle && recipeTitle.length() > 0) {	    	
				mCoziPhotoViewPager.setAccessibilityDelegate(new AccessibilityUtils(recipeTitle + getString(R.string.cdesc_photo), getString(R.string.cdesc_view_photos)));
			}
		}
	}
	
}
