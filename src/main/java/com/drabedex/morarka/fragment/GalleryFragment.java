/*
 * Shows a client's gallery as a two-column grid backed by the local SQLite database. onCreateView
 * reads the client id, session and labels from SharedPreferences, builds the adapter from stored
 * items, and asks the server only when nothing is stored yet. setGalleryData reads the server's
 * "success" code to show a no-data dialog, log the user out, or merge new items into the database
 * and reload the adapter from it. The back button returns to AboutMuseumFragment.
 */
package com.drabedex.morarka.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.activityList.LoginView;
import com.drabedex.morarka.adapter.GalleryAdapter;
import com.drabedex.morarka.models.GalleryModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryFragment extends Fragment implements View.OnClickListener {

    private Activity ctx;
    RecyclerView galleryRecyclerView;
    GalleryAdapter galleryAdapter;
    private ArrayList<GalleryModel> galleryList;
    private APIInterface apiInterface;
    private DatabaseHandler db;
    /**
     * Parsed once in onCreateView from the stored client id string, so that preference must hold a
     * number.
     */
    private int clientId;
    private OtherTextModel lableModel;
    private ProgressBar progress_bar;
    private SharedPreferences shPrefer;
    private NavigationView leftNavigationView;
    private ShareDialog shareDialog;

    /**
     * Must run after lableModel is parsed, since every label text comes from it.
     */
    private void initView(View rootView){
        progress_bar = rootView.findViewById(R.id.progress_bar);
        galleryRecyclerView = rootView.findViewById(R.id.gallery_recyclerview);

        TextView home_txt = rootView.findViewById(R.id.home_text);
        TextView gallery_txt = rootView.findViewById(R.id.gallery_txt);

        home_txt.setText(lableModel.getHome().trim());
        gallery_txt.setText(lableModel.getGallery().trim());

        LinearLayout backBt = rootView.findViewById(R.id.back_view);
        backBt.setOnClickListener(this);

        TextView backbt_txt = rootView.findViewById(R.id.back_bt_txt);
        backbt_txt.setText(lableModel.getBack());
    }

    /**
     * "success" values: "0" shows the no-data dialog, "3" calls Utils.logoutUser, "1" merges the
     * items, and any other value only hides the progress bar.
     */
    private void setGalleryData(JsonObject response){
        if(response.get("success").getAsString().equals("0")){
            progress_bar.setVisibility(View.GONE);
            Utils.showAleartDialogSubmit(ctx,lableModel.getNoDataFound());
        }else if(response.get("success").getAsString().equals("3")){
            progress_bar.setVisibility(View.GONE);
            Utils.logoutUser(ctx);
        }else if(response.get("success").getAsString().equals("1")) {
            JsonArray items = response.getAsJsonArray("data");
            progress_bar.setVisibility(View.GONE);

            for (int i=0; i<items.size(); i++){

                JsonObject item = items.get(i).getAsJsonObject();

                String id = item.get("id").getAsString();
                String client_id = item.get("client_id").getAsString();
                String title = item.get("title").getAsString();
                String desc  = item.get("description").getAsString();
                String photo = item.get("image").getAsString();

                // Items whose id is already stored for this client are skipped, so existing rows
                // keep their old title, image and description.
                ArrayList<GalleryModel> galleryStory = db.getGallery(clientId,id);
                if(galleryStory.size() == 0){
                    GalleryModel saveGalleryList = new GalleryModel(title, photo, id, client_id, desc);
                    db.addGallery(saveGalleryList,clientId);
                }
            }

            // The adapter gets the full stored list for the client, not just the new page.
            galleryList = db.getGallery(clientId);
            galleryAdapter.updateList(galleryList);
            galleryAdapter.notifyDataSetChanged();
        }
        else{
            progress_bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_view:
                Utils.callFragment(new AboutMuseumFragment(),getActivity());
                break;
            // Clears the stored email and password with a synchronous commit before opening
            // LoginView and finishing the activity.
            case R.id.logout_view:
                SharedPreferences.Editor editor1 = shPrefer.edit();
                editor1.remove(getString(R.string.sh_email));
                editor1.remove(getString(R.string.sh_pwd));
                editor1.commit();
                startActivity(new Intent(ctx,LoginView.class));
                ctx.finish();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.gallery_activity,container,false);

        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        db =  new DatabaseHandler(ctx);
        clientId = Integer.parseInt(shPrefer.getString(getString(R.string.sh_clientId),""));
        Gson gson = new Gson();
        lableModel = gson.fromJson(shPrefer.getString(getString(R.string.text_language),""),OtherTextModel.class);
        galleryList = new ArrayList<>();
        // ShareDialog is built with this fragment as its host.
        shareDialog = new ShareDialog(this);
        initView(rootView);

        // Stored items are shown at once, before and regardless of any network request.
        galleryList = db.getGallery(clientId);
        galleryAdapter = new GalleryAdapter(ctx,galleryList);
        GridLayoutManager layoutManager = new GridLayoutManager(ctx,2);
        galleryRecyclerView.setLayoutManager(layoutManager);
        galleryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        galleryRecyclerView.setAdapter(galleryAdapter);
        galleryRecyclerView.setVisibility(View.VISIBLE);

        if(Utils.networkChecked(ctx)){
            // The server is asked only when nothing is stored for this client, so once any item is
            // cached, this screen never fetches again.
            if(galleryList.size() == 0){
                // URL path is the gallery base, client id, and language code separated by a slash.
                String url = UrlList.galleryItemlist + shPrefer.getString(getString(R.string.sh_clientId),"") + "/" + shPrefer.getString(getString(R.string.sh_langCode),"");
                String sessionId = shPrefer.getString(getString(R.string.sh_id),"");
                String token  = shPrefer.getString(getString(R.string.sh_appToken_id),"");
                progress_bar.setVisibility(View.VISIBLE);

                Call<JsonObject> call = apiInterface.getGallaryList(sessionId, token, url);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        call.cancel();
                        progress_bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Only setGalleryData hides the progress bar on a response, so it stays
                        // visible when the body is null.
                        if(response.body() != null){
                            setGalleryData(response.body());
                        }

                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
