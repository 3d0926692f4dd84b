/*
 * Runs the camera QR scanner and turns an accepted scan into an item-detail request, then opens
 * MainActivity with the parsed item. The camera view is built only after the CAMERA permission is
 * granted, either straight away in onCreate or later in onRequestPermissionsResult; until then
 * qrCodeReaderView is null, which is why onPause and onResume check it. A scan goes from
 * onQRCodeRead through syncFromServer to getItemInfo. The static Utils.qrCodeScan flag is shared
 * along this path: it is set when a scan is accepted and cleared once the server reply is handled
 * or the request fails.
 */
package com.drabedex.morarka.activityList;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.PointsOverlayView;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ScanQRActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, QRCodeReaderView.OnQRCodeReadListener {

    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;
    private DatabaseHandler db;
    private ViewGroup mainLayout;
    private CheckBox flashlightCheckBox;
    private CheckBox enableDecodingCheckBox;
    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;
    private Context ctx;
    private SharedPreferences shPrefer;
    /**
     * Parsed from the label JSON in shared preferences in onCreate, and read later for on-screen
     * texts and the no-data message.
     */
    private OtherTextModel lableModel;
    private APIInterface apiInterface;
    /** The last unsupported code read, told once while the camera stays on it. */
    private String unsupportedCode;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra(ctx.getString(R.string.sh_intent_flag), 1);
        ctx.startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_decoder);
        ctx = this;
        apiInterface = APIClient.getClient().create(APIInterface.class);
        db = new DatabaseHandler(ctx);
        shPrefer = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        String jsonTextLable = shPrefer.getString(getString(R.string.text_language), "");
        // The stored string is the serialized OtherTextModel. initQRCodeReaderView reads its
        // getters at once, so the labels must already be saved before this screen opens.
        lableModel = new Gson().fromJson(jsonTextLable, OtherTextModel.class);
        mainLayout = findViewById(R.id.main_layout);
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        // With the permission already granted, the scanner is built here; otherwise building waits
        // for the permission callback.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view exists only after initQRCodeReaderView has run, so this is null while
        // permission is still pending or was denied.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Utils.qrCodeScan is true while a request is in flight, so repeated reads of the same
        // code in later camera frames are ignored. While it is true, even the overlay points are
        // not updated.
        if (!Utils.qrCodeScan) {
            // A code is accepted only if it contains both the fixed marker and "checking". The
            // marker is removed and "checking" becomes "ItemDetail", and the stored language code
            // is then added as the last segment. For example, a code ending in "checking/5" with
            // language "en" yields a URL ending in "ItemDetail/5/en".
            if (text.contains("QWxlYWl0") && text.contains("checking")) {
                Utils.qrCodeScan = true;
                text = text.replace("QWxlYWl0", "");
                text = text.replaceAll("checking", "ItemDetail");

                syncFromServer(text + "/" + shPrefer.getString(getString(R.string.sh_langCode), ""), 4);
            } else {
                Utils.qrCodeScan = false;
                if (!text.equals(unsupportedCode)) {
                    Utils.showAleartDialogSubmit(this, "QR code not support");
                }
                unsupportedCode = text;
            }
            pointsOverlayView.setPoints(points);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        if (requestCode != MY_PERMISSION_REQUEST_CAMERA) {
            return;
        }


        // Only CAMERA was requested, so exactly one result is expected. A denial leaves the screen
        // without a scanner and asks again only on a new onCreate.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        }

    }

    private void initQRCodeReaderView() {
        // With attachToRoot true, inflate returns mainLayout itself, so the lookups below search
        // the scanner layout attached inside it.
        View content = getLayoutInflater().inflate(R.layout.activity_scanner, mainLayout, true);
        final LinearLayout back_btn = content.findViewById(R.id.back_view);
        qrCodeReaderView = content.findViewById(R.id.qrdecoderview);
        TextView resultTextView = content.findViewById(R.id.result_text_view);
        // This fails if lableModel is null, that is, if no label JSON was stored under
        // text_language.
        resultTextView.setText(lableModel.getBack());
        flashlightCheckBox = content.findViewById(R.id.flashlight_checkbox);
        flashlightCheckBox.setText(lableModel.getOnOffFlashLight());
        enableDecodingCheckBox = content.findViewById(R.id.enable_decoding_checkbox);
        enableDecodingCheckBox.setText(lableModel.getOnOffQrDecoding());
        pointsOverlayView = content.findViewById(R.id.points_overlay_view);
        // The camera refocuses every 2000 ms. The listener is registered before startCamera so
        // that no decoded frame goes unreported.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();
        // The checkboxes drive the torch and the decoding switch directly. Unchecking decoding
        // stops onQRCodeRead from firing, while the preview keeps running.
        flashlightCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> qrCodeReaderView.setTorchEnabled(isChecked));
        enableDecodingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> qrCodeReaderView.setQRDecodingEnabled(isChecked));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qrCodeReaderView.startCamera();
    }

    private void requestCameraPermission() {
        // If the user has denied before, the request is made only after they tap OK on the
        // Snackbar. Otherwise it is made at once after a short notice.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Snackbar.make(mainLayout, "Camera access is required to display the camera preview.",
                    Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(ScanQRActivity.this, new String[]{
                            Manifest.permission.CAMERA
                    }, MY_PERMISSION_REQUEST_CAMERA);
                }
            }).show();
        } else {
            Snackbar.make(mainLayout, "Permission is not available. Requesting camera permission.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This mirrors onPause and restarts the camera each time the activity returns to the
        // foreground, once the view exists.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
    }

    public void syncFromServer(String url, int flag) {

        String path;
        // Retrofit takes a path relative to its base, so the base URL is cut out of the scanned
        // URL. A URL that does not contain UrlList.baseUrl becomes an empty path.
        if (url.contains(UrlList.baseUrl)) {
            path = url.replace(UrlList.baseUrl, "");
        } else {
            path = "";
        }

        apiInterface.getScanData(path).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Utils.qrCodeScan = false;
                Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // getItemInfo runs only with a parsed JSON object; a reply without a body says
                // that no data was found.
                if (response != null && response.body() != null) {
                    getItemInfo(response.body());
                } else {
                    Utils.qrCodeScan = false;
                    Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
                }

            }
        });
    }

    private void getItemInfo(JsonObject jsonObject) {
        try {
            // The top-level "success" value chooses the branch: "1" parses the item and opens it.
            // Any other value, an item without the needed fields, or a missing key (which throws
            // into the catch below) ends with the no-data message after the try.
            String success = jsonObject.get("success").getAsString();
            if (success.equals("1")) {
                // main_image and video start as empty strings, while the other fields start as
                // null. The null check further down depends on which fields stay null.
                String id = null, clientId = null, name = null, description = null, historical_information = null, main_image = "", audio = null, video = "", museum = null;
                ArrayList<String> additionalImages = new ArrayList<>();
                JsonObject item = jsonObject.getAsJsonObject("data");
                if (item.has("id"))
                    id = item.get("id").getAsString();
                if (item.has("client_id"))
                    clientId = item.get("client_id").getAsString();

                if (item.has("name"))
                    name = item.get("name").getAsString();

                if (item.has("MuseumName"))
                    museum = item.get("MuseumName").getAsString();

                if (item.has("audio"))
                    audio = item.get("audio").getAsString();

                if (item.has("video"))
                    video = item.get("video").getAsString();

                if (item.has("description"))
                    description = item.get("description").getAsString();

                if (item.has("historical_information"))
                    historical_information = item.get("historical_information").getAsString();


                if (item.has("main_image"))
                    main_image = item.get("main_image").getAsString().replace(" ", "%20");

                if (item.has("additional_images")) {
                    JsonArray images = item.getAsJsonArray("additional_images");
                    for (int i = 0; i < images.size(); i++) {
                        additionalImages.add(images.get(i).getAsString());
                    }
                }

                // The item screen opens only when id, name, description and historical_information
                // were all present. clientId, audio and museum may still be null.
                if (name != null && description != null && historical_information != null && id != null) {
                    ViewItemModel viewItemModel = new ViewItemModel(id, clientId, name, description, main_image, historical_information, additionalImages, audio, video, "", "", museum);
                    // The scan guard is cleared before leaving, so a later scanner instance can
                    // accept codes again.
                    Utils.qrCodeScan = false;
                    Intent intent = new Intent(ctx, MainActivity.class);
                    // CLEAR_TOP returns to an existing MainActivity and drops any activities above
                    // it. Intent-flag extra 9 together with the qr_code_scan extra tells it that
                    // the item came from a scan.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(ctx.getString(R.string.sh_beacon_info), viewItemModel);
                    intent.putExtra(ctx.getString(R.string.sh_qr_code_scan), true);
                    intent.putExtra(ctx.getString(R.string.sh_intent_flag), 9);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        } catch (Exception ex) {
            Log.i("decription", "description");
        }
        Utils.qrCodeScan = false;
        Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
    }
}
