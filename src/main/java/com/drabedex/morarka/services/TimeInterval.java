package com.drabedex.morarka.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The timed part of the auto guide. BeaconDetectService keeps the last beacon it heard in
 * Utils.tempUuid, tempMajor and tempMinor, and raises Utils.notificationFlag when it heard it while
 * the app was in the background. Every INTERVAL_MS this service looks: when the flag is up and the
 * beacon is another than the last one it told of, it asks the server for the beacon's item
 * (getItemDetails), lowers the flag and posts a notification whose tap opens the item in
 * MainActivity, as a scanned QR code does. MainActivity starts it and stops it at logout.
 */
public class TimeInterval extends Service {
    private static final int INTERVAL_MS = 10000;
    private final Handler handler = new Handler();
    private String lastBeacon = "";

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            checkBeacon();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkBeacon() {
        SharedPreferences sh = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        String beacon = Utils.tempUuid + "/" + Utils.tempMajor + "/" + Utils.tempMinor;
        if (!Utils.notificationFlag || beacon.equals(lastBeacon) || !sh.contains(getString(R.string.sh_id))) {
            return;
        }
        lastBeacon = beacon;
        Utils.notificationFlag = false;
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getItemDetails(sh.getString(getString(R.string.sh_id), ""), sh.getString(getString(R.string.sh_clientId), ""),
                sh.getString(getString(R.string.sh_appToken_id), ""), Utils.tempMajor, Utils.tempMinor, UrlList.getItemDetails)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject body = response.body();
                        if (body != null && body.get("success").getAsString().equals("1")) {
                            notifyItem(body.getAsJsonObject("data"));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        call.cancel();
                    }
                });
    }

    private void notifyItem(JsonObject item) {
        ArrayList<String> images = new ArrayList<>();
        for (JsonElement image : item.getAsJsonArray("additional_images")) {
            images.add(image.getAsString());
        }
        ViewItemModel model = new ViewItemModel(text(item, "id"), text(item, "client_id"), text(item, "name"),
                text(item, "description"), text(item, "main_image"), text(item, "historical_information"), images,
                text(item, "audio"), text(item, "video"), "", "", text(item, "MuseumName"));
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(getString(R.string.sh_beacon_info), model);
        intent.putExtra(getString(R.string.sh_qr_code_scan), true);
        intent.putExtra(getString(R.string.sh_intent_flag), 9);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new NotificationUtils(getApplicationContext()).showNotificationMessage(model.getName(), model.getDetails(),
                Utils.getCurrentDate(), intent, model.getMainImage(), "");
    }

    private static String text(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : "";
    }
}
