/*
 * Gson target for a list reply whose data array holds entries with a numeric id, avatar, first
 * name and last name; data starts as an empty list rather than null.
 */
package com.drabedex.morarka.retrofit.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserList {

    public List<Datum> data = new ArrayList<>();
    public class Datum {

        @SerializedName("id")
        public Integer id;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("last_name")
        public String last_name;
        @SerializedName("first_name")
        public String first_name;

    }
}
