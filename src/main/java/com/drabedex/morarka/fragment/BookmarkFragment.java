/*
 * Shows the current client's bookmarked items from the local database and, when a network is
 * available, asks the server for its bookmark list and for the museum list. onCreateView loads the
 * shared preferences, the label text and the client id, then initView fills bookMarkList from
 * DatabaseHandler and binds that same list to the adapter. The bookmark response marks the
 * matching local beacons as bookmarked and may rebuild the list. The museum response fills
 * museumNameList, which the spinner dialog offers and filter() applies by handing the adapter
 * either a filtered copy or the full bookMarkList.
 */
package com.drabedex.morarka.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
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
import com.drabedex.morarka.adapter.MybookmarkAdapter;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookmarkFragment extends Fragment implements View.OnClickListener{
    private EditText countrySpinner;
    private LangModel filterSpinnerModel;
    private OtherTextModel lableModel;
    MybookmarkAdapter bookmarkAdapter;
    private NavigationView leftNavigationView;
    private ArrayList<LangModel> museumNameList;
    private ProgressBar progressBar;
    private ArrayList<ViewItemModel> bookMarkList;
    private APIInterface apiInterface;
    private DatabaseHandler mdb;
    /**
     * clientId is set only when the preference key exists, yet initView passes it to
     * Integer.parseInt, so the key must hold a numeric string before this screen opens.
     */
    private Context ctx;private String clientId;
    private SharedPreferences shPrefer;
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_bookmark_activity, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        mdb = new DatabaseHandler(ctx);
        // The list is created before initView because the adapter is built around this same
        // reference, and every later add or clear is seen through notifyDataSetChanged.
        bookMarkList = new ArrayList<>();shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        String json = shPrefer.getString(getString(R.string.text_language), "");
        Gson gson = new Gson();
        // Every label on this screen comes from this model, and initView reads it straight away,
        // so the stored JSON must parse to a non-null object.
        lableModel = gson.fromJson(json, OtherTextModel.class);
        if(shPrefer.contains(getString(R.string.sh_clientId))){
            clientId = shPrefer.getString(getString(R.string.sh_clientId),"");
        }
        initView(view);
        return view;
    }
    private void callProfileFragment(Fragment fragment){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adding the replacement to the back stack lets the back key return to this screen.
        fragmentTransaction.replace(R.id.fragment_layout, fragment).addToBackStack(null);
        fragmentTransaction.commit();

    }
    private void initView(View view) {
        leftNavigationView = getActivity().findViewById(R.id.nav_left_view);
        museumNameList = new ArrayList<>();
        countrySpinner = view.findViewById(R.id.spinner_country);
        countrySpinner.setText(lableModel.getSelectMuseum());
        ImageView dropdownIcon = view.findViewById(R.id.drop_donw_icon);
        dropdownIcon.setOnClickListener(this);
        LinearLayout backView = view.findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_visitedMuseum);
        bookmarkAdapter = new MybookmarkAdapter(ctx,R.layout.mybookmark_row,bookMarkList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(bookmarkAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        TextView homeText = view.findViewById(R.id.home_text);
        TextView myBookMark = view.findViewById(R.id.text_mybookmark);
        homeText.setText(lableModel.getHome());
        myBookMark.setText(lableModel.getMyBookmark());
        // A single Dialog is made per view and given to the touch handler, so the isShowing check
        // can stop a second touch from opening another copy on top of it.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches do nothing until the museum list response has filled the list. Returning
                // false lets the EditText still handle the touch itself.
                if (!dialog.isShowing() && museumNameList.size() > 0) {
                    Utils.showSpinnerDialog(museumNameList, countrySpinner, lableModel, ctx, 1, dialog);
                }
                return false;
            }
        });
        // Local bookmarks for this client are shown before any network call, so the screen has
        // content even offline. Each item is paired with the image URLs stored for its beacon id.
        ArrayList<BeaconDetails> bookmarkDetails = mdb.getBookmarkDetails(1, Integer.parseInt(clientId));
        for(int i = 0; i < bookmarkDetails.size();i++){
            BeaconDetails details = bookmarkDetails.get(i);
            ArrayList<String> imageUrl = mdb.getImageUrl(details.getBeaconId());
            ViewItemModel viewItemModel = new ViewItemModel(details, imageUrl);
            bookMarkList.add(viewItemModel);
        }
        bookmarkAdapter.notifyDataSetChanged();
        // Both server requests are sent only inside this branch, so offline the screen keeps just
        // the local list and the museum filter stays empty.
        if (Utils.networkChecked(ctx)){
            String userId = shPrefer.getString(getString(R.string.sh_id),"");
            String appToken_id = "";
            if(shPrefer.contains(getString(R.string.sh_appToken_id))) {
                appToken_id = shPrefer.getString(getString(R.string.sh_appToken_id), "");
            }
            String langCode = "";
            if(shPrefer.contains(getString(R.string.sh_langCode))) {
                langCode = shPrefer.getString(getString(R.string.sh_langCode), "");
            }
            // progressBar is assigned only here, which is safe for the callbacks below because
            // they are created only in this branch.
            progressBar = view.findViewById(R.id.progress_bar);
            // The museum list and bookmark requests run at the same time, and their callbacks may
            // arrive in either order.
            getMuseumList();
            progressBar.setVisibility(View.VISIBLE);
            apiInterface.bookmarkItemlist(userId,clientId,appToken_id,langCode,UrlList.bookmarkItemlist).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressBar.setVisibility(View.GONE);
                    if(response.body()!= null){
                        setBookMarkData(response.body());
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    // On failure the local list is left as it was, with nothing shown to the user.
                    call.cancel();
                }
            });
        }
    }
    /**
     * Success code "0" shows a no-data alert and "3" logs the user out. Any other value is treated
     * as success and must carry a "data" array.
     */
    private void setBookMarkData(JsonObject responce){
        String success = responce.get("success").getAsString();
        if (success.equals("0")) {
            Utils.showAleartDialogSubmit(ctx,lableModel.getNoDataFound());
        } else if (success.equals("3")){
            Utils.logoutUser(ctx);
        } else {
            JsonArray dataArray = responce.getAsJsonArray("data");
            for(int i = 0; i < dataArray.size();i++){
                JsonObject itemObj = dataArray.get(i).getAsJsonObject();
                String itemId = itemObj.get("id").getAsString();
                String date = itemObj.get("date").getAsString();
                String location = itemObj.get("location").getAsString();
                // Only items already in the local database are marked as bookmarked, with the
                // server's date and location. Server ids with no local row are skipped.
                BeaconDetails beaconDetails =  mdb.getBeaconDetails(itemId.trim(),clientId.trim());
                if(beaconDetails != null){
                    mdb.updateBeaconDetails(Integer.parseInt(itemId),1,date,location);
                }
            }
            ArrayList<BeaconDetails> bookmarkDetails = mdb.getBookmarkDetails(1, Integer.parseInt(clientId));
            // The list is rebuilt only when the database now holds more bookmarks than are shown.
            // For example, 2 shown and 3 stored clears the list and refills it with 3, while 3
            // shown and 3 stored keeps it as is.
            if(bookMarkList.size() < bookmarkDetails.size()) {
                bookMarkList.clear();
                for (int i = 0; i < bookmarkDetails.size(); i++) {
                    BeaconDetails details = bookmarkDetails.get(i);
                    ArrayList<String> imageUrl = mdb.getImageUrl(details.getBeaconId());
                    ViewItemModel viewItemModel = new ViewItemModel(details, imageUrl);
                    bookMarkList.add(viewItemModel);
                }
            }
            bookmarkAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Only code "1" is parsed. Any code other than "0" and "1" is ignored silently.
     */
    private void setMuseumNameList(JsonObject responce){
        String success = responce.get("success").getAsString();
        if (success.equals("0")) {
            Utils.showAleartDialogSubmit(ctx,lableModel.getNoDataFound());
        } else if (success.equals("1")) {
            JsonArray dataArray = responce.getAsJsonArray("data");
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
                String id = jsonObject.get("id").getAsString();
                // These values are read and discarded, so only id and name reach the list.
                jsonObject.get("logo").getAsString();
                jsonObject.get("organisation").getAsString();
                String name = jsonObject.get("name").getAsString();
                jsonObject.get("image").getAsString();
                jsonObject.get("country_id").getAsString();
                jsonObject.get("open_time").getAsString();
                jsonObject.get("close_time").getAsString();
                // The placeholder with id "0" goes in first, just before the first museum. With
                // museums A and B the list becomes placeholder, A, B. An empty data array leaves
                // the list empty, so the touch handler never opens the dialog.
                if(i == 0){
                    museumNameList.add(new LangModel("0", lableModel.getSelectMuseum(),""));
                    museumNameList.add(new LangModel(id, name,""));
                }else {
                    museumNameList.add(new LangModel(id, name,""));
                }
            }
        }
    }
    public void filter(LangModel filterModel) {
        filterSpinnerModel  = filterModel;
        // Picking the placeholder label means no filter, so the adapter gets the whole list back. Any
        // other name keeps items whose museum contains it as a substring, so "Art" also matches
        // "Modern Art".
        if(!filterModel.getName().equals(lableModel.getSelectMuseum())) {
            ArrayList<ViewItemModel> newList = new ArrayList<>();
            for (ViewItemModel viewItem : bookMarkList) {
                if (viewItem.getBeaconDetails().getMuseum().contains(filterModel.getName())) {
                    newList.add(viewItem);
                }
            }
            bookmarkAdapter.updateList(newList);
        }else{
            bookmarkAdapter.updateList(bookMarkList);
        }
    }
    /**
     * Preferences are read without contains checks, so a missing key becomes an empty string. The
     * language code is appended to the base museum URL, e.g. museumList + "en".
     */
    public void getMuseumList(){
        String userId = shPrefer.getString(getString(R.string.sh_id),"");
        String appToken_id = shPrefer.getString(getString(R.string.sh_appToken_id),"");
        String langCode = shPrefer.getString(getString(R.string.sh_langCode),"");
        String url = UrlList.museumList + langCode;
        apiInterface.getMuseumList(userId,appToken_id,url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body, as for an unsuccessful HTTP status, leaves museumNameList
                // unchanged.
                if(response.body() != null){
                    setMuseumNameList(response.body());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();

            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_view:
                // Going back replaces this fragment with a new AboutMuseumFragment rather than
                // popping the back stack.
                callProfileFragment(new AboutMuseumFragment());
                break;
            case R.id.spinner_country:
                Utils.showSpinnerDialog(museumNameList, countrySpinner, lableModel, ctx, 1);
                break;
            case R.id.drop_donw_icon:
                // Unlike the touch handler, the icon opens the dialog with no empty-list check and
                // without the shared Dialog instance.
                Utils.showSpinnerDialog(museumNameList, countrySpinner, lableModel, ctx, 1);
                break;
            default:
                break;
        }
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
