/*
 * Lists visited museums with name, location and logo, in a row layout chosen by the caller. Logos
 * are loaded through Glide with the Facebook SDK's application context, so requests follow the
 * application rather than the Activity. Tapping a logo opens a new AboutMuseumFragment through
 * Utils.callFragment, which needs the stored context to be an Activity.
 */
package com.drabedex.morarka.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.fragment.AboutMuseumFragment;
import com.drabedex.morarka.models.VisitedMuesumModel;

import java.util.ArrayList;

public class VisitedMuseumAdapter extends RecyclerView.Adapter<VisitedMuseumAdapter.MyViewHolder> {

    private ArrayList<VisitedMuesumModel> dataList;
    Context context;
    int layoutResource;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout visitView;
        TextView name;
        TextView place;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            visitView = view.findViewById(R.id.visit_view);
            name = view.findViewById(R.id.tv_name);
            place = view.findViewById(R.id.tv_place);
            image = view.findViewById(R.id.image_view);

        }
    }


    /**
     * The list is kept by reference, and no method here replaces it or reports changes.
     */
    public VisitedMuseumAdapter(Context mContext, int layoutResource, ArrayList<VisitedMuesumModel> museumList) {
        this.dataList = museumList;
        this.context = mContext;
        this.layoutResource = layoutResource;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VisitedMuesumModel data = dataList.get(position);
        holder.name.setText(data.getName());
        holder.place.setText(data.getLocation());

        /** Load image dynamically using glide library */
        String url = data.getLogo();
        // A null logo throws here; an empty logo clears the image a recycled holder showed.
        if (!url.equals("")) {
            // thumbnail(0.5f) first shows the same image loaded at half size until the full load
            // finishes.
            Glide.with(FacebookSdk.getApplicationContext()).load(url).thumbnail(0.5f).into(holder.image);
        } else {
            Glide.with(FacebookSdk.getApplicationContext()).clear(holder.image);
        }

        /** Implement calling of fragment on click of image */
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap builds a fresh fragment with no arguments; the cast throws if the
                // adapter was built with a non-Activity context.
                Utils.callFragment(new AboutMuseumFragment(), (Activity) context);

            }
        });
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain tv_name, tv_place and image_view, or binding throws when it sets
        // their content.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResource, parent, false);
        return new MyViewHolder(itemView);
    }

}
