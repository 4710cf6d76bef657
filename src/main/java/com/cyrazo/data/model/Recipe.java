/*
 * Holds one recipe as exchanged with the recipe service: Jackson maps each annotated getter and
 * setter pair to a JSON key, and most getters drop null values on output. The other methods work
 * on that same state. The ingredient list converts to and from newline-separated text, and the
 * photo array grows one entry at a time. Folder, keyword and curated-pack lists are read out of
 * the tag map, and the curated flag chooses which id getId reports. matchesFilter checks search
 * tokens against the name, ingredient names and keyword tags. copyMyself round-trips through the
 * JSON string, so a copy carries only what these annotations write and read.
 */
package com.cyrazo.data.model;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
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

/**
 * 
 * Represents a recipe document in the recipe web service.
 *
 */
public class Recipe extends Model
{
	/**
	 * Keys into the tags map; getFolders, getKeywords, getCuratedPacks and hasMatchingTag each
	 * look up the list stored under one of these keys.
	 */
	public static final String RECIPE_TAG_GROUP_HAS_FOLDER = "has-folder";
	public static final String RECIPE_TAG_GROUP_HAS_KEYWORD = "has-keyword";
	public static final String RECIPE_TAG_GROUP_IN_CURATED_PACK = "in-curated-pack";
	public static final String RECIPE_TAG_GROUP_HAS_MEALTIME = "has-mealtime";
	
	/**
	 * Only isAtMaxNumberOfPhotos reads this limit; addRecipePhoto and setRecipePhotos do not
	 * consult it, so callers check before adding.
	 */
	private static final int MAX_NUM_RECIPE_PHOTOS_PER_RECIPE = 6;
	/**
	 * Used both to join ingredient names and to split text back into ingredients, so the two
	 * conversions stay symmetric; split treats it as a regex, and "\n" has no special characters.
	 */
	private static final String NEWLINE_SEPARATOR = "\n";
	
	private String mRecipeBoxId;
	private String mRecipeId;
	private String mName;
	private String mDescription;
	
    /**
     * Public and annotated NON_EMPTY on the field, while the getter is NON_NULL; the constructor
     * makes it an empty list, so it is null only after setIngredients(null).
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<Ingredient> mIngredients;
    
	private String mInstructions;
	private String mNotes;
	private String mNutrition;
	private String mServingSize;
	private String mCookTimeText;
	/**
	 * Boxed so an unknown serving count stays null instead of turning into 0; mPrepTime below is
	 * boxed for the same reason.
	 */
	private Integer mServings;
	private String mSourceRaw;
	private String mSourceUrl;
	private String mSourceUrlText;
	private String mSourceLogoUrl;
	private RecipePhoto[] mRecipePhotos;
	private boolean mIsPublished;
	private Date mCreationDate;
	private Date mLastUpdated;
	private Map<String, List<String>> mTags;
	private Integer mPrepTime;
	/**
	 * The getter is NON_DEFAULT, so a version of 0 is left out of the JSON and reads back as 0.
	 */
	private int mVersion;
	/**
	 * Decides which stored id getId returns: recipeId when true, recipeBoxId when false.
	 */
	private boolean mIsCurated;
	
	private boolean mIsMenu;
	
    public Recipe()
    {
        super();
        
        // Starting with an empty list lets getIngredientsAsString and the filter code iterate a
        // fresh recipe without a null check.
        mIngredients = new LinkedList<Ingredient>();
    }
    
	// ======================================================================================

	@JsonProperty("recipeBoxId")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getRecipeBoxId() { return mRecipeBoxId; }
	
	@JsonProperty("recipeBoxId")
	public void setRecipeBoxId(String newRecipeBoxId) 
	{ mRecipeBoxId = newRecipeBoxId; }
	
	// ======================================================================================

	@JsonProperty("recipeId")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getRecipeId() { return mRecipeId; }
	
	@JsonProperty("recipeId")
	public void setRecipeId(String newRecipeId) 
	{ mRecipeId = newRecipeId; }
	
	// ======================================================================================

	@JsonProperty("name")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getName() { return mName; }
	
	@JsonProperty("name")
	public void setName(String newName) 
	{ mName = newName; }
	
	// ======================================================================================

	@JsonProperty("description")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getDescription() { return mDescription; }
	
	@JsonProperty("description")
	public void setDescription(String newDescription) 
	{ mDescription = newDescription; }
	
	// ======================================================================================

