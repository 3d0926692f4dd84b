/*
 * Lets a user request a password reset by email. It validates the entered address, sends it to the
 * forgot-password endpoint and reports the server's answer in a dialog. Labels and hints are read
 * from shared preferences, partly as plain strings and partly through a label model parsed from
 * stored JSON, so onCreate must run before any click handler uses lableModel. Submitting goes from
 * onClick to the asynchronous Retrofit callback and then to forgetPwdService, which picks the
 * message. The sign-in, register and close buttons each start another screen and finish this one.
 * Taps outside a focused text field hide the soft keyboard.
 */
package com.drabedex.morarka.activityList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Fade from full to half opacity, set on each clicked view.
     */
    final AlphaAnimation click_fade = new AlphaAnimation(1F, 0.5F);
    private APIInterface apiInterface;
    private EditText email;
    private FrameLayout progressView;
    private OtherTextModel lableModel;
    private SharedPreferences shPrefer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        // Retrofit service built once per activity; every reset request goes through it.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        findViewById(R.id.cross_bt).setOnClickListener(this);
        Button sign_in = findViewById(R.id.sign_in);
        Button register = findViewById(R.id.register);
        Button submit = findViewById(R.id.submit);
        email = findViewById(R.id.email);
        progressView = findViewById(R.id.progress_view);
        sign_in.setOnClickListener(this);
        register.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Parsed from the JSON saved under the text-language key. The submit label and every error
        // and result message come from it.
        lableModel = new Gson().fromJson(shPrefer.getString(getString(R.string.text_language), ""), OtherTextModel.class);
        TextInputLayout  input_email = findViewById(R.id.input_email);

        sign_in.setText(shPrefer.getString(getString(R.string.sh_signin_txt), ""));
        register.setText(shPrefer.getString(getString(R.string.sh_signup_txt), ""));
        input_email.setHint(shPrefer.getString(getString(R.string.sh_email_txt),""));
        submit.setText(lableModel.getSubmit());
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        View v = getCurrentFocus();
        // Acts only while an EditText has focus and the finger moves or lifts; focused views whose
        // class name starts with android.webkit are left out.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit."))
        {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Moves the raw screen point into the parent's coordinate space, the same space as
            // getLeft and getTop. Example: a field drawn at screen x 100 with left 20, touched at
            // raw x 50, gives x = 50 + 20 - 100 = -30, which is left of 20, so the keyboard is
            // hidden.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(event);
    }

    private void forgetPwdService(JsonObject jsonResponse)
    {
        // Success means a "success" field whose string value is "1". A missing field or any other
        // value shows the email-does-not-exist message. On success the dialog is also given an
        // intent to LoginActivity.
        if (jsonResponse.has("success") && jsonResponse.get("success").getAsString().equals("1"))
        {
            Intent intent = new Intent(ForgotPassword.this, LoginActivity.class);
            Utils.showAleartDialogSubmit(ForgotPassword.this, lableModel.getPwdSentOnEmail(), intent);
        } else
            Utils.showAleartDialogSubmit(ForgotPassword.this, lableModel.getEmailDontExist());

    }

    private boolean isValidEmail(CharSequence target)
    {
        // Null is rejected before matching, and the platform email pattern must match the whole
        // string.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(final View view)
    {
        view.setAnimation(click_fade);
        if (R.id.sign_in == view.getId())
        {
            startActivity(new Intent(ForgotPassword.this, LoginActivity.class));
            this.finish();
        } else if (R.id.register == view.getId())
        {
            startActivity(new Intent(ForgotPassword.this, RegisterActivity.class));
            this.finish();
        } else if (R.id.cross_bt == view.getId())
        {
            startActivity(new Intent(ForgotPassword.this, LoginView.class));
            this.finish();
        } else if (R.id.submit == view.getId())
        {
            // The empty check uses the untrimmed text, while the format check and the request use
            // trimmed text. An entry of only spaces therefore passes this check and fails the
            // format check.
            if (email.getText().toString().isEmpty())
            {
                email.setError(lableModel.getFill_email());
                Utils.showAleartDialogSubmit(ForgotPassword.this, lableModel.getFill_email());
            } else if (!isValidEmail(email.getText().toString().trim()))
            {
                email.setError(lableModel.getEmail_envalid());
                Utils.showAleartDialogSubmit(ForgotPassword.this, lableModel.getEmail_envalid());
            } else
            {
                final String emailId = email.getText().toString().trim();
                // Connectivity is checked first; with no network no request is made and the
                // network-lost message is shown.
                if (Utils.networkChecked(ForgotPassword.this))
                {
                    progressView.setVisibility(View.VISIBLE);
                    // The submit button stays disabled and the progress overlay visible until one
                    // of the two callbacks runs, so duplicate requests cannot be sent meanwhile.
                    view.setEnabled(false);
                    apiInterface.getForgetPassword(emailId, UrlList.forgetPwd).enqueue(new Callback<JsonObject>()
                    {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
                        {
                            progressView.setVisibility(View.GONE);
                            view.setEnabled(true);
                            JsonObject jsonResponse;
                            // A response with no body, as Retrofit gives for a non-2xx status,
                            // only clears the progress state and shows no message.
                            if (response.body() != null)
                            {
                                jsonResponse = response.body();
                                forgetPwdService(jsonResponse);
                            }

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t)
                        {
                            // A transport failure restores the button and overlay and then shows
                            // the network-lost message.
                            call.cancel();
                            view.setEnabled(true);
                            progressView.setVisibility(View.GONE);
                            Utils.showAleartDialogSubmit(ForgotPassword.this, lableModel.getNetwork_lost());
                        }
                    });

                } else
                    Utils.showAleartDialogSubmit(ForgotPassword.this, lableModel.getNetwork_lost());
            }

        }

    }
}
