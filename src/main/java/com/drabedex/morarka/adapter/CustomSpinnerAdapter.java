/*
 * Lists LangModel entries in a dialog, narrows them by typed text, and reports the chosen entry to
 * one of four screens. A tap writes the entry's name into the given text view and its id into that
 * view's tag, calls the filter method of the screen chosen by screenType, hides the keyboard and
 * dismisses the dialog. getFilter replaces filterList, which the rows are drawn from, while
 * fullList stays the source for every search.
 */
package com.drabedex.morarka.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drabedex.morarka.R;
import com.drabedex.morarka.activityList.MuseumsActivity;
import com.drabedex.morarka.activityList.ProfileFragment;
import com.drabedex.morarka.activityList.RegisterActivity;
import com.drabedex.morarka.fragment.BookmarkFragment;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.OtherTextModel;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerAdapter extends RecyclerView.Adapter<CustomSpinnerAdapter.MyViewHolder> implements Filterable {

    /**
     * fullList is searched each time; filterList is what the rows show.
     */
    private List<LangModel> fullList, filterList;
    private Context ctx;
    /**
     * Typed as View but cast to EditText on every tap, so it must be an EditText.
     */
    private View editText;
    private final Dialog dialog;
    private OtherTextModel lableModel;
    /**
     * Chooses which screen hears about a choice: 1 is BookmarkFragment, 2 is ProfileFragment's
     * static filter, 3 is MuseumsActivity found in fragment_layout, and 4 is the RegisterActivity
     * context itself. Any other value only fills the text and closes the dialog.
     */
    int screenType;
    /**
     * Looked up once at construction, so screen types 1 and 3 need the matching fragment to be in
     * fragment_layout at that moment.
     */
    public Fragment fragment;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView country;
        public MyViewHolder(View view) {
            super(view);
            country = view.findViewById(R.id.spinner_text);
        }
    }

    public CustomSpinnerAdapter(List<LangModel> fullList, Context ctx, View editText, Dialog dialog, OtherTextModel lableModel, int screenType) {
        this.fullList = fullList;
        // Both lists start as the same object; filtering later replaces filterList without
        // changing fullList.
        this.filterList = fullList;
        this.editText = editText;
        this.dialog = dialog;
        this.ctx = ctx;
        this.lableModel = lableModel;
        this.screenType = screenType;
        // The screen whose list is filtered is the one showing in the main screen, if any.
        this.fragment = ((Activity) ctx).getFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spinner_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Read from filterList, so a position refers to the current search result and not to
        // fullList.
        final LangModel language = filterList.get(position);
        holder.country.setText(language.getName());
        holder.country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) editText).setText(language.getName());
                // The id is stored in the view's tag, alongside the name in its text.
                editText.setTag(language.getId());
                if (screenType == 1) {
                    ((BookmarkFragment) fragment).filter(language);
                }
                if (screenType == 2) {
                    ProfileFragment.filter(language);
                }
                if (screenType == 3) {
                    ((MuseumsActivity) fragment).filter(language);
                }
                if (screenType == 4) {
                    ((RegisterActivity) ctx).filter(language);
                }
                // The keyboard is toggled rather than hidden outright, with HIDE_IMPLICIT_ONLY as
                // the flag for hiding.
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                // Dismissed last, after the choice has been reported and the text set.
                dialog.dismiss();
            }
        });
    }


    @Override
    public int getItemCount() {
        return filterList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Filter.filter runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test in the default locale; for
                // example, "eng" matches both "English" and "Bengali".
                String charString = charSequence.toString().toLowerCase();
                // The result is handed to publishResults, which sets the list on the main thread.
                List<LangModel> found;
                if (charString.isEmpty()) {
                    // An empty query hands back fullList itself, so every entry is shown again.
                    found = fullList;
                } else {
                    List<LangModel> filteredList = new ArrayList<>();
                    for (LangModel item : fullList) {
                        if (item.getName().toLowerCase().contains(charString)) {
                            filteredList.add(item);
                        }
                    }
                    found = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs values to be an ArrayList; when fullList is some other List
                // type, an empty query fails here.
                filterList = (ArrayList<LangModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
