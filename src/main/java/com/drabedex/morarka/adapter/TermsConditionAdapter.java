/*
 * Shows a list of TermConditionModel entries, each row inflated from terms_condition_adapter and
 * filled with the entry's serial number and name.
 */
package com.drabedex.morarka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.morarka.R;
import com.drabedex.morarka.models.TermConditionModel;

import java.util.List;

public class TermsConditionAdapter extends RecyclerView.Adapter<TermsConditionAdapter.MyViewHolder> {

    private List<TermConditionModel> termsList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, serialNo, name;

        public MyViewHolder(View view) {
            super(view);
            serialNo = view.findViewById(R.id.serial_no);
            name = view.findViewById(R.id.name);
        }
    }


    public TermsConditionAdapter(List<TermConditionModel> termsList) {
        // The list is kept by reference, not copied, and the adapter never refreshes itself, so
        // callers that change the list must notify the adapter.
        this.termsList = termsList;
    }

    @Override
    public int getItemCount() {
        return termsList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rows are bound by position, and getItemCount returns the list size, so position always
        // falls within the list.
        TermConditionModel term = termsList.get(position);
        holder.serialNo.setText(term.getSerialNo());
        holder.name.setText(term.getName());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.terms_condition_adapter, parent, false);
        return new MyViewHolder(itemView);
    }
}
