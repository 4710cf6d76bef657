package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.cache.ResourceState;

import java.util.List;

import org.json.JSONObject;

/**
 * Represents a single list. A list contains two basic parts: items and the
 * actual list. The latter contains information about the list itself, such as
 * its title, while the items are the different values from within that list.
 */
public abstract class ListModel<S extends ListItem> extends Model {
    private static final String TITLE = "title";
    private static final String LIST_ID = "listId";
    private static final String VERSION = "version";
    
    // must set as part of init() method
    protected String CHILD_KEY;

    public ListModel(JSONObject obj) {
        super(obj);
        init();
    }

    public ListModel(String json) {
        super(json);
        init();
    }

    public ListModel() {
        init();
    }

    /**
     * init() runs first so that CHILD_KEY is set before any child access.
     */
    public ListModel(ListInfo info) {
        init();
        setId(info.getId());
        setTitle(info.getTitle());
        set(VERSION, info.getVersion());
    }

    @Override
    public String getIdFieldName() {
        return LIST_ID;
    }

    /**
     * Returns the JSON property used for child objects. This method is used to
     * abstract the affects of the different JSON protocols for different list
     * types.
     * 
     * @return the JSON property used for child objects.
     */
    public String getChildKey() {
        return CHILD_KEY;
    }

    // sets CHILD_KEY; called from the constructors of this class
    abstract void init();

    abstract Class<S> getItemClass();

    /**
     * Gets the resource id identifying the type of this list. For each
     * different type of list (such as a ToDoList vs. a ShoppingList), there
     * should be a different "list type id" returned.
     * 
     * @return a string resource id representing this list type.
     */
    public abstract int getListTypeId();

    public abstract ResourceState.CoziDataType getChildType();

    /**
     * Adds an item to this list at the specified index position.
     * 
     * @param name
     *            the name of the item to add
     * @param position
     *            the position to add the item at
     * @return the item that was added
     */
    public abstract S addItem(String name, int position);

    public void setTitle(String title) {
        set(TITLE, title);
    }

    public String getTitle() {
        return getString(TITLE);
    }

    public int getVersion() {
        return getInt(VERSION);
    }

    public List<Model> getItems() {
        return getChildren(CHILD_KEY, getItemClass());
    }

    /**
     * The base list has no owner; subclasses may override this.
     */
    public String getOwnerId() {
        return null;
    }

    public void addItem(S item) {
        addChild(CHILD_KEY, item);
    }

    public void addItem(S item, int position) {
        addChild(CHILD_KEY, item, position);
    }

    /**
     * Cast is unchecked; it relies on getItemClass matching S.
     */
    public S getItem(int position) {
        return (S) getChild(CHILD_KEY, getItemClass(), position);
    }

    public S getItem(String id) {
        return (S) getChild(CHILD_KEY, getItemClass(), id);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public void removeItem(int position) {
        removeChild(CHILD_KEY, position);
    }

    public void clearItems() {
        clearChildren(CHILD_KEY);
    }
}
