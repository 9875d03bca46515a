/*
 * Binds a HomeFragment to views in its inflated layout. The constructor first assigns five
 * required views to fields on the fragment. It then attaches a debounced click listener to each of
 * eight more views, and each listener forwards to a fragment handler method. Those eight views are
 * also kept in fields here so that unbind can detach their listeners. unbind clears the fragment's
 * fields and this object's references, and may run only once.
 */
package com.welromex.repair.activity.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welromex.repair.R;
import com.youth.banner.Banner;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until unbind; null marks the bindings as already cleared.
     */
    private HomeFragment target;

    /**
     * Each of these view fields exists only so that unbind can remove the listener set on that
     * view.
     */
    private View repairPhoneView;
    private View morePhoneView;
    private View findStoreView;
    private View moreSupremeHallView;
    private View oneKeyOrderView;
    private View scanView;
    private View call400View;
    private View onlineServiceView;

    /**
     * Every lookup is required, so the source tree must contain all thirteen ids or construction
     * throws; the quoted strings only name the field or method in that error message.
     */
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        // The typed lookup also checks the view's class, so an element with this id that is not a
        // Banner fails here instead of at first use.
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
        target.hotFixView = Utils.findRequiredViewAsType(source, R.id.hot_fix, "field 'hotFixView'", RecyclerView.class);
        target.supremeStoresView = Utils.findRequiredViewAsType(source, R.id.supreme_stores, "field 'supremeStoresView'", RecyclerView.class);
        target.screenRepairView = Utils.findRequiredViewAsType(source, R.id.repair_screen, "field 'screenRepairView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);

        // One local variable is reused for each clickable view, and the view is stored in its own
        // field before its listener is set.
        View view;
        view = Utils.findRequiredView(source, R.id.repair_phone, "method 'onRepairClick'");
        repairPhoneView = view;
        // The listeners call the captured final target directly, so they keep the fragment
        // reachable until unbind removes them.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRepairClick();
            }
        });

        // This view shares onRepairClick with repair_phone, so the two give the same result.
        view = Utils.findRequiredView(source, R.id.more_phone, "method 'onRepairClick'");
        morePhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRepairClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.find_store, "method 'onStoreQueryClick'");
        findStoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStoreQueryClick();
            }
        });

        // This view shares onStoreQueryClick with find_store.
        view = Utils.findRequiredView(source, R.id.more_supreme_hall, "method 'onStoreQueryClick'");
        moreSupremeHallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStoreQueryClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.one_key_order, "method 'onOneKeyOrderClick'");
        oneKeyOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOneKeyOrderClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.scan, "method 'onScanClick'");
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.call_400, "method 'call'");
        call400View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.call();
            }
        });

        view = Utils.findRequiredView(source, R.id.online_service, "method 'onlineService'");
        onlineServiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onlineService();
            }
        });

    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind call throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding's own reference is cleared first, and the local copy is used to null the
        // fragment's fields below.
        this.target = null;

        target.banner = null;
        target.hotFixView = null;
        target.supremeStoresView = null;
        target.screenRepairView = null;
        target.swipeRefreshLayout = null;

        // Each listener is removed before its view reference is dropped, which also releases the
        // listener's captured fragment.
        repairPhoneView.setOnClickListener(null);
        repairPhoneView = null;
        morePhoneView.setOnClickListener(null);
        morePhoneView = null;
        findStoreView.setOnClickListener(null);
        findStoreView = null;
        moreSupremeHallView.setOnClickListener(null);
        moreSupremeHallView = null;
        oneKeyOrderView.setOnClickListener(null);
        oneKeyOrderView = null;
        scanView.setOnClickListener(null);
        scanView = null;
        call400View.setOnClickListener(null);
        call400View = null;
        onlineServiceView.setOnClickListener(null);
        onlineServiceView = null;

    }
}