    @JsonProperty("ingredients")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<Ingredient> getIngredients()
    { return mIngredients; }

    @JsonProperty("ingredients")
    public void setIngredients(List<Ingredient> newIngredients)
    { mIngredients = newIngredients; }

    @JsonIgnore
    public String getIngredientsAsString()
    {
        // The list must be non-null here, since the loop dereferences it directly; an empty list
        // yields "".
        List<Ingredient> currentIngredients = getIngredients();
        StringBuffer returnValue = new StringBuffer();
        boolean isFirstNewline = true;
        
        for (Ingredient currentIngredient : currentIngredients)
        {
            // The separator goes before every name except the first, so there is no trailing
            // newline: names "flour" and "salt" give "flour\nsalt".
            if (!isFirstNewline)
            {
                returnValue.append(NEWLINE_SEPARATOR);
            }
            else
            {
                isFirstNewline = false;
            }
            
            String ingredientName = currentIngredient.getName();
            
            // A null ingredient name is appended by StringBuffer as the text "null".
            returnValue.append(ingredientName);
        }
        
        return returnValue.toString();
    }

	@JsonIgnore
	public void setIngredientsAsString(String newIngredientString)
	{
		String[] parsedValues;
		List<Ingredient> newIngredientList;
		
		// A new list replaces the old one entirely, so amounts, units, ids and other ingredient
		// fields are lost; only names come from the text.
		newIngredientList = new ArrayList<Ingredient>();
		// Newline separated
		if (!StringUtils.isNullOrEmptyOrWhitespace(newIngredientString))
		{
			// Each line becomes one ingredient: "flour\n\nsalt" gives three, the middle one with
			// an empty name. split drops trailing empty strings, so "flour\nsalt\n" gives two.
			parsedValues = newIngredientString.split(NEWLINE_SEPARATOR); 
			for (String currentValue : parsedValues)
			{
				Ingredient newIngredient = new Ingredient();
				newIngredient.setIngredientName(currentValue);
				newIngredientList.add(newIngredient);
			}
		}
		
		// Null, empty or whitespace-only input skips the split and stores an empty list, never
		// null.
		setIngredients(newIngredientList);
	}
	// ======================================================================================
	
	@JsonProperty("instructions")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getInstructions() { return mInstructions; }
	
	@JsonProperty("instructions")
	public void setInstructions(String newInstructions) 
	{ mInstructions = newInstructions; }
	
	// ======================================================================================
	
	@JsonProperty("notes")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getNotes() { return mNotes; }
	
	@JsonProperty("notes")
	public void setNotes(String newNotes) 
	{ mNotes = newNotes; }
	
	// ======================================================================================
	
	@JsonProperty("nutrition")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getNutrition() { return mNutrition; }
	
	@JsonProperty("nutrition")
	public void setNutrition(String newNutrition) 
	{ mNutrition = newNutrition; }
	
	// ======================================================================================

	@JsonProperty("prepTime")
	public Integer getPrepTime() { return mPrepTime; }
	
	@JsonProperty("prepTime")
	public void setPrepTime(Integer newPrepTime) 
	{ mPrepTime = newPrepTime; }
	   
    @JsonProperty("cookTimeText")
    public String getCookTimeText() { return mCookTimeText; }
    
    @JsonProperty("cookTimeText")
    public void setCookTimeText(String newCookTimeText)
    { mCookTimeText = newCookTimeText; }
    
	// ======================================================================================

	@JsonProperty("servingSize")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getServingSize() { return mServingSize; }
	
	@JsonProperty("servingSize")
	public void setServingSize(String newServingSize) 
	{ mServingSize = newServingSize; }
	
	// ======================================================================================
	
	@JsonProperty("servings")
	public Integer getServings() { return mServings; }
	
	@JsonProperty("servings")
	public void setServings(Integer newServings) 
	{ mServings = newServings; }
	
	// ======================================================================================

	@JsonIgnore
	public void addRecipePhoto(RecipePhoto newRecipePhoto)
	{
		// A null or empty array starts over at length 1; otherwise the contents are copied into an
		// array one slot longer. For example, 2 photos become 3, with the new photo last.
		if ((mRecipePhotos == null) || (mRecipePhotos.length == 0))
		{
			mRecipePhotos = new RecipePhoto[1];
		}
		else
		{
			mRecipePhotos = Arrays.copyOf(mRecipePhotos, mRecipePhotos.length + 1);
		}
		
		// After either branch the last slot is the empty one, so the new photo always lands at the
		// end.
		mRecipePhotos[mRecipePhotos.length - 1] = newRecipePhoto;
	}
	
