/*
 * Shows one museum "about" entry. onCreateView reads the entry from the local database using ids
 * from the fragment arguments and shared preferences. It fills the title, historical info and
 * description, downloads the main picture, and lists more images in a horizontal row. A
 * text-to-speech engine is built there too; onInit sets its language and a progress listener, the
 * speak button starts and stops reading, and onStop and onDestroyView stop and release it. The
 * last decoded picture sits in a static field shared by all instances, which the zoom button shows
 * together with the image view's URL tag.
 */
package com.drabedex.morarka.activityList;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.BookmarkHistoryAdapter;
import com.drabedex.morarka.models.AboutModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own clicks for zoom, back and speak, and receives the engine's init result through
 * onInit.
 */
public class MuseumHistoryFragment extends Fragment implements TextToSpeech.OnInitListener, View.OnClickListener {
    RecyclerView historyList;
    NavigationView navigationView;
    Toolbar toolbar;
    RelativeLayout bottomLayout;
    LinearLayout commentLayout;
    TextView nameView, historicalInfoView, descriptionView;
    /**
     * Holds the host Activity as a Context; the speech listener casts it back to Activity to post
     * view changes to the UI thread.
     */
    Context activity;
    BookmarkHistoryAdapter historyAdapter;
    private APIInterface apiInterface;
    private DatabaseHandler db;
    private ProgressBar imagePrograss;
    private TextToSpeech tts;
    private DrawerLayout drawer;
    private ImageView image, speekToTextIcon;
    /**
     * Strings read from the database for the current entry and handed to the horizontal adapter.
     */
    private ArrayList<String> listOfAdditionalImg;
    private SharedPreferences shPrefer;
    private TextView museumName, backBt;
    private String fullScreenInd;
    /**
     * Label texts parsed from shared preferences; it must be set before init, which calls getHome
     * and getBack on it.
     */
    private OtherTextModel lableModel;
    /**
     * Static, so it outlives this fragment and is overwritten by every download and by
     * setImageBitmap.
     */
    private static Bitmap imageBitmap;
    /**
     * Its alpha doubles as the speech state: 1.0 means idle and 0.95 means reading.
     */
    private LinearLayout speekLayout;

