/*
 * Builds the home screen: a banner and two horizontal lists filled from three ad requests zipped
 * together, and a list of up to six five-star stores fetched for each location fix.
 * Pull-to-refresh and the first view creation both call refreshData, which restarts the ad
 * requests and location tracking; each location then starts a store request. Each request keeps
 * its own Disposable, which is disposed before a new request of that kind and again in onPause or
 * onDestroyView. A coupon check runs once per view creation, and the buttons open web pages, the
 * QR scanner or a phone call.
 */
package com.welromex.repair.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.syrazo.appupdate.util.Toasts;
import cn.com.syrazo.appupdate.util.ViewUtils;

import com.welromex.repair.R;
import com.welromex.repair.activity.coupon.CouponActivity;
import com.welromex.repair.activity.webview.WebViewActivity;
import com.welromex.repair.api.DataRepository;
import com.welromex.repair.payload.Advertisement;
import com.welromex.repair.payload.Store;
import com.welromex.repair.permission.Permissions;
import com.welromex.repair.util.CouponDataUtil;
import com.welromex.repair.util.LocationUtil;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.syrazo.qrcode.QrCodeScanActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment {
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.hot_fix)
    RecyclerView hotFixView;
    @BindView(R.id.supreme_stores)
    RecyclerView supremeStoresView;
    @BindView(R.id.repair_screen)
    RecyclerView screenRepairView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private HotFixAdapter hotFixAdapter;
    private RepaireScreenAdapter repaireScreenAdapter;
    private SupremeStoresAdapter supremeStoresAdapter;

    private Disposable dataDisposable;
    private Disposable couponDisposable;
    private Disposable supremeStoresDisposable;
    private Disposable locateDisposable;

    private LocationManager locationManager;

    // 扫码请求码
    private static final int REQUEST_QR_CODE_SCAN = 256;

    /**
     * Dialed through a tel: URI in call(); the confirm dialog shows its own separately formatted
     * text.
     */
    public static final String PHONE_NUM_400 = "4000000000";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);

        bindView();

        // 获取LocationManager对象
        locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);

        // 第二个参数为布局的行数或列数
        GridLayoutManager hotFixLayoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false);
        hotFixAdapter = new HotFixAdapter(getActivity());
        hotFixAdapter.setItemClickListener((v, position) -> {
            // The clicked position indexes the adapter's current data, and only a non-empty link
            // opens a web page.
            String adHref = hotFixAdapter.getData().get(position).getAdHref();

            if (!TextUtils.isEmpty(adHref)) {
                WebViewActivity.open(getActivity(), getResources().getString(R.string.loading), adHref, true, true);
            }
        });
        hotFixView.setLayoutManager(hotFixLayoutManager);
        hotFixView.setAdapter(hotFixAdapter);

        // Span count 2 lays the store tiles out in two horizontal rows.
        GridLayoutManager supremeStoresLayoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
        supremeStoresAdapter = new SupremeStoresAdapter(getActivity());
        supremeStoresView.setLayoutManager(supremeStoresLayoutManager);
        // Every store tile opens the same store query page, whatever its position.
        supremeStoresAdapter.setItemClickListener((v, position) -> {
            onStoreQueryClick();
        });
        supremeStoresView.setAdapter(supremeStoresAdapter);

        GridLayoutManager repairScreenLayoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false);
        repaireScreenAdapter = new RepaireScreenAdapter(getActivity());
        repaireScreenAdapter.setItemClickListener((v, position) -> {
            String adHref = repaireScreenAdapter.getData().get(position).getAdHref();

            if (!TextUtils.isEmpty(adHref)) {
                WebViewActivity.open(getActivity(), getResources().getString(R.string.loading), adHref, true, true);
            }

        });
        screenRepairView.setLayoutManager(repairScreenLayoutManager);
        screenRepairView.setAdapter(repaireScreenAdapter);

        // Setting refreshing in code does not call the refresh listener, so the spinner is shown
        // here by hand before refreshData runs.
        swipeRefreshLayout.setRefreshing(true);
        refreshData();

        // Runs only when the view is created, not on pull-to-refresh.
        checkCoupon();
        return view;
    }

    private void checkCoupon() {
        // Prefetches the coupon image into the bitmap cache on the io thread, waits one second,
        // then opens CouponActivity only when the coupon list is non-empty; the request is
        // disposed in onPause.
        couponDisposable = DataRepository.getInstance().getCoupons()
                .map(info -> {
                    if (info != null && !TextUtils.isEmpty(info.getImage())) {
                        Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(info.getImage()), this);
                    }

                    return info;
                })
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (info != null && !info.getCoupons().isEmpty()) {
                        // The info is handed to CouponDataUtil before the coupon screen starts.
                        CouponDataUtil.getInstance().emit(info);
                        startActivity(new Intent(getActivity(), CouponActivity.class));
                        // Zero animation resources turn off the transition animation for the
                        // coupon screen.
                        Objects.requireNonNull(getActivity()).overridePendingTransition(0, 0);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Autoplay runs from onStart and is stopped in onPause.
        banner.startAutoPlay();
    }

    @Override
    public void onPause() {
        // The coupon request stops on pause. The ads, location and store requests stop in onDestroyView.
        banner.stopAutoPlay();
        dispose(couponDisposable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        dispose(dataDisposable);
        dispose(locateDisposable);
        dispose(supremeStoresDisposable);
        super.onDestroyView();
    }

    // 条形码的识别
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("xx", "onActivityResult: ");
        // Only successful results are handled; a cancelled scan opens nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_QR_CODE_SCAN:
                    String result = data.getStringExtra(QrCodeScanActivity.EXTRA_SCANNED_TEXT);
                    if (!TextUtils.isEmpty(result)) {
                        result = result.substring(result.lastIndexOf("/") + 1);
                    }

                    // The extracted code is appended as the value of the code query parameter.
                    WebViewActivity.open(getActivity(), "", "https://r.repairservice.example/sharerepair/Home/NewWaresDetail?code=" + result, true, true);
                    break;
                default:
            }
        }
    }

    private void bindView() {
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        //获得广告列表,结果传递给HomedataWrapper
        dispose(dataDisposable);
        // zip waits for one result from each of the three getAds calls and passes them to
        // HomeDataWrapper in argument order: banners, hotFix, repaireScreen. An error from any of
        // them fails the whole load, and the error path toasts the message.
        dataDisposable = Observable.zip(
                DataRepository.getInstance().getAds("1"),
                DataRepository.getInstance().getAds("2"),
                DataRepository.getInstance().getAds("3"),
                HomeDataWrapper::new)
                .subscribeOn(Schedulers.io())//请求数据
                .observeOn(AndroidSchedulers.mainThread())//返回数据
                .subscribe(wrapper -> {
                    // The spinner is cleared by whichever of the ad load or the store load
                    // finishes first.
                    swipeRefreshLayout.setRefreshing(false);
                    bindData(wrapper);
                }, e -> {
                    Toasts.show(getActivity(), e.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                });


        dispose(locateDisposable);
        // Each non-null location starts a store request for that latitude and longitude;
        // stopLocate runs when the location stream completes. The subscription is set up before
        // startLocate is called.
        locateDisposable =
                LocationUtil.getInstance(getActivity().getApplicationContext())
                        .register()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(location -> {
                            if (location != null) {
                                bindSupremeStoresData(location.getLatitude(), location.getLongitude());
                            }
                        }, e -> {
                            Toasts.show(getActivity(), e.getMessage());
                        }, () -> LocationUtil.getInstance(getActivity().getApplicationContext()).stopLocate());
        //开始定位 获取定位结果,传递给supreme-store
        LocationUtil.getInstance(getActivity().getApplicationContext()).startLocate(this);
    }

    private void bindData(HomeDataWrapper wrapper) {
        bindBannerData(wrapper.getBanners());
        bindHotFixData(wrapper.getHotFix());
        bindRepaireScreen(wrapper.getRepaireScreen());
    }

    private void bindSupremeStoresData(double latitude, double longitude) {
        dispose(supremeStoresDisposable);
        // The first argument is passed as an empty string, followed by the current latitude and
        // longitude.
        supremeStoresDisposable = DataRepository.getInstance().getSupremeStores("", latitude, longitude)
                .map(Store.Wrapper::getResult)
                .subscribeOn(Schedulers.io())//请求数据
                .observeOn(AndroidSchedulers.mainThread())//返回数据
                .subscribe(list -> {
                    // Keeps stores whose getIsFiveStar() is 1, in list order, and stops once the
                    // list holds more than five, so at most six remain; e.g. ten five-star stores
                    // stop the loop after the sixth is added.
                    List<Store> resultList = new ArrayList<>();

                    // 按照Store 的IsFiveStar值为true的难道resultList
                    for (Store store : list) {
                        if (store.getIsFiveStar() == 1) {
                            resultList.add(store);
                        }
                        if (resultList.size() > 5)
                            break;
                    }

                    // 按照sort值由小到大的顺序排列
                    Collections.sort(resultList, (o1, o2) -> o1.getSort() - o2.getSort());
                    swipeRefreshLayout.setRefreshing(false);
                    bindSupremeStoresData(resultList);
                }, e -> {
                    Toasts.show(getActivity(), e.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                });

    }

    private void bindBannerData(List<Advertisement> banners) {
        // A null or empty list gives the banner no images.
        List<String> imgPath = new ArrayList<>();
        if (banners != null && !banners.isEmpty()) {
            for (Advertisement a : banners) {
                imgPath.add(a.getImgPath());
            }
        }

        // A tapped banner position indexes the banners list passed to this call.
        banner.setOnBannerListener(position -> {
            String adHref = banners.get(position).getAdHref();

            if (!TextUtils.isEmpty(adHref)) {
                WebViewActivity.open(getActivity(), getResources().getString(R.string.loading), adHref, true, true);
            }
        });
        banner.setBannerStyle(1);
        banner.setImageLoader(new BannerImageLoader(getActivity()));
        banner.setImages(imgPath);
        banner.setBannerAnimation(Transformer.DepthPage);
        // Each page stays for 3000 ms before the banner moves on.
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(6);
        // start() is called after all the setters so the banner runs with the new images and
        // settings.
        banner.start();
    }

    private void bindHotFixData(List<Advertisement> list) {
        hotFixAdapter.setData(list);
        hotFixAdapter.notifyDataSetChanged();
    }

    private void bindSupremeStoresData(List<Store> list) {
        supremeStoresAdapter.setData(list);
        supremeStoresAdapter.notifyDataSetChanged();
    }

    private void bindRepaireScreen(List<Advertisement> list) {
        // Keeps at most the first ad; e.g. three ads become a one-item subList view of the
        // original list, and null or lists of size one or less are passed through unchanged.
        List<Advertisement> repaireScreen = (list == null || list.size() <= 1) ? list : list.subList(0, 1);

        repaireScreenAdapter.setData(repaireScreen);
        repaireScreenAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for null or already disposed handles, so callers can pass fields that were
     * never assigned.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Both views log a StatService event, then open the brand selection page in WebViewActivity.
     */
    @OnClick({R.id.repair_phone, R.id.more_phone})
    public void onRepairClick() {
        StatService.onEvent(getActivity().getApplicationContext(), "Click_repair_phone_btn", "");
        WebViewActivity.open(Objects.requireNonNull(getActivity()), getString(R.string.repair_phone), "https://r.repairservice.example/sharerepair/MobileRepair/BrandSelect", true, true);
    }

    @OnClick({R.id.find_store, R.id.more_supreme_hall})
    public void onStoreQueryClick() {
        StatService.onEvent(getActivity().getApplicationContext(), "Click_search_for_store_btn", "");
        WebViewActivity.open(Objects.requireNonNull(getActivity()), getString(R.string.store_query), "https://r.repairservice.example/sharerepair/map/querystore", true, true);
    }

    @OnClick( R.id.one_key_order)
    public void onOneKeyOrderClick() {
        StatService.onEvent(getActivity().getApplicationContext(), "Click_one_click_order_btn", "");
        WebViewActivity.open(Objects.requireNonNull(getActivity()), getString(R.string.one_key_order), "https://r.repairservice.example/sharerepair/order/createfast", true, true);
    }

    @OnClick(R.id.scan)
    public void onScanClick() {
        StatService.onEvent(getActivity().getApplicationContext(), "Click_scan_code_btn", "");
        // The scanner starts only when camera permission is granted and returns through
        // onActivityResult with REQUEST_QR_CODE_SCAN; otherwise a toast is shown.
        Permissions.with(this)
                .ensure(Manifest.permission.CAMERA, granted -> {
                    if (granted) {
                        QrCodeScanActivity.startForResult(this, "", REQUEST_QR_CODE_SCAN);
                    } else {
                        Toasts.show(Objects.requireNonNull(getActivity()), "请开启相机权限");
                    }
                });
    }

    /**
     * 拨打电话咨询
     */
    @OnClick(R.id.call_400)
    public void call() {
        // The user confirms first, then CALL_PHONE permission is checked; only when it is granted
        // is the event logged and ACTION_CALL started, and a refusal does nothing.
        ViewUtils.newConfirmDialog(getActivity(), "400 000 0000", R.string.call, (dialog, which) -> {
            Permissions.with(this)
                    .ensure(Manifest.permission.CALL_PHONE, granted -> {
                        if (granted) {
                            StatService.onEvent(getActivity().getApplicationContext(), "Click_consult_400_btn", "");

                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + PHONE_NUM_400);
                            intent.setData(data);
                            Objects.requireNonNull(getActivity()).startActivity(intent);
                        }
                    });
        }).show();
    }

    @OnClick(R.id.online_service)
    public void onlineService() {
        // Uses the three-argument open, unlike the other pages opened here.
        WebViewActivity.open(getActivity(), getString(R.string.cusstomer_service), "https://visitor.ntalker.com/visitor/chat.html?siteid=YOUR_SITE_ID&settingid=YOUR_SETTING_ID");
    }

    /**
     * Holds the three ad lists produced by the zip in refreshData; the constructor's parameter
     * order must match the order of the zipped sources.
     */
    private class HomeDataWrapper {
        private List<Advertisement> banners;
        private List<Advertisement> hotFix;
        private List<Advertisement> repaireScreen;

        public HomeDataWrapper(List<Advertisement> banners, List<Advertisement> hotFix, List<Advertisement> repaireScreen) {
            this.banners = banners;
            this.hotFix = hotFix;
            this.repaireScreen = repaireScreen;
        }

        public List<Advertisement> getBanners() {
            return banners;
        }

        public void setBanners(List<Advertisement> banners) {
            this.banners = banners;
        }

        public List<Advertisement> getHotFix() {
            return hotFix;
        }

        public void setHotFix(List<Advertisement> hotFix) {
            this.hotFix = hotFix;
        }

        public List<Advertisement> getRepaireScreen() {
            return repaireScreen;
        }

        public void setRepaireScreen(List<Advertisement> repaireScreen) {
            this.repaireScreen = repaireScreen;
        }
    }
}
