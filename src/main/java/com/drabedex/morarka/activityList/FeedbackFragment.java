/*
 * Shows a rate-us panel whose title, message and button text come from a label model stored as
 * JSON in shared preferences. One button opens the rating dialog and the other replaces the panel
 * with the museum-about fragment.
 */
package com.drabedex.morarka.activityList;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.fragment.AboutMuseumFragment;
import com.drabedex.morarka.models.OtherTextModel;

public class FeedbackFragment extends Fragment implements View.OnClickListener
{
    /**
     * One fade from full to half opacity, reused on whichever view is clicked.
     */
    final AlphaAnimation clickFade = new AlphaAnimation(1F, 0.5F);
    private Context ctx;
    private OtherTextModel lableModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);
        ctx = getActivity();
        SharedPreferences shPrefer = ctx.getSharedPreferences(ctx.getString(R.string.shared_key), Context.MODE_PRIVATE);
        // Parsed on each view creation and kept in a field so the click handler can pass the same
        // labels to the rating dialog.
        lableModel = new Gson().fromJson(shPrefer.getString(ctx.getString(R.string.text_language), ""), OtherTextModel.class);

        Button feedbackNow = view.findViewById(R.id.feedbackNow);
        feedbackNow.setText(lableModel.getFEEDBACK());
        feedbackNow.setOnClickListener(this);
        TextView message = view.findViewById(R.id.message);
        message.setText(lableModel.getRateus_msg());
        TextView title = view.findViewById(R.id.title);
        title.setText(lableModel.getRateus_title());
        view.findViewById(R.id.close_bt).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        view.setAnimation(clickFade);
        switch (view.getId())
        {
            case R.id.feedbackNow:
                // Disabling the button before the dialog appears stops further taps from opening
                // more dialogs. The button itself is passed to the dialog helper.
                view.setEnabled(false);
                Utils.showAleartRatingDialog(ctx, lableModel, view);
                break;
            case R.id.close_bt:
                Fragment fragment = new AboutMuseumFragment();
                Utils.callFragment(fragment, getActivity());
        }
    }
}
