/*
 * Holds one recipe as a Jackson-mapped model: each private field is exposed under a JSON property
 * name through an annotated getter/setter pair, while @JsonIgnore helpers derive views such as
 * ingredient text, a thumbnail URL, folders, keywords and curated packs from those fields without
 * adding anything to the JSON. Identity depends on the curated flag: getId reads recipeId for
 * curated recipes and recipeBoxId otherwise, and setRandomId fills only the latter. The tags map
 * groups string lists under the RECIPE_TAG_GROUP_ keys, and both the tag helpers and the search
 * filter read from it. Nested classes model photos, ingredients, category-grouped lists and
 * name/value tags, and a comparator orders recipes by name.
 */
package com.cyrazo.android.data.newmodel;

import android.content.Context;

import com.cyrazo.android.R;
import com.cyrazo.android.data.newmodel.ClientConfiguration.MealsFeature.Curated.RecipeCategory;
import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// deal with recipes
public class Recipe extends Model {

    /**
     * Read only by isAtMaxNumberOfPhotos; addRecipePhoto appends without consulting it.
     */
    private static final int MAX_NUM_RECIPE_PHOTOS_PER_RECIPE = 6;

    /**
     * Used both to join ingredient names and to split text back into ingredients, so a name that
     * itself contains a newline comes back as two ingredients after a round trip.
     */
    private static final String NEWLINE_SEPARATOR = "\n";

    /**
     * Keys into mTags, each mapping to a list of string values; has-keyword feeds getKeywords and
     * the search filter, has-folder feeds getFolders, and in-curated-pack feeds getCuratedPacks
     * and getCuratedPack.
     */
    public static final String RECIPE_TAG_GROUP_HAS_KEYWORD = "has-keyword";
    public static final String RECIPE_TAG_GROUP_HAS_FOLDER = "has-folder";
    public static final String RECIPE_TAG_GROUP_HAS_MEALTIME = "has-mealtime";
    public static final String RECIPE_TAG_GROUP_IN_CURATED_PACK = "in-curated-pack";

    // two possible ids: a curated recipe uses recipeId, any other uses recipeBoxId
    private String mRecipeBoxId; 
    
    private String mRecipeId;

    private String mName;

    private String mDescription;

    /**
     * Starts as an empty list so a fresh recipe gives an empty string from getIngredientsAsString;
     * NON_EMPTY leaves it out of the JSON while empty.
     */
    @JsonInclude(Include.NON_EMPTY)
    public List<Ingredient> mIngredients = new LinkedList<Ingredient>();

    private String mInstructions;

    private String mNotes;

    private String mNutrition;

    /**
     * Boxed, like mServings, so an absent value stays null rather than reading as zero.
     */
    private Integer mPrepTime;

    private String mCookTimeText;

    private String mServingSize;

    private Integer mServings;

    /**
     * Grown one slot at a time by addRecipePhoto, or replaced whole by setRecipePhotos.
     */
    private RecipePhoto[] mRecipePhotos;

    private String mSourceRaw;

    private String mSourceUrl;

    private String mSourceUrlText;

    private String mSourceLogoUrl;

    private boolean mIsPublished;

    /**
     * Tag groups keyed by the RECIPE_TAG_GROUP_ constants; null until set, and every tag helper
     * checks for that.
     */
    private Map<String, List<String>> mTags;

    private Date mCreationDate;

    private Date mLastUpdated;

    /**
     * NON_DEFAULT on the accessors keeps a version of 0 out of the JSON.
     */
    private int mVersion;

    /**
     * Decides which of the two ids getId returns.
     */
    private boolean mIsCurated;
    
    /**
     * When true, getNameWithMenu appends the menu suffix to the name.
     */
    private boolean mIsMenu;

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("recipeBoxId")
    public String getRecipeBoxId() {
        return mRecipeBoxId;
    }

