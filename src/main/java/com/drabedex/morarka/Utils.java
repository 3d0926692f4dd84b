/*
 * Static helpers shared across the app: fragment swapping, custom toasts, the terms, rating and
 * searchable pick-list dialogs, copying a content Uri into a temporary file, and many setters that
 * each write a few values into the one private SharedPreferences file named by
 * R.string.shared_key. Every setter here uses commit(), so it blocks until the write is done, and
 * the same file is read back by the terms request and the rating submit for client id, language
 * code, user id and texts. Network work goes through APIClient and Retrofit's enqueue, so results
 * arrive later in callbacks that fill views or close dialogs. Many helpers cast the Context to
 * Activity, so callers must pass an Activity rather than an application context.
 */
package com.drabedex.morarka;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drabedex.morarka.activityList.LoginView;
import com.drabedex.morarka.adapter.CustomSpinnerAdapter;
import com.drabedex.morarka.adapter.SpinnerAdapterView;
import com.drabedex.morarka.adapter.TermsConditionAdapter;
import com.drabedex.morarka.models.EventModel;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.TermConditionModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.services.BeaconDetectService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Has only static members; its public static fields are process-wide state that any screen can
 * read or change, and they fall back to their initial values when the process restarts.
 */
public class Utils {
    /**
     * Process-wide flag that starts false; no method in this class reads or writes it.
     */
    public static boolean qrCodeScan = false;

    /**
     * Static client id with initial value 10; the terms request and the rating submit do not use
     * it, they read the id stored under sh_clientId, and getTermAndCondition declares a local
     * clientId that hides this field.
     */
    public static int clientId = 10;

    /**
     * use to store notification flag
     */
    public static boolean notificationFlag = false;
    /**
     * use to store notification model data
     */
    public static EventModel notificationData;
    /**
     * store countryName
     */
    public static String countyName;
    /**
     * In-memory beacon identifiers, each starting as the string "0"; they are separate from the
     * persisted values that storeBeaconDetails writes and logoutUser removes.
     */
    public static String tempUuid = "0", tempMajor = "0", tempMinor = "0";

    /**
     * Size in bytes of each read done by copy: 1024 * 4 = 4096.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * InputStream.read returns this value once the stream has no more bytes.
     */
    private static final int EOF = -1;

