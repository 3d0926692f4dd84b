package com.drabedex.morarka.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabedex.morarka.R;

import java.util.List;

/**
 * Custom adapter, limited to Strings
 */

public class SpinnerAdapterView extends ArrayAdapter<String> {

    private final LayoutInflater mInflater;
    private final int mResource;
    private final List<String> items;
    private final Context mContext;

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public SpinnerAdapterView(@NonNull Context context, @LayoutRes int resource,
                              @NonNull List objects) {

        super(context, resource, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = objects;
    }

    /**
     * Inflates a fresh view on every call and never reuses convertView, so each spinner row costs
     * a full inflation.
     */
    private View createItemView(int position, View convertView, ViewGroup parent){
        final View view = mInflater.inflate(mResource, parent, false);

        // The layout given as resource must contain a TextView with id company; otherwise tv is
        // null and setText throws.
        final TextView tv = view.findViewById(R.id.company);
        // Positions past the end of items leave the row with the layout's default text instead of
        // throwing.
        if(items.size()>position)
            tv.setText(items.get(position));

        return view;
    }

    /**
     * The closed spinner and its drop-down rows share one layout and one binding path.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }
}