    @JsonProperty("recipeBoxId")
    public void setRecipeBoxId(String recipeBoxId) {
        mRecipeBoxId = recipeBoxId;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("recipeId")
    public String getRecipeId() {
        return mRecipeId;
    }

    @JsonProperty("recipeId")
    public void setRecipeId(String recipeId) {
        mRecipeId = recipeId;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("name")
    public void setName(String name) {
        mName = name;
    }
    
    @JsonIgnore
    public String getNameWithMenu(Context context) {
    	
    	// Joins name, one space and the localized suffix resource; a recipe that is not a menu
    	// gets its plain name.
    	if (isMenu()) {
    		return getName() + " " + context.getString(R.string.label_menu_suffix);
    	} 
    	
		return getName();
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        mDescription = description;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("ingredients")
    public List<Ingredient> getIngredients() {
        return mIngredients;
    }

    @JsonProperty("ingredients")
    public void setIngredients(List<Ingredient> ingredients) {
        mIngredients = ingredients;
    }

    /**
     * Joins ingredient names with the newline separator and no trailing one, e.g. ["eggs", "milk"]
     * gives "eggs\nmilk" and an empty list gives "".
     */
    @JsonIgnore
    public String getIngredientsAsString() {
        List<Ingredient> ingredients = getIngredients();
        StringBuffer ingredientsSB = new StringBuffer();
        // Puts the separator before every name except the first, so none leads or trails.
        boolean isFirstStep = true;
        for (Ingredient ingredient : ingredients) {

            if (!isFirstStep) {
                ingredientsSB.append(NEWLINE_SEPARATOR);
            } else {
                isFirstStep = false;
            }
            ingredientsSB.append(ingredient.getName());
        }

        return ingredientsSB.toString();
    }

    /**
     * Inverse of getIngredientsAsString: each line becomes an Ingredient with only its name set,
     * and the list replaces the old one whole, so amounts, units and ids of earlier ingredients
     * are dropped.
     */
    @JsonIgnore
    public void setIngredientsAsString(String ingredients) {
        List<Ingredient> ingredientList = new ArrayList<Ingredient>();

        // Check for null, empty or whitespace
        if (!StringUtils.isNullOrEmptyOrWhitespace(ingredients)) {

            // String.split discards trailing empty strings, so "eggs\nmilk\n" gives two
            // ingredients, while a blank line in the middle, as in "eggs\n\nmilk", gives an
            // ingredient with an empty name.
            String[] elements = ingredients.split(NEWLINE_SEPARATOR);
            for (String element : elements) {
                Ingredient ingredient = new Ingredient();
                ingredient.setIngredientName(element);
                ingredientList.add(ingredient);
            }
        }

        setIngredients(ingredientList);
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("instructions")
    public String getInstructions() {
        return mInstructions;
    }

    @JsonProperty("instructions")
    public void setInstructions(String instructions) {
        mInstructions = instructions;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("notes")
    public String getNotes() {
        return mNotes;
    }

    @JsonProperty("notes")
    public void setNotes(String notes) {
        mNotes = notes;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("nutrition")
    public String getNutrition() {
        return mNutrition;
    }

    @JsonProperty("nutrition")
    public void setNutrition(String nutrition) {
        mNutrition = nutrition;
    }

    @JsonProperty("prepTime")
    public Integer getPrepTime() {
        return mPrepTime;
    }

    @JsonProperty("prepTime")
    public void setPrepTime(Integer prepTime) {
        mPrepTime = prepTime;
    }

    @JsonProperty("cookTimeText")
    public String getCookTimeText() {
        return mCookTimeText;
    }

    @JsonProperty("cookTimeText")
    public void setCookTimeText(String cookTimeText) {
        mCookTimeText = cookTimeText;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("servingSize")
    public String getServingSize() {
        return mServingSize;
    }

    @JsonProperty("servingSize")
    public void setServingSize(String servingSize) {
        mServingSize = servingSize;
    }

    @JsonProperty("servings")
    public Integer getServings() {
        return mServings;
    }

    @JsonProperty("servings")
    public void setServings(Integer servings) {
        mServings = servings;
    }

    @JsonIgnore
    public void addRecipePhoto(RecipePhoto recipePhoto) {

        // A null or empty array becomes a new one-slot array; otherwise the array is copied one
        // element longer, so each add costs a full copy.
        if (mRecipePhotos == null || mRecipePhotos.length == 0) {
            mRecipePhotos = new RecipePhoto[1];
        } else {
            // Arrays.copyOf pads the new last slot with null, which the next line fills.
            mRecipePhotos = Arrays.copyOf(mRecipePhotos, mRecipePhotos.length + 1);
        }
        mRecipePhotos[mRecipePhotos.length - 1] = recipePhoto;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("photos")
    public RecipePhoto[] getRecipePhotos() {
        return mRecipePhotos;
    }

    @JsonProperty("photos")
    public void setRecipePhotos(RecipePhoto[] recipePhotos) {
        mRecipePhotos = recipePhotos;
    }

    @JsonIgnore
    public String getThumbnailPhotoForListView() {

        String thumbUrl = null;

        RecipePhoto[] recipePhotos = getRecipePhotos();
        if (recipePhotos != null && recipePhotos.length != 0) {

            RecipePhoto recipePhoto = recipePhotos[0];
            if (recipePhoto != null) {
                thumbUrl = recipePhoto.getThumbUrl();
            }
        }

        return thumbUrl;
    }

    /**
     * Builds one URL per photo in the same order, preferring the view URL and falling back to the
     * original URL; an entry is still null when a photo has neither.
     */
    @JsonIgnore
    public static String[] getUrlsForViewUrlFromArray(RecipePhoto[] recipePhotos) {

        String[] urls = null;

        // Null or empty input returns null, not an empty array.
        if (recipePhotos == null || recipePhotos.length == 0) {
            // do nothing
        } else {

            int size = recipePhotos.length;
            urls = new String[size];

            for (int i = 0; i < size; i++) {

                urls[i] = recipePhotos[i].getViewUrl();
                if (urls[i] == null) {
                    urls[i] = recipePhotos[i].getOriginalUrl();
                }
            }
        }

        return urls;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("sourceRaw")
    public String getSourceRaw() {
        return mSourceRaw;
    }

    @JsonProperty("sourceRaw")
    public void setSourceRaw(String sourceRaw) {
        mSourceRaw = sourceRaw;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("sourceUrl")
    public String getSourceUrl() {
        return mSourceUrl;
    }

    @JsonProperty("sourceUrl")
    public void setSourceUrl(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("sourceUrlText")
    public String getSourceUrlText() {
        return mSourceUrlText;
    }

    @JsonProperty("sourceUrlText")
    public void setSourceUrlText(String sourceUrlText) {
        mSourceUrlText = sourceUrlText;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("sourceLogoUrl")
    public String getSourceLogoUrl() {
        return mSourceLogoUrl;
    }

    @JsonProperty("sourceLogoUrl")
    public void setSourceLogoUrl(String sourceLogoUrl) {
        mSourceLogoUrl = sourceLogoUrl;
    }

    @JsonProperty("isPublished")
    public boolean getIsPublished() {
        return mIsPublished;
    }

    @JsonProperty("isPublished")
    public void setIsPublished(boolean isPublished) {
        mIsPublished = isPublished;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("tags")
    public Map<String, List<String>> getTags() {
        return mTags;
    }

    @JsonProperty("tags")
    public void setTags(Map<String, List<String>> tags) {
        mTags = tags;
    }

    @JsonIgnore
    public List<String> getFolders() {

        List<String> folders = null;

        Map<String, List<String>> tags = getTags();
        if (tags != null) {

            folders = tags.get(RECIPE_TAG_GROUP_HAS_FOLDER);
        }

        return folders;
    }

    @JsonIgnore
    public List<String> getKeywords() {

        List<String> keywords = null;

        Map<String, List<String>> tags = getTags();
        if (tags != null) {

            keywords = tags.get(RECIPE_TAG_GROUP_HAS_KEYWORD);
        }

        return keywords;
    }

    @JsonIgnore
    public List<String> getCuratedPacks() {

        List<String> curatedPacks = null;

        Map<String, List<String>> tags = getTags();
        if (tags != null) {

            curatedPacks = tags.get(RECIPE_TAG_GROUP_IN_CURATED_PACK);
        }

        return curatedPacks;
    }

    @JsonIgnore
    public String getCuratedPack() {

        String curatedPack = null;

        List<String> curatedPacks = getCuratedPacks();
        if (curatedPacks != null && !curatedPacks.isEmpty()) {

            // pick the first curated pack
            curatedPack = curatedPacks.get(0);
        }

        return curatedPack;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("creationDate")
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date getCreationDate() {
        return mCreationDate;
    }

    @JsonProperty("creationDate")
    @JsonDeserialize(using = DateTimeDeserializer.class)
    public void setCreationDate(Date creationDate) {
        mCreationDate = creationDate;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("lastUpdated")
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date getLastUpdated() {
        return mLastUpdated;
    }

    @JsonProperty("lastUpdated")
    @JsonDeserialize(using = DateTimeDeserializer.class)
    public void setLastUpdated(Date lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    @JsonInclude(Include.NON_DEFAULT)
    @JsonProperty("version")
    public int getVersion() {
        return mVersion;
    }

    @JsonInclude(Include.NON_DEFAULT)
    @JsonProperty("version")
    public void setVersion(int version) {
        mVersion = version;
    }

    /**
     * NON_DEFAULT keeps a false flag out of the JSON, and the same holds for menu below.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @JsonProperty("curated")
    public boolean isCurated() {
        return mIsCurated;
    }

    @JsonProperty("curated")
    public void setIsCurated(boolean isCurated) {
        mIsCurated = isCurated;
    }
    
    @JsonInclude(Include.NON_DEFAULT)
    @JsonProperty("menu")
    public boolean isMenu() {
        return mIsMenu;
    }
    
    @JsonProperty("menu")
    public void setIsMenu(boolean isMenu) {
        mIsMenu = isMenu;
    }

    @Override
    public String getId() {
        // A curated recipe returns recipeId, any other returns recipeBoxId; either can be null if
        // never set.
        String recipeId = null;
        if (isCurated()) {
            recipeId = getRecipeId();
        } else {
            recipeId = getRecipeBoxId();
        }

        return recipeId;
    }

    @JsonIgnore
    public void setRandomId() {
        setRecipeBoxId(UUID_GENERATOR.getUUID().toString());
    }

    private String getMatchingIngredient(String string) {
        // Returns the first ingredient name containing the term, or null; unlike the name and
        // keyword checks it does not lowercase the name, so the match is case-sensitive.
        String ingretientName = null;
        if (mIngredients != null && !mIngredients.isEmpty()) {
            for (Ingredient ingredient : mIngredients) {
                if (!StringUtils.isNullOrEmpty(ingredient.mIngredientName)
                        && ingredient.mIngredientName.contains(string)) {
                    ingretientName = ingredient.mIngredientName;
                    break;
                }
            }
        }
        return ingretientName;
    }

    private boolean hasMatchingTag(String tag) {
        // Checks only the keyword group; folders and curated packs are not searched.
        boolean hasMatchingTag = false;

        // Match Keywords
        if (mTags != null) {
            List<String> keywords = mTags.get(RECIPE_TAG_GROUP_HAS_KEYWORD);
            if (keywords != null) {
                for (String keyword : keywords) {
                    // Each keyword is lowercased with Locale.US but the term is not, so a term
                    // holding capitals never matches here.
                    if (keyword.toLowerCase(Locale.US).contains(tag)) {
                        hasMatchingTag = true;
                        break;
                    }
                }
            }
        }
        return hasMatchingTag;
    }

    /**
     * Used for matching search term with this recipe
     *
     * @param strings
     *            - An array of search terms
     *
     * @return String - The last ingredient that matched, an empty string if
     *         all terms matched otherwise, null if a term did not match
     */
    public String matchesFilter(String[] strings) {
        // Each term is tried against the name, then ingredients, then keywords, and the first that
        // hits moves on to the next term. Example: name "Tomato Soup", ingredient "fresh basil",
        // terms ["soup", "basil"]: "soup" matches the lowercased name, "basil" matches the
        // ingredient, result "fresh basil". An empty array returns "".
        String matchingIngredient = "";

        for (int i = 0; i < strings.length; i++) {
            // Match name
            if (mName != null && mName.toLowerCase(Locale.US).contains(strings[i])) {
                continue;
            }

            // Match Ingredients
            String ingretientName = getMatchingIngredient(strings[i]);
            if (ingretientName != null) {
                // A later ingredient match overwrites an earlier one, so the result comes from the
                // last term settled by an ingredient.
                matchingIngredient = ingretientName;
                continue;
            }

            // Match Tags
            if (hasMatchingTag(strings[i])) {
                continue;
            }

            // If we get this far, no match: break from loop
            matchingIngredient = null;
            break;
        }

        return matchingIngredient;
    }

    public Recipe copyMyself() {
        // Copies by writing this recipe to JSON and parsing it into a new Recipe, so the copy
        // holds exactly the properties the Jackson annotations write.
        String jsonString = getJSONString();

        return parseObject(jsonString, Recipe.class);
    }

    // === Class ===

    /**
     * Comparator class used for sorting recipe object alphabetically
     */
    public static class RecipeComparator implements Comparator<Recipe> {

        @Override
        public int compare(Recipe lhs, Recipe rhs) {
            // Equal recipes give 0; otherwise names are compared lowercased with Locale.US and a
            // null name counts as "", so "apple" sorts before "Banana" and unnamed recipes sort
            // first. Two different recipes with the same name also give 0.
            int compareValue = 0;
            if (lhs.equals(rhs)) {
                compareValue = 0;
            } else {
                compareValue = (lhs.mName == null ? "" : lhs.mName).toLowerCase(Locale.US).compareTo(
                        (rhs.mName == null ? "" : rhs.mName).toLowerCase(Locale.US));
            }
            return compareValue;
        }

    }

    /**
     * One photo with original, thumbnail and view URLs; the outer class picks thumbUrl for list
     * thumbnails and viewUrl, else originalUrl, for viewing.
     */
    public static class RecipePhoto {

        private String mPhotoId;

        private String mText;

        private String mOriginalUrl;

        private String mThumbUrl;

        private String mViewUrl;

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("photoId")
        public String getPhotoId() {
            return mPhotoId;
        }

        @JsonProperty("photoId")
        public void setPhotoId(String photoId) {
            mPhotoId = photoId;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("text")
        public String getText() {
            return mText;
        }

        @JsonProperty("text")
        public void setText(String text) {
            mText = text;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("originalUrl")
        public String getOriginalUrl() {
            return mOriginalUrl;
        }

        @JsonProperty("originalUrl")
        public void setOriginalUrl(String originalUrl) {
            mOriginalUrl = originalUrl;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("thumbUrl")
        public String getThumbUrl() {
            return mThumbUrl;
        }

        @JsonProperty("thumbUrl")
        public void setThumbUrl(String thumbUrl) {
            mThumbUrl = thumbUrl;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("viewUrl")
        public String getViewUrl() {
            return mViewUrl;
        }

        @JsonProperty("viewUrl")
        public void setViewUrl(String viewUrl) {
            mViewUrl = viewUrl;
        }
    }

    /**
     * setIngredientsAsString fills only the name; the outer class reads mIngredientName directly
     * when searching.
     */
    public static class Ingredient {

        private String mIngredientId;

        private String mIngredientName;

        private String mSubRecipeId;

        private String mAmount;

        private String mUnit;

        private String mParsedName;

        private String mPreparation;

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("ingredientId")
        public String getIngredientId() {
            return mIngredientId;
        }

        @JsonProperty("ingredientId")
        public void setIngredientId(String ingredientId) {
            mIngredientId = ingredientId;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("name")
        public String getName() {
            return mIngredientName;
        }

        @JsonProperty("name")
        public void setIngredientName(String ingredientName) {
            mIngredientName = ingredientName;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("subRecipeId")
        public String getSubRecipeId() {
            return mSubRecipeId;
        }

        @JsonProperty("subRecipeId")
        public void setSubRecipeId(String subRecipeId) {
            mSubRecipeId = subRecipeId;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("amount")
        public String getAmount() {
            return mAmount;
        }

        @JsonProperty("amount")
        public void setAmount(String amount) {
            mAmount = amount;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("unit")
        public String getUnit() {
            return mUnit;
        }

        @JsonProperty("unit")
        public void setUnit(String unit) {
            mUnit = unit;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("parsedName")
        public String getParsedName() {
            return mParsedName;
        }

        @JsonProperty("parsedName")
        public void setParsedName(String parsedName) {
            mParsedName = parsedName;
        }

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("preparation")
        public String getPreparation() {
            return mPreparation;
        }

        @JsonProperty("preparation")
        public void setPreparation(String preparation) {
            mPreparation = preparation;
        }
    }

    // a list of recipes kept together with the recipe category they belong to
    public static class RecipeGroup {

        /**
         * All three stay null or false until set; nothing here derives one from another.
         */
        private RecipeCategory mRecipeCategory = null;
        private List<Recipe> mRecipeList = null;
        private boolean mIsCurated = false;

        public RecipeCategory getRecipeCategory() {
            return mRecipeCategory;
        }

        public void setRecipeCategory(RecipeCategory mRecipeCategory) {
            this.mRecipeCategory = mRecipeCategory;
        }

        public List<Recipe> getRecipeList() {
            return mRecipeList;
        }

        public void setRecipeList(List<Recipe> mRecipeList) {
            this.mRecipeList = mRecipeList;
        }

        public boolean isCurated() {
            return mIsCurated;
        }

        public void setIsCurated(boolean mIsCurated) {
            this.mIsCurated = mIsCurated;
        }

    }

    /**
     * Same shape as one entry of the tags map: a group name and its list of values.
     */
    public static class Tag {

        private String mTagName;

        private List<String> mValues;

        public String getTagName() {
            return mTagName;
        }

        public void setTagName(String tagName) {
            mTagName = tagName;
        }

        public List<String> getValues() {
            return mValues;
        }

        public void setValues(List<String> values) {
            mValues = values;
        }
    }

    public static boolean isAtMaxNumberOfPhotos(RecipePhoto[] recipePhotos) {

        // A null array counts as not full; with the cap of 6, five photos give false and six or
        // more give true.
        boolean isAtMaxNumberOfPhotos = recipePhotos != null && recipePhotos.length >= MAX_NUM_RECIPE_PHOTOS_PER_RECIPE;
        return isAtMaxNumberOfPhotos;
    }

}
