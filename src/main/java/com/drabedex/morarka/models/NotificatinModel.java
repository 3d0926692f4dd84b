/*
 * Holds one notification's id, name, details, main image and date as strings. They are set once in
 * the constructor and only read afterwards.
 */
package com.drabedex.morarka.models;

public class NotificatinModel {
    String id,mainImage,name,details,date;

    /**
     * The parameter order puts mainImage after details, which differs from the field declaration
     * order. Because every argument is a String, a mix-up still compiles.
     */
    public NotificatinModel(String id, String name, String details, String mainImage, String date) {
        this.id = id;
        this.name = name;
        this.details = details;
        this.mainImage = mainImage;
        this.date = date;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String getDate() {
        return date;
    }
}
