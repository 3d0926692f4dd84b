/*
 * Signs a user in with email and password. It validates the form, sends the credentials with a
 * client id and the stored language code to the login endpoint, and on success saves the returned
 * profile before offering the main screen. Labels come from shared preferences and from a label
 * model parsed in onCreate, and most checks tolerate that model being null. Control runs from the
 * sign-in button or the keyboard action through loginUser to syncFromServer, whose asynchronous
 * callback hands the body to setLoginService. Other buttons open the reset or previous screen, and
 * back must be pressed twice within two seconds to leave.
 */
package com.drabedex.morarka.activityList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Set by the first back press and cleared by a delayed task; while it is true, the next back
     * press really leaves.
     */
    boolean exitPending = false;
    final AlphaAnimation click_fade = new AlphaAnimation(1F, 0.5F);
    /**
     * The activity itself, kept so the nested callbacks can use it as a context and finish it.
     */
    private LoginActivity ctx;
    private APIInterface apiInterface;
    private FrameLayout progressView;
    private EditText mEmailView, mPasswordView;
    private SharedPreferences shPrefer;
    private TextView forget_pwd;
    private OtherTextModel lableModel;

    private boolean isValidEmail(CharSequence target)
    {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Validates the login form and, if it passes and the network is available,
     * sends the login request. Form errors are shown instead of logging in.
     */
    private void loginUser(View view)
    {
        // Checks run in order and only the first failure is reported: empty email, empty password,
        // email format, then password strength. When lableModel is null the empty checks are
        // skipped, so an empty email falls to the format check, fails it and shows nothing.
        if (mEmailView.getText().toString().isEmpty() && lableModel != null)
        {
            mEmailView.setError(lableModel.getFill_email());
            Utils.showAleartDialogSubmit(LoginActivity.this, lableModel.getFill_email());
        } else if (mPasswordView.getText().toString().isEmpty() && lableModel != null && lableModel.getFill_pwd() != null)
        {
            mPasswordView.setError(lableModel.getFill_pwd());
            Utils.showAleartDialogSubmit(LoginActivity.this, lableModel.getFill_pwd());
        } else if (!isValidEmail(mEmailView.getText().toString().trim()))    // Check for a valid email address.
        {
            if (lableModel != null)
            {
                mEmailView.setError(lableModel.getEmail_envalid());
                Utils.showAleartDialogSubmit(LoginActivity.this, lableModel.getEmail_envalid());
            }
        } else if (Utils.validatePassword(mPasswordView.getText().toString()) < 3.0F)
        {
            if (lableModel != null && lableModel.getPwd_not_strong() != null)
            {
                mPasswordView.setError(lableModel.getPwd_not_strong());
                Utils.showAleartDialogSubmit(LoginActivity.this, lableModel.getPwd_not_strong());
            }
        } else
        {
            if (Utils.networkChecked(this))
                syncFromServer(view);
            else if (lableModel != null && lableModel.getNetwork_lost() != null)
            {
                Utils.showAleartDialogSubmit(LoginActivity.this, lableModel.getNetwork_lost());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        ctx = this;
        shPrefer = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        lableModel = new Gson().fromJson(shPrefer.getString(getString(R.string.text_language), ""), OtherTextModel.class);
        TextInputLayout input_email = findViewById(R.id.input_email);
        TextInputLayout input_pwd = findViewById(R.id.input_pwd);

        mEmailView =  findViewById(R.id.email);
        forget_pwd = findViewById(R.id.forget_pwd);
        forget_pwd.setOnClickListener(this);
        mPasswordView = findViewById(R.id.password);
        progressView = findViewById(R.id.progress_view);
        findViewById(R.id.cross_bt).setOnClickListener(this);

        // Masks the typed characters in the password field.
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Both the custom login action and IME_NULL, which a hardware Enter key sends, run
                // the same validation as the button. Returning false leaves the editor's default
                // handling in place.
                if (id == R.id.login || id == EditorInfo.IME_NULL)
                {
                    loginUser(mPasswordView);

                }
                return false;
            }
        });

        AppCompatButton mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(this);
        // Hints and button texts are plain strings under their own preference keys; a missing key
        // shows empty text.
        input_email.setHint(shPrefer.getString(getString(R.string.sh_email_txt), ""));
        input_pwd.setHint(shPrefer.getString(getString(R.string.sh_pwd_txt), ""));
        mEmailSignInButton.setText(shPrefer.getString(getString(R.string.sh_signin_txt), ""));
        forget_pwd.setText(shPrefer.getString(getString(R.string.sh_forgetPwd_txt), ""));
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void syncFromServer(final View view)
    {
        // The triggering view is disabled and the overlay shown before the request, and both are
        // undone in either callback.
        view.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);

        // Email and password are trimmed before sending. The client id becomes a string by
        // concatenation with an empty string.
        apiInterface.doLoginUser(Utils.clientId + "", mEmailView.getText().toString().trim(), mPasswordView.getText().toString().trim(), shPrefer.getString(getString(R.string.sh_langCode), ""), UrlList.login).enqueue(new Callback<JsonObject>()
                {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t)
                    {
                        // A failed call only resets the UI; no message is shown.
                        call.cancel();
                        progressView.setVisibility(View.GONE);
                        view.setEnabled(true);
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
                    {
                        progressView.setVisibility(View.GONE);
                        view.setEnabled(true);
                        // A null body, as for a non-2xx status, leaves the user on the form with
                        // no message.
                        if (response.body() != null)
                        {
                            setLoginService(response.body());
                        }

                    }
                }

        );

    }

    private void setLoginService(JsonObject jsonResponse)
    {
        // Success means a "success" field equal to "1". The social-login flag is then stored as
        // false, and logo, visited items and bookmarks are read as optional strings that default
        // to empty.
        if (jsonResponse.has("success") && jsonResponse.get("success").getAsString().equals("1"))
        {
            Utils.storeSocilLogin(false, ctx);

            String visited = "";
            if (jsonResponse.has("VisitedItems"))
                visited = jsonResponse.get("VisitedItems").getAsString();
            String bookmark = "";
            if (jsonResponse.has("Bookmark"))
                bookmark = jsonResponse.get("Bookmark").getAsString();

            String logo = "";
            if (jsonResponse.has("logo"))
                logo = jsonResponse.get("logo").getAsString();
            Utils.storeAppLogo(logo, LoginActivity.this);
            JsonObject data = null;
            if (jsonResponse.has("data"))
                data = jsonResponse.getAsJsonObject("data");

            // If success arrives without a data object, nothing else happens: no credentials are
            // stored and no dialog appears.
            if (data != null)
            {
                // These eight fields are read without a has() check, so the data object must
                // contain every one of them.
                String id = data.get("id").getAsString();
                String gender = data.get("gender").getAsString();
                String phone = data.get("phone").getAsString();
                String username = data.get("name").getAsString();
                String age_group = data.get("age-group").getAsString();
                String country = data.get("country").getAsString();
                String image = data.get("image").getAsString();
                String guestAppToken = data.get("guest_app_token").getAsString();
                String language_code = "";
                if (data.has("language_code"))
                    language_code = data.get("language_code").getAsString();

                String language_name = "";
                if (data.has("language_name"))
                    language_name = data.get("language_name").getAsString();

                // Defaults to the literal "anonymous" when absent, unlike the other optional
                // fields, which default to empty.
                String anonymous = "anonymous";
                if (data.has("anonymous"))
                    anonymous = data.get("anonymous").getAsString();

                SharedPreferences.Editor editor = shPrefer.edit();
                editor.putString(ctx.getString(R.string.sh_guest_language), language_code);
                editor.putString(ctx.getString(R.string.sh_lang_name_login), language_name);
                // commit writes the language values synchronously before the credentials are
                // stored and the next screen is offered.
                editor.commit();
                // The trimmed email and password from the form are stored along with the profile
                // fields read above.
                Utils.storeCredentials(mEmailView.getText().toString().trim(), mPasswordView.getText().toString().trim(), username, id, image, visited, bookmark, gender, phone, age_group, country, "0", guestAppToken, anonymous, ctx);

                progressView.setVisibility(View.GONE);
                Intent intent = new Intent(this, MainActivity.class);
                // The main-screen intent carries the intent-flag extra set to 1 and is handed to
                // the success dialog.
                intent.putExtra(ctx.getString(R.string.sh_intent_flag), 1);
                Utils.showAleartDialogSubmit(LoginActivity.this, lableModel != null ? lableModel.getLogin_success() : null, intent);

            }
        } else
        {
            progressView.setVisibility(View.GONE);
            // Any reply without success "1" is reported as an incorrect email or password, and
            // only when labels are loaded.
            if (lableModel != null)
                Utils.showAleartDialogSubmit(LoginActivity.this, lableModel.getEmailPwdIncorrect());

        }

    }

    @Override
    public void onClick(final View view)
    {
        view.setAnimation(click_fade);
        if (R.id.email_sign_in_button == view.getId())
        {
            loginUser(view);
        } else if (R.id.forget_pwd == view.getId())
        {
            // Each navigation starts the target screen and finishes this one, so back does not
            // return here.
            startActivity(new Intent(ctx, ForgotPassword.class));
            this.finish();
        } else if (R.id.cross_bt == view.getId())
        {
            startActivity(new Intent(ctx, LoginView.class));
            ctx.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        View v = getCurrentFocus();
        // Hides the keyboard when a move or lift lands outside the focused field. The raw point is
        // shifted by the field's left and top minus its screen position, then compared with its
        // bounds.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit."))
        {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        {
            // Two presses within two seconds exit. The first press sets exitPending and shows a
            // toast, and a Handler clears the flag after 2000 ms. Example: presses at 0 ms and
            // 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast twice.
            if (exitPending)
            {
                super.onBackPressed();
            } else
            {
                this.exitPending = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

}
