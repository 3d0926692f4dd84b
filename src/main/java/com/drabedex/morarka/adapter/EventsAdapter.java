/*
 * Shows EventModel rows with title, place, date, a first-letter badge on a rotating background,
 * and an expired label for past events. Binding a past event also marks it expired through
 * DatabaseHandler, so the database is written while rows are drawn. A tap opens
 * EventsDetailFragment with the event as a Parcelable, replacing fragment_layout and adding a
 * back-stack entry.
 */
package com.drabedex.morarka.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.fragment.EventsDetailFragment;
import com.drabedex.morarka.models.EventModel;
import com.drabedex.morarka.models.GalleryModel;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.MyViewHolder> {

    private List<GalleryModel> data;
    Context context;
    private ArrayList<EventModel> itemList;
    /**
     * One handler per adapter, opened with the adapter's context and used by every bind.
     */
    private final DatabaseHandler db;
    /**
     * Optional text for the expired label; when it is null or empty, the layout's own text stays.
     */
    String expiredText;
    int initialIndex = 0;
    int pageSize = 20;
    int defaultDelay = 15;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, place, initialLetter;
        private final TextView eventExpired;
        ImageView image;
        RelativeLayout textImageLayout;
        LinearLayout detailsLayout;

        public MyViewHolder(View view) {
            super(view);
            eventExpired = view.findViewById(R.id.tv_event_expire);
            title = view.findViewById(R.id.tv_name);
            date = view.findViewById(R.id.tv_date);
            place = view.findViewById(R.id.tv_place);
            initialLetter = view.findViewById(R.id.tv_namealpabet);
            image = view.findViewById(R.id.iv_image);
            textImageLayout = view.findViewById(R.id.layout_textimage);
            detailsLayout = view.findViewById(R.id.eventDetails);
        }
    }

    public EventsAdapter(Context context, ArrayList<EventModel> itemList, String expiredText) {
        this.context = context;
        this.itemList = itemList;
        this.expiredText = expiredText;
        this.db = new DatabaseHandler(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.events_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final EventModel event = itemList.get(position);
        // A fresh fade to half opacity is made on each bind and captured by the click listener
        // below.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);

        holder.title.setText(event.getTitle());
        holder.place.setText(event.getPlace());
        holder.date.setText(event.getDate());

        if (expiredText != null && !expiredText.equals("")) {
            holder.eventExpired.setText(expiredText);
        }

        // Dates are compared as strings, so past and future order correctly only when getDate and
        // Utils.getCurrentDate use the same fixed-width format with the largest unit first, such
        // as zero-padded year, month, day.
        if (event.getDate().compareTo(Utils.getCurrentDate()) < 0) {
            holder.eventExpired.setVisibility(View.VISIBLE);
            // Runs on every bind of a past event, so scrolling back to it repeats the same write.
            db.updateExpireEvent(event.getId(), 1);
        } else {
            // Hidden explicitly so a recycled row that showed a past event does not keep the
            // label.
            holder.eventExpired.setVisibility(View.GONE);
        }
        if (event.getTitle() != null) {
            // split("") gives one element per character, so parts[0] is the first letter.
            String[] parts = event.getTitle().split("");
            // An empty title splits into one empty element, so the badge is blank rather than the
            // index failing.
            String word = parts[0];
            holder.initialLetter.setText(word);
        }

        // The three icons repeat in groups of three, for example positions 0,1,2 then 3,4,5, in
        // whatever order rows are bound.
        if (position % 3 == 0) {
            // Every branch sets a background, so a recycled row never keeps the icon of its
            // earlier position.
            holder.textImageLayout.setBackground(context.getResources().getDrawable(R.drawable.event_icon1));
        } else if (position % 3 == 1) {
            holder.textImageLayout.setBackground(context.getResources().getDrawable(R.drawable.event_icon2));
        } else {
            holder.textImageLayout.setBackground(context.getResources().getDrawable(R.drawable.event_icon3));
        }

        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setAnimation(buttonClick);
                Bundle args = new Bundle();
                // The whole event is passed as a Parcelable under a key read from string
                // resources.
                args.putParcelable(context.getString(R.string.details), event);
                Fragment fragment = new EventsDetailFragment();
                fragment.setArguments(args);
                // The context must be an Activity for this cast; the new fragment replaces
                // fragment_layout, and Back returns to the list.
                FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_layout, fragment).addToBackStack(null);
                transaction.commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Only the reference is swapped; the caller must notify the adapter.
     */
    public void updateList(ArrayList<EventModel> list) {
        this.itemList = list;
    }
}
