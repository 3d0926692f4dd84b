/*
 * Shows a splash layout and, after a one-second delay, routes the user. A non-empty stored email
 * goes straight to MainActivity. An email key stored with an empty value, or a missing key while
 * the network is available, starts LongOperation. LongOperation waits about three more seconds in
 * the background and then opens SelectLanguage. With no email key and no network, the delayed
 * check opens nothing and the splash stays up. onResume only warns about a missing connection.
 */
package com.drabedex.morarka.activityList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.ViewItemModel;

public class SplashScreen extends AppCompatActivity {
    private SplashScreen ctx;
    /**
     * The delay in milliseconds before the routing check runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private ViewItemModel model;
    private SharedPreferences shPrefer;
    private final Handler handler = new Handler();
    private void startHeavyProcessing() {
        new LongOperation().execute("");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        shPrefer = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        ctx = this;
        handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A stored but empty email is routed like a new user, but without the
                        // network check applied to a missing key.
                        if (shPrefer.contains(getString(R.string.sh_email))) {
                            if (!shPrefer.getString(getString(R.string.sh_email), "").equals("")) {
                                Intent intent = new Intent(ctx, MainActivity.class);
                                ctx.startActivity(intent);
                                // Finishing keeps the splash out of the back stack, so Back from
                                // MainActivity does not return to it.
                                ctx.finish();
                            } else {
                                startHeavyProcessing();
                            }
                        } else {
                            if (Utils.networkChecked(ctx)) {
                                startHeavyProcessing();
                            }
                        }
                    }
                }
                , SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate, so the warning can
        // appear before the routing check.
        if (!Utils.networkChecked(ctx)) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.coordinator_layout),
                            "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Close", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });
            // The Snackbar's view is taken from coordinator_layout and given zero margins. The
            // cast expects that parent to be a CoordinatorLayout.
            View sbView = snackbar.getView();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbView
                    .getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            sbView.setLayoutParams(params);
            snackbar.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before its delay ends cancels the routing check.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Five sleeps of 600 ms run in the background, 3000 ms in all, keeping the main thread
            // free while the splash stays visible.
            for (int i = 0; i < 5; i++) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    // Thread.interrupted clears the interrupt flag, and the loop simply carries on
                    // with the next sleep.
                    Thread.interrupted();
                }
            }
            return "whatever result you have";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so starting the activity here is allowed.
            openLanguageSelection(result);
        }


        private void openLanguageSelection(String result) {
            Intent intent = new Intent(SplashScreen.this, SelectLanguage.class);
            startActivity(intent);
            // finish ends the outer SplashScreen, because the inner class inherits no finish
            // method of its own.
            finish();
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
