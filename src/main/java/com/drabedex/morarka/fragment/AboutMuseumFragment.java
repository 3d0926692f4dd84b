/*
 * Shows one client's about entries of cms type "location" in a two-column grid. It reads the local
 * database first and calls the server only when that read is empty and the network is up. The
 * client id comes from the launching intent's select_museum_id extra if select_museum is present,
 * otherwise from the sh_clientId preference, otherwise "0". A server reply with success "1" has
 * each data object stored in the database along with its extra images, after which the list is
 * re-read and the adapter refreshed; "0" shows a no-data alert and "3" logs the user out. Labels
 * come from an OtherTextModel kept as JSON in preferences, and when Bluetooth exists but is off
 * the user is asked to enable the auto guide.
 */
package com.drabedex.morarka.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.AboutAdapter;
import com.drabedex.morarka.models.AboutModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.SubmenuModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* It call the submenu parent category
* */
public class AboutMuseumFragment extends Fragment {

    /**
     * Built in onCreateView; syncFromServer relies on it, so it must not run before the view is
     * created.
     */
    private APIInterface apiInterface;
    private RecyclerView aboutView;
    private ArrayList<AboutModel> aboutList;
    private AboutAdapter adapter;
    private Context ctx;
    private SharedPreferences sh;
    private DatabaseHandler db;

    private ProgressBar progress_bar;
    private TextView homeText;
    private ArrayList<SubmenuModel> listOfSubMenu;
    /**
     * Parsed in onCreateView from the JSON stored under text_language; initView and the dialog
     * read it, so that JSON must exist before this fragment opens.
     */
    private OtherTextModel lableModel;
    private NavigationView leftNavigationView;

