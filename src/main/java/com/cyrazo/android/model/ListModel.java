/*
 * Abstract base for lists that store their items as child records under CHILD_KEY, a key each
 * subclass assigns in init(). Every constructor calls init before items are touched. The item
 * operations pass getItemClass, so children come back as the subclass's item type S. The ListInfo
 * constructor recreates a list shell from a summary, copying id, title and version but no items.
 */
package com.cyrazo.android.model;

import com.cyrazo.android.cache.ResourceState;

import java.util.List;

import org.json.JSONObject;

public abstract class ListModel<S extends ListItem> extends Model {

    public static final String TITLE = "title";

    private static final String VERSION = "version";
    private static final String LIST_ID = "listId";
    /**
     * Stays null until init runs; every item method reads it.
     */
    protected String CHILD_KEY;

    public ListModel(JSONObject jo) {
        super(jo);
        init();
    }

    public ListModel(String jsonString) {
        super(jsonString);
        init();
    }

    public ListModel() {
        super();
        init();
    }

    /**
     * init runs before setId so CHILD_KEY is ready. Version is written with set since this class
     * has no version setter.
     */
    public ListModel(ListInfo existingList) {
        init();
        setId(existingList.getId());
        setTitle(existingList.getTitle());
        set(VERSION, existingList.getVersion());
    }

    abstract void init();

    public abstract int getListTypeId();

    public abstract ResourceState.CoziDataType getChildType();

    /**
     * What is the class of the items in this list
     * 
     * @return class
     */
    abstract Class<S> getItemClass();

    public String getChildKey() {
        return CHILD_KEY;
    }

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

    public void addItem(S newTask) {
        addChild(CHILD_KEY, newTask);
    }

    public void addItem(S newTask, int position) {
        addChild(CHILD_KEY, newTask, position);
    }

    public S getItem(int i) {
        return (S) getChild(CHILD_KEY, getItemClass(), i);
    }

    public S getItem(String i) {
        return (S) getChild(CHILD_KEY, getItemClass(), i);
    }

    public abstract S addItem(String text, int position);

    public String getOwnerId() {
        return null;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public void removeItem(int position) {
        removeChild(CHILD_KEY, position);
    }

    @Override
    public String getIdFieldName() {
        return LIST_ID;
    }

    public void clearItems() {
        clearChildren(CHILD_KEY);
    }

}
