/*
 * The constructor does all the work. It builds the window over the inflated layout at full width
 * and height and makes it focusable. It wires the close control and the dismiss listener, fills in
 * the picture and shows the window centred on the anchor's window. A non-null bitmap is set at
 * once; otherwise Glide loads imageUrl while the progress bar shows, and either outcome hides the
 * bar. The anchor is used only to place the window and is enabled again on any dismissal, so a
 * caller that disabled it to stop repeated taps gets it back however the window closes.
 */
package com.drabedex.morarka;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Shows a picture over the whole screen, from the bitmap when there is one, else from its URL.
 * It opens as soon as it is made, closes on its close control, and enables the anchor view again
 * when it is gone.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    public PhotoFullPopupWindow(Context ctx, int layout, final View anchor, String imageUrl, Bitmap bitmap) {
        // The fourth argument makes the window focusable, so it takes touches and the back key
        // while it is open.
        super(LayoutInflater.from(ctx).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        View view = getContentView();
        ImageView image = view.findViewById(R.id.image);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setEnabled(true);
            }
        });
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false here and on success lets Glide go on to put the result, or
                    // its failure, on the image view as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(image);
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
