/*
 * Holds the four string fields Gson reads from a user-creation reply: name, job, id and creation
 * time.
 */
package com.drabedex.morarka.retrofit.pojo;

import com.google.gson.annotations.SerializedName;

public class CreateUserResponse {

    @SerializedName("name")
    public String name;
    @SerializedName("job")
    public String job;
    @SerializedName("id")
    public String id;
    @SerializedName("createdAt")
    public String createdAt;

}
