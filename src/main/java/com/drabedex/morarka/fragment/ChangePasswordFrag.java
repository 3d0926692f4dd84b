/*
 * Lets a signed-in user change their password. The three fields are checked locally, then the old
 * and new passwords are sent with the guest id and app token, and the server's answer is shown in
 * an alert. While this screen is open it hides the activity's drawer_main layout, and
 * callProfileFragment shows it again whenever it moves to AboutMuseumFragment. A save tap runs
 * onClick, then validatePwd, then syncFromServer, and the button stays disabled with the progress
 * overlay visible until a callback arrives.
 */
package com.drabedex.morarka.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFrag extends Fragment implements View.OnClickListener {
    private Context ctx;
    /**
     * Fades from fully opaque to half opacity. One instance is shared and attached to whichever
     * view is clicked.
     */
    final AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.5f);
    private SharedPreferences shPrefer;
    private APIInterface apiInterface;
    private EditText oldPwd;
    private EditText newPwd;
    private EditText confirmPwd;
    private OtherTextModel lableModel;

    private NavigationView leftNavigationView;
    private FrameLayout progressView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        String json = shPrefer.getString(getString(R.string.text_language), "");
        Gson gson = new Gson();
        lableModel = gson.fromJson(json, OtherTextModel.class);

        initView(view);
        return view;
    }

    private void callProfileFragment(Fragment fragment){
        // This call checks for null, but initView sets the same layout's visibility directly, so
        // the host activity must contain drawer_main for this screen to open at all.
        LinearLayout viewLayout =getActivity().findViewById(R.id.drawer_main);
        if(viewLayout != null)
            viewLayout.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_layout, fragment).addToBackStack(null);
        fragmentTransaction.commit();

    }
    private void initView(View view) {
        LinearLayout viewLayout =getActivity().findViewById(R.id.drawer_main);
        // Hiding the drawer layout gives the form the whole screen. Only callProfileFragment
        // restores it.
        viewLayout.setVisibility(View.GONE);
        Button save = view.findViewById(R.id.save);
        save.setText(lableModel.getSave());
        Button cancel = view.findViewById(R.id.cancel);
        cancel.setText(lableModel.getCancel());
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        TextInputLayout oldportraitInput = view.findViewById(R.id.input_old_pwd);
        TextInputLayout newportraitInput = view.findViewById(R.id.input_new_pwd);
        TextInputLayout confirmportraitInput = view.findViewById(R.id.input_conform_pwd);

        oldportraitInput.setHint(lableModel.getOldPassword());
        newportraitInput.setHint(lableModel.getNewPassword());
        confirmportraitInput.setHint(lableModel.getConfirmPassword());
        oldPwd = view.findViewById(R.id.old_pwd);
        newPwd = view.findViewById(R.id.new_pwd);
        confirmPwd = view.findViewById(R.id.confirm_pwd);
        progressView = view.findViewById(R.id.progress_view);
        // Masks the typed characters in all three fields.
        oldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ImageView closeBt = view.findViewById(R.id.close_bt);
        closeBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.setAnimation(fadeAnimation);
        switch (v.getId()) {
            case R.id.save:
                if(validatePwd()){
                    // The user id and token default to empty strings when missing, and the request
                    // is still sent with them.
                    String user_id = "";
                    if(shPrefer.contains(getString(R.string.sh_id))){
                        user_id = shPrefer.getString(getString(R.string.sh_id),"");
                    }
                    String guest_app_token = shPrefer.getString(getString(R.string.sh_appToken_id),"");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("guest_id", user_id);
                    // The values are trimmed here just as in validatePwd, so the values that were
                    // checked are the ones sent.
                    params.put("newpassword", newPwd.getText().toString().trim());
                    params.put("oldpassword", oldPwd.getText().toString().trim());
                    params.put("guest_app_token", guest_app_token);
                    syncFromServer(UrlList.changePassword, params, 1,v);
                }
                break;
            case R.id.cancel:
                callProfileFragment(new AboutMuseumFragment());
                break;
            case R.id.close_bt:
                // This case falls through to default, which only breaks, so it ends the same way
                // as cancel.
                callProfileFragment(new AboutMuseumFragment());
            default:
                break;
        }

    }

    /**
     * Disabling the clicked button blocks duplicate submits until a callback runs, and both
     * callbacks enable it again. The values are read back from the map under the same keys onClick
     * used.
     */
    public void syncFromServer(String url, HashMap<String, String> apiParams, int requestStatus,View v) {
        progressView.setVisibility(View.VISIBLE);
        v.setEnabled(false);
        String guest_id = apiParams.get("guest_id");
        String newpwd = apiParams.get("newpassword");
        String oldpwd = apiParams.get("oldpassword");
        String guest_token = apiParams.get("guest_app_token");
        apiInterface.getChangePassword(guest_id,newpwd,oldpwd,guest_token,url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                v.setEnabled(true);
                Log.d("TAG",response.code()+"");
                progressView.setVisibility(View.GONE);
                JsonObject body = response.body();
                if(body != null){
                    String success = body.get("success").getAsString();
                    // Any code other than "1" is shown as a wrong-old-password message. A null
                    // body hides the overlay and shows no message.
                    if(success.equals("1")){
                        Utils.showAleartDialogSubmit(ctx, lableModel.getPwd_update_success());
                        callProfileFragment(new AboutMuseumFragment());
                    }else{
                        Utils.showAleartDialogSubmit(ctx, lableModel.getPlz_enter_correct_old_pwd());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressView.setVisibility(View.GONE);
                v.setEnabled(true);
                call.cancel();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which marks the field with an error and
     * shows an alert. For example, if both the old and new fields are empty, only the old field is
     * flagged. The stored sh_pwd value is read but not compared.
     */
    public boolean validatePwd() {
        boolean valid = false;
        String newPwdStr = newPwd.getText().toString().trim();
        String confirmPwdStr = confirmPwd.getText().toString().trim();
        String oldPwdStr = oldPwd.getText().toString().trim();
        if(shPrefer.contains(getString(R.string.sh_pwd))) {
            shPrefer.getString(getString(R.string.sh_pwd),"");
        }
        if(oldPwdStr.isEmpty()){
            oldPwd.setError(lableModel.getField_required());
            Utils.showAleartDialogSubmit(ctx,lableModel.getField_required());
        }else if(newPwdStr.isEmpty()) {
            newPwd.setError(lableModel.getNew_pwd_require());
            Utils.showAleartDialogSubmit(ctx,lableModel.getNew_pwd_require());
        } else if (confirmPwdStr.isEmpty()) {
            confirmPwd.setError(lableModel.getConfirm_pwd_require());
            Utils.showAleartDialogSubmit(ctx, lableModel.getConfirm_pwd_require());
        } else if (!newPwdStr.equals(confirmPwdStr)) {
            // A mismatch shows both a toast and an alert dialog, and no field error is set.
            Toast.makeText(ctx, lableModel.getPwd_not_match(), Toast.LENGTH_SHORT).show();
            Utils.showAleartDialogSubmit(ctx, lableModel.getPwd_not_match());
        } else {
            float score = Utils.validatePassword(newPwdStr);
            // The test is written as a negation, so a score below 3, and also a NaN score, counts
            // as too weak.
            if (!(score >= 3)) {
                newPwd.setError(lableModel.getPwd_not_strong());
                Utils.showAleartDialogSubmit(ctx, lableModel.getPwd_not_strong());
            } else{
                valid = true;
            }
        }
        return valid;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
}
