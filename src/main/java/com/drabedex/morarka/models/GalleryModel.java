/*
 * Holds one gallery entry's name, image, id, client id and description, all as strings. Only name
 * and image can be replaced after construction.
 */
package com.drabedex.morarka.models;

public class GalleryModel {
    String name,image,id,clientId,description;

    public GalleryModel(String name, String image, String id, String clientId,String description) {
        this.name = name;
        this.image = image;
        this.id = id;
        this.clientId = clientId;
        this.description = description;
    }



    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
    public String getId() {
        return id;
    }

    /**
     * Returns the clientId field even though the getter name is written with an underscore.
     */
    public String getClient_id() {
        return clientId;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
