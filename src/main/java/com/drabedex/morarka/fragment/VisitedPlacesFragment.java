/*
 * Lists the places the current client has visited, together with their image URLs, read only from
 * the local database into a vertical list. onCreateView sets up the database handler, label set
 * and client id. initView then builds the list, the museum selector and the back button, fills
 * bookMarkList from getVisitedPlaces and getImageUrl, and notifies the adapter. The selector opens
 * a shared spinner dialog, and touching the field opens it only when museumNameList has entries,
 * which starts empty. The back button puts AboutMuseumFragment in place of this screen on the back
 * stack.
 */
package com.drabedex.morarka.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.VisitPlaceAdapter;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

public class VisitedPlacesFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences shPrefer;
    private Context ctx;
    private APIInterface apiInterface;
    private OtherTextModel lableModel;
    RecyclerView placesRecycler;
    VisitPlaceAdapter placesAdapter;
    private LangModel filterSpinnerModel;
    private ArrayList<LangModel> museumNameList;
    /**
     * The adapter holds this same list object, so rows added to it appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ViewItemModel> bookMarkList;
    private EditText countrySpinner;
    private DatabaseHandler mdb;
    private ProgressBar progressBar;
    /**
     * Defaults to the app-wide client id turned into a string.
     */
    private String clientId = "" + Utils.clientId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_bookmark_activity, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        mdb = new DatabaseHandler(ctx);
        bookMarkList = new ArrayList<>();
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        String textLable = shPrefer.getString(getString(R.string.text_language), "");
        Gson gson = new Gson();
        lableModel = gson.fromJson(textLable, OtherTextModel.class);

        // clientId keeps the app's own client id when no client id was ever saved; initView then
        // parses it as an integer.
        if (shPrefer.contains(getString(R.string.sh_clientId))) {
            // Replaces the default only when the key exists, even if its stored value is empty.
            clientId = shPrefer.getString(getString(R.string.sh_clientId), "");
        }

        initView(view);
        return view;
    }

    private void initView(View view) {

        museumNameList = new ArrayList<>();
        countrySpinner = view.findViewById(R.id.spinner_country);
        countrySpinner.setText(lableModel.getSelectMuseum());
        ImageView dropdownIcon = view.findViewById(R.id.drop_donw_icon);
        dropdownIcon.setOnClickListener(this);
        TextView txt_back = view.findViewById(R.id.back_bt_txt);
        txt_back.setText(lableModel.getBack());
        LinearLayout backView = view.findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        placesRecycler = view.findViewById(R.id.recycler_visitedMuseum);
        // Built over the still-empty bookMarkList and filled later in this method.
        placesAdapter = new VisitPlaceAdapter(ctx, R.layout.mybookmark_row, bookMarkList);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        placesRecycler.setLayoutManager(mLayoutManager1);
        placesRecycler.setItemAnimator(new DefaultItemAnimator());
        placesRecycler.setAdapter(placesAdapter);
        placesRecycler.setVisibility(View.VISIBLE);

        TextView walkVtxt = view.findViewById(R.id.home_text);
        TextView main_header = view.findViewById(R.id.text_mybookmark);
        walkVtxt.setText(lableModel.getHome());
        main_header.setText(lableModel.getVisitedLocations());
        //***  dialog for the country spinner creation on click ****//
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap sends several touch events (down, up); the isShowing check stops each of
                // them from opening another dialog.
                if (!dialog.isShowing()) {
                    if (museumNameList.size() > 0) {
                        Utils.showSpinnerDialog(museumNameList, countrySpinner, lableModel, ctx, 1, dialog);

                    }
                }
                // Returning false leaves the touch for the EditText's own handling.
                return false;
            }
        });

        // Integer.parseInt needs a numeric client id; a non-numeric stored value throws
        // NumberFormatException here and aborts view creation.
        ArrayList<BeaconDetails> visitedPlacesList = mdb.getVisitedPlaces(1,Integer.parseInt(clientId));
        // With no visited places the dialog is shown and the list stays empty.
        if (visitedPlacesList.size() == 0) {
            Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
        } else {
            for (BeaconDetails beaconDetails : visitedPlacesList) {
                // One database lookup per place, so ten places mean ten image queries.
                ArrayList<String> imageList = mdb.getImageUrl(beaconDetails.getBeaconId());
                ViewItemModel itemModel = new ViewItemModel(beaconDetails, imageList);
                bookMarkList.add(itemModel);
            }
            // A single notify after the loop refreshes all added rows at once.
            placesAdapter.notifyDataSetChanged();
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
                callProfileFragment(new AboutMuseumFragment());
                break;
            case R.id.spinner_country:
                // This overload is called without the shared dialog, unlike the touch path.
                Utils.showSpinnerDialog(museumNameList, countrySpinner, lableModel, ctx, 1);
                break;
            case R.id.drop_donw_icon:
                Utils.showSpinnerDialog(museumNameList, countrySpinner, lableModel, ctx, 1);
                break;
            default:
                break;
        }

    }

    /*
    * replace the current fragment and add it to the back stack
    * */
    private void callProfileFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // addToBackStack(null) lets the back key return to this list after the replacement.
        fragmentTransaction.replace(R.id.fragment_layout, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

}
