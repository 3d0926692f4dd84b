/*
 * Shows AboutModel entries as coloured rows with a title and an optional icon, and opens a
 * MuseumHistoryFragment for the tapped entry. onBindViewHolder reads the list by position, and
 * updateView swaps that list for another one. The context must be an Activity, because a tap casts
 * it to reach the fragment manager. The new fragment replaces whatever is in fragment_layout and
 * adds a back-stack entry, so Back returns to this list.
 */
package com.drabedex.morarka.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.drabedex.morarka.activityList.MuseumHistoryFragment;
import com.drabedex.morarka.models.AboutModel;

import java.util.ArrayList;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.MyViewHolder> {

    /**
     * Used for colour lookups and resource strings, and cast to Activity when a row is tapped.
     */
    Context context;
    /**
     * The caller's list is kept as given, not copied, so later changes to it show only after the
     * adapter is notified.
     */
    private ArrayList<AboutModel> aboutList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        private final LinearLayout aboutView;
        private final TextView department;

        public MyViewHolder(View view) {
            super(view);
            aboutView = view.findViewById(R.id.about_view);
            imageView = view.findViewById(R.id.image);
            department = view.findViewById(R.id.tv_department);
        }
    }

    public AboutAdapter(Context context, ArrayList<AboutModel> horizontalList) {
        this.context = context;
        this.aboutList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.about_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listener can capture it; each bind sets a fresh listener, so a reused
        // holder never opens the entry it showed before.
        final AboutModel about = aboutList.get(position);

        holder.department.setText(about.getTitle());

        // The colour comes from the position, cycling red, yellow, sky blue, purple, light green,
        // blue and then back to red, so a row keeps its colour when it is bound again.
        int count = position % 6 + 1;
        // For example, position 8 gives 8 % 6 + 1 = 3, which is sky blue. For any non-negative
        // position the value is 1 to 6, so exactly one branch runs.
        if (count == 1) {
            holder.aboutView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        }
        if (count == 2) {
            holder.aboutView.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
        }
        if (count == 3) {
            holder.aboutView.setBackgroundColor(ContextCompat.getColor(context, R.color.skyblue));
        }
        if (count == 4) {
            holder.aboutView.setBackgroundColor(ContextCompat.getColor(context, R.color.purple));
        }
        if (count == 5) {
            holder.aboutView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightgreen1));
        }
        if (count == 6) {
            holder.aboutView.setBackgroundColor(ContextCompat.getColor(context, R.color.blue));
        }

        // With no icon the image a recycled holder showed before is cleared.
        if (about.getIcon() != null) {
            // Glide is given the application context from FacebookSdk, not the adapter's context,
            // so the load follows the application's lifecycle. thumbnail(0.5f) shows a half-size
            // copy while the full image loads.
            Glide
                    .with(FacebookSdk.getApplicationContext())
                    .load(about.getIcon())
                    .thumbnail(0.5f)
                    .into(holder.imageView);
        } else {
            Glide.with(FacebookSdk.getApplicationContext()).clear(holder.imageView);
        }

        holder.aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // Both ids are passed as strings, made by appending an empty string, under keys
                // read from string resources.
                args.putString(context.getString(R.string.sh_about), about.getId() + "");
                args.putString(context.getString(R.string.sh_clientId), about.getClientId() + "");
                Fragment fragment = new MuseumHistoryFragment();
                fragment.setArguments(args);
                // Throws ClassCastException if the adapter was built with a context that is not an
                // Activity, such as the application context.
                FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                // addToBackStack(null) lets Back remove this fragment and show the list again.
                transaction.replace(R.id.fragment_layout, fragment).addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return aboutList.size();
    }

    /**
     * Only the reference changes; nothing is redrawn until the caller notifies the adapter.
     */
    public void updateView(ArrayList<AboutModel> horizontalList) {
        this.aboutList = horizontalList;
    }

}
