package com.tormemex.reportit.data.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

/**
 * A user's playlist of grabs. The built-in lists (all, today, recent) are system rows that are
 * never stored.
 */
public class PlayList {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String title;
    /**
     * Not a database field, so it reads false on every list loaded from the database.
     */
    private boolean system;
    /**
     * Items come back sorted by their position column.
     */
    @ForeignCollectionField(orderColumnName = "position")
    private ForeignCollection<PlayListItem> playlistItems;

    public PlayList() {
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public ForeignCollection<PlayListItem> getPlaylistItems() {
        return playlistItems;
    }
}
