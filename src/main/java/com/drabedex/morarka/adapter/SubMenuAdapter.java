/*
 * Binds a list of AboutModel entries to rows that show a title and, when present, an icon loaded
 * with Glide, and opens a MuseumHistoryFragment for the tapped entry. The constructor looks up the
 * drawer in the hosting Activity. A click closes that drawer when it was found, puts the entry's
 * id as a string in a Bundle under the key text of R.string.sh_about, and hands the fragment to
 * DrawerUtils.callFragment.
 */
package com.drabedex.morarka.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabedex.morarka.DrawerUtils;
import com.drabedex.morarka.R;
import com.drabedex.morarka.activityList.MuseumHistoryFragment;
import com.drabedex.morarka.models.AboutModel;

import java.util.ArrayList;

/**
 * Adapter for sub menu category recycler view
 */

public class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.MyViewHolder> {

    Context context;
    private int count = 0;
    private ArrayList<AboutModel> aboutList;
    private final DrawerLayout drawer;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final LinearLayout aboutView;
        ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            aboutView = view.findViewById(R.id.tv_drawe_about);
            icon = view.findViewById(R.id.icon_name);
            name = view.findViewById(R.id.drawe_about_txt);
        }
    }

    /**
     * @param aboutList ArrayList of all submenu category
     */
    public SubMenuAdapter(Context context, ArrayList<AboutModel> aboutList) {
        this.context = context;
        this.aboutList = aboutList;
        // The context must be an Activity or this cast throws; drawer stays null when the
        // Activity's layout has no R.id.drawer, which the click handler allows for.
        this.drawer = ((Activity) this.context).findViewById(R.id.drawer);

    }

    @Override
    public int getItemCount() {
        return aboutList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Declared final so the click listener below captures the entry of this position.
        final AboutModel about = aboutList.get(position);
        // The title is always set, but the icon only when getIcon is non-null, so a recycled row
        // can keep an earlier entry's icon.
        holder.name.setText(about.getTitle());

        /** Load icon dynamically */
        if (about.getIcon() != null)
            Glide.with(this.context).load(about.getIcon()).thumbnail(0.5f).into(holder.icon);

        /** Implement calling of fragment on click of sub menu category item */
        holder.aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (drawer != null) {
                    drawer.closeDrawers(); // close drawer
                }

                /** Call subcategory item*/
                Bundle bundle = new Bundle();
                // Appending "" turns the id into text, e.g. id 12 becomes "12".
                bundle.putString(context.getString(R.string.sh_about) , about.getId()+"");
                Fragment fragment = new MuseumHistoryFragment();
                fragment.setArguments(bundle);
                DrawerUtils.callFragment(fragment, context);

            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.about_sub_menu_layout, parent, false);
        return new MyViewHolder(itemView);
    }
}
