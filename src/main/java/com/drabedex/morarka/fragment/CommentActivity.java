/*
 * Shows the comments of one item as a scrolling list and fetches them from the server in pages.
 * onCreateView reads stored settings and labels, builds the list through init, asks for the first
 * page when the arguments carry an item id, and adds a scroll listener that asks for each later
 * page. Each reply with a body goes through setCommentListing, which appends the rows to
 * commentList, refreshes the adapter and takes totalProductCount from the server's count. The
 * scroll listener and the callbacks share startCount, totalProductCount and loading, which hold
 * the paging position.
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
import com.drabedex.morarka.adapter.CommentAdapter;
import com.drabedex.morarka.models.CommentModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment manages the comment list view
 */
public class CommentActivity extends Fragment {
    /**
     * Shown while a page is being requested; setCommentListing or a failure callback hides it
     * again.
     */
    private ProgressBar progress_view;

    RecyclerView recyclerView;
    private Context ctx;
    private SharedPreferences shPrefer;
    private APIInterface apiInterface;
    /**
     * Rows of every page received so far, in arrival order; later pages are only appended, and the
     * adapter built in init displays them.
     */
    private ArrayList<CommentModel> commentList;
    CommentAdapter commentAdapter;
    /**
     * Item whose comments are listed; it stays empty when the arguments lack it, and the scroll
     * listener then requests with an empty id.
     */
    String itemId = "";
    /**
     * Display labels parsed from the JSON stored under text_language; init and setCommentListing
     * read from it.
     */
    private OtherTextModel lableModel;
    /**
     * Row offset sent as the start of the latest page request; the first request uses 0 and each
     * scroll step adds 9.
     */
    private int startCount = 0;
    /**
     * Bound on paging: the scroll listener stops once startCount is above it. It starts at 10, is
     * replaced by the server's count on each successful reply that has one, and drops by 8 for
     * each full page requested.
     */
    private int totalProductCount = 10;
    /** True while a further page is asked for, so further scroll events wait for its reply. */
    private boolean loading;
    /** The start and count before the page in flight, put back when it fails. */
    private int lastStartCount = 0, lastTotalProductCount = 10;

