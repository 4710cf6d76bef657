package com.cyrazo.data.model;

import com.cyrazo.data.util.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of a list: id, title, version and owner
 */
public class ListInfo extends Model {

    public static final String TODO_CHILD_KEY = "children";
    public static final String SHOPPING_CHILD_KEY = "items";
    private String mListId;
    private int mVersion;
    private String mTitle;
    private String mOwner;

    public ListInfo() {

    }

    /**
     * Owner is set only when it is given, so a null owner leaves any earlier value untouched.
     */
    public ListInfo(String listId, String title, String owner) {
        super();
        setId(listId);
        setTitle(title);
        if (owner != null) {
            setOwnerId(owner);
        }
    }

    /**
     * Copies only the summary fields of the list and none of its items. The base ListModel always
     * returns a null owner, so only subclasses that override getOwnerId supply one.
     */
    public ListInfo(ListModel<?> listModel) {
        super();
        setId(listModel.getId());
        setTitle(listModel.getTitle());
        setVersion(listModel.getVersion());
        if (listModel.getOwnerId() != null) {
            setOwnerId(listModel.getOwnerId());
        }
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
     * Sets the list title
     *
     * @param title list title
     */
    @JsonProperty(value = "title")
    public void setTitle(String title) {
        this.mTitle = title;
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
     * Sets the list version
     *
     * @param version list version
     */
    @JsonProperty(value = "version")
    public void setVersion(int version) {
        this.mVersion = version;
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
     * Sets the owner Id
     *
     * @param id member id of owner
     */
    @JsonProperty(value = "owner")
    public void setOwnerId(String id) {
        this.mOwner = id;
    }

    /**
     * Retrieves the owner Id
     *
     * @return member id of owner
     */
    @JsonProperty(value = "owner")
    public String getOwnerId() {
        return this.mOwner;
    }

    /**
     * Returns the listId wrapped in a json object
     *
     * @return listId (as a json object)
     */
    @JsonIgnore
    public JSONObject getIdJSONObject() {
        JSONObject idObject = new JSONObject();
        try {
            idObject.put("listId", getId());
        } catch (JSONException e) {
            LogUtils.log("ListInfo", "problem with JSON", e);
        }
        return idObject;
    }
}
