package com.tormemex.reportit.data.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * One entry of a playlist: a grab at a position.
 */
public class PlayListItem {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(foreign = true)
    private PlayList playlist;
    @DatabaseField(foreign = true)
    private Grab grab;
    /**
     * Order within the playlist; the playback loader and the item collection both sort by it.
     */
    @DatabaseField
    private int position;

    public PlayListItem() {
    }

    public void setPlaylist(PlayList playlist) {
        this.playlist = playlist;
    }

    public Grab getGrab() {
        return grab;
    }

    public void setGrab(Grab grab) {
        this.grab = grab;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Only the grab's id, so printing works without the grab loaded.
        return "PlayListItem{id=" + id + ", grab=" + (grab == null ? null : grab.getId()) + ", position=" + position + "}";
    }
}
