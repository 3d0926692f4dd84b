/*
 * Holds one museum record for a guest, all as strings: id, name, logo, organisation, username,
 * image, location, opening and closing times, and details. The values are set once through the
 * constructor and read back through getters. It implements Serializable, so an instance can be
 * written out as a whole.
 */
package com.drabedex.morarka.models;

import java.io.Serializable;

public class VisitedMuesumModel implements Serializable {
    String id,name,logo,organisation,username,image,location,openTime,closeTime;
    /**
     * details is final and must be supplied to the constructor. The other fields are
     * package-private, so code in this package can still assign them directly.
     */
    private final String details;

    /**
     * openTime and closeTime are kept exactly as the caller's strings. No parsing or checking
     * happens here.
     */
    public VisitedMuesumModel(String id, String name, String logo, String organisation, String username, String image, String location, String openTime, String closeTime, String details) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.organisation = organisation;
        this.username = username;
        this.image = image;
        this.location = location;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.details = details;
    }



    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getDetails() {
        return details;
    }
}