	@JsonProperty("photos")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public RecipePhoto[] getRecipePhotos() { return mRecipePhotos; }
	
	@JsonProperty("photos")
	public void setRecipePhotos(RecipePhoto[] newRecipePhotos) 
	{ mRecipePhotos = newRecipePhotos; }
	
    @JsonIgnore
    public String getThumbnailPhotoForListView()
    {
        RecipePhoto[] recipePhotos = getRecipePhotos();
        String returnValue = null;

        // Only the first photo is consulted; null is returned when there are no photos, when the
        // first entry is null, or when its thumbnail URL is null.
        if ((recipePhotos != null) && (recipePhotos.length != 0))
        {
	        RecipePhoto firstPhoto = recipePhotos[0];

	        if (firstPhoto != null)
	        {
	            returnValue = firstPhoto.getThumbUrl();
	        }
        }
        
        return returnValue;   
    }
    
    @JsonIgnore
    public static String[] getUrlsForViewUrlFromArray(final RecipePhoto[] recipePhotos)
    {
    	String[] returnValue = null;
    	
    	// A null or empty input gives null rather than an empty array; otherwise the result has
    	// one entry per photo, in the same order.
    	if ((recipePhotos != null) && (recipePhotos.length != 0))
    	{
    		returnValue = new String[recipePhotos.length];
    		for (int currentIndex = 0; currentIndex < recipePhotos.length; currentIndex++)
    		{
    			// Every element must be non-null, because each one is dereferenced without a
    			// check.
    			String currentViewUrl = recipePhotos[currentIndex].getViewUrl();
    			
    			returnValue[currentIndex] = currentViewUrl;
    			
    			// Falls back to the original URL when no view URL is set, so an entry is null only
    			// when both URLs are null.
    			if (currentViewUrl == null)
    			{
    				returnValue[currentIndex] = recipePhotos[currentIndex].getOriginalUrl();
    			}
    		}
    	}
    	
    	return returnValue;
    }
	// ======================================================================================

	@JsonProperty("sourceRaw")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getSourceRaw() { return mSourceRaw; }
	
	@JsonProperty("sourceRaw")
	public void setSourceRaw(String newSourceRaw) 
	{ mSourceRaw = newSourceRaw; }
	
	// ======================================================================================

	@JsonProperty("sourceUrl")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getSourceUrl() { return mSourceUrl; }
	
	@JsonProperty("sourceUrl")
	public void setSourceUrl(String newSourceUrl) 
	{ mSourceUrl = newSourceUrl; }
	
	// ======================================================================================

	@JsonProperty("sourceUrlText")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getSourceUrlText() { return mSourceUrlText; }
	
	@JsonProperty("sourceUrlText")
	public void setSourceUrlText(String newSourceUrlText) 
	{ mSourceUrlText = newSourceUrlText; }
	
	// ======================================================================================

	@JsonProperty("sourceLogoUrl")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getSourceLogoUrl() { return mSourceLogoUrl; }
	
	@JsonProperty("sourceLogoUrl")
	public void setSourceLogoUrl(String newSourceLogoUrl) 
	{ mSourceLogoUrl = newSourceLogoUrl; }
	
	// ======================================================================================

	@JsonProperty("isPublished")
	public boolean getIsPublished() { return mIsPublished; }
	
	@JsonProperty("isPublished")
	public void setIsPublished(boolean newIsPublished)
	{ mIsPublished = newIsPublished; }
	
	// ======================================================================================
	
	@JsonProperty("tags")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public Map<String, List<String>> getTags() { return mTags; }
	
	@JsonProperty("tags")
	public void setTags(Map<String, List<String>> newTags) 
	{ mTags = newTags; }

	@JsonIgnore
	public List<String> getFolders()
	{
		// This and the two lookups below return null when there is no tag map or no list under the
		// key; otherwise they return the map's own list instance.
		List<String> returnValue = null;
		Map<String, List<String>> tags = getTags();
		
		if (tags != null)
		{
			returnValue = tags.get(RECIPE_TAG_GROUP_HAS_FOLDER);
		}
		
		return returnValue;
	}
	
	@JsonIgnore
	public List<String> getKeywords()
	{
		List<String> returnValue = null;
		Map<String, List<String>> tags = getTags();
		
		if (tags != null)
		{
			returnValue = tags.get(RECIPE_TAG_GROUP_HAS_KEYWORD);
		}
		
		return returnValue;		
	}
	
