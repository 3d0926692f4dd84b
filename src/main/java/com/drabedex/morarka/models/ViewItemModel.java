/*
 * Carries an item's display data as a Parcelable. It can be filled in three ways. The
 * twelve-argument constructor takes a main image string and a list of extra images. The
 * eleven-argument constructor takes the image as raw bytes. The two-argument constructor wraps a
 * BeaconDetails with an image list. writeToParcel and the Parcel constructor must stay in step
 * field for field, or an instance will not come back intact from a Parcel.
 */
package com.drabedex.morarka.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ViewItemModel implements Parcelable {
    /**
     * beaconId and clientId are Strings here, while BeaconDetails keeps them as ints, so callers
     * convert when moving data between the two.
     */
    String beaconId, clientId, name, details, mainImage;
    /**
     * Only the byte-array constructor or the Parcel constructor set this field. The other two
     * constructors leave it null.
     */
    byte[] imageByte;
    String historicalInfo;
    ArrayList<String> additionalImg;
    String audio;
    String video;
private String date;
private String location;
    private String museum;

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * through getAdditionalImg. As in BeaconDetails, date, location and museum follow video.
     */
    public ViewItemModel(String beaconId, String clientId, String name, String details, String mainImage, String historicalInfo, ArrayList<String> additionalImg, String audio, String video,String date,String location,String museum) {
        this.beaconId = beaconId;
        this.clientId = clientId;
        this.name = name;
        this.details = details;
        this.mainImage = mainImage;
        this.historicalInfo = historicalInfo;
        this.additionalImg = additionalImg;
        this.audio = audio;
        this.video = video;
        this.date = date;
        this.location = location;
        this.museum = museum;
    }

    /**
     * Fills only beaconDetails and additionalImg1, so every flat field stays null and getName,
     * getDetails and the rest return null. For such objects getAdditionalImg returns null, and the
     * list is reached through getAdditionalImg1.
     */
    public ViewItemModel(BeaconDetails beaconDetails, ArrayList<String> additionalImg) {
        this.beaconDetails = beaconDetails;
        this.additionalImg1 = additionalImg;
    }

    BeaconDetails beaconDetails;
    ArrayList<String> additionalImg1;

    /**
     * Reads in the order writeToParcel writes: date, location and museum first, then ids, name,
     * details, main image, image bytes, historical info, image list, audio and video. Changing the
     * order or inserting a field on one side only shifts every later read and gives wrong values
     * or a failed read.
     */
    protected ViewItemModel(Parcel in) {
        date = in.readString();
        location = in.readString();
        museum = in.readString();
        beaconId = in.readString();
        clientId = in.readString();
        name = in.readString();
        details = in.readString();
        mainImage = in.readString();
        // createByteArray is the counterpart of writeByteArray and gives back null when null was
        // written.
        imageByte = in.createByteArray();
        historicalInfo = in.readString();
        // createStringArrayList is the counterpart of writeStringList and builds a new ArrayList.
        // The unparcelled object therefore holds its own copy of the list.
        additionalImg = in.createStringArrayList();
        audio = in.readString();
        video = in.readString();
    }


    public String getBeaconId() {
        return beaconId;
    }

    public String getClientId() {
        return clientId;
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

    public String getHistoricalInfo() {
        return historicalInfo;
    }

    public ArrayList<String> getAdditionalImg() {
        return additionalImg;
    }

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setHistoricalInfo(String historicalInfo) {
        this.historicalInfo = historicalInfo;
    }

    public void setAdditionalImg(ArrayList<String> additionalImg) {
        this.additionalImg = additionalImg;
    }

    public BeaconDetails getBeaconDetails() {
        return beaconDetails;
    }

    public ArrayList<String> getAdditionalImg1() {
        return additionalImg1;
    }

    /**
     * Leaves mainImage and additionalImg null and keeps the image as bytes instead. Those bytes
     * are then written in full into every parcel made from this object.
     */
    public ViewItemModel(String beaconId, String clientId, String name, String details, String historicalInfo, String audio, String video,String date,String location,String museum, byte[] imageByte) {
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
        this.imageByte = imageByte;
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

    /**
     * Android finds this field by the name CREATOR when rebuilding instances from a Parcel, so it
     * must remain public, static and final.
     */
    public static final Creator<ViewItemModel> CREATOR = new Creator<ViewItemModel>() {
        @Override
        public ViewItemModel createFromParcel(Parcel in) {
            return new ViewItemModel(in);
        }

        @Override
        public ViewItemModel[] newArray(int size) {
            return new ViewItemModel[size];
        }
    };

    public byte[] getImageByte() {
        return imageByte;
    }

    /**
     * Returning 0 declares that the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(location);
        dest.writeString(museum);
        dest.writeString(beaconId);
        dest.writeString(clientId);
        dest.writeString(name);
        dest.writeString(details);
        dest.writeString(mainImage);
        dest.writeByteArray(imageByte);
        dest.writeString(historicalInfo);
        dest.writeStringList(additionalImg);
        dest.writeString(audio);
        dest.writeString(video);
    }
}
