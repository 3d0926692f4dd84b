/*
 * Lists museums from the server one page at a time and filters them by country. onCreateView reads
 * preferences and labels, binds the views and, with a network, asks for the first page and the
 * country list. Each downward scroll asks for the next page. The loading flag blocks overlapping
 * requests, and the last* fields restore the counters when a request fails. Museum replies are
 * appended to museumsList, which the adapter shares. Country replies fill countryList, which the
 * spinner dialog shows, and filter narrows the shown rows to one country id or brings back the
 * full list.
 */
package com.drabedex.morarka.activityList;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.MusuemsAdapter;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.MuseumModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for logout and the country field through onClick.
 */
public class MuseumsActivity extends Fragment implements View.OnClickListener {
    private SharedPreferences shPrefer;
    private EditText countrySpinner;
    /**
     * Empty until the country reply arrives; then it holds a placeholder with id "0" and the
     * stored select-country text, followed by the server's countries.
     */
    private ArrayList<LangModel> countryList;
    RecyclerView visitedMuseumList;
    private APIInterface apiInterface;
    MusuemsAdapter museumAdapter;
    private OtherTextModel lableModel;
    private Context ctx;
    private ProgressBar progress_view;
    /**
     * startCount is the start index sent for a page, and totalProductCount is the remaining count,
     * replaced by the server's "count" and lowered by 8 per scroll.
     */
    private int startCount = 0, totalProductCount = 10;
    /** The start and count before the page in flight, put back when it fails. */
    private int lastStartCount = 0, lastTotalProductCount = 10;
    /** True while a page is asked for, so further scroll events wait for its reply. */
    private boolean loading;
    /**
     * Every loaded museum in arrival order; the adapter holds the same list, so
     * notifyDataSetChanged shows appended rows.
     */
    private ArrayList<MuseumModel> museumsList;