	@JsonIgnore
	public List<String> getCuratedPacks()
	{
		List<String> returnValue = null;
		Map<String, List<String>> tags = getTags();
		
		if (tags != null)
		{
			returnValue = tags.get(RECIPE_TAG_GROUP_IN_CURATED_PACK);
		}
		
		return returnValue;		
	}
	
	@JsonIgnore
	public String getCuratedPack()
	{
		String returnValue = null;
		List<String> curatedPacks = getCuratedPacks();
		
		// Takes the first curated pack only; a null or empty pack list gives null.
		if ((curatedPacks != null) && (!curatedPacks.isEmpty()))
		{
			returnValue = curatedPacks.get(0);
		}
		
		return returnValue;		
	}
    // ======================================================================================
    
    @JsonProperty("creationDate")
    @JsonSerialize(using=DateTimeSerializer.class)
	@JsonInclude(JsonInclude.Include.NON_NULL)
    public Date getCreationDate() { return mCreationDate; }

    @JsonProperty("creationDate")
    @JsonDeserialize(using=DateTimeDeserializer.class)
    public void setCreationDate(Date newCreationDate)
    { mCreationDate = newCreationDate; }
    
    // ======================================================================================

    @JsonProperty("lastUpdated")
    @JsonSerialize(using=DateTimeSerializer.class)
	@JsonInclude(JsonInclude.Include.NON_NULL)
    public Date getLastUpdated() { return mLastUpdated; }
    
    @JsonProperty("lastUpdated")
    @JsonDeserialize(using=DateTimeDeserializer.class)
    public void setLastUpdated(Date newLastUpdated)
    { mLastUpdated = newLastUpdated; }
    
	// ======================================================================================

	@JsonProperty("version")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public int getVersion() { return mVersion; }
	
	/**
	 * Jackson uses the same "version" key for input as for output.
	 */
	@JsonProperty("version")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public void setVersion(int newVersion)
	{ mVersion = newVersion; }
	
	// ======================================================================================

	@JsonProperty("curated")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public boolean isCurated() { return mIsCurated; }
	
	@JsonProperty("curated")
	public void setIsCurated(boolean newIsCurated)
	{ mIsCurated = newIsCurated; }

    // ======================================================================================

    @JsonProperty("menu")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isMenu() { return mIsMenu; }
    
    @JsonProperty("menu")
    public void setIsMenu(boolean newIsMenu)
    { mIsMenu = newIsMenu; }
    
	// ======================================================================================


	@Override
	public String getId()
	{
		String returnValue;
		
		// A curated recipe is identified by recipeId and any other recipe by recipeBoxId, so the
		// same object reports a different id if its curated flag changes.
		if (isCurated())
		{
			returnValue = getRecipeId();
		}
		else
		{
			returnValue = getRecipeBoxId();
		}
		
		return returnValue;
	}
	
	@JsonIgnore
	public void setRandomId()
	{
		// Overwrites recipeBoxId with the string form of UUID_GENERATOR.getUUID(); getId returns
		// it only while the recipe is not curated.
		setRecipeBoxId(UUID_GENERATOR.getUUID().toString());
	}
	
    // ======================================================================================

    public static class RecipeGroup
    {
        /**
         * Plain holder pairing a category with its recipes and a curated flag; every field starts
         * null or false, and nothing here fills them in.
         */
        private ClientConfiguration.MealsFeature.Curated.RecipeCategory mRecipeCategory = null;     
        private List<Recipe> mRecipeList = null;
        private boolean mIsCurated = false;
        
        public ClientConfiguration.MealsFeature.Curated.RecipeCategory getRecipeCategory() { return mRecipeCategory; }
        public void setRecipeCategory(ClientConfiguration.MealsFeature.Curated.RecipeCategory newRecipeCategory)
        { mRecipeCategory = newRecipeCategory; }

        public List<Recipe> getRecipeList() { return mRecipeList; }
        public void setRecipeList(List<Recipe> newRecipeList)
        { mRecipeList = newRecipeList; }

        public boolean isCurated() { return mIsCurated; }
        public void setIsCurated(boolean newIsCurated)
        { mIsCurated = newIsCurated; }
    }
    
    // ======================================================================================

