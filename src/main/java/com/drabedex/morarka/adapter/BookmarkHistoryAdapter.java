/*
 * Shows image thumbnails from a list of URLs. A tap downloads the full image through APIInterface,
 * decodes it, and shows it in a main ImageView that the caller supplies. A progress bar, also
 * supplied by the caller, is visible while the request runs and hidden on response or failure. A
 * decoded image goes both to the main view, tagged with its URL, and to MuseumHistoryFragment's
 * static setImageBitmap.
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
import com.drabedex.morarka.activityList.MuseumHistoryFragment;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookmarkHistoryAdapter extends RecyclerView.Adapter<BookmarkHistoryAdapter.MyViewHolder> {

    private ImageView imageMain;
    /**
     * One caller-owned progress bar serves all rows: each tap shows it and the request's callback
     * hides it.
     */
    private final ProgressBar imagePrograss;
    Context context;
    /**
     * Created once in the constructor and reused by every row's tap.
     */
    private final APIInterface apiInterface;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
            imageView = view.findViewById(R.id.image);
        }
    }

    private ArrayList<String> imageList;

    public BookmarkHistoryAdapter(Context context, ArrayList<String> horizontalList, ImageView imageMain, ProgressBar imagePrograss) {
        this.imageList = horizontalList;
        this.context = context;
        this.imageMain = imageMain;
        this.imagePrograss = imagePrograss;

        apiInterface = APIClient.getClient().create(APIInterface.class);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.museumhistory_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final String url = imageList.get(position);

        // A null or empty URL skips the load; the tap handler below uses the same check.
        if (url != null && !url.equals("")) {
            Glide
                    .with(context)
                    .load(url)
                    .thumbnail(0.5f)
                    .into(holder.imageView);
        }

        // Set on every row, but a tap does nothing when the URL is null or empty.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (url != null && !url.equals("")) {
                    imagePrograss.setVisibility(View.VISIBLE);
                    // enqueue runs the request off the main thread, and Retrofit on Android calls
                    // onResponse and onFailure on the main thread, so views can be changed there.
                    apiInterface.fetchImage(url).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            // Hidden before the result is checked, so the bar also goes away on
                            // error status codes.
                            imagePrograss.setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // decodeStream returns null when the bytes cannot be decoded,
                                    // and then nothing is shown.
                                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                    // Closed only after decodeStream has finished reading the
                                    // stream, which releases the response.
                                    response.body().close();
                                    if (bitmap != null) {
                                        loadPhotoSphere(bitmap, url);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            call.cancel();
                            imagePrograss.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The view's tag records which URL it now shows. The null check only matters for other
     * callers, because the tap handler already requires a non-empty URL.
     */
    private void loadPhotoSphere(Bitmap bitmap, String imageUrl) {

        imageMain.setImageBitmap(bitmap);
        if (imageUrl != null) {
            imageMain.setTag(imageUrl);
        }

        MuseumHistoryFragment.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

}
