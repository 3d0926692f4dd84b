/*
 * Holds one submenu entry: id, name, image URL, client id, title, description and historical info.
 * It implements Parcelable, so the same values can be written to a Parcel and rebuilt from it. All
 * values are fixed at construction, since there are no setters.
 */
package com.drabedex.morarka.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SubmenuModel implements Parcelable {
    private int id;
    private String name;
    private String imageUrl;
    private int clientId;

    private String title;
    private String description;
    private String historicalInfo;

    public SubmenuModel(int id, String name, String imageUrl, int clientId,String title,String description,String historicalInfo) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.clientId = clientId;
        this.title = title;
        this.description = description;
        this.historicalInfo = historicalInfo;
    }
    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, name, imageUrl,
     * clientId, title, description, historicalInfo. Reordering or adding a field on only one side
     * shifts every later read and yields wrong values.
     */
    protected SubmenuModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        clientId = in.readInt();
        title = in.readString();
        description = in.readString();
        historicalInfo = in.readString();
    }

    /**
     * Android locates this field by the name CREATOR when rebuilding instances from a Parcel, so
     * it must stay public, static and final. newArray supplies typed arrays when a parcelled
     * collection is restored.
     */
    public static final Creator<SubmenuModel> CREATOR = new Creator<SubmenuModel>() {
        @Override
        public SubmenuModel createFromParcel(Parcel in) {
            return new SubmenuModel(in);
        }

        @Override
        public SubmenuModel[] newArray(int size) {
            return new SubmenuModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getClientId() {
        return clientId;
    }


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getHistoricalInfo() {
        return historicalInfo;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(clientId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(historicalInfo);
    }
}