    public static class RecipePhoto
	{
		/**
		 * getUrlsForViewUrlFromArray uses mOriginalUrl whenever mViewUrl is null, and
		 * getThumbnailPhotoForListView reads mThumbUrl of the first photo only.
		 */
		private String mOriginalUrl;
		private String mPhotoId;
		private String mText;
		private String mThumbUrl;
		private String mViewUrl;
		
		@JsonProperty("photoId")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public String getPhotoId() { return mPhotoId; }
		
		@JsonProperty("photoId")
		public void setPhotoId(String newPhotoId) 
		{ mPhotoId = newPhotoId; } 
		
		// ======================================================================================
		
	    @JsonProperty("text")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getText() { return mText; }
        
        @JsonProperty("text")
        public void setText(String newText) 
        { mText = newText; } 
        
        // ======================================================================================
		
	    @JsonProperty("originalUrl")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getOriginalUrl() { return mOriginalUrl; }
	    
	    @JsonProperty("originalUrl")
	    public void setOriginalUrl(String newOriginalUrl) 
	    { mOriginalUrl = newOriginalUrl;	} 

	    // ======================================================================================

	    @JsonProperty("thumbUrl")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getThumbUrl() { return mThumbUrl; }
	    
	    @JsonProperty("thumbUrl")
	    public void setThumbUrl(String newThumbUrl) 
	    { mThumbUrl = newThumbUrl;	} 
	    
	    // ======================================================================================

	    @JsonProperty("viewUrl")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getViewUrl() { return mViewUrl; }
	    
	    @JsonProperty("viewUrl")
	    public void setViewUrl(String newViewUrl) 
	    { mViewUrl = newViewUrl;	}

		// ======================================================================================
	}
	
    // ======================================================================================

	public static class Ingredient
	{
		private String mIngredientId;
		/**
		 * Serialized under the key "name" through getName and setIngredientName;
		 * getIngredientsAsString, setIngredientsAsString and getMatchingIngredient all use this
		 * field.
		 */
		private String mIngredientName;
		private String mSubRecipeId;
		private String mAmount;
		private String mUnit;
		private String mParsedName;
		private String mPreparation;
		
		@JsonProperty("ingredientId")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public String getIngredientId() { return mIngredientId; }
		
		@JsonProperty("ingredientId")
		public void setIngredientId(String newIngredientId) 
		{ mIngredientId = newIngredientId; } 
		
		// ======================================================================================
		
	    @JsonProperty("name")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getName() { return mIngredientName; }
        
        @JsonProperty("name")
        public void setIngredientName(String newIngredientName) 
        { mIngredientName = newIngredientName; } 
        
        // ======================================================================================
		
	    @JsonProperty("subRecipeId")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getSubRecipeId() { return mSubRecipeId; }
	    
	    @JsonProperty("subRecipeId")
	    public void setSubRecipeId(String newSubRecipeId) 
	    { mSubRecipeId = newSubRecipeId;	} 

	    // ======================================================================================

	    @JsonProperty("amount")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getAmount() { return mAmount; }
	    
	    @JsonProperty("amount")
	    public void setAmount(String newAmount) 
	    { mAmount = newAmount;	} 
	    
	    // ======================================================================================

	    @JsonProperty("unit")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getUnit() { return mUnit; }
	    
	    @JsonProperty("unit")
	    public void setUnit(String newUnit) 
	    { mUnit = newUnit;	}

	    // ======================================================================================
 
	    @JsonProperty("parsedName")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getParsedName() { return mParsedName; }
	    
	    @JsonProperty("parsedName")
	    public void setParsedName(String newParsedName) 
	    { mParsedName = newParsedName;	}
	    
	    // ======================================================================================
	    
	    @JsonProperty("preparation")
        @JsonInclude(JsonInclude.Include.NON_NULL)
	    public String getPreparation() { return mPreparation; }
	    
	    @JsonProperty("preparation")
	    public void setPreparation(String newPreparation) 
	    { mPreparation = newPreparation;	}
	    
		// ======================================================================================
	}
	
	// ======================================================================================

    public static class Tag
	{
		/**
		 * Has no Jackson annotations, unlike the other nested types; the recipe's own tags are
		 * kept in the mTags map, not in Tag objects.
		 */
		private String mTagName;
		private List<String> mValues;
		
		public String getTagName() { return mTagName; }
		public void setTagName(String newTagName) 
		{ mTagName = newTagName;	} 
		
		public List<String> getValues() { return mValues; }
		public void setValues(List<String> newValues) 
		{ mValues = newValues;	} 

