/*
 * A Jackson-mapped recipe whose bean accessors tie JSON keys such as "id", "author" and "photo" to
 * private fields. Null strings are left out when writing, and so are a zero id and a false curated
 * flag. getId builds a key from the numeric id plus a suffix chosen by the curated flag.
 * matchesFilter tests each search token against the name, then falls back to hasMatchingTag, which
 * scans the tags of the attached Note.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Recipe extends Model {
	public static final String RECIPE_ID_SUFFIX = "recipe";
	public static final String COZI_PICK_RECIPE_ID_SUFFIX = "cozirecipe";
	
	public static class RecipeComparator implements Comparator<Recipe> {
		@Override
		public int compare(Recipe arg0, Recipe arg1) {
			// Recipes that are equal compare as 0; all others are ordered by name. Unequal recipes
			// with the same name also give 0, and the name of arg0 must be non-null when they are
			// unequal.
			return arg0.equals(arg1) ? 0 : arg0.mName.compareTo(arg1.mName);
		}		
	}
	
	private int mRecipeId;
    private String mAuthorId;
    private String mAuthorName;
    private Date mCreationDate;
    private boolean mDeleted;
    private String mDescription;
    private String mIngredients;
    private String mName;
    private String mPhotoUrl;
    private String mPreparation;
    private boolean mPrivateRecipe;
    private String mUrl;
    private boolean mIsCurated;
    
    /**
     * The map starts empty, and NON_EMPTY drops the "tagCounts" key from output while it stays
     * empty.
     */
    @JsonInclude(Include.NON_EMPTY)  
    @JsonProperty("tagCounts")
    public Map<String,Integer> mTagCounts = new HashMap<String, Integer>();  
    
    /**
     * hasMatchingTag reads tags only from this note; when it is null, no tag can match and only
     * the name counts.
     */
    public Note mNote;
    
    public Recipe() {
    	
    }
    
    /**
     * NON_DEFAULT leaves "id" out when it is 0.
     */
    @JsonInclude(Include.NON_DEFAULT)  
    @JsonProperty("id")
    public int getRecipeId() {
        return mRecipeId;
    }
    
    @JsonProperty("id")
    public void setRecipeId(int newRecipeId) {
        mRecipeId = newRecipeId;
    }
    
    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("author")
    public String getAuthorId() {
        return mAuthorId;
    }
    
    @JsonProperty("author")
    public void setAuthorId(String newAuthorId) {
    	mAuthorId = newAuthorId;
    }

    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("authorName")
    public String getAuthorName() {
        return mAuthorName;
    }
    
    @JsonProperty("authorName")
    public void setAuthorName(String newAuthorName) {
    	mAuthorName = newAuthorName;
    }
    
    /**
     * The date is written through DateTimeZSerializer, and its setter reads it back through
     * DateTimeZDeserializer.
     */
    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("creationDate")
    @JsonSerialize(using=DateTimeZSerializer.class)
    public Date getCreationDate() {
        return mCreationDate;
    }
    
    @JsonProperty("creationDate")
    @JsonDeserialize(using=DateTimeZDeserializer.class)
    public void setCreationDate(Date newCreationDate) {
    	mCreationDate = newCreationDate;
    }
    
    @JsonProperty("deleted")
    public boolean getDeleted() {
        return mDeleted;
    }
    
    @JsonProperty("deleted")
    public void setDeleted(boolean newDeleted) {
    	mDeleted = newDeleted;
    }

    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }
    
    @JsonProperty("description")
    public void setDescription(String newDescription) {
    	mDescription = newDescription;
    }

    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("ingredients")
    public String getIngredients() {
        return mIngredients;
    }
    
    @JsonProperty("ingredients")
    public void setIngredients(String newIngredients) {
    	mIngredients = newIngredients;
    }

    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("name") 
    public String getName() {
        return mName;
    }
    
    @JsonProperty("name")
    public void setName(String newName) {
    	mName = newName;
    }

    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("photo")
    public String getPhotoUrl() {
        return mPhotoUrl;
    }
    
    @JsonProperty("photo")
    public void setPhotoUrl(String newPhotoUrl) {
    	mPhotoUrl = newPhotoUrl;
    }

    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("preparation")
    public String getPreparation() {
        return mPreparation;
    }
    
    @JsonProperty("preparation")
    public void setPreparation(String newPreparation) {
    	mPreparation = newPreparation;
    }

    @JsonProperty("privateRecipe")
    public boolean getPrivateRecipe() {
        return mPrivateRecipe;
    }
    
    @JsonProperty("privateRecipe")
    public void setPrivateRecipe(boolean newPrivateRecipe) {
    	mPrivateRecipe = newPrivateRecipe;
    }

    @JsonInclude(Include.NON_NULL)  
    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }    
    
    @JsonProperty("url")
    public void setUrl(String newUrl) {
    	mUrl = newUrl;
    }

    /**
     * NON_DEFAULT leaves "curated" out when it is false. Its value also picks the suffix used by
     * getId.
     */
    @JsonInclude(Include.NON_DEFAULT)  
    @JsonProperty("curated")
    public boolean isCurated() {
        return mIsCurated;
    }
    
    @JsonProperty("curated")
    public void setIsCurated(boolean newIsCurated) {
    	mIsCurated = newIsCurated;
    }
    
    @Override
    public String getId() {
    	// With id 42, a curated recipe gives "42cozirecipe" and any other gives "42recipe". A
    	// curated recipe and a user recipe with the same number therefore get different keys.
    	return (isCurated() ? mRecipeId + COZI_PICK_RECIPE_ID_SUFFIX : mRecipeId + RECIPE_ID_SUFFIX);
    }

    /**
     * Only the tag side is lowercased with Locale.US, so the token must already be lowercase. The
     * test is a substring match that stops at the first hit, and it returns false when there is no
     * note or no tag array.
     */
    private boolean hasMatchingTag(String token) {
    	boolean retVal = false;
    	if (mNote != null && mNote.mTags != null) {
    		for (String tag : mNote.mTags) {
    			if (tag.toLowerCase(Locale.US).contains(token)) {
    				retVal = true;
    				break;
    			}
    		}
    	}
    	return retVal;
    }
    
    /**
     * Returns "" when every token matches and null as soon as one fails, so callers must test for
     * null rather than read the text. An empty token array returns "". Tokens must already be
     * lowercase. For example, {"bean","soup"} matches the name "Bean Soup", and "vegan" still
     * matches through a tag "Vegan" even when the name lacks it.
     */
    public String matchesFilter(String[] preprocessedFilterTokens) {
		String matchedText = "";
		for (int i=0; i<preprocessedFilterTokens.length; i++) {
			// every filter token must appear in the recipe name or in one of its tags
			if ((mName == null || !mName.toLowerCase(Locale.US).contains(preprocessedFilterTokens[i])) &&
					!hasMatchingTag(preprocessedFilterTokens[i])) {
				// null marks the failure, and break skips the remaining tokens.
				matchedText = null;
				break;
			}	
		}
		return matchedText;
	}
	
    /**
     * Note maps its own "id", "text" and "tags" keys. Its id is left out when 0, and tags are what
     * the filter searches.
     */
    public static class Note {
    	private int mRecipeId;
        private String mText;
        @JsonInclude(Include.NON_NULL)  
        @JsonProperty("tags")        
        public String[] mTags;
        
        @JsonInclude(Include.NON_DEFAULT)  
        @JsonProperty("id")
        public int getRecipeId() {
            return mRecipeId;
        }
        
        @JsonProperty("id")
        public void setRecipeId(int newRecipeId) {
            mRecipeId = newRecipeId;
        }

    	@JsonInclude(Include.NON_NULL)  
        @JsonProperty("text") 
        public String getText() {
            return mText;
        }
        
        @JsonProperty("text")
        public void setText(String newText) {
        	mText = newText;
        }
    }
}