    /**
     * Shared by both dialog buttons, fading from full to half opacity.
     */
    final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);


    /**
     * Must run after lableModel is set, since it fills homeText from it.
     */
    private void initView(View view) {

        aboutView = view.findViewById(R.id.about_view);
        homeText = view.findViewById(R.id.home_text);
        homeText.setText(lableModel.getHome());

        progress_bar = view.findViewById(R.id.progress_bar);

    }


    /**
     * @see "Convert jsonarray to arraylist and update list. First filter data according to id"
     */

    private void setAboutDetails(JsonObject jsonObject) {

        if (jsonObject != null) {
            // The success code is compared as text; any code other than "0", "3" or "1" leaves the
            // screen unchanged.
            if (jsonObject.get("success").getAsString().equals("0")) {
                Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
            } else if (jsonObject.get("success").getAsString().equals("3")) {
                Utils.logoutUser(ctx);
            } else if (jsonObject.get("success").getAsString().equals("1")) {

                JsonArray jsonArray = jsonObject.getAsJsonArray("data");

                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject object = jsonArray.get(i).getAsJsonObject();
                    // icon, id, client_id, title and description must be present in every object,
                    // while image, cms_type, historical_information and additional_image are
                    // optional and default to empty.
                    String icon = object.get("icon").getAsString();
                    String image = "";
                    if (object.has("image"))
                        image = object.get("image").getAsString();

                    String cmsType = "";
                    if (object.has("cms_type")) {
                        cmsType = object.get("cms_type").getAsString();
                    }
                    String id = object.get("id").getAsString();
                    String client_id = object.get("client_id").getAsString();
                    String title = object.get("title").getAsString();
                    String historicalInfo = "";
                    if (object.has("historical_information"))
                        historicalInfo = object.get("historical_information").getAsString();
                    String description = object.get("description").getAsString();
                    // Removes every newline and carriage return without inserting a space, so
                    // "first\nsecond" becomes "firstsecond".
                    String des = description.replaceAll("[\n\r]", "");

                    JsonArray imageArray = new JsonArray();
                    if (object.has("additional_image"))
                        imageArray = object.getAsJsonArray("additional_image");

                    for (int j = 0; j < imageArray.size(); j++) {
                        String imageUrl = imageArray.get(j).getAsString();
                        // Extra images are stored keyed by the entry id before the entry itself is
                        // stored.
                        db.addImageAbout(id, imageUrl);
                    }

                    // id and client_id must be numeric strings or parseInt throws.
                    AboutModel about = new AboutModel(Integer.parseInt(id), Integer.parseInt(client_id), title.trim(), icon, des.trim(), image, historicalInfo);
                    about.setCmsType(cmsType);
                    db.addAboutDetails(about);

                    // The list is re-read after each stored entry, filtered by that entry's
                    // client_id and the "location" type, so entries of other types are stored but
                    // not shown.
                    aboutList = db.getAboutDetailsWithCms(Integer.parseInt(client_id), "location");
                    adapter.updateView(aboutList);
                    adapter.notifyDataSetChanged();

                    // The progress bar is hidden only once a location entry has appeared;
                    // otherwise it stays visible.
                    if (aboutList.size() > 0) {
                        progress_bar.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.about_museum_activity, container, false);

        apiInterface = APIClient.getClient().create(APIInterface.class);
        ctx = getActivity();
        aboutList = new ArrayList<>();

        db = new DatabaseHandler(ctx);

        // Label texts, user id, token, client id and language code all come from this one
        // preferences file.
        sh = ctx.getSharedPreferences(ctx.getString(R.string.shared_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();

        lableModel = gson.fromJson(sh.getString(ctx.getString(R.string.text_language), ""), OtherTextModel.class);

        /** Get value from shred preferences */
        String userId = sh.getString(getString(R.string.sh_id), "");
        String accessToken = sh.getString(getString(R.string.sh_appToken_id), "");

        // selectedClientId selects which client the database read and the server sync below ask for.
        String selectedClientId = "0";


        // Runs before the intent check, so a museum name from the intent replaces the home label
        // set by initView.
        initView(view);

        /** Manage from where this fragment has called */
        if (((Activity) ctx).getIntent().hasExtra(getString(R.string.select_museum))) {
            String museumName = ((Activity) ctx).getIntent().getStringExtra(getString(R.string.select_museum));
            selectedClientId = ((Activity) ctx).getIntent().getStringExtra(getString(R.string.select_museum_id));

            homeText.setText(museumName);

        } else {

            /** Get client id from shared preference to get jsondata from server or archive */

            if (sh.contains(getString(R.string.sh_clientId))) {

                selectedClientId = sh.getString(getString(R.string.sh_clientId), "");

            } else {
                selectedClientId = "0";
            }

        }

        // selectedClientId must be a numeric string; the empty default makes parseInt throw.
        aboutList = db.getAboutDetailsWithCms(Integer.parseInt(selectedClientId), "location");
        adapter = new AboutAdapter(ctx, aboutList);
        aboutView.setAdapter(adapter);
        // Lets the RecyclerView skip relaying out itself when its items change.
        aboutView.setHasFixedSize(true);

        /** Fetch data from server if databse is null*/
        final int spanCount = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FacebookSdk.getApplicationContext(), spanCount);
        aboutView.setLayoutManager(gridLayoutManager);

        // A client with no stored location entries and a working connection triggers a server
        // call, while a client with stored entries never causes a server request here.
        if (Utils.networkChecked(ctx) && aboutList.size() == 0) {

            syncFromServer(userId, accessToken, selectedClientId);

        }

        leftNavigationView = getActivity().findViewById(R.id.nav_left_view);

        // getDefaultAdapter returns null on devices without Bluetooth, so the dialog only shows
        // when Bluetooth exists but is turned off.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                showEnableAutoGuideDialog(ctx);
            }

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows whenever the fragment returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * @param context This method is to ask user to turn on auto guide facility in the app
     */
    public void showEnableAutoGuideDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enable_auto_guide_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView titleView = dialog.findViewById(R.id.title_msg);

        Button yes = dialog.findViewById(R.id.yes);
        Button no = dialog.findViewById(R.id.no);


        // Button texts come from preferences and are empty when not stored.
        yes.setText(sh.getString(getString(R.string.sh_yes_txt), ""));
        no.setText(sh.getString(getString(R.string.sh_no_txt), ""));
        titleView.setText(lableModel.getEnableAutoGuide());
        dialog.setCanceledOnTouchOutside(true);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setAnimation(fadeAnimation);
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        // Choosing yes stores false with setBeaconEnable and asks the system to
                        // turn Bluetooth on with request code 1; choosing no stores true.
                        Utils.setBeaconEnable(false, context);
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    }

                }
                // The dialog closes whether or not the enable request was sent.
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setAnimation(fadeAnimation);
                Utils.setBeaconEnable(true, context);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * @param userId Userid logged in successfully
     * @param token  Token id used for api authentication
     * @see "This method get json data from server"
     */
    public void syncFromServer(String userId, String token, String id) {
        progress_bar.setVisibility(View.VISIBLE);

        // The path is aboutDetails, then the client id, a slash and the stored language code; for
        // example, id "5" with language "en" gives aboutDetails followed by "5/en".
        Call<JsonObject> call = apiInterface.getAboutList(userId, token, UrlList.aboutDetails + id + "/" + sh.getString(getString(R.string.sh_langCode), ""));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply without a body is ignored and the progress bar stays visible.
                if (response.body() != null) {
                    setAboutDetails(response.body());
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the list keeps what the database returned and only the progress bar
                // is hidden.
                call.cancel();
                progress_bar.setVisibility(View.GONE);

            }
        });

    }

}
