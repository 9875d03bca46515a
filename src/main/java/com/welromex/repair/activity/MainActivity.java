/*
 * Launch screen that gates the tabs behind an agreement. A flag in the "sp_config" preferences
 * records acceptance, and once it is set, later starts go straight to the tabs. Until then an
 * AgreementDialog is shown: confirming stores the flag and builds the tabs, and any other status
 * closes the activity.
 */
package com.welromex.repair.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welromex.repair.R;
import com.welromex.repair.activity.home.HomeFragment;
import com.welromex.repair.activity.mine.MineFragment;
import com.welromex.repair.view.AgreementDialog;
import com.welromex.repair.view.BaseActivity;

import io.reactivex.disposables.Disposable;

/**
 * The launcher: asks for the agreement on the first start, then holds the Home and Mine tabs.
 */
public class MainActivity extends BaseActivity {
    private static final String KEY_AGREED = "agreement_agreed";
    /**
     * Only assigned when the dialog is shown, so it can still be null when onDestroy passes it to
     * dispose.
     */
    private Disposable agreementDisposable;
    private Fragment homeFragment;
    private Fragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences preferences = getSharedPreferences("sp_config", MODE_PRIVATE);
        if (preferences.getBoolean(KEY_AGREED, false)) {
            showTabs();
        } else {
            agreementDisposable = new AgreementDialog(this).create().subscribe(status -> {
                if (status == AgreementDialog.Status.CONFIRM) {
                    // apply writes in the background, but the in-memory preferences already hold
                    // true.
                    preferences.edit().putBoolean(KEY_AGREED, true).apply();
                    showTabs();
                } else {
                    finish();
                }
            });
        }
    }

    private void showTabs() {
        homeFragment = new HomeFragment();
        mineFragment = new MineFragment();
        // Both tabs are added once, and Mine starts hidden. Switching only toggles visibility, so
        // each fragment keeps its views and state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, homeFragment)
                .add(R.id.container, mineFragment)
                .hide(mineFragment)
                .commit();
        // The tab listeners are set only once the fragments exist, so tapping a tab before
        // agreeing does nothing.
        findViewById(R.id.tab_home).setOnClickListener(v -> showTab(homeFragment, mineFragment));
        findViewById(R.id.tab_mine).setOnClickListener(v -> showTab(mineFragment, homeFragment));
    }

    private void showTab(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    @Override
    protected void onDestroy() {
        dispose(agreementDisposable);
        super.onDestroy();
    }
}
