/*
 * Stores a downloaded beacon catalogue in the local database on a worker thread. onHandleIntent
 * reads a JSON string from the intent and, when success is 1, walks its data array. For each item,
 * storeDataInTable adds a beacon row and a details row where none exist, then insertInImageTable
 * adds one image row per additional image under the item's id. Image URLs are kept as paths
 * relative to UrlList.baseUrl. db is created at the start of each onHandleIntent, so both helpers
 * rely on being called from there.
 */
package com.drabedex.morarka.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

public class DownloadImage extends IntentService {

    private Context ctx;
    private DatabaseHandler db;

    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public DownloadImage() {
        super("DownloadImage");
    }

    /**
     * An item without id files its images under beacon id 0. The id is read as a string and then
     * parsed, so it may arrive as a JSON string or a number.
     */
    private void insertInImageTable(JsonObject jsonObject, String image) {
        int beaconId = 0;
        if (jsonObject.has("id")) {
            beaconId = Integer.parseInt(jsonObject.get("id").getAsString());
        }
        db.addImage(beaconId, image);
    }

    /**
     * Each field defaults to an empty string or 0 when its key is missing, so a partial item is
     * still stored.
     */
    private void storeDataInTable(JsonObject jsonObject, String mainImgPath) {
        int clientID = 0;
        if (jsonObject.has("client_id")) {
            clientID = Integer.parseInt(jsonObject.get("client_id").getAsString());
        }
        String name = "";
        if (jsonObject.has("name")) {
            name = jsonObject.get("name").getAsString();
        }
        String museumName = "";
        if (jsonObject.has("MuseumName")) {
            museumName = jsonObject.get("MuseumName").getAsString();
        }
        String audio = "";
        if (jsonObject.has("audio")) {
            audio = jsonObject.get("audio").getAsString();
        }
        String video = "";
        if (jsonObject.has("video")) {
            video = jsonObject.get("video").getAsString();
        }
        String description = "";
        if (jsonObject.has("description")) {
            description = jsonObject.get("description").getAsString();
        }
        String info = "";
        if (jsonObject.has("historical_information")) {
            info = jsonObject.get("historical_information").getAsString();
        }
        int beaconId = 0;
        if (jsonObject.has("id")) {
            beaconId = Integer.parseInt(jsonObject.get("id").getAsString());
        }
        String uuid = "";
        String beaconUuid = "";
        if (jsonObject.has("Beacon_uuid")) {
            beaconUuid = jsonObject.get("Beacon_uuid").getAsString();
        }
        if (beaconUuid != null) {
            // Upper case matches BeaconDetectService, which upper-cases scanned UUIDs before
            // making the same db.getBeacon lookup.
            uuid = beaconUuid.toUpperCase();
        }
        String major = "";
        if (jsonObject.has("Beacon_major")) {
            major = jsonObject.get("Beacon_major").getAsString();
        }
        String minor = "";
        if (jsonObject.has("Beacon_minor")) {
            minor = jsonObject.get("Beacon_minor").getAsString();
        }
        String beaconName = "";
        if (jsonObject.has("Beacon_name")) {
            beaconName = jsonObject.get("Beacon_name").getAsString();
        }
        int isViewed = 0;
        if (jsonObject.has("isViewed")) {
            isViewed = jsonObject.get("isViewed").getAsInt();
        }
        String date = "";
        if (jsonObject.has("date")) {
            date = jsonObject.get("date").getAsString();
        }

        // A beacon already stored under this UUID, major and minor is kept as it is, so a repeated
        // download adds no duplicate and does not change its stored id.
        if (db != null && db.getBeacon(uuid, major, minor) == null) {
            db.addBeacon(beaconId, uuid, major, minor);
        }
        BeaconDetails details = new BeaconDetails(
                beaconId,
                clientID,
                name,
                description,
                info,
                audio,
                video,
                date,
                "",
                museumName,
                mainImgPath);

        details.setVisitedStatus(isViewed);
        details.setImageUrl(mainImgPath);
        // Details are keyed by beacon id and client id; when a row already exists the new details
        // are not written, so changed server text does not replace the stored text.
        BeaconDetails checkAvailableDetails = db.getBeaconDetails("" + beaconId, "" + clientID);
        if (checkAvailableDetails == null) {
            db.addBeaconDetails(details);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        db = new DatabaseHandler(this);
        String beaconList = intent.getStringExtra(getString(R.string.sh_all_beacon_list));
        // Gson returns null when the extra is missing, and the null check below handles that case.
        JsonObject jsonObject = new Gson().fromJson(beaconList, JsonObject.class);
        if (jsonObject == null) {
            return;
        } else if (jsonObject.get("success").getAsString().equals("0")) {
            return;
        } else {
            if (jsonObject.get("success").getAsString().equals("1")) {
                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject item = jsonArray.get(i).getAsJsonObject();
                    String img = "";
                    if (item.has("main_image")) {
                        img = item.get("main_image").getAsString();
                    }
                    // Spaces become %20 before the prefix is stripped. Example: a main_image of
                    // baseUrl followed by img/a b.jpg is stored as img/a%20b.jpg.
                    img = img.replace(" ", "%20");
                    String mainImgPath = "";
                    // A URL that does not contain UrlList.baseUrl leaves the path empty, and the
                    // item is still stored with that empty path.
                    if (img != null && img.contains(UrlList.baseUrl)) {
                        mainImgPath = img.replace(UrlList.baseUrl, "");
                    }
                    if (item != null) {
                        storeDataInTable(item, mainImgPath);
                    }
                    ArrayList<String> additional_images = new ArrayList<>();
                    if (item.has("additional_images")) {
                        JsonArray images = item.getAsJsonArray("additional_images");
                        for (int j = 0; j < images.size(); j++) {
                            String addImg = images.get(j).getAsString();
                            additional_images.add(addImg);
                            String imagePath = "";
                            if (addImg != null && addImg.contains(UrlList.baseUrl)) {
                                imagePath = addImg.replace(UrlList.baseUrl, "");
                            }
                            if (item != null) {
                                // Writes one image row per additional image, keyed by the item's
                                // id, even when the path is empty because the URL lacked baseUrl.
                                insertInImageTable(item, imagePath);
                            }
                        }
                    }
                }
            }
        }
    }
}
