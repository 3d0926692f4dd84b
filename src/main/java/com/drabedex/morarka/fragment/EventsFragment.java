/*
 * Shows a museum client's events in a vertical list backed by the local SQLite database, and pulls
 * further events from the server in pages. onCreateView reads session data and labels from
 * SharedPreferences and builds the views, then requests the first page. onStart loads the stored
 * events into a new adapter. Each server page is merged into the database by setEventData, which
 * then reloads the whole list from the database into the adapter. Scrolling down moves the page
 * window forward through the shared startCount and totalProductCount fields.
 */
package com.drabedex.morarka.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.drabedex.morarka.adapter.EventsAdapter;
import com.drabedex.morarka.models.EventModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsFragment extends Fragment implements View.OnClickListener {

    private Context ctx;
    RecyclerView eventsRecyclerView;
    private SharedPreferences shPrefer;
    private APIInterface apiInterface;
    private ArrayList<EventModel> eventList;
    EventsAdapter eventsAdapter;
    private String client_Id;
    private OtherTextModel lableModel;
    private DatabaseHandler db;
    private ProgressBar progressBar;
    /**
     * Remaining event count used for paging; setEventData overwrites it with the server's
     * "Eventcount" on every successful response, and the scroll listener reduces it by 8 per page.
     */
    private int totalProductCount;
    /**
     * Start offset of the next page request; the first request uses 0 and the scroll listener
     * advances it.
     */
    private int startCount = 0;
    /** True while a page is asked for, so further scroll events wait for its reply. */
    private boolean loading;
    /** The start and count before the page in flight, put back when it fails. */
    private int lastStartCount = 0, lastTotalProductCount;
    private NavigationView leftNavigationView;

    /**
     * Must run after lableModel is parsed, since every label text comes from it.
     */
    private void initView(View rootView){
        eventsRecyclerView = rootView.findViewById(R.id.events_recyclerview);
        progressBar = rootView.findViewById(R.id.progress_bar);

        TextView eventTxt = rootView.findViewById(R.id.txt_event);
        eventTxt.setText(lableModel.getEvent());

        LinearLayout backBt = rootView.findViewById(R.id.back_view);
        backBt.setOnClickListener(this);

        TextView backbt_txt = rootView.findViewById(R.id.back_bt_txt);
        backbt_txt.setText(lableModel.getBack());
    }

    /**
     * Handles "success" values "0" and "1" only; any other value changes nothing.
     */
    private void setEventData(JsonObject response){
        if(response.get("success").getAsString().equals("0")){
            // The no-data dialog appears only when nothing has been loaded yet, so an empty later
            // page stays silent.
            if(eventList != null && eventList.size() == 0){
                Utils.showAleartDialogSubmit(ctx,lableModel.getNoDataFound());
            }
        }else if(response.get("success").getAsString().equals("1")){

            JsonArray events = response.getAsJsonArray("data");
            totalProductCount  = Integer.parseInt(response.get("Eventcount").getAsString());

            for (int i=0; i<events.size(); i++){
                // Every event gets the same name, read from the top-level "name" field rather than
                // from the array item.
                String  museumName = response.get("name").getAsString();

                JsonObject event = events.get(i).getAsJsonObject();
                String    event_id    = event.get("id").getAsString();
                String    title       = event.get("title").getAsString();
                String    client_id   = event.get("client_id").getAsString();
                String    desc        = event.get("description").getAsString();
                String    venue       = event.get("location").getAsString();
                String    eventImage  = event.get("event_image").getAsString();
                String    date        = event.get("date_time").getAsString();
                String    intrested     = event.get("intrested").getAsString();
                String    not_intrested = event.get("not_intrested").getAsString();
                String    maybe         = event.get("maybe").getAsString();

                // When the image address does not contain UrlList.baseUrl, imageUrl stays empty
                // and the event is stored without an image path.
                String imageUrl = "";
                if(eventImage.contains(UrlList.baseUrl)){
                    imageUrl = eventImage.replace(UrlList.baseUrl,"");
                }

                // Events already in the database by id are skipped, so stored rows are never
                // updated from newer server data.
                ArrayList<EventModel> checkEvent = db.getEventDetails(event_id);
                if(checkEvent.size() == 0){
                    EventModel eventListObj = new EventModel(event_id, client_id, desc, museumName, title, venue, date, imageUrl, intrested, not_intrested, maybe);
                    // String compareTo compares character by character, so this only orders dates
                    // correctly when both strings share a sortable format. An event dated before
                    // today is stored with flag 1, otherwise with 0.
                    if (eventListObj.getDate().compareTo(Utils.getCurrentDate()) < 0) {
                        db.addEventDetails(eventListObj,1);
                    }else{
                        db.addEventDetails(eventListObj,0);
                    }
                }
            }

            // Rebuilds the list from the database instead of appending the page: this client's
            // events first, then the expired events.
            eventList = db.getEventDetails(Integer.parseInt(client_Id));
            ArrayList<EventModel> expiredEvent = db.getExpiredEvent();
            eventList.addAll(expiredEvent);
            // Depends on eventsAdapter, which onStart creates.
            eventsAdapter.updateList(eventList);
            eventsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_view:
                Utils.callFragment(new AboutMuseumFragment(),getActivity());
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.events_activity,container,false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        db = new DatabaseHandler(ctx);
        // Client id is parsed as an int in onStart and setEventData, so it must be a stored
        // number.
        client_Id = (shPrefer.getString(getString(R.string.sh_clientId),""));
        eventList = new ArrayList<>();
        Gson gson = new Gson();
        lableModel = gson.fromJson(shPrefer.getString(getString(R.string.text_language),""),OtherTextModel.class);
        initView(rootView);

        if(Utils.networkChecked(ctx)){
            String sessionId = shPrefer.getString(getString(R.string.sh_id),"");
            String token  = shPrefer.getString(getString(R.string.sh_appToken_id),"");
            // The first page is requested with offsets 0 and 8; with no network, only the stored
            // events from onStart are shown.
            syncFromServer(sessionId,token,startCount,8);
        }

        eventsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (positive dy) request more, one page at a time: while a
                // page is on its way, further scroll events send nothing.
                if(dy > 0 && !loading){
                    if(startCount  <= totalProductCount){
                        lastStartCount = startCount;
                        lastTotalProductCount = totalProductCount;
                        int endCount = 0;
                        // Worked example with 20 events: 0 becomes 8, then 9, the count drops to
                        // 12 and the end is 17, giving request 9/17. The next scroll gives 18/26
                        // and a count of 4. After that, 18 <= 4 fails and paging stops, unless a
                        // response has reset the count.
                        startCount = startCount + 8;
                        startCount++;
                        if(totalProductCount >= 8){
                            totalProductCount = totalProductCount - 8;
                            endCount = startCount + 8;
                        }else{
                            // With fewer than 8 left, the end is start plus the remainder. With
                            // none left, endCount stays 0.
                            if(totalProductCount != 0){
                                endCount = startCount + totalProductCount;
                            }
                        }
                        String sessionId = shPrefer.getString(getString(R.string.sh_id),"");
                        String token  = shPrefer.getString(getString(R.string.sh_appToken_id),"");
                        syncFromServer(sessionId,token,startCount,endCount);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        leftNavigationView = getActivity().findViewById(R.id.nav_left_view);
        // Builds a fresh adapter each time the fragment starts, so the list always begins from the
        // database contents.
        eventList = db.getEventDetails(Integer.parseInt(client_Id));
        ArrayList<EventModel> expiredEvent = db.getExpiredEvent();
        eventList.addAll(expiredEvent);
        eventsAdapter = new EventsAdapter(ctx,eventList,lableModel.getExpired());
        LinearLayoutManager layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        eventsRecyclerView.setLayoutManager(layoutManager);
        eventsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        eventsRecyclerView.setAdapter(eventsAdapter);
        eventsRecyclerView.setVisibility(View.VISIBLE);
    }

    public void syncFromServer(String sessionId,String token,int startCount,int endCount){
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        // URL path is base, client id, language code, start and end, separated by slashes.
        String url = UrlList.eventList+shPrefer.getString(getString(R.string.sh_clientId),"")+"/"+ shPrefer.getString(getString(R.string.sh_langCode),"")+ "/" + startCount + "/" + endCount;
        Call<JsonObject> call = apiInterface.getEventList(sessionId,token,url);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                progressBar.setVisibility(View.GONE);
                // The next scroll asks for this page again.
                loading = false;
                EventsFragment.this.startCount = lastStartCount;
                totalProductCount = lastTotalProductCount;
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                loading = false;
                // A null body, as Retrofit returns for an unsuccessful response, is ignored after
                // the progress bar is hidden.
                if (response.body() != null) {
                    setEventData(response.body());
                }
            }
        });
    }
}