    /**
     * Binds the views and registers this fragment for the zoom, speak and back clicks.
     */
    private void init(View view) {
        imagePrograss = view.findViewById(R.id.progress_bar);
        speekLayout = view.findViewById(R.id.speek_bt);
        ImageView full_screen = view.findViewById(R.id.zoom_view);
        full_screen.setOnClickListener(this);
        speekToTextIcon = view.findViewById(R.id.speek_to_text_icon);
        speekLayout.setOnClickListener(this);
        image = view.findViewById(R.id.image);
        image.setVerticalScrollBarEnabled(true);
        historyList = view.findViewById(R.id.recycler_musuemHistory);
        commentLayout = view.findViewById(R.id.layout_comment);
        TextView homeText = view.findViewById(R.id.home_text);
        homeText.setText(lableModel.getHome());
        bottomLayout = view.findViewById(R.id.layout_bottom_shd);
        nameView = view.findViewById(R.id.tv_name);
        historicalInfoView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_description);
        museumName = view.findViewById(R.id.museum_name);
        backBt = view.findViewById(R.id.back_bt);
        backBt.setText(lableModel.getBack());
        backBt.setOnClickListener(this);
    }

    /**
     * A null or empty URL does nothing, and the progress bar is never shown.
     */
    private void loadPanoromaView(final String imgUrl) {
        if (imgUrl != null && !imgUrl.equals("")) {
            imagePrograss.setVisibility(View.VISIBLE);
            apiInterface.fetchImage(imgUrl).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // After a network failure only the progress bar is hidden, and the previous
                    // picture and tag stay.
                    call.cancel();
                    imagePrograss.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The body is decoded only for a 2xx reply.
                    if (response.isSuccessful()) {
                        imagePrograss.setVisibility(View.GONE);
                        if (response.body() != null) {
                            // decodeStream returns null when the bytes are not an image; the
                            // static bitmap is then null, the view is left as it was, and zoom
                            // does nothing.
                            imageBitmap = BitmapFactory.decodeStream(response.body().byteStream());
                            response.body().close();
                            if (imageBitmap != null) {
                                image.setTag(imgUrl);
                                loadPhotoSphere(imageBitmap, imgUrl);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The tag set here is what the zoom click checks before opening the full-screen view.
     */
    private void loadPhotoSphere(Bitmap bitmap, String imgUrl) {
        image.setImageBitmap(bitmap);
        image.setTag(imgUrl);
    }

    /**
     * Replaces the shared bitmap from outside; a null is ignored, so the previous picture stays.
     */
    public static void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageBitmap = bitmap;
        }
    }

    /**
     * Reads the heading and then the description, joined by one space.
     */
    private void speakOut() {
        HashMap<String, String> params = new HashMap();
        String text = descriptionView.getText().toString();
        String headingText = historicalInfoView.getText().toString();
        String title = headingText + " " + text;
        // The utterance id makes the engine report onDone and onError to the listener set in
        // onInit, which resets the button.
        params.put("utteranceId", "UniqueID");
        if (title != null && !title.equals("")) {
            // QUEUE_FLUSH drops anything still queued, so each tap starts the text from its
            // beginning.
            tts.speak(title, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    /**
     * Makes the comment panel and its bottom bar visible.
     */
    public void getOpenComment(View view) {
        commentLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.museum_history_activity, container, false);
        activity = getActivity();
        listOfAdditionalImg = new ArrayList<>();
        toolbar = view.findViewById(R.id.toolbar);
        drawer = view.findViewById(R.id.drawer);
        // The API interface is built from the shared Retrofit client on each view creation.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        db = new DatabaseHandler(activity);
        // Looked up in the host activity's layout, not in this fragment's view.
        navigationView = getActivity().findViewById(R.id.nav_left_view);
        shPrefer = activity.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = shPrefer.getString(getString(R.string.text_language), "");
        // With no labels stored, fromJson gets an empty string and returns null, and init then
        // fails on getHome.
        lableModel = gson.fromJson(json, OtherTextModel.class);
        // The engine starts asynchronously; onInit is called later, so speech settings wait until
        // then.
        tts = new TextToSpeech(activity, this);
        init(view);
        // Stays empty when the arguments carry no about id, and that empty id goes to the database
        // query.
        String aboutId = "";
        if (getArguments().containsKey(getString(R.string.sh_about))) {
            aboutId = getArguments().getString(getString(R.string.sh_about));
        }
        // The entry's own museum when the tile passes it, else the stored client id. parseInt
        // throws NumberFormatException when neither is there, because the default is empty.
        ArrayList<AboutModel> aboutList = db.getAboutDetails(Integer.parseInt(getArguments().getString(getString(R.string.sh_clientId),
                shPrefer.getString(getString(R.string.sh_clientId), ""))), aboutId);
        // Only the first matching row is shown.
        if (aboutList != null && aboutList.size() != 0) {
            AboutModel aboutModel = aboutList.get(0);
            if (aboutModel != null) {
                nameView.setText(aboutModel.getTitle());
                historicalInfoView.setText(aboutModel.getHistoricalInfo());
                descriptionView.setText(aboutModel.getDescription());
                museumName.setText(aboutModel.getTitle());
            }
            if (aboutModel != null && aboutModel.getImage() != null) {
                loadPanoromaView(aboutModel.getImage());
            }
            listOfAdditionalImg = db.getImageAbout(aboutModel.getId());
            if (listOfAdditionalImg != null) {
                // If the image list is null, historyAdapter stays null and setAdapter leaves the
                // row empty.
                historyAdapter = new BookmarkHistoryAdapter(activity, listOfAdditionalImg, image, imagePrograss);
            }
            // Horizontal, not reversed, so the extra images scroll sideways.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            historyList.setLayoutManager(linearLayoutManager);
            historyList.setItemAnimator(new DefaultItemAnimator());
            historyList.setAdapter(historyAdapter);
            historyList.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onInit(int status) {
        // On failure no language or listener is set, and only the log line below is written.
        if (status == TextToSpeech.SUCCESS) {
            // The language is applied only when a login language name has been stored. Any code
            // not listed keeps the engine default.
            if (shPrefer.contains(getString(R.string.sh_lang_name_login))) {
                String lang = shPrefer.getString(getString(R.string.sh_langCode), "");
                if (!lang.equals("")) {
                    if (lang.equals("de")) {
                        tts.setLanguage(Locale.GERMAN);
                    } else if (lang.equals("fr")) {
                        tts.setLanguage(Locale.FRENCH);
                    } else if (lang.equals("it")) {
                        tts.setLanguage(Locale.ITALIAN);
                    } else if (lang.equals("es")) {
                        // Spanish has no Locale constant, so it is built from its language code.
                        tts.setLanguage(new Locale("es"));
                    } else if (lang.equals("zh")) {
                        tts.setLanguage(Locale.CHINESE);
                    } else if (lang.equals("en")) {
                        tts.setLanguage(Locale.ENGLISH);
                    }
                }
            }
            // Its callbacks arrive off the UI thread, which is why the view updates are posted
            // with runOnUiThread.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                // When reading ends on its own, the icon and full alpha come back, so the next tap
                // speaks again.
                @Override
                public void onDone(String utteranceId) {
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speekToTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.text_to_speech));
                            speekLayout.setAlpha(1.00f);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    // As in onDone, the views change on the UI thread.
                    tts.stop();
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speekToTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.text_to_speech));
                            speekLayout.setAlpha(1.00f);
                        }
                    });
                }

                @Override
                public void onStart(String utteranceId) {
                }
            });
        } else
            Log.e("MainActivity", "Initilization Failed!");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech stops with the screen; the engine stays for a return and is shut down with the
        // view.
        if (tts.isSpeaking()) {
            speekToTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.text_to_speech));
            speekLayout.setAlpha(1.00f);
            tts.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the engine; a new one is made the next time the view is created.
        tts.shutdown();
    }

    @Override
    public void onClick(View v) {
        // The three ids are the views registered in init.
        switch (v.getId()) {
            case R.id.zoom_view:
                // The bitmap is shared by every entry; the tag is set only once this entry's own
                // picture has loaded.
                if (imageBitmap != null && image.getTag() != null) {
                    Utils.showFullScreenImg(activity, imageBitmap, v, image.getTag().toString());
                }
                break;
            case R.id.back_bt:
                // Returns to the previous back-stack entry at once, not on a later pass.
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.speek_bt:
                // The exact alpha is the toggle: 1.0 dims the button to 0.95, swaps the icon and
                // speaks, and any other value restores both and stops.
                float alpha = speekLayout.getAlpha();
                if (alpha == 1.00f) {
                    speekToTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.text_to_speech_off));
                    speekLayout.setAlpha(0.95f);
                    speakOut();
                } else {
                    speekToTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.text_to_speech));
                    speekLayout.setAlpha(1.00f);
                    tts.stop();
                }
                break;

        }
    }
}
