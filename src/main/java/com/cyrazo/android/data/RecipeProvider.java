/*
 * Serves recipe data from the cache layer inherited from DataProvider and queues recipe changes
 * back through it. Reads merge user recipes with menus, and curated recipes with curated menus.
 * Writes go through updateModel with a CREATE, UPDATE or DELETE change type. Network work, such as
 * a forced recipe sync or a photo upload, goes to a background worker as a Data bundle whose
 * "Action" string selects the job. A URL import takes three calls in order: addRecipeFromUrl
 * queues the request, getRecipeScraperResponse reads the parsed recipe, and
 * removeRecipeScraperResponse clears it.
 */
package com.cyrazo.android.data;

import android.content.Context;

import androidx.work.Data;

import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.data.model.RecipeUrl;
import com.cyrazo.data.model.UploadedRecipePhoto;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeProvider extends DataProvider {
    private static RecipeProvider sInstance;
    public static int TEMP_RECIPE_ID = -1;

    private RecipeProvider(Context context) {
        super(context);
    }

    /**
     * Creates the shared provider on the first call; later calls return the same object and ignore
     * their context argument.
     */
    public static RecipeProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecipeProvider(context);
        }
        return sInstance;
    }

    /**
     * Replaces the shared instance, so later getInstance calls return this object; passing null
     * makes the next getInstance build a fresh one.
     */
    public static void setInstance(RecipeProvider instance) {
        sInstance = instance;
    }

    public void forceRecipeRefresh() {

        // The recipe type's last-update time is stamped with the current time before the sync is
        // queued, and the worker input carries skipEtag=true along with the recipe update action.
        setLastUpdate(ResourceState.CoziDataType.RECIPE, System.currentTimeMillis());

        final Data.Builder builder =
                new Data.Builder().putString(
                        "Action",
                        ResourceState.CoziDataType.RECIPE.updateAction
                );
        builder.putBoolean("skipEtag", true);

        CoziRestService.startServiceWorker(mContext, builder.build());
    }

    /**
     * Only user recipes and curated recipes are refreshed here; the menu and curated menu types
     * are not.
     */
    public void refresh() {
        refresh(ResourceState.CoziDataType.RECIPE);
        refresh(ResourceState.CoziDataType.CURATED_RECIPE);
    }

    /**
     * This creates a Map of String to List<Recipe> where the key is a category and the List<Recipe>
     * is a list of the recipes with that category.
     *
     * @return The map.
     */
    public Map<String, List<Recipe>> getRecipeMap() {

        // Menus are appended to the recipe list itself, and if there are no recipes the menu list
        // is used as is, so coreRecipes is null only when both reads return null.
        List<Recipe> recipes = super.getModelsWithoutDeletes(ResourceState.CoziDataType.RECIPE, ResourceState.CoziDataType.RECIPE, Recipe.class, false);
        List<Recipe> menus = super.getModelsWithoutDeletes(ResourceState.CoziDataType.MENU, ResourceState.CoziDataType.MENU, Recipe.class, true);

        List<Recipe> coreRecipes;

        if (recipes == null) {
            coreRecipes = menus;
        } else {
            coreRecipes = recipes;
            if (menus != null) {
                recipes.addAll(menus);
            }
        }

        // Curated recipes and curated menus are merged the same way as user recipes and menus
        // above.
        List<Recipe> curatedRecipes = super.getModelsWithoutDeletes(ResourceState.CoziDataType.CURATED_RECIPE, ResourceState.CoziDataType.CURATED_RECIPE, Recipe.class, true);
        List<Recipe> curatedMenus = super.getModelsWithoutDeletes(ResourceState.CoziDataType.CURATED_MENU, ResourceState.CoziDataType.CURATED_MENU, Recipe.class, true);

        List<Recipe> allCuratedRecipes;

        if (curatedRecipes == null) {
            allCuratedRecipes = curatedMenus;
        } else {
            allCuratedRecipes = curatedRecipes;
            if (curatedMenus != null) {
                allCuratedRecipes.addAll(curatedMenus);
            }
        }



        // I'm breaking the array up into a map based on the categories here.
        Map<String, List<Recipe>> recipeMap = new HashMap<>();
        List<Recipe> mapRecipeList;
        List<String> categories;
        List<String> tags = null;

        if (coreRecipes != null) {

            // A recipe with several folders goes into the list for each one, so it can appear more
            // than once across the map; for example, recipe A with folders [Dinner, Quick] yields
            // Dinner:[A] and Quick:[A], and a recipe with no folder list goes under the
            // folder-less key.
            for (Recipe recipe : coreRecipes) {
                // Get recipe categories
                categories = recipe.getFolders();

                if (categories != null) {
                    for (String category : categories) {
                        mapRecipeList = recipeMap.get(category);
                        if (mapRecipeList == null) {
                            mapRecipeList = new ArrayList<>();
                        }

                        mapRecipeList.add(recipe);
                        recipeMap.put(category, mapRecipeList);
                    }
                } else {
                    // Recipes without folders go under an empty category
                    String nullCategory = "";
                    mapRecipeList = recipeMap.get(nullCategory);
                    if (mapRecipeList == null) {
                        mapRecipeList = new ArrayList<>();
                    }

                    mapRecipeList.add(recipe);
                    recipeMap.put(nullCategory, mapRecipeList);
                }
            }
        }


        if(allCuratedRecipes != null) {
            // A curated recipe is filed only under tags that have a non-null entry in the client
            // configuration's curated tag map, and none is filed when that map is null or empty;
            // for example, packs [t1, t2] with a map holding only t1 put the recipe in t1 alone.
            // Tags share keys with user folders, so a tag equal to a folder name merges into that
            // folder's list.
            Map<String, String> curatedRecipeTagsMap = ClientConfigurationProvider.getInstance(mContext).getCuratedRecipeTagsAsMap();
            if(curatedRecipeTagsMap != null && !curatedRecipeTagsMap.isEmpty()) {
                for (Recipe recipe : allCuratedRecipes) {
                    tags = recipe.getCuratedPacks();
                    if (tags != null) {
                        for (String tag : tags) {
                            if(curatedRecipeTagsMap.get(tag) != null) {
                                mapRecipeList = recipeMap.get(tag);
                                if (mapRecipeList == null) {
                                    mapRecipeList = new ArrayList<>();
                                }
                                mapRecipeList.add(recipe);
                                recipeMap.put(tag, mapRecipeList);
                            }
                        }
                    }
                }
            }
        }

        // An empty map is returned as null, so callers must treat null as "no recipes" rather than
        // expect an empty map.
        if (recipeMap.isEmpty()) {
            recipeMap = null;
        }

        return recipeMap;
    }

    /** Gets a recipe with the specified unique ID.
     *
     * @param recipeId The client-assigned ID of the recipe to retrieve.
     * @return The recipe, or {@code null} if none was found using the specified ID.
     */
    public Recipe getRecipeById(String recipeId) {

        // User recipes are searched first and curated recipes only as a fallback; menus are not
        // searched by this client-assigned ID.
        Recipe recipeResult = super.getModel(ResourceState.CoziDataType.RECIPE, Recipe.class, recipeId, true);

        if (recipeResult == null) {
            // Call to get a curated recipe
            recipeResult = super.getModel(ResourceState.CoziDataType.CURATED_RECIPE, Recipe.class, recipeId, true);
        }

        return recipeResult;
    }

    /** Gets the user-owned recipe (if found) with the specified secondary unique ID.
     *
     * @param recipeId The server-assigned ID of the recipe or menu to retrieve.
     * @return The recipe, or {@code null} if none was found using the specified ID.
     */
    public Recipe userRecipeOrMenuWithRecipeId(String recipeId) {

        // A null or empty ID returns null without a cache lookup; otherwise recipes are searched
        // before menus by server-assigned ID, so a recipe wins if both match.
        if (recipeId != null && !recipeId.isEmpty()) {
            Recipe recipeResult = super.getModelBySecondaryId(ResourceState.CoziDataType.RECIPE, Recipe.class, recipeId, false);

            if (recipeResult == null) {
                // Call to get a menu
                recipeResult = super.getModelBySecondaryId(ResourceState.CoziDataType.MENU, Recipe.class, recipeId, false);
            }

            return recipeResult;
        }
        else {
            return null;
        }
    }

    public Recipe createRecipe(Recipe recipe) {
        // An ID that is null, empty or only whitespace gets a random one before the CREATE is
        // queued, and the same instance is returned carrying that ID.
        if (StringUtils.isNullOrEmptyOrWhitespace(recipe.getId())) {
            recipe.setRandomId();
        }
        super.updateModel(ResourceState.CoziDataType.RECIPE, recipe, true, ResourceState.ChangeType.CREATE);
        // Refreshing right after the create reloads both the user and the curated recipe types.
        refresh();
        return recipe;
    }


    public void updateRecipe(Recipe recipe) {
        // Only a null or empty ID is replaced here, so a whitespace-only ID is kept, unlike
        // createRecipe; no refresh follows the update.
        if (StringUtils.isNullOrEmpty(recipe.getId())) {
            recipe.setRandomId();
        }
        super.updateModel(ResourceState.CoziDataType.RECIPE, recipe, true, ResourceState.ChangeType.UPDATE);
    }

    public void deleteRecipe(Recipe recipe) {
        super.updateModel(ResourceState.CoziDataType.RECIPE, recipe, true, ResourceState.ChangeType.DELETE);
    }

    public void addRecipeFromUrl(String recipeUrl) {
        RecipeUrl urlRequest = new RecipeUrl();
        urlRequest.setUrl(recipeUrl);
        // The save flag travels with the URL, and the parsed result is later read back under the
        // same RECIPE_URL type.
        urlRequest.setSave(true);

        super.updateModel(ResourceState.CoziDataType.RECIPE_URL, urlRequest, true, ResourceState.ChangeType.CREATE);
    }

    /**
     * This gets the recipe parsed from a recipe URL.
     * @return The recipe parsed from the URL.
     */
    public Recipe getRecipeScraperResponse() {
        // Parses whatever model is cached under the RECIPE_URL type as a Recipe, the type
        // addRecipeFromUrl writes its request to.
        return super.getModel(ResourceState.CoziDataType.RECIPE_URL, Recipe.class);
    }

    public void removeRecipeScraperResponse() {
        // Clears everything cached under RECIPE_URL, so the next import does not see the previous
        // parsed recipe.
        super.clear(ResourceState.CoziDataType.RECIPE_URL);
    }

    public void uploadPhoto(String boxId, String photoFilePath, Boolean isMenu) {

        // The worker input holds the action name, the local photo file path, the recipe box ID and
        // whether the photo belongs to a menu.
        final Data.Builder builder =
                new Data.Builder().putString(
                        "Action",
                        "com.cyrazo.android.actions.UPLOAD_RECIPE_PHOTO"
                ).putString(
                        "photoFilePath",
                        photoFilePath
                ).putString(
                        "KEY__RECIPE_PHOTO__RECIPE_BOX_ID",
                        boxId
                ).putBoolean(
                    "KEY__RECIPE_PHOTO__IS_MENU",
                        isMenu
                );

        CoziRestService.startServiceWorker(mContext, builder.build());

    }

    public UploadedRecipePhoto getPhoto(String resourceId) {
        // A parsed photo comes back only when the cached resource for this ID reports SUCCESS; a
        // missing resource or any other status gives null.
        ResourceState state = TransactionCache.getInstance(mContext).getResource(resourceId);

        if (state != null && ResourceState.ErrorStatus.SUCCESS.equals(state.getErrorStatus())) {
            return Model.parseObject(state.getJson(), UploadedRecipePhoto.class);
        }

        return null;
    }

    public void clearUploadedPhotos() {
        // Drops every cached resource of the uploaded-photo type.
        super.clear(ResourceState.CoziDataType.UPLOADED_RECIPE_PHOTO);
    }


}
