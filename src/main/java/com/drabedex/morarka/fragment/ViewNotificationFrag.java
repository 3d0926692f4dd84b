/*
 * Shows stored notifications from the local database straight away and, when the network is
 * available, asks the server for the user's notifications and merges any new ones into that
 * database. onCreateView reads shared preferences for the language code and a JSON label set
 * parsed into OtherTextModel, which supplies the header, title and back texts and the dialog
 * messages. The asynchronous callback passes a non-null body to setNotificationData. That method
 * branches on the "success" field, inserts only rows whose id is not yet stored, and reloads the
 * whole list from the database into the same adapter. The back button replaces this screen with
 * AboutMuseumFragment.
 */
package com.drabedex.morarka.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.NotificatinAdapter;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.NotificatinModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewNotificationFrag extends Fragment implements View.OnClickListener {
    private SharedPreferences shPrefer;
    private Context ctx;
    private APIInterface apiInterface;
    /**
     * Must be set before initView runs, because initView reads its header, title and back labels
     * from it.
     */
    private OtherTextModel lableModel;
    private DatabaseHandler db;
    RecyclerView notificationRecycler;
    private ProgressBar progressBar;
    private String clientId;
    NotificatinAdapter notificationAdapter;
    private ArrayList<LangModel> countryList;
    /**
     * Replaced by a fresh database read after each successful sync, then handed to the adapter
     * through updateList.
     */
    private ArrayList<NotificatinModel> notificationList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.view_notificaiton_activity, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        db = new DatabaseHandler(ctx);
        clientId = shPrefer.getString(getString(R.string.sh_clientId), "");
        notificationList = new ArrayList<>();
        String textLable = shPrefer.getString(getString(R.string.text_language), "");
        Gson gson = new Gson();
        lableModel = gson.fromJson(textLable, OtherTextModel.class);
        // Called only after lableModel is parsed, since initView sets texts from it.
        initView(view);

        // Stored rows fill the list before any request, so the screen has content even offline or
        // if the request fails.
        notificationList = db.getNotification();
        notificationAdapter = new NotificatinAdapter(ctx, notificationList);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        notificationRecycler.setLayoutManager(mLayoutManager1);
        notificationRecycler.setItemAnimator(new DefaultItemAnimator());
        notificationRecycler.setAdapter(notificationAdapter);
        notificationRecycler.setVisibility(View.VISIBLE);
        // With no network the request is skipped entirely and only the stored notifications
        // appear, with no progress bar.
        if (Utils.networkChecked(ctx)) {
            progressBar.setVisibility(View.VISIBLE);
            // The endpoint path is the notification URL with the stored user id appended.
            String nUrl = UrlList.viewNotification + shPrefer.getString(getString(R.string.sh_id), "");

            // The client id sent here comes from Utils.clientId, not from the preference value
            // read into the clientId field.
            apiInterface.notificationRecord("" + Utils.clientId,
                    shPrefer.getString(getString(R.string.sh_langCode), ""), nUrl).enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On failure the local list stays as shown.
                    call.cancel();
                    progressBar.setVisibility(View.GONE);
                    Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Log.d(ctx.getString(R.string.app_name), response.message());
                    // Retrofit gives a null body for non-success HTTP statuses, so such responses
                    // leave the list unchanged.
                    if (response.body() != null) {
                        setNotificationData(response.body());
                    }
                }
            });
        }
        countryList = new ArrayList<>();

        return view;
    }

    private void initView(View view) {
        notificationRecycler = view.findViewById(R.id.recycler_visitedMuseum);
        TextView walkVtxt = view.findViewById(R.id.home_text);
        progressBar = view.findViewById(R.id.progress_bar);

        TextView text_name = view.findViewById(R.id.text_name);
        walkVtxt.setText(lableModel.getHome());
        text_name.setText(lableModel.getViewNotification());
        LinearLayout backView = view.findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        TextView txt_back = view.findViewById(R.id.back_bt_txt);
        txt_back.setText(lableModel.getBack());
    }

    /*
     * store new notifications from the response in the database and refresh the list
     * */
    private void setNotificationData(JsonObject response) {
        // A "success" value of "0" means no data and shows a dialog, "3" logs the user out, and
        // any other value is treated as a data response.
        if (response.get("success").getAsString().equals("0")) {
            progressBar.setVisibility(View.GONE);
            Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
        } else if (response.get("success").getAsString().equals("3")) {
            progressBar.setVisibility(View.GONE);
            Utils.logoutUser(ctx);
        } else {
            progressBar.setVisibility(View.GONE);

            // Each array entry must carry id, title, description, image and date_time, all read as
            // strings.
            JsonArray jsonArray = response.getAsJsonArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject notification = jsonArray.get(i).getAsJsonObject();
                String nid = notification.get("id").getAsString();
                String nTitle = notification.get("title").getAsString();
                String nDescription = notification.get("description").getAsString();
                String nImage = notification.get("image").getAsString();
                String nDate_time = notification.get("date_time").getAsString();
                // Rows are deduplicated by id: if the server returns ids 5 and 6 and 5 is already
                // stored, only 6 is inserted.
                NotificatinModel notificatinModel = db.getNotification(nid);
                if (notificatinModel == null) {
                    db.addNotification(new NotificatinModel(nid, nTitle, nDescription, null, nDate_time));
                }
            }
            // The whole table is reread instead of appending, so the list order follows what the
            // database returns.
            notificationList = db.getNotification();
            notificationAdapter.updateList(notificationList);
            notificationAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                // Utils.callFragment performs the switch, unlike VisitedPlacesFragment, which runs
                // its own transaction.
                Utils.callFragment(new AboutMuseumFragment(), getActivity());
                break;
            default:
                break;
        }
    }
}
