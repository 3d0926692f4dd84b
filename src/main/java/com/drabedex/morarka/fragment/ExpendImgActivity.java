/*
 * Shows one image in full screen. It takes the image address from the "image" intent extra,
 * downloads it asynchronously with a progress bar, and decodes the bytes into a Bitmap. The close
 * button ends the activity.
 */
package com.drabedex.morarka.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.drabedex.morarka.R;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ExpendImgActivity extends AppCompatActivity {

    /**
     * Stays empty when the intent has no "image" extra, and the request is still sent with that
     * value.
     */
    private String imageUrl = "";
    private ImageView sphericalView;
    private ProgressBar progress_view;
    private SharedPreferences shPrefer;
    private APIInterface apiInterface;
    private Context ctx;
    private OtherTextModel lableModel;

    /**
     * Fetches resourceUrl through APIInterface.fetchImage. The progress bar is shown here and
     * hidden on failure or on a successful response.
     */
    private void loadPanoromaView(String resourceUrl) {
        progress_view.setVisibility(View.VISIBLE);
        Call<ResponseBody> call = apiInterface.fetchImage(resourceUrl);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                call.cancel();
                progress_view.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                progress_view.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // BitmapFactory.decodeStream returns null when the bytes cannot be decoded
                        // as an image, so the null check guards that case.
                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        if(bitmap != null){
                            sphericalView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expend_img_activity);

        ctx = this;
        shPrefer = ctx.getSharedPreferences(ctx.getString(R.string.shared_key), MODE_PRIVATE);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        Gson gson = new Gson();
        // Text labels are stored as JSON under the language key and parsed into OtherTextModel.
        lableModel = gson.fromJson(shPrefer.getString(ctx.getString(R.string.text_language),""),OtherTextModel.class);

        if(getIntent().hasExtra("image")){
            imageUrl = getIntent().getStringExtra("image");
        }

        progress_view = findViewById(R.id.progress_bar);
        sphericalView = findViewById(R.id.spherical_view);

        // Runs after both views are looked up, because the callbacks use progress_view.
        loadPanoromaView(imageUrl);

        ImageView back_bt = findViewById(R.id.close_bt);

        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
