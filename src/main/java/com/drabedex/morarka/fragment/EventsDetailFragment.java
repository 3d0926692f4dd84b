/*
 * Shows one event passed in the arguments, with its picture and yes, no and maybe buttons for the
 * user's interest. onCreateView sets up the settings, API client, local database and labels. Then
 * init fills the texts, dims the answer already given, hides the buttons for past events and
 * starts loading the picture. onClick handles back, full-screen zoom and the three answers. An
 * answer is written to the database first and then sent by setInteresting, whose callbacks either
 * accept it into modelData and the button alphas or write modelData's previous answer back to the
 * database. onResume checks that a user id is still stored and otherwise offers the login screen.
 */
package com.drabedex.morarka.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.activityList.LoginActivity;
import com.drabedex.morarka.models.EventModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsDetailFragment extends Fragment implements View.OnClickListener{
    TextView nameText, titleText, dateText, descriptionText;
    LinearLayout yesLayout, noLayout, maybeLayout;
    /**
     * Event from the arguments; its three interest flags hold the answer currently shown, which is
     * what a rejected answer is rolled back to.
     */
    private EventModel modelData;
    private APIInterface apiInterface;
    private ImageView museum_image;
    NavigationView navView;
    private LinearLayout bottomLayout;
    /**
     * Set only after a picture decodes; until then a zoom tap does nothing.
     */
    private Bitmap imageBitmap;
    private SharedPreferences shPrefer;
    private ProgressBar progressBar;
    private OtherTextModel lableModel;
    private Context ctx;
    /**
     * Local store of each event's three interest flags; it is written before every request and
     * restored when the server does not accept the answer.
     */
    private DatabaseHandler db;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.events_detail_activity, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        db = new DatabaseHandler(ctx);
        navView = getActivity().findViewById(R.id.nav_left_view);
        // Parsed before init, which reads the home and event labels from it.
        lableModel = new Gson().fromJson(shPrefer.getString(getString(R.string.text_language), ""), OtherTextModel.class);
        init(convertView);

        return convertView;
    }

    /**
     * This method initialize the all view's
     *
     * @param view root view of the fragment
     */
    public void init(View view) {

        ImageView zoomView = view.findViewById(R.id.zoom_view);
        zoomView.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progress_bar);
        nameText = view.findViewById(R.id.tv_name);
        titleText = view.findViewById(R.id.tv_title);
        dateText = view.findViewById(R.id.tv_date);
        descriptionText = view.findViewById(R.id.tv_description);

        bottomLayout = view.findViewById(R.id.bottom_layout);
        yesLayout = view.findViewById(R.id.tv_yes);
        noLayout = view.findViewById(R.id.tv_no);
        maybeLayout = view.findViewById(R.id.tv_maybe);

        museum_image = view.findViewById(R.id.image);
        museum_image.setVerticalScrollBarEnabled(true);

        //Back Button code
        LinearLayout backBtnView = view.findViewById(R.id.back_view);
        backBtnView.setOnClickListener(this);

        //Set click listner for intrested button click events
        noLayout.setOnClickListener(this);
        maybeLayout.setOnClickListener(this);
        yesLayout.setOnClickListener(this);

        //Init events data
        modelData = getArguments().getParcelable(getString(R.string.details));
        nameText.setText(modelData.getName());
        titleText.setText(modelData.getTitle());
        dateText.setText(modelData.getDate());
        descriptionText.setText(modelData.getDescription());
        // The strings are compared as text, which follows date order only when both use the same
        // zero-padded, year-first layout; an earlier event date hides the answer buttons.
        if (modelData.getDate().compareTo(Utils.getCurrentDate()) < 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // Any flag other than "0" marks that answer as given; half alpha is how the given answer
        // is shown, as setInteresting also does.
        if (!modelData.getIntrested().equals("0")) {
            yesLayout.setAlpha(0.5f);
        }

        if (!modelData.getNot_intrested().equals("0")) {
            noLayout.setAlpha(0.5f);
        }

        if (!modelData.getMaybe().equals("0")) {
            maybeLayout.setAlpha(0.5f);
        }



        // An empty image value skips the network request and leaves the view blank.
        if (!modelData.getImg().equals("")) {
            loadPanoromaView(modelData.getImg());
        }

        //Text label initlize
        TextView yesText = view.findViewById(R.id.yes_txt);
        TextView noText = view.findViewById(R.id.no_txt);
        TextView maybeText = view.findViewById(R.id.maybe_txt);

        // Line breaks are stripped from the yes and no labels, but not from the maybe label.
        String txtYES = shPrefer.getString(getString(R.string.sh_yes_txt), "").replaceAll("(\\r|\\n)", "");
        String txtNo = shPrefer.getString(getString(R.string.sh_no_txt), "").replaceAll("(\\r|\\n)", "");
        String txtMaybe = shPrefer.getString(getString(R.string.sh_maybe_txt), "");


        yesText.setText(txtYES);
        noText.setText(txtNo);
        maybeText.setText(txtMaybe);


        TextView home_txt = view.findViewById(R.id.home_txt);
        TextView event_home = view.findViewById(R.id.home_event);
        TextView event_nametxt = view.findViewById(R.id.event_name);
        home_txt.setText(lableModel.getHome().trim());
        event_home.setText(lableModel.getEvent().trim());

        // The header shows the title, or the name when the title is empty.
        if(!modelData.getTitle().equals("")) {
            event_nametxt.setText(modelData.getTitle().trim());
        } else {
            event_nametxt.setText(modelData.getName().trim());
        }

    }


    /**
     * This method get panorama image and set it
     *
     * @param url url
     */
    private void loadPanoromaView(final String url) {
        if (url != null && !url.equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            apiInterface.fetchImage(url).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The whole body is decoded into a Bitmap and then closed; a body that
                            // cannot be decoded gives null, and nothing changes.
                            final Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                            response.body().close();
                            if (bmp != null) {
                                // The url is stored as the tag before imageBitmap is set, so
                                // whenever the zoom branch runs, the tag is there for
                                // getTag().toString().
                                museum_image.setTag(url);
                                loadPhotoSphere(bmp);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    call.cancel();
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * This method set map imagge into container
     *
     * @param bmp bitmap image
     */
    private void loadPhotoSphere(Bitmap bmp) {
        museum_image.setImageBitmap(bmp);
        imageBitmap = bmp;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_view:
                // Pops right away, without first checking the size of the back stack.
                getFragmentManager().popBackStackImmediate(); //go back
                break;

            case R.id.zoom_view:
                if (!(imageBitmap == null)) {
                    // The tapped view is disabled before showFullScreenImg receives it, together
                    // with the bitmap and the url from the tag.
                    view.setEnabled(false);
                    Utils.showFullScreenImg(ctx, imageBitmap, view, museum_image.getTag().toString());
                }
                break;

            case R.id.tv_yes:
                if (Utils.networkChecked(ctx)) {
                    // Only an answer not yet given is sent. The database gets the new flags at
                    // once (1,0,0 here), and setInteresting writes the old ones back if the server
                    // does not accept them. The last argument, 1, 2 or 3, tells the callback which
                    // answer to show.
                    if (modelData.getIntrested().equals("0")) {
                        db.updateEvent(modelData.getId(), 1, 0, 0);
                        setInteresting("1", "0", "0", 1);
                    } else {
                        Utils.showAleartDialogSubmit(ctx, "You already interested for this event"); //already selected
                    }
                } else {
                    Utils.showAleartDialogSubmit(ctx, getString(R.string.net_connection_error));
                }
                break;


            case R.id.tv_no:
                if (Utils.networkChecked(ctx)) {
                    // Same flow as yes, with flags 0,1,0 and click type 2.
                    if (modelData.getNot_intrested().equals("0")) {
                        db.updateEvent(modelData.getId(), 0, 1, 0);
                        setInteresting("0", "1", "0", 2);
                    } else {
                        Utils.showAleartDialogSubmit(ctx, "You already not interested for this event"); //already selected
                    }
                } else {
                    Utils.showAleartDialogSubmit(ctx, getString(R.string.net_connection_error));
                }
                break;


            case R.id.tv_maybe:
                if (Utils.networkChecked(ctx)) {
                    // Same flow as yes, with flags 0,0,1 and click type 3.
                    if (modelData.getMaybe().equals("0")) {
                        db.updateEvent(modelData.getId(), 0, 0, 1);
                        setInteresting("0", "0", "1", 3);
                    } else {
                        Utils.showAleartDialogSubmit(ctx, "You already maybe interested for this event"); // already selected
                    }
                } else {
                    Utils.showAleartDialogSubmit(ctx, getString(R.string.net_connection_error));
                }
                break;

            default:
                break;
        }
    }


    /**
     * This method set event interested return
     *
     * @param yes_clk yes_clk
     * @param no_clk no_clk
     * @param maybe_clk maybe_clk
     * @param click_type click_type
     */
    private void setInteresting (String yes_clk, String no_clk, String maybe_clk, final int click_type) {
        String key = UrlList.eventIntrested;

        // A missing client id is sent here as an empty string.
        String user_id = shPrefer.getString(getString(R.string.sh_id), "");
        String client_id = shPrefer.getString(getString(R.string.sh_clientId), "");
        String event_id = modelData.getId();
        String app_token_id = shPrefer.getString(getString(R.string.sh_appToken_id), "");

        // The three strings carry the new answer as "1"/"0" flags, in yes, no, maybe order.
        apiInterface.getEventInterested(user_id,client_id, event_id, yes_clk, no_clk, maybe_clk, app_token_id, key).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only an accepted answer is thanked for and shown; otherwise the stored answer
                // goes back to the one shown.
                if (response.body() == null || !response.body().get("success").getAsString().equals("1")) {
                    // Example: with no shown as given (0,1,0) and yes tapped, the database held
                    // 1,0,0 and goes back to 0,1,0.
                    db.updateEvent(modelData.getId(), Integer.parseInt(modelData.getIntrested()),
                            Integer.parseInt(modelData.getNot_intrested()), Integer.parseInt(modelData.getMaybe()));
                    return;
                }
                Utils.showAleartDialogSubmit(ctx, lableModel.getThnk_for_interest());
                // Each branch sets exactly one flag to "1" and dims only its own button, so after
                // an accepted answer the model and the three alphas agree.
                if (click_type == 1) {
                    modelData.setIntrested("1");
                    modelData.setNot_intrested("0");
                    modelData.setMaybe("0");
                    yesLayout.setAlpha(0.5f);
                    noLayout.setAlpha(1f);
                    maybeLayout.setAlpha(1f);
                }

                if (click_type == 2) {
                    modelData.setIntrested("0");
                    modelData.setNot_intrested("1");
                    modelData.setMaybe("0");
                    yesLayout.setAlpha(1f);
                    noLayout.setAlpha(0.5f);
                    maybeLayout.setAlpha(1f);
                }

                if (click_type == 3) {
                    modelData.setIntrested("0");
                    modelData.setNot_intrested("0");
                    modelData.setMaybe("1");
                    yesLayout.setAlpha(1f);
                    noLayout.setAlpha(1f);
                    maybeLayout.setAlpha(0.5f);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                // The stored answer goes back to the one shown, which changes only when the server
                // takes one.
                db.updateEvent(modelData.getId(), Integer.parseInt(modelData.getIntrested()),
                        Integer.parseInt(modelData.getNot_intrested()), Integer.parseInt(modelData.getMaybe()));
                // The network-lost label is shown after the rollback.
                Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: with no stored user id the session is treated as ended, and the
        // dialog carries an intent for LoginActivity.
        if (!shPrefer.contains(getString(R.string.sh_id))) {
            Utils.showAleartDialogSubmit(ctx, lableModel.getSessionExpired(), new Intent(ctx, LoginActivity.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
