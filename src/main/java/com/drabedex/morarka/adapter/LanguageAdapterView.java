/*
 * Backs a spinner-style list of languages. The closed view and every drop-down row are built by
 * createItemView from the same layout resource, with the language name in its company text view.
 * The list given to the constructor is also handed to ArrayAdapter, so the count and the names
 * come from one list.
 */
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
import com.drabedex.morarka.models.LangModel;

import java.util.List;

public class LanguageAdapterView extends ArrayAdapter<LangModel> {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final int mResource;
    private List<LangModel> items;

    public LanguageAdapterView(@NonNull Context context, @LayoutRes int resource, List<LangModel> items) {
        super(context, resource, items);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = items;
    }

    /**
     * Inflates a new view on every call and does not reuse convertView. A position at or past the
     * end of items, such as position 3 in a three-item list, leaves the text as the layout
     * declares it.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {

        final View view = mInflater.inflate(mResource, parent, false);
        TextView nameView = view.findViewById(R.id.company);
        if (items.size() > position) {
            nameView.setText(items.get(position).getName());
        }
        return view;
    }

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
