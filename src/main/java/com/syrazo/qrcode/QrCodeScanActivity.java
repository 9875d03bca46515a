/*
 * Runs a QR scanning screen and returns the decoded text to the caller as an activity result.
 * Callers start it through one of the static helpers, which put a title and optionally a
 * callback-method string in the launch intent. onCreate reads those extras, and when the scanner
 * view reports a code, the listener returns the text with the callback string copied back
 * unchanged and finishes. Scanning follows the resume and pause cycle: onResume schedules a
 * delayed start, and onPause cancels it and stops the view.
 */
package com.syrazo.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class QrCodeScanActivity extends AppCompatActivity {
    /**
     * Result extra holding the decoded text; read it from the data intent in onActivityResult when
     * the result code is RESULT_OK.
     */
    public static final String EXTRA_SCANNED_TEXT = "extra_scanned_text";
    /**
     * Opaque string the caller may put in the launch intent; the scan result carries it back
     * unchanged, or carries null when the launch did not set it.
     */
    public static final String EXTRA_CALLBACK_METHOD = "extra_callback_method";
    private TextView titleView;
    private QrCodeScannerView scanner;
    /**
     * Kept as a single instance so the removeCallbacks call in onPause cancels exactly the start
     * that onResume posted.
     */
    private final Runnable startScanner = new Runnable() {
        @Override
        public void run() {
            scanner.start();
        }
    };

    public static void startForResult(Activity from, String title, int requestCode) {
        Intent intent = new Intent(from, QrCodeScanActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        from.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment from, String title, int requestCode) {
        Intent intent = new Intent(from.getContext(), QrCodeScanActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        from.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity from, String title, String callBackMethod, int requestCode) {
        Intent intent = new Intent(from, QrCodeScanActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CALLBACK_METHOD, callBackMethod);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the launch intent without starting it, for callers that start it themselves; no
     * callback string is set, so the result carries null for it.
     */
    public static Intent newIntent(Activity context, String title) {
        Intent intent = new Intent(context, QrCodeScanActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_syrazo_qrcode_activity_qr_code_scan);
        // Must be looked up before the title is set below, because both setTitle overrides write
        // into this view.
        titleView = findViewById(R.id.title);

        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);

        StatusBarUtils.StatusBarLightMode(this);
        if (TextUtils.isEmpty(title)) setTitle(R.string.com_syrazo_qrcode_activity_activity_title);
        else setTitle(title);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        scanner = findViewById(R.id.scanner);
        scanner.setOnQrCodeScannedListener(new QrCodeScannerView.OnQrCodeScannedListener() {
            @Override
            public void onQrCodeScanned(String text) {
                Intent data = new Intent();
                data.putExtra(EXTRA_SCANNED_TEXT, text);
                data.putExtra(EXTRA_CALLBACK_METHOD, getIntent().getStringExtra(EXTRA_CALLBACK_METHOD));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int id) {
        titleView.setText(getString(id));
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.postDelayed(startScanner, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops on every pause, and a start still waiting is dropped. onResume starts scanning again.
        scanner.removeCallbacks(startScanner);
        scanner.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes without setting a result, so the caller gets
                // RESULT_CANCELED with no data.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
