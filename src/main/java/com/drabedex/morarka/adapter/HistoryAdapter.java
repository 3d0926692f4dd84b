/*
 * Supplies a fixed six rows, each inflated from the layout id passed to the constructor. Binding
 * sets nothing, so each row shows only what that layout declares.
 */
package com.drabedex.morarka.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabedex.morarka.R;
import com.drabedex.morarka.models.GalleryModel;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private List<GalleryModel> data;
    Context context;
    int count = 0;
    /**
     * The holder looks up iv_image in this layout; if the layout has no such id, imageView is
     * null.
     */
    int layoutResId;

    public HistoryAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return 6;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View view) {

            super(view);
            imageView = view.findViewById(R.id.iv_image);

        }
    }
}
