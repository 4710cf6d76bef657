package com.cyrazo.androidfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.RecipeProvider;
import com.cyrazo.androidfree.lib.ImageDownloader;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Recipe;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one recipe, looked up by the id passed in EXTRA_RECIPE_ID. When the recipe is not cached
 * yet, input is blocked until dataUpdated rebuilds the screen.
 */
public class RecipeDetails extends CoziBaseActivity
{
	private static final String EXTRA_RECIPE_ID = "EXTRA_RECIPE_ID";

	/**
	 * Stays null when the intent has no extras, and the lookup in setupData is then made with
	 * null.
	 */
	private String mRecipeId = null;
	private Recipe mRecipe = null;

	private ImageDownloader mImageDownloader = null;

	private LayoutInflater mLayoutInflater = null;

	// if this is on then the screen stays on as long as the user is in this screen.
	private boolean mScreenOn = false;

	/**
	 * The id comes from the launching intent, not from saved state, so a recreated activity reads
	 * the same extra again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mLayoutInflater = getLayoutInflater();

		Bundle icicle = getIntent().getExtras();
		if(icicle != null)
		{
			mRecipeId = icicle.getString(EXTRA_RECIPE_ID);
		}

		setupData();
		setupViews();
	}

	private void setupData()
	{
		mImageDownloader = new ImageDownloader(this, "rcp");

		RecipeProvider recipeProvider = RecipeProvider.getInstance(this);
		mRecipe = recipeProvider.getRecipeById(mRecipeId);
	}

	/**
	 * Ids of zero or less mean "nothing to hide", which lets callers pass -1 for a missing
	 * separator or header.
	 */
	private void hideView(int idToGet)
	{
		if(idToGet > 0)
		{
			View view = findViewById(idToGet);
			if(view != null)
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	private static final String BULLET = "\u2022 ";

	/**
	 * This repeats until no "\n\n" is left, because one replace pass turns "\n\n\n" into "\n\n".
	 * For example "a\n\n\nb" becomes "a\n\nb" and then "a\nb". Null or empty text is returned
	 * unchanged.
	 */
	private String cleanDoubleLineBreaks(String text)
	{
		if(!StringUtils.isNullOrEmpty(text))
		{
			while (text.indexOf("\n\n") >= 0)
			{
				text = text.replace("\n\n", "\n");
			}
		}
		return text;
	}

	/**
	 * Each line gets its own inflated row and is parsed as HTML, so markup is kept inside a line
	 * but cannot span lines. Rows are appended after any that are already there.
	 */
	private void addRecipeTextToLayout(LinearLayout layout, String text)
	{
		String[] lines = text.split("\n");

		for(String line : lines)
		{
			View recipeLine = mLayoutInflater.inflate(R.layout.recipe_detail_text_line, null);
			TextView textView = (TextView)recipeLine.findViewById(R.id.text);
			textView.setText(Html.fromHtml(line));
			layout.addView(recipeLine, layout.getChildCount());
		}
	}

	/**
	* This method will try to add the text to the given view. It will take care of hiding the
	* given objects if the text is empty.<br>
	* This is made complicated by the need to support {@link android.widget.TextView}
	* as well as {@link android.widget.LinearLayout}
	*
	* @param viewToFill the view that our text will be added to
	* @param textBarToHide locates the separator that will be hidden (if text is empty)
	* @param headerToHide the header will be hidden if text is empty
	* @param text the text that we will be trying to add.  If this text is empty then the fields will be hidden
	* @param textAdded this is true IF another add was called and returned true
	* @return true if text was added, false otherwise
	*/
	private boolean addTextToView(final int viewToFill, final int textBarToHide, final int headerToHide, final String text, final boolean textAdded)
	{
		// Runs before the empty check, so text made only of line breaks still counts as non-empty.
		String finalText = cleanDoubleLineBreaks(text);

		boolean success = false;
		View view = findViewById(viewToFill);
		// The view with id viewToFill must exist, because a missing view would throw here on
		// either branch.
		if (StringUtils.isNullOrEmpty(finalText))
		{
			// hide this as well
			view.setVisibility(View.GONE);

			// if no text then hide the "bar" that separates it from the one above
			hideView(textBarToHide);
			// same for the header
			hideView(headerToHide);

			success = false;
		}

		else
		{
			// if we are the first text showing
			if(!textAdded)
			{
				// then hide this bar
				hideView(textBarToHide);
			}

			// Anything that is not a TextView is cast to LinearLayout, so viewToFill must name one
			// of those two kinds.
			if (view instanceof TextView)
			{
				TextView textView = (TextView)view;
				textView.setText(finalText);
			}

			else
			{
				addRecipeTextToLayout((LinearLayout) view, finalText);
			}

			success = true;
		}

		return success;
	}

	/**
	 * A bullet is added only when the first character is alphanumeric. Empty segments and lines
	 * that start with a symbol are left as they are.
	 */
	private void addSegment(String segment, StringBuilder sb)
	{
		if(segment.length() > 0 && StringUtils.isAlphaNumeric(segment.charAt(0)))
		{
			sb.append(BULLET);
		}
		sb.append(segment);
	}

	/**
	 * Lines are rejoined with "\n" but no trailing one is added. For example "a\n-b" becomes "•
	 * a\n-b".
	 */
	private String addBullets(String text)
	{
		if(!StringUtils.isNullOrEmpty(text))
		{
			String[] tokens = text.split("\n");

			StringBuilder sb = new StringBuilder();
			for(int ii = 0; ii < tokens.length-1; ii++)
			{
				addSegment(tokens[ii], sb);
				sb.append("\n");
			}
			addSegment(tokens[tokens.length-1], sb);

			text = sb.toString();
		}

		return text;
	}

	private void setupViews()
	{
		// Called again from dataUpdated, so it rebuilds the whole layout each time data arrives.
		setContentView(R.layout.recipe_view, R.layout.recipe_view_content);
		setupActionBar(R.drawable.navbar_meals, ActionBarManager.ActionBarType.UP);
		setupWindowShade();

		if (mRecipe != null)
		{
			setWindowShade(false);

			View scrollView = findViewById(R.id.scroll_view);
			scrollView.setVisibility(View.VISIBLE);

			// A layout with tablet_photo must still contain photo, because photo is hidden here
			// without a null check.
			ImageView photo = (ImageView)findViewById(R.id.tablet_photo);
			if(photo != null) {
				findViewById(R.id.photo).setVisibility(View.GONE);
			}
			else {
				photo = (ImageView)findViewById(R.id.photo);
			}

			if (StringUtils.isNullOrEmpty(mRecipe.getPhotoUrl()))
			{
				photo.setVisibility(View.GONE);
			}
			else
			{
				mImageDownloader.download(mRecipe.getPhotoUrl(), photo, null, true);
			}


			// The name uses no separator or header, so it never counts as the first section.
			addTextToView(R.id.name, -1, -1, mRecipe.getName(), false);
			setActionBarTitle(mRecipe.getName(), false);

			boolean textAdded = false;
			// textAdded becomes true once any section has shown. Each later section passes it on
			// so that only the first visible section hides its separator.
			if(addTextToView(R.id.description, -1, R.id.description_header, mRecipe.getDescription(), textAdded) || textAdded)
			{
				textAdded = true;
			}
			if(addTextToView(R.id.ingredients, R.id.ingredients_separator, R.id.ingredients_header, mRecipe.getIngredients(), textAdded) || textAdded)
			{
				textAdded = true;
			}
			if(addTextToView(R.id.preparation, R.id.preparation_separator, R.id.preparation_header, mRecipe.getPreparation(), textAdded) || textAdded)
			{
				textAdded = true;
			}

			if(mRecipe.mNote != null)
			{
				if(addTextToView(R.id.notes, R.id.notes_separator, R.id.notes_header, mRecipe.mNote.getText(), textAdded) || textAdded)
				{
					textAdded = true;
				}
				// The tags are joined with line breaks and then given bullets, so each tag shows
				// on its own line.
				if(addTextToView(R.id.tags, R.id.tags_separator, R.id.tags_header, addBullets(StringUtils.joinWithSeparator(mRecipe.mNote.mTags, "\n")), textAdded) || textAdded)
				{
				}
			}
			else
			{
				// With no note, both sections are hidden by passing null text.
				addTextToView(R.id.notes, R.id.notes_separator, R.id.notes_header, null, false);
				addTextToView(R.id.tags, R.id.tags_separator, R.id.tags_header, null, false);
			}
		}

		// else - if we had a failure
		else
		{
			// turn off user input and wait for an update to come in
			turnOffUserInput();
		}
	}

	private void turnOffUserInput()
	{
		setWindowShade(true);
		setReloading(true);
		View view = findViewById(R.id.scroll_view);
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Data arrives after a reload, so the recipe is looked up again and the views are rebuilt.
	 */
	@Override
	public void dataUpdated()
	{
		setupData();
		setupViews();
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes()
	{
		return new ResourceState.CoziDataType[]{ ResourceState.CoziDataType.RECIPE, ResourceState.CoziDataType.CURATED_RECIPE };
	}

	@Override
	public void checkForErrors() {}

	@Override
	protected void updateErrorDialogDismissed() {}

	@Override
	protected int[] getButtonsToCobrand()
	{
		return null;
	}

	/**
	 * When the feature is off, the user is sent to the upsell instead of the details screen, and
	 * no tracking event is sent.
	 */
	public static void startRecipeDetailsActivity(Activity context, String recipeId, String startedFrom)
	{
		ClientConfigurationProvider configuration = ClientConfigurationProvider.getInstance(context);
		if(configuration.canAccessFeature(ClientConfiguration.Feature.MobileRecipeBox)) {
			Intent detailsIntent = new Intent(context, RecipeDetails.class);
			detailsIntent.putExtra(EXTRA_RECIPE_ID, recipeId);
			AnalyticsUtils.trackEventWithCreationContext(context, "Meals Recipe Details", startedFrom, null);
			context.startActivity(detailsIntent);
		}
		else {
			ActivityUtils.startRecipeBoxDualUpsell(context, startedFrom);
		}
	}

	/**
	 * The first item is the upper-cased recipe name, followed by one item per ingredient line.
	 * The recipe must be non-null; a recipe without ingredients adds only its name.
	 */
	public void bottomAddToShoppingList(View view)
	{
		AnalyticsUtils.trackEvent(this, "Meals Add To Shopping");
		List<String> segments = new LinkedList<String>();
		segments.add(mRecipe.getName().toUpperCase(Locale.US));
		if (mRecipe.getIngredients() != null)
		{
			for (String item : mRecipe.getIngredients().split("\n"))
			{
				segments.add(item);
			}
		}
		String[] items = new String[segments.size()];
		String[] results = segments.toArray(items);
		Intent selectIntent = new Intent(this, SelectShoppingList.class);
		selectIntent.putExtra(SelectList.EXTRA_ITEMS_TO_ADD, results);
		startActivity(selectIntent);
	}

	/**
	 * Toggles the window flag, and only turning it on is tracked. The menu is invalidated so its
	 * icon and title follow mScreenOn.
	 */
	public void bottomKeepScreenOn(View view)
	{
		if(mScreenOn) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mScreenOn = false;
		}
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mScreenOn = true;
			AnalyticsUtils.trackEvent(this, "Meals Keep Screen On");
		}

		// update the top buttons
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.recipe_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Every item is hidden while the drawer is open.
		boolean drawerOpen = isDrawerOpen();
		for(int ii = 0; ii < menu.size(); ii++)
		{
			MenuItem item = menu.getItem(ii);
			item.setVisible(!drawerOpen);
		}

		// The recipe menu must contain action_keep_screen_on, because item is used without a null
		// check.
		MenuItem item = menu.findItem(R.id.action_keep_screen_on);
		if(mScreenOn) {
			item.setTitle(R.string.button_stop_keep_screen_on);
			item.setIcon(R.drawable.action_screen_on_toggled);
		}
		else {
			item.setTitle(R.string.button_keep_screen_on);
			item.setIcon(R.drawable.action_screen_on);
		}
		item.getIcon().setColorFilter(ClientConfigurationProvider.getInstance(this).getTitleBarTextColor(), PorterDuff.Mode.SRC_ATOP);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		// While the shade is up, the recipe actions are passed to the parent instead, so they
		// cannot run without a recipe.
		if (mWindowShadeEnabled)
		{
			handled = super.onOptionsItemSelected(item);
		}
		else
		{
			switch (item.getItemId())
			{
				case R.id.action_add_to_shopping:
					bottomAddToShoppingList(null);
					break;

				case R.id.action_keep_screen_on:
					bottomKeepScreenOn(null);
					break;

				default:
					handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	public void onBackPressed()
	{
		buttonTitleBarDone(null);
	}

	public void buttonDone(View view)
	{
		buttonTitleBarDone(null);
	}

	/**
	 * The screen-on flag is cleared before finishing, so leaving the screen never keeps the flag
	 * set.
	 */
	public void buttonTitleBarDone(View view)
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}
}
