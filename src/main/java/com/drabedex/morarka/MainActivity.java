/*
 * Runs the app's main screen: a navigation drawer whose rows swap fragments into fragment_layout,
 * floating buttons for QR and beacon scanning, and the background work started at launch. onCreate
 * builds the toolbar and drawer through the static initDrawer and syncDrawerFromServer helpers,
 * which take the activity as a Context and cast it back to Activity. It then fetches the beacon
 * list, starts the location, timer and beacon services, and sends the push token once. Launch
 * intents and local broadcasts can open an item or event detail fragment directly. Request code 1
 * routes both the location-settings dialog and the Bluetooth enable request to onActivityResult,
 * and onStart/onStop flip a shared app-background flag.
 */
package com.drabedex.morarka;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.activityList.FeedbackFragment;
import com.drabedex.morarka.activityList.LoginActivity;
import com.drabedex.morarka.activityList.LoginView;
import com.drabedex.morarka.activityList.MuseumsActivity;
import com.drabedex.morarka.activityList.ProfileFragment;
import com.drabedex.morarka.activityList.ScanQRActivity;
import com.drabedex.morarka.adapter.SubMenuAdapter;
import com.drabedex.morarka.fragment.AboutMuseumFragment;
import com.drabedex.morarka.fragment.BookmarkFragment;
import com.drabedex.morarka.fragment.ChangePasswordFrag;
import com.drabedex.morarka.fragment.EventsDetailFragment;
import com.drabedex.morarka.fragment.EventsFragment;
import com.drabedex.morarka.fragment.GalleryFragment;
import com.drabedex.morarka.fragment.ItemDetailFragment;
import com.drabedex.morarka.fragment.ReportAnBugFragment;
import com.drabedex.morarka.fragment.ViewNotificationFrag;
import com.drabedex.morarka.fragment.VisitedMuseumFragment;
import com.drabedex.morarka.models.AboutModel;
import com.drabedex.morarka.models.EventModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.services.BeaconDetectService;
import com.drabedex.morarka.services.DownloadImage;
import com.drabedex.morarka.services.MyLocationService;
import com.drabedex.morarka.services.TimeInterval;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Keeps most shared state in SharedPreferences under shared_key rather than in fields, so the
 * static drawer helpers can rebuild their views from any Activity context without holding a
 * reference to this instance.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate; onStart and onResume rely on onCreate having run first for ctx, sh and
     * lableModel.
     */
    private Context ctx;
    private SharedPreferences sh;
    private LinearLayout drawerMain;
    private View header;
    private Toolbar toolbar;
    /**
     * Fades a view from fully opaque to half opacity as click feedback; initDrawer builds its own
     * separate instance for its listeners.
     */
    final AlphaAnimation clickAnimation = new AlphaAnimation(1.0F, 0.5F);
    private DrawerLayout drawer;
    private NavigationView leftNavigationView;
    private ImageView logoImage;
    /**
     * Ties the requestPermissions calls in checkLocationPermission to the matching case in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Text labels in the current language, parsed from the JSON stored under text_language;
     * onResume takes the session-expired message from it.
     */
    private OtherTextModel lableModel;
    /**
     * Built once in onCreate and reused for the beacon-list and push-token calls.
     */
    private APIInterface apiInterface;


    /**
     * Replaces whatever fragment is in fragment_layout with the given one and records the
     * transaction on the back stack, so back restores the previous fragment. It is used for About,
     * QR item details and event details alike.
     */
    private void callAboutFrag(Fragment detFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_layout, detFragment).addToBackStack(null);
        ft.commit();
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy location requirement
     * and, if they can be changed, shows the system dialog to change them. onStart calls it, so
     * the check repeats every time the activity becomes visible.
     */
    private void displayLocationSettingsRequest(Context context) {
        // A fresh client is built per call and disconnected in the callback, so no client outlives
        // a single check.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        // These values only describe the requirement to the settings check (high accuracy, 10000
        // ms interval, 5000 ms fastest); no location updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Marks location as required by the app, so the settings dialog is offered whenever a
        // resolution exists.
        builder.setAlwaysShow(true);

        // The check is asynchronous; its outcome arrives in onResult on the main thread.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client served only this one check, so it is released before the status is
                // handled.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // Only these three codes are handled; any other status code falls through without
                // action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.i("", "All location settings are satisfied.");
                        break;
                    // Request code 1 is the same one the Bluetooth enable request uses, so either
                    // outcome reaches onActivityResult, which may start MyLocationService.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. Show the user a dialog to upgrade them.
                        Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(MainActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i("", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Registered in onCreate; expects a ViewItemModel under the "message" extra and rewraps it
     * under sh_beacon_info, the same key the QR path in onCreate uses for ItemDetailFragment.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            if (drawerMain != null) {
                // The floating button bar may have been hidden by the profile or feedback rows, so
                // it is shown again before the item opens.
                drawerMain.setVisibility(View.VISIBLE);

            }
            ViewItemModel detailBean = intent.getParcelableExtra("message");
            Log.d("receiver", "Got message: " + detailBean.getDetails());
            Fragment fragment = null;
            Bundle b = new Bundle();
            b.putParcelable(getString(R.string.sh_beacon_info), detailBean);
            fragment = new ItemDetailFragment();
            fragment.setArguments(b);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Unlike callAboutFrag, this replace is not added to the back stack, so back does not
            // return to the fragment it replaced.
            ft.replace(R.id.fragment_layout, fragment);
            // Broadcasts can arrive after the state is saved, for example while the app is in the
            // background; a plain commit would throw IllegalStateException then, and after
            // onDestroy the transaction is skipped entirely.
            if (!isDestroyed())
                ft.commitAllowingStateLoss();

        }
    };

    /**
     * Static so other screens can rebuild the drawer; ctx must be an Activity because the floating
     * buttons are looked up through a cast. It reads the labels and user data straight from
     * SharedPreferences rather than from any instance fields.
     */
    public static void initDrawer(final NavigationView leftNvm, final DrawerLayout drawer, final Context ctx) {
        SharedPreferences sh = ctx.getSharedPreferences(ctx.getString(R.string.shared_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String langText = sh.getString(ctx.getString(R.string.text_language), "");
        // Parses the same label JSON that onCreate parses, so drawer texts follow whatever
        // language was stored last.
        final OtherTextModel lableModel = gson.fromJson(langText, OtherTextModel.class);
        final LinearLayout myMuseum = drawer.findViewById(R.id.tv_drawe_museum);
        final LinearLayout myVisitedMuseum = drawer.findViewById(R.id.tv_drawe_visitedmuseum);
        final LinearLayout myBookmark = drawer.findViewById(R.id.tv_drawe_bookmark);
        final LinearLayout myProfile = drawer.findViewById(R.id.tv_drawe_profile);
        final LinearLayout myGallery = drawer.findViewById(R.id.tv_drawe_gallery);
        final LinearLayout changePassword = drawer.findViewById(R.id.tv_drawe_changepass);

        // Visibility changes only when the social-login key exists: true hides the change-password
        // row, false shows it, and a missing key leaves the layout default.
        if (sh.contains(ctx.getString(R.string.sh_social_login))) {
            if (sh.getBoolean(ctx.getString(R.string.sh_social_login), false)) {
                changePassword.setVisibility(View.GONE);
            } else {
                changePassword.setVisibility(View.VISIBLE);
            }
        }

        final LinearLayout myEvents = drawer.findViewById(R.id.tv_drawe_events);
        final LinearLayout feedback = drawer.findViewById(R.id.tv_drawe_feedback);
        final LinearLayout viewNotification = drawer.findViewById(R.id.tv_drawe_viewNotification);
        final LinearLayout reportBug = drawer.findViewById(R.id.tv_drawe_reportbug);


        final LinearLayout scanQr = drawer.findViewById(R.id.tv_drawe_scanQr);

        //main button
        final LinearLayout scanQrImg = ((Activity) ctx).findViewById(R.id.iv_scan_img);
        final ImageView scanQrImgBt = ((Activity) ctx).findViewById(R.id.iv_scan_img_bt);
        // The floating button bar is made visible on every drawer init, undoing any hide done by
        // the profile or feedback rows.
        final LinearLayout drawerMain = ((Activity) ctx).findViewById(R.id.drawer_main);
        drawerMain.setVisibility(View.VISIBLE);
        final LinearLayout scanBeacon = ((Activity) ctx).findViewById(R.id.iv_scan_beacon);
        final ImageView scanBeaconBt = ((Activity) ctx).findViewById(R.id.iv_scan_beacon_bt);
        final LinearLayout restLogo = ((Activity) ctx).findViewById(R.id.iv_restLogo);
        final ImageView restLogoBt = ((Activity) ctx).findViewById(R.id.iv_restLogo_bt);
        //end region

        final TextView aboutText = drawer.findViewById(R.id.drawe_about_txt);
        // Only the About and Museum labels are trimmed; the other labels are set exactly as
        // stored.
        aboutText.setText(lableModel.getAbout().trim());
        TextView dText = drawer.findViewById(R.id.drawer_museum_txt);
        dText.setText(lableModel.getMuseum().trim());

        dText = drawer.findViewById(R.id.drawer_visitedmuseum_txt);
        dText.setText(lableModel.getVisitedMuseum());
        dText = drawer.findViewById(R.id.drawer_bookmark_txt);
        dText.setText(lableModel.getMyBookmark());
        dText = drawer.findViewById(R.id.drawer_gallery_txt);
        dText.setText(lableModel.getGallery());
        dText = drawer.findViewById(R.id.drawer_profile_txt);
        dText.setText(lableModel.getProfile());
        dText = drawer.findViewById(R.id.drawer_changepass_txt);
        dText.setText(lableModel.getChangePassword());


        dText = drawer.findViewById(R.id.drawer_events_txt);
        dText.setText(lableModel.getEvent());
        dText = drawer.findViewById(R.id.drawer_feedback_txt);
        dText.setText(lableModel.getFEEDBACK());
        dText = drawer.findViewById(R.id.drawe_festival_txt);
        dText.setText(lableModel.getShekhawatiFestival());

        dText = drawer.findViewById(R.id.drawer_viewNotification_txt);
        dText.setText(lableModel.getViewNotification());
        dText = drawer.findViewById(R.id.drawer_reportbug_txt);
        dText.setText(lableModel.getReportAnIssue());
        final TextView name = drawer.findViewById(R.id.tv_drawe_name);
        TextView logOutTv = drawer.findViewById(R.id.tv_drawe_logout);
        logOutTv.setText(lableModel.getLOGOUT());
        final LinearLayout layoutLogut = drawer.findViewById(R.id.logout_view);

        // The stored name replaces the layout text only when it is non-empty; otherwise the
        // layout's default text stays.
        String n = sh.getString(ctx.getString(R.string.sh_name), "");
        if (n != null) {
            if (!n.equals(""))
                name.setText(n);
        }
        // One animation instance is shared by every listener set up below.
        final AlphaAnimation clickAnimation = new AlphaAnimation(1.0F, 0.5F);
        // Most rows follow one pattern: animate, close the drawer if present, then hand a new
        // fragment to DrawerUtils.callFragment.
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new AboutMuseumFragment(), ctx);

            }
        });
        myMuseum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new MuseumsActivity(), ctx);

            }
        });
        myVisitedMuseum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new VisitedMuseumFragment(), ctx);

            }
        });

        myBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new BookmarkFragment(), ctx);
            }
        });
        myGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new GalleryFragment(), ctx);
            }
        });
        // Profile differs from the common pattern: it hides the floating button bar and opens
        // through callProfileFragment instead of callFragment.
        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                drawerMain.setVisibility(View.GONE);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callProfileFragment(new ProfileFragment(), ctx);
            }
        });
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new ChangePasswordFrag(), ctx);
            }
        });
        myEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new EventsFragment(), ctx);
            }
        });
        // The bar is hidden and the drawer closed before the client-id check, so both happen even
        // when the session-expired dialog is shown instead of the feedback screen.
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                drawerMain.setVisibility(View.GONE);
                if (drawer != null) drawer.closeDrawers();
                // Only the presence of sh_clientId is tested; when it is missing, the dialog leads
                // to LoginView.
                if (sh.contains(ctx.getString(R.string.sh_clientId))) {
                    String clientId = sh.getString(ctx.getString(R.string.sh_clientId), "");
                    if (clientId != null)
                        DrawerUtils.callProfileFragment(new FeedbackFragment(), ctx);
                } else {
                    Utils.showAleartDialogSubmit(ctx, lableModel.getSessionExpired(), new Intent(ctx, LoginView.class));

                }
            }
        });
        viewNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new ViewNotificationFrag(), ctx);

            }
        });

        reportBug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (drawer != null) drawer.closeDrawers();
                DrawerUtils.callFragment(new ReportAnBugFragment(), ctx);

            }
        });




        // The QR layout and its image button behave identically: a network check gates the start
        // of ScanQRActivity, and otherwise a connection-error dialog appears.
        scanQrImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (Utils.networkChecked(ctx)) {
                    Intent intent = new Intent(ctx, ScanQRActivity.class);
                    ctx.startActivity(intent);
                } else {
                    Utils.showAleartDialogSubmit(ctx, ctx.getString(R.string.net_connection_error));
                }
            }
        });
        // Both the logo layout and its button open the drawer from the left edge.
        restLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        scanQrImgBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (Utils.networkChecked(ctx)) {
                    Intent intent = new Intent(ctx, ScanQRActivity.class);
                    ctx.startActivity(intent);
                } else {
                    Utils.showAleartDialogSubmit(ctx, ctx.getString(R.string.net_connection_error));
                }
            }
        });
        restLogoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        // Starts a beacon scan: sets the beacon-enable flag, drops any stored uuid, major and
        // minor, shows a progress dialog, and asks the user to turn Bluetooth on if it is off.
        // That request uses code 1, whose result reaches onActivityResult.
        scanBeaconBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Utils.setBeaconEnable(true, ctx);
                if (sh.contains(ctx.getString(R.string.sh_uuid))) {
                    SharedPreferences.Editor ed = sh.edit();
                    ed.remove(ctx.getString(R.string.sh_uuid));
                    ed.remove(ctx.getString(R.string.sh_major));
                    ed.remove(ctx.getString(R.string.sh_minor));
                    ed.commit();
                }
                DrawerUtils.showPrograssDialog(ctx);

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A null adapter means the device has no Bluetooth; then only the flag, key
                // removal and dialog take effect.
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {

                        // Create a new Intent object
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // start bluetooth enable intent
                        ((Activity) ctx).startActivityForResult(intent, 1);

                    }
                }
            }
        });

        // Same steps as the image button above, except the beacon-enable flag is set after the
        // progress dialog instead of first.
        scanBeacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                if (sh.contains(ctx.getString(R.string.sh_uuid))) {
                    SharedPreferences.Editor ed = sh.edit();
                    ed.remove(ctx.getString(R.string.sh_uuid));
                    ed.remove(ctx.getString(R.string.sh_major));
                    ed.remove(ctx.getString(R.string.sh_minor));
                    ed.commit();
                }
                DrawerUtils.showPrograssDialog(ctx);

                Utils.setBeaconEnable(true, ctx);
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {

                        // Create a new Intent object
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // start bluetooth enable intent
                        ((Activity) ctx).startActivityForResult(intent, 1);

                    }
                }
            }
        });
        // Logout order: turn Bluetooth off, stop the timer and beacon services, clear the stored
        // beacon keys, send the logout call, then log out locally.
        layoutLogut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                 BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if(m_BluetoothAdapter!=null) {
                    if (m_BluetoothAdapter.isEnabled()) {
                        // disable() switches Bluetooth off for the whole device, not just for this
                        // app.
                        m_BluetoothAdapter.disable();
                    }
                }
                // Stops the two services that onCreate starts when they are not already running.
                ctx.stopService(new Intent(ctx,TimeInterval.class));
                ctx.stopService(new Intent(ctx,BeaconDetectService.class));


                String id = sh.getString(ctx.getString(R.string.sh_id), "");
                // The user id is appended to the logout path; for id "42" the request goes to
                // UrlList.logout followed by "42".
                String callUrl = UrlList.logout + id;
                final DatabaseHandler db = new DatabaseHandler(ctx);
                if (sh.contains(ctx.getString(R.string.sh_uuid))) {
                    SharedPreferences.Editor ed = sh.edit();
                    ed.remove(ctx.getString(R.string.sh_uuid));
                    ed.remove(ctx.getString(R.string.sh_major));
                    ed.remove(ctx.getString(R.string.sh_minor));
                    ed.commit();
                }
                // A new client is built here because this static method has no access to the
                // activity's apiInterface field.
                APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                Call<JsonObject> call = apiInterface.logoutUser(callUrl);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.d(ctx.getString(R.string.app_name), response.message());
                        // Local tables are wiped only once the server answers; a failed call
                        // leaves them in place.
                        db.deleteAllTables();

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        call.cancel();
                    }
                });
                // Runs right after enqueuing, without waiting for the logout response.
                Utils.logoutUser(ctx);


            }
        });
    }

    /**
     * Wires two collapsible lists in the drawer that act as an accordion: opening one collapses
     * the other. Each time a list opens, it rereads its rows from the database and gets a new
     * adapter.
     */
    private static void initSubMenuView(final View drawer, final Context ctx) {
        final DatabaseHandler db = new DatabaseHandler(ctx);

        final RecyclerView recyclerView = drawer.findViewById(R.id.sub_menu_rec_view);
        final RecyclerView festRecyclerView = drawer.findViewById(R.id.festival_menu_rec_view);
        DrawerLayout drawerLayout = ((Activity) ctx).findViewById(R.id.drawer);
        final LinearLayout festLayout = drawer.findViewById(R.id.festival_layout);
        final ImageView festIv = drawer.findViewById(R.id.shekhawati_down_img);
        final ImageView subDown = drawer.findViewById(R.id.menu_down_img);

        final LinearLayout down = drawer.findViewById(R.id.down_key);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The festival section is collapsed first, so at most one list is ever open after
                // a tap.
                festLayout.setVisibility(View.GONE);
                festIv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.down_arrow));
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                    subDown.setImageDrawable(ctx.getResources().getDrawable(R.drawable.down_arrow));
                } else {
                    // Rows come from the "festival" query without CMS entries for Utils.clientId;
                    // the festival toggle below uses the CMS variant of the same query.
                    ArrayList<AboutModel> arrayList = db.getAboutDetailsWithNotCms(Utils.clientId, "festival");
                    SubMenuAdapter adapter = new SubMenuAdapter(ctx, arrayList);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setLayoutManager(mLayoutManager);
                    // Arrow icons track state: chevron_up while a list is open, down_arrow while
                    // it is closed.
                    subDown.setImageDrawable(ctx.getResources().getDrawable(R.drawable.chevron_up));
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        });

        final LinearLayout festDown = drawer.findViewById(R.id.shekhawati_down_key);
        // Mirrors the sub-menu toggle. For example, if the sub-menu is open and the festival row
        // is tapped, the sub-menu hides with a down arrow while the festival layout opens with
        // chevron_up.
        festDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.GONE);
                subDown.setImageDrawable(ctx.getResources().getDrawable(R.drawable.down_arrow));
                if (festLayout.getVisibility() == View.VISIBLE) {
                    festLayout.setVisibility(View.GONE);
                    festIv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.down_arrow));
                } else {
                    ArrayList<AboutModel> arrayList = db.getAboutDetailsWithCms(Utils.clientId, "festival");
                    SubMenuAdapter adapter = new SubMenuAdapter(ctx, arrayList);
                    festRecyclerView.setAdapter(adapter);
                    festRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                    festRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    festRecyclerView.setLayoutManager(mLayoutManager);
                    festIv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.chevron_up));
                    festLayout.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * Both the location-settings resolution and the Bluetooth enable request use code 1, so either
     * result lands here. The service start depends only on the API level and the overlay
     * permission, not on resultCode.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Below API 23 the overlay permission is not granted at runtime, so the service starts
            // directly; from API 23 it starts only when drawing over other apps is allowed, and
            // otherwise nothing happens.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startService(new Intent(MainActivity.this, MyLocationService.class));
            } else {
                if (Settings.canDrawOverlays(this)) {
                    startService(new Intent(MainActivity.this, MyLocationService.class));
                }
            }

        }
    }

    /**
     * Wraps the base context with Calligraphy so its custom fonts apply to inflated views; this
     * has to happen here, before any view is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Returns true only when fine location is already granted. Otherwise it starts an asynchronous
     * request, showing an explanation dialog first when the system asks for one, and returns false
     * at once. The user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // The system reports true here after an earlier denial; the request is then sent only
            // when the user presses OK in the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the soft keyboard when a touch lands outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Only ACTION_UP and ACTION_MOVE are checked; focused views whose class is under
        // android.webkit are left alone.
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the view's parent coordinates. Example: rawX
            // 50, left 20, on-screen x 100 gives x = 50 + 20 - 100 = -30, which is less than left
            // 20, so the touch is outside and the keyboard hides.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // check.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Checks whether a service of the given class is currently running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Asks for every running service (limit Integer.MAX_VALUE) and matches by fully qualified
        // class name; onCreate uses this so a running service does not get another start command.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up the screen and starts background work in a fixed order: initial fragment, layout,
     * drawer, broadcast receiver, beacon-list fetch, language sync, services, token registration,
     * and finally any fragment requested by the launch intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the previous fragments itself, so About is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            // commit only schedules the transaction, so it runs after setContentView below has
            // created fragment_layout.
            callAboutFrag(new AboutMuseumFragment());
        }

        setContentView(R.layout.main_activity);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // Saves the static Utils.clientId as a string in preferences.
        Utils.storeClientId(Utils.clientId + "", this);
        ctx = this;
        sh = ctx.getSharedPreferences(ctx.getString(R.string.shared_key), Context.MODE_PRIVATE);


        Gson gson = new Gson();
        String langText = sh.getString(ctx.getString(R.string.text_language), "");
        lableModel = gson.fromJson(langText, OtherTextModel.class);
        drawerMain = findViewById(R.id.drawer_main);
        drawerMain.setVisibility(View.VISIBLE);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's menu icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);

        toggle.syncState();

        leftNavigationView = findViewById(R.id.nav_left_view);
        header = leftNavigationView.findViewById(0);

        // Menu items only close the drawer; navigation is handled by the custom rows wired in
        // initDrawer.
        leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        initDrawer(leftNavigationView, drawer, ctx);
        if (leftNavigationView != null) syncDrawerFromServer(ctx, leftNavigationView);
        logoImage = findViewById(R.id.offers_heading);


        // Item detail opened from a QR code scan
        if (getIntent().hasExtra(getString(R.string.sh_intent_flag))) {
            // Both the intent-flag extra and a true QR-scan extra are needed before the scanned
            // item opens.
            boolean isQRScanFlag = getIntent().getBooleanExtra(getString(R.string.sh_qr_code_scan), false);
            if (isQRScanFlag) {
                if (drawerMain != null) {
                    drawerMain.setVisibility(View.VISIBLE);

                }
                ViewItemModel detailBean = getIntent().getParcelableExtra(getString(R.string.sh_beacon_info));
                Fragment fragment = null;
                Bundle b = new Bundle();
                b.putParcelable(getString(R.string.sh_beacon_info), detailBean);
                // The QR flag travels with the item, so the detail fragment receives both values.
                b.putBoolean(getString(R.string.sh_qr_code_scan), isQRScanFlag);
                fragment = new ItemDetailFragment();
                fragment.setArguments(b);
                // Goes through callAboutFrag, so the item sits on the back stack above About.
                callAboutFrag(fragment);

            }

        }

        // The receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
        // Fetches the beacon list with the stored client id, user id, app token and language code.
        final DatabaseHandler dbhelper = new DatabaseHandler(ctx);
        final String clientId = sh.getString(getString(R.string.sh_clientId), "");
        String id = sh.getString(getString(R.string.sh_id), "");
        String token = sh.getString(getString(R.string.sh_appToken_id), "");
        String lang = sh.getString(getString(R.string.sh_langCode), "");
        String url = UrlList.allBeaconsList;
        apiInterface.allBeaconsList(clientId, id, token, lang, url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    // success is compared as the string "1"; any other value skips the body.
                    if (response.body().get("success").getAsString().equals("1")) {

                        JsonArray jsonArray = response.body().getAsJsonArray("data");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            // Only the first array element is read to decide whether to download.
                            JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                            // Example: a first element with id "12" parses to 12 and is looked up
                            // as "12"; without an id key the lookup uses "0".
                            int id = 0;
                            if (jsonObject.has("id"))
                                id = Integer.parseInt(jsonObject.get("id").getAsString());

                            // If that beacon is already stored, nothing is downloaded; otherwise
                            // DownloadImage receives the whole response body serialized to JSON
                            // under sh_all_beacon_list.
                            if (dbhelper.getBeaconDetails(id + "", clientId) == null) {
                                Gson gson = new Gson();
                                Intent downloadIntent = new Intent(ctx, DownloadImage.class);
                                downloadIntent.putExtra(ctx.getString(R.string.sh_all_beacon_list), gson.toJson(response.body()));
                                ctx.startService(downloadIntent);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }
        });
        // When the guest language differs from the current language code, it becomes the new code
        // and the labels for it are fetched.
        String guastLang = sh.getString(getString(R.string.sh_guest_language), "");
        String curtLang = sh.getString(getString(R.string.sh_langCode), "");
        if (!guastLang.equals(curtLang)) {
            SharedPreferences.Editor ed = sh.edit();
            ed.putString(ctx.getString(R.string.sh_langCode), guastLang);
            ed.commit();

            DrawerUtils.getMasterWords(guastLang, ctx, 4);
        }
        // MyLocationService is started on every onCreate, while the timer and beacon services
        // start only if they are not already running.
        startService(new Intent(MainActivity.this, MyLocationService.class));

        if (!isMyServiceRunning(TimeInterval.class))
            startService(new Intent(MainActivity.this, TimeInterval.class));
        if (!isMyServiceRunning(BeaconDetectService.class))
            startService(new Intent(getBaseContext(), BeaconDetectService.class));

        // The push token is sent only when a user id and a token are stored and the sent flag is
        // still absent, so it goes out once per flag.
        if (sh.contains(getString(R.string.sh_id))) {
            if (sh.contains(getString(R.string.register_token))) {
                if (!sh.contains(getString(R.string.sh_tokenSend_flag))) {
                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // The device's ANDROID_ID is sent along with the token.
                    sendRegistrationToServer(sh.getString(getString(R.string.register_token), null), android_id);
                }
            }
        }
        if (getIntent().hasExtra(getString(R.string.sh_intent_flag))) {
            // A value of 1 clears the stored beacon uuid, major and minor; About is shown already,
            // from the start of onCreate. A value of 2 builds an event from the not_* extras. The
            // default 0 does neither.
            int intentFlag = getIntent().getIntExtra(getString(R.string.sh_intent_flag), 0);
            if (intentFlag == 1) {
                SharedPreferences.Editor ed = sh.edit();
                ed.remove(getString(R.string.sh_uuid));
                ed.remove(getString(R.string.sh_major));
                ed.remove(getString(R.string.sh_minor));
                ed.commit();
            }

            if (intentFlag == 2) {

                // getStringExtra returns null for any missing extra, so absent fields reach
                // EventModel as null.
                String notificationId=getIntent().getStringExtra("not_id");
                String date=getIntent().getStringExtra("not_date");
                String details=getIntent().getStringExtra("not_details");
                String img=getIntent().getStringExtra("not_img");
                String interested=getIntent().getStringExtra("not_interested");
                String notInterested=getIntent().getStringExtra("not_not_interested");
                String maybe=getIntent().getStringExtra("not_maybe");
                String name=getIntent().getStringExtra("not_name");
                String title=getIntent().getStringExtra("not_title");
                String location=getIntent().getStringExtra("not_location");

                // Utils.clientId fills the client-id slot; the other values come straight from the
                // notification extras.
                EventModel bean=new EventModel(notificationId,Utils.clientId+"",details,name,title,location,date,img,interested,notInterested,maybe);
                Fragment fragment = null;
                if (bean != null) {
                    Bundle b = new Bundle();
                    b.putParcelable(ctx.getString(R.string.details), bean);
                    fragment = new EventsDetailFragment();
                    fragment.setArguments(b);
                } else {
                    fragment = new AboutMuseumFragment();
                }
                if (fragment != null) {
                    // Pushed through callAboutFrag, so back returns to About.
                    callAboutFrag(fragment);


                }
            }
        }
    }

    /**
     * Registers the push token for the stored user. Only a response with success "1" or "2" stores
     * sh_tokenSend_flag; any other answer or a failure leaves it absent, so onCreate sends the
     * token again on the next launch.
     */
    private void sendRegistrationToServer(String token, String android_id) {
        String clientId = sh.getString(getString(R.string.sh_clientId), "");
        String id = sh.getString(getString(R.string.sh_id), "");
        String apptoken = sh.getString(getString(R.string.sh_appToken_id), "");
        String url = UrlList.addGuestToken;
        apiInterface.addGuestToken(id, apptoken,token,android_id,url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(getString(R.string.app_name), response.message());
                JsonObject jsonObject = response.body();
                if (response.body() != null) {
                    // Both "1" and "2" count as sent; for example, a body with success "2" still
                    // writes the flag as "1".
                    if (jsonObject.get("success").getAsString().equals("1") ||
                            jsonObject.get("success").getAsString().equals("2")) {
                        SharedPreferences.Editor ed = sh.edit();
                        ed.putString(getString(R.string.sh_tokenSend_flag), "1");
                        ed.commit();


                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Despite its name, this makes no API call itself: it loads the stored profile image URL with
     * Glide, then builds the drawer's collapsible sub-menus from the local database.
     */
    public static void syncDrawerFromServer(Context ctx, View drawer) {
        SharedPreferences sh = ctx.getSharedPreferences(ctx.getString(R.string.shared_key), Context.MODE_PRIVATE);
        String clientId = sh.getString(ctx.getString(R.string.sh_clientId), "");
        String id = sh.getString(ctx.getString(R.string.sh_id), "");
        final String logoUrl = sh.getString(ctx.getString(R.string.sh_image_url), "");
        final CircleImageView imageView = drawer.findViewById(R.id.iv_profile1);
        // A half-size thumbnail loads first; face_profile serves as both placeholder and error
        // image.
        Glide.with(ctx).load(logoUrl).thumbnail(0.5f).
                apply(new RequestOptions().placeholder(R.drawable.face_profile).
                        error(R.drawable.face_profile)).into(imageView);
        initSubMenuView(drawer, ctx);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                    }

                }
                return;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("museum", "onDestory");
        // Pairs with the registration in onCreate; after this, broadcasts no longer open item
        // details.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("museum", "onPause");
    }

    /**
     * Repeats on every return to the foreground: reloads the app logo, checks the session, checks
     * the location permission, and warns when offline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Loads a 5% size thumbnail first, with face_profile as the placeholder.
        Glide.with(ctx).load(sh.getString(ctx.getString(R.string.sh_app_logo), "")).thumbnail(0.05f).
                apply(new RequestOptions().placeholder(R.drawable.face_profile)).into(logoImage);
        // A missing user id is treated as an expired session, and the dialog leads to
        // LoginActivity.
        if (!sh.contains(ctx.getString(R.string.sh_id))) {
            Utils.showAleartDialogSubmit(ctx, lableModel.getSessionExpired(), new Intent(ctx, LoginActivity.class));
        }
        // When permission is missing, this call starts the request and returns false.
        if (checkLocationPermission()) {
            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

            }
        }
        // The snackbar's margins are set to zero; its Close action has an empty handler, so
        // tapping it only dismisses the bar.
        if (!Utils.networkChecked(MainActivity.this)) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.coordinator_layout), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                    snackbar.getView().getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            snackbar.getView().setLayoutParams(params);
            snackbar.show();
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("museum", "onRestart");
    }

    /**
     * Set by the first back press and cleared 2 seconds later by a posted runnable.
     */
    boolean backPressedOnce = false;

    /**
     * Example: the first press shows the toast and arms the flag; a second press within 2000 ms
     * calls super and then finish(), so the activity closes even if fragments remain on the back
     * stack. A press after 2000 ms only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            finish();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
                // Clears the background flag that onStop sets.
                Utils.setAppBackground(false, this);
        // Runs the location-settings check on every start, using the ctx set in onCreate.
        displayLocationSettingsRequest(ctx);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("museum", "onStop");
        // Marked in the background until onStart, so BeaconDetectService raises the notification
        // flag for TimeInterval instead of opening the item.
        Utils.setAppBackground(true, this);
    }
}
