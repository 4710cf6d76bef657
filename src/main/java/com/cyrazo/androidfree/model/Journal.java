package com.cyrazo.androidfree.model;

import java.util.List;

import org.json.JSONObject;

/**
 * Journal of posts; the id is stored under the "journalQuery" field rather than a real id.
 */
public class Journal extends Model {
    private static final String POSTS = "posts";
    private static final String VERSION = "journalVersion";
    
    static final String JOURNAL_ID = "journalQuery";

    public Journal(JSONObject object) {
        super(object);
    }
    
    public Journal(String initialization) {
        super(initialization);
    }
    
    public Journal() { }

    @Override
    protected String getIdFieldName() {
        return Journal.JOURNAL_ID;
    }
    
    @Override
    public void setRandomId() {
        // Do nothing.
        // Journal has no real id. We ignore any calls to set Journal's id to a random
        // value.
    }
    
    /**
     * Stored directly, so explicit ids are kept while random ids are ignored.
     */
    @Override
    public void setId(String id) {
        // store the id under this class's id field name
        set(getIdFieldName(), id);
    }

    
    public List<Model> getPosts() {
        return getChildren(POSTS, JournalPost.class);
    }

    public JournalPost getPost(int index) {
        return (JournalPost) getChild(POSTS, JournalPost.class, index);
    }

    /**
     * New posts are inserted at the start, so index 0 is the most recently added post.
     */
    public void addItem(JournalPost post) {
        addChildAtStart(POSTS, post);
    }
    
    public void removePost(int index) {
        removeChild(POSTS, index);
    }
    
    public JournalPost getPost(String id) {
        return (JournalPost) getChild(POSTS, JournalPost.class, id);
    }
    
    public int getVersion() {
        return getInt(VERSION);
    }
}
