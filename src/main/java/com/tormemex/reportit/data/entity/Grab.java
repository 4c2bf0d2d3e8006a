package com.tormemex.reportit.data.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * The part of a recording that playlists use, from startTimeMs to endTimeMs.
 */
public class Grab {
    /**
     * Null until the DAO creates the row and fills in the generated id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Foreign field: a load fills only the recording's id, and the rest needs a DAO refresh.
     */
    @DatabaseField(foreign = true)
    private Recording recording;
    /**
     * An int of milliseconds covers at most about 24.8 days.
     */
    @DatabaseField
    private int startTimeMs;
    @DatabaseField
    private int endTimeMs;
    @DatabaseField
    private Date dateCreated;
    @DatabaseField
    private Date dateEdited;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Grab() {
    }

    public Grab(Recording recording) {
        this.recording = recording;
    }

    public Integer getId() {
        return id;
    }

    public Recording getRecording() {
        return recording;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    public int getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(int startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public int getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(int endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateEdited(Date dateEdited) {
        this.dateEdited = dateEdited;
    }
}
