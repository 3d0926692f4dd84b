package com.drabedex.morarka;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.drabedex.morarka.activityList.LoginView;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen switching for the drawer and its rows, and the screen texts of the chosen language.
 */
public class DrawerUtils {
    /**
     * How long the beacon search dialog shows: one scan and one pause of BeaconDetectService.
     */
    private static final int BEACON_SEARCH_MS = 10000;

    /**
     * Shows the fragment in the main screen, with the bottom bar, as Utils.callFragment does.
     */
    public static void callFragment(Fragment fragment, Context ctx) {
        Utils.callFragment(fragment, (Activity) ctx);
    }

    /**
     * Shows the fragment in the main screen and leaves the bottom bar as the caller set it.
     */
    public static void callProfileFragment(Fragment fragment, Context ctx) {
        FragmentTransaction fragmentTransaction = ((Activity) ctx).getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_layout, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Shows that the guide is looking for beacons; it closes after one scan cycle, or when the
     * user dismisses it.
     */
    public static void showPrograssDialog(Context ctx) {
        final ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(ctx.getString(R.string.searching_beacons));
        dialog.setCancelable(true);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, BEACON_SEARCH_MS);
    }

    /**
     * Fetches the screen texts of the language and stores them, the labels as an OtherTextModel
     * and the sign-in texts one by one. flag 1 is LoginView, which then shows its texts; 3 is the
     * profile's language change and 4 MainActivity.
     */
    public static void getMasterWords(String langCode, final Context ctx, final int flag) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getAllWordsList(UrlList.getAllWordsList + langCode).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null || !body.has("data") || !body.get("success").getAsString().equals("1")) {
                    return;
                }
                JsonObject words = body.getAsJsonObject("data");
                Utils.storeOtherText(new Gson().fromJson(words, OtherTextModel.class), ctx);
                Utils.storeText(word(words, "name"), word(words, "email"), word(words, "signup"),
                        word(words, "loginwithGmail"), word(words, "loginwithFb"), word(words, "pwd"),
                        word(words, "forgetPwd"), word(words, "signin"), word(words, "langselect"),
                        word(words, "selectCountry"), word(words, "contactNo"), word(words, "gender"),
                        word(words, "male"), word(words, "female"), word(words, "iAccept"),
                        word(words, "termConditin"), word(words, "yes"), word(words, "no"), word(words, "maybe"), ctx);
                if (flag == 1) {
                    LoginView.updateLoginUi(word(words, "loginwithGmail"), word(words, "loginwithFb"),
                            word(words, "signin"), word(words, "signup"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }
        });
    }

    private static String word(JsonObject words, String key) {
        return words.has(key) ? words.get(key).getAsString() : "";
    }
}
