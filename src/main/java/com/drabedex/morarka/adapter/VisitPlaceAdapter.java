/*
 * Lists visited items by reading each item's BeaconDetails into a row showing image, name, museum,
 * date and location. The caller supplies the row layout, which must hold every view id the holder
 * looks up. updateList swaps in a new list and redraws every row.
 */
package com.drabedex.morarka.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.ViewItemModel;

import java.util.ArrayList;

public class VisitPlaceAdapter extends RecyclerView.Adapter<VisitPlaceAdapter.MyViewHolder> {

    private ArrayList<ViewItemModel> visitedItems;
    Context context;
    int layoutResource;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView museum_name;
        private LinearLayout bookmarkView;
        TextView name;
        TextView date;
        TextView place;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            bookmarkView = view.findViewById(R.id.bookmark_items);
            name = view.findViewById(R.id.tv_name);
            museum_name = view.findViewById(R.id.museum_name);
            date = view.findViewById(R.id.tv_date);
            place = view.findViewById(R.id.tv_place);
            image = view.findViewById(R.id.iv_image);

        }
    }


    public VisitPlaceAdapter(Context mContext, int layoutResource, ArrayList<ViewItemModel> visitedList) {
        this.context = mContext;
        this.layoutResource = layoutResource;
        this.visitedItems = visitedList;
    }

    @Override
    public int getItemCount() {
        return visitedItems.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ViewItemModel item = visitedItems.get(position);
        // Each item must carry BeaconDetails; a null one throws on the next line.
        BeaconDetails beaconDetails = item.getBeaconDetails();


        // The image path is relative: UrlList.baseUrl is prepended, so a path like "img/a.png"
        // becomes the base URL followed by "img/a.png".
        Glide.with(context).load(UrlList.baseUrl + beaconDetails.getImageUrl()).into(holder.image);
        holder.name.setText(beaconDetails.getName());
        holder.museum_name.setText(beaconDetails.getMuseum());
        holder.date.setText(beaconDetails.getDate());
        holder.place.setText(beaconDetails.getLocation());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row the parent's layout params while leaving
        // attachment to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResource, parent, false);
        return new MyViewHolder(itemView);
    }

    public void updateList(ArrayList<ViewItemModel> list) {
        // notifyDataSetChanged rebinds all visible rows, since no per-item change is reported; the
        // new list is kept by reference.
        visitedItems = list;
        notifyDataSetChanged();
    }
}
