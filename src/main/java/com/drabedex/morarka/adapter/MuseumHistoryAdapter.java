/*
 * Shows a strip of image thumbnails, each loaded from UrlList.baseUrl plus a relative path.
 * Tapping one downloads that image through the API and puts it in the main ImageView passed in by
 * the caller. The progress bar and the main image are shared by all rows, so the last successful
 * response to arrive decides what the main image shows. A successful decode also stores the bitmap
 * in ItemDetailFragment's static imageFullScreen.
 */
package com.drabedex.morarka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.fragment.ItemDetailFragment;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MuseumHistoryAdapter extends RecyclerView.Adapter<MuseumHistoryAdapter.MyViewHolder> {

    /**
     * Relative image paths. Each is appended to UrlList.baseUrl for the thumbnail, but sent
     * unchanged to fetchImage.
     */
    private ArrayList<String> imageList;
    Context context;
    private ImageView imageMain;
    private final APIInterface apiInterface;
    ProgressBar progressBar;
    int index = 0;

    public MuseumHistoryAdapter(Context context, ArrayList imageList, ImageView mainImage, ProgressBar progressBar) {
        this.imageList = imageList;
        this.context = context;
        this.imageMain = mainImage;
        this.apiInterface = APIClient.getClient().create(APIInterface.class);
        this.progressBar = progressBar;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public MyViewHolder(View view) {

            super(view);
            imageView = view.findViewById(R.id.image);
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final String imagePath = imageList.get(position);
        // Glide loads a half-resolution copy first, then the full image into the row.
        Glide.with(context)
                .load(UrlList.baseUrl + imagePath)
                .thumbnail(0.5f)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imagePath != null) {
                    loadPanoromaView(imagePath, v);
                }
            }
        });
    }

    // Downloads the image and shows it as the main image; the clicked view stays disabled meanwhile
    private void loadPanoromaView(final String imagePath, final View v) {
        // Disabling the tapped view blocks a second request from that row until this one answers.
        // Other rows can still be tapped and start their own requests.
        v.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        apiInterface.fetchImage(imagePath).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                v.setEnabled(true);
                // A failed HTTP status or an empty body leaves the main image unchanged.
                if (response.isSuccessful() && response.body() != null ) {

                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // decodeStream returns null for bytes it can't decode as an image, so only a
                    // real bitmap replaces the main image. The tag records which path the bitmap
                    // came from.
                    if (bitmap != null) {
                        imageMain.setTag(imagePath);
                        imageMain.setImageBitmap(bitmap);
                        ItemDetailFragment.imageFullScreen = bitmap;
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Both outcomes hide the progress bar and re-enable the view, so a failed download
                // can be retried by tapping again.
                call.cancel();
                progressBar.setVisibility(View.GONE);
                v.setEnabled(true);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.museumhistory_row, parent, false);
        return new MyViewHolder(view);
    }
}
