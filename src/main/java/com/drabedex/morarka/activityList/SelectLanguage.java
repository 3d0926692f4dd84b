/*
 * Loads the language choices from the server into a spinner, and on Proceed saves the chosen
 * language and moves on to LoginView. The list is requested in onCreate and again in onResume
 * while it is still empty. Each response clears and rebuilds languageList, so overlapping replies
 * never duplicate entries. The spinner's first entry is a placeholder that Proceed rejects. Back
 * must be pressed twice within two seconds to leave.
 */
package com.drabedex.morarka.activityList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.LanguageAdapterView;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectLanguage extends AppCompatActivity implements View.OnClickListener {
    private Spinner spinnerLang;
    private SharedPreferences shPrefer;
    private LinearLayout mainLayout;
    private LanguageAdapterView adapterView;
    private ArrayList<LangModel> languageList;
    /**
     * This fades a clicked view from full to half opacity. It is shared by every click handled in
     * onClick.
     */
    final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
    APIInterface apiInterface;
    // Set by the first back press; a second press within two seconds exits
    boolean exitPending = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed(); // This will finish our activity
        } else {
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The Handler posts to the main thread, so exitPending is reset on the same thread
            // that reads it, 2000 ms after the first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        v.setAnimation(fadeAnimation);
        switch (v.getId()) {
            case R.id.proceed:
                LangModel langModel = (LangModel) spinnerLang.getSelectedItem();
                // The placeholder is recognised by its display name, not by its id "0". A null
                // selection, as happens before any data has loaded, is treated the same way.
                if (langModel == null || langModel.getName().equalsIgnoreCase("Select Language")) {
                    Utils.showAleartDialogSubmit(this, "Please Select Language");
                } else {
                    SharedPreferences.Editor editor = shPrefer.edit();
                    editor.putString(getString(R.string.sh_lang_name_login), langModel.getName());
                    // commit writes synchronously, so the name is on disk before LoginView starts.
                    // Utils.storeLanguage then records id, name and code.
                    editor.commit();
                    Utils.storeLanguage(langModel.getId(), langModel.getName(), langModel.getCode(), this);
                    startActivity(new Intent(this, LoginView.class));
                    // Finishing removes this screen from the back stack, so Back from LoginView
                    // does not return here.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MultiDex support is installed before any layout or network classes are used here.
        MultiDex.install(this);
        setContentView(R.layout.language_select);
        Button proceed_btn = findViewById(R.id.proceed);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        spinnerLang = findViewById(R.id.select_lang);
        mainLayout = findViewById(R.id.main_layout);
        languageList = new ArrayList<>();
        spinnerLang.setPopupBackgroundResource(R.color.transparent_s);
        proceed_btn.setOnClickListener(this);

        if (Utils.networkChecked(this)) {
            syncFromServer();
        } else {
            Utils.showAleartDialogSubmit(this, "Please Check network connection");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is asynchronous, so the list is still empty at the first onResume right
        // after onCreate, and a second request goes out as well. Later resumes fetch again only if
        // nothing has loaded.
        if (languageList.size() == 0) {
            if (Utils.networkChecked(this)) {
                syncFromServer();
            } else {
                Utils.showAleartDialogSubmit(this, "Please Check network connection");
            }
        }
    }

    public void syncFromServer() {
        // Utils.clientId is turned into a string by appending "", and it is sent together with the
        // selectLanguage endpoint path.
        apiInterface.doGetListLanguage(Utils.clientId + "", UrlList.selectLanguage).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                Utils.showAleartDialogSubmit(SelectLanguage.this, "Please Check network connection");
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Clearing at the start of each reply with a list means the last such reply to
                // arrive decides the list contents.
                if (response.body() != null && response.body().has("data") && SelectLanguage.this.languageList != null && SelectLanguage.this.languageList.size() > 0) {
                    SelectLanguage.this.languageList.clear();
                }
                Log.d("TAG", response.code() + "");
                if (response.body() != null && response.body().has("data")) {
                    int i = 0;
                    JsonObject jsonObject = response.body();
                    for (JsonElement element : jsonObject.getAsJsonArray("data")) {
                        JsonObject listObject = element.getAsJsonObject();
                        // The placeholder ("0", "00") and English ("1", "en") are added only when
                        // the first server entry arrives. For example, data [Hindi] yields Select
                        // Language, English, Hindi. An empty data array gives an empty spinner
                        // with no placeholder.
                        if (i == 0) {

                            i = 1;
                            SelectLanguage.this.languageList.add(new LangModel("0", "Select Language", "00"));
                            SelectLanguage.this.languageList.add(new LangModel("1", "English", "en"));
                            SelectLanguage.this.languageList.add(new LangModel(listObject.get("id").getAsString(), listObject.get("name").getAsString(),
                                    listObject.get("code").getAsString()));
                        } else {
                            SelectLanguage.this.languageList.add(new LangModel(listObject.get("id").getAsString(), listObject.get("name").getAsString(),
                                    listObject.get("code").getAsString()));
                        }
                    }
                    // A new adapter replaces the old one on every reply, and the selection is
                    // reset to the first entry.
                    adapterView = new LanguageAdapterView(SelectLanguage.this, R.layout.spinner_lang, SelectLanguage.this.languageList);
                    spinnerLang.setAdapter(adapterView);
                }
            }
        });
    }
}
