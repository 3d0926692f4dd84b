/*
 * Shows gallery entries as rows with a name and an image, and opens a dialog with the entry's
 * name, description and image when a row is tapped. Rows are bound by position from the data list,
 * so getItemCount and onBindViewHolder must read the same list. Glide loads each entry's URL into
 * both the row thumbnail and the dialog image. A new dialog is built on each tap and closed by its
 * own close button.
 */
package com.drabedex.morarka.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drabedex.morarka.R;
import com.drabedex.morarka.models.GalleryModel;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    /**
     * Read by position in onBindViewHolder. The constructor takes a raw ArrayList, so the element
     * type is only checked when an item is read as a GalleryModel, where a wrong type throws
     * ClassCastException.
     */
    private ArrayList<GalleryModel> data;
    Context context;

    public  GalleryAdapter(Context context, ArrayList data){
        this.context = context;
        this.data = data;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView thumbnail;
        private final RelativeLayout layout1;

        public MyViewHolder(View view) {

            super(view);
            nameView = view.findViewById(R.id.tv_name);
            thumbnail = view.findViewById(R.id.image);
            layout1 = view.findViewById(R.id.layout1);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final GalleryModel model = data.get(position);
        holder.nameView.setText(model.getName());

        String url = model.getImage();

        // A null URL clears the image a recycled row showed for its previous entry.
        if (url!= null) {
            // Glide loads a half-resolution copy first, then the full image. The launcher icon
            // shows while the image loads and stays if the load fails.
            Glide.with(context)
                    .load(url)
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher))
                    .into(holder.thumbnail);
        } else {
            Glide.with(context).clear(holder.thumbnail);
        }

        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each dialog is bound to the adapter's context, so that context has to be one
                // that can host a window, such as an Activity.
                final Dialog dialog = new Dialog(context);
                // Title removal has to be requested before setContentView, or the framework
                // throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.gallery_dialog);
                // A transparent window, so only the dialog layout's own background is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView museum_name = dialog.findViewById(R.id.museum_name);
                TextView description = dialog.findViewById(R.id.tv_description);
                ImageView imageView = dialog.findViewById(R.id.image);
                ImageView close_bt = dialog.findViewById(R.id.close_bt);

                museum_name.setText(model.getName());
                description.setText(model.getDescription());

                // With no URL, the dialog image keeps whatever the gallery_dialog layout declares.
                if (url != null) {
                    Glide.with(context)
                            .load(url)
                            .thumbnail(0.5f)
                            .into(imageView);
                }
                dialog.show();
                close_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_row, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Replaces the list without notifying observers, so the caller has to call
     * notifyDataSetChanged before the rows change.
     */
    public void updateList(ArrayList<GalleryModel> data) {
        this.data = data;
    }
}
