/*
 * Fetches the user's visited museums from the server each time the view is created and shows them
 * in a two-column grid. onCreateView parses the label set from shared preferences, initView
 * prepares the recycler and header texts, and, when the network is available, syncFromServer sends
 * the stored user id, app token and language code to the visited-museum URL. A non-null response
 * body goes to setMuseumData, which branches on the "success" field. For data it builds one model
 * per array entry and attaches a new adapter over the accumulated list. With no network no request
 * is made and the grid stays empty.
 */
package com.drabedex.morarka.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.VisitedMuseumAdapter;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.VisitedMuesumModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitedMuseumFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences shPrefer;
    private Context ctx;
    private APIInterface apiInterface;
    private OtherTextModel lableModel;
    RecyclerView museumRecycler;
    /**
     * Created only after data arrives, so until then the recycler has no adapter and shows
     * nothing.
     */
    VisitedMuseumAdapter museumAdapter;
    private ProgressBar progress_bar;
    /**
     * Created once in initView; setMuseumData appends each received museum to it.
     */
    private ArrayList<VisitedMuesumModel> modelList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visited_museum_activity, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        String url_hit = UrlList.visitedMuseum;
        String textLable = shPrefer.getString(getString(R.string.text_language), "");
        Gson gson = new Gson();
        lableModel = gson.fromJson(textLable, OtherTextModel.class);
        // Must follow the lableModel assignment because initView sets header texts from it.
        initView(view);
        // Skips the request when offline; no message is shown in that case.
        if (Utils.networkChecked(ctx)) {
            syncFromServer(shPrefer.getString(getString(R.string.sh_id), ""),
                    shPrefer.getString(getString(R.string.sh_appToken_id), ""),
                    shPrefer.getString(getString(R.string.sh_langCode), ""), url_hit);

        }
        return view;
    }

    private void initView(View view) {

        modelList = new ArrayList<>();
        museumRecycler = view.findViewById(R.id.recycler_visitedMuseum);
        progress_bar = view.findViewById(R.id.progress_bar);
        // Two columns, so four museums fill two rows.
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(ctx, 2);
        museumRecycler.setLayoutManager(mLayoutManager1);
        museumRecycler.setItemAnimator(new DefaultItemAnimator());
        museumRecycler.setVisibility(View.VISIBLE);

        TextView walkVtxt = view.findViewById(R.id.home_text);
        TextView main_header = view.findViewById(R.id.visited_museum_txt);
        walkVtxt.setText(lableModel.getHome());
        main_header.setText(lableModel.getVisitedMuseum());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*  API CALL TO GET VISITED MUSEUMS */
    public void syncFromServer(String uId, String appTokenId, String lId, String api) {
        // Shown before the request and hidden in both callbacks.
        progress_bar.setVisibility(View.VISIBLE);
        apiInterface.getVisitedMuseum(uId, appTokenId, lId, api).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failure only hides the progress bar; no message is shown and the grid keeps
                // whatever it had.
                call.cancel();
                progress_bar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Hidden before the body check, so the bar also disappears when the body is null.
                progress_bar.setVisibility(View.GONE);
                if (response.body() != null) {
                    setMuseumData(response.body());
                }
            }
        });
    }

    /*
     * get data from json respose
     * */
    private void setMuseumData(JsonObject response) {
        if (response != null) {
            // "0" shows a no-data dialog, "3" logs the user out, and any other value is read as a
            // data response.
            if (response.get("success").getAsString().equals("0")) {
                Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
            } else if (response.get("success").getAsString().equals("3")) {
                Utils.logoutUser(ctx);
            } else {

                JsonArray jsonArray = response.getAsJsonArray("data");
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Every entry must hold all ten keys as strings; they are read in the order
                    // the VisitedMuesumModel constructor takes them.
                    JsonObject museum = jsonArray.get(i).getAsJsonObject();
                    String id = museum.get("id").getAsString();
                    String name = museum.get("name").getAsString();
                    String logo = museum.get("logo").getAsString();
                    String organisation = museum.get("organisation").getAsString();
                    String username = museum.get("username").getAsString();
                    String image = museum.get("image").getAsString();
                    String location = museum.get("location").getAsString();
                    String open_time = museum.get("open_time").getAsString();
                    String close_time = museum.get("close_time").getAsString();
                    String description = museum.get("description").getAsString();

                    VisitedMuesumModel museumModel = new VisitedMuesumModel(id, name, logo, organisation, username, image, location, open_time, close_time, description);
                    modelList.add(museumModel);
                }

                // A new adapter is built over the full list and replaces any earlier adapter,
                // rather than notifying an existing one.
                museumAdapter = new VisitedMuseumAdapter(ctx, R.layout.visitedmuseum_row, modelList);
                museumRecycler.setAdapter(museumAdapter);
            }
        }

    }


    @Override
    public void onClick(View view) {
        // No branch has an action: back_view breaks out just like the default case.
        switch (view.getId()) {
            case R.id.back_view:
                break;
            default:
                break;
        }
    }
}
