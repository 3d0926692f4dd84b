/*
 * Runs a login screen that offers Facebook and Google sign-in, plus buttons that open the email
 * sign-in and registration screens. onCreate builds the Google client and the Facebook callback,
 * wires the click handler and, when online, shows the progress bar while localized words load.
 * Each social path gathers profile data and passes it to loginWithSocial: Facebook data comes from
 * a Graph /me request, and Google data comes from the signed-in account. loginWithSocial builds a
 * form map, and doSocialLoginUser posts that map to the server. setRegisterData then either stores
 * the returned credentials and heads to MainActivity, or forwards the gathered profile to
 * RegisterActivity.
 */
package com.drabedex.morarka.activityList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.drabedex.morarka.DrawerUtils;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for all four buttons and as the Google client's connection-failure
 * listener.
 */
public class LoginView extends AppCompatActivity implements  View.OnClickListener,GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code sent with the Google sign-in intent; onActivityResult uses it to tell Google
     * results from Facebook ones, so it must differ from any request code the Facebook SDK uses.
     */
    private static final int RC_SIGN_IN = 7;
    private APIInterface apiInterface;
    private Context ctx;
    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only in handleGmailSignIn and written into the stored credentials by setRegisterData on
     * both paths; on the Facebook path it keeps whatever an earlier Google sign-in left, or null
     * if there was none.
     */
    private String googleId;
    private String networkLost = "Your network connection is lost. Please try again later";
    private String loginSuccess = "Logged in successfully.";
    /**
     * These static fields are assigned in onCreate and are null until then; the views are static
     * so that the static updateLoginUi can reach them.
     */
    private static SharedPreferences sharePre;
    private static Button signUp,sign_in;
    private static ProgressBar registerProgress;
    private static TextView gmail_login_txt,fb_login_txt;
    /**
     * Fades a view to half opacity; onClick attaches it to whichever view was tapped.
     */
    final AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.5f);
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to inflated
        // views, and MultiDex.install makes classes from secondary dex files loadable.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_view);
        // The Facebook SDK is initialised before the CallbackManager and LoginManager are used
        // further down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        ctx = this;
        registerProgress = findViewById(R.id.progress_bar);
        // Asks for the email address and the plus.login scope on top of the default sign-in; the
        // client built from these options is connected in onStart and signed out in onStop.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail().build();
        sharePre = getSharedPreferences(getString(R.string.shared_key),MODE_PRIVATE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Retrofit service that doSocialLoginUser uses for the login request.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        LinearLayout fb_login = findViewById(R.id.facebook_login);
        LinearLayout gmail_login = findViewById(R.id.gmail_login);
        signUp = findViewById(R.id.sign_up);
        sign_in = findViewById(R.id.sign_in);
        sign_in.setOnClickListener(this);
        gmail_login_txt = findViewById(R.id.gmail_login_txt);
        fb_login_txt = findViewById(R.id.fb_login_txt);
        fb_login.setOnClickListener(this);
        gmail_login.setOnClickListener(this);
        signUp.setOnClickListener(this);

        // Computes a SHA digest of each signing certificate of the named package and logs it
        // Base64-encoded under the KeyHash tag; if the package or the algorithm is not found, the
        // error is swallowed and setup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.drabedex.morarka", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }


        // callbackManager receives the Facebook activity results that onActivityResult forwards;
        // the callback registered here runs once a Facebook login succeeds.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Bundle params = new Bundle();
                // Fields the user did not grant are simply absent from the returned JSON, which is
                // why facebookResponse checks each optional one with has().
                params.putString("fields", "id,name,email,picture,birthday,gender,location,address");
                new GraphRequest(loginResult.getAccessToken(), "/me", params, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // On a Graph error only ERROR is printed, and no server login is
                        // attempted.
                        if(response.getError() != null) {
                            // handle error
                            System.out.println("ERROR");
                        } else {
                            JSONObject jsonObject = response.getJSONObject();
                            facebookResponse(jsonObject);
                            System.out.println("Success");
                        }
                    }
                }).executeAsync();

            }

            // Cancellation and errors from the Facebook login are ignored, leaving the user on
            // this screen.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        // Empty string when no language code has been stored yet.
        String langCode = sharePre.getString(getString(R.string.sh_langCode),"");
        if(Utils.networkChecked(LoginView.this)) {
            registerProgress.setVisibility(View.VISIBLE);
            // The progress bar shown here is hidden again by updateLoginUi, which sets it to GONE.
            DrawerUtils.getMasterWords(langCode,ctx,1);
        }else{
            Utils.showAleartDialogSubmit(LoginView.this,networkLost);
        }
    }
    /**
     * Requires id and name: getString throws if either is missing, and the catch at the end then
     * drops the login silently. Optional fields default to empty strings. The picture URL is built
     * from the id instead of read from the picture field, and the call passes status 1 to mark the
     * Facebook path.
     */
    private void facebookResponse(JSONObject object) {
        try {
            String id = object.getString("id");
            String name = object.getString("name");
            String image_url = "https://graph.facebook.com/" + id + "/picture?type=large";
            String dob = "";
            if (object.has("birthday")) {
                dob = object.getString("birthday");
            }

            String gender = "";
            if (object.has("gender")) {
                gender = object.getString("gender");
            }
            String email = "";
            if (object.has("email")) {
                email = object.getString("email");
            }else{
                email = "";
            }
            String location = "";
            String country = "";
            if (object.has("location")) {
                JSONObject objLoc = object.getJSONObject("location");

                if (objLoc.has("name")) {
                    location = objLoc.getString("name");
                }
                // falls back to the location name when no country is found
                country = location;
                // country starts as the raw location name, such as "Paris, France", and is
                // replaced by the first Geocoder match's country name when the lookup returns
                // results. The lookup runs synchronously, and an IOException from it lands in the
                // catch below, so no login is sent.
                Geocoder fwdGeocoder = new Geocoder(ctx);
                List<Address> forward = fwdGeocoder.getFromLocationName(location, 5); //specify how many results you want 1..5
                if (forward != null && forward.size() > 0) {
                    country  = forward.get(0).getCountryName();
                }
            }else{
                country = "";
            }
            loginWithSocial(email, gender, name, image_url, dob, country,UrlList.loginWithFb, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens Google's sign-in screen; its result comes back through onActivityResult under
     * RC_SIGN_IN.
     */
    private void loginWithGmail() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGmailSignIn(result);
        }else{
            // Every other result, including Facebook's, goes to callbackManager so that the
            // Facebook callback registered in onCreate fires.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only a successful result goes on; a failed or cancelled Google sign-in is logged and
     * ignored. Google supplies no gender, birthday or location here, so those are sent empty, and
     * status 2 marks the Google path.
     */
    private void handleGmailSignIn(GoogleSignInResult result) {
        Log.d("Drabedex", "handleGmailSignIn:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String email = acct.getEmail();
            googleId = acct.getId();
            String gender = "";
            String image_url = "";
            if (acct.getPhotoUrl() != null) {
                image_url = acct.getPhotoUrl().toString();
            }
            String dob = "";
            String location = "";
            String name = acct.getDisplayName();
            loginWithSocial(email, gender, name, image_url, dob, location, UrlList.loginWithGoogle, 2);
        }
    }

    /**
     * Builds the form map that doSocialLoginUser sends, and sends status_login (1 for Facebook, 2
     * for Google) as is_login. gender must be non-null, and both callers pass at least an empty
     * string. A key left out of the map, such as gender when it is neither male nor female, comes
     * back from all_data.get as null and is passed to the request as null.
     */
    private void loginWithSocial(String email, String gender, String name, String image_url, String dob, String location, String loginType, int status_login) {
        HashMap<String, String> all_data = new HashMap<String, String>();
        all_data.put("email", email);
        if (gender.equalsIgnoreCase("male")) {
            all_data.put("gender", "M");
        } else if (gender.equalsIgnoreCase("female")) {
            all_data.put("gender", "F");
        }
        if(dob != null && !dob.equals("")) {
            String[] dobArr = dob.split("/");
            // only a full MM/DD/YYYY date can be reordered
            if(dobArr.length >= 3) {
                // For example, "04/23/1990" splits into 04, 23 and 1990 and becomes "1990-04-23";
                // "04/23" has only two parts, so age-group is left out.
                String finaldob = dobArr[2] + "-" + dobArr[0] + "-" + dobArr[1];
                all_data.put("age-group", finaldob);
            }
        }

        all_data.put("name", name);
        // Social logins always send an empty password and a phone of "0".
        all_data.put("password", "");
        if(location != null && !location.equals("")) {
            all_data.put("country", location);
        }else{
            all_data.put("country","");
        }
        all_data.put("image", image_url);
        all_data.put("is_login", status_login + "");
        all_data.put("phone", 0 + "");
        // language_code is added whenever the preference key exists, even if its stored value is
        // empty.
        if (sharePre.contains(getString(R.string.sh_langCode))){
            all_data.put("language_code",sharePre.getString(getString(R.string.sh_langCode),""));
        }
        if (Utils.networkChecked(LoginView.this)) {
            doSocialLoginUser(loginType, all_data, status_login, gender);
        } else {
            if (networkLost != null) {
                Utils.showAleartDialogSubmit(LoginView.this, networkLost);
            }
        }
    }
    /**
     * Signs out of Google only while the client is connected, and the result is ignored; it runs
     * from onStop, so each stop of this screen signs the Google account out.
     */
    private void gmailLogout(){
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to SelectLanguage and closes this screen.
        Intent intent = new Intent(this,SelectLanguage.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        v.setAnimation(clickAnimation);
        // Sign-up and sign-in open their own screens and finish this one, while the two social
        // buttons keep this screen open and wait for results.
        switch (v.getId()) {
            case R.id.facebook_login:
                // The birthday and location permissions back the matching fields requested in the
                // Graph call in onCreate.
                LoginManager.getInstance().logInWithReadPermissions(LoginView.this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends", "user_location"));
                break;
            case R.id.gmail_login:
                loginWithGmail();
                break;
            case R.id.sign_up:
                Intent intent = new Intent(this,RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.sign_in:
                Intent intent1 = new Intent(this,LoginActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }

    /**
     * Sends the map asynchronously, with Utils.clientId turned into a string and loginType set to
     * either UrlList.loginWithFb or UrlList.loginWithGoogle. Both callbacks hide the progress bar
     * shown here.
     */
    public void doSocialLoginUser(String loginType, final HashMap<String, String> all_data, final int status_type, final String gender) {
        registerProgress.setVisibility(View.VISIBLE);
        Call<JsonObject> call = apiInterface.doSignUpUser(Utils.clientId + "", all_data.get("email"), all_data.get("phone"), all_data.get("gender"), all_data.get("age-group"), all_data.get("name"), all_data.get("country")
                , all_data.get("image"), all_data.get("is_login"), all_data.get("language_code"), all_data.get("password"),loginType);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("TAG", response.code() + "");
                registerProgress.setVisibility(View.GONE);
                // Retrofit gives a null body for non-2xx replies, so such replies stop here with
                // only the status code logged.
                if (response != null && response.body() != null) {
                    setRegisterData(response.body(), all_data, status_type, gender);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed request only hides the progress bar; the user sees no message and stays
                // on this screen.
                registerProgress.setVisibility(View.GONE);
                call.cancel();
            }
        });
    }

    /**
     * When success is "2", the returned profile is saved and the user moves on to MainActivity;
     * any other value opens RegisterActivity prefilled with the gathered profile. The success key
     * must be present, because body.get returns null without it.
     */
    private void setRegisterData(JsonObject body, HashMap<String, String> all_data, int status, String gender) {
        if (body.get("success").getAsString().equals("2")) {
            // The social-login flag and the logo are stored even when data is missing, and in that
            // case this screen stays open.
            Utils.storeSocilLogin(true, ctx);
            String bookmark = "";
            if (body.has("Bookmark")) {
                bookmark = body.get("Bookmark").getAsString();
            }
            String visitedItem = "";
            if (body.has("VisitedItems")) {
                visitedItem = body.get("VisitedItems").getAsString();
            }
            String logo = "";
            if(body.has("logo")){
                logo = body.get("logo").getAsString();
            }
            Utils.storeAppLogo(logo,ctx);
            JsonObject data = null;
            if (body.has("data")) {
                data = body.getAsJsonObject("data");
            }
            // Each field of data defaults to an empty string when absent.
            if (data != null) {
                String id = "";
                if (data.has("id")) {
                    id = data.get("id").getAsString();
                }
                String gender_res = "";
                if (data.has("gender")) {
                    gender_res = data.get("gender").getAsString();
                }
                String phone = "";
                if (data.has("phone")) {
                    phone = data.get("phone").getAsString();
                }
                String name = "";
                if (data.has("name")) {
                    name = data.get("name").getAsString();
                }
                String dob = "";
                if (data.has("dob")) {
                    dob = data.get("dob").getAsString();
                }
                String country = "";
                if (data.has("country")) {
                    country = data.get("country").getAsString();
                }
                String image = "";
                if (data.has("image")) {
                    image = data.get("image").getAsString();
                }
                String email = "";
                if (data.has("email")) {
                    email = data.get("email").getAsString();
                }
                String appToken = "";
                if (data.has("guest_app_token")) {
                    appToken = data.get("guest_app_token").getAsString();
                }
                String languageCode = "";
                if (data.has("language_code")) {
                    languageCode = data.get("language_code").getAsString();
                }
                String languageName = "";
                if (data.has("language_name")) {
                    languageName = data.get("language_name").getAsString();
                }
                String anonymousStatus = "";
                if (data.has("anonymous")) {
                    anonymousStatus = data.get("anonymous").getAsString();
                }
                SharedPreferences.Editor editor = sharePre.edit();
                editor.putString(ctx.getString(R.string.sh_guest_language),languageCode);
                editor.putString(ctx.getString(R.string.sh_lang_name_login),languageName);
                // commit writes synchronously, so the language values are saved before the next
                // screen starts.
                editor.commit();
                // The fixed "0" and the googleId field are stored next to the server values.
                Utils.storeCredentials(email, googleId, name, id, image, visitedItem, bookmark, gender_res, phone, dob, country, 0 + "", appToken,anonymousStatus, ctx);
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra(ctx.getString(R.string.sh_intent_flag),1);
                // The MainActivity intent, marked with 1 under sh_intent_flag, goes to the success
                // dialog instead of being started here, and this activity finishes right after.
                Utils.showAleartDialogSubmit(this, loginSuccess,intent);
                finish();
            }
        } else {
            // Forwards the raw gender string, not its M/F code, and puts the same 1 or 2 into both
            // the fb_gmail_id and the login_fb_gmail extras.
            Intent intent = new Intent(ctx, RegisterActivity.class);
            intent.putExtra(getString(R.string.email_login), all_data.get("email"));
            intent.putExtra(getString(R.string.name_login), all_data.get("name"));
            intent.putExtra(getString(R.string.birthday_login), all_data.get("age-group"));
            intent.putExtra(getString(R.string.gender_login), gender);
            intent.putExtra(getString(R.string.fb_gmail_id), all_data.get("is_login"));
            intent.putExtra(getString(R.string.url_login), all_data.get("image"));
            intent.putExtra(getString(R.string.login_fb_gmail), status + "");
            intent.putExtra(getString(R.string.sh_country), all_data.get("country"));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged.
        Log.d("Drabedex", "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting in onStart pairs with the sign-out in onStop, so the client is connected
        // whenever this screen is visible.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
       super.onStop();
       gmailLogout();
    }

    /**
     * Hides the progress bar and relabels the two social buttons and the two navigation buttons;
     * it relies on onCreate having assigned the static views, and calling it earlier throws a
     * NullPointerException.
     */
    public static void updateLoginUi(String gmail_login, String fb_login, String signin, String signUpS) {
        registerProgress.setVisibility(View.GONE);
        gmail_login_txt.setText(gmail_login);
        fb_login_txt.setText(fb_login);
        signUp.setText(signUpS);
        sign_in.setText(signin);
    }
}
