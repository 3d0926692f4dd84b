/*
 * Holds one about entry as plain data: seven values fixed by the constructor and read back through
 * getters, plus a cmsType that only setCmsType fills in.
 */
package com.drabedex.morarka.models;

/**
 * An about entry; cmsType ("location", "festival" or another) decides where it is listed.
 */
public class AboutModel {
    int id, clientId;
    String title, icon, description, image, historicalInfo, cmsType;

    /**
     * cmsType is not a parameter here, so getCmsType returns null until setCmsType has been called
     * on this instance.
     */
    public AboutModel(int id, int clientId, String title, String icon, String description, String image, String historicalInfo) {
        this.id = id;
        this.clientId = clientId;
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.image = image;
        this.historicalInfo = historicalInfo;
    }

    public int getId() {
        return id;
    }

    public int getClientId() {
        return clientId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getHistoricalInfo() {
        return historicalInfo;
    }

    public String getCmsType() {
        return cmsType;
    }

    public void setCmsType(String cmsType) {
        this.cmsType = cmsType;
    }
}
