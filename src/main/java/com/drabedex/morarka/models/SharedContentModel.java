package com.drabedex.morarka.models;

/**
 * A share target: its label, matched against the class names of the apps that take a share, and
 * its icon.
 */
public class SharedContentModel {
    String name;
    int image;

    public SharedContentModel(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
