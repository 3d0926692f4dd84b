/*
 * Carries one event as eleven strings and lets it travel between Android components inside a
 * Parcel. writeToParcel writes the fields in declaration order, and the Parcel constructor reads
 * them back in that same order and hands them to the public constructor, so the two lists must
 * stay aligned. Only the three answer fields have setters; every other value is fixed once the
 * object is built.
 */
package com.drabedex.morarka.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event; intrested, not_intrested and maybe are this guest's answer, "1" or "0".
 */
public class EventModel implements Parcelable {
    String id, clientId, description, name, title, place, date, img, intrested, not_intrested, maybe;

    public EventModel(String id, String clientId, String description, String name, String title, String place, String date, String img, String intrested, String not_intrested, String maybe) {
        this.id = id;
        this.clientId = clientId;
        this.description = description;
        this.name = name;
        this.title = title;
        this.place = place;
        this.date = date;
        this.img = img;
        this.intrested = intrested;
        this.not_intrested = not_intrested;
        this.maybe = maybe;
    }

    /**
     * Java evaluates these arguments left to right, so the eleven reads land in id, clientId,
     * description and so on, exactly as writeToParcel wrote them; a field added or moved in one
     * place must be moved in the other.
     */
    protected EventModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * The Parcelable machinery finds this static field by the name CREATOR to rebuild single
     * events and arrays of them.
     */
    public static final Creator<EventModel> CREATOR = new Creator<EventModel>() {
        @Override
        public EventModel createFromParcel(Parcel in) {
            return new EventModel(in);
        }

        @Override
        public EventModel[] newArray(int size) {
            return new EventModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPlace() {
        return place;
    }

    public String getDate() {
        return date;
    }

    public String getImg() {
        return img;
    }

    public String getIntrested() {
        return intrested;
    }

    public String getNot_intrested() {
        return not_intrested;
    }

    public String getMaybe() {
        return maybe;
    }

    /**
     * Each answer setter changes only its own field; keeping the other two answers in step is left
     * to the caller.
     */
    public void setIntrested(String intrested) {
        this.intrested = intrested;
    }

    public void setNot_intrested(String not_intrested) {
        this.not_intrested = not_intrested;
    }

    public void setMaybe(String maybe) {
        this.maybe = maybe;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors, which is true since only strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(clientId);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(place);
        dest.writeString(date);
        dest.writeString(img);
        dest.writeString(intrested);
        dest.writeString(not_intrested);
        dest.writeString(maybe);
    }
}
