/*
 * Binds each bookmark's BeaconDetails into a row built from a layout chosen by the caller: image,
 * name, museum, date and place. A tap puts the beacon id into a Bundle and hands a new
 * ItemDetailFragment to Utils.callFragment, with the adapter's context cast to Activity.
 * updateList replaces the list and notifies the RecyclerView, which is how a filtered set is
 * shown.
 */
package com.drabedex.morarka.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.fragment.ItemDetailFragment;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.ViewItemModel;

import java.util.ArrayList;

/**
 * Lists bookmarked items; tapping one opens the item detail screen for that bookmarked item.
 */
public class MybookmarkAdapter extends RecyclerView.Adapter<MybookmarkAdapter.MyViewHolder> {

    Context context;
    /**
     * The layout needs the ids bookmark_items, tv_name, museum_name, tv_date and iv_image. Binding
     * uses each of them, so if one is missing, binding fails on a null view.
     */
    int layoutResId;
    private ArrayList<ViewItemModel> bookmarkList;

    public MybookmarkAdapter(Context context, int layoutResId, ArrayList<ViewItemModel> bookmarkList) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.bookmarkList = bookmarkList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, dateView, placeView;
        ImageView imageView;
        private final TextView museum_name;
        private LinearLayout bookmarkView;

        public MyViewHolder(View view) {
            super(view);
            bookmarkView = view.findViewById(R.id.bookmark_items);
            nameView = view.findViewById(R.id.tv_name);
            museum_name = view.findViewById(R.id.museum_name);
            dateView = view.findViewById(R.id.tv_date);
            placeView = view.findViewById(R.id.tv_place);
            imageView = view.findViewById(R.id.iv_image);

        }
    }

    @Override
    public int getItemCount() {
        return bookmarkList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final BeaconDetails beaconDetails = bookmarkList.get(position).getBeaconDetails();

        // The stored image URL is relative, so it is appended to UrlList.baseUrl before loading.
        String imagePath = UrlList.baseUrl + beaconDetails.getImageUrl();
        Glide.with(context)
                .load(imagePath)
                .into(holder.imageView);

        holder.nameView.setText(beaconDetails.getName());
        holder.museum_name.setText(beaconDetails.getMuseum());
        holder.dateView.setText(beaconDetails.getDate());
        holder.placeView.setText(beaconDetails.getLocation());

        // One fade from full to half opacity is created per bind and reused on every tap of that
        // row. On click it is attached to the tapped view.
        final AlphaAnimation animation = new AlphaAnimation(1.0f,0.5f);
        holder.bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setAnimation(animation);

                Bundle bundle = new Bundle();
                // The item's id is passed, so the tapped item opens whether the list is filtered
                // or not.
                bundle.putInt(context.getString(R.string.sh_bookmark), beaconDetails.getBeaconId());

                Fragment fragment = new ItemDetailFragment();
                fragment.setArguments(bundle);
                // The cast throws ClassCastException if the adapter was built with a context that
                // isn't an Activity.
                Utils.callFragment(fragment, (Activity) context);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Rebinds every visible row from the new list.
     */
    public void updateList(ArrayList<ViewItemModel> bookmarkList) {
        this.bookmarkList = bookmarkList;
        notifyDataSetChanged();
    }
}
