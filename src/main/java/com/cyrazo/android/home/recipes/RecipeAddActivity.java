/*
 * Lets the user add a recipe, either by sending a web address to the recipe scraper or by typing a
 * name directly. A web address from a plain-text share or from the launch extra is filled in,
 * locked and scraped at once, and the spinner and window shade show while the scrape runs. The
 * scraper's answer comes back through dataUpdated for the RECIPE_URL data type. That answer either
 * opens a recipe already in the box, pre-fills the name for the user to confirm, or shows an
 * error. Save then creates the recipe, reusing the scraped Recipe when there is one, and opens the
 * details editor; field text and the processing flag survive recreation through the saved-state
 * Bundle.
 */
package com.cyrazo.android.home.recipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.android.data.RecipeProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.StringUtils;

public class RecipeAddActivity extends CoziBaseActivity {
    private static final String EXTRA_RECIPE_URL = "EXTRA_RECIPE_URL";
    private static final String EXTRA_ANALYTICS_CONTEXT = "ANALYTICS_CONTEXT";

    /**
     * Saved-state keys, written in onSaveInstanceState and read back in setupViews.
     */
    private static final String BUNDLE_KEY__URL = "BUNDLE_KEY__URL";
    private static final String BUNDLE_KEY__RECIPE_NAME = "BUNDLE_KEY__RECIPE_NAME";
    private static final String BUNDLE_KEY__PROCESSING = "BUNDLE_KEY__PROCESSING";

    /**
     * The last scraped recipe, or null until dataUpdated stores one; onSave uses it to choose
     * between scraping again and creating the recipe.
     */
    private Recipe mRecipe = null;
    /**
     * True from scrapeUrl until dataUpdated runs; while it is set, save shows a please-wait dialog
     * instead of acting.
     */
    private boolean mScraperProcessing = false;

    EditText mUrlEditText = null;
    EditText mNameEditText = null;

