/*
 * Carries a recipe URL and a save flag, serialized as "url" and "save" with null values omitted.
 * getId returns the same constant for every instance.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * POJO for Recipe Url
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecipeUrl extends Model
{
	private String mUrl;
	private boolean mSave;
	
	@Override
	public String getId()
	{
		// The id is fixed and never read from the URL, so all instances share it.
		return "RecipeUrlUniqueId";		
	}

	// ======================================================================================

	@JsonProperty("url")
	public String getUrl() { return mUrl; }

	@JsonProperty("url")
	public void setUrl(String url) 
	{ mUrl = url; }

	// ======================================================================================

	@JsonProperty("save")
	public boolean getName() { return mSave; }

	@JsonProperty("save")
	public void setSave(boolean save) 
	{ mSave = save; }

}
