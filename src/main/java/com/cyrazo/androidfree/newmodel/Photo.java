/*
 * Holds a photo's id, url, thumbnail url and width for JSON mapping. Here the id is written to
 * JSON, unlike the base class's ignored getId, and each null string is omitted.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

public class Photo extends Model {

  //Instance data
  private String mId = null;
  private String mUrl = null;
  private String mThumbUrl = null;
  /**
   * Starts at -1. NON_NULL on getWidth has no effect on a primitive int, so the width is always
   * written, -1 included.
   */
  private int mWidth = -1;

  public Photo() {

  }

  @Override
  @JsonIgnore(false)
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getId() {
    return mId;
  }

  public void setId(String newId) {
    mId = newId;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getUrl() {
    return mUrl;
  }

  public void setUrl(String newUrl) {
    mUrl = newUrl;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getThumbUrl() {
    return mThumbUrl;
  }

  public void setThumbUrl(String newThumbUrl) {
    mThumbUrl = newThumbUrl;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public int getWidth() {
    return mWidth;
  }

  public void setWidth(int newWidth) {
    mWidth = newWidth;
  }

}
