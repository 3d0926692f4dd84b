/*
 * Shows a vertical list of history rows. HistoryAdapter fills a RecyclerView using the history_row
 * layout, and onCreate sets the screen layout before init wires up the list.
 */
package com.drabedex.morarka.activityList;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabedex.morarka.R;
import com.drabedex.morarka.adapter.HistoryAdapter;

public class HistoryActivity extends AppCompatActivity {
    RecyclerView historyList;
    HistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        init();
    }

    private void init() {
        historyList = findViewById(R.id.history_recyclerview);
        historyAdapter = new HistoryAdapter(this, R.layout.history_row);
        // The linear manager gives a single vertical column. Manager, animator and adapter are all
        // attached before the list is made visible.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
       historyList.setLayoutManager(linearLayoutManager);
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setAdapter(historyAdapter);
        historyList.setVisibility(View.VISIBLE);
    }

}
