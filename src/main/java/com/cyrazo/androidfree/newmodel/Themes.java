/*
 * Jackson model for a theme list under the key "themes". Each Theme has an entitlement id, a
 * feature, a name and an assets object that wraps a ClientConfiguration.App. Null fields are
 * dropped from output.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Themes extends Model {	
	/**
	 * getId returns this constant, so every Themes instance reports the same identifier.
	 */
	public static final String FIXED_ID = "75cedaf8-dc85-11e3-bc2a-c8bcc8975e33";
	
	@JsonInclude(Include.NON_NULL)  
	@JsonProperty("themes") 
	public Theme[] mThemes;
	
	public static class Theme {
		@JsonInclude(Include.NON_NULL)  
		@JsonProperty("entitlementId") 
		public String mEntitlementId;
		
		@JsonInclude(Include.NON_NULL)  
		@JsonProperty("feature") 
		public String mFeature;
		
		@JsonInclude(Include.NON_NULL)  
		@JsonProperty("name") 
		public String mName;
		
		@JsonInclude(Include.NON_NULL)  
		@JsonProperty("assets") 
		public Assets mAssets;
		
		public static class Assets {
			@JsonInclude(Include.NON_NULL)  
			@JsonProperty("app") 
			public ClientConfiguration.App mApp;			
		}		
	}
	
	@Override
	public String getId() {
		return FIXED_ID;
	}
}