		// ======================================================================================
	}
	
	// ======================================================================================
	
	private String getMatchingIngredient(final String lowerCaseSearchString)
	{
		// The token must already be lower-case, because only the ingredient name is lower-cased
		// here, with Locale.US.
		String returnValue = null;
		
		if ((mIngredients != null) && (!mIngredients.isEmpty()))
		{
			for (Ingredient currentIngredient : mIngredients)
			{
				// Returns the first match in list order, in its original case: the token "flo"
				// against "Flour" returns "Flour". Null or empty names are skipped.
				if ((!StringUtils.isNullOrEmpty(currentIngredient.mIngredientName)) && (currentIngredient.mIngredientName.toLowerCase(Locale.US).contains(lowerCaseSearchString)))
				{
					returnValue = currentIngredient.mIngredientName;
					break;
				}
			}
		}
		
		return returnValue;
	}
	
	private boolean hasMatchingTag(final String lowerCaseSearchString)
	{
		boolean returnValue = false;
		
		if (mTags != null)
		{
			// Only keyword tags are searched, not folders or curated packs. Each keyword must be
			// non-null, since it is lower-cased without a check.
			List<String> keywordTags = mTags.get(RECIPE_TAG_GROUP_HAS_KEYWORD);
			
			if (keywordTags != null)
			{
				for (String currentTag : keywordTags)
				{
					if (currentTag.toLowerCase(Locale.US).contains(lowerCaseSearchString))
					{
						returnValue = true;
						break;
					}
				}
			}
		}
		
		return returnValue;
	}
	
	public String matchesFilter(final String[] preprocessedFilterTokens)
	{
		// The result is "" when every token matches without needing an ingredient. It is the name
		// of the ingredient matched for the latest token that needed one, or null as soon as any
		// token matches nothing. An empty token array returns "".
		String returnValue = "";	// Null value means doesn't match
		
		for (int filterStringIndex = 0; filterStringIndex < preprocessedFilterTokens.length; filterStringIndex++)
		{
			// If the name does not contain the token...
			if ((mName == null) || (!mName.toLowerCase(Locale.US).contains(preprocessedFilterTokens[filterStringIndex])))
			{
				// Check for ingredient match...
				String matchingIngredient = getMatchingIngredient(preprocessedFilterTokens[filterStringIndex]);
								
				// The token "carrot" against the name "Tomato Soup" and the ingredient "Carrots"
				// sets the result to "Carrots". A later token found in the name or in a tag leaves
				// that value in place.
				if (matchingIngredient != null)
				{
					returnValue = matchingIngredient;
				}
				// Check for keyword match...
				else if (!hasMatchingTag(preprocessedFilterTokens[filterStringIndex]))
				{
					// No match...	
					returnValue = null;
					// Stops at the first token that fails, so null is final. For example, the
					// token "beef" with no match anywhere returns null even if earlier tokens
					// matched.
					break;
				}
			}
		}

		return returnValue;
	}
	
	// ======================================================================================
	
	public Recipe copyMyself()
	{
		// Serializes this recipe and parses the result into a new object, so nested lists, photos
		// and tags are new instances. Anything marked @JsonIgnore, and anything not mapped to a
		// JSON key, is not carried over.
		return Model.parseObject(getJSONString(), Recipe.class);
	}
	
	// ======================================================================================
	
	public static class RecipeComparator implements Comparator<Recipe>
	{
		@Override
		public int compare(Recipe arg0, Recipe arg1)
		{
			int returnValue;
			
			// Recipes that equals reports as equal compare as 0. Distinct recipes with the same
			// name, ignoring case, also compare as 0.
			if (arg0.equals(arg1))
			{
				returnValue = 0;
			}
			else
			{
				// Names are compared case-insensitively. A null name compares as an empty name.
				returnValue = (arg0.mName == null ? "" : arg0.mName).toLowerCase(Locale.US).compareTo(
						(arg1.mName == null ? "" : arg1.mName).toLowerCase(Locale.US));
			}
			
			return returnValue;
		}
	}
	
	// ======================================================================================
	
	public static boolean isAtMaxNumberOfPhotos(RecipePhoto[] recipePhotoArray)
	{
		// A null array counts as not full. With the limit of 6, an array of 5 photos returns false
		// and one of 6 or more returns true.
		return recipePhotoArray != null && recipePhotoArray.length >= MAX_NUM_RECIPE_PHOTOS_PER_RECIPE;
	}	
}