    /**
     * This method initialize the all view's
     * @param view view
     */
    private void init(View view){

        progress_view = view.findViewById(R.id.progress_view);

        recyclerView = view.findViewById(R.id.comment_recycler);
        // The adapter is built over commentList, so commentList must exist before init runs, which
        // onCreateView arranges.
        commentAdapter = new CommentAdapter(ctx, commentList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(R.id.comment_recycler);

        TextView back_txt = view.findViewById(R.id.back_bt_txt);
        back_txt.setText(lableModel.getBack());
        LinearLayout back_view = view.findViewById(R.id.back_view);
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when an entry exists, so the back view does nothing when the back
                // stack is empty.
                if(getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        TextView home_txt = view.findViewById(R.id.text_home);
        home_txt.setText(lableModel.getHome());

        TextView name_txt = view.findViewById(R.id.text_name);
        name_txt.setText(lableModel.getComments());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View convertview = inflater.inflate(R.layout.comment_activity, container, false);
        ctx =  getActivity();
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        commentList = new ArrayList<>();
        // Labels must be parsed before init, which sets the back, home and comments texts from
        // them.
        lableModel = new Gson().fromJson(shPrefer.getString(getString(R.string.text_language), ""), OtherTextModel.class);
        init(convertview);
        Bundle bundle = getArguments();
        // Without an item id no first page is asked for, and the list stays empty until a scroll
        // starts paging.
        if (bundle != null && bundle.containsKey(getString(R.string.itemlist_id))) {

            itemId = bundle.getString(getString(R.string.itemlist_id));

            String key = UrlList.commentList;
            // The stored client id is used when present, otherwise Utils.clientId as text.
            String client_id = shPrefer.getString(getString(R.string.sh_clientId), ""+Utils.clientId);
            String user_id = shPrefer.getString(getString(R.string.sh_id), "");
            String lang_code = shPrefer.getString(getString(R.string.sh_langCode), "");
            String app_token_id = shPrefer.getString(getString(R.string.sh_appToken_id), "");


            // Hidden again by setCommentListing or by onFailure.
            progress_view.setVisibility(View.VISIBLE);
            //Get all comment list data: rows 0 to 8, as the next page starts at row 9
            apiInterface.getCommentList(client_id, itemId, user_id, app_token_id, ""+startCount, "8", key).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Log.d(ctx.getString(R.string.app_name), response.message());
                    if (response.body() != null) {
                        setCommentListing(response.body(), 1);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress_view.setVisibility(View.GONE);
                    call.cancel();
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && !loading) { //check for scroll down, one page at a time
                    // Paging goes on while startCount is not above totalProductCount. Example:
                    // with the initial 10 and no count from the server, the first scroll moves
                    // startCount to 9 and totalProductCount to 2, and the next scroll finds 9 > 2
                    // and asks for nothing.
                    if(startCount <= totalProductCount) {
                        // Saved so onFailure can put both values back and the same page is asked
                        // for again.
                        lastStartCount = startCount;
                        lastTotalProductCount = totalProductCount;
                        // Moves the start 9 rows past the previous one in all, matching the first
                        // page that ends at row 8 (0 + 8 + 1 = 9).
                        startCount = startCount + 8;
                        startCount++;
                        int endCount;
                        // endCount is sent as the second paging value. With at least 8 left, it is
                        // startCount + 8 and the remainder drops by 8: start 9 and total 10 give
                        // endCount 17 and total 2. With fewer left, it is startCount plus the
                        // remainder, which stays as it is (18 + 5 = 23). With none left, it is 0.
                        if (totalProductCount >= 8) {
                            totalProductCount = totalProductCount - 8;
                            endCount = startCount + 8;
                        } else {
                            if (totalProductCount == 0) { //means there is no any record for pagination
                                endCount = 0;
                            } else {
                                endCount = startCount + totalProductCount;
                            }
                        }


                        String key = UrlList.commentList;
                        String client_id = shPrefer.getString(getString(R.string.sh_clientId), ""+Utils.clientId);
                        String user_id = shPrefer.getString(getString(R.string.sh_id), "");
                        String lang_code = shPrefer.getString(getString(R.string.sh_langCode), "");
                        String app_token_id = shPrefer.getString(getString(R.string.sh_appToken_id), "");

                        progress_view.setVisibility(View.VISIBLE);
                        // Set before the request, so scroll events are ignored until a callback
                        // clears it.
                        loading = true;
                        apiInterface.getCommentList(client_id, itemId, user_id, app_token_id, ""+startCount, "" + endCount, key).enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                // Cleared first, so later scrolls can page again even when the
                                // body is missing.
                                loading = false;
                                Log.d(ctx.getString(R.string.app_name), response.message());
                                if (response.body() != null) {
                                    setCommentListing(response.body(), 1);
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                // The next scroll asks for this page again.
                                loading = false;
                                startCount = lastStartCount;
                                totalProductCount = lastTotalProductCount;
                                progress_view.setVisibility(View.GONE);
                                call.cancel();
                            }
                        });
                    }
                }
            }
        });

        return convertview;
    }

    /**
     * This method set the comment data in listing
     *
     * @param response response data
     * @param flag flag passed by the caller, not used
     */
    private void setCommentListing (JsonObject response, int flag){
        // Any exception while reading the reply, such as a missing success field or a non-numeric
        // count, is caught and printed instead of ending the callback.
        try {
            // Hidden before parsing, so it disappears even when the reply cannot be read.
            progress_view.setVisibility(View.GONE);
            if (response.get("success").getAsString().equals("1")) { //means responce have data list
                // The server's count of comments bounds the pages the scroll asks for.
                if (response.has("count")) {
                    // This replaces any value the scroll listener lowered, so the next scroll
                    // compares startCount with the full server count.
                    totalProductCount = Integer.parseInt(response.get("count").getAsString());
                }

                JsonArray arrCommentsList = response.getAsJsonArray("data");

                for (int i = 0; i < arrCommentsList.size(); i++) {

                    JsonObject commentObj = arrCommentsList.get(i).getAsJsonObject();
                    // Fields missing from a row stay empty strings, so every row still becomes a
                    // CommentModel.
                    String name  = "";
                    String comment = "";
                    String date_time = "";
                    String image  = "";

                    if(commentObj.has("name")){
                        name = commentObj.get("name").getAsString();
                    }

                    if(commentObj.has("comment")){
                        comment = commentObj.get("comment").getAsString();
                    }

                    if(commentObj.has("image")){
                        // All whitespace is removed from the image value; "a b.jpg" becomes
                        // "ab.jpg".
                        image = commentObj.get("image").getAsString().replaceAll("\\s+","");
                    }

                    if(commentObj.has("date_time")){
                        date_time = commentObj.get("date_time").getAsString();
                    }

                    commentList.add(new CommentModel(name, comment, image, date_time));
                }
                // One refresh after the whole page has been appended.
                commentAdapter.notifyDataSetChanged();
            } else {
                // The no-data alert shows only while nothing is listed, so an unsuccessful later
                // page leaves the earlier comments without an alert.
                if (commentList.size() == 0) {
                    Utils.showAleartDialogSubmit(ctx, lableModel.getNoDataFound());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
