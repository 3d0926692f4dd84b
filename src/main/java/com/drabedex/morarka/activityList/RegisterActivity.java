/*
 * Runs the sign-up screen, both for plain e-mail sign-up and for sign-up continued from Facebook
 * or Google. onCreate reads any social profile from the Intent extras to prefill fields and labels
 * the form with texts kept in SharedPreferences. It also starts an async country download, whose
 * callback fills countryList and tags the country field with a matching id. Tapping register runs
 * validateUser, builds a parameter map from the fields and hands it to syncFromServer, whose reply
 * goes to setRegisterData. typeOfLogin and fbGmailId are set once in onCreate and decide which
 * endpoint is called and whether a password is needed.
 */
package com.drabedex.morarka.activityList;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.fragment.DatePickerFragment;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Each click and touch handler below is registered in onCreate after the views are looked up, so
 * the view fields are assigned before any handler can run.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText name, email, pwd, contactNo;
    private APIInterface apiInterface;
    private FrameLayout registerProgress;
    private RadioGroup radioGroup;
    private RadioButton maleRedioBt, femaleRedioBt;
    private Context ctx;
    private OtherTextModel textModel;
    private SharedPreferences shPrefer;
    private EditText countrySpinner, ageGroupSpinner;
    private String profileUrl = "";
    /**
     * Sign-up mode, sent as is_login and used to choose the endpoint: "0" is plain registration,
     * "1" is Facebook and "2" is Google. The default holds unless the Intent carries a login type.
     */
    private String typeOfLogin = "0";
    private int totalAge;
    /**
     * Social account id from the Intent. When non-null, the password field is hidden, validateUser
     * skips the password checks and an empty password is sent.
     */
    private String fbGmailId;
    /**
     * Fade from full to half opacity, set on whichever view is clicked in onClick; one instance is
     * shared by all of them.
     */
    final AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.5f);
    private RadioGroup radio_group; //to check wether user select gender option or not.
    /**
     * countryList is filled only by setCountry and handed to the country picker dialog;
     * ageGroupList is created in onCreate but not filled here.
     */
    private ArrayList<LangModel> ageGroupList, countryList;

    /**
     * Returns false for null, otherwise whether the whole input matches Android's e-mail pattern,
     * so an address followed by extra text fails.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to views inflated for
     * this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Hides the soft keyboard when a finger lifts or moves outside the focused EditText, then
     * always passes the event on so normal touch handling continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // WebView-internal editors are left alone, recognised by their class name prefix.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. With the
            // view at screen x 100, left 20 and a touch at raw x 90, x is 90 + 20 - 100 = 10; that
            // is left of 20, so the keyboard is hidden.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    public void filter(LangModel o) {

    }

    /**
     * Fetches the country list asynchronously. A reply with a body goes to setCountry; a failure
     * shows the network-lost message only if the localized texts were loaded.
     */
    public void getCountryList(String url) {
        apiInterface.getCountryData(url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (jsonObject != null) {
                    setCountry(jsonObject);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                if (textModel != null)
                    Utils.showAleartDialogSubmit(RegisterActivity.this, textModel.getNetwork_lost());
            }
        });
    }

    /**
     * Adds one LangModel per entry of the data array, reading a missing id or name as an empty
     * string. An absent or empty array adds nothing at all, not even the placeholder.
     */
    private void setCountry(JsonObject jsonObject) {
        JsonArray jsonArray = null;
        if (jsonObject.has("data")) {
            jsonArray = jsonObject.getAsJsonArray("data");
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject object = jsonArray.get(i).getAsJsonObject();
                String countryId = "";
                if (object.has("id")) {
                    countryId = object.get("id").getAsString();
                }
                String name = "";
                if (object.has("name")) {
                    name = object.get("name").getAsString();
                }

                // A country handed in by a social sign-in is shown by name; its id goes in the tag.
                if (name.equals(countrySpinner.getText().toString())) {
                    // This runs after onCreate has set the field text, because Retrofit delivers
                    // Android callbacks on the main thread. The tag is what validateUser and
                    // onClick read as the country id.
                    countrySpinner.setTag(countryId);
                }
                // Before the first entry a placeholder with id "0" and the localized
                // select-country text is inserted. For data [A, B] the list becomes [placeholder,
                // A, B].
                if (i == 0) {
                    countryList.add(new LangModel("0", shPrefer.getString(getString(R.string.sh_selectCountry_txt), ""), ""));
                    countryList.add(new LangModel(countryId, name, ""));
                } else {
                    countryList.add(new LangModel(countryId, name, ""));
                }
            }
        }
    }

    /**
     * Handles the close, terms and register views, and starts the click fade on every clicked
     * view.
     */
    @Override
    public void onClick(final View v) {
        v.setAnimation(clickAnimation);
        switch (v.getId()) {
            case R.id.close_bt:
                // Signs out of the Facebook session before returning to LoginView and finishing
                // this screen.
                LoginManager.getInstance().logOut();
                startActivity(new Intent(RegisterActivity.this, LoginView.class));
                finish();
                break;
            case R.id.term_condition:
                Utils.showAleartDialog(this);
                break;
            case R.id.registerBt:
                // validateUser shows its own message when it fails, so a false result simply ends
                // the click.
                boolean validated = validateUser(v);
                if (validated) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("email", email.getText().toString().trim());

                    // Social sign-up sends an empty password; otherwise the trimmed typed password
                    // is sent.
                    if (fbGmailId == null || fbGmailId.equals(""))
                        map.put("password", pwd.getText().toString().trim());
                    else
                        map.put("password", "");

                    map.put("phone", contactNo.getText().toString().trim());
                    String ageText = ageGroupSpinner.getText().toString();
                    if (ageText != null) {
                        map.put("age-group", ageText);
                    }
                    // validateUser has already made sure a gender button is checked, so anything
                    // other than male is sent as F.
                    if (maleRedioBt.isChecked()) {
                        map.put("gender", "M");
                    } else {
                        map.put("gender", "F");
                    }

                    map.put("name", name.getText().toString().trim());
                    // The country id is read from the field's tag rather than its text;
                    // validateUser has already rejected a null tag.
                    String cntry = "";
                    if (countrySpinner.getTag() != null)
                        cntry = countrySpinner.getTag().toString();
                    if (cntry != null) {
                        map.put("country", cntry);
                    }
                    // profileUrl is null when no picture URL came with the Intent, and an empty
                    // string is sent in that case.
                    if (profileUrl != null)
                        map.put("image", profileUrl);
                    else
                        map.put("image", "");

                    if (typeOfLogin != null) {
                        map.put("is_login", typeOfLogin);
                    } else {
                        map.put("is_login", "0");
                    }

                    // language_code is added only when a code is stored; otherwise map.get returns
                    // null for it in syncFromServer.
                    if (shPrefer.contains(getString(R.string.sh_langCode))) {
                        map.put("language_code", shPrefer.getString(getString(R.string.sh_langCode), ""));
                    }
                    boolean connected = Utils.networkChecked(this);

                    if (connected) {
                        // Chooses the endpoint by typeOfLogin. A value other than "0", "1" or "2"
                        // sends no request and shows nothing.
                        if (typeOfLogin != null && typeOfLogin.equals("1")) {
                            syncFromServer(UrlList.loginWithFb, map, typeOfLogin, v);

                        } else if (typeOfLogin != null && typeOfLogin.equals("2")) {
                            syncFromServer(UrlList.loginWithGoogle, map, typeOfLogin, v);
                        } else if (typeOfLogin != null && typeOfLogin.equals("0")) {
                            syncFromServer(UrlList.register, map, "0", v);
                        }
                    } else {
                        Utils.showAleartDialogSubmit(this, textModel.getNetwork_lost());
                    }
                }
                break;
        }

    }

    /**
     * The social-login extras are read first, so profileUrl, fbGmailId and typeOfLogin are set
     * before any click. The country download starts only when a network is available.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        ctx = this;
        apiInterface = APIClient.getClient().create(APIInterface.class);
        String emailSocial = null, nameSocial = null, url = null, country = "";
        emailSocial = getIntent().getStringExtra(getString(R.string.email_login));//getting email id from social login.
        nameSocial = getIntent().getStringExtra(getString(R.string.name_login));//getting name from social login.
        url = getIntent().getStringExtra(getString(R.string.url_login));
        profileUrl = url;
        String age = getIntent().getStringExtra(getString(R.string.birthday_login));//getting birthday from social login.
        String gender = getIntent().getStringExtra(getString(R.string.gender_login));
        fbGmailId = getIntent().getStringExtra(getString(R.string.fb_gmail_id));

        // typeOfLogin keeps its "0" default unless the Intent names a login type.
        if (getIntent().hasExtra(getString(R.string.login_fb_gmail))) {
            typeOfLogin = getIntent().getStringExtra(getString(R.string.login_fb_gmail));
        }
        if (getIntent().hasExtra(getString(R.string.sh_country))) {
            country = getIntent().getStringExtra(getString(R.string.sh_country));
        } else {
            country = "";
        }
        shPrefer = getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        Button registerBt = findViewById(R.id.registerBt);
        ImageView imgClose = findViewById(R.id.close_bt);
        TextView termConditin = findViewById(R.id.term_condition);
        registerProgress = findViewById(R.id.register_progress);
        radio_group = findViewById(R.id.radio_group);
        maleRedioBt = findViewById(R.id.radio1);
        femaleRedioBt = findViewById(R.id.radio2);

        countrySpinner = findViewById(R.id.county);
        ageGroupSpinner = findViewById(R.id.age_group_sp);

        // One dialog is reused for the country picker. The touch listener opens it only when it is
        // not already showing, because a single touch delivers several events.
        final Dialog countryDialog = new Dialog(ctx);
        countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!countryDialog.isShowing())
                    Utils.showSpinnerDialog(countryList, v, textModel, ctx, 4, countryDialog);
                // Returning false lets the EditText handle the touch as well.
                return false;
            }
        });

        // Hides the keyboard once the country picker closes.
        countryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Utils.hideSoftKeyboard(ctx);
            }
        });

        imgClose.setOnClickListener(this);
        termConditin.setOnClickListener(this);
        registerBt.setOnClickListener(this);

        countryList = new ArrayList<>();
        ageGroupList = new ArrayList<>();
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        pwd = findViewById(R.id.password);
        contactNo = findViewById(R.id.contact_no);

        TextView gender_title = findViewById(R.id.gender_txt);

        TextInputLayout inputName = findViewById(R.id.input_name);
        TextInputLayout inputEmail = findViewById(R.id.input_email);
        TextInputLayout inputContact = findViewById(R.id.input_contact_no);
        TextInputLayout inputpwd = findViewById(R.id.input_pwd);

        // Hints and labels come from localized texts kept in SharedPreferences, and default to
        // empty strings when a key is missing.
        inputName.setHint(shPrefer.getString(getString(R.string.sh_name_txt), ""));
        inputEmail.setHint(shPrefer.getString(getString(R.string.sh_email_txt), ""));
        inputContact.setHint(shPrefer.getString(getString(R.string.sh_contactNo_txt), ""));
        inputpwd.setHint(shPrefer.getString(getString(R.string.sh_pwd_txt), ""));
        gender_title.setText(shPrefer.getString(getString(R.string.sh_gender_txt), ""));
        maleRedioBt.setText(shPrefer.getString(getString(R.string.sh_male_txt), "").trim());
        femaleRedioBt.setText(shPrefer.getString(getString(R.string.sh_female_txt), "").trim());
        registerBt.setText(shPrefer.getString(getString(R.string.sh_signup_txt), ""));

        termConditin.setText(shPrefer.getString(getString(R.string.sh_iAccept_txt), "") + " " + shPrefer.getString(getString(R.string.sh_termConditin_txt), ""));
        pwd.setTransformationMethod(new PasswordTransformationMethod());

        if (nameSocial != null) {
            name.setText(nameSocial);
        }
        // A socially supplied e-mail is shown but locked so it cannot be edited; without one, the
        // field stays editable.
        if (emailSocial != null) {
            email.setEnabled(false);
            email.setFocusable(false);
            email.setText(emailSocial);
        } else {
            email.setFocusable(true);
            email.setEnabled(true);
        }
        // Gender from the social profile is matched case-insensitively. Any other value leaves
        // both buttons unchecked for the user to pick.
        if (gender != null) {
            if (gender.equalsIgnoreCase("Male")) {
                maleRedioBt.setChecked(true);
            } else if (gender.equalsIgnoreCase("Female")) {
                femaleRedioBt.setChecked(true);
            }
        }

        Gson gson = new Gson();
        String text = shPrefer.getString(getString(R.string.text_language), "");
        // Localized messages are parsed from stored JSON. textModel is checked for null before the
        // network-lost dialog and the age-group label below.
        textModel = gson.fromJson(text, OtherTextModel.class);
        boolean connected = Utils.networkChecked(this);

        if (connected) {
            // The country endpoint takes the stored language code appended to its URL.
            String cntryUrl = UrlList.getcountry + shPrefer.getString(getString(R.string.sh_langCode), "");
            getCountryList(cntryUrl);
        } else {
            if (textModel != null)
                Utils.showAleartDialogSubmit(this, textModel.getNetwork_lost());
        }

        // The placeholder text is set first and replaced if a social country name came in.
        // validateUser treats the placeholder as no selection.
        String txt = shPrefer.getString(getString(R.string.sh_selectCountry_txt), "");
        countrySpinner.setText(txt);
        if (country != null)
            if (!country.equals("")) {
                countrySpinner.setText(country);
            }

        // The age field likewise starts at the select-age-group label, which validateUser rejects,
        // unless a birthday came from the social profile.
        if (textModel != null)
            ageGroupSpinner.setText(textModel.getSelectAgeGroup());
        if (age != null) {
            ageGroupSpinner.setText(age);
        }

        // Social sign-up has no password to enter, so its input is hidden.
        if (fbGmailId != null)
            inputpwd.setVisibility(View.GONE);

        ageGroupSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the field before showing a new picker, so further clicks on it are
                // ignored until it is enabled again.
                ageGroupSpinner.setEnabled(false);
                DialogFragment datePick = new DatePickerFragment(ageGroupSpinner, textModel.getSelectAgeGroup(), textModel, ageGroupSpinner);
                if (!datePick.isAdded())
                    datePick.show(getFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Sends the sign-up fields to the given endpoint. The button is disabled and the progress
     * overlay shown while the request runs, and both callbacks restore them, so repeated taps
     * cannot send a second request meanwhile.
     */
    public void syncFromServer(String url, HashMap<String, String> map, final String typeofLogin, final View view) {
        view.setEnabled(false);
        registerProgress.setVisibility(View.VISIBLE);
        // Keys absent from the map are passed as null, and Utils.clientId is turned into a string
        // by concatenating it with an empty string.
        apiInterface.doSignUpUser("" + Utils.clientId, map.get("email"), map.get("phone"), map.get("gender"), map.get("age-group"), map.get("name"), map.get("country"), map.get("image"), map.get("is_login"), map.get("language_code"), map.get("password"), url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("TAG", response.code() + "");
                view.setEnabled(true);
                registerProgress.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                // Only a non-null body goes on to setRegisterData; the button and progress overlay
                // are restored either way.
                if (jsonObject != null) {
                    setRegisterData(jsonObject, typeofLogin);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                registerProgress.setVisibility(View.GONE);
                call.cancel();
                view.setEnabled(true);
                Utils.showAleartDialogSubmit(RegisterActivity.this, textModel.getNetwork_lost());
            }
        });
    }

    /**
     * Treats the reply as a success only when success equals "1"; any other value, or a missing
     * key, shows the already-exists message. On success, each user field missing from the reply is
     * stored as an empty string.
     */
    private void setRegisterData(JsonObject jsonObject, String loginWith) {
        if (jsonObject.has("success") && jsonObject.get("success").getAsString().equals("1")) {
            String bookmark = "", visitedItems = "";
            if (jsonObject.has("Bookmark")) {
                bookmark = jsonObject.get("Bookmark").getAsString();
            }
            if (jsonObject.has("VisitedItems")) {
                visitedItems = jsonObject.get("VisitedItems").getAsString();
            }
            String logoUrl = "";
            if (jsonObject.has("logo")) {
                logoUrl = jsonObject.get("logo").getAsString();
            }

            // The logo URL is stored even when it is empty.
            Utils.storeAppLogo(logoUrl, ctx);

            JsonObject jsonObjectUser = null;
            if (jsonObject.has("data")) {
                jsonObjectUser = jsonObject.getAsJsonObject("data");
            }
            // If a success reply has no data object, nothing more is stored or shown.
            if (jsonObjectUser != null) {
                String userId = "", guestToken = "", name = "", gender = "", dob = "", contactNo = "", image = "", language_code = "", language_name = "";
                String country = "";
                if (jsonObjectUser.has("id")) {
                    userId = jsonObjectUser.get("id").getAsString();
                }
                if (jsonObjectUser.has("gender")) {
                    gender = jsonObjectUser.get("gender").getAsString();
                }
                if (jsonObjectUser.has("phone")) {
                    contactNo = jsonObjectUser.get("phone").getAsString();
                }
                if (jsonObjectUser.has("name")) {
                    name = jsonObjectUser.get("name").getAsString();
                }
                if (jsonObjectUser.has("dob")) {
                    dob = jsonObjectUser.get("dob").getAsString();
                }
                if (jsonObjectUser.has("country")) {
                    country = jsonObjectUser.get("country").getAsString();
                }
                if (jsonObjectUser.has("image")) {
                    image = jsonObjectUser.get("image").getAsString();
                }
                String emailId = "";
                if (jsonObjectUser.has("email")) {
                    emailId = jsonObjectUser.get("email").getAsString();
                }
                if (jsonObjectUser.has("guest_app_token")) {
                    guestToken = jsonObjectUser.get("guest_app_token").getAsString();
                }

                if (jsonObjectUser.has("language_code")) {
                    language_code = jsonObjectUser.get("language_code").getAsString();
                }
                if (jsonObjectUser.has("language_name")) {
                    language_name = jsonObjectUser.get("language_name").getAsString();
                }
                // The language values are committed synchronously, before the credentials are
                // stored.
                SharedPreferences.Editor edit = shPrefer.edit();
                edit.putString(ctx.getString(R.string.sh_guest_language), language_code);
                edit.putString(ctx.getString(R.string.sh_lang_name_login), language_name);
                edit.commit();
                // Uses the typeOfLogin field, which equals loginWith for every call made from
                // onClick.
                if (typeOfLogin.equals("1") || typeOfLogin.equals("2"))
                    Utils.storeSocilLogin(true, ctx);
                else
                    Utils.storeSocilLogin(false, ctx);

                // The stored password is re-read from the field and trimmed, just as it is sent
                // for plain sign-up.
                Utils.storeCredentials(emailId, pwd.getText().toString().trim(), name, userId, image, visitedItems, bookmark, gender, contactNo, dob, country, loginWith, guestToken, "0", ctx);

                registerProgress.setVisibility(View.GONE);
                // The intent is handed to the success dialog rather than started here, carrying
                // flag 1 for MainActivity.
                Intent mainActivity = new Intent(ctx, MainActivity.class);
                mainActivity.putExtra(ctx.getString(R.string.sh_intent_flag), 1);
                Utils.showAleartDialogSubmit(RegisterActivity.this, textModel.getLogin_success(), mainActivity);
            }

        } else {
            registerProgress.setVisibility(View.GONE);
            Utils.showAleartDialogSubmit(RegisterActivity.this, textModel.getPlzEnterEmailPhnNoAlreadyExists());
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, marking the field where
     * there is one and showing a dialog. Returns true only when every check passes.
     */
    public boolean validateUser(final View v) {
        boolean flag = false;
        String name_str = name.getText().toString().trim();
        String email_str = email.getText().toString().trim();
        String phn_str = contactNo.getText().toString().trim();
        String pwd_str = pwd.getText().toString().trim();

        if (name_str.isEmpty()) {
            name.setError(textModel.getField_required());
            Utils.showAleartDialogSubmit(this, textModel.getField_required());
        } else if (email_str.isEmpty()) {
            email.setError(textModel.getFill_email());
            Utils.showAleartDialogSubmit(this, textModel.getFill_email());
        } else if (!isValidEmail(email_str)) {
            email.setError(textModel.getEmail_envalid());
            Utils.showAleartDialogSubmit(this, textModel.getEmail_envalid());
        } else if (countrySpinner.getText().toString().equals(shPrefer.getString(getString(R.string.sh_selectCountry_txt), "")) || countrySpinner.getTag() == null) {
            Utils.showAleartDialogSubmit(this, shPrefer.getString(getString(R.string.sh_selectCountry_txt), ""));
        } else if (ageGroupSpinner.getText().toString().equals(textModel.getSelectAgeGroup())) {
            Utils.showAleartDialogSubmit(this, textModel.getSelectAgeGroup());
        } else if (phn_str.isEmpty()) {
            contactNo.setError(textModel.getField_required());
            Utils.showAleartDialogSubmit(this, textModel.getField_required());
        } else if (pwd_str.isEmpty() && fbGmailId == null) {
            pwd.setError(textModel.getFill_pwd());
            Utils.showAleartDialogSubmit(this, textModel.getFill_pwd());
        } else if (radio_group.getCheckedRadioButtonId() == -1) {
            Utils.showAleartDialogSubmit(this, textModel.getSelectGender());
        } else if (fbGmailId == null && Utils.validatePassword(pwd_str) < 3.0f) {
            pwd.setError(textModel.getPwd_not_strong());
            Utils.showAleartDialogSubmit(this, textModel.getPwd_not_strong());
        } else
            flag = true;
        return flag;
    }
}
