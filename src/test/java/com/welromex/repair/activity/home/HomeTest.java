/*
 * Robolectric tests of the home tab and the QR scanner against the test server. setUp gives each
 * test a fresh location helper, an accepted agreement, granted location, phone and camera
 * permissions, a GPS fix and a back camera. The tests check that the loaded ads, stores and
 * buttons open the right screens and that a denied or unanswered permission request reports not
 * granted. They also check that a QR code drawn into a preview frame opens its product page and
 * that the scanner shows a camera preview only while resumed.
 */
package com.welromex.repair.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrazo.qrcode.QrCodeScanActivity;
import com.syrazo.qrcode.QrCodeScannerView;
import com.welromex.repair.R;
import com.welromex.repair.TestServer;
import com.welromex.repair.activity.MainActivity;
import com.welromex.repair.activity.coupon.CouponActivity;
import com.welromex.repair.activity.webview.WebViewActivity;
import com.welromex.repair.payload.Store;
import com.welromex.repair.permission.Permissions;
import com.welromex.repair.util.LocationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // LocationUtil keeps the first context it is given; each test starts as a new process would.
        Field instance = LocationUtil.class.getDeclaredField("instance");
        // setAccessible is needed because the field is private. set with a null target works on
        // the static field.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putBoolean("agreement_agreed", true).commit();
        // Granting these up front lets the app's permission checks pass without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the fix is simulated, so location requests on that provider can
        // see the fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A 90-degree orientation is the quarter turn that the scan test undoes when it draws its
        // frame.
        back.orientation = 90;
        // Registers this as the first back-facing camera, the one that Camera.open() with no
        // argument opens.
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void homeShowsTheServersAdsAndStoresAndOpensEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hotFix = activity.findViewById(R.id.hot_fix);
        RecyclerView stores = activity.findViewById(R.id.supreme_stores);
        RecyclerView repairScreen = activity.findViewById(R.id.repair_screen);
        // Both lists fill from the server, so the test waits for both before counting.
        TestServer.waitUntil(() -> hotFix.getAdapter().getItemCount() > 0 && stores.getAdapter().getItemCount() > 0);
        assertEquals(1, repairScreen.getAdapter().getItemCount());

        List<Store> shown = ((SupremeStoresAdapter) stores.getAdapter()).getData();
        // The stores shown must all be five-star and in non-decreasing sort order. When i is 0
        // there is no earlier item to compare.
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(1, shown.get(i).getIsFiveStar());
            assertTrue(i == 0 || shown.get(i - 1).getSort() <= shown.get(i).getSort());
        }

        // The server has coupons, so their popup opens over Home.
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, TestServer.started(CouponActivity.class)).setup().get();
        // The close button finishes the coupon popup.
        coupon.findViewById(R.id.close).performClick();
        assertTrue(coupon.isFinishing());

        // Tapping the first ad opens its link in the web view; the link travels in extra_url.
        hotFix.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent ad = TestServer.started(WebViewActivity.class);
        assertEquals(((HotFixAdapter) hotFix.getAdapter()).getData().get(0).getAdHref(), ad.getStringExtra("extra_url"));

        // Buttons and expected title strings are paired by index. Each button opens the web view
        // with its title.
        int[] buttons = {R.id.repair_phone, R.id.find_store, R.id.one_key_order, R.id.online_service};
        int[] titles = {R.string.repair_phone, R.string.store_query, R.string.one_key_order, R.string.cusstomer_service};
        for (int i = 0; i < buttons.length; i++) {
            // ButterKnife takes one click per frame.
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(buttons[i]).performClick();
            assertEquals(activity.getString(titles[i]), TestServer.started(WebViewActivity.class).getStringExtra("extra_title"));
        }

        shadowOf(Looper.getMainLooper()).idle();
        // The call button asks for confirmation first. The call intent can arrive after the
        // positive click returns, so the test waits for it.
        activity.findViewById(R.id.call_400).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is tel: followed by the home screen's constant number.
        assertEquals("tel:" + HomeFragment.PHONE_NUM_400, call.getDataString());
    }

    @Test
    public void aDeniedOrInterruptedPermissionIsNotGranted() {
        // Denying location before launch makes the home screen's first permission request fail.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        // The user denies the first request of the home screen's permission fragment.
        Fragment permissions = home.getChildFragmentManager().findFragmentByTag("permission_fragment");
        // Calls the fragment's result handler directly with a denial, the way the system would
        // deliver it.
        permissions.onRequestPermissionsResult(2184,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        // Home reacts to the denied location with the please_check_network_gps toast.
        TestServer.waitUntil(() -> app.getString(R.string.please_check_network_gps).equals(ShadowToast.getTextOfLatestToast()));

        // The system interrupts the next request and reports nothing: the location it asked for is not granted,
        // though the camera it did not need to ask for is.
        boolean[] allowed = {true};
        // allowed starts as true, so the assertion below also proves that the callback ran and
        // passed false.
        Permissions.with(home).ensure(new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, granted -> allowed[0] = granted);
        permissions.onRequestPermissionsResult(2185, new String[0], new int[0]);
        // One ungranted permission is enough for ensure to report false for the whole set.
        assertFalse(allowed[0]);
    }

    @Test
    public void aScannedCodeOpensItsProductPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.scan).performClick();
        // The scan button starts the scanner for a result. The test builds the scanner from that
        // intent so its result can be fed back.
        Intent scan = TestServer.started(QrCodeScanActivity.class);
        QrCodeScanActivity scanner = Robolectric.buildActivity(QrCodeScanActivity.class, scan).setup().get();

        // The camera hands the scanner a frame with the product's code inside its viewfinder. A phone's
        // back camera is mounted a quarter turn off, so the scanner turns the frame back first.
        Camera camera = Camera.open();
        // The preview size gives the width and height of the frame in pixels.
        Camera.Size size = camera.getParameters().getPreviewSize();
        QrCodeScannerView view = scanner.findViewById(R.id.scanner);
        // getFramingRectInPreview may return null until the scanner is ready, so the test steps
        // virtual time until it is not.
        TestServer.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return view.getFramingRectInPreview(size.width, size.height) != null;
        });
        Rect finder = view.getFramingRectInPreview(size.width, size.height);
        // The QR code is square, so its side is the finder's shorter side: a 600 by 400 finder
        // gives a 400-pixel code.
        int side = Math.min(finder.width(), finder.height());
        BitMatrix code = new QRCodeWriter().encode("https://r.example/p/ABC123", BarcodeFormat.QR_CODE, side, side);
        // A preview frame in the camera's default NV21 format holds width times height luminance
        // bytes plus half as many again for colour. A 640 by 480 preview therefore needs 460800
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 gives a white background for the dark modules.
        Arrays.fill(frame, (byte) 255);
        for (int i = 0; i < side; i++) {
            for (int j = 0; j < side; j++) {
                // x and y place module (i, j) so that the code is centred on the finder.
                int x = finder.centerX() - side / 2 + i;
                int y = finder.centerY() - side / 2 + j;
                // Point (x, y) of the turned view is stored at row height-1-x, column y of the
                // sensor frame, which undoes the quarter turn. For example, x = 0 and y = 0 land
                // at the start of the last row. Dark modules are 0 and light ones 255.
                frame[(size.height - 1 - x) * size.width + y] = code.get(i, j) ? 0 : (byte) 255;
            }
        }
        // Handing the frame straight to the view's preview callback bypasses the camera. The
        // scanner then decodes it and finishes with a result.
        view.onPreviewFrame(frame, camera);
        TestServer.waitUntil(scanner::isFinishing);

        // Delivers the scanner's result intent back to MainActivity as the answer to the scan
        // intent.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent page = TestServer.started(WebViewActivity.class);
        // The product page URL carries ABC123 from the scanned link as its code parameter.
        assertTrue(page.getStringExtra("extra_url").endsWith("?code=ABC123"));
    }

    @Test
    public void theScannerStartsOnlyWhileResumed() throws Exception {
        ActivityController<QrCodeScanActivity> scan = Robolectric.buildActivity(QrCodeScanActivity.class).setup();
        QrCodeScannerView view = scan.get().findViewById(R.id.scanner);
        // Left before its start delay is up, the scanner keeps the camera closed; its preview would show once it opened.
        scan.pause().stop();
        // One second of virtual time passes any start delay, and the real sleep gives background
        // camera work time to finish before the last idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // No child view means that no preview was added.
        assertEquals(0, view.getChildCount());

        // Restarting and resuming starts the delay again, and the preview then appears.
        scan.restart().resume();
        TestServer.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return view.getChildCount() > 0;
        });
    }
}