    /**
     * Shows the given fragment inside R.id.fragment_layout of the Activity; it needs an Activity
     * because it uses that Activity's fragment manager.
     */
    public static void callFragment(Fragment fragment, Activity context) {
        FragmentTransaction fragmentTransaction;
        // The drawer container is made visible when the current layout has one; layouts without
        // R.id.drawer_main are left as they are.
        LinearLayout drawer_main = context.findViewById(R.id.drawer_main);
        if (drawer_main != null)
            drawer_main.setVisibility(View.VISIBLE);
        fragmentTransaction = context.getFragmentManager().beginTransaction();
        // Adding to the back stack lets Back return to the fragment that was there before; the
        // fragment overload of showAleartDialogSubmit replaces the same container without this.
        fragmentTransaction.replace(R.id.fragment_layout, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * below method use to copy data from one stream to another stream
     *
     * @param input
     * @param output
     * @return
     * @throws IOException
     */

    private static long copy(InputStream input, OutputStream output)
            throws IOException {
        // Adds up the bytes written: a 10000 byte stream is read as 4096, 4096 and 1808 bytes,
        // then read returns -1 and 10000 is returned; neither stream is closed here, the caller
        // does that.
        long count = 0;
        int n = 0;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * below method use to memory release
     */
    public static void freeMemory() {
        // Runs pending finalizers and then asks for garbage collection twice; both gc calls are
        // only requests, so the amount of memory freed is not guaranteed.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * below method use to convert Uri to file
     *
     * @param context
     * @param uri
     * @return
     * @throws IOException
     */
    public static File from(Context context, Uri uri) throws IOException {
        // ContentResolver can give null here; then copy is skipped and the returned file is empty.
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        String fileName = getFileName(context, uri);
        // For "report.pdf" this gives {"report", ".pdf"}, so the temporary file keeps the ".pdf"
        // ending before rename is applied.
        String[] splitName = splitFileName(fileName);
        // The temporary file's prefix needs three characters; rename gives it the picked name.
        File tempFile = File.createTempFile("tmp" + splitName[0], splitName[1]);
        // rename keeps the temporary file when the provider name would place it outside the
        // temporary folder, so tempFile may still carry the generated name.
        tempFile = rename(tempFile, fileName);
        // The file is deleted only when the VM exits normally; until then it stays in the
        // temporary folder.
        tempFile.deleteOnExit();
        FileOutputStream out = null;
        try {
            // If the file cannot be opened the error is only printed and out stays null, so the
            // copy below receives a null stream.
            out = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (inputStream != null) {
                copy(inputStream, out);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return tempFile;
    }

    /**
     * below method use to get current date
     *
     * @return
     */
    public static String getCurrentDate() {
        // A new formatter on each call, because SimpleDateFormat keeps state and is not
        // thread-safe; it uses the device default time zone and locale, and the pattern always
        // gives 19 characters.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sdf.format(calendar.getTime());
        return strDate;
    }


    /**
     * Finds a display name for the Uri: the provider's DISPLAY_NAME for content Uris, otherwise
     * the Uri path, and in both cases only the part after the last separator is kept.
     */
    private static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are asked for a display name; file Uris go straight to the path
        // fallback below.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Reads the first row only; an exception while reading is printed and leaves
                    // result null, which sends the method to the path fallback.
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Covers non-content Uris and providers that return no row or a null name.
        if (result == null) {
            result = uri.getPath();
        }
        // Strips folders: a path of "/storage/Download/a.pdf" becomes "a.pdf", while a name
        // without a separator is kept whole.
        int cut = result.lastIndexOf(File.separator);
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
        return result;
    }

    /**
     * below method use to get the number of digits present in a string
     *
     * @param str
     * @return
     */

    private static int getNumberDigits(String str) {
        int digits = 0;
        if (!isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (Character.isDigit(str.charAt(i))) {
                    digits++;
                }
            }
        }
        return digits;
    }

    /**
     * below method loads terms and conditions into the given list
     *
     * @param sharedPreferences
     * @param context
     * @param allList
     */

    public static void getTermAndCondition(final SharedPreferences sharedPreferences, final Context context, final RecyclerView allList) {
        final List<TermConditionModel> termConditionList = new ArrayList<>();
        // Client id and language code come from the preferences written by storeClientId and
        // storeLanguage; a missing value becomes "", which leaves an empty path segment in the
        // URL.
        String clientId = sharedPreferences.getString(context.getString(R.string.sh_clientId), "");
        String langId = sharedPreferences.getString(context.getString(R.string.sh_langCode), "");
        // The URL is the terms base, the client id, a slash and the language code, for example
        // base + "3" + "/" + "en".
        String url = UrlList.termConditions + clientId + "/" + langId;
        Retrofit retrofit = APIClient.getClient();
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        Call<JsonObject> call = apiInterface.getTermAndCondition(url);
        // enqueue returns at once; the list is filled later in onResponse, so callers can show the
        // dialog before the text arrives.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body or a reply without "message" leaves the list empty, and the adapter
                // below is still attached with zero rows.
                if (response.body() != null) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.has("message")) {
                        TermConditionModel termConditionModel = new TermConditionModel(jsonObject.get("message").getAsString());
                        termConditionList.add(termConditionModel);
                    }
                }

                // Layout manager, animator and adapter are set here, so a list whose request fails
                // keeps no adapter and shows nothing.
                TermsConditionAdapter adapter = new TermsConditionAdapter(termConditionList);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context.getApplicationContext());
                allList.setLayoutManager(mLayoutManager);
                allList.setItemAnimator(new DefaultItemAnimator());
                allList.setAdapter(adapter);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the call is cancelled and nothing is shown or reported.
                call.cancel();
            }
        });

    }

    /**
     * below method hides the soft keyboard if a view has focus
     *
     * @param context
     */
    public static void hideSoftKeyboard(Context context) {
        // The context must be an Activity; when nothing in it has focus the keyboard is left as it
        // is.
        View focusedView = ((Activity) context).getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * below method returns whether the application is marked as in background
     *
     * @param context
     * @return
     */
    public static boolean isAppBackground(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        // True only when the flag is stored and its value is true; a missing key gives false.
        return sharedPreferences.contains(context.getString(R.string.sh_background_app))
                && sharedPreferences.getBoolean(context.getString(R.string.sh_background_app), false);
    }

    /**
     * below method used for check the string empty and not empty
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Treats null and "" as empty; a string of spaces is not empty here.
        return str == null || str.length() == 0;
    }

    /**
     * below method clears stored login data and opens the login screen
     */
    public static void logoutUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Only email, password, user id, token flag and client id are removed; name, picture,
        // bookmark, language and texts stay in the preferences.
        editor.remove(context.getString(R.string.sh_email));
        editor.remove(context.getString(R.string.sh_pwd));
        editor.remove(context.getString(R.string.sh_id));
        editor.remove(context.getString(R.string.sh_tokenSend_flag));
        editor.remove(context.getString(R.string.sh_clientId));
        editor.commit();
        //Stop Beacon detection service if user is logged out
        if (sharedPreferences.contains(context.getString(R.string.sh_uuid))) {
            // The same editor is used again after the first commit; beacon keys are removed and
            // the service is stopped only when a beacon UUID was stored by storeBeaconDetails.
            editor.remove(context.getString(R.string.sh_uuid));
            editor.remove(context.getString(R.string.sh_major));
            editor.remove(context.getString(R.string.sh_minor));
            editor.commit();
            context.stopService(new Intent(context, BeaconDetectService.class));
        }
        // Clears the Facebook login session kept by the SDK, whatever way the user signed in.
        LoginManager.getInstance().logOut();
        // The login screen is started before this Activity finishes, so the task still has a
        // screen to show.
        context.startActivity(new Intent(context, LoginView.class));
        ((Activity) context).finish();
    }

    /**
     * below method used for check internet connection
     *
     * @param context
     * @return
     */
    public static boolean networkChecked(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which this method
        // reports as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A network that is still connecting counts as online, so a request made right after this
        // check can still fail.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * below method renames a file to the given name in the same folder
     *
     * @param tempFile
     * @return
     */
    private static File rename(File tempFile, String name) {
        File newFile = new File(tempFile.getParent(), name);
        try {
            File newParent = newFile.getCanonicalFile().getParentFile();
            // Comparing canonical parents blocks names such as "../x" or "a/b" that would put the
            // file in another folder; in those cases the generated temporary file is kept.
            if (newParent == null || !newParent.equals(tempFile.getCanonicalFile().getParentFile())) {
                return tempFile;
            }
        } catch (IOException e) {
            return tempFile;
        }
        if (!newFile.equals(tempFile)) {
            // An older file with the target name is deleted first, because renameTo may fail when
            // the target exists.
            if (newFile.exists() && newFile.delete()) {
                Log.d("FileUtil", "Delete old " + name + " file");
            }
            if (tempFile.renameTo(newFile)) {
                Log.d("FileUtil", "Rename file to " + name);
            }
        }
        // Once the folder check passes the new File is returned; the log lines only mark the
        // delete and rename steps that worked.
        return newFile;
    }

    /**
     * below method use to store anonymous visitor value
     *
     * @param randomNo
     * @param context
     */
    public static void setAnonymous(String randomNo, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The anonymous visitor value is later sent with each rating by showAleartRatingDialog.
        editor.putString(context.getString(R.string.sh_anonymous), randomNo);
        editor.commit();
    }

    /**
     * below method use for set application is open or close
     *
     * @param isBackground whether the application is in background
     * @param context
     */
    public static void setAppBackground(boolean isBackground, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // isAppBackground reads this flag back, and it treats a missing key as false.
        editor.putBoolean(context.getString(R.string.sh_background_app), isBackground);
        editor.commit();
    }

    public static void setBeaconEnable(boolean enable_flag, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saves whether beacon detection is enabled; no method in this class reads the flag back.
        editor.putBoolean(context.getString(R.string.sh_beacon_enable), enable_flag);
        editor.commit();
    }

    /**
     * below method used for parse data response and get data from json
     *
     * @param jsonObject
     * @param otherLanguage
     */
    private static void setRatingResponse(JsonObject jsonObject, Context context, Dialog dialog, OtherTextModel otherLanguage) {
        // The dialog is dismissed before the result is checked, so a reply other than "1" closes
        // it without any message.
        dialog.dismiss();
        // "success" is read as a string, so a numeric 1 in the JSON also compares equal to "1".
        String succes = jsonObject.get("success").getAsString();
        if (succes.equals("1")) {
            Utils.showAleartDialogSubmit(context, otherLanguage.getFeedback_thanks());
            Intent homeIntent = new Intent(context, MainActivity.class);
            // MainActivity gets the intent flag extra set to 1; the current Activity is then
            // finished, so the context must be an Activity.
            homeIntent.putExtra(context.getString(R.string.sh_intent_flag), 1);
            context.startActivity(homeIntent);
            ((Activity) context).finish();
        }
    }

    /**
     * this method use to display termsCondition alert dialog
     *
     * @param context
     */
    public static void showAleartDialog(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key), Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_condition_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialog.findViewById(R.id.title);
        ImageView close_dialog = dialog.findViewById(R.id.close_dialog);
        RecyclerView allList = dialog.findViewById(R.id.allList);
        dialog.setCanceledOnTouchOutside(true);
        // The request starts before the dialog is shown and fills the list asynchronously, so the
        // dialog can appear empty for a short time.
        getTermAndCondition(sharedPreferences, context, allList);


        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The title is the agree text saved by storeText; before storeText runs it is "".
        title.setText(sharedPreferences.getString(context.getString(R.string.sh_termConditin_txt), ""));

        dialog.show();
    }

    public static void showAleartDialogSubmit(Context context, String msg) {
        // The toast uses the custom layout so the message can be styled; it shows for the short
        // duration.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_layout, null);
        TextView message = layout.findViewById(R.id.message);
        // A null message leaves the text that custom_toast_layout defines.
        if (msg != null) {
            message.setText(msg);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same toast as the two-argument form, then it swaps the fragment when one is given.
     */
    public static void showAleartDialogSubmit(Context context, String msg, Fragment fragment) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_layout, null);
        TextView message = layout.findViewById(R.id.message);
        if (msg != null) {
            message.setText(msg);
        }
        toast.setView(layout);
        toast.show();
        if (fragment != null) {
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = ((Activity) context).getFragmentManager().beginTransaction();
            // Unlike callFragment this replace is not added to the back stack, so Back does not
            // return to the replaced fragment.
            fragmentTransaction.replace(R.id.fragment_layout, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Same toast but with the long duration, then it opens the given Intent and finishes the
     * current Activity.
     */
    public static void showAleartDialogSubmit(Context context, String msg, Intent intent) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_layout, null);
        TextView message = layout.findViewById(R.id.message);
        if (msg != null) {
            message.setText(msg);
        }
        toast.setView(layout);
        toast.show();
        // A null intent shows the toast only; otherwise the context must be an Activity because it
        // is finished right after the start.
        if (intent != null) {
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }


    /**
     * below method display rating dialog for user rating of museum
     *
     * @param context
     */
    public static void showAleartRatingDialog(final Context context, final OtherTextModel otherLanguage, final View view) {
        //1-animation for button
        final AlphaAnimation anim = new AlphaAnimation(1, 0.5f);
        // Settings hold the yes and no texts, client id, user id, token and anonymous value used
        // on submit.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key), Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        List<String> answers = new ArrayList<String>();
        // The two answers are the yes and no texts saved by storeText, so the spinner shows two
        // blank rows until storeText has run.
        String yes = sharedPreferences.getString(context.getString(R.string.sh_yes_txt), "");
        String no = sharedPreferences.getString(context.getString(R.string.sh_no_txt), "");
        answers.add(yes);
        answers.add(no);

        LinearLayout lay_main = dialog.findViewById(R.id.snow_fall_layout);
        // Tapping the dialog background hides the keyboard opened by the comment field.
        lay_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(context);
            }
        });
        final ImageView close_dialog = dialog.findViewById(R.id.close_dialog);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(otherLanguage.getPlzRateUs());
        TextView rating_txt = dialog.findViewById(R.id.rating_txt);
        rating_txt.setText(otherLanguage.getRating());
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar1);
        TextView comment_txt = dialog.findViewById(R.id.comment_txt);
        comment_txt.setText(otherLanguage.getOverallCmt());
        final EditText editText = dialog.findViewById(R.id.comment_edit);
        TextView yes_no = dialog.findViewById(R.id.drop_down_txt);
        yes_no.setText(otherLanguage.getRatingRecommend());
        final Spinner yesNoSpinner = dialog.findViewById(R.id.yes_no);
        final FrameLayout drop_down_view = dialog.findViewById(R.id.drop_donw_view);
        final Button submit = dialog.findViewById(R.id.submit);
        submit.setText(otherLanguage.getSubmit());
        // Returning false lets the touch go on to the views below; the listener only makes the
        // comment field able to take focus again.
        drop_down_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.setAnimation(anim);
                editText.setCursorVisible(true);
                editText.setFocusableInTouchMode(true);
                return false;
            }
        });
        SpinnerAdapterView answersAdapter = new SpinnerAdapterView(context, R.layout.spinner_rating, answers);
        yesNoSpinner.setAdapter(answersAdapter);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setAnimation(anim);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setAnimation(anim);
                Utils.hideSoftKeyboard(context);
                String comment = editText.getText().toString().trim();
                // Checks run in order, rating first, then comment: zero stars shows the star
                // message, and a comment made of only spaces becomes "" after trim and shows the
                // comment message.
                if (ratingBar.getRating() == 0) {
                    Utils.showAleartDialogSubmit(context, otherLanguage.getStartValidation());

                } else if (comment.isEmpty() || comment.equals("")) {
                    Utils.showAleartDialogSubmit(context, otherLanguage.getRateus_type_cmt());

                } else {
                    // The submit button is disabled while the request runs, so a second tap cannot
                    // send a second rating; both callbacks enable it again.
                    view.setEnabled(false);
                    // The float rating is sent as text: 3.5 stars gives "3.5" and 4 stars gives
                    // "4.0".
                    String ratingData = String.valueOf(ratingBar.getRating());
                    // Sends the spinner text as shown, the stored yes or no text, rather than an
                    // index.
                    String yesNO = yesNoSpinner.getSelectedItem().toString();
                    // Missing preference values are sent as "", for example an empty user id for
                    // someone who has not signed in.
                    String clientId = sharedPreferences.getString(context.getString(R.string.sh_clientId), "");
                    String userId = sharedPreferences.getString(context.getString(R.string.sh_id), "");
                    String app_token_id = sharedPreferences.getString(context.getString(R.string.sh_appToken_id), "");
                    String anonymous = sharedPreferences.getString(context.getString(R.string.sh_anonymous), "");
                    // The request is only made when a network is available; otherwise the
                    // network-lost text is shown.
                    if (Utils.networkChecked(context)) {
                        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).addGuestVisitor(anonymous, ratingData, comment, yesNO, clientId, userId, app_token_id, UrlList.addGuestVisitor);
                        call.enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                view.setEnabled(true);
                                if (response.body() != null) {
                                    JsonObject jsonObject = response.body();
                                    // A null body keeps the dialog open with the button enabled
                                    // again; a body goes to setRatingResponse.
                                    setRatingResponse(jsonObject, context, dialog, otherLanguage);
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                call.cancel();
                                view.setEnabled(true);
                            }
                        });

                    } else {
                        if (otherLanguage != null)
                            Utils.showAleartDialogSubmit(context, otherLanguage.getNetwork_lost());
                    }
                }

            }
        });

        dialog.show();
        // Enables the view passed in by the caller after the dialog is shown.
        view.setEnabled(true);

    }

    /**
     * below method show full screen image profile
     *
     * @param context
     * @param bitmap
     * @param view
     */
    public static void showFullScreenImg(Context context, Bitmap bitmap, View view, String img_url) {
        PhotoFullPopupWindow photoFullPopupWindow = new PhotoFullPopupWindow(context, R.layout.image_full_screen,
                view, img_url, bitmap);
    }

    /**
     * below method use to display spinner data as alerdialog
     *
     * @param spinnerData
     * @param language
     * @param otherLanguage
     * @param context
     */

    public static void showSpinnerDialog(ArrayList<LangModel> spinnerData, final View language, final OtherTextModel otherLanguage, final Context context, final int txt, final Dialog dialogBox) {
        dialogBox.setContentView(R.layout.customer_spinner_dialog);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starting from a copy of the current attributes means only width and height change; the
        // rest stay as the window had them.
        layoutParams.copyFrom(dialogBox.getWindow().getAttributes());

        int dialogWindowWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        // The dialog is shown first and the full-width, content-height attributes are applied
        // after that.
        dialogBox.show();
        dialogBox.getWindow().setAttributes(layoutParams);
        final EditText searchText = dialogBox.findViewById(R.id.search_txt);
        RecyclerView recyclerView = dialogBox.findViewById(R.id.recycler_view);
        final CustomSpinnerAdapter mAdapter = new CustomSpinnerAdapter(spinnerData, context, language, dialogBox, otherLanguage, txt);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit to the search field runs the adapter's filter on the whole typed text,
                // so the list narrows as the user types.
                mAdapter.getFilter().filter(s);
            }
        });
    }

    /**
     * Same searchable list as the other overload, but it creates its own dialog with a transparent
     * background and passes an EditText to the adapter as the target view.
     */
    public static void showSpinnerDialog(ArrayList<LangModel> spinnerData, final EditText view, final OtherTextModel otherLanguage, final Context context, final int txt) {
        final Dialog dialogBox = new Dialog(context);
        dialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogBox.setContentView(R.layout.customer_spinner_dialog);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogBox.getWindow().getAttributes());
        int dialogWindowWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        // An empty title, with width and height again applied after show.
        dialogBox.setTitle("");
        dialogBox.show();
        dialogBox.getWindow().setAttributes(layoutParams);
        final EditText searchText = dialogBox.findViewById(R.id.search_txt);
        RecyclerView recyclerView = dialogBox.findViewById(R.id.recycler_view);
        final CustomSpinnerAdapter mAdapter = new CustomSpinnerAdapter(spinnerData, context, view, dialogBox, otherLanguage, txt);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAdapter.getFilter().filter(s);
            }
        });
    }


    /**
     * below method used for get file format name and extention
     *
     * @param fileName
     * @return
     */
    private static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }
        return new String[]{name, extension};
    }


    /**
     * below method used for store app logo in shared preference
     *
     * @param img
     * @param context
     */

    public static void storeAppLogo(String img, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The logo value is saved as given, under sh_app_logo.
        editor.putString(context.getString(R.string.sh_app_logo), img);
        editor.commit();
    }

    /**
     * below method use to store UUID,major and minor of a beacon
     *
     * @param uuid
     * @param major
     * @param minor
     * @param context
     */

    public static void storeBeaconDetails(String uuid, String major, String minor, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // logoutUser uses the presence of the UUID key to decide whether to remove these three
        // values and stop BeaconDetectService.
        editor.putString(context.getString(R.string.sh_uuid), uuid);
        editor.putString(context.getString(R.string.sh_major), major);
        editor.putString(context.getString(R.string.sh_minor), minor);
        editor.commit();
    }

    /**
     * below method use for store client id
     *
     * @param client_id
     * @param context
     */
    public static void storeClientId(String client_id, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // getTermAndCondition and the rating submit read this value, and logoutUser removes it.
        editor.putString(context.getString(R.string.sh_clientId), client_id);
        editor.commit();
    }

    /**
     * below method store user login credentials in shared preference
     *
     * @param email
     * @param password
     * @param name
     * @param user_id
     * @param img
     * @param visitMuesum
     * @param bookmark
     * @param gender
     * @param contact_no
     * @param loginType
     */

    public static void storeCredentials(String email, String password, String name, String user_id, String img,
                                        String visitMuesum, String bookmark, String gender, String contact_no, String age_group, String country,
                                        String loginType, String app_token_id, String anonymous, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(context.getString(R.string.sh_email), email);
        // The password argument is not written; any saved sh_pwd entry is removed.
        editor.remove(context.getString(R.string.sh_pwd));
        editor.putString(context.getString(R.string.sh_name), name);
        editor.putString(context.getString(R.string.sh_id), user_id);
        editor.putString(context.getString(R.string.sh_image_url), img);
        editor.putString(context.getString(R.string.sh_visitMuseum), visitMuesum);
        editor.putString(context.getString(R.string.sh_bookmark), bookmark);
        editor.putString(context.getString(R.string.sh_gender), gender);
        editor.putString(context.getString(R.string.sh_phone), contact_no);
        editor.putString(context.getString(R.string.sh_age_group), age_group);
        editor.putString(context.getString(R.string.sh_country), country);
        editor.putString(context.getString(R.string.sh_loginType), loginType);
        editor.putString(context.getString(R.string.sh_appToken_id), app_token_id);
        // The anonymous value here overwrites the one saved by setAnonymous.
        editor.putString(context.getString(R.string.sh_anonymous), anonymous);

        editor.commit();
    }

    /**
     * Updates profile fields only; user id, token and login type are left as they are, and the
     * state, city and pincode written here are not removed by logoutUser.
     */
    public static void storeCredentials(String email, String name, String gender, String phone, String age_group, String country, String state, String city, String pincode, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.sh_email), email);
        editor.putString(context.getString(R.string.sh_name), name);
        editor.putString(context.getString(R.string.sh_gender), gender);
        editor.putString(context.getString(R.string.sh_phone), phone);
        editor.putString(context.getString(R.string.sh_age_group), age_group);
        editor.putString(context.getString(R.string.sh_country), country);
        editor.putString(context.getString(R.string.sh_state), state);
        editor.putString(context.getString(R.string.sh_city), city);
        editor.putString(context.getString(R.string.sh_pincode), pincode);
        editor.commit();
    }

    public static void storeImageUrl(String imageUrl, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites the same key that storeCredentials fills with the profile image.
        editor.putString(context.getString(R.string.sh_image_url), imageUrl);
        editor.commit();
    }

    public static void storeLanguage(String langId, String langName, String langCode, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The language code saved here is the one the terms request puts in its URL.
        editor.putString(context.getString(R.string.sh_langId), langId);
        editor.putString(context.getString(R.string.sh_langName), langName);
        editor.putString(context.getString(R.string.sh_langCode), langCode);

        editor.commit();
    }

    /**
     * below method use to store other language texts as json
     *
     * @param otherLanguage
     * @param context
     */
    public static void storeOtherText(OtherTextModel otherLanguage, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Gson saves the whole model as one JSON string; to read it back, parse that string into
        // OtherTextModel with Gson.
        String json = new Gson().toJson(otherLanguage);
        editor.putString(context.getString(R.string.text_language), json);
        editor.commit();
    }

    /**
     * below method used for store either login flow is social media or not
     *
     * @param isSocialLogin
     * @param context
     */

    public static void storeSocilLogin(boolean isSocialLogin, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saves whether the sign-in used social login, under sh_social_login.
        editor.putBoolean(context.getString(R.string.sh_social_login), isSocialLogin);
        editor.commit();
    }

    /**
     * below method store language texts in shared preference
     *
     * @param name
     * @param emailId
     * @param signUp
     * @param loginWithGmail
     * @param loginWithFb
     * @param password
     * @param forgetPwd
     * @param signIn
     * @param langSelect
     * @param selectCountry
     * @param contact
     * @param gender
     * @param male
     * @param female
     * @param accept
     * @param context
     */

    public static void storeText(String name, String emailId, String signUp, String loginWithGmail, String loginWithFb,
                                 String password, String forgetPwd, String signIn, String langSelect, String selectCountry,
                                 String contact, String gender, String male, String female, String accept, String agreeTxt,
                                 String yes, String no, String maybe, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each text is stored under its own key; the agree text becomes the terms dialog title and
        // yes and no become the rating answers.
        editor.putString(context.getString(R.string.sh_name_txt), name);
        editor.putString(context.getString(R.string.sh_email_txt), emailId);
        editor.putString(context.getString(R.string.sh_signup_txt), signUp);
        editor.putString(context.getString(R.string.sh_loginwithGmail_txt), loginWithGmail);
        editor.putString(context.getString(R.string.sh_loginwithFb_txt), loginWithFb);
        editor.putString(context.getString(R.string.sh_pwd_txt), password);
        editor.putString(context.getString(R.string.sh_forgetPwd_txt), forgetPwd);
        editor.putString(context.getString(R.string.sh_signin_txt), signIn);
        editor.putString(context.getString(R.string.sh_langselect_txt), langSelect);
        editor.putString(context.getString(R.string.sh_selectCountry_txt), selectCountry);
        editor.putString(context.getString(R.string.sh_contactNo_txt), contact);
        editor.putString(context.getString(R.string.sh_gender_txt), gender);
        editor.putString(context.getString(R.string.sh_male_txt), male);
        editor.putString(context.getString(R.string.sh_female_txt), female);
        editor.putString(context.getString(R.string.sh_iAccept_txt), accept);
        editor.putString(context.getString(R.string.sh_termConditin_txt), agreeTxt);
        editor.putString(context.getString(R.string.sh_yes_txt), yes);
        editor.putString(context.getString(R.string.sh_no_txt), no);
        editor.putString(context.getString(R.string.sh_maybe_txt), maybe);
        editor.commit();
    }

    /**
     * below method use to update bookmark in shared preferences
     *
     * @param bookmark
     * @param context
     */

    public static void updateBookMark(String bookmark, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the bookmark under the same key as updateBookmarked, so either call replaces the
        // other's value.
        editor.putString(context.getString(R.string.sh_bookmark), bookmark);
        editor.commit();
    }

    /**
     * below method use to update bookmark in shared preferences
     *
     * @param bookmark
     * @param context
     */

    public static void updateBookmarked(String bookmark, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same key and same write as updateBookMark.
        editor.putString(context.getString(R.string.sh_bookmark), bookmark);
        editor.commit();
    }

    /**
     * below method use for update email in shared preferences
     *
     * @param email
     * @param context
     */
    public static void updateEmail(String email, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the email is replaced; the other values stored by storeCredentials stay as they
        // are.
        editor.putString(context.getString(R.string.sh_email), email);
        editor.commit();
    }

    /**
     * below method updat pwd in shared preferences
     *
     * @param pwd
     * @param context
     */
    public static void updatePwd(String pwd, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The pwd argument is not stored; the method only removes the sh_pwd entry.
        editor.remove(context.getString(R.string.sh_pwd));
        editor.commit();
    }

    /**
     * below method use to update visitMuesum count in shared preferences
     *
     * @param visitMuesum
     * @param context
     */
    public static void updateVisitMuseum(String visitMuesum, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the same key as updateVisitedMuseum and storeCredentials.
        editor.putString(context.getString(R.string.sh_visitMuseum), visitMuesum);
        editor.commit();
    }

    /**
     * below method update the number of visit museum
     *
     * @param visitMuesum
     * @param context
     */
    public static void updateVisitedMuseum(String visitMuesum, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same key and same write as updateVisitMuseum.
        editor.putString(context.getString(R.string.sh_visitMuseum), visitMuesum);
        editor.commit();
    }

    /**
     * below method used for check password strength
     *
     * @param password
     * @return
     * @throws IllegalArgumentException
     */
    public static float validatePassword(String password) throws IllegalArgumentException {
        float strength = 0;
        if (password == null) {
            throw new IllegalArgumentException();
        }
        // Length checks stack: 6 to 8 characters earn one point and 9 or more earn two.
        if (password.length() > 5) {
            strength++;
        }
        // The case rule compares the lowered string with the input using != rather than equals.
        if (password.toLowerCase() != password) {
            strength++;
        }
        if (password.length() > 8) {
            strength++;
        }
        int number = getNumberDigits(password);
        // Digits earn a point only when mixed with other characters: "abc12345" (5 of 8 digits)
        // scores here, while "123456" does not.
        if (number > 0 && number != password.length()) {
            strength++;
        }
        return strength;


    }

}
