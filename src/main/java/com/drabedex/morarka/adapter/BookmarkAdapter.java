/*
 * Shows a row of image thumbnails from a list of URLs. A tap loads the full image into a main
 * ImageView that the caller owns and passes in, so every row writes into the same view. The loaded
 * bitmap is also stored in the static ItemDetailFragment.imageFullScreen field.
 */
package com.drabedex.morarka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drabedex.morarka.R;
import com.drabedex.morarka.fragment.ItemDetailFragment;

import java.util.ArrayList;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MyViewHolder> {

    /**
     * The constructor takes a raw ArrayList, so its elements are only checked as Strings when
     * onBindViewHolder reads them; a non-String element throws ClassCastException there.
     */
    private ArrayList<String> imageList;
    private ImageView imageMain;
    private Context ctx;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
        }
    }

    public BookmarkAdapter(Context ctx, ArrayList horizontalList, ImageView imageMain) {
        this.imageList = horizontalList;
        this.ctx = ctx;
        this.imageMain = imageMain;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.museumhistory_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final String url = imageList.get(position);
        // This load also runs for a null URL, in which case Glide clears the view, so a reused
        // holder does not keep its old thumbnail.
        Glide.with(ctx).load(url).into(holder.imageView);
        // A null URL gets no click listener; a recycled holder's earlier one is removed.
        if (url != null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // asBitmap makes Glide decode to a Bitmap rather than a Drawable, so the
                    // listener receives a Bitmap it can store.
                    Glide.with(ctx)
                            .asBitmap()
                            .load(url)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false leaves Glide's own failure handling on
                                    // imageMain in place.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap imageFullScreen, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // The bitmap is set here and, because onResourceReady returns
                                    // false, Glide also sets it through into(imageMain).
                                    imageMain.setImageBitmap(imageFullScreen);
                                    // model is the URL passed to load, and this listener only
                                    // exists for a non-null URL.
                                    if (model != null) {
                                        // The field is static, so the bitmap loaded last by any
                                        // instance is the one kept.
                                        ItemDetailFragment.imageFullScreen = imageFullScreen;
                                    }
                                    return false;
                                }
                            })
                            .into(imageMain);
                }
            });
        } else {
            holder.imageView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
