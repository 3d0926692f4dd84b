/*
 * Holds one museum's listing as eight strings set at construction. Only id, logo, name and
 * location have getters; organisation, image and the opening and closing times are stored but have
 * no getter.
 */
package com.drabedex.morarka.models;

public class MuseumModel {
    /**
     * location holds the museum's country id, as the museum list gives it.
     */
    String id, logo, organisation, name, image, location, openTime, closeTime;

    public MuseumModel(String id, String logo, String organisation, String name, String image, String location, String openTime, String closeTime) {
        this.id = id;
        this.logo = logo;
        this.organisation = organisation;
        this.name = name;
        this.image = image;
        this.location = location;
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }
}
