package com.drabedex.morarka.models;

/**
 * A row of the beacon table: the item id and the iBeacon's uuid, major and minor.
 */
public class BeaconModel {
    int id;
    String uuid, major, minor;

    public BeaconModel(int id, String uuid, String major, String minor) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public int getBeaconId() {
        return id;
    }
}
