package com.tormemex.reportit.data.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * A recorded report: its audio file, title, length, start time and where it was recorded.
 */
public class Recording {
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Text of the audio's URI; the upload opens it through the content resolver and takes the
     * extension from its last segment.
     */
    @DatabaseField
    private String uri;
    @DatabaseField
    private String title;
    /** Length in milliseconds. */
    @DatabaseField
    private int duration;
    @DatabaseField
    private long startTime;
    /**
     * Latitude and longitude read 0.0 when never set.
     */
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private String city;
    @DatabaseField
    private String description;
    /**
     * Foreign field: a load fills only the grab's id, so readers refresh it first, as the playlist
     * loader does.
     */
    @DatabaseField(foreign = true)
    private Grab grab;

    public Recording() {
    }

    public Integer getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Grab getGrab() {
        return grab;
    }

    public void setGrab(Grab grab) {
        this.grab = grab;
    }
}
