/*
 * Holds one account's journal as an ordered list of posts plus a version number, mapped to JSON as
 * accountId, posts and journalVersion. The account id also serves as the model id. Lookups by
 * position or by post id return null when nothing matches, and a removal at a bad position does
 * nothing.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Journal extends Model
{
    private String mId;
    private List<JournalPost> mPosts = new ArrayList<JournalPost>();
    private int mJournalVersion; 

    @Override
    public String getId()
    {
        return mId;
    }

    @JsonProperty("accountId")
    public String getAccountId()
    {
        return mId;
    }

    @JsonProperty("accountId")
    public void setId(String id)
    {
        this.mId = id;
    }

    @JsonIgnore
    public void setRandomId()
    {
        // Replaces the account id with a fresh value from the inherited UUID_GENERATOR.
        mId = UUID_GENERATOR.getUUID().toString();
    }

    @JsonProperty("posts")
    public List<JournalPost> getPosts()
    {
        return mPosts;
    }

    @JsonIgnore
    public JournalPost getPost(int position)
    {
        return (position >= 0 && position < mPosts.size()) ? mPosts.get(position) : null;
    }

    @JsonIgnore
    public void addItem(JournalPost item)
    {
        // Inserting at index 0 puts the item just added at position 0 and shifts every earlier
        // post one place later.
        mPosts.add(0, item);
    }

    @JsonIgnore
    public void removePost(int position)
    {
        // Positions out of range, such as -1 or size(), are ignored instead of throwing.
        if (position >= 0 && position < mPosts.size())
        {
            mPosts.remove(position);
        }
    }

    @JsonIgnore
    public JournalPost getPost(String id)
    {
        // Linear scan that returns the first post whose id equals the argument.
        for (JournalPost post : mPosts)
        {
            if (post.getId().equals(id))
            {
                return post;
            }
        }

        return null;
    }

    @JsonProperty("journalVersion")
    public int getVersion()
    {
        return this.mJournalVersion;
    }

    @JsonProperty("journalVersion")
    public void setVersion(int version)
    {
        this.mJournalVersion = version;
    }

}
