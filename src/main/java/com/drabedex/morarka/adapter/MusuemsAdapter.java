/*
 * Lists museums with their name, location and logo. Tapping a row opens MainActivity for that
 * museum and finishes the current screen. updateList swaps the list and notifies the RecyclerView,
 * so a caller can pass a filtered list straight in.
 */
package com.drabedex.morarka.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.drabedex.morarka.R;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.models.MuseumModel;

import java.util.ArrayList;

public class MusuemsAdapter extends RecyclerView.Adapter<MusuemsAdapter.MyViewHolder> {

    ArrayList<MuseumModel> museums;
    Context context;

    public MusuemsAdapter(Context context, ArrayList<MuseumModel> museums) {
        this.context = context;
        this.museums = museums;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, locationView;
        ImageView logoView;
        private final LinearLayout museum_view;

        public MyViewHolder(View view) {
            super(view);
            museum_view = view.findViewById(R.id.museum_view);
            nameView = view.findViewById(R.id.museum_name);
            locationView = view.findViewById(R.id.museum_location);
            logoView = view.findViewById(R.id.iv_image);
        }
    }

    @Override
    public int getItemCount() {
        return museums.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final MuseumModel museum = museums.get(position);
        holder.locationView.setText(museum.getLocation());
        holder.nameView.setText(museum.getName());

        // An empty logo string skips the load. Glide runs on the application context here, so the
        // request isn't tied to the hosting activity's lifecycle.
        if (!museum.getLogo().equals("")) {
            Glide.with(FacebookSdk.getApplicationContext())
                    .load(museum.getLogo())
                    .thumbnail(0.5f)
                    .into(holder.logoView);
        }

        holder.museum_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AboutMuseumFragment reads the museum from its host's intent, so the museum's home
                // opens in a new MainActivity.
                Intent intent = new Intent(context, MainActivity.class);
                // The name and id are stored under keys taken from string resources, so the reader
                // has to look them up with the same resources.
                intent.putExtra(context.getString(R.string.select_museum), museum.getName());
                intent.putExtra(context.getString(R.string.select_museum_id), museum.getId());

                // The cast below requires the adapter's context to be an Activity. Because that
                // activity is finished, pressing back from the new MainActivity doesn't return to
                // this list.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.museums_row, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Replacing the list and then calling notifyDataSetChanged rebinds every visible row.
     */
    public void updateList(ArrayList<MuseumModel> museums) {
        this.museums = museums;
        notifyDataSetChanged();
    }
}
