/*
 * Holds one item's content: name, text, historical info, audio, video, image, date, location and
 * museum. It also carries per-guest bookmark and visited flags. An instance is built through one
 * of two constructors and then read through getters. Only bookmark, visited, image URL, name and
 * details can change after construction. It implements Serializable, so an instance can be written
 * out and restored as a whole.
 */
package com.drabedex.morarka.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes it, and instances serialized before the change then fail to
 * deserialize.
 */
public class BeaconDetails implements Serializable {
    /**
     * Only the thirteen-argument constructor sets this field. Objects built with the
     * eleven-argument constructor keep the int default of 0.
     */
    private int detailId;
    int beaconId;
    int clientId;
    String name;
   String details;
     String historicalInfo;
    String audio;
    String video;
     String image;
    /**
     * The initializer here is what leaves the flag at 0 after the eleven-argument constructor,
     * since only the longer constructor and setBookmarkStatus overwrite it.
     */
    int bookmarkStatus=0;
    /**
     * Neither constructor sets this field, so it reads 0 until setVisitedStatus is called.
     */
    int visitedStatus;
    /**
     * This starts as an empty string rather than null, so getImageUrl returns null only after
     * setImageUrl(null).
     */
    String imageUrl="";
    String mainImage;

    private String date;
    private String location;
    private String museum;

    /**
     * The Strings date, location and museum come between video and image, not after image. All
     * these parameters are Strings, so swapping two of them still compiles and silently stores
     * values in the wrong fields.
     */
    public BeaconDetails(int detailId, int beaconId, int clientId, String name, String details, String historicalInfo, String audio, String video,String date,String location,String museum, String image,int bookmarkStatus) {
        this.detailId = detailId;
        this.beaconId = beaconId;
        this.clientId = clientId;
        this.name = name;
        this.details = details;
        this.historicalInfo = historicalInfo;
        this.audio = audio;
        this.video = video;
        this.date = date;
        this.location = location;
        this.museum = museum;
        this.image = image;
        this.bookmarkStatus=bookmarkStatus;
    }

    /**
     * This constructor leaves detailId and bookmarkStatus at 0, visitedStatus at 0 and imageUrl at
     * an empty string. Callers that need a bookmark state must call setBookmarkStatus afterwards.
     */
    public BeaconDetails(int beaconId, int clientId, String name, String details, String historicalInfo, String audio, String video,String date,String location,String museum, String image) {
        this.beaconId = beaconId;
        this.clientId = clientId;
        this.name = name;
        this.details = details;
        this.historicalInfo = historicalInfo;
        this.audio = audio;
        this.video = video;
        this.date = date;
        this.location = location;
        this.museum = museum;
        this.image = image;

    }


    public int getDetailId() {
        return detailId;
    }

    public int getBeaconId() {
        return beaconId;
    }

    public int getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public String getHistoricalInfo() {
        return historicalInfo;
    }

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public String getImage() {
        return image;
    }

    public int getBookmarkStatus() {
        return bookmarkStatus;
    }

    public int getVisitedStatus() {
        return visitedStatus;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    public void setBookmarkStatus(int bookmarkStatus) {
        this.bookmarkStatus = bookmarkStatus;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setVisitedStatus(int visitedStatus) {
        this.visitedStatus = visitedStatus;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getMuseum() {
        return museum;
    }

    public String getMainImage() {
        return mainImage;
    }
}