    /**
     * A null url or analytics context is left out of the Intent, so onCreate then finds no
     * EXTRA_RECIPE_URL and opens with empty fields.
     */
    public static void startRecipeAddActivity(Activity activity, String url, String analyticsContext) {
        Intent intent = new Intent(activity, RecipeAddActivity.class);

        if (url != null) {
            intent.putExtra(EXTRA_RECIPE_URL, url);
        }

        if (analyticsContext != null) {
            intent.putExtra(EXTRA_ANALYTICS_CONTEXT, analyticsContext);
        }

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews(savedInstanceState);

        // On recreation the restored fields are enough; returning here keeps the launch Intent's
        // address from being scraped a second time.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A share takes precedence over the launch extra, and only text/plain shares are read; the
        // whole EXTRA_TEXT is used as the address, so shared text with words around a link is
        // passed on unchanged.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                handleIntentUrl(url);
            }
        } else if (intent.hasExtra(EXTRA_RECIPE_URL)) {
            String url = intent.getStringExtra(EXTRA_RECIPE_URL);
            handleIntentUrl(url);
        }
    }

    void handleIntentUrl(String url) {
        // A null or blank address is ignored and both fields stay editable; otherwise the address
        // field is locked while its scrape runs.
        if (!StringUtils.isNullOrEmptyOrWhitespace(url)) {
            mUrlEditText.setText(url);
            mUrlEditText.setEnabled(false);
            scrapeUrl(url);
        }
    }

    private void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_up, R.layout.recipe_add_content);

        setupActionBar(ActionBarManager.ActionBarType.UP);
        setActionBarTitle(getString(R.string.header_new_recipe), false);
        setupWindowShade();

        TextView helpLink = findViewById(R.id.share_help_link);
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoziWebView.showWebView(RecipeAddActivity.this, "https://www.app.example/help/add-recipes-from-other-sites/", getString(R.string.header_new_recipe));
            }
        });

        mUrlEditText = findViewById(R.id.url_edit_text);
        mNameEditText = findViewById(R.id.name_edit_text);

        // The text is restored before the watchers below are attached, so the restored values do
        // not run updateFieldState until the next edit.
        if (savedInstanceState != null) {
            mUrlEditText.setText(savedInstanceState.getString(BUNDLE_KEY__URL));
            mNameEditText.setText(savedInstanceState.getString(BUNDLE_KEY__RECIPE_NAME));
            setProcessing(savedInstanceState.getBoolean(BUNDLE_KEY__PROCESSING));
        }

        mUrlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFieldState();
            }
        });

        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFieldState();
            }
        });
    }

    /**
     * Keeps the two fields mutually exclusive, giving the name priority. Typing "Soup" into the
     * name disables the address field; clearing it enables the address again. The lengths are not
     * trimmed, so a single space counts as content.
     */
    private void updateFieldState() {
        if (mNameEditText.getText().length() > 0) {
            mUrlEditText.setEnabled(false);
            mNameEditText.setEnabled(true);
        } else if (mUrlEditText.getText().length() > 0) {
            mNameEditText.setEnabled(false);
            mUrlEditText.setEnabled(true);
        } else {
            mUrlEditText.setEnabled(true);
            mNameEditText.setEnabled(true);
        }
    }

    private void scrapeUrl(String url) {
        setProcessing(true);
        // The result does not come back from this call; dataUpdated reads it from the provider
        // when the RECIPE_URL update arrives.
        RecipeProvider.getInstance(this).addRecipeFromUrl(url);
    }

    private void setProcessing(boolean processing) {
        mScraperProcessing = processing;
        setWindowShade(processing);

        findViewById(R.id.spinner).setVisibility(processing ? View.VISIBLE : View.GONE);

        // Rebuilds the options menu so that it reflects the new processing state.
        invalidateOptionsMenu();
    }

    private void onSave() {
        if (mScraperProcessing) {
            CoziAlertDialog dialog = new CoziAlertDialog(this);
            dialog.setTitle(getString(R.string.header_please_wait));
            dialog.setMessage(getString(R.string.message_still_downloading_recipe));
            dialog.show();
        } else {
            TextView errorTextView = findViewById(R.id.error_text_view);
            errorTextView.setVisibility(View.GONE);

            String url = mUrlEditText.getText().toString().trim();
            String name = mNameEditText.getText().toString().trim();

            // An address with no scraped recipe yet, or with the name cleared, is scraped (again).
            // A scraped recipe with a kept name falls through to create. A name with no address
            // creates a new Recipe. Both fields empty shows the error dialog.
            if (url.length() > 0 &&
                    (mRecipe == null || name.length() == 0)) {
                // Scrape the recipe url
                scrapeUrl(url);
            } else if (name.length() > 0) {
                // Reusing the scraped recipe keeps whatever else the scraper filled in; only the
                // name is replaced by the user's trimmed text.
                Recipe recipe = mRecipe != null ? mRecipe : new Recipe();
                recipe.setName(name);
                Recipe createdRecipe = RecipeProvider.getInstance(this).createRecipe(recipe);
                RecipeDetailsEditActivity.startRecipeDetailsEditActivity(this, createdRecipe.getId(), false);

                // Closing here means Back from the details editor does not return to this form.
                finish();
            } else {
                // Show error message
                CoziAlertDialog dialog = new CoziAlertDialog(this);
                dialog.setTitle(getString(R.string.header_error));
                dialog.setMessage(getString(R.string.message_need_url_or_recipe_name));
                dialog.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the window shade is on, Save and Cancel are not handled here but passed to the
        // base class.
        if (mWindowShadeEnabled) {
            return super.onOptionsItemSelected(item);
        }

        switch(item.getItemId()) {
            case R.id.action_save:
                onSave();
                return true;
            case R.id.action_cancel:
                closeKeyboard();
                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        super.onBackPressed();
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Subscribes only to RECIPE_URL, the one type dataUpdated acts on.
        return new ResourceState.CoziDataType[] { ResourceState.CoziDataType.RECIPE_URL };
    }

    @Override
    public void dataUpdated(ResourceState.CoziDataType dataType, Intent intent) {
        super.dataUpdated(dataType, intent);

        if (ResourceState.CoziDataType.RECIPE_URL == dataType) {
            setProcessing(false);
            // The response is read and then removed from the provider, so a later update cannot
            // pick up this result again.
            Recipe recipe = RecipeProvider.getInstance(this).getRecipeScraperResponse();
            RecipeProvider.getInstance(this).removeRecipeScraperResponse();

            // A recipe with a recipe box id is already saved, so its details open instead of this
            // form.
            if (recipe != null && recipe.getRecipeBoxId() != null) {
                // Recipe already in the recipe box - show its details
                RecipeDetailsActivity.startRecipeDetailsActivity(this, recipe.getRecipeBoxId());
                finish();
            } else if (recipe != null) {
                // Scraped recipe - pre-populate the name to confirm
                mRecipe = recipe;
                // Setting the name fires the name watcher, which locks the address field whenever
                // the scraped name is non-empty.
                mNameEditText.setText(recipe.getName());
                findViewById(R.id.spinner).setVisibility(View.GONE);
                // A blank scraped name is treated as a failed scrape; a non-blank one shows a
                // parse notice and focuses the name so the user can check it before saving.
                if (StringUtils.isNullOrEmptyOrWhitespace(mRecipe.getName())) {
                    TextView errorTextView = findViewById(R.id.error_text_view);
                    errorTextView.setText(R.string.recipe_scraper_error);
                    errorTextView.setVisibility(View.VISIBLE);
                } else {
                    TextView errorTextView = findViewById(R.id.error_text_view);
                    errorTextView.setText(R.string.recipe_scraper_parse_error);
                    errorTextView.setVisibility(View.VISIBLE);
                    mNameEditText.requestFocus();
                }
            } else {
                findViewById(R.id.spinner).setVisibility(View.GONE);
                TextView errorTextView = findViewById(R.id.error_text_view);
                errorTextView.setText(R.string.recipe_scraper_error);
                errorTextView.setVisibility(View.VISIBLE);
            }

            // The address field may still be locked from handleIntentUrl. With a name filled in it
            // stays locked; with no name and the address present, it is enabled again so the user
            // can edit and retry.
            updateFieldState();

            mScraperProcessing = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mUrlEditText != null &&
            mUrlEditText.getText() != null) {
            outState.putString(BUNDLE_KEY__URL, mUrlEditText.getText().toString());
        }

        if (mNameEditText != null &&
            mNameEditText.getText() != null) {
            outState.putString(BUNDLE_KEY__RECIPE_NAME, mNameEditText.getText().toString());
        }

        // The processing flag is saved so that setupViews shows the spinner and shade again after
        // recreation.
        outState.putBoolean(BUNDLE_KEY__PROCESSING, mScraperProcessing);
    }

    @Override
    public void checkForErrors() {

    }

    @Override
    protected void updateErrorDialogDismissed() {

    }

}
