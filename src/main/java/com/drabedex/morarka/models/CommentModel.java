/*
 * Holds one comment as four strings (name, text, image and date_time), fixed at construction and
 * only read back through getters; nothing here parses the date.
 */
package com.drabedex.morarka.models;

public class CommentModel {
    String name, comment, image, date_time;

    public CommentModel(String name, String comment, String image, String date_time) {
        this.name = name;
        this.comment = comment;
        this.image = image;
        this.date_time = date_time;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getImage() {
        return image;
    }

    public String getDate_time() {
        return date_time;
    }
}
