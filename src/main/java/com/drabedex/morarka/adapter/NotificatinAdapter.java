/*
 * Lists notifications with a name, detail text, a date and an optional image. Rows reuse the
 * bookmark row's view ids but inflate the notification_adapter layout. updateList swaps the list
 * without notifying, so the caller has to call notifyDataSetChanged afterwards.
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
import com.drabedex.morarka.models.NotificatinModel;

import java.util.ArrayList;

public class NotificatinAdapter extends RecyclerView.Adapter<NotificatinAdapter.MyViewHolder> {

    Context context;
    private ArrayList<NotificatinModel> notificationList;

    public NotificatinAdapter(Context context, ArrayList<NotificatinModel> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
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
        return notificationList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final NotificatinModel data = notificationList.get(position);

        String url = data.getMainImage();

        // A null or empty URL hides the image, so the row shows no picture left over from an
        // earlier item. Any other URL sets the view visible again, because a recycled holder may
        // have been hidden for a previous notification.
        if (url == null || url.equals("")) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
        }

        if (url != null) {
            // Glide loads a half-resolution copy first, then the full image.
            Glide.with(context)
                    .load(url)
                    .thumbnail(0.5f)
                    .into(holder.imageView);
        }

        holder.nameView.setText(data.getName());
        // The museum_name view holds the notification's detail text here, not a museum name.
        holder.museum_name.setText(data.getDetails());
        holder.dateView.setText(data.getDate());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_adapter, parent, false);
        return new MyViewHolder(view);
    }

    public void updateList(ArrayList<NotificatinModel> notificationList) {
        this.notificationList = notificationList;
    }
}
