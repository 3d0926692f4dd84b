/*
 * onCreateView fills in the labels from the stored texts and sends the back, pick and submit taps
 * to onClick. Picking opens the system picker, and onActivityResult keeps the picked picture as a
 * File and shows a preview. sendIssue checks the message and then the network. It builds the
 * multipart form from the stored ids, the optional picture and the text, and keeps the submit
 * button disabled until the reply or the failure comes back.
 */
package com.drabedex.morarka.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The drawer's "Report an issue": a message, and a picture from the gallery if the guest adds
 * one, sent to the server with addGuestIssue.
 */
public class ReportAnBugFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to know the result is a picked picture.
     */
    private static final int PICK_IMAGE_REQUEST = 21;
    final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.5F);
    private Context ctx;
    private SharedPreferences shPrefer;
    private OtherTextModel lableModel;
    private APIInterface apiInterface;
    private EditText message;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Null until a pick is converted to a file; a later pick replaces it, and it stays set for
     * later sends.
     */
    private File imageFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_bug, container, false);
        ctx = getActivity();
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        lableModel = new Gson().fromJson(shPrefer.getString(getString(R.string.text_language), ""), OtherTextModel.class);
        apiInterface = APIClient.getClient().create(APIInterface.class);

        ((TextView) view.findViewById(R.id.home_text)).setText(lableModel.getHome());
        ((TextView) view.findViewById(R.id.back_bt_txt)).setText(lableModel.getBack());
        ((TextView) view.findViewById(R.id.title)).setText(lableModel.getReportAnIssue());
        ((TextView) view.findViewById(R.id.pick_image_txt)).setText(lableModel.getSelectImg());
        message = view.findViewById(R.id.message);
        message.setHint(lableModel.getOverallCmt());
        imageView = view.findViewById(R.id.image);
        progressBar = view.findViewById(R.id.progress_bar);
        Button submit = view.findViewById(R.id.submit);
        submit.setText(lableModel.getSubmit());
        submit.setOnClickListener(this);
        view.findViewById(R.id.back_view).setOnClickListener(this);
        view.findViewById(R.id.pick_image).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        view.setAnimation(fadeAnimation);
        switch (view.getId()) {
            case R.id.back_view:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.pick_image:
                // ACTION_PICK with an image type lets the guest choose a picture, and the answer
                // arrives in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
                break;
            case R.id.submit:
                sendIssue(view);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a uri is used, so a cancelled pick leaves any
        // earlier picture in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // The file is made first, so if Utils.from throws IOException neither the file nor
                // the preview changes.
                imageFile = Utils.from(ctx, data.getData());
                Glide.with(ctx).load(data.getData()).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendIssue(final View button) {
        String text = message.getText().toString().trim();
        // The message is checked before the network; either failure shows a dialog and sends
        // nothing.
        if (text.isEmpty()) {
            message.setError(lableModel.getField_required());
            Utils.showAleartDialogSubmit(ctx, lableModel.getField_required());
            return;
        }
        if (!Utils.networkChecked(ctx)) {
            Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
            return;
        }
        MultipartBody.Part image = null;
        String fileName = "";
        // With no picture, the file name stays empty and the image part stays null.
        if (imageFile != null) {
            fileName = imageFile.getName();
            image = MultipartBody.Part.createFormData("image", fileName, RequestBody.create(MediaType.parse("image/*"), imageFile));
        }
        // Disabled to stop double sends; both callbacks enable it again.
        button.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The five text parts go in the order client id, guest id, file name, app token, message;
        // each stored value defaults to an empty string.
        apiInterface.addGuestIssue(form(shPrefer.getString(getString(R.string.sh_clientId), "")),
                form(shPrefer.getString(getString(R.string.sh_id), "")), form(fileName),
                form(shPrefer.getString(getString(R.string.sh_appToken_id), "")), form(text), image, UrlList.addGuestIssue)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        button.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        JsonObject body = response.body();
                        // An ended session logs the guest out, and success shows the thanks dialog
                        // with an AboutMuseumFragment. A null body or any other code only resets
                        // the button and the progress bar.
                        if (body != null && body.get("success").getAsString().equals("3")) {
                            Utils.logoutUser(ctx);
                        } else if (body != null && body.get("success").getAsString().equals("1")) {
                            Utils.showAleartDialogSubmit(ctx, lableModel.getFeedback_thanks(), new AboutMuseumFragment());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        call.cancel();
                        button.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
                    }
                });
    }

    private static RequestBody form(String value) {
        // Wraps a string as a multipart/form-data part so it can travel beside the picture.
        return RequestBody.create(MultipartBody.FORM, value);
    }
}
