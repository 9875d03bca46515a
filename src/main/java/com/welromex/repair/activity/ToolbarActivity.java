/*
 * Base screen that wraps each subclass layout in a shared toolbar frame and mirrors the activity
 * title into a custom TextView.
 */
package com.welromex.repair.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welromex.repair.R;
import com.welromex.repair.view.BaseActivity;

/**
 * Puts the screen's layout under a toolbar that shows the title and a back arrow.
 */
public class ToolbarActivity extends BaseActivity {
    private TextView titleView;

    @Override
    public void setContentView(int layoutResID) {
        // The toolbar frame is the real content view. The subclass layout is inflated into its
        // container and attached immediately.
        super.setContentView(R.layout.activity_toolbar);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.container), true);
        titleView = findViewById(R.id.title);
        titleView.setText(getTitle());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden so that only titleView shows it, and the up arrow
        // finishes the activity.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView is null until setContentView runs. A title set earlier is picked up there
        // through getTitle().
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
