package com.welromex.repair.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.welromex.repair.R;
import com.welromex.repair.TestServer;
import com.welromex.repair.activity.MainActivity;
import com.welromex.repair.activity.coupon.CouponActivity;
import com.welromex.repair.activity.webview.WebViewActivity;
import com.welromex.repair.payload.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putBoolean("agreement_agreed", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
    }

    @Test
    public void homeShowsTheServersAdsAndStoresAndOpensEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hotFix = activity.findViewById(R.id.hot_fix);
        RecyclerView stores = activity.findViewById(R.id.supreme_stores);
        RecyclerView repairScreen = activity.findViewById(R.id.repair_screen);
        TestServer.waitUntil(() -> hotFix.getAdapter().getItemCount() > 0 && stores.getAdapter().getItemCount() > 0);
        assertEquals(1, repairScreen.getAdapter().getItemCount());

        List<Store> shown = ((SupremeStoresAdapter) stores.getAdapter()).getData();
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(1, shown.get(i).getIsFiveStar());
            assertTrue(i == 0 || shown.get(i - 1).getSort() <= shown.get(i).getSort());
        }

        // The server has coupons, so their popup opens over Home.
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.repair_phone).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(R.string.repair_phone), web.getStringExtra("extra_title"));

        // ButterKnife takes one click per frame.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.call_400).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + HomeFragment.PHONE_NUM_400, call.getDataString());
    }
}
