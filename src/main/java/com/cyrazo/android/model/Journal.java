/*
 * Wraps journal JSON as a Model that keeps its posts as a "posts" child list of JournalPost and
 * keeps its id under the "journalQuery" field, along with a version number.
 */
package com.cyrazo.android.model;

import java.util.List;

import org.json.JSONObject;

/**
 * A container for Journal posts.
 */

public class Journal extends Model {

    static final String JOURNAL_ID              = "journalQuery";
    private static final String VERSION         = "journalVersion";
    private static final String POSTS           = "posts";

    public Journal(JSONObject obj) {
        super(obj);
    }

    public Journal(String json) {
        super(json);
    }

    public Journal() {
        super();
    }

    @Override
    protected String getIdFieldName() {
        return JOURNAL_ID;
    }

    /**
     * This is left empty so a journal never gets a generated id; only setId assigns one.
     */
    @Override
    public void setRandomId() {
    }

    @Override
    public void setId(String id) {
        set(getIdFieldName(), id);
    }

    public List<Model> getPosts() {
        return getChildren(POSTS, JournalPost.class);
    }

    public JournalPost getPost(int position) {
        return (JournalPost)getChild(POSTS, JournalPost.class, position);
    }

    public void addItem(JournalPost item) {
        // Inserts at the front, so the most recently added post is at position 0.
        addChildAtStart(POSTS, item);
    }

    public void removePost(int position) {
        removeChild(POSTS, position);
    }

    public JournalPost getPost(String id) {
        return (JournalPost)getChild(POSTS, JournalPost.class, id);
    }

    public int getVersion() {
        return getInt(VERSION);
    }
}
