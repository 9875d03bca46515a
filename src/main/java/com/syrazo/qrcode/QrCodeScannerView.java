/*
 * Camera QR scanner view built on ZXingScannerView, with a LaserViewFinderView overlay. start
 * registers this view as its own result handler before opening the camera, and the text of each
 * decoded result goes to the optional listener. stop closes the camera.
 */
package com.syrazo.qrcode;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The camera scanner, drawn with LaserViewFinderView; each decoded text goes to the listener.
 */
public class QrCodeScannerView extends ZXingScannerView implements ZXingScannerView.ResultHandler {
    private OnQrCodeScannedListener onQrCodeScannedListener;

    public QrCodeScannerView(Context context) {
        super(context);
    }

    public QrCodeScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new LaserViewFinderView(context);
    }

    public void setOnQrCodeScannedListener(OnQrCodeScannedListener onQrCodeScannedListener) {
        this.onQrCodeScannedListener = onQrCodeScannedListener;
    }

    public void start() {
        setResultHandler(this);
        startCamera();
    }

    public void stop() {
        stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // Without a listener, decoded results are dropped.
        if (onQrCodeScannedListener != null) {
            onQrCodeScannedListener.onQrCodeScanned(result.getText());
        }
    }

    public interface OnQrCodeScannedListener {
        void onQrCodeScanned(String text);
    }
}