    /**
     * Needs shPrefer, lableModel and ctx set first, since it reads labels and preferences and
     * builds a Dialog.
     */
    private void initView(View view) {
        visitedMuseumList = view.findViewById(R.id.recycler_visitedMuseum);
        progress_view = view.findViewById(R.id.progress_view);
        museumsList = new ArrayList<>();

        countrySpinner = view.findViewById(R.id.spinner_country);
        String selectDefault = shPrefer.getString(getString(R.string.sh_selectCountry_txt), "");
        countrySpinner.setText(selectDefault);

        ImageView drop_donw_icon = view.findViewById(R.id.drop_donw_icon);
        drop_donw_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon opens the country choice without checking whether the list is empty.
                Utils.showSpinnerDialog(countryList, countrySpinner, lableModel, ctx, 3);
            }
        });
        TextView txt_allmuseum = view.findViewById(R.id.text_allmuseum);
        txt_allmuseum.setText(lableModel.getAllMuseum());

        TextView homeText = view.findViewById(R.id.home_text);
        homeText.setText(lableModel.getHome());
        // One dialog is reused, so the touch listener checks isShowing to avoid reopening it on
        // each touch event of a gesture.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!dialog.isShowing()) {
                    // Before the country reply arrives the list is empty, and touching the field
                    // opens nothing.
                    if (countryList.size() > 0) {
                        Utils.showSpinnerDialog(countryList, countrySpinner, lableModel, ctx, 3, dialog);
                    }
                }
                // Returning false lets the field go on handling the touch itself.
                return false;
            }
        });
        visitedMuseumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll event that passes this check fires a request; while a page is
                // on its way, no further one is asked for.
                if (dy > 0 && !loading && startCount <= totalProductCount) {
                    lastStartCount = startCount;
                    lastTotalProductCount = totalProductCount;
                    // The start index moves by 9 per page, and a page runs from start to end, both
                    // included. From 0: first scroll gives start 9 and end 17 while the remaining
                    // count is at least 8; with 5 remaining, end is start + 5.
                    startCount = startCount + 8;
                    startCount = startCount + 1;
                    // With no remaining count, endCount stays 0 and the request is sent with an
                    // end of 0.
                    int endCount = 0;
                    if (totalProductCount >= 8) {
                        totalProductCount = totalProductCount - 8;
                        endCount = startCount + 8;
                    } else if (totalProductCount != 0) {
                        endCount = (startCount + totalProductCount);
                    }
                    // The stored id and token go with every page request.
                    String clientId = shPrefer.getString(getString(R.string.sh_id), "");
                    String appToken = shPrefer.getString(getString(R.string.sh_appToken_id), "");
                    syncFromMuseumServer(clientId, appToken, startCount, endCount);
                }

            }
        });
    }

    /**
     * Missing "id" or "name" fields become empty strings; each call appends and never clears the
     * list.
     */
    private void setCountry(JsonObject jsonObj) {
        JsonArray jsonArray = null;
        if (jsonObj.has("data")) {
            jsonArray = jsonObj.getAsJsonArray("data");
        }
        String countryName, id;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                id = "";
                if (jsonObject.has("id")) {
                    id = jsonObject.get("id").getAsString();
                }
                countryName = "";
                if (jsonObject.has("name")) {
                    countryName = jsonObject.get("name").getAsString();
                }
                // The placeholder is added only before the first country, so an empty or missing
                // "data" array leaves the list empty.
                if (i == 0) {
                    String selectedCountry = shPrefer.getString(getString(R.string.sh_selectCountry_txt), "");
                    countryList.add(new LangModel("0", selectedCountry, ""));
                    countryList.add(new LangModel(id, countryName, ""));
                } else {
                    countryList.add(new LangModel(id, countryName, ""));
                }
            }
        }
    }

    private void setMuseumData(JsonObject jsonObj) {
        // "success" must be present; "0" shows the no-data alert, "3" logs the user out, and "1"
        // appends the rows.
        if (jsonObj.get("success").getAsString().equals("0")) {
            Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
        } else if (jsonObj.get("success").getAsString().equals("3")) {
            Utils.logoutUser(ctx);
        } else {
            if (jsonObj.get("success").getAsString().equals("1")) {
                JsonArray array = jsonObj.getAsJsonArray("data");
                for (int i = 0; i < array.size(); i++) {
                    JsonObject museum = array.get(i).getAsJsonObject();
                    // Each museum object must carry all eight fields read here.
                    String id = museum.get("id").getAsString();
                    String logo = museum.get("logo").getAsString();
                    String organisation = museum.get("organisation").getAsString();
                    String name = museum.get("name").getAsString();
                    String image = museum.get("image").getAsString();
                    String location = museum.get("country_id").getAsString();
                    String open_time = museum.get("open_time").getAsString();
                    String close_time = museum.get("close_time").getAsString();
                    // The total is the top-level "count", read when the reply has it.
                    if (jsonObj.has("count")) {
                        // The same top-level value is read once per museum, and the last read
                        // stands.
                        totalProductCount = Integer.parseInt(jsonObj.get("count").getAsString());
                    }
                    museumsList.add(new MuseumModel(id, logo, organisation, name, image, location, open_time, close_time));
                }
            }
            // The adapter is made with the first page; later pages are added to museumsList and
            // shown in place, keeping the scroll position and any filter.
            if (museumAdapter == null) {
                // Built once on the first reply; later pages reuse it, so the scroll position
                // holds.
                museumAdapter = new MusuemsAdapter(ctx, museumsList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
                visitedMuseumList.setLayoutManager(linearLayoutManager);
                visitedMuseumList.setItemAnimator(new DefaultItemAnimator());
                visitedMuseumList.setAdapter(museumAdapter);
            } else {
                museumAdapter.notifyDataSetChanged();
            }
            // Reached for any success value other than "0" and "3", even when no rows were added.
            visitedMuseumList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Choosing the placeholder, found by its stored text, shows every loaded museum; any other
     * choice keeps only museums whose location equals the chosen id, searching loaded pages only.
     */
    public void filter(LangModel model) {
        if (!model.getName().equals(shPrefer.getString(getString(R.string.sh_selectCountry_txt), ""))) {
            ArrayList<MuseumModel> filteredList = new ArrayList<MuseumModel>();
            for (MuseumModel s : museumsList) {
                // The location field holds the museum's country_id, the id of the chosen country.
                if (s.getLocation().equals(model.getId())) {
                    filteredList.add(s);
                }
            }
            // museumAdapter is null until the first page loads; there is nothing to filter then.
            if (museumAdapter != null) {
                museumAdapter.updateList(filteredList);
            }
        } else {
            // A new adapter on the full list also covers the case where none existed, and setting
            // it resets the scroll position.
            museumAdapter = new MusuemsAdapter(ctx, museumsList);
            visitedMuseumList.setAdapter(museumAdapter);
            museumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.museums_activity, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        countryList = new ArrayList<>();
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = shPrefer.getString(getString(R.string.text_language), "");
        lableModel = gson.fromJson(json, OtherTextModel.class);
        initView(view);
        if (Utils.networkChecked(ctx)) {
            String clientId = shPrefer.getString(getString(R.string.sh_id), "");
            String appToken = shPrefer.getString(getString(R.string.sh_appToken_id), "");
            // The first page asks for start 0 and end 8, so scroll paging then begins at 9.
            syncFromMuseumServer(clientId, appToken, startCount, 8);
            // The country list is asked for in the stored language.
            String countryUrl = UrlList.getcountry + shPrefer.getString(getString(R.string.sh_langCode), "");
            getCountryList(countryUrl);
        }
        return view;
    }

    /*fetch one page of the museum list from the server*/
    public void syncFromMuseumServer(String clientId, String applicationToken, int currentPage, int count) {
        // The URL is the base, the language, the start and the end; for example "en" with start 9
        // and end 17 ends in "en/9/17".
        String langCode = shPrefer.getString(getString(R.string.sh_langCode), "");
        String searchParameter = currentPage + "/" + count;
        String url = UrlList.museumList + langCode + "/" + searchParameter;
        progress_view.setVisibility(View.VISIBLE);
        // Set before the call goes out, so scroll events that arrive before the reply send no
        // request.
        loading = true;
        apiInterface.getMuseumList(clientId, applicationToken, url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                progress_view.setVisibility(View.GONE);
                // The next scroll asks for this page again.
                loading = false;
                startCount = lastStartCount;
                totalProductCount = lastTotalProductCount;
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any reply clears the flag, but only a non-null body is parsed.
                progress_view.setVisibility(View.GONE);
                loading = false;
                if (response.body() != null) {
                    setMuseumData(response.body());
                }
            }
        });
    }

    /**
     * A failure is ignored, and countryList keeps whatever it held.
     */
    public void getCountryList(String url) {
        apiInterface.getCountryData(url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    setCountry(response.body());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_view:
                // Only the stored email and password are removed, and commit writes them at once,
                // before LoginView starts and the host activity finishes.
                SharedPreferences.Editor editor = shPrefer.edit();
                editor.remove(getString(R.string.sh_email));
                editor.remove(getString(R.string.sh_pwd));
                editor.commit();
                startActivity(new Intent(ctx, LoginView.class));
                ((Activity) ctx).finish();
                break;
            case R.id.spinner_country:
                // Opens the same country dialog as the drop-down icon.
                Utils.showSpinnerDialog(countryList, countrySpinner, lableModel, ctx, 3);
                break;
        }
    }
}
