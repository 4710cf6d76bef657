/*
 * Base for a list holding typed items plus a list id, title and version, serialized as listId,
 * title, version and items. An mIsEmpty flag is kept beside the item list and updated by each
 * mutator here, so isEmpty reports the flag rather than inspecting the list. Subclasses supply
 * childKey and the text-based addItem. The ListInfo constructor copies identity fields from a
 * summary.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base model object for a list and its items
 */
public abstract class ListModel<S extends ListItem> extends Model {

   protected static final String TODO_CHILD_KEY = "children";
   protected static final String SHOPPING_CHILD_KEY = "items";
   private String mListId;
   private String mTitle;
   private int mVersion;
   /**
    * Starts true. Changes made directly to the list returned by getItems do not touch this flag.
    */
   private boolean mIsEmpty = true;
   private ResourceState.CoziDataType mChildType;
   private List<S> mItems = new ArrayList<S>();

   public ListModel(ListInfo info) {
      // A null info leaves the id and title null and the version at 0.
      if (info != null) {
         setId(info.getId());
         setTitle(info.getTitle());
         setVersion(info.getVersion());
      }
   }

   public ListModel() {
      super();
   }

   public abstract String childKey();

   @JsonIgnore
   public boolean isEmpty() {
      return mIsEmpty;
   }

   public void setIsEmpty(boolean isEmpty) {
      mIsEmpty = isEmpty;
   }

   /**
    * Returns the listId
    *
    * @return listId
    */
   @Override
   @JsonProperty(value = "listId")
   @JsonIgnore(false)
   public String getId() {
      return this.mListId;
   }

   /**
    * Sets the list id
    *
    * @param id list id
    */
   @JsonProperty(value = "listId")
   public void setId(String id) {
      this.mListId = id;
   }

   /**
    * Gets the list title
    *
    * @return title
    */
   @JsonProperty(value = "title")
   public String getTitle() {
      return this.mTitle;
   }

   /**
    * Sets the list title
    *
    * @param title list title
    */
   @JsonProperty(value = "title")
   public void setTitle(String title) {
      this.mTitle = title;
   }

   /**
    * Gets the List Version
    *
    * @return the List Version
    */
   @JsonProperty(value = "version")
   public int getVersion() {
      return this.mVersion;
   }

   /**
    * Sets the list version
    *
    * @param version list version
    */
   @JsonProperty(value = "version")
   public void setVersion(int version) {
      this.mVersion = version;
   }

   @JsonProperty(value = "items")
   public void setItems(S[] items) {
      mItems = new ArrayList<S>();
      for (int i = 0; i < items.length; i++) {
        mItems.add(items[i]);
        mIsEmpty = false;
      }
   }

   @JsonIgnore
   public void setItems(List<S> items) {
      // Keeps the caller's list by reference, so later changes to it show up here without updating
      // the flag.
      mItems = items;
      mIsEmpty = items.isEmpty();
   }

   @JsonProperty(value = "items")
   public List<S> getItems() {
      return mItems;
   }

   @JsonIgnore
   public ResourceState.CoziDataType getChildType() {
      return this.mChildType;
   }

   public void setChildType(ResourceState.CoziDataType childType) {
      this.mChildType = childType;
   }


   /**
    * The base returns null; the ListInfo constructor copies an owner only when this is non-null.
    */
   public String getOwnerId() {
      return null;
   }

   public abstract S addItem(String text, int index);

   public void addItem(S item) {
      this.mItems.add(item);
      mIsEmpty = false;
   }

   public void addItem(S item, int index) {
      // The index is written onto the inserted item only; the stored indexes of items after it are
      // not shifted. List.add throws if index exceeds the current size.
      item.setIndex(index);
      this.mItems.add(index, item);
      mIsEmpty = false;    
   }

   public S getItem(int index) {
      // Throws IndexOutOfBoundsException for a position outside the list.
      return this.mItems.get(index);
   }

   public S getItem(String itemId) {
      // Linear scan returning the first item whose id matches, or null; a null itemId throws.
      for (S item : mItems) {
         if (itemId.equals(item.getId())) {
            return item;
         }
      }
      return null;
   }

   public String toString() {
      return getTitle();
   }

   public void removeItem(int index) {
      // An index at or past the end is ignored, but a negative index passes this check and remove
      // throws.
      if (index < mItems.size()) {
         this.mItems.remove(index);
         mIsEmpty = mItems.isEmpty();
      }

   }

   public void clearItems() {
      mItems.clear();
     // Resets the flag together with the list so isEmpty stays consistent.
     mIsEmpty = true;
   }

   /**
    * Returns the listId wrapped in a json object
    *
    * @return listId (as a json object)
    */
   @JsonIgnore
   public JSONObject getIdJSONObject() {
      // A JSONException is logged under the ListInfo tag, and the possibly empty object is still
      // returned.
      JSONObject idObject = new JSONObject();
      try {
         idObject.put("listId", getId());
      } catch (JSONException e) {
         LogUtils.log("ListInfo", "problem with JSON", e);
      }
      return idObject;
   }
}
