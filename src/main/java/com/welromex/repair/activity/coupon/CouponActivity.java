/*
 * Popup screen that shows a coupon image. It subscribes to CouponDataUtil's stream and loads the
 * image of each emitted info into a Fresco view, replacing the previous one. The close button
 * finishes the screen.
 */
package com.welromex.repair.activity.coupon;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welromex.repair.R;
import com.welromex.repair.util.CouponDataUtil;
import com.welromex.repair.view.BaseActivity;

import io.reactivex.disposables.Disposable;

/**
 * The coupon popup over Home: shows the image of the coupon info that CouponDataUtil holds.
 */
public class CouponActivity extends BaseActivity {
    private Disposable couponDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        SimpleDraweeView imageView = findViewById(R.id.coupon_image);
        couponDisposable = CouponDataUtil.getInstance().register()
                .subscribe(info -> imageView.setImageURI(Uri.parse(String.valueOf(info.getImage()))));
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // Ends the subscription so that later emissions stop reaching this screen's view.
        dispose(couponDisposable);
        super.onDestroy();
    }
}
