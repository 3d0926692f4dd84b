/*
 * Shows each CommentModel as a card with the commenter's name, date, text and profile picture. An
 * empty image string falls back to a bundled face drawable, and each card gets a random opaque
 * background colour.
 */
package com.drabedex.morarka.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.drabedex.morarka.R;
import com.drabedex.morarka.models.CommentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {

    private List<CommentModel> data;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, text;
        CircleImageView profileImage;
        CardView card;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            date = view.findViewById(R.id.tv_date);
            text = view.findViewById(R.id.tv_place);
            profileImage = view.findViewById(R.id.iv_profile1);
            card = view.findViewById(R.id.cardview_id);
        }
    }

    public CommentAdapter(Context context, ArrayList<CommentModel> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commet_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CommentModel comment = data.get(position);
        holder.name.setText(comment.getName());
        holder.date.setText(comment.getDate_time());
        holder.text.setText(comment.getComment());

        // getImage must not return null, or equals throws. An empty string means no picture, and
        // the local drawable then replaces any image left over from a recycled row.
        if (!comment.getImage().equals("")) {
            Glide
                    .with(FacebookSdk.getApplicationContext())
                    .load(comment.getImage())
                    .thumbnail(0.5f)
                    .into(holder.profileImage);
        } else {
            holder.profileImage.setImageResource(R.drawable.face_profile);
        }

        // A new colour is drawn on every bind, so a card changes colour when it scrolls away and
        // back. Alpha is fixed at 255, and each colour channel ranges from 0 to 255.
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        holder.card.setCardBackgroundColor(color);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
