package com.ralnoro.ia.android.sdk;

import java.util.Map;

/**
 * Representation of an ad request.
 * <p>This class creates a well formed URL used in a {@link MRAIDWebView}; see {@link MRAIDWebView#load(String)}.
 * <p>The components of the URL are a domain, a customer ID, and a set of request specific tags.
 */
public class AdRequest {
	
	/**
	 * Construct an ad request.
	 * <p>An ad request is converted into a URL based on the parameters
	 * passed to the constructor.
	 *
	 * @param domain The domain where ads are served.
	 * @param customerId the customer id
	 * @param tags A set of names and values that will be used as part
	 * of targeting for this request.
	 */
	public AdRequest(String domain, String customerId, Map<String, String> tags) {
		StringBuilder sb = new StringBuilder();
		
		// Make sure we don't get two schemes or a missing one.
		if(domain.startsWith("http://") ||
		   domain.startsWith("https://")) {
			sb.append(domain);
		}
		else {
			sb.append("https://").append(domain); 
		}

		baseURL = sb.toString();

		// Build up the tag list
		sb.append("/").append(customerId).append("/").append("hserver");

		if(tags != null) {
			for(Map.Entry<String, String> t : tags.entrySet()) {
				
				sb.append("/").append(t.getKey());
				
				// A null tag value adds only the key, with no "=".
				if(t.getValue() != null) {
					sb.append("=").append(t.getValue());
				}
			}
		}
		
		url = sb.toString();
	}
	
	@Override
	public String toString() {
		return url;
	}
	
	String baseURL() { return baseURL; }
	
	private String baseURL;
	private String url;
}
